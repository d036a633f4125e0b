/*
 * Asynchronous counterparts of the settings service calls, each with an added AsyncCallback that
 * carries the result, or Void for saves and deletes. GWT pairs these methods with the synchronous
 * interface by name and parameter list, so adding or changing a call in one interface needs the
 * same change here.
 */
package com.calretro.epvweb.shared;

import com.calretro.epvlib.erbase.EPVUserSettingsData;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.ArrayList;

@RemoteServiceRelativePath("epv")
public interface EPVUserSettingsServiceAsync {
  void saveSettings(String user, EPVUserSettingsData settings, AsyncCallback<Void> callback);
  void loadSettings(String user, AsyncCallback<EPVUserSettingsData> callback);
  void deleteSettings(String user, AsyncCallback<Void> callback);
  void loadSettings(String user, String ft, String desc, AsyncCallback<EPVUserSettingsData> callback);
  void saveSettings(String user, String fromtemplate, String settings_desc, EPVUserSettingsData settings, AsyncCallback<Void> callback);
  void getSavedSettingsList(AsyncCallback<ArrayList<String>> callback);
  void getSavedSettingsList(String user, AsyncCallback<ArrayList<String>> callback);
  void deleteSettings(String user, String desc, AsyncCallback<Void> callback);
}
