/*
 * CSS class name constants for the admin preferences popup, its notification panel and its setting
 * rows, extending the viewer profile style constants.
 */
package com.calretro.pacs.evo.client.pages.adminprefs;

import com.calretro.pacs.evo.client.list.gui.viewerprofile.ViewerProfileCssStyles;

public class AdminPrefsCssStyles extends ViewerProfileCssStyles {

	public static final String ADMINPREFS_POPUP = "AdminPrefsPopup";
	
	public static final String ADMINPREFS_NOTIFICATION ="AdminPrefsNotificationPanel";
	
	public static final String ADMINPREFS_SETTING = "Setting";

}
