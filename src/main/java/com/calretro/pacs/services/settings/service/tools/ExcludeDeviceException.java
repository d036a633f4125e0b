/*
 * Checked exception that carries only a device id; no message or cause is set.
 */
package com.calretro.pacs.services.settings.service.tools;

public class ExcludeDeviceException extends Exception
{
	private static final long serialVersionUID = 1L;
	
	protected String deviceId;
	
	public ExcludeDeviceException( String deviceId ) {
		this.deviceId = deviceId;
	}
	
	public String getDeviceId() {
		return deviceId;
	}

}
