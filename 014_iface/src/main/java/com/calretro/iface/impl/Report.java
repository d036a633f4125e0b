/*
 * Handles a report web-service request: it finds the target study, picks an existing report to
 * update or none, fills a study record and a report record from the request's field/value pairs,
 * and saves both through one entry. process fixes the order: client check, then loadOptions, which
 * sets the two flags read by the study check and by findReport. Next come the study lookup, then
 * findReport, which sets m_sruid. initStudyRecord may then replace a null m_study with a new
 * StudyEntry, and initReportRecord reads m_sruid and sanitizes the text fields before saveChanges.
 * Errors from any step gather in m_wsResponse, and its isOK state decides between the error and
 * the OK response.
 */
package com.calretro.iface.impl;

import com.calretro.iface.types.FieldIDValuePairType;
import com.calretro.iface.types.RecordType;
import com.calretro.iface.types.ReportRequest;
import com.calretro.iface.types.ReportResponse;
import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.result.SQLResult;
import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.connector.Connector;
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

/**
 * Runs only for sessions holding PacsRight.Report (see isPermitted).
 */
public class Report extends WSOperation<ReportResponse>
{
    private final static Logger logger = LogManager.getLogger( "com.calretro.epws.report" );

    private ReportRequest m_request;
    /**
     * Null until process finds a study; initStudyRecord replaces null with a new StudyEntry, and
     * that object is what saveChanges receives.
     */
    private StudyEntry m_study;
    /**
     * SRSP value of the report chosen by findReport; null means the report record is not loaded
     * from an existing row.
     */
    private String m_sruid;
    /**
     * Defaults to true and stays true when the request has no options or the option is null.
     */
    private boolean m_updateEditable;
    /**
     * True only when the UnrecognizedStudy option is exactly "createStudy", compared
     * case-sensitively.
     */
    private boolean m_createUnrecognizedStudy;


    public Report( WebServiceContext wsContext, ReportRequest request )
    {
        super( wsContext, request.getContext(), ReportResponse.class );

        m_request = request;
        m_study = null;
        m_sruid = null;
        m_updateEditable = true;
        m_createUnrecognizedStudy = false;
    }

    /**
     * Called before checkClient, so even rejected requests leave their identifiers and data in the
     * log.
     */
    void logRequest()
    {
        logger.debug("Report Request");
        logger.debug(" Message ID: " + m_messageID);

        ReportRequest.Options options = m_request.getOptions();
        if ( options != null )
        {
            logger.debug( " Options:" );
            logger.info( "  CreateUnrecognizedStudy: " + options.getUnrecognizedStudy() );
            logger.info( "  UpdateEditable: " + options.isUpdateEditable() );
        }
        else
        {
            logger.debug( " Options is [NULL]" );
        }

        RecordType studyIdentifiers = m_request.getStudyIdentifiers();
        logRecordType(logger, " Study Identifiers:", studyIdentifiers);

        RecordType reportIdentifiers = m_request.getReportIdentifiers();
        logRecordType(logger, " Report Identifiers:", reportIdentifiers);

        RecordType data = m_request.getData();
        logRecordType(logger, " Data:", data);
    }

    public ReportResponse process()
    {
        logger.info( "Report request was received from " + m_clientIP );
        logRequest();

        // Rejected clients get the error already recorded in m_wsResponse, before options are read
        // or the database is touched.
        if ( !checkClient() )
            return (ReportResponse) m_wsResponse.error();

        // Must run before the study check and findReport, which both read the flags it sets.
        loadOptions();

        logger.info( "Message ID: " + m_messageID );

        try
        {
            m_study = findStudyEntry(m_request.getStudyIdentifiers(), false);

            // Ensure study mapping by retrieving mapped table
            if ( m_study != null )
            {
                // Force mapping
                ObjectDB.mapObjectTable( m_study.getStudy() );
            }

            // Check
            if ( ( m_study == null && ! m_createUnrecognizedStudy ) ||
                 ( m_study != null && ( m_study.isDeleted() || ! hasAccessToStudy( m_study.getStudy() ) ) ) )
            {
                // Three cases give this same message: no study when creation is off, a deleted
                // study, or a study the session may not access.
                return (ReportResponse) m_wsResponse.error( WSResponse.ErrorType.PERMANENT, "No matching study was found", logger );
            }

            // May throw WSException for ambiguous or approved-only matches; the first catch below
            // turns that into the response error.
            m_sruid = findReport();
            logStudyAndReport();

            // Flatten parameters for field setting
            Map<String,String> params = m_request.getData().getField().stream().collect( Collectors.toMap( FieldIDValuePairType::getColid, FieldIDValuePairType::getValue ) );
            // Collectors.toMap throws on a duplicate colid or a null value, and a missing data
            // record throws too; the generic catch reports each as an error executing the command.
            // Later steps write into this map.
            logger.debug( params );

            ReportPartDcmDataSource dataSource = (ReportPartDcmDataSource) EntryLayoutFactory.getDefaultEntryLDS( "reportPartDcm" );

            SrLDSEntry entry = new SrLDSEntry( m_session, dataSource );
            dataSource.setEntry( entry );

            // Create Report Record
            LDSRecord reportRecord = entry.addRecord( dataSource.getMainTable(), null );

            // Create Study Record
            LDSRecord studyRecord = entry.addRecord( "StudyEdit", entry.getRootRecord() );

            // The study record is set up before the report record because initStudyRecord can
            // create m_study, which saveChanges needs.
            initStudyRecord( studyRecord, params );
            initReportRecord( reportRecord, params );

            // Logs the values after both init calls, so the log shows what is about to be saved.
            logRecords( studyRecord, reportRecord );

            // Catches errors added during init, such as HTML text sent without its plain-text
            // version, so nothing is saved in that case.
            if ( ! m_wsResponse.isOK() )
                return (ReportResponse) m_wsResponse.error();

            // Set source device, if supplied
            if ( m_device != null && m_device.getId() != null && ! m_device.getId().isEmpty() )
                entry.setSourceDevice( m_device.getId() );

            // Save changes to database
            IssueList issueList = entry.saveChanges( m_session, m_study );

            // Save errors put m_wsResponse into the error state checked below, while warnings ride
            // along with the response.
            applyWarningsAndErrors( issueList );
        }
        catch( WSException wsEx )
        {
            logger.error( "WS Exception: " + wsEx.getMessage() );
            m_wsResponse.addError( wsEx.getMessage() );
        }
        catch( Exception ex )
        {
            logger.catching( Level.ERROR, ex );

            m_wsResponse.addError( "An error occurred while saving data (error executing command)." );
        }

        if ( ! m_wsResponse.isOK() )
        {
            logger.error( "Report failed for request received from " + m_device.getId() );
            return (ReportResponse) m_wsResponse.error();
        }

        logger.info( "Sending OK response to " + m_device.getId() );
        return (ReportResponse) m_wsResponse.ok();
    }

    private void loadOptions()
    {
        ReportRequest.Options reportOptions = m_request.getOptions();
        if ( reportOptions != null )
        {
            m_createUnrecognizedStudy = "createStudy".equals( reportOptions.getUnrecognizedStudy() );
            m_updateEditable = (Boolean) Optional.ofNullable( reportOptions.isUpdateEditable() ).orElse( true );
        }

        logger.info( "Option CreateUnrecognizedStudy: " + m_createUnrecognizedStudy );
        logger.info( "Option UpdateEditable: " + m_updateEditable );
    }

    /**
     * Returns the SRSP of the one non-approved report matching the study's SSUI and every supplied
     * identifier, or null. Rows are read in d_CRDT order. A second row after a match throws an
     * ambiguity error, but approved rows seen before a match are only noted. Example with
     * identifiers: rows [approved, non-approved] give the second row's SRSP, while [non-approved,
     * approved] throws. With no identifiers and UpdateEditable on, the first non-approved row wins
     * at once. With UpdateEditable off, any later row throws. Matching only approved reports
     * throws only when identifiers were given.
     */
    private String findReport() throws WSException
    {
        RecordType identifiers = m_request.getReportIdentifiers();

        List<FieldIDValuePairType> idFields = null;
        if ( identifiers != null )
        {
            idFields = identifiers.getField();

            // An empty identifier list counts as no identifiers, so it neither filters nor enables
            // the final-report error.
            if ( idFields != null && idFields.isEmpty() )
                idFields = null;
        }

        if ( idFields != null || m_study != null )
        {
            TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get( TableBrokerFacade.Caller );
            IMFieldManager fm = tb.getIMFieldManager( IMEnvBase.getEnv( "FIELDSTBL" ), IMEnvBase.getEnv( "TYPESTBL" ), new String[]{ IMEnvBase.getEnv( "REPORTTBL" ), ObjectDB.MAPPEDOBJTABLE } );
            TableDescriptor tdesc = tb.getTableDescriptor();
            TableParams tparams = tb.getTableParams();

            // ISTI and SRSP are read from each row below; the other listed fields are the ones the
            // query returns.
            tparams.setDefaultFields( new String[] { "FNAME", "SRSP", "SPUI", "SSUI", "ISTI" } );

            Properties filters = new Properties();
            String pattern;

            if ( m_study != null )
            {
                pattern = addExactMatchingFilterTo( filters, "SSUI", m_study.getSourceStudy(), fm );
                logger.debug( "   Report Filter SSUI := '" + pattern + "'" );
            }

            if ( idFields != null )
            {
                for ( FieldIDValuePairType fv : idFields )
                {
                    pattern = addExactMatchingFilterTo(filters, fv, fm);
                    logger.debug("   REPORT Filter " + fv.getColid() + " := '" + pattern + "'");
                }
            }

            tparams.setFilters( filters );
            tparams.setDefaultSort( new String[] { "d_CRDT" } );
            // Page size -1 is passed so the loop can see every match and detect ambiguity.
            tparams.setDefaultPageSize( -1 );

            tdesc.setTableParams( tparams );
            tdesc.setFieldManager( fm );

            SQLResult result = tb.getSQLResult( tdesc );

            String report = null;
            boolean hasApproved = false;

            while ( result.next( m_session ) )
            {
                if ( report != null )
                    throw new WSException( "Ambiguous report identifiers; multiple matching reports were found" );

                String status = result.getValue( m_session, "ISTI" );

                if ( "APPROVED".equals( status ) )
                    hasApproved = true;
                else
                {
                    report = result.getValue( m_session, "SRSP" );
                    // Stopping here skips the ambiguity check on later rows, which only happens
                    // when no identifiers were sent.
                    if ( idFields == null && m_updateEditable )
                        break;
                }
            }

            if ( report == null && idFields != null && hasApproved )
                throw new WSException( "Report identifiers match to a final report" );


            return report;
        }
        else
        {
            // With no study and no identifiers there is nothing to filter on, so no query runs and
            // a new report results.
            logger.info( "Unrecognized study without report identifiers" );
        }

        return null;
    }

    private void applyWarningsAndErrors( IssueList issueList )
    {
        // Each save error and warning is logged and copied into the response, so the client sees
        // the same messages.
        for ( String msg : issueList.getErrors() )
        {
            logger.error( msg );
            m_wsResponse.addError( msg );
        }

        for ( String msg : issueList.getWarnings() )
        {
            logger.warn( msg );
            m_wsResponse.addWarning( msg );
        }
    }

    private void logStudyAndReport()
    {
        if ( m_study == null )
        {
            logger.info( "Study: [not found]" );
        }
        else
        {
            logger.info( "Study UID: " + m_study.getStudy() );
            logger.info( "Source Study: " + m_study.getSourceStudy() );
            logger.info( "Proposed Study: " + m_study.getProposedStudy() );
            logger.info( "Is Order:" + m_study.isOrder() );
        }

        logger.info( "Report identifier: " + m_sruid );
    }

    /**
     * Colids without a current value show as "---".
     */
    private void logRecords( LDSRecord studyRecord, LDSRecord reportRecord )
    {
        for ( String colid : studyRecord.getColidSet() )
        {
            logger.debug( "Study colid: " + colid + " " + studyRecord.getCurrentValue( colid, "---" ) );
        }

        for ( String colid : reportRecord.getColidSet() )
        {
            logger.debug( "Report colid: " + colid + " " + reportRecord.getCurrentValue( colid, "---" ) );
        }
    }

    /**
     * Loads an existing study by its source study id, or seeds a brand-new StudyEntry from the
     * whole parameter map when none was found. An order found as the study is recast as a new
     * study under its proposed id. SYDT is taken from the request if given, otherwise from the
     * order's SCHD value, with a fresh TimeStamp string as the fallback default.
     */
    private void initStudyRecord( LDSRecord studyRecord, Map<String,String> params ) throws Exception
    {
        if ( m_study != null )
        {
            List<String> studyRowId = new LinkedList<>();
            studyRowId.add( m_study.getSourceStudy() );

            logger.debug( "Init study/order from " + studyRowId );
            studyRecord.initFromExisting( studyRowId );

            // For orders - recast the entry as a new study (o2s).
            if ( m_study.isOrder() )
            {
                List<String> newRowId = new LinkedList<>();
                newRowId.add( m_study.getProposedStudy() );

                logger.debug( "Recast order to " + newRowId );
                studyRecord.reCastAsNew( newRowId );

                // Set SYDT (study date)
                String studyDate = params.get( "SYDT" );

                // If date not provided, use scheduled or current date
                if ( studyDate == null )
                    studyDate = studyRecord.getCurrentValue( "SCHD", new TimeStamp( false, null ).getDA_TM() );

                studyRecord.setNewValue( "SYDT", studyDate );

                logger.debug( "Setting study date to '" + studyDate + "'" );
            }
        }
        else
        {
            m_study = new StudyEntry();
            studyRecord.initFromMap( params );
        }
    }

    /**
     * Existing report values load first and the request parameters are applied after them, so
     * supplied fields override stored ones. The parameters are sanitized before that, so the
     * stored HTML and checksums are the processed ones.
     */
    private void initReportRecord( LDSRecord reportRecord, Map<String,String> params ) throws Exception
    {
        if ( m_sruid != null )
        {
            List<String> reportRowId = new LinkedList<>();
            reportRowId.add( m_sruid );

            logger.debug( "Init report from " + reportRowId );
            reportRecord.initFromExisting( reportRowId );
        }

        sanitizeAndCalculateChecksum( params );
        logger.debug( "Params after checksum and sanitization: " + params );
        reportRecord.initFromMap( params );
    }

    /**
     * Processes impression (SRIT/SRIH/SRIC) and then finding (SRFT/SRFH/SRFC) the same way. Empty
     * text or HTML becomes a single space. The checksum column is reset to a space when text is
     * given and filled only when HTML is also given. It is computed over the plain text after a
     * round trip through the DICOM charset, so characters that charset cannot encode are replaced
     * first. Example: text "" with HTML "<b>Hi</b>" stores text " ", the HTML as sanitized, and
     * the checksum of " ".
     */
    private void sanitizeAndCalculateChecksum( Map<String,String> params )
    {
        // The HTML keeps only formatting, block, style and table markup allowed by these OWASP
        // policies; anything else is stripped.
        PolicyFactory policy = Sanitizers.FORMATTING.and( Sanitizers.BLOCKS ).and( Sanitizers.STYLES ).and( Sanitizers.TABLES );

        String impressionText = params.get( "SRIT" );
        String impressionHtml = params.get( "SRIH" );

        if ( impressionText == null && impressionHtml != null )
        {
            logger.error( "The plain text version of Impression is not provided!" );
            m_wsResponse.addError( "Impression must be provided in Plain Text as well!" );
            // Returning here also skips the finding fields, so at most one such error is raised
            // per request.
            return;
        }

        if ( impressionText != null )
        {
            if ( impressionText.isEmpty() )
                impressionText = " ";

            params.put( "SRIT", impressionText );
            params.put( "SRIC", " " );
        }

        if ( impressionHtml != null )
        {
            impressionHtml = policy.sanitize( impressionHtml );

            if ( impressionHtml.isEmpty() )
                impressionHtml = " ";

            Charset charset = DcmCharset.getDcmCharset();
            // impressionText cannot be null here because HTML without text returned above.
            String isoString = charset.decode( charset.encode( impressionText ) ).toString();

            params.put( "SRIH", impressionHtml );
            params.put( "SRIC", TextInputMacro.createChecksum( isoString ) );
        }

        logger.info( "Report Impression Checksum: " + params.get( "SRIC" ) );
        logger.info( "Report sanitized Impression Text: " + params.get( "SRIT" ) );
        logger.info( "Report sanitized Impression HTML: " + params.get( "SRIH" ) );

        // REPEAT FOR FINDINGS

        String findingText = params.get( "SRFT" );
        String findingHtml = params.get( "SRFH" );

        if ( findingText == null && findingHtml != null )
        {
            logger.info( "The plain text version of Finding is not provided!" );
            m_wsResponse.addError( "Finding must be provided in Plain Text as well!" );
            // The impression fields have already been rewritten in params when this return
            // happens.
            return;
        }

        if ( findingText != null )
        {
            if ( findingText.isEmpty() )
                findingText = " ";

            params.put( "SRFT", findingText );
            params.put( "SRFC", " " );
        }

        if ( findingHtml != null )
        {
            findingHtml = policy.sanitize( findingHtml );

            if ( findingHtml.isEmpty() )
                findingHtml = " ";

            Charset charset = DcmCharset.getDcmCharset();
            String isoString = charset.decode( charset.encode( findingText ) ).toString();

            params.put( "SRFC", TextInputMacro.createChecksum( isoString ) );
            params.put( "SRFH", findingHtml );
        }

        logger.info( "Report Finding Checksum: " + params.get( "SRFC" ) );
        logger.info( "Report sanitized Finding Text: " + params.get( "SRFT" ) );
        logger.info( "Report sanitized Finding HTML: " + params.get( "SRFH" ) );
    }

    @Override
    protected boolean isPermitted()
    {
        // Reports are written only for sessions with the Report right.
        return m_session.getRights().hasRight( PacsRight.Report );
    }
}
