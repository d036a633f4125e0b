/*
 * Handles a web-service request that files report data against a study, turning the request's
 * field/value pairs into a study record and a report record and saving them together. process()
 * checks the client, reads options, resolves the study and rejects unknown, deleted, inaccessible
 * or system-locked ones. findReport() then picks the one non-approved report to edit, or decides
 * whether a new report or addendum is made. Both records are filled from the request, with
 * impression and finding HTML sanitized and checksummed, and saved in one saveChanges call. Save
 * issues become the response's errors and warnings, and any error yields an error response.
 */
package com.calretro.iface.impl;

import com.calretro.iface.types.FieldIDValuePairType;
import com.calretro.iface.types.RecordType;
import com.calretro.iface.types.ReportRequest;
import com.calretro.iface.types.ReportResponse;
import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.AkacFacade;
import com.calretro.pacs.common.interfaces.result.SQLResult;
import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.akac.LockDescriptor;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.store.ObjectDB;

import mellevex.dcprocessing.DcmCharset;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.LDSRecord;
import mellevex.layout.datasource.ReportPartDcmDataSource;
import mellevex.layout.datasource.SrLDSEntry;
import mellevex.layout.macro.input.TextInputMacro;
import mellevex.types.date.TimeStamp;
import mellevex.util.IssueList;
import mellevex.util.StudyEntry;

import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.owasp.html.PolicyFactory;
import org.owasp.html.Sanitizers;

public class Report extends WSOperation<ReportResponse> {
    /**
     * Result of the report lookup: editableUID is the SRSP value of the single matching
     * non-approved report (null means a new report row is created), and hasApproved records that
     * at least one APPROVED report matched, which turns a new report into an addendum.
     */
    private static class ReportInfo {
        String  editableUID = null; 
        boolean hasApproved = false;
    }

    private static final Logger logger = LogManager.getLogger("com.calretro.epws.report");

    /**
     * Set once in the constructor; the options, study identifiers, report identifiers and data
     * fields all come from it.
     */
    private ReportRequest  m_request;
    /**
     * Found by process(); stays null when the study is unrecognized until initStudyRecord puts an
     * empty StudyEntry in its place.
     */
    private StudyEntry     m_study;
    /**
     * Filled by findReport(); initReportRecord reads it, so it must be set before the records are
     * built.
     */
    private ReportInfo     m_report;
    /**
     * Defaults apply when the request carries no options; loadOptions overwrites both when options
     * are present.
     */
    private boolean        m_updateEditable;
    private boolean        m_createUnrecognizedStudy;
    
    public Report(WebServiceContext wsContext, ReportRequest request) {
        super(wsContext, request.getContext(), ReportResponse.class);
        m_request = request;

        m_study  = null;
        m_report = null;
        
        /* default options */
        m_updateEditable = true;
        m_createUnrecognizedStudy = false;
    }
    
    void logRequest() {
        logger.debug("Report Request");
        logger.debug(" Message ID: " +m_messageID);
        
        // Options are optional in the request, so a null is logged rather than read.
        ReportRequest.Options options = m_request.getOptions();
        if (options != null) {
            logger.debug(" Options:");
            logger.info("  CreateUnrecognizedStudy: " +options.getUnrecognizedStudy());
            logger.info("  UpdateEditable: "          +options.isUpdateEditable());
        }
        else
            logger.debug(" Options is [NULL]");
        
        RecordType studyIdentifiers = m_request.getStudyIdentifiers();
        logRecordType(logger, " Study Identifiers:", studyIdentifiers);
                
        RecordType reportIdentifiers = m_request.getReportIdentifiers();
        logRecordType(logger, " Report Identifiers:", reportIdentifiers);
        
        RecordType data = m_request.getData();
        logRecordType(logger, " Data:", data);
    }

    public ReportResponse process() {
        logger.info("Report request was received from " +m_clientIP);
        logRequest();
        
        if (!checkClient())
            return m_wsResponse.error();
        
        loadOptions();
        
        logger.info("Message ID: " + m_messageID);
        
        try {
            // The study is looked up before anything else because the access, deletion and lock
            // checks below, and the report filter in findReport, all depend on it.
            m_study = findStudyEntry(m_request.getStudyIdentifiers(), false);
            if (m_study != null)
                ObjectDB.mapObjectTable(m_study.getStudy());
            
            // Rejects when no study matched and creation was not asked for, or when the matched
            // study is deleted or the session lacks access; an unmatched study with createStudy
            // set passes through.
            if ((m_study == null) && !m_createUnrecognizedStudy || (m_study != null) && (m_study.isDeleted() || !hasAccessToStudy(m_study.getStudy())))
                return m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "No matching study was found", logger);

            // Orders skip the lock check; only existing studies are checked for a lock held by the
            // system owner, which yields a transient error so the sender may retry.
            if ((m_study != null) && !m_study.isOrder())
                try {
                    LockDescriptor lockInfo = AkacFacade.getLockInfo(m_session, m_study.getSourceStudy());
                    if ("@system".equals(lockInfo.getLockOwner()))
                        return m_wsResponse.error(WSResponse.ErrorType.TRANSIENT, "The study is locked by the system", logger);
                } catch (Exception ex) {
                }

            m_report = findReport();
            
            logStudyAndReport();

            // Collectors.toMap throws IllegalStateException on a repeated colid and
            // NullPointerException on a null value, so either ends in the generic error below.
            Map<String, String> params = 
                m_request.getData().getField().stream().collect(Collectors.toMap(FieldIDValuePairType::getColid, FieldIDValuePairType::getValue));

            logger.debug(params);
            
            // The report record is the root of the entry (null parent) and the StudyEdit record
            // hangs under it, so one saveChanges writes both.
            ReportPartDcmDataSource dataSource = (ReportPartDcmDataSource)EntryLayoutFactory.getDefaultEntryLDS("reportPartDcm");
            SrLDSEntry entry = new SrLDSEntry(m_session, dataSource);
            dataSource.setEntry(entry);

            LDSRecord reportRecord = entry.addRecord(dataSource.getMainTable(), null);
            LDSRecord studyRecord  = entry.addRecord("StudyEdit", entry.getRootRecord());
            
            // The study record is initialised first because initStudyRecord replaces a null
            // m_study with an empty StudyEntry that saveChanges needs.
            initStudyRecord (studyRecord, params);
            initReportRecord(reportRecord, params);
            
            logRecords(studyRecord, reportRecord);
            
            // Sanitizing can add errors (HTML given without its plain text) without throwing, so
            // the response is checked before anything is saved.
            if (!m_wsResponse.isOK())
                return m_wsResponse.error();
            
            if ((m_device != null) && (m_device.getId() != null) && !m_device.getId().isEmpty())
                entry.setSourceDevice(m_device.getId());

            IssueList issueList = entry.saveChanges(m_session, m_study);
            applyWarningsAndErrors(issueList);
            
        } 
        catch (WSException wsEx) {
            logger.error("WS Exception: " +wsEx.getMessage());
            m_wsResponse.addError(wsEx.getMessage());
        }
        catch (Exception ex) {
            logger.catching(Level.ERROR, ex);
            m_wsResponse.addError("An error occurred while saving data (error executing command).");
        }

        if (!m_wsResponse.isOK()) {
            logger.error("Report failed for request received from " +m_device.getId());
            return m_wsResponse.error();
        }
        
        logger.info("Sending OK response to " +m_device.getId());
        return m_wsResponse.ok();
    }

    private void loadOptions() {
        ReportRequest.Options reportOptions = m_request.getOptions();
        if (reportOptions != null) {
            // Only the exact value "createStudy" enables creating a study; any other value, or
            // none, leaves it false.
            m_createUnrecognizedStudy =           "createStudy".equals(reportOptions.getUnrecognizedStudy());
            // isUpdateEditable() returns a Boolean that may be null, which counts as true.
            m_updateEditable          = Optional.ofNullable(reportOptions.isUpdateEditable()).orElse(true);
        }

        logger.info("Option CreateUnrecognizedStudy: " +m_createUnrecognizedStudy);
        logger.info("Option UpdateEditable: "          +m_updateEditable);
    }

    private ReportInfo findReport() throws WSException
    {
        RecordType identifiers = m_request.getReportIdentifiers();
        List<FieldIDValuePairType> idFields = null;
        if (identifiers != null) {
            idFields = identifiers.getField();
            // An empty identifier list is treated the same as no identifiers, so later checks only
            // need to test for null.
            if ((idFields != null) && idFields.isEmpty())
                idFields = null;
        }
            
        // Without a study or identifiers there is nothing to filter on, so an empty ReportInfo
        // yields a new, non-addendum report.
        if ((idFields == null) && (m_study == null)) { /* unrecognized study w/o further identifiers */
            logger.info("Unrecognized study without report identifiers");
            return new ReportInfo();
        }
        
        TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
        IMFieldManager fm = tb.getIMFieldManager(                       IMEnvBase.getEnv("FIELDSTBL"),
                                                                        IMEnvBase.getEnv("TYPESTBL"),
                                                 new String[] {         IMEnvBase.getEnv("REPORTTBL"),
                                                                        ObjectDB.MAPPEDOBJTABLE    });
        TableDescriptor tdesc = tb.getTableDescriptor();
        TableParams tparams = tb.getTableParams();
        // ISTI and SRSP are the columns read per row below; SSUI is the column the study filter
        // uses.
        tparams.setDefaultFields(new String[] { "FNAME", "SRSP", "SPUI", "SSUI", "ISTI" });
        Properties filters = new Properties();
        
        // The study's source UID restricts results to its reports; each request identifier is then
        // added as a further exact-match filter.
        if (m_study != null) {
            String pattern = addExactMatchingFilterTo(filters, "SSUI", m_study.getSourceStudy(), fm);
            logger.debug("   Report Filter SSUI := '" + pattern +"'");
        }
        
        if (idFields != null)
            for (FieldIDValuePairType fv : idFields) {
                String pattern = addExactMatchingFilterTo(filters, fv, fm);
                logger.debug("   REPORT Filter " + fv.getColid() + " := '" + pattern +"'");
            }

        tparams.setFilters(filters);
        // Rows come sorted by d_CRDT and unpaged, so the loop sees every match in a fixed order.
        tparams.setDefaultSort(new String[]{"d_CRDT"}); // force sorting.
        tparams.setDefaultPageSize(-1);                 // force all records
        tdesc.setTableParams(tparams);
        tdesc.setFieldManager(fm);

        SQLResult result = tb.getSQLResult(tdesc);

        ReportInfo report = new ReportInfo();

        // A row arriving after an editable report was found means ambiguity, whether that row is
        // approved or not. Example: rows APPROVED then DRAFT with no identifiers and
        // UpdateEditable on set hasApproved, take the DRAFT's SRSP and stop; with UpdateEditable
        // off, a third row would throw.
        while (result.next(m_session)) {
            if (report.editableUID != null)
                throw new WSException("Ambiguous report identifiers; multiple matching reports were found");
            
            String status = result.getValue(m_session, "ISTI");
            if ("APPROVED".equals(status))
                report.hasApproved = true;
            else {
                report.editableUID = result.getValue(m_session, "SRSP");
                // The early stop only applies without identifiers; with identifiers every row is
                // read so duplicates are detected.
                if ((idFields == null) && m_updateEditable)
                    break;
            }
        }
            
        // Identifiers that match only approved reports are rejected instead of creating an
        // addendum; without identifiers the same result leads to a new addendum.
        if (report.editableUID == null)
            if ((idFields != null) && report.hasApproved) /* identifiers match only approved reports */
                throw new WSException("Report identifiers match to a final report");
                        
        return report;
    }
    
    /**
     * Errors are added before warnings; any error makes process() return an error response.
     */
    private void applyWarningsAndErrors(IssueList issueList) {
        for (String msg: issueList.getErrors()) {
            logger.error(msg);
            m_wsResponse.addError(msg);
        }
        
        for (String msg: issueList.getWarnings()) {
            logger.warn(msg);
            m_wsResponse.addWarning(msg);
        }
    }

    private void logStudyAndReport() {
        if (m_study == null)
            logger.info("Study: [not found]");
        else {
            logger.info("Study UID: "        +m_study.getStudy());
            logger.info("Source Study: "     +m_study.getSourceStudy());
            logger.info("Proposed Study: "   +m_study.getProposedStudy());
            logger.info("Is Order:"          +m_study.isOrder());
        }
            
        if (m_report == null)
            logger.info("Report identifier: N/A");
        else {
            if (m_report.editableUID != null)
                logger.info("Report identifier: " +m_report.editableUID);
            else
                logger.info("Report identifier: null; new " +(m_report.hasApproved ? "addendum" : "report"));
        }

    }
    
    private void logRecords(LDSRecord studyRecord, LDSRecord reportRecord) {
        for (String colid : studyRecord.getColidSet()) 
            logger.debug("Study colid: " +colid +" " +studyRecord.getCurrentValue(colid, "---"));

        for (String colid : reportRecord.getColidSet()) 
            logger.debug("Report colid: " +colid +" " +reportRecord.getCurrentValue(colid, "---"));
    }

    /**
     * An existing study is loaded from its source UID; an order is then recast as a new row under
     * its proposed study UID, which becomes the study to save.
     */
    private void initStudyRecord(LDSRecord studyRecord, Map<String, String> params)  throws Exception
    {
        if (m_study != null) {
            List<String> studyRowId = new LinkedList<String>();
            studyRowId.add(m_study.getSourceStudy());
            
            logger.debug("Init study/order from " +studyRowId);            
            studyRecord.initFromExisting(studyRowId);
        
            if (m_study.isOrder()) {
                List<String> newRowId = new LinkedList<String>();
                newRowId.add(m_study.getProposedStudy());

                logger.debug("Recast order to " +newRowId);            
                studyRecord.reCastAsNew(newRowId);
                
                // The study date comes from the request's SYDT, else the order's SCHD value, else
                // the TimeStamp default passed as fallback.
                String studyDate = params.get("SYDT");
                if (studyDate == null)
                    studyDate = studyRecord.getCurrentValue("SCHD", new TimeStamp(false, null).getDA_TM());
                studyRecord.setNewValue("SYDT", studyDate);
                logger.debug("Setting study date to '" + studyDate + "'");
                
            }
        }
        else {
            // For an unrecognized study the study record is built only from the request fields,
            // and an empty StudyEntry stands in for the missing one.
            m_study = new StudyEntry();
            studyRecord.initFromMap(params);
        }
    }
    
    private void initReportRecord(LDSRecord reportRecord, Map<String, String> params)  throws Exception
    {
        // For a new row the addendum flag follows hasApproved; for an existing row it is read back
        // from the stored ITYP.
        boolean isAddendum = m_report.hasApproved;
        
        if (m_report.editableUID != null) {
            List<String> reportRowId = new LinkedList<String>();
            reportRowId.add(m_report.editableUID);
       
            logger.debug("Init report from " + reportRowId);
            reportRecord.initFromExisting(reportRowId);
        
            isAddendum = "AMENDMENT".equals(reportRecord.getCurrentValue("ITYP", null));
            // The request's ITYP is dropped when editing so the stored report type is kept.
            params.remove("ITYP");
        }
        else
            params.put("ITYP", isAddendum ? "AMENDMENT" : "REPORT");

        logger.debug("Is addendum: " +isAddendum);
        sanitizeAndCalculateChecksum(params, isAddendum);
        logger.debug("Params after checksum and sanitization: " +params);
        
        reportRecord.initFromMap(params);
    }
    
    /**
     * Impression (SRIT/SRIH/SRIC) and finding (SRFT/SRFH/SRFC) are handled alike: text is required
     * whenever HTML is sent, HTML is passed through an OWASP policy allowing formatting, block,
     * style and table elements, and the checksum column is derived from the plain text.
     */
    private void sanitizeAndCalculateChecksum(Map<String, String> params, boolean isAddendum) {
        // Create a special PolicyFactory to prepare the report content to be inserted into the database
        PolicyFactory policy = Sanitizers.FORMATTING.and(Sanitizers.BLOCKS).and(Sanitizers.STYLES).and(Sanitizers.TABLES);
        
        String impressionText = params.get("SRIT");
        String impressionHtml = params.get("SRIH");
        
        // Returns before touching params; the added error stops process() before saving.
        if ((impressionText == null) && (impressionHtml != null)) {
             logger.error("The plain text version of Impression is not provided!");
             m_wsResponse.addError("Impression must be provided in Plain Text as well!");
             return;
        }
         
        String findingText = params.get("SRFT");
        String findingHtml = params.get("SRFH");
        
        if ((findingText == null) && (findingHtml != null)) {
            logger.error("The plain text version of Finding is not provided!");
            m_wsResponse.addError("Finding must be provided in Plain Text as well!");
            return;
        }
        
        // An addendum holds no impression: it is prepended to the finding. Example: impression "A"
        // and finding "B" give finding text "A\nB" and HTML "A<br/>\nB"; impression alone becomes
        // the finding.
        if (isAddendum) {
            logger.info("Incorporate impression to findings for Addendum");
            
            if (impressionText != null) {
                if (findingText != null)
                    findingText = impressionText +"\n" +findingText;
                else
                    findingText = impressionText;
                impressionText = null;
            }
            
            if (impressionHtml != null) {
                if (findingHtml != null)
                    findingHtml = impressionHtml +"<br/>\n" +findingHtml;
                else
                    findingHtml = impressionHtml;
                impressionHtml = null;
            }
            
            logger.info("Updated impression HTML: " +impressionHtml);
            logger.info("Updated impression TEXT: " +impressionText);

            logger.info("Updated finding HTML: " +findingHtml);
            logger.info("Updated finding TEXT: " +findingText);
        }
        
        // An empty text becomes a single space so the column is not left empty, and the checksum
        // column gets a space placeholder that the HTML branch replaces.
        if (impressionText != null) {
            if (impressionText.isEmpty())
                impressionText = " ";
            params.put("SRIT", impressionText);
            params.put("SRIC", " ");
        }
        else if (isAddendum) {
            params.remove("SRIT");
            params.remove("SRIC");
        }
    
        if (impressionHtml != null) {
            impressionHtml = policy.sanitize(impressionHtml);
            if (impressionHtml.isEmpty()) // if only HTML elements are there
                impressionHtml = " "; // keep at least a space so the field is not empty
            
            Charset charset = DcmCharset.getDcmCharset();
            // The checksum is taken over the plain text after a round trip through the DICOM
            // charset, so characters it cannot encode are replaced first, as for text stored in
            // that charset.
            String isoString = charset.decode(charset.encode(impressionText)).toString();

            if (!isAddendum) {
                params.put("SRIH", impressionHtml);
                params.put("SRIC", TextInputMacro.createChecksum(isoString));
            }
            else {
                params.remove("SRIH");
                params.remove("SRIC");
            }
        }
        else if (isAddendum) {
            params.remove("SRIH");
            params.remove("SRIC");
        }
        logger.info("Report Impression Checksum: "             +params.get("SRIC"));
        logger.info("Report sanitized Impression Text: "       +params.get("SRIT"));
        logger.info("Report sanitized Impression HTML: "       +params.get("SRIH"));

        // Finding text follows the same rule as the impression: empty becomes a space and SRFC
        // starts as a space placeholder.
        if (findingText != null) {
            if (findingText.isEmpty())
                findingText = " ";
            params.put("SRFT", findingText);
            params.put("SRFC", " ");
        }
        
        if (findingHtml != null) {
            findingHtml = policy.sanitize(findingHtml);
            if (findingHtml.isEmpty()) 
                findingHtml = " ";

            Charset charset = DcmCharset.getDcmCharset();
            // findingText is non-null here: the earlier check rejects finding HTML without text,
            // and merged impression HTML always came with impression text.
            String isoString = charset.decode(charset.encode(findingText)).toString();

            params.put("SRFC", TextInputMacro.createChecksum(isoString));
            params.put("SRFH", findingHtml);
        }
        
        logger.info("Report Finding Checksum: "                +params.get("SRFC"));
        logger.info("Report sanitized Finding Text: "          +params.get("SRFT"));
        logger.info("Report sanitized Finding HTML: "          +params.get("SRFH"));
    }
    
    @Override
    protected boolean isPermitted() {
        // Only sessions holding the Report right may run this operation.
        return m_session.getRights().hasRight(PacsRight.Report);
    }
}
