/*
 * Loads a structured report's field values for editing and checks report status changes before
 * they are written out. initFromExisting calls the Session overload of staticGetReportData, which
 * finds the study if needed and hands off to the RMIContext overload. That overload picks a
 * source: the trigger server, the study owner, or this server. Local loads go through loadReport,
 * which reads the report row and the parsed DICOM file. DBFIELDSET is filled once when the class
 * loads. checkStatus caches the parsed status in m_newStatus, and writeModEntries writes nothing
 * unless it passes.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;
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
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.LayoutPart;
import mellevex.layout.datasource.pointer.FieldInstancePointer;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.types.enumeration.IMTypeos;
import mellevex.types.enumeration.ReportStatus;
import mellevex.util.Helper;
import mellevex.util.IssueList;
import mellevex.util.StoreState;
import mellevex.util.Syslog;

import java.io.IOException;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class SrLDSRecord extends DcmLDSRecord {
	/**
	 * Filled once during class initialisation. Columns in this set are read from the report table
	 * row, and any other column is read from a tag in the SR file.
	 */
	static final Set<String> DBFIELDSET = new HashSet<String>(); //fields provided by Report table (without need to dig into SR)
	static {
	  try (ResultSet rs=IMEnv.getDB().createStatement().executeQuery("select COLID from "+IMEnvBase.getEnv("TABLESTBL")+" where TABLENAME in ('"+EntryLayoutFactory.reportTable+"')")) {
		  while (rs.next())
			  DBFIELDSET.add(rs.getString("COLID"));
		} catch (SQLException e) {
			// A query failure becomes an unchecked exception, so the class fails to initialise
			// instead of running with an empty set.
			throw new RuntimeException(Helper.throwable2String(e));
		}
	}
	private static final long serialVersionUID=1L;
	
	/**
	 * Returns null when no report row or file name is found, or when the file does not parse as a
	 * ReportDicomFile. Calculated columns are always skipped.
	 */
	private static Properties loadReport(Session session,SrLoadContext loadContext,String sruid,boolean isOwner) throws SQLException, ClassNotFoundException, RMIException, IOException, InterruptedException, IMException {
		Helper.DEBUG("SrLDSRecord","loadReport( "+loadContext.toString()+","+sruid+", "+isOwner+")");
		String srFileName=null;
		String localStamp=null;
		try (PreparedStatement ps=IMEnv.getDB().prepareStatement("select FNAME, PBACQDATE, PBACQTIME from "+IMEnvBase.getEnv("REPORTTBL")+" natural join "+IMEnvBase.getEnv("OBJECTTBL")+" where INTSOPIUID=?")) {
			ps.setString(1, sruid);
			try (ResultSet rs=ps.executeQuery()) {
				if (rs.next()) {
					srFileName=rs.getString("FNAME");
					// The stamp joins acquisition date and time with an underscore; a missing row
					// value shows up as "null" in the string.
					localStamp=rs.getString("PBACQDATE")+"_"+rs.getString("PBACQTIME");
				}
			}
		}
		Helper.DEBUG("SrLDSRecord", "loadReport("+loadContext.getStudy()+","+sruid+"):: File: "+srFileName+"; Stamp: "+localStamp);
		// Only the owner path compares stamps. The trigger-server path calls this with isOwner
		// false, so a load that was already redirected is not redirected again.
		if (isOwner && loadContext.getStamp()!=null && !loadContext.getStamp().equals(localStamp)) {
			Helper.DEBUG("SrLDSRecord", "loadReport("+loadContext.getStudy()+","+sruid+"):: Stamp mismatch '"+loadContext.getStamp()+"' vs '"+localStamp+"'");
			if (loadContext.getTriggerServer()!=null && !DotcomConfig.selfId().equals(loadContext.getTriggerServer())) {
				Helper.DEBUG("SrLDSRecord", "loadReport("+loadContext.getStudy()+","+sruid+"):: Load from trigger server: "+loadContext.getTriggerServer());
				// The flag stays set on loadContext and sends staticGetReportData down its
				// trigger-server branch. If that branch returns null, the code falls through to
				// the local load below.
				loadContext.setUseTriggerServer(true);
				Properties result=staticGetReportData(RMISubstitute.createContext(session),loadContext,sruid);
				if (result!=null) {
					Helper.DEBUG("SrLDSRecord", "loadReport("+loadContext.getStudy()+","+sruid+"):: Served by "+loadContext.getTriggerServer());
					return result;
				}
			}
		}
		Helper.DEBUG("SrLDSRecord", "loadReport("+loadContext.getStudy()+","+sruid+"):: Load local report");
		if (srFileName==null) {
			Helper.DEBUG("SrLDSRecord", "loadReport("+loadContext.getStudy()+","+sruid+"):: File name is null");
			return null;
		}
		DBLayoutDataSource reportTblDataSource=new DBLayoutDataSource(session,null,EntryLayoutFactory.reportTable, loadContext.getIdField(), sruid);
		// No matching report-table row counts as no report, even if a file name was found.
		if (reportTblDataSource.getRepeatCount(session)==0) return null;
		String studyDir=RepositoryHandler.getLocation(Repository.DICOM, loadContext.getStudy());
		String fullPath=studyDir+"/"+srFileName;
		Helper.DEBUG("SrLDSRecord", "parse "+fullPath);
		DicomParser dParser=DicomCache.getDicomDump(fullPath);
		DicomFile df=DicomFile.createDicomFile(dParser);
		if (df instanceof ReportDicomFile) { //else can't do anything more - give up
			TableBrokerFacade tb=(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
			ReportDicomFile reportFile = (ReportDicomFile)df;
			ReportPartDcmDataSource dataSource=(ReportPartDcmDataSource)EntryLayoutFactory.getDefaultEntryLDS("reportPartDcm");
			Properties reportData=new Properties();
			// Columns whose value comes out null are left out of the result rather than stored as
			// empty strings.
			for (String colid : dataSource.getColidSet("ReportEdit")) {
				if (tb.isCalculated(colid)) continue;
				String value=null;
				if (DBFIELDSET.contains(colid)) value=reportTblDataSource.getValue(session,new FieldPointer(EntryLayoutFactory.reportTable, colid));
				else if (reportFile!=null) {
					String tagPath=tb.getDicomTag(colid);
					value=reportFile.getValueForTagPathFromItem(null, tagPath);
				}
				if (value!=null) reportData.setProperty(colid, value);
			}
			return reportData;
		} else return null;
	}
	/**
	 * Routes the request by the loadContext flag. If the flag is set, it goes to the trigger
	 * server or the next device towards it. Otherwise it goes to the study owner named in the
	 * study's StoreState. A remote call runs this same method on the chosen device, which routes
	 * again from its own state.
	 */
	public static Properties staticGetReportData(RMIContext context,SrLoadContext loadContext,String sruid) throws SQLException, IOException, InterruptedException, IMException, ClassNotFoundException, RMIException {
		StoreState storestate=new StoreState(loadContext.getStudy());
		storestate.load();
		String reportDevice=null;
		if (loadContext.isUseTriggerServer()) {
			Helper.DEBUG("SrLDSRecord", "staticGetReportData("+loadContext.getStudy()+","+sruid+"):: Read from trigger server: "+loadContext.getTriggerServer());
			if (DotcomConfig.selfId().equals(loadContext.getTriggerServer())) {
				Helper.DEBUG("SrLDSRecord", "staticGetReportData("+loadContext.getStudy()+","+sruid+"):: we are the trigger server; return local report");
				// isOwner is false here, so loadReport skips the stamp check and reads the local
				// copy.
				return loadReport(context.getSession(),loadContext,sruid,false);
			}
			DotcomDevice device=DotcomConfig.getConfig().getServerTowards(loadContext.getTriggerServer());
			// An unknown route, or a device that only holds the database, gives null instead of a
			// remote call.
			if (device==null || device.isDbOnly()) {
				Helper.DEBUG("SrLDSRecord", "staticGetReportData("+loadContext.getStudy()+","+sruid+"):: Trigger server ("+loadContext.getTriggerServer()+") is not in the subtree");
				return null;
			}
			reportDevice=device.getId();
		} else {
			Helper.DEBUG("SrLDSRecord", "staticGetReportData("+loadContext.getStudy()+","+sruid+"):: Read from study owner");
			// A missing OwnerDevice attribute defaults to "NULL", which means this server owns the
			// study.
			reportDevice=storestate.getAttribute("OwnerDevice", "NULL");
			if ("NULL".equals(reportDevice)) {
				Helper.DEBUG("SrLDSRecord", "staticGetReportData("+loadContext.getStudy()+","+sruid+"):: we are the owner; return local report");
				return loadReport(context.getSession(),loadContext,sruid,true);
			}
		}
		Helper.DEBUG("SrLDSRecord", "staticGetReportData("+loadContext.getStudy()+","+sruid+"):: get report from "+reportDevice);
		return (Properties)RMISubstitute.invokeThere(context, reportDevice, SrLDSRecord.class, "staticGetReportData", new Object[]{loadContext,sruid});
	}	
	/**
	 * When the context has no study, it is looked up from the report's SRCSTUDY column. If none is
	 * found, the result is null without any remote call.
	 */
	public static Properties staticGetReportData(Session session,SrLoadContext loadContext,String sruid) throws SQLException, ClassNotFoundException, IOException, InterruptedException, IMException, RMIException {
		if (loadContext.getStudy()==null) {
		  try (PreparedStatement ps=IMEnv.getDB().prepareStatement("select SRCSTUDY from "+IMEnvBase.getEnv("REPORTTBL")+" where INTSOPIUID=?")) {
				ps.setString(1, sruid);
				try (ResultSet rs=ps.executeQuery()) {
					if (rs.next()) loadContext.setStudy(rs.getString("SRCSTUDY"));
				}
			}
		}
		Helper.DEBUG("SrLDSRecord", "staticGetReportData("+sruid+"):: STUDY: "+loadContext.getStudy());
		if (loadContext.getStudy()==null) return null;
		return staticGetReportData(RMISubstitute.createContext(session),loadContext,sruid);
	}
	
	/**
	 * Set on the first checkStatus call and reused by later calls and by getStatus.
	 */
	ReportStatus m_newStatus=null;
	SrLoadContext loadContext=null;
	
	public SrLDSRecord(HashMap<String, String[]> parameters, LDSEntry container) {
		super(parameters, "ReportEdit",container);
	}
	public void setLoadContext(SrLoadContext loadContext) {
		this.loadContext=loadContext;
	}
	@Override
	public void initFromExisting(Session session, List<String> rowID, boolean updateContainer) throws Exception {
      TableBrokerFacade tb=(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
      Helper.DEBUG("SrLDSRecord","initFromExisting("+rowID+")");
      // The context is created on first use. The id field is reset on every call from the first ID
      // field.
      if (loadContext==null) loadContext=new SrLoadContext();
      loadContext.setIdField(m_IDfields.get(0).m_sfieldID);
      String sruid=rowID.get(0);
      m_content.clear();
      List<String> oldID=m_rowID;
      m_rowID=rowID;
      // The container is given both the old and the new row id so it can re-key this record.
      if (updateContainer) m_container.updateID(m_stable,oldID, m_rowID);
      Helper.DEBUG("SrLDSRecord","staticGetReportFile("+sruid+")");
      Properties reportData=staticGetReportData(session,loadContext,sruid);
      m_bIsNew=false;
      // A report that cannot be loaded marks the record as deleted rather than throwing.
      if (reportData==null) {
    	  m_bIsDeleted=true;
      } else {
    	  m_bIsDeleted=false;
    	  reportData.forEach((colid,value) -> setValue((String)colid, (String)value));
      }
      if (updateContainer) collectChildren(session);
	}
	
    protected void collectChildren(Session session) throws Exception {
        if (m_container==null) return;
    	// Only a reportPartDcm container gets the study child. It is rebuilt from SSUI after
    	// earlier StudyEdit children are cleared; without an SSUI no child is added.
    	if ("reportPartDcm".equals(LayoutPart.getShortLayoutType(m_container.m_layoutType))) { //one-time
    		m_children.get("StudyEdit").clear();
    		String ssui=getCurrentValue("SSUI", null);
    		if (ssui!=null) {
    			List<String> studyRowId=new LinkedList<String>();
    			studyRowId.add(ssui);
    			m_container.addRecord("StudyEdit", this).initFromExisting(session, studyRowId);
    		}
    	}
    }

	boolean checkStatus(IssueList issues) { //check if current status is legit
		if (m_newStatus!=null) return true; //we may pass it twice : (1) early on  with "error" message (and interrupt processing), and (2) later with just setting the parameter
        // Both statuses are parsed with false as the second argument.
        ReportStatus oldStatus=new ReportStatus(getOldValue("ISTI", null),false);
		m_newStatus=new ReportStatus(getCurrentValue("ISTI", null),false);
		if (!m_newStatus.isValid()) {
			issues.addError("No or invalid report status (ISTI) was specified");
			return false;
		}
		// A report whose old status is already at or above the last assignable range value cannot
		// change at all.
		if (oldStatus.getStatus()>=IMTypeos.getLastEPRangesAssignValue()) {
			issues.addError("Report is already final");
			return false;
		}
		if (m_newStatus.getStatus()<oldStatus.getStatus()) {
			issues.addError("Setting report status backward is not allowed");
			return false;
		}
        String approverName=getCurrentValue("IAPN", null);
        String approverTime=getCurrentValue("IADT", null);
        String approverID=getCurrentValue("IAPI", null);
        // ISTI is rewritten in its legacy form before the approver checks run.
        setNewValue("ISTI",m_newStatus.getLegacy());

		// A final status needs an approver name and time, but not an approver ID.
		if (m_newStatus.getStatus()>=IMTypeos.getLastEPRangesAssignValue()) {
			//approver name and time is required
			if (approverName==null || "".equals(approverName)) issues.addError("Approver Name (IAPN) is required for a final report");
			if (approverTime==null || "".equals(approverTime)) issues.addError("Approval Date/Time (IADT) is required for a final report");
		} else {
			//approver info should not be provided - ignore
			if (approverName!=null && !"".equals(approverName)) {
				issues.addWarning("Ignoring Approver Name (IAPN) provided for a preliminary report");
				m_content.remove("IAPN");
			}
			// Unlike name and ID, the approval time is removed even when it is an empty string.
			if (approverTime!=null) {
				issues.addWarning("Ignoring Approval Date/Time (IADT) provided for a preliminary report");
				m_content.remove("IADT");
			}
			if (approverID!=null && !"".equals(approverID)) {
				issues.addWarning("Ignoring Approver ID (IAPI) provided for a preliminary report");
				m_content.remove("IAPI");
			}
		}
		// Errors are collected rather than returned early, so a final report missing both name and
		// time reports both.
		if (issues.hasError()) return false;
		return true;
	}
	/**
	 * Returns the status parsed on the first check, even when that check failed.
	 */
	public ReportStatus getStatus(IssueList issueList) {
		checkStatus(issueList);	
		return m_newStatus;
	}
	@Override
    public void writeModEntries(Session session, Writer out, EntryLayoutDataSource dblds, IssueList issues) throws IOException {
    	// On a failed status check, nothing is written and the issues list holds the reason.
    	if (!checkStatus(issues)) return; //invalid status value
    	out.write("% Type : REPORT\n");
        // A new record has no row id yet, so the UID line says NEW; otherwise it uses the first
        // row id component.
        if (isNew()) out.write("% UID : NEW\n");
        else {
            out.write("% UID : ");out.write(m_rowID.get(0));out.write("\n");
        }
        super.writeModEntries(session, out, dblds,issues);
    }

	@Override
	public Set<FieldInstancePointer> commit(Session session, EntryLayoutDataSource dblds) throws Exception {
		// Logs the first two entries of each column's value array and commits nothing, returning
		// null. Each array must hold at least two entries.
		for (String colid : m_content.keySet()) {
			String[] values=m_content.get(colid);
			Syslog.debugLog("srLDSRecord_commit", colid+"[0]: "+values[0]);
			Syslog.debugLog("srLDSRecord_commit", colid+"[1]: "+values[1]);
		}
		return null;
	}

}
