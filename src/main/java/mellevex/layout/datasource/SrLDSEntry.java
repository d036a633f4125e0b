/*
 * Saves structured report edits. An entry loaded from an existing row is reduced to a diff against
 * a freshly loaded copy. The root report record and its StudyEdit child records then write
 * modification entries to a temporary file, and an external dsedit command applies that file to an
 * existing or a new study. getReportOwner uses the study's store state, the device role and
 * reportsaving.cfg to decide whether to save here or hand the entry to another device.
 * rmiSaveChanges combines the two steps: a null owner saves locally, and any other owner receives
 * the call over the RMI substitute.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.RMIContext;

import mellevex.dcprocessing.DcmCharset;
import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.pointer.FieldInstancePointer;
import mellevex.types.enumeration.ReportStatus;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.IssueList;
import mellevex.util.RunCommandResult;
import mellevex.util.StoreState;
import mellevex.util.StudyEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Class SrLDSEntry
 *
 *  This class extends DcmLDSEntry in that it provides special functionality to
 *  persist Sr data.
 */
public class SrLDSEntry extends DcmLDSEntry
{
    private static final Logger logger = LogManager.getLogger(
            "mellevex.layout.datasource");

    private static final long serialVersionUID = 1L;

    /**
     * Passed to dsedit as --device when it is not null.
     */
    String sourceDevice = null;

    public SrLDSEntry(Session session,  EntryLayoutDataSource dataSource)
    {
        super(session, dataSource);
    }

    /** Returns: None
     *
     * Inputs: device - String of the target device.
     *
     * This function sets the device passed to dsedit when saving.
     */
    public void setSourceDevice(String device)
    {
        sourceDevice = device;
    }

    /** Returns SrLDSEntry.
     *
     * Inputs: Session session     - Session initiating session.
     *         String layoutType   - Layout to use throughout session.
     *         List<String> rowID  - List of PK values.
     *
     * This method is designed to initialize the layout given a layout type
     * and pk.
     *
     * This function will also instantiate the layout's record set/record
     * structure.
     *
     */
    public static SrLDSEntry createEntryFromExisting(Session session,
            String layoutType, List<String> rowID) throws Exception
    {
        EntryLayoutDataSource elds = EntryLayoutFactory.getDefaultEntryLDS(layoutType);
        SrLDSEntry result = new SrLDSEntry(session, elds);
        // The data source and the entry are linked to each other before the row is loaded.
        elds.setEntry(result);
        result.initFromExisting(rowID);
        return result;
    }

    @Override
    public Set<FieldInstancePointer> commit() throws Exception
    {
        // Only existing records are diffed against a fresh copy, so the commit carries the changed
        // values; a new record commits in full.
        if (!m_rootRecord.isNew())
        {
            m_rootRecord.transformToDiff(createEntryFromExisting(m_layoutType, m_rootRecord.m_rowID, m_session));
        }
        return m_rootRecord.commit(m_dataSource);
    }


    public IssueList saveChanges(Session session, String studyUID) throws  Exception
    {

        IssueList issues = new IssueList();

        // Files go under TMP/save_sr. A timestamp plus a counter keeps the names of concurrent
        // saves apart.
        File tempDir = new File(IMEnvBase.getEnv("TMP") + "/save_sr");
        tempDir.mkdirs();
        File modFile = new File(tempDir, "modfile." + System.currentTimeMillis() + "." + Helper.getCounter());
        // The writer uses the Dicom charset, and try-with-resources closes the file before dsedit
        // reads it.
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(modFile), DcmCharset.getDcmCharset())) {
           logger.debug("SrLDSEntry::saveChanges()");
            if (!m_rootRecord.isNew())
            {
                logger.debug("SrLDSEntry::saveChanges() - transform to diff");
                m_rootRecord.transformToDiff(createEntryFromExisting(session, m_layoutType, m_rootRecord.m_rowID));
            }

            // Only an SrLDSRecord root can write the report modification set.
            if (!(m_rootRecord instanceof SrLDSRecord)) {
                throw new Exception("Unrecognized root record: " + m_rootRecord.getClass().getCanonicalName());
            }

            SrLDSRecord rec = (SrLDSRecord) m_rootRecord;
            for (String colid: rec.getColidSet())
                logger.debug("SrLDSEntry::saveChanges() ROOT record: " + colid + " " +
                        rec.getCurrentValue(colid, "---"));
            logger.debug("SrLDSEntry::saveChanges() Write report modification set");
            rec.writeModEntries(session, writer, m_dataSource, issues);

            // When the report's status can be determined, it is used to recalculate each child
            // study record's status before that record is written.
            ReportStatus reportStatus = rec.getStatus(issues);

            // delegate saving
            logger.debug("SrLDSEntry::saveChanges() Write child modification sets");
            for (LDSRecord childRec: m_rootRecord.getChildList("StudyEdit"))
            {
                if (childRec instanceof StudyLDSRecord) {
                    StudyLDSRecord chRec = (StudyLDSRecord) childRec;
                    if (reportStatus != null) {
                        chRec.calculateStatus(reportStatus);
                    }

                    chRec.writeModEntries(session, writer, m_dataSource, issues);
                    // With no study UID given, the first existing child's first row-id value
                    // becomes the target study.
                    if (studyUID == null && !chRec.isNew())
                    {
                        studyUID = chRec.m_rowID.get(0);
                    }
                } else {
                    throw new Exception("Unrecognized child record: " + childRec.getClass().getCanonicalName());
                }
            }
        }

        // Any error so far returns before dsedit runs.
        if (issues.hasError()) {
            return issues;
        }

        // The command is dsedit --study UID file, or dsedit --new file when there is no study,
        // with --device dev appended when a source device is set.
        Vector<String> cmd = new Vector<String>();
        cmd.add(IMEnvBase.getEnv("SR_HOME") + "/bin/dsedit");
        if (null != studyUID) {
            cmd.add("--study");
            cmd.add(studyUID);
        } else {
            cmd.add("--new");
        }
        cmd.add(modFile.getAbsolutePath());
        if (null != sourceDevice) {
            cmd.add("--device");
            cmd.add(sourceDevice);
        }

        RunCommandResult res =  Helper.runCommandEx(cmd.toArray(new String[cmd.size()]), null);
        // A non-zero exit adds an error and logs the command with its stderr and stdout. The
        // modification file is deleted only on success.
        if (res.getExitCode() != 0) {
            issues.addError("Saving the report failed");
            Helper.ERRORLOG("SrLDSEntry", "Executing " + Helper.toString(cmd) +  " stderr: " + res.getError() + "; stdout: " + res.getOutput());
        } else {
            modFile.delete();
        }
        return issues;
    }

    public IssueList saveChanges(Session session, StudyEntry study) throws Exception
    {
        // Routes through rmiSaveChanges using a context created from the session.
        return rmiSaveChanges(RMISubstitute.createContext(session), study, this);

    }

    /**
     * Returns null to save locally, or the name of the device that must save the report. A valid
     * regular study goes to its stored owner, or is saved locally when it has no owner; on a
     * device where isDbOnly is true, a missing owner throws. Orders and unrecognized studies are
     * saved locally on other devices. On a device where isDbOnly is true, they go to a child owner
     * (orders only), else to the SaveOn hub, else to the first child.
     */
    static String getReportOwner(StudyEntry study) throws IMException
    {
        IMProperties icfg;
        // Loaded up front because both the order and the unrecognized-study branches read SaveOn.
        icfg = IMEnv.getConfigProperties(IMEnvBase.getEnv("CONF") + "/reportsaving.cfg");

        if (study != null && study.isValid())
        {
            StoreState storestate = new StoreState( study.getSourceStudy());
            storestate.load();
            String ownerDevice = storestate.getOwnerDevice();

            // Regular, non-order study: the owner comes from the stored state.
            if (!study.isOrder()) {
                if (ownerDevice == null) {
                    if (DotcomConfig.selfDevice().isDbOnly()) {
                        logger.error("No owner server for regular study " + study.getStudy() + " at CWL");
                        throw new IMException("No owner server for regular study at CWL");
                    }
                    logger.debug("getReportOwner: Study - No owner - save locally");
                    return null;
                } else {
                    logger.debug("getReportOwner: Study - Owner: " + ownerDevice);
                    return ownerDevice;
                }
            }

            if (!DotcomConfig.selfDevice().isDbOnly())
            {
                logger.debug("getReportOwner: Order - Regular server - save locally");
                return null;
            } else if (ownerDevice != null && DotcomConfig.selfDevice().isChild(ownerDevice))
            {
                logger.debug("getReportOwner: Order - CWL - Owner is child: " + ownerDevice);
                return ownerDevice;
            } else {
                // CWL - find upload target
                String saveOn = icfg.getProperty("SaveOn");
                logger.debug("getReportOwner: Order - CWL - SaveOn hub: " + saveOn);
                if (saveOn != null) {
                    // A configured SaveOn hub must be a child of this device, or the save is
                    // refused.
                    if (!DotcomConfig.selfDevice().isChild(saveOn)) {
                        logger.error("getReportOwner: Order - CWL - invalid hub: " + saveOn);
                        throw new IMException("Invalid HUB configured to save reports for orders/unrecognized studies");
                    } else {
                        return saveOn; // Ok
                    }
                } else {
                    logger.debug("getReportOwner: Order - CWL - Find any hub");
                    // Without SaveOn, the first child listed is chosen.
                    String[] children = DotcomConfig.selfChildren();
                    if (children == null || children.length == 0) {
                        logger.error("No HUB available to save report to order " + study.getStudy());
                        throw new IMException("No HUB available to save the report");
                    } else {
                        logger.debug("getReportOwner: Order - CWL - hub: " + children[0]);
                        return children[0]; // Ok
                    }
                }
            }
        } else { // Unrecognized study
            // Setting Unidentified to NACK in the configuration refuses reports for unrecognized
            // studies.
            if ("NACK".equals(icfg.getProperty("Unidentified"))) {
               logger.error("Attempt saving reports for unrecognized study");
                throw new IMException("Saving reports for unrecognized studies is disabled");
            } else if (!DotcomConfig.selfDevice().isDbOnly()) {
                logger.debug("getReportOwner: Unrecognized Study - regular device - save locally");
                return null;
            } else {
                String saveOn = icfg.getProperty("SaveOn");
                logger.debug("getReportOwner: Unrecognized Study - CWL - SaveOn hub: " + saveOn);
                if (saveOn != null) {
                    if (!DotcomConfig.selfDevice().isChild(saveOn)) {
                        logger.error("Invalid HUB (" + saveOn + ") configured to save reports for orders/unrecognized studies");
                        throw new IMException("Invalid HUB configured to save reports for orders/unrecognized studies");
                    } else {
                        return saveOn; // Ok
                    }
                } else {
                    logger.debug("getReportOwner: Unrecognized Study - CWL - Find any hub");
                    String[] children = DotcomConfig.selfChildren();
                    if (children == null || children.length == 0) {
                        logger.error("No HUB available to save report to unrecognized study");
                        throw new IMException("No HUB available to save the report");
                    } else {
                        logger.debug("getReportOwner: Unrecognized Study - CWL - hub: " + children[0]);
                        return children[0]; // Ok
                    }
                }
            }
        }
    }

    public static IssueList rmiSaveChanges(RMIContext rmiContext, StudyEntry study, SrLDSEntry entry) throws Exception
    {
        String ownerDevice = null;

        ownerDevice = SrLDSEntry.getReportOwner(study);

        // Orders are saved under the proposed study UID and other studies under the source study
        // UID.
        String uid = study.isOrder() ? study.getProposedStudy() : study.getSourceStudy();
        if (ownerDevice == null)
        {
            logger.info("Save report locally for " + uid);
            return entry.saveChanges(rmiContext.getSession(), uid);
        } else
        {
            logger.info("Pass report for " + uid + " to " + ownerDevice);
            // The owner device receives the study and the entry, and its reply is cast to the
            // issue list.
            return (IssueList) RMISubstitute.redirectCall(rmiContext, ownerDevice, new Object[] { study, entry });
        }
    }
}
