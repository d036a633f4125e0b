/*
 * Dispatches the folder operation named by cOper: add a study to a folder, create a folder, list a
 * folder's studies, or remove a study. OPERMAP gives the parameters each operation requires.
 * process rejects unknown operations and any required parameter that is null or empty before
 * calling a handler. Each handler splits the folder name with FolderToolbox and checks access
 * against the first part. Results go out through printOK or printError, followed by lines specific
 * to each handler.
 */
package com.calretro.iface.link.autotest;

import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.jsputil.FolderToolbox;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FolderOper extends AutoTestLink
{
	/**
	 * The keys are the full set of recognised operations, and each value lists the parameters that
	 * must be present and non-empty. cAcceptExisting is optional for createFolder, so it is not
	 * listed.
	 */
	private static Map<String, String[]> OPERMAP = new HashMap<String, String[]>();

	static
	{
		OPERMAP.put("addToFolder", new String[] { "cFolder", "cStudyUid", "cStatically" });
		OPERMAP.put("createFolder", new String[] { "cFolder" });
		OPERMAP.put("listFolder", new String[] { "cFolder" });
		OPERMAP.put("removeFromFolder", new String[] { "cFolder", "cStudyUid" });
	}

	protected void initAutotestLink(HttpServletRequest request, HttpServletResponse response) throws SessionException, IOException, InsufficientRightsException
	{
		super.initAutotestLink(request, response);
		if (!session.getRights().hasRight(PacsRight.Admin)) throw new InsufficientRightsException();
	}

	/**
	 * Passes for Admin sessions, or when the given user equals the session's user; a null user
	 * fails unless the session is Admin.
	 */
	private void checkAccessTo(final String user) throws SessionException, InsufficientRightsException
	{
		if (session.getRights().hasRight(PacsRight.Admin)) return; // Admin is
																	// OK.
		if (user != null && user.equals(this.user)) return; // identical users
															// are OK.
		throw new InsufficientRightsException();
	}

	private void addToFolder() throws IOException, SessionException, InsufficientRightsException
	{
		String cFolder = request.getParameter("cFolder");
		String cStudyUid = request.getParameter("cStudyUid");
		// Any value other than "true", including a missing parameter, means false.
		boolean cStatically = "true".equals(request.getParameter("cStatically"));
		String[] fldrParts = FolderToolbox.decomposeFolderName(cFolder);
		checkAccessTo(fldrParts[0]);
		String result = null;
		try
		{
			result = FolderToolbox.addToFolder(session, cFolder, cStudyUid, cStatically, null);
		}
		catch (Exception e)
		{
		} // leaves result=null (error)
		if (result == null) // return study instance UID (if successful)
			printError("Adding study to folder failed");
		else
		{
			printOK();
			out.println("#STYIUID: " + result);
		}
	}

	private void createFolder() throws IOException, SessionException, InsufficientRightsException
	{
		String cFolder = request.getParameter("cFolder");
		boolean acceptExisting = "true".equals(request.getParameter("cAcceptExisting"));
		String[] fldrParts = FolderToolbox.decomposeFolderName(cFolder);
		checkAccessTo(fldrParts[0]);
		// Any exception from the toolbox becomes one generic failure message, without its details.
		try
		{
			FolderToolbox.createFolder(session, cFolder, acceptExisting);
			printOK();
		}
		catch (Exception e)
		{
			printError("Creating folder failed");
		}
	}

	private void listFolder() throws IOException, SessionException, InsufficientRightsException
	{
		String cFolder = request.getParameter("cFolder");
		String[] fldrParts = FolderToolbox.decomposeFolderName(cFolder);
		checkAccessTo(fldrParts[0]);
		List<String> studies = null;
		try
		{
			studies = FolderToolbox.listFolder(cFolder);
		}
		catch (Exception e)
		{
		} // leaves results = null (error)
		if (studies == null)
			printError("Listing studies failed");
		else
		{
			printOK();
			// After the OK line, each study from the toolbox is printed on its own line, in list
			// order.
			for (int i = 0; i < studies.size(); i++)
				out.println(studies.get(i));
		}
	}

	private void removeFromFolder() throws IOException, SessionException, InsufficientRightsException
	{
		String cFolder = request.getParameter("cFolder");
		String cStudyUid = request.getParameter("cStudyUid");
		String[] fldrParts = FolderToolbox.decomposeFolderName(cFolder);
		checkAccessTo(fldrParts[0]);
		// The removal is logged under "admin" when the session user is null or empty. Unlike the
		// other handlers, exceptions from removeFromFolder are not caught here and leave process.
		String logUser = user;
		if (user == null || user.length() == 0) logUser = "admin";
		FolderToolbox.removeFromFolder(session, cFolder, cStudyUid, logUser);
		printOK();
	}

	public void process() throws Exception
	{
		String operStr = request.getParameter("cOper");
		if (operStr == null || operStr.length() == 0)
		{
			printError("Required parameter \"cOper\" is missing!");
			return;
		}
		if (!OPERMAP.containsKey(operStr))
		{
			printError("Unrecognized operation: " + operStr);
			return;
		}
		String[] params = OPERMAP.get(operStr);
		// For example, removeFromFolder without cStudyUid prints 'Required parameter "cStudyUid"
		// for operation "removeFromFolder" is missing!', and no handler runs.
		for (int i = 0; i < params.length; i++)
		{
			String parValue = request.getParameter(params[i]);
			if (parValue == null || parValue.length() == 0)
			{
				printError("Required parameter \"" + params[i] + "\" for operation \"" + operStr + "\" is missing!");
				return;
			}
		}
		if ("addToFolder".equals(operStr))
		{
			addToFolder();
			return;
		}
		if ("createFolder".equals(operStr))
		{
			createFolder();
			return;
		}
		if ("listFolder".equals(operStr))
		{
			listFolder();
			return;
		}
		if ("removeFromFolder".equals(operStr))
		{
			removeFromFolder();
			return;
		}
		// Reached only for an OPERMAP key that has no matching branch above.
		printError("UnHandled operation: " + operStr);
	}
}
