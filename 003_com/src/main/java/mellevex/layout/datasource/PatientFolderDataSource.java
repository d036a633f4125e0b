/*
 * Read-only source over a patient's list of prior studies, built around a base study. The
 * constructor classifies the base as archive, shortcut or local study. A shortcut gets a
 * single-row result; otherwise a prior result is generated with study-table columns, plus cache
 * columns for registered viewers. The constructor also records the last study of each group and,
 * unless the list is local-only, collects the auto-retrieve studies. setRepeatPointer moves the
 * underlying result through setCurrentRow and keeps m_iPointer in step with it. getBaseValue
 * briefly moves to the base row and back.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.Limited;
import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.result.RelevantResult;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.FieldValueProvider;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.ViewerSession;

import mellevex.dcprocessing.PriorRetrieveManager;
import mellevex.exception.IMException;
import mellevex.imtables.studygrouper.StudyGrouper;
import mellevex.jsputil.PriorToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.SourcePointer;

import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class PatientFolderDataSource extends LayoutDataSource implements FieldValueProvider {

    private final Result m_result;
    private final int m_basePos;
    private final Set<String> m_relevStudySet;
    private int m_iPointer;
    private final String m_baseStudy;
    private final boolean m_isShortcut;
    private final boolean m_localOnly;
    private final Set<String> m_groupLastStudies = new HashSet<String>();

    public PatientFolderDataSource(Session session, ListDescriptor listDescriptor, String study, boolean localOnly) throws IMException {

        // A null session counts as not a registered viewer.
        boolean bRegisteredViewer = false;
        if (null != session) {
            bRegisteredViewer = session.when(ViewerSession.class).thenReturn(v -> v.isRegisteredViewer()).orElse(false);
        }

        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        boolean archiveBase = false;
        // The base counts as an archive study when getSourceStudyDB returns null or throws
        // anything.
        try {
            String ss = StudyToolbox.getSourceStudyDB(study, true);
            if (ss == null)
                archiveBase = true;
        } catch (Throwable th) {
            archiveBase = true;
        }
        m_baseStudy = study;
        // A shortcut is a non-archive study whose source study UID differs from its own. localOnly
        // is honoured only for a local, non-shortcut base and is forced to false otherwise.
        m_isShortcut = !archiveBase && !study.equals(StudyToolbox.getSourceStudy(study));
        m_localOnly = m_isShortcut || archiveBase ? false : localOnly;
        m_relevStudySet = new HashSet<String>();
        // For a shortcut, the single-study result is advanced onto its only row, only that study
        // is relevant, and the base position and pointer are fixed at 0, since setRepeatPointer
        // ignores every move.
        if (m_isShortcut) {
            m_result = StudyToolbox.getSingleStudyResult(session, study);
            m_result.next(session);
            m_relevStudySet.add(study);
            m_basePos = 0;
            m_iPointer = 0;
            return;
        }
        TableParams tparams = PriorToolbox.createTableParams(listDescriptor);
        tparams.setCalcOnDemand();
        tparams.setPageSize(-1);
        // The DRVD filter is applied only for a local base; an archive base is queried without it.
        if (!archiveBase && !m_isShortcut) {
            Properties filters = new Properties();
            filters.setProperty("DRVD", "!\"shortcut\"");
            tparams.setFilters(filters);
        }
        Set<String> fields = new HashSet<String>(tb.getColidSet(EntryLayoutFactory.studyTable));
        if (bRegisteredViewer) {
            fields.addAll(tb.getColidSet(EntryLayoutFactory.cacheTable));
        }
        tparams.setFields(fields.toArray(new String[] {}));
        // Passes 1 or 0 to mark the query as local-only or not.
        m_result = PriorToolbox.getPriorResult(session, listDescriptor, study, tparams, m_localOnly ? 1 : 0, null, false);
        m_result.generateResult(session);
        // Keeps the last UID of each study group for isGroupLast.
        List<StudyGrouper.IMLinkedHashSet<String>> studyGroups = ((RelevantResult) m_result).getStudyGroups();
        for (StudyGrouper.IMLinkedHashSet<String> grp : studyGroups) {
            m_groupLastStudies.add(grp.getLast());
        }
        // The retrieve manager processes the result first. A full pass then adds each study it
        // marks for auto-retrieve to the relevant set, and reset rewinds so that the base search
        // below starts from the first row again.
        if (!m_localOnly) {
            PriorRetrieveManager.SinglePriorRetrieveManager retrieveManager = PriorRetrieveManager
                    .createSingleRetrieveManager(session, study);
            retrieveManager.process((RelevantResult) m_result, session);
            while (m_result.next(session)) {
                String syui = m_result.getValue(session, "SYUI");
                if (retrieveManager.isAutoRetrieveStudy(syui))
                    m_relevStudySet.add(syui);
            }
            m_result.reset();
        }

        // basePos is the zero-based index of the base row; for example, a base on the third row
        // gives 2. If the base is not found, it ends on the last row's index, and an empty result
        // leaves -1.
        int basePos = -1;
        while (m_result.next(session)) {
            basePos++;
            if (m_baseStudy.equals(m_result.getValue(session, "SYUI")))
                break;
        }
        m_basePos = basePos;
        ((RelevantResult) m_result).setCurrentRow(0);
        // The result is set back to row 0 on the line above, so this pointer matches the current
        // row.
        m_iPointer = 0;
    }

    public boolean isLocalOnly() {
        return m_localOnly;
    }

    @Override
    public String getValue_(Session session, FieldPointer field) {
        // Only the field ID is used as the column ID; the pointer's table is ignored.
        return m_result.getValue(session, field.m_sfieldID);
    }

    @Override
    public String getValue(Session session, String colid) {
        return m_result.getValue(session, colid);
    }

    public String getBaseValue(Session session, String colid) {
        if (m_isShortcut)
            return getValue(session, colid);
        // Saves the current position, moves to the base row, reads the value and moves back. If
        // the move to the base row throws, the restore is skipped.
        int curPos = getRepeatPointer(null);
        setRepeatPointer(session, null, m_basePos);
        String res = m_result.getValue(session, colid);
        setRepeatPointer(session, null, curPos);
        return res;
    }

    public boolean isRelevant(String syui) {
        return m_relevStudySet.contains(syui);
    }

    public boolean isGroupLast(String syui) {
        return m_groupLastStudies.contains(syui);
    }

    public boolean isComplete() {
        // Only a Limited result can report being incomplete; any other result counts as complete.
        if (m_result instanceof Limited) {
            return ((Limited) m_result).isComplete();
        } else
            return true;
    }

    @Override
    public int getRepeatCount(Session session, SourcePointer repeatType) {
        // Counts all rows of the result whatever repeatType is passed.
        return m_result.countAll(session);
    }

    @Override
    public int getRepeatPointer(SourcePointer repeatType) {
        return m_iPointer;
    }

    @Override
    public void setRepeatPointer(Session session, SourcePointer repeatType, int pointer) {
        if (m_isShortcut)
            return;
        // The pointer changes only when the result accepts the row; otherwise a RuntimeException
        // is thrown and the pointer keeps its old value.
        if (((RelevantResult) m_result).setCurrentRow(pointer))
            m_iPointer = pointer;
        else
            throw new RuntimeException("RepeatPointerIndex out of range.");
    }

    public String getBaseStudy() {
        return m_baseStudy;
    }

    public void setToBase(Session session) {
        // A linear scan that leaves the current row on the base study. If the base is not found,
        // the pointer stays on the last row and a RuntimeException is thrown.
        for (int i = 0; i < getRepeatCount(session, null); i++) {
            setRepeatPointer(session, null, i);
            if (m_baseStudy.equals(getValue(session, "SYUI"))) {
                return;
            }
        }
        throw new RuntimeException("Base study not found in " + getClass().getName());
    }

    @Override
    public String getFormInputName(Session session, FieldPointer field) {
        return null;
    }

    @Override
    public boolean isEditable(Session session, FieldPointer field) {
        return false;
    }

    @Override
    public boolean isEditable(Session session, SourcePointer field) {
        return false;
    }

    public String getRecordSource() {
        return m_result.getRecordSource();
    }
}
