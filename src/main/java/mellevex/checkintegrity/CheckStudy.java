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
 * This class starts the Check Integrity of one study, and it attempts to
 * recover the found errors. It returns 0 if no errors remain without recovery,
 * 1 if errors were recovered and -1 if errors could not be recovered.
 * 
 * <p>It uses <code>StudyIntegrity</code> to check the integrity of each
 * references of the specified study and tries to recover each detected error 
 * by creating tasks.</p>
 */
public class CheckStudy extends IMScript implements Serializable
{
   private static final long serialVersionUID = 5820791644032273384L;

   /**
    * It parses the command line arguments of the current process, and set the
    * process properties.
    * 
    * @param argv
    *           The command line arguments of this class as
    *           <code>String[]</code>.
    * @param prpArgs
    *           The property set to be filled by the parser.
    */
   @Override
   protected boolean parseArguments (String[] argv, Properties prpArgs) {
      if (null == argv) {
         return false;
      }

      boolean bReturn = true;
      try {
         // "s", "l", "C" and "c" take an argument; "r", "d", "P" and "F" are flags. If both -P and
         // -F are given, the last one wins.
         GetOpt go = new GetOpt (argv, "s:l:C:c:rdPF");
         String opt = null;

         // custom configuration overrides given with -C name=value
         Properties configs = new Properties ();

         while (null != (opt = go.getNextOption ())) {
            if ("s".equals (opt)) {
               prpArgs.setProperty ("study", go.getArgument ());
            } else if ("r".equals (opt)) {
               prpArgs.setProperty ("recover", "true");
            } else if ("d".equals (opt)) {
               prpArgs.setProperty ("debug", "true");
            } else if ("l".equals (opt)) {
               prpArgs.setProperty ("logfilename", go.getArgument ());
            } else if ("P".equals (opt)) {
               prpArgs.setProperty ("mode", "partial");
            } else if ("F".equals (opt)) {
               prpArgs.setProperty ("mode", "full");
            } else if ("c".equals (opt)) {
               prpArgs.setProperty ("configFile", go.getArgument ());
            } else if ("C".equals (opt)) {
               String setting = go.getArgument ();
               try {
                  // A -C argument without "=" makes indexOf return -1, so substring throws and the
                  // setting is silently ignored. All double quotes are stripped from the value.
                  int p = setting.indexOf ("=");
                  String settingName = setting.substring (0, p).trim ();
                  String settingValue = setting.substring (p + 1).trim ();
                  configs.setProperty (settingName, settingValue.replace ("\"", ""));
               } catch (Exception e) {
               }
            } else {
               bReturn = false;
            }
         }
         if (0 != go.getError ()) {
            bReturn = false;
         }
         
         if (!configs.isEmpty ()) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream ();
            // Custom settings are serialized in Properties text format under ISO-8859-1, so they
            // pass through the String-only argument set; runCommand decodes them with the same
            // charset.
            configs.store (bos, null);
            prpArgs.setProperty ("customConfigs", bos.toString ("ISO-8859-1"));
            bos.close ();
         }
      } catch (Throwable th) {
         bReturn = false;
      }

      return bReturn;
   }

   /**
    * It invokes the <code>StudyIntegrity</code> class to check the integrity
    * of the specified study, and it tries to recover the detected errors.
    * 
    * It tries to recover the found errors if requested, and writes a log about
    * this process to a file based on the parameters.
    */
   @Override
   protected int runCommand (Properties prpArgs, int retry, IMScriptContext context) {
      String logfile = prpArgs.getProperty ("logfilename");
      String study = prpArgs.getProperty ("study");
      String mode = prpArgs.getProperty ("mode", "partial");
      boolean isDebug = "true".equals (prpArgs.getProperty ("debug"));
      boolean isRecover = "true".equals (prpArgs.getProperty ("recover"));
      String configFile = prpArgs.getProperty ("configFile");
      String customConfigStr = prpArgs.getProperty ("customConfigs");

      // if the out is not null after the following lines, then the out must
      // be closed before the exit
      Writer out = null;
      Writer debugOut = null;

      // decides the return value when not all errors are gone: 1 if any error
      // has been recovered, -1 otherwise
      boolean hasAnyErrorBeenRecovered = false;

      try {
         // if the log file name is not specified, then string writer is used
         // otherwise a file writer will be used.
         out = logfile == null ? new StringWriter () : new FileWriter (logfile, true);

        // Debug messages go to the main log only in debug mode; otherwise they are collected in a
        // throwaway buffer.
        debugOut = isDebug ? out : new StringWriter ();
        Properties customConfigs = null;
        if (customConfigStr != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream (customConfigStr.getBytes ("ISO-8859-1"));
            customConfigs = new Properties ();
            customConfigs.load (bis);
            bis.close ();
        }

         // initialize error handler
         ErrorList errors = new ErrorList (debugOut, configFile, customConfigs, !isRecover);

         // initialize and start check integrity
         StudyIntegrity integrityChecker = new StudyIntegrity (study, errors, debugOut, null, 0, mode);

         // start integrity checking
         integrityChecker.check ();
         int numError = errors.size ();
         if (numError == 0) {
            // no errors, so it's ok
            out.write ("\nRESULT: OK\n");
            out.flush ();
            out.close ();
            return 0;
         }

         debugOut.write ("\nDetected Errors\n");
         debugOut.flush ();
         errors.print (debugOut);
         debugOut.flush ();

         if (isRecover) {
            // recover detected errors if possible
            debugOut.write ("\nTry to recover detected errors\n");
            // The return value records whether any error was recovered; it decides between 1 and
            // -1 if errors remain.
            hasAnyErrorBeenRecovered = errors.handleErrors (getTaskdSession (), debugOut);

            out.flush ();
            errors.printAll (out);
            out.flush ();
         } else {
            debugOut.write ("\nChecking detected errors, no errors will be recovered\n");

            // gather recovery information into the recovery error list
            errors.handleErrors (getTaskdSession (), debugOut);

            out.flush ();
            // print out numbered error objects to the log
            errors.printAll (out);
            out.flush ();
         }

         if (errors.size () == 0) {
            out.write ("\nRESULT: OK\n");
            out.flush ();
            out.close ();
            // All errors are gone: 1 after a recovery run, 0 when only checking.
            return isRecover ? 1 : 0;
         } else {
            out.write ("\nRESULT: FAILED\n");
            out.flush ();
            out.close ();
         }
      } catch (IOException e) {
      } catch (Throwable th) {
         try {
            if (out != null) {
               String ms = th.toString ();
               // Any other failure is appended to the log with a stack trace and RESULT: ERROR,
               // then the method returns -1, or 1 if something had already been recovered.
               th.printStackTrace (new PrintWriter (out));

               out.write ("\nRESULT: ERROR\n");
               out.flush ();
               out.close ();
            }
         } catch (IOException io) {
         }
      }

      // at least one error has not been recovered successfully
      return hasAnyErrorBeenRecovered ? 1 : -1;
   }

   /**
    * Generates the print string for this script.
    */
   @Override
   protected String toPrintString (Properties args) {
      String study = args.getProperty ("study", "UNKNOWN_STUDY");
      String mode = args.getProperty ("mode", "partial");
      String recover = args.getProperty ("recover", "false");
      String logFile = args.getProperty ("logfilename", "");

      if (!"".equals (logFile)) {
         logFile = " [log File: " + logFile + "]";
      }

      return "Checking Integrity of study " + study + "; Mode: " + mode + "; Recover: " + recover + logFile;
   }

   /**
    * Command line entry point.
    * 
    * @param args
    *           command line arguments
    */
   public static void main (String[] args) {
      CheckStudy checkStudy = new CheckStudy ();
      int nReturn = checkStudy.run (args, 0, null, null, null);
      System.out.println ("Return: " + nReturn);

   }

   /**
    * Generates the print string in column
    */
   @Override
   protected String getDisplayName (Properties args) {
      return "Checks study integrity";
   }

   /**
    * It implements the abstract function to return the 1PST property.
    */
   @Override
   protected String getProperty (String property, Properties args) {
      if ("1PST".equals (property)) {
         return args.getProperty ("study", "Unknown study");
      }

      return super.getProperty (property, args);
   }

}
