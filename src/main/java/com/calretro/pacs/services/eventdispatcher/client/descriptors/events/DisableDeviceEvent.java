/*
 * Builds the audit event for disabling a device for a number of hours. It stores the hours as the
 * timeout and adds that timeout to the parameters inherited from DeviceEvent.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

import java.util.Map;

public class DisableDeviceEvent extends DeviceEvent{

	private static final long serialVersionUID = 1L;
	/**
	 * Holds the intervalHours value passed to the factory. Nothing here converts it to another
	 * unit.
	 */
	protected int timeout;

	protected DisableDeviceEvent(String ident, String executor, String sessionId, DeviceType deviceType, String deviceId, int timeout) {
		super(ident, EventType.DISABLE_DEVICE, executor, sessionId, deviceType, deviceId);
		this.timeout = timeout;
	}

	/**
	 * For example, intervalHours 24 gives "... device d1 for 24 hours" and a timeout of 24. No
	 * range check is done, so 0 or negative values are stored as given.
	 */
	public static DisableDeviceEvent createDisableEvent(String ident, String executor, String sessionId, DeviceType deviceType, String deviceId, int intervalHours){
		DisableDeviceEvent event = new DisableDeviceEvent(ident, executor, sessionId, deviceType, deviceId, intervalHours);
		event.setInformation(executor+" disabled "+deviceType.name()+" device "+deviceId+" for "+intervalHours+" hours");
		return event;
	}
		
	public int getTimeout() {
		return timeout;
	}
	
	/**
	 * Appends "Device timeout" after Type, Event date and Device id. For example, 24 becomes "24".
	 */
	public Map<String,String> getParams(){
		Map<String, String> ret = super.getParams();
		ret.put("Device timeout", String.valueOf(timeout));
		return ret;
	}
}
