/*
 * Creates an ImageButtonToggle from the stored button type and title and applies the shared style
 * and size settings. Unlike the other image button builders, it has no enabled or click handler
 * options.
 */
package com.calretro.pacs.modules.gwt.nyui.client.builder;

import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;

public class ImageButtonToggleBuilder extends WidgetBuilder<ImageButtonToggleBuilder> {
	private ImageButtonType buttonType;
	private String title;

	public ImageButtonToggleBuilder(ImageButtonType buttonType, String title) {
		super();
		this.buttonType = buttonType;
		this.title = title;
	}

	public ImageButtonToggle build() {
		ImageButtonToggle t = new ImageButtonToggle(buttonType, title);
		apply(t);
		return t;
	}
}
