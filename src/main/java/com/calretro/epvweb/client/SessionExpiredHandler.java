package com.calretro.epvweb.client;

/**
 * The App code will implement a SessionExpiredHandler to deal with session timeouts 
 */
public interface SessionExpiredHandler {
	/**
	 * Called once the server session has timed out.
	 */
	public void onSessionExpired();
}
