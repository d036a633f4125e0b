/*
 * Carries the settings of a notify action, an email string and a users-without-email string, with
 * the type fixed to NOTIFY. In ActionType that kind supports neither chunks nor priors.
 */
package com.calretro.pacs.modules.gwt.descriptors.action;

public class ActionNotifyEditData extends ActionEditData {
    private static final long serialVersionUID = 1L;

    protected String email;
    protected String usersNoEmail;

    public ActionNotifyEditData() {
        setType(ActionType.NOTIFY);
    }

    public ActionNotifyEditData(String listOwner, String listName) {
        super(ActionType.NOTIFY, listOwner, listName);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsersNoEmail() {
        return usersNoEmail;
    }

    public void setUsersNoEmail(String usersNoEmail) {
        this.usersNoEmail = usersNoEmail;
    }
}
