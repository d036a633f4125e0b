/*
 * Gives devices of unknown type a concrete class, creating an empty UnknownDevice whatever type is
 * passed in and doing nothing on delete.
 */
package com.calretro.pacs.services.settings.service.devices;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.UnknownDevice;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.services.usermanager.client.Session;

public class Unknown extends Device<UnknownDevice> {
    @Override
    protected UnknownDevice newDevice(final DeviceType type) {
        return new UnknownDevice();
    }

    @Override
    public void onDelete(final Session session, final String id) throws UserlandException {

    }
}
