/*
 * Serves GET and POST identically by routing both to one handler, which accepts only path info
 * starting with the UVPBToolbox prefix and answers 404 for anything else. Accepted requests go to
 * UVPBToolbox.process, and the exceptions it raises are logged with the path and turned into
 * status codes: rights and session failures give 403, other EPException cases give 400.
 */
package com.calretro.pacs.DVCom;

import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;

import mellevex.util.Helper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DVComServlet extends HttpServlet {
  private static final long serialVersionUID = 1L;
  private static final String LOG_IDENTIFICATION = "DVComServlet";

  public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException,
      IOException {
    doWork(req, res);
  }

  public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException,
      IOException {
    doWork(req, res);
  }

  private void doWork(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    String path = request.getPathInfo();
    // Path info is null when the request hits the servlet mapping with nothing after it; the
    // prefix check also guarantees that the command substring taken in process cannot fail.
    if (path == null || !path.startsWith(UVPBToolbox.URL_UVPB_PART)) {
      Helper.ERRORLOG(LOG_IDENTIFICATION, "No service found for '" + path + "'");
      response.sendError(HttpServletResponse.SC_NOT_FOUND);
      return;
    }

    try {
      UVPBToolbox.process(request, response);
    } catch (InsufficientRightsException e) {
      Helper.ERRORLOG(LOG_IDENTIFICATION, "Authorization to '" + path + "' failed: Insufficient rights");
      response.sendError(HttpServletResponse.SC_FORBIDDEN);
    } catch (SessionException e) {
      Helper.ERRORLOG(LOG_IDENTIFICATION, "Authorization to '" + path + "' failed: " + e.getMessage());
      response.sendError(HttpServletResponse.SC_FORBIDDEN);
    } catch (EPException e) {
      Helper.ERRORLOG(LOG_IDENTIFICATION, "Bad request: " + e.getMessage() + " URI: "
          + request.getRequestURI());
      response.sendError(HttpServletResponse.SC_BAD_REQUEST);
    }
  }
}
