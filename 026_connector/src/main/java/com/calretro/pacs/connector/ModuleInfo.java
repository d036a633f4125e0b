/*
 * Immutable placement data for one module type, plus a mutable facade slot that Connector.get
 * fills once and then reuses.
 */
package com.calretro.pacs.connector;

import com.calretro.pacs.connector.config.MachineConfig;

public class ModuleInfo {
	
	private final boolean local;
    private final MachineConfig machine;
    private final boolean disabled;
    /**
     * Null means no facade has been built yet.
     */
    private Object facade = null;

    public ModuleInfo(boolean local, boolean disabled, MachineConfig machine) {
		this.local = local;
		this.machine = machine;
		this.disabled = disabled;
	}

	public boolean isLocal() {
		return local;
	}
	
	public MachineConfig getMachine() {
		return machine;
	}

	public Object getFacade() {
		return facade;
	}

	public void setFacade(Object facade) {
		this.facade = facade;
	}

	public boolean isDisabled() {
		return disabled;
	}
}
