package com.calretro.pacs.modules.gwt.descriptors.devices;

import java.io.Serializable;

/**
 * The output and the error text of a command run for a device, such as a ping.
 */
public class CommandResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private String result;
    private String error;

    public CommandResult() {
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
