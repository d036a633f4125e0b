/*
 * Holds the retrieve-specific settings of an action, keyed by the action id, with forceLocal as
 * its only setting. duplicateSettings copies just that flag and leaves actionId null for the
 * caller to set, and appendChanged records the flag's old and new values on a log event.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.BaseEntityId;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.AutoActionEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.toolbox.LogToolbox;

public class ActionRetrieveEntity extends BaseEntityId<String> implements ActionSpecPart {
    protected String actionId;

    protected boolean forceLocal;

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

    public boolean isForceLocal() {
        return forceLocal;
    }

    public void setForceLocal(boolean forceLocal) {
        this.forceLocal = forceLocal;
    }

    @Override
    public void clearSettings() {
        forceLocal = false;
    }

    public ActionRetrieveEntity duplicateSettings() {
        ActionRetrieveEntity ret = new ActionRetrieveEntity();

        ret.forceLocal = forceLocal;
        
        return ret;
    }

    public void appendChanged(AutoActionEvent event, ActionRetrieveEntity oldAction) {
        // The event is cast to LogToFileEvent, so callers must pass that subtype or a
        // ClassCastException follows.
        LogToolbox.appendIfChangedValue((LogToFileEvent) event, "forceLocal", oldAction.forceLocal, forceLocal);
    }
}
