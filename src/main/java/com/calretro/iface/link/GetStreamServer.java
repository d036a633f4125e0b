/*
 * Reports the plain and secure stream server URLs in the format named by the Format parameter,
 * defaulting to XML for a missing or unknown value. process sets the content type and writes an
 * XML declaration for xml. It then writes either an error through error or the two links in the
 * same format.
 */
package com.calretro.iface.link;

import mellevex.jsputil.IfaceToolbox;
import mellevex.jsputil.StreamServerManager;
import mellevex.util.Helper;
import mellevex.util.JSHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

public class GetStreamServer extends EPWLink {
  private static final String CLIENTHTTPXHOST = "clientHttpxHost";
  private static final String FORMAT = "Format";

  private enum Format {
    xml,
    json,
    text;

    /**
     * Any exception from a null or unknown value, including the NullPointerException from
     * toLowerCase, returns defaultFormat.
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
   * Each error form mirrors the layout of the success output, so a client parses one layout per
   * format.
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
    // The first link is reported as host and the second as securehost. A null result is the only
    // case treated as failure.
    String[] res = StreamServerManager.getLinks(null);
    if (res == null) {
      error(out, "Couldn't identify streamserver URLs", format);
      return;
    }
    switch (format) {
      case xml:
        IfaceToolbox.printXMLTagln(out, "host", res[0]);
        IfaceToolbox.printXMLTagln(out, "securehost", res[1]);
        break;
      case json: {
        Properties prp = new Properties();
        prp.setProperty("host", res[0]);
        prp.setProperty("securehost", res[1]);
        out.print(JSHelper.toJSON(prp));
        }
        break;
      // The text form opens with the user id and an OK result line, matching the FAILED layout
      // written by error.
      case text:
        out.println("#USERID: "+session.getUser().getUserId());
        out.println("#RESULT: OK");
        out.println("#HOST: "+res[0]);
        out.println("#SECUREHOST: "+res[1]);
        break;
    }
    out.flush();
  }
}
