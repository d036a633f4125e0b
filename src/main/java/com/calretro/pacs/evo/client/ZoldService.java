/*
 * Declares the synchronous GWT remote service at the relative path "zold". poll sends a list of
 * acknowledged Hermes messages and a set of events and returns a ZoldRegistration; the other calls
 * register or unregister event types, one at a time or as a set, and report a boolean. Only poll
 * declares EPException.
 */
package com.calretro.pacs.evo.client;

import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.hermes.client.descriptors.HermesMessage;
import com.calretro.pacs.services.hermes.client.descriptors.ZoldRegistration;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;
import java.util.Set;

@RemoteServiceRelativePath("zold")
public interface ZoldService extends RemoteService {
    public ZoldRegistration poll(List<HermesMessage> acknowledgeMessages, Set<Event> events) throws EPException;
    public boolean registerEventType(EventType eventType);
    public boolean unregisterEventType(EventType eventType);
    /**
     * Set overloads of the single-type calls; GWT RPC tells them apart by parameter type.
     */
    public boolean registerEventType(Set<EventType> eventTypes);
    public boolean unregisterEventType(Set<EventType> eventTypes);
}
