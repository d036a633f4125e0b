/*
 * Declares the GWT RPC contract at rpc/zold for polling with a list of HermesMessage objects to
 * get a ZoldRegistration back, and for registering or unregistering EventType interest one type or
 * a set at a time.
 */
package com.calretro.pacs.common.services.rpc.client;

import com.calretro.pacs.common.descriptors.exception.EPException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.hermes.client.descriptors.HermesMessage;
import com.calretro.pacs.services.hermes.client.descriptors.ZoldRegistration;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;
import java.util.Set;

@RemoteServiceRelativePath("../../rpc/zold")
public interface ZoldService extends RemoteService {

	ZoldRegistration poll(List<HermesMessage> messages) throws EPException;

    /**
     * The single-type and Set overloads are told apart by parameter type; none of them declares an
     * exception.
     */
    boolean registerEventType(EventType type);

    boolean unregisterEventType(EventType type);

    boolean registerEventType(Set<EventType> types);

    boolean unregisterEventType(Set<EventType> types);
}
