/*
 * Mirrors EPVWebService for client calls: each method takes the same arguments plus an
 * AsyncCallback that receives the service method's return value, or Void where that method returns
 * nothing.
 */
package com.calretro.epvweb.client;

import com.calretro.epvweb.shared.EPVUserData;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The async counterpart of <code>EPVWebService</code>.
 */
public interface EPVWebServiceAsync {

    void getUserData (String userEmail, AsyncCallback<EPVUserData> cb);
    void getStudyDescriptor(String cuid, String suid, AsyncCallback<String> cb) throws IllegalArgumentException;
    void test(String cuid, String suid, String seriesuid, AsyncCallback<Void> cb);
    void getAcknowledgeMessage(AsyncCallback<String> cb);
    void acknowledgeUser(AsyncCallback<Void> cb);
}
