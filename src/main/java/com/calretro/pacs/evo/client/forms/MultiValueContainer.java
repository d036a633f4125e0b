package com.calretro.pacs.evo.client.forms;

/**
 * Holder of MultiValueItems: decides whether an item may be deleted and is told when one is.
 */
public interface MultiValueContainer {

	boolean isDeletable(MultiValueItem item);

	void onBoxDeleted(MultiValueItem item);
}
