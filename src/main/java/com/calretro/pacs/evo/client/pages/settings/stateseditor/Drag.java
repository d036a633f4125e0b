package com.calretro.pacs.evo.client.pages.settings.stateseditor;

import com.google.gwt.user.client.ui.FocusPanel;

/**
 * Handle on the state slider that marks where a state's range starts ("rangeMin") or ends
 * ("rangeMax"); it holds the range value it stands at.
 */
class Drag extends FocusPanel {

	/** Width and height of a handle, in pixels. */
	private static final int WIDTH = 12;
	private static final int HEIGHT = 8;

	private final String dragType;
	private int currentValue;

	Drag(String dragType, int currentValue) {
		this.dragType = dragType;
		this.currentValue = currentValue;
		setStyleName("StateRangeDrag");
		addStyleDependentName(dragType);
		setPixelSize(WIDTH, HEIGHT);
		getElement().getStyle().setBackgroundColor("#606060");
	}

	String getDragType() {
		return dragType;
	}

	int getCurrentValue() {
		return currentValue;
	}

	void setCurrentValue(int currentValue) {
		this.currentValue = currentValue;
	}

	/**
	 * Sets the value to the given value plus an offset, e.g. 40 with offset 4 gives 44.
	 */
	void setCurrentValue(int value, int offsetValue) {
		this.currentValue = value + offsetValue;
	}
}
