/*
 * Handles the logout menu action, asking first when the user's settings require confirmation.
 * Without confirmation it logs out at once; with it, a critical question notification is raised
 * whose confirm button runs the same logout. Logout itself is a navigation to the logout token, so
 * the app's place handling does the actual work.
 */
package com.calretro.pacs.evo.client.menu;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.notificationcenter.Icon;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

public class Logout
{
    public static void logoutConfirm(final App app)
    {
        // With confirmation turned off in settings the question is skipped and the user is logged
        // out immediately.
        if(!app.getSettings().isLogoutConfirmation())
        {
            doLogout(app);
        }
        else
        {
            Notification logoutConfirm = new Notification(Messages.INSTANCE.EPSERV_LOGOUT_QUESTION(), Notification.Urgency.CRITICAL, Icon.QUESTION);
            logoutConfirm.setConfirmButton(new ClickHandler()
            {
              @Override
              public void onClick(ClickEvent event)
              {
                  doLogout(app);
              }
            }, Messages.INSTANCE.BUTTON_CONFIRM());

            // Cancel gets a label but no handler of its own, so dismissing leaves the session
            // untouched.
            logoutConfirm.setCancelButton(null, Messages.INSTANCE.BUTTON_CANCEL());

            NotificationManager.notify(logoutConfirm);
        }
    }

    public static void doLogout(App app)
    {
        // Logging out is a navigation to the "logout:" token, the same route MenuCmd takes for
        // items with a place prefix.
        app.navigate("logout:");
    }
}
