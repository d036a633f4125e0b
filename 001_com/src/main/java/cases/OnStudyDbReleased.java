/*
 * Handles the release of a STUDYDB reference counter for one study. parseArguments stores the
 * event, type and study, plus an optional check_existence flag. runCommand validates them and may
 * stop early if the STUDYDB counter has referrers again. Otherwise it drops the "database"
 * reference from the OBJECTFILE counter of each file that the object database lists for the study.
 * Last, it runs checkAndRelease on the STUDYDIR counter of the same study.
 */
package cases;

import com.calretro.pacs.store.RegistrationDBConnector;

import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;
import mellevex.util.Syslog;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Called when STUDYDB reference counter is released. Handles deletion of OBJECTFILE reference counters.
 */
public class OnStudyDbReleased extends IMScript {
    /**
     * One logger shared by all instances, with its facility read from the LOG_FACILITY environment
     * variable.
     */
    static Syslog genLogger = new Syslog("onstudydbreleased", 0, IMEnvBase.getEnv("LOG_FACILITY"));

    @Override
    protected boolean parseArguments(String[] argv, Properties prpArgs) {
        if (argv == null)
            return false;
        boolean bReturn = true;
        try {
            // The letters e, t and i each take an argument; x is a bare flag.
            GetOpt go = new GetOpt(argv, "e:t:i:x");
            String opt = null;
            while (null != (opt = go.getNextOption())) {
                // An unrecognised option makes parsing fail only if go.getError() is nonzero,
                // since that check sits in the final else branch.
                if ("e".equals(opt))
                    prpArgs.setProperty("event", go.getArgument());
                else if ("t".equals(opt))
                    prpArgs.setProperty("type", go.getArgument());
                else if ("i".equals(opt))
                    prpArgs.setProperty("study", go.getArgument());
                else if ("x".equals(opt))
                    prpArgs.setProperty("check_existence", "true");
                else if (0 != go.getError())
                    bReturn = false;
            }
        } catch( Throwable th) {
            // Any exception while parsing rejects the whole argument list.
            bReturn = false;
        }
        return bReturn;
    }

    /**
     * Possible arguments are:
     * <br>
     * <code>-e event -t type -i study [-x]</code>
     * <br>
     * Releases the OBJECTFILE reference counters of the study.
     *
     * @param prpArgs Parsed task arguments
     * @param retry   Retry counter that holds the number of previous failed tries to run the command
     * @param context Script context
     * @return        Result code of executed task.
     */
    @Override
    protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
        int returnCode = 0;
        String event = prpArgs.getProperty("event");
        String type = prpArgs.getProperty("type");
        String study = prpArgs.getProperty("study");
        boolean checkExistence = "true".equals(prpArgs.getProperty("check_existence"));

        // Missing arguments are checked before their values, so the log shows which ones are null;
        // all rejections return -3.
        if (event == null || type == null || study == null) {
            genLogger.syslog(3, "Missing arguments: [" + event + "/" + type + "/" + study + "]");
            return -3;
        }
        if(!"STUDYDB".equals(type)) {
            genLogger.syslog(3, "Invalid argument: [" + type + "]");
            return -3;
        }
        if(!"RELEASED".equals(event)) {
            genLogger.syslog(3, "Invalid argument: [" + event + "]");
            return -3;
        }
        if (checkExistence) {
            // Check if the STUDYDB reference counter has not been recreated
            ReferenceCounter rc = new ReferenceCounter(type,study);
            // The counter counts as re-created only if it loads and has at least one referrer; an
            // empty or unloadable counter lets the late release go on.
            if (rc.load() && rc.referrers().hasMoreElements()) {
                genLogger.syslog(6, "Reference counter late-release canceled: " + type + "/" + study + " has been re-created");
                return 0;
            } else {
                genLogger.syslog(6, "Reference counter late-release: " + type + "/" + study);
            }
        }

        // Release all objects related to this study
        try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) {
            // The connector is closed by try-with-resources once every file has been handled.
            List<String> fileNames = rdbc.oDB().enumerateFilenames(study);
            for (String fname : fileNames) {
                // The key is study + "/" + file name, so study "S1" with file "img1" gives
                // "S1/img1"; the referrer removed is "database".
                ReferenceCounter.removeReference(rdbc.nativeDB(), "OBJECTFILE", study + "/" + fname, "database");
            }
        } catch (Throwable th) {
            genLogger.syslog(3, "Exception: " + Helper.throwable2String(th));
            // A failure sets return code 1, but the STUDYDIR check below still runs.
            returnCode = 1;
        }
        genLogger.syslog(7, "Check if STUDYDIR reference counter for " + study + " exists");
        ReferenceCounter rcDir = new ReferenceCounter("STUDYDIR", study);
        // A true result is logged as the study directory having been released too.
        if (rcDir.checkAndRelease()) {
            genLogger.syslog(6, "Releasing STUDYDB found the STUDYDIR reference counter of " + study + " already gone - released study directory, too");
        }
        return returnCode;
    }

    @Override
    protected String getDisplayName(Properties args) {
        return "Releases Study Database entry";
    }

    @Override
    protected String getProperty(String property, Properties args) {
        // Reports the study id for "1PST", or "Unknown study" when none was parsed.
        if ("1PST".equals(property))
            return args.getProperty("study", "Unknown study");
        return super.getProperty(property, args);
    }

    @Override
    protected List<String> getResources(Properties args) {
        ArrayList<String> resources = new ArrayList<>();
        resources.add("System.DB");
        return resources;
    }

}
