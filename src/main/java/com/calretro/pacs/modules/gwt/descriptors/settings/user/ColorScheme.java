/*
 * Three color scheme choices, declared LIGHT, DARK, then CUSTOM.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings.user;

public enum ColorScheme {
	LIGHT,
	DARK,
	CUSTOM
}
