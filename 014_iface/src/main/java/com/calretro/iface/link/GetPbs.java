/*
 * Opens studies in the viewer by storing a ViewerOpenContext in the session store and redirecting
 * to the getpbs URL with that context's id. initLink first demands the Open right. process then
 * either replays the stored context when the request carries ViewerContextId, or builds a new
 * context from the Study, Accno and Patient parameters. A new context gets a random UUID, the
 * resolved study list and a copy of all request parameters, and it is stored before the redirect
 * is sent.
 */
package com.calretro.iface.link;

import com.calretro.pacs.common.libs.SessionStore;
import com.calretro.pacs.common.libs.ViewerOpenContext;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.exception.IMIfaceException;
import mellevex.exception.IMMultipleMatchException;
import mellevex.jsputil.GetpbsToolbox;
import mellevex.jsputil.StudyFinder;
import mellevex.util.Helper;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GetPbs extends EPWLink {
  private static final Logger logger = LogManager.getLogger("com.calretro.epws.link.GetPbs");

  @Override
  protected void initLink(HttpServletRequest request, HttpServletResponse response)
    throws SessionException, InsufficientRightsException 
  {    
    // session is read only after super.initLink returns.
    super.initLink(request, response);
    if (!session.getRights().hasRight(PacsRight.Open)) {
      throw new InsufficientRightsException();
    }
  }
  
  /**
   * Check for the existence of viewer context parameter (ViewerContextId)
   * in the request. If the parameter exists then the open context will be
   * looked up from the session store and, if it matches, the request is redirected.
   * @return false if the parameter is missing, true if the request has been
   *  answered (either redirected or with an error)
   */
  private boolean checkViewerContext() throws IOException {
    // Only the one context held in the session store is compared. No stored context gives 404, and
    // an id that differs from the stored one gives 400.
    String parViewerContextId = request.getParameter("ViewerContextId");
    if(null == parViewerContextId)
      return false;

    SessionStore store = SessionStore.getInstance(session);
    ViewerOpenContext openContext = store.getViewerOpenContext();
    if(null == openContext) {
      printError(HttpServletResponse.SC_NOT_FOUND, "Viewer context id was not found");
      return true;
    }
    if(!openContext.getContextId().equals(parViewerContextId)) {
      printError(HttpServletResponse.SC_BAD_REQUEST, "Viewer context id mismatch");
      return true;
    }
    
    String url = GetpbsToolbox.getURLforGetpbs();
    // The stored id equals the parameter at this point, so the redirect carries the same value the
    // client sent.
    response.sendRedirect(url + "?cViewerContextId=" + openContext.getContextId());
    return true;
  }
  

  @Override
  public void process() throws Exception {
    logger.debug("Process");
    if(checkViewerContext()) {
      logger.debug("Has viewer context");
      return;
    }
    String studyList = toStrLst(request.getParameterValues("Study"));
    String accnoList = toStrLst(request.getParameterValues("Accno"));
    String patient = request.getParameter("Patient");
    // These flags are true only for the exact lowercase string "true"; any other value, including
    // "TRUE", leaves them false.
    boolean isAppend = "true".equals(request.getParameter("Append"));
    boolean isUpdate = "true".equals(request.getParameter("Update"));
    String viewSessionID = request.getParameter("ViewSessionID");
    try {
      StudyFinder sf = new StudyFinder(session, true, false, accnoList, studyList, patient, false);
      Vector<String> studies = sf.collectStudyList(session, false, true);
      SessionStore store = SessionStore.getInstance(session);
      ViewerOpenContext viewerContext = new ViewerOpenContext();
      viewerContext.setContextId(UUID.randomUUID().toString());
      viewerContext.setStudyList(studies);
      viewerContext.setPrevNext(false);

      if(request.getParameterMap() != null) {
        // copy parameters
        HashMap<String,String[]> parameterMap = new HashMap<>(request.getParameterMap());
        viewerContext.setParameterMap(parameterMap);

        logger.debug("Parameter Map:");
        for(String pn : parameterMap.keySet()) {
          logger.debug("    " + pn + ":");
          for(String pv: parameterMap.get(pn)) {
            logger.debug("        '"+pv+"'");
          }
        }
      }

      // The context is stored before the redirect, so the getpbs page can look it up by the id in
      // the URL.
      store.setViewerOpenContext(viewerContext);
      StringBuilder redirUrl = new StringBuilder(256);
      redirUrl.append(GetpbsToolbox.getURLforGetpbs());
      // Every value taken from the request is URL-encoded as UTF-8; the context id is a UUID
      // string.
      redirUrl.append("?cViewerContextId=")
      .append(Helper.URLEncodeUTF8(viewerContext.getContextId()));

      if(viewSessionID != null) {
        redirUrl.append("&ViewSessionID=").append(Helper.URLEncodeUTF8(viewSessionID));
      }

      if(isAppend) {
        redirUrl.append("&Append=true");
      }

      if(isUpdate) {
        redirUrl.append("&Update=true");
      }

      String extStudyGroups = request.getParameter("StudyGroups");
      // An empty StudyGroups value is dropped, just like a missing one.
      if(extStudyGroups != null && extStudyGroups.length() > 0) {
        redirUrl.append("&StudyGroups="+Helper.URLEncodeUTF8(extStudyGroups));
      }
      response.sendRedirect(redirUrl.toString());
      return;
     }
    catch (IMMultipleMatchException mmex) {
      printError(HttpServletResponse.SC_BAD_REQUEST, mmex.getMessage());
      return;
    }
    catch (IMIfaceException ex) {
      if (ex.getMessage() != null) {
        printError(ex.getMessage());
        return;
      }
      throw new RuntimeException();
    }
  }
}
