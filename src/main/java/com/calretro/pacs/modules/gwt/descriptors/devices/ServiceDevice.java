/*
 * Contract for devices that expose a settable service user string.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices;

public interface ServiceDevice {
	public String getServiceUser();

	public void setServiceUser(String user);
}
