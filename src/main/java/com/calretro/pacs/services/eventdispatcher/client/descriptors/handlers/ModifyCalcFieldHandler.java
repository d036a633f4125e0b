/*
 * Adds a ModifyCalcFieldEvent callback to the user event handler contract, so implementers must
 * also provide the inherited onUserEvent.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.handlers;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyCalcFieldEvent;

public interface ModifyCalcFieldHandler extends UserEventHandler {
  void onModifyCalcField(ModifyCalcFieldEvent event);
}
