package com.calretro.pacs.services.settings.service.devices;

import com.calretro.pacs.modules.gwt.descriptors.devices.DicomDevice;

/**
 * Settings of a child server of this one in the server hierarchy.
 */
public class Child extends DicomBase {

    protected Child() {
        super();
    }

    protected Child(DicomDevice device, String userId, String sessionId) {
        super(device, userId, sessionId);
    }

    @Override
    boolean hasQRFilter() {
        return false;
    }

    @Override
    boolean hasLocalIps() {
        return true;
    }
}
