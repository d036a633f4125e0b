package com.calretro.pacs.toolbox;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;

import java.util.UUID;

/**
 * Generates context IDs for viewer sessions and logs them together
 * with the caller, the user and the session for tracking user activity.
 *
 */
public class ViewerContextIdGenerator {

    private static final String LOGID = "ViewerContextIdGenerator";

    /**
     * Logs caller, new id, user id and session id on one line, separated by spaces, then returns
     * the id.
     */
    public static String generate(String callerId, Session session) {

        // A fresh random UUID per call, so two calls never share an id even for the same caller
        // and session.
        final String id = UUID.randomUUID().toString();
        String userId = "-";
        // A session without a user, or a user without an id, is logged as "-" rather than failing.
        if (session.getUser() != null && session.getUser().getUserId() != null) {
            userId = session.getUser().getUserId();
        }
        Helper.DEBUG(LOGID, callerId + " " + id + " " + userId + " " + session.getSessionId());

        return id;
    }
}
