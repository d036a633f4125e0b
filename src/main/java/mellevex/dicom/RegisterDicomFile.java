/*
 * Registers DICOM objects that already sit in a study directory: a file is parsed and checked, its
 * values become SQL fragments driven by the field table, and these fragments fill or update the
 * object row and the study row. After that, the aggregated study columns are recomputed and
 * per-type follow-up work runs for reports, PbR, image and document objects. A constructor loads
 * the study's StoreState and works out the sender's import flag and device type; registerDicomFile
 * (one file) or batchRegisterDicomFiles (an image list) then drives the rest. The static
 * updateStudy, updateStudyOnObjectTable and updateMainStatus helpers recompute study-level data
 * and are also reachable from other tasks. Work that cannot finish here is handed to child tasks
 * through startDcreg or DcregUpdateStudy commands.
 */
package mellevex.dicom;

import cases.Dcreg;

import com.calretro.pacs.app.broker.table.internals.action.DcActionImpl;
import com.calretro.pacs.common.interfaces.EventDispatcherFacade;
import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.MigrationMode;
import com.calretro.pacs.modules.gwt.descriptors.devices.ProcessMode;
import com.calretro.pacs.modules.gwt.descriptors.devices.StudyProcessMode;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.AcquisitionType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.DerivationType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.modules.gwt.exception.LockException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ReportAcquisitionEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyAcquisitionEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyUpdatedEvent;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.store.RegistrationDBConnector;
import com.calretro.pacs.toolbox.ClassesKeystoreParam;
import com.calretro.pacs.toolbox.LoginServiceToolbox;

import mellevex.dcprocessing.AutoCorrection;
import mellevex.dcprocessing.StudyRemover;
import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.StudySynchronizer;
import mellevex.dotcom.multihub.MHUtils;
import mellevex.exception.IMException;
import mellevex.http.tabs.TabBean;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.FingerPrint;
import mellevex.jsputil.StudyToolbox;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.taskd.IMScriptContext;
import mellevex.types.IMType;
import mellevex.types.enumeration.IMTypeBRDS;
import mellevex.types.enumeration.IMTypeCHGD;
import mellevex.types.enumeration.IMTypeni;
import mellevex.types.number.IMTypeATNM;
import mellevex.util.BenchTimer;
import mellevex.util.ConfigQR;
import mellevex.util.Helper;
import mellevex.util.LockLocal;
import mellevex.util.LockMgr;
import mellevex.util.LockedResource;
import mellevex.util.ObsolescenceInfo;
import mellevex.util.OperLogEntry;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;
import mellevex.util.StudyEventList;
import mellevex.util.Syslog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Each instance carries one registration job: the study, the file or file list, sender data, the
 * parsed DicomFile and the object lock; cleanup() releases the last two.
 */
public class RegisterDicomFile {
	/**
	 * The five secondary capture SOP class constants are joined into the scList used by
	 * calcMinSOPIUIDfromObjectDB to rank objects when it picks the study's minimum SOP instance.
	 */
	static final String SecondaryCaptureSOPClass = "1.2.840.10008.5.1.4.1.1.7";
	static final String MultiframeSingleBitSecondaryCaptureSOPClass = "1.2.840.10008.5.1.4.1.1.7.1";
	static final String MultiframeGrayscaleByteSecondaryCaptureSOPClass = "1.2.840.10008.5.1.4.1.1.7.2";
	static final String MultiframeGrayscaleWordSecondaryCaptureSOPClass = "1.2.840.10008.5.1.4.1.1.7.3";
	static final String MultiframeTrueColorSecondaryCaptureSOPClass = "1.2.840.10008.5.1.4.1.1.7.4";
	static final String DocScanCreatorUID = "1.2.826.0.1.3680043.2.93.6.2";	
	
	String m_study;
	String m_file;
	String sopInstanceUID;
	/**
	 * Stays null for the single-file constructors; only the batch constructors set it, and
	 * batchRegisterDicomFiles reads its length without a null check.
	 */
	String[] m_fileList = null;
	String m_receivedFrom;
	DeviceType deviceType;
	String m_user;
	/**
	 * m_isReindex, m_isRetrieve and m_isImport pick the action text in LogData (reindex, then
	 * retrieve, then import, else acquire) and the AcquisitionType sent by sendAcquiredEvent.
	 */
	boolean m_isReindex;
	private boolean m_isFromObsolete;
	boolean m_isImport;
	boolean m_isRetrieve;
	/**
	 * Filled only through setStudyDateFromDICOMString; while it is null, getProcessMode returns
	 * FULL for senders without a migration mode of their own.
	 */
	Date m_studyDate = null;
	
	DicomFile m_dicomFile;
	StoreState m_storestate;
	/**
	 * Filled lazily by getStudyDir; registerDicomFile calls getStudyDir first, so postRegister and
	 * startStealOwnership can read the field directly afterwards.
	 */
	String m_studyDir;
	/**
	 * Lock on "o_"+file, held from the lock call in registerDicomFile through the database writes;
	 * every error path there unlocks it and sets it to null, so cleanup() only unlocks what is
	 * still held.
	 */
	LockLocal m_lock;
	/**
	 * Both constructors set this to false; when it is true, registerDicomFile ends by
	 * re-registering the objects of linked studies through updateShortcuts.
	 */
	boolean m_updateShortcuts;
	/** The cloud DICOM store path the object came with (task option -g), handed on to the study update task. */
	String m_dicomStorePath;
	/** The object came through a wormhole link (task option -W). */
	boolean m_wormhole;
	
	/**
	 * Also serves as the monitor in needLog, so the creation of the "logged" marker is serialized
	 * within one JVM.
	 */
	private static final String LOG_IDENT = "Dcreg";
	/**
	 * Shared by every instance and by the static helpers; m_genLogger takes error and debug lines,
	 * m_operLogger the OperLogEntry records.
	 */
	public static Syslog m_genLogger = null;
	public static Syslog m_operLogger = null;
	
	private boolean m_isParsed;
	IMScriptContext m_taskContext;
	/**
	 * Collects events such as the StudyAcquisitionEvent from sendAcquiredEvent; sync() is called
	 * near the end of registration, after setStudyDir.
	 */
	StudyEventList m_notificationEvents;
	Session session;
	DcregNotifier dcregNotifier;
	/**
	 * Process-wide lock manager; updateStudy locks "UpdateStudy_"+study and
	 * updateStudyOnObjectTable locks "UpdateOnObject_"+study, so the two steps for one study are
	 * serialized separately.
	 */
	static LockMgr LOCK_MGR = null;
	/**
	 * benchTime indices mark the stages, and getNumbers() is written to the info log at the end;
	 * the batch constructor replaces this timer with the caller's.
	 */
	BenchTimer m_bt = new BenchTimer();

	/**
	 * updateStudy-style inserts compare SQLException.getErrorCode() with this value and treat a
	 * match as "row already exists" and go on to an update instead of failing.
	 */
	final static int ER_DUP_ENTRY = 1062;
	/**
	 * Maps a table name to columns that createQueries never writes from DICOM values. These
	 * columns are computed elsewhere: aggregates and MINSOPIUID in createUpdateStudyOnObjectTbl,
	 * FNAME and DIRTY bound directly by insertUpdateObject, IKEYIMAGE appended by
	 * updateInterpretation.
	 */
	static Map<String, Set<String>> m_hashDontSet = null;

	static {
		m_hashDontSet = new Hashtable<String, Set<String>>();
	    Set<String> vsDontSet = new HashSet<String>();
		vsDontSet.add("MAINST"); 			vsDontSet.add("RETRIEVED");
		vsDontSet.add("DERIVED"); 			vsDontSet.add("REPORTST");
		vsDontSet.add("MINSOPIUID"); 		vsDontSet.add("NUMOFOBJ");
		vsDontSet.add("NUMOFIMG"); 			vsDontSet.add("SUMSIZE");
		vsDontSet.add("NUMOFSER"); 			vsDontSet.add("MODALITY");
		vsDontSet.add("FOLDER"); 			vsDontSet.add("NORMALST");
		vsDontSet.add("THERAD"); 			vsDontSet.add("REPDATETIME");
		vsDontSet.add("SBIRADS"); 			vsDontSet.add("KEYIMAGES");
		vsDontSet.add("CHANGED"); 			vsDontSet.add("ETAG");
		vsDontSet.add("Dcstudy_D"); 		vsDontSet.add("DcstudyID");
		HashSet<String> voDontSet = new HashSet<String>();
		voDontSet.add("FNAME"); 			voDontSet.add("DIRTY");
		voDontSet.add("DcobjectID");
		HashSet<String> vrDontSet = new HashSet<String>();
		vrDontSet.add("DcreportID"); 		vrDontSet.add("IKEYIMAGE");
		m_hashDontSet.put("Dcstudy", vsDontSet);
		m_hashDontSet.put("Dcobject", voDontSet);
		m_hashDontSet.put("Dcreport", vrDontSet);
		
		// The log facilities come from the LOG_FACILITY and LOG_OPER_FACILITY environment values
		// when the class loads.
		m_genLogger = new Syslog("dcreg", 0, IMEnvBase.getEnv("LOG_FACILITY"));
		m_operLogger = new Syslog("dcreg", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY"));
		
		LOCK_MGR = new LockMgr();
	}
	
	/**
	 * Snapshot of the values that go into operation log entries, taken once per registration so
	 * LogStudyData and LogObjectData report the same patient and study fields.
	 */
	class LogData {
		String logACTION;
		String logPNAME;
		String logMODALITY;
		String logDevice;
		String logUSER;
		String logAUTHOR = null;
		String logMAINST = null;
		String logPID;
		String logACCNO;
		String logDATE;
		String logINSTNAME;
		String logSTYDESCR;
		String logSTATUS;
		String logDerived;
		
		public LogData() {
			// The flags are tested in a fixed order, so a reindex of a retrieved study is still
			// logged as "reindex".
			logACTION = "acquire";
			if (m_isReindex)
				logACTION = "reindex";
			else if (m_isRetrieve)
				logACTION = "retrieve";
			else if (m_isImport)
				logACTION = "import";
			// Reads through getValue, so m_dicomFile must already be parsed; missing values become
			// "-".
			logPNAME = getValue("PNAME");
			logMODALITY = getValue("OMODALITY");
			logDevice = m_receivedFrom;
			logAUTHOR = null;
			logMAINST = null;
			logUSER = m_user;
			if (logUSER == null || logUSER.length() == 0)
				logUSER = "system";
			logPID = getValue("PID");
			logACCNO = getValue("ACCNO");
			logDATE = getValue("THEDATETIME");
			logINSTNAME = getValue("INSTNAME");
			logSTYDESCR = getValue("STYDESCR");
			logSTATUS = getValue("MAINST");
			logDerived = m_storestate.getAttribute("Derived");
		}
		
		/**
		 * For the batch path, values is the flat array from parseImages. Its first
		 * getNumTagsOnce() entries are study-level values at fixed positions (0 date-time, 2
		 * accession number, 3 institution, 4 description, 5 patient name, 6 patient id), and
		 * modality is taken from the first file's block.
		 */
		public LogData(String[] values) {
			logACTION = "acquire";
			if (m_isReindex)
				logACTION = "reindex";
			else if (m_isRetrieve)
				logACTION = "retrieve";
			else if (m_isImport)
				logACTION = "import";
			// Example: with getNumTagsOnce() = 10 and idx_OMODALITY = 3, the modality comes from
			// values[13], which is the first file's entry.
			logPNAME = values[5];
			logMODALITY = values[DicomParser.getNumTagsOnce() + DicomParser.idx_OMODALITY];
			logDevice = m_receivedFrom;
			logAUTHOR = null;
			logMAINST = null;
			logUSER = m_user;
			if (logUSER == null || logUSER.length() == 0)
				logUSER = "system";
			logPID = values[6];
			logACCNO = values[2];
			logDATE = values[0];
			logINSTNAME = values[3];
			logSTYDESCR = values[4];
			logSTATUS = null;
			logDerived = m_storestate.getAttribute("Derived");
		}
		
	    /**
	     * Swaps "system" for the user stored in the study's .info/user file. Because
	     * checkAndReadUserFile deletes that file after reading it, only the first study-level
	     * entry picks the name up, and the assignment to logUSER carries it into later
	     * LogObjectData calls on this instance.
	     */
	    void LogStudyData(String styLogAction, String styLogMessage) throws RegisterException {
			logUSER = checkAndReadUserFile(m_study, logUSER);
			OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.STUDY, styLogAction);
			logEntry.setField(OperLogEntry.FIELD.USER, logUSER);
			logEntry.setField(OperLogEntry.FIELD.FNAME, m_file);
			logEntry.setField(OperLogEntry.FIELD.STUDY, m_study);
			logEntry.setField(OperLogEntry.FIELD.PNAME, logPNAME);
			logEntry.setField(OperLogEntry.FIELD.MODALITY, logMODALITY);
			logEntry.setField(OperLogEntry.FIELD.HOST, logDevice);
			logEntry.setField(OperLogEntry.FIELD.DERIVED, logDerived);
			logEntry.setField(OperLogEntry.FIELD.MESSAGE, styLogMessage);
			logEntry.setField(OperLogEntry.FIELD.PID, logPID);
			logEntry.setField(OperLogEntry.FIELD.ACCNO, logACCNO);
			logEntry.setField(OperLogEntry.FIELD.STUDYDATE, logDATE);
			logEntry.setField(OperLogEntry.FIELD.INSTITUTION, logINSTNAME);
			logEntry.setField(OperLogEntry.FIELD.STUDYDESCR, logSTYDESCR);
			logEntry.setField(OperLogEntry.FIELD.STATUS, logSTATUS);
			logEntry.log(getSession(), m_operLogger, 6);
		}
	    
	    /**
	     * Object-level entry; it uses the action chosen by the constructor, passes no session and
	     * takes the file name and size as arguments, so the batch path can log each file
	     * separately.
	     */
	    void LogObjectData(String logMessage, String file, String logSize) {
			OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.OBJECT, logACTION);
			logEntry.setField(OperLogEntry.FIELD.USER, logUSER);
			logEntry.setField(OperLogEntry.FIELD.FNAME, file);
			logEntry.setField(OperLogEntry.FIELD.STUDY, m_study);
			logEntry.setField(OperLogEntry.FIELD.PNAME, logPNAME);
			logEntry.setField(OperLogEntry.FIELD.DERIVED, logDerived);
			logEntry.setField(OperLogEntry.FIELD.MODALITY, logMODALITY);
			logEntry.setField(OperLogEntry.FIELD.HOST, logDevice);
			logEntry.setField(OperLogEntry.FIELD.SIZE, logSize);
			logEntry.setField(OperLogEntry.FIELD.MESSAGE, logMessage);
			logEntry.setField(OperLogEntry.FIELD.AUTHOR, logAUTHOR);
			logEntry.setField(OperLogEntry.FIELD.ACCNO, logACCNO);
			logEntry.setField(OperLogEntry.FIELD.MAINST, logMAINST);
			logEntry.log(null, m_operLogger, 6);
		}
	}
	
	/**
	 * Accepts only an eight-character yyyyMMdd string; null, other lengths and parse failures all
	 * leave m_studyDate null, and getProcessMode then treats the study age as unknown.
	 */
	public void setStudyDateFromDICOMString(String studyDate) {
        m_studyDate = null;
        if(studyDate == null) {
            return;
        }
        if(studyDate.length() != 8) {
            return;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        try {
        	m_studyDate = dateFormat.parse(studyDate);
        } catch (Throwable t) {
        	m_studyDate = null;
        }
    }

	/**
	 * Status changes are logged only for objects from plain DICOM devices; a null deviceType (no
	 * sender) gives false.
	 */
	boolean needLogStatus() {
		return deviceType == DeviceType.DICOM;
	}
	
	/**
	 * Unknown tables have no exclusion set, so every field of them is written.
	 */
	private static boolean isDontSet(String table, String field) {
	    Set<String> excludeSet = m_hashDontSet.get(table);
	    if(null != excludeSet) return excludeSet.contains(field);
	    return false;
	}
	
	/**
	 * Returns true only for the caller that creates .info/logged; File.createNewFile is atomic, so
	 * the study-level "study_inserted" entry in createLogEntries is written once per study. The
	 * lock only covers this JVM.
	 */
	private static boolean needLog(String studyDir) throws IOException {
		synchronized (LOG_IDENT) {
			String studyInfoDir = studyDir + "/.info";
			File infoDir = new File(studyInfoDir);
			if (!infoDir.exists()) 
				infoDir.mkdir();
			File loggedFile = new File(studyInfoDir+"/logged");
			// If mkdir failed, createNewFile throws IOException, and createLogEntries ignores it
			// and writes no study log.
			return loggedFile.createNewFile();
		}
	}
	
	/**
	 * Assignment order matters: m_receivedFrom must be set before isImport() and getDeviceType()
	 * read it, and m_storestate must be loaded before the Retrieved attribute is tested.
	 * getDeviceType throws IMException for a device type it does not know.
	 */
	public RegisterDicomFile(Session ss, IMScriptContext taskContext, String study, String file, String receivedFrom, String user, boolean reindex, boolean isFromObsolete) throws SQLException, IMException {
	    session = ss;
	    
		m_study = study;
		m_file = file;
		m_receivedFrom = receivedFrom;
		// A null user becomes "system" for logging, while the default job info below gets the
		// argument as given.
		m_user = user == null ? "system" : user;
		m_isReindex = reindex;
		m_isFromObsolete = isFromObsolete;
		m_dicomFile = null;
		m_lock = null;
		m_updateShortcuts = false;
		// Without a caller context a fresh IMScriptContext is created, so child tasks such as
		// STEAL_STUDY_OWNERSHIP or DCREGUPDATESTUDY can still be started.
		m_taskContext = taskContext == null ? new IMScriptContext(new IMScriptContext.JobInfo(user, "Registering DICOM object")) : taskContext;
		m_storestate = new StoreState(m_study);
		m_storestate.load();
		m_studyDir = null;
		m_isImport = isImport();
		deviceType = getDeviceType();
		// The Retrieved attribute must be exactly "yes"; any other value or a missing one counts
		// as not retrieved.
		m_isRetrieve = "yes".equals(m_storestate.getAttribute("Retrieved"));
		m_isParsed = false;
		m_notificationEvents = new StudyEventList(m_study, taskContext);
		dcregNotifier = null;
		m_bt.benchTime(1);
	}
	
	// batch register constructor. When fixing a bug in this one, the other one
	// may need to be fixed as well
	public RegisterDicomFile(BenchTimer bt, Session ss, IMScriptContext taskContext, String study, String[] files, String receivedFrom, String user, boolean reindex, boolean isFromObsolete) throws SQLException, IMException {
	    // Same steps as the single-file constructor; the shared timer lets the caller's benchmark
	    // cover this registration.
	    m_bt = bt;
	    session = ss;
	    
		m_study = study;
		m_fileList = files;
		// m_file is the first list entry and is used for logging and the obsolescence message; an
		// empty array fails here with an index error.
		m_file = files[0];
		m_receivedFrom = receivedFrom;
		m_user = user == null ? "system" : user;
		m_isReindex = reindex;
		m_isFromObsolete = isFromObsolete;
		m_dicomFile = null;
		m_lock = null;
		m_updateShortcuts = false;
		m_taskContext = taskContext == null ? new IMScriptContext(new IMScriptContext.JobInfo(user, "Registering DICOM object")) : taskContext;
		m_storestate = new StoreState(m_study);
		m_storestate.load();
		m_studyDir = null;
		m_isImport = isImport();
		deviceType = getDeviceType();
		m_isRetrieve = "yes".equals(m_storestate.getAttribute("Retrieved"));
		m_isParsed = false;
		m_notificationEvents = new StudyEventList(m_study, taskContext);
		dcregNotifier = null;
		m_bt.benchTime(1);
	}
	
	/** As above, with the thread's registration connector (the one instance() gives) and the object's cloud store path. */
	public RegisterDicomFile(RegistrationDBConnector rdbc, Session ss, IMScriptContext taskContext, String study, String file, String receivedFrom, String user, boolean reindex, boolean isFromObsolete, String dicomStorePath) throws SQLException, IMException {
		// The path given here is passed on as the -g option when a DcregUpdateStudy task has to be
		// scheduled.
		this(ss, taskContext, study, file, receivedFrom, user, reindex, isFromObsolete);
		m_dicomStorePath = dicomStorePath;
	}

	/** The batch form of the constructor above. */
	public RegisterDicomFile(RegistrationDBConnector rdbc, BenchTimer bt, Session ss, IMScriptContext taskContext, String study, String[] files, String receivedFrom, String user, boolean reindex, boolean isFromObsolete, String dicomStorePath) throws SQLException, IMException {
		this(bt, ss, taskContext, study, files, receivedFrom, user, reindex, isFromObsolete);
		m_dicomStorePath = dicomStorePath;
	}

	public void setWormhole(boolean wormhole) {
		m_wormhole = wormhole;
	}

	/**
	 * Optional; when set, it is told about inserted objects, study updates, aggregate updates and
	 * the end of a batch.
	 */
	public void setDcregNotifier(DcregNotifier dcregNotifier) {
		this.dcregNotifier = dcregNotifier;
	}

	/**
	 * RepositoryHandler is asked once; later calls reuse the cached directory.
	 */
	String getStudyDir() {
		if(m_studyDir == null) {
			m_studyDir = RepositoryHandler.getLocation(Repository.DICOM, m_study);
		}
		return m_studyDir;
	}
	
	/**
	 * Decides whether the object was sent by this server itself. The loopback device counts as
	 * import. Otherwise host and AE come from a "host:AE" sender string or from the target table
	 * row with that ID, and import means the host equals SERVERIP and the AE equals the pb-scp AE
	 * title (default DICOM_AE_TITLE).
	 */
	boolean isImport() {
		if (m_receivedFrom == null)
			return false;
     	if (ConfigQR.LOOPBACK_DEVICE.equals(m_receivedFrom))
         	return true;

        String ip = null;
		String ae = null;

		// Example: "hostA:AE1" gives ip "hostA" and ae "AE1"; only the first colon splits, so
		// "h:a:b" gives ae "a:b". A bare ID such as "dev1" is looked up in the table instead.
		int posColon = m_receivedFrom.indexOf(":");
		if(posColon == -1) {
			try(
				PreparedStatement ps = IMEnv.getDB().prepareStatement("select AE, HOST from "+IMEnvBase.getEnv("TARGETTBL")+" where ID=?");
			) {
				ps.setString(1, m_receivedFrom);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						ip = rs.getString("HOST");
						ae = rs.getString("AE");
					}
				}
			} catch (SQLException sqlEx) {
				Helper.ERRORLOG("isImport", Helper.throwable2String(sqlEx));
			}
		}
		else {
			ip = m_receivedFrom.substring(0, posColon);
			ae = m_receivedFrom.substring(posColon+1);
		}

		// An unknown device ID or a failed query leaves host or AE null, and the object then does
		// not count as an import.
		if(ip == null || ae == null) {
			return false;
		}

		String pbscpae = IMEnv.getConfigProperty(IMEnvBase.getEnv("DICOM_VAR")+"/pb-scp.cfg", "AE_TITLE", IMEnvBase.getEnv("DICOM_AE_TITLE"));

		return ip.equals(IMEnvBase.getEnv("SERVERIP")) && ae.equals(pbscpae);
	}
	
	/**
	 * Maps the sender's TYPE column to a DeviceType. No sender gives null, an ID missing from the
	 * table falls back to DICOM, and an unrecognised code throws IMException, which makes the
	 * constructor fail.
	 */
	DeviceType getDeviceType() throws SQLException, IMException {
		if (m_receivedFrom == null)
			return null;
		try(
			PreparedStatement ps = IMEnv.getDB().prepareStatement("select TYPE from " + IMEnvBase.getEnv("TARGETTBL") + " where ID=?");
		) {
			ps.setString(1, m_receivedFrom);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					String dbType = rs.getString("TYPE");
					DeviceType dt = DeviceType.getByCodeStr(dbType);
					if (dt == null)
						throw new IMException("Unrecognized device type: '" + dbType+"' + for "+m_receivedFrom);
					return dt;
				}
			}
		}
		return DeviceType.DICOM;
	}

	/**
	 * Can be called more than once: each resource is released and then set to null, so a second
	 * call does nothing.
	 */
	public void cleanup() {
		if (m_lock != null) {
			m_lock.unlock();
			m_lock = null;
		}
		if (m_dicomFile != null) {
			m_dicomFile.cleanup();
			m_dicomFile = null;
		}		
	}
	
	/**
	 * Starts a child task that takes study ownership, but only when every guard passes: the sender
	 * is a CHILD or PARENT device, the study is not an order, this server is marked Master, it
	 * does not already own the study, and the object did not come from its own parent in
	 * parent-DB-only mode.
	 */
	private void startStealOwnership() throws IMException {
		if (deviceType != DeviceType.CHILD && deviceType != DeviceType.PARENT) {
			Helper.DEBUG("StorescpReg.startStealOwnership", "received from outside the dotcom");
			return;
		}
		
		if (StudyToolbox.isOrder(m_study))
			return;
		
		if (!"yes".equals(IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF")+"/self.rec", "Master", "no"))) {
			Helper.DEBUG("StorescpReg.startStealOwnership", "not a master");
			return;
		}
		
		if ("yes".equals(m_storestate.getAttribute("StudyOwner"))) {
			Helper.DEBUG("StorescpReg.startStealOwnership", "already owner");
			return;
		}
		
		if (DotcomConfig.isParentDbOnly() && DotcomConfig.selfParent().equals(m_receivedFrom)) {
			Helper.DEBUG("StorescpReg.startStealOwnership", "received from WL server");
			return;
		}

		try {
			// The lock file .info/stealownership makes sure only one ownership task is started per
			// study; if it already exists, the method returns. An InterruptedException is
			// swallowed and the task is still started.
			if (!Helper.createLockFile(m_studyDir+"/.info/stealownership", 0)) {
				Helper.DEBUG("StorescpReg.startStealOwnership", "could not create a lock file");
				return;
			}
		} catch (InterruptedException e) {
			// ignore
		}

		Helper.DEBUG("StorescpReg.startStealOwnership", "starting task");
		// The class prefix is the converted CASES_HOME path followed by ".StealOwnership", and the
		// study is passed with -s.
		String command = Helper.convertPathForJavaTask(IMEnvBase.getEnv("CASES_HOME"))+".StealOwnership -s \""+m_study+"\"";
		m_taskContext.createChildTask("STEAL_STUDY_OWNERSHIP", command);
	}

	/**
	 * Returns true when the mode is a migration mode that was handled here: NONE clears both cache
	 * and processed files, PROCESS_ONLY clears only the cache. Any other mode returns false
	 * without touching files. IOExceptions are logged and still count as handled.
	 */
	private boolean clearCacheIfMigrated(ProcessMode processMode, DicomFile dicomFile, String study, String file) {
		boolean clearCache = false;
		boolean clearProcessed = false;
		// clear cache and processed [if processed exists]
		if (processMode == MigrationMode.NONE) {
			clearCache = true;
			clearProcessed = true;
		} else if (processMode == MigrationMode.PROCESS_ONLY) {
			// only the cache is cleared, the processed files are kept
			clearCache = true;
		} else {
			return false;
		}
		
		if (clearCache) {
			try {
				dicomFile.clearCache(study, file, false);
			} catch (IOException e) {
				Helper.ERRORLOG("IOException while clearing cache files for "+dicomFile.getDicomParser().getStudy()+"/"+dicomFile.getDicomParser().getFile());
			}
		}
		if (clearProcessed) {
			try {
				dicomFile.clearProcessed(study, file, false);
			} catch (IOException e) {
				Helper.ERRORLOG("IOException while clearing processed files for "+dicomFile.getDicomParser().getStudy()+"/"+dicomFile.getDicomParser().getFile());
			}
		}
		return true;
	}
	
	/**
	 * Chooses how much of the object is kept. A study or server ProcessMode other than "Process"
	 * decides first. Retrieved and reindexed studies are FULL. Then the sender's MIGRATION_MODE
	 * applies, and if it has none, the server's MigrationSettings and the study age decide.
	 */
	private ProcessMode getProcessMode() {
		// first read a process mode from the '[CONF]/self.rec' and apply it to the study
		String serverProcessMode = IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF")+ "/self.rec", "ProcessMode", "Process");
		// The study's own attribute overrides the server default from self.rec.
		String studyProcessMode = m_storestate.getAttribute("ProcessMode", serverProcessMode);
		if ("Deleted".equals(studyProcessMode)) {
			return StudyProcessMode.DELETED;
		} else if (!"Process".equals(studyProcessMode)) {
			// For example, a study in "Store" mode gives PROCESS_ONLY for a file named "PbR..."
			// and NONE for an image; "Deleted" gives StudyProcessMode.DELETED.
			if (m_file.startsWith("PbR") && "Store".equals(studyProcessMode)) {
				return MigrationMode.PROCESS_ONLY;
			}
			return MigrationMode.NONE;
		}

		// a retrieved or reindexed study is always registered in full
		if (m_isRetrieve || m_isReindex) {
			return MigrationMode.FULL;
		}

		// the migration mode of the sending device takes precedence
		ProcessMode deviceProcessMode = MigrationMode.fromConfig(IMEnv.getConfigProperty(IMEnvBase.getEnv("DICOM_VAR")+ "/devices/" + m_receivedFrom + ".cfg",
							"MIGRATION_MODE"), null);
		// A sender configured for FULL wins outright; any other configured mode is returned
		// unchanged at the end, whatever the study age.
		if (deviceProcessMode == MigrationMode.FULL) {
			return MigrationMode.FULL;
		}

		// From here on, only senders without a MIGRATION_MODE entry are handled; without a study
		// date the age test cannot run, so the object is processed in full.
		if (deviceProcessMode == null) {
			if (m_studyDate == null) 
				return MigrationMode.FULL;

			// if there is no migration mode specified for that device, check the server options
			MigrationSettings settings = MigrationSettings.get();
			// A missing or FULL server mode and a negative age threshold all disable age-based
			// migration.
			if (settings.getMigrationMode() == null || settings.getMigrationMode() == MigrationMode.FULL)
				return MigrationMode.FULL;
			if (settings.getAgeThreshold() < 0)
				return MigrationMode.FULL;

			Date today = new Date();
			// Whole days, rounded down by integer division. Example: with a threshold of 365, a
			// study 400 days old gets the server's migration mode, while a study 100 days old, or
			// one dated in the future (negative age), stays FULL.
			long ageInDays =  (today.getTime() - m_studyDate.getTime()) / (24l * 60l * 60l * 1000l);
			if (ageInDays < 0)
				return MigrationMode.FULL;
			if (ageInDays < settings.getAgeThreshold())
				return MigrationMode.FULL;
			
			deviceProcessMode = settings.getMigrationMode();
		}
		
		return deviceProcessMode;
	}

	/**
	 * Parses m_file once per instance and checks that the SOP instance UID, the study instance UID
	 * (which must equal m_study) and the SOP class UID are present, then wraps the parser in a
	 * DicomFile. Failures throw RegisterException: -4 for a missing SOP instance or class UID, -5
	 * for a missing study UID, -6 for a mismatch, 1 for parse errors.
	 */
	void parseDicomFile() throws RegisterException {
		m_bt.benchTime(3);
		// The timer is stamped before this check, so repeated calls are still timed.
		if(m_isParsed) {
			return;
		}
		String strStudyDir = getStudyDir();
		String fullFileName = strStudyDir+"/"+m_file;
		if(!new File(strStudyDir).exists()) {
			throw new RegisterException(-1, m_genLogger, "Study directory does not exist: "+ m_study, getSession());
		}
		if(!new File(fullFileName).exists()) {
			throw new RegisterException(-1, m_genLogger, "DICOM object does not exist: "+ m_file, getSession());
		}
		
		ProcessMode processMode = getProcessMode();
		
		// Cache creation is switched off when the process mode does not need it, and parse() is
		// told whether processed files are wanted.
		DicomParser parser = new DicomParser(m_study, m_file);
		parser.bt = m_bt;
		// bParserRes doubles as the success flag for the finally block: it is reset to false after
		// parsing and set true only after all checks pass, so the parser is cleaned up on any
		// failure, and on success it is handed on to the DicomFile.
		boolean bParserRes = false;
		try {
			try {
				if (!processMode.needCache()) {
					parser.dontCreateCached();
				}
				bParserRes = parser.parse(processMode.needProcessed(), "dcreg");
			} catch (Throwable th) {
				throw new RegisterException(1, m_genLogger, "Error parsing DICOM file: "+ fullFileName +" ["+th.toString()+"]", getSession());
			}
			if(!bParserRes) {
				throw new RegisterException(1, m_genLogger, "Error reading DICOM file: "+ fullFileName, getSession());
			}
			
			bParserRes = false;
			OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.OBJECT, "dcreg");
			logEntry.setField(OperLogEntry.FIELD.USER, "system");
			logEntry.setField(OperLogEntry.FIELD.FNAME, m_file);
			logEntry.setField(OperLogEntry.FIELD.STUDY, m_study);

			// Tags (0008,0018), (0020,000D) and (0008,0016) are the standard SOP Instance UID,
			// Study Instance UID and SOP Class UID; each failure is written to the operation log
			// before the throw.
			sopInstanceUID = parser.getDataset().getElementValue(0x0008, 0x0018);
			if(null == sopInstanceUID) {
				logEntry.setField(OperLogEntry.FIELD.MESSAGE, "SOP I UID is missing");
				logEntry.log(getSession(), m_operLogger, 3);
				throw new RegisterException(-4);
			}
			String studyInstanceUid = parser.getDataset().getElementValue(0x0020, 0x000D);
			if(null == studyInstanceUid) {
				logEntry.setField(OperLogEntry.FIELD.MESSAGE, "Study I UID is missing");
				logEntry.log(getSession(), m_operLogger, 3);
				throw new RegisterException(-5);
			}
			// An object filed under the wrong study directory is rejected here, because every row
			// written later is keyed by m_study.
			if(!studyInstanceUid.equals(m_study)) {
				logEntry.setField(OperLogEntry.FIELD.MESSAGE, "Study I UID mismatch "+studyInstanceUid);
				logEntry.log(getSession(), m_operLogger, 3);
				throw new RegisterException(-6);
			}
			if(null == parser.getDataset().getElementValue(0x0008, 0x0016)) {
				logEntry.setField(OperLogEntry.FIELD.MESSAGE, "SOP CLASS UID is missing");
				logEntry.log(getSession(), m_operLogger, 3);
				throw new RegisterException(-4);
			}

			bParserRes = true;

		} finally {
			if (!bParserRes) {
				parser.cleanup();
			}
		}
		
		// The parser now belongs to the DicomFile, and cleanup() releases it through m_dicomFile.
		m_dicomFile = DicomFile.createDicomFile(parser);

		// clear cache and processed [if processed exists]
		clearCacheIfMigrated(processMode, m_dicomFile, m_study, m_file);

		// Set only after success, so a failed call can be retried on the same instance.
		m_isParsed = true;
	}

	/**
	 * For PbR and PbD objects only: when PBR_CURRENT_VERSION is set and the object's version tag
	 * (f215,1010) differs, convertreport.sh is run for the study and true is returned. The caller
	 * then stops registering this object with code 0.
	 */
	boolean checkAndStartConversion() {
		boolean isPbR = m_dicomFile instanceof PbRDicomFile;
		boolean isPbD = m_dicomFile instanceof PbDDicomFile;
		if(!isPbR && !isPbD) {
			return false;
		}
		String currentVersion = IMEnvBase.getEnv("PBR_CURRENT_VERSION");
		if(currentVersion == null) {
			return false;
		}
		// A missing tag reads as "---", which differs from any configured version, so objects
		// without it are converted.
		String version = m_dicomFile.getDicomParser().getDataset().getElementValue(0xf215, 0x1010, "---");
		if(version.equals(currentVersion)) {
			return false;
		}
		// PbD objects get an extra "-f" argument, which is why the array has five slots for them
		// and four otherwise.
		String[] cmd = new String[isPbD ? 5 : 4];
		String [] env = new String[1];
		cmd[0] = IMEnvBase.getEnv("SR_HOME")+"/convertreport.sh";
		cmd[1] = "-S";
		cmd[2] = m_study;
		cmd[3] = "-d";
		if(isPbD) {
			cmd[4] = "-f";
		}
		// The script runs with only HOME in its environment.
		env[0] = "HOME="+IMEnvBase.getEnv("HOME");

		Syslog.debugLog(LOG_IDENT, "convertreport.sh "+cmd[2]+"[ "+cmd.length+" ]");

		Helper.runCommandEx(cmd, env);
		return true;
	}
	
	/**
	 * Builds three comma-prefixed SQL fragments per table from the field definitions and returns
	 * them in Properties under "Set<table>", "Val<table>" and "Key<table>". Example: fields PID
	 * and PNAME with values "12" and "Doe" give KeyDcstudy ",PID,PNAME", ValDcstudy ",'12','Doe'"
	 * and SetDcstudy ",PID='12',PNAME='Doe'". Callers strip or keep the leading comma.
	 */
	public static Properties createQueries(DataExtractor dataExtractor, Set<String> tables, Set<String> excludeFields) throws SQLException {
		Properties queries = new Properties();
		
		// Computes the combined date-time first, so date-time fields read below already see it.
		dataExtractor.calcTheDateTime();
		
		// Each table name becomes a quoted list entry. With an empty table set, substring(1) below
		// fails, so callers must pass at least one table.
		StringBuffer inClause = new StringBuffer();
		for(Iterator<String> i = tables.iterator(); i.hasNext();) {
			String tname = (String) i.next();
			inClause.append(",'").append(tname).append("'");
		}
		try (
			PreparedStatement ps = IMEnv.getDB().prepareStatement("SELECT f.COLID, f.DBNAME, f.MAXLEN, f.VR, t.LEN, t.DBTYPE, TABLENAME from "+IMEnvBase.getEnv("FIELDSTBL")+" as f natural join Dctables, Dctypes as t WHERE TABLENAME IN ("+inClause.substring(1)+") AND f.VR=t.VR");
			ResultSet rs = ps.executeQuery();
		) {
			while(rs.next()) {
				String colid = rs.getString("COLID");
				String field = rs.getString("DBNAME");
				String type = rs.getString("DBTYPE");
				String vr = rs.getString("VR");
				String tableName = rs.getString("TABLENAME");
				// Skipped here: rows of other tables, the fixed exclusions in m_hashDontSet and
				// the caller's extra excludeFields.
				if(!tables.contains(tableName) || isDontSet(tableName, field) || (excludeFields != null && excludeFields.contains(field))) {
					continue;
				}

				int length = rs.getInt("LEN");
				int maxLength = rs.getInt("MAXLEN");
				// MAXLEN narrows the type length only when it is positive and smaller; for
				// example, LEN 64 with MAXLEN 16 truncates text to 16 characters.
				if(maxLength > 0 && maxLength < length) {
					length = maxLength;
				}
				// Date-time fields ('Dt' VR) are read with the extractor's offset flag, except
				// RCVDATETIME; createStudyUpdateFromDicom adds that one itself from the min-SOP
				// file.
				boolean needOffset = "Dt".equals(vr) && !"RCVDATETIME".equals(field);
				String value = dataExtractor.getValueForDbName(field, needOffset);
				// A missing value becomes an empty string for CHAR columns and "0" otherwise; an
				// empty value for INT or FLOAT columns also becomes "0", so numeric columns never
				// get ''.
				if(null == value) {
					value = type.indexOf("CHAR") > -1 ? "" : "0";
				}
				else if("".equalsIgnoreCase(value) && (type.indexOf("INT") > -1 || type.indexOf("FLOAT") > -1)) {
					value = "0";
				}
				
				// The column's IMType, chosen from COLID and VR, turns the DICOM text into its SQL
				// form before quoting.
				IMType dtype = IMType.getTypeFor(colid, vr);
				value = dtype.convertSQL(value);
				
				String quote = "";
				// Text is truncated before escaping, so the stored string fits the column.
				// Backslashes are then doubled and quotes escaped, for example O'Neil becomes
				// 'O\'Neil'.
				if(type.indexOf("CHAR") > -1) {
					quote = "'";
					if(value.length() > length) {
						value = value.substring(0, length);
					}
					value = Helper.replace(value, "\\", "\\\\");
					value = Helper.replace(value, "'", "\\'");
				}
				else if("DATETIME".equals(type)) {
					if("".equals(value)) {
						quote = "";
						value = "NULL";
					} else {
						quote = "'";
					}
				}

				// Key and Val are appended in the same iteration, so column names and values stay
				// aligned in result-set order.
				String strSet = queries.getProperty("Set"+tableName, "") +","+field+"="+quote+value+quote;
				String strVal = queries.getProperty("Val"+tableName, "") +","+quote+value+quote;
				String strKey = queries.getProperty("Key"+tableName, "") +","+field;					

				queries.setProperty("Set"+tableName, strSet);
				queries.setProperty("Val"+tableName, strVal);
				queries.setProperty("Key"+tableName, strKey);
			}
		}
		
		return queries;
	}
	
	/**
	 * Writes the Dcobject row. An INSERT with FNAME and DIRTY=1 is tried first; when it reports no
	 * row or fails with the duplicate-entry code, the row is updated by SOPIUID and STYIUID
	 * instead. Returns true only when a new row was inserted; registerDicomFile then runs
	 * DcActionImpl.processLateObject for it.
	 */
	private boolean insertUpdateObject(Properties queries) throws RegisterException {
		String sopInstanceUid = m_dicomFile.getValueForDbName("SOPIUID");
		if(sopInstanceUid == null) {
			throw new RegisterException(1);
		}

		// The fragments are looked up under the OBJECTTBL environment value, so that value must
		// match the "Dcobject" name used when the queries were built; the Key and Val fragments
		// start with a comma and follow FNAME and DIRTY directly.
		String objTbl = IMEnvBase.getEnv("OBJECTTBL");
		// INSERT the record for the current object into Dcobject
		String strObjInsertQuery = "INSERT INTO " + objTbl + " (FNAME, DIRTY"+queries.getProperty("Key"+objTbl,"")+") VALUES (?, 1" + queries.getProperty("Val"+objTbl,"") + ")";

		// UPDATE the existing record if the object is already registered
		String strObjUpdateQuery = "UPDATE " + IMEnvBase.getEnv("OBJECTTBL") + " SET FNAME=?, DIRTY=1 " + queries.getProperty("Set"+objTbl,"") + " WHERE SOPIUID=? and STYIUID=?";
		// FNAME is the only bound parameter of the insert, while the update binds FNAME, SOPIUID
		// and the study.
		boolean wasInserted = false;
		
		try {
		    try (PreparedStatement ps = IMEnv.getDB().prepareStatement(strObjInsertQuery)) {
		        ps.setString(1, m_file);
		        wasInserted = (0 != ps.executeUpdate());
		    }
			if(!wasInserted) {
	            try (PreparedStatement ps = IMEnv.getDB().prepareStatement(strObjUpdateQuery)) {
	                ps.setString(1, m_file);
	                ps.setString(2, sopInstanceUid);
	                ps.setString(3, m_study);
	                ps.executeUpdate();
	            }		    
			}
		} catch (SQLException sqlEx) {
			// Errors other than a duplicate entry end with code 10; a duplicate is retried as an
			// update, and a failure there ends with code 11.
			int nSqlErrorCode = sqlEx.getErrorCode();
            if(nSqlErrorCode != ER_DUP_ENTRY) {
                Helper.ERRORLOG("badquery", strObjInsertQuery);
    			throw new RegisterException(10, m_genLogger, "EXCEPTION (insert object): "+ Helper.throwable2String(sqlEx), getSession());
            }
            try (PreparedStatement ps = IMEnv.getDB().prepareStatement(strObjUpdateQuery)) {
            	Syslog.debugLog(LOG_IDENT, strObjUpdateQuery);
	            ps.setString(1, m_file);
	            ps.setString(2, sopInstanceUid);
	            ps.setString(3, m_study);
	            ps.executeUpdate();
	        } catch (SQLException sqlEx2) {
	            throw new RegisterException(11, m_genLogger, "EXCEPTION (update object): "+ Helper.throwable2String(sqlEx2), getSession());
	        }
		}
		// The object file gets a database reference unless the study is in Deleted mode.
		if (!"Deleted".equals(m_storestate.getAttribute("ProcessMode")))
			ReferenceCounter.createReference("OBJECTFILE", m_study + "/" + m_file, "database");
		return wasInserted;
	}
	
	/**
	 * Logs in once through the user manager with the class keystore parameters and caches the
	 * session; a failed login throws code 1 with no session attached.
	 */
	private Session getSession() throws RegisterException {
		if (session == null) {
	    	try {
	    		UserManagerFacade userManager = (UserManagerFacade) Connector.getInstance().get((Caller) UserManagerFacade.Caller);
	    		Envelope envelope = LoginServiceToolbox.loginService(userManager, new ClassesKeystoreParam(), null);
	    		session = userManager.sessionSignatureCheck(envelope);
	    	} 
	    	catch(Exception ex) {
	    		Helper.ERRORLOG("RegisterDicomFile.getSession", "Exception caught: "+Helper.throwable2String(ex));
	    		throw new RegisterException(1, m_genLogger, "Login failed: "+ex.getMessage(), null);
	    	}
		}
		return session;
	}
	
	
	/**
	 * Registers many image files of one study with one parser and one prepared insert. It refuses
	 * studies with any obsolescence info, honours a resend marker, inserts the study row, inserts
	 * each file's Dcobject row, updates the study in place (or schedules DcregUpdateStudy), then
	 * sends events and starts sync tasks. Returns 0 on success, -3 or 1 on some failures, and
	 * throws RegisterException on others.
	 */
	public int batchRegisterDicomFiles() throws RegisterException
	{
	    try{
            // Any obsolete info, for the whole study or only part of it, stops the batch, because
            // per-object exclusions are not checked file by file here.
            ObsolescenceInfo obsInfo = ObsolescenceInfo.getObsInfoForStudy(m_study);
            if(obsInfo.hasObsoleteInfo()) {
                if(obsInfo.isWholeStudyObsolete()) {
	                throw new RegisterException(0, m_genLogger, "The study has been nuked/obsoleted or the DICOM object is invalidated ["+m_study+"/"+m_file+"]", getSession());
	            } else {
                    throw new RegisterException(1, m_genLogger, "Some OBJECTS may be nuked obsoleted, shattering batch ["+m_study+"]", getSession());
	            }
            }
	    } catch (Exception e){
            throw new RegisterException(1, m_genLogger, "Failed to query obsolescence info ["+m_study+"]", getSession());
        }

    	// reset the process mode if resend.* ...
        try{
    	    // A resend marker in TMP resets the study's ProcessMode to the server default and
    	    // reloads the StoreState; deleting the marker afterwards means only the next
    	    // registration does this.
    	    File resendFile = new File(IMEnvBase.getEnv("TMP")+"/resend." + m_study);
    	    if (resendFile.exists()) {
    	        Vector<String> modStorestate = new Vector<String>();
                modStorestate.add("--processmode");
                modStorestate.add(IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF")+ "/self.rec", "ProcessMode", "Process"));
                m_storestate.setMode(1);
                m_storestate.modify(modStorestate);
                m_storestate.load();

                resendFile.delete();
    	    }
        } catch (IMException imEx) {
            throw new RegisterException(1, m_genLogger, "Resetting ProcessMode for (resend) " + m_study + " failed", getSession());
        }

	    PreparedStatement insertPS = null;
	    Connection db;
	    try
	    {
	        db = IMEnv.getDB();
	        // The prepared insert is reused for every file; if it cannot be prepared, the method
	        // returns -3 before anything is parsed.
	        insertPS = db.prepareStatement(DicomParser.imageInsertQuery);
	    }
	    catch (SQLException e1)
	    {
	        m_genLogger.syslog(3, "DcregImages SQLException preparing statement "+e1.getMessage());
	        e1.printStackTrace();
	        return -3;
	    }

	    DicomParser parser = null;

		// m_fileList must be non-null here, which only the batch constructors guarantee.
		int nFiles = m_fileList.length;
		Helper.INFOLOG("DcregImages BEGIN images: "+nFiles);
		m_bt.benchTime(1);
		m_genLogger.syslog(7, "DcregImages 1 herelo start on "+nFiles+" files");
        try
        {
            // The parser is opened on the first file and then reads the whole list through
            // parseImages.
            parser = new DicomParser(m_study, m_fileList[0]);
        }
        catch (Throwable th)
        {
            throw new RegisterException(1, m_genLogger, "Error creating batch parser for: " + m_study + ";" + m_fileList.toString() + " [" + th.toString() + "]", getSession());
        }
        ProcessMode processMode = getProcessMode();
        boolean bNewStudy=false;
        String[] values = null;        
        try
        {
           if (!processMode.needCache()) {
                parser.dontCreateCached();
            }

            // values holds getNumTagsOnce() study-level entries followed by one block of per-file
            // entries for each file, in list order.
            values = parser.parseImages(m_fileList, processMode.needProcessed(), "dcreg");

        }
        catch (Throwable th)
        {
            throw new RegisterException(1, m_genLogger, "Error parsing DICOM files: " + m_fileList.toString() + " [" + th.toString() + "]", getSession());
        }
        // A null result from parseImages means none of the files could be read; the batch is
        // rejected with code 1.
        if (values == null)
        {
            throw new RegisterException(1, m_genLogger, "Error reading DICOM files: " + m_fileList.toString(), getSession());
        }
    	
        LogData logData = null;
        try {
    	    // Built from the study-level entries of the array, since no single DicomFile is parsed
    	    // in the batch path.
    	    logData = new LogData(values);
            
    	    m_bt.benchTime(2);
    	    m_genLogger.syslog(7, "DcregImages 2 herelo stop");
            // The study database reference is taken unless the study's process mode is DELETED.
            if (!processMode.isDeleted())
                ReferenceCounter.createReference("STUDYDB", m_study, "database");
    	    m_bt.benchTime(3);
    	    m_genLogger.syslog(7, "DcregImages 3");
    	    
            //Insert the study info entry into STUDY table
            String sourceStudy = m_storestate.getSourceStudy(true);

            // The placeholder MINSOPIUID 'ZZZZZZZZZ' sorts after any real UID; updateStudy later
            // refuses a study whose MINSOPIUID still starts with "ZZZ".
            String strStyInsertQuery = "INSERT INTO " + IMEnvBase.getEnv("STUDYTBL") + " (STYIUID, MINSOPIUID, SRCSTUDY) VALUES (?,'ZZZZZZZZZ',?)";
	        try(
		        PreparedStatement ps = db.prepareStatement(strStyInsertQuery);
	        ) {
	            ps.setString(1, m_study);
	            ps.setString(2, sourceStudy);
	            // Exactly one inserted row marks a new study; a duplicate-entry error means the
	            // row exists and is ignored, and other SQL errors reach the handler below.
	            bNewStudy = (1 == ps.executeUpdate());
	        } catch (SQLException sqlEx) {
	            int nSqlErrorCode = sqlEx.getErrorCode();
	            if(nSqlErrorCode != ER_DUP_ENTRY) {
	                throw sqlEx;
	            }
	        }
    	    m_bt.benchTime(4);
    	    m_genLogger.syslog(7, "DcregImages 4");
        } catch (UnsupportedOperationException e) {
        	// SQL and unsupported-operation failures at study level return 1; any other Throwable
        	// becomes a RegisterException with code 1.
        	m_genLogger.syslog(3, "DcregImages UnsupportedOperationException");
    	    e.printStackTrace();
    	    return 1;
	  	} catch (SQLException e) {
        	m_genLogger.syslog(3, "DcregImages SQLException"+e.getMessage());
    	    e.printStackTrace();
            return 1;
	  	} catch (Throwable th)
        {
            throw new RegisterException(1, m_genLogger, "Error registering study level info from: " + m_fileList.toString() + " [" + th.toString() + "]", getSession());
        }

        // Example: with getNumTags() = 30 and getNumTagsOnce() = 10, each file has 20 entries, and
        // file 2 starts at 10 + 2*20 = 50.
        int tagsPerFile = DicomParser.getNumTags() - DicomParser.getNumTagsOnce();
        int offset = DicomParser.getNumTagsOnce();

        // stand-in object used only for the cache and processed file handling of each file
        DicomFile fakeDicomFile = new ImageDicomFile(parser, true);

        // fakeDicomFile is an ImageDicomFile on the batch parser; it does the cache and
        // processed-file work for every file in the list and moves temporary files to processed
        // once at the end.
        try  {
        // Files are inserted in list order; the first failure returns 1 and leaves the earlier
        // rows in place.
        for(int cFile = 0; cFile < m_fileList.length; cFile++)
        {
        	try {
                String fileSize = "n/a";
                // An index of -1 means the insert statement has no such column; otherwise FNAME,
                // DIRTY "1" and the on-disk size are written into the file's block before binding.
                if(DicomParser.idx_FNAME > -1)
                    values[offset + cFile*tagsPerFile + DicomParser.idx_FNAME] = m_fileList[cFile];
                if(DicomParser.idx_DIRTY > -1)
                    values[offset + cFile*tagsPerFile + DicomParser.idx_DIRTY] = "1";
                if(DicomParser.idx_SIZE > -1) {
                    String fname = parser.getStudyDirectory() + m_fileList[cFile];
                    fileSize = String.valueOf(Files.size(Paths.get(fname)));
                    values[offset + cFile*tagsPerFile + DicomParser.idx_SIZE] = fileSize;
                }
                // An empty frame count is stored as "1", so NUMOFIMG, which sums NOOFFRAMES,
                // counts single-frame images.
                if(DicomParser.idx_NOOFFRAMES > -1 && values[offset + cFile*tagsPerFile + DicomParser.idx_NOOFFRAMES].isEmpty())
                    values[offset + cFile*tagsPerFile + DicomParser.idx_NOOFFRAMES] = "1";

                // Parameters are bound in block order, so the placeholders of
                // DicomParser.imageInsertQuery must follow the same order as the per-file entries.
                for(int i = 0; i < tagsPerFile; i++)
                    insertPS.setString(i + 1, values[offset + cFile*tagsPerFile + i]);
                insertPS.executeUpdate();
                
                // The study-level entry is written once, while handling the first file of a new
                // study, and always with the "retrieve" action.
                if(cFile == 0 && bNewStudy)
                    logData.LogStudyData("retrieve", "study_inserted");
                
                // Each file's own modality replaces the shared LogData value before its object
                // entry is written.
                if(DicomParser.idx_OMODALITY > -1)
                    logData.logMODALITY = values[offset + cFile*tagsPerFile + DicomParser.idx_OMODALITY];  
                logData.LogObjectData("image", m_fileList[cFile], fileSize);
                // The object file reference is skipped for DELETED studies, just as the study
                // reference above is.
                if (!processMode.isDeleted())
                    ReferenceCounter.createReference("OBJECTFILE", m_study + "/" + m_fileList[cFile], "database");

	        	// Notifier errors are swallowed, so they cannot stop the batch.
	        	try {
		            if(dcregNotifier != null) {
		            	// The notifier gets the part of the file name after the first dot; names
		            	// without a dot are not reported.
		            	int posDot = m_fileList[cFile].indexOf('.');
		            	if(-1 != posDot)
		            		dcregNotifier.onBatchObjectInserted(m_fileList[cFile].substring(posDot+1));
		            }
	        	} catch(Throwable th) {
	        	}

                // When clearCacheIfMigrated handles nothing (FULL or DELETED mode), cache and
                // processed files are still cleared, with the flag set to true.
                if (!clearCacheIfMigrated(processMode, fakeDicomFile, m_study, m_fileList[cFile]))
                {
	                fakeDicomFile.clearCache(m_study, m_fileList[cFile], true);
	                fakeDicomFile.clearProcessed(m_study, m_fileList[cFile], true);
                }
        	} catch (UnsupportedOperationException e) {
            	// Per-file I/O, SQL and unsupported-operation errors return 1; the finally block
            	// still ends the notifier batch and releases the parser.
            	m_genLogger.syslog(3, "DcregImages UnsupportedOperationException");
        	    e.printStackTrace();
        	    return 1;
        	} catch (IOException e) {
            	m_genLogger.syslog(3, "DcregImages IOException");
        	    e.printStackTrace();
        	    return 1;
		  	} catch (SQLException e) {
            	m_genLogger.syslog(3,  "DcregImages SQLException"+e.getMessage());
        	    e.printStackTrace();
	            return 1;
		  	}
        }
        // The temporary files of the whole batch are moved to processed once, after every file has
        // been inserted.
        fakeDicomFile.moveTemp2Processed(false);
        } finally {
            // onBatchEnd runs on every exit from the loop, including the early returns.
            if(dcregNotifier != null) {
                dcregNotifier.onBatchEnd();
            }
            // The parser is released here; the in-place study update below reads its files again
            // through readDicomFile.
            parser.cleanup();
        }
	    m_bt.benchTime(5);
	    m_genLogger.syslog(7, "DcregImages 5");

        try
        {
        	Helper.DEBUG("DcregImages calling DcregUpdateStudy.updateStudy in-place");
        	// A null DicomFile with isPbr true forces the min-SOP file to be reread. If the update
        	// fails in any way, a delayed DcregUpdateStudy task is scheduled with the same -r and
        	// -g options instead.
        	RegisterDicomFile.updateStudy(dcregNotifier, m_study, m_isReindex, true, null, m_storestate);
        } catch (RegisterException e) {
            m_genLogger.syslog(7, "DcregImages updateStudy RegisterException "+e.getMessage());
            m_genLogger.syslog(7, "DcregImages updateStudy scheduling DcregUpdatestudy instead");
    		String cmd = "cases.DcregUpdateStudy -s \""+m_study+"\""+(m_isReindex ? " -r" : "")+(m_dicomStorePath != null ? " -g \""+m_dicomStorePath+"\"" : "");
    		m_taskContext.createChildTask("DCREGUPDATESTUDY", cmd, TaskType.JavaClass, new TimeType(TimeType.TimeMode.delay));
        }
	    catch (Exception e) {
            m_genLogger.syslog(7, "DcregImages updateStudy Exception "+e.getMessage());
            m_genLogger.syslog(7, "DcregImages updateStudy scheduling DcregUpdatestudy instead");
    		String cmd = "cases.DcregUpdateStudy -s \""+m_study+"\""+(m_isReindex ? " -r" : "")+(m_dicomStorePath != null ? " -g \""+m_dicomStorePath+"\"" : "");
    		m_taskContext.createChildTask("DCREGUPDATESTUDY", cmd, TaskType.JavaClass, new TimeType(TimeType.TimeMode.delay));
        }

	    m_bt.benchTime(6);
	    m_genLogger.syslog(7, "DcregImages 6");

        
	    try {
			// Ownership problems caused by configuration are only logged; they do not fail the
			// batch.
			startStealOwnership();
		} catch (IMException e) {
            m_genLogger.syslog(3, "Dotcom config error: "+e.getMessage());
		}

		if(bNewStudy) {
	        // Send StudyAcquiredEvent (if it wasn't reindex)
            sendAcquiredEvent();
            // Matching-study correction runs only for new studies from plain DICOM or web-service
            // senders, or when there is no sender; its errors are only logged.
            if(deviceType == null || deviceType == DeviceType.DICOM || deviceType == DeviceType.WEB_SERVICE) {

            	Syslog.debugLog(LOG_IDENT, " getMatchingStudy ");

	            // Get matching study if any
		        try {
		        	Properties prpDicom = m_dicomFile.toProperties();
	                // the object modality is used as the study modality
	                prpDicom.setProperty("MODALITY", prpDicom.getProperty("OMODALITY", "-"));
		            AutoCorrection.correctStudy(getSession(), m_taskContext, prpDicom);
				} catch (Throwable th) {
		            m_genLogger.syslog(3, "EXCEPTION: "+th.toString());
				}
            }
		}
		try {
			// Events collected during this run are synced against the study directory, with the
			// DELETED flag taken from the process mode.
			m_notificationEvents.setStudyDir(m_studyDir);
			m_notificationEvents.sync(processMode.isDeleted(), StudyEventList.SyncMode.CWL_NO_TASK);
		} catch (Exception e) {
        	Helper.ERRORLOG("EXCEPTION caught: "+Helper.throwable2String(e));
        }


		try {
			// In parent-DB-only setups the study synchronizer task is started; a configuration
			// IMException becomes code 102.
			if (DotcomConfig.isParentDbOnly())
				StudySynchronizer.startTask(m_taskContext, m_study, false, false);
		} catch (IMException imEx) {
            throw new RegisterException(102, m_genLogger, "IMException in DotcomConfig: "+imEx.toString(), getSession());
		}

	    m_genLogger.syslog(7, "DcregImages DONE");

	    // The benchmark line lists the timer stamps of this batch in nanoseconds.
	    Helper.INFOLOG("BatchRegisterDicomFiles benchmark "+m_study+" ("+nFiles+") times(nanosec): ;"+m_bt.getNumbers());
	    return 0;
	}
	
	/**
	 * Registers one object. The order is: obsolescence and hub-move checks, resend reset, parse,
	 * possible report conversion, lock "o_"+file, object and study rows, study update, unlock.
	 * After that come log entries, per-type post work, late-object processing, ownership, events
	 * and dotcom sync. Returns 0 or throws RegisterException; code 0 in the exception means the
	 * object was skipped on purpose.
	 */
	public int registerDicomFile() throws RegisterException {
		m_bt.benchTime(2);
		m_bt.benchTime(22);
		// Never changes from 0 in this method, so the dotcom block below depends only on its other
		// conditions.
		int returnCode = 0;

		Syslog.debugLog(LOG_IDENT, "NEW RegisterDicomfile started");

		// Calling getStudyDir here fills m_studyDir, which later steps read directly.
		String strStudyDir = getStudyDir();
		String fullFileName = strStudyDir+"/"+m_file;

		// Set by insertUpdateObject; only brand-new rows are passed to
		// DcActionImpl.processLateObject.
		boolean isNewObject = false;
		m_bt.benchTime(23);
        try{
            // Objects already marked obsolete or invalidated are refused with code 0, which
            // startDcreg treats as done.
            if(ObsolescenceInfo.isDicomFileObsolete(m_study, fullFileName)) {
                throw new RegisterException(0, m_genLogger, "The study has been nuked/obsoleted or the DICOM object is invalidated ["+m_study+"/"+m_file+"]", getSession());
            }
            // While the hub-move info file exists, only PbR objects of an obsolete study are
            // registered; everything else returns 0 without touching the database.
            if(Files.exists(MHUtils.getInfoFile(m_study))) {
				if(ObsolescenceInfo.isStudyObsolete(m_study) && m_file.startsWith("PbR.")) {
                    // proceed
				} else {
					Logger logger = LogManager.getLogger(Dcreg.class);
					logger.info("Study  "+m_study+" is being moved to another hub; do not register "+m_file);
					return 0;
				}
            }
        } catch (RegisterException re){ //Do not hide same kind of exceptions as the next one!
            // RegisterException must be rethrown before the generic handler, which would otherwise
            // turn the code-0 refusal into code 1.
            throw re;
        } catch (Exception e){
            throw new RegisterException(1, m_genLogger, "The DICOM object could not be parsed ["+m_study+"/"+m_file+"]", getSession());
        }
		m_bt.benchTime(24);

    	// reset the process mode if resend.* ...
        try{
    	    // Same resend handling as the batch path: the process mode is reset before
    	    // parseDicomFile reads it.
    	    File resendFile = new File(IMEnvBase.getEnv("TMP")+"/resend." + m_study);
    	    if (resendFile.exists()) {
    	        Vector<String> modStorestate = new Vector<String>();
                modStorestate.add("--processmode");
                modStorestate.add(IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF")+ "/self.rec", "ProcessMode", "Process"));
                m_storestate.setMode(1);
                m_storestate.modify(modStorestate);
                m_storestate.load();

                resendFile.delete();
    	    }
        } catch (IMException imEx) {
            throw new RegisterException(1, m_genLogger, "Resetting ProcessMode for " + m_study + " failed", getSession());
        }
		
        m_bt.benchTime(25);
		// parse the dicom file now in memory
		parseDicomFile();
		// parseDicomFile throws on every failure, so this only guards against a DicomFile factory
		// that returns null.
		if (m_dicomFile == null)
			throw new RegisterException(1, m_genLogger, "0 The dicomfile object is null", getSession());
		// Code 0 tells startDcreg the object is handled: the conversion script is expected to
		// bring the report back in the current version.
		if(checkAndStartConversion()) {
            m_genLogger.syslog(6, "Conversion started ["+m_study+"/"+m_file+"]");
            throw new RegisterException(0);
        }		
m_bt.benchTime(9);
		// The lock owner ID gets a counter suffix from Helper.getCounter, so each registration
		// attempt has its own owner.
		m_lock = new LockLocal("o_"+m_file, "dcreg"+Helper.getCounter());
		String lockID = null;
		try {
			lockID = m_lock.lock(50);
		} catch (LockException e) {
			// ignore
		}
		// A failed lock (null ID, or a LockException, which is ignored) ends with code 6 before
		// any database write.
		if (lockID == null)
			throw new RegisterException(6, m_genLogger, "Could not lock o_"+m_file, getSession());
m_bt.benchTime(10);
		
		boolean isNewStudy = false;
		try {
	  		Properties queries = null;
	  		if (m_dicomFile != null) {
	  			try {
				    // In the code below, excludeFields stays null for orders; for other studies it
				    // drops NUMOFATT from the fragments, because insertStudy sets NUMOFATT to 0
				    // itself and createUpdateStudyOnObjectTbl computes it.
				    Set<String> excludeFields = null; // excludeFields is going to be null except for an Order PbR when the field is NUMOFATT
				    if (!StudyToolbox.isOrder(m_study)) {
				        excludeFields = new HashSet<String>();
					    excludeFields.add("NUMOFATT");
				    }
				    // One createQueries call fills the fragments for both tables, for insertStudy
				    // and insertUpdateObject alike.
				    Set<String> tableSet = new HashSet<String>();
				    tableSet.add("Dcstudy");
				    tableSet.add("Dcobject");
	                queries = createQueries(new SingleFileDataExtractor(m_dicomFile, m_storestate), tableSet, excludeFields);
	  			} catch (SQLException sqlEx) {
		  			m_lock.unlock();
				    m_lock = null;
		            throw new RegisterException(10, m_genLogger, "EXCEPTION: "+sqlEx.toString(), getSession());
	  			}
			    // createQueries always returns an object, so this branch guards only against null;
			    // code 8.
			    if(queries == null) {
			    	m_lock.unlock();
			    	m_lock = null;
			    	throw new RegisterException(8);
			    }
			    
m_bt.benchTime(11);

	  			try {
			        // A second obsolescence check, now with the parsed object, which can find
			        // invalidations the file-path check above missed.
			        if(ObsolescenceInfo.isDicomFileObsolete(m_study, m_dicomFile)) {
			        	m_lock.unlock();
			            m_lock = null;
			            throw new RegisterException(0, m_genLogger, "The study has been nuked/obsoleted or the DICOM object is invalidated ["+m_study+"/"+m_file+"]", getSession());
			        }
	  			} catch (Exception exp){
	  				m_lock.unlock();
	  	            m_lock = null;
	  	            throw new RegisterException(1, m_genLogger, "The DICOM object could not be parsed ["+m_study+"/"+m_file+"]", getSession());
			    }
	            // store the data for the current object in Dcobject
			    isNewObject = insertUpdateObject(queries);
			    
// The study database reference is taken right after the object row, unless the study is in Deleted
// mode.
m_bt.benchTime(12);
	  
			    // Increase the reference count to the current study
			    // N.B. This should be decreased when a study is deleted from the database
			    if (!"Deleted".equals(m_storestate.getAttribute("ProcessMode")))
				    ReferenceCounter.createReference("STUDYDB", m_study, "database");
m_bt.benchTime(13);
			    //Insert the study info entry into STUDY table.
			    isNewStudy = insertStudy(queries);
// isNewStudy from insertStudy decides below whether the study update runs in place or as a delayed
// task.
m_bt.benchTime(14);
                // The notifier gets the SOP instance UID read by parseDicomFile.
                if(dcregNotifier != null) {
                    dcregNotifier.onSingleObjectInserted(sopInstanceUID);
                }
			    // Update the row in the STUDY table to have correct (aggregated) data
			    try {
		            // Its failures unlock and map to code 13 for RegisterException and code 14 for
		            // SQLException.
		            updateStudy(isNewStudy);
			    } catch (RegisterException dcregEx) {
				    m_lock.unlock();
				    m_lock = null;
				    throw new RegisterException(13);
			    } catch (SQLException sqle) {
				    m_lock.unlock();
				    m_lock = null;
		            throw new RegisterException(14, m_genLogger, "EXCEPTION (update study): "+sqle.toString(), getSession());
			    }
	  		}	
	  		else {
	  			throw new RegisterException(1, m_genLogger, "2 The dicomfile object is null", getSession());
	  		}
        }
        catch(RegisterException regEx) {
        	// Both handlers release the lock before rethrowing, so a failed registration never
        	// leaves "o_"+file held; other Throwables become code 16.
        	if (m_lock != null) {
        		m_lock.unlock();
        		m_lock = null;
        	}
        	throw regEx;
        }
        catch(Throwable th) {
        	if (m_lock != null) {
        		m_lock.unlock();
        		m_lock = null;
        	}
            throw new RegisterException(16, m_genLogger, "Uncought EXCEPTION: "+Helper.throwable2String(th), getSession());
        }

m_bt.benchTime(31);
		// On success the lock is released before logging and post work, so those steps run without
		// it.
		if(m_lock != null) {
			m_lock.unlock();
			m_lock = null;
		}
		
m_bt.benchTime(15);
		//Create the corresponding entries in LOG table
		createLogEntries(isNewStudy);
// Runs after the log entries. For PbR and report objects it also recomputes the main status, so a
// failure there throws after the rows are already written.
m_bt.benchTime(16);
		postRegister();
m_bt.benchTime(17);

		if(isNewObject) {
			// Only objects that got a new Dcobject row go to late-object processing, with the
			// study directory passed as both directory arguments.
			DcActionImpl.processLateObject(m_study,  strStudyDir, strStudyDir, m_file);
		}

		try {
			// As in the batch path, ownership configuration errors are only logged.
			startStealOwnership();
		} catch (IMException e) {
            m_genLogger.syslog(3, "Dotcom config error: "+e.getMessage());
		}
		
m_bt.benchTime(18);
		// The acquisition event and automatic correction happen only for the registration that
		// inserted the study row.
		if(isNewStudy) {
			// Send StudyAcquiredEvent (if it wasn't reindex)
            sendAcquiredEvent();
            // Order objects are left out of matching-study correction, as are objects from senders
            // other than DICOM or web service.
            if((deviceType == null || deviceType == DeviceType.DICOM || deviceType == DeviceType.WEB_SERVICE) &&
                    !(m_dicomFile instanceof OrderDicomFile)) {
            	Syslog.debugLog(LOG_IDENT, " getMatchingStudy ");

	            // Get matching study if any
		        try {
		        	Properties prpDicom = m_dicomFile.toProperties();
	                // the object modality is used as the study modality
	                prpDicom.setProperty("MODALITY", prpDicom.getProperty("OMODALITY", "-"));
		            AutoCorrection.correctStudy(getSession(), m_taskContext, prpDicom);
				} catch (Throwable th) {
		            m_genLogger.syslog(3, "EXCEPTION: "+th.toString());
				}
            }
		}
m_bt.benchTime(19);
		try {
			// The dotcom steps run only in parent-DB-only mode and not for order objects.
			boolean isOrder = m_dicomFile instanceof OrderDicomFile;

			if (0 == returnCode && DotcomConfig.isParentDbOnly() && !isOrder) {
                try {
                    // The object is marked DIRTY again, even after an update, so the later sync
                    // picks it up; errors here are only logged.
                    String query = "UPDATE "+IMEnvBase.getEnv("OBJECTTBL")+" SET DIRTY=1 WHERE FNAME=? and STYIUID=?";
                    try (PreparedStatement ps = IMEnv.getDB().prepareStatement(query)) {
                        ps.setString(1, m_file);
                        ps.setString(2, m_study);
                        ps.executeUpdate();
                    }
                } catch (Throwable th) {
                	m_genLogger.syslog(3, "EXCEPTION: "+th.toString());
                }
m_bt.benchTime(29);
				try {
					m_notificationEvents.setStudyDir(m_studyDir);
					// Here the DELETED flag comes straight from the ProcessMode attribute, with ""
					// as the default.
					m_notificationEvents.sync("Deleted".equals(m_storestate.getAttribute("ProcessMode", "")), StudyEventList.SyncMode.CWL_NO_TASK);
				} catch (Exception e) {
		        	Helper.ERRORLOG("EXCEPTION caught: "+Helper.throwable2String(e));
		        }
m_bt.benchTime(30);

				// A failing synchronizer start becomes code 102 through the handler below.
				StudySynchronizer.startTask(m_taskContext, m_study, false, false);
			}
		} catch (IMException imEx) {
            throw new RegisterException(102, m_genLogger, "IMException in DotcomConfig: "+imEx.toString(), getSession());
		}
		
m_bt.benchTime(20);
		// When enabled, linked studies are re-registered; an SQL error becomes code 103.
		if(m_updateShortcuts) {
			try {
				updateShortcuts(session, m_taskContext, m_study, m_user);
			} catch (SQLException sqlEx) {
	            throw new RegisterException(103, m_genLogger, "IMException in updateShortcuts: "+sqlEx.toString(), getSession());
			}
		}

m_bt.benchTime(21);
// Benchmark line with all the timer stamps of this object, in nanoseconds.
Helper.INFOLOG("RegisterDicomFile benchmark "+m_study+" "+m_file+" times(nanosec): ;"+m_bt.getNumbers());
        Syslog.debugLog(LOG_IDENT, "NEW RegisterDicomfile finished");
		return returnCode;
	}
	
	/**
	 * Returns the reading radiologist for a study: first the IAUTHOR of the first report row, then
	 * NAMEOFPHREAD from the study row, and "" when both are missing or empty.
	 */
	static String calcTheRad(String study) throws SQLException {
		String theRad = null;
		Statement st = IMEnv.getDB().createStatement();

		// Rows are ordered by the ITYPE='REPORT' expression, then by INTID descending, and only
		// the first row is read.
		try(ResultSet rsTheRad = st.executeQuery("select IAUTHOR from "+IMEnvBase.getEnv("REPORTTBL")+" where SRCSTUDY='"+study+"' ORDER BY ITYPE='REPORT', INTID desc");) {
	        if (rsTheRad.next())
	            theRad = rsTheRad.getString("IAUTHOR");
		}

		// An empty author also falls back to the study table.
		if (null == theRad || "".equals(theRad)) {
			try(ResultSet rsTheRad = st.executeQuery("select NAMEOFPHREAD from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID='" + study + "'")) {
				if (rsTheRad.next())
					theRad = rsTheRad.getString("NAMEOFPHREAD");
			}
		}
		// Callers put the result inside quotes after sqlEncode, so null is turned into "" here.
		return null == theRad ? "" : theRad;
	}
	
	/**
	 * Returns a ready SQL literal for REPDATETIME: "NULL" without a report row or value, otherwise
	 * the value in single quotes, for example 'X' for X.
	 */
	static String calcRepDateTime(String study) throws SQLException {
		String query = "select IRECDATETIME from Dcreport where SRCSTUDY='" + study + "' AND ITYPE='REPORT'";
		String res = null;
		try (ResultSet rs = IMEnv.getDB().createStatement().executeQuery(query)) {
			if (rs.next()) {
				res = rs.getString("IRECDATETIME");
			}
		}
		// ResultSet.getString gives null for both a missing value and an SQL NULL, and both end as
		// an unquoted NULL.
		if (res == null) {
			return "NULL";
		}
		return "'" + res + "'";
	}
	
	/**
	 * The object's MAINST becomes the fallback status, 0 when missing or not a number.
	 * reportStatus -1 leaves REPORTST to the static method's linked-study rule; report objects
	 * pass their own status.
	 */
	boolean updateMainStatus(Session session, String logMessage) {
		int mainStatus = 0;
		try {
			mainStatus = Integer.parseInt(m_dicomFile.getValueForDbName("MAINST"));
		} catch (Throwable th) {
			// ignore
		}
		// default: auto calculate
		int reportStatus = -1;
		if (m_dicomFile instanceof ReportDicomFile) {
			ReportDicomFile reportDicomFile = (ReportDicomFile)m_dicomFile;
			reportStatus = reportDicomFile.getReportStatus();
		}
		// The source study comes from the StoreState, so report data of a linked study's source
		// drives its status.
		return updateMainStatus(session, m_study, m_storestate.getSourceStudy(true), reportStatus, mainStatus, logMessage);
	}

	/**
	 * updateStudyOnReportTable for callers that hold a registration connector; the tables are
	 * those of the main database either way.
	 */
	public static boolean updateStudyOnReportTable(RegistrationDBConnector rdbc, Session session, IMScriptContext context, String study, String user) {
		// The connector is not used; the call goes straight to the form without it.
		return updateStudyOnReportTable(session, context, study, user);
	}

	public static boolean updateStudyOnReportTable(Session session, IMScriptContext context, String study, String user) {
		// reportStatus -2 makes REPORTST follow the report rows; mainStatus 0 is the fallback and
		// null means no status log entry.
		boolean result = updateMainStatus(session, study, null, -2, 0, null);
		try {
			updateShortcuts(session, context, study, user);
		} catch (SQLException e) {
			Helper.ERRORLOG("updateStudyOnReportTable", Helper.throwable2String(e));
		}
        return result;
	}
	
	/**
	 * Recomputes the study row's report-derived columns (MAINST, NORMALST, KEYIMAGES, THERAD,
	 * REPDATETIME, REPORTST, SBIRADS) from the report rows of sourceStudy, and writes them to the
	 * study and every study whose SRCSTUDY is the study. The method is synchronized on the class,
	 * so these updates do not overlap within one JVM. Returns false after logging an SQL error.
	 */
	private static synchronized boolean updateMainStatus(Session session, String study, String sourceStudy, int reportStatus, int mainStatus, String logMessage) {
		try {
			int calcStatus = 0;
			int calcReportStatus = 0;
			int oldStatus = 0;
			// A null source means the study is its own source.
			if(sourceStudy == null) sourceStudy = study;
			// The old status is read only when a log message is given, because it is needed only
			// to decide whether to log.
			if (logMessage != null) {
				try (
					ResultSet rs = IMEnv.getDB().prepareStatement("select MAINST from "+IMEnvBase.getEnv("STUDYTBL")+" where STYIUID='"+study+"'").executeQuery();
				) {
					if (rs.next())
						oldStatus = rs.getInt("MAINST");
				}
			}

		    try(
			    PreparedStatement ps = IMEnv.getDB().prepareStatement("select ITYPE, ISTATUS from "+IMEnvBase.getEnv("REPORTTBL")+" where SRCSTUDY='"+sourceStudy+"'");
			    ResultSet rs = ps.executeQuery();
		    ) {
				while(rs.next()) {
					// Example: rows with status 3, 0, 2 give calcStatus 3 from the first row, skip
					// the 0, then take 2 because it is positive and lower. A leading 0 row leaves
					// calcStatus at 0, so the next row counts as the first.
					int srStatus = ReportDicomFile.convertStatusId(rs.getString("ISTATUS"));
		            // REPORTST candidates come from the first REPORT row with a non-zero status.
		            if("REPORT".equals(rs.getString("ITYPE")) && calcReportStatus == 0) {
		            	calcReportStatus = srStatus;
		            }

					if(calcStatus == 0) {
						calcStatus = srStatus;
						continue;
					}

					if(0 < srStatus && srStatus < calcStatus) {
						calcStatus = srStatus;
					}

				}
		    }
			// Without any positive report status, the caller's mainStatus is used.
			int mainst = calcStatus == 0 ? mainStatus : calcStatus;
			
			// Without report rows, "UNKNOWN" goes to IMTypeni.getNumeric; otherwise the distinct
			// values are folded with getMinNormalityStatus.
			String normalSt = "UNKNOWN";
			try(
				PreparedStatement ps = IMEnv.getDB().prepareStatement("select distinct INORMALST from "+IMEnvBase.getEnv("REPORTTBL")+" where SRCSTUDY='"+sourceStudy+"'");
				ResultSet rs = ps.executeQuery();
			) {
				if(rs.next()) {
					normalSt = rs.getString("INORMALST");
				}
				while(rs.next()) {
					String nist = rs.getString("INORMALST");
					normalSt = IMTypeni.getMinNormalityStatus(normalSt, nist);
				}
				// The stored NORMALST is the numeric form of the folded status, as text.
				normalSt = ""+IMTypeni.getNumeric(normalSt);
	        }

		    // BI-RADS values in ITYPE-descending, then INTSOPIUID order, with "-" for missing
		    // ones; IMTypeBRDS.cummulate merges them into SBIRADS.
		    Vector<String> vBiRads = new Vector<String>();
			try(
				PreparedStatement ps = IMEnv.getDB().prepareStatement("select RBIRADS from " + IMEnvBase.getEnv("REPORTTBL") + " where SRCSTUDY='" + sourceStudy + "' order by ITYPE desc, INTSOPIUID");
				ResultSet rs = ps.executeQuery();
			) {
		        while(rs.next()) {
		        	String strBiRads = rs.getString("RBIRADS");
		        	vBiRads.add(strBiRads == null ? "-" : strBiRads);
		        }
		    }
			
			// SUM over no rows is NULL, which getInt reads as 0.
			int numKeyImages = 0;
			try(
				PreparedStatement ps = IMEnv.getDB().prepareStatement("select sum(IKEYIMAGE) as N from " + IMEnvBase.getEnv("REPORTTBL") + " where SRCSTUDY='" + sourceStudy + "'");
				ResultSet rs = ps.executeQuery();
			) {
	            if(rs.next())
	        	    numKeyImages = rs.getInt("N");
			}

	        // THERAD and REPDATETIME are taken from the source study's reports.
	        String theRad = calcTheRad(sourceStudy);
            StringBuffer repUpdate = new StringBuffer();
            repUpdate.append(" set MAINST=").append(mainst);
            repUpdate.append(",NORMALST='").append(normalSt).append("'");
            repUpdate.append(",KEYIMAGES=").append(numKeyImages);
            repUpdate.append(",THERAD='").append(Helper.sqlEncode(theRad)).append("'");
            String repDateTime = calcRepDateTime(sourceStudy);
            repUpdate.append(",REPDATETIME=").append(repDateTime);
            
            // For a linked study without an explicit status, REPORTST is copied from the source
            // study's row.
            if(reportStatus == -1 && !study.equals(sourceStudy)) {
				try(
					PreparedStatement ps = IMEnv.getDB().prepareStatement("select REPORTST from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID='" + sourceStudy + "'");
					ResultSet rs = ps.executeQuery();
				) {
		            if(rs.next())
		                reportStatus = rs.getInt("REPORTST");
				}
            }
            // -2 uses the status of the REPORT rows, any other value except -1 is written as
            // given, and -1 leaves REPORTST unchanged.
            if(-2 == reportStatus)
                repUpdate.append(",REPORTST=").append(calcReportStatus);
            else if(-1 != reportStatus)
                repUpdate.append(",REPORTST=").append(reportStatus);
            repUpdate.append(",SBIRADS='").append(Helper.sqlEncode(IMTypeBRDS.cummulate(vBiRads))).append("'");

            Syslog.debugLog(LOG_IDENT, "Report Update query: UPDATE "+IMEnvBase.getEnv("STUDYTBL")+ repUpdate.toString()+" where STYIUID='"+study+"'");
            // The WHERE clause also matches linked studies by SRCSTUDY, so their rows get the same
            // values.
            try(
    			PreparedStatement ps = IMEnv.getDB().prepareStatement("UPDATE "+IMEnvBase.getEnv("STUDYTBL")+ repUpdate.toString()+" where STYIUID='"+study+"' or SRCSTUDY='"+study+"'")
            ) {
                ps.executeUpdate();
            }

			// A status entry is logged only when a message was passed and MAINST actually changed.
			if (logMessage != null && mainst != oldStatus) {
				OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.STUDY, "status");
				logEntry.setBasicStudyFields(session, study);
				logEntry.setField(OperLogEntry.FIELD.USER, "system");
				logEntry.setField(OperLogEntry.FIELD.MESSAGE, logMessage);
				logEntry.setField(OperLogEntry.FIELD.STATUS, ""+mainst);
				logEntry.log(session, m_operLogger, 6);
			}
           return true;

		} catch (SQLException sqlEx) {
            m_genLogger.syslog(3, "EXCEPTION in updateMainStatus(): "+Helper.throwable2String(sqlEx));
		}
		return false;
	}
	
	/**
	 * Called by postRegister for report objects, after the object and study rows exist; the cast
	 * fails with ClassCastException for other types.
	 */
	private void updateReportTable() throws RegisterException, ClassCastException {
		ReportDicomFile reportDicomFile = (ReportDicomFile)m_dicomFile;
		String resultsSOPIUID = reportDicomFile.getValueForDbName("RESIUID"); 
		boolean removeResultsEntry = true;
		if(resultsSOPIUID != null) {
			removeResultsEntry = false;
		}
		
		// Writes or refreshes the Dcreport row and sends the report acquisition event.
		updateInterpretation(0);

		if(resultsSOPIUID != null && removeResultsEntry) {

			try(
				PreparedStatement ps = IMEnv.getDB().prepareStatement("delete from "+IMEnvBase.getEnv("REPORTTBL")+" where ITYPE='RESULTS' and RESIUID=?");
			) {
				ps.setString(1, resultsSOPIUID);
				ps.executeUpdate();
			} catch(SQLException sqlEx) {
				Helper.defaultCatch(sqlEx);
			}
		}
		
	}

	/**
	 * Builds Dcreport fragments from the report, adds IKEYIMAGE from its key-image count, runs the
	 * INSERT and then the UPDATE keyed by INTSOPIUID, and finally sends the report acquisition
	 * event.
	 */
	private void updateInterpretation(int num) throws RegisterException, ClassCastException {
		ReportDicomFile reportDicomFile = (ReportDicomFile)m_dicomFile;
		String intSOPIUID = reportDicomFile.getValueForDbName("INTSOPIUID");
		int numKeyImages = reportDicomFile.getNumOfKeyImages();
		Properties intQueries = null;
		try {
		    Set<String> tableSet = new HashSet<String>();
		    tableSet.add("Dcreport");
		    // No extra exclusions are passed: only the fixed Dcreport ones in m_hashDontSet apply.
		    intQueries = createQueries(new SingleFileDataExtractor(reportDicomFile, m_storestate), tableSet, null);
		} catch (SQLException sqlEx) {
          throw new RegisterException(15, m_genLogger, "SQL Exception in createQueries: "+sqlEx.toString(), getSession());
        }
        if(intQueries == null) {
          throw new RegisterException(15, m_genLogger, "interpretation Queries are null", getSession());
        }

		// The fragments are fetched under the literal "Dcreport" name used in the table set above.
		String keyR = intQueries.getProperty("KeyDcreport", "");
		String valR = intQueries.getProperty("ValDcreport", "");
		String setR = intQueries.getProperty("SetDcreport", "");
		
		// The leading comma is removed and IKEYIMAGE added; for example ",ISTATUS,ITYPE" becomes
		// "ISTATUS,ITYPE,IKEYIMAGE", and an empty key list becomes just "IKEYIMAGE".
		if(keyR.length() > 0) keyR = keyR.substring(1)+",IKEYIMAGE"; else keyR = "IKEYIMAGE";
		if(valR.length() > 0) valR = valR.substring(1)+","+numKeyImages; else valR = ""+numKeyImages;
		if(setR.length() > 0) setR = setR.substring(1)+",IKEYIMAGE="+numKeyImages; else setR = "IKEYIMAGE="+numKeyImages;

		String insertQuery = "INSERT INTO "+IMEnvBase.getEnv("REPORTTBL")+" ("+keyR+") VALUES ("+valR+")";
		String updateQuery = "UPDATE "+IMEnvBase.getEnv("REPORTTBL")+" SET "+setR+" WHERE INTSOPIUID=?";
		Syslog.debugLog(LOG_IDENT, "insertQuery="+insertQuery);
		Syslog.debugLog(LOG_IDENT, "updateQuery="+updateQuery);

	    boolean bWasRepUpdate=false;
		// The UPDATE also runs after a successful INSERT; it writes the same values again, which
		// is harmless.
		try {
			try(
				PreparedStatement ps = IMEnv.getDB().prepareStatement(insertQuery);
			) {
				ps.executeUpdate();
			}
			try(
				PreparedStatement ps = IMEnv.getDB().prepareStatement(updateQuery);
			) {
				ps.setString(1, intSOPIUID);
				ps.executeUpdate();
			}
		    bWasRepUpdate = true;
		} catch (SQLException sqlEx) {
			int nSqlErrorCode = sqlEx.getErrorCode();
	        // A duplicate-entry failure of the INSERT falls back to the UPDATE alone; other SQL
	        // errors end with code 16, and a failing fallback with code 17.
	        if(nSqlErrorCode != ER_DUP_ENTRY) {
	            throw new RegisterException(16, m_genLogger, "EXCEPTION (report insert/update)"+sqlEx.toString(), getSession());
	        }
	        if(!bWasRepUpdate) {
				try(
					PreparedStatement ps = IMEnv.getDB().prepareStatement(updateQuery);
				) {
					ps.setString(1, intSOPIUID);
					ps.executeUpdate();
				} catch (SQLException sqlEx2) {
		            throw new RegisterException(17, m_genLogger, "EXCEPTION (report insert/update)"+sqlEx2.toString(), getSession());
				}
	        }
		}
	    // Runs after the row is in place; it sends nothing during a reindex.
	    sendReportAcquiredEvent(intSOPIUID, reportDicomFile);
	}
	
	/**
	 * Follow-up work after the rows are written, chosen by object type. PbR: main status,
	 * fingerprint, obsolescence-info handling. Report: report table, main status, clear cache and
	 * processed. Image and document: move temporary files to processed when there is a processed
	 * directory.
	 */
	private void postRegister() throws RegisterException {
		if(m_dicomFile instanceof PbRDicomFile) {
			String statusLogMsg = needLogStatus() ? "acquired from "+m_receivedFrom : null;
			if (needLogStatus())
				Syslog.debugLog("PostRegister", "Status change need to be logged for PbR received from "+m_receivedFrom);
			// A failed status recomputation turns into code 16.
			if(!updateMainStatus(getSession(), statusLogMsg)) throw new RegisterException(16);
			
			PbRDicomFile pbrFile = (PbRDicomFile)m_dicomFile;
			// The fingerprint is stored in the study directory, which registerDicomFile filled
			// earlier.
			pbrFile.storeFingerPrint(m_studyDir);
			
			if(m_dicomFile.getDicomParser().getProcessedDirectory() != null) {
				File obsFile = new File(m_dicomFile.getDicomParser().getProcessedDirectory() + "/" + m_file + ".obsinfo");
				if(!obsFile.exists()) {
                    // Without an .obsinfo file, an order that was made obsolete while this PbR was
                    // being registered is cleaned up here; SQL errors are only logged.
                    if(StudyToolbox.isOrder(m_study) && ObsolescenceInfo.isStudyObsolete(m_study)) {
						Helper.INFOLOG("Order has been nuked during registering PbR - cleaning up " + m_study);
                        try {
							StudyRemover.postObsolete(m_taskContext, getSession(), m_study);
                        } catch (SQLException sqlEx) {
                            Helper.ERRORLOG("Cleaning order  " + m_study + " up failed: " + sqlEx.getMessage());
						}
                    }
					return;
				}
				File dest = new File(m_studyDir+"/.info/obsinfo.rec");
                try {
                    // A file identical to the current .info/obsinfo.rec is left where it is; if
                    // the comparison fails, processing goes on and the file is moved.
                    if (dest.exists() && Helper.filesAreIdentical(obsFile, dest)){
                        return; //do not rename duplicate PBR only if it is identical to last property file.
                    }
                } catch (IOException ioe){
                    //We were unable to compare files. Need to proceed
                }
				boolean resMove = false;
				String errMsg = "";
                try {
    				// The move replaces obsinfo.rec; only after a successful move is postObsolete
    				// applied to the study.
    				resMove = Helper.renameTo(obsFile ,dest, true);
                } catch (IOException e) {
                    errMsg = Helper.toString(e);
                }
				if(!resMove) {
					Helper.ERRORLOG("RegisterDicomFile.postRegister", "Moving "+obsFile.getAbsolutePath()+" to "+dest.getAbsolutePath()+" failed: "+errMsg);
				} else if (!m_isFromObsolete) {
                    try{
                        StudyRemover.postObsolete(m_taskContext, getSession(), m_study);
                    }catch(SQLException sqlEx){
                        Helper.ERRORLOG("RegisterDicomFile.postRegister", "PostObsoleting  "+m_study+" failed: "+sqlEx.getMessage());
                        throw new RegisterException(17);
                    }
				}
			}
			
		} 
		else if(m_dicomFile instanceof ReportDicomFile) {
			// updateReportTable runs before updateMainStatus, so the status sees the new Dcreport
			// row.
			String statusLogMsg = needLogStatus() ? "acquired from "+m_receivedFrom : null;
			if (needLogStatus())
				Syslog.debugLog("PostRegister", "Status change need to be logged for report received from "+m_receivedFrom);
			updateReportTable();
			if(!updateMainStatus(getSession(), statusLogMsg)) {
				throw new RegisterException(16);
			}
			try {
				// Both clears use the flag true; I/O errors are only logged.
				m_dicomFile.clearCache(m_study, m_file, true);
				m_dicomFile.clearProcessed(m_study, m_file, true);
			} catch (IOException ioEx) {
				Helper.ERRORLOG("RegisterDicomFile.postRegister", "I/O error occurs: "+Helper.throwable2String(ioEx));
			}
		} else if(m_dicomFile instanceof ImageDicomFile) {
			// Without a processed directory, there is nothing to move.
			if(m_dicomFile.getDicomParser().getProcessedDirectory() != null) {
				m_dicomFile.moveTemp2Processed(true);
			}
		} else if(m_dicomFile instanceof DocumentDicomFile) {
			if(m_dicomFile.getDicomParser().getProcessedDirectory() != null) {
				m_dicomFile.moveTemp2Processed(true);
			}
		}
	}
	
	/**
	 * Missing values become "-" for logging.
	 */
	private String getValue(String field) {
	    String val = m_dicomFile.getValueForDbName(field);
	    return null == val ? "-" : val;
	}

    /**
     * The aggregated update runs here for new studies and for PbM and PbR objects; otherwise a
     * delayed DcregUpdateStudy task is scheduled with -r for reindex and -g for the store path.
     */
    private void updateStudy(boolean inPlace) throws SQLException, RegisterException, IMException {
        // For PbR objects the fingerprint is stored before the update, so the ETag computed in
        // createUpdateStudyOnObjectTbl compares against the new stored fingerprint.
        if(inPlace || (m_dicomFile instanceof PbMDicomFile) || (m_dicomFile instanceof PbRDicomFile)) {
    		Helper.DEBUG("Dcreg Update Study Table in-place");
    		if(m_dicomFile instanceof PbRDicomFile) {
    			((PbRDicomFile)m_dicomFile).storeFingerPrint(m_studyDir);
    		}
            updateStudy(dcregNotifier, m_study, m_isReindex, true, m_dicomFile, m_storestate);
        } else {
    		Helper.DEBUG("Dcreg spawning DcregUpdateStudy task");
    		// The task repeats the same static update later, outside this registration.
    		String cmd = "cases.DcregUpdateStudy -s \""+m_study+"\""+(m_isReindex ? " -r" : "")+(m_dicomStorePath != null ? " -g \""+m_dicomStorePath+"\"" : "");
    		m_taskContext.createChildTask("DCREGUPDATESTUDY", cmd, TaskType.JavaClass, new TimeType(TimeType.TimeMode.delay));
        }
    }
	
 	/** As below, in the form the study update task calls it (the thread's connector, its task context and the study's cloud store path). */
 	public static void updateStudy(RegistrationDBConnector rdbc, DcregNotifier notifier, String study, boolean isReindex, boolean isPbr,
				       DicomFile dicomFile, StoreState storestate, IMScriptContext context, String dicomStorePath) throws IMException, RegisterException {
		// SQLException is wrapped in IMException; the other arguments besides notifier, study,
		// flags, file and state are not used here.
		try {
			updateStudy(notifier, study, isReindex, isPbr, dicomFile, storestate);
		} catch (SQLException e) {
			throw new IMException("RegisterDicomFile.updateStudy " + study, e);
		}
	}

 	/**
 	 * Recomputes the aggregates first, then under the "UpdateStudy_"+study lock checks whether the
 	 * study's MINSOPIUID changed. Only then, or when forced by reindex or PbR, are the
 	 * DICOM-derived study columns refilled from the min-SOP object. A study update event follows
 	 * afterwards.
 	 */
 	public static void updateStudy(DcregNotifier notifier, String study, boolean isReindex, boolean isPbr, 
				       DicomFile dicomFile, StoreState storestate) throws IMException, SQLException, RegisterException {
		Helper.DEBUG(String.format("RegisterDicomFile.updateStudy(%s,%s,%s,%s,%s)", study, isReindex, isPbr, dicomFile, storestate));

		// Without a StoreState one is loaded here, so callers from tasks can pass null.
		if(storestate == null) {
			storestate = new StoreState(study);
			storestate.load();
		}
		// MINSOPIUID is read from the source study's row, so linked studies compare against their
		// source.
		String sourceStudy = storestate.getSourceStudy(true);
		// The sentinel stays in forced mode or when there is no row, so the later comparison sees
		// a change.
		String oldMinSOPI = "ZZZZZZZZZZ";	// known issue.... min sopi migh be 0000000000xxx
		// note, this flag has nothing to do with aggregated study update (ie, updated study table)
		// it means the min-sopi and/or the (first) file the tags are pulled from
		boolean forceUpdateDicom = isReindex || isPbr; // a special processing for reindex or PbR

		// The old value is read only when not forced, because a forced update does not depend on
		// it.
		if (!forceUpdateDicom) {
			try(
				PreparedStatement ps = IMEnv.getDB().prepareStatement("select MINSOPIUID from "+IMEnvBase.getEnv("STUDYTBL")+" where STYIUID='"+sourceStudy+"'");
				ResultSet rs = ps.executeQuery();
			) {
				if (rs.next()) {
					oldMinSOPI = rs.getString("MINSOPIUID");
				}
			}
		}

		// Aggregation must succeed before the DICOM-derived columns are filled; a false result
		// becomes IMException.
		if(!updateStudyOnObjectTable(notifier, study)) {
			throw new IMException("RegisterDicomFile.updateStudyOnObjectTable returned false");
		}
		
		// The lock is released by try-with-resources, even when the MINSOPIUID check throws.
		try (LockedResource lock = LOCK_MGR.lockResource("UpdateStudy_"+study)) {
			String newMinSOPI = "";
			try (
				PreparedStatement ps = IMEnv.getDB().prepareStatement("select MINSOPIUID from "+IMEnvBase.getEnv("STUDYTBL")+" where STYIUID='"+sourceStudy+"'");
				ResultSet rs = ps.executeQuery();
			) {
				if (rs.next()) {
					newMinSOPI = rs.getString("MINSOPIUID");
				}
			}
			
			// Null, empty or placeholder values starting with "ZZZ" mean no object row counted;
			// the update stops with IMException.
			if(newMinSOPI == null || newMinSOPI.isEmpty() || newMinSOPI.startsWith("ZZZ")) {
				Helper.ERRORLOG("RegisterDicomFile.updateStudy(): No valid MINSOPIUID for study "+study);
				throw new IMException("No valid MINSOPIUID for study "+study);
			}

			Helper.DEBUG("RegisterDicomFile.updateStudy() checking minsopiuid ["+newMinSOPI+"]<>["+oldMinSOPI+"]");
			// && binds tighter, so this reads "forced, or the new value is non-empty and differs".
			if(forceUpdateDicom || !newMinSOPI.isEmpty() && !newMinSOPI.equals(oldMinSOPI)) {
				Helper.DEBUG("RegisterDicomFile.updateStudy() minsopiuid update needed"+(forceUpdateDicom ? " (forced)" : ""));
				// In a forced mode, relevant dicom file can still be a PbR (the option is not used for Dicom objects, only for PbR or reindex)
				if(dicomFile != null && !(dicomFile instanceof PbRDicomFile)) {
					// A given non-PbR object is used only if it is the min-SOP object itself;
					// otherwise the min-SOP file is loaded from the object table.
					String sopiuid = dicomFile.getValueForDbName("SOPIUID");
					if(!newMinSOPI.equals(sopiuid)) {
						Helper.DEBUG("RegisterDicomFile.updateStudy() dicom file is neither PbR nor the min sopi object, pick minsopi instead");
						dicomFile = null;
					}
						
				}
				// If no Dcobject row has the min-SOP UID, dicomFile stays null and the study table
				// is not refilled, but the event is still sent.
				if(dicomFile == null) {
					Helper.DEBUG("RegisterDicomFile.updateStudy() - get minsopi object");
					
					try(
						PreparedStatement ps = IMEnv.getDB().prepareStatement("select FNAME from "+IMEnvBase.getEnv("OBJECTTBL")+" where STYIUID=? AND SOPIUID=?");
					) {
						ps.setString(1, sourceStudy);
						ps.setString(2, newMinSOPI);
						try (ResultSet rs = ps.executeQuery()) {
							if (rs.next()) {
								String fileName  = rs.getString("FNAME");
								Helper.DEBUG("RegisterDicomFile.updateStudy() - Minsopi object:"+fileName);

								// readDicomFile goes through DicomCache and throws code 1 if the
								// file cannot be read.
								dicomFile = readDicomFile(fileName, sourceStudy);
							}
						}
					}
				}
				// A given PbR object is passed on as it is; createStudyUpdateFromDicom then looks
				// up the min-SOP object itself.
				if(dicomFile != null) {
					updateStudyTable(notifier, study, newMinSOPI, dicomFile, storestate);
				}
			}
		}
		Helper.DEBUG("Send study update event");
		// Sent outside the lock, with mode REINDEX or UPDATE; it is sent even when no refill was
		// needed.
		sendStudyUpdateEvent(study, isReindex);
	}

	/**
	 * Fills the study row's DICOM-derived columns plus FOLDER, DERIVED, Dcstudy_D and RETRIEVED
	 * from the StoreState. The WHERE clause also requires MINSOPIUID = minSOPI, so if another
	 * update changed the minimum in the meantime, no row is touched.
	 */
	public static void updateStudyTable(DcregNotifier dcregNotifier, String study, String minSOPI, DicomFile dicomfile, StoreState storestate) throws SQLException, RegisterException, IMException {
		try {
			StringBuilder strSet;

			Helper.DEBUG("createStudyUpdateFromDicom() : 1");
			// The result starts with a comma (or is empty), and the further parts below also start
			// with commas, so substring(1) at the end removes exactly one leading comma.
			strSet = createStudyUpdateFromDicom(dicomfile, storestate, minSOPI);
			
			// The folder is URL-decoded and set only when non-empty, so an empty attribute keeps
			// the existing FOLDER.
			String folder = Helper.URLDecodeUTF8(storestate.getAttribute("Folder", ""));
			if(!"".equals(folder)) {
				strSet.append(",FOLDER='").append(folder).append("'");
			}
			// DERIVED defaults to "no" when the StoreState has no Derived attribute.
			String derived = storestate.getAttribute("Derived", "no");
			strSet.append(",DERIVED='").append(derived).append("'");
			// Dcstudy_D is "yes" only in Deleted process mode.
			strSet.append(",Dcstudy_D='").append("Deleted".equals(storestate.getAttribute("ProcessMode")) ? "yes" : "no").append("'");
			// Either Retrieved or FromQR set to "yes" marks the study as retrieved.
			boolean bIsRetrieve = "yes".equals(storestate.getAttribute("Retrieved")) || "yes".equals(storestate.getAttribute("FromQR"));
			strSet.append(",RETRIEVED='").append(bIsRetrieve ? "yes" : "no").append("'");
			
			// After the fixed parts above, strSet is never empty, so the update always runs.
			if(strSet.length() > 0) {
				// Only study and min-SOP are bound; every other value is already inside the SET
				// text.
				PreparedStatement ps = IMEnv.getDB().prepareStatement("update "+IMEnvBase.getEnv("STUDYTBL")+" set "+strSet.substring(1)+" where STYIUID=? AND MINSOPIUID=?");
				ps.setString(1, study);
				ps.setString(2, minSOPI);
				ps.executeUpdate();
				ps.close();
			}
			// The notifier hears about the update only after executeUpdate has returned.
			if(dcregNotifier != null) {
				dcregNotifier.onStudyUpdate();
			}
			return;
		} catch (RegisterException e) {
			m_genLogger.syslog(7, "DcregUpdateStudy exception "+e.getMessage());
			throw e;
		} catch (Exception e) {
			m_genLogger.syslog(7, "DcregUpdateStudy exception "+e.getMessage());
			throw e;
		}
	}

	/**
	 * Inserts the study row from the Dcstudy fragments plus fixed columns, with zero counts and
	 * the StoreState flags. Returns true for a new row and false when the row already exists;
	 * other SQL errors end with code 12.
	 */
	boolean insertStudy(Properties queries) throws RegisterException {
		
	    // The same retrieved rule as in updateStudyTable: Retrieved or FromQR set to "yes".
	    boolean bIsRetrieve = "yes".equals(m_storestate.getAttribute("Retrieved")) || "yes".equals(m_storestate.getAttribute("FromQR"));
	    String strMAINST = m_dicomFile.getValueForDbName("MAINST");
	    String strMINSOPIUID = m_dicomFile.getValueForDbName("MINSOPIUID");
	    String folder = Helper.URLDecodeUTF8(m_storestate.getAttribute("Folder", ""));
	    // Deleted and derived go into Dcstudy_D and DERIVED, matching what updateStudyTable writes
	    // later.
	    String deleted = "Deleted".equals(m_storestate.getAttribute("ProcessMode")) ? "yes" : "no";
	    String derived = m_storestate.getAttribute("Derived", "no");
	    String styTbl = IMEnvBase.getEnv("STUDYTBL");
	    
	    StringBuilder sbInsKeys = new StringBuilder(512);
	    StringBuilder sbInsVals = new StringBuilder(512);   
	    
	    // The fragments are looked up under the STUDYTBL environment value, which must match the
	    // "Dcstudy" name used when they were built; a missing fragment makes substring(1) fail.
	    sbInsKeys.append(queries.getProperty("Key"+styTbl, "").substring(1));
	    sbInsVals.append(queries.getProperty("Val"+styTbl, "").substring(1));
	    // The counts start at 0 and are filled later by updateStudyOnObjectTable.
	    sbInsKeys.append(",MAINST,MINSOPIUID,NUMOFOBJ,NUMOFIMG,SUMSIZE,NUMOFSER,RETRIEVED,DERIVED,FOLDER,Dcstudy_D");
	    sbInsVals.append(",?,?,0,0,0,0,?,?,?,?");
		// Non-order studies start with NUMOFATT 0, since the fragment builder left it out for
		// them.
		if (!StudyToolbox.isOrder(m_study)) {
		    sbInsKeys.append(",NUMOFATT");
		    sbInsVals.append(",0");
		}
		// The six placeholders, in order, are MAINST, MINSOPIUID, RETRIEVED, DERIVED, FOLDER and
		// Dcstudy_D, and they are bound in that order below.
		String strStyInsertQuery = "INSERT INTO "+styTbl+" ("+sbInsKeys+") VALUES ("+sbInsVals+")";
		Syslog.debugLog(LOG_IDENT, "STUDY insert query was: "+strStyInsertQuery);

        try(
    	    PreparedStatement ps = IMEnv.getDB().prepareStatement(strStyInsertQuery);
        ) {
    	    ps.setString(1, strMAINST);
    	    ps.setString(2, strMINSOPIUID);
    	    ps.setString(3, bIsRetrieve ? "yes" : "no");
    	    ps.setString(4, derived);
    	    ps.setString(5, folder);
    	    ps.setString(6, deleted);
    	    // Exactly one inserted row marks the study as new.
    	    boolean bNewStudy = (1 == ps.executeUpdate());
    	    if(bNewStudy) {
				return true;
    	    }
        } catch (SQLException sqlEx) {
    	    int nSqlErrorCode = sqlEx.getErrorCode();
            // A duplicate entry means the study exists, and the method returns false.
            if(nSqlErrorCode != ER_DUP_ENTRY) {
                throw new RegisterException(12, m_genLogger, "EXCEPTION (insert study): "+sqlEx.toString()+strStyInsertQuery, getSession());
            }
        }
		return false;
	}

	/**
	 * Writes the study-level operation log entry that applies and then one object entry. For
	 * non-retrieved studies, images log the study once through the needLog marker, and reports and
	 * PbR log "acquireupdate". For retrieved studies, only a new study gets a study entry, and
	 * reports add author and status to the object entry.
	 */
	private void createLogEntries(boolean isNewStudy) throws RegisterException {

    LogData logData = new LogData();
   
    String logMessage = "image";
    // m_isRetrieve comes from the StoreState's Retrieved attribute, read by the constructor.
    if (!m_isRetrieve) {
		if(m_dicomFile instanceof ImageDicomFile) {
			boolean needAcquireLog = false;
			try {
				// An I/O error while creating the marker is ignored, and no study entry is
				// written.
				needAcquireLog = needLog(getStudyDir());
			} catch (IOException e) {
				// ignore
			}
			if (needAcquireLog) {
			    // The action follows the same order as LogData: reindex, then import, then
			    // acquire.
			    String styLogAction = m_isReindex ? "reindex" : m_isImport ? "import" : "acquire";
			    logData.LogStudyData(styLogAction, "study_inserted");
			}
		} else if((m_dicomFile instanceof ReportDicomFile) || (m_dicomFile instanceof PbRDicomFile)) {
			String styLogMessage;
            if(m_dicomFile instanceof ReportDicomFile) {
            	styLogMessage =  "report";
            } else {
            	styLogMessage =  "pbr";
            }
    	    // For example, a report sent to an existing study logs "acquireupdate" with message
    	    // "report".
    	    logData.LogStudyData("acquireupdate", styLogMessage);
		}
	}
	else {	// RETRIEVE
		// New retrieved studies get a study entry and keep the object message "image", whatever
		// their type.
		if (isNewStudy) {
		    logData.LogStudyData("retrieve", "study_inserted");
		}
        else if(m_dicomFile instanceof ReportDicomFile) {
		    // Author and status are URL-encoded before they go into the entry.
		    logData.logAUTHOR = Helper.URLEncodeUTF8(getValue("AUTHOR"));
		    logData.logMAINST = Helper.URLEncodeUTF8(getValue("MAINST"));
		    logMessage = "report";
        } else if(m_dicomFile instanceof PbRDicomFile) {
            logMessage = "pbr";
        } else if(m_dicomFile instanceof PbDDicomFile) {
            logMessage = "dictation";
        }
	}
    // Every call ends with one object entry that carries the object's SIZE value.
    logData.LogObjectData(logMessage, m_file, getValue("SIZE"));
}
	
    /**
     * Sends a StudyAcquisitionEvent for a new study, except during reindex. The derivation follows
     * the Derived attribute ("merge" or "split", otherwise none), and the mode is ORDER, RETRIEVE,
     * IMPORT or ACQUIRE in that order of precedence.
     */
    private boolean sendAcquiredEvent() {
    	if(m_isReindex)
    		return false;
        EventDispatcherFacade eventDispatcher = (EventDispatcherFacade)Connector.getInstance().get(EventDispatcherFacade.Caller);
        String derived = m_storestate.getAttribute("Derived", "no");
        DerivationType derivation = null;
        if(derived.equals("merge")) derivation = DerivationType.MERGE;
        else if(derived.equals("split")) derivation = DerivationType.SPLIT;
        AcquisitionType mode = AcquisitionType.ACQUIRE;
        if(StudyToolbox.isOrder(m_study)) {
    	    mode = AcquisitionType.ORDER;
        }    
        else if(m_isRetrieve) {
        	mode = AcquisitionType.RETRIEVE;
        }    
        else if(m_isImport) {
        	mode = AcquisitionType.IMPORT;
        }
        // The event is sent at once and also kept in m_notificationEvents for the later sync.
        StudyAcquisitionEvent event = new StudyAcquisitionEvent(m_study, mode, derivation);
	    eventDispatcher.sendEvent(event);
		m_notificationEvents.add(event);
        return true;
    }

    /**
     * Sends a ReportAcquisitionEvent with the report's status, except during reindex, and
     * dispatches it through StudyEventList for the study.
     */
    private boolean sendReportAcquiredEvent(String report, ReportDicomFile reportFile) {
    	if(m_isReindex)
    		return false;
    	int status = reportFile.getStatus();
        ReportAcquisitionEvent event = new ReportAcquisitionEvent(m_study, report, m_receivedFrom, status);
        if (deviceType == DeviceType.DICOM) {
            // For DICOM senders the trigger context is "<PBACQDATE>_<PBACQTIME>" together with
            // this server's dotcom ID.
            String stamp = reportFile.getValueForDbName("PBACQDATE") + "_" + reportFile.getValueForDbName("PBACQTIME");
            event.setTriggerContext(stamp, DotcomConfig.selfId());
        }
        StudyEventList.dispatchEvent(m_study, event, null, false, StudyEventList.SyncMode.CWL_NO_TASK);
        return true;
    }

    /**
     * Reindex runs send the REINDEX mode, all others UPDATE; the event goes out with
     * SyncMode.ANY_PARENT.
     */
    public static void sendStudyUpdateEvent(String study, boolean isReindex) {
        StudyUpdatedEvent event = new StudyUpdatedEvent(study, isReindex ? StudyUpdatedEvent.Mode.REINDEX : StudyUpdatedEvent.Mode.UPDATE);
        StudyEventList.dispatchEvent(study, event, null, false, StudyEventList.SyncMode.ANY_PARENT);

    }
	
	/**
	 * Prefixes that rank object categories by plain string order: "20." comes before "40.", and so
	 * on, so prefixed minimums sort by category first and then by UID.
	 */
	private static String [] minsopiprefix = { "20.", "40.", "60.", "80.", "90." };

      /**
       * calcMinSOPIUIDfromObjectDB for callers that hold a registration connector; the object
       * table is that of the main database either way.
       */
      public static String calcMinSOPIUIDfromObjectDB(RegistrationDBConnector rdbc, String study, boolean augmentWithPrefix) throws SQLException
      {
          // Goes straight to the form without a connector.
          return calcMinSOPIUIDfromObjectDB(study, augmentWithPrefix);
      }

      /**
       * Picks the study's representative SOP instance UID in three tiers. First the lowest
       * non-secondary-capture image with rows and columns, then the lowest secondary-capture
       * image, and then any object, with non-PbR before PbR and the listed creator prefix last.
       * Without any object the result is "ZZZZZZZ". With augmentWithPrefix the tier prefix is put
       * in front.
       */
      public static String calcMinSOPIUIDfromObjectDB (String study, boolean augmentWithPrefix) throws SQLException
      {
          String minSOPI = null;
          Connection DB = IMEnv.getDB();
              // priority prefixes (used for reindex sorting):
              // 20. lowest SOPIUID of a non secondary capture image
              // 40. lowest SOPIUID of a secondary capture image
              // 60. any other object
              // 80. an object made by the overall creator
              // 90. PbR
              String prefix = "";
              // scList is a quoted SQL list of the five secondary capture SOP class constants.
              String scList="('" +
                SecondaryCaptureSOPClass +
                "','" +
                MultiframeSingleBitSecondaryCaptureSOPClass + 
                "','" +
                MultiframeGrayscaleByteSecondaryCaptureSOPClass +
                "','" +
                MultiframeGrayscaleWordSecondaryCaptureSOPClass +
                "','" +
                MultiframeTrueColorSecondaryCaptureSOPClass +
                "')";
               
              // Select Min SOPI not SC, IROWS!=0
              PreparedStatement ps = DB.prepareStatement (
                "select  MIN(SOPIUID) as MSOP from " + 
                   IMEnvBase.getEnv("OBJECTTBL") + 
                   " where STYIUID='" + 
                   study + 
                   "' AND SOPCLUID NOT IN " + 
                   scList +
                   " AND IROWS<>0 AND ICOLUMNS<>0"
              );
              // MIN over no rows still returns one row with NULL, so the next tier is reached
              // through the null check, not through next().
              ResultSet rsMinSOP1 = ps.executeQuery();
              if (rsMinSOP1.next ()) minSOPI = rsMinSOP1.getString("MSOP");
              rsMinSOP1.close ();
              ps.close ();
              if (minSOPI != null)
              {
                  if (augmentWithPrefix) prefix = minsopiprefix[0];
                  return prefix + minSOPI;
              }
              
              // Second tier: secondary-capture objects with image dimensions.
              ps = DB.prepareStatement (
                "select  MIN(SOPIUID) as MSOP from " + 
                   IMEnvBase.getEnv("OBJECTTBL") + 
                   " where STYIUID='" + 
                   study + 
                   "' AND SOPCLUID IN " + 
                   scList +
                   " AND IROWS<>0 AND ICOLUMNS<>0"
              );
              ResultSet rsMinSOP2 = ps.executeQuery();
              if (rsMinSOP2.next ()) minSOPI = rsMinSOP2.getString("MSOP");
              rsMinSOP2.close ();
              ps.close ();
              if (minSOPI != null)
              {
                  if (augmentWithPrefix) prefix = minsopiprefix[1];
                  return prefix + minSOPI;
              }

              // Third tier: every object of the study, ordered by PbR flag, then by whether
              // ICREATORUID matches the given prefix, then by SOPIUID; only the first row is used.
              ps = DB.prepareStatement (
                "select SOPIUID, SOPCLUID='1.2.826.0.1.3680043.2.93.1.0.1' as ISPBR, ICREATORUID as CREAT from " + 
                   IMEnvBase.getEnv("OBJECTTBL") + 
                   " where STYIUID='" + 
                   study + 
                   "' order by ISPBR, ICREATORUID like '1.2.826.0.1.3680043.2.93.%', SOPIUID"
              );
              ResultSet rsMSOP = ps.executeQuery();
              if (rsMSOP.next())
              {
                  minSOPI = rsMSOP.getString("SOPIUID");
                  if (augmentWithPrefix)
                  {
                     boolean ispbr = rsMSOP.getBoolean("ISPBR");
                     String creator = rsMSOP.getString("CREAT");
                     // With prefixes turned on, a PbR gets "90.", a matching creator "80." and
                     // anything else "60."; for example, a single non-PbR object from another
                     // creator gives "60." plus its UID.
                     if (ispbr)
                     {
                        prefix = minsopiprefix[4];
                     }
                     else
                        if (creator.startsWith("1.2.826.0.1.3680043.2.93.")) // overall creator
                        {
                           prefix = minsopiprefix[3];
                        }
                        else
                        {
                           prefix = minsopiprefix[2];
                        }
                  }
                  minSOPI = prefix + minSOPI;
              }
              else
              {
                  // This sentinel starts with "ZZZ", which updateStudy rejects as "no valid
                  // MINSOPIUID".
                  minSOPI = "ZZZZZZZ";
              }
              rsMSOP.close();
              ps.close();
      
          return minSOPI;
      }

    /**
     * Builds the SET clause of aggregated study columns from the object table: SUMSIZE, NUMOFOBJ,
     * NUMOFIMG, NUMOFSER, NUMOFATT (non-order studies), MINSOPIUID without prefix, MODALITY,
     * THERAD, and ETAG and CHANGED from the study fingerprint. The result never starts with a
     * comma.
     */
    private static String createUpdateStudyOnObjectTbl(String study) throws SQLException
    {
    	StringBuilder strSet = new StringBuilder(256);

		long sumSize = 0;
		int numImgs = 0;
		int numSers = 0;
		int numObjs = 0;
		String minSOPI=null;
		String updAttNum="";
      
      Connection DB = IMEnv.getDB (); 
      try(
        PreparedStatement ps = DB.prepareStatement("select sum(SIZE) as SUMSIZE, count(*) as NUMOBJS from "+IMEnvBase.getEnv("OBJECTTBL")+" where STYIUID='"+study+"'");
        ResultSet rsSize = ps.executeQuery();
      ) {
        if (rsSize.next()) 
        {
            // SUM over an empty study is NULL, which getLong reads as 0, so both counts start from
            // 0.
            sumSize = rsSize.getLong("SUMSIZE");
            numObjs = rsSize.getInt("NUMOBJS");    
        }
      }

      // Images are the frames of objects with rows and columns that are not attachments; for
      // example, one 10-frame and two single-frame images give 12.
      try(
        PreparedStatement ps = DB.prepareStatement("select sum(NOOFFRAMES) as NUMIMGS from "+IMEnvBase.getEnv("OBJECTTBL")
            +" where STYIUID='"+study+"'"
            +" AND IROWS<>0 AND ICOLUMNS<>0"
            +" AND NOT "+IMTypeATNM.isAttachmentClause());	
        ResultSet rsNimg = ps.executeQuery();
      ) {
        if (rsNimg.next()) numImgs = rsNimg.getInt("NUMIMGS");
      }

		// Attachments count only for non-order studies: frames of secondary-capture attachments
		// plus one per PDF attachment.
		if ( !StudyToolbox.isOrder(study) )
		{
			int numAtts = 0;
			String scQuery = "select sum(NOOFFRAMES) as NUMATTS from "+IMEnvBase.getEnv("OBJECTTBL")+" where STYIUID='"+study+"' AND "+IMTypeATNM.isSCAttachmentClause();
			Syslog.debugLog(LOG_IDENT, scQuery);
			try(
				PreparedStatement ps = DB.prepareStatement(scQuery);
				ResultSet rsNatts = ps.executeQuery();
			) {
				if (rsNatts.next()) numAtts += rsNatts.getInt("NUMATTS");
			}

			String pdfQuery = "select count(*) as NUMATTS from "+IMEnvBase.getEnv("OBJECTTBL")+" where STYIUID='"+study+"' AND "+IMTypeATNM.isPDFAttachmentClause();
			Syslog.debugLog(LOG_IDENT, pdfQuery);
			try(
				PreparedStatement ps = DB.prepareStatement(pdfQuery);
				ResultSet rsNatts = ps.executeQuery();
			) {
				if (rsNatts.next()) numAtts += rsNatts.getInt("NUMATTS");
			}
			
   	    updAttNum = ", NUMOFATT="+numAtts; 
		}
    // Stored without a prefix, so MINSOPIUID can be compared directly with SOPIUID values in
    // updateStudy.
    minSOPI = calcMinSOPIUIDfromObjectDB(study, false);
    
	   // Series are counted as distinct SERIUID values among objects with image dimensions.
	   try(
	      PreparedStatement ps = DB.prepareStatement("select DISTINCT SERIUID from "+IMEnvBase.getEnv("OBJECTTBL")+" where STYIUID='"+study+"' AND IROWS<>0 AND ICOLUMNS<>0");
	      ResultSet rsNser = ps.executeQuery();
	   ) {
		   while (rsNser.next()) numSers++;
	   }
		
		String modalities = "";
	   // Example: image modalities CT and MR, read in descending order, build "\MR\CT", and the
	   // leading backslash is removed below, giving "MR\CT".
	   try(
	      PreparedStatement ps = DB.prepareStatement(
	        "select DISTINCT OMODALITY from "+IMEnvBase.getEnv("OBJECTTBL")
		        +" where STYIUID='"+study+"' AND OMODALITY is not NULL"
		        +" AND IROWS<>0 AND ICOLUMNS<>0"
		        +" AND NOT "+IMTypeATNM.isAttachmentClause()
		        +" order by OMODALITY desc"
		        );
	      ResultSet rsMody = ps.executeQuery();
	   ) {
		   while (rsMody.next()) 
		   {
		    	String omodality = rsMody.getString("OMODALITY");
		    	if (omodality!=null && !"".equals(omodality)) modalities += "\\"+omodality;
		   }
	   }
	   
	   // Without image modalities, the PbR object's modality is used, if it has one.
	   if("".equals(modalities)) {
	       try(
	    	  PreparedStatement ps = DB.prepareStatement("select OMODALITY from "+IMEnvBase.getEnv("OBJECTTBL")+" where STYIUID='"+study+"' AND OMODALITY is not NULL AND SOPCLUID='"+IMEnvBase.getEnv("PBREPORT_SOPCLASS")+"'");
	    	  ResultSet pbrMody = ps.executeQuery();
	       ) {
               if(pbrMody.next()) {
                   String omodality = pbrMody.getString("OMODALITY");
                   if (omodality!=null && !"".equals(omodality)) modalities += "\\"+omodality;
               }
	       }
	   }
	   
	   // The leading backslash from the loop is removed here.
	   if(!"".equals(modalities)) modalities = modalities.substring(1);
	   modalities = Helper.sqlEncode(modalities);
	    
	   // Only the first part has no leading comma; each further part starts with ", ".
	   strSet.append("SUMSIZE=").append(sumSize);
	   strSet.append(", NUMOFOBJ=").append(numObjs); 
		strSet.append(", NUMOFIMG=").append(numImgs); 
		strSet.append(", NUMOFSER=").append(numSers); 
		strSet.append(updAttNum); 
		strSet.append(", MINSOPIUID='").append(Helper.sqlEncode(minSOPI)); 
	   strSet.append("', MODALITY='").append(modalities).append("'"); 
	    
	   
	 	// THERAD is computed again here, so it stays in line with the report-based value from
	 	// updateMainStatus.
	 	String theRad = calcTheRad(study);
	   strSet.append(", THERAD='").append(Helper.sqlEncode(theRad)).append("'"); 
	   
	   try {
	   	// ETAG and CHANGED are added only when the fingerprint can be computed; every failure
	   	// below is logged and the two columns are left out.
	   	FingerPrint fp = FingerPrint.getCurrentFingerprint(study, false);
	   	FingerPrint.ChangedFlag changedFlag = fp.isChanged(FingerPrint.getStoredFingerprint(study));
           String etag = fp.toETag();
           String changedValue = IMTypeCHGD.CHANGEDSTATES[changedFlag.getIntValue()];
           strSet.append(", ETAG='").append(etag).append("'");
           strSet.append(", CHANGED='").append(changedValue).append("'");
       } catch (NoSuchAlgorithmException nsaEx) {
    	   	Helper.ERRORLOG("Dcreg", "There's no MD5 Digest algorythm to calculate ETag for study");
       } catch (IMException imEx) {
    	   	Helper.ERRORLOG("Dcreg", "IMException was cought while calculating study fingerprint for "+study+": "+Helper.throwable2String(imEx));
       } catch (IOException ioEx) {
       	String msg = ioEx.getMessage();
       	// A FileNotFoundException whose message starts with "Study " gets a shorter log line,
       	// since the study is probably being deleted.
       	if (msg != null && ioEx instanceof FileNotFoundException && msg.startsWith("Study ")) {
            Helper.ERRORLOG("Dcreg", "Stored fingerprint could not get for "+study+"; the study is probably being deleted");
       	}
	   	else {
	   	    Helper.ERRORLOG("Dcreg", "IOException was cought while calculating study fingerprint for "+study+": "+Helper.throwable2String(ioEx));
	   	}
       }
		Syslog.debugLog(LOG_IDENT, "createUpdateStudyOnObjectTbl:"+strSet);
		
		return strSet.toString();
      }
  
      /**
       * updateStudyOnObjectTable for callers that hold a registration connector; the tables are
       * those of the main database either way.
       */
      public static boolean updateStudyOnObjectTable(RegistrationDBConnector rdbc, DcregNotifier notifier, String study)
      {
          return updateStudyOnObjectTable(notifier, study);
      }

      /**
       * Recomputes the aggregates of the source study and applies them to every study row with
       * that SRCSTUDY, under the "UpdateOnObject_"+study lock. Returns false after logging any
       * Throwable; the lock is released in finally.
       */
      public static boolean updateStudyOnObjectTable (DcregNotifier notifier, String study)
      {
    	  String lockId = "UpdateOnObject_"+study;
    	  LOCK_MGR.lock(lockId);

		  try {
	          //Update the row in the STUDY table to have correct (aggregated) data
			  String sourceStudy = StudyToolbox.getSourceStudy(study);
			  // Aggregates are computed for the source study, so linked studies show the source's
			  // counts.
			  String setClause = createUpdateStudyOnObjectTbl(sourceStudy);
			  if(null == setClause || "".equals(setClause))
				  return true;
			  // Only with a notifier is MINSOPIUID read before and after the update, so
			  // onAggregateStudyUpdate can say whether it changed.
			  boolean needCheckMinSOPI = notifier != null;
			  String oldMinSOPI = "ZZZZZZZ";
			  String newMinSOPI = oldMinSOPI;
			  if(needCheckMinSOPI) {
		    	  try(
			    	  PreparedStatement ps = IMEnv.getDB().prepareStatement("select MINSOPIUID from "+IMEnvBase.getEnv("STUDYTBL")+" where STYIUID='"+sourceStudy+"'");
			    	  ResultSet rs = ps.executeQuery();
			      ) {
				      if (rs.next()) {
				    	  oldMinSOPI = rs.getString("MINSOPIUID");
				      }
			      }
			  }

		      // The update matches every row whose SRCSTUDY is the source, including the source's
		      // own row.
		      String query = "update "+IMEnvBase.getEnv("STUDYTBL")+" set "+setClause+" where SRCSTUDY='"+sourceStudy+"'";
		      IMEnv.getDB().prepareStatement(query).executeUpdate();

		      if(needCheckMinSOPI) {
		    	  try(
		    	      PreparedStatement ps = IMEnv.getDB().prepareStatement("select MINSOPIUID from "+IMEnvBase.getEnv("STUDYTBL")+" where STYIUID='"+sourceStudy+"'");
		    	      ResultSet rs = ps.executeQuery();
		    	  ) {
				      if (rs.next()) {
				    	  newMinSOPI = rs.getString("MINSOPIUID");
				      }
		    	  }
		      }
		      if(notifier != null) {
				// Example: an old value "1.2.3" and a new value "1.2.1" report a change; a null
				// new value reports none.
				notifier.onAggregateStudyUpdate(newMinSOPI != null && !newMinSOPI.equals(oldMinSOPI));
		      }
              return true;
              
          } catch (Throwable th) {
              // Catches everything so the lock can be released and false returned; updateStudy
              // turns false into IMException.
              m_genLogger.syslog(3, "RegisterDicomFile::updateStudyOnObjectTable() Exception: "+Helper.throwable2String(th));
          } finally {
    	      LOCK_MGR.release(lockId);
    	  }
          return false;
      }
      
      /**
       * Builds the Dcstudy SET fragment from up to three objects: a linked study's own PbR, the
       * source study's PbR, and the min-SOP object. Images and reports are taken as the min-SOP
       * object, PbR objects as the PbR, and the missing ones are loaded from the object table.
       * Other types give an empty builder.
       */
      public static StringBuilder createStudyUpdateFromDicom(DicomFile dicomFile, StoreState storeState, String minSOPIUID) throws RegisterException, SQLException
      {
    	  DicomFile dfMinSOP = null;
    	  DicomFile dfPbR = null;
    	  
    	  // A given image or report is assumed to be the min-SOP object; updateStudy passes it
    	  // only when its SOPIUID matches.
    	  if(dicomFile instanceof ImageDicomFile || dicomFile instanceof ReportDicomFile) {
    		  dfMinSOP = dicomFile;
    	  }
    	  if(dicomFile instanceof PbRDicomFile) {
    		  dfPbR = dicomFile;
    	  }
    	  
    	  if(dfMinSOP == null && dfPbR == null) 
    		  return new StringBuilder();
    	  
    	  DicomFile dfLinkPbR = null;
    	  // A non-null getSourceStudy(false) marks a linked study: the given PbR becomes the link
    	  // PbR, and the source study's PbR is loaded as well.
    	  String sourceStudy = storeState.getSourceStudy(false);
    	  if(sourceStudy != null) {
    		  dfLinkPbR = dfPbR;
    		  dfPbR = null;
    	  }
    	  else {
    		  sourceStudy = storeState.getSourceStudy(true);
    	  }
    	  // The min-SOP file is looked up by minSOPIUID in the source study; if there is no row,
    	  // no such file is used.
    	  if(dfMinSOP == null) {
			try(
		    	PreparedStatement ps = IMEnv.getDB().prepareStatement("select FNAME from "+IMEnvBase.getEnv("OBJECTTBL")+" where STYIUID=? AND SOPIUID=?");
			) {
				ps.setString(1, sourceStudy);
				ps.setString(2, minSOPIUID);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
					    String fileName  = rs.getString("FNAME");
			    		dfMinSOP = readDicomFile(fileName, sourceStudy);
					}
				}
			}
    	  }
    	  // Only the first PbR row of the source study is used.
    	  if(dfPbR == null) {
			try(
				PreparedStatement ps = IMEnv.getDB().prepareStatement("select FNAME from "+IMEnvBase.getEnv("OBJECTTBL")+" where STYIUID='"+sourceStudy+"' AND SOPCLUID='"+IMEnvBase.getEnv("PBREPORT_SOPCLASS")+"'");
				ResultSet rs = ps.executeQuery();
			) {
				if (rs.next()) {
				    String fileName  = rs.getString("FNAME");
				    dfPbR = readDicomFile(fileName, sourceStudy);
				}
			}
    	  }
    	  // The files reach MultiFileDataExtractor in the order link PbR, PbR, min-SOP, leaving
    	  // out any that are missing.
    	  Vector<DicomFile> v = new Vector<DicomFile>();
    	  if(dfLinkPbR != null) {
    		  v.add(dfLinkPbR);
    	  }
    	  if(dfPbR != null) {
    		  v.add(dfPbR);
    	  }
   		  if(dfMinSOP != null) {
   			  v.add(dfMinSOP);
   		  }
   		  
 		  // RCVDATETIME is left out here and added below from the min-SOP file alone; NUMOFATT is
 		  // left out for non-order studies because createUpdateStudyOnObjectTbl computes it.
 		  HashSet<String> excludeSet = new HashSet<String>();
 		  excludeSet.add("RCVDATETIME");
		  if (!StudyToolbox.isOrder(sourceStudy)) {
	 		  excludeSet.add("NUMOFATT");
		  }
		  Set<String> tableSet = new HashSet<String>();
		  tableSet.add("Dcstudy");
		  Properties prpQ = createQueries(new MultiFileDataExtractor(v.toArray(new DicomFile[0]), storeState), tableSet, excludeSet);

        StringBuilder strSet = new StringBuilder(512);
		// The fragment starts with a comma; updateStudyTable removes it.
		strSet.append(prpQ.getProperty("SetDcstudy"));
			
		// Add rcvdatetime from the min sopi dicom
    	if(dfMinSOP != null) {
    		String rcvDTSet = "";
    		String rcvDateTime = dfMinSOP.getValueForDbName("RCVDATETIME");
    		if(null != rcvDateTime && !"".equals(rcvDateTime)) {
    			// Converted with the 'Dt' type and quoted; an empty or missing value leaves
    			// RCVDATETIME unchanged.
    			rcvDTSet = ",RCVDATETIME='" + IMType.getTypeFor("Dt").convertSQL(rcvDateTime) + "'";
    		}
    		strSet.append(rcvDTSet);
    	}
		
		return strSet;
      }
      
  	/**
  	 * Loads a study object through DicomCache from the DICOM repository and wraps it; any failure
  	 * becomes code 1 without a session.
  	 */
  	public static DicomFile readDicomFile(String fileName, String study) throws RegisterException {
	    try {
			DicomParser parser = DicomCache.getDicomDump(RepositoryHandler.getLocation(Repository.DICOM, study)+"/"+fileName);
			return DicomFile.createDicomFile(parser);
		} catch(Throwable th) {
		    throw new RegisterException(1, m_genLogger, "Error reading DICOM file for study ("+study+"): " +fileName, null);
	    }		
  	}
  	
	/**
	 * Replaces the user "system" with the name from the study's .info/user file. The file is
	 * deleted after a non-empty read, so only the first caller gets the name. An empty file
	 * returns "system" and stays in place.
	 */
	public static String checkAndReadUserFile(String study, String user) {
		if(!"system".equals(user)) {
			return user;
		}
		File userFile = new File(StudyToolbox.getStudyDir(study)+"/.info/user");
		if(!userFile.exists()) {
			return user;
		}
		Syslog.debugLog(LOG_IDENT, "Read "+userFile.getPath());
		String newUser = Helper.readTextFile(userFile.getPath());
		Syslog.debugLog(LOG_IDENT, "User Read :"+newUser);
		if(newUser == null || newUser.length() == 0) {
			return "system";
		}
		userFile.delete();
		return newUser;
	}
	
	/**
	 * Re-registers, directly and as reindex, every object of the studies that link to sourceStudy
	 * (same SRCSTUDY, different STYIUID), so their rows follow the source's changes.
	 */
	static void updateShortcuts(Session session, IMScriptContext taskContext, String sourceStudy, String user) throws SQLException {
		String query = "select o.STYIUID as STUDY,FNAME from "+IMEnvBase.getEnv("STUDYTBL")+" as s, "+IMEnvBase.getEnv("OBJECTTBL")+" as o where SRCSTUDY='"+sourceStudy+"' AND s.STYIUID != SRCSTUDY AND s.STYIUID=o.STYIUID";
		try (
			ResultSet rs = IMEnv.getDB().createStatement().executeQuery(query);
		) {
			while(rs.next()) {
				String study = rs.getString("STUDY");
				String fname = rs.getString("FNAME");
				Syslog.debugLog(LOG_IDENT, "Updating Shortcut: "+study+" / "+fname);
				// This is the nine-argument startDcreg: reindex true, no sender, direct
				// registration and no delta.
				startDcreg(session, taskContext, study, fname, user, true, null, true, null);
			}
		}
	}
	
    /**
     * Same as the full form, without wormhole or store path.
     */
    public static void startDcreg(Session session, IMScriptContext taskContext, String study, String file, String user, boolean isReindex, String receivedFrom, boolean isDirect, boolean isFromObsolete, String delta, boolean isImage, String studyDate) {
        startDcreg(session, taskContext, study, file, user, isReindex, receivedFrom, isDirect, isFromObsolete, delta, isImage, studyDate, false, null);
    }

    /**
     * Same as the full form, without a store path.
     */
    public static void startDcreg(Session session, IMScriptContext taskContext, String study, String file, String user, boolean isReindex, String receivedFrom, boolean isDirect, boolean isFromObsolete, String delta, boolean isImage, String studyDate, boolean wormhole) {
        startDcreg(session, taskContext, study, file, user, isReindex, receivedFrom, isDirect, isFromObsolete, delta, isImage, studyDate, wormhole, null);
    }

    /** Registers the object here (isDirect) or through a Dcreg task; wormhole and the cloud store path go with it. */
    public static void startDcreg(Session session, IMScriptContext taskContext, String study, String file, String user, boolean isReindex, String receivedFrom, boolean isDirect, boolean isFromObsolete, String delta, boolean isImage, String studyDate, boolean wormhole, String dicomStorePath) {
    	// Options are added in the order -W, -g, -r, -o, -H, -u, -D, and the command text built
    	// below ends with them, for example ' -r -H "dev1"'.
    	StringBuffer params = new StringBuffer();
    	if(wormhole) {
			params.append(" -W");
		}
    	if(dicomStorePath != null) {
			params.append(" -g \"").append(dicomStorePath).append("\"");
		}
    	if(isReindex) {
			params.append(" -r");
		}
    	if(isFromObsolete) {
			params.append(" -o");
		}
		if(receivedFrom != null && receivedFrom.length() > 0) {
			params.append(" -H \"").append(receivedFrom).append("\"");
		}
		if(user != null) {
			params.append(" -u \"").append(user).append("\"");
		}
        if(studyDate != null && studyDate.length() > 0) {
            params.append(" -D \"").append(studyDate).append("\"");
        }

		// A "dcreg" reference is taken before registration. It is removed only after a successful
		// direct run; otherwise it stays held while the task is scheduled.
		ReferenceCounter.addReference("OBJECTFILE", study+"/"+file, "dcreg");
		// Direct registration runs here; any non-zero result falls through to scheduling a task,
		// so a failed direct attempt is retried as a task.
		if(isDirect) {
			RegisterDicomFile rdf = null;
			int returnCode = 1;
			try {
				rdf = new RegisterDicomFile(RegistrationDBConnector.instance(), session, taskContext, study, file, receivedFrom, user, isReindex, isFromObsolete, dicomStorePath);
				rdf.setWormhole(wormhole);
				// The notifier is attached only when TabBean.hasLicense(16384) is true.
				if (TabBean.hasLicense(16384))
					rdf.setDcregNotifier(new McsNotifier(taskContext, study));

	            // 0 ends here and releases the reference; a RegisterException with code 0, such as
	            // the obsolete refusal or a started conversion, also counts as done.
	            returnCode = rdf.registerDicomFile();
			} catch (RegisterException ex) {
	        	returnCode = ex.getErrorCode();
	            m_genLogger.syslog(3, "EXCEPTION in runDcreg: "+Helper.throwable2String(ex));
			} catch (Throwable th) {
	        	returnCode = 1;
	            m_genLogger.syslog(3, "EXCEPTION in runDcreg: "+Helper.throwable2String(th));
			}
			if(rdf != null) {
				rdf.cleanup();
			}
			// The instance is cleaned up in every case before the result is checked, so the lock
			// and parser are released even after a failure.
			if(returnCode == 0) {
				ReferenceCounter.removeReference("OBJECTFILE", study+"/"+file, "dcreg");
				return;
			}
		}
		
		// The class prefix comes from CASES and is followed by "DcregImages" or "Dcreg"; file and
		// study are passed with -f and -s.
		String dcreg_command = CASES;
		// The batch class is used only for image objects when BatchDcreg is "yes" in self.rec.
		boolean batchReg = isImage && useBatchImageRegistration;
		if(batchReg) {
			dcreg_command += ".DcregImages";
		} else{
			dcreg_command += ".Dcreg";
		}
		dcreg_command += " -f \""+file+"\" -s \""+ study +"\""+params;
		// Batch tasks are scheduled under the DCREGUPDATESTUDY name with a delay; single-object
		// tasks are scheduled under DCREG with normal timing, normal collapse and the given delta.
		if(batchReg) {
			taskContext.createChildTask("DCREGUPDATESTUDY", dcreg_command, TaskType.JavaClass, new TimeType(TimeType.TimeMode.delay));
		}
		else {
			taskContext.createChildTask("DCREG", dcreg_command, TaskType.JavaClass, new TimeType(TimeType.TimeMode.normal), TaskCollapseType.Normal, delta);
		}
    }

    /**
     * Short form: not from obsolete, not an image and no study date.
     */
    public static void startDcreg(Session session, IMScriptContext taskContext, String study, String file, String user, boolean isReindex, String receivedFrom, boolean isDirect, String delta) {
        startDcreg(session, taskContext, study, file, user, isReindex, receivedFrom, isDirect, false, delta, false, null);
     }
     
    /**
     * Read from the OldUnsolicited setting in self.rec; -1 when it is missing or not a number.
     */
    static int noCachedIfOlderThan = -1;

    /**
     * The task class prefix used by startDcreg, set once in the static block below.
     */
    static private final String CASES;

    static {
        // the task class prefix is the last path element of CASES_HOME
        String cases = IMEnvBase.getEnv("CASES_HOME");
        // Example: a CASES_HOME of "/x/y/cases" gives "cases"; a value without a slash is used as
        // it is.
        int pos = cases.lastIndexOf('/');
        if(pos != -1) {
            cases = cases.substring(pos+1);
        }
        CASES = cases;

        try {
            // Any parse problem, including a non-numeric value, leaves -1.
            noCachedIfOlderThan = Integer.parseInt(IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF")+"/self.rec", "OldUnsolicited", "-1"));
        } catch(Throwable th) {
           noCachedIfOlderThan = -1;
        }
    }

	/**
	 * Decides in startDcreg whether image objects are scheduled as DcregImages tasks.
	 */
	static boolean useBatchImageRegistration = false;
	static {
		// Only the exact value "yes" turns batch registration on; the default is "no".
		useBatchImageRegistration = "yes".equals(IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF")+"/self.rec", "BatchDcreg", "no"));
	}
}
