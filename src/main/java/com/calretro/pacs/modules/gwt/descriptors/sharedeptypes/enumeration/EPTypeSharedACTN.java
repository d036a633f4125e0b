package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration;

import com.calretro.pacs.modules.gwt.descriptors.list.DomainString;

/**
 * Formular field type ACTN (predefined Action types).
 * Describes general field with static data for choice
 */
public class EPTypeSharedACTN extends EPTypeSharedEnum
{
   private static final long serialVersionUID = 1L;

   public EPTypeSharedACTN()
   {
		this(null);
   }

   public EPTypeSharedACTN( DomainString _domain )
   {
      super(_domain);
   }
}
