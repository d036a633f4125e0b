/*
 * Handles an OBJECTFILE RELEASED event by deleting one object file of a study and spreading the
 * removal. parseArguments stores -t, -e and -i as type, event and id, and the flag -x as
 * check_existence. runCommand validates these and, with -x, rechecks the reference counter. It
 * then splits the id into study and file, deletes the file from the study's DICOM repository
 * directory and queues a CleanupObjectCommand for all replicas. Next it drops the file reference
 * from the STUDYDIR counter and schedules a delayed DcregUpdateStudy child task. For studies that
 * are not orders, it also starts a study synchronisation.
 */
package cases;

import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.services.settings.service.toolbox.DeviceSettingException;
import com.calretro.pacs.store.RegistrationDBConnector;
import com.calretro.pacs.wormhole.queue.CleanupObjectCommand;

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
 * Releases a DICOM object file (if no longer referenced). Handles "object file released" event.
 */
public class OnObjectFileReleased extends IMScript {
	/**
	 * @see mellevex.taskd.IMScript#parseArguments(String[], Properties)
	 */
	protected boolean parseArguments(String[] argv, Properties prpArgs) {
		if (argv == null)
			return false;

		boolean bReturn = true;
		try {
			// Only x is a flag; t, e and i each take an argument.
			GetOpt go = new GetOpt(argv, "t:e:i:x");

			String opt = null;
			while (null != (opt = go.getNextOption())) {
				if ("t".equals(opt))
					prpArgs.setProperty("type", go.getArgument());
				else if ("e".equals(opt))
					prpArgs.setProperty("event", go.getArgument());
				else if ("i".equals(opt))
					prpArgs.setProperty("id", go.getArgument());
				else if ("x".equals(opt))
					prpArgs.setProperty("check_existence", "true");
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
		String event = prpArgs.getProperty("event");
		String type = prpArgs.getProperty("type");
		String object = prpArgs.getProperty("id");
		boolean checkExistence = "true".equals(prpArgs.getProperty("check_existence"));

		// A wrong type or event, or a missing id, is logged but returns 0, so it does not count as
		// a failure.
		if (!("OBJECTFILE".equals(type) && "RELEASED".equals(event) && object != null)) {
			Helper.ERRORLOG("OnObjectFileReleased", "Invalid argument: Type: " + type + "; Event: " + event
					+ "; Object: " + object);
			return 0;
		}

		// If the counter cannot load or has no referrers, the deletion goes ahead.
		if (checkExistence) {
			ReferenceCounter rc = new ReferenceCounter(type, object);
			if (rc.load() && rc.referrers().hasMoreElements()) {
				Helper.INFOLOG(
						"Reference counter late-release canceled: " + type + "/" + object + " has been re-created");
				// The reference counter has been re-created in the meantime, so the file is kept.
				return 0;
			}
			Helper.INFOLOG("Reference counter late-release: " + type + "/" + object);
		}

		// The id must have the form study/file and is split at the first slash. For example,
		// 1.2.3/abc.dcm gives study 1.2.3 and file abc.dcm. An id with no slash is dropped with 0.
		int p = object.indexOf('/');
		if (p == -1) {
			Helper.ERRORLOG("OnObjectFileReleased", "Invalid object: " + object);
			return 0;
		}

		String study = object.substring(0, p);
		String file = object.substring(p + 1);
		String studyDir;
		try {
			// A null location ends the task with 0, while a multiple-mount error returns 1.
			studyDir = StudyRepositoryWrapper.getLocation(Repository.DICOM, study);
			if (studyDir == null) {
				Helper.ERRORLOG("OnObjectFileReleased", "Study directory does not exist: " + study);
				return 0;
			}
		} catch (IMMultipleMountException e) {
			Helper.ERRORLOG("OnObjectFileReleased: repository error for " + study + ": " + e.getMessage());
			return 1;
		}

		// Read before anything is removed; it later decides whether synchronisation starts.
		boolean isOrder = StudyToolbox.isOrder(study);

		File f = new File(studyDir + "/" + file);
		// A file that is already gone is not an error, so a repeated run still reaches the cleanup
		// steps. Only a failed delete returns 1.
		if (f.exists()) {
			if (!f.delete()) {
				Helper.ERRORLOG("OnObjectFileReleased",
						"Object file could not be deleted: " + studyDir + "/" + file);
				return 1;
			}
		}

		try {
			// Queued after the local delete and before the reference removal. A settings error
			// returns 1, with the local file already deleted.
			new CleanupObjectCommand(study, file).queueForAll();
		} catch (DeviceSettingException e) {
			Helper.ERRORLOG("OnObjectFileReleased",
					"Queuing CleanupObject at replica servers failed: " + Helper.throwable2String(e));
			return 1;
		}

		// The try-with-resources closes the connector on every path, including the early return of
		// 1.
		try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) {
			if (!ReferenceCounter.removeReference(rdbc.nativeDB(), "STUDYDIR", study, "file")) {
				Helper.ERRORLOG("OnObjectFileReleased", "Removing " + file + " reference from STUDYDIR/" + study
						+ " failed");
				return 1;
			}
		}

		// The study UID is quoted in the command line. The child task runs DcregUpdateStudy in
		// delay mode after the reference is gone.
		String cmd = "cases.DcregUpdateStudy -s \"" + study + "\" -d";
		context.createChildTask("DCREGUPDATESTUDY", cmd, TaskType.JavaClass, new TimeType(TimeType.TimeMode.delay));

		if (!isOrder)
			StudySynchronizer.startTask(context, study, true);

		return 0;
	}

	protected String toPrintString(Properties args) {
		String type = args.getProperty("type", "-");
		String event = args.getProperty("event", "-");
		String object = args.getProperty("id", "-");
		return "Handles 'object file released' event: Type: " + type + "; Event: " + event + "; object: " + object;
	}

	protected String getDisplayName(Properties args) {
		return "Releases object file";
	}

	protected String getProperty(String property, Properties args) {
		if ("1PST".equals(property)) {
			String object = args.getProperty("id");
			String study = null;
			try {
				int p = object.indexOf('/');
				// Requiring p > 0 also rejects an id that starts with '/'. A null id throws inside
				// the try and falls back to 'Unknown study'.
				if (p > 0) {
					study = object.substring(0, p);
				}
			} catch (Throwable e) {
				// ignore
			}
			return study == null ? "Unknown study" : study;
		} else
			return super.getProperty(property, args);
	}

	/**
	 * Builds a new three-element list on each call, naming the disk, database and
	 * reference-counter resources.
	 */
	protected List<String> getResources(Properties args) {
		List<String> resources = new ArrayList<String>();
		resources.add("System.DISK");
		resources.add("System.DB");
		resources.add("System.REFCOUNT");
		return resources;
	}
}
