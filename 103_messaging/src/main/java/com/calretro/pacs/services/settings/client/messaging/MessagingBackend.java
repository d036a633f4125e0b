/*
 * Abstract contract for a messaging store that subclasses implement: cleanup after users and
 * groups, sending and replying, batched fetches of all or new messages, and read, star and delete
 * actions on threads. It holds no state and no logic of its own.
 */
package com.calretro.pacs.services.settings.client.messaging;

import com.calretro.pacs.common.descriptors.settings.messaging.MessagingData;
import com.calretro.pacs.common.descriptors.settings.messaging.UserMessage;
import com.calretro.pacs.common.descriptors.settings.messaging.UserMsgThread;

import java.util.Date;

public abstract class MessagingBackend {
    public abstract void cleanupAfterUser(String username, String adminId);

    public abstract void cleanupAfterGroup(String grpId);

    public abstract void updateThread(UserMsgThread userMsgThread);

    public abstract Integer send(UserMessage userMessage);

    public abstract void reply(String threadId, UserMessage replyMsg);

    /**
     * toFetch and batchSize are not checked here, so each subclass decides their valid ranges and
     * how they split the fetch.
     */
    public abstract MessagingData getAllMessages(int toFetch, int batchSize);

    public abstract MessagingData getAllMessagesAdmin(String username, int toFetch, int batchSize);

    public abstract MessagingData getNewMessages(Date lastCheckedTime, int toFetch, int batchSize);

    /**
     * Admin variant of getNewMessages that adds the username the fetch is for.
     */
    public abstract MessagingData getNewMessagesAdmin(String username, Date lastCheckedTime, int toFetch, int batchSize);

    public abstract void markAsRead(String threadId, boolean isAll);

    public abstract void markAsStarred(String threadId);

    public abstract void delete(String threadId);

    public abstract void deleteMsg(String threadId, int subId);

    /**
     * Unlike delete and deleteMsg, this takes the same toFetch and batchSize arguments as the
     * fetch methods.
     */
    public abstract void deleteThread(String threadId, int toFetch, int batchSize);
}
