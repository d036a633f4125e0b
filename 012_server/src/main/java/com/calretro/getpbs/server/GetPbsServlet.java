/*
 * Routes each request under /GetPbs by exact request URI. Activity signing and the XML drop are
 * answered before any session lookup. Every other route first resolves an envelope-manager
 * session, and a failure there ends the request with 401. The routes that follow are the host
 * lookup for a study, study task summaries, an initial-only reply, and the default path that opens
 * studies or a stored viewer context. Failures are reported through an exposed "Error" header plus
 * a status code.
 */
package com.calretro.getpbs.server;

import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.common.libs.SessionStore;
import com.calretro.pacs.common.libs.ViewerOpenContext;
import com.calretro.pacs.intracom.frmw.CourierException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.UserRequestResponseToolbox;
import com.calretro.pacs.util.XmlDropManager;

import mellevex.exception.IMException;
import mellevex.jsputil.GetpbsToolbox;
import mellevex.jsputil.RedirectToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.jsputil.ViewSessionProps;
import mellevex.util.Helper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet accessed with /GetPbs prefix.
 * 
 * 
 */
public class GetPbsServlet extends HttpServlet {
	private static final long serialVersionUID = 4291007607394164640L;
	public static final String GETSTUDIESTASKS_PATH = "/GetPbs/getStudiesTasks";
	public static final String ACTIVITYSIGN_PATH = "/GetPbs/activitySign";
	public static final String INITIALONLY_PATH = "/GetPbs/initial";

	/**
	 * Get method
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Any Throwable from doWork is only logged, so the client receives whatever headers,
		// status and body were written before the failure.
		try {
			doWork(req, resp);
		} catch (Throwable t) {
			Helper.ERRORLOG("GetPbsServlet EXCEPTION:" + Helper.throwable2String(t));
		}
	}

	/**
	 * Post method
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		try {
			doWork(req, resp);
		} catch (Throwable t) {
			Helper.ERRORLOG("GetPbsServlet EXCEPTION:" + Helper.throwable2String(t));
		}
	}

	private void errorHeader(HttpServletResponse resp, String strError, int status) {
		setHeader(resp, "Error", strError);
		Helper.ERRORLOG(strError);
		resp.setStatus(status);
	}

	private void setHeader(HttpServletResponse resp, String header, String value) {
		// addHeader appends rather than replaces, so each custom header set here adds its own
		// Access-Control-Expose-Headers entry, letting cross-origin callers read values such as
		// Error and TargetHost.
		resp.addHeader("Access-Control-Expose-Headers", header);
		resp.setHeader(header, value);
	}

	private void doGetHostForStudy(Session session, HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setHeader("Access-Control-Allow-Origin", "*");
		resp.setHeader("Access-Control-Allow-Methods", "GET, POST,PUT");

		String study = req.getParameter("cStudy");
		if ((study == null) || (study.length() == 0)) {
			errorHeader(resp, "missing cStudy parameter", HttpServletResponse.SC_BAD_REQUEST);
			resp.getWriter().println("ERROR: missing cStudy parameter");
			return;
		}

		String redirURL;
		try {
			// A non-null result is a base URL of another host to redirect to; a null result means
			// this host answers itself. An IMException is reported as status 422.
			redirURL = RedirectToolbox.getClosestRedirectForStudy(session, study, req.isSecure());
		} catch (IMException ime) {
			errorHeader(resp, ime.getMessage(), 422);
			resp.getWriter().println("ERROR: " + ime.getMessage());
			return;
		}

		if (redirURL != null) {
			// The redirect keeps the same path and query. The current session id is appended as
			// ParentSession only when the caller did not already send one, so it is never added
			// twice.
			redirURL += req.getRequestURI() + "?" + req.getQueryString();
			if (req.getParameter("ParentSession") == null) {
				redirURL += "&ParentSession=" + session.getSessionId();
			}

			resp.sendRedirect(redirURL);
			return;
		}

		String targetHost = req.getRequestURL().toString();
		targetHost = targetHost.substring(0, targetHost.length() - req.getRequestURI().length());

		setHeader(resp, "TargetHost", targetHost);
		// The session id is echoed back only to callers that sent a ParentSession parameter.
		if (req.getParameter("ParentSession") != null) {
			setHeader(resp, "ParentSession", session.getSessionId());
		}

		resp.getWriter().println("OK");
	}

	private void doGetStudiesTasks(Session session, HttpServletRequest req, HttpServletResponse resp) throws IOException {

		resp.setHeader("Access-Control-Allow-Origin", "*");
		resp.setHeader("Access-Control-Allow-Methods", "GET, POST,PUT");

		String[] studies = req.getParameterValues("cStudy");
		PrintWriter writer = resp.getWriter();
		if ((studies == null) || (studies.length == 0)) {
			errorHeader(resp, "missing cStudy parameter", HttpServletResponse.SC_BAD_REQUEST);
			writer.println("ERROR: missing cStudy parameter");
			return;
		}

		try {

			// The returned map is keyed by study UID, and each value maps TaskFilterType to the
			// value printed for it. Studies are written in request order, with each UID
			// URL-encoded inside its own Study element.
			Map studiesStats = StudyToolbox.getStudiesTasks(studies);
			writer.println("<StudiesTasks>");
			for (int i = 0; i < studies.length; ++i) {
				Map studyMap = (Map) studiesStats.get(studies[i]);

				writer.println("  <Study>");
				writer.println("    <UID>" + Helper.URLEncodeUTF8(studies[i]) + "</UID>");
				for (Iterator iter = studyMap.keySet().iterator(); iter.hasNext();) {
					StudyToolbox.TaskFilterType tft = (StudyToolbox.TaskFilterType) iter.next();
					writer.println("    <" + tft.m_name + ">" + studyMap.get(tft) + "</" + tft.m_name + ">");
				}
				writer.println("  </Study>");
			}
			writer.println("</StudiesTasks>");

		} catch (CourierException e) {
			// On a CourierException the output may already be partly written, and the status is
			// not changed.
			Helper.defaultCatch(e);
		}

	}

	private void doWork(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		// Matching uses the whole request URI, so a request whose URI differs by a context path or
		// a trailing slash falls through to the later routes.
		if (ACTIVITYSIGN_PATH.equals(req.getRequestURI())) {
			ViewSessionProps.doActivitySign(req, resp);
			return;
		}
		if ("/GetPbs/XmlDropTmp".equals(req.getRequestURI())) {
			XmlDropManager.sendXml(req, resp);
			return;
		}

		Session session = null;

		try {
			session = UserRequestResponseToolbox.getEnvelopeManagerSession(req, resp);
		} catch (SessionException se) {
			resp.setContentType("text/html");
			errorHeader(resp, "Invalid session: " + se.getMessage(), 401);
			return;
		}

		if ("/GetPbs/getHostForStudy".equals(req.getRequestURI())) {
			doGetHostForStudy(session, req, resp);
			return;
		}

		if (GETSTUDIESTASKS_PATH.equals(req.getRequestURI())) {
			doGetStudiesTasks(session, req, resp);
			return;
		}

		if (INITIALONLY_PATH.equals(req.getRequestURI())) {
			GetpbsToolbox.sendInitial(session, new RequestInfo(req), resp);
			return;
		}

		GetpbsToolbox toolbox = null;
		ViewerOpenContext voc = null;
		// Without cViewerContextId, the studies to open are collected from the request parameters.
		// With it, a stored open context is rebuilt, and an unknown id gives a 404 with a
		// plain-text error.
		String parViewerContextId = req.getParameter("cViewerContextId");
		if (null == parViewerContextId) {
			toolbox = new GetpbsToolbox(session);
			toolbox.collectAndCheckStudiesToOpen(session, req.getParameterMap());
		} else {
			try {
				voc = GetpbsToolbox.createOpenContext(session, parViewerContextId, req.getParameter("cOp"));
			} catch (GetpbsToolbox.ViewerContextException vce) {
				PrintWriter writer = resp.getWriter();
				writer.println("ERROR: Wrong viewer context id!");
				resp.setStatus(404);
				return;
			}
			toolbox = GetpbsToolbox.createToolbox(session, voc);
		}
		toolbox.sendResponse(req.getParameterMap(), session, new RequestInfo(req), resp, req);

		// voc is non-null only on the viewer-context path. After the response is sent, the
		// toolbox's incremental context is saved back into the session store together with the
		// open context.
		if (null != voc) {
			voc.setIncrementalContext(toolbox.getIncrementalContext());
			SessionStore sessionStore = SessionStore.getInstance(session);
			sessionStore.setViewerOpenContext(voc);
		}

	}
}
