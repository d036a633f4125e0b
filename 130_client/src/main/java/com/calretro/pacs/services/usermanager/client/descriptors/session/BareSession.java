/*
 * Abstract base holding the data every session carries. The values are set once in the constructor
 * and returned by plain getters, while subclasses add fields and type markers. Because it is
 * Serializable, a session can be written out and sent to another process. Writing only succeeds if
 * the rights, user and location objects are serializable too; otherwise it fails with
 * NotSerializableException.
 */
package com.calretro.pacs.services.usermanager.client.descriptors.session;

import com.calretro.pacs.services.usermanager.client.descriptors.EffectiveRight;
import com.calretro.pacs.services.usermanager.client.descriptors.Location;
import com.calretro.pacs.services.usermanager.client.descriptors.User;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.TimeZone;

abstract public class BareSession implements ISession, Serializable {
	private static final long serialVersionUID = 1L;
	
	protected String sessionId;
    protected InetAddress clientAddress;
    protected EffectiveRight rights;
    protected User user;
    protected Location location;
    protected boolean bSecure;
    protected String timeZone;

    public BareSession(String sessionId, InetAddress clientAddress, EffectiveRight rights, User user, Location location, boolean secure) {
        this.sessionId = sessionId;
        this.clientAddress = clientAddress;
        this.rights = rights;
        this.user = user;
        this.location = location;
        this.bSecure = secure;
        // The zone is the default of the JVM that builds the session, kept as an ID string such as
        // "Europe/Paris". After deserialization the receiver sees the zone of the sender, not its
        // own.
        this.timeZone = TimeZone.getDefault().getID();
    }
    
    public String getSessionId() {
        return sessionId;
    }

    public EffectiveRight getRights() {
        return rights;
    }

    public User getUser() {
        return user;
    }

    public InetAddress getClientAddress() {
        return clientAddress;
    }

    public Location getLocation() {
        return this.location;
    }
    
    public boolean isSecureConnection() {
        return this.bSecure;
    }
    
    public String getTimeZone() {
        return this.timeZone;
    }
}
