/*
 * Enumeration type whose display, list and key lookup all come from EPTypeSharedEnum.
 */
package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration;

import com.calretro.pacs.modules.gwt.descriptors.list.DomainString;

/**
 * Formular field type ISTI
 */
public class EPTypeSharedISTI extends EPTypeSharedEnum
{
   private static final long serialVersionUID = 1L;

   /**
    * Unlike the other constructor, leaves the domain null instead of an empty DomainString.
    */
   public EPTypeSharedISTI( )
   {
      super();
   }

	public EPTypeSharedISTI( DomainString _domain )
	{
		super(_domain);
	}

   @Override
   public String displayText( String _sVal, String _format )
   {
	   return super.displayText(_sVal, _format);
   }

}
