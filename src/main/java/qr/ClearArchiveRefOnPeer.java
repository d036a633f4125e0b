package qr;

import mellevex.dotcom.Dotcom;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.Helper;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Clears the restore reference of a study on a peer station via an HTTP request.
 *
 */
public class ClearArchiveRefOnPeer extends IMNetScript {

	/**
	 * Gets the resource token used to identify the peer used for the operation
	 *
	 * @param	args		Properties that will be used to create the new command.
	 *
	 * @return	The host id for the communication peer
	 */
	protected String getPeer(Properties args) {
		// The peer is the value given with -H.
		return args.getProperty("hostid");
	}
	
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
				// 3 parameters -s <studyCUID> -H <hostid> -r <restoreReference>
			GetOpt go = new GetOpt(argv, "s:H:r:");
			String opt = null;
			// An unrecognised option marks the parse as failed but parsing continues, so later
			// options are still stored.
			while (null != (opt = go.getNextOption())) {
				if ("s".equals(opt)) {
					prpArgs.setProperty("study",
						go.getArgument());
				}
				else if ("H".equals(opt)) {
					prpArgs.setProperty("hostid",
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
		// A missing study, host or reference returns 0, so the task is treated as done rather than
		// retried.
		String study = prpArgs.getProperty("study");
		String hostid = prpArgs.getProperty("hostid");
		String reference = prpArgs.getProperty("reference");
		
		// if study, host or reference not passed in then ignore 
		if ( study == null || hostid == null || reference == null )
			return 0;
		
		try {
			
			// create a connection and make the call to clear the specific reference
			StringBuffer requestURL = new StringBuffer();
			requestURL.append("/qr/clearArchiveRef.jsp?");
			requestURL.append("cStudy=");
			// Study and reference are URL-encoded as UTF-8 so characters such as '&' or '=' cannot
			// split or add query parameters.
			requestURL.append(Helper.URLEncodeUTF8(study));
			requestURL.append("&cReference=");
			requestURL.append(Helper.URLEncodeUTF8(reference));
			
			Properties requestHeaders=null;
			// Job context headers are only sent when a context exists; otherwise the request goes
			// out with null headers.
			if (context != null)
			{
			   requestHeaders = new Properties();
			   context.addJobContextTo(requestHeaders);
			}
			
			// make the call with any task job context
			String response = Dotcom.getHttpPage(hostid,requestURL.toString(), null, requestHeaders, null);
			
			// parse the response page and look for an OK result line
			BufferedReader sr = new BufferedReader(new StringReader(response));

			String line = null;
			while ( null != (line = sr.readLine()) ) {
				// Only a line starting with the exact prefix "#RESULT: " counts; 9 is the length
				// of that prefix, so a line "#RESULT: OK" gives "OK".
				if ( line.startsWith("#RESULT: ") ) {
					
					String result = line.substring(9);
					// Surrounding whitespace is ignored, but any other result text keeps scanning,
					// and if no line reads OK the call fails with the whole response logged.
					if ( "OK".equals(result.trim()) ) {
						return 0;
					}
				}
			}
			
			Helper.ERRORLOG("ClearArchiveRefOnPeer", "Error clearing " + reference + " reference on peer (" + study + " " + hostid + ") [RESPONSE: " + response + "]");
			return 1;
		}
		
		catch (Throwable th) {
			// Connection or read failures are logged with the host id and return 1 so the task can
			// be retried.
			Helper.ERRORLOG("ClearArchiveRefOnPeer", "Error clearing " + reference + " reference on peer (" + study + " " + hostid + ")  [" + Helper.throwable2String(th) + "]");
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
		
		return "Removes archive_get reference from study after unsuccessful retrieve attempt on peer";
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
		
		if ("1PST".equals(property))
			return args.getProperty("study", "Unknown study");

		// pass the call to the base class
		return super.getProperty(property, args);
	}
	
	/**
	 * Returns the list of resources the script execution will want to use.
	 *
	 * @param	args	Properties that will be used to create the new command.
	 * 
	 * @return	A java.util.List that contains the resource entries that will be used for the task.
	 */
	protected List<String> getResources(Properties args) {
		
		// get the peer 
		String peer = getPeer(args);
		
		ArrayList<String> resources = new ArrayList<String>();
		
		// create the resource out of the peer
		resources.add(peer == null ? "System" : "System.NET.Devices:" + peer + ".HTTP");
		return resources;
	}
	
	/**
	 * Converts the arguments given for the script to a human-readable display
	 *
	 * @param	args	Properties passed to the task.
	 */	
	
	protected String toPrintString(Properties args) {
		
		String study = args.getProperty("study");
		String hostid = args.getProperty("hostid");
		String reference= args.getProperty("reference");
		
		return "Remove " + reference + " reference from study " + study + " at " + hostid;
	}
	
}
