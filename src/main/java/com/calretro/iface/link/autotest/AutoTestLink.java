/*
 * Base class for the autotest endpoints. initAutotestLink prepares a plain-text, uncached
 * response, runs the EPWLink setup and records the user id. The helpers write the line protocol of
 * #USERID, #RESULT and #ERROR or #WARNING lines. Subclasses override initAutotestLink, calling it
 * first and then adding rights checks, and they implement process.
 */
package com.calretro.iface.link.autotest;

import com.calretro.iface.link.EPWLink;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;

import mellevex.util.IMProperties;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AutoTestLink extends EPWLink
{
	/**
	 * Stays null when there is no session or user, so the output then reads #USERID: null.
	 */
	String user = null;

	PrintWriter out;

	AutoTestLink()
	{
	}

	void initAutotestLink(HttpServletRequest request, HttpServletResponse response)
	    throws SessionException, IOException, InsufficientRightsException
	{
		this.out = new PrintWriter (response.getWriter ());

		response.setHeader ("pragma", "no-cache");
		response.setHeader ("Cache-Control", "no-cache, must-revalidate");
		response.setHeader ("Expiry-Date", "Friday, 31-Dec-70 23:59:59 GMT");

		response.setContentType ("text/plain");

		// Sets request and session; user can be read only after this call.
		super.initLink(request, response);

		if (session != null && session.getUser() != null)
		    user = session.getUser().getUserId();
	}

	protected void printError (String errorMsg) throws IOException
	{
		this.out.println ("#USERID: " + this.user);
		this.out.println ("#RESULT: FAILED");
		this.out.println ("#ERROR: " + errorMsg);
	}

	void printOK (Collection<String> warnings) throws IOException
	{
		this.out.println ("#USERID: " + this.user);
		this.out.println ("#RESULT: OK");

		if (warnings != null)
			for (String msg : warnings)
				this.out.println ("#WARNING: " + msg);
	}

	void printOK () throws IOException
	{
		printOK (null);
	}

	protected void log (String path)
	{
		super.log(path);
	}
	
	void printSessionError()
		throws IOException
	{
		printError("Has no registration info for this IP.");
	}

	/**
	 * Copies the first value of each request parameter into IMProperties, the form the table
	 * parameter classes take.
	 */
	IMProperties getParams()
	{
		IMProperties prp = new IMProperties();

		Enumeration<String> e = request.getParameterNames();
		while (e.hasMoreElements())
		{
			String name = e.nextElement();
			String value = request.getParameter(name);
			prp.setProperty(name, value);
		}

		return prp;
	}
}
