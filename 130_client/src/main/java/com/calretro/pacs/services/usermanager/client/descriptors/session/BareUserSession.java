/*
 * Concrete session for an ordinary user, with no viewer data. It forwards the six constructor
 * arguments to BareSession unchanged and adds the IUserSession type. The time zone is therefore
 * taken from the JVM that constructs it.
 */
package com.calretro.pacs.services.usermanager.client.descriptors.session;

import com.calretro.pacs.services.usermanager.client.descriptors.EffectiveRight;
import com.calretro.pacs.services.usermanager.client.descriptors.Location;
import com.calretro.pacs.services.usermanager.client.descriptors.User;

import java.net.InetAddress;

public class BareUserSession extends BareSession implements IUserSession {
	private static final long serialVersionUID = 1L;

	public BareUserSession(String sessionId, InetAddress clientAddress, EffectiveRight rights, User user, Location location, boolean secure) {
        super(sessionId, clientAddress, rights, user, location, secure);
    }
}
