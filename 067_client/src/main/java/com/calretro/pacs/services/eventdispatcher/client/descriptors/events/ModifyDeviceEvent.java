/*
 * Adds a description of changed values to a device event. It extends both the inherited parameter
 * map and the database log fields, where the description goes under the changed-value column after
 * the date, user and device fields are set.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.DbLogEventParam;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

import java.util.Map;
import java.util.Properties;

/**
 * This class describe a modified event. It adds the changed values between the
 * new device and the old device.
 * 
 * 
 */
public class ModifyDeviceEvent extends DeviceEvent {
	private static final long serialVersionUID = 1L;
	protected String changedValues;

	public ModifyDeviceEvent(EventType type, String userId, String deviceId, String changedValues) {
		super(type, userId, deviceId);
		this.changedValues = changedValues;
	}

	public String getChengedValues() {
		return changedValues;
	}

	@Override
	public Map<String, Object> getParams() {
		Map<String, Object> ret = super.getParams();
		ret.put("Changed values", changedValues);
		return ret;
	}
	@Override
	public Properties getDblogPoperties() {
		Properties logFields = super.getDblogPoperties();
		// changedValues must be non-null here, because Properties rejects null values;
		// getChengedValues is its getter.
		logFields.setProperty(DbLogEventParam.CHANGED_VALUE.getColId(), changedValues);
		return logFields;
	}

}
