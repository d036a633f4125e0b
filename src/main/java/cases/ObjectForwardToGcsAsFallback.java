/*
 * Uploads a file to a fallback storage bucket as a task-daemon script by running the external
 * program sendToGCSFallbackBucket. parseArguments collects -d, -u and -t into device,
 * uploadfilepath and targetfilename. runCommand checks that all three are present and calls
 * forwardToGCP, which builds the command line and judges success by the exit code.
 */
package cases;

import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;
import mellevex.util.Syslog;

import java.util.Properties;
import java.util.Vector;

/**
 * A simple IMScript based task handler.
 *
 */
public class ObjectForwardToGcsAsFallback extends IMScript {
	static Syslog genLogger = new Syslog("ObjectForwardToGcsAsFallback", 0,
											IMEnvBase.getEnv("LOG_FACILITY")); //$NON-NLS-1$ //$NON-NLS-2$
	
	
	/**
	 * Runs DICOM_HOME/bin/sendToGCSFallbackBucket -d <device> -p <path> -f <name>. A nonzero exit
	 * code is thrown as a Throwable carrying the command's error text, so it is logged with every
	 * other failure and yields false.
	 */
	private boolean forwardToGCP(String deviceId, String uploadFilePath, String targetFileName) {
		
		try
		{
		 	RunCommandResult cres;
		 	
		 	// Upload to the GCS fallback bucket
			Vector<String> forwardCmd = new Vector<String>();

			forwardCmd.add(IMEnvBase.getEnv("DICOM_HOME") + "/bin/sendToGCSFallbackBucket");
			forwardCmd.add("-d");
			forwardCmd.add(deviceId);
			forwardCmd.add("-p");
			forwardCmd.add(uploadFilePath);
			forwardCmd.add("-f");
			forwardCmd.add(targetFileName);
			
			cres = Helper.runCommandEx(forwardCmd.toArray(new String[0]), null);
			
			if (cres.getExitCode() != 0) {
				throw new Throwable("Uploading study to GCP bucket failed [" + cres.getError() + "]");
			}
				
			return true;
		}
		catch (Throwable th) {
			Helper.ERRORLOG("ObjectForwardToGcsAsFallback", "forwardToGCP() Exception: " + Helper.throwable2String(th));
			return false;
		}
	}


	/**
	 * @see mellevex.taskd.IMScript#parseArguments(String[], Properties)
	 */
	protected boolean parseArguments(String[] argv, Properties prpArgs) {
		if (argv == null)
			return false;

		boolean bReturn = true;
		try {
			// All three options take an argument. Unknown options mark the parse as failed without
			// stopping the loop.
			GetOpt go = new GetOpt(argv, "d:u:t:");

			String opt = null;
			while (null != (opt = go.getNextOption())) {
				if ("d".equals(opt))   //$NON-NLS-1$ 
					prpArgs.setProperty("device", go.getArgument()); //$NON-NLS-1$
				else if ("u".equals(opt))   //$NON-NLS-1$ 
					prpArgs.setProperty("uploadfilepath", go.getArgument()); //$NON-NLS-1$
				else if ("t".equals(opt))   //$NON-NLS-1$ 
					prpArgs.setProperty("targetfilename", go.getArgument()); //$NON-NLS-1$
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
		String deviceId = prpArgs.getProperty("device"); //$NON-NLS-1$
		String uploadFilePath = prpArgs.getProperty("uploadfilepath"); //$NON-NLS-1$
		String targetFileName = prpArgs.getProperty("targetfilename"); //$NON-NLS-1$

		// Each missing argument is logged separately and returns -1, while a failed upload returns
		// 1.
		if (deviceId == null) {
			genLogger.syslog(3, "Missing argument: Device Id"); //$NON-NLS-1$
			return -1;
		}
		
		if (uploadFilePath == null) {
			genLogger.syslog(3, "Missing argument: Upload file path"); //$NON-NLS-1$
			return -1;
		}
		
		if (targetFileName == null) {
			genLogger.syslog(3, "Missing argument: Target file name"); //$NON-NLS-1$
			return -1;
		}
		
		// forwardToGCP already catches its own Throwables and reports them as false, so this catch
		// only covers anything that escapes it.
		try {
			return forwardToGCP(deviceId, uploadFilePath, targetFileName) ? 0 : 1;
		} catch (Throwable th) {
			Helper.ERRORLOG("ObjectForwardToGcsAsFallback",	"Exception when uploading study to GCP bucket : "
															+ Helper.throwable2String(th));
			return 1;
		}
	}

	protected String getDisplayName(Properties args) {
		return "Uploads a study to GCP bucket (as a fallback option)";
	}

	protected String getProperty(String property, Properties args) {
		// Adds nothing to the superclass lookup; every key is forwarded unchanged.
		return super.getProperty(property, args);
	}
}
