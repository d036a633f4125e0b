package mellevex.scheduler;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.dotcom.DotcomConfig;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.DBLDSEntry;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LDSRecord;
import mellevex.layout.datasource.pointer.FieldInstancePointer;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.types.IMType;
import mellevex.types.enumeration.IMTypeos;
import mellevex.util.CreateTaskFile;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;
import mellevex.util.OperLogEntry;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class SchedulerInterface
{
  /**
   * This starts at the epoch-like initial value until setNewAdminVersion is called. It is a plain
   * static field with no synchronization.
   */
  private static String m_adminVersion = "19700101_000000";

  /** Set one single field in form data. Arguments must not be null. */
  public static void setColumn(Map<String[], String[]> formData, String tableName, String rowID, String colID, String value)
  {
    // The array key uses identity equality, so putting the same table, row and column twice adds a
    // second entry rather than replacing the first.
    String[] colDesc = {tableName, rowID, colID};
    String[] valueDesc = {"", value};
    formData.put(colDesc, valueDesc);
  }

  /** A map of table colids to log colids. The log colids must have a counterpart in the log table.
      This is only used for fillLogFieldsWithSimpleData that uses simple methods described in that function.
      @param layoutType the layout type of return properties are to be retrieved
      @return a map of table colids to log colids
   */
  public static Properties getColidsToLog(String layoutType)
  {
    Properties colids = new Properties();
    //what fileds to log?
    if (layoutType.equals("pacsStudyEdit") || layoutType.equals("pacsStudy"))
    {
      colids.setProperty("PANM", "0LLP");
      colids.setProperty("MODY", "0LMO");
      colids.setProperty("SYUI", "SYUI");
      colids.setProperty("PAID", "0LPD");
      colids.setProperty("SYDT", "0LSD");
      colids.setProperty("ACCN", "0LLA");
      colids.setProperty("DSCR", "0LDS");
      colids.setProperty("BDYP", "0LBP");
      colids.setProperty("SCHD", "0LSS");
      colids.setProperty("SCSD", "0LSE");
      colids.setProperty("REAS", "0LRE");
    }
    return colids;
  }


  /** Add log fields if they can be found from data source data, complementary to getColidsToLog method.
      @param ds the data source to read the values from
      @param tableName the table to get data form
      @param layoutType the layout type of return properties are to be retrieved
      @param logFields the fields to log - at least log table colids should be added already. but may be extended
  */
  public static void fillLogFieldsWithSimpleData(Session session, DBLayoutDataSource ds, String tableName, String layoutType, Properties logFields)
  {
    // Note that logFields can be non-empty prior to this call
    Properties colidpairs = getColidsToLog(layoutType);
    // Only the study layout types produce pairs; for any other layout the map is empty and
    // logFields is left unchanged.
    Enumeration<?> keys = colidpairs.keys();
    while (keys.hasMoreElements())
    {
      String tableColid = (String)(keys.nextElement());
      String logColid = colidpairs.getProperty(tableColid);
      // Mapped log colids that the caller already filled are skipped, so caller values take
      // precedence over values read from the data source.
      if (logColid == null || "".equals(logColid) || logFields.getProperty(logColid) != null)
        continue;

      String value = ds.getValue(new FieldPointer(tableName, tableColid));
      if (value != null)
        logFields.setProperty(logColid, value);
    }
  }

  /** Not supported any more: the full variant only writes an error to the log.
     @param session
     @param orderID the order we connect this log entry to
     @param logFields the fields to log
   */
  public static void makeLogFieldsFromOrder(Session session, String orderID, Properties logFields)
  {
    makeLogFieldsFromOrder(session, orderID, logFields, null, null, null);
  }

  public static void makeLogFieldsFromOrder(Session session, String orderID, Properties logFields, String reason, String state)
  {
    makeLogFieldsFromOrder(session, orderID, logFields, null, reason, state);
  }

  public static void makeLogFieldsFromOrder(Session session, String orderID, Properties logFields, DBLayoutDataSource dataSource)
  {
    makeLogFieldsFromOrder(session, orderID, logFields, dataSource, null, null);
  }

  public static void makeLogFieldsFromOrder(Session session, String orderID, Properties logFields, String reason)
  {
    makeLogFieldsFromOrder(session, orderID, logFields, null, reason, null);
  }

  public static void makeLogFieldsFromOrder(Session session, String orderID, Properties logFields, DBLayoutDataSource dataSource, String reason, String state)
  {
    Helper.ERRORLOG("SchedulerInterface.makeLogFieldsFromOrder called!!");
  }


  public static void makeLogFieldsFromPatient(Session session, String patientID, Properties logFields)
  {
    makeLogFieldsFromPatient(session, patientID, logFields, null);
  }

  public static void makeLogFieldsFromPatient(Session session, String patientID, Properties logFields, DBLayoutDataSource dataSource)
  {
    Helper.ERRORLOG("SchedulerInterface.makeLogFieldsFromPatient called!!");
  }

  public static void makeLogFieldsFromFacility(Session session, String facilityID, Properties logFields)
  {
    makeLogFieldsFromFacility(session, facilityID, logFields, null);
  }

  public static void makeLogFieldsFromFacility(Session session, String facilityID, Properties logFields, DBLayoutDataSource dataSource)
  {
    Helper.ERRORLOG("SchedulerInterface.makeLogFieldsFromFacility called!!");
  }

  public static void makeLogFieldsFromProcedure(Session session, String procedureID, Properties logFields)
  {
    makeLogFieldsFromProcedure(session, procedureID, logFields, null);
  }

  public static void makeLogFieldsFromProcedure(Session session, String procedureID, Properties logFields, DBLayoutDataSource dataSource)
  {
    Helper.ERRORLOG("SchedulerInterface.makeLogFieldsFromProcedure called!!");
  }

  public static void makeLogFieldsFromInsurer(Session session, String insurerID, Properties logFields)
  {
    makeLogFieldsFromInsurer(session, insurerID, logFields, null);
  }

  public static void makeLogFieldsFromInsurer(Session session, String InsurerID, Properties logFields, DBLayoutDataSource dataSource)
  {
    Helper.ERRORLOG("SchedulerInterface.makeLogFieldsFromInsurer called!!");
  }

  public static void makeLogFieldsFromICD9(Session session, String ID, Properties logFields)
  {
    makeLogFieldsFromICD9(session, ID, logFields, null);
  }

  public static void makeLogFieldsFromICD9(Session session, String ICD9ID, Properties logFields, DBLayoutDataSource dataSource)
  {
    Helper.ERRORLOG("SchedulerInterface.makeLogFieldsFromICD9 called!!");
  }

  public static void makeLogFieldsFromReferrer(Session session, String ReferrerID, Properties logFields)
  {
    makeLogFieldsFromReferrer(session, ReferrerID, logFields, null);
  }

  public static void makeLogFieldsFromReferrer(Session session, String referrerID, Properties logFields, DBLayoutDataSource dataSource)
  {
    Helper.ERRORLOG("SchedulerInterface.makeLogFieldsFromReferrer called!!");
  }

  public static void makeLogFieldsFromDevice(Session session, String DeviceID, Properties logFields)
  {
    makeLogFieldsFromDevice(session, DeviceID, logFields, null);
  }

  public static void makeLogFieldsFromDevice(Session session, String deviceID, Properties logFields, DBLayoutDataSource dataSource)
  {
    Helper.ERRORLOG("SchedulerInterface.makeLogFieldsFromDevice called!!");
  }

  public static void makeLogFieldsFromUser(Session session, String userID, Properties logFields)
  {
    makeLogFieldsFromUser(session, userID, logFields, null);
  }

  public static void makeLogFieldsFromUser(Session session, String userID, Properties logFields, DBLayoutDataSource dataSource)
  {
    logFields.setProperty("0LTA", "User");
  }

  public static void makeLogFieldsFromLocation(Session session, String locationID, Properties logFields)
  {
    makeLogFieldsFromLocation(session, locationID, logFields, null);
  }

  public static void makeLogFieldsFromLocation(Session session, String locationID, Properties logFields, DBLayoutDataSource dataSource)
  {
    String locationTable = IMEnvBase.getEnv("LOCATIONTBL");

    // An explicit locationID takes precedence; the data source is read only when no ID is passed.
    if (locationID == null && dataSource != null)
      locationID = dataSource.getValue(new FieldPointer(locationTable, "LOID"));
    // IDs starting with "newRecId" are left out of the log, but the level 0LTA is still set.
    if (locationID != null && !locationID.startsWith("newRecId"))
      logFields.setProperty("0LLI", locationID);
    logFields.setProperty("0LTA", "Location");
  }

  public static void makeLogFieldsFromDoctype(Session session, String DoctypeID, Properties logFields)
  {
    makeLogFieldsFromDoctype(session, DoctypeID, logFields, null);
  }

  public static void makeLogFieldsFromDoctype(Session session, String DoctypeID, Properties logFields, DBLayoutDataSource dataSource)
  {
    String DoctypeTable = IMEnvBase.getEnv("DOCTYPETBL");
    // As with locations, the data source is consulted only when no ID is given.
    if (DoctypeID == null && dataSource != null)
      DoctypeID = dataSource.getValue(new FieldPointer(DoctypeTable, "DTID"));
    if (DoctypeID != null)
      logFields.setProperty("0LYI", DoctypeID);
    logFields.setProperty("0LTA", OperLogEntry.LEVEL.DOCTYPE.getName());
  }

  /** Acctually add a fill record to log table. Now it is only sumply adding a record to the given table.
      @param session
      @param fields the log fields to send
   */
  public static void logIntoTable(Session session, Properties fields)
  {
    String logTable = IMEnvBase.getEnv("SCHEDULERLOGTBL");
    String trackerTable = IMEnvBase.getEnv("JOBTRACKERTBL");
    String IDName = "0LID";
    //create dataSource
    Helper.DEBUG("Logintotable fields:" + Helper.toString(fields));
    // The data source is keyed on 0LID and joined to the tracker table so that one entry can
    // commit both records.
    DBLayoutDataSource ds = new DBLayoutDataSource(session, null, logTable, IDName, null, "schLog");
    ds.addJoinTable(logTable, trackerTable);
    // add new records
    DBLDSEntry entry = new DBLDSEntry(ds);
    LDSRecord logRec = entry.addRecord(logTable, null);
    LDSRecord trackerRec = null;
    // pass field set field by field
    Enumeration<?> eFields = fields.propertyNames();
    while (eFields.hasMoreElements())
    {
      String colid = (String)(eFields.nextElement());
      String value = fields.getProperty(colid);
      if (value != null)
      {
        // A colid whose field manager lists the tracker table goes into one shared tracker record
        // linked to the log record. All other colids go into the log record, so a single commit
        // writes both tables.
        Set<String> tables = IMBaseFieldManagerImpl.staticGetTableNames(colid);
        if (tables.contains(trackerTable))
        {
          // The tracker record is created lazily, so no tracker row is added when no field belongs
          // to the tracker table.
          if (trackerRec == null)
            trackerRec = entry.addRecord(trackerTable, logRec);
          trackerRec.setValue(colid, value);
        }
        else
          logRec.setValue(colid, value);
      }
    }

    // revise log event date
    GregorianCalendar cal = new GregorianCalendar();
    // The event date is always overwritten with the current time, even if the caller supplied
    // 0LED.
    logRec.setValue("0LED", Helper.calcDayTimeStr(cal));

    // if no user is given it will mean as PACS
    if (fields.getProperty("0LUI") == null)
    {
      if (session != null)
        logRec.setValue("0LUI", session.getProfileUser().getUserId());
      else
        logRec.setValue("0LUI", "PACS");
    }

    // revise log type to info if not given
    if (fields.getProperty("0LTY") == null)
      logRec.setValue("0LTY", "INFO");

    // Insert the log site for the current profile if possible.
    String selfID = DotcomConfig.selfId();
    if (selfID != null)
    {
      logRec.setValue("0LLS", selfID);
    }

    // commit into database the logTable AND the tracker
    try
    {
      entry.commit();
    }
    catch (Exception exc)
    {
      Helper.defaultCatch(exc);
    }

    // call the callbacks
    String level = fields.getProperty("0LTA");
    String action = fields.getProperty("0LAC");
    Helper.DEBUG("callback: level:" + level + " action:" + action);
    // Callbacks fire only for study-level entries that have an action. Every active registry row
    // for that action queues one CALLBACK_HOOK task.
    if (action == null)
      return;
    if (!(OperLogEntry.LEVEL.STUDY.getName().equals(level)))
      return;
    try
    {
      // getting the required callback(s)
      String query = "select CBNAME from " + IMEnvBase.getEnv("CALLBACKREGISTRYTBL") +
                     " natural left join " + IMEnvBase.getEnv("CALLBACKURLTBL") +
                     " where LOGACTION=? AND ACTIVE='yes'";
      Helper.DEBUG("callback: query:" + query);
      try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, action);
          ResultSet rs = sps.executeQuery())
      {
        while (rs.next())
        {
          // create the task
          String callback = rs.getString("CBNAME");
          // The callback name comes from the registry table and is wrapped in double quotes inside
          // the task command line.
          String command = Helper.convertPathForJavaTask(IMEnvBase.getEnv("CASES_HOME")) + ".CallbackTask -c \"" + callback + "\"";
          CreateTaskFile.createTask("CALLBACK_HOOK", command);
          Helper.DEBUG("callback: " + callback + " command:" + command);
        }
      }
    }
    catch (SQLException sqlEx)
    {
      Helper.ERRORLOG("Exception:" + Helper.throwable2String(sqlEx));
    }
  }


  //making query to join all connected tables

  public static void joinAll(Session session, DBLayoutDataSource ds)
  {
    //get environment for connection
    String orderTable = IMEnvBase.getEnv("SCHEDULERORDERTBL");
    String patientTable = IMEnvBase.getEnv("SCHEDULERPATIENTTBL");
    String devprocTable = IMEnvBase.getEnv("SCHEDULERDEVPROCTBL");
    String deviceTable = IMEnvBase.getEnv("SCHEDULERDEVICETBL");
    String procedureTable = IMEnvBase.getEnv("SCHEDULERPROCEDURETBL");
    String facilityTable = IMEnvBase.getEnv("SCHEDULERFACILITYTBL");
    String orderreferrerTable = IMEnvBase.getEnv("SCHEDULERORDERREFERRERTBL");
    String referrerTable = IMEnvBase.getEnv("SCHEDULERREFERRERTBL");
    String patientinsurerTable = IMEnvBase.getEnv("SCHEDULERPATIENTINSURERTBL");
    String insurerTable = IMEnvBase.getEnv("SCHEDULERINSURERTBL");
    String orderinsurerTable = IMEnvBase.getEnv("SCHEDULERORDERINSURERTBL");
    String interTable = IMEnvBase.getEnv("SCHEDULERINTERTBL");
    String ICD9Table = IMEnvBase.getEnv("SCHEDULERICD9TBL");

    ds.addJoinTable(orderTable, patientTable, "0PAI");
    ds.addJoinTable(orderTable, devprocTable, "0EID");
    ds.addJoinTable(devprocTable, deviceTable, "0DID");
    ds.addJoinTable(orderTable, procedureTable, "0HID");
    ds.addJoinTable(deviceTable, facilityTable, "0FID");
    ds.addJoinTable(orderTable, orderreferrerTable, "0YID");
    ds.addJoinTable(orderreferrerTable, referrerTable, "0XID");
    ds.addJoinTable(orderTable, orderinsurerTable, "0QID");
    ds.addJoinTable(patientTable, patientinsurerTable, "0BID");
    ds.addJoinTable(patientinsurerTable, insurerTable, "0IID");
    ds.addJoinTable(procedureTable, interTable, "0RID");
    ds.addJoinTable(orderTable, ICD9Table, "09ID");
  }

  /** Change state in the orderTable with the given ID.
      target states are given in normal table colids. foreign keys refer to dummy attributes,
      that are eminantly the different ID attributes.
      @param orderID the ID to look for - preferably, there is only one (only one will be cheged then)
      @param fields the fields to edit. New values will be set, old values will get to log related information.
      @return true if there was one order updated (meaning success)
   */

  public static boolean orderChangeState(String orderID, Properties fields)
  {
    if (orderID == null)
      return false;
    // found
    TableBrokerFacade tb = (TableBrokerFacade)(Connector.getInstance().get(TableBrokerFacade.Caller));
    boolean found = false;

    // contruct query
    String table = IMEnvBase.getEnv("SCHEDULERORDERTBL");
    String IDdbName = tb.getDbName("0ZID");
    // These two lookups discard their results; only the ID column name is used to build the
    // queries below.
    tb.getDbName("0ZST");
    tb.getDbName("0ZCS");

    String state = fields.getProperty("0ZST");
    String query = "select * from " + table + " where " + IDdbName + " = ?";

    try
    {
      // Every row matching the ID triggers its own log entry and an update that again targets all
      // rows with that ID, so duplicate IDs cause repeated logging and repeated updates of the
      // same rows.
      try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, orderID);ResultSet rs = sps.executeQuery())
      {
        // found one or more order
        while (rs.next())
        {
          // create log entry record
          Properties logFields = new Properties();
          logFields.setProperty("0LAC", "PACSStateChange");
          logFields.setProperty("0LIN", IMTypeos.getDisplayedValue(state));
          // makeLogFieldsFromOrder only writes an error line, so the log entry holds just the
          // action and state text set above.
          makeLogFieldsFromOrder(null, orderID, logFields, null, state);
          logIntoTable(null, logFields);


          // update current order
          String update = "update " + table + " set ";
          String update2 = "";

          // set modification time if not set
          if (fields.getProperty("0ZMT") == null)
            fields.setProperty("0ZMT", Helper.calcDayTimeStr(new GregorianCalendar()));

          Enumeration<?> el = fields.keys();
          while (el.hasMoreElements())
          {
            String colid = (String)(el.nextElement());
            String value = fields.getProperty(colid);
            Helper.DEBUG("PACSSTATECHANGE colid:" + colid + " ,value:" + value);
            // change state value
            if ("0ZST".equals(colid))
              value = state;
            if (value != null)
              update2 += IMType.createSQLUpdateCommandFromColid(colid, value);
          }
          if (update2.length() > 0)
          {
            // The fragments built by IMType.createSQLUpdateCommandFromColid are joined into
            // update2, and the first character is dropped here. Changing that fragment format
            // would break this substring step.
            update2 = update2.substring(1);
            update += update2 + " where " + IDdbName + " = ?";
            Helper.DEBUG("PACSSTATECHANGE update:" + update);
            int rownum = EPDBConnector.executeCachedUpdate(update, orderID);
            if (rownum > 0)
              found = true;
          }
        }
      }
    }
    catch (Throwable th)
    {
      // Any failure, including SQL errors from the update, is rethrown unchecked with the stack
      // trace as its message. Callers get no false return in that case.
      throw new RuntimeException(Helper.throwable2String(th));
    }
    return found;
  }

  /** delete a record with a record
      @param orderID the ID to look for - preferably, there is only one (only one will be cheged then)
      @return true if there was one order updated (meaning success)
   */
  public static boolean orderDelete(String orderID)
  {
    if (orderID == null)
      return false;
    // found
    TableBrokerFacade tb = (TableBrokerFacade)(Connector.getInstance().get(TableBrokerFacade.Caller));
    boolean found = false;
    // contruct query
    String table = IMEnvBase.getEnv("SCHEDULERORDERTBL");
    String IDdbName = tb.getDbName("0ZID");
    String query = "select * from " + table + " where " + IDdbName + " = ?";

    try
    {
      try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, orderID);
          ResultSet rs = sps.executeQuery())
      {
        // found one or more order
        String deletedField = table + "_D";

        // One log entry and one soft-delete update happen per matching row. found becomes true if
        // any update hit a row.
        while (rs.next())
        {
          // create log entry record
          Properties logFields = new Properties();
          logFields.setProperty("0LAC", "PACSDelete");
          makeLogFieldsFromOrder(null, orderID, logFields);
          logIntoTable(null, logFields);


          // update current order
          String update = "update " + table + " set " + deletedField + "='yes' where " + IDdbName + " = ?";
          int rownum = EPDBConnector.executeCachedUpdate(update, orderID);
          if (rownum > 0)
            found = true;
        }
      }
    }
    catch (Throwable th)
    {
      throw new RuntimeException(Helper.throwable2String(th));
    }
    return found;
  }

  /** looks for orders with the given accession number
      @param accNo the accession number to select.
      @param session the session auth. object
      @param sendOrders not used
      @return list of found order IDs, or null if no accession number is given
   */
  public static List<String> getExistingOrders(String accNo, Session session, boolean sendOrders)
  {
    // A null or blank accession number gives null, while a search with no hits gives an empty
    // list, so callers must handle both.
    if (accNo == null || "".equals(accNo.trim()))
      return null;

    TableBrokerFacade tb = (TableBrokerFacade)(Connector.getInstance().get(TableBrokerFacade.Caller));
    List<String> foundIDs = new ArrayList<String>();

    // contruct query
    String table = IMEnvBase.getEnv("SCHEDULERORDERTBL");
    String accNodbName = tb.getDbName("0ZAN");
    String IDdbName = tb.getDbName("0ZID");
    String deleteddbName = tb.getDbName("0ZDL");

    // Only rows whose deleted column holds exactly 'no' are returned.
    String query = "select * from " + table + " where " + accNodbName + " = ? AND " + deleteddbName + " = 'no'";

    try
    {
      try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, accNo);
          ResultSet rs = sps.executeQuery())
      {
        // found one or more order
        while (rs.next())
        {
          String orderID = rs.getString(IDdbName);
          if (orderID != null)
          {
            foundIDs.add(orderID);
          }
        }
      }
    }
    catch (Throwable th)
    {
      throw new RuntimeException(Helper.throwable2String(th));
    }
    return foundIDs;
  }

  /** Set the admin version to the current time, marking a new version
      of the system (meaning new DB / indexes)
   */
  public static void setNewAdminVersion()
  {
    m_adminVersion = Helper.calcDayTimeStr(new GregorianCalendar());
  }

  /** Get the current version of the system (meaning DB / indexes)
      @return admin version string in the format of yyyyMMdd_hhmmss
   */
  public static String getAdminVersion()
  {
    return m_adminVersion;
  }

  /** get label for an object to be displayed in the cases interface. The label text is
      looked up as a localized message made of the action and the object label.
      @param label the label for the object
      @param oper label-specific string, identifying different actions.
      @return a html string describing the view, or an empty string for no or "Print" operation
   */
  public static String putLabel(String label, String oper) throws IOException
  {
    // A null or "Print" operation yields no header at all. Any operation not matched below falls
    // back to EDIT.
    if (oper == null || "Print".equals(oper))
      return "";
    String action = "EDIT";
    if ("View".equals(oper) || "Cancel".equals(oper))
      action = oper.toUpperCase();
    else if (oper != null && oper.startsWith("New"))
      action = "NEW";
    else if (oper != null && oper.startsWith("CheckIn"))
      action = "CHECKIN";
    else if (oper != null && oper.startsWith("CheckOut"))
      action = "CHECKOUT";
    String html = "<table border=\"0\" cellpadding=\"10\" cellspacing=\"0\" width=\"100%\">" +
                  "<tbody>" +
                  "<tr><td class=BgShadow><font size=\"4\">&nbsp;&nbsp;" +
                  LocalizedMessage.getSimpleMessage(action + "_" + label.replace(" ", "_").toUpperCase()) +
                  "</font><br></td></tr></table>";
    return html;
  }

  /** delete record with the given ID.
      Currently it works only on one table updating a field: one that should carry value
      "yes" to indicate logical deletion (that is to mark record for further actual)
      @param tableName the table name
      @param IDFieldName the column describing ID of the record
      @param ID the id of the record that will be deleted
      @return true if the record was found
   */
  public static boolean deleteRecord(String tableName, String IDFieldName, String ID)
  {
    TableBrokerFacade tb = (TableBrokerFacade)(Connector.getInstance().get(TableBrokerFacade.Caller));
    try
    {
      String rowIDName = tb.getDbName(IDFieldName);
      // As in orderDelete, the flag column is the table name plus "_D". On a SQL error this
      // returns false, just as it does when no row matched.
      String deletedName = tableName + "_D";
      String update = "update " + tableName + " set " + deletedName + " = 'yes' where " + rowIDName + " = ?";
      int rownum = EPDBConnector.executeCachedUpdate(update, ID);
      // return if the update had effect
      return rownum > 0;
    }
    catch (SQLException th)
    {
      Helper.defaultCatch(th);
    }
    return false;
  }


  /** return with the device procedure id.
      @param deviceID the deviceID in device procedure table
      @param procID procedure ID in device procedure table
      @return device procedure ID or null if not exists
   */
  public static String getDeviceProcedureID(String deviceID, String procID)
  {
    try
    {
      TableBrokerFacade tb = (TableBrokerFacade)(Connector.getInstance().get(TableBrokerFacade.Caller));


      // contruct query
      String table = IMEnvBase.getEnv("SCHEDULERDEVPROCTBL");
      String IDdbName = tb.getDbName("0EID");
      String deviceIDdbName = tb.getDbName("0EDI");
      String procIDdbName = tb.getDbName("0EPI");
      String query = "select * from " + table + " where " + deviceIDdbName + " = ? AND " + procIDdbName + " = ?";
      Helper.DEBUG("getDeviceProcedureID", "query: " + query);

      try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, deviceID, procID);ResultSet rs = sps.executeQuery())
      {
        // Only the first matching row is used when several device/procedure pairs share the same
        // IDs.
        if (rs.next())
        {
          return rs.getString(IDdbName);
        }
      }
      // not found device procedure
      return null;
    }
    catch (Throwable th)
    {
      throw new RuntimeException(Helper.throwable2String(th));
    }
  }


  /**
   * return whether the record with the given ID is referenced by other tables. The referencing tables
   * are given in the tables list Method may not be perfectly safe as some records with obsolete referencing
   * record may be returned as well (for example old sites remaining in patient table after patient has been moved twice).
   * @param IDfieldDbName field to join referencing tables
   * @param IDValue value of ID to be searched for
   * @param tables (the join of the tables in the given list)
   * @return true if referencing record exists. false otherwise
   */
  public static boolean isReferenced(String IDfieldDbName, String IDValue, List<String> tables)
  {
    String query = "select * from ";
    boolean first = true;
    // The tables are chained with natural joins in list order, so they must share column names.
    // For example, [A, B] gives "select * from A natural join B where ...".
    for (Iterator<String> i = tables.iterator(); i.hasNext();)
    {
      String table = i.next();
      if (first)
        first = false;
      else
        query += " natural join ";
      query += table;
    }
    query += " where " + IDfieldDbName + " = ?";
    try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, IDValue);ResultSet rs = sps.executeQuery())
    {
      boolean retval = rs.next();
      return retval;
    }
    catch (Throwable th)
    {
      Helper.DEBUG("SchedulerInterface.isReferenced EXCEPTION: ", Helper.throwable2String(th));
    }
    return false;
  }


  /** Define all attributes that has been changed into the log fields. Attributes that:
      shall be logged, but not changed will not be cluttered into the fields.
      @param changedFIPs the field of DS that has been changed
      @param logFields the field prepared (initially probably empty) for logging. A property "0LIN" will be set
      with information about the changes, preferably in the form
      "Changed fields: Annotaion, Old value : sd, New value: asd..,"
      @param entry set of touched tables with record IDs. May be used to determine the value after editing (in the case of custom/extra fields in the table)
   */
  public static void logChangedFields(Set<FieldInstancePointer> changedFIPs, Properties logFields, DBLDSEntry entry)
  {
    boolean found = false;
    // get special attributes
    TableBrokerFacade tb = (TableBrokerFacade)(Connector.getInstance().get(TableBrokerFacade.Caller));
    String info = "";

    for (Iterator<?> i = changedFIPs.iterator(); i.hasNext(); )
    {
      FieldInstancePointer fip = (FieldInstancePointer)i.next();
      String colid = fip.m_sfieldID;
      if (colid == null) //complex
        continue;

      LDSRecord record = entry.getRecord(fip.m_source.m_stable, fip.m_rowIDs);
      if (record == null)
        continue;
      String fieldValue = record.getCurrentValue(colid, null);
      String oldValue = record.getOldValue(colid, null);
      // A field counts as changed when exactly one side is null or when the values differ. A field
      // that was set and is now null is still listed, but only with its old value.
      if (fieldValue != null || oldValue != null)
      {
        if (oldValue == null || !oldValue.equals(fieldValue))
        {
          if (!found)
            info += "Changed fields: \n";
          else
            info += " \n ";
          info += "Field: ";
          String label = tb.getUiName(colid);
          boolean isInternal = IMBaseFieldManagerImpl.INTERNALFIELDS.contains(colid);
          if (label == null)
            info += "Unknown ";
          else
            info += label + " ";
          // For internal fields only the label is written, never the values.
          if (oldValue != null && (!isInternal))
            info += ", Old Value: " + oldValue + " ";
          if (fieldValue != null && (!isInternal))
            info += ", New Value: " + fieldValue + " ";
          found = true;
        }
      }
    }
    // 0LIN is always overwritten, and with an empty string when nothing changed.
    logFields.setProperty("0LIN", info);
  }


 /** get the number of distinct scheduled orders in the date interval
     @param fromDate the first date included in the interval
      @param toDate the last date in the interval
      @return orders number in the interval
      */
  public static int getOrderNum(String fromDate, String toDate)
  {
   TableBrokerFacade tb = (TableBrokerFacade)(Connector.getInstance().get(TableBrokerFacade.Caller));
   String tableName = IMEnvBase.getEnv("SCHEDULERLOGTBL");
   int num = 0;

   // The distinct order IDs are counted from log rows with level Order and action Schedule, so one
   // order scheduled several times counts once. The bounds compare as strings in the
   // yyyyMMdd_hhmmss form.
   String query = "select count(distinct(" + tb.getDbName("0LOI") + "))"
       + " from " + tableName
       +" where " + tb.getDbName("0LTA") + "='Order' AND " + tb.getDbName("0LAC") + "='Schedule'"
       +" AND LOGEVENTDATE >=? AND LOGEVENTDATE <=?";
   try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, fromDate, toDate);ResultSet rs = sps.executeQuery())
   {
     if (rs.next())
     {
       num = rs.getInt(1);
     }
   }
   catch (SQLException e)
   {
     // On a SQL error the count is logged and 0 is returned, which looks the same as an empty
     // interval.
     Helper.ERRORLOG("getCreatedOrders", "ERROR: " + Helper.throwable2String(e));
   }
   return num;
 }


  /** add a number of seconds to a datetime string.
      @param dt the datetime string in the format of yyyyMMdd_hhmmss
      @param n the number of seconds to add
      @return the date and time in yyyyMMdd_hhmmss format
   */
  public static String addToDateTime(String dt, int n)
  {
    // Add n seconds to dt
    GregorianCalendar calStart = Helper.getCalendarFromDate(dt);
    // Overflow rolls into the larger fields. For example, adding 90 seconds to 20240101_235930
    // gives 20240102_000100, and a negative n moves backward.
    calStart.add(Calendar.SECOND, n);
    return Helper.calcDayTimeStr(calStart);
  }
}
