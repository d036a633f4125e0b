/*
 * Builds the ISO image for one media once the DICOMDIR and viewer steps are ready. startTask looks
 * up the existing CREATE_ISO progress record and queues a delayed task with the Post collapse
 * type. performStep returns 0 at once if the ISO file exists. Otherwise it throws
 * MCSPendingException until isReady accepts both steps, then takes a per-media lock, checks again
 * and runs mkisofs over the media content directory. After a successful run, complete marks the
 * media done.
 */
package com.calretro.pacs.mcs.task;

import com.calretro.pacs.mcs.creator.LDSProgressItem;
import com.calretro.pacs.mcs.creator.MCSException;
import com.calretro.pacs.mcs.creator.MCSPendingException;
import com.calretro.pacs.mcs.creator.Media;
import com.calretro.pacs.mcs.creator.Step;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.taskd.Collapsible;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.taskd.TaskOption;
import mellevex.util.LockMgr;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;

public class CreateISO extends TaskBase implements Collapsible {

	static final String TASK_PRIORITY_ID = "MCS_CREATEISO";
	/**
	 * Steps that isReady must accept before the ISO is built.
	 */
	static EnumSet<Step> DEPENDENCIES = EnumSet.of(Step.CREATE_DICOMDIR, Step.PREPARE_VIEWER);
	/**
	 * Static, so one lock table is shared by every CreateISO instance in the JVM, keyed by media
	 * id.
	 */
	static final LockMgr LOCK_MANAGER = new LockMgr();

	public static void startTask(Session session, IMScriptContext context, String mediaId
		)throws MCSException {
		try {
			// No progress item is created here; the record id for this media's CREATE_ISO step is
			// looked up.
			String piId = LDSProgressItem.getRecordId(Step.CREATE_ISO, mediaId, "media", "");
			StringBuilder sbCmd = new StringBuilder(256);
			sbCmd.append(CreateISO.class.getCanonicalName());
			TaskOption.appendTo(sbCmd, MCSOption.MCSSTEP, piId);
			TaskOption.appendTo(sbCmd, MCSOption.MEDIA, mediaId);
			context.createChildTask(TASK_PRIORITY_ID, sbCmd.toString(), TaskType.JavaClass,
				new TimeType(TimeType.TimeMode.delay), TaskCollapseType.Post);
		}catch (MCSException mcsEx) {
			throw mcsEx;
		}catch (Throwable th) {
			throw new MCSException("Creating CreateISO task failed", th);
		}
	}

	public CreateISO() {
		super(Step.CREATE_ISO);
	}

	@Override
	void addOptions() {
	}


	@Override
	void setChildIDs(IMScriptContext context) {
	}


	@Override
	int performStep(TaskAttributes attr) throws MCSPendingException {
		try {
			String mediaId = attr.getMediaId();
			Media media = attr.getMedia();
			Path isoFile = media.getMediaFile();
			logger.debug("CreateISO called for " + isoFile);
			// Fast path without the lock: an existing file means an earlier run already produced
			// the image.
			if (Files.isRegularFile(isoFile)) {
				logger.debug("CreateISO " + isoFile + " already exists");
				return 0;
			}
			// The pending exception is rethrown by the catch below rather than becoming -1, so it
			// reaches the caller.
			if (!isReady(media, DEPENDENCIES))
				throw new MCSPendingException();
			logger.debug("CreateISO "+ isoFile + " LOCK");
			LOCK_MANAGER.lock(mediaId);
			try {
				// Checked again under the lock because another task for the same media may have
				// written the file while this one waited.
				if (Files.isRegularFile(isoFile)) {
					logger.debug("CreateISO " + isoFile + " already exists - inner");
					return 0;
				}
				// Any non-zero mkisofs exit code is reported as -1.
				return (0 == createIso(media.getContentDir(), isoFile)) ? 0 : -1;
			}finally {
				LOCK_MANAGER.release(mediaId);
				logger.debug("CreateISO "+ isoFile + " RELEASE");
			}
		}catch (MCSPendingException mcspEx) {
			throw mcspEx;
		}catch (Throwable th) {
			logger.catching(th);
			// Every other failure is logged and returned as -1, the same code as a failed mkisofs.
			return -1;
		}
	}


	int createIso(Path input, Path output) throws IOException, InterruptedException {
		logger.info("Creating ISO file");
		// Single-quote the output path so the shell treats it literally
		String quotedOutput = "'" + output.toString().replace("'", "'\\''") + "'";
		return execute(logger, input, "/bin/sh", "-c", "mkisofs -l -J -r -v -o " + quotedOutput + " ./");
	}
	
	@Override
	void complete(TaskAttributes attr)throws Exception {
		// Base completion runs first; media.done follows only if it does not throw.
		super.complete(attr);
		attr.getMedia().done(attr.getSession(), logger);
	}

	
	protected String getDisplayName(Properties args) {
		return "Creates ISO file from DICOM media content";
	}

	protected List<String> getResources(Properties args){
		ArrayList<String> resources = new ArrayList<>();
		resources.add("System.MCS.Media.ISO." + secureMediaId(getMediaId(args)));
		resources.add("System.CPU");
		resources.add("System.DISK");
		return resources;
	}

	public TaskDuplicate getDuplicateID(Properties args) {
		// One duplicate id per media, built from the sanitized media id.
		return new TaskDuplicate("MCS.CreateISO." + secureMediaId(getMediaId(args)), 0);
	}

}
