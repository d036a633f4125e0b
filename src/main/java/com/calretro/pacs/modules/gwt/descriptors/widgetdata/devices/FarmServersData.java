/*
 * Serializable holder for a list of FarmServer descriptors; the getter returns the same list
 * reference that was passed in.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices;

import com.calretro.pacs.modules.gwt.descriptors.devices.FarmServer;

import java.io.Serializable;
import java.util.List;

public class FarmServersData implements Serializable{
	private static final long serialVersionUID = 139187067555567091L;

	private List<FarmServer> farmservers;
	
	/**
	 * Leaves the list null until setFarmServers is called.
	 */
	public FarmServersData() {
	}
	
	public FarmServersData(List<FarmServer> farmservers) {
		this.farmservers = farmservers;
	}

	public List<FarmServer> getFarmServers() {
		return farmservers;
	}
	public void setFarmServers(List<FarmServer> farmservers) {
		this.farmservers = farmservers;
	}

	
}
