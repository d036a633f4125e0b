package com.calretro.pacs.services.hermes.client.descriptors;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What one poll of the web client brings back: the request ids given to the messages it sent (in
 * their order), the answers that are done, and the events sent to the client since its last poll.
 */
public class ZoldRegistration implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<String> registeredIds = new ArrayList<String>();
	private List<HermesAnswer> taskResults = new ArrayList<HermesAnswer>();
	private List<Event> events;

	public ZoldRegistration() {
	}

	public ZoldRegistration(List<String> registeredIds, List<HermesAnswer> taskResults) {
		this.registeredIds = registeredIds;
		this.taskResults = taskResults;
	}

	public List<String> getRegisteredIds() {
		return registeredIds;
	}

	public List<HermesAnswer> getTaskResults() {
		return taskResults;
	}

	/**
	 * The events for the client, or null if there are none.
	 */
	public List<Event> getEvents() {
		return events;
	}

	public void setEvents(List<Event> events) {
		this.events = events;
	}
}
