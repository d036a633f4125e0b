/*
 * Patient-ID enumeration whose choice list is returned sorted by ListItemStringComparator.
 */
package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration;

import com.calretro.pacs.modules.gwt.descriptors.list.DomainString;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemStringComparator;

import java.util.List;

/**
 * EPTypeShared field type SPID (Site Patient's ID - Patients IDs at Assigner Authority).
 */
public class EPTypeSharedSPID extends EPTypeSharedEnum
{
   private static final long serialVersionUID = 1L;

   /**
    * Leaves the domain null, unlike the one-argument constructor, which turns null into an empty
    * DomainString.
    */
   public EPTypeSharedSPID()	{	}

	public EPTypeSharedSPID( DomainString _domain )
	{
		super(_domain);
	}

	@Override
	public List<ListItemString> getList()
	{
		List<ListItemString> retL = super.getList();
		// List.sort reorders the list object the parent returned.
		retL.sort(new ListItemStringComparator());
		return retL;
	}
}
