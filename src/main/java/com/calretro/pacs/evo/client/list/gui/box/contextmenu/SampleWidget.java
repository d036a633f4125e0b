/*
 * Wraps a content widget in a styled panel; getSampleStyle returns the content's style, not the
 * wrapper's, so callers change how the sample text itself looks.
 */
package com.calretro.pacs.evo.client.list.gui.box.contextmenu;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

public class SampleWidget extends FlowPanel {
	private Widget content;

	public SampleWidget(Widget content, int height) {
		this.content = content;
		add(content);
		setStyleName("epserv-DataCell-Outer");
	}
	
	public Style getSampleStyle() {
		return content.getElement().getStyle();
	}
}
