package com.calretro.pacs.services.usermanager.client.session;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.SignStat;
import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.session.user.User;

import java.net.InetAddress;

/**
 * A wrapper class providing Serializable and includes access methods for a remote client to access session information. 
 * Specifically, this class defines a distinct Session type for the User client. 
 */
public class BareUserSession extends BareSession implements IUserSession {

	/**
	 * Unique serial identifier.
	 */
	private static final long serialVersionUID = 1L;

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
	 *                   trusted.
	 */
	public BareUserSession(
			String sessionId, 
			InetAddress clientAddress, 
			EffectiveRight rights, 
			User user,
			Location location, 
			boolean isSecure, 
			SignStat signStat) {
		// This class adds no state. The distinct class exists so that user sessions can be told
		// apart by type from viewer and prefetch sessions. Arguments are forwarded in the parent's
		// order.
		super(sessionId,clientAddress,rights,user,location,isSecure,signStat);
	}
	
}
