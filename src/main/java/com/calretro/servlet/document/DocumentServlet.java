package com.calretro.servlet.document;

import com.calretro.pacs.toolbox.UserRequestResponseToolbox;

import mellevex.http.Range;
import mellevex.jsputil.AttachmentManager;
import mellevex.util.Helper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet handling document downloads
 */
public class DocumentServlet extends HttpServlet {

	private static final long serialVersionUID = 4291007607394164640L;

	/**
	 * Servlet service logic
	 * 
	 * @param request  the HTTP request
	 * @param response the HTTP response
	 * @throws ServletException general servlet exception
	 * @throws IOException general IO Exception
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			doWork(request, response);
		} catch (Throwable ex) {
			Helper.ERRORLOG("DocumentServlet EXCEPTION:" + Helper.throwable2String(ex));
		}
	}

	/**
	 * Servlet service logic
	 * 
	 * @param request  the HTTP request
	 * @param response the HTTP response
	 * @throws ServletException general servlet exception
	 * @throws IOException general IO Exception
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			doWork(request, response);
		} catch (Throwable ex) {
			Helper.ERRORLOG("DocumentServlet EXCEPTION:" + Helper.throwable2String(ex));
		}
	}

	/**
	 * Doing the work
	 * 
	 * @param request  HTTP request
	 * @param response HTTP response
	 * @throws Exception general exception
	 */
	private void doWork(HttpServletRequest request, HttpServletResponse response) throws Exception {
		Helper.DEBUG("document servlet runs");
		response.setHeader("Cross-Origin-Embedder-Policy", "require-corp");

		UserRequestResponseToolbox.getSessitaSessionNoSessParCheck(request, response);

		String pno = null;
		String oid = null;
		String arr[] = AttachmentManager.fromServletURI(request.getRequestURI());
		if (arr.length == 2) {
			pno = arr[0];
			oid = arr[1];
		}
		if (pno != null && oid != null) {
			String fname = null;
			Helper.DEBUG("document", "Create Response");
			mellevex.dcprocessing.Document doc = new mellevex.dcprocessing.Document(pno, oid, false);
			fname = doc.getDocumentName();
			response.setContentType("application/pdf");
			Range range = new Range(request, response);
			try {
				range.sendRequestedRange(fname);
			} catch (Throwable ex) {
				response.setHeader("Content-type",
						"text/html");
				String toSend = "<HTML>\n"
						+ "<HEAD><TITLE>Not Found</TITLE></HEAD>\n"
						+ "<BODY><H2>File " + fname + " not found...</H2></BODY>\n"
						+ "</HTML>\n";
				response.setHeader("Content-length",
						Integer.toString(toSend.length()));
				response.getWriter().print(toSend);
			}
		} else {
			Helper.DEBUG("document", "Study or object is null");
			response.setHeader("Content-type", "text/html");
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.getWriter().println("Invalid request");
		}
	}
}
