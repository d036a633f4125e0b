package com.calretro.pacs.services.settings.service.devices;

import com.calretro.pacs.modules.gwt.descriptors.devices.DicomDevice;

/**
 * Settings of a DICOM device; what it may query and retrieve here can be limited by a QR filter.
 */
public class Dicom extends DicomBase {

    protected Dicom() {
        super();
    }

    protected Dicom(DicomDevice device, String userId, String sessionId) {
        super(device, userId, sessionId);
    }

    @Override
    boolean hasQRFilter() {
        return true;
    }

    @Override
    boolean hasLocalIps() {
        return false;
    }
}
