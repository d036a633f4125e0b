/*
 * Read-only contract shared by the session kinds: identity, client address, rights, user,
 * location, time zone ID and whether the connection was secure. BareSession implements it with
 * fields fixed at construction.
 */
package com.calretro.pacs.services.usermanager.client.descriptors.session;

import com.calretro.pacs.services.usermanager.client.descriptors.EffectiveRight;
import com.calretro.pacs.services.usermanager.client.descriptors.Location;
import com.calretro.pacs.services.usermanager.client.descriptors.User;

import java.net.InetAddress;

public interface ISession {
    public EffectiveRight getRights();

    public String getSessionId();

    public InetAddress getClientAddress();
    
    public User getUser();

    public Location getLocation();
    
    public String getTimeZone();
    
    public boolean isSecureConnection();
}
