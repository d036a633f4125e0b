/*
 * GWT RPC interface on the shared viewer servlet path, exposing one call that returns a String.
 */
package com.calretro.epvweb.shared;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath("../../EPVWeb/epvweb/epv")
public interface EPVHangingService extends RemoteService {
  String getXml();
}
