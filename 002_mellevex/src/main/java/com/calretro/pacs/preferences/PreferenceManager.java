/*
 * Loads, edits and saves preferences at three levels (server, group, user) and gives each
 * preference the value that applies after inheritance. A static loader builds an instance, reads
 * the parent level's file as defaults and the own level's file as values, and overlays time zones
 * from the database. For users it also overlays web viewer settings from the database. loadValues
 * then fills one PreferenceValues per preference, converts old "system"/"group" markers, repairs
 * invalid values and records errors in flags. set() marks changes as file or DB changes, and
 * save() writes only the dirty stores. success() reports the flags.
 */
package com.calretro.pacs.preferences;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.types.ThemeManagerBase;
import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.PreparedStatementBuilder;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.datastructure.settings.PreferenceValues;
import com.calretro.pacs.modules.gwt.descriptors.EvoDefaults;
import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuContent;
import com.calretro.pacs.modules.gwt.descriptors.settings.WebViewerTypeEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.session.IViewerVer;
import com.calretro.pacs.modules.gwt.skin.shared.DefaultSkin;
import com.calretro.pacs.product.ServerRole;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.ClassesKeystoreParam;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.LoginServiceToolbox;
import com.calretro.pacs.toolbox.ServiceContainer;
import com.calretro.pacs.viewer.generate.generatedFiles.Preferences;
import com.calretro.pacs.viewer.reader.ConfigFiles;
import com.calretro.pacs.viewer.reader.ServerConfigReader;
import com.calretro.pacs.viewer.reader.configs.ConfigIOPreferences;
import com.calretro.rmisubstitute.call.proliferate.ProliferateFileResource;

import mellevex.jsputil.DicomSrvToolbox;
import mellevex.types.enumeration.IMTypeUTMZ;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is used to Load, Save and Keep track of user, group and server
 * preferences.The manager takes cares of storing the different levels of
 * settings and provide access to effective values of the preferences. The
 * manager also takes in account the default value settings for each preference
 * and it returns effective value.
 */
public class PreferenceManager {

	private static final boolean debug =  false;
	/**
	 * Tag used for error and debug log lines and as the source name of the conversion log events
	 * sent by fixAndLogInvalidPref.
	 */
	private static final String LOGID = "PreferenceManager";
	/**
	 * Start page forced for static users, both when their full preferences are loaded and when
	 * DEFAULT_PAGE is read on its own through loadUserLevelPreference.
	 */
	private static final String SUPPORT_DEFAULT_PAGE = EPMenuContent.USER_ACCOUNTS.name();

	/**
	 * Static, so it is shared by all instances; only loadServerPreferenceValues takes it, which
	 * serializes server-level loads, including those started inside user loads by the old-value
	 * conversions.
	 */
	private static final Object loadPreferenceLock = new Object();
	private String userId;
	private String groupId;
	private boolean doNotCache;
	private UserType preferencesLevel;
	/**
	 * After a load, holds one entry for every PreferenceEnum constant, each with this level's own
	 * value and the default inherited from the parent level; the getters below rely on that and do
	 * not check for a missing entry.
	 */
	private EnumMap<PreferenceEnum, PreferenceValues> values;
	/**
	 * Dirty flags set by set() and cleared only when save() finishes without an exception, so a
	 * failed save leaves them set and the next save retries the write.
	 */
	private boolean fileChanged;
	private boolean dbChanged; // Currently only the time zone is stored in DB
	/**
	 * Error flags reset at the start of each load and each save, so success() describes only the
	 * latest of those operations.
	 */
	private boolean xmlParseException;
	private boolean sqlException;
	private boolean unexpectedError;
	/**
	 * Rebuilt by each loadValues run: preferences whose inherited default held an old system
	 * marker and was replaced by the server value. Together with prefsWithOldSystemValue, it later
	 * decides how ICON_SCHEME is fixed when THEME was converted.
	 */
	private EnumSet<PreferenceEnum> parentPrefsWithOldSystemValue;
	private EnumSet<PreferenceEnum> prefsWithOldSystemValue;
	/**
	 * Preferences kept in the database, not in the preferences file; set() counts changes to these
	 * toward dbChanged instead of fileChanged.
	 */
	private EnumSet<PreferenceEnum> dbValueSet = EnumSet.of(PreferenceEnum.TIMEZONE);

	/**
	 * If preference has no default defined on any levels, this method returns
	 * a hard-coded default value.
	 * 
	 * @param preference The preference inside which is the information we want.
	 * @return The hardcoded default value associated with the preference.
	 */
	public static String getHardCodedDefaultValue(PreferenceEnum preference) {
		// Last fallback under the parent-level file value. loadValues calls this for every
		// PreferenceEnum constant, so a constant without a case here reaches the default branch
		// and throws, which makes every load fail.
		switch (preference) {
			case LANGUAGE:
				return "enUS";
			case TIMEZONE:
				return "USE_LOCATION";
			case THEME:
				// Derived from the system colour scheme's enum name in lower case, so it follows
				// that constant rather than a literal.
				return ThemeManagerBase.systemDefaultColorScheme.name().toLowerCase();
			case ICON_SCHEME:
				return new DefaultSkin().getDefaultFg();
			case DEFAULT_PAGE:
				// Depends on the server role at call time, so different server roles can give
				// different hard-coded start pages.
				return ServerRole.get().getDefaultPage().toString();
			case QV_THUMBNAIL_SIZE:
				return "64x64";
			case ANIMATIONS:
				return "500";
			case WORKLIST_AUTO_REFRESH:
				return  "true";
			case WORKLIST_POLLTIME:
				// Two lies inside the 2 to 30 range that fixWorklistPolltime accepts, so resetting
				// to this value always yields a valid setting.
				return  String.valueOf(2);
			case DASHBOARD_POLLTIME:
				return  String.valueOf(EvoDefaults.DASHBOARD_POLL_PERIOD_MS);
			case LOGOUT_CONFIRM:
				return "false";
			case MULTILINE_ICONS:
				return "true";
			case AUTO_OPEN:
				return "true";
			case DASHLET_AUTO_TOP:
				return "true";
			case BURN_MEDIA_TYPE:
				return "CD";
			case BURN_COMPRESSION:
				return "Uncompressed";
			case BURN_ADD_VIEWER:
				return "true";
			case BURN_OMIT_SR:
				return "false";
			case BURN_PROFILE_USER:
				return "";
			case VIEWER_VERSION:
				return IViewerVer.getDefaultValue();
			case WEBVIEWER_DOUBLECLICK_SPEED:
				return String.valueOf(500.0F);
			case WEBVIEWER_LONGCLICK_SPEED:
				return String.valueOf(500.0F);
			case WEBVIEWER_DYNAMIC_HELP:
				return String.valueOf(2);
			case WEBVIEWER_REPORTAREA_SIZE:
				return String.valueOf(30);
			case WEBVIEWER_SHOW_SCANNED:
				return String.valueOf(true);
			case WEBVIEWER_SHOW_ANNOTATIONS:
				return String.valueOf(true);
			case WEBVIEWER_POPUP_ANIMATION_SPEED:
				return String.valueOf(500);
			case WEBVIEWER_DEFAULT_LINKING:
				return String.valueOf(true);
			case WEBVIEWER_THUMBNAIL_PANEL:
				return String.valueOf(true);
			case WEBVIEWER_AUTOPOPULATE:
				return String.valueOf(true);
			case WEBVIEWER_DEFAULT_PANEL_COUNT:
				return String.valueOf(0);
			case WEBVIEWER_ENABLE_WINDOW_OPEN:
				return String.valueOf(false);
			case WEBVIEWER_BACKGROUND_COLOR:
				return "#000000";
			case WEBVIEWER_MENU_COLOR:
				return "#4c4c4c";
			case WEBVIEWER_TEXT_COLOR:
				return "#ffffff";
			case WEBVIEWER_IMAGE_OVERLAYS_COLOR:
				return "#00ffd8";
			case WEBVIEWER_ANNOTATION_DEFAULT_COLOR:
				return "#00ffd8";
			case WEBVIEWER_ANNOTATION_DEFAULT_SELECTED_COLOR:
				return "#ffffff";
			case WEBVIEWER_LAYOUT_GRID_MOVEMENT:
				return "#4c4c4c";
			case WEBVIEWER_LAYOUT_GRID_BACKGROUND:
				return "#b2b2b2";
			case WEBVIEWER_TYPE:
				return WebViewerTypeEnum.getDefaultValue();
			case DOCLEARMARKERS:
				return "true";
			case MARKERBEGIN:
				return "[[";
			case MARKEREND:
				return "]]";
			case LOGIN_IGNORED_USER_CONTACTS:
				return "";
			case LOGIN_LAST_USED_CONFIRM_DEST:
				return "";
			case WORKLIST_ATTACHMENT_ZOOM:
				return "0";
			case SHOW_RADIOLOGIST:
				return "true";
			case SHOW_TRANSCRIBER:
				return "false";
			case KEY_IMAGE_SIZE:
				return "128";
			default:
				// Logged before throwing so that the missing case shows in the error log even if a
				// caller catches the RuntimeException.
				Helper.ERRORLOG("Preference " + preference.name() + " has no hard coded system default value!");
				throw new RuntimeException("Missing harcd-coded default value to preference " + preference.name() + "!");
		}
	}

	/**
	 * Maps a preference to the key used to report its change. The level matters only for THEME:
	 * user and group changes share one key, and any other level, such as server, reports under the
	 * web server colour default key.
	 */
	public static ChangedValueKey getChangedValueKey(UserType level, PreferenceEnum preference) {
		switch (preference) {
			case LANGUAGE:
				return ChangedValueKey.PREFERENCE_LANGUAGE;

			case TIMEZONE:
				return ChangedValueKey.PREFERENCE_TIMEZONE;

			case THEME:
				if (UserType.USER.equals(level)) {
					return ChangedValueKey.PREFERENCE_THEME;
				} else if (UserType.GROUP.equals(level)) {
					return ChangedValueKey.PREFERENCE_THEME;
				} else {
					return ChangedValueKey.SERVER_WEBSERVER_COLORDEFAULT;
				}

			case ICON_SCHEME:
				return ChangedValueKey.PREFERENCE_ICONCOLOR;

			case DEFAULT_PAGE:
				return ChangedValueKey.PREFERENCE_STARTPAGE;

			case QV_THUMBNAIL_SIZE:
				return ChangedValueKey.PREFERENCE_THUMBNAILSIZE;

			case ANIMATIONS:
				return ChangedValueKey.PREFERENCE_ANIMATIONS;

			case WORKLIST_AUTO_REFRESH:
				return ChangedValueKey.PREFERENCE_WLAUTOREFRESH;

			case WORKLIST_POLLTIME:
				return ChangedValueKey.PREFERENCE_WLPOLLTIME;

			case DASHBOARD_POLLTIME:
				return ChangedValueKey.PREFERENCE_DASHBOARDPOLLTIME;

			case LOGOUT_CONFIRM:
				return ChangedValueKey.PREFERENCE_LOGOUTCONFIRM;

			case MULTILINE_ICONS:
				return ChangedValueKey.PREFERENCE_MULTILINEICONS;

			case AUTO_OPEN:
				return ChangedValueKey.PREFERENCE_AUTOOPEN;

			case DASHLET_AUTO_TOP:
				return ChangedValueKey.PREFERENCE_AUTOTOP;

			case BURN_MEDIA_TYPE:
				return ChangedValueKey.PREFERENCE_BURN_MEDIATYPE;

			case BURN_COMPRESSION:
				return ChangedValueKey.PREFERENCE_BURN_COMPRESSION;

			case BURN_ADD_VIEWER:
				return ChangedValueKey.PREFERENCE_BURN_ADDVIEWER;

			case BURN_OMIT_SR:
				return ChangedValueKey.PREFERENCE_BURN_OMITSR;

			case BURN_PROFILE_USER:
				return ChangedValueKey.PREFERENCE_BURN_PROFILEUSER;

			case VIEWER_VERSION:
				return ChangedValueKey.PREFERENCE_VIEWERVERSION;

			case WEBVIEWER_DOUBLECLICK_SPEED:
				return ChangedValueKey.PREFERENCE_WEBVIEWER_DOUBLECLICK_SPEED;

			case WEBVIEWER_LONGCLICK_SPEED:
				return ChangedValueKey.PREFERENCE_WEBVIEWER_LONGCLICK_SPEED;

			case WEBVIEWER_DYNAMIC_HELP:
				return ChangedValueKey.PREFERENCE_WEBVIEWER_DYNAMIC_HELP;

			case WEBVIEWER_REPORTAREA_SIZE:
				return ChangedValueKey.PREFERENCE_WEBVIEWER_REPORTAREA_SIZE;

			case WEBVIEWER_SHOW_SCANNED:
				return ChangedValueKey.PREFERENCE_WEBVIEWER_SHOW_SCANNED;

			case WEBVIEWER_SHOW_ANNOTATIONS:
				return ChangedValueKey.PREFERENCE_WEBVIEWER_SHOW_ANNOTATIONS;

			case WEBVIEWER_POPUP_ANIMATION_SPEED:
				return ChangedValueKey.PREFERENCE_WEBVIEWER_POPUP_ANIMATION_SPEED;

			case WEBVIEWER_DEFAULT_LINKING:
				return ChangedValueKey.PREFERENCE_WEBVIEWER_DEFAULT_LINKING;

			case WEBVIEWER_THUMBNAIL_PANEL:
				return ChangedValueKey.PREFERENCE_WEBVIEWER_THUMBNAIL_PANEL;

			case WEBVIEWER_AUTOPOPULATE:
				return ChangedValueKey.PREFERENCE_WEBVIEWER_AUTOPOPULATE;

			case WEBVIEWER_DEFAULT_PANEL_COUNT:
				return ChangedValueKey.PREFERENCE_WEBVIEWER_DEFAULT_PANEL_COUNT;

			case WEBVIEWER_ENABLE_WINDOW_OPEN:
				return ChangedValueKey.PREFERENCE_WEBVIEWER_ENABLE_WINDOW_OPEN;

			case WEBVIEWER_BACKGROUND_COLOR:
				return ChangedValueKey.PREFERENCE_WEBVIEWER_BACKGROUND_COLOR;

			case WEBVIEWER_MENU_COLOR:
				return ChangedValueKey.PREFERENCE_WEBVIEWER_MENU_COLOR;

			case WEBVIEWER_TEXT_COLOR:
				return ChangedValueKey.PREFERENCE_WEBVIEWER_TEXT_COLOR;

			case WEBVIEWER_IMAGE_OVERLAYS_COLOR:
				return ChangedValueKey.PREFERENCE_WEBVIEWER_IMAGE_OVERLAYS_COLOR;

			case WEBVIEWER_ANNOTATION_DEFAULT_COLOR:
				return ChangedValueKey.PREFERENCE_WEBVIEWER_ANNOTATION_DEFAULT_COLOR;

			case WEBVIEWER_ANNOTATION_DEFAULT_SELECTED_COLOR:
				return ChangedValueKey.PREFERENCE_WEBVIEWER_ANNOTATION_DEFAULT_SELECTED_COLOR;

			case WEBVIEWER_LAYOUT_GRID_MOVEMENT:
				return ChangedValueKey.PREFERENCE_WEBVIEWER_LAYOUT_GRID_MOVEMENT;

			case WEBVIEWER_LAYOUT_GRID_BACKGROUND:
				return ChangedValueKey.PREFERENCE_WEBVIEWER_LAYOUT_GRID_BACKGROUND;

			// WEBVIEWER_TYPE changes are reported under the same key as VIEWER_VERSION changes.
			case WEBVIEWER_TYPE:
				return ChangedValueKey.PREFERENCE_VIEWERVERSION;

			case DOCLEARMARKERS:
				return ChangedValueKey.PREFERENCE_REPORT_DELIMITER_CLEAR;

			case MARKERBEGIN:
				return ChangedValueKey.PREFERENCE_REPORT_DELIMITER_BEGIN;

			case MARKEREND:
				return ChangedValueKey.PREFERENCE_REPORT_DELIMITER_END;

			case LOGIN_IGNORED_USER_CONTACTS:
				return ChangedValueKey.PREFERENCE_LOGIN_IGNORED_USER_CONTACTS;

			case LOGIN_LAST_USED_CONFIRM_DEST:
				return ChangedValueKey.PREFERENCE_LOGIN_LAST_USED_CONFIRM_DEST;

			case WORKLIST_ATTACHMENT_ZOOM:
				return ChangedValueKey.PREFERENCE_WORKLIST_ATTACHMENT_ZOOM;

			case SHOW_RADIOLOGIST:
				return ChangedValueKey.PREFERENCE_REPORT_SHOW_RADIOLOGIST;

			case SHOW_TRANSCRIBER:
				return ChangedValueKey.PREFERENCE_REPORT_SHOW_TRANSCRIBER;

			case KEY_IMAGE_SIZE:
				return ChangedValueKey.PREFERENCE_REPORT_KEY_IMAGE_SIZE;

			default:
				// Unlike getHardCodedDefaultValue, an unmapped preference does not throw here; it
				// is logged and reported as UNKNOWN.
				Helper.ERRORLOG("Preference " + preference.name() + " has no logging changed value key! Logging as Unknown");
				return ChangedValueKey.UNKNOWN;
		}

	}

	/**
	 * Constructor. Access it through one of on the static loader methods.
	 * @param groupId Group ID to add group level info to the Preferences.
	 */
	private PreferenceManager(UserType level, String userId, String groupId, boolean doNotCache) {
		// The level chosen here decides which file save(), saveToFile() and proliferate() write,
		// and which old-marker conversions loadValues applies.
		this.preferencesLevel = level;
		this.userId = userId;
		this.groupId = groupId;
		this.doNotCache = doNotCache;
		fileChanged = false;
		dbChanged = false;
		// No load happens here; values stays null until one of the static loaders calls the
		// matching load method.
		resetErrorFlags();
	}

	public ChangedValueKey getChangedValueKey(PreferenceEnum preference) {
		// Uses the level this instance was loaded at, so a server-level instance reports THEME
		// changes under the web server colour key.
		return getChangedValueKey(preferencesLevel, preference);
	}

	/**
	 * Creates an instance from the server level preferences.
	 */
	public static PreferenceManager loadServerPreferences() {
		// Server level has no user or group, so both IDs are null and caching is always allowed.
		PreferenceManager pm = new PreferenceManager(UserType.SERVER_LEVEL_USER, null, null, false);
		pm.loadServerPreferenceValues();
		return pm;
	}

	/**
	 * Creates an instance from the specified group preferences.
	 * @param groupId The ID of the group
	 * @param doNotCache Do not cache the settings
	 */
	public static PreferenceManager loadGroupPreferences(String groupId, boolean doNotCache) {
		PreferenceManager pm = new PreferenceManager(UserType.GROUP, null, groupId, doNotCache);
		// The constructor stores the same groupId; it is passed again because the load method
		// takes its own parameters.
		pm.loadGroupPreferenceValues(groupId, doNotCache);
		return pm;
	}

	/**
	 * Creates an instance from the specified user preferences.
	 * @param userId The ID of the User 
	 * @param primaryGroupId The ID of the primary group of the user 
	 * @param doNotCache Do not cache the settings
	 */
	public static PreferenceManager loadUserPreferences(String userId, String primaryGroupId, boolean doNotCache) {
		PreferenceManager pm = new PreferenceManager(UserType.USER, userId, primaryGroupId, doNotCache);
		// Loads the primary group's file as defaults and the user's file and database entries as
		// values.
		pm.loadUserPreferenceValues(userId, primaryGroupId, doNotCache);
		// Static users always get the support start page in memory. set() may mark the file as
		// changed, but save() refuses static users, so this forced value is never written.
		if (ServiceContainer.getUserManager().isStaticUser(userId)) {
			pm.set(PreferenceEnum.DEFAULT_PAGE, SUPPORT_DEFAULT_PAGE);
		}
		return pm;
	}

	/**
	 * Overlays the user's WebViewerSettings database row onto the given preferences, so that row
	 * wins over the file. Only the first row is read; with no row the input is returned unchanged.
	 * A null column removes that tag through overwritePreference, so the file value is dropped and
	 * the default shows through. A null input grows into a new object only if some column is
	 * non-null.
	 */
	private static Preferences loadWebViewerSettingsFromDB(String userId, Preferences preferences)
			throws SQLException, OwnXMLParseException {
		String query = "SELECT * FROM WebViewerSettings WHERE USERID=?";

		try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query)) {
			sps.setStringArg(1, userId);

			try (ResultSet rs = sps.executeQuery()) {
				if (rs.next()) {
					preferences = overwritePreference(preferences, PreferenceEnum.WEBVIEWER_DOUBLECLICK_SPEED,
							rs.getString("DoubleClickSpeed"));
					preferences = overwritePreference(preferences, PreferenceEnum.WEBVIEWER_LONGCLICK_SPEED,
							rs.getString("LongClickSpeed"));
					preferences = overwritePreference(preferences, PreferenceEnum.WEBVIEWER_REPORTAREA_SIZE,
							rs.getString("ReportAreaSize"));
					preferences = overwritePreference(preferences, PreferenceEnum.WEBVIEWER_DYNAMIC_HELP,
							WebViewerDynamicHelp.getValidId(rs.getString("DynamicHelp")));
					preferences = overwritePreference(preferences, PreferenceEnum.WEBVIEWER_SHOW_SCANNED,
							rs.getString("ShowScannedDocuments"));
					preferences = overwritePreference(preferences, PreferenceEnum.WEBVIEWER_SHOW_ANNOTATIONS,
							rs.getString("ShowAnnotations"));
					preferences = overwritePreference(preferences, PreferenceEnum.WEBVIEWER_DEFAULT_LINKING,
							rs.getString("DefaultLinking"));
					preferences = overwritePreference(preferences, PreferenceEnum.WEBVIEWER_THUMBNAIL_PANEL,
							rs.getString("ThumbnailPanel"));
					preferences = overwritePreference(preferences, PreferenceEnum.WEBVIEWER_AUTOPOPULATE,
							rs.getString("Autopopulate"));
					preferences = overwritePreference(preferences, PreferenceEnum.WEBVIEWER_DEFAULT_PANEL_COUNT,
							rs.getString("DefaultPanelCount"));
					preferences = overwritePreference(preferences, PreferenceEnum.WEBVIEWER_ENABLE_WINDOW_OPEN,
							rs.getString("UseMultipleMonitors"));
					preferences = overwritePreference(preferences, PreferenceEnum.WEBVIEWER_BACKGROUND_COLOR,
							rs.getString("CBackground"));
					preferences = overwritePreference(preferences, PreferenceEnum.WEBVIEWER_MENU_COLOR,
							rs.getString("CMenu"));
					preferences = overwritePreference(preferences, PreferenceEnum.WEBVIEWER_TEXT_COLOR,
							rs.getString("CText"));
					preferences = overwritePreference(preferences, PreferenceEnum.WEBVIEWER_ANNOTATION_DEFAULT_COLOR,
							rs.getString("CAnnotationDefault"));
					preferences = overwritePreference(preferences, PreferenceEnum.WEBVIEWER_ANNOTATION_DEFAULT_SELECTED_COLOR,
							rs.getString("CAnnotationDefaultSelected"));
					preferences = overwritePreference(preferences, PreferenceEnum.WEBVIEWER_IMAGE_OVERLAYS_COLOR,
							rs.getString("CImageOverlay"));
					preferences = overwritePreference(preferences, PreferenceEnum.WEBVIEWER_LAYOUT_GRID_BACKGROUND,
							rs.getString("CLayoutGridBackground"));
					preferences = overwritePreference(preferences, PreferenceEnum.WEBVIEWER_LAYOUT_GRID_MOVEMENT,
							rs.getString("CLayoutGridMovement"));
				}
			}
		}
		return preferences;
	}

	/**
	 * Removes the user's database overlay after the file has been written, so the next load does
	 * not replace the saved file values with old database values. An SQLException is logged and
	 * swallowed, so the file save still counts.
	 */
	private static void deleteWebViewerSettingsFromDB(String userId) {
		String query = "DELETE FROM WebViewerSettings WHERE USERID=?";
		try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query)) {
			sps.setStringArg(1, userId);
			sps.executeUpdate();

		} catch (SQLException e) {
			Helper.defaultCatch(e);
			// We can still continue if there is an SQL exception.
		}
	}

	/**
	 * Loads current level preference. No parent level preferences are used (no group level and no defaults).
	 * @param preferenceKey preference field to load
	 * @return The preference value, or null if it cannot be loaded
	 */
	public static String loadUserLevelPreference(String userId, PreferenceEnum preferenceKey, boolean doNotCache) {
		// Checked before any file or database access, so static users get the support page even if
		// they have no preferences file.
		if (ServiceContainer.getUserManager().isStaticUser(userId) && PreferenceEnum.DEFAULT_PAGE.equals(preferenceKey)) {
			return SUPPORT_DEFAULT_PAGE;
		}

		try {
			// The time zone lives only in the database, so it is read directly, without a file
			// load.
			if (PreferenceEnum.TIMEZONE.equals(preferenceKey)) {
				return getUserTimezone(userId);
			} else {
				// Only this user's file is read: no primary group is passed, so group and default
				// values never appear in the result.
				Preferences currentLevelPreferences = ConfigIOPreferences.INSTANCE.loadUserPreferences(userId, null, false, doNotCache);
				if (currentLevelPreferences == null) {
					return null;
				}
				// Applies the same database overlay as a full user load, so a single read agrees
				// with the effective user-level value.
				currentLevelPreferences = loadWebViewerSettingsFromDB(userId, currentLevelPreferences);
				return currentLevelPreferences.getTagString(preferenceKey.getXmlTag());
			}
		} catch (OwnXMLParseException | SQLException e) {
			// Parse and SQL errors are logged and collapse into the null return, which callers
			// cannot tell apart from "not set".
			Helper.defaultCatch(e);
		}
		return null;
	}

	/**
	 * Overwrites the value for one field in the Preferences object
	 * 
	 * @param preferences the preferences object whose field we want to set
	 * @param preferenceKey the preference field we want to set
	 * @param value the value to set for the field. If set to null, the value is now deleted.
	 * @return The original Preferences object or a new one if the original is null and we have a value to set
	 * @throws OwnXMLParseException if it cannot set the value in the Preferences object
	 */
	private static Preferences overwritePreference(Preferences preferences, PreferenceEnum preferenceKey, String value)
	throws OwnXMLParseException {
		// The old tag is removed first so the add below never leaves two entries for one key; with
		// a null value this removal is the whole effect.
		if (preferences != null) {
			preferences.delete(preferenceKey.getXmlTag());
		}
		if (value != null) {
			// An object is only created when there is a value to store.
			if (preferences == null) {
				// Example: a null preferences and value "30" give a new object holding only that
				// tag, whereas null preferences and a null value stay null.
				preferences = new Preferences();
			}
			preferences.add(preferenceKey.getXmlTag(), new TagString(value));
		}
		return preferences;
	}

	/**
	 * Saves a single field value on user level.
	 * @param userId User ID
	 * @param preferenceKey key to save under
	 * @param value Value to save
	 */
	public static void saveUserLevelPreference(String userId, PreferenceEnum preferenceKey, String value) {
		// Static users have no preferences file of their own, so the save is refused with a log
		// entry and no exception.
		if (ServiceContainer.getUserManager().isStaticUser(userId)) {
			Helper.ERRORLOG("Called preference save on a static user (" + userId + ")! Static user preferences are not saved in file.");
			return;
		}
		try {
			if (PreferenceEnum.TIMEZONE.equals(preferenceKey)) {
				saveUserTimeZone(userId, value);
			} else {
				// Read with doNotCache set to true, so the edit starts from the file as it is now
				// and not from a cached copy that might be older.
				Preferences currentLevelPreferences = ConfigIOPreferences.INSTANCE.loadUserPreferences(userId, null, false, true);
				currentLevelPreferences = overwritePreference(currentLevelPreferences, preferenceKey, value);
				ConfigIOPreferences.INSTANCE.saveUserPreferences(userId, currentLevelPreferences);
				// Any database web viewer row is dropped after the file save, so a web viewer
				// value just written to the file is not masked by the database on the next load.
				deleteWebViewerSettingsFromDB(userId);
			}
		} catch (OwnXMLParseException | SQLException e) {
			Helper.defaultCatch(e);
		}
	}

	/**
	 * Returns the live map, so changes made through it bypass set() and are not tracked as dirty.
	 */
	public EnumMap<PreferenceEnum, PreferenceValues> getValues() {
		return values;
	}

	public PreferenceValues getValues(PreferenceEnum preference) {
		return values.get(preference);
	}

	public String getCurrentLevelValue(PreferenceEnum preference) {
		// Own level only; null means this level does not set the preference and inherits the
		// default.
		return values.get(preference).getValue();
	}

	public String getDefaultValue(PreferenceEnum preference) {
		return values.get(preference).getDefaultValue();
	}
	
	public String getEffectiveValue(PreferenceEnum preference) {
		// The merge of own value and default is done inside PreferenceValues, which this class
		// does not show.
		return values.get(preference).getEffectiveValue();
	}

	/**
	 * Get value for use in frontend and backend. When preference is viewer version, substitute value LATEST with actual Viewer Version.
	 */
	public String getResolvedValue(PreferenceEnum preference) {
		// Example: if the effective VIEWER_VERSION equals the LATEST marker, the newest matching
		// version name on the server is returned instead; if none matches, the result is null.
		String actualValue = values.get(preference).getEffectiveValue();
		if (PreferenceEnum.VIEWER_VERSION.equals(preference)) {
			if (DefaultValues.VIEWER_LATEST.getValue().equals(actualValue)) {
				actualValue = getLatestViewerVersion();
			}
		}
		return actualValue;
	}

	/**
	 * Set value to the specified field. This method marks preference as needed to be saved. Users which are load the Settings should call save to persist the new values.
	 * @param preference field to set
	 * @param value to set
	 */
	public void set(PreferenceEnum preference, String value) {
		// A preference's own-value comparison runs only while its store's flag is still clear;
		// once set, a flag stays set until save() clears it, so later edits back to the old value
		// do not undo it.
		if (dbValueSet.contains(preference) && !dbChanged) {
			// Values stored in the DB
			String oldValue = values.get(preference).getValue();
			// Null-aware comparison: null to "x" and "x" to null count as changes, and null to
			// null does not.
			if ((oldValue == null && value != null) || (oldValue != null && !oldValue.equals(value))) {
				dbChanged = true;
			}
		} else if (!fileChanged) {
			// Values stored in the file
			String oldValue = values.get(preference).getValue();
			if ((oldValue == null && value != null) || (oldValue != null && !oldValue.equals(value))) {
				fileChanged = true;
			}
		}
		// The value is stored even when it is unchanged; only the dirty flags depend on the
		// comparison.
		values.get(preference).setValue(value);
	}

	/**
	 * Writes an already-built Preferences object to this level's file without touching the dirty
	 * flags or the database. It is used by loadValues to persist corrected values. Failures are
	 * logged and recorded in the error flags, not thrown.
	 */
	private void saveToFile(Preferences prefs) {
		try {
			switch (preferencesLevel) {
				case DEFAULT:
					throw new EPException("Default preferences cannot be changed, they are read only!");
				case SERVER:
				case SERVER_LEVEL_USER:
					ConfigIOPreferences.INSTANCE.saveServerPreferences(prefs);
					break;
				case GROUP:
					ConfigIOPreferences.INSTANCE.saveGroupPreferences(groupId, prefs);
					break;
				case USER:
					ConfigIOPreferences.INSTANCE.saveUserPreferences(userId, prefs);
					break;
				default:
					throw new EPException("Save of " + preferencesLevel.name() + " level preferences is not implemented!");
			}
		} catch (EPException ex) {
			unexpectedError = true;
			Helper.defaultCatch(ex);
		} catch (OwnXMLParseException ex) {
			xmlParseException = true;
			Helper.defaultCatch(ex);
		}
	}

	/**
	 * Save the preferences in the File
	 * @return true if there was a change, false otherwise
	 */
	public boolean save() {
		// Static users are refused before the error flags are reset, so success() still reflects
		// the earlier load.
		if (UserType.USER.equals(preferencesLevel) && ServiceContainer.getUserManager().isStaticUser(userId)) {
			Helper.ERRORLOG("Called preference save on a static user (" + userId + ")! Static user preferences are not saved in file.");
			return false;
		}
		resetErrorFlags();
		try {
			switch (preferencesLevel) {
				case DEFAULT:
					throw new EPException("Default preferences cannot be changed, they are read only!");
				case SERVER:
				case SERVER_LEVEL_USER:
					if (fileChanged) {
						// Only preferences stored in the config XML with a non-null own value are
						// written, so inherited values never reach this level's file.
						ConfigIOPreferences.INSTANCE.saveServerPreferences(toPreferences(values));
					}
					break;
				case GROUP:
					if (fileChanged) {
						ConfigIOPreferences.INSTANCE.saveGroupPreferences(groupId, toPreferences(values));
					}
					if (dbChanged) {
						// Only the time zone is written to the database; a null value is stored as
						// an empty string, which the loaders read back as "not set".
						saveGroupTimeZone(groupId, values.get(PreferenceEnum.TIMEZONE).getValue());
					}
					break;
				case USER:
					if (fileChanged) {
						ConfigIOPreferences.INSTANCE.saveUserPreferences(userId, toPreferences(values));
						// The database overlay is removed only when the file was actually written.
						deleteWebViewerSettingsFromDB(userId);
					}
					if (dbChanged) {
						saveUserTimeZone(userId, values.get(PreferenceEnum.TIMEZONE).getValue());
					}
					break;
				default:
					throw new EPException("Save of " + preferencesLevel.name() + " level preferences is not implemented!");
			}
			// Returns true if there were changes
			if (fileChanged || dbChanged) {
				// If there was a change in a field, then clear those fields
				// so we are not actually writing again for those fields.
				fileChanged = false;
				dbChanged = false;
				// Reached only when every write above succeeded; any exception skips the flag
				// reset so the changes stay pending.
				return true;
			} else {
				return false;
			}
		} catch (EPException ex) {
			unexpectedError = true;
			Helper.defaultCatch(ex);
		} catch (OwnXMLParseException ex) {
			xmlParseException = true;
			Helper.defaultCatch(ex);
		} catch (SQLException ex) {
			sqlException = true;
			Helper.defaultCatch(ex);
		}
		// Reached only after an exception; a false return here means the save failed, not that
		// there was nothing to save.
		return false;
	}


	/**
	 * Fixes WorklistPolltime setting. Values outside the accepted range (2 to 30)
	 * or non-numeric values are reset to the hard-coded default.
	 *
	 * @param value WorklistPolltime value
	 * @return fixed WorklistPolltime
	 */
	private static String fixWorklistPolltime(String value) {
		// Null means "not set at this level" and is kept, so inheritance still works.
		if (value == null) {
			return null;
		}
		boolean resetToDefault = false;
		try {
			// Examples: "10" is kept, "45" and "1" are outside 2 to 30 and become "2", and "abc"
			// fails to parse and also becomes "2".
			int iWlPollTime = Integer.parseInt(value);
			if (iWlPollTime > 30 || iWlPollTime < 2) {
				resetToDefault = true;
			}
		} catch (NumberFormatException ex) {
			resetToDefault = true;
		}
		if (resetToDefault) {
			return getHardCodedDefaultValue(PreferenceEnum.WORKLIST_POLLTIME);
		} else {
			return value;
		}
	}

	/**
	 * Example: user "u1" with "45" fixed to "2" gives: Preference <tag> of user u1 has invalid
	 * value '45'. Converting it to '2'. Server-level instances are labelled "system".
	 */
	private String generateInvalidValueFixMessage(PreferenceEnum prefEnum, String invalidValue, String fixedValue) {
		StringBuilder sb = new StringBuilder("Preference " + prefEnum.getXmlTag() + " of ");
		if (UserType.USER.equals(preferencesLevel)) {
			sb.append("user " + userId + " ");
		} else if (UserType.GROUP.equals(preferencesLevel)) {
			sb.append("group " + groupId + " ");
		} else {
			sb.append("system ");
		}
		sb.append("has invalid value '" + invalidValue + "'. Converting it to '" + fixedValue + "'.");
		return sb.toString();
	}

	/**
	 * Only WORKLIST_POLLTIME and WEBVIEWER_DYNAMIC_HELP have validation; any other preference is
	 * logged and returned unchanged.
	 */
	private String getValidValue(PreferenceEnum pref, String value) {
		switch (pref) {
			case WORKLIST_POLLTIME:
				return fixWorklistPolltime(value);
			case WEBVIEWER_DYNAMIC_HELP:
				return WebViewerDynamicHelp.getValidId(value);
			default:
				Helper.ERRORLOG(LOGID, "NO VALIDATION IMPLEMENTED FOR " + pref.getXmlTag());
				return value;
		}
	}

	/**
	 * Fixes both the inherited default and the own value in place. A changed own value is logged
	 * through a newly created service session. Returns true only when that log event was sent, so
	 * only then does loadValues write the fix to the file; the in-memory value is corrected either
	 * way.
	 */
	private boolean fixAndLogInvalidPref(PreferenceEnum pref, PreferenceValues prefValues) {
		// The default is corrected without logging and is never saved, because it belongs to the
		// parent level.
		prefValues.setDefaultValue(getValidValue(pref, prefValues.getDefaultValue()));
		boolean toBeSaved = false;
		String value = prefValues.getValue();
		String validValue = getValidValue(pref, value);
		// A null own value is left alone even if validation maps it to something else, so an unset
		// preference stays inherited.
		if (value != null && !value.equals(validValue)) {
			try {
				UserManagerFacade um = (UserManagerFacade) Connector.getInstance().get((Caller) UserManagerFacade.Caller);
				// A service session is created just to supply the user ID and session ID that the
				// log event requires.
				Envelope envelope = LoginServiceToolbox.loginService(um, new ClassesKeystoreParam(), null);
				Session session = um.sessionSignatureCheck(envelope);
				LogToFileEvent logEvent = new LogToFileEvent(LOGID, EventType.CONV_USER_PREF, session.getUser().getUserId(), session.getSessionId());
				logEvent.setInformation(generateInvalidValueFixMessage(pref, value, validValue));
				LogToolbox.sendEvent(logEvent);
				toBeSaved = true;
			} catch (Exception e) {
				Helper.defaultCatch(e);
			}
			prefValues.setValue(validValue);
		}
		return toBeSaved;
	}

	/**
	 * At user level only, replaces an old "system" marker in a default (parent true) or an own
	 * value (parent false) with the server's effective value, and records which set the preference
	 * came from. Each match loads the server preferences again. Other levels get the value back
	 * unchanged.
	 */
	private String convertOldDefaultValues(PreferenceEnum preference, String defaultValue, boolean parent) {
		String actualDefaultValue = defaultValue;
		if (UserType.USER.equals(preferencesLevel)) {
			if ((PreferenceEnum.VIEWER_VERSION.equals(preference) && DefaultValues.VIEWER_SYSTEM.getValue().equals(actualDefaultValue))
					|| (PreferenceEnum.TIMEZONE.equals(preference) && DefaultValues.TIMEZONE_SERVER.getValue().equals(actualDefaultValue))
					|| DefaultValues.SYSTEM.getValue().equals(actualDefaultValue)) {
				if (parent) {
					parentPrefsWithOldSystemValue.add(preference);
				} else {
					prefsWithOldSystemValue.add(preference);
				}
				PreferenceManager serverPM = loadServerPreferences();
				actualDefaultValue = serverPM.getValues(preference).getEffectiveValue();
			}
		}
		return actualDefaultValue;
	}

	/**
	 * Converts old markers in this level's own value. A user's "group" marker becomes null, so the
	 * value is inherited from the group, and a "system" marker becomes the server value. A group's
	 * "system" marker becomes null, so the value is inherited from the server. Server-level values
	 * pass through unchanged.
	 */
	private String convertOldValues(PreferenceEnum preference, String value) {
		String actualValue = value;
			if (UserType.USER.equals(preferencesLevel)) {
				if ((PreferenceEnum.VIEWER_VERSION.equals(preference) && DefaultValues.VIEWER_GROUP.getValue().equals(actualValue))
						|| (PreferenceEnum.TIMEZONE.equals(preference) && DefaultValues.TIMEZONE_GROUP.getValue().equals(actualValue))
						|| DefaultValues.GROUP.getValue().equals(actualValue)) {
					actualValue = null;
				}
				// Runs after the group check, so a value already nulled there passes through
				// unchanged, since null matches no marker.
				actualValue = convertOldDefaultValues(preference, actualValue, false);
			} else if (UserType.GROUP.equals(preferencesLevel)) {
				if ((PreferenceEnum.VIEWER_VERSION.equals(preference) && DefaultValues.VIEWER_SYSTEM.getValue().equals(actualValue))
						|| (PreferenceEnum.TIMEZONE.equals(preference) && DefaultValues.TIMEZONE_SERVER.getValue().equals(actualValue))
						|| DefaultValues.SYSTEM.getValue().equals(actualValue)) {
					actualValue = null;
				}
			}
		return actualValue;
	}

	private EnumMap<PreferenceEnum, PreferenceValues> loadValues(Preferences defaultPreferences,
		Preferences currentLevelPreferences) {
		// Builds a fresh map each time, so a reload never keeps entries from an earlier load.
		EnumMap<PreferenceEnum, PreferenceValues> result = new EnumMap<PreferenceEnum, PreferenceValues >(PreferenceEnum.class);
		parentPrefsWithOldSystemValue = EnumSet.noneOf(PreferenceEnum.class);
		prefsWithOldSystemValue = EnumSet.noneOf(PreferenceEnum.class);
		// For each preference the default is built in layers: the hard-coded value first, then the
		// parent file value if present. The own value comes only from this level's preferences.
		for (PreferenceEnum pref : PreferenceEnum.values()) {
			PreferenceValues values = new PreferenceValues();
			values.setDefaultValue(getHardCodedDefaultValue(pref));
			if (defaultPreferences != null) {
				String defaultValue = defaultPreferences.getTagString(pref.getXmlTag());
				if (defaultValue != null) {
					values.setDefaultValue(convertOldDefaultValues(pref, defaultValue, true));
				}
			}
			if (currentLevelPreferences != null) {
				String loadedValue = currentLevelPreferences.getTagString(pref.getXmlTag());
				// When this level's file has no tag, the own value is set to null, which means the
				// preference is inherited.
				values.setValue(convertOldValues(pref, loadedValue));
			}
			result.put(pref, values);
		}
		boolean convertInvalidValue = false;
		// Writes the corrected polltime into the loaded file object so that saveToFile persists
		// it; this runs only when the conversion was logged.
		if (fixAndLogInvalidPref(PreferenceEnum.WORKLIST_POLLTIME, result.get(PreferenceEnum.WORKLIST_POLLTIME))) {
			try {
				currentLevelPreferences.setWorklistPolltime(result.get(PreferenceEnum.WORKLIST_POLLTIME).getValue());
				convertInvalidValue = true;
			} catch (OwnXMLParseException e) {
				Helper.defaultCatch(e);
			}
		}
		if (fixAndLogInvalidPref(PreferenceEnum.WEBVIEWER_DYNAMIC_HELP, result.get(PreferenceEnum.WEBVIEWER_DYNAMIC_HELP))) {
			try {
				currentLevelPreferences.setWebviewerDynamicHelp(result.get(PreferenceEnum.WEBVIEWER_DYNAMIC_HELP).getValue());
				convertInvalidValue = true;
			} catch (OwnXMLParseException e) {
				Helper.defaultCatch(e);
			}
		}
		// Saves at most once, even if both preferences were fixed.
		if (convertInvalidValue) {
			saveToFile(currentLevelPreferences);
		}

		// fix the icon color that's "system" on a user/group level
		// note: didn't include server level
		if (prefsWithOldSystemValue.contains(PreferenceEnum.THEME) || parentPrefsWithOldSystemValue.contains(PreferenceEnum.THEME)) {
			// A THEME converted from the old system marker takes the server's icon scheme along
			// with it, so the icon scheme does not stay paired with a theme that no longer
			// applies.
			PreferenceValues iconColor = result.get(PreferenceEnum.ICON_SCHEME);
			if (UserType.USER.equals(preferencesLevel)) {
				PreferenceManager serverPM = loadServerPreferences();
				String serverValue = serverPM.getValues(PreferenceEnum.ICON_SCHEME).getEffectiveValue();
				if (parentPrefsWithOldSystemValue.contains(PreferenceEnum.THEME)) {
					// A converted parent THEME replaces the inherited icon default with the
					// server's effective icon scheme.
					iconColor.setDefaultValue(serverValue);
				}
				if (prefsWithOldSystemValue.contains(PreferenceEnum.THEME)) {
					iconColor.setValue(serverValue);
				}
			} else if (UserType.GROUP.equals(preferencesLevel)) {
				if (prefsWithOldSystemValue.contains(PreferenceEnum.THEME)) {
					// At group level only the own value can have been converted. It is cleared so
					// the icon scheme is inherited from the server, just as the THEME marker was
					// turned into null by convertOldValues.
					iconColor.setValue(null);
				}
			}
		}

		return result;
	}

	/**
	 * Returns the user's time zone column from the access table, or null for a null or empty user
	 * ID or a missing row. Column names are resolved through the table broker at each call.
	 */
	private static String getUserTimezone(String userId) throws SQLException {
		String timezone = null;
		if (null != userId && !("".equals(userId))) {
			TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
			String dbTimezone = tb.getDbName("UTMZ");
			String dbUserId = tb.getDbName("USID");

			// Get the user's time zone
			StringBuilder query = new StringBuilder();
			query.append("SELECT ").append(dbTimezone);
			query.append(" FROM ").append(TableEnum.ACCESSTBL.getTableSQLName());
			query.append(" WHERE ").append(dbUserId).append("=?");

			try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query.toString())) {

				PreparedStatementBuilder psb = new PreparedStatementBuilder(sps);
				psb.add(userId);
				// Logs the statement with its argument filled in; the query itself still binds the
				// user ID as a parameter.
				Helper.DEBUG(LOGID, "query: " + psb.getStatementText(query.toString()));

				try (ResultSet rs = sps.executeQuery()) {
					if (rs.next()) {
						timezone = IMTypeUTMZ.getValueFromRS(rs, dbTimezone);
					}
				}
			}
		}
		return timezone;
	}

	/**
	 * Group counterpart of getUserTimezone: reads the time zone column of the groups table, with
	 * null for a null or empty ID or a missing row.
	 */
	private static String getGroupTimezone(String groupId) throws SQLException {
		String timezone = null;
		if (null != groupId && !("".equals(groupId))) {
			TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
			String dbTimezone = tb.getDbName("GRTZ");
			String dbGroupId = tb.getDbName("GRID");

			// Get the group's time zone
			StringBuilder query = new StringBuilder();
			query.append("SELECT ").append(dbTimezone);
			query.append(" FROM ").append(TableEnum.GROUPSTBL.getTableSQLName());
			query.append(" WHERE ").append(dbGroupId).append("=?");

			try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query.toString())) {

				PreparedStatementBuilder psb = new PreparedStatementBuilder(sps);
				psb.add(groupId);
				Helper.DEBUG(LOGID, "query: " + psb.getStatementText(query.toString()));

				try (ResultSet rs = sps.executeQuery()) {
					if (rs.next()) {
						timezone = IMTypeUTMZ.getValueFromRS(rs, dbTimezone);
					}
				}
			}
		}
		return timezone;
	}

	/**
	 * Updates the user's row in place; if no row matches, nothing changes and no error is raised.
	 * A null or empty ID only logs an error.
	 */
	private static void saveUserTimeZone(String userId, String timeZoneValue) throws SQLException {
		if (null != userId && !("".equals(userId))) {
			TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
			String dbTimezone = tb.getDbName("UTMZ");
			String dbUserId = tb.getDbName("USID");

			StringBuilder sqlCommand = new StringBuilder();
			sqlCommand.append("UPDATE ").append(TableEnum.ACCESSTBL.getTableSQLName()).append(" SET ");
			sqlCommand.append(dbTimezone).append("=?");
			sqlCommand.append(" WHERE ").append(dbUserId).append("=?");

			try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(sqlCommand.toString())) {

				PreparedStatementBuilder psb = new PreparedStatementBuilder(sps);
				// A null value is stored as empty string in the DB
				String timeZoneDbValue = timeZoneValue == null ? "" : timeZoneValue;
				// The order of the add calls must follow the placeholders: the time zone first for
				// SET, then the ID for WHERE.
				psb.add(timeZoneDbValue);
				psb.add(userId);
				Helper.DEBUG(LOGID, "SQL command: " + psb.getStatementText(sqlCommand.toString()));

				sps.executeUpdate();
			}
		} else {
			Helper.ERRORLOG("PreferencesToolbox.saveUserTimeZoneToDb was called with empty userId parameter!");
		}
	}

	/**
	 * Group counterpart of saveUserTimeZone, with the same null-to-empty conversion and the same
	 * parameter order.
	 */
	private static void saveGroupTimeZone(String groupId, String timeZoneValue) throws SQLException {
		if (null != groupId && !("".equals(groupId))) {
			TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
			String dbTimezone = tb.getDbName("GRTZ");
			String dbGroupId = tb.getDbName("GRID");

			StringBuilder sqlCommand = new StringBuilder();
			sqlCommand.append("UPDATE ").append(TableEnum.GROUPSTBL.getTableSQLName()).append(" SET ");
			sqlCommand.append(dbTimezone).append("=?");
			sqlCommand.append(" WHERE ").append(dbGroupId).append("=?");

			try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(sqlCommand.toString())) {

				PreparedStatementBuilder psb = new PreparedStatementBuilder(sps);
				// A null value is stored as empty string in the DB
				String timeZoneDbValue = timeZoneValue == null ? "" : timeZoneValue;
				psb.add(timeZoneDbValue);
				psb.add(groupId);
				Helper.DEBUG(LOGID, "SQL command: " + psb.getStatementText(sqlCommand.toString()));

				sps.executeUpdate();
			}
		} else {
			Helper.ERRORLOG("PreferencesToolbox.saveGroupTimeZoneToDb was called with empty groupId parameter!");
		}
	}

	/**
	 * Sets the server level timezone: the hard-coded default as default value
	 * and no current level value.
	 *
	 * @param prefValues the values object whose fields are overwritten
	 */
	private static void loadServerTimezoneIntoPref(PreferenceValues prefValues) {
		// The server level keeps no time zone of its own: the hard-coded default becomes the
		// default and the own value is cleared, whatever the files contained.
		String defaultTimezone = getHardCodedDefaultValue(PreferenceEnum.TIMEZONE);
		prefValues.setDefaultValue(defaultTimezone);
		prefValues.setValue(null);
	}

	private static Preferences loadGroupDefaultTimezone(String groupId, Preferences preferences)
			throws SQLException, OwnXMLParseException {
		// The server-file default for the time zone is replaced by the hard-coded one, so a
		// group's inherited time zone never comes from a file.
		String defaultValue = getHardCodedDefaultValue(PreferenceEnum.TIMEZONE);
		return overwritePreference(preferences, PreferenceEnum.TIMEZONE, defaultValue);
	}

	private static Preferences loadGroupTimezone(String groupId, Preferences preferences)
			throws SQLException, OwnXMLParseException {
		// An empty timezone in the DB is treated as not set (null)
		String value = null;
		// Overwriting with the appropriate group level value (current level)
		String currentlevelTimezone = getGroupTimezone(groupId);
		// Example: an empty string in the database yields null, which removes the tag so the group
		// inherits the default.
		if (currentlevelTimezone != null && !currentlevelTimezone.isEmpty()) {
			value = currentlevelTimezone;
		}
		return overwritePreference(preferences, PreferenceEnum.TIMEZONE, value);
	}

	private static Preferences loadUserDefaultTimezone(String userId, String primaryGroupId, Preferences preferences)
	throws SQLException, OwnXMLParseException {
		// Setting default value to hardcoded default
		String defaultValue = getHardCodedDefaultValue(PreferenceEnum.TIMEZONE);
		// Overwriting with the primary group's timezone if available
		String groupDefaultTimezone = getGroupTimezone(primaryGroupId);
		// Example: if the primary group's time zone is set in the database, it becomes the user's
		// default; if it is empty or missing, the hard-coded default is used.
		if (groupDefaultTimezone != null && !groupDefaultTimezone.isEmpty()) {
			defaultValue = groupDefaultTimezone;
		}
		return overwritePreference(preferences, PreferenceEnum.TIMEZONE, defaultValue);
	}

	private static Preferences loadUserTimezone(String userId, String primaryGroupId, Preferences preferences)
	throws SQLException, OwnXMLParseException {
		// An empty timezone in the DB is treated as not set (null)
		String value = null;
		// Overwriting with the appropriate user level value if available (current level)
		String currentlevelTimezone = getUserTimezone(userId);
		// An empty or missing database value removes the tag from the user's file data, so the
		// user inherits the group or default time zone.
		if (currentlevelTimezone != null && !currentlevelTimezone.isEmpty()) {
			value = currentlevelTimezone;
		}
		return overwritePreference(preferences, PreferenceEnum.TIMEZONE, value);
	}

	private EnumMap<PreferenceEnum, PreferenceValues> loadUserPreferenceValues(String userId, String primaryGroupId, boolean doNotCache) {
		resetErrorFlags();
		Preferences defaultPreferences = null;
		Preferences currentLevelPreferences = null;

		try {
			// The primary group's file is loaded as the source of defaults; the flag passed as
			// true, unlike the false in the next call, marks this as a parent-level read.
			defaultPreferences = ConfigIOPreferences.INSTANCE.loadGroupPreferences(primaryGroupId, true, doNotCache);
		} catch (OwnXMLParseException ex) {
			xmlParseException = true;
			Helper.defaultCatch(ex);
		}
		try {
			currentLevelPreferences = ConfigIOPreferences.INSTANCE.loadUserPreferences(userId, primaryGroupId, false, doNotCache);
		} catch (OwnXMLParseException ex) {
			xmlParseException = true;
			Helper.defaultCatch(ex);
		}
		// Each stage has its own try block, so a failure in one still lets the later stages and
		// loadValues run on whatever was loaded; the flags record what failed.
		try {
			defaultPreferences = loadUserDefaultTimezone(userId, primaryGroupId, defaultPreferences);
			// Runs after both files are loaded because it replaces their time zone tags with
			// database values.
			currentLevelPreferences = loadUserTimezone(userId, primaryGroupId, currentLevelPreferences);
		} catch (SQLException ex) {
			sqlException = true;
			Helper.defaultCatch(ex);
		} catch (OwnXMLParseException ex) {
			xmlParseException = true;
			Helper.defaultCatch(ex);
		}
		try {
			// Runs last among the loads, so web viewer values from the database win over the same
			// tags in the user's file.
			currentLevelPreferences = loadWebViewerSettingsFromDB(userId, currentLevelPreferences);
		} catch (SQLException ex) {
			sqlException = true;
			Helper.defaultCatch(ex);
		} catch (OwnXMLParseException ex) {
			xmlParseException = true;
			Helper.defaultCatch(ex);
		}
		// The instance field is replaced only after conversion and validation, so values is never
		// seen half-built.
		EnumMap<PreferenceEnum, PreferenceValues> result = loadValues(defaultPreferences, currentLevelPreferences);
		setValues(result);
		return result;
	}

	private EnumMap<PreferenceEnum, PreferenceValues> loadGroupPreferenceValues(String groupId, boolean doNotCache) {
		resetErrorFlags();
		Preferences defaultPreferences = null;
		Preferences currentLevelPreferences = null;
		try {
			// The server file serves as the group's defaults; the time zone default is then
			// replaced by the hard-coded one below.
			defaultPreferences = ConfigIOPreferences.INSTANCE.loadServerPreferences(true);
		} catch (OwnXMLParseException ex) {
			xmlParseException = true;
			Helper.defaultCatch(ex);
		}
		try {
			currentLevelPreferences = ConfigIOPreferences.INSTANCE.loadGroupPreferences(groupId, false, doNotCache);
		} catch (OwnXMLParseException ex) {
			xmlParseException = true;
			Helper.defaultCatch(ex);
		}
		try {
			defaultPreferences = loadGroupDefaultTimezone(groupId, defaultPreferences);
			currentLevelPreferences = loadGroupTimezone(groupId, currentLevelPreferences);
		} catch (SQLException ex) {
			sqlException = true;
			Helper.defaultCatch(ex);
		} catch (OwnXMLParseException ex) {
			xmlParseException = true;
			Helper.defaultCatch(ex);
		}
		EnumMap<PreferenceEnum, PreferenceValues> result = loadValues(defaultPreferences, currentLevelPreferences);
		setValues(result);
		return result;
	}

	private void setValues(EnumMap<PreferenceEnum, PreferenceValues> values) {
		this.values = values;
	}

	private EnumMap<PreferenceEnum, PreferenceValues> loadServerPreferenceValues() {
		// The whole load, including setValues, runs under the shared lock.
		synchronized (loadPreferenceLock) {
			resetErrorFlags();
			Preferences defaultPreferences = null;
			Preferences currentLevelPreferences = null;
			try {
				// The default file acts as the server's parent level.
				defaultPreferences = ConfigIOPreferences.INSTANCE.loadDefaultPreferences();
			}catch(OwnXMLParseException th) {
				xmlParseException = true;
				Helper.defaultCatch(th);
			}
			try {
				currentLevelPreferences = ConfigIOPreferences.INSTANCE.loadServerPreferences(false);
			}catch(OwnXMLParseException th) {
				xmlParseException = true;
				Helper.defaultCatch(th);
			}
			EnumMap<PreferenceEnum, PreferenceValues> result = loadValues(defaultPreferences, currentLevelPreferences);

			PreferenceValues timezoneValues = result.get(PreferenceEnum.TIMEZONE);
			// Applied after loadValues, so the server time zone comes from the hard-coded default
			// no matter what the files held.
			loadServerTimezoneIntoPref(timezoneValues);

			setValues(result);
			return result;
		}
	}

	/**
	 * Builds the file content from own values only: preferences not kept in the config XML, such
	 * as database-held ones, and null values are left out, so unset preferences stay inherited.
	 */
	private static Preferences toPreferences(EnumMap<PreferenceEnum, PreferenceValues> values) throws OwnXMLParseException {
		Preferences preferences = new Preferences();
		for (PreferenceEnum pref : PreferenceEnum.values()) {
			if (pref.isStoredInConfigXml()) {
				String value = values.get(pref).getValue();
				if (value != null) {
					preferences.add(pref.getXmlTag(), new TagString(value));
				}
			}
		}
		return preferences;
	}

	private void resetErrorFlags() {
		xmlParseException = false;
		sqlException = false;
		unexpectedError = false;
	}

	/**
	 * True only if the latest load or save raised no parse, SQL or unexpected error.
	 */
	public boolean success() {
		return !xmlParseException && !sqlException && !unexpectedError;
	}

	public static String getLatestViewerVersion() {
		// Picks the newest viewer by the third and fourth dotted numbers only. For example,
		// "1.3.8501.1" loses to "1.3.8501.2", and both lose to "1.3.9000.0". The first two parts
		// are matched but not compared. On a tie, the later name in the list wins because of >=.
		// Returns null when no name matches.
		List<String> files = DicomSrvToolbox.getViewerVersionsOnServer();
		// Matches versions like "1.3.8501.1"; names with a further trailing number part are skipped.
		Pattern versionPattern = Pattern.compile("^[1-9][0-9]*\\.[0-9]\\.([0-9]+)\\.([0-9]+)\\.*([0-9]*)$");
		int maxMajor = 0;
		int maxMinor = 0;
		String latestVersion = null;
		for (String name : files) {
			Matcher matcher = versionPattern.matcher(name);
			if (matcher.find()) {
				int major = Integer.parseInt(matcher.group(1));
				int minor = Integer.parseInt(matcher.group(2));
				// A non-empty third capture means the name had a fifth numeric part, such as
				// "1.3.8501.1.5", and that name is skipped.
				if (matcher.group(3).isEmpty() && (major > maxMajor || major == maxMajor && minor >= maxMinor)) {
					maxMajor = major;
					maxMinor = minor;
					latestVersion = name;
				}
			}
		}
		return latestVersion;
	}

	/**
	 * Passes this level's file to the proliferation step using the given session. A group resolves
	 * its file through the group's directory ID, and a user through the user ID.
	 */
	public void proliferate(Session session) {
		switch (preferencesLevel) {
			case DEFAULT:
				Helper.ERRORLOG("Default preferences cannot be changed, they are read only!");
				break;
			case SERVER:
			case SERVER_LEVEL_USER:
				ServerConfigReader.getServerLevelUserConfigFile().proliferate(session, ProliferateFileResource.ProliferateMode.NORMAL);
				break;
			case GROUP:
				String groupDirId = ConfigFiles.getGroupDirId(groupId);
				ServerConfigReader.getUserConfigFile(groupDirId).proliferate(session, ProliferateFileResource.ProliferateMode.NORMAL);
				break;
			case USER:
				ServerConfigReader.getUserConfigFile(userId).proliferate(session, ProliferateFileResource.ProliferateMode.NORMAL);
				break;
			default:
				Helper.ERRORLOG("Proliferation of " + preferencesLevel.name() + " level preferences is not implemented!");
		}
	}

	public static String loadDefaultPreference(PreferenceEnum pref) throws OwnXMLParseException {
		// The time zone is never read from the default file; the hard-coded value is always
		// returned.
		if (PreferenceEnum.TIMEZONE.equals(pref)) {
			return getHardCodedDefaultValue(pref);
		} else {
			String fileValue = null;
			try {
				// A parse error is logged and treated as "not in the file", so the hard-coded
				// value is returned and the declared exception is not thrown from here.
				fileValue = ConfigIOPreferences.INSTANCE.loadDefaultPreference(pref);
			}catch(OwnXMLParseException th) {
				Helper.defaultCatch(th);
			}
			if (fileValue != null) {
				return fileValue;
			} else {
				return getHardCodedDefaultValue(pref);
			}
		}
	}

	/**
	 * Reads one server preference. With composed true, a missing value falls back to the
	 * hard-coded default; with composed false, null is returned, meaning the server file does not
	 * set it.
	 */
	public static String loadServerPreference(PreferenceEnum pref, boolean composed) {
		if (PreferenceEnum.TIMEZONE.equals(pref)) {
			// As in loadDefaultPreference, the time zone is answered from the hard-coded default
			// without reading any file.
			return getHardCodedDefaultValue(pref);
		} else {
			String fileValue = null;
			try {
				fileValue = ConfigIOPreferences.INSTANCE.loadServerPreference(pref, composed);
			}catch(OwnXMLParseException th) {
				Helper.defaultCatch(th);
			}
			if (fileValue == null && composed) {
				return getHardCodedDefaultValue(pref);
			} else {
				return fileValue;
			}
		}
	}

	public String getUserId() {
		return userId;
	}

	public String getGroupId() {
		return groupId;
	}

	public boolean isDoNotCache() {
		return doNotCache;
	}

	public UserType getPreferencesLevel() {
		return preferencesLevel;
	}

	public boolean isFileChanged() {
		return fileChanged;
	}

	public boolean isDbChanged() {
		return dbChanged;
	}

	public boolean isXmlParseException() {
		return xmlParseException;
	}

	public boolean isSqlException() {
		return sqlException;
	}

	public boolean isUnexpectedError() {
		return unexpectedError;
	}

}
