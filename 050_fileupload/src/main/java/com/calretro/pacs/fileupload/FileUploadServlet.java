/*
 * Routes file uploads between servers. GET rejects callers without a session, reads the targethub
 * parameter and asks the configuration for the server name towards that hub. It then either
 * answers OK with a TargetHost header or redirects the client to the same endpoint on that server.
 * POST hands the upload itself to FileUploadLogic.
 */
package com.calretro.pacs.fileupload;

import com.calretro.pacs.common.interfaces.EventDispatcherFacade;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.toolbox.FileUploadLogic;
import com.calretro.pacs.toolbox.UserRequestResponseToolbox;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.jsputil.RedirectToolbox;
import mellevex.util.Helper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Lets the container parse multipart/form-data bodies, so the upload logic can read the request
 * parts.
 */
@MultipartConfig
public class FileUploadServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	
	private static final String LOG_IDENTIFICATION = "FileUploadServlet";
	private static boolean isDebug = false;
	
	private EventDispatcherFacade eventDispatcher;

	
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		try {
			// Used only as a gate: the returned session is discarded, and a SessionException
			// becomes a 401.
			UserRequestResponseToolbox.getSessitaSessionNoSessParCheck(req, resp);
		} catch(SessionException e) {
			errorHeader(resp, "no session", HttpServletResponse.SC_UNAUTHORIZED);
			resp.getWriter().println("ERROR: no session");
			return;
		}

		resp.setHeader("Access-Control-Allow-Origin", "*");
        resp.setHeader("Access-Control-Allow-Methods", "GET, POST,PUT");

		String targetHub = req.getParameter("targethub");
		debug("targetHub: " + targetHub);
		if(targetHub==null || targetHub.length()==0)  {
			errorHeader(resp, "missing targetHub parameter", HttpServletResponse.SC_BAD_REQUEST);
			resp.getWriter().println("ERROR: missing targetHub parameter");
			return;
		}

		String redirURL;
		String deviceName;
		try {
			deviceName = DotcomConfig.getConfig().getServerNameTowards(targetHub);
			redirURL = RedirectToolbox.getURL(deviceName, req.getRemoteAddr(), null);
		} catch (IMException ime) {
			// A lookup failure is answered with 422, with the exception message in both the Error
			// header and the body.
			errorHeader(resp, ime.getMessage(), 422);
			resp.getWriter().println("ERROR: " + ime.getMessage());
			return;
		}
		// No hop is needed when no redirect URL comes back or the hub resolves to itself;
		// TargetHost then carries redirURL, which may be null.
		if(redirURL==null || targetHub.equals(deviceName)) {
			debug("return: " + redirURL);
			setHeader(resp, "TargetHost", redirURL);
			resp.getWriter().println("OK");
			return;
		}

		debug("redir to: " + redirURL + "/fileupload?targethub=" + targetHub);
		// Sends the client to this servlet's path on the other server, keeping the hub parameter
		// so that server repeats the same check.
		resp.sendRedirect(redirURL + "/fileupload?targethub=" + targetHub);
	}

	
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		debug("********************** Fileupload debug starts ******************");
		FileUploadLogic.uploadType(request, response);
	    debug("********************** Fileupload debug ends ******************");
    }	

	
	private static void debug(String s) {
		System.out.println(s);
	}
	

    /**
     * Callers run this before writing the body, since headers and status cannot change once the
     * response is committed.
     */
    private void errorHeader(HttpServletResponse response, String strError, int status) {
    	setHeader(response, "Error", strError);
    	Helper.ERRORLOG(strError);
    	response.setStatus(status);
    }
    

    private void setHeader(HttpServletResponse response, String header, String value) {
    	// addHeader appends, so each header set here is listed separately and readable by
    	// cross-origin scripts.
    	response.addHeader("Access-Control-Expose-Headers", header);
        response.setHeader(header, value);
     }

    
}
