/*
 * Redirects to the merge page with the studies named by labelled parameters. `initLink` requires
 * the Edit right and records the request host. `process` groups parameters named `Study<label>`,
 * `Accno<label>` and `Patient<label>` by their label into one `Study` per label, resolves each to
 * a UID, and sends the UID list with an optional back URL. When a parameter repeats or a label
 * resolves to nothing, the list is emptied, but the redirect still happens.
 */
package com.calretro.iface.link;

import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.helper.ArgumentTokenizer;
import com.calretro.pacs.modules.gwt.helper.ListUtils;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.util.Helper;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MergeStudies extends EPWLink {

	private static final Logger logger = LogManager.getLogger("com.calretro.epws.link.MergeStudiesPage");

    /**
     * The merge page is reached at the request host plus this prefix, followed by the navigation
     * arguments.
     */
    static String mergeStudiesPath = "/Evo/#mergeStudies:";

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
        // A `TreeMap` keeps labels in string order, which sets the order of the UID list. Example:
        // labels "1", "2" and "10" are resolved as "1", "10", "2".
        Map<String, Study> paramStudies = new TreeMap<>();

        boolean error = false;
        
        @SuppressWarnings("unchecked")
        Map<String, String[]> paramMap = request.getParameterMap();

        for (String key : paramMap.keySet()) {
            logger.debug("PARAM: '" + key + "' := " + Helper.toString(paramMap.get(key)));
            // The label is whatever follows the prefix, so "Study2" and "Accno2" fill the same
            // entry, while a bare "Study" uses the empty label.
            if (key.startsWith("Study")) {
                String label = key.substring("Study".length());
                String[] values = paramMap.get(key);
                // A repeated parameter stops the scan, so later keys are never read. The entries
                // already collected are still resolved and logged, but the list is cleared
                // afterwards.
                if (values.length > 1) {
                    logger.error("Ambiguous parameters: more than one '" + key + "' parameters");
                    error = true;
                    break;
                }
                Study s = paramStudies.get(label);
                if (s == null) {
                    s = new Study();
                    paramStudies.put(label, s);
                }
                s.setSYUI(values[0]);
            }
            else if (key.startsWith("Accno")) {
                String label = key.substring("Accno".length());
                String[] values = paramMap.get(key);
                if (values.length > 1) {
                    logger.error("Ambiguous parameters: more than one '" + key + "' parameters");
                    error = true;
                    break;
                }
                Study s = paramStudies.get(label);
                if (s == null) {
                    s = new Study();
                    paramStudies.put(label, s);
                }
                s.setACCN(values[0]);
            }
            else if (key.startsWith("Patient")) {
                String label = key.substring("Patient".length());
                String[] values = paramMap.get(key);
                if (values.length > 1) {
                    logger.error("Ambiguous parameters: more than one '" + key + "' parameters");
                    error = true;
                    break;
                }
                Study s = paramStudies.get(label);
                if (s == null) {
                    s = new Study();
                    paramStudies.put(label, s);
                }
                s.setPAID(values[0]);
            }
            else continue;
        }
        
        List<String> studiesList = new LinkedList<>();
        
        for (String label : paramStudies.keySet()) {
            Study s = paramStudies.get(label);
            String uid = s.getStudy(session);
            logger.debug("study[" + label + "]( " + s.syui + " vs. " + s.accn + " + " + s.paid + ") := " + uid);
            // The loop continues after a failure, so every unresolved label is logged, not just
            // the first.
            if (uid == null) {
                logger.error("No UID for study identifier parameter(s) '" + label + "'.");
                error = true;
                continue;
            }
            studiesList.add(uid);
        }
        
        // Clearing the list still sends the redirect, so the merge page opens with no studies
        // preselected.
        if (error) {
            logger.error("A requested study was not found");
            studiesList.clear();
        }
        
        String backUrl = null;
        // The back URL is used only when `Back` appears exactly once. "USE_REFERER" swaps in the
        // Referer header, which may be absent and leave it null.
        String[] backUrls = (String[])request.getParameterMap().get("Back");
        if (backUrls != null && backUrls.length == 1) {
            backUrl = backUrls[0];
            if ("USE_REFERER".equals(backUrl))
                backUrl = request.getHeader("REFERER");
        }
        
        String encodedUrl = null;
        if (backUrl != null)
            encodedUrl = Helper.URLEncodeUTF8(backUrl.replace("|", "|$"));
        
        // The UID list and the encoded back URL, which may be null, are passed as the two
        // navigation arguments after the merge path.
        StringBuilder sbUrl = new StringBuilder(1024)
                .append(httpXHost)
                .append(ArgumentTokenizer.getNavString(mergeStudiesPath, new String[] { ListUtils.toSimpleString(studiesList), encodedUrl}));

        response.sendRedirect(sbUrl.toString());
	}
}
