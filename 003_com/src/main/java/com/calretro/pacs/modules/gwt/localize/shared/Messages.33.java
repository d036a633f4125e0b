package com.calretro.pacs.modules.gwt.localize.shared;

public interface Messages extends com.google.gwt.i18n.client.Messages {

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

}
