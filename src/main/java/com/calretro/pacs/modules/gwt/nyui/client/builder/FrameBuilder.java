/*
 * Creates a GWT Frame for the stored URL and applies the shared style and size settings.
 */
package com.calretro.pacs.modules.gwt.nyui.client.builder;

import com.google.gwt.user.client.ui.Frame;

public class FrameBuilder extends WidgetBuilder<FrameBuilder> {
	private String url;

	public FrameBuilder(String url) {
		this.url = url;
	}

	public Frame build() {
		Frame f = new Frame(this.url);
		apply(f);
		return f;
	}
}
