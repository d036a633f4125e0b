package com.calretro.pacs.modules.gwt.session;

import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.session.user.User;

import java.io.Serializable;

/**
 * Internal objects class for transfer between the server and client
 * <p>
 *     Provides details of the current authentication credentials, current user
 *     details, various rights and location details.
 * </p>
 *
 */
public class ClientSession implements Serializable
{
    /**
     * Change this when the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    protected String authtoken;
    protected String sessionId;
    protected User user;
    protected EffectiveRight right;
    protected Location location;

    public ClientSession() {}
    public ClientSession(String authtoken, String sessionId, User user,
            EffectiveRight right, Location location)
    {
        this.authtoken = authtoken;
        this.sessionId = sessionId;
        this.user = user;
        this.right = right;
        this.location = location;
    }

    public String getAuthtoken() {
        return authtoken;
    }

    public String getSessionId() {
        return sessionId;
    }

    public User getUser() {
        return user;
    }

    /**
     * Returns the effective rights resolved for this session.
     */
    public EffectiveRight getRights() {
        return right;
    }

    public Location getLocation() {
        return location;
    }

}
