package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration;

import com.calretro.pacs.modules.gwt.descriptors.list.DomainString;

/**
 * Formular field type BRDS
 */
public class EPTypeSharedBRDS extends EPTypeSharedEnum
{
   private static final long serialVersionUID = 1L;

   public EPTypeSharedBRDS()	{	}

	public EPTypeSharedBRDS( DomainString _domain )
	{
		super(_domain);
	}

	/**
	 * Filter value correction
	 * if the last symbol is a backslash removes it from the value.
	 */
	public String getNormalizedValue(String value)
	{
		// Only a single trailing backslash is removed; "A\\" in the value becomes "A\" and null or
		// empty pass through unchanged.
		if (value != null && !value.isEmpty() && "\\".equals(value.substring(value.length() - 1)) )
			return value.substring(0, value.length() - 1);
		return value;
	}
}
