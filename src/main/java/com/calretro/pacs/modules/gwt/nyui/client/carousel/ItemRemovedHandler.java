/*
 * Callback receiving the index of an item removed from a provider.
 */
package com.calretro.pacs.modules.gwt.nyui.client.carousel;

public abstract class ItemRemovedHandler {
	public abstract void onItemRemoved(int pos);
}
