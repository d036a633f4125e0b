/*
 * Reports as XML where each requested study is found and which studies belong together.
 * processParams fills studyList, accnoList and patient from the request or from a stored viewer
 * context. process passes them to StudyFinder and writes one study element for each requested
 * accession number, then one for each study UID. MainStudies is created once per response and
 * gives each found study a main study: the first earlier study whose prior filters match it, or
 * else itself.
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
   * Filled by processParams and read by process; these stay null when their source does not
   * provide them.
   */
  String studyList = null;
  String accnoList = null;
  String patient = null;

  /**
   * Maps each main study UID to that study's prior filters; entries are only added, never removed.
   */
  static class MainStudies {
    HashMap<String,Properties> m_mainStudies = new HashMap<String,Properties>();

    /**
     * True when every filter matches the value of the same field; an empty filter set matches
     * anything.
     */
    boolean isMatching(Session session,Properties filters,Properties values) {
      Enumeration<?> e=filters.propertyNames();
      while (e.hasMoreElements()) {
        String field = (String)e.nextElement();
        String filter = filters.getProperty(field);
        String value = values.getProperty(field);

        if (!IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER.isMatching(session, field, filter, value,false))
            return false;
      }
      return true;
    }

    /**
     * Example: the first study A is stored with its filters and returns A. A later study B whose
     * values match A's filters returns A; otherwise B is stored and returns itself. If several
     * stored studies match, HashMap order decides which is returned.
     */
    String getMainStudy(Session session, String uid,Properties filterPrp,Properties valuePrp) {
      for (Map.Entry<String,Properties> entry : m_mainStudies.entrySet()) {
        String entryUid = entry.getKey();
        Properties entryFilterPrp = entry.getValue();
        if (this.isMatching(session,entryFilterPrp,valuePrp))
          return entryUid;
      }
      m_mainStudies.put(uid,filterPrp);
      return uid;
    }
  }



  OpenInfo() {

  }

  /**
   * Writes a study element with only the requested identifier, for identifiers that found no
   * location.
   */
  void printEmpty(PrintWriter out,String uid,String accno) throws IOException {
    out.println("  <study>");
    if (uid != null)
      IfaceToolbox.printXMLTagln(out,"SYUI",uid);
    if (accno != null)
      IfaceToolbox.printXMLTagln(out,"ACCN",accno);
    out.println("  </study>");
  }

  /**
   * Call order matters, since the main study depends on which studies were registered before.
   */
  void printInfo(Session session,PrintWriter out,MainStudies mainStudies,StudyFinder.StudyLocation info) throws IOException {
    if (info==null)
        return;
    String study = info.getStudyUid();
    String mainStudy = mainStudies.getMainStudy(session,study,info.getPriorFilters(),info.getPriorValues());
    out.println("  <study>");
    IfaceToolbox.printXMLTagln(out,"mainstudy",mainStudy);
    IfaceToolbox.printXMLTagln(out,"SYUI",study);
    IfaceToolbox.printXMLTagln(out,"ACCN",info.getAccessionNumber());
    IfaceToolbox.printXMLTagln(out,"PANM",info.getPatientName());
    // One location tag for each place the study was found.
    for (String loc : info.getLocations())
      IfaceToolbox.printXMLTagln(out,"location",loc);
    out.println("  </study>");
  }

  @Override
  protected void initLink(HttpServletRequest request, HttpServletResponse response)  throws SessionException {
    this.request = request;
    this.response = response;
    logger.debug("Check session - openInfo");
    // The session id is looked up in the query string first.
    session = UserRequestResponseToolbox.getSessitaSession(request, response, SessionIdSource.QueryStringFirst);
  }

  /**
   * Takes its values from one of three sources: the plain request parameters when no
   * ViewerContextId is given, the stored context's parameter map, or else the context's study
   * list.
   */
  void processParams() throws IOException {
    String viewerContextId = request.getParameter("ViewerContextId");

    logger.info("viewer context: " + viewerContextId);

    if (viewerContextId == null) {
      studyList = toStrLst(request.getParameterValues("Study"));
      accnoList = toStrLst(request.getParameterValues("Accno"));
      patient = request.getParameter("Patient");
      return;
    }

    SessionStore store = SessionStore.getInstance(session);
    ViewerOpenContext openContext=store.getViewerOpenContext(viewerContextId);
    if (null == openContext) {
      logger.error("Invalid viewer context id: " + viewerContextId + " (user: " + session.getUser().getUserId() + ")");
      printError(HttpServletResponse.SC_NOT_FOUND, "Invalid viewer context id");
      return;
    }

    Map<String, String[]> contextParams=openContext.getParameterMap();
    if (contextParams != null)
    {
      studyList=toStrLst(contextParams.get("Study"));
      accnoList=toStrLst(contextParams.get("Accno"));
      String[] patients=contextParams.get("Patient");
      if (patients!=null && patients.length>0)
        patient = patients[0];
      return;
    }
    StringBuilder sb = new StringBuilder(256);
    if (openContext.getStudyList() != null)
    {
      for (String study : openContext.getStudyList())
        sb.append(";").append(study);
      // Joins with ';': a list of A and B builds ";A;B", and substring(1) drops the leading
      // separator to give "A;B".
      studyList = sb.substring(1);
    }
  }

  @Override
  public void process() throws Exception {
    PrintWriter out = response.getWriter();
    processParams();
    logger.debug("study list: "+studyList);
    logger.debug("accno list: "+accnoList);
    logger.debug("patient: "+patient);

    StudyFinder sf = null;
    HashMap<String,StudyFinder.StudyLocation> locations = null;
    try {
      sf = new StudyFinder(session, true, true, accnoList, studyList, patient, false);
      // Results are keyed by a type prefix plus the identifier, such as ACCN:accno or SYUI:uid, as
      // the lookups below use them.
      locations = sf.collectStudyLocations(session, StudyFinder.StudyIdentifier.REQUEST, true);
    }
    catch (IMIfaceException ex) {
      // On failure an XML error is written in place of the result, and nothing else is written.
      logger.error("Collecting studies failed: "+ex.getMessage());
      IfaceToolbox.printXMLError(session, out,ex.getMessage(),true);
      return;
    }

    IfaceToolbox.openXMLResult(session, response.getWriter());
    out.println(" <content version=\"1\">");
    // One MainStudies per response, so grouping covers only the accession numbers and UIDs of this
    // request.
    MainStudies mainStudies = new MainStudies();
    Collection<String> accnos = sf.getAccessionNumberList();
    // Accession numbers come first, then study UIDs; either list may be null and is then skipped.
    if (accnos != null)
      for (String accno : accnos) {
        StudyFinder.StudyLocation info = locations.get("ACCN:"+accno);
        if (info == null) {
          printEmpty(response.getWriter(), null, accno);
          continue;
        }
        printInfo(session,response.getWriter(),mainStudies,info);
      }

    Collection<String> uids = sf.getStudyUIDList();
    if (uids != null)
      for (String uid : uids) {
        StudyFinder.StudyLocation info = locations.get("SYUI:"+uid);
        if (info == null) {
          printEmpty(response.getWriter(), uid, null);
          continue;
        }
        printInfo(session,response.getWriter(),mainStudies,info);
      }

    out.println(" </content>");
    out.flush();
    IfaceToolbox.closeXMLResult(response.getWriter());
  }
}
