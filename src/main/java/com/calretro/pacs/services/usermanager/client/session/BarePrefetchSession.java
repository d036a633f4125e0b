package com.calretro.pacs.services.usermanager.client.session;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.SignStat;
import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.session.user.User;

import java.net.InetAddress;

/**
 * A wrapper class providing Serializable and includes access methods for a remote client to access session information. 
 * Specifically, this class defines a distinct Session type for a Prefetch session, so that prefetch sessions can be 
 * told apart from traditional Viewer sessions.
 */
public class BarePrefetchSession extends BareViewerSession implements IPrefetchSession {
	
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
	 * @param isSecure   True if connection is secure, false otherwise.
	 * @param viewerId   Id of the viewer for this session.
	 * @param registeredViewer    True if the viewerId is for a registered viewer, false otherwise
	 * @param signStat   SignStat object representing whether or not the session is signed and whether the signer is
	                     trusted.
	 */
	public BarePrefetchSession(
			String sessionId, 
			InetAddress clientAddress, 
			EffectiveRight rights, 
			User user, 
			Location location, 
			boolean isSecure,
			String viewerId,
			boolean registeredViewer,
			SignStat signStat) {
		// Only the constructor is needed here: every field and accessor comes from
		// BareViewerSession, so the distinct type exists so that callers can test for
		// IPrefetchSession. Arguments pass through unchanged and in the same order, with viewerId
		// and registeredViewer placed before signStat, which matches the parent constructor.
		super(sessionId,clientAddress,rights,user,location,isSecure,viewerId,registeredViewer,signStat);
	}

}
