package com.calretro.pacs.modules.gwt.descriptors.domain;

import com.calretro.pacs.modules.gwt.descriptors.list.DomainString;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemStringComparator;

import java.util.List;

/**
 * String domain of user rights whose list-box items come out sorted.
 */
public class DomainUserRight extends DomainString {
	private static final long serialVersionUID = 1L;

	public DomainUserRight() {
		super();
	}

	@Override
	public List<ListItemString> getListString() {
		List<ListItemString> list = super.getListString();
		// Sorts the list from the superclass in place with ListItemStringComparator, so item order
		// no longer follows the stored map.
		list.sort(new ListItemStringComparator());
		return list;
	}

}
