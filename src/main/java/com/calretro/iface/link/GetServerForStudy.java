/*
 * Tells a client which server should serve a given study, answering as XML, JSON or text. process
 * asks RedirectToolbox for the closest host holding the study. If that host differs, or HTTPS is
 * enforced on a plain request, the same request is redirected there; otherwise this server reports
 * its own host. Redirects carry ParentSession, plus a clientHttpxHost value when the IP parameter
 * names the client's own address, and the final server reports that value instead of its own host.
 */
package com.calretro.iface.link;

import com.calretro.pacs.common.libs.RequestInfo;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.jsputil.IfaceToolbox;
import mellevex.jsputil.RedirectToolbox;
import mellevex.util.Helper;
import mellevex.util.JSHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

public class GetServerForStudy extends EPWLink {
  private static final String CLIENTHTTPXHOST = "clientHttpxHost";
  private static final String FORMAT = "Format";
  private static final String STUDY = "Study";

  private enum Format {
    xml,
    json,
    text;

    /**
     * Matching is case-insensitive, so "JSON" gives json. A null or unknown value falls back to
     * defaultFormat through the caught exception.
     */
    static Format from(String value, Format defaultFormat) {
      try {
        return valueOf(value.toLowerCase());
      } catch (Throwable th) {
        return defaultFormat;
      }
    }
  }

  /**
   * The xml form is one indented error element with the text HTML-encoded. The text form reports
   * the user id and a FAILED result.
   */
  private void error(PrintWriter out, String error, Format format) throws IOException {
    switch (format) {
      case xml:
        out.print(" <error>");
        out.print(Helper.htmlEncode(error));
        out.println("</error>");
        break;
      case json: {
        Properties res = new Properties();
        res.setProperty("error", error);
        out.print(JSHelper.toJSON(res));
        }
        break;
      case text:
        out.println("#USERID: "+session.getUser().getUserId());
        out.println("#RESULT: FAILED");
        out.println("#ERROR: "+error);
        break;
    }
  }

  @Override
  public void process() throws Exception {
    // The content type is set before getWriter is called, and only the xml form gets a declaration
    // line.
    Format format = Format.from(request.getParameter(FORMAT), Format.xml);
    switch (format) {
      case xml:
        response.setContentType("text/xml");
        break;
      case json:
        response.setContentType("application/json");
        break;
      case text:
        response.setContentType("text/plain");
        break;
    }
    PrintWriter out = response.getWriter();
    if (format == Format.xml) {
      out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    }
    String study = request.getParameter(STUDY);
    if (study == null) {
      error(out, "Missing parameter: "+STUDY, format);
      return;
    }
    String parIP = request.getParameter("IP");
    boolean enforceHTTPS = "true".equalsIgnoreCase(request.getParameter("enforceHTTPS"));
    String redirHost = null;
    try {
      // The lookup takes this device's db-only flag and the optional client IP; its failure
      // message is returned in the requested format.
      redirHost = RedirectToolbox.getClosestRedirectHostForStudy(session, study, DotcomConfig.selfDevice().isDbOnly(), parIP);
    }
    catch (IMException ime) {
      error(out, ime.getMessage(), format);
      return;
    }
    String redirURL = RedirectToolbox.getURL(redirHost, session.getClientAddress().getHostAddress(), study, enforceHTTPS);
    String redirURLBase = redirURL;
    // When no other host applies but enforceHTTPS=true arrives over plain HTTP, the client is
    // redirected to this server's HTTPS host.
    if (redirURL == null && enforceHTTPS  && !request.isSecure()) {
      redirURL = new RequestInfo(request).getHttpsHost();
    }
    if (redirURL != null) {
      // The redirect keeps the request path and every parameter except clientHttpxHost, which is
      // recomputed below.
      redirURL = redirURL + request.getRequestURI() + "?" + Helper.passParamsExcept(request, CLIENTHTTPXHOST);
      if (request.getParameter("ParentSession") == null) {
        redirURL += "&ParentSession=" +session.getSessionId();
      }
      if (parIP != null) {
        // The URL is rebuilt for the IP parameter and passed along as clientHttpxHost only when it
        // differs from the one built for the requester's address.
        String clientURL = RedirectToolbox.getURL(redirHost, parIP, study, enforceHTTPS);
        if (!redirURLBase.equals(clientURL)) {
          redirURL += "&" + CLIENTHTTPXHOST + "=" + Helper.URLEncodeUTF8(clientURL);
        }
      }
      response.sendRedirect(redirURL);
      return;
    }
    // On the final server, a passed clientHttpxHost wins over this request's own host.
    String httpxHost = request.getParameter(CLIENTHTTPXHOST);
    if (httpxHost == null) {
      httpxHost = new RequestInfo(request).getHttpxHost();
    }
    switch (format) {
      case xml:
        IfaceToolbox.printXMLTagln(out, "host", httpxHost);
        break;
      case json: {
        Properties res = new Properties();
        res.setProperty("host", httpxHost);
        out.print(JSHelper.toJSON(res));
        }
        break;
      case text:
        out.println("#USERID: "+session.getUser().getUserId());
        out.println("#RESULT: OK");
        out.println("#SERVERURL: "+httpxHost);
        break;
    }
    out.flush();
  }
}
