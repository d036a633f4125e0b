/*
 * Resolves column-id descriptors: each static helper builds a throwaway DomainColId only to
 * resolve the shared "colId" domain, then reads one field of the matching ColIdElem. It returns
 * null when the domain or the element is absent.
 */
package com.calretro.pacs.modules.gwt.descriptors.domain;

import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ColIdElem;
import com.calretro.pacs.modules.gwt.descriptors.list.DomainComparator;
import com.calretro.pacs.modules.gwt.descriptors.list.DomainType;

public class DomainColId extends DomainType<ColIdElem> {
	private static final long serialVersionUID = 1L;

	public DomainColId() {
		super("colId");
	}

	public DomainColId(DomainComparator comparator) {
		super("colId", comparator);
	}

	@Override
	public DomainColId getFromDomain() {
		// Narrows the superclass result, so anything that is not a DomainColId yields null and
		// callers null-check instead of catching a cast failure.
		DomainType<?> dom = super.getFromDomain();
		return (dom instanceof DomainColId ? (DomainColId) dom : null);
	}
	
	public static ColIdElem getDomainElem(String colId) {
		DomainColId dom = new DomainColId().getFromDomain();
		return (dom == null ? null : dom.getElem(colId));
	}

	public static String getVr(String colId) {
		ColIdElem elem = getDomainElem(colId);
		return (elem == null ? null : elem.getVr());
	}

	public static String getFieldName(String colId) {
		ColIdElem elem = getDomainElem(colId);
		return (elem == null ? null : elem.getFieldName());
	}

	public static Integer getDefaultSearchMode(String colId) {
		ColIdElem elem = getDomainElem(colId);
		return (elem == null ? null : elem.getDefaultSearchMode());
	}

}
