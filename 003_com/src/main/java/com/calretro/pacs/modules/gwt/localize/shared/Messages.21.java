package com.calretro.pacs.modules.gwt.localize.shared;

public interface Messages extends com.google.gwt.i18n.client.Messages {

    // -----------------------------------------------------------------------
    // Cases
    // -----------------------------------------------------------------------
    
    @Key("EXCEPTION_CASES_STUDY_MISSING")
    @DefaultMessage("Study missing")
    String EXCEPTION_CASES_STUDY_MISSING();

    @Key("EXCEPTION_CASES_STUDYINFOBODY_INTEGRITY_ERROR")
    @DefaultMessage("An error occurred while checking integrity")
    String EXCEPTION_CASES_STUDYINFOBODY_INTEGRITY_ERROR();
    
    @Key("EXCEPTION_CASES_STUDY_MAY_BE_DELETED_MERGED_SPLIT")
    @DefaultMessage("The referred study may be deleted/merged/split")
    String EXCEPTION_CASES_STUDY_MAY_BE_DELETED_MERGED_SPLIT();
    
    /**
     * The <p> tag splits the text into two paragraphs when rendered as HTML. Plain-text display
     * shows the tag literally.
     */
    @Key("EXCEPTION_CASES_STUDY_MODIFIED_HASNT_ARRIVED")
    @DefaultMessage("The study has been modified on the owner server, and hasn't arrived yet.<p>Try later, please.")
    String EXCEPTION_CASES_STUDY_MODIFIED_HASNT_ARRIVED();

    @Key("EXCEPTION_CORRECTION_ERROR_TITLE")
    @DefaultMessage("Correction Error")
    String EXCEPTION_CORRECTION_ERROR_TITLE();

    @Key("EXCEPTION_CORRECTION_MERGING_STUDY_TO_ORDER")
    @DefaultMessage("An error occurred while merging Study to Order.")
    String EXCEPTION_CORRECTION_MERGING_STUDY_TO_ORDER();
    
    @Key("EXCEPTION_CORRECTION_READING_STUDY_ORDER")
    @DefaultMessage("Error when reading Study or Order entry.")
    String EXCEPTION_CORRECTION_READING_STUDY_ORDER();

    /**
     * {0} is the holder of the study lock. The <BR> keeps the second sentence on its own line.
     */
    @Key("EXCEPTION_CASES_SERIESDELETE_STUDY_LOCK_LOST_LOCKED_BY")
    @DefaultMessage("Study lock has been lost. Study is locked by {0}.<BR>Series has not been deleted.")
    String EXCEPTION_CASES_SERIESDELETE_STUDY_LOCK_LOST_LOCKED_BY(String lockedby);
    
    @Key("EXCEPTION_CASES_SPLIT_NO_RIGHTS")
    @DefaultMessage("You have no right to split studies")
    String EXCEPTION_CASES_SPLIT_NO_RIGHTS();
    
    @Key("EXCEPTION_CASES_SPLIT_READ_ONLY")
    @DefaultMessage("You cannot split a read-only study")
    String EXCEPTION_CASES_SPLIT_READ_ONLY();

    @Key("EXCEPTION_CASES_SPLIT_SHORTCUT")
    @DefaultMessage("Shortcut cannot be split")
    String EXCEPTION_CASES_SPLIT_SHORTCUT();
    
    @Key("EXCEPTION_CASES_SPLIT_SHORTCUT_CLICK")
    @DefaultMessage("Click on Continue to split the original study or click on Cancel to cancel split")
    String EXCEPTION_CASES_SPLIT_SHORTCUT_CLICK();
    
    @Key("EXCEPTION_CASES_SPLIT_SPLITTING_SHORTCUT")
    @DefaultMessage("Splitting shortcut")
    String EXCEPTION_CASES_SPLIT_SPLITTING_SHORTCUT();

    @Key("EXCEPTION_CASES_UNFINAL_ERROR")
    @DefaultMessage("Unfinal Error")
    String EXCEPTION_CASES_UNFINAL_ERROR();

    @Key("EXCEPTION_CASES_UNFINAL_NO_RIGHTS")
    @DefaultMessage("You don't have the rights to unfinal interpretations")
    String EXCEPTION_CASES_UNFINAL_NO_RIGHTS();

    @Key("EXCEPTION_CORRECTION_NO_SCHEDULER_RIGHTS")
    @DefaultMessage("You don't have permission to manipulate orders in the scheduler")
    String EXCEPTION_CORRECTION_NO_SCHEDULER_RIGHTS();

    /**
     * {0} receives the currentUserset value passed by the caller, which is placed right after
     * "Sorry".
     */
    @Key("EXCEPTION_CASES_SERIESEDIT_NO_RIGHTS")
    @DefaultMessage("Sorry {0}, you don't have the access rights to edit series.")
    String EXCEPTION_CASES_SERIESEDIT_NO_RIGHTS(String currentUserset);
    
    // -----------------------------------------------------------------------
    // Devices
    // -----------------------------------------------------------------------

    @Key("EXCEPTION_DEVICES_ADD_EXISTING_DEVICEID")
    @DefaultMessage("Device ID already exists!")
    String EXCEPTION_DEVICES_ADD_EXISTING_DEVICEID();

    @Key("EXCEPTION_DEVICES_AETITLE")
    @DefaultMessage("Invalid characters in AETitle!")
    String EXCEPTION_DEVICES_AETITLE();

    @Key("EXCEPTION_DEVICES_EDIT_DEVICEID_NOTFOUND")
    @DefaultMessage("There is no device with the given device id!")
    String EXCEPTION_DEVICES_EDIT_DEVICEID_NOTFOUND();
    
    @Key("EXCEPTION_DEVICES_ERROR_VALIDATING_MCS")
    @DefaultMessage("An error occurred while validating the new media creator server")
    String EXCEPTION_DEVICES_ERROR_VALIDATING_MCS();

    @Key("EXCEPTION_DEVICES_GENERATE_ORIGIN_MAP")
    @DefaultMessage("Unexpected error while generating map for Origin mount points!")
    String EXCEPTION_DEVICES_GENERATE_ORIGIN_MAP();

    @Key("EXCEPTION_DEVICES_LICENSE_EXCEPTION")
    @DefaultMessage("Device license error!")
    String EXCEPTION_DEVICES_LICENSE_EXCEPTION();
    
    /**
     * deviceId fills {0} inside the parentheses and myIP fills {1}, the address where that ID is
     * already configured.
     */
    @Key("EXCEPTION_DEVICES_MCS_EXISTS")
    @DefaultMessage("A media creator device with this ID ({0}) is already configured at {1}")
    String EXCEPTION_DEVICES_MCS_EXISTS(String deviceId, String myIP);

    @Key("EXCEPTION_DEVICES_PREV_OM_XMLPARSE")
    @DefaultMessage("Unable to read previous message settings of device!")
    String EXCEPTION_DEVICES_PREV_OM_XMLPARSE();

    @Key("EXCEPTION_DEVICES_PREV_XMLPARSE")
    @DefaultMessage("Unable to read previous webservice device settings!")
    String EXCEPTION_DEVICES_PREV_XMLPARSE();

    @Key("EXCEPTION_DEVICES_RECOLLECT_DOTCOM")
    @DefaultMessage("Unexpected error during Recollect Dotcom!")
    String EXCEPTION_DEVICES_RECOLLECT_DOTCOM();

    @Key("EXCEPTION_DEVICES_REMOVE_DEVICE_SQL")
    @DefaultMessage("Database error during removing device!")
    String EXCEPTION_DEVICES_REMOVE_DEVICE_SQL();

    @Key("EXCEPTION_DEVICES_REMOVE_DEVICE_XML")
    @DefaultMessage("XML parse error during removing device!")
    String EXCEPTION_DEVICES_REMOVE_DEVICE_XML();

    @Key("EXCEPTION_DEVICES_RESTART_DICOM")
    @DefaultMessage("Unexpected error during Restart Dicom!")
    String EXCEPTION_DEVICES_RESTART_DICOM();

    @Key("EXCEPTION_DEVICES_RESTART_REPLICATOR")
    @DefaultMessage("Unexpected error during Restart Replicator!")
    String EXCEPTION_DEVICES_RESTART_REPLICATOR();

    @Key("EXCEPTION_DEVICES_RESTART_TASKD")
    @DefaultMessage("Unexpected error during Restart Taskd!")
    String EXCEPTION_DEVICES_RESTART_TASKD();

    @Key("EXCEPTION_DEVICES_SAVE_SOP")
    @DefaultMessage("Unexpected error during the save of SOP Classes!")
    String EXCEPTION_DEVICES_SAVE_SOP();

    @Key("EXCEPTION_DEVICES_SAVE_XMLPARSE")
    @DefaultMessage("Unable to save webservice device settings!")
    String EXCEPTION_DEVICES_SAVE_XMLPARSE();

    @Key("EXCEPTION_DEVICES_UNKNOWN_HOST")
    @DefaultMessage("Unknown host")
    String EXCEPTION_DEVICES_UNKNOWN_HOST();
    
    // -----------------------------------------------------------------------
    // CDBurnToolbox
    // -----------------------------------------------------------------------

    @Key("EXCEPTION_CDBURNTOOLBOX_NEMPTY_NON_RW_MEDIUM")
    @DefaultMessage("Non-empty non-rewritable medium found in drive.<br> Replace it with a blank media.")
    String EXCEPTION_CDBURNTOOLBOX_NEMPTY_NON_RW_MEDIUM();

    /**
     * The trailing tab is part of the default text. Translations under this key need not keep it.
     */
    @Key("EXCEPTION_CDBURNTOOLBOX_NEMPTY_RW_MEDIUM")
    @DefaultMessage("Non-empty rewritable medium found in drive.<br> Replace it with a blank media, or erase it.\t")
    String EXCEPTION_CDBURNTOOLBOX_NEMPTY_RW_MEDIUM();

    /**
     * Each <br> starts a new line when the text is rendered as HTML.
     */
    @Key("EXCEPTION_CDBURNTOOLBOX_NO_MEDIUM_FOUND_IN_DRIVE")
    @DefaultMessage("No medium found in drive!<br> Please insert a blank media!")
    String EXCEPTION_CDBURNTOOLBOX_NO_MEDIUM_FOUND_IN_DRIVE();

    // -----------------------------------------------------------------------
    // DICOMToolbox
    // -----------------------------------------------------------------------
    
    @Key("EXCEPTION_DICOMTOOLBOX_ADD_DEVICE")
    @DefaultMessage("Add device Error")
    String EXCEPTION_DICOMTOOLBOX_ADD_DEVICE();
    
    @Key("EXCEPTION_DICOMTOOLBOX_AETITLE")
    @DefaultMessage("AETitle Error")
    String EXCEPTION_DICOMTOOLBOX_AETITLE();

    @Key("EXCEPTION_DICOMTOOLBOX_AETITLE_EXISTS")
    @DefaultMessage("AETitle exists")
    String EXCEPTION_DICOMTOOLBOX_AETITLE_EXISTS();
    
    /**
     * This default text also ends with a tab, while the related flag message below does not.
     */
    @Key("EXCEPTION_DICOMTOOLBOX_CIRCLE_DETECTED")
    @DefaultMessage("Circle detected\t")
    String EXCEPTION_DICOMTOOLBOX_CIRCLE_DETECTED();
    
    @Key("EXCEPTION_DICOMTOOLBOX_CIRCLE_TURN_FLAG_ON")
    @DefaultMessage("Circle would be created by turning this flag on")
    String EXCEPTION_DICOMTOOLBOX_CIRCLE_TURN_FLAG_ON();

    @Key("EXCEPTION_DICOMTOOLBOX_COERCION_SYNTAX")
    @DefaultMessage("Coercion Syntax Error Detected")
    String EXCEPTION_DICOMTOOLBOX_COERCION_SYNTAX();

    @Key("EXCEPTION_DICOMTOOLBOX_CONNECTION_TIMEOUT")
    @DefaultMessage("Connection timeout error")
    String EXCEPTION_DICOMTOOLBOX_CONNECTION_TIMEOUT();

    /**
     * Arguments fill the placeholders by position: devName goes into {0} and aet into {1}.
     * Swapping the parameters would swap them in the sentence.
     */
    @Key("EXCEPTION_DICOMTOOLBOX_DEVICE_EXISTS_IP_AETITLE")
    @DefaultMessage("A device {0} already exists with this IP address and {1}.")
    String EXCEPTION_DICOMTOOLBOX_DEVICE_EXISTS_IP_AETITLE(String devName, String aet);
    
    /**
     * Java turns "\\n" into a visible backslash and "n", while "\t" becomes a real tab character.
     * The user therefore sees the list of forbidden characters with "\n" spelled out and a tab in
     * it. {0} is the name of the field that failed the check.
     */
    @Key("EXCEPTION_DICOMTOOLBOX_DEVICE_INVALID_CHARS")
    @DefaultMessage("{0} should not be empty and may not contain ()',\" \\n\t=#@ characters.")
    String EXCEPTION_DICOMTOOLBOX_DEVICE_INVALID_CHARS(String key);

    @Key("EXCEPTION_DICOMTOOLBOX_DOTCOM_INFO_NOT_COLLECTED")
    @DefaultMessage("Dotcom info could not be collected")
    String EXCEPTION_DICOMTOOLBOX_DOTCOM_INFO_NOT_COLLECTED();

    @Key("EXCEPTION_DICOMTOOLBOX_HOST_IP_EMPTY")
    @DefaultMessage("Host/IP should not be empty.")
    String EXCEPTION_DICOMTOOLBOX_HOST_IP_EMPTY();

    @Key("EXCEPTION_DICOMTOOLBOX_HOSTNAME_ERROR")
    @DefaultMessage("Hostname Error")
    String EXCEPTION_DICOMTOOLBOX_HOSTNAME_ERROR();

    @Key("EXCEPTION_DICOMTOOLBOX_ID_UNIQUE")
    @DefaultMessage("Make sure that the ID is unique.")
    String EXCEPTION_DICOMTOOLBOX_ID_UNIQUE();

    @Key("EXCEPTION_DICOMTOOLBOX_INVALID_DEVICE_ID")
    @DefaultMessage("Invalid device ID")
    String EXCEPTION_DICOMTOOLBOX_INVALID_DEVICE_ID();

    @Key("EXCEPTION_DICOMTOOLBOX_INVALID_DEVICE_SPECIFIED")
    @DefaultMessage("Invalid device specified: {0}")
    String EXCEPTION_DICOMTOOLBOX_INVALID_DEVICE_SPECIFIED(String devName);
    
    @Key("EXCEPTION_DICOMTOOLBOX_INVALID_TRIGGER_EVENT")
    @DefaultMessage("Invalid trigger event (obj type)")
    String EXCEPTION_DICOMTOOLBOX_INVALID_TRIGGER_EVENT();
       
    /**
     * Text for the DcReg field. The two messages below cover the Dicom field and a general case,
     * so callers pick the one matching the field that failed.
     */
    @Key("EXCEPTION_DICOMTOOLBOX_MAX_CONNECTIONS_DBASEREG_EMPTY_INVALID")
    @DefaultMessage("DcReg Max.Connections should be empty or an integer.")
    String EXCEPTION_DICOMTOOLBOX_MAX_CONNECTIONS_DBASEREG_EMPTY_INVALID();
    
    @Key("EXCEPTION_DICOMTOOLBOX_MAX_CONNECTIONS_DICOM_EMPTY_INVALID")
    @DefaultMessage("Dicom Max.Connections should be empty or an integer.")
    String EXCEPTION_DICOMTOOLBOX_MAX_CONNECTIONS_DICOM_EMPTY_INVALID();

    @Key("EXCEPTION_DICOMTOOLBOX_MAX_CONNECTIONS_EMPTY_INVALID")
    @DefaultMessage("Max.Connections should be empty or an integer.")
    String EXCEPTION_DICOMTOOLBOX_MAX_CONNECTIONS_EMPTY_INVALID();
    
    // -----------------------------------------------------------------------
    // General
    // -----------------------------------------------------------------------

    @Key("EXCEPTION_CD_BURNCD_NO_LICENSE")
    @DefaultMessage("You do not have license to burn CDs.")
    String EXCEPTION_CD_BURNCD_NO_LICENSE();
        
    /**
     * {0} carries the error details from the failed check.
     */
    @Key("EXCEPTION_CHECKING_OWNER")
    @DefaultMessage("An error occurred while checking owner device: {0}")
    String EXCEPTION_CHECKING_OWNER(String errorDetails);
    
    /**
     * {0} receives grupName, the group whose deletion failed.
     */
    @Key("EXCEPTION_CHGROUP_ERROR_DELETE")
    @DefaultMessage("An error occurred while deleting group: {0}")
    String EXCEPTION_CHGROUP_ERROR_DELETE(String grupName);

    @Key("EXCEPTION_CHILD_DEVICE_NOT_FOUND")
    @DefaultMessage("Child device not found")
    String EXCEPTION_CHILD_DEVICE_NOT_FOUND();
    
    @Key("EXCEPTION_CHUSER_ERROR_DELETE")
    @DefaultMessage("An error occurred while deleting user")
    String EXCEPTION_CHUSER_ERROR_DELETE();

    /**
     * Both arguments are Strings, so the caller formats the count itself. For example, "5" and
     * "users" give "You have a license for only 5 users on your system".
     */
    @Key("EXCEPTION_CHUSER_ERROR_LICENSE")
    @DefaultMessage("You have a license for only {0} {1} on your system")
    String EXCEPTION_CHUSER_ERROR_LICENSE(String n, String licName);

    @Key("EXCEPTION_CHUSER_ERROR_LICENSE_CONTACT")
    @DefaultMessage("Contact {0} to obtain more user licenses")
    String EXCEPTION_CHUSER_ERROR_LICENSE_CONTACT(String licContact);

    @Key("EXCEPTION_CIRCLE_ON_DOTCOM")
    @DefaultMessage("There is a circle in the dotcom tree")
    String EXCEPTION_CIRCLE_ON_DOTCOM();

    @Key("EXCEPTION_CONFIGURATION_DOES_NOT_CONTAINS_INFO")
    @DefaultMessage("Dotcom configuration does not contain information on current device")
    String EXCEPTION_CONFIGURATION_DOES_NOT_CONTAINS_INFO();
    
    /**
     * The escaped quotes put the archive server name in double quotes in the shown text.
     */
    @Key("EXCEPTION_CONNECTING_TO_ARCHIVE")
    @DefaultMessage("An error occurred while connecting to the archive server (\"{0}\")")
    String EXCEPTION_CONNECTING_TO_ARCHIVE(String archiveServ);

    /**
     * {0} is the name of the context entry that could not be found.
     */
    @Key("EXCEPTION_CONTEXT_MISSING_MESSAGE")
    @DefaultMessage("This page has been expired (entry {0} is missing)")
    String EXCEPTION_CONTEXT_MISSING_MESSAGE(String entry);

    /**
     * The text carries HTML markup (<i>, <b>, <br>), so it only reads correctly where the caller
     * renders HTML. {0} receives the caller's label for the browser's back button and is shown in
     * bold.
     */
    @Key("EXCEPTION_CONTEXT_MISSING_TIP")
    @DefaultMessage("<i>This error usually occurs when using the </i><b>{0}</b><i> button of the browser window, or when timing out.<br>")
    String EXCEPTION_CONTEXT_MISSING_TIP(String back);    

    @Key("EXCEPTION_COPY_SELECT_ONE")
    @DefaultMessage("Please, select at least one setting to copy.")
    String EXCEPTION_COPY_SELECT_ONE();
        
    @Key("EXCEPTION_COULD_NOT_COLLECT_DOTCOM_DATA")
    @DefaultMessage("Could not collect Dotcom data!")
    String EXCEPTION_COULD_NOT_COLLECT_DOTCOM_DATA();

    @Key("EXCEPTION_COULD_NOT_DET_ROUTE_TWD")
    @DefaultMessage("Could not determine route toward {0}")
    String EXCEPTION_COULD_NOT_DET_ROUTE_TWD(String address);
    
    /**
     * The space after {0} is part of the message, so anything appended by a caller starts after
     * it.
     */
    @Key("EXCEPTION_COULD_NOT_GET_LOCK")
    @DefaultMessage("Could not get lock for study {0} ")
    String EXCEPTION_COULD_NOT_GET_LOCK(String studyId);
    
    @Key("EXCEPTION_COULD_NOT_UPGRADE_STORESTATE")
    @DefaultMessage("Could not upgrade storestate.rec to new version")
    String EXCEPTION_COULD_NOT_UPGRADE_STORESTATE();
    
    /**
     * Same form as the owner check message above, but for SQL failures while determining the
     * owner.
     */
    @Key("EXCEPTION_DETERMINING_OWNER")
    @DefaultMessage("An SQL error occurred while determining owner device: {0}")
    String EXCEPTION_DETERMINING_OWNER(String errorDetails);
}
