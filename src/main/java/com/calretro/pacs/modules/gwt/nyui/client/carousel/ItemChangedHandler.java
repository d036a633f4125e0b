/*
 * Callback receiving the index and new widget of a replaced provider item.
 */
package com.calretro.pacs.modules.gwt.nyui.client.carousel;

import com.google.gwt.user.client.ui.Widget;

public abstract class ItemChangedHandler {
	public abstract void onItemChanged(int pos, Widget w);
}
