package com.calretro.pacs.modules.gwt.localize.shared;

import com.google.gwt.i18n.client.LocalizableResource;

public interface Messages extends com.google.gwt.i18n.client.Messages {
  
  /**
   * Methods with no parameters return fixed text. Their results differ only between locales.
   */
  @DefaultMessage("Plugins")
  @LocalizableResource.Key("PLUGINS_TITLE")
  String PLUGINS_TITLE();
  
  @DefaultMessage("Update")
  @LocalizableResource.Key("PLUGINS_UPDATE")
  String PLUGINS_UPDATE();
  
  @DefaultMessage("Upload plugin")
  @LocalizableResource.Key("PLUGINS_UPLOAD")
  String PLUGINS_UPLOAD();
  
  @DefaultMessage("Select a zip file")
  @LocalizableResource.Key("PLUGINS_UPLOAD_SELECT_ZIP")
  String PLUGINS_UPLOAD_SELECT_ZIP();
  
  @DefaultMessage("vendor")
  @LocalizableResource.Key("PLUGINS_VENDOR")
  String PLUGINS_VENDOR();
  
  @DefaultMessage("license only")
  @LocalizableResource.Key("PLUGIN_LICENSE_ONLY")
  String PLUGIN_LICENSE_ONLY();
  
  @DefaultMessage("First")
  @LocalizableResource.Key("PN_FIRSTNAME")
  String PN_FIRSTNAME();
  
  @DefaultMessage("Last")
  @LocalizableResource.Key("PN_LASTNAME")
  String PN_LASTNAME();
  
  @DefaultMessage("Middle")
  @LocalizableResource.Key("PN_MIDDLENAME")
  String PN_MIDDLENAME();
  
  @DefaultMessage("Pref")
  @LocalizableResource.Key("PN_PREFIX")
  String PN_PREFIX();
  
  /**
   * The key is matched verbatim against the properties files, so its spelling must stay in step
   * with them.
   */
  @DefaultMessage("Suf")
  @LocalizableResource.Key("PN_SUFIX")
  String PN_SUFIX();
  
  @DefaultMessage("You are about to delete a Practice")
  @LocalizableResource.Key("PRACTICE_DELETE_MSG")
  String PRACTICE_DELETE_MSG();
  
  @DefaultMessage("Animation speed")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_ANIMATIONS")
  String PREFERENCES_SETTINGS_ANIMATIONS();
  
  @DefaultMessage("Automatic opening of attachments and reports")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_AUTOMATIC_OPEN")
  String PREFERENCES_SETTINGS_AUTOMATIC_OPEN();
  
  @DefaultMessage("Built in")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_BUILT_IN")
  String PREFERENCES_SETTINGS_BUILT_IN();
  
  /**
   * The label tells the user the value is in milliseconds, so an entry of 5000 means five seconds
   * between dashboard updates.
   */
  @DefaultMessage("Dashboard update period (msec)")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_DASHBOARD_POLLTIME")
  String PREFERENCES_SETTINGS_DASHBOARD_POLLTIME();
  
  @DefaultMessage("Default start page")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_DEFAULT_PAGE")
  String PREFERENCES_SETTINGS_DEFAULT_PAGE();
  
  @DefaultMessage("Group Default")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_GROUP_DEFAULT")
  String PREFERENCES_SETTINGS_GROUP_DEFAULT();
  
  @DefaultMessage("Change settings")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_HTMLPAGE_TITLE")
  String PREFERENCES_SETTINGS_HTMLPAGE_TITLE();
  
  @DefaultMessage("Icon color")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_ICON_SCHEME")
  String PREFERENCES_SETTINGS_ICON_SCHEME();
  
  @DefaultMessage("Key image size")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_KEY_IMAGE_SIZE")
  String PREFERENCES_SETTINGS_KEY_IMAGE_SIZE();
  
  @DefaultMessage("Language")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_LANGUAGE")
  String PREFERENCES_SETTINGS_LANGUAGE();
  
  @DefaultMessage("Confirmation on logout")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_LOGOUT_CONFIRM")
  String PREFERENCES_SETTINGS_LOGOUT_CONFIRM();
  
  @DefaultMessage("Worklist action icon wrapping")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_MULTILINE_ICONS")
  String PREFERENCES_SETTINGS_MULTILINE_ICONS();
  
  @DefaultMessage("Override default value")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_OVERRIDE_DEFAULT")
  String PREFERENCES_SETTINGS_OVERRIDE_DEFAULT();
  
  @DefaultMessage("Saving settings completed")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_SAVE_NOTIFICATION")
  String PREFERENCES_SETTINGS_SAVE_NOTIFICATION();
  
  @DefaultMessage("Show radiologist")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_SHOW_RADIOLOGIST")
  String PREFERENCES_SETTINGS_SHOW_RADIOLOGIST();
  
  @DefaultMessage("Show transcriber")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_SHOW_TRANSCRIBER")
  String PREFERENCES_SETTINGS_SHOW_TRANSCRIBER();
  
  @DefaultMessage("System Default")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_SYSTEM_DEFAULT")
  String PREFERENCES_SETTINGS_SYSTEM_DEFAULT();
  
  @DefaultMessage("Color scheme")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_THEME")
  String PREFERENCES_SETTINGS_THEME();
  
  @DefaultMessage("Thumbnail size")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_THUMBNAIL_SIZE")
  String PREFERENCES_SETTINGS_THUMBNAIL_SIZE();
  
  @DefaultMessage("Displayed time's time zone")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_TIMEZONE")
  String PREFERENCES_SETTINGS_TIMEZONE();
  
  /**
   * {0} is replaced by userName. For example, "admin" gives "System wide user settings for admin".
   * Every translation must keep a {0} placeholder or the name is lost in that locale.
   */
  @DefaultMessage("System wide user settings for {0}")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_TITLE")
  String PREFERENCES_SETTINGS_TITLE(String userName);
  
  @DefaultMessage("General Options")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_TITLE_GENERAL")
  String PREFERENCES_SETTINGS_TITLE_GENERAL();
  
  @DefaultMessage("Use default value")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_USE_DEFAULT")
  String PREFERENCES_SETTINGS_USE_DEFAULT();
  
  /**
   * Together with the next message, this pairs with PREFERENCES_SETTINGS_GROUP_DEFAULT and
   * PREFERENCES_SETTINGS_SYSTEM_DEFAULT above. Keep all four in step when the wording of the
   * default options changes.
   */
  @DefaultMessage("Use Group's Default")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_USE_GROUP")
  String PREFERENCES_SETTINGS_USE_GROUP();
  
  @DefaultMessage("Use System's Default")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_USE_SYSTEM")
  String PREFERENCES_SETTINGS_USE_SYSTEM();
  
  @DefaultMessage("Automatic worklist refresh")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_WORKLIST_AUTOREFRESH")
  String PREFERENCES_SETTINGS_WORKLIST_AUTOREFRESH();
  
  /**
   * The returned String contains HTML tags. They only render as formatting where the caller
   * inserts the text as HTML; set as plain text, the tags show literally. The 2 to 30 range is
   * label text only and nothing here enforces it. Translations must repeat the markup and range
   * themselves.
   */
  @DefaultMessage("Worklist refresh period  <FONT SIZE=-1><I>(minimum 2, maximum 30)</I></FONT>:")
  @LocalizableResource.Key("PREFERENCES_SETTINGS_WORKLIST_POLLTIME")
  String PREFERENCES_SETTINGS_WORKLIST_POLLTIME();
  
  @DefaultMessage("Change Password")
  @LocalizableResource.Key("PREFERENCES_USERINFO_CHANGEPASSWORD")
  String PREFERENCES_USERINFO_CHANGEPASSWORD();
  
  @DefaultMessage("Confirm Password")
  @LocalizableResource.Key("PREFERENCES_USERINFO_CHANGEPASSWORD_CONFIRM")
  String PREFERENCES_USERINFO_CHANGEPASSWORD_CONFIRM();
  
  @DefaultMessage("New password")
  @LocalizableResource.Key("PREFERENCES_USERINFO_CHANGEPASSWORD_NEW")
  String PREFERENCES_USERINFO_CHANGEPASSWORD_NEW();
  
  @DefaultMessage("Old password")
  @LocalizableResource.Key("PREFERENCES_USERINFO_CHANGEPASSWORD_OLD")
  String PREFERENCES_USERINFO_CHANGEPASSWORD_OLD();
  
  @DefaultMessage("Email address is already used.")
  @LocalizableResource.Key("PREFERENCES_USERINFO_EMAIL_EXISTS_ERROR")
  String PREFERENCES_USERINFO_EMAIL_EXISTS_ERROR();
  
  /**
   * Translations are found by the key string exactly as written here, not by its meaning. Changing
   * the spelling of this key or any other detaches every existing translation, which then falls
   * back to the default text.
   */
  @DefaultMessage("Phone number or Email address is required.")
  @LocalizableResource.Key("PREFERENCES_USERINFO_EMAIL_OR_PHONE_REQUIRED_ERORR")
  String PREFERENCES_USERINFO_EMAIL_OR_PHONE_REQUIRED_ERORR();
  
  @DefaultMessage("Change user information")
  @LocalizableResource.Key("PREFERENCES_USERINFO_HTMLPAGE_TITLE")
  String PREFERENCES_USERINFO_HTMLPAGE_TITLE();
  
  @DefaultMessage("Personal Information")
  @LocalizableResource.Key("PREFERENCES_USERINFO_PERSONALINFO")
  String PREFERENCES_USERINFO_PERSONALINFO();
  
  @DefaultMessage("Address")
  @LocalizableResource.Key("PREFERENCES_USERINFO_PERSONALINFO_ADDRESS")
  String PREFERENCES_USERINFO_PERSONALINFO_ADDRESS();
  
  @DefaultMessage("Email address")
  @LocalizableResource.Key("PREFERENCES_USERINFO_PERSONALINFO_EMAIL")
  String PREFERENCES_USERINFO_PERSONALINFO_EMAIL();
  
  @DefaultMessage("Multilevel authentication contact(s)")
  @LocalizableResource.Key("PREFERENCES_USERINFO_PERSONALINFO_LOGINCONFIRMDEST")
  String PREFERENCES_USERINFO_PERSONALINFO_LOGINCONFIRMDEST();
  
  @DefaultMessage("Name")
  @LocalizableResource.Key("PREFERENCES_USERINFO_PERSONALINFO_NAME")
  String PREFERENCES_USERINFO_PERSONALINFO_NAME();
  
  @DefaultMessage("Phone number")
  @LocalizableResource.Key("PREFERENCES_USERINFO_PERSONALINFO_PHONE")
  String PREFERENCES_USERINFO_PERSONALINFO_PHONE();
  
  @DefaultMessage("Phone number 1")
  @LocalizableResource.Key("PREFERENCES_USERINFO_PERSONALINFO_PHONE1")
  String PREFERENCES_USERINFO_PERSONALINFO_PHONE1();
  
  @DefaultMessage("Phone number 2")
  @LocalizableResource.Key("PREFERENCES_USERINFO_PERSONALINFO_PHONE2")
  String PREFERENCES_USERINFO_PERSONALINFO_PHONE2();
  
  @DefaultMessage("Phone number is already used.")
  @LocalizableResource.Key("PREFERENCES_USERINFO_PHONE_EXISTS_ERROR")
  String PREFERENCES_USERINFO_PHONE_EXISTS_ERROR();
  
  @DefaultMessage("Modifications have been saved")
  @LocalizableResource.Key("PREFERENCES_USERINFO_SAVE_NOTIFICATION")
  String PREFERENCES_USERINFO_SAVE_NOTIFICATION();
  
  /**
   * {0} takes userName, so "admin" gives "Changing user information for admin". Translations need
   * the same placeholder.
   */
  @DefaultMessage("Changing user information for {0}")
  @LocalizableResource.Key("PREFERENCES_USERINFO_TITLE")
  String PREFERENCES_USERINFO_TITLE(String userName);
  
  @DefaultMessage("Change workstation settings")
  @LocalizableResource.Key("PREFERENCES_WORKSTATION_HTMLPAGE_TITLE")
  String PREFERENCES_WORKSTATION_HTMLPAGE_TITLE();
  
  @DefaultMessage("No settings available")
  @LocalizableResource.Key("PREFERENCES_WORKSTATION_NOSETTINGS")
  String PREFERENCES_WORKSTATION_NOSETTINGS();
  
  @DefaultMessage("Scanning Options")
  @LocalizableResource.Key("PREFERENCES_WORKSTATION_SCANNINGOPTIONS")
  String PREFERENCES_WORKSTATION_SCANNINGOPTIONS();
  
  @DefaultMessage("Scan test into JPG with defaults")
  @LocalizableResource.Key("PREFERENCES_WORKSTATION_SCANTEST_JPG_DEFAULT")
  String PREFERENCES_WORKSTATION_SCANTEST_JPG_DEFAULT();
  
  @DefaultMessage("Fast scan test into JPG with settings page")
  @LocalizableResource.Key("PREFERENCES_WORKSTATION_SCANTEST_JPG_FAST")
  String PREFERENCES_WORKSTATION_SCANTEST_JPG_FAST();
  
  @DefaultMessage("Scan test into JPG  with settings page")
  @LocalizableResource.Key("PREFERENCES_WORKSTATION_SCANTEST_JPG_SETTINGS")
  String PREFERENCES_WORKSTATION_SCANTEST_JPG_SETTINGS();
  
  @DefaultMessage("Scan test into PDF with settings page")
  @LocalizableResource.Key("PREFERENCES_WORKSTATION_SCANTEST_PDF_SETTINGS")
  String PREFERENCES_WORKSTATION_SCANTEST_PDF_SETTINGS();
  
  @DefaultMessage("Set scanner defaults")
  @LocalizableResource.Key("PREFERENCES_WORKSTATION_SETSCANDEFAULTS")
  String PREFERENCES_WORKSTATION_SETSCANDEFAULTS();
  
  @DefaultMessage("Set scan source")
  @LocalizableResource.Key("PREFERENCES_WORKSTATION_SETSCANSOURCE")
  String PREFERENCES_WORKSTATION_SETSCANSOURCE();
  
  @DefaultMessage("Changing workstation settings")
  @LocalizableResource.Key("PREFERENCES_WORKSTATION_TITLE")
  String PREFERENCES_WORKSTATION_TITLE();
  
  /**
   * The shown text does not have to echo the key name. Lookups use only the key.
   */
  @DefaultMessage("Percent Loaded")
  @LocalizableResource.Key("PRIORDETAIL_CACHE")
  String PRIORDETAIL_CACHE();
  
  /**
   * The trailing space is part of the returned value and is kept wherever the text is joined to
   * other text.
   */
  @DefaultMessage("Relevant cases ")
  @LocalizableResource.Key("PRIOR_INDEX_RELEVANT_CASES")
  String PRIOR_INDEX_RELEVANT_CASES();
  
  /**
   * {0} takes name, so "CT Head" gives "Relevant cases for CT Head".
   */
  @DefaultMessage("Relevant cases for {0}")
  @LocalizableResource.Key("PRIOR_INDEX_RELEVANT_CASES_FOR")
  String PRIOR_INDEX_RELEVANT_CASES_FOR(String name);
  
  @DefaultMessage("Identify studies/priors by")
  @LocalizableResource.Key("PRIOR_RELEVANCY_IDENTIFIER")
  String PRIOR_RELEVANCY_IDENTIFIER();
  
  @DefaultMessage("Accession + MRN")
  @LocalizableResource.Key("PRIOR_RELEVANCY_ID_ACCNO_MRN")
  String PRIOR_RELEVANCY_ID_ACCNO_MRN();
  
  @DefaultMessage("Study UID")
  @LocalizableResource.Key("PRIOR_RELEVANCY_ID_STUDY")
  String PRIOR_RELEVANCY_ID_STUDY();
  
  @DefaultMessage("Relevancy threshold")
  @LocalizableResource.Key("PRIOR_RELEVANCY_THRESHOLD")
  String PRIOR_RELEVANCY_THRESHOLD();
  
  @DefaultMessage("Addendum record warning")
  @LocalizableResource.Key("PROFILECONFIG_ADDENDUMRECORDWARNING")
  String PROFILECONFIG_ADDENDUMRECORDWARNING();
  
  @DefaultMessage("All hashmarks")
  @LocalizableResource.Key("PROFILECONFIG_ALLHASHMARKS")
  String PROFILECONFIG_ALLHASHMARKS();
  
  @DefaultMessage("All localizer lines")
  @LocalizableResource.Key("PROFILECONFIG_ALLLOCALIZERLINES")
  String PROFILECONFIG_ALLLOCALIZERLINES();
  
  @DefaultMessage("All settings")
  @LocalizableResource.Key("PROFILECONFIG_ALL_SETTINGS")
  String PROFILECONFIG_ALL_SETTINGS();
  
  @DefaultMessage("Annotation font size")
  @LocalizableResource.Key("PROFILECONFIG_ANNOTATIONFONTSIZE")
  String PROFILECONFIG_ANNOTATIONFONTSIZE();
  
  @DefaultMessage("Annotation text history")
  @LocalizableResource.Key("PROFILECONFIG_ANNTEXTHISTORY")
  String PROFILECONFIG_ANNTEXTHISTORY();
  
  @DefaultMessage("Annotation tool angle")
  @LocalizableResource.Key("PROFILECONFIG_ANNTOOLANGLE")
  String PROFILECONFIG_ANNTOOLANGLE();
  
  @DefaultMessage("Annotation tool area")
  @LocalizableResource.Key("PROFILECONFIG_ANNTOOLAREA")
  String PROFILECONFIG_ANNTOOLAREA();
  
  @DefaultMessage("Annotation tool cob angle")
  @LocalizableResource.Key("PROFILECONFIG_ANNTOOLCOBANGLE")
  String PROFILECONFIG_ANNTOOLCOBANGLE();
  
  @DefaultMessage("Annotation tool free")
  @LocalizableResource.Key("PROFILECONFIG_ANNTOOLFREE")
  String PROFILECONFIG_ANNTOOLFREE();
  
  @DefaultMessage("Annotation tool light")
  @LocalizableResource.Key("PROFILECONFIG_ANNTOOLLIGHT")
  String PROFILECONFIG_ANNTOOLLIGHT();
  
  @DefaultMessage("Annotation tool pointer")
  @LocalizableResource.Key("PROFILECONFIG_ANNTOOLPOINTER")
  String PROFILECONFIG_ANNTOOLPOINTER();
  
  @DefaultMessage("Annotation tool ruler")
  @LocalizableResource.Key("PROFILECONFIG_ANNTOOLRULER")
  String PROFILECONFIG_ANNTOOLRULER();
  
  @DefaultMessage("Annotation tool text")
  @LocalizableResource.Key("PROFILECONFIG_ANNTOOLTEXT")
  String PROFILECONFIG_ANNTOOLTEXT();
  
  @DefaultMessage("Ant marker")
  @LocalizableResource.Key("PROFILECONFIG_ANTMARKER")
  String PROFILECONFIG_ANTMARKER();
  
  @DefaultMessage("Applied")
  @LocalizableResource.Key("PROFILECONFIG_APPLIED")
  String PROFILECONFIG_APPLIED();
  
  @DefaultMessage("AS")
  @LocalizableResource.Key("PROFILECONFIG_AS")
  String PROFILECONFIG_AS();
  
}
