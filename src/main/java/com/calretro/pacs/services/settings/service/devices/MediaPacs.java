package com.calretro.pacs.services.settings.service.devices;

import com.calretro.pacs.modules.gwt.descriptors.devices.DicomDevice;

/**
 * Settings of a media PACS: the DICOM node that media creators send the media content to.
 */
public class MediaPacs extends DicomBase {

    protected MediaPacs() {
        super();
    }

    protected MediaPacs(DicomDevice device, String userId, String sessionId) {
        super(device, userId, sessionId);
    }

    @Override
    boolean hasQRFilter() {
        return false;
    }

    @Override
    boolean hasLocalIps() {
        return false;
    }
}
