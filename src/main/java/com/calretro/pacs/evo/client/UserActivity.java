/*
 * Reports user activity to the server while the mouse moves. start replaces any earlier instance.
 * Each instance hooks document mouse moves through native JavaScript and runs a 45-second
 * repeating timer: when the static living flag is set, the timer calls updateLastSeen and clears
 * the flag. logout stops the timer and drops the instance, and Tickle marks activity directly.
 */
package com.calretro.pacs.evo.client;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;

public class UserActivity {

	private static UserActivity activity;

	public static void start(int keep_live_connection) {
		// Cancels the old repeating timer first, so an earlier instance's timer no longer runs.
		if (activity != null) activity.stop();
		activity = new UserActivity(keep_live_connection);
	}

	public static void logout() {
		if (activity != null) activity.stop();
		activity = null;
	}

	public static void Tickle() {
		if (activity != null) activity.mouseMove();
	}

	/**
	 * Static, so every instance, the timer and the native hook share it; mouseMove sets it and
	 * each report clears it.
	 */
	public static boolean living = false;
	private Timer timer;

	public UserActivity(int keep_live) {
		addJsHandler(this);
		timer = new Timer() {
			@Override
			public void run() {
				Debug.console("Stay logged in call to server with status:" + living);
				if (living) {
					RPC.GENERAL_SERVICE.updateLastSeen(new AsyncCallback<Void>() {
						@Override
						public void onSuccess(Void result) {
						}

						@Override
						public void onFailure(Throwable caught) {
						}
					});
					// Cleared after sending, so the next report needs fresh activity; the RPC
					// result, success or failure, is ignored.
					living = false;
				}
			}
		};
		timer.scheduleRepeating(45000);
	}

	private void stop() {
		timer.cancel();
	}

	public void mouseMove() {
		living = true;
	}

	/**
	 * Creates a window-level UserActivity.mouseMove function and sets document.onmousemove to call
	 * it, replacing any earlier handler. The first call starts a 30-second interval that can call
	 * the Java mouseMove; later calls set a JavaScript-side flag.
	 */
	private native void addJsHandler(UserActivity userActivity) /*-{
		$wnd.UserActivity = new Object();
		$wnd.UserActivity.mouseMove = function() {
			if(this.living==undefined){
				this.living = false;
				$wnd.setInterval(function() {
					if(this.living){
						userActivity.@com.calretro.pacs.evo.client.UserActivity::mouseMove()();
				       	delete this.living;
				   }
				},30000);
			} else {
				this.living = true;
			}
		};  
				
		$doc.onmousemove = function myLivingFunction(){
			$wnd.UserActivity.mouseMove();
		};
	}-*/;
}
