/*
 * Command-line tool that updates one numbered interpretation in the report of a study, using the
 * Report Writer calls in DoctorEmulator. It first checks that there are eight arguments. It reads
 * the session id and lock id stored for the user, study and host, fetches the report text, and
 * scans it for the line whose number matches the requested one to get that interpretation's SOP
 * instance UID. It then sends the update with the text and note files, deletes both files, and
 * exits with the update's result code; every earlier failure exits with one of the RETVAL
 * constants instead.
 */
package mellevex.doctoremulator;

import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.File;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Doctor Emulator. This program emulates a doctor who works with the Report Writer Module.
 * Updates an interpretation of the report associated with a study.
 * usage: java doctoremulator/DoctorEmulatorUpdateInterpretation host user uid number type status textfile notefile
 */

public class DoctorEmulatorUpdateInterpretation {

    /**
     * Process exit codes passed to System.exit. main sets NOT_ENOUGH_PARAMETER, NO_REPORT and
     * INT_NOT_EXISTS itself, and otherwise exits with whatever updateReport returns.
     */
    static public final int RETVAL_OK = 0;
    static public final int RETVAL_NOT_ENOUGH_PARAMETER = 1;
    static public final int RETVAL_LOCK_PROBLEM = 2;
    static public final int RETVAL_UPDATE_FAILED = 3;
    static public final int RETVAL_NO_REPORT = 4;
    static public final int RETVAL_INT_NOT_EXISTS = 5;
    static public final int RETVAL_LOGIN_FAILED = 6;
    static public final int RETVAL_EXCEPTION = 7;

    public static void main(String args[])
    {

        Helper.DEBUG ("DoctorEmulator ---------------------------------------   Runs  ----------------------------------------");

        int retval = RETVAL_OK;
        // Having fewer than eight arguments ends the process before any session or network work
        // starts.
        if (args == null || args.length < 8) {
            System.exit(RETVAL_NOT_ENOUGH_PARAMETER);
        }
        String protocol = "http";
        String host = null;
        String user = null;
        String studyUID = null;
        String number = null;
        String type = null;
        String status = null;
        String textfile = null;
        String notefile = null;

        if (args[0] != null) host = args[0]; else System.exit(RETVAL_NOT_ENOUGH_PARAMETER);
        if (args[1] != null) user = args[1]; else System.exit(RETVAL_NOT_ENOUGH_PARAMETER);
        if (args[2] != null) studyUID = args[2]; else System.exit(RETVAL_NOT_ENOUGH_PARAMETER);
        if (args[3] != null) number = args[3]; else System.exit(RETVAL_NOT_ENOUGH_PARAMETER);
        if (args[4] != null) type = args[4]; else System.exit(RETVAL_NOT_ENOUGH_PARAMETER);
        if (args[5] != null) status = args[5]; else System.exit(RETVAL_NOT_ENOUGH_PARAMETER);
        textfile = args[6];
        notefile = args[7];

        // The session and lock ids come from the state stored under this user, study UID and host.
        // The lock id is only passed on to updateReport, together with the session id.
        IMProperties props = DoctorEmulator.readFromSessionFile(user, studyUID, host);
        String sessionid = props.getProperty("sessionid");
        String lockid = props.getProperty("lockid");

        Properties responseHeaders = new Properties();


        String report = DoctorEmulator.getReport(protocol, host, studyUID, sessionid, responseHeaders);
        if (report == null) System.exit(RETVAL_NO_REPORT);

        boolean sopFound=false;
        String sopiuid = null;

        String tofind ="_sopiuid=";
        // Each matching line carries the interpretation number between index 3 and the "_sopiuid="
        // marker, followed by the URL-encoded UID. For example, the trimmed line
        // "abc12_sopiuid=1.2.3" has pos 5, so the number is "12" and the UID is "1.2.3".
        StringTokenizer lines = new StringTokenizer(report, "\n");
        while (lines.hasMoreTokens()) {
            String line = lines.nextToken().trim();
            int pos= line.indexOf(tofind);
            if (pos != -1 && pos >= 4) {
                String actNum =  line.substring(3,pos);
                // There is no break, so if several lines carry the same number, the UID from the
                // last one wins.
                if (actNum.equals(number)) {
                    sopFound=true;
                    sopiuid = Helper.URLDecodeUTF8(line.substring(pos+tofind.length()));
                }
            }
        }

        if (!sopFound) System.exit(RETVAL_INT_NOT_EXISTS);
        
        Helper.DEBUG("SOPIUID found:"+sopiuid);

        retval=DoctorEmulator.updateReport(protocol, host, studyUID, type, status, textfile, notefile,
                sopiuid, sessionid, lockid);


        // Both input files are deleted after the update whatever its result, so a failed update
        // cannot be retried with the same files.
        if (textfile != null) (new File(textfile)).delete();
        if (notefile != null) (new File(notefile)).delete();


        System.exit(retval);
    }

}
