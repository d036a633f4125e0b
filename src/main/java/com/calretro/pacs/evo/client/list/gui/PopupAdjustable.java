/*
 * An interface with a single method, adjust, which takes no arguments and returns nothing.
 */
package com.calretro.pacs.evo.client.list.gui;

public interface PopupAdjustable
{

	public abstract void adjust();
	
	
}
