package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration;

import com.calretro.pacs.modules.gwt.descriptors.domain.DomainStatus;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.StatusElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;

import java.util.List;

/**
 * Formular field type ST (study status).
 * Show list of static values for study status.
 * Translates saved value to some value from predefined list
  */
public class EPTypeSharedst extends EPTypeSharedEnum
{
	private static final long serialVersionUID = 1L;

	// ----------- members  --------------------------------
	// status domain used instead of the string domain
	protected DomainStatus domainStatus;

	// ----------- constructor  --------------------------------
	public EPTypeSharedst()
	{
		this( null );
	}

	public EPTypeSharedst( DomainStatus _domain )
	{
		// The inherited string domain is not set here; getList and getNum use domainStatus only,
		// so it must not be null when they are called.
		domainStatus = _domain;
	}

	public StatusElem getStatusElem()
	{
		// All status text comes from the element stored under the empty key.
		return domainStatus.getElem("");
	}

	@Override
	public String displayText( String _sVal )
	{
		String s = (null != _sVal && _sVal.length() != 0) ? _sVal : getDefaultKey();
		String res = null;
		StatusElem _elem = getStatusElem();
		if ( _elem != null )
		{
			// Study statuses are looked up first; order statuses only when the study lists have no
			// entry for the key.
			res = (String) _elem.getStudyStatusList().get(s);
			if ( res == null ) res = (String) _elem.getOrderStatusList().get(s);
		}
		// A key found in neither list is shown as the raw value.
		return (res == null) ? s : res;
	}

	@Override
	public List<ListItemString> getList()
	{
		return domainStatus.getListString();
	}

	@Override
	public int getNum( String val )
	{
		return domainStatus.getNum(val);
	}
}
