/*
 * Registers one stored object file by building a cases.StorescpReg command line from the
 * setter-filled fields. Before it runs that command, it takes reference counts in the registration
 * database and, when not reindexing, moves the temp file into the repository. The command then
 * either runs in-process (DIRECT, DIRECT_OR_TASK) or is scheduled as a task; DIRECT_OR_TASK falls
 * back to scheduling when the in-process run fails. RefCounters removes every reference it added
 * when the try block closes, unless detach was called after a success, so references outlive the
 * call only once the work has been taken on. The remote path copies the same fields into a
 * StorescpRegRequest and sends it over the gRPC stub.
 */
package com.calretro.pacs.intracom.cmds;

import cases.StorescpReg;

import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.intracom.frmw.ICCommand;
import com.calretro.pacs.intracom.generated.ICRegMode;
import com.calretro.pacs.intracom.generated.ICRunMode;
import com.calretro.pacs.intracom.generated.IntraComGrpc;
import com.calretro.pacs.intracom.generated.ScriptContext;
import com.calretro.pacs.intracom.generated.StorescpRegRequest;
import com.calretro.pacs.intracom.generated.StorescpRegResponse;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.store.ActiveStudyMgr;
import com.calretro.pacs.store.NativeConnection;
import com.calretro.pacs.store.RegistrationDBConnector;

import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMScript;
import mellevex.util.CreateTaskFile;
import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;

import java.io.Closeable;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StartStorescpReg extends ICCommand<Boolean> {

	static Logger logger = LogManager.getLogger(StartStorescpReg.class);

	String study;
	String file;
	/**
	 * NONE marks a freshly stored file: the local path then takes an extra STORESCPREG reference
	 * and renames tempFile into place, and no reindex flag is added.
	 */
	ICRegMode reindexMode = ICRegMode.NONE;
	String tempFile;
	String mount;
	String hash;
	/**
	 * TASK adds no -d flag and goes straight to scheduling.
	 */
	ICRunMode runMode = ICRunMode.TASK;
	boolean doubleCheck = false;
	boolean fromObsolete = false;
	boolean pixels = false;
	boolean editChanges = false;
	String studyDate;
	String senderDevice;
	String senderIP;
	String senderAE;
	String delta;
	String jobId;
	String subJobId;
	String childId;
	String jobInfo;
	int relativePriority = 0;
	boolean wormhole = false;

	public void setStudy(String study) {
		this.study = study;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public void setReindexMode(ICRegMode reindexMode) {
		this.reindexMode = reindexMode;
	}

	public void setTempFile(String tempFile) {
		this.tempFile = tempFile;
	}

	public void setMount(String mount) {
		this.mount = mount;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public void setRunMode(ICRunMode runMode) {
		this.runMode = runMode;
	}

	public void setDoubleCheck(boolean doubleCheck) {
		this.doubleCheck = doubleCheck;
	}

	public void setFromObsolete(boolean fromObsolete) {
		this.fromObsolete = fromObsolete;
	}

	public void setPixels(boolean pixels) {
		this.pixels = pixels;
	}

	public void setEditChanges(boolean editChanges) {
		this.editChanges = editChanges;
	}

	public void setStudyDate(String studyDate) {
		this.studyDate = studyDate;
	}

	public void setSenderDevice(String senderDevice) {
		this.senderDevice = senderDevice;
	}

	public void setSenderIP(String senderIP) {
		this.senderIP = senderIP;
	}

	public void setSenderAE(String senderAE) {
		this.senderAE = senderAE;
	}

	public void setDelta(String delta) {
		this.delta = delta;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public void setSubJobId(String subJobId) {
		this.subJobId = subJobId;
	}

	public void setChildId(String childId) {
		this.childId = childId;
	}

	public void setJobInfo(String jobInfo) {
		this.jobInfo = jobInfo;
	}

	public void setRelativePriority(int relativePriority) {
		this.relativePriority = relativePriority;
	}

	public void setWormhole(boolean wormhole) {
		this.wormhole = wormhole;
	}

	/**
	 * Holds one reference for a (type, id, referrer) triple; close removes it only if addRef
	 * succeeded and detach has not been called since.
	 */
	static class RefCounter implements Closeable {

		NativeConnection nConn = null;
		boolean refAdded = false;
		String type;
		String id;
		String referrer;

		RefCounter(NativeConnection nConn, String type, String id, String referrer) {
			this.nConn = nConn;
			this.type = type;
			this.id = id;
			this.referrer = referrer;
		}

		boolean addRef() {
			logger.debug("add reference " + type + "|" + id + "|" + referrer);
			// Records whether the add succeeded, so a failed add is never removed on close.
			return refAdded = ReferenceCounter.addReference(nConn, type, id, referrer);
		}

		void detach() {
			logger.debug("detach reference " + type + "|" + id + "|" + referrer);
			refAdded = false;
		}

		@Override
		public void close() {
			if (refAdded) {
				logger.debug("remove reference " + type + "|" + id + "|" + referrer);
				ReferenceCounter.removeReference(nConn, type, id, referrer);
			}
		}
	}

	/**
	 * Releases, on close, every reference added through it, in the order they were added.
	 */
	static class RefCounters implements AutoCloseable {

		List<RefCounter> refCounters = new ArrayList<StartStorescpReg.RefCounter>();
		NativeConnection nConn = null;

		RefCounters(NativeConnection nConn) {
			this.nConn = nConn;
		}

		boolean addRef(String type, String id, String referrer) {
			RefCounter rc = new RefCounter(nConn, type, id, referrer);
			// The counter is listed even when the add fails; its close then does nothing because
			// refAdded is false.
			refCounters.add(rc);
			return rc.addRef();
		}

		void detach() {
			for (RefCounter rc : refCounters) {
				rc.detach();
			}
		}

		@Override
		public void close() {
			for (RefCounter rc : refCounters) {
				rc.close();
			}
		}
	}

	@Override
	public Boolean runLocal() throws Exception {
		logger.debug("runLocal for " + study + "; Mount: " + mount + "; Hash: " + hash);

		// Null mount and hash become "" so the isEmpty checks below work; an empty string also
		// resolves to the same path in calcTempFilePath, so null and "" give the same location.
		if (mount == null) {
			mount = "";
		}
		if (hash == null) {
			hash = "";
		}

		StringBuilder sbCmd = new StringBuilder(512); // command line options

		sbCmd.append("cases.StorescpReg");

		// Option letters are added in a fixed order. Example: DIRECT_OR_TASK, pixels set, FULL,
		// file a.dcm, study S1, mount m1 gives: cases.StorescpReg -d -p -r -f "a.dcm" -s "S1" -m
		// "m1".
		if (runMode == ICRunMode.DIRECT || runMode == ICRunMode.DIRECT_OR_TASK) {
			sbCmd.append(" -d");
		}
		
		if (fromObsolete) {
			sbCmd.append(" -o");
		}
		
		if (pixels) {
			sbCmd.append(" -p");
		}
		
		if (doubleCheck) {
			sbCmd.append(" -c");
		}
		
		if (editChanges) {
			sbCmd.append(" -E");
		}

		// reindex options (mutually exclusive)
		switch (reindexMode) {
			case DCFIXALL:
				sbCmd.append(" -x");
				break;
			case FULL:
				sbCmd.append(" -r");
				break;
			case REINDEX:
				sbCmd.append(" -e");
				break;
			default:
				break;
		}

		sbCmd.append(" -f \"").append(file).append("\" -s \"").append(study).append("\"");
		
		if (senderDevice != null && !senderDevice.isEmpty()) {
			sbCmd.append(" -H \"").append(senderDevice).append("\"");
		}
		
		if (senderIP != null && !senderIP.isEmpty()) {
			sbCmd.append(" -i \"").append(senderIP).append("\"");
		}
		
		if (senderAE != null && !senderAE.isEmpty()) {
			sbCmd.append(" -a \"").append(senderAE).append("\"");
		}
		
		if (!mount.isEmpty()) {
			sbCmd.append(" -m \"").append(mount).append("\"");
		}
		
		if (!hash.isEmpty()) {
			sbCmd.append(" -h \"").append(hash).append("\"");
		}

		if (studyDate != null && !studyDate.isEmpty()) {
			sbCmd.append(" -D \"").append(studyDate).append("\"");
		}
		
		if (wormhole) {
			sbCmd.append(" -W");
		}

		String taskCommand = sbCmd.toString();

		logger.debug("Command: [" + taskCommand + "]");

		// Example: hash h, mount m1, study S1, file a.dcm gives "h_m1_S1_a.dcm"; the object id is
		// "S1/a.dcm".
		String storeRefcountId = calcStoreRefcountId(mount, hash, study, file);
		String objectRefCountId = study + "/" + file;

		try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) {
			// RefCounters is closed before the registration connection, so references are removed
			// while the database is still open. Any early return false releases the references
			// taken so far; an exception is logged and rethrown after both resources close.
			try (RefCounters refCounters = new RefCounters(rdbc.nativeDB())) {
				try {
					// A failure to record the activity is only logged and does not stop the
					// registration.
					Connector.getInstance().get(TaskdFacade.Caller).addActivity(study, ActiveStudyMgr.Activity.STORESCPREG);
				} catch (ConnectorException e) {
					Helper.ERRORLOG("StartStorescpReg Taskd.addActivity failed " + e.toString());
				}

				if (!refCounters.addRef("OBJECTFILE", objectRefCountId, "storescp_reg")) {
					return false;
				}

				if (!refCounters.addRef("STUDYDIR", study, "storescp_reg")) {
					return false;
				}

				// A file from the obsolete area takes a second study-directory reference under the
				// referrer "obsinfo".
				if (fromObsolete && !refCounters.addRef("STUDYDIR", study, "obsinfo")) {
					return false;
				}

				if (reindexMode == ICRegMode.NONE) {
					logger.debug("not reindex");

					if (!refCounters.addRef("STORESCPREG", storeRefcountId, "stored")) {
						return false;
					}

					Path fullFile = calcTempFilePath(mount, hash, study, file);

					logger.debug("rename tempfile from " + tempFile + " to " + fullFile);

					// A failed rename returns false, which also releases the references added
					// above.
					if (!Helper.renameTo(Paths.get(tempFile), fullFile, false)) {
						return false;
					}
				}

				if (runMode == ICRunMode.DIRECT || runMode == ICRunMode.DIRECT_OR_TASK) {
					logger.debug("execute directly");
					
					StorescpReg storescpReg = new StorescpReg();

					String argv[] = null;
					// res starts at 1, so any Throwable from parsing or from run counts as a
					// failed direct run.
					int res = 1;
					
					try {
						Vector<String> cmd = IMScript.parseCommandLine(sbCmd.toString());
						
						// skip the class name, keep only the options
						argv = cmd.subList(1, cmd.size()).toArray(new String[cmd.size() - 1]);
						res = storescpReg.run(argv, 0, null, null, null);
						
					} catch (Throwable th) {
						logger.catching(th);
					}				

					logger.debug("RES: " + res);

					if (res == 0) {
						logger.debug("direct execution succeeded");
						// Detaching keeps the references in place after the try block closes, once
						// the in-process run has succeeded.
						refCounters.detach();
						storescpReg.cleanup(argv);

						return true;
					}

					// Only DIRECT gives up here and withdraws the activity; DIRECT_OR_TASK drops
					// through to scheduling.
					if (runMode == ICRunMode.DIRECT) {
						logger.debug("direct execution failed and no schedule was requested");
						try {
							Connector.getInstance().get(TaskdFacade.Caller).removeActivity(study, ActiveStudyMgr.Activity.STORESCPREG);
						} catch (ConnectorException e) {
							Helper.ERRORLOG("StartStorescpReg Taskd.removeActivity failed " + e.toString());
						}

						return false;
					}

					logger.debug("direct execution failed");
				}
				
				// Before scheduling, empty strings in the scheduling fields become null; runRemote
				// does the reverse and turns nulls into empty strings.
				logger.debug("schedule");

				// scheduling
				if (delta != null && delta.isEmpty()) {
					delta = null;
				}
				
				if (jobId != null && jobId.isEmpty()) {
					jobId = null;
				}
				
				if (subJobId != null && subJobId.isEmpty()) {
					subJobId = null;
				}
				
				if (jobInfo != null && jobInfo.isEmpty()) {
					jobInfo = null;
				}
				
				if (childId != null && childId.isEmpty()) {
					childId = null;
				}

				// The task gets the same command string as the direct run, including any -d flag;
				// a return of 0 means it was created.
				int res = CreateTaskFile.createTask("STORESCP_REG", 
						sbCmd.toString(), 
						TaskType.JavaClass, 
						new TimeType(TimeType.TimeMode.normal), 
						TaskCollapseType.Normal, 
						delta, 
						jobId, 
						subJobId, 
						jobInfo,
						relativePriority);

				if (res == 0) {
					logger.debug("scheduling task succeeded");
					refCounters.detach();

					return true;
				}

				// When scheduling fails, the activity is withdrawn and the references are released
				// on close.
				try {
					Connector.getInstance().get(TaskdFacade.Caller).removeActivity(study, ActiveStudyMgr.Activity.STORESCPREG);
				} catch (ConnectorException e) {
					Helper.ERRORLOG("StartStorescpReg Taskd.removeActivity failed " + e.toString());
				}

				logger.debug("scheduling task failed");

				return false;
			}
		} catch (Exception e) {
			logger.catching(e);
			throw e;
		}
	}

	@Override
	protected Boolean runRemote(IntraComGrpc.IntraComBlockingStub blockingStub) throws Exception {
		logger.debug("runRemote for " + study);

		// Generated protobuf setters throw on null, so each optional string is replaced by "" and
		// each null enum by its local default.
		ScriptContext context = ScriptContext.newBuilder()
				.setChildId(childId == null ? "" : childId)
				.setJobId(jobId == null ? "" : jobId)
				.setSubJobId(subJobId == null ? "" : subJobId)
				.setJobInfo(jobInfo == null ? "" : jobInfo)
				.setDelta(delta == null ? "" : delta)
				.setRelativePriority(relativePriority)
				.build();

		StorescpRegRequest request = StorescpRegRequest.newBuilder()
			.setStudy(study)
			.setFile(file)
			.setRegMode(reindexMode == null ? ICRegMode.NONE : reindexMode)
			.setTempFile(tempFile == null ? "" : tempFile)
			.setMount(mount == null ? "" : mount)
			.setHash(hash == null ? "" : hash)
			.setRunMode(runMode == null ? ICRunMode.TASK : runMode)
			.setDoubleCheck(doubleCheck)
			.setFromObsolete(fromObsolete)
			.setPixels(pixels)
			.setEditData(editChanges)
			.setStudyDate(studyDate == null ? "" : studyDate)
			.setSenderDevice(senderDevice == null ? "" : senderDevice)
			.setSenderIP(senderIP == null ? "" : senderIP)
			.setSenderAE(senderAE == null ? "" : senderAE)
			.setScriptContext(context)
			.setWormhole(wormhole)
			.build();			

		StorescpRegResponse response = blockingStub.startStorescpReg(request);

		return response.getResult();
	}

	/**
	 * The hash prefix is skipped when it is empty, but the mount separator is always added: empty
	 * mount and hash with study S1 and file a.dcm give "_S1_a.dcm".
	 */
	public static String calcStoreRefcountId(String mount, String hash, String study, String file) {
		StringBuilder sbRefId = new StringBuilder(256);

		if (hash != null && !hash.isEmpty()) {
			sbRefId.append(hash).append('_');
		}

		sbRefId.append(mount == null ? "" : mount).append('_');
		sbRefId.append(study + "_" + file);

		return sbRefId.toString();
	}

	/**
	 * Example: repository /r, mount m1, hash h gives /r/m1/tmp/h; with null mount and hash it is
	 * /r/tmp.
	 */
	public static Path calcTempDirPath(Path dicomRepo, String mount, String hash) {
		Path fullPath = dicomRepo;

		if (mount != null) {
			fullPath = fullPath.resolve(mount);
		}

		fullPath = fullPath.resolve("tmp");

		if (hash != null) {
			fullPath = fullPath.resolve(hash);
		}

		return fullPath;
	}
	
	/**
	 * Appends study_file to the temp directory, e.g. /r/m1/tmp/h/S1_a.dcm.
	 */
	public static Path calcTempFilePath(Path dicomRepo, String mount, String hash, String study, String file) {
		return calcTempDirPath(dicomRepo, mount, hash).resolve(study + "_" + file);
	}

	/**
	 * Takes the repository root from the REPOSITORY_DATA_DICOM environment value.
	 */
	public static Path calcTempFilePath(String mount, String hash, String study, String file) {
		return calcTempFilePath(Paths.get(IMEnvBase.getEnv("REPOSITORY_DATA_DICOM")), mount, hash, study, file);
	}
}
