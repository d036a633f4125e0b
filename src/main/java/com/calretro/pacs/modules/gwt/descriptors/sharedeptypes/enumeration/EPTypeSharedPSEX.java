/*
 * Enumeration type over a string domain whose export keeps the stored code rather than its display
 * text.
 */
package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration;

import com.calretro.pacs.modules.gwt.descriptors.list.DomainString;

/**
 * Fields with values listed in a strings, like "M"
 */
public class EPTypeSharedPSEX extends EPTypeSharedEnum
{
   private static final long serialVersionUID = 1L;

   public EPTypeSharedPSEX()
   {
		// Null makes the parent create an empty DomainString.
		this(null);
   }

   public EPTypeSharedPSEX(DomainString _domain)
   {
      super(_domain);
   }

	@Override
	public String displayTextForExport(String _sVal, String _format)
	{
		return _sVal;
	}
}
