package com.calretro.pacs.evo.client.list.gui;

/**
 * Handler for the onNewColidAvailable event.
 */
public abstract class NewColidAvailableHandler
{
	/**
	 * Called when a new column id is available.
	 */
	public abstract void onNewColidAvailable();
}
