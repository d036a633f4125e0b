package com.calretro.pacs.modules.gwt.localize.shared;

/**
 * Localized messages of the web client, each looked up by its resource key.
 */
public interface Messages extends com.google.gwt.i18n.client.Messages 
{
	  @DefaultMessage("Scan Attachment")
	  @Key("EPSERV_LISTACTION_STUDY_SCAN_DOCUMENT")
	  String EPSERV_LISTACTION_STUDY_SCAN_DOCUMENT();

	  @DefaultMessage("Split Study")
	  @Key("EPSERV_LISTACTION_STUDY_SPLIT")
	  String EPSERV_LISTACTION_STUDY_SPLIT();

	  @DefaultMessage("Upload Attachment")
	  @Key("EPSERV_LISTACTION_STUDY_UPLOAD_ATTACHMENT")
	  String EPSERV_LISTACTION_STUDY_UPLOAD_ATTACHMENT();

	  @DefaultMessage("Open in Diagnostic WebViewer")
	  @Key("EPSERV_LISTACTION_STUDY_WEBVIEWER_DIAG_OPEN")
	  String EPSERV_LISTACTION_STUDY_WEBVIEWER_DIAG_OPEN();

	  @DefaultMessage("Open with Priors in Diagnostic WebViewer")
	  @Key("EPSERV_LISTACTION_STUDY_WEBVIEWER_DIAG_WITHPRIORS_OPEN")
	  String EPSERV_LISTACTION_STUDY_WEBVIEWER_DIAG_WITHPRIORS_OPEN();

	  @DefaultMessage("Open in WebViewer")
	  @Key("EPSERV_LISTACTION_STUDY_WEBVIEWER_OPEN")
	  String EPSERV_LISTACTION_STUDY_WEBVIEWER_OPEN();

	  @DefaultMessage("Open in Desktop Viewer")
	  @Key("EPSERV_LISTACTION_STUDY_WORKSTATION_OPEN")
	  String EPSERV_LISTACTION_STUDY_WORKSTATION_OPEN();

	  @DefaultMessage("Ungroup")
	  @Key("EPSERV_LISTACTION_UNGROUP")
	  String EPSERV_LISTACTION_UNGROUP();

	  @DefaultMessage("Delete User")
	  @Key("EPSERV_LISTACTION_USER_DELETE")
	  String EPSERV_LISTACTION_USER_DELETE();

	  @DefaultMessage("Edit User")
	  @Key("EPSERV_LISTACTION_USER_EDIT")
	  String EPSERV_LISTACTION_USER_EDIT();

	  @DefaultMessage("Login Information")
	  @Key("EPSERV_LISTACTION_USER_LOGIN")
	  String EPSERV_LISTACTION_USER_LOGIN();

	  @DefaultMessage("Lock/Unlock User")
	  @Key("EPSERV_LISTACTION_USER_UNLOCK")
	  String EPSERV_LISTACTION_USER_UNLOCK();

	  @DefaultMessage("Manage Viewer Profile")
	  @Key("EPSERV_LISTACTION_VIEWERPROFILE")
	  String EPSERV_LISTACTION_VIEWERPROFILE();

	  @DefaultMessage("View list")
	  @Key("EPSERV_LISTACTION_VIEW_LIST")
	  String EPSERV_LISTACTION_VIEW_LIST();

	  @DefaultMessage("Back")
	  @Key("EPSERV_LOGINWINDOW_BACK_BUTTON_TEXT")
	  String EPSERV_LOGINWINDOW_BACK_BUTTON_TEXT();

	  /**
	   * This wording is shared with EPSERV_LOGINWINDOW_ERROR_SERVER and
	   * EPSERV_LOGINWINDOW_ERROR_SESSION_NOTFOUND. The keys stay separate so each case can get its
	   * own translation, and so callers can still tell the cases apart. Merging them would drop
	   * per-locale differences.
	   */
	  @DefaultMessage("Your session is invalid.")
	  @Key("EPSERV_LOGINWINDOW_ERROR_ADDRESS_DOESNT_MATCH")
	  String EPSERV_LOGINWINDOW_ERROR_ADDRESS_DOESNT_MATCH();

	  @DefaultMessage("Login failed! Please try again.")
	  @Key("EPSERV_LOGINWINDOW_ERROR_LOGIN_FAILED")
	  String EPSERV_LOGINWINDOW_ERROR_LOGIN_FAILED();

	  @DefaultMessage("Please log in.")
	  @Key("EPSERV_LOGINWINDOW_ERROR_LOGIN_REQUIRED")
	  String EPSERV_LOGINWINDOW_ERROR_LOGIN_REQUIRED();

	  @DefaultMessage("Internal authentication failure.")
	  @Key("EPSERV_LOGINWINDOW_ERROR_SECURITY")
	  String EPSERV_LOGINWINDOW_ERROR_SECURITY();

	  /**
	   * Shares its default text with the address mismatch and session not found keys, but is
	   * translated independently under its own key.
	   */
	  @DefaultMessage("Your session is invalid.")
	  @Key("EPSERV_LOGINWINDOW_ERROR_SERVER")
	  String EPSERV_LOGINWINDOW_ERROR_SERVER();

	  @DefaultMessage("Your session has expired.")
	  @Key("EPSERV_LOGINWINDOW_ERROR_SESSION_EXPIRED")
	  String EPSERV_LOGINWINDOW_ERROR_SESSION_EXPIRED();

	  /**
	   * Shares its default text with two other login errors and is kept as a separate key for the
	   * same reason.
	   */
	  @DefaultMessage("Your session is invalid.")
	  @Key("EPSERV_LOGINWINDOW_ERROR_SESSION_NOTFOUND")
	  String EPSERV_LOGINWINDOW_ERROR_SESSION_NOTFOUND();

	  /**
	   * This text contains non-ASCII symbols. The source file must be compiled with the encoding
	   * the GWT compiler expects, or the symbols come out garbled.
	   */
	  @DefaultMessage("©2013 Northwind Imaging®")
	  @Key("EPSERV_LOGINWINDOW_FOOTER")
	  String EPSERV_LOGINWINDOW_FOOTER();

	  @DefaultMessage("I forgot")
	  @Key("EPSERV_LOGINWINDOW_FORGOTTEN")
	  String EPSERV_LOGINWINDOW_FORGOTTEN();

	  @DefaultMessage("Log In")
	  @Key("EPSERV_LOGINWINDOW_LOGIN_BUTTON_TEXT")
	  String EPSERV_LOGINWINDOW_LOGIN_BUTTON_TEXT();

	  @DefaultMessage("Invalid confirmation code")
	  @Key("EPSERV_LOGINWINDOW_MULTILEVEL_AUTH_INVALIDCODE")
	  String EPSERV_LOGINWINDOW_MULTILEVEL_AUTH_INVALIDCODE();

	  /**
	   * Any apostrophe added here must be doubled, because single quotes are treated as quoting
	   * characters in message patterns.
	   */
	  @DefaultMessage("Multilevel login is not possible. Please contact your system administrator.")
	  @Key("EPSERV_LOGINWINDOW_MULTILEVEL_AUTH_NOTPOSSIBLE")
	  String EPSERV_LOGINWINDOW_MULTILEVEL_AUTH_NOTPOSSIBLE();

	  @DefaultMessage("Choose where to send confirmation code.")
	  @Key("EPSERV_LOGINWINDOW_MULTILEVEL_CHOOSETARGET")
	  String EPSERV_LOGINWINDOW_MULTILEVEL_CHOOSETARGET();

	  /**
	   * Each sentence here is a single message, so translators may reorder it freely. Splitting it
	   * across keys would fix the sentence order for every locale.
	   */
	  @DefaultMessage("The confirmation code was sent to the chosen destination. Enter the received code.")
	  @Key("EPSERV_LOGINWINDOW_MULTILEVEL_CONFIRMCODE")
	  String EPSERV_LOGINWINDOW_MULTILEVEL_CONFIRMCODE();

	  @DefaultMessage("New password")
	  @Key("EPSERV_LOGINWINDOW_NEW_PASSWORD")
	  String EPSERV_LOGINWINDOW_NEW_PASSWORD();

	  @DefaultMessage("Location")
	  @Key("EPSERV_LOGINWINDOW_NEW_PASSWORD_LOCATION")
	  String EPSERV_LOGINWINDOW_NEW_PASSWORD_LOCATION();

	  @DefaultMessage("Password")
	  @Key("EPSERV_LOGINWINDOW_PASSWORD")
	  String EPSERV_LOGINWINDOW_PASSWORD();

	  @DefaultMessage("Your password must be changed")
	  @Key("EPSERV_LOGINWINDOW_PASSWORD_CHANGE")
	  String EPSERV_LOGINWINDOW_PASSWORD_CHANGE();

	  @DefaultMessage("Change")
	  @Key("EPSERV_LOGINWINDOW_PASSWORD_CHANGE_BUTTON")
	  String EPSERV_LOGINWINDOW_PASSWORD_CHANGE_BUTTON();

	  /**
	   * {0} takes the first and only parameter, username. A translation that drops the placeholder
	   * shows no name. A translation that adds {1} has no argument to fill it.
	   */
	  @DefaultMessage("Do you want to reset the password for user {0}?")
	  @Key("EPSERV_LOGINWINDOW_PASSWORD_RESET_CONFIRM")
	  String EPSERV_LOGINWINDOW_PASSWORD_RESET_CONFIRM(String username);

	  /**
	   * This text has no placeholders, so callers pass no arguments. Adding {0} later requires
	   * adding a matching method parameter.
	   */
	  @DefaultMessage("Password reset cannot be initiated because the user has no e-mail address stored. Contact support for further assistance.")
	  @Key("EPSERV_LOGINWINDOW_PASSWORD_RESET_NOMAIL")
	  String EPSERV_LOGINWINDOW_PASSWORD_RESET_NOMAIL();

	  @DefaultMessage("Username must be provided first.")
	  @Key("EPSERV_LOGINWINDOW_PASSWORD_RESET_NOUSER")
	  String EPSERV_LOGINWINDOW_PASSWORD_RESET_NOUSER();

	  /**
	   * The {0} placeholder is filled with the username argument by its position. Any literal
	   * apostrophe added to this text must be written as two, and any literal brace must be
	   * quoted, because GWT parses default messages with MessageFormat syntax.
	   */
	  @DefaultMessage("An email for creating a new password for user {0} has been sent by e-mail. If you do not see the password reset email within 5 - 10 minutes, check your spam folder.")
	  @Key("EPSERV_LOGINWINDOW_PASSWORD_RESET_SENT")
	  String EPSERV_LOGINWINDOW_PASSWORD_RESET_SENT(String username);

	  @DefaultMessage("Send")
	  @Key("EPSERV_LOGINWINDOW_SEND_BUTTON_TEXT")
	  String EPSERV_LOGINWINDOW_SEND_BUTTON_TEXT();

	  @DefaultMessage("Username")
	  @Key("EPSERV_LOGINWINDOW_USERNAME")
	  String EPSERV_LOGINWINDOW_USERNAME();

	  @DefaultMessage("Log in to your account")
	  @Key("EPSERV_LOGINWINDOW_WINDOW_TITLE")
	  String EPSERV_LOGINWINDOW_WINDOW_TITLE();

	  @DefaultMessage("Login state")
	  @Key("EPSERV_LOGIN_STATE")
	  String EPSERV_LOGIN_STATE();

	  @DefaultMessage("Are you sure you want to sign off?")
	  @Key("EPSERV_LOGOUT_QUESTION")
	  String EPSERV_LOGOUT_QUESTION();

	  /**
	   * This title pairs with EPSERV_LOGOUT_QUESTION in the same dialog, so the two should be
	   * translated together to keep the tone consistent.
	   */
	  @DefaultMessage("Confirmation")
	  @Key("EPSERV_LOGOUT_WINDOW_TITLE")
	  String EPSERV_LOGOUT_WINDOW_TITLE();

	  @DefaultMessage("Male")
	  @Key("EPSERV_MALE")
	  String EPSERV_MALE();

	  @DefaultMessage("About Northwind Imaging")
	  @Key("EPSERV_MENUITEM_ABOUT")
	  String EPSERV_MENUITEM_ABOUT();

	  @DefaultMessage("Accounting")
	  @Key("EPSERV_MENUITEM_ACCOUNTING")
	  String EPSERV_MENUITEM_ACCOUNTING();

	  @DefaultMessage("Administration")
	  @Key("EPSERV_MENUITEM_ADMINISTRATION")
	  String EPSERV_MENUITEM_ADMINISTRATION();

	  @DefaultMessage("Contact Us")
	  @Key("EPSERV_MENUITEM_CONTACTUS")
	  String EPSERV_MENUITEM_CONTACTUS();

	  @DefaultMessage("Corrections")
	  @Key("EPSERV_MENUITEM_CORRECTIONS_EXPIRED")
	  String EPSERV_MENUITEM_CORRECTIONS_EXPIRED();

	  @DefaultMessage("Corrections - Matching Studies ")
	  @Key("EPSERV_MENUITEM_CORRECTIONS_MATCHING")
	  String EPSERV_MENUITEM_CORRECTIONS_MATCHING();

	  @DefaultMessage("Dashboard")
	  @Key("EPSERV_MENUITEM_DASHBOARD")
	  String EPSERV_MENUITEM_DASHBOARD();

	  @DefaultMessage("Devices")
	  @Key("EPSERV_MENUITEM_DEVICES")
	  String EPSERV_MENUITEM_DEVICES();

	  @DefaultMessage("Directions")
	  @Key("EPSERV_MENUITEM_DIRECTIONS")
	  String EPSERV_MENUITEM_DIRECTIONS();

	  @DefaultMessage("Document Types")
	  @Key("EPSERV_MENUITEM_DOCTYPES")
	  String EPSERV_MENUITEM_DOCTYPES();

	  @DefaultMessage("Documents")
	  @Key("EPSERV_MENUITEM_DOCUMENTS")
	  String EPSERV_MENUITEM_DOCUMENTS();

	  @DefaultMessage("Archive")
	  @Key("EPSERV_MENUITEM_EXTERNAL")
	  String EPSERV_MENUITEM_EXTERNAL();

	  @DefaultMessage("Folders")
	  @Key("EPSERV_MENUITEM_FOLDERS")
	  String EPSERV_MENUITEM_FOLDERS();

	  @DefaultMessage("Order Grouping")
	  @Key("EPSERV_MENUITEM_GROUPORDERS")
	  String EPSERV_MENUITEM_GROUPORDERS();

	  @DefaultMessage("User Groups")
	  @Key("EPSERV_MENUITEM_GROUPS")
	  String EPSERV_MENUITEM_GROUPS();

	  @DefaultMessage("Help")
	  @Key("EPSERV_MENUITEM_HELP")
	  String EPSERV_MENUITEM_HELP();

	  @DefaultMessage("Logout my other sessions")
	  @Key("EPSERV_MENUITEM_KICK_OTHER_SESSIONS")
	  String EPSERV_MENUITEM_KICK_OTHER_SESSIONS();

	  @DefaultMessage("Switch between dark and light scheme")
	  @Key("EPSERV_MENUITEM_LIGHTDARKSWITCH")
	  String EPSERV_MENUITEM_LIGHTDARKSWITCH();

	  @DefaultMessage("")
	  @Key("EPSERV_MENUITEM_LINKEDPAGE")
	  String EPSERV_MENUITEM_LINKEDPAGE();

	  @DefaultMessage("Log out")
	  @Key("EPSERV_MENUITEM_LOGOUT")
	  String EPSERV_MENUITEM_LOGOUT();

	  @DefaultMessage("Logs")
	  @Key("EPSERV_MENUITEM_LOGS")
	  String EPSERV_MENUITEM_LOGS();

	  @DefaultMessage("Media Export")
	  @Key("EPSERV_MENUITEM_MEDIACREATION")
	  String EPSERV_MENUITEM_MEDIACREATION();

	  @DefaultMessage("Media Import")
	  @Key("EPSERV_MENUITEM_MEDIAIMPORT")
	  String EPSERV_MENUITEM_MEDIAIMPORT();

	  @DefaultMessage("Messages")
	  @Key("EPSERV_MENUITEM_MESSAGES")
	  String EPSERV_MENUITEM_MESSAGES();

	  @DefaultMessage("Setup windows")
	  @Key("EPSERV_MENUITEM_MULTIMONITOR")
	  String EPSERV_MENUITEM_MULTIMONITOR();

	  @DefaultMessage("Study Cleanup")
	  @Key("EPSERV_MENUITEM_NUKEDSTUDIES")
	  String EPSERV_MENUITEM_NUKEDSTUDIES();

	  @DefaultMessage("Old Server Settings")
	  @Key("EPSERV_MENUITEM_OLD_SERVER_SETTINGS")
	  String EPSERV_MENUITEM_OLD_SERVER_SETTINGS();

	  /**
	   * Entries under Other Lists repeat the plain menu labels with a prefix. They are separate
	   * keys, so changing a plain label does not update its prefixed form.
	   */
	  @DefaultMessage("Other Lists - Expired Orders")
	  @Key("EPSERV_MENUITEM_OTHERLISTS_CORRECTIONS_EXPIRED")
	  String EPSERV_MENUITEM_OTHERLISTS_CORRECTIONS_EXPIRED();

	  @DefaultMessage("Other Lists - Matching Studies")
	  @Key("EPSERV_MENUITEM_OTHERLISTS_CORRECTIONS_MATCHING")
	  String EPSERV_MENUITEM_OTHERLISTS_CORRECTIONS_MATCHING();

	  @DefaultMessage("Other Lists - Folders")
	  @Key("EPSERV_MENUITEM_OTHERLISTS_FOLDERS")
	  String EPSERV_MENUITEM_OTHERLISTS_FOLDERS();

	  @DefaultMessage("Other Lists - Order Groups")
	  @Key("EPSERV_MENUITEM_OTHERLISTS_GROUPORDERS")
	  String EPSERV_MENUITEM_OTHERLISTS_GROUPORDERS();

	  @DefaultMessage("Other Lists - Groups")
	  @Key("EPSERV_MENUITEM_OTHERLISTS_GROUPS")
	  String EPSERV_MENUITEM_OTHERLISTS_GROUPS();

	  @DefaultMessage("Other Lists - Logs")
	  @Key("EPSERV_MENUITEM_OTHERLISTS_LOGS")
	  String EPSERV_MENUITEM_OTHERLISTS_LOGS();

	  @DefaultMessage("Other Lists - Users")
	  @Key("EPSERV_MENUITEM_OTHERLISTS_USERS")
	  String EPSERV_MENUITEM_OTHERLISTS_USERS();

	  /**
	   * The key ends in WORKLIST, but the text is the bare Other Lists heading that the prefixed
	   * entries above build on.
	   */
	  @DefaultMessage("Other Lists")
	  @Key("EPSERV_MENUITEM_OTHERLISTS_WORKLIST")
	  String EPSERV_MENUITEM_OTHERLISTS_WORKLIST();

	  @DefaultMessage("Plugins")
	  @Key("EPSERV_MENUITEM_PLUGINS")
	  String EPSERV_MENUITEM_PLUGINS();

	  @DefaultMessage("Profile")
	  @Key("EPSERV_MENUITEM_PROFILE")
	  String EPSERV_MENUITEM_PROFILE();

	  @DefaultMessage("Rules")
	  @Key("EPSERV_MENUITEM_RULES")
	  String EPSERV_MENUITEM_RULES();

	  @DefaultMessage("Schedule Order")
	  @Key("EPSERV_MENUITEM_SCHEDULE")
	  String EPSERV_MENUITEM_SCHEDULE();

	  @DefaultMessage("Server Information")
	  @Key("EPSERV_MENUITEM_SERVER_INFO")
	  String EPSERV_MENUITEM_SERVER_INFO();

	  @DefaultMessage("Server Settings")
	  @Key("EPSERV_MENUITEM_SERVER_SETTINGS")
	  String EPSERV_MENUITEM_SERVER_SETTINGS();

	  @DefaultMessage("Studies")
	  @Key("EPSERV_MENUITEM_STUDIES")
	  String EPSERV_MENUITEM_STUDIES();
}
