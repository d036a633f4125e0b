package com.calretro.pacs.modules.gwt.descriptors.settings.user;

import java.io.Serializable;

/**
 * Keys of the user preference settings.
 */
public class UserSetting implements Serializable {

    private static final long serialVersionUID = 1L;
    ////////////////////////////////////////////////////////////////////////////////
    // Web Viewer related user preferences
    ////////////////////////////////////////////////////////////////////////////////

    public static final String WEBVIEWER_DOUBLECLICK_SPEED = "WEBVIEWER_DOUBLECLICK_SPEED";
    /**
     * The values equal the constant names, so renaming a constant without changing its string
     * keeps stored preferences readable, while changing the string orphans them.
     */
    public static final String WEBVIEWER_LONGCLICK_SPEED = "WEBVIEWER_LONGCLICK_SPEED";
    public static final String WEBVIEWER_POPUP_ANIMATION_SPEED = "WEBVIEWER_POPUP_ANIMATION_SPEED";
    public static final String WEBVIEWER_DYNAMIC_HELP = "WEBVIEWER_DYNAMIC_HELP";
    public static final String WEBVIEWER_HIDE_ALL_HELP = "WEBVIEWER_HIDE_ALL_HELP";
    public static final String WEBVIEWER_CONTEXT_HELP_ONLY = "WEBVIEWER_CONTEXT_HELP_ONLY";
    public static final String WEBVIEWER_CONTEXT_HELP_AND_PANELS = "WEBVIEWER_CONTEXT_HELP_AND_PANELS";
    public static final String WEBVIEWER_REPORTAREA_SIZE = "WEBVIEWER_REPORTAREA_SIZE";
    public static final String WEBVIEWER_SHOW_SCANNED = "WEBVIEWER_SHOW_SCANNED";
    public static final String WEBVIEWER_SHOW_ANNOTATIONS = "WEBVIEWER_SHOW_ANNOTATIONS";
    public static final String WEBVIEWER_ENABLE_WINDOW_OPEN = "WEBVIEWER_ENABLE_WINDOW_OPEN";
    public static final String WEBVIEWER_DEFAULT_LINKING = "WEBVIEWER_DEFAULT_LINKING";
    public static final String WEBVIEWER_DEFAULT_RULER = "WEBVIEWER_DEFAULT_RULER";
    public static final String WEBVIEWER_BACKGROUND_COLOR = "WEBVIEWER_BACKGROUND_COLOR";
    public static final String WEBVIEWER_MENU_COLOR = "WEBVIEWER_MENU_COLOR";
    public static final String WEBVIEWER_TEXT_COLOR = "WEBVIEWER_TEXT_COLOR";
    public static final String WEBVIEWER_ANNOTATION_DEFAULT_COLOR = "WEBVIEWER_ANNOTATION_DEFAULT_COLOR";
    public static final String WEBVIEWER_ANNOTATION_DEFAULT_SELECTED_COLOR = "WEBVIEWER_ANNOTATION_DEFAULT_SELECTED_COLOR";
    public static final String WEBVIEWER_IMAGE_OVERLAYS_COLOR = "WEBVIEWER_IMAGE_OVERLAYS_COLOR";
    public static final String WEBVIEWER_LAYOUT_GRID_BACKGROUND = "WEBVIEWER_LAYOUT_GRID_BACKGROUND";
    public static final String WEBVIEWER_LAYOUT_GRID_MOVEMENT = "WEBVIEWER_LAYOUT_GRID_MOVEMENT";

    ////////////////////////////////////////////////////////////////////////////////
    // Password settings related user preferences
    ////////////////////////////////////////////////////////////////////////////////

    // Password change settings
    public static final String OLDPASS = "OLDPASS";
    public static final String NEWPASS = "NEWPASS";
    public static final String CONFIRMPASS = "CONFIRMPASS";

    ////////////////////////////////////////////////////////////////////////////////
    // Universal Text Field settings related user preferences
    ////////////////////////////////////////////////////////////////////////////////

    // User information edit fields
    public static final String NAME = "NAME";
    public static final String PREF = "PREF";
    public static final String FIRST = "FIRST";
    public static final String MIDDLE = "MIDDLE";
    public static final String LAST = "LAST";
    public static final String SUF = "SUF";
    public static final String EMAIL1 = "EMAIL1";
    public static final String EMAIL2 = "EMAIL2";
    public static final String EMAIL3 = "EMAIL3";
    public static final String ADDRESS = "ADDRESS";
    public static final String PHONE1 = "PHONE1";
    public static final String PHONE2 = "PHONE2";

    // Saved radar ID user information field
    public static final String RADAR_ID = "RADAR_ID";

    // Users burn to disc form fields for defaults
    public static final String BURN_MEDIA_TYPE = "BURN_MEDIA_TYPE";
    public static final String BURN_COMPRESSION = "BURN_COMPRESSION";
    public static final String BURN_ADD_VIEWER = "BURN_ADD_VIEWER";
    public static final String BURN_OMIT_SR = "BURN_OMIT_SR";
    public static final String BURN_PROFILE_USER = "BURN_PROFILE_USER";

    public static final String LANGUAGE = "LANGUAGE";

    public static final String TZ = "TZ";

    /**
     * Color scheme name for jQuery UI
     */
    public static final String SCHEME = "SCHEME";

    /**
     * Color scheme name for Layout Pack
     */
    public static final String THEME = "THEME";

    /**
     * Color scheme name for Layout Pack Icon
     */
    public static final String ICON_SCHEME = "ICON_SCHEME";

    /**
     * 'v1', 'v2' or 'vWD'
     */
    public static final String VIEWER_VERSION = "VIEWER_VERSION";

    /**
     * place (hash) to open after login, e.g. 'landing_page' or '/layout/details/*'
     */
    public static final String DEFAULT_PAGE = "DEFAULT_PAGE";

    /**
     * Size of thumbnails QV pane
     */
    public static final String QV_THUMBNAIL_SIZE = "QV_THUMBNAIL_SIZE";

    /**
     * '0' - disable UI animations
     */
    public static final String ANIMATIONS = "ANIMATIONS";

    /**
     * '0' disable autorefresh during dragging of rows in Worklist.
     */
    public static final String WORKLIST_AUTOREFRESH = "WORKLIST_AUTOREFRESH";

    /**
     * Poll time in seconds in Worklist.
     */
    public static final String WORKLIST_POLLTIME = "WORKLIST_POLLTIME";

    /**
     * Poll time in seconds in Dashboard.
     */
    public static final String DASHBOARD_POLLTIME = "DASHBOARD_POLLTIME";

    /**
     * 'true' (default) -> show confirm dialog on logout.
     */
    public static final String LOGOUT_CONFIRM = "LOGOUT_CONFIRM";

    /**
     * '0' - multiline ALL popup icons (e.g. resize);
     * '1' - put popup icons on one line based on available height.
     */
    public static final String MULTILINE_ICONS = "MULTILINE_ICONS";

    /**
     * '1' - open new dashlet top tabBar after creation.
     */
    public static final String AUTO_OPEN = "AUTO_OPEN";

    /**
     * '1' - opened dashlet on top.
     */
    public static final String DASHLET_AUTO_TOP = "DASHLET_AUTO_TOP";

    public static final String EMAIL = "EMAIL";

    public static final String PHONE = "PHONE";

    /**
     * These keys are camelCase, unlike the upper-case keys above, so lookups must use the exact
     * spelling given.
     */
    public static final String DO_CLEAR_MARKERS = "doClearMarkers";

    public static final String FIELD_MARKER_BEGIN = "fieldMarkerBegin";
    public static final String FIELD_MARKER_END = "fieldMarkerEnd";
    public static final String SHOW_RADIOLOGIST = "showRadiologist";
    public static final String SHOW_TRANSCRIBER = "showTranscriber";

    /**
     * Keys are compared as exact strings; mixing naming styles means a lookup must use the
     * constant rather than a retyped name.
     */
    public static final String KEY_IMAGE_SIZE = "keyImageSize";

    /**
     * Users contacts to be ignored during contacts login.
     */
    public static final String LOGIN_IGNORED_USER_CONTACTS = "LOGIN_IGNORED_USER_CONTACTS";
    /**
     * Last confirmation where contacts where send. And with this should be selected next time.
     */
    public static final String LOGIN_LAST_USED_CONFIRM_DEST = "LOGIN_LAST_USED_CONFIRM_DEST";
}
