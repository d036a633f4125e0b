/*
 * Adds a single confirm-styled save button to the content's button container, keeps at most one
 * click handler attached to it at a time, and passes ajax state through to it.
 */
package com.calretro.pacs.evo.client.pages.devices;

import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;

public class BaseContentWithSaveButton extends BaseContent
{
	protected ImageButton saveButton;

	private HandlerRegistration previousSaveClickHandler;

	public BaseContentWithSaveButton ( String title ) {
		super (title);
		getButtonContainer().add (saveButton = Builder.ImageButton ( ImageButtonType.CONFIRM, Messages.INSTANCE.ALT_TEXT_SAVE() )
				.styleName ( "CssButton Save CONFIRM Svg" )
				.build() );
	}


	/**
	 * Removes the handler registered by the previous call before adding the new one, so repeated
	 * calls never stack handlers on the save button.
	 */
	public void setSaveHandler ( ClickHandler saveHandler ) {
		if ( previousSaveClickHandler != null )
			previousSaveClickHandler.removeHandler();

		previousSaveClickHandler = saveButton.addClickHandler ( saveHandler );
	}

	public void setSaveButtonAjaxState ( Button.AjaxState ajaxState ) {
		saveButton.setAjaxState ( ajaxState );
	}
}
