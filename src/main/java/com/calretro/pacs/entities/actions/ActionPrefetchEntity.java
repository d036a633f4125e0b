/*
 * Holds the prefetch-specific setting of an action, keyed by the action id, and supports clearing,
 * copying and change logging of that setting.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.BaseEntityId;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.AutoActionEvent;
import com.calretro.pacs.toolbox.LogToolbox;

public class ActionPrefetchEntity
	extends BaseEntityId<String>
	implements ActionSpecPart {

	protected String actionId;
	protected boolean prefetchlite;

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

	public boolean isPrefetchlite() {
		return prefetchlite;
	}

	public void setPrefetchlite(boolean prefetchlite) {
		this.prefetchlite = prefetchlite;
	}

	@Override
	public void clearSettings() {
		prefetchlite = false;
	}

	/**
	 * The copy carries only prefetchlite; its action id stays null until set.
	 */
	public ActionPrefetchEntity duplicateSettings() {
		ActionPrefetchEntity ret = new ActionPrefetchEntity();
		ret.setPrefetchlite(prefetchlite);
		return ret;
	}

	/**
	 * Passes the old value first and the new value second, under the name "prefetchlite".
	 */
	public void appendChanged(AutoActionEvent event, ActionPrefetchEntity oldAction) {
		LogToolbox.appendIfChangedValue(event, "prefetchlite", oldAction.prefetchlite, prefetchlite);
	}


}
