/*
 * Builds the single static EventDispatcher and wraps it in a debug facade when the connector is
 * tracing. It installs the resulting facade as the local caller and exports it over RMI. Stop
 * works on the unwrapped dispatcher and stops it immediately, so Start must have run before it.
 */
package com.calretro.pacs.services.eventdispatcher.service;

import com.calretro.pacs.common.interfaces.EventDispatcherFacade;
import com.calretro.pacs.common.interfaces.debug.EventDispatcherFacadeDebug;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.RMIPublisher;
import com.calretro.pacs.connector.Service;
import com.calretro.pacs.connector.config.ModuleType;

public class EventDispatcherService extends Service {
    private static EventDispatcher eventDispatcher = null;

    public static void Start() throws Exception {
        eventDispatcher = new EventDispatcher();
        // The tracing wrapper, when present, is what local callers and RMI clients receive.
        EventDispatcherFacade tmp = eventDispatcher;

        if (Connector.isTracing()) {
            tmp = new EventDispatcherFacadeDebug(tmp);
        }
        EventDispatcherFacade.Caller.setLocal(tmp);

        RMIPublisher facadePublisher = RMIPublisher.getInstance();
        facadePublisher.export(new EventDispatcherExporter(tmp));
    }

    public static void Stop() {
        // Stops the raw dispatcher rather than the wrapper, so any queued events are discarded.
        eventDispatcher.stopImmediately();
    }

    @Override
    public void start() throws Exception {
        Start();
    }

    @Override
    public void stop() throws Exception {
        Stop();
    }

    @Override
    public ModuleType getType() {
        return ModuleType.EVENTDISPATCHER;
    }

}
