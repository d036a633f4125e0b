/*
 * Plain mutable holder for one user session record, with no logic beyond its getters and setters.
 * Every field starts null and each is set independently, so no combination of fields is guaranteed
 * to be filled.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.SignStat;

import java.net.InetAddress;
import java.util.Date;

public class SessionEntity {
    private String userId;
    private SignStat signStat;
    private InetAddress ipAddr;
    private String workstationId;
    private String sessionId;
    private Date signOn;
    private Date signOff;
    private Date lastSeen;
    private String others;
    /**
     * Declared as Integer rather than int, so a session can carry no location at all and then
     * reads back as null.
     */
    private Integer locationId;

    public SessionEntity() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public SignStat getSignStat() {
        return signStat;
    }

    public void setSignStat(SignStat signstat) {
        this.signStat = signstat;
    }

    public InetAddress getIpAddr() {
        return ipAddr;
    }

    public void setIpAddr(InetAddress ipAddr) {
        this.ipAddr = ipAddr;
    }

    public String getWorkstationId() {
        return workstationId;
    }

    public void setWorkstationId(String workstationId) {
        this.workstationId = workstationId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Returns the stored Date object itself, so a caller that changes it also changes this entity;
     * the sign-off and last-seen getters behave the same way.
     */
    public Date getSignOn() {
        return signOn;
    }

    /**
     * Keeps a reference to the caller's Date rather than a copy, so later changes to that object
     * show through getSignOn.
     */
    public void setSignOn(Date signOn) {
        this.signOn = signOn;
    }

    public Date getSignOff() {
        return signOff;
    }

    public void setSignOff(Date signOff) {
        this.signOff = signOff;
    }

    public Date getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(Date lastSeen) {
        this.lastSeen = lastSeen;
    }

    public String getOthers() {
        return others;
    }

    public void setOthers(String others) {
        this.others = others;
    }

	public Integer getLocationId() {
		return locationId;
	}

	public void setLocationId(Integer sessionLocationId) {
		this.locationId = sessionLocationId;
	}
}
