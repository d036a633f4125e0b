package com.calretro.pacs.modules.gwt.localize.shared;

/**
 * Localized UI strings for profile copy/reset, query qualifier, reports and user rights.
 */
public interface Messages extends com.google.gwt.i18n.client.Messages {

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

    @DefaultMessage("Source and target users are assigned different primary groups. Resetting inherited settings might change the user's effective setting.")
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

    @DefaultMessage("Someone tried to change your password. If it wasn't you, please notify your system administrator. Do not reply to this message.")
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
    @DefaultMessage("There is a slow user list with an action attached to it. The list's owner account does not have permissions to issue this query. User: {0}, List: {1}, Action: {2}.  ")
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

}
