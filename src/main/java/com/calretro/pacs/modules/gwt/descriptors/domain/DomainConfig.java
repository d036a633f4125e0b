/*
 * Gives string lookup into the "configSimple" domain: getDomainElem resolves that domain and
 * returns the value for a key, or null when the domain is absent.
 */
package com.calretro.pacs.modules.gwt.descriptors.domain;

import com.calretro.pacs.modules.gwt.descriptors.list.DomainString;

public class DomainConfig extends DomainString {

	private static final long serialVersionUID = 1L;

	public DomainConfig() {
		super("configSimple");
	}
	
	public static String getDomainElem(String key) {
		DomainConfig domain = (DomainConfig) new DomainConfig().getFromDomain();
		return (domain == null ? null : domain.getElem(key));
	}	

}
