package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.DbLogEventParam;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Super class for all events. This class is the fundations of every events this
 * class needs too be accessible from the client side.
 * 
 * 
 */
public class Event implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Four-digit year, month and day, an underscore, then 24-hour hour, minute and second, in the
	 * default time zone.
	 */
	private final String DATE_FORMAT = "yyyyMMdd_HHmmss";
	private SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
	protected EventType type;
	protected Date eventDate;

	/**
	 * Create an Event dated now.
	 * 
	 * @param type
	 */
	public Event(EventType type) {
		this.type = type;
		// The timestamp is taken at construction, not at dispatch or logging.
		eventDate = new Date();
	}

	public EventType getType() {
		return type;
	}

	public Date getEventDate() {
		return eventDate;
	}

	public Map<String, Object> getParams() {
		// LinkedHashMap keeps insertion order, so subclasses that call super first list the base
		// entries before their own.
		Map<String, Object> ret = new LinkedHashMap<String, Object>();
		ret.put("Type", type);
		ret.put("Event date", eventDate);
		return ret;
	}

	public Properties getDblogPoperties() {
		// Subclasses start from this object and add their own columns, so the event date is always
		// present.
		Properties logFields = new Properties();
		logFields.setProperty(DbLogEventParam.EVENT_DATE.getColId(), dateToLogString(eventDate));
		return logFields;
	}

	protected String dateToLogString(Date date) {
		return dateFormat.format(date);
	}
	
	/**
	 * Generate the String equivalent in JSON of this event. Subclasses may
	 * override this to add their own properties.
	 */
	public String convertForJSON() {
		StringBuilder build = new StringBuilder();
		// Base events emit an empty data array, e.g.
		// {"eventType":"LOGOFF","eventDataProperty":[]}.
		build.append("{" + EventUtils.generateJASONData("eventType", type.toString())
				+ "," + EventUtils.generateJASONKey("eventDataProperty") + "[]}");

		return build.toString();
	}
	
	/**
	 * Append the parameters describing the event to a string builder.
	 * Subclasses should override this, and add any additional parameters
	 * describing the concrete event.  Provide the special cmd and optionString
	 * arguments to the base class when doing so.
	 * @param cmd - The StringBuilder to add parameters to.
	 * @param optionString - The option string to use when adding parameters.
	 */
	public void appendCmdParams( StringBuilder cmd, String optionString ) {
		// Each parameter is a space, the option, a space, then a quoted Name:value pair. For
		// example, option -p gives -p "EventType:LOGOFF" -p "EventTime:<formatted date>".
		cmd.append(" ").append(optionString).append(" \"");
		cmd.append("EventType:").append(type.name().toUpperCase()).append("\"");
		SimpleDateFormat dtFormat = new SimpleDateFormat(DATE_FORMAT);
		cmd.append(" ").append(optionString).append(" \"");
		cmd.append("EventTime:").append(dtFormat.format(eventDate)).append("\"");
	}
}
