/*
 * Pairs an old-password text setting with a new-password setting under one id, along with the
 * inherited pending flag. The pair is set only through the constructor.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

public class SettingPendingPassword extends SettingPendingFields {

    private static final long serialVersionUID = 1L;

    private SettingText settingOld;
    private SettingNewPassword settingNew;

    protected SettingPendingPassword() {
    }

    public SettingPendingPassword(String id, SettingText settingOld, SettingNewPassword settingNew,boolean pending) {
        super(id, pending);
        this.settingOld = settingOld;
        this.settingNew = settingNew;
    }

    public SettingText getSettingOld() {
        return this.settingOld;
    }

    public SettingNewPassword getSettingNew() {
        return this.settingNew;
    }
}
