/*
 * Holds one copy action's settings, keyed by action id: a target folder, a shortcut flag and a
 * coercion. clearSettings resets them to null and false. duplicateSettings copies them into a new
 * entity without the id, and appendChanged logs each one that differs from an older entity.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.BaseEntityId;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.AutoActionEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.toolbox.LogToolbox;

public class ActionCopyEntity extends BaseEntityId<String> implements
		ActionSpecPart {
	protected String actionId;

	protected String targetFolder;
	protected boolean shortcut;
	protected String coercion;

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

	public String getTargetFolder() {
		return targetFolder;
	}

	public void setTargetFolder(String targetFolder) {
		this.targetFolder = targetFolder;
	}

	public boolean isShortcut() {
		return shortcut;
	}

	public void setShortcut(boolean shortcut) {
		this.shortcut = shortcut;
	}

	public String getCoercion() {
		return coercion;
	}

	public void setCoercion(String coercion) {
		this.coercion = coercion;
	}

	@Override
	public void clearSettings() {
		this.targetFolder = null;
		this.shortcut = false;
		this.coercion = null;		
	}

	public ActionCopyEntity duplicateSettings() {
		ActionCopyEntity ret = new ActionCopyEntity();
		ret.targetFolder = this.targetFolder;
		ret.shortcut = this.shortcut;
		ret.coercion = this.coercion;
		return ret;
	}

	/**
	 * The event must also be a LogToFileEvent, otherwise the cast throws ClassCastException.
	 * oldAction must not be null, because its fields are read directly.
	 */
	public void appendChanged(AutoActionEvent event, ActionCopyEntity oldAction) {
		LogToolbox.appendIfChangedValue((LogToFileEvent) event, "targetFolder", oldAction.targetFolder, this.targetFolder);
		// The flag is boxed so it can go through the same change-logging helper as the string
		// fields.
		LogToolbox.appendIfChangedValue((LogToFileEvent) event, "shortcut", Boolean.valueOf(oldAction.shortcut), Boolean.valueOf(this.shortcut));
		LogToolbox.appendIfChangedValue((LogToFileEvent) event, "coercion", oldAction.coercion, this.coercion);		
	}
}
