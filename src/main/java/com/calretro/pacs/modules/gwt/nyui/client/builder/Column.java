/*
 * Abstract table column for the object-list table builders. It holds one fixed header widget, and
 * getWidget makes one cell widget for each data item.
 */
package com.calretro.pacs.modules.gwt.nyui.client.builder;

import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

public abstract class Column<T> {
	
	private Widget header;

	public Column(Widget title) {
		super();
		this.header = title;
	}

	public Column(String title) {
		this(new Label(title));
	}

	public Widget getHeaderWidget() {
		return this.header;
	}

	public abstract Widget getWidget(T item);
}
