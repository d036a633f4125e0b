/*
 * Declares the callback contract for accepting one Event, which may fail with
 * UnableToReceiveException.
 */
package com.calretro.pacs.services.eventdispatcher.client.interfaces;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.UnableToReceiveException;

public interface EventReceiver
{
    void receiveEvent(Event event) throws UnableToReceiveException;
}
