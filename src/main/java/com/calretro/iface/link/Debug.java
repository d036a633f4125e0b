/*
 * Renders an HTML diagnostics page for the current request. It shows the session and user IDs when
 * a session exists, the servlet request properties, and then every attribute, header and
 * parameter. initLink ignores any failure from the base setup, so the page also renders for
 * callers without a valid session, and process has to cope with a null session. print and printC
 * emit one div per item and escape the value text with escapeHtml before it reaches the page.
 */
package com.calretro.iface.link;

import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Debug extends EPWLink {

	@Override
	protected void initLink(HttpServletRequest request, HttpServletResponse response) throws SessionException {

		try { //the page is shown even without a valid session
			super.initLink(request, response);
		} catch (Throwable th) {
		}
	}

	//escapes request data before it is written into the page
	static String escapeHtml(String value) {
		// A null input returns null. printC then prints the text "null", because
		// PrintWriter.print(String) writes that for a null reference.
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (char c: value.toCharArray()) {
			// Five characters are replaced with entities, e.g. a<b&"c" becomes
			// a&lt;b&amp;&quot;c&quot;. All other characters, including non-ASCII ones, pass
			// through unchanged.
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	void print(PrintWriter out, String name, String value) {
		out.print("<div class=\"debug");
		// A null value adds the CSS class "null" and prints the name alone. For example, an absent
		// query string renders as class "debug null" with the text Query String.
		if (value == null) {
			out.print(" null");
		}
		out.print("\">");
		out.print(name);
		if (value != null) {
			out.print(": ");
			out.print(escapeHtml(value));
		}
		out.println("</div>");
	}

	void printC(PrintWriter out, String cssClass, String value) {
		// The CSS class is written as given while the value is escaped. Callers pass fixed class
		// names such as debugH, i1 and i2.
		out.print("<div class=\"debug " + cssClass + "\">");
		out.print(escapeHtml(value));
		out.println("</div>");
	}

	@Override
	public void process() throws IOException {

		PrintWriter out = response.getWriter();
		response.setContentType("text/html");

		out.println("<?xml version=\"1.0\" encoding=\"utf-8\" ?> ");
		out.println("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
		out.println("<html xmlns=\"http://www.w3.org/1999/xhtml\">");

    out.println("<head><title>eRAD Web API: Debug</title>");
		out.println("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />");
		out.println("<link rel=\"StyleSheet\" href=\"/epws/help/epws.css?ver=\" type=\"text/css\" />");
		out.println("</head><body>");

		out.println("<div id=\"header\"><div class=\"Logo\"></div>");
		out.println("<h1>Web API: Debug</h1></div>");
		out.println("<div id=\"content\">");
    out.println("<div class=\"page\">");

		//SESSION
		printC(out, "debugH", "SESSION:");
		// With no session, the SESSION heading is printed with nothing under it.
		if (session != null) {
			print(out, "Session", session.getSessionId());
			if (session.getUser() != null) {
				print(out, "User", session.getUser().getUserId());
			}
		}

		//CONTEXT
		printC(out, "debugH", "CONTEXT:");

		print(out, "Authentication type", request.getAuthType());
		print(out, "CharacterEncoding", request.getCharacterEncoding());
		// getContentLength returns -1 when the length is unknown, so the page shows -1 rather than
		// the null marker. The port lines are likewise always numbers.
		print(out, "Content Length", String.valueOf(request.getContentLength()));
		print(out, "Content Type", request.getContentType());
		print(out, "Context Path", request.getContextPath());
		print(out, "Local Address", request.getLocalAddr());
		print(out, "Local Name", request.getLocalName());
		print(out, "Local Port", String.valueOf(request.getLocalPort()));
		print(out, "Method", request.getMethod());
		print(out, "Path Info", request.getPathInfo());
		print(out, "Path Translated", request.getPathTranslated());
		print(out, "Protocol", request.getProtocol());
		print(out, "Query String", request.getQueryString());
		print(out, "Remote Address", request.getRemoteAddr());
		print(out, "Remote Host", request.getRemoteHost());
		print(out, "Remote Port", String.valueOf(request.getRemotePort()));
		print(out, "Remote User", request.getRemoteUser());
		print(out, "Requested Session ID", request.getRequestedSessionId());
		print(out, "Request URI", request.getRequestURI());
		print(out, "Scheme", request.getScheme());
		print(out, "Server Name", request.getServerName());
		print(out, "Server Port", String.valueOf(request.getServerPort()));
		print(out, "Servlet Path", request.getServletPath());

		//ATTRIBUTES
		printC(out, "debugH", "ATTRIBUTES:");
		// Each attribute is printed as its name plus the string form of its value in one printC
		// call, so the value is escaped too.
		@SuppressWarnings("unchecked") Enumeration<String> atts = request.getAttributeNames();
		if (atts != null) {
			while (atts.hasMoreElements()) {
				String attName = atts.nextElement();
				printC(out, "i1", attName + ": '" + request.getAttribute(attName));
			}
		} else {
			printC(out, "i1", "NULL");
		}

		//HEADERS
		printC(out, "debugH", "HEADERS:");

		@SuppressWarnings("unchecked") Enumeration<String> headers = request.getHeaderNames();
		if (headers != null) {
			while (headers.hasMoreElements()) {
				String hname = headers.nextElement();
				printC(out, "i1", hname + ":");
				// A header with several values prints one i2 line per value beneath a single i1
				// line for its name.
				@SuppressWarnings("unchecked") Enumeration<String> values = request.getHeaders(hname);
				if (values != null) {
					while (values.hasMoreElements()) {
						printC(out, "i2", values.nextElement());
					}
				} else {
					printC(out, "i2", "NULL");
				}
			}
		} else {
			printC(out, "i1", "NULL");
		}

		//PARAMETERS
		printC(out, "debugH", "PARAMETERS:");

		@SuppressWarnings("unchecked") Map<String, String[]> params = request.getParameterMap();
		if (params != null) {
			// Parameters use the same layout: one i1 line for the name and an i2 line for each
			// submitted value, so ?a=1&a=2 shows a once with 1 and 2 beneath.
			for (String name: params.keySet()) {
				String[] values = params.get(name);
				printC(out, "i1", name + ":");
				if (values != null) {
					for (String value: values) {
						printC(out, "i2", value);
					}
				} else {
					printC(out, "i2", "NULL");
				}
			}
		} else {
			printC(out, "i1", "NULL");
		}

		out.println("</div>");
		out.println("</div></body></html>");
	}

}
