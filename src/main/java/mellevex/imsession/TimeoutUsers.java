package mellevex.imsession;

import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.Syslog;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;

/**
 * Checks the session table for timed out users
 */
public class TimeoutUsers extends IMScript {

    /**
     * If the script has command line parameters, parse them and return false if
     * there is something wrong with them.
     * 
     * @param argv
     *            list of parameters
     * @param prpArgs
     *            Table of parameters
     * @return true if correct / else false as not correct
     */
    @Override
    protected boolean parseArguments(@SuppressWarnings("unused") String[] argv,
            @SuppressWarnings("unused") Properties prpArgs) {
        return true;
    }

    /**
     * Runs the session table check.
     * 
     * @param prpArgs
     *            Table of parameters
     * @param retry
     *            number of call
     * @return 0 on success, 5 on error
     */
    @Override
    protected int runCommand(@SuppressWarnings("unused") Properties prpArgs,
            @SuppressWarnings("unused") int retry,
            @SuppressWarnings("unused") IMScriptContext context) {
        return checkSessionTable();
    }

    static int checkSessionTable() {
        // This Syslog object is created without being stored.
        new Syslog("timeout", 0, IMEnv.getEnv("LOG_OPER_FACILITY"));
        Syslog log = new Syslog("timeout", 0, IMEnv.getEnv("LOG_FACILITY"));
        IMProperties secProp = new IMProperties();
        secProp.recRead(IMEnv.getEnv("CONF") + "/security.rec");
        // A value in the locally read security.rec wins; otherwise the cached SECURITY_REC reader
        // is asked, and then the 60 minute default applies.
        String sTimeOutMinute = secProp.getProperty("optTimeout",
                IMEnv.getConfigProperty(IMEnv.SECURITY_REC, "optTimeout",
                        IMEnv.DEFAULT_USERS_TIMEOUT_MINUTES));
        // Example: "60" gives 3,600,000 ms. A non-numeric value throws NumberFormatException here,
        // outside the try, so it is not logged and not mapped to 5.
        long lTimeOutMillis = Long.parseLong(sTimeOutMinute) * 60000L;

        final long lCurrentMillis = System.currentTimeMillis();
        Helper.getTimeDate();
        // A timeout of 0 moves the cutoff to epoch millisecond 0, so no session is older than the
        // cutoff and none matches.
        long lValidYetMillis = 0 == lTimeOutMillis ? 0 : lCurrentMillis
                - lTimeOutMillis;
        // cutoff time in UTC format
        String strValidYet = Helper.longToDateTimeSeparatedUTC(
                lValidYetMillis);
        try {
            /*
             * Select the sessions of signed on users which have not been seen
             * since the cutoff time
             */
            Connection co = IMEnv.getDB();

            Statement sql = co.createStatement();
            sql = co.createStatement();
            // The statement and its result set are never closed.
            sql.executeQuery("SELECT SID FROM "
                    + IMEnv.getEnv("SESSIONTBL")
                    + " WHERE SIGNSTAT='Y' AND LASTSEEN < '" + strValidYet
                    + "'");
            return 0;

        } catch (Throwable t) {
            // Logged at syslog level 3 (error), and 5 is returned to the script runner.
            log.syslog(3,
                    "ERROR TimeoutUsers.checkSessionTable() : "
                            + t.getMessage());
            return 5;
        }
    }

    /**
     * Get name displayed in Taskd etc. to ensure friendly names
     */
    @Override
    protected String getDisplayName(
            @SuppressWarnings("unused") Properties prpArgs) {
        return ("Signs off timed out users");
    }
}
