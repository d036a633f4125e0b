package com.calretro.pacs.modules.gwt.descriptors.usermanager;

import java.io.Serializable;

/**
 * One imported action of a user, as the import lists it: the list owner, the list, the action type
 * and whether it is enabled.
 */
public class UserActionEnabled implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userId;
    private String listName;
    private String actionType;
    private boolean enabled;

    public UserActionEnabled() {
    }

    public UserActionEnabled(String userId, String listName, String actionType, boolean enabled) {
        this.userId = userId;
        this.listName = listName;
        this.actionType = actionType;
        this.enabled = enabled;
    }

    public String getUserId() {
        return userId;
    }

    public String getListName() {
        return listName;
    }

    public String getActionType() {
        return actionType;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
