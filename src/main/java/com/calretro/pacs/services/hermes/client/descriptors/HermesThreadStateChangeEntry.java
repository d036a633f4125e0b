/*
 * One log record of a thread changing HermesThreadState: time, thread name, state, request type,
 * milliseconds since the previous record and a description. Records sort oldest first by
 * timestamp.
 */
package com.calretro.pacs.services.hermes.client.descriptors;

import java.io.Serializable;
import java.util.Date;

public class HermesThreadStateChangeEntry implements Serializable, Comparable<HermesThreadStateChangeEntry> {
	
	private static final long serialVersionUID = 1L;
	private Date timeStamp;
	private String threadName;
	private HermesThreadState state;
	private HermesRequestType type;
	private long millisSinceLast;
	private String description;
	
	public HermesThreadStateChangeEntry() {
		
	}
	
	/**
	 * Arguments come in a different order from the fields: type follows millisSinceLast.
	 */
	public HermesThreadStateChangeEntry(String threadName, Date timeStamp, HermesThreadState state,
			long millisSinceLast, HermesRequestType type, String description) {
		this.threadName = threadName;
		this.timeStamp = timeStamp;
		this.state = state;
		this.millisSinceLast = millisSinceLast;
		this.description = description;
		this.type = type;
	}

	public Date getTimeStamp() {
		return timeStamp;
	}

	public String getThreadName() {
		return threadName;
	}

	public HermesThreadState getState() {
		return state;
	}

	public long getMillisSinceLast() {
		return millisSinceLast;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Needs timeStamp on both sides; entries from the no-argument constructor throw
	 * NullPointerException when compared.
	 */
	@Override
	public int compareTo(HermesThreadStateChangeEntry o) {
		return timeStamp.compareTo(o.timeStamp);
	}

	public HermesRequestType getType() {
		return type;
	}
	
	

	
	
}
