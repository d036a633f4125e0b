/*
 * Shows one chosen recipient as a name chip with a remove button. Pressing the mouse on the name
 * and dragging scrolls the owning `TargetListPanel` sideways through `dragX`. The button removes
 * the chip through the list's `removeTarget`.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet.messages;

import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

public class NameLabel extends FlowPanel implements MouseDownHandler, MouseMoveHandler, MouseUpHandler, MouseOutHandler
{
	private Label label;
	final TargetListPanel list;
	private ImageButton button;
	private UserGroupName name;

	public void setEnabled(boolean b)
	{
		button.setEnabled(b);
	}

	/**
	 * The label gets all four mouse handlers, so dragging starts only on the name text and not on
	 * the button.
	 */
	NameLabel(TargetListPanel list, UserGroupName name)
	{
		this.name = name;
		this.list = list;
		this.setStyleName("Message-NameLabel");
		label = new Label();
		label.setText(name.display());
		label.setStyleName("unselectable");
		label.getElement().getStyle().setPaddingLeft(3, Style.Unit.PX);
		label.getElement().getStyle().setPaddingRight(3, Style.Unit.PX);
		label.getElement().getStyle().setFloat(Style.Float.LEFT);
		label.addMouseDownHandler(this);
		label.addMouseMoveHandler(this);
		label.addMouseUpHandler(this);
		label.addMouseOutHandler(this);

		button = new ImageButton(ImageButtonType.CLOSE, Messages.INSTANCE.BUTTON_REMOVE());
		button.getElement().getStyle().setFloat(Style.Float.RIGHT);
		button.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// Keeps the remove click from reaching enclosing widgets.
				event.stopPropagation();
				list.removeTarget(NameLabel.this);
			}
		});

		this.add(label);
		this.add(button);
	}

	UserGroupName getName()
	{
		return name;
	}

	/**
	 * `drag` is true between mouse down and mouse up or out. `px` is the last client X seen while
	 * dragging.
	 */
	private boolean drag = false;
	private int px = 0;

	@Override
	public void onMouseOut(MouseOutEvent event)
	{
		drag = false;
	}

	@Override
	public void onMouseUp(MouseUpEvent event)
	{
		drag = false;
		event.stopPropagation();
	}

	/**
	 * Sends the movement since the last event as `px - clientX`. A move from 200 to 180 gives
	 * `dragX(20)`, which shifts the list 20 px left.
	 */
	@Override
	public void onMouseMove(MouseMoveEvent event)
	{
		if (drag)
		{
			event.stopPropagation();
			list.dragX(px - event.getClientX());
			px = event.getClientX();

		}
	}

	/**
	 * Records where the drag started and stops the event so outer widgets do not react.
	 */
	@Override
	public void onMouseDown(MouseDownEvent event)
	{
		Debug.console("mousedown " + event.toString());
		event.stopPropagation();
		drag = true;
		px = event.getClientX();
	}


}
