/*
 * Describes one contact slot (three email, two phone) that can be picked for login confirmation,
 * with its address, display label and a selected flag. The constructor derives the auth type from
 * the slot: email slots give email, phone slots give sms. Callers toggle selection afterwards with
 * setSelected.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings.user;

import com.calretro.pacs.modules.gwt.descriptors.multilevelconfirm.PendingContactsEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.LoginAuthType;

import java.io.Serializable;

public class LoginConfirmationTarget implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum ID {EMAIL1, EMAIL2, EMAIL3, PHONE1, PHONE2}

    // default constructor no-op
    public LoginConfirmationTarget() {
    }

    /**
     * Every new target starts unselected. A null in_id throws NullPointerException, because
     * getAuthTypeFor switches on it.
     */
    public LoginConfirmationTarget(ID in_id, String in_target, String in_label) {
        this.authType=getAuthTypeFor(in_id);
        this.id=in_id;
        this.target=in_target;
        this.label=in_label;
        this.selected=false;
    }

    public LoginAuthType getAuthTypeFor(ID in_id) {
        switch (in_id) {
            case EMAIL1:
            case EMAIL2:
            case EMAIL3:
                return LoginAuthType.email;
            case PHONE1:
            case PHONE2:
                return LoginAuthType.sms;
            default:
                return LoginAuthType.single;
        }
    }
    private LoginAuthType authType;
    private ID id;
    private String target;
    private String label;
    private boolean selected;

    public LoginAuthType getAuthType() {
        return authType;
    }

    /**
     * The contact slot of this target; ID and PendingContactsEnum name the same slots.
     */
    public PendingContactsEnum getId() {
        // The lookup is by constant name, so PHONE2 becomes PendingContactsEnum.PHONE2; a name
        // missing there throws IllegalArgumentException.
        return id == null ? null : PendingContactsEnum.valueOf(id.name());
    }

    public String getTarget() {
        return target;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
