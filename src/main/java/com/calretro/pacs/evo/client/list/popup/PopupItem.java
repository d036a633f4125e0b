/*
 * Base class for popups opened from a context-menu entry. Subclasses supply the widget, built in
 * the constructor, and a value. execute, run as a scheduled command, hides the menu and opens this
 * popup at the menu's position. For a ContextMenu, the popup is registered as the panel's actual
 * context item and shown in that panel's box; otherwise it is positioned and shown directly.
 */
package com.calretro.pacs.evo.client.list.popup;

import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.ContextMenu;
import com.calretro.pacs.modules.gwt.nyui.client.contextmenu.ContextMenuBase;
import com.calretro.pacs.modules.gwt.nyui.client.contextmenu.ContextTypeBase;
import com.calretro.pacs.modules.gwt.nyui.client.contextmenu.PopupPanelEsc;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.ui.Widget;

public abstract class PopupItem<T extends ContextMenuBase> extends PopupPanelEsc implements Scheduler.ScheduledCommand {

	protected T menu;
	protected ContextTypeBase<T> type;

	public PopupItem(T menu, ContextTypeBase<T> type) {
		this.menu = menu;
		this.type = type;
		setStyleName("Popup");
		// initPopupWidget runs inside this constructor, before subclass constructors finish, so
		// subclass fields assigned in their own constructors or initialisers are not yet set when
		// it runs.
		setWidget(initPopupWidget());
	}

	public abstract Widget initPopupWidget();

	protected abstract Object getValue();

	@Override
	public void execute() {
		// Left and top are read before the menu is hidden and then reused as the popup's position.
		int left = menu.getLeft();
		int top = menu.getTop();
		menu.hide();
		if (menu instanceof ContextMenu) {
			BasePanel basePanel = ((ContextMenu) menu).getBasePanel();
			basePanel.setActualContextItem(this);
			showInBox(left, top, basePanel);
		} else {
			setPopupPosition(left, top);
			show();
		}
	}
}
