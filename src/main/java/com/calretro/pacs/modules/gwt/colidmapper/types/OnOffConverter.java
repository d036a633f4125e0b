/*
 * Maps booleans to "on" and "off". Only the exact string "on" parses as true, and anything else
 * parses as false.
 */
package com.calretro.pacs.modules.gwt.colidmapper.types;

import com.calretro.pacs.modules.gwt.types.colidmapper.TypeConverter;

public class OnOffConverter implements TypeConverter<Boolean>
{
	@Override
	public String valueToString(Boolean value)
	{
		return value ? "on" : "off";
	}
	
	@Override
	public Boolean stringToValue(String value)
	{
		return value.compareTo("on") == 0;
	}
}
