/*
 * Asynchronous mirror of the zold service: each call takes the same arguments plus an
 * AsyncCallback, receiving a ZoldRegistration from poll and a Boolean from the event type calls.
 * The overloads must match the synchronous interface one for one.
 */
package com.calretro.pacs.evo.client;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.hermes.client.descriptors.HermesMessage;
import com.calretro.pacs.services.hermes.client.descriptors.ZoldRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;
import java.util.Set;

public interface ZoldServiceAsync {
    public void poll(List<HermesMessage> acknowledgeMessages, Set<Event> events, AsyncCallback<ZoldRegistration> callback);
    public void registerEventType(EventType eventType, AsyncCallback<Boolean> callback);
    public void unregisterEventType(EventType eventType, AsyncCallback<Boolean> callback);
    public void registerEventType(Set<EventType> eventTypes, AsyncCallback<Boolean> callback);
    public void unregisterEventType(Set<EventType> eventTypes, AsyncCallback<Boolean> callback);
}
