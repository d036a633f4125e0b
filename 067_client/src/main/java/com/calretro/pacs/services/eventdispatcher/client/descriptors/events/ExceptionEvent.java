package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

/**
 * This class describe an Event that as rise an exception the exception and the
 * excepted event are kept so we know what is the fauty behaviour. This kind of
 * event is the one generar by exception excepted in the EventReceiver chain of
 * responsiblity so an ExceptionEvent should not generate an ExceptionEvent
 * recursion of ExceptionEvent of ExceptionEvent of ExceptionEvent ... need to
 * stop that trend.
 * 
 * 
 */
public class ExceptionEvent extends Event {
	private static final long serialVersionUID = 1L;
	private Exception ex;
	private Event exceptedEvent;

	/**
	 * Create an Exception.
	 * 
	 * @param type
	 * @param ex
	 * @param exceptedEvent
	 */
	public ExceptionEvent(EventType type, Exception ex, Event exceptedEvent) {
		// The type comes from the caller rather than being fixed. The failed event is kept
		// alongside the exception so handlers can see both.
		super(type);
		this.ex = ex;
		this.exceptedEvent = exceptedEvent;
	}

	public Exception getException() {
		return ex;
	}

	public Event getExceptedEvent() {
		return exceptedEvent;
	}

}
