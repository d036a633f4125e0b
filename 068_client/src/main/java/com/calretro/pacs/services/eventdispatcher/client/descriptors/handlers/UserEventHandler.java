/*
 * Handler contract that receives user events of any type argument through onUserEvent, extending
 * the base event handler.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.handlers;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.UserEvent;

public interface UserEventHandler extends EventHandler {
  void onUserEvent(UserEvent<?> event);
}
