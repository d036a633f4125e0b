package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

import java.util.Map;

/**
 * An event related to a login or logoff.
 * <p/>
 * Contains the statuses of the login or logoff (confirmation of:failure:success, logoff) along with the IP address
 * of the client and the ID of the client's location.
 */
public class LogInOffEvent extends LogToFileEvent {
    private static final long serialVersionUID = 1L;

    /**
     * Written to params as its decimal string, for example 42 becomes "42".
     */
    protected int locationId;

    /**
     * clientIp is not stored as a field; it only appears inside the information text built by each
     * factory.
     */
    protected LogInOffEvent(String ident, EventType type, String userId, String sessionId, int locationId,
                            String clientIp) {
        super(ident, type, userId, sessionId);
        this.locationId = locationId;
    }

    /**
     * Creates a LogInOffEvent for a login confirmation (a confirmation code is sent to the user).
     */
    public static LogInOffEvent createLoginConfirmEvent(
            String ident, String userId, String sessionId, int locationId, String clientIp) {
        LogInOffEvent event = new LogInOffEvent(ident, EventType.LOGIN_CONFIRM, userId, sessionId, locationId, clientIp);
        // A null userId still prints "null" here, because this text uses the argument, not the
        // field, which falls back to "system".
        event.setInformation(userId + " tried to login and was sent login confirmation code; client IP: " + clientIp);

        return event;

    }

    /**
     * Creates a LogInOffEvent for a successful login.
     */
    public static LogInOffEvent createLoginSuccEvent(String ident, String userId, String sessionId, int locationId,
                                                     String clientIp) {
        LogInOffEvent event = new LogInOffEvent(ident, EventType.LOGIN_SUCCESS, userId, sessionId, locationId, clientIp);
        event.setInformation(userId + " logged in; session ID: " + sessionId + "; client IP: " + clientIp);

        return event;
    }

    /**
     * Creates a LogInOffEvent for a failed login.
     */
    public static LogInOffEvent createLoginFailEvent(
            String ident, String userId, String sessionId, int locationId, String clientIp, String cause) {
        LogInOffEvent event = new LogInOffEvent(ident, EventType.LOGIN_FAILURE, userId, sessionId, locationId, clientIp);
        event.setInformation(userId + " failed to login; cause: " + cause + "; client IP: " + clientIp);

        return event;
    }


    /**
     * Creates a LogInOffEvent for a logoff.
     */
    public static LogInOffEvent createLogoutEvent(String ident, String userId, String sessionId, int locationId,
                                                  String clientIp) {
        LogInOffEvent event = new LogInOffEvent(ident, EventType.LOGOFF, userId, sessionId, locationId, clientIp);
        // Unlike the other messages, there is no ";" before "client IP" here.
        event.setInformation(userId + " logged off; prevous session ID: " + sessionId + " client IP: " + clientIp);

        return event;
    }

    public int getLocationId() {
        return locationId;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> ret = super.getParams();
        ret.put("Location id", String.valueOf(locationId));

        return ret;
    }

}
