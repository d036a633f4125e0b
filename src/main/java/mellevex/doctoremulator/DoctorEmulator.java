package mellevex.doctoremulator;

import mellevex.dotcom.Dotcom;
import mellevex.dotcom.HttpSettings;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.MultipartRequest;

import java.io.File;
import java.net.InetAddress;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Provides useful functions to work with the image management server
 * very close to a doctor's behaviour.
 * For example: login, open a study, closing a study.
 *
 */
public class DoctorEmulator
{

  /**
   * Session files are keyed by user, host and study, so one user may hold several studies open at
   * once without their session files clashing.
   */
  public static final String SESSIONFILENAME = "/autotest-work/sessioninfo-"; 
  
  /**
   * Builds the path under the TMP environment directory, for example user "doc", host "srv", study
   * "1.2" gives TMP + "/autotest-work/sessioninfo-doc-srv-1.2".
   */
  public static String getSessionFileName(String user, String study, String host)
  {   
	  return IMEnvBase.getEnv("TMP")+SESSIONFILENAME+user+"-"+host+"-"+study; 
  }
  
      
  /**
   * Loads the session file written when the study was opened; callers read "sessionid", "lockid"
   * and "viewsessionid" from the result.
   */
  public static IMProperties readFromSessionFile(String user, String study, String host)
  {
    IMProperties props=new IMProperties();
    String sessionFileName = getSessionFileName(user, study, host);
    props.recRead(sessionFileName);
    return props;
  }
  
  
  /**
   * Logs the user in and returns the session id, or null on any failure. The session id is
   * expected on the line right after a "#RESULT: OK" line.
   */
  public static String loginUser(String protocol, String host, String user)
  {
    try
    {
      // The local address is sent as the client IP, so the server sees this machine as the
      // doctor's workstation.
      InetAddress thisIp =InetAddress.getLocalHost();
      String clientIP = thisIp.getHostAddress();
      String page="/iface/loginUser.jsp?cUser=" + user + "&cClientIP=" + clientIP;

      Helper.DEBUG("DoctorEmulator loginUser called, page:"+page);
      String answer = Dotcom.getURL(protocol, host, -1, page, null, null, null);
      Helper.DEBUG("DoctorEmulator loginuser result:"+answer);
      Helper.writeTextFile("/home/medsrv/tmp/dremuLogin.txt", answer);
      if(answer == null) return null;

      StringTokenizer st = new StringTokenizer(answer, "\n");
      while(st.hasMoreTokens())
      {
        String line = st.nextToken().trim();
        if(line.startsWith("#RESULT:"))
        {
          // Eight is the length of "#RESULT:", so this takes the status word after the prefix.
          String result = line.substring(8).trim();
          if(!result.equals("OK"))
          {
            Helper.ERRORLOG("loginUser returned problem:"+result);
            return null;
          }
          else if(st.hasMoreTokens())
          {
            String sessionID = st.nextToken().trim();
            Helper.DEBUG("DoctorEmulator session id:" + sessionID);
            return sessionID;
          }
        }
      }
    }
    catch(Exception e) { Helper.ERRORLOG("EXCEPTION:"+Helper.throwable2String(e)); }
    return null;    
  }


  /**
   * Fetches the report of the study; the server's response headers, including the lock headers,
   * are put into responseHeaders.
   */
  public static String getReport(String protocol, String host, String studyUID,
      String sessionID, Properties responseHeaders)
  {
    String page = "/cases/getrep.jsp?study=" + studyUID + "&sessionid=" + sessionID;
    Helper.DEBUG("DoctorEmulator open getrep called, page:"+page);
    return Dotcom.getURL(protocol, host, -1, page, null, null, responseHeaders);
  }


  /**
   * Opens a study the way a viewer does: first the getpbs page, then the report. Returns the view
   * session id, or null. responseHeaders must not be null, because the lock headers are read from
   * it afterwards.
   */
  public static String openStudy(String protocol, String host, String sessionID,
      String studyUID, Properties responseHeaders)
  {
    String viewSession = null;
    try
    {
      String page = "/iface/getpbs.jsp?SYUI=" + studyUID + "&sessionid=" + sessionID;
      Helper.DEBUG("DoctorEmulator open getpbs called, page:"+page);
      String result = Dotcom.getURL(protocol, host, -1, page, null, null, null);
      Helper.DEBUG("DoctorEmulator getpbs result:"+result);
      Helper.writeTextFile("/home/medsrv/tmp/dremuOpen.txt", result);
      boolean thisUrlFound = false, frameFound = false, sessionidFound = false;
      StringTokenizer st = new StringTokenizer(result, "\n");
      while(st.hasMoreTokens())
      {
        String line = st.nextToken().trim();
        if(line.startsWith("# FrameRequest"))
          frameFound = true;
        else if(line.startsWith("# SessionID"))
          sessionidFound = true;
        else if(line.startsWith("# ThisURL"))
          thisUrlFound = true;
        else if(line.startsWith("# ViewSessionID:"))
          viewSession = line.substring("# ViewSessionID:".length()).trim();
      }
      // All four markers must appear, otherwise the page is not treated as an opened study.
      if(!frameFound || !thisUrlFound || !sessionidFound ||
          viewSession == null || "".equals(viewSession))
      {
        Helper.ERRORLOG("getpbs result is not correct, no FrameRequest or SessionID " +
            "or ThisURL or ViewSessionID!");
        return null;
      }

      // The study counts as open only once getrep answers, because the lock headers come with the
      // report request.
      String report = DoctorEmulator.getReport(protocol, host, studyUID, sessionID, responseHeaders);
      if(report == null) return null;
      Helper.DEBUG("DoctorEmulator getrep result:"+report);
      Helper.writeTextFile("/home/medsrv/tmp/dremuReport.txt", report);
      String lock = responseHeaders.getProperty("IMLock");
      String lockID = responseHeaders.getProperty("IMLockID");
      Helper.DEBUG("getrep IMLock:"+lock+" ,IMLockID:"+lockID);
      // A "FAILED" lock still counts as opened: the study is viewed without a lock, and the caller
      // then stores no lockid.
      if("OK".equals(lock) || "FAILED".equals(lock))
        return viewSession;
    }
    catch(Exception e) { Helper.ERRORLOG("EXCEPTION:"+Helper.throwable2String(e)); }
    return null;
  }


  /**
   * Returns one of the DoctorEmulatorSetStudyStatusAndUnlock RETVAL codes, so that class's main
   * can pass it straight on as the exit code.
   */
  public static int setStudyStatusAndUnlock(String protocol, String host,
      String studyUID, String status, String sessionid, String lockid)
  {
    try
    {
      if (sessionid == null)
      {
        Helper.ERRORLOG("Problem with session/lock in setStudyStatusAndUnlock," +
            " study:"+studyUID+" session:"+sessionid+" lock:"+lockid);
        return DoctorEmulatorSetStudyStatusAndUnlock.RETVAL_SETSTATUS_FAILED;
      }

      String page = "/cases/setStatus.jsp?study="+studyUID+"&qe_STAT="+status+
                    "&sessionid=" + sessionid;
      Helper.DEBUG("DoctorEmulator setstatus called, page:"+page);
      Properties responseHeaders = new Properties();
      Properties requestHeaders = new Properties();
      // Without a lock id the header is left out, and the server decides whether the change is
      // allowed.
      if(lockid != null)
        requestHeaders.setProperty("IMLockID", lockid);
      String result = Dotcom.getURL(protocol, host, -1, page, null, requestHeaders, responseHeaders);
      Helper.DEBUG("DoctorEmulator setstatus result:"+result);
      if(result == null)
        return DoctorEmulatorSetStudyStatusAndUnlock.RETVAL_SETSTATUS_FAILED;

      result = result.trim();
      String lock = responseHeaders.getProperty("IMLock");
      // A lock failure is checked before the body, so it is reported as a lock problem even if the
      // body says something else.
      if("FAILED".equals(lock))
        return DoctorEmulatorSetStudyStatusAndUnlock.RETVAL_LOCK_PROBLEM;
      else if (!"OK".equals(result))
        return DoctorEmulatorSetStudyStatusAndUnlock.RETVAL_SETSTATUS_FAILED;
      return DoctorEmulatorSetStudyStatusAndUnlock.RETVAL_OK;
    }
    catch(Exception e)
    {
      Helper.ERRORLOG("EXCEPTION:"+Helper.throwable2String(e));
      return DoctorEmulatorSetStudyStatusAndUnlock.RETVAL_EXCEPTION;
    }
  }


  /**
   * Call dotcom server to close a study
   *
   * @protocol the protocol of dotcom
   * @host the host of dotcom
   * @studyUID the study in question
   * @sessionid the session id of the user
   * @lockid the lock id of the user in this study
   */
  public static int closeStudy(String protocol, String host, String studyUID,
    String sessionid, String lockid)
  {
    try
    {
      if (sessionid == null)
      {
        Helper.ERRORLOG("Problem with session/lock in closeStudy," +
            " study:"+studyUID+" session:"+sessionid+" lock:"+lockid);
        return DoctorEmulatorCloseStudy.RETVAL_CLOSE_FAILED;
      }

      // A single request both unlocks the study and closes it.
      String page = "/cases/lockstudy.jsp?cStudy="+studyUID+"&cOp=Unlock&cClose=true&sessionid=" + sessionid;
      Helper.DEBUG("DoctorEmulator closeStudy called, page:"+page);
      Properties responseHeaders = new Properties();
      Properties requestHeaders = new Properties();
      if(lockid != null)
        requestHeaders.setProperty("IMLockID", lockid);
      String result = Dotcom.getURL(protocol, host, -1, page, null, requestHeaders, responseHeaders);
      Helper.DEBUG("DoctorEmulator closeStudy result:"+result);
      if(result == null)
        return DoctorEmulatorCloseStudy.RETVAL_CLOSE_FAILED;

      result = result.trim();
      String lock = responseHeaders.getProperty("IMLock");
      if("FAILED".equals(lock))
        return DoctorEmulatorCloseStudy.RETVAL_LOCK_PROBLEM;
      else if (!"OK".equals(result))
        return DoctorEmulatorCloseStudy.RETVAL_CLOSE_FAILED;
      return DoctorEmulatorCloseStudy.RETVAL_OK;
    }
    catch(Exception e)
    {
      Helper.ERRORLOG("EXCEPTION:"+Helper.throwable2String(e));
      return DoctorEmulatorCloseStudy.RETVAL_EXCEPTION;
    }
  }


  /**
   * Use dotcom to update a report
   *
   * @protocol the protocol of dotcom
   * @host the host of dotcom
   * @studyUID the study in question
   * @type the type of the report
   * @status the status of the report
   * @notefile filename of the note
   * @textfile filename of the interpretation text
   * @sopiuid sop instance uid of the report if not new
   * @sessionid the session id of the user
   * @lockid the lock id of the user in this study
   */
  public static int updateReport(String protocol, String host, String studyUID,
    String type, String status, String textfile, String notefile, 
    String sopiuid, String sessionid, String lockid)
  {
    try
    {
      // Returns 3 with no request sent; the codes 0, 2, 3 and 7 become the process exit code of
      // DoctorEmulatorAddInterpretation.
      if (sessionid == null)
      {
        Helper.ERRORLOG("Problem with session in updateReport," +
            " study:"+studyUID+" session:"+sessionid+" lock:"+lockid);
        return 3;
      }

      String page = "/cases/putrep.jsp?sessionid=" + sessionid;
      Helper.DEBUG("DoctorEmulator updateReport called, page:"+page);
      Properties responseHeaders = new Properties();
      Properties requestHeaders = new Properties();
      if(lockid != null)
        requestHeaders.setProperty("IMLockID", lockid);

      // parameter kind: 0 plain value, 1 file to upload
      MultipartRequest mp = new MultipartRequest();
      mp.addParam("study", studyUID, 0);
      mp.addParam("unlock", "false", 0);
      mp.addParam("int0_typeid", type, 0);
      mp.addParam("int0_statid", status, 0);
      if(sopiuid != null)
        mp.addParam("int0_sopiuid", sopiuid, 0);

      // A file that does not exist is left out without any error, so the report is sent without
      // that part.
      if(textfile != null && new File(textfile).exists())
        mp.addParam("int0_text", textfile, 1);
      if(notefile != null && new File(notefile).exists())
        mp.addParam("int0_note", notefile, 1);

      // The protocol argument is not used here; the upload always goes over "http".
      HttpSettings deviceSettings = new HttpSettings("http", host, -1);
      String result = Dotcom.getMultipartURL(deviceSettings, page, mp, requestHeaders, responseHeaders);
      Helper.DEBUG("DoctorEmulator updateReport result:"+result);

      if(result == null)
        return 3;

      result = result.trim();
      // Success is shown by the new sop instance uid being echoed back in the body.
      if (result.startsWith("int0_sopiuid="))
        return 0;

      // Any other answer is 3 (failed), unless the lock header reports "FAILED", which gives 2.
      String lock = responseHeaders.getProperty("IMLock");
      if(!"FAILED".equals(lock))
        return 3;
      else
        return 2;
    }
    catch(Exception e)
    {
      Helper.ERRORLOG("EXCEPTION:"+Helper.throwable2String(e));
      // 7 is the exception code for this method.
      return 7;
    }
  }


  /**
   * Gets the interpretation specified by num, and then splits the fields by TAB
   * and checks the value of the 'field' and compare it to 'value'.
   *
   * @protocol the protocol of dotcom
   * @host the host of dotcom
   * @studyUID the study in question
   * @num the number of the interpretation to be gained
   * @field the field of the interpretation
   * @value the predicted value which will be compared with the real one
   * @sessionid the session id of the user
   */
  public static int checkReportField(String protocol, String host, String studyUID,
      int num, int field, String value, String sessionid)
  {
    try
    {
      String page = "/iface/report.jsp?cStudy=" + studyUID + "&sessionid=" + sessionid;
      Helper.DEBUG("DoctorEmulator checkReportField called, page:"+page);
      String result = Dotcom.getURL(protocol, host, -1, page, null, null, null);
      Helper.DEBUG("DoctorEmulator checkReportField result:"+result);

      if(result == null)
        return DoctorEmulatorCheckReportField.RETVAL_NO_REPORT;

      result = result.trim();
      Helper.writeTextFile("/home/medsrv/tmp/dremuCheckRep.txt", result);
      int interpCou = 0;
      StringTokenizer lines = new StringTokenizer(result, "\n");
      while(lines.hasMoreTokens())
      {
        String line = lines.nextToken().trim();
        if (line.startsWith("#RESULT:"))
        {
          // Checked on every "#RESULT:" line, so a non-OK status stops the check even after
          // interpretation lines have been seen.
          String state = line.substring(8);
          if (state == null || !"OK".equals(state.trim()))
            return DoctorEmulatorCheckReportField.RETVAL_CHECK_FAILED;
        }
        else if(line.startsWith("Report") || line.startsWith("Addendum"))
        {
          // num and field are both zero-based: Report and Addendum lines are counted together in
          // page order, then the line is split by TAB. For example, num 1 with field 2 means the
          // third field of the second interpretation line.
          if (interpCou == num)
          {
            StringTokenizer fields = new StringTokenizer(line, "\t");
            int fieldCou = 0;
            while(fields.hasMoreTokens())
            {
              String fieldValue = fields.nextToken();
              if (fieldCou == field)
              {
                if (fieldValue != null && fieldValue.equals(value))
                  return DoctorEmulatorCheckReportField.RETVAL_OK;
                else
                  return DoctorEmulatorCheckReportField.RETVAL_NOT_EQUAL;
              }
              ++fieldCou;
            }
            return DoctorEmulatorCheckReportField.RETVAL_NO_SUCH_FIELD;
          }
          ++interpCou;
        }
      }
      return DoctorEmulatorCheckReportField.RETVAL_INT_NOT_EXISTS;
    }
    catch(Exception e)
    {
      Helper.ERRORLOG("EXCEPTION:"+Helper.throwable2String(e));
      return DoctorEmulatorCheckReportField.RETVAL_EXCEPTION;
    }
  }


  /**
   * Checks whether the study has changed, using the activity sign page
   * @protocol the protocol of dotcom
   * @host the host of dotcom
   * @studyUID the study in question
   * @sessionid the session id of the user
   * @lockid the lock id of the user in this study
   * @viewsessionid viewsession id of the user in this study which can be gained
   *        from the getpbs.jsp page.
   */
  public static int isStudyChanged(String protocol, String host, String studyUID,
      String sessionid, String lockid, String viewsessionid)
  {
    try
    {
      // The view session id comes from the session file that was stored when the study was opened.
      String page = "/cases/activitysign.jsp?ViewSessionID=" + viewsessionid + "&sessionid=" + sessionid;
      Helper.DEBUG("DoctorEmulator isStudyChanged called, page:"+page);
      Properties responseHeaders = new Properties();
      Properties requestHeaders = new Properties();
      if(lockid != null)
        requestHeaders.setProperty("IMLockID", lockid);
      String result = Dotcom.getURL(protocol, host, -1, page, null, requestHeaders, responseHeaders);
      Helper.DEBUG("DoctorEmulator isStudyChanged result:"+result);
      if (result == null || "".equals(result.trim()))
        return DoctorEmulatorIsStudyChanged.RETVAL_NO_ANSWER;

      result = result.trim();
      Helper.writeTextFile("/home/medsrv/tmp/dremuActivitySign.txt", result);
      StringTokenizer lines = new StringTokenizer(result, "\n");
      while(lines.hasMoreTokens())
      {
        String line = lines.nextToken().trim();
        // Any "# Changed:" line counts as changed, whatever value follows it.
        if(line.startsWith("# Changed:"))
          return DoctorEmulatorIsStudyChanged.RETVAL_CHANGED;
      }
      return DoctorEmulatorIsStudyChanged.RETVAL_NOT_CHANGED;
    }
    catch(Exception e)
    {
      Helper.ERRORLOG("EXCEPTION:"+Helper.throwable2String(e));
      return DoctorEmulatorIsStudyChanged.RETVAL_NO_ANSWER;
    }
  }

}
