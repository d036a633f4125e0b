/*
 * Gives callers a facade for each module type, either fetched locally or built over RMI for the
 * machine that hosts the module, and caches it per type. A lazily created singleton merges two XML
 * configurations: entries from the site file win, and entries from the default file fill the gaps.
 * Construction fails unless every ModuleType ends up with an entry. Test mode skips config loading
 * and makes every module local. setTest drops the singleton so the next getInstance builds a new
 * one.
 */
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

/** Provides access to module facades, either local or over RMI.
 * 
 */
public class Connector {

    /**
     * Default module layout, consulted only for module types the site file does not configure.
     */
    public static final String DEFAULT_MODULES_XML = "/home/medsrv/component/classes/com/calretro/pacs/connector/config/xml/modules.xml";
    
    /**
     * Site module layout; its entries take precedence over the defaults.
     */
    public static final String MODULES_XML = "/home/medsrv/var/conf/modules.xml";
    
    /** An indicator that the Connector instance must be
     * created in the test mode.
     */
    private static boolean test = false;
    
    private static Connector connector;

    /**
     * Holds one entry per ModuleType once construction succeeds; each entry also caches the facade
     * built by get.
     */
    private Map<ModuleType, ModuleInfo> modules = new EnumMap<ModuleType, ModuleInfo>(ModuleType.class);

    private boolean trace = false;

    /** Returns the Connector instance.
     * 
     * @return The Connector instance.
     */
    public static synchronized Connector getInstance() {
        if (null == connector) {
            if(test) {
                connector = new Connector();
            }
            else {
                try {
                    SystemConfig defaultConfig = SystemConfig.load(DEFAULT_MODULES_XML);
                    // Both files must load; any config error becomes an unchecked
                    // ConnectorException, and connector stays null so a later call retries.
                    SystemConfig config = SystemConfig.load(MODULES_XML);
                    connector = new Connector(defaultConfig, config);
                } catch (ConnectorConfigException ex) {
                    throw new ConnectorException("Connector configuration problem", ex);
                }
            }
        }
        return connector;
    }

    public static boolean isTracing() {
        // Checks the marker file on every call, while the constructor samples it once into trace.
        return new File("/home/medsrv/var/.connectortrace").exists();
    }

    protected Connector(SystemConfig defaultConfig, SystemConfig config) throws ConnectorConfigException {
        // A host counts as local only when both its machine id and host name equal these
        // properties, e.g. machine "local" with an empty host name by default.
        String myMachineId = System.getProperty("pacs.self.machine", "local");
        String myHostName = System.getProperty("pacs.self.host", "");
        for(MachineConfig machine : config.getMachines()) {
            for(HostConfig host : machine.getHosts()) {
                boolean bLocal = machine.getId().equals(myMachineId) && host.getName().equals(myHostName);
                for(ModuleConfig module : host.getModules()) {
                    ModuleInfo moduleInfo = new ModuleInfo(bLocal, module.isDisabled(), machine, module.getMaxCrashDirNum());
                    if(null != module.getName()) {
                        // A module name repeated within the site file is overwritten, so the last
                        // occurrence wins.
                        modules.put(module.getName(), moduleInfo);
                    }
                    else {
                        System.out.println("Non-existing module in " + MODULES_XML);
                    }                    
                }
            }
        }
        for(MachineConfig machine : defaultConfig.getMachines()) {
            for(HostConfig host : machine.getHosts()) {
                boolean bLocal = machine.getId().equals(myMachineId) && host.getName().equals(myHostName);
                for(ModuleConfig module : host.getModules()) {
                    ModuleInfo moduleInfo = new ModuleInfo(bLocal, module.isDisabled(), machine, module.getMaxCrashDirNum());
                    if(null != module.getName()) {
                        // Only fills types still absent, so site entries are never replaced by
                        // defaults.
                        if(!modules.containsKey(module.getName())) {
                            modules.put(module.getName(), moduleInfo);
                        }
                    }
                    else {
                        System.out.println("Non-existing module in " + DEFAULT_MODULES_XML);
                    }                    
                }
            }
        }
        // AKAC and INIT are always local with no machine, overriding whatever either file says.
        modules.put(ModuleType.AKAC, new ModuleInfo(true, false, null, -1));
        modules.put(ModuleType.INIT, new ModuleInfo(true, false, null, -1));
        // Makes construction fail if any module type is still missing after the merge.
        for(ModuleType moduleType : ModuleType.values()) {
            if(null == modules.get(moduleType)) {
                throw new ConnectorConfigException("No connector is configured for " + moduleType.name());
            }
        }
        trace = isTracing();
    }

    protected Connector() {
        for(ModuleType moduleType : ModuleType.values()) {
            modules.put(moduleType, new ModuleInfo(true, false, null, -1));
        }
        trace = isTracing();
    }
    
    public synchronized <T> T get(Caller<T> caller) {
        ModuleInfo moduleInfo = modules.get(caller.getModuleType());
        // Both constructors put every ModuleType, so this lookup is not expected to be null.
        assert null != moduleInfo;
        // The facade is built once per module type, and later calls return the cached instance.
        if(null == moduleInfo.getFacade()) {
            T facade = null;
            if(moduleInfo.isLocal()) {
                facade = caller.getLocal();
            }
            else {
                // Remote entries use the hostname and RMI registry port of the machine recorded
                // for that module.
                facade = caller.createRmiFacade(moduleInfo.getMachine().getHostname(), moduleInfo.getMachine().getRmiRegistryPort());
            }
            // Only remote facades get the debug wrapper when tracing; local facades are stored as
            // they are.
            if(trace && !moduleInfo.isLocal()) {
                moduleInfo.setFacade(caller.createDebugFacade(facade));
            }
            else {
                moduleInfo.setFacade(facade);
            }
        }
        // The unchecked cast holds only if every Caller for a given module type yields the same
        // facade type.
        return (T) moduleInfo.getFacade();
    }

    public synchronized <T> boolean isLocal(Caller<T> caller) {
        return isLocal(caller.getModuleType());
    }
    
    public synchronized boolean isLocal(ModuleType modulType) {
        ModuleInfo moduleInfo = modules.get(modulType);
        return moduleInfo.isLocal();
    }

    public synchronized <T> boolean isDisabled(Caller<T> caller) {
        return isDisabled(caller.getModuleType());
    }
    
    public synchronized boolean isDisabled(ModuleType modulType) {
        ModuleInfo moduleInfo = modules.get(modulType);
        return moduleInfo.isDisabled();
    }

    public synchronized <T> int getMaxCrashDirNum(Caller<T> caller) {
        return getMaxCrashDirNum(caller.getModuleType());
    }

    public synchronized int getMaxCrashDirNum(ModuleType modulType) {
        ModuleInfo moduleInfo = modules.get(modulType);
        // Forced-local and test-mode entries report -1 here.
        return moduleInfo.getMaxCrashDirNum();
    }
    
    /** Returns the test.
     * 
     * @return The test.
     */
    public static boolean isTest() {
        return test;
    }

    /** Sets the test.
     * 
     * @param test The test to set.
     */
    public static void setTest(boolean test) {
        Connector.test = test;
        // Clearing the singleton makes the next getInstance build it again in the new mode.
        connector = null;
    }
}
