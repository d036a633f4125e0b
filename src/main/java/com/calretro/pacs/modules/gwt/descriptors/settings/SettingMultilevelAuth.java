/*
 * Records, for each login authentication type, whether it is enabled, its localized label and
 * whether users cannot log in with it. The data sits in a list indexed by the type's ordinal,
 * which gets one entry per type when the setting is built with an id. The enabled types convert to
 * and from a comma-separated string.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import java.util.ArrayList;
import java.util.List;

public class SettingMultilevelAuth extends SettingType {

    private static final long serialVersionUID = 1L;
    public static final String AUTHLIST_SEPARATOR = ",";
    private List<AuthTypeSettingData> settingData;

    public SettingMultilevelAuth() {
    }

    public SettingMultilevelAuth(ServerSetting ss) {
        this(ss.name());
    }

    public SettingMultilevelAuth(String id) {
        super(id);
        initialize();
    }

    /**
     * Adds exactly one entry per LoginAuthType value, in ordinal order, which lets every accessor
     * index by ordinal; the no-arg constructor skips this and leaves settingData null.
     */
    private void initialize() {

        settingData = new ArrayList<AuthTypeSettingData>();

        // one entry per auth type, indexed by ordinal
        for (LoginAuthType authType : LoginAuthType.values()) {
            settingData.add(new AuthTypeSettingData());
        }
    }

    public boolean getValue(LoginAuthType authType) {

        return settingData.get(authType.ordinal()).getValue();

    }

    public void setValue(LoginAuthType authType, boolean value) {
        settingData.get(authType.ordinal()).setValue(value);
    }

    /**
     * Enables each listed type, and types not listed keep their earlier flag, so this adds to the
     * selection rather than replacing it. Each part goes through LoginAuthType.getValue, and
     * valuelist must be non-null.
     */
    @Override
    public void setStringValue(String valuelist) {

        String[] chosenValues = valuelist.split(AUTHLIST_SEPARATOR);

        for (String authTypeText : chosenValues) {
            settingData.get(LoginAuthType.getValue(authTypeText).ordinal()).setValue(true);
        }
    }

    /**
     * Lists the enabled types in ordinal order, joined by commas; when none is enabled it returns
     * LoginAuthType.getDefaultSetting() instead of an empty string.
     */
    @Override
    public String getStringValue() {

        String valuelist = "";

        for (LoginAuthType authType : LoginAuthType.values()) {
            if (settingData.get(authType.ordinal()).getValue() == true) {
                valuelist += authType.toString() + AUTHLIST_SEPARATOR;
            }
        }

        if (valuelist.length() > 0) {
            valuelist = valuelist.substring(0, valuelist.length() - AUTHLIST_SEPARATOR.length());
        } else {
            valuelist = LoginAuthType.getDefaultSetting();
        }

        return valuelist;
    }

    public String getLocalizedLabel(LoginAuthType authType) {
        return settingData.get(authType.ordinal()).getLabel();
    }

    public void setLocalizedLabel(LoginAuthType authType, String text) {
        settingData.get(authType.ordinal()).setLabel(text);
    }

    public boolean getUsersCannotLogin(LoginAuthType authType) {
        return settingData.get(authType.ordinal()).getUserCannotLogin();
    }

    public void setUserCannotLogin(LoginAuthType authType, boolean usersCannotLogin) {
        settingData.get(authType.ordinal()).setUserCannotLogin(usersCannotLogin);
    }
}
