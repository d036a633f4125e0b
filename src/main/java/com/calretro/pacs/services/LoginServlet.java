package com.calretro.pacs.services;

import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.toolbox.UserRequestResponseToolbox;

import mellevex.util.Helper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Simple Servlet to authenticate a user without the use of a GWT Interface
 * The user and password must be passed with POST request:
 *    *The servlet accepts the GET request (only passwords in URL..)
 *
 */
public class LoginServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    @Override
    protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException
    {
        String userName = request.getParameter("userName");
        String passWord = request.getParameter("passWord");
        
        Helper.DEBUG("EPAPP: username: " + userName);

        if(userName == null || passWord == null || userName.isEmpty() || passWord.isEmpty())
        {
            response.setHeader("sessionID", "INVALID");
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            return;
        }

        try
        {
            String sessionId = UserRequestResponseToolbox.loginForSessionId(request, response, userName, passWord);
            response.setHeader("sessionID", sessionId);
        }
        catch (EPException e)
        {
            // No valid session: Send error
            response.setHeader("sessionID", "INVALID");
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
        }
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        doGet(req, resp);
    }
}
