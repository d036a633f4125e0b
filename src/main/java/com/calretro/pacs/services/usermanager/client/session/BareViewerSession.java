package com.calretro.pacs.services.usermanager.client.session;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.SignStat;
import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.session.user.User;

import java.net.InetAddress;

/**
 * A wrapper class providing Serializable and includes access methods for a remote client to access session information. 
 * Specifically, this class defines a distinct Session type for the Viewer client. 
 */
public class BareViewerSession extends BareSession implements IViewerSession {

	/**
	 * Unique serial identifier.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Identifier of the viewer connected during this session. 
	 */
	protected String viewerId;
	
	/**
	 * Indicates whether the viewerId has been registered with the system or not 
	 */
	protected boolean registeredViewer;

	/**
	 * Creates a new session object with the given parameters
	 * @param sessionId  String identifying this session.
	 * @param clientAddress  InetAddress of the client connected in this session.
	 * @param rights     EffectiveRight object with the set of Right objects exercisable 
	 *                   for this session.
	 * @param user       User object representing the user participating in this session.
	 * @param location   Location of the client machine connected in this session. 
	 * @param isSecure   Indicates whether this interaction is on a secure channel 
	 * @param viewerId   Id of the viewer for this session.
	 * @param registeredViewer    True if the viewerId is for a registered viewer, false otherwise
	 * @param signStat   SignStat object representing whether or not the session is signed and whether the signer is
	 *                   trusted.
	 */
	public BareViewerSession(
			String sessionId, 
			InetAddress clientAddress, 
			EffectiveRight rights, 
			User user,
			Location location, 
			boolean isSecure,
			String viewerId, 
			boolean registeredViewer, 
			SignStat signStat) {
		// The parent constructor must run first, as Java requires. It also fixes the time zone
		// before the viewer fields are set.
		super(sessionId,clientAddress,rights,user,location,isSecure,signStat);
		// The viewer ID is stored as given, and null is not rejected. It is independent of the
		// registeredViewer flag: nothing here ties the two together.
		this.viewerId = viewerId;
		// Both viewer fields are set only here and have no setters, so they stay fixed for the
		// life of the session object. BarePrefetchSession inherits both unchanged.
		this.registeredViewer = registeredViewer;
	}
	
	/* (non-Javadoc)
	 * @see com.calretro.pacs.services.usermanager.client.session.IViewerSession#getViewerId()
	 */
	@Override
	public String getViewerId() {
		return viewerId;
	}
	
	/* (non-Javadoc)
	 * @see com.calretro.pacs.services.usermanager.client.session.IViewerSession#isRegisteredViewer()
	 */
	@Override
	public boolean isRegisteredViewer() {
		return registeredViewer;
	}

}
