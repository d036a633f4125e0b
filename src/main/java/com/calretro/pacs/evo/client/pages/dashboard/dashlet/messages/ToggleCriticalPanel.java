/*
 * Pairs the "important" caption with a checkbox-style toggle button. The important flag is simply
 * the button's down state, which `setImportant` sets and `isImportant` reads back.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet.messages;

import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

class ToggleCriticalPanel extends FlowPanel
{
	private Label label;
	private ImageButtonToggle button;

	public void setEnabled(boolean b)
	{
		button.setEnabled(b);
	}

	/**
	 * Sets the toggle's down state with the second flag of `setDown` passed as true.
	 */
	public void setImportant(boolean b)
	{
		button.setDown(b, true);
	}

	public boolean isImportant()
	{
		return button.isDown();
	}

	ToggleCriticalPanel()
	{
		this.setStyleName("Message-Toggle");
		label = new Label();
		label.setText(Messages.INSTANCE.MESSAGING_IMPORTANT());
		label.setStyleName("unselectable");
		label.getElement().getStyle().setPaddingLeft(3, Style.Unit.PX);
		label.getElement().getStyle().setPaddingRight(3, Style.Unit.PX);
		label.getElement().getStyle().setFloat(Style.Float.LEFT);

		button = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "");
		button.getElement().getStyle().setFloat(Style.Float.RIGHT);

		this.add(label);
		this.add(button);
	}
}
