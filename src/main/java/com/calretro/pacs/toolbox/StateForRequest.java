package com.calretro.pacs.toolbox;

import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.preferences.DefaultValues;
import com.calretro.pacs.preferences.PreferenceEnum;
import com.calretro.pacs.preferences.PreferenceManager;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

/**
 * This class contains utility methods which are applied depending on the current request.
 **/
public class StateForRequest {

	/**
	 * A null session falls back to the default locale.
	 */
	public static void SetLocale(Session session) {
		if (session != null) {

			PreferenceManager pm = PreferenceManager.loadUserPreferences(session.getUser().getUserId(), session.getUser().getPrimaryGroupId(), false);
			String userLang = pm.getCurrentLevelValue(PreferenceEnum.LANGUAGE);
			Helper.DEBUG("User level language of user " + session.getUser().getUserId() + " is "  + userLang);
			
			// users without support rights, or with an own language set, get the locale from the preferences;
			// support users without an own language get English
			if (((userLang != null && !DefaultValues.SYSTEM.getValue().equals(userLang)) || !session.getRights().hasSupportRight()) 
					&& !session.getRights().hasRight(PacsRight.SupportRightForSupportUser)) {
				
				LocalizedMessage.setLocale(pm.getResolvedValue(PreferenceEnum.LANGUAGE));
			}
			else {
				LocalizedMessage.setLocale(LocalizedMessage.ENGLISH_LOCALE);
			}
		} else {
			LocalizedMessage.setLocale(LocalizedMessage.getDefaultLocale());
		}
		

	}
	
	
}
