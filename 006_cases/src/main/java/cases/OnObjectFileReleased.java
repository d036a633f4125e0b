/*
 * Handles the release of an OBJECTFILE reference counter by deleting the object file that belongs
 * to it. parseArguments stores the -t, -e, -i and -x options as properties. runCommand checks them
 * and, with -x, stops if the counter has referrers again. It then deletes the file from the
 * study's DICOM directory, queues a cleanup command for the replica servers and drops the "file"
 * reference from the study's STUDYDIR counter. Finally it updates the study-on-object table and,
 * unless the study is an order, starts a study synchronization task.
 */
package cases;

import com.calretro.pacs.services.settings.service.toolbox.DeviceSettingException;
import com.calretro.pacs.store.RegistrationDBConnector;
import com.calretro.pacs.wormhole.queue.CleanupObjectCommand;

import mellevex.dicom.RegisterDicomFile;
import mellevex.dotcom.StudySynchronizer;
import mellevex.exception.IMMultipleMountException;
import mellevex.jsputil.StudyToolbox;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Task handler for the RELEASED event of an OBJECTFILE reference counter.
 */
public class OnObjectFileReleased extends IMScript {

	/**
	 * Returns false for a null argv, an option other than t, e, i or x, a GetOpt error, or any
	 * Throwable. The -x option calls no getArgument and simply sets a flag.
	 */
	protected boolean parseArguments(String[] argv, Properties prpArgs) {
		if(null==argv)
			return false;

		boolean bReturn = true;
		try {
			GetOpt go = new GetOpt(argv, "t:e:i:x");
			String opt = null;
			while ( null != (opt=go.getNextOption())) {
				if ("t".equals(opt)) {
					prpArgs.setProperty("type", go.getArgument());
				}
				else if ("e".equals(opt)) {
					prpArgs.setProperty("event", go.getArgument());
				}
				else if ("i".equals(opt)) {
					prpArgs.setProperty("id", go.getArgument());
				}
				else if ("x".equals(opt)) {
					prpArgs.setProperty("check_existence", "true");
				}
				else {
					bReturn = false;
				}
			}
			// A GetOpt error found after the loop fails the parse even when every option it read
			// was recognised.
			if ( 0 != go.getError() )
				bReturn = false;
		}
		catch (Throwable th) {
			bReturn = false;
		}
		return bReturn;
	}

	protected int runCommand(Properties prpArgs, int retry,
			IMScriptContext context) {

		String event = prpArgs.getProperty("event");
		String type = prpArgs.getProperty("type");
		String object = prpArgs.getProperty("id");

		boolean checkExistence = "true".equals(prpArgs.getProperty("check_existence"));
		
		// A wrong type, a wrong event or a missing id is logged and returned as 0, the same code
		// as a successful release.
		if ( ! ("OBJECTFILE".equals(type) && "RELEASED".equals(event) && object != null)) {
			Helper.ERRORLOG("OnObjectFileReleased", "Invalid argument: Type: " + type + "; Event: " + event +
							"; Object: " + object);
			return 0;
		}

		// In a late release the counter is loaded again first. If it exists and has at least one
		// referrer, the file is in use once more and must not be deleted.
		if (checkExistence) {
			var rc = new ReferenceCounter(type, object);

			if (rc.load() && rc.referrers().hasMoreElements()) {
				Helper.INFOLOG("Reference counter late-release canceled: " + type + "/" + object + " has been re-created");
				return 0;
			}

			Helper.INFOLOG("Reference counter late-release: " + type + "/" + object);
		}

		// The id must have the form study/file and is split at the first slash. For example,
		// "S1/sub/a.dcm" gives study "S1" and file "sub/a.dcm".
		int p = object.indexOf('/');
		if(p == -1) {
			Helper.ERRORLOG("OnObjectFileReleased", "Invalid object: " + object);
			return 0;
		}
		String study = object.substring(0, p);
		String file = object.substring(p + 1);

		String studyDir;
		try {
			// A missing DICOM location is logged and returns 0, but a multiple-mount exception
			// returns 1.
			studyDir = StudyRepositoryWrapper.getLocation(Repository.DICOM, study);
			if (studyDir == null) {
				Helper.ERRORLOG("OnObjectFileReleased", "Study directory does not exist: " + study);
				return 0;
			}
		} catch (IMMultipleMountException e) {
			Helper.ERRORLOG("OnObjectFileReleased: repository error for " + study + ": " + e.getMessage());
			return 1;
		}
		// The order status is read before anything is deleted, and it is used only to decide
		// whether the synchronization at the end runs.
		boolean isOrder = StudyToolbox.isOrder(study);
		
		File f = new File(studyDir + "/" + file);
		// A file that no longer exists counts as deleted. Only a failed delete of an existing file
		// returns 1, and it does so before replicas or counters are touched.
		if (f.exists() && !f.delete()) {
			Helper.ERRORLOG("OnObjectFileReleased", "Object file could not be deleted: " + studyDir + "/" + file);
			return 1;
		}
		// notify replica servers
		try {
			var command = new CleanupObjectCommand(study, file);
			command.queueForAll();
		} catch (DeviceSettingException e) {
			Helper.ERRORLOG("OnObjectFileReleased", "Queuing CleanupObject at replica servers failed: " + Helper.throwable2String(e));
			return 1;
		}
		// Try-with-resources closes the connector even on the early return 1 below.
		try (var rdbc = RegistrationDBConnector.instance()) {
			// update reference counter for the study directory
			if (!ReferenceCounter.removeReference(rdbc.nativeDB(), "STUDYDIR", study, "file")) {
				Helper.ERRORLOG("OnObjectFileReleased", "Removing " + file + " reference from STUDYDIR/" + study + " failed");
				return 1;
			}
			RegisterDicomFile.updateStudyOnObjectTable(rdbc, null, study);
		}
		if (!isOrder) {
			StudySynchronizer.startTask(context, study, true);
		}

		return 0;
	}

	protected String toPrintString(Properties args) {
		String type = args.getProperty("type", "-");
		String event = args.getProperty("event", "-");
		String object = args.getProperty("id", "-");
		return "Handles 'object file released' event: Type: " + type + "; Event: " + event +
				"; object: " + object;

	}

	@Override
	protected String getDisplayName(Properties args) {
		return "Releases object file";
	}

	/**
	 * For logging purpose.
	 * Available arguments: "1PST"
	 *
	 * @param property  "1PST" is replaced by the study part of the property "id" of args, if available
	 *
	 */
	@Override
	protected String getProperty(String property, Properties args)
	{
		if("1PST".equals(property)) {
			String object = args.getProperty("id");
			String study = null;
			try {
				int p = object.indexOf('/');
				if(p > 0) {
					study = object.substring(0, p);
				}
			} catch (Throwable e) {
			}
			return study == null ? "Unknown study" : study;
		}

		return super.getProperty( property, args);
	}
	
	@Override
    protected List<String> getResources(Properties args) {
        var resources = new ArrayList<String>();
        resources.add("System.DISK");
        resources.add("System.DB");
        resources.add("System.REFCOUNT");
        return resources;
	}

}
