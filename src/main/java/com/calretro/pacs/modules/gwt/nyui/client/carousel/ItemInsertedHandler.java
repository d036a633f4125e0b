/*
 * Callback invoked with each widget after it is inserted into the carousel.
 */
package com.calretro.pacs.modules.gwt.nyui.client.carousel;

import com.google.gwt.user.client.ui.Widget;

public interface ItemInsertedHandler {
	public void onElementInserted(Widget w);
}
