/*
 * Converts integers to decimal text and back. Integer.valueOf throws NumberFormatException for
 * text that is not a valid int.
 */
package com.calretro.pacs.modules.gwt.colidmapper.types;

import com.calretro.pacs.modules.gwt.types.colidmapper.TypeConverter;

public class IntConverter implements TypeConverter<Integer>
{
	@Override
	public String valueToString(Integer value)
	{
		return Integer.toString(value.intValue());
	}
	
	@Override
	public Integer stringToValue(String value)
	{
		return Integer.valueOf(value);
	}
}
