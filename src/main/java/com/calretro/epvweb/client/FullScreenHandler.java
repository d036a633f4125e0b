/*
 * Callback interface with a single no-argument method, called when full-screen state changes.
 */
package com.calretro.epvweb.client;

public interface FullScreenHandler 
{
	public void onFullScreenStateChange();
}
