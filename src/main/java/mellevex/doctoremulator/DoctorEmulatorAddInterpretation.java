/*
 * Command-line step that adds a report to a study opened earlier. It reads the saved session and
 * lock ids for this user, host and study, uploads the text and note files through
 * DoctorEmulator.updateReport, deletes them and exits with that method's code.
 */
package mellevex.doctoremulator;

import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.File;

public class DoctorEmulatorAddInterpretation
{
  public static void main(String[] args)
  {
    Helper.DEBUG("DoctorEmulator ---------------------------------------   Runs  ----------------------------------------");
    int retval = 0;

    if(args == null || args.length < 7)
      System.exit(1);

    String protocol = "http";
    String host = null;
    String user = null;
    String studyUID = null;
    String type = null;
    String status = null;
    String textfile = null;
    String notefile = null;

    if(args[0] != null)
      host = args[0];
    else
      System.exit(1);
    if(args[1] != null)
      user = args[1];
    else
      System.exit(1);
    if(args[2] != null)
      studyUID = args[2];
    else
      System.exit(1);
    if(args[3] != null)
      type = args[3];
    else
      System.exit(1);
    if(args[4] != null)
      status = args[4];
    else
      System.exit(1);
    if(args[5] != null)
      textfile = args[5];
    if(args[6] != null)
      notefile = args[6];

    // The user, study and host must match those given when the study was opened; lockid is absent
    // if that open did not get the lock.
    IMProperties props = DoctorEmulator.readFromSessionFile(user, studyUID, host);
    String sessionid = props.getProperty("sessionid");
    String lockid = props.getProperty("lockid");

    // A null SOP instance uid makes a new report; exit 0 means the reply began with int0_sopiuid=,
    // 2 a FAILED IMLock header, 3 other failures, 7 an exception.
    retval = DoctorEmulator.updateReport(protocol, host, studyUID, type, 
        status, textfile, notefile, null, sessionid, lockid);

    // Both files are deleted whatever the update returned.
    if(textfile != null)
      new File(textfile).delete();
    if(notefile != null)
      new File(notefile).delete();

    System.exit(retval);
  }
}
