/*
 * Builds the ZIP archive for one media once the DICOMDIR and viewer steps are ready. startTask and
 * performStep follow the same pattern as the ISO task: look up the progress record, queue a
 * delayed Post-collapse task, return early if the file exists, throw MCSPendingException until
 * isReady passes, then lock per media and check again. createZip walks the content directory's top
 * level and zipFile recurses into subdirectories. Entry names are relative to the content
 * directory. After a successful run, complete marks the media done.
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

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CreateZIP extends TaskBase implements Collapsible {

	static final String TASK_PRIORITY_ID = "MCS_CREATEZIP";
	/**
	 * 8 × 1024 × 1024 = 8,388,608 bytes, allocated anew for each file added.
	 */
	static final int BUFFER_SIZE = 8 * 1024 * 1024;
	static EnumSet<Step> DEPENDENCIES = EnumSet.of(Step.CREATE_DICOMDIR, Step.PREPARE_VIEWER);
	/**
	 * A separate lock table from the ISO task, so building a ZIP and an ISO for the same media
	 * does not block.
	 */
	static final LockMgr LOCK_MANAGER = new LockMgr();


	public static void startTask(Session session, IMScriptContext context, String mediaId
		)throws MCSException {
		try {
			String piId = LDSProgressItem.getRecordId(Step.CREATE_ZIP, mediaId, "media", "");
			StringBuilder sbCmd = new StringBuilder(256);
			sbCmd.append(CreateZIP.class.getCanonicalName());
			TaskOption.appendTo(sbCmd, MCSOption.MCSSTEP, piId);
			TaskOption.appendTo(sbCmd, MCSOption.MEDIA, mediaId);
			context.createChildTask(TASK_PRIORITY_ID, sbCmd.toString(), TaskType.JavaClass,
				new TimeType(TimeType.TimeMode.delay), TaskCollapseType.Post);
		}catch (MCSException mcsEx) {
			throw mcsEx;
		}catch (Throwable th) {
			throw new MCSException("Creating CreateZIP task failed", th);
		}
	}

	public CreateZIP() {
		super(Step.CREATE_ZIP);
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
			Path zipFile = media.getMediaFile();
			logger.debug("CreateZIP called for " + zipFile);
			if (Files.isRegularFile(zipFile)) {
				logger.debug("CreateZIP " + zipFile + " already exists");
				return 0;
			}
			// Rethrown below, not turned into -1, so the caller sees the step as pending.
			if (!isReady(media, DEPENDENCIES))
				throw new MCSPendingException();
			logger.debug("CreateZIP " + zipFile + " LOCK");
			LOCK_MANAGER.lock(mediaId);
			try {
				// Checked again under the lock because another task may have finished the archive
				// while this one waited.
				if (Files.isRegularFile(zipFile)) {
					logger.debug("CreateZIP " + zipFile + " already exists - inner");
					return 0;
				}
				// Success is signalled only by not throwing; any exception reaches the outer catch
				// and gives -1.
				createZip(media.getContentDir(), zipFile);
			}finally {
				LOCK_MANAGER.release(mediaId);
				logger.debug("CreateZIP " + zipFile + " RELEASE");
			}
			return 0;
		}catch (MCSPendingException mcspEx) {
			throw mcspEx;
		}catch (Throwable th) {
			logger.catching(th);
			// Every non-pending failure, including I/O errors while zipping, ends here.
			return -1;
		}
	}


	void createZip(Path input, Path output) throws IOException {
		logger.debug("Create " + output + " from " + input);
		// Closing the ZipOutputStream at the end of this block writes the archive's central
		// directory, and the directory stream is closed as well.
		try (ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(output.toFile()));
			 DirectoryStream<Path> ds = Files.newDirectoryStream(input)) {
			for (Path path : ds) {
				// Top-level entries start from the bare file name, for example content/DICOMDIR
				// becomes the entry DICOMDIR.
				zipFile(path, path.getFileName(), zipOut);
			}
		}
	}

	void zipFile(Path fileToZip, Path relativePath, ZipOutputStream zipOut) throws IOException {
		logger.debug("Add file " + fileToZip + " [" + relativePath + "] to ZIP");
		if (Files.isDirectory(fileToZip)) {
			// A directory gets its own entry ending in '/', for example IMAGES/, closed at once
			// since it holds no data.
			zipOut.putNextEntry(new ZipEntry(relativePath.toString() + '/'));
			zipOut.closeEntry();
			try (DirectoryStream<Path> ds = Files.newDirectoryStream(fileToZip)) {
				for (Path path : ds)
					zipFile(path, relativePath.resolve(path.getFileName()), zipOut);
			}
		}else {
			try (FileInputStream fis = new FileInputStream(fileToZip.toFile())) {
				ZipEntry zipEntry = new ZipEntry(relativePath.toString());
				zipOut.putNextEntry(zipEntry);
				byte[] bytes = new byte[BUFFER_SIZE];
				int length;
				// read returns -1 only at end of file, which ends the loop.
				while ((length = fis.read(bytes)) >= 0) {
					// The entry is not closed here; ZipOutputStream closes it on the next
					// putNextEntry or when the stream closes.
					zipOut.write(bytes, 0, length);
				}
			}
		}
	}

	@Override
	void complete(TaskAttributes attr)throws Exception {
		super.complete(attr);
		// Runs only after the base completion has returned normally.
		attr.getMedia().done(attr.getSession(), logger);
	}

	
	protected String getDisplayName(Properties args) {
		return "Creates ZIP file from DICOM media content";
	}

	protected List<String> getResources(Properties args){
		ArrayList<String> resources = new ArrayList<>();
		// The per-media resource uses the sanitized media id, for example media M gives
		// System.MCS.Media.ZIP. followed by that id.
		resources.add("System.MCS.Media.ZIP." + secureMediaId(getMediaId(args)));
		resources.add("System.CPU");
		resources.add("System.DISK");
		return resources;
	}

	public TaskDuplicate getDuplicateID(Properties args) {
		return new TaskDuplicate("MCS.CreateZIP." + secureMediaId(getMediaId(args)), 0);
	}

}
