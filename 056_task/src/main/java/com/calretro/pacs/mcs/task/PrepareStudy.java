/*
 * Runs the per-study preparation step of media creation. startTask records a scheduled progress
 * item and queues a child task whose command line carries that item's id, the media id and the
 * study UID. performStep then does the work in this order: it creates a dicom folder under the
 * media directory, finds the attachments the media's users may not see, and runs the legacy report
 * converter. Next it gathers the study's objects from the matching content items and downloads
 * them from the cloud DICOM store, PbR first. Finally it queues PrepareObject, ConvertPS,
 * GenerateReportPdf and GenerateBlueLine children, writing the object list file GenerateBlueLine
 * reads, and complete then queues WaitForPrepare.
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

public class PrepareStudy extends TaskBase
{
    /**
     * Priority id under which startTask queues this task; setChildIDs below reuses
     * GenerateBlueLine's constant the same way.
     */
    final static String TASK_PRIORITY_ID = "MCS_PREPARE_STUDY";

    /**
     * Creates and submit this task to the task manager for processing
     *
     * @param session The corresponding session
     * @param context The parent context
     * @param mediaId The media id
     * @param study The study uid
     * @throws MCSException
     */
    public static void startTask(Session session, IMScriptContext context, String mediaId, String study) throws MCSException
    {
        try
        {
            // The progress item must be committed first so that getRecordId returns an id that can
            // travel to the task as the MCSSTEP option.
            LDSProgressItem lpi = new LDSProgressItem(session);
                
            lpi.setMediaId(mediaId);
        
            lpi.setStep(Step.PREPARE_STUDY);
            lpi.setStepId(study);
            lpi.setStatus(Status.SCHEDULED);
            lpi.setMaxScore(2);

            lpi.commit();
        
            // this lpi is matched to MCS Task
            String piId = lpi.getRecordId();
        
            StringBuilder sbCmd = new StringBuilder(256);
            
            sbCmd.append(PrepareStudy.class.getCanonicalName());
            
            TaskOption.appendTo(sbCmd, MCSOption.MCSSTEP, piId);
            TaskOption.appendTo(sbCmd, MCSOption.MEDIA, mediaId);
            TaskOption.appendTo(sbCmd, MCSOption.STUDY, study);

            context.createChildTask(TASK_PRIORITY_ID, sbCmd.toString());
        }
        catch (MCSException mcsEx)
        {
            // An MCSException is rethrown as is so that it is not wrapped twice; any other failure
            // is wrapped below with the cause kept.
            throw mcsEx;
        }
        catch (Throwable th)
        {
            throw new MCSException("Creating PrepareStudy task failed", th);
        }
    }

    /**
     * Runs SR_HOME/convertreport.sh with "-S <study>" and returns true only for exit code 0;
     * performStep stops with -1 on false, before any object is collected.
     */
    static boolean convertLegacyReports(String study)
    {
        String cmd[] = new String[3];

        cmd[0] = IMEnvBase.getEnv("SR_HOME")+"/convertreport.sh";
        cmd[1] = "-S";
        cmd[2] = study;

        RunCommandResult res = Helper.runCommandEx(cmd, null);

        return res.getExitCode()==0;
    }

    public PrepareStudy()
    {
        super(Step.PREPARE_STUDY);
    }

    @Override
    void addOptions()
    {
        // The study UID is the argument performStep reads back with getArg; startTask appends it
        // under the same option.
        options.add(MCSOption.STUDY);
    }

    @Override
    void setChildIDs(IMScriptContext context)
    {
        // Assigns a number to each child task priority id this step may start from performStep.
        context.setChildID("MCS_PREPARE_OBJECT", 1);
        context.setChildID("MCS_CONVERT_PS", 2);
        context.setChildID("MCS_REPORT_PDF", 3);
        context.setChildID(GenerateBlueLine.TASK_PRIORITY_ID, 4);
    }

    /**
     * Returns the file names of the study's attachment objects whose document type at least one of
     * the users cannot see in the thumbnail panel. Access is looked up once per document type and
     * cached in docTypeMap. For example, with users [a, b] and type "5", a gets YES and b gets NO,
     * so NO is cached and every type-5 attachment is restricted. A null or empty user list leaves
     * access null, so nothing is restricted.
     */
    public HashSet<String> getRestrictedAttachments(String study, Collection<String> users)
        throws SQLException, IOException
    {
        HashSet<String> restrictedAttachments = new HashSet<String>();
        HashMap<String, AttachmentManager.ACCESS> docTypeMap = new HashMap<>();

        String isAttachmentClause = IMTypeATNM.isAttachmentClause();

        // Called before ObjectDB.MAPPEDOBJTABLE is built into the query text below.
        ObjectDB.mapObjectTable(study);

        try (
            SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(
                "SELECT DISTINCT FNAME, DOCTYPE from "+ObjectDB.MAPPEDOBJTABLE+" WHERE STYIUID=? AND "+isAttachmentClause,
                new Object[] {study});
            ResultSet rsAtt = sps.executeQuery())
        {
            while( rsAtt.next() )
            {
                String fname = rsAtt.getString("FNAME");
                String docType = rsAtt.getString("DOCTYPE");

                // A null document type is looked up and cached under the empty string.
                if (docType == null)
                {
                    docType = "";
                }

                AttachmentManager.ACCESS access = docTypeMap.get(docType);

                if (access == null)
                {
                    if (users != null)
                    {
                        // There could be more than one user. The document type is
                        // restricted as soon as one of them has no access to it.

                        for (String user : users)
                        {
                            // The loop stops at the first user with NO, so later users are not
                            // queried for this type.
                            access = AttachmentManager.getAccess(
                                docType, user, AttachmentManager.LOCATION.THUMBNAILPANEL);

                            if (access == AttachmentManager.ACCESS.NO)
                            {
                                String dispDocType = AttachmentManager.getDoctypeDisplayNameFromID(docType);

                                // Document id "0" supplies a display name when the type has none;
                                // it only affects the log line.
                                if (dispDocType==null)
                                {
                                    dispDocType = AttachmentManager.getDoctypeDisplayNameFromID("0");
                                }
                                logger.info("User '"+user+"' has no access to document type '"+dispDocType+"' ("+docType+")");

                                break;
                            }
                        }
                    }

                    // Caches whatever the last checked user returned, or null when there were no
                    // users, so later rows of this type skip the access calls.
                    docTypeMap.put(docType, access);
                }

                if (access == AttachmentManager.ACCESS.NO)
                {
                    restrictedAttachments.add(fname);
                }
            }
        }

        for (String att: restrictedAttachments)
        {
            logger.info("No access to attachment file: "+att);
        }

        return restrictedAttachments;
    }

    /**
     * Adds every object of the study that has the PBR or PBD SOP class, or whose FNAME starts with
     * "SR", unless its file name is already in objList. performStep calls this only when the media
     * does not cover the whole study and reports are explicitly requested.
     */
    void collectReports(DcmObjectList objList, String study) throws SQLException
    {
        ObjectDB.mapObjectTable(study);

        // Simple SR's and PBDs

        String qReports =
           "SELECT FNAME, SOPCLUID FROM "+ObjectDB.MAPPEDOBJTABLE+" WHERE STYIUID='"+
           Helper.sqlEncode(study) + "' AND ( SOPCLUID IN ('"+Media.PBR_SOP_CLASS_UID+"','"+Media.PBD_SOP_CLASS_UID+"' ) "+
           "OR FNAME like 'SR%' )";

        // A snapshot of the names already in the list, taken once before the query runs.
        HashSet<String> alreadyFoundFNAMES =
            objList.getList().stream().
            map(v->v.getFileName()).
            collect(Collectors.toCollection(HashSet::new));

        try (
                SmartPreparedStatement sps = EPDBConnector.getCachedSps(qReports);
                ResultSet rs = sps.executeQuery())
        {
            while(rs.next())
            {
                if (!alreadyFoundFNAMES.contains(rs.getString("FNAME")))
                {
                    objList.add(new DcmObject(study, rs.getString("FNAME"), rs.getString("SOPCLUID")));
                }
            }
        }
    }

    void retrieveDicomFile(CloudDicomStore dicomStore, String studyLocation, String study, String fileName) throws Exception
    {
        int sopIndex = fileName.indexOf('.');
        String sopInstance = fileName.substring(sopIndex+1);
        String series = CloudDicomHelper.getObjectSeriesUID(dicomStore, study, sopInstance);

        try (FileOutputStream fos = new FileOutputStream(studyLocation+"/"+fileName))
        {
            dicomStore.retrieveInstance(study, series, sopInstance, fos);
        }
    }

    /**
     * performStep casts the task's media to MediaTree, so this override must keep returning one.
     */
    @Override
    Media getMedia(Session session, String mediaId) throws MCSException
    {
        // Requesting a MediaTree
        return MediaTree.get(session, mediaId);
    }

    @Override
    int performStep(TaskAttributes attr)
    {
        // Returns 0 when all child tasks were queued. It returns -1 when the study directory or
        // the report conversion fails, and 1 when anything throws.
        String study = attr.getArg(MCSOption.STUDY.name());
        String mediaId = attr.getMediaId();
        Session session = attr.getSession();
        IMScriptContext context = attr.getContext();

        try
        {
            MediaTree media = (MediaTree)attr.getMedia();
            String studyLocation = media.getMediaDir().toString();

            logger.debug("Study Directory: "+studyLocation);

            if (studyLocation==null)
            {
                logger.error("Study directory could not be found for "+study);
                return -1;
            }

            // Downloads go to <mediaDir>/dicom, which is created with any missing parents.
            studyLocation += "/dicom";
            Files.createDirectories(Paths.get(studyLocation));

            // Read the list of excluded attachments.

            List<String> users = new LinkedList<>();

            // The effective and the profile user are each optional; if both are absent the list is
            // empty and no attachment is restricted.
            if( media.getEffectiveUser() != null )
            {
                users.add(media.getEffectiveUser());
            }

            if( media.getProfileUser() != null )
            {
                users.add(media.getProfileUser());
            }

            Collection<String> excludedAttachments = getRestrictedAttachments(study, users);

            // Convert legacy reports before collecting objects
           if (!convertLegacyReports(study))
            {
                logger.error("Converting legacy reports for "+study+" failed");
                return -1;
            }

            boolean entireStudy = false;
            // Reports are excluded only when isAddReport is explicitly FALSE; TRUE and any other
            // TriBool value both include them.
            DcmObjectType srType = (media.isAddReport() == TriBool.FALSE)?DcmObjectType.REPORT_EXCLUDE:DcmObjectType.REPORT_INCLUDE;
            DcmObjectList objList = new DcmObjectList(excludedAttachments, srType);
            String studyDirId = null;

            List<ContentItem> ciList = new LinkedList<>();

            // Only content items for this study are used. studyDirId ends up as the directory id
            // of the last matching item. entireStudy becomes true if any of them is of type FULL.
            for (ContentItem ci : media.getMediaContent())
            {
                if (study.equals(ci.getStudy()))
                {
                    ciList.add(ci);
                    studyDirId = ci.getDirId();
                    objList.addAll(ci.getObjectList(session));

                    entireStudy |= ci.getType()==ContentItemType.FULL;
                }
            }

            // Download selected objects

            CloudAccess cloud = new CloudAccess();
            CloudDicomStore dicomStore = cloud.getDicomStoreForStudy(study);

            // The PbR is downloaded on its own before the other objects; the loop below skips it
            // by name.
            if (objList.getPbr()==null)
            {
                logger.info("Has no PbR file");
            }
            else
            {
                logger.info("PbR: "+objList.getPbr());
                retrieveDicomFile(dicomStore, studyLocation, study, objList.getPbr());
            }

            if (!entireStudy && media.isAddReport() == TriBool.TRUE)
            {
                collectReports(objList, study);
            }

            // Get the rest of the files

            for (DcmObject obj : objList.getList())
            {
                if (!obj.getFileName().equals(objList.getPbr()))
                {
                    logger.debug("Retrieving dicom file : " + obj.getFileName());

                    retrieveDicomFile(dicomStore, studyLocation, study, obj.getFileName());
                }
                else
                {
                    logger.debug("Skipping PbR file as it is already retrieved "+obj.getFileName());
                }

                logger.debug("Start PrepareObject task for "+obj.getFileName());

                PrepareObject.startTask(session, context, mediaId, obj, objList.getPbr(), studyDirId);
            }

            // Generate Presentation states, if there is any

            if (!objList.getPsList().isEmpty())
            {
                for (DcmObject ps : objList.getPsList())
                {
                    logger.debug("Start ConvertPS task for "+ ps.getFileName());

                    ConvertPS.startTask(session, context, mediaId, ps, objList.getPbr(), studyDirId);
                }
            }

            String studyTable = TableEnum.STUDYTBL.getTableSQLName();
            // Reads the study table row whose SYUI equals the study UID; it supplies the
            // preparation status below and the log info at the end.
            DBLayoutDataSource studyDs = new DBLayoutDataSource(session, null, studyTable, "SYUI", study);

            if (media.isAddViewer())
            {
                // Generating PDF from the rendered Structured Reports
                if (media.isAddReport() != TriBool.FALSE && objList.hasSR())
                {
                    logger.debug("Start GenerateReportPdf task");
                    GenerateReportPdf.startTask(session, context, mediaId, study, studyDirId);
                }

                // The object list file is written only for partial media or when attachments were
                // excluded. GenerateBlueLine reads <studyDirId>.objlist back and treats a missing
                // file as a full study.
                if (!entireStudy || !excludedAttachments.isEmpty())
                {
                    // This list is used to decide what should be written as
                    // the blue line object. Saving in the media directory

                    Path blueLineList = media.getMediaDir().resolve(studyDirId+".objlist");

                    try (Writer w = new FileWriter(blueLineList.toFile()))
                    {
                        objList.writeTo(w);
                    }
                }

                // GenerateBlueLine with CD viewers

                // Check the preparation status

                String dbPrepSt = studyDs.getValue(new FieldPointer(studyTable, "CPST"));
                // The blue line task is queued only when the CPST value maps to COOKED; otherwise
                // it is skipped and the step still returns 0.
                IMTypeps.PsValue prepSt = IMTypeps.PsValue.forDbValue(dbPrepSt);
                
                if (prepSt == IMTypeps.PsValue.COOKED)
                {
                    logger.debug("Start GenerateBlueLine task");
                    GenerateBlueLine.startTask(session, context, mediaId, study, studyDirId);
                }
                else
                {
                    logger.debug("Study is not Cooked ("+dbPrepSt+": "+prepSt +") skip GenerateBlueLine task");
                }
            }

            // One MEDIA_PREPARE event is sent per matching content item. setPartial changes the
            // shared studyInfo, so a partial marker set for one item also appears in the events
            // sent after it.
            StudyLogInfo studyInfo = LogToolbox.loadStudyLogInfo(session,study,studyDs);

            ciList.forEach(item -> {

                if (item.getType()!=null && item.getType() != ContentItemType.FULL)
                {
                    studyInfo.setPartial(item.getType().toString()+": "+item.getSubItemId());
                }

                MediaLogEvent logEvent = new MediaLogEvent(
                        "Media",
                        EventType.MEDIA_PREPARE,
                        LogPriorities.INFO,
                        session.getUser().getUserId(),
                        session.getSessionId(),
                        studyInfo);

                logEvent.setInformation(mediaId);

                LogToolbox.sendEvent(logEvent);
            });

            return 0;
        }
        catch (Throwable th)
        {
            logger.error("Start preparing study " + study + " error:");
            logger.catching(th);

            return 1;
        }
    }

    @Override
    void complete(TaskAttributes attr) throws Exception
    {
        // WaitForPrepare is queued only after the base completion has run.
        super.complete(attr);

        // start the next step

        WaitForPrepare.startTask(attr.getSession(), attr.getContext(), attr.getMediaId());
    }

    @Override
    protected String getDisplayName(Properties args)
    {
        return "Prepares study for a DICOM media";
    }

    @Override
    protected List<String> getResources(Properties args)
    {
        // Resource names for this task: one per media, built with secureMediaId, and one shared by
        // all PrepareStudy tasks.
        ArrayList<String> resources = new ArrayList<>();

        resources.add("System.MCS.Session."+secureMediaId(getMediaId(args)));
        resources.add("System.MCS.PrepareStudy");

        return resources;
    }
}
