package mellevex.checkintegrity;

import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Properties;

/**
 * <A>"check study" imjob</A>.
 *
 * <P>This imjob checks a study from different aspects (study table entry, database reference,
 * file index):
 * <UL>
 *  <LI>database references and study table entries are the same</LI>
 *  <LI>"ProcessMode" in storestate and "Deleted" flag in Study Table entry are the same</LI>
 *  <LI>checks if objects in study are archived properly</LI>
 *  <LI>check file index</LI>
 * </UL>
 *
 * <P>CheckStudy can also be started as a standalone application by its "main()" method.
 *
 * <P><I>Input Arguments:</I>
 * <OL>
 *  <LI>-s STUDY StudyInstanceUID of study to be checked</LI>
 *  <LI>-l LOGFILE uses given file as logfile<BR>
 *              (output is discarded if no logfile is given)</LI>
 *  <LI>-C &lt;key=value&gt; use custom settings; if not set, correct setting is searched in config file</LI>
 *  <LI>-c &lt;file&gt; use config &lt;file&gt;</LI>
 *  <LI>-P check in partial mode (default)</LI>
 *  <LI>-F check in full mode (full file index check is done)</LI>
 *  <LI>-r try to recover detected errors</LI>
 *  <LI>-d output debug information</LI>
 * </OL>
 * 
 * <P><I>Return Value</I>:
 * <OL>
 *  <LI>0 if no error was found, or no error remained after checking without recovery</LI>
 *  <LI>1 if errors were found and all of them, or at least one of them, could be recovered</LI>
 *  <LI>-1 otherwise</LI>
 * </OL>
 * Return value must be checked to decide whether job should automatically retried.
 */
public class CheckStudy extends IMScript implements Serializable {

	/**
	 * Unique Id
	 */
    private static final long serialVersionUID = 5820791644032273384L;

	/**
	 * Reads arguments and fills <I>prpArgs</I> with parsed arguments if succeeded.
	 *
	 * @param argv command line arguments
	 * @param prpArgs properties object which can be filled by options
	 * @return true if arguments parsed correctly, false otherwise
	 */
	@Override
    protected boolean parseArguments(final String[] argv, Properties prpArgs) {
        if (argv == null) {
            return false;
        }
        boolean bReturn = true;
        try {
            GetOpt go = new GetOpt(argv, "s:l:C:c:rdPF");
            String opt = null;
            
            // Properties for storing option -C data
            Properties configs = new Properties();
	        while (null != (opt = go.getNextOption())) {
	            if ("s".equals(opt)) { // study
	                prpArgs.setProperty("study", go.getArgument());
	            } else if ("r".equals(opt)) { // recover
	                prpArgs.setProperty("recover", "true");
	            } else if ("d".equals(opt)) { // debug
	                prpArgs.setProperty("debug", "true");
	            } else if ("l".equals(opt)) { // logfile
	                prpArgs.setProperty("logfilename", go.getArgument());
	            } else if ("P".equals(opt)) { // partial mode
	                prpArgs.setProperty("mode", "partial");
	            } else if ("F".equals(opt)) { // full mode
	                prpArgs.setProperty("mode", "full");
	            } else if ("c".equals(opt)) { // config
	                prpArgs.setProperty("configFile", go.getArgument());
	            } else if ("C".equals(opt)) { // custom setting
	            	String setting = go.getArgument();
	            	try {
		            	// Only the first '=' splits the setting, so a value may itself contain
		            	// '='; for "a=b=c" the name is "a" and the value "b=c".
		            	int p = setting.indexOf("="); // first '='
		            	// Without '=' indexOf gives -1 and substring throws, which the catch below
		            	// turns into skipping this setting.
		            	String settingName = setting.substring(0, p).trim(); // text before '='
		            	String settingValue = setting.substring(p+1).trim(); // text after '='
		            	// Double quotes are removed anywhere in the value, so "\"x y\"" becomes "x
		            	// y"; a repeated -C with the same name keeps the last value.
		            	configs.setProperty(settingName, settingValue.replace("\"", ""));
	            	} catch (Exception e) {
	            		// settings without '=' are ignored
	            	}
	            } else {
	                // An option letter accepted by GetOpt but not handled here still makes the
	                // whole parse fail.
	                bReturn = false;
	            }
	        }
	        // Errors GetOpt reports after the loop (such as a missing option argument) also fail
	        // the parse.
	        if (0 != go.getError()) {
	            bReturn = false;
	        }
	        
	        // Convert options given by -C to internal format
	        if (! configs.isEmpty()) {
	    		// The -C settings are stored as one Properties text in a single property so they
	    		// can be kept with the other string arguments and rebuilt by runCommand.
	    		ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        	configs.store(bos, null);
	        	// ISO-8859-1 is the encoding Properties.store writes to a byte stream; runCommand
	        	// must decode with the same charset or non-ASCII settings change.
	        	prpArgs.setProperty("customConfigs", bos.toString("ISO-8859-1"));
	        	bos.close();
	        }
        } catch (Throwable th) {
            // Any failure while parsing, including storing the custom settings, rejects the
            // arguments instead of propagating.
            bReturn = false;
        }
        return bReturn;
	}

	/**
	 * Checks study integrity.
	 *
	 * <OL>
	 *  <LI>Opens the logfile according to given input parameters
	 *  <LI>Creates an new ErrorList object
	 *  <LI>Creates an new integrity checker object
	 *  <LI>Calls integrity checker ("check()" method) function
	 *  <LI>Prints detected errors into logfile
	 *  <LI>Tries to recover error if recovering specified in command line
	 * </OL>
	 *
	 * @param prpArgs properties object which can be filled by options
	 * @param retry no of retries
	 * @param context script context
	 * @return a termination code indicating the following cases<br>
	 * <OL>
	 *  <LI>0 if no error was found, or no error remained after checking without recovery</LI>
	 *  <LI>1 if errors were found and all of them, or at least one of them, could be recovered</LI>
	 *  <LI>-1 otherwise
	 * </OL>
	 */
	@Override
    protected int runCommand(Properties prpArgs, final int retry, final IMScriptContext context) {
        String logfile = prpArgs.getProperty("logfilename");
        String study = prpArgs.getProperty("study");
        // With neither -P nor -F the check runs in partial mode; if both are given the later one
        // wins.
        String mode = prpArgs.getProperty("mode", "partial");
        boolean isDebug = "true".equals(prpArgs.getProperty("debug"));
        boolean isRecover = "true".equals(prpArgs.getProperty("recover"));
        String configFile = prpArgs.getProperty("configFile");
        
        // Custom configurations are given in internal format which must be converted to Properties object
        String customConfigStr = prpArgs.getProperty("customConfigs"); // custom configurations given by -C options
        
		Writer out = null; // out stream for logging
		Writer debugOut = null; // additional out stream for debugging
		
		/* At least one error has been recovered */
		boolean hasAnyErrorBeenRecovered = false;

		try {
			// out stream for logging
			if (logfile == null) {
				// A StringWriter keeps the output in memory only, so without -l nothing is
				// persisted.
				out = new StringWriter(); // no logfile available: output is discarded
			} else {
				// The log file is opened in append mode, so repeated runs add to the same file.
				out = new FileWriter(logfile, true);
			}
			
			/* debug output goes to the log only in debug mode */
			if (isDebug) {
				// In debug mode both writers are the same object, so closing out also closes
				// debugOut.
				debugOut = out;
			} else {
				debugOut = new StringWriter(); // debugOut will be just thrown out
			}
			
			// Try to instantiate Properties object for custom configurations
			Properties customConfigs = null;
			if (customConfigStr != null) {
				// Must use the same charset as parseArguments used to build this string.
				ByteArrayInputStream bis = new ByteArrayInputStream(customConfigStr.getBytes("ISO-8859-1"));
				customConfigs = new Properties();
				customConfigs.load(bis);
				bis.close();
			}
			
			/* Prepare and run integrity checker */
			ErrorList errors = new ErrorList(debugOut, configFile, customConfigs, ! isRecover);
			StudyIntegrity integrityChecker = new StudyIntegrity(study, errors, debugOut, null, 0, mode);
			integrityChecker.check();
			
			/* Analysis results for errors */
			int numError = errors.size();
			// This early return leaves out open; a FileWriter log is flushed but not closed on
			// this path.
			if (numError == 0) {
				// no error: don't try to recover
				out.write("\nRESULT: OK\n");
				out.flush();
				return 0;
			} else {
				debugOut.write("\nDetected Errors\n");
				debugOut.flush();
				errors.print(debugOut); // write log lines of found errors
				debugOut.flush();
				if (isRecover) {
					debugOut.write("\nTry to recover detected errors\n");
					// Only the recover branch records the result of handleErrors; in check-only
					// mode the final return stays -1 unless the list empties.
					hasAnyErrorBeenRecovered = errors.handleErrors(getTaskdSession(), debugOut);
					out.flush();
					errors.printAll(out); // write log lines of found and recovered errors
					out.flush();
				} else {
					debugOut.write("\nChecking detected errors, no errors will be recovered\n");
					errors.handleErrors(getTaskdSession(), debugOut);
					out.flush();
					errors.printAll(out); // write log lines of found and recovered errors
					out.flush();
				}
				
				/* After check / recovering */
				if (errors.size() == 0) {
	    				out.write("\nRESULT: OK\n");
	    				out.flush();
					out.close();
					// In check-only mode an emptied list still returns 0, so only recovery yields
					// 1.
					return isRecover ? 1 : 0;
				} else {
	    				out.write("\nRESULT: FAILED\n");
	    				out.flush();
					out.close();
				}
			}
		} catch (IOException ioe) {
			// logging failed: nothing more can be written
		} catch (Throwable th) {
			try {
				if (out != null) {
					// The result of toString is discarded; only the stack trace written below
					// reaches the log.
					th.toString();
					th.printStackTrace(new PrintWriter(out));
					out.write("\nRESULT: ERROR\n");
					out.flush();
					out.close();
				}
			} catch (IOException i) {
				// logging failed: nothing more can be written
			}
		}
		// Reached after FAILED, an IOException or another Throwable; any recovery success gives 1,
		// otherwise -1 so the job can be retried.
		return hasAnyErrorBeenRecovered ? 1 : -1;
	}

	/**
	 * Returns a string used for scheduled event description.
	 * @param args the parameters
	 *
	 * @return the string indicating the task
	 */
	@Override
    protected String toPrintString(final Properties args) {
		String study = args.getProperty("study", "UNKNOWN_STUDY");
		String mode = args.getProperty("mode", "partial");
		String recover = args.getProperty("recover", "false");
		String logFile = args.getProperty("logfilename", "");
		// No " [log File: ...]" suffix is added when no log file was given.
		if (! "".equals(logFile)) {
			logFile = " [log File: " + logFile + "]";
		}
		return "Checking Integrity of study " + study + "; Mode: " + mode + "; Recover: " + recover + logFile;
	}

	/**
	 * Method to be called as a standalone application.
	 * @param args the command line arguments
	 */
	public static void main(final String[] args) {
		CheckStudy checkStudy = new CheckStudy();
		// Retry 0 and null context; run is expected to parse args and call runCommand.
		int nReturn = checkStudy.run(args, 0, null, null);
		System.out.println("Return: " + nReturn);
	}

	/**
	 * Returns a short description of the imscript configuration.
	 *
	 * @param args arguments to be displayed in description of imjob
	 * @return a descriptive string for database browsing application
	 */
	@Override
    protected String getDisplayName(final Properties args) {
        return "Checks study integrity";
    }

	/**
	 * Returns a string which represents for the corresponding property.
	 *
	 * @see mellevex.taskd.IMScript#getProperty(java.lang.String, java.util.Properties)
	 *
	 * @param property the name of the corresponding property
	 * @return property
	 */
	@Override
    protected String getProperty(final String property, final Properties args) {
        // Only the "1PST" key is answered here, with the study UID; every other key goes to the
        // base class.
        if ("1PST".equals(property)) {
            return args.getProperty("study", "Unknown study");
        } else {
            return super.getProperty(property, args);
        }
	}
}
