/*
 * Serves client polling: each poll schedules the caller's tasks with the hermes facade and returns
 * the finished answers stored for the caller's session and app, along with any events queued for
 * that session. Results that hermes returns for any session are filed in a per-session, per-app
 * store until that session polls. An inner handler, registered once with the event dispatcher,
 * copies each incoming event into the queue of every session subscribed to its type. Subscriptions
 * are counted per event type and per session, and the dispatcher registration for a type is
 * dropped only when its count reaches zero.
 */
package com.calretro.pacs.evo.server;

import com.calretro.pacs.common.interfaces.EventDispatcherFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.evo.client.ZoldService;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.EPRemoteService;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventHandler;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.IdNotRegistered;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.NullParameterException;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.UnableToReceiveException;
import com.calretro.pacs.services.hermes.client.descriptors.DummyIDOnlyMessage;
import com.calretro.pacs.services.hermes.client.descriptors.HermesAnswer;
import com.calretro.pacs.services.hermes.client.descriptors.HermesMessage;
import com.calretro.pacs.services.hermes.client.descriptors.ZoldRegistration;
import com.calretro.pacs.services.hermes.client.interfaces.HermesFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ZoldServiceImpl extends EPRemoteService implements ZoldService {
	private static final long serialVersionUID = 1L;

	/**
	 * Returned as the answer list whenever the calling session and app have nothing stored, so no
	 * new list is built for such polls.
	 */
	private final List<HermesAnswer> emptyAnswer = new ArrayList<>();

	/**
	 * Both facades are looked up once, when the class loads, from the Connector singleton and are
	 * shared by all instances.
	 */
	private static HermesFacade hermes = (HermesFacade)Connector.getInstance().get(HermesFacade.Caller);
	private static EventDispatcherFacade eventDispatcher = (EventDispatcherFacade) Connector.getInstance()
			.get(EventDispatcherFacade.Caller);

	
	// TO REVIEW / TO FIX : 
	// We should NOT keep those maps permanently
	//  - doneStuff
	//  - events map 
	// Reason : Session could have been destroyed or timed-out
	private Map<String, Map<String, List<HermesAnswer>>> doneStuff = new HashMap<>();
	/**
	 * Session ID to the events waiting for that session's next poll; the handler appends to it and
	 * poll drains it.
	 */
	private Map<String, List<Event>> events = new ConcurrentHashMap<>();

	/**
	 * Event type to its subscriber bookkeeping, used both when events are fanned out and when
	 * types are registered or unregistered.
	 */
	private Map<EventType, EventRegistration> eventRegistrations = new HashMap<>();

	/**
	 * Keeps a total count across all sessions plus a count per session; for example, if session A
	 * registers twice and B once, refCount is 3, and one removal by A leaves A subscribed with
	 * refCount 2.
	 */
	private class EventRegistration {
		private int refCount = 0;
		private Set<String> subscribers = new HashSet<>();
		private Map<String, Integer> refCountBySession = new HashMap<>();

		// TODO : sessionID should be removed if is unreferenced.

		private void incRef() {
			refCount++;
		}

		private void decRef() {
			// Clamps at zero, so removals beyond the number of additions never make the total
			// negative.
			refCount = refCount <= 1 ? 0 : refCount - 1;
		}

		public boolean isReferenced() {
			return (refCount > 0);
		}

		public void addSubscriber(String sessionID) {
			subscribers.add(sessionID);
			this.incRef();

			Integer ref = refCountBySession.getOrDefault(sessionID, 0);
			ref++;
			refCountBySession.put(sessionID, ref);
		}

		public void removeSubscriber(String sessionID) {
			this.decRef();

			Integer ref = refCountBySession.getOrDefault(sessionID, 0);
			ref--;
			refCountBySession.put(sessionID, ref);
			// A session leaves the subscriber set only when its own count lands exactly on zero.
			if (ref == 0) {
				subscribers.remove(sessionID);
			}
		}

		public Set<String> getSubscribers() {
			return subscribers;
		}
	}

	private class ZoldServiceEventHandler extends EventHandler<Event> {

		/**
		 * Holds the events map lock while fanning out; a type with no registration gets an empty
		 * one, so the event reaches no session.
		 */
		public void handleEvent(Event e) throws UnableToReceiveException {
			synchronized (events) {
				EventRegistration eventRegistration = eventRegistrations.get(e.getType());
				if (eventRegistration == null) {
					eventRegistration = new EventRegistration();
					eventRegistrations.put(e.getType(), eventRegistration);
				}
				for (String subscriber : eventRegistration.getSubscribers()) {
					List<Event> eventList = events.get(subscriber);
					// A session's first event creates its list, which the put below then stores.
					if (eventList == null) {
						eventList = new ArrayList<>();
					}
					eventList.add(e);
					events.put(subscriber, eventList); // TODO : check replace will work
				}
			}
		}
	}

	private ZoldServiceEventHandler eventHandler = new ZoldServiceEventHandler();
	private UUID receiverUUID;

	@Override
	public ZoldRegistration poll(List<HermesMessage> tasksToRegister, Set<Event> firedNewEvents) throws EPException {
		String sessionID = this.getCurrentSession().getSessionId();
		String appID = this.getRequestAppID();

		// The handler is registered lazily, on the first poll or registration, and its ID is
		// reused afterwards.
		if (receiverUUID == null)
			receiverUUID = eventDispatcher.regHandler(eventHandler);

		List<String> registeredIds = new ArrayList<>();
		// Results may belong to any session; each entry's key is the session ID that the answer is
		// filed under.
		List<SimpleEntry<String, HermesAnswer>> doneTasks = hermes.getResults();

		// Tasks are collapsed before scheduling, and stored answers are uncollapsed before they
		// are returned.
		List<HermesMessage> collapsed = LockStateCollapser.collapse(tasksToRegister);

		for (HermesMessage task : collapsed) {

			String requestUID = null;
			// An ID-only message is not scheduled; its proposed request ID is returned as is.
			if (task instanceof DummyIDOnlyMessage) {
				requestUID = task.getProposedRequestUID();
			} else {
				requestUID = hermes.scheduleMessage(this.getCurrentSession().getEnvelope(), task);
			}

			// IDs follow the order of the collapsed list, which may differ from the order of
			// tasksToRegister.
			registeredIds.add(requestUID);
		}

		for (SimpleEntry<String, HermesAnswer> entry : doneTasks) {
			String answerSessionID = entry.getKey();
			String answerAppID = entry.getValue().getMessage().getAppID();

			// Creates the session and app levels on demand and then appends the answer under the
			// same lock that readers use.
			synchronized (doneStuff) {
				if (!doneStuff.containsKey(answerSessionID))
					doneStuff.put(answerSessionID, new HashMap<>());

				if (!doneStuff.get(answerSessionID).containsKey(answerAppID))
					doneStuff.get(answerSessionID).put(answerAppID, new LinkedList<>());

				doneStuff.get(answerSessionID).get(answerAppID).add(entry.getValue());
			}

		}

		List<HermesAnswer> answersToSend;

		synchronized (doneStuff) {
			Map<String, List<HermesAnswer>> doneTemp = doneStuff.get(sessionID);
			if (doneTemp != null) {
				List<HermesAnswer> doneList = doneTemp.get(appID);
				if (doneList != null) {

					// Copying and clearing under one lock means each stored answer is handed to
					// one poll only.
					answersToSend = new ArrayList<>(LockStateCollapser.uncollapse(doneList));
					doneList.clear();

				} else
					answersToSend = this.emptyAnswer;
			} else
				answersToSend = this.emptyAnswer;
		}

		ZoldRegistration result = new ZoldRegistration(registeredIds, answersToSend);

		List<Event> eventList = events.get(sessionID);
		if (eventList != null && !eventList.isEmpty()) {
			// The events are copied before the list is cleared, so the result keeps them.
			result.setEvents(new ArrayList<>(eventList));
			eventList.clear();
		}

		// Events the client fired are passed on to the dispatcher only after the result has been
		// assembled.
		for (Event event : firedNewEvents) {
			((EventDispatcherFacade) Connector.getInstance().get(EventDispatcherFacade.Caller)).sendEvent(event);
		}

		return result;
	}

	@Override
	public boolean registerEventType(EventType type) {
		// A dispatcher failure returns false before any bookkeeping changes, so the session is not
		// subscribed.
		try {
			if (receiverUUID == null)
				receiverUUID = eventDispatcher.regHandler(eventHandler);
			eventDispatcher.regEvent(type, receiverUUID);
		} catch (ConnectorException | IdNotRegistered | NullParameterException e) {
			e.printStackTrace();
			return false;
		}

		EventRegistration eventRegistration = eventRegistrations.get(type);
		if (eventRegistration == null) {
			eventRegistration = new EventRegistration();
			eventRegistrations.put(type, eventRegistration);
		}
		eventRegistration.addSubscriber(this.getCurrentSession().getSessionId());

		return true;
	}

	@Override
	public boolean unregisterEventType(EventType type) {
		// Decrements the counts first; the dispatcher is told only once no session references the
		// type, and a failure there returns false with the counts already lowered.
		EventRegistration eventRegistration = eventRegistrations.get(type);
		if (eventRegistration == null) {
			eventRegistration = new EventRegistration();
			eventRegistrations.put(type, eventRegistration);
		}
		eventRegistration.removeSubscriber(this.getCurrentSession().getSessionId());

		if (!eventRegistration.isReferenced()) { // TODO : Need synchronized?
			try {
				eventDispatcher.unregEvent(type, receiverUUID);
			} catch (ConnectorException | NullParameterException e) {
				return false;
			}

		}

		return true;
	}

	@Override
	protected void finalize() throws Throwable {
		// Releases the handler registration with the dispatcher when the service object is
		// finalized.
		eventDispatcher.unregHandler(receiverUUID);
		super.finalize();
	}
	
	@Override
	public boolean registerEventType(Set<EventType> eventTypes) {

		boolean returnValue = true;

		for (EventType eventType : eventTypes) {
			// Because && short-circuits, the first failure stops further registrations; for types
			// A, B and C where B fails, C is never registered and false is returned.
			returnValue = returnValue && registerEventType(eventType);
		}

		return returnValue;
	}

	@Override
	public boolean unregisterEventType(Set<EventType> eventTypes) {
		boolean returnValue = true;

		for (EventType eventType : eventTypes) {
			// Short-circuits like the register loop: after the first failure the remaining types
			// stay registered.
			returnValue = returnValue && unregisterEventType(eventType);
		}

		return returnValue;
	}

}
