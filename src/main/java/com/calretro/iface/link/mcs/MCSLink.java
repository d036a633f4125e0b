package com.calretro.iface.link.mcs;

import com.calretro.iface.link.EPWLink;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the links that MCSLinkServlet serves. They share the web link's session handling, log
 * line and error page; the steps are declared again here so that the servlet, in this package,
 * can call them.
 */
public abstract class MCSLink extends EPWLink
{

	@Override
	protected void initLink(HttpServletRequest request, HttpServletResponse response) throws SessionException, InsufficientRightsException
	{
		super.initLink(request, response);
	}

	@Override
	protected void log(String path)
	{
		super.log(path);
	}

	@Override
	protected void printError(int status, String errorMsg) throws IOException
	{
		super.printError(status, errorMsg);
	}

	@Override
	protected void printError(String errorMsg) throws IOException
	{
		super.printError(errorMsg);
	}
}
