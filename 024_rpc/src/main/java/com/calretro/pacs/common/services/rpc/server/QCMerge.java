/*
 * Runs a quick correction that merges one study into one order. The constructor checks both uids
 * and reads the report-tag set once. getQCMergeData loads the first matching study row and order
 * row over the fixed merge fields and marks, for each field, whether it is editable and whether
 * the study value is the default. doMerge turns the client's per-field choices into hard-merge
 * fields, soft-merge fields and tag edits, runs Merge.mergeStudies against the order and its
 * ORDERNUM, and dispatches a StudyCorrectedEvent only if that merge succeeds. Both calls share fm,
 * set and the two uids.
 */
package com.calretro.pacs.common.services.rpc.server;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.IMFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.WorklistTableParamsImpl;
import com.calretro.pacs.common.descriptors.exception.EPException;
import com.calretro.pacs.common.descriptors.exception.UserlandException;
import com.calretro.pacs.common.descriptors.settings.devices.ws.CorrectionType;
import com.calretro.pacs.common.descriptors.usermanager.Session;
import com.calretro.pacs.common.interfaces.result.WorklistResult;
import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.modules.gwt.list.shared.FieldOrder;
import com.calretro.pacs.common.modules.gwt.list.shared.TableRecord;
import com.calretro.pacs.common.modules.gwt.list.shared.list.QCMergeChanges;
import com.calretro.pacs.common.modules.gwt.list.shared.types.list.QCMergeData;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyCorrectedEvent;

import mellevex.dcprocessing.Merge;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;
import mellevex.util.StudyEventList;
import mellevex.util.Syslog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/***
 * QCMerge class is interface to perform Quick Correction 
 * merging of a study into an order
 */
public class QCMerge {
    // Auth session
    Session session;
    // Studies to be merged. primary : destination
    String studyUid, orderUid;
    // Set of reportTag fields
    Set<String> set;
    //Fields to be merged
    final String[] mergeFields = new String[]{
        "PAID", "PANM", "PDOB", "PSEX",
        "ACCN", "PRST", "MODA",
        "PHRF", "PHRD", "PHPR", "PHRR", "BDYP", "DSCR",
        "INSN", "INSA"
    };
    /**
     * The study and object table names come from the environment and are handed to fm, so tag
     * lookups cover both tables.
     */
    final String[] tables = new String[]{
        IMEnvBase.getEnv("STUDYTBL"),
        IMEnvBase.getEnv("OBJECTTBL")
    };
    // Special field manager instance used for merge
    IMFieldManagerImpl fm = new IMFieldManagerImpl(
        IMEnvBase.getEnv("FIELDSTBL"),
        IMEnvBase.getEnv("TYPESTBL"),
        tables);

    /**
     * Null or empty uids are rejected before any field is assigned; a null session is not checked
     * here.
     */
    public QCMerge(Session session, String studyUid, String orderUid) throws UserlandException {
        if (studyUid == null || studyUid.isEmpty() || orderUid == null || orderUid.isEmpty()) {
            throw new UserlandException(LocalizedMessage.getSimpleMessage("GENERAL_MISSING_PARAMETER"));
        }
        this.orderUid = orderUid;
        this.studyUid = studyUid;
        this.session = session;
        // A missing or unreadable file gives an empty set, so no field counts as a report tag.
        set = readReportTagConfig(); // read reporttag.cfg
    }

    public QCMergeData getQCMergeData() throws UserlandException {
        QCMergeData result = new QCMergeData();
        String[] fields = mergeFields;
        // Create a Merge instance and 
        // retrieve the study and order records
        Merge merge = new Merge();
        // Both queries use the same fields and fm, filtered on SYUI by the study uid and by the
        // order uid.
        WorklistResult resultStudy = createWorklistResult(studyUid, fm, fields, session);
        WorklistResult resultOrder = createWorklistResult(orderUid, fm, fields, session);

        // Each result is advanced once, so only its first row is used; if either has no row the
        // call fails.
        if (!resultStudy.next(session) || !resultOrder.next(session)) {
            throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_CORRECTION_READING_STUDY_ORDER"));
        }
        DualPropsConfigReader mergeMiscCfg = new DualPropsConfigReader(
            IMEnvBase.getEnv("CONF") + "/mergemisc.conf",
            IMEnvBase.getEnv("CASES_HOME") + "/cfg/mergemisc.conf");
        Properties mergeProps = mergeMiscCfg.getProperties();

        // Get desired displayed fields
        String showFree = mergeProps.getProperty("showfree", "yes");
        // Only the exact value "yes" shows free fields; a missing key defaults to "yes", while
        // "Yes" or "no" hide them.
        result.setShowFree("yes".equals(showFree));
        // Study data
        TableRecord studyRecord = new TableRecord();
        // Order data
        TableRecord orderRecord = new TableRecord();

        // Each record holds a single row whose values follow the order of fields.
        studyRecord.setData(Arrays.asList(new List[]{resultStudy.getFldsVal(session, Arrays.asList(fields), "")}));
        orderRecord.setData(Arrays.asList(new List[]{resultOrder.getFldsVal(session, Arrays.asList(fields), "")}));

        // The column order matches the value order used just above.
        studyRecord.setColIdOrder(new FieldOrder(fields));
        orderRecord.setColIdOrder(new FieldOrder(fields));

        // Decide per field whether it can be edited
        // and whether the study value is the default
        Map<String, Boolean> canEditField = new HashMap<>();
        Map<String, Boolean> studyDefaultField = new HashMap<>();
        for (int i = 0; i < fields.length; i++) {
            boolean rTag = false;
            // INSA skips the tag lookup, so rTag stays false for it.
            if (!"INSA".equals(fields[i])) {
                String tag = fm.getDicomTag(fields[i]);
                // A field whose tag is null, empty or "_" is put in neither map.
                if (tag == null || "".equals(tag) || "_".equals(tag)) {
                    // not found tag for fields[i] continue
                    continue;
                }
                rTag = isInSet(tag, set);
            }
            boolean canEdit = true;
            boolean studyDefault = true;
            // Soft is tested before hard. A soft field is locked and defaults to the order value;
            // a hard field or a report-tag field stays editable but defaults to the order; any
            // other field is editable and defaults to the study.
            if (merge.isSoftField(fields[i])) {
                canEdit = false;
                studyDefault = false;
            } else if (merge.isHardField(fields[i])) {
                studyDefault = false;
            } else if (rTag) {
                studyDefault = false;
            }
            canEditField.put(fields[i], canEdit);
            studyDefaultField.put(fields[i], studyDefault);
        }
        result.setCanEditField(canEditField);
        result.setStudyDefaultField(studyDefaultField);

        result.setStudyData(studyRecord);
        result.setOrderData(orderRecord);

        return result;
    }

    @SuppressWarnings("IfMayBeConditional")
    WorklistResult createWorklistResult(String study, IMFieldManager fm, String[] fields, Session session) {
        // The table descriptor comes from the broker and is given the params and fm before the
        // query runs.
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        TableDescriptor desc = tb.getTableDescriptor();
        WorklistTableParamsImpl params = new WorklistTableParamsImpl(tb.getListDescriptor(), session);
        params.setDefaultFields(fields);

        // With a null uid no SYUI filter is set, so the query is not narrowed to one study.
        if (study != null) {
            Properties filters = new Properties();
            filters.setProperty("SYUI", study);
            params.setDefaultFilters(filters);
        }

        desc.setTableParams(params);
        desc.setFieldManager(fm);
        return tb.getWorklistResult(session, desc);
    }

    /**
     * read reporttag.cfg file, simply returns empty Set if not exits or error
     *
     * @return the tags listed in the file
     */
    Set<String> readReportTagConfig() {
        // Each line starting with "(" adds its characters 1 to 9; for example "(aaaa,bbbb) x" adds
        // "aaaa,bbbb". A line shorter than 10 characters is skipped. Any read error ends reading
        // and keeps the tags found so far.
        Set<String> set = new HashSet<>();
        try {
            String fileName = IMEnvBase.getEnv("QC_VAR") + "/reporttag.cfg";
            BufferedReader br = new BufferedReader(new FileReader(fileName));
            String line;
            while (null != (line = br.readLine())) {
                if (line.startsWith("(")) {
                    try {
                        set.add(line.substring(1, 10));
                    } catch (Throwable e) {
                    }
                }
            }
            br.close();
        } catch (Throwable ignored) {
        }
        return set;
    }

    /**
     * return whether the given tag is in set; for an "A_B" style tag the part
     * from the first underscore on is looked up
     */
    boolean isInSet(String tag, Set<String> set) {
        // For a tag "A_B" the lookup is "_B", with the underscore kept; a tag without "_" is
        // looked up whole.
        int pos = tag.indexOf("_");
        if (pos == -1) {
            return set.contains(tag);
        } else {
            return set.contains(tag.substring(pos)); //ignore primary tag
        }
    }

    /**
     * Every entry in mergeFields needs an entry in changes, because its source is read with no
     * check.
     */
    public void doMerge(QCMergeChanges changes) throws SQLException, UserlandException, EPException {
        Vector<String> hardMergeVector = new Vector<>();
        Vector<String> softMergeVector = new Vector<>();
        IMProperties editMod = new IMProperties(); //prepare EditModifications

        String[] fields = mergeFields;
        Map<String, QCMergeChanges.QCFieldData> changeData = changes.getData();
        for (int i = 0; i < fields.length; i++) {
            QCMergeChanges.QCFieldData fieldData = changeData.get(fields[i]);
            switch (fieldData.getSource()) {

                // NEW stores the value the client typed as h() edits; ORDER takes the order value
                // by hard merge; any other source falls to soft merge.
                case NEW:
                    addModTag(fields[i], fieldData.getValue(), fm, editMod);
                    break;
                case ORDER:
                    hardMergeVector.add(fields[i]);
                    break;
                case STUDY:
                    // Keeping the study value removes only report tags, by marking them d() with
                    // "--".
                    if (isInSet(fm.getDicomTag(fields[i]), set)) {
                        addDeleteModTag(fields[i], fm, editMod);
                    }
                    break;
                default:
                    softMergeVector.add(fields[i]);
            }

        }
        String[] hardMergeFields = null;
        String[] softMergeFields = null;
        // Empty lists become null arrays, not empty ones, when passed to Merge.
        if (!hardMergeVector.isEmpty()) {
            hardMergeFields = hardMergeVector.toArray(new String[0]);
        }
        if (!softMergeVector.isEmpty()) {
            softMergeFields = softMergeVector.toArray(new String[0]);
        }

        Merge merger = new Merge(hardMergeFields, softMergeFields);
        String orderNum = null;
        // ORDERNUM is read from the study table row whose STYIUID is the order uid; with no such
        // row orderNum stays null.
        PreparedStatement ps = IMEnv.getDB().prepareStatement("select ORDERNUM from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID=?");
        ps.setString(1, orderUid);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
            orderNum = rs.getString("ORDERNUM");
        }
        rs.close();

        Syslog logger = new Syslog("merge", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY"));
        Vector<Merge.Order> orders = new Vector<>();
        orders.add(new Merge.Order(orderUid, orderNum));

        // A false result raises a UserlandException, so the event below is not sent.
        if (!merger.mergeStudies(studyUid, orders, fm, logger, editMod, session)) {
            throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_CORRECTION_MERGING_STUDY_TO_ORDER"));
        }
        // notify that the study was corrected
        StudyCorrectedEvent event = new StudyCorrectedEvent(studyUid, CorrectionType.MANUAL);
        // The event is sent only after mergeStudies reports success.
        StudyEventList.dispatchEvent(studyUid, event, null, false, StudyEventList.SyncMode.ANY_PARENT);
    }

    /**
     * obtain the Tag for the given field contruct the modification tag for
     * deletig and store it
     */
    void addDeleteModTag(String field, IMFieldManagerImpl fm, IMProperties prp) {
        // For a tag "A_B" both d(A) and d(B) are set to "--". Any failure, including a missing
        // tag, is ignored and no mark is added.
        try {
            String tag = fm.getDicomTag(field);
            int pos = tag.indexOf("_");
            if (pos == -1) {
                prp.setProperty("d(" + tag + ")", "--");
                return;
            }
            for (StringTokenizer stTag = new StringTokenizer(tag, "_"); stTag.hasMoreTokens(); ) {
                String t = stTag.nextToken();
                prp.setProperty("d(" + t + ")", "--");
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * obtain the Tag for the given field contruct the modification tag and store
     * it
     */
    void addModTag(String field, String value, IMFieldManagerImpl fm, IMProperties prp) {
        // A null value adds no edit, so that field is left out of editMod.
        if (value == null) {
            return;
        }

        try {
            String tag = fm.getDicomTag(field);
            int pos = tag.indexOf("_");
            if (pos == -1) {
                prp.setProperty("h(" + tag + ")", value);
                return;
            }
            StringTokenizer stTag = new StringTokenizer(tag, "_");
            StringTokenizer stVal = new StringTokenizer(value, "_");

            // Tag and value parts pair up in order: tag "A_B" with value "x_y" sets h(A)=x and
            // h(B)=y. If the value has fewer parts, nextToken throws, the error is ignored, and
            // only the earlier pairs stay set.
            while (stTag.hasMoreTokens()) {
                String t = stTag.nextToken();
                String v = stVal.nextToken();
                prp.setProperty("h(" + t + ")", v);
            }
        } catch (Throwable ignored) {
        }
    }
}
