/*
 * Holds one study row for the edit layouts: it loads the study's field values from a worklist
 * result and DICOM data, tracks an old and a new value per column, and on commit either creates a
 * new order or sends a CommitStudyCall carrying only the changed columns. The lock ID, edit mode,
 * shortcut, lock-check and unlock setters must be called before commit, because commit copies
 * their values into the request. On the serving side, proxyCommit either redirects the call to the
 * device that owns the study, or edits it locally and, for an order given a status, runs mkstudy
 * to turn it into a study.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.interfaces.result.WorklistResult;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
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
import mellevex.meta.Meta;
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
     * Column IDs registered for the study table in the tables definition table, filled once by the
     * static initializer when the class loads.
     */
    static final Set<String> DBFIELDSET = new HashSet<>();

    private static final long serialVersionUID = 1L;
    /**
     * Set by initFromExisting from DICOM element (f215,0085); a failed read leaves any previously
     * loaded value in place, because initFromExisting never resets it.
     */
    DicomSequence m_derivationHistory = null;
    /**
     * Passed unchanged into the commit request for an existing study; null unless setLockID was
     * called.
     */
    String lockId = null;
    CommitStudyCall.EditMode editMode = CommitStudyCall.EditMode.DEFAULT;
    /**
     * NONE lets commit choose the mode from configuration; any other value set beforehand is used
     * as it stands.
     */
    CommitStudyCall.ShortcutMode shortcutMode = CommitStudyCall.ShortcutMode.NONE;
    /**
     * Both are copied into every commit request for an existing study; by default the lock is
     * checked and not released.
     */
    boolean checkLock = true,unlock=false;


    static {
        // collect all colids of the study table
        try (SmartPreparedStatement sps = EPDBConnector.getNonCachedSps(
                        "select COLID from " + IMEnvBase.getEnv("TABLESTBL")
                                + " where TABLENAME in ('" + EntryLayoutFactory.studyTable + "')");
                ResultSet rs = sps.executeQuery()) {
            while (rs.next()) {
                DBFIELDSET.add(rs.getString("COLID"));
            }
        } catch (SQLException e) {
            // A failing query makes class initialisation fail, so the class cannot be used at all
            // afterwards.
            throw new RuntimeException(Helper.throwable2String(e));
        }
    }


    public StudyLDSRecord(Session session, HashMap<String, String[]> parameters, LDSEntry container) {
        super(session, parameters, "StudyEdit", container);
    }
    
    public void setLockID(String lockId) {
        this.lockId = lockId;
    }

    public void setEditMode(CommitStudyCall.EditMode editMode) {
        this.editMode = editMode;
    }

    /**
     * Only true has an effect, forcing SHORTCUT_DETACH; passing false never resets a mode chosen
     * earlier.
     */
    public void setEditShortcut(boolean editShortcut) {
        if (editShortcut) {
            shortcutMode = CommitStudyCall.ShortcutMode.SHORTCUT_DETACH;
        }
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
    public void initFromExisting(List<String> rowID, boolean updateContainer) throws Exception {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        String study = rowID.get(0);
        m_content.clear();
        List<String> oldID = m_rowID;
        m_rowID = rowID;

        if (updateContainer) {
            m_container.updateID(m_stable, oldID, m_rowID);
        }

        WorklistResult wr = staticGetWLR(m_session, study);
        DcmLDSRecord.MultiDicomItem items = staticGetDicomData(RMISubstitute.createContext(m_session), study);
        // Only the first worklist row is read; when there is none, the study counts as deleted.
        if (wr.next(m_session)) {
            m_bIsDeleted = false;
            m_bIsNew = false;
            for (String colid : m_container.getDataSource().getColidSet(m_stable)) {
                // Calculated columns never enter m_content, so commit never sends them.
                if (tb.isCalculated(colid))
                    continue;
                // MODI is read from MODY
                String colid2 = "MODI".equals(colid)?"MODY":colid;
                String value = EditToolbox.getValue(m_session, colid2, false, items, wr);
                // A null value leaves the column absent rather than set to an empty string.
                if (value != null)
                    setValue(colid, value);
            }
            // Read derivation history from response.
            try {
                // A missing element and one that is not a sequence (ClassCastException) both end
                // in the empty catch.
                m_derivationHistory = (DicomSequence) items.getElement(new DicomTag(0xf215, 0x0085));
            } catch (Exception ex) {
                // no derivation history available
            }

        } else {
            m_bIsDeleted = true;
        }

        if (updateContainer) {
            collectChildren(m_session);
        }
    }

    /**
     * Rebuilds the "ReportEdit" child list. For each report row whose SSUI matches this study, it
     * adds a child record keyed by that row's SRSP value and loads it. Without an SSUI value the
     * list is only cleared. The children map must already hold a "ReportEdit" list when the layout
     * matches.
     */
    protected void collectChildren(Session session) throws Exception {
        if (m_container == null)
            return;

        // children are only collected for the studyReportsDcm layout
        if ("studyReportsDcm".equals(LayoutPart.getShortLayoutType(m_container.m_layoutType))) {
            m_children.get("ReportEdit").clear();
            String ssui = getCurrentValue("SSUI", null);
            if (ssui != null) {
                String srspDbname = IMBaseFieldManagerImpl.staticGetDbName("SRSP");
                try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(
                                "SELECT " + srspDbname + " from " + IMEnvBase.getEnv("REPORTTBL")
                                        + " where " + IMBaseFieldManagerImpl.staticGetDbName("SSUI")
                                        + "=?", ssui);
                        ResultSet rs = sps.executeQuery()) {
                    while (rs.next()) {
                        List<String> reportRowId = new LinkedList<>();
                        reportRowId.add(rs.getString(srspDbname));
                        // Each report row ID is a single-element list holding the SRSP value.
                        m_container.addRecord("ReportEdit", this).initFromExisting(reportRowId);
                    }
                }
            }
        }
    }


    @Override
    public Set<FieldInstancePointer> commit(EntryLayoutDataSource dblds) throws Exception {

        HashMap<String, String> newValues = new HashMap<>();
        for (String colid : m_content.keySet()) {
            String[] values = m_content.get(colid);
            if (!equalsCanonized(colid, values[0], values[1]))
                newValues.put(colid, values[1]);
        }

        Syslog slog = new Syslog("edit.jsp", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY"));

        String logPatient = getOldValue("PANM", "");
        String logModality = getOldValue("MODY", "");

        // Log values come from the old values: a modality "CT MR" is logged as "CT_MR", and an
        // empty one as "=".
        logModality = (null != logModality && !"".equals(logModality)) ? Helper.replace(logModality, " ", "_") : "=";

        Properties logPrp = new Properties();
        logPrp.setProperty("LOG_PATIENT", logPatient);
        logPrp.setProperty("LOG_MODALITY", logModality);

        // A new record becomes an order built from all editable columns; the generated UID
        // replaces the row ID so the returned pointers refer to it.
        if (m_bIsNew) {
            EditStudy editStudy = new EditStudy((String) null, slog);
            Properties rspHeaders = new Properties();
            Properties prp = editStudy.createOrder(EditToolbox.allEditColids.toArray(new String[0]), m_session, parameters, rspHeaders, logPrp, newValues);

            if (prp == null)
                throw new Exception("Creating order failed");

            List<String> id = new Vector<>();
            id.add(prp.getProperty("GENERATEDUID"));
            setID(id);
        } else {
            String parStudy = m_rowID.get(0);
            String sourceStudy = getOldValue("SSUI", "");
            CommitStudyCall.CommitRequest commitRequest;
            // A study whose SSUI differs from its SYUI, including one with no SYUI, is committed
            // through its source study SSUI with the edited study's ID also in the request.
            if (!sourceStudy.equals(getOldValue("SYUI", null))) {
                if (shortcutMode == CommitStudyCall.ShortcutMode.NONE) {
                    boolean editShortcut = false;
                    Meta meta = Meta.getMeta(parStudy, false);
                    if (meta.exists()) {
                        // Only the exact string "true" selects SHORTCUT; any other value, or a
                        // missing key, selects STUDY.
                        editShortcut = Boolean.TRUE.toString().equals(
                                IMEnv.getConfigProperty(new String[]{
                                        meta.getLocation() + "/" + "shortcut.cfg",
                                        IMEnvBase.getEnv("IFACE_VAR") + "/" + "edit.cfg"
                                }, "EditShortcut"));
                    } else {
                        editShortcut = Boolean.TRUE.toString().equals(
                                IMEnv.getConfigProperty(IMEnvBase.getEnv("IFACE_VAR") + "/" + "edit.cfg",
                                        "EditShortcut"));
                    }
                    if (editShortcut) {
                        shortcutMode = CommitStudyCall.ShortcutMode.SHORTCUT;
                    } else {
                        shortcutMode = CommitStudyCall.ShortcutMode.STUDY;
                    }
                }
                commitRequest = new CommitStudyCall.CommitRequest(
                        sourceStudy, null, parStudy, shortcutMode, editMode, checkLock);
            } else {
                // A regular study is committed as itself, with shortcut mode NONE whatever the
                // field holds.
                commitRequest = new CommitStudyCall.CommitRequest(
                        parStudy, null, null, CommitStudyCall.ShortcutMode.NONE, editMode, checkLock);
            }
            commitRequest.setLogPrp(logPrp);
            commitRequest.setNewValues(newValues);
            commitRequest.setLockId(lockId);
            commitRequest.setUnlock(unlock);
            try {
                // When STAT changes to a non-negative number on an order, it is taken out of the
                // sent values and passed as the status for making a study, for example "3" gives
                // setMkStudy(3). Because newValues is changed here, the returned pointers then
                // exclude STAT. A non-numeric STAT throws NumberFormatException, which is only
                // logged, so STAT stays in the request.
                String strStatus = newValues.get("STAT");
                if (strStatus != null) {
                    int newStatus = Integer.parseInt(strStatus);
                    if (newStatus >= 0) {
                        if (StudyToolbox.isOrder(parStudy)) {
                            // an order gets a study created with the new status
                            newValues.remove("STAT");
                            commitRequest.setMkStudy(newStatus);
                        }
                    }
                }
            } catch (Throwable th) {
                Helper.ERRORLOG("StudyLDSRecord.commit():: Exception: " + Helper.throwable2String(th));
            }

            CommitStudyCall.CommitResult cr = RMISubstitute.invoke(m_session, new CommitStudyCall(commitRequest));
            // proxyCommit returns failures inside the result rather than throwing them, so they
            // are turned back into exceptions here; null result properties mean nothing changed.
            if (null != cr.m_error)
                throw new mellevex.exception.IMException(cr.m_error);

            if (null == cr.m_resultPrp) {
                throw new UserlandException(LocalizedMessage.getSimpleMessage("CASES_EDIT_STUDY_HASNT_CHANGED"));
            }
        }

        Set<FieldInstancePointer> res = new HashSet<>();
        for (String colid : newValues.keySet())
            res.add(new FieldInstancePointer(new FieldPointer(m_stable, colid), m_rowID));

        return res;
    }


    @Override
    public void writeModEntries(Session session, Writer out, EntryLayoutDataSource dblds, IssueList issues) throws IOException {
        // The type header is written before the entries the parent writes.
        out.write("% Type : STUDY\n");
        super.writeModEntries(session, out, dblds, issues);
    }

    /**
     * Raises STAT to the report's status only when that status is higher; a missing or unparsable
     * current STAT counts as 0. Current "2" with report status 4 sets "4"; report status 1 leaves
     * it unchanged.
     */
    public void calculateStatus(ReportStatus reportStatus){
        int currentMainStatus = 0;
        try{
            currentMainStatus = Integer.parseInt(getCurrentValue("STAT","0"));
        }catch(Throwable th){
        }
        if(reportStatus.getStatus() > currentMainStatus){
            this.setNewValue("STAT", "" + reportStatus.getStatus());
        }
    }


    /**
     * Picks the device that makes a study from an order, or returns null, meaning handle locally,
     * unless this device is DB-only. It tries, in order, the order's owner device if that device
     * is a child of this one, then SaveOn from reportsaving.cfg, which must be a child, then the
     * first child, and throws when there is none.
     */
    static String getMkStudyDevice(String order) throws IMException {
        if (!DotcomConfig.selfDevice().isDbOnly())
            return null;
        IMProperties icfg = IMEnv.getConfigProperties(IMEnvBase.getEnv("CONF") + "/reportsaving.cfg");
        StoreState storestate = new StoreState(order);
        storestate.load();

        String ownerDevice = storestate.getOwnerDevice();
        if (ownerDevice != null && DotcomConfig.selfDevice().isChild(ownerDevice))
            return ownerDevice;
        // owner device is not a child of this device or not set
        String saveOn = icfg.getProperty("SaveOn");
        if (saveOn != null) {
            if (!DotcomConfig.selfDevice().isChild(saveOn))
                throw new IMException("Invalid HUB configured to create studies from orders");
            return saveOn;
        }
        // lookup first available HUB
        String[] children = DotcomConfig.selfChildren();
        if (children == null || children.length == 0)
            throw new IMException("No HUB available to create study from the order");
        return children[0];
    }

    /**
     * Creates or edits the study locally, or redirects the call to the device holding it.
     *
     * @return CommitStudy.CommitResult
     * @throws RedirectCallException
     */
    public static CommitStudyCall.CommitResult proxyCommit(RMIContext context, CommitStudyCall.CommitRequest commitRequest) throws RedirectCallException {
        try {
            String proxyID = null;
            if (commitRequest.isMkStudy())
                proxyID = getMkStudyDevice(commitRequest.m_study);
            else
                proxyID = Dotcom.getProxyID(commitRequest.m_study, false);

            // A non-null proxy ID sends the whole call to that device, so nothing below runs here.
            if (proxyID != null)
                throw new RedirectCallException(proxyID);

            Session session = context.getSession();


            Syslog slog = new Syslog("edit.jsp", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY"));
            EditStudy editStudy = new EditStudy(commitRequest, slog);
            Properties prp = editStudy.editLocally(session, commitRequest.getLogPrp(), commitRequest.getNewValues(), commitRequest.getLockId(), commitRequest.isUnlock());

            // mkstudy runs only when the local edit returned properties; if it exits non-zero this
            // is only logged, and the result still carries those properties.
            if (prp != null && commitRequest.isMkStudy()) {
                // create the study from the order
                String[] cmd = new String[5];
                cmd[0] = IMEnvBase.getEnv("SR_HOME") + "/bin/mkstudy";
                cmd[1] = "-o";
                cmd[2] = commitRequest.m_study;
                cmd[3] = "-s";
                cmd[4] = String.valueOf(commitRequest.getStatus());

                RunCommandResult res = Helper.runCommandEx(cmd, null);
                if (res.getExitCode() != 0) {
                    Helper.ERRORLOG("StudyLDSRecord", "creating study for " + commitRequest.m_study + "failed: " + res.getError());
                }
            }

            return new CommitStudyCall.CommitResult(prp);
        } catch (RedirectCallException rce) {
            throw rce;
        } catch (EPException rme) {
            return new CommitStudyCall.CommitResult(new RMIException(rme));
        } catch (Throwable th) {
            return new CommitStudyCall.CommitResult(Helper.toString(th));
        }
    }

}
