/*
 * Describes each user preference by three names: a property key, an XML tag and a form field name.
 * It also records whether the preference is kept in the config XML. Lookup helpers resolve a
 * preference from its XML tag, or resolve a list of preferences from a settings id.
 */
package com.calretro.pacs.preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * This enum contains all of the necessary information to hold an entire user & preference set into a Map data structure and is used in the DbPrefCache class.
 * 
 */
public enum PreferenceEnum {
    /**
     * Three-argument constants are stored in config XML. TIMEZONE is the only constant that passes
     * false.
     */
    LANGUAGE("language", "language", "cUPLanguage"),
    TIMEZONE("timezone", "timezone", "cUPTimeZone", false),
    THEME("theme", "theme", "cUPTheme"),
    ICON_SCHEME("icon_scheme", "iconScheme", "cUPIconScheme"),
    DEFAULT_PAGE("default_page", "defaultPage", "cUPDefaultPage"),
    QV_THUMBNAIL_SIZE("qv_thumbnail_size", "qvThumbnailSize", "cUPQVSize"),
    ANIMATIONS("animations", "animations", "cUPAnim"),
    WORKLIST_AUTO_REFRESH("worklist_autorefresh", "worklistAutorefresh", "cUPAjaxRefresh"),
    WORKLIST_POLLTIME("worklist_polltime", "worklistPolltime", "cUPWLRefr"),
    DASHBOARD_POLLTIME("dashboard_polltime", "dashboardPolltime", "cUPDashRefr"),
    LOGOUT_CONFIRM("logout_confirm", "logoutConfirm", "cUPLogout"),
    MULTILINE_ICONS("multiline_icons", "multilineIcons", "cUPML"),
    AUTO_OPEN("auto_open", "autoOpen", "cUPAO"),
    DASHLET_AUTO_TOP("dashlet_auto_top", "dashletAutoTop", "cUPDashletAutoTop"),
    BURN_MEDIA_TYPE("burn_media_type", "burnMediaType", "cUPMediaType"),
    BURN_COMPRESSION("burn_compression", "burnCompression", "cUPCompression"),
    BURN_ADD_VIEWER("burn_add_viewer", "burnAddViewer", "cUPAddViewer"),
    BURN_OMIT_SR("burn_omit_sr", "burnOmitSr", "cUPOmitSr"),
    BURN_PROFILE_USER("burn_profile_user", "burnProfileUser", "profileUser"),
    VIEWER_VERSION("viewer_version", "viewerVersion", "cViewerVersion"),
    /**
     * With a single argument, the property key also serves as the XML tag and the form name is
     * empty.
     */
    WEBVIEWER_TYPE("webViewerType"),
    WEBVIEWER_DOUBLECLICK_SPEED("webviewer_doubleclick_speed", "webviewerDoubleclickSpeed", "cUPDoubleClick"),
    WEBVIEWER_DYNAMIC_HELP("webviewer_dynamic_help", "webviewerDynamicHelp", "cUPDynamicHelp"),
    WEBVIEWER_REPORTAREA_SIZE("webviewer_reportarea_size", "webviewerReportareaSize", "cUPReportArea"),
    WEBVIEWER_SHOW_SCANNED("webviewer_show_scanned", "webviewerShowScanned", "cUPShowScanned"),
    WEBVIEWER_SHOW_ANNOTATIONS("webviewer_show_annotations", "webviewerShowAnnotations", "cUPShowAnnotations"),
    WEBVIEWER_LONGCLICK_SPEED("webviewer_longclick_speed", "webviewerLongclickSpeed", "cUPLongClick"),
    WEBVIEWER_POPUP_ANIMATION_SPEED("webviewer_popup_animation_speed", "webviewerPopupAnimationSpeed", "cUPPopupSpeed"),
    WEBVIEWER_DEFAULT_LINKING("webviewer_default_linking", "webviewerDefaultLinking", "cUPDefaultLinking"),
    WEBVIEWER_THUMBNAIL_PANEL("webviewer_thumbnail_panel", "webviewerThumbnailPanel", "cUPThumbnailPanel"),
    WEBVIEWER_BACKGROUND_COLOR("webviewer_background_color", "webviewerBackgroundColor", "cUPBackgroundColor"),
    WEBVIEWER_MENU_COLOR("webviewer_menu_color", "webviewerMenuColor", "cUPMenuColor"),
    WEBVIEWER_TEXT_COLOR("webviewer_text_color", "webviewerTextColor", "cUPTextColor"),
    WEBVIEWER_IMAGE_OVERLAYS_COLOR("webviewer_image_overlays_color", "webviewerImageOverlaysColor", "cUPImageOverlaysColor"),
    WEBVIEWER_ANNOTATION_DEFAULT_COLOR("webviewer_annotation_default_color", "webviewerAnnotationDefaultColor", "cUPAnnotationsDefaultColor"),
    WEBVIEWER_ANNOTATION_DEFAULT_SELECTED_COLOR("webviewer_annotation_default_selected_color", "webviewerAnnotationDefaultSelectedColor",
            "cUPAnnotationsDefaultSelectedColor"),
    WEBVIEWER_LAYOUT_GRID_MOVEMENT("webviewer_layout_grid_movement", "webviewerLayoutGridMovement", "cUPLayoutGridMovement"),
    WEBVIEWER_LAYOUT_GRID_BACKGROUND("webviewer_layout_grid_background", "webviewerLayoutGridBackground", "cUPLayoutGridBackground"),
    WEBVIEWER_ENABLE_WINDOW_OPEN("webviewer_enable_window_open", "webviewerEnableWindowOpen", "cUPEnableWindowOpen"),
    DOCLEARMARKERS("doClearMarkers", "doClearMarkers", "cRPClearDelims"),
    MARKERBEGIN("fieldMarkerBegin", "fieldMarkerBegin", "cRPMarkerBegin"),
    MARKEREND("fieldMarkerEnd", "fieldMarkerEnd", "cRPMarkerEnd"),
    // These have no form name
    SHOW_RADIOLOGIST("showRadiologist"),
    SHOW_TRANSCRIBER("showTranscriber"),
    KEY_IMAGE_SIZE("keyImageSize"),
    WEBVIEWER_DEFAULT_PANEL_COUNT("webviewerDefaultPanelCount"),
    WEBVIEWER_AUTOPOPULATE("webviewerAutoPopulate"),
    WEBVIEWER_UNIFY_WL("WEBVIEWER_UNIFY_WL"),
    WEBVIEWER_TRUNCATE_IMAGES("WEBVIEWER_TRUNCATE_IMAGES"),
    LOGIN_IGNORED_USER_CONTACTS("LOGIN_IGNORED_USER_CONTACTS", "loginIgnoredUserContacts", "LOGIN_IGNORED_USER_CONTACTS"),
    LOGIN_LAST_USED_CONFIRM_DEST("LOGIN_LAST_USED_CONFIRM_DEST", "loginLastUsedContact", "LOGIN_LAST_USED_CONFIRM_DEST"),
    WORKLIST_ATTACHMENT_ZOOM("worklist_attachment_zoom", "worklistAttachmentZoom", "WORKLIST_ATTACHMENT_ZOOM");

    private String propKey;
    private String xmlTag;
    private String formName;
    /**
     * False only for TIMEZONE.
     */
    private boolean storedInConfigXml;

    /**
     * Used for preferences that have no form field: formName becomes "" rather than null.
     */
    private PreferenceEnum(String propKey) {
        this(propKey, propKey, "", true);
    }

    private PreferenceEnum(String propKey, String xmlTag, String formName) {
        this(propKey, xmlTag, formName, true);
    }

    private PreferenceEnum(String propKey, String xmlTag, String formName, boolean storedInConfigXml) {
        this.propKey = propKey;
        this.xmlTag = xmlTag;
        this.formName = formName;
        this.storedInConfigXml = storedInConfigXml;
    }

    public String getPropKey() {
        return this.propKey;
    }

    public String getXmlTag() {
        return this.xmlTag;
    }

    public String getFormName() {
        return this.formName;
    }

    public boolean isStoredInConfigXml() {
        return this.storedInConfigXml;
    }

    /**
     * Does a linear, case-sensitive exact match on the XML tag. Returns null when no tag matches,
     * including for a null argument, because equals(null) is false.
     */
    public static PreferenceEnum getByXmlTag(String preferenceXmlTag) {
        for (PreferenceEnum pref : values()) {
            if (pref.getXmlTag().equals(preferenceXmlTag))
                return pref;
        }

        return null;
    }

    /**
     * Returns a list because one settings id can stand for more than one preference. Matching
     * ignores case. The result is null for a null or unknown id and is never empty.
     */
    public static List<PreferenceEnum> getBySettingId(String settingId) {
        if (settingId == null) {
            return null;
        }

        List<PreferenceEnum> prefList = new ArrayList<PreferenceEnum>();

        // A "SCHEME" id in any case, for example "scheme", yields [THEME, ICON_SCHEME].
        if ("SCHEME".toLowerCase().equals(settingId.toLowerCase())) {
            // theme and icon_scheme are covered by one setting
            prefList.add(THEME);
            prefList.add(ICON_SCHEME);
            return prefList;
        }

        // "TZ" is an alias for TIMEZONE, whose own property key "timezone" would also be matched
        // by the loop below.
        if ("TZ".toLowerCase().equals(settingId.toLowerCase())) {
            prefList.add(TIMEZONE);
            return prefList;
        }
        
        // Compares against the lowercased property key and stops at the first hit, so the list
        // holds one element; for example "Worklist_Polltime" gives [WORKLIST_POLLTIME].
        for (PreferenceEnum pref : values()) {
            if (pref.getPropKey().toLowerCase().equals(settingId.toLowerCase())) {
                prefList.add(pref);
                return prefList;
            }
        }

        // An unknown id gives null, not an empty list, so callers must null-check.
        return null;
    }

}
