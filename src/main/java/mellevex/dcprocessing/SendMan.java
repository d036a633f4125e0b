/*
 * Runs external send helper processes, one per caller-chosen process id, and talks to each over a
 * Unix domain socket with a line-based protocol. createProcess takes a socket number from a shared
 * counter and builds a SendProcess. That SendProcess looks up the target device in the database,
 * launches the helper script with options drawn from device and system configuration, and connects
 * to the socket path it passed to the helper. sendObject forwards a request to the matching
 * SendProcess, which writes a CMD…ENDCMD block and turns the single "RESULT: " reply into a
 * SendResult. deleteProcess unregisters the entry, closes the socket and then tears down the
 * helper.
 */
package mellevex.dcprocessing;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMScript;
import mellevex.taskd.Taskd;
import mellevex.util.DeviceConfig;
import mellevex.util.Helper;
import mellevex.util.SystemConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class SendMan
{
  /**
   * Directory that holds the socket files; createProcess creates it if it does not exist.
   */
  String m_workDir;
  /**
   * Maps process id to a running SendProcess; only processes whose start() succeeded are put here.
   */
  Map<String,SendProcess> m_processes;
  
  /**
   * Next socket number, read and advanced only under the lock on this instance; it wraps to 0
   * instead of overflowing.
   */
  int m_counter;


  /**
   * Exit code 0 marks the four OK variants as good; ERROR, BROKEN and SOCKET map to 1, and FAILED
   * and NODEVICE map to -1.
   */
  public enum ResultCode
  {
    SEND_OK(0),
    SEND_OK_APPLY(0),
    SEND_OK_SOPLIST(0),
    SEND_OK_SKIP(0),
    SEND_ERROR(1),
    SEND_BROKEN(1),
    SEND_FAILED(-1),
    SEND_NODEVICE(-1),
    SEND_SOCKET(1),
    ;

    int m_exitCode;
    ResultCode(int exitCode)
    {
      m_exitCode = exitCode;
    }

    public int getExitCode()
    {
      return m_exitCode;
    }

    public boolean isGood()
    {
      return m_exitCode == 0;
    }

  }

  /**
   * Pairs a result code with the optional text the helper sent after '#' in its reply, or null
   * when there was none.
   */
  public static class SendResult
  {
    ResultCode m_code;
    String m_message;
    
    public SendResult(ResultCode code)
    {
      m_code = code;
      m_message = null;
    }
    public SendResult(ResultCode code, String message)
    {
      m_code = code;
      m_message = message;
    }
    
    public ResultCode getCode()
    {
      return m_code;
    }
    
    public String getMessage()
    {
      return m_message;
    }
    
    public boolean isGood()
    {
      return m_code.isGood();
    }
    
  }
  
  /**
   * Required call order: start() (launch, then connect), any number of sendObject calls, then
   * stop(). When the device row is missing, m_noDeviceFound makes connect and stop do nothing and
   * makes sendObject return SEND_NODEVICE.
   */
  public class SendProcess
  {
    String m_device;
    String m_socketPath;
    
    Process m_process;
    InputStream m_procOut;
    InputStream m_procErr;
    
    SocketChannel m_sockChannel = null;
    BufferedReader m_sockIn;
    OutputStream m_sockOut;
    
    boolean  m_noDeviceFound;
    /**
     * Decided in startSendman; it controls both the --pass-taskinfo option and whether sendObject
     * sends JOBID lines, so the helper and this side agree.
     */
    boolean passJobInfo;
    
    SendProcess(String device, String socketPath)
    {
      m_device       = device;
      m_socketPath   = socketPath;
      m_process      = null;
      m_procOut      = null;
      m_procErr      = null;
      m_sockChannel  = null;
      m_sockIn       = null;
      m_sockOut      = null;
      m_noDeviceFound = false;
      passJobInfo     = false;
    }

    /*
     * Starts the sendman process for the device.
     * Command line: [options] <host> <port> <socket path>
     */
    boolean startSendman()
    {
      String peerHost;
      String peerAE;
      int    peerPort;
      DeviceType peerType;
      String   peerProtocol;
      // The table name comes from the TARGETTBL environment setting, and the device id is bound as
      // a query parameter.
      try(SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(
          "select HOST,PORT,AE,PROTOCOL,TYPE from " + IMEnvBase.getEnv("TARGETTBL") + " where ID=?",
          m_device);
        ResultSet rs = sps.executeQuery();
      ) {
        // A missing device is not a start failure: it returns true without launching anything, so
        // createProcess still registers this process.
        if (!rs.next()) // no device
        {
          m_noDeviceFound = true;
          return true;
        }
        peerHost = rs.getString("HOST");
        peerPort = rs.getInt("PORT");
        peerAE = rs.getString("AE");
        peerProtocol = rs.getString("PROTOCOL");
        peerType = DeviceType.getByCodeStr(rs.getString("TYPE"));
      }
      catch (SQLException sqlEx)
      {
        // A database error makes start() fail, so createProcess does not register the process.
        Helper.defaultCatch(sqlEx);
        return false;
      }
      
      SystemConfig sysCfg = new SystemConfig();
      DeviceConfig devCfg = new DeviceConfig(m_device);
      
      // CHILD and PARENT peers always get job info; other types get it only when the device's
      // pass-job-info flag is TRUE.
      if (peerType != DeviceType.CHILD && peerType != DeviceType.PARENT)
      {
        passJobInfo = devCfg.getPassJobInfoFlag() == DeviceConfig.DcBool.TRUE;
      }
      else
      {
        passJobInfo = true;
      }
      
      // Options come first and the positional host, port and socket path are appended last, as the
      // command-line comment above requires.
      Vector<String> cmd = new Vector<String>();
      cmd.add(IMEnvBase.getEnv("DICOM_HOME")+"/bin/wsendman.sh");
      cmd.add("-aet");
      cmd.add(sysCfg.getAETitle());
      cmd.add("--call");
      cmd.add(peerAE);
      if (passJobInfo)
        cmd.add("--pass-taskinfo");
      // Protocol "S" adds the TLS options together with the site key and certificate paths from
      // the environment.
      if ("S".equals(peerProtocol))
      {
        cmd.add("+tls");
        cmd.add(IMEnvBase.getEnv("SSL_SITE_KEY"));
        cmd.add(IMEnvBase.getEnv("SSL_SITE_CERT"));
        cmd.add("-ic");
        cmd.add("+pd");
      }
      cmd.add("+E");
      cmd.add(IMEnvBase.getEnv("DICOM_HOME")+"/bin/invalidpc.sh");
      
      // NO adds +an and YES adds +aa; any other value adds neither option.
      String editMode = devCfg.getHardEdit();
      if ("NO".equals(editMode))
        cmd.add("+an"); 
      else if ("YES".equals(editMode))
        cmd.add("+aa"); 
      
      if (devCfg.getRemovePrivateTags() == DeviceConfig.DcBool.TRUE)
        cmd.add("+pr"); 
      
      // DICOM peers get --remove-delete only when propagate-delete is NEVER, BACKUP_TARGET always
      // gets --remove-partial, BACKUP_SOURCE always gets --remove-delete, and other types get none
      // of these.
      if (peerType == DeviceType.DICOM)
      {
        DeviceConfig.PropagateDeleteFlag pdFlag = devCfg.getPropagateDelete();
        if (pdFlag == DeviceConfig.PropagateDeleteFlag.NEVER)
          cmd.add("--remove-delete"); 
      } 
      else if (peerType == DeviceType.BACKUP_TARGET)
      {
        cmd.add ("--remove-partial");
      } 
      else if (peerType == DeviceType.BACKUP_SOURCE)
      {
        cmd.add("--remove-delete"); 
      } 
      
      if (peerType == DeviceType.PARENT || peerType == DeviceType.CHILD || peerType == DeviceType.BACKUP_TARGET || peerType == DeviceType.MEDIA_CREATOR)
        cmd.add("--coercion-device"); 
      else
        cmd.add("--coercion-all"); 
      
      int connectionTimeout = devCfg.getConnectionTimeout();
      int sendTimeout = devCfg.getSendTimeout();
      int receiveTimeout = devCfg.getReceiveTimeout();
      // Each timeout is passed only when positive; for example, connection 30 and send 0 produce
      // just "-ct 30".
      if (connectionTimeout > 0)
      {
        cmd.add("-ct");
        cmd.add(""+connectionTimeout);
      }
      if (sendTimeout > 0)
      {
        cmd.add("-st");
        cmd.add(""+sendTimeout);
      }
      if (receiveTimeout > 0)
      {
        cmd.add("-rt");
        cmd.add(""+receiveTimeout);
      }
      
      // A per-device SOP class list takes precedence over the server-wide list; if neither file
      // exists, no --sopclass-file option is passed.
      String deviceSOPClasses = IMEnvBase.getEnv("DICOM_VAR") + "/devices/" + m_device + ".lst";
      String serverSOPClasses = IMEnvBase.getEnv("DICOM_VAR") + "/storageSOPClasses.lst";
      if ((new File(deviceSOPClasses)).exists())
      {
        cmd.add("--sopclass-file");
        cmd.add(deviceSOPClasses);
      }
      else
      if ((new File(serverSOPClasses)).exists())
      {
        cmd.add("--sopclass-file");
        cmd.add(serverSOPClasses);
      }
      
      cmd.add("--peer-type");
      cmd.add(peerType.name());
      cmd.add("--device");
      cmd.add(m_device);
      // Free-form extra flags are split by IMScript.parseCommandLine and placed before the
      // positional arguments.
      String storescuFlags = devCfg.getStorescuFlags(); 
      if (storescuFlags != null && !"".equals(storescuFlags)) 
      {
        Vector<String> scuParams = IMScript.parseCommandLine(storescuFlags);
        cmd.addAll(scuParams);
      }
      cmd.add(peerHost);
      cmd.add(""+peerPort);
      cmd.add(m_socketPath);
      
      try 
      {
        // If the launch fails, false is returned and m_process stays null.
        m_process = Runtime.getRuntime().exec(cmd.toArray(new String[0]));
      } catch (IOException ioEx) 
      {
        return false;
      }
      m_procOut = m_process.getInputStream();
      m_procErr = m_process.getErrorStream();
      devNull();
      return true;
    }
    
    /**
     * Discards only the stdout and stderr bytes available at this moment, without blocking; I/O
     * errors are ignored.
     */
    void devNull()
    {
      try
      {
        int nOut = m_procOut.available();
        if (nOut > 0)
          m_procOut.skip(nOut);
      }
      catch (IOException ioEx) {}
      try
      {
        int nErr = m_procErr.available();
        if (nErr > 0)
          m_procErr.skip(nErr);
      }
      catch (IOException ioEx) {}
    }
    
    /**
     * Teardown after closeUnix has sent EXIT: drain pending output, wait for the process to end
     * (an interrupt just ends the wait), close its streams, destroy it and remove the socket file.
     */
    void stopSendman()
    {
      if (m_noDeviceFound)
        return;
      
      devNull();
      try 
      {
        m_process.waitFor();
      }
      catch (InterruptedException iEx) 
      {
      }
      try 
      {
        m_procOut.close();
      }
      catch (IOException ioEx) {}
      try 
      {
        m_procErr.close();
      }
      catch (IOException ioEx) {}
      
      m_process.destroy();
      
      File socketFile = new File(m_socketPath);
      if (socketFile.exists())
        socketFile.delete();
    }
    
    /**
     * Retries up to 50 times because the helper may not have created its socket yet. The sleep is
     * 100 ms × (i/10 + 1): 100 ms for attempts 0–9, rising to 500 ms for attempts 40–49, about 15
     * s in total.
     */
    boolean connectUnix()
    {
      if (m_noDeviceFound)
        return true;
      
      Path socketFilePath = Paths.get(m_socketPath);        
      int i=0;
      for (i=0; i<50; i++)
      {
        try
        {
          UnixDomainSocketAddress address = UnixDomainSocketAddress.of(socketFilePath);
          m_sockChannel = SocketChannel.open(StandardProtocolFamily.UNIX);
          m_sockChannel.connect(address);
          break;
        }
        catch (IOException ioEx)
        {
          IMEnv.debugLog("SendMan::connectUnix("+m_socketPath+") can't connect["+i+"]: "+ioEx.toString());
          try
          {
            if (m_sockChannel != null)
            {
              IMEnv.debugLog("SendMan::connectUnix("+m_socketPath+") closing after failed attempt["+i+"]");
              m_sockChannel.close();
              m_sockChannel = null;
            }
            else
              IMEnv.debugLog("SendMan::connectUnix("+m_socketPath+") m_socket is null");
          }
          catch (IOException ioEx1)
          {
            IMEnv.debugLog("SendMan::connectUnix("+m_socketPath+") error when closing after failed attempt["+i+"]: "+ioEx1.toString());
          }
          try
          {
            Thread.sleep(100 * (i/10 + 1));
          }
          catch (InterruptedException eInt)
          {
          }
        }
      }
      // After 50 failures m_sockChannel is null and Channels.newInputStream throws, so this catch
      // is where a failed connection is handled: close, kill the helper and delete its socket
      // file.
      try
      {
        m_sockIn   = new BufferedReader(new InputStreamReader(Channels.newInputStream(m_sockChannel)));
        m_sockOut  = Channels.newOutputStream(m_sockChannel);
      } 
      catch (Throwable th) 
      {
        Helper.ERRORLOG("SendMan", "Can't connect to sendman via unix port: "+m_socketPath);
        closeUnix();
        m_process.destroy();
        if (Files.exists(socketFilePath))
        {
          try
          {
            Files.delete(socketFilePath);
          } catch (IOException e) {}
        }
        return false;
      }
      Helper.DEBUG("SendMan", "Connected to "+m_socketPath);
      return true;
    }
    
    /**
     * Each line is written in the platform default encoding, terminated by '\n' and flushed at
     * once so the helper sees it immediately.
     */
    void sendLine(String line) throws IOException
    {
      m_sockOut.write(line.getBytes());
      m_sockOut.write('\n');
      m_sockOut.flush();
    }

    String readLine() throws IOException
    {
      return m_sockIn.readLine();
    }
    
    /**
     * Sends EXIT before closing the output. Each field is nulled after closing, so repeated calls
     * do nothing, and I/O errors are swallowed.
     */
    void closeUnix()
    {
      if (m_sockOut != null)
      {
        try { sendLine("EXIT"); m_sockOut.close(); } catch(IOException ioEx) {}
        m_sockOut = null;
      }
      if (m_sockIn != null)
      {
        try { m_sockIn.close();  } catch(IOException ioEx) {}
        m_sockIn = null;
      }
      if (m_sockChannel != null)
      {
        try 
        { 
          IMEnv.debugLog("SendMan::closeUnix("+m_socketPath+") closing socket");
          m_sockChannel.close();
        } 
        catch(IOException ioEx) 
        {
          IMEnv.debugLog("SendMan::closeUnix("+m_socketPath+") closing socket throwed exception: "+ioEx.toString());
        }
        m_sockChannel = null;
      }
    }
    
    /**
     * The connection is attempted only if the launch succeeded; in the no-device case both steps
     * return true.
     */
    boolean start()
    {
      return startSendman() && connectUnix();
    }
    
    /**
     * The socket is closed first so the helper receives EXIT before stopSendman waits for it to
     * end.
     */
    void stop()
    {
      closeUnix();
      stopSendman();
    }
    
    /**
     * Early exits, in order: no device gives SEND_NODEVICE, a null object file gives SEND_FAILED,
     * and no open channel gives SEND_SOCKET.
     */
    SendResult sendObject(String objectFile, String pbrFile, String jobId, boolean forceActualTS, String sourceDataStorePath)
    {
      Helper.DEBUG("SendProject::sendObject("+objectFile+", "+pbrFile+", "+jobId+", "+forceActualTS+" )");
      if (m_noDeviceFound)
      {
        Helper.DEBUG("sendObject returns SEND_NODEVICE");
        return new SendResult(ResultCode.SEND_NODEVICE);
      }
      
      if (objectFile == null)
      {
        Helper.DEBUG("sendObject returns SEND_FAILED");
        return new SendResult(ResultCode.SEND_FAILED);
      }
      
      if (m_sockChannel == null)
      {
        Helper.DEBUG("sendObject returns SEND_SOCKET");
        return new SendResult(ResultCode.SEND_SOCKET);
      }

      try
      {
        // The request block starts with CMD and ends with ENDCMD. JOBINFO is sent only when
        // non-empty and JOBPRIORITY only when not "0"; SOURCE_DEVICE and PBR are sent only when
        // non-null.
        sendLine("CMD");
        if (passJobInfo && jobId != null)
        {
          String jobInfo = Taskd.getJobInfo(jobId);
          String relativePriority = Taskd.getRelPriority(jobId);
          sendLine("JOBID: "+jobId);
          if (!"".equals(jobInfo))
            sendLine("JOBINFO: "+jobInfo);
          if (!"0".equals(relativePriority))
            sendLine("JOBPRIORITY: "+relativePriority);
        }
        if (forceActualTS)
          sendLine("FORCE_ACTUAL_TS: true");
        if (sourceDataStorePath != null)
          sendLine("SOURCE_DEVICE: "+sourceDataStorePath);
        sendLine("OBJECT: " + objectFile);
        if (pbrFile != null)
          sendLine("PBR: " + pbrFile);
        sendLine("ENDCMD");
      }
      catch (IOException ioEx)
      {
        Helper.ERRORLOG("SendProject::sendObject", "("+objectFile+"; "+jobId+") IOException in send : "+Helper.throwable2String(ioEx));
        return new SendResult(ResultCode.SEND_SOCKET);
      }

      String response; 
      try
      {
        // A null reply means the helper closed its end of the stream, which is reported as BROKEN.
        response = readLine();
        if (response == null)
          return new SendResult(ResultCode.SEND_BROKEN, "possible crash");
        if (!response.startsWith("RESULT: "))
          return new SendResult(ResultCode.SEND_SOCKET);
      }
      catch (IOException ioEx)
      {
        Helper.ERRORLOG("SendProject::sendObject", "("+objectFile+"; "+jobId+") IOExcpetion in readLine : "+Helper.throwable2String(ioEx));
        String msg = ioEx.getMessage();
        // A "Broken pipe at" message is reported as BROKEN; any other read error is reported as
        // SEND_SOCKET.
        if (msg != null && msg.startsWith("Broken pipe at"))
        {
          // possible timeout
          Helper.DEBUG("SendProject::sendObject("+objectFile+") Broken pipe in readLine: possible timeout?");
          return new SendResult(ResultCode.SEND_BROKEN, "possible crash[2]");
        }
        return new SendResult(ResultCode.SEND_SOCKET);
      }

      Helper.DEBUG("SendProject::sendObject("+objectFile+"; "+jobId+") RESPONSE: "+response);

      // Removes the 8-character "RESULT: " prefix checked above.
      String result = response.substring(8).trim();
      if (result == null)
        return new SendResult(ResultCode.SEND_ERROR);

      // For example, "RESULT: FAILED#no association" gives code "FAILED" with message "no
      // association", while "RESULT: OK#" gives "OK" with a null message.
      int posHash = result.indexOf('#');
      String resultMsg = null;
      if (posHash != -1)
      {
        try
        {
          resultMsg = result.substring(posHash+1);
        }
        catch (Throwable th) {}
        if ("".equals(resultMsg))
          resultMsg = null;
        result = result.substring(0, posHash);
      }
      Helper.DEBUG("SendProject::sendObject("+objectFile+") Result Code: "+result);
      Helper.DEBUG("SendProject::sendObject("+objectFile+") Message: "+resultMsg);
      
      // The OK variants and BROKEN must match exactly, FAILED and ERROR need only match as
      // prefixes, and any other code becomes SEND_ERROR without a message.
      if ("OK".equals(result))
        return new SendResult(ResultCode.SEND_OK, resultMsg);
      if ("OK-APPLY".equals(result))
        return new SendResult(ResultCode.SEND_OK_APPLY, resultMsg);
      if ("OK-SOPLIST".equals(result))
        return new SendResult(ResultCode.SEND_OK_SOPLIST, resultMsg);
      if ("OK-SKIP".equals(result))
        return new SendResult(ResultCode.SEND_OK_SKIP, resultMsg);
      if ("BROKEN".equals(result))
        return new SendResult(ResultCode.SEND_BROKEN, resultMsg);
      if (result.startsWith("FAILED"))
        return new SendResult(ResultCode.SEND_FAILED, resultMsg);
      if (result.startsWith("ERROR"))
        return new SendResult(ResultCode.SEND_ERROR, resultMsg);
      return new SendResult(ResultCode.SEND_ERROR);
    }
  }
  
  public SendMan(String workDir)
  {
    m_workDir = workDir;
    m_processes = new Hashtable<String,SendProcess>();
    m_counter = 0;
  }
  
  /**
   * An unknown process id gives SEND_ERROR without contacting any helper.
   */
  public SendResult sendObject(String procId, String objectFile, String pbrFile, String jobId, boolean forceActualTS, String sourceDataStorePath)
  {
    SendProcess sp = m_processes.get(procId);
    if (sp == null)
    {
      Helper.DEBUG("SendMan::sendObject("+procId+") SendProcess is null");
      return new SendResult(ResultCode.SEND_ERROR);
    }
    return sp.sendObject(objectFile, pbrFile, jobId, forceActualTS, sourceDataStorePath);
  }

  public boolean createProcess(String procId, String deviceId)
  {
    IMEnv.debugLog("SendMan::createProcess("+procId+")");
    // Duplicate ids are rejected before anything is launched.
    if (m_processes.containsKey(procId))
    {
      IMEnv.debugLog("SendMan::createProcess("+procId+")  Process with this ID already exists");
      return false; // Already exists
    }
    File wdir = new File(m_workDir);
    if (!wdir.exists())
      wdir.mkdirs();

    int socketNum = 0;
    // The counter is taken and advanced under the lock so concurrent calls get different socket
    // files; it resets to 0 after Integer.MAX_VALUE-1.
    synchronized(this)
    {
      socketNum = m_counter;
      if (m_counter >= Integer.MAX_VALUE-1)
        m_counter = 0;
      else
        m_counter++;
    }
    // For example, workDir "/w" and socket number 3 give "/w/socket_3".
    String socketPath = m_workDir+"/socket_"+socketNum;

    SendProcess sp = new SendProcess(deviceId, socketPath);
    // A process whose start fails is never registered.
    if (!sp.start())
    {
      IMEnv.debugLog("SendMan::createProcess("+procId+") starting SendProcess failed ("+socketPath+")");
      return false; // failed
    }
    IMEnv.debugLog("SendMan::createProcess("+procId+") SendProcess started successfully ("+socketPath+")");

    m_processes.put(procId, sp);
    return true;
  }

  /**
   * An unknown id is ignored; the entry is removed from the map before stop() runs.
   */
  public void deleteProcess(String procId)
  {
    SendProcess sp = m_processes.remove(procId);
    if (sp == null)
      return;
    sp.stop();
  }
}
