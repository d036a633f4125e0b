package com.calretro.pacs.connector;

import com.calretro.pacs.connector.config.ConnectorConfigException;
import com.calretro.pacs.connector.config.HostConfig;
import com.calretro.pacs.connector.config.MachineConfig;
import com.calretro.pacs.connector.config.ModuleConfig;
import com.calretro.pacs.connector.config.ModuleType;
import com.calretro.pacs.connector.config.SystemConfig;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * Class that loads the correct modules.xml and returns the correct objects (local or rmi stub) to the
 * using classes.
 *
 * The following steps are taken to get access to another module in the system:
 *
 * <ol>
 *     <li>Caller Facade classes know what the type of the desired module is, and they call <code>Connector.get(Caller)</code> where <code>Caller</code> has a type and can return a reference to the local object.</li>
 *     <li>The first time <code>get(caller)</code> is called for a module type:
 *         <ol>
 *             <li>
 *                 Retrieves through the <code>getModuleType()</code> method on the <code>Caller</code>, the <code>ModuleType</code> of the module which is needed.
 *             </li>
 *             <li>Looks up the machine and host where the module resides, as read from the modules.xml</li>
 *             <li>If the module is local, the local object is used. Otherwise an rmi proxy is created using the hostname and registry port of the machine.</li>
 *             <li>If this connector is set to trace, a tracing decorator is put around remote proxies.</li>
 *         </ol>
 *     </li>
 *     <li>The resulting facade is cached and returned to the caller.</li>
 * </ol>
 *
 * @see com.calretro.pacs.connector.Caller
 */
public class Connector {
	public static final String DEFAULT_MODULES_XML = "/home/medsrv/component/classes/com/calretro/pacs/connector/config/xml/modules.xml";
	public static final String MODULES_XML = "/home/medsrv/var/conf/modules.xml";

	private static boolean test = false;
	private static Connector connector;

	/**
	 * Static accessor for the instance of the connector
	 *
	 * @return Instance of the Connector that is configured with the machines and modules as defined in /home/medsrv/var/conf/modules.xml
	 */
	public static synchronized Connector getInstance() {
		// Lazy creation under the class lock; the instance is built once and reused until setTest
		// drops it.
		if (connector == null) {
			if (test) {
				// Test mode skips both XML files and makes every module local.
				connector = new Connector();
			} else {
				try {
					// The default file is read first but applied second: entries from the site
					// file at MODULES_XML take precedence, and defaults only fill in missing
					// module types.
					SystemConfig defaultConfig = SystemConfig.load(DEFAULT_MODULES_XML, true);
					SystemConfig config = SystemConfig.load(MODULES_XML, false);
					connector = new Connector(defaultConfig, config);
				} catch (ConnectorConfigException ex) {
					throw new ConnectorException("Connector configuration problem", ex);
				}
			}
		}
		return connector;
	}

	/**
	 * Static method to retrieve if the cluster is setup to trace remote method calls.
	 * If this method returns <code>true</code> the connector will put a trace decorator around every remote facade it creates.
	 *
	 * @return <code>true</code> if tracing is on.
	 * @see com.calretro.pacs.connector.DebugLogger
	 */
	public static boolean isTracing() {
		// Checked on every call, so creating or removing this marker file affects connectors built
		// afterwards; an existing instance keeps the value it read at construction.
		return new File("/home/medsrv/var/.connectortrace").exists();
	}

	protected Connector() {
		// For Init and unit tests always local
		for (ModuleType moduleType : ModuleType.values()) {
			modules.put(moduleType, new ModuleInfo(true, new ModuleConfig(moduleType), null));
		}
		trace = isTracing();
	}

	private Map<ModuleType, ModuleInfo> modules = new EnumMap<ModuleType, ModuleInfo>(ModuleType.class);
	private boolean trace = false;

	protected Connector(SystemConfig defaultConfig, SystemConfig config) throws ConnectorConfigException {

		// A module is local only when both the machine id and the host name match these system
		// properties; with the defaults "local" and "", the host entry must have an empty name.
		String myMachineId = System.getProperty("pacs.self.machine", "local");
		String myHostName = System.getProperty("pacs.self.host", "");
		for (MachineConfig machine : config.getMachines()) {
			for (HostConfig host : machine.getHosts()) {

				boolean bLocal = machine.getId().equals(myMachineId) && host.getName().equals(myHostName);

				for (ModuleConfig module : host.getModules()) {
					ModuleInfo moduleInfo = new ModuleInfo(bLocal, module, machine);

					if (module.getName() == null) {
						System.out.println("Non-existing module in " + MODULES_XML);
						continue;

					}
					// If the same module type appears on several hosts in the site file, the last
					// one read wins.
					modules.put(module.getName(), moduleInfo);
				}
			}
		}

		for (MachineConfig machine : defaultConfig.getMachines()) {
			for (HostConfig host : machine.getHosts()) {

				boolean bLocal = machine.getId().equals(myMachineId) && host.getName().equals(myHostName);

				for (ModuleConfig module : host.getModules()) {
					ModuleInfo moduleInfo = new ModuleInfo(bLocal, module, machine);
					if (module.getName() == null) {
						System.out.println("Non-existing module in " + DEFAULT_MODULES_XML);
						continue;

					}
					// Defaults never override an entry already taken from the site file.
					if (!modules.containsKey(module.getName()))
						modules.put(module.getName(), moduleInfo);
				}
			}
		}

		// We have to have these objects local to the caller
		modules.put(ModuleType.AKAC, new ModuleInfo(true, new ModuleConfig(ModuleType.AKAC), null));
		// AKAC and INIT are forced local after both files are merged, overriding any configured
		// location.
		modules.put(ModuleType.INIT, new ModuleInfo(true, new ModuleConfig(ModuleType.INIT), null));

		// Every ModuleType must have an entry after merging; later lookups dereference the map
		// result without a null check, so a gap would otherwise surface as a NullPointerException.
		for (ModuleType moduleType : ModuleType.values()) {
			if (null == modules.get(moduleType)) {
				throw new ConnectorConfigException("No connector is configured for " + moduleType.name());
			}
		}

		trace = isTracing();
	}

	/**
	 * The implementation for all objects returned by the Connector through the <code>get(Caller)</code> method.
	 * @param caller A Caller with the ModuleType and reference to the local object
	 * @param <T> Implementation class of the Caller, but also implementation of the class of the returned object.
	 * @return Reference towards local or remote instance of the object has that is of type T
	 * @see com.calretro.pacs.connector.Caller
	 */
	@SuppressWarnings("unchecked")    // getLocal or getFacade ensures Generic is respected
	public synchronized <T> T get(Caller<T> caller) {
		ModuleInfo moduleInfo = modules.get(caller.getModuleType());
		assert null != moduleInfo;

		// The facade is created once per module type and cached in ModuleInfo; later callers of
		// the same type get the same object regardless of which Caller they pass.
		if (null == moduleInfo.getFacade()) {
			T facade = null;
			if (moduleInfo.isLocal()) {
				facade = caller.getLocal();
			} else {
				// Remote modules use the machine entry, which is null only for entries created as
				// always-local, so this branch never sees those.
				facade = caller.createRmiFacade(moduleInfo.getMachine().getHostname(), moduleInfo.getMachine().getRmiRegistryPort());
			}

			// Only remote facades get the tracing decorator; local objects are returned as is.
			if (trace && !moduleInfo.isLocal()) {
				moduleInfo.setFacade(caller.createDebugFacade(facade));
			} else {
				moduleInfo.setFacade(facade);
			}
		}
		return (T) moduleInfo.getFacade();
	}

	/**
	 * Check if a caller is connected to a 'local' object
	 * @param caller Caller
	 * @param <T> Type of class implementing this caller
	 * @return <code>true</code> if the caller is connected to a 'local' object.
	 * @see com.calretro.pacs.connector.config.ModuleConfig
	 */
	public synchronized <T> boolean isLocal(Caller<T> caller) {
		return isLocal(caller.getModuleType());
	}

	/**
	 * Check if a module type is connected to a 'local' object
	 *
	 * @param modulType Module type to test, e.g. ModuleType.IDB
	 * @return <code>true</code> if the type is connected to a 'local' object.
	 * @see #isLocal(Caller)
	 * @see com.calretro.pacs.connector.config.ModuleConfig
	 */
	public synchronized boolean isLocal(ModuleType modulType) {
		ModuleInfo moduleInfo = modules.get(modulType);
		return moduleInfo.isLocal();
	}


	/**
	 * Check if a caller is disabled from the cluster
	 * @param caller Caller
	 * @param <T> Type of class implementing this caller
	 * @return <code>true</code> if the caller is  disabled.
	 * @see com.calretro.pacs.connector.config.ModuleConfig
	 */
	public synchronized <T> boolean isDisabled(Caller<T> caller) {
		return isDisabled(caller.getModuleType());
	}

	/**
	 * Check if a module type is not part of the configured cluster
	 *
	 * @param modulType Module type to test, e.g. ModuleType.IDB
	 * @return <code>true</code> if the module of this type is disabled.
	 * @see #isDisabled(Caller)
	 * @see com.calretro.pacs.connector.config.ModuleConfig
	 */
	public synchronized boolean isDisabled(ModuleType modulType) {
		ModuleInfo moduleInfo = modules.get(modulType);
		return moduleInfo.isDisabled();
	}

	/**
	 * Getter of the ModuleConfig that belongs to the module type of the Caller
	 * @param caller Caller of the ModuleConfig  that belongs to this Caller
	 * @param <T> Type of class implementing this caller
	 * @return The ModuleConfig for the through the Caller called class
	 */
	public synchronized <T> ModuleConfig getModuleConfig(Caller<T> caller) {
		return getModuleConfig(caller.getModuleType());
	}

	/**
	 * Getter of the ModuleConfig of the module type
	 * @param modulType Module type to look up
	 * @return The ModuleConfig of this module type
	 */
	public synchronized ModuleConfig getModuleConfig(ModuleType modulType) {
		ModuleInfo moduleInfo = modules.get(modulType);
		return moduleInfo.getModule();
	}

	/**
	 * Get the status of the connector.
	 *
	 * @return <code>true</code> if the connector is set to be a test instance.
	 */
	public static boolean isTest() {
		return test;
	}

	/**
	 * Set the connector to be a test instance and drop the current instance.
	 *
	 * @param test <code>true</code> to make all modules local
	 */
	public static void setTest(boolean test) {
		// Dropping the instance makes the next getInstance build a fresh connector for the new
		// mode; cached facades of the old instance are lost with it.
		Connector.test = test;
		connector = null;
	}
}
