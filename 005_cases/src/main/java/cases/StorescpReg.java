/*
 * Takes one received DICOM object of a study, decides whether to drop, divert or keep it, and then
 * queues the child tasks that register, commit and forward it. parseArguments turns command-line
 * options into a Properties map, and runCommand, cleanup and the naming methods all read that map
 * by the same keys. runCommand resolves the sender device, updates the study's StoreState, checks
 * the moveto, multi-hub and obsolescence flags, and filters out byte-identical duplicates and
 * older PbR or PbD copies. It then starts dcreg, commitment, auto-retrieve and auto-forward.
 * cleanup releases the reference-counter entries named storescp_reg and stored, and the study's
 * STORESCPREG activity.
 */
package cases;

import com.calretro.cloud.pacs.CloudAccess;
import com.calretro.cloud.pacs.CloudDicomHelper;
import com.calretro.cloud.pacs.CloudDicomStore;
import com.calretro.pacs.intracom.cmds.StartStorescpReg;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomService;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.product.ServerRole;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.ActiveStudyMgr;
import com.calretro.pacs.store.ConfigDB;
import com.calretro.pacs.store.ObjectDB;
import com.calretro.pacs.store.RegistrationDBConnector;

import mellevex.dicom.DicomConstants;
import mellevex.dicom.DicomElement;
import mellevex.dicom.DicomFile;
import mellevex.dicom.DicomItem;
import mellevex.dicom.DicomParser;
import mellevex.dicom.DicomSequence;
import mellevex.dicom.DicomTags;
import mellevex.dicom.RegisterDicomFile;
import mellevex.dicom.diff.DcmReader;
import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.dotcom.StudyAttributes;
import mellevex.dotcom.multihub.MHInfo;
import mellevex.dotcom.multihub.MHNotifyTargetTask;
import mellevex.dotcom.multihub.MHUtils;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.PriorToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.meta.Meta;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.Taskd;
import mellevex.util.BenchTimer;
import mellevex.util.DrWatson;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.ObsolescenceInfo;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;
import mellevex.util.Syslog;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Script hooks for one store-and-register task. runCommand returns 0 when the object was handled
 * or deliberately dropped, 1 on a processing or database failure, and 125 when the environment or
 * parameters are unusable or the object is nowhere to be found.
 */
public class StorescpReg extends IMScript {

    private static final String TRUE = "true";

    /**
     * Keys of the Properties map that parseArguments fills and that runCommand, cleanup,
     * toPrintString and the resource methods read back.
     */
    private static final String STUDY = "study";
    private static final String FILE = "file";
    private static final String SENDERDEVICE = "senderDevice";
    private static final String SENDERADDR = "senderAddr";
    private static final String SENDERAE = "senderAE";
    private static final String STUDYDATE = "studyDate";

    /**
     * Boolean switches. Each is stored as the string TRUE when its option is given, and an absent
     * key counts as false.
     */
    private static final String ISDIRECT = "isDirect";
    private static final String DOUBLECHECK = "doublecheck";
    private static final String ISFROMOBSOLETE = "isFromObsolete";
    private static final String HASPIXELS = "hasPixels";
    private static final String DONTCLEANUP = "dontcleanup";
    private static final String ISLEGACYOPT = "legacyoptions";
    private static final String REINDEX = "reindex";

    /**
     * Values of the REINDEX key. NONE is the preset for a normal store, FULL comes from -r, and
     * DATABASE comes from -e or -x.
     */
    private static final String NONE = "NONE";
    private static final String FULL = "FULL";
    private static final String DATABASE = "DATABASE";

    /**
     * Set only by -x, together with DATABASE. It makes runCommand start dcreg with the
     * DELTA_DCREG_CHECKINTEGRITY delta.
     */
    private static final String DCFIXALL = "DcFixall";

    /**
     * Keys for option arguments. mount and hash feed StartStorescpReg.calcStoreRefcountId, and
     * gcpStorePath selects the cloud DICOM store used for parsing and existence checks.
     */
    private static final String MOUNT = "mount";
    private static final String HASH = "hash";
    private static final String EDIT_CHANGES = "editChanges";
    private static final String WORMHOLE = "wormhole";
    private static final String GCPSTOREPATH = "gcpStorePath";

    private static Syslog GENLOGGER = new Syslog("StorescpReg", 0, IMEnvBase.getEnv("LOG_FACILITY"));

    /**
     * Class-name prefix for the child task commands built below, for example CASES +
     * ".CommitmentSender".
     */
    private static final String CASES;

    static {
        // Keeps only the last path segment of CASES_HOME, so "/a/b/cases" becomes "cases". A value
        // without a slash is used whole.
        String cases = IMEnvBase.getEnv("CASES_HOME");
        int pos = cases.lastIndexOf('/');
        if (pos != -1) {
            cases = cases.substring(pos + 1);
        }
        CASES = cases;
    }

    /**
     * Static debug switch copied into shouldDebug. When it is false, the trace output and the
     * extra storeState.load calls that support it are all skipped.
     */
    private static boolean SHOULDDEBUG = false;

    /**
     * One object file of a study in the store at dicomStorePath. The parser and DicomFile are
     * cached, so the several checks in runCommand do not reparse the object.
     */
    static class DcmFile {
        String fileName, study;
        DicomParser parser;
        boolean pbr;
        DicomFile dicomFile;
        String dicomStorePath;

        DcmFile(String fileName, String study, String storePath) {
            this.fileName = fileName;
            this.study = study;

            dicomStorePath = storePath;
            parser = null;
            // The PbR flag is fixed from the name at construction. The name must therefore already
            // carry its final prefix, which is why runCommand builds the DcmFile only after
            // rewriting a leading "GCP." prefix.
            pbr = fileName.startsWith("PbR.");
        }

        boolean isPbR() {
            return pbr;
        }

        /**
         * Creates and parses the object when no parser is cached yet. A construction exception or
         * a false result from parse yields null, so every caller checks for null before reading
         * the dataset.
         */
        DicomParser getParser() {
            if (parser == null)
                try {
                    parser = new DicomParser(study, fileName);
                    parser.setdicomStorePath(dicomStorePath);

                    if (!parser.parse(false, "")) {
                        return null;
                    }
                }
                catch (Exception ex) {
                    return null;
                }

            return parser;
        }

        String getFileName() {
            return fileName;
        }

        String getTempPath() {
            return "";
        }

        /**
         * Delegates to exists(). It therefore reports whether the study is present in the store,
         * not whether a separate temporary copy exists.
         */
        boolean tempExists() {
            return exists();
        }

        /**
         * Cached after the first call and built from getParser().
         */
        DicomFile getDicomFile() {
            if (dicomFile == null) {
                dicomFile = DicomFile.createDicomFile(getParser());
            }
            return dicomFile;
        }

        /**
         * Checks the study as a whole through StudyToolbox.checkStudyExists with this object's
         * store path.
         */
        boolean exists() {
            return StudyToolbox.checkStudyExists(study, dicomStorePath);
        }
    }

    /**
     * Outcome of compareObjs. OLDER means the received object is older than the stored copy,
     * EDITCHANGE means their edit sequences differ, and NOCHANGE covers everything else.
     */
    enum CompareResult {
        OLDER,
        NOCHANGE,
        EDITCHANGE
    }

    /**
     * Assigns a numeric child ID to each child task name. runCommand calls this before it creates
     * any child task.
     */
    static void setChildIDs(IMScriptContext context) {
        context.setChildID("DCREG", 1);
        context.setChildID("AUTO_FORWARD", 2);
        context.setChildID("AUTO_RETRIEVE", 3);
        context.setChildID("SET_STUDY_PROPERTY", 4);
        context.setChildID("COMMITMENT_SENDER", 5);
        context.setChildID("STEAL_STUDY_OWNERSHIP", 6);
        context.setChildID("MOVE_LATE_OBJECT", 7);
        context.setChildID("DCREGIMAGES", 8);
    }

    /**
     * Parses the stored copy of an object. Unlike DcmFile.getParser, any Throwable is logged at
     * level 3 before null is returned.
     */
    static DicomParser parseDicomObject(String study, String fileName, String dicomStorePath) {
        try {
            DicomParser parser = new DicomParser(study, fileName);
            parser.setdicomStorePath(dicomStorePath);
            if (parser.parse(false, "")) {
                return parser;
            } else {
                return null;
            }
        } catch (Throwable th) {
            GENLOGGER.syslog(3, "Exception while parsing " + fileName + ": " + Helper.throwable2String(th));
            return null;
        }
    }

    /**
     * Returns 0 when the element is missing, its value is not a number, or anything throws. An
     * absent value therefore compares as 0 in compareObjs.
     */
    static double getDouble(DicomParser obj, int group, int element) {
        double v = 0;
        try {
            v = Double.parseDouble(
                    obj.getDataset().getElement(group, element).getValue());
        } catch (Throwable e) {
        }
        ;
        return v;
    }

    /**
     * The first two values act as a major and minor key. For example, recDA 5 with curDA 6 gives
     * OLDER, and equal DA values of 6 with recTM 10 and curTM 12 also give OLDER. A received
     * object that is newer or equal is never OLDER, and then only checkEditChange decides whether
     * the edit sequences are compared.
     */
    static CompareResult compareObjs(DicomParser recObj, DicomParser curObj, boolean checkEditChange) {
        double recDA, recTM, curDA, curTM;
        recDA = getDouble(recObj, 0xf215, 0x1015);
        recTM = getDouble(recObj, 0xf215, 0x1016);
        curDA = getDouble(curObj, 0xf215, 0x1015);
        curTM = getDouble(curObj, 0xf215, 0x1016);

        if ((recDA < curDA) || (recDA == curDA && recTM < curTM)) {
            return CompareResult.OLDER;
        }

        if (!checkEditChange) {
            return CompareResult.NOCHANGE;
        }

        // Only the first item of the sequence at (0xf215,0x1062) is compared. A missing element, a
        // non-sequence element or an empty sequence leaves the item null, because the exception is
        // swallowed.
        DicomItem recItem = null, curItem = null;
        try {
            recItem = (DicomItem) ((DicomSequence) recObj.getDataset().getElement(0xf215, 0x1062)).getItems().firstElement();
        } catch (Throwable e) {
        }
        ;
        try {
            curItem = (DicomItem) ((DicomSequence) curObj.getDataset().getElement(0xf215, 0x1062)).getItems().firstElement();
        } catch (Throwable e) {
        }
        ;

        // When only one side has an edit item the result is EDITCHANGE, and when neither has one
        // it is NOCHANGE.
        if (recItem == null) {
            return (curItem == null) ? CompareResult.NOCHANGE : CompareResult.EDITCHANGE;
        } else {
            if (curItem == null) {
                return CompareResult.EDITCHANGE;
            }
        }

        // Walks both items in step. Any difference in element identity (equals), VR or value gives
        // EDITCHANGE, and a null value matches only another null. If one item still has elements
        // after the loop, as with 3 against 4 elements, that also counts as a change.
        Iterator<DicomElement> recIter = recItem.iterator();
        Iterator<DicomElement> curIter = curItem.iterator();
        while (recIter.hasNext() && curIter.hasNext()) {
            DicomElement recElem = recIter.next();
            DicomElement curElem = curIter.next();
            if (!recElem.equals(curElem)) {
                return CompareResult.EDITCHANGE;
            }
            if (!recElem.getVR().equals(curElem.getVR())) {
                return CompareResult.EDITCHANGE;
            }
            String recV = recElem.getValue();
            String curV = curElem.getValue();
            if ((recV != null && !recV.equals(curV)) || (recV == null && curV != null)) {
                return CompareResult.EDITCHANGE;
            }
        }
        return (recIter.hasNext() == curIter.hasNext()) ? CompareResult.NOCHANGE : CompareResult.EDITCHANGE;
    }

    /**
     * True only when the PbR carries a non-empty first edit item. runCommand uses this when there
     * is no stored copy to compare against.
     */
    static boolean hasEditChanges(DicomParser pbrObj) {
        DicomItem editItem = null;
        try {
            editItem = (DicomItem) ((DicomSequence) pbrObj.getDataset().getElement(0xf215, 0x1062)).getItems().firstElement();
        } catch (Throwable e) {
        }
        ;

        return (editItem != null && !editItem.isEmpty());
    }

    /**
     * GetOpt letters followed by ':' take an argument. Reindex options overwrite one another, so
     * the last one wins: "-x -r" leaves FULL but keeps DcFixall set. An unknown option or a GetOpt
     * error makes the result false, but the remaining options are still parsed.
     */
    protected boolean parseArguments(String[] argv, Properties prpArgs) {
        if (argv == null) {
            Helper.DEBUG("StorescpReg.parseArguments", "argv is null");
            return false;
        }

        boolean bReturn = true;

        String study = null;
        String file = null;

        // Preset so that a run with no reindex option is a normal store, which is the case cleanup
        // and runCommand test with NONE.equals.
        prpArgs.setProperty(REINDEX, NONE);

        try {
            GetOpt go = new GetOpt(argv, "nleErxdcpof:s:i:a:D:H:m:Wh:g:");
            String opt = null;

            while (null != (opt = go.getNextOption())) {
                if ("s".equals(opt)) {
                    study = go.getArgument();
                    prpArgs.setProperty(STUDY, study);
                } else if ("f".equals(opt)) {
                    file = go.getArgument();
                    prpArgs.setProperty(FILE, file);
                } else if ("H".equals(opt)) {
                    String val = go.getArgument();
                    prpArgs.setProperty(SENDERDEVICE, val);
                } else if ("i".equals(opt)) {
                    String val = go.getArgument();
                    prpArgs.setProperty(SENDERADDR, val);
                } else if ("a".equals(opt)) {
                    String val = go.getArgument();
                    prpArgs.setProperty(SENDERAE, val);
                } else if ("D".equals(opt)) {
                    String val = go.getArgument();
                    prpArgs.setProperty(STUDYDATE, val);
                } else if ("r".equals(opt))
                    prpArgs.setProperty(REINDEX, FULL);
                else if ("x".equals(opt)) {
                    prpArgs.setProperty(REINDEX, DATABASE);
                    prpArgs.setProperty(DCFIXALL, TRUE);
                } else if ("e".equals(opt))
                    prpArgs.setProperty(REINDEX, DATABASE);
                else if ("d".equals(opt))
                    prpArgs.setProperty(ISDIRECT, TRUE);
                else if ("c".equals(opt))
                    prpArgs.setProperty(DOUBLECHECK, TRUE);
                else if ("o".equals(opt))
                    prpArgs.setProperty(ISFROMOBSOLETE, TRUE);
                else if ("p".equals(opt))
                    prpArgs.setProperty(HASPIXELS, TRUE);
                else if ("n".equals(opt))
                    prpArgs.setProperty(DONTCLEANUP, TRUE);
                else if ("l".equals(opt))
                    prpArgs.setProperty(ISLEGACYOPT, TRUE);
                else if ("m".equals(opt)) {
                    String mount = go.getArgument();
                    prpArgs.setProperty(MOUNT, mount);
                } else if ("h".equals(opt)) {
                    String hash = go.getArgument();
                    prpArgs.setProperty(HASH, hash);
                } else if ("E".equals(opt))
                    prpArgs.setProperty(EDIT_CHANGES, TRUE);
                else if ("W".equals(opt))
                    prpArgs.setProperty(WORMHOLE, TRUE);
                else if ("g".equals(opt)) {
                    String gcpStorePath = go.getArgument();
                    prpArgs.setProperty(GCPSTOREPATH, gcpStorePath);
                } else {
                    bReturn = false;
                }
            }

            if (0 != go.getError())
                bReturn = false;

        } catch (Throwable th) {
            Helper.DEBUG("StorescpReg.parseArguments Exception " + Helper.throwable2String(th));
            bReturn = false;
        }

        return bReturn;
    }

    /**
     * Used after runCommand compares the received object with the stored copy. It acts only for P
     * or C senders that are not already the OwnerDevice. A device that is not yet staged is added
     * to the staged devices. In every case that gets past the guards, a SetStudyPrp passownership
     * child task is queued. With checkNeither true, devices that are already staged are left
     * alone. The method always returns 0, and failures surface as IMException or SQLException.
     */
    private int fixSimilarOwnership(RegistrationDBConnector rdbc, IMScriptContext context, String study, String device, String senderType, boolean checkNeither, boolean ss_studyOwner, StoreState storeState) throws IMException, SQLException {
        GENLOGGER.syslog(7, "fixSimilarOwnership " + study + " " + device + " " + senderType);

        if (!isValSet(device))
            return 0; // no device specified

        if (!senderType.equals("P") && !senderType.equals("C"))
            return 0; // sender is not PACS or Client

        if (device.equals(storeState.getAttribute("OwnerDevice")))
            return 0;

        boolean isStaged = storeState.getStagedDevices().contains(device);
        if (isStaged && checkNeither)
            return 0;

        if (!isStaged) {
            GENLOGGER.syslog(6, "fixSimilarOwnership adds " + device + " to Staged [" + study + "]");

            Vector<String> vector = new Vector<String>();
            vector.add("--setstaged");
            vector.add(device);

            // Mode 1 is used for this follow-up change, as for the other later modifications in
            // runCommand.
            storeState.setMode(1);
            storeState.modify(rdbc.nativeDB(), vector);

            // The child_<device> STUDYDIR reference and the attribute synchronisation are skipped
            // when getNextToStudyTop names this device as seen from the server's own device.
            if (!device.equals(storeState.getNextToStudyTop(DotcomConfig.selfDevice()))) {
                GENLOGGER.syslog(6, "fixSimilarOwnership adds child_" + device + " to study [" + study + "]");
                ReferenceCounter.addReference(rdbc.nativeDB(), "STUDYDIR", study, "child_" + device);
                GENLOGGER.syslog(6, "fixSimilarOwnership synchronizes attributes of study [" + study + "] to " + device);
                StudyAttributes.synchronizeAttributesToDevice(context, study, device, true);
            }
        }

        GENLOGGER.syslog(6, "fixSimilarOwnership removes ownership from " + device + " for " + study);
        String taskCmd = Helper.convertPathForJavaTask(IMEnvBase.getEnv("CASES_HOME")) + ".SetStudyPrp -s \"" +
                study + "\" -o passownership -H \"" + device + "\"";
        context.createChildTask("SET_STUDY_PROPERTY", taskCmd);

        return 0;
    }

    /**
     * True when the study's meta directory holds a "moveto" file that is either empty or names a
     * usable target. A usable target needs a non-empty NewStudyUID whose meta contains both
     * movehere.uids and movehere.mod. Any missing piece is logged at level 3, and the flag is then
     * treated as absent.
     */
    private boolean hasMoveto(String study) {
				Meta meta = Meta.getMeta(study, true);
				if (!meta.exists())
					return false;
				Path movetoFile = java.nio.file.Paths.get(meta.getLocation()).resolve("moveto");
				if(!Files.exists(movetoFile))
				    return false;
				try {
						// An empty file is a bare flag. If the size cannot be read, the code falls
						// through and parses the file as properties.
						if (Files.size(movetoFile) == 0) // flag only
								return true;
				} catch (IOException e) {
				}
				IMProperties prp = new IMProperties();
				prp.recRead(movetoFile.toString());
				String targetStudy;
				try {
						targetStudy = prp.getProperty("NewStudyUID");
						if (targetStudy == null || targetStudy.isEmpty())
								throw new Throwable ("Missing NewStudyUID attribute");
						Meta targetMeta = Meta.getMeta(targetStudy, true);
						if (!targetMeta.exists())
								throw new Throwable ("Missing meta or tempMeta resource for target study " + targetStudy);
						Path targetMetaDir = java.nio.file.Paths.get(targetMeta.getLocation());
						Path uidsFile = targetMetaDir.resolve("movehere.uids");
						if (!Files.exists(uidsFile))
								throw new Throwable ("UIDFile '" + uidsFile.toString() + "' does not exist");
						Path modFile = targetMetaDir.resolve("movehere.mod");
						if (!Files.exists(modFile))
								throw new Throwable ("ModFile '" + modFile.toString() + "' does not exist");
				} catch (Throwable th) {
						GENLOGGER.syslog(3, "moveto flag was found for " + study + " but is invalid [" + th.getMessage() + "]; discarding");
						return false;
				}

				GENLOGGER.syslog(6, "moveto flag was found for "+study);
				return true;
    }

    /**
     * Hands the object to a MoveLateObject child task. Before queuing, it adds STORESCPREG and
     * STUDYDIR references named move_late_object so that both stay held while the child runs. The
     * sender is passed as -H when a device is known, and as -i and -a only when both the address
     * and the AE are present.
     */
    private void startMoveLateObjects(RegistrationDBConnector rdbc, IMScriptContext context, Properties args) {
        String study = args.getProperty("study");
        String file = args.getProperty("file");

        String storeRefcountId = StartStorescpReg.calcStoreRefcountId(args.getProperty("mount"), args.getProperty("hash"), study, file);

        StringBuilder taskCmd = new StringBuilder(256);
        taskCmd.append(CASES).append(".MoveLateObject").append(" -f \"").append(file).append("\" -s \"").append(study).append("\"");

        if (args.containsKey("mount"))
            taskCmd.append(" -m \"").append(args.getProperty("mount")).append("\"");
        if (args.containsKey("hash"))
            taskCmd.append(" -h \"").append(args.getProperty("hash")).append("\"");

        if (args.containsKey(SENDERDEVICE))
            taskCmd.append(" -H \"").append(args.get(SENDERDEVICE)).append("\"");
        else if (args.containsKey(SENDERADDR) && args.containsKey(SENDERAE))
            taskCmd.append(" -i \"").append(args.get(SENDERADDR)).append("\"").append(" -a \"").append(args.get(SENDERAE)).append("\"");

        ReferenceCounter.addReference(rdbc.nativeDB(), "STORESCPREG", storeRefcountId, "move_late_object");
        ReferenceCounter.addReference(rdbc.nativeDB(), "STUDYDIR", study, "move_late_object");

        context.createChildTask("MOVE_LATE_OBJECT", taskCmd.toString());
    }

    /**
     * True means runCommand must stop with 0 and not register the object. There are two routes.
     * The first is a valid moveto flag: the object is either dropped because the study has left
     * the store, or handed to MoveLateObject. The second is an obsolete object file. PbR objects
     * carrying study-level obsolescence information always pass the moveto route, and otherwise
     * only PbRs of orders can be dropped as obsolete.
     */
    private boolean isNuked(RegistrationDBConnector rdbc, IMScriptContext context,
                            Properties args, String study, DcmFile dcmFile,
                            String senderDevice, String senderType, String gcpStorePath) throws Exception {

        String TMP = IMEnvBase.getEnv("TMP");

        if (hasMoveto(study)) {
            // The study is no longer in the cloud store, so the object is dropped without any move
            // task.
            if (!StudyToolbox.checkStudyExists(study, gcpStorePath))
                return true;

            // let PbR objects that might contain Obsolescence information to pass
            if (dcmFile.isPbR()) {
                DicomParser parser = dcmFile.getParser();
                if (parser != null && "STUDY".equals(parser.getDataset().getElementValue(DicomTags.PBObsolescenceInfo))) {
                    GENLOGGER.syslog(6, dcmFile.getFileName() + " contains obsolescence information for " + study + " - treat as not nuked");
                    return false;
                }
            }

            startMoveLateObjects(rdbc, context, args);
            return true;
        }

        /*
         * PbR can be nuked only in the case of orders.
         */
        if (dcmFile.isPbR() && !StudyToolbox.isOrder(study))
            return false;

        String dicomFile = dcmFile.getFileName();
        // The obsolete object is moved under TMP/obsolete/<study>. A failed move is only logged,
        // and the method still returns true.
        if (ObsolescenceInfo.isDicomFileObsolete(study, dicomFile)) {
            GENLOGGER.syslog(6, "nuke flag found and no moveto flag for " + study);
            try {
                new File(TMP + "/obsolete/" + study).mkdirs();
                Helper.renameTo(new File(dcmFile.getTempPath()), new File(TMP + "/obsolete/" + study + "/" + dcmFile.getFileName()));
            } catch (IOException ioEx) {
                Helper.ERRORLOG("StorescpReg", "Error moving nuked/obsolete file " + dcmFile.getTempPath() + " to tmp/obsolete: " + ioEx.getMessage());
            }
            // Only C senders get a CommitChild, so the sender learns that this object is settled.
            // A SQLException there is logged, not raised.
            if ((senderDevice != null) && ("C".equals(senderType))) {
                Helper.DEBUG("StorescpReg", "Commit child " + senderDevice + " for obsolete/invalidated file " + study + "/" + dcmFile.getFileName());
                try {
                    CommitChild.startCommitChild(
                            context,
                            study,
                            dcmFile.getFileName(),
                            senderDevice);
                } catch (SQLException e) {
                    Helper.ERRORLOG("StorescpReg", "Commit child " + senderDevice + " for obsolete/invalidated file " + study + "/" + dcmFile.getFileName() + ": " + Helper.throwable2String(e));
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Queues a CommitmentSender child and does nothing when receivedFrom is empty. forced adds -f.
     * runCommand forces the commit when it drops a duplicate or older copy, and sends a plain
     * commit after a normal registration.
     */
    private void sendCommit(IMScriptContext context, String study, String file, String receivedFrom, boolean forced) {

        if (!isValSet(receivedFrom))
            return;

        String forceParam = forced ? " -f" : "";
        String command = CASES + ".CommitmentSender" + forceParam + " -s \"" + study +
                "\" -o \"" + file + "\" -H \"" + receivedFrom + "\"";
        context.createChildTask("COMMITMENT_SENDER", command);
    }

    /**
     * Adds the OBJECTFILE reference named autofwd before queuing DcAutoForward, so the file stays
     * referenced for the child. The peer is the sender device when known, otherwise "archive" for
     * archive senders, otherwise NULL. PbR objects use the DELTA_AUTO_FORWARD_PbR delta, and -E
     * passes on detected edit changes.
     */
    private void startAutoForward(RegistrationDBConnector rdbc, IMScriptContext context, String study, String file,
                                  String receivedFrom, String senderAddr, boolean hasEditChanges,
                                  BenchTimer bt, String storePath) {

        ReferenceCounter.addReference(rdbc.nativeDB(), "OBJECTFILE", study + "/" + file, "autofwd");
        bt.benchTime(11);

        String peerDevice = "-H NULL";
        if (isValSet(receivedFrom))
            peerDevice = "-H \"" + receivedFrom + "\"";
        else if ("archive".equals(senderAddr))
            peerDevice = "-H \"archive\"";

        String delta = null;
        if (file.startsWith("PbR."))
            delta = "DELTA_AUTO_FORWARD_PbR";

        String editFlag = hasEditChanges ? " -E" : "";
        String command = CASES + ".DcAutoForward" + editFlag + " -f \"" + file + "\" -s \"" + study + "\" " + peerDevice + " -g \"" + storePath + "\"";
        context.createChildTask("AUTO_FORWARD", command,
                TaskType.JavaClass, new TimeType(TimeType.TimeMode.normal), TaskCollapseType.Normal, delta);
    }

    /**
     * The guards return early when auto-retrieve was already triggered in this run, the study was
     * retrieved, it has a Folder, the run is a DATABASE reindex, or the sender is the archive.
     */
    private void startAutoRetrieve(IMScriptContext context, String study,
                                   String reIndexMode, String senderAddr,
                                   Properties prpArgs, StoreState storeState) throws IMException {
        if (TRUE.equals(prpArgs.getProperty("wasAutoretrieveTriggered")))
            return;

        if ("yes".equals(storeState.getAttribute("Retrieved")))
            return;

        if (isValSet(storeState.getAttribute("Folder")))
            return;

        if (DATABASE.equals(reIndexMode))
            return;

        if ("archive".equals(senderAddr))
            return;

        try {
            // On parent-db-only servers the doAutoRetrieve flag file is written before the
            // AutoRetrieve setting is checked, so it appears even when that setting is off.
            // Failures are ignored.
            if (DotcomConfig.isParentDbOnly()) {
                Meta meta = Meta.getMeta(study, false);
                if (meta.exists())
                    (new File(meta.getLocation() + "/doAutoRetrieve")).createNewFile();
            }
        } catch (java.io.IOException ioe) {
        } catch (IMException imEx) {
        }

        // Reads AutoRetrieve from self.rec. When the key is absent, the server role's default
        // decides between "yes" and "no".
        if (!"yes".equals(IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/self.rec", "AutoRetrieve", ServerRole.get().defaultAutoRetrieve()?"yes":"no")))
            return;

        PriorToolbox.startAutoretrieving(context, study, storeState);
        Helper.runCommand(new String[]{IMEnvBase.getEnv("PRIOR_HOME") + "/autoretrieve.sh", study, "start"});
        // Recorded in the shared argument map, so the second call from runCommand for PbR objects
        // returns at the first guard.
        prpArgs.setProperty("wasAutoretrieveTriggered", "true");
    }

    /**
     * Both null and the empty string count as not set.
     */
    private static boolean isValSet(String val) {
        return val != null && val.length() > 0;
    }

    private boolean isEnvVarSet(String envVar) {
        return isValSet(IMEnvBase.getEnv(envVar));
    }

    String convertArchiveDevice2GetReference(String archiveDevice) {
        // check for local archive
        int p = archiveDevice.indexOf('@');
        if (p == -1) // no '@' in string
            return "@" + archiveDevice;

        String server = archiveDevice.substring(p + 1);
        String dev = archiveDevice.substring(0, p);

        DotcomDevice serverDev = DotcomConfig.getConfig().getDevice(server);
        if (serverDev == null) return archiveDevice;

        IMProperties archiveSettings = serverDev.getArchiveSettings();
        if (archiveSettings == null) return archiveDevice;
        if (!dev.equals(archiveSettings.getProperty("ExternalStore"))) return archiveDevice;

        return archiveSettings.getProperty("ExternalRetrieve", "") + "@" + server;
    }

    boolean checkAndRemoveArchiveGetReference(RegistrationDBConnector rdbc, String study, StoreState storeState) {
        if ("yes".equals(storeState.getAttribute("Retrieved")) || "Staged".equals(storeState.getAttribute("StageState"))) {
            String archDev = storeState.getArchiveDevice();
            if ("@TOP".equals(archDev))
                return true;

            if ("Staged".equals(storeState.getAttribute("StageState"))) {
                Vector<String> modVec = new Vector<String>();
                modVec.add("--stagestate");
                modVec.add("");
                storeState.setMode(1);
                try {
                    storeState.modify(modVec);
                } catch (IMException e) {
                    GENLOGGER.syslog(3, "Study " + study + ": " + e.getMessage());
                    return false;
                }
            }

            if (archDev == null)
                return true;

            String refDevice = convertArchiveDevice2GetReference(archDev);
            GENLOGGER.syslog(7, "Removing archive_" + refDevice + "_get reference from STUDYDIR for " + study);
            ReferenceCounter.removeReference(rdbc.nativeDB(), "STUDYDIR", study, "archive_" + refDevice + "_get");
        }
        return true;
    }

    /**
     * Multi-hub diversion. It acts only when the study's info file exists, the object is present
     * and the object is not a PbR carrying study-level obsolescence information. It then moves the
     * object into the late-object directory and queues MHNotifyTargetTask for the target hub. True
     * tells runCommand to finish with 0, and an IOException is rethrown, which runCommand turns
     * into 1.
     */
    private boolean isStudyMoving(IMScriptContext context, String study, DcmFile dcmFile) throws IOException {

        Path infoFile = MHUtils.getInfoFile(study);
        if (!Files.exists(infoFile))
            return false;

        Logger logger = LogManager.getLogger(StorescpReg.class);

        if (!dcmFile.tempExists()) {
            logger.debug("Study " + study + " is being moved to another hub, but no temp file received (reindex)");
            return false;
        }

        if (dcmFile.isPbR()) {
            DicomParser parser = dcmFile.getParser();
            if (parser != null && "STUDY".equals(parser.getDataset().getElementValue(DicomTags.PBObsolescenceInfo))) {
                GENLOGGER.syslog(6, dcmFile.getFileName() + " contains obsolescence information for " + study + " - do not move to target HUB");
                return false;
            }
        }

        try {
            MHInfo info = new MHInfo(infoFile);
            info.load();

            info.touch();

            logger.debug("Study " + study + " is being moved to " + info.getTarget());

            Path lateObjectDir = MHUtils.getLateObjectDir(study);
            if (!Files.isDirectory(lateObjectDir))
                Files.createDirectories(lateObjectDir);

            Path targetFile = lateObjectDir.resolve(dcmFile.getFileName());
            // The object first lands under a name unique through Helper.getCounter. It is then
            // moved atomically onto the final name, replacing an earlier late object of the same
            // name, so the final path never holds a half-written file.
            Path targetTempFile = lateObjectDir.resolve(".tmp_" + Helper.getCounter() + "_" + dcmFile.getFileName());

            /* Multi-hub late object
             *
             * Move the object to the late object directory of the study.
             */
            Helper.renameTo(new File(dcmFile.getTempPath()), targetTempFile.toFile());
            Files.move(targetTempFile, targetFile, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);

            MHNotifyTargetTask.createTask(context, study, info.getTarget());

            return true;
        } catch (IOException e) {
            logger.catching(e);
            throw e;
        }
    }

    /**
     * Rejects a bad environment or parameters first, then handles multi-hub diversion, sender
     * resolution, ownership, nuke checks and order handling in that order. For a normal store it
     * then checks duplicates and PbR age. Finally it queues dcreg, commitment, auto-retrieve and
     * auto-forward. Each early exit returns 0 for a deliberate drop, 1 for a failure, or 125 for
     * unusable input.
     */
    protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
        BenchTimer bt = new BenchTimer();
        Helper.DEBUG("StorescpReg.runCommand", "entry " + prpArgs.toString());

        setChildIDs(context);

        boolean shouldDebug = SHOULDDEBUG;

        // The connector is closed on every return path, including the many early exits below.
        try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) {
            if (shouldDebug)
                Helper.DEBUG("StorescpReg.runCommand", "starting " + prpArgs.toString());

            // All three repository variables must be non-empty, otherwise the task returns 125
            // without touching any state.
            if (!isEnvVarSet("REPOSITORY_DICOM_DATA")
                    || !isEnvVarSet("REPOSITORY_PROCESSED")
                    || !isEnvVarSet("REPOSITORY_CACHE")) {

                GENLOGGER.syslog(3, "Error in environment");
                return 125;
            }

            String study = prpArgs.getProperty(STUDY);

            if (!isValSet(study)) {
                GENLOGGER.syslog(3, "Error in parameters: Study missing");
                return 125;
            }

            String file = prpArgs.getProperty(FILE);

            if (!isValSet(file)) {
                GENLOGGER.syslog(3, "Error in parameters: File missing");
                return 125;
            }

            Session taskdSession = getTaskdSession();

            if (shouldDebug)
                Helper.DEBUG("StorescpReg.runCommand", "study = " + study);

            String reIndexMode = prpArgs.getProperty(REINDEX, NONE);
            String gcpStorePath = prpArgs.getProperty(GCPSTOREPATH);

            bt.benchTime(1);

            /*
             * change file prefix if necessary use GCP Store API , to retrieve object SOP class
             * UID
             */
            int x = file.indexOf('.');
            String instanceUID = file.substring(x + 1);
            CloudAccess cloud = new CloudAccess();
            CloudDicomStore dicomStore = cloud.getDicomStoreForStudy(study, gcpStorePath);
            String sopClassUID = CloudDicomHelper.getObjectSopClassUID(dicomStore, study, instanceUID);
            String filePrefix = DicomConstants.getFilePrefix(sopClassUID);
            if (filePrefix != null) {
                file = file.replaceFirst("^GCP\\.", filePrefix + ".");
                prpArgs.setProperty(FILE, file);
            }
            DcmFile dcmFile = new DcmFile(file, study, gcpStorePath);
            // The multi-hub move happens before the sender lookup and the nuke checks, so a
            // diverted object changes no store state here.
            if (isStudyMoving(context, study, dcmFile))
                return 0;

            bt.benchTime(2);

            // Read from self.rec with "Process" as the default, and passed to StoreState as
            // --processmode.
            String processMode = IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/self.rec",
                    "ProcessMode", "Process");

            boolean ss_unEdit = false;
            boolean ss_syncDev = false; // Should sync device

            String type = null; // device type
            String senderAE = prpArgs.getProperty(SENDERAE);
            String senderAddr = prpArgs.getProperty(SENDERADDR);
            String senderDevice = prpArgs.getProperty(SENDERDEVICE);
            String receivedFrom = "";

            if (shouldDebug)
                Helper.DEBUG("StorescpReg.runCommand", "Check sender " + prpArgs.toString());

            // Without -H, the device is looked up by address and AE. An unregistered pair, such as
            // address hostA with AE AE1, gives receivedFrom "hostA:AE1" and no device. Addresses
            // that are empty, "NULL" or "archive" skip the lookup, which leaves receivedFrom
            // empty.
            if (null == senderDevice) {

                if (isValSet(senderAddr) && (!"NULL".equals(senderAddr)) && !"archive".equals(senderAddr)) {
                    try {
                        ConfigDB.DeviceInfo di = rdbc.cDB().getDeviceIDandType(senderAddr, senderAE);

                        if (di != null) {
                            senderDevice = di.id;
                            type = di.dt;
                        } else {
                            receivedFrom = senderAddr + ":" + senderAE;
                        }
                    } catch (IMException sqlEx) {
                        GENLOGGER.syslog(3, "Could not get device ID for \"" + senderAddr + ":" + senderAE + "\" when registering " + study + "/" + file + ": " + Helper.throwable2String(sqlEx));

                        return 1;
                    }
                }
            } else {
                try {
                    ConfigDB.DeviceInfo di = rdbc.cDB().getDeviceInfo(senderDevice);
                    if (di != null) {
                        type = di.dt;
                    } else {
                        // An unknown device ID is still used as receivedFrom, and its type then
                        // falls back to D below.
                        GENLOGGER.syslog(3, "Unrecognized device ID (" + senderDevice + ") was specified as sender for " + study + "/" + file + " - treating as UNKNOWN dicom device");
                    }
                } catch (IMException sqlEx) {
                    GENLOGGER.syslog(3, "Could not get device TYPE for " + senderDevice + " when registering " + study + "/" + file + ": " + Helper.throwable2String(sqlEx));

                    return 1;
                }
            }

            Set<String> deviceServices = null;

            // The device's services decide two things: UnEd later sets --dontedit on retrieved
            // studies, and Sync adds the device to the forward devices.
            if (senderDevice != null) {
                receivedFrom = senderDevice;

                try {
                    deviceServices = rdbc.cDB().getDeviceServices(senderDevice);

                    ss_unEdit = deviceServices.contains(DicomService.UnEd.getServiceCode());
                    ss_syncDev = deviceServices.contains(DicomService.Sync.getServiceCode());
                } catch (IMException sqlEx) {
                    GENLOGGER.syslog(3, "Could not get device services for " + senderDevice + " when registering " + study + "/" + file + ": " + Helper.throwable2String(sqlEx));
                    return 1;
                }
            }

            bt.benchTime(3);

            if (!isValSet(type))
                type = "D";

            // Ownership rules. A P sender sets neither an owner device nor ownership. A C sender
            // that is not the archive becomes the owner device. Every other case, including
            // archive senders, makes this server the study owner. For example, a D sender produces
            // --owner yes.
            boolean ss_studyOwner = false;
            String ss_ownerDevice = receivedFrom;

            if (shouldDebug)
                Helper.DEBUG("StorescpReg.runCommand", "0 - ss_ownerDevice = " + ss_ownerDevice);

            if ("P".equals(type)) {
                if (shouldDebug)
                    Helper.DEBUG("StorescpReg.runCommand", "1 - type=P");

                ss_ownerDevice = null;
            } else if (!"C".equals(type) || "archive".equals(senderAddr)) {
                if (shouldDebug)
                    Helper.DEBUG("StorescpReg.runCommand", "2 - argh");
                ss_ownerDevice = null;
                ss_studyOwner = true;
            }

            // The first nuke check runs before the StoreState is modified, so a dropped object
            // leaves the study state unchanged.
            if (isNuked(rdbc, context, prpArgs, study, dcmFile, senderDevice, type, gcpStorePath)) {
                return 0;
            }

            bt.benchTime(4);

            Vector<String> storeStateParams = new Vector<String>();
            storeStateParams.add("--processmode");
            storeStateParams.add(processMode);

            if (ss_studyOwner) {
                storeStateParams.add("--owner");
                storeStateParams.add("yes");
            }
            if (isValSet(ss_ownerDevice)) {
                storeStateParams.add("--setowner");
                storeStateParams.add(ss_ownerDevice);
            }
            if (ss_syncDev) {
                storeStateParams.add("--fwddevice");
                storeStateParams.add(senderDevice);
            }

            // The initial modification uses mode 0, and every later change in this method switches
            // to mode 1.
            StoreState storeState = new StoreState(study);
            storeState.setMode(0);

            if (shouldDebug)
                Helper.DEBUG("StorescpReg.runCommand", "modifying storestate with " + Helper.array2String(storeStateParams.toArray()));
            try {
                // When modify reports true, the child_<owner> STUDYDIR reference is created and
                // auto-retrieve is considered. Otherwise the stored state is loaded, so the
                // getAttribute calls below see current values.
                if (storeState.modify(rdbc.nativeDB(), storeStateParams)) {
                    Helper.DEBUG("StorescpReg.runCommand", "modifying storestate succeeded");
                    Helper.DEBUG("StorescpReg.runCommand", "-1 - OwnerDevice=" + storeState.getAttribute("OwnerDevice"));
                    if (isValSet(ss_ownerDevice)) {
                        ReferenceCounter.createReference(rdbc.nativeDB(), "STUDYDIR", study, "child_" + ss_ownerDevice);
                    }

                    startAutoRetrieve(context, study, reIndexMode, senderAddr, prpArgs, storeState);
                } else
                    storeState.load();
            } catch (IMException ime) {
                GENLOGGER.syslog(3, "Study " + study + ": " + ime.getMessage());
                return 1;
            }
            if (shouldDebug) {
                storeState.load();
                Helper.DEBUG("StorescpReg.runCommand", "0 - OwnerDevice=" + storeState.getAttribute("OwnerDevice"));
            }

            bt.benchTime(5);

            /*
             * For PbR objects check the order status
             */
            boolean hasEditChanges = false;
            // PbR order handling runs only while the study has no "order" flag file. A PBStatus
            // starting with "-" marks the study as an order.
            boolean orderFlagExists = false;
            Meta meta = Meta.getMeta(study, false);
            if (meta.exists())
                orderFlagExists = (new File(meta.getLocation() + "/order")).exists();
            if (file.startsWith("PbR") && !orderFlagExists) {
                DicomParser objParser = new DicomParser(study, file);
                objParser.setdicomStorePath(gcpStorePath);
                if (!objParser.parse(false, "")) {
                    // On a parse failure, if the study still exists the task returns 1. If the
                    // study is gone on the first attempt, the object counts as handled and the
                    // task returns 0. On a retry it continues, assuming an earlier run moved the
                    // object.
                    if (dcmFile.exists()) {
                        GENLOGGER.syslog(3, "Parsing " + dcmFile.getFileName() + " failed");
                        return 1;
                    } else if (retry == 0) {
                        GENLOGGER.syslog(3, "Parsing " + dcmFile.getFileName() + " failed - the file has gone");
                        return 0;
                    }
                    GENLOGGER.syslog(3, "Missing " + dcmFile.getFileName() + " retry is " + retry + "; treat as already moved");
                } else {
                    String statStr = objParser.getDataset().getElementValue(DicomTags.PBStatus);
                    GENLOGGER.syslog(6, "STATUS READ FROM PBR: " + statStr);

                    if (statStr != null && statStr.startsWith("-")) {
                        // An order that reached this study by retrieval is dropped. The result
                        // depends only on releasing the archive get reference.
                        if ("yes".equals(storeState.getAttribute("Retrieved"))) {
                            GENLOGGER.syslog(6, "Dropping order (" + study + ") retrieved from " + receivedFrom);
                            return checkAndRemoveArchiveGetReference(rdbc, study, storeState) ?
                                    0 :
                                    1;
                        }

                        // set ORDER flag for the study
                        try {
                            // If the meta directory is missing, no flag is created and processing
                            // continues.
                            if (meta.exists())
                                (new File(meta.getLocation() + "/order")).createNewFile();
                        } catch (IOException e) {
                            // If the flag cannot be created and the study is both obsolete and
                            // absent from the cloud store, the store is cancelled with 0, and a
                            // known sender gets a removereference request. Any other failure
                            // returns 1.
                            boolean studyExists = dicomStore.checkStudyExist(study);
                            if (ObsolescenceInfo.isStudyObsolete(study) && !studyExists) {
                                StringBuilder logMsg = new StringBuilder(256);
                                logMsg.append("Order got nuked while being stored; cancel store");
                                if (isValSet(receivedFrom)) {
                                    logMsg.append(" and notify " + receivedFrom);
                                    String opTask = Helper.convertPathForJavaTask(IMEnvBase.getEnv("CASES_HOME")) + ".SetStudyPrp -s \"" + study + "\" -o removereference -H " + receivedFrom;
                                    context.createChildTask("SET_STUDY_PROPERTY", opTask);
                                }
                                GENLOGGER.syslog(6, logMsg.toString());
                                return 0;
                            }

                            GENLOGGER.syslog(3, "could not create flag file " + meta.getLocation() + "/order");
                            return 1;
                        }

                        // When this order status is not propagated to the parent, the parent is
                        // taken off the staged devices if it is listed there.
                        if (!DotcomConfig.propagateOrdersToParent(statStr)) {
                            String parent = DotcomConfig.selfParent();
                            Set<String> stagedDevs = storeState.getStagedDevices();
                            if (stagedDevs.contains(parent)) {
                                Vector<String> mod = new Vector<String>();
                                mod.add("--removedevice");
                                mod.add(parent);
                                storeState.setMode(1);
                                storeState.modify(rdbc.nativeDB(), mod);
                            }
                        }
                    }
                }
            }
            if (shouldDebug) {
                storeState.load();
                Helper.DEBUG("StorescpReg.runCommand", "1 - OwnerDevice=" + storeState.getAttribute("OwnerDevice"));
            }

            // adjust sender-specific settings
            bt.benchTime(6);
            // Collects further StoreState options that depend on state loaded above, and applies
            // them in a single mode-1 modify.
            Vector<String> additionalProperties = new Vector<String>();
            // An archive sender for a study with OwnerDevice "NULL" that is not yet marked as
            // owner makes this server the owner.
            if ("archive".equals(senderAddr) && "NULL".equals(storeState.getAttribute("OwnerDevice")) &&
                    !"yes".equals(storeState.getAttribute("StudyOwner"))) {
                additionalProperties.add("--owner");
                additionalProperties.add("yes");
            }

            if ("yes".equals(storeState.getAttribute("Retrieved")) &&
                    !"yes".equals(storeState.getAttribute("DontEdit")) && ss_unEdit) {
                additionalProperties.add("--dontedit");
                additionalProperties.add("yes");
            }

            // ForwardDevices is whitespace-separated. The sender is added only when absent, so "A
            // B" with sender C gains --fwddevice C, while sender B adds nothing.
            if (ss_syncDev) {
                String forwardDevices = storeState.getAttribute("ForwardDevices", "");
                boolean found = false;

                if (!forwardDevices.isEmpty()) {
                    StringTokenizer fwds = new StringTokenizer(forwardDevices);
                    String afwdDev;
                    while (fwds.hasMoreTokens()) {
                        afwdDev = fwds.nextToken();
                        if (afwdDev.equals(senderDevice)) {
                            found = true;
                            break;
                        }
                    }
                }

                if (!found) {
                    additionalProperties.add("--fwddevice");
                    additionalProperties.add(senderDevice);
                }
            }

            if (additionalProperties.size() > 0) {
                storeState.setMode(1);
                try {
                    storeState.modify(rdbc.nativeDB(), additionalProperties);
                } catch (IMException e) {
                    GENLOGGER.syslog(3, "Study " + study + ": " + e.getMessage());
                    return 1;
                }
            }
            if (shouldDebug) {
                storeState.load();
                Helper.DEBUG("StorescpReg.runCommand", "3 - OwnerDevice=" + storeState.getAttribute("OwnerDevice"));
            }

            bt.benchTime(13);
            // The current time in the name makes the path differ on each run, and studyDirFile
            // below is derived from it.
            String studyDir = IMEnvBase.getEnv("TMP") + "/" + study + "_" + System.currentTimeMillis();
            // Duplicate and age checks apply only to normal stores. Both reindex modes jump to
            // creating the STUDYDIR reference.
            if (NONE.equals(reIndexMode)) {

                File imageDataFile = new File(IMEnvBase.getEnv("IMAGE_DATA") + "/" + file);

                File studyDirFile = new File(studyDir + "/" + file);
                // Moves the IMAGE_DATA copy to studyDir only when studyDir has no copy yet.
                if (!studyDirFile.exists() && imageDataFile.exists()) {
                    Helper.renameTo(imageDataFile, studyDirFile);
                }

                /*
                 * Check file existence and drop byte-identical duplicates
                 */
                if (!dcmFile.exists()) {
                    if (!studyDirFile.exists()) {
                        return 125;
                    } else if (retry == 0) {
                        GENLOGGER.syslog(3,
                                dcmFile.getTempPath() +
                                        " is missing [" + study + "], no retry, assuming the object was already handled by another StorescpReg task, exiting");
                        return 0;
                    }
                    GENLOGGER.syslog(3,
                            dcmFile.getTempPath() +
                                    " is missing [" + study + "], retry: " + retry + ", assuming the object was moved by an earlier run, continuing");
                } else {
                    bt.benchTime(14);
                    boolean identical = false;
                    try {
                        // Byte-for-byte comparison. An identical object still counts as new when
                        // its series has invalidation info that is not marked invalidated and the
                        // studyDir copy is obsolete, meaning it was resent after invalidation.
                        identical = DcmReader.areTheSame(Paths.get(dcmFile.getTempPath()), studyDirFile.toPath());
                        if (identical) {
                            ObsolescenceInfo.InvalidateInfo info = ObsolescenceInfo.getObsInfoForStudy(study).getInvalidateInfoFromSeries(dcmFile.getDicomFile());
                            if (info.hasInfo() && !info.isInvalidated())
                                if (ObsolescenceInfo.isDicomFileObsolete(study, studyDirFile.getAbsolutePath())) {
                                    GENLOGGER.syslog(6,
                                            file + " [" + study +
                                                    "] considered identical; but resent after invalidation");
                                    identical = false;
                                }
                        }
                    } catch (IOException e1) {
                        GENLOGGER.syslog(3,
                                "comparing files " + dcmFile.getTempPath() +
                                        " and " + studyDirFile.getAbsolutePath() + " failed");
                        return 1;
                    }

                    bt.benchTime(15);

                    // A duplicate is dropped. Known senders other than "archive" and "unknown" get
                    // a forced commit, C and P senders get the ownership fix, and the archive get
                    // reference is released.
                    if (identical) {
                        GENLOGGER.syslog(6,
                                file + " [" + study + "] (Similar - dropped)");

                        if (isValSet(receivedFrom) && !"archive".equals(receivedFrom) && !"unknown".equals(receivedFrom)) {
                            sendCommit(context, study, file, receivedFrom, true);

                        }

                        if ("C".equals(type) ||
                                "P".equals(type)) {
                            try {
                                fixSimilarOwnership(rdbc, context, study, receivedFrom, type, false, ss_studyOwner, storeState);
                            } catch (IMException e) {
                                GENLOGGER.syslog(3, "Study " + study + ": " + e.getMessage());
                                return 1;
                            }
                        }

                        return checkAndRemoveArchiveGetReference(rdbc, study, storeState) ?
                                0 :
                                1;
                    } else {
                        try {
                            // For a changed object the ownership fix runs with checkNeither true,
                            // so senders already staged are left unchanged.
                            fixSimilarOwnership(rdbc, context, study, receivedFrom, type, true, ss_studyOwner, storeState); // checkneither
                        } catch (IMException e) {
                            GENLOGGER.syslog(3, "Study " + study + ": " + e.getMessage());
                            return 1;
                        }
                    }

                    /*
                     * Remove the processed and cache files
                     */
                    bt.benchTime(16);
                    // An existing stored copy means its jpg and sph renderings are now outdated,
                    // so they are deleted.
                    if (studyDirFile.exists()) {
                        clearCacheAndProcessed(study, file);
                    }

                    /*
                     * For PbR-s compare newer and older and drop the older
                     */
                    bt.benchTime(17);
                    // PbR and PbD objects are compared with the stored copy when both exist. An
                    // OLDER result drops the object and sends a forced commit unless the sender is
                    // the archive. Edit sequences are compared only for PbR names. hasEditChanges
                    // is also true when -E was given.
                    if (dcmFile.isPbR() || dcmFile.getFileName().startsWith("PbD.")) {
                        if (studyDirFile.exists() && dcmFile.tempExists()) {
                            DicomParser objParser = dcmFile.getParser();
                            DicomParser sdParser = parseDicomObject(study, file, gcpStorePath);
                            CompareResult res = compareObjs(objParser, sdParser, file.startsWith("PbR."));
                            if (res == CompareResult.OLDER) {
                                GENLOGGER.syslog(6,
                                        file + " [" + study + "] (Has a newer one - dropped)");

                                // notify the sender that the object is commitable
                                if (isValSet(receivedFrom) && !"archive".equals(senderAddr)) {
                                    sendCommit(context, study, file, receivedFrom, true);
                                }

                                return 0;
                            }

                            hasEditChanges = ("true".equals(prpArgs.getProperty(EDIT_CHANGES)) || (res == CompareResult.EDITCHANGE));
                        } else if (dcmFile.isPbR() && dcmFile.tempExists()) {
                            DicomParser objParser = dcmFile.getParser();
                            hasEditChanges = hasEditChanges(objParser);
                        }
                    }

                    if (shouldDebug) {
                        storeState.load();
                        Helper.DEBUG("StorescpReg.runCommand", "4 - OwnerDevice=" + storeState.getAttribute("OwnerDevice"));
                    }

                    // Check nuke state again
                    if (isNuked(rdbc, context, prpArgs, study, dcmFile, senderDevice, type, gcpStorePath)) {
                        if (shouldDebug)
                            Helper.DEBUG("StorescpReg.runCommand", "isNuked=true");
                        if (StudyToolbox.isOrder(study)) {
                            GENLOGGER.syslog(6,
                                    "Order got nuked while being stored; cancel store and release study directory");
                            context.createChildTask("RELEASE_REFERENCES",
                                    "cases.OnStudydirReleased -t STUDYDIR -e RELEASED -i " + study);
                        }
                        return 0;
                    }

                    bt.benchTime(18);

                    // The STUDYDIR "file" reference is added only when studyDir holds no copy, so
                    // replacing an existing object does not add a second one.
                    boolean needRefCount = !studyDirFile.exists();

                    bt.benchTime(20);
                    if (shouldDebug)
                        Helper.DEBUG("StorescpReg.runCommand", "moving " + file + " to it's final place succeeded.");

                    // Add reference to the StudyDirectory
                    bt.benchTime(21);
                    if (needRefCount) {
                        boolean result = ReferenceCounter.addReference(rdbc.nativeDB(), "STUDYDIR", study, "file");
                        bt.benchTime(22);

                        if (shouldDebug)
                            Helper.DEBUG("StorescpReg.runCommand", "reference added: " + result);
                    } else {
                        if (shouldDebug)
                            Helper.DEBUG("StorescpReg.runCommand", "needRefCount=false");
                    }
                    String logReceivedFrom = isValSet(receivedFrom) ?
                            " [received from [" + receivedFrom + "]" : "";
                    GENLOGGER.syslog(6,
                            file + " [" + study + "] moved to " + studyDir + "/" + logReceivedFrom);

                    // A failed archive-reference release returns 1 before dcreg is queued.
                    if (!checkAndRemoveArchiveGetReference(rdbc, study, storeState))
                        return 1;
                }
            } else {
                // this is just a re-index of files already in the repository
                ReferenceCounter.createReference(rdbc.nativeDB(), "STUDYDIR", study, "file");
            }
            bt.benchTime(7);

            // if an SRt object is registered, an already existing SR object is backed up,
            // removed from the database and its OBJECTFILE reference released
            File SRFile = file.startsWith("SRt.") ? new File(studyDir + "/SR" + file.substring(3)) : null;
            if (SRFile != null && SRFile.exists()) {
                GENLOGGER.syslog(6, "SR. file found for " + study + "/" + file + ": removed");
                File SRBackupDir = new File(IMEnvBase.getEnv("VAR") + "/srbackup");
                SRBackupDir.mkdirs();
                try {
                    Helper.copy(SRFile, new File(SRBackupDir, SRFile.getName()));
                } catch (IOException e) {
                    GENLOGGER.syslog(3, "Copying SR file " + SRFile.getAbsolutePath() + " to SR backup directory failed.");
                    return 1;
                }
                try {
                    rdbc.oDB().removeObject(SRFile.getName(), study);
                } catch (IMException se) {
                    GENLOGGER.syslog(3, "MySQL error occurred while deleting from " + ObjectDB.MAPPEDOBJTABLE + " \"" + study + "/" + file + "\"");
                    return 1;
                }
                ReferenceCounter.removeReference(rdbc.nativeDB(), "OBJECTFILE", study + "/" + SRFile.getName(), "database");

                if (shouldDebug) {
                    storeState.load();
                    Helper.DEBUG("StorescpReg.runCommand", "5 - OwnerDevice=" + storeState.getAttribute("OwnerDevice"));
                }
            }

            String delta = null;

            // The DcFixall flag takes precedence over the PbR delta. dcreg is then started with
            // the reindex flag set for both FULL and DATABASE, and with receivedFrom and the
            // option switches from the map.
            if ("true".equals(prpArgs.getProperty(DCFIXALL)))
                delta = "DELTA_DCREG_CHECKINTEGRITY";
            else if (dcmFile.isPbR())
                delta = "DELTA_DCREG_PbR";

            // ---------------------------------------------------------
            // --- Start dcreg
            // ---------------------------------------------------------
            RegisterDicomFile.startDcreg(taskdSession, context,
                    study,
                    file,
                    null,
                    !NONE.equals(reIndexMode),
                    receivedFrom,
                    TRUE.equals(prpArgs.getProperty(ISDIRECT)),
                    TRUE.equals(prpArgs.getProperty(ISFROMOBSOLETE)),
                    delta,
                    TRUE.equalsIgnoreCase(prpArgs.getProperty(HASPIXELS)),
                    prpArgs.getProperty(STUDYDATE),
                    TRUE.equals(prpArgs.getProperty(WORMHOLE)),
                    gcpStorePath);

            bt.benchTime(8);
            // Only normal stores send a plain, non-forced commit. Reindex runs send none.
            if (NONE.equals(reIndexMode))
                sendCommit(context, study, file, receivedFrom, false);

            bt.benchTime(9);

            // PbR objects may trigger auto-retrieve unless the study's ProcessMode is Deleted. The
            // call does nothing if this run already triggered it.
            if (!"Deleted".equals(storeState.getAttribute("ProcessMode")) && file.startsWith("PbR.")) {
                startAutoRetrieve(context, study, reIndexMode, senderAddr, prpArgs, storeState);
            }

            bt.benchTime(10);
            // Normal stores and FULL reindex auto-forward the object, while DATABASE reindex does
            // not.
            if (!DATABASE.equals(reIndexMode)) {
                // ------------------------ Autoforward Start
                // ------------------------
                startAutoForward(rdbc, context, study, file, receivedFrom, senderAddr, hasEditChanges, bt, gcpStorePath);
            }
            bt.benchTime(12);

            Helper.INFOLOG("StorescpReg runCommand " + study + " " + file + " times(nanosec): ;" + bt.getNumbers());
            return 0;
        } catch (Throwable th) {
            Helper.ERRORLOG("StorescpReg.runCommand", Helper.throwable2String(th));
            return 1;
        }
    }

    /**
     * For file "X.1" this deletes X.1*.jpg in the processed repository and X.1*.jpg and X.1*.sph
     * in the cache. Errors are logged, not thrown, and an error stops deletion in that directory
     * only.
     */
    void clearCacheAndProcessed(String study, String file) {
        String strDirProcessed = StudyRepositoryWrapper.createDirectory(Repository.PROCESSED, study, false);
        String strDirCache = StudyRepositoryWrapper.createDirectory(Repository.CACHE, study, false);

        try (DirectoryStream<Path> ds = Helper.getDirectoryStream(strDirProcessed, file + "*.jpg")) {
            if (ds != null) {
                for (Path p : ds) {
                    Files.delete(p);
                }
            }
        } catch (IOException ioe) {
            Helper.ERRORLOG("ImageDicomFile", "Clearing processed repository was not successful. [" + ioe.getMessage() + "]");
        }
        try (DirectoryStream<Path> ds = Helper.getDirectoryStream(strDirCache, file + "*.{jpg,sph}")) {
            if (ds != null) {
                for (Path p : ds) {
                    Files.delete(p);
                }
            }
        } catch (IOException ioe) {
            Helper.ERRORLOG("ImageDicomFile", "Clearing cache repository was not successful. [" + ioe.getMessage() + "]");
        }
    }

    /**
     * Does nothing with -n or when the study or file is missing. Otherwise it releases the
     * storescp_reg OBJECTFILE and STUDYDIR references, the STORESCPREG "stored" reference for
     * normal stores only, and the study's STORESCPREG activity.
     */
    protected void cleanup(Properties args) {
        BenchTimer bt = new BenchTimer();

        if (TRUE.equals(args.getProperty(DONTCLEANUP)))
            return;

        String study = args.getProperty(STUDY);
        String file = args.getProperty(FILE);

        if (!isValSet(study) || !isValSet(file))
            return;

        bt.benchTime(1);

        try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) {

            ReferenceCounter.removeReference(rdbc.nativeDB(), "OBJECTFILE", study + "/" + file, "storescp_reg");
            bt.benchTime(2);
            ReferenceCounter.removeReference(rdbc.nativeDB(), "STUDYDIR", study, "storescp_reg");
            bt.benchTime(3);
            if (NONE.equals(args.getProperty(REINDEX))) {
                String storeRefcountId = StartStorescpReg.calcStoreRefcountId(args.getProperty(MOUNT), args.getProperty(HASH), study, file);
                ReferenceCounter.removeReference(rdbc.nativeDB(), "STORESCPREG", storeRefcountId, "stored");
            }

            bt.benchTime(4);

            try {
                Taskd.activeStudies.removeActivity(study, ActiveStudyMgr.Activity.STORESCPREG);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        bt.benchTime(5);
        Helper.INFOLOG("StorescpReg cleanup " + study + " " + file + " times(nanosec): ;" + bt.getNumbers());
    }

    /**
     * Human-readable description, for example "Pre-register DICOM file X of study S {Simple
     * reindex} [Received from hostA; AETitle: AE1] (Call dcreg directly)".
     */
    protected String toPrintString(Properties args) {
        String reIndexMode = args.getProperty(REINDEX, NONE);
        String study = args.getProperty(STUDY);
        String file = args.getProperty(FILE);

        StringBuffer PrintMsg = new StringBuffer("Pre-register DICOM file " + file + " of study " + study);

        if (FULL.equals(reIndexMode)) {
            PrintMsg.append(" {Reindex with autoforward, put to archive, ...}");
        } else if (DATABASE.equals(reIndexMode)) {
            PrintMsg.append(" {Simple reindex}");
        }

        String senderAddr = args.getProperty(SENDERADDR);
        String senderAE = args.getProperty(SENDERAE);

        if (isValSet(senderAddr)) {
            PrintMsg.append(" [Received from " + senderAddr);

            if (isValSet(senderAE))
                PrintMsg.append("; AETitle: " + senderAE);

            PrintMsg.append("]");
        }

        if (TRUE.equals(args.getProperty(ISDIRECT))) {
            PrintMsg.append(" (Call dcreg directly)");
        }

        return PrintMsg.toString();
    }

    /**
     * Return code -1 always produces a FAILED message. A positive code produces an ERROR message
     * only on every tenth retry, so retries 0, 10 and 20 report while 3 gives null. A return code
     * of 0 never reports.
     */
    protected DrWatson getWatsonMessage(Properties args, int retry, int returnCode) {
        String study = args.getProperty(STUDY);

        // Identifier prefix, for example "storescpreg.S". The failure or retry suffix is appended
        // to it.
        String id = "storescpreg." + study;
        String message = "Can't pre-register " + study;

        if (returnCode == -1)
            return new DrWatson(id + ".failed", 1, 0, "FAILED: " + message);
        else if ((returnCode > 0) && (retry % 10 == 0))
            return new DrWatson(id + "." + retry, 1, 0, "ERROR: " + message + " [Retry #" + retry + "]");

        return null;
    }

    private String getDeviceResource(Properties args) {
        String deviceResource = args.getProperty(SENDERDEVICE);
        if (deviceResource == null) {
            String senderAddr = args.getProperty(SENDERADDR);
            if ("archive".equals(senderAddr))
                deviceResource = "@ARCHIVE";
            else if (isValSet(senderAddr))
                deviceResource = "@UNREGISTERED";
            else
                deviceResource = "@LOCAL";
        }
        return deviceResource;
    }

    protected String getDisplayName(Properties args) {
        return "Moves DICOM object to repository and start registering";
    }

    /**
     * "1PST" yields the study, or "Unknown study" when missing. "1PPE" yields the device resource.
     * Every other key goes to the superclass.
     */
    protected String getProperty(String property, Properties args) {
        if ("1PST".equals(property)) {
            return args.getProperty(STUDY, "Unknown study");
        } else if ("1PPE".equals(property)) {
            return getDeviceResource(args);
        }
        return super.getProperty(property, args);
    }

    /**
     * Always the disk resource plus one per-sender processing resource, for example
     * "System.REG.Process.@LOCAL".
     */
    protected List<String> getResources(Properties args) {
        ArrayList<String> resources = new ArrayList<String>();
        resources.add("System.DISK");
        resources.add("System.REG.Process." + getDeviceResource(args));
        return resources;
    }

}
