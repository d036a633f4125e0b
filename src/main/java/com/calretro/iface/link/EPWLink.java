/*
 * Base class for the request handlers that the servlet dispatches to. It holds the current
 * request, response and user session, authenticates in initLink, writes error responses and logs
 * each call. initLink first tries to log in a registered web service device by client address,
 * then looks up an existing session, and falls back to a login with the userid and passwd
 * parameters. Subclasses implement process, which runs after initLink and log have filled the
 * protected fields. isForWS switches on the device login and plain text errors; it returns false
 * here.
 */
package com.calretro.iface.link;

import com.calretro.iface.impl.WSOperation;
import com.calretro.pacs.modules.gwt.descriptors.devices.WebserviceDevice;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.SessionIdSource;
import com.calretro.pacs.toolbox.UserRequestResponseToolbox;

import mellevex.util.Helper;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.Map;

import javax.servlet.annotation.MultipartConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@MultipartConfig
public abstract class EPWLink {
  private static final Logger logger = LogManager.getLogger("com.calretro.epws.link.Base");

  /**
   * Names of the parameters that carry credentials or the session id. They are left out of logged
   * parameters and out of the parameters passed on in the servlet's login redirect.
   */
  public static HashSet<String> sessionParams = new HashSet<>();

  static {
    sessionParams.add("sessionid");
    sessionParams.add("userid");
    sessionParams.add("passwd");
  }

  /**
   * Set by initLink; the servlet creates a fresh link instance for each request.
   */
  protected HttpServletRequest request = null;
  protected HttpServletResponse response = null;
  /**
   * Stays null until initLink succeeds. log, and any subclass that reads rights or the user, need
   * it set.
   */
  protected Session session = null;

  protected EPWLink() {
  }

  protected void initLink(HttpServletRequest request, HttpServletResponse response) throws SessionException, InsufficientRightsException {
    this.request = request;
    this.response = response;
    // A successful device login has already set session, so the normal lookup is skipped.
    if (checkWSDevice()) {
      return;
    }
    try {
      session = UserRequestResponseToolbox.getSessitaSession(request, response, SessionIdSource.QueryStringFirst);
    } catch (SessionException e) {
      String userId = request.getParameter("userid");
      // Without a userid, the original session error is passed up. The servlet turns it into a
      // redirect to the login page or a 403.
      if (userId == null) {
        throw e;
      }
      String password = request.getParameter("passwd");
      if (password == null) {
        throw new SessionException("Missing password parameter");
      }
      // The envelope returned by the credential login is passed to checkEnvelope, which yields the
      // session.
      Envelope envelope = UserRequestResponseToolbox.login(request, response, userId, password, false);
      session = UserRequestResponseToolbox.checkEnvelope(request, response, envelope);
    }
    // Reached only after one of the paths above has assigned session; the failing paths throw
    // first.
    logger.debug("Session: " + session.getSessionId()+" "+session.getUser().getUserId());
  }

  /**
   * Returns true only when all of these hold: isForWS is true, none of sessionid, userid or passwd
   * is given, the client address maps to a device with a service user, and that login succeeds.
   * Any error in the lookup or login is logged at debug level and yields false, so initLink goes
   * on to the normal session lookup.
   */
  protected boolean checkWSDevice() {
    if (!isForWS()) {
      return false;
    }
    if ((request.getParameter("sessionid") == null) && (request.getParameter("userid") == null) && (request.getParameter("passwd") == null)) {
      String clientIP = request.getRemoteAddr();
      logger.debug("Check if " + clientIP + " is a registered WS device");
      try {
        WebserviceDevice dev = WSOperation.getDeviceFor(clientIP);
        if (dev != null) {
          String deviceUser = dev.getServiceUser();
          if (deviceUser != null) {
            logger.debug(String.format("Default device user: '%s'", deviceUser));
            // Logs in as the device's service user, with the client address parsed into an
            // InetAddress.
            Envelope envelope = UserRequestResponseToolbox.loginWebservice(request, response, deviceUser, InetAddress.getByName(clientIP));
            session = UserRequestResponseToolbox.checkEnvelope(request, response, envelope);
            return true;
          }
        }
      } catch (Throwable th) {
        logger.debug("isWSDevice() Session Exception (default login):" + th.getMessage());
      }
      logger.debug(String.format("Client %s is not recognized as a WS device", clientIP));
    } else {
      logger.debug("Login credential or session parameters were provided - skip checking for a registered WS device");
    }
    return false;
  }

  public abstract void process() throws Exception;

  /**
   * Prefers the raw output stream, but falls back to the writer when getOutputStream throws
   * IllegalStateException. The servlet API does this when getWriter was already called, for
   * example by a link whose process fetched the writer and then threw.
   */
  protected void printError(int status, String errorMsg) throws IOException {
    PrintWriter out;
    try {
      out = new PrintWriter(new OutputStreamWriter(response.getOutputStream()));
    } catch (IllegalStateException ise) {
      out = response.getWriter();
    }
    // Web service clients get the status and the bare message as plain text; all others get an
    // XHTML error page.
    if (isForWS()) {
      logger.debug("Send Error " + status + ": " + errorMsg);
      response.setStatus(status);
      response.setContentType("text/plain");
      out.println(errorMsg);
      out.flush();
      return;
    }
    response.setStatus(status);
    response.setContentType("text/html");
    out.println("<?xml version=\"1.0\" encoding=\"utf-8\" ?> ");
    out.println("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
    out.println("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
    out.println("<head><title>eRAD Web API: Error</title>");
    out.println("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />");
    out.println("<link rel=\"StyleSheet\" href=\"/epws/help/epws.css?ver=\" type=\"text/css\" />");
    out.println("</head><body>");
    out.println("<div id=\"header\"><div class=\"Logo\"></div>");
    out.println("<h1>Web API: Error</h1></div>");
    out.println("<div id=\"content\">");
    out.println("<div class=\"page\">");
    out.println("<div class=\"errorSubject\">The requested resource could not be served</div>");
    out.println("</div>");
    out.println("<div class=\"page\">");
    out.println("<div class=\"errorMessage\">");
    // The message is HTML encoded, so text taken from exceptions cannot break the page markup.
    out.println(Helper.htmlEncode(errorMsg));
    out.println("</div>");
    out.println("</div>");
    out.println("</div></body></html>");
    out.flush();
  }

  protected void printError(String errorMsg) throws IOException {
    printError(500, errorMsg);
  }

  /**
   * Joins the values with ";", so {"a","b"} gives "a;b". A null or empty array gives null, not an
   * empty string.
   */
  String toStrLst(String[] array) {
    if ((array == null) || (array.length == 0)) {
      return null;
    }
    StringBuilder sb = new StringBuilder(256);
    for (String v : array) {
      sb.append(";").append(v);
    }
    return sb.substring(1);
  }

  /**
   * Appends logging parameters to the string base for purposes of logging
   *
   * @param sb string base
   */
  void appendLogParams(StringBuilder sb) {
    // Produces text such as " {Frame:'3','4';Study:'1'}" for Frame=[3,4] and Study=[1], in map
    // order, skipping sessionParams. Each setLength(length - 1) drops a trailing "," or ";".
    sb.append(" {");
    Map<String, String[]> pm = request.getParameterMap();
    for (String name : pm.keySet()) {
      if (sessionParams.contains(name)) {
        continue;
      }
      sb.append(name).append(":");
      String[] values = pm.get(name);
      for (String v : values) {
        sb.append("'").append(v).append("',");
      }
      sb.setLength(sb.length() - 1);
      sb.append(";");
    }
    // With no loggable parameters, this drops the "{" itself, so the appended text is " }".
    sb.setLength(sb.length() - 1);
    sb.append("}");
  }

  /**
   * Writes one info line with the client address, servlet path, session id, user id and filtered
   * parameters; session must already be set.
   */
  protected void log(String path) {
    StringBuilder sb = new StringBuilder(1024);
    sb.append(session.getClientAddress().getHostAddress()).
        append(" ").append(path).append(" ").append(session.getSessionId()).append(" ").
        append(session.getUser().getUserId());
    appendLogParams(sb);
    logger.info(sb.toString());
  }

  /**
   * An override returning true makes initLink try the device login, makes printError write plain
   * text, and makes the servlet answer session failures with 403 instead of a redirect.
   */
  boolean isForWS() {
    return false;
  }
}
