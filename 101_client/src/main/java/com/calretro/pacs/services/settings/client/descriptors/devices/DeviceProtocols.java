/*
 * Device connection protocols, each tied to a one-letter code.
 */
package com.calretro.pacs.services.settings.client.descriptors.devices;

/**
 * <br/> Protocols for device connection.
 * 
 */

public enum DeviceProtocols
{
	TCP("T"),
	TLS("S");
	
	DeviceProtocols(String code)
	{
		this.code = code;
	}
	
	public String getCode()
	{
		return this.code;
	}
	
	/**
	 * Compares each code to s with equals, so a null or unknown code, such as "X", yields null
	 * instead of throwing.
	 */
	public static DeviceProtocols getByCode(String s)
	{
		for (DeviceProtocols dc: values())
		{
			if (dc.getCode().equals(s))
				return dc;
		}
		
		return null;
	}

	private String code;
	}
