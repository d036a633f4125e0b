/*
 * Builds a notification for new messages in a thread. Each message becomes one line, prefixed with
 * its sender only when the thread has several members, and the title joins the members' names with
 * commas. Important messages get normal urgency and a warning icon; the rest get low urgency and
 * an information icon.
 */
package com.calretro.pacs.evo.client.notificationcenter;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserMsg;

import java.util.List;

public class NewMessageNotification extends Notification {

    int ThreadID;
    int MessageID;
    App app;

    public NewMessageNotification(App app, int threadID, List<UserMsg> subList, List<UserGroupName> members, boolean newImportant) {
        super("");
        ThreadID = threadID;
        MessageID = subList.get(0).getMessageID();
        this.app = app;
        boolean multiUserThread = members.size() > 1;
        String messageText = "";
        for (UserMsg msg : subList) {
            messageText += multiUserThread ? msg.getSender().display() + ": " + msg.getMessage() : msg.getMessage();
            messageText += "\n";
        }
        String title = "";
        for (UserGroupName userName : members) {
            title += userName.display() + ", ";
        }
        // Drops the trailing ", ". Both subList and members must be non-empty, or this line or the
        // get(0) call above throws.
        title = title.substring(0, title.length() - 2);
        setMessageText(messageText);
        setTitle(title);
        setUrgency(newImportant ? Urgency.NORMAL : Urgency.LOW);
        setIcon(newImportant ? Icon.WARNING : Icon.INFORMATION);
    }

}
