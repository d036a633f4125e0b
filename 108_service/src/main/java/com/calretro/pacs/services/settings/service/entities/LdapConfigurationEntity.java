/*
 * Plain holder for one LDAP configuration row keyed by a String id. LdapConfigurationEntityManager
 * fills it from a result set through the setters and reads it back through the getters for insert
 * and update. No setter validates or trims its input, so null or empty values are stored as given.
 */
package com.calretro.pacs.services.settings.service.entities;

import com.calretro.pacs.entities.BaseEntityId;

public class LdapConfigurationEntity extends BaseEntityId<String> {

	private String id;
	private String uri;
	private String searchBase;
	private String searchBind;
	private String searchPassword;
	private String uidFilter;

	/**
	 * Used by the manager's fillInEntity, which then sets every field through the setters.
	 */
	public LdapConfigurationEntity() {
	}

	public LdapConfigurationEntity(String id, String uri, String searchBase, String searchBind, String searchPassword,
			String uidFilter) {
		this.id = id;
		this.uri = uri;
		this.searchBase = searchBase;
		this.searchBind = searchBind;
		this.searchPassword = searchPassword;
		this.uidFilter = uidFilter;
	}

	/**
	 * The String id matches the BaseEntityId<String> type parameter.
	 */
	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getSearchBase() {
		return searchBase;
	}

	public void setSearchBase(String searchBase) {
		this.searchBase = searchBase;
	}

	public String getSearchBind() {
		return searchBind;
	}

	public void setSearchBind(String searchBind) {
		this.searchBind = searchBind;
	}

	public String getSearchPassword() {
		return searchPassword;
	}

	public void setSearchPassword(String searchPassword) {
		this.searchPassword = searchPassword;
	}

	public String getUidFilter() {
		return uidFilter;
	}

	public void setUidFilter(String uidFilter) {
		this.uidFilter = uidFilter;
	}
}
