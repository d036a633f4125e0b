/*
 * Cancels the rename edit when clicked, passing an empty string to the rename handler's
 * onEditCancelled without calling the server.
 */
package com.calretro.pacs.evo.client.list;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

class OtherListOperClosure3x1x1x1x2 implements ClickHandler {

	final OtherListOperClosure3x1x1x1 renameStep;

	OtherListOperClosure3x1x1x1x2(OtherListOperClosure3x1x1x1 renameStep) {
		this.renameStep = renameStep;
	}

	@Override
	public void onClick(ClickEvent event) {
		renameStep.rename.renameHandler.onEditCancelled("");
	}
}
