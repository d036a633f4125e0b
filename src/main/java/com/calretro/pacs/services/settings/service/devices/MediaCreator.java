/*
 * DicomBase handler for media creator servers: its two flag overrides give it no QR filter but
 * local IPs.
 */
package com.calretro.pacs.services.settings.service.devices;

import com.calretro.pacs.modules.gwt.descriptors.devices.DicomDevice;

/**
 * Settings of a media creator server.
 */
public class MediaCreator extends DicomBase {

    protected MediaCreator() {
        super();
    }

    /**
     * Device.persistDevice builds this for MEDIA_CREATOR after casting to DicomDevice.
     */
    protected MediaCreator(DicomDevice device, String userId, String sessionId) {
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
