/*
 * Sends a user who holds the ImportCD right to the client application in upload mode. initLink
 * rejects other users with InsufficientRightsException. process builds the redirect from the
 * request's host, passing the user id and the session id as authToken, and adds the viewer version
 * and language when they are known.
 */
package com.calretro.iface.link;

import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.settings.service.toolbox.SettingsToolbox;

import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MediaImport extends EPWLink {
  static String mediaImportPath = "/Evo/#mediaimport:";
  static Charset UTF_8 = Charset.forName("UTF-8");
  private static final Logger logger = LogManager.getLogger("com.calretro.epws.linkMediaImport");

  @Override
  protected void initLink(HttpServletRequest request, HttpServletResponse response) throws SessionException, InsufficientRightsException {
    super.initLink(request, response);
    if (!session.getRights().hasRight(PacsRight.ImportCD)) {
      throw new InsufficientRightsException();
    }
  }

  @Override
  public void process() throws IOException {
    RequestInfo rinfo = new RequestInfo(request);
    StringBuilder redirectUrl = new StringBuilder(1024);
    // Each value is URL-encoded as UTF-8, so ids containing & or = cannot break the query string.
    redirectUrl.append(rinfo.getEradxHost()).append("?cUpload=true")
               .append("&cUser=").append(URLEncoder.encode(session.getUser().getUserId(), UTF_8))
               .append("&authToken=").append(URLEncoder.encode(session.getSessionId(), UTF_8));
    // pass the viewer version and language to the client
    String viewerVersion = SettingsToolbox.getViewerVersion(session.getUser().getUserId(), session.getUser().getPrimaryGroupId(), false, false);
    String language = LocalizedMessage.getActualLocaleAsNamePostfix();
    // A null version or language leaves that parameter out of the redirect.
    if (viewerVersion!=null) {
      redirectUrl.append("&cVersion=").append(URLEncoder.encode(viewerVersion, UTF_8));
    }
    if (language!=null) {
      redirectUrl.append("&cLang=").append(URLEncoder.encode(language, UTF_8));
    }
    
    logger.debug("Redirect URL: '" + redirectUrl + "'");
    response.sendRedirect(redirectUrl.toString());
  }
}
