package com.calretro.pacs.modules.gwt.localize.shared;

/**
 * Localized message accessors, each returning one user-facing text for the viewer.
 */
public interface Messages extends com.google.gwt.i18n.client.Messages {

	@DefaultMessage("Select Layout")
	@Key("EPVLIB_LAYOUT_PANEL_TITLE")
	String EPVLIB_LAYOUT_PANEL_TITLE();

	@DefaultMessage("Measure angle")
	@Key("EPVLIB_MEASURE_ANGLE")
	String EPVLIB_MEASURE_ANGLE();

	@DefaultMessage("Measure distance")
	@Key("EPVLIB_MEASURE_DISTANCE")
	String EPVLIB_MEASURE_DISTANCE();

	@DefaultMessage("Next message")
	@Key("EPVLIB_NEXT_MESSAGE")
	String EPVLIB_NEXT_MESSAGE();

	@DefaultMessage("Open image")
	@Key("EPVLIB_OPEN_IMAGE")
	String EPVLIB_OPEN_IMAGE();

	@DefaultMessage("Open series")
	@Key("EPVLIB_OPEN_SERIES")
	String EPVLIB_OPEN_SERIES();

	@DefaultMessage("Open study")
	@Key("EPVLIB_OPEN_STUDY")
	String EPVLIB_OPEN_STUDY();

	@DefaultMessage("Custom")
	@Key("EPVLIB_OVERLAY_CUSTOM")
	String EPVLIB_OVERLAY_CUSTOM();

	@DefaultMessage("Key Image")
	@Key("EPVLIB_OVERLAY_KEYIMAGE")
	String EPVLIB_OVERLAY_KEYIMAGE();

	@DefaultMessage("Pointer")
	@Key("EPVLIB_POINTER")
	String EPVLIB_POINTER();

	@DefaultMessage("Previous message")
	@Key("EPVLIB_PREVIOUS_MESSAGE")
	String EPVLIB_PREVIOUS_MESSAGE();

	@DefaultMessage("Region of interest")
	@Key("EPVLIB_REGION_OF_INTEREST")
	String EPVLIB_REGION_OF_INTEREST();

	@DefaultMessage("Remove annotation")
	@Key("EPVLIB_REMOVE_ANNOTATION")
	String EPVLIB_REMOVE_ANNOTATION();

	@DefaultMessage("Remove message")
	@Key("EPVLIB_REMOVE_MESSAGE")
	String EPVLIB_REMOVE_MESSAGE();

	@DefaultMessage("Remove study")
	@Key("EPVLIB_REMOVE_STUDY")
	String EPVLIB_REMOVE_STUDY();

	@DefaultMessage("Show warning messages")
	@Key("EPVLIB_SHOW_WARNING_MESSAGES")
	String EPVLIB_SHOW_WARNING_MESSAGES();

	@DefaultMessage("Toggle annotations")
	@Key("EPVLIB_TOGGLE_ANNOTATIONS")
	String EPVLIB_TOGGLE_ANNOTATIONS();

	@DefaultMessage("Toggle fullscreen")
	@Key("EPVLIB_TOGGLE_FULLSCREEN")
	String EPVLIB_TOGGLE_FULLSCREEN();

	@DefaultMessage("Toggle help")
	@Key("EPVLIB_TOGGLE_HELP")
	String EPVLIB_TOGGLE_HELP();

	@DefaultMessage("Toggle layout panel")
	@Key("EPVLIB_TOGGLE_LAYOUT_PANEL")
	String EPVLIB_TOGGLE_LAYOUT_PANEL();

	@DefaultMessage("Toggle report panel")
	@Key("EPVLIB_TOGGLE_REPORT_PANEL")
	String EPVLIB_TOGGLE_REPORT_PANEL();

	@DefaultMessage("Toggle series linking")
	@Key("EPVLIB_TOGGLE_SERIES_LINKING")
	String EPVLIB_TOGGLE_SERIES_LINKING();

	@DefaultMessage("Toggle settings panel")
	@Key("EPVLIB_TOGGLE_SETTINGS_PANEL")
	String EPVLIB_TOGGLE_SETTINGS_PANEL();

	@DefaultMessage("Toggle status bar")
	@Key("EPVLIB_TOGGLE_STATUS_BAR")
	String EPVLIB_TOGGLE_STATUS_BAR();

	@DefaultMessage("Click to show report")
	@Key("EPVWEB_EPVWEBHELP_CLICK_TO_SHOW_REPORT")
	String EPVWEB_EPVWEBHELP_CLICK_TO_SHOW_REPORT();

	@DefaultMessage("Failed to send Activity Sign to server.")
	@Key("EPVWEB_ERACT_FAILED_TO_SEND_ACTIVITY_TO_SERVER")
	String EPVWEB_ERACT_FAILED_TO_SEND_ACTIVITY_TO_SERVER();

	/**
	 * The single line break splits one sentence over two lines. A translation should keep one
	 * break so the text still spans two lines.
	 */
	@DefaultMessage("Unexpected reply received from server\nin response to send Activity Sign to server.")
	@Key("EPVWEB_ERACT_UNEXPECTED_REPLY_RECEIVED_FROM_SERVER")
	String EPVWEB_ERACT_UNEXPECTED_REPLY_RECEIVED_FROM_SERVER();

	@DefaultMessage("Receiving image data...")
	@Key("EPVWEB_ERDOC_RECEIVING_IMAGE_DATA")
	String EPVWEB_ERDOC_RECEIVING_IMAGE_DATA();

	@DefaultMessage("Streaming over websockets failed.")
	@Key("EPVWEB_ERDOC_STREAMING_OVER_WEBSOCKETS_FAILED")
	String EPVWEB_ERDOC_STREAMING_OVER_WEBSOCKETS_FAILED();

	@DefaultMessage("Arraybuffers not supported.")
	@Key("EPVWEB_ERHOST_ARRAY_BUFFERS_NOT_SUPPORTED")
	String EPVWEB_ERHOST_ARRAY_BUFFERS_NOT_SUPPORTED();

	/**
	 * This is the multi-line form of the shorter message above, built from the same first sentence
	 * plus the extra lines. A translation that rewords one should reword the other to match.
	 */
	@DefaultMessage("Arraybuffers not supported.\n\nUsing Internet Explorer 9?\nConsider installing Google Chrome Frame,\nor switching to Chrome or Firefox.\n")
	@Key("EPVWEB_ERHOST_ARRAY_BUFFERS_NOT_SUPPORTED_IE9")
	String EPVWEB_ERHOST_ARRAY_BUFFERS_NOT_SUPPORTED_IE9();

	/**
	 * The embedded line breaks, including the blank lines and the trailing newline, are part of
	 * the returned text. A translation needs the same breaks to keep this multi-line layout.
	 */
	@DefaultMessage("Your browser doesn't support ArrayBuffers.\nSample Imaging Client requires HTML5 ArrayBuffer and WebGL support\n\nUsing Internet Explorer 9?\n\nConsider installing Google Chrome Frame,\nor switching to Chrome or Firefox.\n")
	@Key("EPVWEB_ERHOST_BROWSER_DOESNT_SUPPORT_ARRAY_BUFFERS")
	String EPVWEB_ERHOST_BROWSER_DOESNT_SUPPORT_ARRAY_BUFFERS();

	@DefaultMessage("Sorry, your browser doesn't support the HTML5 Canvas element.\nSample Imaging Client requires HTML5/Canvas support, and will now exit.\n")
	@Key("EPVWEB_ERHOST_BROWSER_DOESNT_SUPPORT_HTML5_CANVAS")
	String EPVWEB_ERHOST_BROWSER_DOESNT_SUPPORT_HTML5_CANVAS();

	/**
	 * The text ends with a newline followed by a space, and both are returned as part of the
	 * message.
	 */
	@DefaultMessage("You appear to be using IE9/10 with Compatibilty View enabled.\nSample Imaging Client is not compatible with IE Compatibilty View.\nPlease disable Compatibilty View and reload this page.\n ")
	@Key("EPVWEB_ERHOST_IE_COMPATIBILITY_MODE")
	String EPVWEB_ERHOST_IE_COMPATIBILITY_MODE();

	@DefaultMessage("Websockets not supported.")
	@Key("EPVWEB_ERHOST_WEBSOCKETS_NOT_SUPPORTED")
	String EPVWEB_ERHOST_WEBSOCKETS_NOT_SUPPORTED();

	@DefaultMessage("Raw image download error.")
	@Key("EPVWEB_ERIMAGE_RAW_IMAGE_DOWNLOAD_ERROR")
	String EPVWEB_ERIMAGE_RAW_IMAGE_DOWNLOAD_ERROR();

	@DefaultMessage("Failed to send Login Request to server")
	@Key("EPVWEB_ERLOGIN_FAILED_TO_SEND_LOGIN_REQUEST_TO_SERVER")
	String EPVWEB_ERLOGIN_FAILED_TO_SEND_LOGIN_REQUEST_TO_SERVER();

	@DefaultMessage("Login")
	@Key("EPVWEB_ERLOGIN_LOGIN")
	String EPVWEB_ERLOGIN_LOGIN();

	@DefaultMessage("Login failed")
	@Key("EPVWEB_ERLOGIN_LOGIN_FAILED")
	String EPVWEB_ERLOGIN_LOGIN_FAILED();

	@DefaultMessage("Please log in")
	@Key("EPVWEB_ERLOGIN_NEW")
	String EPVWEB_ERLOGIN_NEW();

	@DefaultMessage("Your session has expired")
	@Key("EPVWEB_ERLOGIN_SESSION_EXPIRED")
	String EPVWEB_ERLOGIN_SESSION_EXPIRED();

	/**
	 * This uses the same two-line split as the other unexpected-reply message. Translations of the
	 * two should stay parallel.
	 */
	@DefaultMessage("Unexpected reply received from server\nin response to Login Request.")
	@Key("EPVWEB_ERLOGIN_UNEXPECTED_REPLY_RECEIVED_RESPONSE_TO_LOGIN")
	String EPVWEB_ERLOGIN_UNEXPECTED_REPLY_RECEIVED_RESPONSE_TO_LOGIN();

	/**
	 * These five entries are lowercase single words rather than sentences. Each is returned on its
	 * own, so a translator sees no surrounding sentence to fit them into.
	 */
	@DefaultMessage("month")
	@Key("EPVWEB_ERSTUDYCLIENT_MONTH")
	String EPVWEB_ERSTUDYCLIENT_MONTH();

	@DefaultMessage("old")
	@Key("EPVWEB_ERSTUDYCLIENT_OLD")
	String EPVWEB_ERSTUDYCLIENT_OLD();

	@DefaultMessage("sex")
	@Key("EPVWEB_ERSTUDYCLIENT_SEX")
	String EPVWEB_ERSTUDYCLIENT_SEX();

	@DefaultMessage("week")
	@Key("EPVWEB_ERSTUDYCLIENT_WEEK")
	String EPVWEB_ERSTUDYCLIENT_WEEK();

	@DefaultMessage("year")
	@Key("EPVWEB_ERSTUDYCLIENT_YEAR")
	String EPVWEB_ERSTUDYCLIENT_YEAR();

	@DefaultMessage("Female")
	@Key("EPVWEB_ERSTUDY_FEMALE")
	String EPVWEB_ERSTUDY_FEMALE();

	@DefaultMessage("Male")
	@Key("EPVWEB_ERSTUDY_MALE")
	String EPVWEB_ERSTUDY_MALE();

	@DefaultMessage("Downloaded")
	@Key("EPVWEB_ERVIEWMOB_DOWNLOADED")
	String EPVWEB_ERVIEWMOB_DOWNLOADED();

	@DefaultMessage("Downloading study info...")
	@Key("EPVWEB_ERVIEWMOB_DOWNLOADING_STUDY_INFO")
	String EPVWEB_ERVIEWMOB_DOWNLOADING_STUDY_INFO();

	@DefaultMessage("Error opening study.")
	@Key("EPVWEB_ERVIEWMOB_ERROR_OPENING_STUDY")
	String EPVWEB_ERVIEWMOB_ERROR_OPENING_STUDY();

	/**
	 * This returns only the unit abbreviation, with no number, so a translation should also be
	 * just the unit text.
	 */
	@DefaultMessage("mm")
	@Key("EPVWEB_ERVIEWMOB_MILLIMETERS_ABBREVIATION")
	String EPVWEB_ERVIEWMOB_MILLIMETERS_ABBREVIATION();

	@DefaultMessage("For informational purposes only and not intended for diagnostic user.")
	@Key("EPVWEB_ERVIEWMOB_NOT_INTENDED_FOR_DIAGNOSTIC_USE")
	String EPVWEB_ERVIEWMOB_NOT_INTENDED_FOR_DIAGNOSTIC_USE();

	@DefaultMessage("PACS Viewer Lite")
	@Key("EPVWEB_ERVIEWMOB_PACS_VIEWER_LITE")
	String EPVWEB_ERVIEWMOB_PACS_VIEWER_LITE();

	/**
	 * As with the millimetre entry, this returns the bare unit with no value attached.
	 */
	@DefaultMessage("px")
	@Key("EPVWEB_ERVIEWMOB_PIXELS_ABBREVIATION")
	String EPVWEB_ERVIEWMOB_PIXELS_ABBREVIATION();

	@DefaultMessage("Use your browser to open a study.")
	@Key("EPVWEB_ERVIEWMOB_USE_BROWSER_TO_OPEN_STUDY")
	String EPVWEB_ERVIEWMOB_USE_BROWSER_TO_OPEN_STUDY();

	@DefaultMessage("IE11 webGL texture mode memory usage suboptimal.")
	@Key("EPVWEB_IE11_WEBGL_TEXTURE_MODE_MEMORY_USAGE_SUBOPTIMAL")
	String EPVWEB_IE11_WEBGL_TEXTURE_MODE_MEMORY_USAGE_SUBOPTIMAL();

	@DefaultMessage("No studies have been specified.")
	@Key("EPVWEB_NO_STUDIES_HAVE_BEEN_SPECIFIED")
	String EPVWEB_NO_STUDIES_HAVE_BEEN_SPECIFIED();

	/**
	 * The label is the only place here that names the unit, so a translation should keep
	 * milliseconds in it.
	 */
	@DefaultMessage("Animation speed (msec)")
	@Key("EPVWEB_SETTINGS_ANIMATION_SPEED")
	String EPVWEB_SETTINGS_ANIMATION_SPEED();

	@DefaultMessage("Annotation default")
	@Key("EPVWEB_SETTINGS_ANNOTATION_DEFAULT")
	String EPVWEB_SETTINGS_ANNOTATION_DEFAULT();

	@DefaultMessage("Annotation default selected")
	@Key("EPVWEB_SETTINGS_ANNOTATION_DEFAULT_SELECTED")
	String EPVWEB_SETTINGS_ANNOTATION_DEFAULT_SELECTED();

	@DefaultMessage("Auto-populate")
	@Key("EPVWEB_SETTINGS_AUTOPOPULATE")
	String EPVWEB_SETTINGS_AUTOPOPULATE();

	@DefaultMessage("Background")
	@Key("EPVWEB_SETTINGS_BACKGROUND")
	String EPVWEB_SETTINGS_BACKGROUND();

	@DefaultMessage("Color Settings")
	@Key("EPVWEB_SETTINGS_COLOR_SETTINGS")
	String EPVWEB_SETTINGS_COLOR_SETTINGS();

	@DefaultMessage("Component")
	@Key("EPVWEB_SETTINGS_COMPONENT")
	String EPVWEB_SETTINGS_COMPONENT();

	@DefaultMessage("Show context help and help panels")
	@Key("EPVWEB_SETTINGS_CONTEXT_HELP_AND_PANELS")
	String EPVWEB_SETTINGS_CONTEXT_HELP_AND_PANELS();

	@DefaultMessage("Show context help only")
	@Key("EPVWEB_SETTINGS_CONTEXT_HELP_ONLY")
	String EPVWEB_SETTINGS_CONTEXT_HELP_ONLY();

	@DefaultMessage("Default linking")
	@Key("EPVWEB_SETTINGS_DEFAULT_LINKING")
	String EPVWEB_SETTINGS_DEFAULT_LINKING();

	@DefaultMessage("Default Panel Count")
	@Key("EPVWEB_SETTINGS_DEFAULT_PANEL_COUNT")
	String EPVWEB_SETTINGS_DEFAULT_PANEL_COUNT();

	@DefaultMessage("Delete")
	@Key("EPVWEB_SETTINGS_DELETE")
	String EPVWEB_SETTINGS_DELETE();

	/**
	 * This is a label for a settings scope choice and is returned as a fragment, not a full
	 * sentence.
	 */
	@DefaultMessage("For this computer only")
	@Key("EPVWEB_SETTINGS_FOR_THIS_COMPUTER_ONLY")
	String EPVWEB_SETTINGS_FOR_THIS_COMPUTER_ONLY();

	@DefaultMessage("Hide all help")
	@Key("EPVWEB_SETTINGS_HIDE_ALL_HELP")
	String EPVWEB_SETTINGS_HIDE_ALL_HELP();

	@DefaultMessage("Image overlay")
	@Key("EPVWEB_SETTINGS_IMAGE_OVERLAY")
	String EPVWEB_SETTINGS_IMAGE_OVERLAY();

	@DefaultMessage("Layout grid background")
	@Key("EPVWEB_SETTINGS_LAYOUT_GRID_BACKGROUND")
	String EPVWEB_SETTINGS_LAYOUT_GRID_BACKGROUND();

	@DefaultMessage("Layout grid movement")
	@Key("EPVWEB_SETTINGS_LAYOUT_GRID_MOVEMENT")
	String EPVWEB_SETTINGS_LAYOUT_GRID_MOVEMENT();

	@DefaultMessage("Load")
	@Key("EPVWEB_SETTINGS_LOAD")
	String EPVWEB_SETTINGS_LOAD();

	/**
	 * The unit is stated in the label text, so it must survive translation just as in the
	 * animation speed label.
	 */
	@DefaultMessage("Long click speed (msec)")
	@Key("EPVWEB_SETTINGS_LONGCLICK_SPEED")
	String EPVWEB_SETTINGS_LONGCLICK_SPEED();

	@DefaultMessage("Manage Layout")
	@Key("EPVWEB_SETTINGS_MANAGE_LAYOUT")
	String EPVWEB_SETTINGS_MANAGE_LAYOUT();

	@DefaultMessage("Manage Settings")
	@Key("EPVWEB_SETTINGS_MANAGE_SETTINGS")
	String EPVWEB_SETTINGS_MANAGE_SETTINGS();

	@DefaultMessage("Menu")
	@Key("EPVWEB_SETTINGS_MENU")
	String EPVWEB_SETTINGS_MENU();

	@DefaultMessage("Double Panel")
	@Key("EPVWEB_SETTINGS_PANEL_DOUBLE")
	String EPVWEB_SETTINGS_PANEL_DOUBLE();

	@DefaultMessage("Series Panel")
	@Key("EPVWEB_SETTINGS_PANEL_SERIES")
	String EPVWEB_SETTINGS_PANEL_SERIES();
}
