/*
 * Dispatches each GET and POST on a registered .epw path to a new instance of the EPWLink subclass
 * found in a static path table. Each instance is initialised with the request and response, logs
 * the call and then processes it, in that order, because log reads the session that initLink sets.
 * Failures become responses here: an unknown path gives 404, missing rights 403, and a missing or
 * invalid session either a plain 403 or a redirect to the login page. Any other error gives an
 * error page through printError.
 */
package com.calretro.iface.link;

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

/** Servlet forwarding browser links to the corresponding link handlers.
 */
public class EPWLinkServlet extends HttpServlet {

	//--- Static declarations
	private static final Logger logger = LogManager.getLogger("com.calretro.epws.link.Servlet");
	private static final long serialVersionUID = 1L;
	/**
	 * Keys are compared with getServletPath(), so they must match the servlet mapping exactly,
	 * leading slash included; each class needs a no-argument constructor reachable from this
	 * package.
	 */
	static Map<String, Class<?>> registry = new HashMap<String, Class<?>>();
	static {
		registry.put("/correctionsPage.epw", Corrections.class);
		registry.put("/downloadDesktopApps.epw", DownloadDesktopApps.class);
		registry.put("/getDictation.epw", GetDictation.class);
		registry.put("/getFrame.epw", GetFrame.class);
		registry.put("/login.epw", Login.class);
		registry.put("/mediaImport.epw", MediaImport.class);
		registry.put("/mergeStudiesPage.epw", MergeStudies.class);
		registry.put("/openViewer.epw", OpenViewer.class);
		registry.put("/getOpenInfo.epw", OpenInfo.class);
		registry.put("/getPSObject.epw", GetPSObject.class);
		registry.put("/getServerForStudy.epw", GetServerForStudy.class);
		registry.put("/getStreamServer.epw", GetStreamServer.class);
		registry.put("/openWebViewer.epw", OpenWebViewer.class);
		registry.put("/splitStudyPage.epw", SplitStudy.class);
		registry.put("/techViewPage.epw", TechView.class);
	}
	
	//--- Instance methods
	
	/**
	 * do init work:
	 * -> get session
	 * -> check for proper credentials
	 * -> if not in session, redirect to login page
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET and POST take the same path through doWork.
		doWork(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doWork(request, response);
	}

	private void doWork(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {

		EPWLink link = null;
		String path = request.getServletPath();
		try {
			// An unknown path yields a null class and a NullPointerException, and a registered
			// class that is not an EPWLink yields a ClassCastException; both end in the 404 below.
			Class<?> c = registry.get(path);
			link = (EPWLink)c.getDeclaredConstructor().newInstance(); 
		} catch (Throwable th) {
			logger.error("No service found for '"+path+"'");
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}

		try {
			// log must come after initLink because it reads the session, and process runs only
			// when both succeed.
			link.initLink(request, response);
			link.log(path);
			link.process();
		} catch (InsufficientRightsException e) {
			logger.error("Authorization to '"+path+"' failed: No rigths");
			link.printError(HttpServletResponse.SC_FORBIDDEN, "Authorization failed");
		} catch (SessionException ex) {
			// Web-service links get a plain 403. Browser links are sent to the login page with a
			// TARGET back to this URI, carrying the request parameters minus sessionid, userid and
			// passwd.
			if (link.isForWS()) {
				link.printError(HttpServletResponse.SC_FORBIDDEN, "Authorization failed");
			} else {
				logger.error("Authorization to '"+path+"' failed: " + ex.getMessage());
				logger.debug("Redirect to the login page");
				String redirect = "/Evo/#login:TARGET" + request.getRequestURI()+"?"+Helper.passParamsExcept(request, EPWLink.sessionParams);
				response.sendRedirect(redirect);
			}
		} catch (Throwable th) {
			logger.catching(th);
			// Any other failure is answered with status 500 and the exception message.
			link.printError(String.format("Exception caught: %s",th.getMessage()));
		}
	}

}
