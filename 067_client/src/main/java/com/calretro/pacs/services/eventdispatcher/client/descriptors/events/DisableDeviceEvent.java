package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

import java.util.Map;

/**
 * This class describe a disable device event. It adds the timeout where the
 * device is disabled.
 * 
 * 
 */
public class DisableDeviceEvent extends DeviceEvent {
	private static final long serialVersionUID = 1L;
	/**
	 * The timeout is reported only through getParams. It adds no db log column, so the log fields
	 * stay those of DeviceEvent.
	 */
	protected int timeout;

	public DisableDeviceEvent(String userId, String deviceId, int timeout) {
		super(EventType.DISABLE_DEVICE, userId, deviceId);
		this.timeout = timeout;
	}

	public int getTimeout() {
		return timeout;
	}

	@Override
	public Map<String, Object> getParams() {
		Map<String, Object> ret = super.getParams();
		ret.put("Device timeout", timeout);
		return ret;
	}

}
