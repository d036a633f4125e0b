/*
 * Replaces session persistence with an in-memory list for tests. persist inserts a session or,
 * when its id is already stored, copies the new field values onto the stored object, so ids stay
 * unique and references already handed out see the update. The lookups scan that same list
 * linearly, and getAllSessions exposes it directly to assertions.
 */
package com.calretro.pacs.services.usermanager.service.test;

import com.calretro.pacs.services.usermanager.service.entities.SessionEntity;
import com.calretro.pacs.services.usermanager.service.entities.SessionEntityManager;

import java.util.ArrayList;
import java.util.List;

public class SessionEntityManagerStub extends SessionEntityManager {

    /**
     * Shared by all lookups; its entries are the very objects passed to persist.
     */
    List<SessionEntity> sessions;

    public SessionEntityManagerStub() {
        super();
        sessions = new ArrayList<SessionEntity>();
    }

    @Override
    public List<SessionEntity> getSessionsByUser(String userId) {
        List<SessionEntity> entities = new ArrayList<SessionEntity>();
        for (SessionEntity e : sessions) {
            // equals is called on the stored id, so stored entities need non-null user ids; a null
            // argument simply matches nothing.
            if (e.getUserId().equals(userId))
                entities.add(e);
        }
        return entities;
    }

    @Override
    public SessionEntity getSessionByID(String sessionId) {
        for (SessionEntity e : sessions) {
            if (e.getSessionId().equals(sessionId))
                return e;
        }
        return null;
    }

    @Override
    public boolean sessionExists(String sessionId) {
        return getSessionByID(sessionId) != null;
    }

    @Override
    public void persist(SessionEntity session) {
        SessionEntity se = getSessionByID(session.getSessionId());
        if (se == null) {
            sessions.add(session);
        }
        else {
            se.setUserId(session.getUserId());
            se.setSignStat(session.getSignStat());
            se.setIpAddr(session.getIpAddr());
            se.setWorkstationId(session.getWorkstationId());
            se.setSessionId(session.getSessionId());
            se.setSignOn(session.getSignOn());
            se.setSignOff(session.getSignOff());
            se.setLastSeen(session.getLastSeen());
            se.setOthers(session.getOthers());
        }
    }

    public List<SessionEntity> getAllSessions() {
        return sessions;
    }
}
