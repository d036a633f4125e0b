/*
 * Represents one study row in an entry layout and loads it from the worklist and the study's DICOM
 * data. It writes changes back through a CommitStudyCall, whose receiving end is proxyCommit.
 * initFromExisting fills m_content with the values read, which commit later compares against the
 * edited values. The setters must be called before commit because their fields feed the commit
 * request. For "studyReportsDcm" layouts, loading also rebuilds the child report records from the
 * report table. proxyCommit either redirects the call to another device or edits the study
 * locally, optionally creating a study from an order.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.interfaces.result.WorklistResult;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;
import com.calretro.rmisubstitute.RedirectCallException;
import com.calretro.rmisubstitute.call.singlestudy.CommitStudyCall;

import mellevex.dcprocessing.EditStudy;
import mellevex.dicom.DicomSequence;
import mellevex.dicom.DicomTag;
import mellevex.dotcom.Dotcom;
import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.EditToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.layout.LayoutPart;
import mellevex.layout.datasource.pointer.FieldInstancePointer;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.types.enumeration.ReportStatus;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.IssueList;
import mellevex.util.LocalizedMessage;
import mellevex.util.RunCommandResult;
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
import java.util.Vector;

public class StudyLDSRecord extends DcmLDSRecord {
  /**
   * Column IDs of the study table, filled once by the static initializer below; a query failure
   * there becomes a RuntimeException, so the class fails to load.
   */
  static final Set<String> DBFIELDSET = new HashSet<String>();

  private static final long serialVersionUID = 1L;

  static {
    // Reads every COLID that the tables-definition table (env TABLESTBL) lists for
    // EntryLayoutFactory.studyTable.
    try (
      ResultSet rs = IMEnv.getDB().createStatement().executeQuery("select COLID from " + IMEnvBase.getEnv("TABLESTBL") + " where TABLENAME in ('" + EntryLayoutFactory.studyTable +"')")){
      while(rs.next())
        DBFIELDSET.add(rs.getString("COLID"));
    } catch (SQLException e) {
      throw new RuntimeException(Helper.throwable2String(e));
    }
  }

  /**
   * Filled by initFromExisting from DICOM element (f215,0085); it stays null when the element is
   * absent or not a DicomSequence, because that exception is swallowed.
   */
  DicomSequence m_derivationHistory = null;
  /**
   * Passed to the commit request through setLockId in commit.
   */
  String lockId = null;
  CommitStudyCall.EditMode editMode = CommitStudyCall.EditMode.DEFAULT;
  /**
   * NONE lets commit pick SHORTCUT or STUDY from configuration; setEditShortcut(true) forces
   * SHORTCUT_DETACH instead.
   */
  CommitStudyCall.ShortcutMode shortcutMode = CommitStudyCall.ShortcutMode.NONE;
  /**
   * Given to the CommitRequest constructor in both commit branches.
   */
  boolean checkLock = true;
  boolean unlock = false;

  public StudyLDSRecord(HashMap<String,String[]> parameters, LDSEntry container) {
    super(parameters,"StudyEdit", container);
  }

  public void setLockID(String lockId) {
    this.lockId = lockId;
  }

  public void setEditMode(CommitStudyCall.EditMode editMode) {
    this.editMode = editMode;
  }

  /**
   * Only true changes the mode; false leaves any earlier choice in place rather than resetting it
   * to NONE.
   */
  public void setEditShortcut(boolean editShortcut) {
    if (editShortcut)
      this.shortcutMode = CommitStudyCall.ShortcutMode.SHORTCUT_DETACH;
  }

  public void setCheckLock(boolean checkLock) {
    this.checkLock = checkLock;
  }

  public void setUnlock(boolean unlock) {
    this.unlock = unlock;
  }

  public DicomSequence getDerivationHistory() {
    return m_derivationHistory;
  }

  @Override
  public void initFromExisting(Session session, List<String> rowID, boolean updateContainer) throws Exception {
    TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);

    // Only the first element of rowID is used, as the study UID for both the worklist and the
    // DICOM lookup.
    String study = rowID.get(0);
    m_content.clear();        // reinit from string -> clear what was there
    // The old ID is captured before m_rowID is replaced so that the container can re-key this
    // record from the old ID to the new one.
    List<String> oldID = m_rowID;
    m_rowID = rowID;
    if (updateContainer)
      m_container.updateID(m_stable, oldID, m_rowID);
    WorklistResult wr = staticGetWLR(session, study);

    MultiDicomItem items = DcmLDSRecord.staticGetDicomData(RMISubstitute.createContext(session), study);

    // A worklist row marks the record as existing; with no row it is flagged deleted and m_content
    // stays empty.
    if (wr.next(session)) {
      m_bIsDeleted = false;
      m_bIsNew = false;
      for(String colid: m_container.getDataSource().getColidSet(m_stable)){
        // Calculated columns are not loaded, so they never enter m_content or the changed-value
        // set in commit.
        if(tb.isCalculated(colid))
          continue;
        // The MODI column is read under the ID MODY but stored under MODI; for example, colid
        // "MODI" calls getValue with "MODY" and then setValue("MODI", value).
        String colid2 = "MODI".equals(colid) ? "MODY" : colid;
        String value = EditToolbox.getValue(session, colid2, false, items, wr);
        // A null value leaves the column unset, so it is absent from m_content and ignored by
        // commit.
        if (value != null)
        {
          setValue(colid, value);
        }
      }
      try {
        m_derivationHistory = (DicomSequence)items.getElement(new DicomTag(0xf215, 0x0085));
      } catch (Exception e) {}

    } else {
      m_bIsDeleted = true;
    }

    // Children are only rebuilt when the container was updated as well.
    if (updateContainer)
      collectChildren(session);
  }

  /**
   * Rebuilds the "ReportEdit" children with one record per report row whose SSUI matches this
   * study's current SSUI. Each child gets a one-element row ID holding that row's SRSP value. With
   * no container, or for other layout types, nothing changes. With a null SSUI the list is left
   * cleared.
   */
  protected void collectChildren(Session session) throws Exception {
    if (m_container == null)
      return;
    if ("studyReportsDcm".equals(LayoutPart.getShortLayoutType(m_container.m_layoutType))) {
      // Clearing first keeps a reload from adding the same reports twice.
      m_children.get("ReportEdit").clear();

      String ssui = this.getCurrentValue("SSUI", null);
      if (ssui != null) {
        // Field IDs are mapped to database column names, and SSUI is bound as a parameter.
        String srspDbname = IMBaseFieldManagerImpl.staticGetDbName("SRSP");
        try (PreparedStatement ps = IMEnv.getDB().prepareStatement(
                "SELECT "+srspDbname+" from " + IMEnv.getEnv("REPORTTBL") + " where "
                + IMBaseFieldManagerImpl.staticGetDbName("SSUI") + "=?"
        )){
          ps.setString(1, ssui);
          try (ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
              List<String> reportRowId = new LinkedList<String>();
              reportRowId.add(rs.getString(srspDbname));
              m_container.addRecord("ReportEdit", this).initFromExisting(session, reportRowId);
            }
          }
        }
      }
    }
  }

  @Override
  public Set<FieldInstancePointer> commit(Session session, EntryLayoutDataSource dblds) throws Exception
  {
    // Each m_content entry holds the old value at index 0 and the new value at index 1; only pairs
    // that differ after canonization go into newValues.
    HashMap<String,String> newValues =  new HashMap<String,String>();
    for(String colid: m_content.keySet()){
      String[]values = m_content.get(colid);
      if (!equalsCanonized(colid, values[0], values[1]))
        newValues.put(colid, values[1]);
    }


    Syslog slog = new Syslog("edit.jsp",0,IMEnv.getEnv("LOG_OPER_FACILITY"));
    String logPatient = this.getOldValue("PANM", "");
    String logModality = this.getOldValue("MODY", "");
    // Spaces become underscores and an empty modality is logged as "="; for example, "CT MR"
    // becomes "CT_MR".
    logModality = (null != logModality && !"".equals(logModality))
      ? Helper.replace(logModality," ","_")
      : "=";
    Properties logPrp = new Properties();
    logPrp.setProperty("LOG_PATIENT",   logPatient);
    logPrp.setProperty("LOG_MODALITY",  logModality);

    // A new record is created as an order from all editable column IDs; the GENERATEDUID it
    // returns becomes this record's ID, and a null result aborts the commit.
    if(m_bIsNew){
      EditStudy editStudy = new EditStudy((String)null, slog);
      Properties rspHeaders = new Properties();
      Properties prp = editStudy.createOrder(EditToolbox.allEditColids.toArray(new String[ 0 ]),session,parameters,rspHeaders,logPrp,newValues);
      if (prp == null)
        throw new Exception("Creating order failed");

      List<String> id = new Vector<String>();
      id.add(prp.getProperty("GENERATEDUID"));
      this.setID(id);
    } else {
      String parStudy = m_rowID.get(0); // parent study
      String sourceStudy = getOldValue("SSUI", "");
      String StudyDir = RepositoryHandler.getLocation(Repository.DICOM, parStudy);
      CommitStudyCall.CommitRequest commitRequest;
      // When SSUI differs from SYUI, or SYUI is absent, the edit goes to the source study with the
      // parent study as the third argument; otherwise it targets the parent study directly.
      if (!sourceStudy.equals(getOldValue("SYUI", null)))
      {
        // Unless a mode was forced, the EditShortcut property from the study's .info/shortcut.cfg
        // or IFACE_VAR/edit.cfg decides: "true" gives SHORTCUT, anything else gives STUDY.
        if (shortcutMode == CommitStudyCall.ShortcutMode.NONE)
        {
          boolean editShortcut = "true".equals(IMEnv.getConfigProperty(new String[]{StudyDir + "/.info/shortcut.cfg",
                                                                                    IMEnv.getEnv("IFACE_VAR") + "/edit.cfg"},
                                                                       "EditShortcut"));
          if (editShortcut)
          {
            shortcutMode = CommitStudyCall.ShortcutMode.SHORTCUT;
          }
          else
          {
            shortcutMode = CommitStudyCall.ShortcutMode.STUDY;
          }
        }
        commitRequest = new CommitStudyCall.CommitRequest(sourceStudy,null,parStudy, shortcutMode, editMode, checkLock);
      } else
        commitRequest = new CommitStudyCall.CommitRequest(parStudy,null,null, CommitStudyCall.ShortcutMode.NONE, editMode, checkLock);
      commitRequest.setLogPrp(logPrp);
      commitRequest.setNewValues(newValues);
      commitRequest.setLockId(lockId);
      commitRequest.setUnlock(unlock);
      try {
        // detect status
        String strStatus = (String)newValues.get("STAT");
        // A non-negative STAT on an order is removed from newValues and sent as setMkStudy(status)
        // instead. A negative STAT, or a study that isn't an order, keeps STAT as an ordinary
        // value. A parse failure is only logged.
        if ( strStatus != null ) {
          int newStatus = Integer.parseInt(strStatus);
          if (newStatus >= 0 && StudyToolbox.isOrder(parStudy)) {
            newValues.remove("STAT");
            commitRequest.setMkStudy(newStatus);
          }
        }
      } catch (Throwable th) {
        Helper.ERRORLOG("StudyLDSRecord.commit():: Exception: " + Helper.throwable2String(th));
      }

      CommitStudyCall.CommitResult cr = RMISubstitute.invoke(session, new CommitStudyCall(commitRequest));
      // A remote error becomes an IMException, and a null result Properties is reported to the
      // user as "study hasn't changed".
      if (cr.m_error != null)
        throw new IMException(cr.m_error);
      if(cr.m_resultPrp == null){
        throw new UserlandException(LocalizedMessage.getSimpleMessage("CASES_EDIT_STUDY_HASNT_CHANGED"));
      }
    }

    // One pointer per changed column under the current row ID, which is the generated UID for new
    // records; a STAT removed above is not included.
    Set<FieldInstancePointer> res = new HashSet<FieldInstancePointer>();
    for(String colid: newValues.keySet()){
      res.add(new FieldInstancePointer(new FieldPointer(m_stable,colid),m_rowID));
    }
    return res;
  }



  @Override
  public void writeModEntries(Session session, Writer out, EntryLayoutDataSource dblds, IssueList issues) throws IOException
  {
    // Writes a type header line before the entries from the superclass.
    out.write("% Type : STUDY\n");
    super.writeModEntries(session, out, dblds, issues);
  }

  /**
   * Only raises STAT: with current "3", report status 5 sets "5" while status 2 changes nothing;
   * an unparsable current value counts as 0.
   */
  public void calculateStatus(ReportStatus reportStatus)
  {
    int currentMainStatus = 0;
    try {
      currentMainStatus = Integer.parseInt(this.getCurrentValue("STAT", "0"));
    } catch ( Throwable th ) {
    }
    if ( reportStatus.getStatus() > currentMainStatus )
      setNewValue("STAT", "" + reportStatus.getStatus());
  }

  /**
   * Returns null, meaning handle locally, unless this device is DB-only. Otherwise it prefers the
   * order's owner device if that device is a child. Next it uses SaveOn from reportsaving.cfg,
   * which must be a child, and finally the first child. It throws IMException when SaveOn is not a
   * child or there are no children.
   */
  static String getMkStudyDevice(String order) throws IMException
  {
    if (!DotcomConfig.selfDevice().isDbOnly())
    {
      return null;
    }
    IMProperties icfg = IMEnv.getConfigProperties(IMEnvBase.getEnv("CONF") + "/reportsaving.cfg");
    StoreState storestate = new StoreState(order);
    storestate.load();
    String ownerDevice = storestate.getOwnerDevice();
    if (ownerDevice != null && DotcomConfig.selfDevice().isChild(ownerDevice))
    {
      return ownerDevice;
    }
    String saveOn = icfg.getProperty("SaveOn");
    if (saveOn != null)
    {
      if (!DotcomConfig.selfDevice().isChild(saveOn))
        throw new IMException("Invalid HUB configured to create studies from orders");
      return saveOn;
    }
    String[] children = DotcomConfig.selfChildren();
    if (children == null || children.length == 0)
      throw new IMException("No HUB available to create study from the order");
    return children[0];
  }

  /**
   * Server side of CommitStudyCall. A non-null proxy device raises RedirectCallException, so the
   * call runs on that device. Otherwise the study is edited locally. After a successful edit that
   * carries a mkStudy status, SR_HOME/bin/mkstudy is run. A nonzero exit from mkstudy is only
   * logged, and the result is still returned.
   */
  static public CommitStudyCall.CommitResult proxyCommit(RMIContext context, CommitStudyCall.CommitRequest commitRequest) throws RedirectCallException
  {
    try
    {
      String proxyID = null;
      if (commitRequest.isMkStudy())
      {
        proxyID = getMkStudyDevice(commitRequest.m_study);
      }
      else
      {
        proxyID = Dotcom.getProxyID(commitRequest.m_study, false);
      }
      if (proxyID != null)
      {
        throw new RedirectCallException(proxyID);
      }
      Session session = context.getSession();
      Syslog slog = new Syslog("edit.jsp",0,IMEnv.getEnv("LOG_OPER_FACILITY"));
      EditStudy editStudy = new EditStudy(commitRequest,slog);
      Properties prp = editStudy.editLocally(session,
                                             commitRequest.getLogPrp(),
                                             commitRequest.getNewValues(),
                                             commitRequest.getLockId(),
                                             commitRequest.isUnlock());
      if (prp != null)
      {
        if (commitRequest.isMkStudy())
        {
          String[] cmd = {IMEnv.getEnv("SR_HOME") + "/bin/mkstudy", "-o", commitRequest.m_study,
                          "-s", String.valueOf(commitRequest.getStatus())};
          RunCommandResult res = Helper.runCommandEx(cmd, null);
          if (res.getExitCode() != 0)
          {
            Helper.ERRORLOG(StudyLDSRecord.class.getSimpleName(), "creating study for "+commitRequest.m_study+" failed: "+res.getError());
          }
        }
      }
      return new CommitStudyCall.CommitResult(prp);
    }
    catch (RedirectCallException rce)
    {
      // Redirects are rethrown, while every other failure is returned inside the CommitResult
      // rather than thrown.
      throw rce;
    }
    catch (EPException e)
    {
      return new CommitStudyCall.CommitResult(new RMIException(e));
    }
    catch (Throwable th)
    {
      return new CommitStudyCall.CommitResult(Helper.toString(th));
    }
  }
}
