/*
 * Loads, validates, edits and saves interface preferences for one level (server, group or user).
 * Each level's own values sit over defaults taken from its parent level, with hard-coded fallbacks
 * behind those. A static factory builds the instance and runs the level's loader. The loader reads
 * the parent and current XML config files, overlays timezones from the database and, for users,
 * legacy web viewer settings from a database-backed cache, then merges it all in loadValues into
 * one PreferenceValues pair per preference. Callers read values, change them with set, which marks
 * the file or the database store as dirty, and call save, which writes only the dirty store, while
 * parse, SQL and level errors during load and save are caught and kept in flags that success
 * reports.
 */
package com.calretro.pacs.preferences;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.types.ThemeManagerBase;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.PreparedStatementBuilder;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.datastructure.settings.PreferenceValues;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;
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
import com.calretro.pacs.toolbox.ClassesKeystoreParam;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.LoginServiceToolbox;
import com.calretro.pacs.toolbox.ServiceContainer;
import com.calretro.pacs.viewer.generate.generatedFiles.Preferences;
import com.calretro.pacs.viewer.reader.ConfigFiles;
import com.calretro.pacs.viewer.reader.ServerConfigReader;
import com.calretro.pacs.viewer.reader.configs.ConfigIOPreferences;
import com.calretro.rmisubstitute.call.proliferate.ProliferateFileResource;

import mellevex.imsession.IMEnv;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.types.enumeration.IMTypeUTMZ;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the merged preferences of one level for one user or group. The constructor is private, so
 * instances come from the static load methods, and the values map is filled before any of them
 * returns.
 */
public class PreferenceManager {
    private static final boolean debug          = false;
    private static final String  LOGID          = "PreferenceManager";
    /**
     * Start page imposed on static users: it replaces DEFAULT_PAGE after a user load, and
     * loadUserLevelPreference returns it without reading any file.
     */
    private static final String  SUPPORT_DEFAULT_PAGE = EPMenuContent.USER_ACCOUNTS.name();
    /**
     * Static, so one lock is shared by every instance and thread; fixAndSaveInvalid holds it while
     * it re-reads the stacked values from disk and rewrites the level's file.
     */
    private static final Object loadPreferenceLock = new Object();

    /**
     * Identity of the loaded level. userId is null for server and group managers, while groupId is
     * null for server managers and holds the primary group for user managers. save, saveToFile,
     * proliferate and the log message builder choose their target from these.
     */
    private String          userId;
    private String          groupId;
    private boolean         doNotCache;
    private UserType preferencesLevel;
    /**
     * One PreferenceValues per PreferenceEnum constant, built by loadValues. It is null until the
     * factory's loader runs, after which the getters and set look entries up without a null check.
     */
    private EnumMap<PreferenceEnum, PreferenceValues> values;
    /**
     * Dirty flag for preferences kept in the config XML, raised by set and cleared by a save that
     * wrote everything without an exception.
     */
    private boolean fileChanged;
    /**
     * Dirty flag for preferences kept in the database; in save the timezone is the one value
     * written for it.
     */
    private boolean dbChanged;
    //indicates problem with loading or saving because of xml parse error
    private boolean xmlParseException;
    //indicates problem with loading or saving because of sql error
    private boolean sqlException;
    //indicates a any other problem with loading or saving preferences
    private boolean unexpectedError;
    //contains the preferences where the parent had an old type "SYSTEM" or "SYSTEM_LEVEL_USER" default value
    private EnumSet<PreferenceEnum> parentPrefsWithOldSystemValue;
    //contains the preferences where the currently loaded level had an old type "SYSTEM" or "SYSTEM_LEVEL_USER" value
    private EnumSet<PreferenceEnum> prefsWithOldSystemValue;

    /**
     * Last-resort default for every preference, applied by loadValues before any file value, so a
     * PreferenceEnum constant without a case here makes every load throw. Several results are
     * computed at call time from other components (color scheme, skin, server role, viewer version
     * helpers). Numbers are turned into text with String.valueOf, so String.valueOf(500.0F) gives
     * "500.0" while String.valueOf(500) gives "500".
     */
    public static String getHardCodedDefaultValue(PreferenceEnum preference) {
        switch (preference) {
            case LANGUAGE: return "enUS";
            case TIMEZONE: return "USE_LOCATION";
            case THEME: return ThemeManagerBase.systemDefaultColorScheme.name().toLowerCase();
            case ICON_SCHEME: return (new DefaultSkin()).getDefaultFg();
            case DEFAULT_PAGE: return ServerRole.get().getDefaultPage().toString();
            case QV_THUMBNAIL_SIZE: return "64x64";
            case ANIMATIONS: return "500";
            case WORKLIST_AUTO_REFRESH: return "true";
            // Gives "2", which is the lower bound accepted by fixWorklistPolltime, so this
            // fallback passes that check.
            case WORKLIST_POLLTIME: return String.valueOf(2);
            case DASHBOARD_POLLTIME: return String.valueOf(EvoDefaults.DASHBOARD_POLL_PERIOD_MS);
            case LOGOUT_CONFIRM: return "false";
            case MULTILINE_ICONS: return "true";
            case AUTO_OPEN: return "true";
            case DASHLET_AUTO_TOP: return "true";
            case BURN_MEDIA_TYPE: return "CD";
            case BURN_COMPRESSION: return "Uncompressed";
            case BURN_ADD_VIEWER: return "true";
            case BURN_OMIT_SR: return "false";
            // An empty string is a real value here, unlike null, which in this class means the
            // level holds no value of its own (toPreferences and overwritePreference drop null
            // tags).
            case BURN_PROFILE_USER: return "";
            case VIEWER_VERSION: return IViewerVer.getDefaultValue();
            case WEBVIEWER_TYPE: return WebViewerTypeEnum.getDefaultValue();
            case WEBVIEWER_DOUBLECLICK_SPEED: return String.valueOf(500.0F);
            case WEBVIEWER_LONGCLICK_SPEED: return String.valueOf(500.0F);
            case WEBVIEWER_DYNAMIC_HELP: return String.valueOf(2);
            case WEBVIEWER_REPORTAREA_SIZE: return String.valueOf(30);
            case WEBVIEWER_SHOW_SCANNED: return String.valueOf(true);
            case WEBVIEWER_SHOW_ANNOTATIONS: return String.valueOf(true);
            case WEBVIEWER_POPUP_ANIMATION_SPEED: return String.valueOf(500);
            case WEBVIEWER_DEFAULT_LINKING: return String.valueOf(true);
            case WEBVIEWER_THUMBNAIL_PANEL: return String.valueOf(true);
            case WEBVIEWER_AUTOPOPULATE: return String.valueOf(true);
            case WEBVIEWER_DEFAULT_PANEL_COUNT: return String.valueOf(0);
            case WEBVIEWER_TRUNCATE_IMAGES: return String.valueOf(10);
            case WEBVIEWER_UNIFY_WL: return String.valueOf(false);
            case WEBVIEWER_ENABLE_WINDOW_OPEN: return String.valueOf(false);
            case WEBVIEWER_BACKGROUND_COLOR: return "#000000";
            case WEBVIEWER_MENU_COLOR: return "#4c4c4c";
            case WEBVIEWER_TEXT_COLOR: return "#ffffff";
            case WEBVIEWER_IMAGE_OVERLAYS_COLOR: return "#00ffd8";
            case WEBVIEWER_ANNOTATION_DEFAULT_COLOR: return "#00ffd8";
            case WEBVIEWER_ANNOTATION_DEFAULT_SELECTED_COLOR: return "#ffffff";
            case WEBVIEWER_LAYOUT_GRID_MOVEMENT: return "#4c4c4c";
            case WEBVIEWER_LAYOUT_GRID_BACKGROUND: return "#b2b2b2";
            case DOCLEARMARKERS: return "true";
            case MARKERBEGIN: return "[[";
            case MARKEREND: return "]]";
            case LOGIN_IGNORED_USER_CONTACTS: return "";
            case LOGIN_LAST_USED_CONFIRM_DEST: return "";
            case WORKLIST_ATTACHMENT_ZOOM: return "0";
            case SHOW_RADIOLOGIST: return "true";
            case SHOW_TRANSCRIBER: return "false";
            case KEY_IMAGE_SIZE: return "128";
            default:
                // Logged and then thrown, which aborts the whole load because loadValues calls
                // this for each preference.
                Helper.ERRORLOG("Preference " + preference.name() + " has no hard coded system default value!");
                throw new RuntimeException("Missing harcd-coded default value to preference " + preference.name() + "!");
        }
    }

    /**
     * gets the value key what is loged in case of change
     * @param level
     * @param preference
     * @return the corresponding ChangedValueKey
     */
    public static ChangedValueKey getChangedValueKey(UserType level, PreferenceEnum preference){
        // Maps a preference to the key under which its change is logged. The level matters only
        // for THEME: user and group changes log as a preference theme, and any other level logs as
        // the server color default. Preferences without a case log an error and fall back to
        // UNKNOWN instead of throwing, unlike getHardCodedDefaultValue.
        switch (preference) {
            case LANGUAGE: return ChangedValueKey.PREFERENCE_LANGUAGE;
            case TIMEZONE: return ChangedValueKey.PREFERENCE_TIMEZONE;
            case THEME:
                if (UserType.USER.equals(level)) {
                    return ChangedValueKey.PREFERENCE_THEME;
                } else if (UserType.GROUP.equals(level)) {
                    return ChangedValueKey.PREFERENCE_THEME;
                } else {
                    return ChangedValueKey.SERVER_WEBSERVER_COLORDEFAULT;
                }
            case ICON_SCHEME: return ChangedValueKey.PREFERENCE_ICONCOLOR;
            case DEFAULT_PAGE: return ChangedValueKey.PREFERENCE_STARTPAGE;
            case QV_THUMBNAIL_SIZE: return ChangedValueKey.PREFERENCE_THUMBNAILSIZE;
            case ANIMATIONS: return ChangedValueKey.PREFERENCE_ANIMATIONS;
            case WORKLIST_AUTO_REFRESH: return ChangedValueKey.PREFERENCE_WLAUTOREFRESH;
            case WORKLIST_POLLTIME: return ChangedValueKey.PREFERENCE_WLPOLLTIME;
            case DASHBOARD_POLLTIME: return ChangedValueKey.PREFERENCE_DASHBOARDPOLLTIME;
            case LOGOUT_CONFIRM: return ChangedValueKey.PREFERENCE_LOGOUTCONFIRM;
            case MULTILINE_ICONS: return ChangedValueKey.PREFERENCE_MULTILINEICONS;
            case AUTO_OPEN: return ChangedValueKey.PREFERENCE_AUTOOPEN;
            case DASHLET_AUTO_TOP: return ChangedValueKey.PREFERENCE_AUTOTOP;
            case BURN_MEDIA_TYPE: return ChangedValueKey.PREFERENCE_BURN_MEDIATYPE;
            case BURN_COMPRESSION: return ChangedValueKey.PREFERENCE_BURN_COMPRESSION;
            case BURN_ADD_VIEWER: return ChangedValueKey.PREFERENCE_BURN_ADDVIEWER;
            case BURN_OMIT_SR: return ChangedValueKey.PREFERENCE_BURN_OMITSR;
            case BURN_PROFILE_USER: return ChangedValueKey.PREFERENCE_BURN_PROFILEUSER;
            case VIEWER_VERSION: return ChangedValueKey.PREFERENCE_VIEWERVERSION;
            case WEBVIEWER_DOUBLECLICK_SPEED: return ChangedValueKey.PREFERENCE_WEBVIEWER_DOUBLECLICK_SPEED;
            case WEBVIEWER_LONGCLICK_SPEED: return ChangedValueKey.PREFERENCE_WEBVIEWER_LONGCLICK_SPEED;
            case WEBVIEWER_DYNAMIC_HELP: return ChangedValueKey.PREFERENCE_WEBVIEWER_DYNAMIC_HELP;
            case WEBVIEWER_REPORTAREA_SIZE: return ChangedValueKey.PREFERENCE_WEBVIEWER_REPORTAREA_SIZE;
            case WEBVIEWER_SHOW_SCANNED: return ChangedValueKey.PREFERENCE_WEBVIEWER_SHOW_SCANNED;
            case WEBVIEWER_SHOW_ANNOTATIONS: return ChangedValueKey.PREFERENCE_WEBVIEWER_SHOW_ANNOTATIONS;
            case WEBVIEWER_POPUP_ANIMATION_SPEED: return ChangedValueKey.PREFERENCE_WEBVIEWER_POPUP_ANIMATION_SPEED;
            case WEBVIEWER_DEFAULT_LINKING: return ChangedValueKey.PREFERENCE_WEBVIEWER_DEFAULT_LINKING;
            case WEBVIEWER_THUMBNAIL_PANEL: return ChangedValueKey.PREFERENCE_WEBVIEWER_THUMBNAIL_PANEL;
            case WEBVIEWER_AUTOPOPULATE: return ChangedValueKey.PREFERENCE_WEBVIEWER_AUTOPOPULATE;
            case WEBVIEWER_DEFAULT_PANEL_COUNT: return ChangedValueKey.PREFERENCE_WEBVIEWER_DEFAULT_PANEL_COUNT;
            case WEBVIEWER_ENABLE_WINDOW_OPEN: return ChangedValueKey.PREFERENCE_WEBVIEWER_ENABLE_WINDOW_OPEN;
            case WEBVIEWER_BACKGROUND_COLOR: return ChangedValueKey.PREFERENCE_WEBVIEWER_BACKGROUND_COLOR;
            case WEBVIEWER_MENU_COLOR: return ChangedValueKey.PREFERENCE_WEBVIEWER_MENU_COLOR;
            case WEBVIEWER_TEXT_COLOR: return ChangedValueKey.PREFERENCE_WEBVIEWER_TEXT_COLOR;
            case WEBVIEWER_IMAGE_OVERLAYS_COLOR: return ChangedValueKey.PREFERENCE_WEBVIEWER_IMAGE_OVERLAYS_COLOR;
            case WEBVIEWER_ANNOTATION_DEFAULT_COLOR: return ChangedValueKey.PREFERENCE_WEBVIEWER_ANNOTATION_DEFAULT_COLOR;
            case WEBVIEWER_ANNOTATION_DEFAULT_SELECTED_COLOR: return ChangedValueKey.PREFERENCE_WEBVIEWER_ANNOTATION_DEFAULT_SELECTED_COLOR;
            case WEBVIEWER_LAYOUT_GRID_MOVEMENT: return ChangedValueKey.PREFERENCE_WEBVIEWER_LAYOUT_GRID_MOVEMENT;
            case WEBVIEWER_LAYOUT_GRID_BACKGROUND: return ChangedValueKey.PREFERENCE_WEBVIEWER_LAYOUT_GRID_BACKGROUND;
            case DOCLEARMARKERS: return ChangedValueKey.PREFERENCE_REPORT_DELIMITER_CLEAR;
            case MARKERBEGIN: return ChangedValueKey.PREFERENCE_REPORT_DELIMITER_BEGIN;
            case MARKEREND: return ChangedValueKey.PREFERENCE_REPORT_DELIMITER_END;
            case LOGIN_IGNORED_USER_CONTACTS: return ChangedValueKey.PREFERENCE_LOGIN_IGNORED_USER_CONTACTS;
            case LOGIN_LAST_USED_CONFIRM_DEST: return ChangedValueKey.PREFERENCE_LOGIN_LAST_USED_CONFIRM_DEST;
            case WORKLIST_ATTACHMENT_ZOOM: return ChangedValueKey.PREFERENCE_WORKLIST_ATTACHMENT_ZOOM;
            case SHOW_RADIOLOGIST: return ChangedValueKey.PREFERENCE_REPORT_SHOW_RADIOLOGIST;
            case SHOW_TRANSCRIBER: return ChangedValueKey.PREFERENCE_REPORT_SHOW_TRANSCRIBER;
            case KEY_IMAGE_SIZE: return ChangedValueKey.PREFERENCE_REPORT_KEY_IMAGE_SIZE;
            default:
                Helper.ERRORLOG("Preference " + preference.name() + " has no logging changed value key! Logging as Unknown");
                return ChangedValueKey.UNKNOWN;
        }
    }

    /**
     * gets the changed value key for the current level
     * @param preference
     * @return the corresponding ChangedValueKey
     */
    public ChangedValueKey getChangedValueKey(PreferenceEnum preference){
        // Uses the level fixed at construction, so one manager always logs under the same key
        // family.
        return getChangedValueKey(preferencesLevel, preference);
    }
    
    /**
     * Only stores the identity and clears the dirty and error flags; values stays null until a
     * loader runs, which is why callers go through the load factories.
     */
    private PreferenceManager(UserType level, String userId, String groupId, boolean doNotCache) {
        preferencesLevel    = level;
        this.userId         = userId;
        this.groupId        = groupId;
        this.doNotCache     = doNotCache;
        fileChanged         = false;
        dbChanged           = false;
        resetErrorFlags();
    }

    public static PreferenceManager loadServerPreferences() {
        // Built at SERVER_LEVEL_USER rather than USER, so neither convertOldDefaultValues nor the
        // theme branch of loadValues, both limited to USER level, load the server preferences
        // again from inside this load.
        PreferenceManager pm = new PreferenceManager(UserType.SERVER_LEVEL_USER, null, null, false);
        pm.loadServerPreferenceValues();
        return pm;
    }

    public static PreferenceManager loadGroupPreferences(String groupId, boolean doNotCache) {
        PreferenceManager pm = new PreferenceManager(UserType.GROUP, null, groupId, doNotCache);
        pm.loadGroupPreferenceValues(groupId, doNotCache);
        return pm;
    }

    public static PreferenceManager loadUserPreferences(String userId, String primaryGroupId, boolean doNotCache) {
        // The primary group's file and timezone become this user's defaults.
        PreferenceManager pm = new PreferenceManager(UserType.USER, userId, primaryGroupId, doNotCache);
        pm.loadUserPreferenceValues(userId, primaryGroupId, doNotCache);
        // Static users always start on the support page. set may flag this as a change, but save
        // refuses to write for static users, so the change stays in memory.
        if (ServiceContainer.getUserManager().isStaticUser(userId)) {
            pm.set(PreferenceEnum.DEFAULT_PAGE, SUPPORT_DEFAULT_PAGE);
        }
        return pm;
    }

    /**
     * Fills DbPrefCache from the user's legacy web viewer record and records whether such a record
     * exists. A null result from the user manager is cached as false, so later loads skip the
     * database. Otherwise each returned entry is cached at USER level, and true is cached and
     * returned.
     */
    private static boolean loadWvFromDbToCache(String userId) throws SQLException {
        Helper.DEBUG(LOGID, "Load WebViewerSettings from database for " + userId);
        EnumMap<PreferenceEnum, String> preferences = ServiceContainer.getUserManager().loadUserDbWebviewerSettings(userId);
        if (preferences == null) {
            DbPrefCache.setWvInDb(userId, false);
            return false;
        } else {
            for (Map.Entry<PreferenceEnum, String> entry: preferences.entrySet()) {
                DbPrefCache.setDbCache(entry.getKey(), UserType.USER, userId, entry.getValue());
            }
            DbPrefCache.setWvInDb(userId, true);
            return true;
        }
    }

    /**
     * Overlays the cached legacy web viewer settings onto the user's file preferences. isWvInDb is
     * tri-state: null means the cache has not been asked yet and triggers a database load, and
     * true means each key in getWvKeys replaces the file value, a null cached value removing the
     * tag. The preferences object may be created or replaced, so callers must keep the returned
     * one.
     */
    private static Preferences loadWebViewerSettingsFromDB(String userId, Preferences preferences) throws SQLException, OwnXMLParseException {
        Boolean isWvInDb = DbPrefCache.isWvInDb(userId);
        if (isWvInDb == null) {
            isWvInDb = loadWvFromDbToCache(userId);
        }
        if (isWvInDb) {
            for (PreferenceEnum pref: DbPrefCache.getWvKeys()) {
                preferences = overwritePreference(preferences, pref, DbPrefCache.getDbCache(pref, UserType.USER, userId));
            }
        }
        return preferences;
    }

    /**
     * Runs after the user's file has been written, so the file becomes the single source. Caching
     * false stops later loads from laying the old database values over the new file.
     */
    private static void deleteWebViewerSettingsFromDB(String userId) {
        Helper.INFOLOG(LOGID, "Delete the legacy WebViewerSettings database record for " + userId);
        ServiceContainer.getUserManager().deleteUserDbWebviewerSettings(userId);
        DbPrefCache.setWvInDb(userId, false);
    }

    /**
     * Reads one user-level value without building a manager or applying defaults, so null means
     * either no own value or a failed read. TIMEZONE comes from the database through
     * getUserTimezone. Other keys come from the user file with the legacy web viewer overlay, and
     * parse and SQL errors are logged and turned into null.
     */
    public static String loadUserLevelPreference(String userId, PreferenceEnum preferenceKey, boolean doNotCache) {
        if (ServiceContainer.getUserManager().isStaticUser(userId)&& PreferenceEnum.DEFAULT_PAGE.equals(preferenceKey)) {
            return SUPPORT_DEFAULT_PAGE;
        } else {
            try {
                if (PreferenceEnum.TIMEZONE.equals(preferenceKey)) {
                    return PreferenceManager.getUserTimezone(userId);
                } else {
                    Preferences currentLevelPreferences = ConfigIOPreferences.INSTANCE.loadUserPreferences(userId, null, false, doNotCache);
                    if (currentLevelPreferences == null) {
                        return null;
                    }
                    // The overlay comes after the null check, so a user without a file gets null
                    // here even if a legacy database record exists.
                    currentLevelPreferences = loadWebViewerSettingsFromDB(userId, currentLevelPreferences);
                    return currentLevelPreferences.getTagString(preferenceKey.getXmlTag());
                }
            } catch (OwnXMLParseException | SQLException e) {
                Helper.defaultCatch(e);
                return null;
            }
        }
    }

    /**
     * Replaces one tag. The existing tag is removed first, so a null value leaves the preference
     * absent, which means the level inherits. A null preferences object is created only when there
     * is a value to add, so with both null the result is null. Example: "USE_LOCATION" on null
     * preferences returns a new object holding just that tag.
     */
    private static Preferences overwritePreference(Preferences preferences, PreferenceEnum preferenceKey, String value) throws OwnXMLParseException {
        if (preferences != null) {
            preferences.delete(preferenceKey.getXmlTag());
        }
        if (value != null) {
            if (preferences == null) {
                preferences = new Preferences();
            }
            preferences.add(preferenceKey.getXmlTag(), new TagString(value));
        }
        return preferences;
    }

    /**
     * Writes one user-level value straight to its store without a manager. TIMEZONE goes to the
     * database and the cache. Other keys are read fresh from the user file with the
     * doNotCache-position argument set to true, patched through overwritePreference and written
     * back. The legacy web viewer record is then deleted so it cannot override the new file value.
     */
    public static void saveUserLevelPreference(String userId, PreferenceEnum preferenceKey, String value) {
        if (ServiceContainer.getUserManager().isStaticUser(userId)) {
            Helper.ERRORLOG("Called preference save on a static user ("+ userId + ")! Static user preferences are not saved in file.");
        } else {
            try {
                if (PreferenceEnum.TIMEZONE.equals(preferenceKey)) {
                    PreferenceManager.saveUserTimeZone(userId, value);
                    DbPrefCache.setDbCache(preferenceKey, UserType.USER, userId, value);
                } else {
                    Preferences currentLevelPreferences = ConfigIOPreferences.INSTANCE.loadUserPreferences(userId, null, false, true);
                    currentLevelPreferences = overwritePreference(currentLevelPreferences, preferenceKey, value);
                    ConfigIOPreferences.INSTANCE.saveUserPreferences(userId, currentLevelPreferences);
                    
                    deleteWebViewerSettingsFromDB(userId);
                }
            } catch (OwnXMLParseException | SQLException e) {
                Helper.defaultCatch(e);
            }
        }
    }

    /**
     * Returns the live map, so changing its entries directly skips set and leaves the dirty flags
     * untouched.
     */
    public EnumMap<PreferenceEnum, PreferenceValues> getValues(){
        return values;
    }

    public PreferenceValues getValues(PreferenceEnum preference){
        return values.get(preference);
    }

    /**
     * The level's own value, null when it inherits; getDefaultValue returns what came from the
     * parent level, and getEffectiveValue what PreferenceValues derives from the two.
     */
    public String getCurrentLevelValue(PreferenceEnum preference){
        return values.get(preference).getValue();
    }

    public String getDefaultValue(PreferenceEnum preference){
        return values.get(preference).getDefaultValue();
    }

    public String getEffectiveValue(PreferenceEnum preference){
        return values.get(preference).getEffectiveValue();
    }

    /**
     * Same as getEffectiveValue, except that the VIEWER_LATEST marker is replaced by the newest
     * viewer version found on the server, which is null when no installed name matches.
     */
    public String getResolvedValue(PreferenceEnum preference){
        String actualValue = values.get(preference).getEffectiveValue();
        if (PreferenceEnum.VIEWER_VERSION.equals(preference) && DefaultValues.VIEWER_LATEST.getValue().equals(actualValue)) {
            actualValue = PreferenceManager.getLatestViewerVersion();
        }
        return actualValue;
    }

    /**
     * Flags a change only if the new value differs, with null counted as a value: null to "x", "x"
     * to null and "x" to "y" are changes, while null to null and "x" to "x" are not.
     * Database-stored preferences raise dbChanged, and the rest go to the fileChanged check. Once
     * a flag is set its comparison is skipped. The new value is stored in every case.
     */
    public void set (PreferenceEnum preference, String value){
            //Set dbChanged if it's not and the preference is to be stored in the db and the new value is different than the old one.    
            if (!preference.isStoredInConfigXml() && !dbChanged) {
                String oldValue = values.get(preference).getValue();
                if (oldValue == null && value != null ||
                    oldValue != null && !oldValue.equals(value)) {
                    dbChanged = true;
                }
            //Set fileChanged if it's not and the preference is to be stored in the file and the new value is different than the old one.            
            } else if (!fileChanged) {
                String oldValue = values.get(preference).getValue();
                if (oldValue == null && value != null ||
                    oldValue != null && !oldValue.equals(value)) {
                    fileChanged = true;
                }
            }
            values.get(preference).setValue(value);
    }

    /**
     * Saves the preferences to the config file.
     * @param prefs
     */
    private void saveToFile(Preferences prefs) {
        // Writes a whole Preferences object to the current level's file regardless of the dirty
        // flags; fixAndSaveInvalid uses it while loading. A read-only or unknown level sets
        // unexpectedError and a parse error sets xmlParseException, and nothing is thrown to the
        // caller.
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
            } //end switch
        } catch (EPException ex) {
            unexpectedError = true;
            Helper.defaultCatch(ex);
        } catch (OwnXMLParseException ex) {
            xmlParseException = true;
            Helper.defaultCatch(ex);
        }
    }

    /**
     * Writes only the stores whose dirty flag is set and returns true only when something was
     * written; with no changes it returns false while success() stays true. On an exception the
     * dirty flags remain set, so a later call writes again, and the matching error flag is raised.
     * Static users are refused before the error flags are reset, so success() then still reports
     * the previous operation.
     */
    public boolean save() {
        if (UserType.USER.equals(preferencesLevel) && ServiceContainer.getUserManager().isStaticUser(userId)) {
            Helper.ERRORLOG("Called preference save on a static user ("+ userId + ")! Static user preferences are not saved in file.");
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
                        // toPreferences rebuilds the content from the in-memory values, so the
                        // level's whole file is replaced, not patched.
                        ConfigIOPreferences.INSTANCE.saveServerPreferences(toPreferences(values));
                    }
                    break;
                case GROUP:
                    if (fileChanged) {
                        ConfigIOPreferences.INSTANCE.saveGroupPreferences(groupId, toPreferences(values));
                    }
                    if (dbChanged) {
                        // The own value is written, which is null when the group inherits;
                        // saveGroupTimeZone stores that null as an empty string.
                        String newValue = values.get(PreferenceEnum.TIMEZONE).getValue();
                        saveGroupTimeZone(groupId, newValue);
                        DbPrefCache.setDbCache(PreferenceEnum.TIMEZONE, UserType.GROUP, groupId, newValue);
                    }
                    break;
                case USER:
                    if (fileChanged) {
                        ConfigIOPreferences.INSTANCE.saveUserPreferences(userId, toPreferences(values));

                        // Once the file holds the web viewer values, the legacy database record is
                        // removed so it cannot override them on the next load.
                        deleteWebViewerSettingsFromDB(userId);
                    }
                    if (dbChanged) {
                        String newValue = values.get(PreferenceEnum.TIMEZONE).getValue();
                        saveUserTimeZone(userId, newValue);
                    }
                    break;
                default:
                    throw new EPException("Save of " + preferencesLevel.name() + " level preferences is not implemented!");
            } //end switch
            // Both dirty flags are cleared together only after every write in the switch
            // completed.
            if (fileChanged || dbChanged) {
                fileChanged = false;
                dbChanged = false;
                return true;
            } else {
                return false;
            }
        } catch (EPException ex) {
            unexpectedError = true;
            Helper.defaultCatch(ex);
            return false;
        } catch (OwnXMLParseException ex) {
            xmlParseException = true;
            Helper.defaultCatch(ex);
            return false;
        } catch (SQLException ex) {
            sqlException = true;
            Helper.defaultCatch(ex);
            return false;
        }
    }

    /**
     * Checks if the given period is valid and if not, gives back the default value.
     * @param value The period value to check.
     * @return The passed value if it was valid, else the default value.
     */
    private static String fixWorklistPolltime(String value) {
        // Accepts whole numbers from 2 to 30 inclusive. "15" is kept, while "45", "1" and "abc"
        // all become the hard-coded default "2". null passes through so an absent value stays
        // absent.
        if (value == null) {
            return null;
        }
        boolean resetToDefault = false;
        try {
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
     * Builds the text logged for a corrected value. For user u1 with 45 turned into 2 it reads:
     * Preference <tag> of user u1 has invalid value '45'. Converting it to '2'. Server and any
     * level other than user or group are called system.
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
     * Returns the valid value to the pref handling old (to be changed) values as well.
     * @param pref preference to be validated
     * @param value to be validated
     * @return The fixed value if the previous was invalid, the previous one else.
     */
    private static String getValidValue(PreferenceEnum pref, String value) {
        // Only WORKLIST_POLLTIME and WEBVIEWER_DYNAMIC_HELP are checked here; any other preference
        // returns unchanged with an error log, so new checks need a case here and a call in
        // fixAndSaveInvalid.
        switch (pref) {
            case WORKLIST_POLLTIME:
                return fixWorklistPolltime(value);
            case WEBVIEWER_DYNAMIC_HELP:
                return WebViewerDynamicHelp.getValidId(value);
            default: //not yet implemented. returns the original value.
                Helper.ERRORLOG(LOGID, "NO VALIDATION IMPLEMENTED FOR " + pref.getXmlTag());
                return value;
        }
    }

    /**
     * Sets valid value instead of the invalid currently loaded value.
     * @param pref preference to be validated
     * @param prefValues preference values to be changed
     * @return log if it was invalid and is set to valid, null else.
     */
    private String fixInvalidPref(PreferenceEnum pref, PreferenceValues prefValues) {
        // The inherited default is corrected silently, while a change to the level's own value is
        // applied and reported through the returned message. A null own value is never reported,
        // because it means the level inherits.
        prefValues.setDefaultValue(getValidValue(pref, prefValues.getDefaultValue()));
        String fixInfo = null;
        String value = prefValues.getValue();
        String validValue = PreferenceManager.getValidValue(pref, value);
        if (value != null && !value.equals(validValue)) {
            fixInfo = generateInvalidValueFixMessage(pref, value, validValue);
            prefValues.setValue(validValue);
        }
        return fixInfo;
    }

    /**
     * Converts an old pref system default value to the effective server level value.
     * @param preference the selected pref from which is the default came
     * @param defaultValue value of the pref to be converted
     * @param parent true if it is about a parent preference value loading
     * @return converted default value if old value was used, the original one else
     */
    private String convertOldDefaultValues(PreferenceEnum preference, String defaultValue, boolean parent) {
        // Acts only at USER level. A legacy SYSTEM-type marker (the generic one, or the viewer or
        // timezone specific one) is replaced by the server's effective value. The preference is
        // recorded in the parent or own set so loadValues can adjust the icon color afterwards.
        // Each conversion builds a full server manager, so a file with several markers loads the
        // server preferences several times.
        String actualDefaultValue = defaultValue;
        //if it is a preference that has specific old SYSTEM attribute value it is loaded as SYSTEM_LEVEL_USER 
        if (UserType.USER.equals(preferencesLevel) &&
            (PreferenceEnum.VIEWER_VERSION.equals(preference) && DefaultValues.VIEWER_SYSTEM.getValue().equals(actualDefaultValue) ||
            PreferenceEnum.TIMEZONE.equals(preference) && DefaultValues.TIMEZONE_SERVER.getValue().equals(actualDefaultValue) ||
            DefaultValues.SYSTEM.getValue().equals(actualDefaultValue))) {
            if(parent) {
                parentPrefsWithOldSystemValue.add(preference);
            } else {
                prefsWithOldSystemValue.add(preference);
            }
            //the default value for the pref is loaded instead of SYSTEM_LEVEL_USER
            PreferenceManager serverPM = PreferenceManager.loadServerPreferences();
            actualDefaultValue = serverPM.getValues(preference).getEffectiveValue();
        }
        return actualDefaultValue;
    }

    /**
     * Converts an old pref user level value to hard coded default ("user doesn't have its own value" state)
     * @param preference the selected pref from which is the default came
     * @param value value of the pref to be converted
     * @return converted value in case the previous was invalid, the original one else
     */
    private String convertOldValues(PreferenceEnum preference, String value) {
        // Turns legacy markers in the level's own value into the inherit state, null. At USER
        // level, GROUP markers become null, and SYSTEM markers are then replaced by the server
        // value through convertOldDefaultValues with parent false. At GROUP level, SYSTEM markers
        // become null, and server-level values pass unchanged.
        String actualValue = value;
        if (UserType.USER.equals(preferencesLevel)) {
            //if it is a preference that has specific old GROUP-type attribute value it is replaced with the hardcoded default value
            if ((PreferenceEnum.VIEWER_VERSION.equals(preference) && DefaultValues.VIEWER_GROUP.getValue().equals(actualValue) ||
                PreferenceEnum.TIMEZONE.equals(preference) && DefaultValues.TIMEZONE_GROUP.getValue().equals(actualValue) ||
                DefaultValues.GROUP.getValue().equals(actualValue))){
                actualValue = null;
            }
            actualValue = convertOldDefaultValues(preference, actualValue, false);
        } else if (UserType.GROUP.equals(preferencesLevel)) {
            //if it is a preference that has specific old SYSTEM attribute value it is replaced with the hardcoded default value
            if ((PreferenceEnum.VIEWER_VERSION.equals(preference) && DefaultValues.VIEWER_SYSTEM.getValue().equals(actualValue) ||
                PreferenceEnum.TIMEZONE.equals(preference) && DefaultValues.TIMEZONE_SERVER.getValue().equals(actualValue) ||
                DefaultValues.SYSTEM.getValue().equals(actualValue))){
                actualValue = null;
            }
        }   
        return actualValue;
    }

    /**
     * Validates the two checked preferences and writes each corrected own value back into the
     * loaded XML object. That object is persisted only if the stacked values now on disk still
     * differ from it. The reload, comparison and write run under the shared static lock, so two
     * loads correcting the same file do not both rewrite it. Each correction is then logged as a
     * CONV_USER_PREF event, and a failing login or send is only logged.
     */
    private void fixAndSaveInvalid(Preferences currentLevelPreferences, EnumMap<PreferenceEnum, PreferenceValues> result) {
        String wlpolltimeFixInfo = fixInvalidPref(PreferenceEnum.WORKLIST_POLLTIME, result.get(PreferenceEnum.WORKLIST_POLLTIME));
        if (wlpolltimeFixInfo != null) {
            try {
                // Keeps the XML object in line with the corrected map, since that object is what
                // saveToFile writes.
                currentLevelPreferences.setWorklistPolltime(result.get(PreferenceEnum.WORKLIST_POLLTIME).getValue());
            } catch (OwnXMLParseException e) {
                Helper.defaultCatch(e);
            }
        }
        String dynhelpFixInfo = fixInvalidPref(PreferenceEnum.WEBVIEWER_DYNAMIC_HELP, result.get(PreferenceEnum.WEBVIEWER_DYNAMIC_HELP));
        if (dynhelpFixInfo != null) {
            try {
                currentLevelPreferences.setWebviewerDynamicHelp(result.get(PreferenceEnum.WEBVIEWER_DYNAMIC_HELP).getValue());
            } catch (OwnXMLParseException e) {
                Helper.defaultCatch(e);
            }
        }
        //save if anything was fixed
        if (wlpolltimeFixInfo != null || dynhelpFixInfo != null) {
            synchronized (loadPreferenceLock) {
                try {
                    //Getting the stacked worklist poll time preference value 
                    String reloadedWlpolltime = ConfigIOPreferences.INSTANCE.loadSimplePreference(preferencesLevel, PreferenceEnum.WORKLIST_POLLTIME, userId, groupId);
                    //Getting the stacked dynamic help id preference value
                    String reloadedDynHelp = ConfigIOPreferences.INSTANCE.loadSimplePreference(preferencesLevel, PreferenceEnum.WEBVIEWER_DYNAMIC_HELP, userId, groupId);
                    //If the reloaded pref values are still different from the fixed ones, it's safe to save the fixed ones
                    if (LogToolbox.isValueChanged(currentLevelPreferences.getWorklistPolltime(), reloadedWlpolltime) ||
                        LogToolbox.isValueChanged(currentLevelPreferences.getWebviewerDynamicHelp(), reloadedDynHelp)) {
                        // saveToFile picks the file from this manager's level, userId and groupId,
                        // matching the level the object was loaded from.
                        saveToFile(currentLevelPreferences);
                        try {
                            UserManagerFacade um = ServiceContainer.getUserManager();
                            // The events need a user id and a session id, taken here from a
                            // service login checked through sessionSignatureCheck.
                            Envelope envelope = LoginServiceToolbox.loginService(um, new ClassesKeystoreParam(), null);
                            Session session = um.sessionSignatureCheck(envelope);

                            if (wlpolltimeFixInfo != null) {
                                // Each corrected preference gets its own event carrying its
                                // message.
                                LogToFileEvent logEvent = new LogToFileEvent(LOGID, EventType.CONV_USER_PREF, session.getUser().getUserId(), session.getSessionId());
                                logEvent.setInformation(wlpolltimeFixInfo);
                                LogToolbox.sendEvent(logEvent);
                            }
                            if (dynhelpFixInfo != null) {
                                LogToFileEvent logEvent = new LogToFileEvent(LOGID, EventType.CONV_USER_PREF, session.getUser().getUserId(), session.getSessionId());
                                logEvent.setInformation(dynhelpFixInfo);
                                LogToolbox.sendEvent(logEvent);
                            }
                        } catch (Exception e) {
                            Helper.defaultCatch(e);
                        }
                    }
                } catch (OwnXMLParseException e) {
                    Helper.defaultCatch(e);
                }
            }
        }
    }

    /**
     * Builds the merged map per preference in order: hard-coded default, the parent file's value
     * as default after legacy conversion, then the own file value after legacy conversion.
     * Validation and the icon color adjustment follow. Example: a user file with WORKLIST_POLLTIME
     * "45" starts from default "2", may take the group's value as default, and ends with own value
     * "2" after fixAndSaveInvalid. Both legacy-marker sets are recreated on each call, so they
     * describe only the latest load.
     */
    private EnumMap<PreferenceEnum, PreferenceValues> loadValues(Preferences defaultPreferences, Preferences currentLevelPreferences){
        EnumMap<PreferenceEnum, PreferenceValues> result = new EnumMap<>(PreferenceEnum.class);
        parentPrefsWithOldSystemValue = EnumSet.noneOf(PreferenceEnum.class);
        prefsWithOldSystemValue       = EnumSet.noneOf(PreferenceEnum.class);
        // Every PreferenceEnum constant passes through getHardCodedDefaultValue, which has a case
        // for each.
        for (PreferenceEnum pref : PreferenceEnum.values()){
            // Local pair for one preference; it shadows the values field, which is set only after
            // the whole map is built.
            PreferenceValues values = new PreferenceValues();

            // Load default values from file
            //We need the default preferences value anyway! If cannot read default pref level file, 
            // at least the hard coded preference defaults are used.
            values.setDefaultValue(getHardCodedDefaultValue(pref));
            // A missing or unreadable parent file leaves the hard-coded default in place.
            if (defaultPreferences != null) {
                String defaultValue = defaultPreferences.getTagString(pref.getXmlTag());
                if (defaultValue != null) {
                    //convert old (to be changed) default value
                    values.setDefaultValue(convertOldDefaultValues(pref, defaultValue, true));
                }
            }
            // Load current level values from file
            if(currentLevelPreferences != null) {
                // A missing tag gives null, which conversion keeps as null, leaving the level
                // inheriting the default.
                String loadedValue = currentLevelPreferences.getTagString(pref.getXmlTag());
                //convert old (to be changed) values
                values.setValue(convertOldValues(pref, loadedValue));
            }
            result.put(pref, values);
        }
        // Must run after the loop, since it reads the WORKLIST_POLLTIME and WEBVIEWER_DYNAMIC_HELP
        // entries from result.
        fixAndSaveInvalid(currentLevelPreferences, result);
        //Resetting the icon color to its default if the theme value became 
        //"system default" and the icon color has been using the old default value.
        if (prefsWithOldSystemValue.contains(PreferenceEnum.THEME) 
                || parentPrefsWithOldSystemValue.contains(PreferenceEnum.THEME)) {
            PreferenceValues iconColor = result.get(PreferenceEnum.ICON_SCHEME);
            if (UserType.USER.equals(preferencesLevel)) {
                //if at least one of the theme values is changed to "system default" then the icon color value
                // is set to the new server default value (only at user level).
                PreferenceManager serverPM = PreferenceManager.loadServerPreferences();
                String serverValue = serverPM.getValues(PreferenceEnum.ICON_SCHEME).getEffectiveValue();
                if (parentPrefsWithOldSystemValue.contains(PreferenceEnum.THEME)) {
                    iconColor.setDefaultValue(serverValue);
                }
                if (prefsWithOldSystemValue.contains(PreferenceEnum.THEME)) {
                    iconColor.setValue(serverValue);
                }
            } else if (UserType.GROUP.equals(preferencesLevel) && prefsWithOldSystemValue.contains(PreferenceEnum.THEME)) {
                //if at least one of the theme values is changed to "system default" then the icon color value is set to "group default"
                // (only at group level).
                iconColor.setValue(null);
            }
        }
        return result;
    }




    /**
     * Loads the timezone attribute value from the database.
     *
     * @param userId
     * @return the timezone value got from the Db
     */
    private static String getUserTimezone(String userId) throws SQLException {
        // Reads the user's timezone from the access table through DbPrefCache. A cached entry is
        // returned without a query. Otherwise the column names come from the table broker, a
        // parameterised SELECT runs, and the result is cached; it is null when no row matches. A
        // null or empty id returns null without touching the cache.
        if (userId == null || "".equals(userId)) {
            return null;
        }
        if (DbPrefCache.isDbCached(PreferenceEnum.TIMEZONE, UserType.USER, userId)) {
            return DbPrefCache.getDbCache(PreferenceEnum.TIMEZONE, UserType.USER, userId);
        }
        Connection con = EPDBConnector.tl_instance().getDB();

        final TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        String dbTimezone = tb.getDbName("UTMZ");
        String dbUserId = tb.getDbName("USID");
        StringBuilder query = new StringBuilder();
        query.append("SELECT ").append(dbTimezone)
                .append(" FROM ").append(TableEnum.ACCESSTBL.getTableSQLName())
                .append(" WHERE ").append(dbUserId).append("=?");
        String timeZoneValue = null;
        try (PreparedStatement ps = con.prepareStatement(query.toString())) {
            PreparedStatementBuilder psb = new PreparedStatementBuilder(ps);
            psb.add(userId);
            Helper.DEBUG(LOGID, "query: " + psb.getStatementText(query.toString()));
            ResultSet rs = ps.executeQuery();
            // Only the first matching row is read.
            if (rs.next()) {
                timeZoneValue = IMTypeUTMZ.getValueFromRS(rs, dbTimezone);
            }
        }
        DbPrefCache.setDbCache(PreferenceEnum.TIMEZONE, UserType.USER, userId, timeZoneValue);
        return timeZoneValue;
    }

    /**
     * Group counterpart of getUserTimezone: it queries the groups table with the group columns and
     * caches under GROUP level, with the same handling of empty ids.
     */
    private static String getGroupTimezone(String groupId) throws SQLException {
        if (groupId == null || "".equals(groupId)) {
            return null;
        }
        if (DbPrefCache.isDbCached(PreferenceEnum.TIMEZONE, UserType.GROUP, groupId)) {
            return DbPrefCache.getDbCache(PreferenceEnum.TIMEZONE, UserType.GROUP, groupId);
        }
        Connection con = EPDBConnector.tl_instance().getDB();

        final TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        String dbTimezone = tb.getDbName("GRTZ");
        String dbGroupId = tb.getDbName("GRID");
        StringBuilder query = new StringBuilder();
        query.append("SELECT ").append(dbTimezone)
              .append(" FROM ").append(TableEnum.GROUPSTBL.getTableSQLName())
              .append(" WHERE ").append(dbGroupId).append("=?");
        String timeZoneValue = null;
        try (PreparedStatement ps = con.prepareStatement(query.toString())) {
            PreparedStatementBuilder psb = new PreparedStatementBuilder(ps);
            psb.add(groupId);
            Helper.DEBUG(LOGID, "query: " + psb.getStatementText(query.toString()));
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                timeZoneValue = IMTypeUTMZ.getValueFromRS(rs, dbTimezone);
            }
        }
        DbPrefCache.setDbCache(PreferenceEnum.TIMEZONE, UserType.GROUP, groupId, timeZoneValue);
        return timeZoneValue;
    }

    /**
     * Saves the timezone attribute value to the database.
     *
     * @param userId
     * @throws SQLException
     */
    private static void saveUserTimeZone(String userId, String timeZoneValue) throws SQLException {
        // Updates the user's timezone column with a parameterised UPDATE and then caches the
        // value. A null value is stored as an empty string but cached as null, and
        // loadUserTimezone treats an empty result the same as null. An empty id logs an error and
        // writes nothing.
        if (userId != null && !"".equals(userId)) {
            Connection con = EPDBConnector.tl_instance().getDB();

            final TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
            String dbTimezone = tb.getDbName(ColidEnum.UTMZ.toString());
            String dbUserId = tb.getDbName(ColidEnum.USID.toString());
            StringBuilder sqlCommand = new StringBuilder();
            sqlCommand.append("UPDATE ").append(TableEnum.ACCESSTBL.getTableSQLName()).append(" SET ").append(dbTimezone).append("=?");
            sqlCommand.append(" WHERE ").append(dbUserId).append("=?");
            try (PreparedStatement ps = con.prepareStatement(sqlCommand.toString())) {
                PreparedStatementBuilder psb = new PreparedStatementBuilder(ps);
                String timeZoneDbValue = (timeZoneValue == null)? "": timeZoneValue; // to avoid saving null value in the database
                psb.add(timeZoneDbValue);
                psb.add(userId);
                Helper.DEBUG(LOGID, "SQL command: " + psb.getStatementText(sqlCommand.toString()));
                ps.executeUpdate();
            }
            DbPrefCache.setDbCache(PreferenceEnum.TIMEZONE, UserType.USER, userId, timeZoneValue);
        } else {
            Helper.ERRORLOG("PreferencesToolbox.saveUserTimeZoneToDb was called with empty userId parameter!");
        }
    }

    /**
     * Group counterpart of saveUserTimeZone, with the same empty-string storage for null and the
     * same error log for an empty id.
     */
    private static void saveGroupTimeZone(String groupId, String timeZoneValue) throws SQLException {
        if (groupId != null && !"".equals(groupId)) {
            Connection con = EPDBConnector.tl_instance().getDB();

            final TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
            String dbTimezone = tb.getDbName(ColidEnum.GRTZ.toString());
            String dbGroupId = tb.getDbName(ColidEnum.GRID.toString());
            StringBuilder sqlCommand = new StringBuilder();
            sqlCommand.append("UPDATE ").append(TableEnum.GROUPSTBL.getTableSQLName()).append(" SET ").append(dbTimezone).append("=?");
            sqlCommand.append(" WHERE ").append(dbGroupId).append("=?");
            try (PreparedStatement ps = con.prepareStatement(sqlCommand.toString())) {
                PreparedStatementBuilder psb = new PreparedStatementBuilder(ps);
                String timeZoneDbValue = (timeZoneValue == null)? "": timeZoneValue; // to avoid saving null value in the database
                psb.add(timeZoneDbValue);
                psb.add(groupId);
                Helper.DEBUG(LOGID, "SQL command: " + psb.getStatementText(sqlCommand.toString()));
                ps.executeUpdate();
            }
            DbPrefCache.setDbCache(PreferenceEnum.TIMEZONE, UserType.GROUP, groupId, timeZoneValue);
        } else {
            Helper.ERRORLOG("PreferencesToolbox.saveGroupTimeZoneToDb was called with empty groupId parameter!");
        }
    }

    /**
     * Server level keeps no timezone of its own here: the default becomes the hard-coded one and
     * the own value is cleared, overriding whatever loadValues read from the files.
     */
    private static void loadServerTimezoneIntoPref(PreferenceValues prefValues) {
        String defaultTimezone = getHardCodedDefaultValue(PreferenceEnum.TIMEZONE);
        prefValues.setDefaultValue(defaultTimezone);
        prefValues.setValue(null);
    }

    /**
     * A group's inherited timezone is the hard-coded default, put into the parent preferences so
     * loadValues picks it up like a file value.
     */
    private static Preferences loadGroupDefaultTimezone(String groupId, Preferences preferences) throws SQLException, OwnXMLParseException {
        String defaultValue = getHardCodedDefaultValue(PreferenceEnum.TIMEZONE);
        return overwritePreference(preferences, PreferenceEnum.TIMEZONE, defaultValue);
    }

    /**
     * Puts the group's database timezone into its own preferences, or removes the tag when the
     * column is null or empty, so an empty column reads as inheriting.
     */
    private static Preferences loadGroupTimezone(String groupId,
            Preferences preferences) throws SQLException, OwnXMLParseException {
        String value = null;
        String currentlevelTimezone = PreferenceManager.getGroupTimezone(groupId);
        if (currentlevelTimezone != null && !currentlevelTimezone.isEmpty()) {
            value = currentlevelTimezone;
        }
        return overwritePreference(preferences, PreferenceEnum.TIMEZONE, value);
    }

    /**
     * The user's inherited timezone is the primary group's database value when non-empty, else the
     * hard-coded "USE_LOCATION"; a group value of "" gives "USE_LOCATION".
     */
    private static Preferences loadUserDefaultTimezone(String userId, String primaryGroupId,
            Preferences preferences) throws SQLException, OwnXMLParseException {
        String defaultValue = getHardCodedDefaultValue(PreferenceEnum.TIMEZONE);
        String groupDefaultTimezone = PreferenceManager.getGroupTimezone(primaryGroupId);
        if (groupDefaultTimezone != null && !groupDefaultTimezone.isEmpty()) {
            defaultValue = groupDefaultTimezone;
        }
        return overwritePreference(preferences, PreferenceEnum.TIMEZONE, defaultValue);
    }

    /**
     * Puts the user's database timezone into the own preferences, with null or empty meaning the
     * tag is removed and the user inherits the group value.
     */
    private static Preferences loadUserTimezone(String userId, String primaryGroupId,
            Preferences preferences) throws SQLException, OwnXMLParseException {
        String value = null;
        String currentlevelTimezone = PreferenceManager.getUserTimezone(userId);
        if (currentlevelTimezone != null && !currentlevelTimezone.isEmpty()) {
            value = currentlevelTimezone;
        }
        return overwritePreference(preferences, PreferenceEnum.TIMEZONE, value);
    }

    /**
     * Gathers the user's sources in order: the primary group file as defaults, the user file as
     * own values, database timezones for both, and last the legacy web viewer overlay, so it wins
     * over the file. Each step catches its own errors and sets a flag, so a failed source still
     * lets loadValues run with what was read, and success() then returns false.
     */
    private EnumMap<PreferenceEnum, PreferenceValues> loadUserPreferenceValues(String userId, String primaryGroupId, boolean doNotCache){
        resetErrorFlags();
        Preferences defaultPreferences        = null;
        Preferences currentLevelPreferences   = null;

        // Load default values from file
        try {
            defaultPreferences        = ConfigIOPreferences.INSTANCE.loadGroupPreferences(primaryGroupId, true, doNotCache);
        } catch (OwnXMLParseException ex) {
            xmlParseException = true;
            Helper.defaultCatch(ex);
        }
        
        // Load current level values from file
        try {
            currentLevelPreferences = ConfigIOPreferences.INSTANCE.loadUserPreferences(userId, primaryGroupId, false, doNotCache);
        } catch (OwnXMLParseException ex) {
            xmlParseException = true;
            Helper.defaultCatch(ex);
        }
        
        // Load current level timezone values from database
        try {
            //reading defaults from the primary group
            defaultPreferences = loadUserDefaultTimezone(userId, primaryGroupId, defaultPreferences);
            //reading user level time zone
            currentLevelPreferences = loadUserTimezone(userId, primaryGroupId, currentLevelPreferences);
        } catch (SQLException ex) {
            sqlException = true;
            Helper.defaultCatch(ex);
        } catch (OwnXMLParseException ex) {
            xmlParseException = true;
            Helper.defaultCatch(ex);
        }
        
        try {
            currentLevelPreferences = loadWebViewerSettingsFromDB(userId, currentLevelPreferences);
        } catch (SQLException ex) {
            sqlException = true;
            Helper.defaultCatch(ex);
        } catch (OwnXMLParseException ex) {
            xmlParseException = true;
            Helper.defaultCatch(ex);
        }
        
        // Loading values from the loaded preference objects.
        EnumMap<PreferenceEnum, PreferenceValues> result = loadValues(defaultPreferences, currentLevelPreferences);
        // values is assigned only after the map is complete, including the corrections and the
        // icon color adjustment.
        setValues(result);
        return result;
    }

    /**
     * Same shape as the user loader, with the server file as defaults and the group file as own
     * values; no web viewer overlay is applied at group level.
     */
    private EnumMap<PreferenceEnum, PreferenceValues> loadGroupPreferenceValues(String groupId, boolean doNotCache){
        resetErrorFlags();
        Preferences defaultPreferences      = null;
        Preferences currentLevelPreferences = null;

        // Load default values from file
        try {
            defaultPreferences      = ConfigIOPreferences.INSTANCE.loadServerPreferences(true);
        } catch (OwnXMLParseException ex) {
            xmlParseException = true;
            Helper.defaultCatch(ex);
        }
        
        // Load current level values from file
        try {
            currentLevelPreferences = ConfigIOPreferences.INSTANCE.loadGroupPreferences(groupId, false, doNotCache);
        } catch (OwnXMLParseException ex) {
            xmlParseException = true;
            Helper.defaultCatch(ex);
        }
        
        // Load current level timezone values from database
        try {
            //default time zone is the hard coded one
            defaultPreferences = loadGroupDefaultTimezone(groupId, defaultPreferences);
            //reading group's time zone
            currentLevelPreferences = loadGroupTimezone(groupId, currentLevelPreferences);
        } catch (SQLException ex) {
            sqlException = true;
            Helper.defaultCatch(ex);
        } catch (OwnXMLParseException ex) {
            xmlParseException = true;
            Helper.defaultCatch(ex);
        }
        
        // Loading values from the loaded preference objects.
        EnumMap<PreferenceEnum, PreferenceValues> result = loadValues(defaultPreferences, currentLevelPreferences);
        setValues(result);
        return result;
    }

    private void setValues(EnumMap<PreferenceEnum,PreferenceValues> values) {
        this.values = values;
    }

    /**
     * Uses the read-only default file as parent and the server file as own values. No database
     * source is read, and the timezone entry is reset after loadValues.
     */
    private EnumMap<PreferenceEnum, PreferenceValues> loadServerPreferenceValues(){
        resetErrorFlags();
        Preferences defaultPreferences        = null;
        Preferences currentLevelPreferences   = null;

        // Load default values from file
        try {
            defaultPreferences      = ConfigIOPreferences.INSTANCE.loadDefaultPreferences();
        } catch (OwnXMLParseException th) {
            xmlParseException = true;
            Helper.defaultCatch(th);
        }
        
        // Load current level values from file
        try {
            currentLevelPreferences = ConfigIOPreferences.INSTANCE.loadServerPreferences(false);
        } catch (OwnXMLParseException th) {
            xmlParseException = true;
            Helper.defaultCatch(th);
        }
        
        // Loading values from the loaded preference objects.
        EnumMap<PreferenceEnum, PreferenceValues> result = loadValues(defaultPreferences, currentLevelPreferences);
        
        //Since server level is the deepest, the default timezone is the hard coded one,
        //  and server level time zone is unspecific.
        PreferenceValues timezoneValues = result.get(PreferenceEnum.TIMEZONE);
        loadServerTimezoneIntoPref(timezoneValues);
        setValues(result);
        return result;
    }
    
    /**
     * Builds the XML content that save writes. Only config-XML preferences with a non-null own
     * value become tags, so inherited values stay out of the file and database-stored preferences
     * never reach it.
     */
    private static Preferences toPreferences(EnumMap<PreferenceEnum, PreferenceValues> values) throws OwnXMLParseException{
        Preferences preferences = new Preferences();
        for (PreferenceEnum pref: PreferenceEnum.values()){
            if (pref.isStoredInConfigXml()) {
                String value = values.get(pref).getValue();
                if (value != null){
                    preferences.add(pref.getXmlTag(), new TagString(value));
                }
            }
        }
        return preferences;
    }

    /**
     * Called at the start of each load and of save after the static-user check, so success()
     * reflects the latest of these; the dirty flags are not touched.
     */
    private void resetErrorFlags() {
        xmlParseException   = false;
        sqlException        = false;
        unexpectedError     = false;
    }

    /** 
     * indicates problem with the last load or save
     * @return shows if there was no error with loading or saving
     */
    public boolean success() {
        return !xmlParseException && !sqlException && !unexpectedError;
    }

    /**
     * Reads the viewer versions available on the server and returns the latest version's name.
     * @return The latest version of the viewer.
     */
    public static String getLatestViewerVersion() {
        List<String> files = DicomSrvToolbox.getViewerVersionsOnServer();

        Pattern versionPattern = Pattern.compile("^[8]\\.[0-9]\\.([0-9]+)\\.([0-9]+)\\.*([0-9]*)$");
        int maxMajor = 0;
        int maxMinor = 0;
        String latestVersion = null;
        for (String name : files) {
            Matcher matcher = versionPattern.matcher(name);
            if (matcher.find()) {
                int major = Integer.parseInt(matcher.group(1));
                int minor = Integer.parseInt(matcher.group(2));
                if ( matcher.group(3).isEmpty()
                        && (major > maxMajor || major == maxMajor && minor >= maxMinor) ) {
                    maxMajor = major;
                    maxMinor = minor;
                    latestVersion = name;
                }
            }
        }
        return latestVersion;
    }

    /**
     * TODO: This works only for the current level!
     * @param session 
     */
    public void proliferate(Session session) {
        // Hands the level's config file to proliferation in NORMAL mode. Groups use the directory
        // id from ConfigFiles.getGroupDirId, while users use their id directly. The default level
        // and any other level only log an error.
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
            break;
        } //end switch
    }

    /**
     * Loads the pref from the default level, falling back to the hard coded default.
     * @param pref
     * @return the default level value of the pref
     * @throws OwnXMLParseException
     */
    public static String loadDefaultPreference(PreferenceEnum pref) throws OwnXMLParseException{
        // The hard-coded timezone is returned without reading the file. For other preferences a
        // parse error is logged and treated like a missing value, which also falls back to the
        // hard-coded default.
        if (PreferenceEnum.TIMEZONE.equals(pref)) {
            return getHardCodedDefaultValue(pref);
        }
        String fileValue  = null;
        try {
            fileValue = ConfigIOPreferences.INSTANCE.loadDefaultPreference(pref);
        } catch (OwnXMLParseException th) {
            Helper.defaultCatch(th);
        }
        if(fileValue != null) {
            return fileValue;
        }
        return getHardCodedDefaultValue(pref);
    }

    /**
     * Loads the pref from server level. If composed is true and no value is found,
     * the hard coded default is returned.
     * @param composed
     * @param pref
     * @return the server level value of the pref
     */
    public static String loadServerPreference(PreferenceEnum pref, boolean composed){
        // With composed false, a missing value returns null, so callers can tell that the server
        // has no own value; with composed true the hard-coded default fills the gap. A parse error
        // counts as a missing value, and TIMEZONE returns the hard-coded default without reading
        // the file.
        if (PreferenceEnum.TIMEZONE.equals(pref)) {
            return getHardCodedDefaultValue(pref);
        }
        String fileValue = null;
        try {
            fileValue = ConfigIOPreferences.INSTANCE.loadServerPreference(pref, composed);
        } catch (OwnXMLParseException th) {
            Helper.defaultCatch(th);
        }
        if(fileValue == null && composed) {
            return getHardCodedDefaultValue(pref);
        }
        return fileValue;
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

    /**
     * True from a set that changed a file-stored value until the next save that writes without an
     * exception.
     */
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

} //end of class
