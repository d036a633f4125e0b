package com.calretro.pacs.modules.gwt.localize.shared;

import com.google.gwt.i18n.client.LocalizableResource;

// Message accessors for user rights, right menu entries, router name, list saving and scanner applet text.
public interface Messages extends com.google.gwt.i18n.client.Messages {
  @LocalizableResource.Key("RIGHTS_EDIT_RIGHT")
  @DefaultMessage("Edit study")
  String RIGHTS_EDIT_RIGHT();

  @LocalizableResource.Key("RIGHTS_OPEN_RIGHT")
  @DefaultMessage("Open")
  String RIGHTS_OPEN_RIGHT();

  @LocalizableResource.Key("RIGHTS_NOTE_RIGHT")
  @DefaultMessage("Note")
  String RIGHTS_NOTE_RIGHT();

  @LocalizableResource.Key("RIGHTS_REPORT_RIGHT")
  @DefaultMessage("Approve")
  String RIGHTS_REPORT_RIGHT();

  @LocalizableResource.Key("RIGHTS_USE_RADAR_RIGHT")
  @DefaultMessage("CTRM")
  String RIGHTS_USE_RADAR_RIGHT();

  @LocalizableResource.Key("RIGHTS_DUMP_RIGHT")
  @DefaultMessage("Dump")
  String RIGHTS_DUMP_RIGHT();

  @LocalizableResource.Key("RIGHTS_TRANSCRIBE_RIGHT")
  @DefaultMessage("Edit report")
  String RIGHTS_TRANSCRIBE_RIGHT();

  @LocalizableResource.Key("RIGHTS_SUPPORT_RIGHT")
  @DefaultMessage("Support")
  String RIGHTS_SUPPORT_RIGHT();

  @LocalizableResource.Key("RIGHTS_EDIT_MEMORY_RIGHT")
  @DefaultMessage("Edit Memory Settings")
  String RIGHTS_EDIT_MEMORY_RIGHT();

  @LocalizableResource.Key("RIGHTS_EDIT_ADVANCED_RIGHT")
  @DefaultMessage("Edit Advanced Settings")
  String RIGHTS_EDIT_ADVANCED_RIGHT();

  @LocalizableResource.Key("RIGHTS_USER_MANAGE_RIGHT")
  @DefaultMessage("Manage User Accounts")
  String RIGHTS_USER_MANAGE_RIGHT();

  @LocalizableResource.Key("RIGHTS_IMPORT_CD")
  @DefaultMessage("CD importing")
  String RIGHTS_IMPORT_CD();

  @LocalizableResource.Key("RIGHTS_SCAN_RIGHT")
  @DefaultMessage("Scan/Upload")
  String RIGHTS_SCAN_RIGHT();

  @LocalizableResource.Key("RIGHTS_INITIATE_RADAR")
  @DefaultMessage("Initiate Radar conversation")
  String RIGHTS_INITIATE_RADAR();

  @LocalizableResource.Key("RIGHTS_SET_STATUS_RIGHT")
  @DefaultMessage("Set Status")
  String RIGHTS_SET_STATUS_RIGHT();

  @LocalizableResource.Key("RIGHTS_VIEW_MODIFY_RIGHT")
  @DefaultMessage("Worklist Configuration")
  String RIGHTS_VIEW_MODIFY_RIGHT();

  @LocalizableResource.Key("RIGHTS_DICTATE_RIGHT")
  @DefaultMessage("Dictate")
  String RIGHTS_DICTATE_RIGHT();

  @LocalizableResource.Key("RIGHTS_FORWARD_EXPORT_RIGHT")
  @DefaultMessage("Forward/Export")
  String RIGHTS_FORWARD_EXPORT_RIGHT();

  @LocalizableResource.Key("RIGHTS_SEE_LOG_RIGHT")
  @DefaultMessage("Display Logs")
  String RIGHTS_SEE_LOG_RIGHT();

  @LocalizableResource.Key("RIGHTS_EDIT_OVERLAY_RIGHT")
  @DefaultMessage("Edit Overlay Fields")
  String RIGHTS_EDIT_OVERLAY_RIGHT();

  @LocalizableResource.Key("RIGHTS_EDIT_PREFETCH_RIGHT")
  @DefaultMessage("Edit Prefetch Settings")
  String RIGHTS_EDIT_PREFETCH_RIGHT();

  @LocalizableResource.Key("RIGHTS_SCHEDULING_RIGHT")
  @DefaultMessage("Scheduling")
  String RIGHTS_SCHEDULING_RIGHT();

  @LocalizableResource.Key("RIGHTS_SCHEDULER_CANCEL_RIGHT")
  @DefaultMessage("Cancel Orders")
  String RIGHTS_SCHEDULER_CANCEL_RIGHT();

  @LocalizableResource.Key("RIGHTS_SCHEDULER_CHECK_IN_OUT_RIGHT")
  @DefaultMessage("Check In/Out Patient")
  String RIGHTS_SCHEDULER_CHECK_IN_OUT_RIGHT();

  @LocalizableResource.Key("RIGHTS_SCHEDULER_CREATE_EDIT_INSURER_RIGHT")
  @DefaultMessage("Edit Insurance Providers")
  String RIGHTS_SCHEDULER_CREATE_EDIT_INSURER_RIGHT();

  @LocalizableResource.Key("RIGHTS_SCHEDULER_CREATE_EDIT_ORDER_RIGHT")
  @DefaultMessage("Edit Orders")
  String RIGHTS_SCHEDULER_CREATE_EDIT_ORDER_RIGHT();

  @LocalizableResource.Key("RIGHTS_SCHEDULER_CREATE_EDIT_PATIENT_RIGHT")
  @DefaultMessage("Edit Patients")
  String RIGHTS_SCHEDULER_CREATE_EDIT_PATIENT_RIGHT();

  @LocalizableResource.Key("RIGHTS_SCHEDULER_CREATE_EDIT_REFERRER_RIGHT")
  @DefaultMessage("Edit Referring Physicians")
  String RIGHTS_SCHEDULER_CREATE_EDIT_REFERRER_RIGHT();

  @LocalizableResource.Key("RIGHTS_SCHEDULER_VIEW_CALENDAR_RIGHT")
  @DefaultMessage("View Calendar")
  String RIGHTS_SCHEDULER_VIEW_CALENDAR_RIGHT();

  @LocalizableResource.Key("RIGHTS_SCHEDULER_SCHEDULE_UNSCHEDULE_RIGHT")
  @DefaultMessage("Schedule Orders")
  String RIGHTS_SCHEDULER_SCHEDULE_UNSCHEDULE_RIGHT();

  @LocalizableResource.Key("RIGHTS_SCHEDULER_BILLING_RIGHT")
  @DefaultMessage("Edit Billing Data")
  String RIGHTS_SCHEDULER_BILLING_RIGHT();

  @LocalizableResource.Key("RIGHTS_SCHEDULER_DELETE_ORDER_PATIENT_RIGHT")
  @DefaultMessage("Delete Orders/Patients")
  String RIGHTS_SCHEDULER_DELETE_ORDER_PATIENT_RIGHT();

  @LocalizableResource.Key("RIGHTS_LIST_SAVING_RIGHT")
  @DefaultMessage("Create View")
  String RIGHTS_LIST_SAVING_RIGHT();

  @LocalizableResource.Key("RIGHTS_USE_GROUP_RIGHTS")
  @DefaultMessage("Use Group Rights")
  String RIGHTS_USE_GROUP_RIGHTS();

  @LocalizableResource.Key("RIGHTS_SCHEDULER_DOUBLE_BOOKING_RIGHT")
  @DefaultMessage("Double Booking")
  String RIGHTS_SCHEDULER_DOUBLE_BOOKING_RIGHT();

  @LocalizableResource.Key("RIGHTS_RESTRICTED_QUERY_RIGHT")
  @DefaultMessage("Restricted Query")
  String RIGHTS_RESTRICTED_QUERY_RIGHT();

  @LocalizableResource.Key("RIGHTS_WEBSERVICE_LOGIN")
  @DefaultMessage("Web Service Login")
  String RIGHTS_WEBSERVICE_LOGIN();

  /**
   * Wording changes to these menu labels belong in the messages only. Callers bind to the RMENU_
   * keys and methods, so both must stay as they are.
   */
  @LocalizableResource.Key("RMENU_WORKLIST")
  @DefaultMessage("Worklist")
  String RMENU_WORKLIST();

  @LocalizableResource.Key("RMENU_VIEW")
  @DefaultMessage("View Order")
  String RMENU_VIEW();

  @LocalizableResource.Key("RMENU_VIEWBLOCK")
  @DefaultMessage("View Block")
  String RMENU_VIEWBLOCK();

  @LocalizableResource.Key("RMENU_EDIT")
  @DefaultMessage("Edit Order")
  String RMENU_EDIT();

  @LocalizableResource.Key("RMENU_EDITBLOCK")
  @DefaultMessage("Edit Block")
  String RMENU_EDITBLOCK();

  @LocalizableResource.Key("RMENU_CHECKIN")
  @DefaultMessage("Check In")
  String RMENU_CHECKIN();

  @LocalizableResource.Key("RMENU_CHECKOUT")
  @DefaultMessage("Check Out")
  String RMENU_CHECKOUT();

  @LocalizableResource.Key("RMENU_UNSCHEDULE")
  @DefaultMessage("Unschedule")
  String RMENU_UNSCHEDULE();

  @LocalizableResource.Key("RMENU_DELETEBLOCK")
  @DefaultMessage("Delete Block")
  String RMENU_DELETEBLOCK();

  @LocalizableResource.Key("RMENU_CANCEL")
  @DefaultMessage("Cancel")
  String RMENU_CANCEL();

  @LocalizableResource.Key("ROUTER_NAME")
  @DefaultMessage("Router Name")
  String ROUTER_NAME();

  @LocalizableResource.Key("SAVELIST_ACTION_NO_RIGHT")
  @DefaultMessage("This list has an action you do not allowed to edit.  You are not allowed to save the list.")
  String SAVELIST_ACTION_NO_RIGHT();

  @LocalizableResource.Key("SAVELIST_COMPOUND_SAME_NAME")
  @DefaultMessage("The name of the compound list cannot be the same as the name of one of the contained lists.")
  String SAVELIST_COMPOUND_SAME_NAME();

  @LocalizableResource.Key("SAVELIST_COMPOUND_WRONG_OWNER")
  @DefaultMessage("The owner of the compound list must be the same as the owner of the contained lists.")
  String SAVELIST_COMPOUND_WRONG_OWNER();

  @LocalizableResource.Key("SAVELIST_EMPTY_USERNAME")
  @DefaultMessage("The owner user name should not be empty.")
  String SAVELIST_EMPTY_USERNAME();

  /**
   * Default texts are parsed with MessageFormat syntax. {0} is filled with the characters
   * argument, so every translation of this key must keep a {0} placeholder for the one parameter.
   */
  @LocalizableResource.Key("SAVELIST_INVALID_LISTNAME")
  @DefaultMessage("List name may not contain {0} characters")
  String SAVELIST_INVALID_LISTNAME(String characters);

  @LocalizableResource.Key("SAVELIST_MACRO_AND_ACTION")
  @DefaultMessage("This list has macro in the filters and also an action. This is invalid, list is not saved. Please change the filter or remove the action(s).")
  String SAVELIST_MACRO_AND_ACTION();

  @LocalizableResource.Key("SAVELIST_NO_OPENED_LIST")
  @DefaultMessage("No opened list panel to save.")
  String SAVELIST_NO_OPENED_LIST();

  @LocalizableResource.Key("SAVELIST_UNEXPECTED_ERROR")
  @DefaultMessage("Error during list save")
  String SAVELIST_UNEXPECTED_ERROR();

  @LocalizableResource.Key("SCANNER_APPLET_BROWSE")
  @DefaultMessage("Browse")
  String SCANNER_APPLET_BROWSE();

  @LocalizableResource.Key("SCANNER_APPLET_CANNOT_CONVERT")
  @DefaultMessage("Cannot be converted to JPG")
  String SCANNER_APPLET_CANNOT_CONVERT();

  @LocalizableResource.Key("SCANNER_APPLET_COMPRESSING")
  @DefaultMessage("Compressing")
  String SCANNER_APPLET_COMPRESSING();

  @LocalizableResource.Key("SCANNER_APPLET_DEMOGRAPHICS")
  @DefaultMessage("Demographics")
  String SCANNER_APPLET_DEMOGRAPHICS();

  @LocalizableResource.Key("SCANNER_APPLET_DOCUMENT_TYPE")
  @DefaultMessage("Document Type")
  String SCANNER_APPLET_DOCUMENT_TYPE();

  @LocalizableResource.Key("SCANNER_APPLET_DOWNLOAD_DLL")
  @DefaultMessage("Downloading dll")
  String SCANNER_APPLET_DOWNLOAD_DLL();

  @LocalizableResource.Key("SCANNER_APPLET_FILE")
  @DefaultMessage("File")
  String SCANNER_APPLET_FILE();

  @LocalizableResource.Key("SCANNER_APPLET_FILE_NOT_EXIST")
  @DefaultMessage("File not exists:")
  String SCANNER_APPLET_FILE_NOT_EXIST();

  @LocalizableResource.Key("SCANNER_APPLET_FILE_NULL")
  @DefaultMessage("File is null!")
  String SCANNER_APPLET_FILE_NULL();

  @LocalizableResource.Key("SCANNER_APPLET_HIDE")
  @DefaultMessage("Hide")
  String SCANNER_APPLET_HIDE();

  @LocalizableResource.Key("SCANNER_APPLET_IMAGE")
  @DefaultMessage("Image")
  String SCANNER_APPLET_IMAGE();

  @LocalizableResource.Key("SCANNER_APPLET_IMAGE_FORMAT")
  @DefaultMessage("Image Format")
  String SCANNER_APPLET_IMAGE_FORMAT();

  @LocalizableResource.Key("SCANNER_APPLET_JPG_OR_PDF")
  @DefaultMessage("JPG, PDF, TIF(F), PNG or BMP")
  String SCANNER_APPLET_JPG_OR_PDF();

  @LocalizableResource.Key("SCANNER_APPLET_LOADING_IMAGES")
  @DefaultMessage("Loading images")
  String SCANNER_APPLET_LOADING_IMAGES();

  @LocalizableResource.Key("SCANNER_APPLET_NOT_SAVED")
  @DefaultMessage("One or more files may not have been saved!")
  String SCANNER_APPLET_NOT_SAVED();

  @LocalizableResource.Key("SCANNER_APPLET_NO_FILE_NO_SAVE")
  @DefaultMessage("No filename, no saving!")
  String SCANNER_APPLET_NO_FILE_NO_SAVE();

  @LocalizableResource.Key("SCANNER_APPLET_NO_FILE_TO_UPLOAD")
  @DefaultMessage("No file to upload")
  String SCANNER_APPLET_NO_FILE_TO_UPLOAD();

  @LocalizableResource.Key("SCANNER_APPLET_NO_IMAGE")
  @DefaultMessage("No image could be scanned!")
  String SCANNER_APPLET_NO_IMAGE();

  @LocalizableResource.Key("SCANNER_APPLET_NO_IMAGE_NO_UPLOAD")
  @DefaultMessage("No images found, no uploading")
  String SCANNER_APPLET_NO_IMAGE_NO_UPLOAD();

  @LocalizableResource.Key("SCANNER_APPLET_NO_SAVING")
  @DefaultMessage("No saving")
  String SCANNER_APPLET_NO_SAVING();

  @LocalizableResource.Key("SCANNER_APPLET_NO_SCANNER")
  @DefaultMessage("No scanner available or scanner driver is not working!")
  String SCANNER_APPLET_NO_SCANNER();

  @LocalizableResource.Key("SCANNER_APPLET_NO_SELECT")
  @DefaultMessage("There's nothing selected!")
  String SCANNER_APPLET_NO_SELECT();

  @LocalizableResource.Key("SCANNER_APPLET_PROPERTY_SYNTAX")
  @DefaultMessage("Property syntax error")
  String SCANNER_APPLET_PROPERTY_SYNTAX();

  @LocalizableResource.Key("SCANNER_APPLET_READY")
  @DefaultMessage("Ready")
  String SCANNER_APPLET_READY();

  @LocalizableResource.Key("SCANNER_APPLET_SCANNING")
  @DefaultMessage("Scanning")
  String SCANNER_APPLET_SCANNING();

  @LocalizableResource.Key("SCANNER_APPLET_SELECT_FILES")
  @DefaultMessage("Select files to upload")
  String SCANNER_APPLET_SELECT_FILES();

  @LocalizableResource.Key("SCANNER_APPLET_SELETING_FILES")
  @DefaultMessage("Selecting File(s)")
  String SCANNER_APPLET_SELETING_FILES();

  @LocalizableResource.Key("SCANNER_APPLET_SETTINGS")
  @DefaultMessage("Scanner Settings Page")
  String SCANNER_APPLET_SETTINGS();

  @LocalizableResource.Key("SCANNER_APPLET_SET_DEFAULTS")
  @DefaultMessage("Set scan defaults")
  String SCANNER_APPLET_SET_DEFAULTS();

  @LocalizableResource.Key("SCANNER_APPLET_SET_SOURCE")
  @DefaultMessage("Set scan source")
  String SCANNER_APPLET_SET_SOURCE();

  @LocalizableResource.Key("SCANNER_APPLET_SHOW")
  @DefaultMessage("Show")
  String SCANNER_APPLET_SHOW();

  @LocalizableResource.Key("SCANNER_APPLET_STATUS")
  @DefaultMessage("Status")
  String SCANNER_APPLET_STATUS();

  @LocalizableResource.Key("SCANNER_APPLET_STUDYDATE_CURRENT")
  @DefaultMessage("Current Date")
  String SCANNER_APPLET_STUDYDATE_CURRENT();

  @LocalizableResource.Key("SCANNER_APPLET_STUDYDATE_EMPTY")
  @DefaultMessage("Empty")
  String SCANNER_APPLET_STUDYDATE_EMPTY();

  @LocalizableResource.Key("SCANNER_APPLET_STUDYDATE_SCHEDULED")
  @DefaultMessage("Study Date")
  String SCANNER_APPLET_STUDYDATE_SCHEDULED();

  @LocalizableResource.Key("SCANNER_APPLET_STUDYDATE_SCHEDULED_ORDER")
  @DefaultMessage("Scheduled Procedure Date")
  String SCANNER_APPLET_STUDYDATE_SCHEDULED_ORDER();

  @LocalizableResource.Key("SCANNER_APPLET_THUMBNAILS")
  @DefaultMessage("Thumbnails")
  String SCANNER_APPLET_THUMBNAILS();

  @LocalizableResource.Key("SCANNER_APPLET_TOOLS")
  @DefaultMessage("Tools")
  String SCANNER_APPLET_TOOLS();

  @LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_CANCEL")
  @DefaultMessage("Cancel scanning/uploading process")
  String SCANNER_APPLET_TOOLTIP_CANCEL();

  @LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_CROP")
  @DefaultMessage("Start crop mode")
  String SCANNER_APPLET_TOOLTIP_CROP();
}
