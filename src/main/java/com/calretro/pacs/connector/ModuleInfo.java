package com.calretro.pacs.connector;

import com.calretro.pacs.connector.config.HostConfig;
import com.calretro.pacs.connector.config.MachineConfig;
import com.calretro.pacs.connector.config.ModuleConfig;

/**
 * The model that defines where to find the module, and caches an object to this module.
 */
public class ModuleInfo {
	private final int locality;
	private final HostConfig host;
	private final MachineConfig machine;
	private final ModuleConfig module;

	/**
	 * Starts null and is filled lazily by Connector.get under the connector's lock; null means no
	 * facade has been built yet.
	 */
	private Object facade = null;

	/**
	 * locality is 0 for a module of this host, 1 for one of another host process on this machine
	 * and 2 for one on another machine. host and machine are null for modules forced local, so
	 * getHost and getMachine must not be used unless isLocal is false.
	 */
	public ModuleInfo(int locality, ModuleConfig module, HostConfig host, MachineConfig machine) {
		this.locality = locality;
		this.host = host;
		this.machine = machine;
		this.module = module;
	}

	/**
	 * Returns <code>true</code> if this module is running at the local machine
	 * @return <code>true</code> if this module is running at the local machine, otherwise <code>false</code>
	 * @see #getMachine()
	 */
	public boolean isLocal() {
		return locality == 0;
	}

	/**
	 * 0: this host, 1: another host process on this machine, 2: another machine.
	 */
	public int getLocality() {
		return locality;
	}

	/**
	 * Returns the <code>HostConfig</code> of the host process this module is configured in
	 * @return <code>HostConfig</code> or null for modules that are always local
	 */
	public HostConfig getHost() {
		return host;
	}

	/**
	 * Returns the <code>MachineConfig</code> of the machine this module is configured on
	 * @return <code>MachineConfig</code> or null for modules that are always local
	 * @see #isLocal()
	 */
	public MachineConfig getMachine() {
		return machine;
	}

	/**
	 * Return a facade object of this module's service (object)
	 * @return The object to user for this module or null if no facade has been set yet.
	 */
	public Object getFacade() {
		return facade;
	}

	/**
	 * Set the facade object of this module.
	 * Local service objects can be accessed directly, remote objects
	 * must be RMI stubs.
	 * @param facade A stub or service object
	 */
	public void setFacade(Object facade) {
		this.facade = facade;
	}

	/**
	 * Tests if this module has been disabled.
	 * @return <code>true</code> if the module configuration is disabled
	 */
	public boolean isDisabled() {
		// Delegates to the configuration; this object keeps no disabled state of its own.
		return module.isDisabled();
	}

	/**
	 * The module configuration specified during construction
	 * @return The configuration of the module
	 */
	public ModuleConfig getModule() {
		return module;
	}
}
