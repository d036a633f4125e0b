/*
 * Declares a single onClose callback for code notified of closing.
 */
package com.calretro.epvweb.client;

public interface CloseHandler {
	void onClose();
}
