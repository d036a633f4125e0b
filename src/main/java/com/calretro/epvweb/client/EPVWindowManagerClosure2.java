/*
 * Receives the result of the window manager's setup request: success passes the setup to
 * owner.getSetup, and failure logs the error and marks owner.setup_failed.
 */
package com.calretro.epvweb.client;

import com.calretro.epvweb.shared.EPVWebMonitorSetup;
import com.google.gwt.user.client.rpc.AsyncCallback;

class EPVWindowManagerClosure2 implements AsyncCallback<EPVWebMonitorSetup> {
   final EPVWindowManager owner;

   EPVWindowManagerClosure2(EPVWindowManager owner) { this.owner = owner; }

   @Override
   public void onSuccess(EPVWebMonitorSetup result) {
      EPVWebViewer.jsConsoleLog("getSetup Callback SUCCESS");
      owner.getSetup(result);
   }

   @Override
   public void onFailure(Throwable caught) {
      caught.printStackTrace();
      EPVWebViewer.jsConsoleLog("getSetup Callback FAILURE:"+caught);

      owner.setup_failed = true;

      // Clearing the startup flag before calling getWindows means the window fetch runs only on
      // the first failure during startup.
      if (owner.epserv_startup_getsetup) {
         owner.epserv_startup_getsetup = false;
         owner.getWindows();
      }
   }

}
