/*
 * Serves a study's document as a PDF for both GET and POST. The request URI is split into a study
 * ID and an object ID, and the session is looked up first. The study's existence is checked, then
 * the document's file is streamed through a Range helper so partial-content requests are answered.
 * Any failure is logged instead of being passed to the container.
 */
package com.calretro.servlet.document;

import com.calretro.pacs.toolbox.UserRequestResponseToolbox;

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

/**
 *	Servlet to retrieve document
 *	The request URI carries the study ID and the document object ID;
 *	the document is sent as PDF, honouring range requests.
 */
public class DocumentServlet extends HttpServlet {
	private static final long serialVersionUID = 4291007607394164640L;

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Any Throwable from doWork is caught and only logged, so whatever was already written to
		// the response stands as sent.
		try {
			doWork(request,response);
		}
		catch(Throwable e) {
			Helper.ERRORLOG("DocumentServlet EXCEPTION:" + Helper.throwable2String(e));
		}
	}
	
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			// POST is handled exactly like GET.
			doWork(request,response);
		}
		catch(Throwable e) {
			Helper.ERRORLOG("DocumentServlet EXCEPTION:" + Helper.throwable2String(e));
		}
	}	
	
	private void doWork(HttpServletRequest request, HttpServletResponse response) throws Exception {
		Helper.DEBUG("document servlet runs");
		
		// The session lookup runs before the URI is parsed; its return value is not used here.
		UserRequestResponseToolbox.getSessitaSessionNoSessParCheck(request, response);
		
		String study = null;
		String object = null;
		String[] uriParts = AttachmentManager.fromServletURI(request.getRequestURI());
		// Any split other than exactly two parts leaves both IDs null, so a URI yielding three
		// parts is rejected below with status 500.
		if (uriParts.length == 2) {
			study = uriParts[0];
			object = uriParts[1];
		}

		// validate URI elements
		if((study == null) || (object == null)) {
			Helper.DEBUG("document", "Study or object is null");
			// return error
			response.setHeader("Content-type",  "text/html");
			response.setStatus(500);
			response.getWriter().println("Invalid request");
			return;
		}
		
		// check that the study exists
		if(StudyToolbox.checkStudyExists(study,null) == false) {
			Helper.DEBUG("document", "Study not found: " + study);
			// An unknown study gets a plain 404 with no body written here.
			response.sendError(404);
			return;
		}
		else {
			Helper.DEBUG("document", "Create Response");
			// prepare the pdf file
			Document doc = new Document(study, object, false);
			// get the document file
			String fname = doc.getDocumentName();
			// setup the appropriate content type
			response.setContentType("application/pdf");
			Range range = new Range(request,response);
			try {
				// If streaming throws, an HTML "not found" page naming the file is sent instead,
				// with Content-length taken from the character count of that text.
				range.sendRequestedRange(fname);
			}
			catch(Throwable e) {
				response.setHeader("Content-type",  "text/html");
				String msg = "<HTML>\n<HEAD><TITLE>Not Found</TITLE></HEAD>\n<BODY><H2>File " + fname + " not found...</H2></BODY>\n</HTML>\n";
				response.setHeader("Content-length", Integer.toString(msg.length()));
				response.getWriter().print(msg);
			}
		}
	}
}
