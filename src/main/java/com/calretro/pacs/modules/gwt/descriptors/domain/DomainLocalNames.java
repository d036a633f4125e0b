/*
 * Maps keys to localized names in the "localized.names" domain; DomainStringToLocalize passes its
 * stored values through this domain to get display text.
 */
package com.calretro.pacs.modules.gwt.descriptors.domain;

import com.calretro.pacs.modules.gwt.descriptors.list.DomainString;

public class DomainLocalNames extends DomainString {
	private static final long serialVersionUID = 1L;

	private static final String localDomainName = "localized.names"; 
	
	public DomainLocalNames() {
		super(localDomainName);
	}
	
	public static String getDomainElem(String key) {
		DomainString domain = new DomainString(localDomainName).getFromDomain();
		// Null when the domain cannot be resolved.
		return (domain == null ? null : domain.getElem(key));
	}

}
