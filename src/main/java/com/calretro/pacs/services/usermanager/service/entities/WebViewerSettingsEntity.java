/*
 * Holds one user's web viewer settings as preference-to-text values; the constructor keeps the
 * given map itself and getSettings returns that same map, so edits through it change this entity.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.preferences.PreferenceEnum;

import java.util.EnumMap;

public class WebViewerSettingsEntity {
 
   private String userId;
   private EnumMap<PreferenceEnum, String> settings = new EnumMap<>(PreferenceEnum.class);
   
   public WebViewerSettingsEntity(String userId, EnumMap<PreferenceEnum, String> settings) {
      this.userId = userId;
      this.settings = settings;
   }
   public String getUserId() {
      return userId;
   }
   public EnumMap<PreferenceEnum, String> getSettings() {
      return settings;
   }
   @Override
   public String toString() {
      return settings.toString();
   }
}
