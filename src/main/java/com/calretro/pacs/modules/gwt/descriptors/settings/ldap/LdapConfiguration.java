package com.calretro.pacs.modules.gwt.descriptors.settings.ldap;

import java.io.Serializable;

/**
 * Holder for one LDAP connection's settings; the subclasses carry the loading and saving forms, and
 * there are no setters.
 */
public class LdapConfiguration implements Serializable{

	private static final long serialVersionUID = 2L;

	protected String id;
	protected String uri;
	protected String searchBase;
	protected String searchBind;
	protected String uidFilter;
	protected String searchPassword;
	protected boolean used;

	protected LdapConfiguration() {}

	/**
	 * A whole configuration as the LDAP settings page edits it: the search password, and whether
	 * anything refers to this configuration.
	 */
	public LdapConfiguration(String id, String uri, String searchBase, String searchBind, String searchPassword,
			String uidFilter, boolean used) {
		this.id = id;
		this.uri = uri;
		this.searchBase = searchBase;
		this.searchBind = searchBind;
		this.searchPassword = searchPassword;
		this.uidFilter = uidFilter;
		this.used = used;
	}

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

	public String getSearchPassword() {
		return searchPassword;
	}

	public boolean isUsed() {
		return used;
	}
}
