/*
 * Holds the compress mode of one compress action part, keyed by its action id. clearSettings and
 * duplicateSettings touch only compressMode, so a duplicate carries no actionId until setActionId
 * is called.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.BaseEntityId;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.AutoActionEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.toolbox.LogToolbox;

public class ActionCompressEntity extends BaseEntityId<String> implements ActionSpecPart {
	protected String actionId;
	
	private String compressMode;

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

	public String getCompressMode() {
		return compressMode;
	}

	public void setCompressMode(String compressMode) {
		this.compressMode = compressMode;
	}

	@Override
	public void clearSettings() {
		setCompressMode(null);		
	}

	public ActionCompressEntity duplicateSettings() {
		ActionCompressEntity ret = new ActionCompressEntity();
		ret.setCompressMode(this.compressMode);
		return ret;
	}
	
	/**
	 * Adds a log entry to the event when compressMode differs from oldAction's. The event must
	 * also be a LogToFileEvent, otherwise the cast throws ClassCastException.
	 */
	public void appendChanged(AutoActionEvent event, ActionCompressEntity oldAction) {
		LogToolbox.appendIfChangedValue((LogToFileEvent)event, "compressMode", oldAction.getCompressMode(), this.compressMode);
	}

	
}
