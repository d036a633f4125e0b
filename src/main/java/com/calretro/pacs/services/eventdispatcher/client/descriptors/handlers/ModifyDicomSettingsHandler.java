package com.calretro.pacs.services.eventdispatcher.client.descriptors.handlers;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyDicomSettingsEvent;

/** This is the EventHandler interface to receive ModifyDicomSettingsEvent Events.
  */
public interface ModifyDicomSettingsHandler extends UserEventHandler
{
    /** Entry point for ModifyDicomSettingsEvent events */
    void onModifyDicomSettings(ModifyDicomSettingsEvent event);
}
