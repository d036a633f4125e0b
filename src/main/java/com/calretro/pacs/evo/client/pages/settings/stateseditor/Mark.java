/*
 * A solid-color rectangle of fixed pixel size that remembers its width and height, so callers can
 * read them without measuring the DOM.
 */
package com.calretro.pacs.evo.client.pages.settings.stateseditor;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.AbsolutePanel;

class Mark extends AbsolutePanel
{
	private int markWidth;
	private int markHeight;

	Mark(String color, int width, int height)
	{
		super();

		markWidth = width;
		markHeight = height;
		setPixelSize(width, height);
		Style style = getElement().getStyle();
		style.setProperty("backgroundColor", color);
	}

	int getMarkWidth()
	{
		return markWidth;
	}

	int getMarkHeight()
	{
		return markHeight;
	}
}
