/*
 * Implements the Edit action type, pairing the shared action settings with an ActionEditEntity
 * that holds a single coercion value. For the GWT screen it builds edit data, either blank for a
 * new action or loaded from storage. On save it copies the screen's coercion into an existing or
 * new action and hands that action to saveAndLogAction. Both edit forms also carry the dcr tags
 * from DevicesToolbox.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.app.broker.table.internals.action.DcEdit;
import com.calretro.pacs.common.interfaces.action.DcAction;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionEditEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.AutoActionEvent;
import com.calretro.pacs.services.settings.service.toolbox.DevicesToolbox;
import com.calretro.pacs.services.usermanager.client.Session;

import java.sql.SQLException;

public class ActionEdit extends BaseAction<ActionEditEntity>{

   public ActionEdit() {
      super(ActionType.EDIT);
   }

   // specific methods
   
   @Override
   public ActionEditEntity createNewSpecPart() {
      return new ActionEditEntity();
   }

   /**
    * Makes a copy by duplicating the common and spec parts separately. The spec copy carries
    * coercion but not the action id.
    */
   @Override
   public BaseAction<ActionEditEntity> duplicateSettings() {
      ActionEdit ret = new ActionEdit();
      ret.setCommonPart(getCommonPart().duplicateSettings());
      ret.setSpecPart(getSpecPart().duplicateSettings());
      
      return ret;
   }

   @Override
   public void appendChangedSpec(AutoActionEvent event, BaseAction<?> oldAction) {
      if (oldAction.getSpecPart() instanceof ActionEditEntity) {
         ((ActionEditEntity)getSpecPart()).appendChanged(event, (ActionEditEntity)oldAction.getSpecPart());
      }
   }


   @Override
   public DcAction getDcAction() {
      return new DcEdit();
   }

   
   // GWT methods
   
   @Override
   public void saveActionEditData(ActionEditData actionEditData, BaseAction<? extends ActionSpecPart> oldAction,
         BaseAction<? extends ActionSpecPart> oldActionForLog, Session session) throws EPException {
      // Both casts throw ClassCastException if the data or oldAction belong to another action
      // type.
      ActionEditEditData editData = (ActionEditEditData)actionEditData;
      ActionEdit action;
      // An existing action is edited in place, so its old values are gone after this point. The
      // before-state for the log is passed separately as oldActionForLog.
      if (oldAction != null) {
         action = (ActionEdit)oldAction;
      } else {
         action = new ActionEdit();
      }
      
      // Common fields are filled before the spec part, and saving comes last so the stored action
      // holds both.
      fillCommon(session, action, actionEditData);
      
      ActionEditEntity specPart = action.getSpecPart();
      specPart.setCoercion(editData.getCoercion());
      
      saveAndLogAction(action, actionEditData, oldActionForLog, session);
   }
   
   @Override
   public ActionEditData createEditData(String userName, String listName, Session session) {
      ActionEditEditData action = new ActionEditEditData(userName,listName);
      
      action.setDcrTags(DevicesToolbox.getDcrTags());
      
      return action;
   }
   
   /**
    * Constructs the edit data of the stored Edit action and returns it
    */
   @Override
   public ActionEditData createEditData(ActionCommonEntity commonEntity, Session session) throws SQLException {
      ActionEditEditData action = new ActionEditEditData();
      setCommonActionEditPart(action, commonEntity);

      // The spec row is looked up with the common entity's id, because both parts use the action
      // id as their key.
      ActionEditEntity entity = editMan.getEntityById(commonEntity.getId());
      action.setCoercion(entity.getCoercion());
      
      action.setDcrTags(DevicesToolbox.getDcrTags());
      
      return action;
   }

  
   
}
