package com.calretro.pacs.modules.gwt.descriptors.settings;

import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;

import java.io.Serializable;

/**
 * Parameters for copying or resetting settings from one user profile to another.
 */
public class SettingProfileParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private UserType fromType;
    private String fromGroupName;
    private String fromName;

    private UserType toType;
    private String toName;

    private SettingProfileParamAction settingsToCopy;
    private SettingProfileParamAction settingsToReset;

    public SettingProfileParam() {
    }

    /**
     * Both action lists start empty; use the add methods to fill them.
     */
    public SettingProfileParam(UserType fromType, String fromGroupName, String fromName, UserType toType, String toName) {
        this.fromType = fromType;
        this.fromGroupName = fromGroupName;
        this.fromName = fromName;
        this.toType = toType;
        this.toName = toName;
        settingsToCopy = new SettingProfileParamAction();
        settingsToReset = new SettingProfileParamAction();

    }

    public UserType getFromType() {
        return fromType;
    }

    public String getFromGroupName() {
        return fromGroupName;
    }

    public String getFromName() {
        return fromName;
    }

    public UserType getToType() {
        return toType;
    }

    public String getToName() {
        return toName;
    }

    public SettingProfileParamAction getSettingsToCopy() {
        return settingsToCopy;
    }

    public SettingProfileParamAction getSettingsToReset() {
        return settingsToReset;
    }

    /**
     * Adds one path to the copy list; the reset methods below do the same for the reset list.
     */
    public void addSingleCopy(String path) {
        settingsToCopy.addSingle(path);
    }

    public void addMultiCopy(SettingProfileParamMulti multi) {
        settingsToCopy.addMulti(multi);
    }

    public void addSingleReset(String path) {
        settingsToReset.addSingle(path);
    }

    public void addMultiReset(SettingProfileParamMulti multi) {
        settingsToReset.addMulti(multi);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("SettingProfile(");
        // A null fromType or toType throws here, for example on an instance built by the
        // no-argument constructor.
        sb.append(" FROM type=" + fromType.toString() + " name=" + fromName + " groupName=" + fromGroupName);
        sb.append(" TO type=" + toType.toString() + " name=" + toName);
        sb.append(" copySettings=" + settingsToCopy + " resetSettings=" + settingsToReset);
        sb.append(")");
        return sb.toString();
    }

}
