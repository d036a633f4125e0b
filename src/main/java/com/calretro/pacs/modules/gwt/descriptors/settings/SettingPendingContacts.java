/*
 * Bundles pending contact data: email and phone settings, a multi-factor flag and its options,
 * plus the pending flag held by the parent. This class adds no setters, so these values are fixed
 * once constructed; only the pending flag can change, through the parent's setPending.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

public class SettingPendingContacts extends SettingPendingFields {

    private static final long serialVersionUID = 1L;
    private SettingEmail email;
    private SettingPhone phone;
    private boolean mfa;
    private SettingMFAOptions mfaOptions;

    protected SettingPendingContacts() {
    }

    public SettingPendingContacts(String id, SettingEmail email, SettingPhone phone, boolean pending, boolean mfa,
            SettingMFAOptions mfaOptions) {
        super(id, pending);
        this.email = email;
        this.phone = phone;
        this.mfa = mfa;
        this.mfaOptions = mfaOptions;
    }

    public SettingEmail getEmail() {
        return this.email;
    }

    public SettingPhone getPhone() {
        return this.phone;
    }
    
    public boolean isMfa(){
        return mfa;
    }

    public SettingMFAOptions getMFAOptions(){
        return mfaOptions;
    }
}
