/*
 * Wraps an exception in a loggable event of type EXCEPTION or INSUFFICIENT_RIGHT, optionally tied
 * to the event whose handling failed. The static factories choose the type and build the
 * information text. Factories that take an excepted event use a constructor that copies level,
 * user and information from that event when it is a LogToFileEvent. They then prefix the exception
 * message to the copied text.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

/**
 * An event related to an exception.
 * <p/>
 * Contains the exception thrown and (optionally) the event whose attempted fulfillment caused the exception.
 */
public class ExceptionEvent extends LogToFileEvent {
    private static final long serialVersionUID = 1L;

    /**
     * The wrapped exception; every factory reads its message, so it must be non-null when a
     * factory is called.
     */
    private Exception ex;

    /**
     * Stays null unless a factory or constructor receives the excepted event.
     */
    private Event exceptedEvent;

    protected ExceptionEvent(String ident, EventType type, String userId, String sessionId, Exception ex) {
        super(ident, type, userId, sessionId);
        this.ex = ex;
    }

    protected ExceptionEvent(String ident, EventType type, Exception ex, Event exceptedEvent) {
        // Passing a null user makes the superclass default it to "system", and the session stays
        // null; only the user may be overwritten below.
        this(ident, type, null, null, ex);
        this.exceptedEvent = exceptedEvent;
        // Priority is not copied and keeps the value of this event's own type. When the excepted
        // event is not a LogToFileEvent, level and user keep their defaults and information stays
        // null.
        if (exceptedEvent instanceof LogToFileEvent) {
            LogToFileEvent logToFileEvent = (LogToFileEvent) exceptedEvent;
            level = logToFileEvent.getLevel();
            userId = logToFileEvent.getUserId();
            information = logToFileEvent.getInformation();
        }
    }

    public static ExceptionEvent createExceptionEvent(String ident, String userId, String sessionId, Exception ex) {
        ExceptionEvent event = new ExceptionEvent(ident, EventType.EXCEPTION, userId, sessionId, ex);
        event.setInformation("EXCEPTION: " + ex.getMessage());
        return event;
    }

    public static ExceptionEvent createInsufficientRightEvent(
            String ident, String userId, String sessionId, Exception ex) {
        ExceptionEvent event = new ExceptionEvent(ident, EventType.INSUFFICIENT_RIGHT, userId, sessionId, ex);
        event.setInformation(ex.getMessage());
        return event;
    }

    /** An insufficient right event of the user's session, with the refused event attached. */
    public static ExceptionEvent createInsufficientRightEvent(
            String ident, String userId, String sessionId, Exception ex, Event exceptedEvent) {
        // Information is only the exception message, without the "EXCEPTION: " prefix; the
        // excepted event is attached afterwards, so nothing is copied from it.
        ExceptionEvent event = createInsufficientRightEvent(ident, userId, sessionId, ex);
        event.exceptedEvent = exceptedEvent;
        return event;
    }

    /** An insufficient right event of the user's session, logged with the given text. */
    public static ExceptionEvent createInsufficientRightEvent(
            String ident, String userId, String sessionId, Exception ex, String information) {
        ExceptionEvent event = new ExceptionEvent(ident, EventType.INSUFFICIENT_RIGHT, userId, sessionId, ex);
        event.setInformation(information);
        return event;
    }

    public static ExceptionEvent createExceptionEvent(String ident, Exception ex, Event exceptedEvent) {
        ExceptionEvent event = new ExceptionEvent(ident, EventType.EXCEPTION, ex, exceptedEvent);
        // getInformation yields the copied text or "EMPTY". For example, message "timeout" with
        // copied "store failed" gives "EXCEPTION: timeout store failed", and without copied text
        // it gives "EXCEPTION: timeout EMPTY".
        event.setInformation("EXCEPTION: " + ex.getMessage() + " " + event.getInformation());
        return event;
    }

    public static ExceptionEvent createInsufficientRightEvent(String ident, Exception ex, Event exceptedEvent) {
        ExceptionEvent event = new ExceptionEvent(ident, EventType.INSUFFICIENT_RIGHT, ex, exceptedEvent);
        event.setInformation(ex.getMessage() + " " + event.getInformation());
        return event;
    }

    public Exception getException() {
        return ex;
    }

    public Event getExceptedEvent() {
        return exceptedEvent;
    }
}
