/*
 * Collects child widgets, and in build() creates a ScrollPanel, applies the shared style and size
 * settings, then adds each child in order. A GWT ScrollPanel holds a single child widget, so one
 * add() call is expected before build().
 */
package com.calretro.pacs.modules.gwt.nyui.client.builder;

import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;

public class ScrollPanelBuilder extends WidgetBuilder<ScrollPanelBuilder> {
	private ArrayList<Widget> children = new ArrayList<Widget>();

	public ScrollPanelBuilder add(Widget child) {
		this.children.add(child);
		return this;
	}

	public ScrollPanel build() {
		ScrollPanel panel = new ScrollPanel();
		apply(panel);
		for (Widget child : children) {
			panel.add(child);
		}
		return panel;
	}
}
