package qr;

import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;

import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/**
 * Clears the restore reference of a study in case we do not get a successful retrieve
 * from the archive. This script goes to all stations the study has been staged to and
 * dispatches a peer command to each remote station to clear the reference via
 * ClearArchiveRefOnPeer, then removes the reference locally.
 *
 */

public class ClearArchiveRef extends IMScript {

	/**
	 * Parses the command line arguments before the command is run. Invoked by the parseArgs function.
	 *
	 * @param	argv	Command line arguments
	 * @param	prpArgs		Property list to place the properties into. Caller is responsible
	 * for constructing the property list initially.
	 * 
	 * @return	true    on success
	 *          false		on failure
	 */
	protected boolean parseArguments(String[] argv, Properties prpArgs) {
			
		if ( argv == null )
			return false;
		
			// set the return value
		boolean bReturn = true;
			// wrap in try/catch block
		try {
				// 3 parameters -s <studyCUID> -x <exception device> -r <restoreReference>
			GetOpt go = new GetOpt(argv, "s:x:r:");
			String opt = null;
			// An unrecognised option marks the parse as failed but parsing continues, so later
			// options are still stored.
			while (null != (opt = go.getNextOption())) {
				if ("s".equals(opt)) {
					prpArgs.setProperty("study",
						go.getArgument());
				}
				else if ("x".equals(opt)) {
					prpArgs.setProperty("except",
						go.getArgument());
				}
				else if ("r".equals(opt)) {
					prpArgs.setProperty("reference",
						go.getArgument());
				}
				else
					bReturn=false;
			}
			// A GetOpt error, such as an option given without its argument, fails parsing even
			// when every option seen was recognised.
			if ( 0 != go.getError() )
					bReturn=false;
		}
		catch (Throwable th) {
			// mark as return false
			bReturn=false;
			return bReturn;
		}
		return bReturn;
	}

	/**
	 * Runs the actual command.
	 *
	 * @param	prpArgs	Property list with the parameters passed for the script execution.
	 *
	 * @param	retry	Retry number - if the command had failed, this will be non-zero.
	 * 
	 * @return	Zero		Error code indicating success
	 * 			Non-zero	Error code indicating failure
	 */
	protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
		
		// A missing "except" is allowed; in that case every staged device gets the peer command.
		String study = prpArgs.getProperty("study");
		String reference = prpArgs.getProperty("reference");
		String exceptDev = prpArgs.getProperty("except");
		
		// if study or reference not passed in then ignore 
		if ( study == null || reference == null )
			return 0;
		
		// Any failure while loading the store state or creating child tasks is logged and reported
		// as 1, so the task can be retried.
		try {
			// get the list of workstations the study has been staged to
			StoreState storestate = new StoreState(study);
			storestate.load();
			// The set returned here is modified by the removal below; the excepted device is never
			// sent a peer command.
			Set<String> stagedDevices = storestate.getStagedDevices();
			
			// the excepted device does not get the peer command
			if ( exceptDev != null )
				stagedDevices.remove(exceptDev);
			
			// send the command to each workstation to remove the reference
			for ( Iterator<String> iter = stagedDevices.iterator(); iter.hasNext(); ) {
				String dev = iter.next();
				// The device id, study and reference are wrapped in double quotes so the child
				// task's command line keeps each as one argument, even with spaces in it.
				String cmd = Helper.convertPathForJavaTask(IMEnvBase.getEnv("QR_HOME")) + 
					".ClearArchiveRefOnPeer -H \"" + dev + "\" -s \"" + study + "\" -r \"" + reference + "\"";
				context.createChildTask("QR_CLEAR_ARCHIVE_REF", cmd);
			}
			// now remove the reference on the local side
			ReferenceCounter.removeReference("STUDYDIR", study, reference);
			// and were done
			return 0;
		}
		
		catch (Throwable th) {
			Helper.ERRORLOG("ClearArchiveRef", "Error while clearing archive reference " + reference + " from " + study + " [" + Helper.throwable2String(th) + "]");
			return 1;
		}
	}

	/**
	 * Gets a short description of the command.
	 *
	 * @param	args	Arguments for a particular execution of the command.
	 *
	 * @return	Command description to be displayed.
	 */
	protected String getDisplayName(Properties args) {
		
		return "Removes archive_get reference from study after unsuccessful retrieve attempt";
	}

	/**
	 * Overrides the base <code>getProperty(String,Properties)</code> method to parse the resource identifier code and extract the
	 * value from the arguments properties.
	 * 
	 * @param	property	Resource identifier string.
	 * @param	args	Properties to get the value from
	 *
	 * @return	The value of the requested property
	 */
	@Override
	protected String getProperty(String property, Properties args) {
		
		// "1PST" resolves to the study UID, with a fixed fallback text when no study was given.
		if ("1PST".equals(property))
			return args.getProperty("study", "Unknown study");

		// pass the call to the base class
		return super.getProperty(property, args);
	}
	
	/**
	 * Converts the arguments given for the script to a human-readable display
	 *
	 * @param	args	Properties passed to the task.
	 */	
	
	protected String toPrintString(Properties args) {
		
		String study = args.getProperty("study");
		String reference= args.getProperty("reference");
		
		return "Remove " + reference + " reference from study " + study;
	}
	
}
