/*
 * Supplies the event dispatcher facade in three forms: an instance stored with setLocal, a new RMI
 * client for a host and port, or a debug wrapper that logs calls on a given facade.
 */
package com.calretro.pacs.services.eventdispatcher.client.interfaces;

import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.config.ModuleType;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.debug.EventDispatcherFacadeDebug;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.rmi.EventDispatcherFacadeRMIClientEnv;

public class EventDispatcherCaller implements Caller<EventDispatcherFacade>
{
    /**
     * Null until setLocal runs, so getLocal returns null before then; the facade interface shares
     * one Caller instance.
     */
    private EventDispatcherFacade eventDispatcherFacade = null;
    
	public void setLocal(EventDispatcherFacade eventDispatcherFacade)
	{
    	this.eventDispatcherFacade = eventDispatcherFacade;
    }

    public ModuleType getModuleType()
    {
        return ModuleType.EVENTDISPATCHER;
    }

    @Override
    public EventDispatcherFacade getLocal()
    {
        return eventDispatcherFacade;
    }
    
    @Override
	public EventDispatcherFacade createRmiFacade(String host, int port)
    {
        return new EventDispatcherFacadeRMIClientEnv(host, port);
    }
    
    @Override
	public EventDispatcherFacade createDebugFacade(EventDispatcherFacade facade)
    {
        return new EventDispatcherFacadeDebug(facade);
    }
}
