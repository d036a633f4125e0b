/*
 * Applies a coercion file to a study, either by forwarding the work to the study's proxy or by
 * running the local edit script. The two-argument coerce locks the study, calls the three-argument
 * form and unlocks it again. The three-argument form forwards the call when the study has a proxy;
 * otherwise it first fetches the coercion file if params name another device, and then runs
 * processedit.sh for the study, file and user. Success means the remote call returned true or the
 * script exited with code 0.
 */
package mellevex.dcprocessing;

import com.calretro.pacs.common.interfaces.AkacFacade;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.RmiFileTransfer;
import com.calretro.rmisubstitute.call.singlestudy.CoerceCall;
import com.calretro.rmisubstitute.param.FileResource;

import mellevex.dotcom.Dotcom;
import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;

import java.io.File;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class StudyCoercer {

  /**
   * Replaced by the local copy's path after a fetch, so later calls on the same instance use the
   * fetched file.
   */
  String m_coercionFile;

  public StudyCoercer(String coercionFile) {
    this.m_coercionFile = coercionFile;
  }

  /**
   * Returns false if the lock cannot be taken; once it is held, unlock is attempted even when the
   * coercion throws IMException or SQLException.
   */
  public boolean coerce(Session session, String study) {
    String lockId = null;
    try {
      lockId = AkacFacade.lockStudy(session, study);
    } catch (EPException ex) {
      Helper.defaultCatch(ex);
    }

    if (lockId == null) {
      Helper.ERRORLOG("coerce", "Study (" + study + ") could not be locked");
      return false;
    }

    boolean result = false;
    try {
      result = coerce(session, study, null);
    } catch (IMException e) {
      Helper.ERRORLOG("coerce", "Exception caught while coercing study (" + study + "): " + Helper.throwable2String(e));
    } catch (SQLException e) {
      Helper.ERRORLOG("coerce", "Exception caught while coercing study (" + study + "): " + Helper.throwable2String(e));
    }

    try {
      AkacFacade.unlockStudy(session, study, lockId);
    } catch (EPException e) {
      Helper.defaultCatch(e);
    }
    return result;
  }

  public boolean coerce(Session session, String study, Properties params) throws IMException, SQLException {

    String proxyID = Dotcom.getProxyID(study, false);
    if (proxyID != null) {
      try {
        // Parameters are built only when the caller passed none; given params are forwarded
        // unchanged.
        if (null == params) {
          params = new Properties();
          params.setProperty("study", study);
          params.setProperty("cCoercionFile", m_coercionFile);
          params.setProperty("device", DotcomConfig.selfId());
        }
        Boolean res = RMISubstitute.invokeThere(RMISubstitute.createContext(session), proxyID, new CoerceCall(params));
        return res.booleanValue();
      } catch (Throwable th) {
        Helper.defaultCatch(th);
        return false;
      }
    }

    boolean isOK = false;
    // With null params the file is used as it is; it is fetched only when params name a device
    // other than this one.
    if (params != null) {
      String device = params.getProperty("device");
      boolean local = DotcomConfig.selfId().equals(device);
      if (!local) {
        try {
          Helper.DEBUG("Fetch attachments from " + device);
          FileResource.DeviceIdResolver resolver = new FileResource.DeviceIdResolver(device);
          FileResource fileRes = new FileResource.AbsoluteFileResource(m_coercionFile, resolver);
          RmiFileTransfer.fetchResource(fileRes, false, new File("/home/medsrv/tmp"));
          m_coercionFile = "/home/medsrv/tmp/" + fileRes.getFileName();
          Helper.DEBUG("File fetched to " + m_coercionFile);
        } catch (Throwable th) {
          Helper.defaultCatch(th);
          return false;
        }
      }
    }

    try {

      Vector<String> cmd = new Vector<>();
      cmd.add(IMEnvBase.getEnv("IFACE_HOME") + "/processedit.sh");
      cmd.add("-s");
      cmd.add(study);
      cmd.add("-C");
      cmd.add(m_coercionFile);
      cmd.add("-u");
      cmd.add(session.getUser().getUserId());

      RunCommandResult res = Helper.runCommandEx(cmd.toArray(new String[0]), null);
      // Success is exit code 0; the full command line is logged with its exit code either way.
      isOK = (res.getExitCode() == 0);

      StringBuilder logCmd = new StringBuilder();
      Iterator<String> iter = cmd.iterator();
      while (iter.hasNext()) {
        logCmd.append(" ").append(iter.next());
      }
      Helper.INFOLOG(logCmd.substring(1) + " :: [" + res.getExitCode() + "]");

      if (isOK) {
        return true;
      } else {
        Helper.ERRORLOG("processedit.sh error: " + res.getError());
      }
    } catch (Throwable th) {
      Helper.ERRORLOG("coerce", Helper.throwable2String(th));
    }
    return isOK;
  }
}
