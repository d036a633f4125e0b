package com.calretro.pacs.modules.gwt.localize.shared;

/**
 * Localized message catalog interface.
 */
public interface Messages extends com.google.gwt.i18n.client.Messages {

  /**
   * ::
   *
   * Delete Report
   */
  @DefaultMessage("Delete Report")
  @Key("DELETE_REPORTS_ALT_TEXT_DELETE_ENABLED")
  String DELETE_REPORTS_ALT_TEXT_DELETE_ENABLED();

  /**
   * Delete Report Error
   */
  @DefaultMessage("Delete Report Error")
  @Key("DELETE_REPORTS_ERROR_TITLE")
  String DELETE_REPORTS_ERROR_TITLE();

  /**
   * An error occurred, deleting the report failed.
   */
  @DefaultMessage("Deleting the report failed.")
  @Key("DELETE_REPORTS_FAILED")
  String DELETE_REPORTS_FAILED();

  /**
   * ::
   *
   * External
   */
  @DefaultMessage("External")
  @Key("DELETE_REPORTS_LABEL_EXTERNAL_REPORT")
  String DELETE_REPORTS_LABEL_EXTERNAL_REPORT();

  /**
   * ::
   *
   * Provide a reason for deleting this report.
   */
  @DefaultMessage("Provide a reason for deleting this report.")
  @Key("DELETE_REPORTS_LABEL_PROVIDE_REASON")
  String DELETE_REPORTS_LABEL_PROVIDE_REASON();

  /**
   * ::
   *
   * Report to delete:
   */
  @DefaultMessage("Report to delete:")
  @Key("DELETE_REPORTS_LABEL_REPORTS")
  String DELETE_REPORTS_LABEL_REPORTS();

  /**
   * ::
   *
   * Delete report from study:
   */
  @DefaultMessage("Delete report from study:")
  @Key("DELETE_REPORTS_LABEL_STUDY")
  String DELETE_REPORTS_LABEL_STUDY();

  /**
   * ::
   *
   * The report listed above including key images and dictation will be deleted from this system.
   */
  @DefaultMessage("The report listed above including key images and dictation will be deleted from this system.")
  @Key("DELETE_REPORTS_NOTIFY_DELETE")
  String DELETE_REPORTS_NOTIFY_DELETE();

  /**
   * ::
   *
   * Note that the report might have been distributed to or accessed by other users or systems. These copies are not affected by this delete action.
   */
  @DefaultMessage("Note that the report might have been distributed to or accessed by other users or systems. These copies are not affected by this delete action.")
  @Key("DELETE_REPORTS_NOTIFY_DISTRIBUTED_COPIES")
  String DELETE_REPORTS_NOTIFY_DISTRIBUTED_COPIES();

  /**
   * ::
   *
   * No reason was provided.
   */
  @DefaultMessage("No reason was provided.")
  @Key("DELETE_REPORTS_NO_REASON_PROVIDED")
  String DELETE_REPORTS_NO_REASON_PROVIDED();

  /**
   * There is no report to delete.
   */
  @DefaultMessage("There is no report to delete.")
  @Key("DELETE_REPORTS_NO_REPORTS")
  String DELETE_REPORTS_NO_REPORTS();

  /**
   * The user doesn't have the proper rights to delete reports
   */
  @DefaultMessage("You don't have permission to delete report.")
  @Key("DELETE_REPORTS_NO_RIGHTS")
  String DELETE_REPORTS_NO_RIGHTS();

  /**
   * ::
   *
   * Report has been successfully deleted.
   */
  @DefaultMessage("Report has been successfully deleted.")
  @Key("DELETE_REPORTS_OK")
  String DELETE_REPORTS_OK();

  /**
   * ::
   *
   * Delete Report
   */
  @DefaultMessage("Delete Report")
  @Key("DELETE_REPORTS_TITLE")
  String DELETE_REPORTS_TITLE();

  /**
   * Delete Device
   */
  @DefaultMessage("Delete Device")
  @Key("DELETE_SCHEDULER_DEVICE")
  String DELETE_SCHEDULER_DEVICE();

  /**
   * Delete Facility
   */
  @DefaultMessage("Delete Facility")
  @Key("DELETE_SCHEDULER_FACILITY")
  String DELETE_SCHEDULER_FACILITY();

  /**
   * Delete ICD Code
   */
  @DefaultMessage("Delete ICD Code")
  @Key("DELETE_SCHEDULER_ICD9_CODE")
  String DELETE_SCHEDULER_ICD9_CODE();

  /**
   * Delete Insurance Provider
   */
  @DefaultMessage("Delete Insurance Provider")
  @Key("DELETE_SCHEDULER_INSURANCE_PROVIDER")
  String DELETE_SCHEDULER_INSURANCE_PROVIDER();

  /**
   * Delete Order
   */
  @DefaultMessage("Delete Order")
  @Key("DELETE_SCHEDULER_ORDER")
  String DELETE_SCHEDULER_ORDER();

  /**
   * Delete Patient
   */
  @DefaultMessage("Delete Patient")
  @Key("DELETE_SCHEDULER_PATIENT")
  String DELETE_SCHEDULER_PATIENT();

  /**
   * Delete Procedure
   */
  @DefaultMessage("Delete Procedure")
  @Key("DELETE_SCHEDULER_PROCEDURE")
  String DELETE_SCHEDULER_PROCEDURE();

  /**
   * Delete Referring Physician
   */
  @DefaultMessage("Delete Referring Physician")
  @Key("DELETE_SCHEDULER_REFERRING_PHYSICIAN")
  String DELETE_SCHEDULER_REFERRING_PHYSICIAN();

  /**
   * Delete User Account
   */
  @DefaultMessage("Delete User Account")
  @Key("DELETE_USER")
  String DELETE_USER();

  /**
   * Automatic recollect occurred
   */
  @DefaultMessage("Automatic recollect occurred")
  @Key("DEVICES_AUTOMATIC_RECOLLECT")
  String DEVICES_AUTOMATIC_RECOLLECT();

  /**
   * Tooltip for deleting a device
   */
  @DefaultMessage("Deleting a device")
  @Key("DEVICES_DELETE_TOOLTIP")
  String DEVICES_DELETE_TOOLTIP();

  /**
   * Edit device
   */
  @DefaultMessage("Edit device")
  @Key("DEVICES_EDIT_DEVICE")
  String DEVICES_EDIT_DEVICE();

  /**
   * Enable/Disable Device
   */
  @DefaultMessage("Enable/Disable Device")
  @Key("DEVICES_ENABLE_DISABLE")
  String DEVICES_ENABLE_DISABLE();

  /**
   * Device Name
   */
  @DefaultMessage("Device Name")
  @Key("DEVICE_NAME")
  String DEVICE_NAME();

  /**
   * Close panel
   */
  @DefaultMessage("Close panel")
  @Key("DICTATION_CLOSE")
  String DICTATION_CLOSE();

  /**
   * Double speed
   */
  @DefaultMessage("Double speed")
  @Key("DICTATION_DOUBLE_SPEED")
  String DICTATION_DOUBLE_SPEED();

  /**
   * Half speed
   */
  @DefaultMessage("Half speed")
  @Key("DICTATION_HALF_SPEED")
  String DICTATION_HALF_SPEED();

  /**
   * Normal speed
   */
  @DefaultMessage("Normal speed")
  @Key("DICTATION_NORMAL_SPEED")
  String DICTATION_NORMAL_SPEED();

  /**
   * Skip back
   */
  @DefaultMessage("Skip back")
  @Key("DICTATION_SKIP_BACK")
  String DICTATION_SKIP_BACK();

  /**
   * ::
   *
   * Correct study reside on multiple HUB servers
   */
  @DefaultMessage("Correct study reside on multiple HUB servers")
  @Key("DOCTOM_CORRECT_STUDY_RESIDE_MULTIPLE_HUB")
  String DOCTOM_CORRECT_STUDY_RESIDE_MULTIPLE_HUB();

  /**
   * Access Restrictions
   */
  @DefaultMessage("Access Restrictions")
  @Key("DOCTYPEEDIT_ACCESSREST")
  String DOCTYPEEDIT_ACCESSREST();

  /**
   * Add New Record
   */
  @DefaultMessage("Add New Record")
  @Key("DOCTYPEEDIT_ADDNEWRECORD")
  String DOCTYPEEDIT_ADDNEWRECORD();

  /**
   * Access Restrictions by Group
   */
  @DefaultMessage("Access Restrictions by Group")
  @Key("DOCTYPEEDIT_GROUPACCESS")
  String DOCTYPEEDIT_GROUPACCESS();

  /**
   * ::
   *
   * Attributes For Image Category Attachments
   */
  @DefaultMessage("Attributes For Image Category Attachments")
  @Key("DOCTYPEEDIT_IMAGEATTRIBUTES")
  String DOCTYPEEDIT_IMAGEATTRIBUTES();

  /**
   * ::
   *
   * This Document Type ID already exists!
   */
  @DefaultMessage("This Document Type ID already exists!")
  @Key("DOCTYPEEDIT_NOTUNIQUEID")
  String DOCTYPEEDIT_NOTUNIQUEID();

  /**
   * ::
   *
   * This Document Type Name already exists!
   */
  @DefaultMessage("This Document Type Name already exists!")
  @Key("DOCTYPEEDIT_NOTUNIQUENAME")
  String DOCTYPEEDIT_NOTUNIQUENAME();

  /**
   * Remove Record
   */
  @DefaultMessage("Remove Record")
  @Key("DOCTYPEEDIT_REMOVERECORD")
  String DOCTYPEEDIT_REMOVERECORD();

  /**
   * Set As Default Document Type
   */
  @DefaultMessage("Set As Default Document Type ")
  @Key("DOCTYPEEDIT_SETDEFAULTS")
  String DOCTYPEEDIT_SETDEFAULTS();

  /**
   * Access Restrictions by System
   */
  @DefaultMessage("Access Restrictions by System")
  @Key("DOCTYPEEDIT_SYSTEMACCESS")
  String DOCTYPEEDIT_SYSTEMACCESS();

  /**
   * Access Restrictions by User
   */
  @DefaultMessage("Access Restrictions by User")
  @Key("DOCTYPEEDIT_USERACCESS")
  String DOCTYPEEDIT_USERACCESS();

  /**
   * Message about document type creation
   */
  @DefaultMessage("{0} created the Document Type: {1}")
  @Key("DOCTYPE_CREATED")
  String DOCTYPE_CREATED(String userName, String documentTypeName);

  /**
   * Message about document type deletion
   */
  @DefaultMessage("{0} deleted the Document Type: {1}")
  @Key("DOCTYPE_DELETED")
  String DOCTYPE_DELETED(String userName, String documentTypeName);

  /**
   * Message shown before deleting a document type
   */
  @DefaultMessage("You are about to delete a Document Type")
  @Key("DOCTYPE_DELETE_MSG")
  String DOCTYPE_DELETE_MSG();

  /**
   * Message about document type editing
   */
  @DefaultMessage("{0} edited the Document Type: {1}")
  @Key("DOCTYPE_EDITED")
  String DOCTYPE_EDITED(String userName, String documentTypeName);

  /**
   * ::
   *
   * Mean CTDIvol
   */
  @DefaultMessage("Mean CTDIvol")
  @Key("DOSEREPORT_CTDIVOL")
  String DOSEREPORT_CTDIVOL();

  /**
   * ::
   *
   * DLP
   */
  @DefaultMessage("DLP")
  @Key("DOSEREPORT_DLP")
  String DOSEREPORT_DLP();

  /**
   * ::
   *
   * CT Dose Report
   */
  @DefaultMessage("CT Dose Report")
  @Key("DOSEREPORT_HEADER")
  String DOSEREPORT_HEADER();

  /**
   * ::
   *
   * Hide Dose Report
   */
  @DefaultMessage("Hide Dose Report")
  @Key("DOSEREPORT_HIDE")
  String DOSEREPORT_HIDE();

  /**
   * ::
   *
   * No Dose Report Found
   */
  @DefaultMessage("No Dose Report Found")
  @Key("DOSEREPORT_NOTFOUND")
  String DOSEREPORT_NOTFOUND();

  /**
   * ::
   *
   * CTDIw Phantom Type
   */
  @DefaultMessage("CTDIw Phantom Type")
  @Key("DOSEREPORT_PHANTOMSIZE")
  String DOSEREPORT_PHANTOMSIZE();

  /**
   * Series
   */
  @DefaultMessage("Series")
  @Key("DOSEREPORT_SERIESNUMBER")
  String DOSEREPORT_SERIESNUMBER();

  /**
   * ::
   *
   * Show Dose Report
   */
  @DefaultMessage("Show Dose Report")
  @Key("DOSEREPORT_SHOW")
  String DOSEREPORT_SHOW();

  /**
   * ::
   *
   * Target Region
   */
  @DefaultMessage("Target Region")
  @Key("DOSEREPORT_TARGETREGION")
  String DOSEREPORT_TARGETREGION();

  /**
   * ::
   *
   * Total DLP
   */
  @DefaultMessage("Total DLP")
  @Key("DOSEREPORT_TOTAL_DLP")
  String DOSEREPORT_TOTAL_DLP();

  /**
   * ::
   *
   * Click {2} to move the selected objects from {0} to {1}.
   */
  @DefaultMessage("Click {2} to move the selected objects from {0} to {1}.")
  @Key("DOTCOM_CORRECT_CONFIRM_MESSAGE")
  String DOTCOM_CORRECT_CONFIRM_MESSAGE(String sourceServer, String targetServer, String actionName);

  /**
   * ::
   *
   * Report objects will be added as addenda to the existing report on {0}.
   */
  @DefaultMessage("Report objects will be added as addenda to the existing report on {0}.")
  @Key("DOTCOM_CORRECT_CONFIRM_MESSAGE_REPORTS")
  String DOTCOM_CORRECT_CONFIRM_MESSAGE_REPORTS(String targetServer);

  /**
   * ::
   *
   * Error HUB servers
   */
  @DefaultMessage("Error HUB servers")
  @Key("DOTCOM_CORRECT_ERROR_HUB")
  String DOTCOM_CORRECT_ERROR_HUB();

  /**
   * ::
   *
   * Fix study at {0}
   */
  @DefaultMessage("Fix study at {0}")
  @Key("DOTCOM_CORRECT_FIX_STUDY_AT_TARGET")
  String DOTCOM_CORRECT_FIX_STUDY_AT_TARGET(String targetServer);

  /**
   * ::
   *
   * Get objects to keep from {0}
   */
  @DefaultMessage("Get objects to keep from {0}")
  @Key("DOTCOM_CORRECT_GET_OBJECTS_FROM_DEVICE")
  String DOTCOM_CORRECT_GET_OBJECTS_FROM_DEVICE(String deviceName);

  /**
   * ::
   *
   * Correction page for studies reside on multiple HUB servers
   */
  @DefaultMessage("Correction page for studies reside on multiple HUB servers")
  @Key("DOTCOM_CORRECT_HTMLPAGE_TITLE")
  String DOTCOM_CORRECT_HTMLPAGE_TITLE();

  /**
   * ::
   *
   * Put images to {0}
   */
  @DefaultMessage("Put images to {0}")
  @Key("DOTCOM_CORRECT_PUT_IMAGES_TARGET")
  String DOTCOM_CORRECT_PUT_IMAGES_TARGET(String targetServer);

  /**
   * ::
   *
   * Set study obsolete at all devices except {0}
   */
  @DefaultMessage("Set study obsolete at all devices except {0}")
  @Key("DOTCOM_CORRECT_SET_STUDY_OBSOLETE_EXCEPT_TARGET")
  String DOTCOM_CORRECT_SET_STUDY_OBSOLETE_EXCEPT_TARGET(String targetServer);

  /**
   * ::
   *
   * Set {0} to be the study owner
   */
  @DefaultMessage("Set {0} to be the study owner")
  @Key("DOTCOM_CORRECT_SET_TARGET_STUDY_OWNER")
  String DOTCOM_CORRECT_SET_TARGET_STUDY_OWNER(String targetServer);

  /**
   * ::
   *
   * Study might have been changed on one of the HUB servers
   */
  @DefaultMessage("Study might have been changed on one of the HUB servers")
  @Key("DOTCOM_CORRECT_STUDY_CHANGED_HUB")
  String DOTCOM_CORRECT_STUDY_CHANGED_HUB();

  /**
   * ::
   *
   * The study lock has been stolen at {0} by {1} {2}
   */
  @DefaultMessage("The study lock has been stolen at {0} by {1} {2}")
  @Key("DOTCOM_CORRECT_STUDY_LOCK_STOLEN")
  String DOTCOM_CORRECT_STUDY_LOCK_STOLEN(String serverName, String firstName, String lastName);

  /**
   * ::
   *
   * Study has been successfully corrected
   */
  @DefaultMessage("Study has been successfully corrected")
  @Key("DOTCOM_CORRECT_STUDY_SUCCESS_CORRECT")
  String DOTCOM_CORRECT_STUDY_SUCCESS_CORRECT();

  /**
   * ::
   *
   * System lock studies at HUB servers
   */
  @DefaultMessage("System lock studies at HUB servers")
  @Key("DOTCOM_CORRECT_SYSTEM_LOCK_STUDIES_HUB")
  String DOTCOM_CORRECT_SYSTEM_LOCK_STUDIES_HUB();

  /**
   * ::
   *
   * Unlock studies at HUB servers
   */
  @DefaultMessage("Unlock studies at HUB servers")
  @Key("DOTCOM_CORRECT_UNLOCK_STUDIES_HUB")
  String DOTCOM_CORRECT_UNLOCK_STUDIES_HUB();

  /**
   * ::
   *
   * Correct study resides on multiple HUB servers
   */
  @DefaultMessage("Correct study resides on multiple HUB servers")
  @Key("DOTCOM_PARSESTUDYDATA_CORRECT_STUDY_RESIDES")
  String DOTCOM_PARSESTUDYDATA_CORRECT_STUDY_RESIDES();

  /**
   * ::
   *
   * Correction page for studies reside on multiple HUB servers
   */
  @DefaultMessage("Correction page for studies reside on multiple HUB servers")
  @Key("DOTCOM_PARSESTUDYDATA_HTMLPAGETITLE")
  String DOTCOM_PARSESTUDYDATA_HTMLPAGETITLE();

  /**
   * ::
   *
   * Keep report(s)
   */
  @DefaultMessage("Keep report(s)")
  @Key("DOTCOM_PARSESTUDYDATA_KEEP_REPORTS")
  String DOTCOM_PARSESTUDYDATA_KEEP_REPORTS();

  /**
   * ::
   *
   * Missing parameter: cStudy
   */
  @DefaultMessage("Missing parameter: cStudy")
  @Key("DOTCOM_PARSESTUDYDATA_MISSING_PAR_CSTUDY")
  String DOTCOM_PARSESTUDYDATA_MISSING_PAR_CSTUDY();

  /**
   * ::
   *
   * Number of images
   */
  @DefaultMessage("Number of images")
  @Key("DOTCOM_PARSESTUDYDATA_NUMBER_IMAGES")
  String DOTCOM_PARSESTUDYDATA_NUMBER_IMAGES();

  /**
   * ::
   *
   * Number of missing objects
   */
  @DefaultMessage("Number of missing objects")
  @Key("DOTCOM_PARSESTUDYDATA_NUMBER_MISSING_OBJ")
  String DOTCOM_PARSESTUDYDATA_NUMBER_MISSING_OBJ();

  /**
   * ::
   *
   * Study Status
   */
  @DefaultMessage("Study Status")
  @Key("DOTCOM_PARSESTUDYDATA_STUDY_STATUS")
  String DOTCOM_PARSESTUDYDATA_STUDY_STATUS();

  /**
   * ::
   *
   * Target Server
   */
  @DefaultMessage("Target Server")
  @Key("DOTCOM_PARSESTUDYDATA_TARGET_SERVER")
  String DOTCOM_PARSESTUDYDATA_TARGET_SERVER();

  /**
   * ::
   *
   * Keep missing object(s)
   */
  @DefaultMessage("Keep missing object(s)")
  @Key("DOTCOM_PARSESUTYDDATA_KEEP_MISSING_OBJ")
  String DOTCOM_PARSESUTYDDATA_KEEP_MISSING_OBJ();

  /**
   * ::
   *
   * Download
   */
  @DefaultMessage("Download")
  @Key("DOWNLOADER_WINDOW_DOWNLOAD_BUTTON")
  String DOWNLOADER_WINDOW_DOWNLOAD_BUTTON();

  /**
   * ::
   *
   * Failed
   */
  @DefaultMessage("Failed")
  @Key("DOWNLOADER_WINDOW_FAILED")
  String DOWNLOADER_WINDOW_FAILED();

  /**
   * Title of the window to choose media export
   */
  @DefaultMessage("DICOM Burning")
  @Key("DOWNLOADER_WINDOW_MEDIA_EXPORT_TITLE")
  String DOWNLOADER_WINDOW_MEDIA_EXPORT_TITLE();

  /**
   * Title of the window to choose download export of list format
   */
  @DefaultMessage("List Export")
  @Key("DOWNLOADER_WINDOW_WORKLIST_EXPORT_TITLE")
  String DOWNLOADER_WINDOW_WORKLIST_EXPORT_TITLE();

  /**
   * Text describing AUTO setting of dropdown lists.
   */
  @DefaultMessage("auto")
  @Key("DROPDOWN_AUTO")
  String DROPDOWN_AUTO();

  @DefaultMessage("The field {0} used in the global restriction does not exist.")
  @Key("DVCL_WARNING_BAD_GR_FILTER")
  String DVCL_WARNING_BAD_GR_FILTER(String fieldName);

  /**
   * Warning that filtering on field {0} is impossible because the field does not exist. {0} is
   * filled with fieldName. The text follows MessageFormat quoting, so a translation that needs an
   * apostrophe must write it as two single quotes. A lone quote would hide the {0} that follows
   * it.
   */
  @DefaultMessage("Can not filter on field {0} as it does not exist.")
  @Key("DVCL_WARNING_NON_EXISTING_FILTER")
  String DVCL_WARNING_NON_EXISTING_FILTER(String fieldName);

  /**
   * Sort counterpart of DVCL_WARNING_NON_EXISTING_FILTER, taking the same single fieldName
   * argument as {0}. The two messages are separate keys, so a wording change to one is not applied
   * to the other.
   */
  @DefaultMessage("Can not sort on field {0} as it does not exist.")
  @Key("DVCL_WARNING_NON_EXISTING_SORT")
  String DVCL_WARNING_NON_EXISTING_SORT(String fieldName);

  /**
   * Warning that the field {0} exists but cannot be filtered on in the current context, as opposed
   * to DVCL_WARNING_NON_EXISTING_FILTER, where the field does not exist at all. {0} is filled with
   * fieldName, and a translation may move {0} anywhere in the sentence.
   */
  @DefaultMessage("Can not filter on field {0} as it is not available in the current context.")
  @Key("DVCL_WARNING_UNAVAILABLE_FILTER")
  String DVCL_WARNING_UNAVAILABLE_FILTER(String fieldName);

}
