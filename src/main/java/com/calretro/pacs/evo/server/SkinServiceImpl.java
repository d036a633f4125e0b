/*
 * Decides which skin the client should load. It first rejects requests whose HTTP or HTTPS scheme
 * does not match the server's requirement, and refuses to serve while initialisation is
 * incomplete. It then starts from the server's theme and icon scheme and, if a user session can be
 * obtained, swaps in the user's choices.
 */
package com.calretro.pacs.evo.server;

import com.calretro.pacs.helper.RequestHelper;
import com.calretro.pacs.modules.gwt.exception.InitIncompleteException;
import com.calretro.pacs.modules.gwt.exception.InitServiceException;
import com.calretro.pacs.modules.gwt.exception.PreviousInitIncompleteException;
import com.calretro.pacs.modules.gwt.exception.SecurityException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.reportbuttons.SkinService;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.modules.gwt.skin.shared.Skin;
import com.calretro.pacs.preferences.DefaultValues;
import com.calretro.pacs.preferences.PreferenceEnum;
import com.calretro.pacs.preferences.PreferenceManager;
import com.calretro.pacs.services.EPRemoteService;
import com.calretro.pacs.services.initservice.service.InitService;
import com.calretro.pacs.toolbox.UserRequestResponseToolbox;

import mellevex.util.ThemeManagerToolbox;

public class SkinServiceImpl extends EPRemoteService implements SkinService {
    private static final long serialVersionUID = 1L;

    @Override
    public Skin getSkin() throws SecurityException, InitServiceException {
        // The scheme rule is enforced in both directions. If secure requests are required and this
        // one is plain HTTP, the client is told FORCE_HTTPS; if they are not required and this one
        // is HTTPS, it is told FORCE_HTTP.
        boolean secure = RequestHelper.shouldRequestBeSecure(getThreadLocalRequest());
        if (secure && !getThreadLocalRequest().isSecure()) {
            throw new SecurityException(SecurityException.Type.FORCE_HTTPS);
        }
        if (!secure && getThreadLocalRequest().isSecure()) {
            throw new SecurityException(SecurityException.Type.FORCE_HTTP);
        }
        
        if (!InitService.isInitCompleted()) {
			// While initialisation is not completed, checkInitPID picks the exception: true gives
			// InitIncompleteException, and false gives the previous-init-failed exception with its
			// fixed message.
			if (InitService.checkInitPID()) {
				throw new InitIncompleteException();
			} else {
				throw new PreviousInitIncompleteException(InitService.PREV_INIT_FAILED_MSG);
			}
		}
        
        // Server values are loaded before the session lookup, so they remain as the result when no
        // session can be obtained.
        PreferenceManager pms = PreferenceManager.loadServerPreferences();
        String theme = pms.getValues(PreferenceEnum.THEME).getEffectiveValue();
        String iconColor = pms.getValues(PreferenceEnum.ICON_SCHEME).getEffectiveValue();
        try {
            UserRequestResponseToolbox.getEnvelopeManagerSession(getThreadLocalRequest(),
                    getThreadLocalResponse());
            User user = getCurrentSession().getUser();
            PreferenceManager pmu = PreferenceManager.loadUserPreferences(user.getUserId(), user.getPrimaryGroupId(),
                    false);
            theme = pmu.getValues(PreferenceEnum.THEME).getEffectiveValue();
            // A user theme equal to the SYSTEM default means the server's theme and icon scheme
            // both apply. Any other user theme is paired with the user's own icon scheme.
            if (theme.equals(DefaultValues.SYSTEM.getValue())) {
                theme = pms.getValues(PreferenceEnum.THEME).getEffectiveValue();
                iconColor = pms.getValues(PreferenceEnum.ICON_SCHEME).getEffectiveValue();
            } else {
                iconColor = pmu.getValues(PreferenceEnum.ICON_SCHEME).getEffectiveValue();
            }
        } catch (SessionException e) {
        	// We can be here when launching the app, or when session timed out. 
        	// SESSION or SYSTEM errors are expected, so only security errors are logged.
        	if (e.getErrorType() == SessionException.Type.SECURITY) {
        		e.printStackTrace();
        	}
        }

        return ThemeManagerToolbox.getSkin(theme, iconColor);
    }

}
