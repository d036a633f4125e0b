/*
 * Four profile levels, declared DEFAULT, SERVER, GROUP, then USER.
 */
package com.calretro.pacs.services.settings.client.descriptors.settings.user.profile;

public enum UserType {
	DEFAULT,
	SERVER,
	GROUP,
	USER;
}
