/*
 * Maps booleans to the YES and NO constants. Only the exact lowercase YES string parses as true,
 * so any other text, including NO, gives false.
 */
package com.calretro.pacs.modules.gwt.colidmapper.types;

import com.calretro.pacs.modules.gwt.types.colidmapper.TypeConverter;

public class YesNoConverter implements TypeConverter<Boolean>
{
	public final static String YES = "yes";
	public final static String NO = "no";
	
	@Override
	public String valueToString(Boolean value)
	{
		if (value)
			return YES;
		return NO;
	}

	@Override
	public Boolean stringToValue(String value)
	{
		return value.compareTo(YES) == 0;
	}

}
