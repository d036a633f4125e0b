/*
 * Declares the synchronous GWT RPC interface, reached at a path relative to the module base URL,
 * for user data, study descriptors, a test call and user acknowledgement.
 */
package com.calretro.epvweb.client;

import com.calretro.epvweb.shared.EPVUserData;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * The client side stub for the RPC service.
 */
@RemoteServiceRelativePath("../../EPVWeb/epvweb/epv")
public interface EPVWebService extends RemoteService {
    EPVUserData getUserData(String user);
    String getStudyDescriptor(String cuid, String suid) throws IllegalArgumentException;
    void test(String cuid, String suid, String seriesid);
    String getAcknowledgeMessage();
    void acknowledgeUser();
}
