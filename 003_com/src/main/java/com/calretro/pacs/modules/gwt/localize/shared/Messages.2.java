package com.calretro.pacs.modules.gwt.localize.shared;

/*
    ###########################################$$
    # @Messages Interface                     $$
    # Interface to handle localization        $$
    ###########################################$$
*/
public interface Messages extends com.google.gwt.i18n.client.Messages {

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

}
