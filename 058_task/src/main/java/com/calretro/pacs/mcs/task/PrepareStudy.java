/*
 * Schedules and runs the study-preparation step of DICOM media creation. startTask commits a
 * scheduled progress item and queues this class as a child task, passing the item's record id, the
 * media id and the study UID as options. When the task runs, performStep creates the media's dicom
 * folder and leaves out attachments the media's users may not view. It then converts legacy
 * reports and gathers the study's objects from the media's content items. It downloads each object
 * from the cloud DICOM store into that folder and queues the per-object, PS conversion, report PDF
 * and blue-line child tasks. complete then queues WaitForPrepare.
 */
package com.calretro.pacs.mcs.task;

import com.calretro.cloud.pacs.CloudAccess;
import com.calretro.cloud.pacs.CloudDicomHelper;
import com.calretro.cloud.pacs.CloudDicomStore;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.mcs.creator.ContentItem;
import com.calretro.pacs.mcs.creator.ContentItemType;
import com.calretro.pacs.mcs.creator.DcmObject;
import com.calretro.pacs.mcs.creator.DcmObjectList;
import com.calretro.pacs.mcs.creator.DcmObjectType;
import com.calretro.pacs.mcs.creator.LDSProgressItem;
import com.calretro.pacs.mcs.creator.MCSException;
import com.calretro.pacs.mcs.creator.Media;
import com.calretro.pacs.mcs.creator.MediaTree;
import com.calretro.pacs.mcs.creator.Status;
import com.calretro.pacs.mcs.creator.Step;
import com.calretro.pacs.mcs.creator.TriBool;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LogPriorities;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.MediaLogEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.ObjectDB;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.AttachmentManager;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskOption;
import mellevex.types.enumeration.IMTypeps;
import mellevex.types.number.IMTypeATNM;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

/**
 * <p/>
 * The class <code>PrepareStudy</code> Gather study information
 * Copy objects into media dicom folder
 * Convert PS
 * Convert reports into PDF
 */
public class PrepareStudy extends TaskBase {

    /**
     * Priority id under which startTask queues this class as a child task.
     */
    static final String TASK_PRIORITY_ID = "MCS_PREPARE_STUDY";

    /**
     * Creates Prepare Study Task
     *
     * @param session  Session(Current session)
     * @param context  IMScriptContext(TaskD Context)
     * @param mediaId  String(MediaId)
     * @param study    String(STYIUID)
     * @throws com.calretro.pacs.mcs.creator.MCSException
     */
    public static void startTask(Session session, IMScriptContext context, String mediaId, String study)
            throws MCSException {
        try {
            // The progress item is committed before the task is queued because its record id is
            // what the queued command carries as the MCSSTEP option.
            LDSProgressItem lpi = new LDSProgressItem(session);
            lpi.setMediaId(mediaId);
            lpi.setStep(Step.PREPARE_STUDY);
            lpi.setStepId(study); // store STYIUID in STPID
            lpi.setStatus(Status.SCHEDULED);
            lpi.setMaxScore(2);
            lpi.commit();
            String piId = lpi.getRecordId();

            StringBuilder sbCmd = new StringBuilder(256);
            sbCmd.append(PrepareStudy.class.getCanonicalName());
            TaskOption.appendTo(sbCmd, MCSOption.MCSSTEP, piId);
            TaskOption.appendTo(sbCmd, MCSOption.MEDIA, mediaId);
            TaskOption.appendTo(sbCmd, MCSOption.STUDY, study);

            // The command string is this class's canonical name followed by the appended options,
            // and it runs as a child of the current task.
            context.createChildTask(TASK_PRIORITY_ID, sbCmd.toString());

        } catch(MCSException mcsEx) {
            // An MCSException is rethrown as it is, and any other failure is wrapped, so callers
            // only ever see an MCSException.
            throw mcsEx;
        } catch(Throwable th) {
            throw new MCSException("Creating PrepareStudy task failed", th);
        }
    }

    /**
     * Convert legacy report format
     *
     * @param study String (current study's STYIUID)
     * @return boolean (true if the process has been exited normally)
     */
    static boolean convertLegacyReports(String study) {
        // Runs convertreport.sh from the SR_HOME directory with "-S" and the study UID. Success is
        // judged only by an exit code of zero; the command's output is not inspected.
        String[] cmd = new String[3];
        cmd[0] = IMEnvBase.getEnv("SR_HOME") + "/convertreport.sh";
        cmd[1] = ("-S");
        cmd[2] = study;
        RunCommandResult res = Helper.runCommandEx(cmd, null);
        return (res.getExitCode() == 0);
    }

    public PrepareStudy() {
        super(Step.PREPARE_STUDY);
    }

    @Override
    void addOptions() {
        // Registering STUDY lets performStep read the study UID with attr.getArg.
        options.add(MCSOption.STUDY);
    }

    /**
     * We use this function to set child ids so we can conveniently query all child step in one call.
     *
     * @param context IMScriptContext (Current context of taskd)
     */
    @Override
    void setChildIDs(IMScriptContext context) {
        // Each priority id that this step's children may use gets its own child number.
        context.setChildID("MCS_PREPARE_OBJECT", 1);
        context.setChildID("MCS_CONVERT_PS", 2);
        context.setChildID("MCS_REPORT_PDF", 3);
        context.setChildID("MCS_BLUE_LINE", 4);
    }

    /**
     * Get list of attachments that user has no permission for
     *
     * @param study String(Current study STYIUID)
     * @param users Collection(Collection of users that is owner of the media)
     * @return HashSet (Returns list of attachments we have no permission for)
     * @throws SQLException (throws SQL Exceptions)
     * @throws IOException  (throws IO Exceptions)
     */
    public HashSet<String> getRestrictedAttachments(String study, Collection<String> users)
            throws SQLException, IOException {
        HashSet<String> restrictedAttachments = new HashSet<>();
        HashMap<String, AttachmentManager.ACCESS> docTypeMap = new HashMap<>();

        // get all attachments for study
        String isAttachmentClause = IMTypeATNM.isAttachmentClause();
        // Runs before ObjectDB.MAPPEDOBJTABLE is read into the query text below.
        ObjectDB.mapObjectTable(study);

        try (SmartPreparedStatement sps = EPDBConnector
                .getCachedSpsWithParams("SELECT DISTINCT FNAME, DOCTYPE from " + ObjectDB.MAPPEDOBJTABLE
                                + " WHERE STYIUID=? AND " + isAttachmentClause,
                        new Object[]{study});
             ResultSet rsAtt = sps.executeQuery()) {
            // DISTINCT is over the pair FNAME and DOCTYPE, so one file can come back in several
            // rows. If any of its rows is denied, the file lands in the set.
            while (rsAtt.next()) {
                // check permission for user & document type
                String fname = rsAtt.getString("FNAME");
                String docType = rsAtt.getString("DOCTYPE");
                if (docType == null) {
                    // A null doc type becomes the empty string, so it can serve as a map key and
                    // be passed to getAccess.
                    docType = "";
                }

                // docTypeMap caches the decision per doc type. For example, ten attachments of one
                // doc type with two users need at most two getAccess calls, both made on the first
                // row.
                AttachmentManager.ACCESS access = docTypeMap.get(docType);
                if (access == null) {
                    // The loop stops at the first user who gets NO, so one denied user restricts
                    // the doc type. Otherwise access is the last user's result. With a null or
                    // empty user collection, access stays null and the attachment is not
                    // restricted.
                    if (users != null) {
                        for (String user : users) {
                            access = AttachmentManager.getAccess(docType, user,
                                    AttachmentManager.LOCATION.THUMBNAILPANEL);

                            if (access == AttachmentManager.ACCESS.NO) {
                                String dispDocType = AttachmentManager.getDoctypeDisplayNameFromID(docType);
                                if (dispDocType == null) {
                                    // The display name for id "0" stands in when the doc type has
                                    // none; it only feeds the log line.
                                    dispDocType = AttachmentManager.getDoctypeDisplayNameFromID("0");
                                }

                                logger.info("User '" + user + "' has no access to document type '" + dispDocType + "' ("
                                        + docType + ")");
                                break;
                            }
                        }
                    }
                    docTypeMap.put(docType, access);
                }

                if (access == AttachmentManager.ACCESS.NO) {
                    restrictedAttachments.add(fname);
                }
            }
        }

        // Logged only after the result set is closed, once per distinct file name.
        for (String att : restrictedAttachments) {
            logger.info("No access to attachment file: " + att);
        }
        return restrictedAttachments;
    }

    /**
     * Collects reports from the entire study.
     *
     * @param objList DcmObjectList (List of DCM objects)
     * @param study   String (Current study STYIUID)
     * @throws SQLException (throws SQL Exceptions)
     */
    void collectReports(DcmObjectList objList, String study) throws SQLException {
        // Runs before MAPPEDOBJTABLE is read into the query string.
        ObjectDB.mapObjectTable(study);
        // The study UID is passed through Helper.sqlEncode before it is embedded. The inner
        // parentheses make the filter STYIUID = study AND (SOP class is PbR or PbD OR file name
        // starts with "SR").
        String qReports = "SELECT FNAME, SOPCLUID FROM " + ObjectDB.MAPPEDOBJTABLE + " WHERE STYIUID='"
                + Helper.sqlEncode(study) + "' AND ( " + "SOPCLUID IN ('"
                + Media.PBR_SOP_CLASS_UID + "','"
                + Media.PBD_SOP_CLASS_UID + "' ) OR "
                + "FNAME like 'SR%' )";

        // store already found FNAMES into hashset
        HashSet<String> alreadyFoundFNAMES = objList.getList().stream().map(v -> v.getFileName())
                .collect(Collectors.toCollection(HashSet::new));

        try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(qReports);
             ResultSet rs = sps.executeQuery()) {

            while (rs.next()) {
                // add to objlist if not contained in objList
                if (!alreadyFoundFNAMES.contains(rs.getString("FNAME"))) {
                    // Names already in objList before the query are skipped, so objects the
                    // content items listed are not added twice.
                    objList.add(new DcmObject(study, rs.getString("FNAME"), rs.getString("SOPCLUID")));
                }
            }
        }
    }

    @Override
    Media getMedia(Session session, String mediaId) throws MCSException {
        // Returns MediaTree.get, the type that performStep casts the media to.
        return MediaTree.get(session, mediaId);
    }

    /**
     * Performs study PREPARE step.
     * Copies files for reports and PS.
     *
     * @param attr TaskAttributes (Current Task Attributes)
     * @return int (Returns state of TaskD function)
     */
    @Override
    int performStep(TaskAttributes attr) {
        String study = attr.getArg(MCSOption.STUDY.name());
        String mediaId = attr.getMediaId();
        Session session = attr.getSession();
        IMScriptContext context = attr.getContext();
        try {
            // The cast expects a MediaTree. Any other media type throws, is caught below, and the
            // method returns 1.
            MediaTree media = (MediaTree) attr.getMedia();
            String studyLocation = media.getMediaDir().toString();
            logger.debug("Study Directory: " + studyLocation);
            if (studyLocation == null) {
                logger.error("Study directory could not be found for " + study);
                return -1;
            }

            // Objects are written into a "dicom" subfolder. createDirectories does nothing when
            // the folder already exists.
            studyLocation = studyLocation + "/dicom";
            Files.createDirectories(Paths.get(studyLocation));

            // find effective user (or profile user)
            List<String> users = new LinkedList<>();
            if (media.getEffectiveUser() != null) {
                users.add(media.getEffectiveUser());
            }
            if (media.getProfileUser() != null) {
                users.add(media.getProfileUser());
            }

            // Exclude attachment objects when no permission.
            Collection<String> excludedAttachments = getRestrictedAttachments(study, users);

            // convert legacy report for current study
            if (!convertLegacyReports(study)) {
                // This failure returns -1, while exceptions caught at the end return 1.
                logger.error("Converting legacy reports for " + study + " failed");
                return -1;
            }

            boolean entireStudy = false;
            // Only an explicit FALSE excludes reports from the list; TRUE and any other TriBool
            // value include them.
            DcmObjectType srType = media.isAddReport() == TriBool.FALSE ? DcmObjectType.REPORT_EXCLUDE : DcmObjectType.REPORT_INCLUDE;
            DcmObjectList objList = new DcmObjectList(excludedAttachments, srType);
            String studyDirId = null;
            List<ContentItem> ciList = new LinkedList<>();

            // Only content items for this study are used. studyDirId ends up as the last matching
            // item's dir id, and entireStudy becomes true if any matching item is FULL.
            for (ContentItem ci : media.getMediaContent()) {

                if (!study.equals(ci.getStudy())) {
                    continue;
                }

                ciList.add(ci);
                studyDirId = ci.getDirId(); // we take only last entry here
                objList.addAll(ci.getObjectList(session));

                // if only one item of type FULL, that means we have a full study
                entireStudy |= ci.getType() == ContentItemType.FULL;
            }

            // prepare cloud access
            CloudAccess cloud = new CloudAccess();
            // One store is looked up per study and reused for the PbR file and for every object.
            CloudDicomStore  dicomStore = cloud.getDicomStoreForStudy(study);

            // copy PBR file if exists
            if (objList.getPbr() == null) {
                logger.info("Has no PbR file");
            } else {
                logger.info("PbR: " + objList.getPbr());
                // retrieve PBR file from cloud and store local
                int pbrIndex = objList.getPbr().indexOf('.');
                String pbrInstance  = objList.getPbr().substring(pbrIndex+1);
                String pbrSeries = CloudDicomHelper.getObjectSeriesUID(dicomStore, study, pbrInstance);
                // The PbR file is saved under its own file name in the dicom folder, before any
                // object is downloaded.
                try (FileOutputStream fos = new FileOutputStream(studyLocation + "/" + objList.getPbr())) {
                    dicomStore.retrieveInstance(study, pbrSeries, pbrInstance, fos);
                }
            }

            // If not entire study add reports to content list
            if (!entireStudy && media.isAddReport() == TriBool.TRUE) {
                // Extra reports are queried only when content is partial and adding reports is
                // explicitly TRUE.
                collectReports(objList, study);
            }

            // copy individual dicom files
            for (DcmObject obj : objList.getList()) {
                // Each object is downloaded synchronously before its PrepareObject task is queued
                // with the PbR name and studyDirId. An exception stops the loop, and tasks already
                // queued for earlier objects remain.
                logger.debug("Start PrepareObject task for " + obj.getFileName());
                // retrieve image from cloud and store local
                int sopIndex = obj.getFileName().indexOf('.');
                String sopInstance  = obj.getFileName().substring(sopIndex+1);
                String series = CloudDicomHelper.getObjectSeriesUID(dicomStore, study, sopInstance);
                try (FileOutputStream fos = new FileOutputStream(studyLocation + "/" + obj.getFileName())) {
                    dicomStore.retrieveInstance(study, series, sopInstance, fos);
                }

                PrepareObject.startTask(session, context, mediaId, obj, objList.getPbr(), studyDirId);
            }

            // convert ps files too
            if (!objList.getPsList().isEmpty()) {
                // PS objects are not downloaded here; each only gets a ConvertPS task.
                for (DcmObject ps : objList.getPsList()) {
                    logger.debug("Start ConvertPS task for " + ps.getFileName());
                    ConvertPS.startTask(session, context, mediaId, ps, objList.getPbr(), studyDirId);
                }
            }

            String studyTable = TableEnum.STUDYTBL.getTableSQLName();
            // The study row is keyed on the SYUI field, and this data source serves both the CPST
            // lookup and the study log info.
            DBLayoutDataSource studyDs = new DBLayoutDataSource(session, null, studyTable, "SYUI", study);

            // depending on settings start report and blueline generation
            if (media.isAddViewer()) {
                // A report PDF is queued only when a viewer is added, reports are not explicitly
                // excluded, and the list holds SR objects.
                if (media.isAddReport() != TriBool.FALSE && objList.hasSR()) {
                    logger.debug("Start GenerateReportPdf task");
                    GenerateReportPdf.startTask(session, context, mediaId, study, studyDirId);
                }

                // The object list file is written only for partial content or when attachments
                // were excluded. It is named after studyDirId with the ".objlist" suffix and
                // placed in the media directory.
                if (!entireStudy || !excludedAttachments.isEmpty()) {
                    // create objectList (Blueline) file
                    Path blueLineList = media.getMediaDir().resolve(studyDirId + ".objlist");
                    try (Writer w = new FileWriter(blueLineList.toFile())) {
                        objList.writeTo(w);
                    }
                }

                String dbPrepSt = studyDs.getValue(new FieldPointer(studyTable, "CPST"));
                IMTypeps.PsValue prepSt = IMTypeps.PsValue.forDbValue(dbPrepSt);
                // The blue-line task is queued only when the study's CPST value maps to COOKED.
                if (prepSt == IMTypeps.PsValue.COOKED) {
                    logger.debug("Start GenerateBlueLine task");
                    GenerateBlueLine.startTask(session, context, mediaId, study, studyDirId);
                } else {
                    logger.debug("Study is not Cooked (" + dbPrepSt + ": " + prepSt + ") skip GenerateBlueLine task");
                }

            }

            StudyLogInfo studyInfo = LogToolbox.loadStudyLogInfo(session, study, studyDs);
            // One MEDIA_PREPARE event is sent per content item of this study, and all of them
            // reuse the same StudyLogInfo. Only items that are not FULL and have a type set a
            // partial label.
            ciList.forEach(ci ->{
                if (ci.getType() != null &&  ci.getType() != ContentItemType.FULL) {
                    studyInfo.setPartial(ci.getType().toString() + ": " + ci.getSubItemId());
                }
                MediaLogEvent logEvent = new MediaLogEvent("Media", EventType.MEDIA_PREPARE, LogPriorities.INFO, session.getUser().getUserId(), session.getSessionId(), studyInfo);
                logEvent.setInformation(mediaId);
                LogToolbox.sendEvent(logEvent);
            });

        } catch(Throwable th) {
            logger.error("Start preparing study " + study + " error:");
            logger.catching(th);
            // Every exception ends here and returns 1, while the two earlier checks return -1.
            return 1;
        }

        return 0;
    }

    @Override
    void complete(TaskAttributes attr) throws Exception {
        // The base completion runs first, and only then is WaitForPrepare queued.
        super.complete(attr);

        // start next step to validate existence of media's work data
        WaitForPrepare.startTask(attr.getSession(), attr.getContext(), attr.getMediaId());
    }

    protected String getDisplayName(Properties args) {
        return "Prepares study for a DICOM media";
    }

    protected List<String> getResources(Properties args) {
        ArrayList<String> resources = new ArrayList<>();
        // The per-media resource name is built from secureMediaId of the media id in the args,
        // alongside one shared PrepareStudy resource.
        resources.add("System.MCS.Session." + secureMediaId(getMediaId(args)));
        resources.add("System.MCS.PrepareStudy");
        return resources;
    }

}
