/*
 * Pairs a device with the service-user session created for it, as stored per IP by DeviceCache.
 * Both are set once in the constructor and have no setters.
 */
package com.calretro.iface.wormhole;

import com.calretro.pacs.modules.gwt.descriptors.devices.BaseDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.ServiceDevice;
import com.calretro.pacs.services.usermanager.client.Session;

public class DeviceCacheEntry<T extends BaseDevice & ServiceDevice> {
    T device;
    Session session;

    public DeviceCacheEntry( T device, Session session ) {
        this.device = device;
        this.session = session;
    }


    public T getDevice() {
        return device;
    }

    public Session getSession() {
        return session;
    }

}
