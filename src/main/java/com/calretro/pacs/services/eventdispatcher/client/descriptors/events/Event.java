/*
 * Gives every event a type, a creation timestamp and a target. It exposes these as an ordered
 * parameter map, a small JSON string, and quoted command-line options. Equality and hashing use
 * only type and target, never the timestamp. The shared date formatter gives the stamp used by
 * dateToLogString and appendCmdParams.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The abstract event class.
 *
 */
public abstract class Event implements Serializable{

	private static final long serialVersionUID = 1L;
	public static final String EVENT_PARAM_DATE="Event date";
	public static final String EVENT_PARAM_TYPE="Type";
	protected EventType type;
	protected Date eventDate;
	/**
	 * Every event starts as NOT_TARGETED with a null target id, unless a constructor or setTarget
	 * replaces it.
	 */
	protected EventTarget target = new EventTarget(EventTarget.TargetType.NOT_TARGETED, null);
	
	/**
	 * Leaves type and eventDate null. getParams, appendCmdParams and convertForJSON read both
	 * fields.
	 */
	public Event(){}
	
	/**
	 * Stamps creation time from the current clock. The other typed constructors chain here, so
	 * they get the stamp too.
	 */
	protected Event(EventType type){		
		this.type = type;
		eventDate = new Date();
	}
	
	protected Event(EventType type, EventTarget target){
		this(type);
		this.target = target;
	}


	/**
	 * Leaves eventDate out, so two events of the same type and target hash and compare alike even
	 * if created at different times.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((target == null) ? 0 : target.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same runtime class, so a subclass instance never equals an instance
		// of its parent.
		if (getClass() != obj.getClass())
			return false;
		Event other = (Event) obj;
		if (target == null) {
			if (other.target != null)
				return false;
		} else if (!target.equals(other.target))
			return false;
		// Compares by identity, which is enough because EventType is used as an enum constant.
		if (type != other.type)
			return false;
		return true;
	}

	/**
	 * 
	 * @return type of the event
	 */
	public EventType getType(){
		return type;
	}

	/**
	 * 
	 * @return time of event creation (local server time)
	 */
	public Date getEventDate() {
		return eventDate;
	}
	
	public EventTarget getTarget() {
		return target;
	}
	
	public void setTarget(EventTarget target) {
		this.target = target;
	}
	
	
	/**
	 * @return map containing the most important parameters of this event instance
	 */
	public Map<String,String> getParams(){
		// A LinkedHashMap keeps insertion order, so Type comes before Event date and subclass
		// entries follow.
		Map<String,String> ret = new LinkedHashMap<String,String>();
		ret.put(EVENT_PARAM_TYPE, type.toString());
		ret.put(EVENT_PARAM_DATE, eventDate.toString());
		return ret;
	}
	
	protected String dateToLogString(Date date){
		return formatDate(date);
	}
	
	public String convertForJSON(){
		StringBuilder jsonData = new StringBuilder(); 
		// Writes braces around the eventType pair and the eventDataProperty key. The key is
		// followed by an empty array literal.
		jsonData.append("{"+EventUtils.generateJASONData("eventType", type.toString())+","+EventUtils.generateJASONKey("eventDataProperty")+"[]}");
		return jsonData.toString();
	}
	
	/**
	 * 
	 * @param java_cmd - this will be the beginning of the command. additional parameters will be added after this one.
	 * @param optionString the option placed before each parameter
	 */
	public void appendCmdParams(StringBuilder java_cmd, String optionString){
		// Adds two options, each preceded by a space and quoted. For example, optionString "-p"
		// gives: -p "EventType:NAME" -p "EventTime:yyyyMMdd_HHmmss".
		java_cmd.append(" ").append(optionString).append(" \"");
		java_cmd.append("EventType:").append(type.name().toUpperCase()).append("\"");
		java_cmd.append(" ").append(optionString).append(" \"");
		java_cmd.append("EventTime:").append(formatDate(eventDate)).append("\"");
	}

	
	private String formatDate(Date date){
		// Date.getYear counts from 1900 and getMonth counts from zero, so both need correcting.
		// All the fields are read in the default time zone.
		return (date.getYear() + 1900)+""+toTwoDigits(date.getMonth() + 1)+toTwoDigits(date.getDate())+"_"+
		toTwoDigits(date.getHours())+toTwoDigits(date.getMinutes())+toTwoDigits(date.getSeconds());
	}

	private String toTwoDigits(int number){
		// Pads values 0 to 9 with a leading zero, so 5 becomes "05" while 12 stays "12".
		if(number<10){
			return "0"+number;
		} else {
			return number+"";
		}
	}
}
