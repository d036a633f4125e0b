package com.calretro.pacs.common.interfaces;

import com.calretro.pacs.common.interfaces.debug.EventDispatcherFacadeDebug;
import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.config.ModuleType;

public class EventDispatcherCaller implements Caller<EventDispatcherFacade> {

    private EventDispatcherFacade eventDispatcherFacade = null;

    /**
     * Storing local instance of EventDispatcherFacade implementation
     * @param eventDispatcherFacade
     */
    public void setLocal(EventDispatcherFacade eventDispatcherFacade) {
        this.eventDispatcherFacade = eventDispatcherFacade;
    }

    public ModuleType getModuleType() {
        return ModuleType.EVENTDISPATCHER;
    }

    /**
     * returns local instance to EventDispatcherFacade implementation
     * @return - local instance to EventDispatcher
     */
    @Override
    public EventDispatcherFacade getLocal() {
        return eventDispatcherFacade;
    }

    @Override
    public EventDispatcherFacade createRmiFacade(String rmiRegistryHost, int rmiRegistryPort) {
        return new EventDispatcherFacadeRMIClientEnv(rmiRegistryHost, rmiRegistryPort);
    }

    /**
     * Creates EventDispatcherFacadeDebug instance
     * @param facade - instance which method calls will be logged
     * @return - EventDispatcherFacadeDebug instance
     */
    @Override
    public EventDispatcherFacade createDebugFacade(EventDispatcherFacade facade) {
        return new EventDispatcherFacadeDebug(facade);
    }

}
