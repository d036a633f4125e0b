/*
 * Reads, writes and deletes web viewer user settings, on top of the layout service it extends.
 * Saving copies each field of an EPVUserSettingsData into the user's PreferenceManager, saves it
 * and then proliferates it through the current session. Loading fills a new EPVUserSettingsData
 * from either user or server preferences, chosen by the settings name, and loadSettingsUrl
 * flattens the loaded values into text. The overloads without a user id take the user id and
 * primary group from the current session. Deletion goes straight to the WebViewerSettings table,
 * and the saved-settings list mixes fixed names with files from the user's Settings/Custom folder.
 */
package com.calretro.epvweb.server;

import static com.calretro.pacs.preferences.PreferenceEnum.*;
import static mellevex.util.Helper.ERRORLOG;

import com.calretro.epvlib.erbase.EPVUserSettingsData;
import com.calretro.epvweb.shared.EPVUserSettingsService;
import com.calretro.pacs.preferences.PreferenceManager;
import com.calretro.pacs.store.EPDBConnector;

import mellevex.users.UserDir;
import mellevex.users.UserFile;

import java.sql.SQLException;
import java.util.ArrayList;

public class EPVUserSettingsServiceImpl extends EPVWebLayoutServiceImpl implements EPVUserSettingsService
{
	private static final long serialVersionUID = 1L;
	/**
	 * Writes every field of data into the user's preferences. Apart from the FACTORY_DEFAULT
	 * check, name chooses no target, so every other name writes the same user preferences. The
	 * preferences are saved first and then proliferated through the current session.
	 */
	public void saveSettings(String userId,String primaryGroupId,String name, EPVUserSettingsData data)
	{
		// FACTORY_DEFAULT cannot be written here: a warning is logged and the method returns
		// before any preference is loaded or changed. name must not be null, since equals is
		// called on it.
		if(name.equals("FACTORY_DEFAULT"))
		{
			ERRORLOG("WARNING attempt to overwrite FACTORY_DEFAULT setting");
			return;
		}
		PreferenceManager pm=PreferenceManager.loadUserPreferences(userId,primaryGroupId,false);
		pm.set(WEBVIEWER_DOUBLECLICK_SPEED,data.getWvDoubleclickSpeed().getValue());
		pm.set(WEBVIEWER_DYNAMIC_HELP,data.getWvDynamicHelp().getValue());
		pm.set(WEBVIEWER_REPORTAREA_SIZE,data.getWvReportAreaSize().getValue());
		pm.set(WEBVIEWER_SHOW_SCANNED,data.getWvShowScanned().getValue());
		pm.set(WEBVIEWER_SHOW_ANNOTATIONS,data.getWvShowAnnotations().getValue());
		pm.set(WEBVIEWER_LONGCLICK_SPEED,data.getWvLongClickSpeed().getValue());
		pm.set(WEBVIEWER_POPUP_ANIMATION_SPEED,data.getWvPopupAnimationSpeed().getValue());
		pm.set(WEBVIEWER_DEFAULT_LINKING,data.getWvDefaultLinking().getValue());
		pm.set(WEBVIEWER_BACKGROUND_COLOR,data.getWvBgColor().getValue());
		pm.set(WEBVIEWER_MENU_COLOR,data.getWvMenuColor().getValue());
		pm.set(WEBVIEWER_TEXT_COLOR,data.getWvTextColor().getValue());
		pm.set(WEBVIEWER_IMAGE_OVERLAYS_COLOR,data.getWvImageOvelaysColor().getValue());
		pm.set(WEBVIEWER_ANNOTATION_DEFAULT_COLOR,data.getWvAnnDefColor().getValue());
		pm.set(WEBVIEWER_ANNOTATION_DEFAULT_SELECTED_COLOR,data.getWvAnnDefSelectedColor().getValue());
		pm.set(WEBVIEWER_LAYOUT_GRID_MOVEMENT,data.getWvLayoutGridMovement().getValue());
		pm.set(WEBVIEWER_LAYOUT_GRID_BACKGROUND,data.getWvLayoutGridBg().getValue());
		pm.set(WEBVIEWER_ENABLE_WINDOW_OPEN,data.getWvEnableWindowOpen().getValue());
		pm.save();
		pm.proliferate(getCurrentSession());
	}
	/**
	 * Takes the user id and primary group from the current session, so the session and its user
	 * must exist.
	 */
	public void saveSettings(String name, EPVUserSettingsData data)
	{
		saveSettings(getCurrentSession().getUser().getUserId(),getCurrentSession().getUser().getPrimaryGroupId(),name, data);
	}
	/**
	 * Builds settings from the server-wide preferences, using the same field-to-key mapping as
	 * loadUserSettings.
	 */
	private EPVUserSettingsData loadServerSettings()
	{
		EPVUserSettingsData data=new EPVUserSettingsData();
		PreferenceManager pm=PreferenceManager.loadServerPreferences();
		data.setWvDoubleclickSpeed(pm.getValues(WEBVIEWER_DOUBLECLICK_SPEED));
		data.setWvDynamicHelp(pm.getValues(WEBVIEWER_DYNAMIC_HELP));
		data.setWvReportAreaSize(pm.getValues(WEBVIEWER_REPORTAREA_SIZE));
		data.setWvShowScanned(pm.getValues(WEBVIEWER_SHOW_SCANNED));
		data.setWvShowAnnotations(pm.getValues(WEBVIEWER_SHOW_ANNOTATIONS));
		data.setWvLongClickSpeed(pm.getValues(WEBVIEWER_LONGCLICK_SPEED));
		data.setWvPopupAnimationSpeed(pm.getValues(ANIMATIONS));
		data.setWvDefaultLinking(pm.getValues(WEBVIEWER_DEFAULT_LINKING));
		data.setWvBgColor(pm.getValues(WEBVIEWER_BACKGROUND_COLOR));
		data.setWvMenuColor(pm.getValues(WEBVIEWER_MENU_COLOR));
		data.setWvTextColor(pm.getValues(WEBVIEWER_TEXT_COLOR));
		data.setWvImageOvelaysColor(pm.getValues(WEBVIEWER_IMAGE_OVERLAYS_COLOR));
		data.setWvAnnDefColor(pm.getValues(WEBVIEWER_ANNOTATION_DEFAULT_COLOR));
		data.setWvAnnDefSelectedColor(pm.getValues(WEBVIEWER_ANNOTATION_DEFAULT_SELECTED_COLOR));
		data.setWvLayoutGridMovement(pm.getValues(WEBVIEWER_LAYOUT_GRID_MOVEMENT));
		data.setWvLayoutGridBg(pm.getValues(WEBVIEWER_LAYOUT_GRID_BACKGROUND));
		data.setWvEnableWindowOpen(pm.getValues(WEBVIEWER_ENABLE_WINDOW_OPEN));
		return data;
	}
	/**
	 * Reads the same user preferences that saveSettings writes, because
	 * PreferenceManager.loadUserPreferences is called with the same arguments, including false.
	 */
	private EPVUserSettingsData loadUserSettings(String userId,String primaryGroupId)
	{
		EPVUserSettingsData data=new EPVUserSettingsData();
		PreferenceManager pm=PreferenceManager.loadUserPreferences(userId,primaryGroupId,false);
		data.setWvDoubleclickSpeed(pm.getValues(WEBVIEWER_DOUBLECLICK_SPEED));
		data.setWvDynamicHelp(pm.getValues(WEBVIEWER_DYNAMIC_HELP));
		data.setWvReportAreaSize(pm.getValues(WEBVIEWER_REPORTAREA_SIZE));
		data.setWvShowScanned(pm.getValues(WEBVIEWER_SHOW_SCANNED));
		data.setWvShowAnnotations(pm.getValues(WEBVIEWER_SHOW_ANNOTATIONS));
		data.setWvLongClickSpeed(pm.getValues(WEBVIEWER_LONGCLICK_SPEED));
		data.setWvPopupAnimationSpeed(pm.getValues(ANIMATIONS));
		data.setWvDefaultLinking(pm.getValues(WEBVIEWER_DEFAULT_LINKING));
		data.setWvBgColor(pm.getValues(WEBVIEWER_BACKGROUND_COLOR));
		data.setWvMenuColor(pm.getValues(WEBVIEWER_MENU_COLOR));
		data.setWvTextColor(pm.getValues(WEBVIEWER_TEXT_COLOR));
		data.setWvImageOvelaysColor(pm.getValues(WEBVIEWER_IMAGE_OVERLAYS_COLOR));
		data.setWvAnnDefColor(pm.getValues(WEBVIEWER_ANNOTATION_DEFAULT_COLOR));
		data.setWvAnnDefSelectedColor(pm.getValues(WEBVIEWER_ANNOTATION_DEFAULT_SELECTED_COLOR));
		data.setWvLayoutGridMovement(pm.getValues(WEBVIEWER_LAYOUT_GRID_MOVEMENT));
		data.setWvLayoutGridBg(pm.getValues(WEBVIEWER_LAYOUT_GRID_BACKGROUND));
		data.setWvEnableWindowOpen(pm.getValues(WEBVIEWER_ENABLE_WINDOW_OPEN));
		return data;
	}
	/**
	 * Chooses the source by name. USER_DEFAULT gives user preferences and SYSTEM_DEFAULT gives
	 * server preferences. Any other name, such as COMPUTER_DEFAULT from the saved list, is logged
	 * and answered with the user preferences.
	 */
	public EPVUserSettingsData loadSettings(String userId,String primaryGroupId,String name)
	{
		if(name.equals("USER_DEFAULT"))
		{
			return loadUserSettings(userId,primaryGroupId);
		}
		else if(name.equals("SYSTEM_DEFAULT"))
		{
			return loadServerSettings();
		}
		else
		{
			ERRORLOG("strange request for "+userId+" user settings:"+name);
			return loadUserSettings(userId,primaryGroupId);
		}
	}
	/**
	 * Writes one KEY:value line per setting from its effective value, each ending in a newline.
	 * For example, a background color X yields "BACKGROUND_COLOR:X\n". Key names are fixed here
	 * and differ from the preference constants: wvReportAreaSize is written as REPORT_AREA_WIDTH
	 * and wvDynamicHelp as HELP_STATE.
	 */
	public String loadSettingsUrl(String userId,String primaryGroupId,String name)
	{
		EPVUserSettingsData settings=loadSettings(userId, primaryGroupId, name);
		String ret="";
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
	public EPVUserSettingsData loadSettings(String name)
	{
		// With no current session there is no user, so server settings are returned whatever the
		// name is.
		if(getCurrentSession()!=null)
		{
			return loadSettings(getCurrentSession().getUser().getUserId(),getCurrentSession().getUser().getPrimaryGroupId(),name);
		}
		else
		{
			return loadServerSettings();
		}
	}

	/**
	 * Removes every WebViewerSettings row whose USERID equals u. An SQLException is logged as
	 * state|message and not rethrown, so callers cannot tell whether the delete happened.
	 */
	private void deleteSettingsDB(String u)
	{
		try
		{
			EPDBConnector.executeCachedUpdate("DELETE FROM WebViewerSettings WHERE USERID=?", new Object[] {u});
		}
		catch (SQLException e)
		{
			ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}


	public void deleteSettings(String u, String name)
	{
		// Only USER_DEFAULT can be deleted. Any other name, including custom names from the saved
		// list, only logs a warning.
		if(name.equals("USER_DEFAULT"))
		{
			deleteSettingsDB(u);
		}
		else
		{
			ERRORLOG("WARNING "+u+" attempts to delete "+name+" user setting");
		}
	}

	public void deleteSettings(String name)
	{
		deleteSettings(getCurrentUserId(),name);
	
	}

	/**
	 * Settings live in the user's directory under "Settings", apart from the "Layouts" folder the
	 * parent class uses.
	 */
	private UserFile getSettingsDirectory(String username)
	{
		return new UserDir(username).getUserFile("Settings");
	}
	
	/**
	 * Always starts with FACTORY_DEFAULT, USER_DEFAULT and COMPUTER_DEFAULT. It then appends each
	 * file in Settings/Custom with everything from its last dot removed, so "Night.rec" becomes
	 * "Night". Files appear in the order File.list returns them.
	 */
	public ArrayList<String> getSavedSettingsList(String user)
	{
		ArrayList<String> ret=new ArrayList<String>();
		ret.add("FACTORY_DEFAULT");
		ret.add("USER_DEFAULT");
		ret.add("COMPUTER_DEFAULT");
		UserFile dir = getSettingsDirectory(user).resolve("Custom");
		// If the Custom folder is missing, only the three fixed names are returned.
		if(dir.exists())
		{
			for(String name: dir.toFile().list())
			{
				ret.add(name.substring(0, name.lastIndexOf("."))); //Removing extension
			}
		}
		return ret;
	}

	public ArrayList<String> getSavedSettingsList()
	{
		return getSavedSettingsList(getCurrentUserId());
	}



}
