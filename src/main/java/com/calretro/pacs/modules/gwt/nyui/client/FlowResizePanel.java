package com.calretro.pacs.modules.gwt.nyui.client;

import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.ProvidesResize;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;

/**
 * A FlowPanel that passes resize events on to those of its children that need them.
 */
public class FlowResizePanel extends FlowPanel implements RequiresResize, ProvidesResize {

	@Override
	public void onResize() {
		for (Widget child : this) {
			if (child instanceof RequiresResize) {
				((RequiresResize) child).onResize();
			}
		}
	}
}
