/*
 * For an Admin caller, prints the contents of storestate.rec from the meta directory of the study
 * named by cSTYIUID. A missing parameter, meta directory or file each ends the request with its
 * own error message.
 */
package com.calretro.iface.link.autotest;

import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.meta.Meta;
import mellevex.util.Helper;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetStoreState extends AutoTestLink
{
	
	protected void initAutotestLink(HttpServletRequest request, HttpServletResponse response) throws SessionException, IOException, InsufficientRightsException
	{
		super.initAutotestLink(request, response);
		if (!session.getRights().hasRight(PacsRight.Admin)) throw new InsufficientRightsException();
	}
	
	
	
	public void process() throws Exception
	{
		String study = request.getParameter("cSTYIUID");
		if (study == null)
		{
			printError("Study Instance UID parameter missing");
			return;
		}
		Meta meta = Meta.getMeta(study, false);
		if (!meta.exists())
		{
			printError("meta directory does not exist.");
			return;
		}
		// The file is looked for directly under the meta location, and its text is copied to the
		// response unchanged.
		String storestateFileName = meta.getLocation() + "/storestate.rec";
		if (!(new File(storestateFileName)).exists())
		{
			printError("storestate.rec file does not exist.");
			return;
		}
		out.print(Helper.readTextFile(storestateFileName));
	}
}
