/*
 * Schedules and runs the conversion of one DICOM object onto a medium. startTask records a
 * scheduled progress item and encodes the media id, the progress item id, the object type, the
 * target file id, an optional PbR, an optional presentation-state subdirectory and the file name
 * as options of a child task. performStep reads these back, builds a bin/convert command line from
 * the media's compression and coercion settings, and runs it. When the step completes, a
 * WaitForPrepare task is started for the same media.
 */
package com.calretro.pacs.mcs.task;

import com.calretro.pacs.mcs.creator.LDSProgressItem;
import com.calretro.pacs.mcs.creator.MCSException;
import com.calretro.pacs.mcs.creator.Media;
import com.calretro.pacs.mcs.creator.Status;
import com.calretro.pacs.mcs.creator.Step;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskOption;
import mellevex.util.DcmObject;
import mellevex.util.DcmObjectType;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;

import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Task to prepare one individual object (image, SR, etc.) for media
 *
 * @see Step#PREPARE_OBJECT
 */
public class PrepareObject extends TaskBase {
	static final String TASK_PRIORITY_ID = "MCS_PREPARE_OBJECT";

	/**
	 * Creates and starts a task for converting a single object or presentation
	 * state. The task uses the <i>bin/convert</i> application with options
	 * corresponding to the media options. For presentation states an already
	 * converted file in the media's <i>psconv</i> directory is used as input
	 * if it exists.
	 *
	 * @param session
	 *            user's session
	 * @param context
	 *            context of a task
	 * @param mediaId
	 *            media id
	 * @param obj
	 *            particular object to process
	 * @param pbr
	 *            PbR file for conversion, can be <b>null</b>
	 * @param studyDirId
	 *            study directory id
	 * @throws MCSException
	 *             creation of the task is failed
	 */
	public static void startTask(Session session, IMScriptContext context, String mediaId,
								 DcmObject obj, String pbr, String studyDirId) throws MCSException {
		try {
			// The block keeps the progress item local so that only its record id leaves it. The
			// study and file name stored here as step and sub-step ids are what performStep later
			// reads back from its progress item.
			String piId;
			{
				LDSProgressItem lpi = new LDSProgressItem(session);
				lpi.setMediaId(mediaId);
				lpi.setStep(Step.PREPARE_OBJECT);
				lpi.setStepId(obj.getStudy());
				lpi.setSubStepId(obj.getFileName());
				lpi.setStatus(Status.SCHEDULED);
				lpi.setMaxScore(4);
				lpi.commit();
				piId = lpi.getRecordId();
			}

			// The media counter numbers the output file. For example, study directory id ST01,
			// type prefix P and counter 42 give ST01/P0000042; values above seven digits are not
			// truncated.
			int fileId = Media.getCounter(mediaId);
			StringBuilder sbCmd = new StringBuilder(256);
			sbCmd.append(PrepareObject.class.getCanonicalName());
			TaskOption.appendTo(sbCmd, MCSOption.MEDIA, mediaId);
			TaskOption.appendTo(sbCmd, MCSOption.MCSSTEP, piId);
			TaskOption.appendTo(sbCmd, MCSOption.OBJTYPE, obj.getType().name());
			TaskOption.appendTo(sbCmd, MCSOption.FILE_ID, String.format("%s/%s%07d", studyDirId, obj.getType().getPrefix(), fileId));
			if (pbr != null) {
				TaskOption.appendTo(sbCmd, MCSOption.PBR, pbr);
			}
			// PS_DIR is added only for presentation states that have a subdirectory. Without it,
			// performStep looks directly under psconv/<study>.
			if (obj.getType() == DcmObjectType.PRESENTATION_STATE
					&& obj.getPsSubDir() != null) {
				TaskOption.appendTo(sbCmd, MCSOption.PS_DIR, obj.getPsSubDir());
			}
			TaskOption.appendTo(sbCmd, MCSOption.FILE_NAME, obj.getFileName());
			context.createChildTask(TASK_PRIORITY_ID, sbCmd.toString());
		}
		catch(MCSException mcsEx) {
			// An MCSException is rethrown as is so it is not wrapped a second time; any other
			// throwable is wrapped.
			throw mcsEx;
		}
		catch(Throwable th) {
			throw new MCSException("Creating PrepareObject task failed", th);
		}
	}

	public PrepareObject() {
		super(Step.PREPARE_OBJECT);
	}

	@Override
	void addOptions() {
		options.add(MCSOption.OBJTYPE);
		options.add(MCSOption.FILE_ID);
		options.add(MCSOption.PBR);
		options.add(MCSOption.PS_DIR);
		options.add(MCSOption.FILE_NAME);
	}

	@Override
	void setChildIDs(IMScriptContext context) {
		context.setChildID("MCS_WAITPREPARE", 1);
	}

	@Override
	int performStep(TaskAttributes attr) {
		String pbr = attr.getArg(MCSOption.PBR.name());
		String fileId = attr.getArg(MCSOption.FILE_ID.name());
		// valueOf throws IllegalArgumentException for an unknown type name, and this line sits
		// outside the try, so that exception leaves performStep instead of returning 1.
		DcmObjectType objType = DcmObjectType.valueOf(attr.getArg(MCSOption.OBJTYPE.name()));

		String study = attr.getProgressItem().getStepId();
		String object = attr.getProgressItem().getSubStepId();
		Media media = attr.getMedia();
		try {
			String studyDir = StudyRepositoryWrapper.getLocation(Repository.DICOM, study);
			Vector<String> convertCmd = new Vector<String>();
			convertCmd.add(IMEnvBase.getEnv("UTILS_HOME")+"/bin/convert");
			if(media.getCompression().getCmdOption()!=null)
				convertCmd.add(media.getCompression().getCmdOption());
			if(media.getCompression().isFallBack())
				convertCmd.add("+fbe");
			if(pbr!=null) {
				// The +s flag is passed only together with a PbR file and only for included
				// reports.
				if(objType == DcmObjectType.REPORT_INCLUDE)
					convertCmd.add("+s");
				convertCmd.add("--pbr-file"); convertCmd.add(studyDir+"/"+pbr);
			}
			if(media.getCoercionRules()!=null) {
				convertCmd.add("--coerce"); convertCmd.add(media.getCoercionRules().toString());
			}
			// By default the input is the object's file in the study's DICOM repository directory.
			String inputFilePath = studyDir + "/" + object;
			if(objType == DcmObjectType.PRESENTATION_STATE) {
				String psSubDir = attr.getArg(MCSOption.PS_DIR.name());
				Path psFile = psSubDir==null
						? media.getMediaDir().resolve("psconv").resolve(study).resolve(object)
						: media.getMediaDir().resolve("psconv").resolve(study).resolve(psSubDir).resolve(object);
				// A pre-converted presentation state in the media's psconv tree replaces the
				// repository file only if it is a regular file, and symbolic links are not
				// followed.
				if(Files.isRegularFile(psFile, LinkOption.NOFOLLOW_LINKS))
					inputFilePath = psFile.toString();
			}
			convertCmd.add(inputFilePath);
			convertCmd.add(media.getContentPath(fileId).toString());
			logger.debug("cmd: " + String.join(" ", convertCmd));
			RunCommandResult res = Helper.runCommandEx(convertCmd.toArray(new String[convertCmd.size()]), null);
			// Return codes: 0 when convert succeeds, -1 when convert exits non-zero, and 1 when an
			// exception is caught below.
			if(res.getExitCode() == 0)
				return 0;
			else {
				logger.error("Preparing " + object + " failed");
				logger.error("Command: " + String.join(" ", convertCmd));
				if(res.getError() != null)
					logger.error(res.getError().replaceAll("\n", "<LF>"));
				return -1;
			}
		}
		catch(Throwable th) {
			logger.error("Preparing object failed");
			logger.catching(th);
			return 1;
		}
	}

	@Override
	void complete(TaskAttributes attr) throws Exception {
		super.complete(attr);
		// The base completion runs first, then the media's WaitForPrepare task is started.
		WaitForPrepare.startTask(attr.getSession(), attr.getContext(), attr.getMediaId());
	}

	protected String getDisplayName(Properties args) {
		return "Prepare object for a DICOM media";
	}

	protected List<String> getResources(Properties args) {
		ArrayList<String> resources = new ArrayList<String>();
		resources.add("System.MCS.PrepareObject");
		resources.add("System.CPU");
		resources.add("System.DISK");
		String fileName = args.getProperty(MCSOption.FILE_NAME.name());
		// The MEM resource is requested only for files the helper judges to need a lot of memory.
		// The file name comes from the FILE_NAME option set in startTask.
		if(Helper.needsLotsOfMemory(fileName))
			resources.add("System.MEM");
		return resources;
	}
}
