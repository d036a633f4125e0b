/*
 * Runs one delivery worker for an EventDispatcher. It takes the next deliverable (id, event) pair,
 * calls that id's handler, and then releases the id with sendFinished. It sleeps on the
 * dispatcher's monitor when nothing is available. It exits once the dispatcher is stopped, or once
 * the dispatcher is no longer running and has no pair to hand out.
 */
package com.calretro.pacs.services.eventdispatcher.service;

import com.calretro.epvlib.hanging.Pair;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventHandler;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.UnableToReceiveException;

import java.util.UUID;

public class EventSender extends Thread {
    EventDispatcher dispatcher;

    public EventSender(EventDispatcher disp) {
        dispatcher = disp;
    }

    @Override
    public void run() {
        while (!dispatcher.isStopped()) {
            Pair<UUID, Event> pair = dispatcher.getNextSendable();
            if (pair == null) {
                // A dispatcher that is stopping and has an empty queue is switched to stopped
                // here. This wakes the other senders so they exit too.
                if (!dispatcher.isRunning()) {
                    if (dispatcher.hasNoSendable()) {
                        dispatcher.stopImmediately();
                    }
                    return;
                }
                try {
                    synchronized (dispatcher) {
                        // Each queued pair or stop call notifies this monitor. After waking, or
                        // after an interrupt, the loop simply checks the queue again.
                        dispatcher.wait();
                    }
                } catch (InterruptedException e) {
                }
                continue;
            }
            UUID id = pair.first();
            Event event = pair.second();
            EventHandler<?> handler = dispatcher.getHandler(id);
            if (handler != null) {
                // The handler gets up to five attempts, numbered 0 to 4 in the log, and is retried
                // only on UnableToReceiveException. Setting i to 5 ends the loop after a
                // successful call or any other Throwable.
                for (int i = 0; i < 5; i++) {
                    try {
                        handler.onEvent(event);
                        i = 5;
                    } catch (UnableToReceiveException e) {
                        System.out.println(i + ". try failed: " + e.getMessage());
                        e.printStackTrace();
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                        System.out.println("run - misc error:" + ex.getMessage());
                        i = 5;
                    }
                }
            }
            // This runs even when the handler is gone or every attempt failed, so the id never
            // stays busy.
            dispatcher.sendFinished(pair.first());
        }
    }

}
