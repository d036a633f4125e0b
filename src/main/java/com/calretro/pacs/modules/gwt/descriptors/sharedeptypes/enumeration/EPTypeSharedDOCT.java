/*
 * Document-type enumeration whose choice list is sorted and whose export writes the stored key as
 * it is instead of its domain text.
 */
package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration;

import com.calretro.pacs.modules.gwt.descriptors.list.DomainString;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemStringComparator;

import java.util.List;

/**
 * Formular field type DOCT (predefined Documents types for filtering).
 * The list is returned sorted
 */
public class EPTypeSharedDOCT extends EPTypeSharedEnum
{
   private static final long serialVersionUID = 1L;

   public EPTypeSharedDOCT()
   {
		// Passing null makes the parent supply an empty DomainString.
		this(null);
   }

   public EPTypeSharedDOCT( DomainString _domain )
   {
      super(_domain);
   }

	@Override
	public String displayTextForExport(String _sVal, String _format)
	{
		return _sVal;
	}

	@Override
	public List<ListItemString> getList()
	{
		List<ListItemString> retL = super.getList();
		// Sorts the list from the domain in place with ListItemStringComparator before returning
		// it.
		retL.sort(new ListItemStringComparator());
		return retL;
	}
}
