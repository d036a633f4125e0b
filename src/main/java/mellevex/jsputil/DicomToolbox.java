package mellevex.jsputil;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomService;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.CoercionMapping;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DataCoercionRules;
import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.calretro.pacs.modules.gwt.types.ToDo;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.MahagoniToolbox;
import com.calretro.pacs.toolbox.UserDirsManager;

import mellevex.exception.IMException;
import mellevex.exception.IMGeneralException;
import mellevex.exception.IMIfaceException;
import mellevex.http.tabs.TabBean;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.taskd.IMNetScript;
import mellevex.util.Coercion;
import mellevex.util.DeviceConfig;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;
import mellevex.util.MultipartRequest;
import mellevex.util.OperLogEntry;
import mellevex.util.Syslog;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.Format;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class DicomToolbox {

  public static int NOTHING                    = 0;
  public static int STORESCPRESTART            = (1 << 0);
  public static int REPORTWORKFLOWCONFIG       = (1 << 1);
  public static int ORDERWORKFLOWCONFIG        = (1 << 2);
  public static int HL7RESTART                 = (1 << 3);
  public static int CHANGECOERCION             = (1 << 4);
  public static int TASKDRESTART               = (1 << 5);
  public static int RECOLLECTDOTCOM            = (1 << 6);
  /**
   * Labels indexed by bit position, for example HL7RESTART is 1 << 3, so its label is element 3.
   * getTodoConfirmForm and getTodoMessages index this array with the bit number, so a new flag
   * needs a new label at the matching index. The messages are resolved once, when the class is
   * initialised.
   */
  public static String [] TODONAMES            = {
                                                     LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_RESTART_SERVER") ,
                                                     LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_RECONFIGURE_REPORT_WORKFLOW") ,
                                                     LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_RECONFIGURE_ORDER_WORKFLOW") ,
                                                     LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_RESTART_HL7") ,
                                                     LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_CHANGE_COERCION"),
                                                     LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_RESTART_TASK_MANAGER") ,
                                                     LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_RECOLLECT_INFO") };

  /**
   * Key read from a device's .cfg file by getDefaultRedirProtocol; the page preselects https only
   * when this key holds exactly "https".
   */
  public static final String DEFAULTREDIRECTPROTOCOL = "defaultRedirectProtocol";

  /**
   * Equals the category value addDeviceIface stores when no p_category parameter is posted.
   */
  public static final String DEFAULTDEVICECATEGORY_WAN = "1";

  /**
   * Category code kept as a string, like the WAN one above, because the CATEGORYID column is
   * written with setString and quoted SQL.
   */
  public static final String DEFAULTDEVICECATEGORY_LAN = "2";

  /**
   * Table names are read from the environment once, at class load, and concatenated straight into
   * the SQL. trgTbl holds the devices (ID, TYPE, HOST, AE and more), servTbl holds DEVICE/SERVICE
   * pairs, and flowTbl holds SOURCE/TARGET/OBJTYPE flow rows.
   */
  static String trgTbl  = IMEnvBase.getEnv("TARGETTBL");
  static String servTbl = IMEnvBase.getEnv("DEVSERVTBL");
  static String flowTbl = IMEnvBase.getEnv("MSGFLOWTBL");
  
  /**
   * Selectors for the two workflow kinds. They are also the keys of m_flowEvents, which is why
   * they are single characters.
   */
  public static final char REPORT = 'r';
  public static final char ORDER  = 'o';
  /**
   * Maps each single-character trigger event stored in the OBJTYPE column to the event name that
   * targetList writes into the interface configuration.
   */
  static Properties m_eventNames  = new Properties();
  static {
    m_eventNames.setProperty("D", "DIMSE_N_REPORT_EVENTS");
    m_eventNames.setProperty("P", "HL7_REPORT_PRELIMINARY");
    m_eventNames.setProperty("F", "HL7_REPORT_APPROVED");
    m_eventNames.setProperty("N", "HL7_ORDER_CREATED");
    m_eventNames.setProperty("U", "HL7_ORDER_UPDATED");
    m_eventNames.setProperty("S", "HL7_ORDER_SCHEDULED");
    m_eventNames.setProperty("H", "HL7_ORDER_CHECKEDIN");
    m_eventNames.setProperty("I", "HL7_ORDER_INPROGRESS");
    m_eventNames.setProperty("M", "HL7_ORDER_COMPLETED");
    m_eventNames.setProperty("C", "HL7_ORDER_CANCELED");
    m_eventNames.setProperty("V", "HL7_STUDY_VIEWED");
    m_eventNames.setProperty("R", "HL7_STUDY_READ");
    m_eventNames.setProperty("E", "HL7_STUDY_DICTATED");
    m_eventNames.setProperty("T", "HL7_STUDY_PRELIMINARY");
    m_eventNames.setProperty("A", "HL7_STUDY_FINAL");
    m_eventNames.setProperty("Y", "HL7_STUDY_UPDATED");
  }

  /**
   * For each workflow kind, the string of event characters that belong to it; each character is
   * one OBJTYPE value. The two strings share no character, so an event belongs to exactly one
   * kind. The character order of the order string also sets the column order in
   * getOrderWorkflowForm.
   */
  static Properties m_flowEvents  = new Properties();
  static {
    m_flowEvents.setProperty("r", "DPF");
    m_flowEvents.setProperty("o", "NUSHIMCVRETAY");
  }

  /**
   * Device types allowed only once in the target table; addDevice rejects a second device of any
   * of these types.
   */
  static final Set<DeviceType> SINGLE_DEVICE_TYPES = EnumSet.of(DeviceType.PARENT, DeviceType.BACKUP_SOURCE, DeviceType.BACKUP_TARGET);

   /** Query the message type from the trigger event types used in the Workflow tables */
  public static String getMessageType(String triggerEvent) {
    // Scans both workflow kinds and returns the key whose event string contains the trigger.
    // Because the event sets do not overlap, the enumeration order of the Properties does not
    // change the result for a single character: "F" gives "r" and "A" gives "o". A trigger found
    // in neither string gives null, and setMessageFlowFlag treats that as an invalid event.
    if (triggerEvent == null) return null;
    Enumeration e = m_flowEvents.propertyNames();
    while (e.hasMoreElements()) {
      String messageType = (String)e.nextElement();
      String events = m_flowEvents.getProperty(messageType);
      if (events.indexOf(triggerEvent) != -1) {
        return messageType;
      }
    }
    return null;
  }

  /** e.g. <CODE>IN ('X','Y','Z')</CODE>, or null */
  public static String createInClause(char type)  {
    // Turns each event character of the kind into a quoted list item. For 'r' the loop builds
    // ",'D','P','F'", and substring(1) drops the leading comma to give IN ('D','P','F'). An
    // unknown kind gets the "" default, so no items are added and null is returned.
    String events = m_flowEvents.getProperty(""+type, ""), eventList = "";
    for (int i = 0; i < events.length(); i++)
      eventList += ",'"+events.charAt(i)+"'";
    if (! "".equals(eventList))
      return "IN ("+eventList.substring(1)+")";
    else
      return null;
  }

  /**
   * Collects validation errors instead of stopping at the first one: each failed check appends a
   * localized message and a newline. An empty result means every check passed, and addDevice
   * relies on that by throwing whenever the result is non-empty.
   */
  public static String checkData(String id, String host, String port, String resourceno, String resourcenoDicom, String resourcenoHTTP, String resourcenoReg, String resourcenoDbaseReg) {
    StringBuffer returnStr = new StringBuffer();
    // Called only for its exception; the converted ID is discarded.
    try { DeviceConfig.convert2ID(id, "ID"); }
    catch(IMException imEx) { returnStr.append(imEx.getMessage()+"\n"); }
    
    // A host made only of whitespace counts as empty; whether the host actually resolves is
    // checked later, in addDevice and editDeviceIface.
    if (host == null || host.trim().equals(""))
      returnStr.append(LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_HOST_IP_EMPTY") + "\n");

    // The port must parse as an integer within 0 to 65535, as passed to convert2Int; its error
    // text comes from the exception.
    try { DeviceConfig.convert2Int(port, "Port", 0, 65535); }
    catch(IMException imEx) { returnStr.append(imEx.getMessage()+"\n"); }

    // The connection limits are optional: null or "" skips the check. Otherwise only parseability
    // is tested, so "-5" passes while "12a" or a value beyond int range, such as "99999999999", is
    // reported.
    if (resourceno != null && ! "".equals(resourceno) ) {
    	try {
        Integer.parseInt(resourceno);
      }
    	catch (Exception ex) {
    		returnStr.append(LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_MAX_CONNECTIONS_EMPTY_INVALID") + "\n");
    	}
    }

    // Same optional parse check, for the DICOM connection limit.
    if (resourcenoDicom != null && ! "".equals(resourcenoDicom) ) {
    	try {
        Integer.parseInt(resourcenoDicom);
      }
    	catch (Exception ex) {
    		returnStr.append(LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_MAX_CONNECTIONS_DICOM_EMPTY_INVALID") + "\n");
    	}
    }

    // Same optional parse check, for the HTTP connection limit.
    if (resourcenoHTTP != null && ! "".equals(resourcenoHTTP) ) {
    	try {
        Integer.parseInt(resourcenoHTTP);
      }
    	catch (Exception ex) {
    		returnStr.append(LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_MAX_CONNECTIONS_HTTP_EMPTY_INVALID") + "\n");
    	}
    }

    // Same optional parse check, for the limit with the Reg suffix.
    if (resourcenoReg != null && ! "".equals(resourcenoReg) ) {
    	try {
        Integer.parseInt(resourcenoReg);
      }
    	catch (Exception ex) {
    		returnStr.append(LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_MAX_CONNECTIONS_REG_EMPTY_INVALID") + "\n");
    	}
    }

    // Same optional parse check, for the limit with the DbaseReg suffix.
    if (resourcenoDbaseReg != null && ! "".equals(resourcenoDbaseReg) ) {
    	try {
        Integer.parseInt(resourcenoDbaseReg);
      }
    	catch (Exception ex) {
    		returnStr.append(LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_MAX_CONNECTIONS_DBASEREG_EMPTY_INVALID") + "\n");
    	}
    }

    // Returns "" when no message was appended.
    return returnStr.toString();
  }

  /**
   * Returning all devices that can serve at least one of the service
   * types listed in <CODE>serviceList</CODE>. <CODE>serviceList</CODE>
   * must be prepared to be in an SQL <CODE>IN</CODE> clause after
   * putting it in the following SQL template:<BR>
   *   <CODE>SELECT DISTINCT DEVICE FROM "+servTbl+" WHERE SERVICE IN
   * ('<B>serviceList goes here</B>') </CODE> <BR>
   * The first value in the returned array (<CODE>deviceCanServe("A,B")[i][0]</CODE>) is
   * the device id, the second value is the device type as it is in
   * the <CODE>$TARGETTBL</CODE> table (e.g. <CODE>deviceCanServe("A,B")[i][1].equals("D")</CODE>).
   * @return The list of the devices (2-dim array).
   */
  public static String [] [] deviceCanServe (String serviceList, boolean isSource) throws SQLException {
    // For the source side a pseudo-device LOCAL of type "L" is put first, so the local system can
    // start flows even though it has no row in the target table. The comma list becomes a quoted
    // SQL list by replacing each "," with "','", so "RM_P,RepP" becomes 'RM_P','RepP'. DISTINCT
    // keeps a device with several matching services to one row, and the rows are sorted by device
    // ID.
    LinkedList<String[]> devList = new LinkedList<String []>();
    if (isSource) devList.add(new String [] {"LOCAL", "L"});
    // Create connectivity
    Statement sql = IMEnv.getDB().createStatement();
    // Execute SQL statement
    ResultSet rs = sql.executeQuery("SELECT DISTINCT DEVICE, TYPE FROM "+servTbl+","+trgTbl+" WHERE SERVICE IN ('"+ Helper.replace(serviceList,",","','") +"') AND DEVICE=ID ORDER BY DEVICE");
    // Get result
    while (rs.next()) devList.add(new String [] {rs.getString("DEVICE"), rs.getString("TYPE")});
    // Each element is a two-item {id, type} array, in LOCAL-first then ID order.
    return devList.toArray(new String [0] [0]);
  }

  /**
   * Returns a <CODE>Set</CODE> contains all checkbox names (eg. "DAXB") that refer to a 
   * checked box.
   * @return a <CODE>Set</CODE> that might contain checkbox names
   */
  public static Set<String> getCheckedWorkflowBoxes(char type) throws SQLException {
    // Keys are built as OBJTYPE + encoded SOURCE + 'X' + encoded TARGET, the same names the
    // workflow forms give their checkboxes, so getCheckBox can test membership directly. An
    // unknown kind returns null rather than an empty set, and getCheckBox would then fail on
    // contains, so only REPORT and ORDER are passed.
    HashSet<String> result = new HashSet<String>();
    // Create connectivity
    String inClause = createInClause(type);
    if (inClause == null) return null;
    Statement sql = IMEnv.getDB().createStatement();
    // Execute SQL statement
    ResultSet rs = sql.executeQuery("SELECT SOURCE,TARGET,OBJTYPE FROM "+flowTbl+" WHERE OBJTYPE "+inClause);
    // Get result
    while (rs.next()) result.add(rs.getString("OBJTYPE")+Helper.encodeByRty(rs.getString("SOURCE"))+'X'+Helper.encodeByRty(rs.getString("TARGET")));
    return result;
  }

  /**
   * Generate a JavaScript checkbox container for all checkboxes that were
   * found in the db flow tables.
   */
  public static String checkWorkflowBoxesIn(char type) throws SQLException  {
    // Emits one JavaScript statement per stored flow, setting .checked on the form field with the
    // checkbox key's name. REPORT targets the wfReport form and any other kind targets wfOrder. An
    // unknown kind yields an HTML comment instead of a script block, so the page still renders.
    String inClause = createInClause(type);
    if (inClause == null)
      return "<!-- ERROR in checkWorkflowBoxesIn('" + type + "') -->";
    // Create output variable
    StringBuffer html = new StringBuffer("<SCRIPT language='Javascript'>\n");
    // JS command to set a checkbox
    String commandPrefix = type == REPORT ? "  self.document.wfReport." : "  self.document.wfOrder.";
    // Create connectivity
    Statement sql = IMEnv.getDB().createStatement();
    // Execute SQL statement
    ResultSet rs = sql.executeQuery("SELECT SOURCE,TARGET,OBJTYPE FROM "+flowTbl+" WHERE OBJTYPE "+inClause);
    // Get result
    while (rs.next())
      // Compose the JS
      html.append(commandPrefix).append(rs.getString("OBJTYPE")).append(Helper.encodeByRty(rs.getString("SOURCE"))).append('X').append(Helper.encodeByRty(rs.getString("TARGET"))).append(".checked = true;\n");
    html.append("</SCRIPT>");
    return html.toString();
  }


  /**
   * Process the device service checkboxes (<CODE>s_XXXX</CODE>) from the
   * POST data. Changes are written to the db.
   * @return Bit-by-bit OR of all todos (e.g. <CODE>STORESCPRESTART</CODE> 
   * (see {@link #STORESCPRESTART}) is set if a service has been changed).
   */
  public static int processDeviceServiceCheckboxesIface(MultipartRequest mp, String device) throws SQLException {
    // Results
    int todo = 0;
    // Create connectivity
    Statement sql = IMEnv.getDB().createStatement();
    // Execute SQL commands
    Enumeration e = mp.getParameterNames();
    // Only parameters whose names start with "s_" are service checkboxes; the service code is the
    // name without that prefix, so s_StrU stands for service StrU. The device value is
    // concatenated into the SQL as given, which is why editDeviceIface passes an already
    // SQL-encoded ID.
    while (e.hasMoreElements()) {
      String parName = (String)e.nextElement();
      // Any other form field in the same request is skipped.
      if (! parName.startsWith("s_")) continue;

      // Special checkbox behavior for hospital AS/AD
      if (parName.equalsIgnoreCase("s_AkAs") ||
          parName.equalsIgnoreCase("s_AkSy")
          ) {
        sql.executeUpdate("DELETE FROM "+servTbl+" WHERE DEVICE='"+device+"' AND SERVICE IN ('AkAs','AkSy')");
        // Case-insensitive, so "TRUE" also switches the service on; any value other than "true"
        // leaves both removed.
        if (mp.getParameter(parName).equalsIgnoreCase("true"))
          sql.executeUpdate("INSERT INTO "+servTbl+" (DEVICE,SERVICE) VALUES('"+device+"','"+parName.substring(2)+"');");
        continue;
      }

      // Default checkbox behaviour
      if (mp.getParameter(parName).equalsIgnoreCase("true")) {
        // Check if this combination exists in the DB
        String query = "SELECT DEVICE FROM "+servTbl+" WHERE DEVICE='"+device+"' AND SERVICE='"+parName.substring(2)+"';";
        // Querying first keeps the table free of duplicate DEVICE/SERVICE rows; only an actual
        // insert triggers the restart flags.
        try (ResultSet rs = sql.executeQuery(query)) {
          // If not, add it
          if (!rs.next()) {
            // A new service changes what the DICOM server offers, hence the restart and recollect
            // flags.
            sql.executeUpdate("INSERT INTO "+servTbl+" (DEVICE,SERVICE) VALUES('"+device+"','"+parName.substring(2)+"');");
            todo |= STORESCPRESTART;
            todo |= RECOLLECTDOTCOM;
          }
        }
      }
      else if (mp.getParameter(parName).equalsIgnoreCase("false")) {
        // Remove it from the db table
        sql.executeUpdate("DELETE FROM "+servTbl+" WHERE DEVICE='"+device+"' AND SERVICE='"+parName.substring(2)+"';");
        todo |= STORESCPRESTART;
        todo |= RECOLLECTDOTCOM;
      }
    }
    // Return result
    return todo;
  }


  /**
   * Incremental variant used by the interface: only posted parameters change anything. "true" adds
   * a missing flow and "false" removes an existing one, while flows that are not mentioned are
   * kept. It returns -1 for an unknown kind, HL7RESTART | RECOLLECTDOTCOM (8 | 64 = 72) when
   * something changed, and 0 otherwise.
   */
  public static int ifaceProcessWFTable(char type, Map<String, String[]> parameters) throws SQLException, IMGeneralException {
    // Create connectivity
    String inClause = createInClause(type);
    if (inClause == null) return -1;
    // Results
    int todo = 0;
    // Holds the current flows of this kind in checkbox-key form, so they can be compared directly
    // with parameter names.
    HashSet<String> dbSetting = new HashSet<String>();
    // Create connectivity
    Statement sql = IMEnv.getDB().createStatement();
    // Execute SQL statement
    ResultSet   rs = sql.executeQuery("SELECT SOURCE,TARGET,OBJTYPE FROM "+flowTbl+" WHERE OBJTYPE "+inClause);
    // Get result
    while (rs.next()) {
      String srcID   = Helper.encodeByRty(rs.getString("SOURCE"));
      String trgID   = Helper.encodeByRty(rs.getString("TARGET"));
      String objType = rs.getString("OBJTYPE");
      dbSetting.add(objType + srcID + 'X' + trgID);
    }
    // Prepared once and reused for every parameter in the loop below.
    PreparedStatement insertSt = IMEnv.getDB().prepareStatement("INSERT INTO "+flowTbl+" (OBJTYPE,SOURCE,TARGET) VALUES (?,?,?)");
    PreparedStatement delSt    = IMEnv.getDB().prepareStatement("DELETE FROM "+flowTbl+" WHERE OBJTYPE=? AND SOURCE=? AND TARGET=?");
    PreparedStatement circle   = IMEnv.getDB().prepareStatement("SELECT * FROM "+flowTbl+" WHERE OBJTYPE=? AND SOURCE=? AND TARGET=?");
    // The event characters of this kind; a parameter whose first character is not among them
    // belongs to another kind or is not a flow key, and is skipped.
    String objTypes = m_flowEvents.getProperty(type+"", "");
    String parName ="";
    // Execute the flow SQL updates
    for (String parName1 : parameters.keySet()) {
      parName = parName1;
      Helper.DEBUG("parNameFECi:", parName);
      // Ignore the irrelevant message types in this run
      if (objTypes.indexOf(""+parName.charAt(0)) == -1)
        continue;
      // A flow that already exists is changed only by "false"; "true" leaves it alone. A missing
      // flow is changed only by "true".
      if (dbSetting.contains(parName)) {
        // The flow already exists, delete it if switched off
        String parValue = MahagoniToolbox.getValue(parameters, parName);
        if (parValue.equals("false")) {
          // Detect the source and target device ID-s
          int separator = parName.indexOf('X');
          String objType = ""+parName.charAt(0);
          String source = Helper.decodeByRty(parName.substring(1, separator));
          String target = Helper.decodeByRty(parName.substring(separator+1));
          delSt.setString(1, objType);
          delSt.setString(2, source);
          delSt.setString(3, target);
          delSt.executeUpdate();
          todo |= HL7RESTART;
          todo |= RECOLLECTDOTCOM;
        }
      }
      else {
        String parValue = MahagoniToolbox.getValue(parameters, parName);
        if (parValue.equals("true")) {
          // Same key split as in the delete branch above.
          int separator = parName.indexOf('X');
          String objType = ""+parName.charAt(0);
          String src = Helper.decodeByRty(parName.substring(1, separator));
          String trg = Helper.decodeByRty(parName.substring(separator+1));
          // Check for graph cirle in the flow network
          circle.setString(1, objType);
          circle.setString(2, trg);
          circle.setString(3, src);
          ResultSet rsCircle = circle.executeQuery();
          if (rsCircle.next()) {
            throw new IMGeneralException(LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_CIRCLE_DETECTED")+".<BR>",
                                        "melvilor/dicom.jsp",
                                        LocalizedMessage.getSimpleMessage("GENERAL_DICOM_DEVICE_SETTING"), null);
          }
          // Execute the insert
          insertSt.setString(1, objType);
          // OBJTYPE, SOURCE and TARGET are bound in the column order of the INSERT statement.
          insertSt.setString(2, src);
          insertSt.setString(3, trg);
          insertSt.executeUpdate();
          todo |= HL7RESTART;
          todo |= RECOLLECTDOTCOM;
        }
      }
    }
    // 0 when no parameter changed a flow.
    return todo;
  }


  /**
   * Changes the DB flow tables after the workflow page POST reached
   * the Java side: checked boxes are inserted, flows that are not
   * checked any more are deleted.
   *
   * @param type
   *        Set the type of the config to be processed. (Must use the
   *        globally defined contants.)
   * @param parameters
   *        The direct parameters of the POST request.
   *
   * @return The changes separated by "; ", or null if there are none.
   */
  public static String processWFTable(char type, Map<String, String[]> parameters) throws SQLException, IMGeneralException {
    // Create connectivity
    String inClause = createInClause(type);
    if (inClause == null) return null;
    // Results
    StringBuilder changes = new StringBuilder();
    // msg accumulates a trace of the comparison; it is shown only inside the exception message
    // when a loop is found.
    String msg ="";
    HashSet<String> dbSetting = new HashSet<String>();
    // Create connectivity
    Statement sql = IMEnv.getDB().createStatement();
    // Execute SQL statement
    ResultSet   rs = sql.executeQuery("SELECT SOURCE,TARGET,OBJTYPE FROM "+flowTbl+" WHERE OBJTYPE "+inClause);
    // Get result
    while (rs.next()) {
      String srcID   = Helper.encodeByRty(rs.getString("SOURCE"));
      String trgID   = Helper.encodeByRty(rs.getString("TARGET"));
      String objType = rs.getString("OBJTYPE");
      // Stored flows are keyed exactly like the checkbox names, so membership tests below compare
      // the posted name with the table content.
      dbSetting.add(objType + srcID + 'X' + trgID);
      msg+= LocalizedMessage.getSimpleMessage("OPER_ADD") + " " + objType + srcID + 'X' + trgID + "<BR>";
      // The returned text first lists every flow read from the table as "set", using the encoded
      // IDs, and later lists each removed flow as "unset", using the decoded IDs.
      changes.append("; set ").append(srcID).append(" X ").append(trgID);
    }
    // Prepared SQL statement for insert
    PreparedStatement insertSt = IMEnv.getDB().prepareStatement("INSERT INTO "+flowTbl+" (OBJTYPE,SOURCE,TARGET) VALUES (?,?,?)");
    PreparedStatement delSt    = IMEnv.getDB().prepareStatement("DELETE FROM "+flowTbl+" WHERE OBJTYPE=? AND SOURCE=? AND TARGET=?");
    PreparedStatement circle   = IMEnv.getDB().prepareStatement("SELECT * FROM "+flowTbl+" WHERE OBJTYPE=? AND SOURCE=? AND TARGET=?");
    // The event characters of this kind; posted names starting with any other character are not
    // flow keys for this run.
    String objTypes = m_flowEvents.getProperty(type+"", "");
    String parName ="";
    // Execute the flow SQL updates
    for (String parName1 : parameters.keySet()) {
      parName = parName1;
      msg += "ParName: " + parName + "<BR>";
      // Ignore the irrelevant message types in this run
      if (objTypes.indexOf(""+parName.charAt(0)) == -1)
        continue;
      // A posted key that is already stored is removed from dbSetting, so after the loop the set
      // holds exactly the stored flows whose boxes were not posted, that is, the ones switched
      // off.
      if (dbSetting.contains(parName)) {
        msg+= LocalizedMessage.getSimpleMessage("GENERIC_CONTAINS") + " " + parName + "<BR>";
        // Still checked, so keep it
        dbSetting.remove(parName);
      }
      else {
        msg+= LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_SWITCHED_ON") + " " + parName + "<BR>";
        // Splits a key such as "PsrcXtrg" at the first 'X' into event, decoded source and decoded
        // target.
        int separator = parName.indexOf('X');
        String objType = ""+parName.charAt(0);
        String src = Helper.decodeByRty(parName.substring(1, separator));
        String trg = Helper.decodeByRty(parName.substring(separator+1));
        // Check for graph cirle in the flow network
        circle.setString(1, objType);
        circle.setString(2, trg);
        circle.setString(3, src);
        ResultSet rsCircle = circle.executeQuery();
        if (rsCircle.next()) {
          throw new IMGeneralException(LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_CIRCLE_DETECTED")+".<BR>"+msg,
                                      "melvilor/dicom.jsp",
                                      LocalizedMessage.getSimpleMessage("GENERAL_DICOM_DEVICE_SETTING"), null);
        }
        // Execute the insert
        insertSt.setString(1, objType);
        insertSt.setString(2, src);
        insertSt.setString(3, trg);
        // The posted value is not examined: presence of the key alone counts as checked.
        insertSt.executeUpdate();
      }
    }
    // Delete non-checked boxes
    Iterator<String> switchedOff = dbSetting.iterator();
    // Whatever is left in dbSetting was stored but not posted, so each such flow is deleted and
    // logged as "unset".
    while (switchedOff.hasNext()) {
      String elem = switchedOff.next();
      int separator  = elem.indexOf('X');
      String objType = ""+elem.charAt(0);
      String source  = Helper.decodeByRty(elem.substring(1, separator));
      String target  = Helper.decodeByRty(elem.substring(separator+1));
      delSt.setString(1, objType);
      delSt.setString(2, source);
      delSt.setString(3, target);
      delSt.executeUpdate();
      changes.append("; unset ").append(source).append(" X ").append(target);
    }
    // Every entry starts with "; ", so substring(2) drops only the first separator: "; set AXB;
    // unset CXD" becomes "set AXB; unset CXD". If nothing was recorded the method returns null.
    if (changes.length() > 2) return changes.substring(2);
    else return null;
  }


  /**
   * Depth-first search along flows of one trigger event, starting from targetCandidate. It returns
   * true when sourceCandidate can be reached, because adding sourceCandidate to targetCandidate
   * would then close a loop. Example: with stored flows A to B and B to C, the candidate C to A
   * starts at A, finds B, recurses from B, finds C, which equals the source, and returns true. The
   * recursion ends only when every chain from targetCandidate either ends or reaches
   * sourceCandidate.
   */
  static boolean checkForCircle(String sourceCandidate, String targetCandidate, String triggerEvent) throws SQLException {
    try (ResultSet rs = IMEnv.getDB().prepareStatement("select TARGET from "+flowTbl+" where SOURCE='"+targetCandidate+"' and OBJTYPE='"+triggerEvent+"'").executeQuery()) {
      while (rs.next()) {
        String target = rs.getString("TARGET");
        // Rows with a null TARGET are skipped so equals and the recursion are never called with
        // null.
        if (target == null) continue;
        if (sourceCandidate.equals(target)) {
          rs.close();
          return true;
        }
        // Follows the chain one step further; a hit anywhere below is reported at once, without
        // scanning the remaining rows.
        if (checkForCircle(sourceCandidate, target, triggerEvent)) {
          rs.close();
          return true;
        }
      }
      return false;
    }
  }


  /** Set the flow enable/disable status, according to newValue.
      @param  triggerEvent the trigger event, e.g. "A", "S"
      @param  sourceDevice the source device, may be "LOCAL"
      @param  targetDevice the target device, must be a valid device
      @return the associated message type, e.g. "r" or "o"
   */
  public static String setMessageFlowFlag(String triggerEvent, String sourceDevice, String targetDevice, boolean newValue) throws SQLException, IMException {
    // Validation runs in a fixed order: the trigger must belong to a workflow kind, both devices
    // must be non-null, and both must exist. LOCAL is accepted without a table row, but only as
    // the source.
    String messageType = getMessageType(triggerEvent);
    if (messageType == null) throw new IMException(LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_INVALID_TRIGGER_EVENT"));
    if ((sourceDevice == null)||(targetDevice == null)) throw new IMException(LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_SOURCEDEVICE_TARGETDEVICE_NULL"));
    // && binds tighter than ||, so this reads as (source not LOCAL and unknown) or (target
    // unknown).
    if (!"LOCAL".equals(sourceDevice) && getType(sourceDevice) == null  ||
        getType(targetDevice) == null)          
      throw new IMException(LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_UNKNOWN_SOURCE_OR_TARGET_DEVICE"));
    // Turning a flow on is idempotent and cycle-checked; turning it off deletes without checking
    // whether the row existed, so switching off an absent flow is not an error.
    if (newValue) {
      // Check if it is allready true
      try (ResultSet rs1 = IMEnv.getDB().prepareStatement("select * from "+flowTbl+" where SOURCE='"+sourceDevice+"' and TARGET='"+targetDevice+"' and OBJTYPE='"+triggerEvent+"'").executeQuery()) {
        // Already on: nothing is inserted, and the cycle check is skipped because the row is
        // already part of the graph.
        if (rs1.next()) return messageType;
      }
      // Check for circle
      if (checkForCircle(sourceDevice, targetDevice, triggerEvent))
        throw new IMException(LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_CIRCLE_TURN_FLAG_ON"));
      // If not then make it true
      IMEnv.getDB().prepareStatement("INSERT INTO "+flowTbl+" (SOURCE, TARGET, OBJTYPE) VALUES ('"+sourceDevice+"', '"+targetDevice+"', '"+triggerEvent+"')").executeUpdate();
    }
    else
      IMEnv.getDB().prepareStatement("DELETE from "+flowTbl+" where SOURCE='"+sourceDevice+"' and TARGET='"+targetDevice+"' and OBJTYPE='"+triggerEvent+"'").executeUpdate();
    // The returned kind, "r" or "o", lets the caller rebuild the matching interface configuration.
    return messageType;
  }


  /**
   * Returns the flow targets of a source device together with their
   * event names, e.g. <CODE>TARGET[EVENT,EVENT]|TARGET[EVENT]</CODE>,
   * or "-" if there are none.
   */
  public static StringBuffer targetList(String devSrc, char type) throws SQLException {
    // Create connectivity
    String inClause = createInClause(type);
    // An unknown kind yields "-" just like a source without flows, so getIfaceConfig always gets a
    // non-empty target field.
    if (inClause == null) return new StringBuffer("-");
    StringBuffer targets = new StringBuffer();
    // The source ID is SQL-encoded because it is concatenated into the query below.
    String devSql = Helper.sqlEncode(devSrc);
    // Execute SQL statements
    Statement sql = IMEnv.getDB().createStatement();
       // Rows are sorted by TARGET so all events of one target arrive together; the grouping loop
       // below depends on that ordering.
       ResultSet rs = sql.executeQuery("SELECT TARGET, OBJTYPE FROM "+flowTbl+" WHERE SOURCE='"+devSql+"' AND OBJTYPE " +inClause+ " order by TARGET");
      // Execute if there is something in the list
    String currentTarget = "";
      // Starts a new "TARGET[" group whenever the target changes and closes the previous group
      // with "]|"; within a group the event names are separated by commas. Example: rows (B,F),
      // (B,P), (C,D) give
      // "B[HL7_REPORT_APPROVED,HL7_REPORT_PRELIMINARY]|C[DIMSE_N_REPORT_EVENTS]". An event
      // character without a name adds an empty entry.
      while (rs.next()) {
        // Check for new target
        if (!currentTarget.equals(rs.getString("TARGET"))) {
          // Next insert ok
          if (!"".equals(currentTarget))
            targets.append("]|");
          // Add last target name and start list of targets
          targets.append(rs.getString("TARGET")).append('[');
          // currentTarget starts as "", so the first row never writes a leading "]|".
          currentTarget = rs.getString("TARGET");
        }
        else
          targets.append(',');
        // Add data
        targets.append(m_eventNames.getProperty(rs.getString("OBJTYPE"), ""));
      }
    // Only the last group is still open here, so one closing bracket completes the list; no rows
    // at all gives "-".
    if (0 < targets.length()) {
      targets.append(']');
      return targets;
    }
    else
      return new StringBuffer("-");
  }

  /**
   * @return the text interface configuration, one line per source device
   */
  public static String getIfaceConfig(char type) throws SQLException {
    // The order configuration lists devices providing MWLP or OrdP; any other kind is treated as
    // report and uses RM_P or RepP.
    String servList = (type == ORDER) ? "('MWLP','OrdP')" : "('RM_P','RepP')"; 
    String vmdFileNamePrefix = IMEnvBase.getEnv("HL7_VMD_DIR")+"/";
    // Builds one line per source: ID, TYPE, HOST, PORT, AE, VMD file and the target list,
    // separated by single spaces. LOCAL has no row in the target table, so its five fields before
    // the target list are "-", giving for example "LOCAL - - - - - dev2[HL7_ORDER_CREATED]".
    StringBuffer txtConfig = new StringBuffer("LOCAL - - - - - ");
    txtConfig.append(targetList("LOCAL", type)).append('\n');
    Statement sql = IMEnv.getDB().createStatement();
    ResultSet rs = sql.executeQuery("SELECT DISTINCT ID,TYPE,HOST,PORT,AE FROM "+trgTbl+","+servTbl+" WHERE ID=DEVICE AND SERVICE IN "+servList);

    // A device offering both provider services of a kind is listed once, because of DISTINCT.
    while (rs.next()) {
      String devSrc = rs.getString("ID");
      // Check AE title
      String AETitle = rs.getString("AE");
      // A missing or blank AE becomes "-" so every line keeps the same number of space-separated
      // fields.
      if (AETitle == null || "".equals(AETitle.trim()))  
        AETitle = "-";
      String vmdFileName = vmdFileNamePrefix+devSrc+".vmd";
      // The VMD path is written only when the file <id>.vmd exists in HL7_VMD_DIR; otherwise "-".
      boolean existVMD = (new File(vmdFileName)).exists();
      txtConfig.append(devSrc)                     .append(' ').
                append(rs.getString("TYPE"))       .append(' ').
                append(rs.getString("HOST"))       .append(' ').
                append(rs.getString("PORT"))       .append(' ').
                append(AETitle)                           .append(' ').
                append(existVMD ? vmdFileName : "-").append(' ').
                append(targetList(devSrc, type)).append('\n');
    }
    // The first line is always the LOCAL one, even when no device provides the services.
    return txtConfig.toString();
  }

  /**
   * Returns null when the rules are acceptable and otherwise the checker's error text. Empty or
   * null input, and a failure to create the temporary file, also return null.
   */
  public static String isSyntaxOK(String coercion) {
    Helper.DEBUG("isSyntaxOK called with coercion:" + coercion);

    if (coercion == null || coercion.length() == 0)
      return null;
    File tmpFile;

    // write mapping out to file
    try {
      // The checker works on a file path, so the rules are first written to a new temporary file
      // in the TMP directory.
      tmpFile         = File.createTempFile("coercion",".txt",new File(IMEnvBase.getEnv("TMP")));
    }
    catch (IOException e) {
      Helper.defaultCatch(e);
      return null;
    }
    Helper.writeTextFile(tmpFile.getAbsolutePath(), coercion);
    String res = Coercion.checkSyntax(tmpFile.getAbsolutePath());
    Helper.DEBUG("isSyntaxOK " + LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_COERCION_SYNTAX") + "\\n" + res);

    // Empty checker output means success, so callers test the result against null.
    if (res.length() == 0)
        res = null;
    return res;
  }


  /**
   * Resolves the per-user directory and creates it when missing. If it still cannot be had, the
   * error is logged and nothing is written. The mapping is then stored as <User map ID>.map in
   * that directory, and the path is handed to DotcomToolbox.proliferateFile.
   */
  public static void writeMappingUser(String userid, String mapping) {

    Path path = UserDirsManager.getDir(userid);
    if(path == null) {
      Helper.DEBUG("user repo dir not found for userid:" + userid + " , creating");
      path = UserDirsManager.createDir(userid);
    }

    if(path == null) {
      Helper.ERRORLOG("user repo dir could NOT be created for userid:" + userid);
      return;
    }
    Path coercionPath = path.resolve(CoercionMapping.User.getMapID()+ ".map");
    String name = coercionPath.toString();

    // Only a whitespace-only mapping is turned into null; a null mapping also stays null, and both
    // reach writeTextFile as null.
    if (mapping != null && "".equals(mapping.trim()))
      mapping = null;

    Helper.writeTextFile(name, mapping);
    Helper.DEBUG("user coercionpath:" + name);

    DotcomToolbox.proliferateFile(name);

  }


  /**
   * The file of a global coercion mapping (as writeMappingGlobal writes it).
   */
  public static String getCoercionFile(CoercionMapping mapping) {
    // Same path scheme that writeMappingGlobal and getMappingGlobal use,
    // DICOM_VAR/mappings/global/<mapID>.map.
    return IMEnvBase.getEnv("DICOM_VAR") + "/mappings/global/" + mapping.getMapID() + ".map";
  }

  /**
   * Write the entry/pre/trailing "global" mapping file if its content
   * changed.
   */
  public static Set<ToDo> writeMappingGlobal(String mapID, String mapping, String display, boolean propagate) {

    // The new text is compared, trimmed, with what getMappingGlobal returns. That is the default
    // comment text when the file is missing, so saving the unchanged default only creates the file
    // and returns an empty set. mapping must not be null because trim is called on it.
    Set<ToDo> todo = new HashSet<ToDo>();
    String oldValue = getMappingGlobal(mapID, display);
    String name = IMEnvBase.getEnv("DICOM_VAR")+"/mappings/global/" + mapID + ".map";
    File newFile    = new File(name);

    // Equal content needs no restart; the file is written only if it does not exist yet.
    if(oldValue.trim().equals(mapping.trim())) {
      if(!newFile.exists()) {
        Helper.writeTextFile(name, mapping);
      }
      return todo;
    }

    // A whitespace-only mapping is written as null.
    if ("".equals(mapping.trim()))
        mapping = null;

    Helper.writeTextFile(name, mapping);

    // propagate decides whether the written file is also passed to DotcomToolbox.proliferateFile.
    if (propagate) {

      Helper.DEBUG("viewer coercion proliferate, file: " + name);
      DotcomToolbox.proliferateFile(name);
    }

    Helper.DEBUG("coercion mapid:'" + mapID + "'");

    // The preceding and trailing viewer mappings do not add a restart flag; every other changed
    // global mapping asks for a DICOM server restart.
    if (CoercionMapping.PrecedingViewer.getMapID().equals(mapID)
          || CoercionMapping.TrailingViewer.getMapID().equals(mapID)) {

    }
    else {
      Helper.DEBUG("coercion STORESCPRESTART");
      todo.add(ToDo.STORESCPRESTART);
    }

    return todo;
  }

  /**
   * Removes all service and flow rows of a deleted device and regenerates only the interface
   * configuration files that mentioned it. The provider-specific deletes run before the blanket
   * service delete, and the per-kind target deletes run before the blanket flow delete; in the
   * other order the row counts that set the four booleans would always be zero.
   */
  static void deviceDeletePostProcessing(String deviceID) throws SQLException {
    String sqlDevID = Helper.sqlEncode(deviceID);
    Statement sql = IMEnv.getDB().createStatement();
    // executeUpdate returns the number of deleted rows, so a count above 0 means the device
    // provided order services.
    boolean isOrderProvider  = (0 < sql.executeUpdate("DELETE FROM "+servTbl+" WHERE DEVICE='"+sqlDevID+"' AND SERVICE IN ('MWLP','OrdP')"));
    boolean isReportProvider = (0 < sql.executeUpdate("DELETE FROM "+servTbl+" WHERE DEVICE='"+sqlDevID+"' AND SERVICE IN ('RM_P','RepP')"));
    // Removes the device's remaining services, which the two deletes above did not cover.
    sql.executeUpdate("DELETE FROM "+servTbl+" WHERE DEVICE='"+sqlDevID+"'");
    String orderEvents = m_flowEvents.getProperty("o","");
    boolean isOrderTarget = false;
    if (orderEvents.length() > 0) {
      // Builds the same quoted list createInClause would give for ORDER, for example 'N','U', and
      // so on.
      StringBuilder inClause = new StringBuilder(64);
      for (char c : orderEvents.toCharArray())
        inClause.append(",'").append(c).append("'");
      String query = "DELETE FROM "+flowTbl+" WHERE TARGET='"+sqlDevID+"' AND OBJTYPE IN ("+inClause.substring(1)+")";
      Syslog.debugLog("deviceDeletePostProcessing", "order flow - target query: '"+query+"'");
      isOrderTarget = (0 < sql.executeUpdate(query));
    }
    String reportEvents = m_flowEvents.getProperty("r","");
    boolean isReportTarget = false;
    if (reportEvents.length() > 0) {
      // Same list construction for the report events.
      StringBuilder inClause = new StringBuilder(64);
      for (char c : reportEvents.toCharArray())
        inClause.append(",'").append(c).append("'");
      String query = "DELETE FROM "+flowTbl+" WHERE TARGET='"+sqlDevID+"' AND OBJTYPE IN ("+inClause.substring(1)+")";
      Syslog.debugLog("deviceDeletePostProcessing", "report flow - target query: '"+query+"'");
      isReportTarget = (0 < sql.executeUpdate(query));
    }
    // Removes flows where the device is the source, of any kind, and any remaining ones where it
    // is the target.
    sql.executeUpdate("DELETE FROM "+flowTbl+" WHERE SOURCE='"+sqlDevID+"' OR TARGET='"+sqlDevID+"'");
    Syslog.debugLog("deviceDeletePostProcessing", "Device "+sqlDevID+": Order[provider:"+isOrderProvider+",target:"+isOrderTarget+"] Report[provider:"+isReportProvider+",target:"+isReportTarget+"]");
    // Trigger the config file creation if PROV or TARGET related changes had been made.
    if (isReportProvider || isReportTarget) Helper.writeTextFile(IMEnvBase.getEnv("IFACE_REPORT_CONFIG_FILE"), getIfaceConfig(DicomToolbox.REPORT));
    if (isOrderProvider || isOrderTarget) Helper.writeTextFile(IMEnvBase.getEnv("IFACE_ORDER_CONFIG_FILE"), getIfaceConfig(DicomToolbox.ORDER));
  }


  /**
   * Moves the source file over the target file if the source file has
   * content.
   *
   * @param sourceFileName
   *        The source file (from where the content is coming from). It
   *        is renamed to the target file. If null, nothing happens.
   * @param targetFileName
   *        The content of this file will be overwritten.
   * @return <CODE>true</CODE> if the new content differs from the old
   * content of the target file. <CODE>false</CODE> otherwise, or if
   * nothing has been done.
   */
   public static boolean changeFileIfUploaded(String sourceFileName, String targetFileName) {
    // Nothing happens, and false is returned, when the source name is null or its content is null
    // or empty.
    Helper.DEBUG("DicomToolbox.changeFielIfUploaded", "sourceFielName="+sourceFileName+", targetFielName="+targetFileName);
    if (sourceFileName == null)
      return false;
    String content = Helper.readTextFile(sourceFileName);
    Helper.DEBUG("DicomToolbox.changeFielIfUploaded", "content is "+content);
    if (content == null || "".equals(content))
      return false;
    // Read in the config
    String origContent = Helper.readTextFile(targetFileName);
    // Save the changes if uploading was successful
    File tmp = new File(sourceFileName);
    File target = new File(targetFileName);
    // Moves the uploaded file over the target instead of copying its content.
    Helper.renameToNotThrowsException(tmp, target);
    // Compares with the content read before the rename, so a missing target file (null) counts as
    // changed; the result does not report whether the rename itself succeeded.
    return ! (content.equals(origContent));
  }


  /**
   * Sets the DICOM printer configuration (not a single device) in the
   * corrects file (<CODE>$DCMTK_VAR/printer.cfg</CODE>).
   *
   * @param parPrinterCfg
   *        The text to be written into the file. Can be null.
   */
  public static void setDicomPrinterCfg(String parPrinterCfg) {
    // Filter out the ASCII 13 characters
    String noASC13 = null;
    // Drops every carriage return, so "a\r\nb" becomes "a\nb". A null parameter stays null and is
    // passed to writeTextFile as is.
    if (parPrinterCfg != null) {
      noASC13 = "";
      for (int i=0; i<parPrinterCfg.length(); i++)
        if (parPrinterCfg.charAt(i) != '\r')
          noASC13 += parPrinterCfg.charAt(i);
    }
    // Write it out
    Helper.writeTextFile(IMEnvBase.getEnv("DCMTK_VAR")+"/printer.cfg", noASC13);
  }

  /** Returns the device type from the database device (the TARGET)
      table, or null if the specified device doesn't exists. */
  public static DeviceType getType(String deviceID) throws SQLException {
    // Parameterized query; a device ID without a row returns null, which callers use as a
    // does-the-device-exist test.
    PreparedStatement typeQuery = IMEnv.getDB().prepareStatement("select TYPE from "+IMEnvBase.getEnv("TARGETTBL")+" where ID=?");
    typeQuery.setString(1, deviceID);
    ResultSet rs = typeQuery.executeQuery();
    if (rs.next()) return DeviceType.getByCodeStr(rs.getString("TYPE"));
    else return null;
  }

  public static String getDeviceProperty(String deviceID, String prop) throws SQLException {
    // The column name prop and the device ID are concatenated into the query, so prop must be a
    // column of the target table; a missing device gives null.
    ResultSet rs = IMEnv.getDB().createStatement().executeQuery("select "+prop+" from "+IMEnvBase.getEnv("TARGETTBL")+" where ID='"+deviceID+"'");
    if (rs.next()) return rs.getString(prop);
    else return null;
  }

  public static Set<ToDo> removeDevice(String deviceID) throws SQLException {
    // The returned set always asks for recollecting, a task manager restart and device resource
    // generation.
    Set<ToDo> todo = new HashSet<ToDo>();
    String id = Helper.sqlEncode(deviceID);
    // The type is read before the row is deleted, since it cannot be looked up afterwards.
    DeviceType devType = getType(deviceID);
    // The TODO list
    todo.add(ToDo.RECOLLECTDOTCOM);
    todo.add(ToDo.TASKDRESTART);
    todo.add(ToDo.GENERATEDEVICERESOURCES);
    // delete device from the TARGETTBL def table
    IMEnv.getDB().createStatement().executeUpdate("DELETE FROM "+IMEnvBase.getEnv("TARGETTBL")+" WHERE ID='"+id+"'");
    // remove config files
    DeviceConfig.deleteConfigFile(deviceID);
    Path sopClassListFilePath = Paths.get(IMEnvBase.getEnv("DICOM_VAR")+"/devices/"+deviceID+".lst");
    try{
      // Errors while deleting the SOP class list are ignored so removal continues.
      Files.deleteIfExists(sopClassListFilePath);
    } catch (Exception ex) {}

    // Called only while IMNetScript reports the peer as down.
    if (IMNetScript.isPeerDown(deviceID)) IMNetScript.attachPeer(deviceID);

    // Viewers get a DICOM server restart instead of the flow and service cleanup. An unknown
    // device, with a null type, is not a viewer and takes the cleanup branch.
    if (devType != DeviceType.VIEWER)
      deviceDeletePostProcessing(deviceID);
    else
      todo.add(ToDo.STORESCPRESTART);
    return todo;
  }

  public static DeviceType addDevice(String parId,
                                     String parHost,
                                     String parPort,
                                     DeviceType devType,
                                     String parProtocol,
                                     String parCategory) throws IMGeneralException, SQLException {
    // The connection-limit fields are passed as "" so only ID, host and port are checked here.
    String err = checkData(parId, parHost, parPort, "", "", "", "", "");
    if (! "".equals(err))
      throw new IMGeneralException(err, "melvilor/dicom.jsp", "DICOM device setting Error", null);
    ResultSet rsDev = null;
    Statement sql = IMEnv.getDB().createStatement();
    String targetTable = IMEnvBase.getEnv("TARGETTBL");

    // Check for settings that are single
    if (devType != null && SINGLE_DEVICE_TYPES.contains(devType)) {
      rsDev = sql.executeQuery("SELECT ID from "+targetTable+" WHERE TYPE='"+devType.getCodeStr()+"'");
      if (rsDev.next() && (!parId.equals(rsDev.getString("ID")))) {
        throw new IMGeneralException(LocalizedMessage.getCompoundMessage("EXCEPTION_DICOMTOOLBOX_UNIQUE_DEVICE", new Format[] { null }, new Object[] { devType.getLabel() }, true),
                                     "melvilor/dicom.jsp",
                                     LocalizedMessage.getSimpleMessage("GENERAL_DICOM_DEVICE_SETTING"), null);
      }
    }
    if (devType == DeviceType.DICOM) {
      int dbDeviceCounter = 0;
      // Counts the existing DICOM devices (type code 'D'). A failure to read the count is
      // swallowed and leaves 0.
      rsDev = sql.executeQuery("SELECT COUNT(*) FROM "+targetTable+" WHERE TYPE='D'");
      if(rsDev.next()){
        try{
          dbDeviceCounter = rsDev.getInt("COUNT(*)");
        }catch(Throwable th){}
      }
      // Any failure reading the license leaves 0, which is treated as unlimited.
      int licDeviceCounter = 0; // note: 0 means unlimited
      try{
        licDeviceCounter = TabBean.checkLicense(false).getDeviceCount();
      }catch(Throwable th){}
      // Rejects the new device once the existing count reaches the licensed number; with a limit
      // of 5 and 5 DICOM devices, 5 <= 5 blocks the sixth.
      if(licDeviceCounter != 0 && licDeviceCounter <= dbDeviceCounter){
        Format[] licenseFormat = { null, null };
        Object[] licenseObject = { licDeviceCounter, IMEnvBase.getEnv("COMP_NAME") };
        throw new IMGeneralException(
            LocalizedMessage.getCompoundMessage("EXCEPTION_DICOMTOOLBOX_NO_LICENSE_EXCEEDED", licenseFormat, licenseObject, true),
                                      "melvilor/dicom.jsp",
                                      LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_ADD_DEVICE"),
                                      null);
      }
    }
    else if(devType == DeviceType.VIEWER || devType == DeviceType.WEB_SERVICE) {
      // Viewers and web services are stored with protocol "T" whatever was posted; this is the
      // code editDeviceIface stores for "TCP".
      parProtocol = "T";
    }

    
    // Parameterized uniqueness check for the new ID.
    PreparedStatement idQuery = IMEnv.getDB().prepareStatement("SELECT ID FROM "+targetTable+" WHERE ID=?");
    idQuery.setString(1, parId);
    rsDev = idQuery.executeQuery();
    if (rsDev.next()) {
      throw new IMGeneralException(LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_ID_UNIQUE"), "melvilor/dicom.jsp", LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_ADD_DEVICE"), null);
    }
    // Resolve host name to IP address
    String ipHost = null;
    try {
       // Accepts a literal IP address or a host name; any failure, not only an unknown host,
       // becomes the localized exception.
       ipHost = InetAddress.getByName(parHost).getHostAddress();
    }
    catch (Throwable th) {
      throw new IMGeneralException(LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_UNKNOWN_HOST_ADDING"), "melvilor/dicom.jsp", LocalizedMessage.getSimpleMessage("GENERAL_DICOM_DEVICE_SETTING"), null);
    }
    // Insert the new device in the TARGETTBL table
    PreparedStatement insertDev = IMEnv.getDB().prepareStatement("INSERT INTO "+targetTable+" (ID,HOST,HOSTNAME,PORT,TYPE,PROTOCOL,CATEGORYID) VALUES (?,?,?,?,?,?,?)");
    insertDev.setString(1, parId);
    insertDev.setString(2, ipHost);
    insertDev.setString(3, parHost);
    insertDev.setString(4, parPort);
    // devType must be non-null here; a null would fail on getCodeStr.
    insertDev.setString(5, devType.getCodeStr());
    insertDev.setString(6, parProtocol);
    insertDev.setString(7, parCategory);
    insertDev.executeUpdate();

    // Set minimum required services
    EnumSet<DicomService> services = devType.getMandatoryServices();
    // Each mandatory service of the type is inserted with the same prepared statement, only the
    // service code being rebound.
    if( ! services.isEmpty() ) {
      String deviceServiceTable = IMEnvBase.getEnv("DEVSERVTBL");
      PreparedStatement servNeed = IMEnv.getDB().prepareStatement("INSERT INTO "+deviceServiceTable+" (DEVICE,SERVICE) VALUES (?,?)");
      servNeed.setString(1, parId);
      for (DicomService service : services) {
        servNeed.setString(2, service.getServiceCode());
        servNeed.executeUpdate();
      }
    }
    // Returns the type it was given.
    return devType;
  }

  /**
   * Returns a "PBUILDER" AE title that is not yet used at an IP address (by using the TARGETTBL database).
   */
  public static String getAeFor(String ip) {
    // Collects the AE titles used at this host, leaving out types H and W. It returns "PBUILDER"
    // when that is free, otherwise the first free numbered form: with {PBUILDER, PBUILDER0} taken
    // the result is "PBUILDER1". On a database error it returns "PBUILDER" without any check.
    try {
      ResultSet rs = IMEnv.getDB().createStatement().executeQuery("select AE from "+IMEnvBase.getEnv("TARGETTBL")+" where HOST='"+ip+"' AND TYPE NOT IN ('H', 'W');");
      Set<String> aeTitles = new HashSet<String>();
      while (rs.next()) { aeTitles.add(rs.getString("AE")); }
      if (!aeTitles.contains("PBUILDER")) return "PBUILDER";
      int i = 0; while (aeTitles.contains("PBUILDER"+i)) { i++; }
      return "PBUILDER"+i;
    }
    catch (SQLException e) { Helper.defaultCatch(e); return "PBUILDER"; }
  }

  /**
    * Query the ID in the TARGETTBL database that matches the specified IP and AE.
    */
  public static String getId4IpAe(String ip, String ae) {
    try {
      // BINARY makes the AE comparison case-sensitive, so "abc" and "ABC" are different titles.
      // Types H, W and V are left out. The first matching ID is returned, and null when there is
      // none or the query fails.
      ResultSet rs = IMEnv.getDB().createStatement().executeQuery("select ID from "+IMEnvBase.getEnv("TARGETTBL")+" where HOST='"+ip+"' AND TYPE NOT IN ('H', 'W', 'V') AND BINARY AE='"+ae+"';");
      if (!rs.next()) return null;
      else return rs.getString("ID");
    }
    catch (SQLException e) { Helper.defaultCatch(e); return null; }
  }


  /**
    * Query the ID in the TARGETTBL database that matches the specified AE and type.
    */
  public static String getId4Ae(String ae, String type) {
    try {
      // Same case-sensitive AE match, but restricted to one type code and not to a host.
      ResultSet rs = IMEnv.getDB().createStatement().executeQuery("select ID from "+IMEnvBase.getEnv("TARGETTBL")+" where "+" TYPE='"+type+"' AND BINARY AE='"+ae+"';");
      if (!rs.next()) return null;
      else return rs.getString("ID");
    }
    catch (SQLException e) { Helper.defaultCatch(e); return null; }
  }

  /**
   * Finds another device, at any host, already using this AE title, by excluding existingId; null
   * means no collision or a failed query.
   */
  public static String getCollidingAe(String ae, String existingId) {
     try {
      String query = "select ID from " + IMEnvBase.getEnv("TARGETTBL")
                     + " where ID != '" + existingId
                     + "' AND BINARY AE='" + ae + "';";
      Helper.DEBUG("getCollidingAe query: " + query);
      ResultSet rs = IMEnv.getDB().createStatement().executeQuery( query );
      if (!rs.next()) return null;
      else return rs.getString("ID");
    }
    catch (SQLException e) { Helper.ERRORLOG(Helper.throwable2String(e)); return null; }

  }



  /**
   * Returns the address as a string, or null on any failure, which editDeviceIface turns into a
   * localized error.
   */
  public static String getIPFor(String parHost) {
    try { return InetAddress.getByName(parHost).getHostAddress(); }
    catch (Throwable e) { return null; }
  }


  /**
   * Copies the device form values into a log entry; null arguments are stored as given, as
   * editDeviceIface does for the connection limits.
   */
  static void addCommonLog(OperLogEntry logEntry,
                           String userid,
                           String devId,
                           String devHost,
                           String devPort,
                           String devProtocol,
                           String devType,
                           String devCategory,
                           String parResourceno,
                           String parResourcenoDicom,
                           String parResourcenoHTTP,
                           String parResourcenoReg,
                           String parResourcenoDbaseReg) {
    logEntry.setField(OperLogEntry.FIELD.USER,                  userid);
    logEntry.setField(OperLogEntry.FIELD.DEVICE_ID,             devId);
    logEntry.setField(OperLogEntry.FIELD.DEVICE_HOST,           devHost);
    logEntry.setField(OperLogEntry.FIELD.DEVICE_PORT,           devPort);
    logEntry.setField(OperLogEntry.FIELD.DEVICE_PROTOCOL,       devProtocol);
    logEntry.setField(OperLogEntry.FIELD.DEVICE_TYPE,           devType);
    logEntry.setField(OperLogEntry.FIELD.DEVICE_CATEGORY,       devCategory);
    logEntry.setField(OperLogEntry.FIELD.DEVICE_RESOURCENO,     parResourceno);Helper.DEBUG("resourceno(1):"+parResourceno);
    logEntry.setField(OperLogEntry.FIELD.DEVICE_RESOURCENODICOM,parResourcenoDicom);
    logEntry.setField(OperLogEntry.FIELD.DEVICE_RESOURCENOHTTP, parResourcenoHTTP);
    logEntry.setField(OperLogEntry.FIELD.DEVICE_RESOURCENOREG,  parResourcenoReg);
    logEntry.setField(OperLogEntry.FIELD.DEVICE_RESOURCENODBASEREG,  parResourcenoDbaseReg);
  }


  /**
   * Records the raw posted value of each ds_ service field; a field that was not posted is stored
   * as null.
   */
  static void addDicomServicesLog(OperLogEntry logEntry, MultipartRequest mp) {
    logEntry.setField(OperLogEntry.FIELD.DEVICE_AUTOGET,        mp.getParameter("ds_AGet"));
    logEntry.setField(OperLogEntry.FIELD.DEVICE_AUTORTV,        mp.getParameter("ds_ARtv"));
    logEntry.setField(OperLogEntry.FIELD.DEVICE_AUTOFWD,        mp.getParameter("ds_AFwd"));
    logEntry.setField(OperLogEntry.FIELD.DEVICE_UNEDIT,         mp.getParameter("ds_UnEd"));
    logEntry.setField(OperLogEntry.FIELD.DEVICE_STORE_U,        mp.getParameter("ds_StrU"));
    logEntry.setField(OperLogEntry.FIELD.DEVICE_STORE_P,        mp.getParameter("ds_StrP"));
    logEntry.setField(OperLogEntry.FIELD.DEVICE_QR_U,           mp.getParameter("ds_QR_U"));
    logEntry.setField(OperLogEntry.FIELD.DEVICE_QR_P,           mp.getParameter("ds_QR_P"));
    logEntry.setField(OperLogEntry.FIELD.DEVICE_MWL_U,          mp.getParameter("ds_MWLU"));
    logEntry.setField(OperLogEntry.FIELD.DEVICE_MWL_P,          mp.getParameter("ds_MWLP"));
    logEntry.setField(OperLogEntry.FIELD.DEVICE_RESMAN_U,       mp.getParameter("ds_RM_U"));
    logEntry.setField(OperLogEntry.FIELD.DEVICE_RESMAN_P,       mp.getParameter("ds_RM_P"));
    logEntry.setField(OperLogEntry.FIELD.DEVICE_MITRA_P,        mp.getParameter("ds_MRep"));
    logEntry.setField(OperLogEntry.FIELD.DEVICE_COMMIT_U,       mp.getParameter("ds_ComU"));
  }


  /**
   * The VMD field name is supplied by the caller, while the other HL7 service fields have fixed
   * names.
   */
  static void addHL7ServicesLog(OperLogEntry logEntry,
                                MultipartRequest mp,
                                String vmdParName,
                                String appId,
                                String facId) {
    logEntry.setField(OperLogEntry.FIELD.DEVICE_HL7_VMD,        mp.getParameter(vmdParName));
    logEntry.setField(OperLogEntry.FIELD.DEVICE_HL7_ACK,        mp.getParameter("hs_Ackn"));
    logEntry.setField(OperLogEntry.FIELD.DEVICE_HL7_PATIENT_U,  mp.getParameter("hs_PatU"));
    logEntry.setField(OperLogEntry.FIELD.DEVICE_HL7_PATIENT_P,  mp.getParameter("hs_PatP"));
    logEntry.setField(OperLogEntry.FIELD.DEVICE_HL7_ORDER_U,    mp.getParameter("hs_OrdU"));
    logEntry.setField(OperLogEntry.FIELD.DEVICE_HL7_ORDER_P,    mp.getParameter("hs_OrdP"));
    logEntry.setField(OperLogEntry.FIELD.DEVICE_HL7_REPORT_U,   mp.getParameter("hs_RepU"));
    logEntry.setField(OperLogEntry.FIELD.DEVICE_HL7_REPORT_P,   mp.getParameter("hs_RepP"));
    logEntry.setField(OperLogEntry.FIELD.DEVICE_HL7_APPID,      appId);
    logEntry.setField(OperLogEntry.FIELD.DEVICE_HL7_FACID,      facId);
  }


  /**
   * Used as the last step of an HL7 device log entry.
   */
  static void addHL7LogTail(OperLogEntry logEntry, String message) {
    logEntry.setField(OperLogEntry.FIELD.DEVICE_EDIT_ERROR_MESSAGE, message);
  }

  /**
   * Used as the last step of a viewer log entry, with its AE title.
   */
  static void addViewerLogTail(OperLogEntry logEntry, String aeTitle, String message) {
    logEntry.setField(OperLogEntry.FIELD.DEVICE_AE, aeTitle);
    logEntry.setField(OperLogEntry.FIELD.DEVICE_EDIT_ERROR_MESSAGE, message);
  }


  /**
   * redirRest is recorded under the child LAN IP field.
   */
  static void addDicomLogTail(OperLogEntry logEntry,
                              String aeTitle,
                              String redirLocal,
                              String redirHost,
                              String redirRest,
                              String message) {                             
    logEntry.setField(OperLogEntry.FIELD.DEVICE_AE, aeTitle); 
    logEntry.setField(OperLogEntry.FIELD.DEVICE_REDIRECT_LOCAL, redirLocal);
    logEntry.setField(OperLogEntry.FIELD.DEVICE_REDIRECT_URL, redirHost);
    logEntry.setField(OperLogEntry.FIELD.DEVICE_CHILD_LAN_IP, redirRest);
    logEntry.setField(OperLogEntry.FIELD.DEVICE_EDIT_ERROR_MESSAGE, message);
  }


  public static int addDeviceIface(Session session,
                                   MultipartRequest mp)
                     throws SQLException,
                            IMIfaceException,
                            IMGeneralException {
    // Returns STORESCPRESTART | RECOLLECTDOTCOM, that is 1 | 64 = 65, after a successful add.
    int todo = DicomToolbox.NOTHING;
    // get parameters from POST request
    String parId       = mp.getParameter("p_id");
    String parHost     = mp.getParameter("p_host");
    String parProtocol = mp.getParameter("p_protocol");
    String parPort     = mp.getParameter("p_port");
    String parType     = mp.getParameter("p_type");
    String parCategory = mp.getParameter("p_category");
    DeviceType devType = DeviceType.getByCodeStr(parType);
    // ID, host, protocol, port and a type code that DeviceType recognises are all required; the
    // protocol is passed on as posted, without the TCP mapping editDeviceIface applies.
    if (parId != null && parHost != null && parProtocol != null && parPort != null && devType != null) {
      if (parCategory == null) { //category id not mandatory for ifaces
        // Defaults to the value of DEFAULTDEVICECATEGORY_WAN.
        parCategory = "1";
        Helper.DEBUG("Category should be defined in addDeviceIface");
      }   
      devType = addDevice(parId, parHost, parPort, devType, parProtocol, parCategory);
      todo |= DicomToolbox.STORESCPRESTART;
      todo |= DicomToolbox.RECOLLECTDOTCOM;
    }
    else throw new IMIfaceException(session.getUser(), LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_SPECIFY_PARAMETERS"));
    return todo;
  }


  public static int editDeviceIface(Session session,
                                    MultipartRequest mp)
                     throws SQLException,
                            IMGeneralException,
                            java.io.IOException,
                            IMIfaceException {
    int todo = DicomToolbox.NOTHING;
    // Get parameters from the POST request
    String parUser = null;
    // Supplies the user name for the operation log entries written on AE errors.
    Defs casesDefs = new Defs(session);
    Syslog slog = new Syslog("DicomToolbox", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY"));
    Statement sql = IMEnv.getDB().createStatement();
    String targetTable = IMEnvBase.getEnv("TARGETTBL");    
    String parId       = mp.getParameter("p_id");
    // The device must be named and must exist before any field is examined.
    if (parId == null || parId.length() == 0)
      throw new IMIfaceException(session.getUser(), LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_NO_DEVICE_SPECIFIED"));
    if (getType(parId) == null)
      throw new IMIfaceException(session.getUser(), LocalizedMessage.getCompoundMessage("EXCEPTION_DICOMTOOLBOX_INVALID_DEVICE_SPECIFIED", new Format[] { null }, new Object[] { parId }, true));
    DeviceType devType = getType(parId);
    if (devType == null)
      throw new IMIfaceException(session.getUser(), LocalizedMessage.getCompoundMessage("EXCEPTION_DICOMTOOLBOX_NO_DEVICE_ID_EXISTS", new Format[] { null }, new Object[] { parId }, true));
    // General device data settings for viewers/devices
    String generalSettingsClause = "";
    // Resolve host name to IP address and reject the request in case of problems
    String parHost = mp.getParameter("p_host");
    // Stays "" when no host was posted, in which case the host columns are left unchanged.
    String parIp   = "";
    if (parHost != null) {
      parIp = getIPFor(parHost);
      if (parIp == null)
        throw new IMGeneralException(LocalizedMessage.getCompoundMessage("EXCEPTION_DICOMTOOLBOX_UNABLE_RESOLVE_PARHOST", new Format[] { null }, new Object[] { parHost }, true), "melvilor/dicom.jsp", LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_HOSTNAME_ERROR"), null);
      // Each optional field adds a ",COL='value'" fragment; the leading comma is dropped with
      // substring(1) when the UPDATE is built.
      generalSettingsClause += ",HOSTNAME='"+Helper.sqlEncode(parHost)+"'";
      generalSettingsClause += ",HOST='"+parIp+"'";
    }
    String parProtocol = mp.getParameter("p_protocol");
    // "TCP" in any case is stored as "T"; every other posted value is stored as "S".
    if (parProtocol != null) generalSettingsClause += ",PROTOCOL='"+(parProtocol.equalsIgnoreCase("TCP") ? "T" : "S")+"'";
    String parCategory = mp.getParameter("p_category");
    if (parCategory != null) {
      generalSettingsClause += ",CATEGORYID='"+Helper.sqlEncode(parCategory)+"'";
    }   
    String parPort = mp.getParameter("p_port");
    if (parPort != null) generalSettingsClause += ",PORT='"+Helper.sqlEncode(parPort)+"'";
    // ...special behaviour for subordinate devices (Parent/Children)
    boolean isRestricted = ((devType == DeviceType.PARENT || devType == DeviceType.CHILD) && (! session.getRights().hasSupportRight()));
    // Check AE name
    String parAET = mp.getParameter("p_aetitle");
    String devID = null, devAE = null;
    // Loads the stored AE so an unchanged title is not validated again.
    try (ResultSet rsDev = sql.executeQuery("SELECT ID, AE FROM "+targetTable+" WHERE TYPE!='H' AND ID='"+Helper.sqlEncode(parId)+"'")) {
      rsDev.next();
      devID = rsDev.getString("ID");
      devAE = rsDev.getString("AE");
    }
    String setClause = "";
    // Only a posted AE that differs from the stored one is validated and checked for collisions at
    // the device's new IP.
    if (parAET != null && (! parAET.equals(devAE)))  {
      // Check for syntax
      try { parAET = DeviceConfig.convert2AE(parAET, "AETitle", false); }
      catch (IMException imEx) {
        // add edit error to log
        OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.ADMIN, "deviceedit");
        addCommonLog(logEntry, casesDefs.getUser(), parId, parHost, parPort, parProtocol, devType.getCodeStr(), parCategory, null, null, null, null, null);
        addDicomServicesLog(logEntry, mp);
        // The failure is logged to the operation log before the exception is thrown, so rejected
        // edits are also recorded.
        DicomToolbox.addDicomLogTail(logEntry, parAET, null, null, null, "bad AETitle");
        logEntry.log(session, slog, 3);
        throw new IMGeneralException(imEx.getMessage()+"\n", "melvilor/dicom.jsp", LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_AETITLE"), null);
      }
      // Check for collision in AE-s
      String devIdTmp = DicomToolbox.getId4IpAe(parIp, parAET);
      if (devIdTmp != null) {
        // add edit error to log
        OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.ADMIN, "deviceedit");
        addCommonLog(logEntry, casesDefs.getUser(), parId, parHost, parPort, parProtocol, devType.getCodeStr(), parCategory, null, null, null, null, null);
        addDicomServicesLog(logEntry, mp);
        DicomToolbox.addDicomLogTail(logEntry, parAET, null, null, null, "AETitle exists");
        logEntry.log(session, slog, 3);
        throw new IMGeneralException(LocalizedMessage.getCompoundMessage("EXCEPTION_DICOMTOOLBOX_DEVICE_EXISTS_IP_AETITLE", new Format[] { null }, new Object[] { devIdTmp }, true), "melvilor/dicom.jsp", LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_AETITLE"), null);
      }
      setClause += ",AE='"+Helper.sqlEncode(parAET)+"'";
    }
    // An AE change alone asks for a DICOM server restart; the general settings update adds no flag
    // by itself.
    if ((!"".equals(setClause)) && (! isRestricted)) {
      sql.executeUpdate("UPDATE "+targetTable+" SET "+setClause.substring(1)+" WHERE ID='"+Helper.sqlEncode(devID)+"'");
      todo |= DicomToolbox.STORESCPRESTART;
    }
    if (!isRestricted) {
      // The ID is SQL-encoded here because processDeviceServiceCheckboxesIface concatenates it
      // into its SQL.
      todo |= DicomToolbox.processDeviceServiceCheckboxesIface(mp, Helper.sqlEncode(parId));
      if(!generalSettingsClause.equals(""))
        sql.executeUpdate("UPDATE "+targetTable+" SET "+generalSettingsClause.substring(1)+" WHERE ID='"+Helper.sqlEncode(parId)+"'");
    }
    // The OR of the AE flag and the service checkbox flags, or NOTHING for restricted devices.
    return todo;
  }


  public static String getTodoConfirmForm(BrowserInfo bi, String title, int todo) {
    StringBuffer result = new StringBuffer("");
    result.append("<table border=1 width=\"100%\" cellspacing=0 cellpadding=0>\n");
    result.append("<form method=post>\n");
    result.append("<input type=hidden name=\"p_op\" value=\"todo\">\n");
    result.append("<tr><td class=BgShadow>\n");
    result.append("<BR>&nbsp;&nbsp;<font size=\"4\">"+title+"</font><BR>&nbsp;\n");
    result.append("</td></tr>\n");
    result.append("<tr><td class=BgShadow>\n");
    result.append("<table cellspacing=0 cellpadding=0>\n");

    int current = 1, count = 0;
    while (todo > 0) {
      if ((todo & 1) != 0)
        result.append("<tr><td><input type=checkbox name=\"p_todo_"+current+"\" value=\""+current+"\" checked=true>"+TODONAMES[count]+"</td></tr>\n");
      current <<= 1;
      todo >>= 1;
      count++;
    }
    result.append("<tr><td align=right>&nbsp;<br>");
    result.append(JSHelper.getJsInputLocalizedButton(bi, "BUTTON_OK", "", ""));
    result.append("<br>&nbsp;</td></tr></table>\n");

    result.append("</td></tr></form></table>\n");
    return result.toString();
  }


  public static List<String> getTodoMessages(int todo) {
    ArrayList<String> list = new ArrayList<String>();
    int current = 1, count = 0;
    while (todo > 0) {
      if ((todo & 1) != 0) list.add(TODONAMES[count]);
      current <<= 1;
      todo >>= 1;
      count++;
    }
    return list;
  }


  /**
   * Write out a colored table received as the second parameter. The
   * first column of each row is printed wider than the others.
   */
  public static void writeRules(PrintWriter out, String title, String content[][]) throws java.io.IOException {
    // The title and every cell are written without HTML encoding, so callers may pass markup in
    // them.
    out.write("&nbsp;<B>"+title+":</B>");
    // Start a table and write rows
    out.write("<table width=\"100%\" border=0 cellpadding=0 cellspacing=0>\n");
    // The first column is a fixed 20% non-wrapping cell with a dash prefix; rows may have
    // different lengths, since each row's own length is used. An empty content array gives an
    // empty table.
    for (int i=0; i < content.length; i++) {
      out.write("<TR class=BgMedLight valign=\"top\">\n");
      // Print first column
      out.write("<TD width=\"20%\" style=\"vertical-align: top; white-space: nowrap;\">&nbsp;&nbsp;&nbsp;-&nbsp;"+content[i][0]+"</TD>");
      // Print the other columns
      for (int j=1; j<content[i].length; j++)
        out.write("<TD style=\"vertical-align: top;\">"+content[i][j]+"</TD>");
      out.write("</TR>\n");
    }
    out.write("</TABLE>\n");
  }


  /**
   * Returns the AE mapping form.
   */
  public static String getMappingForm(String parAE, String formName) {
    // Treats parAE as the map ID of a per-AE form, neither global nor action, so its outbound
    // .out.map file is shown.
    return getMappingForm(parAE, formName, /*global=*/false, /*action=*/false,/*fileName*/null);
  }


  /**
   * Returns the AE or the global mapping form.
   *
   * @param isGlobal
   *        Set this <CODE>true</CODE> to display the top form for
   *        defining global coercion rules (valid when calling this
   *        method for <CODE>pre</CODE> and <CODE>post</CODE> entries.
   */
  public static String getMappingForm(String parAE, String formName, boolean isGlobal) {
    // The action flag is false, so the data comes from the global file or from the AE's outbound
    // mapping.
    return getMappingForm(parAE, formName, isGlobal, false,null);
  }


  /**
   * Returns can either be the AE/action mapping form, or be the global
   * mapping form.
   *
   * @param isGlobal
   *        Set this <CODE>true</CODE> to display the top form for
   *        defining global coercion rules (valid when calling this
   *        method for <CODE>pre</CODE> and <CODE>post</CODE> entries.
   * @param fileName
   *        The full path and name of the file where mapping information
   *        is located in case <CODE>isAction == true</CODE>
   */
  public static String getMappingForm(String mapID, String formName, boolean isGlobal, boolean isAction, String fileName) {
   // The data map is built first and rendered second, so the same data can be used without this
   // HTML.
   Map<String, String> mappingData = getMappingFormData(mapID, formName, isGlobal, isAction, fileName);
   return getMappingForm(mappingData);
  }

  /**
   * Returns a string containing DICOM Coercion (pre, import/trailing export, action) table, based on the map parameter.
   * 
   * @param mappingData a map that must contain:
   * <ul>
   * <li> two String objects, "actMapping" and "title" for the Coercion table title and content 
   * <li> two Strings "preMapping" and "preGlobalRules" for the Pre-coerion table title and content  
   * <li> two Strings "postMapping" and "postCoercionRules" for the Pre-coerion table title and content
   * </ul>
   */
  public static String getMappingForm(Map<String, String> mappingData) {
    
    // Entries that getMappingFormData did not store come back as null.
    String title   = (String)mappingData.get("title");
    
    // Missing flags read as false, because only the exact string "true" counts.
    boolean isAction = "true".equals(mappingData.get("isAction"));
    boolean isGlobal = "true".equals(mappingData.get("isGlobal"));
 
    StringBuilder result = new StringBuilder("<TABLE width=\"100%\" border=1 cellpadding=0 cellspacing=0 class=BgShadow>");
    result.append("<tr><td colspan=2>\n");
    // An action form gets a plain title; global and per-AE forms get a larger one.
    if (!isGlobal && isAction)
      result.append("&nbsp;&nbsp;").append(title);
    else
      result.append("<br>&nbsp;&nbsp;<font size=4>").append(title).append("</font><br>&nbsp;\n");
    result.append("</td></tr>\n");
    
    // A per-AE form shows the preceding global mapping, read-only and HTML-encoded, above its
    // editable area.
    if (!isGlobal && !isAction) {
      result.append("<TR valign=\"top\">");
      result.append("<TD><font size=4>");
      result.append("&nbsp;"+(String)mappingData.get("preGlobalRules")+"</font></TD><TD>");
      result.append(Helper.htmlEncode(mappingData.get("preMapping"), true, true)+"</TD><TR>");
      result.append("<tr><td colspan=2>\n");
      result.append("&nbsp;<font size=4>");
      result.append(mappingData.get("coercionRules"));
      result.append("</font>&nbsp;\n");
      result.append("</td></tr>\n");
    }

    result.append("<TR valign=\"top\">\n");    

    result.append("<TD align=center colspan=2>\n");
    // The mapping text is placed inside the textarea without encoding.
    result.append("<TEXTAREA wrap=\"off\" cols=60 rows=25 name="+(String)mappingData.get("textAreaName")+">"+(String)mappingData.get("actMapping")+"</TEXTAREA><BR><BR>\n");      
    result.append("<SELECT name="+(String)mappingData.get("tagsName")+">\n");
    
    // Each option record looks like "(gggg,eeee):F:Name" and records are joined with ":R:". The
    // value is taken before the field separator and the name after it. split treats the separator
    // as a regular expression, which is harmless here since ":R:" has no special characters.
    String optionRecordSeparator = mappingData.get("optionRecordSeparator");
    String optionFieldSeparator  = mappingData.get("optionFieldSeparator");
    for (String option: mappingData.get("options").split(optionRecordSeparator)){
      int separator = option.indexOf(optionFieldSeparator);
      String value     = option.substring(0, separator);
      String name      = option.substring(separator + optionFieldSeparator.length());

      result.append("<OPTION value=\""+value+"\">"+name+"</OPTION>");
    }
  
    result.append("</SELECT>\n");
                    
    result.append("<a href=\"#\">");
    Properties params = new Properties();
    // The same Properties object is reused for the help button, where the onclick value is
    // overwritten.
    params.setProperty(mappingData.get("onclick"),mappingData.get("tagButtonCommand"));
    result.append(JSHelper.getJsLocalizedButton((String)mappingData.get("tagButtonNameConst"), (String)mappingData.get("tagButtonTitleConst"), false, params));
    result.append("</A>\n");

    result.append("&nbsp;&nbsp;");
    result.append("<A href=\"#\">");
    String cmd = "window.open('"+(String)mappingData.get("helpOpenUrl")+"', '"+(String)mappingData.get("helpOpenName")+"', '"+(String)mappingData.get("helpOpenParam")+"'); return false;";
    params.setProperty(mappingData.get("onclick"),cmd);
    result.append(JSHelper.getJsLocalizedButton((String)mappingData.get("helpButtonNameConst"), (String)mappingData.get("helpButtonTitleConst"), false, params));
    result.append("</A>");
 
    // Only global forms get a save button; saveButtonCommand holds the opening link tag that the
    // appended "</A>" closes.
    if (isGlobal) {
     result.append("&nbsp;&nbsp;");
     result.append((String)mappingData.get("saveButtonCommand"));
     result.append(JSHelper.getJsLocalizedButton((String)mappingData.get("saveButtonNameConst"), (String)mappingData.get("saveButtonTitleConst"), false)+"</A>");
    }
    result.append("</td></tr>");
    
    // A per-AE form shows the trailing global mapping below its editable area.
    if (!isGlobal && !isAction) {
      result.append("<TR valign=\"top\">");
      result.append("<TD><font size=4>");
      result.append("&nbsp;"+(String)mappingData.get("postCoercionRules")+"</font></TD><TD>");
      result.append(Helper.htmlEncode(mappingData.get("postMapping"), true, true)+"</TD><TR>");
    }

    result.append("</TABLE>\n");
  
    return result.toString();
  }
  
  /**
   * Returns a map that contains:
   * <ul>
   * <li> two String objects, "actMapping" and "title" for the Coercion table title and content 
   * <li> two Strings "preMapping" and "preGlobalRules" for the Pre-coerion table title and content  
   * <li> two Strings "postMapping" and "postCoercionRules" for the Pre-coerion table title and content
   * </ul>
   */
  public static Map<String, String> getMappingFormData(String mapID, String formName, boolean isGlobal, boolean isAction,String fileName) {
    // Chooses where the editable text comes from. An action form reads fileName and falls back to
    // a comment line. A global form reads the global file for mapID. Any other form reads the
    // outbound mapping of mapID as an AE title.
    Map<String, String> ret = new HashMap<String, String>();
    String actMapping  = "";
    String globalDisplayText = "";  // for display and keys
    TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
    if (isAction) {
      // Get mapping
      actMapping  = Helper.readTextFile(fileName);
      // A missing or unreadable action file yields a one-line comment naming the map ID.
      if (actMapping == null) actMapping  = "# " + mapID + " Action DICOM mapping \n";
    }
    else if (isGlobal) {
      // The display text follows from the map ID: "pre" gives Preceding, "outpre" OutPreceding,
      // "outpost" OutTrailing, and any other ID Trailing.
      if ("pre".equals(mapID))
        globalDisplayText = "Preceding";
      else if ("outpre".equals(mapID))      
        globalDisplayText = "OutPreceding";
      else if ("outpost".equals(mapID))      
        globalDisplayText = "OutTrailing";      
      else  
        globalDisplayText = "Trailing";
        
      actMapping   = getMappingGlobal(mapID, globalDisplayText);
    }
    else {
      actMapping   = getMapping(mapID, true);
    }
     
    String title   = "";
    if (isGlobal) {
      // The message key is built from the display text, for example "pre" leads to
      // JSPUTIL_DICOMTOOLBOX_PRECEDING_GLOBAL_DATA_COERCION_RULES.
      String rulesMessageID = "JSPUTIL_DICOMTOOLBOX_"+globalDisplayText.toUpperCase()+"_GLOBAL_DATA_COERCION_RULES";
      title   = LocalizedMessage.getSimpleMessage(rulesMessageID);
    }
    else if (isAction)
      title   = LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_DATA_COERCION_RULES");
    else
      title   = LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_DATA_COERCION_RULES");

    // add pre global rules
    String preMapping                = null;
    String preGlobalRules            = null;
    String coercionRules             = null;
    
    // Only the per-AE form carries the preceding global rules and a title naming the AE.
    if (!isGlobal && !isAction) {
      preMapping   = getMappingGlobal("pre", "Preceding");
      preGlobalRules   = LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_PRECEDING_GLOBAL_DATA_COERCION_RULES");     
      coercionRules    = LocalizedMessage.getCompoundMessage("JSPUTIL_DICOMTOOLBOX_DATA_COERCION_RULES_FOR", new Format[]{null}, new Object[]{mapID}, true);
    }    
    
    // These must stay "content" and "tags", because tagButtonCommand below refers to the form
    // fields by those names.
    String textAreaName = "content";
    String tagsName     = "tags"; 
        
    String[] tableNames = { "Dcstudy", "Dcobject", "" };
    IMFieldManager fm = tb.getIMFieldManager("Dcfields","Dctypes",tableNames);
    String[] allFields = fm.getFields();

    // Keys "header|field" sort the options by header name; the field ID keeps fields with the same
    // header apart.
    TreeSet<String> sorterSet = new TreeSet<String>();
    for (int i=0; i<allFields.length; i++)
      sorterSet.add(fm.getHeaderName(allFields[i])+"|"+allFields[i]);

    // Add the allowed tags to the select element
    Iterator<String> sortedPairs = sorterSet.iterator();
    StringBuffer options = new StringBuffer();
    String optionRecordSeparator = ":R:";
    String optionFieldSeparator  = ":F:";
    while (sortedPairs.hasNext()) {
      // Get the tag elements
      String pairHeaderID = sortedPairs.next();
      String value = null;
      // The field ID is taken after the first '|', so a header name that itself contains '|' would
      // split at the wrong place.
      int separator    = pairHeaderID.indexOf('|');
      String field     = pairHeaderID.substring(separator+1);
      String name      = fm.getHeaderName(field);
      String dctag     = fm.getDicomTag(field);
      String userFld   = fm.getCustomField(field);
      // Compose value
      if (dctag != null && (!"".equals(dctag)) && dctag.length() >= 9)
        value = "("+dctag.substring(0, 9)+")";
      else if (userFld != null && ! "".equals(userFld)) {
        value = "USER("+userFld+")";
        name += " [USER]";
      }
      if (value != null) {
        // Add option to the select element. The only exceptionally allowed characters are the seperatingrecord and index seperaors and of course the value.
        if (options.length() > 0) options.append(optionRecordSeparator);
        options.append(value).append(optionFieldSeparator).append(name);
      }
    }

    // Set common parameters for all menu buttons
    String onclick = "onclick";

    // button to add tags to coercion map
    String tagButtonNameConst            = "BUTTON_ADD_TAG";
    String tagButtonLocalName            = LocalizedMessage.getSimpleMessage(tagButtonNameConst);
    String tagButtonTitleConst           = "BUTTON_ADD_TAG_TITLE";
    String tagButtonLocalTitle           = LocalizedMessage.getSimpleMessage(tagButtonTitleConst);
    // JavaScript that appends the selected tag's value to the form's "content" textarea and
    // returns false so the link is not followed.
    String tagButtonCommand              = "document.forms."+formName+".content.value+=document.forms."+formName+".tags.options[document.forms."+formName+".tags.selectedIndex].value; return false;";
    
    // button to print information about coercion map
    String helpButtonNameConst           = "BUTTON_HELP";
    String helpButtonLocalName           = LocalizedMessage.getSimpleMessage(helpButtonNameConst);
    String helpButtonTitleConst          = "BUTTON_HELP_SHOW_SYNTAX";
    String helpButtonLocalTitle          = LocalizedMessage.getSimpleMessage(helpButtonTitleConst);
    // parameters for help button
    String helpOpenUrl                   = "/help/index.jsp?cPageID=ERAD_COERCION_RULES.htm";
    String helpOpenName                  = "CoercionRules";
    String helpOpenParam                 = "menubar=no,location=no,resizable=yes,scrollbars=yes,status=yes,width=800,height=820";
    // button to save coercion rules to global maps
    // for globals only
    String saveButtonNameConst           = null;     // const
    String saveButtonLocalName           = null;     // local after languag translation
    String saveButtonTitleConst          = null;     // const                           
    String saveButtonLocalTitle          = null;     // local after languag translation
    String saveButtonCommand             = null;
    // The save button exists only for global forms; otherwise all its fields stay null and are not
    // stored.
    if (isGlobal) {
      saveButtonNameConst                = "BUTTON_SAVE";
      saveButtonLocalName                = LocalizedMessage.getSimpleMessage(saveButtonNameConst);
      saveButtonTitleConst               = "ALT_TEXT_SAVE_"+globalDisplayText.toUpperCase()+"_COERCION_RULES";
      saveButtonLocalTitle               = LocalizedMessage.getSimpleMessage(saveButtonTitleConst);
      // Submits the form with the operation "CoercionSave" plus the map ID, for example
      // "CoercionSavepre".
      saveButtonCommand                  = "<A HREF=\"javascript:doSubmit(self.document."+formName+",'CoercionSave"+mapID+"');\">";
    }
    // info about post coercion rulse
    String postMapping                = null;
    String postCoercionRules          = null;
    // add post global rules
    if (!isGlobal && !isAction) {
      postMapping   = getMappingGlobal("post", "Trailing");
      postCoercionRules   = LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_TRAILING_GLOBAL_DATA_COERCION_RULES");     
    }        

    // addToProperties skips null values, so every entry left null above is simply missing from the
    // map.
    addToProperties(ret,"actMapping",actMapping);
    addToProperties(ret,"title",title);
    addToProperties(ret,"preMapping",preMapping);
    addToProperties(ret,"preGlobalRules",preGlobalRules);
    addToProperties(ret,"coercionRules",coercionRules);
    addToProperties(ret,"textAreaName",textAreaName);
    addToProperties(ret,"tagsName",tagsName);
    // Flags are stored as "true" or "false" strings, the only form getMappingForm recognises.
    addToProperties(ret,"isAction",isAction ? "true" : "false");
    addToProperties(ret,"isGlobal",isGlobal ? "true" : "false");
    addToProperties(ret,"mapID",mapID);
    addToProperties(ret,"formName",formName);
    addToProperties(ret,"fileName",fileName);
    addToProperties(ret,"optionRecordSeparator",optionRecordSeparator);
    addToProperties(ret,"optionFieldSeparator",optionFieldSeparator);
    addToProperties(ret,"options",options.toString());
    addToProperties(ret,"onclick",onclick);
    addToProperties(ret,"tagButtonNameConst",tagButtonNameConst);
    addToProperties(ret,"tagButtonLocalName",tagButtonLocalName);
    addToProperties(ret,"tagButtonTitleConst",tagButtonTitleConst);
    addToProperties(ret,"tagButtonLocalTitle",tagButtonLocalTitle);
    addToProperties(ret,"tagButtonCommand",tagButtonCommand);
    addToProperties(ret,"helpButtonNameConst",helpButtonNameConst);
    addToProperties(ret,"helpButtonLocalName",helpButtonLocalName);
    addToProperties(ret,"helpButtonTitleConst",helpButtonTitleConst);
    addToProperties(ret,"helpButtonLocalTitle",helpButtonLocalTitle);
    addToProperties(ret,"helpOpenUrl",helpOpenUrl);
    addToProperties(ret,"helpOpenName",helpOpenName);
    addToProperties(ret,"helpOpenParam",helpOpenParam);
    if (isGlobal) {
      addToProperties(ret,"saveButtonNameConst",saveButtonNameConst);
      addToProperties(ret,"saveButtonLocalName",saveButtonLocalName);
      addToProperties(ret,"saveButtonTitleConst",saveButtonTitleConst);
      addToProperties(ret,"saveButtonLocalTitle",saveButtonLocalTitle);
      addToProperties(ret,"saveButtonCommand",saveButtonCommand);
    }
    if (!isGlobal && !isAction) {
      addToProperties(ret,"postMapping",postMapping);
      addToProperties(ret,"postCoercionRules",postCoercionRules);      
    }
    
    return ret;
    
  }

  public static DataCoercionRules getDataCoercionRules(CoercionMapping mapping) {
    // Same as passing a null user ID.
    return getDataCoercionRules(mapping,null);
  }

  public static DataCoercionRules getDataCoercionRules(CoercionMapping mapping, String userid) {
    // The result bundles the mapping itself, the current global rules and the list of insertable
    // tags.
    DataCoercionRules result = new DataCoercionRules();
    result.setMapping(mapping);
    String globalDisplayText = "";  // for display
    String actMapping  = "";
    // Maps each mapping to its display text, which only decides the default text when the file is
    // missing; other mappings get the generic default comment.
    switch(mapping) {
      case Preceding: globalDisplayText = "Preceding"; break;
      case Trailing: globalDisplayText = "Trailing"; break;
      case PrecedingViewer: globalDisplayText = "PrecedingViewer"; break;
      case TrailingViewer: globalDisplayText = "TrailingViewer"; break;
      case PrecedingOut: globalDisplayText = "OutPreceding"; break;
      case TrailingOut: globalDisplayText = "OutTrailing"; break;
      default: break;
    }
    actMapping   = getMappingGlobal(mapping.getMapID(), globalDisplayText);
    
    result.setRules(actMapping);
    // The tags are rebuilt from the field manager on every call.
    result.setTags(getCoercionTags());
    return result;
  }

  /**
   * Same sorting and value rules as the options built in getMappingFormData, but returned as
   * name-to-value pairs instead of a separator-joined string.
   */
  public static KeyValueList<String, String> getCoercionTags() {
    TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
    String[] tableNames = { "Dcstudy", "Dcobject", "" };
    IMFieldManager fm = tb.getIMFieldManager("Dcfields","Dctypes",tableNames);
    String[] allFields = fm.getFields();

    // Keys "header|field" sort the list by header name, the field ID keeping equal headers apart.
    TreeSet<String> sorterSet = new TreeSet<String>();
    for (int i=0; i<allFields.length; i++)
      sorterSet.add(fm.getHeaderName(allFields[i])+"|"+allFields[i]);

    // Create the list
    Iterator<String> sortedPairs = sorterSet.iterator();
    KeyValueList<String, String> tags = new KeyValueList<String, String>();
    while (sortedPairs.hasNext()) {
      // Get the tag elements
      String pairHeaderID = sortedPairs.next();
      String value = null;
      int separator    = pairHeaderID.indexOf('|');
      String field     = pairHeaderID.substring(separator+1);
      String name      = fm.getHeaderName(field);
      String dctag     = fm.getDicomTag(field);
      String userFld   = fm.getCustomField(field);
      // Compose value
      if (dctag != null && (!"".equals(dctag)) && dctag.length() >= 9)
        value = "("+dctag.substring(0, 9)+")";
      else if (userFld != null && ! "".equals(userFld)) {
        value = "USER("+userFld+")";
        name += " [USER]";
      }
      if (value != null)
        tags.add(name, value);
    }
    return tags;
  }

  private static void addToProperties(Map<String, String> param, String name, String value) {
    // A null map, name or value is silently skipped, so readers of the map see null for anything
    // not stored.
    if (param != null && name != null && value != null)
      param.put(name, value);
  }


  /**
   * Creates a checkbox -either a real check box or an on/off text- for the
   * workflow tables.
   *
   * @param isRestricted
   *        Set true to show a read-only on/off text instead of a checkbox.
   *
   * @return The html code for one checkbox.
   */
  public static String getCheckBox(String name, String value, Set<String> checkedOnes, boolean isRestricted) {
    // Get if this box name is among the checked ones
    boolean isChecked = checkedOnes.contains(name);
    // An editable cell is a checkbox, checked when the name is in checkedOnes, which must not be
    // null. A restricted cell shows localized on or off text; when on, a hidden input with the
    // same name is added so the flow is still posted and the replace-all processing does not
    // delete it.
    return  isRestricted ?
            (isChecked ? "<INPUT TYPE='hidden' NAME='"+name+"' VALUE='"+value+"'>"+
                         LocalizedMessage.getSimpleMessage("termON")  :
                         LocalizedMessage.getSimpleMessage("termOFF")) :
            ("<INPUT TYPE='CHECKBOX' NAME='"+name+"' VALUE='"+value+"'"+
             (isChecked ? " checked=\"true\"" : "")+">");
  }


  /**
   * Generate the available tags drop-down list and button for a
   * specified layout, formName, fieldName.
   * formName and fieldName may be "" for empty tags list.
   */
  public static String getAvailableFieldsForLayout(Session session, String layoutType, String formName, String fieldName, String tagPostfix) {
    // The select is named "tags" plus the postfix so several lists can appear on one page.
    StringBuffer result = new StringBuffer();
    result.append("<SELECT name=tags" + tagPostfix + ">\n");

    TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);

    // Offers the fields of the layout's default field manager, except calculated and internal
    // ones.
    IMBaseFieldManager fm = EntryLayoutFactory.getDefaultFieldManager(session, layoutType);
    String[] allFields = fm.getFields();
    for (int i=0; i<allFields.length; i++) {
      String field = allFields[i];
      // leave out calculated and internal fields
      if (tb.isCalculated(field) || tb.getInternalFields().contains(field)) continue;
      String name  = fm.getHeaderName(field);
      result.append("<OPTION value=\""+field+"\">"+name+"</OPTION>");
    }

    result.append("</SELECT>\n");
    result.append("<A href=\"#\">");
    Properties params = new Properties();
    // The button appends the selected field ID to the given form field and returns false so the
    // link is not followed.
    params.setProperty("onclick","document.forms."+formName+"."+fieldName+".value+=document.forms."+formName+".tags"+tagPostfix+".options[document.forms."+formName+".tags"+tagPostfix+".selectedIndex].value; return false;");
    result.append(JSHelper.getJsLocalizedButton("BUTTON_ADD_TAG", "BUTTON_NULL", false, params));
    result.append("</A>\n");

    return result.toString();
  }


  /**
   * Prints label, system value, a checkbox named <id>CB and a text input named <id>. The box is
   * checked only when the device has its own value; the input shows that value, or the system
   * value when there is none. Focusing the input checks the box, so editing a value marks it as a
   * device setting.
   */
  static void printDeviceSettingsRow(PrintWriter out, String name, String id, String systemValue, String deviceValue) throws IOException {
    out.print("<TR><TD>");
      out.print(name);
    out.print("</TD><TD>");
      out.print(systemValue);
    out.println("</TD>");
    out.print("<TD width=\"2%\"><INPUT TYPE=CHECKBOX NAME=\""); out.print(id); out.print("CB\"");
      if (deviceValue != null) out.print(" CHECKED");
    out.println("></TD>");
    out.print("<TD><INPUT TYPE=\"TEXT\" NAME=\""); out.print(id); out.print("\" VALUE=\"");
      out.print(deviceValue == null ? systemValue : deviceValue);
      out.print("\" onFocus=\"");
      out.print(id);
      out.println("CB.checked=true\"></TD></TR>");
  }


  /** Prints a service configuration row. A deviceValue of -256 means
      that the device has no own value, so the system value is used. */
  static void printDeviceSettingsRow(PrintWriter out, String name, String id, int systemValue, int deviceValue) throws IOException {
    // -256 marks no device value: with systemValue 30 and deviceValue -256 the box is unchecked
    // and the input shows "30".
    String sValue = ""+systemValue;
    String dValue = deviceValue == -256 ? null : ""+deviceValue;
    printDeviceSettingsRow(out, name, id, sValue, dValue);
  }

  /**
   * An option is SELECTED when it equals current, or when current is null and the option is
   * "Default".
   */
  static void printOption(PrintWriter out, String option, String longValue, String current) throws IOException {
    out.print("<OPTION value=\"" + option + "\"");
    if (current == null && option.equals("Default")) out.print(" SELECTED");
    else if (option.equals(current)) out.print(" SELECTED");
    out.print(">");
    out.println(longValue);
  }


  public static void printAdditionalDicomSettingsTable(Session is, BrowserInfo bi, String parId, boolean isRegular) throws IOException, IMException {
    Helper.deprecationWarning();
  }


  /**
   * Builds the report flow matrix. Rows are LOCAL plus the devices providing RM_P or RepP; columns
   * are devices using RM_U or RepU. An HL7 target ('H') gets a preliminary (P) and a final (F)
   * column, and any other target one DIMSE-N (D) column. Users without the support right get
   * on/off text and no form.
   */
  public static String getReportWorkflowForm(Session session) throws SQLException {
    boolean isRestricted = (! session.getRights().hasSupportRight());
    Set<String> checkedOnes = getCheckedWorkflowBoxes(REPORT);
    StringBuffer result = new StringBuffer("<TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0 width=\"100%\" class=BgShadow>\n");
    result.append("<tr><td><br>&nbsp;&nbsp;<font size=\"4\">" + LocalizedMessage.getSimpleMessage("MELVILOR_DICOM_REPORT_FLOW") + "</font><br>&nbsp;</td></tr>\n");
    result.append("<tr><td>\n");
    if (!isRestricted) result.append("<FORM NAME='wfReport' METHOD='POST'>\n");
    result.append("<TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0>\n");
    // Get the sources and the targets
    String[][] source = deviceCanServe("RM_P,RepP", true);
    int sourceNum     = source.length;
    String[][] target = deviceCanServe("RM_U,RepU", false);
    int targetNum     = target.length;
    int colspan = 0;

    // Print the column headers
    result.append("<TR class=HeaderRow>");
    // colspan counts the data columns so the save row can span all of them plus the source column.
    result.append(Helper.headerCell3D(" "+LocalizedMessage.getSimpleMessage("GENERIC_FROM")+" \\ "+LocalizedMessage.getSimpleMessage("GENERIC_TO")+" ", "center", 1));
    for (int i=0; i<targetNum; i++)
      if ("H".equals(target[i][1])) {
        result.append(Helper.headerCell3D(" " + target[i][0] + " ", "center", 2));
        colspan += 2;
      }
      else {
        result.append(Helper.headerCell3D(" " + target[i][0] + " ", "center", 1));
        colspan++;
      }
    result.append("</TR>");
    // Print the subcolumn headers
    result.append("<TR class=HeaderRow>");
    result.append(Helper.headerCell3D(" "));
    for (int i=0; i<targetNum; i++)
      if ("H".equals(target[i][1])) {
        result.append(Helper.headerCell3D(" "+LocalizedMessage.getSimpleMessage("GENERIC_PRELIM")+" ", "center", 1));
        result.append(Helper.headerCell3D(" "+LocalizedMessage.getSimpleMessage("GENERIC_FINAL")+" ", "center", 1));
      }
      else
        result.append(Helper.headerCell3D(" DIMSE-N ", "center", 1));
    result.append("</TR>");
    // Insert one row per source
    for (int j=0; j<sourceNum; j++) {
      // Checkbox names use the encoded IDs, matching the keys from getCheckedWorkflowBoxes, so
      // stored flows come out pre-checked.
      String srcID = Helper.encodeByRty(source[j][0]);
      result.append("<TR><TD>" + source[j][0] + "</TD>");
      for (int i=0; i<targetNum; i++) {
        String trgID = Helper.encodeByRty(target[i][0]);
        result.append("<TD align='center'>");
        // A device never flows to itself, so the diagonal cell is blank; an HL7 device spans two
        // columns as a target, so a second blank cell is written.
        if (source[j][0].equals(target[i][0])) {
          result.append("&nbsp;");
          if ("H".equals(source[j][1])) {
            result.append("</TD><TD align='center'>");
            result.append("&nbsp;");
          }
        }
        else
          if ("H".equals(target[i][1])) {
            result.append(getCheckBox("P"+srcID+"X"+trgID, "on", checkedOnes, isRestricted));
            result.append("</TD><TD align='center'>");
            result.append(getCheckBox("F"+srcID+"X"+trgID, "on", checkedOnes, isRestricted));
          }
          else
            result.append(getCheckBox("D"+srcID+"X"+trgID, "on", checkedOnes, isRestricted));
        result.append("</TD>");
      }
      result.append("</TR>");
    }
    // End the page with a POST submit button
    if (!isRestricted) {
      // The empty p_op field is filled with "wfRep" by doSubmit when the save link is used.
      result.append("<INPUT TYPE=\"HIDDEN\" NAME=\"p_op\">\n");
      result.append("<TR><TD colspan=" + (colspan+1) + " align=right>\n");
      result.append("<A HREF=\"javascript:doSubmit(self.document.wfReport,'wfRep');\" onMouseOver=\"window.status='Set Report Workflow'; return true\">" + JSHelper.getJsLocalizedButton("BUTTON_SAVE", "ALT_TEXT_SET_REPORT_WORKFLOW", false) + "</a>&nbsp;&nbsp;\n");
      result.append("</TD></TR>\n");
    }
    result.append("</TABLE>\n");
    if (!isRestricted) result.append("</FORM>\n");
    result.append("</td>\n");
    result.append("</tr>\n");
    result.append("</table>\n");
    return result.toString();
  }


  /**
   * Builds the order flow matrix. Rows are LOCAL plus the devices providing MWLP or OrdP, and only
   * HL7 targets get columns, one per order event in m_flowEvents order. The 13 order events give
   * 13 columns per HL7 target.
   */
  public static String getOrderWorkflowForm(Session session) throws SQLException {
    boolean isRestricted = (! session.getRights().hasSupportRight());
    Set<String> checkedOnes = getCheckedWorkflowBoxes(ORDER);
    StringBuffer result = new StringBuffer("<TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0 width=\"100%\" class=BgShadow>\n");
    result.append("<tr><td><br>&nbsp;&nbsp;<font size=\"4\">" + LocalizedMessage.getSimpleMessage("MELVILOR_DICOM_ORDER_FLOW") + "</font><br>&nbsp;</td></tr>\n");
    result.append("<tr><td>\n");
    if (!isRestricted) result.append("<FORM NAME='wfOrder' METHOD='POST'>\n");
    result.append("<TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0>\n");
    // Get the sources and the targets
    String[][] source = deviceCanServe("MWLP,OrdP", true);
    int sourceNum     = source.length;
    String[][] target = deviceCanServe("OrdU", false);
    int targetNum     = target.length;

    // Always set, since the static block defines the "o" entry.
    String orderEvents = m_flowEvents.getProperty(""+ORDER);
    int numOrderEvents = orderEvents.length();
    int colspan = 0;
    // Print the column header
    result.append("<TR class=HeaderRow>");
    result.append(Helper.headerCell3D(" "+LocalizedMessage.getSimpleMessage("GENERIC_FROM")+" \\ "+LocalizedMessage.getSimpleMessage("GENERIC_TO")+" ", "center", 1));
    for (int i=0; i<targetNum; i++)
      if ("H".equals(target[i][1])) {
        result.append(Helper.headerCell3D(" " + target[i][0] + " ", "center", numOrderEvents));
        colspan += numOrderEvents;
      }
    result.append("</TR>");
    // Print the subcolumn headers
    result.append("<TR class=HeaderRow>");
    result.append(Helper.headerCell3D(" "));
    for (int i=0; i<targetNum; i++)
      if ("H".equals(target[i][1]))
        for (int eventNdx=0; eventNdx<numOrderEvents; eventNdx++)
          result.append(Helper.headerCell3D(" "+LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_ORDER_"+orderEvents.charAt(eventNdx))+" ", "center", 1));
    result.append("</TR>");
    // Insert one row per source
    for (int j=0; j<sourceNum; j++) {
      String srcID = Helper.encodeByRty(source[j][0]);
      result.append("<TR><TD>" + source[j][0] + "</TD>\n");
      for (int i=0; i<targetNum; i++) {
        String trgID = Helper.encodeByRty(target[i][0]);
        // On the diagonal an HL7 device gets one blank cell per event instead of checkboxes.
        if (source[j][0].equals(target[i][0])) {
          if ("H".equals(source[j][1])) {
            for (int eventNdx=0; eventNdx<numOrderEvents; eventNdx++)
              result.append(" <TD align='center'>&nbsp;</TD>\n");
             result.append("\n");
           }
        }
        else
          if ("H".equals(target[i][1])) {
            for (int eventNdx=0; eventNdx<numOrderEvents; eventNdx++) {
              result.append(" <TD align='center'>");
              // The checkbox name starts with the event character, for example "N" plus source,
              // 'X' and target.
              result.append(getCheckBox(orderEvents.charAt(eventNdx)+srcID+"X"+trgID, "on", checkedOnes, isRestricted));
              result.append("</TD>\n");
            }
            result.append("\n");
          }
          else result.append("<TD align='center'>&nbsp;</TD>\n");
      }
      result.append("</TR>\n");
    }
    // End the page with a POST submit button
    if (!isRestricted) {
      // doSubmit fills p_op with "wfOrd" when the save link is used.
      result.append("<INPUT TYPE=\"HIDDEN\" NAME=\"p_op\">\n");
      result.append("<TR><TD colspan=" + (colspan+1) + " align=right>\n");
      result.append("<A HREF=\"javascript:doSubmit(self.document.wfOrder,'wfOrd');\" onMouseOver=\"window.status='Set Order Workflow'; return true\">" + JSHelper.getJsLocalizedButton("BUTTON_SAVE", "ALT_TEXT_SET_ORDER_WORKFLOW", false) + "</a>&nbsp;&nbsp;\n");
      result.append("</TD></TR>\n");
    }
    result.append("</TABLE>\n");
    if (!isRestricted) result.append("</FORM>\n");
    result.append("</td></tr></table>\n");
    return result.toString();
  }


  /**
   * Gives back a form string containing the IPs, coming from the child
   * dicom config file.
   */
  public static String getChildLocalIPsForm(Session is, String deviceId, String defHost) {
    // Read in the config
    String config = Helper.readTextFile(IMEnvBase.getEnv("DICOM_VAR")+"/devices/"+deviceId+"_localIPs.cfg");
    // Form out the localhost and the IP list
    String host = "";
    // Reads <id>_localIPs.cfg. A "# Host:" line supplies the redirection URL: substring(8) skips
    // the seven-character prefix and one more character before trimming. "# ServerLocal:" lines
    // are dropped, and every other line, trimmed, goes into the LAN IP textarea. A missing file
    // leaves both empty.
    StringBuffer restOfConfig = new StringBuffer("");
    if (config != null) {
      // Splitting on newlines skips empty lines, because StringTokenizer collapses adjacent
      // delimiters.
      StringTokenizer ips = new StringTokenizer(config, "\n");
      while (ips.hasMoreTokens()) {
        String ipline = ips.nextToken().trim();
        if (ipline.startsWith("# Host:"))
          host = ipline.substring(8).trim();
        else if (ipline.startsWith("# ServerLocal:")) {
          // Not part of the IP list
          continue;
        }
        else restOfConfig.append(ipline+"\n");
      }
    }
    StringBuffer result = new StringBuffer("<TABLE width=\"100%\" border=1 cellpadding=0 cellspacing=0>");
    result.append("<tr><td class=BgShadow colspan=3>\n");
    result.append("<br>&nbsp;&nbsp;<font size=4>" + LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_REDIRECTION_SETTINGS") + "</font><br>&nbsp;\n");
    result.append("</td></tr>\n");
    result.append("<tr><td class=BgShadow>\n");
    result.append("<nobr>" + LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_REDIRECTION_URL") + ": <input type=text name='cRedirURL' value='" + Helper.htmlEncode(host) + "'></nobr></td>\n");
    // Provide IP format help
    String helpIP = "192.168.1.*&nbsp;or&nbsp;192.168.1.0/24<BR>\n";
    // The format hint is built from the server IP up to its last dot, so "a.b.c.d" gives "a.b.c.*"
    // and "a.b.c.0/8". Without a dot, the fixed example text is kept.
    String sIP      = IMEnvBase.getEnv("SERVERIP");
    int    i        = sIP.lastIndexOf(".");
    if (i != -1) {
      helpIP = sIP.substring(0, i) + ".*&nbsp;or&nbsp;";
      helpIP += sIP.substring(0, i) + ".0/8<BR>\n";
    }
    // Add content
    result.append("<TD class=BgMedLight>" + LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_LAN_IP_CHILD") + "<BR><FONT size=-1><I>" + LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_FORMATS").toLowerCase() + ":<BR>" + helpIP + "</I></FONT></TD>\n");
    result.append("<TD class=BgMedLight>\n");
    result.append("<TEXTAREA name=\"cRedirLocalIPs\" cols=25 rows=5>" + Helper.htmlEncode(restOfConfig.toString()) + "</TEXTAREA>\n");
    result.append("<br><a href=\"JavaScript:previewIPs(document.dcmForm.cRedirLocalIPs.value)\">" + JSHelper.getJsLocalizedButton("BUTTON_TEST", "BUTTON_NULL", false) + "</a></td></tr>");         
    // Default redirection protocol
    boolean isHttps = "https".equals(getDefaultRedirProtocol(deviceId));
    result.append("<tr><td class=BgShadow>" + LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_DEFAULT_REDIRECTION_RULE") + ": <select name=cDefRedirProt><option value=\"http\">http</option><option value=\"https\""
            + (isHttps?" selected":"") + ">https</option></select>://" + defHost + "</td><td class=BgMedLight colspan=2><i>*.*.*.*</i></td></tr>");
    result.append("</Table>\n");
    return result.toString();
  }


  /**
   * Start all needed jobs to be done in case a component restart
   * (including server and taskd restart) is needed.
   */
  public static void doTasks(Session session, int todo) throws java.io.IOException  {
    // Get parameters from the POST request
    String parUser = null;
    // The log entry is reused: COMPONENT_RESTART is overwritten before each log call, so each
    // restart is logged separately.
    Defs casesDefs = new Defs(session);
    Syslog slog = new Syslog("DicomToolbox", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY"));
    OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.ADMIN, "componentrestart");
    logEntry.setField(OperLogEntry.FIELD.USER, casesDefs.getUser());
    // Start the restart attempts
    if ((todo & DicomToolbox.STORESCPRESTART) != 0) {
      DicomSrvToolbox.restart("dicom");
      todo -= DicomToolbox.STORESCPRESTART;
      logEntry.setField(OperLogEntry.FIELD.COMPONENT_RESTART, "dicom");
      logEntry.log(session, slog, 6);
    } 
    if ((todo & DicomToolbox.HL7RESTART) != 0) {
      DicomSrvToolbox.restart("hl7");
      todo -= DicomToolbox.HL7RESTART;
      logEntry.setField(OperLogEntry.FIELD.COMPONENT_RESTART, "hl7");
      logEntry.log(session, slog, 6);
    }
    // The task manager restart is logged in the same way as the two restarts above.
    if ((todo & DicomToolbox.TASKDRESTART) != 0) {
      DicomSrvToolbox.restart("taskd");
      todo -= DicomToolbox.TASKDRESTART;
      logEntry.setField(OperLogEntry.FIELD.COMPONENT_RESTART, "taskd");
      logEntry.log(session, slog, 6);
      
    }
    if((todo & DicomToolbox.RECOLLECTDOTCOM) != 0){
      try {
        todo -= DicomToolbox.RECOLLECTDOTCOM;
      }
      catch(Throwable e){
      
      }
    }
    // Anything left, such as REPORTWORKFLOWCONFIG or CHANGECOERCION, is logged as an error and
    // raised, after the handled restarts have already run.
    if (todo != 0) {
      logEntry.setField(OperLogEntry.FIELD.MESSAGE, "error");
      logEntry.log(session, slog, 3);
      throw new RuntimeException(LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_UNHANDLED_TODO_CODE")+" :"+todo);
    }
  }


  /**
    * Returns the AE mapping file contents. Uses correct path.
    * @param AETitle the name of the AE
    * @param isOutbound determines if the mapping of an outbound channel is queried
    */
  public static String getMapping(String AETitle, boolean isOutbound) {
    // The path is DICOM_VAR/mappings/<AE>.map, or <AE>.out.map for outbound; an unreadable file
    // yields a one-line comment naming the AE.
    StringBuilder fname = new StringBuilder(256);
    fname.append(IMEnvBase.getEnv("DICOM_VAR")).append("/mappings/").append(AETitle);
    if (isOutbound) fname.append(".out");
    fname.append(".map");
    String mapping = Helper.readTextFile(fname.toString());
    if (mapping == null) mapping = "# DICOM mapping for AETITLE '"+AETitle+"'\n";
    return mapping;
  }

  public static String getMappingUser(String userid) {

    // Unlike writeMappingUser, the per-user directory is not created here.
    Path path = UserDirsManager.getDir(userid);
    String mapping = null;

    if( path == null) {
      Helper.DEBUG("user repo dir not found for userid:" + userid);
    }
    else {
      Path coercionPath = path.resolve(CoercionMapping.User.getMapID()+ ".map");
      Helper.DEBUG("coercionpath:" + coercionPath.toString());
      if(coercionPath.toFile().exists()) {
        try {
          // The bytes are decoded with the platform default charset.
          mapping = new String(Files.readAllBytes(coercionPath));
          Helper.DEBUG("read from coercionpath:" + mapping);
        } catch (IOException e) {
          Helper.ERRORLOG("IO problem reading file:" + coercionPath.toString() + " : " + Helper.throwable2String(e));
        }
      }
    }

    // A missing directory, a missing file and a read error all return "", so callers never get
    // null.
    if(mapping == null) {
      mapping = "";
    }

    return mapping;
  }


  /**
   * Returns the global mapping file contents. Displays default content
   * when the file cannot be found.
   *
   * @param whichMapping
   *        The name of the desired mapping, e.g.
   *        <CODE>pre</CODE> or <CODE>post</CODE>.
   * @param display
   *        The text that should be displayed for the corresponding
   *        mapping group on the web GUI, e.g. <CODE>Preceding</CODE>
   *        or <CODE>Trailing</CODE>.
   */
  public static String getMappingGlobal(String whichMapping, String display) {
    // A missing or unreadable file is replaced by a commented default line chosen by the display
    // text, so callers always get text, even before the first save. Any display text not listed
    // gets a generic comment built from the text itself.
    String fname = IMEnvBase.getEnv("DICOM_VAR") + "/mappings/global/"+whichMapping+".map";
    String mapping = Helper.readTextFile(fname);
    if (mapping == null)
        if ("Preceding".equals(display))
            mapping = "# "+LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_PRECEDING_GLOBAL_DICOM_MAPPING");
        else if ("Trailing".equals(display))
            mapping = "# "+LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_TRAILING_GLOBAL_DICOM_MAPPING");
        else if ("PrecedingViewer".equals(display))
            mapping = "# "+LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_VIEWER_GLOBAL_DICOM_MAPPING");
        else if ("TrailingViewer".equals(display))
            mapping = "# "+LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_TRAILING_VIEWER_GLOBAL_DICOM_MAPPING");
        else if ("OutPreceding".equals(display))
            mapping = "# "+LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_OUTPRECEDING_GLOBAL_DICOM_MAPPING");
        else if ("OutTrailing".equals(display))
            mapping = "# "+LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_OUTTRAILING_GLOBAL_DICOM_MAPPING");
        else
            mapping = "# "+display+" Global DICOM mapping \n";
    return mapping;
  }

  public static String getDefaultRedirProtocol(String device) {
    // Reads the redirect protocol key from the device's .cfg file, with "http" as the fallback
    // value.
    return IMProperties.readValueFromFile(IMEnvBase.getEnv("DICOM_VAR")+"/devices/"+device+".cfg", DEFAULTREDIRECTPROTOCOL, 0, "http");
  }
}
