package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserMessage;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserMsg;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

import java.util.List;

/**
 * An event related to a messaging.
 * <p/>
 * Contains messaging parameters such as message type, body, recipient, and others.
 */
public class MessagingEvent extends LogToFileEvent {
    private static final long serialVersionUID = 1L;

    public MessagingEvent() {
    }

    /**
     * The important flag picks SYS_IMP_MSG_SENT over SYS_MSG_SENT.
     */
    protected MessagingEvent(String ident, String userId, String sessionId, boolean important) {
        super(ident, important ? EventType.SYS_IMP_MSG_SENT : EventType.SYS_MSG_SENT, userId, sessionId);
    }

    /**
     * A null userMessage falls back to USER_MSG_SENT.
     */
    protected MessagingEvent(String ident, String userId, String sessionId, UserMessage userMessage) {
        super(ident, userMessage != null && userMessage.isImportant() ? EventType.USER_IMP_MSG_SENT : EventType.USER_MSG_SENT,
                userId, sessionId);
    }

    /**
     * userMessage does not affect the type. A broadcast gives SYS_IMP_MSG_SEEN and anything else
     * gives USER_IMP_MSG_SEEN, so every seen event uses an important type.
     */
    protected MessagingEvent(String ident, String userId, String sessionId, boolean broadcast, UserMsg userMessage) {
        super(ident, broadcast ? EventType.SYS_IMP_MSG_SEEN : EventType.USER_IMP_MSG_SEEN, userId, sessionId);
    }

    private static final String INFO_TARGET_SEPARATOR = ",";

    /**
     * Creates a broadcast message sent event.
     *
     * @param senderId       ID of the sender.
     * @param targets        list of targets of the message
     * @param message        text of the message
     * @param important      flag indicating if message was sent with the highest priority
     */
    public static MessagingEvent createBroadcastMessageSentEvent(String ident, String executorUserId,
                                                                 String sessionId, int msgIndex, String senderId,
                                                                 List<String> targets, String message,
                                                                 boolean important) {
        StringBuilder information = new StringBuilder();
        information.append("MessageId:" + msgIndex);
        information.append("  Sender:" + senderId);
        if (targets != null && targets.size() > 0) {
            information.append(" Targets:");
            for (int i = 0; i < targets.size(); i++) {
                information.append(targets.get(i) + INFO_TARGET_SEPARATOR);
            }
            // Trims the trailing separator, for example "a,b," becomes "a,b". This only runs when
            // at least one target was appended.
            information.setLength(information.length() - INFO_TARGET_SEPARATOR.length());
        }
        // Newlines become "/" so that the information stays on one line. A null message throws
        // NullPointerException here.
        information.append("  Message:" + message.replace("\n", "/"));

        MessagingEvent event = new MessagingEvent(ident, executorUserId, sessionId, important);
        event.setInformation(information.toString());
        return event;
    }

    /**
     * Creates a message sent event of a specific user.
     *
     * @param msgIndex
     * @param userMessage
     * @return MessagingEvent with empty information if userMessage was null
     */
    public static MessagingEvent createUserMessageSentEvent(
            String ident, String userId, String sessionId, int msgIndex, UserMessage userMessage) {

        // A null userMessage leaves this empty. setInformation then stores "" rather than "EMPTY".
        StringBuilder information = new StringBuilder("");

        if (userMessage != null) {
            information.append("MessageId:" + msgIndex);
            information.append("  Sender:" + userMessage.getSenderID());
            if (userMessage.getTargets() != null && userMessage.getTargets().size() > 0) {
                information.append("  Targets:");
                for (int i = 0; i < userMessage.getTargets().size(); i++) {
                    // Each target is cast to UserGroupName; any other element type throws
                    // ClassCastException.
                    information.append(((UserGroupName) userMessage.getTargets().get(i)).getId() + INFO_TARGET_SEPARATOR);
                }

                information.setLength(information.length() - INFO_TARGET_SEPARATOR.length());
            }
            // Unlike the broadcast form, newlines in the body are kept.
            information.append("  Message:" + userMessage.getBody());
        }
        MessagingEvent event = new MessagingEvent(ident, userId, sessionId,userMessage);
        event.setInformation(information.toString());
        return event;
    }

    /**
     * Creates a message seen event of a specific user.
     *
     * @param broadcast         if broadcast
     * @param userMessage       message
     */
    public static MessagingEvent createMessageSeenEvent(
            String ident, String userId, String sessionId, boolean broadcast,
            UserMsg userMessage) {

        // userMessage must be non-null; it is read before any check.
        StringBuilder information = new StringBuilder("");
        information.append("MessageId:" + userMessage.getMessageID());
        information.append("  Sender:" + userMessage.getSender());
        information.append("  Message:" + userMessage.getMessage());

        MessagingEvent event = new MessagingEvent(ident, userId, sessionId, broadcast, userMessage);
        event.setInformation(information.toString());
        return event;
    }
}
