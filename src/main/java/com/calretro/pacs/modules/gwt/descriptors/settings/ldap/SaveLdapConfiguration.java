/*
 * LDAP configuration for saving: adds a passwordChanged flag beside the search password and never
 * sets the used flag, so isUsed returns false.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings.ldap;

public class SaveLdapConfiguration extends LdapConfiguration {

	private static final long serialVersionUID = 1L;
	/**
	 * Hides the inherited searchPassword; the constructor and the getSearchPassword override both
	 * use this copy.
	 */
	protected String searchPassword;
	protected boolean passwordChanged;

	protected SaveLdapConfiguration() {

	}

	public SaveLdapConfiguration(String id, String uri, String searchBase, String searchBind, String uidFilter,
			boolean passwordChanged, String searchPassword  ) {
		this.id = id;
		this.uri = uri;
		this.searchBase = searchBase;
		this.searchBind = searchBind;
		this.searchPassword = searchPassword;
		this.uidFilter = uidFilter;
		this.passwordChanged = passwordChanged;
	}

	public boolean isPasswordChanged() {
		return passwordChanged;
	}

	public String getSearchPassword() {
		return searchPassword;
	}



}
