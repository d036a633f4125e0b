/*
 * Adds a device id to a user event. getParams puts it into the inherited ordered map, and
 * getDblogPoperties stores it under the peer device column. Both do this after the superclass has
 * filled in the date and user fields.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.DbLogEventParam;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

import java.util.Map;
import java.util.Properties;

/**
 * This class describe a device event.
 * 
 * 
 */
public class DeviceEvent extends UserEvent {
	private static final long serialVersionUID = 1L;
	protected String deviceId;

	public DeviceEvent(EventType type, String userId, String deviceId) {
		super(type, userId);
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	@Override
	public Map<String, Object> getParams() {
		Map<String, Object> ret = super.getParams();
		ret.put("Device id", deviceId);
		return ret;
	}

	@Override
	public Properties getDblogPoperties() {
		Properties logFields = super.getDblogPoperties();
		// deviceId must be non-null here, because Properties rejects null values.
		logFields.setProperty(DbLogEventParam.PEER_DEVICE.getColId(), deviceId);
		return logFields;
	}
}
