/*
 * Stores and queries login session rows in the table named by the SESSIONTBL environment key,
 * using plain JDBC on the connection that IMEnv.getDB hands out. Every read selects the same ten
 * columns and turns each row into a SessionEntity through fillInSessionEntity. persist chooses
 * UPDATE or INSERT after sessionExists looks up the session id. Time checks run in SQL: LASTSEEN
 * and SIGNOFF are text in MYSQL_DATETIME_FORMAT, parsed or produced with STR_TO_DATE and
 * DATE_FORMAT against NOW(). The data methods catch failures and print or log them instead of
 * throwing, and list and single-row reads then return null.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.SignStat;
import com.calretro.pacs.services.usermanager.service.internal.EnvelopeToolbox;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SessionEntityManager implements SessionEntityManagerIf {
    /**
     * Pattern shared by every SQL date conversion here, year/month/day then hours:minutes:seconds,
     * so LASTSEEN text must be written in this layout for the timeout and age checks to parse it.
     */
    private static final String MYSQL_DATETIME_FORMAT = "%Y/%m/%d %H:%i:%s";
    /**
     * Read once, when the single instance is built; the name is spliced into each statement's
     * text, since a JDBC placeholder can't stand for a table name.
     */
    private String sessionTable = IMEnv.getEnv("SESSIONTBL");

    private static SessionEntityManager manager;

    /**
     * Lazily creates the shared instance; synchronized so concurrent first calls can't build two
     * managers.
     */
    public static synchronized SessionEntityManager getInstance(){
        if (manager == null){
            manager = new SessionEntityManager();
        }
        return manager;
    }

    /**
     * Protected so subclasses can exist; other callers go through getInstance.
     */
    protected SessionEntityManager(){
    }

    /**
     * Maps the current row to a SessionEntity; the caller must already have moved rs forward with
     * next(). Timestamps are copied as their stored text, not parsed.
     */
    private SessionEntity fillInSessionEntity(ResultSet rs) throws SQLException, UnknownHostException {
        SessionEntity entity = new SessionEntity();

        entity.setUserId(rs.getString("USERID"));
        entity.setSignStat(SignStat.getEnumByFieldValue(rs.getString("SIGNSTAT")));
        // If the stored IPADDR can't be resolved, the UnknownHostException ends the whole read and
        // the calling query method returns null.
        entity.setIpAddr(InetAddress.getByName(rs.getString("IPADDR")));
        entity.setWorkstationId(rs.getString("WSID"));
        entity.setSessionId(rs.getString("SID"));
        entity.setStrSignOn(rs.getString("SIGNON"));
        entity.setStrSignOff(rs.getString("SIGNOFF"));
        entity.setStrLastSeen(rs.getString("LASTSEEN"));
        entity.setOthers(rs.getString("OTHERS"));

        // getInt gives 0 for SQL NULL, so the column is checked first to keep a missing location
        // as null rather than location 0.
        if (null != rs.getObject("SESSIONLOCID")){
            entity.setLocationId(rs.getInt("SESSIONLOCID"));
        } else {
            entity.setLocationId(null);
        }

        return entity;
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

    /**
     * Builds the WHERE clause from whichever filters are non-null and binds them in the same
     * order, so placeholder indexes stay aligned: with userId and ip given, userId goes to index 1
     * and ip to index 2.
     */
    @Override
    public List<SessionEntity> getSessions(String userId, SignStat signStat, String ip) {
        List<SessionEntity> entities = new ArrayList<>();
        // The one-argument overloads pass nulls through, so calling them with a null argument also
        // ends here with an empty list.
        if(userId == null && signStat == null && ip == null){
            Helper.ERRORLOG("Refusing to return all sessions from the table. Provide at least USERID, SIGNSTAT or IP filter.");
            return entities;
        }
        try {
            Connection con = null;
            con = IMEnv.getDB();

            String q = "SELECT USERID, SIGNSTAT, IPADDR, WSID, SID, SIGNON, SIGNOFF, LASTSEEN, OTHERS, SESSIONLOCID FROM "
                    + sessionTable
                    + " WHERE 1=1 "
                    + (userId != null ? "AND USERID=? " : "")
                    + (signStat != null ? "AND SIGNSTAT=?" : "")
                    + (ip != null ? "AND IPADDR=?" : "");

            try(PreparedStatement selectSession = con.prepareStatement(q)){
                int index=1;
                if(userId != null){
                    selectSession.setString(index++, userId);
                }
                if (signStat != null){
                    selectSession.setString(index++, signStat.getFieldValue());
                }
                if (ip != null){
                    selectSession.setString(index++, ip);
                }
                ResultSet rs = selectSession.executeQuery();
                while (rs.next()){
                    entities.add(fillInSessionEntity(rs));
                }
            }
            return entities;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached only after an exception, so callers must tell null (failure) from an empty list
        // (no match).
        return null;
    }

    @Override
    public List<SessionEntity> getSessionsByViewer(String viewerIp, String viewerId) {
        List<SessionEntity> entities = new ArrayList<>();
        try {
            Connection con = null;
            con = IMEnv.getDB();

            String q = "SELECT USERID, SIGNSTAT, IPADDR, WSID, SID, SIGNON, SIGNOFF, LASTSEEN, OTHERS, SESSIONLOCID FROM "
                    + sessionTable
                    + " WHERE IPADDR=? AND WSID=? ORDER BY LASTSEEN DESC";

            try(PreparedStatement selectSession = con.prepareStatement(q)){
                selectSession.setString(1, viewerIp);
                selectSession.setString(2, viewerId);

                ResultSet rs = selectSession.executeQuery();
                while (rs.next()){
                    entities.add(fillInSessionEntity(rs));
                }
            }
            return entities;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public SessionEntity getSessionByID(String sessionId) {
        SessionEntity entity = null;
        try {
            Connection con = null;
            con = IMEnv.getDB();

            String q = "SELECT USERID, SIGNSTAT, IPADDR, WSID, SID, SIGNON, SIGNOFF, LASTSEEN, OTHERS, SESSIONLOCID FROM "
                    + sessionTable
                    + " WHERE SID=?";

            try(PreparedStatement selectSession = con.prepareStatement(q)){
                selectSession.setString(1, sessionId);

                ResultSet rs = selectSession.executeQuery();
                if(rs.next()){
                    entity = fillInSessionEntity(rs);
                }
            }

            return entity;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Not part of the interface; persist uses it to choose between UPDATE and INSERT. A failed
     * query reports false, which sends persist down the INSERT path.
     */
    public boolean sessionExists(String sessionId){
        try {
            Connection con = null;
            con = IMEnv.getDB();

            String q = "SELECT SID FROM "
                    + sessionTable
                    + " WHERE SID=?";

            try(PreparedStatement selectSession = con.prepareStatement(q)){
                selectSession.setString(1, sessionId);

                ResultSet rs = selectSession.executeQuery();
                return rs.next();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public void persist(SessionEntity session) {
        if(sessionExists(session.getSessionId())){
            try {
                Connection con = null;
                con = IMEnv.getDB();

                String q = "UPDATE "
                        + sessionTable
                        + " SET USERID=?, SIGNSTAT=?, IPADDR=?, WSID=?, SIGNON=?, SIGNOFF=?, LASTSEEN=?, OTHERS=?, SESSIONLOCID=? WHERE SID=?";

                try(PreparedStatement selectSession = con.prepareStatement(q)){
                    selectSession.setString(1, session.getUserId());
                    selectSession.setString(2, session.getSignStat().getFieldValue());

                    InetAddress addr = session.getIpAddr();
                    // An unset address is stored as NULL; otherwise its numeric text form is
                    // written, which is what the IPADDR filters of the read methods compare
                    // against.
                    selectSession.setString(3, addr == null ? null : addr.getHostAddress());

                    selectSession.setString(4, session.getWorkstationId());
                    selectSession.setString(5, session.getStrSignOn());
                    selectSession.setString(6, session.getStrSignOff());
                    selectSession.setString(7, session.getStrLastSeen());
                    selectSession.setString(8, session.getOthers());
                    if(null == session.getLocationId()){
                        selectSession.setNull(9, Types.INTEGER);
                    } else {
                        selectSession.setInt(9, session.getLocationId());
                    }
                    // SID is the key of the WHERE clause and so binds last, at index 10, whereas
                    // the INSERT below binds it fifth.
                    selectSession.setString(10, session.getSessionId());

                    selectSession.execute();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                Connection con = null;
                con = IMEnv.getDB();

                String q = "INSERT INTO "
                        + sessionTable
                        + " (USERID, SIGNSTAT, IPADDR, WSID, SID, SIGNON, SIGNOFF, LASTSEEN, OTHERS, SESSIONLOCID)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

                try(PreparedStatement selectSession = con.prepareStatement(q)){
                    selectSession.setString(1, session.getUserId());
                    selectSession.setString(2, session.getSignStat().getFieldValue());

                    InetAddress addr = session.getIpAddr();
                    selectSession.setString(3, addr == null ? null : addr.getHostAddress());

                    selectSession.setString(4, session.getWorkstationId());
                    selectSession.setString(5, session.getSessionId());
                    selectSession.setString(6, session.getStrSignOn());
                    selectSession.setString(7, session.getStrSignOff());
                    selectSession.setString(8, session.getStrLastSeen());
                    selectSession.setString(9, session.getOthers());
                    if(null == session.getLocationId()){
                        selectSession.setNull(10, Types.INTEGER);
                    } else {
                        selectSession.setInt(10, session.getLocationId());
                    }

                    selectSession.execute();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void remove(String sessionId) {
        try {
            Connection con = null;
            con = IMEnv.getDB();

            String q = "DELETE FROM "
                    + sessionTable
                    + " WHERE SID=?";

            try (PreparedStatement delete = con.prepareStatement(q)) {
                delete.setString(1, sessionId);
                delete.execute();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void handleTimeouts(int timeout) {
        try {
            Connection con = IMEnv.getDB();
            String q = "SELECT SID FROM " + sessionTable + " WHERE signstat='Y' AND TIMESTAMPDIFF(SECOND, STR_TO_DATE(lastseen, '" + MYSQL_DATETIME_FORMAT +"'), NOW()) > ?";
            PreparedStatement selectSession = con.prepareStatement(q);
            selectSession.setInt(1, timeout);
            ResultSet rs = selectSession.executeQuery();
            Set<String> ids = new HashSet<>();
            while (rs.next()) {
                ids.add(rs.getString("SID"));
            }

            // With no timed-out session, neither the envelope drop nor the UPDATE runs.
            if (ids.size() == 0){
                return;
            }

            // drop the envelopes while the sessions are still signed on
            EnvelopeToolbox.dropEnvelopes(ids);

            Helper.INFOLOG("Dropping timed out sessions: " + String.join(",", ids));

            // Repeats the SELECT's age condition and sets status 'T', SIGNOFF to the current
            // database time in the shared layout, and OTHERS to 'Timeout'.
            q = "UPDATE " + sessionTable + " SET signstat='T', signoff=DATE_FORMAT(NOW(), '" + MYSQL_DATETIME_FORMAT + "'), OTHERS='Timeout' WHERE  signstat='Y' AND TIMESTAMPDIFF(SECOND, STR_TO_DATE(lastseen, '" + MYSQL_DATETIME_FORMAT + "'), NOW()) > ?";
            PreparedStatement updateSession = con.prepareStatement(q);
            updateSession.setInt(1, timeout);
            updateSession.execute();

        } catch (Exception ex) {
            Helper.defaultCatch(ex);
        }
    }

    @Override
    public SessionEntity getLastRelevantSessionByUser(String userId) {
        SessionEntity entity = null;
        try {
            Connection con = null;
            con = IMEnv.getDB();

            String q = "SELECT USERID, SIGNSTAT, IPADDR, WSID, SID, SIGNON, SIGNOFF, LASTSEEN, OTHERS, SESSIONLOCID FROM "
                    + sessionTable
                    + " WHERE USERID=? and SIGNSTAT not in ('P', 'S') order by LASTSEEN desc limit 1";

            try(PreparedStatement selectSession = con.prepareStatement(q)){
                selectSession.setString(1, userId);

                ResultSet rs = selectSession.executeQuery();
                if (rs.next()){
                    entity = fillInSessionEntity(rs);
                }
            }

            return entity;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public List<SessionEntity> getActiveSessionsByUser(String userId, int timeout) {
        List<SessionEntity> entities = new ArrayList<>();

        try {
            Connection con = IMEnv.getDB();
            String q = "SELECT USERID, SIGNSTAT, IPADDR, WSID, SID, SIGNON, SIGNOFF, LASTSEEN, OTHERS, SESSIONLOCID FROM "
                    + sessionTable
                    + " WHERE USERID=? and SIGNSTAT = 'Y'";

            // timeout counts minutes here, unlike handleTimeouts: 30 becomes 30*60 = 1800 seconds
            // in the SQL. Zero or below drops the age check, so every signed-on session of the
            // user is returned.
            if(timeout > 0){
                q += " and TIMESTAMPDIFF(SECOND, STR_TO_DATE(lastseen, '" + MYSQL_DATETIME_FORMAT +"'), NOW()) <= " + timeout + "*60";
            }

            q += " order by LASTSEEN desc";

            try (PreparedStatement selectSession = con.prepareStatement(q)) {
                selectSession.setString(1, userId);

                ResultSet rs = selectSession.executeQuery();

                while (rs.next()) {
                    entities.add(fillInSessionEntity(rs));
                }
            }

            return entities;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    public void deleteOldSessionEntities(String userId, String newSessionId) {
        if (userId == null || newSessionId == null){
            Helper.ERRORLOG("Given parameters in deleteOldSessionEntities are not correct. " + userId + "   " + newSessionId);
            return;
        }
        try {
            Connection con = IMEnv.getDB();

            String q = "DELETE FROM "
                    + sessionTable
                    + " WHERE USERID=?"
                    + " AND WSID IS NULL"
                    + " AND SIGNSTAT IN ('T', 'N')"
                    + " AND SID != ?";

            try(PreparedStatement delete = con.prepareStatement(q)){
                delete.setString(1, userId);
                delete.setString(2, newSessionId);
                delete.execute();
            }

        } catch (Exception ex) {
            Helper.EXCEPTIONLOG(ex);
        }
    }

    @Override
    public void deleteOldSessionEntities(int days) {
        try {
            Connection con = IMEnv.getDB();

            String q = "DELETE FROM "
                    + sessionTable
                    + " WHERE SIGNSTAT IN ('Y', 'T', 'N')"
                    + " AND "
                    + " TIMESTAMPDIFF(SECOND, STR_TO_DATE(lastseen, '" + MYSQL_DATETIME_FORMAT +"'), NOW()) > " + days +"*24*60*60";

            try(PreparedStatement delete = con.prepareStatement(q)){
                int rownum = delete.executeUpdate();
                Helper.INFOLOG("Sessions (Y,N,T) older than " + days + " days are deleted (" + rownum + " rows). ");
            }

        } catch (Exception ex) {
            Helper.EXCEPTIONLOG(ex);
        }
    }

    @Override
    public List<SessionEntity> getSessionsByIpWsid(InetAddress ipAddr, String viewerId) {
        List<SessionEntity> entities = new ArrayList<>();
        if (ipAddr == null || viewerId == null){
            Helper.ERRORLOG("Given parameters in getSessionsByIpWsid are not correct. " + ipAddr + "   " + viewerId);
            return entities;
        }

        try {
            Connection con = IMEnv.getDB();

            String q = "SELECT USERID, SIGNSTAT, IPADDR, WSID, SID, SIGNON, SIGNOFF, LASTSEEN, OTHERS, SESSIONLOCID FROM "
                    + sessionTable + " WHERE IPADDR=? AND WSID=? AND SIGNSTAT IN ('T', 'N')";

            try(PreparedStatement selectSession = con.prepareStatement(q)){
                selectSession.setString(1, ipAddr.getHostAddress());
                selectSession.setString(2, viewerId);
                ResultSet rs = selectSession.executeQuery();
                while (rs.next()){
                    entities.add(fillInSessionEntity(rs));
                }
            }
            return entities;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean hasLaterUserSession(String userId, String lastSeen) {
        if (userId == null || lastSeen == null){
            Helper.ERRORLOG("Given parameters in hasLaterUserSession are not correct. " + userId + "   " + lastSeen);
            return false;
        }

        try {
            Connection con = IMEnv.getDB();

            String q = "SELECT 1 FROM " + sessionTable + " WHERE USERID=? AND LASTSEEN>?";

            try(PreparedStatement selectSession = con.prepareStatement(q)){
                selectSession.setString(1, userId);
                selectSession.setString(2, lastSeen);
                ResultSet rs = selectSession.executeQuery();
                return rs.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
