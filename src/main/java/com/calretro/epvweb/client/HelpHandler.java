/*
 * Callback interface with a single no-argument method, called when help is requested.
 */
package com.calretro.epvweb.client;

public interface HelpHandler 
{
	public void onHelpCall();
}
