/*
 * GWT RPC interface, on the same servlet path as the layout, monitor and hanging services, that
 * saves, loads, deletes and lists a user's settings. Each call works on either the default entry
 * or one picked by extra string arguments. Only the single-argument loadSettings is marked
 * NoLoginRequired.
 */
package com.calretro.epvweb.shared;

import com.calretro.epvlib.erbase.EPVUserSettingsData;
import com.calretro.pacs.modules.gwt.session.NoLoginRequired;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.ArrayList;

@RemoteServiceRelativePath("../../EPVWeb/epvweb/epv")
public interface EPVUserSettingsService extends RemoteService {
  public void saveSettings(String user, EPVUserSettingsData settings);
  public void saveSettings(String user, String ft, String desc, EPVUserSettingsData settings);
  @NoLoginRequired
  public EPVUserSettingsData loadSettings(String user);
  public EPVUserSettingsData loadSettings(String user, String ft, String desc);
  public void deleteSettings(String user);
  public void deleteSettings(String user, String desc);
  public ArrayList<String> getSavedSettingsList();
  public ArrayList<String> getSavedSettingsList(String user);
  
}
