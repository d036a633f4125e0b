/*
 * Session for a viewer client. It adds a viewer ID and a registered flag to the BareSession data,
 * and sets both in the constructor after the base fields.
 */
package com.calretro.pacs.services.usermanager.client.descriptors.session;

import com.calretro.pacs.services.usermanager.client.descriptors.EffectiveRight;
import com.calretro.pacs.services.usermanager.client.descriptors.Location;
import com.calretro.pacs.services.usermanager.client.descriptors.User;

import java.net.InetAddress;

public class BareViewerSession extends BareSession implements IViewerSession
{
	private static final long serialVersionUID = 1L;
	/**
	 * The viewer ID is stored as given, with no check, so getViewerId returns null if null was
	 * passed in.
	 */
	protected String viewerId;
	protected boolean registeredViewer;
	
	public BareViewerSession(String sessionId, InetAddress clientAddress, EffectiveRight rights, User user, Location location, boolean secure, String viewerId, boolean registeredViewer) {
        super(sessionId, clientAddress, rights, user, location, secure);

        this.viewerId = viewerId;
        this.registeredViewer = registeredViewer;
    }
	
	public String getViewerId() {
		return viewerId;
	}

	@Override
	public boolean isRegisteredViewer()
	{
		return registeredViewer;
	}
}
