/*
 * Streams the GIF file named by the class parameter from /WEB-INF/gif to the response one byte at
 * a time, with the image/gif content type.
 */
package com.calretro.pacs.common.icons;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GifServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	
	/**
	 * This is shared across requests; because doGet is synchronized, calls on this instance are
	 * served one at a time.
	 */
	private String iconClass;
	
	protected synchronized void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		resp.setContentType("image/gif");
		
		ServletContext context = getServletContext();
		
		iconClass = req.getParameter("class");
		
		try (InputStream resourceContent = context.getResourceAsStream("/WEB-INF/gif/" + iconClass + ".gif")) {
			int b;
			while ((b = resourceContent.read()) != -1) {
				resp.getOutputStream().write(b);
			}
		}
	}
}
