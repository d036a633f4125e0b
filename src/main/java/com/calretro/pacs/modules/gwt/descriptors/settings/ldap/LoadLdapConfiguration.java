/*
 * LDAP configuration for loading: carries a passwordEmpty flag in place of the search password, so
 * getSearchPassword returns null.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings.ldap;

public class LoadLdapConfiguration extends LdapConfiguration{

	private static final long serialVersionUID = 1L;


	protected boolean passwordEmpty;
	/**
	 * Hides the inherited used field; isUsed below reads this copy, leaving the superclass one
	 * false.
	 */
	protected boolean used;

	protected LoadLdapConfiguration() {}

	public LoadLdapConfiguration(String id, String uri, String searchBase, String searchBind, String uidFilter,

			boolean passwordEmpty, boolean used ) {
		this.id = id;
		this.uri = uri;
		this.searchBase = searchBase;
		this.searchBind = searchBind;

		this.uidFilter = uidFilter;
		this.passwordEmpty = passwordEmpty;
		this.used = used;
	}

	public boolean isPasswordEmpty() {
		return passwordEmpty;

	}

	public boolean isUsed() {
		return used;
	}

}
