/*
 * Configures an ImageButton from a button type and a title, with an optional enabled flag and
 * click handler. build() creates the button and applies the shared style and size settings before
 * these options.
 */
package com.calretro.pacs.modules.gwt.nyui.client.builder;

import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickHandler;

public class ImageButtonBuilder extends WidgetBuilder<ImageButtonBuilder> {
	private ImageButtonType buttonType = ImageButtonType.TODO; 
	private boolean enabled = true;
	private String title = null;
	private ClickHandler clickHandler = null;
	
	public ImageButtonBuilder(ImageButtonType buttonType, String title) {
		super();
		this.buttonType = buttonType;
		this.title = title;
	}

	public ImageButtonBuilder enabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}
	
	public ImageButtonBuilder clickHandler(ClickHandler clinkHandler) {
		this.clickHandler = clinkHandler;
		return this;
	}
	
	public ImageButton build() {
		ImageButton b = new ImageButton(this.buttonType, this.title);
		apply(b);
		// setEnabled is only called to disable the button. When the flag is true, the button keeps
		// the state its constructor gave it.
		if (!enabled) {
			b.setEnabled(this.enabled);
		}
		// With no handler set, no click handler is registered.
		if (null != clickHandler) {
			b.addClickHandler(clickHandler);
		}
		return b;
	}
}
