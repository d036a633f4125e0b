package com.calretro.rmisubstitute.iface;

/**
 * A call that may be sent by other device types than the default ones; the receiving device
 * accepts it from the devices that may call the types it names.
 */
public interface DeviceTypeOverride<T> {

	T getDevTypesToCall();

}
