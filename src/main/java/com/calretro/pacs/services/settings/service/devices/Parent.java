package com.calretro.pacs.services.settings.service.devices;

import com.calretro.pacs.modules.gwt.descriptors.devices.DicomDevice;

/**
 * Settings of the parent server of this one in the server hierarchy.
 */
public class Parent extends DicomBase {

    protected Parent() {
        super();
    }

    protected Parent(DicomDevice device, String userId, String sessionId) {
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
