/*
 * Asynchronous counterparts of the layout service calls, each with an added AsyncCallback. The
 * single-argument getLayout returns a GWT Request handle, which lets the caller cancel that
 * pending call or check whether it is still pending; every other method returns void.
 */
package com.calretro.epvweb.shared;

import com.google.gwt.http.client.Request;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public interface EPVWebLayoutServiceAsync {
	Request getLayout(String user, AsyncCallback<EPVWebLayoutSetup> callback);
	void getLayout(String user, String desc, AsyncCallback<EPVWebLayoutSetup> callback);
	void saveLayout(String user, EPVWebLayoutSetup layout, AsyncCallback<Void> callback);
	void saveLayout(String user, String desc, EPVWebLayoutSetup layout, AsyncCallback<Void> callback);
	void deleteLayout(String user, AsyncCallback<Void> callback);
	void deleteLayout(String user, String desc, AsyncCallback<Void> callback);
	void getLayoutsList(AsyncCallback<List<String>> callback);
	void getLayoutsList(String user, AsyncCallback<List<String>> callback);
}
