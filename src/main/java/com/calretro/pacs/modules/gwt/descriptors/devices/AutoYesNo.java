/*
 * Three-way choice whose XML value is the constant's name; getByString returns the matching
 * constant, or null for a null or unmatched string.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices;

import com.calretro.pacs.modules.gwt.types.colidmapper.Xmlizable;

public enum AutoYesNo implements Xmlizable
{
    AUTO,
    YES,
    NO;

	@Override
	public String getXmlValue()
	{
		return toString();
	}
	
	public static AutoYesNo getByString(String s)
	{
		try
		{
			return valueOf(s);
		}
		catch(IllegalArgumentException | NullPointerException e)
		{
			return null;
		}
	}
}
