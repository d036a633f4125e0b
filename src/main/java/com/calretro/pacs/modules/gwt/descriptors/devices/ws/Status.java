package com.calretro.pacs.modules.gwt.descriptors.devices.ws;

import java.io.Serializable;

/**
 * A report status a web service device can be triggered by: its id and its shown label.
 */
public class Status implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String label;

    public Status() {
    }

    public Status(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
