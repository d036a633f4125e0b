/*
 * Checked exception carrying two texts: a user-facing message, which is also passed to the
 * superclass as getMessage, and a separate message meant for logs. The second constructor also
 * records an underlying cause.
 */
package com.calretro.pacs.services.settings.service.toolbox;

import java.io.Serializable;

public class DeviceSettingException extends Exception implements Serializable {
    private static final long serialVersionUID = 1L;
    
    protected String messageToUser;
    protected String messageToLog;
    
    public DeviceSettingException(String messageToUser, String messageToLog) {
        // getMessage() therefore returns the same text as getMessageToUser().
        super(messageToUser);
        this.messageToUser = messageToUser;
        this.messageToLog = messageToLog;
    }
    
    public DeviceSettingException(String messageToUser, String messageToLog, Throwable cause) {
        super(messageToUser, cause);
        this.messageToUser = messageToUser;
        this.messageToLog = messageToLog;
    }

    public String getMessageToUser() {
        return messageToUser;
    }

    public String getMessageToLog() {
        return messageToLog;
    }

    
}
