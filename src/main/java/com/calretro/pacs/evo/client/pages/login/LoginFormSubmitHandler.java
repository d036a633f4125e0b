/*
 * Receives login form submissions sent by LoginFormSubmitEvent.fire or by dispatch.
 */
package com.calretro.pacs.evo.client.pages.login;

import com.google.gwt.event.shared.EventHandler;

public interface LoginFormSubmitHandler extends EventHandler {
   void onLoginFormSubmit(LoginFormSubmitEvent parserEvent);
}
