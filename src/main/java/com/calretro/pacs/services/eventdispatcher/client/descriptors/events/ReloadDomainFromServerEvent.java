package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

/**
 * Sent to a web client (by target, e.g. its session) whose domain must be loaded again from the
 * server.
 */
public class ReloadDomainFromServerEvent extends Event {

	private static final long serialVersionUID = 1L;

	public ReloadDomainFromServerEvent() {
		super();
	}

	public ReloadDomainFromServerEvent(EventTarget target) {
		super(EventType.RELOAD_DOMAIN, target);
	}
}
