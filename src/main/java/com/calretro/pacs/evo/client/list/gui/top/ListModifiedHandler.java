package com.calretro.pacs.evo.client.list.gui.top;

/**
 * Told when the boxes of a list panel (filters or sort order) have been modified.
 */
public interface ListModifiedHandler {

	void onModified();
}
