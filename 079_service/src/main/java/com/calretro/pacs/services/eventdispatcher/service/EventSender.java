/*
 * Worker thread that takes one pending receiver and event pair from the dispatcher at a time,
 * delivers it, then releases that receiver id so its next event can be handed out. When nothing is
 * sendable it waits on the dispatcher's monitor, which sendEvent and stopImmediately notify.
 */
package com.calretro.pacs.services.eventdispatcher.service;

import com.calretro.epvlib.hanging.Pair;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.UnableToReceiveException;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.EventReceiver;

import java.util.UUID;

public class EventSender extends Thread {


    EventDispatcher dispatcher;


    public EventSender(EventDispatcher disp) {
        dispatcher = disp;
    }

    @Override
    public void run() {

        while(!dispatcher.isStopped()) {

            Pair<UUID, Event> pair = dispatcher.getNextSendable();
            // Null also comes back when every pending pair belongs to a receiver that another
            // thread holds.
            if (pair == null) {
                // wait
                if (!dispatcher.isRunning()) {
                    // Once the dispatcher is stopping, the thread that finds the queue empty
                    // switches it to STOPPED.
                    if (dispatcher.hasNoSendable()) {
                        dispatcher.stopImmediately();
                    }
                    return;
                }
                try {
                    synchronized(dispatcher) {
                        dispatcher.wait();
                    }
                } catch (InterruptedException e) {

                }
                continue;
            }

            UUID id = pair.first();
            Event event = pair.second();

            EventReceiver recvr = dispatcher.getReceiver(id);
            if (recvr != null) {
                // Up to five attempts; setting i to 5 after a success ends the loop.
                for (int i = 0; i < 5; i++) {
                    try {
                        recvr.receiveEvent(event);
                        i = 5;
                    } catch (UnableToReceiveException e) {
                        e.printStackTrace();
                        System.out.println(i + ". try failed: "+e.getMessage());
                    }
                }

            }

            // Released even after failure or an unknown receiver, or that id's remaining events
            // would never be picked.
            dispatcher.sendFinished(pair.first());
        }

    }
}
