/*
 * Maps a setting to its editing widget and copies a widget's value back into the setting.
 */
package com.calretro.pacs.evo.client.pages.settings;

import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;
import com.google.gwt.user.client.ui.Widget;

interface SettingsWidgetMapper {

    Widget getControlWidget(SettingType setting, SettingClickHandler settingClickHandler);

    void updateSettingFromWidget(SettingType setting, Widget widget);
}
