/*
 * Creates a session from a user id and password and returns the new session id as plain text. Each
 * rejection answers 403 with the same "Login failed" text, while the logged message names the
 * cause.
 */
package com.calretro.iface.link;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.UserRequestResponseToolbox;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Login extends EPWLink {
  private static final Logger logger = LogManager.getLogger("com.calretro.epws.link.Login");

  @Override
  protected void initLink(HttpServletRequest request, HttpServletResponse response) {
    this.request = request;
    this.response = response;
  }

  @Override
  protected void log(String path) {
    StringBuilder sb = new StringBuilder(1024);
    sb.append(request.getRemoteAddr()).append(" ").append(path);
    logger.info(sb.toString());
  }

  @Override
  public void process() throws Exception {
    UserManagerFacade userManager = (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
    // Login by password is refused outright when multilevel authentication is set.
    if (userManager.isMultilevelAuthSet()) {
      logger.error("Multilevel authentication needed");
      printError(HttpServletResponse.SC_FORBIDDEN, "Login failed");
      return;
    }

    String userId = request.getParameter("userid");
    if (userId == null) {
      logger.error("Missing user ID");
      printError(HttpServletResponse.SC_FORBIDDEN, "Login failed");
      return;
    }

    String password = request.getParameter("passwd");
    if (password == null) {
      logger.error("Missing password");
      printError(HttpServletResponse.SC_FORBIDDEN, "Login failed");
      return;
    }

    try {
      Envelope envelope = UserRequestResponseToolbox.login(request, response, userId, password, false);
      // checkEnvelope turns the login reply into a session; a SessionException from either call
      // ends in a 403.
      session = UserRequestResponseToolbox.checkEnvelope(request, response, envelope);
    } catch (SessionException e) {
      logger.error("Login failed");
      printError(HttpServletResponse.SC_FORBIDDEN, "Login failed");
      return;
    }

    logger.info("Session created for '" + session.getUser().getUserId() + "' at '" + session.getClientAddress().getHostAddress() + "'");

    response.setContentType("text/plain");
    // The body is the bare session id with no newline.
    response.getOutputStream().print(session.getSessionId());
  }
}
