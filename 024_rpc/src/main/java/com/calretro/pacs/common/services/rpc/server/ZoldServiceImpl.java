/*
 * Lets a remote client session collect, on each poll, the request ids for messages it hands to the
 * Hermes facade, the Hermes answers meant for that session, and the events it subscribed to. poll
 * registers this object with the event dispatcher on first use, schedules collapsed messages,
 * sorts all pending Hermes results into per-session buffers and then drains the caller's buffers.
 * Event subscriptions are reference counted per event type in EventRegistration, and receiveEvent
 * copies each incoming event into the list of every subscribed session. The receiver id is created
 * only by poll, so registering event types before any poll passes a null receiver id to the
 * dispatcher.
 */
package com.calretro.pacs.common.services.rpc.server;

import com.calretro.pacs.common.descriptors.exception.EPException;
import com.calretro.pacs.common.descriptors.stuff.SimpleEntry;
import com.calretro.pacs.common.services.rpc.client.ZoldService;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.IdNotRegistered;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.NullParameterException;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.UnableToReceiveException;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.EventDispatcherFacade;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.EventReceiver;
import com.calretro.pacs.services.hermes.client.descriptors.DummyIDOnlyMessage;
import com.calretro.pacs.services.hermes.client.descriptors.HermesAnswer;
import com.calretro.pacs.services.hermes.client.descriptors.HermesMessage;
import com.calretro.pacs.services.hermes.client.descriptors.ZoldRegistration;
import com.calretro.pacs.services.hermes.client.interfaces.HermesFacade;
import com.calretro.pacs.services.hermes.service.LockStateCollapser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implementation of Zold Remote Service
 * 
 */
public class ZoldServiceImpl extends EPRemoteService implements ZoldService , EventReceiver {

    /**
     * Returned when the session has no buffered answers; every such caller gets this same
     * instance.
     */
    private final List<HermesAnswer> emptyAnswer = new ArrayList();

    /**
     * Static, so all instances share facades looked up once when the class is loaded.
     */
    private static HermesFacade hermes = (HermesFacade) Connector.getInstance().get(HermesFacade.Caller);
    private static EventDispatcherFacade eventDispatcher = (EventDispatcherFacade) Connector.getInstance().get(EventDispatcherFacade.Caller);

    /**
     * Hermes answers keyed by session id; every access happens inside a synchronized(doneStuff)
     * block.
     */
    private Map<String, List<HermesAnswer>> doneStuff = new HashMap<>();
    /**
     * Pending events keyed by subscriber session id, filled in receiveEvent and drained in poll.
     */
    private Map<String, List<Event>> events = new ConcurrentHashMap<>();
    /**
     * Subscription counts per event type, created on demand by register, unregister and
     * receiveEvent.
     */
    private Map<EventType, EventRegistration> eventRegistrations = new HashMap<>();

    private UUID receiverUUID;

    @Override
    public ZoldRegistration poll(List<HermesMessage> tasksToRegister) throws EPException {
        String sessionID = getCurrentSession().getSessionId();
        // The dispatcher receiver is registered once per instance, on the first poll.
        if (receiverUUID == null){
            receiverUUID = eventDispatcher.regReceiver(this);
        }

        List<String> registeredIds = new ArrayList<>();
        List<SimpleEntry<String, HermesAnswer>> doneTasks = hermes.getResults();
        // Messages are collapsed before scheduling, so registeredIds holds one id per collapsed
        // message, not one per input message.
        List<HermesMessage> collapsed = LockStateCollapser.collapse(tasksToRegister);
        for (HermesMessage task : collapsed) {

            String requestUID = null;
            // A DummyIDOnlyMessage is not scheduled; its proposed request UID is returned as it
            // stands.
            if (task instanceof DummyIDOnlyMessage) {
                requestUID = task.getProposedRequestUID();
            } else {
                requestUID = hermes.scheduleMessage(getCurrentSession().getEnvelope(), task);
            }
            registeredIds.add(requestUID);                
        }
        //since hermes answers may be intended for several sessions of a user we have to sort out which answers belong to this specific user session
        for (SimpleEntry<String, HermesAnswer> entry : doneTasks) {
            String answerSessionID = entry.getKey();
            // Answers for other sessions stay buffered here until those sessions poll.
            synchronized(doneStuff){
                if (!doneStuff.containsKey(answerSessionID)){
                    doneStuff.put(answerSessionID,new LinkedList<>());            
                }
                doneStuff.get(answerSessionID).add(entry.getValue());                
            }
        }
        List<HermesAnswer> answersToSend;
        synchronized(doneStuff){
            List<HermesAnswer> doneList = doneStuff.get(sessionID);
            if (doneList != null){
                // Answers are uncollapsed into a new list before the buffer is cleared, so the
                // clear does not empty what is returned.
                answersToSend = new ArrayList(LockStateCollapser.uncollapse(doneList));
                doneList.clear();
            } else {
                answersToSend = emptyAnswer;
            }
        }
        ZoldRegistration result = new ZoldRegistration(registeredIds, answersToSend);
        // Pending events are copied and then cleared; with none pending, the result gets no event
        // list.
        List<Event> eventList = events.get(sessionID);
        if (eventList != null && !eventList.isEmpty()){
            result.setEvents(new ArrayList<>(eventList));
            eventList.clear();
        }
        return result;
    }

    @Override
    public boolean registerEventType(EventType type) {
        // The dispatcher registration comes first; if it throws one of these exceptions, the local
        // counts stay unchanged and false is returned.
        try {
            eventDispatcher.regEvent(type, receiverUUID);
        } catch (ConnectorException | IdNotRegistered | NullParameterException e) {
            return false;
        }
        EventRegistration eventRegistration = eventRegistrations.get(type);
        if (eventRegistration == null){
            eventRegistration = new EventRegistration();
            eventRegistrations.put(type, eventRegistration);
        }
        // Each call adds one reference for the type and one for this session, so registering twice
        // needs two unregisters to drop the session.
        eventRegistration.addSubscriber(getCurrentSession().getSessionId());
        return true;
    }

    @Override
    public boolean unregisterEventType(EventType type) {
        // An unknown type gets a fresh registration whose count stays 0 after removal, which leads
        // to a dispatcher unregister.
        EventRegistration eventRegistration = eventRegistrations.get(type);
        if (eventRegistration == null){
            eventRegistration = new EventRegistration();
            eventRegistrations.put(type, eventRegistration);
        }
        eventRegistration.removeSubscriber(getCurrentSession().getSessionId());
        // The dispatcher subscription is dropped only once no session holds a reference to the
        // type.
        if (!eventRegistration.isReferenced()){
            try {
                eventDispatcher.unregEvent(type, receiverUUID);
            } catch (ConnectorException | NullParameterException e) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void receiveEvent(Event e) throws UnableToReceiveException {
        synchronized(events){
            EventRegistration eventRegistration = eventRegistrations.get(e.getType());
            // An event whose type has no registration creates an empty one and reaches no
            // subscriber.
            if (eventRegistration == null){
                eventRegistration = new EventRegistration();
                eventRegistrations.put(e.getType(), eventRegistration);
            }
            for (String subscriber : eventRegistration.getSubscribers()){
                List<Event> eventList = events.get(subscriber);
                if (eventList == null){
                    eventList = new ArrayList<>();
                }
                // Each subscriber's list gets the same Event object appended.
                eventList.add(e);
                events.put(subscriber, eventList);
            }                
        }
    }
    
    @Override
    protected void finalize() throws Throwable {
        // Releases the dispatcher receiver when this instance is garbage collected.
        eventDispatcher.unregReceiver(receiverUUID);
        super.finalize();
    }

    @Override
    public boolean registerEventType(Set<EventType> eventTypes) {
        boolean returnValue = true;
        for (EventType eventType : eventTypes) {
            // Short-circuits: after the first false, later types in iteration order are not
            // registered at all; for example, if the second of three fails, the third is skipped.
            returnValue = returnValue && registerEventType(eventType);
        }
        return returnValue;
    }

    @Override
    public boolean unregisterEventType(Set<EventType> eventTypes) {
        boolean returnValue = true;
        for (EventType eventType : eventTypes) {
            // Short-circuits the same way, so types after the first failure stay registered.
            returnValue = returnValue && unregisterEventType(eventType);
        }
        return returnValue;
    }

    /**
     * Tracks one event type: refCount counts registrations across all sessions, refCountBySession
     * counts them per session, and a session leaves subscribers when its own count reaches 0.
     */
    private class EventRegistration {
        private int refCount = 0;
        private Set<String> subscribers = new HashSet<>();
        private Map<String, Integer> refCountBySession = new HashMap<>();
        
        private void incRef(){
            refCount++;
        }
        
        private void decRef(){
            // Clamped so the total count never falls below 0.
            refCount = refCount<=1?0:refCount-1;
        }
        
        public boolean isReferenced(){
            return refCount > 0;
        }
        
        public void addSubscriber(String sessionID){
            subscribers.add(sessionID);
            incRef();
            Integer ref = refCountBySession.getOrDefault(sessionID,0);
            ref++;
            refCountBySession.put(sessionID, ref);
        }
        
        public void removeSubscriber(String sessionID){
            decRef();
            Integer ref = refCountBySession.getOrDefault(sessionID,0);
            ref--;
            refCountBySession.put(sessionID, ref);     
            // For example, two adds followed by one remove leave this session at 1 and still
            // subscribed.
            if (ref == 0){
                subscribers.remove(sessionID);
            }
        }
        /**
         * Returns the live set, which receiveEvent iterates directly.
         */
        public Set<String> getSubscribers(){
            return subscribers;
        }
    }
    }
