/*
 * Holds order and study statuses in a single StatusElem. getListString flattens that element into
 * list-box items, order statuses first and study statuses after, each keyed and labelled as
 * stored. getDomain resolves the shared instance, or gives null when the resolved domain is not a
 * DomainStatus.
 */
package com.calretro.pacs.modules.gwt.descriptors.domain;

import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.StatusElem;
import com.calretro.pacs.modules.gwt.descriptors.list.DomainType;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;

import java.util.ArrayList;
import java.util.List;

public class DomainStatus extends DomainType<StatusElem> {
	private static final long serialVersionUID = 1L;

	@Override
	public DomainStatus getFromDomain() {
		DomainType<?> dom = super.getFromDomain();
		return (dom instanceof DomainStatus ? (DomainStatus) dom : null);
	}

	public static DomainStatus getDomain() {
		return new DomainStatus().getFromDomain();
	}

	
	/**
	 * Restituisce la lista degli stati ordine e degli stati studio
	 * da poter presentare o utilizzare in una list Box
	 */
	@Override
	public List<ListItemString> getListString() {
		// Gives an empty list, not null, when the status element is missing, so list boxes can be
		// filled unconditionally.
		List<ListItemString> list = new ArrayList<ListItemString>();
		StatusElem statusElem = this.getElem("");
		if (statusElem != null) {
			// statii ordine
			for (SimpleEntry<String, String> item : statusElem.getOrderStatusList()) {
				list.add(new ListItemString(item.getKey(), item.getValue()));
			}
			// statii studio
			for (SimpleEntry<String, String> item : statusElem.getStudyStatusList()) {
				list.add(new ListItemString(item.getKey(), item.getValue()));
			}
		}
		return list;
	}
	
}
