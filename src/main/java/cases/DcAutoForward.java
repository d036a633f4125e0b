/*
 * Decides, for one received DICOM object of a study, where the object must be forwarded and
 * whether it is archived here, then schedules the needed child tasks. runCommand loads the study's
 * store state and stops early for copies, derived, obsolete, invalidated or migrating studies. It
 * then builds a set of target devices from the configured forward devices, the next hop toward the
 * archive, the owner, the staged devices and, for orders, the children and the parent. Next it may
 * write an archive device into the store state and starts an archive put or a commitment sender.
 * It ends by scheduling one forward per remaining device through startForwardToDev. parseArguments
 * fills the Properties that runCommand, cleanup and the reporting methods read, and setChildIDs
 * must run before any child task is created.
 */
package cases;

import com.calretro.cloud.pacs.CloudAccess;
import com.calretro.cloud.pacs.CloudDicomHelper;
import com.calretro.cloud.pacs.CloudDicomStore;
import com.calretro.pacs.intracom.cmds.ScheduleObjectForward;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.store.RegistrationDBConnector;

import mellevex.dicom.DicomTags;
import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.dotcom.StudyAttributes;
import mellevex.dotcom.multihub.MHUtils;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.DotcomToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.meta.Meta;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.DrWatson;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.ObsolescenceInfo;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;
import mellevex.util.Syslog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DcAutoForward extends IMScript {

    /**
     * One logger per facility, each named after the task, with the facility read from the
     * environment when the class loads.
     */
    static Syslog operLogger = new Syslog("DcAutoForward", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY"));
    static Syslog genLogger = new Syslog("DcAutoForward", 0, IMEnvBase.getEnv("LOG_FACILITY"));

    /**
     * Registers a numeric ID for each child task kind. runCommand calls this before anything is
     * scheduled, because "ARCHIVE_PUT" and "COMMITMENT_SENDER" are later passed by name to
     * createChildTask.
     */
    static void setChildIDs(IMScriptContext context) {
        context.setChildID("FORWARD_OBJECT", 1);
        context.setChildID("ARCHIVE_PUT", 2);
        context.setChildID("COMMITMENT_SENDER", 3);
        context.setChildID("SET_STUDY_ATTRIBUTES", 4);
        context.setChildID("SET_STUDY_PROPERTY", 5);
    }

    /**
     * Options -s (study), -f (file), -H (sending host id) and -g (store path) each take a value,
     * and -E is a bare flag stored as "true". A null argv, an unknown option, a GetOpt error or
     * any thrown exception makes the parse fail. For example, "-s S1 -f PbR.1 -E -g /store" yields
     * study=S1, file=PbR.1, hasEditChanges=true and storePath=/store, with no hostid.
     */
    @Override
    protected boolean parseArguments(String[] argv, Properties prpArgs) {

        if (argv == null) {
            return false;
        }

        boolean bReturn = true;
        try {
            GetOpt go = new GetOpt(
                    argv, 
                    "s:" +          // study
                    "f:" +          // filename
                    "H:" +          // hostid
                    "E:" +          // has edit changes
                    "g:"            // store path
                    );
            
            String opt = null;
            
            // Each option found overwrites the property of the same name, so a repeated option
            // keeps its last value.
            while (null != (opt = go.getNextOption())) {
                if ("s".equals(opt)) {
                    prpArgs.setProperty("study", go.getArgument());
                } else if ("f".equals(opt)) {
                    prpArgs.setProperty("file", go.getArgument());
                } else if ("H".equals(opt)) {
                    prpArgs.setProperty("hostid", go.getArgument());
                } else if ("E".equals(opt)) {
                    prpArgs.setProperty("hasEditChanges", "true");
                } else if ("g".equals(opt)) {
                    prpArgs.setProperty("storePath", go.getArgument());
                } else {
                    bReturn = false;
                }
            }
            
            // Checked after the loop, so a GetOpt error fails the parse even when every option
            // that was returned was recognised.
            if (0 != go.getError()) {
                bReturn = false;
            }
        } catch (Throwable th) {
            bReturn = false;
        }

        return bReturn;
    }

    /**
     * Returns 0 both when the work is done and when the object is deliberately skipped, and
     * returns 1 on errors. getWatsonMessage reports any positive code as an error together with
     * the retry count. hostid is optional and names the device the object came from.
     */
    @Override
    protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
        String study = prpArgs.getProperty("study");
        String file = prpArgs.getProperty("file");
        String hostid = prpArgs.getProperty("hostid");
        String storePath = prpArgs.getProperty("storePath");
        boolean hasEditChanges = "true".equals(prpArgs.getProperty("hasEditChanges"));

        // Without study, file and store path nothing can be located, so the task logs the problem
        // and ends with 0 instead of being reported as an error.
        if ((study == null) || (file == null) || (storePath == null)) {
            genLogger.syslog(3, "Missing arguments: [" + storePath + "/" + study + "/" + file + "]");
            return 0;
        }
        // Child IDs must be registered before CommitChild, setParentStaged or any archive,
        // commitment or forward task is started further down.
        setChildIDs(context);

        genLogger.syslog(7, "Auto Forward " + storePath + "/" + study + " " + file + " " + (hostid == null ? "ezbizanull" : hostid));

        // The connector is closed when the block ends, including on each early return.
        try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) {

            // This one StoreState object is read here and later modified (staged devices, archive
            // device). The staged set is read again after a modification.
            StoreState storeState = new StoreState(study);
            storeState.setMode(1);

            try {
                // If load returns false, none of these checks apply and the later getAttribute
                // calls fall back to their defaults. Copies held in a folder and studies derived
                // from another study are never forwarded; the folder name is URL-decoded only for
                // the log.
                if (storeState.load()) {
                    String folder = storeState.getAttribute("Folder");
                    String sourceStudy = storeState.getAttribute("SourceStudy");
                    if (folder != null) {
                        folder = Helper.URLDecodeUTF8(folder);
                        genLogger.syslog(3, "The study is a copy in the '" + folder + "' folder");
                        return 0;
                    } else if (sourceStudy != null) {
                        genLogger.syslog(3, "The study is derived from '" + sourceStudy + "'");
                        return 0;
                    }
                }
            } catch (IMException imEx) {
                // A store state that cannot be read is an error (1), unlike the deliberate skips
                // above.
                genLogger.syslog(3, "Error converting storestate.rec file of " + study);
                return 1;
            }
            
            // A PbR object ("PbR." prefix) of a study that is not an order goes on even when the
            // study is obsolete, marked by obsoletePbR. For example, "PbR.3" in an obsolete
            // non-order study continues with obsoletePbR=true, while "img.dcm" in the same study
            // returns 0.
            boolean isNonOrderPbR = file.startsWith("PbR.") && !StudyToolbox.isOrder(study);
            boolean obsoletePbR = false;

            if (ObsolescenceInfo.isStudyObsolete(study)) {
                if (isNonOrderPbR == false) {
                    genLogger.syslog(3, "The study " + study + " is nuked/obsoleted");
                    return 0;
                } else {
                    obsoletePbR = true;
                }
            } else if (Files.exists(MHUtils.getInfoFile(study))) {
                Logger logger = LogManager.getLogger(DcAutoForward.class);
                logger.info("Study  " + study + " is being moved to another hub; do not start forwards for " + file);
                return 0;
            }

            genLogger.syslog(7, study + "/" + file + " [isNonOrderPbR: " + isNonOrderPbR + "] [obsoletePbR: " + obsoletePbR + "]");
            
            DotcomDevice selfDevice = null;
            boolean isParentDbOnly = false;
            boolean amIMultipleCluster = false;

            // get the self dotcom devices info
            try {
                // Every later routing decision needs the self device, so a configuration without
                // it is an error (1).
                selfDevice = DotcomConfig.selfDevice();
                isParentDbOnly = DotcomConfig.isParentDbOnly();
                amIMultipleCluster = selfDevice.hasMultipleClusters();
            } catch (IMException imEx) {
                genLogger.syslog(3, "Dotcom Configuration contains no information on current device");
                return 1;
            }
            String patientName = null;
            String modality = null;

            try {
                // A lookup failure is passed to Helper.defaultCatch and processing continues with
                // both values left null.
                String[] pnameAndModality = rdbc.sDB().getPnameAndModality(study);
                if (pnameAndModality != null) {
                    patientName = pnameAndModality[0];
                    modality = pnameAndModality[1];
                }
            } catch (IMException e) {
                Helper.defaultCatch(e);
            }

            try {
                // The per-object check is skipped once obsoletePbR is already set. An invalidated
                // object that is not a non-order PbR is not forwarded, but when it came from a
                // child of this device a commitment is still started back to that child. Any
                // exception here, including a parse failure of the object, returns 1.
                if ((!obsoletePbR) && ObsolescenceInfo.isDicomFileObsolete(study, file)) {
                    genLogger.syslog(7, study + "/" + file + " [isNonOrderPbR: " + isNonOrderPbR + "] [obsoletePbR: " + obsoletePbR + "] After hasObsolescenceInfo");
                    if (isNonOrderPbR == false) {
                        genLogger.syslog(3, "The object " + study + "/" + file + " is invalidated");
                        // commit the invalidated object back to the sending child
                        if (hostid != null && DotcomConfig.selfDevice().isChild(hostid)) {
                            genLogger.syslog(7, "Sending commitment to child " + hostid + " for " + study + "/" + file);
                            CommitChild.startCommitChild(context, study, file, hostid);
                        }
                        return 0;
                    } else {
                        obsoletePbR = true;
                    }
                }
            } catch (Exception e) {
                genLogger.syslog(3, "The DICOM object " + study + "/" + file + " could not be parsed: " + Helper.throwable2String(e));
                return 1;
            }

            boolean isOrder = false;
            boolean isPbR = false;
            String PBStatus = null;
            // This prefix test has no dot, unlike isNonOrderPbR. An order is a PbR whose PBStatus
            // tag starts with "-"; for example, "-1" makes isOrder true. An order that is also
            // obsolete is dropped.
            if (file.startsWith("PbR")) {
                isPbR = true;
                PBStatus = StudyToolbox.getDICOMTag(study, file, DicomTags.PBStatus, storePath);
                isOrder = (PBStatus != null) && PBStatus.startsWith("-");
                if (isOrder) {
                    if (obsoletePbR) {
                        genLogger.syslog(3, "The object " + study + "/" + file + " is invalidated");
                        return 0;
                    }
                }
            }
            boolean propagateOrdersToParent = false;
            try {
                // PBStatus is null for objects that are not PbR, and the configuration call
                // receives it as it is.
                propagateOrdersToParent = DotcomConfig.propagateOrdersToParent(PBStatus);
            } catch (IMException e) {
                genLogger.syslog(3, "Dotcom Configuration contains no information on current device (1)");
                return 1;
            }

            //start of setting up fwd device adjacent struct
            String ownerDevice = storeState.getAttribute("OwnerDevice");
            // sourceDevice and forwardDevices default to "" when absent, so the string calls below
            // do not meet null.
            Set<String> stagedDevices = storeState.getStagedDevices();
            String sourceDevice = storeState.getAttribute("SourceDevice", "");

            String forwardDevices = storeState.getAttribute("ForwardDevices", "");
            String archiveDevice = storeState.getArchiveDevice();
            String studyParent = null;
            Helper.DEBUG("ForwardDevices parameter:" + forwardDevices);

            // fwdDevices is the final target set. afwdDevices keeps the configured devices apart,
            // because they are merged only for objects that are not orders.
            Set<String> fwdDevices = new HashSet<>();
            Set<String> afwdDevices = new HashSet<>();
            if (forwardDevices.length() > 0) {
                // Splits on whitespace, so "DEV1 DEV2" yields two devices. For each one, an empty
                // fwdrules.<device> file is created in the study's meta location if it is missing.
                // An IOException is ignored, so a missing rules file never stops forwarding.
                StringTokenizer fwds = new StringTokenizer(forwardDevices);
                while (fwds.hasMoreTokens()) {
                    String afwdDev = fwds.nextToken();
                    afwdDevices.add(afwdDev);
                    try {
	                    Meta meta = Meta.getMeta(study, false);
	                    if (meta.exists()) {
		                    String rulesFileName = meta.getLocation() + "/fwdrules." + afwdDev;
		                    if (!(new File(rulesFileName)).exists()) {
		                        StudyToolbox.addRulesToFile(rulesFileName, /*studyRootName*/null);
		                    }
	                    }
                    } catch (IOException e) {
                    	// Ignore
                    }
                }
            }

            try {
                // The next hop toward the archive device is always a target when one exists.
                // studyParent is the next hop toward the study top and is used later so that no
                // child_ reference is created for it.
                String toArchiveDev = storeState.getNextToArchiveDevice(selfDevice);
                if (toArchiveDev != null) {
                    fwdDevices.add(toArchiveDev);
                }
                studyParent = storeState.getNextToStudyTop(selfDevice);
            } catch (IMException imEx) {
                genLogger.syslog(3, "Could not find root toward archive device " + archiveDevice);
                return 1;
            }

            // Orders are pushed down to every child that is not yet staged, and also up to the
            // parent.
            if (isOrder) {
                //setting "children" as staged devices
                //get all children, make them staged and point a child study reference to the study
                if (!amIMultipleCluster) {
                    // All children that are neither staged nor the owner are collected into one
                    // modify call. For example, with children A, B, C, staged {A} and owner C, the
                    // params are "--setstaged B" and only B gets a child_B study reference. The
                    // staged set is then read again so that B also becomes a target.
                    String[] children = selfDevice.getChildren();
                    if (children != null) {
                        Vector<String> params = new Vector<>();
                        for (int i = 0; i < children.length; i++) {
                            genLogger.syslog(7, "Check and add child to stagedDevices: " + children[i]);
                            if (!stagedDevices.contains(children[i])) {
                                if (!children[i].equals(ownerDevice)) {
                                    params.add("--setstaged");
                                    params.add(children[i]);
                                }
                            }
                        }

                        try {
                            storeState.modify(params);
                        } catch (IMException imEx) {
                            genLogger.syslog(3, "Error adding staged device(s) to storestate.rec file of " + study);
                            return 1;
                        }

                        //add reference from study to child for all newly staged children (except owner device)
                        for (int i = 0; i < children.length; i++) {
                            if (!stagedDevices.contains(children[i])) {
                                if (!children[i].equals(ownerDevice)) {
                                    // Staged children get the STUDYDIR reference only after modify
                                    // succeeded, since a failed modify returns 1 before reaching
                                    // this loop.
                                    ReferenceCounter.createReference(rdbc.nativeDB(), "STUDYDIR", study, "child_" + children[i]);
                                }
                            }
                        }
                        stagedDevices = storeState.getStagedDevices();
                    }
                }

                //also send to parent
                String parent = selfDevice.getParent();
                // The parent may still be removed again below when orders are not propagated to
                // the parent.
                if (parent != null) {
                    fwdDevices.add(parent);
                }
            } else {
                //add the configured forward devices
                fwdDevices.addAll(afwdDevices);
            }

            // forward to the owner only if it differs from the sending device
            // and is a child or parent of this device
            if (ownerDevice != null && !ownerDevice.equals(hostid)
                    && (selfDevice.isChild(ownerDevice) || selfDevice.isParent(ownerDevice))) {
                // An owner that is neither a child nor the parent of this device is not a direct
                // neighbour, so it is not added here.
                fwdDevices.add(ownerDevice);
            }

            //start of staged device attaching
            if (!stagedDevices.isEmpty()) {
                Iterator<String> i = stagedDevices.iterator();
                while (i.hasNext()) {
                    fwdDevices.add(i.next());
                }
            }
            //end of staged device attaching

            //end of adding fwd devices to fwdDevices set

            //start of setting up archive stuff
            String selfServerID = selfDevice.getId();
            // Orders are never archived. hasArchive and hasExternalArchive test the same "Archive"
            // setting for "yes" and "external", so at most one of them is true.
            boolean startArchive = !isOrder;
            boolean hasArchive = "yes".equals(IMEnv.getConfigProperty(IMEnv.ARCHIVE_CONF, "Archive"));
            boolean hasExternalArchive = "external".equals(IMEnv.getConfigProperty(IMEnv.ARCHIVE_CONF, "Archive"));
            String externalStore = IMEnv.getConfigProperty(IMEnv.ARCHIVE_CONF, "ExternalStore");
            boolean startSetParentStaged = false;
            genLogger.syslog(7, "Start Archive 0 : " + startArchive + " Has Archive: " + hasArchive + " [ArchiveDevice: " + archiveDevice + "]");
            //if retrieve, check to see if the current server is the correct archive or does the retrieved server own the study
            if ("yes".equals(storeState.getAttribute("Retrieved"))) {
                genLogger.syslog(7, "Retrieved");
                if (hasArchive) {
                    // A sender of "archive" means the object came from the local archive: no put
                    // is needed, but the parent must be marked staged.
                    if (hostid.equals("archive")) {
                        //if this is retrieved study from archive then this is already on the archive and does not need to go to parent
                        startArchive = false;
                        startSetParentStaged = true;
                        genLogger.syslog(7, "Host ID is 'archive' " + startArchive);
                    } else {
                        if (archiveDevice == null) {
                            // this is not submitted, let some other node archive?
                            startArchive = false;
                        } else if ("@TOP".equals(archiveDevice)) {
                            //only put on local archive if parentless or if parent - archive
                            startArchive = startArchive && ((selfDevice.getParent() == null) || isParentDbOnly);
                        } else {
                            // only start Put if retrieved from this archive
                            startArchive = archiveDevice.equals(selfServerID);
                        }
                    }
                } else if (hasExternalArchive) {
                    String externalRetrieve = IMEnv.getConfigProperty(IMEnv.ARCHIVE_CONF, "ExternalRetrieve");
                    if ("@TOP".equals(archiveDevice)) {
                        //only override the archive if we are > parentless or if parent - archive
                        startArchive = startArchive && ((selfDevice.getParent() == null) || isParentDbOnly);
                        // With an external archive the device is stored as "<ExternalStore>@<self
                        // id>". For example, "EXT" and "HUB1" give "EXT@HUB1", which
                        // setArchiveDevice writes as "--archive @Archive-EXT@HUB1". A failed write
                        // returns 1.
                        if (startArchive && !setArchiveDevice(context, storeState, study, externalStore + "@" + selfServerID)) {
                            return 1;
                        }
                    } else if ((archiveDevice != null) && !archiveDevice.equals(externalStore + "@" + selfServerID)) {
                        // this is not submitted, let some other node archive?
                        startArchive = false;
                    } else if (!sourceDevice.equals(externalRetrieve)) {
                    }
                    // When the object came from the external retrieve source it is already
                    // archived, so the external store is also removed from the targets.
                    if (hostid.equals(externalRetrieve)) {
                        //if this is retrieved study from archive then this is already on the archive and does not need to go to parent
                        startArchive = false;
                        fwdDevices.remove(externalStore);
                        startSetParentStaged = true;
                    }
                }
            } else {
                // For a study that was not retrieved, the archive device decides whether this
                // device performs the put; "@TOP" is replaced here by this device's id.
                genLogger.syslog(7, "NOT Retrieved");
                if (archiveDevice != null) {
                    if (archiveDevice.equals("@TOP")) {
                        //only override the archive if we are > parentless or if parent - archive
                        startArchive = startArchive && ((selfDevice.getParent() == null) || isParentDbOnly);
                        if (startArchive && !setArchiveDevice(context, storeState, study, selfServerID)) {
                            return 1;
                        }
                    } else if (hasExternalArchive && (archiveDevice.indexOf("@") != -1)) {
                        // External archive devices carry an "@" and must match this device's
                        // external store name exactly.
                        startArchive = startArchive && archiveDevice.equals(externalStore + "@" + selfServerID);
                    } else {
                        startArchive = startArchive && archiveDevice.equals(selfServerID);
                    }
                } //if study does not have an archive and this is on archive (from retrieve), we might have to start another put
                else if (!isOrder && (hasArchive || hasExternalArchive)) {
                    // this will pass study to parent
                    // if we are already on archive, then also we have to set next
                    String archDev = hasExternalArchive ? IMEnv.getConfigProperty(IMEnv.ARCHIVE_CONF, "ExternalStore") + "@" + selfServerID : selfServerID;
                    if (!setArchiveDevice(context, storeState, study, archDev)) {
                        return 1;
                    }

                    startSetParentStaged = true;
                }
            }

            // A db-only parent receives no non-order objects, and orders go to the parent only
            // when configured. Otherwise parent staging is started when a branch above asked for
            // it, and failing to start it returns 1.
            if ((!isOrder && isParentDbOnly) || (isOrder && !propagateOrdersToParent)) {
                // parent-db-only device or orders not propagated: eliminate this study's forward to parent
                fwdDevices.remove(selfDevice.getParent());
            } else if (startSetParentStaged) {
                try {
                    genLogger.syslog(6, "Set parent staged recursively for " + study);
                    DotcomToolbox.setParentStaged(null, context, study);
                } catch (Throwable th) {
                    genLogger.syslog(3, "Could not start setting parent staged recursively for " + study);
                    return 1;
                }
            }

            genLogger.syslog(7, "Start Archive 1 : " + startArchive + " Has Archive: " + hasArchive + " [ArchiveDevice: " + archiveDevice + "]");
            // The "archive" reference keeps the object file held for the put task. -H is added
            // only for a non-empty sender, and PbR objects get the DELTA_ARCHIVE_PUT_PBR priority
            // delta.
            if (startArchive) {
                if (hasArchive) {
                    ReferenceCounter.addReference(rdbc.nativeDB(), "OBJECTFILE", study + "/" + file, "archive");
                    String peerDevice = hostid == null || hostid.length() == 0 ? "" : " -H " + hostid;
                    String deltaPriority = isPbR ? "DELTA_ARCHIVE_PUT_PBR" : null;
                    String command = Helper.convertPathForJavaTask(IMEnvBase.getEnv("ARCHIVE_HOME")) + ".Put" + " -s \"" + study + "\" -f \"" + file + "\"" + peerDevice;
                    context.createChildTask("ARCHIVE_PUT", command, TaskType.JavaClass, new TimeType(TimeType.TimeMode.normal), TaskCollapseType.Normal, deltaPriority);
                } else if (hasExternalArchive) {
                    // When the external store is not a forward target, a commitment sender is
                    // started here; otherwise only the commit_dev_ reference is added, because the
                    // forward to the store already takes place.
                    if (!fwdDevices.contains(externalStore)) {
                        ReferenceCounter.createReference(rdbc.nativeDB(), "OBJECTFILE", study + "/" + file, "commit_dev_" + externalStore);
                        String casesStr = IMEnvBase.getEnv("CASES_HOME");
                        // Only the last path segment of CASES_HOME is used as the class prefix.
                        // For example, "/opt/x/cases" gives "cases.CommitmentSender ...".
                        int pos = casesStr.lastIndexOf('/');
                        if (pos != -1) {
                            casesStr = casesStr.substring(pos + 1);
                        }
                        String command = casesStr + ".CommitmentSender -f -s \"" + study + "\" -o \"" + file + "\" -H \"" + hostid + "\"";
                        context.createChildTask("COMMITMENT_SENDER", command);
                    } else {
                        ReferenceCounter.addReference(rdbc.nativeDB(), "OBJECTFILE", study + "/" + file, "commit_dev_" + externalStore);
                    }
                } else if ((hostid != null) && !"archive".equals(hostid)) {
                    String casesStr = IMEnvBase.getEnv("CASES_HOME");
                    int pos = casesStr.lastIndexOf('/');
                    if (pos != -1) {
                        casesStr = casesStr.substring(pos + 1);
                    }
                    String taskCmd = casesStr + ".CommitmentSender -f -s \"" + study + "\" -o \"" + file + "\" -H \"" + hostid + "\"";
                    context.createChildTask("COMMITMENT_SENDER", taskCmd);
                }
            } // if no archive put is started here, still send commitment to the device that sent this study
            else if ("yes".equals(IMEnv.getConfigProperty(IMEnv.ARCHIVE_CONF, "Archive"))) {
                if ((hostid != null) && !"archive".equals(hostid)) {
                    String casesStr = IMEnvBase.getEnv("CASES_HOME");
                    int pos = casesStr.lastIndexOf('/');
                    if (pos != -1) {
                        casesStr = casesStr.substring(pos + 1);
                    }
                    String taskCmd = casesStr + ".CommitmentSender -f -s \"" + study + "\" -o \"" + file + "\" -H \"" + hostid + "\"";
                    context.createChildTask("COMMITMENT_SENDER", taskCmd);
                }
            } else if (hasExternalArchive) {
                // The commitment is sent here only when the external store is not a forward
                // target.
                if (hostid != null && !fwdDevices.contains(externalStore)) {
                    String casesStr = IMEnvBase.getEnv("CASES_HOME");
                    int pos = casesStr.lastIndexOf('/');
                    if (pos != -1) {
                        casesStr = casesStr.substring(pos + 1);
                    }
                    String taskCmd = casesStr + ".CommitmentSender -f -s \"" + study + "\" -o \"" + file + "\" -H \"" + hostid + "\"";
                    context.createChildTask("COMMITMENT_SENDER", taskCmd);
                }
            }

            // eliminate this study's forward to the source device
            fwdDevices.remove(hostid);

            Helper.DEBUG("ForwardDevices at sending:" + Helper.toString(fwdDevices));
            if (!fwdDevices.isEmpty()) {
                String pbRFile = null;
                boolean isHighPriority = false;

                // Loaded once and used for every staged target in the loop below.
                ReferenceCounter dirRefs = new ReferenceCounter("STUDYDIR", study);
                dirRefs.load();

                if (!isPbR) {
                    try {
                        // check for DICOM tag Priority in the first PbR of the study
                        CloudAccess cloud = new CloudAccess();
                        CloudDicomStore dicomStore = cloud.getDicomStoreForStudy(study, storePath);
                        List<String> pbrInstances = CloudDicomHelper.getStudyPbRUIDList(dicomStore, study);
                        for (String pbr : pbrInstances) {
                            String dPriority = StudyToolbox.getDICOMTag(study, pbr, DicomTags.Priority, storePath);

                            isHighPriority = "HIGH".equals(dPriority);

                            pbRFile = pbr;
                            ReferenceCounter.addReference(rdbc.nativeDB(), "OBJECTFILE", study + "/" + pbr, "startafwd_" + file);
                            break;
                        }
                    } catch (Exception ex) {
                        Helper.defaultCatch(ex);
                        return 1;
                    }
                } else {
                    // check for DICOM tag Priority in the pb
                    String dPriority = StudyToolbox.getDICOMTag(study, file, DicomTags.Priority, storePath);

                    isHighPriority = "HIGH".equals(dPriority);
                }

                try {
                    Iterator<String> devs = fwdDevices.iterator();
                    while (devs.hasNext()) {
                        String dev = devs.next();
                        // only forward to hosts that are not reached through a router
                        try {
                            // Devices that are not known hosts, or that have a router id, are
                            // skipped. A lookup exception is only logged, and the device is then
                            // still forwarded.
                            if (!rdbc.cDB().isHost(dev)) {
                                continue;
                            }
                            String routerId = rdbc.cDB().getRouterId(dev);
                            if (routerId != null && !routerId.isBlank()) {
                                continue;
                            }
                        } catch (IMException sqlEx) {
                            Helper.defaultCatch(sqlEx);
                        }

                        Collection<String> rules = null;
                        try {
                            // A missing meta location or an IOException leaves rules null, which
                            // means the whole object is forwarded.
                            Meta meta = Meta.getMeta(rdbc.nativeDB(), study, false);
                            if (meta.exists()) {
                                rules = StudyToolbox.readRulesFromFile(meta.getLocation() + "/fwdrules." + dev);
                            }
                        } catch (IOException e) {
                            // Ignore
                        }
                        Helper.DEBUG("BUU2 dcautoforward working from rules:" + rules);

                        // A rules list containing "study" forwards the whole study. Any other list
                        // is a partial forward, and isIncludedInRules decides for this object.
                        if (rules != null && !rules.contains("study")) {
                            if (!StudyToolbox.isIncludedInRules(study, file, rules, true, storePath)) {
                                genLogger.syslog(6, "do not autoforward (due to partial fwd)" + study + "/" + file + " to " + dev);
                                continue;
                            } else {
                                Helper.DEBUG("Autoforward enabled by partial forward rules " + study + "/" + file + " to " + dev);
                            }
                        }

                        // we need to add reference to child only when we are certain
                        // that we are not skipping the staged device here
                        if (stagedDevices.contains(dev)) {
                            if (!dirRefs.containsReferrer("child_" + dev)) {
                                // staged device has no reference pointing to the study yet
                                if (!dev.equals(studyParent)) {
                                    genLogger.syslog(7, "Adding child_" + dev + " reference to study " + study + " (forwarding to a staged device having no reference set yet; study parent: " + studyParent + ")");
                                    dirRefs.createReferrer("child_" + dev);
                                }
                            }
                        }

                        // The external store always gets the external deltas whatever the
                        // priority. Otherwise HIGH wins, then PbR, and a plain object keeps the
                        // default (null delta).
                        String fwdPriorityDelta = null;
                        if (dev.equals(externalStore)) {
                            // add to low priority
                            fwdPriorityDelta = isPbR ? "DELTA_FORWARD_OBJECT_PBR_EXTERNAL" : "DELTA_FORWARD_OBJECT_EXTERNAL";
                        } else if (isHighPriority) {
                            // add to high priority
                            fwdPriorityDelta = isPbR ? "DELTA_FORWARD_OBJECT_PBR_HIGH" : "DELTA_FORWARD_OBJECT_HIGH";
                        } else if (isPbR) {
                            fwdPriorityDelta = "DELTA_FORWARD_OBJECT_PBR";
                        }
                        try {
                            // The first failed forward returns 1. Devices already scheduled stay
                            // scheduled, the remaining ones are not, and the finally block still
                            // releases the PbR reference.
                            startForwardToDev(context, study, file, pbRFile, fwdPriorityDelta, dev, hostid, hasEditChanges, storePath);
                        } catch (Exception e) {
                            return 1;
                        }
                    } // while
                } finally {
                    if (pbRFile != null) {
                        ReferenceCounter.removeReference(rdbc.nativeDB(), "OBJECTFILE", study + "/" + pbRFile, "startafwd_" + file);
                    }
                }
            } // if
        } // with RegistrationDBConnector
        return 0;
    }

    /**
     * Schedules one forward of the object to device through a ScheduleObjectForward command run at
     * the Forward role. commitHost is passed as the commit device. Any exception is logged and
     * counts as failure, as does a false result, and both surface as IMException.
     */
    public static void startForwardToDev(IMScriptContext context, String study, String file, String pbrFile, String priorityDelta, String device, String commitHost, boolean hasEditChanges, String storePath) throws IMException {
        Helper.INFOLOG("start auto/re-forward " + storePath + "/" + study + "/" + file + " to " + device);

        Boolean result = false;
        try {
            result = (Boolean) new ScheduleObjectForward()
                    .setTaskContext(context)
                    .setStudy(study)
                    .setFile(file)
                    .setStorePath(storePath)
                    .setPbr(pbrFile)
                    .setDeltaPriority(priorityDelta)
                    .setTargetDevice(device)
                    .setCommitDevice(commitHost)
                    .setEditChanges(hasEditChanges)
                    .runAt(Role.Forward);
        } catch (Exception e) {
            Helper.defaultCatch(e);
        }
        if (!result) {
            throw new IMException();
        }
    }

    private boolean setArchiveDevice(IMScriptContext context, StoreState storeState, String study, String archiveDevice) {
        Vector<String> params = new Vector<>();
        params.add("--archive");
        params.add("@Archive-" + archiveDevice);
        try {
            storeState.modify(params);
            storeState.fixChildReferences();
        } catch (IMException imEx) {
            genLogger.syslog(3, "Error setting archive device for " + study);
            return false;
        }
        //updating study attributes for auto-forwarded studies for correct study title display
        try {
            genLogger.syslog(6, "Start synchronizing study attributes from autoforward for " + study);
            StudyAttributes.synchronizeAttributes(context, study, null, false);
            return true;
        } catch (Throwable th) {
            genLogger.syslog(3, "could not start synchronizing study attributes from autoforward for " + study);
            return false;
        }
    }

    @Override
    protected String getDisplayName(Properties args) {
        return "Auto forward DICOM objects to pre-configured devices and archive";
    }

    @Override
    protected String getProperty(String property, Properties args) {
        // "1PST" is answered with the study UID, or "Unknown study"; every other key goes to the
        // superclass.
        if ("1PST".equals(property)) {
            return args.getProperty("study", "Unknown study");
        } else {
            return super.getProperty(property, args);
        }
    }

    @Override
    protected java.util.List<String> getResources(Properties args) {
        // The task declares a single resource, the CPU.
        ArrayList<String> resources = new ArrayList<>();
        resources.add("System.CPU");
        return resources;
    }

    /**
     * Removes the "autofwd" referrer from the object file. Does nothing when study or file was not
     * given.
     */
    @Override
    protected void cleanup(Properties args) {
        String study = args.getProperty("study");
        String file = args.getProperty("file");

        if ((study == null) || (file == null)) {
            return;
        }

        try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) {
            ReferenceCounter.removeReference(rdbc.nativeDB(), "OBJECTFILE", study + "/" + file, "autofwd");
        }
    }

    @Override
    protected String toPrintString(Properties args) {
        // The sender suffix appears only when hostid is set; for example, "Autoforwarding S1/PbR.1
        // [received from: DEV2]".
        String study = args.getProperty("study", "UNKNOWN_STUDY");
        String file = args.getProperty("file", "UNKNOWN_OBJECT");
        String receivedFrom = args.getProperty("hostid", "");
        if (!"".equals(receivedFrom)) {
            receivedFrom = " [received from: " + receivedFrom + "]";
        }
        return "Autoforwarding " + study + "/" + file + receivedFrom;
    }

    @Override
    protected DrWatson getWatsonMessage(Properties args, int retry, int returnCode) {
        String study = args.getProperty("study", "UNKNOWN_STUDY");
        String file = args.getProperty("file", "UNKNOWN_OBJECT");
        String receivedFrom = args.getProperty("hostid", "");
        String storePath = args.getProperty("storePath", "");

        if (!"".equals(receivedFrom)) {
            receivedFrom = " [received from: " + receivedFrom + "]";
        }
        String id = "autofwd." + study;
        String message = "Autoforwarding " + storePath + "/" + study + "/" + file + receivedFrom;

        if (returnCode == -1) {
            return new DrWatson(id + ".failed", 1, 0, "FAILED: " + message);
        } else if (returnCode > 0) {
            if (retry % 10 == 0) {
                return new DrWatson(id + "." + retry, 1, 0,
                        "ERROR: " + message + " [Retry #" + retry + "]");
            }
        }
        return null;
    }
}
