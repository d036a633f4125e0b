/*
 * Empty BaseDebugLogger subclass; its class, given to DebugLogger.Get, types the debug facade's
 * loggers.
 */
package com.calretro.pacs.services.eventdispatcher.client.interfaces.debug;

import com.calretro.pacs.connector.BaseDebugLogger;

public class EventDispatcherFacadeDebugLogger extends BaseDebugLogger<EventDispatcherFacadeDebugLogger>
{

}
