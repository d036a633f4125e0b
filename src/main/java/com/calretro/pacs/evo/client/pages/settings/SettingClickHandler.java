/*
 * Callback that receives the setting whose control was clicked.
 */
package com.calretro.pacs.evo.client.pages.settings;

import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;

public interface SettingClickHandler {

    void onSettingClick(SettingType source);

}
