/*
 * Writes an effective right as its string representation.
 */
package com.calretro.pacs.modules.gwt.colidmapper.types;

import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.types.colidmapper.TypeConverter;

public class RightConverter implements TypeConverter<EffectiveRight>
{
	@Override
	public String valueToString(EffectiveRight value)
	{
		return value.getStringRepresentation();
	}

	@Override
	public EffectiveRight stringToValue(String value)
	{
		throw new RuntimeException("Not (yet) implemented!");
	}

}
