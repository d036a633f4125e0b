/*
 * Plain serializable holder of six string subject fields, each with a getter and setter and no
 * checks. A new instance has every field null until the setters fill it.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import java.io.Serializable;

/**
 * The subject fields of a certificate signing request, with the server's defaults filled in.
 */
public class SSLGenerateData implements Serializable {
    /**
     * Fixed serialization version id; changing it breaks deserialization of instances written
     * under the old id.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Spelled in lowercase, so the accessors are getCommonname and setCommonname, and bean tools
     * that derive property names from them see commonname.
     */
    private String commonname;
    private String organization;
    private String company;
    private String city;
    private String state;
    private String country;

    public SSLGenerateData() {
    }

    public String getCommonname() {
        return commonname;
    }

    public void setCommonname(String commonname) {
        this.commonname = commonname;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
