/*
 * An Admin-only endpoint that answers every request with the caller's user id and a FAILED result,
 * saying the configuration is no longer available.
 */
package com.calretro.iface.link.autotest;

import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * Reports that .Com config information is no longer available.
 * 
 */

public class GetDotcomConfig extends AutoTestLink
{
	
	protected void initAutotestLink(HttpServletRequest request, HttpServletResponse response) throws SessionException, IOException, InsufficientRightsException
	{
		super.initAutotestLink(request, response);
		if (!session.getRights().hasRight(PacsRight.Admin)) throw new InsufficientRightsException();
	}
	
	
	public void process() throws Exception
	{
		// These result lines are written directly rather than through printError.
		out.println("#USERID: " + user);
		out.println("#RESULT: FAILED");
		out.println("No longer available");
	}
}
