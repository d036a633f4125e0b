/*
 * Collects one study's rows from two database tables into a flat Properties message and sends it
 * to the parent server over a remote call, with a per-study lock around the work. syncQuery drives
 * the flow: it takes the lock, builds the table data with makePrp, adds the forced,
 * number-of-sources and auto-retrieve entries, reads pending study events, and then calls
 * sendPrpToHost, which treats any reply other than "OK" as a failure. The static startTask and
 * runTask entry points act only when the parent is configured as database-only. runTask first
 * tries the synchronization in-process and falls back to queueing a child task through startTask.
 */
package mellevex.dotcom;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.rmisubstitute.RMIException;
import com.calretro.rmisubstitute.call.singlestudy.SyncStudyCall;

import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.meta.Meta;
import mellevex.taskd.IMScriptContext;
import mellevex.types.date.IMTypeDt;
import mellevex.types.date.TimeStamp;
import mellevex.util.DeviceConfig;
import mellevex.util.Helper;
import mellevex.util.LockMgr;
import mellevex.util.StudyEventList;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class StudySynchronizer {

  /**
   * Each entry is "table:uniqueColumn" and makePrp splits it on the colon. Array order sets the
   * numeric suffix of the property keys, so Dcstudy is table 0 and Dcreport is table 1.
   */
  public final static String[] TableNameWithUniqAttr = {"Dcstudy:FOLDER","Dcreport:SOPIUID"};
  public static final String VERSION_V8 = "v8";

  public static final String VERSION_72 = "72";

  /**
   * Static, so all instances share it and two syncs of the same study wait on each other;
   * m_timeout is that wait in milliseconds and is reread by calcTimeout before every lock attempt.
   */
  static LockMgr lm = new LockMgr();
  static int m_timeout = 1000;

  /**
   * Resolved once per instance; the constructor reads this device's configuration only to get the
   * time zone used for timestamp columns.
   */
  String m_parent = DotcomConfig.selfParent();

  String m_study;
  Properties m_props;
  boolean m_isForced;
  boolean m_isStudyForced;
  String m_timeZone;
  StudyEventList m_notificationEvents;

  /**
   * Reads SyncStudyTimeout from dotcom.cfg in the CONF directory, with "1000" as the default; a
   * parse failure or any other error keeps whatever value m_timeout already had.
   */
  static void calcTimeout(){
    try{
      int timeout = Integer.parseInt(IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/dotcom.cfg", "SyncStudyTimeout", "1000"));
      m_timeout = timeout;
    }catch(Throwable t){}
  }

  /**
   * Only stores the flags and looks up the time zone; no query or remote call happens until
   * syncQuery.
   */
  public StudySynchronizer(String study, boolean isForced, boolean isStudyForced) throws IMException{
    m_study = study;

    m_isForced = isForced;
    m_isStudyForced = isStudyForced;
    m_notificationEvents = new StudyEventList(m_study, null);

    DeviceConfig dc = new DeviceConfig(m_parent, false);
    m_timeZone = dc.getTimeZone();
    Helper.DEBUG("StudySynchronizer", "TimeZone of parent ("+m_parent+") device is :"+m_timeZone);
  }

  /**
   * Converts the events that getPassEvents returns for the parent and "syncstudy" into Properties,
   * then sends them together with m_props, so makePrp must already have run. Any reply that is not
   * exactly "OK", including null, becomes an IMException.
   */
  private void sendPrpToHost(Session s, IMScriptContext isc) throws SQLException, IOException, IMException, ClassNotFoundException, RMIException{

    List<StudyEvent> events = m_notificationEvents.getPassEvents(DotcomConfig.selfParent(), "syncstudy");
    ArrayList<Properties> eventprps = new ArrayList<>();
    for(StudyEvent event:events){
      eventprps.add(StudyEventList.toProperties(event));
    }

    String res = RMISubstitute.invokeThere(RMISubstitute.createContext(s), DotcomConfig.selfParent(), new SyncStudyCall(m_props, eventprps, isc.toRmiSC()));
    Helper.DEBUG("new studysynchronizer runs, result:"+res);
    if(!"OK".equals(res)){
      throw new IMException("Database Only server failed: "+res);
    }
  }

  /**
   * Builds m_props from scratch. For each table it stores cTableName<n>, cTableRows<n>,
   * cUniqAttr<n> and cFields<n>, the comma-joined columns without ID. It also stores cValues<n>,
   * one line per row, and cUniqValues<n>, one unique-column value per line, and finally sets
   * cNumTables. For example, a Dcstudy row with string FOLDER "A1" and integer NUMSRC 2 becomes
   * the line "'A1',2".
   */
  private void makePrp() throws SQLException, IMException {
    m_props = new Properties();
    m_props.setProperty("cServerVersion", VERSION_V8);
    m_props.setProperty("cStudy", m_study);

    int numTables=0;
    for(int n=0; n<TableNameWithUniqAttr.length; n++){
      String tableName = TableNameWithUniqAttr[n].split(":")[0];
      String uniqAttr  = TableNameWithUniqAttr[n].split(":")[1];

      boolean send = true;

      //STYIUID in Dcstudy, SRCSTUDY in Dcreport
      String studyDB = "Dcreport".equals(tableName) ? "SRCSTUDY" : "STYIUID";
      if(send){
          int rowcount = 0;
          StringBuffer allvalues = new StringBuffer(1024); //for current table, for cValues<tabnum>
          StringBuffer uniqValues = new StringBuffer(2048); //for current table, for cUniqValues<tabnum>
          StringBuffer fields = new StringBuffer(1024); //cFields<tabnum>

          String query = "select * from " + tableName + " where " + studyDB + " = ?";
          Helper.DEBUG("StudySynchronizer Sending Query: " + query);
          try(SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, m_study);
              ResultSet rs = sps.executeQuery()){

              ResultSetMetaData metaData = rs.getMetaData();
              int columnCount = metaData.getColumnCount();

              // -1 means "no such column", so no column index matches it and nothing is skipped or
              // forced.
              int idcolumn = -1;
              int dirtycolumn = -1;
              for (int i = 1; i <= columnCount; i++) {
                String columnName = metaData.getColumnName(i);
                if (columnName.equals("DIRTY")){
                  dirtycolumn = i;
                }
                // ID columns are not sent
                if (columnName.equals("ID") || columnName.equals(tableName + "ID"))
                  idcolumn=i;
                else
                  fields.append(",").append(columnName);
              }

              // Within a row, values follow the order of cFields. NULL becomes the bare word null,
              // strings are quoted after sqlEncode, timestamps are shifted to the parent time zone
              // and written in canonic form, and all other values are appended as returned by
              // getString.
              while(rs.next()){
                StringBuffer values = new StringBuffer(1024);
                for (int i = 1; i <= columnCount; i++) {
                  if(i!=idcolumn){
                    String value = rs.getString(i);
                    // DIRTY is sent as 1 whatever is stored. wasNull below still reflects the
                    // database read, so a NULL DIRTY is still sent as null.
                    if(i==dirtycolumn){
                      value = "1";
                    }

                    if (rs.wasNull())
                      values.append(",null");
                    else if(metaData.getColumnClassName(i).equals("java.lang.String"))
                      values.append(",'").append(Helper.sqlEncode(value)).append("'");
                    else if(metaData.getColumnType(i) == java.sql.Types.TIMESTAMP){
                        TimeStamp ts = new TimeStamp(value);
                        if(m_timeZone != null) {
                          ts.convertTo(m_timeZone);
                        }
                        IMTypeDt tm = new IMTypeDt();
                        tm.convertSQL(value);
                        values.append(",'").append(ts.getCanonic(false)).append("'");
                    }
                    else {
                      values.append(",").append(value);
                    }

                  }
                }
                // The unique column is read by name for the same row, so line k of cUniqValues
                // always pairs with line k of cValues.
                uniqValues.append("\n").append(rs.getString(uniqAttr));
                // substring(1) drops the leading comma of the row; the leading newline of the
                // whole buffer is dropped when the property is stored.
                allvalues.append("\n").append(values.toString().substring(1));
                rowcount++;
              }
          }

          //Now let's record the table data
          Helper.DEBUG("StudySynchronizer fields: " + fields.toString().substring(1));
          m_props.setProperty("cTableName" + numTables, tableName);
          m_props.setProperty("cTableRows" + numTables, ""+rowcount);
          m_props.setProperty("cUniqAttr" + numTables, uniqAttr);
          m_props.setProperty("cFields" + numTables, fields.toString().substring(1));
          // With zero rows the buffers are empty and substring(1) would throw, so empty strings
          // are stored instead.
          if(rowcount>0) {
            Helper.DEBUG("StudySynchronizer Uniqvalues: " + uniqValues.toString().substring(1));
            Helper.DEBUG("StudySynchronizer values: " + allvalues.toString().substring(1));
            m_props.setProperty("cUniqValues" + numTables, uniqValues.toString().substring(1));
            m_props.setProperty("cValues" + numTables, allvalues.toString().substring(1));
          }
          else {
            m_props.setProperty("cUniqValues" + numTables, "");
            m_props.setProperty("cValues" + numTables, "");
          }

          numTables++;
      }else
        Helper.DEBUG("Not sending table " + tableName + " for study: "+m_study);
    }

    m_props.setProperty("cNumTables", ""+numTables);
  }

  /**
   * If the lock is not obtained within m_timeout ms, this throws before anything is built or sent.
   * Any exception inside is logged and rethrown as IMException, and the finally block releases the
   * study lock on every path. Event files are cleaned up only after a successful send.
   */
  public void syncQuery(com.calretro.pacs.services.usermanager.client.Session session, IMScriptContext isc) throws SQLException, IMException{
    calcTimeout();
    if(!lm.lock(m_study, m_timeout)){
      throw new IMException("Can't get synchronization lock for study "+m_study+" ["+m_timeout+" ms]");
    }
    try{
      long before = System.currentTimeMillis();
      IMEnv.debugLog("Dotcom::syncQuery()");
      makePrp();

      if(m_isForced) {
        m_props.setProperty("cForced", "yes");
      }

      String numsrc = getNumberOfSources();
      if(numsrc != null){
        m_props.setProperty("cNumSources", numsrc);
      }

      // doAutoRetrieve is a one-shot marker: once its presence is copied into the message as
      // cAutoRetrieve, the file is deleted so the next sync does not repeat it.
      Meta meta = Meta.getMeta(m_study, false);
      if(meta.exists()){
        File flagFile = new File(meta.getLocation()+"/doAutoRetrieve");
        if(flagFile.exists()){
          m_props.setProperty("cAutoRetrieve", "true");
          flagFile.delete();
        }
      }

      // A failure while reading events is only logged, and the sync continues with whatever events
      // were loaded.
      try {
        m_notificationEvents.setTaskContext(isc);
        m_notificationEvents.read();
      }catch (Exception ex) {
        Helper.ERRORLOG("EXCEPTION: "+Helper.throwable2String(ex));
      }

      sendPrpToHost(session, isc);

      IMEnv.debugLog("Dotcom::syncQuery take: " + (System.currentTimeMillis()-before));

      m_notificationEvents.cleanupFiles();
    }catch(Exception ex){
      Helper.ERRORLOG("StudySynchronizer.syncQuery", "EXCEPTION: "+Helper.throwable2String(ex));
      throw new IMException(ex.toString());
    }finally {
      lm.release(m_study);
    }
  }

  /**
   * Returns NUMSRC from the first matching Dcstudy row, or null when the study has no row, in
   * which case syncQuery leaves cNumSources unset.
   */
  private String getNumberOfSources() throws SQLException {

    String query = "select NUMSRC from Dcstudy where STYIUID = ?";
    try(SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, m_study);
        ResultSet rs = sps.executeQuery()) {

      Helper.DEBUG("getNumberOfSources: " + query + ", m_study="+ m_study);
      if (rs.next()) {
        String numsrc = rs.getString(1);
        Helper.DEBUG("getNumberOfSources numsrc: " + numsrc);
        return numsrc;
      }
    }
    return null;
  }


  public static void startTask(IMScriptContext taskContext, String study, boolean isForced){
    startTask(taskContext, study, isForced, false);
  }

  public static void startTask(IMScriptContext taskContext, String study, boolean isForced, boolean isStudyForced){
    startTask(taskContext, study, isForced, isStudyForced, null);
  }

  /**
   * Acts only when the parent is database-only. It builds a command from the last path segment of
   * DOTCOM_HOME, e.g. "/opt/x/dotcom", forced, study S1 gives: dotcom.StudySynchronizerTask -f -s
   * "S1". It then queues that command as a STUDY_SYNCHRONIZER child task. A null context is
   * replaced by a new job, and an IMException is only logged.
   */
  public static void startTask(IMScriptContext taskContext, String study, boolean isForced, boolean isStudyForced, String numSources){
    try {
      if(DotcomConfig.isParentDbOnly()){
        String dotcomStr = IMEnvBase.getEnv("DOTCOM_HOME");
        int pos = dotcomStr.lastIndexOf('/');
        if(pos != -1){
          dotcomStr = dotcomStr.substring(pos+1);
        }

        StringBuffer command = new StringBuffer();
        command.append(dotcomStr).append(".StudySynchronizerTask");
        if(isForced){
          command.append(" -f");
        }
        if(isStudyForced){
          command.append(" -y");
        }
        command.append(" -s \"").append(study).append("\"");
        if(taskContext == null){
          taskContext = new IMScriptContext(new IMScriptContext.JobInfo(null,"Synchronize study data to worklist server"));
        }
        taskContext.createChildTask("STUDY_SYNCHRONIZER", command.toString());
      }
    } catch (IMException e) {
      IMEnv.debugLog(e.toString());
    }
  }

  public static void runTask(com.calretro.pacs.services.usermanager.client.Session s, IMScriptContext taskContext, String study, boolean isForced){
    runTask(s, taskContext, study, isForced, false);
  }

  /**
   * Returns as soon as the in-process sync succeeds. Any Throwable from it is logged at debug
   * level, and the study is then handed to startTask. When the parent is not database-only,
   * startTask is still called but does nothing.
   */
  public static void runTask(com.calretro.pacs.services.usermanager.client.Session s, IMScriptContext taskContext, String study, boolean isForced, boolean isStudyForced){
    try {
      if(DotcomConfig.isParentDbOnly()){
        try{
          StudySynchronizer synchronizer = new StudySynchronizer(study, isForced, isStudyForced);
          synchronizer.syncQuery(s, taskContext);
          return;
        }catch(Throwable th) {
          Helper.DEBUG("StudySynchronizer.runTask",Helper.throwable2String(th));
        }
      }
    } catch (IMException e) {
      IMEnv.debugLog(e.toString());
    }
    startTask(taskContext, study, isForced, isStudyForced);
  }
}
