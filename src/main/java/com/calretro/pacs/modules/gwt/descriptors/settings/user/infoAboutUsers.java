/*
 * Serializable pair of a user count and a flag for an administrator account, with plain accessors.
 * Nothing ties the two together, so a count of 0 with the flag true is accepted.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings.user;

import java.io.Serializable;

/**
 * How many user accounts there are, and whether any of them has administrator rights.
 */
public class infoAboutUsers implements Serializable {
    private static final long serialVersionUID = 1L;

    private int usersNum;
    private boolean existsAdminUser;

    /**
     * Leaves usersNum at 0 and existsAdminUser false until the setters run.
     */
    public infoAboutUsers() {
    }

    public infoAboutUsers(int usersNum, boolean existsAdminUser) {
        this.usersNum = usersNum;
        this.existsAdminUser = existsAdminUser;
    }

    public int getUsersNum() {
        return usersNum;
    }

    public void setUsersNum(int usersNum) {
        this.usersNum = usersNum;
    }

    public boolean isExistsAdminUser() {
        return existsAdminUser;
    }

    public void setExistsAdminUser(boolean existsAdminUser) {
        this.existsAdminUser = existsAdminUser;
    }
}
