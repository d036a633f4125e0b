/*
 * Stores the one edit-specific setting, coercion, under the action id. Helpers reset it, copy it,
 * and report a change of it to an audit event.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.BaseEntityId;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.AutoActionEvent;
import com.calretro.pacs.toolbox.LogToolbox;

public class ActionEditEntity extends BaseEntityId<String> implements ActionSpecPart {

   protected String   actionId;
   protected String   coercion;
   
   public ActionEditEntity() {
   }
   
   @Override
   public String getId() {
      return actionId;
   }

   @Override
   public String getActionId() {
      return actionId;
   }

   @Override
   public void setActionId(String actionId) {
      this.actionId = actionId;
   }

   public String getCoercion() {
      return coercion;
   }
   
   public void setCoercion(String coercion) {
      this.coercion = coercion;
   }

   /**
    * Clears only coercion; actionId stays set.
    */
   @Override
   public void clearSettings() {
      this.coercion = null;
   }
   
   /**
    * actionId is not copied, so the copy starts with a null id.
    */
   public ActionEditEntity duplicateSettings() {
      ActionEditEntity ret = new ActionEditEntity();
      ret.coercion = this.coercion;
      
      return ret;
   }
   
   public void appendChanged(AutoActionEvent event, ActionEditEntity oldAction) {
      LogToolbox.appendIfChangedValue(event, "coercion",    oldAction.coercion, this.coercion);
   }
   
}
