/*
 * Maps setting keys to callbacks that the save handler runs with each saved value after a
 * successful save. The static block registers eight keys. Both methods of every registered
 * callback are empty, so calling them has no effect. Keys that are not registered give null from
 * getCallback, and callers check for that.
 */
package com.calretro.pacs.evo.client.pages.settings;

import com.google.gwt.core.client.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * Contains listeners to the live changes 
 *
 */
public class UserSettingCallback {

  /**
   * Filled once in the static block. Keys must match the setting keys used by the section's
   * settings list, or no callback is found.
   */
  static private Map<String, Callback<String, Throwable>> callMap = new HashMap<String, Callback<String, Throwable>>();

  static {
    callMap.put("THEME", new Callback<String, Throwable>() {
      @Override
      public void onSuccess(String result) {
      }

      @Override
      public void onFailure(Throwable reason) {
      }
    });

    callMap.put("ICON_SCHEME", new Callback<String, Throwable>() {
      @Override
      public void onSuccess(String result) {
      }

      @Override
      public void onFailure(Throwable reason) {
      }
    });

    callMap.put("WORKLIST_POLLTIME", new Callback<String, Throwable>() {
      @Override
      public void onSuccess(String result) {
      }

      @Override
      public void onFailure(Throwable reason) {
      }
    });

    callMap.put("DASHBOARD_POLLTIME", new Callback<String, Throwable>() {
      @Override
      public void onSuccess(String result) {
      }

      @Override
      public void onFailure(Throwable reason) {
      }
    });

    callMap.put("LOGOUT_CONFIRM", new Callback<String, Throwable>() {
      @Override
      public void onSuccess(String result) {
      }

      @Override
      public void onFailure(Throwable reason) {
      }
    });

    callMap.put("DEFAULT_PAGE", new Callback<String, Throwable>() {
      @Override
      public void onSuccess(String result) {
      }

      @Override
      public void onFailure(Throwable reason) {
      }
    });

    callMap.put("MULTILINE_ICONS", new Callback<String, Throwable>() {
      @Override
      public void onSuccess(String result) {
      }

      @Override
      public void onFailure(Throwable reason) {
      }
    });

    callMap.put("AUTO_OPEN", new Callback<String, Throwable>() {
      @Override
      public void onSuccess(String result) {
      }

      @Override
      public void onFailure(Throwable reason) {
      }
    });
  }

  /**
   * Returns null for keys that were never registered, as HashMap.get does.
   */
  public static Callback<String, Throwable> getCallback(String string) {
    return callMap.get(string);
  }
}
