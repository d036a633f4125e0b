/*
 * Command-line step that asks the activity sign page whether a study opened earlier has changed,
 * sending the session, lock and view session ids saved by the open step, and exits with the
 * answer.
 */
package mellevex.doctoremulator;

import mellevex.util.Helper;
import mellevex.util.IMProperties;

/**
 * Checks whether a previously opened study has changed on the
 * image management server
 *
 */
public class DoctorEmulatorIsStudyChanged
{
  /**
   * Exit codes; 0 when any response line starts with "# Changed:", 1 when none does, 4 when the
   * answer is missing or blank or the request threw.
   */
  public static final int RETVAL_CHANGED = 0;
  public static final int RETVAL_NOT_CHANGED = 1;
  public static final int RETVAL_NOT_ENOUGH_PARAMETER = 2;
  public static final int RETVAL_EXCEPTION = 3;
  public static final int RETVAL_NO_ANSWER = 4;

  public static void main(String[] args)
  {
    Helper.DEBUG("DoctorEmulator ---------------------------------------   Runs  ----------------------------------------");
    int retval = RETVAL_CHANGED;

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

    IMProperties props = DoctorEmulator.readFromSessionFile(user, studyUID, host);
    String sessionid = props.getProperty("sessionid");
    String lockid = props.getProperty("lockid");
    // Taken from the ViewSessionID line of getpbs.jsp at open time; this step leaves the session
    // file in place, so it can be run repeatedly.
    String viewsessionid = props.getProperty("viewsessionid");

    retval = DoctorEmulator.isStudyChanged(protocol, host, studyUID, sessionid, 
        lockid, viewsessionid);

    System.exit(retval);
  }

}
