package com.calretro.pacs.modules.gwt.descriptors.settings;

import java.io.Serializable;

/**
 * What the multilevel authentication setting holds for one login auth type: whether it is on, its
 * shown label and whether users cannot sign in with it.
 */
public class AuthTypeSettingData implements Serializable {

    private static final long serialVersionUID = 1L;
    private boolean value;
    private String label;
    private boolean userCannotLogin;

    public AuthTypeSettingData() {
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean getUserCannotLogin() {
        return userCannotLogin;
    }

    public void setUserCannotLogin(boolean userCannotLogin) {
        this.userCannotLogin = userCannotLogin;
    }
}
