/*
 * Handles a released STUDYDB event for one study ID. parseArguments maps -e, -t, -i (stored as
 * "study") and -x into Properties. runCommand validates those values and may cancel if the study's
 * reference counter has referrers again. For every file name in the study database it drops the
 * OBJECTFILE "database" reference and, when the cloud store holds the instance, starts a cleanup
 * child task. It finally checks and releases the study's STUDYDIR counter.
 */
package cases;

import com.calretro.cloud.pacs.CloudAccess;
import com.calretro.cloud.pacs.CloudDicomHelper;
import com.calretro.cloud.pacs.CloudDicomStore;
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

/** Releases the Study Database entry
 *
 * */

public class OnStudyDbReleased extends IMScript
{
    /**
     * Shared by all instances; created at class load with the facility taken from LOG_FACILITY.
     */
    static Syslog genLogger = new Syslog("onstudydbreleased", 0 ,IMEnvBase.getEnv("LOG_FACILITY"));

	protected boolean parseArguments(String[] argv, Properties prpArgs)
	{
		if (argv == null) return false;

		boolean bReturn = true;

		try {
			// An unrecognized option makes parsing fail only if GetOpt reports a nonzero error at
			// that moment; null argv or a thrown exception always gives false.
			GetOpt go = new GetOpt(argv, "e:t:i:x");

			String opt = null;
			while( null != (opt = go.getNextOption()) )
			{
				if( "e".equals(opt) ) // event
					prpArgs.setProperty("event", go.getArgument());
				else if( "t".equals(opt) ) // type
					prpArgs.setProperty("type", go.getArgument());
				else if( "i".equals(opt) ) // ID
					prpArgs.setProperty("study", go.getArgument());
                else if ("x".equals(opt)) //existence check
                    prpArgs.setProperty("check_existence", "true");
				else if( 0 != go.getError() )
					bReturn = false;
			}
		} catch (Throwable th) {
			bReturn = false;
		}

		return bReturn;
	}

	protected int runCommand(Properties prpArgs, int retry, IMScriptContext context)
	{
        int returnCode = 0;

		String event = prpArgs.getProperty("event");
		String type  = prpArgs.getProperty("type");
		String study  = prpArgs.getProperty("study");
        boolean checkExistence = "true".equals(prpArgs.getProperty("check_existence"));

		if( event == null || type == null || study == null ) {
            genLogger.syslog(3,"Missing arguments: ["+ event +"/"+
				type +"/"+ study +"]");
			// -3 marks bad arguments, unlike the 1 used when processing throws.
			return -3;
		}

		if( ! "STUDYDB".equals(type) ) {
            genLogger.syslog(3,"Invalid argument: ["+ type +"]");
			return -3;
		}

		if( ! "RELEASED".equals(event) ) {
            genLogger.syslog(3,"Invalid argument: ["+ event +"]");
			return -3;
		}

        if (checkExistence)
        {
            ReferenceCounter rc = new ReferenceCounter(type, study);
            // With -x, a counter that loads and still has referrers means the entry was
            // re-created, so 0 is returned without cleanup.
            if (rc.load() && rc.referrers().hasMoreElements())
            {
                //study database entry has been recreated, so nothing should be done
                genLogger.syslog(6, "Reference counter late-release canceled: " + type + "/" + study + " has been re-created");
                return 0;
            }
            genLogger.syslog(6, "Reference counter late-release: " + type + "/" + study);
        }

        try(RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) 
        {
            // Looked up once and used for every file of the study.
            String dicomStorePath = CloudAccess.getDicomStorePath(study);
            
            List<String> fileNames = rdbc.oDB().enumerateFilenames(study);
            for (String fname : fileNames)
            {
                //remove the references
                ReferenceCounter.removeReference(rdbc.nativeDB(), "OBJECTFILE", study + "/" + fname, "database");

                //Check and delete objects from cloud 
                try
                {
                    int x = fname.indexOf('.');
                    // Same derivation as the object handler: text after the first dot, or the
                    // whole name if there is no dot.
                    String instanceUID = fname.substring(x + 1);
                   
                    CloudAccess cloud = new CloudAccess();
                    CloudDicomStore store = cloud.getDicomStoreForStudy(study, dicomStorePath);
                    if (store.checkInstanceExist(study, instanceUID))
                    {
                        String seriesUID = CloudDicomHelper.getObjectSeriesUID(store, study, instanceUID);

                        StringBuilder taskCmd = new StringBuilder(256);
                        taskCmd.append(Helper.convertPathForJavaTask(IMEnvBase.getEnv("CASES_HOME"))).append(".CleanupInstanceFromCloud");
                        taskCmd.append(" -o \"").append(instanceUID).append("\"");
                        taskCmd.append(" -s \"").append(study).append("\"");
                        taskCmd.append(" -e \"").append(seriesUID).append("\"");
                        taskCmd.append(" -g \"").append(dicomStorePath).append("\"");
                        String command = taskCmd.toString();
                        genLogger.syslog(6, "***Cleanup task command: " + command);
                        context.createChildTask("REMOVE_OBJECT", command);   
                    }
                }
                catch (Exception e)
                {
                    // A failure for one file is logged and the loop moves on; returnCode stays
                    // unchanged.
                    genLogger.syslog(3,
                                     "Creating CleanupInstanceFromCloud task failed: " + Helper.throwable2String(e));
                }
            }
        }
        catch (Throwable th)
        {
            genLogger.syslog(3, "Exception: " + Helper.throwable2String(th));
            // Covers failures from the connector or file enumeration; the STUDYDIR check below
            // still runs.
            returnCode = 1;
        }

        genLogger.syslog(7, "Check if STUDYDIR reference counter for " + study + " exists");
        ReferenceCounter rcDir = new ReferenceCounter("STUDYDIR", study);
        // A true result is logged as the STUDYDIR counter having already been gone, with the
        // directory released as well.
        if (rcDir.checkAndRelease()) {
            genLogger.syslog(6, "Releasing STUDYDB found the STUDYDIR reference counter of " + study + " already gone - released study directory, too");
        }

        return returnCode;
    } 
	
	protected String getDisplayName(Properties args)
	{	 
		return "Releases Study Database entry";
	}

	protected String getProperty(String property, Properties args)
	{
		// Shows the study ID, or "Unknown study" when none was given.
		if ("1PST".equals(property))
			return args.getProperty("study", "Unknown study");
		else
			return super.getProperty(property, args);
	}

	protected List<String> getResources(Properties args)
	{
		// Lists DB and REFCOUNT, without the DISK resource the object handler also requests.
		ArrayList<String> resources = new ArrayList<String>();
		resources.add("System.DB");
        resources.add("System.REFCOUNT");
		return resources;
	}

}
