/*
 * Provides a logDebug entry point whose body is empty, so messages are discarded.
 */
package com.calretro.pacs.evo.shared;

public class SharedDebug {

	public static void logDebug(String message) {
	}
}
