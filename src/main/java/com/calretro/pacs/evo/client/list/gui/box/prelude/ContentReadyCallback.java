/*
 * Callback type holding one abstract hook, onContentReady, for subclasses to implement.
 */
package com.calretro.pacs.evo.client.list.gui.box.prelude;

public abstract class ContentReadyCallback {
	
	public abstract void onContentReady();

}
