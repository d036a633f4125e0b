/*
 * Builds and saves the settings forms for users and administrators: per-user preference sections,
 * the server status page, the server configuration page, and the profile-setting tree with its
 * copy and delete operations. Read methods load UserPreferences or ask DicomSrvToolbox for data,
 * wrap each value in a typed setting object, and group these into SettingSection and SettingList
 * containers. The IDs given to those settings are the keys SaveSection lowercases when it writes
 * preferences back, so the read and save sides must agree on them. Instance methods share one
 * user-manager facade. Static helpers that touch stored preferences open their own UserPreferences
 * on each call.
 */
package com.calretro.pacs.services.settings.service.toolbox;

import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuContent;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingColor;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingDropDown;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingScheme;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;
import com.calretro.pacs.common.descriptors.settings.dashlet.DashletBase;
import com.calretro.pacs.common.descriptors.settings.settings.SectionSubHeader;
import com.calretro.pacs.common.descriptors.settings.settings.SettingChartData;
import com.calretro.pacs.common.descriptors.settings.settings.SettingCheckBox;
import com.calretro.pacs.common.descriptors.settings.settings.SettingDashlet;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingEmail;
import com.calretro.pacs.common.descriptors.settings.settings.SettingKeyValueLabel;
import com.calretro.pacs.common.descriptors.settings.settings.SettingKeyValueList;
import com.calretro.pacs.common.descriptors.settings.settings.SettingList;
import com.calretro.pacs.common.descriptors.settings.settings.SettingMultiText;
import com.calretro.pacs.common.descriptors.settings.settings.SettingNewPassword;
import com.calretro.pacs.common.descriptors.settings.settings.SettingNumber;
import com.calretro.pacs.common.descriptors.settings.settings.SettingPName;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingPhone;
import com.calretro.pacs.common.descriptors.settings.settings.SettingPluginInfo;
import com.calretro.pacs.common.descriptors.settings.settings.SettingProfileParam;
import com.calretro.pacs.common.descriptors.settings.settings.SettingProfileParamMulti;
import com.calretro.pacs.common.descriptors.settings.settings.SettingProfileType;
import com.calretro.pacs.common.descriptors.settings.settings.SettingProfileTypeElemBase;
import com.calretro.pacs.common.descriptors.settings.settings.SettingProfileTypeElemBranch;
import com.calretro.pacs.common.descriptors.settings.settings.SettingProfileTypeElemMulti;
import com.calretro.pacs.common.descriptors.settings.settings.SettingProfileTypeElemSingle;
import com.calretro.pacs.common.descriptors.settings.settings.SettingRadio;
import com.calretro.pacs.common.descriptors.settings.settings.SettingSection;
import com.calretro.pacs.common.descriptors.settings.settings.SettingServerStatusRow;
import com.calretro.pacs.common.descriptors.settings.settings.SettingStates;
import com.calretro.pacs.common.descriptors.settings.settings.SettingText;
import com.calretro.pacs.common.descriptors.settings.settings.SettingUrlLink;
import com.calretro.pacs.common.descriptors.settings.settings.user.profile.ProfileType;
import com.calretro.pacs.common.descriptors.settings.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.common.descriptors.usermanager.Group;
import com.calretro.pacs.common.descriptors.usermanager.PacsRight;
import com.calretro.pacs.common.descriptors.usermanager.Session;
import com.calretro.pacs.common.descriptors.usermanager.User;
import com.calretro.pacs.services.usermanager.client.descriptors.UserEditPreferences;
import com.calretro.pacs.common.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserSchemeData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditData;
import com.calretro.pacs.modules.gwt.skin.shared.DefaultSkin;
import com.calretro.pacs.modules.gwt.skin.shared.Skin;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingsToolbox {

    /**
     * Looked up once per instance from the Connector registry. getUserSettings, getProfileSetting
     * and SaveSection use it for user info, group and user listings, user edits and password
     * changes. Static methods cannot reach it, so getViewerVersion does its own lookup.
     */
    private UserManagerFacade userManager = (UserManagerFacade) Connector.getInstance()
            .get(UserManagerFacade.Caller);

    ////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static SettingScheme createSettingScheme(Session session) {

        // Builds the theme chooser and three colour pickers with placeholder values, which
        // loadUserSchemeSettings overwrites for a real user. The configured colour array must hold
        // at least three entries. They are read as base colour, icon colour and active colour, in
        // that order.
        final String defaultScheme = DicomSrvToolbox.getColorSettingDefault();
        final String[] customColors = DicomSrvToolbox.getColorSettingColors();

        // 4 used colors for viewer skin setting
        String theme = "system";
        String baseColor = customColors[0];
        String iconScheme = customColors[1];
        String activeColor = customColors[2];
        // Keyed by scheme value. Each entry holds that skin's base colour, icon colour and link
        // foreground, in that order. It is filled once per offered option in the loop below.
        Map<String, String[]> defaultColors = new HashMap<>();

        final SettingDropDown settingColor = new SettingDropDown("THEME");

        // Options come from the schemes available under the session's rights, so the dropdown
        // items and defaultColors end up with the same set of keys.
        for (final UserPreferences.Option opt : ThemeManagerToolbox.parseAvailableColorSchemes(session.getRights(),
                true)) {

            settingColor.addItem(opt.getValue(), opt.getDisplay());

            Skin skin;
            // Only the server's default scheme is built from the colours returned by
            // getColorSettingColors. Every other scheme uses its skin's own colours. So
            // defaultColors for the default scheme reflects the configured colours rather than the
            // stock skin.
            if (opt.getValue().equals(defaultScheme)) {
                skin = ThemeManagerToolbox.getSkin(opt.getValue(), customColors[0], customColors[1], customColors[2]);
            } else {
                skin = ThemeManagerToolbox.getSkin(opt.getValue());
            }

            defaultColors
                    .put(opt.getValue(), new String[] { skin.getBaseColor(), skin.getIconColor(), skin.getLinkFg() });

        }
        // default or user preferences values are loaded later
        settingColor.setValue(theme);


        // user select icon color
        SettingColor settingIcon = new SettingColor("ICON_SCHEME");
        settingIcon.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_ICON_SCHEME"));
        settingIcon.setValue(iconScheme);
        // Default values come from a fresh DefaultSkin rather than the configured colour array, so
        // a picker's current value and its default can differ.
        settingIcon.setDefaultValue(new DefaultSkin().getDefaultFg());


        // user select active color
        SettingColor settingActiveColor = new SettingColor("ACTIVE_COLOR");
        settingActiveColor.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_ACTIVE_COLOR"));

        settingActiveColor.setValue(activeColor);
        settingActiveColor.setDefaultValue(new DefaultSkin().getLinkFg());

        // user select base color
        SettingColor settingBaseColor = new SettingColor("BASE_COLOR");
        settingBaseColor.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_BASE_COLOR"));

        settingBaseColor.setValue(baseColor);
        settingBaseColor.setDefaultValue(new DefaultSkin().getContentBg());

        // The four child settings are nested in one SettingScheme. SaveSection recognises this
        // composite and stores all four preferences from it in one step.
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
     * Reads the four scheme preferences under the lowercased setting IDs; for example
     * "ICON_SCHEME" becomes key "icon_scheme". SaveSection and saveUserEditPreferences write the
     * same keys, so renaming one side breaks the round trip. prefs must already be loaded.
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
     * Replaces the placeholder values from createSettingScheme with the user's stored ones, so it
     * must run after createSettingScheme has set the four child settings. It calls the public
     * overload, so both paths read exactly the same keys.
     */
    private static void loadUserSchemeSettings(SettingScheme settingScheme, UserPreferences prefs) {

        final UserSchemeData userSchemeData = loadUserSchemeSettings(prefs);

        settingScheme.getSelectedScheme().setValue(userSchemeData.getTheme());
        settingScheme.getIconColor().setValue(userSchemeData.getIconScheme());
        settingScheme.getBaseColor().setValue(userSchemeData.getBaseColor());
        settingScheme.getActiveColor().setValue(userSchemeData.getActiveColor());
    }

    /**
     * Builds the full personal preferences form: preferences are loaded first and contact fields
     * come from the user manager. Each setting ID is chosen so that its lowercase form equals the
     * preference key read here, which lets SaveSection write edited values back. deviceType is
     * passed only to the dashlet lookup.
     */
    public SettingList getUserSettings(Session session, int deviceType) throws EPException {
        final UserPreferences prefs = new UserPreferences(session.getUser().getUserId());
        prefs.load();

        final UserInfo userInfo = userManager.getUserInfo(session.getEnvelope(), session.getUser());

        final String strName = userInfo.getFullName();
        final String strEmail = userInfo.getEmail1();
        final String strEmail2 = userInfo.getEmail2();
        final String strEmail3 = userInfo.getEmail3();
        final String strAddress = userInfo.getAddress();
        final String strPhone1 = userInfo.getPhone1();
        final String strPhone2 = userInfo.getPhone2();

        final String lang = prefs.getPreference("LANGUAGE".toLowerCase());
        // The time zone is not a plain preference; it comes from a separate database accessor.
        // That is why SaveSection stores the "TZ" setting through saveTimeZoneToDb instead of
        // setPreference.
        final String timeZone = prefs.getTimeZoneFromDb();

        final String defPage = prefs.getPreference("DEFAULT_PAGE".toLowerCase());
        final String qvSize = prefs.getPreference("QV_THUMBNAIL_SIZE".toLowerCase());
        final String anim = prefs.getPreference("ANIMATIONS".toLowerCase());
        final String autoRefresh = prefs.getPreference("WORKLIST_AUTOREFRESH".toLowerCase());

        final String worklistPoll = prefs.getPreference("WORKLIST_POLLTIME".toLowerCase());
        // The stored value must be an integer string, or Integer.parseInt throws
        // NumberFormatException. Anything outside 2..30 is replaced by 2, matching the limits set
        // on the number field below: 45 becomes 2, 1 becomes 2, and 10 stays 10.
        int worklistRefresh = Integer.parseInt(worklistPoll);
        if (worklistRefresh > 30 || worklistRefresh < 2)
            worklistRefresh = 2;

        final String logoutConfirm = prefs.getPreference("LOGOUT_CONFIRM".toLowerCase());
        final String autoOpen = prefs.getPreference("AUTO_OPEN".toLowerCase());

        final String viewerPref = prefs.getPreference("BURN_ADD_VIEWER".toLowerCase());
        final String srPref = prefs.getPreference("BURN_OMIT_SR".toLowerCase());
        final String mediaTypePref = prefs.getPreference("BURN_MEDIA_TYPE".toLowerCase());
        final String compressionPref = prefs.getPreference("BURN_COMPRESSION".toLowerCase());

        // These keys are already lowercase literals. Each equals the lowercased ID of a webviewer
        // setting built later, for example "WEBVIEWER_DOUBLECLICK_SPEED" and
        // "webviewer_doubleclick_speed".
        final String defaultlinking = prefs.getPreference("webviewer_default_linking");
        final String showannotations = prefs.getPreference("webviewer_show_annotations");
        final String longclickspeed = prefs.getPreference("webviewer_longclick_speed");
        final String doubleclickSpeed = prefs.getPreference("webviewer_doubleclick_speed");
        final String dynamicHelp = prefs.getPreference("webviewer_dynamic_help");
        final String reportArea = prefs.getPreference("webviewer_reportarea_size");
        final String showScanned = prefs.getPreference("webviewer_show_scanned");

        final SettingList userSettings = new SettingList();

        // === general =============================================================================

        final SettingSection generalSection = new SettingSection("general");
        generalSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_TITLE_GENERAL"));



        // language selection
        final SettingDropDown settingLang = new SettingDropDown("LANGUAGE");
        settingLang.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_LANGUAGE"));
        for (final UserPreferences.Option opt : UserPreferences.SELECT_LANGUAGE.getOptions())
            settingLang.addItem(opt.getValue(), opt.getDisplay());

        settingLang.setValue(lang);


        // time zone selection
        final SettingDropDown settingTz = new SettingDropDown("TZ");
        settingTz.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_TIMEZONE"));
        for (final UserPreferences.Option opt : UserPreferences.SELECT_TIMEZONE.getOptions())
            settingTz.addItem(opt.getValue(), opt.getDisplay());

        settingTz.setValue(timeZone);

        final SettingScheme settingScheme = createSettingScheme(session);
        loadUserSchemeSettings(settingScheme, prefs);
        // default page selection
        final SettingDropDown settingStart = new SettingDropDown("DEFAULT_PAGE");
        settingStart.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_DEFAULT_PAGE"));
        for (final UserPreferences.Option opt : UserPreferences.SELECT_DEFAULT_PAGE.getOptions())
            settingStart.addItem(opt.getValue(), opt.getDisplay());

        settingStart.setValue(defPage);

        // thumbnail size selection
        final SettingDropDown settingQV = new SettingDropDown("QV_THUMBNAIL_SIZE");
        settingQV.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_THUMBNAIL_SIZE"));
        for (final UserPreferences.Option opt : UserPreferences.SELECT_QV_THUMBNAIL.getOptions())
            settingQV.addItem(opt.getValue(), opt.getDisplay());

        settingQV.setValue(qvSize);

        //
        // animation setting
        final SettingDropDown settingAnim = new SettingDropDown("ANIMATIONS");
        settingAnim.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_ANIMATIONS"));
        for (final UserPreferences.Option opt : UserPreferences.SELECT_ANIMATION.getOptions())
            settingAnim.addItem(opt.getValue(), opt.getDisplay());

        settingAnim.setValue(anim);

        // auto-refresh
        final SettingCheckBox settingRefr = new SettingCheckBox("WORKLIST_AUTOREFRESH");
        settingRefr.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_WORKLIST_AUTOREFRESH"));

        // A checkbox is checked only when the stored text is exactly "true"; null, "TRUE" or any
        // other text shows unchecked. SaveSection writes "true" or "false" back, so the stored
        // form stays consistent.
        settingRefr.setValue("true".equals(autoRefresh));

        // worklist refresh period
        final SettingNumber settingWorklistPoll = new SettingNumber("WORKLIST_POLLTIME");
        settingWorklistPoll
                .setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_WORKLIST_POLLTIME"));
        // The field shows the clamped number, not the raw stored string.
        settingWorklistPoll.setValue(worklistRefresh);
        settingWorklistPoll.setMin(2);
        settingWorklistPoll.setMax(30);
        settingWorklistPoll.setUnit(LocalizedMessage.getSimpleMessage("termMINUTES"));

        //
        // logout confirm
        final SettingCheckBox settingLogout = new SettingCheckBox("LOGOUT_CONFIRM");
        settingLogout.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_LOGOUT_CONFIRM"));

        settingLogout.setValue("true".equals(logoutConfirm));

        // auto open each study/series
        final SettingCheckBox settingAuto = new SettingCheckBox("AUTO_OPEN");
        settingAuto.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_AUTOMATIC_OPEN"));
        settingAuto.setValue("true".equals(autoOpen));

        // Settings are added in this order, which does not follow the order in which they were
        // built above.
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

        // === Burning Media =======================================================================

        final SettingSection mediaSection = new SettingSection("media");
        mediaSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("BURN_MEDIA_OPTIONS"));

        // media type selection
        final SettingDropDown settingMT = new SettingDropDown("BURN_MEDIA_TYPE");
        settingMT.setLocalizedLabel(LocalizedMessage.getSimpleMessage("BURN_MEDIA_OPTION_MEDIA_TYPE"));
        for (final UserPreferences.Option opt : UserPreferences.SELECT_MEDIA_TYPE.getOptions())
            settingMT.addItem(opt.getValue(), opt.getDisplay());

        settingMT.setValue(mediaTypePref);

        // compression type
        final SettingDropDown settingComp = new SettingDropDown("BURN_COMPRESSION");
        settingComp.setLocalizedLabel(LocalizedMessage.getSimpleMessage("BURN_MEDIA_OPTION_MEDIA_PROFILE"));
        for (final UserPreferences.Option opt : UserPreferences.SELECT_MEDIA_COMPRESSION.getOptions())
            settingComp.addItem(opt.getValue(), opt.getDisplay());

        settingComp.setValue(compressionPref);

        // add viewer
        final SettingCheckBox settingAddViewer = new SettingCheckBox("BURN_ADD_VIEWER");
        settingAddViewer.setLocalizedLabel(LocalizedMessage.getSimpleMessage("BURN_MEDIA_OPTION_ADD_VIEWER"));

        settingAddViewer.setValue("true".equals(viewerPref));

        // omit SR
        final SettingCheckBox settingOmit = new SettingCheckBox("BURN_OMIT_SR");
        settingOmit.setLocalizedLabel(LocalizedMessage.getSimpleMessage("BURN_MEDIA_OPTION_OMIT_SR"));

        settingOmit.setValue("true".equals(srPref));

        mediaSection.addSetting(settingMT);
        mediaSection.addSetting(settingComp);
        mediaSection.addSetting(settingAddViewer);
        mediaSection.addSetting(settingOmit);

        // ===webviewer==========================================================================

        final SettingSection webviewerSection = new SettingSection("webviewer");
        webviewerSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("WEBVIEWER_OPTIONS"));

        final SettingText settingDblClk = new SettingText("WEBVIEWER_DOUBLECLICK_SPEED");
        settingDblClk.setLocalizedLabel(LocalizedMessage.getSimpleMessage("WEBVIEWER_OPTION_DOUBLECLICK_SPEED"));
        settingDblClk.setValue(doubleclickSpeed);

        final SettingText settingLngClk = new SettingText("WEBVIEWER_LONGCLICK_SPEED");
        settingLngClk.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_LONGCLICK_SPEED"));
        settingLngClk.setValue(longclickspeed);

        final SettingDropDown dynDrop = new SettingDropDown("WEBVIEWER_DYNAMIC_HELP");
        dynDrop.setLocalizedLabel(LocalizedMessage.getSimpleMessage("WEBVIEWER_OPTION_DYNAMIC_HELP"));
        dynDrop.addItem("0", LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_HIDE_ALL_HELP"));
        dynDrop.addItem("1", LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_CONTEXT_HELP_ONLY"));
        dynDrop.addItem("2", LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_CONTEXT_HELP_AND_PANELS"));
        // Only "0", "1" and "2" select an entry; any other stored text leaves the dropdown without
        // a value. The stored string must not be null, because equals is called on it.
        if (dynamicHelp.equals("0"))
            dynDrop.setValue("0");
        else if (dynamicHelp.equals("1"))
            dynDrop.setValue("1");
        else if (dynamicHelp.equals("2"))
            dynDrop.setValue("2");

        final SettingText settingRepArea = new SettingText("WEBVIEWER_REPORTAREA_SIZE");
        settingRepArea.setLocalizedLabel(LocalizedMessage.getSimpleMessage("WEBVIEWER_OPTION_REPORTAREA_SIZE"));
        settingRepArea.setValue(reportArea);

        final SettingCheckBox settingScan = new SettingCheckBox("WEBVIEWER_SHOW_SCANNED");
        settingScan.setLocalizedLabel(LocalizedMessage.getSimpleMessage("WEBVIEWER_OPTION_SHOW_SCANNED"));
        settingScan.setValue("true".equals(showScanned));

        final SettingCheckBox settingShowAnn = new SettingCheckBox("WEBVIEWER_SHOW_ANNOTATIONS");
        settingShowAnn.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_SHOW_ANNOTATIONS"));
        settingShowAnn.setValue("true".equals(showannotations));

        final SettingCheckBox settingDefLink = new SettingCheckBox("WEBVIEWER_DEFAULT_LINKING");
        settingDefLink.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_DEFAULT_LINKING"));
        settingDefLink.setValue("true".equals(defaultlinking));

        // Added to the section just before the eight colour pickers, so it heads that group.
        final SectionSubHeader colorMenu = new SectionSubHeader("WEBVIEWER_DYNAMIC_HELP");
        colorMenu.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_COLOR_SETTINGS"));

        final String cBackground = prefs.getPreference("webviewer_background_color");
        final String cMenu = prefs.getPreference("webviewer_menu_color");
        final String cText = prefs.getPreference("webviewer_text_color");
        final String cAnnDef = prefs.getPreference("webviewer_annotation_default_color");
        final String cAnnDefSel = prefs.getPreference("webviewer_annotation_default_selected_color");
        final String cImgOver = prefs.getPreference("webviewer_image_overlays_color");
        final String cLGridBack = prefs.getPreference("webviewer_layout_grid_background");
        final String cLGridMove = prefs.getPreference("webviewer_layout_grid_movement");

        // Colour settings receive their stored value through the constructor rather than setValue.
        // Each ID lowercases to the key read just above it.
        final SettingColor cBs = new SettingColor("WEBVIEWER_BACKGROUND_COLOR", cBackground);
        cBs.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_BACKGROUND"));
        final SettingColor cMs = new SettingColor("WEBVIEWER_MENU_COLOR", cMenu);
        cMs.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_MENU"));
        final SettingColor cTs = new SettingColor("WEBVIEWER_TEXT_COLOR", cText);
        cTs.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_TEXT"));
        final SettingColor cADs = new SettingColor("WEBVIEWER_ANNOTATION_DEFAULT_COLOR", cAnnDef);
        cADs.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_ANNOTATION_DEFAULT"));
        final SettingColor cADSs = new SettingColor("WEBVIEWER_ANNOTATION_DEFAULT_SELECTED_COLOR", cAnnDefSel);
        cADSs.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_ANNOTATION_DEFAULT_SELECTED"));
        final SettingColor cIOs = new SettingColor("WEBVIEWER_IMAGE_OVERLAYS_COLOR", cImgOver);
        cIOs.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_IMAGE_OVERLAY"));
        final SettingColor cGBs = new SettingColor("WEBVIEWER_LAYOUT_GRID_BACKGROUND", cLGridBack);
        cGBs.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_LAYOUT_GRID_BACKGROUND"));
        final SettingColor cGMs = new SettingColor("WEBVIEWER_LAYOUT_GRID_MOVEMENT", cLGridMove);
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

        // =======================================================================================

        final SettingSection personalSection = new SettingSection("personal");
        personalSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_PERSONALINFO"));

        // NAME, EMAIL, ADDRESS and PHONE are the IDs SaveSection looks up, and casts, when it
        // copies edited contact data back into UserInfo.
        final SettingPName settingName = new SettingPName("NAME");
        settingName.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_PERSONALINFO_NAME"));
        settingName.setStringValue(strName);

        final SettingEmail settingEmail = new SettingEmail("EMAIL");
        settingEmail.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_PERSONALINFO_EMAIL"));
        settingEmail.setEmail1(strEmail);
        settingEmail.setEmail2(strEmail2);
        settingEmail.setEmail3(strEmail3);

        final SettingText settingAddress = new SettingText("ADDRESS");
        settingAddress.setValue(strAddress);
        settingAddress.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_PERSONALINFO_ADDRESS"));

        final SettingPhone settingPhone = new SettingPhone("PHONE");
        settingPhone.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_PERSONALINFO_PHONE"));
        settingPhone.setPhone1(strPhone1);
        settingPhone.setPhone2(strPhone2);

        personalSection.addSetting(settingName);
        personalSection.addSetting(settingEmail);
        personalSection.addSetting(settingAddress);
        personalSection.addSetting(settingPhone);

        // ===Password==========================================================================

        final SettingSection passwordSection = new SettingSection("password");
        passwordSection
                .setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_CHANGEPASSWORD"));

        // The old password is a masked text field. On save, its value and the new password from
        // NEWPASS go to changeMyPassword together.
        final SettingText settingOld = new SettingText("OLDPASS");
        settingOld.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_CHANGEPASSWORD_OLD"));
        settingOld.setPwfield(true);

        final SettingNewPassword settingNew = new SettingNewPassword("NEWPASS");
        settingNew
                .setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_CHANGEPASSWORD_NEW"));

        passwordSection.addSetting(settingOld);
        passwordSection.addSetting(settingNew);

        // ===Dashboard===========================================================================

        final SettingSection dashboardSection = new SettingSection("dashboard");
        dashboardSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("DASH_SETTINGS_TITLE"));

        // One setting per dashlet the user may have on this device type. It is keyed by the
        // dashlet's record file name and carries the whole dashlet descriptor.
        for (final DashletBase dashlet : DashletToolbox.getUserDashlets(deviceType, session)) {
            final SettingDashlet settingDashlet = new SettingDashlet(dashlet.getRecFileName());
            settingDashlet.setLocalizedLabel(dashlet.getCaption());
            settingDashlet.setDashletDesc(dashlet);
            dashboardSection.addSetting(settingDashlet);
        }

        // ===Scanner============================================================================

        final SettingSection scannerSection = new SettingSection("scanner");
        scannerSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("USER_PREFERENCES_SCANNER"));

        // Scanner entries are links to scheduler pages, not editable values. The four test links
        // differ only in their query parameters.
        final SettingUrlLink scanSourceSetting = new SettingUrlLink("SOURCE");
        scanSourceSetting
                .setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_WORKSTATION_SETSCANSOURCE"));
        scanSourceSetting.setNewWindow(true);
        scanSourceSetting.setHref("/scheduler/setscansource.jsp");
        scanSourceSetting.setSelfTarget(true);

        final SettingUrlLink scanDefaultsSetting = new SettingUrlLink("DEFAULTS");
        scanDefaultsSetting.setLocalizedLabel(
                LocalizedMessage.getSimpleMessage("PREFERENCES_WORKSTATION_SETSCANDEFAULTS"));
        scanDefaultsSetting.setNewWindow(true);
        scanDefaultsSetting.setHref("/scheduler/setscandefaults.jsp");
        scanDefaultsSetting.setSelfTarget(true);

        final SettingUrlLink scanTestJpgSetting = new SettingUrlLink("JPG");
        scanTestJpgSetting
                .setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_WORKSTATION_SCANTEST_JPG_DEFAULT"));
        scanTestJpgSetting.setNewWindow(true);
        scanTestJpgSetting.setHref("/scheduler/testscan.jsp?settings=false");
        scanTestJpgSetting.setSelfTarget(true);

        final SettingUrlLink scanTestJpgSettSetting = new SettingUrlLink("JPGSETTINGS");
        scanTestJpgSettSetting.setLocalizedLabel(
                LocalizedMessage.getSimpleMessage("PREFERENCES_WORKSTATION_SCANTEST_JPG_SETTINGS"));
        scanTestJpgSettSetting.setNewWindow(true);
        scanTestJpgSettSetting.setHref("/scheduler/testscan.jsp?settings=true");
        scanTestJpgSettSetting.setSelfTarget(true);

        final SettingUrlLink scanTestPdfSetting = new SettingUrlLink("PDF");
        scanTestPdfSetting
                .setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_WORKSTATION_SCANTEST_PDF_SETTINGS"));
        scanTestPdfSetting.setNewWindow(true);
        scanTestPdfSetting.setHref("/scheduler/testscan.jsp?settings=true&cPDF=true");
        scanTestPdfSetting.setSelfTarget(true);

        final SettingUrlLink scanTestPdfFastSetting = new SettingUrlLink("PDFSETTINGS");
        scanTestPdfFastSetting
                .setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_WORKSTATION_SCANTEST_JPG_FAST"));
        scanTestPdfFastSetting.setNewWindow(true);
        scanTestPdfFastSetting.setHref("/scheduler/testscan.jsp?settings=true&cScanmode=fast");
        scanTestPdfFastSetting.setSelfTarget(true);

        final SettingText noSetting = new SettingText("NO",
                LocalizedMessage.getSimpleMessage("PREFERENCES_WORKSTATION_NOSETTINGS"));
        noSetting.setReadOnly(true);

        // 64: scan license module
        if (session.getRights().hasRight(PacsRight.Scan) && TabBean.hasLicense(64)) {
            // The links appear only when the session has the Scan right and TabBean confirms the
            // license. Otherwise the section holds just the read-only notice built above, so it is
            // never empty.
            scannerSection.addSetting(scanSourceSetting);
            scannerSection.addSetting(scanDefaultsSetting);
            scannerSection.addSetting(scanTestJpgSetting);
            scannerSection.addSetting(scanTestJpgSettSetting);
            scannerSection.addSetting(scanTestPdfSetting);
            scannerSection.addSetting(scanTestPdfFastSetting);
        } else {
            scannerSection.addSetting(noSetting);
        }

        //======================================================================================

        userSettings.addSection(generalSection);
        // Sections are added in this order, after general, regardless of the order they were
        // built. Personal, password and dashboard therefore come before media and webviewer.
        userSettings.addSection(personalSection);
        userSettings.addSection(passwordSection);
        userSettings.addSection(dashboardSection);
        userSettings.addSection(mediaSection);
        userSettings.addSection(webviewerSection);
        userSettings.addSection(scannerSection);

        return userSettings;
    }




    /**
     * Returns the profile XML for the given type, group and user. It returns null when
     * ProfileReader reports a parse error, so callers must handle null. composed is passed
     * straight through to ProfileReader.read.
     */
    public String getProfileXML(Session session, UserType type, String user, String group, boolean composed) throws EPException {
        String profileXmlString = null;
        try {
            profileXmlString = ProfileReader.read(type, group, user, composed);
        } catch (OwnXMLParseException e) {
            //nothing keep null for return
        }
        return profileXmlString;
    }


    /**
     * Builds the profile editor's data: a flat list of profile targets and the tree of editable
     * profile settings. Targets are grouped under three header rows, the ProfileType entries built
     * with true as their last argument, for server, groups and users. Sessions whose primary group
     * is "Admin" see every group except "Everyone" and every user; any other session sees only its
     * own group and its own user.
     */
    public SettingProfileType getProfileSetting(Session session) throws EPException {
        SettingProfileType settingProfile = new SettingProfileType("PROFILE");

        String user = session.getUser().getUserId();
        String group = session.getUser().getPrimaryGroup().getId();

        settingProfile.setUserName(user);
        settingProfile.setGroupName(group);

        // Admin status depends only on the primary group's ID being exactly "Admin", not on
        // rights; membership in other groups does not count.
        boolean isAdmin = "Admin".equals(group);

        settingProfile.add(new ProfileType(UserType.SERVER, "--- Server setting ---", null, true));

        settingProfile.add(getProfileType(UserType.SERVER, "Server default", null));

        settingProfile.add(new ProfileType(UserType.GROUP, "--- Groups ---", null, true));

        if (isAdmin) {
            for (Group groupElem : userManager.getAllGroups(session.getEnvelope())) {
                if (groupElem.getId().equals("Everyone")) {
                    continue;
                }
                settingProfile.add(getProfileType(UserType.GROUP, groupElem.getId(), null));
            }
        } else {
            settingProfile.add(getProfileType(UserType.GROUP, group, null));
        }

        settingProfile.add(new ProfileType(UserType.USER, "--- Users ---", null, true));

        if (isAdmin) {
            for (User userElem : userManager.getAllUsers(session.getEnvelope())) {
                // Each user entry carries the user's primary group ID, while server and group
                // entries pass null there.
                settingProfile.add(getProfileType(UserType.USER, userElem.getUserId(), userElem.getPrimaryGroup().getId()));
            }
        } else {
            settingProfile.add(getProfileType(UserType.USER, user, group));
        }


        List<SettingProfileTypeElemBase> profileSettingList = null;

        try {
            // Loads the server's profile-setting definition tag and uses it as a ProfileSetting.
            // Its MultiListElem records give the path-to-ID map that getElem needs. Any parse
            // error, including a multi path missing from that map, is rethrown as EPException.
            ProfileSetting profileSetting = (ProfileSetting) (Object) new ConfigProfileSetting().loadServerTag(true);

            Map<String, String> multiList = new HashMap<>();
            for (MultiListElem multiListElem : profileSetting.getMultilistelemList()) {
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
     * A null definition yields an empty list. Otherwise the list has one entry per top-level
     * element, in document order; an entry is null when getElem cannot convert its element.
     */
    private List<SettingProfileTypeElemBase> getElemList(ProfileSetting profileSetting, Map<String, String> multiList) throws OwnXMLParseException {
        List<SettingProfileTypeElemBase> list = new ArrayList<>();
        if (profileSetting != null) {
            for (ProfileSettingElem elem : profileSetting.getElemList()) {
                list.add(getElem(elem, multiList));
            }
        }
        return list;
    }

    /**
     * Recursively converts one definition element into an editor descriptor. Branches keep their
     * localized name, path list and converted children; multi elements get the ID registered for
     * their path; singles keep their name and path list. Returns null for a null element, a null
     * payload, or an element that is none of the three kinds. Example: a multi element with path
     * "a/b" and the map entry "a/b" -> "id1" becomes SettingProfileTypeElemMulti(name, "id1",
     * "a/b").
     */
    private SettingProfileTypeElemBase getElem(ProfileSettingElem elem, Map<String, String> multiList) throws OwnXMLParseException {
        if (elem != null) {
            if (elem.isTypeBranch()) {
                ProfileSettingBranch branch = elem.getBranch();
                if (branch != null) {

                    for (ProfileSettingElem subElem : branch.getElemList()) {
                        getElem(subElem, multiList);
                    }
                    String name = getLocalizedValue(branch.getName());
                    List<String> pathList = branch.getPathListString();

                    List<SettingProfileTypeElemBase> elemList = new ArrayList<>();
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
                        // A multi element whose path has no MultiListElem record stops the whole
                        // conversion; getProfileSetting turns this into an EPException.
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
     * Treats the name as a resource key. It returns the localized text when found, and the key
     * itself when the resource is missing or the lookup returns null. Null input returns null.
     * Example: "NO_SUCH_KEY" with no resource stays "NO_SUCH_KEY".
     */
    private String getLocalizedValue(String name) {
        if (name == null) {
            return null;
        }

        String localizedName = name;
        try {
            localizedName = LocalizedMessage.getSimpleMessage(name);
        } catch (MissingResourceException e) {
            //not localized
        }
        return localizedName == null ? name : localizedName;
    }

    /**
     * Builds a regular profile target; the false flag sets it apart from the header rows built in
     * getProfileSetting.
     */
    private ProfileType getProfileType(UserType type, String labelName, String groupName) {
        return new ProfileType(type, labelName, groupName, false);
    }

    // ===Save user setting=====================================================================

    public boolean SaveSection(Session session, SettingSection section) throws EPException {

        // Saves one section of the form built by getUserSettings, chosen by section ID. The
        // password section goes to changeMyPassword and returns true without touching preferences.
        // The personal section first writes contact data through editUser and then still runs the
        // preference loop below. Every other section only updates preferences. Preferences are
        // loaded first, so keys this section does not set survive the single save at the end.
        final UserPreferences prefs = new UserPreferences(session.getUser().getUserId());
        prefs.load();

        final UserEditData userEditData = new UserEditData();

        // general info changed?
        if (section.getId().equals("personal")) {
            // The current UserInfo is fetched and only its contact fields are overwritten, so its
            // other data is sent back as stored.
            final UserInfo userInfo = userManager.getUserInfo(session.getEnvelope(), session.getUser());

            // The casts require NAME, EMAIL and PHONE settings of the types getUserSettings
            // builds. A missing setting fails with NullPointerException, and a different type
            // fails with ClassCastException.
            final SettingPName nameSettings = (SettingPName) section.getSetting("NAME");
            final SettingEmail settingEmail = (SettingEmail) section.getSetting("EMAIL");
            final SettingPhone settingPhone = (SettingPhone) section.getSetting("PHONE");

            userInfo.setFullName(nameSettings.getStringValue());
            userInfo.setEmail1(settingEmail.getEmail1());
            userInfo.setEmail2(settingEmail.getEmail2());
            userInfo.setEmail3(settingEmail.getEmail3());
            userInfo.setAddress(((SettingText) section.getSetting("ADDRESS")).getValue());
            userInfo.setPhone1(settingPhone.getPhone1());
            userInfo.setPhone2(settingPhone.getPhone2());

            userEditData.setUserInfo(userInfo);
            userEditData.setUserPreferences(null);
            this.userManager.editUser(session.getEnvelope(), userEditData);
        }
        // password changed?
        else if (section.getId().equals("password")) {
            // Returns right after the password change, so prefs.save() is never reached and this
            // section's settings are not written as preferences.
            this.userManager.changeMyPassword(
                    session.getEnvelope(),
                    ((SettingText) section.getSetting("OLDPASS")).getValue(),
                    ((SettingNewPassword) section.getSetting("NEWPASS")).getNewPassword());
            return true;
        }

        // update user preferences params from settings otherwise
        for (final SimpleEntry<String, SettingType> entry : section.getSettings()) {
            // Each setting is turned into a string by its type. Dropdown, text and colour values
            // are used as they are, and checkboxes become "true" or "false". WORKLIST_POLLTIME
            // comes from its integer value and other numbers from their string form. Types with no
            // conversion leave saveValue null, and that null still reaches setPreference if the
            // key is known.
            String saveValue = null;
            SettingType setting = entry.getValue();

            if (setting instanceof SettingDropDown) {
                saveValue = ((SettingDropDown) setting).getValue();
            } else if (setting instanceof SettingText) {
                saveValue = ((SettingText) setting).getValue();
            } else if (setting instanceof SettingNumber) {
                if (entry.getKey().equals("WORKLIST_POLLTIME")) {
                    saveValue = String.valueOf(((SettingNumber) setting).getValue());
                } else {
                    saveValue = ((SettingNumber) setting).getStringValue();
                }
            } else if (setting instanceof SettingCheckBox) {
                saveValue = ((SettingCheckBox) setting).getValue() ? "true" : "false";
            } else if (setting instanceof SettingColor) {
                saveValue = ((SettingColor) setting).getValue();
            } else if ((Object) setting instanceof SettingMultiText) {
                // multi text values are not collected; saveValue stays null
                for (SettingText text : (List<SettingText>) (List) ((SettingMultiText) (Object) setting).getItems()) {
                }
            } else if (setting instanceof SettingScheme) {
                // The scheme composite stores its four parts under their own keys, then continues
                // past the generic key check, so nothing is written under the composite's own ID.
                prefs.setPreference("ACTIVE_COLOR".toLowerCase(),
                        ((SettingScheme) setting).getActiveColor().getValue());
                prefs.setPreference("BASE_COLOR".toLowerCase(),
                        ((SettingScheme) setting).getBaseColor().getValue());
                prefs.setPreference("ICON_SCHEME".toLowerCase(),
                        ((SettingScheme) setting).getIconColor().getValue());
                prefs.setPreference("THEME".toLowerCase(),
                        ((SettingScheme) setting).getSelectedScheme().getValue());
                continue;
            } else if ((Object) setting instanceof SettingRadio) {
                // radio values are not collected; saveValue stays null
            } else {
                Helper.DEBUG("Unknown UserSetting UI type: " + setting.getClass().toString());
            }

            // Only keys listed in KNOWN_SETTINGS are stored, compared in lowercase; for example
            // "AUTO_OPEN" is saved as "auto_open". "TZ" goes to the time-zone store instead. Any
            // other key, such as a personal-section contact field not in that list, is not written
            // as a preference.
            if (UserPreferences.KNOWN_SETTINGS.containsKey(entry.getKey().toString().toLowerCase())){
                prefs.setPreference(entry.getKey().toString().toLowerCase(), saveValue);

            } else if(entry.getKey().toString().equals("TZ")){
                 prefs.saveTimeZoneToDb(entry.getValue().getStringValue());
            }

        }

        // One save after all the setPreference calls writes the loaded preferences together with
        // this section's changes.
        prefs.save();

        if (prefs.isRefreshNeeded()) {
        }

        return false;
    }

    // === server info ===========================================================================



    public SettingList getServerInfo(Session session) throws EPException {
        // Builds the read-only server status page from DicomSrvToolbox, PluginToolbox and TabBean.
        // Its sections are process status, disk usage charts, volume, license, version and
        // plugins, in that order. A disk usage failure becomes an inline "Error" row, but a
        // failure reading process status aborts with EPException.
        SettingList result = new SettingList();

        SettingSection generalSection = new SettingSection("STATUS");
        generalSection.setLocalizedLabel(DicomSrvToolbox.getServerStatusTitle(session));

        final SettingKeyValueLabel settingUptime = new SettingKeyValueLabel("UPTIME");
        settingUptime.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_SERVER_UP_STATUS"));
        settingUptime.setStringValue(DicomSrvToolbox.getServerUptime(session));

        List<String[]> statusRows;
        try {
            // The status data must hold at least three rows, each with at least four columns:
            // label, status, restart marker and PID time. Rows are read by index in the fixed
            // order dicom, hl7, taskd.
            statusRows = DicomSrvToolbox.getServerStatusData(session);
        } catch (IOException e) {
            e.printStackTrace();
            throw new EPException(e);
        }
        SettingServerStatusRow settingDicom = new SettingServerStatusRow("DICOM_STATUS");
        settingDicom.setComponent("dicom");
        settingDicom.setLocalizedLabel(statusRows.get(0)[0]);
        settingDicom.setStatus(statusRows.get(0)[1]);
        // Restart counts as disabled only when the third column is exactly "RESTART_DISABLED".
        settingDicom.setRestartDisabled(statusRows.get(0)[2].equals("RESTART_DISABLED"));
        settingDicom.setPidTime(statusRows.get(0)[3]);

        SettingServerStatusRow settingHL7 = new SettingServerStatusRow("HL7_STATUS");
        settingHL7.setComponent("hl7");
        settingHL7.setLocalizedLabel(statusRows.get(1)[0]);
        settingHL7.setStatus(statusRows.get(1)[1]);
        settingHL7.setRestartDisabled(statusRows.get(1)[2].equals("RESTART_DISABLED"));
        settingHL7.setPidTime(statusRows.get(1)[3]);

        SettingServerStatusRow settingTaskd = new SettingServerStatusRow("TASKD_STATUS");
        settingTaskd.setComponent("taskd");
        settingTaskd.setLocalizedLabel(statusRows.get(2)[0]);
        settingTaskd.setStatus(statusRows.get(2)[1]);
        settingTaskd.setRestartDisabled(statusRows.get(2)[2].equals("RESTART_DISABLED"));
        settingTaskd.setPidTime(statusRows.get(2)[3]);


        generalSection.addSetting(settingUptime);
        generalSection.addSetting(settingDicom);
        generalSection.addSetting(settingHL7);
        generalSection.addSetting(settingTaskd);

        SettingSection diskSection = new SettingSection("DISK");
        diskSection.setLocalizedLabel(DicomSrvToolbox.getDiskUsageTitle(false));

        // The refresh-time row uses the localized label text as its setting ID too, so its ID
        // depends on the current language.
        String lastRefreshTimeLabel = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_DISKUSAGE_REFRESHTIME");
        SettingKeyValueLabel refreshTimeSetting = new SettingKeyValueLabel(lastRefreshTimeLabel);
        refreshTimeSetting.setLocalizedLabel(lastRefreshTimeLabel);
        refreshTimeSetting.setStringValue(DicomSrvToolbox.getDirInfoTime());
        diskSection.addSetting(refreshTimeSetting);

        try {
        // Each KeyValueList describes one chart. Entry 0's key is the caption and also forms the
        // ID "CHART_<caption>"; entries from 1 onward are data lines of label and number. Example:
        // [("/data", x), ("used", 40), ("free", 60)] gives chart "CHART_/data" with two lines.
        // Entry 0's value is never read.
        List<KeyValueList<String, Long>> diskUsageGraphData = DicomSrvToolbox.getDiskUsageData(session);

        for (KeyValueList<String, Long> data : diskUsageGraphData) {
            SettingChartData chart = new SettingChartData("CHART_" + data.getEntry(0).getKey());
            chart.setLocalizedLabel(data.getEntry(0).getKey()); // caption
            for (int i = 1; i < data.size(); ++i) {
                chart.addDataLine(data.getEntry(i).getKey(), data.getEntry(i).getValue());
            }

            diskSection.addSetting(chart);
        }
        } catch(EPException epe) {
            // Only the text after the first "::" is shown, so "X::disk not found" becomes "disk
            // not found". A message without "::" is shown whole.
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
            // The license check runs before license info is read. An IMException from it is only
            // printed, so the section is still filled from getLicenseInfoData.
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

        // Four independent version sources are each added only when non-null, so the section may
        // end up empty. Only the build data call receives the session.
        SettingKeyValueList item = DicomSrvToolbox.getVersionInfoBuildData(session);
        if (item != null) {
            verSection.addSetting(item);
        }
        if ((item = DicomSrvToolbox.getVersionInfoServerData()) != null) {
            verSection.addSetting(item);
        }
        if ((item = DicomSrvToolbox.getVersionInfoComponentData()) != null) {
            verSection.addSetting(item);
        }
        if ((item = DicomSrvToolbox.getVersionInfoPluginData()) != null) {
            verSection.addSetting(item);
        }

        final SettingSection pluginsSection = new SettingSection("PLUGINS");
        pluginsSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_PLUGINS_INFO"));


        String noplug = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_NO_PLUGINS");
        List<KeyValueList<String, String>> allPlugins = PluginToolbox.getPluginsInfoData();
        // A null plugin list produces a single "NoPlugins" row, while an empty list produces a
        // section with no rows.
        if (allPlugins == null) {
            SettingKeyValueLabel kv = new SettingKeyValueLabel("NoPlugins");
            kv.setLocalizedLabel(noplug);
            pluginsSection.addSetting(kv);
        } else {
            for (KeyValueList<String, String> pluginInfo : allPlugins) {
                // Fields are read from the plugin's map by fixed keys. PLUGIN_ID serves as both
                // setting ID and plugin ID, and PLUGIN_NAME as both label and name. The "Version"
                // key is mixed-case, unlike the others.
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



        result.addSection(generalSection);
        result.addSection(diskSection);
        result.addSection(volumeSection);
        result.addSection(licenseSection);
        result.addSection(verSection);
        result.addSection(pluginsSection);

        return result;
    }


    // === server settings ========================================================================


    public SettingList getServerSettings(Session session) throws EPException, OwnXMLParseException {
        SettingList result = new SettingList();

        // === web server settings =====================================================================

        SettingSection webserverSection = new SettingSection("webserver");
        // Builds the server configuration page. Only the web-server and system sections are
        // assembled here; every other section comes ready-made from DicomSrvToolbox. Edited
        // sections go back through SaveServerSection to DicomSrvToolbox.saveForm.
        webserverSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_WEB_SERVER_SETTINGS"));

        final SettingDropDown settingLanguage = new SettingDropDown("DEF_LANGUAGE");
        settingLanguage.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_LANGUAGE_DEFAULT"));

        settingLanguage.setItems(DicomSrvToolbox.getLanguageSettingsFormData());
        settingLanguage.setValue(DicomSrvToolbox.getLanguageSettingDefault());

        // === default color scheme ====================================================================
        SettingScheme settingColor = DicomSrvToolbox.getColorSettingsFormData(session.getRights());
         final SettingDropDown settingDefaultPage = new SettingDropDown("DEFAULT_PAGE");
        settingDefaultPage.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_STARTINGPAGE_DEFAULT"));
        // Default-page choices are menu page IDs, each labelled by the localized text of its
        // resource ID. The stored system default then selects one of them.
        String[] defaultPageArray = EPMenuContent.getDefaultPageIdArray(false, false);
        KeyValueList<String, String> defaultPageList = new KeyValueList<>();
        for (String pageId : defaultPageArray) {
            String pageName = LocalizedMessage.getSimpleMessage(EPMenuContent.getResourceId(pageId));
            defaultPageList.add(pageId, pageName);
        }
        settingDefaultPage.setItems(defaultPageList);

        settingDefaultPage.setValue(DicomSrvToolbox.getSystemDefaultPage());

        // Viewer options are copied into a KeyValueList of value/display pairs, because the
        // dropdown receives its items as one list here rather than through addItem.
        final UserPreferences.Option[] options = UserPreferences.getSelectViewerVersion(false, false, true).getOptions();
        KeyValueList<String, String> viewers = new KeyValueList<>();
        for (UserPreferences.Option option : options) {
            viewers.add(option.getValue(), option.getDisplay());
        }

        final SettingDropDown viewerVersion = new SettingDropDown("VIEWER_VERSION");
        viewerVersion.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_VIEWERVERSION_DEFAULT"));
        viewerVersion.setItems(viewers);
        viewerVersion.setValue(DicomSrvToolbox.getSystemDefaultViewerVersion());

        webserverSection.addSetting(settingLanguage);
        webserverSection.addSetting(settingColor);
        webserverSection.addSetting(settingDefaultPage);

        webserverSection.addSetting(viewerVersion);

        // === system settings =========================================================================

        SettingSection systemSection = new SettingSection("system");
        systemSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_SYSTEM_SETTINGS"));

        // link: generate report XML
        final SettingUrlLink settingReport = new SettingUrlLink("REPORTXML");
        settingReport.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_REPORT_XML"));
        settingReport.setHref("/melvilor/reportXML.jsp");

        // link: merge study
        final SettingUrlLink settingMerge = new SettingUrlLink("MERGE");
        settingMerge.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_MERGE"));
        settingMerge.setHref("/melvilor/merge.jsp");

        // link: label printing / printing pattern type list
        final SettingUrlLink settingLabels = new SettingUrlLink("LABELS");
        settingLabels.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_LABELS"));
        settingLabels.setHref("/melvilor/labels.jsp");

        systemSection.addSetting(settingReport);
        systemSection.addSetting(settingMerge);
        systemSection.addSetting(settingLabels);
        // Site, product type and current-date settings are built by DicomSrvToolbox from the
        // session and appended after the three links.
        systemSection.addSetting(DicomSrvToolbox.getSiteSetting(session));
        systemSection.addSetting(DicomSrvToolbox.getProductTypeSetting(session));
        systemSection.addSetting(DicomSrvToolbox.getCurrentDateSetting(session));

        // === DICOM ============================================================================

        final SettingSection dicomSection = DicomSrvToolbox.getDICOMOptionsSection(session);

        final SettingSection diskLimitSection = DicomSrvToolbox.getDiskLimitForm(session);

        final SettingSection reportSection = DicomSrvToolbox.getNormalitySettingsForm();

        final SettingSection priorsSection = DicomSrvToolbox.getPriorSettingsForm(session);

        final SettingSection tasksSection = DicomSrvToolbox.getRegularTasksForm(session);

        final SettingSection institutionSection = DicomSrvToolbox.getInstitutionInfoForm();

        final SettingSection securitySection = DicomSrvToolbox.getSecurityOptionsForm();

        final SettingSection timerSection = DicomSrvToolbox.getTimerSettingsForm(session);

        final SettingSection localIPSection = DicomSrvToolbox.getLocalIPsForm();

        final SettingSection studyOpSection = DicomSrvToolbox.getStudyOperationOptionsForm(session);

        final SettingSection dataFmtSection = DicomSrvToolbox.getDataFormattingForm(session);

        final SettingSection scanSection = DicomSrvToolbox.getScanSettingsForm();

        final SettingSection logSection = DicomSrvToolbox.getLogSettingsForm();

        final SettingSection userSection = DicomSrvToolbox.getUserActionsForm();

        // =========================================================================

        result.addSection(webserverSection);
        // Sections are appended in this fixed order after the web-server section.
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
     * Saving is delegated entirely to DicomSrvToolbox.saveForm, which receives the whole section.
     * Any UserlandException from it propagates to the caller.
     */
    public void SaveServerSection(Session session, SettingSection section) throws UserlandException {
        DicomSrvToolbox.saveForm(session, section);
    }

    // === private use ===================================================================

    private List<SettingStates.RangeProperty> getRangePropertyList(StateRanges.Range[] stateRanges, String strStateRangeName) {
        // Converts state ranges into display properties for a SettingStates form. Null ranges, or
        // a null or empty range name, yield an empty list. Each range must return exactly three
        // ints: the first two are passed to RangeProperty as its numeric arguments, and the third
        // becomes a string that, with the range name, selects a localized name map. Null ranges
        // and ranges returning another shape are skipped.
        final List<SettingStates.RangeProperty> rangePropertyList = new LinkedList<SettingStates.RangeProperty>();

        if (stateRanges == null || strStateRangeName == null || strStateRangeName.isEmpty()) {
            return rangePropertyList;
        }

        // The locale string is read once and shared by every RangeProperty built in the loop.
        final String strLocale = LocalizedMessage.getLocaleString();
        SettingStates.RangeProperty rangeProp;

        for (StateRanges.Range range : stateRanges) {
            rangeProp = null;
            if (range != null) {
                int[] rangeAndAssignNum = range.getRangeAndAssignNumber();
                if (rangeAndAssignNum != null && rangeAndAssignNum.length == 3) {
                    rangeProp = new SettingStates.RangeProperty(
                            IMTypeos.getLocalizedLocaleStateRangeNameMap(String.valueOf(rangeAndAssignNum[2]), strStateRangeName),
                            strLocale, rangeAndAssignNum[0], rangeAndAssignNum[1],
                            range.isStatFirstHighBoundary(), range.isDisabledFontForDate());
                    rangePropertyList.add(rangeProp);
                }
            }
        }

        return rangePropertyList;
    }

    /**
     * Copies selected settings from a source profile into a target profile, then saves the target.
     * The source is loaded with the parameter's composed flag; the target is always loaded
     * uncomposed and without a group. If the source cannot be loaded, the copy becomes a deletion
     * of the same paths in the target. A target with no stored profile starts from an empty
     * TagRoot.
     */
    public void copyProfileSetting(Session session, SettingProfileParam param) throws EPException, OwnXMLParseException {

        if (param != null) {
            // This path-to-ID map is passed to every update call.
            Map<String, String> multiList = ConfigProfileSetting.getMultiListMap();
            TagRoot rootFrom = ProfileReader.load(param.getFromType(), param.getFromGroupName(), param.getFromName(), param.isComposed());
            if (rootFrom == null) {
                //cannot copy from, so delete
                deleteProfileSetting(session, param);
            } else {
                //copy
                TagRoot rootTo = ProfileReader.load(param.getToType(), null, param.getToName(), false);
                if (rootTo == null) {
                    rootTo = new TagRoot(null, null);
                }

                //single items
                if (param.getSingleList() != null) {
                    for (String copyPath : param.getSingleList()) {
                        TagBase singleTag;
                        // A single path missing from the source is deleted from the target, so
                        // after the copy the target matches the source for that path, whether the
                        // setting is present or absent.
                        if ((singleTag = rootFrom.getTag(copyPath, false, null, false)) == null) {
                            rootTo.deleteTag(copyPath);
                            continue;
                        }

                        // Passing true creates the path in the target when it is missing. The
                        // final flag passes whether the source tag is a TagString. update then
                        // copies the source content under the same path.
                        rootTo.getTag(copyPath, true, null, false, (Object) singleTag instanceof TagString).update(singleTag, copyPath, multiList);
                    }
                }

                //multi items
                if (param.getMultiList() != null) {
                    for (SettingProfileParamMulti paramMulti : param.getMultiList()) {

                        String path;
                        int pos;
                        // Multi paths are split at their last '/': "root/list/item" gives parent
                        // "root/list" and tag name "item". Null paths, paths with no '/', and
                        // paths whose only '/' is the first character are skipped.
                        if ((path = paramMulti.getPath()) != null && (pos = path.lastIndexOf('/')) > 0) {

                            String parentPath = path.substring(0, pos);
                            String tagName = path.substring(pos + 1);
                            String id = paramMulti.getId();

                            // The last getTag flag is true only when no ID is given. The target
                            // parent is created only when the source parent exists, so no parent
                            // is added to the target for data that is absent in the source.
                            TagBase tagFrom = rootFrom.getTag(parentPath, false, null, id == null);
                            TagComplex parentFromTag = null;
                            if (tagFrom instanceof TagComplex) {
                                parentFromTag = (TagComplex) tagFrom;
                            }

                            TagBase tagTo = rootTo.getTag(parentPath, parentFromTag != null, null, false);
                            TagComplex parentToTag = null;
                            if (tagTo instanceof TagComplex) {
                                parentToTag = (TagComplex) tagTo;
                            }

                            // There is nothing to copy or delete when neither side has the parent.
                            if (parentFromTag == null && parentToTag == null) {
                                continue;
                            }

                            // Without an ID the whole parent is mirrored. If the source lacks it,
                            // the named tag is removed from the target parent; otherwise the
                            // target parent is updated from the source parent as a whole.
                            if (id == null) {
                                if (parentFromTag == null) {
                                    parentToTag.deleteTag(tagName);
                                } else {
                                    parentToTag.update(parentFromTag, parentPath, multiList);
                                }
                            } else {
                                // With an ID, each listed name is handled on its own. Absent in
                                // the source means delete by ID path in the target; present in the
                                // source but not the target means add the source item; present in
                                // both means update the target item. Example: for names ["A",
                                // "B"], with only "A" in the source and both in the target, "A" is
                                // updated and "B" is deleted.
                                for (String name : paramMulti.getNameList()) {
                                    //multi item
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

                // The whole target root is saved once, after all single and multi changes.
                ProfileReader.save(param.getToType(), param.getToName(), rootTo);
            }
        }
    }

    /**
     * Removes the listed single paths and multi items from the target profile, loaded uncomposed
     * and without a group, then saves it. Multi paths are split at the last '/' as in
     * copyProfileSetting. Parents that are missing or are not TagComplex are left alone. A null ID
     * deletes the named tag from the parent; otherwise only the items matching the ID and each
     * listed name are deleted.
     */
    public void deleteProfileSetting(Session session, SettingProfileParam param) throws EPException, OwnXMLParseException {

        if (param != null) {
            TagRoot rootDeleteFrom = ProfileReader.load(param.getToType(), null, param.getToName(), false);

            if (param.getSingleList() != null) {
                for (String deletePath : param.getSingleList()) {
                    rootDeleteFrom.deleteTag(deletePath);
                }
            }

            if (param.getMultiList() != null) {
                for (SettingProfileParamMulti paramMulti : param.getMultiList()) {

                    String path;
                    int pos;
                    if ((path = paramMulti.getPath()) != null && (pos = path.lastIndexOf('/')) > 0) {
                        String parentPath = path.substring(0, pos);
                        String tagName = path.substring(pos + 1);

                        TagBase tagDeleteFrom = rootDeleteFrom.getTag(parentPath, false, null, false);


                        if (tagDeleteFrom instanceof TagComplex) {


                            TagComplex parentDeleteFromTag = (TagComplex) tagDeleteFrom;
                            String id = paramMulti.getId();
                            if (id == null) {

                                parentDeleteFromTag.deleteTag(tagName);
                            } else {
                                for (String name : paramMulti.getNameList()) {
                                    //multi item
                                    parentDeleteFromTag.deleteTagByIdPath(id, tagName, name);
                                }
                            }
                        }
                    }
                }
            }
            ProfileReader.save(param.getToType(), param.getToName(), rootDeleteFrom);
        }
    }

    // =========================================================================

    public static UserEditPreferences createUserEditPreferences(Session session, String userId) {
        // Snapshot of one user's general preferences for the user-edit form. It reads the same
        // lowercased keys as getUserSettings, plus VIEWER_VERSION; the time zone and webviewer
        // settings are not included. Values are passed on as stored strings, so, for example, the
        // poll time is not clamped here.
        final UserPreferences prefs = new UserPreferences(userId);
        prefs.load();

        UserEditPreferences userEditPrefs = new UserEditPreferences();

        userEditPrefs.setLanguage(prefs.getPreference("LANGUAGE".toLowerCase()));
        userEditPrefs.setSchemeData(loadUserSchemeSettings(prefs));
        userEditPrefs.setDefaultPage(prefs.getPreference("DEFAULT_PAGE".toLowerCase()));
        userEditPrefs
                .setThumbnail(prefs.getPreference("QV_THUMBNAIL_SIZE".toLowerCase()));
        userEditPrefs.setAnimation(prefs.getPreference("ANIMATIONS".toLowerCase()));
        userEditPrefs.setWorklistAutoRefresh(
                prefs.getPreference("WORKLIST_AUTOREFRESH".toLowerCase()));
        userEditPrefs.setWorklistRefreshPeriod(
                prefs.getPreference("WORKLIST_POLLTIME".toLowerCase()));
        userEditPrefs.setLogoutConfirm(
                prefs.getPreference("LOGOUT_CONFIRM".toLowerCase()));
        userEditPrefs.setAutoOpen(prefs.getPreference("AUTO_OPEN".toLowerCase()));
        userEditPrefs.setViewerVersion(prefs.getPreference("VIEWER_VERSION".toLowerCase()));
        return userEditPrefs;
    }

    /**
     * Writes back exactly the keys createUserEditPreferences reads. It loads first, so preferences
     * outside that set are kept, and saves once at the end. getSchemeData() must be non-null,
     * since four values are read from it.
     */
    public static void saveUserEditPreferences(String userId, UserEditPreferences userEditPrefs) {
        final UserPreferences prefs = new UserPreferences(userId);
        prefs.load();
        prefs.setPreference("LANGUAGE".toLowerCase(), userEditPrefs.getLanguage());
        prefs.setPreference("ACTIVE_COLOR".toLowerCase(),
                userEditPrefs.getSchemeData().getActiveColor());
        prefs.setPreference("BASE_COLOR".toLowerCase(),
                userEditPrefs.getSchemeData().getBaseColor());
        prefs.setPreference("ICON_SCHEME".toLowerCase(),
                userEditPrefs.getSchemeData().getIconScheme());
        prefs.setPreference("THEME".toLowerCase(),
                userEditPrefs.getSchemeData().getTheme());
        prefs.setPreference("DEFAULT_PAGE".toLowerCase(),
                userEditPrefs.getDefaultPage());
        prefs.setPreference("QV_THUMBNAIL_SIZE".toLowerCase(),
                userEditPrefs.getThumbnail());
        prefs.setPreference("ANIMATIONS".toLowerCase(),
                userEditPrefs.getAnimation());
        prefs.setPreference("WORKLIST_AUTOREFRESH".toLowerCase(),
                userEditPrefs.getWorklistAutoRefresh());
        prefs.setPreference("WORKLIST_POLLTIME".toLowerCase(),
                userEditPrefs.getWorklistRefreshPeriod());
        prefs.setPreference("LOGOUT_CONFIRM".toLowerCase(),
                userEditPrefs.getLogoutConfirm());
        prefs.setPreference("AUTO_OPEN".toLowerCase(),
                userEditPrefs.getAutoOpen());
        prefs.setPreference("VIEWER_VERSION".toLowerCase(),
                userEditPrefs.getViewerVersion());

        prefs.save();
    }

    public static String getLatestViewerVersion() {
        final List<String> files = DicomSrvToolbox.getViewerVersionsOnServer();
        final Pattern versionPattern = Pattern.compile("^[8]\\.[0-9]\\.([0-9]+)\\.([0-9]+)\\.*([0-9]*)$");

        // Because the maxima start at 0 and the test uses >=, even a first match of "8.x.0.0" is
        // selected.
        int maxMajor = 0;
        int maxMinor = 0;
        String latestVersion = null;

        for (final String name : files) {
            final Matcher matcher = versionPattern.matcher(name);
            if (matcher.find()) {
                int major = Integer.parseInt(matcher.group(1));
                int minor = Integer.parseInt(matcher.group(2));

                // Names with extra digits after the fourth number match the pattern but are never
                // chosen.
                if (matcher.group(3).isEmpty()) {
                    if (major > maxMajor || (major == maxMajor && minor >= maxMinor)) {
                        maxMajor = major;
                        maxMinor = minor;
                        latestVersion = name;
                    }
                }
            }
        }

        return latestVersion;
    }

    /**
     * Returns the user's VIEWER_VERSION preference, resolving the special values "_group",
     * "_system" and "_latest" unless doNotResolve is true. Order matters: a group lookup may yield
     * "_system", which is then replaced by the system default, and a system default of "_latest"
     * is then replaced by the newest version on the server. Example: user "_group", group
     * "_system", system default "_latest" ends as getLatestViewerVersion().
     */
    public static String getViewerVersion(Session session, String userid, boolean doNotResolve) {
        UserPreferences userPreferences = new UserPreferences(userid);
        userPreferences.load();

        String viewerVersion = userPreferences
                .getPreference("VIEWER_VERSION".toLowerCase());

        // _group
        // _system
        // _latest
        // or actually configured version

        // if not resolving, leave any of these special values
        if (!doNotResolve) {
            // if _group check group. But need to be careful about possible recursive
            // requests, for example if group is _group etc.
            if ("_group".equals(viewerVersion)) {
                // This is a static method, so it looks up its own facade instead of using the
                // instance field.
                UserManagerFacade um = (UserManagerFacade) Connector.getInstance()
                        .get(UserManagerFacade.Caller);

                // Group preferences are read under the primary group ID prefixed with '#', using
                // the same method as for a user. A lookup failure is only printed and leaves the
                // value as "_group", which the checks below do not change.
                try {
                    // get the group and recursively get group's viewer version
                    viewerVersion = getViewerVersion(session, "#" + um
                            .getUserByUserId(session.getEnvelope(), userid).getPrimaryGroup().getId(), false);
                } catch (NotFoundException | SessionException e) {
                    e.printStackTrace();
                }
            }

            if ("_system".equals(viewerVersion)) {
                viewerVersion = DicomSrvToolbox.getSystemDefaultViewerVersion();
            }

            if ("_latest".equals(viewerVersion)) {
                viewerVersion = getLatestViewerVersion();
            }
        }

        return viewerVersion;
    }

    /**
     * Writes only VIEWER_VERSION and saves. Special values such as "_group" are stored as given
     * and resolved later by getViewerVersion.
     */
    public static void setViewerVersion(String userid, String version) {
        UserPreferences userPreferences = new UserPreferences(userid);
        userPreferences.setPreference("VIEWER_VERSION".toLowerCase(), version);
        userPreferences.save();
    }
}
