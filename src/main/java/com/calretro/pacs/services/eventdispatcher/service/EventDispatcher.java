/*
 * Routes events to registered handlers through a queue that a pool of EventSender threads drains.
 * Callers register a handler to get a UUID, subscribe that UUID to event types, and then send
 * events. sendEvent queues one (id, event) pair for each subscriber of the event's type and for
 * each subscriber of EventType.ALL. Senders take pairs with getNextSendable and must call
 * sendFinished after each one. The shared lock guards the queue and the set of busy ids, while the
 * instance monitor is used only to wake sleeping senders. Once state leaves RUNNING, every
 * registration and send call throws ConnectorException.
 */
package com.calretro.pacs.services.eventdispatcher.service;

import com.calretro.epvlib.hanging.Pair;

import com.calretro.pacs.common.interfaces.EventDispatcherFacade;
import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventHandler;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.IdNotRegistered;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.NullParameterException;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class EventDispatcher implements EventDispatcherFacade {
    private static final int SENDER_THREAD_COUNT = 5;
    /**
     * The constructor fills one set for every EventType constant, so get(type) never returns null
     * for a non-null type. Because these are sets, subscribing the same id twice has no further
     * effect.
     */
    private EnumMap<EventType, Set<UUID>> registeredUUIDs = new EnumMap<EventType, Set<UUID>>(EventType.class);
    private Map<UUID, EventHandler<?>> eventHandlers = new HashMap<UUID, EventHandler<?>>();
    /**
     * Each pair is (handler id, event) and is kept in arrival order. One sent event becomes one
     * pair per subscriber.
     */
    private List<Pair<UUID, Event>> events;
    /**
     * Holds the ids whose handler a sender is delivering to right now. While an id is here, its
     * queued pairs are skipped.
     */
    private Set<UUID> usedUUIDs;

    private enum STATE {
        RUNNING, STOPPING, STOPPED
    }

    ;
    /**
     * The lock is static, so every dispatcher instance shares it for the queue and the busy set.
     */
    private static final Object lock = new Object();
    private STATE state;

    public EventDispatcher() {
        this(SENDER_THREAD_COUNT);
    }

    /**
     * The state is set to RUNNING before any sender starts. With a null state, a sender that found
     * nothing to send would see a dispatcher that is not running and stop it at once.
     */
    public EventDispatcher(int threadCount) {
        for (EventType t : EventType.values()) {
            registeredUUIDs.put(t, new HashSet<UUID>());
        }
        events = new LinkedList<Pair<UUID, Event>>();
        usedUUIDs = new HashSet<UUID>();
        state = STATE.RUNNING;
        for (int i = 0; i < threadCount; i++) {
            new EventSender(this).start();
        }
    }

    public UUID regHandler(EventHandler<?> handler) throws ConnectorException, NullParameterException {
        checkRunning();
        checkNullParameter("Handler", handler);
        UUID id = UUID.randomUUID();
        eventHandlers.put(id, handler);
        return id;
    }

    public void regEvent(EventType type, UUID id) throws ConnectorException, IdNotRegistered, NullParameterException {
        checkRunning();
        checkNullParameter("Event type", type);
        checkNullParameter("ID", id);
        if (!eventHandlers.containsKey(id)) {
            throw new IdNotRegistered();
        }
        // The id must come from regHandler, or IdNotRegistered is thrown.
        registeredUUIDs.get(type).add(id);
    }

    public void regEvent(EnumSet<EventType> types, UUID id) throws ConnectorException,
            IdNotRegistered, NullParameterException {
        checkRunning();
        checkNullParameter("ID", id);
        if (!eventHandlers.containsKey(id)) {
            throw new IdNotRegistered();
        }
        for (EventType type : types) {
            registeredUUIDs.get(type).add(id);
        }
    }

    public void unregHandler(UUID id) throws ConnectorException, NullParameterException {
        checkRunning();
        checkNullParameter("ID", id);
        // Subscriptions are cleared only if the id was known. Pairs already queued for it are
        // still dequeued, but getHandler then returns null, so the sender only releases the id.
        if (eventHandlers.remove(id) != null) {
            for(EventType I : EventType.values() ) {
                unregEvent( I , id );
            }
        }
    }

    public void unregEvent(EventType type, UUID id) throws ConnectorException, NullParameterException {
        checkRunning();
        checkNullParameter("Event type", type);
        checkNullParameter("ID", id);
        registeredUUIDs.get(type).remove(id);
    }

    public void unregEvent(EnumSet<EventType> types, UUID id) throws ConnectorException, NullParameterException {
        checkRunning();
        checkNullParameter("ID", id);
        for (EventType type : types) {
            // Null entries in the set are skipped. Ids that were never subscribed are simply
            // ignored.
            if (type != null)
                registeredUUIDs.get(type).remove(id);
        }
    }

    public void sendEvent(Event event) throws ConnectorException {
        checkRunning();
        // A null event is silently dropped, but only after the running check has passed.
        if (event == null) return;
        synchronized (lock) {
            // Each pair notifies once, waking at most one waiting sender. For example, two
            // subscribers of the type plus one ALL subscriber produce three pairs and three
            // notifies.
            for (UUID id : registeredUUIDs.get(event.getType())) {
                events.add(new Pair<UUID, Event>(id, event));
                synchronized (this) {
                    this.notify();
                }
            }
            for (UUID id : registeredUUIDs.get(EventType.ALL)) {
                events.add(new Pair<UUID, Event>(id, event));
                synchronized (this) {
                    this.notify();
                }
            }
        }
    }

    /**
     * Scans the queue in order and returns the first pair whose id is not busy, marking that id
     * busy. For example, with queue [(A,e1),(A,e2),(B,e3)] and A busy, it returns (B,e3). Returns
     * null when every queued id is busy or the queue is empty.
     */
    public Pair<UUID, Event> getNextSendable() {
        synchronized (lock) {
            // skip events whose handler is still busy with a previous event
            for (Iterator<Pair<UUID, Event>> it = events.iterator(); it.hasNext(); ) {
                Pair<UUID, Event> pair = it.next();
                if (!usedUUIDs.contains(pair.first())) {
                    usedUUIDs.add(pair.first());
                    it.remove();
                    return pair;
                }
            }
            return null;
        }
    }

    /**
     * If this call is left out after a delivery, the id stays busy and none of its later pairs is
     * ever handed out.
     */
    public void sendFinished(UUID id) {
        synchronized (lock) {
            usedUUIDs.remove(id);
        }
    }

    public EventHandler<?> getHandler(UUID id) {
        return eventHandlers.get(id);
    }

    /**
     * With an empty queue the dispatcher stops at once. Otherwise it moves to STOPPING, and the
     * first sender that finds the queue empty calls stopImmediately.
     */
    public void finishAndStop() {
        if (hasNoSendable()) {
            stopImmediately();
        } else {
            this.state = STATE.STOPPING;
        }
    }

    /**
     * notifyAll wakes every waiting sender so each can see STOPPED and exit its loop.
     */
    public void stopImmediately() {
        this.state = STATE.STOPPED;
        synchronized (this) {
            this.notifyAll();
        }
    }

    public boolean hasNoSendable() {
        synchronized (lock) {
            return events.isEmpty();
        }
    }

    public boolean isRunning() {
        return STATE.RUNNING.equals(this.state);
    }

    public boolean isStopping() {
        return STATE.STOPPING.equals(this.state);
    }

    public boolean isStopped() {
        return STATE.STOPPED.equals(this.state);
    }

    private void checkRunning() throws ConnectorException {
        if (!isRunning()) {
            throw new ConnectorException("Event Dispatcher is not running!");
        }
    }

    private void checkNullParameter(String name, Object param) throws NullParameterException {
        if (param == null) {
            throw new NullParameterException(name + " is null");
        }
    }
}
