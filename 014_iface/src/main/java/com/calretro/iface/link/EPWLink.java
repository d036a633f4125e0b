package com.calretro.iface.link;

import com.calretro.iface.impl.WSOperation;
import com.calretro.pacs.modules.gwt.descriptors.devices.WebserviceDevice;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.SessionIdSource;
import com.calretro.pacs.toolbox.UserRequestResponseToolbox;

import mellevex.util.Helper;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** eRAD web interface.
 *
 */
public abstract class EPWLink {

	//--- Static declarations
	private static final Logger logger = LogManager.getLogger("com.calretro.epws.link.Base");

	//--- Session related request parameters
	public static HashSet<String> sessionParams = new HashSet<String>();

	static {
		// Names in this set are left out of the request log and out of the parameters passed on
		// after a login redirect, so credentials never reach either.
		sessionParams.add("sessionid");
		sessionParams.add("userid");
		sessionParams.add("passwd");
	}

	//--- Instance fields
	protected HttpServletRequest request = null;
	protected HttpServletResponse response = null;
	protected Session session = null;

	/** Constructor, does not init the object.
	 */
	protected EPWLink() {
	}

	/** Inits web link: session creation and parsing, etc.
	 * 
	 * @param request
	 * @param response
	 * @throws SessionException
	 * @throws InsufficientRightsException 
	 */
	protected void initLink(HttpServletRequest request, HttpServletResponse response) 
			throws SessionException, InsufficientRightsException {
		
		// Both are stored before checkWSDevice runs, because that check reads the request
		// parameters and may write a login response.
		this.request = request;
		this.response = response;

		// Check if this was a registered WS device
		if (checkWSDevice()) {
			return; // user logged in
		}
		
		// An existing session is looked up first; userid and passwd are only used when that lookup
		// throws.
		try {
			session = UserRequestResponseToolbox.getSessitaSession(request, response, 
					SessionIdSource.QueryStringFirst);
		} catch (SessionException e) {
			// Not logged in: check if username and password params are provided
			String userId = request.getParameter("userid");
			// Without a userid the original SessionException is rethrown, so the servlet still
			// sends a browser to the login page.
			if (userId == null) {
				// no username: relogin is needed
				throw e;
			}

			// Login with username and password
			String password = request.getParameter("passwd");
			// A userid without a passwd fails here and never reaches the login call.
			if (password == null) {
				throw new SessionException("Missing password parameter");
			}

			Envelope envelope = UserRequestResponseToolbox.login(request, 
					response, userId, password);
			session = UserRequestResponseToolbox.checkEnvelope(request, response, envelope);
		}

		// From here on session is set; log() and the subclasses read it without a null check.
		logger.debug("Session: " + session.getSessionId() + " " + session.getUser().getUserId());
	}
	
	/** Check if WS device is logged in. If yes, the login is performed automatically.
	 * @return true if automatic WS device login was performed, false otherwise.
	 */
	protected boolean checkWSDevice(){
		// just if this is used in a proper URL
		if (!isForWS()) {
			// As isForWS() is written here it returns false, so this check only runs in subclasses
			// that override it.
			return false;
		}

		// if any login credentials or session parameter are provided - we don't want the device to log in automatically
		if (request.getParameter("sessionid") != null || 
			request.getParameter("userid") != null || 
			request.getParameter("passwd") != null)
		{
			logger.debug("Login credential or session parameters were provided - skip checking for a registered WS device");
			return false;
		}
		
		String clientIP = request.getRemoteAddr();
		logger.debug("Check if " + clientIP + " is a registered WS device");
		
		// Every failure here, including an address that cannot be resolved or a rejected envelope,
		// is only logged at debug level and leads to a normal login attempt.
		try {
			// check if IP matches any device
			WebserviceDevice dev = WSOperation.getDeviceFor(clientIP);
			if ( dev != null ) { // this is a WS communication
				// check if default user name specified (i.e. session able to be created for this device)
				String deviceUser = dev.getServiceUser();
				// A registered device without a service user is treated the same as an
				// unregistered address.
				if (deviceUser != null) { 
					logger.debug(String.format("Default device user: '%s'", deviceUser));

					Envelope envelope = UserRequestResponseToolbox.loginWebservice(request, response, deviceUser, InetAddress.getByName(clientIP));
					session = UserRequestResponseToolbox.checkEnvelope(request, response, envelope);

					return true; // session created
				}
			}
		} catch (Throwable th) {
			logger.debug("isWSDevice() Session Exception (default login):" + th.getMessage());
		}
		
		logger.debug(String.format("Client %s is not recognized as a WS device", clientIP));
		
		return false;
	}

	/** Processes a link request.
	 */
	public abstract void process() throws Exception;

	/** prints the error message to the appropriate http stream.
	 * 
	 * @param errorMsg
	 * @throws IOException
	 */
	protected void printError(int status, String errorMsg) throws IOException {
		PrintWriter out;
		// getOutputStream throws IllegalStateException when getWriter was already used for this
		// response, so the writer is taken instead.
		try {
			out = new PrintWriter(new OutputStreamWriter(response.getOutputStream()));
		} catch (IllegalStateException ise) {
			out = response.getWriter();
		}
		// Webservice clients get a plain text body; browsers get an HTML page.
		if (isForWS()) {
			logger.debug("Send Error "+status+": "+errorMsg);
			response.setStatus(status);
			response.setContentType("text/plain");
			out.println(errorMsg);
			out.flush();
		} else {
			response.setStatus(status);
			response.setContentType("text/html");
			out.println("<?xml version=\"1.0\" encoding=\"utf-8\" ?> ");
			out.println("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
			out.println("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
			out.println("<head><title>eRAD Web API: Error</title>");
			out.println("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />");
			out.println("<link rel=\"StyleSheet\" href=\"/epws/help/epws.css?ver=\" type=\"text/css\" />");
			out.println("</head><body>");
			out.println("<div id=\"header\"><div class=\"Logo\"></div>");
			out.println("<h1>Web API: Error</h1></div>");
			out.println("<div id=\"content\">");
			out.println("<div class=\"page\">");
			out.println("<div class=\"errorSubject\">The requested resource could not be served</div>");
			out.println("</div>");
			out.println("<div class=\"page\">");
			out.println("<div class=\"errorMessage\">");
			// The message is HTML-encoded because it can hold exception text and request values.
			out.println(Helper.htmlEncode(errorMsg));
			out.println("</div>");
			out.println("</div>");
			out.println("</div></body></html>");
			out.flush();
		}
	}


	/** prints the error message to the appropriate http stream. Status is INTERNAL_SERVER_ERROR.
	 * 
	 * @param errorMsg
	 * @throws IOException
	 */
	protected void printError(String errorMsg) throws IOException {
		printError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorMsg);
	}

	/** Returns a list of columns as a string.
	 * 
	 * @param array of columns
	 * @return a list of columns as a string
	 */
	String toStrLst(String[] array) {
		// Both a null and an empty array give null, not "".
		if (array == null || array.length == 0) {
			return null;
		}

		StringBuilder sb = new StringBuilder(256);
		for (String v : array) {
			sb.append(";").append(v);
		}
		// Drops the leading separator, for example {"a","b"} gives "a;b".
		return sb.substring(1);
	}

	/** Appends request parameters to the log buffer. 
	 * Skips session related parameters: sessionid, userid, passwd
	 * 
	 * @param sb
	 */
	void appendLogParams(StringBuilder sb) {
		// Output looks like " {A:'1','2';B:'3'}"; each trailing comma or semicolon is trimmed
		// after it is written.
		sb.append(" {");
		Map<String,String[]> pm = request.getParameterMap();
		for (String name: pm.keySet()) {
			if ( sessionParams.contains(name)) {
				continue;
			}
			sb.append(name).append(":");
			String[] values = pm.get(name);
			for (String v: values) {
				sb.append("'").append(v).append("',");
			}
			sb.setLength(sb.length()-1);
			sb.append(";");
		}
		// When no parameters are left to log, this trims the opening brace instead and only the
		// closing brace is added, giving " }".
		sb.setLength(sb.length()-1);
		sb.append("}");
	}

	/** Appends link and request parameters to the log file.
	 * 
	 * @param path
	 */
	protected void log(String path) {
		// Needs a live session, so this can only be called after initLink has succeeded.
		StringBuilder sb = new StringBuilder(1024);
		sb.append(session.getClientAddress().getHostAddress())
			.append(" ")
			.append(path)
			.append(" ")
			.append(session.getSessionId())
			.append(" ")
			.append(session.getUser().getUserId());
		appendLogParams(sb);

		logger.info(sb.toString());
	}

	// When false, bypass the check for webservice device.
	boolean isForWS() {
		return false;
	}
}
