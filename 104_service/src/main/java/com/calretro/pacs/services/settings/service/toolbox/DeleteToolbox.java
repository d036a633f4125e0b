/*
 * Builds the data for a study deletion confirmation dialog and then performs the deletion.
 * getDeleteInfos creates an Infos for the requested study UIDs and runs checkStudies, which sorts
 * each study into undeletable, unconfirmed, locked, order, shortcut or having-shortcut sets and
 * takes study locks. getStudiesTable must follow checkStudies, because it reads those sets to fill
 * a DeleteWidgetData with per-row warnings, a title and confirm messages. deleteStudies splits the
 * chosen studies into immediate, keep-report and plain groups and passes each group to
 * StudyToolbox.deleteStudies, while canUserDelete decides access from session rights.
 */
package com.calretro.pacs.services.settings.service.toolbox;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.common.descriptors.settings.params.DeleteStudyParams;
import com.calretro.pacs.common.descriptors.usermanager.PacsRight;
import com.calretro.pacs.common.descriptors.usermanager.Session;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.delete.DeleteWidgetData;
import com.calretro.pacs.common.interfaces.AkacFacade;

import mellevex.dcprocessing.StudyRemover;
import mellevex.exception.IMException;
import mellevex.http.rmi.StudyLockerExecutable;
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
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class DeleteToolbox
{
    public static class Infos
    {
        /**
         * Field ids shown as table columns; getStudiesTable resolves each one to a database column
         * name through IMBaseFieldManagerImpl.staticGetDbName, and this array's order is the
         * column order of every row.
         */
        private static String[] m_TABLE_FIELDS = {"PANM", "ACCN", "PAID", "MODY", "STAT", "DATE"};

        /**
         * All of these collections stay null until checkStudies fills them, and getStudiesTable
         * uses them without null checks, so checkStudies must run first on a non-null study array.
         */
        Collection<String> m_notConfirmedStudies;
        Collection<String> m_undeletableStudies;
        Collection <String> m_shortcuts;
        Collection <String> m_havingShortcuts;
        Collection <String> m_orders;

        /**
         * Key is the study instance UID and value is the locker message for that study.
         */
        Hashtable<String, String> m_lockedStudies;

        /**
         * Key is the study instance UID and value is the lock ID for that study.
         */
        Hashtable<String, String> m_locks;

        /**
         * Set by getStudiesTable to the collapsed patient names joined with "; " and the collapsed
         * modalities; both are null before that.
         */
        String m_logPatientNames;
        String m_logModalities;

        HoverTable m_hoverTable;
        String[] m_studies;

        Infos(HoverTable hoverTable, String[] studies)
        {
            m_hoverTable     = hoverTable;
            m_studies        = studies;
            m_notConfirmedStudies = null;
            m_undeletableStudies = null;
            m_shortcuts      = null;
            m_havingShortcuts = null;
            m_orders         = null;
            m_lockedStudies     = null;
            m_locks = null;
            m_logPatientNames     = null;
            m_logModalities  = null;
        }

        /**
         * With a null study array this returns at once and leaves every set null. Otherwise it
         * takes the unconfirmed set from StudyRemover.checkRemovable, splits studies by
         * OperToolbox.canDeleteStudy, locks all requested studies in one call, records each lock
         * result, and then runs the shortcut query for every study that is not an order.
         */
        void checkStudies(Session session) throws SQLException, IOException, IMException
        {
            if (m_studies == null)
                return;

            m_notConfirmedStudies = StudyRemover.checkRemovable(session, m_studies);
            m_orders         = new HashSet<String>();
            m_undeletableStudies = new HashSet<String>();
            m_shortcuts      = new HashSet<String>();
            m_havingShortcuts = new HashSet<String>();
            m_lockedStudies  = new Hashtable<String, String>();
            m_locks          = new Hashtable<String, String>();

            // Matches the study's own row and every row that names it as SRCSTUDY; one prepared
            // statement is reused for each study, with both parameters set to the same UID.
            String q =
                "select STYIUID, SRCSTUDY from " + IMEnvBase.getEnv("STUDYTBL") +
                " where STYIUID=? or SRCSTUDY=?";

            PreparedStatement ps = IMEnv.getDB().prepareStatement(q);

            Set<String> deletableStudies = new HashSet<String>();
            for (String study : m_studies) {
                if (!OperToolbox.canDeleteStudy(study)) {
                    m_undeletableStudies.add(study);
                } else {
                    deletableStudies.add(study);
                }
            }

            Map<String,  StudyLockerExecutable.LockResult> lockResMap;
            // An IMException from locking is rethrown unchanged, and any other exception is turned
            // into an IMException carrying Helper.toString text, so the method's throws clause
            // holds.
            try
            {
                lockResMap= AkacFacade.lockStudies(session, m_studies, false);
            }
            catch (Exception e)
            {
                if (e instanceof IMException)
                {
                    throw (IMException) e;
                }
                throw new IMException(Helper.toString(e));
            }

            for (String study : m_studies)
            {
                String lockId = null;
                StudyLockerExecutable.LockResult lr = lockResMap.get(study);
                if (lr != null)
                {
                    // lockId stays null when there is no result or m_succeeded is false; such a
                    // study gets its HTML-encoded locker message in m_lockedStudies, while a study
                    // whose lock succeeded gets its lock id in m_locks.
                    lockId = lr.m_succeeded ? lr.m_lockId : null;
                }
                if (null == lockId)
                {
                    String lockMsg = Helper.htmlEncode(IMLock.getLockerMessage(session, lr.m_lockDescriptor));
                    m_lockedStudies.put(study, lockMsg);
                }
                else
                {
                    m_locks.put(study, lockId);
                }

            // Orders are still locked above but skip the shortcut query and go only into m_orders.
            if (StudyToolbox.isOrder(study)) { //nothing more to check if it's an order
                m_orders.add(study);
                continue;
            }

                ps.setString(1, study);
                ps.setString(2, study);

                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    String styiuid = rs.getString("STYIUID");
                    String source = rs.getString("SRCSTUDY");

                    // Trace for study 1.2 with rows (1.2, 1.2) and (9.9, 1.2): the first row is a
                    // study that is its own source and is skipped; the second has 1.2 as SRCSTUDY,
                    // so 1.2 goes into m_havingShortcuts. A row (1.2, 7.7) would instead put 1.2
                    // into m_shortcuts.
                    if (styiuid.equals(source)) {
                        continue;
                    } else if (study.equals(styiuid)) {
                        m_shortcuts.add(study);
                        continue;
                    } else if (study.equals(source)) {
                        m_havingShortcuts.add(source);
                    }
                }
                rs.close();
            }
        }

        /**
         * Study UID to lock id for every study whose lock succeeded; null before checkStudies.
         */
        public Hashtable<String, String> getLocks()
        {
            return m_locks;
        }

        /**
         * A plain column name is read directly. A comma list is read column by column and joined
         * with "_": for columns A,B holding x and y the result is x_y; with B null it is x; with A
         * null it is null.
         */
        public static String getDBValue(ResultSet rs, String field) throws SQLException
        {
            String dbName = IMBaseFieldManagerImpl.staticGetDbName(field);
            StringTokenizer st = new StringTokenizer(dbName, ",");
            if(st.countTokens()<2)
            {
                return rs.getString(dbName);
            }

            // Composite fields are joined with "_"
            StringBuffer value = new StringBuffer();
            while(st.hasMoreTokens())
            {
                String v = rs.getString(st.nextToken());
                if(v==null)
                {
                    // Stops at the first null column and returns what was joined so far, minus the
                    // leading underscore, or null when nothing was read.
                    return value.length()==0? null : value.substring(1);
                }
                value.append("_").append(v);
            }

            return value.substring(1);
        }

        public DeleteWidgetData getStudiesTable(Session session, String folder, boolean isExecute) throws IOException, SQLException, IMException
        {
            DeleteWidgetData wd = new DeleteWidgetData();

            // The error column appears when any study is unconfirmed, undeletable, has shortcuts,
            // or could not be locked.
            final boolean needErrorWarning = !m_notConfirmedStudies.isEmpty() || !m_undeletableStudies.isEmpty() || !m_havingShortcuts.isEmpty() || !m_lockedStudies.isEmpty();
            // Example with 3 studies, 1 shortcut and no undeletable ones: keep-reports is offered
            // since 3 > 1. Immediate deletion also needs fewer orders than the 2 non-shortcut
            // studies, so 1 order allows it and 2 orders do not.
            boolean needKeepReports = m_studies.length > m_shortcuts.size() && m_undeletableStudies.isEmpty();
            boolean needInvalidate = needKeepReports && m_orders.size() < m_studies.length - m_shortcuts.size();
            // When executing, or when deleting from a folder, neither option is offered.
            if(isExecute || folder != null)
            {
                needKeepReports = false;
                needInvalidate = false;
            }

            StringBuffer logNames = new StringBuffer();
            StringBuffer logModalities = new StringBuffer();

            wd.setNeedErrorColumn(needErrorWarning);
            wd.setNeedImmediate(needInvalidate);
            wd.setNeedKeepReports(needKeepReports);

            "deleteImmediately".equals(IMEnv.getConfigProperty(IMEnvBase.getEnv("IFACE_VAR") + "/edit.cfg", "DeleteMode"));

            wd.setColids(m_TABLE_FIELDS);

            if (m_studies != null)
            {
                // Selects PNAME and MODALITY for the log text plus one entry per table field; a
                // composite db name contains commas, so it expands to several selected columns,
                // which is the form getDBValue splits again.
                StringBuffer qStudy = new StringBuffer();
              qStudy.append("SELECT PNAME,MODALITY");
              for (int i = 0; i < m_TABLE_FIELDS.length; i++)
              {
                  qStudy.append(",").append(IMBaseFieldManagerImpl.staticGetDbName(m_TABLE_FIELDS[i]));
              }
              qStudy.append(" FROM ").append(IMEnvBase.getEnv("STUDYTBL")).append(" WHERE STYIUID=?");
              PreparedStatement stStudy = IMEnv.getDB().prepareStatement(qStudy.toString());

              // One row per requested study, in request order; a study with no matching record is
              // still added, carrying only its UID, but any Throwable skips the study and adds no
              // row.
              for (int j = 0; j < m_studies.length; j++)
              {
                  DeleteWidgetData.RecordRow recordRow = new DeleteWidgetData.RecordRow();
                  final String study = m_studies[j];
                  recordRow.setSyui(study);

                  try
                  {
                      stStudy.setString(1, study);
                      ResultSet resultStudy = stStudy.executeQuery();

                      if (resultStudy.next())
                      {
                          List<String> messages = new ArrayList<String>();
                          // An undeletable study shows only that error. The other warnings appear
                          // only when no study in the selection is undeletable; a not-archived
                          // study is set to WARNING even after SEMILOCKED was set, and the links
                          // warning keeps any state already set, else WARNING.
                          if (m_undeletableStudies.contains(study))
                          {
                              messages.add(LocalizedMessage.getSimpleMessage("DELETE_ERROR_CANT_DELETE"));
                              recordRow.setDeletable(DeleteWidgetData.RecordRow.Deletable.WARNING);
                          }
                          else
                          {
                              if (m_undeletableStudies.isEmpty())
                              {
                                  if (m_lockedStudies.containsKey(study))
                                  {
                                      messages.add(m_lockedStudies.get(study));
                                      recordRow.setDeletable(DeleteWidgetData.RecordRow.Deletable.SEMILOCKED);
                                  }
                                  if (m_notConfirmedStudies.contains(study))
                                  {
                                      messages.add(LocalizedMessage.getSimpleMessage("DELETE_CONFIRM_NOT_ARCHIVED"));
                                      recordRow.setDeletable(DeleteWidgetData.RecordRow.Deletable.WARNING);
                                  }
                                  // The links warning is for studies that other studies name as
                                  // source and that are not shortcuts themselves.
                                  if (!m_shortcuts.contains(study) && m_havingShortcuts.contains(study))
                                  {
                                      messages.add(LocalizedMessage.getSimpleMessage("DELETE_WARNING_HAVE_LINKS"));
                                      recordRow.setDeletable(recordRow.isDeletable() == null ? DeleteWidgetData.RecordRow.Deletable.WARNING : recordRow.isDeletable());
                                  }
                              }
                          }
                          recordRow.setHoverInfo(messages);

                          String[] data = new String[m_TABLE_FIELDS.length];
                          for (int i = 0; i < m_TABLE_FIELDS.length; i++)
                          {
                            String fld = m_TABLE_FIELDS[i];
                                  String dbValue = getDBValue(resultStudy, fld);
                              data[i] = dbValue;
                          }
                          recordRow.setData(data);

                      // Names are rendered through the PN type and appended with a leading
                      // backslash, as are modalities; substring(1) below drops the first
                      // separator.
                      String pn = IMType.getTypeFor("PN").displayText(session, resultStudy.getString("PNAME"));
                          logNames.append("\\").append(pn);
                          logModalities.append("\\").append(resultStudy.getString("MODALITY"));
                      }

                      wd.addRecord(recordRow);
                       resultStudy.close();
                  }
                  catch (Throwable e)
                  {
                      continue;
                  }
              }
            }

            String collapsedPN = "";
            String collapsedModalities = "";

          // Left empty when no study had a record; otherwise the names are collapsed by the PN
          // type and their backslashes replaced with "; ".
          if (logNames.length() != 0)
        {
            collapsedPN = IMType.getTypeFor("PN").collapse(logNames.substring(1));
            collapsedPN = Helper.replace(collapsedPN, "\\", "; ");
        }
          if (logModalities.length() != 0)
        {
            collapsedModalities = IMType.getTypeFor("MODY").collapse(logModalities.substring(1));
          }

          m_logModalities = collapsedModalities;
          m_logPatientNames = collapsedPN;

            String titleMessage = null;

          ChoiceFormat studyPlural = LocalizedMessage.getStudyPluralChoice();
          // Limits {1, 2} select the singular text for a count of 1 or less and the plural text
          // for 2 or more, so 5 studies pick the plural text.
          ChoiceFormat toBeDeletedPlural =
                   new ChoiceFormat(new double[] { 1, 2 },
                                 new String[] { LocalizedMessage.getSimpleMessage("CASES_DELETE_TO_BE_DELETED"),
                                                LocalizedMessage.getSimpleMessage("CASES_DELETE_TO_BE_DELETED_PLURAL") });

            if (folder == null)
          {
              titleMessage = LocalizedMessage.getCompoundMessage("CASES_DELETE_PAGE_TITLE",
                                                                       new Format[]{ studyPlural, toBeDeletedPlural },
                                                      new Object[] { m_studies.length, m_studies.length },
                                          true);
          }
            else
          {
              // The folder title uses the second element of the decomposed folder name.
              String folderName = FolderToolbox.decomposeFolderName(folder)[1];
              titleMessage = LocalizedMessage.getCompoundMessage("CASES_DELETE_PAGE_FOLDER_TITLE",
                                           new Format[] { studyPlural, toBeDeletedPlural, null },
                                           new Object[] { m_studies.length, m_studies.length, folderName },
                                           true);
          }

            // Any value other than the exact string "false", a null result included, turns
            // NO_DELETE on.
            boolean NO_DELETE = !"false".equals(IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/limit.conf", "NO_DELETE"));

            List<String> confirmMessage = new ArrayList<String>();

            // The not-archived warning is plural when more than one study is unconfirmed.
            if (!m_notConfirmedStudies.isEmpty())
          {
              if (m_notConfirmedStudies.size() > 1)
            {
                confirmMessage.add(LocalizedMessage.getSimpleMessage("CASES_DELETE_NOTARCHIVED_WARNING_PLURAL"));
            }
              else
            {
                confirmMessage.add(LocalizedMessage.getSimpleMessage("CASES_DELETE_NOTARCHIVED_WARNING"));
              }
          }

            // The general confirm prompt is added only when the deletion is not from a folder.
            if (folder == null)
          {
              if (m_studies.length > 1)
            {
                confirmMessage.add(LocalizedMessage.getSimpleMessage("CASES_DELETE_CONFIRM_PLURAL"));
            }
              else
            {
                confirmMessage.add(LocalizedMessage.getSimpleMessage("CASES_DELETE_CONFIRM"));
              }
          }

            wd.setNoDelete(NO_DELETE);
            wd.setConfirmMessages(confirmMessage);
            wd.setTitle(titleMessage);

            wd.setCancelButtonTitle(LocalizedMessage.getSimpleMessage("BUTTON_CANCEL"));
            wd.setConfirmButtonTitle(LocalizedMessage.getSimpleMessage("BUTTON_DELETE"));

            return wd;
        }

        /**
         * Only emits Helper.deprecationWarning; it reads no state and writes none.
         */
        void printHiddenLocks(Session session) throws IOException, SQLException, IMException
        {
            Helper.deprecationWarning();
        }

    }
    //endClass Infos


    public static boolean canUserDelete(Session session, List<String> studyList, String folder)
    {
        // Grants deletion with the Delete right, or with the Scheduling right when
        // OperToolbox.isDeletableOrders accepts the whole list; any non-null folder grants it
        // regardless of rights.
        boolean bDeleteRight = session.getRights().hasRight(PacsRight.Delete);
        boolean bOrderRight = session.getRights().hasRight(PacsRight.Scheduling);
        bDeleteRight =  bDeleteRight || (bOrderRight && OperToolbox.isDeletableOrders(studyList.toArray(new String[0])));

        return bDeleteRight || folder != null;
    }


    public static Infos getDeleteInfos (Session session, List<String> studyList) throws SQLException, IOException, IMException
    {
        // The hover table holds three messages keyed by the same ids used in getStudiesTable, each
        // with its localized text.
        HoverTable hoverTable = new HoverTable
        (
            "delHover",
            new HoverTable.Position(HoverTable.OffsetType.ABSOLUTE, 50, HoverTable.OffsetType.ELEMENT_BOTTOMRIGHT, 5)
        );
        hoverTable.add(new HoverTable.Message
                       ("DELETE_ERROR_CANT_DELETE",
                        "warning",
                        "Error",
                        LocalizedMessage.getSimpleMessage("CASES_DELETE_ERROR_CANT_DELETE")
                        )
            );
        hoverTable.add(new HoverTable.Message
              ("DELETE_CONFIRM_NOT_ARCHIVED",
               "warning",
               "Error",
               LocalizedMessage.getSimpleMessage("CASES_DELETE_CONFIRM_NOT_ARCHIVED")
               )
            );
        hoverTable.add(new HoverTable.Message
              ("DELETE_WARNING_HAVE_LINKS",
               "warning",
               "Warning",
               LocalizedMessage.getSimpleMessage("CASES_DELETE_WARNING_HAVE_LINKS")
               )
            );

        // checkStudies runs here, so the returned Infos already holds locks and is ready for
        // getStudiesTable.
        Infos infos = new Infos(hoverTable, studyList.toArray(new String[0]));
        infos.checkStudies(session);
        return infos;
    }

    /**
     * Example: A flagged immediate and keepReport, B keepReport, C neither. A is removed from the
     * other groups and deleted in the immediate call, B is deleted with the "!report" rule, and C
     * is deleted plainly, so each study is passed to exactly one delete call.
     */
    public String deleteStudies(Session session, DeleteStudyParams dsp) throws EPException
    {
        Defs casesDefs = new Defs(session);
        boolean isDeleteForced = dsp.isForceDelete();
        List<String> studyList = new ArrayList<String>();
        List<String> studyKeepReportList = new ArrayList<String>();
        List<String> studyImmediateList = new ArrayList<String>();

        for(Map.Entry<String, DeleteStudyParams.Record> entry : dsp.getStudies().entrySet())
        {
            studyList.add(entry.getKey());
            if(entry.getValue().immediate)
            {
                studyImmediateList.add(entry.getKey());
            }
            if(entry.getValue().keepReport)
            {
                studyKeepReportList.add(entry.getKey());
            }
        }

        String[] parKeepReports = studyKeepReportList.toArray(new String[0]);
        String[] parInvalidates = studyImmediateList.toArray(new String[0]);

        Vector<String> rules = null;
        Vector <String> studies = new Vector<String>(studyList);
        Vector <String> keepReportStudies = null;


        if (parKeepReports != null && (parKeepReports.length > 0))
        {
            keepReportStudies = new Vector<String>(Arrays.asList(parKeepReports));
        }

        if (parInvalidates != null && (parInvalidates.length > 0))
        {
            for (int i= 0; i < parInvalidates.length; i++)
            {
                studies.remove (parInvalidates[i]);
                if (keepReportStudies != null)
                    keepReportStudies.remove (parInvalidates[i]);
            }

            try
            {
                 // The immediate call passes the session user id and true as the last flag; the
                 // other two calls pass casesDefs.getUser() and false.
                 StudyToolbox.deleteStudies(
                  session,
                  parInvalidates,
                  session.getUser().getUserId(),
                  isDeleteForced,
                  null,
                  true
                  );

            }
            catch(IMException | SQLException e)
            {
                // A failure ends the method with an EPException; groups deleted before it stay
                // deleted and later groups are not attempted.
                e.printStackTrace();
                throw new EPException(e);
            }

        }

        if (keepReportStudies != null && !keepReportStudies.isEmpty())
        {
            rules = new Vector<String>();
            // The "!report" rule goes only with the keep-report group, and those studies are
            // removed from the plain list so they are not deleted a second time.
            rules.add ("!report");

            for (Iterator<String> iter = keepReportStudies.iterator(); iter.hasNext();)
                studies.remove (iter.next());

            try
            {
                  StudyToolbox.deleteStudies(
                  session,
                  (keepReportStudies == null)? null : keepReportStudies.toArray(new String[keepReportStudies.size()]),
                  casesDefs.getUser(),
                  isDeleteForced,
                  (rules == null)? null : rules.toArray(new String[rules.size()]),
                  false
                  );
            }
            catch(IMException | SQLException e)
            {
                e.printStackTrace();
                throw new EPException(e);
            }

        }

        if (!studies.isEmpty())
        {
            try
            {
                StudyToolbox.deleteStudies(
                session,
                studies.toArray(new String[0]),
                casesDefs.getUser(),
                isDeleteForced,
                null,
                false
                );
            }
            catch(IMException | SQLException e)
            {
                e.printStackTrace();
                throw new EPException(e);
            }
        }

        String message = null;
        String messageID = "CASES_DELETE_REMOVED_FROM_WL";
        // The plural message is chosen when more than one study was requested, counting every
        // group.
        if (studyList.size() > 1)
            messageID += "_PLURAL";
        message = LocalizedMessage.getSimpleMessage(messageID);
        return message;

    }

}
