/*
 * Holds the delete-specific settings of one action, keyed by its action id: four boolean switches
 * and a free-text delete mode. clearSettings resets the settings to defaults. duplicateSettings
 * copies them into a fresh entity without the id. appendChanged compares each value with an
 * earlier copy and writes the ones that differ to an audit event.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.BaseEntityId;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.AutoActionEvent;
import com.calretro.pacs.toolbox.LogToolbox;

public class ActionDeleteEntity extends BaseEntityId<String> implements ActionSpecPart {

   protected String   actionId;
   protected boolean  immediate;
   protected boolean  purgeObjects;
   protected boolean  markOnly;
   protected boolean  keepReport;
   protected String   deleteMode;
   
   /**
    * The entity's id is the action id, so this row has the same key as the action it belongs to.
    */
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

   public boolean isImmediate() {
      return immediate;
   }

   public void setImmediate(boolean immediate) {
      this.immediate = immediate;
   }

   public boolean isPurgeObjects() {
      return purgeObjects;
   }

   public void setPurgeObjects(boolean purgeObjects) {
      this.purgeObjects = purgeObjects;
   }

   public boolean isMarkOnly() {
      return markOnly;
   }

   public void setMarkOnly(boolean markOnly) {
      this.markOnly = markOnly;
   }

   public boolean isKeepReport() {
      return keepReport;
   }

   public void setKeepReport(boolean keepReport) {
      this.keepReport = keepReport;
   }

   /**
    * Resets to defaults: every flag becomes false and deleteMode becomes "Simple". actionId is
    * left untouched, so the entity stays bound to its action.
    */
   @Override
   public void clearSettings() {
      immediate = false;
      purgeObjects = false;
      markOnly = false;
      keepReport = false;
      deleteMode = "Simple";
   }
   
   /**
    * Copies the five settings but not actionId, so the copy has a null id until setActionId is
    * called.
    */
   public ActionDeleteEntity duplicateSettings() {
      ActionDeleteEntity ret = new ActionDeleteEntity();
      ret.immediate = this.immediate;
      ret.purgeObjects = this.purgeObjects;
      ret.markOnly = this.markOnly;
      ret.keepReport = this.keepReport;
      ret.deleteMode = this.deleteMode;
      
      return ret;
   }
   
   /**
    * Compares each setting with oldAction and lets LogToolbox add the ones that differ to event.
    * oldAction must be non-null, because its fields are read directly.
    */
   public void appendChanged(AutoActionEvent event, ActionDeleteEntity oldAction) {
      LogToolbox.appendIfChangedValue(event, "immediate",    oldAction.immediate, this.immediate);
      LogToolbox.appendIfChangedValue(event, "overrideRule", oldAction.purgeObjects, this.purgeObjects);
      LogToolbox.appendIfChangedValue(event, "gainRate",     oldAction.markOnly, this.markOnly);
      LogToolbox.appendIfChangedValue(event, "keepReport",   oldAction.keepReport, this.keepReport);
      LogToolbox.appendIfChangedValue(event, "deleteMode",    oldAction.deleteMode, this.deleteMode);
   }
   
   public String getDeleteMode() {
      return deleteMode;
   }

   public void setDeleteMode(String deleteMode) {
      this.deleteMode = deleteMode;
   }

}
