/*
 * Callback for logouts; LogoutEvent.dispatch passes itself to onLogout.
 */
package com.calretro.pacs.evo.client.pages.login;

import com.google.gwt.event.shared.EventHandler;

public interface LogoutHandler extends EventHandler {
   void onLogout(LogoutEvent evt);
}
