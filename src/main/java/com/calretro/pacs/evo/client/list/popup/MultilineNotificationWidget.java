/*
 * Shows a caller-supplied title and message in a popup that reuses the AcknowledgeQueryWidget
 * style names; loadCompleted ends loading and enables confirm without installing a handler here.
 */
package com.calretro.pacs.evo.client.list.popup;

import com.calretro.pacs.evo.client.list.gui.BasePopup;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.google.gwt.user.client.ui.HTML;

public class MultilineNotificationWidget extends BasePopup {

	private String m_title;

	public MultilineNotificationWidget(String title, String message) {
		Resources.INSTANCE.cssNotificationWidgets().ensureInjected();

		m_title = title;

		HTML text;
		// The message is set as HTML, so markup in it is rendered rather than shown as text.
		this.add(text = new HTML(message));
		this.setStyleName("AcknowledgeQueryWidget");
		text.setStyleName("Text");
	}

	@Override
	public void init() {

	}

	@Override
	public String getTitleText() {
		return m_title;
	}

	public void resetToLoading() {
		this.loadCompleted = false;

	}

	public void loadCompleted() {

		callbackSuccess(true);
		confirmButton.setEnabled(true);
	}

}
