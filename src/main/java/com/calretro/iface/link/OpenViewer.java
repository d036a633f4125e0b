/*
 * Redirects an authorised user from a link request to the image viewer for one or more studies.
 * `initLink` rejects sessions without the Open right. `process` turns the Study, Accno and Patient
 * parameters into a study list through `StudyFinder` and hands it to `openStudies`. `openStudies`
 * stores a `ViewerOpenContext` in the session store and redirects to a viewer URL that carries
 * only the context id, so the study list and per-study keys stay on the server side. When the
 * lookup finds several matches, the MultipleMatch mode decides between a worklist redirect and an
 * error.
 */
package com.calretro.iface.link;

import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.common.libs.SessionStore;
import com.calretro.pacs.common.libs.ViewerOpenContext;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.toolbox.ViewerContextIdGenerator;

import mellevex.exception.IMIfaceException;
import mellevex.exception.IMMultipleMatchException;
import mellevex.jsputil.StudyFinder;
import mellevex.util.Helper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OpenViewer extends EPWLink
{
	/**
	 * Logged under the `com.calretro.epws.link.OpenViewer` name, which differs from this class's
	 * package.
	 */
	private static final Logger logger = LogManager.getLogger("com.calretro.epws.link.OpenViewer");
	
	/**
	 * Additionally requires the Open right
	 */
	@Override
	protected void initLink(HttpServletRequest request, HttpServletResponse response) throws SessionException, InsufficientRightsException
	{
		// The superclass call comes first because the rights check below reads `session`, which
		// that call is expected to have set.
		super.initLink(request, response);

		if (!session.getRights().hasRight(PacsRight.Open))
			throw new InsufficientRightsException();
	}

	/**
	 * Open viewer normal way
	 */
	public void openStudies(List<String> studies) throws IOException
	{
		SessionStore store = SessionStore.getInstance(session);
		ViewerOpenContext viewerContext = new ViewerOpenContext();
		// The generated id is the only link between this stored context and the viewer request
		// that follows the redirect.
		viewerContext.setContextId(ViewerContextIdGenerator.generate("OpenViewer", session));
		viewerContext.setStudyList(studies);
		viewerContext.setPrevNext(false);
		// if there is some key specified use it
		Map<String, String> keyMap = viewerContext.getAccessMap();

		// Each study may carry its own key in a parameter named `cKey_` followed by the study id;
		// absent or blank values leave that study without an entry.
		for (String study : studies)
		{
			String key = request.getParameter("cKey_" + study);

			if (key != null && !key.isBlank())
				keyMap.put(study, key);
		}

		// add parameterMap to viewer context
		if (request.getParameterMap() != null)
		{
			// The context receives a new `HashMap` holding the request's parameter entries rather
			// than the request's own map.
			HashMap<String, String[]> parameterMap = new HashMap<>(request.getParameterMap());
			viewerContext.setParameterMap(parameterMap);
		}

		// The context is stored before the redirect is sent, so it is in the session store by the
		// time the viewer asks for it by id.
		store.setViewerOpenContext(viewerContext);
		String vcid = viewerContext.getContextId();

		SettingsFacade settings = (SettingsFacade) Connector.getInstance().get(SettingsFacade.Caller);
		// The viewer version is looked up per user and primary group and goes into the URL as
		// `cversion`.
		String version = settings.getViewerVersion(session, session.getUser().getUserId(), session.getUser().getPrimaryGroupId(), false);

		StringBuilder url = new StringBuilder(256);
		String xhost = new RequestInfo(request).getHttpxHost();
		url.append(xhost.replaceFirst("^http", "eradw")).append("/");
		url.append("?cversion=").append(Helper.URLEncodeUTF8(version));
		url.append("&cuser=").append(Helper.URLEncodeUTF8(session.getUser().getUserId()));
		url.append("&authtoken=").append(Helper.URLEncodeUTF8(session.getSessionId()));
		url.append("&cviewercontextid=").append(Helper.URLEncodeUTF8(vcid));

		// the auth token is masked in the log
		logger.info("Open URL: " + url.toString().replaceFirst("&authtoken=[^&]*", "&authtoken=***"));

		response.sendRedirect(url.toString());

	}

	/**
	 * Appended to the forwarded host when several matches are sent to the worklist in LIST mode.
	 */
	static String worklistPath = "/Evo/#list:worklist";

	/**
	 * main service method
	 */
	@Override
	public void process() throws Exception
	{
		logger.debug("Process");
		
		String studyList = toStrLst(request.getParameterValues("Study"));
		
		String accnoList = toStrLst(request.getParameterValues("Accno"));

		String patient = request.getParameter("Patient");

		// Only the exact string "true" turns the study manager on; any other value or a missing
		// parameter leaves it off.
		boolean needOpenMan = "true".equals(request.getParameter("StudyManager"));

		MultipleMode mode = MultipleMode.fromString(request.getParameter("MultipleMatch"));

		try
		{
			StudyFinder sf = new StudyFinder(session, true, false, accnoList, studyList, patient, false);
			// The second argument is true for every mode except OPEN.
			Vector<String> studySet = sf.collectStudyList(session, mode != MultipleMode.OPEN, needOpenMan);
			// An empty result is not an error while the study manager was requested; the redirect
			// still happens, with an empty study list.
			if (studySet.isEmpty() && !needOpenMan)
			{
				printError(HttpServletResponse.SC_NOT_FOUND, "Study not found");
				return;
			}

			// all fine lets open
			openStudies(studySet);
		}
		catch (IMMultipleMatchException mmex)
		{
			if (mode == MultipleMode.LIST)
			{
				StringBuilder redirectParams = new StringBuilder(1024);

				// Each filter value has every "|" replaced by "|$" before URL encoding, so "A|B"
				// becomes "A|$B".
				redirectParams.append("||FILTERS");
				if (accnoList != null)
					redirectParams.append("||ACCN=").append(Helper.URLEncodeUTF8(accnoList.replaceAll("\\|", "\\|\\$")));
				if (patient != null)
					redirectParams.append("||PAID=").append(Helper.URLEncodeUTF8(patient.replaceAll("\\|", "\\|\\$")));
				if (studyList != null)
					redirectParams.append("||SYUI=").append(Helper.URLEncodeUTF8(studyList.replaceAll("\\|", "\\|\\$")));

				RequestInfo requestInfo = new RequestInfo(request);
				// Filters are appended after the worklist fragment, for example
				// "…/Evo/#list:worklist||FILTERS||ACCN=…".
				response.sendRedirect(requestInfo.getHttpxHost() + worklistPath + redirectParams);
			}
			else if (mmex.getMessage() != null)
				printError(HttpServletResponse.SC_BAD_REQUEST, mmex.getMessage());
			else
				throw new RuntimeException();
		}
		catch (IMIfaceException ex)
		{
			if (ex.getMessage() != null)
				printError(ex.getMessage());
			else
				throw new RuntimeException();
		}
	}
}
