/*
 * Serves a study's stored document as a PDF for both GET and POST, with HTTP range requests
 * handled by Range. Both handlers pass the request to doWork. doWork checks the session and splits
 * the request URI into a study id and an object id. It answers 404 for an unknown study and
 * otherwise streams the document's file. If sending fails, it falls back to an HTML not-found
 * page.
 */
package com.calretro.servlet.document;

import com.calretro.pacs.toolbox.ServiceContainer;

import mellevex.dcprocessing.Document;
import mellevex.http.Range;
import mellevex.jsputil.AttachmentManager;
import mellevex.jsputil.StudyToolbox;
import mellevex.util.Helper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DocumentServlet extends HttpServlet {

	private static final long serialVersionUID = 4291007607394164640L;

    public void doGet(HttpServletRequest  req, HttpServletResponse rsp)
                       throws ServletException, IOException	{
		try {
    		doWork(req, rsp);
		} catch(Throwable t) {
			// Errors are only logged and not rethrown, so the container never sees them.
			Helper.ERRORLOG("DocumentServlet EXCEPTION:" + Helper.throwable2String(t));
		}
	}

	public void doPost(HttpServletRequest req, HttpServletResponse rsp)
                       throws ServletException, IOException {
		try {
    		doWork(req, rsp);
		} catch(Throwable t) {
			Helper.ERRORLOG("DocumentServlet EXCEPTION:" + Helper.throwable2String(t));
		}
	}

	private void doWork(HttpServletRequest req,  HttpServletResponse rsp) throws Exception {

		Helper.DEBUG("document servlet runs");

		// The session check runs before the URI is parsed, and its return value is not used.
		ServiceContainer.getUserManager().getSessitaSessionNoSessParCheck(req, rsp);

		// the request URI carries the study and the object id
		String study=null, object=null;
		String[] uriParts = AttachmentManager.fromServletURI(req.getRequestURI());
		// Only a URI that splits into exactly two parts yields ids; any other count leaves both
		// null and leads to the invalid-request branch.
		if(uriParts.length == 2)	{
			study = uriParts[0];
			object = uriParts[1];
		}

		if(study!=null && object!=null) {
			if(!StudyToolbox.studyExists(study)) {
				Helper.DEBUG("document", "Study not found: " + study);
				rsp.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}

			Helper.DEBUG("document", "Create Response");
			Document document = new Document(study, object, false);
			String fname = document.getDocumentName();

			// This is set before Range writes anything, so a successful send is labelled PDF; the
			// catch block below replaces it with HTML.
			rsp.setContentType("application/pdf");

			Range range = new Range(req, rsp);
			try {
    			range.sendRequestedRange(fname);
			} catch(Throwable t) {
				rsp.setHeader("Content-type", "text/html");
				String msg = "<HTML>\n<HEAD><TITLE>Not Found</TITLE></HEAD>\n" +
					"<BODY><H2>File " + fname + " not found...</H2></BODY>\n</HTML>\n";
				rsp.setHeader("Content-length", Integer.toString(msg.length()));
				rsp.getWriter().print(msg);
			}

		} else {
			Helper.DEBUG("document", "Study or object is null");
			rsp.setHeader("Content-type", "text/html");
			// A URI without both ids gets status 500 and a short plain message.
			rsp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			rsp.getWriter().println("Invalid request");
		}

	}
}
