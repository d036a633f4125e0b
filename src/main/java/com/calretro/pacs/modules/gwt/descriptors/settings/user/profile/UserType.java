/*
 * Set of constants stored as the type of a ProfileType.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings.user.profile;

public enum UserType {
	DEFAULT,
	SERVER,
	SERVER_LEVEL_USER,
	GROUP,
	USER
}
