/*
 * Event recording that a user changed DICOM settings: it carries a free-text description of the
 * changes, adds it to the parent's display parameters and database log fields, and routes itself
 * to the matching handler callback.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.DbLogEventParam;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.handlers.ModifyDicomSettingsHandler;

import java.util.Map;

/**
 * Event fired when dicom settings is changed
 * 
 * 
 */
public class ModifyDicomSettingsEvent extends UserEvent<ModifyDicomSettingsHandler> {

  private static final long serialVersionUID = 1L;
  /**
   * Stored as given, so a null here becomes a null map value in both maps below.
   */
  protected String changedValues;

  public ModifyDicomSettingsEvent(String userId, String changedValues) {
    super(EventType.MODIFY_DICOM_SETTINS, userId);
    this.changedValues = changedValues;
  }

  @Override
  public Map<String, String> getParams() {
    // The parent's map must be mutable, since the changed values are added to it.
    Map<String, String> ret = super.getParams();
    ret.put("Changed values", changedValues);
    return ret;
  }

  @Override
  public Map<String, String> getDblogPoperties() {
    Map<String, String> logFields = super.getDblogPoperties();
    // Keyed by the log column id rather than the display label used in getParams.
    logFields.put(DbLogEventParam.CHANGED_VALUE.getColId(), changedValues);
    return logFields;
  }
  
  @Override
  public void dispatch(ModifyDicomSettingsHandler handler) {
    // Lets the handler receive this concrete event type without a cast.
    handler.onModifyDicomSettings(this);
  }

}
