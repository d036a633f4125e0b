package com.calretro.pacs.modules.gwt.descriptors.settings.user;

import java.io.Serializable;

/**
 * Section names are lowercase strings, unlike the uppercase keys in UserSetting, so comparisons
 * must match case.
 */
public class UserSettingsSection implements Serializable {
	
	public static final String GENERAL = "general"; 
	public static final String PERSONAL = "personal";
	public static final String PASSWORD = "password";
	public static final String MEDIA = "media";
	public static final String WEBVIEWER = "webviewer";
	public static final String DASHBOARD = "dashboard";
	public static final String SCANNER = "scanner";
	public static final String REPORT = "report";
}
