/*
 * Contract for reading, writing and cleaning up session rows, implemented by SessionEntityManager.
 * Lookups go by session id, user, sign status, address or workstation id, and the cleanup calls
 * handle timeouts and deletion by age.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.SignStat;

import java.net.InetAddress;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public interface SessionEntityManagerIf {

    public SessionEntity getSessionByID(String sessionId);

    public void persist(SessionEntity session) throws SQLException;

    public void remove(String sessionId);

    public List<SessionEntity> getSessions(SignStat signStat);

    public List<SessionEntity> getSessions(String userId);

    public List<SessionEntity> getSessions(String userId, SignStat signStat);

    public List<SessionEntity> getSessions(String userId, SignStat signStat, String ip);

    public List<SessionEntity> getSessionsByViewer(String viewerIp, String viewerId);

    /**
     * SessionEntityManager reads this timeout as seconds, whereas its getActiveSessionsByUser
     * multiplies its timeout by 60.
     */
    public void handleTimeouts(int timeout);

    public SessionEntity getLastRelevantSessionByUser(String userId);

    public List<SessionEntity> getActiveSessionsByUser(String userId, int timeout);

    public void deleteOldSessionEntities(String userId, String newSessionId);

    public void deleteOldSessionEntities(int days);

    public List<SessionEntity> getSessionsByIpWsid(InetAddress ipAddr, String viewerId);

    public boolean hasLaterUserSession(String userId, Date lastSeen);
}
