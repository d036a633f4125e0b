package com.calretro.pacs.services.eventdispatcher.client.interfaces;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.UnableToReceiveException;

/**
  * This interface defines a client (Receiver) that will receive event notifications. For every event type that is to be
  * handled, implementation must receive the events using the EventReceiver.
  */
public interface EventReceiver
{
    /**
      * Notify the receiver about the given Event.
      * 
      * @param event
      * Event dispatched
      * 
      * @throws UnableToReceiveException if this EventReceiver cannot currently
      * receive notification about the event.
      */
    public void receiveEvent (Event<?> event)
    throws UnableToReceiveException;
}
