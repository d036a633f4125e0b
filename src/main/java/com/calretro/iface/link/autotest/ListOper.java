/*
 * Answers every request with a "NOT YET IMPLEMENTED" error, with no rights requirement at
 * initialisation. Initialisation records whether the session holds the Admin and Support rights,
 * and checkAccessTo reads the Admin flag.
 */
package com.calretro.iface.link.autotest;

import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * Not yet implemented.
 */

public class ListOper extends AutoTestLink
{
	/**
	 * Both flags are set once in initAutotestLink and keep the rights as they were at that moment.
	 */
	boolean hasAdminRight;
	boolean hasSupportRight;

	protected void initAutotestLink(HttpServletRequest request, HttpServletResponse response) throws SessionException, IOException, InsufficientRightsException
	{
		super.initAutotestLink(request, response);
		hasAdminRight = session.getRights().hasRight(PacsRight.Admin);
		hasSupportRight = session.getRights().hasRight(PacsRight.Support);
	}

	/**
	 * Unlike the similar checks in other links, this one uses the cached Admin flag instead of
	 * asking the session again.
	 */
	private void checkAccessTo(final String user) throws SessionException, InsufficientRightsException
	{
		if (hasAdminRight) return; // Admin is OK.
		if (user != null && user.equals(this.user)) return; // identical users
															// are OK.
		throw new InsufficientRightsException();
	}

	public void process() throws Exception
	{
		printError("NOT YET IMPLEMENTED");
	}
}
