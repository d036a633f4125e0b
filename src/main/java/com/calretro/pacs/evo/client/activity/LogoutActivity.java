/*
 * Logs the user out on the server as soon as the activity is constructed, before start is called,
 * and start puts no widget in the panel. Notifications are cleared, the app goes to the login
 * token and a logout event is fired only when the logout call succeeds. On failure nothing changes
 * on screen.
 */
package com.calretro.pacs.evo.client.activity;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.BaseActivity;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.login.LogoutEvent;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;

public class LogoutActivity extends BaseActivity {

	public LogoutActivity(final App app) {
		RPC.GENERAL_SERVICE.logout(new AsyncCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				NotificationManager.clearAllNotification();
				app.navigate("login:");
				// The event is fired after navigate and carries whatever app.getSession() returns
				// at that moment.
				app.getEventBus().fireEvent(new LogoutEvent(app.getSession()));
			}

			@Override
			public void onFailure(Throwable caught) {
				// failures are ignored
			}
		});
	}

	@Override
	public void start(AcceptsOneWidget panel, EventBus eventBus) {

	}

	@Override
	public boolean isActiveSessionRequired() {
		return false;
	}

	/**
	 * Both checks return false, so this activity can start without a session or a license.
	 */
	@Override
	public boolean isLicenseRequired() {
		return false;
	}

}
