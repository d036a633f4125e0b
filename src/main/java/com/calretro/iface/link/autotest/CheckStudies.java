/*
 * Checks a list of studies for automated tests, and needs the Admin right. The cStudies values are
 * required. cFromRoot=true selects checkStudiesFromTop instead of checkStudiesMain, and
 * cDetailed=true asks for detail. A null result prints a FAILED block; any other result is printed
 * as it is, with no #USERID or #RESULT lines added.
 */
package com.calretro.iface.link.autotest;

import com.calretro.iface.link.autotest.checkstudy.CheckStudiesInDotcom;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import java.io.IOException;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CheckStudies extends AutoTestLink {

	protected void initAutotestLink(HttpServletRequest request, HttpServletResponse response)
		throws SessionException, IOException, InsufficientRightsException
	{
		super.initAutotestLink(request, response);

		if (!session.getRights().hasRight(PacsRight.Admin))
			throw new InsufficientRightsException();
	}

	public void process() throws Exception
	{
		// Any value other than the exact string true, including a missing parameter, counts as
		// false.
		boolean checkFromTop = "true".equals(request.getParameter("cFromRoot"));
		Boolean isDetailed = "true".equals (request.getParameter("cDetailed"));

		// getParameterValues keeps repeated parameters, so several studies arrive as
		// cStudies=a&cStudies=b.
		String[] studies = request.getParameterValues("cStudies");
		if (studies == null || studies.length == 0)
		{
			printError("Mandatory parameter 'cStudies' is missing");
			return;
		}

		String result = null;
		if (checkFromTop)
			result = CheckStudiesInDotcom.checkStudiesFromTop (null, user, Arrays.asList(studies), isDetailed);
		else
			result = CheckStudiesInDotcom.checkStudiesMain (null, user, Arrays.asList (studies), isDetailed);
		if (result == null)
			printError ("Checking studies failed");
		else
			out.print(result);

	}
}
