package com.calretro.pacs.modules.gwt.localize.shared;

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
    @DefaultMessage("the {0} group's {1}")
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
    @DefaultMessage("{0}'s {1}")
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

    @DefaultMessage("Source and target preferences have different default values. Changing settings to use default value might change the targets'effective setting to a value different from the default values visible on this page.")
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
}
