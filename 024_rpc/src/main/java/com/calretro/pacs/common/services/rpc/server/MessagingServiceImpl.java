/*
 * Serves the messaging RPC calls by handing each one to MessagingToolbox together with the
 * caller's session. That session comes from getCurrentSession, which is filled for the current
 * thread by EPRemoteService.processCall just before it invokes the method and is cleared
 * afterwards. None of these methods carries NoLoginRequired, so a failed session check returns an
 * encoded failure before any of them runs. The class holds no state of its own. An EPException
 * thrown by the toolbox passes back through RPC.invokeAndEncodeResponse, which encodes it for the
 * client.
 */
package com.calretro.pacs.common.services.rpc.server;

import com.calretro.pacs.common.descriptors.dashlet.shared.types.messaging.UserName;
import com.calretro.pacs.common.descriptors.exception.EPException;
import com.calretro.pacs.common.descriptors.settings.messaging.MessagingData;
import com.calretro.pacs.common.descriptors.settings.messaging.UserMessage;
import com.calretro.pacs.common.descriptors.settings.messaging.UserMsgThread;
import com.calretro.pacs.common.descriptors.usermanager.Session;
import com.calretro.pacs.common.services.rpc.client.MessagingService;
import com.calretro.pacs.services.settings.service.toolbox.MessagingToolbox;

import java.util.Date;
import java.util.List;

public class MessagingServiceImpl extends EPRemoteService implements MessagingService {

    @Override
    public Integer send(UserMessage message) throws EPException {
        // The returned Integer is whatever the toolbox yields for the sent message.
        return MessagingToolbox.send(getCurrentSession(), message);
    }

    @Override
    public MessagingData fetchAll(int expiration, int history_length) throws EPException {
        // expiration and history_length go to the toolbox unchanged; this class applies no range
        // check to them.
        return MessagingToolbox.fetchAll(getCurrentSession(), expiration, history_length);
    }

    @Override
    public MessagingData fetchAllAdmin(String userid, int expiration, int history_length) throws EPException {
        // Here the target userid comes before the session, unlike in the other toolbox calls.
        return MessagingToolbox.fetchAllAdmin(userid, getCurrentSession(), expiration, history_length);
    }

    public List<UserMessage> fetchNew_old(Session session, Date lastMessageDate, int expiration) throws EPException {
        MessagingToolbox.fetchNew_old(getCurrentSession(), lastMessageDate, expiration);
        return null;
    }

    @Override
    public void markAsRead(String messageID, boolean read) throws EPException {
        MessagingToolbox.markAsRead(getCurrentSession(), messageID, read);
    }

    @Override
    public void markAsStarred(String messageID) throws EPException {
        MessagingToolbox.markAsStarred(getCurrentSession(), messageID);
    }

    @Override
    public void delete(String messageID) throws EPException {
        MessagingToolbox.delete(getCurrentSession(), messageID);
    }

    @Override
    public List<UserName> getUsersGroups() throws EPException {
        // Returns the toolbox list unchanged; no filtering or copying happens here.
        return MessagingToolbox.getUsersGroups(getCurrentSession());
    }

    @Override
    public void updateThread(UserMsgThread thread) throws EPException {
        MessagingToolbox.updateThread(getCurrentSession(), thread);
    }

    @Override
    public void deleteMsg(String userid, int MessageID) throws EPException {
        // Messages are addressed by an int MessageID, while markAsRead, markAsStarred and delete
        // take a String messageID.
        MessagingToolbox.deleteMsg(getCurrentSession(), userid, MessageID);
    }

    @Override
    public void deleteThread(String userid, int ThreadID, int MessageID) throws EPException {
        // Both the thread id and a message id are passed, along with the user the thread belongs
        // to.
        MessagingToolbox.deleteThread(getCurrentSession(), userid, ThreadID, MessageID);
    }

    @Override
    public List<UserName> getAllUsersForSupport() throws EPException {
        return MessagingToolbox.getAllUsersForSupport(getCurrentSession());
    }

}
