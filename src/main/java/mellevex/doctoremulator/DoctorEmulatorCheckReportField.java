/*
 * Command-line step that checks one tab-separated field of one report line in a study opened
 * earlier. It reads the saved session id, parses the line and field numbers, calls
 * DoctorEmulator.checkReportField and exits with the code that method returns.
 */
package mellevex.doctoremulator;

import mellevex.util.Helper;
import mellevex.util.IMProperties;

/**
 * Provides checking of a report's field in the given study
 *
 */
public class DoctorEmulatorCheckReportField
{

  /**
   * Exit codes; 1 and 4 can also come from main itself, the rest only from checkReportField.
   */
  public static final int RETVAL_OK = 0;
  public static final int RETVAL_NOT_ENOUGH_PARAMETER = 1;
  public static final int RETVAL_NOT_EQUAL = 2;
  public static final int RETVAL_NO_SUCH_FIELD = 3;
  public static final int RETVAL_EXCEPTION = 4;
  public static final int RETVAL_INT_NOT_EXISTS = 5;
  public static final int RETVAL_NO_REPORT = 6;
  public static final int RETVAL_CHECK_FAILED = 7;


  public static void main(String[] args)
  {
    Helper.DEBUG("DoctorEmulator ---------------------------------------   Runs  ----------------------------------------");
    int retval = RETVAL_OK;

    if(args == null || args.length < 6)
      System.exit(RETVAL_NOT_ENOUGH_PARAMETER);

    String protocol = "http";
    String host = null;
    String user = null;
    String studyUID = null;
    String number = null;
    String field = null;
    String value = null;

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
    if(args[3] != null)
      number = args[3];
    else
      System.exit(RETVAL_NOT_ENOUGH_PARAMETER);
    if(args[4] != null)
      field = args[4];
    else
      System.exit(RETVAL_NOT_ENOUGH_PARAMETER);
    if(args[5] != null)
      value = args[5];
    else
      System.exit(RETVAL_NOT_ENOUGH_PARAMETER);

    int intNumber = 0;
    int intField = 0;

    // A non-numeric line or field number exits with RETVAL_EXCEPTION, the same code an exception
    // in the request gives.
    try
    {
      // Both are zero-based: the number counts lines starting with Report or Addendum, the field
      // counts tab-separated tokens, so 0 and 2 pick the first such line's third field;
      // StringTokenizer skips empty tokens, so adjacent tabs count as one separator.
      intNumber = Integer.parseInt(number);
      intField = Integer.parseInt(field);
    }
    catch(NumberFormatException e) { System.exit(RETVAL_EXCEPTION); }

    // Only the session id is read; the report page is requested without a lock id.
    IMProperties props = DoctorEmulator.readFromSessionFile(user, studyUID, host);
    String sessionid = props.getProperty("sessionid");
    retval = DoctorEmulator.checkReportField(protocol, host, studyUID, intNumber, 
        intField, value, sessionid);

    System.exit(retval);
  }

}
