/*
 * Holds the forward-specific settings of one action under its action id: a targets string plus the
 * noupdates, reportonly and prefetchlite flags. clearSettings resets them, and duplicateSettings
 * copies them to a new entity without the id. appendChanged adds each value that differs from an
 * older copy to an audit event.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.BaseEntityId;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.AutoActionEvent;
import com.calretro.pacs.toolbox.LogToolbox;

public class ActionForwardEntity extends BaseEntityId<String> implements ActionSpecPart {

   protected String   actionId;
   protected String   targets;
   protected boolean  noupdates;
   protected boolean  reportonly;
   protected boolean  prefetchlite;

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

   public String getTargets() {
      return targets;
   }

   public void setTargets(String targets) {
      this.targets = targets;
   }

   public boolean isNoupdates() {
      return noupdates;
   }

   public void setNoupdates(boolean noupdates) {
      this.noupdates = noupdates;
   }

   public boolean isReportonly() {
      return reportonly;
   }

   public void setReportonly(boolean reportonly) {
      this.reportonly = reportonly;
   }

   public boolean isPrefetchlite() {
      return prefetchlite;
   }

   public void setPrefetchlite(boolean prefetchlite) {
      this.prefetchlite = prefetchlite;
   }

   /**
    * Resets targets to null and every flag to false. actionId is kept, so the entity still belongs
    * to the same action.
    */
   @Override
   public void clearSettings() {
      targets = null;
      noupdates = false;
      reportonly = false;
      prefetchlite = false;
   }
   
   /**
    * The id is not copied, so the new entity has a null actionId until one is set.
    */
   public ActionForwardEntity duplicateSettings() {
      ActionForwardEntity ret = new ActionForwardEntity();
      ret.targets = this.targets;
      ret.noupdates = this.noupdates;
      ret.reportonly = this.reportonly;
      ret.prefetchlite = this.prefetchlite;
      
      return ret;
   }
   
   /**
    * LogToolbox compares each of the four values against oldAction, which must be non-null. A
    * change such as noupdates going from false to true is appended under its field name.
    */
   public void appendChanged(AutoActionEvent event, ActionForwardEntity oldAction) {
      LogToolbox.appendIfChangedValue(event, "targets",     oldAction.targets, this.targets);
      LogToolbox.appendIfChangedValue(event, "noupdates",   oldAction.noupdates, this.noupdates);
      LogToolbox.appendIfChangedValue(event, "reportonly",  oldAction.reportonly, this.reportonly);
      LogToolbox.appendIfChangedValue(event, "prefetchlite",oldAction.prefetchlite, this.prefetchlite);
   }
   
}
