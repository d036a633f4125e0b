package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration;

import com.calretro.pacs.modules.gwt.descriptors.list.Const;
import com.calretro.pacs.modules.gwt.descriptors.list.DomainString;

/**
 * Template data type for Rights.
 */
public class EPTypeSharedRGHT extends EPTypeSharedEnum
{
   private static final long serialVersionUID = 1L;

	private EPTypeSharedRGHT()
	{
		super();
	}

	public EPTypeSharedRGHT( DomainString _domain )
	{
		super(_domain);
	}

	// filter operators are not escaped for this type
	@Override
	public boolean isFilterOpEscapeNeeded()	{		return false; 	}

	// replaces the '\' delimiters with Const.FILTER_OR unless the type is multiple
	@Override
	public String fieldToFilterEdit( String _sField )
	{
		StringBuilder buf = new StringBuilder();
		if ( _sField != null )
			for (int i = 0; i < _sField.length(); i++)
			{
				char ss = _sField.charAt(i);
				// In a multiple type the backslash is kept as is; otherwise each backslash becomes
				// Const.FILTER_OR, so "A\B" becomes A, FILTER_OR, B.
				if ( "\\".equals(String.valueOf(ss)) && !isMultipleType() )
					buf.append(Const.FILTER_OR);
				else
					buf.append(ss);
			}
		return buf.toString();
	}
}
