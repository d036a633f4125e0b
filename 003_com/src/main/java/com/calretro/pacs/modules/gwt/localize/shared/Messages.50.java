package com.calretro.pacs.modules.gwt.localize.shared;

/**
 * Localized user-interface message lookups for state editing, state range validation, splitting,
 * step-forward choices, study locking, summaries, table captions and refresh options.
 */
public interface Messages extends com.google.gwt.i18n.client.Messages {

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
    @DefaultMessage("Editing is complete but the state's property values are not changed.")
    @Key("SE_CONTEXT_ERROR_EDIT_NO_MODIFY")
    String SE_CONTEXT_ERROR_EDIT_NO_MODIFY();
    @DefaultMessage("State range's minimum value must be less than state range's maximum.")
    @Key("SE_ERROR_MIN_LIMIT")
    String SE_ERROR_MIN_LIMIT();
    @DefaultMessage("State range's maximum value must be greater than state range's minimum.")
    @Key("SE_ERROR_MAX_LIMIT")
    String SE_ERROR_MAX_LIMIT();
    @DefaultMessage("The state slider's range size must be greater than or equal to state slider's range size constant.")
    @Key("SE_ERROR_RANGE_SIZE")
    String SE_ERROR_RANGE_SIZE();
    @DefaultMessage("The string does not contain a parsable integer.")
    @Key("SE_ERROR_MINMAX_NOT_PARSABLE")
    String SE_ERROR_MINMAX_NOT_PARSABLE();
    @DefaultMessage("The state slider's range minimum value is not changed.")
    @Key("SE_ERROR_MIN_NOT_CHANGED")
    String SE_ERROR_MIN_NOT_CHANGED();
    @DefaultMessage("The state slider's range maximum value is not changed.")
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

}
