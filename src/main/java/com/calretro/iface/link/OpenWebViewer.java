/*
 * Redirects to the web viewer page. `initLink` requires the Open right and precomputes the web
 * viewer and EPVWeb URLs from the request host. `process` has a shortcut: with exactly one `Study`
 * value and the default MultipleMatch mode, it redirects without any lookup. Otherwise it resolves
 * the identifiers through `StudyFinder`. In LIST mode it sends the filters to the worklist; in the
 * other modes it builds one encoded `cStudyUrl` per study.
 */
package com.calretro.iface.link;

import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.exception.IMIfaceException;
import mellevex.exception.IMMultipleMatchException;
import mellevex.jsputil.StudyFinder;
import mellevex.util.Helper;

import java.io.IOException;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OpenWebViewer extends EPWLink {

    static String webViewerPath = "/Evo/#webviewer:IFACE";
    static String worklistPath = "/Evo/#list:worklist";
    static String epvWebPath = "/EPVWeb/epvweb/epv?";

    String httpXHost;
    String webViewerURL;
    String epvWebURL;
    
    @Override
    protected void initLink(HttpServletRequest request,
            HttpServletResponse response) throws SessionException,
            InsufficientRightsException {
        super.initLink(request, response);
        if (!session.getRights().hasRight(PacsRight.Open))
            throw new InsufficientRightsException();
        RequestInfo rinfo = new RequestInfo(request);
        httpXHost = rinfo.getHttpxHost();
        webViewerURL = httpXHost + webViewerPath;
        epvWebURL = httpXHost + epvWebPath;
    }
    
    @Override
    public void process() throws IOException {
        @SuppressWarnings("unchecked")
        Map<String, String[]> paramMap = request.getParameterMap();

        String[] syuiList = paramMap.get("Study");
        
        MultipleMode mode = MultipleMode.fromString(request.getParameter("MultipleMatch"));

        // The shortcut trusts the single UID as given: `StudyFinder` is never called, and `Accno`
        // and `Patient` are ignored.
        if (syuiList != null && syuiList.length == 1 && mode == MultipleMode.ERROR) {
            StringBuilder sbUrl = new StringBuilder(1024)
                    .append(webViewerURL)
                    .append(epvWebURL)
                    .append("cStudy=").append(Helper.URLEncodeUTF8(syuiList[0]));
            String parSeries = request.getParameter("Series");
            // `ImageNumber` is read only when `Series` is present.
            if (parSeries != null) {
                sbUrl.append("&cSeries=").append(Helper.URLEncodeUTF8(parSeries));
                String parNum = request.getParameter("ImageNumber");
                if (parNum != null)
                    sbUrl.append("&cImageNumber=").append(Helper.URLEncodeUTF8(parNum));
            }
            if (session.getSessionId() != null)
                sbUrl.append("&sessionid=").append(session.getSessionId());
            response.sendRedirect(sbUrl.toString());
            return;
        }
            
        String studyList = toStrLst(request.getParameterValues("Study"));
        String accnoList = toStrLst(request.getParameterValues("Accno"));

        // A patient on its own is not enough; at least one study or accession identifier is
        // required.
        if (accnoList == null && studyList == null) {
            printError(400, "Missing study identifier parameters");
            return;
        }

        String patient = request.getParameter("Patient");
        
        try {
            StudyFinder sf = new StudyFinder(session, true, false, accnoList, studyList, patient, false);
            // In ERROR mode several matches raise `IMMultipleMatchException`. In OPEN and LIST
            // modes they are returned.
            Vector<String> studySet = sf.collectStudyList(session, (mode==MultipleMode.ERROR), false);

            if (studySet.isEmpty()) {
                printError(404, "The requested study was not found");
                return;
            }
            
            StringBuilder sbUrl = new StringBuilder(1024);
            
            // LIST mode sends any non-empty result to the worklist, even a single study, using the
            // same '|$' escaping as `OpenViewer`.
            if (mode==MultipleMode.LIST) {
                StringBuilder redirectParams = new StringBuilder(1024);
                
                redirectParams.append("||FILTERS");
                if (accnoList != null)
                    redirectParams.append("||ACCN=").append(Helper.URLEncodeUTF8(accnoList.replace("|", "|$")));
                if (patient != null)                
                    redirectParams.append("||PAID=").append(Helper.URLEncodeUTF8(patient.replace("|", "|$")));
                if (studyList != null)
                    redirectParams.append("||SYUI=").append(Helper.URLEncodeUTF8(studyList.replace("|", "|$")));
                
                response.sendRedirect(httpXHost + worklistPath + redirectParams);
                return;
            }

            StringBuilder sbPart = new StringBuilder(256);
            
            for (String study : studySet) {
                // Resetting the length reuses one builder, so no study's URL carries text from the
                // one before.
                sbPart.setLength(0);
                sbPart.append(epvWebURL)
                        .append("cStudy=").append(Helper.URLEncodeUTF8(study));
                if (session.getSessionId() != null)
                    sbPart.append("&sessionid=").append(session.getSessionId());
                
                sbUrl.append("&cStudyUrl=").append(Helper.URLEncodeUTF8(sbPart.toString()));   
            }

            // `studySet` is known not to be empty here, so `sbUrl` starts with '&', and
            // `substring(1)` drops it.
            response.sendRedirect(webViewerURL + epvWebURL + sbUrl.substring(1)); // skip first &
            return;
        }
        catch (IMMultipleMatchException e) {
            printError(400, "Multiple studies match to a study identifier");
            return;
        }
        catch (IMIfaceException e) {
            printError(400, "Missing Parameters");
            return;
        }
    }
}
