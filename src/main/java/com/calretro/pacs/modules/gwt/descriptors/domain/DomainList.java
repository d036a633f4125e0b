/*
 * Domain whose elements are string lists under a caller-chosen name; getFromDomain narrows the
 * superclass result and gives null when it is not a DomainList.
 */
package com.calretro.pacs.modules.gwt.descriptors.domain;

import com.calretro.pacs.modules.gwt.descriptors.list.DomainType;

import java.util.List;

public class DomainList extends DomainType<List<String>> {
	private static final long serialVersionUID = 1L;

	public DomainList() {
		super();
	}

	public DomainList(String domainName) {
		super(domainName);
	}

	@Override
	public DomainList getFromDomain() {
		DomainType<?> dom = super.getFromDomain();
		return (dom instanceof DomainList ? (DomainList) dom : null);
	}
	
}
