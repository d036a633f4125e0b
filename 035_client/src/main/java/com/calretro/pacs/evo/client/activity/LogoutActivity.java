/*
 * Ends the user's session once the activity is built: the constructor calls the general service's
 * logout and, on success, clears all notifications, fires a LogoutEvent for the current session on
 * the event bus, and navigates to the login place. start draws nothing, and the activity needs
 * neither a license nor an active session.
 */
package com.calretro.pacs.evo.client.activity;

import com.calretro.pacs.common.modules.gwt.app.client.App;
import com.calretro.pacs.common.modules.gwt.app.client.BaseActivity;
import com.calretro.pacs.common.modules.gwt.notificationcenter.client.NotificationManager;
import com.calretro.pacs.common.modules.gwt.pages.login.client.LogoutEvent;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;

/**
 * This Activity Logout session
 *
 */
public class LogoutActivity extends BaseActivity {

    public LogoutActivity(final App app) {
        super();

        // The call is made in the constructor rather than in start, so creating this activity
        // already starts the logout.
        app.getGeneralService().logout(new AsyncCallback<Boolean>() {
            @Override
            public void onFailure(Throwable caught) {
                //TODO log
            }

            @Override
            public void onSuccess(Boolean result) {
                NotificationManager.clearAllNotification();
                // The event is fired before navigating away.
                app.getEventBus().fireEvent(new LogoutEvent(app.getSession()));
                app.navigate("login:");
            }
        });
    }

    @Override
    public void start(AcceptsOneWidget panel, EventBus eventBus) {

    }

    @Override
    public boolean isLicenseRequired() {
        return false;
    }

    @Override
    public boolean isActiveSessionRequired() {
        return false;
    }
}
