/*
 * Carries login state: an address, sign-on, last-seen and sign-off times, a SignStat status and an
 * active flag. Values are set only through the full constructor, as there are no setters; the
 * no-arg constructor leaves every reference null and active false.
 */
package com.calretro.pacs.modules.gwt.descriptors.usermanager;

import java.io.Serializable;
import java.util.Date;

public class LoginInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String ipAddress;
	private Date lastSignedOn;
	private Date lastSeen;
	private Date lastSignedOff;
	private SignStat status;
	/**
	 * Package-private, unlike the other fields, so code in this package can change it after
	 * construction.
	 */
	boolean active;
	
	public LoginInfo(){}
	
	public LoginInfo(String ipAddress, Date lastSignedOn, Date lastSeen,
			Date lastSignedOff, SignStat status, boolean active) {
		this.ipAddress = ipAddress;
		this.lastSignedOn = lastSignedOn;
		this.lastSeen = lastSeen;
		this.lastSignedOff = lastSignedOff;
		this.status = status;
		this.active = active;
	}
	
	public String getIpAddress() {
		return ipAddress;
	}
	public Date getLastSignedOn() {
		return lastSignedOn;
	}
	public Date getLastSeen() {
		return lastSeen;
	}
	public Date getLastSignedOff() {
		return lastSignedOff;
	}
	public SignStat getStatus() {
		return status;
	}
	public boolean isActive() {
		return active;
	}
}
