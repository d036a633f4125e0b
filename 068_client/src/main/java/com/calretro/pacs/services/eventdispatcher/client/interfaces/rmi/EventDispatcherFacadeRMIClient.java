/*
 * Implements EventDispatcherFacade by forwarding each call to an EventDispatcherFacadeRMI stub
 * from RMIClientBase, located by host, port and registry name. Every method follows one pattern:
 * call the stub, and on RemoteException invalidate it and call again through getStub. If that also
 * fails, the stub is invalidated again and a ConnectorException is thrown that names the method,
 * host, port and registry name, with the second RemoteException as its cause. Dispatcher
 * exceptions other than RemoteException propagate unchanged and are not retried.
 */
package com.calretro.pacs.services.eventdispatcher.client.interfaces.rmi;

import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.connector.RMIClientBase;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventHandler;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.IdNotRegistered;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.NullParameterException;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.EventDispatcherFacade;

import java.rmi.RemoteException;
import java.util.EnumSet;
import java.util.UUID;

public class EventDispatcherFacadeRMIClient extends RMIClientBase<EventDispatcherFacadeRMI> implements EventDispatcherFacade {

	/**
	 * The registry name is fixed; only host and port vary between instances.
	 */
	public EventDispatcherFacadeRMIClient(String host, int port) {
		super(host, port, EventDispatcherFacadeRMI.RegistryName);
	}
	
	public void regEvent(EnumSet<EventType> types, UUID id) throws ConnectorException, NullParameterException, IdNotRegistered {
		try {
			// The first attempt uses whatever stub getStub currently returns.
			this.getStub().regEvent(types, id);
		}
		catch (RemoteException e) {
			// The failed stub is invalidated before the second getStub call. There is exactly one
			// retry, so each method makes at most two remote calls.
			this.invalidateStub();
			try {
				this.getStub().regEvent(types, id);
			}
			catch (RemoteException e2) {
				this.invalidateStub();
				// The first RemoteException e is dropped and only e2 becomes the cause. The stub
				// stays invalidated for the next call.
				throw new ConnectorException("RMI call (EventDispatcherFacadeRMI.regEvent()) failed on remote object which is located in RMI registry ("+this.host+":"+this.port+") under name ("+this.registryName+")", e2);
			}
		}	
	}
	
	public void regEvent(EventType type, UUID id) throws ConnectorException, NullParameterException, IdNotRegistered {
		try {
			this.getStub().regEvent(type, id);
		}
		catch (RemoteException e) {
			this.invalidateStub();
			try {
				this.getStub().regEvent(type, id);
			}
			catch (RemoteException e2) {
				this.invalidateStub();
				throw new ConnectorException("RMI call (EventDispatcherFacadeRMI.regEvent()) failed on remote object which is located in RMI registry ("+this.host+":"+this.port+") under name ("+this.registryName+")", e2);
			}
		}	
	}
	
	public void unregHandler(UUID id) throws ConnectorException, NullParameterException {
		try {
			this.getStub().unregHandler(id);
		}
		catch (RemoteException e) {
			this.invalidateStub();
			try {
				this.getStub().unregHandler(id);
			}
			catch (RemoteException e2) {
				this.invalidateStub();
				// The message names unregReceiver rather than unregHandler.
				throw new ConnectorException("RMI call (EventDispatcherFacadeRMI.unregReceiver()) failed on remote object which is located in RMI registry ("+this.host+":"+this.port+") under name ("+this.registryName+")", e2);
			}
		}		
	}
	
	public UUID regHandler(EventHandler<?> recv) throws ConnectorException, NullParameterException	{
		try {
			// The returned UUID comes from whichever attempt succeeded; if both attempts fail, an
			// exception is thrown and no id is returned.
			return this.getStub().regHandler(recv);
		}
		catch (RemoteException e) {
			this.invalidateStub();
			try {
				return this.getStub().regHandler(recv);
			}
			catch (RemoteException e2) {
				this.invalidateStub();
				throw new ConnectorException("RMI call (EventDispatcherFacadeRMI.regReceiver()) failed on remote object which is located in RMI registry ("+this.host+":"+this.port+") under name ("+this.registryName+")", e2);
			}
		}		
	} 
	
	public void unregEvent(EnumSet<EventType> types, UUID id) throws ConnectorException, NullParameterException {
		try	{
			this.getStub().unregEvent(types, id);
		}
		catch (RemoteException e) {
			this.invalidateStub();
			try {
				this.getStub().unregEvent(types, id);
			}
			catch (RemoteException e2) {
				this.invalidateStub();
				throw new ConnectorException("RMI call (EventDispatcherFacadeRMI.unregEvent()) failed on remote object which is located in RMI registry ("+this.host+":"+this.port+") under name ("+this.registryName+")", e2);
			}
		}
	}
	
	public void unregEvent(EventType type, UUID id) throws ConnectorException, NullParameterException {
		try	{
			this.getStub().unregEvent(type, id);
		}
		catch (RemoteException e) {
			this.invalidateStub();
			try {
				this.getStub().unregEvent(type, id);
			}
			catch (RemoteException e2) {
				this.invalidateStub();
				throw new ConnectorException("RMI call (EventDispatcherFacadeRMI.unregEvent()) failed on remote object which is located in RMI registry ("+this.host+":"+this.port+") under name ("+this.registryName+")", e2);
			}
		}
	}
	
	public void sendEvent(Event ev) throws ConnectorException {
		try {
			// EventDispatcherFacadeRMIClientEnv calls this method up to five times per queued
			// event, so one event can cause at most ten remote calls.
			this.getStub().sendEvent(ev);
		}
		catch(RemoteException e) {
			this.invalidateStub();
			try {
				this.getStub().sendEvent(ev);
			}
			catch (RemoteException e2) {
				this.invalidateStub();
				throw new ConnectorException("RMI call (EventDispatcherFacadeRMI.sendEvent()) failed on remote object which is located in RMI registry ("+this.host+":"+this.port+") under name ("+this.registryName+")", e2);
			}
		}
	}
}
