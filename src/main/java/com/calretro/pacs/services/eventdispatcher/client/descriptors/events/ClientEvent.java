/*
 * Marks events that must supply their own equality rules. The base Event compares only type and
 * target, and the two helpers here let subclasses reuse that comparison.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

public abstract class ClientEvent extends Event{

	private static final long serialVersionUID = 1L;
	
	public ClientEvent(EventType type){
		super(type);
	}
	
	public ClientEvent(EventType type, EventTarget target){
		super(type, target);
	}
	
	/**
	 * Declaring these abstract forces each concrete subclass to implement equals and hashCode
	 * itself.
	 */
	public abstract boolean equals(Object obj);
	public abstract int hashCode();

	/**
	 * Delegates to Event.equals, which requires the same runtime class, type and target.
	 */
	public boolean defaultEquals(Object obj){
		return super.equals(obj);
	}

	public int defaultHashCode(){
		return super.hashCode();
	}

}
