/*
 * Forwards one DICOM object, optionally paired with a PbR file, to one target device, resolving
 * both series UIDs from a cloud DICOM store. The task framework passes the parsed properties to
 * batchOpen, which registers a SendMan process keyed by the worker thread's id unless the target
 * is a replica, then to runCommand, and finally to batchClose, which removes that process.
 * runCommand first drops the object in several cases: obsolete studies and objects, studies moving
 * to another hub, and orders bound for the external archive. It then updates the study's store
 * state and reference counts, sends the object, and afterwards adjusts the counts, writes
 * operation log entries, and may queue a commitment child task or re-forward the whole study. The
 * single SendMan is held in a static field and shared by every instance.
 */
package cases;

import com.calretro.cloud.pacs.CloudAccess;
import com.calretro.cloud.pacs.CloudDicomHelper;
import com.calretro.cloud.pacs.CloudDicomStore;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.settings.service.toolbox.DeviceSettingException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.RegistrationDBConnector;
import com.calretro.pacs.wormhole.queue.ReplicaDeviceList;
import com.calretro.pacs.wormhole.queue.StoreDicomObjectCommand;

import mellevex.dcprocessing.SendMan;
import mellevex.dcprocessing.StudyForwarder;
import mellevex.dicom.DicomTags;
import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.dotcom.StudyAttributes;
import mellevex.dotcom.multihub.MHUtils;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.JobTrackerToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.meta.Meta;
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
import java.nio.file.Files;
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
 * Forward a DICOM object to a device.
 * <p/>
 * <p>Arguments:
 * <pre>
 * <ul>
 * <li>s:	Study tag of the study
 * <li>o:	The DICOM object file to be forwarded
 * <li>H:	The hostid of the device
 * <li>u:	The user who initiated this operation
 * </ul>
 * </pre>
 */

public class ObjectForward extends IMNetScript implements Collapsible
{
    /**
     * Two syslog channels: operLogger receives the operation log entries written by
     * createLogEntry, genLogger receives diagnostics; each reads its facility from the environment
     * when the class loads.
     */
    static Syslog operLogger = new Syslog("ObjectForward", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY"));
    static Syslog genLogger = new Syslog("ObjectForward", 0, IMEnvBase.getEnv("LOG_FACILITY"));
    /**
     * Shared by all instances and threads; checkAndCreateSendMan builds it from batchOpen, and
     * runCommand relies on that having happened before any non-replica send.
     */
    static SendMan s_sendManager = null;

    /**
     * Names the child IDs this task may create children under; runCommand registers them before it
     * can create the COMMITMENT_SENDER child task.
     */
    static void setChildIDs(IMScriptContext context)
    {
        context.setChildID("COMMITMENT_SENDER", 1);
        context.setChildID("FORWARD_OBJECT", 2);
    }

    /**
     * Synchronized so threads opening batches at the same time build at most one SendMan, rooted
     * at the sendman folder under the TMP directory; returns true once an instance is held.
     */
    static synchronized boolean checkAndCreateSendMan()
    {
        if (s_sendManager != null)
        {
            return true;
        }
        s_sendManager = new SendMan(IMEnvBase.getEnv("TMP") + "/sendman");
        return (s_sendManager != null);
    }

    /**
     * Maps each known option to a named property that runCommand, cleanup and the scheduler hooks
     * read back. A null argv, an unknown option, a GetOpt error or any Throwable makes the result
     * false, though properties already set stay in prpArgs.
     */
    protected boolean parseArguments(String[] argv, Properties prpArgs)
    {
        if (argv == null)
        {
            return false;
        }
        // Starts true and only ever turns false, so one bad option fails the parse while later
        // options are still read.
        boolean bReturn = true;
        try
        {
            // A letter followed by a colon takes an argument, so -E is the only bare flag; its
            // presence alone sets hasEditChanges.
            GetOpt go = new GetOpt(argv, "s:o:H:u:i:m:C:t:r:Eg:");
            String opt = null;
            while (null != (opt = go.getNextOption()))
            {
                if ("s".equals(opt))
                {
                    prpArgs.setProperty("study", go.getArgument());
                } else if ("o".equals(opt))
                {
                    prpArgs.setProperty("file", go.getArgument());
                } else if ("H".equals(opt))
                {
                    prpArgs.setProperty("hostid", go.getArgument());
                } else if ("r".equals(opt))
                {
                    prpArgs.setProperty("pbrFile", go.getArgument());
                } else if ("u".equals(opt))
                {
                    prpArgs.setProperty("user", go.getArgument());
                }
                else if ("C".equals(opt))
                {
                    prpArgs.setProperty("commitHost", go.getArgument());
                }
                else if ("E".equals(opt))
                {
                    prpArgs.setProperty("hasEditChanges", "true");
                }
                else if ("m".equals(opt) || "i".equals(opt))
                {
                    // -m and -i are accepted and their values discarded.
                    Helper.DEBUG("not used parameter:" + opt);
                }
                else if ("g".equals(opt))
                {
                    prpArgs.setProperty("storePath", go.getArgument());
                } else
                {
                    Helper.ERRORLOG("invalid parameter:" + opt);
                    bReturn = false;
                }
            }
            // A non-zero GetOpt error fails the parse even if every option seen had its own
            // branch.
            if (0 != go.getError())
            {
                Helper.ERRORLOG("invalid:" + go.getError());
                bReturn = false;
            }

        } catch (Throwable th)
        {
            Helper.ERRORLOG("invalid:" + Helper.throwable2String(th));
            bReturn = false;
        }
        return bReturn;
    }

    /**
     * The target device id; batchOpen uses it as the SendMan peer and getResources builds the
     * device and batch resource names from it.
     */
    protected String getPeer(Properties args)
    {
        return args.getProperty("hostid");
    }

    /**
     * Returns 0 when the task is done, whether the object was forwarded or deliberately dropped,
     * and 1 when a check or lookup failed and the task can run again. On a failed send it returns
     * the SendMan exit code instead. Most exits also add one to a job tracker field (JTNS, JTNF or
     * JTNR) chosen per path. The registration DB connection stays open for the whole run and is
     * closed by try-with-resources.
     */
    protected int runCommand(Properties prpArgs, int retry, IMScriptContext context)
    {
        try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance())
        {
            String study = prpArgs.getProperty("study");
            String file = prpArgs.getProperty("file");
            String hostid = prpArgs.getProperty("hostid");
            String pbrFile = prpArgs.getProperty("pbrFile");
            String user = prpArgs.getProperty("user");
            String commitHost = prpArgs.getProperty("commitHost");
            String storePath = prpArgs.getProperty("storePath");
            Helper.DEBUG("ObjectForward runs for study:" + study + " file:" + file);
            // Only the exact string "true" counts, which is how parseArguments stores -E.
            boolean hasEditChanges = "true".equals(prpArgs.getProperty("hasEditChanges"));

            // Without study, file and hostid nothing can be sent; this path counts JTNF but still
            // returns 0.
            if ((study == null) || (file == null) || (hostid == null))
            {
                genLogger.syslog(3, "Missing arguments: [" + study + "/" + file + "/" + hostid + "]");
                JobTrackerToolbox.addOneToField(context.getJobId(), "JTNF");
                return 0;
            }
            boolean isReplica = false;
            try
            {
                // Replica targets are later sent through sendToReplica instead of SendMan; if the
                // check itself throws, the run returns 1 before any state is touched.
                isReplica = ReplicaDeviceList.get().isReplicaDevice(hostid);
            } catch (DeviceSettingException e)
            {
                genLogger.syslog(3, String.format("Checking if '%s' device is a replica failed: %s", hostid, Helper.throwable2String(e)));
                JobTrackerToolbox.addOneToField(context.getJobId(), "JTNR");
                return 1;
            }

            // Must precede the commitment child task created near the end of this method.
            setChildIDs(context);

            // A PbR file of a study that is not an order survives obsolescence: for it an obsolete
            // study or object only sets obsoletePbR and the forward continues. Example: file
            // "PbR.x" on a non-order study gives true; the same file on an order gives false.
            boolean isNonOrderpbR = file.startsWith("PbR.") && !StudyToolbox.isOrder(study);
            boolean obsoletePbR = false;

            // check the obsolescence of the study first
            if (ObsolescenceInfo.isStudyObsolete(study))
            {

                // Any other object of an obsolete study is dropped with return 0. For an order,
                // the STUDYDIR reference child_<hostid> is released, matching the one taken when
                // the target was first staged further down.
                if (!isNonOrderpbR)
                {
                    genLogger.syslog(3, "The study " + study + " is nuked/obsoleted");
                    if (StudyToolbox.isOrder(study))
                    {
                        genLogger.syslog(6, "Order "+study+" has been nuked; Cleanup child_" + hostid + " reference");
                        ReferenceCounter.removeReference(rdbc.nativeDB(), "STUDYDIR", study, "child_" + hostid);
                    }
                    else
                    {
                        genLogger.syslog(3, "The study " + study + " is obsolete");
                    }
                    JobTrackerToolbox.addOneToField(context.getJobId(), "JTNS");
                    return 0;
                } else
                {
                    // Setting this skips the per-object obsolescence check below.
                    obsoletePbR = true;
                }
            } else if (Files.exists(MHUtils.getInfoFile(study)))
            {
                // An existing MHUtils info file marks a study that, per the log line, is being
                // moved to another hub; the forward is dropped with JTNF and return 0.
                JobTrackerToolbox.addOneToField(context.getJobId(), "JTNF");
                Logger logger = LogManager.getLogger(ObjectForward.class);
                logger.info("Study  " + study + " is being moved to another hub; do not forward " + file + " to " + hostid);
                return 0;
            }

            genLogger.syslog(7, "Object Forward " + study + " " + file + " " + hostid + " #1");
            // Get the self device
            DotcomDevice selfDevice = null;
            try
            {
                // selfDevice is needed for the parent and child tests and for getNextToStudyTop
                // below; without it the run returns 1.
                selfDevice = DotcomConfig.selfDevice();
            } catch (IMException imEx)
            {
                genLogger.syslog(3, "Dotcom Configuration contains no information on current device");
                JobTrackerToolbox.addOneToField(context.getJobId(), "JTNR");
                return 1;
            }

            if (StudyToolbox.isOrder(study))
            {
                // Orders are not sent to the ExternalStore device when Archive is "external"; the
                // rejection is logged without job tracking and the task ends with 0.
                boolean hasExternalArchive = "external".equals(IMEnv.getConfigProperty(IMEnv.ARCHIVE_CONF, "Archive"));
                String externalStore = IMEnv.getConfigProperty(IMEnv.ARCHIVE_CONF, "ExternalStore");
                if (hasExternalArchive && hostid.equals(externalStore))
                {
                    createLogEntry(study, file, hostid, user, false, "Reject forwarding order to external archive", false, JobTrackerToolbox.ProblemType.NOTEXIST, true, context);
                    JobTrackerToolbox.addOneToField(context.getJobId(), "JTNS");
                    return 0;
                }
            }


            try {
                // Object-level obsolescence, skipped once obsoletePbR is set. For an invalidated
                // object, a commitment is still started toward commitHost when it is a child of
                // this device, and the task then ends with 0. Any exception from these checks,
                // including the second selfDevice lookup, returns 1 with JTNR.
                if (!obsoletePbR && ObsolescenceInfo.isDicomFileObsolete(study, file)) {
                    if (!isNonOrderpbR) {
                        genLogger.syslog(3, "The object " + study + "/" + file + " is invalidated");

                        if (commitHost != null && DotcomConfig.selfDevice().isChild(commitHost)) {
                            genLogger.syslog(7, "Sending commitment to child " + commitHost + " for " + study + "/" + file);
                            CommitChild.startCommitChild(context, study, file, commitHost);
                        }

                        JobTrackerToolbox.addOneToField(context.getJobId(), "JTNS");
                        return 0;
                    } else
                    {
                        obsoletePbR = true;
                    }
                }
            }
            catch (Exception e) {
                genLogger.syslog(3, "The DICOM object " + study + "/" + file + " could not be parsed: " + Helper.throwable2String(e));
                JobTrackerToolbox.addOneToField(context.getJobId(), "JTNR");
                return 1;
            }



            // storestate is the study's staging record. studyParent, returned by getNextToStudyTop
            // for this device, later decides which host gets commit_ references and triggers the
            // commitment child task.
            StoreState storestate = new StoreState(study);
            String studyParent = null;
            genLogger.syslog(7, "Object Forward " + study + " " + file + " " + hostid + " #2");
            try
            {
                storestate.load();
                studyParent = storestate.getNextToStudyTop(selfDevice);
                // Staging bookkeeping runs only when the target is a direct child or parent of
                // this device.
                if (selfDevice.isChild(hostid) || selfDevice.isParent(hostid))
                {
                    String[] dotcomDevices = storestate.getDotcomDevices();
                    boolean isOwnerStaged = false;
                    if (dotcomDevices != null)
                    {
                        for (int i = 0; i < dotcomDevices.length; i++)
                        {
                            if (hostid.equals(dotcomDevices[i]))
                            {
                                // Staged flag is already set for the target device
                                isOwnerStaged = true;
                                break;
                            }
                        }
                    }
                    // The first forward to an unstaged target marks it staged through the
                    // --setstaged modification in mode 1. Unless the target is studyParent, it
                    // also takes a STUDYDIR reference child_<hostid>. Later forwards find hostid
                    // in getDotcomDevices and skip both, so that reference is taken once per
                    // target.
                    if (!isOwnerStaged)
                    {
                        Vector<String> modStorestate = new Vector<String>();
                        modStorestate.add("--setstaged");
                        modStorestate.add(hostid);
                        storestate.setMode(1);
                        storestate.modify(modStorestate);
                        if (!hostid.equals(studyParent))
                        {
                            // The study is not staged on this device yet, so add the reference for the study directory
                            ReferenceCounter.createReference(rdbc.nativeDB(), "STUDYDIR", study, "child_" + hostid);
                        }
                    }
                    // Attributes are pushed on every forward to a child or parent, staged before
                    // or not; any result other than OK returns 1 with JTNF.
                    StudyAttributes studyAttributes = new StudyAttributes(study, hostid, context, storestate);
                    if (studyAttributes.setAttributes(false, false) != StudyAttributes.CheckResult.OK)
                    {
                        genLogger.syslog(3, "Setting study attributes for "+study+" on the target device (" + hostid + ") failed");
                        JobTrackerToolbox.addOneToField(context.getJobId(), "JTNF");
                        return 1;
                    }
                }
                // The commit_<hostid> OBJECTFILE reference is taken before the send and released
                // again if the send fails, so it remains only for objects the parent received.
                if (hostid.equals(studyParent))
                {
                    // increment the object reference count for the parent
                    ReferenceCounter.addReference(rdbc.nativeDB(), "OBJECTFILE", study + "/" + file, "commit_" + hostid);
                }
            } catch (IMException imEx)
            {
                genLogger.syslog(3, "IMException caught when loading storestate.rec file for " + study);
                JobTrackerToolbox.addOneToField(context.getJobId(), "JTNF");
                return 1;
            }
            genLogger.syslog(7, "Object Forward " + study + " " + file + " " + hostid + " #3");

            // Without -r the object stands in as its own PbR, so both series lookups below resolve
            // the same instance.
            if (pbrFile == null)
            {
                pbrFile = file;
            }

            // The flag file path joins study, file and host: with TMP=/tmp, study S, file F and
            // host H it is /tmp/fwdfallback-S-F-H. A SEND_BROKEN result creates it, its existence
            // is passed to sendObject on the next attempt, and a good send deletes it.
            File fwdFallback = new File(IMEnvBase.getEnv("TMP") + "/fwdfallback-" + study + "-" + file + "-" + hostid);

            String objSeries = null;
            String pbrSeries = null;
            try
            {
                // The instance is everything after the first dot, so "PbR.1.2.3" gives "1.2.3". A
                // name without a dot gives index -1, substring(0), and the whole name is used.
                int pbrIndex = pbrFile.indexOf('.');
                String pbrInstance = pbrFile.substring(pbrIndex + 1);
                int index = file.indexOf('.');
                String instance = file.substring(index + 1);

                // Both series UIDs come from the cloud DICOM store for the study at storePath. Any
                // error returns 1 before anything is sent, without a job tracker update.
                CloudAccess cloud = new CloudAccess();
                CloudDicomStore dicomStore = cloud.getDicomStoreForStudy(study, storePath);
                objSeries = CloudDicomHelper.getObjectSeriesUID(dicomStore, study, instance);
                pbrSeries = CloudDicomHelper.getObjectSeriesUID(dicomStore, study, pbrInstance);
            }
            catch (Exception e)
            {
                genLogger.syslog(3, "BlueLineForward: repository error for " + study + ": " + e.getMessage());
                return 1;
            }

            // Store paths take the form study/series/file; for example, study S, series E and file
            // F give S/E/F. The PbR path is built the same way from pbrSeries and pbrFile.
            String objectFile = study+ '/' + objSeries + '/' + file;
            String objectPbrFile = study + '/' + pbrSeries +'/' + pbrFile;
            // SendMan is addressed by the current thread's id, the key batchOpen registered with
            // createProcess, so the send belongs on the thread that opened the batch. A null
            // context passes a null job id.
            SendMan.SendResult result = isReplica ? sendToReplica(study, file, hostid) :
                    s_sendManager.sendObject(
                            Long.toString(Thread.currentThread().getId()),
                            objectFile, objectPbrFile,
                            context != null ? context.getJobId() : null,
                            fwdFallback.exists(), storePath);

            genLogger.syslog(7, "Object Forward " + study + " " + file + " " + hostid + " #4");

            if (!result.isGood())
            {
                genLogger.syslog(7, "Object Forward " + study + " " + file + " " + hostid + " #RESULT is error");
                // Releases the commit_ reference taken before the send, keeping the parent's count
                // balanced.
                if (hostid.equals(studyParent))
                {
                    // decrement the object reference count for the parent
                    ReferenceCounter.removeReference(rdbc.nativeDB(), "OBJECTFILE", study + "/" + file, "commit_" + hostid);
                }

                // An unknown device ends the task: it is logged without error tracking, counted
                // JTNS, and returns 0.
                if (result.getCode() == SendMan.ResultCode.SEND_NODEVICE)
                {
                    createLogEntry(study, file, hostid, user, false, "Device was not found in the devices table", false, JobTrackerToolbox.ProblemType.NOTEXIST, true, context);
                    JobTrackerToolbox.addOneToField(context.getJobId(), "JTNS");
                    return 0;
                }
                // errMsg may be null; it reaches the log entry unchanged unless the broken-send
                // note is appended.
                String errMsg = result.getMessage();
                // After SEND_BROKEN the fallback flag is created and the message is extended:
                // "timeout" becomes "timeout (skip TS conversion at next attempt)", and a null
                // message becomes the note alone. If the file cannot be created, only an error is
                // logged and the message stays as it was.
                if (result.getCode() == SendMan.ResultCode.SEND_BROKEN)
                {
                    // Create a flag file to skip TS conversion at the next attempt
                    try
                    {
                        fwdFallback.createNewFile();
                        if (errMsg == null)
                        {
                            errMsg = "";
                        } else
                        {
                            errMsg += " ";
                        }
                        errMsg += "(skip TS conversion at next attempt)";
                    } catch (IOException e)
                    {
                        Helper.ERRORLOG("Flag file " + fwdFallback.getAbsolutePath() + " could not be created");
                    }
                }
                // A negative exit code sets failed and counts JTNF; otherwise the failure counts
                // JTNR. The code becomes the task result, so -1 produces the FAILED report in
                // getWatsonMessage and a positive code the periodic retry report.
                boolean failed = (result.getCode().getExitCode() < 0);
                JobTrackerToolbox.addOneToField(context.getJobId(), failed ? "JTNF" : "JTNR");
                createLogEntry(study, file, hostid, user, false, errMsg, true, JobTrackerToolbox.ProblemType.TEMP, failed, context);
                return result.getCode().getExitCode();
            }
            // A good result can still carry a message; it is logged as a non-OK entry without job
            // tracking.
            if (result.getMessage() != null)
            {
                createLogEntry(study, file, hostid, user, false, result.getMessage(), false, JobTrackerToolbox.ProblemType.NOTEXIST, true, context);
            }
            // Clears the flag left by an earlier broken send, so the next forward of this object
            // takes the normal path.
            if (result.isGood() && fwdFallback.exists())
            {
                fwdFallback.delete();
            }

            genLogger.syslog(7, "Object Forward " + study + " " + file + " " + hostid + " #5");

            // With -E and SEND_OK_APPLY, every other instance of the study is queued through
            // DcAutoForward to the same host. The run then ends with 0, so this path never creates
            // a commitment child task.
            if (hasEditChanges && (result.getCode() == SendMan.ResultCode.SEND_OK_APPLY))
            {
                Helper.DEBUG("ObjectForward hasEditChanges");
                // check if external archive/recall
                String externalStore = IMEnv.getConfigProperty(IMEnv.ARCHIVE_CONF, "ExternalStore");
                // The tag is read from the object at storePath; only the exact string HIGH selects
                // the high-priority delta.
                boolean isHighPriority = false;
                String dPriority = StudyToolbox.getDICOMTag(study, file, DicomTags.Priority, storePath);
                isHighPriority = "HIGH".equals(dPriority);
                String priorityDelta = null;
                // The external store takes precedence over HIGH; in every other case priorityDelta
                // stays null.
                if (hostid.equals(externalStore))
                {
                    priorityDelta = "DELTA_FORWARD_OBJECT_EXTERNAL";
                }
                else if (isHighPriority)
                {
                    priorityDelta = "DELTA_FORWARD_OBJECT_HIGH";
                }

                // get rules for study
                Collection<String> rules = null;
                try
                {
                    // Rules come from fwdrules.<hostid> in the study's meta location; missing meta
                    // or an IOException leaves rules null.
                    Meta meta = Meta.getMeta(study, false);
                    if (meta.exists())
                    {
                        rules = StudyToolbox.readRulesFromFile(meta.getLocation() + "/fwdrules." + hostid);
                    }
                }
                catch (IOException ie)
                {
                }
                Helper.DEBUG("objectforward working from rules:"+rules);
                // without rules, or with a study-wide rule, all objects of the study are forwarded
                TreeSet<String> ruleObjects = null;
                // With no rules, or a rule set containing "study", ruleObjects stays null and
                // every instance qualifies; otherwise only the objects collected by the rules are
                // forwarded.
                if (rules != null && !rules.contains("study"))
                {
                    ruleObjects = new TreeSet<String>();
                    StudyToolbox.collectObjectsByRules(study, rules, ruleObjects, null);
                }
                try
                {
                    CloudAccess cloud = new CloudAccess();
                    CloudDicomStore dicomStore = cloud.getDicomStoreForStudy(study, storePath);
                    List<String> studyInstances = CloudDicomHelper.getInstancesInStudy(dicomStore, study);

                    // The object just sent is skipped. The first forward that fails to start
                    // returns 1 with JTNF, and forwards already started stay queued; a failure
                    // listing the instances returns 1 without a tracker update.
                    for (String instance : studyInstances)
                    {
                        if (!file.equals(instance))
                        {
                            if (ruleObjects == null || ruleObjects.contains(instance))
                            {
                                try
                                {
                                    DcAutoForward.startForwardToDev(context, study, instance, file, priorityDelta, hostid, null, false, storePath);
                                } catch (Exception e)
                                {
                                    JobTrackerToolbox.addOneToField(context.getJobId(), "JTNF");
                                    return 1;
                                }
                            }
                        }
                    }
                }
                catch (Exception e) {
                    Helper.ERRORLOG(ObjectForward.class.getSimpleName(), "Forward all objects to autoforward devices for Edit changes was not successful. [" + e.getMessage() + "]");
                    return 1;
                }
                createLogEntry(study, file, hostid, user, true, "Resends entire study to apply edit changes", false, JobTrackerToolbox.ProblemType.NONE, true, context);
                JobTrackerToolbox.addOneToField(context.getJobId(), "JTNS");
                return 0;
            }

            // A commitment child task is created only when commitHost was given and one of two
            // conditions holds: the target is studyParent, or Archive is "external" and the target
            // is the ExternalStore.
            if (commitHost != null)
            {
                genLogger.syslog(7, "Object Forward " + study + " " + file + " " + hostid + " #Send Commitment");
                boolean sendCommitment = false;
                if (hostid.equals(studyParent))
                {
                    sendCommitment = true;
                } else if ("external".equals(IMEnv.getConfigProperty(IMEnvBase.getEnv("ARCHIVE_VAR") + "/archive.cfg", "Archive")))
                {
                    // with an external archive, commitment is sent only for the external store
                    sendCommitment = hostid.equals(IMEnv.getConfigProperty(IMEnvBase.getEnv("ARCHIVE_VAR") + "/archive.cfg", "ExternalStore"));
                }

                if (sendCommitment)
                {
                    // The command prefix is the last path segment of CASES_HOME: "/opt/a/cases"
                    // gives "cases", and a value without a slash is used whole. The result reads
                    // like cases.CommitmentSender -f -s "S" -o "F" -H "C".
                    String casesStr = IMEnvBase.getEnv("CASES_HOME");
                    int pos = casesStr.lastIndexOf('/');
                    if (pos != -1) {
                        casesStr = casesStr.substring(pos + 1);
                    }
                    String taskCmd = casesStr+".CommitmentSender -f -s \"" + study + "\" -o \"" + file + "\" -H \"" + commitHost + "\"";
                    context.createChildTask("COMMITMENT_SENDER", taskCmd);
                }
            }
            String logMessage = null;
            // SEND_OK_SOPLIST is a success in which the object was not sent; it is logged as an OK
            // entry carrying this note.
            if (result.getCode() == SendMan.ResultCode.SEND_OK_SOPLIST)
            {
                logMessage = "Not sent due to object is not in the SOP class list";
            }

            createLogEntry(study, file, hostid, user, true, logMessage, false, JobTrackerToolbox.ProblemType.NONE, true, context);
            JobTrackerToolbox.addOneToField(context.getJobId(), "JTNS");
            return 0;
        }
    }

    /**
     * Queues a StoreDicomObjectCommand for the replica device instead of using SendMan; the result
     * only reflects whether queueFor accepted the command.
     */
    SendMan.SendResult sendToReplica(String study, String file, String device)
    {
        StoreDicomObjectCommand cmd = new StoreDicomObjectCommand(study, file);
        if (cmd.queueFor(device))
        {
            return new SendMan.SendResult(SendMan.ResultCode.SEND_OK);
        }
        return new SendMan.SendResult(SendMan.ResultCode.SEND_ERROR);
    }

    /**
     * Shorter form that never tracks errors and passes a null context, which is never read because
     * trackError is false.
     */
    void createLogEntry(String study, String file, String hostid, String user, boolean isOK, String message)
    {
        createLogEntry(study, file, hostid, user, isOK, message, false, null, false, null);
    }

    /**
     * Writes an object-level operation log entry with study data, the user ("unknown" when null)
     * and the host, at level 6 on success or 3 on failure. A failure with trackError is also
     * reported to the job tracker, which needs a non-null context. When StudyForwarder.needLog
     * holds for the study's meta, the same entry is logged again at study level, except for
     * tracked failures.
     */
    void createLogEntry(String study, String file, String hostid, String user, boolean isOK, String message, boolean trackError, JobTrackerToolbox.ProblemType problemType, boolean failed, IMScriptContext context)
    {
        Properties logPrp = StudyToolbox.getStudyDataForLogs(study);
        String logUser = (user == null ? "unknown" : user);
        Session sess = null;
        try {
            // If no session can be obtained, the exception goes to Helper.defaultCatch and logging
            // continues with a null session.
            sess = getTaskdSession();
        } catch (InvalidKeyException | SessionException | KeyStoreException | NoSuchAlgorithmException
                | CertificateException | UnrecoverableEntryException | SignatureException | IOException e2) {
            Helper.defaultCatch(e2);
        }
        OperLogEntry logEntry;
        logEntry = new OperLogEntry(OperLogEntry.LEVEL.OBJECT, "fwd");
        logEntry.setField(OperLogEntry.FIELD.USER, logUser);
        logEntry.setField(OperLogEntry.FIELD.FNAME, file);
        logEntry.setField(OperLogEntry.FIELD.STUDY, study);
        logEntry.setField(OperLogEntry.FIELD.PNAME, logPrp.getProperty("PNAME"));
        logEntry.setField(OperLogEntry.FIELD.MODALITY, logPrp.getProperty("MODALITY"));
        logEntry.setField(OperLogEntry.FIELD.HOST, hostid);
        if (message != null)
        {
            logEntry.setField(OperLogEntry.FIELD.MESSAGE, message);
        }
        if (isOK)
        {
            logEntry.log(sess, operLogger, 6);
        } else
        {
            logEntry.log(sess, operLogger, 3);
            if (trackError)
            {
                JobTrackerToolbox.logError(sess, operLogger, logEntry, context.getJobId(), failed, problemType);
            }
        }

        // Missing meta or an IOException means no study-level entry is written.
        boolean logNeeded = false;
        try
        {
            Meta meta = Meta.getMeta(study, false);
            if (meta.exists())
            {
                logNeeded = StudyForwarder.needLog(meta, hostid);
            }
        }
        catch (IOException ie)
        {
        }
        if (logNeeded)
        {
            logEntry.setLevel(OperLogEntry.LEVEL.STUDY);
            if (isOK)
            {
                logEntry.log(sess, operLogger, 6);
            } else
            {
                if (!trackError)
                {
                    logEntry.log(sess, operLogger, 3);
                }
            }
        }
    }

    protected void cleanup(Properties args)
    {
        String study = args.getProperty("study");
        String file = args.getProperty("file");
        String hostid = args.getProperty("hostid");
        String pbrFile = args.getProperty("pbrFile");

        if ((null == study) || (null == file) || (hostid == null))
        {
            return;
        }

        try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance())
        {
            // Release the forward reference of the object for this host
            ReferenceCounter.removeReference(rdbc.nativeDB(), "OBJECTFILE", study + "/" + file, "forward_" + hostid);

            if (pbrFile != null)
            {
                // Release the forward reference of the PbR file for this object and host
                ReferenceCounter.removeReference(rdbc.nativeDB(), "OBJECTFILE", study + "/" + pbrFile, "fwd_" + file + "_" + hostid);
            }


            // check if external archive/recall
            if ("external".equals(IMEnv.getConfigProperty(IMEnvBase.getEnv("ARCHIVE_VAR") + "/archive.cfg", "Archive")))
            {
                String externalStore = IMEnv.getConfigProperty(IMEnvBase.getEnv("ARCHIVE_VAR") + "/archive.cfg", "ExternalStore");
                if (hostid.equals(externalStore))
                {
                    // Release the commitment reference held for the external store
                    ReferenceCounter.removeReference(rdbc.nativeDB(), "OBJECTFILE", study + "/" + file, "commit_dev_" + hostid);
                }
            }
        }
    }

    /**
     * Example: study S, file F, host H, user U and PbR P give "Forward DICOM file S/F to H [user:
     * U] [PbR: P]"; a missing user prints as null.
     */
    protected String toPrintString(Properties args)
    {
        String study = args.getProperty("study");
        String file = args.getProperty("file");
        String hostid = args.getProperty("hostid");
        String pbrFile = args.getProperty("pbrFile");
        String user = args.getProperty("user");
        StringBuffer printString = new StringBuffer("Forward " +
                "DICOM file " + study + "/" + file + " to " + hostid + " [user: " + user + "]");
        if (pbrFile != null)
        {
            printString.append(" [PbR: " + pbrFile + "]");
        }
        return printString.toString();
    }


    /**
     * A return code of -1 yields a FAILED message with id fwd.<study>.<hostid>.failed. A positive
     * code yields an ERROR message on retries divisible by ten (0, 10, 20 and so on); for example,
     * retry 20 gives id fwd.S.H.20. Every other case returns null.
     */
    protected DrWatson getWatsonMessage(Properties args, int retry, int returnCode)
    {
        String study = args.getProperty("study");
        String hostid = args.getProperty("hostid");
        String id = "fwd." + study + "." + hostid;
        String message = "Error forwarding study to " + hostid + " (" + study + ")";
        if (returnCode == -1)
        {
            return new DrWatson(id + ".failed", 1, 0, "FAILED: " + message);
        } else if ((returnCode > 0) && ((retry % 10) == 0))
        {
            return new DrWatson(id + "." + retry, 1, 0, "ERROR: " + message + " [Retry #" + retry + "]");
        }
        return null;
    }

    protected String getDisplayName(Properties args)
    {
        return "Forwards DICOM object to peer";
    }

    /**
     * 1PST and 1PPE resolve to the study and host with readable fallbacks; other keys go to the
     * superclass.
     */
    protected String getProperty(String property, Properties args)
    {
        if ("1PST".equals(property))
        {
            return args.getProperty("study", "Unknown study");
        }
        if ("1PPE".equals(property))
        {
            return args.getProperty("hostid", "Unknown peer");
        }
        return super.getProperty(property, args);
    }

    /**
     * Always claims the device's DICOM resource. If KEEP_ALIVE_BETWEEN_STUDIES is exactly "true"
     * in the device config, all forwards to the device share one batch resource. Otherwise the
     * batch is per study with dots replaced: device D and study 1.2.3 give
     * Batch.ForwardTo_D_1_2_3. Files that Helper.needsLotsOfMemory flags also claim System.MEM.
     */
    protected java.util.List<String> getResources(Properties args)
    {
        ArrayList<String> resources = new ArrayList<String>();
        String device = getPeer(args);
        resources.add("System.NET.Devices:" + device + ".DICOM");
        IMEnv.debugLog("ObjectForward KEEP_ALIVE_BETWEEN_STUDIES setting for "+device+" is "+IMEnv.getConfigProperty(IMEnvBase.getEnv("DICOM_VAR") + "/devices/" + device + ".cfg", "KEEP_ALIVE_BETWEEN_STUDIES", "true"));
        if ("true".equals(IMEnv.getConfigProperty(IMEnvBase.getEnv("DICOM_VAR") + "/devices/" + device + ".cfg", "KEEP_ALIVE_BETWEEN_STUDIES", "true")))
        {
            IMEnv.debugLog("ObjectForward BATCH RESOURCE: [Batch.ForwardTo_" + device + "]");
            resources.add("Batch.ForwardTo_" + device);
        }
        else
        {
            IMEnv.debugLog("ObjectForward BATCH RESOURCE: [Batch.ForwardTo_" + device + "_" + args.getProperty("study") + "]");
            resources.add("Batch.ForwardTo_" + device + "_" + args.getProperty("study", "unknown").replace(".", "_"));
        }
        String fileName = args.getProperty("file");
        if (Helper.needsLotsOfMemory(fileName))
        {
            resources.add("System.MEM");
        }
        return resources;
    }

    /**
     * Removes the SendMan process keyed by this thread's id, if a SendMan exists; always returns
     * true.
     */
    protected boolean batchClose(Properties args, int retry)
    {
        if (s_sendManager != null)
        {
            s_sendManager.deleteProcess(Long.toString(Thread.currentThread().getId()));
        }

        return true;
    }

    /**
     * Returns -1 for a missing peer, 1 when the peer is down or a check or process creation fails,
     * and 0 otherwise. Replica peers get 0 without a SendMan process because runCommand sends to
     * them through sendToReplica.
     */
    protected int batchOpen(Properties args, int retry)
    {
        String peer = getPeer(args);
        if (peer == null)
        {
            genLogger.syslog(3, "Peer is null");
            return -1;
        }
        if (isPeerDown(peer))
        {
            return 1;
        }

        try
        {
            if (ReplicaDeviceList.get().isReplicaDevice(peer))
            {
                return 0;
            }
        } catch (DeviceSettingException e)
        {
            genLogger.syslog(3, String.format("Checking if '%s' device is a replica failed: %s", peer, Helper.throwable2String(e)));
            return 1;
        }

        if (!checkAndCreateSendMan())
        {
            genLogger.syslog(3, "Send Manager could not be started");
            return 1;
        }
        return s_sendManager.createProcess(Long.toString(Thread.currentThread().getId()), peer) ? 0 : 1;
    }

    /**
     * Tasks with the same study, file and host produce the same key, such as objectforward_S_F_H,
     * so the task system can treat them as duplicates.
     */
    public TaskDuplicate getDuplicateID(Properties args)
    {
        String study = args.getProperty("study");
        String file = args.getProperty("file");
        String hostid = args.getProperty("hostid");
        return new TaskDuplicate("objectforward_" + study + "_" + file + "_" + hostid, 0);
    }
}
