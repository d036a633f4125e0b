package com.calretro.pacs.modules.gwt.localize.shared;

public interface Messages extends com.google.gwt.i18n.client.Messages {

    @DefaultMessage("Groups")
    @Key("USEREDIT_GROUPS")
    String USEREDIT_GROUPS();

    @DefaultMessage("Multilevel Authentication Contacts")
    @Key("USEREDIT_LOGINCONTACTS")
    String USEREDIT_LOGINCONTACTS();

    @DefaultMessage("Network")
    @Key("USEREDIT_NETWORK")
    String USEREDIT_NETWORK();

    @DefaultMessage("Note")
    @Key("USEREDIT_NOTE")
    String USEREDIT_NOTE();

    @DefaultMessage("Password")
    @Key("USEREDIT_PASSWORD")
    String USEREDIT_PASSWORD();

    @DefaultMessage("Must be changed at first login")
    @Key("USEREDIT_PASSWORD_CHANGE")
    String USEREDIT_PASSWORD_CHANGE();

    @DefaultMessage("Expiration days / Login count")
    @Key("USEREDIT_PASSWORD_EXPDATE")
    String USEREDIT_PASSWORD_EXPDATE();

    @DefaultMessage("Expires")
    @Key("USEREDIT_PASSWORD_EXPIRES")
    String USEREDIT_PASSWORD_EXPIRES();

    @DefaultMessage("Revalidated by")
    @Key("USEREDIT_PASSWORD_REVALIDATEDBY")
    String USEREDIT_PASSWORD_REVALIDATEDBY();

    @DefaultMessage("Password Settings")
    @Key("USEREDIT_PASSWORD_SETTINGS")
    String USEREDIT_PASSWORD_SETTINGS();

    @DefaultMessage("Phone number")
    @Key("USEREDIT_PHONE")
    String USEREDIT_PHONE();

    @DefaultMessage("Preferences")
    @Key("USEREDIT_PREFERENCES")
    String USEREDIT_PREFERENCES();

    @DefaultMessage("Radiologist ID")
    @Key("USEREDIT_RADIOLOGISTID")
    String USEREDIT_RADIOLOGISTID();

    @DefaultMessage("User ID")
    @Key("USEREDIT_USERID")
    String USEREDIT_USERID();

    @DefaultMessage("Locked state")
    @Key("USEREDIT_USERLOCKED")
    String USEREDIT_USERLOCKED();

    @DefaultMessage("Locked")
    @Key("USEREDIT_USERLOCKED_LOCKED")
    String USEREDIT_USERLOCKED_LOCKED();

    @DefaultMessage("Unlocked")
    @Key("USEREDIT_USERLOCKED_UNLOCKED")
    String USEREDIT_USERLOCKED_UNLOCKED();

    @DefaultMessage("User name")
    @Key("USEREDIT_USERNAME")
    String USEREDIT_USERNAME();

    @DefaultMessage("Viewer Coercion Rules")
    @Key("USEREDIT_VIEWER_COERCION")
    String USEREDIT_VIEWER_COERCION();

    // User Filter List Field Manager ("USERFILTERLISTFIELD_")
    @DefaultMessage("Filter Name")
    @Key("USERFILTERLISTFIELD_FILTER_NAME")
    String USERFILTERLISTFIELD_FILTER_NAME();

    /**
     * The same "User ID" text exists under separate keys per screen, so each screen can be
     * translated on its own.
     */
    @DefaultMessage("User ID")
    @Key("USERFILTERLISTFIELD_USER_ID")
    String USERFILTERLISTFIELD_USER_ID();

    // User Folder Field Manager ("USERFOLDERFIELDMANAGER_")
    @DefaultMessage("Folder Name")
    @Key("USERFOLDERFIELDMANAGER_FOLDER_NAME")
    String USERFOLDERFIELDMANAGER_FOLDER_NAME();

    /**
     * "#" is plain text in message format, used here as a count column header.
     */
    @DefaultMessage("#Items")
    @Key("USERFOLDERFIELDMANAGER_NO_ITEMS")
    String USERFOLDERFIELDMANAGER_NO_ITEMS();

    @DefaultMessage("User ID")
    @Key("USERFOLDERFIELDMANAGER_USER_ID")
    String USERFOLDERFIELDMANAGER_USER_ID();

    // User List Field Manager ("USERLISTFIELDMANAGER_")
    @DefaultMessage("Action types")
    @Key("USERLISTFIELDMANAGER_ACTION_TYPES")
    String USERLISTFIELDMANAGER_ACTION_TYPES();

    @DefaultMessage("Last modified date")
    @Key("USERLISTFIELDMANAGER_LAST_MOD_DATE")
    String USERLISTFIELDMANAGER_LAST_MOD_DATE();

    @DefaultMessage("List Name")
    @Key("USERLISTFIELDMANAGER_LIST_NAME")
    String USERLISTFIELDMANAGER_LIST_NAME();

    /**
     * "#" is literal text here, just as it is in the item-count header.
     */
    @DefaultMessage("#Actions")
    @Key("USERLISTFIELDMANAGER_NO_ACTIONS")
    String USERLISTFIELDMANAGER_NO_ACTIONS();

    @DefaultMessage("User ID")
    @Key("USERLISTFIELDMANAGER_USER_ID")
    String USERLISTFIELDMANAGER_USER_ID();

    // User Validator ("USERVALIDATOR_")
    @DefaultMessage("The ID may contain only letters, numbers, spaces, dots('.'), and underscore('_').")
    @Key("USERVALIDATOR_BADID")
    String USERVALIDATOR_BADID();

    /**
     * This ends with a colon. The item it refers to is shown after the text, not filled into it.
     */
    @DefaultMessage("The following Location has been deleted:")
    @Key("USERVALIDATOR_DELETED_LOCATION")
    String USERVALIDATOR_DELETED_LOCATION();

    /**
     * This ends with a colon, and the conflicting ID follows it rather than being part of the
     * message.
     */
    @DefaultMessage("User ID already exists:")
    @Key("USERVALIDATOR_EXISTS")
    String USERVALIDATOR_EXISTS();

    @DefaultMessage("There's an empty Managed Group, should be filled or removed")
    @Key("USERVALIDATOR_GROUP_EMPTY")
    String USERVALIDATOR_GROUP_EMPTY();

    @DefaultMessage("At least 1 managed group should be present for a user with Manage User Accounts right and no Admin right")
    @Key("USERVALIDATOR_GROUP_MUST_BE_ADDED")
    String USERVALIDATOR_GROUP_MUST_BE_ADDED();

    /**
     * The adjacent literals are joined at compile time into one message. The <BR> tags are the
     * only line breaks, so showing this text as plain text would print the tags literally. The
     * text describes three choices: Continue, Edit and Cancel.
     */
    @DefaultMessage("This user account is assigned groups to manage but is not assigned the Manage User permission (or also has Admin permission).<BR>"
        + "Click Continue to save your changes and keep the manage group setting, even though it has no effect on the user account.<BR>"
        + "Click Edit to add permission to manage user accounts.<BR>"
        + "Click Cancel to return without saving any changes.")
    @Key("USERVALIDATOR_GROUP_SHOULD_BE_REMOVED")
    String USERVALIDATOR_GROUP_SHOULD_BE_REMOVED();

    /**
     * The trailing space is kept as a separator for text appended after this sentence.
     */
    @DefaultMessage("A Location should be selected at Locations. ")
    @Key("USERVALIDATOR_LOCATION_SHOULD_BE_SELECTED")
    String USERVALIDATOR_LOCATION_SHOULD_BE_SELECTED();

    /**
     * The key is matched against the properties files exactly as spelled.
     */
    @DefaultMessage("The following Location has been selected multiple times:")
    @Key("USERVALIDATOR_MUTIPLE_LOCATION")
    String USERVALIDATOR_MUTIPLE_LOCATION();

    @DefaultMessage("A user with Edit Report right must have a valid Location.")
    @Key("USERVALIDATOR_NOLOCATION")
    String USERVALIDATOR_NOLOCATION();

    /**
     * This has no subject and starts in lowercase, so it reads as the tail of a sentence whose
     * subject comes before it.
     */
    @DefaultMessage("should be a valid number.")
    @Key("USERVALIDATOR_NOTANUMBER")
    String USERVALIDATOR_NOTANUMBER();

    @DefaultMessage("The second password typed doesn't match the first one.")
    @Key("USERVALIDATOR_PWDONTMATCH")
    String USERVALIDATOR_PWDONTMATCH();

    /**
     * The trailing spaces are part of the message and separate it from any text that follows.
     */
    @DefaultMessage("should be positive.  ")
    @Key("USERVALIDATOR_SHOULDBEPOSITIVE")
    String USERVALIDATOR_SHOULDBEPOSITIVE();

    /**
     * This ends in ": " so that the value shown after it is spaced from the label.
     */
    @DefaultMessage("The User Name for this account is: ")
    @Key("USERVALIDATOR_USER_NAME")
    String USERVALIDATOR_USER_NAME();

    @DefaultMessage("Currently active")
    @Key("USER_ACCOUNT_CURRENTLY_ACTIVE")
    String USER_ACCOUNT_CURRENTLY_ACTIVE();

    @DefaultMessage("Primary Group")
    @Key("USER_GROUP_PRIMARY")
    String USER_GROUP_PRIMARY();

    @DefaultMessage("Discard unsaved changes on current page")
    @Key("USER_PREFERENCES_DISCARD_CONFIRM")
    String USER_PREFERENCES_DISCARD_CONFIRM();

    @DefaultMessage("Primary email")
    @Key("USER_PREFERENCES_EMAIL_PRI")
    String USER_PREFERENCES_EMAIL_PRI();

    @DefaultMessage("Secondary email")
    @Key("USER_PREFERENCES_EMAIL_SEC")
    String USER_PREFERENCES_EMAIL_SEC();

    @DefaultMessage("Tertiary email")
    @Key("USER_PREFERENCES_EMAIL_TER")
    String USER_PREFERENCES_EMAIL_TER();

    @DefaultMessage("Phone 1")
    @Key("USER_PREFERENCES_PHONE_1")
    String USER_PREFERENCES_PHONE_1();

    @DefaultMessage("Phone 2")
    @Key("USER_PREFERENCES_PHONE_2")
    String USER_PREFERENCES_PHONE_2();

    @DefaultMessage("Scanner")
    @Key("USER_PREFERENCES_SCANNER")
    String USER_PREFERENCES_SCANNER();

    /**
     * {0} receives userName. For example, "Admin" gives "Preferences for Admin".
     */
    @DefaultMessage("Preferences for {0}")
    @Key("USER_PREFERENCES_TITLE")
    String USER_PREFERENCES_TITLE(String userName);

    @DefaultMessage("Use actual server default")
    @Key("USE_ACT_SERVER_DEF")
    String USE_ACT_SERVER_DEF();

    @DefaultMessage("Use group time zone")
    @Key("USE_GROUP_TZ")
    String USE_GROUP_TZ();

    @DefaultMessage("Use location time zone")
    @Key("USE_LOCATION_TZ")
    String USE_LOCATION_TZ();

    /**
     * The \" escapes put literal double quotes around the field name. For example, "Phone 1"
     * gives: The field "Phone 1" should not be empty.
     */
    @DefaultMessage("The field \"{0}\" should not be empty.")
    @Key("VALIDATOR_EMPTY_FIELD")
    String VALIDATOR_EMPTY_FIELD(String fieldName);

    /**
     * This has the same shape as the entry above, with "must" instead of "should". Keep {0} in
     * both so that callers can switch between them without changing arguments.
     */
    @DefaultMessage("The field \"{0}\" must not be empty.")
    @Key("VALIDATOR_EMPTY_FIELD_MUST")
    String VALIDATOR_EMPTY_FIELD_MUST(String fieldName);

    @DefaultMessage("Profile Backups")
    @Key("VIEWERPROFILE_BACKUP")
    String VIEWERPROFILE_BACKUP();

    /**
     * This and the restore confirm text are lowercase phrases rather than full sentences.
     */
    @DefaultMessage("delete backup file")
    @Key("VIEWERPROFILE_BACKUP_BUTTON_DELETE_CONFIRM")
    String VIEWERPROFILE_BACKUP_BUTTON_DELETE_CONFIRM();

    @DefaultMessage("Restore")
    @Key("VIEWERPROFILE_BACKUP_BUTTON_RESTORE")
    String VIEWERPROFILE_BACKUP_BUTTON_RESTORE();

    @DefaultMessage("restore backup file")
    @Key("VIEWERPROFILE_BACKUP_BUTTON_RESTORE_CONFIRM")
    String VIEWERPROFILE_BACKUP_BUTTON_RESTORE_CONFIRM();

    @DefaultMessage("Save as new backup")
    @Key("VIEWERPROFILE_BACKUP_BUTTON_SAVEAS")
    String VIEWERPROFILE_BACKUP_BUTTON_SAVEAS();

    @DefaultMessage("Creation Date")
    @Key("VIEWERPROFILE_BACKUP_COLUMN_DATE")
    String VIEWERPROFILE_BACKUP_COLUMN_DATE();

    @DefaultMessage("Description")
    @Key("VIEWERPROFILE_BACKUP_COLUMN_DSCR")
    String VIEWERPROFILE_BACKUP_COLUMN_DSCR();

    @DefaultMessage("Type")
    @Key("VIEWERPROFILE_BACKUP_COLUMN_TYPE")
    String VIEWERPROFILE_BACKUP_COLUMN_TYPE();

    @DefaultMessage("Failed to delete backup file")
    @Key("VIEWERPROFILE_BACKUP_MSG_DELETE_FAILED")
    String VIEWERPROFILE_BACKUP_MSG_DELETE_FAILED();

    @DefaultMessage("Restored viewer backup file")
    @Key("VIEWERPROFILE_BACKUP_MSG_RESTORE")
    String VIEWERPROFILE_BACKUP_MSG_RESTORE();

    @DefaultMessage("Failed to restore backup file")
    @Key("VIEWERPROFILE_BACKUP_MSG_RESTORE_FAILED")
    String VIEWERPROFILE_BACKUP_MSG_RESTORE_FAILED();

    @DefaultMessage("Failed to save backup file")
    @Key("VIEWERPROFILE_BACKUP_MSG_SAVE_FAILED")
    String VIEWERPROFILE_BACKUP_MSG_SAVE_FAILED();

    @DefaultMessage("The user has active viewer sessions")
    @Key("VIEWERPROFILE_BACKUP_MSG_VIEWERSESSIONS")
    String VIEWERPROFILE_BACKUP_MSG_VIEWERSESSIONS();

    /**
     * This and LABEL2 read as one sentence split into two fragments. Translations must keep the
     * same split so that the two halves still join up.
     */
    @DefaultMessage("Create custom backup from")
    @Key("VIEWERPROFILE_BACKUP_SAVE_LABEL1")
    String VIEWERPROFILE_BACKUP_SAVE_LABEL1();

    @DefaultMessage("with description")
    @Key("VIEWERPROFILE_BACKUP_SAVE_LABEL2")
    String VIEWERPROFILE_BACKUP_SAVE_LABEL2();

    /**
     * Auto, Custom and Unknown are the three labels for the backup Type column.
     */
    @DefaultMessage("Auto")
    @Key("VIEWERPROFILE_BACKUP_TYPE_AUTO")
    String VIEWERPROFILE_BACKUP_TYPE_AUTO();

    @DefaultMessage("Custom")
    @Key("VIEWERPROFILE_BACKUP_TYPE_CUSTOM")
    String VIEWERPROFILE_BACKUP_TYPE_CUSTOM();

    @DefaultMessage("Unknown")
    @Key("VIEWERPROFILE_BACKUP_TYPE_UNKNOWN")
    String VIEWERPROFILE_BACKUP_TYPE_UNKNOWN();

    @DefaultMessage("Reset or Copy Profile")
    @Key("VIEWERPROFILE_COPY")
    String VIEWERPROFILE_COPY();

    /**
     * Arguments fill placeholders by position, not by name. For example, ("Admin", "admin1") gives
     * "Manage Viewer Profile of Admin (admin1)". Swapping the parameter order swaps the name and
     * the ID in every locale.
     */
    @DefaultMessage("Manage Viewer Profile of {0} ({1})")
    @Key("VIEWERPROFILE_TITLE")
    String VIEWERPROFILE_TITLE(String userName, String userId);

    /**
     * This is the one-argument form of the title above, filling only {0}. A translation that adds
     * {1} here would have no value to fill it.
     */
    @DefaultMessage("Manage Viewer Profile of {0}")
    @Key("VIEWERPROFILE_TITLE_NONAME")
    String VIEWERPROFILE_TITLE_NONAME(String userName);

    /**
     * Group, Latest and System label the viewer-version choices.
     */
    @DefaultMessage("Group specified")
    @Key("VIEWER_VERSION_GROUP")
    String VIEWER_VERSION_GROUP();

    @DefaultMessage("Latest")
    @Key("VIEWER_VERSION_LATEST")
    String VIEWER_VERSION_LATEST();

    @DefaultMessage("System specified")
    @Key("VIEWER_VERSION_SYSTEM")
    String VIEWER_VERSION_SYSTEM();

    @DefaultMessage("View Block")
    @Key("VIEW_BLOCK")
    String VIEW_BLOCK();

    @DefaultMessage("View Document Type")
    @Key("VIEW_DOCTYPE")
    String VIEW_DOCTYPE();

    @DefaultMessage("Classic PACS Logs Page")
    @Key("VIEW_MELVILOR_CLASSIC_LOGS_PAGE")
    String VIEW_MELVILOR_CLASSIC_LOGS_PAGE();

    @DefaultMessage("View Log")
    @Key("VIEW_MELVILOR_LOGS_LOG")
    String VIEW_MELVILOR_LOGS_LOG();

    @DefaultMessage("View Location")
    @Key("VIEW_LOCATION")
    String VIEW_LOCATION();

    @DefaultMessage("Invalid view. Please contact your system administrator.")
    @Key("VIEW_MODIFY_RIGHT_BREACH")
    String VIEW_MODIFY_RIGHT_BREACH();

    @DefaultMessage("View Device")
    @Key("VIEW_SCHEDULER_DEVICE")
    String VIEW_SCHEDULER_DEVICE();

    @DefaultMessage("View Facility")
    @Key("VIEW_SCHEDULER_FACILITY")
    String VIEW_SCHEDULER_FACILITY();

    @DefaultMessage("View ICD Code")
    @Key("VIEW_SCHEDULER_ICD9_CODE")
    String VIEW_SCHEDULER_ICD9_CODE();

    @DefaultMessage("View Insurance Provider")
    @Key("VIEW_SCHEDULER_INSURANCE_PROVIDER")
    String VIEW_SCHEDULER_INSURANCE_PROVIDER();

    @DefaultMessage("View Order")
    @Key("VIEW_SCHEDULER_ORDER")
    String VIEW_SCHEDULER_ORDER();

    @DefaultMessage("View Orders")
    @Key("VIEW_SCHEDULER_ORDER_PLURAL")
    String VIEW_SCHEDULER_ORDER_PLURAL();

    @DefaultMessage("View Patient")
    @Key("VIEW_SCHEDULER_PATIENT")
    String VIEW_SCHEDULER_PATIENT();

    @DefaultMessage("View Procedure")
    @Key("VIEW_SCHEDULER_PROCEDURE")
    String VIEW_SCHEDULER_PROCEDURE();

}
