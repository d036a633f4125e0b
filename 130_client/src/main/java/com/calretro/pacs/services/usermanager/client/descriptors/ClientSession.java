package com.calretro.pacs.services.usermanager.client.descriptors;

import java.io.Serializable;

/**
 * Session being created and maintained on the client side 
 * and being populated with data from Session and User received from the server 
 *
 */
public class ClientSession implements Serializable
{
	/**
	 * The default constructor leaves every field null.
	 */
	private static final long serialVersionUID = 1L;

	protected String authtoken;
	protected String sessionId;
	protected User user;
	protected EffectiveRight right;
	protected Location location;
	
	public ClientSession()
	{
		// empty for serialization
	}
	
	/**
	 * Values are stored as given. Nothing is checked for null.
	 */
	public ClientSession(String authtoken, String sessionId, 
			User user, EffectiveRight right, Location location)
	{
		this.authtoken = authtoken;
		this.sessionId = sessionId;
		this.user = user;
		this.right = right;
		this.location = location;
	}

	public String getAuthtoken()
	{
		return authtoken;
	}

	public String getSessionId()
	{
		return sessionId;
	}

	public User getUser()
	{
		return user;
	}

	/**
	 * Returns the field named right.
	 */
	public EffectiveRight getRights()
	{
		return right;
	}

	public Location getLocation()
	{
		return location;
	}
}
