/*
 * Wraps one database record that holds a reheat action's settings: action id, preserve-cache flag,
 * relative priority and delete mode. Each setting is read and written through its
 * ActionReheatEntityEnum column. The shared static MANAGER supplies a fresh record when the
 * no-argument constructor is used. The delete mode is stored as a string and parsed back into the
 * enum. duplicateSettings copies the settings into a new record, and appendChanged writes the old
 * and new values to a log event.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.DVCLEntity;
import com.calretro.pacs.modules.gwt.descriptors.action.ReheatDeleteMode;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.AutoActionEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.layout.datasource.DBLDSRecord;

public class ActionReheatEntity
    extends DVCLEntity<ActionReheatEntityEnum>
    implements ActionSpecPart {

  public static final ActionReheatEntityManager MANAGER = new ActionReheatEntityManager();

  public ActionReheatEntity() {
    // A new entity gets an empty record from the shared manager rather than one loaded from the
    // database.
    this(MANAGER.createNewRecord());
  }

  public ActionReheatEntity(DBLDSRecord rec) {
    super(rec);
  }

  public String getActionId() {
    return getValue(ActionReheatEntityEnum.actionid);
  }

  public void setActionId(String val) {
    this.setValue(ActionReheatEntityEnum.actionid, val);
  }

  public boolean isPreserveCache() {
    // A missing value reads as false.
    return getBooleValue(ActionReheatEntityEnum.preserveCache, false);
  }

  public void setPreserveCache(boolean val) {
    this.setValue(ActionReheatEntityEnum.preserveCache, val);
  }

  public int getRelPri() {
    // A missing value reads as 0.
    return getIntValue(ActionReheatEntityEnum.relPri, 0);
  }

  public void setRelPri(int val) {
    this.setValue(ActionReheatEntityEnum.relPri, val);
  }

  public ReheatDeleteMode getReheatDeleteMode() {
    // A stored string that is not a constant name makes valueOf throw IllegalArgumentException.
    return ReheatDeleteMode.valueOf(getValue(ActionReheatEntityEnum.reheatDeleteMode));
  }

  public void setReheatDeleteMode(ReheatDeleteMode val) {
    // The mode is stored as its toString text, which the getter parses back with valueOf, so the
    // two must agree; a null mode throws NullPointerException here.
    this.setValue(ActionReheatEntityEnum.reheatDeleteMode, val.toString());
  }

  @Override
  public void clearSettings() {
    // Only the preserve-cache flag is reset; relative priority and delete mode keep their values.
    setPreserveCache(false);
  }

  public ActionReheatEntity duplicateSettings() {
    // The copy gets its own new record, and the action id is not copied, so the caller must set
    // it.
    ActionReheatEntity ret = new ActionReheatEntity();
    ret.setPreserveCache(this.isPreserveCache());
    ret.setRelPri(this.getRelPri());
    ret.setReheatDeleteMode(this.getReheatDeleteMode());
    return ret;
  }

  public void appendChanged(AutoActionEvent event, ActionReheatEntity oldAction) {
    // The cast through Object compiles for any event but throws ClassCastException at runtime
    // unless the event really is a LogToFileEvent; each call compares one old and new value.
    LogToolbox.appendIfChangedValue((LogToFileEvent) (Object) event, "preserveCache", oldAction.isPreserveCache(), this.isPreserveCache());
    LogToolbox.appendIfChangedValue((LogToFileEvent) (Object) event, "relPri", oldAction.getRelPri(), this.getRelPri());
    LogToolbox.appendIfChangedValue((LogToFileEvent) (Object) event, "reheatDeleteMode", oldAction.getReheatDeleteMode(), this.getReheatDeleteMode());
  }

}
