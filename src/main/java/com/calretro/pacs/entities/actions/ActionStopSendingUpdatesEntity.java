/*
 * Holds the settings of a stop-sending-updates action in one database record: a targets string and
 * the action id. The shared static MANAGER supplies a fresh record for the no-argument
 * constructor. duplicateSettings copies only the targets into a new record. appendChanged logs a
 * change to targets, and clearSettings empties them.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.DVCLEntity;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.AutoActionEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.layout.datasource.DBLDSRecord;

public class ActionStopSendingUpdatesEntity
    extends DVCLEntity<ActionStopSendingUpdatesEntityEnum>
    implements ActionSpecPart {

  public static final ActionStopSendingUpdatesEntityManager MANAGER = new ActionStopSendingUpdatesEntityManager();

  public ActionStopSendingUpdatesEntity(DBLDSRecord rec) {
    super(rec);
  }

  public ActionStopSendingUpdatesEntity() {
    // A new entity gets an empty record from the shared manager.
    this(MANAGER.createNewRecord());
  }

  @Override
  public String getActionId() {
    return this.getValue(ActionStopSendingUpdatesEntityEnum.actionid);
  }

  @Override
  public void setActionId(String val) {
    this.setValue(ActionStopSendingUpdatesEntityEnum.actionid, val);
  }

  public String getTargets() {
    return this.getValue(ActionStopSendingUpdatesEntityEnum.targets);
  }

  public void setTargets(String val) {
    this.setValue(ActionStopSendingUpdatesEntityEnum.targets, val);
  }

  @Override
  public void clearSettings() {
    // Clearing stores null, not an empty string, in the targets column.
    this.setTargets(null);
  }

  public ActionStopSendingUpdatesEntity duplicateSettings() {
    // The copy gets its own new record, and the action id is not copied, so the caller must set
    // it.
    ActionStopSendingUpdatesEntity ret = new ActionStopSendingUpdatesEntity();
    ret.setTargets(this.getTargets());
    return ret;
  }

  public void appendChanged(AutoActionEvent event, ActionStopSendingUpdatesEntity oldAction) {
    // As in the reheat entity, the cast throws ClassCastException at runtime unless the event
    // really is a LogToFileEvent.
    LogToolbox.appendIfChangedValue((LogToFileEvent) (Object) event, "targets", oldAction.getTargets(), this.getTargets());
  }

}
