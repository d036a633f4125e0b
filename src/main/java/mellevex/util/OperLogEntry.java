/*
 * Collects the details of one logged operation in a string array indexed by FIELD constants, then
 * writes them to syslog and, for most levels, to a database log table. A caller creates an entry
 * with a LEVEL and an action string, fills slots through setField, setFieldIfNotNull or
 * setBasicStudyFields, and calls log once every field is set. log first emits one syslog line
 * built from all slots in index order, then builds a Properties map of table columns in which
 * handleSpecificMessages turns the action and fields into a readable sentence, and finally passes
 * that map to SchedulerInterface.logIntoTable. FIELD constants from different groups reuse the
 * same indexes, so setting one overwrites any other constant that shares its slot.
 */
package mellevex.util;

import com.calretro.pacs.app.broker.table.internals.action.DcStopSendingUpdates;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.scheduler.SchedulerInterface;
import mellevex.types.IMType;
import mellevex.types.date.TimeStamp;
import mellevex.types.enumeration.IMTypeat;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Utility class for simplifying usage of syslog and DB LOG tables.
 */
public class OperLogEntry {

  /**
   * Each constant names a slot in m_fields by its index. The groups (general, server, merge,
   * device, user, actions, location and others) restart numbering, so many constants share a slot:
   * AUTHOR and PID both use 13, and FAX_NUMBER shares 20 with JOBID. Only indexes 0 to 25 of the
   * first group are written to fixed table columns by log. The rest reach the table only through
   * text that handleSpecificMessages builds for matching actions.
   */
  public static enum FIELD {
    /** Username for operLogEntry */
    USER(0),
    /** Base name of patient case (object,series) */
    FNAME(1),
    /** SYUI-name of patient case (study) */
    STUDY(2),
    /** Patient name of patient case object,series,study */
    PNAME(3),
    /** Modality of patient case (object,series,study)*/
    MODALITY(4),
    /** Host on which operation was done */
    HOST(5),
    /** Size */
    SIZE(6),
    /** BodyPart */
    BODYPART(7),
    /** Derived flag */
    DERIVED(8),
    /** Destination folder for copy, shortcut op */
    RESERVED3(9),
    /** Info about partial study */
    PARTIAL(10),
    /** Information about changes for editing patient data */
    CHANGES(11),
    /** Messages for specific operation */
    MESSAGE(12),
    /** Patient ID of patient case (study) */
    PID(13),
    /** AccNo of patient case (study) */
    ACCNO(14),
    /** Study Date and Time of patient case */
    STUDYDATE(15),
    /** Name of institution */
    INSTITUTION(16),
    /** Study Description */
    STUDYDESCR(17),
    /** Target of Move operation */
    MOVETARGET(18),
    /** Status of study */
    STATUS(19),
    /** JOBID of job */
    JOBID(20),
    /** Total number of tasks */
    TASKSALL(21),
    /** Total number of successfully executed tasks */
    TASKSSUCC(22),
    /** Total number of failed tasks */
    TASKSFAIL(23),
    /** Total number of retrying tasks */
    TASKSRETRY(24),
    /** Total number of problem tasks */
    TASKSPROBLEM(25),
    /** Signed Report Author */
    AUTHOR(13),
    /** Report main status */
    MAINST(14),
    /* DICOM server settings */
    SERVER_DICOM_TCP_PORT(1),/** TCP Port for DICOM */
    /**
     * Server DICOM settings start again at 1, so this constant at 2 writes the same slot as STUDY
     * and the next one the same slot as PNAME.
     */
    SERVER_DICOM_TLS_PORT(2),/** TLS Port for DICOM */
    SERVER_DICOM_STORAGE_AE(3),/** AE title for DICOM storage */
    SERVER_DICOM_ARCHIVE_AE(4),/** AE title for DICOM archive */
    SERVER_DICOM_PREFERRED_TS(5),/** Preferred transfer syntax */
    SERVER_DICOM_MAX_PDU(6),/** Max. PDU size */
    SERVER_DICOM_RECEIVE_TIMEOUT(7),/** PDU receive timeout */
    SERVER_DICOM_SEND_TIMEOUT(8),/** PDU send timeout */
    SERVER_DICOM_CASESENSITIVE(9),/** Case sensitive matching */
    SERVER_DICOM_EMPTYMATCHING(10),/** Empty values are matching */
    /* Prior settings */
    SERVER_PRIOR_LOCALONLY(11), /** Local Priors Only */
    SERVER_PRIOR_UNAGE(12), /** Limitation for unsigned studies age */
    /* Institution settings */
    SERVER_INSTITUTION(16),/** Name of institution */
    /* Security settings */
    SERVER_SECURITY_ONOFF(17),/** Secure connection on/off */
    SERVER_SECURITY_INACTIVITY_TIMEOUT(18),/** inactivity timeout */
    /**
     * Shares slot 19 with SERVER_LOCAL_IP and STATUS, so on a study or series entry a value here
     * also lands in the 0LST column through the STATUS slot.
     */
    SERVER_SECURITY_AUTH_AGENT(19),/** authentication agent */
    /* Local IP settings */
    SERVER_LOCAL_IP(19),/** local server IP */
    /* Disk settings */
    SERVER_DISK_SAFETY_FREE(20),/** safety free */
    SERVER_DISK_MINIMAL_CACHE(21),/** minimal cache size */
    /* Product settings */
    SERVER_PRODUCT_TYPE(22), /** Product type */
    /* Normality settings */
    SERVER_NORMALITY_STATE(23),/** displayed label */
    SERVER_NORMALITY_REPORT(24),/** Show normality status on report edit panel */
    SERVER_NORMALITY_DEFAULT(25),/** Default state of the 'Normality' field */
    /* Regular tasks settings */
    SERVER_REGULAR_PURGE_STUDIES(26),/** Purge regular study */
    SERVER_REGULAR_PURGE_FINALS(27),/** Purge final report */
    SERVER_REGULAR_PURGE_ORDERS(28),/** Purge regular order */
    SERVER_FILTERED_LIMIT(29),/** Limit of options in Select box */
    SERVER_TIMER_LOCK_TIMEOUT(30),/** Lock timeout  */
    SERVER_TIMER_CURL_TIMEOUT(31),/** Curl timeout  */
    SERVER_CORRECTION_EDIT_MODE(32),/** Default edit mode  */
    SERVER_CORRECTION_CORRECTION_MODE(33),/** Default correction mode  */
    SERVER_ERROR_MESSAGE(34),/** Error message of exception  */
    SERVER_STUDY_DELETE_MODE(35),/** Study delete mode  */
    SERVER_REPORTPANEL_DELIMCLEANUP(36),/** Delimiter cleanup  */
    SERVER_REPORTPANEL_MARKERBEGIN(37),/** Marker begin  */
    SERVER_REPORTPANEL_MARKEREND(38),/** Marker end  */
    /* Merge sources settings */
    MERGE_SOURCES_MODALITY(1), /** means MaDe sources */
    MERGE_SOURCES_MODALITY_TMP(2), /** means MaDe sources */
    MERGE_SOURCES_PERF_PHYS(3), /** means PRPH sources */
    MERGE_SOURCES_PERF_PHYS_TMP(4), /** means PRPH sources */
    MERGE_SOURCES_DESCRIPTION(5), /** means DEDE sources */
    MERGE_SOURCES_DESCRIPTION_TMP(6), /** means DEDE sources */
    MERGE_SOURCES_BODYPART(7), /** means BoPa sources */
    MERGE_SOURCES_BODYPART_TMP(8), /** means BoPa sources */
    MERGE_SOURCES_READING_PHYS(9), /** means REPH sources */
    MERGE_SOURCES_READING_PHYS_TMP(10), /** means REPH sources */
    MERGE_SOURCES_ACCNO(11), /** means ACNO sources */
    MERGE_SOURCES_ACCNO_TMP(12), /** means ACNO sources */
    MERGE_SOURCES_PNAME(13), /** means PANM sources */
    MERGE_SOURCES_PNAME_TMP(14), /** means PANM sources */
    MERGE_SOURCES_PID(15), /** means PAID sources  */
    MERGE_SOURCES_PID_TMP(16), /** means PAID sources  */
    MERGE_SOURCES_REF_PHYS(17), /** means REPH sources */
    MERGE_SOURCES_REF_PHYS_TMP(18), /** means REPH sources */
    MERGE_SOURCES_PSEX(19), /** means PSDK sources */
    MERGE_SOURCES_PSEX_TMP(20), /** means PSDK sources */
    MERGE_SOURCES_PDOB(21), /** means PADB sources */
    MERGE_SOURCES_PDOB_TMP(22), /** means PADB sources */
    MERGE_SOURCES_REC_PHYS(23), /** means RCPH sources */
    MERGE_SOURCES_REC_PHYS_TMP(24), /** means RCPH sources */
    MERGE_AUTO_CORRECTION(25), /** Autocorrection Info */
    MERGE_CORRECTION(26), /** Correction Info */
    MERGE_PATIENT(27), /** Patient Info */
    /* Device settings */
    DEVICE_ID(1), /** Id of device */
    DEVICE_HOST(2), /** Host of device */
    DEVICE_PORT(3), /** Port of device */
    DEVICE_PROTOCOL(4), /** Protocol of device */
    DEVICE_TYPE(5), /** Type of device */
    DEVICE_SERVICES_MITRA_TIMEOUT(6), /** Timeout of Mitra dicom server */
    DEVICE_SERVICES_MWL_FROM(7), /** MWL check from days older */
    DEVICE_SERVICES_MWL_TO(8), /** MWL check to days earlier */
    DEVICE_SERVICES_PROMISCUOUS(9), /*** Promiscuous mode user */
    DEVICE_QRSETTINGS_LIMIT(10), /*** Limit of devices */
    DEVICE_HL7_SORTER_VMD(11), /*** Sorter VMD */
    DEVICE_PRINTER_CFG(12), /*** Printer Configuration */
    DEVICE_ERROR_MESSAGE(13), /*** Error message   */
    /**
     * From here device indexes restart at 6. DEVICE_AUTOGET shares slot 6 with
     * DEVICE_SERVICES_MITRA_TIMEOUT, and DEVICE_QR_P shares 13 with DEVICE_ERROR_MESSAGE. Only one
     * of each pair can hold a value in a single entry.
     */
    DEVICE_AUTOGET(6), /** Automatic Autoget */
    DEVICE_AUTORTV(7), /** Auto RTV */
    DEVICE_AUTOFWD(8), /** Auto Forward */
    DEVICE_UNEDIT(9), /** Unedited Mode */
    DEVICE_STORE_U(10), /** Store username */
    DEVICE_STORE_P(11), /** Store password */
    DEVICE_QR_U(12), /** Query/Retrieve username */
    DEVICE_QR_P(13), /** Query/Retrieve password */
    DEVICE_MWL_U(14), /** MWL username */
    DEVICE_MWL_P(15), /** MWL password */
    DEVICE_RESMAN_U(16), /** RESMAN username */
    DEVICE_RESMAN_P(17), /** RESMAN password */
    DEVICE_MITRA_P(18), /** MITRA password */
    DEVICE_COMMIT_U(19), /** Commit username*/
    DEVICE_AE(20), /** AETitle for DICOM device*/
    DEVICE_RECEIVE_TIMEOUT(21), /** Receive timeout for DICOM device*/
    DEVICE_SEND_TIMEOUT(22), /** Send timeout for DICOM device*/
    DEVICE_HL7_VMD(23), /** HL7 VMD for DICOM device*/
    DEVICE_HL7_ACK(24), /** HL for DICOM device*/
    DEVICE_HL7_PATIENT_U(25), /** HL7 Patient Username*/
    DEVICE_HL7_PATIENT_P(26), /** HL7 Patient password*/
    DEVICE_HL7_ORDER_U(27), /** HL7 Order Username*/
    DEVICE_HL7_ORDER_P(28), /** HL7 Order password*/
    DEVICE_HL7_REPORT_U(29), /** HL7 Report Username*/
    DEVICE_HL7_REPORT_P(30), /** HL7 Report password*/
    DEVICE_HL7_APPID(31), /** HL7 application identifier for DICOM device */
    DEVICE_HL7_FACID(32), /** HL7 facility identifier for DICOM device */
    DEVICE_REDIRECT_LOCAL(33), /** Local server where prelaunch happens */
    DEVICE_REDIRECT_URL(34), /** Redirect Url for DICOM device */
    DEVICE_CHILD_LAN_IP(35), /** LAN_IP of child server */
    DEVICE_EDIT_ERROR_MESSAGE(36), /*** Was there an error editing the device*/
    DEVICE_CATEGORY(37), /** Category for DICOM device */
    DEVICE_RESOURCENO(38), /** Max. number of device resources for DICOM device */
    DEVICE_RESOURCENODICOM(39), /** Max. quantity of outgoing DICOM requests */
    DEVICE_RESOURCENOHTTP(40), /** Max. quantity of outgoing HTTP requests */
    DEVICE_RESOURCENOREG(41), /** Max. quantity of DICOM datastream in threads */
    DEVICE_RESOURCENODBASEREG(42), /** Max. quantity of DICOM docmgmt in threads */
    /** User settings */
    USER_GROUP_OR_USER(1), /** Action was done for a group or user */
    USER_MODIFIED_USER(2), /** Name of user or group that was changed/uploaf */
    USER_CURRENT_RIGHTS(3), /** Current rights of user */
    USER_MODIFIED(4), /** Information about changed field */
    USER_OLDVALUE(5), /** Old value */
    USER_NEWVALUE(6), /** New value */
    USER_LISTTYPE(7), /** List type */
    USER_FILENAME(8), /** Filename */
    USER_SUBACTION(9), /** Copy, modify, delete, etc. or blank for list add */
    USER_SOURCEUSER(10), /** Name of user from which rights was copied */
    USER_NEWFILENAME(11), /** New filename for rename */
    USER_CURRENT_GROUP(12), /** Current group of user */
    USER_CURRENT_MANAGED_GROUPS(13), /** Current managed groups of user */
    USER_CURRENT_AUTH_AGENT(14), /** Current authentication agent of user */
    USER_CHANGEINFO(15), /** Plugin info */

    /** Component restart */
    COMPONENT_RESTART(1), /** Name of the restarted component  */
    /** Other */
    OTHER_SID(1), /** Is sid */
    OTHER_IP(2), /** Is machine ip */
    OTHER_WSID(3), /** Is WSID */
    /** Timestamp */
    TIMESTAMP_DIFFSECONDS(1), /** Difference of seconds to parent log */
    TIMESTAMP_PARENT(2), /** Parent function for timestamp */
    /**
     * Index 20 is the same slot as JOBID, so on a study entry a fax number also fills the JTJI
     * column.
     */
    FAX_NUMBER(20), /** Fax Number */
    /*Config for actions permissions settings*/
    ACTIONS_LISTNAME(1),/** action list name*/
    ACTIONS_ACTIONNAME(2),/** action name*/
    ACTIONS_LISTOWNERNAME(3),/** action owner name*/
    ACTIONS_CHUNKSIZE(4),/** action chunk size*/
    ACTIONS_APPLYTOCURENT(5),/** action applied to currently loggeg user*/
    ACTIONS_SPECIFICINFO(6),/** action specific info*/
    /*Location import*/
    LOCATION_MODE(5), /** Mode added, deleted, modified*/
    ALL_LOCATION_IMPORT(6), /** All locations or only new one */
    DELETE_LOCATIONS(7), /** Deleted locations */
    /** Other field config */
    MAX(50); /** should be actual size of fields array */
    /**
     * Position of the slot in m_fields. Package-private, so code outside the package passes the
     * enum constant rather than the number.
     */
    int m_index;
    FIELD(int index) {
      m_index = index;
    }
    int getIndex() {
      return m_index;
    }
  }

  /** 
   * Enum for basic log level 
   */
 public static enum LEVEL {
   ADMIN("ADMIN"),
   OBJECT("OBJECT"),
   OTHER("OTHER"),
   SERIES("SERIES"),
   STUDY("STUDY"),
   /**
    * The display name is "TIME", not the constant name. getName is what goes into the syslog line
    * and the 0LTA table column.
    */
   TIMESTAMP("TIME"),
   MEDIA("Media"),
   USER("User"),
   LOCATION("Location"),
   LDAP("LDAP Configuration"),
   DOCTYPE("Document Type"),
   PRACTICE("Practice"),
   CALLBACK("Callback");

   /**
    * Text used for this level in syslog and in the 0LTA column. It differs in case and wording
    * from the constant name for several levels.
    */
   String m_name;
   private LEVEL(String name) {
     m_name = name;
   }

   public String getName() {
     return m_name;
   }
 }

  /**
   * Free-form operation name. handleSpecificMessages picks its message branch by comparing this
   * string, and log writes it to the 0LAC column.
   */
  String m_action;
  /**
   * Decides where the entry goes: OBJECT and SERIES stop after syslog, STUDY adds the study
   * columns, and TIMESTAMP adds the time-difference columns.
   */
  LEVEL  m_level;
  /**
   * One slot per FIELD index, initially 50 long. A null slot means unset, and a slot holding "-"
   * is also treated as empty when copying to the table.
   */
  String [] m_fields = new String[FIELD.MAX.getIndex()];


 static final Set<String> m_actionsToDecode = new HashSet<String>();
  static {
    m_actionsToDecode.add("quickview");
    m_actionsToDecode.add("patientfolder");
    m_actionsToDecode.add("unfinal");
    m_actionsToDecode.add("edit");
    m_actionsToDecode.add("fwd");
    m_actionsToDecode.add("shortcut");
    m_actionsToDecode.add("copy");
    m_actionsToDecode.add("detach");
    m_actionsToDecode.add("moveshortcut");
    m_actionsToDecode.add("put_to_archive");
    m_actionsToDecode.add("put_to_noarchive");
    m_actionsToDecode.add("export");
    m_actionsToDecode.add("merge");
    m_actionsToDecode.add("delete");
  }

  /**
   * Stores only level and action. Fields start empty and are filled afterwards through setField.
   */
  public OperLogEntry(LEVEL level, String action) {
    m_level  = level;
    m_action = action;
  }

  /** Default constructor */
  public OperLogEntry() {
    // Starts at level OTHER with no action. setAction must be called before log, because the table
    // part of log calls methods on the action string.
    this(LEVEL.OTHER, null);
  }

  public void setLevel(LEVEL level) {
    m_level = level;
  }

  public void setAction(String action) {
    m_action = action;
  }

  public void setFieldIfNotNull(FIELD field, String value) {
    // A null value leaves any earlier value in the slot untouched, whereas setField with null
    // clears it. setBasicStudyFields relies on this so missing columns keep prior values.
    if (value!=null)
      setField(field, value);
  }

  public void setField(int field, String value) {
    // Grows the array when a raw index is past its end. For example, with the default length 50,
    // index 50 yields a new array of length 60 with slots 0–49 copied. Every FIELD constant except
    // MAX lies below 50, so growth happens only for MAX or larger raw indexes.
    if (field>=m_fields.length) {
      // copy array to greater one
      String[] newFields = new String[field+10];
      for (int i=0; i<m_fields.length; i++)
        newFields[i] = m_fields[i];
      m_fields = newFields;
    }
    // Later writes to a slot replace earlier ones, including writes through a different FIELD
    // constant that shares the index.
    m_fields[field] = value;
  }

  public void setField(FIELD field, String value) {
    setField(field.getIndex(), value);
  }

  /** Copy into properties something if set. */
  private void setIfNotNull(Properties props, String colid, int field) {
    // Indexes past the array are ignored, so a column for a slot that was never grown into is
    // simply left out.
    if (field>=m_fields.length)
      return;
    String value = m_fields[field];
    // Skips both unset slots and the "-" placeholder, so neither reaches the table as a literal
    // value.
    if (value!=null && !"-".equals(value))
      props.setProperty(colid, value);
  }

  private boolean notNull(FIELD field) {
    // No bounds check here. It relies on the FIELD index lying inside the array, which holds for
    // every constant below 50.
    String value = m_fields[field.getIndex()];
    return (value!=null && !"-".equals(value));
  }

  private String getValue(FIELD field) {
    // Returns the raw slot, which may be null or "-". Callers concatenating it into text get
    // "null" for an unset slot.
    return m_fields[field.getIndex()];
  }

  private String getValue(FIELD field, String def) {
    // The default replaces only null. A stored "-" is returned as it is, which is why many
    // branches compare against "-" after calling this.
    if (m_fields[field.getIndex()] == null)
      return def;
    return m_fields[field.getIndex()];
  }

  /** Copy into properties something after making informative msg expression */
  private void handleSpecificMessages(Session session, Properties props) {
    // Builds one readable sentence for the 0LIN column from m_action and the fields. Some branches
    // also write change details to 0LCV, a status to 0LST or a target to 0LHO. It runs inside log
    // after 0LTY, 0LAC and 0LUI are set and before the level-specific columns, so those later
    // copies can overwrite 0LHO or 0LST set here.
    String msg = "";
    // Unset or "-" modality shows as "-" inside the brackets of most messages.
    String modality = "-";
    if (notNull(FIELD.MODALITY))
      modality = getValue(FIELD.MODALITY);
    String user;
    if (notNull(FIELD.USER))
      user = getValue(FIELD.USER);
    else
      user = "Unknown user";
    // Slot 1 is read under the name fileName. Device and user branches use it for the device name
    // or for the word "user"/"group".
    String fileName = getValue(FIELD.FNAME,"-");
    String host = null;
    // Host stays null unless set. The open branch adds a redirect note only then, and reportfwd
    // parses it.
    if (notNull(FIELD.HOST))
        host = getValue(FIELD.HOST);
    String patient = getValue(FIELD.PNAME);
    if (patient== null)
      patient = "-";
    if (!"ADMIN".equals(m_level) && !"-".equals(patient))
      setField(FIELD.PNAME, patient);
    // Patient name is formatted for display through the PN type handler with the session,
    // including when it is the "-" placeholder.
    String dispPatient = IMType.getTypeFor("PN").displayText(session, patient);
    String partialInfo = getValue(FIELD.PARTIAL);
    // A "-" partial flag counts as absent, so " partial" is added to delete, edit and fwd messages
    // only for a real value.
    if ("-".equals(partialInfo))
      partialInfo=null;
    // Column that receives per-action change details. Most branches below write to it under this
    // one name.
    String changeColid = "0LCV";
    if ("delete".equals(m_action)) {
      String partialMsg = partialInfo==null ? "" : " partial";
      // Example: user "bob" with PARTIAL set gives "bob partial deleted <patient>".
      msg += user + partialMsg + " deleted " + dispPatient;
    } else if ("open".equals(m_action)) {
      msg += user + " opened " + dispPatient + " [" + modality + "]";
      if (host!=null)
        msg += " redirected to "+host;
    } else if ("prefetch".equals(m_action))
      msg += user + " prefetched " + dispPatient + " [" + modality + "]";
    else if ("put_to_archive".equals(m_action)) {
      msg += "Archiving object. PID:" + getValue(FIELD.PID, "-") + ", AccNo:" + getValue(FIELD.ACCNO, "-") + 
        ", " + getValue(FIELD.STUDYDESCR, "-") + ", StyDateTime:" + getValue(FIELD.STUDYDATE, "-");
    } else if ("webviewer".equals(m_action)) {
      msg += user + " viewed a study in the Web Viewer (Study UID:" + getValue(FIELD.STUDY, "-") + ")";
    } else if ("acquire".equals(m_action) || "retreive".equals(m_action) || "import".equals(m_action)) {
      // Builds the past tense by suffix: "acquire"+"d " gives "acquired ", and "import"+"ed "
      // gives "imported ". The action text itself starts the message, with no user name.
      String ending = "import".equals(m_action) ? "ed " : "d ";
      msg += m_action + ending + "study: " + dispPatient + " [" + modality + "]";
    } else if ("mainst".equals(m_action)) {
      // CHANGES is expected to look like "mainst=<code>". The code after the first '=' is shown
      // through the "st" type. Without a CHANGES value or an '=', MESSAGE is shown instead.
      String changed = getValue(FIELD.CHANGES);
      String newST = null;
      int pos = -1;
      if (changed!=null)
        pos = changed.indexOf("=");
      if (pos!=-1)
        newST = IMType.getTypeFor("st").display(session, changed.substring(pos+1));
      if (null==newST) {
        String message = getValue(FIELD.MESSAGE);
        newST = IMType.getTypeFor("st").display(session, message);
      }
      // Records the new status both as change text and in 0LST. For study-level entries log later
      // replaces 0LST with the STATUS slot if that slot is set.
      props.setProperty(changeColid, "mainst="+newST);
      props.setProperty("0LST", newST);
      msg += user + " changed the status of " + dispPatient + " [" + modality + "] to " +
        newST;
    } else if ("status".equals(m_action)) {
      String message = getValue(FIELD.MESSAGE);
      // STATUS is shown through the same "st" type, and MESSAGE supplies the verb placed before
      // "the status of".
      String status = IMType.getTypeFor("st").display(session, getValue(FIELD.STATUS));
      msg += user + " " + message + " the status of " + dispPatient + " [" + modality + "] to " +
        status ;
      props.setProperty(changeColid, "status=" + status );
    } else if ("unfinal".equals(m_action)) {
      msg += user + " set the final report or addendum of " +
        dispPatient  + " [" + modality + "] (" + fileName + ") to preliminary (" +getValue(FIELD.MESSAGE,"-")+ ")";
      // Copies CHANGES unchanged into the change column, skipping it when unset or "-".
      setIfNotNull(props, changeColid, FIELD.CHANGES.getIndex());
    } else if ("report".equals(m_action)) {
      setIfNotNull(props, changeColid, FIELD.CHANGES.getIndex());
      String message = getValue(FIELD.MESSAGE, "-"); 
      String newST ="";
      newST = IMType.getTypeFor("st").display(session, message);
      msg += user + " changed the report of " +
        dispPatient  + " [" + modality + "] [" + newST + "]";
    } else if ("print".equals(m_action)) {
      // Reads MESSAGE under the name studyDate, unlike the neighbouring branches that read
      // STUDYDATE.
      String studyDate = getValue(FIELD.MESSAGE, "-");
      msg += user + " print previewed the report of " +
        dispPatient  + " [" + modality + "] [" + studyDate + "]";
    } else if ("fax".equals(m_action)) {        
        // A MESSAGE other than "-" is taken as the fax error and switches to the PROBLEM wording.
        // An unset or "-" message means the fax went out.
        String error = getValue(FIELD.MESSAGE, "-");
        String studyDate = getValue(FIELD.STUDYDATE, "-");
        if (!"-".equals(error)){
            String study = getValue(FIELD.STUDY, "-");
            msg += "PROBLEM: ";
            msg += user + " tried to fax the report of the study "
            + study + "] to the fax number: " + getValue(FIELD.FAX_NUMBER, "-");
    	    msg += ", BUT: "+ error;
        }else{
            msg += user + " faxed the report of " +
            dispPatient  + " [" + modality + "] [" + studyDate + "] to the fax number: " + getValue(FIELD.FAX_NUMBER, "-"); 
        }
    } else if ("viewreport".equals(m_action)) {
      String studyDate = getValue(FIELD.STUDYDATE, "-");
      msg += user + " accessed the report of " +
        dispPatient  + " [" + modality + "] [" + studyDate + "]";
    } else if ("editreport".equals(m_action)) {
      String studyDate = getValue(FIELD.STUDYDATE, "-");
      msg += user + " edited the report of " +
        dispPatient  + " [" + modality + "] [" + studyDate + "]";
    } else if ("quickview".equals(m_action)) {
      String studyDate = getValue(FIELD.STUDYDATE, "-");
      msg += user + " opened a quickview of " +
        dispPatient  + " [" + modality + "] [" + studyDate + "]";
    } else if ("patientfolder".equals(m_action)) {
      String studyDate = getValue(FIELD.STUDYDATE, "-");
      msg += user + " opened a patientfolder of " +
        dispPatient  + " [" + modality + "] [" + studyDate + "]";
    } else if ("order".equals(m_action)) {
      String message = getValue(FIELD.MESSAGE, "-");
      String newST ="";
      newST = IMType.getTypeFor("st").display(session, message);
      msg += user + " changed the order of " +
        dispPatient  + " [" + modality + "] [" + newST + "]";
    } else if ("edit".equals(m_action)) {
        String partialMsg = partialInfo==null ? "" : " partial";
        String message = getValue(FIELD.CHANGES, "-");
        // Stores CHANGES, or "-" when unset, as the change column for every edit.
        props.setProperty(changeColid, message);
        // modality is never null here because it defaults to "-", so the "[ no modality ]" wording
        // appears only for an empty string or "=".
        if (null != modality && !"".equals(modality) && !"=".equals(modality)) {
          msg += user + partialMsg + " edited " + dispPatient + " [" + modality + "]";
        } else {
          msg += user + partialMsg + " edited " + dispPatient + " [ no modality ]";
        }
    } else if ("fwd".equals(m_action)) {
        String message = getValue(FIELD.MESSAGE);
        String partialMsg = partialInfo==null ? "" : " partial";
        // Reads the 0LTY column that log sets from the priority before calling this method. With
        // priority 3 the message becomes the failed-forward wording including MESSAGE as error
        // details.
        if ("ERROR".equals(props.getProperty("0LTY")))
          msg += user + partialMsg + " tried to forward " + dispPatient + " [" + modality +
            "] but an error occured.\nError details: " + message;
        else
          msg += user + partialMsg + " forwarded " + dispPatient + " [" + modality + "]";
    } else if (DcStopSendingUpdates.LOG_ACTION.equals(m_action)) {
        // The action name comes from DcStopSendingUpdates.LOG_ACTION, and the message names the
        // host from the HOST slot, or "null" when unset.
        msg += "sending updates to " + host + " get turned off";
    } else if ("merge".equals(m_action)) {
      msg += "study of " + dispPatient + " has been corrected to order";
    }  else if ("reportfwd".equals(m_action)) {
        
        // host is expected as "<host>.<port>.<ae>"
        String port = null;
        String ae = null;
        String target = "";
        String h = host;
        try {
            // Splits on the last two dots. For example "pacs.104.STORE" gives host "pacs", port
            // "104" and ae "STORE". With fewer than two dots the substring call throws, the catch
            // ignores it, host stays as given and port and ae stay null.
            int p1 = h.lastIndexOf(".");
            int p2 = h.lastIndexOf(".", p1-1);
            host = h.substring(0, p2);
            port = h.substring(p2+1, p1);
            ae = h.substring(p1+1);
        }catch(Throwable e){}
        // Builds "host:port [AEtitle: ae]", for example "pacs:104 [AEtitle: STORE]". Parts that
        // are null or empty are left out.
        if (host!=null) {
            target = host;
        }
        if (port!=null && !"".equals(port)) {
            target += ":" + port;
        }
        if (ae!=null && !"".equals(ae)) {
            target += " [AEtitle: " + ae + "]";
        } 

        msg += user + " forwarded the report of " + dispPatient + " [" + modality + "]";
        // On study-level entries log later copies the raw HOST slot over this 0LHO value when HOST
        // is set.
        props.setProperty("0LHO", target.length() > 0 ? target : host);
    }  else if (m_action.startsWith("sign")) {
      // Any action starting with "sign" lands here. Only "signon" reads as signed on, and every
      // other one reads as signed off followed by MESSAGE.
      msg += user + ("signon".equals(m_action) ? " signed on" : " signed off " + getValue(FIELD.MESSAGE, "-"));
    } else if ("copy".equals(m_action)) {
      String message = getValue(FIELD.MESSAGE, "-");
      String folder = getValue(FIELD.RESERVED3, "-");
      // The missing-folder wordings differ between branches: copy says "the worklist", shortcut
      // says "worklist", and detach and moveshortcut say "on the worklist".
      if ("-".equals(folder))
        folder = "the worklist";
      msg += user + " created a copy of " +
        dispPatient  + " [" + modality + "] to " + folder + " [" + message + "]";
    } else if ("shortcut".equals(m_action)) {
      String message = getValue(FIELD.MESSAGE, "-");
      String folder = getValue(FIELD.RESERVED3, "-");
      if ("-".equals(folder))
        folder = "worklist";
      msg += user + " created a shortcut of " +
        dispPatient  + " [" + modality + "] to " + folder + " [" + message + "]";
    } else if ("detach".equals(m_action)) {
      String message = getValue(FIELD.MESSAGE, "-");
      String folder = getValue(FIELD.RESERVED3, "-");
      if ("-".equals(folder))
        folder = "on the worklist";
      else
        folder = "in "+folder;
      msg += user + " detached shortcut of " +
        dispPatient  + " [" + modality + "] " + folder + " [" + message + "]";
    } else if ("moveshortcut".equals(m_action)) {
      String message = getValue(FIELD.MESSAGE, "-");
      String folder = getValue(FIELD.RESERVED3, "-");
      if ("-".equals(folder))
        folder = "on the worklist";
      else
        folder = "in "+ folder;
      msg += user + " moved shortcut of " +
        dispPatient  + " [" + modality + "] " + folder + " due to merge/split [" + message + "]";
    } else if ("start".equals(m_action) || "stop".equals(m_action)) {
      msg += "System " + ("start".equals(m_action)?"started":"stopped");
    } else if ("qrarmove".equals(m_action) || "qrwlmove".equals(m_action)) {
      String reqHost = "-";
      String destHost = "-";
      String message = getValue(FIELD.MESSAGE, "-");
      if (!"-".equals(message)) {
        // MESSAGE is read as "requester/destination". For example "hostA/hostB" gives reqHost
        // "hostA" and destHost "hostB". Without a slash the whole message is the requester and the
        // destination stays "-".
        int p = message.indexOf("/");
        if (p!=-1) {
          reqHost = message.substring(0,p);
          destHost = message.substring(p+1);
        } else
          reqHost = message;
      }
      String src ="qrarmove".equals(m_action) ? "Archive" : "Work List";
      msg += dispPatient  + " [" + modality + "]  QR moved from " + src + " to " + 
        destHost + " [requested from: " + reqHost + "]";
      // Stored as destination, backslash, requester, for example "hostB\hostA".
      props.setProperty("0LHO", destHost + "\\" + reqHost);
    } else if ("componentrestart".equals(m_action)) {
      String component = getValue(FIELD.COMPONENT_RESTART, "-");
      String message = getValue(FIELD.MESSAGE, "-");
      // A "-" or unset MESSAGE means the restart succeeded. Any other value produces the failure
      // wording, without the user name.
      if ("-".equals(message))
        msg += user + " restarted: " + component;
      else
        msg += "restarting " + component + " failed";
    } else if ("mergeautocorrectionchanged".equals(m_action)) {
      msg += user + " has changed Autocorrection Matching Criteria: " + 
              getValue(FIELD.MERGE_AUTO_CORRECTION,"-");
    }  else if ("mergecorrectionchanged".equals(m_action)) {
      msg += user + " has changed Correction List Criteria: " + 
              getValue(FIELD.MERGE_CORRECTION,"-");
    }  else if ("mergepatient".equals(m_action)) {
      msg += user + " has changed Patient Matching Criteria to: " + 
              getValue(FIELD.MERGE_PATIENT, "-");      
    } else if (m_action.equals("mergesources")) {
       msg += user + " has changed the Default Correction Sources";
       // MERGE_SOURCES_MODALITY is index 1, the same slot as FNAME, so whatever was last written
       // there becomes the change text.
       props.setProperty(changeColid, getValue(FIELD.MERGE_SOURCES_MODALITY, "-"));
    } else if (m_action.equals("serverdicom")) {
      msg += user + " has changed the DICOM Server Settings";
    } else if ("serverpriors".equals(m_action)) {
      msg += user + " changed prior settings";
      StringBuilder sb = new StringBuilder(256);
      // Only SERVER_PRIOR_UNAGE is recorded, read without a default, so an unset slot yields the
      // text "null".
      sb.append( "Prepare mode for local priors := ")
        .append( getValue(FIELD.SERVER_PRIOR_UNAGE))
        .append( '\n');
      props.setProperty(changeColid, sb.toString());
    }
    else if ("serverinstiution".equals(m_action)) {
      msg += user + " has changed Institution Info";
    }
    else if ("serverlocalip".equals(m_action)) {
      msg += user + " has changed Local IP settings";
    }
    else if ("serversecurity".equals(m_action)) {
      msg += user + " has changed Security Settings";
      // The authentication agent part is added only when the slot is set, and is shown in English
      // through IMTypeat.
      String authAgent = getValue(FIELD.SERVER_SECURITY_AUTH_AGENT);
      props.setProperty(changeColid,
                        "secure connection=" + getValue(FIELD.SERVER_SECURITY_ONOFF, "-")+
                        ", timeout=" + getValue(FIELD.SERVER_SECURITY_INACTIVITY_TIMEOUT, "-") + 
                        (authAgent==null?"":
                         ", authentication agent=" + IMTypeat.displayATEnglish(authAgent)));
    }
    else if ("serverdisk".equals(m_action)) {
      // Error pattern used by several server branches: an unset or "-" SERVER_ERROR_MESSAGE means
      // success and records the new values. Otherwise only the error text goes into the message
      // and the change column is left unset.
      if("-".equals(getValue(FIELD.SERVER_ERROR_MESSAGE, "-"))){
        msg += user + " has set Disk Limit Settings";
        props.setProperty(changeColid,
                          "safety free limit=" + getValue(FIELD.SERVER_DISK_SAFETY_FREE, "-")+
                          ", min. cache size=" + getValue(FIELD.SERVER_DISK_MINIMAL_CACHE, "-"));
      }else{
        msg += user + " tried to change Disk Limit Settings but an error occurred: " + getValue(FIELD.SERVER_ERROR_MESSAGE, "-");
      }
    }
    else if ("serverproduct".equals(m_action)) {
      msg += user + " has changed Product Type Settings";
      props.setProperty(changeColid,"Product type=" + getValue(FIELD.SERVER_PRODUCT_TYPE, "-"));
    }
    else if ("servernormality".equals(m_action)) {
      msg += user + " has changed Normality Settings";
      props.setProperty(changeColid,
                        "displayed label=" + getValue(FIELD.SERVER_NORMALITY_STATE, "-") +
                        ", show normality status on report edit panel=" + 
                        "true".equals(getValue(FIELD.SERVER_NORMALITY_REPORT, "-")) +
                        ", default state of the normality field is Normal=" + 
                        "true".equals(getValue(FIELD.SERVER_NORMALITY_DEFAULT, "-")));
    }
    else if ("serverregular".equals(m_action)) {
      
      if("-".equals(getValue(FIELD.SERVER_ERROR_MESSAGE, "-"))){
        msg += user + " has changed Regular Tasks settings";
        props.setProperty(changeColid,
                          "purge regular study=" + getValue(FIELD.SERVER_REGULAR_PURGE_STUDIES, "-")+
                          ", final=" + getValue(FIELD.SERVER_REGULAR_PURGE_FINALS, "-") +
                          ", regular=" + getValue(FIELD.SERVER_REGULAR_PURGE_ORDERS, "-"));
      }else{
        msg += user + " tried to change Regular Tasks but an error occurred:" + getValue(FIELD.SERVER_ERROR_MESSAGE, "-");
      }
    }
    else if ("serverfiltered".equals(m_action)) {
      msg += user + " has changed Filtered List Settings";
      props.setProperty(changeColid,
                        "limit of options in Select box=" + 
                        ("-1".equals(getValue(FIELD.SERVER_FILTERED_LIMIT, "-")) ?
                         "full list":
                         "0".equals(getValue(FIELD.SERVER_FILTERED_LIMIT, "-"))?
                         "no list":getValue(FIELD.SERVER_FILTERED_LIMIT, "-")));
    }
    else if ("servertimer".equals(m_action)) {
      if("-".equals(getValue(FIELD.SERVER_ERROR_MESSAGE, "-"))){
        msg += user + " has changed Timer Settings";
        props.setProperty(changeColid,
                          "lock timeout=" + getValue(FIELD.SERVER_TIMER_LOCK_TIMEOUT, "-") +
                          ", curl timeout=" + getValue(FIELD.SERVER_TIMER_CURL_TIMEOUT, "-"));
      }else{
        msg += user + " tried to change Timer Settings but an error occurred:" + getValue(FIELD.SERVER_ERROR_MESSAGE, "-");
      }
    }
    else if ("servercorrection".equals(m_action)) {
      if("-".equals(getValue(FIELD.SERVER_ERROR_MESSAGE, "-"))){
        msg += user + " has changed Edit/Correction Settings";
        props.setProperty(changeColid,
                          "default edit mode=" + getValue(FIELD.SERVER_CORRECTION_EDIT_MODE, "-") +
                          ", correction mode=" + getValue(FIELD.SERVER_CORRECTION_CORRECTION_MODE, "-")+
                          ", study delete mode = "+ getValue(FIELD.SERVER_STUDY_DELETE_MODE, "-"));
      }else{
        msg += user + " tried to change Edit/Correction Settings but an error occurred:" + getValue(FIELD.SERVER_ERROR_MESSAGE, "-");
      }
    }
    else if ("devicedelete".equals(m_action) || "deviceadd".equals(m_action) || "deviceedit".equals(m_action) ) {
      // Same success test as the server branches, but on DEVICE_ERROR_MESSAGE. On success all
      // device properties go to the change column, each defaulting to "-".
      if("-".equals(getValue(FIELD.DEVICE_ERROR_MESSAGE, "-"))){
        if("deviceedit".equals(m_action)) {
          msg += user + " has edited a device";
          props.setProperty("0LHO", fileName);
        } else {
          // Only deviceadd and devicedelete reach here. The suffix check picks "deleted" for
          // devicedelete and "added" otherwise.
          msg += user + (m_action.endsWith("delete") ? " has deleted a device" : " has added a new device");
        }
        props.setProperty(changeColid,                    
                          "IP=" + getValue(FIELD.DEVICE_HOST, "-") +
                          ", Port=" + getValue(FIELD.DEVICE_PORT, "-") +
                          ", Protocol=" + getValue(FIELD.DEVICE_PROTOCOL, "-") +
                          ", Type=" + getValue(FIELD.DEVICE_TYPE, "-") +
                          ", Category=" + getValue(FIELD.DEVICE_CATEGORY, "-") +
                          ", Task Limits Maximum=" + getValue(FIELD.DEVICE_RESOURCENO, "-") +
                          ", Task Limits DICOM Out=" + getValue(FIELD.DEVICE_RESOURCENODICOM, "-") +
                          ", Task Limits HTTP Out=" + getValue(FIELD.DEVICE_RESOURCENOHTTP, "-") +
                          ", Task Limits Store Data In=" + getValue(FIELD.DEVICE_RESOURCENOREG, "-") +
                          ", Task Limits Registration=" + getValue(FIELD.DEVICE_RESOURCENODBASEREG, "-"));
      }else{
        msg += user + " tried to " + (
            "deviceedit".equals(m_action) ? " edit a device " :
            m_action.endsWith("delete") ? 
                 "delete a device " : 
                 "add a new device "
        ) + "but an error occurred:" + getValue(FIELD.DEVICE_ERROR_MESSAGE, "-");
      }
      // The device name from slot 1 is written to 0LHO in every device add, edit or delete case,
      // including the error case.
      props.setProperty("0LHO",fileName);
    }
    else if ("deviceservices".equals(m_action)) {
      
     msg += user + " has changed DICOM Services settings";
     String pmsc = "off";
     String pmscVal = getValue(FIELD.DEVICE_SERVICES_PROMISCUOUS, "-");
     // Only a value starting with "true" turns the mode on, and that first "true" is replaced by
     // "on". For example "true (admin)" gives "on (admin)". Anything else, including "-", records
     // "off".
     if(pmscVal.startsWith("true"))
       pmsc = pmscVal.replaceFirst("true", "on");
     props.setProperty(changeColid,
                       "modality worklist check=" + getValue(FIELD.DEVICE_SERVICES_MWL_TO, "-") + " day" +
                       " (was " + getValue(FIELD.DEVICE_SERVICES_MWL_FROM, "-") + " day)" +
                       ", promiscuous mode=" + pmsc);
    }
    else if ("deviceqrsettings".equals(m_action)) {
      if("-".equals(getValue(FIELD.DEVICE_ERROR_MESSAGE, "-"))){
        msg += user + " has changed Query/Retrieve Settings";
        props.setProperty(changeColid,
                          "default QR device=" + getValue(FIELD.DEVICE_ID, "-") +
                          ", limitation to QR queries=" + getValue(FIELD.DEVICE_QRSETTINGS_LIMIT, "-")
                          );
        // Unlike the other device branches, the device name goes to 0LHO only when no error is
        // set.
        props.setProperty("0LHO", fileName);
      }else{
        msg += user + " tried to change Query/Retrieve Settings but an error occurred:" + getValue(FIELD.DEVICE_ERROR_MESSAGE, "-");
      }
    }
    else if ("devicehl7".equals(m_action)) {
      if ("-".equals(getValue(FIELD.DEVICE_ERROR_MESSAGE, "-"))) {
        msg += user + " has changed  HL7 Messages (Sorter VDM has benn uploaded)";
      } else {
        msg += user + " tried to change  HL7 Messages settings but an error occurred:" + getValue(FIELD.DEVICE_ERROR_MESSAGE, "-");
      }
    }
    else if ("deviceprintercfg".equals(m_action)) {
      msg += user + " has changed  DICOM printer config file";
    }
    else if ("importusers".equals(m_action)) {
      String message = getValue(FIELD.USER_MODIFIED, "-");
      // USER_MODIFIED carries a prefixed text. The substring offsets cut the prefix plus one
      // space: "Adding " is 7 characters and "Updating " or "Skipping " 9. For example "Adding
      // jdoe" gives "jdoe". Other texts are logged unchanged.
      if (message.startsWith("Adding")) {
        props.setProperty(changeColid, "User added: " + message.substring(7));
        msg += "Adding user " + message.substring(7);
      }
      else if (message.startsWith("Updating")) {
        props.setProperty(changeColid, "User updated: " + message.substring(9));
        msg += "Updating user " + message.substring(9);
      }
      else if (message.startsWith("Skipping")) {
        msg += "Skipping existing user " + message.substring(9);
      }
      else {
        msg += message;
      }
    }
    else if ("userDELETE".equals(m_action)) {
      // fileName is lowercased into the object word, for example "User" gives "user". An unset
      // slot shows as "-".
      msg += user + " has deleted the " + fileName.toLowerCase() + " " +
          getValue(FIELD.USER_MODIFIED_USER, "-") + ".";
    } else if ("userCREATE".equals(m_action)) {
      msg += user + " has created the " + fileName.toLowerCase() + " " + 
          getValue(FIELD.USER_MODIFIED_USER, "-") + ".";
      // Current rights, group, agent and managed groups are read without defaults, so unset slots
      // appear as "null" in the text.
      msg += "\nRights: " + getValue(FIELD.USER_CURRENT_RIGHTS) + ". \nGroup: " + getValue(FIELD.USER_CURRENT_GROUP) + ".";
      msg += "\nAuthentication Agent: " + getValue(FIELD.USER_CURRENT_AUTH_AGENT) + ".";
      msg += "\nManaged Groups: " + getValue(FIELD.USER_CURRENT_MANAGED_GROUPS) + ".";
    } else if ("userMODIFY".equals(m_action)) {
      // For groups the group and managed-group lines are skipped. The rights and agent lines
      // appear whenever their slots are set.
      boolean isGroup="group".equals(fileName.toLowerCase());
      msg += user + " has modified the " + fileName.toLowerCase() + " " + 
          getValue(FIELD.USER_MODIFIED_USER, "-") + "'s data.";      
    if(getValue(FIELD.USER_CURRENT_RIGHTS) != null) {
      msg += "\nCurrent rights: " + getValue(FIELD.USER_CURRENT_RIGHTS) + ".";
    }
    if(getValue(FIELD.USER_CURRENT_AUTH_AGENT) != null) {
      msg += "\nAuthentication Agent: " + IMTypeat.displayATEnglish(getValue(FIELD.USER_CURRENT_AUTH_AGENT)) + ".";
    }
    if(!isGroup) {
      if(getValue(FIELD.USER_CURRENT_GROUP) != null) {
         msg += "\nCurrent group: " + getValue(FIELD.USER_CURRENT_GROUP) + ".";
      }
      if(getValue(FIELD.USER_CURRENT_MANAGED_GROUPS) != null) {
         msg += "\nManaged Groups: " + getValue(FIELD.USER_CURRENT_MANAGED_GROUPS) + ".";
      }
    }    
    String modifiedData = getValue(FIELD.USER_MODIFIED, "-");
    String logMsg = "";
    // Starts the change sentence by kind of change. LIST and FILE end in "was " for the sub-action
    // to finish, PLUGIN copies the plugin info as it is, and anything else is taken as a table
    // field name with old and new values.
    if("LIST".equals(modifiedData)) {
      logMsg += "A " + getValue(FIELD.USER_LISTTYPE, "-").toLowerCase() + " named '" +
          getValue(FIELD.USER_FILENAME, "-") +
          "' was ";
    }
    else if("FILE".equals(modifiedData)) {
      logMsg += "A file named '" + getValue(FIELD.USER_FILENAME, "-") +
          "' was ";
    }
    else if("PLUGIN".equals(modifiedData)){
        logMsg += getValue(FIELD.USER_CHANGEINFO,"");
    }
    else {
      logMsg += "The field '" + modifiedData + 
          "' in sql table was changed from '" +
          getValue(FIELD.USER_OLDVALUE, "-") + "' to '" + 
          getValue(FIELD.USER_NEWVALUE, "-") + "'";
    }
    // Completes the sentence. COPY adds "copied from <source>", MODIFY adds "modified", and any
    // other set value is lowercased with a "d" appended. For example LIST with type "Worklist",
    // file "A", sub-action RENAME and new name "B" gives "A worklist named 'A' was renamed to
    // 'B'."
    String subAction = getValue(FIELD.USER_SUBACTION, "-");
    if("COPY".equals(subAction)) {
      logMsg += "copied from " + getValue(FIELD.USER_SOURCEUSER, "-");
    }
    else if("MODIFY".equals(subAction)) {
      logMsg += "modified";
    }
    else if(!"-".equals(subAction)) {
      logMsg += getValue(FIELD.USER_SUBACTION, "-").toLowerCase()+ "d";
      if("RENAME".equals(subAction)) {
        logMsg += " to '" + getValue(FIELD.USER_NEWFILENAME, "-") + "'";
      }
    }
    // Plugin info gets no closing period. Every other change sentence does.
    if(!"PLUGIN".equals(modifiedData)){
        logMsg += ".";
    }    
    // Unlike most branches, userMODIFY writes its change details to the change column rather than
    // into the 0LIN message.
    props.setProperty(changeColid, logMsg);
    } else if ("acknowledge".equals(m_action)) {
        msg += "The user " + user + " accepted the acknowledgment of the site.";
    } else if ("acknowledgewebviewer".equals(m_action)) {
    msg += "The user " + user + " accepted the acknowledgment of the web viewer.";
    } else if ("endcdsession".equals(m_action)) {        
        msg+= "The user " + user + " ended the dicom media export session started by " + getValue(FIELD.MESSAGE, "");
    } else if ("timestamp".equals(m_action)) {
      String parent = getValue(FIELD.TIMESTAMP_PARENT);
      // A parent that is unset or the literal "null" is left out. The seconds default to "0" and
      // are formatted through the "xi" type.
      msg += "Time difference to parent "+ (parent==null||"null".equals(parent)?"":"("+parent+")") + " is "
             + IMType.getTypeFor("xi").display(session, getValue(FIELD.TIMESTAMP_DIFFSECONDS, "0"));      
    } else if(m_action!=null && m_action.startsWith("action")){
      // The suffix after "action" selects the verb. For example "actionEnable" gives "enabled",
      // "actionEdit" "edited" and "actionDelete" "deleted", and any other suffix gives "disabled".
      String act = m_action.substring("action".length());
      act = "Enable".equals(act)?"enabled":("Edit".equals(act)?"edited":("Delete".equals(act)?"deleted":"disabled"));
      msg +=user+ " "+act+" the "+getValue(FIELD.ACTIONS_ACTIONNAME)+" action on user "+getValue(FIELD.ACTIONS_LISTOWNERNAME)
        +"'s list:"+getValue(FIELD.ACTIONS_LISTNAME);
      if(notNull(FIELD.ACTIONS_CHUNKSIZE)){
        msg+="; chunk size: ";
        int chunkSize=-1;
        try{
          // A chunk size that cannot be parsed stays -1, and any negative value prints "not set".
          chunkSize=Integer.parseInt(getValue(FIELD.ACTIONS_CHUNKSIZE));
        }catch(Throwable t){}
        msg+=chunkSize<0?"not set":chunkSize;
      }
      msg+="\nApplied to current: "+getValue(FIELD.ACTIONS_APPLYTOCURENT);
      if(notNull(FIELD.ACTIONS_SPECIFICINFO)){
        msg+="\n"+getValue(FIELD.ACTIONS_SPECIFICINFO);
      }
    } else if ("servernameformat".equals(m_action)) {
      msg += user + " changed the name format";
    }
    else if ("serveramountformat".equals(m_action)) {
      msg += user + " changed the amount format";
    }
    else {
      // Actions without their own branch log MESSAGE as they are, or "-" when unset.
      msg += getValue(FIELD.MESSAGE, "-");
    } 
    
    // Every branch ends up here, so 0LIN is always set, possibly to an empty string for branches
    // that add no text.
    props.setProperty("0LIN", msg);

  }  
 
  /**
   * Converts a study date time value to DATM format. Values containing '_'
   * are left unchanged.
   * 
   * @param originalValue original value
   * @return converted value, or the original one if it cannot be converted
   */
  private static String convertStudyDate(String originalValue){
    // A null input comes back as null, which leaves the 0LSD column absent in log.
    String returnValue=originalValue;
    if(originalValue!=null && !originalValue.contains("_")){
      /* Convert what we got to correct DATM string */
      TimeStamp ts = new TimeStamp(originalValue);
      // A null result from getDA_TM marks an unparsable value. The original is then kept and an
      // error is logged, so the table still receives the raw text.
      String datmValue = ts.getDA_TM();
      if(datmValue==null)
        Helper.ERRORLOG("Invalid study date time value format '" + originalValue + 
             "'. This will not be logged properly into database."); // Use default value (take old one)
      else
        returnValue=datmValue;
    }
    
    return returnValue;
  }
  
  /**
   * Writes the entry to syslog, empty fields as '-', and except for object
   * and series levels also into the log table.
   */
  public void log (Session session, Syslog logger, int priority) {
    // Line format: severity word, level name, action or "-", then each slot's value in index
    // order.
    StringBuffer logMessage = new StringBuffer(128);
    // 3 is the syslog error priority
    if(priority==3)
      logMessage.append("ERROR ");
    else
      logMessage.append("INFO ");
    logMessage.append(m_level.getName());
    logMessage.append(" ").append(m_action==null ? "-" : m_action);
    StringBuffer emptyFields = new StringBuffer(64);
    // Unset slots become " -" placeholders but are held back until a later set slot is written, so
    // trailing unset slots are dropped. For example slots ["bob", null, "x"] give " bob - x".
    for (int i=0; i< m_fields.length; i++) {
      if (m_fields[i]==null) 
        emptyFields.append(" -");
      else {
        logMessage.append(emptyFields);
        emptyFields.setLength(0);
        // Values pass through Syslog.logValue before being appended.
        logMessage.append(" ").append(Syslog.logValue(m_fields[i]));
      }
    }
    // The syslog line goes out for every level, before any of the table work below.
    logger.syslog(priority, logMessage.toString());
    Helper.DEBUG("StudyForwarder log runs (2)");
    // Object and series entries go to syslog only
    if (LEVEL.OBJECT.equals(m_level) || LEVEL.SERIES.equals(m_level))
      return;

    // A missing session is only reported with the caller's stack trace, and the table write still
    // goes ahead.
    if (session==null){
      Helper.INFOLOG("SESSION is NULL in OperLogEntry.log(), Caller: "+Helper.getTrace());
    }
      
    // Columns are added in this order: type, action and user first, then the action message, then
    // level-specific copies that can overwrite what the message step stored.
    Properties props = new Properties();
    if (priority == 3)
      props.setProperty("0LTY", "ERROR");
    else
      props.setProperty("0LTY", "INFO");
    // 0LAC must be set before handleSpecificMessages, because some of its branches and the later
    // checks below read the action.
    props.setProperty("0LAC",m_action);
    setIfNotNull(props, "0LUI", FIELD.USER.getIndex());
    // Runs after 0LTY is set because the fwd branch reads that column to choose its error wording.
    handleSpecificMessages(session, props);
    // Copies raw study and job slots into their columns, skipping unset and "-" values. HOST and
    // STATUS here replace any 0LHO or 0LST values the message step stored.
    if (LEVEL.STUDY.equals(m_level) || LEVEL.SERIES.equals(m_level)) {
      setIfNotNull(props, "SYUI", FIELD.STUDY.getIndex());
      setIfNotNull(props, "0LLP", FIELD.PNAME.getIndex());
      setIfNotNull(props, "0LLA", FIELD.ACCNO.getIndex());
      setIfNotNull(props, "0LHO", FIELD.HOST.getIndex());
      setIfNotNull(props, "0LST", FIELD.STATUS.getIndex());
      setIfNotNull(props, "0LDE", FIELD.DERIVED.getIndex());
      setIfNotNull(props, "0LPA", FIELD.PARTIAL.getIndex());
      setIfNotNull(props, "0LPD", FIELD.PID.getIndex());
      setIfNotNull(props, "0LMO", FIELD.MODALITY.getIndex());
      setIfNotNull(props, "0LBP", FIELD.BODYPART.getIndex());
      setIfNotNull(props, "0LDS", FIELD.STUDYDESCR.getIndex());
      setIfNotNull(props, "0LSD", FIELD.STUDYDATE.getIndex() );
      setIfNotNull(props, "JTJI", FIELD.JOBID.getIndex() );
      setIfNotNull(props, "JTNT", FIELD.TASKSALL.getIndex() );
      setIfNotNull(props, "JTNS", FIELD.TASKSSUCC.getIndex() );
      setIfNotNull(props, "JTNF", FIELD.TASKSFAIL.getIndex() );
      setIfNotNull(props, "JTNR", FIELD.TASKSRETRY.getIndex() );
      setIfNotNull(props, "JTPT", FIELD.TASKSPROBLEM.getIndex() );
      // handle malformed study date value when inserted into database
      String studyDate=props.getProperty("0LSD");
      // Only a successful conversion to a different value replaces the column. For example, a
      // value containing '_' or one that cannot be parsed stays as it was.
      String loggedStudyDate=convertStudyDate(studyDate);
      if(loggedStudyDate!=null && !loggedStudyDate.equals(studyDate))
        props.setProperty("0LSD",loggedStudyDate);
    }
    
    // For user imports, slot 2 is copied to SYUI even though the level is OTHER.
    if (LEVEL.OTHER.equals(m_level) && m_action.equals("importusers") ) {
      setIfNotNull(props, "SYUI", FIELD.STUDY.getIndex());      
    }
    
    if (LEVEL.OTHER.equals(m_level) && m_action.equals("User_CreateLicense") ) {
      setIfNotNull(props, "0LHO", FIELD.HOST.getIndex());      
    } 
    // Any action beginning with "task" gets the study, host and patient columns whatever its
    // level.
    if (m_action.startsWith("task")) {
      setIfNotNull(props, "SYUI", FIELD.STUDY.getIndex());      
      setIfNotNull(props, "0LHO", FIELD.HOST.getIndex());      
      setIfNotNull(props, "0LLP", FIELD.PNAME.getIndex());      
      setIfNotNull(props, "0LLA", FIELD.ACCNO.getIndex());      
      setIfNotNull(props, "0LPD", FIELD.PID.getIndex());      
    }
    
    if (LEVEL.TIMESTAMP.equals(m_level)) {
      setIfNotNull(props, "0LTD", FIELD.TIMESTAMP_DIFFSECONDS.getIndex());      
      setIfNotNull(props, "0LTP", FIELD.TIMESTAMP_PARENT.getIndex());      
    }
    // The level name is written last, so it is always present in the row.
    props.setProperty("0LTA", m_level.getName());

    // Hands the finished column map to the scheduler layer, which performs the actual table
    // insert.
    SchedulerInterface.logIntoTable (session, props);
  }

  /** If performance issues, try to cache Syslog instances. */
  public void log (Session session, String ident, int logopt, int priority) {
    // Builds a new Syslog for each call with the given ident and options, using the facility named
    // by the LOG_OPER_FACILITY environment setting, then delegates to the other log method.
    Syslog logger = new Syslog(ident, logopt, IMEnvBase.getEnv("LOG_OPER_FACILITY"));
    log(session, logger, priority);
  }

  /**
   * Fills log fields with basic study data. Uses dataSource if given,
   * otherwise loads the study by studyUID.
   */
  public static void makeLogFieldsFromStudyOrPACSOrder(Session session,
                                                       String studyUID, 
                                                       Properties logFields,
                                                       DBLayoutDataSource dataSource) {
    // The study table name comes from the STUDYTBL environment setting and is also passed to the
    // scheduler call below.
    String table = IMEnvBase.getEnv("STUDYTBL");
    DBLayoutDataSource ds;
    // A caller-supplied data source is used as it is. Otherwise a new one is opened on the study
    // row whose SYUI equals studyUID.
    if (dataSource != null) {
      ds = dataSource;
    } else {
      ds = new DBLayoutDataSource(session, null, table, "SYUI", studyUID);
    }

    // Sets the level column to "STUDY" before filling, and touches no OperLogEntry instance. The
    // logFields map is filled in place by SchedulerInterface using the "pacsStudyEdit" layout.
    logFields.setProperty("0LTA",LEVEL.STUDY.getName());
    SchedulerInterface.fillLogFieldsWithSimpleData(session, ds, table, "pacsStudyEdit", logFields);
  }

  /** Set basic study fields for study. */
  public void setBasicStudyFields(Session session, String studyUID) {
    String table = IMEnvBase.getEnv("STUDYTBL");
    // Opens the study row keyed by SYUI in the table named by STUDYTBL and copies selected columns
    // into the matching fields.
    DBLayoutDataSource ds = new DBLayoutDataSource(session, null, table, "SYUI", studyUID);
    // Each copy goes through setFieldIfNotNull, so a column that returns null keeps whatever the
    // field held before this call.
    setFieldIfNotNull(FIELD.STUDY, ds.getValue(new FieldPointer(table,"SYUI")));
    setFieldIfNotNull(FIELD.PNAME, ds.getValue(new FieldPointer(table,"PANM")));
    setFieldIfNotNull(FIELD.ACCNO, ds.getValue(new FieldPointer(table,"ACCN")));
    setFieldIfNotNull(FIELD.MODALITY, ds.getValue(new FieldPointer(table,"MODY")));
    setFieldIfNotNull(FIELD.PID, ds.getValue(new FieldPointer(table,"PAID")));
    setFieldIfNotNull(FIELD.STUDYDATE,ds.getValue(new FieldPointer(table,"SYDT")));
    setFieldIfNotNull(FIELD.STUDYDESCR,ds.getValue(new FieldPointer(table,"DSCR")));
    setFieldIfNotNull(FIELD.BODYPART, ds.getValue(new FieldPointer(table,"BDYP")));
    setFieldIfNotNull(FIELD.STATUS, ds.getValue(new FieldPointer(table,"STAT")));
  }

}
