/*
 * GWT RPC interface, on the same servlet path as the other viewer services, that gets, saves and
 * deletes a user's layout setup and lists saved layout names. Each call works on either the
 * default or one picked by a description string.
 */
package com.calretro.epvweb.shared;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;

@RemoteServiceRelativePath("../../EPVWeb/epvweb/epv")
public interface EPVWebLayoutService extends RemoteService {
  public EPVWebLayoutSetup getLayout(String user);
  public EPVWebLayoutSetup getLayout(String user, String desc);
  public void saveLayout(String user, EPVWebLayoutSetup layout);
  public void saveLayout(String user, String desc, EPVWebLayoutSetup layout);
  public void deleteLayout(String user);
  public void deleteLayout(String user, String desc);
  public List<String> getLayoutsList();
  public List<String> getLayoutsList(String user);
}
