/*
 * Kinds of device, each with a one-letter code and a display name; getByLetter turns a stored
 * letter back into a type.
 */
package com.calretro.pacs.services.settings.client.descriptors.devices;

/**
 * <br/> Possible types of medical devices.
 */

public enum DeviceType
{
	BackupSource("S", "Backup Source"),
	BackupTarget("B", "Backup Target"),
	Child("C", "Child"),
	Dicom("D", "Dicom"),
	Parent("P", "Parent"),
	Viewer("V", "Viewer"),
	Webservice("W", "Web service");
	
	DeviceType(String letter, String name)
	{
		this.letter = letter;
		this.name = name;
	}
	
	public String getLetter()
	{
		return this.letter;
	}
	public String getName()
	{
		return this.name;
	}
	
	/**
	 * Linear scan using equals; an unknown letter such as "Z", or null, returns null rather than
	 * throwing.
	 */
	public static DeviceType getByLetter(String s)
	{
		for (DeviceType dt: values())
		{
			if (dt.getLetter().equals(s))
				return dt;
		}
		
		return null;
	}

	private String letter;
	private String name;
}
