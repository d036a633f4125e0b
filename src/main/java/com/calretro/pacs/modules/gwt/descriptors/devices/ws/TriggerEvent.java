/*
 * Base for all trigger events, holding the WSEventType that each subclass fixes through the
 * package-private constructor.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices.ws;

import java.io.Serializable;

public abstract class TriggerEvent implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	WSEventType eventType;
	
	/**
	 * Leaves eventType null; the subclasses shown here all use the typed constructor.
	 */
	public TriggerEvent() {
	}
	
	TriggerEvent(WSEventType eventType) {
		this.eventType = eventType;
	}

	public WSEventType getEventType() {
		return eventType;
	}

}
