package com.calretro.pacs.evo.client.list.gui.box.prelude;

/**
 * Hooks called before and after the detail open animation.
 */
public abstract class DetailOpenCallback {

	public abstract void onBeforeAnimationStarts();
	
	public abstract void onAnimationCompleted();
	
}
