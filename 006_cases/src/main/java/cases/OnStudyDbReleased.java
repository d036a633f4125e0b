/*
 * Handles the release of a STUDYDB reference counter. parseArguments stores -e, -t, -i (as
 * "study") and -x. runCommand returns -3 unless all three values are present, the type is STUDYDB
 * and the event is RELEASED. With -x it first cancels if the counter has referrers again. It then
 * removes the "database" reference from the OBJECTFILE counter of each file name the object
 * database lists for the study. Last, it checks the study's STUDYDIR counter with checkAndRelease.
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

public class OnStudyDbReleased extends IMScript {
	
	static Syslog genLogger =  new Syslog("onstudydbreleased", 0, IMEnvBase.getEnv("LOG_FACILITY"));
	
	protected boolean parseArguments(String[] argv, Properties prpArgs) {
		
		if(null==argv)
			return false;
		
		boolean bReturn = true;
		try {
			GetOpt go = new GetOpt(argv, "e:t:i:x");
			String opt = null;
			while ( null != (opt=go.getNextOption())) {
				if ("e".equals(opt))
					prpArgs.setProperty("event", go.getArgument());
				else if ("t".equals(opt))
					prpArgs.setProperty("type", go.getArgument());
				else if ("i".equals(opt))
					prpArgs.setProperty("study", go.getArgument());
				else if ("x".equals(opt))
					prpArgs.setProperty("check_existence", "true");
				else {
					// An unrecognised option fails the parse only when GetOpt reports an error at
					// that moment. No separate error check follows the loop.
					if ( 0 != go.getError() )
							bReturn = false;
				}
			}
		}
		catch (Throwable th) {
			bReturn = false;
		}
		return bReturn;
	}

	protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
		
		int returnCode = 0;

		String event = prpArgs.getProperty("event");
		String type = prpArgs.getProperty("type");
		String study = prpArgs.getProperty("study");
		boolean checkExistence = "true".equals(prpArgs.getProperty("check_existence"));
		
		// The missing-value check runs before the type and event checks, so a single log line
		// shows all three values.
		if( null==event || null==type || null==study) {
			genLogger.syslog(3, "Missing arguments: [" + event + "/" + type + "/" + study + "]");
			return -3;
		}
		
		if( !"STUDYDB".equals(type)) {
			genLogger.syslog(3, "Invalid argument: [" + type + "]");
			return -3;
		}

		if( !"RELEASED".equals(event)) {
			genLogger.syslog(3, "Invalid argument: [" + event + "]");
			return -3;
		}

		// In a late release, if a reload finds referrers the study entry was re-created, so
		// nothing is released and 0 is returned.
		if (checkExistence) {
			var rc = new ReferenceCounter(type, study);

			if (rc.load() && rc.referrers().hasMoreElements()) {
				genLogger.syslog(6, "Reference counter late-release canceled: " + type + "/" + study + " has been re-created");
				return 0;
			}

			genLogger.syslog(6, "Reference counter late-release: " + type + "/" + study);
		}

		try (var rdbc = RegistrationDBConnector.instance()) {
			// Each counter id is "study/fname", the form that OnObjectFileReleased splits at its
			// first slash. The result of each removeReference call is ignored.
			List<String> fileNames = rdbc.oDB().enumerateFilenames(study);
			for (String fname : fileNames) {
				ReferenceCounter.removeReference(rdbc.nativeDB(),"OBJECTFILE", (study + "/" + fname), "database");
			}
		} catch (Throwable th) {
			genLogger.syslog(3, "Exception: " + Helper.throwable2String(th));
			// A Throwable only sets the return code to 1. The STUDYDIR check below still runs.
			returnCode = 1;
		}
		genLogger.syslog(7, "Check if STUDYDIR reference counter for " + study + " exists");
		var rcDir = new ReferenceCounter("STUDYDIR", study);
		// When checkAndRelease returns true, the log records that the STUDYDIR counter was already
		// gone when the STUDYDB counter was released.
		if (rcDir.checkAndRelease()) {
			genLogger.syslog(6, "Releasing STUDYDB found the STUDYDIR reference counter of " + study +
									" already gone - released study directory, too");
		}

		return returnCode;
	}
	
	@Override
	protected String getDisplayName(Properties args) {
		return "Releases Study Database entry";
	}
	
	/**
	 * For logging purpose.
	 * Available arguments: "1PST"
	 *
	 * @param property  "1PST" is replaced by the property of args "study", if available
	 *
	 */
	@Override
	protected String getProperty(String property, Properties args)
	{
		if("1PST".equals(property)) {
			String study = args.getProperty("study", "Unknown study");
			return study;
		}

		return super.getProperty( property, args);
	}
	
	@Override
    protected List<String> getResources(Properties args) {
        var resources = new ArrayList<String>();
        resources.add("System.DB");
        resources.add("System.REFCOUNT");
        return resources;
	}

}
