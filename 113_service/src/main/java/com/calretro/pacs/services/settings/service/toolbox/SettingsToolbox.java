/*
 * Builds the settings pages shown to users and administrators and saves them back. User preference
 * sections are put together from PreferenceManager values and UserInfo data into a SettingList,
 * and SaveSection writes one edited section back by its id. Server status and information come
 * from DicomSrvToolbox. Server setting forms and their saving are handed to the Section handlers
 * held in the static serverSettings map. Viewer profile XML is read, copied between user and group
 * levels, and reset through TagRoot trees. A few DOM helpers let getUploadInformation turn a
 * patients/studies XML into a viewer reply that lists hubs.
 */
package com.calretro.pacs.services.settings.service.toolbox;

import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.datastructure.settings.DeleteOneUserWorkstationParam;
import com.calretro.pacs.modules.gwt.datastructure.settings.PreferenceValues;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.calretro.pacs.modules.gwt.descriptors.settings.ProfileCopyPageData;
import com.calretro.pacs.modules.gwt.descriptors.settings.SectionSubHeader;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerInfoSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSetting;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingResult;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingsSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingButton;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingChartData;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingCheckBox;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingColor;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingDashlet;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingDropDown;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingEmail;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingKeyValueLabel;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingKeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingList;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingLoginConfirmTarget;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingMultiText;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingNewPassword;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingNumber;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingPName;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingPhone;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingPluginInfo;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProductMarkings;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileParam;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileParamMulti;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileTypeElemBase;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileTypeElemBranch;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileTypeElemMulti;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileTypeElemSingle;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingRadio;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingScheme;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSectionDiskInfo;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingServerStatusRow;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingText;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginConfirmationTarget;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.UserSettingsSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.ProfileType;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.AuthAgentEnum;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserSchemeData;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagRoot;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditData;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.modules.gwt.skin.shared.Skin;
import com.calretro.pacs.preferences.PreferenceEnum;
import com.calretro.pacs.preferences.PreferenceManager;
import com.calretro.pacs.product.ServerRole;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyServerSettingsEvent;
import com.calretro.pacs.services.settings.service.forms.Section;
import com.calretro.pacs.services.settings.service.forms.server.CustomFieldsSection;
import com.calretro.pacs.services.settings.service.forms.server.DataFormatSection;
import com.calretro.pacs.services.settings.service.forms.server.DicomSection;
import com.calretro.pacs.services.settings.service.forms.server.DiskLimitSection;
import com.calretro.pacs.services.settings.service.forms.server.InstitutionSection;
import com.calretro.pacs.services.settings.service.forms.server.LdapSection;
import com.calretro.pacs.services.settings.service.forms.server.LocalIpSection;
import com.calretro.pacs.services.settings.service.forms.server.LogSection;
import com.calretro.pacs.services.settings.service.forms.server.MediaSection;
import com.calretro.pacs.services.settings.service.forms.server.MultiHubSection;
import com.calretro.pacs.services.settings.service.forms.server.NormalitySection;
import com.calretro.pacs.services.settings.service.forms.server.PriorSection;
import com.calretro.pacs.services.settings.service.forms.server.RegularTasksSection;
import com.calretro.pacs.services.settings.service.forms.server.ScanSection;
import com.calretro.pacs.services.settings.service.forms.server.SecuritySection;
import com.calretro.pacs.services.settings.service.forms.server.StudyOperSection;
import com.calretro.pacs.services.settings.service.forms.server.SystemSection;
import com.calretro.pacs.services.settings.service.forms.server.TimerSection;
import com.calretro.pacs.services.settings.service.forms.server.UserActionsSection;
import com.calretro.pacs.services.settings.service.forms.server.WebServerSection;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.DashletToolbox;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.ServerSettingConst;
import com.calretro.pacs.toolbox.ServiceContainer;
import com.calretro.pacs.viewer.generate.generatedFiles.MultiListElem;
import com.calretro.pacs.viewer.generate.generatedFiles.ProfileSetting;
import com.calretro.pacs.viewer.generate.generatedFiles.ProfileSettingBranch;
import com.calretro.pacs.viewer.generate.generatedFiles.ProfileSettingElem;
import com.calretro.pacs.viewer.generate.generatedFiles.ProfileSettingMulti;
import com.calretro.pacs.viewer.generate.generatedFiles.ProfileSettingSingle;
import com.calretro.pacs.viewer.reader.ProfileReader;
import com.calretro.pacs.viewer.reader.configs.ConfigProfileSetting;
import com.jamesmurty.utils.XMLBuilder2;

import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.exception.IMException;
import mellevex.http.tabs.TabBean;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.jsputil.MelviLorToolbox;
import mellevex.jsputil.PluginToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;
import mellevex.util.ThemeManagerToolbox;
import mellevex.util.UserPreferences;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.function.Consumer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * All members are static. The user manager is reached through ServiceContainer.getUserManager(),
 * sometimes qualified and sometimes through the inherited static method.
 */
public class SettingsToolbox extends ServiceContainer {

  /**
   * Source name passed to the ModifyServerSettingsEvent factories and to the insufficient-rights
   * path in saveConfigCacheSettings.
   */
  private static final String LOG_IDENTIFICATION = "SettingsToolbox";
  
  /**
   * Maps each server settings section key to the handler that builds its form and saves it.
   * Because it is a LinkedHashMap, getServerSettings lists sections in the order they are put
   * here, and saveServerSection looks a handler up by the id of the section the client sent.
   */
  static LinkedHashMap<ServerSettingsSection, Section> serverSettings = new LinkedHashMap<ServerSettingsSection, Section>();
  
  static {
    // Each handler supplies its own key through its SECTION constant. Putting an existing key
    // again would replace the handler but keep the key's first position, so the order of these
    // lines is the order of the server settings page.
    serverSettings.put(WebServerSection.SECTION, new WebServerSection());
    serverSettings.put(SystemSection.SECTION, new SystemSection());
    serverSettings.put(DicomSection.SECTION, new DicomSection());
    serverSettings.put(DiskLimitSection.SECTION, new DiskLimitSection());
    serverSettings.put(NormalitySection.SECTION, new NormalitySection());
    serverSettings.put(PriorSection.SECTION, new PriorSection());
    serverSettings.put(RegularTasksSection.SECTION, new RegularTasksSection());
    serverSettings.put(InstitutionSection.SECTION, new InstitutionSection());
    serverSettings.put(LdapSection.SECTION, new LdapSection());
    serverSettings.put(SecuritySection.SECTION, new SecuritySection());
    serverSettings.put(TimerSection.SECTION, new TimerSection());
    serverSettings.put(LocalIpSection.SECTION, new LocalIpSection());
    serverSettings.put(StudyOperSection.SECTION, new StudyOperSection());
    serverSettings.put(MediaSection.SECTION, new MediaSection());
    serverSettings.put(MultiHubSection.SECTION, new MultiHubSection());
    serverSettings.put(DataFormatSection.SECTION, new DataFormatSection());
    serverSettings.put(ScanSection.SECTION, new ScanSection());
    serverSettings.put(LogSection.SECTION, new LogSection());
    serverSettings.put(UserActionsSection.SECTION, new UserActionsSection());
    serverSettings.put(CustomFieldsSection.SECTION, new CustomFieldsSection());
  }

  /**
   * The "SCHEME" id matters little when saving, because SaveSection recognises the scheme by its
   * runtime type and writes THEME and ICON_SCHEME directly.
   */
  public static SettingScheme createSettingScheme(Session session) {
    return createServerSettingScheme(session, "SCHEME", LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_THEME"));
  }
  
  /**
   * Uses the enum constant's name as the setting id, so the client sees the same id it sends back
   * for this server setting.
   */
  public static SettingScheme createServerSettingScheme(Session session, ServerSetting ss, String settingLabel) {
    return createServerSettingScheme(session, ss.name(), settingLabel);
  }
  
  /**
   * Values come from the server-level preferences. The theme drop-down offers only the color
   * schemes that the session's rights allow. defaultColors maps each offered scheme value to its
   * skin's icon color, so the client can show the matching icon color when a theme is picked. The
   * hard-coded defaults go into UserSchemeData so they can be restored.
   */
  public static SettingScheme createServerSettingScheme(Session session, String settingId, String settingLabel) {
    PreferenceManager pms = PreferenceManager.loadServerPreferences();
    
    // Loading current level theme and icon color setting values
    String systemLevelTheme = pms.getValues(PreferenceEnum.THEME).getValue();
    String systemLevelIconColor = pms.getValues(PreferenceEnum.ICON_SCHEME).getValue();
    
    // Loading hardcoded default values
    String defaultTheme = pms.getValues(PreferenceEnum.THEME).getDefaultValue();
    String defaultIconColor = pms.getValues(PreferenceEnum.ICON_SCHEME).getDefaultValue();

    // The load result is checked only after the values are read. A failure is logged, and the page
    // is still built from whatever the manager returned.
    if (!pms.success()) {
      Helper.ERRORLOG("Failed to load server preferences! Scheme setting will be filled with system default values.");
    }
    
    Map<String, String> defaultColors = new HashMap<String, String>();
    
    // Theme modifiers collection
    SettingDropDown settingColor = new SettingDropDown("THEME");
    // Options depend on session rights, so two users can see different theme lists. Each option
    // value is also the key of its icon color in defaultColors.
    for (UserPreferences.Option opt : ThemeManagerToolbox.parseAvailableColorSchemes(session.getRights())) {
      settingColor.addItem(opt.getValue(), opt.getDisplay());
      Skin skin = ThemeManagerToolbox.getSkin(opt.getValue());
      defaultColors.put(opt.getValue(), skin.getIconColor());
    }
    // Set after all items are added. A null server-level theme leaves nothing selected, and the
    // client shows the default instead.
    settingColor.setValue(systemLevelTheme);

    // Icon color modifier
    SettingColor settingIcon = new SettingColor("ICON_SCHEME");
    settingIcon.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_ICON_SCHEME"));
    settingIcon.setValue(systemLevelIconColor);

    SettingScheme settingScheme = new SettingScheme(settingId);
    settingScheme.setIconColor(settingIcon);
    settingScheme.setSelectedScheme(settingColor);
    settingScheme.setDefaultColors(defaultColors);
    settingScheme.setInheritDefault(true); // In case of one level setting, inherited sytem default values will be considered as default

    // Registering hardcoded default values to default scheme data grid
    UserSchemeData defaultData = new UserSchemeData();
    defaultData.setTheme(defaultTheme);
    defaultData.setIconScheme(defaultIconColor);
    settingScheme.setDefaultSchemeData(defaultData);
    
    settingScheme.setLocalizedLabel(settingLabel);
    // Only the theme decides the overwrite flag: a stored icon color without a stored theme still
    // counts as not overwriting the default.
    settingScheme.setOverwriteDefault(systemLevelTheme != null);
    return settingScheme;
  }
  
  /**
   * Sets the flags that getPreferenceValue later reads when saving. Inherit is always true here.
   * Overwrite is true only when this level has its own value, so an untouched field saves as null
   * and keeps inheriting.
   */
  private static void fillCommonPreference(SettingType setting, String label, PreferenceValues values) {
    setting.setLocalizedLabel(label);
    setting.setInheritDefault(true); // In case of one level setting, inherited sytem default values will be considered as default
    setting.setDefaultValue(values.getDefaultValue());
    setting.setOverwriteDefault(values.getValue() != null);
  }
  
  /**
   * Chooses how to store the raw string by the setting's runtime type. It checks checkbox, then
   * text, number and color, and falls back to the plain string value for any other type.
   */
  private static void fillPreference(SettingType setting, String label, PreferenceValues values) throws EPException {
    fillCommonPreference(setting, label, values);

    if (setting instanceof SettingCheckBox) {
      SettingCheckBox settingCheckBox = (SettingCheckBox) setting;
      // Only the exact lowercase string "true" gives a checked box. Null, "TRUE" or "1" all give
      // unchecked. SaveSection writes back "true" or "false".
      settingCheckBox.setValue("true".equals(values.getValue()));

    } else if (setting instanceof SettingText) {
      SettingText settingText = (SettingText) setting;
      settingText.setValue(values.getValue());

    } else if (setting instanceof SettingNumber) {
      SettingNumber settingNumber = (SettingNumber) setting;
      // A null value leaves the number field untouched. A number is parsed as a float and cut
      // toward zero, so "12.7" gives 12 and "-3.9" gives -3. Text that does not parse sets the
      // value to null instead of throwing.
      if (values.getValue() != null) {
        try {
          float f = Float.valueOf(values.getValue());
          settingNumber.setValue((int) f);
        } catch (NumberFormatException e) {
          settingNumber.setValue((Integer) null);
        }
      }

    } else if (setting instanceof SettingColor) {
      SettingColor settingColor = (SettingColor) setting;
      settingColor.setValue(values.getValue());

    } else {
      // The type is still stored as a string, so the page shows a value even when no typed branch
      // matched.
      Helper.ERRORLOG("SettingsToolbox.fillPreference is not implemented to handle " + setting.getClass().toString());
      // at least store it
      setting.setStringValue(values.getValue());
    }
  }

  /**
   * Drop-down variant: the items come from a fixed UserPreferences.Select list and are added
   * before the value is set. In getUserSettings colId is always null. A stored value that is not
   * among the items is kept as it is, and only the dynamic help setting is checked for this
   * afterwards.
   */
  private static void fillPreference(SettingDropDown settingDropdown, String label, String colId, UserPreferences.Select select, PreferenceValues values) {
    fillCommonPreference(settingDropdown, label, values);

    settingDropdown.setColId(colId);
    for (UserPreferences.Option opt : select.getOptions()) {
      settingDropdown.addItem(opt.getValue(), opt.getDisplay());
    }
    settingDropdown.setValue(values.getValue());
  }


  /**
   * Use this function to get user specific preferences.
   * 
   * @param session current session
   * @param deviceType device type used for collecting the user's dashlets
   * @return SettingList
   * @throws EPException
   */

  public static SettingList getUserSettings(Session session, int deviceType) throws EPException {
    // Personal fields come from the user manager's UserInfo, not from preferences. SaveSection's
    // PERSONAL branch writes them back through editUser.
    UserInfo userInfo = ServiceContainer.getUserManager().getUserInfo(session.getEnvelope(),
        session.getUser().getUserId());
    String strName = userInfo.getFullName();
    String strEmail = userInfo.getEmail1();
    String strEmail2 = userInfo.getEmail2();
    String strEmail3 = userInfo.getEmail3();
    String strAddress = userInfo.getAddress();
    String strPhone1 = userInfo.getPhone1();
    String strPhone2 = userInfo.getPhone2();

    PreferenceManager pm = PreferenceManager.loadUserPreferences(userInfo.getUserId(), userInfo.getPrimaryGroupId(),
        false);
    // Without preferences no page is built at all. The exception carries ERROR severity for the
    // client instead of returning a partly filled list.
    if (!pm.success()) {
      UserlandException ex = new UserlandException("Failed to read preferences");
      ex.setSeverity(UserlandException.Icon.ERROR);
      throw ex;
    }

    // Loading all general UI relevant preferences
    PreferenceValues langValues = pm.getValues(PreferenceEnum.LANGUAGE);
    PreferenceValues tzValues = pm.getValues(PreferenceEnum.TIMEZONE);
    PreferenceValues startpageValues = pm.getValues(PreferenceEnum.DEFAULT_PAGE);
    PreferenceValues qvThumbnailSizeValues = pm.getValues(PreferenceEnum.QV_THUMBNAIL_SIZE);
    PreferenceValues animationValues = pm.getValues(PreferenceEnum.ANIMATIONS);
    PreferenceValues wlAutoRefreshValues = pm.getValues(PreferenceEnum.WORKLIST_AUTO_REFRESH);
    PreferenceValues wlPolltimeValues = pm.getValues(PreferenceEnum.WORKLIST_POLLTIME);
    PreferenceValues logoutConfirmValues = pm.getValues(PreferenceEnum.LOGOUT_CONFIRM);
    PreferenceValues autoOpenValues = pm.getValues(PreferenceEnum.AUTO_OPEN);
    
    // Loading report UI relevant preference values
    PreferenceValues reportDelimiterClearValues = pm.getValues(PreferenceEnum.DOCLEARMARKERS);
    PreferenceValues reportDelimiterBeginValues = pm.getValues(PreferenceEnum.MARKERBEGIN);
    PreferenceValues reportDelimiterEndValues = pm.getValues(PreferenceEnum.MARKEREND);

    // Loading media UI relevant preference values
    PreferenceValues burnAddViewerValues = pm.getValues(PreferenceEnum.BURN_ADD_VIEWER);
    PreferenceValues burnOmitSrValues = pm.getValues(PreferenceEnum.BURN_OMIT_SR);
    PreferenceValues burnMediaTypeValues = pm.getValues(PreferenceEnum.BURN_MEDIA_TYPE);
    PreferenceValues burnCompressionValues = pm.getValues(PreferenceEnum.BURN_COMPRESSION);

    // Loading webvierwer UI relevant preference values
    PreferenceValues wvDefaultLinkValues = pm.getValues(PreferenceEnum.WEBVIEWER_DEFAULT_LINKING);
    PreferenceValues wvShowAnnotationsValues = pm.getValues(PreferenceEnum.WEBVIEWER_SHOW_ANNOTATIONS);
    PreferenceValues wvLongClickSpeedValues = pm.getValues(PreferenceEnum.WEBVIEWER_LONGCLICK_SPEED);
    PreferenceValues wvDoubleClickSpeedValues = pm.getValues(PreferenceEnum.WEBVIEWER_DOUBLECLICK_SPEED);
    PreferenceValues wvDynamicHelpValues = pm.getValues(PreferenceEnum.WEBVIEWER_DYNAMIC_HELP);
    PreferenceValues wvReportAreaValues = pm.getValues(PreferenceEnum.WEBVIEWER_REPORTAREA_SIZE);
    PreferenceValues wvShowScannedValues = pm.getValues(PreferenceEnum.WEBVIEWER_SHOW_SCANNED);
    PreferenceValues cBackgroundValues = pm.getValues(PreferenceEnum.WEBVIEWER_BACKGROUND_COLOR);
    PreferenceValues cMenuValues = pm.getValues(PreferenceEnum.WEBVIEWER_MENU_COLOR);
    PreferenceValues cTextValues = pm.getValues(PreferenceEnum.WEBVIEWER_TEXT_COLOR);
    PreferenceValues cAnnDefValues = pm.getValues(PreferenceEnum.WEBVIEWER_ANNOTATION_DEFAULT_COLOR);
    PreferenceValues cAnnDefSelValues = pm.getValues(PreferenceEnum.WEBVIEWER_ANNOTATION_DEFAULT_SELECTED_COLOR);
    PreferenceValues cImgOverValues = pm.getValues(PreferenceEnum.WEBVIEWER_IMAGE_OVERLAYS_COLOR);
    PreferenceValues cLGridBackValues = pm.getValues(PreferenceEnum.WEBVIEWER_LAYOUT_GRID_BACKGROUND);
    PreferenceValues cLGridMoveValues = pm.getValues(PreferenceEnum.WEBVIEWER_LAYOUT_GRID_MOVEMENT);
	  
    // Sections are built in one order below but added to the list in a different order near the
    // end of the method.
    SettingList userSettings = new SettingList();

    // Section 0 - General preferences
    
    SettingSection generalSection = new SettingSection(UserSettingsSection.GENERAL);
    generalSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_TITLE_GENERAL"));
    
    // Language
    SettingDropDown settingLang = new SettingDropDown("LANGUAGE");
    fillPreference(settingLang, LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_LANGUAGE"), null, UserPreferences.SELECT_LANGUAGE, langValues);

    // Timezone
    SettingDropDown settingTz = new SettingDropDown("TZ");
    fillPreference(settingTz, LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_TIMEZONE"), null, UserPreferences.SELECT_TIMEZONE, tzValues);
    
    // Color Schemes & Icon Color
    PreferenceValues themeValues = pm.getValues(PreferenceEnum.THEME);
    PreferenceValues iconColorValues = pm.getValues(PreferenceEnum.ICON_SCHEME);

    // createSettingScheme fills the scheme from server-level values. The next lines replace the
    // selected theme, icon color, defaults and overwrite flag with the user's own level, so only
    // the option list and the per-theme icon colors stay from the server call.
    SettingScheme settingScheme = createSettingScheme(session);
    settingScheme.getSelectedScheme().setValue(themeValues.getValue());
    settingScheme.getIconColor().setValue(iconColorValues.getValue());
    settingScheme.setInheritDefault(true);
    
    UserSchemeData defaultData = new UserSchemeData();
    defaultData.setTheme(themeValues.getDefaultValue());
    defaultData.setIconScheme(iconColorValues.getDefaultValue()); 
    settingScheme.setDefaultSchemeData(defaultData);
    // As with the server scheme, only a user-level theme marks the scheme as overwriting.
    settingScheme.setOverwriteDefault(themeValues.getValue() != null);
    
    // Default start page
    SettingDropDown settingStart = new SettingDropDown("DEFAULT_PAGE");
    fillPreference(settingStart, LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_DEFAULT_PAGE"), null, UserPreferences.SELECT_DEFAULT_PAGE, startpageValues);

    // Quick viewer thumbnail size
    SettingDropDown settingQV = new SettingDropDown("QV_THUMBNAIL_SIZE");
    fillPreference(settingQV, LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_THUMBNAIL_SIZE"), null, UserPreferences.SELECT_QV_THUMBNAIL, qvThumbnailSizeValues);

    // Animation
    SettingDropDown settingAnim = new SettingDropDown("ANIMATIONS");
    fillPreference(settingAnim, LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_ANIMATIONS"), null, UserPreferences.SELECT_ANIMATION, animationValues);

    // worklist autorefresh
    SettingCheckBox settingRefr = new SettingCheckBox("WORKLIST_AUTOREFRESH");
    fillPreference(settingRefr, LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_WORKLIST_AUTOREFRESH"), wlAutoRefreshValues);

    // worklist poll time
    SettingNumber settingWorklistPoll = new SettingNumber("WORKLIST_POLLTIME");
    // Uses only fillCommonPreference, so the value is parsed strictly as an integer below. "5.0"
    // is logged and left unset here, while fillPreference would accept it as 5. The client is
    // given a range of 2 to 30 minutes and the field is mandatory.
    fillCommonPreference(settingWorklistPoll, LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_WORKLIST_POLLTIME"), wlPolltimeValues);
    settingWorklistPoll.setMin(2);
    settingWorklistPoll.setMax(30);
    settingWorklistPoll.setUnit(LocalizedMessage.getSimpleMessage("termMINUTES"));
    settingWorklistPoll.setMandatory(true);
    String sWlPolltime = wlPolltimeValues.getValue();
    if (sWlPolltime != null) {
      try {
        // A null stored value skips parsing and leaves the field empty, and the inherited default
        // shown by the client applies.
        settingWorklistPoll.setValue(Integer.parseInt(sWlPolltime));
      } catch (NumberFormatException ex) {
        Helper.ERRORLOG("Failed to convert worklist polltime! " + sWlPolltime + " is not a number.");
      }
    }

    // ask for confirmation at logout
    SettingCheckBox settingLogout = new SettingCheckBox("LOGOUT_CONFIRM");
    fillPreference(settingLogout, LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_LOGOUT_CONFIRM"), logoutConfirmValues);

    // Auto open
    SettingCheckBox settingAuto = new SettingCheckBox("AUTO_OPEN");
    fillPreference(settingAuto, LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_AUTOMATIC_OPEN"), autoOpenValues);

    // inserting to general section
    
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
    
    // Section 1 - Media preferences
    
    SettingSection mediaSection = new SettingSection(UserSettingsSection.MEDIA);
    mediaSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("BURN_MEDIA_OPTIONS"));

    // cd/dvd-type
    SettingDropDown settingMT = new SettingDropDown("BURN_MEDIA_TYPE");
    // Both media drop-downs take their items from fixed UserPreferences lists, like the general
    // drop-downs.
    fillPreference(settingMT, LocalizedMessage.getSimpleMessage("BURN_MEDIA_OPTION_MEDIA_TYPE"), null, UserPreferences.SELECT_MEDIA_TYPE, burnMediaTypeValues);

    // compression
    SettingDropDown settingComp = new SettingDropDown("BURN_COMPRESSION");
    fillPreference(settingComp, LocalizedMessage.getSimpleMessage("BURN_MEDIA_OPTION_MEDIA_PROFILE"), null, UserPreferences.SELECT_MEDIA_COMPRESSION, burnCompressionValues);

    // add viewer
    SettingCheckBox settingAddViewer = new SettingCheckBox("BURN_ADD_VIEWER");
    fillPreference(settingAddViewer, LocalizedMessage.getSimpleMessage("BURN_MEDIA_OPTION_ADD_VIEWER"), burnAddViewerValues);

    // omit sr
    SettingCheckBox settingOmit = new SettingCheckBox("BURN_OMIT_SR");
    fillPreference(settingOmit, LocalizedMessage.getSimpleMessage("BURN_MEDIA_OPTION_OMIT_SR"), burnOmitSrValues);

    // inserting to media section
    mediaSection.addSetting(settingMT);
    mediaSection.addSetting(settingComp);
    mediaSection.addSetting(settingAddViewer);
    mediaSection.addSetting(settingOmit);
    
    // Section 2 - Report preferences
    
    SettingSection reportSection = new SettingSection(UserSettingsSection.REPORT);
    reportSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("REPORT_PANEL_OPTIONS"));

    // report field clear ?
    SettingCheckBox delimiterClearSetting = new SettingCheckBox("doClearMarkers");
    // The setting ids here are mixed case ("doClearMarkers", "fieldMarkerBegin") and must match
    // PreferenceEnum's setting id bindings exactly for SaveSection to find them.
    fillPreference(delimiterClearSetting, LocalizedMessage.getSimpleMessage("REPORT_PANEL_MARKER_CLEANUP"), reportDelimiterClearValues);

    // report delimiter open
    SettingText delimiterBeginSetting = new SettingText("fieldMarkerBegin");
    fillPreference(delimiterBeginSetting, LocalizedMessage.getSimpleMessage("REPORT_PANEL_MARKER_BEGIN"), reportDelimiterBeginValues);

    // report delimiter close
    SettingText delimiterEndSetting = new SettingText("fieldMarkerEnd");
    fillPreference(delimiterEndSetting, LocalizedMessage.getSimpleMessage("REPORT_PANEL_MARKER_END"), reportDelimiterEndValues);

    reportSection.addSetting(delimiterClearSetting);
    reportSection.addSetting(delimiterBeginSetting);
    reportSection.addSetting(delimiterEndSetting);

    // Section 3 - Webviewer Preferences
    
    SettingSection webviewerSection = new SettingSection(UserSettingsSection.WEBVIEWER);
    webviewerSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("WEBVIEWER_OPTIONS"));

    // Double click speed
    SettingNumber settingDblClk = new SettingNumber("WEBVIEWER_DOUBLECLICK_SPEED");
    // Both click speeds go through fillPreference, so float text is truncated. The client range is
    // 0 to 2000.
    fillPreference(settingDblClk, LocalizedMessage.getSimpleMessage("WEBVIEWER_OPTION_DOUBLECLICK_SPEED"), wvDoubleClickSpeedValues);
    settingDblClk.setMin(0);
    settingDblClk.setMax(2000);
    
    // Long click speed
    SettingNumber settingLngClk = new SettingNumber("WEBVIEWER_LONGCLICK_SPEED");
    fillPreference(settingLngClk, LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_LONGCLICK_SPEED"), wvLongClickSpeedValues);
    settingLngClk.setMin(0);
    settingLngClk.setMax(2000);

    // dynamic help
    SettingDropDown dynDrop = new SettingDropDown("WEBVIEWER_DYNAMIC_HELP");
    fillPreference(dynDrop, LocalizedMessage.getSimpleMessage("WEBVIEWER_OPTION_DYNAMIC_HELP"), null, UserPreferences.SELECT_DYNAMIC_HELP, wvDynamicHelpValues);
    // Checks the stored value against the items just added. getItems().get returns null for a
    // value that is not an offered option, and then the hard-coded factory default replaces it.
    // Example: a stored "legacy" with no such item is logged and reset. A null value is left
    // alone.
    if ((dynDrop.getValue() != null) && (dynDrop.getItems().get(dynDrop.getValue()) == null)) {
      Helper.ERRORLOG("WebViewer dynamic help setting was set to invalid value " + dynDrop.getValue()
          + ". Falling back to factory default.");
      dynDrop.setValue(PreferenceManager.getHardCodedDefaultValue(PreferenceEnum.WEBVIEWER_DYNAMIC_HELP));
    }
    
    // report area size
    SettingNumber settingRepArea = new SettingNumber("WEBVIEWER_REPORTAREA_SIZE");
    // Client range 2 to 90. The value itself goes through the float-truncating path of
    // fillPreference.
    fillPreference(settingRepArea, LocalizedMessage.getSimpleMessage("WEBVIEWER_OPTION_REPORTAREA_SIZE"), wvReportAreaValues);
    settingRepArea.setMin(2);
    settingRepArea.setMax(90);
    
    // show also scanned documents in infobox
    SettingCheckBox settingScan = new SettingCheckBox("WEBVIEWER_SHOW_SCANNED");
    fillPreference(settingScan, LocalizedMessage.getSimpleMessage("WEBVIEWER_OPTION_SHOW_SCANNED"), wvShowScannedValues);

    // show annotations
    SettingCheckBox settingShowAnn = new SettingCheckBox("WEBVIEWER_SHOW_ANNOTATIONS");
    fillPreference(settingShowAnn, LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_SHOW_ANNOTATIONS"), wvShowAnnotationsValues);

    // link on study opening
    SettingCheckBox settingDefLink = new SettingCheckBox("WEBVIEWER_DEFAULT_LINKING");
    fillPreference(settingDefLink, LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_DEFAULT_LINKING"), wvDefaultLinkValues);

    // color settings
    SectionSubHeader colorMenu = new SectionSubHeader("WEBVIEWER_DYNAMIC_HELP");
    colorMenu.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_COLOR_SETTINGS"));
    
    // background color
    SettingColor cBs = new SettingColor("WEBVIEWER_BACKGROUND_COLOR");
    fillPreference(cBs, LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_BACKGROUND"), cBackgroundValues);
    
    // menu color 
    SettingColor cMs = new SettingColor("WEBVIEWER_MENU_COLOR");
    fillPreference(cMs, LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_MENU"), cMenuValues);
    
    // text color
    SettingColor cTs = new SettingColor("WEBVIEWER_TEXT_COLOR");
    fillPreference(cTs, LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_TEXT"), cTextValues);
    
    // annotation default color 
    SettingColor cADs = new SettingColor("WEBVIEWER_ANNOTATION_DEFAULT_COLOR");
    fillPreference(cADs, LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_ANNOTATION_DEFAULT"), cAnnDefValues);
    
    // annotation default selection
    SettingColor cADSs = new SettingColor("WEBVIEWER_ANNOTATION_DEFAULT_SELECTED_COLOR");
    fillPreference(cADSs, LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_ANNOTATION_DEFAULT_SELECTED"), cAnnDefSelValues);
    
    // image overlay color
    SettingColor cIOs = new SettingColor("WEBVIEWER_IMAGE_OVERLAYS_COLOR");
    fillPreference(cIOs, LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_IMAGE_OVERLAY"), cImgOverValues);
    
    // Layout Grid Background
    SettingColor cGBs = new SettingColor("WEBVIEWER_LAYOUT_GRID_BACKGROUND");
    fillPreference(cGBs, LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_LAYOUT_GRID_BACKGROUND"), cLGridBackValues);
    
    // Layout Grid Movement
    SettingColor cGMs = new SettingColor("WEBVIEWER_LAYOUT_GRID_MOVEMENT");
    fillPreference(cGMs, LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_LAYOUT_GRID_MOVEMENT"), cLGridMoveValues);

    webviewerSection.addSetting(settingDblClk);
    webviewerSection.addSetting(settingLngClk);
    webviewerSection.addSetting(settingRepArea);
    webviewerSection.addSetting(dynDrop);
    webviewerSection.addSetting(settingScan);
    webviewerSection.addSetting(settingShowAnn);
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

    // Section 4 - personal info
    
    SettingSection personalSection = new SettingSection(UserSettingsSection.PERSONAL);
    personalSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_PERSONALINFO"));

    // The colId values "UNAM" and "ADDR" are passed to the client next to the setting ids. Saving
    // reads the settings back by the ids "NAME", "EMAIL", "ADDRESS" and "PHONE", so those ids must
    // stay as they are.
    SettingPName settingName = new SettingPName("NAME");
    settingName.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_PERSONALINFO_NAME"));
    settingName.setColId("UNAM");
    settingName.setStringValue(strName);

    personalSection.addSetting(settingName);

    SettingEmail settingEmail = new SettingEmail("EMAIL");
    settingEmail.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_PERSONALINFO_EMAIL"));
    settingEmail.setEmail1(strEmail);
    settingEmail.setEmail2(strEmail2);
    settingEmail.setEmail3(strEmail3);
    personalSection.addSetting(settingEmail);

    SettingText settingAddress = new SettingText("ADDRESS");
    settingAddress.setValue(strAddress);
    settingAddress.setColId("ADDR");
    settingAddress.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_PERSONALINFO_ADDRESS"));
    personalSection.addSetting(settingAddress);

    SettingPhone settingPhone = new SettingPhone("PHONE");
    settingPhone.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_PERSONALINFO_PHONE"));
    settingPhone.setPhone1(strPhone1);
    settingPhone.setPhone2(strPhone2);
    personalSection.addSetting(settingPhone);
    
    // Shown only when multilevel authentication is set. The list holds every available
    // confirmation target for the user, all marked selected. The user's own stored
    // LOGIN_IGNORED_USER_CONTACTS string is then applied through setStringValue.
    // getCurrentLevelValue means inherited group or system values are not applied here.
    if(getUserManager().isMultilevelAuthSet()) {
      SettingLoginConfirmTarget settingLoginConfirmDest = new SettingLoginConfirmTarget("LOGIN_IGNORED_USER_CONTACTS");
      settingLoginConfirmDest.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_PERSONALINFO_LOGINCONFIRMDEST"));

      List<LoginConfirmationTarget> confirmTargetList = ServiceContainer.getUserManager().collectAvailableConfirmTargetList(session.getUser().getUserId());
      settingLoginConfirmDest.setValues(confirmTargetList);
      settingLoginConfirmDest.setAllSelected(true);
      
      String contactList = pm.getCurrentLevelValue(PreferenceEnum.LOGIN_IGNORED_USER_CONTACTS);
      settingLoginConfirmDest.setStringValue(contactList, false);

      personalSection.addSetting(settingLoginConfirmDest);
    }
    
    // The button's parameter carries the session user's id, so the delete action targets only the
    // user who opened the page.
    SettingButton removeUWSetting = new SettingButton(ServerSetting.DELETE_USERWORKSTATION,
        new DeleteOneUserWorkstationParam(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_DELETE_USER_USERWORKSTATION_DATA"), session.getUser().getUserId()));
    removeUWSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_DELETE_USER_USERWORKSTATION_DATA"));
    removeUWSetting.setButtonLabel(LocalizedMessage.getSimpleMessage("GENERIC_DELETE"));
    personalSection.addSetting(removeUWSetting);
       
    // Section 5 - Password

    SettingSection passwordSection = new SettingSection(UserSettingsSection.PASSWORD);
    passwordSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_CHANGEPASSWORD"));

    // setPwfield marks the old password as a password field. SaveSection reads "OLDPASS" as plain
    // text and "NEWPASS" through getNewPassword, so these ids are tied to that branch.
    SettingText settingOld = new SettingText("OLDPASS");
    settingOld.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_CHANGEPASSWORD_OLD"));
    settingOld.setPwfield(true);
    SettingNewPassword settingNew = new SettingNewPassword("NEWPASS");
    settingNew.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_CHANGEPASSWORD_NEW"));
    passwordSection.addSetting(settingOld);
    passwordSection.addSetting(settingNew);

    // Section 6 - Dashboard
    
    SettingSection dashboardSection = new SettingSection(UserSettingsSection.DASHBOARD);
    dashboardSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("DASH_SETTINGS_TITLE"));

    // One setting per dashlet available to this user and primary group on the given device type.
    // The dashlet's record file name is the setting id, and the full descriptor is attached for
    // the client.
    for (DashletBase dashlet : DashletToolbox.getUserDashlets(deviceType, session,
        session.getUser().getUserId(), session.getUser().getPrimaryGroupId())) {

      SettingDashlet settingDashlet = new SettingDashlet(dashlet.getRecFileName());
      settingDashlet.setLocalizedLabel(dashlet.getCaption());
      settingDashlet.setDashletDesc(dashlet);

      dashboardSection.addSetting(settingDashlet);
    }
    
    // Pull user levels together
    
    userSettings.addSection(generalSection);
    userSettings.addSection(personalSection);

    UserManagerFacade userManager = ServiceContainer.getUserManager();
    String resolvedAuthAgent = null;
    // If the user is not found while the auth agent is resolved, the builtin agent is assumed and
    // the error is logged, so the password section is still shown.
    try {
      resolvedAuthAgent = userManager.getResolvedAuthAgent(session.getEnvelope(),
          session.getUser().getUserId());
    } catch (NotFoundException e) {
      resolvedAuthAgent = AuthAgentEnum.BUILTIN.getValue();
      Helper.defaultCatch(e);
    }
    // Users authenticated elsewhere, for example through LDAP, get no password section, since
    // changeMyPassword applies to builtin accounts.
    if (AuthAgentEnum.BUILTIN.getValue().equals(resolvedAuthAgent)) { // display password
                                                                      // section only when
                                                                      // using builtin auth
                                                                      // agent
      userSettings.addSection(passwordSection);
    }
    
    userSettings.addSection(dashboardSection);
    userSettings.addSection(mediaSection);
    userSettings.addSection(reportSection);
    userSettings.addSection(webviewerSection);

    return userSettings;
  }

  /**
   * Gets profile XML string.
   * 
   * @param session current session
   * @param type profile type
   * @param user name of the user in case of USER profile type (otherwise its value should be
   *        <code>null</code>)
   * @param group name of the group
   * @param composed requested profile XML should be the composed one
   * @return profile XML string or <code>null</code> if it couldn't be read
   * @throws EPException
   */
  public static String getProfileXML(Session session, UserType type, String user, String group, boolean composed) throws EPException {
    // Only OwnXMLParseException is caught: a parse failure is logged and turns into null. Note the
    // argument order passed to ProfileReader.read: group comes before user.
    String profileXmlString = null;
    
    // try to load profile. In case of failure the result stays null
    try {
      profileXmlString = ProfileReader.read(type, group, user, composed);
    } catch (OwnXMLParseException e) {
      Helper.defaultCatch(e);
    }

    return profileXmlString;
  }

  
  /**
   * Builds the appropriate page data related to copy/reset operation.
   * 
   * @param type profile type
   * @param userId name of the user in case of USER profile type (otherwise its value should be
   *        <code>null</code>)
   * @param groupId name of the group
   * @return result page data
   * @throws EPException
   */
  public static ProfileCopyPageData getProfileCopyPageData(UserType type, String userId, String groupId) throws EPException {
    // Fills the page data in three steps: the list of copyable settings, the composed profile XML,
    // and the single-level profile XML. A failure in any step is logged and rethrown as an
    // EPException with a step-specific message, so a half-filled result is never returned.
    ProfileCopyPageData data = new ProfileCopyPageData(type, userId, groupId);
    
    // Read and load current profile setting configuration file...
    try {
      // multiList maps each multi-tag path to its id attribute name. getElem needs it, and throws
      // for a multi element whose path has no entry. That exception is caught by the Throwable
      // handler below.
      ProfileSetting profileSetting = new ConfigProfileSetting().loadServerTag(true);
      if (profileSetting == null) {
        // A missing profile setting configuration gives a null list, not an empty one, so the
        // client can tell the two cases apart.
        data.setCopyProfileSettingList(null);
      } else {
        Map<String, String> multiList = new HashMap<String, String>();
        for (MultiListElem multiListElem : profileSetting.getMultilistelemList()) {
          multiList.put(multiListElem.getPath(), multiListElem.getId());
        }
        data.setCopyProfileSettingList(getElemList(profileSetting, multiList));
      }
    } catch (Throwable th) {
      Helper.defaultCatch(th);
      throw new EPException("Error occured during reading profile setting configuration file");
    }

    // Prepare composed xml for setting xpath reading
    try {
      // The composed XML merges the levels and is used to evaluate setting xpaths. The simple XML
      // below holds only this level, for display.
      data.setComposedProfileXml(ProfileReader.read(type, groupId, userId, true));
    } catch (Throwable th) {
      Helper.defaultCatch(th);
      throw new EPException("Error occured during reading composed profile file.");
    }

    // Prepare simple xml for setting UI display
    try {
      data.setSimpleProfileXml(ProfileReader.read(type, groupId, userId, false));
    } catch (Throwable th) {
      Helper.defaultCatch(th);
      throw new EPException("Error occured during reading simple profile file.");
    }
    
    return data;
  }

  /**
   * Converts the given profile type list to base user list. 
   * @param profileList profile type list to convert
   * @return result list, it's null if <code>profileList</code> is null. 
   */
  private static List<BaseUser> convertProfilesToBaseUser(List<ProfileType> profileList) {
    // Null in, null out, so the user manager receives no exception list when none was given. Each
    // profile's name becomes the user id and its group name the primary group.
    if (profileList == null) {
      return null;
    }
    List<BaseUser> baseUserList = new ArrayList<BaseUser>();
    for (ProfileType profile : profileList) {
      BaseUser baseUser = new BaseUser();
      baseUser.setUserId(profile.getName());
      baseUser.setPrimaryGroupId(profile.getGroupName());
      baseUserList.add(baseUser);
    }
    return baseUserList;
  }
  
  /**
   * Converts the given profile type list to group id list. 
   * @param profileList profile type list to convert
   * @return result list, it's null if <code>profileList</code> is null. 
   */
  private static List<String> convertProfilesToGroupId(List<ProfileType> profileList) {
    // For group profiles the profile name is the group id. The group name field is not used here.
    if (profileList == null) {
      return null;
    }
    List<String> list = new ArrayList<String>();
    for (ProfileType profile : profileList) {
      list.add(profile.getName());
    }
    return list;
  }

  
  /**
   * Gets allowed users for coping purposes matching with the given name. Result list will contain
   * {@link ProfileType}s.
   * 
   * @param session current session
   * @param exceptions
   * @return result list
   * @throws SessionException
   * @throws InsufficientRightsException
   */
  public static List<ProfileType> getProfileCopyUsers(Session session, String substring, int limit, List<ProfileType> exceptions) throws SessionException, InsufficientRightsException {
    // Admins get matches from the user manager, limited by substring and limit and leaving out the
    // given exceptions. Any other user gets a one-element list holding only themselves, whatever
    // the substring, limit or exceptions.
    String user = session.getUser().getUserId();
    String group = session.getUser().getPrimaryGroup().getId();
    List<ProfileType> profileList = new ArrayList<ProfileType>();
    
    // if sys admin is logged in, list all the users 
    if (session.getRights().hasAdminRight()) {
      // Reading the matching users from USERMANAGER
      List<BaseUser> buExceptions = convertProfilesToBaseUser(exceptions);
      List<BaseUser> baseUserList = ServiceContainer.getUserManager().getMatchingBaseUsers(session.getEnvelope(), substring, limit, buExceptions, false);
      for (BaseUser baseUser : baseUserList) {
        profileList.add(getProfileType(UserType.USER, baseUser.getUserId(), baseUser.getPrimaryGroupId()));
      }
    } else {
      // Otherwise only current user is an option
      profileList.add(getProfileType(UserType.USER, user, group));
    }
    return profileList;
  }
  
  /**
   * Gets allowed groups for coping purposes matching with the given name. Result list will contain
   * {@link ProfileType}s.
   * 
   * @param session current session
   * @param exceptions
   * @return result list
   * @throws SessionException
   * @throws InsufficientRightsException
   */
  public static List<ProfileType> getProfileCopyGroups(Session session, String substring, int limit, List<ProfileType> exceptions) throws SessionException, InsufficientRightsException {
    // Same rule as for users: admins search all groups, and others get only their own primary
    // group. Group profiles are built with a null group name.
    String group = session.getUser().getPrimaryGroup().getId();
    List<ProfileType> profileList = new ArrayList<ProfileType>();

    // if sys admin is logged in, list all the groups 
    if (session.getRights().hasAdminRight()) {
      // Reading the matching groups from USERMANAGER

      List<String> groupidExceptions = convertProfilesToGroupId(exceptions);
      List<String> baseUserList = ServiceContainer.getUserManager().getMatchingGroups(session.getEnvelope(), substring, limit, groupidExceptions);
      for (String groupId : baseUserList) {
        profileList.add(getProfileType(UserType.GROUP, groupId, null));
      }
    } else {
      // Otherwise only current user's group is an option
      profileList.add(getProfileType(UserType.GROUP, group, null));
    }
    return profileList;
  }

  /**
   * Converts the top-level elements in order. A null profile setting gives an empty list. Elements
   * that getElem cannot convert appear as null entries, not as gaps.
   */
  private static List<SettingProfileTypeElemBase> getElemList(
      ProfileSetting profileSetting, Map<String, String> multiList) throws OwnXMLParseException {
    List<SettingProfileTypeElemBase> list = new ArrayList<SettingProfileTypeElemBase>();
    if (profileSetting != null) {
      for (ProfileSettingElem elem : profileSetting.getElemList()) {
        list.add(getElem(elem, multiList));
      }
    }
    return list;
  }

  /**
   * Recursively turns one configuration element into its UI form. Branches convert their children
   * in order. Multi elements must find their path in multiList or the method throws. Singles keep
   * their path list. Names are localized when a message exists. It returns null for a null
   * element, a matched kind with a null payload, or an element of no known kind.
   */
  private static SettingProfileTypeElemBase getElem(ProfileSettingElem elem, Map<String, String> multiList) throws OwnXMLParseException {
    if (elem != null) {
      if (elem.isTypeBranch()) {
        ProfileSettingBranch branch = elem.getBranch();
        if (branch != null) {
          String name = getLocalizedValue(branch.getName());
          List<String> pathList = branch.getPathListString();
          List<SettingProfileTypeElemBase> elemList = new ArrayList<SettingProfileTypeElemBase>();
          for (ProfileSettingElem item : branch.getElemList()) {
            elemList.add(getElem(item, multiList));
          }
          return new SettingProfileTypeElemBranch(name, pathList, elemList);
        }
      } else if (elem.isTypeMulti()) {
        ProfileSettingMulti multi = elem.getMulti();
        if (multi != null) {
          String name = getLocalizedValue(multi.getName());
          String path = multi.getPath();
          String id = multiList.get(path);
          if (id == null) {
            throw new OwnXMLParseException("There is no ID record for multi tag path:" + path);
          }
          return new SettingProfileTypeElemMulti(name, id, path);
        }
      } else if (elem.isTypeSingle()) {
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
   * Returns with the localized value belongs to the given
   * name. Returns the name if isn't localized.
   * 
   * @param name name to localize
   * @return localized name
   */
  private static String getLocalizedValue(String name) {
    // Treats the name as a message key. A missing key or a null lookup result gives back the raw
    // name, so unlocalized names still show. Example: "Zoom" with no message returns "Zoom".
    if (name == null) {
      return null;
    }
    String localizedName = name;
    try {
      localizedName = LocalizedMessage.getSimpleMessage(name);
    } catch (MissingResourceException e) {
      // do nothing
    }
    return localizedName != null ? localizedName : name;
  }

  /**
   * Fills map with path to raw, unlocalized name for every element under elem. A branch puts its
   * own paths after recursing into its children, so a branch path also used by a child ends up
   * with the branch name. Unlike getElem, a multi element without an id record is skipped silently
   * instead of throwing.
   */
  private static void buildProfileSettingPathIdMap(Map<String, String> map, ProfileSettingElem elem, Map<String, String> multiList) {
    if (elem != null) {
      if (elem.isTypeBranch()) {
        ProfileSettingBranch branch = elem.getBranch();
        if (branch != null) {
          String name = branch.getName();
          List<String> pathList = branch.getPathListString();
          for (ProfileSettingElem item : branch.getElemList()) {
            buildProfileSettingPathIdMap(map, item, multiList);
          }
          for (String path : pathList) {
            map.put(path, name);
          }
        }
      } else if (elem.isTypeMulti()) {
        ProfileSettingMulti multi = elem.getMulti();
        if (multi != null) {
          String name = multi.getName();
          String path = multi.getPath();
          String id = multiList.get(path);
          if (id != null) {
            map.put(path, name);
          }
        }
      } else if (elem.isTypeSingle()) {
        ProfileSettingSingle single = elem.getSingle();
        if (single != null) {
          String name = single.getName();
          List<String> pathList = single.getPathListString();
          for (String path : pathList) {
            map.put(path, name);
          }
        }
      }
    }
  }

  /**
   * Returns with a map of setting xpath pointing to their names.
   * 
   * @return result map, cannot be <code>null</code>
   * @throws EPException
   */
  public static Map<String, String> buildProfileSettingPathNameMap() throws EPException {
    // A null configuration gives an empty map, never null. Parse errors are wrapped in
    // EPException. Later elements overwrite earlier ones that share a path.
    try {
      // Read and load current profile setting configuration file...
      ProfileSetting profileSetting = new ConfigProfileSetting().loadServerTag(true);
      Map<String, String> multiList = new HashMap<String, String>();
      if (profileSetting != null) {
        for (MultiListElem multiListElem : profileSetting.getMultilistelemList()) {
          multiList.put(multiListElem.getPath(), multiListElem.getId());
        }
      }
      // generate path list
      Map<String, String> map = new HashMap<String, String>();
      if (profileSetting != null) {
        for (ProfileSettingElem elem : profileSetting.getElemList()) {
          buildProfileSettingPathIdMap(map, elem, multiList);
        }
      }
      return map;
    } catch (OwnXMLParseException e) {
      throw new EPException(e);
    }
  }
  
  /**
   * Returns with {@link ProfileType} which has the given profile type and label name.
   * 
   * @param type profile type
   * @param labelName label name
   * @return result profile type
   */
  private static ProfileType getProfileType(UserType type, String labelName, String groupName) {
    // The group name is only meaningful for USER profiles. GROUP callers pass null.
    return new ProfileType(type, labelName, groupName, false);
  }

  /**
   * Returns the preference value related to the given setting. In case of inherit setting it will
   * return with <code>null</code> instead of value.
   * 
   * @param setting setting
   * @param value value to return
   * @return result value
   */
  public static String getPreferenceValue(SettingType setting, String value) {
    // Decides whether a level stores its own value. Inherit set and overwrite clear gives null, so
    // the stored value is cleared and the level inherits again. Otherwise the value is returned as
    // it is. Example: a checkbox left on the inherited default with value "true" still saves null.
    if (setting.isInheritDefault() && !setting.isOverwriteDefault()) {
      return null;
    } else {
      return value;
    }
  }


  // ----------Save section-based user settings---------------------------->
  /**
   * Saves user-based section settings.
   * 
   * @param session current session
   * @param section setting section
   * @return {@code true}, when the password was changed, {@code false}, otherwise.
   * @throws EPException
   */
  public static boolean SaveSection(final Session session, final SettingSection section) throws EPException {
    // Loads the user's current preferences first so that changes are written at the user level. A
    // failed load throws before anything is changed.
    String userId = session.getUser().getUserId();
    String primaryGroupId = session.getUser().getPrimaryGroupId();
    PreferenceManager pm = PreferenceManager.loadUserPreferences(userId, primaryGroupId, false);
    if (!pm.success()) {
      throw new UserlandException("Failed to load original preferences");
    }

    // Personal data is written to the user record through editUser. Preferences and confirm
    // targets are passed as null so editUser leaves them alone. The method then falls through to
    // the generic loop below, which also saves the personal section's preference-backed settings,
    // such as the login confirmation contacts.
    if (section.getId().equals(UserSettingsSection.PERSONAL)) {
      UserInfo userInfo = ServiceContainer.getUserManager().getUserInfo(session.getEnvelope(),
          session.getUser().getUserId());

      // The casts assume the section holds the same ids and types that getUserSettings created. A
      // different type under one of these ids throws ClassCastException.
      SettingPName nameSettings = (SettingPName) section.getSetting("NAME");
      SettingEmail settingEmail = (SettingEmail) section.getSetting("EMAIL");
      SettingPhone settingPhone = (SettingPhone) section.getSetting("PHONE");

      userInfo.setFullName(nameSettings.getStringValue());
      userInfo.setEmail1(settingEmail.getEmail1());
      userInfo.setEmail2(settingEmail.getEmail2());
      userInfo.setEmail3(settingEmail.getEmail3());
      userInfo.setAddress((((SettingText) section.getSetting("ADDRESS")).getValue()));
      userInfo.setPhone1(settingPhone.getPhone1());
      userInfo.setPhone2(settingPhone.getPhone2());

      UserEditData userEditData = new UserEditData();
      userEditData.setUserInfo(userInfo);
      userEditData.setUserPreferences(null); // okay under condition that editUser saves
                                             // user preferences only if they are not null
      userEditData.setConfirmTargetList(null); // okay under condition that this function
                                               // saves user's confirm targets list only if
                                               // they are not null
      try {
        ServiceContainer.getUserManager().editUser(session.getEnvelope(), userEditData, null);
      } catch (SQLException e) {
        Helper.defaultCatch(e);
        throw new EPException(e);
      }

    } else if (section.getId().equals(UserSettingsSection.PASSWORD)) {
      // Changing the password returns true at once. None of the section's settings go through the
      // preference loop, and save and proliferate are not called.
      try {
        ServiceContainer.getUserManager().changeMyPassword(session.getEnvelope(),
            ((SettingText) section.getSetting("OLDPASS")).getValue(),
            ((SettingNewPassword) section.getSetting("NEWPASS")).getNewPassword());
        return true;
      } catch (SQLException e) {
        Helper.defaultCatch(e);
        throw new EPException(e);
      }
    }

    // Every setting is turned into a string, mapped to exactly one PreferenceEnum by its id, run
    // through getPreferenceValue, and set on the manager. Nothing is saved until the loop ends.
    boolean timezoneChanged = false;
    for (SimpleEntry<String, SettingType> entry : section.getSettings()) {
      String saveValue = null;
      SettingType setting = entry.getValue();
      if (setting instanceof SettingDropDown) {
        saveValue = ((SettingDropDown) setting).getValue();
      } else if (setting instanceof SettingText) {
        saveValue = ((SettingText) setting).getValue();
      } else if (setting instanceof SettingNumber) {
        // The worklist poll time is written from its numeric value, while other numbers use
        // getStringValue. Both give the text that getUserSettings parses back.
        if (entry.getKey().equals("WORKLIST_POLLTIME")) {
          saveValue = String.valueOf(((SettingNumber) setting).getValue());
        } else {
          saveValue = ((SettingNumber) setting).getStringValue();
        }
      } else if (setting instanceof SettingCheckBox) {
        // Writes the same "true"/"false" strings that fillPreference compares against.
        saveValue = (((SettingCheckBox) setting).getValue()) ? "true" : "false";
      } else if (setting instanceof SettingColor) {
        saveValue =((SettingColor) setting).getValue();
      } else if (setting instanceof SettingMultiText) {
        // no value is taken from multi text settings
      } else if (setting instanceof SettingScheme) {
        // Color Scheme and IconScheme values will be saved manually
        SettingScheme settingScheme = (SettingScheme) setting;
        pm.set(PreferenceEnum.THEME, getPreferenceValue(settingScheme, settingScheme.getSelectedScheme().getValue()));
        pm.set(PreferenceEnum.ICON_SCHEME, getPreferenceValue(settingScheme, settingScheme.getIconColor().getValue()));
        continue;
      } else if (setting instanceof SettingRadio) {
        // End to end reaction for possible radio settings for user level
      } else if(setting instanceof SettingLoginConfirmTarget) {
        saveValue = ((SettingLoginConfirmTarget) setting).getStringValue(false);
      } else if( setting instanceof SectionSubHeader) {
		continue;
      } else {
        Helper.ERRORLOG("Unknown UserSetting UI type: " + setting.getClass().toString());
      }
      // Exactly one PreferenceEnum must be bound to the setting id. A null, empty or multi-entry
      // binding is logged and the setting is skipped, so its change is silently not saved.
      List<PreferenceEnum> prefList = PreferenceEnum.getBySettingId(entry.getKey());
      if (prefList == null) {
        Helper.ERRORLOG("Preference list for setting " + entry.getKey() + " is null! Setting change will not be saved. Bind them in PreferenceEnum.");
        continue;
      }
      if (prefList.size() == 0) {
        Helper.ERRORLOG("Preference list for setting " + entry.getKey() + " is empty! Setting change will not be saved. Bind them in PreferenceEnum.");
        continue;
      }
      if (prefList.size() > 1) {
        // multiple prefs for one setting implement them separately
        
        Helper.ERRORLOG("Multiple preferences for setting " + entry.getKey() + ". Setting change will not be saved. Implement them separately.");
        continue;
      }
      PreferenceEnum pref = prefList.get(0);
      String newPrefValue = SettingsToolbox.getPreferenceValue(setting, saveValue);
      // The timezone flag is raised only when the new value differs from this level's current
      // value. The old value is read before pm.set replaces it, which is why this check comes
      // first.
      if (LogToolbox.isValueChanged(pm.getCurrentLevelValue(pref), newPrefValue) && PreferenceEnum.TIMEZONE.equals(pref)) {
        timezoneChanged = true;
      }
      pm.set(pref, newPrefValue);
    }

    // One save covers all settings in the section. A failure throws before any proliferation.
    pm.save();
    if (!pm.success()) {
      throw new UserlandException("Failed to save preferences");
    }

    // if the user's timezone changed, proliferate the user
    if (timezoneChanged) {
      // Proliferating the user after a timezone change is done on a best-effort basis: failures
      // are logged and do not undo the saved preferences.
      try {
        MelviLorToolbox.proliferateUser(session, userId);
      } catch (Exception e) {
        Helper.defaultCatch(e);
      }
    }

    // Always reached after a successful preference save. The false result tells the caller that no
    // password was changed.
    pm.proliferate(session);
    return false;
  }

  
  
  /**
   * * Use this function to get server specific settings (server status, server info etc)
   * 
   * @param session current session
   * @return SettingList
   * @throws EPException
   */

  public static SettingList getServerInfo(Session session) throws EPException {
    // Builds six sections in a fixed order: status, disk usage, volumes, license, version and
    // plugins. Only the status data's IOException fails the whole call.
    SettingList result = new SettingList();
    SettingSection generalSection = new SettingSection(ServerInfoSection.STATUS);
    generalSection.setLocalizedLabel(DicomSrvToolbox.getServerStatusTitle(session));

    // general section

    SettingKeyValueLabel settingUptime = new SettingKeyValueLabel("UPTIME");
    settingUptime.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_SERVER_UP_STATUS"));
    settingUptime.setStringValue(DicomSrvToolbox.getServerUptime(session));
     
    List<String[]> statusRows;
    try {
      // Row 0 is taken as the DICOM service and row 1 as the task daemon. Each row is read as
      // label, status, restart marker and PID time, so fewer than two rows or four columns throws
      // an index exception.
      statusRows = DicomSrvToolbox.getServerStatusData(session);
    } catch (IOException e) {
      e.printStackTrace();
      throw new EPException(e);
    }

    SettingServerStatusRow settingDicom = new SettingServerStatusRow("DICOM_STATUS");

    settingDicom.setComponent("dicom");
    settingDicom.setLocalizedLabel(statusRows.get(0)[0]);
    settingDicom.setStatus(statusRows.get(0)[1]);
    // Restart is disabled only when the third column is exactly "RESTART_DISABLED". Any other text
    // leaves it enabled.
    settingDicom.setRestartDisabled(statusRows.get(0)[2].equals("RESTART_DISABLED"));
    settingDicom.setPidTime(statusRows.get(0)[3]);

    SettingServerStatusRow settingTaskd = new SettingServerStatusRow("TASKD_STATUS");
    settingTaskd.setComponent("taskd");
    settingTaskd.setLocalizedLabel(statusRows.get(1)[0]);
    settingTaskd.setStatus(statusRows.get(1)[1]);
    settingTaskd.setRestartDisabled(statusRows.get(1)[2].equals("RESTART_DISABLED"));
    settingTaskd.setPidTime(statusRows.get(1)[3]);

    generalSection.addSetting(settingUptime);
    generalSection.addSetting(settingDicom);
    generalSection.addSetting(settingTaskd);

    // disk info

    SettingSectionDiskInfo diskSection = new SettingSectionDiskInfo();
    diskSection.setLocalizedLabel(DicomSrvToolbox.getDiskUsageTitle(false));

    String lastRefreshTimeLabel = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_DISKUSAGE_REFRESHTIME");
    // The localized label text also serves as the setting id.
    SettingKeyValueLabel refreshTimeSetting = new SettingKeyValueLabel(lastRefreshTimeLabel);
    refreshTimeSetting.setLocalizedLabel(lastRefreshTimeLabel);
    refreshTimeSetting.setStringValue(DicomSrvToolbox.getDirInfoTime());
    
    diskSection.addSetting(refreshTimeSetting);

    try {
      // In each KeyValueList, entry 0's key names the chart and its value is ignored. Entries 1
      // onward become data lines. Example: [("/data",0),("used",120),("free",80)] gives chart
      // "CHART_/data" with the lines used=120 and free=80.
      List<KeyValueList<String, Long>> diskUsageGraphData = DicomSrvToolbox.getDiskUsageData();
      for (KeyValueList<String, Long> data : diskUsageGraphData) {
        SettingChartData chart = new SettingChartData("CHART_" + data.getEntry(0).getKey());
        chart.setLocalizedLabel(data.getEntry(0).getKey());

        for (int i = 1; i < data.size(); i++) {
          chart.addDataLine(data.getEntry(i).getKey(), data.getEntry(i).getValue());
        }
        diskSection.addSetting(chart);
      }
    } catch (EPException epe) {
      // Only the text after the first "::" is shown. Example: "DiskUsage::path not found" shows
      // "path not found". A message without "::" is shown whole. The charts added before the
      // failure stay in the section.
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

    // Passes on whether the disk usage is being recalculated, so the client can show that the
    // figures are not final.
    diskSection.setRecalc(DicomSrvToolbox.isRecalcInProgress());

    // volumes

    SettingSection volumeSection = new SettingSection(ServerInfoSection.VOLUME);
    volumeSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VOLUME_INFO"));

    // Each volume pair uses its key as both id and label and is shown in the order the toolbox
    // returns it.
    for (SimpleEntry<String, String> entry : DicomSrvToolbox.getVolumeInformationData(session)) {
      SettingKeyValueLabel skv = new SettingKeyValueLabel(entry.getKey());
      skv.setLocalizedLabel(entry.getKey());
      skv.setStringValue(entry.getValue());

      volumeSection.addSetting(skv);
    }

    // license info

    SettingSection licenseSection = new SettingSection(ServerInfoSection.USER_LICENCE);
    licenseSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_USER_LICENSE_INFO"));
    // check license, a failure is only printed
    try {
      // The license is checked first, but a failure is only printed, so the license data below is
      // still listed.
      TabBean.checkLicense(true);
    } catch (IMException e1) {
      e1.printStackTrace();
    }

    for (SimpleEntry<String, String> entry : DicomSrvToolbox.getLicenseInfoData(session)) {
      SettingKeyValueLabel skv = new SettingKeyValueLabel(entry.getKey());
      skv.setLocalizedLabel(entry.getKey());
      skv.setStringValue(entry.getValue());

      licenseSection.addSetting(skv);
    }


    // version info
    
    SettingSection verSection = new SettingSection(ServerInfoSection.VERSION);
    verSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VERSION_INFO"));

    // Each version block is optional: a null result is skipped. The product markings row is always
    // added, between the component blocks and the version history.
    SettingKeyValueList item;
    if ((item = DicomSrvToolbox.getVersionInfoBuildData(session)) != null)
      verSection.addSetting((SettingKeyValueList) item);
    if ((item = DicomSrvToolbox.getVersionInfoServerData()) != null)
      verSection.addSetting((SettingKeyValueList) item);
    if ((item = DicomSrvToolbox.getVersionInfoMysqlData()) != null)
      verSection.addSetting((SettingKeyValueList) item);
    if ((item = DicomSrvToolbox.getVersionInfoComponentData()) != null)
      verSection.addSetting((SettingKeyValueList) item);
    if ((item = DicomSrvToolbox.getVersionInfoDAPPSComponentData()) != null)
      verSection.addSetting((SettingKeyValueList) item);

    SettingProductMarkings spm = new SettingProductMarkings("PRODUCT_MARKINGS");
    spm.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VERSION_PRODUCT_MARKINGS"));

    verSection.addSetting(spm);
    if ((item = DicomSrvToolbox.getVersionHistory()) != null)
      verSection.addSetting((SettingKeyValueList) item);

    SettingSection pluginsSection = new SettingSection(ServerInfoSection.PLUGINS);
    pluginsSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_PLUGINS_INFO"));
    String noplug = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_NO_PLUGINS");
    
    // A null result means no plugin data. Otherwise each plugin becomes one info setting, with its
    // id taken from the "PLUGIN_ID" entry.
    List<KeyValueList<String, String>> allPlugins = PluginToolbox.getPluginsInfoData();
    if (allPlugins == null) {
      SettingKeyValueLabel kv = new SettingKeyValueLabel("NoPlugins");
      kv.setLocalizedLabel(noplug);
    } else {
      for (KeyValueList<String, String> pluginInfo : allPlugins) {
        // Values are looked up by fixed keys. The version key is spelled "Version", unlike the
        // upper-case keys, and must match what PluginToolbox returns.
        SettingPluginInfo spi = new SettingPluginInfo(pluginInfo.get("PLUGIN_ID"));

        spi.setLocalizedLabel(pluginInfo.get("PLUGIN_NAME"));
        spi.setMaxUsers(pluginInfo.get("MAX_USERS"));
        spi.setName(pluginInfo.get("PLUGIN_NAME"));
        spi.setPluginID(pluginInfo.get("PLUGIN_ID"));
        spi.setPluginVendor(pluginInfo.get("PLUGIN_VENDOR"));
        spi.setShortName(pluginInfo.get("PLUGIN_SHORTNAME"));
        spi.setInstaller(pluginInfo.get("INSTALLER"));
        spi.setIpAddr(pluginInfo.get("IP_ADDRESS"));
        spi.setVersion(pluginInfo.get("Version"));

        pluginsSection.addSetting(spi);
      }
    }

    result.addSection(generalSection);
    result.addSection(diskSection);
    result.addSection(volumeSection);
    result.addSection(licenseSection);
    result.addSection(verSection);
    result.addSection(pluginsSection);

    return result;
  }


  /**
   * Asks each registered handler for its form in registration order, skipping sections that the
   * current server role does not support. The handlers build the forms. This method only filters
   * and collects them.
   */
  public static SettingList getServerSettings(Session session) throws EPException, OwnXMLParseException {
    SettingList result = new SettingList();

    for (Map.Entry<ServerSettingsSection, Section> sect : serverSettings.entrySet()) {
      if (ServerRole.get().supportedServerSettings().contains(sect.getKey())) {
        result.addSection(sect.getValue().getSettingsForm(session));
      }
    }
    return result;
  }

  /**
   * Each of the two values is handled only when it differs from the stored one, compared as text.
   * A null input always counts as a change. For a changed value, support users get validation
   * (limit only), save and an audit event. Other users get the event passed to
   * LogToolbox.throwInsufficientRightsException instead.
   */
  public static void saveConfigCacheSettings(Session session, String limitText, String detailedLogText) throws UserlandException{
    boolean isSupport = session.getRights().hasSupportRight();
    Helper.DEBUG("DicomSrvToolbox.saveConfigCacheSettings", "isSupport=" + isSupport + ", limit=" + limitText
        + ", detailedLog=" + detailedLogText);
    // Stored values are turned into text with String.valueOf before comparing, so "100" matches a
    // stored 100 while "0100" counts as a change.
    String originalLimitText = String.valueOf(ConfigCache.loadLimit());
    String originalDetailedLogText = String.valueOf(ConfigCache.loadDetailedLog());
    String executorUserId = session.getUser().getUserId();
    if (limitText == null || !limitText.equals(originalLimitText)) {
      ModifyServerSettingsEvent event = ModifyServerSettingsEvent.createConfigCacheLimitEvent(LOG_IDENTIFICATION, executorUserId, session.getSessionId());
      // The event records the old and new text before the rights check, so the same event serves
      // both the audit and the insufficient-rights path.
      event.appendChangedValue(ChangedValueKey.SERVER_SYSTEM_CONFIGCACHE_LIMIT, originalLimitText, limitText);
      if (isSupport) {
        // The limit is range-checked against the configured minimum and maximum before saving.
        // After the save the cache is reset so the new limit applies, and only then is the event
        // sent.
        DicomSrvToolbox.checkNumberSetting(session.getUser().getUserId(), session.getSessionId(), ServerSetting.CONFIGCACHE_LIMIT, limitText, ServerSettingConst.CONFIGCACHE_LIMIT_MIN, ServerSettingConst.CONFIGCACHE_LIMIT_MAX, true);
        ConfigCache.saveLimit(limitText);
        ConfigCache.reset();
        LogToolbox.sendEvent(event);
      } else {
        LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), event);
      }
    }
    if (detailedLogText == null || !detailedLogText.equals(originalDetailedLogText)) {
      ModifyServerSettingsEvent event = ModifyServerSettingsEvent.createConfigCacheDetailedLogEvent(LOG_IDENTIFICATION, executorUserId, session.getSessionId());
      event.appendChangedValue(ChangedValueKey.SERVER_SYSTEM_CONFIGCACHE_DETAILEDLOG, originalDetailedLogText, detailedLogText);
      if (isSupport) {
        // The detailed log flag is saved without any range or format check.
        ConfigCache.saveDetailedLog(detailedLogText);
        LogToolbox.sendEvent(event);
      } else {
        LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), event);
      }
    }
  }
  
  // ---------------------------------------------
  // Admin/Server setting saving facility methods
  // ---------------------------------------------
  public static ServerSettingResult saveServerSection(Session session, SettingSection section)
      throws UserlandException {
    // The handler is chosen by the section id the client sent. An id with no handler returns null
    // without saving anything.
    Section cfgSection = serverSettings.get(section.getId());
    if(cfgSection != null) {
      ServerSettingResult result = cfgSection.saveSettings(session, section);
      if(!result.getTodos().isEmpty()) {
        // We need to process the result TODOs
        DevicesToolbox.handleAutomaticTodos(session, result.getTodos());
      }
      return result;
    }
    return null;
  }

  // ---------------------------------------------
  // USER SETTINGS PAGE RELATED FUNCTIONS
  // ---------------------------------------------

  // ------------
  // Copy
  // ------------

  /**
   * Copies the profile setting from one level to another one.<br/>
   * Settings that are selected for copying will be applied to the target profile. If a setting is
   * selected for copying but don't exist in the source profile, the setting related node will be
   * deleted from the target profile.
   * 
   * @param rootFrom TagRoot copies profile setting from
   * @param rootTo TagRoot copies profile setting to
   * @param singleListToCopy single type list of the settings
   * @param multiListToCopy multi type list of the settings
   * @return TagRoot the given <code>rootTo</code> (or a new one if it was <code>null</code>) with the copied setting
   * @throws OwnXMLParseException
   */
  private static TagRoot copyProfileSetting(TagRoot rootFrom, TagRoot rootTo, List<String> singleListToCopy, List<SettingProfileParamMulti> multiListToCopy) throws OwnXMLParseException {
    // initialization
    Map<String, String> multiList = ConfigProfileSetting.getMultiListMap();

    // if 'To' doesn't exist, create an empty root tag
    if (rootTo == null) {
      // A missing target gets an empty root, so the method never returns null and the caller can
      // always save the result.
      rootTo = new TagRoot(null, null);
    }
    
    // copy single type settings
    if (singleListToCopy != null) {
      // For each single path, a setting absent from the source is deleted from the target so both
      // match. A present one is fetched from the target or created there (create flag true), then
      // updated from the source. Whether the tag is a TagString decides what kind of tag is
      // created.
      for (String copyPath : singleListToCopy) {
        TagBase singleTag;
        if ((singleTag = rootFrom.getTag(copyPath, false, null, false)) == null) {
          // delete from 'To', too. It cleans some possible residuals
          rootTo.deleteTag(copyPath);
        } else {
          rootTo.getTag(copyPath, true, null, false, singleTag instanceof TagString).update(singleTag, copyPath, multiList);
        }
      }
    }
    
    // copy multi type setting
    if (multiListToCopy != null) {
      for (SettingProfileParamMulti paramMulti : multiListToCopy) {
        String path;
        int pos;
        // Multi paths are split at the last '/', which must come after the first character.
        // Example: "viewer/tools/tool" gives parent "viewer/tools" and tag "tool". "/tool" or
        // "tool" is skipped.
        if ((path = paramMulti.getPath()) != null && (pos = path.lastIndexOf('/')) > 0) {
          String parentPath = path.substring(0, pos);
          String tagName = path.substring(pos + 1);
          String id = paramMulti.getId();
          
          // The source parent is looked up without creating it. The last argument is true only for
          // multi settings that have no id.
          TagBase tagFrom = rootFrom.getTag(parentPath, false, null, id == null);
          TagComplex parentFromTag = null;
          if (tagFrom instanceof TagComplex) {
            parentFromTag = (TagComplex) tagFrom;
          }
          // The target parent is created only when the source has a complex parent to copy from.
          // Otherwise an absent target parent stays absent.
          TagBase tagTo = rootTo.getTag(parentPath, parentFromTag != null, null, false);
          TagComplex parentToTag = null;
          if (tagTo instanceof TagComplex ) {
            parentToTag = (TagComplex) tagTo;
          } else if (tagFrom instanceof TagComplex) {
            int grandParentPos = parentPath.lastIndexOf('/');
            if (grandParentPos > 0) {
              String grandParentPath = parentPath.substring(0, grandParentPos);
              String parentTagName = parentPath.substring(grandParentPos + 1);
              TagComplex grandParentToTag = (TagComplex) rootTo.getTag(grandParentPath, false, null, false);
              grandParentToTag.deleteTag(parentTagName);
              if (id == null) {
                parentToTag = grandParentToTag;
              } else {
                // create the 'From' parent tag on the 'To' side instead of the non-complex one.
                // Validation can manage this cross-level validation of post-apply profile xml
                grandParentToTag.add(parentTagName, new TagComplex());
                tagTo = rootTo.getTag(parentPath, false, null, false);
                if (tagTo instanceof TagComplex) {
                  parentToTag = (TagComplex) tagTo;
                }
              }
            }
          }
          // Neither side has a complex parent, so there is nothing to copy or delete for this
          // multi setting.
          if (parentFromTag == null && parentToTag == null) {
            continue;
          }
          // Without an id the whole parent is handled as one unit. The target loses the tag when
          // the source lacks the parent, and otherwise the target parent is updated from the
          // source parent.
          if (id == null) {
            if (parentFromTag == null) {
              parentToTag.deleteTag(tagName);
            } else {
              parentToTag.update(parentFromTag, parentPath, multiList);
            }
          } else {
            // With an id each listed name is matched through that id attribute. Example: id
            // "name", name "Default". Missing in the source deletes it from the target. Missing
            // only in the target adds the source element. Present on both sides updates the
            // target's element from the source's.
            for (String name : paramMulti.getNameList()) {
              if (parentFromTag == null) {
                parentToTag.deleteTagByIdPath(id, tagName, name);
              } else {
                TagComplex fromTagComplex;
                if ((fromTagComplex = parentFromTag.getById(tagName, name, id)) == null) {
                  parentToTag.deleteTagByIdPath(id, tagName, name);
                } else {
                  TagComplex toTagComplex;
                  if ((toTagComplex = parentToTag.getById(tagName, name, id)) == null) {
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
    return rootTo;
  }

  /**
   * Deletes the profile setting which is related to the given parameter.
   * 
   * @param rootDeleteFrom TagRoot delete profile setting from
   * @param singleListToDelete single type list of the settings
   * @param multiListToDelete multi type list of the settings
   * @return TagRoot the given <code>rootDeleteFrom</code> with the deleted setting
   * @throws OwnXMLParseException
   */
  private static TagRoot deleteProfileSetting(TagRoot rootDeleteFrom, List<String> singleListToDelete, List<SettingProfileParamMulti> multiListToDelete) throws OwnXMLParseException {
    // delete single type settings
    if (singleListToDelete != null) {
      // Removes each single path from the given root. Paths that are not present are left to
      // TagRoot.deleteTag.
      for (String deletePath : singleListToDelete) {
        rootDeleteFrom.deleteTag(deletePath);
      }
    }

    // delete multi type setting
    if (multiListToDelete != null) {
      for (SettingProfileParamMulti paramMulti : multiListToDelete) {
        String path;
        int pos;
        // Same path split as in copyProfileSetting: the part after the last '/' is the tag name,
        // and paths without a '/' after the first character are ignored.
        if ((path = paramMulti.getPath()) != null && (pos = path.lastIndexOf('/')) > 0) {
          String parentPath = path.substring(0, pos);
          String tagName = path.substring(pos + 1);
          TagBase tagDeleteFrom = rootDeleteFrom.getTag(parentPath, false, null, false);
          // Only a complex parent can hold multi entries. A missing or simple parent means nothing
          // is deleted.
          if (tagDeleteFrom instanceof TagComplex) {
            TagComplex parentDeleteFromTag = (TagComplex) tagDeleteFrom;
            String id = paramMulti.getId();
            // Without an id every tag of that name under the parent is deleted. With an id only
            // the entries whose id matches a listed name are deleted.
            if (id == null) {
              parentDeleteFromTag.deleteTag(tagName);
            } else {
              for (String name : paramMulti.getNameList()) {
                parentDeleteFromTag.deleteTagByIdPath(id, tagName, name);
              }
            }
          }
        }
      }
    }

    return rootDeleteFrom;
  }

  /**
   * Loads the needed {@link TagRoot} based on the given parameter.
   * 
   * @param type profile type
   * @param userGroupId name of the user or the group
   * @param primaryGroupId primary group id of the user, its value can be <code>null</code> in case of USER profile type
   * @param composed not used, the single level profile is always loaded
   * @return result {@link TagRoot}
   * @throws OwnXMLParseException
   */
  private static TagRoot loadViewerProfile(UserType type, String userGroupId, String primaryGroupId, boolean composed) throws OwnXMLParseException {
    // Load viewer profiles
    String fromUserID = null;
    // USER loads with the user id and the given primary group. GROUP loads with only the group id.
    // Any other type passes both as null. The composed argument is ignored: the single-level
    // profile is always loaded.
    String fromGroupID = null;
    if( UserType.USER.equals(type) ){
      fromUserID = userGroupId;
      fromGroupID = primaryGroupId;
    } else if ( UserType.GROUP.equals(type) ){
      fromUserID = null;
      fromGroupID = userGroupId;
    }
    //forcing 'From' to be the 'lowest' applicable single level xml, therefore there is no need for validation
    return ProfileReader.load(type, fromGroupID, fromUserID, false);
  }
  
  /**
   * Applies the copy and reset operation to the parameters described level.
   * 
   * @param param SettingProfileParam which describes the copy and reset operation
   * @throws OwnXMLParseException
   * @throws EPException
   */
  public static void applyProfileCopyReset(SettingProfileParam param) throws OwnXMLParseException, EPException {
    // A null parameter does nothing. The copy runs before the reset, so a setting listed in both
    // ends up deleted from the target. The result is saved to the target level only after both
    // steps succeed.
    if (param == null) {
      return;
    }
    
    // Loading profile to copy and reset from and to
    TagRoot rootCopyFrom = loadViewerProfile(param.getFromType(), param.getFromName(), null, false);
    TagRoot rootTarget = loadViewerProfile(param.getToType(), param.getToName(), null, false);

    rootTarget = copyProfileSetting(rootCopyFrom, rootTarget, param.getSettingsToCopy().getSingleList(),
        param.getSettingsToCopy().getMultiList());
    if (rootTarget != null) {
      rootTarget = deleteProfileSetting(rootTarget, param.getSettingsToReset().getSingleList(),
          param.getSettingsToReset().getMultiList());
    }

    // store on the desired path
    ProfileReader.save(param.getToType(), param.getToName(), rootTarget);
  }

  /**
   * With doNotResolve set, the effective VIEWER_VERSION is returned. Otherwise the resolved value
   * is returned. The doNotCache flag is passed on as the third argument to loadUserPreferences.
   */
  public static String getViewerVersion(String userid, String primaryGroupId, boolean doNotResolve, boolean doNotCache) {
    PreferenceManager pm = PreferenceManager.loadUserPreferences(userid, primaryGroupId, doNotCache);
    if (!doNotResolve) {
      return pm.getResolvedValue(PreferenceEnum.VIEWER_VERSION);
    } else {
      return pm.getEffectiveValue(PreferenceEnum.VIEWER_VERSION);
    }
  }
  
  /**
   * Wraps the version and the current locale's name postfix in a small viewer XML. The version
   * text is put in as it is.
   */
  public static String getXmlFormatViewerVersion(String viewerVersion) {
	String ret = "";
	ret += "<viewer>";
	ret += "<version>";
	ret += viewerVersion;
	ret += "</version>";
	ret += "<language>";
	ret += LocalizedMessage.getActualLocaleAsNamePostfix();
	ret += "</language>";
	ret += "</viewer>";

	return ret;
  }
  
  // ---------------------------------------------
  // Upload process related functionalities
  // ---------------------------------------------
  public static String getUploadInformation(final String inXml) throws Exception {

    // Input must have a /patients root with patient children, each holding PAID and studies/SYUI
    // elements. The output has one patient per input patient, in document order. Each lists its
    // PAID, the hub names on a database-only device, and each study's owner hub.
    String _dataParam = inXml;
    if (_dataParam == null)
        throw new Exception("DATA parameter not found");
      
    // Parse upstream xml
    StringBuilder out = new StringBuilder();
    
    DotcomDevice selfDevice = DotcomConfig.selfDevice();
    
    String[] hubs;
    
    // A database-only device lists every hub it knows, sorted without regard to case. Any other
    // device lists only its own id. The hub list is written out only in the database-only case.
    if (selfDevice.isDbOnly()) {
        hubs = Helper.sortCaseInSensitive(DotcomConfig.getConfig().getHubs(selfDevice.getId(), selfDevice.getId()).toArray(new String[]{}));
    } else {
        hubs = new String[]{selfDevice.getId()};
    }
     
    
    XMLBuilder2 xml = XMLBuilder2.parse(_dataParam);
    // xpathFind locates the patients element used as the root for iteration. Patients outside it
    // are not visited.
    Element xmlPatients = xml.xpathFind("/patients").getElement();
    
    out.append("<viewer>");

    forEachChild(xmlPatients, "patient", n -> {
      String paid = getText(child(n, "PAID"));

      out.append("<patient>");
      out.append("<PAID>" + paid + "</PAID>");

      if (selfDevice.isDbOnly()) {
        out.append("<hubs>");
        for (String hubName : hubs) {
          out.append("<hub>");
          out.append("<name>" + hubName + "</name>");
          out.append("</hub>");
        }
        out.append("</hubs>");
      }

      out.append("<studies>");
      Node studies = child(n, "studies");
      
      // Collecting study ids in a set removes duplicates before the owner-hub lookup. The output
      // order follows the returned map, not the input order.
      Set<String> studyIds = new HashSet<String>();
      forEachChild(studies, "SYUI", n2 -> studyIds.add(getText(n2)));
      try {
        // If the lookup throws SQLException, the error is logged and the patient is written with
        // an empty studies element.
        for (Map.Entry<String, String> entry : StudyToolbox.getStudiesOwnerHub(studyIds).entrySet()) {
          out.append("<study>");
          out.append("<SYUI>" + entry.getKey() + "</SYUI>");
          // The hub element is left out when the owner hub is null or empty, so the client sees a
          // bare SYUI for such studies.
          if (entry.getValue() != null && !entry.getValue().equals(""))
            out.append("<hub>" + entry.getValue() + "</hub>");
          out.append("</study>");
        }
      } catch (SQLException e) {
        Helper.defaultCatch(e);
        e.printStackTrace();
      }
      out.append("</studies>");
      out.append("</patient>");
    });

    out.append("</viewer>");

    return out.toString();
  }

  /**
   * Collects the system auth target and the auth agent names referenced by the groups and the
   * users, without the builtin auth agent name.
   * 
   * @param session current session
   * @return set of ldap config related to auth agents.
   * 
   * @throws InsufficientRightsException
   */
  public static Set<String> getLdapConfigReferences(final Session session) throws InsufficientRightsException, SessionException {
    // Starts with the system auth target. It adds every group auth agent except SYSTEM and every
    // user auth agent except SYSTEM and GROUP, since those refer to other levels, and removes the
    // builtin name at the end. The builtin name is therefore removed even when it is the system
    // auth target.
    final Set<String> idSet = new HashSet<String>();
    idSet.add(MelviLorToolbox.getSysAuthTarget());
    final UserManagerFacade userManager = ServiceContainer.getUserManager();
    final List<Group> groups = userManager.getAllGroups(session.getEnvelope());
    for (final Group group : groups) {
      if (group.getAuthAgent() != null && !AuthAgentEnum.SYSTEM.getValue().equals(group.getAuthAgent())) {
        idSet.add(group.getAuthAgent());
      }
    }
    final List<BaseUser> baseUsers = userManager.getAllBaseUsers(session.getEnvelope(), false);
    for (final BaseUser baseUser : baseUsers) {
      if (baseUser.getAuthAgent() != null && !AuthAgentEnum.SYSTEM.getValue().equals(baseUser.getAuthAgent())
          && !AuthAgentEnum.GROUP.getValue().equals(baseUser.getAuthAgent())) {
        idSet.add(baseUser.getAuthAgent());
      }
    }
    // no need for builtin auth agent name
    idSet.remove(AuthAgentEnum.BUILTIN.getValue());
    return idSet;
  }

  
  /**
   * Visits only the direct element children of node whose name equals tag exactly, in document
   * order. Text, comments and deeper descendants are ignored. A null node does nothing, which lets
   * callers pass the result of child without checking it.
   */
  public static void forEachChild(final Node node, final String tag, final Consumer<Node> functor) {
    if (node == null)
        return;
    
      NodeList nodeList = node.getChildNodes();
      for (int i = 0; i < nodeList.getLength(); i++) {
      Node child = nodeList.item(i);
      if (Node.ELEMENT_NODE == child.getNodeType()) {
        if (tag.equals(child.getNodeName())) {
        functor.accept(child);
        }
      }
    }
  }
  
  /**
   * Joins only the direct text and CDATA children. Text inside nested elements is ignored.
   * Example: <SYUI>1.2<![CDATA[.3]]></SYUI> gives "1.2.3". A null node gives null, and a node
   * without children gives an empty string.
   */
  public static String getText(final Node node) {
    if (node == null)
      return null;
    StringBuffer result = new StringBuffer();
    if (!node.hasChildNodes())
      return "";

    NodeList list = node.getChildNodes();
    for (int i = 0; i < list.getLength(); i++) {
      Node subnode = list.item(i);
      if (subnode.getNodeType() == Node.TEXT_NODE) {
        result.append(subnode.getNodeValue());
      } else if (subnode.getNodeType() == Node.CDATA_SECTION_NODE) {
        result.append(subnode.getNodeValue());
      }
    }
    return result.toString();
  }

  /**
   * Returns the first direct element child with the exact tag name, or null if there is none.
   * Unlike the other helpers, parent must not be null, because getChildNodes is called on it
   * directly.
   */
  public static Node child(Node parent, String tagName) {
    NodeList nodeList = parent.getChildNodes();
    for (int i = 0; i < nodeList.getLength(); i++) {
      Node child = nodeList.item(i);
      if (Node.ELEMENT_NODE == child.getNodeType()) {
        if (tagName.equals(child.getNodeName())) {
          return child;
        }
      }
    }
    return null;
  }

} //end class
