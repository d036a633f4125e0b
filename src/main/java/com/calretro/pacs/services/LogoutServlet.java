package com.calretro.pacs.services;

import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.toolbox.UserRequestResponseToolbox;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This Servlet is used to log out of the current session and reports the result
 * in the EPAuthenticationInfo response header.
 * @see EPRemoteService
 */
public class LogoutServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;
    final static String EP_AUTH_INFO = "EPAuthenticationInfo";

    @Override
    protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException
    {
        try
        {
            UserRequestResponseToolbox.logout(request, response);
        }
        catch (SessionException e)
        {
            e.printStackTrace();
            response.setHeader(EP_AUTH_INFO, "No session to log out");
            return;
        }

        response.setHeader(EP_AUTH_INFO, "Logged out");
    }
}
