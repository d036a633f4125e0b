package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration;

import com.calretro.pacs.modules.gwt.descriptors.list.DomainString;

/**
 * Formular field type pr (exam role) - Procedure role
 * Describes general field with static data for choice
 */
public class EPTypeSharedpr extends EPTypeSharedEnum
{
   private static final long serialVersionUID = 1L;
   
	public EPTypeSharedpr()
	{
		this(null);
	}

	public EPTypeSharedpr(DomainString _domain)
   {
      super(_domain);
   }

}
