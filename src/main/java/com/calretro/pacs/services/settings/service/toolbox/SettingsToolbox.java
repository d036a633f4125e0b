/*
 * Builds the settings forms shown to users, group editors and administrators, and writes submitted
 * forms back. User, group and server preference sections are read from a PreferenceManager into
 * SettingSection and SettingList descriptors. Submitted preference sections go through
 * saveSectionPrefs, which compares each value with the loaded one, records every change in a log
 * event and saves once at the end. Server configuration sections are handed to the Section objects
 * registered in the static serverSettings map, while getServerInfo gathers read-only status, disk,
 * license, version, plugin and monitor data. DOM helpers at the end walk child elements to build
 * the upload information reply.
 */
package com.calretro.pacs.services.settings.service.toolbox;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.datastructure.settings.DeleteOneUserWorkstationParam;
import com.calretro.pacs.modules.gwt.datastructure.settings.GetStatisticsParam;
import com.calretro.pacs.modules.gwt.datastructure.settings.PreferenceValues;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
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
import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.SettingMonitor;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingMultiText;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingNewPassword;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingNumber;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingPName;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingPhone;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingPluginInfo;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProductMarkings;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingRadio;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingScheme;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSectionDiskInfo;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingServerStatusRow;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingText;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginConfirmationTarget;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.UserSettingsSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.AuthAgentEnum;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserSchemeData;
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
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyGroupEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyServerSettingsEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyUserEvent;
import com.calretro.pacs.services.settings.service.forms.Section;
import com.calretro.pacs.services.settings.service.monitor.SettingMonitorToolbox;
import com.calretro.pacs.services.settings.service.forms.server.ChangedStateSection;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * All members are static. getUserManager, used here for user lookups, edits and password changes,
 * is not declared in this class and so comes from ServiceContainer.
 */
public class SettingsToolbox extends ServiceContainer {
	/**
	 * Passed as the source identifier to every log event created in this class, so the entries
	 * these save paths write can be told apart.
	 */
	private static final String LOG_IDENTIFICATION = "SettingsToolbox";

	/**
	 * Maps each server section id to the Section object that builds and saves its form. The map
	 * keeps insertion order, so getServerSettings emits sections in the order of the static block
	 * below. saveServerSection looks sections up by the id of the submitted section, so an id not
	 * registered here is never saved.
	 */
	static LinkedHashMap<ServerSettingsSection, Section> serverSettings = new LinkedHashMap<>();

	static {
		// Registration order is display order. Putting a second Section under an existing key
		// replaces the first instance but keeps the key's original position.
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
		serverSettings.put(ChangedStateSection.SECTION, new ChangedStateSection());
	}

	/**
	 * Builds the theme and icon scheme setting under the fixed id "SCHEME" with the generic theme
	 * label. loadGeneralSection then replaces its current values with those of the level being
	 * edited.
	 */
	public static SettingScheme createSettingScheme(Session session) {
		return createServerSettingScheme(session, "SCHEME", LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_THEME"));
	}

	/**
	 * Uses the enum constant's name as the setting id, so the resulting id matches
	 * ServerSetting.name().
	 */
	public static SettingScheme createServerSettingScheme(Session session, ServerSetting ss, String settingLabel) {
		return createServerSettingScheme(session, ss.name(), settingLabel);
	}

	/**
	 * Fills the scheme from server-level preferences only. The theme dropdown lists only the color
	 * schemes that the session's rights allow, and defaultColors pairs each offered theme value
	 * with its skin's icon color so the client has each theme's own icon color at hand. The
	 * current values come from the stored server values and the defaults from the preference
	 * defaults.
	 */
	public static SettingScheme createServerSettingScheme(Session session, String settingId, String settingLabel) {
		PreferenceManager pms = PreferenceManager.loadServerPreferences();

		String systemLevelTheme = pms.getValues(PreferenceEnum.THEME).getValue();
		String systemLevelIconColor = pms.getValues(PreferenceEnum.ICON_SCHEME).getValue();

		String defaultTheme = pms.getValues(PreferenceEnum.THEME).getDefaultValue();
		String defaultIconColor = pms.getValues(PreferenceEnum.ICON_SCHEME).getDefaultValue();

		// Success is checked only after the values have been read. A failed load is logged and not
		// thrown, so the scheme is still returned, built from whatever getValues returned.
		if (!pms.success()) {
			Helper.ERRORLOG("Failed to load server preferences! Scheme setting will be filled with system default values.");
		}

		Map<String, String> defaultColors = new HashMap<>();
		SettingDropDown settingColor = new SettingDropDown("THEME");
		// Each option adds one dropdown item and one defaultColors entry. A theme value that
		// appears twice keeps one map entry, holding the icon color from its last pass.
		for (UserPreferences.Option opt : ThemeManagerToolbox.parseAvailableColorSchemes(session.getRights())) {
			settingColor.addItem(opt.getValue(), opt.getDisplay());
			Skin skin = ThemeManagerToolbox.getSkin(opt.getValue());
			defaultColors.put(opt.getValue(), skin.getIconColor());
		}
		settingColor.setValue(systemLevelTheme);

		SettingColor settingIcon = new SettingColor("ICON_SCHEME");
		settingIcon.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_ICON_SCHEME"));
		settingIcon.setValue(systemLevelIconColor);

		SettingScheme settingScheme = new SettingScheme(settingId);

		settingScheme.setIconColor(settingIcon);
		settingScheme.setSelectedScheme(settingColor);
		settingScheme.setDefaultColors(defaultColors);

		// inheritDefault=true together with overwriteDefault lets getPreferenceValue save null,
		// meaning inherit, when the user leaves the default untouched. overwriteDefault depends
		// only on whether a theme is stored; the icon color is not considered.
		settingScheme.setInheritDefault(true);
		UserSchemeData defaultData = new UserSchemeData();
		defaultData.setTheme(defaultTheme);
		defaultData.setIconScheme(defaultIconColor);
		settingScheme.setDefaultSchemeData(defaultData);

		settingScheme.setLocalizedLabel(settingLabel);
		settingScheme.setOverwriteDefault(systemLevelTheme != null);

		return settingScheme;
	}

	/**
	 * Sets the fields every preference-backed setting shares. overwriteDefault is true exactly
	 * when this level holds its own value. For example, getValue() "de" gives true and null gives
	 * false, which later decides whether getPreferenceValue keeps or drops the submitted value.
	 */
	private static void fillCommonPreference(SettingType setting, String label, PreferenceValues values) {
		setting.setLocalizedLabel(label);
		setting.setInheritDefault(true);
		setting.setDefaultValue(values.getDefaultValue());
		setting.setOverwriteDefault(values.getValue() != null);
	}

	/**
	 * Picks the value conversion from the runtime type of the setting. A checkbox is checked only
	 * for the exact string "true", so "TRUE" or null leave it unchecked. Text and color values are
	 * copied unchanged. A number is parsed as described below. Any other type is logged and given
	 * the raw string.
	 */
	private static void fillPreference(SettingType setting, String label, PreferenceValues values) throws EPException {
		fillCommonPreference(setting, label, values);

		if (setting instanceof SettingCheckBox) {
			SettingCheckBox settingCheckBox = (SettingCheckBox) setting;

			settingCheckBox.setValue("true".equals(values.getValue()));
		} else if (setting instanceof SettingText) {
			SettingText settingText = (SettingText) setting;

			settingText.setValue(values.getValue());
		} else if (setting instanceof SettingNumber) {
			SettingNumber settingNumber = (SettingNumber) setting;
			// A null stored value leaves the number unset rather than zero, so the field shows as
			// empty and inherits.
			if (values.getValue() != null) {
				try {
					float f = Float.valueOf(values.getValue()); // to properly parse decimal values float type needed,
																// then cast to int since we still do not support
																// decimals...
					settingNumber.setValue(Integer.valueOf((int) f));
				} catch (NumberFormatException e) {
					// Non-numeric text such as "abc" clears the value without logging.
					// Float.valueOf also accepts forms such as "1e3", which becomes 1000, and
					// "-2.9", which truncates toward zero to -2.
					settingNumber.setValue((Integer) null);
				}
			}
		} else if (setting instanceof SettingColor) {
			SettingColor settingColor = (SettingColor) setting;

			settingColor.setValue(values.getValue());
		} else {
			Helper.ERRORLOG("SettingsToolbox.fillPreference is not implemented to handle " + setting.getClass().toString());
			setting.setStringValue(values.getValue());
		}
	}

	/**
	 * Dropdown overload. Options are added in the Select's own order and the stored value is
	 * applied even if it matches no option. Only the web viewer dynamic help setting checks this
	 * afterwards. Every call in this class passes a null colId.
	 */
	private static void fillPreference(SettingDropDown settingDropdown, String label, String colId,
			UserPreferences.Select select, PreferenceValues values) {
		fillCommonPreference(settingDropdown, label, values);

		settingDropdown.setColId(colId);
		for (UserPreferences.Option opt : select.getOptions()) {
			settingDropdown.addItem(opt.getValue(), opt.getDisplay());
		}
		settingDropdown.setValue(values.getValue());
	}

	/**
	 * Builds the general section for whatever level pm was loaded at (user, group or server).
	 * Values are read first and the settings built next. The addSetting calls at the end fix the
	 * display order, which differs from the order of construction; for example, logout confirm is
	 * shown before thumbnail size.
	 */
	private static SettingSection loadGeneralSection(Session session, PreferenceManager pm) throws EPException {
		PreferenceValues langValues = pm.getValues(PreferenceEnum.LANGUAGE);
		PreferenceValues tzValues = pm.getValues(PreferenceEnum.TIMEZONE);

		// General Section
		PreferenceValues startpageValues = pm.getValues(PreferenceEnum.DEFAULT_PAGE);
		PreferenceValues qvThumbnailSizeValues = pm.getValues(PreferenceEnum.QV_THUMBNAIL_SIZE);
		PreferenceValues animationValues = pm.getValues(PreferenceEnum.ANIMATIONS);
		PreferenceValues wlAutoRefreshValues = pm.getValues(PreferenceEnum.WORKLIST_AUTO_REFRESH);
		PreferenceValues wlPolltimeValues = pm.getValues(PreferenceEnum.WORKLIST_POLLTIME);
		PreferenceValues logoutConfirmValues = pm.getValues(PreferenceEnum.LOGOUT_CONFIRM);
		PreferenceValues autoOpenValues = pm.getValues(PreferenceEnum.AUTO_OPEN);

		SettingSection generalSection = new SettingSection(UserSettingsSection.GENERAL);
		generalSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_TITLE_GENERAL"));

		SettingDropDown settingLang = new SettingDropDown("LANGUAGE");
		fillPreference(settingLang, LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_LANGUAGE"), null,
				UserPreferences.SELECT_LANGUAGE, langValues);

		SettingDropDown settingTz = new SettingDropDown("TZ");
		fillPreference(settingTz, LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_TIMEZONE"), null,
				UserPreferences.SELECT_TIMEZONE, tzValues);

		PreferenceValues themeValues = pm.getValues(PreferenceEnum.THEME);
		PreferenceValues iconColorValues = pm.getValues(PreferenceEnum.ICON_SCHEME);

		// createSettingScheme loads server preferences a second time to build the option list and
		// defaults. The lines below then replace its current values and defaults with this level's
		// values, so the scheme shows the level being edited and not the server level.
		SettingScheme settingScheme = createSettingScheme(session);
		settingScheme.getSelectedScheme().setValue(themeValues.getValue());
		settingScheme.getIconColor().setValue(iconColorValues.getValue());

		settingScheme.setInheritDefault(true);
		UserSchemeData defaultData = new UserSchemeData();
		defaultData.setTheme(themeValues.getDefaultValue());
		defaultData.setIconScheme(iconColorValues.getDefaultValue());
		settingScheme.setDefaultSchemeData(defaultData);
		// As in createServerSettingScheme, only the theme decides overwriteDefault. An icon color
		// stored alone at this level still counts as inherited when the form is saved.
		settingScheme.setOverwriteDefault(themeValues.getValue() != null);

		SettingDropDown settingStart = new SettingDropDown("DEFAULT_PAGE");
		fillPreference(settingStart, LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_DEFAULT_PAGE"), null,
				UserPreferences.SELECT_DEFAULT_PAGE, startpageValues);

		SettingDropDown settingQV = new SettingDropDown("QV_THUMBNAIL_SIZE");
		fillPreference(settingQV, LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_THUMBNAIL_SIZE"), null,
				UserPreferences.SELECT_QV_THUMBNAIL, qvThumbnailSizeValues);

		SettingDropDown settingAnim = new SettingDropDown("ANIMATIONS");
		fillPreference(settingAnim, LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_ANIMATIONS"), null,
				UserPreferences.SELECT_ANIMATION, animationValues);

		SettingCheckBox settingRefr = new SettingCheckBox("WORKLIST_AUTOREFRESH");
		fillPreference(settingRefr, LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_WORKLIST_AUTOREFRESH"),
				wlAutoRefreshValues);

		// Poll time uses only fillCommonPreference and parses its value here, because this field
		// accepts whole minutes only. The range is 2 to 30 and the field is mandatory, which the
		// client form enforces from these attributes.
		SettingNumber settingWorklistPoll = new SettingNumber("WORKLIST_POLLTIME");
		fillCommonPreference(settingWorklistPoll, LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_WORKLIST_POLLTIME"),
				wlPolltimeValues);
		settingWorklistPoll.setMin(2);
		settingWorklistPoll.setMax(30);
		settingWorklistPoll.setUnit(LocalizedMessage.getSimpleMessage("termMINUTES"));
		settingWorklistPoll.setMandatory(true);
		String sWlPolltime = wlPolltimeValues.getValue();
		if (sWlPolltime != null) {
			try {
				// Integer.parseInt is strict: "5" gives 5, while "2.5" or " 5" throws, is logged,
				// and leaves the field unset. This differs from the float truncation used for
				// other numbers.
				settingWorklistPoll.setValue(Integer.valueOf(Integer.parseInt(sWlPolltime)));
			} catch (NumberFormatException ex) {
				Helper.ERRORLOG("Failed to convert worklist polltime! " + sWlPolltime + " is not a number.");
			}
		}

		SettingCheckBox settingLogout = new SettingCheckBox("LOGOUT_CONFIRM");
		fillPreference(settingLogout, LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_LOGOUT_CONFIRM"),
				logoutConfirmValues);

		SettingCheckBox settingAuto = new SettingCheckBox("AUTO_OPEN");
		fillPreference(settingAuto, LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_AUTOMATIC_OPEN"), autoOpenValues);

		// Insertion order here is the order in which the client lists the settings.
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
		return generalSection;
	}

	/**
	 * Builds the media burning options from four preferences: two dropdowns for media type and
	 * compression and two checkboxes, added in that order.
	 */
	private static SettingSection loadMediaSection(PreferenceManager pm) throws EPException {
		PreferenceValues burnAddViewerValues = pm.getValues(PreferenceEnum.BURN_ADD_VIEWER);
		PreferenceValues burnOmitSrValues = pm.getValues(PreferenceEnum.BURN_OMIT_SR);
		PreferenceValues burnMediaTypeValues = pm.getValues(PreferenceEnum.BURN_MEDIA_TYPE);
		PreferenceValues burnCompressionValues = pm.getValues(PreferenceEnum.BURN_COMPRESSION);

		// Burn offering Section
		SettingSection mediaSection = new SettingSection(UserSettingsSection.MEDIA);
		mediaSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("BURN_MEDIA_OPTIONS"));

		SettingDropDown settingMT = new SettingDropDown("BURN_MEDIA_TYPE");
		fillPreference(settingMT, LocalizedMessage.getSimpleMessage("BURN_MEDIA_OPTION_MEDIA_TYPE"), null,
				UserPreferences.SELECT_MEDIA_TYPE, burnMediaTypeValues);

		SettingDropDown settingComp = new SettingDropDown("BURN_COMPRESSION");
		fillPreference(settingComp, LocalizedMessage.getSimpleMessage("BURN_MEDIA_OPTION_MEDIA_PROFILE"), null,
				UserPreferences.SELECT_MEDIA_COMPRESSION, burnCompressionValues);

		SettingCheckBox settingAddViewer = new SettingCheckBox("BURN_ADD_VIEWER");
		fillPreference(settingAddViewer, LocalizedMessage.getSimpleMessage("BURN_MEDIA_OPTION_ADD_VIEWER"),
				burnAddViewerValues);

		SettingCheckBox settingOmit = new SettingCheckBox("BURN_OMIT_SR");
		fillPreference(settingOmit, LocalizedMessage.getSimpleMessage("BURN_MEDIA_OPTION_OMIT_SR"), burnOmitSrValues);

		mediaSection.addSetting(settingMT);
		mediaSection.addSetting(settingComp);
		mediaSection.addSetting(settingAddViewer);
		mediaSection.addSetting(settingOmit);

		return mediaSection;
	}

	/**
	 * The setting ids here are camel case and not the enum names. saveSectionPrefs maps ids back
	 * through PreferenceEnum.getBySettingId, so each id must stay bound to exactly one preference
	 * there or its changes are skipped.
	 */
	private static SettingSection loadReportSection(PreferenceManager pm) throws EPException {
		PreferenceValues reportDelimiterClearValues = pm.getValues(PreferenceEnum.DOCLEARMARKERS);
		PreferenceValues reportDelimiterBeginValues = pm.getValues(PreferenceEnum.MARKERBEGIN);
		PreferenceValues reportDelimiterEndValues = pm.getValues(PreferenceEnum.MARKEREND);

		// Report Section
		SettingSection reportSection = new SettingSection(UserSettingsSection.REPORT);
		reportSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("REPORT_PANEL_OPTIONS"));

		SettingCheckBox delimiterClearSetting = new SettingCheckBox("doClearMarkers");
		fillPreference(delimiterClearSetting, LocalizedMessage.getSimpleMessage("REPORT_PANEL_MARKER_CLEANUP"),
				reportDelimiterClearValues);

		SettingText delimiterBeginSetting = new SettingText("fieldMarkerBegin");
		fillPreference(delimiterBeginSetting, LocalizedMessage.getSimpleMessage("REPORT_PANEL_MARKER_BEGIN"),
				reportDelimiterBeginValues);

		SettingText delimiterEndSetting = new SettingText("fieldMarkerEnd");
		fillPreference(delimiterEndSetting, LocalizedMessage.getSimpleMessage("REPORT_PANEL_MARKER_END"),
				reportDelimiterEndValues);

		reportSection.addSetting(delimiterClearSetting);
		reportSection.addSetting(delimiterBeginSetting);
		reportSection.addSetting(delimiterEndSetting);

		return reportSection;
	}

	/**
	 * Builds the web viewer section: click speeds, report area size, dynamic help, checkboxes for
	 * scanned documents, annotations and linking, then a color group. Every value comes from pm,
	 * so the same layout serves user, group and server levels.
	 */
	private static SettingSection loadWebViewerSection(PreferenceManager pm) throws EPException {

		// WebViewer Section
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

		SettingSection webviewerSection = new SettingSection(UserSettingsSection.WEBVIEWER);
		webviewerSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("WEBVIEWER_OPTIONS"));

		// The bounds 0 to 2000 are only attributes for the client form. fillPreference does not
		// clamp a stored value that lies outside them.
		SettingNumber settingDblClk = new SettingNumber("WEBVIEWER_DOUBLECLICK_SPEED");
		fillPreference(settingDblClk, LocalizedMessage.getSimpleMessage("WEBVIEWER_OPTION_DOUBLECLICK_SPEED"),
				wvDoubleClickSpeedValues);
		settingDblClk.setMin(0);
		settingDblClk.setMax(2000);

		SettingNumber settingLngClk = new SettingNumber("WEBVIEWER_LONGCLICK_SPEED");
		fillPreference(settingLngClk, LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_LONGCLICK_SPEED"), wvLongClickSpeedValues);
		settingLngClk.setMin(0);
		settingLngClk.setMax(2000);

		SettingDropDown dynDrop = new SettingDropDown("WEBVIEWER_DYNAMIC_HELP");
		fillPreference(dynDrop, LocalizedMessage.getSimpleMessage("WEBVIEWER_OPTION_DYNAMIC_HELP"), null,
				UserPreferences.SELECT_DYNAMIC_HELP, wvDynamicHelpValues);
		// getItems is keyed by option value. A stored value that is not an offered option is
		// replaced with the hard-coded default so the dropdown never shows an unknown selection. A
		// null value is skipped, so an inherited setting stays inherited.
		if (dynDrop.getValue() != null) {
			if (dynDrop.getItems().get(dynDrop.getValue()) == null) {
				// stored value is not among the available options, force default
				Helper.ERRORLOG("WebViewer dynamic help setting was set to invalid value " + dynDrop.getValue()
						+ ". Falling back to factory default.");
				dynDrop.setValue(PreferenceManager.getHardCodedDefaultValue(PreferenceEnum.WEBVIEWER_DYNAMIC_HELP));
			}
		}

		// The report area accepts 2 to 90 in the client form. As with the click speeds, a stored
		// value outside this range is passed through unchanged.
		SettingNumber settingRepArea = new SettingNumber("WEBVIEWER_REPORTAREA_SIZE");
		fillPreference(settingRepArea, LocalizedMessage.getSimpleMessage("WEBVIEWER_OPTION_REPORTAREA_SIZE"),
				wvReportAreaValues);
		settingRepArea.setMin(2);
		settingRepArea.setMax(90);

		SettingCheckBox settingScan = new SettingCheckBox("WEBVIEWER_SHOW_SCANNED");
		fillPreference(settingScan, LocalizedMessage.getSimpleMessage("WEBVIEWER_OPTION_SHOW_SCANNED"), wvShowScannedValues);

		SettingCheckBox settingShowAnn = new SettingCheckBox("WEBVIEWER_SHOW_ANNOTATIONS");
		fillPreference(settingShowAnn, LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_SHOW_ANNOTATIONS"),
				wvShowAnnotationsValues);

		SettingCheckBox settingDefLink = new SettingCheckBox("WEBVIEWER_DEFAULT_LINKING");
		fillPreference(settingDefLink, LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_DEFAULT_LINKING"),
				wvDefaultLinkValues);

		// menu color settings
		SectionSubHeader colorMenu = new SectionSubHeader("WEBVIEWER_DYNAMIC_HELP");
		// The header only labels the color group that follows. saveSectionPrefs skips
		// SectionSubHeader by type, so it is never saved, even though it is created with the same
		// id string as the dynamic help dropdown.
		colorMenu.setLocalizedLabel(LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_COLOR_SETTINGS"));

		SettingColor cBs = new SettingColor("WEBVIEWER_BACKGROUND_COLOR");
		fillPreference(cBs, LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_BACKGROUND"), cBackgroundValues);

		SettingColor cMs = new SettingColor("WEBVIEWER_MENU_COLOR");
		fillPreference(cMs, LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_MENU"), cMenuValues);

		SettingColor cTs = new SettingColor("WEBVIEWER_TEXT_COLOR");
		fillPreference(cTs, LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_TEXT"), cTextValues);

		SettingColor cADs = new SettingColor("WEBVIEWER_ANNOTATION_DEFAULT_COLOR");
		fillPreference(cADs, LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_ANNOTATION_DEFAULT"), cAnnDefValues);

		SettingColor cADSs = new SettingColor("WEBVIEWER_ANNOTATION_DEFAULT_SELECTED_COLOR");
		fillPreference(cADSs, LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_ANNOTATION_DEFAULT_SELECTED"),
				cAnnDefSelValues);

		SettingColor cIOs = new SettingColor("WEBVIEWER_IMAGE_OVERLAYS_COLOR");
		fillPreference(cIOs, LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_IMAGE_OVERLAY"), cImgOverValues);

		SettingColor cGBs = new SettingColor("WEBVIEWER_LAYOUT_GRID_BACKGROUND");
		fillPreference(cGBs, LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_LAYOUT_GRID_BACKGROUND"),
				cLGridBackValues);

		SettingColor cGMs = new SettingColor("WEBVIEWER_LAYOUT_GRID_MOVEMENT");
		fillPreference(cGMs, LocalizedMessage.getSimpleMessage("EPVWEB_SETTINGS_LAYOUT_GRID_MOVEMENT"), cLGridMoveValues);
		// End of color menu

		webviewerSection.addSetting(settingDblClk);
		webviewerSection.addSetting(settingLngClk);
		webviewerSection.addSetting(settingRepArea);
		webviewerSection.addSetting(dynDrop);
		webviewerSection.addSetting(settingScan);
		webviewerSection.addSetting(settingShowAnn);
		webviewerSection.addSetting(settingDefLink);

		// The header is added after the behaviour settings and directly before the eight color
		// settings so the client shows them as one group.
		webviewerSection.addSetting(colorMenu);
		webviewerSection.addSetting(cBs);
		webviewerSection.addSetting(cMs);
		webviewerSection.addSetting(cTs);
		webviewerSection.addSetting(cADs);
		webviewerSection.addSetting(cADSs);
		webviewerSection.addSetting(cIOs);
		webviewerSection.addSetting(cGBs);
		webviewerSection.addSetting(cGMs);
		return webviewerSection;
	}

	/**
	 * Personal data comes from UserInfo and not from preferences. pm is read only for the login
	 * confirmation contacts. The colIds "UNAM" and "ADDR" are given as they stand. saveUserSection
	 * reads this section back by the ids "NAME", "EMAIL", "ADDRESS" and "PHONE", so those ids must
	 * not change.
	 */
	private static SettingSection loadPersonalSection(UserInfo userInfo, PreferenceManager pm) throws EPException {
		String strName = userInfo.getFullName();
		String strEmail = userInfo.getEmail1();
		String strEmail2 = userInfo.getEmail2();
		String strEmail3 = userInfo.getEmail3();
		String strAddress = userInfo.getAddress();
		String strPhone1 = userInfo.getPhone1();
		String strPhone2 = userInfo.getPhone2();

		// Personal info
		SettingSection personalSection = new SettingSection(UserSettingsSection.PERSONAL);
		personalSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_PERSONALINFO"));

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

		// The confirmation target setting exists only when multi-level authentication is on. It
		// lists the targets available to this user, starts with all of them selected, and then
		// applies the contact list stored at this preference level.
		if (getUserManager().isMultilevelAuthSet()) {
			SettingLoginConfirmTarget settingLoginConfirmDest = new SettingLoginConfirmTarget("LOGIN_IGNORED_USER_CONTACTS");
			settingLoginConfirmDest
					.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_PERSONALINFO_LOGINCONFIRMDEST"));
			List<LoginConfirmationTarget> confirmTargetList = getUserManager().collectAvailableConfirmTargetList(userInfo.getUserId());
			settingLoginConfirmDest.setValues(confirmTargetList);
			settingLoginConfirmDest.setAllSelected(true);
			String contactList = pm.getCurrentLevelValue(PreferenceEnum.LOGIN_IGNORED_USER_CONTACTS);
			settingLoginConfirmDest.setStringValue(contactList, false);
			personalSection.addSetting(settingLoginConfirmDest);
		}

		// The button only describes the action: a DeleteOneUserWorkstationParam carrying its label
		// and the user id. Nothing in this class runs the deletion.
		SettingButton removeUWSetting = new SettingButton(ServerSetting.DELETE_USERWORKSTATION,
				new DeleteOneUserWorkstationParam(
						LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_DELETE_USER_USERWORKSTATION_DATA"),
						userInfo.getUserId()));
		removeUWSetting
				.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_DELETE_USER_USERWORKSTATION_DATA"));
		removeUWSetting.setButtonLabel(LocalizedMessage.getSimpleMessage("GENERIC_DELETE"));
		personalSection.addSetting(removeUWSetting);

		return personalSection;
	}

	/**
	 * The old password is an ordinary SettingText shown as a password field, and the new one uses
	 * SettingNewPassword. saveUserSection reads them back by the ids "OLDPASS" and "NEWPASS".
	 */
	private static SettingSection loadPasswordSection() throws EPException {
		// Password change section
		SettingSection passwordSection = new SettingSection(UserSettingsSection.PASSWORD);
		passwordSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_CHANGEPASSWORD"));

		SettingText settingOld = new SettingText("OLDPASS");
		settingOld.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_CHANGEPASSWORD_OLD"));
		settingOld.setPwfield(true);

		SettingNewPassword settingNew = new SettingNewPassword("NEWPASS");
		settingNew.setLocalizedLabel(LocalizedMessage.getSimpleMessage("PREFERENCES_USERINFO_CHANGEPASSWORD_NEW"));

		passwordSection.addSetting(settingOld);
		passwordSection.addSetting(settingNew);
		return passwordSection;
	}

	/**
	 * Adds one SettingDashlet for each dashlet the session user has on the given device type,
	 * keyed by the dashlet's record file name and labelled with its caption. The section is empty
	 * when no dashlets are returned.
	 */
	private static SettingSection loadDashboardSection(Session session, int deviceType) throws EPException {
		// Dashboard section
		SettingSection dashboardSection = new SettingSection(UserSettingsSection.DASHBOARD);
		dashboardSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("DASH_SETTINGS_TITLE"));

		for (DashletBase dashlet : DashletToolbox.getUserDashlets(deviceType, session, session.getUser().getUserId(),
				session.getUser().getPrimaryGroupId())) {
			SettingDashlet settingDashlet = new SettingDashlet(dashlet.getRecFileName());
			settingDashlet.setLocalizedLabel(dashlet.getCaption());
			settingDashlet.setDashletDesc(dashlet);
			dashboardSection.addSetting(settingDashlet);
		}
		return dashboardSection;
	}

	/**
	 * The null level and owner make getPreferences treat the request as the session user's own
	 * full settings.
	 */
	public static SettingList getUserSettings(Session session, int deviceType) throws EPException {
		return getPreferences(session, null, null, deviceType);
	}

	/**
	 * A null configLevel means the session user's own settings: the level becomes USER, the owner
	 * becomes the session user, and the personal and dashboard sections are added, plus password
	 * when the auth agent is the built-in one. With an explicit level, only the general, media,
	 * report and web viewer sections are returned. For example, GROUP with owner "g1" yields those
	 * four sections from g1's group preferences.
	 */
	public static SettingList getPreferences(Session session, UserType configLevel, String ownerId, int deviceType)
			throws EPException {
		boolean allSessionUserSettings = false;
		String resolvedAuthAgent = null;

		if (configLevel == null) {
			allSessionUserSettings = true;
			configLevel = UserType.USER;
			ownerId = session.getUser().getUserId();

			// If an agent was force set, can not change password
			try {
				// The resolved auth agent decides below whether the password section is offered. A
				// user the manager cannot find is treated as using the built-in agent, so the
				// section is shown.
				resolvedAuthAgent = getUserManager().getResolvedAuthAgent(session.getEnvelope(), ownerId);
			} catch (NotFoundException e) {
				resolvedAuthAgent = AuthAgentEnum.BUILTIN.getValue();
				Helper.defaultCatch(e);
			}
		}
		// USER and GROUP levels need an owner id. SERVER ignores ownerId, so null is accepted
		// there.
		if (ownerId == null && (UserType.USER.equals(configLevel) || UserType.GROUP.equals(configLevel))) {
			throw new EPException(configLevel.toString() + " level Settings load refused. Missing preferences owner id parameter.");
		}

		PreferenceManager pm = null;
		UserInfo userInfo = null;

		// Only the USER branch loads UserInfo, which loadPersonalSection needs. That section is
		// built only for the session user's own request, which always takes this branch. Other
		// UserType values are rejected.
		switch (configLevel) {
		case USER:
			userInfo = getUserManager().getUserInfo(session.getEnvelope(), ownerId);
			pm = PreferenceManager.loadUserPreferences(userInfo.getUserId(), userInfo.getPrimaryGroupId(), false);
			break;
		case GROUP:
			pm = PreferenceManager.loadGroupPreferences(ownerId, false);
			break;
		case SERVER:
			pm = PreferenceManager.loadServerPreferences();
			break;
		default:
			throw new EPException(configLevel.toString() + " level Settings load is not implemented");
		}
		// Unlike createServerSettingScheme, a failed load here aborts the request with an
		// error-level UserlandException naming the level and owner.
		if (!pm.success()) {
			UserlandException ex = new UserlandException(
					"Failed to read preferences of level=" + configLevel.toString() + " ID=" + ownerId);
			ex.setSeverity(UserlandException.Icon.ERROR);
			throw ex;
		}

		SettingList userSettings = new SettingList();

		// Sections are added in display order: general, then personal, password and dashboard when
		// present, then media, report and web viewer.
		userSettings.addSection(loadGeneralSection(session, pm));
		if (allSessionUserSettings) {
			userSettings.addSection(loadPersonalSection(userInfo, pm));
		}

		if (allSessionUserSettings && AuthAgentEnum.BUILTIN.getValue().equals(resolvedAuthAgent)) {
			userSettings.addSection(loadPasswordSection());
		}
		if (allSessionUserSettings) {
			userSettings.addSection(loadDashboardSection(session, deviceType));
		}
		userSettings.addSection(loadMediaSection(pm));
		userSettings.addSection(loadReportSection(pm));
		userSettings.addSection(loadWebViewerSection(pm));

		return userSettings;
	}

	/**
	 * Returns null, meaning store nothing at this level and inherit, when the setting inherits a
	 * default and the user did not override it. For example, inheritDefault=true and
	 * overwriteDefault=false turn "de" into null, while overwriteDefault=true keeps "de". A
	 * setting with inheritDefault false always keeps its value.
	 */
	public static String getPreferenceValue(SettingType setting, String value) {
		return setting.isInheritDefault() && !setting.isOverwriteDefault() ? null : value;
	}

	/**
	 * Saves one section into pm. A null changedSettingsIdList saves every setting; a list saves
	 * only the ids it contains. Each setting's value is read according to its UI type, mapped to
	 * exactly one PreferenceEnum and, only if it differs from the stored value, set on pm and
	 * appended to logEvent. The method returns true only when the timezone preference changed,
	 * which callers use to decide whether to push settings to live sessions.
	 */
	private static boolean saveSectionPrefs(PreferenceManager pm, SettingSection section, LogToFileEvent logEvent,
			List<String> changedSettingsIdList) throws EPException {
		boolean timezoneChanged = false;

		for (SimpleEntry<String, SettingType> entry : section.getSettings()) {
			// An id missing from the list is skipped entirely, including the scheme and timezone
			// handling below.
			if (changedSettingsIdList != null && !changedSettingsIdList.contains(entry.getKey())) {
				continue; // Only the listed settings are saved
			}
			String saveValue = null;

			SettingType setting = entry.getValue();

			if (setting instanceof SettingDropDown) {
				saveValue = ((SettingDropDown) setting).getValue();
			} else if (setting instanceof SettingText) {
				saveValue = ((SettingText) setting).getValue();
			} else if (setting instanceof SettingNumber) {
				// Poll time is saved from its Integer through String.valueOf, so 5 becomes "5".
				// Every other number uses getStringValue.
				if (entry.getKey().equals("WORKLIST_POLLTIME")) {
					saveValue = String.valueOf(((SettingNumber) setting).getValue());
				} else {
					saveValue = ((SettingNumber) setting).getStringValue();
				}
			} else if (setting instanceof SettingCheckBox) {
				// Written as "true" or "false", matching the exact "true" comparison in
				// fillPreference.
				saveValue = ((SettingCheckBox) setting).getValue() ? "true" : "false";
			} else if (setting instanceof SettingColor) {
				saveValue = ((SettingColor) setting).getValue();
			} else if (setting instanceof SettingMultiText) {
				// no value is read, saved as null
			} else if (setting instanceof SettingScheme) {
				// The scheme maps to two preferences, so it bypasses the single-preference lookup
				// below. Theme and icon color are each compared, logged and set on their own, and
				// then the loop moves on.
				SettingScheme settingScheme = (SettingScheme) setting;

				String originalTheme = pm.getValues(PreferenceEnum.THEME).getValue();
				String originalIconScheme = pm.getValues(PreferenceEnum.ICON_SCHEME).getValue();

				String newThemeValue = getPreferenceValue(settingScheme, settingScheme.getSelectedScheme().getValue());
				String newIconColorValue = getPreferenceValue(settingScheme, settingScheme.getIconColor().getValue());

				ChangedValueKey cvKeyTheme = pm.getChangedValueKey(PreferenceEnum.THEME);
				ChangedValueKey cvKeyIconColor = pm.getChangedValueKey(PreferenceEnum.ICON_SCHEME);

				// checkAndAppendChanged is used as the change test, and the preference is set only
				// when it returns true, so unchanged values are neither written nor logged.
				if (LogToolbox.checkAndAppendChanged(logEvent, cvKeyTheme, originalTheme, newThemeValue)) {
					pm.set(PreferenceEnum.THEME, newThemeValue);
				}

				if (LogToolbox.checkAndAppendChanged(logEvent, cvKeyIconColor, originalIconScheme, newIconColorValue)) {
					pm.set(PreferenceEnum.ICON_SCHEME, newIconColorValue);
				}

				// scheme setting is saved, skip to next one
				continue;
			} else if (setting instanceof SettingRadio) {
				// no value is read, saved as null
			} else if (setting instanceof SettingLoginConfirmTarget) {
				saveValue = ((SettingLoginConfirmTarget) setting).getStringValue(false);
			} else if (setting instanceof SectionSubHeader) {
				// only used for grouping, holds no value
				continue;
			} else {
				Helper.ERRORLOG("Unknown UserSetting UI type: " + setting.getClass().toString());
			}

			// Each setting id must bind to exactly one PreferenceEnum. Ids with no binding, an
			// empty binding or several bindings are logged and skipped without failing the whole
			// save.
			List<PreferenceEnum> prefList = PreferenceEnum.getBySettingId(entry.getKey());

			if (prefList == null) {
				Helper.ERRORLOG("Preference list for setting " + entry.getKey()
						+ " is null! Setting change will not be saved. Bind them in PreferenceEnum.");
				continue;
			} else if (prefList.size() == 0) {
				Helper.ERRORLOG("Preference list for setting " + entry.getKey()
						+ " is empty! Setting change will not be saved. Bind them in PreferenceEnum.");
				continue;
			} else if (prefList.size() > 1) {
				Helper.ERRORLOG("Multiple preferences for setting " + entry.getKey()
						+ ". Setting change will not be saved. Implement them separately.");
				continue;
			}

			PreferenceEnum pref = prefList.get(0);

			String newPrefValue = getPreferenceValue(setting, saveValue);

			// Ugly exception for timezone
			if (LogToolbox.isValueChanged(pm.getValues(pref).getValue(), newPrefValue)
					&& PreferenceEnum.TIMEZONE.equals(pref)) {
				// The comparison runs before pm.set, so it checks the submitted value against the
				// stored one. Setting the timezone to its current value leaves the flag false.
				timezoneChanged = true;
			}

			ChangedValueKey cvKey = pm.getChangedValueKey(pref);
			String originalPrefValue = pm.getValues(pref).getValue();

			// A value that becomes null through getPreferenceValue still counts as a change when
			// one was stored, so an override reset to inherit is logged and cleared.
			if (LogToolbox.checkAndAppendChanged(logEvent, cvKey, originalPrefValue, newPrefValue)) {
				pm.set(pref, newPrefValue);
			}
		}

		// save runs once per call even when nothing changed. If it fails, the exception skips the
		// callers' sendEvent, so no change is logged for a failed save.
		pm.save();
		if (!pm.success()) {
			throw new UserlandException("Failed to save preferences");
		}

		return timezoneChanged;
	}

	/**
	 * Saves every setting in the section for the session user, using the user's own primary group.
	 */
	public static boolean saveSessionUserSection(Session session, SettingSection section) throws EPException {
		String userId = session.getUser().getUserId();
		String primaryGroupId = session.getUser().getPrimaryGroupId();

		return saveUserSection(session, userId, primaryGroupId, section, null);
	}

	/**
	 * Picks the path from the section id. PERSONAL edits the user record, PASSWORD changes the
	 * password and returns true, and any other id is saved as preferences. Only the password
	 * branch returns true. The last argument to loadUserPreferences is true only when the user
	 * being edited is not the session user.
	 */
	public static boolean saveUserSection(Session session, String userId, String primaryGroupId, SettingSection section,
			List<String> changedSettingsIdList) throws EPException {

		PreferenceManager pm = PreferenceManager.loadUserPreferences(userId, primaryGroupId,
				!session.getUser().getUserId().equals(userId));
		if (!pm.success()) {
			throw new UserlandException("Failed to load original preferences");
		}
		if (section.getId().equals(UserSettingsSection.PERSONAL)) {

			// The personal branch loads and edits the session user's record. The casts below
			// assume the ids built by loadPersonalSection; a setting of another type under one of
			// those ids throws ClassCastException.
			UserInfo userInfo = getUserManager().getUserInfo(session.getEnvelope(), session.getUser().getUserId());

			SettingPName nameSettings = (SettingPName) section.getSetting("NAME");
			SettingEmail settingEmail = (SettingEmail) section.getSetting("EMAIL");
			SettingPhone settingPhone = (SettingPhone) section.getSetting("PHONE");

			userInfo.setFullName(nameSettings.getStringValue());

			userInfo.setEmail1(settingEmail.getEmail1());
			userInfo.setEmail2(settingEmail.getEmail2());
			userInfo.setEmail3(settingEmail.getEmail3());

			userInfo.setAddress(((SettingText) section.getSetting("ADDRESS")).getValue());
			userInfo.setPhone1(settingPhone.getPhone1());
			userInfo.setPhone2(settingPhone.getPhone2());

			// Parameters to prevent further modifications beyond personal info
			UserEditData userEditData = new UserEditData();
			// Only the personal fields set above are changed; preferences and confirmation targets
			// are passed as null. SQL failures are logged and rethrown as EPException.
			userEditData.setUserInfo(userInfo);
			userEditData.setUserPreferences(null);
			userEditData.setConfirmTargetList(null);
			try {
				getUserManager().editUser(session.getEnvelope(), userEditData, null, false);
			} catch (SQLException e) {
				Helper.defaultCatch(e);
				throw new EPException(e);
			}
		} else if (section.getId().equals(UserSettingsSection.PASSWORD)) {
			try {
				// The password branch returns straight away. The preferences loaded into pm are
				// neither saved nor proliferated on this path.
				getUserManager().changeMyPassword(session.getEnvelope(), ((SettingText) section.getSetting("OLDPASS")).getValue(),
						((SettingNewPassword) section.getSetting("NEWPASS")).getNewPassword());
				return true;
			} catch (SQLException e) {
				Helper.defaultCatch(e);
				throw new EPException(e);
			}
		} else {
			// The event records the session user who made the change, the session, and the user
			// whose preferences are edited, which may be a different user.
			LogToFileEvent logEvent = ModifyUserEvent.createEditUserPrefsEvent(LOG_IDENTIFICATION, session.getUser().getUserId(),
					session.getSessionId(), userId);
			boolean dbChanged = saveSectionPrefs(pm, section, logEvent, changedSettingsIdList);
			// dbChanged is the timezone flag from saveSectionPrefs. Only a timezone change updates
			// the user's session, and any failure there is logged and swallowed so the save still
			// counts as done.
			if (dbChanged) { // Apply new settings to user session
				try {
					MelviLorToolbox.proliferateUser(session, userId);
				} catch (Exception e) {
					Helper.defaultCatch(e);
				}
			}

			// proliferate runs after every preference save, whether or not anything changed.
			pm.proliferate(session);
			// The log event is sent only when at least one changed value was recorded.
			if (logEvent.getChangedValues() != null && logEvent.getChangedValues().size() > 0) {
				LogToolbox.sendEvent(logEvent);
			}
		}
		return false;
	}

	/**
	 * Saves a group's preferences. A leading "#" is stripped once, so "#g1" becomes "g1", and "#"
	 * alone becomes an empty id. A null group id is rejected before anything is loaded.
	 */
	public static void saveGroupSectionPrefs(Session session, String groupId, SettingSection section,
			List<String> changedSettingsIdList) throws EPException {
		if (groupId == null) {
			throw new EPException("Missing group ID");
		} else if (groupId.length() > 0 && groupId.startsWith("#")) {
			groupId = groupId.substring(1);
		}

		PreferenceManager pm = PreferenceManager.loadGroupPreferences(groupId, true);
		if (!pm.success()) {
			throw new UserlandException("Failed to load original preferences");
		}

		LogToFileEvent logEvent = ModifyGroupEvent.createEditGroupPrefsEvent(LOG_IDENTIFICATION, session.getUser().getUserId(),
				session.getSessionId(), groupId);
		boolean dbChanged = saveSectionPrefs(pm, section, logEvent, changedSettingsIdList);
		// As for users, only a timezone change pushes settings to the group, and failures there
		// are only logged.
		if (dbChanged) { // Apply new settings to group members
			try {
				MelviLorToolbox.proliferateGroup(session, groupId, false);
			} catch (Exception e) {
				Helper.defaultCatch(e);
			}
		}

		pm.proliferate(session);
		if (logEvent.getChangedValues() != null && logEvent.getChangedValues().size() > 0) {
			LogToolbox.sendEvent(logEvent);
		}
	}

	/**
	 * The server path ignores the timezone result of saveSectionPrefs. It only proliferates pm and
	 * sends the log event when something changed.
	 */
	public static void saveServerSectionPrefs(Session session, SettingSection section, List<String> changedSettingsIdList)
			throws EPException {
		PreferenceManager pm = PreferenceManager.loadServerPreferences();

		if (!pm.success()) {
			throw new UserlandException("Failed to load original preferences");
		}

		ModifyServerSettingsEvent logEvent = ModifyServerSettingsEvent.createWebserverEvent(LOG_IDENTIFICATION,
				session.getUser().getUserId(), session.getSessionId());
		saveSectionPrefs(pm, section, logEvent, changedSettingsIdList);

		pm.proliferate(session);
		if (logEvent.getChangedValues() != null && logEvent.getChangedValues().size() > 0) {
			LogToolbox.sendEvent(logEvent);
		}
	}

	/**
	 * Builds eight read-only sections in fixed order: status, disk, volume, license, version,
	 * plugins, quality and monitor. Failures reading status rows abort with EPException. Failures
	 * reading disk data become an error label. License failures are printed and leave the section
	 * short.
	 */
	public static SettingList getServerInfo(Session session) throws EPException {
		SettingList result = new SettingList();

		SettingSection generalSection = new SettingSection(ServerInfoSection.STATUS);
		generalSection.setLocalizedLabel(DicomSrvToolbox.getServerStatusTitle(session));

		SettingKeyValueLabel settingUptime = new SettingKeyValueLabel("UPTIME");
		settingUptime.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_SERVER_UP_STATUS"));
		settingUptime.setStringValue(DicomSrvToolbox.getServerUptime(session));

		List<String[]> statusRows;
		try {
			// The status data must hold at least two rows of four columns each: label, status,
			// restart marker and pid time. Row 0 is read as the dicom component and row 1 as
			// taskd.
			statusRows = DicomSrvToolbox.getServerStatusData(session);
		} catch (IOException e) {
			e.printStackTrace();
			throw new EPException(e);
		}
		SettingServerStatusRow settingDicom = new SettingServerStatusRow("DICOM_STATUS");
		settingDicom.setComponent("dicom");
		settingDicom.setLocalizedLabel(statusRows.get(0)[0]);
		settingDicom.setStatus(statusRows.get(0)[1]);
		// Restart is disabled only when the third column is exactly "RESTART_DISABLED"; any other
		// text leaves it enabled.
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

		SettingSectionDiskInfo diskSection = new SettingSectionDiskInfo();
		diskSection.setLocalizedLabel(DicomSrvToolbox.getDiskUsageTitle(false));

		String lastRefreshTimeLabel = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_DISKUSAGE_REFRESHTIME");
		// The localized text serves as both id and label, so the id changes with the language.
		SettingKeyValueLabel refreshTimeSetting = new SettingKeyValueLabel(lastRefreshTimeLabel);
		refreshTimeSetting.setLocalizedLabel(lastRefreshTimeLabel);
		refreshTimeSetting.setStringValue(DicomSrvToolbox.getDirInfoTime());
		diskSection.addSetting(refreshTimeSetting);

		try {
			List<KeyValueList<String, Long>> diskUsageGraphData = DicomSrvToolbox.getDiskUsageData();
			for (KeyValueList<String, Long> data : diskUsageGraphData) {
				// In each list, entry 0's key names the chart and forms its id, and entries 1 to n
				// become data lines. For example, keys "/data", "used" and "free" give the chart
				// "CHART_/data" with two lines; entry 0's value is not used.
				SettingChartData chart = new SettingChartData("CHART_" + data.getEntry(0).getKey());
				chart.setLocalizedLabel(data.getEntry(0).getKey());
				for (int i = 1; i < data.size(); i++) {
					chart.addDataLine(data.getEntry(i).getKey(), data.getEntry(i).getValue());
				}
				diskSection.addSetting(chart);
			}
		} catch (EPException epe) {
			String message = epe.getLocalizedMessage();

			// For example, "SomeException::disk not found" is shown as "disk not found". A message
			// without "::" is shown whole.
			int pos = message.indexOf("::");
			if (pos != -1) {
				// Hide the exception class text, cut that part off
				message = message.substring(pos + 2);
			}

			SettingKeyValueLabel skv = new SettingKeyValueLabel("Error");
			skv.setLocalizedLabel("Error");
			skv.setStringValue(message);
			diskSection.addSetting(skv);
		}
		// The recalc flag is set on every path, including after a disk data error.
		diskSection.setRecalc(DicomSrvToolbox.isRecalcInProgress());

		SettingSection volumeSection = new SettingSection(ServerInfoSection.VOLUME);
		volumeSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VOLUME_INFO"));

		// Each volume entry becomes a label whose key is both id and label text, in the order the
		// list returns them.
		for (SimpleEntry<String, String> entry : DicomSrvToolbox.getVolumeInformationData(session)) {
			SettingKeyValueLabel skv = new SettingKeyValueLabel(entry.getKey());
			skv.setLocalizedLabel(entry.getKey());
			skv.setStringValue(entry.getValue());
			volumeSection.addSetting(skv);
		}

		SettingSection licenseSection = new SettingSection(ServerInfoSection.USER_LICENCE);
		licenseSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_USER_LICENSE_INFO"));

		try {
			// A failed license check is only printed. The license rows below are still read.
			TabBean.checkLicense(true);
		} catch (IMException e1) {
			e1.printStackTrace();
		}
		// As with the check above, a license that cannot be read leaves the section empty.
		try {
			for (SimpleEntry<String, String> entry : DicomSrvToolbox.getLicenseInfoData(session)) {
				SettingKeyValueLabel skv = new SettingKeyValueLabel(entry.getKey());
				skv.setLocalizedLabel(entry.getKey());
				skv.setStringValue(entry.getValue());
				licenseSection.addSetting(skv);
			}
		} catch (IMException e) {
			e.printStackTrace();
		}

		SettingSection verSection = new SettingSection(ServerInfoSection.VERSION);
		verSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VERSION_INFO"));

		SettingKeyValueList item;
		// Each version block is optional: a null result adds nothing. Product markings are always
		// added, between the component blocks and the version history.
		if ((item = DicomSrvToolbox.getVersionInfoBuildData(session)) != null) {
			verSection.addSetting(item);
		}
		if ((item = DicomSrvToolbox.getVersionInfoServerData()) != null) {
			verSection.addSetting(item);
		}
		if ((item = DicomSrvToolbox.getVersionInfoMysqlData()) != null) {
			verSection.addSetting(item);
		}
		if ((item = DicomSrvToolbox.getVersionInfoComponentData()) != null) {
			verSection.addSetting(item);
		}
		if ((item = DicomSrvToolbox.getVersionInfoDAPPSComponentData()) != null) {
			verSection.addSetting(item);
		}

		SettingProductMarkings spm = new SettingProductMarkings("PRODUCT_MARKINGS");
		spm.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VERSION_PRODUCT_MARKINGS"));
		verSection.addSetting(spm);

		if ((item = DicomSrvToolbox.getVersionHistory()) != null) {
			verSection.addSetting(item);
		}

		SettingSection pluginsSection = new SettingSection(ServerInfoSection.PLUGINS);
		pluginsSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_PLUGINS_INFO"));

		String noplug = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_NO_PLUGINS");

		SettingKeyValueLabel kv;
		SettingPluginInfo spi;
		List<KeyValueList<String, String>> allPlugins = PluginToolbox.getPluginsInfoData();
		// A null plugin list adds a single "NoPlugins" label, while an empty list leaves the
		// section with no settings at all.
		if (allPlugins == null) {
			kv = new SettingKeyValueLabel("NoPlugins");
			kv.setLocalizedLabel(noplug);
			pluginsSection.addSetting(kv);
		} else {
			for (KeyValueList<String, String> pluginInfo : allPlugins) {
				// Map keys must match exactly, including the mixed-case "Version". A missing key
				// leaves the field null.
				spi = new SettingPluginInfo(pluginInfo.get("PLUGIN_ID"));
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

		SettingSection qualitySection = new SettingSection(ServerInfoSection.QUALITY);
		qualitySection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_QUALITY_INFO"));
		// Quality section has no data yet

		SettingSection monitorSection = new SettingSection(ServerInfoSection.MONITOR);
		monitorSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_MONITOR"));

		// The date dropdown has no id. Its items follow the iteration order of the map returned by
		// getStatDates.
		SettingDropDown dateDropdown = new SettingDropDown();
		dateDropdown.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_MONITOR_STATDATE"));
		for (Map.Entry<String, String> entry : SettingMonitorToolbox.getStatDates(session).entrySet()) {
			dateDropdown.addItem(entry.getKey(), entry.getValue());
		}

		SettingCheckBox settingReload = new SettingCheckBox(ServerSetting.MONITOR_RELOAD);
		settingReload.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_MONITOR_RELOAD"));

		SettingButton settingApply = new SettingButton(ServerSetting.MONITOR_APPLY, new GetStatisticsParam());
		settingApply.setButtonLabel(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_MONITOR_APPLY"));

		// The monitor table, date dropdown, reload checkbox and apply button are wrapped into one
		// SettingMonitor, so the section holds a single setting.
		monitorSection.addSetting(new SettingMonitor(SettingMonitorToolbox.buildTableSettings(), dateDropdown, settingReload,
				settingApply));

		// The order in which sections are added here is the order the client displays them.
		result.addSection(generalSection);
		result.addSection(diskSection);
		result.addSection(volumeSection);
		result.addSection(licenseSection);
		result.addSection(verSection);
		result.addSection(pluginsSection);
		result.addSection(qualitySection);
		result.addSection(monitorSection);

		return result;
	}

	/**
	 * Only sections that the current server role supports are built, in the registration order of
	 * serverSettings. Each Section builds its own form for the session.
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
	 * Saves the config cache limit and detailed-log flag separately. Each value counts as changed
	 * when it is null or differs from the stored value rendered as text. Both require the support
	 * right. The limit is checked, saved, the cache reset and the event sent; the detailed log is
	 * saved and sent without any check or reset. If a call in the limit part throws, the detailed
	 * log part is not reached.
	 */
	public static void saveConfigCacheSettings(Session session, String limitText, String detailedLogText)
			throws UserlandException {
		boolean isSupport = session.getRights().hasSupportRight();
		Helper.DEBUG("DicomSrvToolbox.saveConfigCacheSettings", "isSupport=" + isSupport + ", limit=" + limitText
				+ ", detailedLog=" + detailedLogText);

		// Stored values are compared as text. For example, a stored limit of 500 matches only the
		// text "500", so "0500" counts as a change.
		String originalLimitText = String.valueOf(ConfigCache.loadLimit());
		String originalDetailedLogText = String.valueOf(ConfigCache.loadDetailedLog());
		String executorUserId = session.getUser().getUserId();

		if (limitText == null || !limitText.equals(originalLimitText)) {
			ModifyServerSettingsEvent event = ModifyServerSettingsEvent.createConfigCacheLimitEvent(LOG_IDENTIFICATION,
					executorUserId, session.getSessionId());

			// The event is filled before the rights check so that the same record is either sent
			// after saving or handed to the insufficient-rights handler.
			event.appendChangedValue(ChangedValueKey.SERVER_SYSTEM_CONFIGCACHE_LIMIT, originalLimitText, limitText);

			if (isSupport) {
				// The value is checked against its number limits before anything is stored.
				// saveLimit and reset run only after this call returns.
				DicomSrvToolbox.checkNumberSetting(session.getUser().getUserId(), session.getSessionId(),
						ServerSetting.CONFIGCACHE_LIMIT, limitText, ServerSettingConst.CONFIGCACHE_LIMIT);
				ConfigCache.saveLimit(limitText);
				ConfigCache.reset();
				LogToolbox.sendEvent(event);
			} else {
				LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(),
						session.getUser().getUserId(), event);
			}
		}

		if (detailedLogText == null || !detailedLogText.equals(originalDetailedLogText)) {
			ModifyServerSettingsEvent event = ModifyServerSettingsEvent.createConfigCacheDetailedLogEvent(
					LOG_IDENTIFICATION, executorUserId, session.getSessionId());

			event.appendChangedValue(ChangedValueKey.SERVER_SYSTEM_CONFIGCACHE_DETAILEDLOG, originalDetailedLogText,
					detailedLogText);

			if (isSupport) {
				ConfigCache.saveDetailedLog(detailedLogText);
				LogToolbox.sendEvent(event);
			} else {
				LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(),
						session.getUser().getUserId(), event);
			}
		}
	}

	/**
	 * A null setting means the default limit. The value is saved and logged only when it differs:
	 * with a stored 20, passing 30 saves 30 and logs 20 to 30, while passing 20 does nothing. No
	 * rights check is made here.
	 */
	public static void saveLimitOfOptions(Session session, Integer settingValue) {
		int oldValue = IMBaseFieldManagerImpl.getOptLimitServer();
		int newValue = settingValue == null ? IMBaseFieldManagerImpl.OPTIONSLIMIT_DEFAULT : settingValue;

		if (oldValue != newValue) {
			IMBaseFieldManagerImpl.saveOptLimitServer(newValue);

			ModifyServerSettingsEvent event = ModifyServerSettingsEvent.createLimitOfOptionsEvent(LOG_IDENTIFICATION,
					session.getUser().getUserId(), session.getSessionId());

			event.appendChangedValue(ChangedValueKey.SERVER_SYSTEM_LIMITOPTIONS, oldValue, newValue);

			LogToolbox.sendEvent(event);
		}
	}

	public static ServerSettingResult saveServerSection(Session session, SettingSection section) throws UserlandException {
		Section cfgSection = serverSettings.get(section.getId());
		if (cfgSection != null) {
			ServerSettingResult result = cfgSection.saveSettings(session, section);
			if (!result.getTodos().isEmpty()) {
				DevicesToolbox.handleAutomaticTodos(session, result.getTodos());
			}
			return result;
		}

		return null;
	}

	/**
	 * With doNotResolve false the resolved viewer version is returned, otherwise the effective
	 * value. doNotCache goes straight to loadUserPreferences, and the load's success is not
	 * checked.
	 */
	public static String getViewerVersion(String userid, String primaryGroupId, boolean doNotResolve, boolean doNotCache) {
		PreferenceManager pm = PreferenceManager.loadUserPreferences(userid, primaryGroupId, doNotCache);
		if (!doNotResolve) {
			return pm.getResolvedValue(PreferenceEnum.VIEWER_VERSION);
		}
		return pm.getEffectiveValue(PreferenceEnum.VIEWER_VERSION);
	}

	/**
	 * Builds the reply by string concatenation. For example, version "2" with locale postfix "en"
	 * gives <viewer><version>2</version><language>en</language></viewer>. A null viewerVersion is
	 * written as the text null.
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

	/**
	 * Parses the request, whose root must be patients. For each direct patient child it writes the
	 * PAID text, the hub list when this device is database-only, and each requested SYUI with its
	 * owner hub. The whole reply is built in one StringBuilder and returned as a viewer document.
	 */
	public static String getUploadInformation(String inXml) throws Exception {
		if (inXml == null) {
			throw new Exception("DATA parameter not found");
		}

		StringBuilder out = new StringBuilder();
		DotcomDevice selfDevice = DotcomConfig.selfDevice();
		String[] hubs;
		// Hubs are computed once per request. A database-only device uses its configured hubs
		// sorted case-insensitively. Otherwise the array holds only this device's id, and it is
		// never written because the hubs block also requires isDbOnly.
		if (selfDevice.isDbOnly()) {
			hubs = Helper.sortCaseInSensitive(
					DotcomConfig.getConfig().getHubs(selfDevice.getId(), selfDevice.getId()).toArray(new String[] {}));
		} else {
			hubs = new String[] { selfDevice.getId() };
		}

		XMLBuilder2 xml = XMLBuilder2.parse(inXml);
		Element xmlPatients = xml.xpathFind("/patients").getElement();

		out.append("<viewer>");
		forEachChild(xmlPatients, "patient", n -> {
			// each patient
			//@formatter:off
			String paid = getText(child(n, "PAID"));

			// Child text is inserted unescaped. A patient with no PAID child makes getText return
			// null, which is written as <PAID>null</PAID>.
			out.append("<patient>");
			out.append("<PAID>"+paid+"</PAID>");
			
			if (selfDevice.isDbOnly()) {
				out.append("<hubs>");
				for (String hubName : hubs) {
					out.append("<hub>");
					out.append("<name>"+hubName+"</name>");
					out.append("</hub>");
				}
				out.append("</hubs>");
			}

			out.append("<studies>");
			
			// A patient without a studies element gives null here. forEachChild then does nothing
			// and an empty set is queried.
			Node studies = child(n, "studies");
			
			// The set removes duplicate SYUI values, so a study listed twice is answered once, in
			// the map's iteration order.
			Set<String> studyIds = new HashSet<String>();
			forEachChild(studies, "SYUI", n2 -> {
				studyIds.add(getText(n2));
			});

			try {
				for(Map.Entry<String, String> entry : StudyToolbox.getStudiesOwnerHub(studyIds).entrySet()) {
					out.append("<study>");{
	                    out.append("<SYUI>" + entry.getKey() + "</SYUI>");
	                    // The hub element is left out when the owner hub is null or empty, so such
	                    // a study appears with only its SYUI.
	                    if (entry.getValue() != null && !entry.getValue().equals("")) {
	                        out.append("<hub>" + entry.getValue() + "</hub>");
	                    }
					}out.append("</study>");
				}
			} catch (SQLException e) {
				// A query failure is logged and printed, the studies element is still closed, and
				// the remaining patients are processed.
				Helper.defaultCatch(e);
				e.printStackTrace();
			}
			
			out.append("</studies>");
			out.append("</patient>");
			//@formatter:on
		});
		out.append("</viewer>");

		return out.toString();
	}

	/**
	 * Collects every auth agent id that refers to an LDAP configuration. It starts from the system
	 * auth target, adds group agents other than SYSTEM and user agents other than SYSTEM and
	 * GROUP, and finally removes BUILTIN. The set removes duplicates, and BUILTIN is dropped even
	 * when the system target itself is BUILTIN.
	 */
	public static Set<String> getLdapConfigReferences(Session session) throws InsufficientRightsException, SessionException {
		Set<String> idSet = new HashSet<>();

		// default target
		idSet.add(MelviLorToolbox.getSysAuthTarget());

		UserManagerFacade userManager = getUserManager();
		List<Group> groups = userManager.getAllGroups(session.getEnvelope());
		for (Group group : groups) {
			if (group.getAuthAgent() != null && !AuthAgentEnum.SYSTEM.getValue().equals(group.getAuthAgent())) {
				idSet.add(group.getAuthAgent());
			}
		}

		List<BaseUser> baseUsers = userManager.getAllBaseUsers(session.getEnvelope(), false);
		for (BaseUser baseUser : baseUsers) {
			if (baseUser.getAuthAgent() != null && !AuthAgentEnum.SYSTEM.getValue().equals(baseUser.getAuthAgent())
					&& !AuthAgentEnum.GROUP.getValue().equals(baseUser.getAuthAgent())) {
				idSet.add(baseUser.getAuthAgent());
			}
		}

		// just in case
		idSet.remove(AuthAgentEnum.BUILTIN.getValue());

		return idSet;
	}

	/**
	 * Calls functor for each direct child element whose node name equals tag exactly; matching is
	 * case-sensitive and includes any namespace prefix. Deeper descendants are not visited, and a
	 * null node produces no calls.
	 */
	public static void forEachChild(Node node, String tag, Consumer<Node> functor) {
		if (node == null) {
			return;
		}
		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); ++i) {
			Node child = nodeList.item(i);
			if (Node.ELEMENT_NODE == child.getNodeType() && tag.equals(child.getNodeName())) {
				functor.accept(child);
			}
		}
	}

	/**
	 * Returns null for a null node and "" for a node without children. Only direct text and CDATA
	 * children are joined, so for <a>x<b>y</b>z</a> the result is "xz".
	 */
	public static String getText(Node node) {
		if (node == null) {
			return null;
		}
		StringBuffer result = new StringBuffer();
		if (!node.hasChildNodes())
			return "";

		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); ++i) {
			Node subnode = list.item(i);
			// @formatter:off
			if (subnode.getNodeType() == Node.TEXT_NODE)
				result.append(subnode.getNodeValue());
			else if (subnode.getNodeType() == Node.CDATA_SECTION_NODE)
				result.append(subnode.getNodeValue());
			// @formatter:on
		}
		return result.toString();
	}

	/**
	 * Returns the first direct child element with the given name, or null when none matches.
	 * Unlike forEachChild, parent must not be null, since getChildNodes is called on it straight
	 * away.
	 */
	public static Node child(Node parent, String tagName) {
		NodeList nodeList = parent.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); ++i) {
			Node child = nodeList.item(i);
			if (Node.ELEMENT_NODE == child.getNodeType() && tagName.equals(child.getNodeName())) {
				return child;
			}
		}
		return null;
	}
}
