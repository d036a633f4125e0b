/*
 * Request for a MESSAGES dashlet update, built with one of four constructors, each of which takes
 * one more argument than the one before. Only the four-argument form, which takes a user id, sets
 * admin to true.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import java.io.Serializable;
import java.util.Date;

public class UpdateParamsMessages extends UpdateParams implements Serializable {
    private static final long serialVersionUID = 1L;
    public Date lastMessageDate;
    /**
     * When a shorter constructor is used, expiration keeps -1 and history_length keeps 0, while
     * userid stays null and admin stays false.
     */
    public int expiration = -1;
    public int history_length = 0;
    public String userid = null;
    public boolean admin = false;

    protected UpdateParamsMessages() {
    }

    public UpdateParamsMessages(Date lastMessageDate) {
        super(DashletTypeEnum.MESSAGES);

        this.lastMessageDate = lastMessageDate;
    }

    public UpdateParamsMessages(Date lastMessageDate, int expiration) {
        super(DashletTypeEnum.MESSAGES);

        this.lastMessageDate = lastMessageDate;
        this.expiration = expiration;
    }

    public UpdateParamsMessages(Date lastMessageDate, int expiration, int history_length) {
        super(DashletTypeEnum.MESSAGES);

        this.lastMessageDate = lastMessageDate;
        this.expiration = expiration;
        this.history_length = history_length;
    }

    public UpdateParamsMessages(Date lastMessageDate, int expiration, int history_length, String userid) {
        super(DashletTypeEnum.MESSAGES);

        this.lastMessageDate = lastMessageDate;
        this.expiration = expiration;
        this.history_length = history_length;

        this.userid = userid;
        // Passing a userid is what marks the request as admin, and no other constructor sets
        // admin.
        admin = true;
    }
}
