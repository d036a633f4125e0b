/*
 * Ties the reheat action type to its own settings entity, ActionReheatEntity. saveActionEditData
 * copies an edit form onto the given old action, or onto a new one when none is given. It fills
 * the common fields, writes the three reheat settings, then saves and logs the action.
 * createEditData builds form data in one of two ways: with fixed defaults for a new action, or
 * from the stored reheat settings found by the common entity's id. duplicateSettings and
 * appendChangedSpec pass the work on to the common and spec parts.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.app.broker.table.internals.action.DcReheat;
import com.calretro.pacs.common.interfaces.action.DcAction;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionReheatEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.descriptors.action.ReheatDeleteMode;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.AutoActionEvent;
import com.calretro.pacs.services.usermanager.client.Session;

import java.sql.SQLException;

public class ActionReheat
    extends BaseAction<ActionReheatEntity> {

  public ActionReheat() {
    super(ActionType.REHEAT);
  }

  @Override
  public ActionReheatEntity createNewSpecPart() {
    return new ActionReheatEntity();
  }

  @Override
  public BaseAction<ActionReheatEntity> duplicateSettings() {
    ActionReheat ret = new ActionReheat();
    ret.setCommonPart(this.getCommonPart().duplicateSettings());
    ret.setSpecPart(this.getSpecPart().duplicateSettings());
    return ret;
  }

  @Override
  public void appendChangedSpec(AutoActionEvent event, BaseAction<?> oldAction) {
    // If the old action's spec part is of another type, no reheat changes are appended to the
    // event, and the cast below cannot fail.
    if (oldAction.getSpecPart() instanceof ActionReheatEntity) {
      this.getSpecPart().appendChanged(event, (ActionReheatEntity) oldAction.getSpecPart());
    }
  }

  @Override
  public DcAction getDcAction() {
    return new DcReheat();
  }

  @Override
  public void saveActionEditData(ActionEditData actionEditData,
                                 BaseAction<? extends ActionSpecPart> oldAction,
                                 BaseAction<? extends ActionSpecPart> oldActionForLog,
                                 Session session)
      throws EPException {
    // The cast throws ClassCastException if the caller passes edit data of another action type.
    ActionReheatEditData editData = (ActionReheatEditData) actionEditData;

    ActionReheat action;
    // When editing, the old action object is reused, so its spec part is changed in place rather
    // than replaced; the cast assumes it is a reheat action.
    if (oldAction != null) {
      action = (ActionReheat) oldAction;
    } else {
      action = new ActionReheat();
    }

    fillCommon(session, action, actionEditData);

    ActionReheatEntity specPart = action.getSpecPart();
    specPart.setPreserveCache(editData.isPreserveCache());
    specPart.setRelPri(editData.getRelPri());
    specPart.setReheatDeleteMode(editData.getReheatDeleteMode());

    // Saving comes last, so the stored action carries both the common fields and the three reheat
    // settings written above.
    saveAndLogAction(action, actionEditData, oldActionForLog, session);
  }

  @Override
  public ActionEditData createEditData(String userName, String listName, Session session) {
    ActionReheatEditData action = new ActionReheatEditData(userName, listName);
    // New-action defaults: preserve cache off, relative priority 0 and delete mode NONE; the first
    // two match what the entity getters return when no value is stored.
    action.setPreserveCache(false);
    action.setRelPri(0);
    action.setReheatDeleteMode(ReheatDeleteMode.NONE);
    return action;
  }

  @Override
  public ActionEditData createEditData(ActionCommonEntity commonEntity, Session session)
      throws SQLException {
    ActionReheatEditData action = new ActionReheatEditData();
    this.setCommonActionEditPart(action, commonEntity);

    // The reheat settings record is looked up by the common action's id, so both parts must share
    // that id.
    ActionReheatEntity entity = reheatMan.getEntity(commonEntity.getId());
    action.setPreserveCache(entity.isPreserveCache());
    action.setRelPri(entity.getRelPri());
    action.setReheatDeleteMode(entity.getReheatDeleteMode());

    return action;
  }

}
