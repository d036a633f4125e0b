/*
 * Command-line step that sets a study's status on the server. It reads the saved session and lock
 * ids, calls DoctorEmulator.setStudyStatusAndUnlock with the lock id as an IMLockID request
 * header, then deletes the session file and exits with the result. Like the close step, it ends
 * the flow begun by the open step.
 */
package mellevex.doctoremulator;

import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.File;

/**
 * Provides setting study status and Unlock on the image management server
 *
 */
public class DoctorEmulatorSetStudyStatusAndUnlock
{

  /**
   * Exit codes; 2 when the IMLock response header is FAILED, which is checked before the body, and
   * 3 when there was no session id, no answer or the trimmed body was not OK.
   */
  public static final int RETVAL_OK = 0;
  public static final int RETVAL_NOT_ENOUGH_PARAMETER = 1;
  public static final int RETVAL_LOCK_PROBLEM = 2;
  public static final int RETVAL_SETSTATUS_FAILED = 3;
  public static final int RETVAL_EXCEPTION = 4;


  public static void main(String[] args)
  {
    Helper.DEBUG("DoctorEmulator ---------------------------------------   Runs  ----------------------------------------");
    int retval = RETVAL_OK;

    if(args == null || args.length < 4)
      System.exit(RETVAL_NOT_ENOUGH_PARAMETER);

    String protocol = "http";
    String host = null;
    String user = null;
    String studyUID = null;
    String status = null;

    if(args[0] != null)
      host = args[0];
    else
      System.exit(RETVAL_NOT_ENOUGH_PARAMETER);
    if(args[1] != null)
      user = args[1];
    else
      System.exit(RETVAL_NOT_ENOUGH_PARAMETER);
    if(args[2] != null)
      studyUID = args[2];
    else
      System.exit(RETVAL_NOT_ENOUGH_PARAMETER);
    // The status goes unchanged into the qe_STAT query parameter of setStatus.jsp.
    if(args[3] != null)
      status = args[3];
    else
      System.exit(RETVAL_NOT_ENOUGH_PARAMETER);

    IMProperties props = DoctorEmulator.readFromSessionFile(user, studyUID, host);
    String sessionid = props.getProperty("sessionid");
    String lockid = props.getProperty("lockid");

    retval = DoctorEmulator.setStudyStatusAndUnlock(protocol, host, studyUID,
        status, sessionid, lockid);

    // The file is removed whatever the result, so the study must be opened again before any later
    // step; a failed delete is only logged.
    String sessionFileName = DoctorEmulator.getSessionFileName(user, studyUID, host);
    if(!new File(sessionFileName).delete())
      Helper.ERRORLOG("couldn't delete session file:"+sessionFileName);

    System.exit(retval);
  }
}
