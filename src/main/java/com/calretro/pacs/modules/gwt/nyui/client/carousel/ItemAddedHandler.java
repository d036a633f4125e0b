/*
 * Callback receiving the index and widget of an item added to a provider.
 */
package com.calretro.pacs.modules.gwt.nyui.client.carousel;

import com.google.gwt.user.client.ui.Widget;

public abstract class ItemAddedHandler {
	public abstract void onItemAdded(int pos, Widget w);
}
