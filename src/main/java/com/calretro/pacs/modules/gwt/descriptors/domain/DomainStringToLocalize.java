/*
 * String domain whose stored values are keys into DomainLocalNames. Both getElem and getListString
 * translate those values through that domain, so callers see localized text rather than the raw
 * value.
 */
package com.calretro.pacs.modules.gwt.descriptors.domain;

import com.calretro.pacs.modules.gwt.descriptors.list.DomainComparator;
import com.calretro.pacs.modules.gwt.descriptors.list.DomainString;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DomainStringToLocalize extends DomainString {
	private static final long serialVersionUID = 1L;

	public DomainStringToLocalize() {
		super();
	}

	public DomainStringToLocalize(String domainName, DomainComparator comparator) {
		super(domainName, comparator);
	}
	
	public DomainStringToLocalize(String domainName) {
		super(domainName);
	}

	@Override
	public String getElem(String key) {
		// A missing key yields null without consulting the localized-names domain.
		String value = super.getElem(key);
		return (value == null ? null : new DomainLocalNames().getFromDomain().getElem(value));
	}
	
	@Override
	public List<ListItemString> getListString() {

		DomainString localDom = new DomainLocalNames().getFromDomain();

		List<ListItemString> list = new ArrayList<ListItemString>();
		// Each item keeps the entry's own key, while its label is the localized text looked up by
		// the entry's value.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			list.add(new ListItemString(entry.getKey(), localDom.getElem(entry.getValue())));
		}

		return list;
	}

}
