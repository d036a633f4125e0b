/*
 * Serializable snapshot of one session: id, user, client address as a String, location, and
 * sign-on and last-seen times. Everything is set in the single constructor and read through
 * getters.
 */
package com.calretro.pacs.services.usermanager.client.descriptors;

import java.io.Serializable;
import java.util.Date;

public class SessionInfo implements Serializable
{
	private static final long serialVersionUID = 1L; 
	
	private String sessionId;

	private User user;
	/**
	 * Held as a plain String, unlike the InetAddress returned by Session.getClientAddress.
	 */
	private String clientAddress;
	private Location location;
	private Date signOn;
	private Date lastSeen;

	public SessionInfo(String sessionId, User user, String clientAddress, Location location, Date signOn, Date lastSeen)
	{
		this.sessionId = sessionId;
		this.user = user;
		this.clientAddress = clientAddress;
		this.location = location;
		this.signOn = signOn;
		this.lastSeen = lastSeen;
	}

	public String getSessionId()
	{
		return sessionId;
	}

	public User getUser()
	{
		return user;
	}

	public String getClientAddress()
	{
		return clientAddress;
	}

	public Location getLocation()
	{
		return location;
	}

	public Date getSignOn()
	{
		return signOn;
	}

	public Date getLastSeen()
	{
		return lastSeen;
	}
}
