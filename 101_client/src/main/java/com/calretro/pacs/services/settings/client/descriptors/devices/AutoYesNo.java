package com.calretro.pacs.services.settings.client.descriptors.devices;

/**
 *<br/> Values for Hard-Edit device properties.
 */

public enum AutoYesNo 
{
	
	AUTO,
	YES,
	NO;
	
	/**
	 * Get enum element by string. If nothing is found,  
	 * or if s = null, and exception is thrown, it will be returned as null.
	 */
	public static AutoYesNo getByString(String s)
	{			
		// valueOf is case-sensitive, so "auto" or null returns null instead of throwing.
		try
		{
			return AutoYesNo.valueOf(s);
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
		catch (NullPointerException e)
		{
			return null;
		}
	}	
}
