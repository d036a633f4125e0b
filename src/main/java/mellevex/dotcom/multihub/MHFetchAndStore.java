/*
 * Copies a study's objects, or one hub's late-object directory, from a remote hub into a local
 * download directory, then moves each new file into the image temp directory and schedules a
 * storescp registration task for it. The constructor picks the image temp directory, which is a
 * "tmp" folder on the study's own repository mount when that mount differs from the default DICOM
 * location and otherwise the IMAGE_TMP environment path. getFrom runs fetch and then store inside
 * a TempDir that deletes the download directory afterwards. store compares the fetched files with
 * the local study directory and with the object list from MHInfo, updating pendingObjects as it
 * goes.
 */
package mellevex.dotcom.multihub;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.rmisubstitute.RmiFileTransfer;
import com.calretro.rmisubstitute.param.FileResource;

import mellevex.exception.IMException;
import mellevex.exception.IMMultipleMountException;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.StudyToolbox;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.IMScriptContext;
import mellevex.util.DirectoryRemover;
import mellevex.util.Helper;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MHFetchAndStore {

	static Logger logger = LogManager.getLogger(MHFetchAndStore.class);
	
	Session session;
	IMScriptContext taskContext;
	String study;
	String hub;
	Path studyDir;
	Path hubTargetDir;
	/**
	 * Every known object name: the info file's object list plus each regular file in the local
	 * study directory, added by store; a fetched file whose name is in here is dropped.
	 */
	Set<String> allObjects;
	Path imageTempDir;
	/**
	 * Last path element of the study's repository mount when the temp dir was created there, else
	 * null; it is handed to the storescp registration task.
	 */
	String mount;
	/**
	 * Non-null only when the info file marks this hub as stored; fetch then reads this directory
	 * under the TMP environment instead of the repository study directory.
	 */
	String lateObjectDir;
	/**
	 * Starts as the info file's object list; store removes names found locally and adds back names
	 * it schedules plus PbR files it drops.
	 */
	Set<String> pendingObjects;
	
	/**
	 * Implements AutoCloseable so that try-with-resources removes the directory even when fetch or
	 * store throws; deletion can be switched off with setDeleteOnClose.
	 */
	static class TempDir implements AutoCloseable {
		Path path;
		boolean deleteOnClose;
		
		TempDir(Path p, boolean delete) {
			path = p;
			deleteOnClose = delete;
		}
		
		void setDeleteOnClose(boolean delete) {
			deleteOnClose = delete;
		}

		@Override
		public void close() throws IOException {
			if (deleteOnClose) {
				logger.debug("Removing temp dir " + path);
				(new DirectoryRemover()).remove(path, false);
			}
		}
	}

	
	/**
	 * hubInfo must already be loaded, because the late dir, stored flag and object list are read
	 * from it here. studyDir stays null if the repository has no location for the study, and store
	 * needs it.
	 */
	public MHFetchAndStore(Session tSession, IMScriptContext tTaskContext, String tStudy, String tHub, MHInfo hubInfo)  
			throws IMMultipleMountException 
	{
		session = tSession;
		taskContext = tTaskContext;
		study = tStudy;
		hub = tHub;
		lateObjectDir = null;
		if (hubInfo.isStored(hub)) 
			lateObjectDir = hubInfo.getLateDir(hub);
		
		String loc = StudyRepositoryWrapper.getLocation(Repository.DICOM, study);
		if (loc != null)
			studyDir = Paths.get(loc);
		
		String mountPath = RepositoryHandler.getMountPath(Repository.DICOM, study);
		logger.debug("RepositoryMountPath: " + mountPath);
		logger.debug("Repository         : " + Repository.DICOM.getLocation());
		// A tmp directory is created only when the study lives on a mount other than the
		// repository's default location; any failure there is logged and leads to the IMAGE_TMP
		// fallback below.
		if (mountPath != null && !mountPath.equals(Repository.DICOM.getLocation())) {
			Path mountDir = Paths.get(mountPath);
			Path tmpDir = mountDir.resolve("tmp");
			try {
				if (!Files.exists(tmpDir)) {
					Files.createDirectory(tmpDir);
				}
				imageTempDir = tmpDir;
				mount = mountDir.getFileName().toString();
			} catch (Throwable t) {
				logger.catching(t);
			}
		}
		if (imageTempDir == null) {
			imageTempDir = Paths.get(IMEnvBase.getEnv("IMAGE_TMP"));
			mount = null;
		}
		logger.debug("Image Temp Dir: " + imageTempDir);
		logger.debug("Repository mount: " + mount);
		pendingObjects = new TreeSet<>(hubInfo.getObjects());
		allObjects = new TreeSet<>(pendingObjects);
		// The download dir is named multihub.<hub>.<counter>, e.g. multihub.h2.17 for hub h2 if
		// the counter yields 17; the constructor does not create it, and the transfer in fetch
		// fills it.
		hubTargetDir = imageTempDir.resolve("multihub." + hub + "." + Helper.getCounter());
	}
	
	public Path getStudyDir() {
		return studyDir;
	}

	public Set<String> getPendingObjects() {
		return pendingObjects;
	}

	public boolean isLate() {
		return lateObjectDir != null;
	}
	
	public boolean isMain() {
		return lateObjectDir == null;
	}

	// Throws exception in case of copy/move file failure
	public void getFrom() 
			throws Exception 
	{
		// Remove temp dir on ANY return
		try (TempDir tmpDir = new TempDir(hubTargetDir, true)) {
			// fetch must run before store; closing tmpDir after both deletes hubTargetDir whether
			// they succeed or throw.
			fetch();
			store();
		}
	}
	
	void fetch() 
			throws Exception 
	{
		logger.debug("Fetch objects from " + hub + " to " + hubTargetDir);
		// Copy study directory from source to target
		FileResource fileResource;
		// A main transfer pulls the repository study directory, while a late transfer pulls
		// lateObjectDir relative to the TMP environment.
		if (lateObjectDir == null)
			fileResource = new FileResource.RepositoryFileResource(Repository.DICOM.getEnvName(), study);
		else
			fileResource = new FileResource.EnvRelativeFileResource("TMP", lateObjectDir);
		fileResource.setSourceDeviceResolver(new FileResource.DeviceIdResolver(hub));
		RmiFileTransfer.fetchResource(fileResource, true, hubTargetDir.toFile());
		logger.debug("Fetch complete: " + Files.exists(hubTargetDir) + "|" + Files.isDirectory(hubTargetDir));
	}
	
	/*
	 * Store is called after the transfer of files from source to target. 
	 * Fetched files already existing at the target are dropped.
	 */
	void store() 
			throws IOException, IMException
	{
		Path sourceTmpStudyDir;
		// The fetched tree holds one subdirectory named after the study, or after the last element
		// of lateObjectDir, e.g. "late/abc" gives hubTargetDir/abc.
		if (lateObjectDir == null) 
			sourceTmpStudyDir = hubTargetDir.resolve(study);
		else
			// latedir source dir is named after latedir in TMP env
			sourceTmpStudyDir = hubTargetDir.resolve(Paths.get(lateObjectDir).getFileName());

		// Fails before anything is logged or moved if the transfer produced no such directory.
		if (!Files.isDirectory(sourceTmpStudyDir))
			throw new IMException(sourceTmpStudyDir.toString() + " does not exist or is not a directory");
		StudyLogInfo logInfo = LogToolbox.loadStudyLogInfo(session, study);
		
		// The first pending objects loop to mark the ones, which already exist.
		if (lateObjectDir == null) 
			// Only for initially prepared multihub dirs, log the study
			MHUtils.logStoreStudy(session, logInfo, hub);
		boolean hasPbR = false;
		// For each regular file in the local study directory, remove it from pending, record it in
		// allObjects and note whether any name starts with "PbR.".
		try (DirectoryStream<Path> stream = Files.newDirectoryStream(studyDir)) {
			for (Path entry : stream) {
				if (!Files.isRegularFile(entry, LinkOption.NOFOLLOW_LINKS)) { 
					logger.info(entry.getFileName().toString() + " is not a regular file; skipping");
					continue;
				}
				String fileName = entry.getFileName().toString();
				pendingObjects.remove(fileName);
				allObjects.add(fileName);
				if (fileName.startsWith("PbR."))
					hasPbR = true;
			}
		}
		// The second pending objects loop to take decisions. 

		// Collect the files to store first, then store them in the next loop.
		List<Path> storeList = new LinkedList<>();
		try (DirectoryStream<Path> stream = Files.newDirectoryStream(sourceTmpStudyDir)) {
			for (Path entry : stream) {
				String fileName = entry.getFileName().toString();
				if (!Files.isRegularFile(entry, LinkOption.NOFOLLOW_LINKS)) { 
					logger.info(fileName + " is not a regular file; skipping");
					continue;
				}
				if (Files.isHidden(entry)) {
					logger.info(fileName + " is a hidden file; skipping");
					continue;
				}
				// E.g. if the local study already has "img5", a fetched "img5" is logged as
				// ignored, is not moved and stays out of pendingObjects.
				if (allObjects.contains(fileName)) {
					// Current variant: Drop
					logger.info("file already exists at target; dropping " + fileName);
					MHUtils.logIgnoreObject(session, logInfo, hub, fileName, "object already exists");
					// no addition to pending objects
					continue;
				}
				// Do not update PbR.* objects
				if (fileName.startsWith("PbR.") && hasPbR) {
					// hasPbR reflects only local files, so when the target has none, every fetched
					// PbR file is stored; when it has one, a fetched PbR file is dropped but still
					// counted as pending.
					logger.info("target already has a PbR; dropping " + fileName);
					MHUtils.logIgnoreObject(session, logInfo, hub, fileName, "target already has a PbR");
					// Add to pending objects
					pendingObjects.add(fileName);
					continue;
				}
				storeList.add(entry);
			}
		}
		
		// The first failure throws and stops the loop; files already moved keep their scheduled
		// tasks, and the rest are deleted along with the download directory when getFrom closes
		// it.
		for (Path entry : storeList) {
			store(entry, logInfo);
			pendingObjects.add(entry.getFileName().toString());
		}
		
	}
		
	/**
	 * Moves the file to imageTempDir as <study>_<name>, e.g. study "S1" and file "img5" give
	 * S1_img5, then schedules registration with only the bare file name, study and mount. Each
	 * failure is written to the study log and raised as IMException, and success is logged as a
	 * stored object.
	 */
	void store(Path object, StudyLogInfo logInfo) 
			throws IMException, IOException 
	{
		Path targetFile = imageTempDir.resolve(study + "_" + object.getFileName());
		logger.info("Debug moving " + object + " to " + targetFile);
		if (!Helper.renameTo(object.toFile(), targetFile.toFile())) {
			MHUtils.logErrorObject(session, logInfo, study, hub, "Moving to image temp dir failed");
			throw new IMException("Moving '" + object + "' to image tmp (" + imageTempDir + ") failed");
		}
		if (!StudyToolbox.startStorescpRegTask(taskContext, 
				study, object.getFileName().toString(), mount, null, null, 
				StudyToolbox.ReindexMode.OPT_NONE))
		{
			MHUtils.logErrorObject(session, logInfo, study, hub, "Starting StorescpReg task failed");
			throw new IMException("Starting StorescpReg task to store '" + object + "' failed");
		}
		MHUtils.logStoreObject(session, logInfo, hub, object.getFileName().toString());
	}

}
