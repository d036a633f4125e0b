/*
 * Handles viewer prefetch requests over GET or POST. It turns the ViewerClient header into a
 * prefetch session through the user manager facade and rejects the request with 403 unless that
 * session is a PrefetchSession bound to the same viewer id. It then returns the session id in a
 * response header and writes either the prefetch output or a license message.
 */
package com.calretro.pacs.prefetch;

import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.PrefetchSession;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import mellevex.exception.IMException;
import mellevex.http.tabs.TabBean;
import mellevex.jsputil.WorklistToolbox;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrefetchServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Delegates to doGet. Both methods are synchronized on the servlet instance, so requests to
	 * this servlet run one at a time.
	 */
	protected synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

	protected synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// A missing header ends the request with 403 before any session is created.
		String viewerId = request.getHeader("ViewerClient");
		if (null == viewerId) {
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			return;
		}

		Session session = null;
		UserManagerFacade userManager = (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
		try {
			session = userManager.createPrefetchSession(request, response, viewerId);
		} catch (SessionException ex) {
			ex.printStackTrace();
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			return;
		}

		// instanceof is also false for a null session, so a null result is rejected here too.
		if (!(session instanceof PrefetchSession)) {
			Helper.ERRORLOG("PrefetchServlet called with non PrefetchSession from " + request.getRemoteAddr());
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			return;
		}

		PrefetchSession prefetchSession = (PrefetchSession) session;
		
		if (!prefetchSession.getViewerId().equals(viewerId)) {
			Helper.ERRORLOG("PrefetchServlet", "Received viewerId (" + viewerId + ") doesn't match the PrefetchSession's viewerId ("
					+ prefetchSession.getViewerId() + ")");
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			return;
		}

		// The session id goes out in a custom header named IMSet-Cookie, not the standard
		// Set-Cookie.
		response.addHeader("IMSet-Cookie", "authtoken=" + session.getSessionId());

		PrintWriter out = response.getWriter();

		// Without license flag 256, the body is only a localized message and no content type is
		// set.
		if (!TabBean.hasLicense(256)) {
			out.println(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_PREFETCH_LICENSE"));
		} else {
			response.setContentType("text/plain");

			try {
				RequestInfo requestInfo = new RequestInfo(request);
				out.print(WorklistToolbox.doPrefetch(prefetchSession, request, session.getSessionId(), requestInfo, "/cases/"));
			} catch (IMException | SQLException | SessionException e) {
				e.printStackTrace();
			}
		}

	}

}
