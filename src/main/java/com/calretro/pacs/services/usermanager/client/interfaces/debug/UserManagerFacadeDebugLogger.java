/*
 * Adds Envelope, User and Group arguments to a debug log line by turning each one into a short
 * text passed to doParam. Each param method returns this, so calls can be chained on the typed
 * logger.
 */
package com.calretro.pacs.services.usermanager.client.interfaces.debug;

import com.calretro.pacs.connector.BaseDebugLogger;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.session.BareSession;

import java.io.IOException;

public class UserManagerFacadeDebugLogger extends BaseDebugLogger<UserManagerFacadeDebugLogger> {

    public UserManagerFacadeDebugLogger param(Envelope e) {
        try {
            // Unwraps the signed payload and reads its session id, client address and user id.
            BareSession bareSession = (BareSession) e.getSignedBareSession().getObject();
            doParam("Envelope(sessionId:" + bareSession.getSessionId() + " clientAddess:" +
                    bareSession.getClientAddress().getHostAddress() + " user:" +
                    bareSession.getUser().getUserId() + ")");
        } catch (ClassNotFoundException | IOException e1) {
            // When unwrapping fails with ClassNotFoundException or IOException, an empty
            // Envelope() is logged instead, so those failures do not propagate from the logger.
            doParam("Envelope()");
        }
        return this;

    }
    public UserManagerFacadeDebugLogger param(User u) {
        doParam("User(\"" + u.getUserId() + "\")");
        return this;
    }
    public UserManagerFacadeDebugLogger param(Group g) {
        doParam("Group(\"" + g.getId() + "\")");
        return this;
    }
}
