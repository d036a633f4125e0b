package com.calretro.pacs.modules.gwt.localize.shared;

/**
 * Localized message accessors.
 */
public interface Messages extends com.google.gwt.i18n.client.Messages {

  // ---------------------------------------
  // EVENT_
  // ---------------------------------------

  /** "EVENT_REPORT_ACQUISITION" : "Report acquisition" */
  @Key("EVENT_REPORT_ACQUISITION")
  @DefaultMessage("Report acquisition")
  String EVENT_REPORT_ACQUISITION();

  /** "EVENT_STUDY_ACQUSITION" : "New study" */
  @Key("EVENT_STUDY_ACQUSITION")
  @DefaultMessage("New study")
  String EVENT_STUDY_ACQUSITION();

  /** "EVENT_STUDY_CORRECTED" : "Correction" */
  @Key("EVENT_STUDY_CORRECTED")
  @DefaultMessage("Correction")
  String EVENT_STUDY_CORRECTED();

  /** "EVENT_STUDY_DELETED" : "Study delete" */
  @Key("EVENT_STUDY_DELETED")
  @DefaultMessage("Study delete")
  String EVENT_STUDY_DELETED();

  /** "EVENT_STUDY_DERIVED" : "Derivation" */
  @Key("EVENT_STUDY_DERIVED")
  @DefaultMessage("Derivation")
  String EVENT_STUDY_DERIVED();

  /** "EVENT_STUDY_STATUS" : "Study status change" */
  @Key("EVENT_STUDY_STATUS")
  @DefaultMessage("Study status change")
  String EVENT_STUDY_STATUS();

  /** "EVENT_STUDY_UPDATE" : "Study update" */
  @Key("EVENT_STUDY_UPDATE")
  @DefaultMessage("Study update")
  String EVENT_STUDY_UPDATE();

  // ---------------------------------------
  // EXCEPCION_ / EXCEPTION_
  // ---------------------------------------

  /** "EXCEPCION_CASES_FOLDEROP_NO_FOLDER" : "No folder specified for operation" */
  @Key("EXCEPCION_CASES_FOLDEROP_NO_FOLDER")
  @DefaultMessage("No folder specified for operation")
  String EXCEPCION_CASES_FOLDEROP_NO_FOLDER();

  /** "EXCEPTION_ARCHIVE_ERROR_OBSOLETING" : "An error occurred while obsoleting the study at child server" */
  @Key("EXCEPTION_ARCHIVE_ERROR_OBSOLETING")
  @DefaultMessage("An error occurred while obsoleting the study at child server")
  String EXCEPTION_ARCHIVE_ERROR_OBSOLETING();

  /** "EXCEPTION_ARCHIVE_ERROR_OBSOLETING_PLURAL" : "An error occurred while obsoleting the studies at child server" */
  @Key("EXCEPTION_ARCHIVE_ERROR_OBSOLETING_PLURAL")
  @DefaultMessage("An error occurred while obsoleting the studies at child server")
  String EXCEPTION_ARCHIVE_ERROR_OBSOLETING_PLURAL();

  /** "EXCEPTION_ARCHIVE_NOT_FOUND_DEVICE_TABLE" : "Archive device {0} is not found in the devices table" */
  @Key("EXCEPTION_ARCHIVE_NOT_FOUND_DEVICE_TABLE")
  @DefaultMessage("Archive device {0} is not found in the devices table")
  String EXCEPTION_ARCHIVE_NOT_FOUND_DEVICE_TABLE(String device);

  /** "EXCEPTION_ARCHIVE_NO_PERMISSION" : "You don't have access rights to set studies obsolete in the archive" */
  @Key("EXCEPTION_ARCHIVE_NO_PERMISSION")
  @DefaultMessage("You don't have access rights to set studies obsolete in the archive")
  String EXCEPTION_ARCHIVE_NO_PERMISSION();

  /** "EXCEPTION_ARCHIVE_OBS_ERROR_OBSOLETING" : "An error occurred while obsoleting study/studies at {0}" */
  @Key("EXCEPTION_ARCHIVE_OBS_ERROR_OBSOLETING")
  @DefaultMessage("An error occurred while obsoleting study/studies at {0}")
  String EXCEPTION_ARCHIVE_OBS_ERROR_OBSOLETING(String server);

  /** "EXCEPTION_ARCHIVE_OBS_ONE_STUDY" : "At least one study should be selected" */
  @Key("EXCEPTION_ARCHIVE_OBS_ONE_STUDY")
  @DefaultMessage("At least one study should be selected")
  String EXCEPTION_ARCHIVE_OBS_ONE_STUDY();

  /** "EXCEPTION_ARCHIVE_OBS_ROUTE_NOT_FOUND" : "Route towards archive device {0} could not be found" */
  @Key("EXCEPTION_ARCHIVE_OBS_ROUTE_NOT_FOUND")
  @DefaultMessage("Route towards archive device {0} could not be found")
  String EXCEPTION_ARCHIVE_OBS_ROUTE_NOT_FOUND(String device);

  /** "EXCEPTION_CANT_CONNECT_ARCHIVE" : "Can't connect to archive server" */
  @Key("EXCEPTION_CANT_CONNECT_ARCHIVE")
  @DefaultMessage("Can't connect to archive server")
  String EXCEPTION_CANT_CONNECT_ARCHIVE();

  /** "EXCEPTION_CASES_ACCESS_RIGHT_CREATE_ORDER" : "Sorry {0}, you don't have the access rights to create orders." */
  @Key("EXCEPTION_CASES_ACCESS_RIGHT_CREATE_ORDER")
  @DefaultMessage("Sorry {0}, you don't have the access rights to create orders.")
  String EXCEPTION_CASES_ACCESS_RIGHT_CREATE_ORDER(String user);

  /** "EXCEPTION_CASES_ACCESS_RIGHT_EDIT_STUDIES" : "Sorry {0}, you don't have the access rights to edit studies." */
  @Key("EXCEPTION_CASES_ACCESS_RIGHT_EDIT_STUDIES")
  @DefaultMessage("Sorry {0}, you don't have the access rights to edit studies.")
  String EXCEPTION_CASES_ACCESS_RIGHT_EDIT_STUDIES(String user);

  /** "EXCEPTION_CASES_BATCHREPORTSIGN_DUPLICATE" : "Cannot approve the following study, because it is a duplicate of another study in the list" */
  @Key("EXCEPTION_CASES_BATCHREPORTSIGN_DUPLICATE")
  @DefaultMessage("Cannot approve the following study, because it is a duplicate of another study in the list")
  String EXCEPTION_CASES_BATCHREPORTSIGN_DUPLICATE();

  /** "EXCEPTION_CASES_BATCHREPORTSIGN_DUPLICATE_PLURAL" : "Cannot approve the following studies, because they are duplicates of other studies in the list" */
  @Key("EXCEPTION_CASES_BATCHREPORTSIGN_DUPLICATE_PLURAL")
  @DefaultMessage("Cannot approve the following studies, because they are duplicates of other studies in the list")
  String EXCEPTION_CASES_BATCHREPORTSIGN_DUPLICATE_PLURAL();

  /** "EXCEPTION_CASES_BATCHREPORTSIGN_LOCKED" : "The following study is locked, you may break the lock" */
  @Key("EXCEPTION_CASES_BATCHREPORTSIGN_LOCKED")
  @DefaultMessage("The following study is locked, you may break the lock")
  String EXCEPTION_CASES_BATCHREPORTSIGN_LOCKED();

  /** "EXCEPTION_CASES_BATCHREPORTSIGN_LOCKED_PLURAL" : "The following studies are locked, you may break the lock" */
  @Key("EXCEPTION_CASES_BATCHREPORTSIGN_LOCKED_PLURAL")
  @DefaultMessage("The following studies are locked, you may break the lock")
  String EXCEPTION_CASES_BATCHREPORTSIGN_LOCKED_PLURAL();

  /** "EXCEPTION_CASES_BATCHREPORTSIGN_NON_LOCKABLE" : "Cannot approve the following study, because it is locked" */
  @Key("EXCEPTION_CASES_BATCHREPORTSIGN_NON_LOCKABLE")
  @DefaultMessage("Cannot approve the following study, because it is locked")
  String EXCEPTION_CASES_BATCHREPORTSIGN_NON_LOCKABLE();

  /** "EPVWEB_SETTINGS_PANEL_SINGLE" : "Single Panel" */
  @Key("EPVWEB_SETTINGS_PANEL_SINGLE")
  @DefaultMessage("Single Panel")
  String EPVWEB_SETTINGS_PANEL_SINGLE();

  /** "EPVWEB_SETTINGS_SHOW_ANNOTATIONS" : "Show annotations" */
  @Key("EPVWEB_SETTINGS_SHOW_ANNOTATIONS")
  @DefaultMessage("Show annotations")
  String EPVWEB_SETTINGS_SHOW_ANNOTATIONS();

  /** "EPVWEB_SETTINGS_TEXT" : "Text" */
  @Key("EPVWEB_SETTINGS_TEXT")
  @DefaultMessage("Text")
  String EPVWEB_SETTINGS_TEXT();

  /** "EPVWEB_SETTINGS_THUMBNAIL_PANEL" : "Vertical Thumbnail Panel" */
  @Key("EPVWEB_SETTINGS_THUMBNAIL_PANEL")
  @DefaultMessage("Vertical Thumbnail Panel")
  String EPVWEB_SETTINGS_THUMBNAIL_PANEL();

  /** "EPVWEB_SETTINGS_WEB_VIEWER_SETTINGS" : "Web Viewer Settings" */
  @Key("EPVWEB_SETTINGS_WEB_VIEWER_SETTINGS")
  @DefaultMessage("Web Viewer Settings")
  String EPVWEB_SETTINGS_WEB_VIEWER_SETTINGS();

  /** "EPVWEB_STUDY_HAS_NO_IMAGES" : "Study doesn't contain images" */
  @Key("EPVWEB_STUDY_HAS_NO_IMAGES")
  @DefaultMessage("Study doesn't contain images")
  String EPVWEB_STUDY_HAS_NO_IMAGES();

  /** "EPVWEB_WEBGL_BOTTOM_EDGE" : "Bottom Edge" */
  @Key("EPVWEB_WEBGL_BOTTOM_EDGE")
  @DefaultMessage("Bottom Edge")
  String EPVWEB_WEBGL_BOTTOM_EDGE();

  /** "EPVWEB_WEBGL_CLICK" : "Click" */
  @Key("EPVWEB_WEBGL_CLICK")
  @DefaultMessage("Click")
  String EPVWEB_WEBGL_CLICK();

  /** "EPVWEB_WEBGL_CLICK_AND_DRAG" : "Click + Drag" */
  @Key("EPVWEB_WEBGL_CLICK_AND_DRAG")
  @DefaultMessage("Click + Drag")
  String EPVWEB_WEBGL_CLICK_AND_DRAG();

  /** "EPVWEB_WEBGL_CLICK_AND_DRAG_TERMINAL" : "Click + Drag Terminal" */
  @Key("EPVWEB_WEBGL_CLICK_AND_DRAG_TERMINAL")
  @DefaultMessage("Click + Drag Terminal")
  String EPVWEB_WEBGL_CLICK_AND_DRAG_TERMINAL();

  /** "EPVWEB_WEBGL_CLICK_ICON" : "Click Icon" */
  @Key("EPVWEB_WEBGL_CLICK_ICON")
  @DefaultMessage("Click Icon")
  String EPVWEB_WEBGL_CLICK_ICON();

  /** "EPVWEB_WEBGL_CLICK_OR_BROWSER_BACK_BUTTON" : "Click or Browser Back Button" */
  @Key("EPVWEB_WEBGL_CLICK_OR_BROWSER_BACK_BUTTON")
  @DefaultMessage("Click or Browser Back Button")
  String EPVWEB_WEBGL_CLICK_OR_BROWSER_BACK_BUTTON();

  /** "EPVWEB_WEBGL_CLICK_RULER_THEN_CLICK_AND_DRAG" : "Click Ruler, then Click + Drag" */
  @Key("EPVWEB_WEBGL_CLICK_RULER_THEN_CLICK_AND_DRAG")
  @DefaultMessage("Click Ruler, then Click + Drag")
  String EPVWEB_WEBGL_CLICK_RULER_THEN_CLICK_AND_DRAG();

  /** "EPVWEB_WEBGL_CLICK_THUMBNAIL" : "Click Thumbnail" */
  @Key("EPVWEB_WEBGL_CLICK_THUMBNAIL")
  @DefaultMessage("Click Thumbnail")
  String EPVWEB_WEBGL_CLICK_THUMBNAIL();

  /** "EPVWEB_WEBGL_COULDNT_CREATE_HTML5_CANVAS" : "Couldn't create HTML5 Canvas element, exiting." */
  @Key("EPVWEB_WEBGL_COULDNT_CREATE_HTML5_CANVAS")
  @DefaultMessage("Couldn't create HTML5 Canvas element, exiting.")
  String EPVWEB_WEBGL_COULDNT_CREATE_HTML5_CANVAS();

  /** "EPVWEB_WEBGL_COULD_NOT_INITIALISE_SHADERS" : "Could not initialise shaders." */
  @Key("EPVWEB_WEBGL_COULD_NOT_INITIALISE_SHADERS")
  @DefaultMessage("Could not initialise shaders.")
  String EPVWEB_WEBGL_COULD_NOT_INITIALISE_SHADERS();

  /** "EPVWEB_WEBGL_DOUBLE_CLICK" : "Double-Click" */
  @Key("EPVWEB_WEBGL_DOUBLE_CLICK")
  @DefaultMessage("Double-Click")
  String EPVWEB_WEBGL_DOUBLE_CLICK();

  /** "EPVWEB_WEBGL_DOUBLE_CLICK_ICON" : "Double-Click Icon" */
  @Key("EPVWEB_WEBGL_DOUBLE_CLICK_ICON")
  @DefaultMessage("Double-Click Icon")
  String EPVWEB_WEBGL_DOUBLE_CLICK_ICON();

  /** "EPVWEB_WEBGL_DOUBLE_CLICK_RULER" : "Double-Click Ruler" */
  @Key("EPVWEB_WEBGL_DOUBLE_CLICK_RULER")
  @DefaultMessage("Double-Click Ruler")
  String EPVWEB_WEBGL_DOUBLE_CLICK_RULER();

  /** "EPVWEB_WEBGL_EXIT_VIEWER" : "Exit Viewer" */
  @Key("EPVWEB_WEBGL_EXIT_VIEWER")
  @DefaultMessage("Exit Viewer")
  String EPVWEB_WEBGL_EXIT_VIEWER();

  /** "EPVWEB_WEBGL_FAILED_TO_DOWNLOAD_STUDY_INFO" : "Failed to download Study Info." */
  @Key("EPVWEB_WEBGL_FAILED_TO_DOWNLOAD_STUDY_INFO")
  @DefaultMessage("Failed to download Study Info.")
  String EPVWEB_WEBGL_FAILED_TO_DOWNLOAD_STUDY_INFO();

  /** "EPVWEB_WEBGL_FAILED_TO_PARSE_STUDY_INFO" : "Failed to parse Study Info." */
  @Key("EPVWEB_WEBGL_FAILED_TO_PARSE_STUDY_INFO")
  @DefaultMessage("Failed to parse Study Info.")
  String EPVWEB_WEBGL_FAILED_TO_PARSE_STUDY_INFO();

  /** "EPVWEB_WEBGL_FLIP" : "Flip" */
  @Key("EPVWEB_WEBGL_FLIP")
  @DefaultMessage("Flip")
  String EPVWEB_WEBGL_FLIP();

  /** "EPVWEB_WEBGL_IMAGE_AREA" : "Image Area" */
  @Key("EPVWEB_WEBGL_IMAGE_AREA")
  @DefaultMessage("Image Area")
  String EPVWEB_WEBGL_IMAGE_AREA();

  /** "EPVWEB_WEBGL_INVERT_WL" : "Invert W/L" */
  @Key("EPVWEB_WEBGL_INVERT_WL")
  @DefaultMessage("Invert W/L")
  String EPVWEB_WEBGL_INVERT_WL();

  /** "EPVWEB_WEBGL_LEFT_EDGE" : "Left Edge" */
  @Key("EPVWEB_WEBGL_LEFT_EDGE")
  @DefaultMessage("Left Edge")
  String EPVWEB_WEBGL_LEFT_EDGE();

  /** "EPVWEB_WEBGL_LEFT_RIGHT_CLICK_AND_DRAG" : "Left & Right-Click + Drag" */
  @Key("EPVWEB_WEBGL_LEFT_RIGHT_CLICK_AND_DRAG")
  @DefaultMessage("Left & Right-Click + Drag")
  String EPVWEB_WEBGL_LEFT_RIGHT_CLICK_AND_DRAG();

  /** "EPVWEB_WEBGL_LOADING_STUDY_DATA" : "Loading study data..." */
  @Key("EPVWEB_WEBGL_LOADING_STUDY_DATA")
  @DefaultMessage("Loading study data...")
  String EPVWEB_WEBGL_LOADING_STUDY_DATA();

  /** "EPVWEB_WEBGL_LOADING_VIEWER" : "Loading viewer..." */
  @Key("EPVWEB_WEBGL_LOADING_VIEWER")
  @DefaultMessage("Loading viewer...")
  String EPVWEB_WEBGL_LOADING_VIEWER();

  /** "EPVWEB_WEBGL_LOCALIZER" : "Localizer" */
  @Key("EPVWEB_WEBGL_LOCALIZER")
  @DefaultMessage("Localizer")
  String EPVWEB_WEBGL_LOCALIZER();

  /** "EPVWEB_WEBGL_LOCALIZER_IF_APPLICABLE" : "LOCALIZER (If Applicable)" */
  @Key("EPVWEB_WEBGL_LOCALIZER_IF_APPLICABLE")
  @DefaultMessage("LOCALIZER (If Applicable)")
  String EPVWEB_WEBGL_LOCALIZER_IF_APPLICABLE();

  /** "EPVWEB_WEBGL_MIDDLE_CLICK_AND_DRAG" : "Middle-Click + Drag" */
  @Key("EPVWEB_WEBGL_MIDDLE_CLICK_AND_DRAG")
  @DefaultMessage("Middle-Click + Drag")
  String EPVWEB_WEBGL_MIDDLE_CLICK_AND_DRAG();

  /** "EPVWEB_WEBGL_NEXT_SERIES" : "Next Series" */
  @Key("EPVWEB_WEBGL_NEXT_SERIES")
  @DefaultMessage("Next Series")
  String EPVWEB_WEBGL_NEXT_SERIES();

  /** "EPVWEB_WEBGL_NOT_SUPPORTED" : "WebGL not supported." */
  @Key("EPVWEB_WEBGL_NOT_SUPPORTED")
  @DefaultMessage("WebGL not supported.")
  String EPVWEB_WEBGL_NOT_SUPPORTED();

  /** "EPVWEB_WEBGL_PAN" : "Pan" */
  @Key("EPVWEB_WEBGL_PAN")
  @DefaultMessage("Pan")
  String EPVWEB_WEBGL_PAN();

  /** "EPVWEB_WEBGL_PLACE_ENDPOINT" : "Place Endpoint" */
  @Key("EPVWEB_WEBGL_PLACE_ENDPOINT")
  @DefaultMessage("Place Endpoint")
  String EPVWEB_WEBGL_PLACE_ENDPOINT();

  /** "EPVWEB_WEBGL_PLEASE_WAIT" : "Please wait..." */
  @Key("EPVWEB_WEBGL_PLEASE_WAIT")
  @DefaultMessage("Please wait...")
  String EPVWEB_WEBGL_PLEASE_WAIT();

  /** "EPVWEB_WEBGL_PREVIOUS_SERIES" : "Previous Series" */
  @Key("EPVWEB_WEBGL_PREVIOUS_SERIES")
  @DefaultMessage("Previous Series")
  String EPVWEB_WEBGL_PREVIOUS_SERIES();

  /** "EPVWEB_WEBGL_QUICK_MEASURE" : "Quick Measure" */
  @Key("EPVWEB_WEBGL_QUICK_MEASURE")
  @DefaultMessage("Quick Measure")
  String EPVWEB_WEBGL_QUICK_MEASURE();

  /** "EPVWEB_WEBGL_RESET_IMAGE" : "Reset Image" */
  @Key("EPVWEB_WEBGL_RESET_IMAGE")
  @DefaultMessage("Reset Image")
  String EPVWEB_WEBGL_RESET_IMAGE();

  /** "EPVWEB_WEBGL_RESET_RULER" : "Reset Ruler" */
  @Key("EPVWEB_WEBGL_RESET_RULER")
  @DefaultMessage("Reset Ruler")
  String EPVWEB_WEBGL_RESET_RULER();

  /** "EPVWEB_WEBGL_RETURN_TO_SERIES" : "Return to Series" */
  @Key("EPVWEB_WEBGL_RETURN_TO_SERIES")
  @DefaultMessage("Return to Series")
  String EPVWEB_WEBGL_RETURN_TO_SERIES();

  /** "EPVWEB_WEBGL_RIGHT_CLICK_AND_DRAG" : "Right-Click + Drag" */
  @Key("EPVWEB_WEBGL_RIGHT_CLICK_AND_DRAG")
  @DefaultMessage("Right-Click + Drag")
  String EPVWEB_WEBGL_RIGHT_CLICK_AND_DRAG();

  /** "EPVWEB_WEBGL_RIGHT_DOUBLE_CLICK" : "Right-Double-Click" */
  @Key("EPVWEB_WEBGL_RIGHT_DOUBLE_CLICK")
  @DefaultMessage("Right-Double-Click")
  String EPVWEB_WEBGL_RIGHT_DOUBLE_CLICK();

  /** "EPVWEB_WEBGL_RIGHT_EDGE" : "Right Edge" */
  @Key("EPVWEB_WEBGL_RIGHT_EDGE")
  @DefaultMessage("Right Edge")
  String EPVWEB_WEBGL_RIGHT_EDGE();

  /** "EPVWEB_WEBGL_ROTATE" : "Rotate" */
  @Key("EPVWEB_WEBGL_ROTATE")
  @DefaultMessage("Rotate")
  String EPVWEB_WEBGL_ROTATE();

  /** "EPVWEB_WEBGL_RULER" : "Ruler" */
  @Key("EPVWEB_WEBGL_RULER")
  @DefaultMessage("Ruler")
  String EPVWEB_WEBGL_RULER();

  /** "EPVWEB_WEBGL_SCROLL" : "Scroll" */
  @Key("EPVWEB_WEBGL_SCROLL")
  @DefaultMessage("Scroll")
  String EPVWEB_WEBGL_SCROLL();

  /** "EPVWEB_WEBGL_SCROLL_SERIES" : "Scroll Series" */
  @Key("EPVWEB_WEBGL_SCROLL_SERIES")
  @DefaultMessage("Scroll Series")
  String EPVWEB_WEBGL_SCROLL_SERIES();

  /** "EPVWEB_WEBGL_SCROLL_WHEEL" : "Scroll Wheel" */
  @Key("EPVWEB_WEBGL_SCROLL_WHEEL")
  @DefaultMessage("Scroll Wheel")
  String EPVWEB_WEBGL_SCROLL_WHEEL();

  /** "EPVWEB_WEBGL_SERIES_VIEW" : "Series view" */
  @Key("EPVWEB_WEBGL_SERIES_VIEW")
  @DefaultMessage("Series view")
  String EPVWEB_WEBGL_SERIES_VIEW();

  /** "EPVWEB_WEBGL_TOGGLE_DYNAMIC_HELP" : "Toggle Dynamic Help" */
  @Key("EPVWEB_WEBGL_TOGGLE_DYNAMIC_HELP")
  @DefaultMessage("Toggle Dynamic Help")
  String EPVWEB_WEBGL_TOGGLE_DYNAMIC_HELP();

  /** "EPVWEB_WEBGL_TOP_CORNERS" : "Top Corners" */
  @Key("EPVWEB_WEBGL_TOP_CORNERS")
  @DefaultMessage("Top Corners")
  String EPVWEB_WEBGL_TOP_CORNERS();

  /** "EPVWEB_WEBGL_TOP_EDGE" : "Top Edge" */
  @Key("EPVWEB_WEBGL_TOP_EDGE")
  @DefaultMessage("Top Edge")
  String EPVWEB_WEBGL_TOP_EDGE();

  /** "EPVWEB_WEBGL_VIEW_REPORT" : "View Report" */
  @Key("EPVWEB_WEBGL_VIEW_REPORT")
  @DefaultMessage("View Report")
  String EPVWEB_WEBGL_VIEW_REPORT();

  /** "EPVWEB_WEBGL_VIEW_SERIES" : "View Series" */
  @Key("EPVWEB_WEBGL_VIEW_SERIES")
  @DefaultMessage("View Series")
  String EPVWEB_WEBGL_VIEW_SERIES();

  /** "EPVWEB_WEBGL_WEB_VIEWER_RUNNING_DEGRADE_MODE" : "The web viewer is running in degraded mode because requisite technology is unavailable:" */
  @Key("EPVWEB_WEBGL_WEB_VIEWER_RUNNING_DEGRADE_MODE")
  @DefaultMessage("The web viewer is running in degraded mode because requisite technology is unavailable:")
  String EPVWEB_WEBGL_WEB_VIEWER_RUNNING_DEGRADE_MODE();

  /** "EPVWEB_WEBGL_WINDOW_LEVEL" : "Window Level" */
  @Key("EPVWEB_WEBGL_WINDOW_LEVEL")
  @DefaultMessage("Window Level")
  String EPVWEB_WEBGL_WINDOW_LEVEL();

  /** "EPVWEB_WEBGL_YOUR_BROWSER_DOES_NOT_SUPPORT_WEBGL_NOW_EXIT" : "Your browser does not appear to support WebGL.\nAcme WebViewer requires WebGL support, and will now exit.\n " */
  @Key("EPVWEB_WEBGL_YOUR_BROWSER_DOES_NOT_SUPPORT_WEBGL_NOW_EXIT")
  @DefaultMessage("Your browser does not appear to support WebGL.\nAcme WebViewer requires WebGL support, and will now exit.\n ")
  String EPVWEB_WEBGL_YOUR_BROWSER_DOES_NOT_SUPPORT_WEBGL_NOW_EXIT();

  /** "EPVWEB_WEBGL_ZOOM" : "Zoom" */
  @Key("EPVWEB_WEBGL_ZOOM")
  @DefaultMessage("Zoom")
  String EPVWEB_WEBGL_ZOOM();

  /** "EPVWEB_WEBVIEWER_NETWORK_ERROR" : "WebViewer network error" */
  @Key("EPVWEB_WEBVIEWER_NETWORK_ERROR")
  @DefaultMessage("WebViewer network error")
  String EPVWEB_WEBVIEWER_NETWORK_ERROR();
}
