/*
 * Applies user edits to a study, or to one series of it, by comparing new field values with the
 * current ones and building a Properties bag of SQL update fragments, merge-config lines, display
 * text and log values, while collecting field/value pairs in a modification file. New values
 * arrive either as tag properties keyed by correction flag and DICOM tag (parseTagProperties) or
 * as a plain field-to-value map (parseRequest). The Properties-based edit then checks the no-edit
 * state and the lock, updates the object and study tables, writes temp files and starts
 * processedit.sh or seriesedit.sh, starts sync tasks and unlocks. When another device manages the
 * study, the parsed bag is sent there as a commit request, and that device runs editStudy and
 * editLocal. log sends edit or merge events from the log info and changed values filled during
 * parsing, so a parse step (or editLocal's lazy setup) must run before it.
 */
package mellevex.dcprocessing;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.interfaces.AkacFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.EvoDefaults;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.FieldOrder;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.TableRecord;
import com.calretro.pacs.modules.gwt.descriptors.list.params.WorkListParams;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.SeriesData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.TechViewData;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.LockException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValue;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LEVEL;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyEditEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.ListToolbox;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;
import com.calretro.rmisubstitute.RedirectCallException;
import com.calretro.rmisubstitute.RmiFileTransfer;
import com.calretro.rmisubstitute.call.singlestudy.CommitStudyCall;
import com.calretro.rmisubstitute.call.singlestudy.EditStudyCall;
import com.calretro.rmisubstitute.param.FileResource;

import mellevex.dotcom.Dotcom;
import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.StudySynchronizer;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.types.IMType;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;
import mellevex.util.RunCommandResult;
import mellevex.util.StoreState;
import mellevex.util.Syslog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Each instance serves one edit. m_modFile is created once per instance and only ever gains
 * entries, while each parse call resets the log state, so reusing an instance would carry
 * modification entries over into the next edit.
 */
public class EditStudy {
    /**
     * The study instance UID to edit; when it is null, original values are not loaded and no lock
     * check or unlock is done.
     */
    String m_study;
    /**
     * A null value means a study-level edit. A series UID limits the object-table update to that
     * series, selects seriesedit.sh, and makes log send an extra study-level event.
     */
    String m_series;

    transient Syslog m_logger;
    CommitStudyCall.EditMode m_editMode;
    /**
     * When the shortcut mode reports isEditShortcut, this id instead of m_study is the row
     * updated, the script target and the log subject.
     */
    String m_shortcut;
    CommitStudyCall.ShortcutMode m_shortcutEditMode;
    /**
     * Collects field/value pairs from addMod; edit writes them to a temp file for the edit script
     * only when hasChanges is true.
     */
    ModFile m_modFile;
    /**
     * When true, edit throws a LockException unless lockID is valid for m_study.
     */
    boolean m_checkLock;

    /**
     * Both fields are set by parseTagProperties and parseRequest, or lazily by editLocal; log
     * dereferences both without a null check.
     */
    private StudyLogInfo m_logInfo;
    private ArrayList<ChangedValue> m_changedValues;

    /**
     * The flag text prefixes tag property keys, as in "s!(tag)". soft makes addMod use modflag R
     * (merge mode S), and forced lets an empty value through so that the field is cleared.
     * getEntry tries the constants in declaration order, so SOFT wins over HARD when both keys
     * exist for a tag.
     */
    public enum CorrectionFlag {
        SOFT("s", true, false), SOFT_FORCE("s!", true, true), HARD("h", false, false), HARD_FORCE("h!", false, true);
        
        String flag;
        boolean soft;
        boolean forced;
        
        CorrectionFlag(String flag, boolean soft, boolean forced) {
            this.flag = flag;
            this.soft = soft;
            this.forced = forced;
        }

        public String getFlag() {
            return flag;
        }

        public boolean isSoft() {
            return soft;
        }

        public boolean isForced() {
            return forced;
        }
    }
    
    /**
     * Pairs the correction flag that matched in the tag properties with the value found under it.
     */
    static class CorrectionEntry {
        CorrectionFlag flag;
        String value;

        CorrectionEntry(CorrectionFlag flag, String value) {
            super();
            this.flag = flag;
            this.value = value;
        }
        
        CorrectionFlag getFlag() {
            return flag;
        }
        
        String getValue() {
            return value;
        }

    }

    /**
     * Study-level edit with no series, DEFAULT edit mode and shortcut mode NONE.
     */
    public EditStudy(String study, Syslog logger) {
        this(study, null, logger, CommitStudyCall.EditMode.DEFAULT);
    }
    
    /**
     * Shortcut-aware edit; the series is always null, so this form cannot target a series.
     */
    public EditStudy(String study, String shortcut, CommitStudyCall.ShortcutMode shEditMode, Syslog logger, CommitStudyCall.EditMode editMode) {
        m_study = study;
        m_series = null;
        m_shortcut = shortcut;
        m_shortcutEditMode = shEditMode;
        m_logger = logger == null ? new Syslog("EditStudy", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY")) : logger;
        m_editMode = editMode;
        m_modFile = new ModFile();
        m_checkLock = true;
    }

    public EditStudy(String study, String series, Syslog logger, CommitStudyCall.EditMode editMode) {
        m_study = study;
        m_series = series;
        m_shortcut = null;
        m_shortcutEditMode = CommitStudyCall.ShortcutMode.NONE;
        m_logger = logger == null ? new Syslog("EditStudy", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY")) : logger;
        m_editMode = editMode;
        m_modFile = new ModFile();
        m_checkLock = true;
    }
    
    public EditStudy(CommitStudyCall.CommitRequest cr) {
        this(cr, null);
    }

    /**
     * Rebuilds an edit from a received commit request, copying its lock-check setting; a null
     * logger is replaced by one built from LOG_OPER_FACILITY.
     */
    public EditStudy(CommitStudyCall.CommitRequest cr, Syslog logger) {
        m_study =cr.m_study;
        m_series =cr.m_series;
        m_shortcut = cr.m_shortcut;
        m_shortcutEditMode = cr.m_shortcutEditMode;
        m_editMode = cr.m_editMode;
        m_checkLock = cr.m_checkLock;
        m_modFile = new ModFile();
        m_logger = logger != null ? logger : new Syslog("EditStudy", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY"));
    }

    /**
     * Carries only the target and modes. The sender sets new values, lock id and unlock on the
     * result separately, as the remote branch of the tag-properties edit does.
     */
    public CommitStudyCall.CommitRequest toCommitRequest() {
        return new CommitStudyCall.CommitRequest(m_study, m_series, m_shortcut, m_shortcutEditMode, m_editMode, m_checkLock);
    }
    
    public void setCheckLock(boolean checkLock) {
        m_checkLock = checkLock;
    }

    /**
     * The field manager supplies a per-field modflag: null or empty counts as "A", "N" skips the
     * field entirely (no mod entry, no merge line), and a soft correction forces "R". Each
     * accepted field appends one "FIELD S" or "FIELD H" line to MERGE_CFG. For example, PANM with
     * modflag "A" and isSoft false adds "PANM H\n", and with isSoft true adds "PANM S\n".
     */
    private void addMod(String field, String value, Properties prp, boolean isSoft) {
        TableBrokerFacade tb = (TableBrokerFacade) (Connector.getInstance().get(TableBrokerFacade.Caller));
        m_logger.syslog(7, "AddMod " + field + " := [" + value + "] [isSoft = " + isSoft + "]");
        String modflag = tb.getDefaultFieldManager().getModFlag(field);
        if (modflag == null || "".equals(modflag))
            modflag = "A";
        m_logger.syslog(7, "ModFlag " + field + " := [" + modflag + "]");

        if ("N".equals(modflag))
            return;
        if (isSoft)
            modflag = "R";
        String mergecfg = prp.getProperty("MERGE_CFG", "");
        mergecfg += (field + " " + ("R".equals(modflag) ? "S" : "H") + "\n");

        m_modFile.addModEntry(field, value);
        prp.setProperty("MERGE_CFG", mergecfg);
    }

    /**
     * A field without a DICOM tag yields null. A single tag is looked up under each flag, as in
     * "h(tag)". For a multi-tag field joined by "_", the first tag found under any flag fixes the
     * flag, and later tags are read only under that flag, with "" when missing. Trace for tags
     * "A_B" with only "h(A)"="x": the builder goes "_x", then "_x_", and the value becomes "x_".
     * If no tag matches any flag, the result is null.
     */
    static CorrectionEntry getEntry(IMProperties tagProp, String field) {
        TableBrokerFacade tb = (TableBrokerFacade) (Connector.getInstance().get(TableBrokerFacade.Caller));
        String tags = tb.getDicomTag(field);
        if (tags == null)
            return null;
        if (tags.indexOf("_") == -1) {
            for (CorrectionFlag flag : CorrectionFlag.values()) {
                String value = tagProp.getProperty(flag.getFlag() + "(" + tags + ")");
                if (value != null) 
                    return new CorrectionEntry(flag, value);
            }
            return null;
        }
        
        StringBuilder sb = new StringBuilder();
        StringTokenizer st = new StringTokenizer(tags, "_");
        CorrectionFlag flag = null;
        while (st.hasMoreTokens()) {
            String tag = st.nextToken();
            sb.append("_");
            // Tags that come before the one fixing the flag still contribute an empty segment,
            // because "_" was already appended for them.
            if (flag == null) {
                for (CorrectionFlag fl : CorrectionFlag.values()) {
                    String value = tagProp.getProperty(fl.getFlag() + "(" + tag + ")");
                    if (value != null) {
                        flag = fl;
                        sb.append(value);
                        break;
                    }
                }
            } else {
                String value = tagProp.getProperty(flag.getFlag() +"(" + tag + ")", "");
                sb.append(value);                
            }
        }
        if (flag == null)
            return null;
        String value =  sb.substring(1);
        // A value made only of separators, such as "_" from two empty parts, means every part was
        // empty, so it collapses to "".
        if (value.matches(".*[^_].*") == false)
             value = "";
        
        return new CorrectionEntry(flag, value); 
   }

    /**
     * Reads the current values of the requested fields through a worklist query filtered by
     * SYUI=studyId, taking them from the matching series in the tech view data or from row 0 of
     * the study list. On EPException or an unknown series the map stays empty. Callers then
     * compare new values against null, so every new value counts as changed.
     */
    private Map<String, String> getOriginalValues(Session session,  List<String> fields, String studyId) {

        List<FilterElem> filters = new ArrayList<FilterElem>();
        filters.add(new FilterElem("SYUI", studyId));
        FieldOrder fieldOrder = new FieldOrder(fields);
        ListElem listElem = new ListElem(ListType.WORKLIST, null, null, filters, null, fieldOrder,
                null, false, null,
                EvoDefaults.createLayoutRow(fieldOrder), null);
        WorkListParams workListParams = new WorkListParams();
        // Reading the original values neither locks records nor collects lock states, so it does
        // not interfere with the lock the edit itself holds.
        workListParams.setLockRecords(false);
        workListParams.setCollectLockStates(false);
        ListToolbox listToolbox = new ListToolbox();

        Map<String, String> map = new HashMap<String, String>();
        try {
            if(m_series != null){
                TechViewData tvData = listToolbox.getTechViewData(listElem, workListParams, studyId,
                        session, false, false,
						null, true);

                Iterator<SeriesData> it = tvData.getSeriesList().iterator();
                SeriesData data = null;

                boolean dataFound = false;
                while(it.hasNext()){
                    data = it.next();
                    if(data.getSeriesUID().equals(m_series)){
                        dataFound = true;
                        break;
                    }
                }

                if(dataFound){
                    for (String field : fields) {
                        map.put(field, data.getValue(field));
                    }
                } else {
                    System.err.println("Error: No Series with UID " + m_series + " found in Study " + m_study + "!");
                }

            } else {
                TableRecord tr = listToolbox.getList(session, listElem, workListParams);
                for (String field : fields) {
                    // Only the first row of the filtered list is read.
                    map.put(field, tr.getValueForField(0, field));
                }
            }
        } catch (EPException e) {
            m_logger.syslog(7, "Failed to load study! Id:" + studyId);
            e.printStackTrace();
        }
        return map;

    }
    
    /**
     * Mirrors the fields that the log event tracks into m_logInfo. Every call, whatever the field,
     * also records a ChangedValue with the old and new value.
     */
    private void prepareLog(Session session, String field, String oldValue, String newValue) {
        switch (field) {
            case "PANM":
                m_logInfo.setPatientName(newValue);
                // The display name is derived from the new raw name using the PN type's display
                // formatting.
                m_logInfo.setDisplayPatientName(IMType.getTypeFor("PN").displayText(session, m_logInfo.getPatientName()));
                break;
            case "ACCN":
                m_logInfo.setAccno(newValue);
                break;
            case "MODA":
            case "MODY":
            case "MODI":
                m_logInfo.setModality(newValue);
                break;
            case "PAID":
                m_logInfo.setPatientId(newValue);
                break;
            case "SYDT":
                m_logInfo.setStudyDate(newValue);
                break;
            case "BDYP":
                m_logInfo.setBodypart(newValue);
                break;
            case "DSCR":
                m_logInfo.setDescription(newValue);
                break;
            case "STAT":
                m_logInfo.setStatus(newValue);
                break;
        }

        m_changedValues.add(new ChangedValue(field, oldValue, newValue));
    }
    
    /**
     * Adds one changed field to the bag: a display line ending in "<BR>", and comma-prefixed
     * update clauses for each of Dcstudy and Dcobject that contain the field. edit later strips
     * the leading comma, so ",c1,c2" becomes "c1,c2". A field with no tables is still logged
     * through prepareLog but adds no SQL or display text.
     */
    private void addChangeProperties(String fieldID, String oldValue, String value, Properties prp, Session session) {
        TableBrokerFacade tb = (TableBrokerFacade) (Connector.getInstance().get(TableBrokerFacade.Caller));
        String disp = prp.getProperty("DISPLAY", "");
        String studyUpdate = prp.getProperty("UPDATE_Dcstudy", "");
        String objectUpdate = prp.getProperty("UPDATE_Dcobject", "");
        String field = fieldID;

        prepareLog(session, field, oldValue, value);

        Set<String> tables = tb.getTableNames(field);

        if (tables.isEmpty())
            return;
        String upd = tb.getDefaultFieldManager().createUpdateClause(field, value);
        m_logger.syslog(7, "UPDATE " + field + "[" + value + "] = [" + upd + "]");
        // An empty or null update clause adds nothing to either table, yet the display line below
        // is still written.
        if (upd != null && !"".equals(upd))
        {
            if (tables.contains("Dcstudy")) {
                studyUpdate += ("," + upd);
            }
            if (tables.contains("Dcobject")) {
                objectUpdate += ("," + upd);
            }
        }

        disp += (tb.getUiName(field) + " := " + tb.getDefaultFieldManager().display(value, field, null, DISPLAY_PROPERTIES, session) + "<BR>");

        // SYDT and SCHD also append a DATE clause to the study update, whether or not their own
        // tables include Dcstudy.
        if ("SYDT".equals(field)) {
            studyUpdate += ("," + tb.getDefaultFieldManager().createUpdateClause("DATE",value));
        } else if ("SCHD".equals(field)) {
            studyUpdate += ("," + tb.getDefaultFieldManager().createUpdateClause("DATE",value));
        }

        // Only non-empty values set the patient and log keys, so clearing a field leaves these
        // keys unset.
        if ("PANM".equals(field) && !"".equals(value)) {
            prp.setProperty("PATIENT", value);
            prp.setProperty("LOG_PATIENT", value);
        }

        if (("MODY".equals(field)||"MODA".equals(field)||"MODI".equals(field)) && !"".equals(value)) {
            prp.setProperty("LOG_MODALITY", value);
        }

        if ("STAT".equals(field) && !"".equals(value))
            prp.setProperty("LOG_STATUS", value);

        prp.setProperty("UPDATE_Dcstudy", studyUpdate);
        prp.setProperty("UPDATE_Dcobject", objectUpdate);
        prp.setProperty("DISPLAY", disp);
    }

    
    /**
     * Copies caller-supplied log properties over the parsed bag, so equal keys such as LOG_PATIENT
     * take the caller's value. A null source is a no-op, and any failure part-way is ignored,
     * leaving the keys copied so far.
     */
    private void copyPropertyValues(Properties srcPrp, Properties dstPrp) {
        if(srcPrp == null)
            return;
        try {
            Enumeration<?> e = srcPrp.propertyNames();
            while (e.hasMoreElements()) {
                String n = (String) e.nextElement();
                dstPrp.setProperty(n, (String)srcPrp.getProperty(n));
            }
        } catch (Throwable e) {
        }
    }
    
    /**
     * Returns null when the field manager lists no fields, and the tag-properties edit then
     * returns null as well. Otherwise it checks every known field for a correction entry, loads
     * original values for all of them when a study is set, and resets the log state before
     * collecting changes.
     */
    private Properties parseTagProperties(IMProperties tagProp, Properties logPrp, Session session) {
        TableBrokerFacade tb = (TableBrokerFacade) (Connector.getInstance().get(TableBrokerFacade.Caller));
        Properties prp = new Properties();
    
        String[] fields = tb.getDefaultFieldManager().getFields();
    
        if (fields == null)
            return null;

        Map<String, String> oldValues = new HashMap<String, String>();
        if(m_study != null) {
            List<String> colidList = new ArrayList<>();
            colidList.addAll(Arrays.asList(fields));
            oldValues =  getOriginalValues(session, colidList, m_study);
        }

        m_logInfo = LogToolbox.loadStudyLogInfo(session, m_shortcutEditMode.isEditShortcut() ? m_shortcut : m_study);
        m_changedValues = new ArrayList<>();

        for (String fld : fields ) {
            CorrectionEntry valueEntry = getEntry(tagProp, fld);
            // An entry is used when its value is non-empty, or when it is empty but the flag is
            // forced; an unforced empty value leaves the field untouched.
            if (valueEntry != null && valueEntry.getValue() != null
                    && (!"".equals(valueEntry.getValue()) || valueEntry.getFlag().isForced())) {
                String oldValue = oldValues.get(fld);
                // study edits always get a modification, series edits only if the value changed
                if (m_series == null || !valueEntry.getValue().equals(oldValue)) {
                    addMod(fld, valueEntry.getValue(), prp, valueEntry.getFlag().isSoft());
                }
                // only update if the value changed
                if (!valueEntry.getValue().equals(oldValue)) {
                    addChangeProperties(fld, oldValue, valueEntry.getValue(), prp, session);
                }
            }
        }
        copyPropertyValues(logPrp, prp);
        return prp;
    }
    
    /**
     * Converts raw request parameters per field using the IMType for that field's VR. Conversion
     * errors do not stop the loop: each failing field adds its UI name and message, and one
     * IMException holding all of them is thrown after every field has been tried.
     */
    private static HashMap<String, String> toNewValues(String[] fields, Map<String,String[]> parameters) throws IMException {
        String error = "";
        TableBrokerFacade tb = (TableBrokerFacade) (Connector.getInstance().get(TableBrokerFacade.Caller));
        HashMap<String, String> res = new HashMap<String, String>();
        for(String fld : fields) {
            try {
                IMType type = IMType.getTypeFor(fld, IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER.getVR(fld));
                res.put(fld, type.convertNewValue(null, parameters, fld));
            } catch (IMException imEx) {
                error += (tb.getUiName(fld) + ":\n" + imEx.getMessage() + "\n");
            }
        }
        if (!"".equals(error))
            throw new IMException(error);
        return res;
    }
    
    /**
     * The keys of newValues decide which fields are considered, and a null value is treated as ""
     * (a clear). Unlike the tag path, only changed values produce a mod entry, and these are
     * always hard (isSoft false), for study and series edits alike.
     */
    public Properties parseRequest(Session session, Properties logPrp, Map<String, String> newValues) throws IMException {
        Properties prp = new Properties();

        Collection<String> fieldColl = newValues.keySet();

        Map<String, String> oldValues = new HashMap<String, String>();
        if(m_study != null) {
            List<String> colidList = new ArrayList<>();
            colidList.addAll(fieldColl);
            oldValues =  getOriginalValues(session, colidList, m_study);
        }

        m_logInfo = LogToolbox.loadStudyLogInfo(session, m_shortcutEditMode.isEditShortcut() ? m_shortcut : m_study);
        m_changedValues = new ArrayList<>();

        for (String fld : fieldColl ) {
            String value = newValues.get(fld);
            if(value == null) {
                value = "";
            }
            String oldValue = oldValues.get(fld);
            if (!value.equals(oldValue)) {
                addMod(fld, value, prp, false);
                addChangeProperties(fld, oldValue, value, prp, session);
            }
        }
        copyPropertyValues(logPrp, prp);
        return prp;
    }

    /**
     * Unlocks the study after a successful edit.
     */
    public Properties edit(Properties prp, Session is, String mmodfile, String lockID) throws EPException {
        return edit(prp, is, mmodfile, lockID, true);
    }

    /**
     * Steps run in a fixed order: the DontEdit state check, the lock check, the object-table
     * update, the study-table update, the edit script, the shortcut detach, sync tasks, then
     * unlock. It returns null when the study is marked not editable or the foreground script
     * fails, and it throws when the lock is lost or a table update fails.
     */
    public Properties edit(Properties prp, Session is, String mmodfile, String lockID, Boolean bUnlock) throws EPException {
        m_logger.syslog(7, "EDIT :: " + m_study + " [Shortcut: " + m_shortcut + "]");
        
        String editStudy = m_shortcutEditMode.isEditShortcut() ? m_shortcut : m_study;

        try {
            // Any failure loading the store state is ignored, so a study without state is treated
            // as editable.
            StoreState storestate = new StoreState(m_study);
            storestate.load();
            if ("yes".equals(storestate.getAttribute("DontEdit")))
            {
                Syslog.debugLog("EditStudy", "Study is not editable!");
                return null;
            }           
        } catch (Throwable e) {
            // no state available... no problem
        }

        // Skipped when m_study is null, since there is no study lock to check.
        if(m_checkLock){
            if(m_study != null && !AkacFacade.isLockIdValid(is, m_study, lockID)){
                Syslog.debugLog("EditStudy", "The study is not locked!");
                throw new LockException(LocalizedMessage.getSimpleMessage("EXCEPTION_STUDY_LOCK_LOST"));
            }
        }
        
        String objectUpdate = prp.getProperty("UPDATE_Dcobject", "");
        String studyUpdate = prp.getProperty("UPDATE_Dcstudy", "");
        String mergecfg = prp.getProperty("MERGE_CFG");
        
        m_logger.syslog(7, "Updates :: " + objectUpdate + " | " + studyUpdate);
        m_logger.syslog(7, "Mergecfg :: " + mergecfg);

        boolean bOK = true;
        // Marks the object rows DIRTY along with the field updates. For example, ",c1,c2" becomes
        // "c1,c2 ,DIRTY=1 ". With a series set, only that series' rows are updated.
        if (!"".equals(objectUpdate)) {
            bOK = false;
            try {
                String table = IMEnvBase.getEnv("OBJECTTBL");
                
                objectUpdate = objectUpdate.substring(1);
                objectUpdate += " ,DIRTY=1 ";
                
                String q = "update " +table + " set " + objectUpdate + " where STYIUID=?";
                if (m_series != null) {
                    q += " and SERIUID=?";
                }
                
                m_logger.syslog(7, "Update OBJECT query: " + q);
                PreparedStatement psMod = IMEnv.getDB().prepareStatement(q);
                psMod.setString(1, editStudy);
                if (m_series != null) {
                    psMod.setString(2, m_series);
                }
                psMod.executeUpdate();
                bOK = true;
            } catch (Exception ex) {
                throw new EPException("Object update has failed");
            }
            m_logger.syslog(7, "edit::OK1 :" + bOK);
            if (!bOK)
                return null;
        }
        
        if (!"".equals(studyUpdate)) {
            bOK = false;
            try {
                studyUpdate = studyUpdate.substring(1);
                String table = IMEnvBase.getEnv("STUDYTBL");
                String q = "update " + table + " set " + studyUpdate + " where STYIUID=?";
                
                m_logger.syslog(7, "Update STUDY query: " + q);
                PreparedStatement psMod = IMEnv.getDB().prepareStatement(q);
                psMod.setString(1, editStudy);
                psMod.executeUpdate();
                // In STUDY shortcut mode the same prepared statement runs a second time with the
                // shortcut id, so both study rows receive the same values.
                if(m_shortcutEditMode == CommitStudyCall.ShortcutMode.STUDY && m_shortcut != null) {
                    psMod.setString(1, m_shortcut);
                    psMod.executeUpdate();
                }
            } catch (Exception ex) {
                m_logger.syslog(7, Helper.toString(ex));
                throw EPException.generalError();
            }
            bOK = true;
            m_logger.syslog(7, "edit::OK2 :" + bOK);
            if (!bOK)
                return null;
        }

        // The script runs when addMod collected entries or the caller supplied an external
        // modification file. Temp names combine TMP, the current milliseconds and a counter to
        // keep concurrent edits apart.
        if (m_modFile.hasChanges() || (mmodfile != null)) {
            bOK = false;
            try {
                String modFileName = null;
                boolean callDirectly = false;

                java.util.Vector<String> cmd = new java.util.Vector<String>();
                if(m_modFile.hasChanges()) {
                    modFileName = IMEnvBase.getEnv("TMP") + "/editmod." + System.currentTimeMillis() + "." + Helper.getCounter();
                    m_modFile.writeToFile(modFileName);
                }
                // Study-level script: -c only when MERGE_CFG exists (at least one addMod call), -f
                // only when there are mod entries, -m for the external file, and -H or -S from the
                // edit mode. Only SOFT mode runs in the foreground and waits for the exit code.
                if (m_series == null) {
                    String cfgFile = null;
                    if(mergecfg != null) {
                        cfgFile = IMEnvBase.getEnv("TMP") + "/editcfg." + System.currentTimeMillis() + "." + Helper.getCounter();
                        Helper.writeTextFile(cfgFile, mergecfg);
                    }

                    cmd.add(IMEnvBase.getEnv("IFACE_HOME") + "/processedit.sh");
                    if (cfgFile != null) {
                        cmd.add("-c");
                        cmd.add(cfgFile);
                    }
                    if (modFileName != null) {
                        cmd.add("-f");
                        cmd.add(modFileName);
                    }
                    cmd.add("-u");
                    cmd.add(is.getUser().getUserId());
                    cmd.add("-s");
                    cmd.add(editStudy);
                    cmd.add("-n");
                    cmd.add("-r");
                    if (mmodfile != null) {
                        cmd.add("-m");
                        cmd.add(mmodfile);
                    }
                    if (m_editMode == CommitStudyCall.EditMode.HARD) {
                        cmd.add("-H");
                    } else if (m_editMode == CommitStudyCall.EditMode.SOFT) {
                        cmd.add("-S");
                        callDirectly = true;
                    }
                } else {
                    cmd.add(IMEnvBase.getEnv("IFACE_HOME") + "/seriesedit.sh");
                    if (modFileName != null) {
                        cmd.add("-f");
                        cmd.add(modFileName);
                    }
                    cmd.add("-u");
                    cmd.add(is.getUser().getUserId());
                    cmd.add("-s");
                    cmd.add(m_study);
                    cmd.add("-e");
                    cmd.add(m_series);
                    cmd.add("-n");
                    cmd.add("-r");
                }

                m_logger.syslog(7, (callDirectly ? "FG: " : "BG: ") + cmd.toString());
                // A foreground run succeeds only on exit code 0. A background run counts as
                // successful once the process has started, without waiting for its result.
                if (callDirectly) {
                    RunCommandResult res = Helper.runCommandEx(cmd.toArray(new String[0]), null);
                    bOK = (res.getExitCode() == 0);
                    if (!bOK) {
                    	int status = res.getExitCode();
                        m_logger.syslog(3, "ProcessEdit error: [" + status + "::" + res.getError() + "]");
                    }
                } else {
                    Runtime.getRuntime().exec(cmd.toArray(new String[0]), null);
                    bOK = true;
                }
            } catch (IOException ioe) {
                m_logger.syslog(7, "EXCEPTION " + ioe.toString());
                throw new EPException(Helper.toString(ioe));
            }
        }

        // Detaching writes EditShortcut=true into the shortcut's .info/shortcut.cfg in its DICOM
        // repository location.
        if (m_shortcutEditMode == CommitStudyCall.ShortcutMode.SHORTCUT_DETACH) {
            m_logger.syslog(7, "edit::detach shortcut");
            String studyDir = RepositoryHandler.getLocation(Repository.DICOM, m_shortcut);
            IMProperties shortcutCfg = IMEnv.getConfigProperties(studyDir + "/.info/shortcut.cfg");
            shortcutCfg.setProperty("EditShortcut", "true");
            shortcutCfg.recWrite(studyDir + "/.info/shortcut.cfg");
        }
		// start a synchronization task for the modified study
        m_logger.syslog(7, "edit::start sync task");
        // Sync tasks start before the success check below, so they also run when the foreground
        // script failed.
        StudySynchronizer.startTask(null, editStudy, false);
        if(m_shortcutEditMode == CommitStudyCall.ShortcutMode.STUDY && m_shortcut != null) {
            StudySynchronizer.startTask(null, m_shortcut, false);
        }
                 
        m_logger.syslog(7, "edit::OK3 :" + bOK);
        if (!bOK) {
            return null;
        }

        // A null or false bUnlock keeps the lock. In any shortcut mode other than NONE and STUDY,
        // the shortcut's lock is released instead of the study's.
        if (bUnlock != null && bUnlock && m_study != null) {
            //unlock
            AkacFacade.unlockStudyNoEx(is, !(m_shortcutEditMode.equals(CommitStudyCall.ShortcutMode.NONE) ||
                    m_shortcutEditMode.equals(CommitStudyCall.ShortcutMode.STUDY)) ? m_shortcut : m_study, lockID);
        }
        return prp;
    }

    
    /**
     * Runs processedit.sh with -o on the collected mod file, passing only HOME in the environment.
     * It reads stdout for the first line starting with "ORDER UID:" and stores its trimmed rest as
     * GENERATEDUID; for example, "ORDER UID: 1.2.3 " gives "1.2.3". It returns null when there are
     * no mod entries, on a non-zero exit code or on any throwable.
     */
    private Properties createOrder(Properties prp, Properties headers, Session is) {
        m_logger.syslog(7, "CreateOrder :: " + m_study);

        if (!m_modFile.hasChanges()) {
            return null;
        }
        boolean bOK = false;
        try {
            String modFileName = IMEnvBase.getEnv("TMP") + "/editmod." + System.currentTimeMillis() + "." + Helper.getCounter();
            m_modFile.writeToFile(modFileName);

            String cmd[] = new String[6];
            String env[] = new String[1];

            cmd[0] = IMEnvBase.getEnv("IFACE_HOME") + "/processedit.sh";
            cmd[1] = "-f";
            cmd[2] = modFileName;
            cmd[3] = "-u";
            cmd[4] = is.getUser().getUserId();
            cmd[5] = "-o";

            env[0] = "HOME=" + IMEnvBase.getEnv("HOME");
            Helper.DEBUG("createOrder command:" + Helper.toString(cmd));
            RunCommandResult result = Helper.runCommandEx(cmd, env);
            if (result.getExitCode() == 0) {
                String out = result.getOutput();
                if (out != null) {
                    Helper.DEBUG("createOrder output:" + out);
                    try (BufferedReader br = new BufferedReader(new StringReader(out));) {
                        String line = null;
                        final String genUIDprefix = "ORDER UID:";
                        while (null != (line = br.readLine())) {
                            if (line.startsWith(genUIDprefix)) {
                                String uid = line.substring(genUIDprefix.length()).trim();
                                Helper.DEBUG("UID of the new order: '" + uid + "'");
                                if (uid.length() > 0) {
                                    prp.setProperty("GENERATEDUID", uid);
                                }
                                break;
                            }
                        }
                    }
                    
                }
                bOK = true;
                m_logger.syslog(7, "CreateOrder::OK :" + bOK);


            } else {
                m_logger.syslog(7, "CreateOrder Error: " + result.getError());
            }
            Helper.writeTextFile(modFileName, null);
        } catch (Throwable th) {
            m_logger.syslog(7, "EXCEPTION " + th.toString());
        }
        if (!bOK) {
            return null;
        }

        return prp;
    }
    
    /**
     * Sends one edit or merge event at study or series level with partial cleared. For a series
     * edit it sends a second, study-level event with an empty filename and the LOG_PARTIAL value.
     * Both events share the same changed-values list, and extraMsg is appended to it as an entry
     * without a field name.
     */
    public void log(Session session, Properties prp, boolean isMerge, String user, String extraMsg)
    {
        String logPartial = null;
        try {
            // prp may be null when the edit returned null; the catch then leaves logPartial null
            // instead of failing.
            logPartial = prp.getProperty("LOG_PARTIAL");
        } catch (Throwable e) {
        }
        if (extraMsg != null) {
            m_changedValues.add(new ChangedValue((String) null, null, extraMsg));
        }

        // The log info's filename carries the series UID, which is null for study edits.
        m_logInfo.setFilename(m_series);
        String sessionId = session.getSessionId();
        LEVEL eventLevel = m_series == null ? LEVEL.STUDY : LEVEL.SERIES;
        StudyLogInfo logInfo = m_logInfo.createClone();
        logInfo.setPartial(null);
        StudyEditEvent event = isMerge ?
                StudyEditEvent.createMergeEvent("EditStudy", eventLevel, user, sessionId, logInfo) :
                StudyEditEvent.createEditEvent("EditStudy", eventLevel, user, sessionId, logInfo);
        event.setChangedValues(m_changedValues);
        LogToolbox.sendEvent(event);
        if (m_series != null) {
            StudyLogInfo studyLogInfo = m_logInfo.createClone();
            studyLogInfo.setFilename("");
            studyLogInfo.setPartial(logPartial);
            StudyEditEvent event2 = isMerge ?
                    StudyEditEvent.createMergeEvent("EditStudy", LEVEL.STUDY, user, sessionId, studyLogInfo) :
                    StudyEditEvent.createEditEvent("EditStudy", LEVEL.STUDY, user, sessionId, studyLogInfo);
            event2.setChangedValues(m_changedValues);
            LogToolbox.sendEvent(event2);
        }
    }
    
    /**
     * Passed to the field manager's display call in addChangeProperties to mark the formatting as
     * coming from an edit.
     */
    static public Properties DISPLAY_PROPERTIES = new Properties();
    
    static {
        DISPLAY_PROPERTIES.setProperty("FROM_EDIT", "true");
    }

    /**
     * Parses the tag properties, then edits locally when the study has no proxy device, or
     * otherwise sends every parsed property (update clauses, MERGE_CFG, DISPLAY and log keys) as
     * new values in an EditStudyCall. The receiver applies that bag directly through editLocal.
     */
    public Properties edit(IMProperties tagProp, String extraMsg, Session is, String mmodfile, String lockId, Properties logPrp, boolean unlock) throws EPException
    {
        Properties prp = parseTagProperties(tagProp, logPrp, is);
        if (prp == null)
            return null;

        String proxyID = getProxyID(m_study);
        if (proxyID == null)
        {
            Helper.DEBUG("EditStudy.edit", "editing study " + m_study + " locally");
            Properties returnPrp = editLocal(is, extraMsg, mmodfile, lockId, unlock, prp);
            return returnPrp;
        }

        Helper.DEBUG("EditStudy.edit", "editing study " + m_study + " on device " + proxyID);

        CommitStudyCall.CommitRequest commitRequest = toCommitRequest();
        FileResource mmodFileRes = null;
        if (mmodfile != null)
        {
            // Wraps the external modification file with this device's id as its source, so the
            // remote device can fetch it.
            mmodFileRes = new FileResource.AbsoluteFileResource(mmodfile);
            mmodFileRes.setSourceDeviceResolver(new FileResource.DeviceIdResolver(DotcomConfig.selfId()));
        }
        commitRequest.setUnlock(unlock);
        commitRequest.setLockId(lockId);
        HashMap<String, String> newVals = new HashMap<String, String>();
        Enumeration<?> e = prp.propertyNames();
        while (e.hasMoreElements())
        {
            String prpName = e.nextElement().toString();
            newVals.put(prpName, prp.getProperty(prpName));
        }
        commitRequest.setNewValues(newVals);
        try
        {
            // Prefers the remote result properties, otherwise rethrows the remote exception, and
            // falls back to the locally parsed bag when neither is set.
            CommitStudyCall.CommitResult cr = RMISubstitute.invokeThere(is, proxyID, new EditStudyCall(commitRequest, mmodFileRes, extraMsg));
            if (cr.m_resultPrp != null)
                return cr.m_resultPrp;
            else if (cr.m_rmiException != null)
                throw EPException.toEPException(cr.m_rmiException);
            else
                return prp;
        }
        catch (ClassNotFoundException | IOException | RMIException | IMException e1)
        {
            throw EPException.toEPException(e1);
        }
    }
    
    /**
     * A null result means the study is handled by this device. SQL and IM failures are logged and
     * converted to EPException.
     */
    private static String getProxyID(String study)
    throws EPException
    {
        try
        {
            return Dotcom.getProxyID(study, false);
        }
        catch (SQLException e)
        {
            String errorMessage = "Failed to identify proxyId for study " + study;
            Helper.ERRORLOG(errorMessage);
            Helper.defaultCatch(e);
            throw new EPException(errorMessage);
        }
        catch (IMException e)
        {
            Helper.ERRORLOG("Failed to identify proxyId for study " + study);
            Helper.defaultCatch(e);
            throw EPException.toEPException(e);
        }
    }


    /**
     * Runs on the device receiving an EditStudyCall. If the study belongs to yet another device,
     * it redirects the call. Otherwise it fetches the modification file into a fresh temp
     * directory and edits locally using the received new values as the property bag. Other
     * failures are returned inside the CommitResult instead of being thrown.
     */
    public static CommitStudyCall.CommitResult editStudy(RMIContext context, CommitStudyCall.CommitRequest commitRequest, String extraMsg,
            FileResource modFile)
    throws RedirectCallException
    {
        try
        {
            // a study managed by another device is edited there
            String proxyID = getProxyID(commitRequest.m_study);
            if (proxyID != null)
            {
                Helper.DEBUG("EditStudy.edit", "redirecting study edit for " + commitRequest.m_study + " to device " + proxyID);
                throw new RedirectCallException(proxyID);
            }

            String mmodfile = null;

            if (modFile != null)
            {
                // fetch the modification file into a temporary directory
                Path tempDir = Files.createTempDirectory("StudyEdit");
                RmiFileTransfer.fetchResource(modFile, false, tempDir.toFile());
                mmodfile = new java.io.File(tempDir.toFile(), modFile.getFileName()).getAbsolutePath();
            }
            
            EditStudy editStudy = new EditStudy(commitRequest);
            Properties tagProperties = new Properties();
            tagProperties.putAll(commitRequest.getNewValues());

            Properties res = editStudy.editLocal(context.getSession(), extraMsg, mmodfile, commitRequest.getLockId(),
            		commitRequest.isUnlock(), tagProperties);
            return new CommitStudyCall.CommitResult(res);
        }
        catch (Exception e)
        {
            // The redirect is thrown inside the try, so the generic catch must pass it on rather
            // than wrap it in the result.
            if (e instanceof RedirectCallException)
            {
                throw (RedirectCallException) e;
            }
            else
            {
                return new CommitStudyCall.CommitResult(new RMIException(e));
            }
        }
    }

    /**
     * A receiving instance never ran a parse step, so the log state is loaded here first. The edit
     * is always logged as a merge event, and log still runs when edit returned null.
     */
    private Properties editLocal(Session session, String extraMsg, String mmodfile,
            String lockId, boolean unlock, Properties tagProperties) throws EPException {
        if (m_logInfo == null)
            m_logInfo = LogToolbox.loadStudyLogInfo(session, m_shortcutEditMode.isEditShortcut() ? m_shortcut : m_study);
        if (m_changedValues == null)
            m_changedValues = new ArrayList<>();
        Properties returnPrp = edit(tagProperties, session, mmodfile, lockId, unlock);
        log(session, returnPrp, true, session.getUser().getUserId(), extraMsg);
        return returnPrp;
    }

    /**
     * Same as the full tag-properties edit, without an external modification file or caller log
     * properties.
     */
    public Properties edit(IMProperties tagProp, String extraMsg, Session is, String lockId, boolean unlock) throws EPException
    {
        return edit(tagProp, extraMsg, is, null, lockId, null, unlock);
    }

    /**
     * When newValues is null, they are converted from the request parameters, and conversion
     * errors propagate as IMException. The result is the parsed bag with GENERATEDUID added, or
     * null when nothing changed or the order command failed.
     */
    public Properties createOrder(String[] fields, Session is, Map<String,String[]> parameters, Properties rspHeaders, Properties logPrp, Map<String, String> newValues) throws IMException{
        if(newValues == null) {
            newValues = toNewValues(fields, parameters);
        }
        Properties prp = parseRequest(is, logPrp, newValues);


        Properties returnPrp = createOrder(prp, rspHeaders, is);

        return returnPrp;
    }

    public Properties createOrder(String[] fields, Session is, Map<String,String[]> parameters, Properties rspHeaders, Properties logPrp) throws IMException {
    	return createOrder(fields, is, parameters, rspHeaders, logPrp, null);
    }

    /**
     * Parses, edits and logs as a plain edit event. A LockException is rethrown, while any other
     * failure is logged and yields null. A null unlock keeps the lock.
     */
    public Properties editLocally(Session session, Properties logPrp, HashMap<String, String> newValues, String lockID, Boolean unlock) throws IMException, LockException {
        Properties prp = parseRequest(session, logPrp, newValues);

        Properties returnPrp = null;
        try {
            returnPrp = edit(prp, session, null, lockID, unlock);
            log(session, returnPrp,false, session.getUser().getUserId(), null);
        } catch(LockException e) {
            throw e;
        } catch (Throwable t) {
            Helper.ERRORLOG("editLocally", Helper.throwable2String(t));
            t.printStackTrace();
        }
        return returnPrp;
    }
}
