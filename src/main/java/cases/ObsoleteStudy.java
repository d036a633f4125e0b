/*
 * Sets a study obsolete across the hierarchy as a task-daemon script, or invalidates it with a
 * timestamp. parseArguments stores -s, -H, -u and -t as study, exceptHost, user and timestamp.
 * runCommand requires the study, gets a task-daemon session, then calls StudyRemover.invalidate
 * when a timestamp is present and StudyRemover.obsoleteStudy otherwise. toPrintString and
 * getWatsonMessage build display and alert text from the same properties.
 */
package cases;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dcprocessing.StudyRemover;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.DrWatson;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.Syslog;

import java.util.Properties;

/**
 * A simple IMScript based task handler.
 *
 */
public class ObsoleteStudy extends IMScript {
	static Syslog genLogger = new Syslog("ObsoleteStudy", 0, IMEnvBase.getEnv("LOG_FACILITY")); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * @see mellevex.taskd.IMScript#parseArguments(String[], Properties)
	 */
	protected boolean parseArguments(String[] argv, Properties prpArgs) {
		if (argv == null)
			return false;

		boolean bReturn = true;
		try {
			// All four options take an argument. An unknown option or a GetOpt error makes the
			// parse return false.
			GetOpt go = new GetOpt(argv, "H:s:u:t:");

			String opt = null;
			while (null != (opt = go.getNextOption())) {
				if ("s".equals(opt))
					prpArgs.setProperty("study", go.getArgument()); //$NON-NLS-1$
				else if ("H".equals(opt))  //$NON-NLS-1$
					prpArgs.setProperty("exceptHost", go.getArgument()); //$NON-NLS-1$
				else if ("u".equals(opt))  //$NON-NLS-1$
					prpArgs.setProperty("user", go.getArgument()); //$NON-NLS-1$
				else if ("t".equals(opt))  //$NON-NLS-1$
					prpArgs.setProperty("timestamp", go.getArgument()); //$NON-NLS-1$
				else
					bReturn = false;
			}

			if (0 != go.getError())
				bReturn = false;

		} catch (Throwable th) {
			bReturn = false;
		}

		return bReturn;
	}

	/**
	 * @see mellevex.taskd.IMScript#runCommand(Properties, int,
	 *      IMScriptContext))
	 */
	protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
		String study = prpArgs.getProperty("study"); //$NON-NLS-1$
		String exceptHost = prpArgs.getProperty("exceptHost"); //$NON-NLS-1$
		String user = prpArgs.getProperty("user"); //$NON-NLS-1$
		String timestamp = prpArgs.getProperty("timestamp"); //$NON-NLS-1$

		if (study == null) {
			genLogger.syslog(3, "Missing argument: Study Instance UID"); //$NON-NLS-1$
			return -3;
		}
		
		Session session = null;
		try {
			session = getTaskdSession();
		} catch (Throwable e) {
			 Helper.ERRORLOG("ObsoleteStudy", "Exception while getting session to obsolete/invalidate " + study + ": " + Helper.throwable2String(e));
			return 1;
		}
		// The timestamp alone chooses the path and is passed on as text without being parsed here.
		// Without one, the study is set obsolete instead.
		if (timestamp != null) {
			return StudyRemover.invalidate(session, context, study, timestamp, exceptHost, user) ? 0 : 1;
		}
		return StudyRemover.obsoleteStudy(session, context, study, exceptHost, user) ? 0 : 1;
	}

	protected String toPrintString(Properties args) {
		String study = args.getProperty("study", "UNKNOWN_STUDY"); //$NON-NLS-1$ //$NON-NLS-2$
		// The empty default means no suffix. For example, exceptHost hostA and study 1.2 give
		// "Setting study 1.2 obsolete [Setting study obsolete request received from: hostA]".
		String receivedFrom = args.getProperty("exceptHost", ""); //$NON-NLS-1$ //$NON-NLS-2$
		if(!"".equals(receivedFrom)) { //$NON-NLS-1$
			receivedFrom = " [Setting study obsolete request received from: " + receivedFrom + "]"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return "Setting study " + study + " obsolete" + receivedFrom; //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected DrWatson getWatsonMessage(Properties args, int retry, int returnCode) {
		String study = args.getProperty("study", "UNKNOWN_STUDY"); //$NON-NLS-1$ //$NON-NLS-2$
		String id = "obs." + study; //$NON-NLS-1$
		String message = "Setting study " + study + " obsolete"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// A code of -1 gives one message with the id obs.<study>.failed. A positive code raises an
		// alert only on retries 0, 10, 20 and so on, each with its own id; study 1.2 at retry 20
		// gives obs.1.2.20. Any other case, such as 0 or -3, returns null.
		if (returnCode == -1)
			return new DrWatson(id + ".failed", 1, 0, "FAILED: " + message); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		else if (returnCode > 0 && (retry % 10) == 0)
			return new DrWatson(id + "." + retry, 1, 0, "ERROR: " + message + " [Retry #" + retry + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		return null;
	}

	protected String getDisplayName(Properties args) {
		return "Sets study obsolete in the entire hierarchy";
	}

	protected String getProperty(String property, Properties args) {
		// For the key 1PST this returns the study UID, or 'Unknown study' if none was set. Every
		// other key goes to the superclass.
		if ("1PST".equals(property))
			return args.getProperty("study", "Unknown study"); //$NON-NLS-1$ //$NON-NLS-2$
		else
			return super.getProperty(property, args);
	}
}
