/*
 * Adds the acting user's id to an event. Subclasses such as DeviceEvent and LocationEvent call
 * super first and then add their own entries, so parameter maps list type, date and user id,
 * followed by the subclass fields in insertion order.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.DbLogEventParam;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

import java.util.Map;
import java.util.Properties;

/**
 * This describe an user event. It includes its userId.
 * 
 * 
 */
public class UserEvent extends Event {
	private static final long serialVersionUID = 1L;
	protected String userId;

	public UserEvent(EventType type, String userId) {
		super(type);
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	@Override
	public Map<String, Object> getParams() {
		Map<String, Object> ret = super.getParams();
		ret.put("User id", userId);
		return ret;
	}

	@Override
	public Properties getDblogPoperties() {
		Properties logFields = super.getDblogPoperties();
		// A null userId makes setProperty throw, because Properties rejects null values.
		logFields.setProperty(DbLogEventParam.USER_ID.getColId(), userId);
		return logFields;
	}

}
