/*
 * Provides static entry points for user-to-user messaging. Each message method creates a new
 * MessagingFileBackend, bound to the session where one is given, and most hand their work to it,
 * so nothing is kept between calls. The user-directory methods query the UserManagerFacade from
 * the Connector instead. getAllUsersForSupport lists all users for support staff. getUsersGroups
 * builds one list of group entries carrying their members, followed by each user once.
 */
package com.calretro.pacs.services.settings.service.toolbox;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserName;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.common.descriptors.settings.messaging.MessagingData;
import com.calretro.pacs.common.descriptors.settings.messaging.UserMessage;
import com.calretro.pacs.common.descriptors.settings.messaging.UserMsgThread;
import com.calretro.pacs.common.descriptors.usermanager.Group;
import com.calretro.pacs.common.descriptors.usermanager.Session;
import com.calretro.pacs.common.descriptors.usermanager.User;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.settings.client.messaging.MessagingBackend;
import com.calretro.pacs.services.settings.service.messaging.MessagingFileBackend;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import mellevex.types.string.IMTypePANM;
import mellevex.util.Helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessagingToolbox
{
    /**
     * Wipe out data loaded by this user.
     */
    public static void cleanupAfterUser(String userid, String fullname)
    {
        // Cleanup takes no session, so the backend is created without one.
        MessagingBackend messaging = new MessagingFileBackend();
        messaging.cleanupAfterUser(userid, fullname);
    }

    /**
     * Wipe out data loaded by this group.
     */
    public static void cleanupAfterGroup(String id)
    {
        MessagingBackend messaging = new MessagingFileBackend();
        messaging.cleanupAfterGroup(id);
    }

    /**
     * Sends a message to other connected clients.
     *
     * @param message
     *            is a UserMessage object
     *
     * @return the integer id value of the thread where the message was sent
     *         (new or existing)
     * @throws EPException
     */
    public static Integer send(Session session, UserMessage message) throws EPException
    {
        Integer intThreadID = null;
        // The backend is bound to the session, so the message goes out from the session user.
        MessagingBackend messaging = new MessagingFileBackend(session);
        intThreadID = messaging.send(message);
        return intThreadID;
    }

    /**
     * Fetches all messages of the session user, limited by the given
     * expiration and history length.
     *
     * @throws EPException
     */
    public static MessagingData fetchAll(Session session, int expiration, int history_length) throws EPException
    {
        MessagingBackend messaging = new MessagingFileBackend(session);
        MessagingData data = messaging.getAllMessages(expiration, history_length);
        return data;
    }

    /**
     * Passes the given userid to the backend's admin lookup, together with the same expiration and
     * history limits that fetchAll uses.
     */
    public static MessagingData fetchAllAdmin(String userid, Session session, int expiration, int history_length) throws EPException
    {
        MessagingBackend messaging = new MessagingFileBackend(session);
        return messaging.getAllMessagesAdmin(userid, expiration, history_length);
    }

    public static List<UserMessage> fetchNew_old(Session session, Date lastMessageDate, int expiration) throws EPException
    {
        Helper.DEBUG("[EPGWT] Fething updated inbox for regID: " + session.getUser().getUserId());
        MessagingBackend messaging = new MessagingFileBackend(session);
        return null;
    }

    public static void markAsRead(Session session, String messageID, boolean read)
            throws EPException
    {
        MessagingBackend messaging = new MessagingFileBackend(session);
        // The read flag is passed on as given, so one call can mark a message either read or
        // unread.
        messaging.markAsRead(messageID, read);
    }

    public static void markAsStarred(Session session, String messageID)
            throws EPException
    {
        MessagingBackend messaging = new MessagingFileBackend(session);
    }

    public static void delete(Session session, String messageID)
            throws EPException
    {
        MessagingBackend messaging = new MessagingFileBackend(session);
        messaging.delete(messageID);
    }

    /**
     * Returns true only when one of the user's groups has the exact, case-sensitive ID Admin; a
     * null or empty group list gives false.
     */
    private static boolean isAdminUser(User user)
    {
        List<Group> groupsList = user.getGroups();
        boolean bAdmin = false;
        if ((groupsList == null) || (groupsList.isEmpty()))
        {
            return false;
        }

        for (Group group : groupsList)
        {
            if (group.getId().equals("Admin"))
            {
                bAdmin = true;
                break;
            }
        }

        return bAdmin;
    }

    /**
     * Creates the UserName cache so that the client can properly display user
     * messages.
     */
    public static List<UserName> getAllUsersForSupport(Session session) throws EPException
    {
        // make this only for Support
        if (!session.getRights().hasSupportRight())
        {
            // Callers without the support right are refused before any user lookup takes place.
            throw new InsufficientRightsException();
        }
        UserManagerFacade man = (UserManagerFacade) Connector.getInstance().get(
                UserManagerFacade.Caller);
        List<User> users = man.getAllUsers(session.getEnvelope());

        List<UserName> ret = new ArrayList<UserName>();
        for (User u : users)
        {
            // Each full name is formatted for display through IMTypePANM, using the session.
            ret.add(new UserName(u.getUserId(), IMTypePANM.displayListText(session,
                    u.getFullName())));
        }
        return ret;
    }

    /**
     * Creates the UserName cache so that the client can properly display user
     * messages.
     */
    public static List<UserName> getUsersGroups(Session session) throws EPException
    {

        // ret receives the group entries, and usersList collects the distinct users that are
        // appended at the end.
        List<UserName> ret = new ArrayList<UserName>();
        List<UserName> usersList = new ArrayList<UserName>();

        UserManagerFacade man = (UserManagerFacade) Connector.getInstance().get(
                UserManagerFacade.Caller);
        List<Group> groups;

        boolean bAdmin = session.getRights().hasAdminRight();

        Group every1 = man.getGroupByGroupId(session.getEnvelope(), "Everyone");

        if (bAdmin)
        {
            // Admins see all groups, with Everyone inserted first when it is not already among
            // them.
            groups = man.getAllGroups(session.getEnvelope());

            if (!groups.contains(every1))
                groups.add(0, every1);
        }
        else
        {
            // Non-admins see their messaging-visible groups, without Everyone and with Admin
            // placed first.
            List<String> groupIds = session.getUser().getVisibleGroupIdsForMessaging();

            if (groupIds.contains("Everyone"))
            {
                groupIds.remove("Everyone");
            }

            if (!groupIds.contains("Admin"))
            {
                groupIds.add(0, "Admin");
            }
            groups = new ArrayList<Group>();
            for (String groupId : groupIds)
            {
                Group group = man.getGroupByGroupId(session.getEnvelope(), groupId);
                // Group IDs that the user manager cannot resolve are left out.
                if (group != null)
                {
                    groups.add(group);
                }
            }
        }

        for (Group group : groups)
        {
            if (group == null)
                continue;
            // A group entry gets a leading # and an empty display name, and its members are
            // attached to this entry.
            UserName un = new UserName("#" + group.getId(), "");
            ret.add(un);

            // Non-admins see the Admin group as a target, but without its member list.
            if ((!bAdmin) && (group.getId().equals("Admin")))
                continue;

            List<User> users = man.getUsersInGroup(session.getEnvelope(), group);

            for (User groupUser : users)
            {
                if (groupUser == null)
                    continue;
                UserName userName = new UserName(groupUser.getUserId(), IMTypePANM.displayListText(session,
                        groupUser.getFullName()));
                un.addMember(userName);
                // A user in several groups is a member of each group entry but appears only once
                // in the flat tail, as judged by UserName.equals. For example, G1 with a and b
                // plus G2 with b gives #G1, #G2, a, b.
                if (!usersList.contains(userName))
                {
                    usersList.add(userName);
                }
            }
        }
        if ((usersList != null) && (!usersList.isEmpty()))
            ret.addAll(usersList);
        return ret;
    }

    public static void updateThread(Session session, UserMsgThread thread) throws EPException
    {
        // The whole thread object is handed to the backend to store.
        MessagingBackend messaging = new MessagingFileBackend(session);
        messaging.updateThread(thread);
    }

    public static void deleteMsg(Session session, String userid, int MessageID) {

        MessagingBackend messaging = new MessagingFileBackend(session);
        messaging.deleteMsg(userid, MessageID);
    }

    public static void deleteThread(Session session, String userid, int ThreadID, int MessageID) {

        MessagingBackend messaging = new MessagingFileBackend(session);
        // Both the thread ID and the message ID are passed to the backend for the given user.
        messaging.deleteThread(userid, ThreadID, MessageID);
    }

}
