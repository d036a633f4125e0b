package com.calretro.pacs.modules.gwt.debug.client;

/**
 * This is interface is to set debugging from outside.
 *
 */
public interface DebuggableClass
{
	/**
	 * Implementations switch on their own debug output when asked from outside.
	 */
	void enableDebugMessages();
}
