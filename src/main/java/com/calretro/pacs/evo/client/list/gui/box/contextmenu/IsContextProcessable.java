package com.calretro.pacs.evo.client.list.gui.box.contextmenu;

/**
 * Receives an applied context type and value in place of the menu, and builds sample labels from
 * text.
 */
public interface IsContextProcessable {
	void setContext(ContextTypeBaseForCells type, Object value);
	SampleWidget getLabel(String fullText);
}
