/*
 * When cOper is getSessionTZ, prints the time zone of the caller's session, or of another session
 * named by sessionid. Any caller that passes base initialisation may query their own session, but
 * naming another session needs Admin. Other cOper values get an error.
 */
package com.calretro.iface.link.autotest;

import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.UserRequestResponseToolbox;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * Returns the time zone of the current session, or of the session given by
 * 'sessionid' (Admin only). Parameters are:
 * cOper (required)
 * 
 */

public class GetTimezoneInfo extends AutoTestLink
{
	
	protected void initAutotestLink(HttpServletRequest request, HttpServletResponse response) throws SessionException, IOException, InsufficientRightsException
	{
		super.initAutotestLink(request, response);
	}

	public void process() throws Exception
	{
		String sessionID = request.getParameter("sessionid");
		Session theSession = session;
		// The Admin check runs before the lookup, so a non-Admin caller who supplies sessionid is
		// refused even when the id is their own.
		if (sessionID != null)
		{
			if (!session.getRights().hasRight(PacsRight.Admin)) throw new InsufficientRightsException();
			try
			{
				Envelope envelope = UserRequestResponseToolbox.lookupWebserviceSession(request, response, sessionID);
				theSession = UserRequestResponseToolbox.checkEnvelope(request, response, envelope);
			}
			catch (SessionException e)
			{
				// stay with session
			}
		}
		String oper = request.getParameter("cOper");
		if ("getSessionTZ".equals(oper))
		{
			// The time zone is printed before the OK line.
			out.println(theSession.getTimeZone());
			printOK();
		}
		else
		{
			printError("Unrecognized operation: " + oper);
		}
	}
}
