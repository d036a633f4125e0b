/*
 * Mutable holder for one row of the groups table, as GroupEntityManager reads and writes it.
 * Setters store values as given with no checks, and unset fields stay null or 0.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import mellevex.types.enumeration.IMTypeyd;

public class GroupEntity {

    private String id;
    /**
     * Kept apart from hardRights; the manager reads and writes the two from separate columns.
     */
    private String rights;
    private String hardRights;
    /**
     * Stored as an int column. A NULL in the database reads back as 0.
     */
    private int version;
    /**
     * The manager converts this to and from its column text with IMTypeyd.stringToValue and
     * valueToString.
     */
    private IMTypeyd.Value locationNeeded;
    private String timezone;
    /**
     * Read with getInt, so a NULL column becomes 0, the same as an explicit zero.
     */
    private int m_failedLogins;
    private int m_autoUnlock;
    private String authTarget;
    /**
     * Written and read as one plain string. Any inner structure is left to callers.
     */
    private String forwardTargets;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRights() {
        return rights;
    }

    public void setRights(String rights) {
        this.rights = rights;
    }

    public String getHardRights() {
        return hardRights;
    }

    public void setHardRights(String hardRights) {
        this.hardRights = hardRights;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public IMTypeyd.Value getLocationNeeded() {
        return locationNeeded;
    }

    public void setLocationNeeded(IMTypeyd.Value locationNeeded) {
        this.locationNeeded = locationNeeded;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public int getFailedLogins() {
        return m_failedLogins;
    }

    public void setFailedLogins(int failedLogins) {
        this.m_failedLogins = failedLogins;
    }

    public int getAutoUnlock() {
        return m_autoUnlock;
    }

    public void setAutoUnlock(int autoUnlock) {
        this.m_autoUnlock = autoUnlock;
    }

    public String getAuthTarget() {
        return authTarget;
    }

    public void setAuthTarget(String authTarget) {
        this.authTarget = authTarget;
    }

    public String getForwardTargets() {
        return forwardTargets;
    }

    public void setForwardTargets(String forwardTargets) {
        this.forwardTargets = forwardTargets;
    }
}
