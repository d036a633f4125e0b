/*
 * Loads a structured report's editable fields into a record, reading them from this server, from a
 * trigger server, or from the study's owning device through a remote call. initFromExisting calls
 * the Session overload of staticGetReportData, which fills in the study if it is missing; the
 * RMIContext overload then picks where to read, and loadReport builds the column-to-value
 * Properties. loadReport takes report-table columns (DBFIELDSET) from the database and all other
 * columns from the parsed SR DICOM file. checkStatus validates the ISTI transition and approver
 * fields and keeps its result in m_newStatus, and writeModEntries calls it before writing the
 * report header.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.ObjectDB;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;

import mellevex.dicom.DicomCache;
import mellevex.dicom.DicomFile;
import mellevex.dicom.DicomParser;
import mellevex.dicom.ReportDicomFile;
import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.LayoutPart;
import mellevex.layout.datasource.pointer.FieldInstancePointer;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.types.enumeration.IMTypeos;
import mellevex.types.enumeration.ReportStatus;
import mellevex.util.Helper;
import mellevex.util.IssueList;
import mellevex.util.StoreState;
import mellevex.util.Syslog;

import java.io.IOException;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class SrLDSRecord extends DcmLDSRecord {

	private static final long serialVersionUID = 1L;
	/**
	 * Column IDs that belong to the report table, filled once when the class loads; loadReport
	 * reads these columns from the database and every other column from the DICOM file.
	 */
	static final Set<String> DBFIELDSET = new HashSet<>();
	static {
		try (
			SmartPreparedStatement sps = EPDBConnector.getNonCachedSps(
				"select COLID from " + IMEnvBase.getEnv("TABLESTBL") 
				+ " where TABLENAME in ('" + EntryLayoutFactory.reportTable + "')"
			);
			ResultSet rs = sps.executeQuery();
		) {
			while ( rs.next() ){
				DBFIELDSET.add(rs.getString("COLID"));
			}			
		} catch (SQLException e){
			// A failed query aborts class initialization, so every later use of SrLDSRecord in
			// this JVM fails with a class-initialization error.
			throw new RuntimeException( Helper.throwable2String(e) );			
		};
	}
	
	/**
	 * Returns null when the report table has no file name for the UID, when the report data source
	 * has no row, or when the parsed file is not a ReportDicomFile. With isOwner true, a stamp
	 * mismatch may redirect the read to the trigger server, and a null answer from there falls
	 * back to this server's copy.
	 */
	private static Properties loadReport(
		Session session, SrLoadContext loadContext, String sruid, boolean isOwner
	) throws SQLException, ClassNotFoundException, RMIException, IOException, InterruptedException, IMException {

		Helper.DEBUG("SrLDSRecord", 
				"loadReport( " + loadContext.toString() + "," + sruid + ", " + isOwner + ")"
		);
		// Must run before the query below, which joins ObjectDB.MAPPEDOBJTABLE.
		ObjectDB.mapObjectTable(loadContext.getStudy());
		// Obtain SR file path and stamp
		String srFileName = null;
		String localStamp = null;
		try (
			SmartPreparedStatement sps = EPDBConnector.getNonCachedSps(
				"select FNAME, PBACQDATE, PBACQTIME from "
				+ IMEnvBase.getEnv("REPORTTBL") 
				+ " natural join "
				+ ObjectDB.MAPPEDOBJTABLE 
				+ " where INTSOPIUID=?");
		){	
			sps.setStringArg(1, sruid);
			try (ResultSet rs = sps.executeQuery();){
				if ( rs.next() ){
					srFileName = rs.getString("FNAME");
					// Date D and time T give the stamp "D_T"; a null column becomes the text
					// "null" in its place.
					localStamp = rs.getString("PBACQDATE") + "_" + rs.getString("PBACQTIME");
				}
			}
		}
		Helper.DEBUG("SrLDSRecord", 
			"loadReport(" + loadContext.getStudy() + "," + sruid + ")::" 
			+ " File: " + srFileName + "; Stamp: " + localStamp
		);
		// If no row was found, localStamp stays null, so any stamp supplied by the caller counts
		// as a mismatch.
		if ( isOwner && loadContext.getStamp() != null 
			&& ! loadContext.getStamp().equals(localStamp) 
		){
			Helper.DEBUG("SrLDSRecord", 
				"loadReport(" + loadContext.getStudy() + "," + sruid + ")::" 
				+ " Stamp mismatch '" + loadContext.getStamp() + "' vs '" + localStamp + "'"
			);				
			// The redirect is skipped when no trigger server is set or when this server is the
			// trigger server, because then the local read below yields the same data.
			if ( loadContext.getTriggerServer() != null 
				&& ! DotcomConfig.selfId().equals(loadContext.getTriggerServer())
			){
				Helper.DEBUG("SrLDSRecord", 
					"loadReport(" + loadContext.getStudy() + "," + sruid + ")::" 
					+ " Load from trigger server: " + loadContext.getTriggerServer()
				);				
				// This mutates the caller's context so that staticGetReportData routes to the
				// trigger server instead of the owner; the flag stays set on the context that is
				// passed on remotely.
				loadContext.setUseTriggerServer(true);
				Properties result = staticGetReportData(
					RMISubstitute.createContext(session)
					, loadContext, sruid
				);
				// A null answer from the trigger path falls through to reading this server's copy.
				if ( result != null ){
					Helper.DEBUG("SrLDSRecord", 
						"loadReport(" + loadContext.getStudy() + "," + sruid + ")::" 
						+ " Served by " + loadContext.getTriggerServer()
					);
					return result;
				}
			}			
		};
		Helper.DEBUG("SrLDSRecord", 
			"loadReport(" + loadContext.getStudy() + "," + sruid + ")::" 
			+ " Load local report"
		);
		if ( srFileName == null ){
			Helper.DEBUG("SrLDSRecord", 
				"loadReport(" + loadContext.getStudy() + "," + sruid + ")::" 
				+ " File name is null"
			);
			return null;
		}
		DBLayoutDataSource reportTblDataSource = new DBLayoutDataSource(
			session, null, EntryLayoutFactory.reportTable, loadContext.getIdField(), sruid
		);
		// Zero rows means the report table has no entry for this UID; initFromExisting then marks
		// the record deleted.
		if ( reportTblDataSource.getRepeatCount() == 0 ){
			return null;
		}
		String studyDir = StudyRepositoryWrapper.getLocation(Repository.DICOM, loadContext.getStudy());
		String fullPath = studyDir + "/" + srFileName;
		Helper.DEBUG("SrLDSRecord", "parse " + fullPath);
		DicomParser dParser = DicomCache.getDicomDump(fullPath);
		DicomFile dicomFile = DicomFile.createDicomFile(dParser);
		if ( ! (dicomFile instanceof ReportDicomFile) ){
			return null;
		}
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		ReportDicomFile reportFile = (ReportDicomFile)dicomFile;
		ReportPartDcmDataSource dataSource = (ReportPartDcmDataSource)
			EntryLayoutFactory.getDefaultEntryLDS("reportPartDcm");
		Properties reportData = new Properties();	
		// Only the ReportEdit columns of the default reportPartDcm data source are filled, and
		// calculated columns are skipped. Columns whose value is null are left out of the
		// Properties, so initFromExisting never sets them.
		for ( String colid : dataSource.getColidSet("ReportEdit") ){
			if ( tb.isCalculated(colid) ){
				continue;
			}
			String value = null;
			if ( DBFIELDSET.contains(colid) ){
				value = reportTblDataSource.getValue(
						new FieldPointer(EntryLayoutFactory.reportTable, colid));
			} else if ( reportFile != null ){
				String tagPath = tb.getDicomTag(colid);
				value = reportFile.getValueForTagPathFromItem(null, tagPath);
			}
			if ( value != null ){
				reportData.setProperty(colid, value);
			}
		};		
		return reportData;
	}
	
	/**
	 * With useTriggerServer set, this server reads locally if it is the trigger server, using
	 * isOwner false so there is no further redirect. It returns null if no device leads towards
	 * the trigger server or that device is DB-only, and otherwise calls that device. Without the
	 * flag, the OwnerDevice attribute from StoreState chooses the target: "NULL" (also the
	 * fallback passed in) means a local read as owner, and any other ID means a remote call.
	 */
	public static Properties staticGetReportData(
		RMIContext context, SrLoadContext loadContext, String sruid
	) throws SQLException, IOException, InterruptedException, IMException, ClassNotFoundException, RMIException {

		StoreState storestate = new StoreState(loadContext.getStudy());
		storestate.load();
		String reportDevice = null;
		if ( loadContext.isUseTriggerServer() ){
			Helper.DEBUG("SrLDSRecord", 
					"staticGetReportData(" + loadContext.getStudy() + "," + sruid + ")::" 
					+ " Read from trigger server: " + loadContext.getTriggerServer()
			);				
			if ( DotcomConfig.selfId().equals(loadContext.getTriggerServer()) ){
				Helper.DEBUG("SrLDSRecord",
						"staticGetReportData(" + loadContext.getStudy() + "," + sruid + ")::"
						+ " we are the trigger server; return local report" 
				);				
				return loadReport(context.getSession(), loadContext, sruid, false);
			}
			// The remote call goes to this device, which runs this same method again with the same
			// loadContext and so repeats the routing decision there.
			DotcomDevice device 
				= DotcomConfig.getConfig().getServerTowards(loadContext.getTriggerServer());
			if ( device == null || device.isDbOnly() ){
				Helper.DEBUG("SrLDSRecord",
						"staticGetReportData(" + loadContext.getStudy() + "," + sruid + ")::"
						+ " Trigger server (" + loadContext.getTriggerServer()
						+ ") is not in the subtree"
				);				
				return null;			
			}
			reportDevice = device.getId();
		} else {
			Helper.DEBUG("SrLDSRecord", 
				"staticGetReportData(" + loadContext.getStudy() + "," + sruid + ")::" 
				+ " Read from study owner"
			);				
			reportDevice = storestate.getAttribute("OwnerDevice", "NULL");
			if ( "NULL".equals(reportDevice) ){
				Helper.DEBUG("SrLDSRecord",
						"staticGetReportData(" + loadContext.getStudy() + "," + sruid + ")::"
						+ " we are the owner; return local report" 
				);				
				return loadReport(context.getSession(), loadContext, sruid, true);
			}
		} 
		// We are not the owner/trigger server -> RMI to the owner
		Helper.DEBUG("SrLDSRecord", 
			"staticGetReportData(" + loadContext.getStudy() + "," + sruid + ")::" 
			+ " get report from " + reportDevice
		);
		// The remote side runs the RMIContext overload with the same context and UID, and its
		// Properties are returned unchanged.
		return (Properties) RMISubstitute.invokeThere(
			context, reportDevice, SrLDSRecord.class, "staticGetReportData", new Object[]{ loadContext, sruid } );
	}
	
	/**
	 * When the context has no study, it is filled from the report table's SRCSTUDY for this UID,
	 * which mutates the caller's context. Returns null if no study can be found.
	 */
	public static Properties staticGetReportData(
		Session session, SrLoadContext loadContext, String sruid
	) throws SQLException, ClassNotFoundException, IOException, InterruptedException, IMException, RMIException {
		
		if ( loadContext.getStudy() == null ){
			try (
				SmartPreparedStatement sps = EPDBConnector.getNonCachedSps(
					"select SRCSTUDY from "
					+ IMEnvBase.getEnv("REPORTTBL") 
					+ " where INTSOPIUID=?"
				);
			){
				sps.setStringArg(1, sruid);
				try (
					ResultSet rs = sps.executeQuery();
				){
					if ( rs.next() ){
						loadContext.setStudy(rs.getString("SRCSTUDY"));
					}
				}
			}
		}
		Helper.DEBUG("SrLDSRecord", "staticGetReportData(" + sruid + ")::"
				+ " STUDY: " + loadContext.getStudy()
		);
		if ( loadContext.getStudy() == null ){
			return null;
		}
		return staticGetReportData(RMISubstitute.createContext(session), loadContext, sruid);
	}	

    ReportStatus m_newStatus = null; // set once checkStatus has run
    /**
     * May be supplied through setLoadContext before initFromExisting; otherwise initFromExisting
     * creates an empty one.
     */
    SrLoadContext loadContext = null;

    public SrLDSRecord(Session session, HashMap<String, String[]> parameters, LDSEntry container){
    	super(session, parameters, "ReportEdit", container );
    }
    
    public void setLoadContext(SrLoadContext loadContext){
    	this.loadContext = loadContext;
    }
        
	@Override
	public void initFromExisting(List<String> rowID, boolean updateContainer) throws Exception {
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance()
				.get(TableBrokerFacade.Caller);
		Helper.DEBUG("SrLDSRecord", "initFromExisting(" + rowID + ")");
		if ( loadContext == null ){
			loadContext = new SrLoadContext();
		}
		// loadReport uses this column to key the report-table data source it builds.
		loadContext.setIdField(m_IDfields.get(0).m_sfieldID);
		String sruid = rowID.get(0);
		// Clearing first means values from a previously loaded row do not survive, and columns
		// absent from the report data stay unset.
		m_content.clear();
		List<String> oldID = m_rowID;
		m_rowID = rowID;
		if (updateContainer){
			// The container is re-keyed from the old ID to the new one before loading.
			m_container.updateID(m_stable, oldID, m_rowID);
		}
		Helper.DEBUG("SrLDSRecord", "staticGetReportFile(" + sruid + ")");
		Properties reportData = staticGetReportData( m_session, loadContext, sruid );
		
 		m_bIsNew = false;
		// Every null outcome of routing, including an unreachable trigger server, marks the record
		// as deleted.
		if (reportData == null){
			m_bIsDeleted = true;
		} else {
			m_bIsDeleted = false;
			reportData.forEach( (colid, value) -> { 
				setValue( (String) colid, (String) value );
			});
		}
		if (updateContainer){
			collectChildren(m_session);
		}
	}
	
	/**
	 * Acts only when the container's layout is reportPartDcm: it replaces the StudyEdit children
	 * with a single record for the study UID held in SSUI, or leaves none if SSUI is unset.
	 */
	protected void collectChildren(Session session) throws Exception {
		if (m_container == null) return;
		if ("reportPartDcm".equals(LayoutPart.getShortLayoutType(m_container.m_layoutType))){
			m_children.get("StudyEdit").clear();
			String ssui = getCurrentValue("SSUI", null);
			if ( ssui != null ){
				List<String> studyRowId = new LinkedList<>();
				studyRowId.add(ssui);
				m_container.addRecord("StudyEdit", this)
					.initFromExisting(studyRowId);
			}
		}
	}	

    /**
     * Rules enforced: the new ISTI is valid, the old status is below the final threshold, and the
     * status does not move backward. For example, old 3 and new 2 fails unless 3 is already final,
     * which fails earlier. A final status requires non-empty IAPN and IADT. A preliminary status
     * drops IAPN, IAPI and any non-null IADT with warnings; IADT is dropped even when empty.
     */
    boolean checkStatus(IssueList issues){
        if (m_newStatus != null) return true;
        ReportStatus oldStatus 
                = new ReportStatus(getOldValue("ISTI", null), false);
        m_newStatus 
                = new ReportStatus(getCurrentValue("ISTI", null), false);
        if (!m_newStatus.isValid()){
            issues.addError("No or invalid report status (ISTI) was specified");
            return false;
        }
        if (oldStatus.getStatus() >= IMTypeos.getLastEPRangesAssignValue()){
            issues.addError("Report is already final");
            return false;
        }
        if (m_newStatus.getStatus() < oldStatus.getStatus()){
            issues.addError("Setting report status backward is not allowed");
            return false;
        }
        String approverName = getCurrentValue("IAPN", null);
        String approverTime = getCurrentValue("IADT", null);
        String approverID   = getCurrentValue("IAPI", null);
        
        // ISTI is rewritten in its legacy form before the approver checks, so a later error still
        // leaves it rewritten.
        setNewValue("ISTI", m_newStatus.getLegacy());
        if (m_newStatus.getStatus() >= IMTypeos.getLastEPRangesAssignValue()){
            if (approverName == null || "".equals(approverName)){
                issues.addError("Approver Name (IAPN) is required for a final report");
            }
            if (approverTime == null || "".equals(approverTime)){
                issues.addError("Approval Date/Time (IADT) is required for a final report");
            }
        } else {
            if ( approverName != null && ! "".equals(approverName) ){
                issues.addWarning("Ignoring Approver Name (IAPN) provided for a preliminary report");
                m_content.remove("IAPN");
            }
            if ( approverTime != null ){
                issues.addWarning("Ignoring Approval Date/Time (IADT) provided for a preliminary report");
                m_content.remove("IADT");
            }
            if ( approverID != null && ! "".equals(approverID) ){
                issues.addWarning("Ignoring Approver ID (IAPI) provided for a preliminary report");
                m_content.remove("IAPI");
            }
        }
            
        if (issues.hasError()) return false;
        return true;
    }
    
    /**
     * The returned status may be invalid or null; the errors are reported through issueList.
     */
    public ReportStatus getStatus(IssueList issueList){
        checkStatus(issueList);
        return m_newStatus;
    }
    
        // Write the report header and entries
	@Override
        public void writeModEntries(
                Session session,
                Writer out, 
                EntryLayoutDataSource dblds, 
                IssueList issues
        ) 
                throws IOException 
        {
		// Nothing at all is written when the status check fails, not even the header.
		if (!checkStatus(issues)) return;
                out.write("% Type : REPORT\n");
		if (isNew()){
			out.write("% UID : NEW\n");
		} else {
                    out.write("% UID : ");
                    out.write(m_rowID.get(0));
                    out.write("\n");
		}
		super.writeModEntries(session, out, dblds, issues);
	}
        
        @Override
        public Set<FieldInstancePointer> commit(EntryLayoutDataSource dblds) 
                throws Exception
        {
        	// Only logs the first two entries of each column's values; no changed fields are
        	// returned.
        	for ( String colid : m_content.keySet() ){
        		String[] values = m_content.get(colid);
        		Syslog.debugLog("srLDSRecord_commit", colid + "[0]: " + values[0]);
        		Syslog.debugLog("srLDSRecord_commit", colid + "[1]: " + values[1]);
        	}
        	return null;
        }
}
