/*
 * Builds the settings pages of the web client as trees of setting descriptors, and writes edited
 * pages back. The user page combines per-user preferences with account data fetched through the
 * user manager facade. SaveSection maps each submitted descriptor back to a preference string or
 * an account update. Server information and server settings come mostly from DicomSrvToolbox
 * helpers, which also save server sections. Viewer profiles are listed, copied and deleted as XML
 * tag trees loaded and saved with ProfileReader. The static helpers at the end resolve the
 * effective viewer version and start page by following group and system placeholders down to
 * concrete values.
 */
package com.calretro.pacs.services.settings.service.toolbox;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.datastructure.settings.DeleteOneUserWorkstationParam;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuContent;
import com.calretro.pacs.modules.gwt.descriptors.settings.SectionSubHeader;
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
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileParam;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileParamMulti;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileType;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileTypeElemBase;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileTypeElemBranch;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileTypeElemMulti;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileTypeElemSingle;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingRadio;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingScheme;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingServerStatusRow;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingText;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingUrlLink;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginConfirmationTarget;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.ProfileType;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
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
import com.calretro.pacs.modules.gwt.session.IStartPage;
import com.calretro.pacs.modules.gwt.session.IViewerVer;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.modules.gwt.skin.shared.DefaultSkin;
import com.calretro.pacs.modules.gwt.skin.shared.Skin;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.DashletToolbox;
import com.calretro.pacs.viewer.generate.generatedFiles.MultiListElem;
import com.calretro.pacs.viewer.generate.generatedFiles.Preferences;
import com.calretro.pacs.viewer.generate.generatedFiles.ProfileSetting;
import com.calretro.pacs.viewer.generate.generatedFiles.ProfileSettingBranch;
import com.calretro.pacs.viewer.generate.generatedFiles.ProfileSettingElem;
import com.calretro.pacs.viewer.generate.generatedFiles.ProfileSettingMulti;
import com.calretro.pacs.viewer.generate.generatedFiles.ProfileSettingSingle;
import com.calretro.pacs.viewer.reader.ProfileReader;
import com.calretro.pacs.viewer.reader.configs.ConfigIOPreferences;
import com.calretro.pacs.viewer.reader.configs.ConfigProfileSetting;

import mellevex.exception.IMException;
import mellevex.http.tabs.TabBean;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.jsputil.PluginToolbox;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;
import mellevex.util.ThemeManagerToolbox;
import mellevex.util.UserPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingsToolbox {

    /**
     * Looked up from the Connector singleton each time an instance is created. Only the instance
     * methods use it, so the static helpers work without a user manager.
     */
    private UserManagerFacade userManager = (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);

    /**
     * Builds the theme picker: one drop-down entry per color scheme the session's rights allow,
     * plus three color fields for icon, active and base color. The server's color settings array
     * is read by position: index 0 is the base color, 1 the icon color and 2 the active color. The
     * returned scheme starts on the "system" theme and the server's custom colors; getUserSettings
     * then overwrites these with the user's own values.
     */
    public static SettingScheme createSettingScheme(Session session) {
        String defaultScheme = DicomSrvToolbox.getColorSettingDefault();
        String[] customColors = DicomSrvToolbox.getColorSettingColors();
        String theme = "system";
        String baseColor = customColors[0];
        String iconScheme = customColors[1];
        String activeColor = customColors[2];
        Skin skin;
        Map<String, String[]> defaultColors = new HashMap<String, String[]>();
        SettingDropDown settingColor = new SettingDropDown("THEME");
        // For each scheme, the three colors it would use are recorded in defaultColors under the
        // scheme value, in the order base, icon and link foreground, so the client has them per
        // scheme.
        for (UserPreferences.Option opt: ThemeManagerToolbox.parseAvailableColorSchemes(session.getRights(), true)) {
            settingColor.addItem(opt.getValue(), opt.getDisplay());
            // Only the server's default scheme is built with the server's custom colors; every
            // other scheme uses its own skin. Example: if the default is "blue", the "blue" entry
            // holds the colors the skin resolves from customColors[0..2], while other entries hold
            // the colors of their own skins.
            if (opt.getValue().equals(defaultScheme)) {
                skin = ThemeManagerToolbox.getSkin(opt.getValue(), customColors[0], customColors[1], customColors[2]);
            } else {
                skin = ThemeManagerToolbox.getSkin(opt.getValue());
            }
            defaultColors.put(opt.getValue(), new String[]{skin.getBaseColor(), skin.getIconColor(), skin.getLinkFg()});
        }
        // The initial selection is the literal "system" value, not the server default scheme;
        // per-user values are applied afterwards by loadUserSchemeSettings.
        settingColor.setValue(theme);
        SettingColor settingIcon = new SettingColor("ICON_SCHEME");
        settingIcon.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_ICON_SCHEME"));
        settingIcon.setValue(iconScheme);
        // Each color field's default value comes from a fresh DefaultSkin, while its current value
        // comes from the server's custom colors, so the two can differ.
        settingIcon.setDefaultValue(new DefaultSkin().getDefaultFg());
        SettingColor settingActiveColor = new SettingColor("ACTIVE_COLOR");
        settingActiveColor.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_ACTIVE_COLOR"));
        settingActiveColor.setValue(activeColor);
        settingActiveColor.setDefaultValue(new DefaultSkin().getLinkFg());
        SettingColor settingBaseColor = new SettingColor("BASE_COLOR");
        settingBaseColor.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_BASE_COLOR"));
        settingBaseColor.setValue(baseColor);
        settingBaseColor.setDefaultValue(new DefaultSkin().getContentBg());
        SettingScheme settingScheme = new SettingScheme("SCHEME");
        settingScheme.setActiveColor(settingActiveColor);
        settingScheme.setBaseColor(settingBaseColor);
        settingScheme.setIconColor(settingIcon);
        settingScheme.setSelectedScheme(settingColor);
        settingScheme.setDefaultColors(defaultColors);
        settingScheme.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_THEME"));
        return settingScheme;
    }

    /**
     * Reads the four theme values from a preference set; keys are the upper-case setting ids in
     * lower case, so "THEME" is read as "theme". Callers in this class pass preferences after
     * load().
     */
    public static UserSchemeData loadUserSchemeSettings(UserPreferences prefs) {
        UserSchemeData userSchemeData = new UserSchemeData();
        userSchemeData.setTheme(prefs.getPreference("THEME".toLowerCase()));
        userSchemeData.setIconScheme(prefs.getPreference("ICON_SCHEME".toLowerCase()));
        userSchemeData.setBaseColor(prefs.getPreference("BASE_COLOR".toLowerCase()));
        userSchemeData.setActiveColor(prefs.getPreference("ACTIVE_COLOR".toLowerCase()));
        return userSchemeData;
    }

    /**
     * Copies the user's stored theme values onto a scheme built by createSettingScheme, replacing
     * its server-derived selection and colors. The four sub-settings must already be set, as
     * createSettingScheme does.
     */
    private static void loadUserSchemeSettings(SettingScheme settingScheme, UserPreferences prefs) {
        UserSchemeData userSchemeData = loadUserSchemeSettings(prefs);
        settingScheme.getSelectedScheme().setValue(userSchemeData.getTheme());
        settingScheme.getIconColor().setValue(userSchemeData.getIconScheme());
        settingScheme.getBaseColor().setValue(userSchemeData.getBaseColor());
        settingScheme.getActiveColor().setValue(userSchemeData.getActiveColor());
    }

    /**
     * Builds the user preferences page for the session's user. Preferences are loaded once and
     * read up front, and account data comes from one user manager call. Each value is wrapped in a
     * typed setting whose id is its preference key in upper case, so SaveSection can lower it back
     * to the key. deviceType is only used to select dashlets. Seven sections are returned in the
     * order general, personal, password, dashboard, media, webviewer, scanner, which differs from
     * the order they are built in.
     */
    public SettingList getUserSettings(Session session, int deviceType) throws EPException {
        UserPreferences prefs = new UserPreferences(session.getUser().getUserId());
        prefs.load();
        UserInfo userInfo = userManager.getUserInfo(session.getEnvelope(), session.getUser().getUserId());
        String strName = userInfo.getFullName();
        String strEmail = userInfo.getEmail1();
        String strEmail2 = userInfo.getEmail2();
        String strEmail3 = userInfo.getEmail3();
        String strAddress = userInfo.getAddress();
        String strPhone1 = userInfo.getPhone1();
        String strPhone2 = userInfo.getPhone2();
        // Preference keys are the setting ids in lower case, the same mapping SaveSection applies
        // when writing them back.
        String lang = prefs.getPreference("LANGUAGE".toLowerCase());
        // The time zone is read from the database rather than from the preference set, matching
        // SaveSection, which stores the "TZ" entry with saveTimeZoneToDb.
        String timeZone = prefs.getTimeZoneFromDb();
        String defPage = prefs.getPreference("DEFAULT_PAGE".toLowerCase());
        String qvSize = prefs.getPreference("QV_THUMBNAIL_SIZE".toLowerCase());
        String anim = prefs.getPreference("ANIMATIONS".toLowerCase());
        String autoRefresh = prefs.getPreference("WORKLIST_AUTOREFRESH".toLowerCase());
        String worklistPoll = prefs.getPreference("WORKLIST_POLLTIME".toLowerCase());
        // The stored poll time is parsed as an integer and replaced, not clamped to the nearest
        // bound: any value above 30 or below 2 becomes 2. Example: 45 gives 2, 1 gives 2, 15 stays
        // 15. The number field below uses the same 2 to 30 range.
        int worklistRefresh = Integer.parseInt(worklistPoll);
        if ((worklistRefresh > 30) || (worklistRefresh < 2))
            worklistRefresh = 2;
        String logoutConfirm = prefs.getPreference("LOGOUT_CONFIRM".toLowerCase());
        String autoOpen = prefs.getPreference("AUTO_OPEN".toLowerCase());
        String viewerPref = prefs.getPreference("BURN_ADD_VIEWER".toLowerCase());
        String srPref = prefs.getPreference("BURN_OMIT_SR".toLowerCase());
        String mediaTypePref = prefs.getPreference("BURN_MEDIA_TYPE".toLowerCase());
        String compressionPref = prefs.getPreference("BURN_COMPRESSION".toLowerCase());
        // The webviewer keys are read already in lower case; the settings built from them use
        // upper-case ids whose lower-case form equals these keys.
        String defaultlinking = prefs.getPreference("webviewer_default_linking");
        String showannotations = prefs.getPreference("webviewer_show_annotations");
        String longclickspeed = prefs.getPreference("webviewer_longclick_speed");
        String doubleclickSpeed = prefs.getPreference("webviewer_doubleclick_speed");
        String dynamicHelp = prefs.getPreference("webviewer_dynamic_help");
        String reportArea = prefs.getPreference("webviewer_reportarea_size");
        String showScanned = prefs.getPreference("webviewer_show_scanned");
        SettingList userSettings = new SettingList();
        SettingSection generalSection = new SettingSection("general");
        generalSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_TITLE_GENERAL"));
        SettingDropDown settingLang = new SettingDropDown("LANGUAGE");
        settingLang.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_LANGUAGE"));
        for (UserPreferences.Option opt: UserPreferences.SELECT_LANGUAGE.getOptions()) {
            settingLang.addItem(opt.getValue(), opt.getDisplay());
        }
        // The drop-down value is the stored preference as read; it is not checked against the
        // listed options.
        settingLang.setValue(lang);
        SettingDropDown settingTz = new SettingDropDown("TZ");
        settingTz.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_TIMEZONE"));
        // The time zone, name and address settings carry a column id besides their setting id.
        settingTz.setColId("UTMZ");
        for (UserPreferences.Option opt: UserPreferences.SELECT_TIMEZONE.getOptions()) {
            settingTz.addItem(opt.getValue(), opt.getDisplay());
        }
        settingTz.setValue(timeZone);
        // The scheme is built from server defaults first and then overwritten with the user's
        // stored theme and colors. The order matters, because createSettingScheme sets its own
        // initial values.
        SettingScheme settingScheme = createSettingScheme(session);
        loadUserSchemeSettings(settingScheme, prefs);
        SettingDropDown settingStart = new SettingDropDown("DEFAULT_PAGE");
        settingStart.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_DEFAULT_PAGE"));
        for (UserPreferences.Option opt: UserPreferences.SELECT_DEFAULT_PAGE.getOptions()) {
            settingStart.addItem(opt.getValue(), opt.getDisplay());
        }
        settingStart.setValue(defPage);
        SettingDropDown settingQV = new SettingDropDown("QV_THUMBNAIL_SIZE");
        settingQV.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_THUMBNAIL_SIZE"));
        for (UserPreferences.Option opt: UserPreferences.SELECT_QV_THUMBNAIL.getOptions()) {
            settingQV.addItem(opt.getValue(), opt.getDisplay());
        }
        settingQV.setValue(qvSize);
        SettingDropDown settingAnim = new SettingDropDown("ANIMATIONS");
        settingAnim.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_ANIMATIONS"));
        for (UserPreferences.Option opt: UserPreferences.SELECT_ANIMATION.getOptions()) {
            settingAnim.addItem(opt.getValue(), opt.getDisplay());
        }
        settingAnim.setValue(anim);
        SettingCheckBox settingRefr = new SettingCheckBox("WORKLIST_AUTOREFRESH");
        settingRefr.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_WORKLIST_AUTOREFRESH"));
        // A checkbox is checked only for the exact string "true"; any other stored value,
        // including null, shows as unchecked.
        settingRefr.setValue("true".equals(autoRefresh));
        SettingNumber settingWorklistPoll = new SettingNumber("WORKLIST_POLLTIME");
        settingWorklistPoll.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_WORKLIST_POLLTIME"));
        // The replaced value is used, so a stored out-of-range time is shown as 2 and would be
        // written back as 2 if the general section is saved unchanged.
        settingWorklistPoll.setValue(worklistRefresh);
        settingWorklistPoll.setMin(2);
        settingWorklistPoll.setMax(30);
        settingWorklistPoll.setUnit(LocalizedMessage.getSimpleMessage("termMINUTES"));
        SettingCheckBox settingLogout = new SettingCheckBox("LOGOUT_CONFIRM");
        settingLogout.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_LOGOUT_CONFIRM"));
        settingLogout.setValue("true".equals(logoutConfirm));
        SettingCheckBox settingAuto = new SettingCheckBox("AUTO_OPEN");
        settingAuto.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_AUTOMATIC_OPEN"));
        settingAuto.setValue("true".equals(autoOpen));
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

        // The media section holds the burn options: two drop-downs filled from the UserPreferences
        // option lists and two checkboxes. Their ids in lower case are the BURN_ keys read above.
        SettingSection mediaSection = new SettingSection("media");
        mediaSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("BURN_MEDIA_OPTIONS"));
        SettingDropDown settingMT = new SettingDropDown("BURN_MEDIA_TYPE");
        settingMT.setLocalizedLabel(LocalizedMessage.getSimpleMessage("BURN_MEDIA_OPTION_MEDIA_TYPE"));
        for (UserPreferences.Option opt: UserPreferences.SELECT_MEDIA_TYPE.getOptions()) {
            settingMT.addItem(opt.getValue(), opt.getDisplay());
        }
        settingMT.setValue(mediaTypePref);
        SettingDropDown settingComp = new SettingDropDown("BURN_COMPRESSION");
        settingComp.setLocalizedLabel(LocalizedMessage.getSimpleMessage("BURN_MEDIA_OPTION_MEDIA_PROFILE"));
        for (UserPreferences.Option opt: UserPreferences.SELECT_MEDIA_COMPRESSION.getOptions()) {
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

        SettingSection webviewerSection = new SettingSection("webviewer");
        webviewerSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("WEBVIEWER_OPTIONS"));
        // The click speeds and the report area size are free text fields holding the stored
        // strings unchanged, with no range check here, unlike the poll time.
        SettingText settingDblClk = new SettingText("WEBVIEWER_DOUBLECLICK_SPEED");
        settingDblClk.setLocalizedLabel(LocalizedMessage.getSimpleMessage("WEBVIEWER_OPTION_DOUBLECLICK_SPEED"));
        settingDblClk.setValue(doubleclickSpeed);
        SettingText settingLngClk = new SettingText("WEBVIEWER_LONGCLICK_SPEED");
        settingLngClk.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_LONGCLICK_SPEED"));
        settingLngClk.setValue(longclickspeed);
        SettingDropDown dynDrop = new SettingDropDown("WEBVIEWER_DYNAMIC_HELP");
        dynDrop.setLocalizedLabel(LocalizedMessage.getSimpleMessage("WEBVIEWER_OPTION_DYNAMIC_HELP"));
        // Dynamic help offers the values "0", "1" and "2". The stored value is copied only when it
        // is one of them, so any other string leaves the drop-down without a set value.
        dynDrop.addItem("0", LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_HIDE_ALL_HELP"));
        dynDrop.addItem("1", LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_CONTEXT_HELP_ONLY"));
        dynDrop.addItem("2", LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_CONTEXT_HELP_AND_PANELS"));
        if (dynamicHelp.equals("0"))
            dynDrop.setValue("0");
        else if (dynamicHelp.equals("1"))
            dynDrop.setValue("1");
        else if (dynamicHelp.equals("2"))
            dynDrop.setValue("2");
        SettingText settingRepArea = new SettingText("WEBVIEWER_REPORTAREA_SIZE");
        settingRepArea.setLocalizedLabel(LocalizedMessage.getSimpleMessage("WEBVIEWER_OPTION_REPORTAREA_SIZE"));
        settingRepArea.setValue(reportArea);
        SettingCheckBox settingScan = new SettingCheckBox("WEBVIEWER_SHOW_SCANNED");
        settingScan.setLocalizedLabel(LocalizedMessage.getSimpleMessage("WEBVIEWER_OPTION_SHOW_SCANNED"));
        settingScan.setValue("true".equals(showScanned));
        SettingCheckBox settingShowAnn = new SettingCheckBox("WEBVIEWER_SHOW_ANNOTATIONS");
        settingShowAnn.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_SHOW_ANNOTATIONS"));
        settingShowAnn.setValue("true".equals(showannotations));
        SettingCheckBox settingDefLink = new SettingCheckBox("WEBVIEWER_DEFAULT_LINKING");
        settingDefLink.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_DEFAULT_LINKING"));
        settingDefLink.setValue("true".equals(defaultlinking));
        // A sub-header with no value of its own; it is added just before the eight webviewer color
        // fields.
        SectionSubHeader colorMenu = new SectionSubHeader("WEBVIEWER_DYNAMIC_HELP");
        colorMenu.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_COLOR_SETTINGS"));
        // The eight webviewer colors are read from preferences and passed to the two-argument
        // SettingColor constructor as their current values.
        String cBackground = prefs.getPreference("webviewer_background_color");
        String cMenu = prefs.getPreference("webviewer_menu_color");
        String cText = prefs.getPreference("webviewer_text_color");
        String cAnnDef = prefs.getPreference("webviewer_annotation_default_color");
        String cAnnDefSel = prefs.getPreference("webviewer_annotation_default_selected_color");
        String cImgOver = prefs.getPreference("webviewer_image_overlays_color");
        String cLGridBack = prefs.getPreference("webviewer_layout_grid_background");
        String cLGridMove = prefs.getPreference("webviewer_layout_grid_movement");
        SettingColor cBs = new SettingColor("WEBVIEWER_BACKGROUND_COLOR", cBackground);
        cBs.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_BACKGROUND"));
        SettingColor cMs = new SettingColor("WEBVIEWER_MENU_COLOR", cMenu);
        cMs.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_MENU"));
        SettingColor cTs = new SettingColor("WEBVIEWER_TEXT_COLOR", cText);
        cTs.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_TEXT"));
        SettingColor cADs = new SettingColor("WEBVIEWER_ANNOTATION_DEFAULT_COLOR", cAnnDef);
        cADs.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_ANNOTATION_DEFAULT"));
        SettingColor cADSs = new SettingColor("WEBVIEWER_ANNOTATION_DEFAULT_SELECTED_COLOR", cAnnDefSel);
        cADSs.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_ANNOTATION_DEFAULT_SELECTED"));
        SettingColor cIOs = new SettingColor("WEBVIEWER_IMAGE_OVERLAYS_COLOR", cImgOver);
        cIOs.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_IMAGE_OVERLAY"));
        SettingColor cGBs = new SettingColor("WEBVIEWER_LAYOUT_GRID_BACKGROUND", cLGridBack);
        cGBs.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_LAYOUT_GRID_BACKGROUND"));
        SettingColor cGMs = new SettingColor("WEBVIEWER_LAYOUT_GRID_MOVEMENT", cLGridMove);
        cGMs.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_LAYOUT_GRID_MOVEMENT"));        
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
        
        // The personal section shows account data from UserInfo rather than preferences, plus the
        // optional login confirmation picker and the workstation data delete button.
        SettingSection personalSection = new SettingSection("personal");
        personalSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_PERSONALINFO"));


        SettingPName settingName = new SettingPName("NAME");
        settingName.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_PERSONALINFO_NAME"));
        settingName.setColId("UNAM");
        // SaveSection writes the account fields back through editUser, reading the NAME, EMAIL,
        // ADDRESS and PHONE entries by these same ids, so these ids and types must stay in step
        // with it.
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
        // The login confirmation target picker is added only when multilevel authentication is
        // set. Its options are the targets the user manager collects for this user. All targets
        // are first marked selected, then the stored contact list string is applied with the flag
        // false. SaveSection reads it back with the same false flag.
        if (userManager.isMultilevelAuthSet()) {
            SettingLoginConfirmTarget settingLoginConfirmDest = new SettingLoginConfirmTarget("LOGIN_IGNORED_USER_CONTACTS");
            settingLoginConfirmDest.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_PERSONALINFO_LOGINCONFIRMDEST"));
            List<LoginConfirmationTarget> confirmTargetList = userManager.collectAvailableConfirmTargetList(session.getUser().getUserId());
            settingLoginConfirmDest.setValues(confirmTargetList);
            settingLoginConfirmDest.setAllSelected(true);
            String contactList = prefs.getPreference("LOGIN_IGNORED_USER_CONTACTS".toLowerCase());
            settingLoginConfirmDest.setStringValue(contactList, false);
            personalSection.addSetting(settingLoginConfirmDest);
        }
        
        // The button carries a DeleteOneUserWorkstationParam holding the localized text and this
        // user's id, so its parameter identifies whose workstation data it targets.
        SettingButton removeUWSetting = new SettingButton(
            "DELETE_USERWORKSTATION",
            new DeleteOneUserWorkstationParam(
                LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_DELETE_USER_USERWORKSTATION_DATA"),
                session.getUser().getUserId()
            )
        );
        removeUWSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_DELETE_USER_USERWORKSTATION_DATA"));
        removeUWSetting.setButtonLabel(LocalizedMessage.getSimpleMessage("GENERIC_DELETE"));
        personalSection.addSetting(removeUWSetting);

        // The password section holds the old password as a password text field plus a
        // SettingNewPassword. SaveSection recognizes this section by its id and reads only OLDPASS
        // and NEWPASS.
        SettingSection passwordSection = new SettingSection("password");
        passwordSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_CHANGEPASSWORD"));
        SettingText settingOld = new SettingText("OLDPASS");
        settingOld.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_CHANGEPASSWORD_OLD"));
        settingOld.setPwfield(true);
        SettingNewPassword settingNew = new SettingNewPassword("NEWPASS");
        settingNew.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_CHANGEPASSWORD_NEW"));
        passwordSection.addSetting(settingOld);
        passwordSection.addSetting(settingNew);

        // One dashlet entry per dashlet returned for this device type, user and primary group.
        // Each entry's id is the dashlet's record file name and its label is the dashlet's
        // caption.
        SettingSection dashboardSection = new SettingSection("dashboard");
        dashboardSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("DASH_SETTINGS_TITLE"));
        for (DashletBase dashlet: DashletToolbox.getUserDashlets(deviceType, session.getEnvelope(), session.getUser().getUserId(), session.getUser().getPrimaryGroupId())) {
            SettingDashlet settingDashlet = new SettingDashlet(dashlet.getRecFileName());
            settingDashlet.setLocalizedLabel(dashlet.getCaption());
            settingDashlet.setDashletDesc(dashlet);
            dashboardSection.addSetting(settingDashlet);
        }

        // All six scanner links are built every time, but they are added to the section only when
        // the right and license check below both pass.
        SettingSection scannerSection = new SettingSection("scanner");
        scannerSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("USER_PREFERENCES_SCANNER"));
        SettingUrlLink scanSourceSetting = new SettingUrlLink("SOURCE");
        scanSourceSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_WORKSTATION_SETSCANSOURCE"));
        scanSourceSetting.setNewWindow(true);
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
        // The test scan links differ only in query parameters: settings=false for the default JPG
        // test and settings=true for the JPG test with settings; the other two add cPDF=true or
        // cScanmode=fast.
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

        SettingText noSetting = new SettingText("NO", LocalizedMessage.getSimpleMessage("PREFERENCES_WORKSTATION_NOSETTINGS"));
        noSetting.setReadOnly(true);

        // Both conditions must hold for the six links to be shown; otherwise the section holds a
        // single read-only text saying there are no settings.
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

        // The section order in the result is fixed here, independent of the order the sections
        // were built above.
        userSettings.addSection(generalSection);
        userSettings.addSection(personalSection);
        userSettings.addSection(passwordSection);
        userSettings.addSection(dashboardSection);
        userSettings.addSection(mediaSection);
        userSettings.addSection(webviewerSection);
        userSettings.addSection(scannerSection);

        return userSettings;
    }

    /**
     * Reads the profile XML for the given user type, group and user, passing composed through
     * unchanged. ProfileReader.read takes the group before the user.
     */
    public String getProfileXML(Session session, UserType type, String user, String group, boolean composed) throws EPException {
        String profileXmlString = null;
        try {
            profileXmlString = ProfileReader.read(type, group, user, composed);
        } catch (OwnXMLParseException e) {
        }
        return profileXmlString;
    }

    /**
     * Builds the data for the profile copy dialog: the owners the session's user may pick from,
     * and the tree of profile settings that can be copied. Owners are added as the server default
     * first, then groups, then users. A user whose primary group is "Admin" gets every group
     * except "Everyone" and every user. Anyone else gets only their own primary group and
     * themselves.
     */
    public SettingProfileType getProfileSetting(Session session) throws EPException {
        SettingProfileType settingProfile = new SettingProfileType("PROFILE");
        String user = session.getUser().getUserId();
        String group = session.getUser().getPrimaryGroup().getId();
        settingProfile.setUserName(user);
        settingProfile.setGroupName(group);
        boolean isAdmin = "Admin".equals(group);

        // The server entry's label is a localized caption rather than an id, and it has no group
        // name.
        settingProfile.add(getProfileType(UserType.SERVER, LocalizedMessage.getSimpleMessage("PROFILE_CPY_SETTINGS_SERVER_DEFAULT"), null));
        if (isAdmin) {
            for (Group groupElem: userManager.getAllGroups(session.getEnvelope())) {
                // The "Everyone" group is left out of the owner list even for administrators.
                if (groupElem.getId().equals("Everyone")) {
                    continue;
                }
                settingProfile.add(getProfileType(UserType.GROUP, groupElem.getId(), null));
            }
        } else {
            settingProfile.add(getProfileType(UserType.GROUP, group, null));
        }
        if (isAdmin) {
            for (BaseUser userElem: userManager.getAllBaseUsers(session.getEnvelope())) {
                // Each user entry records the user's own primary group id as its group name; the
                // group and server entries pass null.
                settingProfile.add(getProfileType(UserType.USER, userElem.getUserId(), userElem.getPrimaryGroupId()));
            }
        } else {
            settingProfile.add(getProfileType(UserType.USER, user, group));
        }

        List<SettingProfileTypeElemBase> profileSettingList = null;
        try {
            // loadServerTag(true) loads the server's profile setting definition. A parse failure
            // here, or an unknown multi path found by getElem, is rethrown as EPException.
            ProfileSetting profileSetting = (ProfileSetting)new ConfigProfileSetting().loadServerTag(true);
            Map<String, String> multiList = new HashMap<String, String>();
            // Builds a path-to-id map of all multi-list elements, so path "a/b" with id "x"
            // becomes the entry a/b to x. getElem looks up each multi element in this map.
            for (MultiListElem multiListElem: profileSetting.getMultilistelemList()) {
                multiList.put(multiListElem.getPath(), multiListElem.getId());
            }
            profileSettingList = getElemList(profileSetting, multiList);
        } catch (OwnXMLParseException e) {
            throw new EPException(e);
        }
        settingProfile.setProfileSetting(profileSettingList);

        return settingProfile;
    }

    /**
     * Converts the top-level elements in order; a null profile setting gives an empty list.
     * Elements getElem cannot classify are added as null entries.
     */
    private List<SettingProfileTypeElemBase> getElemList(ProfileSetting profileSetting, Map<String, String> multiList) throws OwnXMLParseException {
        List<SettingProfileTypeElemBase> list = new ArrayList<SettingProfileTypeElemBase>();
        if (profileSetting != null) {
            for (ProfileSettingElem elem: profileSetting.getElemList()) {
                list.add(getElem(elem, multiList));
            }
        }
        return list;
    }

    /**
     * Recursively converts one configuration element into its descriptor. A branch becomes a
     * branch descriptor with its localized name, path list and converted children. A multi becomes
     * a multi descriptor with the id found for its path in multiList. A single becomes a single
     * descriptor with its path list. A null element, a null payload, or an element of none of the
     * three types yields null.
     */
    private SettingProfileTypeElemBase getElem(ProfileSettingElem elem, Map<String, String> multiList) throws OwnXMLParseException {
        if (elem != null) {
            if (elem.isTypeBranch()) {
                ProfileSettingBranch branch = elem.getBranch();
                if (branch != null) {
                    String name = getLocalizedValue(branch.getName());
                    List<String> pathList = branch.getPathListString();
                    List<SettingProfileTypeElemBase> elemList = new ArrayList<SettingProfileTypeElemBase>();
                    // The recursion goes as deep as the branches nest; children that convert to
                    // null stay in the list as null entries.
                    for (ProfileSettingElem item: branch.getElemList()) {
                        elemList.add(getElem(item, multiList));
                    }
                    return new SettingProfileTypeElemBranch(name, pathList, elemList);
                }
            } else if (elem.isTypeMulti()) {
                ProfileSettingMulti multi = elem.getMulti();
                if (multi != null) {
                    String name = getLocalizedValue(multi.getName());
                    String path = multi.getPath();
                    // A multi element whose path has no entry in the map stops the whole
                    // conversion with OwnXMLParseException, which getProfileSetting turns into
                    // EPException.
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
     * Treats the configured name as a resource key. The localized message is returned when one
     * exists; otherwise the key itself comes back, whether the lookup throws
     * MissingResourceException or returns null. A null name gives null.
     */
    private String getLocalizedValue(String name) {
        if (name == null) {
            return null;
        } else {
            String localizedName = name;
            try {
                localizedName = LocalizedMessage.getSimpleMessage(name);
            } catch (MissingResourceException e) {}
            return localizedName == null ? name : localizedName;
        }
    }

    /**
     * Wraps the owner in a ProfileType with the last flag false; for users, groupName is their
     * primary group.
     */
    private ProfileType getProfileType(UserType type, String labelName, String groupName) {
        return new ProfileType(type, labelName, groupName, false);
    }

    /**
     * Saves one edited user settings section. The personal section first updates the account
     * record via editUser, then continues into the preference loop. The password section only
     * calls changeMyPassword and returns true without touching preferences. Otherwise each setting
     * becomes a string stored under its lower-cased id if UserPreferences knows that key, while TZ
     * goes to the database instead. Preferences are saved once at the end and false is returned.
     */
    public boolean SaveSection(Session session, SettingSection section) throws EPException {
        // Loaded even for the password section, which returns before the preferences are used.
        UserPreferences prefs = new UserPreferences(session.getUser().getUserId());
        prefs.load();
        UserEditData userEditData = new UserEditData();

        if (section.getId().equals("personal")) {
            // The current UserInfo is fetched first and only its name, e-mails, address and phones
            // are replaced, so its other fields are sent back as fetched. The edit data carries
            // null preferences and null confirm targets.
            UserInfo userInfo = userManager.getUserInfo(session.getEnvelope(), session.getUser().getUserId());
            // These casts rely on the section carrying NAME, EMAIL, PHONE and ADDRESS with the
            // types getUserSettings gives them.
            SettingPName nameSettings = (SettingPName)section.getSetting("NAME");
            SettingEmail settingEmail = (SettingEmail)section.getSetting("EMAIL");
            SettingPhone settingPhone = (SettingPhone)section.getSetting("PHONE");
            
            userInfo.setFullName(nameSettings.getStringValue());
            userInfo.setEmail1(settingEmail.getEmail1());
            userInfo.setEmail2(settingEmail.getEmail2());
            userInfo.setEmail3(settingEmail.getEmail3());
            userInfo.setAddress(((SettingText)section.getSetting("ADDRESS")).getValue());
            userInfo.setPhone1(settingPhone.getPhone1());
            userInfo.setPhone2(settingPhone.getPhone2());
            userEditData.setUserInfo(userInfo);
            userEditData.setUserPreferences(null);
            userEditData.setConfirmTargetList(null);
            userManager.editUser(session.getEnvelope(), userEditData);
        } else if (section.getId().equals("password")) {
            // OLDPASS is read as a plain text value and NEWPASS through getNewPassword. Returning
            // here skips both the preference loop and prefs.save().
            userManager.changeMyPassword(session.getEnvelope(), ((SettingText)section.getSetting("OLDPASS")).getValue(), ((SettingNewPassword)section.getSetting("NEWPASS")).getNewPassword());
            return true;
        }

        // Each setting's type decides how its value becomes a string. The first matching
        // instanceof branch wins, so the order of these checks matters for any type that extends
        // another listed type.
        for (SimpleEntry<String, SettingType> entry: section.getSettings()) {
            String saveValue = null;
            SettingType setting = entry.getValue();
            if (setting instanceof SettingDropDown) {
                saveValue = ((SettingDropDown)setting).getValue();
            } else if (setting instanceof SettingText) {
                saveValue = ((SettingText)setting).getValue();
            } else if (setting instanceof SettingNumber) {
                // WORKLIST_POLLTIME is saved from the numeric value, so 15 becomes "15"; other
                // number settings use the setting's own string form.
                if (entry.getKey().equals("WORKLIST_POLLTIME")) {
                    saveValue = String.valueOf((((SettingNumber)setting).getValue()));
                } else {
                    saveValue = ((SettingNumber)setting).getStringValue();
                }
            } else if (setting instanceof SettingCheckBox) {
                // Checkboxes become "true" or "false", the same strings getUserSettings compares
                // against.
                saveValue = ((SettingCheckBox)setting).getValue() ? "true" : "false";
            } else if (setting instanceof SettingColor) {
                saveValue = ((SettingColor)setting).getValue();
            } else if (setting instanceof SettingMultiText) {
            } else if (setting instanceof SettingScheme) {
                // A scheme writes its four parts under their own keys and then continues, so the
                // SCHEME id itself is never looked up in KNOWN_SETTINGS.
                prefs.setPreference("ACTIVE_COLOR".toLowerCase(), ((SettingScheme)setting).getActiveColor().getValue());
                prefs.setPreference("BASE_COLOR".toLowerCase(), ((SettingScheme)setting).getBaseColor().getValue());
                prefs.setPreference("ICON_SCHEME".toLowerCase(), ((SettingScheme)setting).getIconColor().getValue());
                prefs.setPreference("THEME".toLowerCase(), ((SettingScheme)setting).getSelectedScheme().getValue());
                continue;
            } else if (setting instanceof SettingRadio) {
            } else if (setting instanceof SettingLoginConfirmTarget) {
                // The login confirm target list is read back with the same false flag
                // getUserSettings used to set it.
                saveValue = ((SettingLoginConfirmTarget) setting).getStringValue(false);
            } else {
                // Unknown types are only logged. saveValue stays null for them, as it does for
                // multi-text and radio settings.
                Helper.DEBUG("Unknown UserSetting UI type: " + setting.getClass().toString());
            }

            // Keys are matched in lower case, so "ANIMATIONS" is stored as "animations". The TZ
            // entry is handled by its upper-case id and saved with the setting's string value
            // through saveTimeZoneToDb.
            if (UserPreferences.KNOWN_SETTINGS.containsKey(entry.getKey().toString().toLowerCase())) {
                prefs.setPreference(entry.getKey().toString().toLowerCase(), saveValue);
            } else if (entry.getKey().toString().equals("TZ")) {
                prefs.saveTimeZoneToDb(entry.getValue().getStringValue());
            }
        }
        // All preference changes from the loop are written in one save call.
        prefs.save();

        if (prefs.isRefreshNeeded()) {
        }
        return false;
    }



    /**
     * Assembles the read-only server information page in six sections: status, disk, volume,
     * license, version and plugins, with most data coming from DicomSrvToolbox. Only a failure to
     * read the status rows aborts the page with EPException; a disk chart error is shown inside
     * the disk section instead.
     */
    public SettingList getServerInfo(Session session) throws EPException {
        SettingList result = new SettingList();

        SettingSection generalSection = new SettingSection("STATUS");
        generalSection.setLocalizedLabel(DicomSrvToolbox.getServerStatusTitle(session));
        SettingKeyValueLabel settingUptime = new SettingKeyValueLabel("UPTIME");
        settingUptime.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_SERVER_UP_STATUS"));
        settingUptime.setStringValue(DicomSrvToolbox.getServerUptime(session));

        List<String[]> statusRows = null;
        try {
            // An IOException while reading the status is printed and rethrown as EPException, so
            // no partial page is returned.
            statusRows = DicomSrvToolbox.getServerStatusData(session);
        } catch (IOException e) {
            e.printStackTrace();
            throw new EPException(e);
        }

        // Status rows are read by position: row 0 is the DICOM service and row 1 the task daemon.
        // Each row holds the label, status, a restart marker and a pid time at indices 0 to 3.
        // Restart is disabled only when index 2 equals "RESTART_DISABLED" exactly.
        SettingServerStatusRow settingDicom = new SettingServerStatusRow("DICOM_STATUS");
        settingDicom.setComponent("dicom");
        settingDicom.setLocalizedLabel(statusRows.get(0)[0]);
        settingDicom.setStatus(statusRows.get(0)[1]);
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

        SettingSection diskSection = new SettingSection("DISK");
        diskSection.setLocalizedLabel(DicomSrvToolbox.getDiskUsageTitle(false));
        String lastRefreshTimeLabel = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_DISKUSAGE_REFRESHTIME");
        // The refresh-time label text is also used as the setting id, so that id follows the
        // current locale.
        SettingKeyValueLabel refreshTimeSetting = new SettingKeyValueLabel(lastRefreshTimeLabel);
        refreshTimeSetting.setLocalizedLabel(lastRefreshTimeLabel);
        refreshTimeSetting.setStringValue(DicomSrvToolbox.getDirInfoTime());
        diskSection.addSetting(refreshTimeSetting);
        try {
            // Each KeyValueList is one chart: entry 0's key is the chart title and id suffix, and
            // entries 1 onward are data lines of a label and a Long value. Example: entries
            // (title, …), (used, 40), (free, 60) give chart CHART_title with two lines.
            List<KeyValueList<String, Long>> diskUsageGraphData = DicomSrvToolbox.getDiskUsageData(session);
            for (KeyValueList<String, Long> data: diskUsageGraphData) {
                SettingChartData chart = new SettingChartData("CHART_" + (String) data.getEntry(0).getKey());
                chart.setLocalizedLabel((String) data.getEntry(0).getKey());
                for (int i = 1; i < data.size(); i++) {
                    chart.addDataLine((String) data.getEntry(i).getKey(), (Long) data.getEntry(i).getValue());
                }
                diskSection.addSetting(chart);
            }
        } catch (EPException epe) {
            // if we can't get the graph data, display the exception anyway
            String message = epe.getLocalizedMessage();
            // Everything up to and including the first "::" is dropped from the message. For
            // example, "X::disk read failed" shows as "disk read failed", and a message without
            // "::" is shown whole.
            int pos = message.indexOf("::");
            if (pos != -1)
                message = message.substring(pos + 2);
            SettingKeyValueLabel skv = new SettingKeyValueLabel("Error");
            skv.setLocalizedLabel("Error");
            skv.setStringValue(message);
            diskSection.addSetting(skv);
        }

        SettingSection volumeSection = new SettingSection("VOLUME");
        volumeSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VOLUME_INFO"));
        // Each volume entry becomes a key/value label whose key serves as both id and label.
        for (SimpleEntry<String, String> entry: DicomSrvToolbox.getVolumeInformationData(session)) {
            SettingKeyValueLabel skv = new SettingKeyValueLabel((String) entry.getKey());
            skv.setLocalizedLabel((String) entry.getKey());
            skv.setStringValue((String) entry.getValue());
            volumeSection.addSetting(skv);
        }

        SettingSection licenseSection = new SettingSection("USER_LICENCE");
        licenseSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_USER_LICENSE_INFO"));
        try {
            // The license check runs with true before the license info is read. An IMException is
            // only printed, and the license entries are listed regardless.
            TabBean.checkLicense(true);
        } catch (IMException e) {
            e.printStackTrace();
        }
        for (SimpleEntry<String, String> entry: DicomSrvToolbox.getLicenseInfoData(session)) {
            SettingKeyValueLabel skv = new SettingKeyValueLabel(entry.getKey());
            skv.setLocalizedLabel(entry.getKey());
            skv.setStringValue(entry.getValue());
            licenseSection.addSetting(skv);
        }

        SettingSection verSection = new SettingSection("VERSION");
        verSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VERSION_INFO"));
        // Each of the four version blocks is added only when the toolbox returns non-null; the
        // variable item is reused for each lookup.
        SettingKeyValueList item = DicomSrvToolbox.getVersionInfoBuildData(session);
        if (item != null)
            verSection.addSetting(item);
        if ((item = DicomSrvToolbox.getVersionInfoServerData()) != null)
            verSection.addSetting(item);
        if ((item = DicomSrvToolbox.getVersionInfoMysqlData()) != null)
            verSection.addSetting(item);
        if ((item = DicomSrvToolbox.getVersionInfoComponentData()) != null)
            verSection.addSetting(item);

        SettingSection pluginsSection = new SettingSection("PLUGINS");
        pluginsSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_PLUGINS_INFO"));
        String noplug = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_NO_PLUGINS");
        List<KeyValueList<String, String>> allPlugins = PluginToolbox.getPluginsInfoData();
        // A null plugin list yields one "NoPlugins" label; an empty but non-null list yields an
        // empty section.
        if (allPlugins == null) {
            SettingKeyValueLabel kv = new SettingKeyValueLabel("NoPlugins");
            kv.setLocalizedLabel(noplug);
            pluginsSection.addSetting(kv);
        } else {
            for (KeyValueList<String, String> pluginInfo: allPlugins) {
                // Each plugin map is read by fixed keys: the plugin id serves as both setting id
                // and plugin id, and the plugin name as both label and name. The version is read
                // under the key "Version", spelled as given.
                SettingPluginInfo spi = new SettingPluginInfo((String) pluginInfo.get("PLUGIN_ID"));
                spi.setLocalizedLabel((String) pluginInfo.get("PLUGIN_NAME"));
                spi.setMaxUsers((String) pluginInfo.get("MAX_USERS"));
                spi.setName((String) pluginInfo.get("PLUGIN_NAME"));
                spi.setPerUserConfigured((String) pluginInfo.get("HANDLED_SEPARATELY"));
                spi.setPluginID((String) pluginInfo.get("PLUGIN_ID"));
                spi.setPluginVendor((String) pluginInfo.get("PLUGIN_VENDOR"));
                spi.setShortName((String) pluginInfo.get("PLUGIN_SHORTNAME"));
                spi.setInstaller((String) pluginInfo.get("INSTALLER"));
                spi.setIpAddr((String) pluginInfo.get("IP_ADDRESS"));
                spi.setVersion((String) pluginInfo.get("Version"));
                pluginsSection.addSetting(spi);
            }
        }

        // The six sections are returned in this order.
        result.addSection(generalSection);
        result.addSection(diskSection);
        result.addSection(volumeSection);
        result.addSection(licenseSection);
        result.addSection(verSection);
        result.addSection(pluginsSection);

        return result;
    }

    /**
     * Assembles the editable server settings page. The web server and system sections are built
     * here, and the other fourteen sections come ready-made from DicomSrvToolbox. Sections are
     * returned in the order they are added below.
     */
    public SettingList getServerSettings(Session session) throws EPException, OwnXMLParseException {
        SettingList result = new SettingList();

        SettingSection webserverSection = new SettingSection("webserver");
        webserverSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_WEB_SERVER_SETTINGS"));

        SettingDropDown settingLanguage = new SettingDropDown("DEF_LANGUAGE");
        settingLanguage.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_LANGUAGE_DEFAULT"));
        // Both the items and the current value come from the server's language settings.
        settingLanguage.setItems(DicomSrvToolbox.getLanguageSettingsFormData());
        settingLanguage.setValue(DicomSrvToolbox.getLanguageSettingDefault());

        // The server color scheme is built by DicomSrvToolbox from the session's rights, not by
        // createSettingScheme.
        SettingScheme settingColor = DicomSrvToolbox.getColorSettingsFormData(session.getRights());

        SettingDropDown settingDefaultPage = new SettingDropDown("DEFAULT_PAGE");
        settingDefaultPage.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_STARTINGPAGE_DEFAULT"));
        // Page ids come from EPMenuContent with both flags false; each id is shown with the
        // localized text of its resource id.
        String[] defaultPageArray = EPMenuContent.getDefaultPageIdArray(false, false);
        KeyValueList<String, String> defaultPageList = new KeyValueList<String, String>();
        for (String pageId: defaultPageArray) {
            String pageName = LocalizedMessage.getSimpleMessage(EPMenuContent.getResourceId(pageId));
            defaultPageList.add(pageId,pageName);
        }
        settingDefaultPage.setItems(defaultPageList);
        settingDefaultPage.setValue(DicomSrvToolbox.getSystemDefaultPage());

        // The viewer versions offered come from getSelectViewerVersion with the flags false,
        // false, true. They are turned into a key/value list of option value and display text.
        UserPreferences.Option[] options = UserPreferences.getSelectViewerVersion(false, false, true).getOptions();
        KeyValueList<String,String> viewers = new KeyValueList<String,String>();
        for (UserPreferences.Option option: options) {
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

        SettingSection systemSection = new SettingSection("system");
        systemSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_SYSTEM_SETTINGS"));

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
        // The system section ends with three settings the toolbox builds for this session: site,
        // product type and current date.
        systemSection.addSetting(DicomSrvToolbox.getSiteSetting(session));
        systemSection.addSetting(DicomSrvToolbox.getProductTypeSetting(session));
        systemSection.addSetting(DicomSrvToolbox.getCurrentDateSetting(session));

        SettingSection dicomSection = DicomSrvToolbox.getDICOMOptionsSection(session);
        SettingSection diskLimitSection = DicomSrvToolbox.getDiskLimitForm(session);
        SettingSection reportSection = DicomSrvToolbox.getNormalitySettingsForm();
        SettingSection priorsSection = DicomSrvToolbox.getPriorSettingsForm(session);
        SettingSection tasksSection = DicomSrvToolbox.getRegularTasksForm(session);
        SettingSection institutionSection = DicomSrvToolbox.getInstitutionInfoForm();

        SettingSection securitySection = DicomSrvToolbox.getSecurityOptionsForm(session);
        SettingSection timerSection = DicomSrvToolbox.getTimerSettingsForm(session);
        SettingSection localIPSection = DicomSrvToolbox.getLocalIPsForm();

        SettingSection studyOpSection = DicomSrvToolbox.getStudyOperationOptionsForm(session);
        SettingSection dataFmtSection = DicomSrvToolbox.getDataFormattingForm(session);
        SettingSection scanSection = DicomSrvToolbox.getScanSettingsForm();
        SettingSection logSection = DicomSrvToolbox.getLogSettingsForm();
        SettingSection userSection = DicomSrvToolbox.getUserActionsForm();

        result.addSection(webserverSection);
        result.addSection(systemSection);
        result.addSection(dicomSection);
        result.addSection(diskLimitSection);
        result.addSection(reportSection);
        result.addSection(priorsSection);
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
     * Saving a server section is left entirely to DicomSrvToolbox.saveForm; any UserlandException
     * it throws reaches the caller.
     */
    public void SaveServerSection(Session session, SettingSection section) throws UserlandException {
        DicomSrvToolbox.saveForm(session, section);
    }

    /**
     * Copies selected parts of one profile into another and saves the target. The source is loaded
     * with its group and composed flag; the target is loaded with no group and composed false, and
     * starts as an empty TagRoot if absent. Single paths are copied tag by tag. Multi paths are
     * copied either as a whole parent or per named element with a matching id. A path missing in
     * the source is deleted from the target. If the source profile is absent, the requested parts
     * are deleted via deleteProfileSetting.
     */
    public void copyProfileSetting(Session session, SettingProfileParam param) throws EPException, OwnXMLParseException {
        if (param != null) {
            // Get multi-id and path list
            Map<String, String> multiList = ConfigProfileSetting.getMultiListMap();
            TagRoot rootFrom = ProfileReader.load(param.getFromType(), param.getFromGroupName(), param.getFromName(), param.isComposed());
            if (rootFrom == null) {
                deleteProfileSetting(session, param);
            } else {
                // Copy single tags element by element
                TagRoot rootTo = ProfileReader.load(param.getToType(), null, param.getToName(), false);
                if (rootTo == null) {
                    rootTo = new TagRoot(null, null);
                }
                if (param.getSingleList() != null) {
                    for (String copyPath: param.getSingleList()) {
                        TagBase singleTag;
                        // getTag with the create flag false is used to probe the source. When the
                        // source lacks the path, the target path is deleted. Otherwise the target
                        // path is created if needed, as a string tag when the source tag is a
                        // TagString, and then updated from the source.
                        if ((singleTag = rootFrom.getTag(copyPath, false, null, false)) == null) {
                            rootTo.deleteTag(copyPath);
                        } else {
                            rootTo.getTag(copyPath, true, null, false, (singleTag instanceof TagString)).update(singleTag, copyPath, multiList);
                        }
                    }
                }
                // Copy multi tags either as a whole or element by element
                if (param.getMultiList() != null) {
                    for (SettingProfileParamMulti paramMulti: param.getMultiList()) {
                        String path, id;
                        int pos;

                        // Paths without a slash, or whose only slash is at position 0, are
                        // skipped. Example: "a/b/c" splits into parent "a/b" and tag name "c",
                        // while "/c" and "c" are ignored.
                        if (((path = paramMulti.getPath()) != null) && ((pos = path.lastIndexOf('/')) > 0)) {
                            // Get parent: add to "to" if it is missing
                            String parentPath = path.substring(0, pos);
                            String tagName = path.substring(pos + 1);
                            id = paramMulti.getId();
                            // The last getTag argument is true only when no id is given, that is
                            // when the whole multi is copied.
                            TagBase tagFrom = rootFrom.getTag(parentPath, false, null, id == null);
                            TagComplex parentFromTag = null;
                            if (tagFrom instanceof TagComplex) {
                                parentFromTag = (TagComplex)tagFrom;
                            }
                            // The create flag for the target parent is true only when the source
                            // parent exists as a complex tag.
                            TagBase tagTo = rootTo.getTag(parentPath, parentFromTag != null, null, false);
                            TagComplex parentToTag = null;
                            if (tagTo instanceof TagComplex) {
                                parentToTag = (TagComplex)tagTo;
                            }
                            // If neither parent exists there is nothing to copy or delete. Passing
                            // this check guarantees parentToTag is non-null in the delete
                            // branches, because a null source parent means the target parent must
                            // exist.
                            if ((parentFromTag != null) || (parentToTag != null)) {
                                // Without an id the whole tag is handled. It is deleted by tag
                                // name from the target when the source parent is missing;
                                // otherwise the target parent is updated wholesale from the source
                                // parent.
                                if (id == null) {
                                    if (parentFromTag == null) {
                                        parentToTag.deleteTag(tagName);
                                    } else {
                                        parentToTag.update(parentFromTag, parentPath, multiList);
                                    }
                                } else {
                                    // With an id, each name in the name list is handled on its
                                    // own. The element is deleted from the target when missing
                                    // from the source, appended when missing from the target, or
                                    // updated in place when present in both.
                                    for (String name: paramMulti.getNameList()) {
                                        if (parentFromTag == null) {
                                            parentToTag.deleteTagByIdPath(id, tagName, name);
                                        } else {
                                            TagComplex fromTagComplex;
                                            if ((fromTagComplex = parentFromTag.getById(tagName, name, id)) == null) {
                                                parentToTag.deleteTagByIdPath(id, tagName, name);
                                            } else {
                                                // Check whether the copied tag already exists, create new tag if it does not exist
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
                }
                // The target is saved under its type and name after all paths are processed.
                ProfileReader.save(param.getToType(), param.getToName(), rootTo);
            }
        }
    }

    /**
     * Removes the requested single and multi paths from the target ("to") profile of param and
     * saves it; a target not stored yet is left alone. Multi paths are split as in
     * copyProfileSetting. Without an id the named tag is deleted from its parent; with an id only
     * the elements named in the name list are deleted. copyProfileSetting calls this when its
     * source profile is missing.
     */
    public void deleteProfileSetting(Session session, SettingProfileParam param) throws EPException, OwnXMLParseException {
        if (param != null) {
            // Load original setting
            TagRoot rootDeleteFrom = ProfileReader.load(param.getToType(), null, param.getToName(), false);
            // Nothing stored yet, so nothing to delete
            if (rootDeleteFrom == null) {
                return;
            }
            // Delete single tags with their contents
            if (param.getSingleList() != null) {
                for (String deletePath: param.getSingleList()) {
                    rootDeleteFrom.deleteTag(deletePath);
                }
            }
            // Delete multi tags either directly or by elements
            if (param.getMultiList() != null) {
                for (SettingProfileParamMulti paramMulti: param.getMultiList()) {
                    String path;
                    int pos;

                    if (((path = paramMulti.getPath()) != null) && ((pos = path.lastIndexOf('/')) > 0)) {
                        // Get parent: do nothing if it does not exist
                        String parentPath = path.substring(0, pos);
                        String tagName = path.substring(pos + 1);
                        // Parents that are missing or are not complex tags are skipped.
                        TagBase tagDeleteFrom = rootDeleteFrom.getTag(parentPath, false, null, false);
                        if (tagDeleteFrom instanceof TagComplex) {
                            TagComplex parentDeleteFromTag = (TagComplex)tagDeleteFrom;
                            String id = paramMulti.getId();
                            if (id == null) {
                                parentDeleteFromTag.deleteTag(tagName);
                            } else {
                                for (String name: paramMulti.getNameList()) {
                                    parentDeleteFromTag.deleteTagByIdPath(id, tagName, name);
                                }
                            }
                        }
                    }
                }
            }
            // The edited tree is written back under the same type and name it was loaded from.
            ProfileReader.save(param.getToType(), param.getToName(), rootDeleteFrom);
        }
    }
    
//###############################################################################
//######################### ViewerVersion Section ###############################
//###############################################################################

    public static String getLatestViewerVersion() {
        List<String> files = DicomSrvToolbox.getViewerVersionsOnServer();
        Pattern versionPattern = Pattern.compile("^[8]\\.[0-9]\\.([0-9]+)\\.([0-9]+)\\.*([0-9]*)$");
        int maxMajor = 0;
        int maxMinor = 0;
        String latestVersion = null;
        for (String name: files) {
            Matcher matcher = versionPattern.matcher(name);
            if (matcher.find()) {
                int major = Integer.parseInt(matcher.group(1));
                int minor = Integer.parseInt(matcher.group(2));
                // The maximum starts at 0.0, so the first matching four-part name is always taken.
                // Using >= on the minor lets an equal version later in the list replace an earlier
                // one.
                if ((matcher.group(3).isEmpty()) && ((major > maxMajor) || ((major == maxMajor) && (minor >= maxMinor)))) {
                    maxMajor = major;
                    maxMinor = minor;
                    latestVersion = name;
                }
            }
        }
        return latestVersion;
    }

    /**
     * Reads the stored viewer version for a user id and, unless doNotResolve is set, replaces
     * placeholders step by step. GROUP becomes the primary group's value, SYSTEM the server
     * default, and LATEST the newest version on the server. The checks run in this order, so a
     * group value of SYSTEM or LATEST is resolved further in the same call.
     */
    public static String getViewerVersion(String userid, String primaryGroupId, boolean doNotResolve) {
        String viewerVersion;
        UserPreferences userPreferences = new UserPreferences(userid);
        userPreferences.load();
        viewerVersion = userPreferences.getPreference("VIEWER_VERSION".toLowerCase());
        if (!doNotResolve) {
            if (IViewerVer.GROUP.getValue().equals(viewerVersion)) {
                if (primaryGroupId == null) {
                    viewerVersion = IViewerVer.SYSTEM.getValue();
                } else {
                    // Group preferences are read as the user id "#" plus the group id. The
                    // recursive call passes no group, so a group whose own value is GROUP falls
                    // back to SYSTEM instead of recursing again. Example: user GROUP, group "#ct"
                    // SYSTEM, result is the server default.
                    viewerVersion = SettingsToolbox.getViewerVersion("#" + primaryGroupId, null, false);
                }
            }
            if (IViewerVer.SYSTEM.getValue().equals(viewerVersion)) {
                viewerVersion = DicomSrvToolbox.getSystemDefaultViewerVersion();
            }
            if (IViewerVer.LATEST.getValue().equals(viewerVersion)) {
                viewerVersion = SettingsToolbox.getLatestViewerVersion();
            }
        }
        return viewerVersion;
    }

    public static String getGroupViewerVersion(String groupId, boolean doNotResolve) {
        // groupId is used as given as the preference owner id; no "#" is added here, unlike in
        // getViewerVersion, and a stored GROUP resolves to SYSTEM.
        return getViewerVersion(groupId, null, doNotResolve);
    }

    /**
     * Resolves the start page from an already loaded value. GROUP becomes the primary group's
     * default start page with all spaces removed, so "Study List" becomes "StudyList". SYSTEM
     * becomes the server default page. Because the SYSTEM check comes after, a group page of
     * SYSTEM is also resolved. With doNotResolve the loaded value is returned unchanged.
     */
    public static String getUserDefaultPage(Session session, String loadedDefaultPage, boolean doNotResolve) {
        String defaultPage = loadedDefaultPage;
        if (!doNotResolve) {
            if (IStartPage.GROUP.getValue().equals(defaultPage)) {
                defaultPage = session.getUser().getPrimaryGroup().getDefaultStartPage().replace(" ", "");
            }
            if (IStartPage.SYSTEM.getValue().equals(defaultPage)) {
                defaultPage = getSystemDefaultPage();
            }
        }
        return defaultPage;
    }

    /**
     * Unlike the user variant, a GROUP value is turned into SYSTEM even when doNotResolve is set.
     * SYSTEM is then replaced by the server default page only when resolving.
     */
    public static String getGroupDefaultPage(String loadedDefaultPage, boolean doNotResolve) {
        String defaultPage = loadedDefaultPage;
        if (IStartPage.GROUP.getValue().equals(defaultPage)) {
            defaultPage = IStartPage.SYSTEM.getValue();
        }
        if (!doNotResolve) {
            if (IStartPage.SYSTEM.getValue().equals(defaultPage)) {
                defaultPage = getSystemDefaultPage();
            }
        }
        return defaultPage;
    }
    
    /**
     * Reads the default page from the server preferences. If loading fails, the error is printed;
     * in that case, or when no default page is set, the dashboard page id is returned.
     */
    private static String getSystemDefaultPage() {
        String serverStartPage;
        Preferences serverPref = null;
        try {
            serverPref = (Preferences)ConfigIOPreferences.INSTANCE.loadServerTag(true);
        } catch (OwnXMLParseException e) {
            e.printStackTrace();
        }
        if ((serverPref == null) || ((serverStartPage = serverPref.getDefaultPage()) == null)) {
            return EPMenuContent.DASHBOARD.toString();
        }
        return serverStartPage;    
    }
    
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
}
