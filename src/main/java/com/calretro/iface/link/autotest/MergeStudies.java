/*
 * Handles an autotest request that merges studies: it checks that cOp is Merge, collects study
 * identifiers from every cGr value, and hands them with the inherited session to
 * mellevex.jsputil.MergeStudies. The merge runs only after checkMerge passes. A failure at either
 * step is reported through printError with that object's error message, and success ends in
 * printOK.
 */
package com.calretro.iface.link.autotest;

import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MergeStudies extends AutoTestLink {
	
	@Override
	protected void initAutotestLink(HttpServletRequest request, HttpServletResponse response)
			throws SessionException, IOException, InsufficientRightsException {
		super.initAutotestLink(request, response);
			
	}
		
	public void process() throws Exception {
		if (!"Merge".equals(request.getParameter("cOp"))) {
			printError("Missing or unrecognized operation");
			return;
		}
		Vector<String> vStudies = new Vector<>();
		String[] parGr = request.getParameterValues("cGr");
		if (parGr == null) {
			printError("Missing study parameters");
			return;
		}
		for(int i = 0; i < parGr.length; i++) {
			// StringTokenizer splits on whitespace, so cGr="A B" plus cGr="C" yields the three
			// studies A, B and C.
			StringTokenizer st = new StringTokenizer(parGr[i]);
			while (st.hasMoreTokens()) {
				String stu = st.nextToken();
				vStudies.add(stu);
			}
		}
		String primaryStudy = request.getParameter("cPrimary");
		// Any value other than exactly "true", including a missing one, means false.
		boolean toSaveReports = "true".equals(request.getParameter("cKeepReports"));
		mellevex.jsputil.MergeStudies ms = new mellevex.jsputil.MergeStudies(vStudies, session);
		if (!ms.checkMerge(new Vector<String>(), new Vector<String>())) {
			printError(ms.getErrorMessage());
			return;
		} 
		if (ms.doMerge(primaryStudy, toSaveReports)) {
			printOK();
			return;
		} 
		printError(ms.getErrorMessage());
	}
}
