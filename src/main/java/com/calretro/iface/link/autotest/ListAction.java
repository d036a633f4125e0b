/*
 * Applies a set or delete operation to the action named by cAction, bound to list cList of a user.
 * The user defaults to the session's user, and naming another user needs Admin. For any cOper
 * other than "list", the action is fetched from DcActionManager and setList binds it to that user
 * and list before the branch on cOper. "delete" removes it through the session, and "set" answers
 * OK with a warning. Every other value, including "list", ends with an unrecognised-operation
 * error.
 */
package com.calretro.iface.link.autotest;

import com.calretro.pacs.app.broker.table.internals.action.DcActionManager;
import com.calretro.pacs.common.interfaces.action.DcAction;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ListAction extends AutoTestLink
{
	
	protected void initAutotestLink(HttpServletRequest request, HttpServletResponse response) throws SessionException, IOException, InsufficientRightsException
	{
		super.initAutotestLink(request, response);
	}

	/**
	 * Passes for Admin, or when the given user equals the session's user; a null user fails
	 * otherwise.
	 */
	private void checkAccessTo(final String user) throws SessionException, InsufficientRightsException
	{
		if (session.getRights().hasRight(PacsRight.Admin)) return; // Admin is
																	// OK.
		if (user != null && user.equals(this.user)) return; // identical users
															// are OK.
		throw new InsufficientRightsException();
	}

	public void process() throws Exception
	{
		String oper = request.getParameter("cOper");
		if (oper == null || oper.length() == 0)
		{
			printError("Required parameter 'cOper' is missing!");
			return;
		}
		String list = request.getParameter("cList");
		if (list == null || list.length() == 0)
		{
			printError("Required parameter 'cList' is missing!");
			return;
		}
		String listUser = request.getParameter("cUser");

		// An empty cUser counts as absent, so the caller's own lists need no access check.
		if (listUser == null || listUser.length() == 0)
		{
			listUser = user;
		}
		else
		{
			checkAccessTo(listUser);
		}
		String action = request.getParameter("cAction"); // for set and delete
		DcAction dcAction = null;
		if (!"list".equals(oper))
		{
			if (action == null || action.length() == 0)
			{
				printError("Required parameter 'cAction' is missing!");
				return;
			}
			dcAction = DcActionManager.getActionForName(action);

			dcAction.setList(listUser, list);
		}

		// The warning list goes to printOK, so "set" reports success and does nothing beyond the
		// setList call above.
		if (oper.equals("set"))
		{
			List<String> warning = new ArrayList<String>();
			warning.add("Action GUI was redesigned, processParamInput no longer exists");
			printOK(warning);
		}
		else if (oper.equals("delete"))
		{
			dcAction.delete(session);
			printOK();
		}
		else
		{
			printError("Unrecognized operation: " + oper);
		}
	}
}
