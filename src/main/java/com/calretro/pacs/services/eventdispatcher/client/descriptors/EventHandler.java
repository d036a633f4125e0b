package com.calretro.pacs.services.eventdispatcher.client.descriptors;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.UnableToReceiveException;

/**
 * Receiver of the events of one kind that it was registered for, with the event dispatcher or,
 * in the web client, with the PirosBox.
 *
 * @param <T> the kind of event handled
 */
public abstract class EventHandler<T extends Event> {

	/**
	 * Handles an event of the kind this handler is for.
	 */
	public abstract void handleEvent(T event) throws UnableToReceiveException;

	/**
	 * Called by the dispatcher with each event of the types this handler was registered for; the
	 * event is handed to handleEvent.
	 */
	@SuppressWarnings("unchecked")
	public void onEvent(Event event) throws UnableToReceiveException {
		handleEvent((T) event);
	}
}
