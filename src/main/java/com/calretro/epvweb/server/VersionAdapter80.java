/*
 * Checks a request by fetching its envelope-manager session, setting the request locale from that
 * session and returning the session's user id. On SessionException the locale is set from null
 * instead, and the error is rethrown wrapped in EPException, so callers handle only one exception
 * type.
 */
package com.calretro.epvweb.server;

import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.StateForRequest;
import com.calretro.pacs.toolbox.UserRequestResponseToolbox;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class VersionAdapter80 implements VersionAdapter {

	@Override
	public String checkSession(HttpServletRequest request,
			HttpServletResponse response) throws EPException {
		Session session = null;
		try{
			session = UserRequestResponseToolbox.getEnvelopeManagerSession(request,response);
			StateForRequest.SetLocale(session);
			return session.getUser().getUserId();
		}catch(SessionException e){
			StateForRequest.SetLocale(null);
			throw new EPException(e);
		}
	}

	
}
