/*
 * Describes one outbound web-service message: its WSMessageType and the trigger events that cause
 * it to be sent.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices.ws;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class WSOutbound implements Serializable {

	private static final long serialVersionUID = 1L;

	WSMessageType messageType;
	List<TriggerEvent> triggerEvents;
	
	/**
	 * Leaves both fields null, so addTriggerEvent throws NullPointerException unless the typed
	 * constructor was used.
	 */
	public WSOutbound() {
		
	}

	public WSOutbound(WSMessageType messageType) {
		this.messageType = messageType;
		// Events are kept in insertion order, and duplicates are allowed.
		triggerEvents = new Vector<TriggerEvent>();
	}

	public boolean addTriggerEvent(TriggerEvent e) {
		return triggerEvents.add(e);
	}

	public WSMessageType getMessageType() {
		return messageType;
	}
	
	public List<TriggerEvent> getTriggerEvents() {
		return triggerEvents;
	}


	
}
