/*
 * Bundles a list of LoginConfirmationTarget entries, a list of message strings and a codeSent flag
 * into one serializable value. Values are set only through the public constructor and read through
 * getters. There are no setters.
 */
package com.calretro.pacs.modules.gwt.descriptors.multilevelconfirm;

import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginConfirmationTarget;

import java.io.Serializable;
import java.util.List;

public class MultilevelConfirmData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Leaves both lists null and codeSent false, so getters on an instance made this way return
     * those defaults.
     */
    protected MultilevelConfirmData() {
    };

    public MultilevelConfirmData(List<LoginConfirmationTarget> targetList, List<String> messageList,
                                 boolean codeSent) {
        // The lists are kept by reference, not copied, so later changes by the caller show through
        // getTargetList and getMessageList.
        this.targetList = targetList;
        this.messageList = messageList;
        this.codeSent = codeSent;
    }

    private List<LoginConfirmationTarget> targetList;
    private List<String> messageList;
    private boolean codeSent;

    public List<LoginConfirmationTarget> getTargetList() {
        return targetList;
    }

    public List<String> getMessageList() {
        return messageList;
    }

    public boolean isCodeSent() {
        return codeSent;
    }
}
