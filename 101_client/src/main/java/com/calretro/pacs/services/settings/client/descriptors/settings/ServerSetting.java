/*
 * Defines the string keys for server-wide settings as compile-time constants. Each value repeats
 * its field name, except IP, and all values are distinct, so a key names exactly one setting.
 * Because Java inlines static final String constants into the classes that use them, changing a
 * value takes effect there only after those classes are recompiled.
 */
package com.calretro.pacs.services.settings.client.descriptors.settings;

public class ServerSetting {
	/**
	 * Declaration order has no effect at runtime; each constant stands alone, so keys can be
	 * regrouped freely.
	 */
	public static final String LOGOS = "LOGOS";
	public static final String CUSTOMIZE = "CUSTOMIZE";
	public static final String CONTACT = "CONTACT";
	public static final String DIRECTIONS = "DIRECTIONS";
	public static final String DEF_LANGUAGE = "DEF_LANGUAGE";
	public static final String DEF_COLOR = "DEF_COLOR";
	public static final String DEF_ICON = "DEF_ICON";
	public static final String LAZY_LOAD_PF = "LAZY_LOAD_PF";
	public static final String REPORTXML = "REPORTXML";
	public static final String MERGE = "MERGE";
	public static final String LABELS = "LABELS";
	public static final String CALLBACKS = "CALLBACKS";
	public static final String DOCTYPES = "DOCTYPES";
    public static final String LOCATIONS = "LOCATIONS";
	/**
	 * The one key whose value differs from its field name, so matching by raw text needs
	 * IP_ADDRESS, not IP.
	 */
	public static final String IP = "IP_ADDRESS";
	/**
	 * TCP_PORT and TLS_PORT are separate keys, so the two ports are kept under different values.
	 */
	public static final String TCP_PORT = "TCP_PORT";
    public static final String TLS_PORT = "TLS_PORT";
	public static final String STORAGE_AE = "STORAGE_AE";
	public static final String ARCH = "ARCH";
    public static final String PREFERRED_TRANSFER = "PREFERRED_TRANSFER";
    public static final String PDU = "PDU";
    /**
     * These are four of the eight values ending in _TIMEOUT; the other four sit in later groups,
     * so a suffix test on the value catches all eight.
     */
    public static final String SEND_TIMEOUT = "SEND_TIMEOUT";
    public static final String RECEIVE_TIMEOUT = "RECEIVE_TIMEOUT";
    public static final String CONNECTION_TIMEOUT = "CONNECTION_TIMEOUT";
    public static final String WAIT_TIMEOUT = "WAIT_TIMEOUT";
	public static final String STORESCU_FLAG = "STORESCU_FLAG";
    public static final String CASE_SENSITIVE = "CASE_SENSITIVE";
	public static final String EMPTY_MATCHING = "EMPTY_MATCHING";
	public static final String QUERY_RETRIEVE_LIMIT = "QUERY_RETRIEVE_LIMIT";
	public static final String REMOVE_PRIVATE_TAGS = "REMOVE_PRIVATE_TAGS";
	public static final String SENDING_UPDATES = "SENDING_UPDATES";
    public static final String HEARTBEAT = "HEARTBEAT";
	/**
	 * Only these four values start with HL7_, so a prefix test on the value picks out exactly this
	 * group.
	 */
	public static final String HL7_COMM = "HL7_COMM";
	public static final String HL7_PORT = "HL7_PORT";
	public static final String HL7_APP_ID = "HL7_APP_ID";
	public static final String HL7_FAC_ID = "HL7_FAC_ID";
	public static final String SEND_COMPLETED = "SEND_COMPLETED";
	public static final String UPDATE_PATIENT_DAYS = "UPDATE_PATIENT_DAYS";
	public static final String APPLY_TZ_OFFSET = "APPLY_TZ_OFFSET";
	public static final String SITE_ID = "SITE_ID";
	public static final String PRODUCT_TYPE = "PRODUCT_TYPE";
	public static final String SAFETY_FREE_LIMIT = "SAFETY_FREE_LIMIT";
	public static final String MINIMAL_CACHE_SIZE = "MINIMAL_CACHE_SIZE";
	public static final String DISPLAYED_LABEL_NORMALITY = "DISPLAYED_LABEL_NORMALITY";
	public static final String SHOW_NORMALITY_STATUS = "SHOW_NORMALITY_STATUS";
	public static final String DEFAULT_NORMALITY_STATE = "DEFAULT_NORMALITY_STATE";
	public static final String DISPLAY_MODE = "DISPLAY_MODE";
	/**
	 * Only these three values start with PURGE_.
	 */
	public static final String PURGE_REGULAR_STUDIES = "PURGE_REGULAR_STUDIES";
	public static final String PURGE_FINAL_PRELIM_STUDIES = "PURGE_FINAL_PRELIM_STUDIES";
    public static final String PURGE_ORDERS = "PURGE_ORDERS";
	public static final String KEEP_NEW_STUDIES = "KEEP_NEW_STUDIES";
	public static final String NUMBER_OF_OPTIONS_SELECT = "NUMBER_OF_OPTIONS_SELECT";
    public static final String INSTITUTION_DATA = "INSTITUTION_DATA";
	public static final String SECURE_CONNECTION = "SECURE_CONNECTION";
	public static final String INACTIVITY_TIMEOUT = "INACTIVITY_TIMEOUT";
	/**
	 * Password rules are split into five keys, a strength, a length and three PASS_USE flags, each
	 * stored under its own value.
	 */
	public static final String MINIMUM_PASSWORD_STRENGTH = "MINIMUM_PASSWORD_STRENGTH";
	public static final String MINIMUM_PASSWORD_LENGTH = "MINIMUM_PASSWORD_LENGTH";
	public static final String PASS_USEUPPER = "PASS_USEUPPER";
	public static final String PASS_USELOWER = "PASS_USELOWER";
	public static final String PASS_USENUMERIC = "PASS_USENUMERIC";

	public static final String SYSTEM_LOCK_TIMEOUT = "SYSTEM_LOCK_TIMEOUT";
    public static final String CURL_TIMEOUT = "CURL_TIMEOUT";
	public static final String LAN_ACCESSIBLE_IP = "LAN_ACCESSIBLE_IP";

	/**
	 * DEFAULT_EDITMODE, CORRECTIONMODE, EDIT_SHORTCUTS and DELETEMODE are four independent keys,
	 * none derived from another.
	 */
	public static final String DEFAULT_EDITMODE = "DEFAULT_EDITMODE";
	public static final String CORRECTIONMODE = "CORRECTIONMODE";
	public static final String EDIT_SHORTCUTS="EDIT_SHORTCUTS";
	public static final String DELETEMODE = "DELETEMODE";

    public static final String SIMULTANEOUS_MEDIA_EXPORT = "SIMULTANEOUS_MEDIA_EXPORT";
    public static final String UNDOWNLOADED_MEDIA_EXPORT = "UNDOWNLOADED_MEDIA_EXPORT";
	public static final String MEDIA_DISK_SPACE_THRESHOLD = "MEDIA_DISK_SPACE_THRESHOLD";
	public static final String EXPORT_DOWNLOAD_TIMEOUT = "EXPORT_DOWNLOAD_TIMEOUT";

    public static final String PROFILE_USER = "PROFILE_USER";
    public static final String USER_ACTIONS = "USER_ACTIONS";
    public static final String LOG_LIMIT = "LOG_LIMIT";
	/**
	 * Six values start with SCAN_, three of them with SCAN_DEMOGRAPHICS_, for study, order and
	 * patient.
	 */
	public static final String SCAN_TARGETTYPE = "SCAN_TARGETTYPE";
	public static final String SCAN_SETTINGSPAGE = "SCAN_SETTINGSPAGE";
	public static final String SCAN_JPGCOMPRESION = "SCAN_JPGCOMPRESION";
    public static final String SCAN_DEMOGRAPHICS_STUDY = "SCAN_DEMOGRAPHICS_STUDY";
    public static final String SCAN_DEMOGRAPHICS_ORDER = "SCAN_DEMOGRAPHICS_ORDER";
    public static final String SCAN_DEMOGRAPHICS_PATIENT = "SCAN_DEMOGRAPHICS_PATIENT";

	/**
	 * Of these seven format keys, all but FIRST_DAY_OF_WEEK end in _FORMAT, and no other value in
	 * the class does.
	 */
	public static final String DATE_FORMAT = "DATE_FORMAT";
	public static final String TIME_FORMAT = "TIME_FORMAT";
	public static final String TIME_INTERVAL_FORMAT = "TIME_INTERVAL_FORMAT";
	public static final String FIRST_DAY_OF_WEEK = "FIRST_DAY_OF_WEEK";
	public static final String CURRENCY_FORMAT = "CURRENCY_FORMAT";
	public static final String LIST_FORMAT = "LIST_FORMAT";
	public static final String COMMON_FORMAT = "COMMON_FORMAT";

}
