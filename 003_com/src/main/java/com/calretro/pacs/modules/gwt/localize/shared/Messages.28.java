package com.calretro.pacs.modules.gwt.localize.shared;

public interface Messages extends com.google.gwt.i18n.client.Messages {


	@DefaultMessage("Disk Limit")
	@Key("MELVILOR_DICOMSRV_DISK_LIMIT_SETTINGS")
	String MELVILOR_DICOMSRV_DISK_LIMIT_SETTINGS();

	@DefaultMessage("Displayed label of normality state")
	@Key("MELVILOR_DICOMSRV_DISPLAYED_LABEL_NORMALITY")
	String MELVILOR_DICOMSRV_DISPLAYED_LABEL_NORMALITY();

	@DefaultMessage("Display mode")
	@Key("MELVILOR_DICOMSRV_DISPLAY_MODE")
	String MELVILOR_DICOMSRV_DISPLAY_MODE();

	@DefaultMessage("Any change")
	@Key("MELVILOR_DICOMSRV_DISPLAY_MODE_ANYCHANGE")
	String MELVILOR_DICOMSRV_DISPLAY_MODE_ANYCHANGE();

	@DefaultMessage("New only")
	@Key("MELVILOR_DICOMSRV_DISPLAY_MODE_NEWONLY")
	String MELVILOR_DICOMSRV_DISPLAY_MODE_NEWONLY();

	@DefaultMessage("None")
	@Key("MELVILOR_DICOMSRV_DISPLAY_MODE_NONE")
	String MELVILOR_DICOMSRV_DISPLAY_MODE_NONE();

	@DefaultMessage("Document Type Settings")
	@Key("MELVILOR_DICOMSRV_DOCTYPES")
	String MELVILOR_DICOMSRV_DOCTYPES();

	@DefaultMessage("Edit shortcuts")
	@Key("MELVILOR_DICOMSRV_EDIT_SHORTCUTS")
	String MELVILOR_DICOMSRV_EDIT_SHORTCUTS();

	@DefaultMessage("Apply to Shortcut")
	@Key("MELVILOR_DICOMSRV_EDIT_SHORTCUT_APPLY_TO_SHORTCUT")
	String MELVILOR_DICOMSRV_EDIT_SHORTCUT_APPLY_TO_SHORTCUT();

	@DefaultMessage("Apply to Source Study")
	@Key("MELVILOR_DICOMSRV_EDIT_SHORTCUT_APPLY_TO_STUDY")
	String MELVILOR_DICOMSRV_EDIT_SHORTCUT_APPLY_TO_STUDY();

	@DefaultMessage("Empty matching")
	@Key("MELVILOR_DICOMSRV_EMPTY_MATCHING")
	String MELVILOR_DICOMSRV_EMPTY_MATCHING();

	@DefaultMessage("Enable Acknowledgement of Terms and Conditions")
	@Key("MELVILOR_DICOMSRV_ENABLE_ACKNOWLEDGE")
	String MELVILOR_DICOMSRV_ENABLE_ACKNOWLEDGE();

	@DefaultMessage("Enable local-only version of priors page")
	@Key("MELVILOR_DICOMSRV_ENABLE_LOCAL_PRIORS")
	String MELVILOR_DICOMSRV_ENABLE_LOCAL_PRIORS();

	@DefaultMessage("Enable Acknowledgement of Web Viewer Terms and Conditions")
	@Key("MELVILOR_DICOMSRV_ENABLE_WEBVIEWER_ACKNOWLEDGE")
	String MELVILOR_DICOMSRV_ENABLE_WEBVIEWER_ACKNOWLEDGE();

	@DefaultMessage("Family name")
	@Key("MELVILOR_DICOMSRV_FAMILY_NAME")
	String MELVILOR_DICOMSRV_FAMILY_NAME();

	@DefaultMessage("Fax Driver Name")
	@Key("MELVILOR_DICOMSRV_FAX_DRIVER_NAME")
	String MELVILOR_DICOMSRV_FAX_DRIVER_NAME();

	@DefaultMessage("Fax Settings")
	@Key("MELVILOR_DICOMSRV_FAX_SETTINGS")
	String MELVILOR_DICOMSRV_FAX_SETTINGS();

	@DefaultMessage("Filtered List Settings")
	@Key("MELVILOR_DICOMSRV_FILTERED_LIST_SETTINGS")
	String MELVILOR_DICOMSRV_FILTERED_LIST_SETTINGS();

	@DefaultMessage("Filter Type Settings")
	@Key("MELVILOR_DICOMSRV_FILTER_TYPE_SETTINGS")
	String MELVILOR_DICOMSRV_FILTER_TYPE_SETTINGS();

	@DefaultMessage("First day of week")
	@Key("MELVILOR_DICOMSRV_FIRST_DAY_OF_WEEK")
	String MELVILOR_DICOMSRV_FIRST_DAY_OF_WEEK();

	@DefaultMessage("First name")
	@Key("MELVILOR_DICOMSRV_FIRST_NAME")
	String MELVILOR_DICOMSRV_FIRST_NAME();

	@DefaultMessage("Formats:")
	@Key("MELVILOR_DICOMSRV_FORMATS")
	String MELVILOR_DICOMSRV_FORMATS();

	@DefaultMessage("Generate SSL code signing request (CSR) file")
	@Key("MELVILOR_DICOMSRV_GENERATE_SSL_REQUEST")
	String MELVILOR_DICOMSRV_GENERATE_SSL_REQUEST();

	@DefaultMessage("Home disk full limit")
	@Key("MELVILOR_DICOMSRV_HOME_DISKFULL_LIMIT")
	String MELVILOR_DICOMSRV_HOME_DISKFULL_LIMIT();

	@DefaultMessage("Server")
	@Key("MELVILOR_DICOMSRV_HTMLPAGE_TITLE")
	String MELVILOR_DICOMSRV_HTMLPAGE_TITLE();

	@DefaultMessage("Default icon set")
	@Key("MELVILOR_DICOMSRV_ICON_DEFAULT")
	String MELVILOR_DICOMSRV_ICON_DEFAULT();

	@DefaultMessage("Icon")
	@Key("MELVILOR_DICOMSRV_ICON_SETTINGS")
	String MELVILOR_DICOMSRV_ICON_SETTINGS();

	/**
	 * Some defaults carry HTML markup but are returned as plain strings. The tags only take effect
	 * where the caller inserts the text as HTML; set as plain text, they show literally. The
	 * stated maximum is one week in minutes: 7 × 24 × 60 = 10080.
	 */
	@DefaultMessage("Inactivity timeout <FONT SIZE=-1><I>(minutes, 0 for no timeout, max 10080 (1 week) )</I></FONT>")
	@Key("MELVILOR_DICOMSRV_INACTIVITY_TIMEOUT")
	String MELVILOR_DICOMSRV_INACTIVITY_TIMEOUT();

	/**
	 * Counterpart of the previous entry, used when users hold the multiple session right. Its
	 * range starts at 1 because 0, meaning no timeout, is not allowed in that case.
	 */
	@DefaultMessage("Inactivity timeout <FONT SIZE=-1><I>(minutes, 1 to 10080 (1 week), cannot be 0 as there are users with multiple session right)</I></FONT>")
	@Key("MELVILOR_DICOMSRV_INACTIVITY_TIMEOUT_FOR_MULTIPLE_SESSION")
	String MELVILOR_DICOMSRV_INACTIVITY_TIMEOUT_FOR_MULTIPLE_SESSION();

	/**
	 * Same label as the timeout entries above, without the HTML hint or range.
	 */
	@DefaultMessage("Inactivity timeout")
	@Key("MELVILOR_DICOMSRV_INACTIVITY_TIMEOUT_LOG")
	String MELVILOR_DICOMSRV_INACTIVITY_TIMEOUT_LOG();

	/**
	 * The <BR> tags split the sample into three lines, so translations need to keep them.
	 */
	@DefaultMessage("Institution name<BR>Street address<BR>City, State, ZIP")
	@Key("MELVILOR_DICOMSRV_INSTITUTION_DATA")
	String MELVILOR_DICOMSRV_INSTITUTION_DATA();

	/**
	 * Plain counterpart of the institution entry above, with no <BR> markup.
	 */
	@DefaultMessage("Institution info")
	@Key("MELVILOR_DICOMSRV_INSTITUTION_DATA_LOG")
	String MELVILOR_DICOMSRV_INSTITUTION_DATA_LOG();

	@DefaultMessage("Institution Info")
	@Key("MELVILOR_DICOMSRV_INSTITUTION_INFO")
	String MELVILOR_DICOMSRV_INSTITUTION_INFO();

	@DefaultMessage("IP address")
	@Key("MELVILOR_DICOMSRV_IP")
	String MELVILOR_DICOMSRV_IP();

	@DefaultMessage("JPG")
	@Key("MELVILOR_DICOMSRV_JPG")
	String MELVILOR_DICOMSRV_JPG();

	/**
	 * The <I> tags italicise the unit only when the text is rendered as HTML.
	 */
	@DefaultMessage("Check failed logins for:<I>(days)</I>")
	@Key("MELVILOR_DICOMSRV_KEEP_LOGINS")
	String MELVILOR_DICOMSRV_KEEP_LOGINS();

	@DefaultMessage("Keep new studies for")
	@Key("MELVILOR_DICOMSRV_KEEP_NEW_STUDIES")
	String MELVILOR_DICOMSRV_KEEP_NEW_STUDIES();

	@DefaultMessage("Customize labels")
	@Key("MELVILOR_DICOMSRV_LABELS")
	String MELVILOR_DICOMSRV_LABELS();

	@DefaultMessage("Default language")
	@Key("MELVILOR_DICOMSRV_LANGUAGE_DEFAULT")
	String MELVILOR_DICOMSRV_LANGUAGE_DEFAULT();

	@DefaultMessage("Language")
	@Key("MELVILOR_DICOMSRV_LANGUAGE_SETTINGS")
	String MELVILOR_DICOMSRV_LANGUAGE_SETTINGS();

	@DefaultMessage("LAN-accessible IP addresses")
	@Key("MELVILOR_DICOMSRV_LAN_ACCESSIBLE_IP")
	String MELVILOR_DICOMSRV_LAN_ACCESSIBLE_IP();

	@DefaultMessage("Lazy loading of patient folders (results show up faster)")
	@Key("MELVILOR_DICOMSRV_LAZYLOAD_PATIENT")
	String MELVILOR_DICOMSRV_LAZYLOAD_PATIENT();

	@DefaultMessage("LDAP Configurations")
	@Key("MELVILOR_DICOMSRV_LDAP")
	String MELVILOR_DICOMSRV_LDAP();

	@DefaultMessage("Line Access Numbers")
	@Key("MELVILOR_DICOMSRV_LINE_ACCESS_NUMBERS")
	String MELVILOR_DICOMSRV_LINE_ACCESS_NUMBERS();

	@DefaultMessage("List format")
	@Key("MELVILOR_DICOMSRV_LIST_FORMAT")
	String MELVILOR_DICOMSRV_LIST_FORMAT();

	@DefaultMessage("List sample")
	@Key("MELVILOR_DICOMSRV_LIST_SAMPLES")
	String MELVILOR_DICOMSRV_LIST_SAMPLES();
	
	@DefaultMessage("Local IP")
	@Key("MELVILOR_DICOMSRV_LOCAL_IP")
	String MELVILOR_DICOMSRV_LOCAL_IP();	
	
	@DefaultMessage("Reading Locations")
	@Key("MELVILOR_DICOMSRV_LOCATION")
	String MELVILOR_DICOMSRV_LOCATION();
	
	@DefaultMessage("Location is Needed")
	@Key("MELVILOR_DICOMSRV_LOCATION_ENABLED")
	String MELVILOR_DICOMSRV_LOCATION_ENABLED();	

	@DefaultMessage("Reading Locations")
	@Key("MELVILOR_DICOMSRV_LOCATION_SETTINGS")
	String MELVILOR_DICOMSRV_LOCATION_SETTINGS();	
	
	/**
	 * A value of 0 disables the lock timeout, as the hint says; the <BR> moves that hint onto its
	 * own line.
	 */
	@DefaultMessage("Lock timeout:<BR><FONT SIZE=-1><I>(minutes, 0 for no timeout)</I></FONT>")
	@Key("MELVILOR_DICOMSRV_LOCK_TIMEOUT")
	String MELVILOR_DICOMSRV_LOCK_TIMEOUT();

	/**
	 * Plain counterpart of the lock timeout entry above, without markup.
	 */
	@DefaultMessage("Lock timeout")
	@Key("MELVILOR_DICOMSRV_LOCK_TIMEOUT_LOG")
	String MELVILOR_DICOMSRV_LOCK_TIMEOUT_LOG();

	@DefaultMessage("Skins and Logos")
	@Key("MELVILOR_DICOMSRV_LOGOS")
	String MELVILOR_DICOMSRV_LOGOS();

	@DefaultMessage("Collected logs limit per server")
	@Key("MELVILOR_DICOMSRV_LOG_LIMIT")
	String MELVILOR_DICOMSRV_LOG_LIMIT();

	@DefaultMessage("Log Settings")
	@Key("MELVILOR_DICOMSRV_LOG_SETTINGS")
	String MELVILOR_DICOMSRV_LOG_SETTINGS();

	@DefaultMessage("Lower case")
	@Key("MELVILOR_DICOMSRV_LOWER_CASE")
	String MELVILOR_DICOMSRV_LOWER_CASE();

	@DefaultMessage("Maximum receive PDU size")
	@Key("MELVILOR_DICOMSRV_MAXIMUM_RECEIVE_PDU_SIZE")
	String MELVILOR_DICOMSRV_MAXIMUM_RECEIVE_PDU_SIZE();

	@DefaultMessage("Purge undownloaded media after")
	@Key("MELVILOR_DICOMSRV_MCS_PURGE_COMPLETED")
	String MELVILOR_DICOMSRV_MCS_PURGE_COMPLETED();
	
	@DefaultMessage("Purge downloaded media after")
	@Key("MELVILOR_DICOMSRV_MCS_PURGE_DOWNLOADED")
	String MELVILOR_DICOMSRV_MCS_PURGE_DOWNLOADED();

	@DefaultMessage("Media device")
	@Key("MELVILOR_DICOMSRV_MCS_REMOTE_SERVER")
	String MELVILOR_DICOMSRV_MCS_REMOTE_SERVER();

	@DefaultMessage("Coercion")
	@Key("MELVILOR_DICOMSRV_MEDIA_COERCION")
	String MELVILOR_DICOMSRV_MEDIA_COERCION();

	@DefaultMessage("Media export disk space threshold (MBs)")
	@Key("MELVILOR_DICOMSRV_MEDIA_DISK_SPACE_THRESHOLD")
	String MELVILOR_DICOMSRV_MEDIA_DISK_SPACE_THRESHOLD();

	@DefaultMessage("Media export engine")
	@Key("MELVILOR_DICOMSRV_MEDIA_ENGINE")
	String MELVILOR_DICOMSRV_MEDIA_ENGINE();

	@DefaultMessage("Version 7 media creator")
	@Key("MELVILOR_DICOMSRV_MEDIA_ENGINE_LEGACY")
	String MELVILOR_DICOMSRV_MEDIA_ENGINE_LEGACY();

	@DefaultMessage("Local media creation service")
	@Key("MELVILOR_DICOMSRV_MEDIA_ENGINE_MCS_LOCAL")
	String MELVILOR_DICOMSRV_MEDIA_ENGINE_MCS_LOCAL();

	@DefaultMessage("Remote media creation service")
	@Key("MELVILOR_DICOMSRV_MEDIA_ENGINE_MCS_REMOTE")
	String MELVILOR_DICOMSRV_MEDIA_ENGINE_MCS_REMOTE();

	@DefaultMessage("Create media")
	@Key("MELVILOR_DICOMSRV_MEDIA_ENGINE_SETTINGS")
	String MELVILOR_DICOMSRV_MEDIA_ENGINE_SETTINGS();

	@DefaultMessage("Media export download timeout (hours)")
	@Key("MELVILOR_DICOMSRV_MEDIA_EXPORT_DOWNLOAD_TIMEOUT")
	String MELVILOR_DICOMSRV_MEDIA_EXPORT_DOWNLOAD_TIMEOUT();

	@DefaultMessage("Media Export")
	@Key("MELVILOR_DICOMSRV_MEDIA_SETTINGS")
	String MELVILOR_DICOMSRV_MEDIA_SETTINGS();

	@DefaultMessage("WARNING: Restart of some system services is necessary. The system will be inaccessible for a few seconds while it restarts.")
	@Key("MELVILOR_DICOMSRV_MEDSRV_RESTART")
	String MELVILOR_DICOMSRV_MEDSRV_RESTART();

	@DefaultMessage("Set matching criteria")
	@Key("MELVILOR_DICOMSRV_MERGE")
	String MELVILOR_DICOMSRV_MERGE();

	@DefaultMessage("Middle name")
	@Key("MELVILOR_DICOMSRV_MIDDLE_NAME")
	String MELVILOR_DICOMSRV_MIDDLE_NAME();

	@DefaultMessage("Processing migrated studies")
	@Key("MELVILOR_DICOMSRV_MIGRATION_SETTINGS")
	String MELVILOR_DICOMSRV_MIGRATION_SETTINGS();

	@DefaultMessage("Migrated study age threshold")
	@Key("MELVILOR_DICOMSRV_MIGRATION_THRESHOLD")
	String MELVILOR_DICOMSRV_MIGRATION_THRESHOLD();

	/**
	 * The trailing space belongs to the returned string, as in the next entry.
	 */
	@DefaultMessage("Minimal cache size ")
	@Key("MELVILOR_DICOMSRV_MINIMAL_CACHE_SIZE")
	String MELVILOR_DICOMSRV_MINIMAL_CACHE_SIZE();

	@DefaultMessage("Minimal reserve size ")
	@Key("MELVILOR_DICOMSRV_MINIMAL_RESERVE_SIZE")
	String MELVILOR_DICOMSRV_MINIMAL_RESERVE_SIZE();

	@DefaultMessage("Minimum password length")
	@Key("MELVILOR_DICOMSRV_MINIMUM_PASSWORD_LENGTH")
	String MELVILOR_DICOMSRV_MINIMUM_PASSWORD_LENGTH();

	@DefaultMessage("Minimum password strength")
	@Key("MELVILOR_DICOMSRV_MINIMUM_PASSWORD_STRENGTH")
	String MELVILOR_DICOMSRV_MINIMUM_PASSWORD_STRENGTH();

	@DefaultMessage("Multilevel authentication cookie expiry")
	@Key("MELVILOR_DICOMSRV_MLAC_EXPIRY")
	String MELVILOR_DICOMSRV_MLAC_EXPIRY();

	@DefaultMessage("Cleanup studies residing at multiple hubs")
	@Key("MELVILOR_DICOMSRV_MULTIHUB_CLEANUP")
	String MELVILOR_DICOMSRV_MULTIHUB_CLEANUP();

}
