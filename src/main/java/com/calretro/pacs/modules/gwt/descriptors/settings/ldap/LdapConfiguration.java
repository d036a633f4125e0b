package com.calretro.pacs.modules.gwt.descriptors.settings.ldap;

import java.io.Serializable;

/**
 * Base holder for one LDAP connection's settings; fields are set only by subclasses, since the
 * no-arg constructor is protected and there are no setters.
 */
public class LdapConfiguration implements Serializable{

	private static final long serialVersionUID = 2L;

	protected String id;
	protected String uri;
	protected String searchBase;
	protected String searchBind;
	protected String uidFilter;

	protected LdapConfiguration() {}

	public String getId() {
		return id;
	}

	public String getUri() {
		return uri;
	}

	public String getSearchBase() {
		return searchBase;
	}

	public String getSearchBind() {
		return searchBind;
	}

	public String getUidFilter() {
		return uidFilter;
	}

}
