package com.calretro.pacs.modules.gwt.localize.shared;

/*
 * Localized message accessors for the admin module, covering copy-settings
 * prompts and DICOM server configuration labels. Each method returns a
 * display string looked up by its resource key.
 */
public interface Messages extends com.google.gwt.i18n.client.Messages {

  @DefaultMessage("Canned report templates")
  @Key("MELVILOR_COPY_CANNED_REPORT_TEMPLATES")
  String MELVILOR_COPY_CANNED_REPORT_TEMPLATES();

  @DefaultMessage("DICOM field settings")
  @Key("MELVILOR_COPY_DICOM_FIELD_SETTINGS")
  String MELVILOR_COPY_DICOM_FIELD_SETTINGS();

  @DefaultMessage("Errors occurred while copying settings")
  @Key("MELVILOR_COPY_ERRORS_OCCURED_WHILE_COPYING")
  String MELVILOR_COPY_ERRORS_OCCURED_WHILE_COPYING();

  @DefaultMessage("Copy from user")
  @Key("MELVILOR_COPY_FROM_USER")
  String MELVILOR_COPY_FROM_USER();

  @DefaultMessage("Hanging protocol templates")
  @Key("MELVILOR_COPY_HANGING_PROTOCOL_TEMPLATES")
  String MELVILOR_COPY_HANGING_PROTOCOL_TEMPLATES();

  @DefaultMessage("Copy user settings")
  @Key("MELVILOR_COPY_HTMLPAGE_TITLE")
  String MELVILOR_COPY_HTMLPAGE_TITLE();

  @DefaultMessage("Keyboard macros")
  @Key("MELVILOR_COPY_KEYBOARD_MACRO_SETTINGS")
  String MELVILOR_COPY_KEYBOARD_MACRO_SETTINGS();

  @DefaultMessage("No saved print layout found for the selected user.")
  @Key("MELVILOR_COPY_NO_PRINT_LAYOUT")
  String MELVILOR_COPY_NO_PRINT_LAYOUT();

  @DefaultMessage("No profile found for selected user.")
  @Key("MELVILOR_COPY_NO_PROFILE")
  String MELVILOR_COPY_NO_PROFILE();

  @DefaultMessage("No user name selected")
  @Key("MELVILOR_COPY_NO_USER_NAME_SELECTED")
  String MELVILOR_COPY_NO_USER_NAME_SELECTED();

  @DefaultMessage("Please, select at least one user name.")
  @Key("MELVILOR_COPY_PLEASE_SELECT_USER_NAME")
  String MELVILOR_COPY_PLEASE_SELECT_USER_NAME();

  @DefaultMessage("Preferences")
  @Key("MELVILOR_COPY_PREFERENTES")
  String MELVILOR_COPY_PREFERENTES();

  @DefaultMessage("Preset window and level settings")
  @Key("MELVILOR_COPY_PRESET_WINDOW_AND_LEVEL_SETTINGS")
  String MELVILOR_COPY_PRESET_WINDOW_AND_LEVEL_SETTINGS();

  @DefaultMessage("Print layouts")
  @Key("MELVILOR_COPY_PRINT_LAYOUTS")
  String MELVILOR_COPY_PRINT_LAYOUTS();

  @DefaultMessage("Report XML templates")
  @Key("MELVILOR_COPY_REPORT_XML_TEMPLATES")
  String MELVILOR_COPY_REPORT_XML_TEMPLATES();

  @DefaultMessage("Reset passwords")
  @Key("MELVILOR_COPY_RESET_PASSWORD")
  String MELVILOR_COPY_RESET_PASSWORD();

  @DefaultMessage("Reset user rights to group rights")
  @Key("MELVILOR_COPY_REST_USER_RIGHTS_TO_GROUP_RIGHTS")
  String MELVILOR_COPY_REST_USER_RIGHTS_TO_GROUP_RIGHTS();

  /**
   * The markup in this message (<BR>) is part of the returned string. It only works where the
   * caller inserts the text as HTML; a plain-text widget would show the tags literally.
   * Translations must keep the same tags to keep the line breaks.
   */
  @DefaultMessage("The following users are currently logged in. <BR>Updates may get overwritten by the user when they log out. <BR>Check the box for those to update anyway. <BR>")
  @Key("MELVILOR_COPY_USERS_LOGGED_IN")
  String MELVILOR_COPY_USERS_LOGGED_IN();

  @DefaultMessage("Users settings copied")
  @Key("MELVILOR_COPY_USERS_SETTINGS_COPIED")
  String MELVILOR_COPY_USERS_SETTINGS_COPIED();

  @DefaultMessage("All settings copied successfully for users")
  @Key("MELVILOR_COPY_USERS_SETTINGS_COPIED_MSG")
  String MELVILOR_COPY_USERS_SETTINGS_COPIED_MSG();

  @DefaultMessage("Select what to copy")
  @Key("MELVILOR_COPY_WHAT_TO_COPY")
  String MELVILOR_COPY_WHAT_TO_COPY();

  @DefaultMessage("Worklist filter definitions")
  @Key("MELVILOR_COPY_WORKLIST_FILTER_DEFINITIONS")
  String MELVILOR_COPY_WORKLIST_FILTER_DEFINITIONS();

  @DefaultMessage("Customize pages")
  @Key("MELVILOR_CUSTOMIZE_HTMLPAGE_TITLE")
  String MELVILOR_CUSTOMIZE_HTMLPAGE_TITLE();

  @DefaultMessage("Customize Main Page")
  @Key("MELVILOR_CUSTOMIZE_TITLE")
  String MELVILOR_CUSTOMIZE_TITLE();

  @DefaultMessage("Access configurable per user")
  @Key("MELVILOR_DICOMSRV_ACCESS_CONFIGURABLE_PER_USER")
  String MELVILOR_DICOMSRV_ACCESS_CONFIGURABLE_PER_USER();

  @DefaultMessage("Acknowledgement Message")
  @Key("MELVILOR_DICOMSRV_ACKNOWLEDGE_MESSAGE")
  String MELVILOR_DICOMSRV_ACKNOWLEDGE_MESSAGE();

  @DefaultMessage("Association heartbeat")
  @Key("MELVILOR_DICOMSRV_ASSOCIATION_HEARTBEAT")
  String MELVILOR_DICOMSRV_ASSOCIATION_HEARTBEAT();

  @DefaultMessage("Use multilevel authentication")
  @Key("MELVILOR_DICOMSRV_AUTHENTICATION_TYPE")
  String MELVILOR_DICOMSRV_AUTHENTICATION_TYPE();

  @DefaultMessage("Email")
  @Key("MELVILOR_DICOMSRV_AUTH_TYPE_EMAIL")
  String MELVILOR_DICOMSRV_AUTH_TYPE_EMAIL();

  @DefaultMessage("Single level")
  @Key("MELVILOR_DICOMSRV_AUTH_TYPE_SINGLE")
  String MELVILOR_DICOMSRV_AUTH_TYPE_SINGLE();

  @DefaultMessage("SMS")
  @Key("MELVILOR_DICOMSRV_AUTH_TYPE_SMS")
  String MELVILOR_DICOMSRV_AUTH_TYPE_SMS();

  /**
   * The italic hint is embedded as HTML markup, so the label must be rendered as HTML. The text
   * states that a value of 0 disables auto-unlock.
   */
  @DefaultMessage("System auto-unlock time:<I>(minutes, 0 for no auto-unlock)</I>")
  @Key("MELVILOR_DICOMSRV_AUTOUNLOCK_TIME")
  String MELVILOR_DICOMSRV_AUTOUNLOCK_TIME();

  @DefaultMessage("Automatic purge")
  @Key("MELVILOR_DICOMSRV_AUTO_PURGE")
  String MELVILOR_DICOMSRV_AUTO_PURGE();

  @DefaultMessage("exclude reports")
  @Key("MELVILOR_DICOMSRV_AUTO_PURGE_EXC_REPORTS")
  String MELVILOR_DICOMSRV_AUTO_PURGE_EXC_REPORTS();

  /**
   * These are display labels for a boolean choice and may be translated. Code should not parse or
   * compare them to decide the actual setting.
   */
  @DefaultMessage("false")
  @Key("MELVILOR_DICOMSRV_AUTO_PURGE_FALSE")
  String MELVILOR_DICOMSRV_AUTO_PURGE_FALSE();

  @DefaultMessage("true")
  @Key("MELVILOR_DICOMSRV_AUTO_PURGE_TRUE")
  String MELVILOR_DICOMSRV_AUTO_PURGE_TRUE();

  @DefaultMessage("Log each configuration removed from cache")
  @Key("MELVILOR_DICOMSRV_CACHECONFIG_DETAILEDLOG")
  String MELVILOR_DICOMSRV_CACHECONFIG_DETAILEDLOG();

  @DefaultMessage("Number of configurations stored in cache")
  @Key("MELVILOR_DICOMSRV_CACHECONFIG_LIMIT")
  String MELVILOR_DICOMSRV_CACHECONFIG_LIMIT();

  @DefaultMessage("Collect cache state for prior studies newer than")
  @Key("MELVILOR_DICOMSRV_CACHESTATE_PRIORS")
  String MELVILOR_DICOMSRV_CACHESTATE_PRIORS();

  @DefaultMessage("Register Callback Hooks")
  @Key("MELVILOR_DICOMSRV_CALLBACKS")
  String MELVILOR_DICOMSRV_CALLBACKS();

  @DefaultMessage("Case sensitive")
  @Key("MELVILOR_DICOMSRV_CASE_SENSITIVE")
  String MELVILOR_DICOMSRV_CASE_SENSITIVE();

  @DefaultMessage("Changed State")
  @Key("MELVILOR_DICOMSRV_CHANGED_STATE_SETTINGS")
  String MELVILOR_DICOMSRV_CHANGED_STATE_SETTINGS();

  @DefaultMessage("Checking the new certificate's private key failed")
  @Key("MELVILOR_DICOMSRV_CHECK_CERT_FAILED")
  String MELVILOR_DICOMSRV_CHECK_CERT_FAILED();

  /**
   * The trailing space is part of the returned value. Trimming it changes any text built by
   * appending to this message.
   */
  @DefaultMessage("Checking the new certificate's private key failed, md5 sums are not equal for cert and private key. ")
  @Key("MELVILOR_DICOMSRV_CHECK_CERT_FAILED_NOTEQUAL")
  String MELVILOR_DICOMSRV_CHECK_CERT_FAILED_NOTEQUAL();

  @DefaultMessage("Checking the new certificate's private key failed, private key does not exist.")
  @Key("MELVILOR_DICOMSRV_CHECK_CERT_NO_PRIVKEY")
  String MELVILOR_DICOMSRV_CHECK_CERT_NO_PRIVKEY();

  @DefaultMessage("Automatic prior study search on worklist")
  @Key("MELVILOR_DICOMSRV_COLLECT_PRIORS")
  String MELVILOR_DICOMSRV_COLLECT_PRIORS();

  @DefaultMessage("Default color scheme")
  @Key("MELVILOR_DICOMSRV_COLOR_DEFAULT")
  String MELVILOR_DICOMSRV_COLOR_DEFAULT();

  @DefaultMessage("Color scheme")
  @Key("MELVILOR_DICOMSRV_COLOR_SETTINGS")
  String MELVILOR_DICOMSRV_COLOR_SETTINGS();

  @DefaultMessage("Common sample")
  @Key("MELVILOR_DICOMSRV_COMMOM_SAMPLES")
  String MELVILOR_DICOMSRV_COMMOM_SAMPLES();

  @DefaultMessage("Common format")
  @Key("MELVILOR_DICOMSRV_COMMON_FORMAT")
  String MELVILOR_DICOMSRV_COMMON_FORMAT();

  @DefaultMessage("Limit of configuration backups")
  @Key("MELVILOR_DICOMSRV_CONFIGBACKUP_LIMIT")
  String MELVILOR_DICOMSRV_CONFIGBACKUP_LIMIT();

  @DefaultMessage("Connection timeout")
  @Key("MELVILOR_DICOMSRV_CONNECTION_TIMEOUT")
  String MELVILOR_DICOMSRV_CONNECTION_TIMEOUT();

  @DefaultMessage("Correction mode")
  @Key("MELVILOR_DICOMSRV_CORRECTIONMODE")
  String MELVILOR_DICOMSRV_CORRECTIONMODE();

  @DefaultMessage("Hard")
  @Key("MELVILOR_DICOMSRV_CORRECTIONMODE_HARD")
  String MELVILOR_DICOMSRV_CORRECTIONMODE_HARD();

  @DefaultMessage("Soft")
  @Key("MELVILOR_DICOMSRV_CORRECTIONMODE_SOFT")
  String MELVILOR_DICOMSRV_CORRECTIONMODE_SOFT();

  /**
   * This is the HTML form of the label and carries the unit and the rule that 0 means no timeout.
   * The _LOG key below holds the same label without markup.
   */
  @DefaultMessage("Curl timeout:<BR><FONT SIZE=-1><I>(seconds, 0 for no timeout)</I></FONT>")
  @Key("MELVILOR_DICOMSRV_CURL_TIMEOUT")
  String MELVILOR_DICOMSRV_CURL_TIMEOUT();

  /**
   * Plain-text twin of the HTML label above, with no markup or unit hint.
   */
  @DefaultMessage("Curl timeout")
  @Key("MELVILOR_DICOMSRV_CURL_TIMEOUT_LOG")
  String MELVILOR_DICOMSRV_CURL_TIMEOUT_LOG();

  @DefaultMessage("Currency format")
  @Key("MELVILOR_DICOMSRV_CURRENCY_FORMAT")
  String MELVILOR_DICOMSRV_CURRENCY_FORMAT();

  @DefaultMessage("Main Page")
  @Key("MELVILOR_DICOMSRV_CUSTOMIZE")
  String MELVILOR_DICOMSRV_CUSTOMIZE();

  /**
   * The two trailing spaces are returned as part of the text.
   */
  @DefaultMessage("Server restart is needed for these changes to take effect  ")
  @Key("MELVILOR_DICOMSRV_CUSTOM_CHANGED")
  String MELVILOR_DICOMSRV_CUSTOM_CHANGED();

  @DefaultMessage("Field Definitions")
  @Key("MELVILOR_DICOMSRV_CUSTOM_DCFIELDS")
  String MELVILOR_DICOMSRV_CUSTOM_DCFIELDS();

  @DefaultMessage("Index Definitions")
  @Key("MELVILOR_DICOMSRV_CUSTOM_DCINDICES")
  String MELVILOR_DICOMSRV_CUSTOM_DCINDICES();

  @DefaultMessage("Table Definitions")
  @Key("MELVILOR_DICOMSRV_CUSTOM_DCTABLES")
  String MELVILOR_DICOMSRV_CUSTOM_DCTABLES();

  @DefaultMessage("Custom Fields")
  @Key("MELVILOR_DICOMSRV_CUSTOM_FIELDS")
  String MELVILOR_DICOMSRV_CUSTOM_FIELDS();

  @DefaultMessage("Data Formats")
  @Key("MELVILOR_DICOMSRV_DATA_FORMATS")
  String MELVILOR_DICOMSRV_DATA_FORMATS();

  @DefaultMessage("Date and time at page downloading")
  @Key("MELVILOR_DICOMSRV_DATE_AND_TIME_AT_PAGE")
  String MELVILOR_DICOMSRV_DATE_AND_TIME_AT_PAGE();

  @DefaultMessage("Date format")
  @Key("MELVILOR_DICOMSRV_DATE_FORMAT")
  String MELVILOR_DICOMSRV_DATE_FORMAT();

  @DefaultMessage("Default edit mode")
  @Key("MELVILOR_DICOMSRV_DEFAULT_EDITMODE")
  String MELVILOR_DICOMSRV_DEFAULT_EDITMODE();

  /**
   * The four edit-mode labels cover hard or soft mode, each either fixed or overridable by the
   * user. They should stay consistent with the two correction-mode labels above.
   */
  @DefaultMessage("Hard (cannot be overridden)")
  @Key("MELVILOR_DICOMSRV_DEFAULT_EDITMODE_HARD")
  String MELVILOR_DICOMSRV_DEFAULT_EDITMODE_HARD();

  @DefaultMessage("Soft (cannot be overridden)")
  @Key("MELVILOR_DICOMSRV_DEFAULT_EDITMODE_SOFT")
  String MELVILOR_DICOMSRV_DEFAULT_EDITMODE_SOFT();

  @DefaultMessage("Hard (user can override)")
  @Key("MELVILOR_DICOMSRV_DEFAULT_EDITMODE_USERHARD")
  String MELVILOR_DICOMSRV_DEFAULT_EDITMODE_USERHARD();

  @DefaultMessage("Soft (user can override)")
  @Key("MELVILOR_DICOMSRV_DEFAULT_EDITMODE_USERSOFT")
  String MELVILOR_DICOMSRV_DEFAULT_EDITMODE_USERSOFT();

  @DefaultMessage("Default filtering mode:")
  @Key("MELVILOR_DICOMSRV_DEFAULT_FILTER_MODE")
  String MELVILOR_DICOMSRV_DEFAULT_FILTER_MODE();

  /**
   * HTML version of the label, with <i> markup. The _LOG key below is its plain-text counterpart.
   */
  @DefaultMessage("Normality state <i>Normal</i> by default")
  @Key("MELVILOR_DICOMSRV_DEFAULT_NORMALITY_STATE")
  String MELVILOR_DICOMSRV_DEFAULT_NORMALITY_STATE();

  @DefaultMessage("Normality state")
  @Key("MELVILOR_DICOMSRV_DEFAULT_NORMALITY_STATE_LOG")
  String MELVILOR_DICOMSRV_DEFAULT_NORMALITY_STATE_LOG();

  /**
   * This label deletes trusted login data for all users. The next two keys cover the delete-mode
   * choices, and the user-level variant follows them.
   */
  @DefaultMessage("Delete all trusted login data")
  @Key("MELVILOR_DICOMSRV_DELETE_ALL_USERWORKSTATION_DATA")
  String MELVILOR_DICOMSRV_DELETE_ALL_USERWORKSTATION_DATA();

  @DefaultMessage("Delete mode")
  @Key("MELVILOR_DICOMSRV_DELETE_MODE")
  String MELVILOR_DICOMSRV_DELETE_MODE();

  @DefaultMessage("Delete immediately")
  @Key("MELVILOR_DICOMSRV_DELETE_MODE_DELETE_IMMEDIATELY")
  String MELVILOR_DICOMSRV_DELETE_MODE_DELETE_IMMEDIATELY();

  @DefaultMessage("Remove references")
  @Key("MELVILOR_DICOMSRV_DELETE_MODE_REMOVE_REFERENCES")
  String MELVILOR_DICOMSRV_DELETE_MODE_REMOVE_REFERENCES();

  @DefaultMessage("Delete user trusted login data")
  @Key("MELVILOR_DICOMSRV_DELETE_USER_USERWORKSTATION_DATA")
  String MELVILOR_DICOMSRV_DELETE_USER_USERWORKSTATION_DATA();

  @DefaultMessage("DICOM Server")
  @Key("MELVILOR_DICOMSRV_DICOM_SERVER_SETTINGS")
  String MELVILOR_DICOMSRV_DICOM_SERVER_SETTINGS();
}
