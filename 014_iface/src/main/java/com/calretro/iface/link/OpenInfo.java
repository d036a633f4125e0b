/*
 * Answers a viewer's request with an XML list of where each requested study is stored. `initLink`
 * must run first, because it sets the request, response and session that the other methods read.
 * `process` then calls `processParams`, which fills the study, accession and patient fields either
 * from the `ViewerOpenContext` kept in the session's `SessionStore` or straight from the request
 * parameters. It passes them to `StudyFinder` and writes one study element per requested accession
 * number and then one per study UID. A new `MainStudies` object for each call groups studies whose
 * prior filters match, and each element reports its group's first study as `mainstudy`.
 */
package com.calretro.iface.link;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.libs.SessionStore;
import com.calretro.pacs.common.libs.ViewerOpenContext;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.SessionIdSource;
import com.calretro.pacs.toolbox.UserRequestResponseToolbox;

import mellevex.exception.IMIfaceException;
import mellevex.jsputil.IfaceToolbox;
import mellevex.jsputil.StudyFinder;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OpenInfo extends EPWLink {

    private static final Logger logger = LogManager.getLogger("com.calretro.epws.linkOpenInfo");

	/**
	 * Set by `processParams` and read by `process`; each stays null when neither the stored
	 * context nor the request supplies a value.
	 */
	String studyList = null;
	String accnoList = null;
	String patient = null;

	OpenInfo() {
	}
	
    /**
     * Groups located studies for one response, so that studies matched by an earlier study's prior
     * filters share that earlier study as their main study.
     */
    static class MainStudies {

        /**
         * Keys are the study UIDs that start a group, and values are their prior filters. An entry
         * is added only when no stored filter set matches the new study.
         */
        HashMap<String, Properties> m_mainStudies = new HashMap<>();

        /**
         * Returns true only if every field in `filters` accepts the same field's entry in
         * `values`, with the field manager making each decision. A field missing from `values` is
         * passed as null. An empty filter set matches anything.
         */
        boolean isMatching(Session session, Properties filters, Properties values) {
            for (Enumeration<?> e = filters.propertyNames(); e.hasMoreElements() ;) {
                String field = (String)e.nextElement();
                String filter = filters.getProperty(field);
                String value = values.getProperty(field);
                if (!IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER.isMatching(session, field, filter, value, false))
                    return false;
            }
            return true;
        }

        /**
         * Example: study A arrives first with filters FA and nothing is stored, so A is stored and
         * returned. If B's values then satisfy FA, B gets A. Otherwise B starts its own group and
         * gets B. If several stored filter sets match, the winner follows `HashMap` iteration
         * order, not arrival order.
         */
        String getMainStudy(Session session, String uid, Properties filterPrp, Properties valuePrp) {
            String entryUid;
            Properties entryFilterPrp;
            for (Map.Entry<String, Properties> entry : m_mainStudies.entrySet()) {
                entryUid = entry.getKey();
                entryFilterPrp = entry.getValue();
                if (isMatching(session, entryFilterPrp, valuePrp))
                    return entryUid;
            }
            m_mainStudies.put(uid, filterPrp);
            return uid;
        }
    }

	/**
	 * Writes a placeholder element for a requested identifier that located nothing. Only the
	 * non-null identifier becomes a tag, so callers pass exactly one of `uid` and `accno`.
	 */
	void printEmpty(PrintWriter out, final String uid, final String accno) throws IOException {
		out.println("  <study>");
        if (uid != null)
            IfaceToolbox.printXMLTagln(out, "SYUI", uid);
        if (accno != null)
            IfaceToolbox.printXMLTagln(out, "ACCN", accno);
		out.println("  </study>");
	}

	/**
	 * A null `info` writes nothing. The main study is worked out before the element is opened, so
	 * `mainStudies` also sees studies in the order they are printed.
	 */
	void printInfo(Session session, PrintWriter out, MainStudies mainStudies,
			StudyFinder.StudyLocation info) throws IOException {
		if (info==null)
			return;
        String study = info.getStudyUid();
        String mainStudy = mainStudies.getMainStudy(session, study, info.getPriorFilters(), info.getPriorValues());
		out.println("  <study>");
		IfaceToolbox.printXMLTagln(out, "mainstudy", mainStudy);
		IfaceToolbox.printXMLTagln(out, "SYUI", study);
		IfaceToolbox.printXMLTagln(out, "ACCN", info.getAccessionNumber());
		IfaceToolbox.printXMLTagln(out, "PANM", info.getPatientName());
		for (String loc: info.getLocations())
			IfaceToolbox.printXMLTagln(out, "location", loc);
		out.println("  </study>"); 
	}

	@Override
	protected void initLink(HttpServletRequest request,
			HttpServletResponse response) throws SessionException {
		// Sets the inherited request, response and session fields here instead of through the base
		// `initLink`. The session id is looked for in the query string first.
		this.request = request;
		this.response = response;
        logger.debug("Check session - openInfo");
		session  = UserRequestResponseToolbox.getSessitaSession(request, response, SessionIdSource.QueryStringFirst);
	}

    void processParams() throws IOException {
        // With a `ViewerContextId`, the identifiers come from the context that
        // `OpenViewer.openStudies` stored in the session, not from this request.
        String viewerContextId = request.getParameter("ViewerContextId");

        logger.info("viewer context: " + viewerContextId);
        // The stored context must exist and its id must equal the parameter. Otherwise a 404 is
        // printed and all three fields are left null.
        if (viewerContextId != null) {
            SessionStore store = SessionStore.getInstance(session);
            ViewerOpenContext openContext = store.getViewerOpenContext();

            if (null == openContext) {
                logger.error("Invalid viewer context id: " + viewerContextId + " (user: " + session.getUser().getUserId() + ")");
                printError(404, "Invalid viewer context id");
                return;
            }

            if (!openContext.getContextId().equals(viewerContextId)) {
                logger.error("Wrong viewer context id: " + viewerContextId + " (user: " + session.getUser().getUserId() + ")");
                printError(404, "Wrong viewer context id!");
                return;
            }

            // `OpenViewer` stores a copy of its own request's parameter map here, so the same
            // `Study`, `Accno` and `Patient` keys are read back.
            Map<String, String[]> contextParams = openContext.getParameterMap();

            if (contextParams != null) {
                studyList = toStrLst(contextParams.get("Study"));
                accnoList = toStrLst(contextParams.get("Accno"));
                // Only the first `Patient` value is used.
                String[] patients = contextParams.get("Patient");
                if (patients != null && patients.length > 0)
                    patient = patients[0];
            }
            else {
                // With no stored parameters, the context's study list is joined with ';'. Example:
                // ["1.2","3.4"] builds ";1.2;3.4", and `substring(1)` gives "1.2;3.4".
                StringBuilder sb = new StringBuilder(256);
                if (openContext.getStudyList() != null) {
                    for (String study : openContext.getStudyList())
                        sb.append(";").append(study);
                    studyList = sb.substring(1);
                }
            }
            return;
        }
        // Without a context id, `Study` and `Accno` may each repeat and are joined by `toStrLst`,
        // while `Patient` takes a single value.
        studyList = toStrLst(request.getParameterValues("Study"));
        accnoList = toStrLst(request.getParameterValues("Accno"));
        patient = request.getParameter("Patient");
    }
    
	@Override
	public void process() throws Exception {
        PrintWriter out = response.getWriter();
        
        processParams();

        logger.debug("study list: " + studyList);
        logger.debug("accno list: " + accnoList);
        logger.debug("patient: " + patient);

        StudyFinder sf = null;
        HashMap<String, StudyFinder.StudyLocation> locations = null;
        
        try {
            // On failure the client gets an XML error instead of a content element, and nothing
            // else is written.
            sf = new StudyFinder(session, true, true, accnoList, studyList, patient, false);

            locations = sf.collectStudyLocations(session, StudyFinder.StudyIdentifier.REQUEST, true);
        }
        catch (IMIfaceException ex) {
            logger.error("Collecting studies failed: " + ex.getMessage());
            IfaceToolbox.printXMLError(session, out, ex.getMessage(), true);
            return;
        }

        // The result wrapper must be opened before the content element and closed after it, in the
        // steps at the end of the method.
        IfaceToolbox.openXMLResult(session, response.getWriter());
        out.println(" <content version=\"1\">");
        MainStudies mainStudies = new MainStudies();

        // Accession numbers are written first, then UIDs. Each is looked up with a type prefix, so
        // accession "A1" is found under "ACCN:A1" and UID "1.2" under "SYUI:1.2". Both loops share
        // `mainStudies`, so a study reached by UID can be grouped under one reached by accession.
        Collection<String> accnos = sf.getAccessionNumberList();
        StudyFinder.StudyLocation info;

        if (accnos != null) {
            for (String accno : accnos) {
                info = locations.get("ACCN:" + accno);
                if (info == null) {
                    printEmpty(response.getWriter(), null, accno);
                }
                else {
                    printInfo(session, response.getWriter(), mainStudies, info);
                }
            }
        }

        Collection<String> uids = sf.getStudyUIDList();
        if (uids != null) {
            for (String uid : uids) {
                info = locations.get("SYUI:" + uid);
                if (info == null) {
                    printEmpty(response.getWriter(), uid, null);
                }
                else {
                    printInfo(session, response.getWriter(), mainStudies, info);
                }
            }
        }

        // The content element is closed and flushed before `closeXMLResult` ends the document.
        out.println(" </content>");
        out.flush();
        IfaceToolbox.closeXMLResult(response.getWriter());
    }
}
