/*
 * Serializable holder for one user session: its id, user, client address, location, and sign-on
 * and last-seen times. All values are set in the constructor and read through getters, with no
 * setters.
 */
package com.calretro.pacs.services.usermanager.client.descriptors;

import java.io.Serializable;
import java.util.Date;

public class SessionInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String sessionId;
    private User user;
    private String clientAddress;
    private Location location;
    private Date signOn;
    private Date lastSeen;

    /**
     * Stores each argument as given, with no null checks or copying, so the Date objects stay
     * shared with the caller.
     */
    public SessionInfo(String sessionId, User user, String clientAddress, Location location, Date signOn, Date lastSeen)
    {
        this.sessionId = sessionId;
        this.user = user;
        this.clientAddress = clientAddress;
        this.location = location;
        this.signOn = signOn;
        this.lastSeen = lastSeen;
    }
    
    // Ignores its arguments and leaves every field unset.
    public SessionInfo(String sessionId, String userId, String clientAddress, int id, Object signOn, Object lastSeen)
    {
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public User getUser()
    {
        return user;
    }

    public String getClientAddress()
    {
        return clientAddress;
    }

    public Location getLocation()
    {
        return location;
    }

    /**
     * Returns the stored Date itself, so mutating it changes this session's sign-on time.
     */
    public Date getSignOn()
    {
        return signOn;
    }

    public Date getLastSeen()
    {
        return lastSeen;
    }
    public String getUserId(){
    	return null;
    }
    
}
