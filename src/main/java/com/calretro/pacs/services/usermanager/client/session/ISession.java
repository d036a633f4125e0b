package com.calretro.pacs.services.usermanager.client.session;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.SignStat;
import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.session.user.User;

import java.net.InetAddress;

/**
 * An object representing a session created by a client.  
 * The methods on this interface are meant to expose session information out to remote clients. 
 */
public interface ISession {
	
	

	/**
	 * Retrieves the unique session ID associated with this session. 
	 * This must be unique for the duration of this session. (A session's duration ends upon explicit disconnection by the client or via a session timeout)
	 * @return String representing the unique session ID associated with the session.
	 */
	public String getSessionId();
	/**
	 * Retrieves the IP address associated with the client connected in this session.
	 * @return InetAddress representing the IP address of the client connected in this session.
	 */
	public InetAddress getClientAddress();
	/**
	 * Retrieves the set of rights this user for this session.
	 * @return EffectiveRight object representing the set of rights this user for this session.
	 */
	public EffectiveRight getRights();
	/**
	 * Retrieves the actual user connected in this session. 
	 * @return User object representing the actual user connected in this session.
	 */
	public User getUser();
	/**
	 * Retrieves the client Location connected in this session.
	 * @return Location representing the client Location connected in this session.
	 */
	public Location getLocation();
	
	/**
	 * Retrieves the time zone of the client connected in this session.
	 * @return String representing the time zone of the client connected in this session. 
	 */
	public String getTimeZone();
	
	/**
	 * Retrieves whether or not the connection is secure
	 * @return boolean true if the connection is secure
	 */
	public boolean isSecureConnection();
	
	/**
	 * Returns information about whether or not the session is signed and, if so, 
	 * whether or not the signer is trusted.
	 * @return SignStat object representing whether or not the session is signed and, if so, 
	 * 			whether or not the signer is trusted.
	 */
	public SignStat getSignStat();
}
