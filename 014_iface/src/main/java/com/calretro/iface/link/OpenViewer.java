/*
 * Opens studies in the viewer by redirecting to it. `initLink` requires the Open right. `process`
 * resolves `Study`, `Accno` and `Patient` through `StudyFinder`, and `MultipleMatch` decides what
 * happens when an identifier matches several studies. On success, `openStudies` stores a
 * `ViewerOpenContext` in the session's `SessionStore`. The context holds a new random id, the
 * study list and a copy of the request parameters, and the redirect URL carries that id. The
 * viewer can later send the id to `OpenInfo`, which checks it and reads the stored parameters
 * back.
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

import mellevex.exception.IMIfaceException;
import mellevex.exception.IMMultipleMatchException;
import mellevex.jsputil.StudyFinder;
import mellevex.util.Helper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OpenViewer extends EPWLink {

	private static final Logger logger = LogManager.getLogger("com.calretro.epws.link.OpenViewer");

    /**
     * In LIST mode the worklist is reached at the request host plus this path, followed by the
     * filter segments.
     */
    static String worklistPath = "/Evo/#list:worklist";

	@Override
	protected void initLink(HttpServletRequest request,
			HttpServletResponse response) throws SessionException,
			InsufficientRightsException {
		super.initLink(request, response);
		// Checked after the base `initLink`, which is what sets `session`.
		if (!session.getRights().hasRight(PacsRight.Open)) {
			throw new InsufficientRightsException();
		}
	}
	
    /**
     * Send redirection to the erad viewer with the selected studies in parameter.
     *
     * @param studies The UIDs of the studies to open.
     * @throws IOException Any socket exception...
     */
    public void openStudies(List<String> studies) throws IOException {
		
        SessionStore store = SessionStore.getInstance(session);
        ViewerOpenContext viewerContext = new ViewerOpenContext();

        // A fresh random UUID per call. `OpenInfo` accepts a request only when its
        // `ViewerContextId` equals the id of the context held in the store.
        viewerContext.setContextId(UUID.randomUUID().toString());
        viewerContext.setStudyList(studies);
        viewerContext.setPrevNext(false);

        // The map is copied into a `HashMap` kept in the context, so `OpenInfo` can later read
        // `Study`, `Accno` and `Patient` from it.
        if (request.getParameterMap() != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String[]> parameterMap = new HashMap<String, String[]>(request.getParameterMap());
            viewerContext.setParameterMap(parameterMap);
        }

        store.setViewerOpenContext(viewerContext);

        String vcid = viewerContext.getContextId();

		SettingsFacade settings = (SettingsFacade) Connector.getInstance().get(SettingsFacade.Caller);
		// The viewer version comes from settings for this user and the user's primary group.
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

    @Override
    public void process() throws Exception {
        logger.debug("Process");
        String studyList = toStrLst(request.getParameterValues("Study"));
        String accnoList = toStrLst(request.getParameterValues("Accno"));
        String patient = request.getParameter("Patient");
        // Only the exact string "true" enables the study manager.
        boolean needOpenMan = "true".equals(request.getParameter("StudyManager"));
        MultipleMode mode = MultipleMode.fromString(request.getParameter("MultipleMatch"));

        try {
            StudyFinder sf = new StudyFinder(session, true, false, accnoList, studyList, patient, false);
            // The second argument is true in ERROR and LIST modes and false only in OPEN mode.
            // With `needOpenMan`, the viewer opens even when no study was found.
            Vector<String> studySet = sf.collectStudyList(session, !(mode==MultipleMode.OPEN), needOpenMan);
            if (!studySet.isEmpty() || needOpenMan)
                openStudies(studySet);
            else
                printError(404, "Study not found");
        }
        catch (IMMultipleMatchException mmex) {
            // In LIST mode the filters go to the worklist. Each '|' is written as '|$' before URL
            // encoding, so "X|Y" is sent as the encoded "X|$Y", and no value can form the "||"
            // that separates segments.
            if (mode == MultipleMode.LIST) {
                StringBuilder redirectParams = new StringBuilder(1024);
                
                redirectParams.append("||FILTERS");
                if (accnoList != null)
                    redirectParams.append("||ACCN=").append(Helper.URLEncodeUTF8(accnoList.replace("|", "|$")));
                if (patient != null)                
                    redirectParams.append("||PAID=").append(Helper.URLEncodeUTF8(patient.replace("|", "|$")));
                if (studyList != null)
                    redirectParams.append("||SYUI=").append(Helper.URLEncodeUTF8(studyList.replace("|", "|$")));
                
                RequestInfo requestInfo = new RequestInfo(request);

                response.sendRedirect(requestInfo.getHttpxHost() + worklistPath + redirectParams);
            }
            else if (mmex.getMessage()!=null)
                printError(400, mmex.getMessage());
            else
                throw new RuntimeException();
        }
        catch (IMIfaceException ex) {
            // Any other lookup failure with a message is shown to the client; a failure without a
            // message becomes a `RuntimeException`.
            if (null != ex.getMessage())
                printError(ex.getMessage());
            else
                throw new RuntimeException();
        }
    }
}
