/*
 * Callback counterpart of ZoldService; GWT pairs each method with its synchronous twin by name and
 * parameter types, so the single-type and Set overloads stay distinct here too.
 */
package com.calretro.pacs.common.services.rpc.client;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.hermes.client.descriptors.HermesMessage;
import com.calretro.pacs.services.hermes.client.descriptors.ZoldRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;
import java.util.Set;

public interface ZoldServiceAsync {
	/**
	 * An EPException thrown by poll on the server arrives in onFailure.
	 */
	void poll(List<HermesMessage> messages, AsyncCallback<ZoldRegistration> callback);
    void registerEventType(EventType type, AsyncCallback<Boolean> callback);
    void unregisterEventType(EventType type, AsyncCallback<Boolean> callback);
    void registerEventType(Set<EventType> types, AsyncCallback<Boolean> callback);
    void unregisterEventType(Set<EventType> types, AsyncCallback<Boolean> callback);
}
