package com.calretro.pacs.modules.gwt.localize.shared;

import com.google.gwt.i18n.client.LocalizableResource;

/**
 * Localized messages shown by the user interface.
 */
public interface Messages extends com.google.gwt.i18n.client.Messages {
    /**
     * This has the same default text as ACTIONS_POST_PROCESS, but a separate key. Each can
     * therefore be translated independently without affecting the other.
     */
    @DefaultMessage("Post Process")
    @Key("ACTIONS_COMPRESS")
    String ACTIONS_COMPRESS();

    @DefaultMessage("Compress Data")
    @Key("ACTIONS_COMPRESS_DATA")
    String ACTIONS_COMPRESS_DATA();

    @DefaultMessage("Compression format")
    @Key("ACTIONS_COMPRESS_DATA_COMPRESSION_TYPE_LABEL")
    String ACTIONS_COMPRESS_DATA_COMPRESSION_TYPE_LABEL();

    /**
     * The three compression format labels are separate keys, so each can be localized on its own.
     */
    @DefaultMessage("JPEG 2000 Lossless")
    @Key("ACTIONS_COMPRESS_DATA_JPEG_2000_LOSSLESS")
    String ACTIONS_COMPRESS_DATA_JPEG_2000_LOSSLESS();

    @DefaultMessage("JPEG 2000 Lossy")
    @Key("ACTIONS_COMPRESS_DATA_JPEG_2000_LOSSY")
    String ACTIONS_COMPRESS_DATA_JPEG_2000_LOSSY();

    @DefaultMessage("JPEG Lossless")
    @Key("ACTIONS_COMPRESS_DATA_JPEG_LOSSLESS")
    String ACTIONS_COMPRESS_DATA_JPEG_LOSSLESS();

    @DefaultMessage("Override size difference")
    @Key("ACTIONS_COMPRESS_DATA_KEEP_ORIGINAL_LABEL")
    String ACTIONS_COMPRESS_DATA_KEEP_ORIGINAL_LABEL();

    /**
     * These override choices share the ACTIONS_COMPRESS_DATA_OVERRIDE prefix with the label at
     * ACTIONS_COMPRESS_DATA_OVERRIDE_LABEL. The prefix is how they are grouped in the translation
     * files.
     */
    @DefaultMessage("Always")
    @Key("ACTIONS_COMPRESS_DATA_OVERRIDE_ALWAYS")
    String ACTIONS_COMPRESS_DATA_OVERRIDE_ALWAYS();

    @DefaultMessage("If not in a supported compression format")
    @Key("ACTIONS_COMPRESS_DATA_OVERRIDE_ARCHIVE")
    String ACTIONS_COMPRESS_DATA_OVERRIDE_ARCHIVE();

    @DefaultMessage("Override current compression")
    @Key("ACTIONS_COMPRESS_DATA_OVERRIDE_LABEL")
    String ACTIONS_COMPRESS_DATA_OVERRIDE_LABEL();

    @DefaultMessage("Only if uncompressed")
    @Key("ACTIONS_COMPRESS_DATA_OVERRIDE_UNCOMPRESSED")
    String ACTIONS_COMPRESS_DATA_OVERRIDE_UNCOMPRESSED();

    @DefaultMessage("Post process for")
    @Key("ACTIONS_COMPRESS_MODE")
    String ACTIONS_COMPRESS_MODE();

    @DefaultMessage("HTTP Data Mode (CW1)")
    @Key("ACTIONS_COMPRESS_MODE_CW1")
    String ACTIONS_COMPRESS_MODE_CW1();

    @DefaultMessage("Stream Data Mode (CW3)")
    @Key("ACTIONS_COMPRESS_MODE_CW3")
    String ACTIONS_COMPRESS_MODE_CW3();

    @DefaultMessage("Stream Data Mode (JP2K)")
    @Key("ACTIONS_COMPRESS_MODE_J2K")
    String ACTIONS_COMPRESS_MODE_J2K();

    @DefaultMessage("Copy")
    @Key("ACTIONS_COPY")
    String ACTIONS_COPY();

    @DefaultMessage("Target")
    @Key("ACTIONS_COPY_TARGET")
    String ACTIONS_COPY_TARGET();

    @DefaultMessage("Worklist")
    @Key("ACTIONS_COPY_WORKLIST")
    String ACTIONS_COPY_WORKLIST();

    @DefaultMessage("Edit")
    @Key("ACTIONS_EDIT")
    String ACTIONS_EDIT();

    @DefaultMessage("Fax Report")
    @Key("ACTIONS_FAX_REPORT")
    String ACTIONS_FAX_REPORT();

    @DefaultMessage("Fax images")
    @Key("ACTIONS_FAX_REPORT_IMAGES")
    String ACTIONS_FAX_REPORT_IMAGES();

    @DefaultMessage("Line Access Numbers")
    @Key("ACTIONS_FAX_REPORT_LINE_ACCESS_NUMBERS")
    String ACTIONS_FAX_REPORT_LINE_ACCESS_NUMBERS();

    @DefaultMessage("Fax Number")
    @Key("ACTIONS_FAX_REPORT_NUMBER")
    String ACTIONS_FAX_REPORT_NUMBER();

    /**
     * This is shown when the field has no content at all, separately from the too-short message
     * below.
     */
    @DefaultMessage("The Fax Number field cannot be empty")
    @Key("ACTIONS_FAX_REPORT_NUMBER_EMPTY")
    String ACTIONS_FAX_REPORT_NUMBER_EMPTY();

    /**
     * The digit count appears only in this text. Any change to the length limit enforced elsewhere
     * has to be mirrored here by hand.
     */
    @DefaultMessage("The Fax Number field must contain at least 6 digits")
    @Key("ACTIONS_FAX_REPORT_NUMBER_SHORT")
    String ACTIONS_FAX_REPORT_NUMBER_SHORT();

    @DefaultMessage("Referring Physician")
    @Key("ACTIONS_FAX_REPORT_REF_PHYSICIAN")
    String ACTIONS_FAX_REPORT_REF_PHYSICIAN();

    @DefaultMessage("Study field")
    @Key("ACTIONS_FAX_REPORT_STUDY_FIELD")
    String ACTIONS_FAX_REPORT_STUDY_FIELD();

    @DefaultMessage("Forward")
    @Key("ACTIONS_FORWARD")
    String ACTIONS_FORWARD();

    @DefaultMessage("Host is unknown!")
    @Key("ACTIONS_FORWARD_HOST_UNKNOWN")
    String ACTIONS_FORWARD_HOST_UNKNOWN();

    @DefaultMessage("A Target must be selected")
    @Key("ACTIONS_FORWARD_NEED_TARGET")
    String ACTIONS_FORWARD_NEED_TARGET();

    @DefaultMessage("Report only")
    @Key("ACTIONS_FORWARD_REPORT_ONLY")
    String ACTIONS_FORWARD_REPORT_ONLY();

    @DefaultMessage("Targets")
    @Key("ACTIONS_FORWARD_TARGETS")
    String ACTIONS_FORWARD_TARGETS();

    @DefaultMessage("Thumbnails only (Viewer only)")
    @Key("ACTIONS_FORWARD_THUMBNAILS_ONLY")
    String ACTIONS_FORWARD_THUMBNAILS_ONLY();

    @DefaultMessage("Updates")
    @Key("ACTIONS_FORWARD_UPDATES")
    String ACTIONS_FORWARD_UPDATES();

    @DefaultMessage("Notify")
    @Key("ACTIONS_NOTIFY")
    String ACTIONS_NOTIFY();

    @DefaultMessage("E-mail")
    @Key("ACTIONS_NOTIFY_EMAIL")
    String ACTIONS_NOTIFY_EMAIL();

    /**
     * {0} is groupName and {1} is item. This follows the same index binding as the user variant,
     * so a translation may reorder the words but not drop either index.
     */
    @DefaultMessage("the {0} group''s {1}")
    @Key("ACTIONS_NOTIFY_GROUP_LIST_DISP")
    String ACTIONS_NOTIFY_GROUP_LIST_DISP(String groupName, String item);

    @DefaultMessage("No license for notify action")
    @Key("ACTIONS_NOTIFY_NO_LICENSE")
    String ACTIONS_NOTIFY_NO_LICENSE();

    @DefaultMessage("Running notify")
    @Key("ACTIONS_NOTIFY_RUNNING_NOTIFY")
    String ACTIONS_NOTIFY_RUNNING_NOTIFY();

    @DefaultMessage("Users with no valid e-mail")
    @Key("ACTIONS_NOTIFY_USERS_NO_VALID_EMAIL")
    String ACTIONS_NOTIFY_USERS_NO_VALID_EMAIL();

    /**
     * Placeholders are bound by index: {0} is userName and {1} is item. A translation may move
     * them around, but it must keep both indices.
     */
    @DefaultMessage("{0}''s {1}")
    @Key("ACTIONS_NOTIFY_USER_LIST_DISP")
    String ACTIONS_NOTIFY_USER_LIST_DISP(String userName, String item);

    @DefaultMessage("Post Process")
    @Key("ACTIONS_POST_PROCESS")
    String ACTIONS_POST_PROCESS();

    @DefaultMessage("Prefetch")
    @Key("ACTIONS_PREFETCH")
    String ACTIONS_PREFETCH();

    @DefaultMessage("Prepare study")
    @Key("ACTIONS_PREPARE_STUDY")
    String ACTIONS_PREPARE_STUDY();

    @DefaultMessage("Print Report")
    @Key("ACTIONS_PRINT_REPORT")
    String ACTIONS_PRINT_REPORT();

    @DefaultMessage("Print images")
    @Key("ACTIONS_PRINT_REPORT_PRINT_IMAGES")
    String ACTIONS_PRINT_REPORT_PRINT_IMAGES();

    @DefaultMessage("Select printer")
    @Key("ACTIONS_PRINT_REPORT_SELECT_PRINTER")
    String ACTIONS_PRINT_REPORT_SELECT_PRINTER();

    @DefaultMessage("Purge")
    @Key("ACTIONS_PURGE")
    String ACTIONS_PURGE();

    /**
     * This has the same default text as ACTIONS_PURGE_IMMEDIATE, but a separate key. Changing one
     * translation leaves the other unchanged.
     */
    @DefaultMessage("Immediate")
    @Key("ACTIONS_PURGE_DELETEMODE_IMMEDIATE")
    String ACTIONS_PURGE_DELETEMODE_IMMEDIATE();

    @DefaultMessage("Obsolete")
    @Key("ACTIONS_PURGE_DELETEMODE_OBSOLETE")
    String ACTIONS_PURGE_DELETEMODE_OBSOLETE();

    @DefaultMessage("Simple")
    @Key("ACTIONS_PURGE_DELETEMODE_SIMPLE")
    String ACTIONS_PURGE_DELETEMODE_SIMPLE();

    /**
     * {0} receives the action name, so the warning names whichever action is being enabled. A
     * translation must keep {0} somewhere in the text.
     */
    @DefaultMessage("Warning: enabling {0} action for this list will keep deleting/marking for deletion every file that matches the filter criteria of this list. If used incorrectly, this can result in permanent data loss.")
    @Key("ACTIONS_PURGE_ENABLE_WARNING")
    String ACTIONS_PURGE_ENABLE_WARNING(String actionName);

    @DefaultMessage("Immediate")
    @Key("ACTIONS_PURGE_IMMEDIATE")
    String ACTIONS_PURGE_IMMEDIATE();

    @DefaultMessage("Keep report")
    @Key("ACTIONS_PURGE_KEEP_REPORT")
    String ACTIONS_PURGE_KEEP_REPORT();

    @DefaultMessage("Mark as deletable only")
    @Key("ACTIONS_PURGE_MARK_AS_DELETABLE_ONLY")
    String ACTIONS_PURGE_MARK_AS_DELETABLE_ONLY();

    @DefaultMessage("Purge matching objects")
    @Key("ACTIONS_PURGE_MATCHING_OBJ")
    String ACTIONS_PURGE_MATCHING_OBJ();

    @DefaultMessage("Cold only")
    @Key("ACTIONS_REHEAT_COLD_ONLY")
    String ACTIONS_REHEAT_COLD_ONLY();

    @DefaultMessage("Delete mode")
    @Key("ACTIONS_REHEAT_DELETE_MODE")
    String ACTIONS_REHEAT_DELETE_MODE();

    @DefaultMessage("Preserve cache time")
    @Key("ACTIONS_REHEAT_PRESERVE_CACHE")
    String ACTIONS_REHEAT_PRESERVE_CACHE();

    @DefaultMessage("Relative priority")
    @Key("ACTIONS_REHEAT_REL_PRI")
    String ACTIONS_REHEAT_REL_PRI();

    @DefaultMessage("Retrieve")
    @Key("ACTIONS_RETRIEVE")
    String ACTIONS_RETRIEVE();

    @DefaultMessage("Force retrieving local studies")
    @Key("ACTIONS_RETRIEVE_FORCE_RETRIEVE")
    String ACTIONS_RETRIEVE_FORCE_RETRIEVE();

    @DefaultMessage("Stop Sending Updates")
    @Key("ACTIONS_STOP_SENDING_UPDATES")
    String ACTIONS_STOP_SENDING_UPDATES();

    /**
     * The entities are plain characters in the returned string, so they show as non-breaking
     * spaces only when the text is inserted as HTML. As plain text they appear literally as
     * "&nbsp;".
     */
    @DefaultMessage("Stop&nbsp;sending&nbsp;updates&nbsp;to")
    @Key("ACTIONS_STOP_SENDING_UPDATES_TARGETS")
    String ACTIONS_STOP_SENDING_UPDATES_TARGETS();

    @DefaultMessage("No settings were found!")
    @Key("ADMINPREFS_NOSETTINGS")
    String ADMINPREFS_NOSETTINGS();

    @DefaultMessage("Preferences")
    @Key("ADMINPREFS_PAGETITLE")
    String ADMINPREFS_PAGETITLE();

    @DefaultMessage("Select settings owner")
    @Key("ADMINPREFS_PREF_OWNER_SELECT_FIXED_TITLE")
    String ADMINPREFS_PREF_OWNER_SELECT_FIXED_TITLE();

    @DefaultMessage("Preferences")
    @Key("ADMINPREFS_SETTINGSROOT")
    String ADMINPREFS_SETTINGSROOT();

    @DefaultMessage("Select settings")
    @Key("ADMINPREFS_SETTINGS_SELECT")
    String ADMINPREFS_SETTINGS_SELECT();

    /**
     * This explains to the user why the server level of the timezone preference stays read-only
     * while group and user levels can still be edited.
     */
    @DefaultMessage("Only group and user level of Timezone preference can be edited.")
    @Key("ADMINPREFS_SETTINGS_SERVERTZ_CHANGED")
    String ADMINPREFS_SETTINGS_SERVERTZ_CHANGED();

    @DefaultMessage("Source and target preferences have different default values. Changing settings to use default value might change the targets''effective setting to a value different from the default values visible on this page.")
    @Key("ADMINPREFS_SETTINGS_SUMMARY_DEFAULT_NOTE")
    String ADMINPREFS_SETTINGS_SUMMARY_DEFAULT_NOTE();

    @DefaultMessage("Error occurred during preferences save.")
    @Key("ADMINPREFS_SETTINGS_SUMMARY_FAILED")
    String ADMINPREFS_SETTINGS_SUMMARY_FAILED();

    @DefaultMessage("No setting is selected.")
    @Key("ADMINPREFS_SETTINGS_SUMMARY_NO_SETTING")
    String ADMINPREFS_SETTINGS_SUMMARY_NO_SETTING();

    @DefaultMessage("No target is selected.")
    @Key("ADMINPREFS_SETTINGS_SUMMARY_NO_TARGET")
    String ADMINPREFS_SETTINGS_SUMMARY_NO_TARGET();

    @DefaultMessage("Preference changes were successfully saved.")
    @Key("ADMINPREFS_SETTINGS_SUMMARY_SUCCESS")
    String ADMINPREFS_SETTINGS_SUMMARY_SUCCESS();

    @DefaultMessage("Unexpected error occurred during preferences save.")
    @Key("ADMINPREFS_SETTINGS_SUMMARY_UNEXPECTEDERROR")
    String ADMINPREFS_SETTINGS_SUMMARY_UNEXPECTEDERROR();

    @DefaultMessage("Load settings of")
    @Key("ADMINPREFS_SOURCE_TITLE")
    String ADMINPREFS_SOURCE_TITLE();

    @DefaultMessage("Toggle summary")
    @Key("ADMINPREFS_SUMMARY_BUTTON_HINT")
    String ADMINPREFS_SUMMARY_BUTTON_HINT();

    @DefaultMessage("Summary")
    @Key("ADMINPREFS_SUMMARY_TITLE")
    String ADMINPREFS_SUMMARY_TITLE();

    @DefaultMessage("Change settings to")
    @Key("ADMINPREFS_TARGETS_TITLE")
    String ADMINPREFS_TARGETS_TITLE();

    /**
     * Both counts arrive as already-formatted strings. No plural handling or number formatting
     * happens here, so "Users(1)" and "Users(5)" use the same wording.
     */
    @DefaultMessage("Users({0}) and Groups({1})")
    @Key("ADMINPREFS_TARGET_LIST")
    String ADMINPREFS_TARGET_LIST(String userCount, String groupCount);

    /**
     * This takes the same two arguments in the same order as ADMINPREFS_TARGET_LIST. The only
     * difference is the extra text for the server default.
     */
    @DefaultMessage("Users({0}) and Groups({1}) and the Server Default")
    @Key("ADMINPREFS_TARGET_LIST_SERVERDEFAULT")
    String ADMINPREFS_TARGET_LIST_SERVERDEFAULT(String userCount,
            String groupCount);

    @DefaultMessage("Failed")
    @Key("AJAX_BUTTON_FAILED")
    String AJAX_BUTTON_FAILED();

    @DefaultMessage("Successful")
    @Key("AJAX_BUTTON_SUCCESSFUL")
    String AJAX_BUTTON_SUCCESSFUL();

    @DefaultMessage("Cancel editing")
    @Key("ALT_CANCEL_EDITING")
    String ALT_CANCEL_EDITING();

    @DefaultMessage("Change Printer Configuration File")
    @Key("ALT_CHANGE_PRINTER_CONFIG_FILE")
    String ALT_CHANGE_PRINTER_CONFIG_FILE();

    @DefaultMessage("Save Device")
    @Key("ALT_SAVE_DEVICE")
    String ALT_SAVE_DEVICE();

    @DefaultMessage("Save General settings of DICOM services")
    @Key("ALT_SAVE_GENERAL_SETTINGS_DICOM_SERVICES")
    String ALT_SAVE_GENERAL_SETTINGS_DICOM_SERVICES();

    @DefaultMessage("Set HL7 messages")
    @Key("ALT_SET_HL7_MESSAGES")
    String ALT_SET_HL7_MESSAGES();

    @DefaultMessage("Add Device")
    @Key("ALT_TEXT_ADD_DEVICE")
    String ALT_TEXT_ADD_DEVICE();

    @DefaultMessage("Add New Document Type")
    @Key("ALT_TEXT_ADD_DOCTYPE")
    String ALT_TEXT_ADD_DOCTYPE();

/*
    ###########################################$$
    # @Messages Interface                     $$
    # Interface to handle localization        $$
    ###########################################$$
*/

    //--------------------------------
    //---------------- ALT ----------------
    //--------------------------------
    @DefaultMessage("Add new facility")
    @Key("ALT_TEXT_ADD_FACILITY")
    String ALT_TEXT_ADD_FACILITY();

    /**
     * The key says ICD9 while the text says "ICD Code". Translations attach to the key, so
     * changing the wording here does not require renaming the key, and renaming the key would
     * orphan existing entries.
     */
    @DefaultMessage("Add New ICD Code")
    @Key("ALT_TEXT_ADD_ICD9")
    String ALT_TEXT_ADD_ICD9();

    @DefaultMessage("Add New Insurance Provider")
    @Key("ALT_TEXT_ADD_INSURANCE")
    String ALT_TEXT_ADD_INSURANCE();

    @DefaultMessage("Add new LDAP configuration")
    @Key("ALT_TEXT_ADD_LDAP_CONFIG")
    String ALT_TEXT_ADD_LDAP_CONFIG();

    @DefaultMessage("Add New Location")
    @Key("ALT_TEXT_ADD_LOCATION")
    String ALT_TEXT_ADD_LOCATION();

    @DefaultMessage("Add New Category")
    @Key("ALT_TEXT_ADD_NEW_CAT")
    String ALT_TEXT_ADD_NEW_CAT();

    @DefaultMessage("Add new folder")
    @Key("ALT_TEXT_ADD_NEW_FOLDER")
    String ALT_TEXT_ADD_NEW_FOLDER();

    @DefaultMessage("Add New Router")
    @Key("ALT_TEXT_ADD_NEW_ROUTER")
    String ALT_TEXT_ADD_NEW_ROUTER();

    @DefaultMessage("Add New Order")
    @Key("ALT_TEXT_ADD_ORDER")
    String ALT_TEXT_ADD_ORDER();

    @DefaultMessage("Add New Patient")
    @Key("ALT_TEXT_ADD_PATIENT")
    String ALT_TEXT_ADD_PATIENT();

    @DefaultMessage("Add New Referring Physician")
    @Key("ALT_TEXT_ADD_PHYSICIAN")
    String ALT_TEXT_ADD_PHYSICIAN();

    @DefaultMessage("Add New Procedure")
    @Key("ALT_TEXT_ADD_PROCEDURE")
    String ALT_TEXT_ADD_PROCEDURE();

    @DefaultMessage("Apply Merge")
    @Key("ALT_TEXT_APPLY_MERGE")
    String ALT_TEXT_APPLY_MERGE();

    @DefaultMessage("Back")
    @Key("ALT_TEXT_BACK")
    String ALT_TEXT_BACK();

    @DefaultMessage("Back to Previous Selection")
    @Key("ALT_TEXT_BACK_TO_PREVIOUS_SELECTION")
    String ALT_TEXT_BACK_TO_PREVIOUS_SELECTION();

    @DefaultMessage("Back to QC List page")
    @Key("ALT_TEXT_BACK_TO_QC_LIST")
    String ALT_TEXT_BACK_TO_QC_LIST();

    @DefaultMessage("Back to user list")
    @Key("ALT_TEXT_BACK_TO_USER_LIST")
    String ALT_TEXT_BACK_TO_USER_LIST();

    @DefaultMessage("Batch")
    @Key("ALT_TEXT_BATCH")
    String ALT_TEXT_BATCH();

    @DefaultMessage("Cancel")
    @Key("ALT_TEXT_CANCEL")
    String ALT_TEXT_CANCEL();

    @DefaultMessage("Cancel Order Creation")
    @Key("ALT_TEXT_CANCEL_ORDER_CREATION")
    String ALT_TEXT_CANCEL_ORDER_CREATION();

    @DefaultMessage("Changed")
    @Key("ALT_TEXT_CHANGED")
    String ALT_TEXT_CHANGED();

    @DefaultMessage("Continue")
    @Key("ALT_TEXT_CONTINUE")
    String ALT_TEXT_CONTINUE();

    @DefaultMessage("Copy User")
    @Key("ALT_TEXT_COPY_FIELDS")
    String ALT_TEXT_COPY_FIELDS();

    @DefaultMessage("Copy settings")
    @Key("ALT_TEXT_COPY_SETTINGS")
    String ALT_TEXT_COPY_SETTINGS();

    @DefaultMessage("Copy user")
    @Key("ALT_TEXT_COPY_USER")
    String ALT_TEXT_COPY_USER();

    @DefaultMessage("Create new group")
    @Key("ALT_TEXT_CREATE_GROUP")
    String ALT_TEXT_CREATE_GROUP();

    @DefaultMessage("Create new message")
    @Key("ALT_TEXT_CREATE_NEW_MESSAGE")
    String ALT_TEXT_CREATE_NEW_MESSAGE();


    @DefaultMessage("Create New Patient")
    @Key("ALT_TEXT_CREATE_NEW_PATIENT")
    String ALT_TEXT_CREATE_NEW_PATIENT();

    /**
     * The text is a message pattern, so {0} is filled from the first parameter, regionTitle. Every
     * translation must keep {0}, because it is the only place the argument appears. A literal
     * apostrophe in this pattern or its translations must be written as two single quotes; a lone
     * quote starts a quoted section and hides the placeholder that follows it.
     */
    @DefaultMessage("Create New {0}")
    @Key("ALT_TEXT_CREATE_NEW_X")
    String ALT_TEXT_CREATE_NEW_X(String regionTitle);

    @DefaultMessage("Create new user")
    @Key("ALT_TEXT_CREATE_USER")
    String ALT_TEXT_CREATE_USER();


    @DefaultMessage("Delete Attachment")
    @Key("ALT_TEXT_DELETE_ATTACHMENT")
    String ALT_TEXT_DELETE_ATTACHMENT();


    /**
     * This differs from ALT_TEXT_DELETE_ATTACHMENT only in capitalization. Each key resolves on
     * its own, so a translation must be supplied for both, and merging them would change the text
     * at every caller of whichever key is dropped.
     */
    @DefaultMessage("Delete attachment")
    @Key("ALT_TEXT_DELETE_ATTACHMENT_NO_CAPITALIZE")
    String ALT_TEXT_DELETE_ATTACHMENT_NO_CAPITALIZE();

    @DefaultMessage("Delete Category")
    @Key("ALT_TEXT_DELETE_CATEGORY")
    String ALT_TEXT_DELETE_CATEGORY();

    @DefaultMessage("Delete object")
    @Key("ALT_TEXT_DELETE_OBJECT")
    String ALT_TEXT_DELETE_OBJECT();

    @DefaultMessage("Delete Series")
    @Key("ALT_TEXT_DELETE_SERIES")
    String ALT_TEXT_DELETE_SERIES();

    /**
     * The two spaces inside the text are also returned exactly as written.
     */
    @DefaultMessage("Detach shortcut  of")
    @Key("ALT_TEXT_DETACH_SHORTCUT_OF")
    String ALT_TEXT_DETACH_SHORTCUT_OF();

    @DefaultMessage("Edit attachment")
    @Key("ALT_TEXT_EDIT_ATTACHMENT")
    String ALT_TEXT_EDIT_ATTACHMENT();

    @DefaultMessage("Edit Category")
    @Key("ALT_TEXT_EDIT_CATEGORY")
    String ALT_TEXT_EDIT_CATEGORY();

    @DefaultMessage("Edit Fields")
    @Key("ALT_TEXT_EDIT_FIELDS")
    String ALT_TEXT_EDIT_FIELDS();

    @DefaultMessage("Edit on the owner device")
    @Key("ALT_TEXT_EDIT_ON_OWNER_DEVICE")
    String ALT_TEXT_EDIT_ON_OWNER_DEVICE();

    @DefaultMessage("Edit Series")
    @Key("ALT_TEXT_EDIT_SERIES")
    String ALT_TEXT_EDIT_SERIES();

    @DefaultMessage("Edit Values")
    @Key("ALT_TEXT_EDIT_VALUES")
    String ALT_TEXT_EDIT_VALUES();

    /**
     * "All priors" and "relevant priors" use different capitalization. Each string is returned
     * exactly as given, so callers get the case shown here.
     */
    @DefaultMessage("All priors")
    @Key("ALT_TEXT_EXPANDED_ALL_PRIOR")
    String ALT_TEXT_EXPANDED_ALL_PRIOR();

    @DefaultMessage("Expanded by")
    @Key("ALT_TEXT_EXPANDED_BY")
    String ALT_TEXT_EXPANDED_BY();

    @DefaultMessage("relevant priors")
    @Key("ALT_TEXT_EXPANDED_RELEVANT")
    String ALT_TEXT_EXPANDED_RELEVANT();

    @DefaultMessage("Filter")
    @Key("ALT_TEXT_FILTER")
    String ALT_TEXT_FILTER();

    @DefaultMessage("Filters")
    @Key("ALT_TEXT_FILTERS")
    String ALT_TEXT_FILTERS();

    @DefaultMessage("Forward")
    @Key("ALT_TEXT_FORWARD")
    String ALT_TEXT_FORWARD();

    @DefaultMessage("Get selected studies")
    @Key("ALT_TEXT_GET_SELECTED_STUDIES")
    String ALT_TEXT_GET_SELECTED_STUDIES();

    @DefaultMessage("Hide Deleted")
    @Key("ALT_TEXT_HIDE_DELETED")
    String ALT_TEXT_HIDE_DELETED();

    @DefaultMessage("Hide Task Summary")
    @Key("ALT_TEXT_HIDE_SUMMARY")
    String ALT_TEXT_HIDE_SUMMARY();

    @DefaultMessage("List Studies")
    @Key("ALT_TEXT_LIST_STUDIES")
    String ALT_TEXT_LIST_STUDIES();

    @DefaultMessage("Make a copy from shortcut to")
    @Key("ALT_TEXT_MAKE_COPY_FROM_SHORTCUT_TO")
    String ALT_TEXT_MAKE_COPY_FROM_SHORTCUT_TO();

    @DefaultMessage("More Studies")
    @Key("ALT_TEXT_MORE_STUDIES")
    String ALT_TEXT_MORE_STUDIES();

    @DefaultMessage("None")
    @Key("ALT_TEXT_NONE")
    String ALT_TEXT_NONE();

    @DefaultMessage("Not expanded")
    @Key("ALT_TEXT_NOT_EXPANDED")
    String ALT_TEXT_NOT_EXPANDED();

    @DefaultMessage("No expansion")
    @Key("ALT_TEXT_NO_EXPANSION")
    String ALT_TEXT_NO_EXPANSION();

    @DefaultMessage("Open Document")
    @Key("ALT_TEXT_OPEN_DOC")
    String ALT_TEXT_OPEN_DOC();

    @DefaultMessage("Open group")
    @Key("ALT_TEXT_OPEN_GROUP")
    String ALT_TEXT_OPEN_GROUP();

    @DefaultMessage("Open Series")
    @Key("ALT_TEXT_OPEN_SERIES")
    String ALT_TEXT_OPEN_SERIES();

    @DefaultMessage("Preview object")
    @Key("ALT_TEXT_PREVIEW_OBJECT")
    String ALT_TEXT_PREVIEW_OBJECT();

    @DefaultMessage("Print")
    @Key("ALT_TEXT_PRINT")
    String ALT_TEXT_PRINT();

    @DefaultMessage("Print Document on Workstation")
    @Key("ALT_TEXT_PRINT_DOC_WORKSTATION")
    String ALT_TEXT_PRINT_DOC_WORKSTATION();

    @DefaultMessage("Print not possible")
    @Key("ALT_TEXT_PRINT_NOT_POSSIBLE")
    String ALT_TEXT_PRINT_NOT_POSSIBLE();

    /**
     * {0} is filled from print_child_prefix, the only parameter. Translations may move {0} within
     * the sentence, but each one must keep it exactly once.
     */
    @DefaultMessage("Print on {0}")
    @Key("ALT_TEXT_PRINT_ON_X")
    String ALT_TEXT_PRINT_ON_X(String print_child_prefix);

    @DefaultMessage("Print is possible by Show Attachment")
    @Key("ALT_TEXT_PRINT_POSSIBLE_BY_SHOW_ATTACHMENT")
    String ALT_TEXT_PRINT_POSSIBLE_BY_SHOW_ATTACHMENT();

    @DefaultMessage("Print on Workstation")
    @Key("ALT_TEXT_PRINT_WORKSTATION")
    String ALT_TEXT_PRINT_WORKSTATION();

    @DefaultMessage("Prior studies for")
    @Key("ALT_TEXT_PRIOR_STUDIES_FOR")
    String ALT_TEXT_PRIOR_STUDIES_FOR();

    @DefaultMessage("Quick view")
    @Key("ALT_TEXT_QUICK_VIEW")
    String ALT_TEXT_QUICK_VIEW();

    @DefaultMessage("Re-Validate All Orders")
    @Key("ALT_TEXT_REVALIDATE_ORDERS")
    String ALT_TEXT_REVALIDATE_ORDERS();

    @DefaultMessage("Save")
    @Key("ALT_TEXT_SAVE")
    String ALT_TEXT_SAVE();

    @DefaultMessage("Save Preceding Coercion Rules")
    @Key("ALT_TEXT_SAVE_PRECEDING_COERCION_RULES")
    String ALT_TEXT_SAVE_PRECEDING_COERCION_RULES();

    @DefaultMessage("Save report")
    @Key("ALT_TEXT_SAVE_REPORT")
    String ALT_TEXT_SAVE_REPORT();

    @DefaultMessage("Save Trailing Coercion Rules")
    @Key("ALT_TEXT_SAVE_TRAILING_COERCION_RULES")
    String ALT_TEXT_SAVE_TRAILING_COERCION_RULES();


    @DefaultMessage("Save Viewer Coercion Rules")
    @Key("ALT_TEXT_SAVE_VIEWER_COERCION_RULES")
    String ALT_TEXT_SAVE_VIEWER_COERCION_RULES();

    @DefaultMessage("Scan Attachment In JPG")
    @Key("ALT_TEXT_SCAN_ATTACHMENT_JPG")
    String ALT_TEXT_SCAN_ATTACHMENT_JPG();

    @DefaultMessage("Scan Attachment In PDF")
    @Key("ALT_TEXT_SCAN_ATTACHMENT_PDF")
    String ALT_TEXT_SCAN_ATTACHMENT_PDF();

    /**
     * The default text is shown verbatim, trailing space included. ALT_TEXT_SEE_TASKS and
     * ALT_TEXT_SHOW_SUMMARY also end in a space. Trimming it changes what callers get back in
     * every locale without its own entry.
     */
    @DefaultMessage("Scanning is possible after saving and editing ")
    @Key("ALT_TEXT_SCAN_ONLY_FOR_EXISTING")
    String ALT_TEXT_SCAN_ONLY_FOR_EXISTING();

    @DefaultMessage("Schedule")
    @Key("ALT_TEXT_SCHEDULE")
    String ALT_TEXT_SCHEDULE();

    @DefaultMessage("See Lists")
    @Key("ALT_TEXT_SEE_LISTS")
    String ALT_TEXT_SEE_LISTS();

    @DefaultMessage("See Related Tasks ")
    @Key("ALT_TEXT_SEE_TASKS")
    String ALT_TEXT_SEE_TASKS();

    @DefaultMessage("Select All")
    @Key("ALT_TEXT_SELECT_ALL")
    String ALT_TEXT_SELECT_ALL();

    @DefaultMessage("Select From Table")
    @Key("ALT_TEXT_SELECT_FROM_TABLE")
    String ALT_TEXT_SELECT_FROM_TABLE();

    @DefaultMessage("Set Order Workflow")
    @Key("ALT_TEXT_SET_ORDER_WORKFLOW")
    String ALT_TEXT_SET_ORDER_WORKFLOW();

    @DefaultMessage("Set Report Workflow")
    @Key("ALT_TEXT_SET_REPORT_WORKFLOW")
    String ALT_TEXT_SET_REPORT_WORKFLOW();

    /**
     * The key ends in BACKWARDS while the text reads "Backward". Locale files must use the key as
     * spelled here, not a form derived from the text.
     */
    @DefaultMessage("Set Status Backward")
    @Key("ALT_TEXT_SET_STATUS_BACKWARDS")
    String ALT_TEXT_SET_STATUS_BACKWARDS();

    @DefaultMessage("Show Attachment")
    @Key("ALT_TEXT_SHOW_ATTACHMENT")
    String ALT_TEXT_SHOW_ATTACHMENT();

    @DefaultMessage("Show current users")
    @Key("ALT_TEXT_SHOW_CURRENT_USERS")
    String ALT_TEXT_SHOW_CURRENT_USERS();

    @DefaultMessage("Show Deleted")
    @Key("ALT_TEXT_SHOW_DELETED")
    String ALT_TEXT_SHOW_DELETED();

    /**
     * The key is matched exactly as written, spelling included, so locale files must use
     * ALT_TEXT_SHOW_NO_ITEMS_COLUM. The "#" is part of the displayed text.
     */
    @DefaultMessage("Show #Items Column")
    @Key("ALT_TEXT_SHOW_NO_ITEMS_COLUM")
    String ALT_TEXT_SHOW_NO_ITEMS_COLUM();

    @DefaultMessage("Show Task Summary ")
    @Key("ALT_TEXT_SHOW_SUMMARY")
    String ALT_TEXT_SHOW_SUMMARY();

    @DefaultMessage("Simple")
    @Key("ALT_TEXT_SIMPLE")
    String ALT_TEXT_SIMPLE();

    @DefaultMessage("Skip Them")
    @Key("ALT_TEXT_SKIP_THEM")
    String ALT_TEXT_SKIP_THEM();

    @DefaultMessage("Sort")
    @Key("ALT_TEXT_SORT")
    String ALT_TEXT_SORT();

    @DefaultMessage("Sorting")
    @Key("ALT_TEXT_SORTING")
    String ALT_TEXT_SORTING();

    @DefaultMessage("Split original study")
    @Key("ALT_TEXT_SPLIT_ORIGINAL_STUDY")
    String ALT_TEXT_SPLIT_ORIGINAL_STUDY();

    /**
     * This key is looked up like the others: a locale without an entry for it shows this English
     * sentence.
     */
    @DefaultMessage("Disabled due to conflict between study and order status values")
    @Key("ALT_TEXT_STATUS_BATCH_EDIT_CONFLICT")
    String ALT_TEXT_STATUS_BATCH_EDIT_CONFLICT();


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
	
	@DefaultMessage("You don''t have access rights to get studies from the archive")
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

/**
 * Localized message accessors with their default English texts.
 */

    


  /**
   * The \n is a Java escape that puts a real newline into the string. Unlike the <BR> messages, it
   * only breaks the line in plain-text display, and HTML rendering collapses it into a space.
   */
  @DefaultMessage("This study is already being retrieved.\nAre you sure you want to start a new retrieve operation?")
    @LocalizableResource.Key("ARCHIVE_INDEX_STUDY_RETRIEVED")
    String ARCHIVE_INDEX_STUDY_RETRIEVED();

    @DefaultMessage("Do not set study obsolete")
    @LocalizableResource.Key("ARCHIVE_OBS_DONT_SET_STUDY_OBSOLETE")
    String ARCHIVE_OBS_DONT_SET_STUDY_OBSOLETE();

    /**
     * Each _PLURAL key is a separate message, not a plural form of its singular partner. No count
     * argument is declared, so the caller has to choose between the two messages.
     */
    @DefaultMessage("Do not set studies obsolete")
    @LocalizableResource.Key("ARCHIVE_OBS_DONT_SET_STUDY_OBSOLETE_PLURAL")
    String ARCHIVE_OBS_DONT_SET_STUDY_OBSOLETE_PLURAL();

    @DefaultMessage("Obsolete studies from archive")
    @LocalizableResource.Key("ARCHIVE_OBS_OBSOLETE_STUDIES")
    String ARCHIVE_OBS_OBSOLETE_STUDIES();

    @DefaultMessage("Set study obsolete")
    @LocalizableResource.Key("ARCHIVE_OBS_SET_STUDY_OBSOLETE")
    String ARCHIVE_OBS_SET_STUDY_OBSOLETE();

    @DefaultMessage("Set study obsolete in the archive")
    @LocalizableResource.Key("ARCHIVE_OBS_SET_STUDY_OBSOLETE_IN_ARCHIVE")
    String ARCHIVE_OBS_SET_STUDY_OBSOLETE_IN_ARCHIVE();

    @DefaultMessage("Set studies obsolete in the archive")
    @LocalizableResource.Key("ARCHIVE_OBS_SET_STUDY_OBSOLETE_IN_ARCHIVE_PLURAL")
    String ARCHIVE_OBS_SET_STUDY_OBSOLETE_IN_ARCHIVE_PLURAL();

    /**
     * The <BR> tag is ordinary text inside the message. The line only breaks where the string is
     * rendered as HTML; shown as plain text, the tag appears literally.
     */
    @DefaultMessage("You are about to set the study listed above obsolete.<BR>  Click on ''OK'' to set the study obsolete or click on ''Cancel'' to cancel")
    @LocalizableResource.Key("ARCHIVE_OBS_SET_STUDY_OBSOLETE_MSG")
    String ARCHIVE_OBS_SET_STUDY_OBSOLETE_MSG();

    /**
     * This uses the same HTML line break as the singular message, so either text can be shown in
     * the same widget.
     */
    @DefaultMessage("You are about to set the studies listed above obsolete.<BR>  Click on ''OK'' to set the studies obsolete or click on ''Cancel'' to cancel")
    @LocalizableResource.Key("ARCHIVE_OBS_SET_STUDY_OBSOLETE_MSG_PLURAL")
    String ARCHIVE_OBS_SET_STUDY_OBSOLETE_MSG_PLURAL();

    @DefaultMessage("Set studies obsolete")
    @LocalizableResource.Key("ARCHIVE_OBS_SET_STUDY_OBSOLETE_PLURAL")
    String ARCHIVE_OBS_SET_STUDY_OBSOLETE_PLURAL();

  @DefaultMessage("The study in the archive has been set obsolete")
    @LocalizableResource.Key("ARCHIVE_OBS_STUDY_OBSOLETE")
    String ARCHIVE_OBS_STUDY_OBSOLETE();

    @DefaultMessage("The studies in the archive have been set obsolete")
    @LocalizableResource.Key("ARCHIVE_OBS_STUDY_OBSOLETE_PLURAL")
    String ARCHIVE_OBS_STUDY_OBSOLETE_PLURAL();

    @DefaultMessage("Archive Rules")
    @LocalizableResource.Key("ARCHIVE_RULES")
    String ARCHIVE_RULES();

    @DefaultMessage("Archiving")
    @LocalizableResource.Key("ARCHIVE_RULES_ARCHIVING")
    String ARCHIVE_RULES_ARCHIVING();

    @DefaultMessage("Keep studies until the patient''s age is")
    @LocalizableResource.Key("ARCHIVE_RULES_KEEP_STUDIES_UNTIL")
    String ARCHIVE_RULES_KEEP_STUDIES_UNTIL();

    @DefaultMessage("Mount Point")
    @LocalizableResource.Key("ARCHIVE_RULES_MOUNT_POINT")
    String ARCHIVE_RULES_MOUNT_POINT();

    @DefaultMessage("Studies expire after")
    @LocalizableResource.Key("ARCHIVE_RULES_STUDIES_EXPIRE_AFTER")
    String ARCHIVE_RULES_STUDIES_EXPIRE_AFTER();

    @DefaultMessage("Are you sure?")
    @LocalizableResource.Key("ARE_YOU_SURE")
    String ARE_YOU_SURE();

    /**
     * The {0} receives ownerName. Every translation has to keep the placeholder so the owner still
     * appears in the text.
     */
    @DefaultMessage("Attachments of {0}")
    @LocalizableResource.Key("ATTACHMENTS_OF")
    String ATTACHMENTS_OF(String ownerName);

    @DefaultMessage("Completed")
    @LocalizableResource.Key("BACKGROUNDTASK_COMPLETED_MESSAGE")
    String BACKGROUNDTASK_COMPLETED_MESSAGE();

    @DefaultMessage("Dismiss")
    @LocalizableResource.Key("BACKGROUNDTASK_DISMISS_BUTTON")
    String BACKGROUNDTASK_DISMISS_BUTTON();

    @DefaultMessage("Error")
    @LocalizableResource.Key("BACKGROUNDTASK_ERROR_MESSAGE")
    String BACKGROUNDTASK_ERROR_MESSAGE();

    @DefaultMessage("Starting...")
    @LocalizableResource.Key("BACKGROUNDTASK_START_MESSAGE")
    String BACKGROUNDTASK_START_MESSAGE();

    @DefaultMessage("Accounting Info")
    @LocalizableResource.Key("BILLING_INDEX")
    String BILLING_INDEX();

    @DefaultMessage("Customer Report")
    @LocalizableResource.Key("BILLING_INDEX_CUSTOMER_REPORT")
    String BILLING_INDEX_CUSTOMER_REPORT();

    @DefaultMessage("Derived studies are excluded")
    @LocalizableResource.Key("BILLING_INDEX_DERIVED_STUDIES_ARE_EXCLUDED")
    String BILLING_INDEX_DERIVED_STUDIES_ARE_EXCLUDED();

    @DefaultMessage("Exclude derived studies")
    @LocalizableResource.Key("BILLING_INDEX_EXCLUDE_DERIVED")
    String BILLING_INDEX_EXCLUDE_DERIVED();

    @DefaultMessage("From")
    @LocalizableResource.Key("BILLING_INDEX_FROM")
    String BILLING_INDEX_FROM();

    @DefaultMessage("Number of studies")
    @LocalizableResource.Key("BILLING_INDEX_NUMBER_OF_STUDIES")
    String BILLING_INDEX_NUMBER_OF_STUDIES();

    @DefaultMessage("To")
    @LocalizableResource.Key("BILLING_INDEX_TO")
    String BILLING_INDEX_TO();

    @DefaultMessage("Total number of studies")
    @LocalizableResource.Key("BILLING_INDEX_TOTAL_NUMBER_STUDIES")
    String BILLING_INDEX_TOTAL_NUMBER_STUDIES();

    @DefaultMessage("Total size (Kb)")
    @LocalizableResource.Key("BILLING_INDEX_TOTAL_SIZE_KB")
    String BILLING_INDEX_TOTAL_SIZE_KB();

    @DefaultMessage("Total size of studies")
    @LocalizableResource.Key("BILLING_INDEX_TOTAL_SIZE_STUDIES")
    String BILLING_INDEX_TOTAL_SIZE_STUDIES();

    /**
     * The four BURN_COMPRESSION_ texts are only display labels. Which compression is actually
     * applied depends on the code that reads the selection, not on these strings.
     */
    @DefaultMessage("As is")
    @LocalizableResource.Key("BURN_COMPRESSION_ASIS")
    String BURN_COMPRESSION_ASIS();

    @DefaultMessage("JPEG 2000")
    @LocalizableResource.Key("BURN_COMPRESSION_JP2K")
    String BURN_COMPRESSION_JP2K();

    @DefaultMessage("JPEG")
    @LocalizableResource.Key("BURN_COMPRESSION_JPEG")
    String BURN_COMPRESSION_JPEG();

    @DefaultMessage("Uncompressed")
    @LocalizableResource.Key("BURN_COMPRESSION_UNCOMPRESSED")
    String BURN_COMPRESSION_UNCOMPRESSED();

    @DefaultMessage("Create DICOM Media")
    @LocalizableResource.Key("BURN_CREATE_DICOM_MEDIA")
    String BURN_CREATE_DICOM_MEDIA();

    @DefaultMessage("Error creating DICOM media")
    @LocalizableResource.Key("BURN_ERROR_TITLE")
    String BURN_ERROR_TITLE();

    @DefaultMessage("This operation might take a long time. Do you wish to continue?")
    @LocalizableResource.Key("BURN_MEDIA_CONFIRM_LONG_TIME")
    String BURN_MEDIA_CONFIRM_LONG_TIME();

    @DefaultMessage("Media Options")
    @LocalizableResource.Key("BURN_MEDIA_OPTIONS")
    String BURN_MEDIA_OPTIONS();

    @DefaultMessage("Add viewer")
    @LocalizableResource.Key("BURN_MEDIA_OPTION_ADD_VIEWER")
    String BURN_MEDIA_OPTION_ADD_VIEWER();

    @DefaultMessage("Preferred compression")
    @LocalizableResource.Key("BURN_MEDIA_OPTION_MEDIA_PROFILE")
    String BURN_MEDIA_OPTION_MEDIA_PROFILE();

    /**
     * The {0} is replaced by profileName when the message is formatted. A translation may move the
     * placeholder but must keep it, or the warning loses the profile name.
     */
    @DefaultMessage("(WARNING: Selecting {0} may result in non-compliant DICOM media)")
    @LocalizableResource.Key("BURN_MEDIA_OPTION_MEDIA_PROFILE_WARNING")
    String BURN_MEDIA_OPTION_MEDIA_PROFILE_WARNING(String profileName);

    @DefaultMessage("Media type")
    @LocalizableResource.Key("BURN_MEDIA_OPTION_MEDIA_TYPE")
    String BURN_MEDIA_OPTION_MEDIA_TYPE();

    @DefaultMessage("Omit structured report objects from DICOMDIR")
    @LocalizableResource.Key("BURN_MEDIA_OPTION_OMIT_SR")
    String BURN_MEDIA_OPTION_OMIT_SR();

    @DefaultMessage("User For Viewer Profile")
    @LocalizableResource.Key("BURN_MEDIA_PROFILE_USER")
    String BURN_MEDIA_PROFILE_USER();

    /**
     * The BURN_MEDIA_TYPE_ texts are labels only. Translating them changes what the user sees, not
     * which medium is chosen.
     */
    @DefaultMessage("CD")
    @LocalizableResource.Key("BURN_MEDIA_TYPE_CD")
    String BURN_MEDIA_TYPE_CD();

    @DefaultMessage("Compact Flash")
    @LocalizableResource.Key("BURN_MEDIA_TYPE_CF")
    String BURN_MEDIA_TYPE_CF();

    @DefaultMessage("DVD")
    @LocalizableResource.Key("BURN_MEDIA_TYPE_DVD")
    String BURN_MEDIA_TYPE_DVD();

    @DefaultMessage("DVD-RAM")
    @LocalizableResource.Key("BURN_MEDIA_TYPE_DVDRAM")
    String BURN_MEDIA_TYPE_DVDRAM();

    @DefaultMessage("MultiMedia Card")
    @LocalizableResource.Key("BURN_MEDIA_TYPE_MMC")
    String BURN_MEDIA_TYPE_MMC();

    @DefaultMessage("Secure Digital Card")
    @LocalizableResource.Key("BURN_MEDIA_TYPE_SD")
    String BURN_MEDIA_TYPE_SD();

    @DefaultMessage("USB Connected Device")
    @LocalizableResource.Key("BURN_MEDIA_TYPE_USB")
    String BURN_MEDIA_TYPE_USB();

    @DefaultMessage("Set as default")
    @LocalizableResource.Key("BURN_SET_AS_DEFAULT")
    String BURN_SET_AS_DEFAULT();

    /**
     * The $$SIZE$$ and $$MAXSIZE$$ tokens are not MessageFormat arguments, and this method takes
     * no parameters, so the returned text still contains them. The caller has to replace both
     * tokens itself, and every translation must keep them spelled exactly this way.
     */
    @DefaultMessage("Size ($$SIZE$$) exceeds maximum for the medium ($$MAXSIZE$$). Please unselect some studies.")
    @LocalizableResource.Key("BURN_SIZE_PROBLEM")
    String BURN_SIZE_PROBLEM();

    @DefaultMessage("Executing operation...")
    @LocalizableResource.Key("BUSYPOPUP_EXECUTING")
    String BUSYPOPUP_EXECUTING();

    @DefaultMessage("Loading page...")
    @LocalizableResource.Key("BUSYPOPUP_LOADING_PAGE")
    String BUSYPOPUP_LOADING_PAGE();

    @DefaultMessage("Please wait...")
    @LocalizableResource.Key("BUSYPOPUP_PLEASE_WAIT")
    String BUSYPOPUP_PLEASE_WAIT();

    @DefaultMessage("Acknowledge")
    @LocalizableResource.Key("BUTTON_ACKNOWLEDGE")
    String BUTTON_ACKNOWLEDGE();

    @DefaultMessage("Add")
    @LocalizableResource.Key("BUTTON_ADD")
    String BUTTON_ADD();

    @DefaultMessage("Add Folder")
    @LocalizableResource.Key("BUTTON_ADD_FOLDER")
    String BUTTON_ADD_FOLDER();

    @DefaultMessage("Add Group")
    @LocalizableResource.Key("BUTTON_ADD_GROUP")
    String BUTTON_ADD_GROUP();

    @DefaultMessage("Add Tag")
    @LocalizableResource.Key("BUTTON_ADD_TAG")
    String BUTTON_ADD_TAG();

    @DefaultMessage("Add Selected Tag or User Field to the Rules")
    @LocalizableResource.Key("BUTTON_ADD_TAG_TITLE")
    String BUTTON_ADD_TAG_TITLE();

    @DefaultMessage("Add User")
    @LocalizableResource.Key("BUTTON_ADD_USER")
    String BUTTON_ADD_USER();

    @DefaultMessage("Apply")
    @LocalizableResource.Key("BUTTON_APPLY")
    String BUTTON_APPLY();

    @DefaultMessage("Apply Alone")
    @LocalizableResource.Key("BUTTON_APPLY_ALONE")
    String BUTTON_APPLY_ALONE();

    @DefaultMessage("Apply this filter and ignore existing filters")
    @LocalizableResource.Key("BUTTON_APPLY_ALONE_TITLE")
    String BUTTON_APPLY_ALONE_TITLE();

    @DefaultMessage("Apply Combined")
    @LocalizableResource.Key("BUTTON_APPLY_COMBINED")
    String BUTTON_APPLY_COMBINED();

    @DefaultMessage("Add this filter to existing filters")
    @LocalizableResource.Key("BUTTON_APPLY_COMBINED_TITLE")
    String BUTTON_APPLY_COMBINED_TITLE();

    /**
     * The key name does not match the default text. Callers and translators go by the key, so the
     * wording can be changed here without touching any caller.
     */
    @DefaultMessage("Correct study")
    @LocalizableResource.Key("BUTTON_APPLY_STUDY_TITLE")
    String BUTTON_APPLY_STUDY_TITLE();

    @DefaultMessage("Apply w/o Context")
    @LocalizableResource.Key("BUTTON_APPLY_WITHOUT_COMPOUND")
    String BUTTON_APPLY_WITHOUT_COMPOUND();

    @DefaultMessage("Clear compound context and apply filter")
    @LocalizableResource.Key("BUTTON_APPLY_WITHOUT_COMPOUND_TITLE")
    String BUTTON_APPLY_WITHOUT_COMPOUND_TITLE();

    @DefaultMessage("Approve")
    @LocalizableResource.Key("BUTTON_APPROVE")
    String BUTTON_APPROVE();

    @DefaultMessage("Approve Disabled")
    @LocalizableResource.Key("BUTTON_APPROVE_DISABLED_TITLE2")
    String BUTTON_APPROVE_DISABLED_TITLE2();

    @DefaultMessage("Select for approval")
    @LocalizableResource.Key("BUTTON_APPROVE_TITLE")
    String BUTTON_APPROVE_TITLE();

    /**
     * This has the same default text as BUTTON_APPROVE but its own key, so the two can be
     * translated differently.
     */
    @DefaultMessage("Approve")
    @LocalizableResource.Key("BUTTON_APPROVE_TITLE2")
    String BUTTON_APPROVE_TITLE2();

    @DefaultMessage("Attach Filter")
    @LocalizableResource.Key("BUTTON_ATTACH_FILTER")
    String BUTTON_ATTACH_FILTER();

    @DefaultMessage("Back")
    @LocalizableResource.Key("BUTTON_BACK")
    String BUTTON_BACK();

    /**
     * This has the same default text as BUTTON_BACK under a separate key, so each one translates
     * independently.
     */
    @DefaultMessage("Back")
    @LocalizableResource.Key("BUTTON_BACK_TITLE")
    String BUTTON_BACK_TITLE();

    @DefaultMessage("Back to List")
    @LocalizableResource.Key("BUTTON_BACK_TO_LIST")
    String BUTTON_BACK_TO_LIST();

    @DefaultMessage("Back to user list")
    @LocalizableResource.Key("BUTTON_BACK_TO_LIST_USER_TITLE")
    String BUTTON_BACK_TO_LIST_USER_TITLE();

    @DefaultMessage("Break")
    @LocalizableResource.Key("BUTTON_BREAK")
    String BUTTON_BREAK();

    @DefaultMessage("Break the lock")
    @LocalizableResource.Key("BUTTON_BREAK_TITLE")
    String BUTTON_BREAK_TITLE();

    @DefaultMessage("Browse")
    @LocalizableResource.Key("BUTTON_BROWSE")
    String BUTTON_BROWSE();

    @DefaultMessage("Burn on Server")
    @LocalizableResource.Key("BUTTON_BURN_ON_SERVER")
    String BUTTON_BURN_ON_SERVER();

    @DefaultMessage("Cancel")
    @LocalizableResource.Key("BUTTON_CANCEL")
    String BUTTON_CANCEL();

    @DefaultMessage("Cancel batch approval")
    @LocalizableResource.Key("BUTTON_CANCEL_BAPPROVAL_TITLE")
    String BUTTON_CANCEL_BAPPROVAL_TITLE();

    @DefaultMessage("Cancel (restart HL7 later)")
    @LocalizableResource.Key("BUTTON_CANCEL_HL7_TITLE")
    String BUTTON_CANCEL_HL7_TITLE();

    @DefaultMessage("Cancel object deletion")
    @LocalizableResource.Key("BUTTON_CANCEL_OBJ_DEL_TITLE")
    String BUTTON_CANCEL_OBJ_DEL_TITLE();

    /**
     * This has the same default text as BUTTON_CANCEL under a separate key. Changing one default
     * does not change the other.
     */
    @DefaultMessage("Cancel")
    @LocalizableResource.Key("BUTTON_CANCEL_TITLE")
    String BUTTON_CANCEL_TITLE();

    @DefaultMessage("Change")
    @LocalizableResource.Key("BUTTON_CHANGE")
    String BUTTON_CHANGE();

    @DefaultMessage("Check")
    @LocalizableResource.Key("BUTTON_CHECK")
    String BUTTON_CHECK();

    @DefaultMessage("Check In")
    @LocalizableResource.Key("BUTTON_CHECK_IN")
    String BUTTON_CHECK_IN();

    @DefaultMessage("Check study integrity")
    @LocalizableResource.Key("BUTTON_CHECK_STUDY_TITLE")
    String BUTTON_CHECK_STUDY_TITLE();



/**
 * Localized UI messages. The accessors declared here return the text for
 * one button each.
 */

  /**
   * Lookup in the locale property files uses the string in the Key annotation, not the method
   * name. Renaming an accessor alone keeps existing translations. Changing a Key string leaves
   * every translation under the old key unused, and the DefaultMessage text is shown instead. Keep
   * each Key unique within this interface.
   */
  @DefaultMessage("Exit")
  @LocalizableResource.Key("BUTTON_EXIT")
  String BUTTON_EXIT();

  @DefaultMessage("Remove")
  @LocalizableResource.Key("BUTTON_REMOVE")
  String BUTTON_REMOVE();

  @DefaultMessage("Edit")
  @LocalizableResource.Key("BUTTON_EDIT")
  String BUTTON_EDIT();
  
  @DefaultMessage("Edit Report")
  @LocalizableResource.Key("BUTTON_EDIT_REPORT")
  String BUTTON_EDIT_REPORT();

  @DefaultMessage("Details")
  @LocalizableResource.Key("BUTTON_DETAILS")
  String BUTTON_DETAILS();
  
  @DefaultMessage("Delete")
  @LocalizableResource.Key("BUTTON_DELETE")
  String BUTTON_DELETE();
  
  @DefaultMessage("More")
  @LocalizableResource.Key("BUTTON_MORE")
  String BUTTON_MORE();
  
  @DefaultMessage("More Fields...")
  @LocalizableResource.Key("BUTTON_MORE_FIELDS")
  String BUTTON_MORE_FIELDS();
  
  @DefaultMessage("Recover")
  @LocalizableResource.Key("BUTTON_RECOVER")
  String BUTTON_RECOVER();
  
  @DefaultMessage("Recollect")
  @LocalizableResource.Key("BUTTON_RECOLLECT")
  String BUTTON_RECOLLECT();
  
  @DefaultMessage("Finish")
  @LocalizableResource.Key("BUTTON_FINISH")
  String BUTTON_FINISH();

  @DefaultMessage("Edit Fields")
  @LocalizableResource.Key("BUTTON_EDIT_FIELDS")
  String BUTTON_EDIT_FIELDS();

  /**
   * GWT Messages parses default texts with MessageFormat-style rules. A single quote must be
   * written as two quotes, and a brace starts an argument placeholder. None of these accessors
   * take arguments, so literal braces in a new default would break code generation.
   */
  @DefaultMessage("Save")
  @LocalizableResource.Key("BUTTON_SAVE")
  String BUTTON_SAVE();
  
  /**
   * The ampersand is plain text in the returned String, and nothing here escapes it. Any escaping
   * needed for HTML is up to the widget that displays the string.
   */
  @DefaultMessage("Save & Prev")
  @LocalizableResource.Key("BUTTON_SAVE_PREV")
  String BUTTON_SAVE_PREV();
  
  @DefaultMessage("Previous")
  @LocalizableResource.Key("BUTTON_PREVIOUS")
  String BUTTON_PREVIOUS();
  
  /**
   * Keys ending in _TITLE hold a longer phrase next to a shorter label key, for example "Previous"
   * here and "Go to previous" above. Edit them as a pair so the two texts keep describing the same
   * action.
   */
  @DefaultMessage("Go to previous")
  @LocalizableResource.Key("BUTTON_PREVIOUS_TITLE")
  String BUTTON_PREVIOUS_TITLE();
  
  @DefaultMessage("Save & Next")
  @LocalizableResource.Key("BUTTON_SAVE_NEXT")
  String BUTTON_SAVE_NEXT();
  
  @DefaultMessage("Save and Edit Next")
  @LocalizableResource.Key("BUTTON_SAVE_NEXT_TITLE")
  String BUTTON_SAVE_NEXT_TITLE();
  
  @DefaultMessage("Save & New")
  @LocalizableResource.Key("BUTTON_SAVE_NEW")
  String BUTTON_SAVE_NEW();
  
  @DefaultMessage("Save All")
  @LocalizableResource.Key("BUTTON_SAVE_ALL")
  String BUTTON_SAVE_ALL();
  
  @DefaultMessage("Save As...")
  @LocalizableResource.Key("BUTTON_SAVE_AS")
  String BUTTON_SAVE_AS();

  @DefaultMessage("Next")
  @LocalizableResource.Key("BUTTON_NEXT")
  String BUTTON_NEXT();
  
  @DefaultMessage("Go to next")
  @LocalizableResource.Key("BUTTON_NEXT_TITLE")
  String BUTTON_NEXT_TITLE();

  @DefaultMessage("Save & Clone")
  @LocalizableResource.Key("BUTTON_SAVE_CLONE")
  String BUTTON_SAVE_CLONE();
  
  @DefaultMessage("Save & Schedule")
  @LocalizableResource.Key("BUTTON_SAVE_SCHEDULE")
  String BUTTON_SAVE_SCHEDULE();
  
  @DefaultMessage("Save & Upload")
  @LocalizableResource.Key("BUTTON_SAVE_UPLOAD")
  String BUTTON_SAVE_UPLOAD();

  @DefaultMessage("Save & Order")
  @LocalizableResource.Key("BUTTON_SAVE_ORDER")
  String BUTTON_SAVE_ORDER();
  
  @DefaultMessage("Save and create order")
  @LocalizableResource.Key("BUTTON_SAVE_ORDER_TITLE")
  String BUTTON_SAVE_ORDER_TITLE();

  @DefaultMessage("Save & Restart")
  @LocalizableResource.Key("BUTTON_SAVE_RESTART")
  String BUTTON_SAVE_RESTART();
  
  @DefaultMessage("Save & Scan")
  @LocalizableResource.Key("BUTTON_SAVE_SCAN")
  String BUTTON_SAVE_SCAN();
  
  @DefaultMessage("Confirm")
  @LocalizableResource.Key("BUTTON_CONFIRM")
  String BUTTON_CONFIRM();
  
  @DefaultMessage("Go")
  @LocalizableResource.Key("BUTTON_GO")
  String BUTTON_GO();
  
  /**
   * BAPPROVAL is the key's own spelling. Keep it exactly as written, because locale files must use
   * the identical key.
   */
  @DefaultMessage("Finish batch approval")
  @LocalizableResource.Key("BUTTON_FINISH_BAPPROVAL_TITLE")
  String BUTTON_FINISH_BAPPROVAL_TITLE();
  
  @DefaultMessage("Copy")
  @LocalizableResource.Key("BUTTON_COPY")
  String BUTTON_COPY();
  
  @DefaultMessage("Recover inconsistencies")
  @LocalizableResource.Key("BUTTON_RECOVER_TITLE")
  String BUTTON_RECOVER_TITLE();
  
  @DefaultMessage("Proceed anyway")
  @LocalizableResource.Key("BUTTON_PROCEED_TITLE")
  String BUTTON_PROCEED_TITLE();
  
  @DefaultMessage("Erase Medium")
  @LocalizableResource.Key("BUTTON_ERASE_MEDIUM")
  String BUTTON_ERASE_MEDIUM();
  
  @DefaultMessage("Proceed")
  @LocalizableResource.Key("BUTTON_PROCEED")
  String BUTTON_PROCEED();
  
  @DefaultMessage("Import")
  @LocalizableResource.Key("BUTTON_IMPORT")
  String BUTTON_IMPORT();
  
  @DefaultMessage("Export to CD")
  @LocalizableResource.Key("BUTTON_EXPORT_TO_CD")
  String BUTTON_EXPORT_TO_CD();

  @DefaultMessage("Export")
  @LocalizableResource.Key("BUTTON_EXPORT")
  String BUTTON_EXPORT();
  
  @DefaultMessage("Export Raw")
  @LocalizableResource.Key("BUTTON_EXPORT_RAW")
  String BUTTON_EXPORT_RAW();
  
  @DefaultMessage("Get ISO File")
  @LocalizableResource.Key("BUTTON_GET_ISO_FILE")
  String BUTTON_GET_ISO_FILE();
  
  @DefaultMessage("Refresh")
  @LocalizableResource.Key("BUTTON_REFRESH")
  String BUTTON_REFRESH();
  
  @DefaultMessage("Collapse all")
  @LocalizableResource.Key("BUTTON_COLLAPSE_ALL")
  String BUTTON_COLLAPSE_ALL();
  
  @DefaultMessage("Expand all")
  @LocalizableResource.Key("BUTTON_EXPAND_ALL")
  String BUTTON_EXPAND_ALL();
    
  @DefaultMessage("Done")
  @LocalizableResource.Key("BUTTON_DONE")
  String BUTTON_DONE();
    
  @DefaultMessage("Move")
  @LocalizableResource.Key("BUTTON_MOVE")
  String BUTTON_MOVE();

  @DefaultMessage("Merge")
  @LocalizableResource.Key("BUTTON_MERGE")
  String BUTTON_MERGE();

  @DefaultMessage("Replace")
  @LocalizableResource.Key("BUTTON_REPLACE")
  String BUTTON_REPLACE();

  @DefaultMessage("Decline")
  @LocalizableResource.Key("BUTTON_DECLINE")
  String BUTTON_DECLINE();

  @DefaultMessage("Dictate")
  @LocalizableResource.Key("BUTTON_DICTATE")
  String BUTTON_DICTATE();
  
  @DefaultMessage("Dictate Report")
  @LocalizableResource.Key("BUTTON_DICTATE_TITLE")
  String BUTTON_DICTATE_TITLE();
  
  @DefaultMessage("Dictate Report Disabled")
  @LocalizableResource.Key("BUTTON_DICTATE_DISABLED_TITLE")
  String BUTTON_DICTATE_DISABLED_TITLE();
  
  @DefaultMessage("Edit Report Disabled")
  @LocalizableResource.Key("BUTTON_EDIT_REPORT_DISABLED_TITLE")
  String BUTTON_EDIT_REPORT_DISABLED_TITLE();
  
  @DefaultMessage("Redictate")
  @LocalizableResource.Key("BUTTON_REDICTATE")
  String BUTTON_REDICTATE();
  
  @DefaultMessage("Fax")
  @LocalizableResource.Key("BUTTON_FAX")
  String BUTTON_FAX();
  
  @DefaultMessage("Fax Report")
  @LocalizableResource.Key("BUTTON_FAX_TITLE")
  String BUTTON_FAX_TITLE();
  
  @DefaultMessage("Fax Report Disabled")
  @LocalizableResource.Key("BUTTON_FAX_DISABLED_TITLE")
  String BUTTON_FAX_DISABLED_TITLE();

  @DefaultMessage("Filters")
  @LocalizableResource.Key("BUTTON_FILTERS")
  String BUTTON_FILTERS();
  
  @DefaultMessage("Edit Filters")
  @LocalizableResource.Key("BUTTON_EDIT_FILTERS")
  String BUTTON_EDIT_FILTERS();
  
  @DefaultMessage("Copy user data")
  @LocalizableResource.Key("BUTTON_COPY_USER_TITLE")
  String BUTTON_COPY_USER_TITLE();

  @DefaultMessage("Filter is Attached!")
  @LocalizableResource.Key("BUTTON_FILTER_ATTACHED")
  String BUTTON_FILTER_ATTACHED();
  
  @DefaultMessage("Reset")
  @LocalizableResource.Key("BUTTON_RESET")
  String BUTTON_RESET();
  
  @DefaultMessage("Reset form")
  @LocalizableResource.Key("BUTTON_RESET_FORM")
  String BUTTON_RESET_FORM();
  
  @DefaultMessage("View Study Details")
  @LocalizableResource.Key("BUTTON_DETAILS_TITLE")
  String BUTTON_DETAILS_TITLE();
  
  /**
   * The default matches BUTTON_EDIT_REPORT, yet the two keys are looked up independently. Changing
   * one default does not change the other.
   */
  @DefaultMessage("Edit Report")
  @LocalizableResource.Key("BUTTON_EDIT_TITLE")
  String BUTTON_EDIT_TITLE();
  
  @DefaultMessage("Close")
  @LocalizableResource.Key("BUTTON_CLOSE")
  String BUTTON_CLOSE();
  
  @DefaultMessage("Edit Study Disabled")
  @LocalizableResource.Key("BUTTON_EDIT_STUDY_DISABLED_TITLE")
  String BUTTON_EDIT_STUDY_DISABLED_TITLE();
  
  @DefaultMessage("Edit Study")
  @LocalizableResource.Key("BUTTON_EDIT_STUDY")
  String BUTTON_EDIT_STUDY();
  
  @DefaultMessage("Open")
  @LocalizableResource.Key("BUTTON_OPEN")
  String BUTTON_OPEN();
  
  @DefaultMessage("Open Study Disabled")
  @LocalizableResource.Key("BUTTON_OPEN_DISABLED")
  String BUTTON_OPEN_DISABLED();
  
  @DefaultMessage("Open Study")
  @LocalizableResource.Key("BUTTON_OPEN_TITLE")
  String BUTTON_OPEN_TITLE();
  
  /**
   * This default repeats the text of BUTTON_DELETE, but it is a separate key, so each locale may
   * word it differently. Merging the two accessors would take that freedom away from translators.
   */
  @DefaultMessage("Delete")
  @LocalizableResource.Key("BUTTON_DELETE_TITLE")
  String BUTTON_DELETE_TITLE();
  
  @DefaultMessage("Restore")
  @LocalizableResource.Key("BUTTON_RESTORE")
  String BUTTON_RESTORE();
  
  /**
   * The escape is resolved by the Java compiler before GWT reads the annotation, so the symbol is
   * part of the default text and the source file stays ASCII. Translations have to supply the
   * symbol themselves if they want it, because a locale entry replaces the whole string.
   */
  @DefaultMessage("\u25c0 Previous Study")
  @LocalizableResource.Key("BUTTON_PREVIOUS_STUDY")
  String BUTTON_PREVIOUS_STUDY();
  
  /**
   * Same escape rule as the previous study label. Keep both symbols consistent so the pair still
   * reads as a matching set in every locale.
   */
  @DefaultMessage("\u25b6 Next Study")
  @LocalizableResource.Key("BUTTON_NEXT_STUDY")
  String BUTTON_NEXT_STUDY();
  
  @DefaultMessage("Forward")
  @LocalizableResource.Key("BUTTON_FORWARD")
  String BUTTON_FORWARD();
  
  @DefaultMessage("See Progress")
  @LocalizableResource.Key("BUTTON_PROGRESS")
  String BUTTON_PROGRESS();
  
  @DefaultMessage("See the Progress of the Forward(s)")
  @LocalizableResource.Key("BUTTON_PROGRESS_TITLE")
  String BUTTON_PROGRESS_TITLE();
  
  @DefaultMessage("Configure")
  @LocalizableResource.Key("BUTTON_CONFIGURE")
  String BUTTON_CONFIGURE();
  
  @DefaultMessage("Preview")
  @LocalizableResource.Key("BUTTON_PREVIEW")
  String BUTTON_PREVIEW();
  
  @DefaultMessage("Preview objects to be purged")
  @LocalizableResource.Key("BUTTON_PREVIEW_DCDELETE_TITLE")
  String BUTTON_PREVIEW_DCDELETE_TITLE();
  
  @DefaultMessage("Retry")
  @LocalizableResource.Key("BUTTON_RETRY")
  String BUTTON_RETRY();
  
  @DefaultMessage("Clear cache")
  @LocalizableResource.Key("BUTTON_CLEAR_CACHE")
  String BUTTON_CLEAR_CACHE();
  
  @DefaultMessage("Ping")
  @LocalizableResource.Key("BUTTON_PING")
  String BUTTON_PING();
  
  @DefaultMessage("Ping Device")
  @LocalizableResource.Key("BUTTON_PING_TITLE")
  String BUTTON_PING_TITLE();
  
  @DefaultMessage("Restart")
  @LocalizableResource.Key("BUTTON_RESTART")
  String BUTTON_RESTART();
  
  @DefaultMessage("Continue select user data to copy")
  @LocalizableResource.Key("BUTTON_CONTINUE_COPY_TITLE")
  String BUTTON_CONTINUE_COPY_TITLE();
  
  @DefaultMessage("Go on with latest edit session")
  @LocalizableResource.Key("BUTTON_CONTINUE_LATEST_EDIT_TITLE")
  String BUTTON_CONTINUE_LATEST_EDIT_TITLE();
  
  @DefaultMessage("Continue")
  @LocalizableResource.Key("BUTTON_CONTINUE")
  String BUTTON_CONTINUE();

  @DefaultMessage("Delete Filter")
  @LocalizableResource.Key("BUTTON_DELETE_FILTER")
  String BUTTON_DELETE_FILTER();

  @DefaultMessage("Listen Dictation")
  @LocalizableResource.Key("BUTTON_LISTEN_DICTATION")
  String BUTTON_LISTEN_DICTATION();

  @DefaultMessage("Download")
  @LocalizableResource.Key("BUTTON_DOWNLOAD")
  String BUTTON_DOWNLOAD();

  @DefaultMessage("OK")
  @LocalizableResource.Key("BUTTON_OK")
  String BUTTON_OK();

  @DefaultMessage("Help")
  @LocalizableResource.Key("BUTTON_HELP")
  String BUTTON_HELP();

  @DefaultMessage("Show Syntax")
  @LocalizableResource.Key("BUTTON_HELP_SHOW_SYNTAX")
  String BUTTON_HELP_SHOW_SYNTAX();

  @DefaultMessage("New Report")
  @LocalizableResource.Key("BUTTON_NEW_REPORT")
  String BUTTON_NEW_REPORT();
  
  @DefaultMessage("Create and edit new XML")
  @LocalizableResource.Key("BUTTON_NEW_REPORT_TITLE")
  String BUTTON_NEW_REPORT_TITLE();

  @DefaultMessage("Clear")
  @LocalizableResource.Key("BUTTON_CLEAR")
  String BUTTON_CLEAR();

  @DefaultMessage("Delete saved list")
  @LocalizableResource.Key("BUTTON_DELETE_SAVED_LIST")
  String BUTTON_DELETE_SAVED_LIST();

  @DefaultMessage("Format")
  @LocalizableResource.Key("BUTTON_FORMAT")
  String BUTTON_FORMAT();

  @DefaultMessage("Hide")
  @LocalizableResource.Key("BUTTON_HIDE")
  String BUTTON_HIDE();

  @DefaultMessage("Hide previewed html")
  @LocalizableResource.Key("BUTTON_HIDE_PREVIEWED_HTML")
  String BUTTON_HIDE_PREVIEWED_HTML();

  @DefaultMessage("Print Friendly")
  @LocalizableResource.Key("BUTTON_PRINT_FRIENDLY")
  String BUTTON_PRINT_FRIENDLY();

  @DefaultMessage("Move study to the selected target HUB")
  @LocalizableResource.Key("BUTTON_MOVE_STUDY_HUB")
  String BUTTON_MOVE_STUDY_HUB();

  @DefaultMessage("")
  @LocalizableResource.Key("BUTTON_NULL")
  String BUTTON_NULL();

  @DefaultMessage("Delete Device")
  @LocalizableResource.Key("BUTTON_DELETE_DEVICE_TITLE")
  String BUTTON_DELETE_DEVICE_TITLE();

  @DefaultMessage("Delete object")
  @LocalizableResource.Key("BUTTON_DELETE_OBJECT_TITLE")
  String BUTTON_DELETE_OBJECT_TITLE();

  @DefaultMessage("Rename")
  @LocalizableResource.Key("BUTTON_RENAME")
  String BUTTON_RENAME();

  @DefaultMessage("Restart HL7")
  @LocalizableResource.Key("BUTTON_RESTART_HL7_TITLE")
  String BUTTON_RESTART_HL7_TITLE();
  
  @DefaultMessage("Color Legend")
  @LocalizableResource.Key("BUTTON_COLOR_LEGEND")
  String BUTTON_COLOR_LEGEND();
  
  @DefaultMessage("Delete report")
  @LocalizableResource.Key("BUTTON_DELETE_REPORTS_TITLE")
  String BUTTON_DELETE_REPORTS_TITLE();
  

    @DefaultMessage("Search")
    @Key("BUTTON_SEARCH")
    String BUTTON_SEARCH();

    @DefaultMessage("Send")
    @Key("BUTTON_SEND")
    String BUTTON_SEND();

    @DefaultMessage("Set")
    @Key("BUTTON_SET")
    String BUTTON_SET();

    @DefaultMessage("Set As Default")
    @Key("BUTTON_SET_AS_DEFAULT")
    String BUTTON_SET_AS_DEFAULT();

    @DefaultMessage("Sign Off")
    @Key("BUTTON_SIGN_OFF")
    String BUTTON_SIGN_OFF();

    @DefaultMessage("Sign On")
    @Key("BUTTON_SIGN_ON")
    String BUTTON_SIGN_ON();

    @DefaultMessage("Skip")
    @Key("BUTTON_SKIP")
    String BUTTON_SKIP();

    @DefaultMessage("Skip Them")
    @Key("BUTTON_SKIP_THEM")
    String BUTTON_SKIP_THEM();

    @DefaultMessage("Sorting")
    @Key("BUTTON_SORTING")
    String BUTTON_SORTING();

    @DefaultMessage("Split")
    @Key("BUTTON_SPLIT")
    String BUTTON_SPLIT();

    @DefaultMessage("Start")
    @Key("BUTTON_START")
    String BUTTON_START();

    @DefaultMessage("Tasks")
    @Key("BUTTON_TASKS")
    String BUTTON_TASKS();

    @DefaultMessage("Test")
    @Key("BUTTON_TEST")
    String BUTTON_TEST();

    @DefaultMessage("Toggle dashlet")
    @Key("BUTTON_TOGGLE_DASHLET")
    String BUTTON_TOGGLE_DASHLET();

    @DefaultMessage("Toggle full screen")
    @Key("BUTTON_TOGGLE_FULLSCREEN")
    String BUTTON_TOGGLE_FULLSCREEN();

    @DefaultMessage("Toggle maximized size")
    @Key("BUTTON_TOGGLE_MAXIMIZED")
    String BUTTON_TOGGLE_MAXIMIZED();

    @DefaultMessage("Toggle mouse following")
    @Key("BUTTON_TOGGLE_MOUSE_FOLLOW")
    String BUTTON_TOGGLE_MOUSE_FOLLOW();

    @DefaultMessage("Toggle read/unread")
    @Key("BUTTON_TOGGLE_READ")
    String BUTTON_TOGGLE_READ();

    @DefaultMessage("Unapprove")
    @Key("BUTTON_UNAPPROVE")
    String BUTTON_UNAPPROVE();

    /**
     * Paired with BUTTON_UNAPPROVE under a _TITLE suffix. The two keys are translated
     * independently.
     */
    @DefaultMessage("Unselect for approval")
    @Key("BUTTON_UNAPPROVE_TITLE")
    String BUTTON_UNAPPROVE_TITLE();

    @DefaultMessage("Unfinal")
    @Key("BUTTON_UNFINAL")
    String BUTTON_UNFINAL();

    @DefaultMessage("Ungroup")
    @Key("BUTTON_UNGROUP")
    String BUTTON_UNGROUP();

    @DefaultMessage("Unlock")
    @Key("BUTTON_UNLOCK")
    String BUTTON_UNLOCK();

    @DefaultMessage("Update")
    @Key("BUTTON_UPDATE")
    String BUTTON_UPDATE();

    @DefaultMessage("Update and Clean")
    @Key("BUTTON_UPDATE_CLEAN")
    String BUTTON_UPDATE_CLEAN();

    @DefaultMessage("Upload")
    @Key("BUTTON_UPLOAD")
    String BUTTON_UPLOAD();

    /**
     * Paired with BUTTON_UPLOAD under a _TITLE suffix. The longer text sits under its own key.
     */
    @DefaultMessage("Upload Attachment")
    @Key("BUTTON_UPLOAD_TITLE")
    String BUTTON_UPLOAD_TITLE();

    @DefaultMessage("Validate")
    @Key("BUTTON_VALIDATE")
    String BUTTON_VALIDATE();

    @DefaultMessage("Validate User Actions")
    @Key("BUTTON_VALIDATE_USER_ACTIONS")
    String BUTTON_VALIDATE_USER_ACTIONS();

    @DefaultMessage("View")
    @Key("BUTTON_VIEW")
    String BUTTON_VIEW();

    @DefaultMessage("View Log")
    @Key("BUTTON_VIEW_LOG")
    String BUTTON_VIEW_LOG();

    @DefaultMessage("View Next")
    @Key("BUTTON_VIEW_NEXT")
    String BUTTON_VIEW_NEXT();

    @DefaultMessage("View Previous")
    @Key("BUTTON_VIEW_PREVIOUS")
    String BUTTON_VIEW_PREVIOUS();

    @DefaultMessage("All facilities")
    @Key("CALENDAR_ALLFACILITY")
    String CALENDAR_ALLFACILITY();

    @DefaultMessage("Change sort order")
    @Key("CALENDAR_CHANGE_SORT_ORDER")
    String CALENDAR_CHANGE_SORT_ORDER();

    @DefaultMessage("Create block")
    @Key("CALENDAR_CREATE_BLOCK")
    String CALENDAR_CREATE_BLOCK();

    @DefaultMessage("Day")
    @Key("CALENDAR_DAY")
    String CALENDAR_DAY();

    @DefaultMessage("Edit filter")
    @Key("CALENDAR_EDIT_FILTER")
    String CALENDAR_EDIT_FILTER();

    @DefaultMessage("Facilities")
    @Key("CALENDAR_FACILITIES")
    String CALENDAR_FACILITIES();

    @DefaultMessage("Follow order")
    @Key("CALENDAR_FOLLOW_ORDER")
    String CALENDAR_FOLLOW_ORDER();

    /**
     * The minute counts are fixed text, not arguments. Each interval needs its own key, and
     * translators must carry the number over unchanged.
     */
    @DefaultMessage("Set interval to 15 minutes")
    @Key("CALENDAR_INTERVAL_15MINUTES")
    String CALENDAR_INTERVAL_15MINUTES();

    @DefaultMessage("Set interval to 20 minutes")
    @Key("CALENDAR_INTERVAL_20MINUTES")
    String CALENDAR_INTERVAL_20MINUTES();

    @DefaultMessage("Set interval to 30 minutes")
    @Key("CALENDAR_INTERVAL_30MINUTES")
    String CALENDAR_INTERVAL_30MINUTES();

    @DefaultMessage("Set interval to 60 minutes")
    @Key("CALENDAR_INTERVAL_60MINUTES")
    String CALENDAR_INTERVAL_60MINUTES();

    @DefaultMessage("List")
    @Key("CALENDAR_LIST")
    String CALENDAR_LIST();

    @DefaultMessage("Loading exams...")
    @Key("CALENDAR_LOADING_EXAMS")
    String CALENDAR_LOADING_EXAMS();

    @DefaultMessage("Loading facilities...")
    @Key("CALENDAR_LOADING_FACILITIES")
    String CALENDAR_LOADING_FACILITIES();

    @DefaultMessage("Loading formats...")
    @Key("CALENDAR_LOADING_FORMATS")
    String CALENDAR_LOADING_FORMATS();

    @DefaultMessage("Loading modalities...")
    @Key("CALENDAR_LOADING_MODALITIES")
    String CALENDAR_LOADING_MODALITIES();

    @DefaultMessage("Loading orders...")
    @Key("CALENDAR_LOADING_ORDERS")
    String CALENDAR_LOADING_ORDERS();

    @DefaultMessage("Loading procedures...")
    @Key("CALENDAR_LOADING_PROCEDURES")
    String CALENDAR_LOADING_PROCEDURES();

    @DefaultMessage("Loading reasons...")
    @Key("CALENDAR_LOADING_REASONS")
    String CALENDAR_LOADING_REASONS();

    @DefaultMessage("Order")
    @Key("CALENDAR_ORDER")
    String CALENDAR_ORDER();

    @DefaultMessage("Order by date")
    @Key("CALENDAR_ORDERBYDATE")
    String CALENDAR_ORDERBYDATE();

    @DefaultMessage("Order by modality")
    @Key("CALENDAR_ORDERBYMODALITY")
    String CALENDAR_ORDERBYMODALITY();

    @DefaultMessage("Orders")
    @Key("CALENDAR_ORDERS")
    String CALENDAR_ORDERS();

    @DefaultMessage("Patient")
    @Key("CALENDAR_PATIENT")
    String CALENDAR_PATIENT();

    @DefaultMessage("Show/hide information pane")
    @Key("CALENDAR_SHOW_HIDE_INFOPANEL")
    String CALENDAR_SHOW_HIDE_INFOPANEL();

    @DefaultMessage("Starting scheduler application...")
    @Key("CALENDAR_START")
    String CALENDAR_START();

    @DefaultMessage("Week")
    @Key("CALENDAR_WEEK")
    String CALENDAR_WEEK();

    @DefaultMessage("Work Week")
    @Key("CALENDAR_WORKWEEK")
    String CALENDAR_WORKWEEK();

    @DefaultMessage("Add new callback hook ")
    @Key("CALLBACKHOOKS_ADD_NEW")
    String CALLBACKHOOKS_ADD_NEW();

    @DefaultMessage("Trigger actions")
    @Key("CALLBACKHOOKS_EDIT_ACTION")
    String CALLBACKHOOKS_EDIT_ACTION();

    /**
     * Same English text as CALLBACKHOOKS_LIST_ENABLED but a separate key, so the edit form and the
     * list column can be translated differently.
     */
    @DefaultMessage("Enabled")
    @Key("CALLBACKHOOKS_EDIT_ENABLED")
    String CALLBACKHOOKS_EDIT_ENABLED();

    @DefaultMessage("Message format")
    @Key("CALLBACKHOOKS_EDIT_FORMAT")
    String CALLBACKHOOKS_EDIT_FORMAT();

    /**
     * Shares its English text with CALLBACKHOOKS_LIST_NAME. The separate key lets a translation
     * differ by context.
     */
    @DefaultMessage("Name")
    @Key("CALLBACKHOOKS_EDIT_NAME")
    String CALLBACKHOOKS_EDIT_NAME();

    @DefaultMessage("Notification fields")
    @Key("CALLBACKHOOKS_EDIT_NOTIFICATION")
    String CALLBACKHOOKS_EDIT_NOTIFICATION();

    /**
     * Shares its English text with CALLBACKHOOKS_LIST_URL. Do not merge the keys, or existing
     * per-context translations are lost.
     */
    @DefaultMessage("URL")
    @Key("CALLBACKHOOKS_EDIT_URL")
    String CALLBACKHOOKS_EDIT_URL();

    @DefaultMessage("Action")
    @Key("CALLBACKHOOKS_LIST_ACTION")
    String CALLBACKHOOKS_LIST_ACTION();

    @DefaultMessage("Enabled")
    @Key("CALLBACKHOOKS_LIST_ENABLED")
    String CALLBACKHOOKS_LIST_ENABLED();

    @DefaultMessage("Format")
    @Key("CALLBACKHOOKS_LIST_FORMAT")
    String CALLBACKHOOKS_LIST_FORMAT();

    @DefaultMessage("Name")
    @Key("CALLBACKHOOKS_LIST_NAME")
    String CALLBACKHOOKS_LIST_NAME();

    @DefaultMessage("URL")
    @Key("CALLBACKHOOKS_LIST_URL")
    String CALLBACKHOOKS_LIST_URL();

    @DefaultMessage("Add Callback Hook")
    @Key("CALLBACKHOOKS_TITLE_ADD")
    String CALLBACKHOOKS_TITLE_ADD();

    @DefaultMessage("Edit Callback Hook")
    @Key("CALLBACKHOOKS_TITLE_EDIT")
    String CALLBACKHOOKS_TITLE_EDIT();

    @DefaultMessage("Error occurred during managing callback hooks")
    @Key("CALLBACKHOOKS_USERERROR")
    String CALLBACKHOOKS_USERERROR();

    @DefaultMessage("Cancel Block")
    @Key("CANCEL_BLOCK")
    String CANCEL_BLOCK();

    @DefaultMessage("Cancel Order")
    @Key("CANCEL_SCHEDULER_ORDER")
    String CANCEL_SCHEDULER_ORDER();

    @DefaultMessage("Delete canned report")
    @Key("CANNEDREPORT_DELETE")
    String CANNEDREPORT_DELETE();

    /**
     * {0} is filled from reportName, the first and only parameter. Adding a placeholder means
     * adding a parameter in the same position, and translators must keep {0} in their text.
     */
    @DefaultMessage("Are you sure you want to delete the canned report {0}?")
    @Key("CANNEDREPORT_DELETE_CONFIRM")
    String CANNEDREPORT_DELETE_CONFIRM(String reportName);

    @DefaultMessage("Deleting canned report failed.")
    @Key("CANNEDREPORT_DELETE_FAILED")
    String CANNEDREPORT_DELETE_FAILED();

    @DefaultMessage("Load canned report")
    @Key("CANNEDREPORT_LOAD")
    String CANNEDREPORT_LOAD();

    @DefaultMessage("Are you sure you want to overwrite the current report?")
    @Key("CANNEDREPORT_LOAD_CONFIRM")
    String CANNEDREPORT_LOAD_CONFIRM();

    @DefaultMessage("Loading canned report failed.")
    @Key("CANNEDREPORT_LOAD_FAILED")
    String CANNEDREPORT_LOAD_FAILED();

    @DefaultMessage("Overwrite existing canned report")
    @Key("CANNEDREPORT_OVERWRITE_CONFIRM")
    String CANNEDREPORT_OVERWRITE_CONFIRM();

    @DefaultMessage("Save canned report")
    @Key("CANNEDREPORT_SAVE")
    String CANNEDREPORT_SAVE();

    @DefaultMessage("Create new canned report")
    @Key("CANNEDREPORT_SAVE_CONFIRM")
    String CANNEDREPORT_SAVE_CONFIRM();

    @DefaultMessage("Saving canned report failed.")
    @Key("CANNEDREPORT_SAVE_FAILED")
    String CANNEDREPORT_SAVE_FAILED();

    @DefaultMessage("Available for specific modalities")
    @Key("CANNEDREPORT_SELECT_MODALITIES")
    String CANNEDREPORT_SELECT_MODALITIES();

    @DefaultMessage("Administrator reports on the server")
    @Key("CASES_ADMINREPORTS_ADMIN_REPORTS_SERVER")
    String CASES_ADMINREPORTS_ADMIN_REPORTS_SERVER();

    @DefaultMessage("Browse documents page")
    @Key("CASES_ADMINREPORTS_BROWSER_DOCUMENTS_PAGE")
    String CASES_ADMINREPORTS_BROWSER_DOCUMENTS_PAGE();

    @DefaultMessage("There are no documents on the server")
    @Key("CASES_ADMINREPORTS_NO_DOCUMENTS")
    String CASES_ADMINREPORTS_NO_DOCUMENTS();

    @DefaultMessage("You may break the lock.")
    @Key("CASES_BATCHEDIT_BREAK")
    String CASES_BATCHEDIT_BREAK();

    /**
     * Used when both breaking and skipping are offered for a single study. The _PLURAL variant
     * below covers several studies.
     */
    @DefaultMessage("You may break the lock or skip the locked study.")
    @Key("CASES_BATCHEDIT_BREAK_OR_SKIP")
    String CASES_BATCHEDIT_BREAK_OR_SKIP();

    @DefaultMessage("You may break the locks or skip the locked studies.")
    @Key("CASES_BATCHEDIT_BREAK_OR_SKIP_PLURAL")
    String CASES_BATCHEDIT_BREAK_OR_SKIP_PLURAL();

    @DefaultMessage("You may break the locks.")
    @Key("CASES_BATCHEDIT_BREAK_PLURAL")
    String CASES_BATCHEDIT_BREAK_PLURAL();

    @DefaultMessage("You may skip the locked study.")
    @Key("CASES_BATCHEDIT_SKIP")
    String CASES_BATCHEDIT_SKIP();

    @DefaultMessage("You may skip the locked studies.")
    @Key("CASES_BATCHEDIT_SKIP_PLURAL")
    String CASES_BATCHEDIT_SKIP_PLURAL();

    /**
     * Plural heading paired with CASES_BATCHEDIT_STUDY_LOCKED below. Both must be kept in step
     * when either text changes.
     */
    @DefaultMessage("The following studies are locked.")
    @Key("CASES_BATCHEDIT_STUDIES_LOCKED")
    String CASES_BATCHEDIT_STUDIES_LOCKED();

    @DefaultMessage("The following study is locked.")
    @Key("CASES_BATCHEDIT_STUDY_LOCKED")
    String CASES_BATCHEDIT_STUDY_LOCKED();

    /**
     * Singular form; the _PLURAL key below is chosen by the caller when more than one
     * interpretation cannot be approved.
     */
    @DefaultMessage("Cannot approve the following interpretation")
    @Key("CASES_BATCHREPORTSIGN_CANNOT_APPROVE_FOLLOWING_INTERPRETATION")
    String CASES_BATCHREPORTSIGN_CANNOT_APPROVE_FOLLOWING_INTERPRETATION();

    @DefaultMessage("Cannot approve the following interpretations")
    @Key("CASES_BATCHREPORTSIGN_CANNOT_APPROVE_FOLLOWING_INTERPRETATION_PLURAL")
    String CASES_BATCHREPORTSIGN_CANNOT_APPROVE_FOLLOWING_INTERPRETATION_PLURAL();

    // cases
        // Are you sure you want to change Status backwards?

        @DefaultMessage("Are you sure you want to change Status backwards?")
        @Key("CASES_EDIT_ARE_YOU_SURE_STATUS_BACKWARDS")
        String CASES_EDIT_ARE_YOU_SURE_STATUS_BACKWARDS();

        // You have created new order

        @DefaultMessage("You have created new order")
        @Key("CASES_EDIT_CREATED_NEW_ORDER")
        String CASES_EDIT_CREATED_NEW_ORDER();

            // The study hasn't changed.

            @DefaultMessage("The study hasn''t changed.")
            @Key("CASES_EDIT_STUDY_HASNT_CHANGED")
            String CASES_EDIT_STUDY_HASNT_CHANGED();

            // You have modified the study

            @DefaultMessage("You have modified the study")
            @Key("CASES_EDIT_MODIFIED_STUDY")
            String CASES_EDIT_MODIFIED_STUDY();

        // Study lock has been stolen

        @DefaultMessage("Study lock has been stolen")
        @Key("CASES_EDIT_STUDYLOCK_STOLEN")
        String CASES_EDIT_STUDYLOCK_STOLEN();

        // {0} is not available for the requested object

        @DefaultMessage("{0} is not available for the requested object")
        @Key("CASES_DUMP_NOT_AVAILABLE_MSG")
        String CASES_DUMP_NOT_AVAILABLE_MSG(String ItemName);

        /**
         * This is the short form of CASES_DUMP_NOT_AVAILABLE_MSG. Both fill {0} with the item
         * name, so for "Report" this gives "Report is not available".
         */
        @DefaultMessage("{0} is not available")
        @Key("CASES_DUMP_NOT_AVAILABLE")
        String CASES_DUMP_NOT_AVAILABLE(String ItemName);

        // You may perform only one of the following operations at the same time: forwarding or burning!
        @DefaultMessage("You may perform only one of the following operations at the same time: forwarding or burning!")
        @Key("CASES_FORWARD_ALERT_ONLY_ONE_NOFOLDER")
        String CASES_FORWARD_ALERT_ONLY_ONE_NOFOLDER();

        // You may perform only one of the following operations at the same time: forwarding, burning or adding to folder!
        @DefaultMessage("You may perform only one of the following operations at the same time: forwarding, burning or adding to folder!")
        @Key("CASES_FORWARD_ALERT_ONLY_ONE_OP")
        String CASES_FORWARD_ALERT_ONLY_ONE_OP();

        // {0} {1} to {2}
        @DefaultMessage("{0} {1} to {2}")
        @Key("CASES_FORWARD_FORWARD_TO")
        String CASES_FORWARD_FORWARD_TO(String type, String name, String target);

        // {0} {1}
        @DefaultMessage("{0} {1}")
        @Key("CASES_FORWARD_FORWARD")
        String CASES_FORWARD_FORWARD(String type, String name);

        // {0} {1} {2}
        @DefaultMessage("{0} {1} {2}")
        @Key("CASES_FORWARD_FOLDER_COPY")
        String CASES_FORWARD_FOLDER_COPY(String type, String name, String folderName);

        // {0} shortcut {1} {2}
        @DefaultMessage("{0} shortcut {1} {2}")
        @Key("CASES_FORWARD_FOLDER_LINK")
        String CASES_FORWARD_FOLDER_LINK(String type, String name, String folderName);

        // Select studies from a single HUB server for each forward operation.
        @DefaultMessage("Select studies from a single HUB server for each forward operation.")
        @Key("CASES_FORWARD_MULTIHUB_EXPLANATION")
        String CASES_FORWARD_MULTIHUB_EXPLANATION();

        // Only DICOM media creation is supported.
        @DefaultMessage("Only DICOM media creation is supported.")
        @Key("CASES_FORWARD_MULTIHUB_MEDIACREATION")
        String CASES_FORWARD_MULTIHUB_MEDIACREATION();

        // Forward completed
        @DefaultMessage("Forward completed")
        @Key("CASES_FORWARD_LINK_COMPLETED_TITLE")
        String CASES_FORWARD_LINK_COMPLETED_TITLE();

        // Forwarding {0} to folder completed
        @DefaultMessage("Forwarding {0} to folder completed")
        @Key("CASES_FORWARD_LINK_COMPLETED_MESSAGE")
        String CASES_FORWARD_LINK_COMPLETED_MESSAGE(String folderName);

        // Forwarding to folder completed with warnings:
        @DefaultMessage("Forwarding to folder completed with warnings: ")
        @Key("CASES_FORWARD_LINK_COMPLETED_WITH_WARNINGS_MESSAGE")
        String CASES_FORWARD_LINK_COMPLETED_WITH_WARNINGS_MESSAGE();

        // Studies have been removed from folder {0}
        @DefaultMessage("Studies have been removed from folder {0}")
        @Key("CASES_DELETE_REMOVED_FROM_FOLDER_PLURAL")
        String CASES_DELETE_REMOVED_FROM_FOLDER_PLURAL(String folderName);

        // Study has been removed from folder {0}
        @DefaultMessage("Study has been removed from folder {0}")
        @Key("CASES_DELETE_REMOVED_FROM_FOLDER")
        String CASES_DELETE_REMOVED_FROM_FOLDER(String folderName);

        // Studies have been deleted
        @DefaultMessage("Studies have been deleted")
        @Key("CASES_DELETE_REMOVED_FROM_WL_PLURAL")
        String CASES_DELETE_REMOVED_FROM_WL_PLURAL();

        @DefaultMessage("Delete object")
        @Key("CASES_DELOBJECT")
        String CASES_DELOBJECT();

        /**
         * The <br /> only renders as a break when this text is put into an HTML-capable widget. In
         * a plain text label it shows literally.
         */
        @DefaultMessage("You are unable to delete the last object in study.<br />Please delete the study instead.")
        @Key("CASES_DELOBJECT_DELETE_LAST_OBJECT")
        String CASES_DELOBJECT_DELETE_LAST_OBJECT();

        @DefaultMessage("Deleting object")
        @Key("CASES_DELOBJECT_DELETING_OBJECT")
        String CASES_DELOBJECT_DELETING_OBJECT();

        /**
         * This prompt is phrased to sit above a display of the object being deleted.
         */
        @DefaultMessage("Permanently delete the object below?")
        @Key("CASES_DELOBJECT_PERMANENTLY_DEL_OBJ")
        String CASES_DELOBJECT_PERMANENTLY_DEL_OBJ();

        @DefaultMessage("The object has been deleted")
        @Key("CASES_DELOBJECT_HAS_BEEN_DELETED")
        String CASES_DELOBJECT_HAS_BEEN_DELETED();

        // Study has been deleted
        @DefaultMessage("Study has been deleted")
        @Key("CASES_DELETE_REMOVED_FROM_WL")
        String CASES_DELETE_REMOVED_FROM_WL();

        // to be deleted
        @DefaultMessage("to be deleted")
        @Key("CASES_DELETE_TO_BE_DELETED")
        String CASES_DELETE_TO_BE_DELETED();

        // to be deleted
        @DefaultMessage("to be deleted")
        @Key("CASES_DELETE_TO_BE_DELETED_PLURAL")
        String CASES_DELETE_TO_BE_DELETED_PLURAL();

        // {0} {1} from folder {2}
        @DefaultMessage("{0} {1} from folder {2}")
        @Key("CASES_DELETE_PAGE_FOLDER_TITLE")
        String CASES_DELETE_PAGE_FOLDER_TITLE(String studiesString, String name, String folderName);
        
        // {0} {1}
        @DefaultMessage("{0} {1}")
        @Key("CASES_DELETE_PAGE_TITLE")
        String CASES_DELETE_PAGE_TITLE(String studiesString, String name);

        // Delete operation completed
        @DefaultMessage("Delete operation completed")
        @Key("CASES_DELETE_COMPLETED_TITLE")
        String CASES_DELETE_COMPLETED_TITLE();

        // The study is configured to not to be deleted.
        @DefaultMessage("The study is configured to not to be deleted.")
        @Key("CASES_DELETE_ERROR_CANT_DELETE")
        String CASES_DELETE_ERROR_CANT_DELETE();

        // Detaching shortcut
        @DefaultMessage("Detaching shortcut")
        @Key("CASES_DETACH_SHORTCUT_PAGE")
        String CASES_DETACH_SHORTCUT_PAGE();

        // Folder operation
        @DefaultMessage("Folder operation")
        @Key("CASES_FOLDEROP_HTMLPAGE_TITLE")
        String CASES_FOLDEROP_HTMLPAGE_TITLE();

        // Study is partially inaccessible
        @DefaultMessage("Study is partially inaccessible")
        @Key("CASES_DELETE_RESIDES_MULTIPLE_MOUNTS")
        String CASES_DELETE_RESIDES_MULTIPLE_MOUNTS();

    // folder
        @DefaultMessage("You are about to <B>create</B> a New folder")
        @Key("CASES_FOLDERS_CREATE_MSG")
        String CASES_FOLDERS_CREATE_MSG();

        @DefaultMessage("New folder name")
        @Key("CASES_FOLDERS_NEW_FOLDER_NAME")
        String CASES_FOLDERS_NEW_FOLDER_NAME();

        /**
         * {0} receives the owner, so "jdoe" gives "owned by jdoe".
         */
        @DefaultMessage("owned by {0}")
        @Key("CASES_FOLDERS_OWNED_BY")
        String CASES_FOLDERS_OWNED_BY(String owner);

        @DefaultMessage("Folder Error")
        @Key("CASES_FOLDERS_FOLDER_ERROR")
        String CASES_FOLDERS_FOLDER_ERROR();

    // Forgot Password page
        @DefaultMessage("Password Creation")
        @Key("CASES_FORGOTPASSWORD_MESSAGE_TITLE")
        String CASES_FORGOTPASSWORD_MESSAGE_TITLE();

        @DefaultMessage("Forgot Password")
        @Key("CASES_FORGOTPASSWORD_HTMLPAGE_TITLE")
        String CASES_FORGOTPASSWORD_HTMLPAGE_TITLE();

        /**
         * The sentence stops at "this", so whatever the caller places after it must supply the
         * thing to click.
         */
        @DefaultMessage("To change your password, click this")
        @Key("CASES_FORGOTPASSWORD_MESS2")
        String CASES_FORGOTPASSWORD_MESS2();

        /**
         * The one-hour expiry stated here is only text. Changing it sets no timeout anywhere.
         */
        @DefaultMessage("And follow the instructions provided. This link expires after an hour or when used to reset your password.")
        @Key("CASES_FORGOTPASSWORD_MESS3")
        String CASES_FORGOTPASSWORD_MESS3();

        /**
         * This is numbered MESS1 but declared after MESS2 and MESS3. Only the key identifies it,
         * so declaration order carries no meaning.
         */
        @DefaultMessage("This email was sent in response to a request to reset your DeepHealth PACS account password. If you did not initiate this request, please notify your system administrator. Do not reply to this email message.")
        @Key("CASES_FORGOTPASSWORD_MESS1")
        String CASES_FORGOTPASSWORD_MESS1();

        @DefaultMessage("Enter your user ID below and we will send you an e-mail with a link to reset your password.")
        @Key("CASES_FORGOTPASSWORD_ENTER_YOUR_ID")
        String CASES_FORGOTPASSWORD_ENTER_YOUR_ID();

    // DCFilter Page
        @DefaultMessage("Filter Settings")
        @Key("CASES_DCFILTERB_HTMLPAGE_TITLE")
        String CASES_DCFILTERB_HTMLPAGE_TITLE();

        @DefaultMessage("Visible Filters")
        @Key("CASES_DCFILTERB_VISIBLE_FILTERS")
        String CASES_DCFILTERB_VISIBLE_FILTERS();

        @DefaultMessage("Hidden Filters")
        @Key("CASES_DCFILTERB_HIDDEN_FILTERS")
        String CASES_DCFILTERB_HIDDEN_FILTERS();

        @DefaultMessage("New Hidden Filters")
        @Key("CASES_DCFILTERB_NEW_HIDDEN_FILTERS")
        String CASES_DCFILTERB_NEW_HIDDEN_FILTERS();

        /**
         * The &nbsp; entities keep the label on one line when it is rendered as HTML. This is the
         * singular label, distinct from the plural heading above.
         */
        @DefaultMessage("New&nbsp;Hidden&nbsp;Filter")
        @Key("CASES_DCFILTERB_NEW_HIDDEN_FITLER")
        String CASES_DCFILTERB_NEW_HIDDEN_FITLER();

    // DCFields Page
        @DefaultMessage("Edit DICOM Fields")
        @Key("CASES_DCFIELDSB_EDIT_DICOM_FIELDS")
        String CASES_DCFIELDSB_EDIT_DICOM_FIELDS();

        @DefaultMessage("List Field Editor")
        @Key("CASES_DCFIELDSB_LIST_FIELD_EDITOR")
        String CASES_DCFIELDSB_LIST_FIELD_EDITOR();

        @DefaultMessage("Remove this field")
        @Key("CASES_DCFIELDSB_REMOVE_THIS_FIELD")
        String CASES_DCFIELDSB_REMOVE_THIS_FIELD();

        /**
         * This uses an HTML break, so it needs an HTML-capable widget. "Done" should match the
         * label of the button that closes the editor.
         */
        @DefaultMessage("Select the fields to include in your work list.<br>Click Done when finished.")
        @Key("CASES_DCFIELDSB_SELECT_FIELDS_MSG")
        String CASES_DCFIELDSB_SELECT_FIELDS_MSG();

        @DefaultMessage("Insert selected field here")
        @Key("CASES_DCFIELDSB_INSERT_SELECTED_FIELD_HERE")
        String CASES_DCFIELDSB_INSERT_SELECTED_FIELD_HERE();

        @DefaultMessage("Put selected field here")
        @Key("CASES_DCFIELDSB_PUT_SELECTED_FIELD_HERE")
        String CASES_DCFIELDSB_PUT_SELECTED_FIELD_HERE();

    // DCSorts Page
        @DefaultMessage("Edit Table Sorting")
        @Key("CASES_DCSORTSB_EDIT_TABLE_SORTING")
        String CASES_DCSORTSB_EDIT_TABLE_SORTING();

        @DefaultMessage("Table Sort Editor")
        @Key("CASES_DCSORTSB_TABLE_SORT_EDITOR")
        String CASES_DCSORTSB_TABLE_SORT_EDITOR();

        /**
         * This is a confirmation prompt, so the reply to "Continue?" decides whether the field is
         * dropped.
         */
        @DefaultMessage("The last field will be lost. Continue?")
        @Key("CASES_DCSORTSB_THE_LAST_FIELD_WILL_BE_LOST")
        String CASES_DCSORTSB_THE_LAST_FIELD_WILL_BE_LOST();

        /**
         * The leading &nbsp; pairs indent both lines when rendered as HTML. Ordinary spaces would
         * collapse there.
         */
        @DefaultMessage("&nbsp;&nbsp;Select sort fields and sort direction to sort table.<br>&nbsp;&nbsp;Click Done when finished.")
        @Key("CASES_DCSORTSB_SELECT_SORT_FIELDS_MSG")
        String CASES_DCSORTSB_SELECT_SORT_FIELDS_MSG();

    // Delete
        @DefaultMessage("This study has links. <br>Links will also be removed.")
        @Key("CASES_DELETE_WARNING_HAVE_LINKS")
        String CASES_DELETE_WARNING_HAVE_LINKS();

        /**
         * This is the plural counterpart of CASES_DELETE_RESIDES_MULTIPLE_MOUNTS, stating that
         * such studies are skipped.
         */
        @DefaultMessage("Studies partially inaccessible won''t be deleted.")
        @Key("CASES_DELETE_MULTIPLE_MOUNTS")
        String CASES_DELETE_MULTIPLE_MOUNTS();

        /**
         * This label is quoted by name in CASES_DELETE_CONFIRM and CASES_DELETE_CONFIRM_PLURAL.
         * Translations should keep all three consistent.
         */
        @DefaultMessage("Keep Reports")
        @Key("CASES_DELETE_KEEP_REPORTS")
        String CASES_DELETE_KEEP_REPORTS();

        /**
         * The lines here are split with \n rather than <br>. They break only where the display
         * keeps newlines, and inside HTML they collapse to spaces. The text also quotes the Keep
         * Reports and Immediate checkbox labels.
         */
        @DefaultMessage("Click Delete to permanently remove images and other data for the selected study.\nIf the Keep Reports box is checked, existing reports and attached key images remain on the system.\nIf the Immediate box is checked, all pending operations associated with the study are terminated.")
        @Key("CASES_DELETE_CONFIRM")
        String CASES_DELETE_CONFIRM();

        /**
         * This label is quoted in both delete confirmation texts and must match them.
         */
        @DefaultMessage("Immediate")
        @Key("CASES_DELETE_IMMEDIATE")
        String CASES_DELETE_IMMEDIATE();

        /**
         * This is shown for a single study. The pending-operation warnings below come as a
         * singular and plural pair.
         */
        @DefaultMessage("The archive has not confirmed storage for this study.")
        @Key("CASES_DELETE_CONFIRM_NOT_ARCHIVED")
        String CASES_DELETE_CONFIRM_NOT_ARCHIVED();

        /**
         * This is the plural twin of CASES_DELETE_CONFIRM. The two should change together,
         * differing only in "study" versus "studies".
         */
        @DefaultMessage("Click Delete to permanently remove images and other data for the selected studies.\nIf the Keep Reports box is checked, existing reports and attached key images remain on the system.\nIf the Immediate box is checked, all pending operations associated with the studies are terminated.")
        @Key("CASES_DELETE_CONFIRM_PLURAL")
        String CASES_DELETE_CONFIRM_PLURAL();

        /**
         * This is the singular form, paired with CASES_DELETE_NOTARCHIVED_WARNING_PLURAL. The
         * caller picks one by how many studies are selected.
         */
        @DefaultMessage("Warning: The highlighted study has pending operations, including unconfirmed archive storage tasks.")
        @Key("CASES_DELETE_NOTARCHIVED_WARNING")
        String CASES_DELETE_NOTARCHIVED_WARNING();

        @DefaultMessage("Warning: The highlighted studies have pending operations, including unconfirmed archive storage tasks.")
        @Key("CASES_DELETE_NOTARCHIVED_WARNING_PLURAL")
        String CASES_DELETE_NOTARCHIVED_WARNING_PLURAL();

    // BatchReportSign
        @DefaultMessage("Interpretations to be approved")
        @Key("CASES_BATCHREPORTSIGN_INTERPRETATIONS_TO_BE_APPROVED")
        String CASES_BATCHREPORTSIGN_INTERPRETATIONS_TO_BE_APPROVED();

    // BrowseDocuments
        @DefaultMessage("There are no documents on the server")
        @Key("CASES_BROWSEDOCUMENTS_NO_DOCUMENTS")
        String CASES_BROWSEDOCUMENTS_NO_DOCUMENTS();

        @DefaultMessage("Image documents on server")
        @Key("CASES_BROWSEDOCUMENTS_IMAGE_DOC_SERVER")
        String CASES_BROWSEDOCUMENTS_IMAGE_DOC_SERVER();

        /**
         * {0} receives the extension, so "PDF" gives "PDF documents on server".
         */
        @DefaultMessage("{0} documents on server")
        @Key("CASES_BROWSEDOCUMENTS_EXT_ON_SERVER")
        String CASES_BROWSEDOCUMENTS_EXT_ON_SERVER(String ext);

        @DefaultMessage("Browse documents page")
        @Key("CASES_BROWSEDOCUMENTS_PAGE")
        String CASES_BROWSEDOCUMENTS_PAGE();

    // BatchReportSign
        @DefaultMessage("The study containing the interpretation with sopiuid {0} was deleted during the process")
        @Key("CASES_BATCHREPORTSIGN_STUDY_DELETED")
        String CASES_BATCHREPORTSIGN_STUDY_DELETED(String sopiuid);

        /**
         * {0} is the sopiuid and {1} the new status. For example, "1.2.3" and "Final" give
         * "Interpretation with sopiuid 1.2.3 was set to Final during the process".
         */
        @DefaultMessage("Interpretation with sopiuid {0} was set to {1} during the process")
        @Key("CASES_BATCHREPORTSIGN_STUDY_STATUS_CHANGED")
        String CASES_BATCHREPORTSIGN_STUDY_STATUS_CHANGED(String sopiuid, String status);

        /**
         * This is the plural header, with the singular form below. The failed studies are listed
         * after this text.
         */
        @DefaultMessage("Report saving for the following studies failed")
        @Key("CASES_BATCHREPORTSIGN_REPORT_SAVING_FAILED_PLURAL")
        String CASES_BATCHREPORTSIGN_REPORT_SAVING_FAILED_PLURAL();

        @DefaultMessage("Report saving for the following study failed")
        @Key("CASES_BATCHREPORTSIGN_REPORT_SAVING_FAILED")
        String CASES_BATCHREPORTSIGN_REPORT_SAVING_FAILED();

        @DefaultMessage("The batch approve operation completed successfully")
        @Key("CASES_BATCHREPORTSIGN_OPERATION_COMPLETED")
        String CASES_BATCHREPORTSIGN_OPERATION_COMPLETED();

        /**
         * The HTML breaks need an HTML-capable widget. The text names the Approve and Cancel
         * buttons and the Final and Preliminary states, so translations must match those labels.
         */
        @DefaultMessage("By setting the state to Final, you are officially<br>approving the content of this report or addendum.<br>Click Approve to finalize the respective section<br>of this report.  Click Cancel to leave the report<br>or addendum in the Preliminary state.")
        @Key("CASES_BATCHREPORTSIGN_FINAL_MSG")
        String CASES_BATCHREPORTSIGN_FINAL_MSG();


	@DefaultMessage("The selected studies reside at multiple HUBs.")
	@Key("CASES_FORWARD_MULTIHUB_SELECTED")
	String CASES_FORWARD_MULTIHUB_SELECTED();

	/**
	 * The trailing space is part of the returned text. Removing it joins this text directly to
	 * whatever follows it.
	 */
	@DefaultMessage("Forwarding the following objects (File names): ")
	@Key("CASES_FORWARD_OBJECTS")
	String CASES_FORWARD_OBJECTS();

	/**
	 * {0} is replaced by source.
	 */
	@DefaultMessage("Create DICOM conformant ISO file from {0}")
	@Key("CASES_FORWARD_PAGE_BURN")
	String CASES_FORWARD_PAGE_BURN(String source);

	/**
	 * The trailing space is kept in the returned text.
	 */
	@DefaultMessage("Study to be partially forwarded ")
	@Key("CASES_FORWARD_PARTIAL")
	String CASES_FORWARD_PARTIAL();

	@DefaultMessage("Partially inaccessible studies")
	@Key("CASES_FORWARD_RESIDES_MULTIPLE_MOUNTS")
	String CASES_FORWARD_RESIDES_MULTIPLE_MOUNTS();

	@DefaultMessage("Target(s) of the forwarding operation")
	@Key("CASES_FORWARD_SELECT_TARGET")
	String CASES_FORWARD_SELECT_TARGET();

	/**
	 * Ends in a space, like the other "following ..." prefixes.
	 */
	@DefaultMessage("Forwarding the following series (Series IDs): ")
	@Key("CASES_FORWARD_SERIES")
	String CASES_FORWARD_SERIES();

	/**
	 * Given ("study X", "node A"), this returns "Forwarding study X to node A has been started".
	 */
	@DefaultMessage("Forwarding {0} to {1} has been started")
	@Key("CASES_FORWARD_STARTED_MSG")
	String CASES_FORWARD_STARTED_MSG(String what, String target);

	@DefaultMessage("Forward started")
	@Key("CASES_FORWARD_STARTED_TITLE")
	String CASES_FORWARD_STARTED_TITLE();

	@DefaultMessage("Total number of objects to be forwarded:")
	@Key("CASES_FORWARD_TOTAL_NUMBER_OF_OBJECTS")
	String CASES_FORWARD_TOTAL_NUMBER_OF_OBJECTS();

	@DefaultMessage("Total size")
	@Key("CASES_FORWARD_TOTAL_SIZE")
	String CASES_FORWARD_TOTAL_SIZE();

	@DefaultMessage("to be copied to folder")
	@Key("CASES_FORWARD_TO_BE_COPIED_TO_FOLDER")
	String CASES_FORWARD_TO_BE_COPIED_TO_FOLDER();

	/**
	 * The singular and plural keys share the same English default. A translation may give them
	 * different wording, so keep both keys.
	 */
	@DefaultMessage("to be copied to folder")
	@Key("CASES_FORWARD_TO_BE_COPIED_TO_FOLDER_PLURAL")
	String CASES_FORWARD_TO_BE_COPIED_TO_FOLDER_PLURAL();

	@DefaultMessage("to be created to folder")
	@Key("CASES_FORWARD_TO_BE_CREATED_TO_FOLDER")
	String CASES_FORWARD_TO_BE_CREATED_TO_FOLDER();

	/**
	 * Same default text as the singular key. Translations may differ between the two.
	 */
	@DefaultMessage("to be created to folder")
	@Key("CASES_FORWARD_TO_BE_CREATED_TO_FOLDER_PLURAL")
	String CASES_FORWARD_TO_BE_CREATED_TO_FOLDER_PLURAL();

	@DefaultMessage("to be forwarded")
	@Key("CASES_FORWARD_TO_BE_FWD")
	String CASES_FORWARD_TO_BE_FWD();

	/**
	 * Same default text as the singular key. Translations may differ between the two.
	 */
	@DefaultMessage("to be forwarded")
	@Key("CASES_FORWARD_TO_BE_FWD_PLURAL")
	String CASES_FORWARD_TO_BE_FWD_PLURAL();

	@DefaultMessage("Incorrect Browser")
	@Key("CASES_INCORRECTBROWSER")
	String CASES_INCORRECTBROWSER();

	@DefaultMessage("Scanning requires a browser that supports Active X")
	@Key("CASES_INCORRECTBROWSER_ACTIVEX_SUPPORT")
	String CASES_INCORRECTBROWSER_ACTIVEX_SUPPORT();

	@DefaultMessage("Clear Cache")
	@Key("CASES_INDEX_CLEAR_CACHE")
	String CASES_INDEX_CLEAR_CACHE();

	@DefaultMessage("Full")
	@Key("CASES_INDEX_FULL")
	String CASES_INDEX_FULL();

	@DefaultMessage("Case List")
	@Key("CASES_INDEX_HTMLPAGE_TITLE")
	String CASES_INDEX_HTMLPAGE_TITLE();

	/**
	 * {0} is replaced by hubName, for example "hub1" gives "The HUB serving the images (hub1) is
	 * not accessible".
	 */
	@DefaultMessage("The HUB serving the images ({0}) is not accessible")
	@Key("CASES_INDEX_HUB_INACCESSIBLE")
	String CASES_INDEX_HUB_INACCESSIBLE(String hubName);

	@DefaultMessage("Non image series/objects")
	@Key("CASES_INDEX_NON_IMAGE")
	String CASES_INDEX_NON_IMAGE();

	@DefaultMessage("Warning: this study is now out of your context.")
	@Key("CASES_INDEX_OUT_OF_CONTEXT")
	String CASES_INDEX_OUT_OF_CONTEXT();

	@DefaultMessage("Expired")
	@Key("CASES_INDEX_PRIORITY_EXPIRED")
	String CASES_INDEX_PRIORITY_EXPIRED();

	@DefaultMessage("High Priority")
	@Key("CASES_INDEX_PRIORITY_HIGH_PRIORITY")
	String CASES_INDEX_PRIORITY_HIGH_PRIORITY();

	@DefaultMessage("High Priority Expired")
	@Key("CASES_INDEX_PRIORITY_HIGH_PRIORITY_EXPIRED")
	String CASES_INDEX_PRIORITY_HIGH_PRIORITY_EXPIRED();

	@DefaultMessage("High Priority Report")
	@Key("CASES_INDEX_PRIORITY_HIGH_PRIORITY_REPORT")
	String CASES_INDEX_PRIORITY_HIGH_PRIORITY_REPORT();

	@DefaultMessage("High Priority Shortcut")
	@Key("CASES_INDEX_PRIORITY_HIGH_PRIORITY_SHORTCUT")
	String CASES_INDEX_PRIORITY_HIGH_PRIORITY_SHORTCUT();

	@DefaultMessage("Low Priority")
	@Key("CASES_INDEX_PRIORITY_LOW_PRIORITY")
	String CASES_INDEX_PRIORITY_LOW_PRIORITY();

	@DefaultMessage("Low Priority Expired")
	@Key("CASES_INDEX_PRIORITY_LOW_PRIORITY_EXPIRED")
	String CASES_INDEX_PRIORITY_LOW_PRIORITY_EXPIRED();

	@DefaultMessage("Low Priority Report")
	@Key("CASES_INDEX_PRIORITY_LOW_PRIORITY_REPORT")
	String CASES_INDEX_PRIORITY_LOW_PRIORITY_REPORT();

	@DefaultMessage("Low Priority Shortcut")
	@Key("CASES_INDEX_PRIORITY_LOW_PRIORITY_SHORTCUT")
	String CASES_INDEX_PRIORITY_LOW_PRIORITY_SHORTCUT();

	@DefaultMessage("Normal")
	@Key("CASES_INDEX_PRIORITY_NORMAL")
	String CASES_INDEX_PRIORITY_NORMAL();

	@DefaultMessage("Report Alert")
	@Key("CASES_INDEX_PRIORITY_REPORT_ALERT")
	String CASES_INDEX_PRIORITY_REPORT_ALERT();

	@DefaultMessage("Shortcut")
	@Key("CASES_INDEX_PRIORITY_SHORTCUT")
	String CASES_INDEX_PRIORITY_SHORTCUT();

	/**
	 * Methods are ordered by key name, so SORTED_THREE comes before SORTED_TWO. The number shown
	 * is in the text, not in the position.
	 */
	@DefaultMessage("Sorted 1")
	@Key("CASES_INDEX_PRIORITY_SORTED_ONE")
	String CASES_INDEX_PRIORITY_SORTED_ONE();

	@DefaultMessage("Sorted 3")
	@Key("CASES_INDEX_PRIORITY_SORTED_THREE")
	String CASES_INDEX_PRIORITY_SORTED_THREE();

	@DefaultMessage("Sorted 2")
	@Key("CASES_INDEX_PRIORITY_SORTED_TWO")
	String CASES_INDEX_PRIORITY_SORTED_TWO();

	@DefaultMessage("Reindex")
	@Key("CASES_INDEX_REINDEX")
	String CASES_INDEX_REINDEX();

	@DefaultMessage("Reprocess")
	@Key("CASES_INDEX_REPROCESS")
	String CASES_INDEX_REPROCESS();

	@DefaultMessage("Shortcut Objects")
	@Key("CASES_INDEX_SHORTCUT_OBJECTS")
	String CASES_INDEX_SHORTCUT_OBJECTS();

	@DefaultMessage("List Operation")
	@Key("CASES_LISTOP")
	String CASES_LISTOP();

	@DefaultMessage("Configured actions")
	@Key("CASES_LISTOP_ACTIONS_ACTIONS")
	String CASES_LISTOP_ACTIONS_ACTIONS();

	/**
	 * Ends in a space, which is kept in the returned text.
	 */
	@DefaultMessage("All applicable actions: ")
	@Key("CASES_LISTOP_ACTIONS_ALL_APPLICABLE")
	String CASES_LISTOP_ACTIONS_ALL_APPLICABLE();

	/**
	 * {0} is replaced by listName at the end of the sentence, with no closing punctuation added.
	 */
	@DefaultMessage("The following actions exist for this list {0}")
	@Key("CASES_LISTOP_ACTIONS_FOR_THIS_LIST")
	String CASES_LISTOP_ACTIONS_FOR_THIS_LIST(String listName);

	@DefaultMessage("List name")
	@Key("CASES_LISTOP_ACTIONS_LIST")
	String CASES_LISTOP_ACTIONS_LIST();

	@DefaultMessage("Server id")
	@Key("CASES_LISTOP_ACTIONS_SERVER")
	String CASES_LISTOP_ACTIONS_SERVER();

	/**
	 * The runs of spaces around "List name:" are part of the returned text and are kept as
	 * written.
	 */
	@DefaultMessage("Server id: {0}   List name:  {1}")
	@Key("CASES_LISTOP_ACTIONS_SERVER_LIST")
	String CASES_LISTOP_ACTIONS_SERVER_LIST(String serverId, String listName);

	@DefaultMessage("There are unreachable devices. This request will be applied to all applicable actions as indicated below when the device becomes accessible.")
	@Key("CASES_LISTOP_ACTIONS_UNREACHABLE_DEVICE_CAPTION")
	String CASES_LISTOP_ACTIONS_UNREACHABLE_DEVICE_CAPTION();

	/**
	 * Ends in a space, which is kept in the returned text.
	 */
	@DefaultMessage("Unreachable device ids: ")
	@Key("CASES_LISTOP_ACTIONS_UNREACHABLE_DEVICE_IDS")
	String CASES_LISTOP_ACTIONS_UNREACHABLE_DEVICE_IDS();

	@DefaultMessage("Apply to current content?")
	@Key("CASES_LISTOP_APPLY_TO_CURRENT_CONTENT")
	String CASES_LISTOP_APPLY_TO_CURRENT_CONTENT();

	@DefaultMessage("You are about to delete the following")
	@Key("CASES_LISTOP_BATCH_DELETE_MSG")
	String CASES_LISTOP_BATCH_DELETE_MSG();

	@DefaultMessage("Delete queued content?")
	@Key("CASES_LISTOP_DELETE_QUEUED_CONTENT")
	String CASES_LISTOP_DELETE_QUEUED_CONTENT();

	@DefaultMessage("Deleting a list disables any action associated with the list")
	@Key("CASES_LISTOP_DELLIST_ACTION_MSG")
	String CASES_LISTOP_DELLIST_ACTION_MSG();

	@DefaultMessage("Deleting a user disables any action associated with his lists")
	@Key("CASES_LISTOP_DELUSER_ACTION_MSG")
	String CASES_LISTOP_DELUSER_ACTION_MSG();

	@DefaultMessage("Enabling the action will permanently delete the matching objects from the entire system")
	@Key("CASES_LISTOP_ENABLING_THIS_ACTION_PERMANENTLY_DELETE_OBJECTS_FROM_ENTIRE_SYSTEM")
	String CASES_LISTOP_ENABLING_THIS_ACTION_PERMANENTLY_DELETE_OBJECTS_FROM_ENTIRE_SYSTEM();

	@DefaultMessage("Enabling the action will permanently delete the matching objects from the server")
	@Key("CASES_LISTOP_ENABLING_THIS_ACTION_PERMANENTLY_DELETE_OBJECTS_FROM_SERVER")
	String CASES_LISTOP_ENABLING_THIS_ACTION_PERMANENTLY_DELETE_OBJECTS_FROM_SERVER();

	@DefaultMessage("Enabling the action will permanently delete the matching studies from the entire system")
	@Key("CASES_LISTOP_ENABLING_THIS_ACTION_PERMANENTLY_DELETE_STUDIES_FROM_ENTIRE_SYSTEM")
	String CASES_LISTOP_ENABLING_THIS_ACTION_PERMANENTLY_DELETE_STUDIES_FROM_ENTIRE_SYSTEM();

	@DefaultMessage("Enabling the action will permanently delete the matching studies from the server")
	@Key("CASES_LISTOP_ENABLING_THIS_ACTION_PERMANENTLY_DELETE_STUDIES_FROM_SERVER")
	String CASES_LISTOP_ENABLING_THIS_ACTION_PERMANENTLY_DELETE_STUDIES_FROM_SERVER();

	/**
	 * Ends with "! " including the space. The space is returned with the rest of the text.
	 */
	@DefaultMessage("Overwriting a list updates any actions associated with the list! ")
	@Key("CASES_LISTOP_OVEWRITING_MSG")
	String CASES_LISTOP_OVEWRITING_MSG();

	/**
	 * The arguments fill {0} to {3} in order, so ("delete", "list", "srv1", "mine") gives "You are
	 * about to <B>delete</B> list srv1:mine". The result is a plain String, so the bold tag only
	 * works where the caller renders it as HTML.
	 */
	@DefaultMessage("You are about to <B>{0}</B> {1} {2}:{3}")
	@Key("CASES_LISTOP_YOU_ARE_ABOUT_TO_OPER_LIST")
	String CASES_LISTOP_YOU_ARE_ABOUT_TO_OPER_LIST(String operation, String objectType, String server, String listName);

	@DefaultMessage("Lists")
	@Key("CASES_LISTS")
	String CASES_LISTS();

	@DefaultMessage("Delete selected lists")
	@Key("CASES_LISTS_DELETE_SELECTED_LISTS")
	String CASES_LISTS_DELETE_SELECTED_LISTS();

	@DefaultMessage("List Saving")
	@Key("CASES_LISTS_LISTSAVING")
	String CASES_LISTS_LISTSAVING();

	@DefaultMessage("Merge selected lists")
	@Key("CASES_LISTS_MERGE_SELECTED_LISTS")
	String CASES_LISTS_MERGE_SELECTED_LISTS();

	/**
	 * In message patterns a single quote starts a quoted run. The two quotes around red pair up
	 * and close before {0}, so the list name is still substituted. The font and br tags only take
	 * effect when the text is rendered as HTML.
	 */
	@DefaultMessage("The list named <FONT color=''red''>{0}</font> already exists.<br>Are you sure you want to overwrite it?")
	@Key("CASES_LISTS_OVEWRITE_MESSAGE")
	String CASES_LISTS_OVEWRITE_MESSAGE(String listName);

	@DefaultMessage("Rename List")
	@Key("CASES_LISTS_RENAMELIST")
	String CASES_LISTS_RENAMELIST();

	@DefaultMessage("Click on merge to start merging studies.")
	@Key("CASES_MERGE_CLICK_ON_MERGE")
	String CASES_MERGE_CLICK_ON_MERGE();

	@DefaultMessage("The requested studies/orders cannot be merged")
	@Key("CASES_MERGE_HTTPAPI_CANNOT_MERGE")
	String CASES_MERGE_HTTPAPI_CANNOT_MERGE();

	/**
	 * The <BR> is markup inside the returned String, not a line break in plain text.
	 */
	@DefaultMessage("If checked, reports from other studies are attached as addendums to the Primary Study''s report.<BR>If cleared, reports from other studies are purged.")
	@Key("CASES_MERGE_IF_CHECKED_IF_CLEARED")
	String CASES_MERGE_IF_CHECKED_IF_CLEARED();

	@DefaultMessage("Keep all reports.")
	@Key("CASES_MERGE_KEEP_ALL_REPORTS")
	String CASES_MERGE_KEEP_ALL_REPORTS();

	@DefaultMessage("Merge started")
	@Key("CASES_MERGE_MERGE_STARTED")
	String CASES_MERGE_MERGE_STARTED();

	@DefaultMessage("Merge Studies")
	@Key("CASES_MERGE_MERGE_STUDIES")
	String CASES_MERGE_MERGE_STUDIES();

	@DefaultMessage("Merging studies has been started")
	@Key("CASES_MERGE_MERGIN_HAS_STARTED")
	String CASES_MERGE_MERGIN_HAS_STARTED();

	@DefaultMessage("Only studies can be merged.")
	@Key("CASES_MERGE_ONLY_STUDIES_CAN_MERGE")
	String CASES_MERGE_ONLY_STUDIES_CAN_MERGE();

	@DefaultMessage("The patient and study information in the Primary Study gets copied to the other studies.")
	@Key("CASES_MERGE_PATIENT_AND_STUDY_COPIED")
	String CASES_MERGE_PATIENT_AND_STUDY_COPIED();

	@DefaultMessage("Purge reports from other studies.")
	@Key("CASES_MERGE_PURGE_REPORTS")
	String CASES_MERGE_PURGE_REPORTS();

	@DefaultMessage("Reports from other studies are attached as addendums to the Primary Study''s report.")
	@Key("CASES_MERGE_REPORTS_ATTACHED_ADDENDUMS")
	String CASES_MERGE_REPORTS_ATTACHED_ADDENDUMS();

	@DefaultMessage("One of the selected studies can not be merged.<BR>For more information on the problem move the mouse over the red indicator light of the affected study")
	@Key("CASES_MERGE_STUDY_CANT_MERGE")
	String CASES_MERGE_STUDY_CANT_MERGE();

	@DefaultMessage("Some of the selected studies can not be merged.<BR>For more information on the problem move the mouse over the red indicator light of the affected studies")
	@Key("CASES_MERGE_STUDY_CANT_MERGE_PLURAL")
	String CASES_MERGE_STUDY_CANT_MERGE_PLURAL();

/**
 * Localized message interface. These accessors cover case, report, series, split
 * and study-info display strings, some of which take parameters that are filled
 * into the message text.
 */

	/**
	 * Both arguments are inserted as-is, with no HTML escaping, because the method returns a
	 * String. {1} lands inside an href attribute, so callers must pass text that is already valid
	 * there. The text is markup, so it has to be rendered as HTML or the tags show up literally.
	 */
	@DefaultMessage("You can group orders on the {0} page, or<BR>you can group the selected orders by clicking <A href=\"{1}\" onMouseOver=\"window.status=''Group the selected orders''; return true\">here</A>.<BR>")
	@Key("CASES_MERGE_YOU_CAN_GROUP_ORDERS_MSG")
	String CASES_MERGE_YOU_CAN_GROUP_ORDERS_MSG(String order_route, String order_groups);
	
	/**
	 * Both arguments are display names for pages and are inserted unescaped. Unlike the
	 * neighbouring messages, this one has no link.
	 */
	@DefaultMessage("You can group orders on the {0} page, or<BR>you can match a study to an order on the {1} page.<BR>")
	@Key("CASES_MERGE_YOU_CAN_GROUP_ORDERS_OR_STUDY_AND_ORDER_MSG")
	String CASES_MERGE_YOU_CAN_GROUP_ORDERS_OR_STUDY_AND_ORDER_MSG(String order_route, String study_route);
	
	/**
	 * Same pattern as the grouping link message. {0} is plain text, while {1} becomes the href of
	 * the "here" link and is inserted without escaping. The <BR> and <A> tags only work when the
	 * result is set as HTML.
	 */
	@DefaultMessage("You can match a study to an order on the {0} page, or<BR>you can match the selected study and order by clicking <A href=\"{1}\" onMouseOver=\"window.status=''Match the selected study and order''; return true\">here</A>.<BR>")
	@Key("CASES_MERGE_YOU_CAN_MATCH_STUDY_AND_ORDER_MSG")
	String CASES_MERGE_YOU_CAN_MATCH_STUDY_AND_ORDER_MSG(String study_route, String studyorder_match);
	
	@DefaultMessage("Order group splitting")
	@Key("CASES_ORDERGROUPSLIT")
	String CASES_ORDERGROUPSLIT();
	
	@DefaultMessage("Order grouping")
	@Key("CASES_ORDERS_ORDER_GROUPING")
	String CASES_ORDERS_ORDER_GROUPING();
	
	@DefaultMessage("Preview html")
	@Key("CASES_PREVIEW_HTML")
	String CASES_PREVIEW_HTML();
	
	@DefaultMessage("IMPRESSION")
	@Key("CASES_REPTEMP_IMPRESSION")
	String CASES_REPTEMP_IMPRESSION();
	
	@DefaultMessage("Normal")
	@Key("CASES_REPTEMP_NORMAL")
	String CASES_REPTEMP_NORMAL();
	
	@DefaultMessage("Note")
	@Key("CASES_REPTEMP_NOTE")
	String CASES_REPTEMP_NOTE();
	
	@DefaultMessage("OBSERVATION")
	@Key("CASES_REPTEMP_OBSERVATION")
	String CASES_REPTEMP_OBSERVATION();

	@DefaultMessage("Overwrite")
	@Key("CASES_REPTEMP_OVERWRITE")
	String CASES_REPTEMP_OVERWRITE();
	
	@DefaultMessage("REPORT TEMPLATE")
	@Key("CASES_REPTEMP_REPORT_TEMPLATE")
	String CASES_REPTEMP_REPORT_TEMPLATE();
	
	/**
	 * This contains a <BR> line break, so the text must go into an HTML-rendering widget. The same
	 * applies to the other messages here that carry tags.
	 */
	@DefaultMessage("Copies of this report exist on other servers. The state reported on the<BR>local worklist and report will change after all copies have been updated.")
	@Key("CASES_RV_COPIES_EXIST_MSG")
	String CASES_RV_COPIES_EXIST_MSG();
	
	@DefaultMessage("Please paste content here:")
	@Key("CASES_RV_COPY_FROM_WORD_MSG")
	String CASES_RV_COPY_FROM_WORD_MSG();
	
	@DefaultMessage("Data Missing")
	@Key("CASES_RV_DATA_MISSING")
	String CASES_RV_DATA_MISSING();
	
	@DefaultMessage("network communication problem")
	@Key("CASES_RV_NETWORK_COMM_PROB")
	String CASES_RV_NETWORK_COMM_PROB();
	
	@DefaultMessage("Open Radar CTRM panel")
	@Key("CASES_RV_OPEN_RADAR")
	String CASES_RV_OPEN_RADAR();
	
	@DefaultMessage("Sending report failed: popupXmlHttp is null. Your browser might not be supported.")
	@Key("CASES_RV_POPUPXMLHTTP_NULL_ALERT")
	String CASES_RV_POPUPXMLHTTP_NULL_ALERT();
	
	@DefaultMessage("Report")
	@Key("CASES_RV_REPORT")
	String CASES_RV_REPORT();
	
	@DefaultMessage("Report - Missing Data")
	@Key("CASES_RV_REPORT_MISSING_DATA")
	String CASES_RV_REPORT_MISSING_DATA();
	
	@DefaultMessage("The report has been modified. Save changes?")
	@Key("CASES_RV_SAVE_CHANGES_MSG")
	String CASES_RV_SAVE_CHANGES_MSG();
	
	@DefaultMessage("Save your work?")
	@Key("CASES_RV_SAVE_WORK_MSG")
	String CASES_RV_SAVE_WORK_MSG();
	
	@DefaultMessage("Sending report failed")
	@Key("CASES_RV_SEND_REPORT_FAIL_ALERT")
	String CASES_RV_SEND_REPORT_FAIL_ALERT();
	
	@DefaultMessage("Delete Series")
	@Key("CASES_SERIESDELETE_DELETE_SERIES")
	String CASES_SERIESDELETE_DELETE_SERIES();

	/**
	 * The patient name is substituted unescaped in place of {0}. This also holds for the other
	 * "...of {0}" messages.
	 */
	@DefaultMessage("Delete series of {0}")
	@Key("CASES_SERIESDELETE_DELETE_SERIES_OF")
	String CASES_SERIESDELETE_DELETE_SERIES_OF(String patient_name);

	@DefaultMessage("Series Deleted")
	@Key("CASES_SERIESDELETE_SERIES_DELETED")
	String CASES_SERIESDELETE_SERIES_DELETED();

	@DefaultMessage("The series has been deleted")
	@Key("CASES_SERIESDELETE_SERIES_DELETED_MSG")
	String CASES_SERIESDELETE_SERIES_DELETED_MSG();

	@DefaultMessage("Edit series of {0}")
	@Key("CASES_SERIESEDIT_EDIT_SERIES_OF")
	String CASES_SERIESEDIT_EDIT_SERIES_OF(String patient_name);
	
	@DefaultMessage("The study/series hasn''t changed")
	@Key("CASES_SERIESEDIT_STUDY_SERIES_HASNT_CHANGED")
	String CASES_SERIESEDIT_STUDY_SERIES_HASNT_CHANGED();
	
	/**
	 * There are two arguments, {0} for the study and {1} for the series, and both are inserted
	 * inside HTML markup without escaping.
	 */
	@DefaultMessage("You have modified the series :<P>{0}</h2><H3>{1}</h3>")
	@Key("CASES_SERIESEDIT_YOU_MODIFIED_MSG")
	String CASES_SERIESEDIT_YOU_MODIFIED_MSG(String studyDesc, String SeriesDesc);
	
	@DefaultMessage("Split Error")
	@Key("CASES_SPLIT_ERROR")
	String CASES_SPLIT_ERROR();
	
	@DefaultMessage("Split failed. After clear you can start over your split.")
	@Key("CASES_SPLIT_EXCEPTION_OCCURS")
	String CASES_SPLIT_EXCEPTION_OCCURS();
	
	@DefaultMessage("Split started")
	@Key("CASES_SPLIT_STARTED")
	String CASES_SPLIT_STARTED();
	
	@DefaultMessage("Split study")
	@Key("CASES_SPLIT_STUDY")
	String CASES_SPLIT_STUDY();
	
	@DefaultMessage("Split study of {0}")
	@Key("CASES_SPLIT_STUDY_OF_PNAME")
	String CASES_SPLIT_STUDY_OF_PNAME(String patient_name);
	
	@DefaultMessage("Splitting study of {0} has been started")
	@Key("CASES_SPLIT_STUDY_OF_PNAME_STARTED")
	String CASES_SPLIT_STUDY_OF_PNAME_STARTED(String patient_name);
	
	@DefaultMessage("Checking detected errors, no errors will be recovered")
	@Key("CASES_STUDYINFOBODY_CHECK_ERRORS_NO_RECOVER")
	String CASES_STUDYINFOBODY_CHECK_ERRORS_NO_RECOVER();
	
	@DefaultMessage("Config Setting")
	@Key("CASES_STUDYINFOBODY_CONFIG_SETTINGS")
	String CASES_STUDYINFOBODY_CONFIG_SETTINGS();
	
	@DefaultMessage("Detected Errors")
	@Key("CASES_STUDYINFOBODY_DETECTED_ERRORS")
	String CASES_STUDYINFOBODY_DETECTED_ERRORS();
	
	@DefaultMessage("Detected inconsistencies")
	@Key("CASES_STUDYINFOBODY_DETECTED_INCONSISTENCIES")
	String CASES_STUDYINFOBODY_DETECTED_INCONSISTENCIES();
	
	/**
	 * This is one message split into two lines by <BR>. The "checkintegrity" in the text is
	 * literal and is not a placeholder.
	 */
	@DefaultMessage("Some inconsistencies have been recovered, these may resolve other inconsistencies as well.<BR>You may want to run checkintegrity in check mode to see if the reported inconsistencies are still valid.")
	@Key("CASES_STUDYINFOBODY_DORECOVER_AND_ANYERRORECOREVERED")
	String CASES_STUDYINFOBODY_DORECOVER_AND_ANYERRORECOREVERED();
	
	@DefaultMessage("storestate.rec file could not be loaded for this study")
	@Key("CASES_STUDYINFOBODY_FILE_NOT_LOADED_FOR_STUDY")
	String CASES_STUDYINFOBODY_FILE_NOT_LOADED_FOR_STUDY();
	
	@DefaultMessage("Detected inconsistencies were successfully recovered")
	@Key("CASES_STUDYINFOBODY_INCONSISTENCIES_RECOVERED")
	String CASES_STUDYINFOBODY_INCONSISTENCIES_RECOVERED();

	@DefaultMessage("Inconsistency Name")
	@Key("CASES_STUDYINFOBODY_INCONSISTENCY_NAME")
	String CASES_STUDYINFOBODY_INCONSISTENCY_NAME();

	@DefaultMessage("Integrity Check")
	@Key("CASES_STUDYINFOBODY_INTEGRITY_CHECK")
	String CASES_STUDYINFOBODY_INTEGRITY_CHECK();
	
	@DefaultMessage("Non object file references")
	@Key("CASES_STUDYINFOBODY_NON_OBJ_FILE_REF")
	String CASES_STUDYINFOBODY_NON_OBJ_FILE_REF();
	
	@DefaultMessage("No inconsistency was detected")
	@Key("CASES_STUDYINFOBODY_NO_INCONSISTENCY")
	String CASES_STUDYINFOBODY_NO_INCONSISTENCY();
	
	@DefaultMessage("Has no non object file references")
	@Key("CASES_STUDYINFOBODY_NO_NON_OBJ_FILE_REF")
	String CASES_STUDYINFOBODY_NO_NON_OBJ_FILE_REF();
	
	@DefaultMessage("Has no object file references")
	@Key("CASES_STUDYINFOBODY_NO_OBJ_FILE_REF")
	String CASES_STUDYINFOBODY_NO_OBJ_FILE_REF();
	
	@DefaultMessage("No STUDYDB reference on this study")
	@Key("CASES_STUDYINFOBODY_NO_STUDYDB")
	String CASES_STUDYINFOBODY_NO_STUDYDB();
	
	@DefaultMessage("No STUDYDB reference counter for this study")
	@Key("CASES_STUDYINFOBODY_NO_STUDYDB_COUNTER")
	String CASES_STUDYINFOBODY_NO_STUDYDB_COUNTER();
	
	@DefaultMessage("There is no study table entry for this study")
	@Key("CASES_STUDYINFOBODY_NO_STUDY_TABLE_ENTRY")
	String CASES_STUDYINFOBODY_NO_STUDY_TABLE_ENTRY();
	
	@DefaultMessage("# Errors")
	@Key("CASES_STUDYINFOBODY_NUMBER_ERRORS")
	String CASES_STUDYINFOBODY_NUMBER_ERRORS();
	
	@DefaultMessage("OBJECTFILE references")
	@Key("CASES_STUDYINFOBODY_OBJECTFILE_REF")
	String CASES_STUDYINFOBODY_OBJECTFILE_REF();
	
	@DefaultMessage("Object file references")
	@Key("CASES_STUDYINFOBODY_OBJ_FILE_REF")
	String CASES_STUDYINFOBODY_OBJ_FILE_REF();

	@DefaultMessage("Object file reference counter is empty")
	@Key("CASES_STUDYINFOBODY_OBJ_FILE_REF_COUNTER_EMPTY")
	String CASES_STUDYINFOBODY_OBJ_FILE_REF_COUNTER_EMPTY();
	
	@DefaultMessage("ignore")
	@Key("CASES_STUDYINFOBODY_OPTION_IGNORE")
	String CASES_STUDYINFOBODY_OPTION_IGNORE();
	
	@DefaultMessage("Recovery Method")
	@Key("CASES_STUDYINFOBODY_RECOVERY_METHOD")
	String CASES_STUDYINFOBODY_RECOVERY_METHOD();
	
	/**
	 * This is the singular form, and 247 is the plural one. Nothing here chooses between them, so
	 * the caller picks the form from the count. Both numbers arrive as Strings, so any digit
	 * formatting is the caller's job. For example, with 1 and 3 this reads "There is 1 reference
	 * counter with 3 different reference(s)".
	 */
	@DefaultMessage("There is {0} reference counter with {1} different reference(s)")
	@Key("CASES_STUDYINFOBODY_REF_COUNTER_WITH_DIFF_REF")
	String CASES_STUDYINFOBODY_REF_COUNTER_WITH_DIFF_REF(String count, String different_refs_count);
	
	@DefaultMessage("There are {0} reference counters with {1} different reference(s)")
	@Key("CASES_STUDYINFOBODY_REF_COUNTER_WITH_DIFF_REF_PLURAL")
	String CASES_STUDYINFOBODY_REF_COUNTER_WITH_DIFF_REF_PLURAL(String count, String different_refs_count);
	
	/**
	 * The trailing tab is part of the message text. Translations need to keep it if the layout
	 * depends on it.
	 */
	@DefaultMessage("Select value for setting\t")
	@Key("CASES_STUDYINFOBODY_SELECT_VALUE_SETTING")
	String CASES_STUDYINFOBODY_SELECT_VALUE_SETTING();
	
	@DefaultMessage("Show/Hide details")
	@Key("CASES_STUDYINFOBODY_SHOW_HIDE_DETAILS")
	String CASES_STUDYINFOBODY_SHOW_HIDE_DETAILS();
	
	@DefaultMessage("Some inconsistencies could not be recovered")
	@Key("CASES_STUDYINFOBODY_SOME_INCONSISTENCIES_NOT_RECOVERED")
	String CASES_STUDYINFOBODY_SOME_INCONSISTENCIES_NOT_RECOVERED();
	
	@DefaultMessage("Store State")
	@Key("CASES_STUDYINFOBODY_STORE_STATE")
	String CASES_STUDYINFOBODY_STORE_STATE();

	@DefaultMessage("STUDYDB references")
	@Key("CASES_STUDYINFOBODY_STUDYDB_REF")
	String CASES_STUDYINFOBODY_STUDYDB_REF();
	
	@DefaultMessage("STUDYDIR references")
	@Key("CASES_STUDYINFOBODY_STUDYDIR_REF")
	String CASES_STUDYINFOBODY_STUDYDIR_REF();
	
	@DefaultMessage("No STUDYDIR reference counter for this study")
	@Key("CASES_STUDYINFOBODY_STUDYDIR_REF_COUNTER")
	String CASES_STUDYINFOBODY_STUDYDIR_REF_COUNTER();

	@DefaultMessage("Study Directories")
	@Key("CASES_STUDYINFOBODY_STUDY_DIRECTORIES")
	String CASES_STUDYINFOBODY_STUDY_DIRECTORIES();
	
	@DefaultMessage("Study Table")
	@Key("CASES_STUDYINFOBODY_STUDY_TABLE")
	String CASES_STUDYINFOBODY_STUDY_TABLE();

	/**
	 * This is the singular form; the key ending in _PLURAL at 291 is the plural one. The caller
	 * chooses which one to call and passes the count already formatted as a String.
	 */
	@DefaultMessage("There is {0} object file reference")
	@Key("CASES_STUDYINFOBODY_THERE_IS_OBJ_FILE_REF")
	String CASES_STUDYINFOBODY_THERE_IS_OBJ_FILE_REF(String obj_file_ref_count);
	
	@DefaultMessage("There are {0} object file references")
	@Key("CASES_STUDYINFOBODY_THERE_IS_OBJ_FILE_REF_PLURAL")
	String CASES_STUDYINFOBODY_THERE_IS_OBJ_FILE_REF_PLURAL(String obj_file_ref_count);
	
	@DefaultMessage("Try to recover detected errors")
	@Key("CASES_STUDYINFOBODY_TRY_TO_RECOVER_ERRORS")
	String CASES_STUDYINFOBODY_TRY_TO_RECOVER_ERRORS();
	
	@DefaultMessage("Unhandled inconsistency")
	@Key("CASES_STUDYINFOBODY_UNHANDLED_INCONSISTENCY")
	String CASES_STUDYINFOBODY_UNHANDLED_INCONSISTENCY();
	
	@DefaultMessage("View output")
	@Key("CASES_STUDYINFOBODY_VIEW_OUTPUT")
	String CASES_STUDYINFOBODY_VIEW_OUTPUT();
	
	@DefaultMessage("Integrity")
	@Key("CASES_STUDYINFOMENU_INTEGRITY")
	String CASES_STUDYINFOMENU_INTEGRITY();
	
	@DefaultMessage("References")
	@Key("CASES_STUDYINFOMENU_REFERENCES")
	String CASES_STUDYINFOMENU_REFERENCES();
	
	@DefaultMessage("Study Info")
	@Key("CASES_STUDYINFOMENU_STUDY_INFO")
	String CASES_STUDYINFOMENU_STUDY_INFO();
	
	@DefaultMessage("Please enter an explanation for<br>the unfinalizing of the interpretation.")
	@Key("CASES_UNFINAL_EXPLANATION_UNFINALIZING")
	String CASES_UNFINAL_EXPLANATION_UNFINALIZING();
	
	@DefaultMessage("Unfinal interpretation")
	@Key("CASES_UNFINAL_INTERPRETATION")
	String CASES_UNFINAL_INTERPRETATION();
	
	@DefaultMessage("Unfinal failed")
	@Key("CASES_UNFINAL_RESULT_FAILED")
	String CASES_UNFINAL_RESULT_FAILED();
	
	@DefaultMessage("Unfinal succeeded")
	@Key("CASES_UNFINAL_RESULT_SUCCEEDED")
	String CASES_UNFINAL_RESULT_SUCCEEDED();
	
	@DefaultMessage("No object filter set")
	@Key("CASES_VIEWOBJS_NO_OBJ_FILTER_SET")
	String CASES_VIEWOBJS_NO_OBJ_FILTER_SET();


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
	@DefaultMessage("You haven''t yet downloaded/burned your ISO file.\nDo you really want to abort the burning process?")
	@Key("CD_PROGRESS_HAVE_NOT_DOWNLOAD_BURNED_ISO")
	String CD_PROGRESS_HAVE_NOT_DOWNLOAD_BURNED_ISO();
	
	@DefaultMessage("You haven''t yet downloaded your DICOM media files.\nDo you really want to abort the export process?")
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
	
	@DefaultMessage("Add ''Allow'' Rule")
	@Key("COMPREHENSIVE_SR_LABEL_ADD_ALLOW")
	String COMPREHENSIVE_SR_LABEL_ADD_ALLOW();
	
	@DefaultMessage("Add ''Deny'' Rule")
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

/**
 * Localized UI messages.
 * The declarations here cover context items, correction tools, customize labels and dashboard texts.
 */

    // context
    @DefaultMessage("Text color")
    @Key("CONTEXTITEM_COLOR")
    String CONTEXTITEM_COLOR();
    @DefaultMessage("Conditional row color")
    @Key("CONTEXTITEM_CONDITIONAL_BACKGROUND_COLOR")
    String CONTEXTITEM_CONDITIONAL_BACKGROUND_COLOR();
    @DefaultMessage("Date format")
    @Key("CONTEXTITEM_DATE_TYPE")
    String CONTEXTITEM_DATE_TYPE();
    @DefaultMessage("Icon color")
    @Key("CONTEXTITEM_ICON_COLOR")
    String CONTEXTITEM_ICON_COLOR();
    @DefaultMessage("Name format")
    @Key("CONTEXTITEM_NAME_TYPE")
    String CONTEXTITEM_NAME_TYPE();
    @DefaultMessage("Numeric type")
    @Key("CONTEXTITEM_NUMERIC_TYPE")
    String CONTEXTITEM_NUMERIC_TYPE();
    @DefaultMessage("Text style")
    @Key("CONTEXTITEM_TEXT_STYLE")
    String CONTEXTITEM_TEXT_STYLE();
    @DefaultMessage("Drop field here...")
    @Key("CONTEXT_DROP_FIELD_HERE")
    String CONTEXT_DROP_FIELD_HERE();
    @DefaultMessage("Sample")
    @Key("CONTEXT_SAMPLE_TEXT")
    String CONTEXT_SAMPLE_TEXT();
    @DefaultMessage("Bold")
    @Key("CONTEXT_TEXTSTYLE_BOLD")
    String CONTEXT_TEXTSTYLE_BOLD();
    @DefaultMessage("Italic")
    @Key("CONTEXT_TEXTSTYLE_ITALIC")
    String CONTEXT_TEXTSTYLE_ITALIC();
    @DefaultMessage("Line-through")
    @Key("CONTEXT_TEXTSTYLE_LINETHROUGH")
    String CONTEXT_TEXTSTYLE_LINETHROUGH();
    @DefaultMessage("Overline")
    @Key("CONTEXT_TEXTSTYLE_OVERLINE")
    String CONTEXT_TEXTSTYLE_OVERLINE();
    @DefaultMessage("Underline")
    @Key("CONTEXT_TEXTSTYLE_UNDERLINE")
    String CONTEXT_TEXTSTYLE_UNDERLINE();

    // correction tools
    @DefaultMessage("Correction Error")
    @Key("CORRECTION_ERROR_TITLE")
    String CORRECTION_ERROR_TITLE();
    @DefaultMessage("You don''t have permission to manipulate orders in the scheduler")
    @Key("CORRECTION_NO_SCHEDULER_RIGHTS")
    String CORRECTION_NO_SCHEDULER_RIGHTS();
    /**
     * The source argument replaces {0}. A translation that leaves out the placeholder silently
     * drops the source from the message.
     */
    @DefaultMessage("Could not get objects from {0}.")
    @Key("CORRECTION_TOOL_GET_OBJECTS_ERROR_MSG")
    String CORRECTION_TOOL_GET_OBJECTS_ERROR_MSG(String source);
    @DefaultMessage("Get Objects Error")
    @Key("CORRECTION_TOOL_GET_OBJECTS_ERROR_TITLE")
    String CORRECTION_TOOL_GET_OBJECTS_ERROR_TITLE();
    /**
     * This variant names a single location through {0}, while CORRECTION_TOOL_LOCK_ERROR_MSG takes
     * no argument and refers to the HUB servers.
     */
    @DefaultMessage("Could not get system lock for the study at {0}.")
    @Key("CORRECTION_TOOL_LOCK_ERROR_DEVICE")
    String CORRECTION_TOOL_LOCK_ERROR_DEVICE(String source);
    @DefaultMessage("An error occurred while getting system lock for the study at HUB servers.")
    @Key("CORRECTION_TOOL_LOCK_ERROR_MSG")
    String CORRECTION_TOOL_LOCK_ERROR_MSG();
    @DefaultMessage("Lock Error")
    @Key("CORRECTION_TOOL_LOCK_ERROR_TITLE")
    String CORRECTION_TOOL_LOCK_ERROR_TITLE();
    @DefaultMessage("Could not set study obsolete.")
    @Key("CORRECTION_TOOL_OBSOLETE_ERROR_MSG")
    String CORRECTION_TOOL_OBSOLETE_ERROR_MSG();
    @DefaultMessage("Set Study Obsolete Error")
    @Key("CORRECTION_TOOL_OBSOLETE_ERROR_TITLE")
    String CORRECTION_TOOL_OBSOLETE_ERROR_TITLE();
    /**
     * Both placeholders are {0}, so the one destination argument appears twice in the output.
     * Translations may reorder either use but must keep index 0.
     */
    @DefaultMessage("Could not put objects to {0}, or processing at {0} failed.")
    @Key("CORRECTION_TOOL_PUT_OBJECTS_ERROR_MSG")
    String CORRECTION_TOOL_PUT_OBJECTS_ERROR_MSG(String destination);
    @DefaultMessage("Put Objects Error")
    @Key("CORRECTION_TOOL_PUT_OBJECTS_ERROR_TITLE")
    String CORRECTION_TOOL_PUT_OBJECTS_ERROR_TITLE();
    /**
     * The owner argument fills {0}. The dialog title for this error is
     * CORRECTION_TOOL_SET_OWNER_ERROR_TITLE.
     */
    @DefaultMessage("An error occurred while setting {0} to be the owner.")
    @Key("CORRECTION_TOOL_SET_OWNER_ERROR_MSG")
    String CORRECTION_TOOL_SET_OWNER_ERROR_MSG(String owner);
    @DefaultMessage("Setting Owner Device Error")
    @Key("CORRECTION_TOOL_SET_OWNER_ERROR_TITLE")
    String CORRECTION_TOOL_SET_OWNER_ERROR_TITLE();
    @DefaultMessage("Create Copy to")
    @Key("CREATE_COPY_TITLE")
    String CREATE_COPY_TITLE();
    @DefaultMessage("Create Order")
    @Key("CREATE_SCHEDULER_ORDER")
    String CREATE_SCHEDULER_ORDER();
    @DefaultMessage("Create Shortcut to")
    @Key("CREATE_SHORTCUT_TITLE")
    String CREATE_SHORTCUT_TITLE();

    // customize labels
    @DefaultMessage("Add Tag")
    @Key("CUST_LABELS_ADDTAG")
    String CUST_LABELS_ADDTAG();
    /**
     * The "_LABEL" texts for form fields end with a colon, while the "_TABLEHEADER" texts for the
     * same fields carry none. Keep that split when adding fields.
     */
    @DefaultMessage("Colid:")
    @Key("CUST_LABELS_COLID_LABEL")
    String CUST_LABELS_COLID_LABEL();
    @DefaultMessage("COLID")
    @Key("CUST_LABELS_COLID_TABLEHEADER")
    String CUST_LABELS_COLID_TABLEHEADER();
    @DefaultMessage("Dicom Fields")
    @Key("CUST_LABELS_DICOMFIELDS_HEADER")
    String CUST_LABELS_DICOMFIELDS_HEADER();
    @DefaultMessage("List item value is too long")
    @Key("CUST_LABELS_DICOMLISTVALUE_TOOLONG")
    String CUST_LABELS_DICOMLISTVALUE_TOOLONG();
    @DefaultMessage("Dicom Name")
    @Key("CUST_LABELS_DICOMNAME_TABLEHEADER")
    String CUST_LABELS_DICOMNAME_TABLEHEADER();
    @DefaultMessage("Dicom Tag")
    @Key("CUST_LABELS_DICOMTAG_TABLEHEADER")
    String CUST_LABELS_DICOMTAG_TABLEHEADER();
    @DefaultMessage("Maximum field length:")
    @Key("CUST_LABELS_DICOM_FIELD_LENGTH")
    String CUST_LABELS_DICOM_FIELD_LENGTH();
    @DefaultMessage("characters")
    @Key("CUST_LABELS_DICOM_UNIT_CHARS")
    String CUST_LABELS_DICOM_UNIT_CHARS();
    @DefaultMessage("Edit Calculated Field")
    @Key("CUST_LABELS_EDIT_CALC")
    String CUST_LABELS_EDIT_CALC();
    @DefaultMessage("Expression:")
    @Key("CUST_LABELS_EXPR_LABEL")
    String CUST_LABELS_EXPR_LABEL();
    @DefaultMessage("Expression")
    @Key("CUST_LABELS_EXPR_TABLEHEADER")
    String CUST_LABELS_EXPR_TABLEHEADER();
    @DefaultMessage("Fill List Values from Database")
    @Key("CUST_LABELS_FILLLIST_BUTTON_LABEL")
    String CUST_LABELS_FILLLIST_BUTTON_LABEL();
    /**
     * This is the counterpart of CUST_LABELS_FILLLIST_BUTTON_LABEL, and
     * CUST_LABELS_FILLLIST_UNAVAILABLE states the reason.
     */
    @DefaultMessage("Fill list values from database is unavailable.")
    @Key("CUST_LABELS_FILLLIST_NOBUTTON_LABEL")
    String CUST_LABELS_FILLLIST_NOBUTTON_LABEL();
    @DefaultMessage("This feature is unavailable for performance reasons.")
    @Key("CUST_LABELS_FILLLIST_UNAVAILABLE")
    String CUST_LABELS_FILLLIST_UNAVAILABLE();
    /**
     * An empty value is accepted here as well as an integer.
     */
    @DefaultMessage("Must be empty or an integer")
    @Key("CUST_LABELS_INT_EMPTY_INVALID")
    String CUST_LABELS_INT_EMPTY_INVALID();
    @DefaultMessage("Label:")
    @Key("CUST_LABELS_LABEL_LABEL")
    String CUST_LABELS_LABEL_LABEL();
    @DefaultMessage("Label")
    @Key("CUST_LABELS_LABEL_TABLEHEADER")
    String CUST_LABELS_LABEL_TABLEHEADER();
    @DefaultMessage("Failed to load Customize labels page")
    @Key("CUST_LABELS_LOAD_USERLAND_ERROR")
    String CUST_LABELS_LOAD_USERLAND_ERROR();
    /**
     * The text carries HTML markup, so this label has to be rendered as HTML; set as plain text,
     * the tags would show literally. It also gives the limit's special values: 0 means no list and
     * -1 means the full list.
     */
    @DefaultMessage("Limit of options in select box <BR/><FONT size=-1><I>(0=no list, -1=full list)</I></FONT>:")
    @Key("CUST_LABELS_NUMBER_OF_OPTIONS_SELECT_BR")
    String CUST_LABELS_NUMBER_OF_OPTIONS_SELECT_BR();
    @DefaultMessage("Save Changes")
    @Key("CUST_LABELS_SAVE")
    String CUST_LABELS_SAVE();
    @DefaultMessage("Error occurred during save")
    @Key("CUST_LABELS_SAVE_USERLAND_ERROR")
    String CUST_LABELS_SAVE_USERLAND_ERROR();
    @DefaultMessage("SQL Field Name")
    @Key("CUST_LABELS_SQLNAME_TABLEHEADER")
    String CUST_LABELS_SQLNAME_TABLEHEADER();
    @DefaultMessage("Unexpected error occurred during loading Customize labels page")
    @Key("CUST_LABELS_UNEXPECTED_ERROR_TOUSER")
    String CUST_LABELS_UNEXPECTED_ERROR_TOUSER();
    @DefaultMessage("VR")
    @Key("CUST_LABELS_VR_TABLEHEADER")
    String CUST_LABELS_VR_TABLEHEADER();

    // dashboard
    @DefaultMessage("Create Dashlet")
    @Key("DASHBOARD_CREATE_DASHLET")
    String DASHBOARD_CREATE_DASHLET();
    @DefaultMessage("MB")
    @Key("DASHBOARD_DISC_MB")
    String DASHBOARD_DISC_MB();
    /**
     * The unit is already part of this text, unlike DASHBOARD_DISC_MB, which holds the unit alone.
     */
    @DefaultMessage("Space (MB)")
    @Key("DASHBOARD_DISC_SPACE")
    String DASHBOARD_DISC_SPACE();
    @DefaultMessage("Storage")
    @Key("DASHBOARD_DISC_STORAGE")
    String DASHBOARD_DISC_STORAGE();
    @DefaultMessage("Modify Dashlet")
    @Key("DASHBOARD_MODIFY")
    String DASHBOARD_MODIFY();
    @DefaultMessage("Move")
    @Key("DASHBOARD_MOVE")
    String DASHBOARD_MOVE();
    @DefaultMessage("Move Dashlet")
    @Key("DASHBOARD_MOVE_DASHLET")
    String DASHBOARD_MOVE_DASHLET();
    @DefaultMessage("New Page")
    @Key("DASHBOARD_NEWPAGE")
    String DASHBOARD_NEWPAGE();
    @DefaultMessage("Save changes")
    @Key("DASHBOARD_SAVE")
    String DASHBOARD_SAVE();
    @DefaultMessage("Select dashlet type")
    @Key("DASHBOARD_SELECT_DASHLET")
    String DASHBOARD_SELECT_DASHLET();
    @DefaultMessage("Generic table")
    @Key("DASHBOARD_SELECT_DASHLET_GENTABLE")
    String DASHBOARD_SELECT_DASHLET_GENTABLE();
    @DefaultMessage("Messages")
    @Key("DASHBOARD_SELECT_DASHLET_MESSAGES")
    String DASHBOARD_SELECT_DASHLET_MESSAGES();
    @DefaultMessage("Statistics")
    @Key("DASHBOARD_SELECT_DASHLET_STAT")
    String DASHBOARD_SELECT_DASHLET_STAT();
    @DefaultMessage("Twitter")
    @Key("DASHBOARD_SELECT_DASHLET_TWITTER")
    String DASHBOARD_SELECT_DASHLET_TWITTER();
    @DefaultMessage("Webpage")
    @Key("DASHBOARD_SELECT_DASHLET_WEBPAGE")
    String DASHBOARD_SELECT_DASHLET_WEBPAGE();
    @DefaultMessage("Worklist")
    @Key("DASHBOARD_SELECT_DASHLET_WORKLIST")
    String DASHBOARD_SELECT_DASHLET_WORKLIST();
    @DefaultMessage("Select statistics type")
    @Key("DASHBOARD_SELECT_STAT")
    String DASHBOARD_SELECT_STAT();
    @DefaultMessage("CPU usage")
    @Key("DASHBOARD_SELECT_STAT_CPU")
    String DASHBOARD_SELECT_STAT_CPU();
    @DefaultMessage("Disk usage")
    @Key("DASHBOARD_SELECT_STAT_DISK")
    String DASHBOARD_SELECT_STAT_DISK();
    @DefaultMessage("Memory usage")
    @Key("DASHBOARD_SELECT_STAT_MEMORY")
    String DASHBOARD_SELECT_STAT_MEMORY();
    @DefaultMessage("Server status")
    @Key("DASHBOARD_SELECT_STAT_SERVERSTATUS")
    String DASHBOARD_SELECT_STAT_SERVERSTATUS();
    @DefaultMessage("Tasks info")
    @Key("DASHBOARD_SELECT_STAT_TASKS")
    String DASHBOARD_SELECT_STAT_TASKS();
    @DefaultMessage("Users")
    @Key("DASHBOARD_SELECT_STAT_USERS")
    String DASHBOARD_SELECT_STAT_USERS();
    @DefaultMessage("Component")
    @Key("DASHBOARD_SERVER_COMPONENT")
    String DASHBOARD_SERVER_COMPONENT();
    @DefaultMessage("Status")
    @Key("DASHBOARD_SERVER_STATUS")
    String DASHBOARD_SERVER_STATUS();
    /**
     * The server argument fills {0}. The trailing colon expects the start time to follow this
     * label.
     */
    @DefaultMessage("Server {0} up since:")
    @Key("DASHBOARD_SERVER_UPSINCE")
    String DASHBOARD_SERVER_UPSINCE(String server);
    @DefaultMessage("Uptime")
    @Key("DASHBOARD_SERVER_UPTIME")
    String DASHBOARD_SERVER_UPTIME();
    @DefaultMessage("Group")
    @Key("DASHBOARD_STAT_GROUP")
    String DASHBOARD_STAT_GROUP();
    @DefaultMessage("Completed")
    @Key("DASHBOARD_TASKS_COM")
    String DASHBOARD_TASKS_COM();
    @DefaultMessage("Count")
    @Key("DASHBOARD_TASKS_COUNT")
    String DASHBOARD_TASKS_COUNT();
    @DefaultMessage("Delayed")
    @Key("DASHBOARD_TASKS_DEL")
    String DASHBOARD_TASKS_DEL();
    @DefaultMessage("Failed")
    @Key("DASHBOARD_TASKS_FAI")
    String DASHBOARD_TASKS_FAI();
    @DefaultMessage("Qeue")
    @Key("DASHBOARD_TASKS_QEUE")
    String DASHBOARD_TASKS_QEUE();
    @DefaultMessage("Retry")
    @Key("DASHBOARD_TASKS_RET")
    String DASHBOARD_TASKS_RET();
    @DefaultMessage("Scheduled")
    @Key("DASHBOARD_TASKS_SCH")
    String DASHBOARD_TASKS_SCH();
    @DefaultMessage("Suspended")
    @Key("DASHBOARD_TASKS_SUS")
    String DASHBOARD_TASKS_SUS();
    @DefaultMessage("Free")
    @Key("DASHBOARD_USAGE_FREE")
    String DASHBOARD_USAGE_FREE();
    @DefaultMessage("Used")
    @Key("DASHBOARD_USAGE_USED")
    String DASHBOARD_USAGE_USED();
    /**
     * These display-mode names are lowercase, unlike the other dashboard texts.
     */
    @DefaultMessage("column")
    @Key("DASHLET_DISPLAY_COLUMN")
    String DASHLET_DISPLAY_COLUMN();
    @DefaultMessage("pie")
    @Key("DASHLET_DISPLAY_PIE")
    String DASHLET_DISPLAY_PIE();
    @DefaultMessage("progress")
    @Key("DASHLET_DISPLAY_PROGRESS")
    String DASHLET_DISPLAY_PROGRESS();

/**
 * Interface to represent the messages contained in the localize resource bundle.
 */
  
  /**
   * Translated "table".
   * 
   * @return translated "table"
   */
  @DefaultMessage("table")
  @Key("DASHLET_DISPLAY_TABLE")
  String DASHLET_DISPLAY_TABLE();

  /**
   * Translated "Active since (minutes)".
   * 
   * @return translated "Active since (minutes)"
   */
  @DefaultMessage("Active since (minutes)")
  @Key("DASH_SETTINGS_ACTIVESINCE")
  String DASH_SETTINGS_ACTIVESINCE();

  /**
   * Translated "Add Dashlet".
   * 
   * @return translated "Add Dashlet"
   */
  @DefaultMessage("Add Dashlet")
  @Key("DASH_SETTINGS_ADDDASHLET")
  String DASH_SETTINGS_ADDDASHLET();

  /**
   * Translated "Add Group".
   * 
   * @return translated "Add Group"
   */
  @DefaultMessage("Add Group")
  @Key("DASH_SETTINGS_ADDGROUP")
  String DASH_SETTINGS_ADDGROUP();

  /**
   * Translated "Will be reset after saving".
   * 
   * @return translated "Will be reset after saving"
   */
  @DefaultMessage("Will be reset after saving")
  @Key("DASH_SETTINGS_AFTERRESET")
  String DASH_SETTINGS_AFTERRESET();

  /**
   * Translated "Cancel".
   * 
   * @return translated "Cancel"
   */
  @DefaultMessage("Cancel")
  @Key("DASH_SETTINGS_CANCEL")
  String DASH_SETTINGS_CANCEL();

  /**
   * Translated "Caption".
   * 
   * @return translated "Caption"
   */
  @DefaultMessage("Caption")
  @Key("DASH_SETTINGS_CAPTION")
  String DASH_SETTINGS_CAPTION();

  /**
   * Translated "Create".
   * 
   * @return translated "Create"
   */
  @DefaultMessage("Create")
  @Key("DASH_SETTINGS_CREATE")
  String DASH_SETTINGS_CREATE();

  /**
   * Translated "Delete".
   * 
   * @return translated "Delete"
   */
  @DefaultMessage("Delete")
  @Key("DASH_SETTINGS_DELETE")
  String DASH_SETTINGS_DELETE();

  /**
   * Translated "Display type".
   * 
   * @return translated "Display type"
   */
  @DefaultMessage("Display type")
  @Key("DASH_SETTINGS_DISPLAY")
  String DASH_SETTINGS_DISPLAY();

  /**
   * Translated "Throughout dotcom".
   * 
   * @return translated "Throughout dotcom"
   */
  @DefaultMessage("Throughout dotcom")
  @Key("DASH_SETTINGS_DOTCOM")
  String DASH_SETTINGS_DOTCOM();

  /**
   * Translated "Expanded".
   * 
   * @return translated "Expanded"
   */
  @DefaultMessage("Expanded")
  @Key("DASH_SETTINGS_DOTCOM_EXP")
  String DASH_SETTINGS_DOTCOM_EXP();

  /**
   * Translated "Off".
   * 
   * @return translated "Off"
   */
  @DefaultMessage("Off")
  @Key("DASH_SETTINGS_DOTCOM_OFF")
  String DASH_SETTINGS_DOTCOM_OFF();

  /**
   * Translated "Selectable".
   * 
   * @return translated "Selectable"
   */
  @DefaultMessage("Selectable")
  @Key("DASH_SETTINGS_DOTCOM_SEL")
  String DASH_SETTINGS_DOTCOM_SEL();

  /**
   * Translated "Select server id".
   * 
   * @return translated "Select server id"
   */
  @DefaultMessage("Select server id")
  @Key("DASH_SETTINGS_DOTCOM_SEL_ID")
  String DASH_SETTINGS_DOTCOM_SEL_ID();

  /**
   * Translated "Message expiration (days)".
   * 
   * @return translated "Message expiration (days)"
   */
  @DefaultMessage("Message expiration (days)")
  @Key("DASH_SETTINGS_EXPIRATION")
  String DASH_SETTINGS_EXPIRATION();

  /**
   * Translated "History length".
   * 
   * @return translated "History length"
   */
  @DefaultMessage("History length")
  @Key("DASH_SETTINGS_HISTORY")
  String DASH_SETTINGS_HISTORY();

  /**
   * Translated "Move To".
   * 
   * @return translated "Move To"
   */
  @DefaultMessage("Move To")
  @Key("DASH_SETTINGS_MOVETO")
  String DASH_SETTINGS_MOVETO();

  /**
   * Translated "{0}. Page".
   * 
   * @return translated "{0}. Page"
   */
  @DefaultMessage("{0}. Page")
  @Key("DASH_SETTINGS_PAGE")
  String DASH_SETTINGS_PAGE(String pageNumber);

  /**
   * Translated "Query".
   * 
   * @return translated "Query"
   */
  @DefaultMessage("Query")
  @Key("DASH_SETTINGS_QUERY")
  String DASH_SETTINGS_QUERY();

  /**
   * Translated "Refresh time (s)".
   * 
   * @return translated "Refresh time (s)"
   */
  @DefaultMessage("Refresh time (s)")
  @Key("DASH_SETTINGS_REFRESH")
  String DASH_SETTINGS_REFRESH();

  /**
   * Translated "minimum {0}".
   * 
   * @return translated "minimum {0}"
   */
  @DefaultMessage("minimum {0}")
  @Key("DASH_SETTINGS_REFRESH_MINIMUM")
  String DASH_SETTINGS_REFRESH_MINIMUM(String minimum);

  /**
   * Translated "Reset size and position".
   * 
   * @return translated "Reset size and position"
   */
  @DefaultMessage("Reset size and position")
  @Key("DASH_SETTINGS_RESET")
  String DASH_SETTINGS_RESET();

  /**
   * Translated "Dashlet size".
   * 
   * @return translated "Dashlet size"
   */
  @DefaultMessage("Dashlet size")
  @Key("DASH_SETTINGS_SIZE")
  String DASH_SETTINGS_SIZE();

  /**
   * Translated "Stat type".
   * 
   * @return translated "Stat type"
   */
  @DefaultMessage("Stat type")
  @Key("DASH_SETTINGS_STATTYPE")
  String DASH_SETTINGS_STATTYPE();

  /**
   * Translated "Dashboard page index".
   * 
   * @return translated "Dashboard page index"
   */
  @DefaultMessage("Dashboard page index")
  @Key("DASH_SETTINGS_TAB")
  String DASH_SETTINGS_TAB();

  /**
   * Translated "Dashboard Settings".
   * 
   * @return translated "Dashboard Settings"
   */
  @DefaultMessage("Dashboard Settings")
  @Key("DASH_SETTINGS_TITLE")
  String DASH_SETTINGS_TITLE();

  /**
   * Translated "Twitter script code".
   * 
   * @return translated "Twitter script code"
   */
  @DefaultMessage("Twitter script code")
  @Key("DASH_SETTINGS_TWITTER")
  String DASH_SETTINGS_TWITTER();

  /**
   * Translated "Dashlet type".
   * 
   * @return translated "Dashlet type"
   */
  @DefaultMessage("Dashlet type")
  @Key("DASH_SETTINGS_TYPE")
  String DASH_SETTINGS_TYPE();

  /**
   * Translated "URL to display".
   * 
   * @return translated "URL to display"
   */
  @DefaultMessage("URL to display")
  @Key("DASH_SETTINGS_URL")
  String DASH_SETTINGS_URL();

  /**
   * Translated "Visible".
   * 
   * @return translated "Visible"
   */
  @DefaultMessage("Visible")
  @Key("DASH_SETTINGS_VISIBLE")
  String DASH_SETTINGS_VISIBLE();

  /**
   * Translated "Change filter on".
   * 
   * @return translated "Change filter on"
   */
  @DefaultMessage("Change filter on")
  @Key("DATAHEADER_CHANGE_FILTER_ON")
  String DATAHEADER_CHANGE_FILTER_ON();

  /**
   * Translated "Filter on".
   * 
   * @return translated "Filter on"
   */
  @DefaultMessage("Filter on")
  @Key("DATAHEADER_FILTER_ON")
  String DATAHEADER_FILTER_ON();

  /**
   * Translated "Order on".
   * 
   * @return translated "Order on"
   */
  @DefaultMessage("Order on")
  @Key("DATAHEADER_ORDER_ON")
  String DATAHEADER_ORDER_ON();

  /**
   * Translated "Reverse sort order".
   * 
   * @return translated "Reverse sort order"
   */
  @DefaultMessage("Reverse sort order")
  @Key("DATAHEADER_REVERSE_SORT_ORDER")
  String DATAHEADER_REVERSE_SORT_ORDER();

  /**
   * Translated "Dd".
   * 
   * @return translated "Dd"
   */
  @DefaultMessage("Dd")
  @Key("DATE_FORMAT_DAY")
  String DATE_FORMAT_DAY();

  /**
   * Translated "mm".
   * 
   * @return translated "mm"
   */
  @DefaultMessage("mm")
  @Key("DATE_FORMAT_MONTH_NUMBER")
  String DATE_FORMAT_MONTH_NUMBER();

  /**
   * Translated "MMM".
   * 
   * @return translated "MMM"
   */
  @DefaultMessage("MMM")
  @Key("DATE_FORMAT_MONTH_WRITTEN")
  String DATE_FORMAT_MONTH_WRITTEN();

  /**
   * Translated "YYYY".
   * 
   * @return translated "YYYY"
   */
  @DefaultMessage("YYYY")
  @Key("DATE_FORMAT_YEAR_LONG")
  String DATE_FORMAT_YEAR_LONG();

  /**
   * Translated "yy".
   * 
   * @return translated "yy"
   */
  @DefaultMessage("yy")
  @Key("DATE_FORMAT_YEAR_SHORT")
  String DATE_FORMAT_YEAR_SHORT();

  /**
   * Translated "{0}, and attachment not found: {1} ".
   * 
   * @return translated "{0}, and attachment not found: {1} "
   */
  @DefaultMessage("{0}, and attachment not found: {1} ")
  @Key("DBVALIDATOR_ATTACHMENT_NOT_FOUND")
  String DBVALIDATOR_ATTACHMENT_NOT_FOUND(String entity, String descrOfEntity);

  /**
   * Translated "Click here to edit this {0} instead".
   * 
   * @return translated "Click here to edit this {0} instead"
   */
  @DefaultMessage("Click here to edit this {0} instead")
  @Key("DBVALIDATOR_COLLIDING_EDIT_THIS_INSTEAD")
  String DBVALIDATOR_COLLIDING_EDIT_THIS_INSTEAD(String entity);

  /**
   * Translated "There is a {0} with the same {1}.".
   * 
   * @return translated "There is a {0} with the same {1}."
   */
  @DefaultMessage("There is a {0} with the same {1}.")
  @Key("DBVALIDATOR_COLLIDING_MSG")
  String DBVALIDATOR_COLLIDING_MSG(String entity, String field);

  /**
   * Translated "There are a few {0} with the same {1}.".
   * 
   * @return translated "There are a few {0} with the same {1}."
   */
  @DefaultMessage("There are a few {0} with the same {1}.")
  @Key("DBVALIDATOR_COLLIDING_MSG_PLURAL")
  String DBVALIDATOR_COLLIDING_MSG_PLURAL(String entity, String field);

  /**
   * Translated "Click here to see these {0} instead".
   * 
   * @return translated "Click here to see these {0} instead"
   */
  @DefaultMessage("Click here to see these {0} instead")
  @Key("DBVALIDATOR_COLLIDING_SEE_INSTEAD")
  String DBVALIDATOR_COLLIDING_SEE_INSTEAD(String items);

  /**
   * Translated "Combined procedures".
   * 
   * @return translated "Combined procedures"
   */
  @DefaultMessage("Combined procedures")
  @Key("DBVALIDATOR_COMBINED_PROCEDURE_PLURAL")
  String DBVALIDATOR_COMBINED_PROCEDURE_PLURAL();

  /**
   * Translated "Device".
   * 
   * @return translated "Device"
   */
  @DefaultMessage("Device")
  @Key("DBVALIDATOR_DEVICE")
  String DBVALIDATOR_DEVICE();

  /**
   * Translated "Devices".
   * 
   * @return translated "Devices"
   */
  @DefaultMessage("Devices")
  @Key("DBVALIDATOR_DEVICE_PLURAL")
  String DBVALIDATOR_DEVICE_PLURAL();

  /**
   * Translated "Document type".
   * 
   * @return translated "Document type"
   */
  @DefaultMessage("Document type")
  @Key("DBVALIDATOR_DOC_TYPE")
  String DBVALIDATOR_DOC_TYPE();

  /**
   * Translated "Document types".
   * 
   * @return translated "Document types"
   */
  @DefaultMessage("Document types")
  @Key("DBVALIDATOR_DOC_TYPE_PLURAL")
  String DBVALIDATOR_DOC_TYPE_PLURAL();

  /**
   * Translated "The field \"{0}\" should not be empty{1}.".
   * 
   * @return translated "The field \"{0}\" should not be empty{1}."
   */
  @DefaultMessage("The field \"{0}\" should not be empty{1}.")
  @Key("DBVALIDATOR_EMPTY_FIELD")
  String DBVALIDATOR_EMPTY_FIELD(String field, String postfix);

  /**
   * Translated "The field \"{0}\" must not be empty{1}.".
   * 
   * @return translated "The field \"{0}\" must not be empty{1}."
   */
  @DefaultMessage("The field \"{0}\" must not be empty{1}.")
  @Key("DBVALIDATOR_EMPTY_FIELD_MUST")
  String DBVALIDATOR_EMPTY_FIELD_MUST(String field, String postfix);

  /**
   * Translated "Facility".
   * 
   * @return translated "Facility"
   */
  @DefaultMessage("Facility")
  @Key("DBVALIDATOR_FACILITY")
  String DBVALIDATOR_FACILITY();

  /**
   * Translated "Facilities".
   * 
   * @return translated "Facilities"
   */
  @DefaultMessage("Facilities")
  @Key("DBVALIDATOR_FACILITY_PLURAL")
  String DBVALIDATOR_FACILITY_PLURAL();

  /**
   * Translated "ICD code".
   * 
   * @return translated "ICD code"
   */
  @DefaultMessage("ICD code")
  @Key("DBVALIDATOR_ICD9_CODE")
  String DBVALIDATOR_ICD9_CODE();

  /**
   * Translated "ICD codes".
   * 
   * @return translated "ICD codes"
   */
  @DefaultMessage("ICD codes")
  @Key("DBVALIDATOR_ICD9_CODE_PLURAL")
  String DBVALIDATOR_ICD9_CODE_PLURAL();

  /**
   * Translated "insurance provider".
   * 
   * @return translated "insurance provider"
   */
  @DefaultMessage("insurance provider")
  @Key("DBVALIDATOR_INS_PROV")
  String DBVALIDATOR_INS_PROV();

  /**
   * Translated "insurance providers".
   * 
   * @return translated "insurance providers"
   */
  @DefaultMessage("insurance providers")
  @Key("DBVALIDATOR_INS_PROV_PLURAL")
  String DBVALIDATOR_INS_PROV_PLURAL();

  /**
   * Translated "LDAP configuration".
   * 
   * @return translated "LDAP configuration"
   */
  @DefaultMessage("LDAP configuration")
  @Key("DBVALIDATOR_LDAPCONF")
  String DBVALIDATOR_LDAPCONF();

  /**
   * Translated "location".
   * 
   * @return translated "location"
   */
  @DefaultMessage("location")
  @Key("DBVALIDATOR_LOCATION")
  String DBVALIDATOR_LOCATION();

  /**
   * Translated "locations".
   * 
   * @return translated "locations"
   */
  @DefaultMessage("locations")
  @Key("DBVALIDATOR_LOCATION_PLURAL")
  String DBVALIDATOR_LOCATION_PLURAL();

  /**
   * Translated "order".
   * 
   * @return translated "order"
   */
  @DefaultMessage("order")
  @Key("DBVALIDATOR_ORDER")
  String DBVALIDATOR_ORDER();

  /**
   * Translated "orders".
   * 
   * @return translated "orders"
   */
  @DefaultMessage("orders")
  @Key("DBVALIDATOR_ORDER_PLURAL")
  String DBVALIDATOR_ORDER_PLURAL();

  /**
   * Translated "patient".
   * 
   * @return translated "patient"
   */
  @DefaultMessage("patient")
  @Key("DBVALIDATOR_PATIENT")
  String DBVALIDATOR_PATIENT();

  /**
   * Translated "patients".
   * 
   * @return translated "patients"
   */
  @DefaultMessage("patients")
  @Key("DBVALIDATOR_PATIENT_PLURAL")
  String DBVALIDATOR_PATIENT_PLURAL();

  /**
   * Translated "practice".
   * 
   * @return translated "practice"
   */
  @DefaultMessage("practice")
  @Key("DBVALIDATOR_PRACTICE")
  String DBVALIDATOR_PRACTICE();

  /**
   * Translated "practices".
   * 
   * @return translated "practices"
   */
  @DefaultMessage("practices")
  @Key("DBVALIDATOR_PRACTICE_PLURAL")
  String DBVALIDATOR_PRACTICE_PLURAL();

  /**
   * Translated "procedure".
   * 
   * @return translated "procedure"
   */
  @DefaultMessage("procedure")
  @Key("DBVALIDATOR_PROCEDURE")
  String DBVALIDATOR_PROCEDURE();

  /**
   * Translated "procedures".
   * 
   * @return translated "procedures"
   */
  @DefaultMessage("procedures")
  @Key("DBVALIDATOR_PROCEDURE_PLURAL")
  String DBVALIDATOR_PROCEDURE_PLURAL();

  /**
   * Translated "Referring records found in {0} table. <A HREF='{1}{2}'>See these instead of deleting </A>".
   * 
   * @return translated "Referring records found in {0} table. <A HREF='{1}{2}'>See these instead of deleting </A>"
   */
  @DefaultMessage("Referring records found in {0} table. <A HREF=''{1}{2}''>See these instead of deleting </A>")
  @Key("DBVALIDATOR_REFERRING_RECORDS_FOUND")
  String DBVALIDATOR_REFERRING_RECORDS_FOUND(String entity, String baseURL, String filter);

  /**
   * Translated "referring physician".
   * 
   * @return translated "referring physician"
   */
  @DefaultMessage("referring physician")
  @Key("DBVALIDATOR_REF_PHYS")
  String DBVALIDATOR_REF_PHYS();

  /**
   * Translated "referring physicians".
   * 
   * @return translated "referring physicians"
   */
  @DefaultMessage("referring physicians")
  @Key("DBVALIDATOR_REF_PHYS_PLURAL")
  String DBVALIDATOR_REF_PHYS_PLURAL();

  /**
   * Translated "Related Orders are found.".
   * 
   * @return translated "Related Orders are found."
   */
  @DefaultMessage("Related Orders are found.")
  @Key("DBVALIDATOR_RELATED_ORDERS_FOUND")
  String DBVALIDATOR_RELATED_ORDERS_FOUND();

  /**
   * Translated "A related Order is found.".
   * 
   * @return translated "A related Order is found."
   */
  @DefaultMessage("A related Order is found.")
  @Key("DBVALIDATOR_RELATED_ORDER_FOUND")
  String DBVALIDATOR_RELATED_ORDER_FOUND();

  /**
   * Translated "related procedures".
   * 
   * @return translated "related procedures"
   */
  @DefaultMessage("related procedures")
  @Key("DBVALIDATOR_RELATED_PROCEDURE_PLURAL")
  String DBVALIDATOR_RELATED_PROCEDURE_PLURAL();

  /**
   * Translated "user".
   * 
   * @return translated "user"
   */
  @DefaultMessage("user")
  @Key("DBVALIDATOR_USER")
  String DBVALIDATOR_USER();

  /**
   * Translated "users".
   * 
   * @return translated "users"
   */
  @DefaultMessage("users")
  @Key("DBVALIDATOR_USER_PLURAL")
  String DBVALIDATOR_USER_PLURAL();

  /**
   * Translated "The {0} field '{1}' you are editing is used by {2}.<BR>Press Continue to apply these changes to this {0} record and {2}.<BR>Press Edit to make additional changes to the {0} information.<BR>Press Cancel to make no changes to this {0} record or {2}.<BR>".
   * 
   * @return translated "The {0} field '{1}' you are editing is used by {2}.<BR>Press Continue to apply these changes to this {0} record and {2}.<BR>Press Edit to make additional changes to the {0} information.<BR>Press Cancel to make no changes to this {0} record or {2}.<BR>"
   */
  @DefaultMessage("The {0} field ''{1}'' you are editing is used by {2}.<BR>Press Continue to apply these changes to this {0} record and {2}.<BR>Press Edit to make additional changes to the {0} information.<BR>Press Cancel to make no changes to this {0} record or {2}.<BR>")
  @Key("DBVALIDATOR_WARNINGS")
  String DBVALIDATOR_WARNINGS(String entity, String field, String record);

  /**
   * Translated "Apply to current content".
   * 
   * @return translated "Apply to current content"
   */
  @DefaultMessage("Apply to current content")
  @Key("DCACTION_APPLY_CURRENT")
  String DCACTION_APPLY_CURRENT();

  /**
   * Translated "At".
   * 
   * @return translated "At"
   */
  @DefaultMessage("At")
  @Key("DCACTION_AT")
  String DCACTION_AT();

  /**
   * Translated "Batch size".
   * 
   * @return translated "Batch size"
   */
  @DefaultMessage("Batch size")
  @Key("DCACTION_CHUNK_SIZE")
  String DCACTION_CHUNK_SIZE();

  /**
   * Translated "Current content".
   * 
   * @return translated "Current content"
   */
  @DefaultMessage("Current content")
  @Key("DCACTION_CURRENT_CONTENT")
  String DCACTION_CURRENT_CONTENT();

  /**
   * Translated "Daily".
   * 
   * @return translated "Daily"
   */
  @DefaultMessage("Daily")
  @Key("DCACTION_DAILY")
  String DCACTION_DAILY();

  /**
   * Translated "Enable".
   * 
   * @return translated "Enable"
   */
  @DefaultMessage("Enable")
  @Key("DCACTION_ENABLE")
  String DCACTION_ENABLE();

  /**
   * Translated "Process currents/priors".
   * 
   * @return translated "Process currents/priors"
   */
  @DefaultMessage("Process currents/priors")
  @Key("DCACTION_EXP2")
  String DCACTION_EXP2();

  /**
   * Translated "Currents without priors".
   * 
   * @return translated "Currents without priors"
   */
  @DefaultMessage("Currents without priors")
  @Key("DCACTION_EXP_NONE2")
  String DCACTION_EXP_NONE2();

  /**
   * Translated "Currents and all priors".
   * 
   * @return translated "Currents and all priors"
   */
  @DefaultMessage("Currents and all priors")
  @Key("DCACTION_EXP_PRIOR2")
  String DCACTION_EXP_PRIOR2();

  /**
   * Translated "All priors without currents".
   * 
   * @return translated "All priors without currents"
   */
  @DefaultMessage("All priors without currents")
  @Key("DCACTION_EXP_PRIOR_ONLY")
  String DCACTION_EXP_PRIOR_ONLY();

  /**
   * Translated "Currents and relevant priors".
   * 
   * @return translated "Currents and relevant priors"
   */
  @DefaultMessage("Currents and relevant priors")
  @Key("DCACTION_EXP_RELEV2")
  String DCACTION_EXP_RELEV2();

  /**
   * Translated "Relevant priors without currents".
   * 
   * @return translated "Relevant priors without currents"
   */
  @DefaultMessage("Relevant priors without currents")
  @Key("DCACTION_EXP_RELEV_ONLY")
  String DCACTION_EXP_RELEV_ONLY();

  /**
   * Translated "immediately".
   * 
   * @return translated "immediately"
   */
  @DefaultMessage("immediately")
  @Key("DCACTION_IMMEDIATELY")
  String DCACTION_IMMEDIATELY();

  /**
   * Translated "disable".
   * 
   * @return translated "disable"
   */
  @DefaultMessage("disable")
  @Key("DCACTION_OP_DISABLE")
  String DCACTION_OP_DISABLE();

  /**
   * Translated "modify".
   * 
   * @return translated "modify"
   */
  @DefaultMessage("modify")
  @Key("DCACTION_OP_MODIFY")
  String DCACTION_OP_MODIFY();

  /**
   * Translated "Process current content".
   * 
   * @return translated "Process current content"
   */
  @DefaultMessage("Process current content")
  @Key("DCACTION_PROCESS_CURRENT_CONTENT")
  String DCACTION_PROCESS_CURRENT_CONTENT();

  /**
   * Translated "Process queued studies".
   * 
   * @return translated "Process queued studies"
   */
  @DefaultMessage("Process queued studies")
  @Key("DCACTION_PROCESS_QUEUED_STUDIES")
  String DCACTION_PROCESS_QUEUED_STUDIES();

  /**
   * Translated "Processing dropped studies".
   * 
   * @return translated "Processing dropped studies"
   */
  @DefaultMessage("Processing dropped studies")
  @Key("DCACTION_PRODESS_DROPPED")
  String DCACTION_PRODESS_DROPPED();

  /**
   * Translated "Process first, before studies on current list".
   * 
   * @return translated "Process first, before studies on current list"
   */
  @DefaultMessage("Process first, before studies on current list")
  @Key("DCACTION_PRODESS_DROPPED_FIRST")
  String DCACTION_PRODESS_DROPPED_FIRST();

  /**
   * Translated "Process last, after studies on current list".
   * 
   * @return translated "Process last, after studies on current list"
   */
  @DefaultMessage("Process last, after studies on current list")
  @Key("DCACTION_PRODESS_DROPPED_LAST")
  String DCACTION_PRODESS_DROPPED_LAST();

  /**
   * Translated "Do not process".
   * 
   * @return translated "Do not process"
   */
  @DefaultMessage("Do not process")
  @Key("DCACTION_PRODESS_DROPPED_REMOVE")
  String DCACTION_PRODESS_DROPPED_REMOVE();

  /**
   * Translated "Queued studies".
   * 
   * @return translated "Queued studies"
   */
  @DefaultMessage("Queued studies")
  @Key("DCACTION_QUEUED_STUDIES")
  String DCACTION_QUEUED_STUDIES();

	/**
	 * The key is given explicitly, so renaming a method leaves its lookup alone. Changing a key
	 * string, though, cuts it off from every existing translation.
	 */
	@LocalizableResource.Key("DCACTION_REHEAT_DELETE_MODE_BASIC")
	@DefaultMessage("Basic")
	String DCACTION_REHEAT_DELETE_MODE_BASIC();

	@LocalizableResource.Key("DCACTION_REHEAT_DELETE_MODE_FULL")
	@DefaultMessage("Full")
	String DCACTION_REHEAT_DELETE_MODE_FULL();

	@LocalizableResource.Key("DCACTION_REHEAT_DELETE_MODE_NONE")
	@DefaultMessage("None")
	String DCACTION_REHEAT_DELETE_MODE_NONE();

	@LocalizableResource.Key("DCACTION_REHEAT_DELETE_MODE_REPROC")
	@DefaultMessage("Reprocess")
	String DCACTION_REHEAT_DELETE_MODE_REPROC();

	@LocalizableResource.Key("DCACTION_SCHEDULING")
	@DefaultMessage("Scheduling")
	String DCACTION_SCHEDULING();


	// Edit Default Device page
	@LocalizableResource.Key("DEFAULT_DEVICE_VALIDATOR_LOOP_IN_CATEGORIES")
	@DefaultMessage("This {0} setting causes a loop in Categories, change it.")
	String DEFAULT_DEVICE_VALIDATOR_LOOP_IN_CATEGORIES(String fieldName);

	/**
	 * {0} is the name of the field being validated, not its value.
	 */
	@LocalizableResource.Key("DEFAULT_DEVICE_VALIDATOR_MUST_BE_INTEGER")
	@DefaultMessage("{0} must be an integer or empty.")
	String DEFAULT_DEVICE_VALIDATOR_MUST_BE_INTEGER(String fieldName);


	// Edit Default Document Type page
	@LocalizableResource.Key("DEFAULT_DOCTYPE_VALIDATOR_CANNOT_SET_DOCUMENT")
	@DefaultMessage("Cannot set a document type with ''Study'' behavior as default for a Scheduler page.")
	String DEFAULT_DOCTYPE_VALIDATOR_CANNOT_SET_DOCUMENT();

	/**
	 * {0} receives a group name. The sibling message below does the same with a user name.
	 */
	@LocalizableResource.Key("DEFAULT_DOCTYPE_VALIDATOR_TWO_OR_MORE_GROUP")
	@DefaultMessage("2 or more records defined for the {0} group, this may cause confusion.")
	String DEFAULT_DOCTYPE_VALIDATOR_TWO_OR_MORE_GROUP(String groupName);

	/**
	 * Joining two literals still gives a compile-time constant, which is the only kind of value an
	 * annotation attribute accepts.
	 */
	@LocalizableResource.Key("DEFAULT_DOCTYPE_VALIDATOR_TWO_OR_MORE_USER")
	@DefaultMessage("2 or more records defined for the {0} user, " + "this may cause confusion.")
	String DEFAULT_DOCTYPE_VALIDATOR_TWO_OR_MORE_USER(String userName);

	/**
	 * The 0 here is literal text, not a placeholder. This method takes no argument.
	 */
	@LocalizableResource.Key("DEFAULT_DOCTYPE_VALIDATOR_ZERO_ID_UNDEFINED_CHANGED")
	@DefaultMessage("The Undefined Document Type ID must be 0.")
	String DEFAULT_DOCTYPE_VALIDATOR_ZERO_ID_UNDEFINED_CHANGED();


	// Edit Scheduler OrderProcedure page
	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_ANOTHER_ORDER_SAME_TIME")
	@DefaultMessage("There is another Order scheduled on the same device at the same time.")
	String DEFAULT_SCH_ORDER_VALIDATOR_ANOTHER_ORDER_SAME_TIME();

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_AT_LEAST_ONE_REF")
	@DefaultMessage("An order should have at least one referring physician defined.")
	String DEFAULT_SCH_ORDER_VALIDATOR_AT_LEAST_ONE_REF();

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_CHECKED_IN_RESCHEDULED")
	@DefaultMessage("An Order with Checked In or greater Status is to be rescheduled.")
	String DEFAULT_SCH_ORDER_VALIDATOR_CHECKED_IN_RESCHEDULED();

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_CHECKED_IN_UNSCHEDULED")
	@DefaultMessage("An Order with Checked In or greater Status is to be unscheduled.")
	String DEFAULT_SCH_ORDER_VALIDATOR_CHECKED_IN_UNSCHEDULED();

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_CONTRAST_AGENT_KIDNEY_PROBLEMS")
	@DefaultMessage("Contrast agent is used and patient has Kidney problems.")
	String DEFAULT_SCH_ORDER_VALIDATOR_CONTRAST_AGENT_KIDNEY_PROBLEMS();

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_CT_BLOOD_WORK_OVER_50")
	@DefaultMessage(
			"{0} has blood work been completed and over 50 years old.")
	String DEFAULT_SCH_ORDER_VALIDATOR_CT_BLOOD_WORK_OVER_50(String patientName);

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_CT_HAD_IV_CONTRAST_PROBLEM")
	@DefaultMessage("{0} had a problem with I.V. contrast dye prevention.")
	String DEFAULT_SCH_ORDER_VALIDATOR_CT_HAD_IV_CONTRAST_PROBLEM(String patientName);

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_CT_HAS_MULTIPLE_MYELOMA")
	@DefaultMessage("{0} has multiple myeloma.")
	String DEFAULT_SCH_ORDER_VALIDATOR_CT_HAS_MULTIPLE_MYELOMA(String patientName);

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_CT_IS_DIABETIC")
	@DefaultMessage("{0} is diabetic.")
	String DEFAULT_SCH_ORDER_VALIDATOR_CT_IS_DIABETIC(String patientName);

	/**
	 * This text has no placeholder and ends mid-sentence without punctuation. Translations should
	 * keep it as an unfinished lead-in, because the message itself supplies nothing to complete
	 * it.
	 */
	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_CT_PROCEDURE_SCHEDULED")
	@DefaultMessage("A CT procedure is scheduled, and patient")
	String DEFAULT_SCH_ORDER_VALIDATOR_CT_PROCEDURE_SCHEDULED();

	/**
	 * "48 hours" is fixed text in the pattern. Changing the period means editing this default and
	 * every translation, because no parameter carries it.
	 */
	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_CT_TAKES_GLUCOPHAGE")
	@DefaultMessage(
			"{0} takes Glucophage, please do not take the medicine for 48 hours after the exam is completed.")
	String DEFAULT_SCH_ORDER_VALIDATOR_CT_TAKES_GLUCOPHAGE(String patientName);

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_DEVICE_BLOCKED_ORDER_TIME")
	@DefaultMessage("This device is Blocked at the time of this Order.")
	String DEFAULT_SCH_ORDER_VALIDATOR_DEVICE_BLOCKED_ORDER_TIME();

	/**
	 * {0} is the insurance company name.
	 */
	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_INSURANCE_COMPANY_CERTIFICATE")
	@DefaultMessage("Insurance Company {0} requires a pre-certification number.")
	String DEFAULT_SCH_ORDER_VALIDATOR_INSURANCE_COMPANY_CERTIFICATE(String companyName);

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_LATERALITY_INDICATED")
	@DefaultMessage("Laterality is indicated for a non-unilateral procedure.")
	String DEFAULT_SCH_ORDER_VALIDATOR_LATERALITY_INDICATED();

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_LATERALITY_NOT_INDICATED")
	@DefaultMessage("Laterality is not indicated for an unilateral procedure.")
	String DEFAULT_SCH_ORDER_VALIDATOR_LATERALITY_NOT_INDICATED();

	/**
	 * The method name and key keep their spelling as is, even though the text differs from them.
	 * Translations are matched on the key, not on the displayed words.
	 */
	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_ASTHMA_HEY_FEVER")
	@DefaultMessage(
			"{0} has Asthma/Hay fever and contrast agent is used.")
	String DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_ASTHMA_HEY_FEVER(String patientName);

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_BRAIN_TUMOR_HISTORY")
	@DefaultMessage("{0} has history of brain tumor.")
	String DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_BRAIN_TUMOR_HISTORY(String patientName);

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_CANCER_HISTORY")
	@DefaultMessage("{0} has history of cancer.")
	String DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_CANCER_HISTORY(String patientName);

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_METAL_IMPLANTS")
	@DefaultMessage("{0} has metal implants.")
	String DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_METAL_IMPLANTS(String patientName);

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_PACEMAKER")
	@DefaultMessage("{0} has a pacemaker.")
	String DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_PACEMAKER(String patientName);

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_SURGERIES")
	@DefaultMessage("{0} has surgeries.")
	String DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_SURGERIES(String patientName);

	/**
	 * This is the MR counterpart of the CT lead-in above. It is likewise left open-ended with no
	 * placeholder.
	 */
	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_MR_PROCEDURE_SCHEDULED")
	@DefaultMessage("An MR procedure is scheduled, and patient")
	String DEFAULT_SCH_ORDER_VALIDATOR_MR_PROCEDURE_SCHEDULED();

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_MR_WORKS_WITH_METAL")
	@DefaultMessage("{0} works with metal.")
	String DEFAULT_SCH_ORDER_VALIDATOR_MR_WORKS_WITH_METAL(String patientName);

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_NOT_FEMALE_MENSTRUAL_PERIOD_INDICATED")
	@DefaultMessage("Patient is not female and last menstrual period is indicated.")
	String DEFAULT_SCH_ORDER_VALIDATOR_NOT_FEMALE_MENSTRUAL_PERIOD_INDICATED();

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_NOT_FEMALE_PREGNANCY_INDICATED")
	@DefaultMessage("Patient is not female and pregnancy is indicated.")
	String DEFAULT_SCH_ORDER_VALIDATOR_NOT_FEMALE_PREGNANCY_INDICATED();

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_NO_RIGHT_DOUBLE_BOOK")
	@DefaultMessage("You have no right to double-book orders.")
	String DEFAULT_SCH_ORDER_VALIDATOR_NO_RIGHT_DOUBLE_BOOK();

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_NO_SCHEDULE_RIGHT")
	@DefaultMessage("You have no right to schedule/reschedule an order.")
	String DEFAULT_SCH_ORDER_VALIDATOR_NO_SCHEDULE_RIGHT();

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_NO_SCHEDULE_RIGHT_PAST_ORDER")
	@DefaultMessage("You have no right to schedule an order for the past.")
	String DEFAULT_SCH_ORDER_VALIDATOR_NO_SCHEDULE_RIGHT_PAST_ORDER();

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_NO_UNSCHEDULE_RIGHT")
	@DefaultMessage("You have no right to unschedule an order.")
	String DEFAULT_SCH_ORDER_VALIDATOR_NO_UNSCHEDULE_RIGHT();

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_ORDERS_BLOCK_TIME")
	@DefaultMessage("There are some Orders at the time of this Block.")
	String DEFAULT_SCH_ORDER_VALIDATOR_ORDERS_BLOCK_TIME();

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_ORDER_MAY_NOT_BE_PAID")
	@DefaultMessage(
			"Order may not be paid if it''s a result of the same existing condition.")
	String DEFAULT_SCH_ORDER_VALIDATOR_ORDER_MAY_NOT_BE_PAID();

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_PAST_SCHEDULE_SCHEDULED_STATUS")
	@DefaultMessage("This Order is scheduled for the past and its Status is Scheduled.")
	String DEFAULT_SCH_ORDER_VALIDATOR_PAST_SCHEDULE_SCHEDULED_STATUS();

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_PATIENT_IS_PREGNANT")
	@DefaultMessage("Patient is pregnant")
	String DEFAULT_SCH_ORDER_VALIDATOR_PATIENT_IS_PREGNANT();

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_PATIENT_SCHEDULED_SAME_TIME")
	@DefaultMessage("This patient is scheduled to another exam at the same time.")
	String DEFAULT_SCH_ORDER_VALIDATOR_PATIENT_SCHEDULED_SAME_TIME();


	// Edit Scheduler Procedure page

	@LocalizableResource.Key("DEFAULT_SCH_PROCEDURE_VALIDATOR_COMBINED_PROCEDURE_CONTAINS_ANOTHER")
	@DefaultMessage("This combined procedure contains another combined procedure ({0})")
	String DEFAULT_SCH_PROCEDURE_VALIDATOR_COMBINED_PROCEDURE_CONTAINS_ANOTHER(
			String procedureName);

	/**
	 * {0} names the combined procedure that holds this one as a sub-procedure.
	 */
	@LocalizableResource.Key("DEFAULT_SCH_PROCEDURE_VALIDATOR_COMBINED_PROCEDURE_SUBPROCEDURE")
	@DefaultMessage("This combined procedure is a sub-procedure of {0}.")
	String DEFAULT_SCH_PROCEDURE_VALIDATOR_COMBINED_PROCEDURE_SUBPROCEDURE(String procedureName);

	@LocalizableResource.Key("DEFAULT_SCH_PROCEDURE_VALIDATOR_DEVICE_SHOULD_BE_SELECTED")
	@DefaultMessage("A device should be selected at Device Info.")
	String DEFAULT_SCH_PROCEDURE_VALIDATOR_DEVICE_SHOULD_BE_SELECTED();

	/**
	 * {0} is a field name, as in the number check that follows.
	 */
	@LocalizableResource.Key("DEFAULT_SCH_PROCEDURE_VALIDATOR_MUST_BE_POSITIVE")
	@DefaultMessage("{0} must be positive.")
	String DEFAULT_SCH_PROCEDURE_VALIDATOR_MUST_BE_POSITIVE(String fieldName);

	@LocalizableResource.Key("DEFAULT_SCH_PROCEDURE_VALIDATOR_NOT_VALID_NUMBER")
	@DefaultMessage("{0} is not a valid number.")
	String DEFAULT_SCH_PROCEDURE_VALIDATOR_NOT_VALID_NUMBER(String fieldName);

	/**
	 * {0} takes the sub-procedure name and {1} the device name, in parameter order. A translation
	 * may swap their positions in the sentence without changing the call.
	 */
	@LocalizableResource.Key("DEFAULT_SCH_PROCEDURE_VALIDATOR_SUBPROCEDURE_NOT_SUPPORTED")
	@DefaultMessage("The sub-procedure {0} is not supported by the device {1}.")
	String DEFAULT_SCH_PROCEDURE_VALIDATOR_SUBPROCEDURE_NOT_SUPPORTED(String subprocedureName,
			String deviceName);


	// Edit Scheduler Referrer page

	@LocalizableResource.Key("DEFAULT_SCH_REFERRER_VALIDATOR_FIELD_LEAST_SIX_DIGITS")
	@DefaultMessage("The field \"{0}\" should be at least 6 digits if used for faxing.")
	String DEFAULT_SCH_REFERRER_VALIDATOR_FIELD_LEAST_SIX_DIGITS(String fieldName);


	// Delete Addendum page

	@LocalizableResource.Key("DELETE_ADDENDUM_CONFIRMATION")
	@DefaultMessage("Click Continue to permanently delete the addendum, or<br>"
			+ "click Cancel to keep the addendum")
	String DELETE_ADDENDUM_CONFIRMATION();

	@LocalizableResource.Key("DELETE_ADDENDUM_ERROR_TITLE")
	@DefaultMessage("Delete Addendum Error")
	String DELETE_ADDENDUM_ERROR_TITLE();

	@LocalizableResource.Key("DELETE_ADDENDUM_FAILED")
	@DefaultMessage("Deleting the addendum failed")
	String DELETE_ADDENDUM_FAILED();

	/**
	 * {0} is filled with the SOP instance UID passed by the caller, shown as given.
	 */
	@LocalizableResource.Key("DELETE_ADDENDUM_ILLEGAL_SOPIUID")
	@DefaultMessage("The sopiuid {0} seems to be illegal.")
	String DELETE_ADDENDUM_ILLEGAL_SOPIUID(String sopInstanceUid);

	@LocalizableResource.Key("DELETE_ADDENDUM_NO_RIGHTS")
	@DefaultMessage("You don''t have permission to delete addendum")
	String DELETE_ADDENDUM_NO_RIGHTS();

	@LocalizableResource.Key("DELETE_ADDENDUM_OK")
	@DefaultMessage("The addendum has been successfully deleted")
	String DELETE_ADDENDUM_OK();

	@LocalizableResource.Key("DELETE_ADDENDUM_TITLE")
	@DefaultMessage("Delete Addendum")
	String DELETE_ADDENDUM_TITLE();


	// Delete Attachment page

	@LocalizableResource.Key("DELETE_ATTACHMENT_DELETED")
	@DefaultMessage("Attachment was successfully deleted")
	String DELETE_ATTACHMENT_DELETED();

	/**
	 * The key and the method name both keep this mixed-case spelling. Translation files must use
	 * exactly this key, so changing the case here makes them fall back to the default text.
	 */
	@LocalizableResource.Key("DELETE_ATTACHMENT_DElETE_FAILED")
	@DefaultMessage("Deleting attachment failed")
	String DELETE_ATTACHMENT_DElETE_FAILED();

	@LocalizableResource.Key("DELETE_ATTACHMENT_ERROR_NOT_FOUND")
	@DefaultMessage("Attachment was not found")
	String DELETE_ATTACHMENT_ERROR_NOT_FOUND();

	@LocalizableResource.Key("DELETE_ATTACHMENT_PAGE_TITLE")
	@DefaultMessage("Delete attachment")
	String DELETE_ATTACHMENT_PAGE_TITLE();


	// Delete Document Type page

	@LocalizableResource.Key("DELETE_DOCTYPE")
	@DefaultMessage("Delete Document Type")
	String DELETE_DOCTYPE();


	// Delete LDAP Configuration page

	@LocalizableResource.Key("DELETE_LDAP_CONFIG")
	@DefaultMessage("Delete LDAP Configuration")
	String DELETE_LDAP_CONFIG();


	// Delete Location page

	@LocalizableResource.Key("DELETE_LOCATION")
	@DefaultMessage("Delete Location")
	String DELETE_LOCATION();


	// Delete Practice page

	@LocalizableResource.Key("DELETE_PRACTICE")
	@DefaultMessage("Delete Practice")
	String DELETE_PRACTICE();


	// Delete Report With Text page

	@LocalizableResource.Key("DELETE_REPORTS_ALT_TEXT_DELETE_DISABLED")
	@DefaultMessage("Provide reason to continue")
	String DELETE_REPORTS_ALT_TEXT_DELETE_DISABLED();


/**
 * Localized message catalog interface.
 */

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
  @DefaultMessage("You don''t have permission to delete report.")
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


/**
 * Localized message accessors, among them the sorting warning, the attachment
 * editing screens, and the list action and device labels of the EPSERV pages.
 */

    @DefaultMessage("Can not sort on field {0} as it is not available in the current context.")
    @Key("DVCL_WARNING_UNAVAILABLE_SORT")
    String DVCL_WARNING_UNAVAILABLE_SORT(String fieldName);

    /**
     * The texts follow GWT's MessageFormat rules. An apostrophe added to any default message must
     * be written as two, or it starts a quoted section.
     */
    @DefaultMessage("Document Type")
    @Key("EDIT_ATTACHMENT_DOCUMENT_TYPE")
    String EDIT_ATTACHMENT_DOCUMENT_TYPE();

    @DefaultMessage("Attachment was not found")
    @Key("EDIT_ATTACHMENT_ERROR_NOT_FOUND")
    String EDIT_ATTACHMENT_ERROR_NOT_FOUND();

    @DefaultMessage("No document type was provided")
    @Key("EDIT_ATTACHMENT_ERROR_NO_DOCTYPE")
    String EDIT_ATTACHMENT_ERROR_NO_DOCTYPE();

    @DefaultMessage("Changing document type failed")
    @Key("EDIT_ATTACHMENT_ERROR_SAVE_FAILED")
    String EDIT_ATTACHMENT_ERROR_SAVE_FAILED();

    @DefaultMessage("Edit attachment")
    @Key("EDIT_ATTACHMENT_PAGE_TITLE")
    String EDIT_ATTACHMENT_PAGE_TITLE();

    @DefaultMessage("Document type was successfully updated")
    @Key("EDIT_ATTACHMENT_UPDATED")
    String EDIT_ATTACHMENT_UPDATED();

    @DefaultMessage("Edit Block")
    @Key("EDIT_BLOCK")
    String EDIT_BLOCK();

    @DefaultMessage("Edit Document Type")
    @Key("EDIT_DOCTYPE")
    String EDIT_DOCTYPE();

    @DefaultMessage("Edit Device Category")
    @Key("EDIT_MELVILOR_DICOM_DEVICE_CATEGORY")
    String EDIT_MELVILOR_DICOM_DEVICE_CATEGORY();

    @DefaultMessage("Edit LDAP Configuration")
    @Key("EDIT_LDAP_CONFIG")
    String EDIT_LDAP_CONFIG();

    @DefaultMessage("Edit Location")
    @Key("EDIT_LOCATION")
    String EDIT_LOCATION();

    @DefaultMessage("Edit Practice")
    @Key("EDIT_PRACTICE")
    String EDIT_PRACTICE();

    @DefaultMessage("Edit Device")
    @Key("EDIT_SCHEDULER_DEVICE")
    String EDIT_SCHEDULER_DEVICE();

    @DefaultMessage("Edit Facility")
    @Key("EDIT_SCHEDULER_FACILITY")
    String EDIT_SCHEDULER_FACILITY();

    @DefaultMessage("Edit ICD Code")
    @Key("EDIT_SCHEDULER_ICD9_CODE")
    String EDIT_SCHEDULER_ICD9_CODE();

    @DefaultMessage("Edit Insurance Provider")
    @Key("EDIT_SCHEDULER_INSURANCE_PROVIDER")
    String EDIT_SCHEDULER_INSURANCE_PROVIDER();

    @DefaultMessage("Edit Order")
    @Key("EDIT_SCHEDULER_ORDER")
    String EDIT_SCHEDULER_ORDER();

    @DefaultMessage("Edit Patient")
    @Key("EDIT_SCHEDULER_PATIENT")
    String EDIT_SCHEDULER_PATIENT();

    @DefaultMessage("Edit Procedure")
    @Key("EDIT_SCHEDULER_PROCEDURE")
    String EDIT_SCHEDULER_PROCEDURE();

    @DefaultMessage("Edit Referring Physician")
    @Key("EDIT_SCHEDULER_REFERRING_PHYSICIAN")
    String EDIT_SCHEDULER_REFERRING_PHYSICIAN();

    @DefaultMessage("Apply to shortcut")
    @Key("EDIT_STUDY_APPLY_TO_SHORTCUT")
    String EDIT_STUDY_APPLY_TO_SHORTCUT();

    @DefaultMessage("Shred edit")
    @Key("EDIT_STUDY_SHRED_EDIT")
    String EDIT_STUDY_SHRED_EDIT();

    @DefaultMessage("Edit User Account")
    @Key("EDIT_USER")
    String EDIT_USER();

    /**
     * This has the same text as EPSERV_LISTACTION_MORE but its own key, so a locale can word the
     * two differently. Merging them would drop one key's translations.
     */
    @DefaultMessage("More")
    @Key("EPSERV_BASEPANEL_MORE")
    String EPSERV_BASEPANEL_MORE();

    @DefaultMessage("Unselect all and close")
    @Key("EPSERV_BATCHOPENPOPUP_UNSELECT_ALL")
    String EPSERV_BATCHOPENPOPUP_UNSELECT_ALL();

    @DefaultMessage("Dashboard")
    @Key("EPSERV_DASHBOARD")
    String EPSERV_DASHBOARD();

    @DefaultMessage("Open this list")
    @Key("EPSERV_DASHBOARDPANEL_OPEN_LIST")
    String EPSERV_DASHBOARDPANEL_OPEN_LIST();

    @DefaultMessage("Categories")
    @Key("EPSERV_DEVICES_CATEGORIES")
    String EPSERV_DEVICES_CATEGORIES();

    @DefaultMessage("Devices")
    @Key("EPSERV_DEVICES_DEVICES")
    String EPSERV_DEVICES_DEVICES();

    @DefaultMessage("DICOM Printer Config File")
    @Key("EPSERV_DEVICES_DICOMPRINTERCONFIG")
    String EPSERV_DEVICES_DICOMPRINTERCONFIG();

    @DefaultMessage("DICOM Services")
    @Key("EPSERV_DEVICES_DICOMSERVICES")
    String EPSERV_DEVICES_DICOMSERVICES();

    @DefaultMessage("Dotcom")
    @Key("EPSERV_DEVICES_DOTCOM")
    String EPSERV_DEVICES_DOTCOM();

    @DefaultMessage("Farm")
    @Key("EPSERV_DEVICES_FARM")
    String EPSERV_DEVICES_FARM();

    /**
     * The trailing space belongs to the default text, so labels built from it include the space.
     */
    @DefaultMessage("HL7 Messages ")
    @Key("EPSERV_DEVICES_HL7MESSAGES")
    String EPSERV_DEVICES_HL7MESSAGES();

    @DefaultMessage("Order Flow")
    @Key("EPSERV_DEVICES_ORDERFLOW")
    String EPSERV_DEVICES_ORDERFLOW();

    @DefaultMessage("Preceding Outbound Global Data Coercion Rules")
    @Key("EPSERV_DEVICES_OUTPRECEDINGGLOBALDATA")
    String EPSERV_DEVICES_OUTPRECEDINGGLOBALDATA();

    @DefaultMessage("Trailing Outbound Global Data Coercion Rules")
    @Key("EPSERV_DEVICES_OUTTRAILINGGLOBALDATA")
    String EPSERV_DEVICES_OUTTRAILINGGLOBALDATA();

    @DefaultMessage("Preceding Inbound Global Data Coercion Rules")
    @Key("EPSERV_DEVICES_PRECEDINGGLOBALDATA")
    String EPSERV_DEVICES_PRECEDINGGLOBALDATA();

    @DefaultMessage("Report Flow")
    @Key("EPSERV_DEVICES_REPORTFLOW")
    String EPSERV_DEVICES_REPORTFLOW();

    @DefaultMessage("Routers")
    @Key("EPSERV_DEVICES_ROUTERS")
    String EPSERV_DEVICES_ROUTERS();

    @DefaultMessage("Trailing Inbound Global Data Coercion Rules")
    @Key("EPSERV_DEVICES_TRAILINGGLOBALDATA")
    String EPSERV_DEVICES_TRAILINGGLOBALDATA();

    @DefaultMessage("Female")
    @Key("EPSERV_FEMALE")
    String EPSERV_FEMALE();

    @DefaultMessage("Filters")
    @Key("EPSERV_FILTERPANEL_TITLE")
    String EPSERV_FILTERPANEL_TITLE();

    @DefaultMessage("Approve")
    @Key("EPSERV_LISTACTION_BATCH_APPROVE")
    String EPSERV_LISTACTION_BATCH_APPROVE();

    @DefaultMessage("Break Lock")
    @Key("EPSERV_LISTACTION_BREAK_LOCK")
    String EPSERV_LISTACTION_BREAK_LOCK();

    @DefaultMessage("Compound List")
    @Key("EPSERV_LISTACTION_COMPOUND")
    String EPSERV_LISTACTION_COMPOUND();

    @DefaultMessage("Configure Compression")
    @Key("EPSERV_LISTACTION_CONF_COMPRESS")
    String EPSERV_LISTACTION_CONF_COMPRESS();

    /**
     * This and EPSERV_LISTACTION_COPY share the text "Copy" under separate keys, so each can be
     * translated on its own.
     */
    @DefaultMessage("Copy")
    @Key("EPSERV_LISTACTION_CONF_COPY")
    String EPSERV_LISTACTION_CONF_COPY();

    /**
     * This and EPSERV_LISTACTION_EDIT share the text "Edit" under separate keys. The same holds
     * for the two "Approve" messages below.
     */
    @DefaultMessage("Edit")
    @Key("EPSERV_LISTACTION_CONF_EDIT")
    String EPSERV_LISTACTION_CONF_EDIT();

    @DefaultMessage("Configure Forwarding")
    @Key("EPSERV_LISTACTION_CONF_FORWARD")
    String EPSERV_LISTACTION_CONF_FORWARD();

    @DefaultMessage("Configure Notify")
    @Key("EPSERV_LISTACTION_CONF_NOTIFY")
    String EPSERV_LISTACTION_CONF_NOTIFY();

    @DefaultMessage("Configure Post Processing")
    @Key("EPSERV_LISTACTION_CONF_POSTPROC")
    String EPSERV_LISTACTION_CONF_POSTPROC();

    @DefaultMessage("Configure Prefetch")
    @Key("EPSERV_LISTACTION_CONF_PREFETCH")
    String EPSERV_LISTACTION_CONF_PREFETCH();

    @DefaultMessage("Configure Printing Reports")
    @Key("EPSERV_LISTACTION_CONF_PRINTREP")
    String EPSERV_LISTACTION_CONF_PRINTREP();

    @DefaultMessage("Configure Purge")
    @Key("EPSERV_LISTACTION_CONF_PURGE")
    String EPSERV_LISTACTION_CONF_PURGE();

    @DefaultMessage("Configure Retrieve")
    @Key("EPSERV_LISTACTION_CONF_RETRIEVE")
    String EPSERV_LISTACTION_CONF_RETRIEVE();

    @DefaultMessage("Copy")
    @Key("EPSERV_LISTACTION_COPY")
    String EPSERV_LISTACTION_COPY();

    /**
     * The placeholders are filled in argument order: actionName, then listFolder and listName
     * joined by a slash. For example, ("Forward", "Radiology", "Today") gives "Create new Forward
     * action on list: Radiology/Today". A translation may reorder {0}, {1} and {2}, but each still
     * refers to the same argument.
     */
    @DefaultMessage("Create new {0} action on list: {1}/{2}")
    @Key("EPSERV_LISTACTION_CREATE")
    String EPSERV_LISTACTION_CREATE(String actionName, String listFolder, String listName);

    @DefaultMessage("Create Order")
    @Key("EPSERV_LISTACTION_CREATE_ORDER")
    String EPSERV_LISTACTION_CREATE_ORDER();

    @DefaultMessage("Delete")
    @Key("EPSERV_LISTACTION_DELETE")
    String EPSERV_LISTACTION_DELETE();

    @DefaultMessage("Edit")
    @Key("EPSERV_LISTACTION_EDIT")
    String EPSERV_LISTACTION_EDIT();

    /**
     * The checks that decide when this message and EPSERV_LISTACTION_ERROR_NO_TARGET are shown are
     * not part of this interface. Only their wording is defined here.
     */
    @DefaultMessage("The email should not be empty for system list.")
    @Key("EPSERV_LISTACTION_ERROR_NO_EMAIL_FOR_SYSTEM")
    String EPSERV_LISTACTION_ERROR_NO_EMAIL_FOR_SYSTEM();

    @DefaultMessage("At least one target must be selected")
    @Key("EPSERV_LISTACTION_ERROR_NO_TARGET")
    String EPSERV_LISTACTION_ERROR_NO_TARGET();

    @DefaultMessage("Forward")
    @Key("EPSERV_LISTACTION_FORWARD")
    String EPSERV_LISTACTION_FORWARD();

    @DefaultMessage("Create group")
    @Key("EPSERV_LISTACTION_GROUP")
    String EPSERV_LISTACTION_GROUP();

    @DefaultMessage("Edit Members")
    @Key("EPSERV_LISTACTION_GROUP_MEMBER_EDIT")
    String EPSERV_LISTACTION_GROUP_MEMBER_EDIT();

    @DefaultMessage("Open with Priors in Desktop Viewer")
    @Key("EPSERV_LISTACTION_GROUP_OPEN_WORKSTATION")
    String EPSERV_LISTACTION_GROUP_OPEN_WORKSTATION();

    @DefaultMessage("Lock Status")
    @Key("EPSERV_LISTACTION_LOCK_STATUS")
    String EPSERV_LISTACTION_LOCK_STATUS();

    @DefaultMessage("Merge")
    @Key("EPSERV_LISTACTION_MERGE")
    String EPSERV_LISTACTION_MERGE();

    /**
     * This takes the same three arguments in the same order as EPSERV_LISTACTION_CREATE and
     * EPSERV_LISTACTION_REACTIVATE. Callers can pass identical values to all three.
     */
    @DefaultMessage("Modify active {0} action on list: {1}/{2}")
    @Key("EPSERV_LISTACTION_MODIFY")
    String EPSERV_LISTACTION_MODIFY(String actionName, String listFolder, String listName);

    @DefaultMessage("More")
    @Key("EPSERV_LISTACTION_MORE")
    String EPSERV_LISTACTION_MORE();

    @DefaultMessage("Move to another hub")
    @Key("EPSERV_LISTACTION_MOVE_BETWEEN_HUBS")
    String EPSERV_LISTACTION_MOVE_BETWEEN_HUBS();

    @DefaultMessage("Partially Inaccessible")
    @Key("EPSERV_LISTACTION_MULTIPLE_MOUNT")
    String EPSERV_LISTACTION_MULTIPLE_MOUNT();

    @DefaultMessage("Open folder")
    @Key("EPSERV_LISTACTION_OPEN_FOLDER")
    String EPSERV_LISTACTION_OPEN_FOLDER();

    @DefaultMessage("Open in WebViewer")
    @Key("EPSERV_LISTACTION_OPEN_WEBVIEWER")
    String EPSERV_LISTACTION_OPEN_WEBVIEWER();

    @DefaultMessage("Open in Desktop Viewer")
    @Key("EPSERV_LISTACTION_OPEN_WORKSTATION")
    String EPSERV_LISTACTION_OPEN_WORKSTATION();

    /**
     * The trailing space is part of the default text. EPSERV_LISTACTION_OPERATION_CAPTION is a
     * separate key for the caption.
     */
    @DefaultMessage("Choose an operation ")
    @Key("EPSERV_LISTACTION_OPERATION")
    String EPSERV_LISTACTION_OPERATION();

    @DefaultMessage("Operation")
    @Key("EPSERV_LISTACTION_OPERATION_CAPTION")
    String EPSERV_LISTACTION_OPERATION_CAPTION();

    @DefaultMessage("Override")
    @Key("EPSERV_LISTACTION_OVERRIDE")
    String EPSERV_LISTACTION_OVERRIDE();

    @DefaultMessage("Delete queued studies")
    @Key("EPSERV_LISTACTION_QUEUE")
    String EPSERV_LISTACTION_QUEUE();

    @DefaultMessage("Queued studies")
    @Key("EPSERV_LISTACTION_QUEUE_CAPTION")
    String EPSERV_LISTACTION_QUEUE_CAPTION();

    /**
     * count is declared as a String, so it is inserted exactly as the caller formats it. GWT
     * applies no locale number formatting and no plural forms to it. For example, "12" gives
     * "There are 12 unprocessed studies queued for processing."
     */
    @DefaultMessage("There are {0} unprocessed studies queued for processing.")
    @Key("EPSERV_LISTACTION_QUEUE_TITLE")
    String EPSERV_LISTACTION_QUEUE_TITLE(String count);

    @DefaultMessage("Initiate Radar conversation")
    @Key("EPSERV_LISTACTION_RADAR")
    String EPSERV_LISTACTION_RADAR();

    /**
     * The argument order matches EPSERV_LISTACTION_CREATE: action, then folder/name.
     */
    @DefaultMessage("Reactivate {0} action on list: {1}/{2}")
    @Key("EPSERV_LISTACTION_REACTIVATE")
    String EPSERV_LISTACTION_REACTIVATE(String actionName, String listFolder, String listName);

    @DefaultMessage("Rename")
    @Key("EPSERV_LISTACTION_RENAME")
    String EPSERV_LISTACTION_RENAME();

    @DefaultMessage("Settings")
    @Key("EPSERV_LISTACTION_SETTINGS")
    String EPSERV_LISTACTION_SETTINGS();

    @DefaultMessage("Show Order")
    @Key("EPSERV_LISTACTION_SHOW_ORDER")
    String EPSERV_LISTACTION_SHOW_ORDER();

    /**
     * This has the same "Approve" text as EPSERV_LISTACTION_BATCH_APPROVE but a separate key.
     */
    @DefaultMessage("Approve")
    @Key("EPSERV_LISTACTION_STUDY_BATCH_APPROVE")
    String EPSERV_LISTACTION_STUDY_BATCH_APPROVE();

    @DefaultMessage("Delete Study")
    @Key("EPSERV_LISTACTION_STUDY_DELETE")
    String EPSERV_LISTACTION_STUDY_DELETE();

    @DefaultMessage("Technologist View")
    @Key("EPSERV_LISTACTION_STUDY_DETAILS")
    String EPSERV_LISTACTION_STUDY_DETAILS();

    @DefaultMessage("Edit Study")
    @Key("EPSERV_LISTACTION_STUDY_EDIT")
    String EPSERV_LISTACTION_STUDY_EDIT();

    @DefaultMessage("Forward Study")
    @Key("EPSERV_LISTACTION_STUDY_FORWARD")
    String EPSERV_LISTACTION_STUDY_FORWARD();

    @DefaultMessage("Merge Studies")
    @Key("EPSERV_LISTACTION_STUDY_MERGE")
    String EPSERV_LISTACTION_STUDY_MERGE();


/**
 * Localized messages of the web client, each looked up by its resource key.
 */
	  @DefaultMessage("Scan Attachment")
	  @Key("EPSERV_LISTACTION_STUDY_SCAN_DOCUMENT")
	  String EPSERV_LISTACTION_STUDY_SCAN_DOCUMENT();

	  @DefaultMessage("Split Study")
	  @Key("EPSERV_LISTACTION_STUDY_SPLIT")
	  String EPSERV_LISTACTION_STUDY_SPLIT();

	  @DefaultMessage("Upload Attachment")
	  @Key("EPSERV_LISTACTION_STUDY_UPLOAD_ATTACHMENT")
	  String EPSERV_LISTACTION_STUDY_UPLOAD_ATTACHMENT();

	  @DefaultMessage("Open in Diagnostic WebViewer")
	  @Key("EPSERV_LISTACTION_STUDY_WEBVIEWER_DIAG_OPEN")
	  String EPSERV_LISTACTION_STUDY_WEBVIEWER_DIAG_OPEN();

	  @DefaultMessage("Open with Priors in Diagnostic WebViewer")
	  @Key("EPSERV_LISTACTION_STUDY_WEBVIEWER_DIAG_WITHPRIORS_OPEN")
	  String EPSERV_LISTACTION_STUDY_WEBVIEWER_DIAG_WITHPRIORS_OPEN();

	  @DefaultMessage("Open in WebViewer")
	  @Key("EPSERV_LISTACTION_STUDY_WEBVIEWER_OPEN")
	  String EPSERV_LISTACTION_STUDY_WEBVIEWER_OPEN();

	  @DefaultMessage("Open in Desktop Viewer")
	  @Key("EPSERV_LISTACTION_STUDY_WORKSTATION_OPEN")
	  String EPSERV_LISTACTION_STUDY_WORKSTATION_OPEN();

	  @DefaultMessage("Ungroup")
	  @Key("EPSERV_LISTACTION_UNGROUP")
	  String EPSERV_LISTACTION_UNGROUP();

	  @DefaultMessage("Delete User")
	  @Key("EPSERV_LISTACTION_USER_DELETE")
	  String EPSERV_LISTACTION_USER_DELETE();

	  @DefaultMessage("Edit User")
	  @Key("EPSERV_LISTACTION_USER_EDIT")
	  String EPSERV_LISTACTION_USER_EDIT();

	  @DefaultMessage("Login Information")
	  @Key("EPSERV_LISTACTION_USER_LOGIN")
	  String EPSERV_LISTACTION_USER_LOGIN();

	  @DefaultMessage("Lock/Unlock User")
	  @Key("EPSERV_LISTACTION_USER_UNLOCK")
	  String EPSERV_LISTACTION_USER_UNLOCK();

	  @DefaultMessage("Manage Viewer Profile")
	  @Key("EPSERV_LISTACTION_VIEWERPROFILE")
	  String EPSERV_LISTACTION_VIEWERPROFILE();

	  @DefaultMessage("View list")
	  @Key("EPSERV_LISTACTION_VIEW_LIST")
	  String EPSERV_LISTACTION_VIEW_LIST();

	  @DefaultMessage("Back")
	  @Key("EPSERV_LOGINWINDOW_BACK_BUTTON_TEXT")
	  String EPSERV_LOGINWINDOW_BACK_BUTTON_TEXT();

	  /**
	   * This wording is shared with EPSERV_LOGINWINDOW_ERROR_SERVER and
	   * EPSERV_LOGINWINDOW_ERROR_SESSION_NOTFOUND. The keys stay separate so each case can get its
	   * own translation, and so callers can still tell the cases apart. Merging them would drop
	   * per-locale differences.
	   */
	  @DefaultMessage("Your session is invalid.")
	  @Key("EPSERV_LOGINWINDOW_ERROR_ADDRESS_DOESNT_MATCH")
	  String EPSERV_LOGINWINDOW_ERROR_ADDRESS_DOESNT_MATCH();

	  @DefaultMessage("Login failed! Please try again.")
	  @Key("EPSERV_LOGINWINDOW_ERROR_LOGIN_FAILED")
	  String EPSERV_LOGINWINDOW_ERROR_LOGIN_FAILED();

	  @DefaultMessage("Please log in.")
	  @Key("EPSERV_LOGINWINDOW_ERROR_LOGIN_REQUIRED")
	  String EPSERV_LOGINWINDOW_ERROR_LOGIN_REQUIRED();

	  @DefaultMessage("Internal authentication failure.")
	  @Key("EPSERV_LOGINWINDOW_ERROR_SECURITY")
	  String EPSERV_LOGINWINDOW_ERROR_SECURITY();

	  /**
	   * Shares its default text with the address mismatch and session not found keys, but is
	   * translated independently under its own key.
	   */
	  @DefaultMessage("Your session is invalid.")
	  @Key("EPSERV_LOGINWINDOW_ERROR_SERVER")
	  String EPSERV_LOGINWINDOW_ERROR_SERVER();

	  @DefaultMessage("Your session has expired.")
	  @Key("EPSERV_LOGINWINDOW_ERROR_SESSION_EXPIRED")
	  String EPSERV_LOGINWINDOW_ERROR_SESSION_EXPIRED();

	  /**
	   * Shares its default text with two other login errors and is kept as a separate key for the
	   * same reason.
	   */
	  @DefaultMessage("Your session is invalid.")
	  @Key("EPSERV_LOGINWINDOW_ERROR_SESSION_NOTFOUND")
	  String EPSERV_LOGINWINDOW_ERROR_SESSION_NOTFOUND();

	  /**
	   * This text contains non-ASCII symbols. The source file must be compiled with the encoding
	   * the GWT compiler expects, or the symbols come out garbled.
	   */
	  @DefaultMessage("©2013 Northwind Imaging®")
	  @Key("EPSERV_LOGINWINDOW_FOOTER")
	  String EPSERV_LOGINWINDOW_FOOTER();

	  @DefaultMessage("I forgot")
	  @Key("EPSERV_LOGINWINDOW_FORGOTTEN")
	  String EPSERV_LOGINWINDOW_FORGOTTEN();

	  @DefaultMessage("Log In")
	  @Key("EPSERV_LOGINWINDOW_LOGIN_BUTTON_TEXT")
	  String EPSERV_LOGINWINDOW_LOGIN_BUTTON_TEXT();

	  @DefaultMessage("Invalid confirmation code")
	  @Key("EPSERV_LOGINWINDOW_MULTILEVEL_AUTH_INVALIDCODE")
	  String EPSERV_LOGINWINDOW_MULTILEVEL_AUTH_INVALIDCODE();

	  /**
	   * Any apostrophe added here must be doubled, because single quotes are treated as quoting
	   * characters in message patterns.
	   */
	  @DefaultMessage("Multilevel login is not possible. Please contact your system administrator.")
	  @Key("EPSERV_LOGINWINDOW_MULTILEVEL_AUTH_NOTPOSSIBLE")
	  String EPSERV_LOGINWINDOW_MULTILEVEL_AUTH_NOTPOSSIBLE();

	  @DefaultMessage("Choose where to send confirmation code.")
	  @Key("EPSERV_LOGINWINDOW_MULTILEVEL_CHOOSETARGET")
	  String EPSERV_LOGINWINDOW_MULTILEVEL_CHOOSETARGET();

	  /**
	   * Each sentence here is a single message, so translators may reorder it freely. Splitting it
	   * across keys would fix the sentence order for every locale.
	   */
	  @DefaultMessage("The confirmation code was sent to the chosen destination. Enter the received code.")
	  @Key("EPSERV_LOGINWINDOW_MULTILEVEL_CONFIRMCODE")
	  String EPSERV_LOGINWINDOW_MULTILEVEL_CONFIRMCODE();

	  @DefaultMessage("New password")
	  @Key("EPSERV_LOGINWINDOW_NEW_PASSWORD")
	  String EPSERV_LOGINWINDOW_NEW_PASSWORD();

	  @DefaultMessage("Location")
	  @Key("EPSERV_LOGINWINDOW_NEW_PASSWORD_LOCATION")
	  String EPSERV_LOGINWINDOW_NEW_PASSWORD_LOCATION();

	  @DefaultMessage("Password")
	  @Key("EPSERV_LOGINWINDOW_PASSWORD")
	  String EPSERV_LOGINWINDOW_PASSWORD();

	  @DefaultMessage("Your password must be changed")
	  @Key("EPSERV_LOGINWINDOW_PASSWORD_CHANGE")
	  String EPSERV_LOGINWINDOW_PASSWORD_CHANGE();

	  @DefaultMessage("Change")
	  @Key("EPSERV_LOGINWINDOW_PASSWORD_CHANGE_BUTTON")
	  String EPSERV_LOGINWINDOW_PASSWORD_CHANGE_BUTTON();

	  /**
	   * {0} takes the first and only parameter, username. A translation that drops the placeholder
	   * shows no name. A translation that adds {1} has no argument to fill it.
	   */
	  @DefaultMessage("Do you want to reset the password for user {0}?")
	  @Key("EPSERV_LOGINWINDOW_PASSWORD_RESET_CONFIRM")
	  String EPSERV_LOGINWINDOW_PASSWORD_RESET_CONFIRM(String username);

	  /**
	   * This text has no placeholders, so callers pass no arguments. Adding {0} later requires
	   * adding a matching method parameter.
	   */
	  @DefaultMessage("Password reset cannot be initiated because the user has no e-mail address stored. Contact support for further assistance.")
	  @Key("EPSERV_LOGINWINDOW_PASSWORD_RESET_NOMAIL")
	  String EPSERV_LOGINWINDOW_PASSWORD_RESET_NOMAIL();

	  @DefaultMessage("Username must be provided first.")
	  @Key("EPSERV_LOGINWINDOW_PASSWORD_RESET_NOUSER")
	  String EPSERV_LOGINWINDOW_PASSWORD_RESET_NOUSER();

	  /**
	   * The {0} placeholder is filled with the username argument by its position. Any literal
	   * apostrophe added to this text must be written as two, and any literal brace must be
	   * quoted, because GWT parses default messages with MessageFormat syntax.
	   */
	  @DefaultMessage("An email for creating a new password for user {0} has been sent by e-mail. If you do not see the password reset email within 5 - 10 minutes, check your spam folder.")
	  @Key("EPSERV_LOGINWINDOW_PASSWORD_RESET_SENT")
	  String EPSERV_LOGINWINDOW_PASSWORD_RESET_SENT(String username);

	  @DefaultMessage("Send")
	  @Key("EPSERV_LOGINWINDOW_SEND_BUTTON_TEXT")
	  String EPSERV_LOGINWINDOW_SEND_BUTTON_TEXT();

	  @DefaultMessage("Username")
	  @Key("EPSERV_LOGINWINDOW_USERNAME")
	  String EPSERV_LOGINWINDOW_USERNAME();

	  @DefaultMessage("Log in to your account")
	  @Key("EPSERV_LOGINWINDOW_WINDOW_TITLE")
	  String EPSERV_LOGINWINDOW_WINDOW_TITLE();

	  @DefaultMessage("Login state")
	  @Key("EPSERV_LOGIN_STATE")
	  String EPSERV_LOGIN_STATE();

	  @DefaultMessage("Are you sure you want to sign off?")
	  @Key("EPSERV_LOGOUT_QUESTION")
	  String EPSERV_LOGOUT_QUESTION();

	  /**
	   * This title pairs with EPSERV_LOGOUT_QUESTION in the same dialog, so the two should be
	   * translated together to keep the tone consistent.
	   */
	  @DefaultMessage("Confirmation")
	  @Key("EPSERV_LOGOUT_WINDOW_TITLE")
	  String EPSERV_LOGOUT_WINDOW_TITLE();

	  @DefaultMessage("Male")
	  @Key("EPSERV_MALE")
	  String EPSERV_MALE();

	  @DefaultMessage("About Northwind Imaging")
	  @Key("EPSERV_MENUITEM_ABOUT")
	  String EPSERV_MENUITEM_ABOUT();

	  @DefaultMessage("Accounting")
	  @Key("EPSERV_MENUITEM_ACCOUNTING")
	  String EPSERV_MENUITEM_ACCOUNTING();

	  @DefaultMessage("Administration")
	  @Key("EPSERV_MENUITEM_ADMINISTRATION")
	  String EPSERV_MENUITEM_ADMINISTRATION();

	  @DefaultMessage("Contact Us")
	  @Key("EPSERV_MENUITEM_CONTACTUS")
	  String EPSERV_MENUITEM_CONTACTUS();

	  @DefaultMessage("Corrections")
	  @Key("EPSERV_MENUITEM_CORRECTIONS_EXPIRED")
	  String EPSERV_MENUITEM_CORRECTIONS_EXPIRED();

	  @DefaultMessage("Corrections - Matching Studies ")
	  @Key("EPSERV_MENUITEM_CORRECTIONS_MATCHING")
	  String EPSERV_MENUITEM_CORRECTIONS_MATCHING();

	  @DefaultMessage("Dashboard")
	  @Key("EPSERV_MENUITEM_DASHBOARD")
	  String EPSERV_MENUITEM_DASHBOARD();

	  @DefaultMessage("Devices")
	  @Key("EPSERV_MENUITEM_DEVICES")
	  String EPSERV_MENUITEM_DEVICES();

	  @DefaultMessage("Directions")
	  @Key("EPSERV_MENUITEM_DIRECTIONS")
	  String EPSERV_MENUITEM_DIRECTIONS();

	  @DefaultMessage("Document Types")
	  @Key("EPSERV_MENUITEM_DOCTYPES")
	  String EPSERV_MENUITEM_DOCTYPES();

	  @DefaultMessage("Documents")
	  @Key("EPSERV_MENUITEM_DOCUMENTS")
	  String EPSERV_MENUITEM_DOCUMENTS();

	  @DefaultMessage("Archive")
	  @Key("EPSERV_MENUITEM_EXTERNAL")
	  String EPSERV_MENUITEM_EXTERNAL();

	  @DefaultMessage("Folders")
	  @Key("EPSERV_MENUITEM_FOLDERS")
	  String EPSERV_MENUITEM_FOLDERS();

	  @DefaultMessage("Order Grouping")
	  @Key("EPSERV_MENUITEM_GROUPORDERS")
	  String EPSERV_MENUITEM_GROUPORDERS();

	  @DefaultMessage("User Groups")
	  @Key("EPSERV_MENUITEM_GROUPS")
	  String EPSERV_MENUITEM_GROUPS();

	  @DefaultMessage("Help")
	  @Key("EPSERV_MENUITEM_HELP")
	  String EPSERV_MENUITEM_HELP();

	  @DefaultMessage("Logout my other sessions")
	  @Key("EPSERV_MENUITEM_KICK_OTHER_SESSIONS")
	  String EPSERV_MENUITEM_KICK_OTHER_SESSIONS();

	  @DefaultMessage("Switch between dark and light scheme")
	  @Key("EPSERV_MENUITEM_LIGHTDARKSWITCH")
	  String EPSERV_MENUITEM_LIGHTDARKSWITCH();

	  @DefaultMessage("")
	  @Key("EPSERV_MENUITEM_LINKEDPAGE")
	  String EPSERV_MENUITEM_LINKEDPAGE();

	  @DefaultMessage("Log out")
	  @Key("EPSERV_MENUITEM_LOGOUT")
	  String EPSERV_MENUITEM_LOGOUT();

	  @DefaultMessage("Logs")
	  @Key("EPSERV_MENUITEM_LOGS")
	  String EPSERV_MENUITEM_LOGS();

	  @DefaultMessage("Media Export")
	  @Key("EPSERV_MENUITEM_MEDIACREATION")
	  String EPSERV_MENUITEM_MEDIACREATION();

	  @DefaultMessage("Media Import")
	  @Key("EPSERV_MENUITEM_MEDIAIMPORT")
	  String EPSERV_MENUITEM_MEDIAIMPORT();

	  @DefaultMessage("Messages")
	  @Key("EPSERV_MENUITEM_MESSAGES")
	  String EPSERV_MENUITEM_MESSAGES();

	  @DefaultMessage("Setup windows")
	  @Key("EPSERV_MENUITEM_MULTIMONITOR")
	  String EPSERV_MENUITEM_MULTIMONITOR();

	  @DefaultMessage("Study Cleanup")
	  @Key("EPSERV_MENUITEM_NUKEDSTUDIES")
	  String EPSERV_MENUITEM_NUKEDSTUDIES();

	  @DefaultMessage("Old Server Settings")
	  @Key("EPSERV_MENUITEM_OLD_SERVER_SETTINGS")
	  String EPSERV_MENUITEM_OLD_SERVER_SETTINGS();

	  /**
	   * Entries under Other Lists repeat the plain menu labels with a prefix. They are separate
	   * keys, so changing a plain label does not update its prefixed form.
	   */
	  @DefaultMessage("Other Lists - Expired Orders")
	  @Key("EPSERV_MENUITEM_OTHERLISTS_CORRECTIONS_EXPIRED")
	  String EPSERV_MENUITEM_OTHERLISTS_CORRECTIONS_EXPIRED();

	  @DefaultMessage("Other Lists - Matching Studies")
	  @Key("EPSERV_MENUITEM_OTHERLISTS_CORRECTIONS_MATCHING")
	  String EPSERV_MENUITEM_OTHERLISTS_CORRECTIONS_MATCHING();

	  @DefaultMessage("Other Lists - Folders")
	  @Key("EPSERV_MENUITEM_OTHERLISTS_FOLDERS")
	  String EPSERV_MENUITEM_OTHERLISTS_FOLDERS();

	  @DefaultMessage("Other Lists - Order Groups")
	  @Key("EPSERV_MENUITEM_OTHERLISTS_GROUPORDERS")
	  String EPSERV_MENUITEM_OTHERLISTS_GROUPORDERS();

	  @DefaultMessage("Other Lists - Groups")
	  @Key("EPSERV_MENUITEM_OTHERLISTS_GROUPS")
	  String EPSERV_MENUITEM_OTHERLISTS_GROUPS();

	  @DefaultMessage("Other Lists - Logs")
	  @Key("EPSERV_MENUITEM_OTHERLISTS_LOGS")
	  String EPSERV_MENUITEM_OTHERLISTS_LOGS();

	  @DefaultMessage("Other Lists - Users")
	  @Key("EPSERV_MENUITEM_OTHERLISTS_USERS")
	  String EPSERV_MENUITEM_OTHERLISTS_USERS();

	  /**
	   * The key ends in WORKLIST, but the text is the bare Other Lists heading that the prefixed
	   * entries above build on.
	   */
	  @DefaultMessage("Other Lists")
	  @Key("EPSERV_MENUITEM_OTHERLISTS_WORKLIST")
	  String EPSERV_MENUITEM_OTHERLISTS_WORKLIST();

	  @DefaultMessage("Plugins")
	  @Key("EPSERV_MENUITEM_PLUGINS")
	  String EPSERV_MENUITEM_PLUGINS();

	  @DefaultMessage("Profile")
	  @Key("EPSERV_MENUITEM_PROFILE")
	  String EPSERV_MENUITEM_PROFILE();

	  @DefaultMessage("Rules")
	  @Key("EPSERV_MENUITEM_RULES")
	  String EPSERV_MENUITEM_RULES();

	  @DefaultMessage("Schedule Order")
	  @Key("EPSERV_MENUITEM_SCHEDULE")
	  String EPSERV_MENUITEM_SCHEDULE();

	  @DefaultMessage("Server Information")
	  @Key("EPSERV_MENUITEM_SERVER_INFO")
	  String EPSERV_MENUITEM_SERVER_INFO();

	  @DefaultMessage("Server Settings")
	  @Key("EPSERV_MENUITEM_SERVER_SETTINGS")
	  String EPSERV_MENUITEM_SERVER_SETTINGS();

	  @DefaultMessage("Studies")
	  @Key("EPSERV_MENUITEM_STUDIES")
	  String EPSERV_MENUITEM_STUDIES();

    @LocalizableResource.Key("EPSERV_MENUITEM_SUBMENU_ADMIN")
    @DefaultMessage("Admin")
    String EPSERV_MENUITEM_SUBMENU_ADMIN();

    @LocalizableResource.Key("EPSERV_MENUITEM_SUBMENU_ARCHIVE")
    @DefaultMessage("Export/Import")
    String EPSERV_MENUITEM_SUBMENU_ARCHIVE();

    @LocalizableResource.Key("EPSERV_MENUITEM_SUBMENU_OWNER")
    @DefaultMessage("")
    String EPSERV_MENUITEM_SUBMENU_OWNER();

    /**
     * Same default text as EPSERV_PRIORDETAIL_REPORTS. The keys stay separate so each place can be
     * translated on its own, so don't merge them.
     */
    @LocalizableResource.Key("EPSERV_MENUITEM_SUBMENU_REPORTS")
    @DefaultMessage("Reports")
    String EPSERV_MENUITEM_SUBMENU_REPORTS();

    @LocalizableResource.Key("EPSERV_MENUITEM_SUBMENU_SCHEDULING")
    @DefaultMessage("Scheduling")
    String EPSERV_MENUITEM_SUBMENU_SCHEDULING();

    @LocalizableResource.Key("EPSERV_MENUITEM_SUBMENU_WORKLIST")
    @DefaultMessage("Work List")
    String EPSERV_MENUITEM_SUBMENU_WORKLIST();

    @LocalizableResource.Key("EPSERV_MENUITEM_TASKS")
    @DefaultMessage("Tasks")
    String EPSERV_MENUITEM_TASKS();

    @LocalizableResource.Key("EPSERV_MENUITEM_TEMPLATE_EDITOR")
    @DefaultMessage("Template editor")
    String EPSERV_MENUITEM_TEMPLATE_EDITOR();

    @LocalizableResource.Key("EPSERV_MENUITEM_USER_ACCOUNTS")
    @DefaultMessage("User Accounts")
    String EPSERV_MENUITEM_USER_ACCOUNTS();

    @LocalizableResource.Key("EPSERV_MENUITEM_USER_SETTINGS")
    @DefaultMessage("Preferences")
    String EPSERV_MENUITEM_USER_SETTINGS();

    @LocalizableResource.Key("EPSERV_MENUITEM_VIEWERDOWNLOAD")
    @DefaultMessage("Download Desktop Apps")
    String EPSERV_MENUITEM_VIEWERDOWNLOAD();

    @LocalizableResource.Key("EPSERV_MENUITEM_WEBVIEWER")
    @DefaultMessage("Webviewer")
    String EPSERV_MENUITEM_WEBVIEWER();

    /**
     * Same default text as EPSERV_WORKLIST, with a different key. Both entries must exist in each
     * locale file, or the missing one falls back to English.
     */
    @LocalizableResource.Key("EPSERV_MENUITEM_WORKLIST")
    @DefaultMessage("Worklist")
    String EPSERV_MENUITEM_WORKLIST();

    @LocalizableResource.Key("EPSERV_MENUITEM_WORKSTATION")
    @DefaultMessage("Workstation")
    String EPSERV_MENUITEM_WORKSTATION();

    /**
     * The key string must match the properties files exactly as written, spelling included.
     * Correcting it here without also correcting it in every locale file drops all its
     * translations.
     */
    @LocalizableResource.Key("EPSERV_NOTIFICATION_OCCURED_POSTFIX")
    @DefaultMessage("occurred")
    String EPSERV_NOTIFICATION_OCCURED_POSTFIX();

    /**
     * Shares its default with EPSERV_RELATIVE_DATE_OTHER. The two keys are translated
     * independently.
     */
    @LocalizableResource.Key("EPSERV_OTHER")
    @DefaultMessage("Other")
    String EPSERV_OTHER();

    @LocalizableResource.Key("EPSERV_PRIORDETAIL_ATTACHMENTS")
    @DefaultMessage("Attachments")
    String EPSERV_PRIORDETAIL_ATTACHMENTS();

    @LocalizableResource.Key("EPSERV_PRIORDETAIL_EXAM_SECTION_TITLE")
    @DefaultMessage("EXAM INFORMATION")
    String EPSERV_PRIORDETAIL_EXAM_SECTION_TITLE();

    @LocalizableResource.Key("EPSERV_PRIORDETAIL_IMAGES")
    @DefaultMessage("Images")
    String EPSERV_PRIORDETAIL_IMAGES();

    @LocalizableResource.Key("EPSERV_PRIORDETAIL_NOTES")
    @DefaultMessage("Notes")
    String EPSERV_PRIORDETAIL_NOTES();

    /**
     * Shares its default with EPSERV_MENUITEM_SUBMENU_REPORTS. The separate key lets locales word
     * the two places differently.
     */
    @LocalizableResource.Key("EPSERV_PRIORDETAIL_REPORTS")
    @DefaultMessage("Reports")
    String EPSERV_PRIORDETAIL_REPORTS();

    @LocalizableResource.Key("EPSERV_PRIORSUMMARY_EXAMINATIONS")
    @DefaultMessage("EXAMINATIONS")
    String EPSERV_PRIORSUMMARY_EXAMINATIONS();

    @LocalizableResource.Key("EPSERV_QUICKSEARCHFIELD_INITIAL")
    @DefaultMessage("Search")
    String EPSERV_QUICKSEARCHFIELD_INITIAL();

    /**
     * The default texts of this group give the calendar unit each key names. Translations should
     * keep that meaning, since only the key, not the text, tells them apart in code.
     */
    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_CM")
    @DefaultMessage("Calendar months")
    String EPSERV_RELATIVE_DATE_CM();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_CQ")
    @DefaultMessage("Calendar quarters")
    String EPSERV_RELATIVE_DATE_CQ();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_CUSTOMDATE")
    @DefaultMessage("Custom date")
    String EPSERV_RELATIVE_DATE_CUSTOMDATE();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_CW")
    @DefaultMessage("Calendar weeks")
    String EPSERV_RELATIVE_DATE_CW();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_CY")
    @DefaultMessage("Calendar years")
    String EPSERV_RELATIVE_DATE_CY();

    /**
     * The fixed-span entries give the span in the text itself (24 hours, 7, 30, 90, 365 days). A
     * translation has to carry the same number, because the label is all the user sees of the
     * range.
     */
    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_LAST24HOURS")
    @DefaultMessage("Last 24 hours")
    String EPSERV_RELATIVE_DATE_LAST24HOURS();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_LAST30DAYS")
    @DefaultMessage("Last 30 days")
    String EPSERV_RELATIVE_DATE_LAST30DAYS();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_LAST365DAYS")
    @DefaultMessage("Last 365 days")
    String EPSERV_RELATIVE_DATE_LAST365DAYS();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_LAST7DAYS")
    @DefaultMessage("Last 7 days")
    String EPSERV_RELATIVE_DATE_LAST7DAYS();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_LAST90DAYS")
    @DefaultMessage("Last 90 days")
    String EPSERV_RELATIVE_DATE_LAST90DAYS();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_LASTMONTH")
    @DefaultMessage("Last month")
    String EPSERV_RELATIVE_DATE_LASTMONTH();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_LASTQUARTER")
    @DefaultMessage("Last quarter")
    String EPSERV_RELATIVE_DATE_LASTQUARTER();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_LASTWEEK")
    @DefaultMessage("Last week")
    String EPSERV_RELATIVE_DATE_LASTWEEK();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_LASTYEAR")
    @DefaultMessage("Last year")
    String EPSERV_RELATIVE_DATE_LASTYEAR();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_NEXT24HOURS")
    @DefaultMessage("Next 24 hours")
    String EPSERV_RELATIVE_DATE_NEXT24HOURS();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_NEXT30DAYS")
    @DefaultMessage("Next 30 days")
    String EPSERV_RELATIVE_DATE_NEXT30DAYS();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_NEXT365DAYS")
    @DefaultMessage("Next 365 days")
    String EPSERV_RELATIVE_DATE_NEXT365DAYS();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_NEXT7DAYS")
    @DefaultMessage("Next 7 days")
    String EPSERV_RELATIVE_DATE_NEXT7DAYS();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_NEXT90DAYS")
    @DefaultMessage("Next 90 days")
    String EPSERV_RELATIVE_DATE_NEXT90DAYS();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_NEXTMONTH")
    @DefaultMessage("Next month")
    String EPSERV_RELATIVE_DATE_NEXTMONTH();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_NEXTQUARTER")
    @DefaultMessage("Next quarter")
    String EPSERV_RELATIVE_DATE_NEXTQUARTER();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_NEXTWEEK")
    @DefaultMessage("Next week")
    String EPSERV_RELATIVE_DATE_NEXTWEEK();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_NEXTYEAR")
    @DefaultMessage("Next year")
    String EPSERV_RELATIVE_DATE_NEXTYEAR();

    /**
     * Same default as EPSERV_OTHER. Keep both keys in every locale file.
     */
    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_OTHER")
    @DefaultMessage("Other")
    String EPSERV_RELATIVE_DATE_OTHER();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_THISMONTH")
    @DefaultMessage("This month")
    String EPSERV_RELATIVE_DATE_THISMONTH();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_THISQUARTER")
    @DefaultMessage("This quarter")
    String EPSERV_RELATIVE_DATE_THISQUARTER();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_THISWEEK")
    @DefaultMessage("This week")
    String EPSERV_RELATIVE_DATE_THISWEEK();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_THISYEAR")
    @DefaultMessage("This year")
    String EPSERV_RELATIVE_DATE_THISYEAR();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_TODAY")
    @DefaultMessage("Today")
    String EPSERV_RELATIVE_DATE_TODAY();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_TOMORROW")
    @DefaultMessage("Tomorrow")
    String EPSERV_RELATIVE_DATE_TOMORROW();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_YESTERDAY")
    @DefaultMessage("Yesterday")
    String EPSERV_RELATIVE_DATE_YESTERDAY();

    @LocalizableResource.Key("EPSERV_SERVICEIMPL_LOGIN_DISABLED")
    @DefaultMessage("Login disabled")
    String EPSERV_SERVICEIMPL_LOGIN_DISABLED();

    @LocalizableResource.Key("EPSERV_SERVICEIMPL_LOGIN_REQUIRED")
    @DefaultMessage("Please log in")
    String EPSERV_SERVICEIMPL_LOGIN_REQUIRED();
    @LocalizableResource.Key("EPSERV_SORTBOX_ASCENDING")
    @DefaultMessage("Ascending")
    String EPSERV_SORTBOX_ASCENDING();

    @LocalizableResource.Key("EPSERV_SORTBOX_DESCENDING")
    @DefaultMessage("Descending")
    String EPSERV_SORTBOX_DESCENDING();

    @LocalizableResource.Key("EPSERV_SORTPANEL_TITLE")
    @DefaultMessage("Sort order")
    String EPSERV_SORTPANEL_TITLE();

    @LocalizableResource.Key("EPSERV_SUMMARYBOX_FINAL_REPORT")
    @DefaultMessage("Final report")
    String EPSERV_SUMMARYBOX_FINAL_REPORT();

    @LocalizableResource.Key("EPSERV_TABLEROW_DELETE_STUDY")
    @DefaultMessage("Delete study")
    String EPSERV_TABLEROW_DELETE_STUDY();

    @LocalizableResource.Key("EPSERV_TABLEROW_EDIT_STUDY")
    @DefaultMessage("Edit study")
    String EPSERV_TABLEROW_EDIT_STUDY();

    @LocalizableResource.Key("EPSERV_TABLEROW_EMPTY_RESULT")
    @DefaultMessage("No matching data found")
    String EPSERV_TABLEROW_EMPTY_RESULT();

    @LocalizableResource.Key("EPSERV_TABLEROW_FORWARD_STUDY")
    @DefaultMessage("Forward study")
    String EPSERV_TABLEROW_FORWARD_STUDY();

    @LocalizableResource.Key("EPSERV_TABLEROW_REHEAT_STUDY")
    @DefaultMessage("Reheat study")
    String EPSERV_TABLEROW_REHEAT_STUDY();

    @LocalizableResource.Key("EPSERV_TABLEROW_THICKVIEWER_OPEN")
    @DefaultMessage("Open in desktop viewer")
    String EPSERV_TABLEROW_THICKVIEWER_OPEN();

    @LocalizableResource.Key("EPSERV_TABLEROW_WEBVIEWER_OPEN")
    @DefaultMessage("Open in Web Viewer")
    String EPSERV_TABLEROW_WEBVIEWER_OPEN();

    @LocalizableResource.Key("EPSERV_TABWIDGET_UNNAMED")
    @DefaultMessage("Unnamed")
    String EPSERV_TABWIDGET_UNNAMED();

    /**
     * Time-of-day markers are kept as messages so each locale can supply its own form of AM and
     * PM.
     */
    @LocalizableResource.Key("EPSERV_TIME_AM")
    @DefaultMessage("AM")
    String EPSERV_TIME_AM();

    @LocalizableResource.Key("EPSERV_TIME_PM")
    @DefaultMessage("PM")
    String EPSERV_TIME_PM();

    @LocalizableResource.Key("EPSERV_TOPPANEL_EDIT_LAYOUT")
    @DefaultMessage("Edit layout")
    String EPSERV_TOPPANEL_EDIT_LAYOUT();

    @LocalizableResource.Key("EPSERV_TOPPANEL_EXPORT")
    @DefaultMessage("Export")
    String EPSERV_TOPPANEL_EXPORT();

    @LocalizableResource.Key("EPSERV_TOPPANEL_REFRESH")
    @DefaultMessage("Refresh")
    String EPSERV_TOPPANEL_REFRESH();

    @LocalizableResource.Key("EPSERV_TOPPANEL_REFRESH_IN_EDIT_MODE")
    @DefaultMessage("Refresh is not available in field edit mode")
    String EPSERV_TOPPANEL_REFRESH_IN_EDIT_MODE();

    @LocalizableResource.Key("EPSERV_TOPPANEL_TOGGLE_LEGEND")
    @DefaultMessage("Toggle Header")
    String EPSERV_TOPPANEL_TOGGLE_LEGEND();

    /**
     * This default holds no apostrophes or braces, so it needs no escaping. A translation that
     * adds any must escape them, or the text will render wrongly.
     */
    @LocalizableResource.Key("EPSERV_WEBVIEWER_FULLSCREEN_WARNING")
    @DefaultMessage("Switching automatically to full screen mode is not supported on your browser or has been disabled. For best experience, please set your browser to fullscreen mode (Usually by pressing F11)")
    String EPSERV_WEBVIEWER_FULLSCREEN_WARNING();
    /**
     * Same default as EPSERV_MENUITEM_WORKLIST. Changing the wording of one does not change the
     * other.
     */
    @LocalizableResource.Key("EPSERV_WORKLIST")
    @DefaultMessage("Worklist")
    String EPSERV_WORKLIST();

    @LocalizableResource.Key("EPSERV_WORKLISTPANEL_HEADER")
    @DefaultMessage("Lists")
    String EPSERV_WORKLISTPANEL_HEADER();

    @LocalizableResource.Key("EPTYPE_CLAC_DELETING_ORDER")
    @DefaultMessage("Deleting order")
    String EPTYPE_CLAC_DELETING_ORDER();

    @LocalizableResource.Key("EPTYPE_DLAC_DELETING_DOC")
    @DefaultMessage("Deleting a document type")
    String EPTYPE_DLAC_DELETING_DOC();

    @LocalizableResource.Key("EPTYPE_FLAC_DELETING_FOLDER")
    @DefaultMessage("Deleting folder")
    String EPTYPE_FLAC_DELETING_FOLDER();

    @LocalizableResource.Key("EPTYPE_GLAC_DELETING_GROUP")
    @DefaultMessage("Deleting a group")
    String EPTYPE_GLAC_DELETING_GROUP();

    @LocalizableResource.Key("EPTYPE_MCAC_DELETING_MEDIA")
    @DefaultMessage("Deleting a DICOM media")
    String EPTYPE_MCAC_DELETING_MEDIA();

    @LocalizableResource.Key("EPTYPE_OLAC_DELETING_LIST")
    @DefaultMessage("Deleting saved list")
    String EPTYPE_OLAC_DELETING_LIST();
    @LocalizableResource.Key("EPTYPE_ULAC_DELETING_USER")

    @DefaultMessage("Deleting a user")
    String EPTYPE_ULAC_DELETING_USER();
    @LocalizableResource.Key("EPTYPE_ULAC_LOCKUNLOCK_USER")
    @DefaultMessage("Locking/Unlocking user")
    String EPTYPE_ULAC_LOCKUNLOCK_USER();

    @LocalizableResource.Key("EPVLIB_BACK")
    @DefaultMessage("Back")
    String EPVLIB_BACK();

    @LocalizableResource.Key("EPVLIB_BACK_CLOSE")
    @DefaultMessage("Back / Close")
    String EPVLIB_BACK_CLOSE();

    @LocalizableResource.Key("EPVLIB_CHANGE_WINDOW_LAYOUT")
    @DefaultMessage("Change window layout")
    String EPVLIB_CHANGE_WINDOW_LAYOUT();

    @LocalizableResource.Key("EPVLIB_CLEAR")
    @DefaultMessage("Clear")
    String EPVLIB_CLEAR();

    @LocalizableResource.Key("EPVLIB_CREATE_ANNOTATIONS")
    @DefaultMessage("Create annotations")
    String EPVLIB_CREATE_ANNOTATIONS();

    @LocalizableResource.Key("EPVLIB_CREATE_LAYOUT")
    @DefaultMessage("Create layout")
    String EPVLIB_CREATE_LAYOUT();

    @LocalizableResource.Key("EPVLIB_FREE_REGION")
    @DefaultMessage("Free region")
    String EPVLIB_FREE_REGION();

    @LocalizableResource.Key("EPVLIB_HOUNSFIELD_VALUE")
    @DefaultMessage("Hounsfield value")
    String EPVLIB_HOUNSFIELD_VALUE();


/**
 * Localized message accessors, each returning one user-facing text for the viewer.
 */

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
	@DefaultMessage("Your browser doesn''t support ArrayBuffers.\nSample Imaging Client requires HTML5 ArrayBuffer and WebGL support\n\nUsing Internet Explorer 9?\n\nConsider installing Google Chrome Frame,\nor switching to Chrome or Firefox.\n")
	@Key("EPVWEB_ERHOST_BROWSER_DOESNT_SUPPORT_ARRAY_BUFFERS")
	String EPVWEB_ERHOST_BROWSER_DOESNT_SUPPORT_ARRAY_BUFFERS();

	@DefaultMessage("Sorry, your browser doesn''t support the HTML5 Canvas element.\nSample Imaging Client requires HTML5/Canvas support, and will now exit.\n")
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

/**
 * Localized message accessors.
 */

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
  @DefaultMessage("You don''t have access rights to set studies obsolete in the archive")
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
  @DefaultMessage("Can''t connect to archive server")
  String EXCEPTION_CANT_CONNECT_ARCHIVE();

  /** "EXCEPTION_CASES_ACCESS_RIGHT_CREATE_ORDER" : "Sorry {0}, you don't have the access rights to create orders." */
  @Key("EXCEPTION_CASES_ACCESS_RIGHT_CREATE_ORDER")
  @DefaultMessage("Sorry {0}, you don''t have the access rights to create orders.")
  String EXCEPTION_CASES_ACCESS_RIGHT_CREATE_ORDER(String user);

  /** "EXCEPTION_CASES_ACCESS_RIGHT_EDIT_STUDIES" : "Sorry {0}, you don't have the access rights to edit studies." */
  @Key("EXCEPTION_CASES_ACCESS_RIGHT_EDIT_STUDIES")
  @DefaultMessage("Sorry {0}, you don''t have the access rights to edit studies.")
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
  @DefaultMessage("Study doesn''t contain images")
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
  @DefaultMessage("Couldn''t create HTML5 Canvas element, exiting.")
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

/**
 * Localized message catalogue, including the case-related error and status
 * message lookups, such as batch report signing, burning, copying, deleting,
 * forwarding, merging and series deletion.
 */

  /**
   * Each singular message has a _PLURAL twin under its own key. The interface offers no
   * count-based selection, so the caller picks which one to show.
   */
  @DefaultMessage( "Cannot approve the following studies, because they are locked" )
  @Key("EXCEPTION_CASES_BATCHREPORTSIGN_NON_LOCKABLE_PLURAL")
  String EXCEPTION_CASES_BATCHREPORTSIGN_NON_LOCKABLE_PLURAL();

  @DefaultMessage( "Cannot approve the following study, because it doesn''t contain a preliminary interpretation" )
  @Key("EXCEPTION_CASES_BATCHREPORTSIGN_NO_PRELIM_INTERP")
  String EXCEPTION_CASES_BATCHREPORTSIGN_NO_PRELIM_INTERP();

  @DefaultMessage( "Cannot approve the following studies, because they don''t contain a preliminary interpretation" )
  @Key("EXCEPTION_CASES_BATCHREPORTSIGN_NO_PRELIM_INTERP_PLURAL")
  String EXCEPTION_CASES_BATCHREPORTSIGN_NO_PRELIM_INTERP_PLURAL();

  /**
   * Holds only a sentence fragment, so translations have to stay joinable with the text it is
   * shown beside.
   */
  @DefaultMessage( "or skip it" )
  @Key("EXCEPTION_CASES_BATCHREPORTSIGN_OR_SKIP")
  String EXCEPTION_CASES_BATCHREPORTSIGN_OR_SKIP();

  @DefaultMessage( "or skip them" )
  @Key("EXCEPTION_CASES_BATCHREPORTSIGN_OR_SKIP_PLURAL")
  String EXCEPTION_CASES_BATCHREPORTSIGN_OR_SKIP_PLURAL();

  @DefaultMessage( "Cannot approve the following study, because it is marked read-only" )
  @Key("EXCEPTION_CASES_BATCHREPORTSIGN_READ_ONLY")
  String EXCEPTION_CASES_BATCHREPORTSIGN_READ_ONLY();

  @DefaultMessage( "Cannot approve the following studies, because they are marked read-only" )
  @Key("EXCEPTION_CASES_BATCHREPORTSIGN_READ_ONLY_PLURAL")
  String EXCEPTION_CASES_BATCHREPORTSIGN_READ_ONLY_PLURAL();

  @DefaultMessage( "At least one study should be selected." )
  @Key("EXCEPTION_CASES_BATCHREPORTSIGN_SELECT_STUDY")
  String EXCEPTION_CASES_BATCHREPORTSIGN_SELECT_STUDY();

  @DefaultMessage( "CD Creation Error" )
  @Key("EXCEPTION_CASES_BURN_ERROR_TITLE")
  String EXCEPTION_CASES_BURN_ERROR_TITLE();

  @DefaultMessage( "There is no license for creating DICOM CD/DVD" )
  @Key("EXCEPTION_CASES_BURN_NO_LICENSE")
  String EXCEPTION_CASES_BURN_NO_LICENSE();

  @DefaultMessage( "You don''t have permission to create DICOM CD/DVD" )
  @Key("EXCEPTION_CASES_BURN_NO_RIGHTS")
  String EXCEPTION_CASES_BURN_NO_RIGHTS();

  @DefaultMessage( "The study highlighted in red could not be exported" )
  @Key("EXCEPTION_CASES_BURN_UNFORWARDABLE")
  String EXCEPTION_CASES_BURN_UNFORWARDABLE();

  @DefaultMessage( "The studies highlighted in red could not be exported" )
  @Key("EXCEPTION_CASES_BURN_UNFORWARDABLE_PLURAL")
  String EXCEPTION_CASES_BURN_UNFORWARDABLE_PLURAL();

  /**
   * The text carries HTML tags, so it reads as intended only where it is rendered as HTML.
   * Anywhere else the tags show up literally.
   */
  @DefaultMessage( "Can''t lock the study on the owner server.<P>Try later, please." )
  @Key("EXCEPTION_CASES_CANT_LOCK_STUDY")
  String EXCEPTION_CASES_CANT_LOCK_STUDY();

  /**
   * Ends mid-sentence, so the reason has to follow it, and translations must keep that word order
   * workable.
   */
  @DefaultMessage( "Can not split study because" )
  @Key("EXCEPTION_CASES_CANT_SPLIT_BECAUSE")
  String EXCEPTION_CASES_CANT_SPLIT_BECAUSE();

  @DefaultMessage( "Copy Error" )
  @Key("EXCEPTION_CASES_COPY_ERROR_TITLE")
  String EXCEPTION_CASES_COPY_ERROR_TITLE();

  @DefaultMessage( "You don''t have permission to copy studies" )
  @Key("EXCEPTION_CASES_COPY_NO_RIGHTS")
  String EXCEPTION_CASES_COPY_NO_RIGHTS();

  @DefaultMessage( "Delete Error" )
  @Key("EXCEPTION_CASES_DELETE_ERROR_TITLE")
  String EXCEPTION_CASES_DELETE_ERROR_TITLE();

  @DefaultMessage( "You don''t have permission to delete studies" )
  @Key("EXCEPTION_CASES_DELETE_NO_RIGHTS")
  String EXCEPTION_CASES_DELETE_NO_RIGHTS();

  @DefaultMessage( "The study highlighted in red could not be deleted" )
  @Key("EXCEPTION_CASES_DELETE_UNDELETABLE")
  String EXCEPTION_CASES_DELETE_UNDELETABLE();

  @DefaultMessage( "The studies highlighted in red could not be deleted" )
  @Key("EXCEPTION_CASES_DELETE_UNDELETABLE_PLURAL")
  String EXCEPTION_CASES_DELETE_UNDELETABLE_PLURAL();

  @DefaultMessage( "An error occurred while deleting the object" )
  @Key("EXCEPTION_CASES_DELOBJECT_AN_ERROR_OCURRED")
  String EXCEPTION_CASES_DELOBJECT_AN_ERROR_OCURRED();

  @DefaultMessage( "You have no rights to delete object" )
  @Key("EXCEPTION_CASES_DELOBJECT_NO_RIGHTS")
  String EXCEPTION_CASES_DELOBJECT_NO_RIGHTS();

  @DefaultMessage( "Object not found" )
  @Key("EXCEPTION_CASES_DELOBJECT_OBJ_NOT_FOUND")
  String EXCEPTION_CASES_DELOBJECT_OBJ_NOT_FOUND();

  @DefaultMessage( "Detaching shortcut completed" )
  @Key("EXCEPTION_CASES_DETACH_SHORTCUT_COMPLETED")
  String EXCEPTION_CASES_DETACH_SHORTCUT_COMPLETED();

  @DefaultMessage( "Detach completed" )
  @Key("EXCEPTION_CASES_DETACH_SHORTCUT_COMPLETED_TITLE")
  String EXCEPTION_CASES_DETACH_SHORTCUT_COMPLETED_TITLE();

  /**
   * The \n is a Java escape that puts a real line break into the string. Whether that break shows
   * depends on the widget displaying it.
   */
  @DefaultMessage( "Detaching a shortcut will create a full copy of the study allocating system resources.\nDo you want to proceed?" )
  @Key("EXCEPTION_CASES_DETACH_SHORTCUT_CONFIRM_MESSAGE")
  String EXCEPTION_CASES_DETACH_SHORTCUT_CONFIRM_MESSAGE();

  @DefaultMessage( "Detach Shortcut Error" )
  @Key("EXCEPTION_CASES_DETACH_SHORTCUT_ERROR_TITLE")
  String EXCEPTION_CASES_DETACH_SHORTCUT_ERROR_TITLE();

  @DefaultMessage( "An error occurred while detaching shortcut(s)" )
  @Key("EXCEPTION_CASES_DETACH_SHORTCUT_FAILED")
  String EXCEPTION_CASES_DETACH_SHORTCUT_FAILED();

  @DefaultMessage( "The entry highlighted in red is not shortcut" )
  @Key("EXCEPTION_CASES_DETACH_SHORTCUT_NOT_SHORTCUT")
  String EXCEPTION_CASES_DETACH_SHORTCUT_NOT_SHORTCUT();

  @DefaultMessage( "You don''t have permission to detach shortcuts" )
  @Key("EXCEPTION_CASES_DETACH_SHORTCUT_NO_RIGHTS")
  String EXCEPTION_CASES_DETACH_SHORTCUT_NO_RIGHTS();

  @DefaultMessage( "No shortcuts selected for detach" )
  @Key("EXCEPTION_CASES_DETACH_SHORTCUT_NO_STUDIES")
  String EXCEPTION_CASES_DETACH_SHORTCUT_NO_STUDIES();

  /**
   * p0 fills {0} in the main sentence and p1 fills {1} inside the smaller font. Both go in with
   * HTML markup around them.
   */
  @DefaultMessage( "Can''t edit study of {0}.<BR><font size=-1>({1})</font><p> Editing this study is disabled on this server." )
  @Key("EXCEPTION_CASES_EDIT_CANT_EDIT_STUDY_DISABLED")
  String EXCEPTION_CASES_EDIT_CANT_EDIT_STUDY_DISABLED( String p0, String p1 );

  @DefaultMessage( "Another order exists with the same patient name within 1 minute" )
  @Key("EXCEPTION_CASES_EDIT_DUPLICATE_ORDER")
  String EXCEPTION_CASES_EDIT_DUPLICATE_ORDER();

  @DefaultMessage( "Edit error" )
  @Key("EXCEPTION_CASES_EDIT_ERROR")
  String EXCEPTION_CASES_EDIT_ERROR();

  @DefaultMessage( "Status changed backwards" )
  @Key("EXCEPTION_CASES_EDIT_STATUS_BACKWARDS")
  String EXCEPTION_CASES_EDIT_STATUS_BACKWARDS();

  @DefaultMessage( "unknown operation" )
  @Key("EXCEPTION_CASES_FOLDEROP_UNKNOWN_OPER")
  String EXCEPTION_CASES_FOLDEROP_UNKNOWN_OPER();

  @DefaultMessage( "The folder is not empty. Do you really want to delete it?" )
  @Key("EXCEPTION_CASES_FOLDERS_NOT_EMPTY")
  String EXCEPTION_CASES_FOLDERS_NOT_EMPTY();

  /**
   * The count comes in as a String, so number formatting is left to the caller, and the
   * surrounding words are the same for every count.
   */
  @DefaultMessage( "The folder is not empty, it contains {0} studies. Do you really want to delete it?" )
  @Key("EXCEPTION_CASES_FOLDERS_NOT_EMPTY_NEW")
  String EXCEPTION_CASES_FOLDERS_NOT_EMPTY_NEW( String p0 );

  /**
   * p0 and p1 appear in that order in the English text, and a translation may reorder {0} and {1}
   * freely.
   */
  @DefaultMessage( "Sorry {0}, you don''t have the the rights to access folders of {1}!" )
  @Key("EXCEPTION_CASES_FOLDERS_NO_RIGHTS")
  String EXCEPTION_CASES_FOLDERS_NO_RIGHTS( String p0, String p1 );

  @DefaultMessage( "You don''t have permission to forward studies" )
  @Key("EXCEPTION_CASES_FORWARD_NO_RIGHTS")
  String EXCEPTION_CASES_FORWARD_NO_RIGHTS();

  @DefaultMessage( "Forward Error" )
  @Key("EXCEPTION_CASES_FORWARD_NO_RIGHTS_TITLE")
  String EXCEPTION_CASES_FORWARD_NO_RIGHTS_TITLE();

  @DefaultMessage( "No studies selected for forward operation" )
  @Key("EXCEPTION_CASES_FORWARD_NO_STUDIES")
  String EXCEPTION_CASES_FORWARD_NO_STUDIES();

  @DefaultMessage( "No target device has been selected" )
  @Key("EXCEPTION_CASES_FORWARD_NO_TARGET")
  String EXCEPTION_CASES_FORWARD_NO_TARGET();

  @DefaultMessage( "Forward Operation Error" )
  @Key("EXCEPTION_CASES_FORWARD_OP_ERROR_TITLE")
  String EXCEPTION_CASES_FORWARD_OP_ERROR_TITLE();

  @DefaultMessage( "The study highlighted in red could not be forwarded" )
  @Key("EXCEPTION_CASES_FORWARD_UNFORWARDABLE")
  String EXCEPTION_CASES_FORWARD_UNFORWARDABLE();

  @DefaultMessage( "The following studies can not be forwarded" )
  @Key("EXCEPTION_CASES_FORWARD_UNFORWARDABLE_PLURAL")
  String EXCEPTION_CASES_FORWARD_UNFORWARDABLE_PLURAL();

  /**
   * In this message format a pair of apostrophes quotes literal text. The quoted ^ is output as
   * plain text, and the quotes themselves are consumed.
   */
  @DefaultMessage( "{0} parts should not contain ''^'' character(s)." )
  @Key("EXCEPTION_CASES_INVALID_CHARACTERS")
  String EXCEPTION_CASES_INVALID_CHARACTERS( String p0 );

  @DefaultMessage( "Forwarding {0} to folder failed" )
  @Key("EXCEPTION_CASES_LINK_FOLDERCREATION_FAILED")
  String EXCEPTION_CASES_LINK_FOLDERCREATION_FAILED( String p0 );

  @DefaultMessage( "Lock unavailable" )
  @Key("EXCEPTION_CASES_LOCK_UNAVAILABLE")
  String EXCEPTION_CASES_LOCK_UNAVAILABLE();

  @DefaultMessage( "At least two studies should be selected" )
  @Key("EXCEPTION_CASES_MERGE_AT_LEAST_TWO")
  String EXCEPTION_CASES_MERGE_AT_LEAST_TWO();

  /**
   * This key's spelling is what locale property files match, so changing it drops any existing
   * translations for it. The same holds for every key below with an unusual spelling.
   */
  @DefaultMessage( "Merging error" )
  @Key("EXCEPTION_CASES_MERGE_MERGINT_ERROR")
  String EXCEPTION_CASES_MERGE_MERGINT_ERROR();

  @DefaultMessage( "Sorry {0}, you don''t have the access rights to merge studies." )
  @Key("EXCEPTION_CASES_MERGE_NO_RIGHTS")
  String EXCEPTION_CASES_MERGE_NO_RIGHTS( String p0 );

  /**
   * The default text ends in a tab character, which becomes part of the returned message.
   */
  @DefaultMessage( "You have no right to merge these studies	" )
  @Key("EXCEPTION_CASES_MERGE_NO_RIGHT_THESE_STUDIES")
  String EXCEPTION_CASES_MERGE_NO_RIGHT_THESE_STUDIES();

  @DefaultMessage( "Selected studies can not be merged because the studies reside on different servers." )
  @Key("EXCEPTION_CASES_MERGE_STUDIES_DIFFERENTE_SERVERS")
  String EXCEPTION_CASES_MERGE_STUDIES_DIFFERENTE_SERVERS();

  /**
   * p0 is the field label inserted at the front of the sentence, so translations can move {0}
   * wherever their grammar needs it.
   */
  @DefaultMessage( "{0} should not be empty." )
  @Key("EXCEPTION_CASES_NOT_EMPTY")
  String EXCEPTION_CASES_NOT_EMPTY( String p0 );

  @DefaultMessage( "No such study" )
  @Key("EXCEPTION_CASES_NO_SUCH_STUDY")
  String EXCEPTION_CASES_NO_SUCH_STUDY();

  @DefaultMessage( "No such study series" )
  @Key("EXCEPTION_CASES_NO_SUCH_STUDY_SERIES")
  String EXCEPTION_CASES_NO_SUCH_STUDY_SERIES();

  @DefaultMessage( "You should specify at least two order groups to merge!" )
  @Key("EXCEPTION_CASES_ORDERS_MERGE")
  String EXCEPTION_CASES_ORDERS_MERGE();

  @DefaultMessage( "Merging order groups finished with error(s)" )
  @Key("EXCEPTION_CASES_ORDERS_MERGE_GROUP_ERROR")
  String EXCEPTION_CASES_ORDERS_MERGE_GROUP_ERROR();

  @DefaultMessage( "Merging order groups finished successfully" )
  @Key("EXCEPTION_CASES_ORDERS_MERGE_GROUP_SUCCESSFUL")
  String EXCEPTION_CASES_ORDERS_MERGE_GROUP_SUCCESSFUL();

  @DefaultMessage( "Merge error" )
  @Key("EXCEPTION_CASES_ORDERS_MERGE_TITLE")
  String EXCEPTION_CASES_ORDERS_MERGE_TITLE();

  @DefaultMessage( "Sorry {0} you don''t have the rights to access this page" )
  @Key("EXCEPTION_CASES_ORDERS_NO_RIGHTS")
  String EXCEPTION_CASES_ORDERS_NO_RIGHTS( String p0 );

  @DefaultMessage( "Access Error" )
  @Key("EXCEPTION_CASES_ORDERS_NO_RIGHTS_TITLE")
  String EXCEPTION_CASES_ORDERS_NO_RIGHTS_TITLE();

  @DefaultMessage( "Splitting order group finished with error(s)" )
  @Key("EXCEPTION_CASES_ORDERS_SPLIT_GROUP_ERROR")
  String EXCEPTION_CASES_ORDERS_SPLIT_GROUP_ERROR();

  @DefaultMessage( "Splitting order group finished successfully" )
  @Key("EXCEPTION_CASES_ORDERS_SPLIT_GROUP_SUCCESSFUL")
  String EXCEPTION_CASES_ORDERS_SPLIT_GROUP_SUCCESSFUL();

  @DefaultMessage( "No prefetch license." )
  @Key("EXCEPTION_CASES_PREFETCH_LICENSE")
  String EXCEPTION_CASES_PREFETCH_LICENSE();

  @DefaultMessage( "An error occurred while reading report" )
  @Key("EXCEPTION_CASES_RV_READ_REPORT")
  String EXCEPTION_CASES_RV_READ_REPORT();

  @DefaultMessage( "Error reading report" )
  @Key("EXCEPTION_CASES_RV_READ_REPORT_TITLE")
  String EXCEPTION_CASES_RV_READ_REPORT_TITLE();

  @DefaultMessage( "Report Error" )
  @Key("EXCEPTION_CASES_RV_REPORT_ERROR")
  String EXCEPTION_CASES_RV_REPORT_ERROR();

  @DefaultMessage( "An error occurred while deleting series" )
  @Key("EXCEPTION_CASES_SERIESDELETE_ERROR_DELETE")
  String EXCEPTION_CASES_SERIESDELETE_ERROR_DELETE();

  /**
   * The <br /> tag splits the text into two lines only when it is rendered as HTML.
   */
  @DefaultMessage( "Attempting to delete the study''s last objects.<br />Please delete the study instead." )
  @Key("EXCEPTION_CASES_SERIESDELETE_ERROR_DELETE_LAST_OBJECTS")
  String EXCEPTION_CASES_SERIESDELETE_ERROR_DELETE_LAST_OBJECTS();

  @DefaultMessage( "Sorry {0}, you don''t have the access rights to delete series." )
  @Key("EXCEPTION_CASES_SERIESDELETE_NO_RIGHTS")
  String EXCEPTION_CASES_SERIESDELETE_NO_RIGHTS( String p0 );

  @DefaultMessage( "No such series" )
  @Key("EXCEPTION_CASES_SERIESDELETE_NO_SUCH_SERIES")
  String EXCEPTION_CASES_SERIESDELETE_NO_SUCH_SERIES();

  @DefaultMessage( "An SQL error occurred while deleting series" )
  @Key("EXCEPTION_CASES_SERIESDELETE_SQL_ERROR_DELETE")
  String EXCEPTION_CASES_SERIESDELETE_SQL_ERROR_DELETE();

  /**
   * The <BR> tag puts the outcome on its own line only when the text is rendered as HTML.
   */
  @DefaultMessage( "Study lock has been lost. <BR>Series has not been deleted." )
  @Key("EXCEPTION_CASES_SERIESDELETE_STUDY_LOCK_LOST")
  String EXCEPTION_CASES_SERIESDELETE_STUDY_LOCK_LOST();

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
    @DefaultMessage("The study has been modified on the owner server, and hasn''t arrived yet.<p>Try later, please.")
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
    @DefaultMessage("You don''t have the rights to unfinal interpretations")
    String EXCEPTION_CASES_UNFINAL_NO_RIGHTS();

    @Key("EXCEPTION_CORRECTION_NO_SCHEDULER_RIGHTS")
    @DefaultMessage("You don''t have permission to manipulate orders in the scheduler")
    String EXCEPTION_CORRECTION_NO_SCHEDULER_RIGHTS();

    /**
     * {0} receives the currentUserset value passed by the caller, which is placed right after
     * "Sorry".
     */
    @Key("EXCEPTION_CASES_SERIESEDIT_NO_RIGHTS")
    @DefaultMessage("Sorry {0}, you don''t have the access rights to edit series.")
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
    @DefaultMessage("{0} should not be empty and may not contain ()'',\" \\n\t=#@ characters.")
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

	/* DicomToolbox */

	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_MAX_CONNECTIONS_HTTP_EMPTY_INVALID")
	@DefaultMessage("HTTP Max.Connections should be empty or an integer.")
	public String EXCEPTION_DICOMTOOLBOX_MAX_CONNECTIONS_HTTP_EMPTY_INVALID();

	/**
	 * The HTTP message above and this one share the same wording apart from the prefix.
	 * Translations of the two should stay parallel.
	 */
	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_MAX_CONNECTIONS_REG_EMPTY_INVALID")
	@DefaultMessage("StorescpReg Max.Connections should be empty or an integer.")
	public String EXCEPTION_DICOMTOOLBOX_MAX_CONNECTIONS_REG_EMPTY_INVALID();

	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_MISSING_DEVICE_ID")
	@DefaultMessage("Missing device ID")
	public String EXCEPTION_DICOMTOOLBOX_MISSING_DEVICE_ID();

	/**
	 * The device ID is passed as a String and inserted unchanged at {0}.
	 */
	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_NO_DEVICE_ID_EXISTS")
	@DefaultMessage("No device with the ID {0} exists!")
	public String EXCEPTION_DICOMTOOLBOX_NO_DEVICE_ID_EXISTS(String deviceID);

	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_NO_DEVICE_SPECIFIED")
	@DefaultMessage("No device specified.")
	public String EXCEPTION_DICOMTOOLBOX_NO_DEVICE_SPECIFIED();

	/**
	 * {0} is the licence count and {1} the contact address. Both are passed as strings, so the
	 * caller formats the number. The <BR> splits the text into two lines when rendered as HTML.
	 */
	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_NO_LICENSE_EXCEEDED")
	@DefaultMessage("You have a license for only {0} devices on your system. <BR>Contact {1} to obtain more device licenses.")
	public String EXCEPTION_DICOMTOOLBOX_NO_LICENSE_EXCEEDED(String licenseCount, String email);

	/**
	 * This is the short, parameterless form of NO_LICENSE_EXCEEDED. Keeping it separate means it
	 * carries no HTML and no contact details.
	 */
	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_NO_LICENSE_EXCEEDED_LOG")
	@DefaultMessage("Number of device licenses exceeded")
	public String EXCEPTION_DICOMTOOLBOX_NO_LICENSE_EXCEEDED_LOG();

	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_PID_EMPTY")
	@DefaultMessage("The parameter p_id must not be empty!")
	public String EXCEPTION_DICOMTOOLBOX_PID_EMPTY();

	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_QR_LIMIT")
	@DefaultMessage("Query/Retrieve limit error")
	public String EXCEPTION_DICOMTOOLBOX_QR_LIMIT() ;

	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_RECEIVE_TIMEOUT")
	@DefaultMessage("Receive timeout error")
	public String EXCEPTION_DICOMTOOLBOX_RECEIVE_TIMEOUT() ;

	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_SEND_TIMEOUT")
	@DefaultMessage("Send timeout error")
	public String EXCEPTION_DICOMTOOLBOX_SEND_TIMEOUT() ;


	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_SOURCEDEVICE_TARGETDEVICE_NULL")
	@DefaultMessage("neither sourceDevice nor targetDevice can be null")
	public String EXCEPTION_DICOMTOOLBOX_SOURCEDEVICE_TARGETDEVICE_NULL() ;

	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_SPECIFY_PARAMETERS")
	@DefaultMessage("You must specify the p_id, p_host, p_protocol, p_port, p_type parameters")
	public String EXCEPTION_DICOMTOOLBOX_SPECIFY_PARAMETERS() ;

	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_SWITCHED_ON")
	@DefaultMessage("Switched on")
	public String EXCEPTION_DICOMTOOLBOX_SWITCHED_ON() ;

	/**
	 * The Java string ends in a newline, so the result can be joined directly with further lines.
	 * The VW_EXISTS_AETITLE message below also ends this way.
	 */
	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_UNABLE_RESOLVE_PARHOST")
	@DefaultMessage("Unable to resolve {0}.\n")
	public String EXCEPTION_DICOMTOOLBOX_UNABLE_RESOLVE_PARHOST(String p_host) ;

	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_UNHANDLED_TODO_CODE")
	@DefaultMessage("Unhandled todo code(s)")
	public String EXCEPTION_DICOMTOOLBOX_UNHANDLED_TODO_CODE();

	/**
	 * {0} receives the device type, which is inserted into the sentence as an adjective.
	 */
	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_UNIQUE_DEVICE")
	@DefaultMessage("There is already a {0} device configured.")
	public String EXCEPTION_DICOMTOOLBOX_UNIQUE_DEVICE(String device);

	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_UNKNOWN_HOST_ADDING")
	@DefaultMessage("Unknown host adding.")
	public String EXCEPTION_DICOMTOOLBOX_UNKNOWN_HOST_ADDING() ;

	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_UNKNOWN_SOURCE_OR_TARGET_DEVICE")
	@DefaultMessage("Unknown source or target device")
	public String EXCEPTION_DICOMTOOLBOX_UNKNOWN_SOURCE_OR_TARGET_DEVICE() ;

	/**
	 * {0} names the device kind and {1} the AE title. Both placeholders must remain in every
	 * translation, or the caller's values are dropped.
	 */
	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_VW_EXISTS_AETITLE")
	@DefaultMessage("A {0} ({1}) already exists with this AETitle!\n")
	public String EXCEPTION_DICOMTOOLBOX_VW_EXISTS_AETITLE(String device, String AETitle) ;

	@LocalizableResource.Key("EXCEPTION_DICOMTOOLBOX_WAIT_TIMEOUT")
	@DefaultMessage("Wait timeout error")
	public String EXCEPTION_DICOMTOOLBOX_WAIT_TIMEOUT() ;

	/* MelvilorDicom */

	@LocalizableResource.Key("EXCEPTION_ERROR_LDAP_ID_MISSING")
	@DefaultMessage("LDAP configuration ID {0} does not exist.")
	public String EXCEPTION_ERROR_LDAP_ID_MISSING(String sID);

	@LocalizableResource.Key("EXCEPTION_MELVILOR_DICOM_CANNOT_DELETE_LOCK_FILE")
	@DefaultMessage("Cannot delete lock file!")
	public String EXCEPTION_MELVILOR_DICOM_CANNOT_DELETE_LOCK_FILE();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_DICOM_DEVICE_ADDING")
	@DefaultMessage("DICOM device adding Error")
	public String EXCEPTION_MELVILOR_DICOM_DEVICE_ADDING();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_DICOM_DISABLE_ERROR")
	@DefaultMessage("Disable error")
	public String EXCEPTION_MELVILOR_DICOM_DISABLE_ERROR();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_DICOM_DOTCOM_CONFIG_ERROR")
	@DefaultMessage("Dotcom Configuration Error")
	public String EXCEPTION_MELVILOR_DICOM_DOTCOM_CONFIG_ERROR();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_DICOM_DOTCOM_CONFIG_MISSING_CORRUPTED")
	@DefaultMessage("Dotcom configuration file is missing or corrupted")
	public String EXCEPTION_MELVILOR_DICOM_DOTCOM_CONFIG_MISSING_CORRUPTED();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_DICOM_HACKING_ERROR")
	@DefaultMessage("Hacking Error")
	public String EXCEPTION_MELVILOR_DICOM_HACKING_ERROR();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_DICOM_HL7_CONFIG_CHECKING")
	@DefaultMessage("HL7 Config checking")
	public String EXCEPTION_MELVILOR_DICOM_HL7_CONFIG_CHECKING();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_DICOM_HL7_CONSISTENT")
	@DefaultMessage("HL7 Config is consistent.")
	public String EXCEPTION_MELVILOR_DICOM_HL7_CONSISTENT();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_DICOM_HL7_NOT_CONSISTENT")
	@DefaultMessage("HL7 Config is not consistent.")
	public String EXCEPTION_MELVILOR_DICOM_HL7_NOT_CONSISTENT();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_DICOM_INVALID_TIMEOUT_VALUE")
	@DefaultMessage("Invalid timeout value specified")
	public String EXCEPTION_MELVILOR_DICOM_INVALID_TIMEOUT_VALUE();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_DICOM_NO_RIGHTS_ADD_PARENT_CHILD_DEVICES")
	@DefaultMessage("You do not have the right to add parent/child devices")
	public String EXCEPTION_MELVILOR_DICOM_NO_RIGHTS_ADD_PARENT_CHILD_DEVICES();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_DICOM_NO_RIGHTS_MODIFY_PARENT_CHILD_DEVICES")
	@DefaultMessage("You do not have the right to modify parent/child devices")
	public String EXCEPTION_MELVILOR_DICOM_NO_RIGHTS_MODIFY_PARENT_CHILD_DEVICES();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_DICOM_NO_RIGHTS_OPERATION")
	@DefaultMessage("You do not have the right to perform this operation")
	public String EXCEPTION_MELVILOR_DICOM_NO_RIGHTS_OPERATION();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_DICOM_NO_RIGHTS_REMOVE_PARENT_CHILD_DEVICES")
	@DefaultMessage("You do not have the right to remove parent/child devices")
	public String EXCEPTION_MELVILOR_DICOM_NO_RIGHTS_REMOVE_PARENT_CHILD_DEVICES();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_DICOM_REMOVE_ERROR")
	@DefaultMessage("Remove error")
	public String EXCEPTION_MELVILOR_DICOM_REMOVE_ERROR();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_DICOM_SERVER_RESTART")
	@DefaultMessage("Server restart Error")
	public String EXCEPTION_MELVILOR_DICOM_SERVER_RESTART();

	/**
	 * The escaped quotes put literal double quotes around {1}. {0} is left unquoted.
	 */
	@LocalizableResource.Key("EXCEPTION_FORWARDING_STUDY_FROM_OWNER")
	@DefaultMessage("Could not start forwarding study {0} from owner device (\"{1}\")")
	public String EXCEPTION_FORWARDING_STUDY_FROM_OWNER(String lUID, String ownerDeviceName);

	/**
	 * {0} is the destination identifier and {1} the device name. The argument order must follow
	 * these placeholders.
	 */
	@LocalizableResource.Key("EXCEPTION_FORWARD_STUDY")
	@DefaultMessage("Error when forward study to {0} [\"{1}\"]")
	public String EXCEPTION_FORWARD_STUDY(String destinationBID, String destinationDeviceName);

	@LocalizableResource.Key("EXCEPTION_GETTING_STUDY_FROM_ARCHIVE")
	@DefaultMessage("Error when getting study from archive [\"{0}\"]")
	public String EXCEPTION_GETTING_STUDY_FROM_ARCHIVE(String ownerDeviceName);

	/* MelvilorEcho */

	@LocalizableResource.Key("EXCEPTION_MELVILOR_ECHO_COULD_NOT_ECHO_DICOM")
	@DefaultMessage("Couldn''t send ECHO to DICOM device")
	public String EXCEPTION_MELVILOR_ECHO_COULD_NOT_ECHO_DICOM();

	/**
	 * Each Couldn't entry has a _MSG partner with the longer wording. Changing the key of one
	 * without the other splits their translations.
	 */
	@LocalizableResource.Key("EXCEPTION_MELVILOR_ECHO_COULD_NOT_ECHO_DICOM_MSG")
	@DefaultMessage("An error occurred while sending ECHO to the DICOM device")
	public String EXCEPTION_MELVILOR_ECHO_COULD_NOT_ECHO_DICOM_MSG();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_ECHO_COULD_NOT_PING_HL7")
	@DefaultMessage("Couldn''t send PING to HL7 device")
	public String EXCEPTION_MELVILOR_ECHO_COULD_NOT_PING_HL7();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_ECHO_COULD_NOT_PING_HL7_MSG")
	@DefaultMessage("An error occurred while sending PING to the HL7 device")
	public String EXCEPTION_MELVILOR_ECHO_COULD_NOT_PING_HL7_MSG();

	@LocalizableResource.Key("EXCEPTION_MELVILOR_ECHO_NO_SUCH_DICOM")
	@DefaultMessage("No such DICOM device")
	public String EXCEPTION_MELVILOR_ECHO_NO_SUCH_DICOM();

	/**
	 * {0} receives the device name the lookup failed on. It is shown inside square brackets.
	 */
	@LocalizableResource.Key("EXCEPTION_MELVILOR_ECHO_NO_SUCH_DICOM_MSG")
	@DefaultMessage("No such DICOM device in our DICOM device list [{0}]")
	public String EXCEPTION_MELVILOR_ECHO_NO_SUCH_DICOM_MSG(String deviceName);


	/* MelvilorUserslogged */

	@LocalizableResource.Key("EXCEPTION_MELVILOR_USERSLOGGED_ID_LOST")
	@DefaultMessage("User ID Lost")
	public String EXCEPTION_MELVILOR_USERSLOGGED_ID_LOST();

	/**
	 * {0} is wrapped in a span with the FontErrorLight class. The message only styles correctly
	 * where that CSS class is defined and the string is rendered as HTML.
	 */
	@LocalizableResource.Key("EXCEPTION_MELVILOR_USERSLOGGED_NOT_LOGGED")
	@DefaultMessage("<span class=FontErrorLight>{0}</span> user has not loged in since last update")
	public String EXCEPTION_MELVILOR_USERSLOGGED_NOT_LOGGED(String userName);

	/**
	 * The text carries HTML tags and is meant for a widget that renders HTML. Shown as plain text,
	 * the tags would appear literally. {0} is placed inside the font element, so the argument
	 * becomes part of that markup.
	 */
	@LocalizableResource.Key("EXCEPTION_MELVILOR_USERS_LIST_EXISTS")
	@DefaultMessage("The list named <FONT color=''red''>{0}</font> already exists.<BR>Are you sure you want to overwrite it?<BR>")
	public String EXCEPTION_MELVILOR_USERS_LIST_EXISTS(String playlistID);

	@LocalizableResource.Key("EXCEPTION_ERROR_HTML_SYNTAX")
	@DefaultMessage("It is probably not a syntactically correct HTML code.<BR>Do you wish to go ahead?")
	public String EXCEPTION_ERROR_HTML_SYNTAX();
	/**
	 * This title belongs with EXCEPTION_ERROR_HTML_SYNTAX above, whose text ends in a yes/no
	 * question.
	 */
	@LocalizableResource.Key("EXCEPTION_ERROR_HTML_SYNTAX_TITLE")
	@DefaultMessage("Upload Warning")
	public String EXCEPTION_ERROR_HTML_SYNTAX_TITLE();

	@LocalizableResource.Key("EXCEPTION_ERROR_EXPRESSION_COLID")
	@DefaultMessage("Error was found in the expression of colid")
	public String EXCEPTION_ERROR_EXPRESSION_COLID();

	/**
	 * This and the PROBLEM entry below are sentence fragments without final punctuation. They read
	 * correctly only when the caller joins them with the expression or error text. Translations
	 * must keep them as leading fragments.
	 */
	@LocalizableResource.Key("EXCEPTION_ERROR_EXPRESSION_EXPRESSION")
	@DefaultMessage("Expression is")
	public String EXCEPTION_ERROR_EXPRESSION_EXPRESSION();

	@LocalizableResource.Key("EXCEPTION_ERROR_EXPRESSION_INSERT_VALID")
	@DefaultMessage("Please insert a valid expression")
	public String EXCEPTION_ERROR_EXPRESSION_INSERT_VALID();

	@LocalizableResource.Key("EXCEPTION_ERROR_EXPRESSION_PROBLEM")
	@DefaultMessage("The problem is")
	public String EXCEPTION_ERROR_EXPRESSION_PROBLEM();

	@LocalizableResource.Key("EXCEPTION_ERROR_EXPRESSION_REVERTING")
	@DefaultMessage("Reverting to the old version, please insert a valid expression")
	public String EXCEPTION_ERROR_EXPRESSION_REVERTING();

	@LocalizableResource.Key("EXCEPTION_ERROR_EXPRESSION_SQL_FAILED")
	@DefaultMessage("SQL command couldn''t be executed")
	public String EXCEPTION_ERROR_EXPRESSION_SQL_FAILED();

	/**
	 * The figure 100 is fixed in the text, not a parameter. Any change to the field limit needs a
	 * matching change here and in every locale file.
	 */
	@LocalizableResource.Key("EXCEPTION_ERROR_TOO_MANY_CALCULATES_FIELDS")
	@DefaultMessage("More than 100 calculated fields for this layout, please delete a few")
	public String EXCEPTION_ERROR_TOO_MANY_CALCULATES_FIELDS();

	@LocalizableResource.Key("EXCEPTION_ERROR_LABEL_COLID")
	@DefaultMessage("Error was found in the label of colid")
	public String EXCEPTION_ERROR_LABEL_COLID();

	@LocalizableResource.Key("EXCEPTION_ERROR_LABEL_EMPTY")
	@DefaultMessage("The field label should not be empty")
	public String EXCEPTION_ERROR_LABEL_EMPTY();

	@LocalizableResource.Key("EXCEPTION_ERROR_LABEL_INSERT_VALID")
	@DefaultMessage("Please insert a valid label")
	public String EXCEPTION_ERROR_LABEL_INSERT_VALID();

	/**
	 * The text ends with a colon and two spaces and has no placeholder. Whatever the caller
	 * appends follows after that gap.
	 */
	@LocalizableResource.Key("EXCEPTION_ERROR_LABEL_INVALID_CHAR")
	@DefaultMessage("Invalid character in label. Invalid characters are:  ")
	public String EXCEPTION_ERROR_LABEL_INVALID_CHAR();

	@LocalizableResource.Key("EXCEPTION_ERROR_LABEL_REVERTING")
	@DefaultMessage("Reverting to the old version, please insert a valid label")
	public String EXCEPTION_ERROR_LABEL_REVERTING();

	@LocalizableResource.Key("EXCEPTION_ERROR_DATA_FROM_DB")
	@DefaultMessage("An error occurred while getting data from the database.")
	public String EXCEPTION_ERROR_DATA_FROM_DB();

	@LocalizableResource.Key("EXCEPTION_ERROR_DICOM_SERVER_CONFIG_ERROR")
	@DefaultMessage("Dicom server config Error")
	public String EXCEPTION_ERROR_DICOM_SERVER_CONFIG_ERROR();

	@LocalizableResource.Key("EXCEPTION_ERROR_PASSWORD_INCORRECT")
	@DefaultMessage("Incorrect password.")
	public String EXCEPTION_ERROR_PASSWORD_INCORRECT();

	@LocalizableResource.Key("EXCEPTION_ERROR_RIGHTS_OPERATION")
	@DefaultMessage("You don''t have the rights to perform this operation.")
	public String EXCEPTION_ERROR_RIGHTS_OPERATION();

	@LocalizableResource.Key("EXCEPTION_ERROR_SAVING_DATA")
	@DefaultMessage("An error occurred while saving data")
	public String EXCEPTION_ERROR_SAVING_DATA();

	@LocalizableResource.Key("EXCEPTION_ERROR_TOO_MANY_LAYOUT_TYPES")
	@DefaultMessage("There are too many layout types, cannot RAD Encode")
	public String EXCEPTION_ERROR_TOO_MANY_LAYOUT_TYPES();

	@LocalizableResource.Key("EXCEPTION_ERROR_USER_FROM_DB")
	@DefaultMessage("A communication error occurred and the user could not be verified.")
	public String EXCEPTION_ERROR_USER_FROM_DB() ;

	@LocalizableResource.Key("EXCEPTION_ERROR_USER_ID_EXIST")
	@DefaultMessage("User ID does not exist.")
	public String EXCEPTION_ERROR_USER_ID_EXIST() ;

	@LocalizableResource.Key("EXCEPTION_ERROR_USER_IS_RESTRICTED")
	@DefaultMessage("User is restricted from this server.")
	public String EXCEPTION_ERROR_USER_IS_RESTRICTED();

	// MelviLor
	@Key("EXCEPTION_MELVILOR_USERS_LIST_ILLEGAL_CHARS")
	@DefaultMessage("The list named {0} has illegal character(s).<BR>Please, remove them.")
	public String EXCEPTION_MELVILOR_USERS_LIST_ILLEGAL_CHARS(String arg0);

	/**
	 * <P> is HTML, so the text reads correctly only where it is rendered as HTML.
	 */
	@Key("EXCEPTION_MELLEVEX_JSPUTIL_REPORTTOOLBOX_CANT_LOCK_MSG")
	@DefaultMessage("Can''t lock the study on the owner server.<P> Try later please.")
	public String EXCEPTION_MELLEVEX_JSPUTIL_REPORTTOOLBOX_CANT_LOCK_MSG();

	@Key("EXCEPTION_MELLEVEX_JSPUTIL_REPORTTOOLBOX_MODIFIED_MSG")
	@DefaultMessage("The report has been modified on the owner server, and hasn''t arrived yet.<P>Try later, please.")
	public String EXCEPTION_MELLEVEX_JSPUTIL_REPORTTOOLBOX_MODIFIED_MSG();

	/**
	 * The trailing tab is part of the returned string. Translations that drop it change the
	 * output.
	 */
	@Key("EXCEPTION_MELLEVEX_JSPUTIL_REPORTTOOLBOX_SAVE_DATA")
	@DefaultMessage("An error occurred while saving report.\t")
	public String EXCEPTION_MELLEVEX_JSPUTIL_REPORTTOOLBOX_SAVE_DATA();

	@Key("EXCEPTION_JSPUTIL_SPLITTER_STUDY_EXCEPTION")
	@DefaultMessage("Split Study Exception")
	public String EXCEPTION_JSPUTIL_SPLITTER_STUDY_EXCEPTION();

	@Key("EXCEPTION_JSPUTIL_SPLITTER_STUDY_IO_EXCEPTION")
	@DefaultMessage("Split Study IO Exception")
	public String EXCEPTION_JSPUTIL_SPLITTER_STUDY_IO_EXCEPTION();

	@Key("EXCEPTION_JSPUTIL_SPLITTER_STUDY_NOT_LOCKED")
	@DefaultMessage("The study could not be locked")
	public String EXCEPTION_JSPUTIL_SPLITTER_STUDY_NOT_LOCKED();

	@Key("EXCEPTION_JSPUTIL_SPLITTER_STUDY_SQL_EXCEPTION")
	@DefaultMessage("Split Study SQL Exception")
	public String EXCEPTION_JSPUTIL_SPLITTER_STUDY_SQL_EXCEPTION();

	/**
	 * The escaped quotes put the plugin name {0} in double quotes in the output.
	 */
	@Key("EXCEPTION_LICENSE_EXCEEDED")
	@DefaultMessage("License for plugin \"{0}\" exceeded!")
	public String EXCEPTION_LICENSE_EXCEEDED(String arg0);

	@Key("EXCEPTION_LICENSE_EXCEEDED_TITLE")
	@DefaultMessage("License exceeded")
	public String EXCEPTION_LICENSE_EXCEEDED_TITLE();

	/**
	 * Both values are Strings, so no number formatting is applied. A count of 1000 appears exactly
	 * as the caller formatted it.
	 */
	@Key("EXCEPTION_LICENSE_LIMIT")
	@DefaultMessage("This system is licensed to permit only {0} users to use the {1} plugin!")
	public String EXCEPTION_LICENSE_LIMIT(String arg0, String arg1);

	@Key("EXCEPTION_LISTOP_ADMIN_RIGHTS_NEEDED")
	@DefaultMessage("Admin rights needed")
	public String EXCEPTION_LISTOP_ADMIN_RIGHTS_NEEDED();

	@Key("EXCEPTION_LISTOP_COMPOUND_DIFFERENT_USERS")
	@DefaultMessage("You can''t compound lists from different users!")
	public String EXCEPTION_LISTOP_COMPOUND_DIFFERENT_USERS();

	@Key("EXCEPTION_LISTOP_COMPOUND_HIDDEN_NONHIDDEN")
	@DefaultMessage("You can''t compound hidden lists with non-hidden ones!")
	public String EXCEPTION_LISTOP_COMPOUND_HIDDEN_NONHIDDEN();

	/**
	 * This is the singular form of a pair. The caller chooses between it and the _PLURAL method by
	 * count, because the message itself does no plural selection.
	 */
	@Key("EXCEPTION_LISTOP_LIST_REFERENCED_COMPOUND")
	@DefaultMessage("The following list is referenced by at least one compound list, so it can not be deleted!")
	public String EXCEPTION_LISTOP_LIST_REFERENCED_COMPOUND();

	@Key("EXCEPTION_LISTOP_LIST_REFERENCED_COMPOUND_PLURAL")
	@DefaultMessage("The following lists are referenced by at least one compound list, so they can not be deleted!")
	public String EXCEPTION_LISTOP_LIST_REFERENCED_COMPOUND_PLURAL();

	@Key("EXCEPTION_LISTOP_NONCOMPOUND_BUILD_COMPOUND")
	@DefaultMessage("You may use non-compound lists only to build compound lists!")
	public String EXCEPTION_LISTOP_NONCOMPOUND_BUILD_COMPOUND();

	@Key("EXCEPTION_LISTOP_NOT_SELECTED_LISTS")
	@DefaultMessage("You have not selected any lists!")
	public String EXCEPTION_LISTOP_NOT_SELECTED_LISTS();

	/**
	 * This is the singular form of a pair. The caller chooses it or the _PLURAL variant by how
	 * many lists were refused.
	 */
	@Key("EXCEPTION_LISTOP_YOU_HAVE_INSUFFICIENTE_RIGHTS_TO_DELETE")
	@DefaultMessage("You have insufficient rights, so the following list cannot be deleted!")
	public String EXCEPTION_LISTOP_YOU_HAVE_INSUFFICIENTE_RIGHTS_TO_DELETE();

	@Key("EXCEPTION_LISTOP_YOU_HAVE_INSUFFICIENTE_RIGHTS_TO_DELETE_PLURAL")
	@DefaultMessage("You have insufficient rights, so the following lists cannot be deleted!")
	public String EXCEPTION_LISTOP_YOU_HAVE_INSUFFICIENTE_RIGHTS_TO_DELETE_PLURAL();

	@Key("EXCEPTION_LISTOP_YOU_HAVE_NO_RIGHTS_TO_CREATE_LIST")
	@DefaultMessage("You have no right to create this list")
	public String EXCEPTION_LISTOP_YOU_HAVE_NO_RIGHTS_TO_CREATE_LIST();

	@Key("EXCEPTION_LISTOP_YOU_HAVE_NO_RIGHTS_TO_DELETE_LIST")
	@DefaultMessage("You have no rights to delete this list")
	public String EXCEPTION_LISTOP_YOU_HAVE_NO_RIGHTS_TO_DELETE_LIST();

	/**
	 * {0} is a verb spliced into the sentence; passing "delete" yields "You have no rights to
	 * delete lists!"
	 */
	@Key("EXCEPTION_LISTOP_YOU_HAVE_NO_RIGHTS_TO_OPER_LISTS")
	@DefaultMessage("You have no rights to {0} lists!")
	public String EXCEPTION_LISTOP_YOU_HAVE_NO_RIGHTS_TO_OPER_LISTS(String arg0);

	@Key("EXCEPTION_LISTS_ADMIN_RIGHT")
	@DefaultMessage("You don''t have Admin right for saving hidden lists.")
	public String EXCEPTION_LISTS_ADMIN_RIGHT();

	/**
	 * {0} is a verb spliced into the sentence; passing "save" yields "You are about to save an
	 * archive filter." The text holds raw HTML tags, so it reads correctly only where it is
	 * rendered as HTML.
	 */
	@Key("EXCEPTION_LISTS_ARCHIVE")
	@DefaultMessage("Warning: Incorrect usage of this feature can result in permanent data loss.</b></font><br>You are about to {0} an archive filter. The server will archive only the studies<br> matching the filter criteria. Studies not matching this criteria will be permanently deleted.<br>Continue?")
	public String EXCEPTION_LISTS_ARCHIVE(String arg0);

	@Key("EXCEPTION_LISTS_COMPOUND_HIDDEN_LISTS")
	@DefaultMessage("You can not compound hidden lists into a non-hidden list and vice versa!")
	public String EXCEPTION_LISTS_COMPOUND_HIDDEN_LISTS();

	@Key("EXCEPTION_LISTS_COMPOUND_SELF_REFERRING")
	@DefaultMessage("Can''t create compound list referring to itself.")
	public String EXCEPTION_LISTS_COMPOUND_SELF_REFERRING();

	/**
	 * {0} is the copy target, inserted as given.
	 */
	@Key("EXCEPTION_LISTS_COULD_NOT_COPY_LIST")
	@DefaultMessage("Could not copy list to {0}")
	public String EXCEPTION_LISTS_COULD_NOT_COPY_LIST(String arg0);

	@Key("EXCEPTION_LISTS_EMPTY")
	@DefaultMessage("The list name should not be empty.")
	public String EXCEPTION_LISTS_EMPTY();

	@Key("EXCEPTION_LISTS_EMPTY_TITLE")
	@DefaultMessage("Userlist Filter Saving")
	public String EXCEPTION_LISTS_EMPTY_TITLE();

	/**
	 * {0} is the list name, inserted as given. <BR> makes this text meant for HTML display.
	 */
	@Key("EXCEPTION_LISTS_ILLEGAL_CHAR")
	@DefaultMessage("The list named {0} contains illegal character(s).<BR>Please, remove them.")
	public String EXCEPTION_LISTS_ILLEGAL_CHAR(String arg0);

	@Key("EXCEPTION_LISTS_LISTS_RIGHT")
	@DefaultMessage("You don''t have the rights to manage")
	public String EXCEPTION_LISTS_LISTS_RIGHT();

	@Key("EXCEPTION_LISTS_NON_DELETABLE_EXISTS")
	@DefaultMessage("A non-deletable list with this name already exists!")
	public String EXCEPTION_LISTS_NON_DELETABLE_EXISTS();

	/**
	 * The escaped quotes put ".access" in double quotes in the output.
	 */
	@Key("EXCEPTION_LISTS_RESTRICTIVE_NAME")
	@DefaultMessage("In the case of a restrictive list the name (\".access\") must not be changed.")
	public String EXCEPTION_LISTS_RESTRICTIVE_NAME();

	@Key("EXCEPTION_LISTS_SUPPORT_RIGHT")
	@DefaultMessage("You don''t have Support right for saving archive filter list.")
	public String EXCEPTION_LISTS_SUPPORT_RIGHT();

	@Key("EXCEPTION_LISTS_UNDEFINED_TYPE")
	@DefaultMessage("list saving with undefined list type")
	public String EXCEPTION_LISTS_UNDEFINED_TYPE();

	@Key("EXCEPTION_LIST_ENABLE_ACTION_FILE")
	@DefaultMessage("The list file could not be read.")
	public String EXCEPTION_LIST_ENABLE_ACTION_FILE();

	@Key("EXCEPTION_LIST_ENABLE_ACTION_GENERIC")
	@DefaultMessage("An error occurred while configuring {0} action<br/>for {1}''s {2} list.")
	public String EXCEPTION_LIST_ENABLE_ACTION_GENERIC(String arg0, String arg1,
			String arg2);

	@Key("EXCEPTION_LIST_UPDATE_ACTIONS")
	@DefaultMessage("The action(s) configured for the list could not be updated.<br/><br/>Overwriting {0}''s {1} list failed.")
	public String EXCEPTION_LIST_UPDATE_ACTIONS(String arg0, String arg1);

	@Key("EXCEPTION_MESSAGES_ARE_YOU_SURE")
	@DefaultMessage("Are you sure?")
	public String EXCEPTION_MESSAGES_ARE_YOU_SURE();

	/**
	 * {0} is the message inserted between <br> tags, so this text is meant for HTML display.
	 */
	@Key("EXCEPTION_MESSAGES_DELETE_MESSAGE")
	@DefaultMessage("You are about to delete a message:<br>{0}<br> Are you sure?")
	public String EXCEPTION_MESSAGES_DELETE_MESSAGE(String arg0);

	/**
	 * The trailing tab after {0} is part of the returned string, so with "A" the result is
	 * "Message A" followed by a tab.
	 */
	@Key("EXCEPTION_MESSAGES_DELETE_MESSAGE_TITLE")
	@DefaultMessage("Message {0}\t")
	public String EXCEPTION_MESSAGES_DELETE_MESSAGE_TITLE(String arg0);

	@Key("EXCEPTION_MESSAGES_ILLEGAL_CHAR")
	@DefaultMessage("The message name contains an illegal character.")
	public String EXCEPTION_MESSAGES_ILLEGAL_CHAR();

	@Key("EXCEPTION_MESSAGES_ILLEGAL_CHAR_TITLE")
	@DefaultMessage("Message save error")
	public String EXCEPTION_MESSAGES_ILLEGAL_CHAR_TITLE();

	@Key("EXCEPTION_MESSAGES_NAME_ALREADY_EXISTS")
	@DefaultMessage("A message with this name already exists.<br>Do you want to overwrite it?")
	public String EXCEPTION_MESSAGES_NAME_ALREADY_EXISTS();

	@Key("EXCEPTION_MESSAGES_NEW_LIST_NAME")
	@DefaultMessage("New list name")
	public String EXCEPTION_MESSAGES_NEW_LIST_NAME();

	/**
	 * {0} is wrapped in bold italic tags, so this text is meant for HTML display.
	 */
	@Key("EXCEPTION_MESSAGES_RENAME_MESSAGE")
	@DefaultMessage("You are about to <B>rename</B> the message <b><i>{0}</i></b>")
	public String EXCEPTION_MESSAGES_RENAME_MESSAGE(String arg0);

	@Key("EXCEPTION_MESSAGES_RIGHT_CREATE_ALTER")
	@DefaultMessage("You do not have the right to create/alter system messages.")
	public String EXCEPTION_MESSAGES_RIGHT_CREATE_ALTER();

	@Key("EXCEPTION_NON_DOTCOM_DEVICE_AS_CHILD")
	@DefaultMessage("Non dotcom device set as Child")
	public String EXCEPTION_NON_DOTCOM_DEVICE_AS_CHILD();

	@Key("EXCEPTION_NON_DOTCOM_DEVICE_AS_PARENT")
	@DefaultMessage("Non dotcom device set as Parent")
	public String EXCEPTION_NON_DOTCOM_DEVICE_AS_PARENT();

	@Key("EXCEPTION_PARENT_DEVICE_NOT_FOUND")
	@DefaultMessage("Parent device not found")
	public String EXCEPTION_PARENT_DEVICE_NOT_FOUND();

	@Key("EXCEPTION_PLUGIN_NO_USER")
	@DefaultMessage("No user specified for operation!")
	public String EXCEPTION_PLUGIN_NO_USER();

	@Key("EXCEPTION_PLUGIN_PLV_FILE")
	@DefaultMessage("The plv file is missing.")
	public String EXCEPTION_PLUGIN_PLV_FILE();

	@Key("EXCEPTION_PLUGIN_PLV_FILE_NO_VERSION")
	@DefaultMessage("No version found in plv file.")
	public String EXCEPTION_PLUGIN_PLV_FILE_NO_VERSION();

	/**
	 * {0} is the plugin name, inserted as given.
	 */
	@Key("EXCEPTION_PLUGIN_PLX_FILE")
	@DefaultMessage("The plx file for plugin {0} is missing.")
	public String EXCEPTION_PLUGIN_PLX_FILE(String arg0);

	@Key("EXCEPTION_PLUGIN_PVX_FILE")
	@DefaultMessage("The pvx file is missing.")
	public String EXCEPTION_PLUGIN_PVX_FILE();

	@Key("EXCEPTION_PRIOR_INDEX_COLLECTING_PRIOR_STUDIES")
	@DefaultMessage("An error occurred while collecting prior studies")
	public String EXCEPTION_PRIOR_INDEX_COLLECTING_PRIOR_STUDIES();

	@Key("EXCEPTION_PRIOR_INDEX_ORIGINAL_STUDY_DELETED_MERGED_SPLIT")
	@DefaultMessage("Original study may be deleted/merged/split")
	public String EXCEPTION_PRIOR_INDEX_ORIGINAL_STUDY_DELETED_MERGED_SPLIT();

	@Key("EXCEPTION_PRIOR_INDEX_PROCESS_EXCEPTION")
	@DefaultMessage("Process Exception")
	public String EXCEPTION_PRIOR_INDEX_PROCESS_EXCEPTION();

	/**
	 * {0} is the limit in seconds and {1} is the query text, both inserted verbatim. The <BR> tag
	 * makes this text meant for an HTML-rendered dialog.
	 */
	@Key("EXCEPTION_QUERY_TOO_SLOW")
	@DefaultMessage("This query is too slow, above the limits, which is {0} seconds, so it''s not executed. Please use stricter filters and indexed fields. <BR>The query is: {1}.")
	public String EXCEPTION_QUERY_TOO_SLOW(String arg0, String arg1);

	/**
	 * {0} is inserted inside literal brackets and double quotes, e.g. ["abc"].
	 */
	@Key("EXCEPTION_REINDEX_OBJECTS")
	@DefaultMessage("Error when reindexing existing objects [\"{0}\"]")
	public String EXCEPTION_REINDEX_OBJECTS(String arg0);

	/**
	 * {0} is the repository name placed before the word "repository".
	 */
	@Key("EXCEPTION_REPOSITORY_CONFLICT")
	@DefaultMessage("The study is partially inaccessible in the {0} repository")
	public String EXCEPTION_REPOSITORY_CONFLICT(String arg0);

	@Key("EXCEPTION_SCHEDULER_BROWSEUPLOAD_ATTACHMENT_FILENAME")
	@DefaultMessage("Attachment with this filename already exists!")
	public String EXCEPTION_SCHEDULER_BROWSEUPLOAD_ATTACHMENT_FILENAME();

	@Key("EXCEPTION_SCHEDULER_BROWSEUPLOAD_ATTACHMENT_NO_FILENAME")
	@DefaultMessage("Attachment NOT Uploaded, no file name was given!")
	public String EXCEPTION_SCHEDULER_BROWSEUPLOAD_ATTACHMENT_NO_FILENAME();

	@Key("EXCEPTION_SCHEDULER_BROWSEUPLOAD_FILENAME_ALERT")
	@DefaultMessage("Please give a filename!")
	public String EXCEPTION_SCHEDULER_BROWSEUPLOAD_FILENAME_ALERT();

	@Key("EXCEPTION_SCHEDULER_BROWSEUPLOAD_SAVE_AS_ALERT")
	@DefaultMessage("''Save as'' field should contain only filename without path!")
	public String EXCEPTION_SCHEDULER_BROWSEUPLOAD_SAVE_AS_ALERT();

	@Key("EXCEPTION_SCHEDULER_BROWSEUPLOAD_SELECT_FILE_ALERT")
	@DefaultMessage("Please select a file!")
	public String EXCEPTION_SCHEDULER_BROWSEUPLOAD_SELECT_FILE_ALERT();

	@Key("EXCEPTION_SCHEDULER_ORDERS_NO_RIGHTS")
	@DefaultMessage("Sorry {0}, you don''t have the the rights to access the scheduling module.")
	public String EXCEPTION_SCHEDULER_ORDERS_NO_RIGHTS(String arg0);

	@Key("EXCEPTION_SQL_ERROR_GETDEVICE")
	@DefaultMessage("Database error during getting devices!")
	public String EXCEPTION_SQL_ERROR_GETDEVICE();

	@Key("EXCEPTION_SQL_ERROR_GETLOG")
	@DefaultMessage("Database error during getting logs!")
	public String EXCEPTION_SQL_ERROR_GETLOG();

	/**
	 * {0} is inserted inside literal parentheses and double quotes.
	 */
	@Key("EXCEPTION_SQL_ERROR_INFO_DEVICE_TABLE")
	@DefaultMessage("An SQL error occurred while getting device information from devices table (\"{0}\")")
	public String EXCEPTION_SQL_ERROR_INFO_DEVICE_TABLE(String arg0);

	@Key("EXCEPTION_SQL_ERROR_LDAPCONFIG")
	@DefaultMessage("Database error during managing LDAP configurations!")
	public String EXCEPTION_SQL_ERROR_LDAPCONFIG();

/**
 * GWT generates the implementation of this interface at compile time, once per locale, so
 * instances come from GWT.create rather than a constructor. Each method here returns String and
 * takes no arguments, so every text is fixed and has no {0}-style placeholder. A method whose
 * shape GWT cannot map to a message fails the GWT compile rather than at run time.
 */

	@DefaultMessage("Database error during persisting category!")
	@Key("EXCEPTION_SQL_ERROR_PERSISTCATEGORY")
	String EXCEPTION_SQL_ERROR_PERSISTCATEGORY();

	@DefaultMessage("Database error during persisting device!")
	@Key("EXCEPTION_SQL_ERROR_PERSISTDEVICE")
	String EXCEPTION_SQL_ERROR_PERSISTDEVICE();

	@DefaultMessage("Database error during persisting router!")
	@Key("EXCEPTION_SQL_ERROR_PERSISTROUTER")
	String EXCEPTION_SQL_ERROR_PERSISTROUTER();

	@DefaultMessage("Database error during deleting category!")
	@Key("EXCEPTION_SQL_ERROR_REMOVECATEGORY")
	String EXCEPTION_SQL_ERROR_REMOVECATEGORY();

	@DefaultMessage("Database error during getting userEffectiveRights!")
	@Key("EXCEPTION_SQL_ERROR_USEREFFECTIVERIGHTS")
	String EXCEPTION_SQL_ERROR_USEREFFECTIVERIGHTS();

	@DefaultMessage("Study lock is lost.")
	@Key("EXCEPTION_STUDY_LOCK_LOST")
	String EXCEPTION_STUDY_LOCK_LOST();

	/**
	 * Default texts are parsed in MessageFormat style. A literal single quote must be written as
	 * two quotes, and a literal brace must be quoted. None of the texts in this interface contain
	 * either, so adding an apostrophe later needs that escaping or the text will render wrongly.
	 */
	@DefaultMessage("The timeout may contain only number.")
	@Key("EXCEPTION_TIMEOUT_ONLY_NUMBER")
	String EXCEPTION_TIMEOUT_ONLY_NUMBER();

	@DefaultMessage("Move selected items to right")
	@Key("EXCLUSIVELISTS_DEFAULT_L2R_TOOLTIP")
	String EXCLUSIVELISTS_DEFAULT_L2R_TOOLTIP();

	@DefaultMessage("Move selected items to left")
	@Key("EXCLUSIVELISTS_DEFAULT_R2L_TOOLTIP")
	String EXCLUSIVELISTS_DEFAULT_R2L_TOOLTIP();

	@DefaultMessage("Enable/Disable Farm server")
	@Key("FARMSERVERS_ENABLE_DISABLE")
	String FARMSERVERS_ENABLE_DISABLE();

	@DefaultMessage("empty")
	@Key("FILTER_EMPTY")
	String FILTER_EMPTY();
	@DefaultMessage("empty name")
	@Key("FILTER_EMPTY_NAME")
	String FILTER_EMPTY_NAME();
	/**
	 * The short and long forms are separate keys with separate translations. A locale that
	 * supplies only one of them still shows the English default for the other.
	 */
	@DefaultMessage("Max")
	@Key("FILTER_INT_MAX")
	String FILTER_INT_MAX();
	@DefaultMessage("Maximum")
	@Key("FILTER_INT_MAXIMUM")
	String FILTER_INT_MAXIMUM();
	@DefaultMessage("Min")
	@Key("FILTER_INT_MIN")
	String FILTER_INT_MIN();
	@DefaultMessage("Minimum")
	@Key("FILTER_INT_MINIMUM")
	String FILTER_INT_MINIMUM();
	@DefaultMessage("NOT")
	@Key("FILTER_NOT")
	String FILTER_NOT();
	@DefaultMessage("Filter value:")
	@Key("FILTER_POPUP_FILTER_VALUE")
	String FILTER_POPUP_FILTER_VALUE();
	@DefaultMessage("Edit name")
	@Key("FILTER_SELECT_FREENAME_HEADER")
	String FILTER_SELECT_FREENAME_HEADER();
	@DefaultMessage("Edit text")
	@Key("FILTER_SELECT_FREETEXT_HEADER")
	String FILTER_SELECT_FREETEXT_HEADER();
	/**
	 * "Select" is also the default text of GENERIC_SELECT. The two stay separate entries so each
	 * can be translated to suit its own place; merging them would force one translation on both.
	 */
	@DefaultMessage("Select")
	@Key("FILTER_SELECT_SELECT_HEADER")
	String FILTER_SELECT_SELECT_HEADER();
	@DefaultMessage("Too many items")
	@Key("FILTER_SELECT_SELECT_TOOMANY")
	String FILTER_SELECT_SELECT_TOOMANY();

	@DefaultMessage("Bad parameter")
	@Key("GENERAL_BAD_PARAMETER")
	String GENERAL_BAD_PARAMETER();

	@DefaultMessage("Batch Operation Error")
	@Key("GENERAL_BATCH_ERROR_TITLE")
	String GENERAL_BATCH_ERROR_TITLE();

	@DefaultMessage("No studies selected for batch operation")
	@Key("GENERAL_BATCH_NO_STUDIES")
	String GENERAL_BATCH_NO_STUDIES();

	@DefaultMessage("Browser not compatible")
	@Key("GENERAL_BROWSER_NOT_COMPATIBLE")
	String GENERAL_BROWSER_NOT_COMPATIBLE();

	@DefaultMessage("Burning problem")
	@Key("GENERAL_BURNING_PROBLEM")
	String GENERAL_BURNING_PROBLEM();

	@DefaultMessage("DICOM device setting Error")
	@Key("GENERAL_DICOM_DEVICE_SETTING")
	String GENERAL_DICOM_DEVICE_SETTING();

	@DefaultMessage("Errors")
	@Key("GENERAL_ERRORS_TITLE")
	String GENERAL_ERRORS_TITLE();

	@DefaultMessage("Error")
	@Key("GENERAL_ERROR_TITLE")
	String GENERAL_ERROR_TITLE();

	@DefaultMessage("An error occurred while saving data")
	@Key("GENERAL_ERROR_WHILE_SAVING_DATA")
	String GENERAL_ERROR_WHILE_SAVING_DATA();

	@DefaultMessage("Invalid Call")
	@Key("GENERAL_INVALID_CALL")
	String GENERAL_INVALID_CALL();

	@DefaultMessage("Missing or invalid value for parameter")
	@Key("GENERAL_MISSING_OR_INVALID_PARAMETER")
	String GENERAL_MISSING_OR_INVALID_PARAMETER();

	@DefaultMessage("Missing parameter")
	@Key("GENERAL_MISSING_PARAMETER")
	String GENERAL_MISSING_PARAMETER();

	@DefaultMessage("Scheduler Error")
	@Key("GENERAL_SCHEDULER_ERROR")
	String GENERAL_SCHEDULER_ERROR();

	@DefaultMessage("Warnings for Delete")
	@Key("GENERAL_WARNINGS_FOR_DELETE")
	String GENERAL_WARNINGS_FOR_DELETE();

	@DefaultMessage("Warnings")
	@Key("GENERAL_WARNINGS_TITLE")
	String GENERAL_WARNINGS_TITLE();

	@DefaultMessage("Warning")
	@Key("GENERAL_WARNING_TITLE")
	String GENERAL_WARNING_TITLE();

	@DefaultMessage("Addenda")
	@Key("GENERIC_ADDENDA")
	String GENERIC_ADDENDA();

	@DefaultMessage("Addendum")
	@Key("GENERIC_ADDENDUM")
	String GENERIC_ADDENDUM();

	@DefaultMessage("Add new")
	@Key("GENERIC_ADDNEW")
	String GENERIC_ADDNEW();

	@DefaultMessage("Add to")
	@Key("GENERIC_ADDTO")
	String GENERIC_ADDTO();

	@DefaultMessage("AE")
	@Key("GENERIC_AE")
	String GENERIC_AE();

	@DefaultMessage("Again")
	@Key("GENERIC_AGAIN")
	String GENERIC_AGAIN();

	@DefaultMessage("Another user")
	@Key("GENERIC_ANOTHER_USER")
	String GENERIC_ANOTHER_USER();

	@DefaultMessage("Attachments")
	@Key("GENERIC_ATTACHMENTS")
	String GENERIC_ATTACHMENTS();

	@DefaultMessage("Browser")
	@Key("GENERIC_BROWSER")
	String GENERIC_BROWSER();

	@DefaultMessage("Client")
	@Key("GENERIC_CLIENT")
	String GENERIC_CLIENT();

	@DefaultMessage("Column")
	@Key("GENERIC_COLUMN")
	String GENERIC_COLUMN();

	@DefaultMessage("Confirm post-deleting task")
	@Key("GENERIC_CONFIRM_POST_DELETING_TASK")
	String GENERIC_CONFIRM_POST_DELETING_TASK();

	@DefaultMessage("Confirm post-editing task")
	@Key("GENERIC_CONFIRM_POST_EDITING_TASK")
	String GENERIC_CONFIRM_POST_EDITING_TASK();

	@DefaultMessage("Contains")
	@Key("GENERIC_CONTAINS")
	String GENERIC_CONTAINS();

	@DefaultMessage("Default")
	@Key("GENERIC_DEFAULT")
	String GENERIC_DEFAULT();

	@DefaultMessage("Delete")
	@Key("GENERIC_DELETE")
	String GENERIC_DELETE();

	@DefaultMessage("Descending")
	@Key("GENERIC_DESCENDING")
	String GENERIC_DESCENDING();

	@DefaultMessage("Disabled")
	@Key("GENERIC_DISABLED")
	String GENERIC_DISABLED();

	@DefaultMessage("Done")
	@Key("GENERIC_DONE")
	String GENERIC_DONE();

	@DefaultMessage("Edit")
	@Key("GENERIC_EDIT")
	String GENERIC_EDIT();

	@DefaultMessage("E-mail")
	@Key("GENERIC_EMAIL")
	String GENERIC_EMAIL();

	@DefaultMessage("Everybody")
	@Key("GENERIC_EVERYBODY")
	String GENERIC_EVERYBODY();

	@DefaultMessage("Failed")
	@Key("GENERIC_FAILED")
	String GENERIC_FAILED();

	@DefaultMessage("Field")
	@Key("GENERIC_FIELD")
	String GENERIC_FIELD();

	@DefaultMessage("Fields")
	@Key("GENERIC_FIELDS")
	String GENERIC_FIELDS();

	@DefaultMessage("Final")
	@Key("GENERIC_FINAL")
	String GENERIC_FINAL();

	@DefaultMessage("From")
	@Key("GENERIC_FROM")
	String GENERIC_FROM();

	@DefaultMessage("Generate")
	@Key("GENERIC_GENERATE")
	String GENERIC_GENERATE();

	@DefaultMessage("Get")
	@Key("GENERIC_GET")
	String GENERIC_GET();

	@DefaultMessage("Host")
	@Key("GENERIC_HOST")
	String GENERIC_HOST();

	@DefaultMessage("Import")
	@Key("GENERIC_IMPORT")
	String GENERIC_IMPORT();

	@DefaultMessage("in")
	@Key("GENERIC_IN")
	String GENERIC_IN();

	@DefaultMessage("Info")
	@Key("GENERIC_INFO")
	String GENERIC_INFO();

	@DefaultMessage("Insurance Provider")
	@Key("GENERIC_INS_PROV")
	String GENERIC_INS_PROV();

	@DefaultMessage("is retrieving")
	@Key("GENERIC_ISRETRIEVING")
	String GENERIC_ISRETRIEVING();

	@DefaultMessage("Level")
	@Key("GENERIC_LEVEL")
	String GENERIC_LEVEL();

	@DefaultMessage("List Name")
	@Key("GENERIC_LIST_NAME")
	String GENERIC_LIST_NAME();

	@DefaultMessage("Location")
	@Key("GENERIC_LOCATION")
	String GENERIC_LOCATION();

	@DefaultMessage("Locked")
	@Key("GENERIC_LOCKED")
	String GENERIC_LOCKED();

	@DefaultMessage("Modified")
	@Key("GENERIC_MODIFIED")
	String GENERIC_MODIFIED();

	@DefaultMessage("Name")
	@Key("GENERIC_NAME")
	String GENERIC_NAME();

	@DefaultMessage("none")
	@Key("GENERIC_NONE")
	String GENERIC_NONE();

	@DefaultMessage("Not Defined")
	@Key("GENERIC_NOT_DEFINED")
	String GENERIC_NOT_DEFINED();

	@DefaultMessage("Order")
	@Key("GENERIC_ORDER")
	String GENERIC_ORDER();

	@DefaultMessage("Owner")
	@Key("GENERIC_OWNER")
	String GENERIC_OWNER();

	@DefaultMessage("Patient")
	@Key("GENERIC_PATIENT")
	String GENERIC_PATIENT();

	@DefaultMessage("Port")
	@Key("GENERIC_PORT")
	String GENERIC_PORT();

	@DefaultMessage("Practice")
	@Key("GENERIC_PRACTICE")
	String GENERIC_PRACTICE();

	@DefaultMessage("Prelim")
	@Key("GENERIC_PRELIM")
	String GENERIC_PRELIM();

	@DefaultMessage("Print")
	@Key("GENERIC_PRINT")
	String GENERIC_PRINT();

	@DefaultMessage("Referring Physician")
	@Key("GENERIC_REF_PHYS")
	String GENERIC_REF_PHYS();

	@DefaultMessage("Report")
	@Key("GENERIC_REPORT")
	String GENERIC_REPORT();

	@DefaultMessage("Report only")
	@Key("GENERIC_REPORT_ONLY")
	String GENERIC_REPORT_ONLY();

	@DefaultMessage("Reschedule")
	@Key("GENERIC_RESCHEDULE")
	String GENERIC_RESCHEDULE();

	@DefaultMessage("Roles")
	@Key("GENERIC_ROLES")
	String GENERIC_ROLES();

	@DefaultMessage("saved")
	@Key("GENERIC_SAVED")
	String GENERIC_SAVED();

	@DefaultMessage("Select")
	@Key("GENERIC_SELECT")
	String GENERIC_SELECT();

	@DefaultMessage("Select all")
	@Key("GENERIC_SELECT_ALL")
	String GENERIC_SELECT_ALL();

	@DefaultMessage("Select none")
	@Key("GENERIC_SELECT_NONE")
	String GENERIC_SELECT_NONE();

	@DefaultMessage("Sending updates")
	@Key("GENERIC_SENDING_UPDATES")
	String GENERIC_SENDING_UPDATES();

	@DefaultMessage("server")
	@Key("GENERIC_SERVER")
	String GENERIC_SERVER();

	@DefaultMessage("Settings")
	@Key("GENERIC_SETTINGS")
	String GENERIC_SETTINGS();

	@DefaultMessage("site")
	@Key("GENERIC_SITE")
	String GENERIC_SITE();

	@DefaultMessage("Suspend")
	@Key("GENERIC_SUSPEND")
	String GENERIC_SUSPEND();

	@DefaultMessage("To")
	@Key("GENERIC_TO")
	String GENERIC_TO();

	@DefaultMessage("Uneditable")
	@Key("GENERIC_UNEDITABLE")
	String GENERIC_UNEDITABLE();

	@DefaultMessage("Unknown user")
	@Key("GENERIC_UNKNOWN_USER")
	String GENERIC_UNKNOWN_USER();

	@DefaultMessage("Upload")
	@Key("GENERIC_UPLOAD")
	String GENERIC_UPLOAD();

	@DefaultMessage("User ID")
	@Key("GENERIC_USER_ID")
	String GENERIC_USER_ID();

	@DefaultMessage("Archive list")
	@Key("GENERIC_USER_LIST_ARCHIVE")
	String GENERIC_USER_LIST_ARCHIVE();

    @DefaultMessage("Accounting List")
    @Key("GENERIC_USER_LIST_BILLING_LIST")
    String GENERIC_USER_LIST_BILLING_LIST();

	/**
	 * The singular form has its own key above. Both must be translated, because a locale file that
	 * covers only one leaves the other in English.
	 */
	@DefaultMessage("Accounting Lists")
	@Key("GENERIC_USER_LIST_BILLING_LIST_PLURAL")
	String GENERIC_USER_LIST_BILLING_LIST_PLURAL();

	@DefaultMessage("Device Categories")
	@Key("GENERIC_USER_LIST_DEVICE_CATEGORIES")
	String GENERIC_USER_LIST_DEVICE_CATEGORIES();

	/**
	 * The singular and plural keys share the same English text but remain distinct. Locales that
	 * inflect the word can then give each its own translation.
	 */
	@DefaultMessage("Device Categories")
	@Key("GENERIC_USER_LIST_DEVICE_CATEGORIES_PLURAL")
	String GENERIC_USER_LIST_DEVICE_CATEGORIES_PLURAL();


    @DefaultMessage("Document Types List")
    @Key("GENERIC_USER_LIST_DOCTYPE_LIST")
    String GENERIC_USER_LIST_DOCTYPE_LIST();

    @DefaultMessage("Document Types Lists")
    @Key("GENERIC_USER_LIST_DOCTYPE_LIST_PLURAL")
    String GENERIC_USER_LIST_DOCTYPE_LIST_PLURAL();

    @DefaultMessage("Group List")
    @Key("GENERIC_USER_LIST_GROUP_LIST")
    String GENERIC_USER_LIST_GROUP_LIST();

    @DefaultMessage("Group Lists")
    @Key("GENERIC_USER_LIST_GROUP_LIST_PLURAL")
    String GENERIC_USER_LIST_GROUP_LIST_PLURAL();

    @DefaultMessage("Job List")
    @Key("GENERIC_USER_LIST_JOB_LIST")
    String GENERIC_USER_LIST_JOB_LIST();

    @DefaultMessage("Job Lists")
    @Key("GENERIC_USER_LIST_JOB_LIST_PLURAL")
    String GENERIC_USER_LIST_JOB_LIST_PLURAL();

    @DefaultMessage("LDAP Configuration List")
    @Key("GENERIC_USER_LIST_LDAP_CONFIG_LIST")
    String GENERIC_USER_LIST_LDAP_CONFIG_LIST();

    @DefaultMessage("LDAP Configuration Lists")
    @Key("GENERIC_USER_LIST_LDAP_CONFIG_LIST_PLURAL")
    String GENERIC_USER_LIST_LDAP_CONFIG_LIST_PLURAL();

    @DefaultMessage("Locations List")
    @Key("GENERIC_USER_LIST_LOCATION_LIST")
    String GENERIC_USER_LIST_LOCATION_LIST();

    @DefaultMessage("Locations Lists")
    @Key("GENERIC_USER_LIST_LOCATION_LIST_PLURAL")
    String GENERIC_USER_LIST_LOCATION_LIST_PLURAL();

    @DefaultMessage("Log List")
    @Key("GENERIC_USER_LIST_LOG_LIST")
    String GENERIC_USER_LIST_LOG_LIST();

    @DefaultMessage("Log Lists")
    @Key("GENERIC_USER_LIST_LOG_LIST_PLURAL")
    String GENERIC_USER_LIST_LOG_LIST_PLURAL();

    /**
     * The key and the shown text differ on purpose: the key stays fixed while the English wording
     * moves. This entry and the next have no _PLURAL partner, so a caller needing a plural form
     * has no key for it here.
     */
    @DefaultMessage("Media Export List")
    @Key("GENERIC_USER_LIST_MCS_LIST")
    String GENERIC_USER_LIST_MCS_LIST();

    @DefaultMessage("Study Cleanup List")
    @Key("GENERIC_USER_LIST_NUKEDSTUDIES_LIST")
    String GENERIC_USER_LIST_NUKEDSTUDIES_LIST();

    @DefaultMessage("Old PACS Log List")
    @Key("GENERIC_USER_LIST_OLD_PACS_LOG_LIST")
    String GENERIC_USER_LIST_OLD_PACS_LOG_LIST();

    @DefaultMessage("Old PACS Log Lists")
    @Key("GENERIC_USER_LIST_OLD_PACS_LOG_LIST_PLURAL")
    String GENERIC_USER_LIST_OLD_PACS_LOG_LIST_PLURAL();

    @DefaultMessage("Practice List")
    @Key("GENERIC_USER_LIST_PRACTICE_LIST")
    String GENERIC_USER_LIST_PRACTICE_LIST();

    @DefaultMessage("Practice Lists")
    @Key("GENERIC_USER_LIST_PRACTICE_LIST_PLURAL")
    String GENERIC_USER_LIST_PRACTICE_LIST_PLURAL();

    @DefaultMessage("Scheduler Device List")
    @Key("GENERIC_USER_LIST_SCHEDULER_DEVICE_LIST")
    String GENERIC_USER_LIST_SCHEDULER_DEVICE_LIST();

    @DefaultMessage("Scheduler Device Lists")
    @Key("GENERIC_USER_LIST_SCHEDULER_DEVICE_LIST_PLURAL")
    String GENERIC_USER_LIST_SCHEDULER_DEVICE_LIST_PLURAL();

    @DefaultMessage("Scheduler Facility List")
    @Key("GENERIC_USER_LIST_SCHEDULER_FACILITY_LIST")
    String GENERIC_USER_LIST_SCHEDULER_FACILITY_LIST();

    @DefaultMessage("Scheduler Facility Lists")
    @Key("GENERIC_USER_LIST_SCHEDULER_FACILITY_LIST_PLURAL")
    String GENERIC_USER_LIST_SCHEDULER_FACILITY_LIST_PLURAL();

    /**
     * The key still says ICD9 while the text just says ICD. Keep the key as it is so translations
     * keep matching.
     */
    @DefaultMessage("Scheduler ICD List")
    @Key("GENERIC_USER_LIST_SCHEDULER_ICD9_LIST")
    String GENERIC_USER_LIST_SCHEDULER_ICD9_LIST();

    @DefaultMessage("Scheduler ICD Lists")
    @Key("GENERIC_USER_LIST_SCHEDULER_ICD9_LIST_PLURAL")
    String GENERIC_USER_LIST_SCHEDULER_ICD9_LIST_PLURAL();

    @DefaultMessage("Scheduler Insurer List")
    @Key("GENERIC_USER_LIST_SCHEDULER_INSURER_LIST")
    String GENERIC_USER_LIST_SCHEDULER_INSURER_LIST();

    @DefaultMessage("Scheduler Insurer Lists")
    @Key("GENERIC_USER_LIST_SCHEDULER_INSURER_LIST_PLURAL")
    String GENERIC_USER_LIST_SCHEDULER_INSURER_LIST_PLURAL();

    @DefaultMessage("Scheduler Order List")
    @Key("GENERIC_USER_LIST_SCHEDULER_ORDER_LIST")
    String GENERIC_USER_LIST_SCHEDULER_ORDER_LIST();

    @DefaultMessage("Scheduler Order Lists")
    @Key("GENERIC_USER_LIST_SCHEDULER_ORDER_LIST_PLURAL")
    String GENERIC_USER_LIST_SCHEDULER_ORDER_LIST_PLURAL();

    @DefaultMessage("Scheduler Patient List")
    @Key("GENERIC_USER_LIST_SCHEDULER_PATIENT_LIST")
    String GENERIC_USER_LIST_SCHEDULER_PATIENT_LIST();

    @DefaultMessage("Scheduler Patient Lists")
    @Key("GENERIC_USER_LIST_SCHEDULER_PATIENT_LIST_PLURAL")
    String GENERIC_USER_LIST_SCHEDULER_PATIENT_LIST_PLURAL();

    @DefaultMessage("Scheduler Procedure List")
    @Key("GENERIC_USER_LIST_SCHEDULER_PROCEDURE_LIST")
    String GENERIC_USER_LIST_SCHEDULER_PROCEDURE_LIST();

    @DefaultMessage("Scheduler Procedure Lists")
    @Key("GENERIC_USER_LIST_SCHEDULER_PROCEDURE_LIST_PLURAL")
    String GENERIC_USER_LIST_SCHEDULER_PROCEDURE_LIST_PLURAL();

    @DefaultMessage("Scheduler Referrer List")
    @Key("GENERIC_USER_LIST_SCHEDULER_REFERRER_LIST")
    String GENERIC_USER_LIST_SCHEDULER_REFERRER_LIST();

    @DefaultMessage("Scheduler Referrer Lists")
    @Key("GENERIC_USER_LIST_SCHEDULER_REFERRER_LIST_PLURAL")
    String GENERIC_USER_LIST_SCHEDULER_REFERRER_LIST_PLURAL();

    @DefaultMessage("Sub-job List")
    @Key("GENERIC_USER_LIST_SUB_JOB_LIST")
    String GENERIC_USER_LIST_SUB_JOB_LIST();

    @DefaultMessage("Sub-job Lists")
    @Key("GENERIC_USER_LIST_SUB_JOB_LIST_PLURAL")
    String GENERIC_USER_LIST_SUB_JOB_LIST_PLURAL();

    @DefaultMessage("Task List")
    @Key("GENERIC_USER_LIST_TASK_LIST")
    String GENERIC_USER_LIST_TASK_LIST();

    @DefaultMessage("Task Lists")
    @Key("GENERIC_USER_LIST_TASK_LIST_PLURAL")
    String GENERIC_USER_LIST_TASK_LIST_PLURAL();

    @DefaultMessage("User list")
    @Key("GENERIC_USER_LIST_USER_LIST")
    String GENERIC_USER_LIST_USER_LIST();

    @DefaultMessage("User lists")
    @Key("GENERIC_USER_LIST_USER_LIST_PLURAL")
    String GENERIC_USER_LIST_USER_LIST_PLURAL();

    @DefaultMessage("Work list")
    @Key("GENERIC_USER_LIST_WORK_LIST")
    String GENERIC_USER_LIST_WORK_LIST();

    @DefaultMessage("Work lists")
    @Key("GENERIC_USER_LIST_WORK_LIST_PLURAL")
    String GENERIC_USER_LIST_WORK_LIST_PLURAL();

    @DefaultMessage("Value")
    @Key("GENERIC_VALUE")
    String GENERIC_VALUE();

    @DefaultMessage("Viewer")
    @Key("GENERIC_VIEWER")
    String GENERIC_VIEWER();

    @DefaultMessage("Attachment name will be")
    @Key("GETSCANNAME_ATTACHMENT_NAME_WILL_BE")
    String GETSCANNAME_ATTACHMENT_NAME_WILL_BE();

    @DefaultMessage("Display Settings Page")
    @Key("GETSCANNAME_DISPLAY_SETTINGS_PAGE")
    String GETSCANNAME_DISPLAY_SETTINGS_PAGE();

    @DefaultMessage("Get Scan Name")
    @Key("GETSCANNAME_HTMLPAGE_TITLE")
    String GETSCANNAME_HTMLPAGE_TITLE();

    @DefaultMessage("Scanning Attachments")
    @Key("GETSCANNAME_SCANNING_ATTACHMENT")
    String GETSCANNAME_SCANNING_ATTACHMENT();

    @DefaultMessage("Get Order")
    @Key("GET_SCHEDULER_ORDER")
    String GET_SCHEDULER_ORDER();

    /**
     * The <I> tags are part of the message. They show as italics only where the caller inserts the
     * result as HTML. The -1 and 0 meanings stated here are text for the user and do not check
     * anything. Keep them in step with what the auto-unlock field accepts.
     */
    @DefaultMessage("<I>(minutes, 0 for no auto-unlock, -1 for using system default)</I>")
    @Key("GROUPEDIT_AUTOUNLOCK_EXP")
    String GROUPEDIT_AUTOUNLOCK_EXP();

    @DefaultMessage("Basic Information")
    @Key("GROUPEDIT_BASIC_INFORMATION")
    String GROUPEDIT_BASIC_INFORMATION();

    @DefaultMessage("Basic rights")
    @Key("GROUPEDIT_BASIC_RIGHTS")
    String GROUPEDIT_BASIC_RIGHTS();

    /**
     * Same convention as the auto-unlock hint, but here 0 means unlimited failed logins, not
     * "off".
     */
    @DefaultMessage("<I>(0 for unlimited, -1 for using system default)</I>")
    @Key("GROUPEDIT_FAILEDLOGINS_EXP")
    String GROUPEDIT_FAILEDLOGINS_EXP();

    @DefaultMessage("Group ID")
    @Key("GROUPEDIT_GROUPID")
    String GROUPEDIT_GROUPID();

    @DefaultMessage("Locations")
    @Key("GROUPEDIT_LOCATIONS")
    String GROUPEDIT_LOCATIONS();

    @DefaultMessage("Location enabled")
    @Key("GROUPEDIT_LOCATION_ENABLED")
    String GROUPEDIT_LOCATION_ENABLED();

    @DefaultMessage("Edited group IDs")
    @Key("GROUPEDIT_MULTI_GROUPIDS")
    String GROUPEDIT_MULTI_GROUPIDS();

    @DefaultMessage("Edited user IDs")
    @Key("GROUPEDIT_MULTI_USERIDS")
    String GROUPEDIT_MULTI_USERIDS();

    @DefaultMessage("Other")
    @Key("GROUPEDIT_OTHER")
    String GROUPEDIT_OTHER();

    @DefaultMessage("Plugin rights")
    @Key("GROUPEDIT_PLUGIN_RIGHTS")
    String GROUPEDIT_PLUGIN_RIGHTS();

    @DefaultMessage("Rights")
    @Key("GROUPEDIT_RIGHTS")
    String GROUPEDIT_RIGHTS();

    @DefaultMessage("Default start page")
    @Key("GROUPEDIT_STARTPAGE")
    String GROUPEDIT_STARTPAGE();

    @DefaultMessage("Add new group")
    @Key("GROUPEDIT_TITLE_ADD")
    String GROUPEDIT_TITLE_ADD();

    @DefaultMessage("Batch editing groups")
    @Key("GROUPEDIT_TITLE_BATCHEDIT")
    String GROUPEDIT_TITLE_BATCHEDIT();

    /**
     * Arguments fill the numbered placeholders in order. Here groupName goes into {0}, so "Editing
     * group 'X'" is the intended result for group X. Translations must keep the {0} placeholder.
     */
    @DefaultMessage("Editing group ''{0}''")
    @Key("GROUPEDIT_TITLE_EDIT")
    String GROUPEDIT_TITLE_EDIT(String groupName);

    @DefaultMessage("Version")
    @Key("GROUPEDIT_VERSION")
    String GROUPEDIT_VERSION();

    @DefaultMessage("Viewer version to use")
    @Key("GROUPEDIT_VIEWERVERSION")
    String GROUPEDIT_VIEWERVERSION();

    /**
     * {0} takes the group name at the start of the sentence, for example "Admin group can't be
     * batch edited!" for "Admin". The same pattern is used by the delete and member-edit messages
     * below.
     */
    @DefaultMessage("{0} group can''t be batch edited!")
    @Key("GROUPLIST_CANNOT_BATCHEDIT")
    String GROUPLIST_CANNOT_BATCHEDIT(String groupName);

    @DefaultMessage("{0} group can''t be deleted!")
    @Key("GROUPLIST_CANNOT_DELETE")
    String GROUPLIST_CANNOT_DELETE(String groupName);

    @DefaultMessage("Only empty groups can be deleted!")
    @Key("GROUPLIST_DELETE_EMPTY")
    String GROUPLIST_DELETE_EMPTY();

    @DefaultMessage("{0} group members can''t be edited!")
    @Key("GROUPLIST_MEMBERS_CANNOT_EDIT")
    String GROUPLIST_MEMBERS_CANNOT_EDIT(String groupName);

    /**
     * Shown when an operation needs exactly one selected item that is also visible in the list.
     */
    @DefaultMessage("Select a single visible list item for the operation")
    @Key("GROUPLIST_SINGLE_TARGET_OP")
    String GROUPLIST_SINGLE_TARGET_OP();

    @DefaultMessage("Highlight selected group members to change primary group to this group")
    @Key("GROUPMEMBERS_HIGHLIGHT")
    String GROUPMEMBERS_HIGHLIGHT();

    @DefaultMessage("Members")
    @Key("GROUPMEMBERS_MEMBERS")
    String GROUPMEMBERS_MEMBERS();

    @DefaultMessage("Partial results")
    @Key("GROUPMEMBERS_PARTIALRESULT")
    String GROUPMEMBERS_PARTIALRESULT();

    @DefaultMessage("This is the primary group of the member")
    @Key("GROUPMEMBERS_PRIMARYGROUP")
    String GROUPMEMBERS_PRIMARYGROUP();

    @DefaultMessage("Undo highlight selected members")
    @Key("GROUPMEMBERS_UNDO_HIGHLIGHT")
    String GROUPMEMBERS_UNDO_HIGHLIGHT();

    @DefaultMessage("Unassigned members")
    @Key("GROUPMEMBERS_USERS")
    String GROUPMEMBERS_USERS();

    @DefaultMessage("Has no rights")
    @Key("HAS_NO_RIGHTS")
    String HAS_NO_RIGHTS();

    /**
     * The key says hidden attachments while the text says "Less attachments". Callers and
     * translations go by the key, so it stays unchanged.
     */
    @DefaultMessage("Less attachments")
    @Key("HIDE_HIDDEN_ATTACHMENTS")
    String HIDE_HIDDEN_ATTACHMENTS();

    @DefaultMessage("HL7 configuration has been saved")
    @Key("HL7_CONFIG_CHANGED_MSG")
    String HL7_CONFIG_CHANGED_MSG();

    @DefaultMessage("For the changes to take effect, a restart is required. Restart now?")
    @Key("HL7_CONFIG_CHANGED_RESTART")
    String HL7_CONFIG_CHANGED_RESTART();

    @DefaultMessage("HL7 configuration changed")
    @Key("HL7_CONFIG_CHANGED_TITLE")
    String HL7_CONFIG_CHANGED_TITLE();

    @DefaultMessage("Color")
    @Key("ICON_SCHEME_COLOR")
    String ICON_SCHEME_COLOR();

    @DefaultMessage("Monochrome")
    @Key("ICON_SCHEME_MONO")
    String ICON_SCHEME_MONO();

    /**
     * The trailing space is part of the returned text. Callers that append to this string get it
     * as is.
     */
    @DefaultMessage("Add new callback hook ")
    @Key("MELVILOR_CALLBACK_ADD")
    String MELVILOR_CALLBACK_ADD();

    @DefaultMessage("Select trigger actions")
    @Key("MELVILOR_CALLBACK_ALT_SELECT_ACTIONS")
    String MELVILOR_CALLBACK_ALT_SELECT_ACTIONS();

    @DefaultMessage("Select fields")
    @Key("MELVILOR_CALLBACK_ALT_SELECT_FIELDS")
    String MELVILOR_CALLBACK_ALT_SELECT_FIELDS();

    /**
     * {0} is the name of the field being checked. The allowed characters are listed only in this
     * message and enforce nothing by themselves.
     */
    @DefaultMessage("{0} should be filled and may contain only letters, numbers, dot(''.''), dash(''-'') and underscore(''_'').")
    @Key("MELVILOR_CALLBACK_BAD_ID")
    String MELVILOR_CALLBACK_BAD_ID(String name);

    /**
     * The key is spelled out, so renaming the method does not break lookups in existing
     * translation files. {0} takes the first argument, so every translation of this key must keep
     * {0} or the title will not appear.
     */
    @Key("MELVILOR_CALLBACK_CONFIRM_DELETE")
    @DefaultMessage("Delete callback hook {0}?")
    String MELVILOR_CALLBACK_CONFIRM_DELETE(String title) ;

    @Key("MELVILOR_CALLBACK_DELETE")
    @DefaultMessage("Delete callback hook")
    String MELVILOR_CALLBACK_DELETE();

    /**
     * The trailing space is part of the returned string. This key differs from
     * MELVILOR_CALLBACK_DELETE only by that space, and each key is translated on its own, so
     * changing one text does not change the other.
     */
    @Key("MELVILOR_CALLBACK_DELETE_ALT")
    @DefaultMessage("Delete callback hook ")
    String MELVILOR_CALLBACK_DELETE_ALT();

    @Key("MELVILOR_CALLBACK_EDIT_ALT")
    @DefaultMessage("Edit callback hook ")
    String MELVILOR_CALLBACK_EDIT_ALT();

    /**
     * {0} takes the argument named cantBeEmpty. The label to report comes from the caller, so one
     * key serves every required field.
     */
    @Key("MELVILOR_CALLBACK_EMPTY_URL")
    @DefaultMessage("{0} should be filled")
    String MELVILOR_CALLBACK_EMPTY_URL(String cantBeEmpty) ;

    @Key("MELVILOR_CALLBACK_ENABLE")
    @DefaultMessage("Enable")
    String MELVILOR_CALLBACK_ENABLE();

    @Key("MELVILOR_CALLBACK_FIELDS")
    @DefaultMessage("Notification fields")
    String MELVILOR_CALLBACK_FIELDS();

    @Key("MELVILOR_CALLBACK_FORMAT")
    @DefaultMessage("Message Format")
    String MELVILOR_CALLBACK_FORMAT();

    @Key("MELVILOR_CALLBACK_FORMAT_TEXT")
    @DefaultMessage("Text")
    String MELVILOR_CALLBACK_FORMAT_TEXT();
    
    @Key("MELVILOR_CALLBACK_FORMAT_XML")
    @DefaultMessage("XML")
    String MELVILOR_CALLBACK_FORMAT_XML();

    /**
     * The trailing space is returned as is. Callers that join this label with other text depend on
     * it.
     */
    @Key("MELVILOR_CALLBACK_ID")
    @DefaultMessage("Callback Name ")
    String MELVILOR_CALLBACK_ID();

    /**
     * One pattern covers both a malformed value and an unsupported protocol, so the caller does
     * not need to tell the two apart. {0} takes the name argument.
     */
    @Key("MELVILOR_CALLBACK_MALFORMED_URL")
    @DefaultMessage("{0} is malformed or the protocol is not supported")
    String MELVILOR_CALLBACK_MALFORMED_URL(String name) ;

    @Key("MELVILOR_CALLBACK_NO_FIELD")
    @DefaultMessage("No notification field was selected")
    String MELVILOR_CALLBACK_NO_FIELD();

    @Key("MELVILOR_CALLBACK_NO_TRIGGER_ACTION")
    @DefaultMessage("No trigger action was selected")
    String MELVILOR_CALLBACK_NO_TRIGGER_ACTION();

    @Key("MELVILOR_CALLBACK_PAGE_TITLE")
    @DefaultMessage("Callback Hook Registry")
    String MELVILOR_CALLBACK_PAGE_TITLE();
    
    @Key("MELVILOR_CALLBACK_TITLE_AVAILABLE_ACTIONS")
    @DefaultMessage("Available trigger actions")
    String MELVILOR_CALLBACK_TITLE_AVAILABLE_ACTIONS();

    @Key("MELVILOR_CALLBACK_TITLE_AVAILABLE_FIELDS")
    @DefaultMessage("Available fields")
    String MELVILOR_CALLBACK_TITLE_AVAILABLE_FIELDS();

    /**
     * The default text matches MELVILOR_CALLBACK_EDIT_ALT, trailing space included. The keys stay
     * separate so a heading and an alternate text can be translated differently.
     */
    @Key("MELVILOR_CALLBACK_TITLE_EDIT")
    @DefaultMessage("Edit callback hook ")
    String MELVILOR_CALLBACK_TITLE_EDIT();

    @Key("MELVILOR_CALLBACK_TITLE_LIST")
    @DefaultMessage("Callback hooks")
    String MELVILOR_CALLBACK_TITLE_LIST();

    @Key("MELVILOR_CALLBACK_TITLE_NEW")
    @DefaultMessage("Create new callback hook")
    String MELVILOR_CALLBACK_TITLE_NEW();

    @Key("MELVILOR_CALLBACK_TITLE_SELECTED_ACTIONS")
    @DefaultMessage("Selected trigger actions")
    String MELVILOR_CALLBACK_TITLE_SELECTED_ACTIONS();

    @Key("MELVILOR_CALLBACK_TITLE_SELECTED_FIELDS")
    @DefaultMessage("Selected fields")
    String MELVILOR_CALLBACK_TITLE_SELECTED_FIELDS();

    @Key("MELVILOR_CALLBACK_TRIGGERS")
    @DefaultMessage("Trigger actions")
    String MELVILOR_CALLBACK_TRIGGERS();

    @Key("MELVILOR_CALLBACK_URL")
    @DefaultMessage("Callback URL")
    String MELVILOR_CALLBACK_URL();

    /**
     * The CHGROUP and CHUSER keys repeat several texts (Confirmation, Lists, Note, Sort, Refresh).
     * Merging them would drop one key from every locale file and force both screens to use the
     * same wording.
     */
    @Key("MELVILOR_CHGROUP_ADD_GROUP")
    @DefaultMessage("Add new group")
    String MELVILOR_CHGROUP_ADD_GROUP();

    @Key("MELVILOR_CHGROUP_ADD_USERS_TO_GROUP")
    @DefaultMessage("Add users to group")
    String MELVILOR_CHGROUP_ADD_USERS_TO_GROUP();

    @Key("MELVILOR_CHGROUP_BACK_TO_GROUP_LIST")
    @DefaultMessage("Back to group list")
    String MELVILOR_CHGROUP_BACK_TO_GROUP_LIST();

    @Key("MELVILOR_CHGROUP_CONFIRMATION")
    @DefaultMessage("Confirmation")
    String MELVILOR_CHGROUP_CONFIRMATION();

    @Key("MELVILOR_CHGROUP_CREATE_SUCCESSFUL")
    @DefaultMessage("You have successfully created the group")
    String MELVILOR_CHGROUP_CREATE_SUCCESSFUL();

    @Key("MELVILOR_CHGROUP_CREATE_SUCCESSFUL_TITLE")
    @DefaultMessage("Group created")
    String MELVILOR_CHGROUP_CREATE_SUCCESSFUL_TITLE();

    @Key("MELVILOR_CHGROUP_DELETE_GROUP")
    @DefaultMessage("Delete group")
    String MELVILOR_CHGROUP_DELETE_GROUP();

    /**
     * The <P> tags are plain characters in the returned string. They break the text into
     * paragraphs only where it is set as HTML, and show up literally where it is set as text. The
     * group name is inserted in place of {0} exactly as passed.
     */
    @Key("MELVILOR_CHGROUP_DELETE_MESSAGE")
    @DefaultMessage("You are about to delete a group:<P>{0}<P>Are you sure ?")
    String MELVILOR_CHGROUP_DELETE_MESSAGE(String groupname);

    @Key("MELVILOR_CHGROUP_EDIT_GROUP")
    @DefaultMessage("Edit group")
    String MELVILOR_CHGROUP_EDIT_GROUP();

    @Key("MELVILOR_CHGROUP_FIELDS")
    @DefaultMessage("Fields")
    String MELVILOR_CHGROUP_FIELDS();

    @Key("MELVILOR_CHGROUP_FILTERS")
    @DefaultMessage("Filters")
    String MELVILOR_CHGROUP_FILTERS();

    @Key("MELVILOR_CHGROUP_GROUP")
    @DefaultMessage("Group")
    String MELVILOR_CHGROUP_GROUP();

    @Key("MELVILOR_CHGROUP_GROUP_MEMBERS")
    @DefaultMessage("Group Members")
    String MELVILOR_CHGROUP_GROUP_MEMBERS();

    @Key("MELVILOR_CHGROUP_INHERIT_GROUP_RIGHTS")
    @DefaultMessage("Inherit group rights")
    String MELVILOR_CHGROUP_INHERIT_GROUP_RIGHTS();

    @Key("MELVILOR_CHGROUP_LISTS")
    @DefaultMessage("Lists")
    String MELVILOR_CHGROUP_LISTS();

    @Key("MELVILOR_CHGROUP_MODIFIED_SUCCESSFUL")
    @DefaultMessage("You have successfully modified the group")
    String MELVILOR_CHGROUP_MODIFIED_SUCCESSFUL();

    @Key("MELVILOR_CHGROUP_MODIFIED_SUCCESSFUL_TITLE")
    @DefaultMessage("Group modified")
    String MELVILOR_CHGROUP_MODIFIED_SUCCESSFUL_TITLE();

    @Key("MELVILOR_CHGROUP_NAME")
    @DefaultMessage("Name")
    String MELVILOR_CHGROUP_NAME();

    @Key("MELVILOR_CHGROUP_NOLIST")
    @DefaultMessage("No List")
    String MELVILOR_CHGROUP_NOLIST();

    @Key("MELVILOR_CHGROUP_NOLIST_MGS")
    @DefaultMessage("The group doesn''t have any lists")
    String MELVILOR_CHGROUP_NOLIST_MGS();

    @Key("MELVILOR_CHGROUP_NOTE")
    @DefaultMessage("Note")
    String MELVILOR_CHGROUP_NOTE();

    @Key("MELVILOR_CHGROUP_NOTIFY")
    @DefaultMessage("Notify")
    String MELVILOR_CHGROUP_NOTIFY();

    @Key("MELVILOR_CHGROUP_PAGE_SIZE")
    @DefaultMessage("Page Size")
    String MELVILOR_CHGROUP_PAGE_SIZE();

    @Key("MELVILOR_CHGROUP_REFRESH")
    @DefaultMessage("Refresh")
    String MELVILOR_CHGROUP_REFRESH();

    @Key("MELVILOR_CHGROUP_SORT")
    @DefaultMessage("Sort")
    String MELVILOR_CHGROUP_SORT();

    @Key("MELVILOR_CHGROUP_STUDY_NUM")
    @DefaultMessage("Study Num")
    String MELVILOR_CHGROUP_STUDY_NUM();

    @Key("MELVILOR_CHUSER_ADDNEWUSER")
    @DefaultMessage("Add new user")
    String MELVILOR_CHUSER_ADDNEWUSER();

    @Key("MELVILOR_CHUSER_CONFIRMATION")
    @DefaultMessage("Confirmation")
    String MELVILOR_CHUSER_CONFIRMATION();

    @Key("MELVILOR_CHUSER_COPIED_FROM_USER")
    @DefaultMessage("Copied from user")
    String MELVILOR_CHUSER_COPIED_FROM_USER();

    @Key("MELVILOR_CHUSER_COPY_USER")
    @DefaultMessage("Copy user")
    String MELVILOR_CHUSER_COPY_USER();

    @Key("MELVILOR_CHUSER_CREATED")
    @DefaultMessage("You have successfully created the user")
    String MELVILOR_CHUSER_CREATED();

    @Key("MELVILOR_CHUSER_CREATED_TITLE")
    @DefaultMessage("User created")
    String MELVILOR_CHUSER_CREATED_TITLE();

    @Key("MELVILOR_CHUSER_DELETEUSER")
    @DefaultMessage("Delete user")
    String MELVILOR_CHUSER_DELETEUSER();

    @Key("MELVILOR_CHUSER_DELETE_CONFIRM")
    @DefaultMessage("Are you sure ?")
    String MELVILOR_CHUSER_DELETE_CONFIRM();

    @Key("MELVILOR_CHUSER_DELETE_WARNING")
    @DefaultMessage("You are about to delete a user")
    String MELVILOR_CHUSER_DELETE_WARNING();

    @Key("MELVILOR_CHUSER_EDITUSER")
    @DefaultMessage("Edit user")
    String MELVILOR_CHUSER_EDITUSER();

    @Key("MELVILOR_CHUSER_HAVE_NO_LIST")
    @DefaultMessage("The user doesn''t have any lists")
    String MELVILOR_CHUSER_HAVE_NO_LIST();

    @Key("MELVILOR_CHUSER_LISTS")
    @DefaultMessage("Lists")
    String MELVILOR_CHUSER_LISTS();

    @Key("MELVILOR_CHUSER_LIST_FIELDS")
    @DefaultMessage("Fields")
    String MELVILOR_CHUSER_LIST_FIELDS();

    @Key("MELVILOR_CHUSER_LIST_FILTERS")
    @DefaultMessage("Filters")
    String MELVILOR_CHUSER_LIST_FILTERS();

    @Key("MELVILOR_CHUSER_LIST_NAME")
    @DefaultMessage("Name")
    String MELVILOR_CHUSER_LIST_NAME();

    @Key("MELVILOR_CHUSER_LIST_PAGESIZE")
    @DefaultMessage("Page Size")
    String MELVILOR_CHUSER_LIST_PAGESIZE();

    @Key("MELVILOR_CHUSER_LIST_REFRESH")
    @DefaultMessage("Refresh")
    String MELVILOR_CHUSER_LIST_REFRESH();

    @Key("MELVILOR_CHUSER_LIST_SORT")
    @DefaultMessage("Sort")
    String MELVILOR_CHUSER_LIST_SORT();

    @Key("MELVILOR_CHUSER_LIST_STUDYNUM")
    @DefaultMessage("Study num")
    String MELVILOR_CHUSER_LIST_STUDYNUM();

    @Key("MELVILOR_CHUSER_MODIFIED")
    @DefaultMessage("You have successfully modified the user")
    String MELVILOR_CHUSER_MODIFIED();

    @Key("MELVILOR_CHUSER_MODIFIED_TITLE")
    @DefaultMessage("User modified")
    String MELVILOR_CHUSER_MODIFIED_TITLE();

    @Key("MELVILOR_CHUSER_NOLIST")
    @DefaultMessage("No List")
    String MELVILOR_CHUSER_NOLIST();

    @Key("MELVILOR_CHUSER_NOTE")
    @DefaultMessage("Note")
    String MELVILOR_CHUSER_NOTE();

    /**
     * The mixed case of the default text is what users see in any locale that has no translation
     * for this key.
     */
    @Key("MELVILOR_CHUSER_PASSWORD")
    @DefaultMessage("PassWord")
    String MELVILOR_CHUSER_PASSWORD();

    @Key("MELVILOR_CHUSER_PASSWORD_EXPIRATION")
    @DefaultMessage("Password Expiration")
    String MELVILOR_CHUSER_PASSWORD_EXPIRATION();

    @Key("MELVILOR_CHUSER_PLUGINS_CONFIG")
    @DefaultMessage("Plugins Configuration")
    String MELVILOR_CHUSER_PLUGINS_CONFIG();

    @Key("MELVILOR_CHUSER_PM_ADMIN_ONLY")
    @DefaultMessage("Admin only")
    String MELVILOR_CHUSER_PM_ADMIN_ONLY();

    @Key("MELVILOR_CHUSER_PM_AFTER")
    @DefaultMessage("After")
    String MELVILOR_CHUSER_PM_AFTER();

    @Key("MELVILOR_CHUSER_PM_DAYS")
    @DefaultMessage("Days")
    String MELVILOR_CHUSER_PM_DAYS();

    @Key("MELVILOR_CHUSER_PM_EXPIRES")
    @DefaultMessage("Password expires")
    String MELVILOR_CHUSER_PM_EXPIRES();

    @Key("MELVILOR_CHUSER_PM_LOGINS")
    @DefaultMessage("logins")
    String MELVILOR_CHUSER_PM_LOGINS();

    @Key("MELVILOR_CHUSER_PM_NEVER")
    @DefaultMessage("Never")
    String MELVILOR_CHUSER_PM_NEVER();

    @Key("MELVILOR_CHUSER_PM_PASSWORD_CHANGE")
    @DefaultMessage("Password change")
    String MELVILOR_CHUSER_PM_PASSWORD_CHANGE();

    @Key("MELVILOR_CHUSER_PM_PASSWORD_MUST_CHANGE")
    @DefaultMessage("Password must be changed after first login")
    String MELVILOR_CHUSER_PM_PASSWORD_MUST_CHANGE();

    @Key("MELVILOR_CHUSER_PM_REVALIDATED_BY")
    @DefaultMessage("Revalidated by")
    String MELVILOR_CHUSER_PM_REVALIDATED_BY();

    /**
     * &nbsp; is an HTML entity that keeps the two words on one line. It renders as a space only
     * when the text is set as HTML. Translations must use the same form to behave the same way.
     */
    @Key("MELVILOR_CHUSER_RETYPE_PASSWORD")
    @DefaultMessage("Retype&nbsp;PassWord")
    String MELVILOR_CHUSER_RETYPE_PASSWORD();

    @Key("MELVILOR_CHUSER_START_PAGE")
    @DefaultMessage("Default Start page")
    String MELVILOR_CHUSER_START_PAGE();

    @Key("MELVILOR_CHUSER_UNLOCK_NOUSER")
    @DefaultMessage("There is no locked user among the selected ones")
    String MELVILOR_CHUSER_UNLOCK_NOUSER();

    @Key("MELVILOR_CHUSER_UNLOCK_WARNING")
    @DefaultMessage("You are about to unlock a user")
    String MELVILOR_CHUSER_UNLOCK_WARNING();

    /**
     * The plural wording goes with a list of users that the caller shows after it.
     * MELVILOR_CHUSER_UNLOCK_WARNING is the single-user form, and the caller picks between them by
     * count.
     */
    @Key("MELVILOR_CHUSER_UNLOCK_WARNING_PLURAL")
    @DefaultMessage("You are about to unlock the following users")
    String MELVILOR_CHUSER_UNLOCK_WARNING_PLURAL();

    @Key("MELVILOR_CHUSER_USER")
    @DefaultMessage("User")
    String MELVILOR_CHUSER_USER();

    @Key("MELVILOR_COPY_ALL_PRINT_LAYOUT")
    @DefaultMessage("Copy All Print Layouts and default settings")
    String MELVILOR_COPY_ALL_PRINT_LAYOUT();

    @Key("MELVILOR_COPY_CALENDAR_SETTINGS")
    @DefaultMessage("Calendar settings")
    String MELVILOR_COPY_CALENDAR_SETTINGS();

/*
 * Localized message accessors for the admin module, covering copy-settings
 * prompts and DICOM server configuration labels. Each method returns a
 * display string looked up by its resource key.
 */

  @DefaultMessage("Canned report templates")
  @Key("MELVILOR_COPY_CANNED_REPORT_TEMPLATES")
  String MELVILOR_COPY_CANNED_REPORT_TEMPLATES();

  @DefaultMessage("DICOM field settings")
  @Key("MELVILOR_COPY_DICOM_FIELD_SETTINGS")
  String MELVILOR_COPY_DICOM_FIELD_SETTINGS();

  @DefaultMessage("Errors occurred while copying settings")
  @Key("MELVILOR_COPY_ERRORS_OCCURED_WHILE_COPYING")
  String MELVILOR_COPY_ERRORS_OCCURED_WHILE_COPYING();

  @DefaultMessage("Copy from user")
  @Key("MELVILOR_COPY_FROM_USER")
  String MELVILOR_COPY_FROM_USER();

  @DefaultMessage("Hanging protocol templates")
  @Key("MELVILOR_COPY_HANGING_PROTOCOL_TEMPLATES")
  String MELVILOR_COPY_HANGING_PROTOCOL_TEMPLATES();

  @DefaultMessage("Copy user settings")
  @Key("MELVILOR_COPY_HTMLPAGE_TITLE")
  String MELVILOR_COPY_HTMLPAGE_TITLE();

  @DefaultMessage("Keyboard macros")
  @Key("MELVILOR_COPY_KEYBOARD_MACRO_SETTINGS")
  String MELVILOR_COPY_KEYBOARD_MACRO_SETTINGS();

  @DefaultMessage("No saved print layout found for the selected user.")
  @Key("MELVILOR_COPY_NO_PRINT_LAYOUT")
  String MELVILOR_COPY_NO_PRINT_LAYOUT();

  @DefaultMessage("No profile found for selected user.")
  @Key("MELVILOR_COPY_NO_PROFILE")
  String MELVILOR_COPY_NO_PROFILE();

  @DefaultMessage("No user name selected")
  @Key("MELVILOR_COPY_NO_USER_NAME_SELECTED")
  String MELVILOR_COPY_NO_USER_NAME_SELECTED();

  @DefaultMessage("Please, select at least one user name.")
  @Key("MELVILOR_COPY_PLEASE_SELECT_USER_NAME")
  String MELVILOR_COPY_PLEASE_SELECT_USER_NAME();

  @DefaultMessage("Preferences")
  @Key("MELVILOR_COPY_PREFERENTES")
  String MELVILOR_COPY_PREFERENTES();

  @DefaultMessage("Preset window and level settings")
  @Key("MELVILOR_COPY_PRESET_WINDOW_AND_LEVEL_SETTINGS")
  String MELVILOR_COPY_PRESET_WINDOW_AND_LEVEL_SETTINGS();

  @DefaultMessage("Print layouts")
  @Key("MELVILOR_COPY_PRINT_LAYOUTS")
  String MELVILOR_COPY_PRINT_LAYOUTS();

  @DefaultMessage("Report XML templates")
  @Key("MELVILOR_COPY_REPORT_XML_TEMPLATES")
  String MELVILOR_COPY_REPORT_XML_TEMPLATES();

  @DefaultMessage("Reset passwords")
  @Key("MELVILOR_COPY_RESET_PASSWORD")
  String MELVILOR_COPY_RESET_PASSWORD();

  @DefaultMessage("Reset user rights to group rights")
  @Key("MELVILOR_COPY_REST_USER_RIGHTS_TO_GROUP_RIGHTS")
  String MELVILOR_COPY_REST_USER_RIGHTS_TO_GROUP_RIGHTS();

  /**
   * The markup in this message (<BR>) is part of the returned string. It only works where the
   * caller inserts the text as HTML; a plain-text widget would show the tags literally.
   * Translations must keep the same tags to keep the line breaks.
   */
  @DefaultMessage("The following users are currently logged in. <BR>Updates may get overwritten by the user when they log out. <BR>Check the box for those to update anyway. <BR>")
  @Key("MELVILOR_COPY_USERS_LOGGED_IN")
  String MELVILOR_COPY_USERS_LOGGED_IN();

  @DefaultMessage("Users settings copied")
  @Key("MELVILOR_COPY_USERS_SETTINGS_COPIED")
  String MELVILOR_COPY_USERS_SETTINGS_COPIED();

  @DefaultMessage("All settings copied successfully for users")
  @Key("MELVILOR_COPY_USERS_SETTINGS_COPIED_MSG")
  String MELVILOR_COPY_USERS_SETTINGS_COPIED_MSG();

  @DefaultMessage("Select what to copy")
  @Key("MELVILOR_COPY_WHAT_TO_COPY")
  String MELVILOR_COPY_WHAT_TO_COPY();

  @DefaultMessage("Worklist filter definitions")
  @Key("MELVILOR_COPY_WORKLIST_FILTER_DEFINITIONS")
  String MELVILOR_COPY_WORKLIST_FILTER_DEFINITIONS();

  @DefaultMessage("Customize pages")
  @Key("MELVILOR_CUSTOMIZE_HTMLPAGE_TITLE")
  String MELVILOR_CUSTOMIZE_HTMLPAGE_TITLE();

  @DefaultMessage("Customize Main Page")
  @Key("MELVILOR_CUSTOMIZE_TITLE")
  String MELVILOR_CUSTOMIZE_TITLE();

  @DefaultMessage("Access configurable per user")
  @Key("MELVILOR_DICOMSRV_ACCESS_CONFIGURABLE_PER_USER")
  String MELVILOR_DICOMSRV_ACCESS_CONFIGURABLE_PER_USER();

  @DefaultMessage("Acknowledgement Message")
  @Key("MELVILOR_DICOMSRV_ACKNOWLEDGE_MESSAGE")
  String MELVILOR_DICOMSRV_ACKNOWLEDGE_MESSAGE();

  @DefaultMessage("Association heartbeat")
  @Key("MELVILOR_DICOMSRV_ASSOCIATION_HEARTBEAT")
  String MELVILOR_DICOMSRV_ASSOCIATION_HEARTBEAT();

  @DefaultMessage("Use multilevel authentication")
  @Key("MELVILOR_DICOMSRV_AUTHENTICATION_TYPE")
  String MELVILOR_DICOMSRV_AUTHENTICATION_TYPE();

  @DefaultMessage("Email")
  @Key("MELVILOR_DICOMSRV_AUTH_TYPE_EMAIL")
  String MELVILOR_DICOMSRV_AUTH_TYPE_EMAIL();

  @DefaultMessage("Single level")
  @Key("MELVILOR_DICOMSRV_AUTH_TYPE_SINGLE")
  String MELVILOR_DICOMSRV_AUTH_TYPE_SINGLE();

  @DefaultMessage("SMS")
  @Key("MELVILOR_DICOMSRV_AUTH_TYPE_SMS")
  String MELVILOR_DICOMSRV_AUTH_TYPE_SMS();

  /**
   * The italic hint is embedded as HTML markup, so the label must be rendered as HTML. The text
   * states that a value of 0 disables auto-unlock.
   */
  @DefaultMessage("System auto-unlock time:<I>(minutes, 0 for no auto-unlock)</I>")
  @Key("MELVILOR_DICOMSRV_AUTOUNLOCK_TIME")
  String MELVILOR_DICOMSRV_AUTOUNLOCK_TIME();

  @DefaultMessage("Automatic purge")
  @Key("MELVILOR_DICOMSRV_AUTO_PURGE")
  String MELVILOR_DICOMSRV_AUTO_PURGE();

  @DefaultMessage("exclude reports")
  @Key("MELVILOR_DICOMSRV_AUTO_PURGE_EXC_REPORTS")
  String MELVILOR_DICOMSRV_AUTO_PURGE_EXC_REPORTS();

  /**
   * These are display labels for a boolean choice and may be translated. Code should not parse or
   * compare them to decide the actual setting.
   */
  @DefaultMessage("false")
  @Key("MELVILOR_DICOMSRV_AUTO_PURGE_FALSE")
  String MELVILOR_DICOMSRV_AUTO_PURGE_FALSE();

  @DefaultMessage("true")
  @Key("MELVILOR_DICOMSRV_AUTO_PURGE_TRUE")
  String MELVILOR_DICOMSRV_AUTO_PURGE_TRUE();

  @DefaultMessage("Log each configuration removed from cache")
  @Key("MELVILOR_DICOMSRV_CACHECONFIG_DETAILEDLOG")
  String MELVILOR_DICOMSRV_CACHECONFIG_DETAILEDLOG();

  @DefaultMessage("Number of configurations stored in cache")
  @Key("MELVILOR_DICOMSRV_CACHECONFIG_LIMIT")
  String MELVILOR_DICOMSRV_CACHECONFIG_LIMIT();

  @DefaultMessage("Collect cache state for prior studies newer than")
  @Key("MELVILOR_DICOMSRV_CACHESTATE_PRIORS")
  String MELVILOR_DICOMSRV_CACHESTATE_PRIORS();

  @DefaultMessage("Register Callback Hooks")
  @Key("MELVILOR_DICOMSRV_CALLBACKS")
  String MELVILOR_DICOMSRV_CALLBACKS();

  @DefaultMessage("Case sensitive")
  @Key("MELVILOR_DICOMSRV_CASE_SENSITIVE")
  String MELVILOR_DICOMSRV_CASE_SENSITIVE();

  @DefaultMessage("Changed State")
  @Key("MELVILOR_DICOMSRV_CHANGED_STATE_SETTINGS")
  String MELVILOR_DICOMSRV_CHANGED_STATE_SETTINGS();

  @DefaultMessage("Checking the new certificate''s private key failed")
  @Key("MELVILOR_DICOMSRV_CHECK_CERT_FAILED")
  String MELVILOR_DICOMSRV_CHECK_CERT_FAILED();

  /**
   * The trailing space is part of the returned value. Trimming it changes any text built by
   * appending to this message.
   */
  @DefaultMessage("Checking the new certificate''s private key failed, md5 sums are not equal for cert and private key. ")
  @Key("MELVILOR_DICOMSRV_CHECK_CERT_FAILED_NOTEQUAL")
  String MELVILOR_DICOMSRV_CHECK_CERT_FAILED_NOTEQUAL();

  @DefaultMessage("Checking the new certificate''s private key failed, private key does not exist.")
  @Key("MELVILOR_DICOMSRV_CHECK_CERT_NO_PRIVKEY")
  String MELVILOR_DICOMSRV_CHECK_CERT_NO_PRIVKEY();

  @DefaultMessage("Automatic prior study search on worklist")
  @Key("MELVILOR_DICOMSRV_COLLECT_PRIORS")
  String MELVILOR_DICOMSRV_COLLECT_PRIORS();

  @DefaultMessage("Default color scheme")
  @Key("MELVILOR_DICOMSRV_COLOR_DEFAULT")
  String MELVILOR_DICOMSRV_COLOR_DEFAULT();

  @DefaultMessage("Color scheme")
  @Key("MELVILOR_DICOMSRV_COLOR_SETTINGS")
  String MELVILOR_DICOMSRV_COLOR_SETTINGS();

  @DefaultMessage("Common sample")
  @Key("MELVILOR_DICOMSRV_COMMOM_SAMPLES")
  String MELVILOR_DICOMSRV_COMMOM_SAMPLES();

  @DefaultMessage("Common format")
  @Key("MELVILOR_DICOMSRV_COMMON_FORMAT")
  String MELVILOR_DICOMSRV_COMMON_FORMAT();

  @DefaultMessage("Limit of configuration backups")
  @Key("MELVILOR_DICOMSRV_CONFIGBACKUP_LIMIT")
  String MELVILOR_DICOMSRV_CONFIGBACKUP_LIMIT();

  @DefaultMessage("Connection timeout")
  @Key("MELVILOR_DICOMSRV_CONNECTION_TIMEOUT")
  String MELVILOR_DICOMSRV_CONNECTION_TIMEOUT();

  @DefaultMessage("Correction mode")
  @Key("MELVILOR_DICOMSRV_CORRECTIONMODE")
  String MELVILOR_DICOMSRV_CORRECTIONMODE();

  @DefaultMessage("Hard")
  @Key("MELVILOR_DICOMSRV_CORRECTIONMODE_HARD")
  String MELVILOR_DICOMSRV_CORRECTIONMODE_HARD();

  @DefaultMessage("Soft")
  @Key("MELVILOR_DICOMSRV_CORRECTIONMODE_SOFT")
  String MELVILOR_DICOMSRV_CORRECTIONMODE_SOFT();

  /**
   * This is the HTML form of the label and carries the unit and the rule that 0 means no timeout.
   * The _LOG key below holds the same label without markup.
   */
  @DefaultMessage("Curl timeout:<BR><FONT SIZE=-1><I>(seconds, 0 for no timeout)</I></FONT>")
  @Key("MELVILOR_DICOMSRV_CURL_TIMEOUT")
  String MELVILOR_DICOMSRV_CURL_TIMEOUT();

  /**
   * Plain-text twin of the HTML label above, with no markup or unit hint.
   */
  @DefaultMessage("Curl timeout")
  @Key("MELVILOR_DICOMSRV_CURL_TIMEOUT_LOG")
  String MELVILOR_DICOMSRV_CURL_TIMEOUT_LOG();

  @DefaultMessage("Currency format")
  @Key("MELVILOR_DICOMSRV_CURRENCY_FORMAT")
  String MELVILOR_DICOMSRV_CURRENCY_FORMAT();

  @DefaultMessage("Main Page")
  @Key("MELVILOR_DICOMSRV_CUSTOMIZE")
  String MELVILOR_DICOMSRV_CUSTOMIZE();

  /**
   * The two trailing spaces are returned as part of the text.
   */
  @DefaultMessage("Server restart is needed for these changes to take effect  ")
  @Key("MELVILOR_DICOMSRV_CUSTOM_CHANGED")
  String MELVILOR_DICOMSRV_CUSTOM_CHANGED();

  @DefaultMessage("Field Definitions")
  @Key("MELVILOR_DICOMSRV_CUSTOM_DCFIELDS")
  String MELVILOR_DICOMSRV_CUSTOM_DCFIELDS();

  @DefaultMessage("Index Definitions")
  @Key("MELVILOR_DICOMSRV_CUSTOM_DCINDICES")
  String MELVILOR_DICOMSRV_CUSTOM_DCINDICES();

  @DefaultMessage("Table Definitions")
  @Key("MELVILOR_DICOMSRV_CUSTOM_DCTABLES")
  String MELVILOR_DICOMSRV_CUSTOM_DCTABLES();

  @DefaultMessage("Custom Fields")
  @Key("MELVILOR_DICOMSRV_CUSTOM_FIELDS")
  String MELVILOR_DICOMSRV_CUSTOM_FIELDS();

  @DefaultMessage("Data Formats")
  @Key("MELVILOR_DICOMSRV_DATA_FORMATS")
  String MELVILOR_DICOMSRV_DATA_FORMATS();

  @DefaultMessage("Date and time at page downloading")
  @Key("MELVILOR_DICOMSRV_DATE_AND_TIME_AT_PAGE")
  String MELVILOR_DICOMSRV_DATE_AND_TIME_AT_PAGE();

  @DefaultMessage("Date format")
  @Key("MELVILOR_DICOMSRV_DATE_FORMAT")
  String MELVILOR_DICOMSRV_DATE_FORMAT();

  @DefaultMessage("Default edit mode")
  @Key("MELVILOR_DICOMSRV_DEFAULT_EDITMODE")
  String MELVILOR_DICOMSRV_DEFAULT_EDITMODE();

  /**
   * The four edit-mode labels cover hard or soft mode, each either fixed or overridable by the
   * user. They should stay consistent with the two correction-mode labels above.
   */
  @DefaultMessage("Hard (cannot be overridden)")
  @Key("MELVILOR_DICOMSRV_DEFAULT_EDITMODE_HARD")
  String MELVILOR_DICOMSRV_DEFAULT_EDITMODE_HARD();

  @DefaultMessage("Soft (cannot be overridden)")
  @Key("MELVILOR_DICOMSRV_DEFAULT_EDITMODE_SOFT")
  String MELVILOR_DICOMSRV_DEFAULT_EDITMODE_SOFT();

  @DefaultMessage("Hard (user can override)")
  @Key("MELVILOR_DICOMSRV_DEFAULT_EDITMODE_USERHARD")
  String MELVILOR_DICOMSRV_DEFAULT_EDITMODE_USERHARD();

  @DefaultMessage("Soft (user can override)")
  @Key("MELVILOR_DICOMSRV_DEFAULT_EDITMODE_USERSOFT")
  String MELVILOR_DICOMSRV_DEFAULT_EDITMODE_USERSOFT();

  @DefaultMessage("Default filtering mode:")
  @Key("MELVILOR_DICOMSRV_DEFAULT_FILTER_MODE")
  String MELVILOR_DICOMSRV_DEFAULT_FILTER_MODE();

  /**
   * HTML version of the label, with <i> markup. The _LOG key below is its plain-text counterpart.
   */
  @DefaultMessage("Normality state <i>Normal</i> by default")
  @Key("MELVILOR_DICOMSRV_DEFAULT_NORMALITY_STATE")
  String MELVILOR_DICOMSRV_DEFAULT_NORMALITY_STATE();

  @DefaultMessage("Normality state")
  @Key("MELVILOR_DICOMSRV_DEFAULT_NORMALITY_STATE_LOG")
  String MELVILOR_DICOMSRV_DEFAULT_NORMALITY_STATE_LOG();

  /**
   * This label deletes trusted login data for all users. The next two keys cover the delete-mode
   * choices, and the user-level variant follows them.
   */
  @DefaultMessage("Delete all trusted login data")
  @Key("MELVILOR_DICOMSRV_DELETE_ALL_USERWORKSTATION_DATA")
  String MELVILOR_DICOMSRV_DELETE_ALL_USERWORKSTATION_DATA();

  @DefaultMessage("Delete mode")
  @Key("MELVILOR_DICOMSRV_DELETE_MODE")
  String MELVILOR_DICOMSRV_DELETE_MODE();

  @DefaultMessage("Delete immediately")
  @Key("MELVILOR_DICOMSRV_DELETE_MODE_DELETE_IMMEDIATELY")
  String MELVILOR_DICOMSRV_DELETE_MODE_DELETE_IMMEDIATELY();

  @DefaultMessage("Remove references")
  @Key("MELVILOR_DICOMSRV_DELETE_MODE_REMOVE_REFERENCES")
  String MELVILOR_DICOMSRV_DELETE_MODE_REMOVE_REFERENCES();

  @DefaultMessage("Delete user trusted login data")
  @Key("MELVILOR_DICOMSRV_DELETE_USER_USERWORKSTATION_DATA")
  String MELVILOR_DICOMSRV_DELETE_USER_USERWORKSTATION_DATA();

  @DefaultMessage("DICOM Server")
  @Key("MELVILOR_DICOMSRV_DICOM_SERVER_SETTINGS")
  String MELVILOR_DICOMSRV_DICOM_SERVER_SETTINGS();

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


	/* MELVILOR */
	@DefaultMessage("MultiHub Cleanup")
	@Key("MELVILOR_DICOMSRV_MULTIHUB_SETTINGS")
	String MELVILOR_DICOMSRV_MULTIHUB_SETTINGS();
	@DefaultMessage("Dotcom servers and archives")
	@Key("MELVILOR_DICOMSRV_MULTIHUB_DELETE_OBSOLETE")
	String MELVILOR_DICOMSRV_MULTIHUB_DELETE_OBSOLETE();
	@DefaultMessage("Propagating delete from source hub to")
	@Key("MELVILOR_DICOMSRV_MULTIHUB_DELETE_MODE")
	String MELVILOR_DICOMSRV_MULTIHUB_DELETE_MODE();
	@DefaultMessage("Dotcom servers")
	@Key("MELVILOR_DICOMSRV_MULTIHUB_DELETE_DELETE")
	String MELVILOR_DICOMSRV_MULTIHUB_DELETE_DELETE();
	/**
	 * {0} is replaced by the first method argument, chosen by position rather than by parameter
	 * name. Translations must keep the placeholder, or the inherited parent value disappears from
	 * the label.
	 */
	@DefaultMessage("Use parent setting: {0}")
	@Key("MELVILOR_DICOMSRV_MULTIHUB_DELETE_INHERIT")
	String MELVILOR_DICOMSRV_MULTIHUB_DELETE_INHERIT(String parentSetting);
	@DefaultMessage("Start cleaning up current multi-hub studies")
	@Key("MELVILOR_DICOMSRV_MULTIHUB_START_NOW")
	String MELVILOR_DICOMSRV_MULTIHUB_START_NOW();
	@DefaultMessage("Multilevel authentication setting has changed. Some users will not be able to log in.")
	@Key("MELVILOR_DICOMSRV_MULTILEVEL_AUTH_CHANGED_MSG")
	String MELVILOR_DICOMSRV_MULTILEVEL_AUTH_CHANGED_MSG();
	@DefaultMessage("Normality Settings")
	@Key("MELVILOR_DICOMSRV_NORMALITY_SETTINGS")
	String MELVILOR_DICOMSRV_NORMALITY_SETTINGS();
	/**
	 * This text carries HTML markup, so it only displays correctly where it is rendered as HTML.
	 * The note "0 for unlimited" describes how a stored value of 0 is read. If that meaning
	 * changes, every translation of this label must change with it.
	 */
	@DefaultMessage("Max. failures before locking the user:<I>(0 for unlimited)</I>")
	@Key("MELVILOR_DICOMSRV_NUMBER_OF_FAILED_LOGINS")
	String MELVILOR_DICOMSRV_NUMBER_OF_FAILED_LOGINS();
	@DefaultMessage("Full list")
	@Key("MELVILOR_DICOMSRV_NUMBER_OF_OPTIONS_FULL_LIST")
	String MELVILOR_DICOMSRV_NUMBER_OF_OPTIONS_FULL_LIST();
	@DefaultMessage("no list")
	@Key("MELVILOR_DICOMSRV_NUMBER_OF_OPTIONS_NO_LIST")
	String MELVILOR_DICOMSRV_NUMBER_OF_OPTIONS_NO_LIST();
	@DefaultMessage("Limit of options in Select box <FONT size=-1><I>(0=no list, -1=Full list)</I></FONT>:")
	@Key("MELVILOR_DICOMSRV_NUMBER_OF_OPTIONS_SELECT")
	String MELVILOR_DICOMSRV_NUMBER_OF_OPTIONS_SELECT();
	@DefaultMessage("Numeric")
	@Key("MELVILOR_DICOMSRV_NUMERIC")
	String MELVILOR_DICOMSRV_NUMERIC();
	/**
	 * The HIGH, MED and NOLIMIT explanations describe three different acceptance levels. Each one
	 * is worded to stand alone, so only one of them is expected to appear at a time.
	 */
	@DefaultMessage("Only green passwords are accepted.")
	@Key("MELVILOR_DICOMSRV_PASSWORDEXPL_HIGH")
	String MELVILOR_DICOMSRV_PASSWORDEXPL_HIGH();
	@DefaultMessage("Only green or yellow passwords are accepted.")
	@Key("MELVILOR_DICOMSRV_PASSWORDEXPL_MED")
	String MELVILOR_DICOMSRV_PASSWORDEXPL_MED();
	/**
	 * minimumLength is a String, so the caller formats the number before passing it. For example,
	 * passing "8" yields "Length must be at least 8 characters."
	 */
	@DefaultMessage("Length must be at least {0} characters.")
	@Key("MELVILOR_DICOMSRV_PASSWORDEXPL_MINIMUM")
	String MELVILOR_DICOMSRV_PASSWORDEXPL_MINIMUM(String minimumLength);
	@DefaultMessage("Any password is accepted.")
	@Key("MELVILOR_DICOMSRV_PASSWORDEXPL_NOLIMIT")
	String MELVILOR_DICOMSRV_PASSWORDEXPL_NOLIMIT();
	@DefaultMessage("Must contain at least one lower case character.")
	@Key("MELVILOR_DICOMSRV_PASSWORDEXPL_USELOWER")
	String MELVILOR_DICOMSRV_PASSWORDEXPL_USELOWER();
	@DefaultMessage("Must contain at least one numeric character.")
	@Key("MELVILOR_DICOMSRV_PASSWORDEXPL_USENUMERIC")
	String MELVILOR_DICOMSRV_PASSWORDEXPL_USENUMERIC();
	@DefaultMessage("Must contain at least one upper case character.")
	@Key("MELVILOR_DICOMSRV_PASSWORDEXPL_USEUPPER")
	String MELVILOR_DICOMSRV_PASSWORDEXPL_USEUPPER();
	@DefaultMessage("PDF")
	@Key("MELVILOR_DICOMSRV_PDF")
	String MELVILOR_DICOMSRV_PDF();
	@DefaultMessage("Permit same contacts for different user accounts")
	@Key("MELVILOR_DICOMSRV_PERMIT_DUP_CONTACTS")
	String MELVILOR_DICOMSRV_PERMIT_DUP_CONTACTS();
	@DefaultMessage("Download duplicate contacts CSV file")
	@Key("MELVILOR_DICOMSRV_PERMIT_DUP_CONTACTS_CSVBUTTON")
	String MELVILOR_DICOMSRV_PERMIT_DUP_CONTACTS_CSVBUTTON();
	/**
	 * This is the variant of the WARNING2 text that also names multifactor authentication codes.
	 * The two keys carry different content and must not be merged.
	 */
	@DefaultMessage("Multifactor authentication code and password reset message will be sent to a contact used by multiple users.")
	@Key("MELVILOR_DICOMSRV_PERMIT_DUP_CONTACTS_MFA_WARNING2")
	String MELVILOR_DICOMSRV_PERMIT_DUP_CONTACTS_MFA_WARNING2();
	@DefaultMessage("Permitting different users to use the same email address or phone number is a security risk.")
	@Key("MELVILOR_DICOMSRV_PERMIT_DUP_CONTACTS_WARNING1")
	String MELVILOR_DICOMSRV_PERMIT_DUP_CONTACTS_WARNING1();
	@DefaultMessage("Password reset message will be sent to a contact used by multiple users.")
	@Key("MELVILOR_DICOMSRV_PERMIT_DUP_CONTACTS_WARNING2")
	String MELVILOR_DICOMSRV_PERMIT_DUP_CONTACTS_WARNING2();
	@DefaultMessage("Person Name Settings")
	@Key("MELVILOR_DICOMSRV_PERSONAL_NAME_SETTINGS")
	String MELVILOR_DICOMSRV_PERSONAL_NAME_SETTINGS();
	@DefaultMessage("No configurable plugin found")
	@Key("MELVILOR_DICOMSRV_PLUGINS_CONFIGURABLE_NOT_FOUND")
	String MELVILOR_DICOMSRV_PLUGINS_CONFIGURABLE_NOT_FOUND();
	@DefaultMessage("Plugins Configuration")
	@Key("MELVILOR_DICOMSRV_PLUGINS_CONFIGURATION")
	String MELVILOR_DICOMSRV_PLUGINS_CONFIGURATION();
	@DefaultMessage("no plugins found")
	@Key("MELVILOR_DICOMSRV_PLUGINS_CONFIGURATION_NOT_FOUND")
	String MELVILOR_DICOMSRV_PLUGINS_CONFIGURATION_NOT_FOUND();
	@DefaultMessage("User")
	@Key("MELVILOR_DICOMSRV_PLUGINS_USER")
	String MELVILOR_DICOMSRV_PLUGINS_USER();
	@DefaultMessage("Practices")
	@Key("MELVILOR_DICOMSRV_PRACTICE")
	String MELVILOR_DICOMSRV_PRACTICE();
	@DefaultMessage("Preferred transfer syntax")
	@Key("MELVILOR_DICOMSRV_PREFERRED_TRANSFER_SYNTAX")
	String MELVILOR_DICOMSRV_PREFERRED_TRANSFER_SYNTAX();
	@DefaultMessage("Prefix")
	@Key("MELVILOR_DICOMSRV_PREFIX")
	String MELVILOR_DICOMSRV_PREFIX();
	@DefaultMessage("Fallback to PACS")
	@Key("MELVILOR_DICOMSRV_PRIORS_RELEVANCY_FALLBACK")
	String MELVILOR_DICOMSRV_PRIORS_RELEVANCY_FALLBACK();
	@DefaultMessage("Provider")
	@Key("MELVILOR_DICOMSRV_PRIORS_RELEVANCY_PROVIDER")
	String MELVILOR_DICOMSRV_PRIORS_RELEVANCY_PROVIDER();
	@DefaultMessage("Prior/Relevancy Rules")
	@Key("MELVILOR_DICOMSRV_PRIORS_RELEVANCY_RULES")
	String MELVILOR_DICOMSRV_PRIORS_RELEVANCY_RULES();
	@DefaultMessage("Priors")
	@Key("MELVILOR_DICOMSRV_PRIORS_SETTINGS")
	String MELVILOR_DICOMSRV_PRIORS_SETTINGS();
	@DefaultMessage("Product type")
	@Key("MELVILOR_DICOMSRV_PRODUCT_TYPE")
	String MELVILOR_DICOMSRV_PRODUCT_TYPE();
	@DefaultMessage("Media export default profile user")
	@Key("MELVILOR_DICOMSRV_PROFILE_USER")
	String MELVILOR_DICOMSRV_PROFILE_USER();
	@DefaultMessage("Self")
	@Key("MELVILOR_DICOMSRV_PROFILE_USER_SELF")
	String MELVILOR_DICOMSRV_PROFILE_USER_SELF();
	@DefaultMessage("Prompt")
	@Key("MELVILOR_DICOMSRV_PROMPT")
	String MELVILOR_DICOMSRV_PROMPT();
	/**
	 * The trailing space is part of the default text and appears wherever the label is shown.
	 */
	@DefaultMessage("Purge batch size ")
	@Key("MELVILOR_DICOMSRV_PURGE_BATCH_SIZE")
	String MELVILOR_DICOMSRV_PURGE_BATCH_SIZE();
	@DefaultMessage("Purge final/preliminary studies after")
	@Key("MELVILOR_DICOMSRV_PURGE_FINAL_PRELIM_STUDIES")
	String MELVILOR_DICOMSRV_PURGE_FINAL_PRELIM_STUDIES();
	@DefaultMessage("Purge orders after")
	@Key("MELVILOR_DICOMSRV_PURGE_ORDERS")
	String MELVILOR_DICOMSRV_PURGE_ORDERS();
	@DefaultMessage("Purge regular studies after")
	@Key("MELVILOR_DICOMSRV_PURGE_REGULAR_STUDIES")
	String MELVILOR_DICOMSRV_PURGE_REGULAR_STUDIES();
	@DefaultMessage("Query/Retrieve limit")
	@Key("MELVILOR_DICOMSRV_QUERY_RETRIEVE_LIMIT")
	String MELVILOR_DICOMSRV_QUERY_RETRIEVE_LIMIT();
	/**
	 * The key name and the default text differ. Lookups always go by the key, never by the
	 * displayed wording.
	 */
	@DefaultMessage("CTRM Settings")
	@Key("MELVILOR_DICOMSRV_RADAR_SETTINGS")
	String MELVILOR_DICOMSRV_RADAR_SETTINGS();
	@DefaultMessage("Receive timeout")
	@Key("MELVILOR_DICOMSRV_RECEIVE_TIMEOUT")
	String MELVILOR_DICOMSRV_RECEIVE_TIMEOUT();
	@DefaultMessage("Regular Tasks")
	@Key("MELVILOR_DICOMSRV_REGULAR_TASKS")
	String MELVILOR_DICOMSRV_REGULAR_TASKS();
	@DefaultMessage("Remove custom banner")
	@Key("MELVILOR_DICOMSRV_REMOVE_BANNER")
	String MELVILOR_DICOMSRV_REMOVE_BANNER();
	@DefaultMessage("Remove banner")
	@Key("MELVILOR_DICOMSRV_REMOVE_BANNER_BUTTON")
	String MELVILOR_DICOMSRV_REMOVE_BANNER_BUTTON();
	@DefaultMessage("Remove custom logo")
	@Key("MELVILOR_DICOMSRV_REMOVE_LOGO")
	String MELVILOR_DICOMSRV_REMOVE_LOGO();
	@DefaultMessage("Remove logo")
	@Key("MELVILOR_DICOMSRV_REMOVE_LOGO_BUTTON")
	String MELVILOR_DICOMSRV_REMOVE_LOGO_BUTTON();
	@DefaultMessage("Remove private tags")
	@Key("MELVILOR_DICOMSRV_REMOVE_PRIVATE_TAGS")
	String MELVILOR_DICOMSRV_REMOVE_PRIVATE_TAGS();
	@DefaultMessage("Default Report Editor")
	@Key("MELVILOR_DICOMSRV_REPORT_EDITOR")
	String MELVILOR_DICOMSRV_REPORT_EDITOR();
	@DefaultMessage("Report")
	@Key("MELVILOR_DICOMSRV_REPORT_SETTINGS")
	String MELVILOR_DICOMSRV_REPORT_SETTINGS();
	@DefaultMessage("Customize layout XML files")
	@Key("MELVILOR_DICOMSRV_REPORT_XML")
	String MELVILOR_DICOMSRV_REPORT_XML();
	@DefaultMessage("Required characters")
	@Key("MELVILOR_DICOMSRV_REQUIRED_CHARACTERS")
	String MELVILOR_DICOMSRV_REQUIRED_CHARACTERS();
	@DefaultMessage("Safety free limit")
	@Key("MELVILOR_DICOMSRV_SAFETY_FREE_LIMIT")
	String MELVILOR_DICOMSRV_SAFETY_FREE_LIMIT();
	@DefaultMessage("Scanning Demographics Data")
	@Key("MELVILOR_DICOMSRV_SCAN_DEMOGRAPHICS")
	String MELVILOR_DICOMSRV_SCAN_DEMOGRAPHICS();
	/**
	 * The <br> splits the label over two lines when rendered as HTML. "Colid[,Label]" shows the
	 * expected entry shape: a column id, optionally followed by a comma and a display label.
	 * Translations should keep that syntax unchanged.
	 */
	@DefaultMessage("Order data <br>Format: Colid[,Label]")
	@Key("MELVILOR_DICOMSRV_SCAN_DEMOGRAPHICS_ORDER")
	String MELVILOR_DICOMSRV_SCAN_DEMOGRAPHICS_ORDER();
	/**
	 * The _LOG variants omit the HTML and the format hint. This keeps them as plain text, unlike
	 * the labels shown on the settings page.
	 */
	@DefaultMessage("Order data")
	@Key("MELVILOR_DICOMSRV_SCAN_DEMOGRAPHICS_ORDER_LOG")
	String MELVILOR_DICOMSRV_SCAN_DEMOGRAPHICS_ORDER_LOG();
	@DefaultMessage("Patient data <br>Format: Colid[,Label]")
	@Key("MELVILOR_DICOMSRV_SCAN_DEMOGRAPHICS_PATIENT")
	String MELVILOR_DICOMSRV_SCAN_DEMOGRAPHICS_PATIENT();
	@DefaultMessage("Patient data")
	@Key("MELVILOR_DICOMSRV_SCAN_DEMOGRAPHICS_PATIENT_LOG")
	String MELVILOR_DICOMSRV_SCAN_DEMOGRAPHICS_PATIENT_LOG();
	@DefaultMessage("Study data <br>Format: Colid[,Label]")
	@Key("MELVILOR_DICOMSRV_SCAN_DEMOGRAPHICS_STUDY")
	String MELVILOR_DICOMSRV_SCAN_DEMOGRAPHICS_STUDY();
	@DefaultMessage("Study data")
	@Key("MELVILOR_DICOMSRV_SCAN_DEMOGRAPHICS_STUDY_LOG")
	String MELVILOR_DICOMSRV_SCAN_DEMOGRAPHICS_STUDY_LOG();
	/**
	 * The range 0-100 appears only in the label text. Nothing in this interface enforces it.
	 */
	@DefaultMessage("JPEG compression quality factor (0-100)")
	@Key("MELVILOR_DICOMSRV_SCAN_JPGCOMPRESION")
	String MELVILOR_DICOMSRV_SCAN_JPGCOMPRESION();
	@DefaultMessage("Scanning")
	@Key("MELVILOR_DICOMSRV_SCAN_SETTINGS")
	String MELVILOR_DICOMSRV_SCAN_SETTINGS();
	@DefaultMessage("Scanner settings page")
	@Key("MELVILOR_DICOMSRV_SCAN_SETTINGSPAGE")
	String MELVILOR_DICOMSRV_SCAN_SETTINGSPAGE();
	@DefaultMessage("Image format")
	@Key("MELVILOR_DICOMSRV_SCAN_TARGETTYPE")
	String MELVILOR_DICOMSRV_SCAN_TARGETTYPE();
	@DefaultMessage("Secure connection")
	@Key("MELVILOR_DICOMSRV_SECURE_CONNECTION")
	String MELVILOR_DICOMSRV_SECURE_CONNECTION();
	@DefaultMessage("Security Settings")
	@Key("MELVILOR_DICOMSRV_SECURITY_SETTINGS")
	String MELVILOR_DICOMSRV_SECURITY_SETTINGS();
	@DefaultMessage("Sending updates")
	@Key("MELVILOR_DICOMSRV_SENDING_UPDATES")
	String MELVILOR_DICOMSRV_SENDING_UPDATES();
	@DefaultMessage("Send timeout")
	@Key("MELVILOR_DICOMSRV_SEND_TIMEOUT")
	String MELVILOR_DICOMSRV_SEND_TIMEOUT();
	@DefaultMessage("Contact Us Page")
	@Key("MELVILOR_DICOMSRV_SET_CONTACT")
	String MELVILOR_DICOMSRV_SET_CONTACT();
	@DefaultMessage("Directions Page")
	@Key("MELVILOR_DICOMSRV_SET_DIRECTIONS")
	String MELVILOR_DICOMSRV_SET_DIRECTIONS();
	@DefaultMessage("Show normality status")
	@Key("MELVILOR_DICOMSRV_SHOW_NORMALITY_STATUS")
	String MELVILOR_DICOMSRV_SHOW_NORMALITY_STATUS();


/**
 * Localized message lookups with their default English texts.
 */
	/**
	 * The qualified LocalizableResource.Key here and the plain Key used below name the same
	 * annotation; the short form resolves because this interface inherits that nested type. Each
	 * key equals its method name. Translated property files are matched by key, not by method
	 * name, so renaming a key drops its existing translations.
	 */
	@DefaultMessage("Simultaneous media export processes")
	@LocalizableResource.Key("MELVILOR_DICOMSRV_SIMULTANEOUS_MEDIA_EXPORT")
	String MELVILOR_DICOMSRV_SIMULTANEOUS_MEDIA_EXPORT();

	@DefaultMessage("Site ID")
	@Key("MELVILOR_DICOMSRV_SITE_ID")
	String MELVILOR_DICOMSRV_SITE_ID();

	@DefaultMessage("Site ID in License")
	@Key("MELVILOR_DICOMSRV_SITE_ID_LICENSE")
	String MELVILOR_DICOMSRV_SITE_ID_LICENSE();

	@DefaultMessage("Site Settings")
	@Key("MELVILOR_DICOMSRV_SITE_SETTINGS")
	String MELVILOR_DICOMSRV_SITE_SETTINGS();

	@DefaultMessage("Full City Name - Name of the city/locality in which your organization is registered/located. "
			+ " Please spell out the name of the city/locality. Do not abbreviate.")
	@Key("MELVILOR_DICOMSRV_SSL_CITY")
	String MELVILOR_DICOMSRV_SSL_CITY();

	/**
	 * The escaped quotes are part of the displayed example. The two pieces join into a single
	 * constant, as an annotation value must be.
	 */
	@DefaultMessage("Common Name - Fully Qualified Domain Name. (e.g., \"www.domainnamegoeshere.com\")"
			+ ". Do not include the \"http://\" or \"https://\" prefixes in your common name. ")
	@Key("MELVILOR_DICOMSRV_SSL_COMMONNAME")
	String MELVILOR_DICOMSRV_SSL_COMMONNAME();

	@DefaultMessage("Company Name - Business name that owns this domain.")
	@Key("MELVILOR_DICOMSRV_SSL_COMPANY")
	String MELVILOR_DICOMSRV_SSL_COMPANY();

	@DefaultMessage("Country Abreviation - The two-letter International Organization for Standardization (ISO-) format country code for the country in which your organization is legally registered.")
	@Key("MELVILOR_DICOMSRV_SSL_COUNTRY")
	String MELVILOR_DICOMSRV_SSL_COUNTRY();

	/**
	 * Pairs with MELVILOR_DICOMSRV_SSL_COUNTRY, which states the same two-letter rule. If the
	 * accepted length changes, both texts need updating.
	 */
	@DefaultMessage("Country Abreviation must contain exactly 2 letters")
	@Key("MELVILOR_DICOMSRV_SSL_COUNTRY_TWO_LETTERS")
	String MELVILOR_DICOMSRV_SSL_COUNTRY_TWO_LETTERS();

	@DefaultMessage("Organization Unit - Department within organization. ie: Radiology")
	@Key("MELVILOR_DICOMSRV_SSL_ORGANIZATION")
	String MELVILOR_DICOMSRV_SSL_ORGANIZATION();

	@DefaultMessage("Restoring old certification.")
	@Key("MELVILOR_DICOMSRV_SSL_RESTORING")
	String MELVILOR_DICOMSRV_SSL_RESTORING();

	@DefaultMessage("Full State Name - Name of state, province, region, territory where your organization "
			+ "is located.  Please enter the full name. Do not abbreviate.")
	@Key("MELVILOR_DICOMSRV_SSL_STATE")
	String MELVILOR_DICOMSRV_SSL_STATE();

	@DefaultMessage("SSL Certificate has been successfully uploaded.")
	@Key("MELVILOR_DICOMSRV_SSL_UPLOADED")
	String MELVILOR_DICOMSRV_SSL_UPLOADED();

	/**
	 * Both pieces join into one sentence pair. The second piece starts without a leading space
	 * because the first ends with one.
	 */
	@DefaultMessage("WARNING: Restart of some system services will be necessary immediately after the upload. "
			+ "The system will be inaccessible for a few seconds while it restarts.")
	@Key("MELVILOR_DICOMSRV_SSL_UPLOAD_PREWARNING")
	String MELVILOR_DICOMSRV_SSL_UPLOAD_PREWARNING();

	@DefaultMessage("Default page")
	@Key("MELVILOR_DICOMSRV_STARTINGPAGE_DEFAULT")
	String MELVILOR_DICOMSRV_STARTINGPAGE_DEFAULT();

	@DefaultMessage("States")
	@Key("MELVILOR_DICOMSRV_STATES")
	String MELVILOR_DICOMSRV_STATES();

	@DefaultMessage("Custom")
	@Key("MELVILOR_DICOMSRV_STATES_CUSTOM")
	String MELVILOR_DICOMSRV_STATES_CUSTOM();

	@DefaultMessage("Default")
	@Key("MELVILOR_DICOMSRV_STATES_DEFAULT")
	String MELVILOR_DICOMSRV_STATES_DEFAULT();

	@DefaultMessage("The server ( in order to use modified States settings ) need to be restarted.")
	@Key("MELVILOR_DICOMSRV_STATES_SERVER_RESTART")
	String MELVILOR_DICOMSRV_STATES_SERVER_RESTART();

	@DefaultMessage("Study States")
	@Key("MELVILOR_DICOMSRV_STATES_STUDY")
	String MELVILOR_DICOMSRV_STATES_STUDY();

	@DefaultMessage("Storage AE title")
	@Key("MELVILOR_DICOMSRV_STORAGE_AE")
	String MELVILOR_DICOMSRV_STORAGE_AE();

	@DefaultMessage("Storescu flag")
	@Key("MELVILOR_DICOMSRV_STORESCU_FLAG")
	String MELVILOR_DICOMSRV_STORESCU_FLAG();

	@DefaultMessage("Study Operation")
	@Key("MELVILOR_DICOMSRV_STUDY_OPERATION_SETTINGS")
	String MELVILOR_DICOMSRV_STUDY_OPERATION_SETTINGS();

	@DefaultMessage("Suffix")
	@Key("MELVILOR_DICOMSRV_SUFFIX")
	String MELVILOR_DICOMSRV_SUFFIX();

	@DefaultMessage("Authentication agent")
	@Key("MELVILOR_DICOMSRV_SYSTEM_AUTH_TARGET")
	String MELVILOR_DICOMSRV_SYSTEM_AUTH_TARGET();

	@DefaultMessage("System")
	@Key("MELVILOR_DICOMSRV_SYSTEM_SETTINGS")
	String MELVILOR_DICOMSRV_SYSTEM_SETTINGS();

	@DefaultMessage("TCP port")
	@Key("MELVILOR_DICOMSRV_TCP_PORT")
	String MELVILOR_DICOMSRV_TCP_PORT();

	@DefaultMessage("Timeouts")
	@Key("MELVILOR_DICOMSRV_TIMER_SETTINGS")
	String MELVILOR_DICOMSRV_TIMER_SETTINGS();

	@DefaultMessage("Time format")
	@Key("MELVILOR_DICOMSRV_TIME_FORMAT")
	String MELVILOR_DICOMSRV_TIME_FORMAT();

	@DefaultMessage("Time interval format")
	@Key("MELVILOR_DICOMSRV_TIME_INTERVAL_FORMAT")
	String MELVILOR_DICOMSRV_TIME_INTERVAL_FORMAT();

	@DefaultMessage("Server Configuration")
	@Key("MELVILOR_DICOMSRV_TITLE")
	String MELVILOR_DICOMSRV_TITLE();

	@DefaultMessage("TLS port")
	@Key("MELVILOR_DICOMSRV_TLS_PORT")
	String MELVILOR_DICOMSRV_TLS_PORT();

	/**
	 * The minimum of 1 hour is stated only in the label; nothing in this interface enforces it.
	 */
	@DefaultMessage("Purge time of Transactions (hours, min. 1)")
	@Key("MELVILOR_DICOMSRV_TRANSACTION_PURGE")
	String MELVILOR_DICOMSRV_TRANSACTION_PURGE();

	@DefaultMessage("Prepare mode for local priors")
	@Key("MELVILOR_DICOMSRV_UNAGE_LOCAL_PRIORS")
	String MELVILOR_DICOMSRV_UNAGE_LOCAL_PRIORS();

	@DefaultMessage("Undownloaded media export files")
	@Key("MELVILOR_DICOMSRV_UNDOWNLOADED_MEDIA_EXPORT")
	String MELVILOR_DICOMSRV_UNDOWNLOADED_MEDIA_EXPORT();

	@DefaultMessage("Upload custom banner")
	@Key("MELVILOR_DICOMSRV_UPLOAD_BANNER")
	String MELVILOR_DICOMSRV_UPLOAD_BANNER();

	@DefaultMessage("Upload banner")
	@Key("MELVILOR_DICOMSRV_UPLOAD_BANNER_BUTTON")
	String MELVILOR_DICOMSRV_UPLOAD_BANNER_BUTTON();

	/**
	 * The listed extensions are what the user is told. Keep them in step with whichever check
	 * rejects the file, or the message will contradict the result.
	 */
	@DefaultMessage("Only *.gif, *.png or *.jpg files are allowed")
	@Key("MELVILOR_DICOMSRV_UPLOAD_BANNER_ERROR_FORMAT")
	String MELVILOR_DICOMSRV_UPLOAD_BANNER_ERROR_FORMAT();

	@DefaultMessage("Select a gif, png or jpg file")
	@Key("MELVILOR_DICOMSRV_UPLOAD_BANNER_SELECT")
	String MELVILOR_DICOMSRV_UPLOAD_BANNER_SELECT();

	@DefaultMessage("Upload Bundle")
	@Key("MELVILOR_DICOMSRV_UPLOAD_BUNDLE")
	String MELVILOR_DICOMSRV_UPLOAD_BUNDLE();

	@DefaultMessage("Upload custom logo")
	@Key("MELVILOR_DICOMSRV_UPLOAD_LOGO")
	String MELVILOR_DICOMSRV_UPLOAD_LOGO();

	@DefaultMessage("Upload logo")
	@Key("MELVILOR_DICOMSRV_UPLOAD_LOGO_BUTTON")
	String MELVILOR_DICOMSRV_UPLOAD_LOGO_BUTTON();

	@DefaultMessage("No file selected")
	@Key("MELVILOR_DICOMSRV_UPLOAD_NO_FILE")
	String MELVILOR_DICOMSRV_UPLOAD_NO_FILE();

	@DefaultMessage("Upload SSL Certification")
	@Key("MELVILOR_DICOMSRV_UPLOAD_SSL_CERT")
	String MELVILOR_DICOMSRV_UPLOAD_SSL_CERT();

	/**
	 * Same as the banner format message: the .pem rule stated here has to match the upload check.
	 */
	@DefaultMessage("Only *.pem files are allowed")
	@Key("MELVILOR_DICOMSRV_UPLOAD_SSL_ERROR_FORMAT")
	String MELVILOR_DICOMSRV_UPLOAD_SSL_ERROR_FORMAT();

	@DefaultMessage("Validating Private key failed.")
	@Key("MELVILOR_DICOMSRV_UPLOAD_SSL_PRIVKEY_CHECK_PROBLEM")
	String MELVILOR_DICOMSRV_UPLOAD_SSL_PRIVKEY_CHECK_PROBLEM();

	@DefaultMessage("Private key file does not exist.")
	@Key("MELVILOR_DICOMSRV_UPLOAD_SSL_PRIVKEY_PROBLEM")
	String MELVILOR_DICOMSRV_UPLOAD_SSL_PRIVKEY_PROBLEM();

	@DefaultMessage("Select the SSL Certification Bundle (ca-bundle.pem) ")
	@Key("MELVILOR_DICOMSRV_UPLOAD_SSL_SELECT")
	String MELVILOR_DICOMSRV_UPLOAD_SSL_SELECT();

	@DefaultMessage("Upper case")
	@Key("MELVILOR_DICOMSRV_UPPER_CASE")
	String MELVILOR_DICOMSRV_UPPER_CASE();

	@DefaultMessage("User Actions")
	@Key("MELVILOR_DICOMSRV_USER_ACTIONS")
	String MELVILOR_DICOMSRV_USER_ACTIONS();

	@DefaultMessage("User actions'' names in HTTP outbound interface")
	@Key("MELVILOR_DICOMSRV_USER_ACTIONS_DETAILED")
	String MELVILOR_DICOMSRV_USER_ACTIONS_DETAILED();

	@DefaultMessage("Use PersonName filter")
	@Key("MELVILOR_DICOMSRV_USE_PERSON_NAME_FILTER")
	String MELVILOR_DICOMSRV_USE_PERSON_NAME_FILTER();

	@DefaultMessage("Default viewer version")
	@Key("MELVILOR_DICOMSRV_VIEWERVERSION_DEFAULT")
	String MELVILOR_DICOMSRV_VIEWERVERSION_DEFAULT();

	@DefaultMessage("Wait timeout")
	@Key("MELVILOR_DICOMSRV_WAIT_TIMEOUT")
	String MELVILOR_DICOMSRV_WAIT_TIMEOUT();

	/**
	 * <BR> splits the warning over two lines only when rendered as HTML. As plain text the tag
	 * appears literally.
	 */
	@DefaultMessage("Warning: restarting the server<BR>will cause current uploads to abort!")
	@Key("MELVILOR_DICOMSRV_WARNING_RESTART")
	String MELVILOR_DICOMSRV_WARNING_RESTART();

	@DefaultMessage("Web Viewer Acknowledgement Message")
	@Key("MELVILOR_DICOMSRV_WEBVIEWER_ACKNOWLEDGE_MESSAGE")
	String MELVILOR_DICOMSRV_WEBVIEWER_ACKNOWLEDGE_MESSAGE();

	@DefaultMessage("Web viewer type")
	@Key("MELVILOR_DICOMSRV_WEBVIEWER_TYPE")
	String MELVILOR_DICOMSRV_WEBVIEWER_TYPE();

	@DefaultMessage("Web Server")
	@Key("MELVILOR_DICOMSRV_WEB_SERVER_SETTINGS")
	String MELVILOR_DICOMSRV_WEB_SERVER_SETTINGS();

	@DefaultMessage("Categories")
	@Key("MELVILOR_DICOM_CATEGORIES")
	String MELVILOR_DICOM_CATEGORIES();

	@DefaultMessage("Category")
	@Key("MELVILOR_DICOM_CATEGORY")
	String MELVILOR_DICOM_CATEGORY();

	/**
	 * The arguments fill the placeholders by parameter position: {0} (restartTarget) goes inside
	 * the FontErrorLight span and {1} (details) after two line breaks. The span and <BR> tags only
	 * take effect when the string is rendered as HTML. A translation may move the placeholders but
	 * must keep the same numbers.
	 */
	@DefaultMessage("Configuration has changed.<BR>Restart<span class=FontErrorLight>{0}</span> now.<BR><BR>{1}")
	@Key("MELVILOR_DICOM_CONFIG_CHANGED_RESTART")
	String MELVILOR_DICOM_CONFIG_CHANGED_RESTART(String restartTarget, String details);

	@DefaultMessage("Confirm delete")
	@Key("MELVILOR_DICOM_CONFIRM_DELETE")
	String MELVILOR_DICOM_CONFIRM_DELETE();

	/**
	 * {0} receives the only argument. A translation that leaves out the placeholder shows the
	 * message without the name and raises no error.
	 */
	@DefaultMessage("Are you sure you want to delete category {0} ?")
	@Key("MELVILOR_DICOM_DELETE_CONFIRMATION")
	String MELVILOR_DICOM_DELETE_CONFIRMATION(String categoryName);

	@DefaultMessage("Are you sure you want to delete device {0}?")
	@Key("MELVILOR_DICOM_DELETE_DEVICE_MSG")
	String MELVILOR_DICOM_DELETE_DEVICE_MSG(String deviceName);

	@DefaultMessage("Are you sure you want to delete the QR filter for the device {0} ?")
	@Key("MELVILOR_DICOM_DELETE_QRFILTER_CONFIRMATION")
	String MELVILOR_DICOM_DELETE_QRFILTER_CONFIRMATION(String deviceName);

	@DefaultMessage("Some devices are assigned to this category. Remove these assignments before deleting the category {0}")
	@Key("MELVILOR_DICOM_DEVICES_ASSISGNED_CATEGORY")
	String MELVILOR_DICOM_DEVICES_ASSISGNED_CATEGORY(String categoryName);

	@DefaultMessage("Category Name")
	@Key("MELVILOR_DICOM_DEVICE_CATEGORY_NAME")
	String MELVILOR_DICOM_DEVICE_CATEGORY_NAME();

	@DefaultMessage("Parent Category")
	@Key("MELVILOR_DICOM_DEVICE_CATEGORY_PARENT")
	String MELVILOR_DICOM_DEVICE_CATEGORY_PARENT();

	@DefaultMessage("Connections")
	@Key("MELVILOR_DICOM_DEVICE_CATEGORY_RESNO")
	String MELVILOR_DICOM_DEVICE_CATEGORY_RESNO();

	/**
	 * The trailing <BR> makes text appended after this heading start on a new line when shown as
	 * HTML.
	 */
	@DefaultMessage("Warning: the following actions use this device as their only target, so deleting the device will also delete these actions:<BR>")
	@Key("MELVILOR_DICOM_DEVICE_DELETE_WARNING")
	String MELVILOR_DICOM_DEVICE_DELETE_WARNING();

	/**
	 * {0}, {1} and {2} take action, ownerName and listName in parameter order. Each entry ends in
	 * <BR> so several of them can be appended one per line.
	 */
	@DefaultMessage("{0} for {1}''s \"{2}\" list <BR>")
	@Key("MELVILOR_DICOM_DEVICE_DELETE_WARNING_LISTS")
	String MELVILOR_DICOM_DEVICE_DELETE_WARNING_LISTS(String action, String ownerName, String listName);

	@DefaultMessage("Dotcom Settings and Validation")
	@Key("MELVILOR_DICOM_DOTCOM_SECTION_NAME")
	String MELVILOR_DICOM_DOTCOM_SECTION_NAME();

	@DefaultMessage("Farm Servers and Validation")
	@Key("MELVILOR_DICOM_FARM_SECTION_NAME")
	String MELVILOR_DICOM_FARM_SECTION_NAME();

	@DefaultMessage("Check HL7 Config")
	@Key("MELVILOR_DICOM_HL7_CHECK_CONFIG")
	String MELVILOR_DICOM_HL7_CHECK_CONFIG();

	@DefaultMessage("HL7 Messages")
	@Key("MELVILOR_DICOM_HL7_MESSAGES")
	String MELVILOR_DICOM_HL7_MESSAGES();

	@DefaultMessage("ID")
	@Key("MELVILOR_DICOM_ID")
	String MELVILOR_DICOM_ID();

	@DefaultMessage("IP/Host")
	@Key("MELVILOR_DICOM_IP_HOST")
	String MELVILOR_DICOM_IP_HOST();

	/**
	 * The 5-day limit and the zero-or-negative rule exist only in this text. A messages interface
	 * validates nothing, so this wording must be kept in step with wherever the timeout is
	 * actually checked.
	 */
	@DefaultMessage("Maximum timeout is 5 days. If timeout is 0 or negative device will be enabled.")
	@Key("MELVILOR_DICOM_MAXIMUM_TIMEOUT_MSG")
	String MELVILOR_DICOM_MAXIMUM_TIMEOUT_MSG();

	@DefaultMessage("Max. Conn.")
	@Key("MELVILOR_DICOM_MAX_CONN")
	String MELVILOR_DICOM_MAX_CONN();

	@DefaultMessage("Order Flow")
	@Key("MELVILOR_DICOM_ORDER_FLOW")
	String MELVILOR_DICOM_ORDER_FLOW();

    /**
     *  Port
     */
    @DefaultMessage("Port")
    @Key("MELVILOR_DICOM_PORT")
    String MELVILOR_DICOM_PORT();

    /**
     *  DICOM printer config file
     */
    @DefaultMessage("DICOM printer config file")
    @Key("MELVILOR_DICOM_PRINTER_CONFIG")
    String MELVILOR_DICOM_PRINTER_CONFIG();

    /**
     *  Problem with delete
     */
    @DefaultMessage("Problem with delete")
    @Key("MELVILOR_DICOM_PROBLEM_DELETE")
    String MELVILOR_DICOM_PROBLEM_DELETE();

    /**
     *  Promiscuous mode
     */
    @DefaultMessage("Promiscuous mode")
    @Key("MELVILOR_DICOM_PROMISCUOUS_MODE")
    String MELVILOR_DICOM_PROMISCUOUS_MODE();

    /**
     *  Services enabled for unregistered devices
     */
    @DefaultMessage("Services enabled for unregistered devices")
    @Key("MELVILOR_DICOM_PROMISCUOUS_SERVICES")
    String MELVILOR_DICOM_PROMISCUOUS_SERVICES();

    /**
     *  Protocol
     */
    @DefaultMessage("Protocol")
    @Key("MELVILOR_DICOM_PROTOCOL")
    String MELVILOR_DICOM_PROTOCOL();

    /**
     *  Recollect Dotcom Info
     */
    @DefaultMessage("Recollect Dotcom Info")
    @Key("MELVILOR_DICOM_RECOLLECT_DOTCOM")
    String MELVILOR_DICOM_RECOLLECT_DOTCOM();

    /**
     *  Recollect Dotcom Info Succeeded
     */
    @DefaultMessage("Recollect Dotcom Info Succeeded")
    @Key("MELVILOR_DICOM_RECOLLECT_DOTCOM_SUCCEEDED")
    String MELVILOR_DICOM_RECOLLECT_DOTCOM_SUCCEEDED();

    /**
     *  Collecting Dotcom information from some devices failed, using a previous configuration for the affected devices. See the logs for details.
     */
    @DefaultMessage("Collecting Dotcom information from some devices failed, using a previous configuration for the affected devices. See the logs for details.")
    @Key("MELVILOR_DICOM_RECOLLECT_DOTCOM_WARNING")
    String MELVILOR_DICOM_RECOLLECT_DOTCOM_WARNING();

    /**
     *  Refresh IP Addresses
     */
    @DefaultMessage("Refresh IP Addresses")
    @Key("MELVILOR_DICOM_REFRESH_IP")
    String MELVILOR_DICOM_REFRESH_IP();

    /**
     *  Report Flow
     */
    @DefaultMessage("Report Flow")
    @Key("MELVILOR_DICOM_REPORT_FLOW")
    String MELVILOR_DICOM_REPORT_FLOW();

    /**
     *  Are you sure you want to save a new QR filter for the device {0} ?
     */
    @DefaultMessage("Are you sure you want to save a new QR filter for the device {0} ?")
    @Key("MELVILOR_DICOM_SAVE_QRFILTER_CONFIRMATION")
    String MELVILOR_DICOM_SAVE_QRFILTER_CONFIRMATION(String deviceName);

    /**
     *  DICOM Services
     */
    @DefaultMessage("DICOM Services")
    @Key("MELVILOR_DICOM_SERVICES")
    String MELVILOR_DICOM_SERVICES();

    /**
     *  General
     */
    @DefaultMessage("General")
    @Key("MELVILOR_DICOM_SERVICES_GENERAL")
    String MELVILOR_DICOM_SERVICES_GENERAL();

    /**
     *  from {0} days to {1} days
     */
    @DefaultMessage("from {0} days to {1} days")
    @Key("MELVILOR_DICOM_SERVICES_MW_CHECK_FORM")
    String MELVILOR_DICOM_SERVICES_MW_CHECK_FORM(String fromDays, String toDays);

    /**
     *  Modality worklist check
     */
    @DefaultMessage("Modality worklist check")
    @Key("MELVILOR_DICOM_SERVICES_MW_CHECK_LABEL")
    String MELVILOR_DICOM_SERVICES_MW_CHECK_LABEL();

    /**
     *  Set timeout
     */
    @DefaultMessage("Set timeout")
    @Key("MELVILOR_DICOM_SET_TIMEOUT")
    String MELVILOR_DICOM_SET_TIMEOUT();

    /**
     *  Set timeout for device {0}
     */
    @DefaultMessage("Set timeout for device {0}")
    @Key("MELVILOR_DICOM_SET_TIMEOUT_DEVICE")
    String MELVILOR_DICOM_SET_TIMEOUT_DEVICE(String deviceName);

    /**
     *  Show Dotcom Hierarchy
     */
    @DefaultMessage("Show Dotcom Hierarchy")
    @Key("MELVILOR_DICOM_SHOW_DOTCOM_HIERARCHY")
    String MELVILOR_DICOM_SHOW_DOTCOM_HIERARCHY();

    /**
     *  Show Full Site Structure
     */
    @DefaultMessage("Show Full Site Structure")
    @Key("MELVILOR_DICOM_SHOW_FULLSITE_STRUCTURE")
    String MELVILOR_DICOM_SHOW_FULLSITE_STRUCTURE();

    /**
     *  Sorter VMD
     */
    @DefaultMessage("Sorter VMD")
    @Key("MELVILOR_DICOM_SORTER_VMD")
    String MELVILOR_DICOM_SORTER_VMD();

    /**
     *  Type
     */
    @DefaultMessage("Type")
    @Key("MELVILOR_DICOM_TYPE")
    String MELVILOR_DICOM_TYPE();

    /**
     *  Validate Dotcom Devices
     */
    @DefaultMessage("Validate Dotcom Devices")
    @Key("MELVILOR_DICOM_VALIDATE_DOTCOM")
    String MELVILOR_DICOM_VALIDATE_DOTCOM();

    /**
     *  Validate Farm Servers
     */
    @DefaultMessage("Validate Farm Servers")
    @Key("MELVILOR_DICOM_VALIDATE_FARM")
    String MELVILOR_DICOM_VALIDATE_FARM();

    /**
     *  ECHO Result
     */
    @DefaultMessage("ECHO Result")
    @Key("MELVILOR_ECHO_ECHO_RESULT")
    String MELVILOR_ECHO_ECHO_RESULT();

    /**
     *  PING Result
     */
    @DefaultMessage("PING Result")
    @Key("MELVILOR_ECHO_PING_RESULT")
    String MELVILOR_ECHO_PING_RESULT();

    /**
     *  Send ECHO to {0}
     */
    @DefaultMessage("Send ECHO to {0}")
    @Key("MELVILOR_ECHO_SEND_ECHO_TO")
    String MELVILOR_ECHO_SEND_ECHO_TO(String deviceName);

    /**
     *  Send PING to {0}
     */
    @DefaultMessage("Send PING to {0}")
    @Key("MELVILOR_ECHO_SEND_PING_TO")
    String MELVILOR_ECHO_SEND_PING_TO(String deviceName);

    /**
     *  DICOM Devices
     */
    @DefaultMessage("DICOM Devices")
    @Key("MELVILOR_ECHO_TITLE")
    String MELVILOR_ECHO_TITLE();

    /**
     *  Edit {0}
     */
    @DefaultMessage("Edit {0}")
    @Key("MELVILOR_EDITDEVICE")
    String MELVILOR_EDITDEVICE(String deviceName);

    /**
     *  Access control
     */
    @DefaultMessage("Access control")
    @Key("MELVILOR_EDITDEVICE_ACCESS_CONTROL")
    String MELVILOR_EDITDEVICE_ACCESS_CONTROL();

    /**
     *  Acknowledgement
     */
    @DefaultMessage("Acknowledgement")
    @Key("MELVILOR_EDITDEVICE_ACKNOWLEDGEMENT")
    String MELVILOR_EDITDEVICE_ACKNOWLEDGEMENT();

    /**
     *  AE Title
     */
    @DefaultMessage("AE Title")
    @Key("MELVILOR_EDITDEVICE_AE")
    String MELVILOR_EDITDEVICE_AE();

    /**
     *  AutoFwd
     */
    @DefaultMessage("AutoFwd")
    @Key("MELVILOR_EDITDEVICE_AUTOFWD")
    String MELVILOR_EDITDEVICE_AUTOFWD();

    /**
     *  AutoGet
     */
    @DefaultMessage("AutoGet")
    @Key("MELVILOR_EDITDEVICE_AUTOGET")
    String MELVILOR_EDITDEVICE_AUTOGET();

    /**
     *  AutoRtv
     */
    @DefaultMessage("AutoRtv")
    @Key("MELVILOR_EDITDEVICE_AUTORTV")
    String MELVILOR_EDITDEVICE_AUTORTV();

    /**
     *  Commit
     */
    @DefaultMessage("Commit")
    @Key("MELVILOR_EDITDEVICE_COMMIT")
    String MELVILOR_EDITDEVICE_COMMIT();

    /**
     *  Task Limits
     */
    @DefaultMessage("Task Limits")
    @Key("MELVILOR_EDITDEVICE_CONNECTIONS")
    String MELVILOR_EDITDEVICE_CONNECTIONS();

    /**
     *  Dicom services/settings
     */
    @DefaultMessage("Dicom services/settings")
    @Key("MELVILOR_EDITDEVICE_DICOM_SERVICES_SETTINGS")
    String MELVILOR_EDITDEVICE_DICOM_SERVICES_SETTINGS();

    /**
     *  Editing {0}
     */
    @DefaultMessage("Editing {0}")
    @Key("MELVILOR_EDITDEVICE_EDITING")
    String MELVILOR_EDITDEVICE_EDITING(String deviceName);

    /**
     *  ID
     */
    @DefaultMessage("ID")
    @Key("MELVILOR_EDITDEVICE_ID")
    String MELVILOR_EDITDEVICE_ID();

    /**
     *  Inbound 
     */
    @DefaultMessage("Inbound ")
    @Key("MELVILOR_EDITDEVICE_INBOUND")
    String MELVILOR_EDITDEVICE_INBOUND();

    /**
     *  Invalid device ({0}) specified!
     */
    @DefaultMessage("Invalid device ({0}) specified!")
    @Key("MELVILOR_EDITDEVICE_INVALID_DEVICE")
    String MELVILOR_EDITDEVICE_INVALID_DEVICE(String deviceName);

    /**
     *  Maximum
     */
    @DefaultMessage("Maximum")
    @Key("MELVILOR_EDITDEVICE_MAX_CONNECTIONS")
    String MELVILOR_EDITDEVICE_MAX_CONNECTIONS();

    /**
     *  Registration
     */
    @DefaultMessage("Registration")
    @Key("MELVILOR_EDITDEVICE_MAX_CONNECTIONS_DBASEREG")
    String MELVILOR_EDITDEVICE_MAX_CONNECTIONS_DBASEREG();

    /**
     *  DICOM Out
     */
    @DefaultMessage("DICOM Out")
    @Key("MELVILOR_EDITDEVICE_MAX_CONNECTIONS_DICOM")
    String MELVILOR_EDITDEVICE_MAX_CONNECTIONS_DICOM();

    /**
     *  HTTP Out
     */
    @DefaultMessage("HTTP Out")
    @Key("MELVILOR_EDITDEVICE_MAX_CONNECTIONS_HTTP")
    String MELVILOR_EDITDEVICE_MAX_CONNECTIONS_HTTP();

    /**
     *  Store Data In
     */
    @DefaultMessage("Store Data In")
    @Key("MELVILOR_EDITDEVICE_MAX_CONNECTIONS_REG")
    String MELVILOR_EDITDEVICE_MAX_CONNECTIONS_REG();

    /**
     *  MPPS
     */
    @DefaultMessage("MPPS")
    @Key("MELVILOR_EDITDEVICE_MPPS")
    String MELVILOR_EDITDEVICE_MPPS();

    /**
     *  MWL
     */
    @DefaultMessage("MWL")
    @Key("MELVILOR_EDITDEVICE_MWL")
    String MELVILOR_EDITDEVICE_MWL();

    /**
     *  No device specified!
     */
    @DefaultMessage("No device specified!")
    @Key("MELVILOR_EDITDEVICE_NO_DEVICE_SPECIFIED")
    String MELVILOR_EDITDEVICE_NO_DEVICE_SPECIFIED();

    /**
     *  Outbound
     */
    @DefaultMessage("Outbound")
    @Key("MELVILOR_EDITDEVICE_OUTBOUND")
    String MELVILOR_EDITDEVICE_OUTBOUND();

    /**
     *  P
     */
    @DefaultMessage("P")
    @Key("MELVILOR_EDITDEVICE_P")
    String MELVILOR_EDITDEVICE_P();

    /**
     *  Q/R
     */
    @DefaultMessage("Q/R")
    @Key("MELVILOR_EDITDEVICE_Q_R")
    String MELVILOR_EDITDEVICE_Q_R();

    /**
     *  Task Relative Priority
     */
    @DefaultMessage("Task Relative Priority")
    @Key("MELVILOR_EDITDEVICE_RELATIVE_PRIORITY")
    String MELVILOR_EDITDEVICE_RELATIVE_PRIORITY();

    /**
     *  ResMan
     */
    @DefaultMessage("ResMan")
    @Key("MELVILOR_EDITDEVICE_RESMAN")
    String MELVILOR_EDITDEVICE_RESMAN();

    /**
     *  Store
     */
    @DefaultMessage("Store")
    @Key("MELVILOR_EDITDEVICE_STORE")
    String MELVILOR_EDITDEVICE_STORE();

    /**
     *  Sync
     */
    @DefaultMessage("Sync")
    @Key("MELVILOR_EDITDEVICE_SYNC")
    String MELVILOR_EDITDEVICE_SYNC();

    /**
     *  U
     */
    @DefaultMessage("U")
    @Key("MELVILOR_EDITDEVICE_U")
    String MELVILOR_EDITDEVICE_U();

    /**
     *  UnEdit
     */
    @DefaultMessage("UnEdit")
    @Key("MELVILOR_EDITDEVICE_UNEDIT")
    String MELVILOR_EDITDEVICE_UNEDIT();

    /**
     *  Url
     */
    @DefaultMessage("Url")
    @Key("MELVILOR_EDITDEVICE_URL")
    String MELVILOR_EDITDEVICE_URL();

    /**
     *  Viewer settings
     */
    @DefaultMessage("Viewer settings")
    @Key("MELVILOR_EDITDEVICE_VIEWER_SETTINGS")
    String MELVILOR_EDITDEVICE_VIEWER_SETTINGS();

    /**
     *  VMD Upload
     */
    @DefaultMessage("VMD Upload")
    @Key("MELVILOR_EDITDEVICE_VMD_UPLOAD")
    String MELVILOR_EDITDEVICE_VMD_UPLOAD();

    /**
     *  Workstation ID
     */
    @DefaultMessage("Workstation ID")
    @Key("MELVILOR_EDITDEVICE_WORKSTATION_ID")
    String MELVILOR_EDITDEVICE_WORKSTATION_ID();

    /**
     *  Workstation settings
     */
    @DefaultMessage("Workstation settings")
    @Key("MELVILOR_EDITDEVICE_WORKSTATION_SETTINGS")
    String MELVILOR_EDITDEVICE_WORKSTATION_SETTINGS();

    /**
     *  {0} XML editor page{1}
     */
    @DefaultMessage("{0} XML editor page{1}")
    @Key("MELVILOR_EDITREPORTXML_HTMLPAGE_TITLE")
    String MELVILOR_EDITREPORTXML_HTMLPAGE_TITLE(String title, String pageSuffix);

    /**
     *  Layout XML editor - Layout type: {0}
     */
    @DefaultMessage("Layout XML editor - Layout type: {0}")
    @Key("MELVILOR_EDITREPORTXML_LAYOUT_XML_EDITOR")
    String MELVILOR_EDITREPORTXML_LAYOUT_XML_EDITOR(String layoutType);

    /**
     *  External Application {0}
     */
    @DefaultMessage("External Application {0}")
    @Key("MELVILOR_EXTERNAL_APPLICATION")
    String MELVILOR_EXTERNAL_APPLICATION(String applicationName);

    /**
     *  Application Launch In
     */
    @DefaultMessage("Application Launch In")
    @Key("MELVILOR_EXTERNAL_APPLICATION_LAUNCH_IN")
    String MELVILOR_EXTERNAL_APPLICATION_LAUNCH_IN();

    /**
     *  Multiple Studies
     */
    @DefaultMessage("Multiple Studies")
    @Key("MELVILOR_EXTERNAL_APPLICATION_MULTIPLE_STUDIES")
    String MELVILOR_EXTERNAL_APPLICATION_MULTIPLE_STUDIES();

    /**
     *  Application Name
     */
    @DefaultMessage("Application Name")
    @Key("MELVILOR_EXTERNAL_APPLICATION_NAME")
    String MELVILOR_EXTERNAL_APPLICATION_NAME();

    /**
     *  External Applications
     */
    @DefaultMessage("External Applications")
    @Key("MELVILOR_EXTERNAL_APPLICATION_SETTING")
    String MELVILOR_EXTERNAL_APPLICATION_SETTING();

    /**
     *  Application Type
     */
    @DefaultMessage("Application Type")
    @Key("MELVILOR_EXTERNAL_APPLICATION_TYPE")
    String MELVILOR_EXTERNAL_APPLICATION_TYPE();

    /**
     *  Application URL
     */
    @DefaultMessage("Application URL")
    @Key("MELVILOR_EXTERNAL_APPLICATION_URL")
    String MELVILOR_EXTERNAL_APPLICATION_URL();

    /**
     *  If timeout is 0 or negative, farm server will be enabled.
     */
    @DefaultMessage("If timeout is 0 or negative, farm server will be enabled.")
    @Key("MELVILOR_FARM_MAXIMUM_TIMEOUT_MSG")
    String MELVILOR_FARM_MAXIMUM_TIMEOUT_MSG();

    /**
     *  Set farm server disable period
     */
    @DefaultMessage("Set farm server disable period")
    @Key("MELVILOR_FARM_SET_DISABLE_PERIOD")
    String MELVILOR_FARM_SET_DISABLE_PERIOD();

    /**
     *  Set timeout for farm server {0}
     */
    @DefaultMessage("Set timeout for farm server {0}")
    @Key("MELVILOR_FARM_SET_TIMEOUT_DEVICE")
    String MELVILOR_FARM_SET_TIMEOUT_DEVICE(String serverName);

    /**
     *  Configuration file editor
     */
    @DefaultMessage("Configuration file editor")
    @Key("MELVILOR_FER_CFG_EDITOR")
    String MELVILOR_FER_CFG_EDITOR();

    /**
     *  Headings
     */
    @DefaultMessage("Headings")
    @Key("MELVILOR_FER_CFG_HEADINGS")
    String MELVILOR_FER_CFG_HEADINGS();

    /**
     *  Formatting rules
     */
    @DefaultMessage("Formatting rules")
    @Key("MELVILOR_FER_CFG_RULES")
    String MELVILOR_FER_CFG_RULES();

    /**
     *  External report formatting rules can only be configured at hub servers.
     */
    @DefaultMessage("External report formatting rules can only be configured at hub servers.")
    @Key("MELVILOR_FER_CWL_MESSAGE")
    String MELVILOR_FER_CWL_MESSAGE();

    /**
     *  According to the formatting rules the report object shall not be displayed.
     */
    @DefaultMessage("According to the formatting rules the report object shall not be displayed.")
    @Key("MELVILOR_FER_HIDDEN_REPORT")
    String MELVILOR_FER_HIDDEN_REPORT();

    /**
     *  Hide formatting details
     */
    @DefaultMessage("Hide formatting details")
    @Key("MELVILOR_FER_HIDE_OUTPUT")
    String MELVILOR_FER_HIDE_OUTPUT();

    /**
     *  The study has no external report
     */
    @DefaultMessage("The study has no external report")
    @Key("MELVILOR_FER_NO_EXTERNAL_REPORT")
    String MELVILOR_FER_NO_EXTERNAL_REPORT();

    /**
     *  Preview
     */
    @DefaultMessage("Preview")
    @Key("MELVILOR_FER_PREVIEW")
    String MELVILOR_FER_PREVIEW();

    /**
     *  External reports in study
     */
    @DefaultMessage("External reports in study")
    @Key("MELVILOR_FER_REPORT_LIST")
    String MELVILOR_FER_REPORT_LIST();

    /**
     *  Report structure
     */
    @DefaultMessage("Report structure")
    @Key("MELVILOR_FER_REPORT_STRUCTURE")
    String MELVILOR_FER_REPORT_STRUCTURE();

    /**
     *  Select HUB to continue: {0}
     */
    @DefaultMessage("Select HUB to continue: {0}")
    @Key("MELVILOR_FER_SELECT_HUB")
    String MELVILOR_FER_SELECT_HUB(String hubName);

    /**
     *  Select study
     */
    @DefaultMessage("Select study")
    @Key("MELVILOR_FER_SELECT_STUDY")
    String MELVILOR_FER_SELECT_STUDY();


    @Key("MELVILOR_FER_SHOW_OUTPUT")
    @DefaultMessage("Show formatting details")
    String MELVILOR_FER_SHOW_OUTPUT();

    /**
     * The \n is a Java escape, so the message holds a real line break between the two sentences.
     */
    @Key("MELVILOR_FER_UNSAVED_CHANGES")
    @DefaultMessage("You have unsaved changes.\nClick on ''Stay on this page'' to continue editing and save the changes.")
    String MELVILOR_FER_UNSAVED_CHANGES();

    /**
     * Messages without parameters always return the same text for a given locale.
     */
    @Key("MELVILOR_FORMAT_EXTERNAL_REPORTS_TITLE")
    @DefaultMessage("Format External Reports")
    String MELVILOR_FORMAT_EXTERNAL_REPORTS_TITLE();

    @Key("MELVILOR_GETDOTCOMCONFIG_COULD_NOT_COLLECT_DATA")
    @DefaultMessage("Could not collect Dotcom data!")
    String MELVILOR_GETDOTCOMCONFIG_COULD_NOT_COLLECT_DATA();

    @Key("MELVILOR_GETDOTCOMCONFIG_DATA_COLLECTED")
    @DefaultMessage("Dotcom Data collected")
    String MELVILOR_GETDOTCOMCONFIG_DATA_COLLECTED();

    @Key("MELVILOR_GETDOTCOMCONFIG_DATA_COLLECTED_MSG")
    @DefaultMessage("Dotcom Configuration has been successfully collected")
    String MELVILOR_GETDOTCOMCONFIG_DATA_COLLECTED_MSG();

    @Key("MELVILOR_GETDOTCOMCONFIG_HTLMPAGE_TITLE")
    @DefaultMessage("Collect Dotcom Configuration")
    String MELVILOR_GETDOTCOMCONFIG_HTLMPAGE_TITLE();


    @Key("MELVILOR_GROUPS")
    @DefaultMessage("Groups")
    String MELVILOR_GROUPS();
    /**
     * $$GRID$$ is plain text to GWT, not a {0}-style argument. The message is returned with the
     * token intact, and any replacement has to happen in the calling code.
     */
    @Key("MELVILOR_GROUPS_DELETE_DETAILS")
    @DefaultMessage("Delete $$GRID$$")
    String MELVILOR_GROUPS_DELETE_DETAILS();
    @Key("MELVILOR_GROUPS_EDIT_DETAILS")
    @DefaultMessage("Edit $$GRID$$")
    String MELVILOR_GROUPS_EDIT_DETAILS();
    @Key("MELVILOR_GROUPS_VIEW_DETAILS")
    @DefaultMessage("View details of $$GRID$$")
    String MELVILOR_GROUPS_VIEW_DETAILS();

    /**
     * The entities are literal characters in the returned string. They appear as angle brackets
     * only when the text is inserted as HTML, and as the raw &lt; and &gt; when set as plain text.
     */
    @Key("MELVILOR_HTML_TAG_WARNING")
    @DefaultMessage("Warning: the uploaded HTML fragment should NOT contain the opening &lt;HTML&gt; and &lt;BODY&gt; tags!")
    String MELVILOR_HTML_TAG_WARNING();


    @Key("MELVILOR_JOBS_DELETE_SELECTED_TASKS")
    @DefaultMessage("Delete selected tasks")
    String MELVILOR_JOBS_DELETE_SELECTED_TASKS();

    @Key("MELVILOR_JOBS_EDIT_SELECTED_TASKS")
    @DefaultMessage("Edit selected tasks")
    String MELVILOR_JOBS_EDIT_SELECTED_TASKS();

    @Key("MELVILOR_JOBS_HTMLPAGE_TITLE")
    @DefaultMessage("Taskd queues")
    String MELVILOR_JOBS_HTMLPAGE_TITLE();

    @Key("MELVILOR_JOBS_SCHEDULE_SELECTED_TASKS")
    @DefaultMessage("Schedule selected tasks")
    String MELVILOR_JOBS_SCHEDULE_SELECTED_TASKS();

    @Key("MELVILOR_JOBS_SUSPEND_SELECTED_TASKS")
    @DefaultMessage("Suspend selected tasks")
    String MELVILOR_JOBS_SUSPEND_SELECTED_TASKS();

    /**
     * This shares its default text with MELVILOR_LABELS_TABLE, but the two are separate keys and
     * are translated separately.
     */
    @Key("MELVILOR_JOBS_TABLE")
    @DefaultMessage("Table")
    String MELVILOR_JOBS_TABLE();

    @Key("MELVILOR_LABELS_ADD_NEW_CALCULATED_FIELDS")
    @DefaultMessage("Add New Calculated Field")
    String MELVILOR_LABELS_ADD_NEW_CALCULATED_FIELDS();
    @Key("MELVILOR_LABELS_ALT_DELETE")
    @DefaultMessage("Delete Calculated Field")
    String MELVILOR_LABELS_ALT_DELETE();
    @Key("MELVILOR_LABELS_ALT_RESET")
    @DefaultMessage("Delete Override Calculated Field")
    String MELVILOR_LABELS_ALT_RESET();
    @Key("MELVILOR_LABELS_CALCULATED_FIELDS")
    @DefaultMessage("Calculated Fields")
    String MELVILOR_LABELS_CALCULATED_FIELDS();
    /**
     * {0} is filled from the first parameter by position; the parameter's name plays no part. For
     * example, passing "Total" gives "You are about to delete the following calculated field:
     * Total ", including the trailing space.
     */
    @Key("MELVILOR_LABELS_DEL_CALCULATED")
    @DefaultMessage("You are about to delete the following calculated field: {0} ")
    String MELVILOR_LABELS_DEL_CALCULATED( String fieldName);
    /**
     * The argument comes first in the text. For example, passing "List" returns "List values "
     * with its trailing space, so callers that join strings should not add another space.
     */
    @Key("MELVILOR_LABELS_EDIT_VALUE_RANGE")
    @DefaultMessage("{0} values ")
    String MELVILOR_LABELS_EDIT_VALUE_RANGE( String range);
    /**
     * The trailing space belongs to the message and is returned as written.
     */
    @Key("MELVILOR_LABELS_ENFORCE_VALUE_RANGE")
    @DefaultMessage("Limit selection to List Values entries ")
    String MELVILOR_LABELS_ENFORCE_VALUE_RANGE();

    @Key("MELVILOR_LABELS_EPLS_TITLE")
    @DefaultMessage("Edit Page List Source")
    String MELVILOR_LABELS_EPLS_TITLE();
    @Key("MELVILOR_LABELS_HTMLPAGE_TITLE")
    @DefaultMessage("Label Setup")
    String MELVILOR_LABELS_HTMLPAGE_TITLE();
    @Key("MELVILOR_LABELS_ISE_TITLE")
    @DefaultMessage("Select filter source")
    String MELVILOR_LABELS_ISE_TITLE();
    @Key("MELVILOR_LABELS_IS_STRICT_ENUM")
    @DefaultMessage("Is Strict Enum")
    String MELVILOR_LABELS_IS_STRICT_ENUM();
    @Key("MELVILOR_LABELS_LABEL_PREFIX")
    @DefaultMessage("Label prefix")
    String MELVILOR_LABELS_LABEL_PREFIX();
    @Key("MELVILOR_LABELS_LIST_VALUES_TITLE")
    @DefaultMessage("List Values")
    String MELVILOR_LABELS_LIST_VALUES_TITLE();
    /**
     * This entry has the same default text as MELVILOR_LABELS_PREFIX_DOCTYPEUSER. The keys are kept
     * separate so each locale can word them differently, which is why they should not be merged
     * into one.
     */
    @Key("MELVILOR_LABELS_PREFIX_ACCESS")
    @DefaultMessage("User")
    String MELVILOR_LABELS_PREFIX_ACCESS();

    @Key("MELVILOR_LABELS_PREFIX_CALLBACKURL")
    @DefaultMessage("Callback")
    String MELVILOR_LABELS_PREFIX_CALLBACKURL();

    @Key("MELVILOR_LABELS_PREFIX_DOCTYPE")
    @DefaultMessage("Document Type")
    String MELVILOR_LABELS_PREFIX_DOCTYPE();
    /**
     * This shares its default text with MELVILOR_LABELS_PREFIX_GROUPS. Keeping two keys lets
     * translations differ by context.
     */
    @Key("MELVILOR_LABELS_PREFIX_DOCTYPEGROUP")
    @DefaultMessage("Group")
    String MELVILOR_LABELS_PREFIX_DOCTYPEGROUP();
    @Key("MELVILOR_LABELS_PREFIX_DOCTYPEUSER")
    @DefaultMessage("User")
    String MELVILOR_LABELS_PREFIX_DOCTYPEUSER();
    @Key("MELVILOR_LABELS_PREFIX_GROUPS")
    @DefaultMessage("Group")
    String MELVILOR_LABELS_PREFIX_GROUPS();
    @Key("MELVILOR_LABELS_PREFIX_LOCATION")
    @DefaultMessage("Location")
    String MELVILOR_LABELS_PREFIX_LOCATION();
    @Key("MELVILOR_LABELS_PREFIX_PRACTICE")
    @DefaultMessage("Practice")
    String MELVILOR_LABELS_PREFIX_PRACTICE();
    @Key("MELVILOR_LABELS_PREFIX_SCHEDULERDEVICE")
    @DefaultMessage("Device")
    String MELVILOR_LABELS_PREFIX_SCHEDULERDEVICE();
    @Key("MELVILOR_LABELS_PREFIX_SCHEDULERDEVICEPROCEDURE")
    @DefaultMessage("Device-Procedure")
    String MELVILOR_LABELS_PREFIX_SCHEDULERDEVICEPROCEDURE();
    @Key("MELVILOR_LABELS_PREFIX_SCHEDULERFACILITY")
    @DefaultMessage("Facility")
    String MELVILOR_LABELS_PREFIX_SCHEDULERFACILITY();
    @Key("MELVILOR_LABELS_PREFIX_SCHEDULERICD9")
    @DefaultMessage("ICD")
    String MELVILOR_LABELS_PREFIX_SCHEDULERICD9();
    @Key("MELVILOR_LABELS_PREFIX_SCHEDULERINSURER")
    @DefaultMessage("Ins. Prov.")
    String MELVILOR_LABELS_PREFIX_SCHEDULERINSURER();
    @Key("MELVILOR_LABELS_PREFIX_SCHEDULERORDER")
    @DefaultMessage("Order")
    String MELVILOR_LABELS_PREFIX_SCHEDULERORDER();
    /**
     * This shares its default text with MELVILOR_LABELS_PREFIX_SCHEDULERPATIENTINSURER. Each key is
     * translated on its own.
     */
    @Key("MELVILOR_LABELS_PREFIX_SCHEDULERORDERINSURER")
    @DefaultMessage("Insurance")
    String MELVILOR_LABELS_PREFIX_SCHEDULERORDERINSURER();
    @Key("MELVILOR_LABELS_PREFIX_SCHEDULERPATIENT")
    @DefaultMessage("Patient")
    String MELVILOR_LABELS_PREFIX_SCHEDULERPATIENT();
    @Key("MELVILOR_LABELS_PREFIX_SCHEDULERPATIENTINSURER")
    @DefaultMessage("Insurance")
    String MELVILOR_LABELS_PREFIX_SCHEDULERPATIENTINSURER();
    @Key("MELVILOR_LABELS_PREFIX_SCHEDULERPROCEDURE")
    @DefaultMessage("Procedure")
    String MELVILOR_LABELS_PREFIX_SCHEDULERPROCEDURE();
    @Key("MELVILOR_LABELS_PREFIX_SCHEDULERREFERRER")
    @DefaultMessage("Ref. Phys.")
    String MELVILOR_LABELS_PREFIX_SCHEDULERREFERRER();
    @Key("MELVILOR_LABELS_PREFIX_USERGROUP")
    @DefaultMessage("User-Group")
    String MELVILOR_LABELS_PREFIX_USERGROUP();
    @Key("MELVILOR_LABELS_PREFIX_USERLOCATION")
    @DefaultMessage("User-Location")
    String MELVILOR_LABELS_PREFIX_USERLOCATION();
    @Key("MELVILOR_LABELS_PREFIX_USERPRACTICE")
    @DefaultMessage("User-Practice")
    String MELVILOR_LABELS_PREFIX_USERPRACTICE();

    /**
     * For example, passing "Total" returns "Delete override calculated field Total to use factory
     * default preset". Translations must keep {0}, or the field name is dropped.
     */
    @Key("MELVILOR_LABELS_RESET_CALCULATED")
    @DefaultMessage("Delete override calculated field {0} to use factory default preset")
    String MELVILOR_LABELS_RESET_CALCULATED( String fieldName);

    @Key("MELVILOR_LABELS_SQL_NAME_TABLE")
    @DefaultMessage("SQL name of the table")
    String MELVILOR_LABELS_SQL_NAME_TABLE();

    @Key("MELVILOR_LABELS_TABLE")
    @DefaultMessage("Table")
    String MELVILOR_LABELS_TABLE();
    @Key("MELVILOR_LABELS_TABLENAME_ACCESS")
    @DefaultMessage("User Accounts")
    String MELVILOR_LABELS_TABLENAME_ACCESS();
    @Key("MELVILOR_LABELS_TABLENAME_ARCHIVE")
    @DefaultMessage("Archive table")
    String MELVILOR_LABELS_TABLENAME_ARCHIVE();

    @Key("MELVILOR_LABELS_TABLENAME_CACHESTATE")
    @DefaultMessage("Workstation cache state")
    String MELVILOR_LABELS_TABLENAME_CACHESTATE();

    @Key("MELVILOR_LABELS_TABLENAME_CALLBACKREGISTRY")
    @DefaultMessage("Callback Registry")
    String MELVILOR_LABELS_TABLENAME_CALLBACKREGISTRY();

    @Key("MELVILOR_LABELS_TABLENAME_CALLBACKURL")
    @DefaultMessage("Callback URL")
    String MELVILOR_LABELS_TABLENAME_CALLBACKURL();


    @Key("MELVILOR_LABELS_TABLENAME_DCOBJECT")
    @DefaultMessage("Object Information")
    String MELVILOR_LABELS_TABLENAME_DCOBJECT();
    @Key("MELVILOR_LABELS_TABLENAME_DCOBJECT_SERIE")
    @DefaultMessage("Series Information")
    String MELVILOR_LABELS_TABLENAME_DCOBJECT_SERIE();
    @Key("MELVILOR_LABELS_TABLENAME_DCREPORT")
    @DefaultMessage("Report Information")
    String MELVILOR_LABELS_TABLENAME_DCREPORT();
    @Key("MELVILOR_LABELS_TABLENAME_DCREPORT_MAIN")
    @DefaultMessage("Main Report Information")
    String MELVILOR_LABELS_TABLENAME_DCREPORT_MAIN();
    @Key("MELVILOR_LABELS_TABLENAME_DCSTUDY")
    @DefaultMessage("Study Information")
    String MELVILOR_LABELS_TABLENAME_DCSTUDY();
    @Key("MELVILOR_LABELS_TABLENAME_DEVICECAT")
    @DefaultMessage("Device Categories")
    String MELVILOR_LABELS_TABLENAME_DEVICECAT();
    @Key("MELVILOR_LABELS_TABLENAME_DOCTYPE")
    @DefaultMessage("Document Types")
    String MELVILOR_LABELS_TABLENAME_DOCTYPE();

    @Key("MELVILOR_LABELS_TABLENAME_DOCTYPEGROUP")
    @DefaultMessage("Document Type Group Rules")
    String MELVILOR_LABELS_TABLENAME_DOCTYPEGROUP();

    @Key("MELVILOR_LABELS_TABLENAME_DOCTYPEUSER")
    @DefaultMessage("Document Type User Rules")
    String MELVILOR_LABELS_TABLENAME_DOCTYPEUSER();

    @Key("MELVILOR_LABELS_TABLENAME_GROUPS")
    @DefaultMessage("Groups")
    String MELVILOR_LABELS_TABLENAME_GROUPS();

    @Key("MELVILOR_LABELS_TABLENAME_JOBS")
    @DefaultMessage("Jobs")
    String MELVILOR_LABELS_TABLENAME_JOBS();

    @Key("MELVILOR_LABELS_TABLENAME_JOBTRACKER")
    @DefaultMessage("Job Tracker")
    String MELVILOR_LABELS_TABLENAME_JOBTRACKER();

    @Key("MELVILOR_LABELS_TABLENAME_LOCATION")
    @DefaultMessage("Locations")
    String MELVILOR_LABELS_TABLENAME_LOCATION();

    @Key("MELVILOR_LABELS_TABLENAME_LOGS")
    @DefaultMessage("Log")
    String MELVILOR_LABELS_TABLENAME_LOGS();

    @Key("MELVILOR_LABELS_TABLENAME_MEDIA")
    @DefaultMessage("Media Import")
    String MELVILOR_LABELS_TABLENAME_MEDIA();

    @Key("MELVILOR_LABELS_TABLENAME_MPPS")
    @DefaultMessage("Procedure steps")
    String MELVILOR_LABELS_TABLENAME_MPPS();

    @Key("MELVILOR_LABELS_TABLENAME_ORDERS")
    @DefaultMessage("PACS - Orders")
    String MELVILOR_LABELS_TABLENAME_ORDERS();

    @Key("MELVILOR_LABELS_TABLENAME_PRACTICE")
    @DefaultMessage("Practices")
    String MELVILOR_LABELS_TABLENAME_PRACTICE();

    @Key("MELVILOR_LABELS_TABLENAME_QR")
    @DefaultMessage("External archive query information")
    String MELVILOR_LABELS_TABLENAME_QR();

    @Key("MELVILOR_LABELS_TABLENAME_SCHEDULERCOMBINEDPROCEDURE")
    @DefaultMessage("Scheduler Combined Procedure")
    String MELVILOR_LABELS_TABLENAME_SCHEDULERCOMBINEDPROCEDURE();
    @Key("MELVILOR_LABELS_TABLENAME_SCHEDULERDEVICE")
    @DefaultMessage("Scheduler Device")
    String MELVILOR_LABELS_TABLENAME_SCHEDULERDEVICE();
    @Key("MELVILOR_LABELS_TABLENAME_SCHEDULERDEVICEPROCEDURE")
    @DefaultMessage("Scheduler Device Procedure")
    String MELVILOR_LABELS_TABLENAME_SCHEDULERDEVICEPROCEDURE();
    @Key("MELVILOR_LABELS_TABLENAME_SCHEDULERFACILITY")
    @DefaultMessage("Scheduler Facility")
    String MELVILOR_LABELS_TABLENAME_SCHEDULERFACILITY();
    @Key("MELVILOR_LABELS_TABLENAME_SCHEDULERGENERATEDNUMBERS")
    @DefaultMessage("Scheduler Generated Numbers")
    String MELVILOR_LABELS_TABLENAME_SCHEDULERGENERATEDNUMBERS();


    @DefaultMessage("Scheduler ICD")
    @Key("MELVILOR_LABELS_TABLENAME_SCHEDULERICD9")
    String MELVILOR_LABELS_TABLENAME_SCHEDULERICD9();

    @DefaultMessage("Scheduler Insurer")
    @Key("MELVILOR_LABELS_TABLENAME_SCHEDULERINSURER")
    String MELVILOR_LABELS_TABLENAME_SCHEDULERINSURER();

    @DefaultMessage("Scheduler Order")
    @Key("MELVILOR_LABELS_TABLENAME_SCHEDULERORDER")
    String MELVILOR_LABELS_TABLENAME_SCHEDULERORDER();

    @DefaultMessage("Scheduler Order Insurer")
    @Key("MELVILOR_LABELS_TABLENAME_SCHEDULERORDERINSURER")
    String MELVILOR_LABELS_TABLENAME_SCHEDULERORDERINSURER();

    @DefaultMessage("Scheduler Order Referring Physician")
    @Key("MELVILOR_LABELS_TABLENAME_SCHEDULERORDERREFERRER")
    String MELVILOR_LABELS_TABLENAME_SCHEDULERORDERREFERRER();

    @DefaultMessage("Scheduler Patient")
    @Key("MELVILOR_LABELS_TABLENAME_SCHEDULERPATIENT")
    String MELVILOR_LABELS_TABLENAME_SCHEDULERPATIENT();

    @DefaultMessage("Scheduler Patient Insurer")
    @Key("MELVILOR_LABELS_TABLENAME_SCHEDULERPATIENTINSURER")
    String MELVILOR_LABELS_TABLENAME_SCHEDULERPATIENTINSURER();

    @DefaultMessage("Scheduler Procedure")
    @Key("MELVILOR_LABELS_TABLENAME_SCHEDULERPROCEDURE")
    String MELVILOR_LABELS_TABLENAME_SCHEDULERPROCEDURE();

    @DefaultMessage("Scheduler Procedure ICD")
    @Key("MELVILOR_LABELS_TABLENAME_SCHEDULERPROCEDUREICD9")
    String MELVILOR_LABELS_TABLENAME_SCHEDULERPROCEDUREICD9();

    @DefaultMessage("Scheduler Procedure Relationships")
    @Key("MELVILOR_LABELS_TABLENAME_SCHEDULERPROCEDUREINTERRELATION")
    String MELVILOR_LABELS_TABLENAME_SCHEDULERPROCEDUREINTERRELATION();

    @DefaultMessage("Scheduler Referring Physician")
    @Key("MELVILOR_LABELS_TABLENAME_SCHEDULERREFERRER")
    String MELVILOR_LABELS_TABLENAME_SCHEDULERREFERRER();

    @DefaultMessage("User Rights")
    @Key("MELVILOR_LABELS_TABLENAME_SEARCHUSEREFFECTIVERIGHTS")
    String MELVILOR_LABELS_TABLENAME_SEARCHUSEREFFECTIVERIGHTS();

    @DefaultMessage("Sub-jobs")
    @Key("MELVILOR_LABELS_TABLENAME_SUBJOBS")
    String MELVILOR_LABELS_TABLENAME_SUBJOBS();

    @DefaultMessage("DICOM Devices")
    @Key("MELVILOR_LABELS_TABLENAME_TARGET")
    String MELVILOR_LABELS_TABLENAME_TARGET();

    @DefaultMessage("Tasks")
    @Key("MELVILOR_LABELS_TABLENAME_TASKS")
    String MELVILOR_LABELS_TABLENAME_TASKS();

    @DefaultMessage("User Group")
    @Key("MELVILOR_LABELS_TABLENAME_USERGROUP")
    String MELVILOR_LABELS_TABLENAME_USERGROUP();

    @DefaultMessage("User Location")
    @Key("MELVILOR_LABELS_TABLENAME_USERLOCATION")
    String MELVILOR_LABELS_TABLENAME_USERLOCATION();

    @DefaultMessage("User Practice")
    @Key("MELVILOR_LABELS_TABLENAME_USERPRACTICE")
    String MELVILOR_LABELS_TABLENAME_USERPRACTICE();

    @DefaultMessage("Web Viewer Settings")
    @Key("MELVILOR_LABELS_TABLENAME_WEBVIEWERSETTINGS")
    String MELVILOR_LABELS_TABLENAME_WEBVIEWERSETTINGS();

    @DefaultMessage("Customize Labels")
    @Key("MELVILOR_LABELS_TITLE")
    String MELVILOR_LABELS_TITLE();

    @DefaultMessage("Banner image 500x50")
    @Key("MELVILOR_LOGOS_BANNER")
    String MELVILOR_LOGOS_BANNER();

    @DefaultMessage("Built-in default")
    @Key("MELVILOR_LOGOS_BUILT_DEFAULT")
    String MELVILOR_LOGOS_BUILT_DEFAULT();

    @DefaultMessage("Customize pages")
    @Key("MELVILOR_LOGOS_HTMLPAGE_TITLE")
    String MELVILOR_LOGOS_HTMLPAGE_TITLE();

    @DefaultMessage("Logo image 60x60")
    @Key("MELVILOR_LOGOS_LOGO")
    String MELVILOR_LOGOS_LOGO();

    @DefaultMessage("Skin name")
    @Key("MELVILOR_LOGOS_SKIN_NAME")
    String MELVILOR_LOGOS_SKIN_NAME();

    @DefaultMessage("Customize Skin and Logos")
    @Key("MELVILOR_LOGOS_TITLE")
    String MELVILOR_LOGOS_TITLE();

    @DefaultMessage("Upload new")
    @Key("MELVILOR_LOGOS_UPLOAD_NEW")
    String MELVILOR_LOGOS_UPLOAD_NEW();

    @DefaultMessage("Banner and/or Logo are uploaded.<BR>Please, restart your browser for checking result.")
    @Key("MELVILOR_LOGOS_UPLOAD_SUCCESS")
    String MELVILOR_LOGOS_UPLOAD_SUCCESS();

    @DefaultMessage("Web page style")
    @Key("MELVILOR_LOGOS_WEB_PAGE_STYLE")
    String MELVILOR_LOGOS_WEB_PAGE_STYLE();

    @DefaultMessage("Autocorrection Matching Criteria")
    @Key("MELVILOR_MERGE_AUTOCORRECTION_MATCHING_CRITERIA")
    String MELVILOR_MERGE_AUTOCORRECTION_MATCHING_CRITERIA();

    @DefaultMessage("Correction List Criteria")
    @Key("MELVILOR_MERGE_CORRECTION_LIST_CRITERIA")
    String MELVILOR_MERGE_CORRECTION_LIST_CRITERIA();

    @DefaultMessage("Default Correction Sources")
    @Key("MELVILOR_MERGE_DEFAULT_CORRECTION_SOURCES")
    String MELVILOR_MERGE_DEFAULT_CORRECTION_SOURCES();

    @DefaultMessage("Force Empty")
    @Key("MELVILOR_MERGE_EMPTY")
    String MELVILOR_MERGE_EMPTY();

    @DefaultMessage("Field")
    @Key("MELVILOR_MERGE_FIELD")
    String MELVILOR_MERGE_FIELD();

    @DefaultMessage("Merge Setup")
    @Key("MELVILOR_MERGE_HTMLPAGE_TITLE")
    String MELVILOR_MERGE_HTMLPAGE_TITLE();

    @DefaultMessage("Use Ctrl-click<BR>or Shift-click<BR>to select<BR>multiple values")
    @Key("MELVILOR_MERGE_MESSAGE_MULTIPLE")
    String MELVILOR_MERGE_MESSAGE_MULTIPLE();

    @DefaultMessage("Modality")
    @Key("MELVILOR_MERGE_MODALITY")
    String MELVILOR_MERGE_MODALITY();

    @DefaultMessage("Patient Matching Criteria")
    @Key("MELVILOR_MERGE_PATIENT_MATCHING_CRITERIA")
    String MELVILOR_MERGE_PATIENT_MATCHING_CRITERIA();

    @DefaultMessage("Patient Matching Hard Limit")
    @Key("MELVILOR_MERGE_PATIENT_MATCHING_HARD_LIMIT")
    String MELVILOR_MERGE_PATIENT_MATCHING_HARD_LIMIT();

    @DefaultMessage("The value could not be converted to a number")
    @Key("MELVILOR_MERGE_PATIENT_MATCHING_HARD_LIMIT_ERROR_FORMAT")
    String MELVILOR_MERGE_PATIENT_MATCHING_HARD_LIMIT_ERROR_FORMAT();

    @DefaultMessage("The value should not be negative")
    @Key("MELVILOR_MERGE_PATIENT_MATCHING_HARD_LIMIT_ERROR_NEGATIVE")
    String MELVILOR_MERGE_PATIENT_MATCHING_HARD_LIMIT_ERROR_NEGATIVE();

    @DefaultMessage("Patient Matching Field Rules")
    @Key("MELVILOR_MERGE_PATIENT_MATCHING_RULES")
    String MELVILOR_MERGE_PATIENT_MATCHING_RULES();

    @DefaultMessage("Invalid rule line detected (unknown rule type: {0}) at line {1}")
    @Key("MELVILOR_MERGE_PATIENT_MATCHING_RULES_ERROR_INVALID_RULE")
    String MELVILOR_MERGE_PATIENT_MATCHING_RULES_ERROR_INVALID_RULE(String ruleType, String line);

    @DefaultMessage("Corrupted (invalid filter start) filterString detected at line {0} ")
    @Key("MELVILOR_MERGE_PATIENT_MATCHING_RULES_ERROR_INVALID_START")
    String MELVILOR_MERGE_PATIENT_MATCHING_RULES_ERROR_INVALID_START(String line);

    @DefaultMessage("Corrupted (no equals character) filter description detected at line {0}")
    @Key("MELVILOR_MERGE_PATIENT_MATCHING_RULES_ERROR_NOEQUALS")
    String MELVILOR_MERGE_PATIENT_MATCHING_RULES_ERROR_NOEQUALS(String line);

    @DefaultMessage("Invalid rule line detected (no filters) at line {0}")
    @Key("MELVILOR_MERGE_PATIENT_MATCHING_RULES_ERROR_NOFILTERS")
    String MELVILOR_MERGE_PATIENT_MATCHING_RULES_ERROR_NOFILTERS(String line);

    @DefaultMessage("SkipMatchingFieldRule error (must be single field) at line {0}")
    @Key("MELVILOR_MERGE_PATIENT_MATCHING_RULES_ERROR_SKIP_NOT_SINGLE")
    String MELVILOR_MERGE_PATIENT_MATCHING_RULES_ERROR_SKIP_NOT_SINGLE(String line);

    @DefaultMessage("Corrupted (unclosed quote) filterString detected at line {0}")
    @Key("MELVILOR_MERGE_PATIENT_MATCHING_RULES_ERROR_UNCLOSED")
    String MELVILOR_MERGE_PATIENT_MATCHING_RULES_ERROR_UNCLOSED(String line);

    @DefaultMessage("RIS")
    @Key("MELVILOR_MERGE_RIS")
    String MELVILOR_MERGE_RIS();

    @DefaultMessage("Scheduler: Device Matching Criteria")
    @Key("MELVILOR_MERGE_SCHEDULER_DEVICE_MATCHING_CRITERIA")
    String MELVILOR_MERGE_SCHEDULER_DEVICE_MATCHING_CRITERIA();

    @DefaultMessage("Scheduler: Patient Matching Criteria")
    @Key("MELVILOR_MERGE_SCHEDULER_PATIENTE_MATCHING_CRITERIA")
    String MELVILOR_MERGE_SCHEDULER_PATIENTE_MATCHING_CRITERIA();

    @DefaultMessage("Scheduler: Procedure Matching Criteria")
    @Key("MELVILOR_MERGE_SCHEDULER_PROCEDURE_MATCHING_CRITERIA")
    String MELVILOR_MERGE_SCHEDULER_PROCEDURE_MATCHING_CRITERIA();

    @DefaultMessage("Scheduler: Referring Physician Matching Criteria")
    @Key("MELVILOR_MERGE_SCHEDULER_REFERRING_PHYSICIAN_MATCHING_CRITERIA")
    String MELVILOR_MERGE_SCHEDULER_REFERRING_PHYSICIAN_MATCHING_CRITERIA();

    @DefaultMessage("Show Free Text Fields:")
    @Key("MELVILOR_MERGE_SHOW_HIDE_FREETEXT")
    String MELVILOR_MERGE_SHOW_HIDE_FREETEXT();

    @DefaultMessage("Free Text Field Settings")
    @Key("MELVILOR_MERGE_SHOW_HIDE_FREETEXT_TITLE")
    String MELVILOR_MERGE_SHOW_HIDE_FREETEXT_TITLE();

    @DefaultMessage("Temporary")
    @Key("MELVILOR_MERGE_TEMPORARY")
    String MELVILOR_MERGE_TEMPORARY();

    @DefaultMessage("Merging settings")
    @Key("MELVILOR_MERGE_TITLE")
    String MELVILOR_MERGE_TITLE();

    @DefaultMessage("Active")
    @Key("MELVILOR_MESSAGES_ACTIVE_LABEL")
    String MELVILOR_MESSAGES_ACTIVE_LABEL();

    @DefaultMessage("Clear acknowledgements")
    @Key("MELVILOR_MESSAGES_CLEAR_ACKNOWLEDGEMENTS")
    String MELVILOR_MESSAGES_CLEAR_ACKNOWLEDGEMENTS();

    @DefaultMessage("Content")
    @Key("MELVILOR_MESSAGES_CONTENT")
    String MELVILOR_MESSAGES_CONTENT();

    @DefaultMessage("Creator")
    @Key("MELVILOR_MESSAGES_CREATOR")
    String MELVILOR_MESSAGES_CREATOR();

    @DefaultMessage("Displayed to")
    @Key("MELVILOR_MESSAGES_DISPLAYED_TO")
    String MELVILOR_MESSAGES_DISPLAYED_TO();

    @DefaultMessage("Display for")
    @Key("MELVILOR_MESSAGES_DISPLAY_FOR")
    String MELVILOR_MESSAGES_DISPLAY_FOR();

    @DefaultMessage("Display to<br><i>(select nothing to display globally)</i>")
    @Key("MELVILOR_MESSAGES_DISPLAY_TO")
    String MELVILOR_MESSAGES_DISPLAY_TO();

    @DefaultMessage("Edit message")
    @Key("MELVILOR_MESSAGES_EDIT_MESSAGE")
    String MELVILOR_MESSAGES_EDIT_MESSAGE();

    @DefaultMessage("Groups")
    @Key("MELVILOR_MESSAGES_GROUPS")
    String MELVILOR_MESSAGES_GROUPS();

    @DefaultMessage("System Messages")
    @Key("MELVILOR_MESSAGES_HTMLPAGE_TITLE")
    String MELVILOR_MESSAGES_HTMLPAGE_TITLE();

    @DefaultMessage("Message Name")
    @Key("MELVILOR_MESSAGES_MESSAGENAME_LABEL")
    String MELVILOR_MESSAGES_MESSAGENAME_LABEL();

    @DefaultMessage("Message name")
    @Key("MELVILOR_MESSAGES_MESSAGE_NAME")
    String MELVILOR_MESSAGES_MESSAGE_NAME();

    @DefaultMessage("New message")
    @Key("MELVILOR_MESSAGES_NEW_MESSAGE")
    String MELVILOR_MESSAGES_NEW_MESSAGE();

    @DefaultMessage("Notified users")
    @Key("MELVILOR_MESSAGES_NOTIFIED_USERS")
    String MELVILOR_MESSAGES_NOTIFIED_USERS();

    @DefaultMessage("User ID")
    @Key("MELVILOR_MESSAGES_USERID_LABEL")
    String MELVILOR_MESSAGES_USERID_LABEL();

    @DefaultMessage("Users")
    @Key("MELVILOR_MESSAGES_USERS")
    String MELVILOR_MESSAGES_USERS();

    @DefaultMessage("View message")
    @Key("MELVILOR_MESSAGES_VIEW_MESSAGE")
    String MELVILOR_MESSAGES_VIEW_MESSAGE();

    @DefaultMessage("Account ID")
    @Key("MELVILOR_RADAR_ACCOUNT_ID")
    String MELVILOR_RADAR_ACCOUNT_ID();

    @DefaultMessage("Radar Messaging")
    @Key("MELVILOR_RADAR_MESSAGING_SETTING")
    String MELVILOR_RADAR_MESSAGING_SETTING();

    @DefaultMessage("Password")
    @Key("MELVILOR_RADAR_PASSWORD")
    String MELVILOR_RADAR_PASSWORD();

    @DefaultMessage("Radar REST API URL")
    @Key("MELVILOR_RADAR_REST_API_URL")
    String MELVILOR_RADAR_REST_API_URL();

    @DefaultMessage("Username")
    @Key("MELVILOR_RADAR_USERNAME")
    String MELVILOR_RADAR_USERNAME();

    @DefaultMessage("Administrative reports ")
    @Key("MELVILOR_REPORTXML_ADMINISTRATIVE_REPORTS")
    String MELVILOR_REPORTXML_ADMINISTRATIVE_REPORTS();

    @DefaultMessage("Accounting page ")
    @Key("MELVILOR_REPORTXML_BILLING_PAGE")
    String MELVILOR_REPORTXML_BILLING_PAGE();

    @DefaultMessage("Device categories page ")
    @Key("MELVILOR_REPORTXML_DEVICE_CATEGORIES_PAGE")
    String MELVILOR_REPORTXML_DEVICE_CATEGORIES_PAGE();


/**
 * Localized message accessors, among them those for the report XML administration
 * and server information screens.
 */
  /**
   * Translated "Unsupported image extension. Supported extensions are:".
   * 
   * @return translated "Unsupported image extension. Supported extensions are:"
   */
  @DefaultMessage("Unsupported image extension. Supported extensions are:")
  @Key("MELVILOR_REPORTXML_DOCUMENT_INVALID_EXT")
  String MELVILOR_REPORTXML_DOCUMENT_INVALID_EXT();

  /**
   * Translated "Documents on server".
   * 
   * @return translated "Documents on server"
   */
  @DefaultMessage("Documents on server")
  @Key("MELVILOR_REPORTXML_DOCUMENT_SERVER")
  String MELVILOR_REPORTXML_DOCUMENT_SERVER();

  /**
   * Translated "Document types page ".
   * 
   * @return translated "Document types page "
   */
  @DefaultMessage("Document types page ")
  @Key("MELVILOR_REPORTXML_DOCUMENT_TYPES_PAGE")
  String MELVILOR_REPORTXML_DOCUMENT_TYPES_PAGE();

  /**
   * Translated "Existing XML files".
   * 
   * @return translated "Existing XML files"
   */
  @DefaultMessage("Existing XML files")
  @Key("MELVILOR_REPORTXML_EXISTING_XML")
  String MELVILOR_REPORTXML_EXISTING_XML();

  /**
   * Translated "Group".
   * 
   * @return translated "Group"
   */
  @DefaultMessage("Group")
  @Key("MELVILOR_REPORTXML_GROUP")
  String MELVILOR_REPORTXML_GROUP();

  /**
   * Translated "Groups page ".
   * 
   * @return translated "Groups page "
   */
  @DefaultMessage("Groups page ")
  @Key("MELVILOR_REPORTXML_GROUP_PAGE")
  String MELVILOR_REPORTXML_GROUP_PAGE();

  /**
   * Translated "Group's template".
   * 
   * @return translated "Group's template"
   */
  @DefaultMessage("Group''s template")
  @Key("MELVILOR_REPORTXML_GROUP_TEMPLATE")
  String MELVILOR_REPORTXML_GROUP_TEMPLATE();

  /**
   * Translated "Set {0} XML page".
   * 
   * @return translated "Set {0} XML page"
   */
  @DefaultMessage("Set {0} XML page")
  @Key("MELVILOR_REPORTXML_HTMLPAGE_TITLE")
  String MELVILOR_REPORTXML_HTMLPAGE_TITLE(String arg0);

  /**
   * Translated "layout type".
   * 
   * @return translated "layout type"
   */
  @DefaultMessage("layout type")
  @Key("MELVILOR_REPORTXML_LAYOUT_TYPE")
  String MELVILOR_REPORTXML_LAYOUT_TYPE();

  /**
   * Translated "LDAP Configurations page".
   * 
   * @return translated "LDAP Configurations page"
   */
  @DefaultMessage("LDAP Configurations page")
  @Key("MELVILOR_REPORTXML_LDAP_CONFIG_PAGE")
  String MELVILOR_REPORTXML_LDAP_CONFIG_PAGE();

  /**
   * Translated "Locations page".
   * 
   * @return translated "Locations page"
   */
  @DefaultMessage("Locations page")
  @Key("MELVILOR_REPORTXML_LOCATION_PAGE")
  String MELVILOR_REPORTXML_LOCATION_PAGE();

  /**
   * Translated "Notification message".
   * 
   * @return translated "Notification message"
   */
  @DefaultMessage("Notification message")
  @Key("MELVILOR_REPORTXML_NOTIFICATION_MESSAGE")
  String MELVILOR_REPORTXML_NOTIFICATION_MESSAGE();

  /**
   * Translated "PACS order batch edit page".
   * 
   * @return translated "PACS order batch edit page"
   */
  @DefaultMessage("PACS order batch edit page")
  @Key("MELVILOR_REPORTXML_ORDER_BATCH_EDIT_PAGE")
  String MELVILOR_REPORTXML_ORDER_BATCH_EDIT_PAGE();

  /**
   * Translated "PACS order edit page ".
   * 
   * @return translated "PACS order edit page "
   */
  @DefaultMessage("PACS order edit page ")
  @Key("MELVILOR_REPORTXML_ORDER_EDIT_PAGE")
  String MELVILOR_REPORTXML_ORDER_EDIT_PAGE();

  /**
   * Translated "Patient folder main structure".
   * 
   * @return translated "Patient folder main structure"
   */
  @DefaultMessage("Patient folder main structure")
  @Key("MELVILOR_REPORTXML_PATIENT_FOLDER_MAIN_STRUCTURE")
  String MELVILOR_REPORTXML_PATIENT_FOLDER_MAIN_STRUCTURE();

  /**
   * Translated "Patient folder report view ".
   * 
   * @return translated "Patient folder report view "
   */
  @DefaultMessage("Patient folder report view ")
  @Key("MELVILOR_REPORTXML_PATIENT_FOLDER_REPORT_VIEW")
  String MELVILOR_REPORTXML_PATIENT_FOLDER_REPORT_VIEW();

  /**
   * Translated "Patient folder study details".
   * 
   * @return translated "Patient folder study details"
   */
  @DefaultMessage("Patient folder study details")
  @Key("MELVILOR_REPORTXML_PATIENT_FOLDER_STUDY_DETAILS")
  String MELVILOR_REPORTXML_PATIENT_FOLDER_STUDY_DETAILS();

  /**
   * Translated "Practices page".
   * 
   * @return translated "Practices page"
   */
  @DefaultMessage("Practices page")
  @Key("MELVILOR_REPORTXML_PRACTICE_PAGE")
  String MELVILOR_REPORTXML_PRACTICE_PAGE();

  /**
   * Translated "Radar CTRM panel".
   * 
   * @return translated "Radar CTRM panel"
   */
  @DefaultMessage("Radar CTRM panel")
  @Key("MELVILOR_REPORTXML_RADAR")
  String MELVILOR_REPORTXML_RADAR();

  /**
   * Translated "Report edit page".
   * 
   * @return translated "Report edit page"
   */
  @DefaultMessage("Report edit page")
  @Key("MELVILOR_REPORTXML_REPORT_EDIT_PAGE")
  String MELVILOR_REPORTXML_REPORT_EDIT_PAGE();

  /**
   * Translated "Report view page".
   * 
   * @return translated "Report view page"
   */
  @DefaultMessage("Report view page")
  @Key("MELVILOR_REPORTXML_REPORT_VIEW_PAGE")
  String MELVILOR_REPORTXML_REPORT_VIEW_PAGE();

  /**
   * Translated "Scheduler's device page ".
   * 
   * @return translated "Scheduler's device page "
   */
  @DefaultMessage("Scheduler''s device page ")
  @Key("MELVILOR_REPORTXML_SCHEDULER_DEVICE_PAGE")
  String MELVILOR_REPORTXML_SCHEDULER_DEVICE_PAGE();

  /**
   * Translated "Scheduler's facility page ".
   * 
   * @return translated "Scheduler's facility page "
   */
  @DefaultMessage("Scheduler''s facility page ")
  @Key("MELVILOR_REPORTXML_SCHEDULER_FACILITY_PAGE")
  String MELVILOR_REPORTXML_SCHEDULER_FACILITY_PAGE();

  /**
   * Translated "Scheduler's IDC9 page ".
   * 
   * @return translated "Scheduler's IDC9 page "
   */
  @DefaultMessage("Scheduler''s IDC9 page ")
  @Key("MELVILOR_REPORTXML_SCHEDULER_IDC9_PAGE")
  String MELVILOR_REPORTXML_SCHEDULER_IDC9_PAGE();

  /**
   * Translated "Scheduler's insurance provider page ".
   * 
   * @return translated "Scheduler's insurance provider page "
   */
  @DefaultMessage("Scheduler''s insurance provider page ")
  @Key("MELVILOR_REPORTXML_SCHEDULER_INSURANCE_PROVIDER_PAGE")
  String MELVILOR_REPORTXML_SCHEDULER_INSURANCE_PROVIDER_PAGE();

  /**
   * Translated "Log page ".
   * 
   * @return translated "Log page "
   */
  @DefaultMessage("Log page ")
  @Key("MELVILOR_REPORTXML_SCHEDULER_LOG_PAGE")
  String MELVILOR_REPORTXML_SCHEDULER_LOG_PAGE();

  /**
   * Translated "Scheduler's order cancel page ".
   * 
   * @return translated "Scheduler's order cancel page "
   */
  @DefaultMessage("Scheduler''s order cancel page ")
  @Key("MELVILOR_REPORTXML_SCHEDULER_ORDER_CANCEL_PAGE")
  String MELVILOR_REPORTXML_SCHEDULER_ORDER_CANCEL_PAGE();

  /**
   * Translated "Scheduler's order check-in page ".
   * 
   * @return translated "Scheduler's order check-in page "
   */
  @DefaultMessage("Scheduler''s order check-in page ")
  @Key("MELVILOR_REPORTXML_SCHEDULER_ORDER_CHECKIN_PAGE")
  String MELVILOR_REPORTXML_SCHEDULER_ORDER_CHECKIN_PAGE();

  /**
   * Translated "Scheduler's order check-out page ".
   * 
   * @return translated "Scheduler's order check-out page "
   */
  @DefaultMessage("Scheduler''s order check-out page ")
  @Key("MELVILOR_REPORTXML_SCHEDULER_ORDER_CHECKOUT_PAGE")
  String MELVILOR_REPORTXML_SCHEDULER_ORDER_CHECKOUT_PAGE();

  /**
   * Translated "Scheduler's order information page ".
   * 
   * @return translated "Scheduler's order information page "
   */
  @DefaultMessage("Scheduler''s order information page ")
  @Key("MELVILOR_REPORTXML_SCHEDULER_ORDER_INFORMATION_PAGE")
  String MELVILOR_REPORTXML_SCHEDULER_ORDER_INFORMATION_PAGE();

  /**
   * Translated "Scheduler's patient check-in page".
   * 
   * @return translated "Scheduler's patient check-in page"
   */
  @DefaultMessage("Scheduler''s patient check-in page")
  @Key("MELVILOR_REPORTXML_SCHEDULER_PATIENT_CHECKIN_PAGE")
  String MELVILOR_REPORTXML_SCHEDULER_PATIENT_CHECKIN_PAGE();

  /**
   * Translated "Scheduler's patient information page".
   * 
   * @return translated "Scheduler's patient information page"
   */
  @DefaultMessage("Scheduler''s patient information page")
  @Key("MELVILOR_REPORTXML_SCHEDULER_PATIENT_INFORMATION_PAGE")
  String MELVILOR_REPORTXML_SCHEDULER_PATIENT_INFORMATION_PAGE();

  /**
   * Translated "Scheduler's print layout ".
   * 
   * @return translated "Scheduler's print layout "
   */
  @DefaultMessage("Scheduler''s print layout ")
  @Key("MELVILOR_REPORTXML_SCHEDULER_PRINT_LAYOUT")
  String MELVILOR_REPORTXML_SCHEDULER_PRINT_LAYOUT();

  /**
   * Translated "Scheduler's procedure page ".
   * 
   * @return translated "Scheduler's procedure page "
   */
  @DefaultMessage("Scheduler''s procedure page ")
  @Key("MELVILOR_REPORTXML_SCHEDULER_PROCEDURE_PAGE")
  String MELVILOR_REPORTXML_SCHEDULER_PROCEDURE_PAGE();

  /**
   * Translated "Scheduler's referring physician page ".
   * 
   * @return translated "Scheduler's referring physician page "
   */
  @DefaultMessage("Scheduler''s referring physician page ")
  @Key("MELVILOR_REPORTXML_SCHEDULER_REFERRING_PHYSICIAN_PAGE")
  String MELVILOR_REPORTXML_SCHEDULER_REFERRING_PHYSICIAN_PAGE();

  /**
   * Translated "PACS study batch edit page".
   * 
   * @return translated "PACS study batch edit page"
   */
  @DefaultMessage("PACS study batch edit page")
  @Key("MELVILOR_REPORTXML_STUDY_BATCH_EDIT_PAGE")
  String MELVILOR_REPORTXML_STUDY_BATCH_EDIT_PAGE();

  /**
   * Translated "PACS study edit page".
   * 
   * @return translated "PACS study edit page"
   */
  @DefaultMessage("PACS study edit page")
  @Key("MELVILOR_REPORTXML_STUDY_EDIT_PAGE")
  String MELVILOR_REPORTXML_STUDY_EDIT_PAGE();

  /**
   * Translated "System template".
   * 
   * @return translated "System template"
   */
  @DefaultMessage("System template")
  @Key("MELVILOR_REPORTXML_SYSTEM_TEMPLATE")
  String MELVILOR_REPORTXML_SYSTEM_TEMPLATE();

  /**
   * Translated "System validator".
   * 
   * @return translated "System validator"
   */
  @DefaultMessage("System validator")
  @Key("MELVILOR_REPORTXML_SYSTEM_VALIDATOR")
  String MELVILOR_REPORTXML_SYSTEM_VALIDATOR();

  /**
   * Translated "Tasks' jobs page ".
   * 
   * @return translated "Tasks' jobs page "
   */
  @DefaultMessage("Tasks'' jobs page ")
  @Key("MELVILOR_REPORTXML_TASK_JOBS_PAGE")
  String MELVILOR_REPORTXML_TASK_JOBS_PAGE();

  /**
   * Translated "Tasks page ".
   * 
   * @return translated "Tasks page "
   */
  @DefaultMessage("Tasks page ")
  @Key("MELVILOR_REPORTXML_TASK_PAGE")
  String MELVILOR_REPORTXML_TASK_PAGE();

  /**
   * Translated "Tasks' sub-jobs page ".
   * 
   * @return translated "Tasks' sub-jobs page "
   */
  @DefaultMessage("Tasks'' sub-jobs page ")
  @Key("MELVILOR_REPORTXML_TASK_SUBJOBS_PAGE")
  String MELVILOR_REPORTXML_TASK_SUBJOBS_PAGE();

  /**
   * Translated "Layout customization".
   * 
   * @return translated "Layout customization"
   */
  @DefaultMessage("Layout customization")
  @Key("MELVILOR_REPORTXML_TITLE")
  String MELVILOR_REPORTXML_TITLE();

  /**
   * Translated "Upload XML file".
   * 
   * @return translated "Upload XML file"
   */
  @DefaultMessage("Upload XML file")
  @Key("MELVILOR_REPORTXML_UPLOAD_XML")
  String MELVILOR_REPORTXML_UPLOAD_XML();

  /**
   * Translated "User".
   * 
   * @return translated "User"
   */
  @DefaultMessage("User")
  @Key("MELVILOR_REPORTXML_USER")
  String MELVILOR_REPORTXML_USER();

  /**
   * Translated "User accounts page ".
   * 
   * @return translated "User accounts page "
   */
  @DefaultMessage("User accounts page ")
  @Key("MELVILOR_REPORTXML_USER_PAGE")
  String MELVILOR_REPORTXML_USER_PAGE();

  /**
   * Translated "User's template".
   * 
   * @return translated "User's template"
   */
  @DefaultMessage("User''s template")
  @Key("MELVILOR_REPORTXML_USER_TEMPLATE")
  String MELVILOR_REPORTXML_USER_TEMPLATE();

  /**
   * Translated "User's validator".
   * 
   * @return translated "User's validator"
   */
  @DefaultMessage("User''s validator")
  @Key("MELVILOR_REPORTXML_USER_VALIDATOR")
  String MELVILOR_REPORTXML_USER_VALIDATOR();

  /**
   * Translated "Validators on server".
   * 
   * @return translated "Validators on server"
   */
  @DefaultMessage("Validators on server")
  @Key("MELVILOR_REPORTXML_VALIDATORS_SERVER")
  String MELVILOR_REPORTXML_VALIDATORS_SERVER();

  /**
   * Translated "Web viewer report view".
   * 
   * @return translated "Web viewer report view"
   */
  @DefaultMessage("Web viewer report view")
  @Key("MELVILOR_REPORTXML_WEB_VIEWER_REPORT_VIEW")
  String MELVILOR_REPORTXML_WEB_VIEWER_REPORT_VIEW();

  /**
   * Translated "Available Storage SOP Classes".
   * 
   * @return translated "Available Storage SOP Classes"
   */
  @DefaultMessage("Available Storage SOP Classes")
  @Key("MELVILOR_SELECTSOPCLASSES_AVAILABLE_STORAGE")
  String MELVILOR_SELECTSOPCLASSES_AVAILABLE_STORAGE();

  /**
   * Translated "Storage SOP Classes supported by {0}".
   * 
   * @return translated "Storage SOP Classes supported by {0}"
   */
  @DefaultMessage("Storage SOP Classes supported by {0}")
  @Key("MELVILOR_SELECTSOPCLASSES_STORAGE_SUPPORTED")
  String MELVILOR_SELECTSOPCLASSES_STORAGE_SUPPORTED(String arg0);

  /**
   * Translated "Set Contact Us Page".
   * 
   * @return translated "Set Contact Us Page"
   */
  @DefaultMessage("Set Contact Us Page")
  @Key("MELVILOR_SET_CONTACT_HTMLPAGE_TITLE")
  String MELVILOR_SET_CONTACT_HTMLPAGE_TITLE();

  /**
   * Translated "Customize Contact Us Page".
   * 
   * @return translated "Customize Contact Us Page"
   */
  @DefaultMessage("Customize Contact Us Page")
  @Key("MELVILOR_SET_CONTACT_TITLE")
  String MELVILOR_SET_CONTACT_TITLE();

  /**
   * Translated "Set Directions Page".
   * 
   * @return translated "Set Directions Page"
   */
  @DefaultMessage("Set Directions Page")
  @Key("MELVILOR_SET_DIRECTIONS_HTMLPAGE_TITLE")
  String MELVILOR_SET_DIRECTIONS_HTMLPAGE_TITLE();

  /**
   * Translated "Customize Directions Page".
   * 
   * @return translated "Customize Directions Page"
   */
  @DefaultMessage("Customize Directions Page")
  @Key("MELVILOR_SET_DIRECTIONS_TITLE")
  String MELVILOR_SET_DIRECTIONS_TITLE();

  /**
   * Translated "An admin user must license the server before granting access to users".
   * 
   * @return translated "An admin user must license the server before granting access to users"
   */
  @DefaultMessage("An admin user must license the server before granting access to users")
  @Key("MELVILOR_SRVINFO_ADMIN_NEEDED")
  String MELVILOR_SRVINFO_ADMIN_NEEDED();

  /**
   * Translated "Archived Data".
   * 
   * @return translated "Archived Data"
   */
  @DefaultMessage("Archived Data")
  @Key("MELVILOR_SRVINFO_ARCHIVED_DATA")
  String MELVILOR_SRVINFO_ARCHIVED_DATA();

  /**
   * Translated "Archive Disk Usage Information".
   * 
   * @return translated "Archive Disk Usage Information"
   */
  @DefaultMessage("Archive Disk Usage Information")
  @Key("MELVILOR_SRVINFO_ARCHIVE_DISK_USAGE")
  String MELVILOR_SRVINFO_ARCHIVE_DISK_USAGE();

  /**
   * Translated "Bind-address".
   * 
   * @return translated "Bind-address"
   */
  @DefaultMessage("Bind-address")
  @Key("MELVILOR_SRVINFO_BINDADDRESS")
  String MELVILOR_SRVINFO_BINDADDRESS();

  /**
   * Translated "Cache".
   * 
   * @return translated "Cache"
   */
  @DefaultMessage("Cache")
  @Key("MELVILOR_SRVINFO_CACHE")
  String MELVILOR_SRVINFO_CACHE();

  /**
   * Translated "Component Information".
   * 
   * @return translated "Component Information"
   */
  @DefaultMessage("Component Information")
  @Key("MELVILOR_SRVINFO_COMPONENT_INFO")
  String MELVILOR_SRVINFO_COMPONENT_INFO();

  /**
   * Translated "Data".
   * 
   * @return translated "Data"
   */
  @DefaultMessage("Data")
  @Key("MELVILOR_SRVINFO_DATA")
  String MELVILOR_SRVINFO_DATA();

  /**
   * Translated "{0} devices".
   * 
   * @return translated "{0} devices"
   */
  @DefaultMessage("{0} devices")
  @Key("MELVILOR_SRVINFO_DEVICES_NUMBER")
  String MELVILOR_SRVINFO_DEVICES_NUMBER(String arg0);

  /**
   * Translated "Dicom storage server".
   * 
   * @return translated "Dicom storage server"
   */
  @DefaultMessage("Dicom storage server")
  @Key("MELVILOR_SRVINFO_DICOM_STORAGE_SERVER")
  String MELVILOR_SRVINFO_DICOM_STORAGE_SERVER();

  /**
   * Translated "Disk".
   * 
   * @return translated "Disk"
   */
  @DefaultMessage("Disk")
  @Key("MELVILOR_SRVINFO_DISK")
  String MELVILOR_SRVINFO_DISK();

  /**
   * Translated "Last refresh time".
   * 
   * @return translated "Last refresh time"
   */
  @DefaultMessage("Last refresh time")
  @Key("MELVILOR_SRVINFO_DISKUSAGE_REFRESHTIME")
  String MELVILOR_SRVINFO_DISKUSAGE_REFRESHTIME();

  /**
   * Translated "Disk Usage".
   * 
   * @return translated "Disk Usage"
   */
  @DefaultMessage("Disk Usage")
  @Key("MELVILOR_SRVINFO_DISK_USAGE")
  String MELVILOR_SRVINFO_DISK_USAGE();

  /**
   * Translated "Expired {0} days ago".
   * 
   * @return translated "Expired {0} days ago"
   */
  @DefaultMessage("Expired {0} days ago")
  @Key("MELVILOR_SRVINFO_EXPIRED")
  String MELVILOR_SRVINFO_EXPIRED(String arg0);

  /**
   * Translated "Expires soon, valid only for {0} days".
   * 
   * @return translated "Expires soon, valid only for {0} days"
   */
  @DefaultMessage("Expires soon, valid only for {0} days")
  @Key("MELVILOR_SRVINFO_EXPIRES_SOON")
  String MELVILOR_SRVINFO_EXPIRES_SOON(String arg0);

  /**
   * Translated "{0} servers in the farm".
   * 
   * @return translated "{0} servers in the farm"
   */
  @DefaultMessage("{0} servers in the farm")
  @Key("MELVILOR_SRVINFO_FARMSERVERS_NUMBER")
  String MELVILOR_SRVINFO_FARMSERVERS_NUMBER(String arg0);

  /**
   * Translated "Free".
   * 
   * @return translated "Free"
   */
  @DefaultMessage("Free")
  @Key("MELVILOR_SRVINFO_FREE")
  String MELVILOR_SRVINFO_FREE();

  /**
   * Translated "Generate Change License Request Form ".
   * 
   * @return translated "Generate Change License Request Form "
   */
  @DefaultMessage("Generate Change License Request Form ")
  @Key("MELVILOR_SRVINFO_GET_CHANGE_LICENSE")
  String MELVILOR_SRVINFO_GET_CHANGE_LICENSE();

  /**
   * Translated "Generate Extension License Request Form ".
   * 
   * @return translated "Generate Extension License Request Form "
   */
  @DefaultMessage("Generate Extension License Request Form ")
  @Key("MELVILOR_SRVINFO_GET_EXT_LICENSE")
  String MELVILOR_SRVINFO_GET_EXT_LICENSE();

  /**
   * Translated "Generate License Request Form ".
   * 
   * @return translated "Generate License Request Form "
   */
  @DefaultMessage("Generate License Request Form ")
  @Key("MELVILOR_SRVINFO_GET_LICENSE")
  String MELVILOR_SRVINFO_GET_LICENSE();

  /**
   * Translated "HL7 message server".
   * 
   * @return translated "HL7 message server"
   */
  @DefaultMessage("HL7 message server")
  @Key("MELVILOR_SRVINFO_HL7_MESSAGE_SERVER")
  String MELVILOR_SRVINFO_HL7_MESSAGE_SERVER();

  /**
   * Translated "hostname".
   * 
   * @return translated "hostname"
   */
  @DefaultMessage("hostname")
  @Key("MELVILOR_SRVINFO_HOSTNAME")
  String MELVILOR_SRVINFO_HOSTNAME();

  /**
   * Translated "Server Info".
   * 
   * @return translated "Server Info"
   */
  @DefaultMessage("Server Info")
  @Key("MELVILOR_SRVINFO_HTMLPAGE_TITLE")
  String MELVILOR_SRVINFO_HTMLPAGE_TITLE();

  /**
   * Translated "Identifier of the siteman server".
   * 
   * @return translated "Identifier of the siteman server"
   */
  @DefaultMessage("Identifier of the siteman server")
  @Key("MELVILOR_SRVINFO_IDENTIFIER_SITEMAN")
  String MELVILOR_SRVINFO_IDENTIFIER_SITEMAN();

  /**
   * Translated "Invalid".
   * 
   * @return translated "Invalid"
   */
  @DefaultMessage("Invalid")
  @Key("MELVILOR_SRVINFO_INVALID")
  String MELVILOR_SRVINFO_INVALID();

  /**
   * Translated "The server is registered".
   * 
   * @return translated "The server is registered"
   */
  @DefaultMessage("The server is registered")
  @Key("MELVILOR_SRVINFO_ISREGISTERED")
  String MELVILOR_SRVINFO_ISREGISTERED();

  /**
   * Translated "Licensed components".
   * 
   * @return translated "Licensed components"
   */
  @DefaultMessage("Licensed components")
  @Key("MELVILOR_SRVINFO_LICENSED_COMPONENTES")
  String MELVILOR_SRVINFO_LICENSED_COMPONENTES();

  /**
   * Translated "Archive".
   * 
   * @return translated "Archive"
   */
  @DefaultMessage("Archive")
  @Key("MELVILOR_SRVINFO_LICENSE_ARCHIVE")
  String MELVILOR_SRVINFO_LICENSE_ARCHIVE();

/**
 * Localized user interface messages.
 */

  /**
   * Exporting to DICOM media
   */
  @DefaultMessage("Exporting to DICOM media")
  @Key("MELVILOR_SRVINFO_LICENSE_CD")
  String MELVILOR_SRVINFO_LICENSE_CD();

  /**
   * DICOM printing
   */
  @DefaultMessage("DICOM printing")
  @Key("MELVILOR_SRVINFO_LICENSE_DICOM_PRINT")
  String MELVILOR_SRVINFO_LICENSE_DICOM_PRINT();

  /**
   * Dictation
   */
  @DefaultMessage("Dictation")
  @Key("MELVILOR_SRVINFO_LICENSE_DICTATION")
  String MELVILOR_SRVINFO_LICENSE_DICTATION();

  /**
   * HL7 interface
   */
  @DefaultMessage("HL7 interface")
  @Key("MELVILOR_SRVINFO_LICENSE_HIS_RIS")
  String MELVILOR_SRVINFO_LICENSE_HIS_RIS();

  /**
   * Standalone MCS
   */
  @DefaultMessage("Standalone MCS")
  @Key("MELVILOR_SRVINFO_LICENSE_MCS")
  String MELVILOR_SRVINFO_LICENSE_MCS();

  /**
   * Notify
   */
  @DefaultMessage("Notify")
  @Key("MELVILOR_SRVINFO_LICENSE_NOTIFY")
  String MELVILOR_SRVINFO_LICENSE_NOTIFY();

  /**
   * Prefetch
   */
  @DefaultMessage("Prefetch")
  @Key("MELVILOR_SRVINFO_LICENSE_PREFETCH")
  String MELVILOR_SRVINFO_LICENSE_PREFETCH();

  /**
   * Q/R
   */
  @DefaultMessage("Q/R")
  @Key("MELVILOR_SRVINFO_LICENSE_QR")
  String MELVILOR_SRVINFO_LICENSE_QR();

  /**
   * CTRM
   */
  @DefaultMessage("CTRM")
  @Key("MELVILOR_SRVINFO_LICENSE_RADAR")
  String MELVILOR_SRVINFO_LICENSE_RADAR();

  /**
   * Report editing
   */
  @DefaultMessage("Report editing")
  @Key("MELVILOR_SRVINFO_LICENSE_REPORT")
  String MELVILOR_SRVINFO_LICENSE_REPORT();

  /**
   * Scanning
   */
  @DefaultMessage("Scanning")
  @Key("MELVILOR_SRVINFO_LICENSE_SCAN")
  String MELVILOR_SRVINFO_LICENSE_SCAN();

  /**
   * License Status
   */
  @DefaultMessage("License Status")
  @Key("MELVILOR_SRVINFO_LICENSE_STATUS")
  String MELVILOR_SRVINFO_LICENSE_STATUS();

  /**
   * License Successfully Uploaded  
   */
  @DefaultMessage("License Successfully Uploaded  ")
  @Key("MELVILOR_SRVINFO_LICENSE_UPLOADED")
  String MELVILOR_SRVINFO_LICENSE_UPLOADED();

  /**
   * Calculation is disabled, the information is unavailable
   */
  @DefaultMessage("Calculation is disabled, the information is unavailable")
  @Key("MELVILOR_SRVINFO_MESSAGE_NA")
  String MELVILOR_SRVINFO_MESSAGE_NA();

  /**
   * Updating the disk usage information may take a few minutes.
   */
  @DefaultMessage("Updating the disk usage information may take a few minutes.")
  @Key("MELVILOR_SRVINFO_MESSAGE_UPDATING")
  String MELVILOR_SRVINFO_MESSAGE_UPDATING();

  /**
   * mode
   */
  @DefaultMessage("mode")
  @Key("MELVILOR_SRVINFO_MODE")
  String MELVILOR_SRVINFO_MODE();

  /**
   * Monitor
   */
  @DefaultMessage("Monitor")
  @Key("MELVILOR_SRVINFO_MONITOR")
  String MELVILOR_SRVINFO_MONITOR();

  /**
   * Apache thread number
   */
  @DefaultMessage("Apache thread number")
  @Key("MELVILOR_SRVINFO_MONITOR_APACHE_THREAD_NUM")
  String MELVILOR_SRVINFO_MONITOR_APACHE_THREAD_NUM();

  /**
   * Apache threads %
   */
  @DefaultMessage("Apache threads %")
  @Key("MELVILOR_SRVINFO_MONITOR_APACHE_THREAD_PERC")
  String MELVILOR_SRVINFO_MONITOR_APACHE_THREAD_PERC();

  /**
   * Get statistics
   */
  @DefaultMessage("Get statistics")
  @Key("MELVILOR_SRVINFO_MONITOR_APPLY")
  String MELVILOR_SRVINFO_MONITOR_APPLY();

  /**
   * CPU idle %
   */
  @DefaultMessage("CPU idle %")
  @Key("MELVILOR_SRVINFO_MONITOR_CPU_IDLE")
  String MELVILOR_SRVINFO_MONITOR_CPU_IDLE();

  /**
   * CPU usage %
   */
  @DefaultMessage("CPU usage %")
  @Key("MELVILOR_SRVINFO_MONITOR_CPU_USAGE")
  String MELVILOR_SRVINFO_MONITOR_CPU_USAGE();

  /**
   * Data partition usage %
   */
  @DefaultMessage("Data partition usage %")
  @Key("MELVILOR_SRVINFO_MONITOR_DATA_PARTITION_USAGE")
  String MELVILOR_SRVINFO_MONITOR_DATA_PARTITION_USAGE();

  /**
   * Date:
   */
  @DefaultMessage("Date:")
  @Key("MELVILOR_SRVINFO_MONITOR_DATELABEL")
  String MELVILOR_SRVINFO_MONITOR_DATELABEL();

  /**
   * DICOM associations %
   */
  @DefaultMessage("DICOM associations %")
  @Key("MELVILOR_SRVINFO_MONITOR_DICOM_ASSOCIATIONS")
  String MELVILOR_SRVINFO_MONITOR_DICOM_ASSOCIATIONS();

  /**
   * Dicom objects acquired (<font color=red>new</font>, <font color=green>resent</font>)
   */
  @DefaultMessage("Dicom objects acquired (<font color=red>new</font>, <font color=green>resent</font>)")
  @Key("MELVILOR_SRVINFO_MONITOR_DICOM_OBJECTS_ACQUIRED")
  String MELVILOR_SRVINFO_MONITOR_DICOM_OBJECTS_ACQUIRED();

  /**
   * Dicom objects forwarded (<font color=red>forwarded</font>, <font color=green>archived</font>)
   */
  @DefaultMessage("Dicom objects forwarded (<font color=red>forwarded</font>, <font color=green>archived</font>)")
  @Key("MELVILOR_SRVINFO_MONITOR_DICOM_OBJECTS_FORWARDED")
  String MELVILOR_SRVINFO_MONITOR_DICOM_OBJECTS_FORWARDED();

  /**
   * Export
   */
  @DefaultMessage("Export")
  @Key("MELVILOR_SRVINFO_MONITOR_EXPORT_BUTTON")
  String MELVILOR_SRVINFO_MONITOR_EXPORT_BUTTON();

  /**
   * Hermes thread number
   */
  @DefaultMessage("Hermes thread number")
  @Key("MELVILOR_SRVINFO_MONITOR_HERMES_THREAD_NUM")
  String MELVILOR_SRVINFO_MONITOR_HERMES_THREAD_NUM();

  /**
   * Compressed
   */
  @DefaultMessage("Compressed")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_BYTES_SERVED_CMP")
  String MELVILOR_SRVINFO_MONITOR_HINT_BYTES_SERVED_CMP();

  /**
   * Compressed
   */
  @DefaultMessage("Compressed")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_BYTES_SERVED_MAX_CMP")
  String MELVILOR_SRVINFO_MONITOR_HINT_BYTES_SERVED_MAX_CMP();

  /**
   * Raw
   */
  @DefaultMessage("Raw")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_BYTES_SERVED_MAX_RAW")
  String MELVILOR_SRVINFO_MONITOR_HINT_BYTES_SERVED_MAX_RAW();

  /**
   * Raw
   */
  @DefaultMessage("Raw")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_BYTES_SERVED_RAW")
  String MELVILOR_SRVINFO_MONITOR_HINT_BYTES_SERVED_RAW();

  /**
   * New
   */
  @DefaultMessage("New")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_DICOM_ACQUIRED_NEW")
  String MELVILOR_SRVINFO_MONITOR_HINT_DICOM_ACQUIRED_NEW();

  /**
   * Resent
   */
  @DefaultMessage("Resent")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_DICOM_ACQUIRED_OLD")
  String MELVILOR_SRVINFO_MONITOR_HINT_DICOM_ACQUIRED_OLD();

  /**
   * Acquired
   */
  @DefaultMessage("Acquired")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_OBJ_ACQUIRED")
  String MELVILOR_SRVINFO_MONITOR_HINT_OBJ_ACQUIRED();

  /**
   * Archived
   */
  @DefaultMessage("Archived")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_OBJ_ARCHIVED")
  String MELVILOR_SRVINFO_MONITOR_HINT_OBJ_ARCHIVED();

  /**
   * Forwarded
   */
  @DefaultMessage("Forwarded")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_OBJ_FORWARDED")
  String MELVILOR_SRVINFO_MONITOR_HINT_OBJ_FORWARDED();

  /**
   * Reheated
   */
  @DefaultMessage("Reheated")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_OBJ_REHEATED")
  String MELVILOR_SRVINFO_MONITOR_HINT_OBJ_REHEATED();

  /**
   * Failed
   */
  @DefaultMessage("Failed")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_OBJ_REHEAT_FAILED")
  String MELVILOR_SRVINFO_MONITOR_HINT_OBJ_REHEAT_FAILED();

  /**
   * Reindexed
   */
  @DefaultMessage("Reindexed")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_OBJ_REINDEXED")
  String MELVILOR_SRVINFO_MONITOR_HINT_OBJ_REINDEXED();

  /**
   * Retrieved
   */
  @DefaultMessage("Retrieved")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_OBJ_RETRIEVED")
  String MELVILOR_SRVINFO_MONITOR_HINT_OBJ_RETRIEVED();

  /**
   * Deleted
   */
  @DefaultMessage("Deleted")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_REPO_CACHE_DELETE")
  String MELVILOR_SRVINFO_MONITOR_HINT_REPO_CACHE_DELETE();

  /**
   * Moved
   */
  @DefaultMessage("Moved")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_REPO_CACHE_MOVE")
  String MELVILOR_SRVINFO_MONITOR_HINT_REPO_CACHE_MOVE();

  /**
   * Data
   */
  @DefaultMessage("Data")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_REPO_DATA_DELETE")
  String MELVILOR_SRVINFO_MONITOR_HINT_REPO_DATA_DELETE();

  /**
   * Data
   */
  @DefaultMessage("Data")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_REPO_DATA_MOVE")
  String MELVILOR_SRVINFO_MONITOR_HINT_REPO_DATA_MOVE();

  /**
   * Other
   */
  @DefaultMessage("Other")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_REPO_OTHER_DELETE")
  String MELVILOR_SRVINFO_MONITOR_HINT_REPO_OTHER_DELETE();

  /**
   * Other
   */
  @DefaultMessage("Other")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_REPO_OTHER_MOVE")
  String MELVILOR_SRVINFO_MONITOR_HINT_REPO_OTHER_MOVE();

  /**
   * Processed
   */
  @DefaultMessage("Processed")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_REPO_PROC_DELETE")
  String MELVILOR_SRVINFO_MONITOR_HINT_REPO_PROC_DELETE();

  /**
   * Processed
   */
  @DefaultMessage("Processed")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_REPO_PROC_MOVE")
  String MELVILOR_SRVINFO_MONITOR_HINT_REPO_PROC_MOVE();

  /**
   * Retry
   */
  @DefaultMessage("Retry")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_TASKD_NET_R_COUNTER")
  String MELVILOR_SRVINFO_MONITOR_HINT_TASKD_NET_R_COUNTER();

  /**
   * Retry
   */
  @DefaultMessage("Retry")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_TASKD_NET_R_CRIT_COUNTER")
  String MELVILOR_SRVINFO_MONITOR_HINT_TASKD_NET_R_CRIT_COUNTER();

  /**
   * Scheduled
   */
  @DefaultMessage("Scheduled")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_TASKD_NET_S_COUNTER")
  String MELVILOR_SRVINFO_MONITOR_HINT_TASKD_NET_S_COUNTER();

  /**
   * Scheduled
   */
  @DefaultMessage("Scheduled")
  @Key("MELVILOR_SRVINFO_MONITOR_HINT_TASKD_NET_S_CRIT_COUNTER")
  String MELVILOR_SRVINFO_MONITOR_HINT_TASKD_NET_S_CRIT_COUNTER();

  /**
   * Images max throughput (Mbits/sec) (<font color=red>raw</font>, <font color=green>compressed</font>)
   */
  @DefaultMessage("Images max throughput (Mbits/sec) (<font color=red>raw</font>, <font color=green>compressed</font>)")
  @Key("MELVILOR_SRVINFO_MONITOR_IMAGES_MAX_THROUGHPUT")
  String MELVILOR_SRVINFO_MONITOR_IMAGES_MAX_THROUGHPUT();

  /**
   * Images served (Mbytes/min) (<font color=red>raw</font>, <font color=green>compressed</font>)
   */
  @DefaultMessage("Images served (Mbytes/min) (<font color=red>raw</font>, <font color=green>compressed</font>)")
  @Key("MELVILOR_SRVINFO_MONITOR_IMAGES_SERVED")
  String MELVILOR_SRVINFO_MONITOR_IMAGES_SERVED();

  /**
   * usage % 
   */
  @DefaultMessage("usage % ")
  @Key("MELVILOR_SRVINFO_MONITOR_IOSTAT_UTIL")
  String MELVILOR_SRVINFO_MONITOR_IOSTAT_UTIL();

  /**
   * IO wait %
   */
  @DefaultMessage("IO wait %")
  @Key("MELVILOR_SRVINFO_MONITOR_IO_WAIT")
  String MELVILOR_SRVINFO_MONITOR_IO_WAIT();

  /**
   * Max:
   */
  @DefaultMessage("Max:")
  @Key("MELVILOR_SRVINFO_MONITOR_MAXVALUE")
  String MELVILOR_SRVINFO_MONITOR_MAXVALUE();

  /**
   * Memory usage (MiB)
   */
  @DefaultMessage("Memory usage (MiB)")
  @Key("MELVILOR_SRVINFO_MONITOR_MEMORY_USAGE")
  String MELVILOR_SRVINFO_MONITOR_MEMORY_USAGE();

  /**
   * Memory usage actual (MiB)
   */
  @DefaultMessage("Memory usage actual (MiB)")
  @Key("MELVILOR_SRVINFO_MONITOR_MEMORY_USAGE_ACT")
  String MELVILOR_SRVINFO_MONITOR_MEMORY_USAGE_ACT();

  /**
   * Min:
   */
  @DefaultMessage("Min:")
  @Key("MELVILOR_SRVINFO_MONITOR_MINVALUE")
  String MELVILOR_SRVINFO_MONITOR_MINVALUE();

  /**
   * MySQL threads %
   */
  @DefaultMessage("MySQL threads %")
  @Key("MELVILOR_SRVINFO_MONITOR_MYSQL_PROC")
  String MELVILOR_SRVINFO_MONITOR_MYSQL_PROC();

  /**
   * Hide
   */
  @DefaultMessage("Hide")
  @Key("MELVILOR_SRVINFO_MONITOR_NODATA_HIDE")
  String MELVILOR_SRVINFO_MONITOR_NODATA_HIDE();

  /**
   * No data
   */
  @DefaultMessage("No data")
  @Key("MELVILOR_SRVINFO_MONITOR_NODATA_HINT")
  String MELVILOR_SRVINFO_MONITOR_NODATA_HINT();

  /**
   * Different color
   */
  @DefaultMessage("Different color")
  @Key("MELVILOR_SRVINFO_MONITOR_NODATA_OTHER")
  String MELVILOR_SRVINFO_MONITOR_NODATA_OTHER();

  /**
   * Same color
   */
  @DefaultMessage("Same color")
  @Key("MELVILOR_SRVINFO_MONITOR_NODATA_SAME")
  String MELVILOR_SRVINFO_MONITOR_NODATA_SAME();

  /**
   * No data visualization
   */
  @DefaultMessage("No data visualization")
  @Key("MELVILOR_SRVINFO_MONITOR_NODATA_VISUALIZATION")
  String MELVILOR_SRVINFO_MONITOR_NODATA_VISUALIZATION();

  /**
   * # running processes
   */
  @DefaultMessage("# running processes")
  @Key("MELVILOR_SRVINFO_MONITOR_NUMBER_OF_RUNING_PROC")
  String MELVILOR_SRVINFO_MONITOR_NUMBER_OF_RUNING_PROC();

  /**
   * # sleeping processes
   */
  @DefaultMessage("# sleeping processes")
  @Key("MELVILOR_SRVINFO_MONITOR_NUMBER_OF_SLEEPING_PROC")
  String MELVILOR_SRVINFO_MONITOR_NUMBER_OF_SLEEPING_PROC();

  /**
   * # zombie processes
   */
  @DefaultMessage("# zombie processes")
  @Key("MELVILOR_SRVINFO_MONITOR_NUMBER_OF_ZOMBIE_PROC")
  String MELVILOR_SRVINFO_MONITOR_NUMBER_OF_ZOMBIE_PROC();

  /**
   * Objects in queue
   */
  @DefaultMessage("Objects in queue")
  @Key("MELVILOR_SRVINFO_MONITOR_OBJECTS_IN_QUEUE")
  String MELVILOR_SRVINFO_MONITOR_OBJECTS_IN_QUEUE();

  /**
   * Objects processed (<font color=red>acquired</font>, <font color=green>retrieved</font>, <font color=blue>reindexed</font>)
   */
  @DefaultMessage("Objects processed (<font color=red>acquired</font>, <font color=green>retrieved</font>, <font color=blue>reindexed</font>)")
  @Key("MELVILOR_SRVINFO_MONITOR_OBJECTS_PROCESSED")
  String MELVILOR_SRVINFO_MONITOR_OBJECTS_PROCESSED();

  /**
   * Reheat images (<font color=red>failed</font>, <font color=green>succeeded</font>)
   */
  @DefaultMessage("Reheat images (<font color=red>failed</font>, <font color=green>succeeded</font>)")
  @Key("MELVILOR_SRVINFO_MONITOR_OBJECTS_REHEATED")
  String MELVILOR_SRVINFO_MONITOR_OBJECTS_REHEATED();

  /**
   * Overall medsrv thread number
   */
  @DefaultMessage("Overall medsrv thread number")
  @Key("MELVILOR_SRVINFO_MONITOR_OVERALL_THREAD_NUM")
  String MELVILOR_SRVINFO_MONITOR_OVERALL_THREAD_NUM();

  /**
   * Processing latency (sec)
   */
  @DefaultMessage("Processing latency (sec)")
  @Key("MELVILOR_SRVINFO_MONITOR_PROCESSING_LATENCY")
  String MELVILOR_SRVINFO_MONITOR_PROCESSING_LATENCY();

  /**
   * Processor load (15 min)
   */
  @DefaultMessage("Processor load (15 min)")
  @Key("MELVILOR_SRVINFO_MONITOR_PROCESS_LOAD_15M")
  String MELVILOR_SRVINFO_MONITOR_PROCESS_LOAD_15M();

/**
 * Localizable message accessors, each bound to a localization key.
 */

	/**
	 * Each method returns the text stored under its Key for the current locale and falls back to
	 * the DefaultMessage when that locale has none. The key string, not the method name, ties a
	 * method to its translations. Renaming a method keeps them, but editing a key makes every
	 * locale show the default.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Build versions")
	@LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_BUILD")
	String MELVILOR_SRVINFO_VERSION_BUILD();
    
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Component versions")
	@LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_COMPONENTS")
    String MELVILOR_SRVINFO_VERSION_COMPONENTS();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Desktop apps component versions")
	@LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_DAPPS_COMPONENTS")
    String MELVILOR_SRVINFO_VERSION_DAPPS_COMPONENTS();
	
	/**
	 * This text ends with a colon and holds no placeholder, so the patch name is not part of this
	 * message.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Last installed asroot patch is:")
	@LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_ASROOT_PATCH")
   String MELVILOR_SRVINFO_VERSION_ASROOT_PATCH();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("version")
	@LocalizableResource.Key("MELVILOR_SRVINFO_VERSION")
    String MELVILOR_SRVINFO_VERSION();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Plugins Information")
	@LocalizableResource.Key("MELVILOR_SRVINFO_PLUGINS_INFO")
    String MELVILOR_SRVINFO_PLUGINS_INFO();

   	/**
   	 * This text has no placeholder. The server ID is not part of this message and has to be shown
   	 * next to it.
   	 */
   	@com.google.gwt.i18n.client.Messages.DefaultMessage("The ID of the server is")
   	@LocalizableResource.Key("MELVILOR_SRVINFO_SERVER_ID_IS")
   String MELVILOR_SRVINFO_SERVER_ID_IS();
	
   	/**
   	 * {0} receives the since argument unchanged, so the caller decides how the time is formatted.
   	 * The pattern follows MessageFormat rules: braces mark arguments, and a translation that needs
   	 * a literal apostrophe must write it as two.
   	 */
   	@com.google.gwt.i18n.client.Messages.DefaultMessage("The server is up since: {0}")
   	@LocalizableResource.Key("MELVILOR_SRVINFO_SERVER_UP")
   String MELVILOR_SRVINFO_SERVER_UP(String since);
	
   	/**
   	 * This carries the same wording as MELVILOR_SRVINFO_SERVER_UP with no placeholder. Any value
   	 * has to be shown beside this text rather than inside it.
   	 */
   	@com.google.gwt.i18n.client.Messages.DefaultMessage("The server is up since")
   	@LocalizableResource.Key("MELVILOR_SRVINFO_SERVER_UP_STATUS")
   String MELVILOR_SRVINFO_SERVER_UP_STATUS();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("The server was registered by")
   	@LocalizableResource.Key("MELVILOR_SRVINFO_SERVER_REGISTERED_BY")
   String MELVILOR_SRVINFO_SERVER_REGISTERED_BY();
	
	@com.google.gwt.i18n.client.Messages.DefaultMessage("The server was registered at")
   	@LocalizableResource.Key("MELVILOR_SRVINFO_SERVER_REGISTERED_AT")
   String MELVILOR_SRVINFO_SERVER_REGISTERED_AT();
	
	@com.google.gwt.i18n.client.Messages.DefaultMessage("The server is not registered")
   	@LocalizableResource.Key("MELVILOR_SRVINFO_NOTREGISTERED")
   String MELVILOR_SRVINFO_NOTREGISTERED();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("The server is offline")
   	@LocalizableResource.Key("MELVILOR_SRVINFO_SERVER_OFFLINE")
   String MELVILOR_SRVINFO_SERVER_OFFLINE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Update disk usage information")
   	@LocalizableResource.Key("MELVILOR_SRVINFO_UPDATE_DISK_USAGE")
   String MELVILOR_SRVINFO_UPDATE_DISK_USAGE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Update disk usage information and clean unnecessary data")
   	@LocalizableResource.Key("MELVILOR_SRVINFO_UPDATE_DISK_AND_CLEAN")
   String MELVILOR_SRVINFO_UPDATE_DISK_AND_CLEAN();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Validate repository configuration")
   	@LocalizableResource.Key("MELVILOR_SRVINFO_VALIDATE_REPOSITORY_SETTINGS")
   String MELVILOR_SRVINFO_VALIDATE_REPOSITORY_SETTINGS();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("PluginID")
	@LocalizableResource.Key("MELVILOR_SRVINFO_PLUGIN_ID")
   String MELVILOR_SRVINFO_PLUGIN_ID();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("No plugins available on this server.")
	@LocalizableResource.Key("MELVILOR_SRVINFO_NO_PLUGINS")
   String MELVILOR_SRVINFO_NO_PLUGINS();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("PluginVersion:")
	@LocalizableResource.Key("MELVILOR_SRVINFO_PLUGIN_VERSION")
    String MELVILOR_SRVINFO_PLUGIN_VERSION();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("PluginVendor:")
	@LocalizableResource.Key("MELVILOR_SRVINFO_PLUGIN_VENDOR")
    String MELVILOR_SRVINFO_PLUGIN_VENDOR();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Platform")
	@LocalizableResource.Key("MELVILOR_SRVINFO_PLUGIN_PLATFORM")
    String MELVILOR_SRVINFO_PLUGIN_PLATFORM();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Installer:")
	@LocalizableResource.Key("MELVILOR_SRVINFO_PLUGIN_INSTALLER")
   String MELVILOR_SRVINFO_PLUGIN_INSTALLER();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("MaxUsers:")
	@LocalizableResource.Key("MELVILOR_SRVINFO_PLUGIN_MAX_USERS")
    String MELVILOR_SRVINFO_PLUGIN_MAX_USERS();

	/**
	 * This key is spelled IPADRESS and must match the property files exactly as written. Otherwise
	 * the lookup misses and the default is returned.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("IPAddress:")
	@LocalizableResource.Key("MELVILOR_SRVINFO_PLUGIN_IPADRESS")
    String MELVILOR_SRVINFO_PLUGIN_IPADRESS();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("PluginShortName:")
	@LocalizableResource.Key("MELVILOR_SRVINFO_PLUGIN_SHORT_NAME")
    String MELVILOR_SRVINFO_PLUGIN_SHORT_NAME();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("PluginName:")
	@LocalizableResource.Key("MELVILOR_SRVINFO_PLUGIN_NAME")
    String MELVILOR_SRVINFO_PLUGIN_NAME();

	/**
	 * This is the single word for an unlimited value in the plugin details. The separate users,
	 * devices and farm-server texts below are full sentences of their own.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("unlimited")
	@LocalizableResource.Key("MELVILOR_SRVINFO_PLUGIN_UNLIMITED")
    String MELVILOR_SRVINFO_PLUGIN_UNLIMITED();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Predicted annual study count")
	@LocalizableResource.Key("MELVILOR_SRVINFO_PREDICTED_ANNUAL_STUDY_COUNT")
	String MELVILOR_SRVINFO_PREDICTED_ANNUAL_STUDY_COUNT();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Predicted annual order count")
	@LocalizableResource.Key("MELVILOR_SRVINFO_PREDICTED_ANNUAL_ORDER_COUNT")
	String MELVILOR_SRVINFO_PREDICTED_ANNUAL_ORDER_COUNT();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Predicted annual study size")
	@LocalizableResource.Key("MELVILOR_SRVINFO_PREDICTED_ANNUAL_STUDY_SIZE")
	String MELVILOR_SRVINFO_PREDICTED_ANNUAL_STUDY_SIZE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Not an admin user. An admin user must license the server before granting access to users")
	@LocalizableResource.Key("MELVILOR_SRVINFO_NOT_ADMIN")
	String MELVILOR_SRVINFO_NOT_ADMIN();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("User License Information")
	@LocalizableResource.Key("MELVILOR_SRVINFO_USER_LICENSE_INFO")
	String MELVILOR_SRVINFO_USER_LICENSE_INFO();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Undefined volume of studies per year")
	@LocalizableResource.Key("MELVILOR_SRVINFO_UNDEFINED_VOLUME_STUDIES")
	String MELVILOR_SRVINFO_UNDEFINED_VOLUME_STUDIES();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Undefined volume of orders per year")
	@LocalizableResource.Key("MELVILOR_SRVINFO_UNDEFINED_VOLUME_ORDERS")
	String MELVILOR_SRVINFO_UNDEFINED_VOLUME_ORDERS();

	/**
	 * The count is passed as a String, so its number format comes from the caller. The text does
	 * not change with the value, so a count of 1 still reads "1 users".
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("{0} users")
	@LocalizableResource.Key("MELVILOR_SRVINFO_USERS_NUMBER")
	String MELVILOR_SRVINFO_USERS_NUMBER(String users);

	/**
	 * The same rule as the users count applies: the value arrives already formatted and no plural
	 * form is chosen.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("{0} studies/year")
	@LocalizableResource.Key("MELVILOR_SRVINFO_STUDIES_NUMBER")
	String MELVILOR_SRVINFO_STUDIES_NUMBER(String studies);

	@com.google.gwt.i18n.client.Messages.DefaultMessage("{0} orders/year")
	@LocalizableResource.Key("MELVILOR_SRVINFO_ORDERS_NUMBER")
	String MELVILOR_SRVINFO_ORDERS_NUMBER(String orders);

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Processed")
	@LocalizableResource.Key("MELVILOR_SRVINFO_PROCESSED")
	String MELVILOR_SRVINFO_PROCESSED();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("MySQL Information")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MYSQL_INFO")
	String MELVILOR_SRVINFO_MYSQL_INFO();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Unlimited number of devices")
	@LocalizableResource.Key("MELVILOR_SRVINFO_UNLIMITED_DEVICES")
	String MELVILOR_SRVINFO_UNLIMITED_DEVICES();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Unlimited number of servers in the farm")
	@LocalizableResource.Key("MELVILOR_SRVINFO_UNLIMITED_FARMSERVERS")
	String MELVILOR_SRVINFO_UNLIMITED_FARMSERVERS();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Unlimited number of users")
	@LocalizableResource.Key("MELVILOR_SRVINFO_UNLIMITED_USERS")
	String MELVILOR_SRVINFO_UNLIMITED_USERS();

	/**
	 * validfor is a String, so the wording stays "days" for any value, including 1. The caller
	 * supplies the number already formatted.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Valid for {0} days")
	@LocalizableResource.Key("MELVILOR_SRVINFO_VALID_FOR")
	String MELVILOR_SRVINFO_VALID_FOR(String validfor);

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Valid for ever")
	@LocalizableResource.Key("MELVILOR_SRVINFO_VALID_FOR_EVER")
	String MELVILOR_SRVINFO_VALID_FOR_EVER();

   	@com.google.gwt.i18n.client.Messages.DefaultMessage("Server Registration Status")
   	@LocalizableResource.Key("MELVILOR_SRVINFO_SERVER_REGISTRATION_STATUS")
   String MELVILOR_SRVINFO_SERVER_REGISTRATION_STATUS();

   	/**
   	 * serverName takes the place of {0}. A translation may move the placeholder anywhere in the
   	 * sentence, but it must keep it, or the name is dropped.
   	 */
   	@com.google.gwt.i18n.client.Messages.DefaultMessage("{0} Server Status")
   	@LocalizableResource.Key("MELVILOR_SRVINFO_SERVER_STATUS")
   String MELVILOR_SRVINFO_SERVER_STATUS(String serverName);

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Server")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_SERVERS")
	String MELVILOR_SRVINFO_MONITOR_SERVERS();

	/**
	 * The "(s)" in these monitoring labels is literal text giving the unit of the column. It is
	 * not a placeholder.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Time of SQL query (s)")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_TIME_OF_SQL_QUERY")
	String MELVILOR_SRVINFO_MONITOR_TIME_OF_SQL_QUERY();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Time of WL page download (s)")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_TIME_OF_WL_PAGE_DOWNLOAD")
	String MELVILOR_SRVINFO_MONITOR_TIME_OF_WL_PAGE_DOWNLOAD();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Taskd thread number")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_TASKD_THREAD_NUM")
	String MELVILOR_SRVINFO_MONITOR_TASKD_THREAD_NUM();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Tomcat thread number")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_TOMCAT_THREAD_NUM")
	String MELVILOR_SRVINFO_MONITOR_TOMCAT_THREAD_NUM();

	/**
	 * The percent sign is literal text. Only braces and apostrophes have meaning in these
	 * patterns.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Tomcat threads %")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_TOMCAT_THREAD_PERC")
	String MELVILOR_SRVINFO_MONITOR_TOMCAT_THREAD_PERC();

	/**
	 * The font tags are plain characters in the returned string. They show as colours only where
	 * the caller inserts the text as HTML. Translations must keep the tags and the red and green
	 * words together, or the legend no longer matches the colours.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Task queue critical (s) (<font color=red>retry</font>, <font color=green>scheduled</font>)")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_TASK_QUEUE_CRIT")
	String MELVILOR_SRVINFO_MONITOR_TASK_QUEUE_CRIT();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Task queue total (s) (<font color=red>retry</font>, <font color=green>scheduled</font>)")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_TASK_QUEUE")
	String MELVILOR_SRVINFO_MONITOR_TASK_QUEUE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Task queue failed critical (s)")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_TASK_QUEUE_CRIT_FAILED")
	String MELVILOR_SRVINFO_MONITOR_TASK_QUEUE_CRIT_FAILED();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Task queue critical lag (s)")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_TASK_QUEUE_CRIT_LAG")
	String MELVILOR_SRVINFO_MONITOR_TASK_QUEUE_CRIT_LAG();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Task queue failed total (s)")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_TASK_QUEUE_FAILED")
	String MELVILOR_SRVINFO_MONITOR_TASK_QUEUE_FAILED();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Task queue total lag (s)")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_TASK_QUEUE_TOTAL_LAG")
	String MELVILOR_SRVINFO_MONITOR_TASK_QUEUE_TOTAL_LAG();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("TMP partition usage %")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_TMP_PARTITION_USAGE")
	String MELVILOR_SRVINFO_MONITOR_TMP_PARTITION_USAGE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Date of statistics")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_STATDATE")
	String MELVILOR_SRVINFO_MONITOR_STATDATE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Reload")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_RELOAD")
	String MELVILOR_SRVINFO_MONITOR_RELOAD();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Server:")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_SERVERLABEL")
	String MELVILOR_SRVINFO_MONITOR_SERVERLABEL();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Failed to collect monitoring data from server.")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_STATS_COLLECT_ERROR")
	String MELVILOR_SRVINFO_MONITOR_STATS_COLLECT_ERROR();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Image streaming active clients")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_STREAM_CLIENTS")
	String MELVILOR_SRVINFO_MONITOR_STREAM_CLIENTS();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Images streamed user max (MBytes/s)")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_STREAM_MAX")
	String MELVILOR_SRVINFO_MONITOR_STREAM_MAX();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Image streaming requests (ops)")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_STREAM_OPS")
	String MELVILOR_SRVINFO_MONITOR_STREAM_OPS();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Images streamed total (MBytes/s)")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_STREAM_TOTAL")
	String MELVILOR_SRVINFO_MONITOR_STREAM_TOTAL();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Processor load (1 min)")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_PROCESS_LOAD_1M")
	String MELVILOR_SRVINFO_MONITOR_PROCESS_LOAD_1M();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Processor load (5 min)")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_PROCESS_LOAD_5M")
	String MELVILOR_SRVINFO_MONITOR_PROCESS_LOAD_5M();

	/**
	 * Three colour tags pair with three words here, one for each repository kind. A translation
	 * has to keep all three tags, each around the matching word.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Data/processed/other repo deletes (<font color=red>data</font>, <font color=green>processed</font>, <font color=blue>other</font>)")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_REPO_DPO_DELETE")
	String MELVILOR_SRVINFO_MONITOR_REPO_DPO_DELETE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Data/processed/other repo moves (<font color=red>data</font>, <font color=green>processed</font>, <font color=blue>other</font>)")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_REPO_DPO_MOVE")
	String MELVILOR_SRVINFO_MONITOR_REPO_DPO_MOVE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Cache repo activity (<font color=red>deleted</font>, <font color=green>moved</font>)")
	@LocalizableResource.Key("MELVILOR_SRVINFO_MONITOR_REPO_CACHE")
	String MELVILOR_SRVINFO_MONITOR_REPO_CACHE();
	
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Restart")
	@LocalizableResource.Key("MELVILOR_SRVINFO_RESTART")
	String MELVILOR_SRVINFO_RESTART();
	
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Recalculation started")
	@LocalizableResource.Key("MELVILOR_SRVINFO_RECALCULATION_STARTED")
	String MELVILOR_SRVINFO_RECALCULATION_STARTED();
	
	/**
	 * The parentheses are part of the text. This string is meant to follow another value rather
	 * than stand alone.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("(recalculation in progress)")
	@LocalizableResource.Key("MELVILOR_SRVINFO_RECALCULATION")
	String MELVILOR_SRVINFO_RECALCULATION();
	
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Task queue server")
	@LocalizableResource.Key("MELVILOR_SRVINFO_TASK_QUEUE_SERVER")
	String MELVILOR_SRVINFO_TASK_QUEUE_SERVER();
	
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Server Information")
	@LocalizableResource.Key("MELVILOR_SRVINFO_TITLE")
	String MELVILOR_SRVINFO_TITLE();
	
	/**
	 * The default text ends with a space, and that space is part of the returned string wherever
	 * it is used.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Upload License ")
	@LocalizableResource.Key("MELVILOR_SRVINFO_UPLOAD_LICENSE")
	String MELVILOR_SRVINFO_UPLOAD_LICENSE();
	
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Quality Control Information")
	@LocalizableResource.Key("MELVILOR_SRVINFO_QUALITY_INFO")
	String MELVILOR_SRVINFO_QUALITY_INFO();
	
	@com.google.gwt.i18n.client.Messages.DefaultMessage("System")
	@LocalizableResource.Key("MELVILOR_SRVINFO_SYSTEM")
	String MELVILOR_SRVINFO_SYSTEM();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("No Info Available")
	@LocalizableResource.Key("MELVILOR_SRVINFO_NO_INFO")
	String MELVILOR_SRVINFO_NO_INFO();

/**
 * Localized UI message accessors, among them labels for server information, upload,
 * logged-in users, user management, exception dialogs and date filters.
 */

	/**
	 * Original key=MELVILOR_SRVINFO_VERSION_INFO
	 * Original base=Version Information
	 */

    @DefaultMessage("Version Information")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_INFO")
    String MELVILOR_SRVINFO_VERSION_INFO();

	/**
	 * Original key=MELVILOR_SRVINFO_VERSION_INVALID_INSTALL
	 * Original base=Invalid installation.
	 */

    @DefaultMessage("Invalid installation.")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_INVALID_INSTALL")
    String MELVILOR_SRVINFO_VERSION_INVALID_INSTALL();

	/**
	 * Original key=MELVILOR_SRVINFO_VERSION_INVALID_MYSQLDETECTION
	 * Original base=MySQL server detection was unsuccessful.
	 */

    @DefaultMessage("MySQL server detection was unsuccessful.")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_INVALID_MYSQLDETECTION")
    String MELVILOR_SRVINFO_VERSION_INVALID_MYSQLDETECTION();

	/**
	 * Original key=MELVILOR_SRVINFO_VERSION_INVALID_MYSQL_MODE
	 * Original base=Invalid mode
	 */

    @DefaultMessage("Invalid mode")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_INVALID_MYSQL_MODE")
    String MELVILOR_SRVINFO_VERSION_INVALID_MYSQL_MODE();

	/**
	 * Original key=MELVILOR_SRVINFO_VERSION_INVALID_MYSQL_VERSION
	 * Original base=Failed to determine the version.
	 */

    @DefaultMessage("Failed to determine the version.")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_INVALID_MYSQL_VERSION")
    String MELVILOR_SRVINFO_VERSION_INVALID_MYSQL_VERSION();

	/**
	 * Original key=MELVILOR_SRVINFO_VERSION_INVALID_PACKAGES
	 * Original base=All four packages should be installed.
	 */

    @DefaultMessage("All four packages should be installed.")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_INVALID_PACKAGES")
    String MELVILOR_SRVINFO_VERSION_INVALID_PACKAGES();

	/**
	 * Original key=MELVILOR_SRVINFO_VERSION_MEDLEY_PATCH
	 * Original base=Last installed medley patch is:
	 */

    @DefaultMessage("Last installed medley patch is:")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_MEDLEY_PATCH")
    String MELVILOR_SRVINFO_VERSION_MEDLEY_PATCH();

	/**
	 * Original key=MELVILOR_SRVINFO_VERSION_NO_PATCH_INFO
	 * Original base=Can not get the information about patches.
	 */

    @DefaultMessage("Can not get the information about patches.")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_NO_PATCH_INFO")
    String MELVILOR_SRVINFO_VERSION_NO_PATCH_INFO();

	/**
	 * Original key=MELVILOR_SRVINFO_VERSION_PAAS_PATCH
	 * Original base=Last installed Desktop Apps patch is:
	 */

    @DefaultMessage("Last installed Desktop Apps patch is:")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_PAAS_PATCH")
    String MELVILOR_SRVINFO_VERSION_PAAS_PATCH();

	/**
	 * Original key=MELVILOR_SRVINFO_VERSION_PATCH
	 * Original base=Patch versions
	 */

    @DefaultMessage("Patch versions")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_PATCH")
    String MELVILOR_SRVINFO_VERSION_PATCH();

	/**
	 * Original key=MELVILOR_SRVINFO_VERSION_PATCH_HISTORY
	 * Original base=Patch history
	 */

    @DefaultMessage("Patch history")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_PATCH_HISTORY")
    String MELVILOR_SRVINFO_VERSION_PATCH_HISTORY();

	/**
	 * Original key=MELVILOR_SRVINFO_VERSION_PLATFORM_PATCH
	 * Original base=Last installed platform patch is:
	 */

    @DefaultMessage("Last installed platform patch is:")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_PLATFORM_PATCH")
    String MELVILOR_SRVINFO_VERSION_PLATFORM_PATCH();

	/**
	 * Original key=MELVILOR_SRVINFO_VERSION_PLUGINS
	 * Original base=Plugins versions
	 */

    @DefaultMessage("Plugins versions")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_PLUGINS")
    String MELVILOR_SRVINFO_VERSION_PLUGINS();

	/**
	 * Original key=MELVILOR_SRVINFO_VERSION_PLUGINS_PATCH
	 * Original base=Last installed plugins patch is:
	 */

    @DefaultMessage("Last installed plugins patch is:")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_PLUGINS_PATCH")
    String MELVILOR_SRVINFO_VERSION_PLUGINS_PATCH();

	/**
	 * Original key=MELVILOR_SRVINFO_VERSION_PRODUCT_MARKINGS
	 * Original base=Product markings
	 */

    @DefaultMessage("Product markings")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_PRODUCT_MARKINGS")
    String MELVILOR_SRVINFO_VERSION_PRODUCT_MARKINGS();

	/**
	 * Original key=MELVILOR_SRVINFO_VERSION_SERVER
	 * Original base=Server version
	 */

    @DefaultMessage("Server version")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_SERVER")
    String MELVILOR_SRVINFO_VERSION_SERVER();

	/**
	 * Original key=MELVILOR_SRVINFO_VERSION_VIEWER_PATCH
	 * Original base=Last installed viewer patch is:
	 */

    @DefaultMessage("Last installed viewer patch is:")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VERSION_VIEWER_PATCH")
    String MELVILOR_SRVINFO_VERSION_VIEWER_PATCH();

	/**
	 * Original key=MELVILOR_SRVINFO_VOLUME_INFO
	 * Original base=Volume Information
	 */

    @DefaultMessage("Volume Information")
    @LocalizableResource.Key("MELVILOR_SRVINFO_VOLUME_INFO")
    String MELVILOR_SRVINFO_VOLUME_INFO();

	/**
	 * Parameterized resource.
	 * Original key=MELVILOR_UPLOAD_AS_MAIN_DATA
	 * Original base=As {0}
	 */

    @DefaultMessage("As {0}")
    @LocalizableResource.Key("MELVILOR_UPLOAD_AS_MAIN_DATA")
    String MELVILOR_UPLOAD_AS_MAIN_DATA(String mainData);

	/**
	 * Parameterized resource.
	 * Original key=MELVILOR_UPLOAD_IMAGE_NO
	 * Original base=Image {0}
	 */

    @DefaultMessage("Image {0}")
    @LocalizableResource.Key("MELVILOR_UPLOAD_IMAGE_NO")
    String MELVILOR_UPLOAD_IMAGE_NO(String imageNumber);

	/**
	 * Parameterized resource.
	 * Original key=MELVILOR_UPLOAD_OTHER
	 * Original base=Upload other images for the {0} page
	 */

    @DefaultMessage("Upload other images for the {0} page")
    @LocalizableResource.Key("MELVILOR_UPLOAD_OTHER")
    String MELVILOR_UPLOAD_OTHER(String pageName);

	/**
	 * Original key=MELVILOR_UPLOAD_UPLOAD_NEW_HTML
	 * Original base=Upload new HTML file
	 */

    @DefaultMessage("Upload new HTML file")
    @LocalizableResource.Key("MELVILOR_UPLOAD_UPLOAD_NEW_HTML")
    String MELVILOR_UPLOAD_UPLOAD_NEW_HTML();

	/**
	 * Original key=MELVILOR_USERSLOGGED
	 * Original base=User's login info
	 */

    @DefaultMessage("User''s login info")
    @LocalizableResource.Key("MELVILOR_USERSLOGGED")
    String MELVILOR_USERSLOGGED();

	/**
	 * Original key=MELVILOR_USERSLOGGED_IP
	 * Original base=IP address
	 */

    @DefaultMessage("IP address")
    @LocalizableResource.Key("MELVILOR_USERSLOGGED_IP")
    String MELVILOR_USERSLOGGED_IP();

	/**
	 * Original key=MELVILOR_USERSLOGGED_LAST_SEEN
	 * Original base=Last seen
	 */

    @DefaultMessage("Last seen")
    @LocalizableResource.Key("MELVILOR_USERSLOGGED_LAST_SEEN")
    String MELVILOR_USERSLOGGED_LAST_SEEN();

	/**
	 * Original key=MELVILOR_USERSLOGGED_LAST_SIGNED
	 * Original base=Last signed on
	 */

    @DefaultMessage("Last signed on")
    @LocalizableResource.Key("MELVILOR_USERSLOGGED_LAST_SIGNED")
    String MELVILOR_USERSLOGGED_LAST_SIGNED();

	/**
	 * Original key=MELVILOR_USERSLOGGED_LAST_SIGNEDOFF
	 * Original base=Last signed off
	 */

    @DefaultMessage("Last signed off")
    @LocalizableResource.Key("MELVILOR_USERSLOGGED_LAST_SIGNEDOFF")
    String MELVILOR_USERSLOGGED_LAST_SIGNEDOFF();

	/**
	 * Original key=MELVILOR_USERSLOGGED_LOGIN_INFORMATION
	 * Original base=User's Login Information
	 */

    @DefaultMessage("User''s Login Information")
    @LocalizableResource.Key("MELVILOR_USERSLOGGED_LOGIN_INFORMATION")
    String MELVILOR_USERSLOGGED_LOGIN_INFORMATION();

	/**
	 * Original key=MELVILOR_USERSLOGGED_ONLINE_NOW
	 * Original base=Online now
	 */

    @DefaultMessage("Online now")
    @LocalizableResource.Key("MELVILOR_USERSLOGGED_ONLINE_NOW")
    String MELVILOR_USERSLOGGED_ONLINE_NOW();

	/**
	 * Original key=MELVILOR_USERSLOGGED_USER
	 * Original base=User
	 */

    @DefaultMessage("User")
    @LocalizableResource.Key("MELVILOR_USERSLOGGED_USER")
    String MELVILOR_USERSLOGGED_USER();

	/**
	 * Original key=MELVILOR_USERS_ALT_SELECT_TARGETS
	 * Original base=Select forward targets
	 */

    @DefaultMessage("Select forward targets")
    @LocalizableResource.Key("MELVILOR_USERS_ALT_SELECT_TARGETS")
    String MELVILOR_USERS_ALT_SELECT_TARGETS();

	/**
	 * Original key=MELVILOR_USERS_DELETE_DETAILS
	 * Original base=Delete $$USID$$
	 */

    @DefaultMessage("Delete $$USID$$")
    @LocalizableResource.Key("MELVILOR_USERS_DELETE_DETAILS")
    String MELVILOR_USERS_DELETE_DETAILS();

	/**
	 * Original key=MELVILOR_USERS_EDIT_DETAILS
	 * Original base=Edit $$USID$$
	 */

    @DefaultMessage("Edit $$USID$$")
    @LocalizableResource.Key("MELVILOR_USERS_EDIT_DETAILS")
    String MELVILOR_USERS_EDIT_DETAILS();

	/**
	 * Original key=MELVILOR_USERS_FORWARD_ALL
	 * Original base=All Devices
	 */

    @DefaultMessage("All Devices")
    @LocalizableResource.Key("MELVILOR_USERS_FORWARD_ALL")
    String MELVILOR_USERS_FORWARD_ALL();

	/**
	 * Original key=MELVILOR_USERS_FORWARD_DICOM
	 * Original base=Dicom Media
	 */

    @DefaultMessage("Dicom Media")
    @LocalizableResource.Key("MELVILOR_USERS_FORWARD_DICOM")
    String MELVILOR_USERS_FORWARD_DICOM();

	/**
	 * Original key=MELVILOR_USERS_FORWARD_FOLDER
	 * Original base=Folders
	 */

    @DefaultMessage("Folders")
    @LocalizableResource.Key("MELVILOR_USERS_FORWARD_FOLDER")
    String MELVILOR_USERS_FORWARD_FOLDER();

	/**
	 * Original key=MELVILOR_USERS_GROUPLIST
	 * Original base=Groups list
	 */

    @DefaultMessage("Groups list")
    @LocalizableResource.Key("MELVILOR_USERS_GROUPLIST")
    String MELVILOR_USERS_GROUPLIST();

	/**
	 * Original key=MELVILOR_USERS_HTMLPAGE_TITLE
	 * Original base=Users
	 */

    @DefaultMessage("Users")
    @LocalizableResource.Key("MELVILOR_USERS_HTMLPAGE_TITLE")
    String MELVILOR_USERS_HTMLPAGE_TITLE();

	/**
	 * Original key=MELVILOR_USERS_SEE_LOGIN_INFO
	 * Original base=See login information for $$USID$$
	 */

    @DefaultMessage("See login information for $$USID$$")
    @LocalizableResource.Key("MELVILOR_USERS_SEE_LOGIN_INFO")
    String MELVILOR_USERS_SEE_LOGIN_INFO();

	/**
	 * Original key=MELVILOR_USERS_TITLE_AVAILABLE_TARGETS
	 * Original base=Available forward targets
	 */

    @DefaultMessage("Available forward targets")
    @LocalizableResource.Key("MELVILOR_USERS_TITLE_AVAILABLE_TARGETS")
    String MELVILOR_USERS_TITLE_AVAILABLE_TARGETS();

	/**
	 * Original key=MELVILOR_USERS_TITLE_SELECTED_TARGETS
	 * Original base=Selected forward targets
	 */

    @DefaultMessage("Selected forward targets")
    @LocalizableResource.Key("MELVILOR_USERS_TITLE_SELECTED_TARGETS")
    String MELVILOR_USERS_TITLE_SELECTED_TARGETS();

	/**
	 * Original key=MELVILOR_USERS_UNLOCK_SELECTED_USERS
	 * Original base=Unlock selected users
	 */

    @DefaultMessage("Unlock selected users")
    @LocalizableResource.Key("MELVILOR_USERS_UNLOCK_SELECTED_USERS")
    String MELVILOR_USERS_UNLOCK_SELECTED_USERS();

	/**
	 * Original key=MELVILOR_USERS_USERSLIST
	 * Original base=Users list
	 */

    @DefaultMessage("Users list")
    @LocalizableResource.Key("MELVILOR_USERS_USERSLIST")
    String MELVILOR_USERS_USERSLIST();

	/**
	 * Original key=MELVILOR_USERS_VIEW_DETAILS
	 * Original base=View details of $$USID$$
	 */

    @DefaultMessage("View details of $$USID$$")
    @LocalizableResource.Key("MELVILOR_USERS_VIEW_DETAILS")
    String MELVILOR_USERS_VIEW_DETAILS();

	/**
	 * Original key=MELLEVEX_EXCEPTION_IMEXCEPTION_COPY_MSG
	 * Original base=Please, copy this message into a mail for Support.
	 */

    @DefaultMessage("Please, copy this message into a mail for Support.")
    @LocalizableResource.Key("MELLEVEX_EXCEPTION_IMEXCEPTION_COPY_MSG")
    String MELLEVEX_EXCEPTION_IMEXCEPTION_COPY_MSG();

	/**
	 * Original key=MELLEVEX_EXCEPTION_IMEXCEPTION_ERADS_PACS
	 * Original base=Examplecorp PACS Server Exception
	 */

    @DefaultMessage("Examplecorp PACS Server Exception")
    @LocalizableResource.Key("MELLEVEX_EXCEPTION_IMEXCEPTION_ERADS_PACS")
    String MELLEVEX_EXCEPTION_IMEXCEPTION_ERADS_PACS();

	/**
	 * Original key=MELLEVEX_EXCEPTION_IMEXCEPTION_MAIL_SUPPORT
	 * Original base=Mail for Support
	 */

    @DefaultMessage("Mail for Support")
    @LocalizableResource.Key("MELLEVEX_EXCEPTION_IMEXCEPTION_MAIL_SUPPORT")
    String MELLEVEX_EXCEPTION_IMEXCEPTION_MAIL_SUPPORT();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_AFTER
	 * Original base=After
	 */

    @DefaultMessage("After")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_AFTER")
    String MELLEVEX_IMFILTERDATE_AFTER();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_APR
	 * Original base=Apr
	 */

    @DefaultMessage("Apr")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_APR")
    String MELLEVEX_IMFILTERDATE_APR();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_AUG
	 * Original base=Aug
	 */

    @DefaultMessage("Aug")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_AUG")
    String MELLEVEX_IMFILTERDATE_AUG();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_BEFORE
	 * Original base=Before
	 */

    @DefaultMessage("Before")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_BEFORE")
    String MELLEVEX_IMFILTERDATE_BEFORE();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_BEYOND
	 * Original base=Beyond
	 */

    @DefaultMessage("Beyond")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_BEYOND")
    String MELLEVEX_IMFILTERDATE_BEYOND();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_CM
	 * Original base=Calendar months
	 */

    @DefaultMessage("Calendar months")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_CM")
    String MELLEVEX_IMFILTERDATE_CM();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_CQ
	 * Original base=Calendar quarters
	 */

    @DefaultMessage("Calendar quarters")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_CQ")
    String MELLEVEX_IMFILTERDATE_CQ();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_CUSTOMDATE
	 * Original base=Custom date
	 */

    @DefaultMessage("Custom date")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_CUSTOMDATE")
    String MELLEVEX_IMFILTERDATE_CUSTOMDATE();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_CW
	 * Original base=Calendar weeks
	 */

    @DefaultMessage("Calendar weeks")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_CW")
    String MELLEVEX_IMFILTERDATE_CW();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_CY
	 * Original base=Calendar years
	 */

    @DefaultMessage("Calendar years")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_CY")
    String MELLEVEX_IMFILTERDATE_CY();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_DAYS
	 * Original base=Days
	 */

    @DefaultMessage("Days")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_DAYS")
    String MELLEVEX_IMFILTERDATE_DAYS();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_DAY_OF_WEEK
	 * Original base=Day of week
	 */

    @DefaultMessage("Day of week")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_DAY_OF_WEEK")
    String MELLEVEX_IMFILTERDATE_DAY_OF_WEEK();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_DEC
	 * Original base=Dec
	 */

    @DefaultMessage("Dec")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_DEC")
    String MELLEVEX_IMFILTERDATE_DEC();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_END_TIME
	 * Original base=End time (hh:mm) 
	 */

    @DefaultMessage("End time (hh:mm) ")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_END_TIME")
    String MELLEVEX_IMFILTERDATE_END_TIME();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_ENTER_TIME_24H_FORMAT
	 * Original base=Enter time using 24 hour format
	 */

    @DefaultMessage("Enter time using 24 hour format")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_ENTER_TIME_24H_FORMAT")
    String MELLEVEX_IMFILTERDATE_ENTER_TIME_24H_FORMAT();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_FEB
	 * Original base=Feb
	 */

    @DefaultMessage("Feb")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_FEB")
    String MELLEVEX_IMFILTERDATE_FEB();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_FRIDAY
	 * Original base=Friday
	 */

    @DefaultMessage("Friday")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_FRIDAY")
    String MELLEVEX_IMFILTERDATE_FRIDAY();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_FRIDAY_SHORT
	 * Original base=Fr
	 */

    @DefaultMessage("Fr")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_FRIDAY_SHORT")
    String MELLEVEX_IMFILTERDATE_FRIDAY_SHORT();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_HOURS
	 * Original base=hours
	 */

    @DefaultMessage("hours")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_HOURS")
    String MELLEVEX_IMFILTERDATE_HOURS();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_IN_THE_FUTURE
	 * Original base=In the future
	 */

    @DefaultMessage("In the future")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_IN_THE_FUTURE")
    String MELLEVEX_IMFILTERDATE_IN_THE_FUTURE();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_IS_BETWEEN
	 * Original base=is between
	 */

    @DefaultMessage("is between")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_IS_BETWEEN")
    String MELLEVEX_IMFILTERDATE_IS_BETWEEN();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_IS_NOT_BETWEEN
	 * Original base=is not between
	 */

    @DefaultMessage("is not between")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_IS_NOT_BETWEEN")
    String MELLEVEX_IMFILTERDATE_IS_NOT_BETWEEN();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_JAN
	 * Original base=Jan
	 */

    @DefaultMessage("Jan")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_JAN")
    String MELLEVEX_IMFILTERDATE_JAN();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_JUL
	 * Original base=Jul
	 */

    @DefaultMessage("Jul")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_JUL")
    String MELLEVEX_IMFILTERDATE_JUL();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_JUN
	 * Original base=Jun
	 */

    @DefaultMessage("Jun")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_JUN")
    String MELLEVEX_IMFILTERDATE_JUN();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_LAST24HOURS
	 * Original base=Last 24 hours
	 */

    @DefaultMessage("Last 24 hours")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_LAST24HOURS")
    String MELLEVEX_IMFILTERDATE_LAST24HOURS();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_LAST30DAYS
	 * Original base=Last 30 days
	 */

    @DefaultMessage("Last 30 days")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_LAST30DAYS")
    String MELLEVEX_IMFILTERDATE_LAST30DAYS();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_LAST365DAYS
	 * Original base=Last 365 days
	 */

    @DefaultMessage("Last 365 days")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_LAST365DAYS")
    String MELLEVEX_IMFILTERDATE_LAST365DAYS();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_LAST7DAYS
	 * Original base=Last 7 days
	 */

    @DefaultMessage("Last 7 days")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_LAST7DAYS")
    String MELLEVEX_IMFILTERDATE_LAST7DAYS();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_LAST90DAYS
	 * Original base=Last 90 days
	 */

    @DefaultMessage("Last 90 days")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_LAST90DAYS")
    String MELLEVEX_IMFILTERDATE_LAST90DAYS();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_LASTMONTH
	 * Original base=Last month
	 */

    @DefaultMessage("Last month")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_LASTMONTH")
    String MELLEVEX_IMFILTERDATE_LASTMONTH();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_LASTQUARTER
	 * Original base=Last quarter
	 */

    @DefaultMessage("Last quarter")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_LASTQUARTER")
    String MELLEVEX_IMFILTERDATE_LASTQUARTER();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_LASTWEEK
	 * Original base=Last week
	 */

    @DefaultMessage("Last week")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_LASTWEEK")
    String MELLEVEX_IMFILTERDATE_LASTWEEK();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_LASTYEAR
	 * Original base=Last year
	 */

    @DefaultMessage("Last year")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_LASTYEAR")
    String MELLEVEX_IMFILTERDATE_LASTYEAR();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_MAR
	 * Original base=Mar
	 */

    @DefaultMessage("Mar")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_MAR")
    String MELLEVEX_IMFILTERDATE_MAR();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_MAY
	 * Original base=May
	 */

    @DefaultMessage("May")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_MAY")
    String MELLEVEX_IMFILTERDATE_MAY();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_MINUTES
	 * Original base=minutes
	 */

    @DefaultMessage("minutes")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_MINUTES")
    String MELLEVEX_IMFILTERDATE_MINUTES();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_MONDAY
	 * Original base=Monday
	 */

    @DefaultMessage("Monday")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_MONDAY")
    String MELLEVEX_IMFILTERDATE_MONDAY();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_MONDAY_SHORT
	 * Original base=Mo
	 */

    @DefaultMessage("Mo")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_MONDAY_SHORT")
    String MELLEVEX_IMFILTERDATE_MONDAY_SHORT();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_MONTHS
	 * Original base=months
	 */

    @DefaultMessage("months")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_MONTHS")
    String MELLEVEX_IMFILTERDATE_MONTHS();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_NEWER_YOUNGER_THAN
	 * Original base=newer/younger than
	 */

    @DefaultMessage("newer/younger than")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_NEWER_YOUNGER_THAN")
    String MELLEVEX_IMFILTERDATE_NEWER_YOUNGER_THAN();

	/**
	 * Original key=MELLEVEX_IMFILTERDATE_NEXT24HOURS
	 * Original base=Next 24 hours
	 */

    @DefaultMessage("Next 24 hours")
    @LocalizableResource.Key("MELLEVEX_IMFILTERDATE_NEXT24HOURS")
    String MELLEVEX_IMFILTERDATE_NEXT24HOURS();


    @DefaultMessage("Next 30 days")
    @Key("MELLEVEX_IMFILTERDATE_NEXT30DAYS")
    String MELLEVEX_IMFILTERDATE_NEXT30DAYS();

    @DefaultMessage("Next 365 days")
    @Key("MELLEVEX_IMFILTERDATE_NEXT365DAYS")
    String MELLEVEX_IMFILTERDATE_NEXT365DAYS();

    @DefaultMessage("Next 7 days")
    @Key("MELLEVEX_IMFILTERDATE_NEXT7DAYS")
    String MELLEVEX_IMFILTERDATE_NEXT7DAYS();

    @DefaultMessage("Next 90 days")
    @Key("MELLEVEX_IMFILTERDATE_NEXT90DAYS")
    String MELLEVEX_IMFILTERDATE_NEXT90DAYS();

    @DefaultMessage("Next month")
    @Key("MELLEVEX_IMFILTERDATE_NEXTMONTH")
    String MELLEVEX_IMFILTERDATE_NEXTMONTH();

    @DefaultMessage("Next quarter")
    @Key("MELLEVEX_IMFILTERDATE_NEXTQUARTER")
    String MELLEVEX_IMFILTERDATE_NEXTQUARTER();

    @DefaultMessage("Next week")
    @Key("MELLEVEX_IMFILTERDATE_NEXTWEEK")
    String MELLEVEX_IMFILTERDATE_NEXTWEEK();

    @DefaultMessage("Next year")
    @Key("MELLEVEX_IMFILTERDATE_NEXTYEAR")
    String MELLEVEX_IMFILTERDATE_NEXTYEAR();

    @DefaultMessage("Nov")
    @Key("MELLEVEX_IMFILTERDATE_NOV")
    String MELLEVEX_IMFILTERDATE_NOV();

    @DefaultMessage("Oct")
    @Key("MELLEVEX_IMFILTERDATE_OCT")
    String MELLEVEX_IMFILTERDATE_OCT();

    /**
     * This key and MELLEVEX_IMFILTER_OR share the default text "or", but they stay separate keys
     * so each screen can be translated differently.
     */
    @DefaultMessage("or")
    @Key("MELLEVEX_IMFILTERDATE_OR")
    String MELLEVEX_IMFILTERDATE_OR();

    /**
     * The key reads ORDER_THAN while the text is "older than". Properties files must use the key
     * exactly as written here.
     */
    @DefaultMessage("older than")
    @Key("MELLEVEX_IMFILTERDATE_ORDER_THAN")
    String MELLEVEX_IMFILTERDATE_ORDER_THAN();

    @DefaultMessage("Saturday")
    @Key("MELLEVEX_IMFILTERDATE_SATURDAY")
    String MELLEVEX_IMFILTERDATE_SATURDAY();

    /**
     * The filter date picker uses two-letter day names. The IMTYPEOD_ keys below use three-letter
     * forms, so the two sets are translated apart.
     */
    @DefaultMessage("Sa")
    @Key("MELLEVEX_IMFILTERDATE_SATURDAY_SHORT")
    String MELLEVEX_IMFILTERDATE_SATURDAY_SHORT();

    @DefaultMessage("Select Range")
    @Key("MELLEVEX_IMFILTERDATE_SELECT_RANGE")
    String MELLEVEX_IMFILTERDATE_SELECT_RANGE();

    @DefaultMessage("Sep")
    @Key("MELLEVEX_IMFILTERDATE_SEP")
    String MELLEVEX_IMFILTERDATE_SEP();

    @DefaultMessage("Start time (hh:mm)")
    @Key("MELLEVEX_IMFILTERDATE_START_TIME")
    String MELLEVEX_IMFILTERDATE_START_TIME();

    @DefaultMessage("Sunday")
    @Key("MELLEVEX_IMFILTERDATE_SUNDAY")
    String MELLEVEX_IMFILTERDATE_SUNDAY();

    @DefaultMessage("Su")
    @Key("MELLEVEX_IMFILTERDATE_SUNDAY_SHORT")
    String MELLEVEX_IMFILTERDATE_SUNDAY_SHORT();

    @DefaultMessage("This month")
    @Key("MELLEVEX_IMFILTERDATE_THISMONTH")
    String MELLEVEX_IMFILTERDATE_THISMONTH();

    @DefaultMessage("This quarter")
    @Key("MELLEVEX_IMFILTERDATE_THISQUARTER")
    String MELLEVEX_IMFILTERDATE_THISQUARTER();

    @DefaultMessage("This week")
    @Key("MELLEVEX_IMFILTERDATE_THISWEEK")
    String MELLEVEX_IMFILTERDATE_THISWEEK();

    @DefaultMessage("This year")
    @Key("MELLEVEX_IMFILTERDATE_THISYEAR")
    String MELLEVEX_IMFILTERDATE_THISYEAR();

    @DefaultMessage("Thursday")
    @Key("MELLEVEX_IMFILTERDATE_THURSDAY")
    String MELLEVEX_IMFILTERDATE_THURSDAY();

    @DefaultMessage("Th")
    @Key("MELLEVEX_IMFILTERDATE_THURSDAY_SHORT")
    String MELLEVEX_IMFILTERDATE_THURSDAY_SHORT();

    @DefaultMessage("Time of day")
    @Key("MELLEVEX_IMFILTERDATE_TIME_OF_DAY")
    String MELLEVEX_IMFILTERDATE_TIME_OF_DAY();

    @DefaultMessage("Today")
    @Key("MELLEVEX_IMFILTERDATE_TODAY")
    String MELLEVEX_IMFILTERDATE_TODAY();

    @DefaultMessage("Tomorrow")
    @Key("MELLEVEX_IMFILTERDATE_TOMORROW")
    String MELLEVEX_IMFILTERDATE_TOMORROW();

    @DefaultMessage("Tuesday")
    @Key("MELLEVEX_IMFILTERDATE_TUESDAY")
    String MELLEVEX_IMFILTERDATE_TUESDAY();

    @DefaultMessage("Tu")
    @Key("MELLEVEX_IMFILTERDATE_TUESDAY_SHORT")
    String MELLEVEX_IMFILTERDATE_TUESDAY_SHORT();

    @DefaultMessage("Wednesday")
    @Key("MELLEVEX_IMFILTERDATE_WEDNESDAY")
    String MELLEVEX_IMFILTERDATE_WEDNESDAY();

    @DefaultMessage("We")
    @Key("MELLEVEX_IMFILTERDATE_WEDNESDAY_SHORT")
    String MELLEVEX_IMFILTERDATE_WEDNESDAY_SHORT();

    @DefaultMessage("weeks")
    @Key("MELLEVEX_IMFILTERDATE_WEEKS")
    String MELLEVEX_IMFILTERDATE_WEEKS();

    @DefaultMessage("within")
    @Key("MELLEVEX_IMFILTERDATE_WITHIN")
    String MELLEVEX_IMFILTERDATE_WITHIN();

    @DefaultMessage("years")
    @Key("MELLEVEX_IMFILTERDATE_YEARS")
    String MELLEVEX_IMFILTERDATE_YEARS();

    @DefaultMessage("Yesterday")
    @Key("MELLEVEX_IMFILTERDATE_YESTERDAY")
    String MELLEVEX_IMFILTERDATE_YESTERDAY();

    @DefaultMessage("At least")
    @Key("MELLEVEX_IMFILTERNUMBER_AT_LEAST")
    String MELLEVEX_IMFILTERNUMBER_AT_LEAST();

    @DefaultMessage("At most")
    @Key("MELLEVEX_IMFILTERNUMBER_AT_MOST")
    String MELLEVEX_IMFILTERNUMBER_AT_MOST();

    @DefaultMessage("And")
    @Key("MELLEVEX_IMFILTER_AND")
    String MELLEVEX_IMFILTER_AND();

    @DefaultMessage("or")
    @Key("MELLEVEX_IMFILTER_OR")
    String MELLEVEX_IMFILTER_OR();

    @DefaultMessage("Contains")
    @Key("MELLEVEX_IMFILTER_SEARCHCONTAINS")
    String MELLEVEX_IMFILTER_SEARCHCONTAINS();

    @DefaultMessage("Is")
    @Key("MELLEVEX_IMFILTER_SEARCHIS")
    String MELLEVEX_IMFILTER_SEARCHIS();

    @DefaultMessage("Is not")
    @Key("MELLEVEX_IMFILTER_SEARCHISNOT")
    String MELLEVEX_IMFILTER_SEARCHISNOT();

    @DefaultMessage("Negate filter")
    @Key("MELLEVEX_IMFILTER_SEARCHNEGATED")
    String MELLEVEX_IMFILTER_SEARCHNEGATED();

    @DefaultMessage("Does not contain")
    @Key("MELLEVEX_IMFILTER_SEARCHNOTCONTAINS")
    String MELLEVEX_IMFILTER_SEARCHNOTCONTAINS();

    @DefaultMessage("Does not begin with")
    @Key("MELLEVEX_IMFILTER_SEARCHNOTSTARTSWITH")
    String MELLEVEX_IMFILTER_SEARCHNOTSTARTSWITH();

    @DefaultMessage("Begins with")
    @Key("MELLEVEX_IMFILTER_SEARCHSTARTSWITH")
    String MELLEVEX_IMFILTER_SEARCHSTARTSWITH();

    @DefaultMessage("EMPTY")
    @Key("MELLEVEX_JSPUTIL_DICOMDIRTOOLBOX_EMPTY")
    String MELLEVEX_JSPUTIL_DICOMDIRTOOLBOX_EMPTY();

    @DefaultMessage("Search on")
    @Key("MELLEVEX_JSPUTIL_DICOMDIRTOOLBOX_SEARCH_ON")
    String MELLEVEX_JSPUTIL_DICOMDIRTOOLBOX_SEARCH_ON();

    /**
     * The dashes are part of the text and mark this entry as a placeholder option rather than a
     * real subdirectory.
     */
    @DefaultMessage("-- Select Subdirectory --")
    @Key("MELLEVEX_JSPUTIL_DICOMDIRTOOLBOX_SELECT_SUBDIR")
    String MELLEVEX_JSPUTIL_DICOMDIRTOOLBOX_SELECT_SUBDIR();

    @DefaultMessage("Edit html")
    @Key("MELLEVEX_JSPUTIL_EDITCUSTOMHTMLS_EDITHTML_TITLE")
    String MELLEVEX_JSPUTIL_EDITCUSTOMHTMLS_EDITHTML_TITLE();

    /**
     * The <BR> tags are part of the message text and only act as line breaks where the caller
     * inserts the string as HTML. This text ends with two breaks and tells the user to click OK.
     */
    @DefaultMessage("By setting the state to Final, you are officially<BR>approving the content of this report or addendum.<BR>Click OK to finalize the respective section<BR>of this report.  Click Cancel to leave the report<BR>or addendum in the Preliminary state.<BR><BR>")
    @Key("MELLEVEX_JSPUTIL_REPORTTOOLBOX_COMBINED_CONFIRM_MSG")
    String MELLEVEX_JSPUTIL_REPORTTOOLBOX_COMBINED_CONFIRM_MSG();

    /**
     * This text has the same wording as COMBINED_CONFIRM_MSG but says Approve instead of OK and
     * has no trailing breaks. Each key is translated on its own, so a change to one does not reach
     * the other.
     */
    @DefaultMessage("By setting the state to Final, you are officially<BR>approving the content of this report or addendum.<BR>Click Approve to finalize the respective section<BR>of this report.  Click Cancel to leave the report<BR>or addendum in the Preliminary state.")
    @Key("MELLEVEX_JSPUTIL_REPORTTOOLBOX_CONFIRM_APPROVE_MSG")
    String MELLEVEX_JSPUTIL_REPORTTOOLBOX_CONFIRM_APPROVE_MSG();

    /**
     * The unit labels in this group mix casing ("Day(s)" against "hour(s)"). Each is returned
     * exactly as written.
     */
    @DefaultMessage("Day(s)")
    @Key("MELLEVEX_JSPUTIL_REPORTTOOLBOX_DAYS")
    String MELLEVEX_JSPUTIL_REPORTTOOLBOX_DAYS();

    @DefaultMessage("hour(s)")
    @Key("MELLEVEX_JSPUTIL_REPORTTOOLBOX_HOURS")
    String MELLEVEX_JSPUTIL_REPORTTOOLBOX_HOURS();

    @DefaultMessage("minute(s)")
    @Key("MELLEVEX_JSPUTIL_REPORTTOOLBOX_MINUTES")
    String MELLEVEX_JSPUTIL_REPORTTOOLBOX_MINUTES();

    @DefaultMessage("Empty Report")
    @Key("MELLEVEX_JSPUTIL_REPORTTOOLBOX_REPORT_TOOLBOX_EMPTY_REPORT")
    String MELLEVEX_JSPUTIL_REPORTTOOLBOX_REPORT_TOOLBOX_EMPTY_REPORT();

    @DefaultMessage("Final Report")
    @Key("MELLEVEX_JSPUTIL_REPORTTOOLBOX_REPORT_TOOLBOX_FINAL_REPORT")
    String MELLEVEX_JSPUTIL_REPORTTOOLBOX_REPORT_TOOLBOX_FINAL_REPORT();

    @DefaultMessage("Preliminary Report")
    @Key("MELLEVEX_JSPUTIL_REPORTTOOLBOX_REPORT_TOOLBOX_PRELIMINARY_REPORT")
    String MELLEVEX_JSPUTIL_REPORTTOOLBOX_REPORT_TOOLBOX_PRELIMINARY_REPORT();

    @DefaultMessage("second(s)")
    @Key("MELLEVEX_JSPUTIL_REPORTTOOLBOX_SECONDS")
    String MELLEVEX_JSPUTIL_REPORTTOOLBOX_SECONDS();

    /**
     * The <BR> breaks fall at fixed points in this text. A translation has to place its own
     * breaks.
     */
    @DefaultMessage("You are about to set the status of this report<BR>or addendum backward<BR>Click OK to set the status of the respective<BR>section of this report backward. Click Cancel to leave the status<BR>of the report or addendum in the current state.")
    @Key("MELLEVEX_JSPUTIL_REPORTTOOLBOX_SET_BACKWARD_MSG")
    String MELLEVEX_JSPUTIL_REPORTTOOLBOX_SET_BACKWARD_MSG();

    /**
     * The \n escapes and the runs of spaces after them are part of the default text. A translation
     * that omits them shows the message without those breaks.
     */
    @DefaultMessage("This version of the viewer is out of date and therefore cannot display a \n      report or save changes to the study.  Please download and install the \n      latest viewer by clicking the Download Viewer tab on the worklist.\n")
    @Key("MELLEVEX_JSPUTIL_REPORTTOOLBOX_VERSION_OUT_OF_DATE_MSG")
    String MELLEVEX_JSPUTIL_REPORTTOOLBOX_VERSION_OUT_OF_DATE_MSG();

    @DefaultMessage("--- SELECT ---")
    @Key("MELLEVEX_TABLES_DICOMDIRTOPCELL_SELECT")
    String MELLEVEX_TABLES_DICOMDIRTOPCELL_SELECT();

    /**
     * {0} is filled with the context argument using MessageFormat rules. A single quote in this
     * text or in a translation starts a quoted section, so a literal apostrophe must be written as
     * two quotes or the placeholder may print verbatim.
     */
    @DefaultMessage("This page has been expired (context {0} is missing)")
    @Key("IMREQUEST_CONTEXT_MISSING")
    String IMREQUEST_CONTEXT_MISSING(String context);

    @DefaultMessage("Check your settings or contact your IS support")
    @Key("IMSESSION_CHECK_SETTINGS")
    String IMSESSION_CHECK_SETTINGS();

    @DefaultMessage("Cookies are disabled")
    @Key("IMSESSION_COOKIES_DISABLED")
    String IMSESSION_COOKIES_DISABLED();

    /**
     * The escaped double quotes are Java escapes and reach the user as plain quotes. The appName
     * argument fills {0}. The same MessageFormat quoting rule applies here.
     */
    @DefaultMessage("For authenticating user sessions {0} requires support for \"cookies\". Cookies are probably disabled in your browser")
    @Key("IMSESSION_COOKIES_REQUIRED")
    String IMSESSION_COOKIES_REQUIRED(String appName);

    /**
     * idleMinutes is a String, so no number formatting is applied; the caller decides how the
     * minute count looks. The <BR> is part of the text, so translators should keep it.
     */
    @DefaultMessage("Session expired after {0} minutes idle time.<BR>Please relogin")
    @Key("IMSESSION_EXPIRED")
    String IMSESSION_EXPIRED(String idleMinutes);

    @DefaultMessage("Active")
    @Key("IMTYPEACTV_ACTIVE")
    String IMTYPEACTV_ACTIVE();

    @DefaultMessage("Not active")
    @Key("IMTYPEACTV_NOT_ACTIVE")
    String IMTYPEACTV_NOT_ACTIVE();

    @DefaultMessage("Fri")
    @Key("IMTYPEOD_FRI")
    String IMTYPEOD_FRI();

    @DefaultMessage("Mon")
    @Key("IMTYPEOD_MON")
    String IMTYPEOD_MON();

    @DefaultMessage("Sat")
    @Key("IMTYPEOD_SAT")
    String IMTYPEOD_SAT();

    @DefaultMessage("Sun")
    @Key("IMTYPEOD_SUN")
    String IMTYPEOD_SUN();

    @DefaultMessage("Thu")
    @Key("IMTYPEOD_THU")
    String IMTYPEOD_THU();

    @DefaultMessage("Tue")
    @Key("IMTYPEOD_TUE")
    String IMTYPEOD_TUE();

    @DefaultMessage("Wed")
    @Key("IMTYPEOD_WED")
    String IMTYPEOD_WED();

    @DefaultMessage("Cancelled")
    @Key("IMTYPEOS_CANCELLED")
    String IMTYPEOS_CANCELLED();

    @DefaultMessage("Checked Out")
    @Key("IMTYPEOS_CHECKED_OUT")
    String IMTYPEOS_CHECKED_OUT();

    @DefaultMessage("Format Error")
    @Key("IMTYPEPN_FORMAT_ERROR")
    String IMTYPEPN_FORMAT_ERROR();

    @DefaultMessage("High")
    @Key("IMTYPEPR_HIGH")
    String IMTYPEPR_HIGH();

    @DefaultMessage("Low")
    @Key("IMTYPEPR_LOW")
    String IMTYPEPR_LOW();

    @DefaultMessage("Medium")
    @Key("IMTYPEPR_MEDIUM")
    String IMTYPEPR_MEDIUM();

    @DefaultMessage("Delay")
    @Key("IMTYPEQU_DELAY")
    String IMTYPEQU_DELAY();

    @DefaultMessage("Failed")
    @Key("IMTYPEQU_FAILED")
    String IMTYPEQU_FAILED();

    @DefaultMessage("Future")
    @Key("IMTYPEQU_FUTURE")
    String IMTYPEQU_FUTURE();

    @DefaultMessage("Retry")
    @Key("IMTYPEQU_RETRY")
    String IMTYPEQU_RETRY();

  @Key("IMTYPEQU_RUNNING")
  @DefaultMessage("Running")
  String IMTYPEQU_RUNNING();

  @Key("IMTYPEQU_SCHEDULED")
  @DefaultMessage("Scheduled")
  String IMTYPEQU_SCHEDULED();

  @Key("IMTYPEQU_SUSPENDED")
  @DefaultMessage("Suspended")
  String IMTYPEQU_SUSPENDED();

  @Key("IMTYPEQU_UNPROCESSED")
  @DefaultMessage("Unprocessed")
  String IMTYPEQU_UNPROCESSED();

  @Key("IMTYPERE_ALL")
  @DefaultMessage("All")
  String IMTYPERE_ALL();

  @Key("IMTYPEST_CHECKED_IN")
  @DefaultMessage("Checked In")
  String IMTYPEST_CHECKED_IN();

  @Key("IMTYPEST_COMPLETED")
  @DefaultMessage("Completed")
  String IMTYPEST_COMPLETED();

  @Key("IMTYPEST_DICTATED")
  @DefaultMessage("Dictated")
  String IMTYPEST_DICTATED();

  @Key("IMTYPEST_DICTATED_NOT_TRANSCRIBED")
  @DefaultMessage("Dictated, not transcribed (d)")
  String IMTYPEST_DICTATED_NOT_TRANSCRIBED();

  @Key("IMTYPEST_FINAL")
  @DefaultMessage("Final")
  String IMTYPEST_FINAL();

  @Key("IMTYPEST_IN_PROCESS")
  @DefaultMessage("In Process")
  String IMTYPEST_IN_PROCESS();

  @Key("IMTYPEST_NOT_VIEWED")
  @DefaultMessage("Not Viewed (NV)")
  String IMTYPEST_NOT_VIEWED();

  @Key("IMTYPEST_ORDERED")
  @DefaultMessage("Ordered")
  String IMTYPEST_ORDERED();

  @Key("IMTYPEST_PRELIM")
  @DefaultMessage("Preliminary")
  String IMTYPEST_PRELIM();

  @Key("IMTYPEST_READ")
  @DefaultMessage("Read")
  String IMTYPEST_READ();

  @Key("IMTYPEST_READ_AND_SIGNED_OFF_R")
  @DefaultMessage("Read and signed off (R)")
  String IMTYPEST_READ_AND_SIGNED_OFF_R();

  @Key("IMTYPEST_READ_NOT_DICTATED")
  @DefaultMessage("Read, not dictated (r)")
  String IMTYPEST_READ_NOT_DICTATED();

  @Key("IMTYPEST_SCHEDULED")
  @DefaultMessage("Scheduled")
  String IMTYPEST_SCHEDULED();

  @Key("IMTYPEST_TRANSCRIBED_D")
  @DefaultMessage("Transcribed (D)")
  String IMTYPEST_TRANSCRIBED_D();

  @Key("IMTYPEST_UNVIEWED")
  @DefaultMessage("Unviewed")
  String IMTYPEST_UNVIEWED();

  @Key("IMTYPEST_VIEWED")
  @DefaultMessage("Viewed")
  String IMTYPEST_VIEWED();

  @Key("IMTYPEST_VIEWED_V")
  @DefaultMessage("Viewed (V)")
  String IMTYPEST_VIEWED_V();

  @Key("INDEX_FORGOT_PASSWORD")
  @DefaultMessage("Forgot Password?")
  String INDEX_FORGOT_PASSWORD();

  @Key("INDEX_LOCATION_LABEL")
  @DefaultMessage("Location")
  String INDEX_LOCATION_LABEL();

  @Key("INDEX_LOCATION_NOTNEEDED")
  @DefaultMessage("Not needed")
  String INDEX_LOCATION_NOTNEEDED();

  @Key("INDEX_LOCATION_OTHER")
  @DefaultMessage("No Location")
  String INDEX_LOCATION_OTHER();

  @Key("INDEX_PASSWORD_LABEL")
  @DefaultMessage("Password")
  String INDEX_PASSWORD_LABEL();

  @Key("INDEX_RESTRICTED_MESSAGE")
  @DefaultMessage("Use of this system is restricted to authorized users only.")
  String INDEX_RESTRICTED_MESSAGE();

  @Key("INDEX_SIGN_ON_MESSAGE")
  @DefaultMessage("Sign on to")
  String INDEX_SIGN_ON_MESSAGE();

  @Key("INDEX_TITLE_MESSAGE")
  @DefaultMessage("{0} Server")
  String INDEX_TITLE_MESSAGE(String product);

  @Key("INDEX_USER_ID_LABEL")
  @DefaultMessage("User ID")
  String INDEX_USER_ID_LABEL();

  @Key("INFO_CONTACT_CHANGE_REQUEST_FORM")
  @DefaultMessage("Change request form")
  String INFO_CONTACT_CHANGE_REQUEST_FORM();

  @Key("INFO_CONTACT_CONTACT_US")
  @DefaultMessage("Contacting Us")
  String INFO_CONTACT_CONTACT_US();

  @Key("INFO_CONTACT_EUROPE")
  @DefaultMessage("Europe")
  String INFO_CONTACT_EUROPE();

  @Key("INFO_CONTACT_HTMLPAGE_TITLE")
  @DefaultMessage("Contact Examplesoft Ltd.")
  String INFO_CONTACT_HTMLPAGE_TITLE();

  @Key("INFO_CONTACT_MESSAGE_ID")
  @DefaultMessage("When calling support, please provide the following {0}: {1}.")
  String INFO_CONTACT_MESSAGE_ID(String itemName,
                                 String itemValue);

  @Key("INFO_CONTACT_MESSAGE_REPORT_BUG")
  @DefaultMessage("To submit a bug report or request a change to the product, fill out a {0} and FAX it to the number{1}printed on the form, or send email to {2}.")
  String INFO_CONTACT_MESSAGE_REPORT_BUG(String formName,
                                         String faxLabel,
                                         String emailAddress);

  @Key("INFO_CONTACT_SALES")
  @DefaultMessage("Examplesoft Ltd. Sales")
  String INFO_CONTACT_SALES();

  @Key("INFO_CONTACT_SUPPORT")
  @DefaultMessage("Examplesoft Ltd. Support")
  String INFO_CONTACT_SUPPORT();

  @Key("INFO_CONTACT_USA_CANADA")
  @DefaultMessage("United States/Canada")
  String INFO_CONTACT_USA_CANADA();

  @Key("INFO_DIRECTIONS")
  @DefaultMessage("has no information")
  String INFO_DIRECTIONS();

  @Key("INFO_DIRECTIONS_HTMLPAGE_TITLE")
  @DefaultMessage("Directions")
  String INFO_DIRECTIONS_HTMLPAGE_TITLE();

  @Key("INFO_DOCUMENTS_TITLE")
  @DefaultMessage("Download Generic Documents")
  String INFO_DOCUMENTS_TITLE();

  @Key("INFO_IM_GO_TO")
  @DefaultMessage("Go to <A HREF=\"http://www.examplesoft.example/\" TARGET=_blank><U>Examplesoft Ltd.</U></A> for information on the company.")
  String INFO_IM_GO_TO();

  @Key("INFO_IM_HTMLPAGE_TITLE")
  @DefaultMessage("About Examplesoft")
  String INFO_IM_HTMLPAGE_TITLE();

  @Key("INVALID_CHAR_IN_ID")
  @DefaultMessage("Invalid character in ID field {0}. Valid characters are letters, numbers and {1}")
  String INVALID_CHAR_IN_ID(String fieldName,
                            String allowedSymbols);
  
  @Key("INVALID_CHAR_IN_ID_HTML_BR")
  @DefaultMessage("Invalid character in ID field<BR/> {0}. Valid characters<BR/> are letters, numbers and {1}")
  String INVALID_CHAR_IN_ID_HTML_BR(String fieldName, String allowedSymbols);

  @Key("ITEMLIST_LAST")
  @DefaultMessage("{0} and {1}")
  String ITEMLIST_LAST(String first,
                       String second);

  @Key("ITEMLIST_MIDDLE")
  @DefaultMessage("{0}, {1}")
  String ITEMLIST_MIDDLE(String first,
                         String second);

  @Key("ITEMLIST_START")
  @DefaultMessage("{0}")
  String ITEMLIST_START(String item);

  @Key("JSPUTIL_DICOMTOOLBOX_ADDITIONAL_DICOM_SETTINGS")
  @DefaultMessage("Additional Dicom settings")
  String JSPUTIL_DICOMTOOLBOX_ADDITIONAL_DICOM_SETTINGS();

  @Key("JSPUTIL_DICOMTOOLBOX_ASSOCIATION_HEARTBEAT")
  @DefaultMessage("Association heartbeat")
  String JSPUTIL_DICOMTOOLBOX_ASSOCIATION_HEARTBEAT();

  @Key("JSPUTIL_DICOMTOOLBOX_CASE_SENSITIVE")
  @DefaultMessage("Case sensitive")
  String JSPUTIL_DICOMTOOLBOX_CASE_SENSITIVE();

  @Key("JSPUTIL_DICOMTOOLBOX_CD_WRITER")
  @DefaultMessage("CD writer")
  String JSPUTIL_DICOMTOOLBOX_CD_WRITER();

  @Key("JSPUTIL_DICOMTOOLBOX_CHANGE_COERCION")
  @DefaultMessage("Change Coercion")
  String JSPUTIL_DICOMTOOLBOX_CHANGE_COERCION();

  @Key("JSPUTIL_DICOMTOOLBOX_CONNECTION_TIMEOUT")
  @DefaultMessage("Connection timeout")
  String JSPUTIL_DICOMTOOLBOX_CONNECTION_TIMEOUT();

  @Key("JSPUTIL_DICOMTOOLBOX_CURRENT_VALUE")
  @DefaultMessage("CURRENT VALUE")
  String JSPUTIL_DICOMTOOLBOX_CURRENT_VALUE();

  @Key("JSPUTIL_DICOMTOOLBOX_DATA_COERCION_IN_RULES")
  @DefaultMessage("Inbound Data Coercion Rules")
  String JSPUTIL_DICOMTOOLBOX_DATA_COERCION_IN_RULES();

  @Key("JSPUTIL_DICOMTOOLBOX_DATA_COERCION_OUT_RULES")
  @DefaultMessage("Outbound Data Coercion Rules")
  String JSPUTIL_DICOMTOOLBOX_DATA_COERCION_OUT_RULES();

  @Key("JSPUTIL_DICOMTOOLBOX_DATA_COERCION_OUT_RULES_FOR")
  @DefaultMessage("Outbound Data Coercion Rules for {0}")
  String JSPUTIL_DICOMTOOLBOX_DATA_COERCION_OUT_RULES_FOR(String deviceName);

  @Key("JSPUTIL_DICOMTOOLBOX_DATA_COERCION_RULES")
  @DefaultMessage("Data Coercion Rules")
  String JSPUTIL_DICOMTOOLBOX_DATA_COERCION_RULES();

  @Key("JSPUTIL_DICOMTOOLBOX_DATA_COERCION_RULES_FOR")
  @DefaultMessage("Inbound Data Coercion Rules for {0}")
  String JSPUTIL_DICOMTOOLBOX_DATA_COERCION_RULES_FOR(String deviceName);

  @Key("JSPUTIL_DICOMTOOLBOX_DEFAULT_REDIRECTION_RULE")
  @DefaultMessage("Default redirection rule")
  String JSPUTIL_DICOMTOOLBOX_DEFAULT_REDIRECTION_RULE();

  @Key("JSPUTIL_DICOMTOOLBOX_EMPTY_MATCHING")
  @DefaultMessage("Empty matching")
  String JSPUTIL_DICOMTOOLBOX_EMPTY_MATCHING();

  @Key("JSPUTIL_DICOMTOOLBOX_FORMATS")
  @DefaultMessage("Formats")
  String JSPUTIL_DICOMTOOLBOX_FORMATS();

  @Key("JSPUTIL_DICOMTOOLBOX_GENERATE_FILE")
  @DefaultMessage("THIS IS A GENERATED FILE - DO NOT EDIT")
  String JSPUTIL_DICOMTOOLBOX_GENERATE_FILE();

  @Key("JSPUTIL_DICOMTOOLBOX_HARD_EDIT")
  @DefaultMessage("Hard edit")
  String JSPUTIL_DICOMTOOLBOX_HARD_EDIT();

  @Key("JSPUTIL_DICOMTOOLBOX_HARD_EDIT_AUTO")
  @DefaultMessage("Auto")
  String JSPUTIL_DICOMTOOLBOX_HARD_EDIT_AUTO();

  @Key("JSPUTIL_DICOMTOOLBOX_LAN_IP_CHILD")
  @DefaultMessage("LAN-accessible IP Addresses for child")
  String JSPUTIL_DICOMTOOLBOX_LAN_IP_CHILD();

  @Key("JSPUTIL_DICOMTOOLBOX_LIST_SOP_SUPPORTED")
  @DefaultMessage("List of Storage SOP classes supported by device {0}")
  String JSPUTIL_DICOMTOOLBOX_LIST_SOP_SUPPORTED(String deviceName);

  @Key("JSPUTIL_DICOMTOOLBOX_MEDIA_DEFAULT_COERCION_RULES")
  @DefaultMessage("Default Coercion Rules for Media Creation")
  String JSPUTIL_DICOMTOOLBOX_MEDIA_DEFAULT_COERCION_RULES();

  @Key("JSPUTIL_DICOMTOOLBOX_MIGRATION_MODE")
  @DefaultMessage("Migration process mode")
  String JSPUTIL_DICOMTOOLBOX_MIGRATION_MODE();

  @Key("JSPUTIL_DICOMTOOLBOX_ORDER_A")
  @DefaultMessage("Final")
  String JSPUTIL_DICOMTOOLBOX_ORDER_A();

  @Key("JSPUTIL_DICOMTOOLBOX_ORDER_C")
  @DefaultMessage("Cancel")
  String JSPUTIL_DICOMTOOLBOX_ORDER_C();

  @Key("JSPUTIL_DICOMTOOLBOX_ORDER_E")
  @DefaultMessage("Dictated")
  String JSPUTIL_DICOMTOOLBOX_ORDER_E();

  @Key("JSPUTIL_DICOMTOOLBOX_ORDER_H")
  @DefaultMessage("Checked in")
  String JSPUTIL_DICOMTOOLBOX_ORDER_H();

  @Key("JSPUTIL_DICOMTOOLBOX_ORDER_I")
  @DefaultMessage("In progress")
  String JSPUTIL_DICOMTOOLBOX_ORDER_I();

  @Key("JSPUTIL_DICOMTOOLBOX_ORDER_M")
  @DefaultMessage("Completed")
  String JSPUTIL_DICOMTOOLBOX_ORDER_M();

  @Key("JSPUTIL_DICOMTOOLBOX_ORDER_N")
  @DefaultMessage("Create")
  String JSPUTIL_DICOMTOOLBOX_ORDER_N();

  @Key("JSPUTIL_DICOMTOOLBOX_ORDER_R")
  @DefaultMessage("Read")
  String JSPUTIL_DICOMTOOLBOX_ORDER_R();

  @Key("JSPUTIL_DICOMTOOLBOX_ORDER_S")
  @DefaultMessage("Scheduled")
  String JSPUTIL_DICOMTOOLBOX_ORDER_S();

  @Key("JSPUTIL_DICOMTOOLBOX_ORDER_T")
  @DefaultMessage("Preliminary")
  String JSPUTIL_DICOMTOOLBOX_ORDER_T();

  @Key("JSPUTIL_DICOMTOOLBOX_ORDER_U")
  @DefaultMessage("Update")
  String JSPUTIL_DICOMTOOLBOX_ORDER_U();

  @Key("JSPUTIL_DICOMTOOLBOX_ORDER_V")
  @DefaultMessage("Viewed")
  String JSPUTIL_DICOMTOOLBOX_ORDER_V();

  @Key("JSPUTIL_DICOMTOOLBOX_ORDER_Y")
  @DefaultMessage("Study Update")
  String JSPUTIL_DICOMTOOLBOX_ORDER_Y();

  @Key("JSPUTIL_DICOMTOOLBOX_OUTPRECEDING_GLOBAL_DICOM_MAPPING")
  @DefaultMessage("Preceding Outbound Global DICOM mapping")
  String JSPUTIL_DICOMTOOLBOX_OUTPRECEDING_GLOBAL_DICOM_MAPPING();

  @Key("JSPUTIL_DICOMTOOLBOX_OUTTRAILING_GLOBAL_DICOM_MAPPING")
  @DefaultMessage("Trailing Outbound Global DICOM mapping")
  String JSPUTIL_DICOMTOOLBOX_OUTTRAILING_GLOBAL_DICOM_MAPPING();

  @Key("JSPUTIL_DICOMTOOLBOX_PASS_JOB_INFO")
  @DefaultMessage("Pass job info")
  String JSPUTIL_DICOMTOOLBOX_PASS_JOB_INFO();

  @Key("JSPUTIL_DICOMTOOLBOX_PRECEDING_GLOBAL_DATA_COERCION_RULES")
  @DefaultMessage("Preceding Inbound Global Data Coercion Rules")
  String JSPUTIL_DICOMTOOLBOX_PRECEDING_GLOBAL_DATA_COERCION_RULES();

/**
 * Localized message lookups, here for the DICOM toolbox, layout XML toolbox and splitter messages.
 */

@DefaultMessage("Preceding Global DICOM mapping")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_PRECEDING_GLOBAL_DICOM_MAPPING")
String JSPUTIL_DICOMTOOLBOX_PRECEDING_GLOBAL_DICOM_MAPPING();

@DefaultMessage("Preceding Outbound Global Data Coercion Rules")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_PRECEDING_OUT_GLOBAL_DATA_COERCION_RULES")
String JSPUTIL_DICOMTOOLBOX_PRECEDING_OUT_GLOBAL_DATA_COERCION_RULES();

@DefaultMessage("Propagate")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_PROPAGATE")
String JSPUTIL_DICOMTOOLBOX_PROPAGATE();

@DefaultMessage("Propagate Permanent Delete Requests")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_PROPAGATE_PERMANENT_DELETE")
String JSPUTIL_DICOMTOOLBOX_PROPAGATE_PERMANENT_DELETE();

@DefaultMessage("Backup Only")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_PROPAGATE_PERMANENT_DELETE_BACKUP_ONLY")
String JSPUTIL_DICOMTOOLBOX_PROPAGATE_PERMANENT_DELETE_BACKUP_ONLY();

@DefaultMessage("PROPERTY")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_PROPERTY")
String JSPUTIL_DICOMTOOLBOX_PROPERTY();

@DefaultMessage("Query/Retrieve limit")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_QUERY_RETRIEVE_LIMIT")
String JSPUTIL_DICOMTOOLBOX_QUERY_RETRIEVE_LIMIT();

@DefaultMessage("Receive timeout")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_RECEIVE_TIMEOUT")
String JSPUTIL_DICOMTOOLBOX_RECEIVE_TIMEOUT();

/**
 * The key omits a word that the default text contains. Translators see the key, so the full
 * wording comes only from this default.
 */
@DefaultMessage("Recollect Dotcom Info")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_RECOLLECT_INFO")
String JSPUTIL_DICOMTOOLBOX_RECOLLECT_INFO();

@DefaultMessage("Reconfigure order workflow")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_RECONFIGURE_ORDER_WORKFLOW")
String JSPUTIL_DICOMTOOLBOX_RECONFIGURE_ORDER_WORKFLOW();

@DefaultMessage("Reconfigure report workflow")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_RECONFIGURE_REPORT_WORKFLOW")
String JSPUTIL_DICOMTOOLBOX_RECONFIGURE_REPORT_WORKFLOW();

@DefaultMessage("Redirection settings")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_REDIRECTION_SETTINGS")
String JSPUTIL_DICOMTOOLBOX_REDIRECTION_SETTINGS();

@DefaultMessage("URL to be used in redirection")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_REDIRECTION_URL")
String JSPUTIL_DICOMTOOLBOX_REDIRECTION_URL();

@DefaultMessage("Remove private tags")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_REMOVE_PRIVATE_TAGS")
String JSPUTIL_DICOMTOOLBOX_REMOVE_PRIVATE_TAGS();

@DefaultMessage("Restart HL7")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_RESTART_HL7")
String JSPUTIL_DICOMTOOLBOX_RESTART_HL7();

@DefaultMessage("Restart Replicator Service")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_RESTART_REPLICATOR")
String JSPUTIL_DICOMTOOLBOX_RESTART_REPLICATOR();

@DefaultMessage("Restart Dicom Server")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_RESTART_SERVER")
String JSPUTIL_DICOMTOOLBOX_RESTART_SERVER();

@DefaultMessage("Restart Task Manager")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_RESTART_TASK_MANAGER")
String JSPUTIL_DICOMTOOLBOX_RESTART_TASK_MANAGER();

@DefaultMessage("Sending updates")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_SENDING_UPDATES")
String JSPUTIL_DICOMTOOLBOX_SENDING_UPDATES();

@DefaultMessage("Send timeout")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_SEND_TIMEOUT")
String JSPUTIL_DICOMTOOLBOX_SEND_TIMEOUT();

@DefaultMessage("Storescu flag")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_STORESCU_FLAG")
String JSPUTIL_DICOMTOOLBOX_STORESCU_FLAG();

@DefaultMessage("Supported Storage SOP Classes")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_SUPPORTED_STORAGE_SOP_CLASSES")
String JSPUTIL_DICOMTOOLBOX_SUPPORTED_STORAGE_SOP_CLASSES();

@DefaultMessage("SYSTEM SETTINGS")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_SYSTEM_SETTINGS")
String JSPUTIL_DICOMTOOLBOX_SYSTEM_SETTINGS();

@DefaultMessage("Time Zone")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_TIME_ZONE")
String JSPUTIL_DICOMTOOLBOX_TIME_ZONE();

@DefaultMessage("Trailing Inbound Global Data Coercion Rules")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_TRAILING_GLOBAL_DATA_COERCION_RULES")
String JSPUTIL_DICOMTOOLBOX_TRAILING_GLOBAL_DATA_COERCION_RULES();

@DefaultMessage("Trailing Global DICOM mapping")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_TRAILING_GLOBAL_DICOM_MAPPING")
String JSPUTIL_DICOMTOOLBOX_TRAILING_GLOBAL_DICOM_MAPPING();

@DefaultMessage("Trailing Outbound Global Data Coercion Rules")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_TRAILING_OUT_GLOBAL_DATA_COERCION_RULES")
String JSPUTIL_DICOMTOOLBOX_TRAILING_OUT_GLOBAL_DATA_COERCION_RULES();

@DefaultMessage("Trailing Viewer Global Data Coercion Rules")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_TRAILING_VIEWER_GLOBAL_DATA_COERCION_RULES")
String JSPUTIL_DICOMTOOLBOX_TRAILING_VIEWER_GLOBAL_DATA_COERCION_RULES();

@DefaultMessage("Trailing Viewer Global DICOM mapping")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_TRAILING_VIEWER_GLOBAL_DICOM_MAPPING")
String JSPUTIL_DICOMTOOLBOX_TRAILING_VIEWER_GLOBAL_DICOM_MAPPING();

@DefaultMessage("Transfer syntax")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX")
String JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX();

/**
 * These transfer-syntax labels form one option set. The key suffix, not the displayed text,
 * identifies each option, so translated labels may differ freely.
 */
@DefaultMessage("Default")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_DEFAULT")
String JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_DEFAULT();

@DefaultMessage("Only Big Endian Explicit VR")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_O_BE_E_VR")
String JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_O_BE_E_VR();

@DefaultMessage("Only Little Endian Explicit VR")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_O_LE_E_VR")
String JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_O_LE_E_VR();

@DefaultMessage("Only Little Endian Implicit VR")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_O_LE_I_VR")
String JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_O_LE_I_VR();

@DefaultMessage("Prefer Big Endian Explicit VR")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_P_BE_E_VR")
String JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_P_BE_E_VR();

@DefaultMessage("Prefer Little Endian Explicit VR")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_P_LE_E_VR")
String JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_P_LE_E_VR();

@DefaultMessage("Prefer Little Endian Implicit VR")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_P_LE_I_VR")
String JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_P_LE_I_VR();

@DefaultMessage("SCU Defined")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_SCU_DEFINED")
String JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_SCU_DEFINED();

@DefaultMessage("Trigger outbound HL7 report messages")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_TRIGGER_HL7_REPORT")
String JSPUTIL_DICOMTOOLBOX_TRIGGER_HL7_REPORT();

/**
 * This text takes no arguments and is returned exactly as written.
 */
@DefaultMessage("To modify the content of this file use the WEB GUI")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_USE_WEB_GUI")
String JSPUTIL_DICOMTOOLBOX_USE_WEB_GUI();

@DefaultMessage("Preceding Viewer Global Data Coercion Rules")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_VIEWER_GLOBAL_DATA_COERCION_RULES")
String JSPUTIL_DICOMTOOLBOX_VIEWER_GLOBAL_DATA_COERCION_RULES();

@DefaultMessage("Preceding Viewer Global DICOM mapping")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_VIEWER_GLOBAL_DICOM_MAPPING")
String JSPUTIL_DICOMTOOLBOX_VIEWER_GLOBAL_DICOM_MAPPING();

@DefaultMessage("Wait timeout")
@LocalizableResource.Key("JSPUTIL_DICOMTOOLBOX_WAIT_TIMEOUT")
String JSPUTIL_DICOMTOOLBOX_WAIT_TIMEOUT();

@DefaultMessage("Built in")
@LocalizableResource.Key("JSPUTIL_LAYOUTXMLTOOLBOX_BUILTIN")
String JSPUTIL_LAYOUTXMLTOOLBOX_BUILTIN();

@DefaultMessage("Built in default")
@LocalizableResource.Key("JSPUTIL_LAYOUTXMLTOOLBOX_BUILTIN_DEFAULT")
String JSPUTIL_LAYOUTXMLTOOLBOX_BUILTIN_DEFAULT();

@DefaultMessage("Compiled validators")
@LocalizableResource.Key("JSPUTIL_LAYOUTXMLTOOLBOX_COMPILED_VALIDATORS")
String JSPUTIL_LAYOUTXMLTOOLBOX_COMPILED_VALIDATORS();

@DefaultMessage("Group default")
@LocalizableResource.Key("JSPUTIL_LAYOUTXMLTOOLBOX_GROUP_DEFAULT")
String JSPUTIL_LAYOUTXMLTOOLBOX_GROUP_DEFAULT();

@DefaultMessage("non-compiled validators")
@LocalizableResource.Key("JSPUTIL_LAYOUTXMLTOOLBOX_NON_COMPILED_VALIDATORS")
String JSPUTIL_LAYOUTXMLTOOLBOX_NON_COMPILED_VALIDATORS();

@DefaultMessage("system''s built in default")
@LocalizableResource.Key("JSPUTIL_LAYOUTXMLTOOLBOX_SYSTEM_BUILT_DEFAULT")
String JSPUTIL_LAYOUTXMLTOOLBOX_SYSTEM_BUILT_DEFAULT();

@DefaultMessage("System default")
@LocalizableResource.Key("JSPUTIL_LAYOUTXMLTOOLBOX_SYSTEM_DEFAULT")
String JSPUTIL_LAYOUTXMLTOOLBOX_SYSTEM_DEFAULT();

@DefaultMessage("3rd party structured report file")
@LocalizableResource.Key("JSPUTIL_SPLITTER_3RD_PARTY_STRUCTURED_REPORT_FILE")
String JSPUTIL_SPLITTER_3RD_PARTY_STRUCTURED_REPORT_FILE();

/**
 * The trailing newline is part of the returned text. Translations should keep it, so this message
 * and its sibling splitter checks break lines the same way in every locale.
 */
@DefaultMessage("Accession number should not be empty\n")
@LocalizableResource.Key("JSPUTIL_SPLITTER_ACCNO_SHOULD_NOT_BE_EMPTY")
String JSPUTIL_SPLITTER_ACCNO_SHOULD_NOT_BE_EMPTY();

/**
 * Ends in a newline like the other splitter validation messages. Translations should keep that
 * newline.
 */
@DefaultMessage("At least two new study should be created\n")
@LocalizableResource.Key("JSPUTIL_SPLITTER_AT_LEAST_TWO_STUDIES_CREATED")
String JSPUTIL_SPLITTER_AT_LEAST_TWO_STUDIES_CREATED();

@DefaultMessage("Click on \''Split\'' to start splitting the study.")
@LocalizableResource.Key("JSPUTIL_SPLITTER_CLICK_ON_SPLIT")
String JSPUTIL_SPLITTER_CLICK_ON_SPLIT();

/**
 * The placeholders are filled by argument position, so {0} through {4} follow the parameter order,
 * not the names. Reordering the parameters changes the output in every locale. copyReports is a
 * String, so the caller decides how a yes/no value is worded.
 */
@DefaultMessage("Copy {0} from {1} to {2} into study with Accession Number {3} Copy Reports: {4}")
@LocalizableResource.Key("JSPUTIL_SPLITTER_COPY_FROM_TO")
String JSPUTIL_SPLITTER_COPY_FROM_TO(String object, String source, String target, String accessionNumber, String copyReports);

@DefaultMessage("Delete unassigned reports")
@LocalizableResource.Key("JSPUTIL_SPLITTER_DELETE_UNASSIGNED_REPORTS")
String JSPUTIL_SPLITTER_DELETE_UNASSIGNED_REPORTS();

@DefaultMessage("Dictation file")
@LocalizableResource.Key("JSPUTIL_SPLITTER_DICTATION_FILE")
String JSPUTIL_SPLITTER_DICTATION_FILE();

/**
 * Ends in a newline like the other splitter validation messages. Translations should keep that
 * newline.
 */
@DefaultMessage("Some objects belong to more than one study or study component\n")
@LocalizableResource.Key("JSPUTIL_SPLITTER_ERROR_OBJECT_BELONG_MORE_THAN_ONE")
String JSPUTIL_SPLITTER_ERROR_OBJECT_BELONG_MORE_THAN_ONE();

@DefaultMessage("info file")
@LocalizableResource.Key("JSPUTIL_SPLITTER_INFO_FILE")
String JSPUTIL_SPLITTER_INFO_FILE();

/**
 * The 16-character limit and the disallowed characters appear only in this text. Whatever check
 * raises this message must enforce the same rules, or users will be shown limits that do not
 * apply.
 */
@DefaultMessage("Accession Number ( {0} ) is not valid. Maximum length: 16 characters. Not allowed characters: accented characters, backslash, control characters.")
@LocalizableResource.Key("JSPUTIL_SPLITTER_INPUT_ERROR_ACCNO")
String JSPUTIL_SPLITTER_INPUT_ERROR_ACCNO(String accessionNumber);

/**
 * from and to are Strings, so they are inserted exactly as passed. No locale number formatting is
 * applied. For example, from=10, to=5 reads "(from=10, to=5)".
 */
@DefaultMessage("Interval values are not valid (from={0}, to={1}).")
@LocalizableResource.Key("JSPUTIL_SPLITTER_INPUT_ERROR_INTERVAL")
String JSPUTIL_SPLITTER_INPUT_ERROR_INTERVAL(String from, String to);

@DefaultMessage("No UID found.")
@LocalizableResource.Key("JSPUTIL_SPLITTER_INPUT_ERROR_NO_UID")
String JSPUTIL_SPLITTER_INPUT_ERROR_NO_UID();

/**
 * The singular and plural forms are separate keys with no count argument, so the caller chooses
 * between them. Languages with more than two plural forms get only these two.
 */
@DefaultMessage("Non image object")
@LocalizableResource.Key("JSPUTIL_SPLITTER_NON_IMAGE_OBJECT")
String JSPUTIL_SPLITTER_NON_IMAGE_OBJECT();

@DefaultMessage("Non image objects")
@LocalizableResource.Key("JSPUTIL_SPLITTER_NON_IMAGE_OBJECT_PLURAL")
String JSPUTIL_SPLITTER_NON_IMAGE_OBJECT_PLURAL();

/**
 * Ends in a newline like the other splitter validation messages. Translations should keep that
 * newline.
 */
@DefaultMessage("Reports are not assigned to any new studies\n")
@LocalizableResource.Key("JSPUTIL_SPLITTER_REPORTS_NOT_ASSIGNED")
String JSPUTIL_SPLITTER_REPORTS_NOT_ASSIGNED();

@DefaultMessage("Report objects")
@LocalizableResource.Key("JSPUTIL_SPLITTER_REPORT_OBJECTS")
String JSPUTIL_SPLITTER_REPORT_OBJECTS();

@DefaultMessage("structured report file")
@LocalizableResource.Key("JSPUTIL_SPLITTER_STRUCTURED_REPORT_FILE")
String JSPUTIL_SPLITTER_STRUCTURED_REPORT_FILE();

@DefaultMessage("study info file")
@LocalizableResource.Key("JSPUTIL_SPLITTER_STUDY_INFO_FILE")
String JSPUTIL_SPLITTER_STUDY_INFO_FILE();

@DefaultMessage("The study will be split into the following studies")
@LocalizableResource.Key("JSPUTIL_SPLITTER_STUDY_WILL_BE_SPLIT")
String JSPUTIL_SPLITTER_STUDY_WILL_BE_SPLIT();

@DefaultMessage("To activate Split function, assign all image and report objects to a new study")
@LocalizableResource.Key("JSPUTIL_SPLITTER_TO_ACTIVATE_SPLIT")
String JSPUTIL_SPLITTER_TO_ACTIVATE_SPLIT();


	@DefaultMessage("unrecognized file")
	@Key("JSPUTIL_SPLITTER_UNRECOGNIZED_FILE")
	String JSPUTIL_SPLITTER_UNRECOGNIZED_FILE();

	/**
	 * The key is used exactly as spelled, and locale files look it up by that spelling. Renaming
	 * the key or the method detaches existing translations.
	 */
	@DefaultMessage("presentation state file")
	@Key("JSUPTIL_SPLITTER_PRESENTATION_STATE_FILE")
	String JSUPTIL_SPLITTER_PRESENTATION_STATE_FILE();

	@DefaultMessage("The report contains an addendum")
	@Key("LABEL_ADDENDUMINDICATORMACRO_REPORT_CONTAINS_ADDENDUM")
	String LABEL_ADDENDUMINDICATORMACRO_REPORT_CONTAINS_ADDENDUM();

	@DefaultMessage("Collapse group")
	@Key("LAYOUT_COLLAPSE_GROUP")
	String LAYOUT_COLLAPSE_GROUP();

	@DefaultMessage("Expand group")
	@Key("LAYOUT_EXPAND_GROUP")
	String LAYOUT_EXPAND_GROUP();

	@DefaultMessage("Add record")
	@Key("LAYOUT_MACRO_BUTTON_RECORDOPERADD_RECORD")
	String LAYOUT_MACRO_BUTTON_RECORDOPERADD_RECORD();

	@DefaultMessage("Delete record")
	@Key("LAYOUT_MACRO_BUTTON_RECORDOPERDEL_RECORD")
	String LAYOUT_MACRO_BUTTON_RECORDOPERDEL_RECORD();

	@DefaultMessage("Select value")
	@Key("LAYOUT_MACRO_INPUT_POPUP_SELECTOR")
	String LAYOUT_MACRO_INPUT_POPUP_SELECTOR();

	/**
	 * This is a sentence without a subject. It reads correctly only after the offending ID has
	 * been placed in front of it.
	 */
	@DefaultMessage("is a reserved ID, please change it.")
	@Key("LDAPCONFIGVALIDATOR_ID_RESERVED")
	String LDAPCONFIGVALIDATOR_ID_RESERVED();

	@DefaultMessage("Search Base")
	@Key("LDAP_CONFIG_BASE")
	String LDAP_CONFIG_BASE();

	@DefaultMessage("Search Bind")
	@Key("LDAP_CONFIG_BIND")
	String LDAP_CONFIG_BIND();

	@DefaultMessage("You are about to delete an LDAP Configuration")
	@Key("LDAP_CONFIG_DELETE_MSG")
	String LDAP_CONFIG_DELETE_MSG();

	@DefaultMessage("LDAP configuration ID already exists")
	@Key("LDAP_CONFIG_EXISTS")
	String LDAP_CONFIG_EXISTS();

	@DefaultMessage("UID Filter")
	@Key("LDAP_CONFIG_FILTER")
	String LDAP_CONFIG_FILTER();

	@DefaultMessage("Configuration ID")
	@Key("LDAP_CONFIG_ID")
	String LDAP_CONFIG_ID();

	@DefaultMessage("LDAP configuration ID does not exist")
	@Key("LDAP_CONFIG_NOT_EXISTING")
	String LDAP_CONFIG_NOT_EXISTING();

	@DefaultMessage("Search Password")
	@Key("LDAP_CONFIG_PASSWORD")
	String LDAP_CONFIG_PASSWORD();

	@DefaultMessage("Add LDAP configuration")
	@Key("LDAP_CONFIG_TITLE_ADD")
	String LDAP_CONFIG_TITLE_ADD();

	@DefaultMessage("Edit LDAP configuration")
	@Key("LDAP_CONFIG_TITLE_EDIT")
	String LDAP_CONFIG_TITLE_EDIT();

	@DefaultMessage("Server URI")
	@Key("LDAP_CONFIG_URI")
	String LDAP_CONFIG_URI();

	@DefaultMessage("Configuration ID is empty")
	@Key("LDAP_ID_EMPTY")
	String LDAP_ID_EMPTY();

	/**
	 * {0} receives the list of permitted extra characters as one preformatted string.
	 */
	@DefaultMessage("Invalid character in Configuration ID. Valid characters are letters, numbers and {0}")
	@Key("LDAP_ID_INVALID")
	String LDAP_ID_INVALID(String validCharacters);

	@DefaultMessage("Configuration ID cannot be reserved word {0}")
	@Key("LDAP_ID_RESERVED")
	String LDAP_ID_RESERVED(String reservedWord);

	@DefaultMessage("Server URI is empty")
	@Key("LDAP_URI_EMPTY")
	String LDAP_URI_EMPTY();

	@DefaultMessage("Invalid character in Server URI. Valid characters are letters, numbers and {0}")
	@Key("LDAP_URI_INVALID")
	String LDAP_URI_INVALID(String validCharacters);

	@DefaultMessage("Make a copy")
	@Key("LINK_FORM_MAKE_COPY")
	String LINK_FORM_MAKE_COPY();

	@DefaultMessage("Make a shortcut")
	@Key("LINK_FORM_MAKE_SHORTCUT")
	String LINK_FORM_MAKE_SHORTCUT();

	@DefaultMessage("New")
	@Key("LINK_FORM_NEW")
	String LINK_FORM_NEW();

	@DefaultMessage("Existing folder")
	@Key("LINK_FORM_TARGET_EXISTING")
	String LINK_FORM_TARGET_EXISTING();

	@DefaultMessage("Existing folder of {0}")
	@Key("LINK_FORM_TARGET_EXISTING_USER")
	String LINK_FORM_TARGET_EXISTING_USER(String userName);

	@DefaultMessage("New Folder")
	@Key("LINK_FORM_TARGET_NEW_FOLDER")
	String LINK_FORM_TARGET_NEW_FOLDER();

	@DefaultMessage("Work list")
	@Key("LINK_FORM_TARGET_WORKLIST")
	String LINK_FORM_TARGET_WORKLIST();

	@DefaultMessage("Create Copy/Shortcut to")
	@Key("LINK_FORM_TITLE")
	String LINK_FORM_TITLE();

	@DefaultMessage("User")
	@Key("LINK_FORM_USER")
	String LINK_FORM_USER();

	/**
	 * Both arguments are Strings, so the caller formats the number. For example, ("Patient name",
	 * "64") gives "Patient name filter value is too long. Maximum field length is 64 characters."
	 */
	@DefaultMessage("{0} filter value is too long. Maximum field length is {1} characters.")
	@Key("LISTDB_SAVELIST_TOOLONG")
	String LISTDB_SAVELIST_TOOLONG(String filterName, String maxLength);

	@DefaultMessage("Default")
	@Key("LISTSTOPCELL_DEFAULT")
	String LISTSTOPCELL_DEFAULT();

	@DefaultMessage("Group''s lists")
	@Key("LISTSTOPCELL_GROUPS_LISTS")
	String LISTSTOPCELL_GROUPS_LISTS();

	@DefaultMessage("Unnamed")
	@Key("LISTSTOPCELL_UNNAMED")
	String LISTSTOPCELL_UNNAMED();

	@DefaultMessage("{0}''s lists")
	@Key("LISTSTOPCELL_USERS_LIST")
	String LISTSTOPCELL_USERS_LIST(String userName);

	@DefaultMessage("Archive filter")
	@Key("LIST_SAVE_FORM_ARCHIVE_FILTER")
	String LIST_SAVE_FORM_ARCHIVE_FILTER();

	@DefaultMessage("Default")
	@Key("LIST_SAVE_FORM_DEFAULT")
	String LIST_SAVE_FORM_DEFAULT();

	@DefaultMessage("Global restriction")
	@Key("LIST_SAVE_FORM_GLOBAL_RESTRICTION")
	String LIST_SAVE_FORM_GLOBAL_RESTRICTION();

	@DefaultMessage("Group global restriction")
	@Key("LIST_SAVE_FORM_GROUP_GLOBAL_RESTRICTION")
	String LIST_SAVE_FORM_GROUP_GLOBAL_RESTRICTION();

	@DefaultMessage("New")
	@Key("LIST_SAVE_FORM_NEW")
	String LIST_SAVE_FORM_NEW();

	@DefaultMessage("Prefetch")
	@Key("LIST_SAVE_FORM_PREFETCH")
	String LIST_SAVE_FORM_PREFETCH();

	@DefaultMessage("Prefetch thumbnails")
	@Key("LIST_SAVE_FORM_PREFETCH_THUMBNAILS")
	String LIST_SAVE_FORM_PREFETCH_THUMBNAILS();

	@DefaultMessage("Save list as")
	@Key("LIST_SAVE_FORM_SAVEAS")
	String LIST_SAVE_FORM_SAVEAS();

	@DefaultMessage("List Orders")
	@Key("LIST_SCHEDULER_ORDER_PLURAL")
	String LIST_SCHEDULER_ORDER_PLURAL();

	@DefaultMessage("Loading...")
	@Key("LOADING_MSG")
	String LOADING_MSG();

	/**
	 * Like the LDAP reserved-ID text, this needs the rejected name placed before it.
	 */
	@DefaultMessage("is a reserved Name, it must be changed.")
	@Key("LOCATIONVALIDATOR_NAME_RESERVED")
	String LOCATIONVALIDATOR_NAME_RESERVED();

	@DefaultMessage("You are about to delete a Location")
	@Key("LOCATION_DELETE_MSG")
	String LOCATION_DELETE_MSG();

	@DefaultMessage("Locked by")
	@Key("LOCKED_BY")
	String LOCKED_BY();

	@DefaultMessage("Locked by {0}")
	@Key("LOCKED_BY_NAME")
	String LOCKED_BY_NAME(String userName);

	@DefaultMessage("Locked by you")
	@Key("LOCKED_BY_YOU")
	String LOCKED_BY_YOU();

	/**
	 * {1} is the lock time as text the caller has already formatted. It follows the user name
	 * after a single space.
	 */
	@DefaultMessage("Breaking the lock placed by {0} {1}")
	@Key("LOCK_BREAK_CONFIRM")
	String LOCK_BREAK_CONFIRM(String userName, String lockTime);

	/**
	 * The text begins with an HTML paragraph tag, so it renders as a separate paragraph only where
	 * the caller inserts it as HTML.
	 */
	@DefaultMessage("<P>Break the lock ?")
	@Key("LOCK_LOCKED_IS_BREAK")
	String LOCK_LOCKED_IS_BREAK();

	@DefaultMessage("Please contact your administrator")
	@Key("LOGFORM_CONTACT_ADMIN")
	String LOGFORM_CONTACT_ADMIN();

	/**
	 * The days count arrives as a String. The <BR> breaks the line only when the result is
	 * rendered as HTML.
	 */
	@DefaultMessage("Your server license will expire in {0} days<BR>Please contact your administrator")
	@Key("LOGFORM_PB_LICENSE_EXPIRE")
	String LOGFORM_PB_LICENSE_EXPIRE(String days);

	@DefaultMessage("Your server license has expired. All users will be refused access in {0} days")
	@Key("LOGFORM_PB_LICENSE_HAS_EXPIRED")
	String LOGFORM_PB_LICENSE_HAS_EXPIRED(String days);

	@DefaultMessage("Acknowledgement needed")
	@Key("LOGIN_ACKNOWLEDGEMENT_NEEDED")
	String LOGIN_ACKNOWLEDGEMENT_NEEDED();

	/**
	 * The color and line break come from inline HTML, so shown as plain text the tags would appear
	 * literally.
	 */
	@DefaultMessage("<FONT color=\"red\">Login failed</FONT><BR>Please try again.")
	@Key("LOGIN_FAILED")
	String LOGIN_FAILED();

	@DefaultMessage("Welcome to {0} <BR>Please change the password you got from System Administrator for further logins.")
	@Key("LOGIN_FIRST_TIME_NEW_PASSWORD_MESSAGE")
	String LOGIN_FIRST_TIME_NEW_PASSWORD_MESSAGE(String productName);

	/**
	 * The trailing space belongs to the message and is returned with it.
	 */
	@DefaultMessage("Welcome to {0} ")
	@Key("LOGIN_FIRST_TIME_NEW_PASSWORD_TITLE")
	String LOGIN_FIRST_TIME_NEW_PASSWORD_TITLE(String productName);

	@DefaultMessage("Login attempt for a locked user, username is {0} and caller IP is {1}")
	@Key("LOGIN_INTO_LOCKED")
	String LOGIN_INTO_LOCKED(String userName, String callerIp);

	/**
	 * This is a lowercase fragment with no sentence around it, meant to be embedded in a longer
	 * text.
	 */
	@DefaultMessage("locked for {0} minutes")
	@Key("LOGIN_LOCKED_FOR")
	String LOGIN_LOCKED_FOR(String minutes);

	/**
	 * The trailing space is part of the returned fragment.
	 */
	@DefaultMessage("locked forever ")
	@Key("LOGIN_LOCKED_FOREVER")
	String LOGIN_LOCKED_FOREVER();

	@DefaultMessage("The system is in a mixed mode state, and you are logging into a Version-8 child. Some functionality is not available from the current server. It''s strongly recommended to terminate the user session and log in from the top-most server in the dotcom.")
	@Key("LOGIN_MIXED_MODE")
	String LOGIN_MIXED_MODE();

	/**
	 * The three numbered parts each resolve separately, and each locale must translate all of
	 * them.
	 */
	@DefaultMessage("Someone tried to login to your account from a new workstation. If it wasn''t you, please notify your system administrator. Do not reply to this message.")
	@Key("LOGIN_MULTILEVEL_AUTH_MESS1")
	String LOGIN_MULTILEVEL_AUTH_MESS1();

	@DefaultMessage("To login, please enter the code below in the confirmation window:")
	@Key("LOGIN_MULTILEVEL_AUTH_MESS2")
	String LOGIN_MULTILEVEL_AUTH_MESS2();

	@DefaultMessage("The code will expire in an hour.")
	@Key("LOGIN_MULTILEVEL_AUTH_MESS3")
	String LOGIN_MULTILEVEL_AUTH_MESS3();

	@DefaultMessage("Login confirmation")
	@Key("LOGIN_MULTILEVEL_AUTH_MESSAGE_TITLE")
	String LOGIN_MULTILEVEL_AUTH_MESSAGE_TITLE();

	@DefaultMessage("Your password has been expired. Please change your password.")
	@Key("LOGIN_PASSWORD_EXPIRED_MESSAGE")
	String LOGIN_PASSWORD_EXPIRED_MESSAGE();

	@DefaultMessage("Login Expired")
	@Key("LOGIN_PASSWORD_EXPIRED_TITLE")
	String LOGIN_PASSWORD_EXPIRED_TITLE();

	@DefaultMessage("User {0} is locked because of {1} failed login attempts. (caller IP is {2})")
	@Key("LOGIN_USERLOCKED_ATTEMPTS")
	String LOGIN_USERLOCKED_ATTEMPTS(String userName, String attempts, String callerIp);

	@DefaultMessage("The account is locked. Contact your system administrator to restore the account.")
	@Key("LOGIN_USERLOCKED_MANUAL")
	String LOGIN_USERLOCKED_MANUAL();

	/**
	 * {0} is a minute count passed as text.
	 */
	@DefaultMessage("The account is locked for {0} minutes because of too many failed attempts. Contact your system administrator to restore the account or try again later.")
	@Key("LOGIN_USERLOCKED_MINUTES")
	String LOGIN_USERLOCKED_MINUTES(String minutes);

	@DefaultMessage("The account is locked because of too many failed attempts. Contact your system administrator to restore the account.")
	@Key("LOGIN_USERLOCKED_PERMANENT")
	String LOGIN_USERLOCKED_PERMANENT();

	/**
	 * {0} receives every user name as one string already joined by the caller.
	 */
	@DefaultMessage("The following users were locked: {0}")
	@Key("LOGIN_USER_LOCK")
	String LOGIN_USER_LOCK(String userNames);

	@DefaultMessage("The following users were unlocked: {0}")
	@Key("LOGIN_USER_UNLOCK")
	String LOGIN_USER_UNLOCK(String userNames);

	@DefaultMessage("Cancel media creation / Delete media")
	@Key("MCS_BUTTON_DELETE")
	String MCS_BUTTON_DELETE();

	@DefaultMessage("Download media file")
	@Key("MCS_BUTTON_DOWNLOAD")
	String MCS_BUTTON_DOWNLOAD();

	@DefaultMessage("View log")
	@Key("MCS_BUTTON_VIEW_LOG")
	String MCS_BUTTON_VIEW_LOG();

	@DefaultMessage("Progress")
	@Key("MCS_PROGRESS_LABEL")
	String MCS_PROGRESS_LABEL();

	@DefaultMessage("Media Log")
	@Key("MCS_VIEW_LOG")
	String MCS_VIEW_LOG();

	@DefaultMessage("Primary Study")
	@Key("MERGESTUDIES_PRIMARY_STUDY")
	String MERGESTUDIES_PRIMARY_STUDY();

	@DefaultMessage("Studies cannot be loaded!")
	@Key("MERGESTUDY_ERROR_CANT_LOAD")
	String MERGESTUDY_ERROR_CANT_LOAD();

	@DefaultMessage("Merge original studies")
	@Key("MERGE_ALT_TEXT_MERGE_ORIGINAL")
	String MERGE_ALT_TEXT_MERGE_ORIGINAL();

	@DefaultMessage("Merge Error")
	@Key("MERGE_ERROR_TITLE")
	String MERGE_ERROR_TITLE();

	@DefaultMessage("Study is locked by {0} {1}")
	@Key("MERGE_PROBLEM_LOCKED")
	String MERGE_PROBLEM_LOCKED(String userName, String lockTime);

	@DefaultMessage("Study is read-only")
	@Key("MERGE_PROBLEM_READONLY")
	String MERGE_PROBLEM_READONLY();

	@DefaultMessage("Shortcuts cannot be merged")
	@Key("MERGE_PROBLEM_SHORTCUT")
	String MERGE_PROBLEM_SHORTCUT();

	@DefaultMessage("Click on Continue to merge the original studies or click on Cancel to cancel merge.")
	@Key("MERGE_SHORTCUT_REDIRECT_QUESTION")
	String MERGE_SHORTCUT_REDIRECT_QUESTION();

	@DefaultMessage("deleted group")
	@Key("MESSAGING_DELETED_GROUP")
	String MESSAGING_DELETED_GROUP();

	@DefaultMessage("deleted user")
	@Key("MESSAGING_DELETED_USER")
	String MESSAGING_DELETED_USER();

/**
 * Localized UI strings, one method per entry, resolved through GWT's Messages mechanism. Each
 * entry's Key is what per-locale resource files are matched against, so renaming a method is safe
 * only while its Key stays unchanged. When a locale has no value for a key, the DefaultMessage
 * text is shown. Entries are sorted by key, not by meaning, so their order here has no effect on
 * lookup.
 */

    @LocalizableResource.Key("MESSAGING_HIDE_THREAD")
    @DefaultMessage("Hide thread")
    String MESSAGING_HIDE_THREAD();

    @LocalizableResource.Key("MESSAGING_IMPORTANT")
    @DefaultMessage("Important")
    String MESSAGING_IMPORTANT();

    @LocalizableResource.Key("MESSAGING_LAST_MODIFIED")
    @DefaultMessage("Last modified")
    String MESSAGING_LAST_MODIFIED();

    @LocalizableResource.Key("MESSAGING_OTHER_VIEWS")
    @DefaultMessage("View messages from user")
    String MESSAGING_OTHER_VIEWS();

    @LocalizableResource.Key("MESSAGING_RECIPIENT")
    @DefaultMessage("Add recipients")
    String MESSAGING_RECIPIENT();

    /**
     * {0} and {1} bind to the parameters by position, not by name. Both are Strings, so the caller
     * formats the counts first. For example, ("3", "5") yields "Seen by 3 out of 5". Swapping the
     * parameter order would reverse the numbers without any compile error. Placeholders are parsed
     * in MessageFormat style, so any literal apostrophe added to this text must be written twice.
     */
    @LocalizableResource.Key("MESSAGING_SEENBY")
    @DefaultMessage("Seen by {0} out of {1}")
    String MESSAGING_SEENBY(String seenCount, String recipCount);

    @LocalizableResource.Key("MESSAGING_SELECT_USER")
    @DefaultMessage("Select User")    
    String MESSAGING_SELECT_USER();    

    @LocalizableResource.Key("MESSAGING_SYS_BROADCAST")
    @DefaultMessage("System Broadcast")    
    String MESSAGING_SYS_BROADCAST();        

    @LocalizableResource.Key("MESSAGING_VIEWING_USER")
    @DefaultMessage("Viewing user")
    String MESSAGING_VIEWING_USER();

    @LocalizableResource.Key("MIGRATION_MODE_LABEL_FULL")
    @DefaultMessage("Always generate both processed and cache data")
    String MIGRATION_MODE_LABEL_FULL();

    @LocalizableResource.Key("MIGRATION_MODE_LABEL_NONE")
    @DefaultMessage("Generate neither processed nor cache data")
    String MIGRATION_MODE_LABEL_NONE();

    @LocalizableResource.Key("MIGRATION_MODE_LABEL_PROCESS_ONLY")
    @DefaultMessage("Generate processed data only")
    String MIGRATION_MODE_LABEL_PROCESS_ONLY();

    @LocalizableResource.Key("MIGRATION_MODE_LABEL_USE_DEFAULT")
    @DefaultMessage("Use system migration settings")
    String MIGRATION_MODE_LABEL_USE_DEFAULT();

    /**
     * The month entries are kept in key order, so they are not in calendar order. Code needing
     * January through December has to call them by name rather than rely on their position here.
     */
    @LocalizableResource.Key("MONTH_APRIL")
    @DefaultMessage("April")
    String MONTH_APRIL();

    @LocalizableResource.Key("MONTH_AUGUST")
    @DefaultMessage("August")
    String MONTH_AUGUST();

    @LocalizableResource.Key("MONTH_DECEMBER")
    @DefaultMessage("December")
    String MONTH_DECEMBER();

    @LocalizableResource.Key("MONTH_FEBRUARY")
    @DefaultMessage("February")
    String MONTH_FEBRUARY();

    @LocalizableResource.Key("MONTH_JANUARY")
    @DefaultMessage("January")
    String MONTH_JANUARY();

    @LocalizableResource.Key("MONTH_JULY")
    @DefaultMessage("July")
    String MONTH_JULY();

    @LocalizableResource.Key("MONTH_JUNE")
    @DefaultMessage("June")
    String MONTH_JUNE();

    @LocalizableResource.Key("MONTH_MARCH")
    @DefaultMessage("March")
    String MONTH_MARCH();

    @LocalizableResource.Key("MONTH_MAY")
    @DefaultMessage("May")
    String MONTH_MAY();

    @LocalizableResource.Key("MONTH_NOVEMBER")
    @DefaultMessage("November")
    String MONTH_NOVEMBER();

    @LocalizableResource.Key("MONTH_OCTOBER")
    @DefaultMessage("October")
    String MONTH_OCTOBER();

    @LocalizableResource.Key("MONTH_SEPTEMBER")
    @DefaultMessage("September")
    String MONTH_SEPTEMBER();

    /**
     * This and the other MOVE_STUDY texts share one key prefix, so they stay together in the
     * key-sorted list.
     */
    @LocalizableResource.Key("MOVE_STUDY_ALREADY_ON_TARGET")
    @DefaultMessage ("Some selected studies already reside on the target hub")
    String MOVE_STUDY_ALREADY_ON_TARGET();

    @LocalizableResource.Key("MOVE_STUDY_CANNOT_MOVE")
    @DefaultMessage ("Orders and shortcuts cannot be moved")
    String MOVE_STUDY_CANNOT_MOVE();

    /**
     * {0} is the study name and {1} the hub name, in parameter order. For example, ("CT Head",
     * "Hub B") yields "Moving CT Head to Hub B completed." MOVE_STUDY_FAILED below uses the same
     * two-argument shape, so callers can pass the same values to either one.
     */
    @LocalizableResource.Key("MOVE_STUDY_COMPLETED")
    @DefaultMessage("Moving {0} to {1} completed.")
    String MOVE_STUDY_COMPLETED(String studyName, String hubName);

    @LocalizableResource.Key("MOVE_STUDY_ERROR_NUKED_TARGET")
    @DefaultMessage("Study was just removed from the target hub. Moving it back may result in data loss.")
    String MOVE_STUDY_ERROR_NUKED_TARGET();

    @LocalizableResource.Key("MOVE_STUDY_FAILED")
    @DefaultMessage("Moving {0} to {1} failed.")
    String MOVE_STUDY_FAILED(String studyName, String hubName);

    @LocalizableResource.Key("MOVE_STUDY_SELECT_TARGET")
    @DefaultMessage("Select target hub")
    String MOVE_STUDY_SELECT_TARGET();

    @LocalizableResource.Key("MOVE_STUDY_TITLE")
    @DefaultMessage("Move study to another hub")
    String MOVE_STUDY_TITLE();

    /**
     * This is the plural form of MOVE_STUDY_TITLE. The caller chooses between the two keys,
     * because neither entry takes a count.
     */
    @LocalizableResource.Key("MOVE_STUDY_TITLE_PLURAL")
    @DefaultMessage("Move studies to another hub")
    String MOVE_STUDY_TITLE_PLURAL();

    @LocalizableResource.Key("MULTILEVELCONFIRM_BUTTON_DELETE")
    @DefaultMessage("Cancel pending contact changes")
    String MULTILEVELCONFIRM_BUTTON_DELETE();

    @LocalizableResource.Key("MULTILEVELCONFIRM_CONFIRMED")
    @DefaultMessage("The changes have been successfully confirmed.")
    String MULTILEVELCONFIRM_CONFIRMED();

    @LocalizableResource.Key("MULTILEVELCONFIRM_CONFIRM_FAILED")
    @DefaultMessage("The confirm code is incorrect.")
    String MULTILEVELCONFIRM_CONFIRM_FAILED();

    @LocalizableResource.Key("MULTILEVELCONFIRM_NOPENDING")
    @DefaultMessage("Pending contact confirmation has reached timeout")
    String MULTILEVELCONFIRM_NOPENDING();

    @LocalizableResource.Key("MULTILEVELCONFIRM_OPEN_POPUP")
    @DefaultMessage("Open confirmation window")
    String MULTILEVELCONFIRM_OPEN_POPUP();

    @LocalizableResource.Key("MULTILEVELCONFIRM_TITLE")
    @DefaultMessage("Multilevel Confirmation")
    String MULTILEVELCONFIRM_TITLE();

    @LocalizableResource.Key("NEW_BLOCK")
    @DefaultMessage("New Block")
    String NEW_BLOCK();

    @LocalizableResource.Key("NEW_DOCTYPE")
    @DefaultMessage("New Document Type")
    String NEW_DOCTYPE();

    @LocalizableResource.Key("NEW_MELVILOR_DICOM_DEVICE_CATEGORY")
    @DefaultMessage("New Device Category")
    String NEW_MELVILOR_DICOM_DEVICE_CATEGORY();

    @LocalizableResource.Key("NEW_LDAP_CONFIG")
    @DefaultMessage("New LDAP Configuration")
    String NEW_LDAP_CONFIG();

    @LocalizableResource.Key("NEW_LOCATION")
    @DefaultMessage("New Location")
    String NEW_LOCATION();

    @LocalizableResource.Key("NEW_PRACTICE")
    @DefaultMessage("New Practice")
    String NEW_PRACTICE();

    @LocalizableResource.Key("NEW_SCHEDULER_DEVICE")
    @DefaultMessage("New Device")
    String NEW_SCHEDULER_DEVICE();

    @LocalizableResource.Key("NEW_SCHEDULER_FACILITY")
    @DefaultMessage("New Facility")
    String NEW_SCHEDULER_FACILITY();

    @LocalizableResource.Key("NEW_SCHEDULER_ICD9_CODE")
    @DefaultMessage("New ICD Code")
    String NEW_SCHEDULER_ICD9_CODE();

    @LocalizableResource.Key("NEW_SCHEDULER_INSURANCE_PROVIDER")
    @DefaultMessage("New Insurance Provider")
    String NEW_SCHEDULER_INSURANCE_PROVIDER();

    @LocalizableResource.Key("NEW_SCHEDULER_ORDER")
    @DefaultMessage("New Order")
    String NEW_SCHEDULER_ORDER();

    @LocalizableResource.Key("NEW_SCHEDULER_PATIENT")
    @DefaultMessage("New Patient")
    String NEW_SCHEDULER_PATIENT();

    @LocalizableResource.Key("NEW_SCHEDULER_PROCEDURE")
    @DefaultMessage("New Procedure")
    String NEW_SCHEDULER_PROCEDURE();
    
    @LocalizableResource.Key("NEW_SCHEDULER_REFERRING_PHYSICIAN")
    @DefaultMessage("New Referring Physician")
    String NEW_SCHEDULER_REFERRING_PHYSICIAN(); 

    @LocalizableResource.Key("NEW_USER")
    @DefaultMessage("New User Account")
    String NEW_USER();

    @LocalizableResource.Key("NOT_ACCESSIBLE_FOR_THIS_USER")
    @DefaultMessage("Not Accessible For This User")
    String NOT_ACCESSIBLE_FOR_THIS_USER(); 

    @LocalizableResource.Key("NOT_UPLOADED")
    @DefaultMessage("Not Uploaded")
    String NOT_UPLOADED();

    @LocalizableResource.Key("NO_ATTACHMENTS_MESSAGE")
    @DefaultMessage("The study has no attachments")
    String NO_ATTACHMENTS_MESSAGE();

    @LocalizableResource.Key("NO_ATTACHMENTS_TITLE")
    @DefaultMessage("Study has no attachments")
    String NO_ATTACHMENTS_TITLE();    

    @LocalizableResource.Key("NO_PERMISSION_TO_THIS_PAGE")
    @DefaultMessage("You don''t have permission to this page")
    String NO_PERMISSION_TO_THIS_PAGE();  

    /**
     * The trailing space inside the quotes is part of the returned text.
     */
    @LocalizableResource.Key("NO_QUALITY_FILE")
    @DefaultMessage("No quality control file found on the server ")
    String NO_QUALITY_FILE();    

    @LocalizableResource.Key("NO_RIGHTS")
    @DefaultMessage("No rights")
    String NO_RIGHTS();    

    @LocalizableResource.Key("NO_RIGHTS_REQ_PAGE")
    @DefaultMessage("You don''t have rights to view the requested page")
    String NO_RIGHTS_REQ_PAGE();   

    @LocalizableResource.Key("NUKEDSTUDIES_ACCN")
    @DefaultMessage("Accession no")
    String NUKEDSTUDIES_ACCN();

    @LocalizableResource.Key("NUKEDSTUDIES_DELETE_ACTION_DESCR")
    @DefaultMessage("Study cleanup to prepare resend")
    String NUKEDSTUDIES_DELETE_ACTION_DESCR();

    @LocalizableResource.Key("NUKEDSTUDIES_DELETE_BUTTON_HINT")
    @DefaultMessage("Study cleanup")
    String NUKEDSTUDIES_DELETE_BUTTON_HINT();

    @LocalizableResource.Key("NUKEDSTUDIES_DETAILS_FAILED")
    @DefaultMessage("Failed to collect related studies")
    String NUKEDSTUDIES_DETAILS_FAILED();

    @LocalizableResource.Key("NUKEDSTUDIES_DSCR")
    @DefaultMessage("Description")
    String NUKEDSTUDIES_DSCR();

    @LocalizableResource.Key("NUKEDSTUDIES_INSN")
    @DefaultMessage("Institution Name")
    String NUKEDSTUDIES_INSN();

    @LocalizableResource.Key("NUKEDSTUDIES_MODY")
    @DefaultMessage("Modality")
    String NUKEDSTUDIES_MODY();

    @LocalizableResource.Key("NUKEDSTUDIES_MOVEDTOHUB_WARNING")
    @DefaultMessage("Are you sure you want to cleanup source study of move to another hub operation?")
    String NUKEDSTUDIES_MOVEDTOHUB_WARNING();

    /**
     * In a message without placeholders, '#' is plain text, so this header is shown exactly as
     * written.
     */
    @LocalizableResource.Key("NUKEDSTUDIES_NIMG")
    @DefaultMessage("# Imgs")
    String NUKEDSTUDIES_NIMG();

    @LocalizableResource.Key("NUKEDSTUDIES_NSDL")
    @DefaultMessage("Delete Study")
    String NUKEDSTUDIES_NSDL();

    @LocalizableResource.Key("NUKEDSTUDIES_NSDR")
    @DefaultMessage("# DB Ref")
    String NUKEDSTUDIES_NSDR();

    /**
     * The trailing space inside the quotes is part of the returned text.
     */
    @LocalizableResource.Key("NUKEDSTUDIES_NSDS")
    @DefaultMessage("Is In Study Table ")
    String NUKEDSTUDIES_NSDS();

    @LocalizableResource.Key("NUKEDSTUDIES_NSDT")
    @DefaultMessage("Delete Date")
    String NUKEDSTUDIES_NSDT();

    @LocalizableResource.Key("NUKEDSTUDIES_NSFR")
    @DefaultMessage("# File Ref")
    String NUKEDSTUDIES_NSFR();

    @LocalizableResource.Key("NUKEDSTUDIES_NSNM")
    @DefaultMessage("Executor User Name")
    String NUKEDSTUDIES_NSNM();

    @LocalizableResource.Key("NUKEDSTUDIES_NSTR")
    @DefaultMessage("# Tasks")
    String NUKEDSTUDIES_NSTR();

    @LocalizableResource.Key("NUKEDSTUDIES_NSTY")
    @DefaultMessage("Type")
    String NUKEDSTUDIES_NSTY();

    /**
     * The NUKEDSTUDIES_NSTY_* entries are display labels for the values shown in the
     * NUKEDSTUDIES_NSTY ("Type") column.
     */
    @LocalizableResource.Key("NUKEDSTUDIES_NSTY_INVALIDATE")
    @DefaultMessage("Invalidate")
    String NUKEDSTUDIES_NSTY_INVALIDATE();

    @LocalizableResource.Key("NUKEDSTUDIES_NSTY_MERGE_OR_SPLIT")
    @DefaultMessage("Merge or split")
    String NUKEDSTUDIES_NSTY_MERGE_OR_SPLIT();

    @LocalizableResource.Key("NUKEDSTUDIES_NSTY_MOVED_TO_HUB")
    @DefaultMessage("Move to other HUB")
    String NUKEDSTUDIES_NSTY_MOVED_TO_HUB();

    @LocalizableResource.Key("NUKEDSTUDIES_NSTY_ORDER_DELETE")
    @DefaultMessage("Order delete")
    String NUKEDSTUDIES_NSTY_ORDER_DELETE();

    @LocalizableResource.Key("NUKEDSTUDIES_NSTY_ORDER_TO_STUDY")
    @DefaultMessage("Order to study")
    String NUKEDSTUDIES_NSTY_ORDER_TO_STUDY();

    @LocalizableResource.Key("NUKEDSTUDIES_NSTY_PARTIAL_DELETE")
    @DefaultMessage("Partial delete")
    String NUKEDSTUDIES_NSTY_PARTIAL_DELETE();

    @LocalizableResource.Key("NUKEDSTUDIES_NSTY_WHOLE_OBS")
    @DefaultMessage("Obsolete")
    String NUKEDSTUDIES_NSTY_WHOLE_OBS();

    @LocalizableResource.Key("NUKEDSTUDIES_NSUI")
    @DefaultMessage("Executor User ID")
    String NUKEDSTUDIES_NSUI();

    @LocalizableResource.Key("NUKEDSTUDIES_PAID")
    @DefaultMessage("Patient ID")
    String NUKEDSTUDIES_PAID();

    @LocalizableResource.Key("NUKEDSTUDIES_PANM")
    @DefaultMessage("Patient Name")
    String NUKEDSTUDIES_PANM();

    @LocalizableResource.Key("NUKEDSTUDIES_PDOB")
    @DefaultMessage("Patient DoB")
    String NUKEDSTUDIES_PDOB();

    @LocalizableResource.Key("NUKEDSTUDIES_SPLITMERGE_WARNING")
    @DefaultMessage("Are you sure you want to cleanup source study of a split or merge operation?")
    String NUKEDSTUDIES_SPLITMERGE_WARNING();

    @LocalizableResource.Key("NUKEDSTUDIES_STAT")
    @DefaultMessage("Status")
    String NUKEDSTUDIES_STAT();

    @LocalizableResource.Key("NUKEDSTUDIES_STUDYONCHILD_EXCEPTION")
    @DefaultMessage("Failed to check study on neighbour devices.")
    String NUKEDSTUDIES_STUDYONCHILD_EXCEPTION();

    /**
     * {0} receives one pre-joined String, so the caller decides how the device names are
     * separated. A single argument means a list of any length still fits this slot.
     */
    @LocalizableResource.Key("NUKEDSTUDIES_STUDYONCHILD_WARNING")
    @DefaultMessage("The study also resides on child device(s) {0}. It is recommended to cleanup the study on those first. Do you still want to start the cleanup on this device?")
    String NUKEDSTUDIES_STUDYONCHILD_WARNING(String devices);

    @LocalizableResource.Key("NUKEDSTUDIES_SUMMARY_DEVICE")
    @DefaultMessage("Device")
    String NUKEDSTUDIES_SUMMARY_DEVICE();

    /**
     * This entry and NUKEDSTUDIES_SUMMARY_SUCCESS are lower-case, unlike the column headers, so
     * they can be inserted into surrounding summary text.
     */
    @LocalizableResource.Key("NUKEDSTUDIES_SUMMARY_FAILED")
    @DefaultMessage("failed")
    String NUKEDSTUDIES_SUMMARY_FAILED();

    @LocalizableResource.Key("NUKEDSTUDIES_SUMMARY_RELATED_STUDIES")
    @DefaultMessage("Related Studies")
    String NUKEDSTUDIES_SUMMARY_RELATED_STUDIES();

    @LocalizableResource.Key("NUKEDSTUDIES_SUMMARY_STUDY")
    @DefaultMessage("Cleanup Result of Study")
    String NUKEDSTUDIES_SUMMARY_STUDY();

    @LocalizableResource.Key("NUKEDSTUDIES_SUMMARY_SUCCESS")
    @DefaultMessage("success")
    String NUKEDSTUDIES_SUMMARY_SUCCESS();

    @LocalizableResource.Key("NUKEDSTUDIES_SUMMARY_TITLE")
    @DefaultMessage("Cleanup Summary")
    String NUKEDSTUDIES_SUMMARY_TITLE();

    @LocalizableResource.Key("NUKEDSTUDIES_SUMMARY_UNEXPECTEDERR")
    @DefaultMessage("unexpected error happened.")
    String NUKEDSTUDIES_SUMMARY_UNEXPECTEDERR();

/*
 * Localized UI message lookups with their default English text.
 * These cover study clean-up warnings, operation labels, order and list handling,
 * origin mount points, password settings, patient folder text, pending contact
 * confirmations and plugin column headers.
 */



    /**
     * Translated "Study Date".
     *
     * @return translated "Study Date"
     */
    @DefaultMessage("Study Date")
    @Key("NUKEDSTUDIES_SYDT")
    public String NUKEDSTUDIES_SYDT();

    /**
     * Translated "Study UID".
     *
     * @return translated "Study UID"
     */
    @DefaultMessage("Study UID")
    @Key("NUKEDSTUDIES_SYUI")
    public String NUKEDSTUDIES_SYUI();

    /**
     * Translated "Do not show again".
     *
     * @return translated "Do not show again"
     */
    @DefaultMessage("Do not show again")
    @Key("NUKEDSTUDIES_WARNINGPOPUP_DONOTSHOW")
    public String NUKEDSTUDIES_WARNINGPOPUP_DONOTSHOW();

    /**
     * Translated "This study cleanup tool removes all instances, references, and records of this Study UID (SUID) from all system servers.<BR/><BR/>Study cleanup operations are permanent and irreversible.<BR/><BR/>Improper use of this tool can lead to data loss.<BR/><BR/>This tool is intended for use when a deleted, split or merged study, series, image, or attachment cannot be resent into the system.".
     *
     * @return translated "This study cleanup tool removes all instances, references, and records of this Study UID (SUID) from all system servers.<BR/><BR/>Study cleanup operations are permanent and irreversible.<BR/><BR/>Improper use of this tool can lead to data loss.<BR/><BR/>This tool is intended for use when a deleted, split or merged study, series, image, or attachment cannot be resent into the system."
     */
    @DefaultMessage("This study cleanup tool removes all instances, references, and records of this Study UID (SUID) from all system servers.<BR/><BR/>Study cleanup operations are permanent and irreversible.<BR/><BR/>Improper use of this tool can lead to data loss.<BR/><BR/>This tool is intended for use when a deleted, split or merged study, series, image, or attachment cannot be resent into the system.")
    @Key("NUKEDSTUDIES_WARNINGPOPUP_MESSAGE")
    public String NUKEDSTUDIES_WARNINGPOPUP_MESSAGE();

    /**
     * Translated "Warning".
     *
     * @return translated "Warning"
     */
    @DefaultMessage("Warning")
    @Key("NUKEDSTUDIES_WARNINGPOPUP_TITLE")
    public String NUKEDSTUDIES_WARNINGPOPUP_TITLE();

    /**
     * Translated "Open Error".
     *
     * @return translated "Open Error"
     */
    @DefaultMessage("Open Error")
    @Key("OPEN_ERROR_TITLE")
    public String OPEN_ERROR_TITLE();

    /**
     * Translated "You don't have permission to open studies".
     *
     * @return translated "You don't have permission to open studies"
     */
    @DefaultMessage("You don''t have permission to open studies")
    @Key("OPEN_NO_RIGHTS")
    public String OPEN_NO_RIGHTS();

    /**
     * Translated "Add".
     *
     * @return translated "Add"
     */
    @DefaultMessage("Add")
    @Key("OPER_ADD")
    public String OPER_ADD();

    /**
     * Translated "Copy".
     *
     * @return translated "Copy"
     */
    @DefaultMessage("Copy")
    @Key("OPER_COPY")
    public String OPER_COPY();

    /**
     * Translated "Create".
     *
     * @return translated "Create"
     */
    @DefaultMessage("Create")
    @Key("OPER_CREATE")
    public String OPER_CREATE();

    /**
     * Translated "Delete".
     *
     * @return translated "Delete"
     */
    @DefaultMessage("Delete")
    @Key("OPER_DELETE")
    public String OPER_DELETE();

    /**
     * Translated "Edit".
     *
     * @return translated "Edit"
     */
    @DefaultMessage("Edit")
    @Key("OPER_EDIT")
    public String OPER_EDIT();

    /**
     * Translated "Fax".
     *
     * @return translated "Fax"
     */
    @DefaultMessage("Fax")
    @Key("OPER_FAX")
    public String OPER_FAX();

    /**
     * Translated "Forward".
     *
     * @return translated "Forward"
     */
    @DefaultMessage("Forward")
    @Key("OPER_FORWARD")
    public String OPER_FORWARD();

    /**
     * Translated "Merge".
     *
     * @return translated "Merge"
     */
    @DefaultMessage("Merge")
    @Key("OPER_MERGE")
    public String OPER_MERGE();

    /**
     * Translated "Modify".
     *
     * @return translated "Modify"
     */
    @DefaultMessage("Modify")
    @Key("OPER_MODIFY")
    public String OPER_MODIFY();

    /**
     * Translated "New".
     *
     * @return translated "New"
     */
    @DefaultMessage("New")
    @Key("OPER_NEW")
    public String OPER_NEW();

    /**
     * Translated "Override".
     *
     * @return translated "Override"
     */
    @DefaultMessage("Override")
    @Key("OPER_OVERRIDE")
    public String OPER_OVERRIDE();

    /**
     * Translated "Rename".
     *
     * @return translated "Rename"
     */
    @DefaultMessage("Rename")
    @Key("OPER_RENAME")
    public String OPER_RENAME();

    /**
     * Translated "This private list hides a group list with the same name.".
     *
     * @return translated "This private list hides a group list with the same name."
     */
    @DefaultMessage("This private list hides a group list with the same name.")
    @Key("OPER_SEMLOCKED")
    public String OPER_SEMLOCKED();

    /**
     * Translated "Configure Post Process".
     *
     * @return translated "Configure Post Process"
     */
    @DefaultMessage("Configure Post Process")
    @Key("OPER_SENTENCE_CONFIGURE_COMPRESS")
    public String OPER_SENTENCE_CONFIGURE_COMPRESS();

    /**
     * Translated "Configure Compress Data".
     *
     * @return translated "Configure Compress Data"
     */
    @DefaultMessage("Configure Compress Data")
    @Key("OPER_SENTENCE_CONFIGURE_COMPRESS_DATA")
    public String OPER_SENTENCE_CONFIGURE_COMPRESS_DATA();

    /**
     * Translated "Configure Copy".
     *
     * @return translated "Configure Copy"
     */
    @DefaultMessage("Configure Copy")
    @Key("OPER_SENTENCE_CONFIGURE_COPY")
    public String OPER_SENTENCE_CONFIGURE_COPY();

    /**
     * Translated "Configure Edit".
     *
     * @return translated "Configure Edit"
     */
    @DefaultMessage("Configure Edit")
    @Key("OPER_SENTENCE_CONFIGURE_EDIT")
    public String OPER_SENTENCE_CONFIGURE_EDIT();

    /**
     * Translated "Configure Fax Report".
     *
     * @return translated "Configure Fax Report"
     */
    @DefaultMessage("Configure Fax Report")
    @Key("OPER_SENTENCE_CONFIGURE_FAX_REPORT")
    public String OPER_SENTENCE_CONFIGURE_FAX_REPORT();

    /**
     * Translated "Configure Forward".
     *
     * @return translated "Configure Forward"
     */
    @DefaultMessage("Configure Forward")
    @Key("OPER_SENTENCE_CONFIGURE_FORWARD")
    public String OPER_SENTENCE_CONFIGURE_FORWARD();

    /**
     * Translated "Configure Notify".
     *
     * @return translated "Configure Notify"
     */
    @DefaultMessage("Configure Notify")
    @Key("OPER_SENTENCE_CONFIGURE_NOTIFY")
    public String OPER_SENTENCE_CONFIGURE_NOTIFY();

    /**
     * Translated "Configure Compress Data".
     *
     * @return translated "Configure Compress Data"
     */
    @DefaultMessage("Configure Compress Data")
    @Key("OPER_SENTENCE_CONFIGURE_POST_COMPRESS")
    public String OPER_SENTENCE_CONFIGURE_POST_COMPRESS();

    /**
     * Translated "Configure Print Report".
     *
     * @return translated "Configure Print Report"
     */
    @DefaultMessage("Configure Print Report")
    @Key("OPER_SENTENCE_CONFIGURE_PRINT_REPORT")
    public String OPER_SENTENCE_CONFIGURE_PRINT_REPORT();

    /**
     * Translated "Configure Purge".
     *
     * @return translated "Configure Purge"
     */
    @DefaultMessage("Configure Purge")
    @Key("OPER_SENTENCE_CONFIGURE_PURGE")
    public String OPER_SENTENCE_CONFIGURE_PURGE();

    /**
     * Translated "Configure Prepare study".
     *
     * @return translated "Configure Prepare study"
     */
    @DefaultMessage("Configure Prepare study")
    @Key("OPER_SENTENCE_CONFIGURE_REHEAT")
    public String OPER_SENTENCE_CONFIGURE_REHEAT();

    /**
     * Translated "Configure Retrieve".
     *
     * @return translated "Configure Retrieve"
     */
    @DefaultMessage("Configure Retrieve")
    @Key("OPER_SENTENCE_CONFIGURE_RETRIEVE")
    public String OPER_SENTENCE_CONFIGURE_RETRIEVE();

    /**
     * Translated "Configure Stop Sending Updates".
     *
     * @return translated "Configure Stop Sending Updates"
     */
    @DefaultMessage("Configure Stop Sending Updates")
    @Key("OPER_SENTENCE_CONFIGURE_STOP_SENDING_UPDATES")
    public String OPER_SENTENCE_CONFIGURE_STOP_SENDING_UPDATES();

    /**
     * Translated "Delete".
     *
     * @return translated "Delete"
     */
    @DefaultMessage("Delete")
    @Key("OPER_SENTENCE_DELETE")
    public String OPER_SENTENCE_DELETE();

    /**
     * Translated "override".
     *
     * @return translated "override"
     */
    @DefaultMessage("override")
    @Key("OPER_SENTENCE_OVERRIDE")
    public String OPER_SENTENCE_OVERRIDE();

    /**
     * Translated "rename".
     *
     * @return translated "rename"
     */
    @DefaultMessage("rename")
    @Key("OPER_SENTENCE_RENAME")
    public String OPER_SENTENCE_RENAME();

    /**
     * Translated "Configure Send Summary".
     *
     * @return translated "Configure Send Summary"
     */
    @DefaultMessage("Configure Send Summary")
    @Key("OPER_SENTENCE_SUMMARYCONFIGURE_SEND")
    public String OPER_SENTENCE_SUMMARYCONFIGURE_SEND();

    /**
     * Translated "Set".
     *
     * @return translated "Set"
     */
    @DefaultMessage("Set")
    @Key("OPER_SET")
    public String OPER_SET();

    /**
     * Translated "Show".
     *
     * @return translated "Show"
     */
    @DefaultMessage("Show")
    @Key("OPER_SHOW")
    public String OPER_SHOW();

    /**
     * Translated "All Orders".
     *
     * @return translated "All Orders"
     */
    @DefaultMessage("All Orders")
    @Key("ORDERSCHEDULERMODE_ALL")
    public String ORDERSCHEDULERMODE_ALL();

    /**
     * Translated "Scheduled Orders".
     *
     * @return translated "Scheduled Orders"
     */
    @DefaultMessage("Scheduled Orders")
    @Key("ORDERSCHEDULERMODE_SCHEDULED")
    public String ORDERSCHEDULERMODE_SCHEDULED();

    /**
     * Translated "Unscheduled Orders".
     *
     * @return translated "Unscheduled Orders"
     */
    @DefaultMessage("Unscheduled Orders")
    @Key("ORDERSCHEDULERMODE_UNSCHEDULED")
    public String ORDERSCHEDULERMODE_UNSCHEDULED();

    /**
     * Translated "The order has been locked by {0} {1}. ".
     *
     * @param firstName
     * @param lastName
     * @return translated "The order has been locked by {0} {1}. "
     */
    @DefaultMessage("The order has been locked by {0} {1}. ")
    @Key("ORDER_LOCK_LOCKED_BY")
    public String ORDER_LOCK_LOCKED_BY(String firstName, String lastName);

    /**
     * Translated "Local mount point".
     *
     * @return translated "Local mount point"
     */
    @DefaultMessage("Local mount point")
    @Key("ORIGIN_LOCAL_MOUNT_POINT_LABEL")
    public String ORIGIN_LOCAL_MOUNT_POINT_LABEL();

    /**
     * Translated "Map remote mount points to local mount points".
     *
     * @return translated "Map remote mount points to local mount points"
     */
    @DefaultMessage("Map remote mount points to local mount points")
    @Key("ORIGIN_MOUNT_POINT_MAPPING_SETTING")
    public String ORIGIN_MOUNT_POINT_MAPPING_SETTING();

    /**
     * Translated "Mount point mapping".
     *
     * @return translated "Mount point mapping"
     */
    @DefaultMessage("Mount point mapping")
    @Key("ORIGIN_MOUNT_POINT_MAPPING_TITLE")
    public String ORIGIN_MOUNT_POINT_MAPPING_TITLE();

    /**
     * Translated "Remote mount point".
     *
     * @return translated "Remote mount point"
     */
    @DefaultMessage("Remote mount point")
    @Key("ORIGIN_REMOTE_MOUNT_POINT_LABEL")
    public String ORIGIN_REMOTE_MOUNT_POINT_LABEL();

    /**
     * Translated "Overwrite".
     *
     * @return translated "Overwrite"
     */
    @DefaultMessage("Overwrite")
    @Key("OTHERLIST_BUTTON_OVERWRITE")
    public String OTHERLIST_BUTTON_OVERWRITE();

    /**
     * Translated "Some of the selected lists couldn't be deleted.".
     *
     * @return translated "Some of the selected lists couldn't be deleted."
     */
    @DefaultMessage("Some of the selected lists couldn''t be deleted.")
    @Key("OTHERLIST_CANNOT_DELETE_LIST")
    public String OTHERLIST_CANNOT_DELETE_LIST();

    /**
     * Translated "The following lists couldn't be deleted because they exist in a compound list: ".
     *
     * @return translated "The following lists couldn't be deleted because they exist in a compound list: "
     */
    @DefaultMessage("The following lists couldn''t be deleted because they exist in a compound list: ")
    @Key("OTHERLIST_CANNOT_DELETE_LISTS_COMPOUND")
    public String OTHERLIST_CANNOT_DELETE_LISTS_COMPOUND();

    /**
     * Translated "The list couldn't be deleted because it exists in a compound list.".
     *
     * @return translated "The list couldn't be deleted because it exists in a compound list."
     */
    @DefaultMessage("The list couldn''t be deleted because it exists in a compound list.")
    @Key("OTHERLIST_CANNOT_DELETE_LIST_COMPOUND")
    public String OTHERLIST_CANNOT_DELETE_LIST_COMPOUND();

    /**
     * Translated "One of the lists has been deleted, the compound list can't be saved".
     *
     * @return translated "One of the lists has been deleted, the compound list can't be saved"
     */
    @DefaultMessage("One of the lists has been deleted, the compound list can''t be saved")
    @Key("OTHERLIST_COMPOUND_ERROR_LIST_DELETED")
    public String OTHERLIST_COMPOUND_ERROR_LIST_DELETED();

    /**
     * Translated "Lists must have the same owner to build a compound list".
     *
     * @return translated "Lists must have the same owner to build a compound list"
     */
    @DefaultMessage("Lists must have the same owner to build a compound list")
    @Key("OTHERLIST_COMPOUND_ERROR_NOT_SAME_OWNER")
    public String OTHERLIST_COMPOUND_ERROR_NOT_SAME_OWNER();

    /**
     * Translated "You may use non-compound lists only to build compound lists".
     *
     * @return translated "You may use non-compound lists only to build compound lists"
     */
    @DefaultMessage("You may use non-compound lists only to build compound lists")
    @Key("OTHERLIST_COMPOUND_ERROR_ONLY_NON_COMPOUND")
    public String OTHERLIST_COMPOUND_ERROR_ONLY_NON_COMPOUND();

    /**
     * Translated "Error occurred while saving compound list".
     *
     * @return translated "Error occurred while saving compound list"
     */
    @DefaultMessage("Error occurred while saving compound list")
    @Key("OTHERLIST_COMPOUND_SAVE_ERROR")
    public String OTHERLIST_COMPOUND_SAVE_ERROR();

    /**
     * Translated "Corrections - Expired Orders".
     *
     * @return translated "Corrections - Expired Orders"
     */
    @DefaultMessage("Corrections - Expired Orders")
    @Key("OTHERLIST_CORRECTIONS_AND_EXPIRED")
    public String OTHERLIST_CORRECTIONS_AND_EXPIRED();

    /**
     * Translated "Item count".
     *
     * @return translated "Item count"
     */
    @DefaultMessage("Item count")
    @Key("OTHERLIST_DETAIL_COUNT")
    public String OTHERLIST_DETAIL_COUNT();

    /**
     * Translated "List details".
     *
     * @return translated "List details"
     */
    @DefaultMessage("List details")
    @Key("OTHERLIST_DETAIL_TITLE")
    public String OTHERLIST_DETAIL_TITLE();

    /**
     * Translated "Count number of items in list".
     *
     * @return translated "Count number of items in list"
     */
    @DefaultMessage("Count number of items in list")
    @Key("OTHERLIST_ITEM_COUNT")
    public String OTHERLIST_ITEM_COUNT();

    /**
     * Translated "{0} ( owned by {1} ) already exists, do you wish to overwrite it?".
     *
     * @param listName
     * @param owner
     * @return translated "{0} ( owned by {1} ) already exists, do you wish to overwrite it?"
     */
    @DefaultMessage("{0} ( owned by {1} ) already exists, do you wish to overwrite it?")
    @Key("OTHERLIST_OVERWRITE_CONFIRM")
    public String OTHERLIST_OVERWRITE_CONFIRM(String listName, String owner);

    /**
     * Translated "You are about to rename {0} ( owned by {1} ) to {2}".
     *
     * @param listName
     * @param owner
     * @param newName
     * @return translated "You are about to rename {0} ( owned by {1} ) to {2}"
     */
    @DefaultMessage("You are about to rename {0} ( owned by {1} ) to {2}")
    @Key("OTHERLIST_RENAME_CONFIRM")
    public String OTHERLIST_RENAME_CONFIRM(String listName, String owner, String newName);

    /**
     * Translated "Page Expired".
     *
     * @return translated "Page Expired"
     */
    @DefaultMessage("Page Expired")
    @Key("PAGE_EXPIRED_TITLE")
    public String PAGE_EXPIRED_TITLE();

    /**
     * Translated "Restrict by days".
     *
     * @return translated "Restrict by days"
     */
    @DefaultMessage("Restrict by days")
    @Key("PASSWORD_EXPIRE_DAYS")
    public String PASSWORD_EXPIRE_DAYS();

    /**
     * Translated "Restrict by login count".
     *
     * @return translated "Restrict by login count"
     */
    @DefaultMessage("Restrict by login count")
    @Key("PASSWORD_EXPIRE_LOGINS")
    public String PASSWORD_EXPIRE_LOGINS();

    /**
     * Translated "Never".
     *
     * @return translated "Never"
     */
    @DefaultMessage("Never")
    @Key("PASSWORD_EXPIRE_NEVER")
    public String PASSWORD_EXPIRE_NEVER();

    /**
     * Translated "high".
     *
     * @return translated "high"
     */
    @DefaultMessage("high")
    @Key("PASSWORD_HIGH")
    public String PASSWORD_HIGH();

    /**
     * Translated "low".
     *
     * @return translated "low"
     */
    @DefaultMessage("low")
    @Key("PASSWORD_LOW")
    public String PASSWORD_LOW();

    /**
     * Translated "medium".
     *
     * @return translated "medium"
     */
    @DefaultMessage("medium")
    @Key("PASSWORD_MEDIUM")
    public String PASSWORD_MEDIUM();

    /**
     * Translated "Admin only".
     *
     * @return translated "Admin only"
     */
    @DefaultMessage("Admin only")
    @Key("PASSWORD_REVALIDATE_ADMIN")
    public String PASSWORD_REVALIDATE_ADMIN();

    /**
     * Translated "Password change".
     *
     * @return translated "Password change"
     */
    @DefaultMessage("Password change")
    @Key("PASSWORD_REVALIDATE_CHANGE")
    public String PASSWORD_REVALIDATE_CHANGE();

    /**
     * Translated "Add new note".
     *
     * @return translated "Add new note"
     */
    @DefaultMessage("Add new note")
    @Key("PATIENTFOLDER_ADD_NOTE")
    public String PATIENTFOLDER_ADD_NOTE();

    /**
     * Translated "Add study".
     *
     * @return translated "Add study"
     */
    @DefaultMessage("Add study")
    @Key("PATIENTFOLDER_ADD_STUDY")
    public String PATIENTFOLDER_ADD_STUDY();

    /**
     * Translated "Back to worklist".
     *
     * @return translated "Back to worklist"
     */
    @DefaultMessage("Back to worklist")
    @Key("PATIENTFOLDER_BACK")
    public String PATIENTFOLDER_BACK();

    /**
     * Translated "Remove note".
     *
     * @return translated "Remove note"
     */
    @DefaultMessage("Remove note")
    @Key("PATIENTFOLDER_DELETE_NOTE")
    public String PATIENTFOLDER_DELETE_NOTE();

    /**
     * Translated "Are you sure you want to remove this note?".
     *
     * @return translated "Are you sure you want to remove this note?"
     */
    @DefaultMessage("Are you sure you want to remove this note?")
    @Key("PATIENTFOLDER_DELETE_NOTE_CONFIRM")
    public String PATIENTFOLDER_DELETE_NOTE_CONFIRM();

    /**
     * Translated "Contains final report".
     *
     * @return translated "Contains final report"
     */
    @DefaultMessage("Contains final report")
    @Key("PATIENTFOLDER_FINAL_REPORT")
    public String PATIENTFOLDER_FINAL_REPORT();

    /**
     * Translated "Contains key images".
     *
     * @return translated "Contains key images"
     */
    @DefaultMessage("Contains key images")
    @Key("PATIENTFOLDER_KEY_IMAGE")
    public String PATIENTFOLDER_KEY_IMAGE();

    /**
     * Translated "Matching by relevancy rules".
     *
     * @return translated "Matching by relevancy rules"
     */
    @DefaultMessage("Matching by relevancy rules")
    @Key("PATIENTFOLDER_MATCHING_RULES")
    public String PATIENTFOLDER_MATCHING_RULES();

    /**
     * Translated "Note created by {0} ({1}), {2}".
     *
     * @param author
     * @param login
     * @param date
     * @return translated "Note created by {0} ({1}), {2}"
     */
    @DefaultMessage("Note created by {0} ({1}), {2}")
    @Key("PATIENTFOLDER_NOTE_TITLE")
    public String PATIENTFOLDER_NOTE_TITLE(String author, String login, String date);

    /**
     * Translated "This study has no notes.".
     *
     * @return translated "This study has no notes."
     */
    @DefaultMessage("This study has no notes.")
    @Key("PATIENTFOLDER_NO_NOTES")
    public String PATIENTFOLDER_NO_NOTES();

    /**
     * Translated "Open patient folder".
     *
     * @return translated "Open patient folder"
     */
    @DefaultMessage("Open patient folder")
    @Key("PATIENTFOLDER_OPEN")
    public String PATIENTFOLDER_OPEN();

    /**
     * Translated "Study details".
     *
     * @return translated "Study details"
     */
    @DefaultMessage("Study details")
    @Key("PATIENTFOLDER_QV_STUDY")
    public String PATIENTFOLDER_QV_STUDY();

    /**
     * Translated "Retrieve study".
     *
     * @return translated "Retrieve study"
     */
    @DefaultMessage("Retrieve study")
    @Key("PATIENTFOLDER_RETRIEVE_STUDY")
    public String PATIENTFOLDER_RETRIEVE_STUDY();

    /**
     * Translated "Same body part".
     *
     * @return translated "Same body part"
     */
    @DefaultMessage("Same body part")
    @Key("PATIENTFOLDER_SAME_BODYPART")
    public String PATIENTFOLDER_SAME_BODYPART();

    /**
     * Translated "Same modality".
     *
     * @return translated "Same modality"
     */
    @DefaultMessage("Same modality")
    @Key("PATIENTFOLDER_SAME_MODALITY")
    public String PATIENTFOLDER_SAME_MODALITY();

    /**
     * Translated "There is at least one unsaved note.".
     *
     * @return translated "There is at least one unsaved note."
     */
    @DefaultMessage("There is at least one unsaved note.")
    @Key("PATIENTFOLDER_UNSAVED_NOTE")
    public String PATIENTFOLDER_UNSAVED_NOTE();

    /**
     * Translated "The patient has been locked by {0} {1}.".
     *
     * @param firstName
     * @param lastName
     * @return translated "The patient has been locked by {0} {1}."
     */
    @DefaultMessage("The patient has been locked by {0} {1}.")
    @Key("PATIENT_LOCK_LOCKED_BY")
    public String PATIENT_LOCK_LOCKED_BY(String firstName, String lastName);

    /**
     * Translated "Contact {0} has changed from "{1}" to "{2}"".
     *
     * @param contact
     * @param oldValue
     * @param newValue
     * @return translated "Contact {0} has changed from "{1}" to "{2}""
     */
    @DefaultMessage("Contact {0} has changed from \"{1}\" to \"{2}\"")
    @Key("PENDING_CONTACTS_CHANGED")
    public String PENDING_CONTACTS_CHANGED(String contact, String oldValue, String newValue);

    /**
     * Translated "Someone tried to change your contacts. If it wasn't you, please notify your system administrator. Do not reply to this message.".
     *
     * @return translated "Someone tried to change your contacts. If it wasn't you, please notify your system administrator. Do not reply to this message."
     */
    @DefaultMessage("Someone tried to change your contacts. If it wasn''t you, please notify your system administrator. Do not reply to this message.")
    @Key("PENDING_CONTACTS_CONFIRM_MESS1")
    public String PENDING_CONTACTS_CONFIRM_MESS1();

    /**
     * Translated "To confirm changes, please enter the code below in the confirmation window:".
     *
     * @return translated "To confirm changes, please enter the code below in the confirmation window:"
     */
    @DefaultMessage("To confirm changes, please enter the code below in the confirmation window:")
    @Key("PENDING_CONTACTS_CONFIRM_MESS2")
    public String PENDING_CONTACTS_CONFIRM_MESS2();

    /**
     * Translated "The code will expire in an hour.".
     *
     * @return translated "The code will expire in an hour."
     */
    @DefaultMessage("The code will expire in an hour.")
    @Key("PENDING_CONTACTS_CONFIRM_MESS3")
    public String PENDING_CONTACTS_CONFIRM_MESS3();

    /**
     * Translated "Contact change confirmation".
     *
     * @return translated "Contact change confirmation"
     */
    @DefaultMessage("Contact change confirmation")
    @Key("PENDING_CONTACTS_CONFIRM_MESSAGE_TITLE")
    public String PENDING_CONTACTS_CONFIRM_MESSAGE_TITLE();

    /**
     * Translated "User password has changed".
     *
     * @return translated "User password has changed"
     */
    @DefaultMessage("User password has changed")
    @Key("PENDING_PASSSWORD_CHANGED")
    public String PENDING_PASSSWORD_CHANGED();

    /**
     * Translated "IP address".
     *
     * @return translated "IP address"
     */
    @DefaultMessage("IP address")
    @Key("PLUGINS_IPADDR")
    public String PLUGINS_IPADDR();

    /**
     * Translated "limit".
     *
     * @return translated "limit"
     */
    @DefaultMessage("limit")
    @Key("PLUGINS_LIMIT")
    public String PLUGINS_LIMIT();

    /**
     * Translated "name".
     *
     * @return translated "name"
     */
    @DefaultMessage("name")
    @Key("PLUGINS_NAME")
    public String PLUGINS_NAME();




  /**
   * Methods with no parameters return fixed text. Their results differ only between locales.
   */
  @DefaultMessage("Plugins")
  @LocalizableResource.Key("PLUGINS_TITLE")
  String PLUGINS_TITLE();
  
  @DefaultMessage("Update")
  @LocalizableResource.Key("PLUGINS_UPDATE")
  String PLUGINS_UPDATE();
  
  @DefaultMessage("Upload plugin")
  @LocalizableResource.Key("PLUGINS_UPLOAD")
  String PLUGINS_UPLOAD();
  
  @DefaultMessage("Select a zip file")
  @LocalizableResource.Key("PLUGINS_UPLOAD_SELECT_ZIP")
  String PLUGINS_UPLOAD_SELECT_ZIP();
  
  @DefaultMessage("vendor")
  @LocalizableResource.Key("PLUGINS_VENDOR")
  String PLUGINS_VENDOR();
  
  @DefaultMessage("license only")
  @LocalizableResource.Key("PLUGIN_LICENSE_ONLY")
  String PLUGIN_LICENSE_ONLY();
  
  @DefaultMessage("First")
  @LocalizableResource.Key("PN_FIRSTNAME")
  String PN_FIRSTNAME();
  
  @DefaultMessage("Last")
  @LocalizableResource.Key("PN_LASTNAME")
  String PN_LASTNAME();
  
  @DefaultMessage("Middle")
  @LocalizableResource.Key("PN_MIDDLENAME")
  String PN_MIDDLENAME();
  
  @DefaultMessage("Pref")
  @LocalizableResource.Key("PN_PREFIX")
  String PN_PREFIX();
  
  /**
   * The key is matched verbatim against the properties files, so its spelling must stay in step
   * with them.
   */
  @DefaultMessage("Suf")
  @LocalizableResource.Key("PN_SUFIX")
  String PN_SUFIX();
  
  @DefaultMessage("You are about to delete a Practice")
  @LocalizableResource.Key("PRACTICE_DELETE_MSG")
  String PRACTICE_DELETE_MSG();
  
  @DefaultMessage("Animation speed")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_ANIMATIONS")
  String PREFERENCES_SETTINGS_ANIMATIONS();
  
  @DefaultMessage("Automatic opening of attachments and reports")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_AUTOMATIC_OPEN")
  String PREFERENCES_SETTINGS_AUTOMATIC_OPEN();
  
  @DefaultMessage("Built in")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_BUILT_IN")
  String PREFERENCES_SETTINGS_BUILT_IN();
  
  /**
   * The label tells the user the value is in milliseconds, so an entry of 5000 means five seconds
   * between dashboard updates.
   */
  @DefaultMessage("Dashboard update period (msec)")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_DASHBOARD_POLLTIME")
  String PREFERENCES_SETTINGS_DASHBOARD_POLLTIME();
  
  @DefaultMessage("Default start page")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_DEFAULT_PAGE")
  String PREFERENCES_SETTINGS_DEFAULT_PAGE();
  
  @DefaultMessage("Group Default")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_GROUP_DEFAULT")
  String PREFERENCES_SETTINGS_GROUP_DEFAULT();
  
  @DefaultMessage("Change settings")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_HTMLPAGE_TITLE")
  String PREFERENCES_SETTINGS_HTMLPAGE_TITLE();
  
  @DefaultMessage("Icon color")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_ICON_SCHEME")
  String PREFERENCES_SETTINGS_ICON_SCHEME();
  
  @DefaultMessage("Key image size")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_KEY_IMAGE_SIZE")
  String PREFERENCES_SETTINGS_KEY_IMAGE_SIZE();
  
  @DefaultMessage("Language")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_LANGUAGE")
  String PREFERENCES_SETTINGS_LANGUAGE();
  
  @DefaultMessage("Confirmation on logout")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_LOGOUT_CONFIRM")
  String PREFERENCES_SETTINGS_LOGOUT_CONFIRM();
  
  @DefaultMessage("Worklist action icon wrapping")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_MULTILINE_ICONS")
  String PREFERENCES_SETTINGS_MULTILINE_ICONS();
  
  @DefaultMessage("Override default value")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_OVERRIDE_DEFAULT")
  String PREFERENCES_SETTINGS_OVERRIDE_DEFAULT();
  
  @DefaultMessage("Saving settings completed")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_SAVE_NOTIFICATION")
  String PREFERENCES_SETTINGS_SAVE_NOTIFICATION();
  
  @DefaultMessage("Show radiologist")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_SHOW_RADIOLOGIST")
  String PREFERENCES_SETTINGS_SHOW_RADIOLOGIST();
  
  @DefaultMessage("Show transcriber")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_SHOW_TRANSCRIBER")
  String PREFERENCES_SETTINGS_SHOW_TRANSCRIBER();
  
  @DefaultMessage("System Default")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_SYSTEM_DEFAULT")
  String PREFERENCES_SETTINGS_SYSTEM_DEFAULT();
  
  @DefaultMessage("Color scheme")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_THEME")
  String PREFERENCES_SETTINGS_THEME();
  
  @DefaultMessage("Thumbnail size")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_THUMBNAIL_SIZE")
  String PREFERENCES_SETTINGS_THUMBNAIL_SIZE();
  
  @DefaultMessage("Displayed time''s time zone")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_TIMEZONE")
  String PREFERENCES_SETTINGS_TIMEZONE();
  
  /**
   * {0} is replaced by userName. For example, "admin" gives "System wide user settings for admin".
   * Every translation must keep a {0} placeholder or the name is lost in that locale.
   */
  @DefaultMessage("System wide user settings for {0}")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_TITLE")
  String PREFERENCES_SETTINGS_TITLE(String userName);
  
  @DefaultMessage("General Options")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_TITLE_GENERAL")
  String PREFERENCES_SETTINGS_TITLE_GENERAL();
  
  @DefaultMessage("Use default value")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_USE_DEFAULT")
  String PREFERENCES_SETTINGS_USE_DEFAULT();
  
  /**
   * Together with the next message, this pairs with PREFERENCES_SETTINGS_GROUP_DEFAULT and
   * PREFERENCES_SETTINGS_SYSTEM_DEFAULT above. Keep all four in step when the wording of the
   * default options changes.
   */
  @DefaultMessage("Use Group''s Default")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_USE_GROUP")
  String PREFERENCES_SETTINGS_USE_GROUP();
  
  @DefaultMessage("Use System''s Default")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_USE_SYSTEM")
  String PREFERENCES_SETTINGS_USE_SYSTEM();
  
  @DefaultMessage("Automatic worklist refresh")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_WORKLIST_AUTOREFRESH")
  String PREFERENCES_SETTINGS_WORKLIST_AUTOREFRESH();
  
  /**
   * The returned String contains HTML tags. They only render as formatting where the caller
   * inserts the text as HTML; set as plain text, the tags show literally. The 2 to 30 range is
   * label text only and nothing here enforces it. Translations must repeat the markup and range
   * themselves.
   */
  @DefaultMessage("Worklist refresh period  <FONT SIZE=-1><I>(minimum 2, maximum 30)</I></FONT>:")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_WORKLIST_POLLTIME")
  String PREFERENCES_SETTINGS_WORKLIST_POLLTIME();
  
  @DefaultMessage("Change Password")
  @LocalizableResource.Key("PREFERENCES_USERINFO_CHANGEPASSWORD")
  String PREFERENCES_USERINFO_CHANGEPASSWORD();
  
  @DefaultMessage("Confirm Password")
  @LocalizableResource.Key("PREFERENCES_USERINFO_CHANGEPASSWORD_CONFIRM")
  String PREFERENCES_USERINFO_CHANGEPASSWORD_CONFIRM();
  
  @DefaultMessage("New password")
  @LocalizableResource.Key("PREFERENCES_USERINFO_CHANGEPASSWORD_NEW")
  String PREFERENCES_USERINFO_CHANGEPASSWORD_NEW();
  
  @DefaultMessage("Old password")
  @LocalizableResource.Key("PREFERENCES_USERINFO_CHANGEPASSWORD_OLD")
  String PREFERENCES_USERINFO_CHANGEPASSWORD_OLD();
  
  @DefaultMessage("Email address is already used.")
  @LocalizableResource.Key("PREFERENCES_USERINFO_EMAIL_EXISTS_ERROR")
  String PREFERENCES_USERINFO_EMAIL_EXISTS_ERROR();
  
  /**
   * Translations are found by the key string exactly as written here, not by its meaning. Changing
   * the spelling of this key or any other detaches every existing translation, which then falls
   * back to the default text.
   */
  @DefaultMessage("Phone number or Email address is required.")
  @LocalizableResource.Key("PREFERENCES_USERINFO_EMAIL_OR_PHONE_REQUIRED_ERORR")
  String PREFERENCES_USERINFO_EMAIL_OR_PHONE_REQUIRED_ERORR();
  
  @DefaultMessage("Change user information")
  @LocalizableResource.Key("PREFERENCES_USERINFO_HTMLPAGE_TITLE")
  String PREFERENCES_USERINFO_HTMLPAGE_TITLE();
  
  @DefaultMessage("Personal Information")
  @LocalizableResource.Key("PREFERENCES_USERINFO_PERSONALINFO")
  String PREFERENCES_USERINFO_PERSONALINFO();
  
  @DefaultMessage("Address")
  @LocalizableResource.Key("PREFERENCES_USERINFO_PERSONALINFO_ADDRESS")
  String PREFERENCES_USERINFO_PERSONALINFO_ADDRESS();
  
  @DefaultMessage("Email address")
  @LocalizableResource.Key("PREFERENCES_USERINFO_PERSONALINFO_EMAIL")
  String PREFERENCES_USERINFO_PERSONALINFO_EMAIL();
  
  @DefaultMessage("Multilevel authentication contact(s)")
  @LocalizableResource.Key("PREFERENCES_USERINFO_PERSONALINFO_LOGINCONFIRMDEST")
  String PREFERENCES_USERINFO_PERSONALINFO_LOGINCONFIRMDEST();
  
  @DefaultMessage("Name")
  @LocalizableResource.Key("PREFERENCES_USERINFO_PERSONALINFO_NAME")
  String PREFERENCES_USERINFO_PERSONALINFO_NAME();
  
  @DefaultMessage("Phone number")
  @LocalizableResource.Key("PREFERENCES_USERINFO_PERSONALINFO_PHONE")
  String PREFERENCES_USERINFO_PERSONALINFO_PHONE();
  
  @DefaultMessage("Phone number 1")
  @LocalizableResource.Key("PREFERENCES_USERINFO_PERSONALINFO_PHONE1")
  String PREFERENCES_USERINFO_PERSONALINFO_PHONE1();
  
  @DefaultMessage("Phone number 2")
  @LocalizableResource.Key("PREFERENCES_USERINFO_PERSONALINFO_PHONE2")
  String PREFERENCES_USERINFO_PERSONALINFO_PHONE2();
  
  @DefaultMessage("Phone number is already used.")
  @LocalizableResource.Key("PREFERENCES_USERINFO_PHONE_EXISTS_ERROR")
  String PREFERENCES_USERINFO_PHONE_EXISTS_ERROR();
  
  @DefaultMessage("Modifications have been saved")
  @LocalizableResource.Key("PREFERENCES_USERINFO_SAVE_NOTIFICATION")
  String PREFERENCES_USERINFO_SAVE_NOTIFICATION();
  
  /**
   * {0} takes userName, so "admin" gives "Changing user information for admin". Translations need
   * the same placeholder.
   */
  @DefaultMessage("Changing user information for {0}")
  @LocalizableResource.Key("PREFERENCES_USERINFO_TITLE")
  String PREFERENCES_USERINFO_TITLE(String userName);
  
  @DefaultMessage("Change workstation settings")
  @LocalizableResource.Key("PREFERENCES_WORKSTATION_HTMLPAGE_TITLE")
  String PREFERENCES_WORKSTATION_HTMLPAGE_TITLE();
  
  @DefaultMessage("No settings available")
  @LocalizableResource.Key("PREFERENCES_WORKSTATION_NOSETTINGS")
  String PREFERENCES_WORKSTATION_NOSETTINGS();
  
  @DefaultMessage("Scanning Options")
  @LocalizableResource.Key("PREFERENCES_WORKSTATION_SCANNINGOPTIONS")
  String PREFERENCES_WORKSTATION_SCANNINGOPTIONS();
  
  @DefaultMessage("Scan test into JPG with defaults")
  @LocalizableResource.Key("PREFERENCES_WORKSTATION_SCANTEST_JPG_DEFAULT")
  String PREFERENCES_WORKSTATION_SCANTEST_JPG_DEFAULT();
  
  @DefaultMessage("Fast scan test into JPG with settings page")
  @LocalizableResource.Key("PREFERENCES_WORKSTATION_SCANTEST_JPG_FAST")
  String PREFERENCES_WORKSTATION_SCANTEST_JPG_FAST();
  
  @DefaultMessage("Scan test into JPG  with settings page")
  @LocalizableResource.Key("PREFERENCES_WORKSTATION_SCANTEST_JPG_SETTINGS")
  String PREFERENCES_WORKSTATION_SCANTEST_JPG_SETTINGS();
  
  @DefaultMessage("Scan test into PDF with settings page")
  @LocalizableResource.Key("PREFERENCES_WORKSTATION_SCANTEST_PDF_SETTINGS")
  String PREFERENCES_WORKSTATION_SCANTEST_PDF_SETTINGS();
  
  @DefaultMessage("Set scanner defaults")
  @LocalizableResource.Key("PREFERENCES_WORKSTATION_SETSCANDEFAULTS")
  String PREFERENCES_WORKSTATION_SETSCANDEFAULTS();
  
  @DefaultMessage("Set scan source")
  @LocalizableResource.Key("PREFERENCES_WORKSTATION_SETSCANSOURCE")
  String PREFERENCES_WORKSTATION_SETSCANSOURCE();
  
  @DefaultMessage("Changing workstation settings")
  @LocalizableResource.Key("PREFERENCES_WORKSTATION_TITLE")
  String PREFERENCES_WORKSTATION_TITLE();
  
  /**
   * The shown text does not have to echo the key name. Lookups use only the key.
   */
  @DefaultMessage("Percent Loaded")
  @LocalizableResource.Key("PRIORDETAIL_CACHE")
  String PRIORDETAIL_CACHE();
  
  /**
   * The trailing space is part of the returned value and is kept wherever the text is joined to
   * other text.
   */
  @DefaultMessage("Relevant cases ")
  @LocalizableResource.Key("PRIOR_INDEX_RELEVANT_CASES")
  String PRIOR_INDEX_RELEVANT_CASES();
  
  /**
   * {0} takes name, so "CT Head" gives "Relevant cases for CT Head".
   */
  @DefaultMessage("Relevant cases for {0}")
  @LocalizableResource.Key("PRIOR_INDEX_RELEVANT_CASES_FOR")
  String PRIOR_INDEX_RELEVANT_CASES_FOR(String name);
  
  @DefaultMessage("Identify studies/priors by")
  @LocalizableResource.Key("PRIOR_RELEVANCY_IDENTIFIER")
  String PRIOR_RELEVANCY_IDENTIFIER();
  
  @DefaultMessage("Accession + MRN")
  @LocalizableResource.Key("PRIOR_RELEVANCY_ID_ACCNO_MRN")
  String PRIOR_RELEVANCY_ID_ACCNO_MRN();
  
  @DefaultMessage("Study UID")
  @LocalizableResource.Key("PRIOR_RELEVANCY_ID_STUDY")
  String PRIOR_RELEVANCY_ID_STUDY();
  
  @DefaultMessage("Relevancy threshold")
  @LocalizableResource.Key("PRIOR_RELEVANCY_THRESHOLD")
  String PRIOR_RELEVANCY_THRESHOLD();
  
  @DefaultMessage("Addendum record warning")
  @LocalizableResource.Key("PROFILECONFIG_ADDENDUMRECORDWARNING")
  String PROFILECONFIG_ADDENDUMRECORDWARNING();
  
  @DefaultMessage("All hashmarks")
  @LocalizableResource.Key("PROFILECONFIG_ALLHASHMARKS")
  String PROFILECONFIG_ALLHASHMARKS();
  
  @DefaultMessage("All localizer lines")
  @LocalizableResource.Key("PROFILECONFIG_ALLLOCALIZERLINES")
  String PROFILECONFIG_ALLLOCALIZERLINES();
  
  @DefaultMessage("All settings")
  @LocalizableResource.Key("PROFILECONFIG_ALL_SETTINGS")
  String PROFILECONFIG_ALL_SETTINGS();
  
  @DefaultMessage("Annotation font size")
  @LocalizableResource.Key("PROFILECONFIG_ANNOTATIONFONTSIZE")
  String PROFILECONFIG_ANNOTATIONFONTSIZE();
  
  @DefaultMessage("Annotation text history")
  @LocalizableResource.Key("PROFILECONFIG_ANNTEXTHISTORY")
  String PROFILECONFIG_ANNTEXTHISTORY();
  
  @DefaultMessage("Annotation tool angle")
  @LocalizableResource.Key("PROFILECONFIG_ANNTOOLANGLE")
  String PROFILECONFIG_ANNTOOLANGLE();
  
  @DefaultMessage("Annotation tool area")
  @LocalizableResource.Key("PROFILECONFIG_ANNTOOLAREA")
  String PROFILECONFIG_ANNTOOLAREA();
  
  @DefaultMessage("Annotation tool cob angle")
  @LocalizableResource.Key("PROFILECONFIG_ANNTOOLCOBANGLE")
  String PROFILECONFIG_ANNTOOLCOBANGLE();
  
  @DefaultMessage("Annotation tool free")
  @LocalizableResource.Key("PROFILECONFIG_ANNTOOLFREE")
  String PROFILECONFIG_ANNTOOLFREE();
  
  @DefaultMessage("Annotation tool light")
  @LocalizableResource.Key("PROFILECONFIG_ANNTOOLLIGHT")
  String PROFILECONFIG_ANNTOOLLIGHT();
  
  @DefaultMessage("Annotation tool pointer")
  @LocalizableResource.Key("PROFILECONFIG_ANNTOOLPOINTER")
  String PROFILECONFIG_ANNTOOLPOINTER();
  
  @DefaultMessage("Annotation tool ruler")
  @LocalizableResource.Key("PROFILECONFIG_ANNTOOLRULER")
  String PROFILECONFIG_ANNTOOLRULER();
  
  @DefaultMessage("Annotation tool text")
  @LocalizableResource.Key("PROFILECONFIG_ANNTOOLTEXT")
  String PROFILECONFIG_ANNTOOLTEXT();
  
  @DefaultMessage("Ant marker")
  @LocalizableResource.Key("PROFILECONFIG_ANTMARKER")
  String PROFILECONFIG_ANTMARKER();
  
  @DefaultMessage("Applied")
  @LocalizableResource.Key("PROFILECONFIG_APPLIED")
  String PROFILECONFIG_APPLIED();
  
  @DefaultMessage("AS")
  @LocalizableResource.Key("PROFILECONFIG_AS")
  String PROFILECONFIG_AS();
  

// Localized message accessors for profile configuration labels, each mapped
// to its resource key.

    @DefaultMessage("AU")
    @Key("PROFILECONFIG_AU")
    String PROFILECONFIG_AU();

    @DefaultMessage("Audio")
    @Key("PROFILECONFIG_AUDIO")
    String PROFILECONFIG_AUDIO();

    @DefaultMessage("Auto find localizers")
    @Key("PROFILECONFIG_AUTOFINDLOCALIZERS")
    String PROFILECONFIG_AUTOFINDLOCALIZERS();

    @DefaultMessage("Auto lr")
    @Key("PROFILECONFIG_AUTOLR")
    String PROFILECONFIG_AUTOLR();

    @DefaultMessage("Auto pa")
    @Key("PROFILECONFIG_AUTOPA")
    String PROFILECONFIG_AUTOPA();

    @DefaultMessage("Auto presentation")
    @Key("PROFILECONFIG_AUTOPRESENTATION")
    String PROFILECONFIG_AUTOPRESENTATION();

    @DefaultMessage("Auto sort groups")
    @Key("PROFILECONFIG_AUTOSORTGROUPS")
    String PROFILECONFIG_AUTOSORTGROUPS();

    @DefaultMessage("Auto split groups")
    @Key("PROFILECONFIG_AUTOSPLITGROUPS")
    String PROFILECONFIG_AUTOSPLITGROUPS();

    @DefaultMessage("Axial")
    @Key("PROFILECONFIG_AXIAL")
    String PROFILECONFIG_AXIAL();

    @DefaultMessage("Backlight")
    @Key("PROFILECONFIG_BACKLIGHT")
    String PROFILECONFIG_BACKLIGHT();

    @DefaultMessage("BI")
    @Key("PROFILECONFIG_BI")
    String PROFILECONFIG_BI();

    /**
     * Short uppercase labels such as this one show the same letters in every locale that has no
     * entry for the key. Give them a translation only if a locale is meant to display something
     * different.
     */
    @DefaultMessage("CD")
    @Key("PROFILECONFIG_CD")
    String PROFILECONFIG_CD();

    @DefaultMessage("Center zoom")
    @Key("PROFILECONFIG_CENTERZOOM")
    String PROFILECONFIG_CENTERZOOM();

    @DefaultMessage("Change status warning")
    @Key("PROFILECONFIG_CHANGESTATUSWARNING")
    String PROFILECONFIG_CHANGESTATUSWARNING();

    @DefaultMessage("Colors")
    @Key("PROFILECONFIG_COLORS")
    String PROFILECONFIG_COLORS();

    @DefaultMessage("Compression")
    @Key("PROFILECONFIG_COMPRESSION")
    String PROFILECONFIG_COMPRESSION();

    @DefaultMessage("Coronal")
    @Key("PROFILECONFIG_CORONAL")
    String PROFILECONFIG_CORONAL();

    @DefaultMessage("CP")
    @Key("PROFILECONFIG_CP")
    String PROFILECONFIG_CP();

    @DefaultMessage("CR")
    @Key("PROFILECONFIG_CR")
    String PROFILECONFIG_CR();

    @DefaultMessage("CS")
    @Key("PROFILECONFIG_CS")
    String PROFILECONFIG_CS();

    @DefaultMessage("CT")
    @Key("PROFILECONFIG_CT")
    String PROFILECONFIG_CT();

    @DefaultMessage("Cyclic scroll")
    @Key("PROFILECONFIG_CYCLICSCROLL")
    String PROFILECONFIG_CYCLICSCROLL();

    @DefaultMessage("DD")
    @Key("PROFILECONFIG_DD")
    String PROFILECONFIG_DD();

    @DefaultMessage("Default snap zoom factor")
    @Key("PROFILECONFIG_DEFAULTSNAPZOOMFACTOR")
    String PROFILECONFIG_DEFAULTSNAPZOOMFACTOR();

    @DefaultMessage("Default study selection")
    @Key("PROFILECONFIG_DEFAULTSTUDYSELECTION")
    String PROFILECONFIG_DEFAULTSTUDYSELECTION();

    @DefaultMessage("Default templates")
    @Key("PROFILECONFIG_DEFAULTTEMPLATES")
    String PROFILECONFIG_DEFAULTTEMPLATES();

    /**
     * The key shortens the words of its default text, so a search of translation files by the
     * visible English label will not find it; search by key instead. The same holds for the three
     * delete warnings that follow, and for PROFILECONFIG_IMGQUALITY.
     */
    @DefaultMessage("Delete all annotations warning")
    @Key("PROFILECONFIG_DELALLANNOTATIONSWARNING")
    String PROFILECONFIG_DELALLANNOTATIONSWARNING();

    @DefaultMessage("Delete image from print warning")
    @Key("PROFILECONFIG_DELIMGFROMPRINTWARNING")
    String PROFILECONFIG_DELIMGFROMPRINTWARNING();

    @DefaultMessage("Delete layout warning")
    @Key("PROFILECONFIG_DELLAYOUTWARNING")
    String PROFILECONFIG_DELLAYOUTWARNING();

    @DefaultMessage("Delete WL setting warning")
    @Key("PROFILECONFIG_DELWLSETTINGWARNING")
    String PROFILECONFIG_DELWLSETTINGWARNING();

    @DefaultMessage("DG")
    @Key("PROFILECONFIG_DG")
    String PROFILECONFIG_DG();

    @DefaultMessage("Dicom compress")
    @Key("PROFILECONFIG_DICOMCOMPRESS")
    String PROFILECONFIG_DICOMCOMPRESS();

    @DefaultMessage("DM")
    @Key("PROFILECONFIG_DM")
    String PROFILECONFIG_DM();

    @DefaultMessage("DR")
    @Key("PROFILECONFIG_DR")
    String PROFILECONFIG_DR();

    @DefaultMessage("DX")
    @Key("PROFILECONFIG_DX")
    String PROFILECONFIG_DX();

    @DefaultMessage("EC")
    @Key("PROFILECONFIG_EC")
    String PROFILECONFIG_EC();

    @DefaultMessage("ECG")
    @Key("PROFILECONFIG_ECG")
    String PROFILECONFIG_ECG();

    @DefaultMessage("Enable birads")
    @Key("PROFILECONFIG_ENABLEBIRADS")
    String PROFILECONFIG_ENABLEBIRADS();

    @DefaultMessage("Enable crashdump")
    @Key("PROFILECONFIG_ENABLECRASHDUMP")
    String PROFILECONFIG_ENABLECRASHDUMP();

    @DefaultMessage("Enable logging")
    @Key("PROFILECONFIG_ENABLELOGGING")
    String PROFILECONFIG_ENABLELOGGING();

    @DefaultMessage("Enable PS warning")
    @Key("PROFILECONFIG_ENABLEPSWARNING")
    String PROFILECONFIG_ENABLEPSWARNING();

    @DefaultMessage("Enable Record Warning")
    @Key("PROFILECONFIG_ENABLERECORDWARNING")
    String PROFILECONFIG_ENABLERECORDWARNING();

    @DefaultMessage("Enhanced roi zoom factor")
    @Key("PROFILECONFIG_ENHANCEDROIZOOMFACTOR")
    String PROFILECONFIG_ENHANCEDROIZOOMFACTOR();

    @DefaultMessage("EPS")
    @Key("PROFILECONFIG_EPS")
    String PROFILECONFIG_EPS();

    @DefaultMessage("ES")
    @Key("PROFILECONFIG_ES")
    String PROFILECONFIG_ES();

    @DefaultMessage("FA")
    @Key("PROFILECONFIG_FA")
    String PROFILECONFIG_FA();

    @DefaultMessage("Figure size")
    @Key("PROFILECONFIG_FIGURESIZE")
    String PROFILECONFIG_FIGURESIZE();

    @DefaultMessage("Frames")
    @Key("PROFILECONFIG_FRAMES")
    String PROFILECONFIG_FRAMES();

    @DefaultMessage("FS")
    @Key("PROFILECONFIG_FS")
    String PROFILECONFIG_FS();

    @DefaultMessage("GM")
    @Key("PROFILECONFIG_GM")
    String PROFILECONFIG_GM();

    @DefaultMessage("Grid mode")
    @Key("PROFILECONFIG_GRIDMODE")
    String PROFILECONFIG_GRIDMODE();

    @DefaultMessage("Hashmark dist")
    @Key("PROFILECONFIG_HASHMARKDIST")
    String PROFILECONFIG_HASHMARKDIST();

    @DefaultMessage("HC")
    @Key("PROFILECONFIG_HC")
    String PROFILECONFIG_HC();

    @DefaultMessage("HD")
    @Key("PROFILECONFIG_HD")
    String PROFILECONFIG_HD();

    @DefaultMessage("Hide auto")
    @Key("PROFILECONFIG_HIDEAUTO")
    String PROFILECONFIG_HIDEAUTO();

    /**
     * The key ends in a bare HP while the default text is spelled out. Translators see only the
     * key and this text, so keep the two paired when editing either. Do not confuse this entry
     * with PROFILECONFIG_HPS below, which carries the plural form.
     */
    @DefaultMessage("Hanging protocol")
    @Key("PROFILECONFIG_HP")
    String PROFILECONFIG_HP();

    @DefaultMessage("Hanging protocols")
    @Key("PROFILECONFIG_HPS")
    String PROFILECONFIG_HPS();

    @DefaultMessage("Image enhancing")
    @Key("PROFILECONFIG_IMAGEENHANCING")
    String PROFILECONFIG_IMAGEENHANCING();

    @DefaultMessage("Image quality")
    @Key("PROFILECONFIG_IMGQUALITY")
    String PROFILECONFIG_IMGQUALITY();

    @DefaultMessage("Impression separator")
    @Key("PROFILECONFIG_IMPRESSIONSEPARATOR")
    String PROFILECONFIG_IMPRESSIONSEPARATOR();

    @DefaultMessage("Interspace")
    @Key("PROFILECONFIG_INTERSPACE")
    String PROFILECONFIG_INTERSPACE();

    @DefaultMessage("IO")
    @Key("PROFILECONFIG_IO")
    String PROFILECONFIG_IO();

    @DefaultMessage("IVUS")
    @Key("PROFILECONFIG_IVUS")
    String PROFILECONFIG_IVUS();

    @DefaultMessage("Keep cursor")
    @Key("PROFILECONFIG_KEEPCURSOR")
    String PROFILECONFIG_KEEPCURSOR();

    @DefaultMessage("KO")
    @Key("PROFILECONFIG_KO")
    String PROFILECONFIG_KO();

    @DefaultMessage("L6")
    @Key("PROFILECONFIG_L6")
    String PROFILECONFIG_L6();

    @DefaultMessage("Label type")
    @Key("PROFILECONFIG_LABELTYPE")
    String PROFILECONFIG_LABELTYPE();

    /**
     * Auto, max and min for the level range are three independent keys. The order of methods in
     * this interface has no effect on lookup, so entries can be added anywhere without disturbing
     * existing ones.
     */
    @DefaultMessage("Level range auto")
    @Key("PROFILECONFIG_LEVELRANGEAUTO")
    String PROFILECONFIG_LEVELRANGEAUTO();

    @DefaultMessage("Level range max")
    @Key("PROFILECONFIG_LEVELRANGEMAX")
    String PROFILECONFIG_LEVELRANGEMAX();

    @DefaultMessage("Level range min")
    @Key("PROFILECONFIG_LEVELRANGEMIN")
    String PROFILECONFIG_LEVELRANGEMIN();

    @DefaultMessage("Light")
    @Key("PROFILECONFIG_LIGHT")
    String PROFILECONFIG_LIGHT();

    @DefaultMessage("Lines")
    @Key("PROFILECONFIG_LINES")
    String PROFILECONFIG_LINES();

    @DefaultMessage("Localize rangle")
    @Key("PROFILECONFIG_LOCALIZERANGLE")
    String PROFILECONFIG_LOCALIZERANGLE();

    @DefaultMessage("LP")
    @Key("PROFILECONFIG_LP")
    String PROFILECONFIG_LP();

    @DefaultMessage("LS")
    @Key("PROFILECONFIG_LS")
    String PROFILECONFIG_LS();

    @DefaultMessage("MA")
    @Key("PROFILECONFIG_MA")
    String PROFILECONFIG_MA();

    /**
     * The limit value and its enable switch have separate keys, so translating one does not carry
     * over to the other. The same pairing repeats for limit 2.
     */
    @DefaultMessage("Magic x limit 1")
    @Key("PROFILECONFIG_MAGICXLIMIT1")
    String PROFILECONFIG_MAGICXLIMIT1();

    @DefaultMessage("Magic x limit 1 enable")
    @Key("PROFILECONFIG_MAGICXLIMIT1ENABLE")
    String PROFILECONFIG_MAGICXLIMIT1ENABLE();

    @DefaultMessage("Magic x limit 2")
    @Key("PROFILECONFIG_MAGICXLIMIT2")
    String PROFILECONFIG_MAGICXLIMIT2();

    @DefaultMessage("Magic x limit 2 enable")
    @Key("PROFILECONFIG_MAGICXLIMIT2ENABLE")
    String PROFILECONFIG_MAGICXLIMIT2ENABLE();

    @DefaultMessage("Match mod prior")
    @Key("PROFILECONFIG_MATCHMODPRIOR")
    String PROFILECONFIG_MATCHMODPRIOR();

    @DefaultMessage("Measure cm")
    @Key("PROFILECONFIG_MEASURECM")
    String PROFILECONFIG_MEASURECM();

    @DefaultMessage("MG")
    @Key("PROFILECONFIG_MG")
    String PROFILECONFIG_MG();

    @DefaultMessage("Middle button step")
    @Key("PROFILECONFIG_MIDDLEBUTTONSTEP")
    String PROFILECONFIG_MIDDLEBUTTONSTEP();

    @DefaultMessage("Modality defaults")
    @Key("PROFILECONFIG_MODALITYDEFAULTS")
    String PROFILECONFIG_MODALITYDEFAULTS();

    @DefaultMessage("MR")
    @Key("PROFILECONFIG_MR")
    String PROFILECONFIG_MR();

    @DefaultMessage("MS")
    @Key("PROFILECONFIG_MS")
    String PROFILECONFIG_MS();

    @DefaultMessage("Neg level")
    @Key("PROFILECONFIG_NEGLEVEL")
    String PROFILECONFIG_NEGLEVEL();

    @DefaultMessage("NM")
    @Key("PROFILECONFIG_NM")
    String PROFILECONFIG_NM();

    @DefaultMessage("OP")
    @Key("PROFILECONFIG_OP")
    String PROFILECONFIG_OP();

    @DefaultMessage("OT")
    @Key("PROFILECONFIG_OT")
    String PROFILECONFIG_OT();

    @DefaultMessage("Override wl")
    @Key("PROFILECONFIG_OVERRIDEWL")
    String PROFILECONFIG_OVERRIDEWL();

    @DefaultMessage("Permanent record selection")
    @Key("PROFILECONFIG_PERMANENTRECORDSELECTION")
    String PROFILECONFIG_PERMANENTRECORDSELECTION();

    @DefaultMessage("Persistent frame settings")
    @Key("PROFILECONFIG_PERSISTENTFRAMESETTINGS")
    String PROFILECONFIG_PERSISTENTFRAMESETTINGS();

    @DefaultMessage("Pip")
    @Key("PROFILECONFIG_PIP")
    String PROFILECONFIG_PIP();

    @DefaultMessage("Pip location")
    @Key("PROFILECONFIG_PIPLOCATION")
    String PROFILECONFIG_PIPLOCATION();

    @DefaultMessage("Pip maxsize")
    @Key("PROFILECONFIG_PIPMAXSIZE")
    String PROFILECONFIG_PIPMAXSIZE();

    @DefaultMessage("Play stop mode")
    @Key("PROFILECONFIG_PLAYSTOPMODE")
    String PROFILECONFIG_PLAYSTOPMODE();

    @DefaultMessage("PR")
    @Key("PROFILECONFIG_PR")
    String PROFILECONFIG_PR();

    @DefaultMessage("Presentation state")
    @Key("PROFILECONFIG_PRESENTATIONSTATE")
    String PROFILECONFIG_PRESENTATIONSTATE();

    @DefaultMessage("Print panel")
    @Key("PROFILECONFIG_PRINTPANEL")
    String PROFILECONFIG_PRINTPANEL();

    @DefaultMessage("Print templates")
    @Key("PROFILECONFIG_PRINTTEMPLATES")
    String PROFILECONFIG_PRINTTEMPLATES();

    @DefaultMessage("Progression overlapped")
    @Key("PROFILECONFIG_PROGRESSIONOVERLAPPED")
    String PROFILECONFIG_PROGRESSIONOVERLAPPED();

    @DefaultMessage("Proposed report states")
    @Key("PROFILECONFIG_PROPOSEDREPORTSTATES")
    String PROFILECONFIG_PROPOSEDREPORTSTATES();

    /**
     * This is the only key with an underscore inside its suffix. Every properties file must spell
     * it exactly as PROFILECONFIG_PS_MODE, because lookup is by exact key.
     */
    @DefaultMessage("PS mode")
    @Key("PROFILECONFIG_PS_MODE")
    String PROFILECONFIG_PS_MODE();


  /**
   * Translated "PS name".
   * 
   * @return translated "PS name"
   */
  @DefaultMessage("PS name")
  @Key("PROFILECONFIG_PS_NAME")
  String PROFILECONFIG_PS_NAME();

  /**
   * Translated "PS send".
   * 
   * @return translated "PS send"
   */
  @DefaultMessage("PS send")
  @Key("PROFILECONFIG_PS_SEND")
  String PROFILECONFIG_PS_SEND();

  /**
   * Translated "PS send auto".
   * 
   * @return translated "PS send auto"
   */
  @DefaultMessage("PS send auto")
  @Key("PROFILECONFIG_PS_SENDAUTO")
  String PROFILECONFIG_PS_SENDAUTO();

  /**
   * Translated "PS send sc image".
   * 
   * @return translated "PS send sc image"
   */
  @DefaultMessage("PS send sc image")
  @Key("PROFILECONFIG_PS_SENDSCIMAGE")
  String PROFILECONFIG_PS_SENDSCIMAGE();

  /**
   * Translated "PT".
   * 
   * @return translated "PT"
   */
  @DefaultMessage("PT")
  @Key("PROFILECONFIG_PT")
  String PROFILECONFIG_PT();

  /**
   * Translated "PX".
   * 
   * @return translated "PX"
   */
  @DefaultMessage("PX")
  @Key("PROFILECONFIG_PX")
  String PROFILECONFIG_PX();

  /**
   * Translated "Radiologist".
   * 
   * @return translated "Radiologist"
   */
  @DefaultMessage("Radiologist")
  @Key("PROFILECONFIG_RADIOLOGIST")
  String PROFILECONFIG_RADIOLOGIST();

  /**
   * Translated "Report".
   * 
   * @return translated "Report"
   */
  @DefaultMessage("Report")
  @Key("PROFILECONFIG_REPORT")
  String PROFILECONFIG_REPORT();

  /**
   * Translated "Reverse".
   * 
   * @return translated "Reverse"
   */
  @DefaultMessage("Reverse")
  @Key("PROFILECONFIG_REVERSE")
  String PROFILECONFIG_REVERSE();

  /**
   * Translated "Rewind forward conttrans".
   * 
   * @return translated "Rewind forward conttrans"
   */
  @DefaultMessage("Rewind forward conttrans")
  @Key("PROFILECONFIG_REWFWDCONTTRANS")
  String PROFILECONFIG_REWFWDCONTTRANS();

  /**
   * Translated "Rewind forward hold time".
   * 
   * @return translated "Rewind forward hold time"
   */
  @DefaultMessage("Rewind forward hold time")
  @Key("PROFILECONFIG_REWFWDHOLDTIME")
  String PROFILECONFIG_REWFWDHOLDTIME();

  /**
   * Translated "Rewind forward step mode".
   * 
   * @return translated "Rewind forward step mode"
   */
  @DefaultMessage("Rewind forward step mode")
  @Key("PROFILECONFIG_REWFWDSTEPMODE")
  String PROFILECONFIG_REWFWDSTEPMODE();

  /**
   * Translated "Rewind forward step time".
   * 
   * @return translated "Rewind forward step time"
   */
  @DefaultMessage("Rewind forward step time")
  @Key("PROFILECONFIG_REWFWDSTEPTIME")
  String PROFILECONFIG_REWFWDSTEPTIME();

  /**
   * Translated "Rewind at stop".
   * 
   * @return translated "Rewind at stop"
   */
  @DefaultMessage("Rewind at stop")
  @Key("PROFILECONFIG_REWINDATSTOP")
  String PROFILECONFIG_REWINDATSTOP();

  /**
   * Translated "RF".
   * 
   * @return translated "RF"
   */
  @DefaultMessage("RF")
  @Key("PROFILECONFIG_RF")
  String PROFILECONFIG_RF();

  /**
   * Translated "RG".
   * 
   * @return translated "RG"
   */
  @DefaultMessage("RG")
  @Key("PROFILECONFIG_RG")
  String PROFILECONFIG_RG();

  /**
   * Translated "RT dose".
   * 
   * @return translated "RT dose"
   */
  @DefaultMessage("RT dose")
  @Key("PROFILECONFIG_RTDOSE")
  String PROFILECONFIG_RTDOSE();

  /**
   * Translated "RT image".
   * 
   * @return translated "RT image"
   */
  @DefaultMessage("RT image")
  @Key("PROFILECONFIG_RTIMAGE")
  String PROFILECONFIG_RTIMAGE();

  /**
   * Translated "RT plan".
   * 
   * @return translated "RT plan"
   */
  @DefaultMessage("RT plan")
  @Key("PROFILECONFIG_RTPLAN")
  String PROFILECONFIG_RTPLAN();

  /**
   * Translated "RT record".
   * 
   * @return translated "RT record"
   */
  @DefaultMessage("RT record")
  @Key("PROFILECONFIG_RTRECORD")
  String PROFILECONFIG_RTRECORD();

  /**
   * Translated "RT struct".
   * 
   * @return translated "RT struct"
   */
  @DefaultMessage("RT struct")
  @Key("PROFILECONFIG_RTSTRUCT")
  String PROFILECONFIG_RTSTRUCT();

  /**
   * Translated "Sagittal".
   * 
   * @return translated "Sagittal"
   */
  @DefaultMessage("Sagittal")
  @Key("PROFILECONFIG_SAGITTAL")
  String PROFILECONFIG_SAGITTAL();

  /**
   * Translated "SC".
   * 
   * @return translated "SC"
   */
  @DefaultMessage("SC")
  @Key("PROFILECONFIG_SC")
  String PROFILECONFIG_SC();

  /**
   * Translated "SC DI".
   * 
   * @return translated "SC DI"
   */
  @DefaultMessage("SC DI")
  @Key("PROFILECONFIG_SC_DI")
  String PROFILECONFIG_SC_DI();

  /**
   * Translated "Settings".
   * 
   * @return translated "Settings"
   */
  @DefaultMessage("Settings")
  @Key("PROFILECONFIG_SETTINGS")
  String PROFILECONFIG_SETTINGS();

  /**
   * Translated "Shortcuts".
   * 
   * @return translated "Shortcuts"
   */
  @DefaultMessage("Shortcuts")
  @Key("PROFILECONFIG_SHORTCUTS")
  String PROFILECONFIG_SHORTCUTS();

  /**
   * Translated "Show annotation labels".
   * 
   * @return translated "Show annotation labels"
   */
  @DefaultMessage("Show annotation labels")
  @Key("PROFILECONFIG_SHOWANNLABELS")
  String PROFILECONFIG_SHOWANNLABELS();

  /**
   * Translated "Show annotations".
   * 
   * @return translated "Show annotations"
   */
  @DefaultMessage("Show annotations")
  @Key("PROFILECONFIG_SHOWANNOTATIONS")
  String PROFILECONFIG_SHOWANNOTATIONS();

  /**
   * Translated "Show calibrations".
   * 
   * @return translated "Show calibrations"
   */
  @DefaultMessage("Show calibrations")
  @Key("PROFILECONFIG_SHOWCALIBRATIONS")
  String PROFILECONFIG_SHOWCALIBRATIONS();

  /**
   * Translated "Show hashmarks".
   * 
   * @return translated "Show hashmarks"
   */
  @DefaultMessage("Show hashmarks")
  @Key("PROFILECONFIG_SHOWHASHMARKS")
  String PROFILECONFIG_SHOWHASHMARKS();

  /**
   * Translated "Show image info".
   * 
   * @return translated "Show image info"
   */
  @DefaultMessage("Show image info")
  @Key("PROFILECONFIG_SHOWIMAGEINFO")
  String PROFILECONFIG_SHOWIMAGEINFO();

  /**
   * Translated "Show localizers".
   * 
   * @return translated "Show localizers"
   */
  @DefaultMessage("Show localizers")
  @Key("PROFILECONFIG_SHOWLOCALIZERS")
  String PROFILECONFIG_SHOWLOCALIZERS();

  /**
   * Translated "Show mammo cad".
   * 
   * @return translated "Show mammo cad"
   */
  @DefaultMessage("Show mammo cad")
  @Key("PROFILECONFIG_SHOWMAMMOCAD")
  String PROFILECONFIG_SHOWMAMMOCAD();

  /**
   * Translated "Show mammo cad markers".
   * 
   * @return translated "Show mammo cad markers"
   */
  @DefaultMessage("Show mammo cad markers")
  @Key("PROFILECONFIG_SHOWMAMMOCADMARKERS")
  String PROFILECONFIG_SHOWMAMMOCADMARKERS();

  /**
   * Translated "Show orientation".
   * 
   * @return translated "Show orientation"
   */
  @DefaultMessage("Show orientation")
  @Key("PROFILECONFIG_SHOWORIENTATION")
  String PROFILECONFIG_SHOWORIENTATION();

  /**
   * Translated "Show orientcube".
   * 
   * @return translated "Show orientcube"
   */
  @DefaultMessage("Show orientcube")
  @Key("PROFILECONFIG_SHOWORIENTCUBE")
  String PROFILECONFIG_SHOWORIENTCUBE();

  /**
   * Translated "Show orient info".
   * 
   * @return translated "Show orient info"
   */
  @DefaultMessage("Show orient info")
  @Key("PROFILECONFIG_SHOWORIENTINFO")
  String PROFILECONFIG_SHOWORIENTINFO();

  /**
   * Translated "Show overlays".
   * 
   * @return translated "Show overlays"
   */
  @DefaultMessage("Show overlays")
  @Key("PROFILECONFIG_SHOWOVERLAYS")
  String PROFILECONFIG_SHOWOVERLAYS();

  /**
   * Translated "Show ps overlays".
   * 
   * @return translated "Show ps overlays"
   */
  @DefaultMessage("Show ps overlays")
  @Key("PROFILECONFIG_SHOWPSOVERLAYS")
  String PROFILECONFIG_SHOWPSOVERLAYS();

  /**
   * Translated "Show rulers".
   * 
   * @return translated "Show rulers"
   */
  @DefaultMessage("Show rulers")
  @Key("PROFILECONFIG_SHOWRULERS")
  String PROFILECONFIG_SHOWRULERS();

  /**
   * Translated "Show scout".
   * 
   * @return translated "Show scout"
   */
  @DefaultMessage("Show scout")
  @Key("PROFILECONFIG_SHOWSCOUT")
  String PROFILECONFIG_SHOWSCOUT();

  /**
   * Translated "Show tick marks".
   * 
   * @return translated "Show tick marks"
   */
  @DefaultMessage("Show tick marks")
  @Key("PROFILECONFIG_SHOWTICKMARKS")
  String PROFILECONFIG_SHOWTICKMARKS();

  /**
   * Translated "Signoff warning".
   * 
   * @return translated "Signoff warning"
   */
  @DefaultMessage("Signoff warning")
  @Key("PROFILECONFIG_SIGNOFFWARNING")
  String PROFILECONFIG_SIGNOFFWARNING();

  /**
   * Translated "Size cch".
   * 
   * @return translated "Size cch"
   */
  @DefaultMessage("Size cch")
  @Key("PROFILECONFIG_SIZECCH")
  String PROFILECONFIG_SIZECCH();

  /**
   * Translated "Size ccv".
   * 
   * @return translated "Size ccv"
   */
  @DefaultMessage("Size ccv")
  @Key("PROFILECONFIG_SIZECCV")
  String PROFILECONFIG_SIZECCV();

  /**
   * Translated "Size ch".
   * 
   * @return translated "Size ch"
   */
  @DefaultMessage("Size ch")
  @Key("PROFILECONFIG_SIZECH")
  String PROFILECONFIG_SIZECH();

  /**
   * Translated "Size cv".
   * 
   * @return translated "Size cv"
   */
  @DefaultMessage("Size cv")
  @Key("PROFILECONFIG_SIZECV")
  String PROFILECONFIG_SIZECV();

  /**
   * Translated "Size lh".
   * 
   * @return translated "Size lh"
   */
  @DefaultMessage("Size lh")
  @Key("PROFILECONFIG_SIZELH")
  String PROFILECONFIG_SIZELH();

  /**
   * Translated "Size lv".
   * 
   * @return translated "Size lv"
   */
  @DefaultMessage("Size lv")
  @Key("PROFILECONFIG_SIZELV")
  String PROFILECONFIG_SIZELV();

  /**
   * Translated "Size sh".
   * 
   * @return translated "Size sh"
   */
  @DefaultMessage("Size sh")
  @Key("PROFILECONFIG_SIZESH")
  String PROFILECONFIG_SIZESH();

  /**
   * Translated "Size sv".
   * 
   * @return translated "Size sv"
   */
  @DefaultMessage("Size sv")
  @Key("PROFILECONFIG_SIZESV")
  String PROFILECONFIG_SIZESV();

  /**
   * Translated "Size th".
   * 
   * @return translated "Size th"
   */
  @DefaultMessage("Size th")
  @Key("PROFILECONFIG_SIZETH")
  String PROFILECONFIG_SIZETH();

  /**
   * Translated "Size tlh".
   * 
   * @return translated "Size tlh"
   */
  @DefaultMessage("Size tlh")
  @Key("PROFILECONFIG_SIZETLH")
  String PROFILECONFIG_SIZETLH();

  /**
   * Translated "Size tlv".
   * 
   * @return translated "Size tlv"
   */
  @DefaultMessage("Size tlv")
  @Key("PROFILECONFIG_SIZETLV")
  String PROFILECONFIG_SIZETLV();

  /**
   * Translated "Size tv".
   * 
   * @return translated "Size tv"
   */
  @DefaultMessage("Size tv")
  @Key("PROFILECONFIG_SIZETV")
  String PROFILECONFIG_SIZETV();

  /**
   * Translated "Skin line margin".
   * 
   * @return translated "Skin line margin"
   */
  @DefaultMessage("Skin line margin")
  @Key("PROFILECONFIG_SKINLINEMARGIN")
  String PROFILECONFIG_SKINLINEMARGIN();

  /**
   * Translated "Skin line mode num".
   * 
   * @return translated "Skin line mode num"
   */
  @DefaultMessage("Skin line mode num")
  @Key("PROFILECONFIG_SKINLINEMODENUM")
  String PROFILECONFIG_SKINLINEMODENUM();

  /**
   * Translated "Slow scroll".
   * 
   * @return translated "Slow scroll"
   */
  @DefaultMessage("Slow scroll")
  @Key("PROFILECONFIG_SLOWSCROLL")
  String PROFILECONFIG_SLOWSCROLL();

  /**
   * Translated "SM".
   * 
   * @return translated "SM"
   */
  @DefaultMessage("SM")
  @Key("PROFILECONFIG_SM")
  String PROFILECONFIG_SM();

  /**
   * Translated "SMT".
   * 
   * @return translated "SMT"
   */
  @DefaultMessage("SMT")
  @Key("PROFILECONFIG_SMR")
  String PROFILECONFIG_SMR();

  /**
   * Translated "Speechmike keep active".
   * 
   * @return translated "Speechmike keep active"
   */
  @DefaultMessage("Speechmike keep active")
  @Key("PROFILECONFIG_SPEECHMIKEKEEPACTIVE")
  String PROFILECONFIG_SPEECHMIKEKEEPACTIVE();

  /**
   * Translated "Speechmike mode".
   * 
   * @return translated "Speechmike mode"
   */
  @DefaultMessage("Speechmike mode")
  @Key("PROFILECONFIG_SPEECHMIKEMODE")
  String PROFILECONFIG_SPEECHMIKEMODE();

  /**
   * Translated "Speechmike tick".
   * 
   * @return translated "Speechmike tick"
   */
  @DefaultMessage("Speechmike tick")
  @Key("PROFILECONFIG_SPEECHMIKETICK")
  String PROFILECONFIG_SPEECHMIKETICK();

  /**
   * Translated "Spine label".
   * 
   * @return translated "Spine label"
   */
  @DefaultMessage("Spine label")
  @Key("PROFILECONFIG_SPINELABEL")
  String PROFILECONFIG_SPINELABEL();

  /**
   * Translated "Split length".
   * 
   * @return translated "Split length"
   */
  @DefaultMessage("Split length")
  @Key("PROFILECONFIG_SPLITLENGTH")
  String PROFILECONFIG_SPLITLENGTH();

  /**
   * Translated "SR".
   * 
   * @return translated "SR"
   */
  @DefaultMessage("SR")
  @Key("PROFILECONFIG_SR")
  String PROFILECONFIG_SR();

  /**
   * Translated "ST".
   * 
   * @return translated "ST"
   */
  @DefaultMessage("ST")
  @Key("PROFILECONFIG_ST")
  String PROFILECONFIG_ST();

  /**
   * Translated "Standby enable".
   * 
   * @return translated "Standby enable"
   */
  @DefaultMessage("Standby enable")
  @Key("PROFILECONFIG_STANDBYENABLE")
  String PROFILECONFIG_STANDBYENABLE();

  /**
   * Translated "Starts".
   * 
   * @return translated "Starts"
   */
  @DefaultMessage("Starts")
  @Key("PROFILECONFIG_STARTS")
  String PROFILECONFIG_STARTS();

  /**
   * Translated "Stretch".
   * 
   * @return translated "Stretch"
   */
  @DefaultMessage("Stretch")
  @Key("PROFILECONFIG_STRETCH")
  String PROFILECONFIG_STRETCH();

  /**
   * Translated "String c".
   * 
   * @return translated "String c"
   */
  @DefaultMessage("String c")
  @Key("PROFILECONFIG_STRINGC")
  String PROFILECONFIG_STRINGC();

  /**
   * Translated "String l".
   * 
   * @return translated "String l"
   */
  @DefaultMessage("String l")
  @Key("PROFILECONFIG_STRINGL")
  String PROFILECONFIG_STRINGL();

  /**
   * Translated "String s".
   * 
   * @return translated "String s"
   */
  @DefaultMessage("String s")
  @Key("PROFILECONFIG_STRINGS")
  String PROFILECONFIG_STRINGS();

  /**
   * Translated "String t".
   * 
   * @return translated "String t"
   */
  @DefaultMessage("String t")
  @Key("PROFILECONFIG_STRINGT")
  String PROFILECONFIG_STRINGT();

  /**
   * Translated "Tags".
   * 
   * @return translated "Tags"
   */
  @DefaultMessage("Tags")
  @Key("PROFILECONFIG_TAGS")
  String PROFILECONFIG_TAGS();

  /**
   * Translated "Tags default".
   * 
   * @return translated "Tags default"
   */
  @DefaultMessage("Tags default")
  @Key("PROFILECONFIG_TAGS_DEFAULT")
  String PROFILECONFIG_TAGS_DEFAULT();

  /**
   * Translated "Template name".
   * 
   * @return translated "Template name"
   */
  @DefaultMessage("Template name")
  @Key("PROFILECONFIG_TEMPLATENAME")
  String PROFILECONFIG_TEMPLATENAME();

  /**
   * Translated "TG".
   * 
   * @return translated "TG"
   */
  @DefaultMessage("TG")
  @Key("PROFILECONFIG_TG")
  String PROFILECONFIG_TG();

  /**
   * Translated "Tooltips".
   * 
   * @return translated "Tooltips"
   */
  @DefaultMessage("Tooltips")
  @Key("PROFILECONFIG_TOOLTIPS")
  String PROFILECONFIG_TOOLTIPS();

  /**
   * Translated "Transcriber".
   * 
   * @return translated "Transcriber"
   */
  @DefaultMessage("Transcriber")
  @Key("PROFILECONFIG_TRANSCRIBER")
  String PROFILECONFIG_TRANSCRIBER();

  /**
   * Translated "Unify wl".
   * 
   * @return translated "Unify wl"
   */
  @DefaultMessage("Unify wl")
  @Key("PROFILECONFIG_UNIFYWL")
  String PROFILECONFIG_UNIFYWL();

  /**
   * Translated "Unify wl trunc image".
   * 
   * @return translated "Unify wl trunc image"
   */
  @DefaultMessage("Unify wl trunc image")
  @Key("PROFILECONFIG_UNIFYWLTRUNCIMAGE")
  String PROFILECONFIG_UNIFYWLTRUNCIMAGE();

  /**
   * Translated "Unify wl trunc value".
   * 
   * @return translated "Unify wl trunc value"
   */
  @DefaultMessage("Unify wl trunc value")
  @Key("PROFILECONFIG_UNIFYWLTRUNCVALUE")
  String PROFILECONFIG_UNIFYWLTRUNCVALUE();

  /**
   * Translated "US".
   * 
   * @return translated "US"
   */
  @DefaultMessage("US")
  @Key("PROFILECONFIG_US")
  String PROFILECONFIG_US();

  /**
   * Translated "Use auto lr".
   * 
   * @return translated "Use auto lr"
   */
  @DefaultMessage("Use auto lr")
  @Key("PROFILECONFIG_USEAUTOLR")
  String PROFILECONFIG_USEAUTOLR();

  /**
   * Translated "Use auto pa".
   * 
   * @return translated "Use auto pa"
   */
  @DefaultMessage("Use auto pa")
  @Key("PROFILECONFIG_USEAUTOPA")
  String PROFILECONFIG_USEAUTOPA();

  /**
   * Translated "Use voilut".
   * 
   * @return translated "Use voilut"
   */
  @DefaultMessage("Use voilut")
  @Key("PROFILECONFIG_USEVOILUT")
  String PROFILECONFIG_USEVOILUT();

  /**
   * Translated "Vertebrae".
   * 
   * @return translated "Vertebrae"
   */
  @DefaultMessage("Vertebrae")
  @Key("PROFILECONFIG_VERTEBRAE")
  String PROFILECONFIG_VERTEBRAE();

  /**
   * Translated "Warnings".
   * 
   * @return translated "Warnings"
   */
  @DefaultMessage("Warnings")
  @Key("PROFILECONFIG_WARNINGS")
  String PROFILECONFIG_WARNINGS();

  /**
   * Translated "Wl aggressive filter".
   * 
   * @return translated "Wl aggressive filter"
   */
  @DefaultMessage("Wl aggressive filter")
  @Key("PROFILECONFIG_WLAGGRESSIVEFILTER")
  String PROFILECONFIG_WLAGGRESSIVEFILTER();

  /**
   * Translated "Wl filter".
   * 
   * @return translated "Wl filter"
   */
  @DefaultMessage("Wl filter")
  @Key("PROFILECONFIG_WLFILTER")
  String PROFILECONFIG_WLFILTER();

  /**
   * Translated "XA".
   * 
   * @return translated "XA"
   */
  @DefaultMessage("XA")
  @Key("PROFILECONFIG_XA")
  String PROFILECONFIG_XA();

  /**
   * Translated "XC".
   * 
   * @return translated "XC"
   */
  @DefaultMessage("XC")
  @Key("PROFILECONFIG_XC")
  String PROFILECONFIG_XC();

  /**
   * Translated "Zoom fit".
   * 
   * @return translated "Zoom fit"
   */
  @DefaultMessage("Zoom fit")
  @Key("PROFILECONFIG_ZOOMFIT")
  String PROFILECONFIG_ZOOMFIT();

  /**
   * Translated "Reset in or copy to".
   * 
   * @return translated "Reset in or copy to"
   */
  @DefaultMessage("Reset in or copy to")
  @Key("PROFILE_CPY_COPY_TO")
  String PROFILE_CPY_COPY_TO();

  /**
   * Translated "Delete settings".
   * 
   * @return translated "Delete settings"
   */
  @DefaultMessage("Delete settings")
  @Key("PROFILE_CPY_DELETE")
  String PROFILE_CPY_DELETE();

  /**
   * Translated "Select groups".
   * 
   * @return translated "Select groups"
   */
  @DefaultMessage("Select groups")
  @Key("PROFILE_CPY_SELECT_GROUPS")
  String PROFILE_CPY_SELECT_GROUPS();

  /**
   * Translated "Select users".
   * 
   * @return translated "Select users"
   */
  @DefaultMessage("Select users")
  @Key("PROFILE_CPY_SELECT_USERS")
  String PROFILE_CPY_SELECT_USERS();

  /**
   * Translated "Copy to target profiles".
   * 
   * @return translated "Copy to target profiles"
   */
  @DefaultMessage("Copy to target profiles")
  @Key("PROFILE_CPY_SETTINGS_ACTION_COPY")
  String PROFILE_CPY_SETTINGS_ACTION_COPY();

  /**
   * Translated "Reset in target profiles".
   * 
   * @return translated "Reset in target profiles"
   */
  @DefaultMessage("Reset in target profiles")
  @Key("PROFILE_CPY_SETTINGS_ACTION_DELETE")
  String PROFILE_CPY_SETTINGS_ACTION_DELETE();

  /**
   * Translated "Don't change it".
   * 
   * @return translated "Don't change it"
   */
  @DefaultMessage("Don''t change it")
  @Key("PROFILE_CPY_SETTINGS_ACTION_NO_NOTHING")
  String PROFILE_CPY_SETTINGS_ACTION_NO_NOTHING();

  /**
   * Translated "Failed to load available source profile settings".
   * 
   * @return translated "Failed to load available source profile settings"
   */
  @DefaultMessage("Failed to load available source profile settings")
  @Key("PROFILE_CPY_SETTINGS_COMPOSED_PROFILE_ERROR")
  String PROFILE_CPY_SETTINGS_COMPOSED_PROFILE_ERROR();

  /**
   * Translated "There are no settings".
   * 
   * @return translated "There are no settings"
   */
  @DefaultMessage("There are no settings")
  @Key("PROFILE_CPY_SETTINGS_EMPTY")
  String PROFILE_CPY_SETTINGS_EMPTY();


/**
 * Localized UI strings for profile copy/reset, query qualifier, reports and user rights.
 */

    @DefaultMessage("Search for:")
    @Key("PROFILE_CPY_SETTINGS_SEARCH")
    String PROFILE_CPY_SETTINGS_SEARCH();

    @DefaultMessage("Clear search")
    @Key("PROFILE_CPY_SETTINGS_SEARCH_CLEAR")
    String PROFILE_CPY_SETTINGS_SEARCH_CLEAR();

    @DefaultMessage("Select settings")
    @Key("PROFILE_CPY_SETTINGS_SELECT")
    String PROFILE_CPY_SETTINGS_SELECT();

    @DefaultMessage("Server default")
    @Key("PROFILE_CPY_SETTINGS_SERVER_DEFAULT")
    String PROFILE_CPY_SETTINGS_SERVER_DEFAULT();

    @DefaultMessage("Source viewer profile is empty. Copy option is not available.")
    @Key("PROFILE_CPY_SETTINGS_SIMPLE_PROFILE_EMPTY")
    String PROFILE_CPY_SETTINGS_SIMPLE_PROFILE_EMPTY();
    
    @DefaultMessage("Failed to load overridden source profile settings")
    @Key("PROFILE_CPY_SETTINGS_SIMPLE_PROFILE_ERROR")
    String PROFILE_CPY_SETTINGS_SIMPLE_PROFILE_ERROR();

    /**
     * targets is inserted as a single string, so several targets have to be joined by the caller
     * before the call.
     */
    @DefaultMessage("Failed to execute profile Copy/Reset on targets {0}")
    @Key("PROFILE_CPY_SETTINGS_SUMMARY_FAILED")
    String PROFILE_CPY_SETTINGS_SUMMARY_FAILED(String targets);

    @DefaultMessage("No setting is selected.")
    @Key("PROFILE_CPY_SETTINGS_SUMMARY_NO_SETTING")
    String PROFILE_CPY_SETTINGS_SUMMARY_NO_SETTING();

    @DefaultMessage("No target is selected.")
    @Key("PROFILE_CPY_SETTINGS_SUMMARY_NO_TARGET")
    String PROFILE_CPY_SETTINGS_SUMMARY_NO_TARGET();

    @DefaultMessage("Source and target users are assigned different primary groups. Resetting inherited settings might change the user''s effective setting.")
    @Key("PROFILE_CPY_SETTINGS_SUMMARY_RESET_NOTE")
    String PROFILE_CPY_SETTINGS_SUMMARY_RESET_NOTE();

    @DefaultMessage("Profile Copy/Reset was successful.")
    @Key("PROFILE_CPY_SETTINGS_SUMMARY_SUCCESS")
    String PROFILE_CPY_SETTINGS_SUMMARY_SUCCESS();

    @DefaultMessage("Toggle summary view")
    @Key("PROFILE_CPY_SUMMARY")
    String PROFILE_CPY_SUMMARY();

    @DefaultMessage("Summary")
    @Key("PROFILE_CPY_SUMMARY_TITLE")
    String PROFILE_CPY_SUMMARY_TITLE();

    /**
     * Both counts are passed as Strings, so the caller formats the numbers; ("3", "1") yields
     * "Users(3) and Groups(1)". Arguments fill {0} and {1} in parameter order, whatever their
     * names.
     */
    @DefaultMessage("Users({0}) and Groups({1})")
    @Key("PROFILE_CPY_TARGET_LIST")
    String PROFILE_CPY_TARGET_LIST(String userCount, String groupCount);

    @DefaultMessage("Remove target")
    @Key("PROFILE_CPY_TARGET_REMOVE")
    String PROFILE_CPY_TARGET_REMOVE();

    @DefaultMessage("Someone tried to change your password. If it wasn''t you, please notify your system administrator. Do not reply to this message.")
    @Key("PWCHANGE_CONFIRM_MESS1")
    String PWCHANGE_CONFIRM_MESS1();

    @DefaultMessage("To confirm the password change, please enter the code below in the confirmation window:")
    @Key("PWCHANGE_CONFIRM_MESS2")
    String PWCHANGE_CONFIRM_MESS2();

    @DefaultMessage("The code will expire in an hour.")
    @Key("PWCHANGE_CONFIRM_MESS3")
    String PWCHANGE_CONFIRM_MESS3();

    @DefaultMessage("Password change confirmation")
    @Key("PWCHANGE_CONFIRM_MESSAGE_TITLE")
    String PWCHANGE_CONFIRM_MESSAGE_TITLE();

    @DefaultMessage("New Value")
    @Key("QC_CONFIRM_NEW_VALUE")
    String QC_CONFIRM_NEW_VALUE();

    @DefaultMessage("Order value")
    @Key("QC_CONFIRM_ORDER_VALUE")
    String QC_CONFIRM_ORDER_VALUE();

    @DefaultMessage("Study value")
    @Key("QC_CONFIRM_STUDY_VALUE")
    String QC_CONFIRM_STUDY_VALUE();

    @DefaultMessage("Expired Orders")
    @Key("QC_INDEX_EXPIRED_ORDERS")
    String QC_INDEX_EXPIRED_ORDERS();

    @DefaultMessage("Matching Studies")
    @Key("QC_INDEX_MATCHING_STUDIES")
    String QC_INDEX_MATCHING_STUDIES();

    /**
     * The $$PANM$$ token is literal text, not a {0} placeholder, and the method takes no argument,
     * so GWT returns it unchanged and any substitution is left to the caller. The trailing space
     * is part of the returned text.
     */
    @DefaultMessage("Merge order to $$PANM$$ ")
    @Key("QC_INDEX_MERGE_ORDER_TO")
    String QC_INDEX_MERGE_ORDER_TO();

    /**
     * Messages with arguments follow MessageFormat rules, so a literal apostrophe or brace added
     * to this text must be quoted or it will be read as syntax.
     */
    @DefaultMessage("Merge {0} to")
    @Key("QC_INDEX_MERGE_TO")
    String QC_INDEX_MERGE_TO(String item);

    @DefaultMessage("Unmatched Studies")
    @Key("QC_INDEX_UNMATCHED_STUDIES")
    String QC_INDEX_UNMATCHED_STUDIES();

    @DefaultMessage("Move error")
    @Key("QC_RETRIEVE")
    String QC_RETRIEVE();

    @DefaultMessage("External Archive Device Selection")
    @Key("QC_RETRIEVE_EXTERNAL_ARCHIVE_SELECTION")
    String QC_RETRIEVE_EXTERNAL_ARCHIVE_SELECTION();

    @DefaultMessage("No study has been selected")
    @Key("QC_RETRIEVE_NO_STUDY_SELECTED")
    String QC_RETRIEVE_NO_STUDY_SELECTED();

    @DefaultMessage("Select destination device and click OK to move")
    @Key("QC_RETRIEVE_SELECT_DESTINATION")
    String QC_RETRIEVE_SELECT_DESTINATION();

    @DefaultMessage("Warning: This query request lacks the criteria needed to complete efficiently.<BR>Consider modifying the query by adding search criteria using an indexed field.")
    @Key("QQ_BAD_QUERY_ACTION_MESSAGE_HASRIGHT")
    String QQ_BAD_QUERY_ACTION_MESSAGE_HASRIGHT();

    /**
     * The text is identical to QQ_BAD_QUERY_LONGTERM_MESSAGE_NORIGHT but has its own key, so the
     * two can be translated differently; merging them would force one translation on both.
     */
    @DefaultMessage("Error: This query request lacks the criteria needed to complete efficiently.<BR>Modify the query by adding search criteria using an indexed field.")
    @Key("QQ_BAD_QUERY_ACTION_MESSAGE_NORIGHT")
    String QQ_BAD_QUERY_ACTION_MESSAGE_NORIGHT();

    /**
     * The arguments fill {0}, {1} and {2} in parameter order. The two spaces after the final
     * period are part of the message.
     */
    @DefaultMessage("There is a slow user list with an action attached to it. The list''s owner account does not have permissions to issue this query. User: {0}, List: {1}, Action: {2}.  ")
    @Key("QQ_BAD_QUERY_ACTION_RUNNING")
    String QQ_BAD_QUERY_ACTION_RUNNING(String user, String list, String action);

    @DefaultMessage("Warning: This query request lacks the criteria needed to complete efficiently.<BR>If it is intended for automated list generation, such as refreshed worklists, defined prefetch list or an auto-forward action list, consider modifying the query by adding search criteria using an indexed field.")
    @Key("QQ_BAD_QUERY_LONGTERM_MESSAGE_HASRIGHT")
    String QQ_BAD_QUERY_LONGTERM_MESSAGE_HASRIGHT();

    /**
     * Same text as QQ_BAD_QUERY_ACTION_MESSAGE_NORIGHT, kept under a separate key so translations
     * can diverge.
     */
    @DefaultMessage("Error: This query request lacks the criteria needed to complete efficiently.<BR>Modify the query by adding search criteria using an indexed field.")
    @Key("QQ_BAD_QUERY_LONGTERM_MESSAGE_NORIGHT")
    String QQ_BAD_QUERY_LONGTERM_MESSAGE_NORIGHT();

    @DefaultMessage("Click Confirm to complete the search as defined.")
    @Key("QQ_BAD_QUERY_MESSAGE_CONTINUE")
    String QQ_BAD_QUERY_MESSAGE_CONTINUE();

    @DefaultMessage("Click Edit Filters to modify the search criteria. (Recommended)<BR>")
    @Key("QQ_BAD_QUERY_MESSAGE_EDITFILTERS")
    String QQ_BAD_QUERY_MESSAGE_EDITFILTERS();

    @DefaultMessage("Add / Edit filters in the filter panel to modify the search criteria. (Recommended)")
    @Key("QQ_BAD_QUERY_MESSAGE_EDIT_FILTERPANEL")
    String QQ_BAD_QUERY_MESSAGE_EDIT_FILTERPANEL();

    /**
     * The <BR> tags mean the result has to be rendered as HTML; shown as plain text they appear
     * literally. The trailing <BR> puts whatever is appended after this text on a new line.
     */
    @DefaultMessage("Warning: This query request lacks the criteria needed to complete efficiently.<BR>Continuing will incur a temporary decrease in system performance.<BR>")
    @Key("QQ_BAD_QUERY_MESSAGE_HASRIGHT")
    String QQ_BAD_QUERY_MESSAGE_HASRIGHT();

    @DefaultMessage("Consider modifying the query by adding search criteria using an indexed field.<BR>")
    @Key("QQ_BAD_QUERY_MESSAGE_HASRIGHT_MODIFY")
    String QQ_BAD_QUERY_MESSAGE_HASRIGHT_MODIFY();

    /**
     * Ends with <BR> like the other QQ_BAD_QUERY_MESSAGE texts, so text placed after it starts on
     * its own line when rendered as HTML.
     */
    @DefaultMessage("Error: This query request lacks the criteria needed to complete efficiently.<BR>")
    @Key("QQ_BAD_QUERY_MESSAGE_NORIGHT")
    String QQ_BAD_QUERY_MESSAGE_NORIGHT();

    @DefaultMessage("Contact your System Administrator to modify the search criteria.<BR>")
    @Key("QQ_BAD_QUERY_MESSAGE_NORIGHT_ADMIN")
    String QQ_BAD_QUERY_MESSAGE_NORIGHT_ADMIN();

    @DefaultMessage("Modify the query by adding search criteria using an indexed field.<BR>")
    @Key("QQ_BAD_QUERY_MESSAGE_NORIGHT_MODIFY")
    String QQ_BAD_QUERY_MESSAGE_NORIGHT_MODIFY();

    @DefaultMessage("Click Proceed to complete the search as defined.<BR>")
    @Key("QQ_BAD_QUERY_MESSAGE_PROCEED")
    String QQ_BAD_QUERY_MESSAGE_PROCEED();

    @DefaultMessage("Please note that if there was change on the filter panel the Query Qualifier will check the search criteria again.")
    @Key("QQ_BAD_QUERY_MESSAGE_QQAGAIN")
    String QQ_BAD_QUERY_MESSAGE_QQAGAIN();

    @DefaultMessage("Slow Query")
    @Key("QQ_BAD_QUERY_TITLE")
    String QQ_BAD_QUERY_TITLE();

    @DefaultMessage("Consider adding a filter on one of the following indexed fields:")
    @Key("QQ_CONSIDER_ADDING")
    String QQ_CONSIDER_ADDING();

    @DefaultMessage("Consider the following to improve the search criteria for the respective field:")
    @Key("QQ_CONSIDER_FOLLOWING")
    String QQ_CONSIDER_FOLLOWING();

    @DefaultMessage("Consider strengthening the existing filter on one of the following indexed fields:")
    @Key("QQ_CONSIDER_STRENGHTENING")
    String QQ_CONSIDER_STRENGHTENING();

    @DefaultMessage("- Use a date range filter.")
    @Key("QQ_DATE_DATE")
    String QQ_DATE_DATE();

    @DefaultMessage("- Select fewer values.")
    @Key("QQ_ENUM_LESS")
    String QQ_ENUM_LESS();

    @DefaultMessage("- Add a high boundary.")
    @Key("QQ_HIGH_LIMIT")
    String QQ_HIGH_LIMIT();

    /**
     * The <i> tags only italicize when the text is rendered as HTML; otherwise they show up as
     * written.
     */
    @DefaultMessage("- Use the <i>Is</i> mode and enter the full matching value.")
    @Key("QQ_IS_MODE")
    String QQ_IS_MODE();

    @DefaultMessage("- Use the <i>Is</i> or <i>Starts with</i> mode.")
    @Key("QQ_IS_STARTSWITH_MODE")
    String QQ_IS_STARTSWITH_MODE();

    @DefaultMessage("- Filter for the last name.")
    @Key("QQ_LAST_NAME")
    String QQ_LAST_NAME();

    @DefaultMessage("- Add a low boundary.")
    @Key("QQ_LOW_LIMIT")
    String QQ_LOW_LIMIT();

    @DefaultMessage("- Specify more characters before the first wildcard character.")
    @Key("QQ_MORE_BEFORE")
    String QQ_MORE_BEFORE();

    @DefaultMessage("- Specify more characters.")
    @Key("QQ_MORE_CHARS")
    String QQ_MORE_CHARS();

    @DefaultMessage("More Information")
    @Key("QQ_MORE_INFO")
    String QQ_MORE_INFO();

    @DefaultMessage("- Narrow the range.")
    @Key("QQ_NARROW_RANGE")
    String QQ_NARROW_RANGE();

    @DefaultMessage("- Do not use negated search modes.")
    @Key("QQ_NO_NEGATED")
    String QQ_NO_NEGATED();

    @DefaultMessage("- Eliminate wildcard characters.")
    @Key("QQ_NO_WILDCARD")
    String QQ_NO_WILDCARD();

    @DefaultMessage("Please note that only the strongest filter counts, having multiple weak filters will not resolve the issue.")
    @Key("QQ_PLEASE_NOTE")
    String QQ_PLEASE_NOTE();

    @DefaultMessage("Multiple retrieve locations defined on Devices table")
    @Key("QR_MULTIPLEDEVICE")
    String QR_MULTIPLEDEVICE();

    @DefaultMessage("Retrieve location not defined on Devices table")
    @Key("QR_NODEVICE")
    String QR_NODEVICE();

    @DefaultMessage("Delete reports")
    @Key("RDR_DELETE_REPORTS")
    String RDR_DELETE_REPORTS();

    @DefaultMessage("Please register it")
    @Key("REGISTRATION_ASK")
    String REGISTRATION_ASK();

    @DefaultMessage("Open All Reports")
    @Key("REPORTVIEWER_ALL_REPORTS_BUTTON_LABEL")
    String REPORTVIEWER_ALL_REPORTS_BUTTON_LABEL();

    @DefaultMessage("Open Report {0}")
    @Key("REPORTVIEWER_ALL_REPORT_PART_BUTTON_LABEL")
    String REPORTVIEWER_ALL_REPORT_PART_BUTTON_LABEL(String reportName);

    @DefaultMessage("Delimiters")
    @Key("REPORT_PANEL_DELIMITER_SUBHEADER")
    String REPORT_PANEL_DELIMITER_SUBHEADER();

    @DefaultMessage("Leading delimiter")
    @Key("REPORT_PANEL_MARKER_BEGIN")
    String REPORT_PANEL_MARKER_BEGIN();

    @DefaultMessage("Clear delimiters when submitting report")
    @Key("REPORT_PANEL_MARKER_CLEANUP")
    String REPORT_PANEL_MARKER_CLEANUP();

    @DefaultMessage("Trailing delimiter")
    @Key("REPORT_PANEL_MARKER_END")
    String REPORT_PANEL_MARKER_END();

    @DefaultMessage("Report Panel Options")
    @Key("REPORT_PANEL_OPTIONS")
    String REPORT_PANEL_OPTIONS();

    @DefaultMessage("Admin")
    @Key("RIGHTS_ADMIN_RIGHT")
    String RIGHTS_ADMIN_RIGHT();

    @DefaultMessage("Allow multiple sessions")
    @Key("RIGHTS_ALLOW_MULTIPLE_USER_RIGHT")
    String RIGHTS_ALLOW_MULTIPLE_USER_RIGHT();

    @DefaultMessage("Allow outside scope searches")
    @Key("RIGHTS_ALLOW_SEARCH_OUTSIDE_SCOPE")
    String RIGHTS_ALLOW_SEARCH_OUTSIDE_SCOPE();

    @DefaultMessage("Archive")
    @Key("RIGHTS_ARCHIVE_RIGHT")
    String RIGHTS_ARCHIVE_RIGHT();

    @DefaultMessage("Accounting")
    @Key("RIGHTS_BILLING_RIGHT")
    String RIGHTS_BILLING_RIGHT();

    @DefaultMessage("Break Locks")
    @Key("RIGHTS_BREAK_LOCK_RIGHT")
    String RIGHTS_BREAK_LOCK_RIGHT();

    @DefaultMessage("Copy")
    @Key("RIGHTS_COPY_RIGHT")
    String RIGHTS_COPY_RIGHT();

    @DefaultMessage("Correction")
    @Key("RIGHTS_CORRECTION_RIGHT")
    String RIGHTS_CORRECTION_RIGHT();

    @DefaultMessage("Delete Report")
    @Key("RIGHTS_DELETE_REPORT_RIGHT")
    String RIGHTS_DELETE_REPORT_RIGHT();

    @DefaultMessage("Delete")
    @Key("RIGHTS_DELETE_RIGHT")
    String RIGHTS_DELETE_RIGHT();

    @DefaultMessage("Developer")
    @Key("RIGHTS_DEVELOPER")
    String RIGHTS_DEVELOPER();

    @DefaultMessage("DICOM Printing")
    @Key("RIGHTS_DICOM_PRINT_RIGHT")
    String RIGHTS_DICOM_PRINT_RIGHT();


// Message accessors for user rights, right menu entries, router name, list saving and scanner applet text.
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
  @DefaultMessage("There''s nothing selected!")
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

// Declares localized UI message lookups for the scanner applet, scheduler, SDR,
// secure connection, send-order and send-report, server info, server settings and state editor screens.

	/**
	 * Key is the name looked up in each locale's translation file. DefaultMessage is returned when
	 * the active locale has no entry for that key. Editing a Key string leaves existing
	 * translations unreferenced. Renaming the method while keeping the Key keeps them.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Delete the selected image")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_DELETE")
	String SCANNER_APPLET_TOOLTIP_DELETE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Set document type sent to server to")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_DOCUMENT_TYPE")
	String SCANNER_APPLET_TOOLTIP_DOCUMENT_TYPE();

	/**
	 * The letter in the key names the coordinate that is reversed. Flipping along the vertical
	 * axis mirrors left and right, so X values swap ends.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Flip image along vertical axis")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_FLIPX")
	String SCANNER_APPLET_TOOLTIP_FLIPX();

	/**
	 * Flipping along the horizontal axis mirrors top and bottom, so Y values swap ends.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Flip image along horizontal axis")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_FLIPY")
	String SCANNER_APPLET_TOOLTIP_FLIPY();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Don''t show scanner''s settings page")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_HIDE")
	String SCANNER_APPLET_TOOLTIP_HIDE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Grayscale invert image")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_INVERT")
	String SCANNER_APPLET_TOOLTIP_INVERT();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Set image format sent to the server to JPG")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_JPG")
	String SCANNER_APPLET_TOOLTIP_JPG();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Set image format sent to the server to PDF")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_PDF")
	String SCANNER_APPLET_TOOLTIP_PDF();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Edit properties")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_PROPERTY")
	String SCANNER_APPLET_TOOLTIP_PROPERTY();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Reset image to original")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_RESET")
	String SCANNER_APPLET_TOOLTIP_RESET();

	/**
	 * The number in the key is a clockwise angle. 270 degrees clockwise lands where 90 degrees
	 * counter-clockwise does, which is why the text differs from the key.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Rotate image 90 degrees counter-clockwise")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_ROTATE270")
	String SCANNER_APPLET_TOOLTIP_ROTATE270();

	/**
	 * The number in the key matches the text here: 90 degrees clockwise.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Rotate image 90 degrees clockwise")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_ROTATE90")
	String SCANNER_APPLET_TOOLTIP_ROTATE90();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Submit images to server")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_SAVE")
	String SCANNER_APPLET_TOOLTIP_SAVE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Scan another image")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_SCAN")
	String SCANNER_APPLET_TOOLTIP_SCAN();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Show scanner''s settings page")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_SHOW")
	String SCANNER_APPLET_TOOLTIP_SHOW();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Submit images to server and exit GUI")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_SUBMIT")
	String SCANNER_APPLET_TOOLTIP_SUBMIT();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Restore cropped image")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_UNCROP")
	String SCANNER_APPLET_TOOLTIP_UNCROP();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Select files")
	@LocalizableResource.Key("SCANNER_APPLET_TOOLTIP_UPLOAD")
	String SCANNER_APPLET_TOOLTIP_UPLOAD();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Uploading")
	@LocalizableResource.Key("SCANNER_APPLET_UPLOADING")
	String SCANNER_APPLET_UPLOADING();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Uploading file")
	@LocalizableResource.Key("SCANNER_APPLET_UPLOADING_FILE")
	String SCANNER_APPLET_UPLOADING_FILE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Uploading page")
	@LocalizableResource.Key("SCANNER_APPLET_UPLOADING_PAGE")
	String SCANNER_APPLET_UPLOADING_PAGE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Scan Document In JPG")
	@LocalizableResource.Key("SCAN_JPG_ALT_TEXT")
	String SCAN_JPG_ALT_TEXT();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Scan Document In PDF")
	@LocalizableResource.Key("SCAN_PDF_ALT_TEXT")
	String SCAN_PDF_ALT_TEXT();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Schedule Order")
	@LocalizableResource.Key("SCHEDULE_SCHEDULER_ORDER")
	String SCHEDULE_SCHEDULER_ORDER();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Select series")
	@LocalizableResource.Key("SDR_SELECT_SERIES")
	String SDR_SELECT_SERIES();
	
	@com.google.gwt.i18n.client.Messages.DefaultMessage("You are about to delete a Referring Physician")
	@LocalizableResource.Key("SCHEDULER_REFERRING_PHYSICIAN_DELETE_MSG")
	String SCHEDULER_REFERRING_PHYSICIAN_DELETE_MSG();

	/**
	 * The text holds an HTML entity, so it only shows a non-breaking space where the caller
	 * inserts it as HTML. As plain text the entity would appear literally. The same applies to the
	 * other labels that use the entity.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Referring&nbsp;Physicians")
	@LocalizableResource.Key("SCHEDULER_REFERRING_PHYSICIAN")
	String SCHEDULER_REFERRING_PHYSICIAN();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("You are about to delete a procedure")
	@LocalizableResource.Key("SCHEDULER_PROCEDURES_DELETE_MSG")
	String SCHEDULER_PROCEDURES_DELETE_MSG();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Procedures")
	@LocalizableResource.Key("SCHEDULER_PROCEDURES")
	String SCHEDULER_PROCEDURES();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("You are about to delete an order")
	@LocalizableResource.Key("SCHEDULER_ORDERS_DELETE_MSG")
	String SCHEDULER_ORDERS_DELETE_MSG();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("View Logs")
	@LocalizableResource.Key("SCHEDULER_ORDERS_VIEW_LOGS")
	String SCHEDULER_ORDERS_VIEW_LOGS();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("You are about to delete an Insurance Provider")
	@LocalizableResource.Key("SCHEDULER_INSURANCE_DELETE_MSG")
	String SCHEDULER_INSURANCE_DELETE_MSG();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Insurance&nbsp;Providers")
	@LocalizableResource.Key("SCHEDULER_INSURANCE")
	String SCHEDULER_INSURANCE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("You are about to delete an ICD code")
	@LocalizableResource.Key("SCHEDULER_ICD9_DELETE_MSG")
	String SCHEDULER_ICD9_DELETE_MSG();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("ICD&nbsp;Codes")
	@LocalizableResource.Key("SCHEDULER_ICD9")
	String SCHEDULER_ICD9();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("You are about to delete a facility")
	@LocalizableResource.Key("SCHEDULER_FACILITIES_DELETE_MSG")
	String SCHEDULER_FACILITIES_DELETE_MSG();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Facilities")
	@LocalizableResource.Key("SCHEDULER_FACILITIES")
	String SCHEDULER_FACILITIES();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("You are about to delete a device")
	@LocalizableResource.Key("SCHEDULER_DEVICES_DELETE_MSG")
	String SCHEDULER_DEVICES_DELETE_MSG();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Uploading Attachments")
	@LocalizableResource.Key("SCHEDULER_BROWSEUPLOAD_UPLOADING_ATTACHMENTS")
	String SCHEDULER_BROWSEUPLOAD_UPLOADING_ATTACHMENTS();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Save as")
	@LocalizableResource.Key("SCHEDULER_BROWSEUPLOAD_SAVE_AS")
	String SCHEDULER_BROWSEUPLOAD_SAVE_AS();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Browse-Upload")
	@LocalizableResource.Key("SCHEDULER_BROWSEUPLOAD")
	String SCHEDULER_BROWSEUPLOAD();
	
	@com.google.gwt.i18n.client.Messages.DefaultMessage("You are about to delete an patient")
	@LocalizableResource.Key("SCHEDULER_PATIENTS_DELETE_MSG")
	String SCHEDULER_PATIENTS_DELETE_MSG();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Accounting Message")
	@LocalizableResource.Key("SENDSUMMARY_LAYOUTNAME")
	String SENDSUMMARY_LAYOUTNAME();

	/**
	 * {0} takes ownerName and {1} takes listName, matched by position in the parameter list, not
	 * by name. A translation may move the placeholders but must keep both indices. For example,
	 * ("admin", "Pending") yields "To see the Accounting Report for admin's Pending list, click
	 * this".
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("To see the Accounting Report for {0}''s {1} list, click this")
	@LocalizableResource.Key("SENDSUMMARY_MESS2")
	String SENDSUMMARY_MESS2(String ownerName, String listName);

	@com.google.gwt.i18n.client.Messages.DefaultMessage("This is an automated message from your ExampleVendor PACS server. If you did not initiate this request, please notify your system administrator. Do not reply to this email message.")
	@LocalizableResource.Key("SENDSUMMARY_MESS1")
	String SENDSUMMARY_MESS1();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Set maximum")
	@LocalizableResource.Key("SE_BUTTON_MAX_SETTER_CAPTION")
	String SE_BUTTON_MAX_SETTER_CAPTION();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Set minimum")
	@LocalizableResource.Key("SE_BUTTON_MIN_SETTER_CAPTION")
	String SE_BUTTON_MIN_SETTER_CAPTION();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Delete state")
	@LocalizableResource.Key("SE_CONTEXTITEM_DELETE_MODIFICATION")
	String SE_CONTEXTITEM_DELETE_MODIFICATION();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Edit state")
	@LocalizableResource.Key("SE_CONTEXTITEM_EDIT_MODIFICATION")
	String SE_CONTEXTITEM_EDIT_MODIFICATION();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Insert after state")
	@LocalizableResource.Key("SE_CONTEXTITEM_INSERT_AFTER_MODIFICATION")
	String SE_CONTEXTITEM_INSERT_AFTER_MODIFICATION();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Insert before state")
	@LocalizableResource.Key("SE_CONTEXTITEM_INSERT_BEFORE_MODIFICATION")
	String SE_CONTEXTITEM_INSERT_BEFORE_MODIFICATION();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("State with the same displayed state name already exists.")
	@LocalizableResource.Key("SE_CONTEXT_ERROR_CONTAINS")
	String SE_CONTEXT_ERROR_CONTAINS();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Delete is allowed until the left side have more states than the right side.")
	@LocalizableResource.Key("SE_CONTEXT_ERROR_DELETE")
	String SE_CONTEXT_ERROR_DELETE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Insurance Providers Table")
	@LocalizableResource.Key("SCHEDULER_TABLES_INSURANCE")
	String SCHEDULER_TABLES_INSURANCE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Referring Physicians Table")
	@LocalizableResource.Key("SCHEDULER_TABLES_PHYSICIANS")
	String SCHEDULER_TABLES_PHYSICIANS();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Procedures Table")
	@LocalizableResource.Key("SCHEDULER_TABLES_PROCEDURES")
	String SCHEDULER_TABLES_PROCEDURES();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Devices Table")
	@LocalizableResource.Key("SCHEDULER_TABLES_DEVICES")
	String SCHEDULER_TABLES_DEVICES();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Scheduler Other Tables")
	@LocalizableResource.Key("SCHEDULER_TABLES_HTMLPAGE_TITLE")
	String SCHEDULER_TABLES_HTMLPAGE_TITLE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Facilities Table")
	@LocalizableResource.Key("SCHEDULER_TABLES_FACILITIES")
	String SCHEDULER_TABLES_FACILITIES();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("ICD Codes Table")
	@LocalizableResource.Key("SCHEDULER_TABLES_ICD9")
	String SCHEDULER_TABLES_ICD9();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("View/Edit")
	@LocalizableResource.Key("SCHEDULER_TABLES_VIEW_EDIT")
	String SCHEDULER_TABLES_VIEW_EDIT();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("View")
	@LocalizableResource.Key("SCHEDULER_TABLES_VIEW")
	String SCHEDULER_TABLES_VIEW();

	/**
	 * settingType is a String and is inserted as given.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Unknown setting type {0}")
	@LocalizableResource.Key("SERVERINFO_UNKNOWN_SETTING")
	String SERVERINFO_UNKNOWN_SETTING(String settingType);

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Running since")
	@LocalizableResource.Key("SERVERINFO_RUNNING_SINCE")
	String SERVERINFO_RUNNING_SINCE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Upload license")
	@LocalizableResource.Key("SERVERINFO_UPLOAD_LICENSE")
	String SERVERINFO_UPLOAD_LICENSE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Download extension license request")
	@LocalizableResource.Key("SERVERINFO_DOWNLOAD_LICENSE_EXT")
	String SERVERINFO_DOWNLOAD_LICENSE_EXT();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Download change license request")
	@LocalizableResource.Key("SERVERINFO_DOWNLOAD_LICENSE_CHANGE")
	String SERVERINFO_DOWNLOAD_LICENSE_CHANGE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Download original license request")
	@LocalizableResource.Key("SERVERINFO_DOWNLOAD_LICENSE_ORIG")
	String SERVERINFO_DOWNLOAD_LICENSE_ORIG();

	/**
	 * Arguments fill {0}, {1} and {2} in parameter order. The bounds are passed as Strings, so no
	 * locale number formatting is applied; the caller decides how they look. For example, ("Port",
	 * "1", "65535") yields "Port should be an integer between 1 and 65535".
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("{0} should be an integer between {1} and {2}")
	@LocalizableResource.Key("SERVER_SETTINGS_NUMBER_MIN_MAX")
	String SERVER_SETTINGS_NUMBER_MIN_MAX(String settingName, String minValue, String maxValue);

	/**
	 * maxValue is the inclusive upper bound in the text. For example, ("Timeout", "300") yields
	 * "Timeout should be an integer lower than or equal to 300".
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("{0} should be an integer lower than or equal to {1}")
	@LocalizableResource.Key("SERVER_SETTINGS_NUMBER_MAX")
	String SERVER_SETTINGS_NUMBER_MAX(String settingName, String maxValue);

	/**
	 * minValue is the inclusive lower bound in the text. For example, ("Timeout", "0") yields
	 * "Timeout should be an integer greater than or equal to 0".
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("{0} should be an integer greater than or equal to {1}")
	@LocalizableResource.Key("SERVER_SETTINGS_NUMBER_MIN")
	String SERVER_SETTINGS_NUMBER_MIN(String settingName, String minValue);

	/**
	 * Only the setting name is inserted. Unlike the min/max variants, no bound is shown.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("{0} should be an integer")
	@LocalizableResource.Key("SERVER_SETTINGS_INVALID_NUMBER")
	String SERVER_SETTINGS_INVALID_NUMBER(String settingName);

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Select values")
	@LocalizableResource.Key("SELECT_VALUES")
	String SELECT_VALUES();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Sending report to HL7 devices has been started")
	@LocalizableResource.Key("SEND_REPORT_STARTED")	
	String SEND_REPORT_STARTED();

	/**
	 * reportName fills {0} verbatim, with no formatting applied.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Sending report of {0} to RIS")
	@LocalizableResource.Key("SEND_REPORT_OF")
	String SEND_REPORT_OF(String reportName);

	@com.google.gwt.i18n.client.Messages.DefaultMessage("No HL7 device configured")
	@LocalizableResource.Key("SEND_REPORT_NOHL7")
	String SEND_REPORT_NOHL7();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Sending report to configured HL7 device(s).")
	@LocalizableResource.Key("SEND_REPORT_TO_CONFIGURED")
	String SEND_REPORT_TO_CONFIGURED();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Send report to RIS")
	@LocalizableResource.Key("SEND_REPORT_PAGE_TITLE")
	String SEND_REPORT_PAGE_TITLE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("An error occurred while sending report")
	@LocalizableResource.Key("SEND_REPORT_ERROR_MSG")
	String SEND_REPORT_ERROR_MSG();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Error sending report")
	@LocalizableResource.Key("SEND_REPORT_ERROR_TITLE")
	String SEND_REPORT_ERROR_TITLE();

	/**
	 * The default text equals SEND_REPORT_PAGE_TITLE, but the keys are separate. A locale can
	 * therefore word the image alt text and the page title differently. Merging them would tie the
	 * two translations together.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Send report to RIS")
	@LocalizableResource.Key("SEND_REPORT_ALT_TEXT")
	String SEND_REPORT_ALT_TEXT();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Sending order update message to HL7 devices has been started")
	@LocalizableResource.Key("SEND_ORDER_STARTED")
	String SEND_ORDER_STARTED();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Send order update message to RIS")
	@LocalizableResource.Key("SEND_ORDER_PAGE_TITLE")
	String SEND_ORDER_PAGE_TITLE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("An error occurred while sending order")
	@LocalizableResource.Key("SEND_ORDER_ERROR_MSG")
	String SEND_ORDER_ERROR_MSG();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Error sending order update")
	@LocalizableResource.Key("SEND_ORDER_ERROR_TITLE")
	String SEND_ORDER_ERROR_TITLE();

	/**
	 * The default text equals SEND_ORDER_PAGE_TITLE for the same reason: the alt text and the page
	 * title are translated independently.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Send order update message to RIS")
	@LocalizableResource.Key("SEND_ORDER_ALT_TEXT")
	String SEND_ORDER_ALT_TEXT();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Off")
	@LocalizableResource.Key("SECURE_CONNECTION_OFF")
	String SECURE_CONNECTION_OFF();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("On")
	@LocalizableResource.Key("SECURE_CONNECTION_ON")
	String SECURE_CONNECTION_ON();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Auto")
	@LocalizableResource.Key("SECURE_CONNECTION_AUTO")
	String SECURE_CONNECTION_AUTO();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Number of Objects")
	@LocalizableResource.Key("SDR_DATA_NOO")
	String SDR_DATA_NOO();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Number of Images")
	@LocalizableResource.Key("SDR_DATA_NOI")
	String SDR_DATA_NOI();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Series Number")
	@LocalizableResource.Key("SDR_DATA_ID")
	String SDR_DATA_ID();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Date")
	@LocalizableResource.Key("SDR_DATA_DATE")
	String SDR_DATA_DATE();

	@com.google.gwt.i18n.client.Messages.DefaultMessage("Modality")
	@LocalizableResource.Key("SDR_DATA_MODA")
	String SDR_DATA_MODA();
	/**
	 * Each accessor here has no parameters, so its text is returned as stored for the active
	 * locale.
	 */
	@com.google.gwt.i18n.client.Messages.DefaultMessage("Description")
	@LocalizableResource.Key("SDR_DATA_DESC")
	String SDR_DATA_DESC();


/**
 * Localized user-interface message lookups for state editing, state range validation, splitting,
 * step-forward choices, study locking, summaries, table captions and refresh options.
 */

    @DefaultMessage("Select all unassigned")
    @Key("SPLIT_SELECT_ALL")
    String SPLIT_SELECT_ALL();

    @DefaultMessage("Number of objects assigned to this study")
    @Key("SPLIT_NUMBER_OF_OBJECTS")
    String SPLIT_NUMBER_OF_OBJECTS();

    @DefaultMessage("Description")
    @Key("SPLIT_SERIES_DESCRIPTION")
    String SPLIT_SERIES_DESCRIPTION();

    @DefaultMessage("Unassigned objects")
    @Key("SPLIT_UNASSIGNED_OBJECTS")
    String SPLIT_UNASSIGNED_OBJECTS();

    /**
     * The count arrives as a String, so no locale plural rules apply here. The caller picks
     * between this key and SPLIT_SOME_ASSIGNED_PLURAL, giving "1 object to be assigned" but "3
     * objects to be assigned".
     */
    @DefaultMessage("{0} object to be assigned")
    @Key("SPLIT_SOME_ASSIGNED")
    String SPLIT_SOME_ASSIGNED(String objectCount);

    @DefaultMessage("{0} objects to be assigned")
    @Key("SPLIT_SOME_ASSIGNED_PLURAL")
    String SPLIT_SOME_ASSIGNED_PLURAL(String objectCount);

    @DefaultMessage("All objects are assigned")
    @Key("SPLIT_ALL_ASSIGNED")
    String SPLIT_ALL_ASSIGNED();

    @DefaultMessage("Assign to this study")
    @Key("SPLIT_ASSIGN_TO_STUDY")
    String SPLIT_ASSIGN_TO_STUDY();

    @DefaultMessage("Toggle move")
    @Key("SPLIT_POPUP_TOGGLE_MOVE")
    String SPLIT_POPUP_TOGGLE_MOVE();

    @DefaultMessage("Remove study")
    @Key("SPLIT_REMOVE_STUDY")
    String SPLIT_REMOVE_STUDY();

    @DefaultMessage("Expand all")
    @Key("SPLIT_EXPAND_ALL")
    String SPLIT_EXPAND_ALL();

    @DefaultMessage("Enter new Accession number")
    @Key("SPLIT_NEW_ACCNO")
    String SPLIT_NEW_ACCNO();

    @DefaultMessage("reports will be deleted")
    @Key("SPLIT_REPORT_WARNING")
    String SPLIT_REPORT_WARNING();

    @DefaultMessage("Splitting of study has been started.")
    @Key("SPLIT_ACTION_STARTED")
    String SPLIT_ACTION_STARTED();

    @DefaultMessage("Error occurred while splitting the study.")
    @Key("SPLIT_ACTION_ERROR")
    String SPLIT_ACTION_ERROR();

    @DefaultMessage("Small images")
    @Key("SPLIT_SMALL_IMG")
    String SPLIT_SMALL_IMG();

    @DefaultMessage("Medium images")
    @Key("SPLIT_MEDIUM_IMG")
    String SPLIT_MEDIUM_IMG();

    @DefaultMessage("Large images")
    @Key("SPLIT_LARGE_IMG")
    String SPLIT_LARGE_IMG();

    @DefaultMessage("Start over")
    @Key("SPLIT_START_OVER")
    String SPLIT_START_OVER();

    /**
     * Double quotes are ordinary characters in this message syntax, so they appear in the shown
     * text. The other validator messages below are quoted the same way.
     */
    @DefaultMessage("\"Statusname missing or there are more status name with the same locale.\"")
    @Key("STATERANGESVALIDATOR_WRONG_STATUS_NAME")
    String STATERANGESVALIDATOR_WRONG_STATUS_NAME();

    @DefaultMessage("\"One or more necessary range property was not set.\"")
    @Key("STATERANGESVALIDATOR_OTHER_PROPERTIES_NOT_SET")
    String STATERANGESVALIDATOR_OTHER_PROPERTIES_NOT_SET();

    @DefaultMessage("\"Range overlap detected.\"")
    @Key("STATERANGESVALIDATOR_RANGE_OVERLAP")
    String STATERANGESVALIDATOR_RANGE_OVERLAP();

    @DefaultMessage("\"Assign value is outside of the range.\"")
    @Key("STATERANGESVALIDATOR_OUT_OF_BOUNDS_ASSIGN_VALUE")
    String STATERANGESVALIDATOR_OUT_OF_BOUNDS_ASSIGN_VALUE();

    @DefaultMessage("\"Range is not consecutive. There are holes between ranges.\"")
    @Key("STATERANGESVALIDATOR_WRONG_RANGE_CONSISTENCY")
    String STATERANGESVALIDATOR_WRONG_RANGE_CONSISTENCY();

    @DefaultMessage("\"Unknown assign value.\"")
    @Key("STATERANGESVALIDATOR_UNKNOWN_ASSIGN_VALUE")
    String STATERANGESVALIDATOR_UNKNOWN_ASSIGN_VALUE();

    @DefaultMessage("Are you sure you want to sign off?")
    @Key("SIGNOFF_CONFIRMATION_MESSAGE")
    String SIGNOFF_CONFIRMATION_MESSAGE();

    @DefaultMessage("More attachments")
    @Key("SHOW_HIDDEN_ATTACHMENTS")
    String SHOW_HIDDEN_ATTACHMENTS();

    /**
     * {0} receives the etBy argument and {1} the date text. A translation may move the
     * placeholders around but must keep both indices.
     */
    @DefaultMessage("Study is locked by {0} for {1}.")
    @Key("STUDY_LOCKED")
    String STUDY_LOCKED(String etBy, String date);

    @DefaultMessage("Not Locked")
    @Key("STUDY_NOT_LOCKED")
    String STUDY_NOT_LOCKED();

    /**
     * The <P> tag is part of the returned text, so it gives a paragraph break only where the
     * caller renders the string as HTML. Translations must keep the tag to keep that layout. {0}
     * and {1} take the first and last name in argument order.
     */
    @DefaultMessage("The study has been locked by {0} {1}. <P>Break the lock ?")
    @Key("STUDY_LOCK_LOCKED_BY")
    String STUDY_LOCK_LOCKED_BY(String firstName, String lastName);
    /**
     * Same sentence as STUDY_LOCK_LOCKED_BY but without the break-lock question and without
     * markup.
     */
    @DefaultMessage("The study has been locked by {0} {1}.")
    @Key("STUDY_LOCK_LOCKED_BY_NO_BREAK")
    String STUDY_LOCK_LOCKED_BY_NO_BREAK(String firstName, String lastName);

    /**
     * {0} receives the argument named format and is placed after "at". {1} and {2} are the first
     * and last name.
     */
    @DefaultMessage("The study has been locked at {0} by {1} {2}")
    @Key("STUDY_LOCK_LOCKED_DEVICE_BY")
    String STUDY_LOCK_LOCKED_DEVICE_BY(String format, String firstName, String lastName);

    @DefaultMessage("For")
    @Key("STUDY_LOCK_FOR")
    String STUDY_LOCK_FOR();

    @DefaultMessage("[ Empty ]")
    @Key("STEPFORWARD_MULTICHOICE_EMPTY")
    String STEPFORWARD_MULTICHOICE_EMPTY();

    @DefaultMessage("Remaining")
    @Key("STEPFORWARD_MULTICHOICE_REMAINING")
    String STEPFORWARD_MULTICHOICE_REMAINING();

    @DefaultMessage("Selected")
    @Key("STEPFORWARD_MULTICHOICE_SELECTED")
    String STEPFORWARD_MULTICHOICE_SELECTED();

    @DefaultMessage("Actions (User Accounts)")
    @Key("TABLENAME_USERACCOUNTS_BUTTONS")
    String TABLENAME_USERACCOUNTS_BUTTONS();

    @DefaultMessage("Actions (Folders)")
    @Key("TABLENAME_FOLDERLIST_BUTTONS")
    String TABLENAME_FOLDERLIST_BUTTONS();

    @DefaultMessage("Actions (Tasks)")
    @Key("TABLENAME_TASK_BUTTONS")
    String TABLENAME_TASK_BUTTONS();

    @DefaultMessage("Actions (Other Lists)")
    @Key("TABLENAME_OTHERLIST_BUTTONS")
    String TABLENAME_OTHERLIST_BUTTONS();

    @DefaultMessage("Tools")
    @Key("TABLENAME_WORKLIST_BUTTONS")
    String TABLENAME_WORKLIST_BUTTONS();

    @DefaultMessage("Nuked Studies")
    @Key("TABLENAME_NUKEDSTUDIES")
    String TABLENAME_NUKEDSTUDIES();

    @DefaultMessage("Actions (Nuked Studies)")
    @Key("TABLENAME_NUKEDSTUDIES_BUTTONS")
    String TABLENAME_NUKEDSTUDIES_BUTTONS();

    @DefaultMessage("Actions (Corrections)")
    @Key("TABLENAME_CORRECTION_BUTTONS")
    String TABLENAME_CORRECTION_BUTTONS();

    @DefaultMessage("Actions (Document Types)")
    @Key("TABLENAME_DOCTYPE_BUTTONS")
    String TABLENAME_DOCTYPE_BUTTONS();

    /**
     * Same default text as TABLENAME_CORRECTION_BUTTONS. The separate key lets a locale word the
     * two captions differently.
     */
    @DefaultMessage("Actions (Corrections)")
    @Key("TABLENAME_CORRECTION_EXPIRED_BUTTONS")
    String TABLENAME_CORRECTION_EXPIRED_BUTTONS();

    @DefaultMessage("Actions (Group Orders)")
    @Key("TABLENAME_GROUPORDERS_BUTTONS")
    String TABLENAME_GROUPORDERS_BUTTONS();

    @DefaultMessage("Actions (External Archive)")
    @Key("TABLENAME_ARCHIVE_BUTTONS")
    String TABLENAME_ARCHIVE_BUTTONS();

    @DefaultMessage("Tools (Media)")
    @Key("TABLENAME_MCS_BUTTONS")
    String TABLENAME_MCS_BUTTONS();
    @DefaultMessage("Current list is")
    @Key("TABLE_CURRENT_LIST")
    String TABLE_CURRENT_LIST();
    @DefaultMessage("Current list is a compound of")
    @Key("TABLE_CURRENT_LIST_COMPOUND")
    String TABLE_CURRENT_LIST_COMPOUND();
    @DefaultMessage("No refresh")
    @Key("TABLE_DESCRIPTOR_NO_REFRESH")
    String TABLE_DESCRIPTOR_NO_REFRESH();
    @DefaultMessage("30 sec")
    @Key("TABLE_DESCRIPTOR_30_SEC")
    String TABLE_DESCRIPTOR_30_SEC();
    @DefaultMessage("1 min")
    @Key("TABLE_DESCRIPTOR_1_MIN")
    String TABLE_DESCRIPTOR_1_MIN();
    @DefaultMessage("2 min")
    @Key("TABLE_DESCRIPTOR_2_MIN")
    String TABLE_DESCRIPTOR_2_MIN();
    @DefaultMessage("5 min")
    @Key("TABLE_DESCRIPTOR_5_MIN")
    String TABLE_DESCRIPTOR_5_MIN();
    @DefaultMessage("10 min")
    @Key("TABLE_DESCRIPTOR_10_MIN")
    String TABLE_DESCRIPTOR_10_MIN();
    @DefaultMessage("10 sec")
    @Key("TABLE_DESCRIPTOR_10_SEC")
    String TABLE_DESCRIPTOR_10_SEC();
    @DefaultMessage("20 min")
    @Key("TABLE_DESCRIPTOR_20_MIN")
    String TABLE_DESCRIPTOR_20_MIN();
    @DefaultMessage("30 min")
    @Key("TABLE_DESCRIPTOR_30_MIN")
    String TABLE_DESCRIPTOR_30_MIN();
    @DefaultMessage("At (hh:mm 24 hour format)")
    @Key("SUMMARY_ATTIME")
    String SUMMARY_ATTIME();
    @DefaultMessage("Send Summary")
    @Key("SUMMARY_SEND")
    String SUMMARY_SEND();
    @DefaultMessage("Email addresses:")
    @Key("SUMMARY_TARGETS")
    String SUMMARY_TARGETS();
    @DefaultMessage("(one address per line)")
    @Key("SUMMARY_TARGETEXP")
    String SUMMARY_TARGETEXP();
    @DefaultMessage("Daily")
    @Key("SUMMARY_SCHEDULE_DAILY")
    String SUMMARY_SCHEDULE_DAILY();
    @DefaultMessage("Monthly")
    @Key("SUMMARY_SCHEDULE_MONTHLY")
    String SUMMARY_SCHEDULE_MONTHLY();
    @DefaultMessage("Weekly")
    @Key("SUMMARY_SCHEDULE_WEEKLY")
    String SUMMARY_SCHEDULE_WEEKLY();
    @DefaultMessage("on day")
    @Key("SUMMARY_ONDAY")
    String SUMMARY_ONDAY();
    @DefaultMessage("Break the lock ?")
    @Key("STUDY_BREAK_THE_LOCK")
    String STUDY_BREAK_THE_LOCK();
    /**
     * Plural counterpart of STUDY_BREAK_THE_LOCK. The caller chooses between the two, since
     * neither takes a count.
     */
    @DefaultMessage("Break the locks ?")
    @Key("STUDY_BREAK_THE_LOCK_PLURAL")
    String STUDY_BREAK_THE_LOCK_PLURAL();
    @DefaultMessage("Thawing")
    @Key("STUDY_PREPARINGING_STATUS_THAWING")
    String STUDY_PREPARINGING_STATUS_THAWING();
    @DefaultMessage("Frozen")
    @Key("STUDY_PREPARINGING_STATUS_FROZEN")
    String STUDY_PREPARINGING_STATUS_FROZEN();
    @DefaultMessage("Cold")
    @Key("STUDY_PREPARINGING_STATUS_COLD")
    String STUDY_PREPARINGING_STATUS_COLD();
    @DefaultMessage("Cooking")
    @Key("STUDY_PREPARINGING_STATUS_COOKING")
    String STUDY_PREPARINGING_STATUS_COOKING();
    @DefaultMessage("Cooked")
    @Key("STUDY_PREPARINGING_STATUS_COOKED")
    String STUDY_PREPARINGING_STATUS_COOKED();
    @DefaultMessage("Finalizing")
    @Key("STUDY_PREPARINGING_STATUS_FINALIZING")
    String STUDY_PREPARINGING_STATUS_FINALIZING();
    @DefaultMessage("Partial")
    @Key("STUDY_PREPARINGING_STATUS_PARTIAL")
    String STUDY_PREPARINGING_STATUS_PARTIAL();
    @DefaultMessage("Issues")
    @Key("STUDY_PREPARINGING_STATUS_ISSUES")
    String STUDY_PREPARINGING_STATUS_ISSUES();
    @DefaultMessage("State name")
    @Key("SE_EDIT_POPUP_STATE_NAME_LABEL")
    String SE_EDIT_POPUP_STATE_NAME_LABEL();
    @DefaultMessage("Edit")
    @Key("SE_EDIT_POPUP_TITLE")
    String SE_EDIT_POPUP_TITLE();
    @DefaultMessage("Add state name")
    @Key("SE_INSERT_POPUP_STATE_NAME_LABEL")
    String SE_INSERT_POPUP_STATE_NAME_LABEL();
    @DefaultMessage("Insert before")
    @Key("SE_INSERT_BEFORE_POPUP_TITLE")
    String SE_INSERT_BEFORE_POPUP_TITLE();
    @DefaultMessage("Insert after")
    @Key("SE_INSERT_AFTER_POPUP_TITLE")
    String SE_INSERT_AFTER_POPUP_TITLE();
    @DefaultMessage("Delete")
    @Key("SE_DELETE_POPUP_TITLE")
    String SE_DELETE_POPUP_TITLE();
    @DefaultMessage("Displayed state name is blank for inserted state.")
    @Key("SE_CONTEXT_ERROR_INSERT_BLANK_NAME")
    String SE_CONTEXT_ERROR_INSERT_BLANK_NAME();
    @DefaultMessage("Insert is not possible due to lack of space.")
    @Key("SE_CONTEXT_ERROR_INSERT_NO_SPACE")
    String SE_CONTEXT_ERROR_INSERT_NO_SPACE();
    @DefaultMessage("Editing is complete but the state''s property values are not changed.")
    @Key("SE_CONTEXT_ERROR_EDIT_NO_MODIFY")
    String SE_CONTEXT_ERROR_EDIT_NO_MODIFY();
    @DefaultMessage("State range''s minimum value must be less than state range''s maximum.")
    @Key("SE_ERROR_MIN_LIMIT")
    String SE_ERROR_MIN_LIMIT();
    @DefaultMessage("State range''s maximum value must be greater than state range''s minimum.")
    @Key("SE_ERROR_MAX_LIMIT")
    String SE_ERROR_MAX_LIMIT();
    @DefaultMessage("The state slider''s range size must be greater than or equal to state slider''s range size constant.")
    @Key("SE_ERROR_RANGE_SIZE")
    String SE_ERROR_RANGE_SIZE();
    @DefaultMessage("The string does not contain a parsable integer.")
    @Key("SE_ERROR_MINMAX_NOT_PARSABLE")
    String SE_ERROR_MINMAX_NOT_PARSABLE();
    @DefaultMessage("The state slider''s range minimum value is not changed.")
    @Key("SE_ERROR_MIN_NOT_CHANGED")
    String SE_ERROR_MIN_NOT_CHANGED();
    @DefaultMessage("The state slider''s range maximum value is not changed.")
    @Key("SE_ERROR_MAX_NOT_CHANGED")
    String SE_ERROR_MAX_NOT_CHANGED();
    /**
     * The default text is an identifier-like word, and locales without their own entry show it
     * exactly as written.
     */
    @DefaultMessage("DisabledFontForDate")
    @Key("SE_EDIT_POPUP_DFFD")
    String SE_EDIT_POPUP_DFFD();
    @DefaultMessage("statFirstHighBoundary")
    @Key("SE_EDIT_POPUP_SFHB")
    String SE_EDIT_POPUP_SFHB();


/**
 * Localized UI message lookups.
 */

    @DefaultMessage("First")
    @Key("TABLE_FIRST")
    String TABLE_FIRST();

    @DefaultMessage("Last")
    @Key("TABLE_LAST")
    String TABLE_LAST();

    @DefaultMessage("or modify the limit")
    @Key("TABLE_OR_MODIFY_THE_LIMIT")
    String TABLE_OR_MODIFY_THE_LIMIT();

    @DefaultMessage("Page")
    @Key("TABLE_PAGE")
    String TABLE_PAGE();

    @DefaultMessage("Page size")
    @Key("TABLE_PAGE_SIZE")
    String TABLE_PAGE_SIZE();

    @DefaultMessage("Only partial results are displayed: use stricter filters")
    @Key("TABLE_PARTIAL_RESULTS")
    String TABLE_PARTIAL_RESULTS();

    /**
     * The limit is taken as a String, so GWT inserts it as given with no locale number formatting.
     * A caller passing "500" gets "There are more than 500 nuked files."
     */
    @DefaultMessage("Only partial results are displayed. There are more than {0} nuked files.")
    @Key("TABLE_PARTIAL_RESULTS_NUKEDSTUDY")
    String TABLE_PARTIAL_RESULTS_NUKEDSTUDY(String requestLimit);

    @DefaultMessage("Only partial results are displayed: the selected Queues contain too many records ")
    @Key("TABLE_PARTIAL_RESULTS_TASKS")
    String TABLE_PARTIAL_RESULTS_TASKS();

    @DefaultMessage("Only partial results are displayed: not all users are moved to database")
    @Key("TABLE_PARTIAL_RESULTS_USERLIST")
    String TABLE_PARTIAL_RESULTS_USERLIST();

    @DefaultMessage("Refresh time")
    @Key("TABLE_REFRESH_TIME")
    String TABLE_REFRESH_TIME();

    @DefaultMessage("Result limit")
    @Key("TABLE_RESULT_LIMIT")
    String TABLE_RESULT_LIMIT();

    @DefaultMessage("Number of tasks in queue, total (critical):")
    @Key("TASKD_QUEUE_LEGEND")
    String TASKD_QUEUE_LEGEND();

    /**
     * The count also arrives as a String and is inserted unformatted. With "1200" the text reads
     * "There are too many (1200) suspended tasks...".
     */
    @DefaultMessage("There are too many ({0}) suspended tasks in the database, they will not be shown on the Tasks page")
    @Key("TASKD_TOO_MUCH_SUSPENDED")
    String TASKD_TOO_MUCH_SUSPENDED(String count);

    @DefaultMessage("Change relative priority")
    @Key("TASKS_CHANGE_REL_PRI")
    String TASKS_CHANGE_REL_PRI();

    @DefaultMessage("Error occurred while clearing cache")
    @Key("TECHVIEW_CLEAR_FAIL")
    String TECHVIEW_CLEAR_FAIL();

    @DefaultMessage("Clearing cache...")
    @Key("TECHVIEW_CLEAR_RUNNING")
    String TECHVIEW_CLEAR_RUNNING();

    @DefaultMessage("Cache cleared successfully")
    @Key("TECHVIEW_CLEAR_SUCCESS")
    String TECHVIEW_CLEAR_SUCCESS();

    @DefaultMessage("Delete")
    @Key("TECHVIEW_DELETE_CONFIRM")
    String TECHVIEW_DELETE_CONFIRM();

    @DefaultMessage("Delete a complete series")
    @Key("TECHVIEW_DELETE_CONFIRM_SERIES")
    String TECHVIEW_DELETE_CONFIRM_SERIES();

    /**
     * Arguments fill {0} and {1} in parameter order, first name then last name. A translation may
     * reorder the placeholders but must keep both.
     */
    @DefaultMessage("This study is locked by {0} {1}. You don''t have permission to break the lock.")
    @Key("TECHVIEW_DELETE_LOCKED")
    String TECHVIEW_DELETE_LOCKED(String firstName, String lastName);

    /**
     * The default carries <BR> tags, so it only breaks into lines where the caller renders it as
     * HTML. Translations should keep both tags and both placeholders, {0} for the first name and
     * {1} for the last.
     */
    @DefaultMessage("<BR> Warning! This study is locked by {0} {1}<BR>Proceeding will reclaim the lock and might cause this user to lose unsaved edits")
    @Key("TECHVIEW_DELETE_LOCKED_BREAK")
    String TECHVIEW_DELETE_LOCKED_BREAK(String firstName, String lastName);

    @DefaultMessage("Series deletion was successful")
    @Key("TECHVIEW_DELETE_SERIES_SUCCESS")
    String TECHVIEW_DELETE_SERIES_SUCCESS();

    @DefaultMessage("This series has been deleted.")
    @Key("TECHVIEW_EDIT_ERROR")
    String TECHVIEW_EDIT_ERROR();

    @DefaultMessage("Edit series")
    @Key("TECHVIEW_EDIT_SERIES")
    String TECHVIEW_EDIT_SERIES();

    @DefaultMessage("Data collection failed, study may be deleted, merged or split")
    @Key("TECHVIEW_ERROR_DATA_COLLECTION")
    String TECHVIEW_ERROR_DATA_COLLECTION();

    @DefaultMessage("Data on this page has been updated. Refresh the page.")
    @Key("TECHVIEW_ERROR_DATA_COLLECTION_HARD")
    String TECHVIEW_ERROR_DATA_COLLECTION_HARD();

    @DefaultMessage("TechView refresh data does not exist")
    @Key("TECHVIEW_ERROR_DATA_REFRESH")
    String TECHVIEW_ERROR_DATA_REFRESH();

    @DefaultMessage("Forward selected series and/or objects")
    @Key("TECHVIEW_FORWARD")
    String TECHVIEW_FORWARD();

    @DefaultMessage("There is not any Series or Object selected")
    @Key("TECHVIEW_FORWARD_NOSELECT")
    String TECHVIEW_FORWARD_NOSELECT();

    @DefaultMessage("Full reprocess")
    @Key("TECHVIEW_FULL_REPROCESS")
    String TECHVIEW_FULL_REPROCESS();

    @DefaultMessage("Error occurred while reprocessing study")
    @Key("TECHVIEW_FULL_REPROCESS_ERROR")
    String TECHVIEW_FULL_REPROCESS_ERROR();

    @DefaultMessage("Running full reprocessing of study...")
    @Key("TECHVIEW_FULL_REPROCESS_RUNNING")
    String TECHVIEW_FULL_REPROCESS_RUNNING();

    @DefaultMessage("Reprocess finished successfully")
    @Key("TECHVIEW_FULL_REPROCESS_SUCCESS")
    String TECHVIEW_FULL_REPROCESS_SUCCESS();

    /**
     * The argument is an already formatted duration, so "5 minutes" gives "5 minutes ago". Word
     * order belongs to the translation, so a locale may put {0} anywhere in the phrase.
     */
    @DefaultMessage("{0} ago")
    @Key("TECHVIEW_LOCKAGE")
    String TECHVIEW_LOCKAGE(String lockAgeTime);

    @DefaultMessage("Techview 1")
    @Key("TECHVIEW_TITLE")
    String TECHVIEW_TITLE();

    @DefaultMessage("View Tasks")
    @Key("TECHVIEW_VIEW_TASKS")
    String TECHVIEW_VIEW_TASKS();

    @DefaultMessage("Custom")
    @Key("THEME_CUSTOM")
    String THEME_CUSTOM();

    @DefaultMessage("Darkroom")
    @Key("THEME_DARK")
    String THEME_DARK();

    @DefaultMessage("Lumina")
    @Key("THEME_LIGHT")
    String THEME_LIGHT();

    /**
     * These defaults are format tokens rather than prose. A translation that renames hh, mm or ss
     * changes the format shown to the user.
     */
    @DefaultMessage("hh")
    @Key("TIME_FORMAT_HOUR")
    String TIME_FORMAT_HOUR();

    @DefaultMessage("mm")
    @Key("TIME_FORMAT_MINUTE")
    String TIME_FORMAT_MINUTE();

    @DefaultMessage("ss")
    @Key("TIME_FORMAT_SECOND")
    String TIME_FORMAT_SECOND();

    @DefaultMessage("hh:mm")
    @Key("TIME_FORMAT_WITHOUT_SECONDS")
    String TIME_FORMAT_WITHOUT_SECONDS();

    @DefaultMessage("hh:mm:ss")
    @Key("TIME_FORMAT_WITH_SECONDS")
    String TIME_FORMAT_WITH_SECONDS();

    @DefaultMessage("[dd days,] hh hours, mm minutes")
    @Key("TIME_INTERVAL_EXTENSE")
    String TIME_INTERVAL_EXTENSE();

    @DefaultMessage("[dd days,] mmmm minutes")
    @Key("TIME_INTERVAL_MINUTES_ONLY")
    String TIME_INTERVAL_MINUTES_ONLY();

    @DefaultMessage("mmmm minutes")
    @Key("TIME_INTERVAL_MINUTES_ONLY_WITHOUT_DAYS")
    String TIME_INTERVAL_MINUTES_ONLY_WITHOUT_DAYS();

    @DefaultMessage("hhhh:mm:ss")
    @Key("TIME_INTERVAL_WITHOUT_DAYS")
    String TIME_INTERVAL_WITHOUT_DAYS();

    @DefaultMessage("[dd days,] hh:mm")
    @Key("TIME_INTERVAL_WITHOUT_SECONDS")
    String TIME_INTERVAL_WITHOUT_SECONDS();

    @DefaultMessage("hhhh:mm")
    @Key("TIME_INTERVAL_WITHOUT_SECONDS_AND_DAYS")
    String TIME_INTERVAL_WITHOUT_SECONDS_AND_DAYS();

    @DefaultMessage("[dd days,] hh:mm:ss")
    @Key("TIME_INTERVAL_WITH_SECONDS")
    String TIME_INTERVAL_WITH_SECONDS();

    @DefaultMessage("Time Zones:")
    @Key("TIME_ZONES_GROUP_LABEL")
    String TIME_ZONES_GROUP_LABEL();

    @DefaultMessage("Filters")
    @Key("TOPSELECTORTOPCELL_FILTERS")
    String TOPSELECTORTOPCELL_FILTERS();

    @DefaultMessage("Other Lists")
    @Key("TOPSELECTORTOPCELL_OTHER_LISTS")
    String TOPSELECTORTOPCELL_OTHER_LISTS();

    @DefaultMessage("Acquisition")
    @Key("TRIGGER_ACQUISITION_ACQUIRE")
    String TRIGGER_ACQUISITION_ACQUIRE();

    @DefaultMessage("Media import")
    @Key("TRIGGER_ACQUISITION_IMPORT")
    String TRIGGER_ACQUISITION_IMPORT();

    @DefaultMessage("Order")
    @Key("TRIGGER_ACQUISITION_ORDER")
    String TRIGGER_ACQUISITION_ORDER();

    @DefaultMessage("Retrieve")
    @Key("TRIGGER_ACQUISITION_RETRIEVE")
    String TRIGGER_ACQUISITION_RETRIEVE();

    @DefaultMessage("Auto-correction")
    @Key("TRIGGER_CORRECTION_AUTO")
    String TRIGGER_CORRECTION_AUTO();

    @DefaultMessage("Late-correction")
    @Key("TRIGGER_CORRECTION_LATE")
    String TRIGGER_CORRECTION_LATE();

    @DefaultMessage("Manual correction")
    @Key("TRIGGER_CORRECTION_MANUAL")
    String TRIGGER_CORRECTION_MANUAL();

    @DefaultMessage("Merge")
    @Key("TRIGGER_DERIVATION_MERGE")
    String TRIGGER_DERIVATION_MERGE();

    @DefaultMessage("Split")
    @Key("TRIGGER_DERIVATION_SPLIT")
    String TRIGGER_DERIVATION_SPLIT();

    @DefaultMessage("Reindex")
    @Key("TRIGGER_REINDEX")
    String TRIGGER_REINDEX();

    @DefaultMessage("Update")
    @Key("TRIGGER_STUDY_UPDATE")
    String TRIGGER_STUDY_UPDATE();

    @DefaultMessage("LRU Only")
    @Key("UNAGE_MODE_LRU_ONLY")
    String UNAGE_MODE_LRU_ONLY();

    /**
     * This has the same default text as USEPERSONNAMEFILTER_FALSE, but the keys are separate, so
     * each can be translated differently.
     */
    @DefaultMessage("None")
    @Key("UNAGE_MODE_NONE")
    String UNAGE_MODE_NONE();

    @DefaultMessage("System")
    @Key("UNAGE_MODE_SYSTEM")
    String UNAGE_MODE_SYSTEM();

    @DefaultMessage("Upload Document")
    @Key("UPLOAD_ALT_TEXT")
    String UPLOAD_ALT_TEXT();

    @DefaultMessage("Number of selected files")
    @Key("UPLOAD_ATTACH_COUNT")
    String UPLOAD_ATTACH_COUNT();

    @DefaultMessage("Only *.jpg, *.pdf, *.tif(f), *.png and *.bmp files allowed")
    @Key("UPLOAD_ATTACH_ERROR_FORMAT")
    String UPLOAD_ATTACH_ERROR_FORMAT();

    @DefaultMessage("The selected hub cannot be found")
    @Key("UPLOAD_ATTACH_FAILED_NO_HUB")
    String UPLOAD_ATTACH_FAILED_NO_HUB();

    @DefaultMessage("Target hub")
    @Key("UPLOAD_ATTACH_HUB")
    String UPLOAD_ATTACH_HUB();

    @DefaultMessage("File(s) to upload")
    @Key("UPLOAD_ATTACH_LIST")
    String UPLOAD_ATTACH_LIST();

    @DefaultMessage("Modality")
    @Key("UPLOAD_ATTACH_MODALITY")
    String UPLOAD_ATTACH_MODALITY();

    @DefaultMessage("Uploading attachments has been started")
    @Key("UPLOAD_ATTACH_STARTED")
    String UPLOAD_ATTACH_STARTED();

    @DefaultMessage("Study date")
    @Key("UPLOAD_ATTACH_STUDYDATE")
    String UPLOAD_ATTACH_STUDYDATE();

    @DefaultMessage("Attachment type")
    @Key("UPLOAD_ATTACH_TYPE")
    String UPLOAD_ATTACH_TYPE();

    @DefaultMessage("None")
    @Key("USEPERSONNAMEFILTER_FALSE")
    String USEPERSONNAMEFILTER_FALSE();

    @DefaultMessage("Use person name filter")
    @Key("USEPERSONNAMEFILTER_LABEL")
    String USEPERSONNAMEFILTER_LABEL();

    @DefaultMessage("Simple")
    @Key("USEPERSONNAMEFILTER_SIMPLE")
    String USEPERSONNAMEFILTER_SIMPLE();

    @DefaultMessage("Full")
    @Key("USEPERSONNAMEFILTER_TRUE")
    String USEPERSONNAMEFILTER_TRUE();

    @DefaultMessage("[No user selected]")
    @Key("USERDROPDOWN_DEFAULT")
    String USERDROPDOWN_DEFAULT();

    @DefaultMessage("Accessible server")
    @Key("USEREDIT_ACCESSIBLE_SERVER")
    String USEREDIT_ACCESSIBLE_SERVER();

    @DefaultMessage("Account type")
    @Key("USEREDIT_ACCOUNTTYPE")
    String USEREDIT_ACCOUNTTYPE();

    @DefaultMessage("Regular")
    @Key("USEREDIT_ACCOUNTTYPE_REGULAR")
    String USEREDIT_ACCOUNTTYPE_REGULAR();

    @DefaultMessage("Web service user")
    @Key("USEREDIT_ACCOUNTTYPE_WEBSERVICE")
    String USEREDIT_ACCOUNTTYPE_WEBSERVICE();

    @DefaultMessage("Address")
    @Key("USEREDIT_ADDRESS")
    String USEREDIT_ADDRESS();

    /**
     * This italic hint is HTML. It tells the user that 0 turns auto-unlock off and -1 falls back
     * to the group default, so it has to change together with whatever reads this field.
     */
    @DefaultMessage("<I>(minutes, 0 for no auto-unlock, -1 for using group default)</I>")
    @Key("USEREDIT_AUTOUNLOCK_EXP")
    String USEREDIT_AUTOUNLOCK_EXP();

    @DefaultMessage("Copy profile from")
    @Key("USEREDIT_COPYFROM")
    String USEREDIT_COPYFROM();

    @DefaultMessage("Viewer profile settings")
    @Key("USEREDIT_COPY_SETTINGS")
    String USEREDIT_COPY_SETTINGS();

    @DefaultMessage("Email address")
    @Key("USEREDIT_EMAIL")
    String USEREDIT_EMAIL();

    /**
     * This HTML hint uses the same -1 group-default convention as the auto-unlock hint, but here 0
     * means no limit.
     */
    @DefaultMessage("<I>(0 for unlimited, -1 for using group default)</I>")
    @Key("USEREDIT_FAILEDLOGINS_EXP")
    String USEREDIT_FAILEDLOGINS_EXP();

    @DefaultMessage("Target groups")
    @Key("USEREDIT_FORWARD_GROUP_TARGETS")
    String USEREDIT_FORWARD_GROUP_TARGETS();

    @DefaultMessage("Other targets")
    @Key("USEREDIT_FORWARD_OTHER_TARGETS")
    String USEREDIT_FORWARD_OTHER_TARGETS();

    @DefaultMessage("Remote devices")
    @Key("USEREDIT_FORWARD_REMOTE_TARGETS")
    String USEREDIT_FORWARD_REMOTE_TARGETS();

    @DefaultMessage("Forward targets")
    @Key("USEREDIT_FORWARD_TARGETS")
    String USEREDIT_FORWARD_TARGETS();

    @DefaultMessage("Web service devices")
    @Key("USEREDIT_FORWARD_WEBSERVICE_TARGETS")
    String USEREDIT_FORWARD_WEBSERVICE_TARGETS();

    @DefaultMessage("Groups")
    @Key("USEREDIT_GROUPS")
    String USEREDIT_GROUPS();

    @DefaultMessage("Multilevel Authentication Contacts")
    @Key("USEREDIT_LOGINCONTACTS")
    String USEREDIT_LOGINCONTACTS();

    @DefaultMessage("Network")
    @Key("USEREDIT_NETWORK")
    String USEREDIT_NETWORK();

    @DefaultMessage("Note")
    @Key("USEREDIT_NOTE")
    String USEREDIT_NOTE();

    @DefaultMessage("Password")
    @Key("USEREDIT_PASSWORD")
    String USEREDIT_PASSWORD();

    @DefaultMessage("Must be changed at first login")
    @Key("USEREDIT_PASSWORD_CHANGE")
    String USEREDIT_PASSWORD_CHANGE();

    @DefaultMessage("Expiration days / Login count")
    @Key("USEREDIT_PASSWORD_EXPDATE")
    String USEREDIT_PASSWORD_EXPDATE();

    @DefaultMessage("Expires")
    @Key("USEREDIT_PASSWORD_EXPIRES")
    String USEREDIT_PASSWORD_EXPIRES();

    @DefaultMessage("Revalidated by")
    @Key("USEREDIT_PASSWORD_REVALIDATEDBY")
    String USEREDIT_PASSWORD_REVALIDATEDBY();

    @DefaultMessage("Password Settings")
    @Key("USEREDIT_PASSWORD_SETTINGS")
    String USEREDIT_PASSWORD_SETTINGS();

    @DefaultMessage("Phone number")
    @Key("USEREDIT_PHONE")
    String USEREDIT_PHONE();

    @DefaultMessage("Preferences")
    @Key("USEREDIT_PREFERENCES")
    String USEREDIT_PREFERENCES();

    @DefaultMessage("Radiologist ID")
    @Key("USEREDIT_RADIOLOGISTID")
    String USEREDIT_RADIOLOGISTID();

    @DefaultMessage("User ID")
    @Key("USEREDIT_USERID")
    String USEREDIT_USERID();

    @DefaultMessage("Locked state")
    @Key("USEREDIT_USERLOCKED")
    String USEREDIT_USERLOCKED();

    @DefaultMessage("Locked")
    @Key("USEREDIT_USERLOCKED_LOCKED")
    String USEREDIT_USERLOCKED_LOCKED();

    @DefaultMessage("Unlocked")
    @Key("USEREDIT_USERLOCKED_UNLOCKED")
    String USEREDIT_USERLOCKED_UNLOCKED();

    @DefaultMessage("User name")
    @Key("USEREDIT_USERNAME")
    String USEREDIT_USERNAME();

    @DefaultMessage("Viewer Coercion Rules")
    @Key("USEREDIT_VIEWER_COERCION")
    String USEREDIT_VIEWER_COERCION();

    // User Filter List Field Manager ("USERFILTERLISTFIELD_")
    @DefaultMessage("Filter Name")
    @Key("USERFILTERLISTFIELD_FILTER_NAME")
    String USERFILTERLISTFIELD_FILTER_NAME();

    /**
     * The same "User ID" text exists under separate keys per screen, so each screen can be
     * translated on its own.
     */
    @DefaultMessage("User ID")
    @Key("USERFILTERLISTFIELD_USER_ID")
    String USERFILTERLISTFIELD_USER_ID();

    // User Folder Field Manager ("USERFOLDERFIELDMANAGER_")
    @DefaultMessage("Folder Name")
    @Key("USERFOLDERFIELDMANAGER_FOLDER_NAME")
    String USERFOLDERFIELDMANAGER_FOLDER_NAME();

    /**
     * "#" is plain text in message format, used here as a count column header.
     */
    @DefaultMessage("#Items")
    @Key("USERFOLDERFIELDMANAGER_NO_ITEMS")
    String USERFOLDERFIELDMANAGER_NO_ITEMS();

    @DefaultMessage("User ID")
    @Key("USERFOLDERFIELDMANAGER_USER_ID")
    String USERFOLDERFIELDMANAGER_USER_ID();

    // User List Field Manager ("USERLISTFIELDMANAGER_")
    @DefaultMessage("Action types")
    @Key("USERLISTFIELDMANAGER_ACTION_TYPES")
    String USERLISTFIELDMANAGER_ACTION_TYPES();

    @DefaultMessage("Last modified date")
    @Key("USERLISTFIELDMANAGER_LAST_MOD_DATE")
    String USERLISTFIELDMANAGER_LAST_MOD_DATE();

    @DefaultMessage("List Name")
    @Key("USERLISTFIELDMANAGER_LIST_NAME")
    String USERLISTFIELDMANAGER_LIST_NAME();

    /**
     * "#" is literal text here, just as it is in the item-count header.
     */
    @DefaultMessage("#Actions")
    @Key("USERLISTFIELDMANAGER_NO_ACTIONS")
    String USERLISTFIELDMANAGER_NO_ACTIONS();

    @DefaultMessage("User ID")
    @Key("USERLISTFIELDMANAGER_USER_ID")
    String USERLISTFIELDMANAGER_USER_ID();

    // User Validator ("USERVALIDATOR_")
    @DefaultMessage("The ID may contain only letters, numbers, spaces, dots(''.''), and underscore(''_'').")
    @Key("USERVALIDATOR_BADID")
    String USERVALIDATOR_BADID();

    /**
     * This ends with a colon. The item it refers to is shown after the text, not filled into it.
     */
    @DefaultMessage("The following Location has been deleted:")
    @Key("USERVALIDATOR_DELETED_LOCATION")
    String USERVALIDATOR_DELETED_LOCATION();

    /**
     * This ends with a colon, and the conflicting ID follows it rather than being part of the
     * message.
     */
    @DefaultMessage("User ID already exists:")
    @Key("USERVALIDATOR_EXISTS")
    String USERVALIDATOR_EXISTS();

    @DefaultMessage("There''s an empty Managed Group, should be filled or removed")
    @Key("USERVALIDATOR_GROUP_EMPTY")
    String USERVALIDATOR_GROUP_EMPTY();

    @DefaultMessage("At least 1 managed group should be present for a user with Manage User Accounts right and no Admin right")
    @Key("USERVALIDATOR_GROUP_MUST_BE_ADDED")
    String USERVALIDATOR_GROUP_MUST_BE_ADDED();

    /**
     * The adjacent literals are joined at compile time into one message. The <BR> tags are the
     * only line breaks, so showing this text as plain text would print the tags literally. The
     * text describes three choices: Continue, Edit and Cancel.
     */
    @DefaultMessage("This user account is assigned groups to manage but is not assigned the Manage User permission (or also has Admin permission).<BR>"
        + "Click Continue to save your changes and keep the manage group setting, even though it has no effect on the user account.<BR>"
        + "Click Edit to add permission to manage user accounts.<BR>"
        + "Click Cancel to return without saving any changes.")
    @Key("USERVALIDATOR_GROUP_SHOULD_BE_REMOVED")
    String USERVALIDATOR_GROUP_SHOULD_BE_REMOVED();

    /**
     * The trailing space is kept as a separator for text appended after this sentence.
     */
    @DefaultMessage("A Location should be selected at Locations. ")
    @Key("USERVALIDATOR_LOCATION_SHOULD_BE_SELECTED")
    String USERVALIDATOR_LOCATION_SHOULD_BE_SELECTED();

    /**
     * The key is matched against the properties files exactly as spelled.
     */
    @DefaultMessage("The following Location has been selected multiple times:")
    @Key("USERVALIDATOR_MUTIPLE_LOCATION")
    String USERVALIDATOR_MUTIPLE_LOCATION();

    @DefaultMessage("A user with Edit Report right must have a valid Location.")
    @Key("USERVALIDATOR_NOLOCATION")
    String USERVALIDATOR_NOLOCATION();

    /**
     * This has no subject and starts in lowercase, so it reads as the tail of a sentence whose
     * subject comes before it.
     */
    @DefaultMessage("should be a valid number.")
    @Key("USERVALIDATOR_NOTANUMBER")
    String USERVALIDATOR_NOTANUMBER();

    @DefaultMessage("The second password typed doesn''t match the first one.")
    @Key("USERVALIDATOR_PWDONTMATCH")
    String USERVALIDATOR_PWDONTMATCH();

    /**
     * The trailing spaces are part of the message and separate it from any text that follows.
     */
    @DefaultMessage("should be positive.  ")
    @Key("USERVALIDATOR_SHOULDBEPOSITIVE")
    String USERVALIDATOR_SHOULDBEPOSITIVE();

    /**
     * This ends in ": " so that the value shown after it is spaced from the label.
     */
    @DefaultMessage("The User Name for this account is: ")
    @Key("USERVALIDATOR_USER_NAME")
    String USERVALIDATOR_USER_NAME();

    @DefaultMessage("Currently active")
    @Key("USER_ACCOUNT_CURRENTLY_ACTIVE")
    String USER_ACCOUNT_CURRENTLY_ACTIVE();

    @DefaultMessage("Primary Group")
    @Key("USER_GROUP_PRIMARY")
    String USER_GROUP_PRIMARY();

    @DefaultMessage("Discard unsaved changes on current page")
    @Key("USER_PREFERENCES_DISCARD_CONFIRM")
    String USER_PREFERENCES_DISCARD_CONFIRM();

    @DefaultMessage("Primary email")
    @Key("USER_PREFERENCES_EMAIL_PRI")
    String USER_PREFERENCES_EMAIL_PRI();

    @DefaultMessage("Secondary email")
    @Key("USER_PREFERENCES_EMAIL_SEC")
    String USER_PREFERENCES_EMAIL_SEC();

    @DefaultMessage("Tertiary email")
    @Key("USER_PREFERENCES_EMAIL_TER")
    String USER_PREFERENCES_EMAIL_TER();

    @DefaultMessage("Phone 1")
    @Key("USER_PREFERENCES_PHONE_1")
    String USER_PREFERENCES_PHONE_1();

    @DefaultMessage("Phone 2")
    @Key("USER_PREFERENCES_PHONE_2")
    String USER_PREFERENCES_PHONE_2();

    @DefaultMessage("Scanner")
    @Key("USER_PREFERENCES_SCANNER")
    String USER_PREFERENCES_SCANNER();

    /**
     * {0} receives userName. For example, "Admin" gives "Preferences for Admin".
     */
    @DefaultMessage("Preferences for {0}")
    @Key("USER_PREFERENCES_TITLE")
    String USER_PREFERENCES_TITLE(String userName);

    @DefaultMessage("Use actual server default")
    @Key("USE_ACT_SERVER_DEF")
    String USE_ACT_SERVER_DEF();

    @DefaultMessage("Use group time zone")
    @Key("USE_GROUP_TZ")
    String USE_GROUP_TZ();

    @DefaultMessage("Use location time zone")
    @Key("USE_LOCATION_TZ")
    String USE_LOCATION_TZ();

    /**
     * The \" escapes put literal double quotes around the field name. For example, "Phone 1"
     * gives: The field "Phone 1" should not be empty.
     */
    @DefaultMessage("The field \"{0}\" should not be empty.")
    @Key("VALIDATOR_EMPTY_FIELD")
    String VALIDATOR_EMPTY_FIELD(String fieldName);

    /**
     * This has the same shape as the entry above, with "must" instead of "should". Keep {0} in
     * both so that callers can switch between them without changing arguments.
     */
    @DefaultMessage("The field \"{0}\" must not be empty.")
    @Key("VALIDATOR_EMPTY_FIELD_MUST")
    String VALIDATOR_EMPTY_FIELD_MUST(String fieldName);

    @DefaultMessage("Profile Backups")
    @Key("VIEWERPROFILE_BACKUP")
    String VIEWERPROFILE_BACKUP();

    /**
     * This and the restore confirm text are lowercase phrases rather than full sentences.
     */
    @DefaultMessage("delete backup file")
    @Key("VIEWERPROFILE_BACKUP_BUTTON_DELETE_CONFIRM")
    String VIEWERPROFILE_BACKUP_BUTTON_DELETE_CONFIRM();

    @DefaultMessage("Restore")
    @Key("VIEWERPROFILE_BACKUP_BUTTON_RESTORE")
    String VIEWERPROFILE_BACKUP_BUTTON_RESTORE();

    @DefaultMessage("restore backup file")
    @Key("VIEWERPROFILE_BACKUP_BUTTON_RESTORE_CONFIRM")
    String VIEWERPROFILE_BACKUP_BUTTON_RESTORE_CONFIRM();

    @DefaultMessage("Save as new backup")
    @Key("VIEWERPROFILE_BACKUP_BUTTON_SAVEAS")
    String VIEWERPROFILE_BACKUP_BUTTON_SAVEAS();

    @DefaultMessage("Creation Date")
    @Key("VIEWERPROFILE_BACKUP_COLUMN_DATE")
    String VIEWERPROFILE_BACKUP_COLUMN_DATE();

    @DefaultMessage("Description")
    @Key("VIEWERPROFILE_BACKUP_COLUMN_DSCR")
    String VIEWERPROFILE_BACKUP_COLUMN_DSCR();

    @DefaultMessage("Type")
    @Key("VIEWERPROFILE_BACKUP_COLUMN_TYPE")
    String VIEWERPROFILE_BACKUP_COLUMN_TYPE();

    @DefaultMessage("Failed to delete backup file")
    @Key("VIEWERPROFILE_BACKUP_MSG_DELETE_FAILED")
    String VIEWERPROFILE_BACKUP_MSG_DELETE_FAILED();

    @DefaultMessage("Restored viewer backup file")
    @Key("VIEWERPROFILE_BACKUP_MSG_RESTORE")
    String VIEWERPROFILE_BACKUP_MSG_RESTORE();

    @DefaultMessage("Failed to restore backup file")
    @Key("VIEWERPROFILE_BACKUP_MSG_RESTORE_FAILED")
    String VIEWERPROFILE_BACKUP_MSG_RESTORE_FAILED();

    @DefaultMessage("Failed to save backup file")
    @Key("VIEWERPROFILE_BACKUP_MSG_SAVE_FAILED")
    String VIEWERPROFILE_BACKUP_MSG_SAVE_FAILED();

    @DefaultMessage("The user has active viewer sessions")
    @Key("VIEWERPROFILE_BACKUP_MSG_VIEWERSESSIONS")
    String VIEWERPROFILE_BACKUP_MSG_VIEWERSESSIONS();

    /**
     * This and LABEL2 read as one sentence split into two fragments. Translations must keep the
     * same split so that the two halves still join up.
     */
    @DefaultMessage("Create custom backup from")
    @Key("VIEWERPROFILE_BACKUP_SAVE_LABEL1")
    String VIEWERPROFILE_BACKUP_SAVE_LABEL1();

    @DefaultMessage("with description")
    @Key("VIEWERPROFILE_BACKUP_SAVE_LABEL2")
    String VIEWERPROFILE_BACKUP_SAVE_LABEL2();

    /**
     * Auto, Custom and Unknown are the three labels for the backup Type column.
     */
    @DefaultMessage("Auto")
    @Key("VIEWERPROFILE_BACKUP_TYPE_AUTO")
    String VIEWERPROFILE_BACKUP_TYPE_AUTO();

    @DefaultMessage("Custom")
    @Key("VIEWERPROFILE_BACKUP_TYPE_CUSTOM")
    String VIEWERPROFILE_BACKUP_TYPE_CUSTOM();

    @DefaultMessage("Unknown")
    @Key("VIEWERPROFILE_BACKUP_TYPE_UNKNOWN")
    String VIEWERPROFILE_BACKUP_TYPE_UNKNOWN();

    @DefaultMessage("Reset or Copy Profile")
    @Key("VIEWERPROFILE_COPY")
    String VIEWERPROFILE_COPY();

    /**
     * Arguments fill placeholders by position, not by name. For example, ("Admin", "admin1") gives
     * "Manage Viewer Profile of Admin (admin1)". Swapping the parameter order swaps the name and
     * the ID in every locale.
     */
    @DefaultMessage("Manage Viewer Profile of {0} ({1})")
    @Key("VIEWERPROFILE_TITLE")
    String VIEWERPROFILE_TITLE(String userName, String userId);

    /**
     * This is the one-argument form of the title above, filling only {0}. A translation that adds
     * {1} here would have no value to fill it.
     */
    @DefaultMessage("Manage Viewer Profile of {0}")
    @Key("VIEWERPROFILE_TITLE_NONAME")
    String VIEWERPROFILE_TITLE_NONAME(String userName);

    /**
     * Group, Latest and System label the viewer-version choices.
     */
    @DefaultMessage("Group specified")
    @Key("VIEWER_VERSION_GROUP")
    String VIEWER_VERSION_GROUP();

    @DefaultMessage("Latest")
    @Key("VIEWER_VERSION_LATEST")
    String VIEWER_VERSION_LATEST();

    @DefaultMessage("System specified")
    @Key("VIEWER_VERSION_SYSTEM")
    String VIEWER_VERSION_SYSTEM();

    @DefaultMessage("View Block")
    @Key("VIEW_BLOCK")
    String VIEW_BLOCK();

    @DefaultMessage("View Document Type")
    @Key("VIEW_DOCTYPE")
    String VIEW_DOCTYPE();

    @DefaultMessage("Classic PACS Logs Page")
    @Key("VIEW_MELVILOR_CLASSIC_LOGS_PAGE")
    String VIEW_MELVILOR_CLASSIC_LOGS_PAGE();

    @DefaultMessage("View Log")
    @Key("VIEW_MELVILOR_LOGS_LOG")
    String VIEW_MELVILOR_LOGS_LOG();

    @DefaultMessage("View Location")
    @Key("VIEW_LOCATION")
    String VIEW_LOCATION();

    @DefaultMessage("Invalid view. Please contact your system administrator.")
    @Key("VIEW_MODIFY_RIGHT_BREACH")
    String VIEW_MODIFY_RIGHT_BREACH();

    @DefaultMessage("View Device")
    @Key("VIEW_SCHEDULER_DEVICE")
    String VIEW_SCHEDULER_DEVICE();

    @DefaultMessage("View Facility")
    @Key("VIEW_SCHEDULER_FACILITY")
    String VIEW_SCHEDULER_FACILITY();

    @DefaultMessage("View ICD Code")
    @Key("VIEW_SCHEDULER_ICD9_CODE")
    String VIEW_SCHEDULER_ICD9_CODE();

    @DefaultMessage("View Insurance Provider")
    @Key("VIEW_SCHEDULER_INSURANCE_PROVIDER")
    String VIEW_SCHEDULER_INSURANCE_PROVIDER();

    @DefaultMessage("View Order")
    @Key("VIEW_SCHEDULER_ORDER")
    String VIEW_SCHEDULER_ORDER();

    @DefaultMessage("View Orders")
    @Key("VIEW_SCHEDULER_ORDER_PLURAL")
    String VIEW_SCHEDULER_ORDER_PLURAL();

    @DefaultMessage("View Patient")
    @Key("VIEW_SCHEDULER_PATIENT")
    String VIEW_SCHEDULER_PATIENT();

    @DefaultMessage("View Procedure")
    @Key("VIEW_SCHEDULER_PROCEDURE")
    String VIEW_SCHEDULER_PROCEDURE();


    @DefaultMessage("View Referring Physician")
    @Key("VIEW_SCHEDULER_REFERRING_PHYSICIAN")
    String VIEW_SCHEDULER_REFERRING_PHYSICIAN();

    @DefaultMessage("View User Account")
    @Key("VIEW_USER")
    String VIEW_USER();

    /**
     * The text carries HTML line breaks, so it only displays as intended where it is inserted as
     * HTML rather than plain text. Translations must keep the <BR> tags and the {0} slot, which
     * receives otherDeviceId.
     */
    @DefaultMessage("Warning: Duplicate AETitle found (other device ID: {0}). <BR>The DICOM standard suggests and even requires AEs to have unique AE Titles. <BR>Side effects include the loss of existing coercion rules.<BR><BR>Click again to confirm action Save Device ")
    @Key("WARNING_DICOMTOOLBOX_AETITLE_EXISTS")
    String WARNING_DICOMTOOLBOX_AETITLE_EXISTS(String otherDeviceId);

    @DefaultMessage("[No default user selected]")
    @Key("WEBSERVICE_USERDROPDOWN_DEFAULT")
    String WEBSERVICE_USERDROPDOWN_DEFAULT();

    @DefaultMessage("Web Viewer Options")
    @Key("WEBVIEWER_OPTIONS")
    String WEBVIEWER_OPTIONS();

    @DefaultMessage("Double-click speed (msec)")
    @Key("WEBVIEWER_OPTION_DOUBLECLICK_SPEED")
    String WEBVIEWER_OPTION_DOUBLECLICK_SPEED();

    @DefaultMessage("Dynamic help")
    @Key("WEBVIEWER_OPTION_DYNAMIC_HELP")
    String WEBVIEWER_OPTION_DYNAMIC_HELP();

    @DefaultMessage("Use multiple monitors")
    @Key("WEBVIEWER_OPTION_ENABLE_WINDOW_OPEN")
    String WEBVIEWER_OPTION_ENABLE_WINDOW_OPEN();

    @DefaultMessage("Default size of the report area (%)")
    @Key("WEBVIEWER_OPTION_REPORTAREA_SIZE")
    String WEBVIEWER_OPTION_REPORTAREA_SIZE();

    @DefaultMessage("Show scanned documents")
    @Key("WEBVIEWER_OPTION_SHOW_SCANNED")
    String WEBVIEWER_OPTION_SHOW_SCANNED();

    @DefaultMessage("Diagnostic")
    @Key("WEBVIEWER_TYPE_DIAGNOSTIC")
    String WEBVIEWER_TYPE_DIAGNOSTIC();

    @DefaultMessage("Series view")
    @Key("WEBVIEWER_TYPE_SERIESVIEW")
    String WEBVIEWER_TYPE_SERIESVIEW();

    @DefaultMessage("Access control")
    @Key("WEB_SERVICE_ACCESS_CONTROL")
    String WEB_SERVICE_ACCESS_CONTROL();

    @DefaultMessage("Send all reports and addenda in report notifications")
    @Key("WEB_SERVICE_ALL_REPORT")
    String WEB_SERVICE_ALL_REPORT();

    @DefaultMessage("Default user (dedicated account that is not used for GUI login)")
    @Key("WEB_SERVICE_DEFAULT_USER")
    String WEB_SERVICE_DEFAULT_USER();

    @DefaultMessage("Notification messages on study delete")
    @Key("WEB_SERVICE_DELETE_NOTIFICATIONS")
    String WEB_SERVICE_DELETE_NOTIFICATIONS();

    @DefaultMessage("Prior/relevancy information")
    @Key("WEB_SERVICE_GROUP_PRIOR_RELEVANCY")
    String WEB_SERVICE_GROUP_PRIOR_RELEVANCY();

    @DefaultMessage("Report sending preference")
    @Key("WEB_SERVICE_GROUP_REPORT_PREFERENCE")
    String WEB_SERVICE_GROUP_REPORT_PREFERENCE();

    @DefaultMessage("IP range for dynamic IP or distributed devices")
    @Key("WEB_SERVICE_IP_RANGE")
    String WEB_SERVICE_IP_RANGE();

    @DefaultMessage("IP range")
    @Key("WEB_SERVICE_IP_RANGE_LOG")
    String WEB_SERVICE_IP_RANGE_LOG();

    @DefaultMessage("Order message triggers")
    @Key("WEB_SERVICE_ORDER_TRIGGERS")
    String WEB_SERVICE_ORDER_TRIGGERS();

    @DefaultMessage("Outbound messages")
    @Key("WEB_SERVICE_OUTBOUND_MESSAGES")
    String WEB_SERVICE_OUTBOUND_MESSAGES();

    @DefaultMessage("Device supports prior/relevancy queries")
    @Key("WEB_SERVICE_PRIOR_RELEVANCY")
    String WEB_SERVICE_PRIOR_RELEVANCY();

    @DefaultMessage("Report message triggers")
    @Key("WEB_SERVICE_REPORT_TRIGGERS")
    String WEB_SERVICE_REPORT_TRIGGERS();

    @DefaultMessage("Service user (dedicated account that is not used for GUI login)")
    @Key("WEB_SERVICE_SERVICE_USER")
    String WEB_SERVICE_SERVICE_USER();

    @DefaultMessage("Notification URL")
    @Key("WEB_SERVICE_URL")
    String WEB_SERVICE_URL();

    /**
     * {0} receives the hubs argument exactly as the caller formats it. This interface adds no
     * separators or quoting around it.
     */
    @DefaultMessage("Studies are located on multipe hubs: {0}. Move studies to the same server before merging.")
    @Key("WORKLIST_MERGE_MULTI_HUB_ERROR")
    String WORKLIST_MERGE_MULTI_HUB_ERROR(String hubs);

    @DefaultMessage("you")
    @Key("YOU")
    String YOU();

    /**
     * {0} is the action and {1} the item. A translation may reorder the placeholders, but each
     * index must keep its meaning.
     */
    @DefaultMessage("You are about to {0} {1}")
    @Key("YOU_ARE_ABOUT_TO")
    String YOU_ARE_ABOUT_TO(String action,
                            String item);

    /**
     * This is the same sentence as YOU_ARE_ABOUT_TO, with {2} added for the owner. Both keys need
     * translating together so the two variants stay consistent.
     */
    @DefaultMessage("You are about to {0} {1} owned by {2}")
    @Key("YOU_ARE_ABOUT_TO_WITH_USER")
    String YOU_ARE_ABOUT_TO_WITH_USER(String action,
                                      String item,
                                      String owner);

    @DefaultMessage("About Sample Medical Co.")
    @Key("tabAbouteRADInc")
    String tabAbouteRADInc();

    @DefaultMessage("Accounting")
    @Key("tabAccounting")
    String tabAccounting();

    @DefaultMessage("Admin")
    @Key("tabAdmin")
    String tabAdmin();

    @DefaultMessage("Administration")
    @Key("tabAdministration")
    String tabAdministration();

    @DefaultMessage("Archive")
    @Key("tabArchive")
    String tabArchive();

    /**
     * The key name and the English text differ. Translations follow the key, so the key has to
     * stay as it is even though the label says Customer Report. The &nbsp; keeps the two words on
     * one line, and like every &nbsp; label below it needs HTML rendering.
     */
    @DefaultMessage("Customer&nbsp;Report")
    @Key("tabBilling")
    String tabBilling();
    @DefaultMessage("Calendar")
    @Key("tabCalendar")
    String tabCalendar();

    @DefaultMessage("Contact Us")
    @Key("tabContactUs")
    String tabContactUs();

    @DefaultMessage("Corrections")
    @Key("tabCorrections")
    String tabCorrections();

    @DefaultMessage("DefaultList")
    @Key("tabDefaultList")
    String tabDefaultList();

    @DefaultMessage("Devices")
    @Key("tabDevices")
    String tabDevices();

    @DefaultMessage("Directions")
    @Key("tabDirections")
    String tabDirections();

    /**
     * The &nbsp; keeps this label from wrapping and needs HTML rendering, like tabBilling.
     */
    @DefaultMessage("Document&nbsp;Types")
    @Key("tabDoctypes")
    String tabDoctypes();

    @DefaultMessage("Documents")
    @Key("tabDocuments")
    String tabDocuments();

    @DefaultMessage("DownloadViewer")
    @Key("tabDownloadViewer")
    String tabDownloadViewer();

    @DefaultMessage("External")
    @Key("tabExternal")
    String tabExternal();

    @DefaultMessage("Folders")
    @Key("tabFolders")
    String tabFolders();

    @DefaultMessage("Group Orders")
    @Key("tabGroupOrders")
    String tabGroupOrders();

    @DefaultMessage("Help")
    @Key("tabHelp")
    String tabHelp();

    @DefaultMessage("Home")
    @Key("tabHome")
    String tabHome();

    @DefaultMessage("Info")
    @Key("tabInfo")
    String tabInfo();

    @DefaultMessage("Information")
    @Key("tabInformation")
    String tabInformation();

    /**
     * The &nbsp; keeps this label from wrapping and needs HTML rendering, like tabBilling.
     */
    @DefaultMessage("LDAP&nbsp;Configurations")
    @Key("tabLDAP")
    String tabLDAP();

    @DefaultMessage("Locations")
    @Key("tabLocation")
    String tabLocation();

    @DefaultMessage("Logs")
    @Key("tabLogs")
    String tabLogs();

    @DefaultMessage("Main")
    @Key("tabMain")
    String tabMain();

    @DefaultMessage("MediaCreation")
    @Key("tabMediaCreation")
    String tabMediaCreation();

    @DefaultMessage("MediaImport")
    @Key("tabMediaImport")
    String tabMediaImport();

    @DefaultMessage("Messages")
    @Key("tabMessages")
    String tabMessages();

    @DefaultMessage("Orders")
    @Key("tabOrders")
    String tabOrders();

    @DefaultMessage("OtherLists")
    @Key("tabOtherLists")
    String tabOtherLists();

    @DefaultMessage("Patients")
    @Key("tabPatients")
    String tabPatients();

    @DefaultMessage("Practices")
    @Key("tabPractice")
    String tabPractice();

    @DefaultMessage("Preferences")
    @Key("tabPreferences")
    String tabPreferences();

    @DefaultMessage("Reports")
    @Key("tabReports")
    String tabReports();

    @DefaultMessage("Rules")
    @Key("tabRules")
    String tabRules();

    @DefaultMessage("Scheduling")
    @Key("tabScheduling")
    String tabScheduling();

    @DefaultMessage("Settings")
    @Key("tabSettings")
    String tabSettings();

    @DefaultMessage("Sign Off")
    @Key("tabSignoff")
    String tabSignoff();

    @DefaultMessage("Studies")
    @Key("tabStudies")
    String tabStudies();

    @DefaultMessage("Tables")
    @Key("tabTables")
    String tabTables();

    @DefaultMessage("Tasks")
    @Key("tabTasks")
    String tabTasks();

    @DefaultMessage("UserAccounts")
    @Key("tabUserAccounts")
    String tabUserAccounts();

    @DefaultMessage("User Info")
    @Key("tabUserInfo")
    String tabUserInfo();

    @DefaultMessage("Work List")
    @Key("tabWorkList")
    String tabWorkList();

    @DefaultMessage("Workstation")
    @Key("tabWorkstation")
    String tabWorkstation();

    @DefaultMessage("Allow")
    @Key("termALLOW")
    String termALLOW();

    @DefaultMessage("Anything")
    @Key("termANYTHING")
    String termANYTHING();

    @DefaultMessage("Day")
    @Key("termDAY")
    String termDAY();

    @DefaultMessage("Days")
    @Key("termDAYS")
    String termDAYS();

    @DefaultMessage("Deny")
    @Key("termDENY")
    String termDENY();

    @DefaultMessage("Empty")
    @Key("termEMPTY")
    String termEMPTY();

    @DefaultMessage("Expression")
    @Key("termEXPRESSION")
    String termEXPRESSION();

    @DefaultMessage("Expressions")
    @Key("termEXPRESSIONS")
    String termEXPRESSIONS();

    @DefaultMessage("False")
    @Key("termFALSE")
    String termFALSE();

    @DefaultMessage("Filter")
    @Key("termFILTER")
    String termFILTER();

    @DefaultMessage("Frame")
    @Key("termFRAME")
    String termFRAME();

    /**
     * This is a separate key from termFRAME, so a locale can supply its own plural form. The same
     * holds for the other _PLURAL and singular/plural pairs here.
     */
    @DefaultMessage("Frames")
    @Key("termFRAME_PLURAL")
    String termFRAME_PLURAL();

    @DefaultMessage("Hide")
    @Key("termHIDE")
    String termHIDE();

    @DefaultMessage("hour")
    @Key("termHOUR")
    String termHOUR();

    @DefaultMessage("hours")
    @Key("termHOURS")
    String termHOURS();

    @DefaultMessage("Image")
    @Key("termIMAGE")
    String termIMAGE();

    @DefaultMessage("Images")
    @Key("termIMAGE_PLURAL")
    String termIMAGE_PLURAL();

    @DefaultMessage("minute")
    @Key("termMINUTE")
    String termMINUTE();

    @DefaultMessage("minutes")
    @Key("termMINUTES")
    String termMINUTES();

    @DefaultMessage("Month")
    @Key("termMONTH")
    String termMONTH();

    @DefaultMessage("Months")
    @Key("termMONTHS")
    String termMONTHS();

    @DefaultMessage("N/A")
    @Key("termNA")
    String termNA();

    @DefaultMessage("no")
    @Key("termNO")
    String termNO();

    @DefaultMessage("NonImage")
    @Key("termNONIMAGE")
    String termNONIMAGE();

    @DefaultMessage("NonImages")
    @Key("termNONIMAGE_PLURAL")
    String termNONIMAGE_PLURAL();

    @DefaultMessage("not")
    @Key("termNOT")
    String termNOT();

    /**
     * This is kept apart from termNO so that each casing can be translated separately.
     * termYESUPPER does the same for termYES.
     */
    @DefaultMessage("No")
    @Key("termNOUPPER")
    String termNOUPPER();

    @DefaultMessage("off")
    @Key("termOFF")
    String termOFF();

    @DefaultMessage("on")
    @Key("termON")
    String termON();

    /**
     * The English text is identical to termON. The separate key lets a locale use a different word
     * in the place where this one is used.
     */
    @DefaultMessage("on")
    @Key("termON2")
    String termON2();

    @DefaultMessage("or")
    @Key("termOR")
    String termOR();

    @DefaultMessage("second")
    @Key("termSECOND")
    String termSECOND();

    @DefaultMessage("seconds")
    @Key("termSECONDS")
    String termSECONDS();

    @DefaultMessage("Series")
    @Key("termSERIES")
    String termSERIES();

    /**
     * The English singular and plural are the same word. The key still exists so that locales
     * which inflect can differ.
     */
    @DefaultMessage("Series")
    @Key("termSERIES_PLURAL")
    String termSERIES_PLURAL();

    @DefaultMessage("Show")
    @Key("termSHOW")
    String termSHOW();

    @DefaultMessage("studies")
    @Key("termSTUDIES")
    String termSTUDIES();

    @DefaultMessage("study")
    @Key("termSTUDY")
    String termSTUDY();

    @DefaultMessage("Total")
    @Key("termTOTAL")
    String termTOTAL();

    /**
     * The lowercase default differs from termFALSE. Translations follow each key's own text, not
     * this pairing.
     */
    @DefaultMessage("true")
    @Key("termTRUE")
    String termTRUE();

    @DefaultMessage("Use Default")
    @Key("termUSEDEFAULT")
    String termUSEDEFAULT();

    @DefaultMessage("user")
    @Key("termUSER")
    String termUSER();

    @DefaultMessage("users")
    @Key("termUSERS")
    String termUSERS();

    @DefaultMessage("Year")
    @Key("termYEAR")
    String termYEAR();

    @DefaultMessage("Years")
    @Key("termYEARS")
    String termYEARS();

    @DefaultMessage("yes")
    @Key("termYES")
    String termYES();

    @DefaultMessage("Yes")
    @Key("termYESUPPER")
    String termYESUPPER();

    /**
     * Keys the web UI names that had no entry yet; the texts are plain English defaults.
     */
    @DefaultMessage("Actions are queued for this list")
    @Key("CASES_LISTOP_ACTIONS_QUEUE_WARNING")
    String CASES_LISTOP_ACTIONS_QUEUE_WARNING();

    @DefaultMessage("Disable action")
    @Key("CASES_LISTOP_DISABLE_ACTION")
    String CASES_LISTOP_DISABLE_ACTION();

    @DefaultMessage("Action")
    @Key("CASES_LISTOP_TODOTABLE_ACTION_HEADER")
    String CASES_LISTOP_TODOTABLE_ACTION_HEADER();

    @DefaultMessage("No action needs to change")
    @Key("CUST_LABELS_INFO_OK_HINT")
    String CUST_LABELS_INFO_OK_HINT();

    @DefaultMessage("Related actions")
    @Key("CUST_LABELS_RELATED_ACTIONS_TITLE")
    String CUST_LABELS_RELATED_ACTIONS_TITLE();

    @DefaultMessage("Warning")
    @Key("CUST_LABELS_WARNING_TITLE")
    String CUST_LABELS_WARNING_TITLE();

    @DefaultMessage("Log viewer")
    @Key("DASHBOARD_SELECT_DASHLET_LOGVIEWER")
    String DASHBOARD_SELECT_DASHLET_LOGVIEWER();

    @DefaultMessage("Monitor")
    @Key("DASHBOARD_SELECT_DASHLET_MONITOR")
    String DASHBOARD_SELECT_DASHLET_MONITOR();

    @DefaultMessage("General")
    @Key("DASHBOARD_SELECT_LOGVIEWER_GENERAL")
    String DASHBOARD_SELECT_LOGVIEWER_GENERAL();

    @DefaultMessage("Modality worklist queries")
    @Key("DASHBOARD_SELECT_LOGVIEWER_MWQ")
    String DASHBOARD_SELECT_LOGVIEWER_MWQ();

    @DefaultMessage("Log type")
    @Key("DASHBOARD_SELECT_LOGVIEWER_TYPE")
    String DASHBOARD_SELECT_LOGVIEWER_TYPE();

    @DefaultMessage("Category")
    @Key("DASHBOARD_SELECT_MONITOR_CATEGORY")
    String DASHBOARD_SELECT_MONITOR_CATEGORY();

    @DefaultMessage("Statistic")
    @Key("DASHBOARD_SELECT_MONITOR_STAT")
    String DASHBOARD_SELECT_MONITOR_STAT();

    @DefaultMessage("Version types")
    @Key("DASHBOARD_VERSION_TYPES")
    String DASHBOARD_VERSION_TYPES();

    @DefaultMessage("Currents without priors")
    @Key("DCACTION_EXP_NONE")
    String DCACTION_EXP_NONE();

    @DefaultMessage("Currents and all priors")
    @Key("DCACTION_EXP_PRIOR")
    String DCACTION_EXP_PRIOR();

    @DefaultMessage("Currents and relevant priors")
    @Key("DCACTION_EXP_RELEV")
    String DCACTION_EXP_RELEV();

    @DefaultMessage("As-is transfer syntaxes")
    @Key("GCP_ASIS_TRANSFER_SYNTAXES")
    String GCP_ASIS_TRANSFER_SYNTAXES();

    @DefaultMessage("Bucket name")
    @Key("GCP_BUCKET_NAME")
    String GCP_BUCKET_NAME();

    @DefaultMessage("Client e-mail")
    @Key("GCP_CLIENT_EMAIL")
    String GCP_CLIENT_EMAIL();

    @DefaultMessage("Client ID")
    @Key("GCP_CLIENT_ID")
    String GCP_CLIENT_ID();

    @DefaultMessage("Cloud region")
    @Key("GCP_CLOUD_REGION")
    String GCP_CLOUD_REGION();

    @DefaultMessage("Dataset ID")
    @Key("GCP_DATASET_ID")
    String GCP_DATASET_ID();

    @DefaultMessage("DICOM store ID")
    @Key("GCP_DICOM_STORE_ID")
    String GCP_DICOM_STORE_ID();

    @DefaultMessage("Preferred transfer syntax")
    @Key("GCP_PREFERRED_TRANSFER_SYNTAX")
    String GCP_PREFERRED_TRANSFER_SYNTAX();

    @DefaultMessage("Private key")
    @Key("GCP_PRIVATE_KEY")
    String GCP_PRIVATE_KEY();

    @DefaultMessage("Private key ID")
    @Key("GCP_PRIVATE_KEY_ID")
    String GCP_PRIVATE_KEY_ID();

    @DefaultMessage("Project ID")
    @Key("GCP_PROJECT_ID")
    String GCP_PROJECT_ID();

    @DefaultMessage("Log file")
    @Key("LOGVIEWER_LOGFILE")
    String LOGVIEWER_LOGFILE();

    @DefaultMessage("Search")
    @Key("LOGVIEWER_SEARCH")
    String LOGVIEWER_SEARCH();

    @DefaultMessage("GCP cloud region")
    @Key("MELVILOR_DICOMSRV_GCP_CLOUD_REGION")
    String MELVILOR_DICOMSRV_GCP_CLOUD_REGION();

    @DefaultMessage("GCP dataset ID")
    @Key("MELVILOR_DICOMSRV_GCP_DATASET_ID")
    String MELVILOR_DICOMSRV_GCP_DATASET_ID();

    @DefaultMessage("Default GCP DICOM store")
    @Key("MELVILOR_DICOMSRV_GCP_DEFAULT_SETTINGS")
    String MELVILOR_DICOMSRV_GCP_DEFAULT_SETTINGS();

    @DefaultMessage("GCP DICOM store ID")
    @Key("MELVILOR_DICOMSRV_GCP_DICOMSTORE_ID")
    String MELVILOR_DICOMSRV_GCP_DICOMSTORE_ID();

    @DefaultMessage("GCP project ID")
    @Key("MELVILOR_DICOMSRV_GCP_PROJECT_ID")
    String MELVILOR_DICOMSRV_GCP_PROJECT_ID();

    @DefaultMessage("Repository handler")
    @Key("MELVILOR_DICOMSRV_REPOHANDLER")
    String MELVILOR_DICOMSRV_REPOHANDLER();

    @DefaultMessage("Verify the contact the confirmation code is sent to")
    @Key("MULTILEVELCONFIRM_VERIFYCONTACT")
    String MULTILEVELCONFIRM_VERIFYCONTACT();

    @DefaultMessage("AE title")
    @Key("MWQ_AETITLE")
    String MWQ_AETITLE();

    @DefaultMessage("IP address")
    @Key("MWQ_IP")
    String MWQ_IP();

    @DefaultMessage("Run")
    @Key("MWQ_RUN_BUTTON")
    String MWQ_RUN_BUTTON();

    @DefaultMessage("No query has been run yet")
    @Key("MWQ_TEXTAREA_DEFAULT")
    String MWQ_TEXTAREA_DEFAULT();

    @DefaultMessage("From")
    @Key("MWQ_TIME_FROM")
    String MWQ_TIME_FROM();

    @DefaultMessage("To")
    @Key("MWQ_TIME_TO")
    String MWQ_TIME_TO();

    @DefaultMessage("Too many items; narrow the search")
    @Key("MWQ_TOO_MANY_ITEMS")
    String MWQ_TOO_MANY_ITEMS();

    @DefaultMessage("Show list sizes")
    @Key("OTHERLIST_TOGGLE_COUNT")
    String OTHERLIST_TOGGLE_COUNT();

    @DefaultMessage("{0} ({1})")
    @Key("PROFILE_CPY_COPY_LABEL")
    String PROFILE_CPY_COPY_LABEL(String name, String id);

    @DefaultMessage("{0}")
    @Key("PROFILE_CPY_COPY_LABEL_NONAME")
    String PROFILE_CPY_COPY_LABEL_NONAME(String id);

    @DefaultMessage("Check overload")
    @Key("REPOVISUALIZER_CHECKOVERLOAD_BUTTON")
    String REPOVISUALIZER_CHECKOVERLOAD_BUTTON();

    @DefaultMessage("Clear log")
    @Key("REPOVISUALIZER_CLEAR_LOG_BUTTON")
    String REPOVISUALIZER_CLEAR_LOG_BUTTON();

    @DefaultMessage("Log file additions")
    @Key("REPOVISUALIZER_CONFIGURE_LOG_ADD_FILE")
    String REPOVISUALIZER_CONFIGURE_LOG_ADD_FILE();

    @DefaultMessage("Log file deletions")
    @Key("REPOVISUALIZER_CONFIGURE_LOG_DELETE_FILE")
    String REPOVISUALIZER_CONFIGURE_LOG_DELETE_FILE();

    @DefaultMessage("Log")
    @Key("REPOVISUALIZER_CONFIGURE_LOG_GROUP_HEADER")
    String REPOVISUALIZER_CONFIGURE_LOG_GROUP_HEADER();

    @DefaultMessage("Log file moves")
    @Key("REPOVISUALIZER_CONFIGURE_LOG_MOVE_FILE")
    String REPOVISUALIZER_CONFIGURE_LOG_MOVE_FILE();

    @DefaultMessage("Log stops at the limit")
    @Key("REPOVISUALIZER_CONFIGURE_LOG_STOP_AT_LIMIT")
    String REPOVISUALIZER_CONFIGURE_LOG_STOP_AT_LIMIT();

    @DefaultMessage("Repository visualizer")
    @Key("REPOVISUALIZER_GROUP_TITLE")
    String REPOVISUALIZER_GROUP_TITLE();

    @DefaultMessage("Log")
    @Key("REPOVISUALIZER_LOG_HEADER")
    String REPOVISUALIZER_LOG_HEADER();

    @DefaultMessage("Play")
    @Key("REPOVISUALIZER_PLAY_BUTTON")
    String REPOVISUALIZER_PLAY_BUTTON();

    @DefaultMessage("Play speed")
    @Key("REPOVISUALIZER_PLAY_SPEED")
    String REPOVISUALIZER_PLAY_SPEED();

    @DefaultMessage("Reset")
    @Key("REPOVISUALIZER_RESET_BUTTON")
    String REPOVISUALIZER_RESET_BUTTON();

    @DefaultMessage("Repository")
    @Key("REPOVISUALIZER_SELECT_REPO")
    String REPOVISUALIZER_SELECT_REPO();

    @DefaultMessage("Step")
    @Key("REPOVISUALIZER_STEP_BUTTON")
    String REPOVISUALIZER_STEP_BUTTON();

    @DefaultMessage("Stop at")
    @Key("REPOVISUALIZER_STOPAT")
    String REPOVISUALIZER_STOPAT();

    @DefaultMessage("Stop")
    @Key("REPOVISUALIZER_STOP_BUTTON")
    String REPOVISUALIZER_STOP_BUTTON();

    @DefaultMessage("Toggle zoom")
    @Key("REPOVISUALIZER_TOGGLEZOOM_BUTTON")
    String REPOVISUALIZER_TOGGLEZOOM_BUTTON();

    @DefaultMessage("You have no right for an action of a list that uses this field")
    @Key("CUST_LABELS_ACTION_NO_RIGHT")
    String CUST_LABELS_ACTION_NO_RIGHT();

    @DefaultMessage("The expression uses object fields, which this server does not keep")
    @Key("CUST_LABELS_OBJECT_ON_OBJECTLESS")
    String CUST_LABELS_OBJECT_ON_OBJECTLESS();

    @DefaultMessage("The archive has not confirmed storage for this study.")
    @Key("DELETE_CONFIRM_NOT_ARCHIVED")
    String DELETE_CONFIRM_NOT_ARCHIVED();

    @DefaultMessage("The study is configured to not to be deleted.")
    @Key("DELETE_ERROR_CANT_DELETE")
    String DELETE_ERROR_CANT_DELETE();

    @DefaultMessage("This study has links. <br>Links will also be removed.")
    @Key("DELETE_WARNING_HAVE_LINKS")
    String DELETE_WARNING_HAVE_LINKS();

    @DefaultMessage("This field uses object fields, which this server does not keep")
    @Key("HINT_CALC_FIELD_ON_OBJECTLESS")
    String HINT_CALC_FIELD_ON_OBJECTLESS();

    @DefaultMessage("This list filters on object fields, which this server does not keep")
    @Key("HINT_SAVED_LIST_ON_OBJECTLESS")
    String HINT_SAVED_LIST_ON_OBJECTLESS();

    @DefaultMessage("Default cloud region")
    @Key("JSPUTIL_DICOMTOOLBOX_DEFAULT_CLOUD_REGION")
    String JSPUTIL_DICOMTOOLBOX_DEFAULT_CLOUD_REGION();

    @DefaultMessage("Default dataset ID")
    @Key("JSPUTIL_DICOMTOOLBOX_DEFAULT_DATASET_ID")
    String JSPUTIL_DICOMTOOLBOX_DEFAULT_DATASET_ID();

    @DefaultMessage("Default DICOM store ID")
    @Key("JSPUTIL_DICOMTOOLBOX_DEFAULT_DICOMSTORE_ID")
    String JSPUTIL_DICOMTOOLBOX_DEFAULT_DICOMSTORE_ID();

    @DefaultMessage("Default project ID")
    @Key("JSPUTIL_DICOMTOOLBOX_DEFAULT_PROJECT_ID")
    String JSPUTIL_DICOMTOOLBOX_DEFAULT_PROJECT_ID();

    @DefaultMessage("The filter is too broad: narrow it down to view the log")
    @Key("LOGVIEWER_BAD_FILTER_ERROR")
    String LOGVIEWER_BAD_FILTER_ERROR();

    @DefaultMessage("Please give a start date")
    @Key("LOGVIEWER_MISSING_STARTDATE")
    String LOGVIEWER_MISSING_STARTDATE();

    @DefaultMessage("The log could not be read")
    @Key("LOGVIEWER_USERLAND_ERROR")
    String LOGVIEWER_USERLAND_ERROR();

    @DefaultMessage("Download media file (with warnings)")
    @Key("MCS_BUTTON_DOWNLOAD_WARNING")
    String MCS_BUTTON_DOWNLOAD_WARNING();

    @DefaultMessage("Client email")
    @Key("MELVILOR_DICOMSRV_CLIENT_EMAIL")
    String MELVILOR_DICOMSRV_CLIENT_EMAIL();

    @DefaultMessage("Client ID")
    @Key("MELVILOR_DICOMSRV_CLIENT_ID")
    String MELVILOR_DICOMSRV_CLIENT_ID();

    @DefaultMessage("Cloud connection tasks")
    @Key("MELVILOR_DICOMSRV_CLOUD_CONNECTION_TASKS")
    String MELVILOR_DICOMSRV_CLOUD_CONNECTION_TASKS();

    @DefaultMessage("Cloud region")
    @Key("MELVILOR_DICOMSRV_CLOUD_REGION")
    String MELVILOR_DICOMSRV_CLOUD_REGION();

    @DefaultMessage("Select at least one kind of character for the confirmation code")
    @Key("MELVILOR_DICOMSRV_MFA_CONFIRM_ALL_FALSE")
    String MELVILOR_DICOMSRV_MFA_CONFIRM_ALL_FALSE();

    @DefaultMessage("Confirmation code characters")
    @Key("MELVILOR_DICOMSRV_MFA_CONFIRM_CHARS")
    String MELVILOR_DICOMSRV_MFA_CONFIRM_CHARS();

    @DefaultMessage("Confirmation code length")
    @Key("MELVILOR_DICOMSRV_MFA_CONFIRM_LENGTH")
    String MELVILOR_DICOMSRV_MFA_CONFIRM_LENGTH();

    @DefaultMessage("Multi-factor authentication")
    @Key("MELVILOR_DICOMSRV_MFA_SETTING_HEADER")
    String MELVILOR_DICOMSRV_MFA_SETTING_HEADER();

    @DefaultMessage("MPPS tracking URL")
    @Key("MELVILOR_DICOMSRV_MPPS_TRACKING_URL")
    String MELVILOR_DICOMSRV_MPPS_TRACKING_URL();

    @DefaultMessage("Password")
    @Key("MELVILOR_DICOMSRV_PASSWORD_HEADER")
    String MELVILOR_DICOMSRV_PASSWORD_HEADER();

    @DefaultMessage("Password characters")
    @Key("MELVILOR_DICOMSRV_PASWORDCHAR")
    String MELVILOR_DICOMSRV_PASWORDCHAR();

    @DefaultMessage("Private key")
    @Key("MELVILOR_DICOMSRV_PRIVATE_KEY")
    String MELVILOR_DICOMSRV_PRIVATE_KEY();

    @DefaultMessage("Private key ID")
    @Key("MELVILOR_DICOMSRV_PRIVATE_KEY_ID")
    String MELVILOR_DICOMSRV_PRIVATE_KEY_ID();

    @DefaultMessage("Project ID")
    @Key("MELVILOR_DICOMSRV_PROJECT_ID")
    String MELVILOR_DICOMSRV_PROJECT_ID();

    @DefaultMessage("Query service URL")
    @Key("MELVILOR_DICOMSRV_QUERY_SERVICE_URL")
    String MELVILOR_DICOMSRV_QUERY_SERVICE_URL();

    @DefaultMessage("Router ID")
    @Key("MELVILOR_DICOMSRV_ROUTER_ID")
    String MELVILOR_DICOMSRV_ROUTER_ID();

    @DefaultMessage("Router name")
    @Key("MELVILOR_DICOMSRV_ROUTER_NAME")
    String MELVILOR_DICOMSRV_ROUTER_NAME();

    @DefaultMessage("SSL")
    @Key("MELVILOR_DICOMSRV_SSL_HEADER")
    String MELVILOR_DICOMSRV_SSL_HEADER();

    @DefaultMessage("User login")
    @Key("MELVILOR_DICOMSRV_USERLOGIN_HEADER")
    String MELVILOR_DICOMSRV_USERLOGIN_HEADER();

    @DefaultMessage("Custom")
    @Key("MELVILOR_SRVINFO_MONITOR_CATEGORY_CUSTOM")
    String MELVILOR_SRVINFO_MONITOR_CATEGORY_CUSTOM();

    @DefaultMessage("DICOM")
    @Key("MELVILOR_SRVINFO_MONITOR_CATEGORY_DICOM")
    String MELVILOR_SRVINFO_MONITOR_CATEGORY_DICOM();

    @DefaultMessage("Images")
    @Key("MELVILOR_SRVINFO_MONITOR_CATEGORY_IMAGES")
    String MELVILOR_SRVINFO_MONITOR_CATEGORY_IMAGES();

    @DefaultMessage("Repository")
    @Key("MELVILOR_SRVINFO_MONITOR_CATEGORY_REPO")
    String MELVILOR_SRVINFO_MONITOR_CATEGORY_REPO();

    @DefaultMessage("SQL")
    @Key("MELVILOR_SRVINFO_MONITOR_CATEGORY_SQL")
    String MELVILOR_SRVINFO_MONITOR_CATEGORY_SQL();

    @DefaultMessage("System")
    @Key("MELVILOR_SRVINFO_MONITOR_CATEGORY_SYSTEM")
    String MELVILOR_SRVINFO_MONITOR_CATEGORY_SYSTEM();

    @DefaultMessage("Task daemon")
    @Key("MELVILOR_SRVINFO_MONITOR_CATEGORY_TASKD")
    String MELVILOR_SRVINFO_MONITOR_CATEGORY_TASKD();

    @DefaultMessage("Web")
    @Key("MELVILOR_SRVINFO_MONITOR_CATEGORY_WEB")
    String MELVILOR_SRVINFO_MONITOR_CATEGORY_WEB();

    @DefaultMessage("Disk utilization")
    @Key("MELVILOR_SRVINFO_MONITOR_IOSTAT_UTIL_HEADER")
    String MELVILOR_SRVINFO_MONITOR_IOSTAT_UTIL_HEADER();

    @DefaultMessage("You don''t have permission to this operation")
    @Key("NO_PERMISSION_TO_THIS_OPERATION")
    String NO_PERMISSION_TO_THIS_OPERATION();

    @DefaultMessage("Configure Prefetch")
    @Key("OPER_SENTENCE_CONFIGURE_PREFETCH")
    String OPER_SENTENCE_CONFIGURE_PREFETCH();

    @DefaultMessage("Lower case")
    @Key("MELVILOR_DICOMSRV_MFA_CONFIRM_LOWER")
    String MELVILOR_DICOMSRV_MFA_CONFIRM_LOWER();

    @DefaultMessage("Numeric")
    @Key("MELVILOR_DICOMSRV_MFA_CONFIRM_NUM")
    String MELVILOR_DICOMSRV_MFA_CONFIRM_NUM();

    @DefaultMessage("Upper case")
    @Key("MELVILOR_DICOMSRV_MFA_CONFIRM_UPPER")
    String MELVILOR_DICOMSRV_MFA_CONFIRM_UPPER();
}
