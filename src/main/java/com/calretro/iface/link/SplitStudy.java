/*
 * Redirects to the split page. `initLink` requires the Edit right and records the request host.
 * `process` resolves the `Study`, `Accno` and `Patient` parameters through `StudyFinder` and names
 * a study in the URL only when exactly one is found. An optional back URL follows after "||".
 */
package com.calretro.iface.link;

import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.jsputil.StudyFinder;
import mellevex.util.Helper;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SplitStudy extends EPWLink {

    static String splitStudyPath = "/Evo/#splitStudy:";

    String httpXHost;
    
    @Override
    protected void initLink(HttpServletRequest request,
            HttpServletResponse response) throws SessionException,
            InsufficientRightsException {
        super.initLink(request, response);
        if (!session.getRights().hasRight(PacsRight.Edit))
            throw new InsufficientRightsException();
        RequestInfo rinfo = new RequestInfo(request);
        httpXHost = rinfo.getHttpxHost();
    }
    
    @Override
    public void process() throws Exception {
        String studyList = toStrLst(request.getParameterValues("Study"));
        String accnoList = toStrLst(request.getParameterValues("Accno"));
        String patient = request.getParameter("Patient");

        String study = null;
        
        StudyFinder sf = new StudyFinder(session, true, false, accnoList, studyList, patient, false);
        // When zero or several studies are found, no study is named, and the redirect goes to the
        // bare split path.
        Vector<String> studySet = sf.collectStudyList(session, false, true);
        
        if (studySet.size() == 1)
            study = studySet.firstElement();

        StringBuilder sbUrl = new StringBuilder(1024)
                .append(httpXHost)
                .append(splitStudyPath);
        if (study != null)
            sbUrl.append(study);
        
        String backUrl = null;
        String[] backUrls = (String[]) request.getParameterMap().get("Back");
        // The back URL is used only when `Back` appears exactly once. "USE_REFERER" takes the
        // Referer header, which may be null.
        if (backUrls != null && backUrls.length == 1) {
            backUrl = backUrls[0];
            if ("USE_REFERER".equals(backUrl))
                backUrl = request.getHeader("REFERER");
        }

        if (backUrl != null)
            sbUrl.append("||").append(Helper.URLEncodeUTF8(backUrl.replace("|", "|$")));
        
        response.sendRedirect(sbUrl.toString());
    }
}
