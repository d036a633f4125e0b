/*
 * Creates a session from a user id and password and answers with the new session id as plain text.
 * Unlike the other links it needs no existing session: initLink only stores request and response,
 * and process sets session from the login envelope.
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
    this.request  = request;
    this.response = response;
  }

  @Override
  protected void log(String path) {
    StringBuilder sb = new StringBuilder(1024);
    // Logs the client address with the path, because no session or user exists yet.
    sb.append(request.getRemoteAddr()).append(" ").append(path);
    logger.info(sb.toString());
  }

  @Override
  public void process() throws Exception {
    UserManagerFacade userManager = (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
    // Password login is refused whenever multilevel authentication is configured.
    if (userManager.isMultilevelAuthSet()) {
      logger.error("Multilevel authentication needed");
      // Every failure answers 403 with the same text, and the specific reason goes only to the
      // log.
      printError(403, "Login failed");
      return;
    }
    String userId = request.getParameter("userid");
    if (userId == null) {
      logger.error("Missing user ID");
      printError(403, "Login failed");
      return;
    }
    String password = request.getParameter("passwd");
    if (password == null) {
      logger.error("Missing password");
      printError(403, "Login failed");
      return;
    }
    Envelope envelope = null;
    try {
      // login sends the credentials, and checkEnvelope turns the reply into a session or throws
      // SessionException, which is answered with 403.
      envelope = UserRequestResponseToolbox.login(request, response, userId, password);
      session = UserRequestResponseToolbox.checkEnvelope(request, response, envelope);
    }
    catch (SessionException e) {
      logger.error("Login failed");
      printError(403, "Login failed");
      return;
    }
    logger.info(
      "Session created for '"
          + session.getUser().getUserId()
          + "' at '"
          + session.getClientAddress().getHostAddress()
          + "': "
          + session.getSessionId());
    response.setContentType("text/plain");
    // The body is the bare session id with no trailing newline.
    response.getOutputStream().print(session.getSessionId());
  }
}
