package com.calretro.pacs.modules.gwt.localize.shared;

public interface Messages extends com.google.gwt.i18n.client.Messages {
	
	// Messages and labels for Case Viewer Objects tab.
	
	@DefaultMessage("Object filters")
	@Key("CASES_VIEWOBJS_OBJ_FILTERS")
	String CASES_VIEWOBJS_OBJ_FILTERS();
	
	@DefaultMessage("Select a study")
	@Key("CASES_VIEWOBJS_SELECT_STUDY")
	String CASES_VIEWOBJS_SELECT_STUDY();	

	@DefaultMessage("Show objects matching applied criteria")
	@Key("CASES_VIEWOBJS_SHOW_OBJECTS_MATCHING_CRIT")
	String CASES_VIEWOBJS_SHOW_OBJECTS_MATCHING_CRIT();
	
	@DefaultMessage("Preview images")
	@Key("CASES_VIEWOBJS_PREVIEW_IMAGES")
	String CASES_VIEWOBJS_PREVIEW_IMAGES();
	
	@DefaultMessage("Objects selected for purge from")
	@Key("CASES_VIEWOBJS_SELECTED_FOR_PURGE")
	String CASES_VIEWOBJS_SELECTED_FOR_PURGE();
	
	/**
	 * The two trailing spaces are part of the returned text. Any spacing after it depends on them.
	 */
	@DefaultMessage("No object selected in this study  ")
	@Key("CASES_VIEWOBJS_NO_OBJ_SELECTED_STUDY")
	String CASES_VIEWOBJS_NO_OBJ_SELECTED_STUDY();
	
	@DefaultMessage("No study selected")
	@Key("CASES_VIEWOBJS_NO_STUDY_SELECTED")
	String CASES_VIEWOBJS_NO_STUDY_SELECTED();
	
	@DefaultMessage("Study was not found, select another study")
	@Key("CASES_VIEWOBJS_STUDY_NOT_FOUND_SELECT_ANOTHER")
	String CASES_VIEWOBJS_STUDY_NOT_FOUND_SELECT_ANOTHER();
	// Messages for the Worklists
	@DefaultMessage("Batch edit selected studies")
	@Key("CASES_WORKLIST_BATCH_EDIT_SELECTED_STUDIES")
	String CASES_WORKLIST_BATCH_EDIT_SELECTED_STUDIES();
	
	@DefaultMessage("Batch edit results")
	@Key("CASES_WORKLIST_BATCH_EDIT_RESULTS")
	String CASES_WORKLIST_BATCH_EDIT_RESULTS();
	
	@DefaultMessage("Batch editing orders is not supported.")
	@Key("CASES_WORKLIST_BATCH_EDITING_NOT_SUPPORTED")
	String CASES_WORKLIST_BATCH_EDITING_NOT_SUPPORTED();
	
	@DefaultMessage("Batch editing orders and studies mixed is not supported.")
	@Key("CASES_WORKLIST_BATCH_EDITING_ORDERS_AND_STUDIES_NOT_SUPPORTED")
	String CASES_WORKLIST_BATCH_EDITING_ORDERS_AND_STUDIES_NOT_SUPPORTED();
	
	@DefaultMessage("Merge selected studies")
	@Key("CASES_WORKLIST_MERGE_SELECTED_STUDIES")
	String CASES_WORKLIST_MERGE_SELECTED_STUDIES();
	
	@DefaultMessage("FAILED: could not find study in database on owner device.")
	@Key("CASES_WORKLIST_FAILED_COULD_NOT_FIND_STUDY_OWNER")
	String CASES_WORKLIST_FAILED_COULD_NOT_FIND_STUDY_OWNER();
	
	@DefaultMessage("FAILED: Lock has been stolen.")
	@Key("CASES_WORKLIST_FAILED_LOCK_HAS_BEEN_STOLEN")
	String CASES_WORKLIST_FAILED_LOCK_HAS_BEEN_STOLEN();
	
	@DefaultMessage("Failed to call device")
	@Key("CASES_WORKLIST_FAILED_TO_CALL_DEVICE")
	String CASES_WORKLIST_FAILED_TO_CALL_DEVICE();
	
	@DefaultMessage("FAILED: An unknown error occurred.")
	@Key("CASES_WORKLIST_FAILED_UNKNOWN_ERROR_OCURRED")
	String CASES_WORKLIST_FAILED_UNKNOWN_ERROR_OCURRED();
	
	@DefaultMessage("Nothing changed.")
	@Key("CASES_WORKLIST_NOTHING_CHANGED")
	String CASES_WORKLIST_NOTHING_CHANGED();
	
	@DefaultMessage("Batch Error")
	@Key("CASES_WORKLIST_BATCH_ERROR")
	String CASES_WORKLIST_BATCH_ERROR();
	
	/**
	 * {0} is the patient label and {1} is free detail text placed after the first sentence. The
	 * same two-argument shape repeats in the next message, so callers can swap one for the other.
	 */
	@DefaultMessage("Cannot edit study of {0}. {1} Editing this study is disabled on this server.")
	@Key("CASES_WORKLIST_CANNOT_EDIT_DISABLED_STUDY")
	String CASES_WORKLIST_CANNOT_EDIT_DISABLED_STUDY(String patientLabel, String details);
	
	@DefaultMessage("Cannot edit study of {0}. {1} The study is retrieved from the Archive.")
	@Key("CASES_WORKLIST_CANNOT_EDIT_RETRIEVED_STUDY")
	String CASES_WORKLIST_CANNOT_EDIT_RETRIEVED_STUDY(String patientLabel, String details);
	
	@DefaultMessage("Cannot edit the following shortcuts, batch editing shortcuts is not supported.")
	@Key("CASES_WORKLIST_CANNOT_EDIT_SHORTCUTS_BATCH_EDIT_NOT_SUPPORTED")
	String CASES_WORKLIST_CANNOT_EDIT_SHORTCUTS_BATCH_EDIT_NOT_SUPPORTED();
	
	/**
	 * This is the singular form of the message above. The caller chooses between them by how many
	 * shortcuts are listed.
	 */
	@DefaultMessage("Cannot edit the following shortcut, batch editing shortcuts is not supported.")
	@Key("CASES_WORKLIST_CANNOT_EDIT_SHORTCUT_BATCH_EDIT_NOT_SUPPORTED")
	String CASES_WORKLIST_CANNOT_EDIT_SHORTCUT_BATCH_EDIT_NOT_SUPPORTED();
	
	@DefaultMessage("Cannot edit the following studies, as they are read only.")
	@Key("CASES_WORKLIST_CANNOT_EDIT_STUDIES_READ_ONLY")
	String CASES_WORKLIST_CANNOT_EDIT_STUDIES_READ_ONLY();
	
	@DefaultMessage("View elements of Group")
	@Key("CASES_WORKLIST_VIEW_ELEMENTS_GROUP")
	String CASES_WORKLIST_VIEW_ELEMENTS_GROUP();
	
	/**
	 * This is the singular form of the read-only message above, chosen the same way.
	 */
	@DefaultMessage("Cannot edit the following study, as it is read only.")
	@Key("CASES_WORKLIST_CANNOT_EDIT_STUDY_READ_ONLY")
	String CASES_WORKLIST_CANNOT_EDIT_STUDY_READ_ONLY();
	
	@DefaultMessage("Edit Error (Prior study)")
	@Key("CASES_WORKLIST_EDIT_ERROR_PRIOR_STUDY")
	String CASES_WORKLIST_EDIT_ERROR_PRIOR_STUDY();
	
	@DefaultMessage("Edit Error (Edit disabled)")
	@Key("CASES_WORKLIST_EDIT_ERROR_EDIT_DISABLED")
	String CASES_WORKLIST_EDIT_ERROR_EDIT_DISABLED();
	
	@DefaultMessage("Batch approve selected studies")
	@Key("CASES_WORKLIST_BATCH_APPROVE_SELECTED_STUDIES")
	String CASES_WORKLIST_BATCH_APPROVE_SELECTED_STUDIES();
	
	@DefaultMessage("Delete selected studies")
	@Key("CASES_WORKLIST_DELETE_SELECTED_STUDIES")
	String CASES_WORKLIST_DELETE_SELECTED_STUDIES();
	
	@DefaultMessage("Open selected studies")
	@Key("CASES_WORKLIST_OPEN_SELECTED_STUDIES")
	String CASES_WORKLIST_OPEN_SELECTED_STUDIES();
	
	@DefaultMessage("Forward/Export selected studies")
	@Key("CASES_WORKLIST_FORWARD_EXPORT_SELECTED_STUDIES")
	String CASES_WORKLIST_FORWARD_EXPORT_SELECTED_STUDIES();
	
	@DefaultMessage("Copy Patient")
	@Key("CASES_WORKLIST_COPY_PATIENT")
	String CASES_WORKLIST_COPY_PATIENT();
	
	// Messages for the Check in / Check out Scheduler
	
	@DefaultMessage("Check Out Order")
	@Key("CHECKOUT_SCHEDULER_ORDER")
	String CHECKOUT_SCHEDULER_ORDER();
	
	@DefaultMessage("Check In Order")
	@Key("CHECKIN_SCHEDULER_ORDER")
	String CHECKIN_SCHEDULER_ORDER();
	
	@DefaultMessage("Check In Patient")
	@Key("CHECKIN_SCHEDULER_PATIENT")
	String CHECKIN_SCHEDULER_PATIENT();
	
	// Messages for the Context Item Dialog
	
	@DefaultMessage("Row color")
	@Key("CONTEXTITEM_BACKGROUND_COLOR")
	String CONTEXTITEM_BACKGROUND_COLOR();
	
	// Media export messages
	@DefaultMessage("The disk space allocated for media export has reached its limit ({0} MBs).")
	@Key("CD_BURNCD_DISK_LIMIT_EXCEEDED")
	String CD_BURNCD_DISK_LIMIT_EXCEEDED(String limitInMb);
	
	/**
	 * Limits are passed as already formatted strings, so no locale number formatting is applied to
	 * them here. The same goes for every other String argument in this interface.
	 */
	@DefaultMessage("The number of media export files waiting for download has reached its limit ({0}).")
	@Key("CD_BURNCD_SESSION_TOTAL_LIMIT_EXCEEDED")
	String CD_BURNCD_SESSION_TOTAL_LIMIT_EXCEEDED(String limit);
	
	@DefaultMessage("The number of media export processes currently running has reached its limit ({0}).")
	@Key("CD_BURNCD_SESSION_RUNNING_LIMIT_EXCEEDED")
	String CD_BURNCD_SESSION_RUNNING_LIMIT_EXCEEDED(String limit);
	
	@DefaultMessage("Are you sure you want to abort the current CD writing session?")
	@Key("CD_BURNCD_ABORT_SESSION_CONFIRM")
	String CD_BURNCD_ABORT_SESSION_CONFIRM(); 

	// keys from cdprogress dialog start
	@DefaultMessage("DICOM export aborted.")
	@Key("CD_PROGRESS_ABORTED")
	String CD_PROGRESS_ABORTED();
	
	@DefaultMessage("Creating ISO file...")
	@Key("CD_PROGRESS_CREATE")
	String CD_PROGRESS_CREATE();
	
	@DefaultMessage("Creating DICOM media failed")
	@Key("CD_PROGRESS_CREATE_DICOM_FAIL")
	String CD_PROGRESS_CREATE_DICOM_FAIL();

	@DefaultMessage("Gathering/converting studies...")
	@Key("CD_PROGRESS_GATHER_CONVERT")
	String CD_PROGRESS_GATHER_CONVERT();
	
	/**
	 * The embedded newline splits the prompt into two lines wherever plain text is displayed. The
	 * same holds for the next message.
	 */
	@DefaultMessage("You haven't yet downloaded/burned your ISO file.\nDo you really want to abort the burning process?")
	@Key("CD_PROGRESS_HAVE_NOT_DOWNLOAD_BURNED_ISO")
	String CD_PROGRESS_HAVE_NOT_DOWNLOAD_BURNED_ISO();
	
	@DefaultMessage("You haven't yet downloaded your DICOM media files.\nDo you really want to abort the export process?")
	@Key("CD_PROGRESS_HAVE_NOT_DOWNLOAD_DICOM")
	String CD_PROGRESS_HAVE_NOT_DOWNLOAD_DICOM();
	
	@DefaultMessage("You have launched the creation of a DICOM conformant ISO file with the following study/studies")
	@Key("CD_PROGRESS_LAUNCH_CREATION_CONFORMANT_ISO")
	String CD_PROGRESS_LAUNCH_CREATION_CONFORMANT_ISO();
	// keys from cdprogress dialog end
	

	@DefaultMessage("Download and extract DICOM files")
	@Key("CD_BURNCD_APPLET_DOWNLOAD_EXTRACT_DICOM")
	String CD_BURNCD_APPLET_DOWNLOAD_EXTRACT_DICOM();

	@DefaultMessage("Download and burn ISO file")
	@Key("CD_BURNCD_APPLET_DOWNLOAD_BURN_ISO_FILE")
	String CD_BURNCD_APPLET_DOWNLOAD_BURN_ISO_FILE();
	
	/**
	 * {0} is the user and {1} the date, both passed as preformatted strings.
	 */
	@DefaultMessage("Media export session started by {0} at {1}")
	@Key("CD_BURNCD_EXPORT_SESSION_STARTED_BY")
	String CD_BURNCD_EXPORT_SESSION_STARTED_BY(String username, String date);
	
	/**
	 * The server name takes {0} here, so username and date move to {1} and {2}. This differs from
	 * the local variant above. Translations must keep these indices, because they bind to argument
	 * positions, not to order in the sentence.
	 */
	@DefaultMessage("Remote media export session managed at {0} and started by {1} at {2}")
	@Key("CD_BURNCD_REMOTE_EXPORT_SESSION_STARTED_BY")
	String CD_BURNCD_REMOTE_EXPORT_SESSION_STARTED_BY(String server, String username, String date);
	
	/**
	 * The caller supplies the size with its unit already attached; this message only wraps it in
	 * parentheses.
	 */
	@DefaultMessage("(Total: {0})")
	@Key("CD_BURNCD_TOTAL_SIZE")
	String CD_BURNCD_TOTAL_SIZE(String size);
	
	/**
	 * The text carries an HTML line break. It only breaks the line where the message is rendered
	 * as HTML; shown as plain text, the tag appears literally.
	 */
	@DefaultMessage("ISO image creation still in progress.<br> Please wait.")
	@Key("CD_BURNCD_ISO_CREATING_IN_PROGRESS")
	String CD_BURNCD_ISO_CREATING_IN_PROGRESS();
	
	/**
	 * This pairs with the next entry, which is the same title without a task name.
	 */
	@DefaultMessage("CD Burner task {0}")
	@Key("CD_BURNCD_BURNER_NOTNULL")
	String CD_BURNCD_BURNER_NOTNULL(String taskName);
	
	@DefaultMessage("CD Burner")
	@Key("CD_BURNCD_BURNER_NULL")
	String CD_BURNCD_BURNER_NULL();	
	
	@DefaultMessage("Media Export task is finished")
	@Key("CD_BURNCD_EXPORT_FINISHED")
	String CD_BURNCD_EXPORT_FINISHED();
	
	@DefaultMessage("Please wait until system resources become available to process your request...")
	@Key("CD_BURNCD_WAIT_SYS_RESOURCE_MSG")
	String CD_BURNCD_WAIT_SYS_RESOURCE_MSG();
	
	@DefaultMessage("Erase Rewritable medium")
	@Key("CD_ISOBURNER_ERASE_RW_MEDIUM")
	String CD_ISOBURNER_ERASE_RW_MEDIUM();
	
	@DefaultMessage("There are some other media export sessions.")
	@Key("CD_BURNCD_OTHER_SESSIONS")
	String CD_BURNCD_OTHER_SESSIONS();
	
	@DefaultMessage("No media export sessions detected.")
	@Key("CD_BURNCD_NO_SESSION_DETECTED")
	String CD_BURNCD_NO_SESSION_DETECTED();
	
	@DefaultMessage("The session is in progress")
	@Key("CD_BURNCD_SESSION_IN_PROGRESS")
	String CD_BURNCD_SESSION_IN_PROGRESS();
	
	@DefaultMessage("The following media export sessions are detected")
	@Key("CD_BURNCD_SESSIONS_DETECTED")
	String CD_BURNCD_SESSIONS_DETECTED();
	
	// Weak password hash warning
	@DefaultMessage("There are {0} users with weak password hash. Use the weak password hash column in the User Accounts page to manage them or contact support for further assistance.")
	@Key("CHECK_WEAK_PASSWORD_MESSAGE")
	String CHECK_WEAK_PASSWORD_MESSAGE(String count);
	
	// Raw Data checkbox label
	@DefaultMessage("Raw Data")
	@Key("CHECKBOX_RAW")
	String CHECKBOX_RAW();
	
	// Comprehensive SR processing rules
	@DefaultMessage("Comprehensive SR objects")
	@Key("COMPREHENSIVE_SR_SUBHEADER")
	String COMPREHENSIVE_SR_SUBHEADER();
	
	@DefaultMessage("Processing rules for Comprehensive SR objects")
	@Key("COMPREHENSIVE_SR_PROCESSING_RULES")
	String COMPREHENSIVE_SR_PROCESSING_RULES();
	
	@DefaultMessage("Add 'Allow' Rule")
	@Key("COMPREHENSIVE_SR_LABEL_ADD_ALLOW")
	String COMPREHENSIVE_SR_LABEL_ADD_ALLOW();
	
	@DefaultMessage("Add 'Deny' Rule")
	@Key("COMPREHENSIVE_SR_LABEL_ADD_DENY")
	String COMPREHENSIVE_SR_LABEL_ADD_DENY();
	
	@DefaultMessage("Allow all")
	@Key("COMPREHENSIVE_SR_ALLOW_ALL")
	String COMPREHENSIVE_SR_ALLOW_ALL();
	
	@DefaultMessage("Deny all")
	@Key("COMPREHENSIVE_SR_DENY_ALL")
	String COMPREHENSIVE_SR_DENY_ALL();
	
	@DefaultMessage("Add Filter to Rule")
	@Key("COMPREHENSIVE_SR_LABEL_ADD_FILTER")
	String COMPREHENSIVE_SR_LABEL_ADD_FILTER();
	
	@DefaultMessage("Delete Filter")
	@Key("COMPREHENSIVE_SR_LABEL_DELETE_FILTER")
	String COMPREHENSIVE_SR_LABEL_DELETE_FILTER();
	
	@DefaultMessage("Delete Rule")
	@Key("COMPREHENSIVE_SR_LABEL_DELETE_RULE")
	String COMPREHENSIVE_SR_LABEL_DELETE_RULE();
	
	@DefaultMessage("Manufacturer")
	@Key("COMPREHENSIVE_SR_ATTR_MANUFACTURER")
	String COMPREHENSIVE_SR_ATTR_MANUFACTURER();
	
	@DefaultMessage("Manufacturer Model")
	@Key("COMPREHENSIVE_SR_ATTR_MODEL")
	String COMPREHENSIVE_SR_ATTR_MODEL();
	
	@DefaultMessage("Concept Name Code Value")
	@Key("COMPREHENSIVE_SR_ATTR_CN_CODE")
	String COMPREHENSIVE_SR_ATTR_CN_CODE();
	
	@DefaultMessage("Concept Name Code Meaning")
	@Key("COMPREHENSIVE_SR_ATTR_CN_MEANING")
	String COMPREHENSIVE_SR_ATTR_CN_MEANING();
	
	@DefaultMessage("Concept Name Coding Scheme")
	@Key("COMPREHENSIVE_SR_ATTR_CN_SCHEME")
	String COMPREHENSIVE_SR_ATTR_CN_SCHEME();
	
	@DefaultMessage("Confirm")
	@Key("CONFIRM")
	String CONFIRM();
	
	@DefaultMessage("Confirmation")
	@Key("CONFIRMATION")
	String CONFIRMATION();
}
