/*
 * Actions that tag each log entry.
 */
package com.calretro.pacs.toolbox;

public enum CataLogActionEnum {
	Startup,
	Shutdown
}
