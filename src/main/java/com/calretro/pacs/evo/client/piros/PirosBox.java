/*
 * Runs a client-side polling loop that batches request messages and client events to a remote
 * service and routes what comes back. A GWT timer calls sendReceive() every POLL_TIME ms while a
 * session exists. Each call re-queues any repeating registrations that are due, then sends the
 * queued messages and fired events in one poll RPC. RegistrationCallback then records the
 * server-assigned IDs, hands each answer to the callback registered under its request UID, and
 * delivers incoming events to the handlers held in eventRegistrations. The queue lists,
 * registrations and eventRegistrations are shared between the timer pass, the public methods and
 * the RPC callbacks.
 */
package com.calretro.pacs.evo.client.piros;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.Evo;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.pages.login.LogoutEvent;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventHandler;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ClientEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.UnableToReceiveException;
import com.calretro.pacs.services.hermes.client.descriptors.HermesAnswer;
import com.calretro.pacs.services.hermes.client.descriptors.HermesMessage;
import com.calretro.pacs.services.hermes.client.descriptors.ZoldRegistration;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class PirosBox {

    /** Print the statements concerning registering, etc etc */
    private final boolean DEBUG = false;

    /**
     * Set to true to trace how each incoming event's target is matched against the current session
     * or user.
     */
    private final boolean EVENTDEBUG = false;

    /**
     * Handles the result of one poll RPC. It holds the messages and callbacks exactly as they were
     * sent, so the i-th registered ID returned by the server is paired with the i-th message and
     * callback.
     */
    class RegistrationCallback implements AsyncCallback<ZoldRegistration> {

        private PirosBox pirosBox;

        private List<PirosCallback> callbacks;

        /**
         * Snapshot taken in sendReceive() before the live queue is cleared. Its order must match
         * the order sent to poll(), or IDs would be paired with the wrong callbacks.
         */
        private List<HermesMessage> messages;

        public RegistrationCallback(PirosBox pirosBox,
                List<HermesMessage> messages, List<PirosCallback> callbacks) {
            this.pirosBox = pirosBox;
            this.messages = messages;
            this.callbacks = callbacks;
        }

        /**
         * Runs in three stages: first new registrations, then answers, then events. Registrations
         * come first so an answer in the same result can find its UID in registrations.
         */
        public void onSuccess(ZoldRegistration result) {

            Debug.console("[PirosBox] poll complete..."
                    + result.getRegisteredIds().size()
                    + " new registration IDs / "
                    + result.getTaskResults().size() + " answers", DEBUG);

            // The pairing is by index only. If the result holds more IDs than messages were sent,
            // messages.get(i) throws.
            for (int i = 0; i < result.getRegisteredIds().size(); i++) {
                pirosBox.registerMessageId(result.getRegisteredIds().get(i),
                        messages.get(i), callbacks.get(i));
                // The flag is cleared after registration. The stored message is the same object
                // that sendReceive() re-queues for a repeating callback, so later sends are no
                // longer register-only.
                if (messages.get(i).isRegisterOnly()) {
                    messages.get(i).setRegisterOnly(false);
                }

            }

            // Answers whose UID is not in registrations, for example after unRegister(), are
            // logged and skipped.
            for (HermesAnswer answer : result.getTaskResults()) {
                if (pirosBox.registrations.containsKey(answer.getRequestUID())) {
                    PirosCallback callback = pirosBox.registrations
                            .get(answer.getRequestUID()).getKey();
                    // Clearing the flag lets sendReceive() count and re-queue a repeating callback
                    // on later beats.
                    callback.clearSentForPoll();

                    // A successful answer is delivered only if invalidate() was not called after
                    // the request went out. A failed answer always reaches onFailure. A successful
                    // but invalidated answer is dropped.
                    if (answer.isSuccess() && callback.shouldCallback()) {
                        callback.onAnswerReceived(answer);
                    }
                    else if (!answer.isSuccess()) {
                        Debug.error("Error occurred while getting answer for request "
                                + answer.getMessage().getHermesType().toString()
                                + " (" + answer.getRequestUID() + ")", DEBUG);
                        callback.onFailure(answer);
                    }
                    else {
                        Debug.console("Callback dropped for "
                                + answer.getMessage().getHermesType()
                                        .toString() + " (" + answer.getRequestUID()
                                + ") because it was invalidated", DEBUG);
                    }

                    // Dispose of registration if not repeating
                    if (!callback.isRepeating()) {
                        // A repeating registration stays in the map so that sendReceive() keeps
                        // re-sending it. A one-shot registration is removed after its first
                        // answer.
                        pirosBox.registrations.remove(answer.getRequestUID());
                    }

                }
                else {
                    Debug.error("Got unregistered answer from ZoldService "
                            + answer.getMessage().getHermesType().toString()
                            + " (" + answer.getRequestUID() + ") - ignoring", DEBUG);

                }
            }

            // deliver events
            if (result.getEvents() != null) {
                // Each event goes to every handler registered for its type, subject to the target
                // check below.
                for (Event event : result.getEvents()) {
                    // iterate over registered event listeners
                    List<EventRegistration> handlerList = eventRegistrations
                            .get(event.getType());
                    if (handlerList != null) {
                        for (EventRegistration registration : handlerList) {

                            // Defaults to true, so targets other than SESSION or USER are
                            // delivered to every handler of the type.
                            boolean imTheTarget = true;

                            Debug.console("checking event target for "
                                    + registration.getEventType().toString()
                                    + "... ", EVENTDEBUG);

                            // Is this event intended for me?
                            switch (event.getTarget().getType()) {
                            case SESSION:
                                Debug.console("SESSION '"
                                        + App.getInstance().getSession()
                                                .getSessionId() + "' == '"
                                        + event.getTarget().getId() + "'", EVENTDEBUG);
                                // For a SESSION target, the event is dispatched only if its target
                                // ID equals this client's session ID.
                                imTheTarget = App.getInstance().getSession()
                                        .getSessionId()
                                        .equals(event.getTarget().getId());
                                break;
                            case USER:
                                Debug.console("USER '"
                                                + App.getInstance().getSession()
                                                        .getUser().getUserId()
                                                + "' == '"
                                                + event.getTarget().getId()
                                                + "'", EVENTDEBUG);
                                // For a USER target, the event is dispatched only if its target ID
                                // equals the logged-in user's ID.
                                imTheTarget = App.getInstance().getSession()
                                        .getUser().getUserId()
                                        .equals(event.getTarget().getId());
                                break;
                            default:
                                Debug.console("no target specd", EVENTDEBUG);
                                break;

                            }

                            Debug.console("maybe dispathing "
                            		+ registration.getEventType() + " event ... ", EVENTDEBUG);
                            // An UnableToReceiveException from one handler is logged and the loop
                            // moves on to the remaining handlers and events. Other exceptions are
                            // not caught here.
                            try {

                                if (imTheTarget) {
                                    Debug.console("dispatching event "
                                            + registration.getEventType());
                                    // Call the event handler
                                    registration.getHandlerObject().onEvent(
                                            event);
                                }
                                else {
                                    Debug.console("... maybe not", EVENTDEBUG);
                                }

                            } catch (UnableToReceiveException e) {
                                Debug.error("Error occurred while handling event: "
                                        + event.getType() + " " + e.getMessage(), DEBUG);
                            }
                        }
                    }
                }
            }
        }

        public void onFailure(Throwable caught) {
            // A session failure fires a LogoutEvent on the app's event bus. Other poll failures
            // are only logged, and the timer keeps polling on the next beat.
            if (caught instanceof SessionException) {
                Evo.logSessionException("PirosBox.sendReceive()", (SessionException) caught,
                        App.getInstance().getWhere());
                app
                        .getEventBus()
                        .fireEvent(new LogoutEvent(app.getSession()));
            }
            else {
                Debug.error("Error occurred while polling ZoldBox: "
                        + caught.getMessage(), DEBUG);
            }

        }

    }

    // Poll time
    private int POLL_TIME = 1000; // ms

    // The application this Piros box belongs to
    private App app;

    // The HermesMessageRegistrations we will send for poll.
    private List<HermesMessage> msgsToSend;

    private List<PirosCallback> msgsCbsToSend;

    // Current registrations
    private Map<String, SimpleEntry<PirosCallback, HermesMessage>> registrations;

    // Current event registrations
    protected Map<EventType, List<EventRegistration>> eventRegistrations = new HashMap<EventType, List<EventRegistration>>();

    // Events to send on next poll
    private Set<Event> firedNewEvents;

    /**
     * The timer is scheduled before the lists are created. This works because a GWT timer fires
     * from the browser event loop only after the constructor has returned.
     */
    public PirosBox(App app) {
        this.app = app;
        pollTimer.schedule(POLL_TIME);
        msgsCbsToSend = new ArrayList<PirosCallback>();
        msgsToSend = new ArrayList<HermesMessage>();
        registrations = new HashMap<String, SimpleEntry<PirosCallback, HermesMessage>>();
        firedNewEvents = new HashSet<Event>();
    }

    /**
     * The timer reschedules itself on every beat, even when there is no session, so polling
     * resumes once a session appears.
     */
    Timer pollTimer = new Timer() {

        @Override
        public void run() {
            if (app.getSession() != null) {
                sendReceive();
            }

            pollTimer.schedule(POLL_TIME);
        }
    };

    /**
     * Only queues the message and callback for the next sendReceive(). The callback is not in
     * registrations until the server returns an ID for it. Both lists receive one element each,
     * which keeps their indices in step.
     */
    public void register(HermesMessage message, PirosCallback cb) {
        Debug.console("registering " + message.getHermesType().toString() + " "
                + message.getProposedRequestUID(), DEBUG);

        message.setAppID(app.getAppID());
        msgsToSend.add(message);
        msgsCbsToSend.add(cb);

    }

    /**
     * Returns the registration at once, but it joins eventRegistrations only after the server
     * confirms the event type. Events arriving before that confirmation are not delivered to this
     * handler. If the RPC fails, the handler is never added, although the caller still holds the
     * registration.
     */
    public EventRegistration addEventHandler(final EventType eventType,
            EventHandler<?> handler) {

        final EventRegistration eventRegistration = new EventRegistration(
                this,
                eventType,
                handler);

        RPC.ZOLD_SERVICE.registerEventType(eventType, new AsyncCallback<Boolean>() {

            @Override
            public void onFailure(Throwable caught) {
                Debug.console("Failed to add event handler for event type "
                        + eventType.toString(), DEBUG);
            }

            @Override
            public void onSuccess(Boolean result) {
                List<EventRegistration> currentRegistrations = eventRegistrations
                        .get(eventType);
                // The per-type list is created lazily on first use. A LinkedList keeps handlers in
                // the order they were confirmed.
                if (currentRegistrations == null) {
                    currentRegistrations = new LinkedList<EventRegistration>();
                    eventRegistrations.put(eventType, currentRegistrations);

                }
                currentRegistrations.add(eventRegistration);

                Debug.console("Event handler added for event type "
                        + eventType.toString(), DEBUG);

            }

        });

        return eventRegistration;
    }

    /**
     * Shares one handler across several types with a single RPC. It returns one EventRegistration
     * per type, keyed by type, and that map can later be passed to removeEventHandler(Map).
     */
    public Map<EventType, EventRegistration> addEventHandler(
            final Set<EventType> eventTypes, EventHandler<?> handler) {

        final Map<EventType, EventRegistration> eventRegistrationMap = new HashMap<EventType, EventRegistration>();

        for (EventType eventType : eventTypes) {

            eventRegistrationMap.put(
                    eventType,
                    new EventRegistration(this, eventType, handler));
        }

        RPC.ZOLD_SERVICE.registerEventType(eventTypes, new AsyncCallback<Boolean>() {

            public void onFailure(Throwable caught) {
                Debug.console("Failed to add event handler for event types",
                        DEBUG);
            }

            public void onSuccess(Boolean result) {

                // Local registration happens only after the server accepts the whole set. A
                // failure leaves all of the types unregistered locally.
                for (Entry<EventType, EventRegistration> eventRegistrationEntry : eventRegistrationMap
                        .entrySet()) {

                    List<EventRegistration> currentRegistrations = eventRegistrations
                            .get(eventRegistrationEntry.getKey());
                    if (currentRegistrations == null) {
                        currentRegistrations = new LinkedList<EventRegistration>();
                        eventRegistrations.put(
                                eventRegistrationEntry.getKey(),
                                currentRegistrations);

                    }
                    currentRegistrations.add(eventRegistrationEntry.getValue());

                    Debug.console("Event handler added for event type "
                            + eventRegistrationEntry.getKey().toString(), DEBUG);
                }

            }

        });

        return eventRegistrationMap;
    }

    /**
     * Local removal waits for the server to confirm the unregistration. If the RPC fails, the
     * handler stays in eventRegistrations and keeps receiving events.
     */
    public void removeEventHandler(
            final EventRegistration eventRegistration) {

        RPC.ZOLD_SERVICE.unregisterEventType(eventRegistration.getEventType(),
                new AsyncCallback<Boolean>() {

                    public void onFailure(Throwable caught) {
                        Debug.console("Failed to remove event handler for event type "
                                + eventRegistration.getEventType().toString(), DEBUG);
                    }

                    public void onSuccess(Boolean result) {
                        List<EventRegistration> currentRegistrations = eventRegistrations
                                .get(eventRegistration.getEventType());
                        // When no list exists for the type, an empty one is stored instead of
                        // removing anything.
                        if (currentRegistrations == null) {
                            currentRegistrations = new LinkedList<EventRegistration>();
                            eventRegistrations.put(
                                    eventRegistration.getEventType(),
                                    currentRegistrations);

                        }
                        else {
                            currentRegistrations.remove(eventRegistration);
                        }

                        Debug.console("Event handler removed for event type "
                                + eventRegistration.getEventType().toString(), DEBUG);

                    }

                });

        return;
    }

    public void removeEventHandler(final Map<EventType, EventRegistration> eventRegistrationMap) {

        RPC.ZOLD_SERVICE.unregisterEventType(eventRegistrationMap.keySet(),
                new AsyncCallback<Boolean>() {

                    public void onFailure(Throwable caught) {
                        Debug.console("Failed to remove event handler for event type",
                                DEBUG);
                    }

                    public void onSuccess(Boolean result) {

                        // Each entry's registration is removed from its type's list. The
                        // registration object comes from the map returned by the set form of
                        // addEventHandler.
                        for (Entry<EventType, EventRegistration> eventRegistrationEntry : eventRegistrationMap
                                .entrySet()) {

                            List<EventRegistration> currentRegistrations = eventRegistrations
                                    .get(eventRegistrationEntry.getKey());
                            if (currentRegistrations == null) {
                                currentRegistrations = new LinkedList<EventRegistration>();
                                eventRegistrations.put(
                                        eventRegistrationEntry.getKey(),
                                        currentRegistrations);

                            }
                            else {
                                currentRegistrations.remove(eventRegistrationEntry.getValue());
                            }

                            Debug.console("Event handler removed for event type "
                                    + eventRegistrationEntry.getKey().toString(), DEBUG);

                        }

                    }

                });

        return;

    }

    /**
     * Called from RegistrationCallback.onSuccess with the server-assigned ID. The ID becomes the
     * key that later answers and forceOnNextPoll(), unRegister() and invalidate() use.
     */
    public void registerMessageId(String messageId, HermesMessage msg,
            PirosCallback callback) {
        // A register-only request gets no answer in the same poll, so its sent flag is cleared
        // here. Otherwise a repeating callback would stay marked as sent and never be re-queued.
        if (msg.isRegisterOnly())
            callback.clearSentForPoll();
        // A repeating message keeps the server ID as its proposed UID, so that re-sends refer to
        // the same registration.
        if (callback.isRepeating()) {
            msg.setProposedRequestUID(messageId);
        }

        registrations.put(messageId, new SimpleEntry<PirosCallback, HermesMessage>(
                callback,
                msg));

        // Feed back the message ID into the callback
        callback.onHandleAvailable(messageId);

    }

    /**
     * First re-queues repeating registrations that are due, then sends everything queued,
     * including messages queued through register() since the last beat. Registrations waiting for
     * an answer are skipped and their counters stay unchanged.
     */
    public void sendReceive() {

        // Update the repeat counters, check timeouts, etc.

        Debug.console("Checking current registrations...", DEBUG);

        for (Entry<String, SimpleEntry<PirosCallback, HermesMessage>> entry : registrations.entrySet()) {

            PirosCallback callback = entry.getValue().getKey();
            HermesMessage message = entry.getValue().getValue();

            Debug.console("Checking : "
                    + message.getHermesType().toString() + "("
                    + message.getProposedRequestUID() + ")", DEBUG);

            if (callback.isRepeating()) {
                Debug.console("- "
                        + message.getHermesType().toString() + "("
                        + message.getProposedRequestUID()
                        + ") - Repeating, checking if should poll now...",
                        DEBUG);

                // The wait counter advances only while no answer is pending. For example, with
                // repeat 3 the counter runs 1, 2, 0, so the message is re-queued on every third
                // idle beat.
                if (!callback.isSentForPoll()) {
                    if (callback.shouldPoll()) {
                        Debug.console("- "
                                + message.getHermesType().toString() + "("
                                + message.getProposedRequestUID()
                                + ") - ...registering for poll", DEBUG);
                        register(message, callback);

                    }
                    else {
                        Debug.console("- "
                                + message.getHermesType().toString() + "("
                                + message.getProposedRequestUID()
                                + ") - ...not yet, next poll in "
                                + callback.nextPollIn() + " beat", DEBUG);
                    }

                    callback.incWaitCounter();

                }
                else {
                    Debug.console("- "
                            + message.getHermesType().toString() + "("
                            + message.getProposedRequestUID()
                            + ") - ...already sent for poll and no answer received yet. ", DEBUG);
                }

            }
        }

        // Send the new messages for poll
        Debug.console("Sending for poll...", DEBUG);

        // Copy the sent requests lists to be used in the callback (so new
        // messages registered while we wait can
        // be received

        List<PirosCallback> pirosCallbacks = new ArrayList<PirosCallback>(msgsCbsToSend);
        // These copies go to the callback. The live lists are cleared right after the RPC call, so
        // messages registered while the poll is in flight are sent on the next beat.
        List<HermesMessage> pirosMessages = new ArrayList<HermesMessage>(msgsToSend);

        for (HermesMessage message : pirosMessages) {
            Debug.console("Sending : "
                    + message.getHermesType().toString() + "("
                    + message.getProposedRequestUID() + ") ", DEBUG);

        }

        // Each queued callback is told which message is going out. It is then stamped with the
        // send time, which isInvalidated() compares with the invalidation time.
        for (int i = 0; i < msgsCbsToSend.size(); i++) {
            // Signal messages sent to callbacks
            msgsCbsToSend.get(i).onPoll(msgsToSend.get(i));
            msgsCbsToSend.get(i).setSentForPoll(System.currentTimeMillis());
        }

        // Events queued by fireGlobalEvent() travel with the same poll and are cleared afterwards,
        // so each one is sent once.
        RPC.ZOLD_SERVICE.poll(msgsToSend,
                firedNewEvents,
                new RegistrationCallback(this, pirosMessages, pirosCallbacks));
        msgsToSend.clear();
        msgsCbsToSend.clear();
        firedNewEvents.clear();

    }

    /**
     * An unknown UID is ignored. A repeating callback that is currently waiting for an answer is
     * still skipped until that answer arrives.
     */
    public void forceOnNextPoll(String messageUID) {
        if (!registrations.containsKey(messageUID)) {
            Debug.console("WARNING messageUID not registered", DEBUG);
            return;
        }

        PirosCallback cb = registrations.get(messageUID).getKey();
        cb.forceOnNextPoll();
    }

    /**
     * A null UID is ignored. After removal, any later answer for the UID is logged as unregistered
     * and dropped.
     */
    public void unRegister(String messageUID) {
        if (messageUID != null)
            registrations.remove(messageUID);
    }

    /**
     * Marks every registration whose message the type-specific comparator treats as equal, meaning
     * compare returns 0. Answers to requests sent before this moment are then dropped, while later
     * sends deliver normally.
     */
    public void invalidate(HermesMessage msg) {

        HermesMessageComparator comp = HermesMessageComparator
                .getComparatorForMessage(msg);

        for (Entry<String, SimpleEntry<PirosCallback, HermesMessage>> entry : registrations
                .entrySet()) {

            if (msg.getHermesType().equals(
                    entry.getValue().getValue().getHermesType())) {
                Debug.console("Comparing "
                        + msg.toString() + " to "
                        + entry.getValue().getValue().toString() + " = "
                        + comp.compare(entry.getValue().getValue(), msg),
                        DEBUG);
            }
            if (comp.compare(entry.getValue().getValue(), msg) == 0) {

                entry.getValue().getKey().invalidate();

            }
        }
    }

    /**
     * Queues the event for the server on the next poll. Because the queue is a set, an event equal
     * to one already queued is sent only once.
     */
    public void fireGlobalEvent(ClientEvent event) {
        firedNewEvents.add(event);

    }

    /**
     * Delivers the event straight away to the local handlers of its type, with no target check and
     * without sending it to the server.
     */
    public void fireLocalEvent(ClientEvent event) {
        Debug.console("Firing local only event " + event.getType().toString(), DEBUG);
        List<EventRegistration> handlerList = eventRegistrations
                .get(event.getType());
        if (handlerList != null) {
            Debug.console("There are subscribers for "
                    + event.getType().toString(), DEBUG);

            for (EventRegistration registration : handlerList) {
                try {
                    Debug.console("Calling handler for "
                            + event.getType().toString() + " on "
                            + registration.getHandlerObject().getClass().getCanonicalName(), DEBUG);
                    // Call the event handler
                    registration.getHandlerObject().onEvent(event);
                } catch (UnableToReceiveException e) {
                    Debug.error("Error occurred while handling event: "
                            + event.getType() + " " + e.getMessage(), DEBUG);
                }
            }

        }
    }

}
