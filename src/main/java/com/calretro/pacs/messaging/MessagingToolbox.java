/*
 * Provides static entry points for messaging. Most methods create a new MessagingFileBackend for
 * each call, tied to the caller's session except in the cleanup methods, and delegate to it. send
 * has its own logic: it checks the targets first. For an existing thread, they are checked against
 * the thread's group and user members read from the database. For a new message, they are checked
 * against the users and groups the user manager returns for the sender. The user lookups pass the
 * caller's own id in the ignore list.
 */
package com.calretro.pacs.messaging;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.messaging.MessagingData;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserMessage;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserMsgThread;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Entry points for messaging operations, delegating to the file backend.
 */
public class MessagingToolbox {

    /**
     * Cleanup runs without a session, using the backend's no-argument constructor.
     */
    public static void cleanupAfterUser(String userid, String fullname) {
        MessagingBackend messaging = new MessagingFileBackend();
        messaging.cleanupAfterUser(userid, fullname);
    }

    public static void cleanupAfterGroup(String id) {
        MessagingBackend messaging = new MessagingFileBackend();
        messaging.cleanupAfterGroup(id);
    }

    public static Integer send(Session session, UserMessage message) throws EPException {
        // check if the target is valid for the thread
        int threadId = message.getThreadID();
        // -1 marks a new message. Any other id takes this branch; for other negative ids
        // getTargetsForThread returns an empty list, so any supplied target is rejected.
        if (threadId != -1) {
            List<String> possibleTargets = getTargetsForThread(threadId);
            for (UserGroupName name : message.getTargets()) {
                // The thread members list stores groups as '#' followed by their ID, so a group
                // target's id must carry the same prefix to match, e.g. group ID 7 appears as
                // "#7".
                if (!possibleTargets.contains(name.getId())) {
                    Helper.ERRORLOG("Invalid target in messaging target. Sender: " + session.getUser().getUserId());
                    throw new EPException("Invalid target!");
                }
            }
        } else {
            // new message, check if the targets are valid
            List<UserGroupName> possibleTargets = getUsersGroups(session, "", 0, new ArrayList<>());
            // containsAll depends on UserGroupName equality, not on string ids as in the thread
            // branch.
            if (!possibleTargets.containsAll(message.getTargets())) {
                Helper.ERRORLOG("Invalid target in messaging target. Sender: " + session.getUser().getUserId());
                throw new EPException("Invalid target!");
            }
        }

        // everything is fine, send the message
        MessagingBackend messaging = new MessagingFileBackend(session);
        // Returns the message id produced by the backend.
        return messaging.send(message);
    }

    /**
     * expiration and history_length are passed positionally as the backend's messages_per_thread
     * and threads arguments.
     */
    public static MessagingData fetchAll(Session session, int expiration, int history_length) throws EPException {
        MessagingBackend messaging = new MessagingFileBackend(session);
        return messaging.getAllMessages(expiration, history_length);
    }

    public static MessagingData fetchAllAdmin(String userid, Session session, int expiration, int history_length) throws EPException {
        MessagingBackend messaging = new MessagingFileBackend(session);
        return messaging.getAllMessagesAdmin(userid, expiration, history_length);
    }

    public static List<UserMessage> fetchNew_old(Session session, Date lastMessageDate, int expiration) throws EPException {
        Helper.DEBUG("[EPGWT] Fething updated inbox for regID: " + session.getUser().getUserId());
        return null;
    }

    public static void markAsRead(Session session, String messageID, boolean read) throws EPException {
        MessagingBackend messaging = new MessagingFileBackend(session);
        messaging.markAsRead(messageID, read);
    }

    public static void markAsStarred(Session session, String messageID) throws EPException {
    }

    public static void delete(Session session, String messageID) throws EPException {
        MessagingBackend messaging = new MessagingFileBackend(session);
        messaging.delete(messageID);
    }

    public static List<UserGroupName> getAllUsersForSupport(Session session, String filter, int limit, List<UserGroupName> ignoreList) throws EPException {
        // Only the support right is checked; without it nothing is looked up.
        if (!session.getRights().hasSupportRight()) {
            throw new InsufficientRightsException();
        }
        
        // The caller's ignore list is copied, so adding the caller's own id does not change the
        // list that was passed in.
        List<UserGroupName> ignoreNames = new ArrayList<>(ignoreList);
        ignoreNames.add(new UserGroupName(session.getUser().getUserId()));
        
        UserManagerFacade userManager = (UserManagerFacade)Connector.getInstance().get(UserManagerFacade.Caller);
        return userManager.getMatchingUserNames(session.getEnvelope(), filter, limit, ignoreNames, false, true);
    }

    public static List<UserGroupName> getUsersGroups(Session session, String filter, int limit, List<UserGroupName> ignoreList) throws EPException {
        // get all groups and users that match the filter
        UserManagerFacade userManager = (UserManagerFacade)Connector.getInstance().get(UserManagerFacade.Caller);
        boolean bAdmin = session.getRights().hasAdminRight();

        List<UserGroupName> ignoreNames = new ArrayList<>(ignoreList);
        ignoreNames.add(new UserGroupName(session.getUser().getUserId()));

        // Admins get every matching user and group; other users get only the names visible to
        // their own user id.
        if (bAdmin) {
            return userManager.getMatchingUserNames(session.getEnvelope(), filter, limit, ignoreNames, true, true);
        } else {
            String senderUserId = session.getUser().getUserId();
            return userManager.getMatchingVisibleUserNames(session.getEnvelope(), senderUserId, filter, limit, ignoreNames, true);
        }
    }

    public static void updateThread(Session session, UserMsgThread thread) throws EPException {
        MessagingBackend messaging = new MessagingFileBackend(session);
        messaging.updateThread(thread);
    }
    
    public static void deleteMsg(Session session, String userid, int MessageID) {
        MessagingBackend messaging = new MessagingFileBackend(session);
        messaging.deleteMsg(userid, MessageID);
    }
    
    public static void deleteThread(Session session, String userid, int ThreadID, int MessageID) {
        MessagingBackend messaging = new MessagingFileBackend(session);
        messaging.deleteThread(userid, ThreadID, MessageID);
    }

    /**
     * Lists the ids of a thread's members. Group rows come back as '#' followed by the group ID,
     * and user rows as their USERID; both fall under the column name "ID", since a UNION takes its
     * column names from the first SELECT.
     */
    private static List<String> getTargetsForThread(int threadId) {

        List<String> ret = new ArrayList<>();

        // Negative ids return an empty list without touching the database.
        if (threadId < 0) {
            return ret;
        }

        try {
            Connection con = IMEnv.getDB();
            Statement st = con.createStatement();

            // UNION ALL keeps duplicate rows; callers only test membership, so duplicates do not
            // change the result.
            String query = "SELECT concat('#', ID) as ID FROM MsgThreadToGroups WHERE ThreadID=" + threadId + " union all SELECT USERID FROM MsgThreadToUsers WHERE ThreadID=" + threadId;
            ResultSet rs = st.executeQuery(query);

            while (rs.next()) {
                ret.add(rs.getString("ID"));
            }

            return ret;

        } catch (SQLException e) {
            // On an SQL error, the rows read so far are returned, so send rejects any target
            // missing from that partial list.
            Helper.ERRORLOG(e.getSQLState() + "|" + e.getMessage());
        }

        return ret;
    }
}
