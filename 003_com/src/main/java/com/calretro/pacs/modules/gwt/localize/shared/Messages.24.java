package com.calretro.pacs.modules.gwt.localize.shared;

/**
 * GWT generates the implementation of this interface at compile time, once per locale, so
 * instances come from GWT.create rather than a constructor. Each method here returns String and
 * takes no arguments, so every text is fixed and has no {0}-style placeholder. A method whose
 * shape GWT cannot map to a message fails the GWT compile rather than at run time.
 */
public interface Messages extends com.google.gwt.i18n.client.Messages {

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

}
