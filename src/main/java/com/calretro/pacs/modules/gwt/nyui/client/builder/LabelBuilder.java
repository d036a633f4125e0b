/*
 * Creates a GWT Label with the given text and applies the shared style and size settings.
 */
package com.calretro.pacs.modules.gwt.nyui.client.builder;

import com.google.gwt.user.client.ui.Label;

public class LabelBuilder extends WidgetBuilder<LabelBuilder> {
	String text = null;

	public LabelBuilder(String text) {
		this.text = text;
	}

	public Label build() {
		Label l = new Label(this.text);
		apply(l);
		return l;
	}
}
