/*
 * Builds the descriptor trees that a settings UI shows, and stores what the user sends back. The
 * user-side builders read per-user preferences through UserPreferences and personal data through
 * the user manager, then group Setting* widgets into SettingSection objects inside a SettingList.
 * SaveSection walks a submitted section and writes each value under its lowercased key. The
 * server-side builders mostly assemble sections returned by DicomSrvToolbox. The profile methods
 * describe a profile-setting tree from the server configuration, and copy or delete tags between
 * profile XML roots loaded and saved through ProfileReader.
 */
package com.calretro.pacs.services.settings.service.toolbox;

import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuContent;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.skin.shared.DefaultSkin;
import com.calretro.pacs.modules.gwt.skin.shared.Skin;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.settings.client.descriptors.dashlet.DashletBase;
import com.calretro.pacs.services.settings.client.descriptors.settings.SectionSubHeader;
import com.calretro.pacs.services.settings.client.descriptors.settings.SettingChartData;
import com.calretro.pacs.services.settings.client.descriptors.settings.SettingCheckBox;
import com.calretro.pacs.services.settings.client.descriptors.settings.SettingColor;
import com.calretro.pacs.services.settings.client.descriptors.settings.SettingDashlet;
import com.calretro.pacs.services.settings.client.descriptors.settings.SettingDropDown;
import com.calretro.pacs.services.settings.client.descriptors.settings.SettingEmail;
import com.calretro.pacs.services.settings.client.descriptors.settings.SettingKeyValueLabel;
import com.calretro.pacs.services.settings.client.descriptors.settings.SettingKeyValueList;
import com.calretro.pacs.services.settings.client.descriptors.settings.SettingList;
import com.calretro.pacs.services.settings.client.descriptors.settings.SettingMultiText;
import com.calretro.pacs.services.settings.client.descriptors.settings.SettingNewPassword;
import com.calretro.pacs.services.settings.client.descriptors.settings.SettingNumber;
import com.calretro.pacs.services.settings.client.descriptors.settings.SettingPName;
import com.calretro.pacs.services.settings.client.descriptors.settings.SettingPhone;
import com.calretro.pacs.services.settings.client.descriptors.settings.SettingPluginInfo;
import com.calretro.pacs.services.settings.client.descriptors.settings.SettingProfileParam;
import com.calretro.pacs.services.settings.client.descriptors.settings.SettingProfileParamMulti;
import com.calretro.pacs.services.settings.client.descriptors.settings.SettingProfileType;
import com.calretro.pacs.services.settings.client.descriptors.settings.SettingProfileTypeElemBase;
import com.calretro.pacs.services.settings.client.descriptors.settings.SettingProfileTypeElemBranch;
import com.calretro.pacs.services.settings.client.descriptors.settings.SettingProfileTypeElemMulti;
import com.calretro.pacs.services.settings.client.descriptors.settings.SettingProfileTypeElemSingle;
import com.calretro.pacs.services.settings.client.descriptors.settings.SettingRadio;
import com.calretro.pacs.services.settings.client.descriptors.settings.SettingScheme;
import com.calretro.pacs.services.settings.client.descriptors.settings.SettingSection;
import com.calretro.pacs.services.settings.client.descriptors.settings.SettingServerStatusRow;
import com.calretro.pacs.services.settings.client.descriptors.settings.SettingStates;
import com.calretro.pacs.services.settings.client.descriptors.settings.SettingText;
import com.calretro.pacs.services.settings.client.descriptors.settings.SettingType;
import com.calretro.pacs.services.settings.client.descriptors.settings.SettingUrlLink;
import com.calretro.pacs.services.settings.client.descriptors.settings.user.profile.ProfileType;
import com.calretro.pacs.services.settings.client.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.services.usermanager.client.descriptors.Group;
import com.calretro.pacs.services.usermanager.client.descriptors.PacsRight;
import com.calretro.pacs.services.usermanager.client.descriptors.Session;
import com.calretro.pacs.services.usermanager.client.descriptors.User;
import com.calretro.pacs.services.usermanager.client.descriptors.UserEditPreferences;
import com.calretro.pacs.services.usermanager.client.descriptors.UserInfo;
import com.calretro.pacs.services.usermanager.client.descriptors.UserSchemeData;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.viewer.generate.generatedFiles.MultiListElem;
import com.calretro.pacs.viewer.generate.generatedFiles.ProfileSetting;
import com.calretro.pacs.viewer.generate.generatedFiles.ProfileSettingBranch;
import com.calretro.pacs.viewer.generate.generatedFiles.ProfileSettingElem;
import com.calretro.pacs.viewer.generate.generatedFiles.ProfileSettingMulti;
import com.calretro.pacs.viewer.generate.generatedFiles.ProfileSettingSingle;
import com.calretro.pacs.viewer.reader.ProfileReader;
import com.calretro.pacs.viewer.reader.configs.ConfigProfileSetting;
import com.calretro.pacs.viewer.xml.parse.OwnXMLParseException;
import com.calretro.pacs.viewer.xml.parse.TagBase;
import com.calretro.pacs.viewer.xml.parse.TagComplex;
import com.calretro.pacs.viewer.xml.parse.TagRoot;
import com.calretro.pacs.viewer.xml.parse.TagString;

import mellevex.dicom.StateRanges;
import mellevex.exception.IMException;
import mellevex.http.tabs.TabBean;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.jsputil.PluginToolbox;
import mellevex.types.enumeration.IMTypeos;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;
import mellevex.util.ThemeManagerToolbox;
import mellevex.util.UserPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * Instance methods need the user manager held in the field below, while the scheme and
 * edit-preference helpers are static and work only from a UserPreferences loaded for a user id;
 * every read or write of preferences loads the store first, and writers finish with a single save.
 */
public class SettingsToolbox {

  /**
   * Resolved once per toolbox instance from the Connector singleton; getUserSettings,
   * getProfileSetting and SaveSection use it for user info, group and user lists, user edits and
   * password changes.
   */
  private UserManagerFacade userManager = (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);

  /**
   * Returns a scheme widget made of a theme drop-down filled with the schemes allowed for the
   * session's rights, plus three colour pickers. It also returns a map from each theme value to
   * its {base colour, icon colour, link foreground} triple. The map lets the client fill the
   * pickers when the theme changes. Values set here are only starting points; getUserSettings
   * overwrites them from the user's stored preferences.
   */
  public static SettingScheme createSettingScheme(Session session) {
    String defaultScheme = DicomSrvToolbox.getColorSettingDefault();
    // The colour array is read by index as [0] base, [1] icon, [2] active colour, so it must hold
    // at least three entries or an ArrayIndexOutOfBoundsException is raised.
    String[] customColors = DicomSrvToolbox.getColorSettingColors();

    // Initial theme selection; it is the value shown only when no stored preference replaces it
    // through loadUserSchemeSettings.
    String theme = "system";
    String baseColor = customColors[0];
    String iconScheme = customColors[1];
    String activeColor = customColors[2];

    // colors for ui
    Map<String, String[]> defaultColors = new HashMap<String, String[]>();

    SettingDropDown settingColor = new SettingDropDown("THEME");
    for (UserPreferences.Option opt : ThemeManagerToolbox.parseAvailableColorSchemes(session.getRights(), true)) {
      settingColor.addItem(opt.getValue(), opt.getDisplay());

      Skin skin = null;
      // The configured default scheme is built from the configured custom colours, so its entry in
      // the map reflects the server's colours, while every other theme uses its built-in skin
      // colours.
      if (opt.getValue().equals(defaultScheme)) {
        skin = ThemeManagerToolbox.getSkin(opt.getValue(), customColors[0], customColors[1], customColors[2]);
      } else {
        skin = ThemeManagerToolbox.getSkin(opt.getValue());
      }
      // Triple order is base, icon, active (link foreground), the same order used for customColors
      // above, so client code indexing either array sees the same meaning at each position.
      defaultColors.put(opt.getValue(), new String[] { skin.getBaseColor(), skin.getIconColor(), skin.getLinkFg() });
    }
    settingColor.setValue(theme);

    SettingColor settingIcon = new SettingColor("ICON_SCHEME");
    settingIcon.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_ICON_SCHEME"));
    // The picker starts at the configured icon colour, and its default value comes from a fresh
    // DefaultSkin, giving the picker two reference values: the server's configured one and the
    // skin's built-in one.
    settingIcon.setValue(iconScheme);
    settingIcon.setDefaultValue(new DefaultSkin().getDefaultFg());

    SettingColor settingActiveColor = new SettingColor("ACTIVE_COLOR");
    settingActiveColor.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_ACTIVE_COLOR"));
    settingActiveColor.setValue(activeColor);
    // Active colour maps to the skin's link foreground, matching the third element of each triple
    // in defaultColors.
    settingActiveColor.setDefaultValue(new DefaultSkin().getLinkFg());

    SettingColor settingBaseColor = new SettingColor("BASE_COLOR");
    settingBaseColor.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_BASE_COLOR"));
    settingBaseColor.setValue(baseColor);
    // Base colour's default is the DefaultSkin content background, matching the first element of
    // the per-theme triples.
    settingBaseColor.setDefaultValue(new DefaultSkin().getContentBg());

    SettingScheme settingScheme = new SettingScheme("SCHEME");
    settingScheme.setActiveColor(settingActiveColor);
    settingScheme.setBaseColor(settingBaseColor);
    settingScheme.setIconColor(settingIcon);
    // The theme drop-down is stored as the selected scheme, which is where loadUserSchemeSettings
    // and SaveSection read and write the chosen theme value.
    settingScheme.setSelectedScheme(settingColor);
    settingScheme.setDefaultColors(defaultColors);
    settingScheme.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_THEME"));
    return settingScheme;
  }

  /**
   * Reads the four scheme preferences under the keys "theme", "icon_scheme", "base_color" and
   * "active_color". Calling toString on a String returns the same string, so only the lowercasing
   * matters. The same lowercased keys are written by SaveSection and saveUserEditPreferences, so
   * renaming one requires renaming all three places. The caller must pass a store that has already
   * been loaded.
   */
  public static UserSchemeData loadUserSchemeSettings(UserPreferences prefs) {
    UserSchemeData userSchemeData = new UserSchemeData();
    userSchemeData.setTheme(prefs.getPreference("THEME".toString().toLowerCase()));
    userSchemeData.setIconScheme(prefs.getPreference("ICON_SCHEME".toString().toLowerCase()));
    userSchemeData.setBaseColor(prefs.getPreference("BASE_COLOR".toString().toLowerCase()));
    userSchemeData.setActiveColor(prefs.getPreference("ACTIVE_COLOR".toString().toLowerCase()));
    return userSchemeData;
  }

  /**
   * Copies the user's stored scheme values over the defaults placed by createSettingScheme; the
   * scheme must come from that method so that its four sub-settings are non-null.
   */
  private static void loadUserSchemeSettings(SettingScheme settingScheme, UserPreferences prefs) {
    UserSchemeData userSchemeData = loadUserSchemeSettings(prefs);

    settingScheme.getSelectedScheme().setValue(userSchemeData.getTheme());
    settingScheme.getIconColor().setValue(userSchemeData.getIconScheme());
    settingScheme.getBaseColor().setValue(userSchemeData.getBaseColor());
    settingScheme.getActiveColor().setValue(userSchemeData.getActiveColor());
  }

  /**
   * Assembles the user-facing preference page: it loads stored preferences and the user's info
   * record, then builds seven sections (general, personal, password, dashboard, media, webviewer,
   * scanner). Each setting id here is the upper-case form of the key later used by SaveSection,
   * which lowercases ids before storing, so ids and preference keys must stay aligned. deviceType
   * is only passed on to DashletToolbox to choose the dashlets listed.
   */
  public SettingList getUserSettings(Session session, int deviceType) throws EPException {
    // load user settings
    UserPreferences prefs = new UserPreferences(session.getUser().getUserId());
    // Must run before any getPreference call, otherwise the getters read an unloaded store.
    prefs.load();

    // load UserInfo
    UserInfo userInfo = userManager.getUserInfo(session.getEnvelope(), session.getUser());
    String strName = userInfo.getFullName();
    String strEmail = userInfo.getEmail1();
    String strEmail2 = userInfo.getEmail2();
    String strEmail3 = userInfo.getEmail3();
    String strAddress = userInfo.getAddress();
    String strPhone1 = userInfo.getPhone1();
    String strPhone2 = userInfo.getPhone2();
    // get user configuration
    String lang = prefs.getPreference("LANGUAGE".toString().toLowerCase());
    // Time zone is not a plain preference: it is read from the database here and written back by
    // SaveSection through saveTimeZoneToDb under the "TZ" id.
    String timeZone = prefs.getTimeZoneFromDb();
    String defPage = prefs.getPreference("DEFAULT_PAGE".toString().toLowerCase());
    String qvSize = prefs.getPreference("QV_THUMBNAIL_SIZE".toString().toLowerCase());
    String anim = prefs.getPreference("ANIMATIONS".toString().toLowerCase());
    String autoRefresh = prefs.getPreference("WORKLIST_AUTOREFRESH".toString().toLowerCase());
    String worklistPoll = prefs.getPreference("WORKLIST_POLLTIME".toString().toLowerCase());
    // Integer.parseInt throws NumberFormatException for a null or non-numeric stored value.
    // Anything outside 2..30 is reset to 2 rather than clamped, so 45 becomes 2, 1 becomes 2, and
    // 15 stays 15.
    int worklistRefresh = Integer.parseInt(worklistPoll);
    if ((worklistRefresh > 30) || (worklistRefresh < 2)) {
      worklistRefresh = 2;
    }
    String logoutConfirm = prefs.getPreference("LOGOUT_CONFIRM".toString().toLowerCase());
    String autoOpen = prefs.getPreference("AUTO_OPEN".toString().toLowerCase());

    String viewerPref = prefs.getPreference("BURN_ADD_VIEWER".toString().toLowerCase());
    String srPref = prefs.getPreference("BURN_OMIT_SR".toString().toLowerCase());
    String mediaTypePref = prefs.getPreference("BURN_MEDIA_TYPE".toString().toLowerCase());
    String compressionPref = prefs.getPreference("BURN_COMPRESSION".toString().toLowerCase());

    // These webviewer keys are literal lowercase strings, unlike the keys above that are
    // lowercased constants; SaveSection stores them by lowercasing the upper-case setting ids such
    // as WEBVIEWER_DEFAULT_LINKING.
    String defaultlinking = prefs.getPreference("webviewer_default_linking");
    String showannotations = prefs.getPreference("webviewer_show_annotations");
    String longclickspeed = prefs.getPreference("webviewer_longclick_speed");
    String doubleclickSpeed = prefs.getPreference("webviewer_doubleclick_speed");
    String dynamicHelp = prefs.getPreference("webviewer_dynamic_help");
    String reportArea = prefs.getPreference("webviewer_reportarea_size");
    String showScanned = prefs.getPreference("webviewer_show_scanned");
    String enableWindows = prefs.getPreference("webviewer_enable_window_open");

    // END...get user configuration

    // TOP : create settings for UI
    SettingList userSettings = new SettingList();

    // Section ids "personal" and "password" are tested by SaveSection to pick its special paths,
    // so these literals must match there.
    String sectionId = "general";
    SettingSection generalSection = new SettingSection(sectionId);
    generalSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_TITLE_GENERAL"));

    // Language
    SettingDropDown settingLang = new SettingDropDown("LANGUAGE");
    settingLang.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_LANGUAGE"));
    for (UserPreferences.Option opt : UserPreferences.SELECT_LANGUAGE.getOptions()) {
      settingLang.addItem(opt.getValue(), opt.getDisplay());
    }
    // Options come from the static UserPreferences option list; the stored value is set as is,
    // even if it matches no option.
    settingLang.setValue(lang);

    // Time zone
    SettingDropDown settingTz = new SettingDropDown("TZ");
    settingTz.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_TIMEZONE"));
    for (UserPreferences.Option opt : UserPreferences.SELECT_TIMEZONE.getOptions()) {
      settingTz.addItem(opt.getValue(), opt.getDisplay());
    }
    settingTz.setValue(timeZone);

    // Theme
    SettingScheme settingScheme = createSettingScheme(session);
    // Must follow createSettingScheme so the user's stored theme and colours replace the defaults
    // just placed.
    loadUserSchemeSettings(settingScheme, prefs);

    // Start page
    SettingDropDown settingStart = new SettingDropDown("DEFAULT_PAGE");
    settingStart.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_DEFAULT_PAGE"));
    for (UserPreferences.Option opt : UserPreferences.SELECT_DEFAULT_PAGE.getOptions()) {
      settingStart.addItem(opt.getValue(), opt.getDisplay());
    }
    settingStart.setValue(defPage);

    // Thumbnail
    SettingDropDown settingQV = new SettingDropDown("QV_THUMBNAIL_SIZE");
    settingQV.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_THUMBNAIL_SIZE"));
    for (UserPreferences.Option opt : UserPreferences.SELECT_QV_THUMBNAIL.getOptions()) {
      settingQV.addItem(opt.getValue(), opt.getDisplay());
    }
    settingQV.setValue(qvSize);

    // Animation
    SettingDropDown settingAnim = new SettingDropDown("ANIMATIONS");
    settingAnim.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_ANIMATIONS"));
    for (UserPreferences.Option opt : UserPreferences.SELECT_ANIMATION.getOptions()) {
      settingAnim.addItem(opt.getValue(), opt.getDisplay());
    }
    settingAnim.setValue(anim);

    // Autorefresh
    SettingCheckBox settingRefr = new SettingCheckBox("WORKLIST_AUTOREFRESH");
    settingRefr.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_WORKLIST_AUTOREFRESH"));
    // Only the exact lowercase string "true" checks the box; null, "TRUE" or any other value gives
    // false. SaveSection writes back "true" or "false", keeping this round trip consistent.
    settingRefr.setValue("true".equals(autoRefresh));

    // Worklist refresh time
    SettingNumber settingWorklistPoll = new SettingNumber("WORKLIST_POLLTIME");
    settingWorklistPoll.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_WORKLIST_POLLTIME"));
    // The 2..30 bounds match the reset rule applied when reading worklistPoll above, so the value
    // shown is always inside the allowed range.
    settingWorklistPoll.setValue(worklistRefresh);
    settingWorklistPoll.setMin(2);
    settingWorklistPoll.setMax(30);
    settingWorklistPoll.setUnit(LocalizedMessage.getSimpleMessage("termMINUTES"));

    // Logout confirm
    SettingCheckBox settingLogout = new SettingCheckBox("LOGOUT_CONFIRM");
    settingLogout.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_LOGOUT_CONFIRM"));
    settingLogout.setValue("true".equals(logoutConfirm));

    // Auto open
    SettingCheckBox settingAuto = new SettingCheckBox("AUTO_OPEN");
    settingAuto.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_AUTOMATIC_OPEN"));
    settingAuto.setValue("true".equals(autoOpen));

    // Settings are held in the order added, so this sequence decides how the general section lists
    // them, independent of the order they were built above.
    generalSection.addSetting(settingLang);
    generalSection.addSetting(settingTz);
    generalSection.addSetting(settingScheme);
    generalSection.addSetting(settingStart);
    generalSection.addSetting(settingLogout);
    generalSection.addSetting(settingQV);
    generalSection.addSetting(settingAnim);
    generalSection.addSetting(settingRefr);
    generalSection.addSetting(settingWorklistPoll);
    generalSection.addSetting(settingAuto);

    // Media burning options
    SettingSection mediaSection = new SettingSection("media");
    mediaSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("BURN_MEDIA_OPTIONS"));

    SettingDropDown settingMT = new SettingDropDown("BURN_MEDIA_TYPE");
    settingMT.setLocalizedLabel(LocalizedMessage.getSimpleMessage("BURN_MEDIA_OPTION_MEDIA_TYPE"));
    for (UserPreferences.Option opt : UserPreferences.SELECT_MEDIA_TYPE.getOptions()) {
      settingMT.addItem(opt.getValue(), opt.getDisplay());
    }
    // A stored media type or compression value is set directly; options come from the static
    // UserPreferences lists.
    settingMT.setValue(mediaTypePref);

    SettingDropDown settingComp = new SettingDropDown("BURN_COMPRESSION");
    settingComp.setLocalizedLabel(LocalizedMessage.getSimpleMessage("BURN_MEDIA_OPTION_MEDIA_PROFILE"));
    for (UserPreferences.Option opt : UserPreferences.SELECT_MEDIA_COMPRESSION.getOptions()) {
      settingComp.addItem(opt.getValue(), opt.getDisplay());
    }
    settingComp.setValue(compressionPref);

    SettingCheckBox settingAddViewer = new SettingCheckBox("BURN_ADD_VIEWER");
    settingAddViewer.setLocalizedLabel(LocalizedMessage.getSimpleMessage("BURN_MEDIA_OPTION_ADD_VIEWER"));
    settingAddViewer.setValue("true".equals(viewerPref));

    SettingCheckBox settingOmit = new SettingCheckBox("BURN_OMIT_SR");
    settingOmit.setLocalizedLabel(LocalizedMessage.getSimpleMessage("BURN_MEDIA_OPTION_OMIT_SR"));
    settingOmit.setValue("true".equals(srPref));

    mediaSection.addSetting(settingMT);
    mediaSection.addSetting(settingComp);
    mediaSection.addSetting(settingAddViewer);
    mediaSection.addSetting(settingOmit);

    // Webviewer options
    SettingSection webviewerSection = new SettingSection("webviewer");
    webviewerSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("WEBVIEWER_OPTIONS"));

    // Double click speed
    SettingText settingDblClk = new SettingText("WEBVIEWER_DOUBLECLICK_SPEED");
    settingDblClk.setLocalizedLabel(LocalizedMessage.getSimpleMessage("WEBVIEWER_OPTION_DOUBLECLICK_SPEED"));
    // Click speeds and report-area size are free text, so SaveSection stores whatever string the
    // user enters without numeric checks.
    settingDblClk.setValue(doubleclickSpeed);

    // Long click speed
    SettingText settingLngClk = new SettingText("WEBVIEWER_LONGCLICK_SPEED");
    settingLngClk.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_LONGCLICK_SPEED"));
    settingLngClk.setValue(longclickspeed);

    // Dynamic help
    SettingDropDown dynDrop = new SettingDropDown("WEBVIEWER_DYNAMIC_HELP");
    dynDrop.setLocalizedLabel(LocalizedMessage.getSimpleMessage("WEBVIEWER_OPTION_DYNAMIC_HELP"));
    dynDrop.addItem("0", LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_HIDE_ALL_HELP"));
    dynDrop.addItem("1", LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_CONTEXT_HELP_ONLY"));
    // Option values "0", "1" and "2" are fixed strings here; they are not taken from a shared
    // option list.
    dynDrop.addItem("2", LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_CONTEXT_HELP_AND_PANELS"));

    // Only the three option values are copied into the drop-down; any other stored value leaves
    // the drop-down without a selected value.
    if (dynamicHelp.equals("0")) {
      dynDrop.setValue("0");
    } else if (dynamicHelp.equals("1")) {
      dynDrop.setValue("1");
    } else if (dynamicHelp.equals("2")) {
      dynDrop.setValue("2");
    }

    // Report area height
    SettingText settingRepArea = new SettingText("WEBVIEWER_REPORTAREA_SIZE");
    settingRepArea.setLocalizedLabel(LocalizedMessage.getSimpleMessage("WEBVIEWER_OPTION_REPORTAREA_SIZE"));
    settingRepArea.setValue(reportArea);

    // Show scanned
    SettingCheckBox settingScan = new SettingCheckBox("WEBVIEWER_SHOW_SCANNED");
    settingScan.setLocalizedLabel(LocalizedMessage.getSimpleMessage("WEBVIEWER_OPTION_SHOW_SCANNED"));
    settingScan.setValue("true".equals(showScanned));

    // Show annotations
    SettingCheckBox settingShowAnn = new SettingCheckBox("WEBVIEWER_SHOW_ANNOTATIONS");
    settingShowAnn.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_SHOW_ANNOTATIONS"));
    settingShowAnn.setValue("true".equals(showannotations));

    // Enable window open
    SettingCheckBox enableWindowOpen = new SettingCheckBox("WEBVIEWER_ENABLE_WINDOW_OPEN");
    enableWindowOpen.setLocalizedLabel(LocalizedMessage.getSimpleMessage("WEBVIEWER_OPTION_ENABLE_WINDOW_OPEN"));
    enableWindowOpen.setValue("true".equals(enableWindows));

    // Default linking
    SettingCheckBox settingDefLink = new SettingCheckBox("WEBVIEWER_DEFAULT_LINKING");
    settingDefLink.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_DEFAULT_LINKING"));
    settingDefLink.setValue("true".equals(defaultlinking));

    // COLOR SETTINGS
    SectionSubHeader colorMenu = new SectionSubHeader("WEBVIEWER_DYNAMIC_HELP");
    // Sub header sits in the webviewer section just before the colour pickers to group them; it
    // holds no value of its own.
    colorMenu.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_COLOR_SETTINGS"));

    // choose colors stored in the user's preferences
    String cBackground = prefs.getPreference("webviewer_background_color");
    String cMenu = prefs.getPreference("webviewer_menu_color");
    String cText = prefs.getPreference("webviewer_text_color");
    String cAnnDef = prefs.getPreference("webviewer_annotation_default_color");
    String cAnnDefSel = prefs.getPreference("webviewer_annotation_default_selected_color");
    String cImgOver = prefs.getPreference("webviewer_image_overlays_color");
    String cLGridBack = prefs.getPreference("webviewer_layout_grid_background");
    String cLGridMove = prefs.getPreference("webviewer_layout_grid_movement");

    // Background
    SettingColor cBs = new SettingColor("WEBVIEWER_BACKGROUND_COLOR", cBackground);
    // The two-argument SettingColor constructor takes the id and the current stored colour, so no
    // separate setValue call is needed for these pickers.
    cBs.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_BACKGROUND"));
    // Menu
    SettingColor cMs = new SettingColor("WEBVIEWER_MENU_COLOR", cMenu);
    cMs.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_MENU"));
    // Text
    SettingColor cTs = new SettingColor("WEBVIEWER_TEXT_COLOR", cText);
    cTs.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_TEXT"));
    // annotation_default_color
    SettingColor cADs = new SettingColor("WEBVIEWER_ANNOTATION_DEFAULT_COLOR", cAnnDef);
    cADs.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_ANNOTATION_DEFAULT"));
    // annotation_default_selected_color
    SettingColor cADSs = new SettingColor("WEBVIEWER_ANNOTATION_DEFAULT_SELECTED_COLOR", cAnnDefSel);
    cADSs.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_ANNOTATION_DEFAULT_SELECTED"));
    // image_overlays_color
    SettingColor cIOs = new SettingColor("WEBVIEWER_IMAGE_OVERLAYS_COLOR", cImgOver);
    cIOs.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_IMAGE_OVERLAY"));
    // layout_grid_background
    SettingColor cGBs = new SettingColor("WEBVIEWER_LAYOUT_GRID_BACKGROUND", cLGridBack);
    cGBs.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_LAYOUT_GRID_BACKGROUND"));
    // layout_grid_movement
    SettingColor cGMs = new SettingColor("WEBVIEWER_LAYOUT_GRID_MOVEMENT", cLGridMove);
    cGMs.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_LAYOUT_GRID_MOVEMENT"));

    // Add viewer settings to section
    webviewerSection.addSetting(settingDblClk);
    webviewerSection.addSetting(settingLngClk);
    webviewerSection.addSetting(settingRepArea);
    webviewerSection.addSetting(dynDrop);
    webviewerSection.addSetting(settingScan);
    webviewerSection.addSetting(settingShowAnn);
    webviewerSection.addSetting(enableWindowOpen);
    webviewerSection.addSetting(settingDefLink);
    webviewerSection.addSetting(colorMenu);
    webviewerSection.addSetting(cBs);
    webviewerSection.addSetting(cMs);
    webviewerSection.addSetting(cTs);
    webviewerSection.addSetting(cADs);
    webviewerSection.addSetting(cADSs);
    webviewerSection.addSetting(cIOs);
    webviewerSection.addSetting(cGBs);
    webviewerSection.addSetting(cGMs);

    // Personal info section
    String sect = "personal";
    SettingSection personalSection = new SettingSection(sect);
    personalSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_PERSONALINFO"));

    // name settings
    SettingPName settingName = new SettingPName("NAME");
    settingName.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_PERSONALINFO_NAME"));
    // The full name comes from the user info record, not from preferences, and is written back by
    // SaveSection's "personal" branch.
    settingName.setStringValue(strName);

    // email settings
    SettingEmail settingEmail = new SettingEmail("EMAIL");
    settingEmail.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_PERSONALINFO_EMAIL"));
    // All three addresses are carried by one composite setting, read back as a unit in
    // SaveSection.
    settingEmail.setEmail1(strEmail);
    settingEmail.setEmail2(strEmail2);
    settingEmail.setEmail3(strEmail3);

    // address settings
    SettingText settingAddress = new SettingText("ADDRESS");
    settingAddress.setValue(strAddress);
    settingAddress.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_PERSONALINFO_ADDRESS"));

    // phone numbers
    SettingPhone settingPhone = new SettingPhone("PHONE");
    settingPhone.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_PERSONALINFO_PHONE"));
    settingPhone.setPhone1(strPhone1);
    settingPhone.setPhone2(strPhone2);

    // add settings to the section
    personalSection.addSetting(settingName);
    personalSection.addSetting(settingEmail);
    personalSection.addSetting(settingAddress);
    personalSection.addSetting(settingPhone);

    // for the Change Password section
    sect = "password";
    SettingSection passwordSection = new SettingSection(sect);
    passwordSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_CHANGEPASSWORD"));

    // for the old password
    SettingText settingOld = new SettingText("OLDPASS");
    settingOld.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_CHANGEPASSWORD_OLD"));
    // Marked as a password field and given no value, so the user must type the current password;
    // SaveSection passes it with the new one to changeMyPassword.
    settingOld.setPwfield(true);

    SettingNewPassword settingNew = new SettingNewPassword("NEWPASS");
    settingNew.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_CHANGEPASSWORD_NEW"));

    // Add settings to section
    passwordSection.addSetting(settingOld);
    passwordSection.addSetting(settingNew);

    // Whole section for dashlets
    SettingSection dashboardSection = new SettingSection("dashboard");
    // Dashboard and scanner section labels are fixed strings, not message keys, so they are not
    // translated.
    dashboardSection.setLocalizedLabel("Dashboard Settings");

    // One SettingDashlet per dashlet: the id is the dashlet's rec file name, the label its
    // caption, and the whole descriptor is attached for the client.
    List<DashletBase> dashlets = DashletToolbox.getUserDashlets(deviceType, session);
    for (DashletBase dashlet : dashlets) {
      SettingDashlet settingDashlet = new SettingDashlet(dashlet.getRecFileName());
      settingDashlet.setLocalizedLabel(dashlet.getCaption());
      settingDashlet.setDashletDesc(dashlet);
      dashboardSection.addSetting(settingDashlet);
    }

    // SCANNER SECTION
    SettingSection scannerSection = new SettingSection("scanner");
    scannerSection.setLocalizedLabel("Scanner");

    SettingUrlLink scanSourceSetting = new SettingUrlLink("SOURCE");
    scanSourceSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_WORKSTATION_SETSCANSOURCE"));
    scanSourceSetting.setNewWindow(true);
    // Every scanner link points to a scheduler JSP page and sets both setNewWindow and
    // setSelfTarget to true; the links differ only in label and query string.
    scanSourceSetting.setHref("/scheduler/setscansource.jsp");
    scanSourceSetting.setSelfTarget(true);

    SettingUrlLink scanDefaultsSetting = new SettingUrlLink("DEFAULTS");
    scanDefaultsSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_WORKSTATION_SETSCANDEFAULTS"));
    scanDefaultsSetting.setNewWindow(true);
    scanDefaultsSetting.setHref("/scheduler/setscandefaults.jsp");
    scanDefaultsSetting.setSelfTarget(true);

    SettingUrlLink scanTestJpgSetting = new SettingUrlLink("JPG");
    scanTestJpgSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_WORKSTATION_SCANTEST_JPG_DEFAULT"));
    scanTestJpgSetting.setNewWindow(true);
    scanTestJpgSetting.setHref("/scheduler/testscan.jsp?settings=false");
    scanTestJpgSetting.setSelfTarget(true);

    SettingUrlLink scanTestJpgSettSetting = new SettingUrlLink("JPGSETTINGS");
    scanTestJpgSettSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_WORKSTATION_SCANTEST_JPG_SETTINGS"));
    scanTestJpgSettSetting.setNewWindow(true);
    scanTestJpgSettSetting.setHref("/scheduler/testscan.jsp?settings=true");
    scanTestJpgSettSetting.setSelfTarget(true);

    SettingUrlLink scanTestPdfSetting = new SettingUrlLink("PDF");
    scanTestPdfSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_WORKSTATION_SCANTEST_PDF_SETTINGS"));
    scanTestPdfSetting.setNewWindow(true);
    scanTestPdfSetting.setHref("/scheduler/testscan.jsp?settings=true&cPDF=true");
    scanTestPdfSetting.setSelfTarget(true);

    SettingUrlLink scanTestPdfFastSetting = new SettingUrlLink("PDFSETTINGS");
    scanTestPdfFastSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_WORKSTATION_SCANTEST_JPG_FAST"));
    scanTestPdfFastSetting.setNewWindow(true);
    scanTestPdfFastSetting.setHref("/scheduler/testscan.jsp?settings=true&cScanmode=fast");
    scanTestPdfFastSetting.setSelfTarget(true);

    // Read-only text shown instead of the links when scanning is not available.
    SettingText noSetting = new SettingText("NO", LocalizedMessage.getSimpleMessage("PREFERENCES_WORKSTATION_NOSETTINGS"));
    noSetting.setReadOnly(true);

    // Links are added only when the session holds the Scan right and TabBean.hasLicense(64)
    // returns true; otherwise the section contains just the read-only note.
    if (session.getRights().hasRight(PacsRight.Scan) && TabBean.hasLicense(64)) {
      scannerSection.addSetting(scanSourceSetting);
      scannerSection.addSetting(scanDefaultsSetting);
      scannerSection.addSetting(scanTestJpgSetting);
      scannerSection.addSetting(scanTestJpgSettSetting);
      scannerSection.addSetting(scanTestPdfSetting);
      scannerSection.addSetting(scanTestPdfFastSetting);
    } else {
      scannerSection.addSetting(noSetting);
    }

    // The four user sections come first, followed by media, webviewer and scanner; the SettingList
    // keeps this order.
    userSettings.addSection(generalSection);
    userSettings.addSection(personalSection);
    userSettings.addSection(passwordSection);
    userSettings.addSection(dashboardSection);

    userSettings.addSection(mediaSection);
    userSettings.addSection(webviewerSection);
    userSettings.addSection(scannerSection);
    // BOTTOM : create settings for UI

    return userSettings;
  }

  /**
   * Returns the profile XML as a string for the given type, group and user, optionally composed;
   * note that ProfileReader.read takes group before user. A parse failure yields null instead of
   * an exception, so callers must handle null. The session is not used.
   */
  public String getProfileXML(Session session, UserType type, String user, String group, boolean composed) throws EPException {
    String profileXmlString = null;
    try {
      profileXmlString = ProfileReader.read(type, group, user, composed);
    } catch (OwnXMLParseException e) {
      // a profile that can not be parsed yields null
    }
    return profileXmlString;
  }

  /**
   * Builds the profile editor model in three parts. First, a list of profile targets: a header row
   * and the server default, then groups, then users, each block starting with a header. Second,
   * user and group names of the caller. Third, the tree of editable profile elements read from the
   * server's profile-setting configuration.
   */
  public SettingProfileType getProfileSetting(Session session) throws EPException {
    SettingProfileType settingProfile = new SettingProfileType("PROFILE");

    String user = session.getUser().getUserId();
    String group = session.getUser().getPrimaryGroup().getId();

    settingProfile.setUserName(user);
    settingProfile.setGroupName(group);

    // Exact, case-sensitive match on the primary group id: members of "Admin" see every group and
    // user, everyone else sees only their own group and their own user.
    boolean isAdmin = "Admin".equals(group);

    // Rows created with the last argument true act as block headers, while getProfileType always
    // passes false for selectable entries.
    settingProfile.add(new ProfileType(UserType.SERVER, "--- Server setting ---", null, true));
    settingProfile.add(getProfileType(UserType.SERVER, "Server default", null));

    settingProfile.add(new ProfileType(UserType.GROUP, "--- Groups ---", null, true));
    if (isAdmin) {
      for (Group groupElem : userManager.getAllGroups(session.getEnvelope())) {
        settingProfile.add(getProfileType(UserType.GROUP, groupElem.getId(), null));
      }
    } else {
      settingProfile.add(getProfileType(UserType.GROUP, group, null));
    }
    settingProfile.add(new ProfileType(UserType.USER, "--- Users ---", null, true));
    if (isAdmin) {
      for (User userElem : userManager.getAllUsers(session.getEnvelope())) {
        // User entries carry their primary group id, because profile reads for a user take the
        // group as a separate argument.
        settingProfile.add(getProfileType(UserType.USER, userElem.getUserId(), userElem.getPrimaryGroup().getId()));
      }
    } else {
      settingProfile.add(getProfileType(UserType.USER, user, group));
    }

    List<SettingProfileTypeElemBase> profileSettingList = null;
    try {
      // Reads the server profile-setting tag and casts it to ProfileSetting; a parse error is
      // wrapped in EPException so callers see one exception type.
      ProfileSetting profileSetting = (ProfileSetting) new ConfigProfileSetting().loadServerTag(true);

      // create map between multi tag path and ID name - from multilist element in XML
      Map<String, String> multiList = new HashMap<String, String>();
      // Maps each multilist path to its id; if two entries share a path, the later one wins in the
      // HashMap.
      for (MultiListElem multiListElem : profileSetting.getMultilistelemList()) {
        multiList.put(multiListElem.getPath(), multiListElem.getId());
      }

      // get elem list
      profileSettingList = getElemList(profileSetting, multiList);
    } catch (OwnXMLParseException e) {
      throw new EPException(e);
    }

    // set profile setting group to settings and continue
    settingProfile.setProfileSetting(profileSettingList);

    return settingProfile;
  }

  /**
   * Converts each top-level element through getElem. A null profileSetting gives an empty list.
   * Elements that getElem cannot convert are added as null entries.
   */
  private List<SettingProfileTypeElemBase> getElemList(ProfileSetting profileSetting, Map<String, String> multiList) throws OwnXMLParseException {

    List<SettingProfileTypeElemBase> list = new ArrayList<SettingProfileTypeElemBase>();
    if (profileSetting != null) {
      for (ProfileSettingElem elem : profileSetting.getElemList()) {
        list.add(getElem(elem, multiList));
      }
    }
    return list;
  }

  /**
   * Converts one configuration element into its UI counterpart. A branch becomes a
   * SettingProfileTypeElemBranch whose children are converted recursively, so recursion depth
   * equals nesting depth. A multi element is tied to the id registered for its path. A single
   * element keeps its path list. A null element, a null payload or an element of none of the three
   * types gives null.
   */
  private SettingProfileTypeElemBase getElem(ProfileSettingElem elem, Map<String, String> multiList) throws OwnXMLParseException {
    if (elem != null) {
      if (elem.isTypeBranch()) {
        // get branch from element and build its sub elements by recursive calls
        ProfileSettingBranch branch = elem.getBranch();
        if (branch != null) {
          for (ProfileSettingElem subElem : branch.getElemList()) {
            getElem(subElem, multiList);
          }

          // Branch, multi and single names are treated as message keys and translated if possible,
          // so configuration files can use either keys or plain text.
          String name = getLocalizedValue(branch.getName());
          List<String> pathList = branch.getPathListString();
          List<SettingProfileTypeElemBase> elemList = new ArrayList<SettingProfileTypeElemBase>();
          for (ProfileSettingElem item : branch.getElemList()) {
            elemList.add(getElem(item, multiList));
          }
          return new SettingProfileTypeElemBranch(name, pathList, elemList);
        }
      } else if (elem.isTypeMulti()) {
        // get multi element and create new SettingProfileTypeElemMulti element
        ProfileSettingMulti multi = elem.getMulti();
        if (multi != null) {
          String name = getLocalizedValue(multi.getName());
          String path = multi.getPath();
          // Lookup needs an exact path match with a multilist entry. For example, path "a/b" with
          // map {"a/b" to "id1"} gives a multi element with id "id1". With no entry, the exception
          // below propagates and getProfileSetting turns it into an EPException.
          String id = multiList.get(path);

          if (id == null) {
            throw new OwnXMLParseException("There is no ID record for multi tag path:" + path);
          }

          return new SettingProfileTypeElemMulti(name, id, path);
        }
      } else if (elem.isTypeSingle()) {
        // get single element and create new SettingProfileTypeElemSingle element
        ProfileSettingSingle single = elem.getSingle();
        if (single != null) {
          String name = getLocalizedValue(single.getName());
          List<String> pathList = single.getPathListString();
          return new SettingProfileTypeElemSingle(name, pathList);
        }
      }
    }
    return null;
  }

  /**
   * Translates name as a message key. A missing key raises MissingResourceException, which is
   * caught so the original name is kept; a null translation also falls back to the name. A null
   * name returns null without a lookup.
   */
  private String getLocalizedValue(String name) {
    if (name == null) {
      return null;
    }
    String localizedName = name;
    try {
      localizedName = LocalizedMessage.getSimpleMessage(name);
    } catch (MissingResourceException e) {
      // names without a translation are kept as they are
    }
    return (localizedName == null) ? name : localizedName;
  }

  /**
   * Returns Profile Type object from User type, and group and user name
   * 
   * @param type
   *          - user type - SERVER, GROUP or USER
   * @param labelName
   *          - user, group and server name
   * @param groupName
   *          - group name - used for user details
   * @return ProfileType from given user, group, server name and type
   */
  private ProfileType getProfileType(UserType type, String labelName, String groupName) {
    return new ProfileType(type, labelName, groupName, false);
  }

  /**
   * Saves one submitted section of the user page built by getUserSettings. "personal" writes the
   * user info record and then still runs the generic loop. "password" changes the password and
   * returns true at once, skipping preferences. Every other section only runs the loop. The loop
   * writes each setting under its lowercased id and then saves once.
   */
  public boolean SaveSection(Session session, SettingSection section) throws EPException {
    // Get user preferences
    UserPreferences prefs = new UserPreferences(session.getUser().getUserId());

    // Loading first means setPreference updates the user's current values before save, so
    // preferences not present in this section keep their loaded values.
    prefs.load();

    // Special personalInfo and password section
    if (section.getId().equals("personal")) {
      // The existing record is fetched and only the edited fields are replaced, so fields not
      // shown on the page keep their values when editUser writes it back.
      UserInfo userInfo = userManager.getUserInfo(session.getEnvelope(), session.getUser());

      // First extract newly entered settings
      SettingPName nameSettings = (SettingPName) section.getSetting("NAME");

      // The casts assume the ids NAME, EMAIL, PHONE and ADDRESS hold the types created in
      // getUserSettings; any other type raises ClassCastException.
      SettingEmail settingEmail = (SettingEmail) section.getSetting("EMAIL");
      SettingPhone settingPhone = (SettingPhone) section.getSetting("PHONE");

      userInfo.setFullName(nameSettings.getStringValue());

      userInfo.setEmail1(settingEmail.getEmail1());
      userInfo.setEmail2(settingEmail.getEmail2());
      userInfo.setEmail3(settingEmail.getEmail3());

      userInfo.setAddress(((SettingText) section.getSetting("ADDRESS")).getValue());

      userInfo.setPhone1(settingPhone.getPhone1());
      userInfo.setPhone2(settingPhone.getPhone2());
      userManager.editUser(session.getEnvelope(), session.getUser(), userInfo);
    } else if (section.getId().equals("password")) {
      // Old and new passwords go straight to the user manager; returning here means the preference
      // store is neither changed nor saved for this section.
      userManager.changeMyPassword(session.getEnvelope(), ((SettingText) section.getSetting("OLDPASS")).getValue(),
          ((SettingNewPassword) section.getSetting("NEWPASS")).getNewPassword());
      return true;
    }

    /*
     * Iterate through all settings within section and store all preferences with known key
     */
    for (SimpleEntry<String, SettingType> entry : section.getSettings()) {
      // saveValue stays null for setting types that carry no stored value (multi text, radio,
      // unknown types); if such an id is a known key, null is what gets passed to setPreference.
      String saveValue = null;
      SettingType setting = entry.getValue();
      // Types are tested in this order with instanceof, so a class that extends one of the earlier
      // types is handled by the first matching branch.
      if (setting instanceof SettingDropDown) {
        saveValue = ((SettingDropDown) setting).getValue();
      } else if (setting instanceof SettingText) {
        saveValue = ((SettingText) setting).getValue();
      } else if (setting instanceof SettingNumber) {
        // Special case - worklist refresh time
        if (entry.getKey().equals("WORKLIST_POLLTIME")) {
          // The poll time is written from its numeric value, e.g. 15 becomes "15", the same form
          // getUserSettings parses with Integer.parseInt; other numeric settings use their string
          // form.
          saveValue = String.valueOf(((SettingNumber) setting).getValue());
        } else {
          saveValue = ((SettingNumber) setting).getStringValue();
        }
      } else if (setting instanceof SettingCheckBox) {
        // Writes "true" or "false", the exact strings getUserSettings compares against when it
        // rebuilds the checkboxes.
        saveValue = ((SettingCheckBox) setting).getValue() ? "true" : "false";
      } else if (setting instanceof SettingColor) {
        saveValue = ((SettingColor) setting).getValue();
      } else if (setting instanceof SettingMultiText) {
        for (SettingText text : ((SettingMultiText) setting).getItems()) {
        }
      } else if (setting instanceof SettingScheme) {
        // A scheme writes its four parts under their own keys, and continue skips the generic
        // store for the scheme's own id.
        prefs.setPreference("ACTIVE_COLOR".toString().toLowerCase(), ((SettingScheme) setting).getActiveColor().getValue());
        prefs.setPreference("BASE_COLOR".toString().toLowerCase(), ((SettingScheme) setting).getBaseColor().getValue());
        prefs.setPreference("ICON_SCHEME".toString().toLowerCase(), ((SettingScheme) setting).getIconColor().getValue());
        prefs.setPreference("THEME".toString().toLowerCase(), ((SettingScheme) setting).getSelectedScheme().getValue());
        continue;
      } else if (setting instanceof SettingRadio) {
        // radio settings carry no value to store
      } else {
        // Unknown setting type: make a debug note
        Helper.DEBUG("Unknown UserSetting UI type: " + setting.getClass().toString());
      }

      // Known preferences are stored directly, the time zone goes to the database
      if (UserPreferences.KNOWN_SETTINGS.containsKey(entry.getKey().toString().toLowerCase())) {
        // The entry id is lowercased and stored only if UserPreferences knows it; for example
        // "LANGUAGE" becomes "language". An unknown id is acted on only when it is exactly "TZ",
        // which goes to the database, and other unknown ids are not stored.
        prefs.setPreference(entry.getKey().toString().toLowerCase(), saveValue);
      } else {
        if (entry.getKey().toString().equals("TZ")) {
          prefs.saveTimeZoneToDb(entry.getValue().getStringValue());
        }
      }
    }

    // A single save after the loop writes all updated preferences together.
    prefs.save();

    if (prefs.isRefreshNeeded()) {
    }
    // Every section other than "password" returns false here.
    return false;
  }

  /**
   * Builds a read-only server information page with seven sections: status, disk, registration,
   * volume, licence, version and plugins. Data comes from DicomSrvToolbox and PluginToolbox. Disk
   * errors are shown inside the disk section instead of failing the whole page, while a status
   * read failure aborts with EPException.
   */
  public SettingList getServerInfo(Session session) throws EPException {
    SettingList result = new SettingList();

    SettingSection generalSection = new SettingSection("STATUS");
    // Section titles come from DicomSrvToolbox or message keys, so their wording follows the
    // server's language and state.
    generalSection.setLocalizedLabel(DicomSrvToolbox.getServerStatusTitle(session));
    // Uptime
    SettingKeyValueLabel settingUptime = new SettingKeyValueLabel("UPTIME");
    settingUptime.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_SERVER_UP_STATUS"));
    settingUptime.setStringValue(DicomSrvToolbox.getServerUptime(session));

    // Status labels

    List<String[]> statusRows;
    try {
      // An IOException is printed and rethrown as EPException, so no partial page is returned when
      // status data cannot be read.
      statusRows = DicomSrvToolbox.getServerStatusData(session);
    } catch (IOException e) {
      e.printStackTrace();
      throw new EPException(e);
    }

    SettingServerStatusRow settingDicom = new SettingServerStatusRow("DICOM_STATUS");
    settingDicom.setComponent("dicom");
    // Rows are read by position: row 0 DICOM server, row 1 HL7, row 2 task daemon. Each row's
    // cells are [label, status, restart flag, pid time], so the list needs at least three rows of
    // at least four cells each.
    settingDicom.setLocalizedLabel(statusRows.get(0)[0]); // Dicom server label
    settingDicom.setStatus(statusRows.get(0)[1]); // Dicom status
    // Restart counts as disabled only when the flag cell equals "RESTART_DISABLED" exactly.
    settingDicom.setRestartDisabled(statusRows.get(0)[2].equals("RESTART_DISABLED")); // Dicom server restart disabled
    settingDicom.setPidTime(statusRows.get(0)[3]); // Server uptime

    SettingServerStatusRow settingHL7 = new SettingServerStatusRow("HL7_STATUS");
    settingHL7.setComponent("hl7");
    settingHL7.setLocalizedLabel(statusRows.get(1)[0]); // HL7 label
    settingHL7.setStatus(statusRows.get(1)[1]); // HL7 status
    settingHL7.setRestartDisabled(statusRows.get(0)[2].equals("RESTART_DISABLED")); // Dicom server restart
    settingHL7.setPidTime(statusRows.get(1)[3]); // HL7 Server uptime

    SettingServerStatusRow settingTaskd = new SettingServerStatusRow("TASKD_STATUS");
    settingTaskd.setComponent("taskd");
    settingTaskd.setLocalizedLabel(statusRows.get(2)[0]); // Task daemon label
    settingTaskd.setStatus(statusRows.get(2)[1]); // Task daemon status
    settingTaskd.setRestartDisabled(statusRows.get(2)[2].equals("RESTART_DISABLED")); // Task daemon server restart
    settingTaskd.setPidTime(statusRows.get(2)[3]); // Task daemon server uptime

    generalSection.addSetting(settingUptime);
    generalSection.addSetting(settingDicom);
    generalSection.addSetting(settingHL7);
    generalSection.addSetting(settingTaskd);

    SettingSection diskSection = new SettingSection("DISK");

    diskSection.setLocalizedLabel(DicomSrvToolbox.getDiskUsageTitle(false));
    // Refresh time
    String lastRefreshTimeLabel = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_DISKUSAGE_REFRESHTIME");
    // Id and label are the same localized text here, so the setting's id changes with the
    // language.
    SettingKeyValueLabel refreshTimeSetting = new SettingKeyValueLabel(lastRefreshTimeLabel);
    refreshTimeSetting.setLocalizedLabel(lastRefreshTimeLabel);
    refreshTimeSetting.setStringValue(DicomSrvToolbox.getDirInfoTime());

    diskSection.addSetting(refreshTimeSetting);

    try {
      // Each KeyValueList is one chart. Entry 0's key gives the title and the id suffix, and its
      // value is unused. Entries 1 to size-1 become data lines. For example, [("/data", x),
      // ("used", 120), ("free", 80)] gives chart "CHART_/data" with two lines.
      List<KeyValueList<String, Long>> diskUsageGraphData = DicomSrvToolbox.getDiskUsageData(session);

      for (KeyValueList<String, Long> data : diskUsageGraphData) {
        SettingChartData chart = new SettingChartData("CHART_" + data.getEntry(0).getKey());
        chart.setLocalizedLabel(data.getEntry(0).getKey());
        for (int i = 1; i < data.size(); i++) {
          chart.addDataLine(data.getEntry(i).getKey(), data.getEntry(i).getValue());
        }

        diskSection.addSetting(chart);
      }

    } catch (EPException epe) {
      // Only the text after the first "::" is shown: "ERR::Disk not mounted" becomes "Disk not
      // mounted", while a message without "::" is shown whole. The error label is added to the
      // disk section and the page continues.
      String message = epe.getLocalizedMessage();
      int pos = message.indexOf("::");
      if (pos != -1) {
        message = message.substring(pos + 2);
      }
      SettingKeyValueLabel skv = new SettingKeyValueLabel("Error");
      skv.setLocalizedLabel("Error");
      skv.setStringValue(message);
      diskSection.addSetting(skv);
    }

    SettingSection regSection = new SettingSection("REGISTRATION");

    regSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_SERVER_REGISTRATION_STATUS"));

    // Each registration pair becomes a label whose key serves as both id and label and whose value
    // is the shown text; volume and licence data below use the same pattern.
    for (SimpleEntry<String, String> entry : DicomSrvToolbox.getRegistrationData()) {
      SettingKeyValueLabel skv = new SettingKeyValueLabel(entry.getKey());
      skv.setLocalizedLabel(entry.getKey());
      skv.setStringValue(entry.getValue());
      regSection.addSetting(skv);
    }

    SettingSection volumeSection = new SettingSection("VOLUME");

    volumeSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VOLUME_INFO"));

    for (SimpleEntry<String, String> entry : DicomSrvToolbox.getVolumeInformationData(session)) {
      SettingKeyValueLabel skv = new SettingKeyValueLabel(entry.getKey());
      skv.setLocalizedLabel(entry.getKey());
      skv.setStringValue(entry.getValue());
      volumeSection.addSetting(skv);
    }

    SettingSection licenseSection = new SettingSection("USER_LICENCE");
    licenseSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_USER_LICENSE_INFO"));
    try {
      // The licence check is run before the licence data is read; an IMException is only printed,
      // so the licence section is still built.
      TabBean.checkLicense(true);
    } catch (IMException e) {
      e.printStackTrace();
    }
    for (SimpleEntry<String, String> entry : DicomSrvToolbox.getLicenseInfoData(session)) {
      SettingKeyValueLabel skv = new SettingKeyValueLabel(entry.getKey());
      skv.setLocalizedLabel(entry.getKey());
      skv.setStringValue(entry.getValue());
      licenseSection.addSetting(skv);
    }

    SettingSection verSection = new SettingSection("VERSION");
    verSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VERSION_INFO"));
    SettingKeyValueList item;
    // Each version block is added only when DicomSrvToolbox returns one, so the version section
    // may hold from zero to four items.
    item = DicomSrvToolbox.getVersionInfoBuildData(session);
    if (item != null) {
      verSection.addSetting(item);
    }
    item = DicomSrvToolbox.getVersionInfoServerData();
    if (item != null) {
      verSection.addSetting(item);
    }
    item = DicomSrvToolbox.getVersionInfoComponentData();
    if (item != null) {
      verSection.addSetting(item);
    }
    item = DicomSrvToolbox.getVersionInfoPluginData();
    if (item != null) {
      verSection.addSetting(item);
    }

    // plugins section
    SettingSection pluginsSection = new SettingSection("PLUGINS");
    pluginsSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_PLUGINS_INFO"));
    String noplug = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_NO_PLUGINS");

    List<KeyValueList<String, String>> allPlugins = PluginToolbox.getPluginsInfoData();
    // A null plugin list gives a single "NoPlugins" label, while an empty list leaves the section
    // with no entries.
    if (allPlugins == null) {
      SettingKeyValueLabel kv = new SettingKeyValueLabel("NoPlugins");
      kv.setLocalizedLabel(noplug);
      pluginsSection.addSetting(kv);
    } else {
      for (KeyValueList<String, String> pluginInfo : allPlugins) {
        // Plugin fields are read by fixed map keys; the version key is "Version" in mixed case,
        // unlike the other upper-case keys.
        SettingPluginInfo spi = new SettingPluginInfo(pluginInfo.get("PLUGIN_ID"));
        spi.setLocalizedLabel(pluginInfo.get("PLUGIN_NAME"));
        spi.setMaxUsers(pluginInfo.get("MAX_USERS"));
        spi.setName(pluginInfo.get("PLUGIN_NAME"));
        spi.setPerUserConfigured(pluginInfo.get("HANDLED_SEPARATELY"));
        spi.setPluginID(pluginInfo.get("PLUGIN_ID"));
        spi.setPluginVendor(pluginInfo.get("PLUGIN_VENDOR"));
        spi.setShortName(pluginInfo.get("PLUGIN_SHORTNAME"));
        spi.setInstaller(pluginInfo.get("INSTALLER"));
        spi.setIpAddr(pluginInfo.get("IP_ADDRESS"));
        spi.setVersion(pluginInfo.get("Version"));
        pluginsSection.addSetting(spi);
      }
    }

    // Build settings list

    result.addSection(generalSection);
    // Sections appear in the order status, disk, registration, volume, licence, version, plugins.
    result.addSection(diskSection);
    result.addSection(regSection);
    result.addSection(volumeSection);
    result.addSection(licenseSection);
    result.addSection(verSection);
    result.addSection(pluginsSection);

    return result;
  }

  /**
   * Builds the server configuration page with seventeen sections. The webserver, system and states
   * sections are assembled here. The remaining fourteen come ready-made from DicomSrvToolbox.
   * Saving goes through SaveServerSection, which hands whole sections back to DicomSrvToolbox.
   */
  public SettingList getServerSettings(Session session) throws EPException, OwnXMLParseException {
    SettingList result = new SettingList();
    // WEBSERVER SECTION
    SettingSection webserverSection = new SettingSection("webserver");
    webserverSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_WEB_SERVER_SETTINGS"));

    // language
    SettingDropDown settingLanguage = new SettingDropDown("DEF_LANGUAGE");
    settingLanguage.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_LANGUAGE_DEFAULT"));
    // Language items and the current default both come from DicomSrvToolbox, unlike the user page,
    // which uses UserPreferences option lists.
    settingLanguage.setItems(DicomSrvToolbox.getLanguageSettingsFormData());
    settingLanguage.setValue(DicomSrvToolbox.getLanguageSettingDefault());

    // scheme
    SettingScheme settingColor = DicomSrvToolbox.getColorSettingsFormData(session.getRights());

    // default start page
    SettingDropDown settingDefaultPage = new SettingDropDown("DEFAULT_PAGE");
    settingDefaultPage.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_STARTINGPAGE_DEFAULT"));
    // Each default page id is turned into a display name through its menu resource id, giving an
    // id to localized name list for the drop-down.
    String[] arr = EPMenuContent.getDefaultPageIdArray(false, false);
    KeyValueList<String, String> kvl = new KeyValueList<String, String>();
    for (String pageId : arr) {
      String pageName = LocalizedMessage.getSimpleMessage(EPMenuContent.getResourceId(pageId));
      kvl.add(pageId, pageName);
    }
    settingDefaultPage.setItems(kvl);
    settingDefaultPage.setValue(DicomSrvToolbox.getSystemDefaultPage());

    // default version
    UserPreferences.Option[] options = UserPreferences.getSelectViewerVersion(false, false, true).getOptions();
    // Viewer options are copied into a KeyValueList of value to display text, the form setItems
    // expects.
    KeyValueList<String, String> viewers = new KeyValueList<String, String>();
    for (UserPreferences.Option option : options) {
      viewers.add(option.getValue(), option.getDisplay());
    }
    SettingDropDown viewerVersion = new SettingDropDown("VIEWER_VERSION");
    viewerVersion.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_VIEWERVERSION_DEFAULT"));
    viewerVersion.setItems(viewers);
    viewerVersion.setValue(DicomSrvToolbox.getSystemDefaultViewerVersion());

    webserverSection.addSetting(settingLanguage);
    webserverSection.addSetting(settingColor);
    webserverSection.addSetting(settingDefaultPage);
    webserverSection.addSetting(viewerVersion);

    // SYSTEM SECTION

    SettingSection systemSection = new SettingSection("system");
    systemSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_SYSTEM_SETTINGS"));

    // These links carry only an href; unlike the scanner links, they set neither a new window nor
    // a self target.
    SettingUrlLink settingReport = new SettingUrlLink("REPORTXML");
    settingReport.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_REPORT_XML"));
    settingReport.setHref("/melvilor/reportXML.jsp");

    SettingUrlLink settingMerge = new SettingUrlLink("MERGE");
    settingMerge.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_MERGE"));
    settingMerge.setHref("/melvilor/merge.jsp");

    SettingUrlLink settingLabels = new SettingUrlLink("LABELS");
    settingLabels.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_LABELS"));
    settingLabels.setHref("/melvilor/labels.jsp");

    systemSection.addSetting(settingReport);
    systemSection.addSetting(settingMerge);
    systemSection.addSetting(settingLabels);

    // Site, product type and current date settings are produced by DicomSrvToolbox for the session
    // and appended after the three links.
    systemSection.addSetting(DicomSrvToolbox.getSiteSetting(session));
    systemSection.addSetting(DicomSrvToolbox.getProductTypeSetting(session));
    systemSection.addSetting(DicomSrvToolbox.getCurrentDateSetting(session));

    // STATES section
    SettingSection statesSection = new SettingSection("states");
    statesSection.setLocalizedLabel(DicomSrvToolbox.getStatesSettingTitle());
    // Minimum and maximum of the "eprange" state ranges; anything other than a two-element array
    // makes SettingStates fall back to its constructor without bounds.
    int[] minAndMaxSrArray = IMTypeos.getMinimumAndMaximumOfStateRanges("eprange");
    // check if minimum + maximum is correct
    SettingStates sStates;
    if (minAndMaxSrArray == null || minAndMaxSrArray.length != 2) { // minimum and maximum values are incorrect
      sStates = new SettingStates("STATES");
    } else { // minimum and maximum values is correct
      sStates = new SettingStates("STATES", minAndMaxSrArray[0], minAndMaxSrArray[1]);
    }

    // The "eprange" list is added with true and the "hl7range" list with false, so the flag tells
    // the two state lists apart on the client.
    sStates.addState(getRangePropertyList(IMTypeos.getAllRanges("eprange"), "eprange"), true);
    sStates.addState(getRangePropertyList(IMTypeos.getAllRanges("hl7range"), "hl7range"), false);
    statesSection.addSetting(sStates);

    // Each of these calls returns a finished section; they are appended after the states section
    // in the order listed.
    SettingSection dicomSection = DicomSrvToolbox.getDICOMOptionsSection(session);
    SettingSection diskLimitSection = DicomSrvToolbox.getDiskLimitForm(session);
    SettingSection reportSection = DicomSrvToolbox.getNormalitySettingsForm();
    SettingSection changedStateSection = DicomSrvToolbox.getChangedPresentationForm(session);
    SettingSection tasksSection = DicomSrvToolbox.getRegularTasksForm(session);
    SettingSection institutionSection = DicomSrvToolbox.getInstitutionInfoForm();
    SettingSection securitySection = DicomSrvToolbox.getSecurityOptionsForm();
    SettingSection timerSection = DicomSrvToolbox.getTimerSettingsForm(session);
    SettingSection localIPSection = DicomSrvToolbox.getLocalIPsForm();
    SettingSection studyOpSection = DicomSrvToolbox.getStudyOperationOptionsForm(session);
    SettingSection dataFmtSection = DicomSrvToolbox.getDataFormattingForm(session);
    SettingSection scanSection = DicomSrvToolbox.getScanSettingsForm();
    SettingSection logSection = DicomSrvToolbox.getLogSettingsForm();
    SettingSection userSection = DicomSrvToolbox.getUserActionsForm();

    result.addSection(webserverSection);
    result.addSection(systemSection);
    result.addSection(statesSection);
    result.addSection(dicomSection);
    result.addSection(diskLimitSection);
    result.addSection(reportSection);
    result.addSection(changedStateSection);
    result.addSection(tasksSection);
    result.addSection(institutionSection);
    result.addSection(securitySection);
    result.addSection(timerSection);
    result.addSection(localIPSection);
    result.addSection(studyOpSection);
    result.addSection(dataFmtSection);
    result.addSection(scanSection);
    result.addSection(logSection);
    result.addSection(userSection);

    return result;
  }

  /**
   * All validation and storage for server sections is done by DicomSrvToolbox.saveForm; this
   * method adds nothing to it.
   */
  public void SaveServerSection(Session session, SettingSection section) throws UserlandException {
    DicomSrvToolbox.saveForm(session, section);
  }

  /**
   * Creates the <code>List</code> of the <code>RangeProperty</code> objects from <code>Range</code> array
   * 
   * @param stateRanges
   *          - Range array
   * @param strStateRangeName
   *          - state range name
   * @return the list of <code>RangeProperty</code> objects
   */
  private List<SettingStates.RangeProperty> getRangePropertyList(StateRanges.Range[] stateRanges, String strStateRangeName) {
    // LinkedList keeps ranges in array order; callers always receive a list, possibly empty, never
    // null.
    List<SettingStates.RangeProperty> rangePropertyList = new LinkedList<SettingStates.RangeProperty>();
    // A null range array or a null or empty range name gives an empty list.
    if (stateRanges == null || strStateRangeName == null || strStateRangeName.isEmpty()) {
      return rangePropertyList;
    }
    // The locale string is read once and shared by every RangeProperty built in the loop.
    String strLocale = LocalizedMessage.getLocaleString(); 
    for (StateRanges.Range range : stateRanges) {
      SettingStates.RangeProperty rangeProp = null;
      if (range == null) { 
        continue; 
      }
      // A range is used only when it yields exactly three numbers; null ranges and other lengths
      // are skipped.
      int[] rangeAndAssignNum = range.getRangeAndAssignNumber(); 
      if (rangeAndAssignNum == null || rangeAndAssignNum.length != 3) { 
        continue; 
      }
      // Elements [0] and [1] become the property's two numeric arguments, and element [2] is
      // turned into a string key for the localized name map. For example, [10, 20, 3] gives bounds
      // 10 and 20 and a name looked up with "3".
      rangeProp = new SettingStates.RangeProperty(IMTypeos.getLocalizedLocaleStateRangeNameMap(String.valueOf(rangeAndAssignNum[2]), strStateRangeName), strLocale, 
          rangeAndAssignNum[0], rangeAndAssignNum[1], range.isStatFirstHighBoundary(), range.isDisabledFontForDate());
      rangePropertyList.add(rangeProp);
    }
    return rangePropertyList;
  }
  
  /**
   * Copy profile setting
   * @param session
   * @param param
   * @throws EPException
   * @throws OwnXMLParseException
   */
  public void copyProfileSetting(Session session, SettingProfileParam param) throws EPException, OwnXMLParseException {
    // Copies the selected settings from a source profile into a target profile and saves the
    // target. If the source profile cannot be loaded, the same selection is deleted from the
    // target instead. Single paths are copied or removed one by one. Multi paths are merged per
    // parent tag, either wholesale or per id and name. A null param does nothing.
    if (param != null) {
      // multi tag list contain itemID from config file and this item ID is used as ID in XML file
      Map<String, String> multiList = ConfigProfileSetting.getMultiListMap();

      // read save and delete for single and multi

      // READ 
      TagRoot rootFrom = ProfileReader.load(param.getFromType(), param.getFromGroupName(),  param.getFromName(), param.isComposed());      

      // A missing source is treated as "copy nothing", so the selected settings are removed from
      // the target.
      if (rootFrom == null) {
        // if there is no root to copy from, the settings are deleted from the target
        deleteProfileSetting(session, param);
      } else {
        
        // load ROOT from target
        TagRoot rootTo = ProfileReader.load(param.getToType(), null, param.getToName(), false);
        
        // if there is no such root => create new one
        if (rootTo == null) {
          // Without an existing target profile, an empty root is created and then filled, so the
          // save below creates it.
          rootTo = new TagRoot(null, null);
        }

        // single settings list - can be null
        if (param.getSingleList() != null) {
          // Each single path is mirrored: absent in the source it is deleted from the target;
          // present, it is created in the target if needed and updated from the source.
          for (String copyPath : param.getSingleList()) {
            // get single XML tag from rootFrom
            TagBase singleTag;
            // The source lookup is made with the create flag false, so it returns null instead of
            // creating the tag; the string-tag flag passed to the target lookup follows the source
            // tag's type.
            if ((singleTag = rootFrom.getTag(copyPath, false, null, false)) == null) {
              // if there is no XML tag in from source -> delete tag from target
              rootTo.deleteTag(copyPath);
            } else {
              // if there is XML tag in from source -> get or add only single tag
              rootTo.getTag(copyPath, true, null, false, singleTag instanceof TagString).update(singleTag, copyPath, multiList);
            }
          }

        }

        
        // multi tag list - can be null
        // for multi tag we should only add Missing or delete unselected
        if (param.getMultiList() != null) {
          // iterate through all Multi settings path-s
          for (SettingProfileParamMulti paramMulti : param.getMultiList()) {
            
            String path;
            int pos;
            // The path is split at its last '/'; pos must be greater than zero, so a path without
            // '/' or with '/' only at the start is skipped.
            if (((path = paramMulti.getPath()) != null) && ((pos = path.lastIndexOf('/')) > 0)) {
              // For example, "viewer/tools/tool" gives parent path "viewer/tools" and tag name
              // "tool".
              String parentPath = path.substring(0, pos);
              String tagName = path.substring(pos + 1);

              // A null id means the multi tag name is unique under its parent; a non-null id
              // selects individual items by id and name.
              String id = paramMulti.getId();

              // get parent complex tag that contains current multi element
              // if we are deleting multi tag parent From tag can be null
              TagBase tagFrom = rootFrom.getTag(parentPath, false, null, id == null);
              // The source parent is used only if it is a complex tag; otherwise it counts as
              // absent, which turns the operation into a delete.
              TagComplex parentFromTag = null;
              if (tagFrom instanceof TagComplex) {
                parentFromTag = (TagComplex) tagFrom;
              }
              // we are copying
              // if we are copying multi tag From tag and To tag should exist
              TagBase tagTo = rootTo.getTag(parentPath, parentFromTag != null, null, false);
              // The target parent is created only when the source parent exists, so a pure delete
              // never creates tags in the target.
              TagComplex parentToTag = null;
              if (tagTo instanceof TagComplex) {
                parentToTag = (TagComplex) tagTo;
              }

              // if there is no From or To tag skip it
              if (parentFromTag != null || parentToTag != null) {
                // if there is no id specified this means that the name of the multi tag is unique
                if (id == null) {
                  // The enclosing check guarantees that a null source parent here comes with a
                  // non-null target parent, so the target call has an object to act on.
                  if (parentFromTag == null) {
                    // delete parent To tag because parent From tag is deleted
                    parentToTag.deleteTag(tagName);
                  } else {
                    // delete all unselected sub tags and update all selected
                    parentToTag.update(parentFromTag, parentPath, multiList);
                  }
                } else { // there is id specified that indicates sub item
                  // Each selected name is handled on its own. If the source parent is gone, the
                  // item is deleted. If the source lacks the item, it is deleted from the target.
                  // If the target lacks it, the source subtree is added. If both have it, the
                  // target item is updated from the source.
                  for (String name : paramMulti.getNameList()) {
                    if (parentFromTag == null) {
                    // we are deleting - delete tag from ID and name
                      parentToTag.deleteTagByIdPath(id, tagName, name);
                    } else {
                      // get tag from ID and name if there is no new item exist => delete tag from To by ID and name
                      TagComplex fromTagComplex;
                      // Items addressed by id and name are cast to TagComplex, so such items must
                      // be complex tags in both profiles.
                      if ((fromTagComplex = (TagComplex) parentFromTag.getById(tagName, name, id)) == null) {                                
                        parentToTag.deleteTagByIdPath(id, tagName, name);
                      } else {
                        // get To tag if there is no To tag => add from parent to parent
                        TagComplex toTagComplex;
                        if ((toTagComplex = (TagComplex) parentToTag.getById(tagName, name, id)) == null) {
                          // A missing target item is added from the source under the same tag
                          // name.
                          parentToTag.add(tagName, fromTagComplex);                      
                        } else {
                          toTagComplex.update(fromTagComplex, parentPath, multiList);
                        }
                      }
                    }
                    
                  }
                }
              }

            }
          }
        }
        // save XML Root to file
        ProfileReader.save(param.getToType(), param.getToName(), rootTo);
      }
    }
  }

  /**
   * Delete profile setting
   * @param session
   * @param param
   * @throws EPException
   * @throws OwnXMLParseException
   */
  public void deleteProfileSetting(Session session, SettingProfileParam param) throws EPException, OwnXMLParseException {
    // Removes the selected single paths and multi items from the target profile and saves it. Used
    // directly and by copyProfileSetting when there is no source. The target is loaded with no
    // group and without composition, so only the target's own stored profile is edited. A null
    // param does nothing.
    if (param != null) {
      // read save and delete for single and multi

      // READ ROOT from target to be deleted from that tag
      TagRoot rootDeleteFrom = ProfileReader.load(param.getToType(), null, param.getToName(), false);

      // if param contains single setting list - delete single setting from XML
      
      if (param.getSingleList() != null) {
        // Each single path is deleted from the target root.
        for (String deletePath : param.getSingleList()) {
          rootDeleteFrom.deleteTag(deletePath);
        }

      }

      // for multi tag from SettingProfileParamMulti paramMulti we should delete by name
      
      if (param.getMultiList() != null) {
        // iterate through all Multi settings path-s

        for (SettingProfileParamMulti paramMulti : param.getMultiList()) {

          String path;
          int pos;
          // Same path split as in copyProfileSetting: "viewer/tools/tool" gives parent
          // "viewer/tools" and tag name "tool", and paths with no '/' after the first character
          // are skipped.
          if (((path = paramMulti.getPath()) != null) && ((pos = path.lastIndexOf('/')) > 0)) {
            String parentPath = path.substring(0, pos);
            String tagName = path.substring(pos + 1);
            // parent complex tag that contains multi element
            TagBase tagDeleteFrom = rootDeleteFrom.getTag(parentPath, false, null, false);
            // Entries whose parent is missing or not a complex tag are skipped.
            if (tagDeleteFrom instanceof TagComplex) {
              TagComplex parentDeleteFromTag = (TagComplex) tagDeleteFrom;

              // if there is no id in multi delete title tag
              String id = paramMulti.getId();
              // Without an id the whole named tag is removed; with an id, only the listed items
              // under that id are removed by name.
              if (id == null) {
                parentDeleteFromTag.deleteTag(tagName);
              } else {
                // delete all multi childs by name
                for (String name : paramMulti.getNameList()) {
                  parentDeleteFromTag.deleteTagByIdPath(id, tagName, name);
                }
              }

            }

          }
        }
      }
      // The target is saved even if no tag was removed.
      ProfileReader.save(param.getToType(), param.getToName(), rootDeleteFrom);
    }
  }

  /**
   * Reads the editable preferences of any user id, not necessarily the session's user, since the
   * session is not used. Values are returned as stored strings. Unlike getUserSettings, the poll
   * time is not range-checked and checkbox values are not converted to booleans.
   */
  public static UserEditPreferences createUserEditPreferences(Session session, String userId) {
    UserPreferences prefs = new UserPreferences(userId);
    // Loading is required before the reads below, as with every UserPreferences use in this class.
    prefs.load();

    UserEditPreferences userEditPrefs = new UserEditPreferences();
    userEditPrefs.setLanguage(prefs.getPreference("LANGUAGE".toString().toLowerCase()));
    // Scheme data comes from the public loadUserSchemeSettings overload, so it uses the same four
    // keys as the user settings page.
    userEditPrefs.setSchemeData(SettingsToolbox.loadUserSchemeSettings(prefs));
    userEditPrefs.setDefaultPage(prefs.getPreference("DEFAULT_PAGE".toString().toLowerCase()));
    userEditPrefs.setThumbnail(prefs.getPreference("QV_THUMBNAIL_SIZE".toString().toLowerCase()));
    userEditPrefs.setAnimation(prefs.getPreference("ANIMATIONS".toString().toLowerCase()));
    userEditPrefs.setWorklistAutoRefresh(prefs.getPreference("WORKLIST_AUTOREFRESH".toString().toLowerCase()));
    // The raw stored poll time is passed through; no reset to 2 is applied here.
    userEditPrefs.setWorklistRefreshPeriod(prefs.getPreference("WORKLIST_POLLTIME".toString().toLowerCase()));
    userEditPrefs.setLogoutConfirm(prefs.getPreference("LOGOUT_CONFIRM".toString().toLowerCase()));
    userEditPrefs.setAutoOpen(prefs.getPreference("AUTO_OPEN".toString().toLowerCase()));
    return userEditPrefs;
  }

  /**
   * Mirror of createUserEditPreferences. It loads the user's store, overwrites the same keys from
   * the given object, and saves once at the end. The scheme data must be non-null because its four
   * values are read directly. Values are stored as given, with no range or format checks.
   */
  public static void saveUserEditPreferences(String userId, UserEditPreferences userEditPrefs) {
    UserPreferences prefs = new UserPreferences(userId);
    // Loading first keeps preferences not touched here at their current values when save runs.
    prefs.load();

    String prefCode = "LANGUAGE".toString().toLowerCase();
    String prefValue = userEditPrefs.getLanguage();
    prefs.setPreference(prefCode, prefValue);
    
    // The scheme is written under the same four lowercased keys that SaveSection uses, so both
    // editing paths update the same stored values.
    prefs.setPreference("ACTIVE_COLOR".toString().toLowerCase(), userEditPrefs.getSchemeData().getActiveColor());
    prefs.setPreference("BASE_COLOR".toString().toLowerCase(), userEditPrefs.getSchemeData().getBaseColor());
    prefs.setPreference("ICON_SCHEME".toString().toLowerCase(), userEditPrefs.getSchemeData().getIconScheme());
    prefs.setPreference("THEME".toString().toLowerCase(), userEditPrefs.getSchemeData().getTheme());

    prefCode = "DEFAULT_PAGE".toString().toLowerCase();
    prefValue = userEditPrefs.getDefaultPage();
    prefs.setPreference(prefCode, prefValue);

    prefCode = "QV_THUMBNAIL_SIZE".toString().toLowerCase();
    prefValue = userEditPrefs.getThumbnail();
    prefs.setPreference(prefCode, prefValue);

    prefCode = "ANIMATIONS".toString().toLowerCase();
    prefValue = userEditPrefs.getAnimation();
    prefs.setPreference(prefCode, prefValue);

    prefCode = "WORKLIST_AUTOREFRESH".toString().toLowerCase();
    prefValue = userEditPrefs.getWorklistAutoRefresh();
    prefs.setPreference(prefCode, prefValue);

    // Stored as the given string; getUserSettings later parses it with Integer.parseInt and resets
    // values outside 2..30 to 2.
    prefCode = "WORKLIST_POLLTIME".toString().toLowerCase();
    prefValue = userEditPrefs.getWorklistRefreshPeriod();
    prefs.setPreference(prefCode, prefValue);

    prefCode = "LOGOUT_CONFIRM".toString().toLowerCase();
    prefValue = userEditPrefs.getLogoutConfirm();
    prefs.setPreference(prefCode, prefValue);

    prefCode = "AUTO_OPEN".toString().toLowerCase();
    prefValue = userEditPrefs.getAutoOpen();
    prefs.setPreference(prefCode, prefValue);

    // One save writes every preference updated above.
    prefs.save();
  }
  
}
