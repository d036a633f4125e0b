/*
 * Records one presentation-state object as a scheduled progress item and queues a task that runs
 * an external converter on it; the task then queues a PrepareObject task for each converted file.
 * startTask stores the study as the progress item's step id and the file name as its sub-step id,
 * and performStep reads them back from there. The media id, progress-item id, study directory id
 * and optional PBR travel as task options. If the converter exits non-zero, the original file is
 * queued unconverted instead. performStep returns 0 on success and 1 when any exception escapes.
 */
package com.calretro.pacs.mcs.task;

import com.calretro.pacs.mcs.creator.LDSProgressItem;
import com.calretro.pacs.mcs.creator.MCSException;
import com.calretro.pacs.mcs.creator.Media;
import com.calretro.pacs.mcs.creator.Status;
import com.calretro.pacs.mcs.creator.Step;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnv;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskOption;
import mellevex.util.DcmObject;
import mellevex.util.DcmObjectType;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ConvertPS extends TaskBase {

	static final String TASK_PRIORITY_ID = "MCS_CONVERT_PS";
	/**
	 * Converter output goes to mediaDir/psconv/<study>/<psFile>/, so each source file gets its own
	 * folder.
	 */
	public static final String PS_CONV_DIR_NAME = "psconv";

	public static void startTask(
		Session session, IMScriptContext context, String mediaId, DcmObject obj, String pbr, String studyDirId
		)throws MCSException {
		try {
			LDSProgressItem lpi = new LDSProgressItem(session);
			lpi.setMediaId(mediaId);
			lpi.setStep(Step.CONVERT_PS);
			lpi.setStepId(obj.getStudy());
			lpi.setSubStepId(obj.getFileName());
			lpi.setStatus(Status.SCHEDULED);
			lpi.setMaxScore(5);
			// The record id read on the next line is taken only after commit, and the queued task
			// locates its progress item by that id.
			lpi.commit();
			final String piId = lpi.getRecordId();

			StringBuilder sbCmd = new StringBuilder(256);
			sbCmd.append(ConvertPS.class.getCanonicalName());
			TaskOption.appendTo(sbCmd, MCSOption.MEDIA, mediaId);
			TaskOption.appendTo(sbCmd, MCSOption.MCSSTEP, piId);
			TaskOption.appendTo(sbCmd, MCSOption.STUDY_DIR_ID, studyDirId);
			// PBR is appended only when non-null, so the option is absent rather than empty.
			if (pbr != null)
				TaskOption.appendTo(sbCmd, MCSOption.PBR, pbr);
			context.createChildTask(TASK_PRIORITY_ID, sbCmd.toString());
		}catch (MCSException mcsEx) {
			throw mcsEx;
		}catch (Throwable th) {
			throw new MCSException("Creating ConvertPS task failed", th);
		}
	}

	public ConvertPS() {
		super(Step.CONVERT_PS);
	}

	@Override
	void addOptions() {
		// Adds the two task-specific options that startTask writes to the command line.
		options.add(MCSOption.STUDY_DIR_ID);
		options.add(MCSOption.PBR);
	}


	@Override
	void setChildIDs(IMScriptContext context) {
		context.setChildID("MCS_PREPARE_OBJECT", 1);
	}


	@Override
	int performStep(TaskAttributes attr) {
		String pbr = attr.getArg(MCSOption.PBR.name());
		String studyDirId = attr.getArg(MCSOption.STUDY_DIR_ID.name());
		String study = attr.getProgressItem().getStepId();
		String psFile = attr.getProgressItem().getSubStepId();
		String mediaId = attr.getMediaId();
		Media media = attr.getMedia();
		try {
			String studyDir = StudyRepositoryWrapper.getLocation(Repository.DICOM, study);
			Path studyDirPath = Paths.get(studyDir);
			// Example: media dir /m, study S, file a.ps gives /m/psconv/S/a.ps, a directory named
			// after the file.
			Path convDir = media.getMediaDir().resolve(PS_CONV_DIR_NAME).resolve(study).resolve(psFile);
			// Creates missing parents and does not fail if the directory already exists from an
			// earlier run.
			Files.createDirectories(convDir);
			// The output path ends in '/' so the converter is handed a directory rather than a
			// file name.
			String [] cmd = {
				IMEnv.getEnv("SR_HOME") + "/bin/convPS",
				"-f", studyDir + '/' + psFile,
				"-o", convDir.toString() + '/',
				"-i", "-x"
			};
			logger.debug("cmd: " + String.join(" ", cmd));
			RunCommandResult res = Helper.runCommandEx(cmd, null);
			boolean isOK = false;
			if (res.getExitCode() == 0) {
				try (DirectoryStream<Path> ds = Files.newDirectoryStream(convDir)) {
					if (ds != null) {
						for (Path path : ds) {
							Path fnamePath = path.getFileName();
							// Output whose name matches an existing file in the study directory is
							// skipped, except a file named exactly psFile, which is still queued.
							if (Files.isRegularFile(studyDirPath.resolve(fnamePath)) && !psFile.equals(fnamePath.toString())) {
								logger.debug("Converted PS object " + path.getFileName() + " also resides in the study directory; skipping");
							}else {
								if (Files.isRegularFile(path)) {
									// The last argument records psFile as the source object; the
									// fallback below passes null there.
									DcmObject obj = new DcmObject(study, fnamePath.toString(), DcmObjectType.PRESENTATION_STATE, psFile);
									PrepareObject.startTask(attr.getSession(), attr.getContext(), mediaId, obj, pbr, studyDirId);
								}
							}
						}
						// Set even when the converter produced no files, so an empty output
						// directory does not trigger the fallback.
						isOK = true;
					}
				}
			}
			// Reached only when the converter exited non-zero; the original file is queued as is.
			if (!isOK) {
				DcmObject obj = new DcmObject(study, psFile, DcmObjectType.PRESENTATION_STATE, null);
				PrepareObject.startTask(attr.getSession(), attr.getContext(), mediaId, obj, pbr, studyDirId);
			}
		}catch (Throwable th) {
			logger.error("Converting presentation state failed");
			logger.catching(th);
			return 1;
		}
		return 0;
	}

	protected String getDisplayName(Properties args) {
		return "Convert private PS objects to DICOM compliant PS for media";
	}

	protected List<String> getResources(Properties args){
		ArrayList<String> resources = new ArrayList<>();
		resources.add("System.MCS.ConvertPS");
		return resources;
	}

}
