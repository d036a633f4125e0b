/*
 * Writes an HTML test page that shows every SVG under /WEB-INF/svg as an img, passing the escaped
 * query string on so parameters such as size or color apply to every icon. With sprite=true the
 * images point at /icons/svg/sprite instead of /icons/svg/image. Unless grid=true, each icon sits
 * in a flex row with its name beside it, and background sets the page color.
 */
package com.calretro.pacs.common.icons;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ListAllServlet extends HttpServlet {
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		ServletContext context = getServletContext();
		
		PrintWriter out = resp.getWriter();
		
		String paramString = escapeHtml(req.getQueryString());
		String background = escapeHtml(req.getParameter("background"));
		boolean sprite = "true".equals(req.getParameter("sprite"));
		boolean grid = "true".equals(req.getParameter("grid"));
		
		out.println("<html><head><title>Icons test</title></head><body style=\"" + (background != null ? "background-color: #" + background : "") + "\">");
		
		for (String svgFile : context.getResourcePaths("/WEB-INF/svg/")) {
			if (!grid) {
				out.println("<div style=\"display: flex\">");
			}
			
			// Full resource paths are cut down to the bare name, so /WEB-INF/svg/home.svg becomes
			// home.
			svgFile = svgFile.replaceAll("\\.svg$", "")
							.replaceAll("^\\/WEB-INF\\/svg\\/", "");
			
			// The query string is appended whole, so sprite, grid and background are forwarded
			// too, alongside any image parameters.
			out.println("<img title=\"" + svgFile + "\" src='/icons/svg/" + (sprite ? "sprite" : "image") + "?class=" + svgFile + "&" + paramString + " '>");
			
			if (!grid) {
				out.println("<div>" + svgFile + "</div>");
				out.println("</div>");
			}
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
