/*
 * Serializable record of a login's state: client IP, last sign-on, last-seen and sign-off times, a
 * SignStat status and an online flag. The values are set only through the full constructor and
 * then read back by getters.
 */
package com.calretro.pacs.services.usermanager.client.descriptors;

import java.io.Serializable;
import java.util.Date;

public class LoginInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String ipAddress;
	private Date lastSignedOn;
	private Date lastSeen;
	private Date lastSignedOff;
	private SignStat status;
	/**
	 * Package-private, unlike the other fields.
	 */
	boolean online;
	
	/**
	 * Leaves every field null and online false.
	 */
	public LoginInfo()
	{
		
	}
	
	public LoginInfo(String ipAddress, Date lastSignedOn, Date lastSeen, Date lastSignedOff, SignStat status, boolean online)
	{
		this.ipAddress = ipAddress;
		this.lastSignedOn = lastSignedOn;
		this.lastSeen = lastSeen;
		this.lastSignedOff = lastSignedOff;
		this.status = status;
		this.online = online;
	}

	public String getIpAddress()
	{
		return ipAddress;
	}

	public Date getLastSignedOn()
	{
		return lastSignedOn;
	}

	public Date getLastSeen()
	{
		return lastSeen;
	}

	public Date getLastSignedOff()
	{
		return lastSignedOff;
	}

	public SignStat getStatus()
	{
		return status;
	}

	public boolean isOnline()
	{
		return online;
	}
}
