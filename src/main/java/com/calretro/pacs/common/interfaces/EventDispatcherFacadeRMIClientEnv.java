package com.calretro.pacs.common.interfaces;

import com.calretro.pacs.common.interfaces.rmi.EventDispatcherFacadeRMIClient;
import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventHandler;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.NullParameterException;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.EventHandlerEnvelope;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.rmi.EventHandlerRMI;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.rmi.EventHandlerRMIServer;
import com.calretro.pacs.toolbox.LogEventToLocalLog;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Makes sendEvent asynchronous. Events are queued, and a daemon worker sends them one at a time in
 * arrival order through the superclass RMI call. Each event gets up to five attempts. A
 * LogToFileEvent whose type is logged falls back to the local log if it has the force or forever
 * flag. regHandler exports the handler as an RMI object so that the remote dispatcher can call
 * back into this JVM.
 */
public class EventDispatcherFacadeRMIClientEnv extends EventDispatcherFacadeRMIClient {

	public EventDispatcherFacadeRMIClientEnv(String host, int port) {
		super(host, port);
		
	    // The worker holds the events lock while it calls callSendEvent, so a concurrent sendEvent
	    // waits until the current send has finished.
	    Thread t = new Thread() {
	    	@Override
	    	public void run() {
	    		while (true) {
	    			synchronized (events) {
	    				if (events.size() != 0) {
		    				Event e = events.remove(0);
		    				if (e != null) {
		    					callSendEvent(e);
		    				}
	    				} else {
	    					try {
	    						// wait releases the lock until sendEvent adds an event and calls
	    						// notify.
	    						events.wait();
	    					} catch (InterruptedException e) {
	    						// keep waiting for events
	    					}
	    				}
	    			}
	    		}
	    	}
	    };
	    // Daemon status lets the JVM exit even though this loop never ends.
	    t.setDaemon(true);
	    t.start();
	}
	
	/**
	 * Field initializers run right after super(), so this list exists before the worker thread
	 * starts.
	 */
	private List<Event> events = new LinkedList<Event>();

	@Override
	public UUID regHandler(EventHandler<?> handler)
			throws ConnectorException, NullParameterException {
		
        EventHandlerRMIServer eventReceiverImpl = new EventHandlerRMIServer ((EventHandler<Event>) handler);
        EventHandlerRMI stub;
		try {
			// Port 0 exports the object on any free port.
			stub = (EventHandlerRMI) UnicastRemoteObject.exportObject(eventReceiverImpl, 0);
		} catch (RemoteException e) {
			throw new ConnectorException("RMI call (EventDispatcherFacadeRMI.regReceiver()) failed on creating EventReceiverRMI (UnicastRemoteObject.exportObject)", e);
		}

		EventHandler<?> recvEnvelope = new EventHandlerEnvelope(stub);
		
		return super.regHandler(recvEnvelope);
	}
	
	@Override
	public void sendEvent(Event event) {
		synchronized (events) {
			events.add(event);
			events.notify();
		}
	}

	private void callSendEvent(Event event) {
		if (event != null) {
			int sendTry = 0;
			boolean sent = false;
			
			// When this is true, failed attempts are not printed to the console.
			boolean forceLog = (event instanceof LogToFileEvent) && 
				event.getType().isLogged() && ((LogToFileEvent) event).isForceLog();
			
			try {
				// With sendTry running from 0 to 4 there are at most five attempts, and the loop
				// stops at the first one that succeeds.
				while ((sendTry < 5) && (!sent)) {
					try {
						super.sendEvent(event);
						sent = true;
					} catch (ConnectorException e) {
						if (!forceLog) {
							System.out.println(sendTry+". try failed: "+e.getMessage());
						}
					}
					
					sendTry++;
				}
			} catch (Throwable t) {
				System.out.println("Failed to send event: "+t.getMessage());
			}

			if (!sent) {
				boolean foreverLog = (event instanceof LogToFileEvent) && 
					event.getType().isLogged() && ((LogToFileEvent) event).isLogToForever();
				
				// Other event types, and log events without either flag, are dropped after five
				// failures.
				if (foreverLog || forceLog) {
					LogEventToLocalLog.log((LogToFileEvent) event);
				}
			}
		}
	}
}
