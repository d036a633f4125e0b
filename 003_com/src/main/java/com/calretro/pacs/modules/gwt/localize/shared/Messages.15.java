package com.calretro.pacs.modules.gwt.localize.shared;

/**
 * Localized message accessors, among them the sorting warning, the attachment
 * editing screens, and the list action and device labels of the EPSERV pages.
 */
public interface Messages extends com.google.gwt.i18n.client.Messages {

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

}
