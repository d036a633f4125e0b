/*
 * Stands in for the event dispatcher by accepting every registration, unregistration and send call
 * without dispatching anything. Each method first runs checkTestMode, which asks the user manager,
 * looked up through the Connector, whether it is in testing mode and throws a RuntimeException
 * otherwise. Used outside tests, the stub therefore fails on the first call instead of silently
 * dropping events.
 */
package com.calretro.pacs.services.usermanager.service.test;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventHandler;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.IdNotRegistered;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.NullParameterException;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.EventDispatcherFacade;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import java.util.EnumSet;
import java.util.UUID;

/**
 * Stub class for EventDispatcher.
 */
public class EventDispatcherStub implements EventDispatcherFacade {
  
  /**
   * Nothing is stored and null comes back as the receiver id, so a caller that later passes this
   * id to regEvent or unregHandler passes null.
   */
  public UUID regHandler(EventHandler<?> recv) throws ConnectorException, NullParameterException {
    checkTestMode();
    return null;
  }
  
  public void regEvent(EventType type, UUID receiverID) throws ConnectorException, IdNotRegistered, NullParameterException {
    checkTestMode();

  }
  
  public void regEvent(EnumSet<EventType> event, UUID receiverID) throws ConnectorException, IdNotRegistered, NullParameterException {
    checkTestMode();
  }
  
  public void unregHandler(UUID receiverID) throws ConnectorException, NullParameterException {
    checkTestMode();
  }
  
  public void unregEvent(EventType type, UUID id) throws ConnectorException, NullParameterException {
    checkTestMode();
  }
  
  public void unregEvent(EnumSet<EventType> event, UUID id) throws ConnectorException, NullParameterException {
    checkTestMode();
  }
  
  @Override
  public void sendEvent(Event event) throws ConnectorException {
    checkTestMode();
  }
  
  /**
   * Throws if the user manager is not running in test mode.
   */
  private void checkTestMode() {
    // The facade is fetched on every call rather than cached, so each check reflects the user
    // manager's current testing flag.
    UserManagerFacade userManager = (UserManagerFacade)Connector.getInstance().get(UserManagerFacade.Caller);
    if (!userManager.isTesting()) {
      throw new RuntimeException("EventDispatcherStub only serves test purposes!");
    }
  }
}
