package com.calretro.pacs.services.settings.client.descriptors.settings.user;

/**
 * Reordering or inserting constants changes their ordinal() values.
 */
public enum IconScheme {
	MONO,
	COLOR
}
