/*
 * Callback for completed logins; LoginEvent.dispatch passes itself to onLogin.
 */
package com.calretro.pacs.evo.client.pages.login;

import com.google.gwt.event.shared.EventHandler;

public interface LoginHandler extends EventHandler {
   void onLogin(LoginEvent evt);
}
