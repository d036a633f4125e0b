package com.calretro.pacs.modules.gwt.localize.shared;

public interface Messages extends com.google.gwt.i18n.client.Messages {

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
}
