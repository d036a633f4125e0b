package com.calretro.pacs.services.eventdispatcher.service;

import com.calretro.epvlib.hanging.Pair;

import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.IdNotRegistered;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.NullParameterException;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.EventDispatcherFacade;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.EventReceiver;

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

/**
 * Entity that stores the relationships between EventTypes, IDs and the EventReceiver Objects which
 * are registered under those IDs. The dispatcher has a notion of RUNNING, STOPPING and STOPPED
 * state. After stopping no further events are accepted.
 */
public class EventDispatcher implements EventDispatcherFacade {
    /**
     * This value specifies how many threads should be used concurrently to send events to receivers
     */
    private static final int SENDER_THREAD_COUNT = 5;
    /**
     * This is the main way to store all the relationships. It is of such a kind for quick access
     * on every type of request.
     */
    private EnumMap<EventType, Set<UUID>> registeredUUIDs = new EnumMap<>(EventType.class);

    /**
     * This map makes relationships on ID level to the user space
     */
    private Map<UUID, EventReceiver> eventReceivers = new HashMap<>();
    /**
     * This is the main element that holds the incoming events. Each event is paired with the
     * id of the receiver it is to be sent to.
     */
    private List<Pair<UUID, Event>> events;
    /**
     * This list contains the uuids of receivers that are to be blocked from use because
     * that thread is currently sending to avoid out of order events
     */
    private Set<UUID> usedUUIDs;


    /**
     * Different states in wich the dispatcher could be
     */
    private enum STATE {
        /**
         * The dispatcher and all threads are running and working
         */
        RUNNING,
        /**
         * The dispatcher isn't allowed to receive anything new! It should wait until all events
         * are successfully dispatched and might then turn to STOPPED
         */
        STOPPING,
        /**
         * No new events are accepted and the sender threads terminate.
         */
        STOPPED
    }

    /**
     * Guards access to the pending events and the blocked receiver ids.
     */
    private static final Object lock = new Object();
    /**
     * Information about the state the dispatcher is in
     */
    private STATE state;



    /**
     * It is not necessary to hand over the amount of threads you want, but by doing this you can
     * adjust the number of threads used by this dispatcher.
     * This call is equivalent to use EventDispatcher(5);
     */
    public EventDispatcher() {
        this(5);
    }

    /**
     * It is possible to give this constructor your own thread count. That value has to be
     * greater than 0. Be aware that with 0 threads receivers and events can still be registered,
     * but there is not a single thread to dispatch any events.
     */
    public EventDispatcher(int threadCount) {
        // Every EventType gets an empty set up front, so later get(type) calls never return null
        // for a non-null type.
        for(EventType type : EventType.values()) {
            registeredUUIDs.put(type, new HashSet<UUID>());
        }
        events = new LinkedList<>();
        usedUUIDs = new HashSet<>();
        state = STATE.RUNNING;

        for(int i = 0; i < threadCount; i++) {
            // Each sender starts at once and shares this dispatcher as its wait and notify
            // monitor, so sendEvent's notify wakes one idle sender per queued pair.
            new EventSender(this).start();
        }
    }

    /**
     * <p><i>If the dispatcher no longer is running, throws an exception</i></p>
     * It is important to note that every registered receiver will not receive any events unless
     * they say what kind of events do they want to receive. If you are expecting to receive all
     * events so that no filtering has to be completed by hand, you will be in need to use
     * EventType.ALL to notify the dispatcher about it.
     *
     * @param recv The EventReceiver
     * @return The identifier that states where to send to
     */
    @Override
    public UUID regReceiver(EventReceiver recv) throws ConnectorException, NullParameterException {
        checkRunning();
        checkNullParameter("Receiver", recv);

        UUID id = UUID.randomUUID();
        eventReceivers.put(id, recv);
        return id;
    }

    /**
     * <p><i>If the dispatcher no longer is running, throws an exception</i></p>
     * It is important to note that every registered receiver will not receive any events unless
     * they say what kind of events do they want to receive. If you are expecting to receive all
     * events so that no filtering has to be completed by hand, you will be in need to use
     * EventType.ALL to notify the dispatcher about it.
     *
     * @param type Type of event to be received
     * @param id   ID obtained from the receiver for sending
     */
    @Override
    public void regEvent(EventType type, UUID id) throws ConnectorException, IdNotRegistered, NullParameterException {
        checkRunning();
        checkNullParameter("Event type", type);
        checkNullParameter("ID", id);

        if (eventReceivers.containsKey(id)) {
            registeredUUIDs.get(type).add(id);
        } else {
            throw new IdNotRegistered();
        }
    }

    /**
     * <p><i>If the dispatcher no longer is running, throws an exception</i></p>
     * It is important to note that every registered receiver will not receive any events unless
     * they say what kind of events do they want to receive. If you are expecting to receive all
     * events so that no filtering has to be completed by hand, you will be in need to use
     * EventType.ALL to notify the dispatcher about it.
     *
     * @param types Types of event to be received in an enumset
     * @param id    ID obtained from the receiver for sending
     */
    @Override
    public void regEvent(EnumSet<EventType> types, UUID id) throws ConnectorException, IdNotRegistered, NullParameterException {
        checkRunning();
        checkNullParameter("ID", id);

        if (eventReceivers.containsKey(id)) {
            // Unlike the single-type overload, the types set itself is not checked for null.
            for (EventType type : types) {
                registeredUUIDs.get(type).add(id);
            }
        } else {
            throw new IdNotRegistered();
        }
    }

    /**
     * <p><i>If the dispatcher no longer is running, throws an exception</i></p>
     * <p>Removes the given receiver completely, including all of its event registrations.</p>
     *
     * @param id The id that is to be removed
     */
    @Override
    public void unregReceiver(UUID id) throws ConnectorException, NullParameterException {
        checkRunning();
        checkNullParameter("ID", id);

        // The type registrations are cleared only when the id was actually known; the loop runs
        // while the state is still RUNNING, so unregEvent's own checkRunning passes.
        if (eventReceivers.remove(id) != null) {
            for(EventType type : EventType.values()) {
                unregEvent(type, id);
            }
        }
    }

    /**
     * <p><i>If the dispatcher no longer is running, throws an exception</i></p>
     * <p>Removes the given event from the event receiver.
     * It is important to note that this does not remove the receiver from the dispatcher.
     * If the operation fails, nothing will change.</p>
     *
     * @param type Event type to remove
     * @param id   Identifier of the event receiver
     */
    @Override
    public void unregEvent(EventType type, UUID id) throws ConnectorException, NullParameterException {
        checkRunning();
        checkNullParameter("Event type", type);
        checkNullParameter("ID", id);

        // Removing an id that was never registered for this type changes nothing.
        registeredUUIDs.get(type).remove(id);
    }

    /**
     * <p><i>If the dispatcher no longer is running, throws an exception</i></p>
     * <p>Removes the given events from the event receiver. Any null type in the set will be
     * ignored.</p>
     *
     * @param types Event types to remove
     * @param id    Identifier of the event receiver
     */
    @Override
    public void unregEvent(EnumSet<EventType> types, UUID id) throws ConnectorException,
            NullParameterException {
        checkRunning();
        checkNullParameter("ID", id);

        for (EventType type : types) {
            if (type != null) {
                registeredUUIDs.get(type).remove(id);
            }
        }
    }

    /**
     * <p><i>If an event is sent when the dispatcher no longer is running, throws an exception</i></p>
     * Stores the event for future distribution. This will return immediately after storing the
     * event and the method call succeeded.
     */
    @Override
    public void sendEvent(Event e) throws ConnectorException {
        checkRunning();
        // A null event is dropped silently, but only after the running check, so a stopped
        // dispatcher still throws.
        if (e == null) {
            return;
        }

        synchronized(lock) {
            // One pair is queued per receiver registered for the event's own type and another per
            // receiver registered for ALL, so a receiver in both sets gets the event twice.
            for (UUID id : registeredUUIDs.get(e.getType())) {
                events.add(new Pair<UUID, Event>(id, e));
                // Notifying inside the loop wakes at most one waiting sender per queued pair; with
                // no receivers registered nothing is queued and no sender wakes.
                synchronized (this) {
                    this.notify();
                }
            }
            for(UUID id : registeredUUIDs.get(EventType.ALL)) {
                events.add(new Pair<UUID, Event>(id, e));
                synchronized (this) {
                    this.notify();
                }
            }
        }
    }

    /**
     * <p>This gets called by threads that are looking for work. It will remove the first found
     * pair of uuid and event whose receiver is not currently blocked from the list that is
     * tracked.</p>
     *
     * @return The Pair that is to be sent, gets removed by the method call
     */
    public Pair<UUID, Event> getNextSendable() {
        synchronized(lock) {
            Iterator<Pair<UUID, Event>> it = events.iterator();
            while (it.hasNext()) {
                Pair<UUID, Event> pair = it.next();
                // Skipping a receiver that is already being served keeps its events in queue
                // order, because later pairs for that id wait until sendFinished clears it.
                if(usedUUIDs.contains(pair.first())) {
                    continue;
                }
                // The id stays blocked until the sender that took this pair calls sendFinished; if
                // that call is skipped, that receiver gets no further events.
                usedUUIDs.add(pair.first());
                it.remove();
                return pair;
            }
        }
        // Null means either the queue is empty or every queued pair belongs to a receiver that is
        // currently blocked.
        return null;
    }

    /**
     * <p>This is used to signal the dispatcher that the UUID is no longer blocked, opening
     * the path to send further events to that receiver</p>
     *
     * @param id ID of the receiver that is no longer used for sending
     */
    public void sendFinished(UUID id) {
        synchronized(lock) {
            usedUUIDs.remove(id);
        }
    }

    /**
     * This is used by the sender threads to find out the receivers object to use for sending
     *
     * @param id Identification of the EventReceiver
     * @return EventReceiver if one is defined, otherwise null
     */
    public EventReceiver getReceiver(UUID id) {
        return eventReceivers.get(id);
    }

    /**
     * This method stops the dispatcher when it is done sending events.
     */
    public void finishAndStop() {
        // With nothing queued the dispatcher goes straight to STOPPED; otherwise STOPPING lets
        // senders drain the queue, and the last one to find it empty switches to STOPPED.
        if (hasNoSendable()) {
            stopImmediately();
        } else {
            // STOPPING already makes checkRunning fail, so no new events or registrations are
            // accepted while the queue drains.
            state = STATE.STOPPING;
        }
    }

    /**
     * This will stop all threads immediately. This sets the dispatcher to STOPPED and notifies
     * all waiting sender threads.
     */
    public void stopImmediately() {
        // Waiting senders must be woken with notifyAll, or they would stay in wait() and never see
        // the STOPPED state.
        state = STATE.STOPPED;
        synchronized(this) {
            this.notifyAll();
        }
    }

    /**
     * This is used by the threads to check if there is still data to be processed or not.
     *
     * @return TRUE if no data is located within the dispatcher, otherwise FALSE
     */
    public boolean hasNoSendable() {
        boolean empty;
        synchronized(lock) {
            empty = events.isEmpty();
        }
        return empty;
    }


    /**
     * Checks whether the dispatcher is no longer running or not
     *
     * @return TRUE if the dispatcher is running, otherwise FALSE
     */
    public boolean isRunning() {
        return STATE.RUNNING.equals(state);
    }

    /**
     * Checks whether the dispatcher is stopping or not
     *
     * @return TRUE if the dispatcher is stopping, otherwise FALSE
     */
    public boolean isStopping() { return STATE.STOPPING.equals(state);}

    /**
     * Checks whether the dispatcher is stopped or not
     *
     * @return TRUE if the dispatcher is stopped, otherwise FALSE
     */
    public boolean isStopped() { return STATE.STOPPED.equals(state);}

    /**
     * This method resembles a call to obtain whether the dispatcher is running or not. If the
     * dispatcher isn't running, throw an exception to return to the user.
     */
    private void checkRunning() throws ConnectorException {
        // Both STOPPING and STOPPED count as not running here.
        if(!isRunning()) {
            throw new ConnectorException("Event Dispatcher is not running!");
        }
    }

    private void checkNullParameter(String name, Object param) throws NullParameterException {
        if (param == null) {
            throw new NullParameterException(name+" is null");
        }
    }
}
