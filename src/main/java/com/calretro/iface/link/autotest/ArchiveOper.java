/*
 * Requests retrieval of one study from a named device for automated tests, and needs the Archive
 * right. process needs both cStudyUID and cDevice and stops with a FAILED block at the first one
 * missing. It then hands the pair to ArchiveRetrieve and reports OK or the error that comes back.
 */
package com.calretro.iface.link.autotest;

import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.rmisubstitute.param.archive.ForceMode;

import mellevex.archive.ArchiveRetrieve;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ArchiveOper extends AutoTestLink 
{
	protected void initAutotestLink(HttpServletRequest request, HttpServletResponse response)
	    throws SessionException, IOException, InsufficientRightsException
	{
		super.initAutotestLink(request, response);
		if (!session.getRights().hasRight(PacsRight.Archive))
			throw new InsufficientRightsException();
	}
	
	public void process() throws Exception
	{
		String study = request.getParameter("cStudyUID");
		if (study == null)
		{
			printError("The required parameter cStudyUID is missing!");
			return;
		}

		String device = request.getParameter("cDevice");
		if (device == null)
		{
			printError("The required parameter cDevice is missing!");
			return;
		}

		// getStudies takes a mapping from study identifier to device, so the single pair is
		// wrapped in Properties.
		Properties studies = new Properties();
		studies.setProperty(study, device);
		ArchiveRetrieve archiveRetrieve = new ArchiveRetrieve(session, null, null, ForceMode.NONE);
		String error = archiveRetrieve.getStudies (session, studies);
		// A null or empty string means the request succeeded.
		if (error != null && error.length() > 0)
		{
			printError(error);
			return;
		}
		
		printOK();
	}
}
