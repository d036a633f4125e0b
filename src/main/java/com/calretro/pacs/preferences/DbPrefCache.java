/*
 * Caches preference values read from the database for the whole process in static maps, keyed by
 * preference, then user level, then owner id. Callers store values with setDbCache and read them
 * with getDbCache. Because getDbCache returns null both for a missing entry and for a cached null,
 * isDbCached is the way to tell the two apart. getOwnerId folds the system levels into one shared
 * owner key. A second map records, for each login, whether webviewer settings exist in the
 * database, and the webviewer key set is fetched from the user manager once and then reused.
 */
package com.calretro.pacs.preferences;

import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.toolbox.ServiceContainer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * DB Cache for user profile and system settings.
 *
 */

public class DbPrefCache {
    /**
     * This Map data structure is designed to function as a lookup table.
     * PreferenceEnum -> UserType -> LoginId/SystemId -> Value
     */
    private static EnumMap<PreferenceEnum, Map<UserType, Map<String, String>>> dbCacheMap = new EnumMap<PreferenceEnum, Map<UserType, Map<String, String>>>(PreferenceEnum.class);

    /**
     * Stays null until the first getWvKeys call fills it.
     */
    private static EnumSet<PreferenceEnum> wvDbPreferenceKeys = null;

    /**
     * A login with no entry here is still unknown, which is different from a stored false.
     */
    private static Map<String, Boolean> userWvDbRecordFlags = new HashMap<String, Boolean>();

    private static String getOwnerId(UserType level, String id) {
        // system-wide levels share a single owner key
        if (!UserType.DEFAULT.equals(level) && !UserType.SERVER.equals(level)
                && !UserType.SERVER_LEVEL_USER.equals(level)) {
            return id;
        }
        return "@SYSTEM";
    }

    /**
     * Uses containsKey, so an entry stored with a null value still counts as cached.
     */
    public static boolean isDbCached(PreferenceEnum preference, UserType userType, String id) {
        final Map<UserType, Map<String, String>> userTypeMap = dbCacheMap.get(preference);

        if (userTypeMap != null) {
            final Map<String, String> idMap = userTypeMap.get(userType);

            if (idMap != null) {
                return idMap.containsKey(getOwnerId(userType, id));
            }
        }

        return false;
    }

    /**
     * Returns null both when nothing is cached and when null was cached; use isDbCached to tell
     * these apart.
     */
    public static String getDbCache(PreferenceEnum preference, UserType userType, String id) {
        final Map<UserType, Map<String, String>> userTypeMap = dbCacheMap.get(preference);

        if (userTypeMap != null) {
            final Map<String, String> idMap = userTypeMap.get(userType);

            if (idMap != null) {
                return idMap.get(getOwnerId(userType, id));
            }
        }

        return null;
    }

    /**
     * Creates the inner maps on first use, and replaces any earlier value under the same owner
     * key.
     */
    public static void setDbCache(PreferenceEnum preference, UserType userType, String id, String value) {
        Map<UserType, Map<String, String>> userTypeMap = dbCacheMap.get(preference);

        if (userTypeMap == null) {
            userTypeMap = new HashMap<UserType, Map<String, String>>();

            dbCacheMap.put(preference, userTypeMap);
        }

        Map<String, String> idMap = userTypeMap.get(userType);

        if (idMap == null) {
            idMap = new HashMap<String, String>();

            userTypeMap.put(userType, idMap);
        }

        idMap.put(getOwnerId(userType, id), value);
    }

    /**
     * Returns null for a login that was never recorded, so the result has three states: true,
     * false or unknown.
     */
    public static Boolean isWvInDb(String loginId) {
        return userWvDbRecordFlags.get(loginId);
    }

    public static void setWvInDb(String loginId, boolean hasWebviewerSettings) {
        userWvDbRecordFlags.put(loginId, hasWebviewerSettings);
    }

    /**
     * Only the first call asks the user manager; every later call returns that same set.
     */
    public static EnumSet<PreferenceEnum> getWvKeys() {
        if (wvDbPreferenceKeys == null) {
            wvDbPreferenceKeys = ServiceContainer.getUserManager().getUserDbWebviewerSettingKeys();
        }

        return wvDbPreferenceKeys;
    }
}
