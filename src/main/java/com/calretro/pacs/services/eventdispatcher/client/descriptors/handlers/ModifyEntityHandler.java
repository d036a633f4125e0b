package com.calretro.pacs.services.eventdispatcher.client.descriptors.handlers;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyEntityEvent;

/** This is the EventHandler interface to receive ModifyEntityEvent Events.
  */
public interface ModifyEntityHandler extends UserEventHandler
{
    /** Entry point for ModifyEntityEvent events */
    void onModifyEntity(ModifyEntityEvent event);
}
