/*
 * Handles prefetch requests from viewer clients. A request must carry a ViewerClient header, and
 * the session built from it must be a PrefetchSession with the same viewer id; otherwise the reply
 * is 403. A request that passes gets its session id back in a header and then either the licence
 * message or the plain-text prefetch result for "/cases/".
 */
package com.calretro.pacs.prefetch;

import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.PrefetchSession;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.UserRequestResponseToolbox;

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

public class PrefetchServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// POST takes the same path as GET, so both methods get the same checks.
		doGet(request, response);
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		String viewerId = request.getHeader("ViewerClient");

		// A request without the header is refused before any session is created.
		if (null == viewerId)
		{
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			return;
		}

		Session session = null;
		try
		{
			session = UserRequestResponseToolbox.createPrefetchSession(request, response, viewerId);
		}
		catch (SessionException ex)
		{
			ex.printStackTrace();
			// The stack trace goes to standard error, and the client gets only the 403 status.
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			return;
		}

		if (!(session instanceof PrefetchSession))
		{
			Helper.ERRORLOG("PrefetchServlet called with non PrefetchSession (" + session.getSessionId() + ") from " + session.getClientAddress().getHostAddress());
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			return;
		}

		PrefetchSession prefetchSession = (PrefetchSession)session;

		// The header value must equal the session's viewer id exactly, so a session made for
		// another viewer is refused.
		if (! prefetchSession.getViewerId().equals(viewerId))
		{
			Helper.ERRORLOG("PrefetchServlet", "Received viewerId (" + viewerId + ") doesn't match the PrefetchSession's (" + prefetchSession.getSessionId() + ") viewerId (" + prefetchSession.getViewerId() + ")");
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			return;
		}

		// Sends the session id back as the authtoken value, before any body is written.
		response.addHeader("IMSet-Cookie", "authtoken=" + session.getSessionId());
		
		PrintWriter out = response.getWriter();

		// license flag for the cases prefetch feature
		if (!TabBean.hasLicense(256))
		{
			out.println(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_PREFETCH_LICENSE"));
			return;
		}

		// This is set only after the licence check, so the licence message is written without this
		// content type.
		response.setContentType("text/plain");

		try
		{
			RequestInfo requestInfo = new RequestInfo(request);
			out.print(WorklistToolbox.doPrefetch(prefetchSession, request, session.getSessionId(), requestInfo, "/cases/"));
		}
		catch (IMException | SQLException | SessionException e)
		{
			// Prefetch failures go to the shared handler, and no status is set here.
			Helper.defaultCatch(e);
		}
	}
}
