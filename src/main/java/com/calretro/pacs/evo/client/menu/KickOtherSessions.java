/*
 * Asks the server through the general service to log out every other session of the current user,
 * then reports the outcome through the notification center: an info message on success, the
 * exception on failure.
 */
package com.calretro.pacs.evo.client.menu;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.google.gwt.user.client.rpc.AsyncCallback;

public class KickOtherSessions
{
    public static void kickMyOtherSessions(App app)
    {
        RPC.GENERAL_SERVICE.logoutMyOtherSessions(
            new AsyncCallback<Void>()
            {
                @Override
                public void onSuccess(Void result)
                {
                    NotificationManager.info("The other active sessions were forced to logout");
                }

                @Override
                public void onFailure(Throwable caught)
                {
                    NotificationManager.exception(caught);
                }
            }
        );
    }
}
