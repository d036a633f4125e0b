package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration;

import com.calretro.pacs.modules.gwt.descriptors.list.DomainString;

/**
 * Formular field type ll
 *  Returns list of  string -- Locked location
 */
public class EPTypeSharedll extends EPTypeSharedEnum
{
   private static final long serialVersionUID = 1L;

	public EPTypeSharedll()
	{
		this( null );
	}
   
   public EPTypeSharedll(DomainString _domain)
   {
      super(_domain);
   }
}
