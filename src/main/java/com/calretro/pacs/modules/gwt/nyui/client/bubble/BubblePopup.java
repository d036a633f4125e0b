package com.calretro.pacs.modules.gwt.nyui.client.bubble;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.Widget;

/**
 * A small popup shown next to the element or widget it talks about; it closes on a click outside
 * it, and, where a timer is set, by itself.
 */
public class BubblePopup extends PopupPanel {

	/**
	 * Length in ms of the show and hide animations.
	 */
	private static final int ANIMATION_LENGTH = 200;

	protected final FlowPanel container = new FlowPanel();

	private boolean toggle = true;
	private int autoHideDelay = -1;
	private Timer autoHideTimer;
	private long lastAnimationStart;

	public BubblePopup() {
		super(true);
		setAnimationEnabled(true);
		setStyleName("BubblePopup");
	}

	/**
	 * Replaces what the bubble shows with the given widget.
	 */
	public void setContent(Widget content) {
		container.clear();
		container.add(content);
		setWidget(container);
	}

	/**
	 * Closes the bubble the given number of ms after each show.
	 */
	public void setAutoHideByTimer(int delay) {
		autoHideDelay = delay;
	}

	/**
	 * When toggle is on, showing a bubble that is already shown closes it.
	 */
	public void setToggle(boolean toggle) {
		this.toggle = toggle;
	}

	public boolean isInAnimation() {
		return isAnimationEnabled() && System.currentTimeMillis() - lastAnimationStart < ANIMATION_LENGTH;
	}

	public void hidePopup() {
		if (autoHideTimer != null) {
			autoHideTimer.cancel();
		}
		lastAnimationStart = System.currentTimeMillis();
		hide();
	}

	/**
	 * Shows the bubble below the widget or the element that the click came from.
	 */
	public void showRelativeToEventSource(ClickEvent event) {
		Object source = event.getSource();
		if (source instanceof UIObject) {
			showRelativeToElement(((UIObject) source).getElement());
		} else if (source instanceof Element) {
			showRelativeToElement((Element) source);
		}
	}

	/**
	 * Shows the bubble below the element, its left edge kept inside the window.
	 */
	public void showRelativeToElement(final Element element) {
		showRelativeToElement(element, null, null);
	}

	/**
	 * As showRelativeToElement: below the element.
	 */
	public void showRelativeTo(final Element element) {
		showRelativeToElement(element);
	}

	/**
	 * Shows the bubble on the given side of the element: "Right", "Left", or below it for any
	 * other side; the style name, where given, is added to the bubble.
	 */
	public void showRelativeToElement(final Element element, final String side, String styleName) {
		if (styleName != null) {
			addStyleName(styleName);
		}
		if (toggle && isShowing()) {
			hidePopup();
			return;
		}
		lastAnimationStart = System.currentTimeMillis();
		setPopupPositionAndShow(new PositionCallback() {
			@Override
			public void setPosition(int offsetWidth, int offsetHeight) {
				if ("Right".equals(side)) {
					setPopupPosition(element.getAbsoluteRight(), element.getAbsoluteTop());
				} else if ("Left".equals(side)) {
					setPopupPosition(Math.max(0, element.getAbsoluteLeft() - offsetWidth), element.getAbsoluteTop());
				} else {
					int left = element.getAbsoluteLeft() + (element.getOffsetWidth() - offsetWidth) / 2;
					setPopupPosition(Math.max(0, left), element.getAbsoluteBottom());
				}
			}
		});
		if (autoHideDelay > 0) {
			if (autoHideTimer == null) {
				autoHideTimer = new Timer() {
					@Override
					public void run() {
						hidePopup();
					}
				};
			}
			autoHideTimer.schedule(autoHideDelay);
		}
	}
}
