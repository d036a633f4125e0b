/*
 * Makes a history row for new-message notifications open the related message thread when any part
 * of the row is clicked. If the app is already at a dashboard place, the existing dashboard panel
 * is asked to find the thread and message. Otherwise the app navigates to the dashboard prefix
 * with the thread and message IDs as tokens.
 */
package com.calretro.pacs.evo.client.notificationcenter;

import com.calretro.pacs.evo.client.app.place.DashboardPlace;
import com.calretro.pacs.evo.client.pages.dashboard.DashboardPanel;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuContent;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

public class NotificationHistoryLineDM extends NotificationHistoryLine {

    public NotificationHistoryLineDM(final NewMessageNotification notf)
    {
        super(notf);
        addDomHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event)
            {
                Debug.console("Message history click");
                // This reads the field set by the superclass constructor, which received the
                // NewMessageNotification passed in here.
                NewMessageNotification msgNotf = (NewMessageNotification) notification;
                if (msgNotf.app.getWhere() instanceof DashboardPlace)
                {
                    DashboardPanel.getDashboardPanel(msgNotf.app,false).findMessageThread(msgNotf.ThreadID, msgNotf.MessageID);
                }
                else
                {
                    // Both IDs become string tokens by concatenation with an empty string.
                    msgNotf.app.navigate(EPMenuContent.DASHBOARD.getPrefix(), ""+msgNotf.ThreadID, ""+msgNotf.MessageID);                
                }                        
            }
            
        }, ClickEvent.getType());
    }
}
