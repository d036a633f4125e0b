/*
 * Device descriptor base that adds a set of DicomService entries, starting empty, on top of
 * BaseDevice.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseServiceDevice
extends BaseDevice
{

    private static final long serialVersionUID = 1L;

    protected Set<DicomService> services = new HashSet<DicomService>();
	
	public BaseServiceDevice(DeviceType deviceType) {
		super(deviceType);
	}
	
	public Set<DicomService> getServices() {
		return services;
	}

	public void setServices(Set<DicomService> services) {
		// Stores the caller's set itself, not a copy.
		this.services = services;
	}
}
