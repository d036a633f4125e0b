/*
 * Contract for the type-specific part of an action: it carries the owning action's id and can
 * reset its own settings.
 */
package com.calretro.pacs.entities.actions;

public interface ActionSpecPart {
	void setActionId(String actionId);
	
	String getActionId();

	void clearSettings();
}
