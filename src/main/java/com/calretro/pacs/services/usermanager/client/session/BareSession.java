package com.calretro.pacs.services.usermanager.client.session;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.SignStat;
import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.session.user.User;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.TimeZone;

/** 
 * A wrapper class providing Serializable and includes access methods for a remote client to access session information. 
 * This class is inherited by user and viewer session classes.
 */
public abstract class BareSession implements ISession, Serializable {

	/**
	 * Unique serial identifier.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Unique string identifying this session
	 */
	protected String sessionId;

	/**
	 * InetAddress of the client connected during this session.
	 */
	protected InetAddress clientAddress;
	/**
	 * Effective rights for this session.
	 */
	protected EffectiveRight rights;
	/**
	 * User participating in this session.
	 */
	protected User user;
	/**
	 * Location of the client machine connected in this session.
	 */
	protected Location location;
	
	/**
	 * True if the client machine is connected to the server securely.
	 */
	protected boolean bSecure;
	
	/**
	 * ID of the default time zone at the time this session object was created. 
	 */
	protected String timeZone;
	
	/**
	 * Set only by the constructor and returned as given by getSignStat. It may be null if the
	 * caller passes null, since nothing here checks it.
	 */
	protected SignStat signStat;
	
	/**
	 * Creates a new session object with the given parameters
	 * @param sessionId  String identifying this session.
	 * @param clientAddress  InetAddress of the client connected in this session.
	 * @param rights     EffectiveRight object with the set of Right objects exercisable 
	 *                   for this session.
	 * @param user       User object representing the user participating in this session.
	 * @param location   Location of the client machine connected in this session. 
	 * @param isSecure   Indicates whether this interaction is on a secure channel 
	 * @param signStat   SignStat object representing whether or not the session is signed and whether the signer is
	 * 					 trusted.
	 */
	public BareSession(
			String sessionId, 
			InetAddress clientAddress, 
			EffectiveRight rights, 
			User user, 
			Location location,
			boolean isSecure, 
			SignStat signStat){
		// All fields are stored by reference as passed. No argument is checked for null, so each
		// getter returns whatever the creator supplied, null included.
		this.sessionId = sessionId;
		this.clientAddress = clientAddress;
		this.rights = rights;
		this.user = user;
		this.location = location;
		this.bSecure = isSecure;
		this.signStat = signStat;
		// The time zone is read from the JVM default of the process that creates this object, not
		// from the client. It is stored as an ID string, so it survives serialization unchanged.
		// Later changes to the default do not affect an existing session.
		this.timeZone = TimeZone.getDefault().getID();
	}

	@Override
	public String getSessionId() {
		return sessionId;
	}

	@Override
	public EffectiveRight getRights() {
		return rights;
	}

	@Override
	public User getUser() {
		return user;
	}

	@Override
	public InetAddress getClientAddress() {
		return clientAddress;
	}

	/**
	 * Sets the InetAddress of the client connected in this session.
	 * @param clientAddress InetAddress of the client connected in this session.
	 */
	public void setClientAddress(InetAddress clientAddress){
		// This is the only mutator on the session. Every other field keeps its constructor value
		// for the life of the object.
		this.clientAddress = clientAddress;
	}
	
	@Override
	public Location getLocation(){
		return location;
	}
	
	@Override
	public boolean isSecureConnection() {
		// Reports the flag given at construction. Nothing here checks it against the real channel.
		return bSecure;
	}
	
	/* (non-Javadoc)
	 * @see com.calretro.pacs.services.usermanager.client.session.ISession#getTimeZone()
	 */
	@Override
	public String getTimeZone() {
		// Returns the zone ID captured at construction, for example the string returned by
		// TimeZone.getDefault().getID() on the creating server.
		return timeZone;
	}
	
	/**
	 * Returns information about whether or not the session is signed and, if so, 
	 * whether or not the signer is trusted.
	 * @return SignStat object representing whether or not the session is signed and, if so, 
	 * 			whether or not the signer is trusted.
	 */
	@Override
	public SignStat getSignStat() {
		return signStat;
	}
}
