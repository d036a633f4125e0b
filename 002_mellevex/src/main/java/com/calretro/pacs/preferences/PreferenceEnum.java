/*
 * Lists user preferences, each tying a property key to an XML tag, a form field name and a flag
 * for whether it is kept in config.xml. getByXmlTag finds a constant by exact tag, and
 * getBySettingId maps a setting id to a list of constants, with SCHEME and TZ as special cases.
 * Constants built with one argument reuse the key as their tag and have an empty form name.
 */
package com.calretro.pacs.preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines various preference settings used in the application.
 */
public enum PreferenceEnum {
	
	/** [0] */
	LANGUAGE("language", "language", "cUPLanguage"), 
	/** [1] */
	TIMEZONE("timezone", "timezone", "cUPTimeZone", false), // not present in config.xml
    /** [2] */
	THEME("theme", "theme", "cUPTheme"), 
	/** [3] */
	ICON_SCHEME("icon_scheme", "iconScheme", "cUPIconScheme"),
    /** [4] */
	DEFAULT_PAGE("default_page", "defaultPage", "cUPDefaultPage"),
    /** [5] */
	QV_THUMBNAIL_SIZE("qv_thumbnail_size", "qvThumbnailSize", "cUPQVSize"),
    /** [6] */
	ANIMATIONS("animations", "animations", "cUPAnim"),
    /** [7] */
	WORKLIST_AUTO_REFRESH("worklist_autorefresh", "worklistAutorefresh", "cUPAjaxRefresh"),
    /** [8] */
	WORKLIST_POLLTIME("worklist_polltime", "worklistPolltime", "cUPWLRefr"),
    /** [9] */
	DASHBOARD_POLLTIME("dashboard_polltime", "dashboardPolltime", "cUPDashRefr"),
    /** [10] */
	LOGOUT_CONFIRM("logout_confirm", "logoutConfirm", "cUPLogout"),
    /** [11] */
	MULTILINE_ICONS("multiline_icons", "multilineIcons", "cUPML"),
    /** [12] */
	AUTO_OPEN("auto_open", "autoOpen", "cUPAO"),
    /** [13] */
	DASHLET_AUTO_TOP("dashlet_auto_top", "dashletAutoTop", "cUPDashletAutoTop"),
    /** [14] */
	BURN_MEDIA_TYPE("burn_media_type", "burnMediaType", "cUPMediaType"),
    /** [15] */
	BURN_COMPRESSION("burn_compression", "burnCompression", "cUPCompression"),
    /** [16] */
	BURN_ADD_VIEWER("burn_add_viewer", "burnAddViewer", "cUPAddViewer"),
    /** [17] */
	BURN_OMIT_SR("burn_omit_sr", "burnOmitSr", "cUPOmitSr"),
    /** [18] */
	BURN_PROFILE_USER("burn_profile_user", "burnProfileUser", "profileUser"), 
    /** [19] */
	VIEWER_VERSION("viewer_version", "viewerVersion", "cViewerVersion"), 
    /** [20] */
	WEBVIEWER_TYPE("webViewerType"),
	/** [21] */ 
    WEBVIEWER_DOUBLECLICK_SPEED("webviewer_doubleclick_speed", "webviewerDoubleclickSpeed", "cUPDoubleClick"),
	/** [22] */
    WEBVIEWER_DYNAMIC_HELP("webviewer_dynamic_help", "webviewerDynamicHelp", "cUPDynamicHelp"),
	/** [23] */
    WEBVIEWER_REPORTAREA_SIZE("webviewer_reportarea_size", "webviewerReportareaSize", "cUPReportArea"),
	/** [24] */
    WEBVIEWER_SHOW_SCANNED("webviewer_show_scanned", "webviewerShowScanned", "cUPShowScanned"),
	/** [25] */
    WEBVIEWER_SHOW_ANNOTATIONS("webviewer_show_annotations", "webviewerShowAnnotations", "cUPShowAnnotations"),
	/** [26] */
    WEBVIEWER_LONGCLICK_SPEED("webviewer_longclick_speed", "webviewerLongclickSpeed", "cUPLongClick"),
	/** [27] */
    WEBVIEWER_POPUP_ANIMATION_SPEED("webviewer_popup_animation_speed", "webviewerPopupAnimationSpeed", "cUPPopupSpeed"),
	/** [28] */
    WEBVIEWER_DEFAULT_LINKING("webviewer_default_linking", "webviewerDefaultLinking", "cUPDefaultLinking"),
	/** [29] */
    WEBVIEWER_THUMBNAIL_PANEL("webviewer_thumbnail_panel", "webviewerThumbnailPanel", "cUPThumbnailPanel"),
	/** [30] */
    WEBVIEWER_BACKGROUND_COLOR("webviewer_background_color", "webviewerBackgroundColor", "cUPBackgroundColor"),
	/** [31] */
    WEBVIEWER_MENU_COLOR("webviewer_menu_color", "webviewerMenuColor", "cUPMenuColor"),
	/** [32] */
    WEBVIEWER_TEXT_COLOR("webviewer_text_color", "webviewerTextColor", "cUPTextColor"),
	/** [33] */
    WEBVIEWER_IMAGE_OVERLAYS_COLOR("webviewer_image_overlays_color", "webviewerImageOverlaysColor", "cUPImageOverlaysColor"),
	/** [34] */
    WEBVIEWER_ANNOTATION_DEFAULT_COLOR("webviewer_annotation_default_color", "webviewerAnnotationDefaultColor", "cUPAnnotationsDefaultColor"),
	/** [35] */
    WEBVIEWER_ANNOTATION_DEFAULT_SELECTED_COLOR("webviewer_annotation_default_selected_color", "webviewerAnnotationDefaultSelectedColor", "cUPAnnotationsDefaultSelectedColor"),
	/** [36] */
    WEBVIEWER_LAYOUT_GRID_MOVEMENT("webviewer_layout_grid_movement", "webviewerLayoutGridMovement", "cUPLayoutGridMovement"),
	/** [37] */
    WEBVIEWER_LAYOUT_GRID_BACKGROUND("webviewer_layout_grid_background", "webviewerLayoutGridBackground", "cUPLayoutGridBackground"),
	/** [38] */
    WEBVIEWER_ENABLE_WINDOW_OPEN("webviewer_enable_window_open", "webviewerEnableWindowOpen", "cUPEnableWindowOpen"),
    /** [39] */
    DOCLEARMARKERS("doClearMarkers","doClearMarkers", "cRPClearDelims"),
    /**
     * [40] Key and tag are the same string, as for DOCLEARMARKERS.
     */
    MARKERBEGIN("fieldMarkerBegin", "fieldMarkerBegin", "cRPMarkerBegin"),
    /**
     * [41] Also uses one string for both key and tag.
     */
    MARKEREND("fieldMarkerEnd", "fieldMarkerEnd", "cRPMarkerEnd"),
    /** [42] */
    SHOW_RADIOLOGIST("showRadiologist"),
    /**
     * [43] One-argument constant: xmlTag equals the key and formName is empty.
     */
    SHOW_TRANSCRIBER("showTranscriber"),
    KEY_IMAGE_SIZE("keyImageSize"),
    WEBVIEWER_DEFAULT_PANEL_COUNT("webviewerDefaultPanelCount"),
    WEBVIEWER_AUTOPOPULATE("webviewerAutoPopulate"),
    /** [47] */
    LOGIN_IGNORED_USER_CONTACTS("LOGIN_IGNORED_USER_CONTACTS","loginIgnoredUserContacts", "LOGIN_IGNORED_USER_CONTACTS"),
    /**
     * [48] Unlike the constant before it, propKey and xmlTag differ here: the tag is
     * loginLastUsedContact.
     */
    LOGIN_LAST_USED_CONFIRM_DEST("LOGIN_LAST_USED_CONFIRM_DEST","loginLastUsedContact", "LOGIN_LAST_USED_CONFIRM_DEST"),
    /**
     * [49] Last constant; ordinals follow declaration order, so inserting a constant earlier
     * shifts the bracketed numbers.
     */
    WORKLIST_ATTACHMENT_ZOOM("worklist_attachment_zoom","worklistAttachmentZoom", "WORKLIST_ATTACHMENT_ZOOM");

	private String propKey;
	private String xmlTag;
	private String formName;

	/**
	 * Only TIMEZONE sets this to false; every other constant gets true through the shorter
	 * constructors.
	 */
	private boolean storedInConfigXml;
	
	/**
	 * Uses propKey as the XML tag too, with an empty form name and storedInConfigXml true; for
	 * example, WEBVIEWER_TYPE gets the tag webViewerType.
	 */
	PreferenceEnum(String propKey) {
		this(propKey, propKey, "", true);
	}
	
	/**
	 * Sets storedInConfigXml to true by default.
	 */
	PreferenceEnum(String propKey, String xmlTag, String formName) {
		this(propKey, xmlTag, formName, true);
	}

	PreferenceEnum(String propKey, String xmlTag, String formName, boolean storedInConfigXml) {
		this.propKey = propKey;
		this.xmlTag = xmlTag;
		this.formName = formName;
		this.storedInConfigXml = storedInConfigXml;		
	}
	
	/**
	 * Linear scan with an exact, case-sensitive match on xmlTag that returns the first hit in
	 * declaration order; a null or unknown tag gives null, since equals(null) is false.
	 */
	public static PreferenceEnum getByXmlTag(String preferenceXmlTag) {
		for (PreferenceEnum pref : values()) {
			if (pref.getXmlTag().equals(preferenceXmlTag)) {
				return pref;
			}
		}
		return null;
	}
	
	/**
	 * Returns null for a null or unknown id, never an empty list. Comparison ignores case: for
	 * example, "Theme" lowercases to "theme", matches THEME's propKey and gives a one-element
	 * list.
	 */
	public static List<PreferenceEnum> getBySettingId(String settingId) {
		if (settingId == null) {
			return null;
		}
		List<PreferenceEnum> prefList = new ArrayList<PreferenceEnum>(); 
		// SCHEME is a grouped id that yields both THEME and ICON_SCHEME, in that order.
		if ("SCHEME".toLowerCase().equals(settingId.toLowerCase())) {
			prefList.add(THEME);
			prefList.add(ICON_SCHEME);
			return prefList;
		}
		
		// TZ maps to TIMEZONE; its propKey "timezone" also reaches it through the loop below.
		if ("TZ".toLowerCase().equals(settingId.toLowerCase())) {
			prefList.add(TIMEZONE);
			return prefList;
		}
		// Stops at the first propKey match, so the list holds one element; for example,
		// "login_ignored_user_contacts" matches LOGIN_IGNORED_USER_CONTACTS despite its upper-case
		// key.
		for (PreferenceEnum pref : values()) {
			if (pref.getPropKey().toLowerCase().equals(settingId.toLowerCase())) {
				prefList.add(pref);
				return prefList;
			}
		}
		return null;
	}
	
	public String getPropKey() {
		return propKey;
	}
	
	public String getXmlTag() {
		return xmlTag;
	}
	
	public String getFormName() {
		return formName;
	}
	
	public boolean isStoredInConfigXml() {
		return storedInConfigXml;
	}
}
