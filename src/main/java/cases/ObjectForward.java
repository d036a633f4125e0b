/*
 * Forwards one DICOM object, optionally with a PbR file, to one target device. The object is read
 * from the study's local repository directory, or, when -g gives a source data store path,
 * addressed as study/series/file. The scheduler passes the parsed properties to batchOpen, which
 * registers a SendMan process keyed by the worker thread's id unless the target is a replica, then
 * to runCommand, and finally to batchClose, which removes that process. runCommand drops objects
 * of obsolete studies, studies moving to another hub, missing files and orders bound for the
 * external archive. It then updates store state and reference counts, sends, and afterwards logs,
 * queues a commitment child task or re-forwards the whole study.
 */
package cases;

import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.settings.service.toolbox.DeviceSettingException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.RegistrationDBConnector;
import com.calretro.pacs.wormhole.queue.ReplicaDeviceList;
import com.calretro.pacs.wormhole.queue.StoreDicomObjectCommand;

import mellevex.dcprocessing.SendMan;
import mellevex.dcprocessing.StudyForwarder;
import mellevex.dicom.DicomTag;
import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.dotcom.StudyAttributes;
import mellevex.dotcom.multihub.MHUtils;
import mellevex.exception.IMException;
import mellevex.exception.IMMultipleMountException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.JobTrackerToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.meta.Meta;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.Collapsible;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.util.DrWatson;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.ObsolescenceInfo;
import mellevex.util.OperLogEntry;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;
import mellevex.util.Syslog;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Forwards a DICOM Object to a destination peer implementing the DICOM Store service.
 */
public class ObjectForward extends IMNetScript implements Collapsible {
	/**
	 * operLogger carries operation log entries from createLogEntry; genLogger carries diagnostics.
	 * Both take their facility from the environment at class load.
	 */
	static Syslog operLogger = new Syslog("ObjectForward", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY"));
	static Syslog genLogger = new Syslog("ObjectForward", 0, IMEnvBase.getEnv("LOG_FACILITY"));

	/**
	 * Child IDs for internal commands
	 */
	static void setChildIDs(IMScriptContext context) {
		context.setChildID("COMMITMENT_SENDER", 1);
		context.setChildID("FORWARD_OBJECT", 2);
	}

	/**
	 * One instance shared by all tasks; built during batchOpen and used by runCommand for every
	 * non-replica target.
	 */
	static SendMan s_sendManager = null;

	/**
	 * Synchronized so concurrent batchOpen calls create at most one SendMan, whose folder is
	 * sendman under TMP.
	 */
	static synchronized boolean checkAndCreateSendMan() {
		if (s_sendManager != null) {
			return true;
		}
		s_sendManager = new SendMan(IMEnvBase.getEnv("TMP") + "/sendman");
		return (s_sendManager != null);
	}

	/**
	 * Parses arguments/can parse options
	 * -s study: the study directory or PbR.study for PbRs
	 * -o file: DICOM object
	 * -H peer: destination hostid
	 * -C commitHost: hostid that will receive the storage commitment response
	 * 
	 * @param argv command line arguments
	 * @param prpArgs table of key,values (prpArgs)
	 * @return true if all arguments/options are valid
	 */
	@Override
	protected boolean parseArguments(String[] argv, Properties prpArgs) {
		if (argv == null) {
			return false;
		}

		boolean bReturn = true;
		GetOpt go;
		try {
			// -e and -R carry the object and PbR series, used only when -g sets a store path. -E
			// is the one option without an argument and marks hasEditChanges.
			go = new GetOpt(argv, "s:o:e:g:H:u:i:m:C:t:r:R:E");
			String opt = null;

			while (null != (opt = go.getNextOption())) {
				if ("s".equals(opt)) {
					prpArgs.setProperty("study", go.getArgument());
				}
				else if ("o".equals(opt)) {
					prpArgs.setProperty("file", go.getArgument());
				}
				else if ("e".equals(opt)) {
					prpArgs.setProperty("series", go.getArgument());
				}
				else if ("g".equals(opt)) {
					prpArgs.setProperty("sourceDataStorePath", go.getArgument());
				}
				else if ("H".equals(opt)) {
					prpArgs.setProperty("hostid", go.getArgument());
				}
				else if ("r".equals(opt)) {
					prpArgs.setProperty("pbrFile", go.getArgument());
				}
				else if ("R".equals(opt)) {
					prpArgs.setProperty("pbrSeries", go.getArgument());
				}
				else if ("u".equals(opt)) {
					prpArgs.setProperty("user", go.getArgument());
				}
				else if ("C".equals(opt)) {
					prpArgs.setProperty("commitHost", go.getArgument());
				}
				else if ("E".equals(opt)) {
					prpArgs.setProperty("hasEditChanges", "true");
				}
				else if ("m".equals(opt) || "i".equals(opt)) {
					// -m and -i are accepted and their values discarded.
					Helper.DEBUG("not used parameter:" + opt);
				}

				else {
					Helper.ERRORLOG("invalid parameter:" + opt);
					bReturn = false;
				}
			}

			// A non-zero GetOpt error fails the parse even when each option was recognised; any
			// Throwable does the same.
			if (0 != go.getError()) {
				Helper.ERRORLOG("invalid:" + go.getError());
				bReturn = false;
			}
		}
		catch (Throwable th1) {
			Helper.ERRORLOG("invalid:" + Helper.throwable2String(th1));
			bReturn = false;
		}

		return bReturn;
	}

	/**
	 * Gets the peer
	 * 
	 * @param args arguments of the task
	 */
	@Override
	protected String getPeer(Properties args) {
		return args.getProperty("hostid");
	}

	/**
	 * Actually forwards the DICOM Object to the destination peer
	 * 
	 * @param prpArgs table of key,values (prpArgs)
	 * @return result of the task
	 */
	@Override
	protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
		// Returns 0 when the task is finished, forwarded or deliberately dropped, and 1 when a
		// lookup failed and the task can run again. On a failed send it returns the SendMan exit
		// code instead. Most paths also add one to a JTNS, JTNF or JTNR job tracker field. The
		// registration DB connection lives for the whole run.
		try (RegistrationDBConnector rdbc= RegistrationDBConnector.instance()) {
			String study = prpArgs.getProperty("study");
			String file = prpArgs.getProperty("file");
			String series = prpArgs.getProperty("series");
			String hostid = prpArgs.getProperty("hostid");
	
			// pbrFile =  name of the pbr in the study that we wish to forward along with file
			// pbrSeries = series that contains that above-specified pbrFile
			String pbrFile = prpArgs.getProperty("pbrFile");
			String pbrSeries = prpArgs.getProperty("pbrSeries");
	
			String user = prpArgs.getProperty("user");
			String commitHost = prpArgs.getProperty("commitHost");
	
			String sourceDataStorePath = prpArgs.getProperty("sourceDataStorePath");
	
			Helper.DEBUG("ObjectForward runs for study:" + study + " file:" + file);
			boolean hasEditChanges = "true".equals(prpArgs.getProperty("hasEditChanges"));
	
			// Nothing can be sent without these three; the path counts JTNF yet returns 0.
			if (null == study || null == file || null == hostid) {
				genLogger.syslog(3, "Missing arguments: [" + study + "/" + file + "/" + hostid + "]");
				JobTrackerToolbox.addOneToField(context.getJobId(), "JTNF");
				return 0;
			}
	
			boolean isReplica = false;
			try {
				// Replica targets are sent later by sendToReplica; a failing check returns 1
				// before anything changes.
				isReplica = ReplicaDeviceList.get().isReplicaDevice(hostid);
			}
			catch (DeviceSettingException devEx) {
				genLogger.syslog(3, String.format("Checking if '%s' device is a replica failed: %s", hostid,
						Helper.throwable2String(devEx)));
				JobTrackerToolbox.addOneToField(context.getJobId(), "JTNR");
				return 1;
			}
	
			setChildIDs(context);
	
			// A PbR file on a non-order study keeps going when its study or object is obsolete;
			// for example, "PbR.x" on a normal study gives true, and on an order gives false.
			boolean isNonOrderpbR = ((file.startsWith("PbR.")) && !StudyToolbox.isOrder(study));
			boolean obsoletePbR = false;
	
			if (ObsolescenceInfo.isStudyObsolete(study)) {
				// Other objects of an obsolete study are dropped. For an order, the STUDYDIR
				// child_<hostid> reference taken at first staging is released.
				if (!isNonOrderpbR) {
					genLogger.syslog(3, "The study " + study + " is nuked/obsoleted");
					if (StudyToolbox.isOrder(study)) {
						genLogger.syslog(6,
								"Order " + study + " has been nuked; Cleanup child_" + hostid + " reference");
						ReferenceCounter.removeReference(rdbc.nativeDB(), "STUDYDIR", study, "child_" + hostid);
					}
					else {
						genLogger.syslog(3, "The study " + study + " is obsolete");
					}
					JobTrackerToolbox.addOneToField(context.getJobId(), "JTNS");
					return 0;
				}
				// Marks the PbR so the per-object obsolescence check below is skipped.
				obsoletePbR = true;
			} else if (Files.exists(MHUtils.getInfoFile(study))) {
				JobTrackerToolbox.addOneToField(context.getJobId(), "JTNF");
				Logger	logger	= LogManager.getLogger(ObjectForward.class);
				logger.info("Study  " + study + " is being moved to another hub; do not forward " + file + " to " + hostid);

				return 0;
			}


	
	
			genLogger.syslog(7, "Object Forward " + study + " " + file + " " + hostid + " #1");
			DotcomDevice selfDevice = null;
			try {
				// The parent and child tests and getNextToStudyTop below need this device; without
				// it the run returns 1.
				selfDevice = DotcomConfig.selfDevice();
			}
			catch (IMException imEx) {
				genLogger.syslog(3, "Dotcom Configuration contains no information on current device");
				JobTrackerToolbox.addOneToField(context.getJobId(), "JTNR");
				return 1;
			}
	
			// handle study directory first
			String studyDir;
			try {
				// A null directory ends the task only when no source data store path is set; a
				// multiple-mount error returns 1 with JTNR.
				studyDir = StudyRepositoryWrapper.getLocation(Repository.DICOM, study);
				if (sourceDataStorePath == null && studyDir == null) {
					createLogEntry(study, file, hostid, user, false, "Study directory does not exist", true,
							JobTrackerToolbox.ProblemType.NOTEXIST, true, context);
					JobTrackerToolbox.addOneToField(context.getJobId(), "JTNF");
					return 0;
				}
			}
			catch (IMMultipleMountException e) {
				genLogger.syslog(3, "ObjectForward: repository error for " + study + ": " + e.getMessage());
				JobTrackerToolbox.addOneToField(context.getJobId(), "JTNR");
				return 1;
			}
			// Local object path; with a store path it is replaced below by study/series/file, for
			// example S/E/F.
			String objectFile = studyDir + "/" + file;
	
			// check if the object file is expected to exist
			if (sourceDataStorePath == null) {
				// A missing local file is logged as a tracked NOTEXIST problem, and the task ends
				// with 0.
				File dicomFile = new File(objectFile);
				if (!dicomFile.exists()) {
					createLogEntry(study, file, hostid, user, false, "The dicom file does not exist", true,
							JobTrackerToolbox.ProblemType.NOTEXIST, true, context);
					JobTrackerToolbox.addOneToField(context.getJobId(), "JTNF");
					return 0;
				}
			}
			else {
				objectFile = study + "/" + series + "/" + file;
			}
	
			if (StudyToolbox.isOrder(study)) {
				// prevent hub from sending orders to the external archive device in the archive.cfg file
				boolean hasExternalArchive = "external".equals(IMEnv.getConfigProperty(IMEnv.ARCHIVE_CONF, "Archive"));
				String externalStore = IMEnv.getConfigProperty(IMEnv.ARCHIVE_CONF, "ExternalStore");
				if (hasExternalArchive && hostid.equals(externalStore)) {
					// forward failures (even if they won't get into retries) are stored in journal
					createLogEntry(study, file, hostid, user, false, "Reject forwarding order to external archive", false,
							JobTrackerToolbox.ProblemType.NOTEXIST, true, context);
					JobTrackerToolbox.addOneToField(context.getJobId(), "JTNS");
					return 0;
				}
			}
	
			try {
				// Receives objectFile in whichever form was chosen above. An invalidated object
				// still triggers a commitment to commitHost when that host is a child, then ends
				// with 0; any exception here returns 1.
				if (!obsoletePbR && ObsolescenceInfo.isDicomFileObsolete(study, objectFile)) {
	
					if (!isNonOrderpbR) {
						genLogger.syslog(3, "The object " + study + "/" + file + " is invalidated");
						// send a commitment for the invalidated object to the child that produced it
						if (commitHost != null && DotcomConfig.selfDevice().isChild(commitHost)) {
							genLogger.syslog(7,
									"Sending commitment to child " + commitHost + " for " + study + "/" + file);
							CommitChild.startCommitChild(context, study, file, commitHost);
						}
						JobTrackerToolbox.addOneToField(context.getJobId(), "JTNS");
						return 0;
					}
					obsoletePbR = true;
				}
			}
			catch (Exception e) {
				genLogger.syslog(3, "The DICOM object " + study + "/" + file + " could not be parsed: "
						+ Helper.throwable2String(e));
				JobTrackerToolbox.addOneToField(context.getJobId(), "JTNR");
				return 1;
			}
	
	
			// studyParent, from getNextToStudyTop, later decides who receives the commit_
			// reference and the commitment child task.
			StoreState storestate = new StoreState(study);
			String studyParent = null;
			genLogger.syslog(7, "Object Forward " + study + " " + file + " " + hostid + " #2");
	
			try {
				storestate.load();
				studyParent = storestate.getNextToStudyTop(selfDevice);
	
	
				// the target is a direct child or parent of this device
				if ((selfDevice.isChild(hostid)) || (selfDevice.isParent(hostid))) {
					String[] dotcomDevices = storestate.getDotcomDevices();
					boolean isOwnerStaged = false;
					if (dotcomDevices != null) {
						for (int i = 0; i < dotcomDevices.length; i++) {
							if (hostid.equals(dotcomDevices[i])) {
								isOwnerStaged = true;
								break;
							}
						}
					}
					// Only the first forward to a child or parent marks it staged with --setstaged
					// in mode 1 and takes the child_<hostid> STUDYDIR reference; later runs find
					// hostid among the dotcom devices and skip both.
					if (!isOwnerStaged) {
						Vector<String> modStorestate = new Vector<String>();
						modStorestate.add("--setstaged");
						modStorestate.add(hostid);
						storestate.setMode(1);
						storestate.modify(modStorestate);
	
						// add a reference if hostid is not the direct parent
						if (!hostid.equals(studyParent)) {
							ReferenceCounter.createReference(rdbc.nativeDB(), "STUDYDIR", study, "child_" + hostid);
						}
					}
	
					// set the study attributes on the target device
					StudyAttributes studyAttributes = new StudyAttributes(study, hostid, context, storestate);
					// Attributes are set for every child or parent forward; a result other than OK
					// returns 1 with JTNF.
					if (studyAttributes.setAttributes(false, false) != StudyAttributes.CheckResult.OK) {
						genLogger.syslog(3, "Setting study attributes for " + study
								+ " on the target device (" + hostid + ") failed");
						JobTrackerToolbox.addOneToField(context.getJobId(), "JTNF");
						return 1;
					}
	
				}
	
				// The commit_ reference is taken before the send and released if the send fails,
				// so it is held only for objects the parent received.
				if (hostid.equals(studyParent)) {
					ReferenceCounter.addReference(rdbc.nativeDB(), "OBJECTFILE", study + "/" + file, "commit_" + hostid);
				}
			}
			catch (IMException imEx) {
				genLogger.syslog(3, "IMException caught when loading storestate.rec file for " + study);
				JobTrackerToolbox.addOneToField(context.getJobId(), "JTNF");
				return 1;
			}
	
			genLogger.syslog(7, "Object Forward " + study + " " + file + " " + hostid + " #3");
			String fullPbRPath = null;
	
			// PbR path: an explicit -r file lies in studyDir locally, or at
			// study/pbrSeries/pbrFile with a store path. Without -r, a file starting with PbR.
			// serves as its own PbR; otherwise the path stays null and no PbR is sent.
			if (pbrFile != null) {
				// user has asked to send a PBR explicitly, so include that along with the
				// DICOM object
				if (sourceDataStorePath == null) {
					fullPbRPath = studyDir + "/" + pbrFile;
				}
				else {
					fullPbRPath = study + "/" + pbrSeries + "/" + pbrFile;
				}
			}
			else if (file.startsWith("PbR.")) {
				fullPbRPath = objectFile;
			}
	
			// Flag path, for example /tmp/fwdfallback-S-F-H for TMP=/tmp and study S, file F, host
			// H. It is created after SEND_BROKEN, its existence is passed to sendObject next time,
			// and it is deleted after a good send.
			File fwdFallback = new File(IMEnvBase.getEnv("TMP") + "/fwdfallback-" + study + "-" + file + "-" + hostid);
	
			// SendMan is keyed by the current thread id, matching the process batchOpen created,
			// so the send must run on the batch's thread.
			SendMan.SendResult result = isReplica ? sendToReplica(study, file, hostid)
					: s_sendManager.sendObject(Long.toString(Thread.currentThread().getId()), objectFile, fullPbRPath,
							(null != context) ? context.getJobId() : null, fwdFallback.exists(), sourceDataStorePath);
	
			genLogger.syslog(7, "Object Forward " + study + " " + file + " " + hostid + " #4");
	
			if (!result.isGood()) {
				genLogger.syslog(7, "Object Forward " + study + " " + file + " " + hostid + " #RESULT is error");
	
				// Returns the commit_ reference taken before the send.
				if (hostid.equals(studyParent)) {
					ReferenceCounter.removeReference(rdbc.nativeDB(), "OBJECTFILE", study + "/" + file, "commit_" + hostid);
				}
	
				// A device missing from the devices table ends the task with 0 and JTNS, logged
				// without job tracking.
				if (result.getCode() == SendMan.ResultCode.SEND_NODEVICE) {
					// device does not exist (anymore)
					// create journal entry
					createLogEntry(study, file, hostid, user, false, "Device was not found in the devices table",
							false, JobTrackerToolbox.ProblemType.NOTEXIST, true, context);
					JobTrackerToolbox.addOneToField(context.getJobId(), "JTNS");
					return 0;
				}
	
				String errMsg = result.getMessage();
				// SEND_BROKEN creates the flag and appends the note: "timeout" becomes "timeout
				// (skip TS conversion at next attempt)", and null becomes the note alone. A
				// failure to create the file only logs.
				if (result.getCode() == SendMan.ResultCode.SEND_BROKEN) {
					try {
						fwdFallback.createNewFile();
						if (errMsg == null)
							errMsg = "";
						else
							errMsg += " ";
						errMsg += "(skip TS conversion at next attempt)";
					}
					catch (IOException ioEx) {
						Helper.ERRORLOG("Flag file " + fwdFallback.getAbsolutePath() + " could not be created");
					}
				}
	
				// A negative exit code sets failed with JTNF, others count JTNR. The code is
				// returned, so -1 produces the FAILED report and positive codes the periodic retry
				// reports.
				boolean failed = (result.getCode().getExitCode() < 0);
				JobTrackerToolbox.addOneToField(context.getJobId(), failed ? "JTNF" : "JTNR");
				createLogEntry(study, file, hostid, user, false, errMsg, true, JobTrackerToolbox.ProblemType.TEMP, failed, context);
				return result.getCode().getExitCode();
			}
			// A good result with a message is still logged as a non-OK entry, without tracking.
			if (result.getMessage() != null) {
				createLogEntry(study, file, hostid, user, false, result.getMessage(), false, JobTrackerToolbox.ProblemType.NOTEXIST, true, context);
			}
	
			// forward was a success
			if (result.isGood() && fwdFallback.exists()) {
				fwdFallback.delete();
			}
	
			genLogger.syslog(7, "Object Forward " + study + " " + file + " " + hostid + " #5");
			// forward entire study when SendMan reports the need to apply edits
			if (hasEditChanges && result.getCode() == SendMan.ResultCode.SEND_OK_APPLY) {
	
				Helper.DEBUG("ObjectForward hasEditChanges");
				String externalStore = IMEnv.getConfigProperty(IMEnv.ARCHIVE_CONF, "ExternalStore");
				boolean isHighPriority = false;
				// The tag value is read from studyDir/file. Only the exact string HIGH selects the
				// high-priority delta, and the external store takes precedence.
				String dPriority = StudyToolbox.getDICOMTag(studyDir + "/" + file, new DicomTag(0x0032, 0x000c));
				isHighPriority = "HIGH".equals(dPriority);
				String priorityDelta = null;
				if (hostid.equals(externalStore)) {
					priorityDelta = "DELTA_FORWARD_OBJECT_EXTERNAL";
				}
				else if (isHighPriority) {
					priorityDelta = "DELTA_FORWARD_OBJECT_HIGH";
				}
				// Rules come from fwdrules.<hostid> in the meta location; without meta they stay
				// null.
				Collection<String> rules = null;
				try {
					Meta meta = Meta.getMeta(study, false);
					if (meta.exists()) {
						rules = StudyToolbox.readRulesFromFile(meta.getLocation() + "/fwdrules." + hostid);
					}
				}
				catch (IOException ioe_) {
					// don't worry problem reading rules...
				}
				Helper.DEBUG("objectforward working from rules:" + rules);
				TreeSet<String> ruleObjects = null;
				// A "study" rule, or no rules, leaves ruleObjects null so every object qualifies.
				if ((rules != null) && !rules.contains("study")) {
					ruleObjects = new TreeSet<String>();
					StudyToolbox.collectObjectsByRules(study, rules, ruleObjects, null);
				}
				// forward the other objects of the study through DcAutoForward
				try (DirectoryStream<Path> ds = Helper.getDirectoryStream(studyDir)) {
					// A null stream is skipped and nothing is re-forwarded.
					if (ds != null) {
						for (final Path path : ds) {
							// Only regular, non-hidden entries other than the sent file qualify,
							// passed by name to DcAutoForward. The first forward that fails to
							// start returns 1 with JTNF, leaving earlier ones queued.
							if (!Files.isDirectory(path) && !Files.isHidden(path)) {
								String fname = path.getFileName().toString();
								if (!file.equals(fname) && (ruleObjects == null || ruleObjects.contains(fname))) {
									try {
										// forward this object
										DcAutoForward.startForwardToDev(context, study, fname, file, priorityDelta, hostid, null, false, sourceDataStorePath);
									}
									catch (Exception e) {
										JobTrackerToolbox.addOneToField(context.getJobId(), "JTNF");
										return 1;
									}
								}
							}
						}
					}
				} catch (IOException ioe) {
					// A listing error is logged and the run still ends below with 0 and JTNS.
					Helper.ERRORLOG("ObjectForward", "Forward all objects to autoforward devices for Edit changes was not successful. ["
							+ ioe.getMessage() + "]");
					ioe.printStackTrace();
				}
				// no sense in the script proceeding, as the entire study has to be resent as
				// this _file_ has been modified
				createLogEntry(study, file, hostid, user, true, "Resends entire study to apply edit changes", false,
						JobTrackerToolbox.ProblemType.NONE, true, context);
				JobTrackerToolbox.addOneToField(context.getJobId(), "JTNS");
				return 0;
			}
	
			// The commitment child runs when commitHost is set and either the target is
			// studyParent, or Archive is "external" and the target is the ExternalStore.
			if (commitHost != null) {
				genLogger.syslog(7, "Object Forward " + study + " " + file + " " + hostid + " #Send Commitment");
				boolean sendCommitment = false;
				if (hostid.equals(studyParent)) {
					sendCommitment = true;
				}
				else if ("external".equals(IMEnv.getConfigProperty(IMEnvBase.getEnv("ARCHIVE_VAR") + "/archive.cfg", "Archive"))) {
					sendCommitment = hostid
							.equals(IMEnv.getConfigProperty(IMEnvBase.getEnv("ARCHIVE_VAR") + "/archive.cfg", "ExternalStore"));
				}
	
				if (sendCommitment) {
					// The prefix is the last segment of CASES_HOME, for example "/opt/a/cases"
					// gives "cases"; a value without a slash stays whole.
					String casesStr = IMEnvBase.getEnv("CASES_HOME");
					int pos = casesStr.lastIndexOf('/');
					if (pos != -1)
						casesStr = casesStr.substring(pos + 1);
	
					String taskCmd = casesStr + ".CommitmentSender -f -s \"" + study + "\" -o \"" + file + "\" -H \"" + commitHost + "\"";
					context.createChildTask("COMMITMENT_SENDER", taskCmd);
				}
			}
			String logMessage = null;
			// A SOP-list result counts as success, but the entry notes the object was not sent.
			if(result.getCode() == SendMan.ResultCode.SEND_OK_SOPLIST) {
				logMessage = "Not sent due to object is not in the SOP class list";
			}
			
			createLogEntry(study, file, hostid, user, true, logMessage, false, JobTrackerToolbox.ProblemType.NONE, true, context);
			JobTrackerToolbox.addOneToField(context.getJobId(), "JTNS");
	
			return 0;
		}
	}

	/**
	 * Replica objects go through the command queue; the result only says whether queueFor accepted
	 * them.
	 */
	SendMan.SendResult sendToReplica(String study, String file, String device) {
		StoreDicomObjectCommand cmd = new StoreDicomObjectCommand(study, file);
		if(cmd.queueFor(device)) {
			return new SendMan.SendResult(SendMan.ResultCode.SEND_OK);
		} else {
			return new SendMan.SendResult(SendMan.ResultCode.SEND_ERROR);
		}		
	}

	/** Records an entry in the operation log
	 * 
	 * @param study study uid
	 * @param file DICOM file
	 * @param hostid destination peer
	 * @param user user who initiated the action
	 * @param isOK true if action is successful, false otherwise
	 * @param message optional message to log
	 */
	void createLogEntry(String study,String file, String hostid, String user, boolean isOK, String message ) {
		createLogEntry(study, file, hostid, user, isOK, message, false, null, false, null);
	}

	/**
	 * Logs at level 6 on success and 3 on failure. A tracked failure also goes to the job tracker,
	 * so a non-null context is needed then. The user defaults to "unknown".
	 */
	void createLogEntry(String study,String file, String hostid, String user, boolean isOK, String message,
			boolean trackError, JobTrackerToolbox.ProblemType problemType, boolean failed, IMScriptContext context ) {

		// Log notification on success and error
		Properties logPrp = StudyToolbox.getStudyDataForLogs(study);
		final String logUser= (null == user?"unknown":user);

		Session sess = null;
		try {
			// On failure the exception goes to Helper.defaultCatch and logging continues with a
			// null session.
			sess = getTaskdSession();
		}
		catch (InvalidKeyException | SessionException
				| KeyStoreException | NoSuchAlgorithmException | CertificateException
				| UnrecoverableEntryException | SignatureException | IOException e) {
			Helper.defaultCatch(e);
		}

		OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.OBJECT, "fwd");
		logEntry.setField(OperLogEntry.FIELD.USER, logUser);
		logEntry.setField(OperLogEntry.FIELD.FNAME, file);
		logEntry.setField(OperLogEntry.FIELD.STUDY, study);
		logEntry.setField(OperLogEntry.FIELD.PNAME, logPrp.getProperty("PNAME"));
		logEntry.setField(OperLogEntry.FIELD.MODALITY, logPrp.getProperty("MODALITY"));
		logEntry.setField(OperLogEntry.FIELD.HOST, hostid);
		if (message != null) {
			logEntry.setField(OperLogEntry.FIELD.MESSAGE, message);
		}
		if (isOK) {
			logEntry.log(sess,operLogger, 6);
		}
		else {
			logEntry.log(sess,operLogger, 3);
			if (trackError) {
				JobTrackerToolbox.logError(sess, operLogger, logEntry, context.getJobId(), failed, problemType);
			}
		}

		//check for non-zero rule value, getMeta might throw an IOException if meta doesn't exists
		boolean logNeeded = false;
		try {
			Meta meta = Meta.getMeta(study, false);
			if(meta.exists()) {
				logNeeded = StudyForwarder.needLog(meta, hostid);
			}
		}
		catch(IOException ioe_) {
			//no meta, it's not a problem
		}
		
		// When StudyForwarder.needLog holds, the entry is repeated at study level, except for
		// tracked failures, which the job tracker already holds.
		if(logNeeded) {
			logEntry.setLevel(OperLogEntry.LEVEL.STUDY);
			if (isOK) {
				logEntry.log(sess,operLogger, 6);
			}
			else {
				if (!trackError) {
					logEntry.log(sess,operLogger, 3);
				}
			}
		}
	}

	/**
	 * Removes the object file references held for this forward.
	 * 
	 * @param args table of key,values (args) arguments
	 */
	@Override
	protected void cleanup(Properties args) {
		String study = args.getProperty("study");
		String file = args.getProperty("file");
		String hostid = args.getProperty("hostid");
		String pbrFile = args.getProperty("pbrFile");

		if (null == study || null == file || null == hostid) {
			return;
		}

		try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) {
			ReferenceCounter.removeReference(rdbc.nativeDB(), "OBJECTFILE", study + "/" + file, "forward_" + hostid);
			if (pbrFile != null) {
				ReferenceCounter.removeReference(rdbc.nativeDB(), "OBJECTFILE", study + "/" + pbrFile,
						"fwd_" + file + "_" + hostid);
			}
			if ("external".equals(IMEnv.getConfigProperty(IMEnvBase.getEnv("ARCHIVE_VAR") + "/archive.cfg", "Archive"))
					&& hostid.equals(IMEnv.getConfigProperty(IMEnvBase.getEnv("ARCHIVE_VAR") + "/archive.cfg", "ExternalStore"))) {
				ReferenceCounter.removeReference(rdbc.nativeDB(), "OBJECTFILE", study + "/" + file, "commit_dev_" + hostid);
			}
		}
	}

	/**
	 * print a string
	 * 
	 * @param args arguments
	 */
	@Override
	protected String toPrintString(Properties args)
	{
		// Example: study S, file F, host H, user U and PbR P give "Forward DICOM file S/F to H
		// [user: U] [PbR: P]".
		String study = args.getProperty("study");
		String file = args.getProperty("file");
		String hostid = args.getProperty("hostid");
		String pbrFile = args.getProperty("pbrFile");
		String user = args.getProperty("user");

		StringBuffer printString = new StringBuffer("Forward DICOM file " + study + "/" + file + " to " + hostid
				+ " [user: " + user + "]");
		if (pbrFile != null) {
			printString.append(" [PbR: " + pbrFile + "]");
		}
		return printString.toString();
	}

	/**
	 * Watson messages during the script life
	 * 
	 * @param args arguments
	 */
	@Override
	protected DrWatson getWatsonMessage(Properties args, int retry, int returnCode)
	{
		String study = args.getProperty("study");
		String hostid = args.getProperty("hostid");
		String study_hostid = "fwd." + study + "." + hostid;

		String message = "Error forwarding study to " + hostid + " (" + study + ")";

		// -1 gives id fwd.S.H.failed. A positive code reports at retries 0, 10, 20 and so on;
		// retry 20 gives id fwd.S.H.20. Other cases give null.
		if (returnCode == -1) {
			return new DrWatson(study_hostid + ".failed", 1, 0, "FAILED: " + message);
		}

		// report every tenth retry
		else if ((returnCode > 0) && (retry % 10 == 0)) {
			return new DrWatson(study_hostid + "." + retry, 1, 0, "ERROR: " + message
					+ (" [Retry #" + retry + "]"));
		}

		return null;
	}

	/**
	 * Display name of the task
	 * 
	 * @param args arguments
	 */
	@Override
	protected String getDisplayName(Properties args)
	{
		return "Forwards DICOM object to peer";
	}

	@Override
	protected String getProperty(String property, Properties args)
	{
		// Study and host with readable fallbacks; other keys go to the superclass.
		if ("1PST".equals(property)) {
			return args.getProperty("study", "Unknown study");
		}

		if ("1PPE".equals(property)) {
			return args.getProperty("hostid", "Unknown peer");
		}

		return super.getProperty(property, args);
	}

	/**
	 * Get the resources
	 */
	@Override
	protected List<String> getResources(Properties args)
	{
		// The device's DICOM resource is always claimed. Only the exact value "true" for
		// KEEP_ALIVE_BETWEEN_STUDIES gives one batch per device; otherwise device D and study
		// 1.2.3 give Batch.ForwardTo_D_1_2_3. Large files add System.MEM.
		ArrayList<String> resources = new ArrayList<String>();
		String device = getPeer(args);

		resources.add("System.NET.Devices:" + device + ".DICOM");

		IMEnv.debugLog("ObjectForward KEEP_ALIVE_BETWEEN_STUDIES setting for " + device + " is " +
				IMEnv.getConfigProperty(IMEnvBase.getEnv("DICOM_VAR") + "/devices/" + device + ".cfg",
						"KEEP_ALIVE_BETWEEN_STUDIES", "true"));
		if ("true".equals(IMEnv.getConfigProperty(IMEnvBase.getEnv("DICOM_VAR") + "/devices/" + device + ".cfg",
				"KEEP_ALIVE_BETWEEN_STUDIES", "true")))
		{
			IMEnv.debugLog("ObjectForward BATCH RESOURCE: [Batch.ForwardTo_" + device + "]");
			resources.add("Batch.ForwardTo_" + device);
		} else
		{
			IMEnv.debugLog("ObjectForward BATCH RESOURCE: [Batch.ForwardTo_" + device + "_"
					+ args.getProperty("study") + "]");
			resources.add("Batch.ForwardTo_" + device + "_"
					+ args.getProperty("study", "unknown").replace(".", "_"));
		}		

		String fileName = args.getProperty("file");
		if (Helper.needsLotsOfMemory(fileName)) {
			resources.add("System.MEM");
		}

		return resources;
	}

	/**
	 * close the process
	 * 
	 * @param args arguments
	 * @param retry retry count
	 */
	@Override
	protected boolean batchClose(Properties args, int retry) {
		// Deletes this thread's SendMan process when a SendMan exists.
		if(null != s_sendManager) {
			s_sendManager.deleteProcess(Long.toString(Thread.currentThread().getId()));
		}
		return true;
	}

	/**
	 * open the process
	 * 
	 * @param args arguments
	 * @param retry retry count
	 * @return 0 for success/already open, 1 to retry, -1 for failure
	 */
	@Override
	protected int batchOpen(Properties args, int retry)
	{
		String peer = getPeer(args);
		if (null == peer) {
			genLogger.syslog(3, "Peer is null");
			return -1;
		}

		if (isPeerDown(peer)) {
			return 1;
		}

		try {
			// Replica peers need no SendMan process; runCommand sends to them through
			// sendToReplica.
			if(ReplicaDeviceList.get().isReplicaDevice(peer)) {
				return 0;
			}
		}
		catch (DeviceSettingException devEx) {
			genLogger.syslog(3, String.format("Checking if '%s' device is a replica failed: %s", peer,
					Helper.throwable2String(devEx)));
			return 1;
		}

		if (!checkAndCreateSendMan()) {
			genLogger.syslog(3, "Send Manager could not be started");
			return 1;
		}

		// Registers the process under this thread's id, which runCommand and batchClose use as
		// well.
		return s_sendManager.createProcess(Long.toString(Thread.currentThread().getId()), peer) ? 0 : 1;
	}

	/**
	 * unique task identifier
	 * make sure that host/study/file is unique. 
	 * 
	 * @param args arguments
	 */
	@Override
	public TaskDuplicate getDuplicateID(Properties args)
	{
		String study = args.getProperty("study");
		String file = args.getProperty("file");
		String hostid = args.getProperty("hostid");

		// Equal study, file and host give an equal key, for example objectforward_S_F_H.
		return new TaskDuplicate("objectforward_" + study + "_" + file + "_" + hostid, 0);
	}

}
