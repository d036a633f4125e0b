/*
 * Dispatches MCS link requests to handler classes by servlet path, and handles GET and POST the
 * same way. doWork strips the /epws/ prefix and creates a new handler from the static registry for
 * each request. It then calls initLink, log and process in that order. A rights failure answers
 * 403, and a session failure redirects to the login page with the original target. Other errors
 * are reported through the handler's printError.
 */
package com.calretro.iface.link.mcs;

import com.calretro.iface.link.EPWLink;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;

import mellevex.util.Helper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MCSLinkServlet extends HttpServlet
{
	private static final Logger logger = LogManager.getLogger(MCSLinkServlet.class);
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Maps a path below /epws/ to its MCSLink subclass; each class needs an accessible no-argument
	 * constructor, since doWork creates it by reflection.
	 */
	static Map<String, Class<?>> registry = new HashMap<String, Class<?>>();

	static 
	{
		registry.put("/downloadMedia.mcw", DownloadMedia.class);
	}
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		doWork(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		doWork(request, response);
	}
	
	private void doWork(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		MCSLink link = null;
		
		// the links stand under /epws/ of the root web application; the registry names the path below it
		String path = request.getServletPath().replaceFirst("^/epws/", "/");

		// An unregistered path leaves linkClass null and ends up in the 404 branch
		try
		{
			Class<?> linkClass = registry.get(path);
			// A new instance per request keeps per-request state, such as the session and client
			// IP, apart between concurrent requests.
			link = (MCSLink)linkClass.getDeclaredConstructor().newInstance();
		}
		catch(Throwable th)
		{
			logger.catching(th);
			logger.error("No service found for '" + path + "'");
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}

		try
		{
			// initLink runs first so the link holds its request, response and session before log
			// and process use them.
			link.initLink(request, response);
			link.log(path);
			link.process();
			return;
		}
		catch(InsufficientRightsException e)
		{
			logger.error("Authorization to '" + path + "' failed: No rigths");
			link.printError(HttpServletResponse.SC_FORBIDDEN, String.format("Authorization failed"));
			return;
		}
		catch(SessionException ex)
		{
			logger.error("Authorization to '" + path + "' failed: " + ex.getMessage());
			logger.debug("Redirect to the login page");
			// e.g. a request to /epws/downloadMedia.mcw?Media=42 redirects to
			// /Evo/#login:TARGET/epws/downloadMedia.mcw?Media=42; parameters named in
			// EPWLink.sessionParams are left out.
			String redirect = "/Evo/#login:TARGET" + request.getRequestURI() + "?" + Helper.passParamsExcept(request, EPWLink.sessionParams);
			response.sendRedirect(redirect);
			return;
		}
		catch(Throwable th)
		{
			logger.catching(th);
			// Any other failure reaches the single-argument printError with the exception message.
			link.printError(String.format("Exception caught: %s", th.getMessage()));
		}
	}
}
