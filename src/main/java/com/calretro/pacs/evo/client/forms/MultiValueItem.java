/*
 * Shows a given text box beside a delete button, as one value of a multi-value field. A click on
 * delete first asks the container through isDeletable and calls onBoxDeleted only when it agrees;
 * the item never removes itself, so taking it off the screen is up to the container.
 */
package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;

/**
 * One value of a multi-value field: its text box and a delete button, which deletes the item
 * when its container allows it.
 */
public class MultiValueItem extends Composite {

	/**
	 * The box comes from the caller, and getTextBox returns that same instance, so the container
	 * can read its value.
	 */
	private final TextBox textBox;

	public MultiValueItem(final MultiValueContainer container, TextBox textBox) {
		this.textBox = textBox;
		FlowPanel base = new FlowPanel();
		base.setStyleName("MultiValueItem");
		base.add(textBox);
		ImageButton deleteButton = new ImageButton(ImageButtonType.DELETE, Messages.INSTANCE.BUTTON_DELETE());
		deleteButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				if (container.isDeletable(MultiValueItem.this)) {
					container.onBoxDeleted(MultiValueItem.this);
				}
			}
		});
		base.add(deleteButton);
		initWidget(base);
	}

	public TextBox getTextBox() {
		return textBox;
	}
}
