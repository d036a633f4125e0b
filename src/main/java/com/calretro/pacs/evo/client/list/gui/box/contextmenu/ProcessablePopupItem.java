/*
 * A PopupItem that can carry an optional IsContextProcessable receiver; when that receiver is
 * null, subclasses send results to the menu instead. Every instance gets the "Popup" style name.
 */
package com.calretro.pacs.evo.client.list.gui.box.contextmenu;

import com.calretro.pacs.evo.client.list.popup.PopupItem;
import com.calretro.pacs.modules.gwt.nyui.client.contextmenu.ContextMenuBase;
import com.calretro.pacs.modules.gwt.nyui.client.contextmenu.ContextTypeBase;

public abstract class ProcessablePopupItem<T extends ContextMenuBase> extends PopupItem<T> {

	protected IsContextProcessable process;

	public ProcessablePopupItem(T menu, ContextTypeBase<T> type) {
		this(menu, type, null);
	}

	public ProcessablePopupItem(T menu, ContextTypeBase<T> type, IsContextProcessable process) {
		super(menu, type);
		this.process = process;
		setStyleName("Popup");
	}

}
