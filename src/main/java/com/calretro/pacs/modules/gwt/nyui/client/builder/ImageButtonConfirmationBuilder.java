/*
 * Configures an ImageButtonConfirmation from a button type and a hover text, with an optional
 * enabled flag, action description and click handler. build() constructs the button, applies the
 * shared style and size settings, then sets only the options that were given, so the button's own
 * defaults stay in place for anything unset.
 */
package com.calretro.pacs.modules.gwt.nyui.client.builder;

import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonConfirmation;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickHandler;

public class ImageButtonConfirmationBuilder extends WidgetBuilder<ImageButtonConfirmationBuilder> {
	private ImageButtonType buttonType = ImageButtonType.TODO;
	private boolean enabled = true;
	private String hoverTextId = null;
	private ClickHandler clickHandler = null;
	private String actionDescription = null;

	public ImageButtonConfirmationBuilder(ImageButtonType buttonType, String hoverTextId) {
		super();
		this.buttonType = buttonType;
		this.hoverTextId = hoverTextId;
	}

	public ImageButtonConfirmationBuilder enabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	public ImageButtonConfirmationBuilder clickHandler(ClickHandler clinkHandler) {
		this.clickHandler = clinkHandler;
		return this;
	}

	public ImageButtonConfirmationBuilder actionDescription(String actionDescription) {
		this.actionDescription = actionDescription;
		return this;
	}

	public ImageButtonConfirmation build() {
		ImageButtonConfirmation b = new ImageButtonConfirmation(this.buttonType, this.hoverTextId);
		apply(b);
		// Only a false flag is pushed to the button. When it is true, the button keeps its
		// constructed state.
		if (!enabled) {
			b.setEnabled(this.enabled);
		}
		if (this.actionDescription != null) {
			b.setActionDescription(this.actionDescription);
		}
		if (null != this.hoverTextId) {
			// The hover text, which was already passed to the constructor, is also set as the
			// widget title when it is non-null.
			b.setTitle(this.hoverTextId);
		}
		if (null != this.clickHandler) {
			b.addClickHandler(this.clickHandler);
		}
		return b;
	}
}
