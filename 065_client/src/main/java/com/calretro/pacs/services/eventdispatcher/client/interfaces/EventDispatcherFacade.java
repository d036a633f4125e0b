package com.calretro.pacs.services.eventdispatcher.client.interfaces;

import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.IdNotRegistered;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.NullParameterException;

import java.util.EnumSet;
import java.util.UUID;

/**
  * The Eventdispatcher API allows the developer to register to single or multiple events mapped to uniquely identified receivers. This provides
  * an event dispatch mechanism and any connected client can receive relevant events based on registration. i.e Register to
  * single or multiple event types.
  */
public interface EventDispatcherFacade
{

	/**
	 * Shared caller through which clients obtain a local, remote or debug facade for this
	 * interface.
	 */
	public static final EventDispatcherCaller Caller = new EventDispatcherCaller();

    /**
      * Registers a Receiver. A new Id is generated which is used for further registration of EventTypes and unregistration of the Receiver.
      * 
      * @param receiver
      * The Receiver to be registered.
      * 
      * @return The unique ID created for the Receiver.
      * 
      * @throws ConnectorException
      * 
      * @throws NullParameterException - This exception is thrown when receiver is null.
      */
    public UUID regReceiver(EventReceiver receiver) throws ConnectorException,NullParameterException;

    
    /**
      * Registers an event type to dispatch.
      * Before any registration to the event type, the receiver must be registered and its UUID received.
      * 
      * @param evt
      * The event type to be registered.
      * @param uuid
      * The Id of the registered receiver.
      * 
      * @throws ConnectorException
      * 
      * @throws IdNotRegistered - This exception is thrown when UUID is not registered.
      * 
      * @throws NullParameterException
      */
    public void regEvent(EventType evt,UUID uuid) throws ConnectorException,IdNotRegistered,NullParameterException;


    /**
      * Registers multiple Event Types. This is same as the regEvent function
      * but supports registration of multiple events as a set.
      * 
      * @param evts
      * A set of event types to be registered
      * @param uuid
      * The Id of the Receiver
      * 
      * @throws ConnectorException
      * 
      * @throws IdNotRegistered - This exception is thrown when UUID is not registered.
      * 
      * @throws NullParameterException
      */
    public void regEvent(EnumSet<EventType> evts,UUID uuid) throws ConnectorException,IdNotRegistered,NullParameterException;
    
    
    /**
      * Unregisters a Receiver. Further events will not be delivered to it after unregistering the receiver.
      * 
      * @param id
      * The unique Id of the Receiver.
      * 
      * @throws ConnectorException
      * 
      * @throws NullParameterException
      */
    public void unregReceiver(UUID id) throws ConnectorException,NullParameterException;
    
    
    /**
      * Unregisters a single Event Type. The Receiver is still registered after this. Therefore, the event type can be re-registered if needed.
      * 
      * @param evt
      * A registered event type.
      * 
      * @param id
      * The unique Id of the Receiver.
      * 
      * @throws ConnectorException
      * 
      * @throws NullParameterException
      */
    public void unregEvent(EventType evt,UUID id) throws ConnectorException,NullParameterException;
    
    
    /**
      * Unregisters multiple event types. The Receiver remains registered with the Dispatcher and can be re-used.
      * 
      * @param evts
      * A set of event types to be unregistered
      * 
      * @param id
      * The unique Id of the Receiver.
      * 
      * @throws ConnectorException
      * 
      * @throws NullParameterException
      */
    public void unregEvent(EnumSet<EventType> evts,UUID id) throws ConnectorException,NullParameterException;
    
    
    /**
      * Sends the event to the EventDispatcher.
      * 
      * @param event
      * The Event to be sent to the Receivers.
      * 
      * @throws ConnectorException
      */
    public void sendEvent(Event event)throws ConnectorException;

}
