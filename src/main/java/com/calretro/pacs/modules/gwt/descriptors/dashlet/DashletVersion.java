/*
 * Describes a version dashlet of type VERSION that carries a multi-choice setting and server info
 * data grouped by ServerInfoVersionEnum category. Both fields stay null until their setters are
 * called, and the getters return the stored objects as they are.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingKeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingMultiChoice;

public class DashletVersion extends DashletBase {
    private static final long serialVersionUID = 1L;
    private SettingMultiChoice versionSetting;
    /**
     * Maps each server info category to its list of settings, and is protected so subclasses can
     * fill it directly.
     */
    protected KeyValueList<ServerInfoVersionEnum, SettingKeyValueList> versionData;

    public DashletVersion() {
        super(DashletTypeEnum.VERSION);
    }

    public SettingMultiChoice getVersionSetting() {
        return versionSetting;
    }

    public void setVersionSetting(SettingMultiChoice versionSetting) {
        this.versionSetting = versionSetting;
    }

    public KeyValueList<ServerInfoVersionEnum, SettingKeyValueList> getVersionData() {
        return versionData;
    }

    public void setVersionData(KeyValueList<ServerInfoVersionEnum, SettingKeyValueList> versionData) {
        this.versionData = versionData;
    }

}
