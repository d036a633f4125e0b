/*
 * Base for popup menus of the filter panel; subclasses report whether they are empty and may react
 * to domain changes, which does nothing here.
 */
package com.calretro.pacs.evo.client.list.gui.box.contextmenu;

import com.calretro.pacs.modules.gwt.nyui.client.dropdown.PopupPanelSmart;

public abstract class FilterPanelContextMenu extends PopupPanelSmart {
	public FilterPanelContextMenu(boolean autoClose) {
    	super(autoClose);
    }

	public abstract boolean isEmpty();
	
	public void domainChanged() {}
}
