/*
 * Turns a Throwable raised while serving a page into an HTML error response, and for most
 * exceptions also into a capture-log entry. getDetailedMessage assembles a plain-text report of
 * time, servers, client, URL, request dump and stack trace. handleThrowable uses that report for
 * the log and picks one of three pages: a database-unavailable box, an IMException page with
 * header or tabs, or a generic page showing the report escaped by escapeHtml. An SQLException
 * raised while building the IMException page sends control on to the generic page.
 */
package mellevex.jsputil;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.exception.IMMessageBoxException;
import mellevex.http.tabs.TabBean;
import mellevex.imsession.IMEnvBase;
import mellevex.types.IMType;
import mellevex.util.Helper;
import mellevex.util.MessageBox;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExceptionHandlerToolbox {
	/**
	 * creates a message with all the important data we want to capture 
	 * about the exception
	 * 
	 * @return message
	 */
	public static String getDetailedMessage(
				Session session, 
				HttpServletRequest request, 
				HttpServletResponse response, 
				PrintWriter out, 
				Throwable th) {

		StringBuffer result = new StringBuffer(1024); // initial capacity
		String act = Helper.getTimeDate();
		// Relies on getTimeDate's fixed layout "YYYY-MM-DD hh:mm:ss", which gives "YYYYMMDD" here
		// and "hhmmss" on the next line for the DA and TM display types.
		String actDate = act.substring(0, 4) + act.substring(5, 7) + act.substring(8, 10);
		String actTime = act.substring(11, 13) + act.substring(14, 16) + act.substring(17, 19);
		result.append("Date: " + IMType.getTypeFor("DA").display(session, actDate) + " " + IMType.getTypeFor("TM").display(session, actTime) + "\n");
		result.append("Server: " + IMEnvBase.getEnv("SERVERNAME") + "\n");
		result.append("Server IP: " + IMEnvBase.getEnv("SERVERIP") + "\n");
		result.append("Client IP: " + request.getRemoteAddr() + "\n");

		String query = request.getQueryString();
		// A null query becomes "", a non-empty one gets a leading "?", and an empty one stays "",
		// so the URL never ends in a bare "?".
		if (query == null) {
			query = "";
	    } else if (query.length() > 0)  {
	    	query = "?" + query;
	    }
		result.append("Page: " + request.getRequestURL() + query + "\n");

		// Continuation lines of the request dump are indented by nine spaces so they line up under
		// "Request: ".
		result.append("Request: "+ Helper.replace(Helper.request2String2(request).trim(), "\n", "\n         ") + "\n");

		result.append("Exception: \n" + Helper.throwable2String(th) + "\n");
		
		return result.toString();
	}

        public static void handleThrowable(Throwable exception,
                                           Session session,
                                           HttpServletResponse response,
                                           HttpServletRequest request,
                                           PrintWriter out) 
                                    throws IOException, InterruptedException, IMException {
		// IMMessageBoxException skips both the 500 status and the capture-log entry.
		if (!(exception instanceof IMMessageBoxException)) {
			response.setStatus(500);
			
			String captureLogContent = "@@@ "+Helper.getTimeDate()+" ExceptionHandler stack\n"+getDetailedMessage(session, request, response, out, exception);
			String lockFile = IMEnvBase.getEnv("LOCK_VAR")+"/capture_log.lock";
			// The log is appended only when the lock file could be created, and the lock is
			// deleted afterwards. Otherwise the entry is dropped and only the failure is logged.
			if (Helper.createLockFile(lockFile, 1)) {
				Helper.appendTextFile(IMEnvBase.getEnv("LOG")+"/capture.log", captureLogContent);
				(new File(lockFile)).delete();
			} else {
				Helper.ERRORLOG("exceptionHandler.jsp", "Could not create lock file "+IMEnvBase.getEnv("LOCK_VAR")+"/capture_log.lock");
			}
		}

		if (exception instanceof java.sql.SQLException) {
			java.sql.SQLException sqlEx = (java.sql.SQLException)exception;
			// Only an SQLException whose message starts with "Unable to connect" gets this page.
			// Other SQLExceptions continue to the later checks.
			if (sqlEx.getMessage() != null && sqlEx.getMessage().startsWith("Unable to connect")) {
				out.println("<HTML><HEAD><TITLE>Database is unavailable</TITLE></HEAD>" +
					"<BODY><CENTER><BR><BR>");
				MessageBox mb = new MessageBox("Database is unavailable", "50%");
				mb.setMessage("<BR>The database is currently unavailable." +
				    "<BR> Please try again in a couple of minutes." +
					"<BR><BR>");
				mb.print(new PrintWriter(out));
				out.println("</CENTER>");
				PrintWriter printWriter = new PrintWriter(out);
				
				// The stack trace is written inside an HTML comment so it sits in the page source
				// but is not displayed.
				out.println("<!-- ");
				sqlEx.printStackTrace(printWriter);
				out.println(" -->");
				out.println("</BODY></HTML>");
				return;
			}
		}

		if (exception instanceof IMException) try {
			IMException e = (IMException)exception;
			
			// Cookie names are compared case-insensitively, and sessionid_secure overrides
			// sessionid wherever it appears in the array.
			Cookie [] cookies = request.getCookies();
			String regCookie = null;
			if (cookies != null)
				for (int i=0; i<cookies.length; ++i) {
					if ("sessionid_secure".equals(cookies[i].getName().toLowerCase()))
						regCookie = cookies[i].getValue();
					else if (regCookie == null && "sessionid".equals(cookies[i].getName().toLowerCase()))
						regCookie = cookies[i].getValue();
				}

			boolean regCorrect = false;

			// regCorrect is true only when a session exists and its user has a non-null id.
			if (session != null)
				regCorrect = (session.getUser().getUserId() != null);

			out.println("<HTML><HEAD><TITLE>"+e.getHtmlTitle()+"</TITLE>");
			out.println("</HEAD>");
			out.println("<BODY>");
			
			String tab = e.getCurrentTab();
			
			// this will print headers for simple exceptions
			if (e.printHeader()) {
				// Without a current tab or a logged-in user only the plain header is written.
				// Otherwise the tab bar for that tab is built.
				if (tab == null || !regCorrect)
				    TabBean.writeIMHeader(session, "White");
				else {
					TabBean tb = new TabBean();
					tb.makeTabs(tab, "White");	
				}
			} else {
				// writing just common styles
				TabBean.writeStyleOnly(out);
			}
			
			out.println("<!-- else: class is "+e.getClass()+" \n");
			PrintWriter pwTrace = new PrintWriter(out);
			exception.printStackTrace(pwTrace);
			out.println("-->");
			out.println(e.getHtmlMessage());
			out.println("</BODY></HTML>");
			return;
		} catch (java.sql.SQLException sqlEx) {
			// The SQLException replaces the original exception, so the generic page below reports
			// this later failure.
			exception = sqlEx;
		}
			
		// unknown error message (message printed without the explanation)

		out.println(
			"<HTML><HEAD><TITLE>Unknown error</TITLE></HEAD>\n"+
			"<BODY><CENTER>Please, copy this message into a mail for Support.<BR>\n"+
			"<A href=\"mailto:"+IMEnvBase.getEnv("SUPPORT_EMAIL")+"\"><B>Mail for Support</b></a>&nbsp;&nbsp;&nbsp;"+
			"<A href=\"/index.jsp\"><B>Back to Home</b></a></CENTER>\n"+
			"<span class=FontErrorLight><PRE>"+
			escapeHtml(getDetailedMessage(session, request, response, out, exception))+
			"</PRE></span></BODY></HTML>"
			);
	}

	/**
	 * Replaces the five HTML-special characters with entities and returns "" for null.
	 */
	private static String escapeHtml(String text) {
		if (text == null)
			return "";
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
