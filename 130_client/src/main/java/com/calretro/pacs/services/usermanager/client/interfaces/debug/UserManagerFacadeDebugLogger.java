/*
 * Adds typed param overloads to the shared debug logger, so envelopes, users and groups are logged
 * as short text. The type parameter is the class itself, and each overload returns this. That lets
 * chained calls like the one in SessionValidatorFacadeDebug keep this type.
 */
package com.calretro.pacs.services.usermanager.client.interfaces.debug;

import com.calretro.pacs.connector.BaseDebugLogger;
import com.calretro.pacs.services.usermanager.client.descriptors.Envelope;
import com.calretro.pacs.services.usermanager.client.descriptors.Group;
import com.calretro.pacs.services.usermanager.client.descriptors.User;
import com.calretro.pacs.services.usermanager.client.descriptors.session.BareSession;

import java.io.IOException;

public class UserManagerFacadeDebugLogger extends BaseDebugLogger<UserManagerFacadeDebugLogger> {
    public UserManagerFacadeDebugLogger param(Envelope e) {
        try {
            BareSession s = (BareSession)e.getSignedBareSession().getObject();
            doParam("Envelope(sessionId:" + s.getSessionId() + " " + "clientAddess:" + s.getClientAddress().getHostAddress() + " " + "user:" + s.getUser().getUserId() + ")");
        } catch (ClassNotFoundException | IOException ex) {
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
