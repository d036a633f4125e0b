/*
 * Runs one backup command for the user of the current session, choosing it from the path text
 * after "/uvpb/" and passing the session envelope and user id to the user manager service. getlist
 * writes the service's XML, while save, delete and restore write OK or FAILED on one line. A
 * missing session, missing parameter or unknown command ends in an exception for the caller, which
 * must already have checked the path prefix.
 */
package com.calretro.pacs.DVCom;

import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.ServiceContainer;
import com.calretro.pacs.toolbox.UserRequestResponseToolbox;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UVPBToolbox {
  public static final String URL_UVPB_PART = "/uvpb/";

  public static final String EX_MISSING_PARAM = "missing parameter";
  public static final String EX_UNEXPECTED_COMMAND = "unexpected command";

  private static final String COMMAND_GETLIST = "getlist";
  private static final String COMMAND_SAVE = "save";
  private static final String COMMAND_DELETE = "delete";
  private static final String COMMAND_RESTORE = "restore";

  private static final String PARAM_BACKUPID = "backupid";
  private static final String PARAM_DESCR = "description";

  public static final String RETURN_OK = "OK";
  public static final String RETURN_FAILED = "FAILED";

  /**
   * Returns only the first value when a parameter repeats, so "backupid=a&backupid=b" yields "a";
   * an empty value is accepted, and only absence throws.
   */
  private static String getParameter(HttpServletRequest request, String id) throws EPException {
    String[] params = request.getParameterValues(id);

    if (params == null || params.length == 0) {
      throw new EPException(EX_MISSING_PARAM);
    }
    return params[0];
  }

  public static void process(HttpServletRequest request, HttpServletResponse response)
      throws IOException, EPException {
    UserManagerFacade userManager = ServiceContainer.getUserManager();

    // important information: request method is actually ignored

    Session session = UserRequestResponseToolbox.getSessitaSessionNoSessParCheck(request, response);
    // A missing session raises SessionException before any command is read, so no command runs
    // without a user.
    if (session == null) {
      throw new SessionException("Session is null");
    }

    String userId = session.getUser().getUserId();
    // Matching below is exact and case-sensitive: "/uvpb/save" gives "save", while "/uvpb/save/x"
    // or "/uvpb/Save" reach the unexpected-command branch.
    String command = request.getPathInfo().substring(URL_UVPB_PART.length());

    if (COMMAND_GETLIST.equals(command)) {
      response.addHeader("Content-Type", "text/xml;charset=utf-8");
      response.setHeader("Pragma", "no-cache");
      response.getWriter().print(userManager.getBackupListXml(session.getEnvelope(), userId, true));
    } else if (COMMAND_SAVE.equals(command)) {
      // Both parameters are read before the service is called, so a missing description stops the
      // save before the service is ever reached.
      String backupId = getParameter(request, PARAM_BACKUPID);
      String descr = getParameter(request, PARAM_DESCR);
      String customBackupId = userManager.saveBackupAsCustom(session.getEnvelope(), userId,
          backupId, descr);
      // Success is judged only by a non-null returned id; the id itself is not sent to the client.
      response.getWriter().println(customBackupId != null ? RETURN_OK : RETURN_FAILED);
    } else if (COMMAND_DELETE.equals(command)) {
      String backupId = getParameter(request, PARAM_BACKUPID);
      boolean success = userManager.deleteCustomBackup(session.getEnvelope(), userId, backupId);
      response.getWriter().println(success ? RETURN_OK : RETURN_FAILED);
    } else if (COMMAND_RESTORE.equals(command)) {
      String backupId = getParameter(request, PARAM_BACKUPID);
      boolean success = userManager.restoreBackup(session.getEnvelope(), userId, backupId);

      response.getWriter().println(success ? RETURN_OK : RETURN_FAILED);
    } else {
      throw new EPException(EX_UNEXPECTED_COMMAND);
    }
  }
}
