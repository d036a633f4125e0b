package com.calretro.pacs.modules.gwt.localize.shared;

/*
 * Localized UI message lookups with their default English text.
 * These cover study clean-up warnings, operation labels, order and list handling,
 * origin mount points, password settings, patient folder text, pending contact
 * confirmations and plugin column headers.
 */
public interface Messages extends com.google.gwt.i18n.client.Messages {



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
    @DefaultMessage("You don't have permission to open studies")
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
    @DefaultMessage("Some of the selected lists couldn't be deleted.")
    @Key("OTHERLIST_CANNOT_DELETE_LIST")
    public String OTHERLIST_CANNOT_DELETE_LIST();

    /**
     * Translated "The following lists couldn't be deleted because they exist in a compound list: ".
     *
     * @return translated "The following lists couldn't be deleted because they exist in a compound list: "
     */
    @DefaultMessage("The following lists couldn't be deleted because they exist in a compound list: ")
    @Key("OTHERLIST_CANNOT_DELETE_LISTS_COMPOUND")
    public String OTHERLIST_CANNOT_DELETE_LISTS_COMPOUND();

    /**
     * Translated "The list couldn't be deleted because it exists in a compound list.".
     *
     * @return translated "The list couldn't be deleted because it exists in a compound list."
     */
    @DefaultMessage("The list couldn't be deleted because it exists in a compound list.")
    @Key("OTHERLIST_CANNOT_DELETE_LIST_COMPOUND")
    public String OTHERLIST_CANNOT_DELETE_LIST_COMPOUND();

    /**
     * Translated "One of the lists has been deleted, the compound list can't be saved".
     *
     * @return translated "One of the lists has been deleted, the compound list can't be saved"
     */
    @DefaultMessage("One of the lists has been deleted, the compound list can't be saved")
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
    @DefaultMessage("Someone tried to change your contacts. If it wasn't you, please notify your system administrator. Do not reply to this message.")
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



}
