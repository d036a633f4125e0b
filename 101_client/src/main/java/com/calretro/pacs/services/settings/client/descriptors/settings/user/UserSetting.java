/*
 * Collects the string keys that name user settings. Each constant's value is exactly its own name,
 * in uppercase, so a key stored or compared elsewhere must match that spelling and case. Equal
 * strings from other sources match these under equals but not necessarily under ==.
 */
package com.calretro.pacs.services.settings.client.descriptors.settings.user;

import java.io.Serializable;

public class UserSetting implements Serializable {

	public static final String WORKLIST_ATTACHMENT_ZOOM = "WORKLIST_ATTACHMENT_ZOOM";
	/**
	 * The keys prefixed WEBVIEWER_ run from here to WEBVIEWER_LAYOUT_GRID_MOVEMENT: four help
	 * options, six color keys, two layout grid keys and the rest.
	 */
	public static final String WEBVIEWER_DOUBLECLICK_SPEED = "WEBVIEWER_DOUBLECLICK_SPEED";
	public static final String WEBVIEWER_LONGCLICK_SPEED = "WEBVIEWER_LONGCLICK_SPEED";
	public static final String WEBVIEWER_DYNAMIC_HELP = "WEBVIEWER_DYNAMIC_HELP";
	public static final String WEBVIEWER_HIDE_ALL_HELP = "WEBVIEWER_HIDE_ALL_HELP";
	public static final String WEBVIEWER_CONTEXT_HELP_ONLY = "WEBVIEWER_CONTEXT_HELP_ONLY";
	public static final String WEBVIEWER_CONTEXT_HELP_AND_PANELS = "WEBVIEWER_CONTEXT_HELP_AND_PANELS";
	public static final String WEBVIEWER_REPORTAREA_SIZE = "WEBVIEWER_REPORTAREA_SIZE";
	public static final String WEBVIEWER_SHOW_SCANNED = "WEBVIEWER_SHOW_SCANNED";
	public static final String WEBVIEWER_SHOW_ANNOTATIONS = "WEBVIEWER_SHOW_ANNOTATIONS";
	public static final String WEBVIEWER_ENABLE_WINDOW_OPEN = "WEBVIEWER_ENABLE_WINDOW_OPEN";
	public static final String WEBVIEWER_DEFAULT_LINKING = "WEBVIEWER_DEFAULT_LINKING";
	public static final String WEBVIEWER_BACKGROUND_COLOR = "WEBVIEWER_BACKGROUND_COLOR";
	public static final String WEBVIEWER_MENU_COLOR = "WEBVIEWER_MENU_COLOR";
	public static final String WEBVIEWER_TEXT_COLOR = "WEBVIEWER_TEXT_COLOR";
	public static final String WEBVIEWER_ANNOTATION_DEFAULT_COLOR = "WEBVIEWER_ANNOTATION_DEFAULT_COLOR";
	public static final String WEBVIEWER_ANNOTATION_DEFAULT_SELECTED_COLOR = "WEBVIEWER_ANNOTATION_DEFAULT_SELECTED_COLOR";
	public static final String WEBVIEWER_IMAGE_OVERLAYS_COLOR = "WEBVIEWER_IMAGE_OVERLAYS_COLOR";
	public static final String WEBVIEWER_LAYOUT_GRID_BACKGROUND = "WEBVIEWER_LAYOUT_GRID_BACKGROUND";
	public static final String WEBVIEWER_LAYOUT_GRID_MOVEMENT = "WEBVIEWER_LAYOUT_GRID_MOVEMENT";
	/**
	 * OLDPASS, NEWPASS and CONFIRMPASS are three distinct keys, so each password field is looked
	 * up on its own.
	 */
	public static final String OLDPASS = "OLDPASS";
	public static final String NEWPASS = "NEWPASS";
	public static final String CONFIRMPASS = "CONFIRMPASS";
	public static final String NAME = "NAME";
	public static final String PREF = "PREF";
	public static final String FIRST = "FIRST";
	public static final String MIDDLE = "MIDDLE";
	public static final String LAST = "LAST";
	public static final String SUF = "SUF";
	/**
	 * The numbered EMAIL1 to EMAIL3 and PHONE1 and PHONE2 are separate keys from the plain EMAIL
	 * and PHONE further down, so a value saved under one is not found under the other.
	 */
	public static final String EMAIL1 = "EMAIL1";
	public static final String EMAIL2 = "EMAIL2";
	public static final String EMAIL3 = "EMAIL3";
	public static final String ADDRESS = "ADDRESS";
	public static final String PHONE1 = "PHONE1";
	public static final String PHONE2 = "PHONE2";
	public static final String RADAR_ID = "RADAR_ID";
	/**
	 * Four keys share the BURN_ prefix, and a search by that prefix finds exactly these four in
	 * this class.
	 */
	public static final String BURN_MEDIA_TYPE = "BURN_MEDIA_TYPE";
	public static final String BURN_COMPRESSION = "BURN_COMPRESSION";
	public static final String BURN_ADD_VIEWER = "BURN_ADD_VIEWER";
	public static final String BURN_OMIT_SR = "BURN_OMIT_SR";
	public static final String LANGUAGE = "LANGUAGE";
	public static final String TZ = "TZ";
	public static final String THEME = "THEME";
	public static final String ICON_SCHEME = "ICON_SCHEME";
	public static final String DEFAULT_PAGE = "DEFAULT_PAGE";
	public static final String QV_THUMBNAIL_SIZE = "QV_THUMBNAIL_SIZE";
	public static final String ANIMATIONS = "ANIMATIONS";
	/**
	 * WORKLIST_AUTOREFRESH, WORKLIST_POLLTIME and DASHBOARD_POLLTIME are separate keys, so the
	 * worklist and dashboard poll times are stored apart.
	 */
	public static final String WORKLIST_AUTOREFRESH = "WORKLIST_AUTOREFRESH";
	public static final String WORKLIST_POLLTIME = "WORKLIST_POLLTIME";
	public static final String DASHBOARD_POLLTIME = "DASHBOARD_POLLTIME";
	public static final String LOGOUT_CONFIRM = "LOGOUT_CONFIRM";
	public static final String MULTILINE_ICONS = "MULTILINE_ICONS";
	public static final String AUTO_OPEN = "AUTO_OPEN";
	public static final String DASHLET_AUTO_TOP = "DASHLET_AUTO_TOP";
	public static final String EMAIL = "EMAIL";
	public static final String PHONE = "PHONE";
	/**
	 * ACTIVE_COLOR, BASE_COLOR and SCHEME are distinct from the WEBVIEWER_ color keys above, so
	 * they name different stored values.
	 */
	public static final String ACTIVE_COLOR = "ACTIVE_COLOR";
	public static final String BASE_COLOR = "BASE_COLOR";
	public static final String SCHEME = "SCHEME";
}
