/*
 * Applies a coercion file to a study by running an external edit script, either locally or by
 * forwarding the request to the proxy that owns the study. The two-argument coerce locks the
 * study, delegates to the three-argument form and then attempts the unlock whatever the result,
 * turning exceptions into false. When the three-argument form receives params naming another
 * device, it first fetches the coercion file from that device, then runs processedit.sh and
 * reports success by a zero exit code.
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

public class StudyCoercer extends Object
{
  /**
   * The path given to the script; it is overwritten with the local copy's path when the file is
   * fetched from another device, so later calls use that copy.
   */
  String m_coercionFile;
  
  public StudyCoercer(String coercionFile)
  {
    m_coercionFile = coercionFile;
  }
  
  /**
   * Returns false without coercing if the lock call throws or returns no lock id.
   */
  public boolean coerce(Session is, String study)
  {
    String lockId = null;
    try
    {
      lockId = AkacFacade.lockStudy(is, study);
    }
    catch (EPException ex)
    {
      Helper.defaultCatch(ex);
    }
    if (lockId == null)
    {
      Helper.ERRORLOG("coerce", "Study ("+study+") could not be locked");
      return false;
    }
    
    boolean result = false;
    try
    {
      result = coerce(is, study, null);
    }
    catch (IMException e)
    {
      Helper.ERRORLOG("coerce", "Exception caught while coercing study ("+study+"): " + Helper.throwable2String(e));
    }
    catch (SQLException e)
    {
      Helper.ERRORLOG("coerce", "Exception caught while coercing study ("+study+"): " + Helper.throwable2String(e));
    }
    try
    {
      AkacFacade.unlockStudy(is, study, lockId);
    }
    catch (EPException e)
    {
      Helper.defaultCatch(e);
    }
    return result;
  }

  /**
   * Coerce study.
   * @param session . session of the requesting user.
   * @param study . oid of study to coerce.
   * @param params . container with request params, or null.
   *
   * @return result status of operation
   */
  public boolean coerce(Session session, String study, Properties params) throws IMException, SQLException
  {
    // When Dotcom reports a proxy id for the study, the call is forwarded there, with params built
    // from this instance if the caller passed none; any error gives false.
    String proxyID = Dotcom.getProxyID(study, false);
    if (proxyID != null)
    {
      try
      {
        if (params == null) // build the parameters for the remote call
        {
          params = new Properties();
          params.setProperty("study", study);
          params.setProperty("cCoercionFile", m_coercionFile);
          params.setProperty("device", DotcomConfig.selfId());
        }
        Boolean res = RMISubstitute.invokeThere(
            RMISubstitute.createContext(session),
            proxyID,
            new CoerceCall(params));
        
        return res;
      } catch (Throwable th)
      {
        Helper.defaultCatch(th);
        return false;
      }
    }

    boolean isOK=false;
    // Null params means a local request; params naming this device also skip the fetch.
    if (params != null)
    {
      String device = params.getProperty("device");
      boolean local = DotcomConfig.selfId().equals(device);
      if (!local)
      {
        try
        {
          Helper.DEBUG("Fetch attachments from " + device);
          FileResource.DeviceIdResolver resolver = new FileResource.DeviceIdResolver(device);
          FileResource fileRes = new FileResource.AbsoluteFileResource(m_coercionFile, resolver);

          RmiFileTransfer.fetchResource(
              fileRes,
              false,
              new File("/home/medsrv/tmp"));
          m_coercionFile = "/home/medsrv/tmp/" + fileRes.getFileName();
          Helper.DEBUG("File fetched to " + m_coercionFile);
        } catch (Throwable th)
        {
          Helper.defaultCatch(th);
          return false; // JUST going out
        }
      }
    }

    // If all is fine, coerce study...
    try
    {      
      Vector<String> cmd = new Vector<String>();
      cmd.add(IMEnvBase.getEnv("IFACE_HOME") + "/processedit.sh");
      cmd.add("-s");
      cmd.add(study);
      cmd.add("-C");
      cmd.add(m_coercionFile);
      cmd.add("-u");
      cmd.add(session.getUser().getUserId());
      RunCommandResult res = Helper.runCommandEx(cmd.toArray(new String[0]), null);
      // A zero exit code is success; the space-joined command and its exit code are logged either
      // way.
      isOK = res.getExitCode() == 0;
      StringBuilder logCmd = new StringBuilder();
      Iterator<String> iter = cmd.iterator();
      while (iter.hasNext())
        logCmd.append(" ").append(iter.next());
      Helper.INFOLOG(logCmd.substring(1) + " :: [" + res.getExitCode() + "]");
      if (!isOK)
        return isOK;
      return true;
      
    } catch (Throwable th)
    {
      Helper.ERRORLOG("coerce", Helper.throwable2String(th));
      return isOK;
    } 
  }
}
