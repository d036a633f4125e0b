/*
 * Refresh levels a list update can take: none, fast or full.
 */
package com.calretro.pacs.modules.gwt.descriptors.list;

public enum ListUpdateType {
	NONE,
	FAST_UPDATE,
	FULL_UPDATE,;

}
