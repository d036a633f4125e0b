/*
 * Maintains document-type records and their per-group and per-user access rows. saveDoctype builds
 * or loads a layout data-source entry, writes the root row and reconciles the child rows, commits,
 * logs an event and proliferates the entry to PCB peers; deleteDoctype follows the same log,
 * change and proliferate path. getDoctypeEditData reverses saveDoctype, reading the same columns
 * back into a DoctypeEditData along with option lists from config files, the hub list and the user
 * manager's groups. validateDoctype and checkUnique query the doctype table directly to report
 * clashing IDs or names, and the remaining helpers look up a single ID or list all doctypes.
 */
package mellevex.jsputil;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.doctype.AccessData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.doctype.AccessStaticData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.doctype.DoctypeEditData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.doctype.ValidateDoctypeParamKey;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.ServiceContainer;
import com.calretro.rmisubstitute.RmiPeerType;

import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.dotcom.proliferate.ProliferateEntry;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.DBLDSEntry;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.LDSRecord;
import mellevex.scheduler.SchedulerInterface;
import mellevex.types.enumeration.IMTypebe;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

public class DoctypeToolbox {
  /**
   * Tag passed as the first argument of every LogToFileEvent built by deleteDoctype and
   * saveDoctype.
   */
  private static final String LOG_IDENTIFICATION = "DocType";

  /**
   * Outcome of checkUnique, read through its package-visible fields by validateDoctype; isDeleted
   * only carries meaning when isUnique is false, since the unique result is always built with
   * isDeleted false.
   */
  public static class CheckResult {
    boolean isUnique;
    boolean isDeleted;

    public boolean isUnique() {
      return isUnique;
    }

    public void setUnique(boolean isUnique) {
      this.isUnique = isUnique;
    }

    public boolean isDeleted() {
      return isDeleted;
    }

    public void setDeleted(boolean isDeleted) {
      this.isDeleted = isDeleted;
    }

    public CheckResult(boolean isUnique, boolean isDeleted) {
      this.isUnique = isUnique;
      this.isDeleted = isDeleted;
    }
  }

  /**
   * Logs the deletion, removes the doctype row through SchedulerInterface, then builds an entry
   * for docID and proliferates it to PCB peers; any exception from these calls propagates to the
   * caller.
   */
  public static void deleteDoctype(Session is, String docID) throws Exception {

    String userid = is.getUser().getUserId();

    LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION,
            EventType.DELETE_DOCTYPE, userid, is.getSessionId());
    String userDocID = getDoctypeIDFromInnerID(docID);
    event.setInformation(LocalizedMessage.getCompoundMessage("DOCTYPE_DELETED",
            new Format[]{null, null}, new Object[]{userid, userDocID}, false));

    LogToolbox.sendEvent(event);

    SchedulerInterface.deleteRecord(IMEnvBase.getEnv("DOCTYPETBL"), "DTID", docID);

    DBLayoutDataSource dblds = EntryLayoutFactory.getDefaultDBLDS("Doctype");
    DBLDSEntry entry = new DBLDSEntry(dblds);
    dblds.setEntry(entry);

    // The entry is initialised from docID and passed to ProliferateEntry, so proliferateOnly sends
    // it to PCB peers after the local delete.
    entry.initFromExisting(docID);

    ProliferateEntry pro = new ProliferateEntry(entry, RmiPeerType.PCB);
    pro.proliferateOnly(is);

  }

  /**
   * Sets column colid to value in every row of table, except, when exceptID is non-null, the row
   * whose IDcolid equals exceptID. Column codes are mapped to database names; value and exceptID
   * are bound as parameters. For example, ("T","DTQD","no","DTID","42") runs "update T set
   * <DTQD>=? where <DTID> != ?" with "no" and "42". SQLExceptions are logged and swallowed, so the
   * caller is not told about a failure.
   */
  public static void setEachRecordsValue(String table, String colid, String value, String IDcolid,
                                         String exceptID) {
    String command = "update " + table + " set " + IMBaseFieldManagerImpl.staticGetDbName(colid) +
            "=?";
    if (exceptID != null) {
      command += " where " + IMBaseFieldManagerImpl.staticGetDbName(IDcolid) + " != ?";
    }
    try {
      Helper.DEBUG("setEachRecordsValue update:" + command);
      PreparedStatement st = IMEnv.getDB().prepareStatement(command);
      st.setString(1, value);
      if (exceptID != null) {
        st.setString(2, exceptID);
      }
      st.execute();
    } catch (SQLException e) {
      Helper.ERRORLOG("SQL Exception, command:" + command + " Exception:" + Helper.throwable2String(e));
    }
  }

  /**
   * With add true a new root record is created; otherwise the existing record docID is loaded and
   * overwritten. DTUI, DTNA and DTBE are written only when non-null, so an edit keeps their stored
   * values, while every other root column is always overwritten from doctypeEditData.
   */
  public static void saveDoctype(Session is, String docID, DoctypeEditData doctypeEditData, boolean add) throws Exception {
    String doctypeTable = IMEnvBase.getEnv("DOCTYPETBL");
    String docTypeUserTbl = IMEnvBase.getEnv("DOCTYPEUSERTBL");
    String docTypeGroupTbl = IMEnvBase.getEnv("DOCTYPEGROUPTBL");
    String IDName = "DTID";

    DBLayoutDataSource ds = new DBLayoutDataSource(is, null, doctypeTable, IDName, null,
            "Doctype");
    // The group and user tables are joined to the doctype table so that their rows appear as
    // children of the root record and can be added or removed through the same entry.
    ds.addJoinTable(doctypeTable, docTypeGroupTbl);
    ds.addJoinTable(doctypeTable, docTypeUserTbl);

    DBLDSEntry entry = new DBLDSEntry(ds);
    ds.setEntry(entry);
    LDSRecord dtRec;
    if (add) {
      dtRec = entry.addRecord(doctypeTable, null);
    } else {
      entry.initFromExisting(docID);
      dtRec = entry.getRootRecord();
    }

    if (doctypeEditData.getUserDoctypeID() != null) {
      dtRec.setValue("DTUI", doctypeEditData.getUserDoctypeID());
    }

    if (doctypeEditData.getName() != null) {
      dtRec.setValue("DTNA", doctypeEditData.getName());
    }

    if (doctypeEditData.getBehaviour() != null) {
      dtRec.setValue("DTBE", doctypeEditData.getBehaviour());
    }

    // Series start is stored as its decimal string, e.g. 100 becomes "100"; getDoctypeEditData
    // parses it back.
    dtRec.setValue("DTSN", "" + doctypeEditData.getSeriesStart());
    dtRec.setValue("DTQD", doctypeEditData.isDefaultWLScan() ? "yes" : "no");
    dtRec.setValue("DTQU", doctypeEditData.isDefaultWLUpload() ? "yes" : "no");

    if (doctypeEditData.isDefaultWLScan()) {
      setEachRecordsValue(doctypeTable, "DTQD", "no", "DTID", docID);
    }
    if (doctypeEditData.isDefaultWLUpload()) {
      setEachRecordsValue(doctypeTable, "DTQU", "no", "DTID", docID);
    }

    // The five access flags are stored as ACCESS YES/NO labels, not "yes"/"no"; getDoctypeEditData
    // compares against the same labels.
    dtRec.setValue("DTA1", doctypeEditData.isAccessSystemTech() ?
            AttachmentManager.ACCESS.YES.getLabel() : AttachmentManager.ACCESS.NO.getLabel());
    dtRec.setValue("DTA3", doctypeEditData.isAccessSystemReport() ?
            AttachmentManager.ACCESS.YES.getLabel() : AttachmentManager.ACCESS.NO.getLabel());
    dtRec.setValue("DTA4", doctypeEditData.isAccessSystemThumbnail() ?
            AttachmentManager.ACCESS.YES.getLabel() : AttachmentManager.ACCESS.NO.getLabel());
    dtRec.setValue("DTA5", doctypeEditData.isAccessSystemPatient() ?
            AttachmentManager.ACCESS.YES.getLabel() : AttachmentManager.ACCESS.NO.getLabel());
    dtRec.setValue("DTA8", doctypeEditData.isAccessSystemWebViewer() ?
            AttachmentManager.ACCESS.YES.getLabel() : AttachmentManager.ACCESS.NO.getLabel());

    dtRec.setValue("DTME", doctypeEditData.isModalityEditable() ? "yes" : "no");
    dtRec.setValue("DTMD", doctypeEditData.getModality());

    dtRec.setValue("DTSE", doctypeEditData.isStudyDateEditable() ? "yes" : "no");
    dtRec.setValue("DTSD", doctypeEditData.getStudyDate());


    dtRec.setValue("DTTE", doctypeEditData.isTargetHUBEditable() ? "yes" : "no");
    dtRec.setValue("DTTD", doctypeEditData.getTargetHUB());


    TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

    // A null group array leaves existing group rows untouched. On add, one child row is created
    // per entry; on edit the stored rows are reconciled with the array.
    AccessData[] ga = doctypeEditData.getGroupAccessData();
    if (ga == null) {
      Helper.DEBUG("getGroupAccessData is null");
    } else {
      if (add) {
        for (int i = 0; i < ga.length; i++) {
          Helper.DEBUG("getGroupAccessData found! ");
          Helper.DEBUG("getGroupAccessData " + ga[i].getid());
          Helper.DEBUG("getGroupAccessData " + (ga[i].isAccessSystemPatient() ? "yes" : "no"));
          Helper.DEBUG("getGroupAccessData " + (ga[i].isAccessSystemReport() ? "yes" : "no"));
          Helper.DEBUG("getGroupAccessData " + (ga[i].isAccessSystemTech() ? "yes" : "no"));
          Helper.DEBUG("getGroupAccessData " + (ga[i].isAccessSystemThumbnail() ? "yes" : "no"));
          Helper.DEBUG("getGroupAccessData " + (ga[i].isAccessSystemWebViewer() ? "yes" : "no"));
          LDSRecord dtGroupRec = entry.addRecord(docTypeGroupTbl, dtRec);
          dtGroupRec.setValue("DGNA", ga[i].getid());
          setGroupAccessValues(dtGroupRec, ga[i]);
        }
      } else {
        // Each stored row is matched by its DGNA value against the incoming ids: matches are
        // updated in place and dropped from toAdd, unmatched rows are marked for removal, and
        // whatever is left in toAdd becomes a new row. For example, stored A,B and incoming B,C
        // update B, remove A and add C. If the incoming array repeats an id, the inner loop stops
        // at the first match, so the duplicate stays in toAdd and gets its own row.
        List<LDSRecord> groupRecs = dtRec.getChildList(docTypeGroupTbl);
        List<LDSRecord> toRemove = new ArrayList<LDSRecord>();
        ArrayList<AccessData> toAdd = new ArrayList<AccessData>(Arrays.asList(ga));
        int r = 0;
        for (r = 0; r < groupRecs.size(); r++) {
          LDSRecord gr = groupRecs.get(r);
          String recId = gr.getCurrentValue("DGNA", "");
          boolean found = false;
          for (int i = 0; i < ga.length; i++) {
            if (recId.equals(ga[i].getid())) {
              found = true;
              setGroupAccessValues(gr, ga[i]);
              toAdd.remove(ga[i]);
              break;
            }
          }
          if (!found) {
            toRemove.add(gr);
          }
        }
        // Removals are applied only after the scan over groupRecs is complete, using each record's
        // m_rowID.
        for (int j = 0; j < toRemove.size(); j++) {
          LDSRecord rec = toRemove.get(j);
          entry.removeRecord(docTypeGroupTbl, rec.m_rowID);
        }
        for (int j = 0; j < toAdd.size(); j++) {
          LDSRecord dtGroupRec = entry.addRecord(docTypeGroupTbl, dtRec);
          dtGroupRec.setValue("DGNA", toAdd.get(j).getid());
          setGroupAccessValues(dtGroupRec, toAdd.get(j));
        }
      }
    }
    // User access rows are reconciled exactly like group rows, keyed on DUNA and written by
    // setUserAccessValues.
    AccessData[] ua = doctypeEditData.getUserAccessData();
    if (ua == null) {
      Helper.DEBUG("getUserAccessData is null");
    } else {
      if (add) {
        for (int i = 0; i < ua.length; i++) {
          LDSRecord dtUserRec = entry.addRecord(docTypeUserTbl, dtRec);
          dtUserRec.setValue("DUNA", ua[i].getid());
          setUserAccessValues(dtUserRec, ua[i]);
        }
      } else {
        List<LDSRecord> userRecs = dtRec.getChildList(docTypeUserTbl);
        List<LDSRecord> toRemove = new ArrayList<LDSRecord>();
        ArrayList<AccessData> toAdd = new ArrayList<AccessData>(Arrays.asList(ua));
        int r = 0;
        for (r = 0; r < userRecs.size(); r++) {
          LDSRecord gr = userRecs.get(r);
          String recId = gr.getCurrentValue("DUNA", "");
          boolean found = false;
          for (int i = 0; i < ua.length; i++) {
            if (recId.equals(ua[i].getid())) {
              found = true;
              setUserAccessValues(gr, ua[i]);
              toAdd.remove(ua[i]);
              break;
            }
          }
          if (!found) {
            toRemove.add(gr);
          }
        }
        for (int j = 0; j < toRemove.size(); j++) {
          LDSRecord rec = toRemove.get(j);
          entry.removeRecord(docTypeUserTbl, rec.m_rowID);
        }
        for (int j = 0; j < toAdd.size(); j++) {
          LDSRecord dtUserRec = entry.addRecord(docTypeUserTbl, dtRec);
          dtUserRec.setValue("DUNA", toAdd.get(j).getid());
          setUserAccessValues(dtUserRec, toAdd.get(j));
        }
      }
    }

    // Root and child changes are written together here. If commit throws, the method exits before
    // logging or proliferating, so neither happens for a failed save.
    entry.commit();

    String userid = is.getUser().getUserId();

    LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION,
            add ? EventType.ADD_DOCTYPE : EventType.EDIT_DOCTYPE, userid, is.getSessionId());
    // The message uses the user doctype ID from the edit data, which is null on an edit that did
    // not supply it.
    event.setInformation(LocalizedMessage.getCompoundMessage(add ? "DOCTYPE_CREATED" : "DOCTYPE_EDITED",
            new Format[]{null, null}, new Object[]{userid, doctypeEditData.getUserDoctypeID()}, false));

    LogToolbox.sendEvent(event);

    // proliferate changes
    ProliferateEntry pro = new ProliferateEntry(entry, RmiPeerType.PCB);
    pro.proliferateOnly(is);
  }

  /**
   * Writes the five group access flags as ACCESS labels into DGAC, DGA3, DGA4, DGA5 and DGA8;
   * getDoctypeEditData reads the same columns, so both must change together.
   */
  private static void setGroupAccessValues(LDSRecord record, AccessData acc) {
    record.setValue("DGAC", acc.isAccessSystemTech() ?
            AttachmentManager.ACCESS.YES.getLabel() : AttachmentManager.ACCESS.NO.getLabel());
    record.setValue("DGA3", acc.isAccessSystemReport() ?
            AttachmentManager.ACCESS.YES.getLabel() : AttachmentManager.ACCESS.NO.getLabel());
    record.setValue("DGA4", acc.isAccessSystemThumbnail() ?
            AttachmentManager.ACCESS.YES.getLabel() : AttachmentManager.ACCESS.NO.getLabel());
    record.setValue("DGA5", acc.isAccessSystemPatient() ?
            AttachmentManager.ACCESS.YES.getLabel() : AttachmentManager.ACCESS.NO.getLabel());
    record.setValue("DGA8", acc.isAccessSystemWebViewer() ?
            AttachmentManager.ACCESS.YES.getLabel() : AttachmentManager.ACCESS.NO.getLabel());
  }

  /**
   * Same as setGroupAccessValues for user rows, using DUA1, DUA3, DUA4, DUA5 and DUA8.
   */
  private static void setUserAccessValues(LDSRecord record, AccessData acc) {
    record.setValue("DUA1", acc.isAccessSystemTech() ?
            AttachmentManager.ACCESS.YES.getLabel() : AttachmentManager.ACCESS.NO.getLabel());
    record.setValue("DUA3", acc.isAccessSystemReport() ?
            AttachmentManager.ACCESS.YES.getLabel() : AttachmentManager.ACCESS.NO.getLabel());
    record.setValue("DUA4", acc.isAccessSystemThumbnail() ?
            AttachmentManager.ACCESS.YES.getLabel() : AttachmentManager.ACCESS.NO.getLabel());
    record.setValue("DUA5", acc.isAccessSystemPatient() ?
            AttachmentManager.ACCESS.YES.getLabel() : AttachmentManager.ACCESS.NO.getLabel());
    record.setValue("DUA8", acc.isAccessSystemWebViewer() ?
            AttachmentManager.ACCESS.YES.getLabel() : AttachmentManager.ACCESS.NO.getLabel());
  }

  /**
   * Always fills the option lists (behaviour values, modality and study-date lines, hubs, group
   * IDs). Only when doctypeId is non-null does it also load the stored record, so null yields data
   * for a new, empty form.
   */
  public static DoctypeEditData getDoctypeEditData(Session is, String doctypeId) throws Exception {

    IMEnvBase.getEnv("DOCTYPETBL");
    String docTypeUserTbl = IMEnvBase.getEnv("DOCTYPEUSERTBL");
    String docTypeGroupTbl = IMEnvBase.getEnv("DOCTYPEGROUPTBL");

    DoctypeEditData ret = new DoctypeEditData();

    ret.setBehavValues(IMTypebe.values);
    ret.setModalityValues(getFileContent("DTMD.lst"));
    ret.setStudyDateValues(getFileContent("DTSD.lst"));
    // getHUBList can return null, which is then passed on unchanged as the target HUB values.
    ret.setTargetHUBValues(getHUBList());
    List<Group> groups = ServiceContainer.getUserManager().getAllGroups(is.getEnvelope());
    String[] groupvec = new String[groups.size()];
    for (int i = 0; i < groups.size(); i++) {
      String id = groups.get(i).getId();
      // A group with a null ID is listed as an empty string, so the array length always equals the
      // group count.
      groupvec[i] = id != null ? id : "";
    }
    AccessStaticData stGroup = new AccessStaticData();
    stGroup.setIdValues(groupvec);
    ret.setGroupAccessStaticData(stGroup);

    if (doctypeId != null) {

      DBLayoutDataSource dblds = EntryLayoutFactory.getDefaultDBLDS("Doctype");
      DBLDSEntry entry = new DBLDSEntry(dblds);
      dblds.setEntry(entry);
      entry.initFromExisting(doctypeId);
      LDSRecord dtRec = entry.getRootRecord();
      ret.setUserDoctypeID(dtRec.getCurrentValue("DTUI", ""));
      ret.setName(dtRec.getCurrentValue("DTNA", ""));
      ret.setBehaviour(dtRec.getCurrentValue("DTBE", ""));
      // An empty or non-numeric DTSN leaves series start at 0 and logs the raw value; for example
      // "" throws NumberFormatException and yields 0.
      int ss = 0;
      try {
        ss = Integer.parseInt(dtRec.getCurrentValue("DTSN", ""));
      } catch (NumberFormatException e) {
        Helper.DEBUG("couldn't parse doctype SeriesStart:" + dtRec.getCurrentValue("DTSN", ""));
      }
      ret.setSeriesStart(ss);
      // A missing value falls back to "no" or the NO label, so absent flags read as false.
      ret.setDefaultWLScan("yes".equals(dtRec.getCurrentValue("DTQD", "no")));
      ret.setDefaultWLUpload("yes".equals(dtRec.getCurrentValue("DTQU", "no")));
      ret.setAccessSystemTech(AttachmentManager.ACCESS.YES.getLabel().equals(
              dtRec.getCurrentValue("DTA1", AttachmentManager.ACCESS.NO.getLabel())));
      ret.setAccessSystemReport(AttachmentManager.ACCESS.YES.getLabel().equals(
              dtRec.getCurrentValue("DTA3", AttachmentManager.ACCESS.NO.getLabel())));
      ret.setAccessSystemThumbnail(AttachmentManager.ACCESS.YES.getLabel().equals(
              dtRec.getCurrentValue("DTA4", AttachmentManager.ACCESS.NO.getLabel())));
      ret.setAccessSystemPatient(AttachmentManager.ACCESS.YES.getLabel().equals(
              dtRec.getCurrentValue("DTA5", AttachmentManager.ACCESS.NO.getLabel())));
      ret.setAccessSystemWebViewer(AttachmentManager.ACCESS.YES.getLabel().equals(
              dtRec.getCurrentValue("DTA8", AttachmentManager.ACCESS.NO.getLabel())));

      ret.setModalityEditable("yes".equals(dtRec.getCurrentValue("DTME", "no")));
      // These defaults apply only when the stored column has no value.
      ret.setModality(dtRec.getCurrentValue("DTMD", "CR"));
      ret.setStudyDateEditable("yes".equals(dtRec.getCurrentValue("DTSE", "no")));
      ret.setStudyDate(dtRec.getCurrentValue("DTSD", "Empty"));
      ret.setTargetHUBEditable("yes".equals(dtRec.getCurrentValue("DTTE", "no")));
      ret.setTargetHUB(dtRec.getCurrentValue("DTTD", ""));

      // Child rows are converted back into AccessData in stored order, reading the columns written
      // by setGroupAccessValues and setUserAccessValues.
      List<LDSRecord> groupRecs = dtRec.getChildList(docTypeGroupTbl);
      List<AccessData> groupAccess = new ArrayList<AccessData>();

      for (int i = 0; i < groupRecs.size(); i++) {
        LDSRecord gr = groupRecs.get(i);
        AccessData gracc = new AccessData();
        gracc.setid(gr.getCurrentValue("DGNA", ""));
        gracc.setAccessSystemTech(AttachmentManager.ACCESS.YES.getLabel().equals(
                gr.getCurrentValue("DGAC", AttachmentManager.ACCESS.NO.getLabel())));
        gracc.setAccessSystemReport(AttachmentManager.ACCESS.YES.getLabel().equals(
                gr.getCurrentValue("DGA3", AttachmentManager.ACCESS.NO.getLabel())));
        gracc.setAccessSystemThumbnail(AttachmentManager.ACCESS.YES.getLabel().equals(
                gr.getCurrentValue("DGA4", AttachmentManager.ACCESS.NO.getLabel())));
        gracc.setAccessSystemPatient(AttachmentManager.ACCESS.YES.getLabel().equals(
                gr.getCurrentValue("DGA5", AttachmentManager.ACCESS.NO.getLabel())));
        gracc.setAccessSystemWebViewer(AttachmentManager.ACCESS.YES.getLabel().equals(
                gr.getCurrentValue("DGA8", AttachmentManager.ACCESS.NO.getLabel())));
        Helper.DEBUG("added to group access (name):" + gracc.getid());
        groupAccess.add(gracc);
      }
      ret.setGroupAccessData(groupAccess.toArray(new AccessData[groupAccess.size()]));

      List<LDSRecord> userRecs = dtRec.getChildList(docTypeUserTbl);
      List<AccessData> userAccess = new ArrayList<AccessData>();
      for (int i = 0; i < userRecs.size(); i++) {
        LDSRecord gr = userRecs.get(i);
        AccessData gracc = new AccessData();
        gracc.setid(gr.getCurrentValue("DUNA", ""));
        gracc.setAccessSystemTech(AttachmentManager.ACCESS.YES.getLabel().equals(
                gr.getCurrentValue("DUA1", AttachmentManager.ACCESS.NO.getLabel())));
        gracc.setAccessSystemReport(AttachmentManager.ACCESS.YES.getLabel().equals(
                gr.getCurrentValue("DUA3", AttachmentManager.ACCESS.NO.getLabel())));
        gracc.setAccessSystemThumbnail(AttachmentManager.ACCESS.YES.getLabel().equals(
                gr.getCurrentValue("DUA4", AttachmentManager.ACCESS.NO.getLabel())));
        gracc.setAccessSystemPatient(AttachmentManager.ACCESS.YES.getLabel().equals(
                gr.getCurrentValue("DUA5", AttachmentManager.ACCESS.NO.getLabel())));
        gracc.setAccessSystemWebViewer(AttachmentManager.ACCESS.YES.getLabel().equals(
                gr.getCurrentValue("DUA8", AttachmentManager.ACCESS.NO.getLabel())));
        Helper.DEBUG("added to user access (name):" + gracc.getid());
        userAccess.add(gracc);
      }
      ret.setUserAccessData(userAccess.toArray(new AccessData[userAccess.size()]));


    }
    return ret;

  }

  /**
   * Returns null unless this device is configured and isDbOnly; in that case it returns the hubs
   * configured for its own ID, sorted case-insensitively. Callers must accept null.
   */
  public static String[] getHUBList() throws IMException {
    String[] hubList = null;
    DotcomDevice selfDevice = DotcomConfig.selfDevice();
    if (selfDevice != null
            && selfDevice.isDbOnly()) {
      hubList = Helper.sortCaseInSensitive(DotcomConfig.getConfig().getHubs(
              selfDevice.getId(), selfDevice.getId()).toArray(new String[0]));
    }
    return hubList;
  }

  /**
   * Reads CLASSES_HOME/mellevex/types/config/<confFile> as UTF-8 and returns one entry per line.
   * StringTokenizer yields no empty tokens, so blank lines are dropped: "CR\n\nMR\n" gives
   * ["CR","MR"]. A carriage return before "\n" stays in the entry. If the read returns null, the
   * result is an empty array.
   */
  public static String[] getFileContent(String confFile) throws IMException {
    List<String> list = new Vector<String>();

    String content = Helper.readTextFileUTF8(IMEnvBase
            .getEnv("CLASSES_HOME")
            + "/mellevex/types/config/" + confFile);
    Helper.DEBUG("content for " + confFile + " is:" + content);
    if (content != null) {
      StringTokenizer st = new StringTokenizer(content, "\n");
      while (st.hasMoreTokens()) {
        list.add(st.nextToken());
      }
    }
    return list.toArray(new String[list.size()]);
  }

  /**
   * Same reading and splitting as getFileContent, returned as the mutable list rather than an
   * array.
   */
  public static List<String> getFileContentList(String confFile)
          throws IMException {
    List<String> list = new Vector<String>();

    String content = Helper.readTextFileUTF8(IMEnvBase
            .getEnv("CLASSES_HOME")
            + "/mellevex/types/config/" + confFile);
    Helper.DEBUG("content for " + confFile + " is:" + content);
    if (content != null) {
      StringTokenizer st = new StringTokenizer(content, "\n");
      while (st.hasMoreTokens()) {
        list.add(st.nextToken());
      }
    }
    return list;
  }

  /**
   * Returns a map from ValidateDoctypeParamKey names to the offending value; an empty map means
   * both checks passed. Passing docID excludes this doctype's own row, so an unchanged ID or name
   * does not clash with itself when editing. Each field adds at most one key, the _DELETED variant
   * when the clashing row is marked deleted.
   */
  public static Map<String, String> validateDoctype(Session is, String docID, DoctypeEditData doctypeEditData) {
    Map<String, String> errors = new HashMap<String, String>();
    //unique DoctypeID
    CheckResult cr = checkUnique("DTUI", doctypeEditData.getUserDoctypeID(), "DTID", docID);
    if (!cr.isUnique) {
      if (cr.isDeleted) {
        errors.put(ValidateDoctypeParamKey.UNIQUE_DOCTYPEID_DELETED.toString(), doctypeEditData
                .getUserDoctypeID());
      } else {
        errors.put(ValidateDoctypeParamKey.UNIQUE_DOCTYPEID.toString(), doctypeEditData
                .getUserDoctypeID());
      }
    }
    //unique Name
    cr = checkUnique("DTNA", doctypeEditData.getName(), "DTID", docID);
    if (!cr.isUnique) {
      if (cr.isDeleted) {
        errors.put(ValidateDoctypeParamKey.UNIQUE_NAME_DELETED.toString(), doctypeEditData
                .getName());
      } else {
        errors
                .put(ValidateDoctypeParamKey.UNIQUE_NAME.toString(), doctypeEditData.getName());
      }
    }
    return errors;
  }

  /**
   * Looks for a doctype row whose collidingColid equals actValue and, when IDvalue is non-null,
   * whose IDcolid differs from it. Only the first matching row is examined, and its Doctype_D
   * column being "yes" sets isDeleted. Any Throwable is handed to Helper.defaultCatch and
   * execution falls through to the unique result, so a failed query reports the value as unique.
   */
  public static CheckResult checkUnique(String collidingColid, String actValue, String IDcolid, String IDvalue) {
    try {
      TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
      Statement st = IMEnv.getDB().createStatement();

      String query = "select * from " + IMEnvBase.getEnv("DOCTYPETBL") + " where " +
              tb.getDbName(collidingColid) + " = '" + Helper.sqlEncode(actValue) + "'";
      if (IDvalue != null) {
        query += " AND " + tb.getDbName(IDcolid) + " != '" + Helper.sqlEncode(IDvalue) + "'";
      }
      Helper.DEBUG("checkUnique", "query:" + query);
      ResultSet rs = st.executeQuery(query);
      if (rs.next()) {
        boolean isDeleted = "yes".equals(rs.getString("Doctype_D"));
        return new CheckResult(false, isDeleted);
      }
    } catch (Throwable th) {
      Helper.defaultCatch(th);
    }
    return new CheckResult(true, false);
  }


  /**
   * Maps an inner DTID to its DTUI value with a parameterised query. If several rows match, the
   * last one read wins; no match or an SQLException yields null.
   */
  public static String getDoctypeIDFromInnerID(String inner) {
    String id = null;
    TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
    try {
      String idName = tb.getDbName("DTUI");
      String query = "select " + idName + " from " + IMEnvBase.getEnv("DOCTYPETBL") + " where " + tb.getDbName("DTID") + "=?";

      Helper.DEBUG("getDoctypeIDFromInnerID", "query: " + query);

      PreparedStatement st = IMEnv.getDB().prepareStatement(query);
      st.setString(1, inner);
      ResultSet rs = st.executeQuery();
      while (rs.next()) {
        id = rs.getString(idName);
      }
      st.close();
    } catch (SQLException e) {
      Helper.ERRORLOG("MySQL EXCEPTION:" + Helper.throwable2String(e));
    }

    return id;
  }

  /**
   * Builds a map from DTUI to DTNA over the whole doctype table, sorted by natural string order of
   * the ID. Rows with a null ID or name are skipped, and a repeated ID keeps the name of the last
   * row read. On any error the entries collected so far are returned.
   */
  public static TreeMap<String, String> getAllDoctypes() {
    TreeMap<String, String> ret = new TreeMap<String, String>();
    try {
      Statement st = IMEnv.getDB().createStatement();

      String query = "select * from " + IMEnvBase.getEnv("DOCTYPETBL");

      ResultSet rs = st.executeQuery(query);
      while (rs.next()) {
        String id = rs.getString(IMBaseFieldManagerImpl.staticGetDbName("DTUI"));
        String name = rs.getString(IMBaseFieldManagerImpl.staticGetDbName("DTNA"));
        if (id != null && name != null) {
          ret.put(id, name);
        }
      }
    } catch (Throwable th) {
      Helper.defaultCatch(th);
    }
    return ret;
  }

}
