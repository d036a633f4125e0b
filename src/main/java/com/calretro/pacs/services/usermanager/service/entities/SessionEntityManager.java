/*
 * Reads, expires and deletes login session records keyed by session id, using status codes in the
 * sign-status column (Y, T, N, P, S appear in the queries). Lookups build column-to-filter maps
 * for the inherited getEntitiesByFilters, while timeout and cleanup work runs hand-written UPDATE
 * and DELETE statements with bound parameters. handleTimeouts first collects the ids of expired
 * signed-in sessions, drops their envelopes, then marks the same rows as timed out in one update.
 * Nearly every method catches its exceptions and returns null, false or nothing, so a null list
 * means an error or a refused query rather than no matches.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.entities.DVCLEntityFilter;
import com.calretro.pacs.entities.DVCLEntityManagerSingleStrId;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.SignStat;
import com.calretro.pacs.services.usermanager.service.internal.EnvelopeToolbox;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.store.SpsTools;

import mellevex.layout.datasource.DBLDSRecord;
import mellevex.util.Helper;

import java.net.InetAddress;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SessionEntityManager
                extends DVCLEntityManagerSingleStrId<SessionEntityEnum, SessionEntity>
                implements SessionEntityManagerIf {

    /**
     * Protected, so instances are created only by this package or subclasses.
     */
    protected SessionEntityManager()
    {
        super(SessionEntityEnum.class);
    }

    @Override
    public List<SessionEntity> getSessions(SignStat signStat) {
        return getSessions(null, signStat);
    }

    @Override
    public List<SessionEntity> getSessions(String userId) {
        return getSessions(userId, null);
    }


    @Override
    public List<SessionEntity> getSessions(String userId, SignStat signStat) {
        return getSessions(userId, signStat, null);
    }

    @Override
    public List<SessionEntity> getSessions(String user, SignStat sStat, String ip) {
        // With all three filters null the query would cover the whole table, so it is refused and
        // null is returned.
        if (user == null && sStat == null && ip == null) {
            Helper.ERRORLOG("Refusing to return all sessions from the table. Provide at least USERID, SIGNSTAT or IP filter.");
            return null;
        }
        try {
            Map<SessionEntityEnum, DVCLEntityFilter> filters = new HashMap<>();
            if (user != null) {
                filters.put(SessionEntityEnum.userId, new DVCLEntityFilter(user));
            }
            if (sStat != null) {
                // The filter compares against the status field value, not the enum itself.
                filters.put(SessionEntityEnum.signStat, new DVCLEntityFilter(sStat.getFieldValue()));
            }
            if (ip != null) {
                filters.put(SessionEntityEnum.ipAddr, new DVCLEntityFilter(ip));
            }

            return getEntitiesByFilters(filters);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Get sessions by ip address and workstation id.
     * @return List of matching sessions, or null on error.
     */
    @Override
    public List<SessionEntity> getSessionsByViewer(String viewerIp, String viewerId) {
        try {
            Map<SessionEntityEnum, DVCLEntityFilter> filters = new HashMap<>();
            filters.put(SessionEntityEnum.ipAddr, new DVCLEntityFilter(viewerIp));
            // Both ip and workstation id must match; a null argument is passed to the filter
            // unchanged.
            filters.put(SessionEntityEnum.workstationId, new DVCLEntityFilter(viewerId));
            return getEntitiesByFilters(filters);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public SessionEntity getSessionByID(String sessionId) {
        try {
            // A failed lookup is printed and returns null, the same as a missing session.
            return getEntity(sessionId);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    public boolean sessionExists(String sessionId) {
        try {
            return exists(sessionId);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public void remove(String sessionId) {
        try {
            // Errors are printed and swallowed, so removing an unknown or already deleted id does
            // not surface any failure.
            deleteById(sessionId);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void handleTimeouts(int timeout) {
        try {
            // Timeout is in seconds; 1000L keeps the product in long range, e.g. 300 gives a
            // threshold 300000 ms before now.
            Date threshold = new Date(System.currentTimeMillis() - timeout * 1000L);
                
            Set<String> ids = new HashSet<>();

            Map<SessionEntityEnum, DVCLEntityFilter> filters = new HashMap<>();
            // Only signed-in sessions (Y) whose last-seen time is older than the threshold are
            // collected.
            filters.put(SessionEntityEnum.signStat, new DVCLEntityFilter("Y"));
            filters.put(SessionEntityEnum.lastSeen, new DVCLEntityFilter(DVCLEntityFilter.FilterRelation.LESSTHAN, threshold));

            for(SessionEntity se : getEntitiesByFilters(filters)) {
                ids.add(se.getSessionId());
            }
            // With no expired sessions, both the envelope drop and the update are skipped.
            if (ids.size() == 0) return;//nothing to do now
            
            // Envelopes are dropped before the rows are marked, using the ids gathered above.
            EnvelopeToolbox.dropEnvelopes(ids);
            Helper.INFOLOG("Dropping timed out sessions: "+String.join(",", ids));
            // Marks expired sessions with status T, a sign-off time of NOW() and the note
            // 'Timeout', using the same Y status and threshold as the selection.
            String q = "UPDATE " + m_tableName + " SET " +
                SessionEntityEnum.signStat.getDbName()+"='T', " +
                SessionEntityEnum.signOff.getDbName()+"=NOW(), " +
                SessionEntityEnum.others.getDbName()+"='Timeout' " +
                "WHERE " +SessionEntityEnum.signStat.getDbName()+"='Y' AND " +
                SessionEntityEnum.lastSeen.getDbName()+" < ?";
            
            EPDBConnector.executeCachedUpdate(q, threshold);

        } catch(Exception ex) {
            Helper.defaultCatch(ex);
        }
    }
    
    @Override
    public SessionEntity getLastRelevantSessionByUser(String user) {
        // Returns the user's session with the newest last-seen time, ignoring sessions in status P
        // or S; null if there is none or the query fails.
        String q = "SELECT * FROM " + m_tableName + " WHERE " + SessionEntityEnum.userId.getDbName() +
                "=? and " +
                SessionEntityEnum.signStat.getDbName() + " not in ('P', 'S') order by " +
                SessionEntityEnum.lastSeen.getDbName() + " desc limit 1";
        
        try (SmartPreparedStatement selectSession = EPDBConnector.getCachedSpsWithParams(q, user);
                    ResultSet rs = selectSession.executeQuery()) {
            if (rs.next()) {
                return fillInEntity(rs);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public List<SessionEntity> getActiveSessionsByUser(String user, int timeout) {
        try {
            Map<SessionEntityEnum, DVCLEntityFilter> filters = new HashMap<>();
            filters.put(SessionEntityEnum.signStat, new DVCLEntityFilter("Y"));
            filters.put(SessionEntityEnum.userId, new DVCLEntityFilter(user));
            // Timeout here is in minutes, e.g. 15 keeps sessions seen after now minus 900000 ms;
            // zero or below applies no time filter.
            if (timeout > 0) {
                filters.put(SessionEntityEnum.lastSeen,
                    new DVCLEntityFilter(DVCLEntityFilter.FilterRelation.MORETHAN,
                            new java.sql.Date(System.currentTimeMillis() - 1000L * timeout * 60L)));
            }
            // Results are ordered by the last-seen column, using the inherited ordering overload.
            return getEntitiesByFilters(SessionEntityEnum.lastSeen, false, filters);

        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public void deleteOldSessionEntities(String user, String newSessionId) {
        if(user == null || newSessionId == null) {
            Helper.ERRORLOG("Given parameters in " + "deleteOldSessionEntities are not correct. " + user + "   " + newSessionId);
            return;
        }
        try
        {
            // Deletes the user's sessions that have no workstation id and status T or N, keeping
            // the row of the given new session id.
            String q = "DELETE FROM " + m_tableName + " WHERE " +
            SessionEntityEnum.userId.getDbName() + "=? AND " +
            SessionEntityEnum.workstationId.getDbName() + " IS NULL AND " +
            SessionEntityEnum.signStat.getDbName() + " IN ('T', 'N') AND " +
            SessionEntityEnum.sid + " != ?";

            EPDBConnector.executeCachedUpdate(q, user, newSessionId);
        }
        catch(Exception ex)
        {
            Helper.EXCEPTIONLOG(ex);
        }
    }

    @Override
    public void deleteOldSessionEntities(int days)
    {
        try
        {
            // The cast to long avoids int overflow, e.g. 30 days is 2592000000 ms, which is above
            // the int maximum.
            Date threshold = new Date(System.currentTimeMillis() - (long)days * 60 * 60 * 24 * 1000);
            // Deletes Y, T and N sessions last seen before the threshold; sessions in other
            // statuses are kept regardless of age.
            String q = "DELETE FROM " + m_tableName + " WHERE " +
                       SessionEntityEnum.signStat.getDbName() + " IN ('Y', 'T', 'N') AND " +
                       SessionEntityEnum.lastSeen.getDbName() + "<?";

            try (
                    SmartPreparedStatement delete = EPDBConnector.getCachedSpsWithParams(q, threshold);
            ) {
                int rownum = delete.executeUpdate();
                Helper.INFOLOG("Sessions (Y,N,T) older than " + days +" days are deleted (" + rownum + " rows). ");
            }
        }
        catch(Exception ex)
        {
            Helper.EXCEPTIONLOG(ex);
        }
    }

    @Override
    public List<SessionEntity> getSessionsByIpWsid(InetAddress ip, String viewerId) {
        if(ip == null || viewerId == null) {
            Helper.ERRORLOG("Given parameters in getSessionsByIpWsid are not correct. " + ip + "   " + viewerId);
            return null;
        }
        try {
            Map<SessionEntityEnum, DVCLEntityFilter> filters = new HashMap<>();
            // The address is matched in its textual host-address form.
            filters.put(SessionEntityEnum.ipAddr, new DVCLEntityFilter(ip.getHostAddress()));
            filters.put(SessionEntityEnum.workstationId, new DVCLEntityFilter(viewerId));
            return getEntitiesByFilters(filters);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    } 

    @Override
    public boolean hasLaterUserSession(String userId, Date lastSeen)
    {
        if(userId == null || lastSeen == null) {
            Helper.ERRORLOG("Given parameters in hasLaterUserSession are not correct. " + userId + "   " + lastSeen);
            return false;
        }
        try {
            // True when the user has any session, whatever its status, seen after the given time;
            // false on null input or error.
            final String q = "SELECT 1 FROM " + m_tableName +
                             " WHERE USERID=? AND LASTSEEN>?";
            return SpsTools.isResultNonEmpty(q, userId, lastSeen);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    protected SessionEntity createNewEntity(DBLDSRecord record)
    {
        return new SessionEntity(record);
    }
    
}
