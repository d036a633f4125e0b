/*
 * Describes a profile copy request: the source profile's type, group and name, whether it is read
 * composed, the target type and name, and two action lists of setting paths, one to copy and one
 * to reset. The add methods build up single paths and multi entries in these lists, and toString
 * prints the whole request.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;

import java.io.Serializable;

public class SettingProfileParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private UserType fromType;
    private String fromGroupName;
    private String fromName;
    private boolean composed;

    private UserType toType;
    private String toName;

    /**
     * Only the argument constructors create these two lists; after the no-arg constructor they are
     * null, so the add methods need one of the other constructors.
     */
    private SettingProfileParamAction settingsToCopy;
    private SettingProfileParamAction settingsToReset;

    public SettingProfileParam() {
    }

    /**
     * composed stays false with this constructor.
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

    /**
     * As above, with whether the source profile is read composed (with what it inherits).
     */
    public SettingProfileParam(UserType fromType, String fromGroupName, String fromName, boolean composed, UserType toType, String toName) {
        this(fromType, fromGroupName, fromName, toType, toName);
        this.composed = composed;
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

    public boolean isComposed() {
        return composed;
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

    public void addSingleCopy(String path) {
        settingsToCopy.addSingle(path);
    }

    public void addMultiCopy(SettingProfileParamMulti multi) {
        settingsToCopy.addMulti(multi);
    }

    /**
     * Adds one path that the request acts on (copied, or deleted by a delete request); it stands
     * in the copy list.
     */
    public void addSingle(String path) {
        addSingleCopy(path);
    }

    /**
     * Delegates like addSingle, so the multi entry also lands in the copy list.
     */
    public void addMulti(SettingProfileParamMulti multi) {
        addMultiCopy(multi);
    }

    /**
     * Adds the path to the reset list; the copy and reset lists are separate objects, so an entry
     * in one does not affect the other.
     */
    public void addSingleReset(String path) {
        settingsToReset.addSingle(path);
    }

    public void addMultiReset(SettingProfileParamMulti multi) {
        settingsToReset.addMulti(multi);
    }

    /**
     * Prints the source, the target and both action lists. fromType and toType must be non-null,
     * because their toString is called directly, while null names print as "null".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("SettingProfile(");
        sb.append(" FROM type=" + fromType.toString() + " name=" + fromName + " groupName=" + fromGroupName);
        sb.append(" TO type=" + toType.toString() + " name=" + toName);
        sb.append(" copySettings=" + settingsToCopy + " resetSettings=" + settingsToReset);
        sb.append(")");
        return sb.toString();
    }

}
