/*
 * A header bar naming the user whose messages are being viewed, with a close button that hands
 * null to the owning DashletMessagesContent's switchUser.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet;

import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

class SelectedUserLabel extends FlowPanel {

	private void closeClick() {
	}


	private ImageButton close;
	private Label label;

	private String labelPrefix;

	/**
	 * Prepends the localized viewing-user prefix and ": "; the text passed to the constructor is
	 * shown without this prefix until setLabel is called.
	 */
	void setLabel(String s) {
		label.setText(labelPrefix + s);
	}

	SelectedUserLabel(final DashletMessagesContent dmc, String l) {

		this.labelPrefix = Messages.INSTANCE.MESSAGING_VIEWING_USER() + ": ";

		this.setStyleName("MessagingAdminUserSelector");


		label = new Label(l);
		label.setStyleName("MessagingAdminUserSelector-label");

		close = new ImageButton(ImageButtonType.DASH_CLOSE, Messages.INSTANCE.BUTTON_CLOSE());
		// Enabled explicitly here before the click handler is added.
		close.setEnabled(true);
		close.addStyleName("MessagingAdminUserSelector-close");
		close.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				dmc.switchUser(null);
			}
		});

		this.add(label);
		this.add(close);
	}
}
