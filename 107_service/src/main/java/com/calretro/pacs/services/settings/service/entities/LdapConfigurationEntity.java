/*
 * Carries one LDAP configuration row as a mutable bean of seven strings keyed by id. The manager's
 * row mapper builds it with the no-arg constructor and setters, and its update and insert read it
 * back through the getters. The uri field corresponds to the enum constant serverUri.
 */
package com.calretro.pacs.services.settings.service.entities;

import com.calretro.pacs.entities.BaseEntityId;

public class LdapConfigurationEntity extends BaseEntityId<String> {

    private String id;
    private String uri;
    private String searchBase;
    private String searchBind;
    private String searchPassword;
    private String searchPwVersion;
    private String uidFilter;

    /**
     * Leaves every field null until it is set; the row mapper relies on this form.
     */
    public LdapConfigurationEntity() {
        super();
    }

    /**
     * All seven parameters are strings, so a swapped pair such as searchBase and searchBind still
     * compiles and is stored in the wrong columns.
     */
    public LdapConfigurationEntity(final String id, final String uri, final String searchBase, final String searchBind,
                                    final String searchPassword, final String searchPwVersion, final String uidFilter) {
        this.id = id;
        this.uri = uri;
        this.searchBase = searchBase;
        this.searchBind = searchBind;
        this.searchPassword = searchPassword;
        this.searchPwVersion = searchPwVersion;
        this.uidFilter = uidFilter;
    }

    /**
     * Satisfies the base type's id accessor; update binds this value to its WHERE placeholder.
     */
    @Override
    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(final String uri) {
        this.uri = uri;
    }

    public String getSearchBase() {
        return searchBase;
    }

    public void setSearchBase(final String searchBase) {
        this.searchBase = searchBase;
    }

    public String getSearchBind() {
        return searchBind;
    }

    public void setSearchBind(final String searchBind) {
        this.searchBind = searchBind;
    }

    public String getSearchPassword() {
        return searchPassword;
    }

    public void setSearchPassword(final String searchPassword) {
        this.searchPassword = searchPassword;
    }

    public String getSearchPwVersion() {
        return searchPwVersion;
    }

    public void setSearchPwVersion(final String searchPwVersion) {
        this.searchPwVersion = searchPwVersion;
    }

    public String getUidFilter() {
        return uidFilter;
    }

    public void setUidFilter(final String uidFilter) {
        this.uidFilter = uidFilter;
    }
}
