package com.calretro.pacs.modules.gwt.localize.shared;

public interface Messages extends com.google.gwt.i18n.client.Messages {

	@DefaultMessage("unrecognized file")
	@Key("JSPUTIL_SPLITTER_UNRECOGNIZED_FILE")
	String JSPUTIL_SPLITTER_UNRECOGNIZED_FILE();

	/**
	 * The key is used exactly as spelled, and locale files look it up by that spelling. Renaming
	 * the key or the method detaches existing translations.
	 */
	@DefaultMessage("presentation state file")
	@Key("JSUPTIL_SPLITTER_PRESENTATION_STATE_FILE")
	String JSUPTIL_SPLITTER_PRESENTATION_STATE_FILE();

	@DefaultMessage("The report contains an addendum")
	@Key("LABEL_ADDENDUMINDICATORMACRO_REPORT_CONTAINS_ADDENDUM")
	String LABEL_ADDENDUMINDICATORMACRO_REPORT_CONTAINS_ADDENDUM();

	@DefaultMessage("Collapse group")
	@Key("LAYOUT_COLLAPSE_GROUP")
	String LAYOUT_COLLAPSE_GROUP();

	@DefaultMessage("Expand group")
	@Key("LAYOUT_EXPAND_GROUP")
	String LAYOUT_EXPAND_GROUP();

	@DefaultMessage("Add record")
	@Key("LAYOUT_MACRO_BUTTON_RECORDOPERADD_RECORD")
	String LAYOUT_MACRO_BUTTON_RECORDOPERADD_RECORD();

	@DefaultMessage("Delete record")
	@Key("LAYOUT_MACRO_BUTTON_RECORDOPERDEL_RECORD")
	String LAYOUT_MACRO_BUTTON_RECORDOPERDEL_RECORD();

	@DefaultMessage("Select value")
	@Key("LAYOUT_MACRO_INPUT_POPUP_SELECTOR")
	String LAYOUT_MACRO_INPUT_POPUP_SELECTOR();

	/**
	 * This is a sentence without a subject. It reads correctly only after the offending ID has
	 * been placed in front of it.
	 */
	@DefaultMessage("is a reserved ID, please change it.")
	@Key("LDAPCONFIGVALIDATOR_ID_RESERVED")
	String LDAPCONFIGVALIDATOR_ID_RESERVED();

	@DefaultMessage("Search Base")
	@Key("LDAP_CONFIG_BASE")
	String LDAP_CONFIG_BASE();

	@DefaultMessage("Search Bind")
	@Key("LDAP_CONFIG_BIND")
	String LDAP_CONFIG_BIND();

	@DefaultMessage("You are about to delete an LDAP Configuration")
	@Key("LDAP_CONFIG_DELETE_MSG")
	String LDAP_CONFIG_DELETE_MSG();

	@DefaultMessage("LDAP configuration ID already exists")
	@Key("LDAP_CONFIG_EXISTS")
	String LDAP_CONFIG_EXISTS();

	@DefaultMessage("UID Filter")
	@Key("LDAP_CONFIG_FILTER")
	String LDAP_CONFIG_FILTER();

	@DefaultMessage("Configuration ID")
	@Key("LDAP_CONFIG_ID")
	String LDAP_CONFIG_ID();

	@DefaultMessage("LDAP configuration ID does not exist")
	@Key("LDAP_CONFIG_NOT_EXISTING")
	String LDAP_CONFIG_NOT_EXISTING();

	@DefaultMessage("Search Password")
	@Key("LDAP_CONFIG_PASSWORD")
	String LDAP_CONFIG_PASSWORD();

	@DefaultMessage("Add LDAP configuration")
	@Key("LDAP_CONFIG_TITLE_ADD")
	String LDAP_CONFIG_TITLE_ADD();

	@DefaultMessage("Edit LDAP configuration")
	@Key("LDAP_CONFIG_TITLE_EDIT")
	String LDAP_CONFIG_TITLE_EDIT();

	@DefaultMessage("Server URI")
	@Key("LDAP_CONFIG_URI")
	String LDAP_CONFIG_URI();

	@DefaultMessage("Configuration ID is empty")
	@Key("LDAP_ID_EMPTY")
	String LDAP_ID_EMPTY();

	/**
	 * {0} receives the list of permitted extra characters as one preformatted string.
	 */
	@DefaultMessage("Invalid character in Configuration ID. Valid characters are letters, numbers and {0}")
	@Key("LDAP_ID_INVALID")
	String LDAP_ID_INVALID(String validCharacters);

	@DefaultMessage("Configuration ID cannot be reserved word {0}")
	@Key("LDAP_ID_RESERVED")
	String LDAP_ID_RESERVED(String reservedWord);

	@DefaultMessage("Server URI is empty")
	@Key("LDAP_URI_EMPTY")
	String LDAP_URI_EMPTY();

	@DefaultMessage("Invalid character in Server URI. Valid characters are letters, numbers and {0}")
	@Key("LDAP_URI_INVALID")
	String LDAP_URI_INVALID(String validCharacters);

	@DefaultMessage("Make a copy")
	@Key("LINK_FORM_MAKE_COPY")
	String LINK_FORM_MAKE_COPY();

	@DefaultMessage("Make a shortcut")
	@Key("LINK_FORM_MAKE_SHORTCUT")
	String LINK_FORM_MAKE_SHORTCUT();

	@DefaultMessage("New")
	@Key("LINK_FORM_NEW")
	String LINK_FORM_NEW();

	@DefaultMessage("Existing folder")
	@Key("LINK_FORM_TARGET_EXISTING")
	String LINK_FORM_TARGET_EXISTING();

	@DefaultMessage("Existing folder of {0}")
	@Key("LINK_FORM_TARGET_EXISTING_USER")
	String LINK_FORM_TARGET_EXISTING_USER(String userName);

	@DefaultMessage("New Folder")
	@Key("LINK_FORM_TARGET_NEW_FOLDER")
	String LINK_FORM_TARGET_NEW_FOLDER();

	@DefaultMessage("Work list")
	@Key("LINK_FORM_TARGET_WORKLIST")
	String LINK_FORM_TARGET_WORKLIST();

	@DefaultMessage("Create Copy/Shortcut to")
	@Key("LINK_FORM_TITLE")
	String LINK_FORM_TITLE();

	@DefaultMessage("User")
	@Key("LINK_FORM_USER")
	String LINK_FORM_USER();

	/**
	 * Both arguments are Strings, so the caller formats the number. For example, ("Patient name",
	 * "64") gives "Patient name filter value is too long. Maximum field length is 64 characters."
	 */
	@DefaultMessage("{0} filter value is too long. Maximum field length is {1} characters.")
	@Key("LISTDB_SAVELIST_TOOLONG")
	String LISTDB_SAVELIST_TOOLONG(String filterName, String maxLength);

	@DefaultMessage("Default")
	@Key("LISTSTOPCELL_DEFAULT")
	String LISTSTOPCELL_DEFAULT();

	@DefaultMessage("Group's lists")
	@Key("LISTSTOPCELL_GROUPS_LISTS")
	String LISTSTOPCELL_GROUPS_LISTS();

	@DefaultMessage("Unnamed")
	@Key("LISTSTOPCELL_UNNAMED")
	String LISTSTOPCELL_UNNAMED();

	@DefaultMessage("{0}'s lists")
	@Key("LISTSTOPCELL_USERS_LIST")
	String LISTSTOPCELL_USERS_LIST(String userName);

	@DefaultMessage("Archive filter")
	@Key("LIST_SAVE_FORM_ARCHIVE_FILTER")
	String LIST_SAVE_FORM_ARCHIVE_FILTER();

	@DefaultMessage("Default")
	@Key("LIST_SAVE_FORM_DEFAULT")
	String LIST_SAVE_FORM_DEFAULT();

	@DefaultMessage("Global restriction")
	@Key("LIST_SAVE_FORM_GLOBAL_RESTRICTION")
	String LIST_SAVE_FORM_GLOBAL_RESTRICTION();

	@DefaultMessage("Group global restriction")
	@Key("LIST_SAVE_FORM_GROUP_GLOBAL_RESTRICTION")
	String LIST_SAVE_FORM_GROUP_GLOBAL_RESTRICTION();

	@DefaultMessage("New")
	@Key("LIST_SAVE_FORM_NEW")
	String LIST_SAVE_FORM_NEW();

	@DefaultMessage("Prefetch")
	@Key("LIST_SAVE_FORM_PREFETCH")
	String LIST_SAVE_FORM_PREFETCH();

	@DefaultMessage("Prefetch thumbnails")
	@Key("LIST_SAVE_FORM_PREFETCH_THUMBNAILS")
	String LIST_SAVE_FORM_PREFETCH_THUMBNAILS();

	@DefaultMessage("Save list as")
	@Key("LIST_SAVE_FORM_SAVEAS")
	String LIST_SAVE_FORM_SAVEAS();

	@DefaultMessage("List Orders")
	@Key("LIST_SCHEDULER_ORDER_PLURAL")
	String LIST_SCHEDULER_ORDER_PLURAL();

	@DefaultMessage("Loading...")
	@Key("LOADING_MSG")
	String LOADING_MSG();

	/**
	 * Like the LDAP reserved-ID text, this needs the rejected name placed before it.
	 */
	@DefaultMessage("is a reserved Name, it must be changed.")
	@Key("LOCATIONVALIDATOR_NAME_RESERVED")
	String LOCATIONVALIDATOR_NAME_RESERVED();

	@DefaultMessage("You are about to delete a Location")
	@Key("LOCATION_DELETE_MSG")
	String LOCATION_DELETE_MSG();

	@DefaultMessage("Locked by")
	@Key("LOCKED_BY")
	String LOCKED_BY();

	@DefaultMessage("Locked by {0}")
	@Key("LOCKED_BY_NAME")
	String LOCKED_BY_NAME(String userName);

	@DefaultMessage("Locked by you")
	@Key("LOCKED_BY_YOU")
	String LOCKED_BY_YOU();

	/**
	 * {1} is the lock time as text the caller has already formatted. It follows the user name
	 * after a single space.
	 */
	@DefaultMessage("Breaking the lock placed by {0} {1}")
	@Key("LOCK_BREAK_CONFIRM")
	String LOCK_BREAK_CONFIRM(String userName, String lockTime);

	/**
	 * The text begins with an HTML paragraph tag, so it renders as a separate paragraph only where
	 * the caller inserts it as HTML.
	 */
	@DefaultMessage("<P>Break the lock ?")
	@Key("LOCK_LOCKED_IS_BREAK")
	String LOCK_LOCKED_IS_BREAK();

	@DefaultMessage("Please contact your administrator")
	@Key("LOGFORM_CONTACT_ADMIN")
	String LOGFORM_CONTACT_ADMIN();

	/**
	 * The days count arrives as a String. The <BR> breaks the line only when the result is
	 * rendered as HTML.
	 */
	@DefaultMessage("Your server license will expire in {0} days<BR>Please contact your administrator")
	@Key("LOGFORM_PB_LICENSE_EXPIRE")
	String LOGFORM_PB_LICENSE_EXPIRE(String days);

	@DefaultMessage("Your server license has expired. All users will be refused access in {0} days")
	@Key("LOGFORM_PB_LICENSE_HAS_EXPIRED")
	String LOGFORM_PB_LICENSE_HAS_EXPIRED(String days);

	@DefaultMessage("Acknowledgement needed")
	@Key("LOGIN_ACKNOWLEDGEMENT_NEEDED")
	String LOGIN_ACKNOWLEDGEMENT_NEEDED();

	/**
	 * The color and line break come from inline HTML, so shown as plain text the tags would appear
	 * literally.
	 */
	@DefaultMessage("<FONT color=\"red\">Login failed</FONT><BR>Please try again.")
	@Key("LOGIN_FAILED")
	String LOGIN_FAILED();

	@DefaultMessage("Welcome to {0} <BR>Please change the password you got from System Administrator for further logins.")
	@Key("LOGIN_FIRST_TIME_NEW_PASSWORD_MESSAGE")
	String LOGIN_FIRST_TIME_NEW_PASSWORD_MESSAGE(String productName);

	/**
	 * The trailing space belongs to the message and is returned with it.
	 */
	@DefaultMessage("Welcome to {0} ")
	@Key("LOGIN_FIRST_TIME_NEW_PASSWORD_TITLE")
	String LOGIN_FIRST_TIME_NEW_PASSWORD_TITLE(String productName);

	@DefaultMessage("Login attempt for a locked user, username is {0} and caller IP is {1}")
	@Key("LOGIN_INTO_LOCKED")
	String LOGIN_INTO_LOCKED(String userName, String callerIp);

	/**
	 * This is a lowercase fragment with no sentence around it, meant to be embedded in a longer
	 * text.
	 */
	@DefaultMessage("locked for {0} minutes")
	@Key("LOGIN_LOCKED_FOR")
	String LOGIN_LOCKED_FOR(String minutes);

	/**
	 * The trailing space is part of the returned fragment.
	 */
	@DefaultMessage("locked forever ")
	@Key("LOGIN_LOCKED_FOREVER")
	String LOGIN_LOCKED_FOREVER();

	@DefaultMessage("The system is in a mixed mode state, and you are logging into a Version-8 child. Some functionality is not available from the current server. It's strongly recommended to terminate the user session and log in from the top-most server in the dotcom.")
	@Key("LOGIN_MIXED_MODE")
	String LOGIN_MIXED_MODE();

	/**
	 * The three numbered parts each resolve separately, and each locale must translate all of
	 * them.
	 */
	@DefaultMessage("Someone tried to login to your account from a new workstation. If it wasn't you, please notify your system administrator. Do not reply to this message.")
	@Key("LOGIN_MULTILEVEL_AUTH_MESS1")
	String LOGIN_MULTILEVEL_AUTH_MESS1();

	@DefaultMessage("To login, please enter the code below in the confirmation window:")
	@Key("LOGIN_MULTILEVEL_AUTH_MESS2")
	String LOGIN_MULTILEVEL_AUTH_MESS2();

	@DefaultMessage("The code will expire in an hour.")
	@Key("LOGIN_MULTILEVEL_AUTH_MESS3")
	String LOGIN_MULTILEVEL_AUTH_MESS3();

	@DefaultMessage("Login confirmation")
	@Key("LOGIN_MULTILEVEL_AUTH_MESSAGE_TITLE")
	String LOGIN_MULTILEVEL_AUTH_MESSAGE_TITLE();

	@DefaultMessage("Your password has been expired. Please change your password.")
	@Key("LOGIN_PASSWORD_EXPIRED_MESSAGE")
	String LOGIN_PASSWORD_EXPIRED_MESSAGE();

	@DefaultMessage("Login Expired")
	@Key("LOGIN_PASSWORD_EXPIRED_TITLE")
	String LOGIN_PASSWORD_EXPIRED_TITLE();

	@DefaultMessage("User {0} is locked because of {1} failed login attempts. (caller IP is {2})")
	@Key("LOGIN_USERLOCKED_ATTEMPTS")
	String LOGIN_USERLOCKED_ATTEMPTS(String userName, String attempts, String callerIp);

	@DefaultMessage("The account is locked. Contact your system administrator to restore the account.")
	@Key("LOGIN_USERLOCKED_MANUAL")
	String LOGIN_USERLOCKED_MANUAL();

	/**
	 * {0} is a minute count passed as text.
	 */
	@DefaultMessage("The account is locked for {0} minutes because of too many failed attempts. Contact your system administrator to restore the account or try again later.")
	@Key("LOGIN_USERLOCKED_MINUTES")
	String LOGIN_USERLOCKED_MINUTES(String minutes);

	@DefaultMessage("The account is locked because of too many failed attempts. Contact your system administrator to restore the account.")
	@Key("LOGIN_USERLOCKED_PERMANENT")
	String LOGIN_USERLOCKED_PERMANENT();

	/**
	 * {0} receives every user name as one string already joined by the caller.
	 */
	@DefaultMessage("The following users were locked: {0}")
	@Key("LOGIN_USER_LOCK")
	String LOGIN_USER_LOCK(String userNames);

	@DefaultMessage("The following users were unlocked: {0}")
	@Key("LOGIN_USER_UNLOCK")
	String LOGIN_USER_UNLOCK(String userNames);

	@DefaultMessage("Cancel media creation / Delete media")
	@Key("MCS_BUTTON_DELETE")
	String MCS_BUTTON_DELETE();

	@DefaultMessage("Download media file")
	@Key("MCS_BUTTON_DOWNLOAD")
	String MCS_BUTTON_DOWNLOAD();

	@DefaultMessage("View log")
	@Key("MCS_BUTTON_VIEW_LOG")
	String MCS_BUTTON_VIEW_LOG();

	@DefaultMessage("Progress")
	@Key("MCS_PROGRESS_LABEL")
	String MCS_PROGRESS_LABEL();

	@DefaultMessage("Media Log")
	@Key("MCS_VIEW_LOG")
	String MCS_VIEW_LOG();

	@DefaultMessage("Primary Study")
	@Key("MERGESTUDIES_PRIMARY_STUDY")
	String MERGESTUDIES_PRIMARY_STUDY();

	@DefaultMessage("Studies cannot be loaded!")
	@Key("MERGESTUDY_ERROR_CANT_LOAD")
	String MERGESTUDY_ERROR_CANT_LOAD();

	@DefaultMessage("Merge original studies")
	@Key("MERGE_ALT_TEXT_MERGE_ORIGINAL")
	String MERGE_ALT_TEXT_MERGE_ORIGINAL();

	@DefaultMessage("Merge Error")
	@Key("MERGE_ERROR_TITLE")
	String MERGE_ERROR_TITLE();

	@DefaultMessage("Study is locked by {0} {1}")
	@Key("MERGE_PROBLEM_LOCKED")
	String MERGE_PROBLEM_LOCKED(String userName, String lockTime);

	@DefaultMessage("Study is read-only")
	@Key("MERGE_PROBLEM_READONLY")
	String MERGE_PROBLEM_READONLY();

	@DefaultMessage("Shortcuts cannot be merged")
	@Key("MERGE_PROBLEM_SHORTCUT")
	String MERGE_PROBLEM_SHORTCUT();

	@DefaultMessage("Click on Continue to merge the original studies or click on Cancel to cancel merge.")
	@Key("MERGE_SHORTCUT_REDIRECT_QUESTION")
	String MERGE_SHORTCUT_REDIRECT_QUESTION();

	@DefaultMessage("deleted group")
	@Key("MESSAGING_DELETED_GROUP")
	String MESSAGING_DELETED_GROUP();

	@DefaultMessage("deleted user")
	@Key("MESSAGING_DELETED_USER")
	String MESSAGING_DELETED_USER();
}
