/*
 * Sets the LocalizedMessage locale for a request from a Session. The user's saved language
 * preference wins unless it is missing or "system"; after that, support rights force English, and
 * otherwise the default locale applies. A null session also gets the default locale.
 */
package com.calretro.pacs.services.usermanager.tomcat;

import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.LocalizedMessage;
import mellevex.util.UserPreferences;

public class StateForRequest {

    public static void SetLocale(Session session) {
        if (session == null) {
            LocalizedMessage.setLocale(LocalizedMessage.getDefaultLocale());
        } else {
            UserPreferences prefs = new UserPreferences(
                    session.getUser().getUserId());
            prefs.load();

            String userLang = null;
            try {
                // An IllegalArgumentException from getPreference is swallowed, so userLang stays
                // null and the rights-based choice below applies.
                userLang = prefs.getPreference(
                        "language");
            } catch(IllegalArgumentException ex) {
            }
                
            if (userLang != null && !"system".equals(userLang)) {
                LocalizedMessage.setLocale(userLang);
            } else {
                if (session.getRights().hasSupportRight() ||
                        session.getRights().hasRight(
                            PacsRight.SupportRightForSupportUser)) {
                    // Support users get English
                    LocalizedMessage.setLocale(LocalizedMessage.ENGLISH_LOCALE);
                } else {
                    LocalizedMessage.setLocale(LocalizedMessage.getDefaultLocale());
                }
            }
        }
    }

}
