/*
 * Passes strings through unchanged in both directions. Id and name types that need no conversion
 * extend it.
 */
package com.calretro.pacs.modules.gwt.colidmapper.types;

import com.calretro.pacs.modules.gwt.types.colidmapper.TypeConverter;

public class StringConverter implements TypeConverter<String>
{
	@Override
	public String valueToString(String value)
	{
		return value;
	}
	
	@Override
	public String stringToValue(String value)
	{
		return value;
	}
}
