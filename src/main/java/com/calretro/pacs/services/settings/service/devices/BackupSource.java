package com.calretro.pacs.services.settings.service.devices;

import com.calretro.pacs.modules.gwt.descriptors.devices.DicomDevice;

/**
 * Settings of a server that backs its studies up to this one.
 */
public class BackupSource extends DicomBase {

    protected BackupSource() {
        super();
    }

    protected BackupSource(DicomDevice device, String userId, String sessionId) {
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
