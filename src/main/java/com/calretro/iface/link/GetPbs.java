/*
 * Opens studies in the viewer by saving a ViewerOpenContext in the session store and redirecting
 * to the getpbs URL with its id. initLink requires the Open right before anything else runs.
 * process first lets checkViewerContext reuse an existing context id. Otherwise it resolves Study,
 * Accno and Patient into a study list, saves a new context holding that list and a copy of all
 * request parameters, and builds the redirect URL from selected parameters.
 */
package com.calretro.iface.link;

import com.calretro.pacs.common.libs.SessionStore;
import com.calretro.pacs.common.libs.ViewerOpenContext;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.toolbox.ViewerContextIdGenerator;

import mellevex.exception.IMIfaceException;
import mellevex.exception.IMMultipleMatchException;
import mellevex.jsputil.GetpbsToolbox;
import mellevex.jsputil.StudyFinder;
import mellevex.util.Helper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GetPbs extends EPWLink {

  private static final Logger logger = LogManager.getLogger("com.calretro.epws.link.GetPbs");

  @Override
  protected void initLink(HttpServletRequest request, HttpServletResponse response) throws SessionException, InsufficientRightsException {
    super.initLink(request, response);
    if (!session.getRights().hasRight(PacsRight.Open)) {
      throw new InsufficientRightsException();
    }
  }

  /**
   * Returns false only when no ViewerContextId is given. True means the request is already
   * finished, either with a 404 for an unknown id or with a redirect to getpbs for the stored
   * context.
   */
  private boolean checkViewerContext() throws IOException {
    // check for viewer context
    String parViewerContextId = request.getParameter("ViewerContextId");
    if (null == parViewerContextId) {
      return false;
    }

    SessionStore store = SessionStore.getInstance(session);
    ViewerOpenContext openContext = store.getViewerOpenContext(parViewerContextId);
    if (null == openContext) {
      printError(HttpServletResponse.SC_NOT_FOUND, "Viewer context id was not found");
      return true;
    }

    String url = GetpbsToolbox.getURLforGetpbs();
    // Redirects with the id read back from the stored context.
    response.sendRedirect(url + "?cViewerContextId=" + openContext.getContextId());
    return true;
  }

  @Override
  public void process() throws Exception {
    logger.debug("Process");
    if (checkViewerContext()) {
      logger.debug("Has viewer context");
      return;
    }
    //      1) - obtain all parameters
    String studyList = toStrLst(request.getParameterValues("Study"));
    String accnoList = toStrLst(request.getParameterValues("Accno"));
    String patient = request.getParameter("Patient");
    // Only the exact value true turns these flags on; any other value, including a missing
    // parameter, gives false.
    boolean isAppend = "true".equals(request.getParameter("Append"));
    boolean isUpdate = "true".equals(request.getParameter("Update"));
    String viewSessionID = request.getParameter("ViewSessionID");
    //      2) - NO SourceMode field handling
    //      3) - collect StudyUIDs
    //      4) - fill ViewerOpenContext
    //      5) - redirect to getpbs
    try {
      StudyFinder sf = new StudyFinder(session, true, false, accnoList, studyList, patient, false);
      // The collected UIDs become the study list of the new context.
      Vector<String> studies = sf.collectStudyList(session, false, true);
      SessionStore store = SessionStore.getInstance(session);
      ViewerOpenContext viewerContext = new ViewerOpenContext();
      // A new id is generated on each request, so repeated calls store separate contexts.
      viewerContext.setContextId(ViewerContextIdGenerator.generate("GetPbs", session));
      viewerContext.setStudyList(studies);
      viewerContext.setPrevNext(false);
      if (request.getParameterMap() != null) {
        // Copied into a HashMap so the context keeps its own map of the parameters; OpenInfo reads
        // Study, Accno and Patient from such a map when given the context id.
        HashMap<String, String[]> parameterMap = new HashMap<String, String[]>(request.getParameterMap());
        viewerContext.setParameterMap(parameterMap);

        logger.debug("Parameter Map:");
        for (String pn : parameterMap.keySet()) {
          logger.debug("    " + pn + ":");
          for (String pv : parameterMap.get(pn)) {
            logger.debug("        '" + pv + "'");
          }
        }
      }
      // Stored before the redirect is sent, so the id in the URL already refers to a saved
      // context.
      store.setViewerOpenContext(viewerContext);

      StringBuilder redirUrl = new StringBuilder(256);

      redirUrl.append(GetpbsToolbox.getURLforGetpbs());
      // Request-derived values are URL-encoded; StudyGroups is added only when non-empty.
      redirUrl.append("?cViewerContextId=").append(Helper.URLEncodeUTF8(viewerContext.getContextId()));
      if (viewSessionID != null) {
        redirUrl.append("&ViewSessionID=").append(Helper.URLEncodeUTF8(viewSessionID));
      }

      if (isAppend) {
        redirUrl.append("&Append=true");
      }

      if (isUpdate) {
        redirUrl.append("&Update=true");
      }

      String extStudyGroups = request.getParameter("StudyGroups");
      if (extStudyGroups != null && extStudyGroups.length() > 0) {
        redirUrl.append("&StudyGroups=" + Helper.URLEncodeUTF8(extStudyGroups));
      }

      response.sendRedirect(redirUrl.toString());
    } catch (IMMultipleMatchException mmex) {
      // Several matches for the given identifiers give a 400 with the finder's message.
      printError(HttpServletResponse.SC_BAD_REQUEST, mmex.getMessage());
    } catch (IMIfaceException ex) {
      if (ex.getMessage() != null) {
        printError(ex.getMessage());
      } else {
        // An interface error without a message is rethrown as a RuntimeException that has no
        // message.
        throw new RuntimeException();
      }
    }
  }
}
