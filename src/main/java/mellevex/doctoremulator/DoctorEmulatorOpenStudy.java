/*
 * Command-line step that begins the flow the other emulator steps continue. It logs the user in,
 * opens the study, and on success writes the session, lock and view session ids to the session
 * file those steps read. The exit code shows which stage failed.
 */
package mellevex.doctoremulator;

import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.util.Properties;

/**
 * Provides opening a study on the image management server
 *
 */
public class DoctorEmulatorOpenStudy
{

  /**
   * Exit codes; 2 when login gave no session id, 3 when getpbs.jsp lacked a required line or the
   * report request's IMLock header was neither OK nor FAILED.
   */
  public static final int RETVAL_OK = 0;
  public static final int RETVAL_NOT_ENOUGH_PARAMETER = 1;
  public static final int RETVAL_LOGIN_FAILED = 2;
  public static final int RETVAL_OPEN_FAILED = 3;


  public static void main(String[] args)
  {
    Helper.DEBUG("DoctorEmulator ---------------------------------------   Runs  ----------------------------------------");
    int retval = RETVAL_OK;

    if(args == null || args.length < 3)
      System.exit(RETVAL_NOT_ENOUGH_PARAMETER);

    String protocol = "http";
    String host = null;
    String user = null;
    String studyUID = null;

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

    String sessionID = DoctorEmulator.loginUser(protocol, host, user);
    if(sessionID == null)
      System.exit(RETVAL_LOGIN_FAILED);

    // openStudy fills this from its report request; the lock headers are read from it only after
    // that call returns.
    Properties responseHeaders = new Properties();
    String viewSessionID = DoctorEmulator.openStudy(protocol, host, sessionID, 
        studyUID, responseHeaders);

    if(viewSessionID == null)
      retval = RETVAL_OPEN_FAILED;
    else
    {
      String lockID = responseHeaders.getProperty("IMLockID");
      String lock = responseHeaders.getProperty("IMLock");
      
      IMProperties props = new IMProperties();
      props.setProperty("sessionid", sessionID);
      // openStudy also succeeds when IMLock is FAILED; then no lockid is stored and later steps
      // send no IMLockID header.
      if("OK".equals(lock))
        props.setProperty("lockid", lockID);
      props.setProperty("viewsessionid", viewSessionID);
      // The name joins user, host and study, so later steps must be given the same three values to
      // find these ids.
      props.recWrite(DoctorEmulator.getSessionFileName(user, studyUID, host));
    }

    System.exit(retval);
  }

}
