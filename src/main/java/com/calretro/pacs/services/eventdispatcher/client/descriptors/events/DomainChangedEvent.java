package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

/**
 * Fired in the web client when the domain it holds (lists, columns, layouts) has changed, so
 * that views built on it refresh.
 */
public class DomainChangedEvent extends ClientEvent {

	private static final long serialVersionUID = 1L;

	public DomainChangedEvent() {
		super(EventType.DOMAIN_CHANGED);
	}

	@Override
	public boolean equals(Object obj) {
		return defaultEquals(obj);
	}

	@Override
	public int hashCode() {
		return defaultHashCode();
	}
}
