package com.calretro.pacs.services.settings.service.devices;

import com.calretro.pacs.modules.gwt.descriptors.devices.DicomDevice;

/**
 * Settings of the server this one backs its studies up to.
 */
public class BackupTarget extends DicomBase {

    protected BackupTarget() {
        super();
    }

    protected BackupTarget(DicomDevice device, String userId, String sessionId) {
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
