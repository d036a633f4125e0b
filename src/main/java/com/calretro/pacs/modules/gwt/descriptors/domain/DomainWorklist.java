/*
 * Manages ListElem entries per list type, each type in its own domain named by the lower-cased
 * enum constant. The static helpers resolve the domain for a type and then read, add or remove one
 * element. Adding creates the domain and registers it with Domain.add when it cannot yet be
 * resolved, so later lookups for that type find it.
 */
package com.calretro.pacs.modules.gwt.descriptors.domain;

import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.Domain;
import com.calretro.pacs.modules.gwt.descriptors.list.DomainComparator;
import com.calretro.pacs.modules.gwt.descriptors.list.DomainType;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;

public class DomainWorklist extends DomainType<ListElem> {
	private static final long serialVersionUID = 1L;

	public DomainWorklist() {
		super(ListType.WORKLIST.toString().toLowerCase());
	}
	
	public DomainWorklist(ListType listType) {
		super(listType.toString().toLowerCase());
	}
	
	public DomainWorklist(ListType listType, DomainComparator comparator) {
		super(listType.toString().toLowerCase(), comparator);
	}

	@Override
	public DomainWorklist getFromDomain() {
		DomainType<?> dom = super.getFromDomain();
		return (dom instanceof DomainWorklist ? (DomainWorklist) super.getFromDomain() : null);
	}
	
	public static ListElem getDomainElem(ListType listType, String key) {
		DomainWorklist dom = new DomainWorklist(listType).getFromDomain();
		return (dom == null ? null : dom.getElem(key));
	}
	
	public static void addDomainElem(String key, ListElem elem) {
		// The target domain is picked from the element's own list type, not passed in separately.
		DomainWorklist dom = new DomainWorklist(elem.getListType()).getFromDomain();
		if (dom == null) {
			dom = new DomainWorklist(elem.getListType());
			Domain.add(dom.getDomainName(), dom);
		}
		dom.addElem(key, elem);
	}

	public static void delDomainElem(ListType listType, String key) {
		// Deleting from a domain that cannot be resolved is silently ignored.
		DomainWorklist dom = new DomainWorklist(listType).getFromDomain();
		if (dom != null)
			dom.delElem(key);

	}

}
