package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration;

import com.calretro.pacs.modules.gwt.descriptors.list.DomainString;

/**
 * Field type RSRC (Resource)
 * Describes single field of Resource
 */
public class EPTypeSharedRSRC extends EPTypeSharedEnum
{
   private static final long serialVersionUID = 1L;

   public EPTypeSharedRSRC()
   {
		 this( null );
   }
   
   public EPTypeSharedRSRC(DomainString _domain)
   {
      super(_domain);
   }
}
