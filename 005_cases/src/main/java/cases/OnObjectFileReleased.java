/*
 * Handles a released OBJECTFILE event for an object ID of the form "study/file". parseArguments
 * turns the -t, -e, -i and -x options into Properties keys, which runCommand then reads.
 * runCommand may first cancel if the object's reference counter has referrers again. It then
 * records the study's cloud store path in the meta directory and starts a child task to delete the
 * instance from the cloud store if it is there. After that it queues replica cleanup, drops the
 * file's STUDYDIR reference, updates the object table, and starts synchronization for studies that
 * are not orders.
 */
package cases;

import com.calretro.cloud.pacs.CloudAccess;
import com.calretro.cloud.pacs.CloudDicomHelper;
import com.calretro.cloud.pacs.CloudDicomStore;
import com.calretro.pacs.services.settings.service.toolbox.DeviceSettingException;
import com.calretro.pacs.store.RegistrationDBConnector;
import com.calretro.pacs.wormhole.queue.CleanupObjectCommand;

import mellevex.dicom.RegisterDicomFile;
import mellevex.dotcom.StudySynchronizer;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.StudyToolbox;
import mellevex.meta.Meta;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** Releases the object file:
 * 1: if the object still exists in the cloud DICOM store, start a task to remove it there
 * 2: queue the cleanup of the object at the replica servers
 * 3: remove the file reference from the STUDYDIR reference counter and update the study's object table entry
 * 4: unless the study is an order, start the study synchronization
 * */

public class OnObjectFileReleased extends IMScript
{
    
	/**
	 * Option string "t:e:i:x": t, e and i take an argument, and x is a flag stored as
	 * check_existence="true". A null argv, an unknown option, a GetOpt error or any thrown
	 * exception gives false. Example: {"-t","OBJECTFILE","-e","RELEASED","-i","S1/img.1.2"} sets
	 * type, event and id.
	 */
	protected boolean parseArguments(String[] argv, Properties prpArgs)
	{
		if (argv == null) return false;

		boolean bReturn = true;

		try {
			GetOpt go = new GetOpt(argv, "t:e:i:x");

			String opt = null;
			while( null != (opt = go.getNextOption()) )
			{
				if( "t".equals(opt) ) // type
					prpArgs.setProperty("type", go.getArgument());
				else if( "e".equals(opt) ) // event
					prpArgs.setProperty("event", go.getArgument());
				else if( "i".equals(opt) ) // ID
					prpArgs.setProperty("id", go.getArgument());
                else if ("x".equals(opt) ) //existence check
                    prpArgs.setProperty("check_existence", "true");
				else
					bReturn = false;
			}

			// Checked after the loop, so a parse error that does not surface as an unmatched
			// option still fails the whole call.
			if( 0 != go.getError() )
				bReturn = false;
		} catch (Throwable th) {
			bReturn = false;
		}

		return bReturn;
	}

	/**
	 * Steps run in a fixed order, and a failure at the cloud, replica or reference step returns 1
	 * before any later step runs. Invalid input returns 0.
	 */
	protected int runCommand(Properties prpArgs, int retry, IMScriptContext context)
	{
		String event = prpArgs.getProperty("event");
		String type  = prpArgs.getProperty("type");
		String object = prpArgs.getProperty("id");
        boolean checkExistence = "true".equals(prpArgs.getProperty("check_existence"));

		if ("OBJECTFILE".equals(type) && "RELEASED".equals(event) && object != null)
        {
            if (checkExistence)
            {
                // check whether the reference counter is still not referred
                ReferenceCounter rc = new ReferenceCounter(type, object);
                // With -x this is a late release: if the counter loads and has any referrer, the
                // file was re-created, so nothing is cleaned up and 0 is returned.
                if (rc.load() && rc.referrers().hasMoreElements())
                {
                    //object file has been recreated, so nothing should be done
                    Helper.INFOLOG("Reference counter late-release canceled: " + type + "/" + object + " has been re-created");
                    return 0;
                }
                Helper.INFOLOG("Reference counter late-release: " + type + "/" + object);
            }

            // Splits at the first slash: "S1/img.1.2" gives study "S1" and file "img.1.2". An ID
            // without a slash is logged and treated as done (0).
            int p = object.indexOf('/');

            if (p == -1) 
            {
                Helper.ERRORLOG("OnObjectFileReleased", "Invalid object: " + object);
                return 0; //we do nothing
            }

            String study = object.substring(0, p);
            String file =  object.substring(p+1);
            boolean isOrder = StudyToolbox.isOrder(study);
            String dicomStorePath = CloudAccess.getDicomStorePath(study);

            //if the meta file exists and a store path is known,
            //write the store path into the meta directory
            Meta meta = Meta.getMeta(study, false);

            // Overwrites the file "dicomstore" in the meta location with StorePath="<path>". A
            // write failure is only logged and processing continues.
            if (meta.exists() && !dicomStorePath.isEmpty() && study != null && !study.isEmpty())
            {
                File obsoleteFile = new File(meta.getLocation() + "/dicomstore");
                try (FileWriter writer = new FileWriter(obsoleteFile))
                {
                    String tempPath = "StorePath=\"" + dicomStorePath + "\"";
                    writer.write(tempPath);
                }
                catch (Exception e)
                {
                    Helper.ERRORLOG("OnObjectFileReleased",
                    "Error in meta file write" + e.getMessage());
                }
            }

            //if DICOM Store has this instance, create task to remove the
			//DICOM store object
            try
            {
                // The instance UID is everything after the first dot of the file name: "img.1.2.3"
                // gives "1.2.3". With no dot, indexOf returns -1, so the whole name is used.
                int x = file.indexOf('.');
                String instanceUID = file.substring(x + 1);

                CloudAccess cloud = new CloudAccess();

                //if no store path is known, take it from the meta file
                if (dicomStorePath.isEmpty())
                {
                    // Only used when the path lookup above returned empty; the resulting path also
                    // goes to the object table update further down.
                    dicomStorePath = cloud.getStorePathFromMeta(study);
                }

                CloudDicomStore store = cloud.getDicomStoreForStudy(study, dicomStorePath);

                // A cleanup task is created only when the store reports the instance. The command
                // names CleanupInstanceFromCloud under CASES_HOME and passes instance, study,
                // series and store path as quoted -o, -s, -e and -g arguments.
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
            
                    context.createChildTask("REMOVE_OBJECT", command);   
                }
            } 
            catch (Exception e)
            {
                Helper.ERRORLOG("OnObjectFileReleased",
                        "Creating CleanupInstanceFromCloud task failed: " + Helper.throwable2String(e));
                // Any exception while checking the store or creating the task stops here, so
                // replica cleanup and reference removal are skipped.
                return 1;
            }


            /**
             * Queue the CleanupObject command at the replica
             * servers.
             */
            try
            {
                CleanupObjectCommand cmd = new CleanupObjectCommand(study, file);
                // Only DeviceSettingException is caught and turned into return 1; other exceptions
                // leave runCommand uncaught.
                cmd.queueForAll();
            }
            catch (DeviceSettingException dse)
            {
                Helper.ERRORLOG("OnObjectFileReleased",
                                "Queuing CleanupObject at replica servers failed: " + Helper.throwable2String(dse));
                return 1;
            }

            // The connector is closed when the block ends. The referrer named "file" is removed
            // from the study's STUDYDIR counter, and if that fails the object table is left
            // untouched and no synchronization starts.
            try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance())
            {
                //removing the file reference from the study directory
                if (!ReferenceCounter.removeReference(rdbc.nativeDB(), "STUDYDIR", study, "file"))
                {
                    Helper.ERRORLOG("OnObjectFileReleased",
                                    "Removing " + file + " reference from STUDYDIR/" + study + " failed");
                    return 1;
                }

                RegisterDicomFile.updateStudyOnObjectTable(rdbc,
                                                            null,
                                                            study,
                                                            dicomStorePath);

            }

			//synchronize the study unless it is an order
            if (!isOrder)
            {
                // Reached only after the database steps above succeeded.
                StudySynchronizer.startTask(context, study, true);
            }
            return 0;
        }
        else
        {
            // Any other type or event, or a missing id, is logged and returns 0.
            Helper.ERRORLOG("OnObjectFileReleased",
                            "Invalid argument: " +
                            "Type: " + type + "; " +
                            "Event: " + event + "; " +
                            "Object: " + object);
            return 0;
        }
	}

	/**
	 * Missing arguments are shown as "-".
	 */
	protected String toPrintString(Properties args)
	{
        String type  = args.getProperty("type", "-");
        String event = args.getProperty("event", "-");
        String object = args.getProperty("id", "-");

        return "Handles '" + "object file released" + "' event: " +
        "Type: " + type + "; " +
        "Event: " + event + "; "+
        "object: " + object;
	}

    protected String getDisplayName(Properties args)
    {
		return "Releases object file";
	}

	protected String getProperty(String property, Properties args)
	{
		// The displayed name is the study part of the object ID
		if ("1PST".equals(property))
		{
			String object = args.getProperty("id");
			String study = null;
            try { 
				int p = object.indexOf('/');
                // Requires p > 0, so an ID with no slash or a leading slash yields "Unknown
                // study". A null id throws inside the try and gives the same result.
                if (p > 0) study = object.substring(0, p);
            } catch (Throwable th) {}
			return study == null ? "Unknown study" : study;
		}
		else
			return super.getProperty(property, args);
	}

	/**
	 * Builds a new list of three fixed resource names on each call.
	 */
	protected List<String> getResources(Properties args)
	{
		ArrayList<String> resources = new ArrayList<String>();

        resources.add("System.DISK");
        resources.add("System.DB");
        resources.add("System.REFCOUNT");

		return resources;
	}

}
