/*
 * Popup that hosts a multilevel confirmation view, built from the calling widget's operation and
 * MFA flag, and passes timeouts back to that widget. resetToLoading clears the loaded flag, while
 * loadCompleted reports success and hides the confirm button.
 */
package com.calretro.pacs.evo.client.pages.multilevelconfirm;

import com.calretro.pacs.evo.client.list.gui.BasePopup;
import com.calretro.pacs.evo.client.list.gui.useraccounts.PendingFieldsWidget;
import com.calretro.pacs.modules.gwt.localize.client.Messages;

public class MultilevelConfirmPopup extends BasePopup {

	private PendingFieldsWidget<?> callerWidget;
	private MultilevelConfirmView view;
	
	public MultilevelConfirmPopup(PendingFieldsWidget<?> callerWidget) {
		// Disables auto-close so the popup stays open after confirm is pressed.
		getConfirmButtonParams().autoClose = false;
		this.callerWidget = callerWidget;
		this.view = new MultilevelConfirmView(this, callerWidget.getOperation(), callerWidget.isMfa());
		add(view);
	}

	@Override
	public void init() {}

	@Override
	public String getTitleText() {
		return Messages.INSTANCE.MULTILEVELCONFIRM_TITLE();
	}

	public void resetToLoading() {
		super.loadCompleted = false;
	}
	
	public void loadCompleted() {
		super.callbackSuccess(true);
		super.confirmButton.setVisible(false);  
	}
	
	public void timeout() {
		callerWidget.timeout();
	}
}
