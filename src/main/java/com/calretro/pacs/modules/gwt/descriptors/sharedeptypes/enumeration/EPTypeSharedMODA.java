package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration;

import com.calretro.pacs.modules.gwt.descriptors.list.DomainString;

/**
 * Formular field type MODA (predefined Modalities in study)
 * Describes general field with static data for choice
 */
public class EPTypeSharedMODA extends EPTypeSharedEnum
{
   private static final long serialVersionUID = 1L;

	public EPTypeSharedMODA()
	{
		this( null );
	}
   
   public EPTypeSharedMODA(DomainString _domain)
   {
      super(_domain);
   }

}
