/*
 * Implements the Forward action type, whose spec part holds a targets string and three boolean
 * options. It builds GWT edit data, either blank for a new action or from the stored row. In both
 * cases it adds the selectable targets for the list owner and whether this device is
 * database-only. On save it copies the four values from the screen into an existing or new action
 * and hands that action to saveAndLogAction.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.app.broker.table.internals.action.DcForwardImpl;
import com.calretro.pacs.common.interfaces.action.DcAction;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionForwardEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.AutoActionEvent;
import com.calretro.pacs.services.settings.service.toolbox.DevicesToolbox;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.util.Helper;

import java.sql.SQLException;

public class ActionForward extends BaseAction<ActionForwardEntity> {

   public ActionForward() {
      super(ActionType.FORWARD);
   }

   @Override
   public ActionForwardEntity createNewSpecPart() {
      return new ActionForwardEntity();
   }

   /**
    * Duplicates the common and spec parts separately. The spec copy keeps the targets and flags
    * but not the action id.
    */
   @Override
   public BaseAction<ActionForwardEntity> duplicateSettings() {
      ActionForward ret = new ActionForward();
      ret.setCommonPart(getCommonPart().duplicateSettings());
      ret.setSpecPart(getSpecPart().duplicateSettings());

      return ret;
   }

   @Override
   public void appendChangedSpec(AutoActionEvent event, BaseAction<?> oldAction) {
      if (oldAction.getSpecPart() instanceof ActionForwardEntity) {
         ((ActionForwardEntity) getSpecPart()).appendChanged(event, (ActionForwardEntity) oldAction.getSpecPart());
      }
   }


   @Override
   public DcAction getDcAction() {
      return new DcForwardImpl();
   }

   
   // GWT methods
   
   @Override
   public void saveActionEditData(ActionEditData actionEditData, BaseAction<? extends ActionSpecPart> oldAction,
         BaseAction<? extends ActionSpecPart> oldActionForLog, Session session) throws EPException {
      // A non-forward edit data object or old action causes a ClassCastException here.
      ActionForwardEditData editData = (ActionForwardEditData)actionEditData;
      ActionForward action;
      // The existing action is changed in place, so any comparison for the log must use
      // oldActionForLog, which still holds the earlier values.
      if (oldAction != null) {
         action = (ActionForward)oldAction;
      } else {
         action = new ActionForward();
      }
      
      // Common fields go in first, then the four forward settings, and only after that is the
      // action saved and logged.
      fillCommon(session, action, actionEditData);
      
      ActionForwardEntity specPart = action.getSpecPart();
      specPart.setNoupdates    (editData.isNoupdates());
      specPart.setPrefetchlite(editData.isPrefetchlite());
      specPart.setReportonly (editData.isReportonly());
      specPart.setTargets    (editData.getTargets());
      
      saveAndLogAction(action, actionEditData, oldActionForLog, session);
   }
   
   @Override
   public ActionEditData createEditData(String userName, String listName, Session session) {
      ActionForwardEditData action = new ActionForwardEditData(userName,listName);
      
      fillForwardData(session, action);
      
      return action;
   }
   
   /**
    * Adds the target choices for the list owner and this device's database-only flag. getListOwner
    * is read first, so the owner must already be set on action.
    */
   private void fillForwardData(Session session, ActionForwardEditData action) {
      action.setPossibleTargets(DevicesToolbox.getActionTargets(action.getListOwner()));
      boolean isWLServer = false;
      // If the device config cannot be read, the exception is logged and the flag stays false, so
      // the form is still returned.
      try {
         isWLServer = DotcomConfig.selfDevice().isDbOnly();
      } catch (IMException e) {
         Helper.EXCEPTIONLOG(e);
      }
      action.setWlServer(isWLServer);
   }

   @Override
   public ActionEditData createEditData(ActionCommonEntity commonEntity, Session session) throws SQLException {
      ActionForwardEditData action = new ActionForwardEditData();
      setCommonActionEditPart(action, commonEntity);

      ActionForwardEntity entity = forwardMan.getEntityById(commonEntity.getId());
      action.setNoupdates(entity.isNoupdates());
      action.setPrefetchlite(entity.isPrefetchlite());
      action.setReportonly(entity.isReportonly());
      action.setTargets(entity.getTargets());
      
      // This call runs after setCommonActionEditPart, so the list owner is already set when the
      // targets are looked up.
      fillForwardData(session, action);
      
      return action;
   }


}
