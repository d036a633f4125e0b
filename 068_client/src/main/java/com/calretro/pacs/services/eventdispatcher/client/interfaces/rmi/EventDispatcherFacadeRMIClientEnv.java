/*
 * Extends the RMI client so that handlers get callbacks and events are sent asynchronously.
 * regHandler exports the caller's handler as an RMI object and registers a serializable envelope
 * that holds its stub. sendEvent only appends to a queue, and a daemon thread drains that queue in
 * order, sending each event with up to five attempts.
 */
package com.calretro.pacs.services.eventdispatcher.client.interfaces.rmi;

import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventHandler;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.NullParameterException;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.EventHandlerEnvelope;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class EventDispatcherFacadeRMIClientEnv extends EventDispatcherFacadeRMIClient {

	/**
	 * FIFO queue shared by sendEvent and the sender thread. It is also the monitor that both of
	 * them wait and notify on.
	 */
	private List<Event> events = new LinkedList<Event>();
	
	public EventDispatcherFacadeRMIClientEnv(String host, int port) {
		super(host, port);
		// background thread that delivers queued events to the remote dispatcher
		Thread sendEvents = new Thread() {
			public void run() {
				while(true) {
					synchronized (events) {
						// The loop re-checks the queue after each wake-up, so a spurious or
						// interrupted wait simply loops again.
						if(events.size() != 0) {
							Event ev = events.remove(0);
							// sendEvent accepts null events, and they are removed and skipped
							// here.
							if(ev != null) callSendEvent(ev);
						}
						else {
							try {
								events.wait();
							} catch (InterruptedException e) {
							}
						}
					}
				}
			}
		};
		// Daemon thread, so its endless loop does not keep the JVM alive.
		sendEvents.setDaemon(true);
		sendEvents.start();
	}
	
	@Override
	public UUID regHandler(EventHandler<?> recv) throws ConnectorException, NullParameterException {
		EventHandlerRMIServer recvImpl = new EventHandlerRMIServer(recv);
		EventHandlerRMI stub = null;
		try {
			// Port 0 lets RMI choose an anonymous port for the exported callback object.
			stub = (EventHandlerRMI) UnicastRemoteObject.exportObject(recvImpl, 0);
		}
		catch (RemoteException e) {
			throw new ConnectorException("RMI call (EventDispatcherFacadeRMI.regReceiver()) failed on creating EventReceiverRMI (UnicastRemoteObject.exportObject)", e);
		}		
		EventHandler<?> recvEnvelope = new EventHandlerEnvelope(stub);
		return super.regHandler(recvEnvelope);
	}
	
	/**
	 * Returns at once: delivery failures never reach the caller, and ConnectorException is not
	 * declared.
	 */
	public void sendEvent(Event ev) {
		synchronized (events) {
			events.add(ev);
			events.notify();
		}
	}
	
	private void callSendEvent(Event ev) {
		if(ev == null) return;
		for (int sendTry = 0; sendTry < 5; sendTry++) {
			try	{
				super.sendEvent(ev);
				// Setting sendTry to 5 ends the loop after a success. After five failures the
				// event is dropped, with only console output.
				sendTry = 5;
			}
			catch (ConnectorException e) {
				System.out.println(sendTry + ". try failed: " + e.getMessage());
			}
		}		
	}
}
