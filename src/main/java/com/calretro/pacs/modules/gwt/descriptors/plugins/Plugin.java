/*
 * Holds one plug-in's details as a serializable bean: names, version, vendor, user limit, address,
 * installer, file name and three flags. It is built only through the no-argument constructor and
 * then filled one setter at a time. Nothing is validated or derived, so each getter returns just
 * what its setter last stored. Until then the strings and maxUser read null and the flags read
 * false.
 */
package com.calretro.pacs.modules.gwt.descriptors.plugins;

import java.io.Serializable;

/**
 * An installed or licensed plug-in, as its manifest and the license describe it.
 */
public class Plugin implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String shortName;
    private String version;
    private String vendor;
    /**
     * Boxed, so it can stay null, which is not the same as 0; unboxing a null value into an int
     * throws a NullPointerException.
     */
    private Integer maxUser;
    private String ipaddress;
    private String installer;
    private String fileName;
    /**
     * The three flags are separate, and nothing here stops a plug-in from being marked both free
     * and license-only.
     */
    private boolean isEnabled;
    private boolean isFree;
    private boolean isLicenseOnly;

    public Plugin() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public Integer getMaxUser() {
        return maxUser;
    }

    public void setMaxUser(Integer maxUser) {
        this.maxUser = maxUser;
    }

    public String getIpaddress() {
        return ipaddress;
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public String getInstaller() {
        return installer;
    }

    public void setInstaller(String installer) {
        this.installer = installer;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Because the getter is named getIsEnabled and not isEnabled, JavaBeans introspection sees a
     * property called "isEnabled". The same holds for getIsFree and getIsLicenseOnly.
     */
    public boolean getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public boolean getIsFree() {
        return isFree;
    }

    public void setIsFree(boolean isFree) {
        this.isFree = isFree;
    }

    public boolean getIsLicenseOnly() {
        return isLicenseOnly;
    }

    public void setIsLicenseOnly(boolean isLicenseOnly) {
        this.isLicenseOnly = isLicenseOnly;
    }
}
