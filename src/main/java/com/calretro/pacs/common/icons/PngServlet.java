package com.calretro.pacs.common.icons;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PngServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	
	private String iconClass;
	
	protected synchronized void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		resp.setContentType("image/png");
		
		ServletContext context = getServletContext();
		
		iconClass = req.getParameter("class");
		
		// getResourceAsStream gives null for a missing resource; pipe then throws
		// NullPointerException on its first read, which leads to the placeholder.
		try (InputStream resourceContent = context.getResourceAsStream("/WEB-INF/png/" + iconClass + ".png")) {
			try {
				pipe(resourceContent, resp.getOutputStream());
			} catch (NullPointerException | IOException ioe) {
				// Missing or unreadable icon: serve the placeholder instead
				try (InputStream pngTodo = context.getResourceAsStream("/WEB-INF/png/todo.png")) {
					pipe(pngTodo, resp.getOutputStream());
				}
			}
		}
	}
	
	/**
	 * Copies one byte at a time until read returns -1; neither stream is closed here, so closing
	 * is left to the caller.
	 */
	private static void pipe(InputStream is, OutputStream os) throws IOException {
		int b;
		while ((b = is.read()) != -1) {
			os.write(b);
		}
	}
}
