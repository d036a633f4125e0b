package com.calretro.pacs.modules.gwt.localize.shared;

public interface Messages extends com.google.gwt.i18n.client.Messages{

    /**
     * The key is spelled out, so renaming the method does not break lookups in existing
     * translation files. {0} takes the first argument, so every translation of this key must keep
     * {0} or the title will not appear.
     */
    @Key("MELVILOR_CALLBACK_CONFIRM_DELETE")
    @DefaultMessage("Delete callback hook {0}?")
    String MELVILOR_CALLBACK_CONFIRM_DELETE(String title) ;

    @Key("MELVILOR_CALLBACK_DELETE")
    @DefaultMessage("Delete callback hook")
    String MELVILOR_CALLBACK_DELETE();

    /**
     * The trailing space is part of the returned string. This key differs from
     * MELVILOR_CALLBACK_DELETE only by that space, and each key is translated on its own, so
     * changing one text does not change the other.
     */
    @Key("MELVILOR_CALLBACK_DELETE_ALT")
    @DefaultMessage("Delete callback hook ")
    String MELVILOR_CALLBACK_DELETE_ALT();

    @Key("MELVILOR_CALLBACK_EDIT_ALT")
    @DefaultMessage("Edit callback hook ")
    String MELVILOR_CALLBACK_EDIT_ALT();

    /**
     * {0} takes the argument named cantBeEmpty. The label to report comes from the caller, so one
     * key serves every required field.
     */
    @Key("MELVILOR_CALLBACK_EMPTY_URL")
    @DefaultMessage("{0} should be filled")
    String MELVILOR_CALLBACK_EMPTY_URL(String cantBeEmpty) ;

    @Key("MELVILOR_CALLBACK_ENABLE")
    @DefaultMessage("Enable")
    String MELVILOR_CALLBACK_ENABLE();

    @Key("MELVILOR_CALLBACK_FIELDS")
    @DefaultMessage("Notification fields")
    String MELVILOR_CALLBACK_FIELDS();

    @Key("MELVILOR_CALLBACK_FORMAT")
    @DefaultMessage("Message Format")
    String MELVILOR_CALLBACK_FORMAT();

    @Key("MELVILOR_CALLBACK_FORMAT_TEXT")
    @DefaultMessage("Text")
    String MELVILOR_CALLBACK_FORMAT_TEXT();
    
    @Key("MELVILOR_CALLBACK_FORMAT_XML")
    @DefaultMessage("XML")
    String MELVILOR_CALLBACK_FORMAT_XML();

    /**
     * The trailing space is returned as is. Callers that join this label with other text depend on
     * it.
     */
    @Key("MELVILOR_CALLBACK_ID")
    @DefaultMessage("Callback Name ")
    String MELVILOR_CALLBACK_ID();

    /**
     * One pattern covers both a malformed value and an unsupported protocol, so the caller does
     * not need to tell the two apart. {0} takes the name argument.
     */
    @Key("MELVILOR_CALLBACK_MALFORMED_URL")
    @DefaultMessage("{0} is malformed or the protocol is not supported")
    String MELVILOR_CALLBACK_MALFORMED_URL(String name) ;

    @Key("MELVILOR_CALLBACK_NO_FIELD")
    @DefaultMessage("No notification field was selected")
    String MELVILOR_CALLBACK_NO_FIELD();

    @Key("MELVILOR_CALLBACK_NO_TRIGGER_ACTION")
    @DefaultMessage("No trigger action was selected")
    String MELVILOR_CALLBACK_NO_TRIGGER_ACTION();

    @Key("MELVILOR_CALLBACK_PAGE_TITLE")
    @DefaultMessage("Callback Hook Registry")
    String MELVILOR_CALLBACK_PAGE_TITLE();
    
    @Key("MELVILOR_CALLBACK_TITLE_AVAILABLE_ACTIONS")
    @DefaultMessage("Available trigger actions")
    String MELVILOR_CALLBACK_TITLE_AVAILABLE_ACTIONS();

    @Key("MELVILOR_CALLBACK_TITLE_AVAILABLE_FIELDS")
    @DefaultMessage("Available fields")
    String MELVILOR_CALLBACK_TITLE_AVAILABLE_FIELDS();

    /**
     * The default text matches MELVILOR_CALLBACK_EDIT_ALT, trailing space included. The keys stay
     * separate so a heading and an alternate text can be translated differently.
     */
    @Key("MELVILOR_CALLBACK_TITLE_EDIT")
    @DefaultMessage("Edit callback hook ")
    String MELVILOR_CALLBACK_TITLE_EDIT();

    @Key("MELVILOR_CALLBACK_TITLE_LIST")
    @DefaultMessage("Callback hooks")
    String MELVILOR_CALLBACK_TITLE_LIST();

    @Key("MELVILOR_CALLBACK_TITLE_NEW")
    @DefaultMessage("Create new callback hook")
    String MELVILOR_CALLBACK_TITLE_NEW();

    @Key("MELVILOR_CALLBACK_TITLE_SELECTED_ACTIONS")
    @DefaultMessage("Selected trigger actions")
    String MELVILOR_CALLBACK_TITLE_SELECTED_ACTIONS();

    @Key("MELVILOR_CALLBACK_TITLE_SELECTED_FIELDS")
    @DefaultMessage("Selected fields")
    String MELVILOR_CALLBACK_TITLE_SELECTED_FIELDS();

    @Key("MELVILOR_CALLBACK_TRIGGERS")
    @DefaultMessage("Trigger actions")
    String MELVILOR_CALLBACK_TRIGGERS();

    @Key("MELVILOR_CALLBACK_URL")
    @DefaultMessage("Callback URL")
    String MELVILOR_CALLBACK_URL();

    /**
     * The CHGROUP and CHUSER keys repeat several texts (Confirmation, Lists, Note, Sort, Refresh).
     * Merging them would drop one key from every locale file and force both screens to use the
     * same wording.
     */
    @Key("MELVILOR_CHGROUP_ADD_GROUP")
    @DefaultMessage("Add new group")
    String MELVILOR_CHGROUP_ADD_GROUP();

    @Key("MELVILOR_CHGROUP_ADD_USERS_TO_GROUP")
    @DefaultMessage("Add users to group")
    String MELVILOR_CHGROUP_ADD_USERS_TO_GROUP();

    @Key("MELVILOR_CHGROUP_BACK_TO_GROUP_LIST")
    @DefaultMessage("Back to group list")
    String MELVILOR_CHGROUP_BACK_TO_GROUP_LIST();

    @Key("MELVILOR_CHGROUP_CONFIRMATION")
    @DefaultMessage("Confirmation")
    String MELVILOR_CHGROUP_CONFIRMATION();

    @Key("MELVILOR_CHGROUP_CREATE_SUCCESSFUL")
    @DefaultMessage("You have successfully created the group")
    String MELVILOR_CHGROUP_CREATE_SUCCESSFUL();

    @Key("MELVILOR_CHGROUP_CREATE_SUCCESSFUL_TITLE")
    @DefaultMessage("Group created")
    String MELVILOR_CHGROUP_CREATE_SUCCESSFUL_TITLE();

    @Key("MELVILOR_CHGROUP_DELETE_GROUP")
    @DefaultMessage("Delete group")
    String MELVILOR_CHGROUP_DELETE_GROUP();

    /**
     * The <P> tags are plain characters in the returned string. They break the text into
     * paragraphs only where it is set as HTML, and show up literally where it is set as text. The
     * group name is inserted in place of {0} exactly as passed.
     */
    @Key("MELVILOR_CHGROUP_DELETE_MESSAGE")
    @DefaultMessage("You are about to delete a group:<P>{0}<P>Are you sure ?")
    String MELVILOR_CHGROUP_DELETE_MESSAGE(String groupname);

    @Key("MELVILOR_CHGROUP_EDIT_GROUP")
    @DefaultMessage("Edit group")
    String MELVILOR_CHGROUP_EDIT_GROUP();

    @Key("MELVILOR_CHGROUP_FIELDS")
    @DefaultMessage("Fields")
    String MELVILOR_CHGROUP_FIELDS();

    @Key("MELVILOR_CHGROUP_FILTERS")
    @DefaultMessage("Filters")
    String MELVILOR_CHGROUP_FILTERS();

    @Key("MELVILOR_CHGROUP_GROUP")
    @DefaultMessage("Group")
    String MELVILOR_CHGROUP_GROUP();

    @Key("MELVILOR_CHGROUP_GROUP_MEMBERS")
    @DefaultMessage("Group Members")
    String MELVILOR_CHGROUP_GROUP_MEMBERS();

    @Key("MELVILOR_CHGROUP_INHERIT_GROUP_RIGHTS")
    @DefaultMessage("Inherit group rights")
    String MELVILOR_CHGROUP_INHERIT_GROUP_RIGHTS();

    @Key("MELVILOR_CHGROUP_LISTS")
    @DefaultMessage("Lists")
    String MELVILOR_CHGROUP_LISTS();

    @Key("MELVILOR_CHGROUP_MODIFIED_SUCCESSFUL")
    @DefaultMessage("You have successfully modified the group")
    String MELVILOR_CHGROUP_MODIFIED_SUCCESSFUL();

    @Key("MELVILOR_CHGROUP_MODIFIED_SUCCESSFUL_TITLE")
    @DefaultMessage("Group modified")
    String MELVILOR_CHGROUP_MODIFIED_SUCCESSFUL_TITLE();

    @Key("MELVILOR_CHGROUP_NAME")
    @DefaultMessage("Name")
    String MELVILOR_CHGROUP_NAME();

    @Key("MELVILOR_CHGROUP_NOLIST")
    @DefaultMessage("No List")
    String MELVILOR_CHGROUP_NOLIST();

    @Key("MELVILOR_CHGROUP_NOLIST_MGS")
    @DefaultMessage("The group doesn't have any lists")
    String MELVILOR_CHGROUP_NOLIST_MGS();

    @Key("MELVILOR_CHGROUP_NOTE")
    @DefaultMessage("Note")
    String MELVILOR_CHGROUP_NOTE();

    @Key("MELVILOR_CHGROUP_NOTIFY")
    @DefaultMessage("Notify")
    String MELVILOR_CHGROUP_NOTIFY();

    @Key("MELVILOR_CHGROUP_PAGE_SIZE")
    @DefaultMessage("Page Size")
    String MELVILOR_CHGROUP_PAGE_SIZE();

    @Key("MELVILOR_CHGROUP_REFRESH")
    @DefaultMessage("Refresh")
    String MELVILOR_CHGROUP_REFRESH();

    @Key("MELVILOR_CHGROUP_SORT")
    @DefaultMessage("Sort")
    String MELVILOR_CHGROUP_SORT();

    @Key("MELVILOR_CHGROUP_STUDY_NUM")
    @DefaultMessage("Study Num")
    String MELVILOR_CHGROUP_STUDY_NUM();

    @Key("MELVILOR_CHUSER_ADDNEWUSER")
    @DefaultMessage("Add new user")
    String MELVILOR_CHUSER_ADDNEWUSER();

    @Key("MELVILOR_CHUSER_CONFIRMATION")
    @DefaultMessage("Confirmation")
    String MELVILOR_CHUSER_CONFIRMATION();

    @Key("MELVILOR_CHUSER_COPIED_FROM_USER")
    @DefaultMessage("Copied from user")
    String MELVILOR_CHUSER_COPIED_FROM_USER();

    @Key("MELVILOR_CHUSER_COPY_USER")
    @DefaultMessage("Copy user")
    String MELVILOR_CHUSER_COPY_USER();

    @Key("MELVILOR_CHUSER_CREATED")
    @DefaultMessage("You have successfully created the user")
    String MELVILOR_CHUSER_CREATED();

    @Key("MELVILOR_CHUSER_CREATED_TITLE")
    @DefaultMessage("User created")
    String MELVILOR_CHUSER_CREATED_TITLE();

    @Key("MELVILOR_CHUSER_DELETEUSER")
    @DefaultMessage("Delete user")
    String MELVILOR_CHUSER_DELETEUSER();

    @Key("MELVILOR_CHUSER_DELETE_CONFIRM")
    @DefaultMessage("Are you sure ?")
    String MELVILOR_CHUSER_DELETE_CONFIRM();

    @Key("MELVILOR_CHUSER_DELETE_WARNING")
    @DefaultMessage("You are about to delete a user")
    String MELVILOR_CHUSER_DELETE_WARNING();

    @Key("MELVILOR_CHUSER_EDITUSER")
    @DefaultMessage("Edit user")
    String MELVILOR_CHUSER_EDITUSER();

    @Key("MELVILOR_CHUSER_HAVE_NO_LIST")
    @DefaultMessage("The user doesn't have any lists")
    String MELVILOR_CHUSER_HAVE_NO_LIST();

    @Key("MELVILOR_CHUSER_LISTS")
    @DefaultMessage("Lists")
    String MELVILOR_CHUSER_LISTS();

    @Key("MELVILOR_CHUSER_LIST_FIELDS")
    @DefaultMessage("Fields")
    String MELVILOR_CHUSER_LIST_FIELDS();

    @Key("MELVILOR_CHUSER_LIST_FILTERS")
    @DefaultMessage("Filters")
    String MELVILOR_CHUSER_LIST_FILTERS();

    @Key("MELVILOR_CHUSER_LIST_NAME")
    @DefaultMessage("Name")
    String MELVILOR_CHUSER_LIST_NAME();

    @Key("MELVILOR_CHUSER_LIST_PAGESIZE")
    @DefaultMessage("Page Size")
    String MELVILOR_CHUSER_LIST_PAGESIZE();

    @Key("MELVILOR_CHUSER_LIST_REFRESH")
    @DefaultMessage("Refresh")
    String MELVILOR_CHUSER_LIST_REFRESH();

    @Key("MELVILOR_CHUSER_LIST_SORT")
    @DefaultMessage("Sort")
    String MELVILOR_CHUSER_LIST_SORT();

    @Key("MELVILOR_CHUSER_LIST_STUDYNUM")
    @DefaultMessage("Study num")
    String MELVILOR_CHUSER_LIST_STUDYNUM();

    @Key("MELVILOR_CHUSER_MODIFIED")
    @DefaultMessage("You have successfully modified the user")
    String MELVILOR_CHUSER_MODIFIED();

    @Key("MELVILOR_CHUSER_MODIFIED_TITLE")
    @DefaultMessage("User modified")
    String MELVILOR_CHUSER_MODIFIED_TITLE();

    @Key("MELVILOR_CHUSER_NOLIST")
    @DefaultMessage("No List")
    String MELVILOR_CHUSER_NOLIST();

    @Key("MELVILOR_CHUSER_NOTE")
    @DefaultMessage("Note")
    String MELVILOR_CHUSER_NOTE();

    /**
     * The mixed case of the default text is what users see in any locale that has no translation
     * for this key.
     */
    @Key("MELVILOR_CHUSER_PASSWORD")
    @DefaultMessage("PassWord")
    String MELVILOR_CHUSER_PASSWORD();

    @Key("MELVILOR_CHUSER_PASSWORD_EXPIRATION")
    @DefaultMessage("Password Expiration")
    String MELVILOR_CHUSER_PASSWORD_EXPIRATION();

    @Key("MELVILOR_CHUSER_PLUGINS_CONFIG")
    @DefaultMessage("Plugins Configuration")
    String MELVILOR_CHUSER_PLUGINS_CONFIG();

    @Key("MELVILOR_CHUSER_PM_ADMIN_ONLY")
    @DefaultMessage("Admin only")
    String MELVILOR_CHUSER_PM_ADMIN_ONLY();

    @Key("MELVILOR_CHUSER_PM_AFTER")
    @DefaultMessage("After")
    String MELVILOR_CHUSER_PM_AFTER();

    @Key("MELVILOR_CHUSER_PM_DAYS")
    @DefaultMessage("Days")
    String MELVILOR_CHUSER_PM_DAYS();

    @Key("MELVILOR_CHUSER_PM_EXPIRES")
    @DefaultMessage("Password expires")
    String MELVILOR_CHUSER_PM_EXPIRES();

    @Key("MELVILOR_CHUSER_PM_LOGINS")
    @DefaultMessage("logins")
    String MELVILOR_CHUSER_PM_LOGINS();

    @Key("MELVILOR_CHUSER_PM_NEVER")
    @DefaultMessage("Never")
    String MELVILOR_CHUSER_PM_NEVER();

    @Key("MELVILOR_CHUSER_PM_PASSWORD_CHANGE")
    @DefaultMessage("Password change")
    String MELVILOR_CHUSER_PM_PASSWORD_CHANGE();

    @Key("MELVILOR_CHUSER_PM_PASSWORD_MUST_CHANGE")
    @DefaultMessage("Password must be changed after first login")
    String MELVILOR_CHUSER_PM_PASSWORD_MUST_CHANGE();

    @Key("MELVILOR_CHUSER_PM_REVALIDATED_BY")
    @DefaultMessage("Revalidated by")
    String MELVILOR_CHUSER_PM_REVALIDATED_BY();

    /**
     * &nbsp; is an HTML entity that keeps the two words on one line. It renders as a space only
     * when the text is set as HTML. Translations must use the same form to behave the same way.
     */
    @Key("MELVILOR_CHUSER_RETYPE_PASSWORD")
    @DefaultMessage("Retype&nbsp;PassWord")
    String MELVILOR_CHUSER_RETYPE_PASSWORD();

    @Key("MELVILOR_CHUSER_START_PAGE")
    @DefaultMessage("Default Start page")
    String MELVILOR_CHUSER_START_PAGE();

    @Key("MELVILOR_CHUSER_UNLOCK_NOUSER")
    @DefaultMessage("There is no locked user among the selected ones")
    String MELVILOR_CHUSER_UNLOCK_NOUSER();

    @Key("MELVILOR_CHUSER_UNLOCK_WARNING")
    @DefaultMessage("You are about to unlock a user")
    String MELVILOR_CHUSER_UNLOCK_WARNING();

    /**
     * The plural wording goes with a list of users that the caller shows after it.
     * MELVILOR_CHUSER_UNLOCK_WARNING is the single-user form, and the caller picks between them by
     * count.
     */
    @Key("MELVILOR_CHUSER_UNLOCK_WARNING_PLURAL")
    @DefaultMessage("You are about to unlock the following users")
    String MELVILOR_CHUSER_UNLOCK_WARNING_PLURAL();

    @Key("MELVILOR_CHUSER_USER")
    @DefaultMessage("User")
    String MELVILOR_CHUSER_USER();

    @Key("MELVILOR_COPY_ALL_PRINT_LAYOUT")
    @DefaultMessage("Copy All Print Layouts and default settings")
    String MELVILOR_COPY_ALL_PRINT_LAYOUT();

    @Key("MELVILOR_COPY_CALENDAR_SETTINGS")
    @DefaultMessage("Calendar settings")
    String MELVILOR_COPY_CALENDAR_SETTINGS();
}
