/*
 * Gathers child widgets, and in build() creates a FlowPanel, applies the shared style and size
 * settings, then adds the children in the order add() was called.
 */
package com.calretro.pacs.modules.gwt.nyui.client.builder;

import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;

public class FlowPanelBuilder extends WidgetBuilder<FlowPanelBuilder> {
	private ArrayList<Widget> children = new ArrayList<Widget>();

	public FlowPanelBuilder add(Widget child) {
		this.children.add(child);
		return this;
	}

	public FlowPanel build() {
		FlowPanel fp = new FlowPanel();
		apply(fp);
		for (Widget child : children) {
			fp.add(child);
		}
		return fp;
	}
}
