/*
 * Supplies the RMI publisher with a server object wrapping the given facade, together with the
 * fixed registry name under which that object is exported.
 */
package com.calretro.pacs.services.eventdispatcher.service;

import com.calretro.pacs.common.interfaces.EventDispatcherFacade;
import com.calretro.pacs.common.interfaces.rmi.EventDispatcherFacadeRMIServer;
import com.calretro.pacs.connector.Exporter;

import java.rmi.Remote;

public class EventDispatcherExporter implements Exporter<EventDispatcherFacade> {

    private EventDispatcherFacade facade;

    public EventDispatcherExporter(EventDispatcherFacade facade) {
        this.facade = facade;
    }

    @Override
    public Remote createRMIImpl() {
        return new EventDispatcherFacadeRMIServer(this.facade);
    }

    @Override
    public String getRegistryName() {
        return "EventDispatcherFacade";
    }

}
