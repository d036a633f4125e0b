/*
 * GWT RPC interface on the shared viewer path that fetches a monitor setup by a config string and
 * saves one for a user.
 */
package com.calretro.epvweb.shared;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath("../../EPVWeb/epvweb/epv")
public interface EPVWebMonitorService extends RemoteService {
  public EPVWebMonitorSetup getSetup(String cfg);
  public void saveSetup(String user, EPVWebMonitorSetup ms);
}
