package com.calretro.pacs.modules.gwt.localize.shared;

public interface Messages extends com.google.gwt.i18n.client.Messages
{
    @DefaultMessage("Study status values cannot be selected for a new order")
    @Key("ALT_TEXT_STATUS_NEW_ORDER")
    String ALT_TEXT_STATUS_NEW_ORDER();

    @DefaultMessage("After setting a study status the entry will no longer available in modality worklist")
    @Key("ALT_TEXT_STATUS_ORDER_TO_STUDY")
    String ALT_TEXT_STATUS_ORDER_TO_STUDY();

	/**
	 * Keys in this file follow alphabetical order, so a new entry is placed by its key name.
	 */
	@DefaultMessage("Studies cannot be set back to an order status")
	@Key("ALT_TEXT_STATUS_STUDY_TO_ORDER")
	String ALT_TEXT_STATUS_STUDY_TO_ORDER();
	
	@DefaultMessage("STAT first")
	@Key("ALT_TEXT_STAT_FIRST")
	String ALT_TEXT_STAT_FIRST();
	
	@DefaultMessage("Study exists on multiple HUB servers")
	@Key("ALT_TEXT_STUDY_EXISTS_MULTIPLE_HUB_SERVERS")
	String ALT_TEXT_STUDY_EXISTS_MULTIPLE_HUB_SERVERS();

	/**
	 * The trailing space is part of the returned text and is kept when the text is joined with
	 * other strings.
	 */
	@DefaultMessage("Uploading is possible after saving and editing ")
	@Key("ALT_TEXT_UPLOAD_ONLY_FOR_EXISTING")
	String ALT_TEXT_UPLOAD_ONLY_FOR_EXISTING();
	
	@DefaultMessage("Waiting for Data")
	@Key("ALT_TEXT_WAITING_FOR_DATA")
	String ALT_TEXT_WAITING_FOR_DATA();

	@DefaultMessage("Yes, approve")
	@Key("ALT_TEXT_YES_APPROVE")
	String ALT_TEXT_YES_APPROVE();

	@DefaultMessage("Yes, set status backward")
	@Key("ALT_TEXT_YES_SET_STATUS_BACKWARDS")
	String ALT_TEXT_YES_SET_STATUS_BACKWARDS();

	@DefaultMessage("Instant")
	@Key("ANIMATION_DISABLED")
	String ANIMATION_DISABLED();
	
	@DefaultMessage("Fast")
	@Key("ANIMATION_FAST")
	String ANIMATION_FAST();

	@DefaultMessage("Faster")
	@Key("ANIMATION_FASTER")
	String ANIMATION_FASTER();

	@DefaultMessage("Normal")
	@Key("ANIMATION_NORMAL")
	String ANIMATION_NORMAL();

	@DefaultMessage("Details")
	@Key("APPLET_DICOM_EXPORT_BUTTON_DETAILS")
	String APPLET_DICOM_EXPORT_BUTTON_DETAILS();
	
	@DefaultMessage("Hide details")
	@Key("APPLET_DICOM_EXPORT_BUTTON_HIDE_DETAILS")
	String APPLET_DICOM_EXPORT_BUTTON_HIDE_DETAILS();
	
	@DefaultMessage("Restart")
	@Key("APPLET_DICOM_EXPORT_BUTTON_RESTART")
	String APPLET_DICOM_EXPORT_BUTTON_RESTART();
	
	/**
	 * This default text matches the one on the ISO save button, but the keys are separate so
	 * translators can word the two differently.
	 */
	@DefaultMessage("Save")
	@Key("APPLET_DICOM_EXPORT_BUTTON_SAVE")
	String APPLET_DICOM_EXPORT_BUTTON_SAVE();
	
	@DefaultMessage("Start")
	@Key("APPLET_DICOM_EXPORT_BUTTON_START")
	String APPLET_DICOM_EXPORT_BUTTON_START();

	@DefaultMessage("Save")
	@Key("APPLET_DICOM_EXPORT_FS_ISO_BUTTON")
	String APPLET_DICOM_EXPORT_FS_ISO_BUTTON();

	@DefaultMessage("Save the downloaded ISO file")
	@Key("APPLET_DICOM_EXPORT_FS_ISO_BUTTON_TOOLTIP")
	String APPLET_DICOM_EXPORT_FS_ISO_BUTTON_TOOLTIP();

	@DefaultMessage("Save ISO file")
	@Key("APPLET_DICOM_EXPORT_FS_ISO_TITLE")
	String APPLET_DICOM_EXPORT_FS_ISO_TITLE();

	@DefaultMessage("Extract")
	@Key("APPLET_DICOM_EXPORT_FS_ZIP_BUTTON")
	String APPLET_DICOM_EXPORT_FS_ZIP_BUTTON();

	@DefaultMessage("Extract DICOM Media files to the selected directory")
	@Key("APPLET_DICOM_EXPORT_FS_ZIP_BUTTON_TOOLTIP")
	String APPLET_DICOM_EXPORT_FS_ZIP_BUTTON_TOOLTIP();

	@DefaultMessage("Extract DICOM Media files to")
	@Key("APPLET_DICOM_EXPORT_FS_ZIP_TITLE")
	String APPLET_DICOM_EXPORT_FS_ZIP_TITLE();

	@DefaultMessage("Download and burn ISO file")
	@Key("APPLET_DICOM_EXPORT_LABEL_ISO")
	String APPLET_DICOM_EXPORT_LABEL_ISO();

	@DefaultMessage("Download and extract DICOM files")
	@Key("APPLET_DICOM_EXPORT_LABEL_ZIP")
	String APPLET_DICOM_EXPORT_LABEL_ZIP();

	@DefaultMessage("Downloading ...")
	@Key("APPLET_DICOM_EXPORT_PROGRESS_DOWNLOADING")
	String APPLET_DICOM_EXPORT_PROGRESS_DOWNLOADING();

	/**
	 * {0} is replaced by the first parameter, here the file name. Each placeholder index must
	 * match a declared parameter, or GWT rejects the interface at compile time.
	 */
	@DefaultMessage("Extracting {0}")
	@Key("APPLET_DICOM_EXPORT_PROGRESS_EXTRACTING")
	String APPLET_DICOM_EXPORT_PROGRESS_EXTRACTING(String fileName);

	@DefaultMessage("Canceled")
	@Key("APPLET_DICOM_EXPORT_RESULT_CANCELED")
	String APPLET_DICOM_EXPORT_RESULT_CANCELED();

	@DefaultMessage("Completed")
	@Key("APPLET_DICOM_EXPORT_RESULT_COMPLETED")
	String APPLET_DICOM_EXPORT_RESULT_COMPLETED();

	@DefaultMessage("ERROR")
	@Key("APPLET_DICOM_EXPORT_RESULT_ERROR")
	String APPLET_DICOM_EXPORT_RESULT_ERROR();

	@DefaultMessage("Extracting {0} FAILED")
	@Key("APPLET_DICOM_EXPORT_RESULT_EXTRACT_FAILED")
	String APPLET_DICOM_EXPORT_RESULT_EXTRACT_FAILED(String fileName);

	@DefaultMessage("Opening {0}")
	@Key("APPLET_DICOM_EXPORT_RESULT_OPENING")
	String APPLET_DICOM_EXPORT_RESULT_OPENING(String fileName);

	@DefaultMessage("Saved")
	@Key("APPLET_DICOM_EXPORT_RESULT_SAVED")
	String APPLET_DICOM_EXPORT_RESULT_SAVED();

	@DefaultMessage("Save {0}")
	@Key("APPLET_DICOM_EXPORT_RESULT_SAVEFILE")
	String APPLET_DICOM_EXPORT_RESULT_SAVEFILE(String fileName);

	@DefaultMessage("Would you like to install Sampleware PACS Viewer?")
	@Key("APPLET_INSTALL_VIEWER_QUESTION_MESSAGE")
	String APPLET_INSTALL_VIEWER_QUESTION_MESSAGE();

	@DefaultMessage("Do not show this message again")
	@Key("APPLET_INSTALL_VIEWER_QUESTION_NO_SHOW")
	String APPLET_INSTALL_VIEWER_QUESTION_NO_SHOW();

	@DefaultMessage("Install Sampleware PACS Viewer")
	@Key("APPLET_INSTALL_VIEWER_QUESTION_TITLE")
	String APPLET_INSTALL_VIEWER_QUESTION_TITLE();

	@DefaultMessage("Would you like to upgrade Sampleware PACS Viewer to version {0}?")
	@Key("APPLET_UPGRADE_VIEWER_QUESTION_MESSAGE")
	String APPLET_UPGRADE_VIEWER_QUESTION_MESSAGE(String version);

	@DefaultMessage("Do not show this message again for this version")
	@Key("APPLET_UPGRADE_VIEWER_QUESTION_NO_SHOW")
	String APPLET_UPGRADE_VIEWER_QUESTION_NO_SHOW();

	@DefaultMessage("Upgrade Sampleware PACS Viewer")
	@Key("APPLET_UPGRADE_VIEWER_QUESTION_TITLE")
	String APPLET_UPGRADE_VIEWER_QUESTION_TITLE();

	@DefaultMessage("New Tab")
	@Key("APPLICATION_LAUNCH_IN_NEW_TAB")
	String APPLICATION_LAUNCH_IN_NEW_TAB();

	@DefaultMessage("New Window")
	@Key("APPLICATION_LAUNCH_IN_NEW_WINDOW")
	String APPLICATION_LAUNCH_IN_NEW_WINDOW();

	@DefaultMessage("Same Tab")
	@Key("APPLICATION_LAUNCH_IN_SAME_TAB")
	String APPLICATION_LAUNCH_IN_SAME_TAB();

	@DefaultMessage("None")
	@Key("APPLICATION_TYPE_NONE")
	String APPLICATION_TYPE_NONE();
	
	@DefaultMessage("URL")
	@Key("APPLICATION_TYPE_URL")
	String APPLICATION_TYPE_URL();

	@DefaultMessage("XML Drop")
	@Key("APPLICATION_TYPE_XML_DROP")
	String APPLICATION_TYPE_XML_DROP();
	
	@DefaultMessage("Approved")
	@Key("APPROVED")
	String APPROVED();
	
	@DefaultMessage("Samba authentication")
	@Key("ARCHIVE_ASKDATA_SAMBA")
	String ARCHIVE_ASKDATA_SAMBA();
	
	/**
	 * The escaped quotes are literal quote marks placed around the share name in the output.
	 */
	@DefaultMessage("Now connecting to share \"{0}\"... this may take about half of a minute")
	@Key("ARCHIVE_DICOMDIR_CONNECTING_TO_SHARE")
	String ARCHIVE_DICOMDIR_CONNECTING_TO_SHARE(String shareName);
	
	@DefaultMessage("Content of Media")
	@Key("ARCHIVE_DICOMDIR_CONTENT_MEDIA")
	String ARCHIVE_DICOMDIR_CONTENT_MEDIA();

	@DefaultMessage("Connecting")
	@Key("ARCHIVE_DICOMDIR_HTMLPAGE_TITLE")
	String ARCHIVE_DICOMDIR_HTMLPAGE_TITLE();
	
	@DefaultMessage("Media")
	@Key("ARCHIVE_DICOMDIR_HTMLPAGE_TITLE_MEDIA")
	String ARCHIVE_DICOMDIR_HTMLPAGE_TITLE_MEDIA();
	
	/**
	 * No count is passed, so the caller chooses between this text and the _PLURAL variant below.
	 */
	@DefaultMessage("Importing study has been started")
	@Key("ARCHIVE_DICOMDIR_IMPORTING_STUDY")
	String ARCHIVE_DICOMDIR_IMPORTING_STUDY();
	
	@DefaultMessage("Importing studies has been started")
	@Key("ARCHIVE_DICOMDIR_IMPORTING_STUDY_PLURAL")
	String ARCHIVE_DICOMDIR_IMPORTING_STUDY_PLURAL();

	@DefaultMessage("Cancelled")
	@Key("ARCHIVE_DICOMDIR_IMPORT_APPLET_CANCELLED")
	String ARCHIVE_DICOMDIR_IMPORT_APPLET_CANCELLED();
	
	@DefaultMessage("Compressing")
	@Key("ARCHIVE_DICOMDIR_IMPORT_APPLET_COMPRESSING")
	String ARCHIVE_DICOMDIR_IMPORT_APPLET_COMPRESSING();
	
	@DefaultMessage("Error")
	@Key("ARCHIVE_DICOMDIR_IMPORT_APPLET_ERROR")
	String ARCHIVE_DICOMDIR_IMPORT_APPLET_ERROR();
	
	@DefaultMessage("Individual Files")
	@Key("ARCHIVE_DICOMDIR_IMPORT_APPLET_INDIVIDUAL_FILES")
	String ARCHIVE_DICOMDIR_IMPORT_APPLET_INDIVIDUAL_FILES();
	
	@DefaultMessage("Open")
	@Key("ARCHIVE_DICOMDIR_IMPORT_APPLET_OPEN")
	String ARCHIVE_DICOMDIR_IMPORT_APPLET_OPEN();

	@DefaultMessage("Open selected file")
	@Key("ARCHIVE_DICOMDIR_IMPORT_APPLET_OPEN_TOOLTIP")
	String ARCHIVE_DICOMDIR_IMPORT_APPLET_OPEN_TOOLTIP();

	@DefaultMessage("Progress panel")
	@Key("ARCHIVE_DICOMDIR_IMPORT_APPLET_PROGRESS_PANEL")
	String ARCHIVE_DICOMDIR_IMPORT_APPLET_PROGRESS_PANEL();

	@DefaultMessage("Select")
	@Key("ARCHIVE_DICOMDIR_IMPORT_APPLET_SELECT")
	String ARCHIVE_DICOMDIR_IMPORT_APPLET_SELECT();

	@DefaultMessage("Select a DICOMDIR file")
	@Key("ARCHIVE_DICOMDIR_IMPORT_APPLET_SELECT_DICOMDIR_FILE")
	String ARCHIVE_DICOMDIR_IMPORT_APPLET_SELECT_DICOMDIR_FILE();

	@DefaultMessage("Uploading")
	@Key("ARCHIVE_DICOMDIR_IMPORT_APPLET_UPLOADING")
	String ARCHIVE_DICOMDIR_IMPORT_APPLET_UPLOADING();
	
	@DefaultMessage("Uploading DICOMDIR")
	@Key("ARCHIVE_DICOMDIR_IMPORT_APPLET_UPLOADING_DICOMDIR")
	String ARCHIVE_DICOMDIR_IMPORT_APPLET_UPLOADING_DICOMDIR();
	
	@DefaultMessage("Uploading files")
	@Key("ARCHIVE_DICOMDIR_IMPORT_APPLET_UPLOADING_FILES")
	String ARCHIVE_DICOMDIR_IMPORT_APPLET_UPLOADING_FILES();
	
	@DefaultMessage("There was some problem uploading/importing study")
	@Key("ARCHIVE_DICOMDIR_PROBLEM_IMPORTING_STUDY")
	String ARCHIVE_DICOMDIR_PROBLEM_IMPORTING_STUDY();
	
	@DefaultMessage("There was some problem uploading/importing studies")
	@Key("ARCHIVE_DICOMDIR_PROBLEM_IMPORTING_STUDY_PLURAL")
	String ARCHIVE_DICOMDIR_PROBLEM_IMPORTING_STUDY_PLURAL();

	@DefaultMessage("temp name is illegal")
	@Key("ARCHIVE_DICOMDIR_TEMPNAME_ILLEGAL")
	String ARCHIVE_DICOMDIR_TEMPNAME_ILLEGAL();
	
	@DefaultMessage("Uploading from client")
	@Key("ARCHIVE_DICOMDIR_UPLOADING_FROM_CLIENT")
	String ARCHIVE_DICOMDIR_UPLOADING_FROM_CLIENT();
	
	@DefaultMessage("Authorization required")
	@Key("ARCHIVE_FWD2PARENT_AUTHORIZATION_REQUIRED")
	String ARCHIVE_FWD2PARENT_AUTHORIZATION_REQUIRED();
	
	@DefaultMessage("Neither StudyOwner nor OwnerDevice filled for study")
	@Key("ARCHIVE_FWD2PARENT_NEITHER_STUDY_OWNER_EXCEPTION")
	String ARCHIVE_FWD2PARENT_NEITHER_STUDY_OWNER_EXCEPTION();
	
	@DefaultMessage("An error occurred while retrieving studies from the archive")
	@Key("ARCHIVE_GET_ERROR_RETRIEVE")
	String ARCHIVE_GET_ERROR_RETRIEVE();
	
	@DefaultMessage("Force retrieving local studies")
	@Key("ARCHIVE_GET_FORCE_RETRIEVE")
	String ARCHIVE_GET_FORCE_RETRIEVE();
	
	/**
	 * The trailing \n is a Java escape, so every returned message ends with a newline character.
	 */
	@DefaultMessage("Getting study \"{0}\" from Archive started.\n")
	@Key("ARCHIVE_GET_GETTING_STUDY")
	String ARCHIVE_GET_GETTING_STUDY(String studyName);
	
	/**
	 * {0} is the study name and {1} the destination, in parameter order. A translation may reorder
	 * the placeholders without changing this signature.
	 */
	@DefaultMessage("Moving study \"{0}\" to {1} started.\n")
	@Key("ARCHIVE_GET_MOVING_STUDY")
	String ARCHIVE_GET_MOVING_STUDY(String studyName, String destination);
	
	@DefaultMessage("You don't have access rights to get studies from the archive")
	@Key("ARCHIVE_GET_NO_ACCESS_RIGHTS")
	String ARCHIVE_GET_NO_ACCESS_RIGHTS();
	
	@DefaultMessage("No archived studies available for retrieval")
	@Key("ARCHIVE_GET_NO_STUDIES")
	String ARCHIVE_GET_NO_STUDIES();
	
	@DefaultMessage("Retrieve/move studies")
	@Key("ARCHIVE_GET_RETRIEVE_MOVE_NOTIFICATION_TITLE")
	String ARCHIVE_GET_RETRIEVE_MOVE_NOTIFICATION_TITLE();
	
	@DefaultMessage("Skipping study \"{0}\" because it already presents locally.\n")
	@Key("ARCHIVE_GET_SKIPPING_STUDY")
	String ARCHIVE_GET_SKIPPING_STUDY(String studyName);
	
	/**
	 * The square brackets are plain text and not a placeholder, which uses braces. The method has
	 * no parameter, and "[1]" is returned as written.
	 */
	@DefaultMessage("Getting study from the archive not permitted [1]")
	@Key("ARCHIVE_GET_STUDY_NOT_PERMITTED")
	String ARCHIVE_GET_STUDY_NOT_PERMITTED();

	@DefaultMessage("No study found that could be retrieved")
	@Key("ARCHIVE_INDEX_NO_STUDY")
	String ARCHIVE_INDEX_NO_STUDY();
}
