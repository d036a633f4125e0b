/*
 * Moves web viewer settings between the preference store and an EPVUserSettingsData transfer
 * object. Saving copies each field's value into the user's preferences, stores them, then hands
 * them to the current session. Loading fills a new object from either the user's or the server's
 * preferences, depending on the requested name. Overloads without a user id read it from the
 * current session and delegate to the explicit versions. Deleting removes the user's rows from the
 * WebViewerSettings table, and listing combines three fixed names with the file names found in the
 * user's Custom settings directory.
 */
package com.calretro.epvweb.server;

import com.calretro.epvlib.erbase.EPVUserSettingsData;
import com.calretro.epvweb.shared.EPVUserSettingsService;
import com.calretro.pacs.preferences.PreferenceEnum;
import com.calretro.pacs.preferences.PreferenceManager;
import com.calretro.pacs.store.EPDBConnector;

import mellevex.users.UserDir;
import mellevex.users.UserFile;
import mellevex.util.Helper;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The inherited getCurrentSession and getCurrentUserId supply the user for every overload that
 * takes no user argument.
 */
public class EPVUserSettingsServiceImpl extends EPVWebLayoutServiceImpl implements EPVUserSettingsService {

    private static final long serialVersionUID = 1L;

    /**
     * Save all the values from a EPVUserSettingsData object into the user's preferences.
     * The "FACTORY_DEFAULT" setting cannot be overwritten.
     */
    @Override public void saveSettings(String userId, String primaryGroup, String name, EPVUserSettingsData data) {
        // The guard is an exact, case-sensitive match and is the only use of name here, so every
        // other name writes into the same user preference set. A null name throws
        // NullPointerException before anything is loaded.
        if (name.equals("FACTORY_DEFAULT")) {
            Helper.ERRORLOG("WARNING attempt to overwrite FACTORY_DEFAULT setting");
            return;
        }

        // Loads the user's current preferences so the twenty set calls below overwrite only these
        // keys in the loaded set.
        PreferenceManager pm = PreferenceManager.loadUserPreferences(userId,primaryGroup, false);
        // Each getter returns a value holder whose getValue result is stored, so a null data
        // object or a null holder throws NullPointerException part-way through the copy.
        pm.set(PreferenceEnum.WEBVIEWER_DOUBLECLICK_SPEED              ,data.getWvDoubleclickSpeed()             .getValue());
        pm.set(PreferenceEnum.WEBVIEWER_DYNAMIC_HELP                   ,data.getWvDynamicHelp()                  .getValue());
        pm.set(PreferenceEnum.WEBVIEWER_REPORTAREA_SIZE                ,data.getWvReportAreaSize()               .getValue());
        pm.set(PreferenceEnum.WEBVIEWER_SHOW_SCANNED                   ,data.getWvShowScanned()                  .getValue());
        pm.set(PreferenceEnum.WEBVIEWER_SHOW_ANNOTATIONS               ,data.getWvShowAnnotations()              .getValue());
        pm.set(PreferenceEnum.WEBVIEWER_LONGCLICK_SPEED                ,data.getWvLongClickSpeed()               .getValue());
        pm.set(PreferenceEnum.WEBVIEWER_POPUP_ANIMATION_SPEED          ,data.getWvPopupAnimationSpeed()          .getValue());
        pm.set(PreferenceEnum.WEBVIEWER_DEFAULT_LINKING                ,data.getWvDefaultLinking()               .getValue());
        pm.set(PreferenceEnum.WEBVIEWER_THUMBNAIL_PANEL                ,data.getwvThumbnailPanel()               .getValue());
        pm.set(PreferenceEnum.WEBVIEWER_AUTOPOPULATE                   ,data.getWvAutoPopulate()                 .getValue());
        pm.set(PreferenceEnum.WEBVIEWER_DEFAULT_PANEL_COUNT            ,data.getWvDefaultPanelCount()            .getValue());
        pm.set(PreferenceEnum.WEBVIEWER_BACKGROUND_COLOR               ,data.getWvBgColor()                      .getValue());
        pm.set(PreferenceEnum.WEBVIEWER_MENU_COLOR                     ,data.getWvMenuColor()                    .getValue());
        pm.set(PreferenceEnum.WEBVIEWER_TEXT_COLOR                     ,data.getWvTextColor()                    .getValue());
        pm.set(PreferenceEnum.WEBVIEWER_IMAGE_OVERLAYS_COLOR           ,data.getWvImageOvelaysColor()            .getValue());
        pm.set(PreferenceEnum.WEBVIEWER_ANNOTATION_DEFAULT_COLOR       ,data.getWvAnnDefColor()                  .getValue());
        pm.set(PreferenceEnum.WEBVIEWER_ANNOTATION_DEFAULT_SELECTED_COLOR,data.getWvAnnDefSelectedColor()        .getValue());
        pm.set(PreferenceEnum.WEBVIEWER_LAYOUT_GRID_MOVEMENT           ,data.getWvLayoutGridMovement()           .getValue());
        pm.set(PreferenceEnum.WEBVIEWER_LAYOUT_GRID_BACKGROUND         ,data.getWvLayoutGridBg()                 .getValue());
        pm.set(PreferenceEnum.WEBVIEWER_ENABLE_WINDOW_OPEN             ,data.getWvEnableWindowOpen()             .getValue());
        // Stores the values first and only then passes the preferences to the current session, so
        // whatever proliferate distributes has already been saved.
        pm.save();
        pm.proliferate(getCurrentSession());
    }

    /**
     * Save using the user of the current session.
     */
    @Override public void saveSettings(String name, EPVUserSettingsData data) {
        // Reads the user id and primary group from the session, so calling this with no current
        // session throws NullPointerException.
        saveSettings(this.getCurrentSession().getUser().getUserId(), this.getCurrentSession().getUser().getPrimaryGroupId(), name, data);
    }

    /**
     * Retrieve all the standard values from the server preferences into a data object.
     */
    private EPVUserSettingsData loadServerSettings() {
        EPVUserSettingsData data = new EPVUserSettingsData();
        // Server preferences take no user argument, so every caller gets the same values from this
        // method.
        PreferenceManager pm = PreferenceManager.loadServerPreferences();

        // Each setter receives whatever getValues returns for its key, whereas saveSettings stores
        // only the getValue of each holder.
        data.setWvDoubleclickSpeed             (pm.getValues(PreferenceEnum.WEBVIEWER_DOUBLECLICK_SPEED));
        data.setWvDynamicHelp                  (pm.getValues(PreferenceEnum.WEBVIEWER_DYNAMIC_HELP));
        data.setWvReportAreaSize               (pm.getValues(PreferenceEnum.WEBVIEWER_REPORTAREA_SIZE));
        data.setWvShowScanned                  (pm.getValues(PreferenceEnum.WEBVIEWER_SHOW_SCANNED));
        data.setWvShowAnnotations              (pm.getValues(PreferenceEnum.WEBVIEWER_SHOW_ANNOTATIONS));
        data.setWvLongClickSpeed               (pm.getValues(PreferenceEnum.WEBVIEWER_LONGCLICK_SPEED));
        // The popup animation speed field is filled from the ANIMATIONS key, not from
        // WEBVIEWER_POPUP_ANIMATION_SPEED.
        data.setWvPopupAnimationSpeed          (pm.getValues(PreferenceEnum.ANIMATIONS));
        data.setWvDefaultLinking               (pm.getValues(PreferenceEnum.WEBVIEWER_DEFAULT_LINKING));
        data.setWvThumbnailPanel               (pm.getValues(PreferenceEnum.WEBVIEWER_THUMBNAIL_PANEL));
        data.setWvAutoPopulate                 (pm.getValues(PreferenceEnum.WEBVIEWER_AUTOPOPULATE));
        data.setWvDefaultPanelCount            (pm.getValues(PreferenceEnum.WEBVIEWER_DEFAULT_PANEL_COUNT));
        data.setWvBgColor                      (pm.getValues(PreferenceEnum.WEBVIEWER_BACKGROUND_COLOR));
        data.setWvMenuColor                    (pm.getValues(PreferenceEnum.WEBVIEWER_MENU_COLOR));
        data.setWvTextColor                    (pm.getValues(PreferenceEnum.WEBVIEWER_TEXT_COLOR));
        data.setWvImageOvelaysColor            (pm.getValues(PreferenceEnum.WEBVIEWER_IMAGE_OVERLAYS_COLOR));
        data.setWvAnnDefColor                  (pm.getValues(PreferenceEnum.WEBVIEWER_ANNOTATION_DEFAULT_COLOR));
        data.setWvAnnDefSelectedColor          (pm.getValues(PreferenceEnum.WEBVIEWER_ANNOTATION_DEFAULT_SELECTED_COLOR));
        data.setWvLayoutGridMovement           (pm.getValues(PreferenceEnum.WEBVIEWER_LAYOUT_GRID_MOVEMENT));
        data.setWvLayoutGridBg                 (pm.getValues(PreferenceEnum.WEBVIEWER_LAYOUT_GRID_BACKGROUND));
        data.setWvEnableWindowOpen             (pm.getValues(PreferenceEnum.WEBVIEWER_ENABLE_WINDOW_OPEN));
        return data;
    }

    /**
     * Retrieve all the standard values from the user's preferences into a data object.
     */
    private EPVUserSettingsData loadUserSettings(String userid, String primaryGroup) {
        EPVUserSettingsData data = new EPVUserSettingsData();
        // This is the same user preference store that saveSettings loads and writes, opened with
        // the same false flag.
        PreferenceManager pm = PreferenceManager.loadUserPreferences(userid,primaryGroup, false);

        data.setWvDoubleclickSpeed             (pm.getValues(PreferenceEnum.WEBVIEWER_DOUBLECLICK_SPEED));
        data.setWvDynamicHelp                  (pm.getValues(PreferenceEnum.WEBVIEWER_DYNAMIC_HELP));
        data.setWvReportAreaSize               (pm.getValues(PreferenceEnum.WEBVIEWER_REPORTAREA_SIZE));
        data.setWvShowScanned                  (pm.getValues(PreferenceEnum.WEBVIEWER_SHOW_SCANNED));
        data.setWvShowAnnotations              (pm.getValues(PreferenceEnum.WEBVIEWER_SHOW_ANNOTATIONS));
        data.setWvLongClickSpeed               (pm.getValues(PreferenceEnum.WEBVIEWER_LONGCLICK_SPEED));
        // As in loadServerSettings, this field is read from the ANIMATIONS key.
        data.setWvPopupAnimationSpeed          (pm.getValues(PreferenceEnum.ANIMATIONS));
        data.setWvDefaultLinking               (pm.getValues(PreferenceEnum.WEBVIEWER_DEFAULT_LINKING));
        data.setWvThumbnailPanel               (pm.getValues(PreferenceEnum.WEBVIEWER_THUMBNAIL_PANEL));
        data.setWvAutoPopulate                 (pm.getValues(PreferenceEnum.WEBVIEWER_AUTOPOPULATE));
        data.setWvDefaultPanelCount            (pm.getValues(PreferenceEnum.WEBVIEWER_DEFAULT_PANEL_COUNT));
        data.setWvBgColor                      (pm.getValues(PreferenceEnum.WEBVIEWER_BACKGROUND_COLOR));
        data.setWvMenuColor                    (pm.getValues(PreferenceEnum.WEBVIEWER_MENU_COLOR));
        data.setWvTextColor                    (pm.getValues(PreferenceEnum.WEBVIEWER_TEXT_COLOR));
        data.setWvImageOvelaysColor            (pm.getValues(PreferenceEnum.WEBVIEWER_IMAGE_OVERLAYS_COLOR));
        data.setWvAnnDefColor                  (pm.getValues(PreferenceEnum.WEBVIEWER_ANNOTATION_DEFAULT_COLOR));
        data.setWvAnnDefSelectedColor          (pm.getValues(PreferenceEnum.WEBVIEWER_ANNOTATION_DEFAULT_SELECTED_COLOR));
        data.setWvLayoutGridMovement           (pm.getValues(PreferenceEnum.WEBVIEWER_LAYOUT_GRID_MOVEMENT));
        data.setWvLayoutGridBg                 (pm.getValues(PreferenceEnum.WEBVIEWER_LAYOUT_GRID_BACKGROUND));
        data.setWvEnableWindowOpen             (pm.getValues(PreferenceEnum.WEBVIEWER_ENABLE_WINDOW_OPEN));
        return data;
    }

    /**
     * Loads settings by name.
     * "USER_DEFAULT" loads the user's preferences, "SYSTEM_DEFAULT" the server preferences;
     * any other name is logged and falls back to the user's preferences.
     */
    @Override public EPVUserSettingsData loadSettings(String userid, String primaryGroup, String name) {
        // Matching is exact and case-sensitive. For example, "user_default", "FACTORY_DEFAULT" and
        // "COMPUTER_DEFAULT" all reach the else branch, which logs them and then returns the
        // user's preferences anyway.
        if (name.equals("USER_DEFAULT"))
            return loadUserSettings(userid,primaryGroup);
        else
        if (name.equals("SYSTEM_DEFAULT"))
            return loadServerSettings();
        else {
            Helper.ERRORLOG("strange request for "+userid+" user settings:"+name);
            return loadUserSettings(userid,primaryGroup);
        }

    }

    /**
     * Returns the effective settings as "KEY:value" lines.
     */
    public String loadSettingsUrl(String userid, String primaryGroup, String name) {
        // The name selects the source exactly as in loadSettings, so unknown names still produce
        // the user's values plus a log entry.
        EPVUserSettingsData settings =  loadSettings(userid, primaryGroup, name);
        // Builds fifteen "KEY:value" lines in a fixed order, each ending in a newline. Some keys
        // are renamed, such as HELP_STATE for the dynamic help field and REPORT_AREA_WIDTH for the
        // report area size. A null effective value is written as the text "null" by string
        // concatenation.
        String ret ="";
        // Reads the fields directly and uses getEffectiveValue rather than getValue. For example,
        // an effective menu colour of red would produce the line "MENU_COLOR:red".
        ret+="ANNOTATION_DEFAULT_COLOR:"+settings.wvAnnDefColor.getEffectiveValue()+"\n";
        ret+="ANNOTATION_DEFAULT_SELECTED_COLOR:"+settings.wvAnnDefSelectedColor.getEffectiveValue()+"\n";
        ret+="BACKGROUND_COLOR:"+settings.wvBgColor.getEffectiveValue()+"\n";
        ret+="DOUBLE_CLICK_SPEED:"+settings.wvDoubleclickSpeed.getEffectiveValue()+"\n";
        ret+="HELP_STATE:"+settings.wvDynamicHelp.getEffectiveValue()+"\n";
        ret+="IMAGE_OVERLAYS_COLOR:"+settings.wvImageOvelaysColor.getEffectiveValue()+"\n";
        ret+="LAYOUT_GRID_BACKGROUND:"+settings.wvLayoutGridBg.getEffectiveValue()+"\n";
        ret+="LAYOUT_GRID_MOVEMENT:"+settings.wvLayoutGridMovement.getEffectiveValue()+"\n";
        ret+="LONG_CLICK_SPEED:"+settings.wvLongClickSpeed.getEffectiveValue()+"\n";
        ret+="MENU_COLOR:"+settings.wvMenuColor.getEffectiveValue()+"\n";
        ret+="POPUP_ANIMATION_SPEED:"+settings.wvPopupAnimationSpeed.getEffectiveValue()+"\n";
        ret+="REPORT_AREA_WIDTH:"+settings.wvReportAreaSize.getEffectiveValue()+"\n";
        ret+="TEXT_COLOR:"+settings.wvTextColor.getEffectiveValue()+"\n";
        ret+="DEFAULT_LINKING:"+settings.wvDefaultLinking.getEffectiveValue()+"\n";
        ret+="SHOW_ANNOTATIONS:"+settings.wvShowAnnotations.getEffectiveValue()+"\n";

        return ret;
    }
    /**
     * If logged in, fetch user settings, else server settings
     */
    @Override public EPVUserSettingsData loadSettings(String name) {
        // With no session the name is ignored and server settings are returned. With a session,
        // name is passed on and chooses the source.
        if (this.getCurrentSession()!=null)
            return loadSettings(this.getCurrentSession().getUser().getUserId(), this.getCurrentSession().getUser().getPrimaryGroupId(), name);
        else
            return loadServerSettings();
    }

    /**
     * Delete settings from persistent storage.
     * @param user user to delete settings from
     */
    private  void deleteSettingsDB(String user) {
        try {
            // The user id is passed as a bind parameter, not concatenated into the SQL. Every row
            // whose USERID matches is deleted.
            EPDBConnector.executeCachedUpdate("DELETE FROM WebViewerSettings WHERE USERID=?", new Object[]{user});
        } catch (SQLException e) {
            // The exception is logged as "state|message" and swallowed, so callers of
            // deleteSettings never see a database failure.
            Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
        }
    }

    /**
     * Delete settings specified by name. Only "USER_DEFAULT" can be deleted;
     * any other name is logged as a warning.
     */
    @Override public void deleteSettings(String user, String name) {
        // Only the exact name "USER_DEFAULT" deletes anything. Any other name, including custom
        // names returned by getSavedSettingsList, is only logged.
        if (name.equals("USER_DEFAULT"))
            deleteSettingsDB(user);
        else
            Helper.ERRORLOG("WARNING "+user+" attempts to delete "+name+" user setting");
    }
    /**
     * Delete settings for the user of the current session
     */
    @Override public void deleteSettings(String name) {
        // Uses the inherited current user id, so the same name rules as the two-argument overload
        // apply.
        deleteSettings(getCurrentUserId(),name);
    }

    /**
     * Returns the "Settings" entry of the user's directory, which getSavedSettingsList uses as the
     * parent of the Custom folder.
     */
    private UserFile getSettingsDirectory(String username) {
        return new UserDir(username).getUserFile("Settings");
    }

    /**
     * Returns the three built-in names first, in a fixed order, followed by any custom names, so
     * callers always receive at least three entries.
     */
    @Override public ArrayList<String> getSavedSettingsList(String user) {
        ArrayList<String> ret = new ArrayList<String>();
        ret.add("FACTORY_DEFAULT");
        ret.add("USER_DEFAULT");
        ret.add("COMPUTER_DEFAULT");
        // Custom settings are looked up only under Settings/Custom for the given user.
        UserFile dir = getSettingsDirectory(user).resolve("Custom");
        // If the directory does not exist, only the three built-in names are returned.
        if (dir.exists()) {
            // File.list gives no guaranteed order, so the custom names follow the three built-in
            // names in no fixed sequence.
            for (String name : dir.toFile().list()) {
                // Cuts at the last dot, so only the final extension is removed. For example,
                // "Reading.cfg" becomes "Reading" and "a.b.xml" becomes "a.b".
                ret.add(name.substring(0, name.lastIndexOf(".")));
            }
        }
        return ret;
    }

    /**
     * Lists settings for the current session's user through the inherited getCurrentUserId.
     */
    @Override public ArrayList<String> getSavedSettingsList() {
        return getSavedSettingsList(getCurrentUserId());
    }
}
