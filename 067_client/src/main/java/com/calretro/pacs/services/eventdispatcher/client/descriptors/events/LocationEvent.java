/*
 * Adds a numeric location id to a user event. The id is appended to the inherited parameter map
 * and written as a decimal string under the location id column of the database log fields.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.DbLogEventParam;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

import java.util.Map;
import java.util.Properties;

public class LocationEvent extends UserEvent {

	private static final long serialVersionUID = 1L;
	protected int locationId;

	public LocationEvent(EventType type, String userName, int locationId) {
		super(type, userName);
		this.locationId = locationId;

	}

	public int getLocationId() {
		return locationId;
	}

	@Override
	public Map<String, Object> getParams() {
		Map<String, Object> ret = super.getParams();
		ret.put("Location id", locationId);
		return ret;
	}

	@Override
	public Properties getDblogPoperties() {
		Properties logFields = super.getDblogPoperties();
		// String.valueOf turns id 42 into "42", since Properties holds string values only.
		logFields.setProperty(DbLogEventParam.LOCATION_ID.getColId(), String.valueOf(locationId));
		return logFields;
	}

}
