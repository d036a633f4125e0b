/*
 * Prepares and carries out the deletion of a list of studies. getDeleteInfos builds an Infos, and
 * its checkStudies sorts each study into undeletable, locked, order, shortcut and linked sets,
 * either taking a lock or only reading the existing one. getStudiesTable then reads those sets to
 * build the confirmation widget data: per-row warnings, title and confirm messages. checkStudies
 * must therefore run first, on a non-null study array. canUserDelete decides from session rights
 * whether deleting is allowed, and deleteStudies splits the chosen studies into immediate,
 * keep-report and default groups, deleting each group with its own StudyToolbox call.
 */
package com.calretro.pacs.services.settings.service.toolbox;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.modules.gwt.descriptors.akac.LockDescriptor;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.LockException;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.delete.DeleteWidgetData;
import com.calretro.pacs.common.interfaces.AkacFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.settings.client.descriptors.params.DeleteStudyParams;
import com.calretro.pacs.services.usermanager.client.descriptors.PacsRight;
import com.calretro.pacs.services.usermanager.client.descriptors.Session;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;

import mellevex.dcprocessing.StudyRemover;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.Defs;
import mellevex.jsputil.FolderToolbox;
import mellevex.jsputil.OperToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.types.IMType;
import mellevex.util.Helper;
import mellevex.util.HoverTable;
import mellevex.util.IMLock;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ChoiceFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Static helpers plus deleteStudies; deleteStudies is an instance method, so callers need an
 * instance of this class.
 */
public class DeleteToolbox {
    /**
     * Per-request state for one delete dialog; the sets it holds stay null until checkStudies
     * fills them.
     */
    public static class Infos {

        /**
         * Field ids for the table columns; their order fixes both the column ids sent to the
         * widget and the order of each row's data array.
         */
        private static String[] m_TABLE_FIELDS = new String[] { "PANM", "ACCN", "PAID", "MODY", "STAT", "DATE" };

        /**
         * Studies returned by StudyRemover.checkRemovable; getStudiesTable shows them with the
         * "not archived" warning.
         */
        Collection<String> m_notConfirmedStudies;
        Collection<String> m_undeletableStudies;
        /**
         * Studies from the list that have a database row whose SRCSTUDY differs from their own
         * uid.
         */
        Collection<String> m_shortcuts;
        /**
         * Studies from the list that appear as SRCSTUDY of a row with a different STYIUID.
         */
        Collection<String> m_havingShortcuts;
        Collection<String> m_orders;
        /**
         * Maps a study to the HTML-encoded locker message when no lock id was obtained for it.
         */
        Hashtable<String, String> m_lockedStudies;
        /**
         * Maps a study to the lock id obtained or read for it; exposed through getLocks.
         */
        Hashtable<String, String> m_locks;
        String m_logPatientNames;
        String m_logModalities;
        HoverTable m_hoverTable;
        String[] m_studies;
        /**
         * When true, checkStudies only reads the existing lock instead of acquiring one.
         */
        boolean m_lockCheckOnly;

        Infos(HoverTable hoverTable, String[] studies, boolean lockCheckOnly) {
            m_hoverTable = hoverTable;
            m_studies = studies;
            m_lockCheckOnly = lockCheckOnly;
            m_notConfirmedStudies = null;
            m_undeletableStudies = null;
            m_shortcuts = null;
            m_havingShortcuts = null;
            m_orders = null;
            m_lockedStudies = null;
            m_locks = null;
            m_logPatientNames = null;
            m_logModalities = null;
        }

        @SuppressWarnings("deprecation")
        void checkStudies(Session session) throws SQLException, IOException, IMException {
            int i;
            if (m_studies == null)
                return;

            m_notConfirmedStudies = StudyRemover.checkRemovable(m_studies);
            m_orders = new HashSet<String>();
            m_undeletableStudies = new HashSet<String>();
            m_shortcuts = new HashSet<String>();
            m_havingShortcuts = new HashSet<String>();
            m_lockedStudies = new Hashtable<String, String>();
            m_locks = new Hashtable<String, String>();

            AkacFacade akac = (AkacFacade)Connector.getInstance().get(AkacFacade.Caller);

            // Matches both the study's own row and any row that names it as source; prepared once
            // and reused for every study.
            String q = "select STYIUID, SRCSTUDY from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID=? or SRCSTUDY=?";
            PreparedStatement ps = IMEnv.getDB().prepareStatement(q);

            for (i = 0; i < m_studies.length; i++) {

                // A study failing canDeleteStudy is only recorded here; no lock, order or shortcut
                // check runs for it.
                if (!OperToolbox.canDeleteStudy(m_studies[i])) {
                    m_undeletableStudies.add(m_studies[i]);
                } else {

                    String lockId = null;
                    LockDescriptor lockDesc = null;
                    try {
                        // In check-only mode the id comes from the current lock info; otherwise
                        // lockStudy tries to take the lock. If either call throws, lockId stays
                        // null and the study is treated as locked.
                        if(m_lockCheckOnly) {
                            lockDesc = akac.getLockInfo(session.getEnvelope(), m_studies[i]);
                            lockId = lockDesc.getLockId();
                        } else {
                            lockId = akac.lockStudy(session.getEnvelope(), m_studies[i]);
                        }
                    } catch (SessionException | LockException e) {
                        Helper.DEBUG(e.getMessage());
                        e.printStackTrace();
                    }

                    // Lock info is read again in both modes so the locker message describes
                    // whoever holds the lock now; it is used only when lockId is null.
                    try {
                        lockDesc = akac.getLockInfo(session.getEnvelope(), m_studies[i]);
                    } catch (SessionException | LockException e) {
                        Helper.EXCEPTIONLOG(e);
                    }

                    // No lock id means the study goes into the locked map with a message for the
                    // hover text; otherwise the id is kept so the caller can later use it.
                    if(null == lockId) {
                        String lockMsg = Helper.htmlEncode(IMLock.getLockerMessage(session, lockDesc));
                        m_lockedStudies.put(m_studies[i], lockMsg);
                    } else {
                        m_locks.put(m_studies[i], lockId);
                    }

                    // Orders skip the shortcut query.
                    if (StudyToolbox.isOrder(m_studies[i])) {
                        m_orders.add(m_studies[i]);
                    } else {
                        ps.setString(1, m_studies[i]);
                        ps.setString(2, m_studies[i]);
                        ResultSet rs = ps.executeQuery();
                        while (rs.next()) {
                            String study = rs.getString("STYIUID");
                            String source = rs.getString("SRCSTUDY");
                            // A row whose STYIUID equals its SRCSTUDY is neither a shortcut nor a
                            // link.
                            if (study.equals(source))
                                continue;
                            // Example for study A: row (A, B) puts A into m_shortcuts, and row (C,
                            // A) puts A into m_havingShortcuts.
                            if (m_studies[i].equals(study))
                                m_shortcuts.add(study);
                            else if (m_studies[i].equals(source)) {
                                m_havingShortcuts.add(source);
                            }

                        } // loop over ResultSet

                        rs.close();

                    } // regular study

                } // can delete
            } // loop over studies
        }

        /**
         * Returns null until checkStudies has run on a non-null study array.
         */
        public Hashtable<String, String> getLocks() {
            return m_locks;
        }

        /**
         * With one mapped column the value is returned as is. With several, it stops at the first
         * null column. Example: columns X,Y,Z holding "a","b","c" give "a_b_c"; holding "a",null
         * give "a"; a null first column gives null. substring(1) drops the leading "_".
         */
        public static String getDBValue(ResultSet rs, String field) throws SQLException {
            // a field mapped to several comma-separated columns is returned as their values joined with "_"
            String dbName = IMBaseFieldManagerImpl.staticGetDbName(field);

            StringTokenizer st = new StringTokenizer(dbName, ",");

            if (st.countTokens() < 2)
                return rs.getString(dbName);

            StringBuffer value = new StringBuffer();
            while (st.hasMoreTokens()) {
                String v = rs.getString(st.nextToken());
                if (v == null)
                    return (value.length() == 0) ? null : value.substring(1);

                value.append("_").append(v);
            }
            return value.substring(1);
        }

        /**
         * Also stores the collapsed patient names and modalities in m_logPatientNames and
         * m_logModalities as a side effect.
         */
        public DeleteWidgetData getStudiesTable(Session session, String folder, boolean isExecute) throws IOException, SQLException, IMException {

            DeleteWidgetData wd = new DeleteWidgetData();

            boolean needErrorWarning = !m_notConfirmedStudies.isEmpty() || !m_undeletableStudies.isEmpty() || !m_havingShortcuts.isEmpty() || !m_lockedStudies.isEmpty();
            // Example: 5 studies, 1 shortcut, 2 orders and nothing undeletable give keep-reports
            // true (5 > 1) and immediate true (2 < 4). With 2 shortcuts and 3 orders, immediate is
            // false (3 < 3 fails).
            boolean needKeepReports = m_studies.length > m_shortcuts.size() && m_undeletableStudies.isEmpty();
            boolean needInvalidate = needKeepReports &&
                    m_orders.size() < m_studies.length - m_shortcuts.size();

            // Both options are hidden when executing or when deleting from a folder.
            if (isExecute || folder != null) {
                needKeepReports = false;
                needInvalidate = false;
            }

            StringBuffer logNames = new StringBuffer();
            StringBuffer logModalities = new StringBuffer();

            wd.setNeedErrorColumn(needErrorWarning);
            wd.setNeedImmediate(needInvalidate);
            wd.setNeedKeepReports(needKeepReports);

            boolean deleteImmediately = "deleteImmediately".equals(IMEnv.getConfigProperty(IMEnvBase.getEnv("IFACE_VAR") + "/edit.cfg", "DeleteMode"));

            wd.setColids(m_TABLE_FIELDS);

            if (m_studies != null) {
                StringBuffer qStudy = new StringBuffer();
                // staticGetDbName may yield a comma-separated column list; it still forms a valid
                // select list, and getDBValue splits it again when reading.
                qStudy.append("SELECT PNAME,MODALITY");
                for (int i = 0; i < m_TABLE_FIELDS.length; i++)
                    qStudy.append(",").append(IMBaseFieldManagerImpl.staticGetDbName(m_TABLE_FIELDS[i]));
                qStudy.append(" FROM ").append(IMEnvBase.getEnv("STUDYTBL")).append(" WHERE STYIUID=?");
                PreparedStatement stStudy = IMEnv.getDB().prepareStatement(qStudy.toString());
                // Each study gets a row, even when no database row is found. If anything for one
                // study throws, that row is not added and the loop goes on with the next study.
                for (int j = 0; j < m_studies.length; j++) {

                    DeleteWidgetData.RecordRow recordRow = new DeleteWidgetData.RecordRow();
                    String study = m_studies[j];
                    recordRow.setSyui(study);

                    try {
                        stStudy.setString(1, study);
                        ResultSet resultStudy = stStudy.executeQuery();

                        if(resultStudy.next()) {
                            List<String> messages = new ArrayList<String>();

                            // The lock, archive and link checks run only when no study in the
                            // whole list is undeletable, so one undeletable study hides those
                            // messages on every row.
                            if(m_undeletableStudies.contains(study)) {
                                messages.add(LocalizedMessage.getSimpleMessage("DELETE_ERROR_CANT_DELETE"));
                                recordRow.setDeletable(DeleteWidgetData.RecordRow.Deletable.WARNING);
                            } else if(m_undeletableStudies.isEmpty()) {
                                if(m_lockedStudies.containsKey(study)) {
                                    messages.add(m_lockedStudies.get(study));
                                    recordRow.setDeletable(DeleteWidgetData.RecordRow.Deletable.SEMILOCKED);
                                }
                                // WARNING here replaces an earlier SEMILOCKED.
                                if(m_notConfirmedStudies.contains(study)) {
                                    messages.add(LocalizedMessage.getSimpleMessage("DELETE_CONFIRM_NOT_ARCHIVED"));
                                    recordRow.setDeletable(DeleteWidgetData.RecordRow.Deletable.WARNING);                                }
                                // A study that is itself a shortcut gets no links warning. A row
                                // already marked keeps its state, so a locked, linked study stays
                                // SEMILOCKED.
                                if(!m_shortcuts.contains(study) && m_havingShortcuts.contains(study)) {
                                    messages.add(LocalizedMessage.getSimpleMessage("DELETE_WARNING_HAVE_LINKS"));
                                    recordRow.setDeletable((recordRow.isDeletable() == null) ? DeleteWidgetData.RecordRow.Deletable.WARNING : recordRow.isDeletable());
                                }
                            }

                            recordRow.setHoverInfo(messages);

                            String[] data = new String[m_TABLE_FIELDS.length];
                            for (int i = 0; i < m_TABLE_FIELDS.length; i++) {
                                String fld = m_TABLE_FIELDS[i];
                                String dbValue = getDBValue(resultStudy, fld);

                                data[i] = dbValue;
                            }
                            recordRow.setData(data);

                            // The raw patient name is turned into display text through the PN type
                            // before logging.
                            String pn = IMType.getTypeFor("PN").displayText(session, resultStudy.getString("PNAME"));

                            // Values are joined with a leading backslash each; substring(1) later
                            // removes the first one.
                            logNames.append("\\").append(pn);
                            logModalities.append("\\").append(resultStudy.getString("MODALITY"));
                        }

                        wd.addRecord(recordRow);

                        resultStudy.close();
                    } catch (Throwable t) {
                    }
                }
            }


            String collapsedPN = "";
            String collapsedModalities = "";
            if (logNames.length() != 0) {
                // The backslash list is collapsed by the PN type, then backslashes become "; " for
                // the log text.
                collapsedPN = IMType.getTypeFor("PN").collapse(logNames.substring(1));
                collapsedPN = Helper.replace(collapsedPN, "\\", "; ");
            }
            if (logModalities.length() != 0)
                collapsedModalities = IMType.getTypeFor("MODY").collapse(logModalities.substring(1));

            m_logModalities = collapsedModalities;
            m_logPatientNames = collapsedPN;

            String titleMessage = null;
            ChoiceFormat studyPlural = LocalizedMessage.getStudyPluralChoice();
            // ChoiceFormat limits {1, 2}: a count of 1, or anything below 2, picks the singular
            // text; 2 or more picks the plural.
            ChoiceFormat toBeDeletedPlural = new ChoiceFormat(new double[] { 1, 2 },
                    new String[] { LocalizedMessage.getSimpleMessage("CASES_DELETE_TO_BE_DELETED"),
                    LocalizedMessage.getSimpleMessage("CASES_DELETE_TO_BE_DELETED_PLURAL")});
            // Without a folder the count fills both plural formats. With a folder, the folder name
            // taken from decomposeFolderName is added as a third argument with no format.
            if(folder == null) {
                titleMessage = LocalizedMessage.getCompoundMessage("CASES_DELETE_PAGE_TITLE",
                        new Format[] { studyPlural, toBeDeletedPlural },
                        new Object[] { m_studies.length, m_studies.length }, true);
            } else {
                String folderName = FolderToolbox.decomposeFolderName(folder)[1];
                titleMessage = LocalizedMessage.getCompoundMessage("CASES_DELETE_PAGE_FOLDER_TITLE",
                        new Format[] { studyPlural, toBeDeletedPlural, null },
                        new Object[] { m_studies.length, m_studies.length, folderName }, true);
            }


            // Any configured value other than the exact string "false" sets the no-delete flag.
            boolean NO_DELETE = !"false".equals(IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/limit.conf", "NO_DELETE"));

            List<String> confirmMessage = new ArrayList<String>();

            // The not-archived warning comes first, in plural form when more than one study is
            // affected.
            if (!m_notConfirmedStudies.isEmpty()) {
                if (m_notConfirmedStudies.size() > 1)
                    confirmMessage.add(LocalizedMessage.getSimpleMessage("CASES_DELETE_NOTARCHIVED_WARNING_PLURAL"));
                else
                    confirmMessage.add(LocalizedMessage.getSimpleMessage("CASES_DELETE_NOTARCHIVED_WARNING"));
            }
            // The delete confirmation text is added only when not deleting from a folder.
            if (folder == null) {
                if (m_studies.length > 1)
                    confirmMessage.add(LocalizedMessage.getSimpleMessage("CASES_DELETE_CONFIRM_PLURAL"));
                else
                    confirmMessage.add(LocalizedMessage.getSimpleMessage("CASES_DELETE_CONFIRM"));
            }

            wd.setNoDelete(NO_DELETE);
            wd.setConfirmMessages(confirmMessage);
            wd.setTitle(titleMessage);
            wd.setCancelButtonTitle(LocalizedMessage.getSimpleMessage("BUTTON_CANCEL"));
            wd.setConfirmButtonTitle(LocalizedMessage.getSimpleMessage("BUTTON_DELETE"));

            return wd;
        }

        /**
         * Only emits a deprecation warning.
         */
        void printHiddenLocks(Session session) throws IOException, SQLException, IMException {
            Helper.deprecationWarning();
        }
    }

    /**
     * The && binds tighter than ||, so isDeletableOrders is consulted only for users without the
     * Delete right who hold Scheduling. A non-null folder always allows the delete.
     */
    public static boolean canUserDelete(Session session, List<String> studyList, String folder) {
        boolean bDeleteRight = session.getRights().hasRight(PacsRight.Delete);
        boolean bOrderRight = session.getRights().hasRight(PacsRight.Scheduling);

        bDeleteRight = bDeleteRight || bOrderRight && OperToolbox.isDeletableOrders(studyList.toArray(new String[0]));

        return bDeleteRight || folder != null;
    }

    /**
     * The three hover message ids match the keys getStudiesTable puts into each row's hover info.
     * checkStudies runs here, so locks may already be taken when lockCheckOnly is false.
     */
    public static Infos getDeleteInfos(Session session, List<String> studyList, boolean lockCheckOnly) throws SQLException, IOException, IMException {

        HoverTable hoverTable = new HoverTable("delHover", new HoverTable.Position(HoverTable.OffsetType.ABSOLUTE, 50,
                HoverTable.OffsetType.ELEMENT_BOTTOMRIGHT, 5));

        hoverTable.add(new HoverTable.Message("DELETE_ERROR_CANT_DELETE", "warning", "Error",
                LocalizedMessage.getSimpleMessage("CASES_DELETE_ERROR_CANT_DELETE")));
        hoverTable.add(new HoverTable.Message("DELETE_CONFIRM_NOT_ARCHIVED", "warning", "Error",
                LocalizedMessage.getSimpleMessage("CASES_DELETE_CONFIRM_NOT_ARCHIVED")));
        hoverTable.add(new HoverTable.Message("DELETE_WARNING_HAVE_LINKS", "warning", "Warning",
                LocalizedMessage.getSimpleMessage("CASES_DELETE_WARNING_HAVE_LINKS")));

        Infos infos = new Infos(hoverTable, studyList.toArray(new String[0]), lockCheckOnly);
        infos.checkStudies(session);

        return infos;
    }

    /**
     * Returns a localized "removed" message after all groups are deleted.
     */
    public String deleteStudies(Session session, DeleteStudyParams dsp) throws EPException {

        Defs casesDefs = new Defs(session);

        boolean isDeleteForced = dsp.isForceDelete();

        List<String> studyList  = new ArrayList<String>();
        List<String> studyKeepReportList = new ArrayList<String>();
        List<String> studyImmediateList = new ArrayList<String>();

        // A study may be flagged both immediate and keepReport; the immediate group wins because
        // it is removed from the other lists below.
        for (Map.Entry<String, DeleteStudyParams.Record> entry : dsp.getStudies().entrySet()) {
            studyList.add(entry.getKey());
            if(entry.getValue().immediate) {
                studyImmediateList.add(entry.getKey());
            }
            if(entry.getValue().keepReport) {
                studyKeepReportList.add(entry.getKey());
            }
        }

        String[] parKeepReports = studyKeepReportList.toArray(new String[0]);
        String[] parInvalidates = studyImmediateList.toArray(new String[0]);

        Vector<String> rules = null;
        Vector<String> studies = new Vector<String>(studyList);
        Vector<String> keepReportStudies = null;

        // studies whose reports are kept
        if (parKeepReports != null && parKeepReports.length > 0) {
            keepReportStudies = new Vector<String>(Arrays.asList(parKeepReports));
        }

        // studies to be deleted immediately
        if (parInvalidates != null && parInvalidates.length > 0) {
            // Removing immediate studies from the default and keep-report lists ensures each study
            // is deleted by only one call. Example: A (immediate and keepReport), B (keepReport)
            // and C go to the immediate, keep-report and default calls respectively.
            for (int i = 0; i < parInvalidates.length; i++) {
                studies.remove(parInvalidates[i]);
                if (keepReportStudies != null)
                    keepReportStudies.remove(parInvalidates[i]);
            }
            try {
                // The immediate call passes the session user id and true as the last argument; the
                // other two calls pass casesDefs.getUser() and false.
                StudyToolbox.deleteStudies(session, parInvalidates, session.getUser().getUserId(), isDeleteForced, null, true);
            } catch (IMException | SQLException e) {
                e.printStackTrace();
                // A failure stops the method here, so later groups are not deleted.
                throw new EPException(e);
            }
        }

        //Deletion keep report studies deleting
        if (keepReportStudies != null && !keepReportStudies.isEmpty()) {
            rules = new Vector<String>();
            // This single rule is what makes the keep-report call differ from the default call.
            rules.add("!report"); // pattern for keeping reports

            // remove the keep-report studies from the default list
            Iterator<String> iter = keepReportStudies.iterator();
            while (iter.hasNext()) {
                studies.remove(iter.next());
            }

            try {
                StudyToolbox.deleteStudies(session, keepReportStudies.toArray(new String[0]), casesDefs.getUser(), isDeleteForced, rules, false);
            } catch (IMException | SQLException e) {
                e.printStackTrace();
                throw new EPException(e);
            }
        }

        // Deletion default studies deleting
        if (!studies.isEmpty()) {
            try {
                StudyToolbox.deleteStudies(session, studies.toArray(new String[0]), casesDefs.getUser(), isDeleteForced, null, false);
            } catch (IMException | SQLException e) {
                e.printStackTrace();
                throw new EPException(e);
            }
        }

        String message = null;
        String messageID  = "CASES_DELETE_REMOVED_FROM_WL";

        // The plural text depends on the total number of requested studies, not on the group
        // sizes.
        if (studyList.size() > 1) {
            messageID = messageID + "_PLURAL";
        }

        message = LocalizedMessage.getSimpleMessage(messageID);

        return message;
    }
}
