package com.calretro.pacs.modules.gwt.localize.shared;

/**
 * Localized UI message lookups.
 */
public interface Messages extends com.google.gwt.i18n.client.Messages {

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
    @DefaultMessage("This study is locked by {0} {1}. You don't have permission to break the lock.")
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
}
