/*
 * Wraps the subclass's popup content in a vertical panel above a right-aligned bar of Apply,
 * Cancel and Reset buttons. Apply hides the popup and passes the type and getValue to the process
 * when one is set, otherwise to the menu. Cancel passes nulls the same way, and Reset calls the
 * subclass's reset.
 */
package com.calretro.pacs.evo.client.list.gui.box.contextmenu;

import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

public abstract class PopupItemWithButtons extends ProcessablePopupItem<ContextMenu> {

	public PopupItemWithButtons(ContextMenu menu, ContextTypeBaseForCells type) {
		this(menu, type, null);
	}
	
	public PopupItemWithButtons(ContextMenu menu, ContextTypeBaseForCells type, IsContextProcessable process) {
		super(menu, type, process);
	}

	@Override
	public Widget initPopupWidget() {

		// Only cell context types get a widget; the casts in the handlers rely on this check.
		if(!(type instanceof ContextTypeBaseForCells)) {
			return null;
		}
		VerticalPanel vpanel = new VerticalPanel();
		vpanel.add(getPopupContent());
		final FlowPanel hpanel = new FlowPanel();
		hpanel.setStyleName("ButtonBar");
		Button applyButton = new Button(Messages.INSTANCE.BUTTON_APPLY(), 
				new ClickHandler() {
			public void onClick(ClickEvent event) {
				// The popup is hidden before the context is passed on.
				hide();
				if (process != null) {
					process.setContext((ContextTypeBaseForCells) type, getValue());
				} else {
					menu.setContext((ContextTypeBaseForCells) type, getValue());
				}
			}
		});

		applyButton.addStyleName("filter");

		Button cancelButton = new Button(Messages.INSTANCE.BUTTON_CANCEL(), 
				new ClickHandler() {
			public void onClick(ClickEvent event) {
				hide();
				if (process != null) {
					// Cancel reports a null type and value to the same receiver that Apply would
					// use.
					process.setContext(null, null);
				} else {
					menu.setContext(null, null);
				}
			}
		});

		cancelButton.addStyleName("filter");

		Button deleteButton = new Button(Messages.INSTANCE.BUTTON_RESET(), 
				new ClickHandler() {
			public void onClick(ClickEvent event) {
				reset();
			}
		});

		deleteButton.addStyleName("filter");

		hpanel.add(applyButton);
		hpanel.add(cancelButton);
		hpanel.add(deleteButton);
		vpanel.add(hpanel);
		vpanel.setCellHorizontalAlignment(hpanel, VerticalPanel.ALIGN_RIGHT);
		return vpanel;

	}

	protected abstract void reset();

	public abstract Widget getPopupContent();

	@Override
	public void hide(boolean autoClosed) {
		if (process == null) {
			menu.getBasePanel().setActualContextItem(null);
		}
		super.hide(autoClosed);
	}

}
