/*
 * Removes a study from the entire hierarchy as a task-daemon script. parseArguments stores -s, -H
 * and -u as study, exceptHost and user, and the flag -c as completed=true. runCommand requires the
 * study, obtains a task-daemon session and passes everything to StudyRemover.nukeStudy, turning
 * its boolean into 0 or 1.
 */
package cases;

import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dcprocessing.StudyRemover;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.Syslog;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Properties;

/**
 * A simple IMScript based task handler.
 *
 */
public class NukeStudy extends IMScript {
	static Syslog genLogger = new Syslog("NukeStudy", 0, IMEnvBase.getEnv("LOG_FACILITY")); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * @see mellevex.taskd.IMScript#parseArguments(String[], Properties)
	 */
	protected boolean parseArguments(String[] argv, Properties prpArgs) {
		if (argv == null)
			return false;

		boolean bReturn = true;
		try {
			// Only c takes no argument. An unknown option sets bReturn false but the loop keeps
			// reading, and a nonzero GetOpt error also fails the parse.
			GetOpt go = new GetOpt(argv, "cH:s:u:");

			String opt = null;
			while (null != (opt = go.getNextOption())) {
				if ("c".equals(opt))
					prpArgs.setProperty("completed", "true"); //$NON-NLS-1$ //$NON-NLS-2$
				else if ("s".equals(opt))
					prpArgs.setProperty("study", go.getArgument()); //$NON-NLS-1$
				else if ("H".equals(opt))
					prpArgs.setProperty("exceptHost", go.getArgument()); //$NON-NLS-1$
				else if ("u".equals(opt))
					prpArgs.setProperty("user", go.getArgument()); //$NON-NLS-1$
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
		// True only when -c was given; otherwise the property is unset and the flag stays false.
		boolean isCompleted = "true".equals(prpArgs.getProperty("completed"));  //$NON-NLS-1$ //$NON-NLS-2$

		// Only the study is mandatory; exceptHost and user are passed on even when null.
		if (study == null) {
			genLogger.syslog(3, "Missing argument: Study Instance UID"); //$NON-NLS-1$
			return -3;
		}
		
		Session session;
		try {
			session = getTaskdSession();
		} catch (InvalidKeyException | SessionException | KeyStoreException | NoSuchAlgorithmException
				| CertificateException | UnrecoverableEntryException | SignatureException | IOException e) {
			 // A session failure is logged with its full stack text and returns 1, the same code
			 // as a failed removal.
			 Helper.ERRORLOG("NukeStudy", "Exception while getting session to nuke " + study + ": " + Helper.throwable2String(e));
			return 1;
		}
		return  StudyRemover.nukeStudy(session, context, study, exceptHost, user, isCompleted) ? 0 : 1;
	}

	protected String getDisplayName(Properties args) {
		return "Nukes study from the entire hierarchy";
	}

	/**
	 * For the key 1PST this returns the study UID, or 'Unknown study' if none was set. Every other
	 * key goes to the superclass.
	 */
	protected String getProperty(String property, Properties args) {
		if ("1PST".equals(property))
			return args.getProperty("study", "Unknown study"); //$NON-NLS-1$ //$NON-NLS-2$
		else
			return super.getProperty(property, args);
	}
}
