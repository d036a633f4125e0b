package com.calretro.pacs.messaging;

import com.calretro.pacs.modules.gwt.descriptors.messaging.MessagingData;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserMessage;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserMsgThread;

import java.util.Date;

/**
 * Base class for the messaging backends.
 */
public abstract class MessagingBackend {

    /**
     * Delete all messages, threads and metadata for a user.
     *
     * @param userid
     * @param fullname
     */
    public abstract void cleanupAfterUser(String userid, String fullname);

    /**
     * Delete all messages, threads and metadata for a group.
     *
     * @param id
     */
    public abstract void cleanupAfterGroup(String id);

    /**
     * Creates/Updates the thread passed in.
     *
     * @param thread
     */
    public abstract void updateThread(UserMsgThread thread);

    /**
     * Send a message from the MessageBox.
     *
     * @param message
     * @return message id
     */
    public abstract Integer send(UserMessage message);

    /**
     * Replies to an existing message
     *
     * @param processId
     * @param reply
     */
    public abstract void reply(String processId, UserMessage reply);

    /**
     * Get all messages from the MessageBox.
     *
     * @param messages_per_thread
     * @param threads
     * @return all messages
     */
    public abstract MessagingData getAllMessages(int messages_per_thread, int threads);

    /**
     * Get all messages from the MessageBox for superusers
     *
     * @param user
     * @param messages_per_thread
     * @param threads
     * @return all messages
     */
    public abstract MessagingData getAllMessagesAdmin(String user, int messages_per_thread, int threads);

    /**
     * Get all UPDATED or NEW messages from the MessageBox
     * since date lastReg.
     *
     * @param lastReg
     * @param messages_per_thread
     * @param threads
     * @return new messages
     */
    public abstract MessagingData getNewMessages(Date lastReg, int messages_per_thread, int threads);

    /**
     * Get all UPDATED or NEW messages from the MessageBox
     * since date lastReg for superusers.
     *
     * @param userid
     * @param lastReg
     * @param messages_per_thread
     * @param threads
     * @return new messages
     */
    public abstract MessagingData getNewMessagesAdmin(String userid, Date lastReg, int messages_per_thread, int threads);

    /**
     * Mark a message as read or unread.
     *
     * @param messageId
     * @param read
     */
    public abstract void markAsRead(String messageId, boolean read);

    /**
     * Mark a message as starred or unstarred.
     *
     * @param messageId
     */
    public abstract void markAsStarred(String messageId);

    /**
     * Delete a message.
     *
     * @param messageId id of the message
     */
    public abstract void delete(String messageId);

    /**
     * Removes a single message
     * @param userid
     * @param MessageID
     */
    public abstract void deleteMsg(String userid, int MessageID);

    /**
     * Removes messages of a thread
     * @param userid
     * @param ThreadID
     * @param MessageID
     */
    public abstract void deleteThread(String userid, int ThreadID, int MessageID);
    
}
