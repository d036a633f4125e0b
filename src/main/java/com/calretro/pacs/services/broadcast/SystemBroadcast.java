/*
 * Stores a broadcast message for a set of users and records it in the event log. Targets are
 * expanded into a set of user ids, with group entries resolved through the user manager. The
 * message row is inserted first so that its generated key can link one target row per user, and
 * the sent event is logged after that. A failed message insert ends the broadcast before any
 * target row is written or any event is sent.
 */
package com.calretro.pacs.services.broadcast;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.MessagingEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.ServiceContainer;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SystemBroadcast {

    private static final String LOG_IDENTIFICATION = "SystemBroadcast";

    /**
     * Shorthand that marks every broadcast as important.
     */
    public static void systemBroadcast(final Session session, final String sender, final List<String> targets, final String msg) {
        systemBroadcast(session, sender, targets, msg, true);
    }

    public static void systemBroadcast(final Session session, final String sender, final List<String> targets, final String msg, final  boolean important) {

        // A set, so a user named directly and also reached through a group gets only one target
        // row; for example, targets "u1" and "#staff" where the group contains u1 yield u1 once.
        Set<String> userIdSet = new HashSet<String>();
        UserManagerFacade umf = ServiceContainer.getUserManager();
        for (int i = 0; i < targets.size(); i++) {
            String target = targets.get(i);
            // targets starting with '#' denote a group
            if (target.startsWith("#")) {
                userIdSet.addAll(umf.getUserIdsInGroup(target.substring(1)));
            } else {
                userIdSet.add(target);
            }
        }

        // The message row must exist first, because its generated key is the BroadcastID that each
        // target row refers to.
        int id = writeBroadcastDB(msg, sender, important);
        if (id == -1) {
            Helper.ERRORLOG("Error creating new broadcast mesage database entry");
            return;
        }

        for (String userid : userIdSet) {
            writeBroadcastDBtarget(id, userid, sender);
        }

        // BEGIN LOG-ENTRY

        String executorUserId = session.getUser().getUserId();
        LogToolbox.sendEvent(
                MessagingEvent.createBroadcastMessageSentEvent(
                LOG_IDENTIFICATION, executorUserId, session.getSessionId(),
                id, sender, new ArrayList<String>(userIdSet), msg, important));

        // END LOG-ENTRY
    }

    /**
     * Returns the generated id of the new message row, or -1 when an SQL step fails. With
     * important=false the Important column is left out of the insert, so the row takes the table's
     * default for it. With true the query reads INSERT INTO MsgBroadcast
     * (SenderID,MsgText,Important) VALUE (?, ? ,true).
     */
    private static int writeBroadcastDB(String msg, String from, boolean important) {
        final String query = 
                "INSERT INTO MsgBroadcast (SenderID,MsgText" 
                + (important ? ",Important" : "") + ") "
                + "VALUE (?, ? "
                + (important ? ",true" : "") + ")";
        ResultSet rs = null;
        int lastid;

        try (Connection con = IMEnv.getDB();
                PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);) {
            
            ps.setString(1, from);
            ps.setString(2, msg);
            ps.execute();
            rs = ps.getGeneratedKeys();
            rs.next();
            lastid = rs.getInt(1);
        } catch (SQLException ex) {
            Helper.ERRORLOG(ex.getSQLState() + "|" + ex.getMessage());
            lastid = -1;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException ex2) {
                Helper.ERRORLOG(ex2.getSQLState() + "|" + ex2.getMessage());
            }
        }

        return lastid;
    }

    /**
     * Each call opens its own connection. An SQL failure is only logged, so the rows for the other
     * users are still written and the caller is not told.
     */
    private static void writeBroadcastDBtarget(int bid, String userid, String from) {

        String query = "INSERT INTO MsgBroadcastToUsers (USERID,BroadcastID) VALUE (?, ?)";
        try (Connection con = IMEnv.getDB();
                PreparedStatement st = con.prepareStatement(query)) {
            st.setString(1, userid);
            st.setInt(2, bid);
            st.executeUpdate();
        } catch (SQLException ex) {
            Helper.ERRORLOG(ex.getSQLState() + "|" + ex.getMessage());
        }

    }
}
