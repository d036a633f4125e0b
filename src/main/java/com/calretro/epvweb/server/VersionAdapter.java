/*
 * Declares one session check on a servlet request and response that returns a String or throws
 * EPException.
 */
package com.calretro.epvweb.server;

import com.calretro.pacs.modules.gwt.exception.EPException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface VersionAdapter {
	public String checkSession(HttpServletRequest request, HttpServletResponse response) throws EPException;
}
