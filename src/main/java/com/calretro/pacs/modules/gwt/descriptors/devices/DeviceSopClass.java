package com.calretro.pacs.modules.gwt.descriptors.devices;

import java.io.Serializable;

/**
 * A SOP class a DICOM device accepts: its UID and its name.
 */
public class DeviceSopClass implements Serializable {
    private static final long serialVersionUID = 1L;

    private String uid;
    private String name;

    public DeviceSopClass() {
    }

    public DeviceSopClass(String uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }
}
