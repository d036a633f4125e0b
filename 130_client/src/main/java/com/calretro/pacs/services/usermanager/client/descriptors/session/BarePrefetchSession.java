/*
 * Concrete session used for prefetching. It stores exactly what a viewer session stores, passing
 * all eight constructor arguments unchanged to BareViewerSession. It only adds the
 * IPrefetchSession type, so callers can tell it apart by type.
 */
package com.calretro.pacs.services.usermanager.client.descriptors.session;

import com.calretro.pacs.services.usermanager.client.descriptors.EffectiveRight;
import com.calretro.pacs.services.usermanager.client.descriptors.Location;
import com.calretro.pacs.services.usermanager.client.descriptors.User;

import java.net.InetAddress;

public class BarePrefetchSession extends BareViewerSession
implements IPrefetchSession {
	private static final long serialVersionUID = 1L;
	
	public BarePrefetchSession(String sessionId, InetAddress clientAddress, EffectiveRight rights, User user, Location location, boolean secure, String viewerId, boolean registeredViewer) {
        super(sessionId, clientAddress, rights, user, location, secure, viewerId, registeredViewer);
    }
}
