/*
 * Holds one node of the settings tree before widgets are built: either a single setting, which
 * makes a leaf whose label comes from the setting, or a labelled list of child items, which makes
 * a branch. A non-null contents list marks a branch even when the list is empty.
 */
package com.calretro.pacs.evo.client.pages.adminprefs;

import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;

import java.util.List;

public class AdminPrefsSettingsItem {

  protected String localizedLabel;
  protected List<AdminPrefsSettingsItem> contents;
  protected SettingType setting;

  public AdminPrefsSettingsItem(SettingType setting) {
    this.localizedLabel = setting.getLocalizedLabel();
    this.setting = setting;
  }

  public AdminPrefsSettingsItem(String localizedLabel, List<AdminPrefsSettingsItem> contents) {
    this.localizedLabel = localizedLabel;
    this.contents = contents;
    this.setting = null;
  }

  /**
   * @return the label
   */
  public String getLocalizedLabel() {
    return localizedLabel;
  }

  /**
   * @param localizedLabel the label to set
   */
  public void setLocalizedLabel(String localizedLabel) {
    this.localizedLabel = localizedLabel;
  }

  /**
   * @return the contents
   */
  public List<AdminPrefsSettingsItem> getContents() {
    return contents;
  }

  /**
   * @return the setting
   */
  public SettingType getSetting() {
    return setting;
  }

}
