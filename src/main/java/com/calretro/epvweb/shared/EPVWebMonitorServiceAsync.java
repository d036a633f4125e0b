/*
 * Asynchronous counterparts of getSetup and saveSetup, each answering through an AsyncCallback.
 */
package com.calretro.epvweb.shared;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface EPVWebMonitorServiceAsync {
	void getSetup(String cfg, AsyncCallback<EPVWebMonitorSetup> callback);
	void saveSetup(String user, EPVWebMonitorSetup ms, AsyncCallback<Void> callback);
}
