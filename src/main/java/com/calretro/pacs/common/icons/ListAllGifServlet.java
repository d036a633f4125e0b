/*
 * Writes an HTML test page that shows every GIF under /WEB-INF/gif as an img pointing at
 * /icons/gif/image. The escaped query string is passed on to each image request, and the optional
 * background parameter, placed after # in the body style, sets the page color.
 */
package com.calretro.pacs.common.icons;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ListAllGifServlet extends HttpServlet {
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		ServletContext context = getServletContext();
		
		PrintWriter out = resp.getWriter();
		
		String paramString = escapeHtml(req.getQueryString());
		String background = escapeHtml(req.getParameter("background"));
		
		out.println("<html><head><title>Icons test</title></head><body style=\""
						+ (background != null ? "background-color: #" + background : "")
						+ "\">");
		
		for (String gifFile : context.getResourcePaths("/WEB-INF/gif/")) {
			// Resource paths come back in full, so /WEB-INF/gif/home.gif is cut down to home, the
			// value the class parameter expects.
			gifFile = gifFile.replaceAll("\\.gif$", "")
							.replaceAll("^\\/WEB-INF\\/gif\\/", "");
			
			// The whole query string is appended, so parameters given to this page also reach each
			// image request.
			out.println("<img title=\"" + gifFile + "\" src='/icons/gif/image?class=" + gifFile + "&" + paramString + " '>");
		}
		
		out.println("</body></html>");
	}
	
	// Escapes request values before they are echoed into HTML attributes
	private static String escapeHtml(String value) {
		// Null passes through unchanged so the caller can still check for a missing parameter.
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
}
