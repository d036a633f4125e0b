/*
 * Signals that a user's session changed, targeted at one user id or, through a marker id, at all
 * users.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

public class UserSessionChangedEvent extends Event {
    private static final long serialVersionUID = 1L;
    protected String userId;
    /**
     * Marker user id meaning all users, checked by isEveryone.
     */
    public static String EVERYONE = "@everyone";
    
    public UserSessionChangedEvent() {
        super();
    }
    
    public UserSessionChangedEvent(String userId) {
        super(EventType.USER_SESSION_CHANGED);
        this.userId = userId;
    }
    
    public String getUserId() {
        return this.userId;
    }
    
    public boolean isEveryone() {
        // Calling equals on the constant makes a null userId return false rather than throw.
        return EVERYONE.equals(this.userId);
    }
}
