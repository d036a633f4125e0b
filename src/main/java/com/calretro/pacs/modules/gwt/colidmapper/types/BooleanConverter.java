/*
 * Maps booleans to "true" and "false". Parsing is exact and case-sensitive, so any other string,
 * even "TRUE", reads as false.
 */
package com.calretro.pacs.modules.gwt.colidmapper.types;

import com.calretro.pacs.modules.gwt.types.colidmapper.TypeConverter;

public class BooleanConverter implements TypeConverter<Boolean>
{
	@Override
	public String valueToString(Boolean value)
	{
		return value ? "true" : "false";
	}
	
	@Override
	public Boolean stringToValue(String value)
	{
		return value.compareTo("true") == 0;
	}
}
