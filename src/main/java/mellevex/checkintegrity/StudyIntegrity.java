package mellevex.checkintegrity;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.ObjectDB;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.LoginServiceToolbox;
import com.calretro.pacs.toolbox.ServiceContainer;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;
import com.calretro.rmisubstitute.call.singlestudy.OwnerStatusCall;
import com.calretro.rmisubstitute.param.checkintegrity.OwnerStatus;

import mellevex.dotcom.Dotcom;
import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.DicomToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.TaskdKeystoreParam;
import mellevex.util.DirHash;
import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Integrity checker for one study on this device. Fields are serialized for remote calls, except
 * the debug writer. OWNER_STATUS_* values are the legacy ints exchanged with peers.
 */
public class StudyIntegrity implements Serializable {

  private static final long serialVersionUID = 2415501835964561828L;
  public static final int OWNER_STATUS_UNKNOWN = 0;
  public static final int OWNER_STATUS_OWNER = 1;
  public static final int OWNER_STATUS_STAGED = 2;
  public static final int OWNER_STATUS_NONE = 3;

  String m_study;
  Hashtable<String, Integer> m_studyDirRefs;
  Hashtable<String, Integer> m_studyDbRefs;
  HashSet<String> m_objectRefs;
  ErrorList m_errors;
  transient Writer m_debugOutput;
  StoreState m_storestate;
  String m_peer;
  String m_selfID;
  int m_ownerStatus;
  String m_mode;
  TreeSet<String> m_files;

  /**
   * @param String study give us the StudyUid which we should check
   * @param String peer device which is asking this device for check results
   * @return ErrorList of all errors found in the check
   * @description Entrance method to the full integrity check. Error results are
   *              not displayed to any output, but can be processed in the
   *              ErrorList. rmiCheckIntegrity is a static method invoking the
   *              checkintegrity process on this device.
   **/
  static public ErrorList rmiCheckIntegrity(RMIContext context, String study, String peer) {
    // Both the error list and the checker write to discarded StringWriters, so a remote check
    // produces no visible output.
    ErrorList errors = new ErrorList(new StringWriter());
    StudyIntegrity si = new StudyIntegrity(study, errors, new StringWriter(), peer, OWNER_STATUS_UNKNOWN,
        "full");
    try {
      si.check();
      // Errors are handled on this device with the caller's session before the list is returned to
      // the caller.
      if (errors.size() > 0) {
        errors.handleErrors(context.getSession(), new StringWriter());
      }
      return errors;
    } catch (Exception ex) {
      Helper.ERRORLOG("rmiCheckIntegrity", Helper.throwable2String(ex));
      return null;
    }
  }

  /**
   * @param String device the device which will run the rmiCheckIntegrity
   *               method
   * @param String study study to be checked
   * @return ErrorList object calls the rmiCheckIntegrity method on the device
   **/
  static ErrorList callOnPeer(String device, String study)
      throws SQLException, IMException, IOException, ClassNotFoundException, RMIException {
    // The caller's own ID is sent as the peer, so the remote device skips calling back to it.
    Object[] args = { study, DotcomConfig.selfId() };
    return (ErrorList) RMISubstitute.invokeThere(null, device, StudyIntegrity.class, "rmiCheckIntegrity", args);
  }

  /**
   * @param study
   *          represents the Study which we want to check the consistency
   * @param errors
   *          represents the error list object
   * @param debugOutput
   *          this debugOutput is a Writer object for logging the step of the
   *          checking process
   * @param peer
   *          peer device which is asking this device for check results
   * @param ownerStatus
   *          ownership status of the study. The constructor sets up all the member
   *          variables
   **/
  public StudyIntegrity(String study, ErrorList errors, Writer debugOutput, String peer, int ownerStatus,
      String mode) {
    m_study = study;
    m_studyDirRefs = null;
    m_studyDbRefs = null;
    m_errors = errors;
    m_debugOutput = debugOutput;
    m_storestate = new StoreState(m_study);
    m_peer = peer;
    m_ownerStatus = ownerStatus;
    m_mode = mode;
    m_selfID = DotcomConfig.selfId();
    m_files = new TreeSet<String>();
    m_objectRefs = new HashSet<String>();
  }

  /**
   * @param study
   *          represents the Study which we want to check the consistency
   * @param errors
   *          represents the error list object
   * @param peer
   *          peer device which is asking this device for check results
   *          <p>
   *          Creates a checker in partial mode without debug output
   **/
  public StudyIntegrity(String study, ErrorList errors, String peer) {
    m_study = study;
    m_studyDirRefs = null;
    m_studyDbRefs = null;
    m_errors = errors;
    m_debugOutput = null;
    m_storestate = new StoreState(m_study);
    m_peer = peer;
    m_ownerStatus = OWNER_STATUS_UNKNOWN;
    m_mode = "partial";
    m_selfID = DotcomConfig.selfId();
    m_files = new TreeSet<String>();
    m_objectRefs = new HashSet<String>();
  }

  /**
   * @param msg
   *          debug message to be displayed
   *          <p>
   *          DEBUG method is invoked to record checking process, displays
   *          debugging message
   **/
  void DEBUG(String msg) throws IOException {
    // Debug output is optional. A null writer silently drops messages, which the partial-mode
    // constructor relies on.
    if (null != m_debugOutput) {
      m_debugOutput.write(msg);
      m_debugOutput.write("\n");
      // Flushing after each message keeps the log complete if the check throws later.
      m_debugOutput.flush();
    }
  }

  /**
   * @description get the Ownership Status of a study
   * @return status of type int
   **/
  public int getOwnershipStatus() throws IMException, IOException, SQLException {
    // The storestate must be loaded before the directory check and the attribute lookups in
    // calcOwnershipStatus.
    m_storestate.load();
    // false means existence only: no object, reference or device checks run, so answering an
    // ownership query stays cheap.
    if (!checkStudyDirectory(false)) {
      DEBUG("STUDY does not exist on this server");
      // the study does not exist here
      return OWNER_STATUS_NONE;
    } else {
      return calcOwnershipStatus();
    }
  }

  /**
   * @description method calculates the Ownership Status of a study
   * @return status of type int
   **/
  int calcOwnershipStatus() {
    // Without a peer there is nothing to compare the ownership against, so the status stays
    // UNKNOWN.
    if (null == m_peer) {
      // no peer, so status is unknown
      return OWNER_STATUS_UNKNOWN;
    }

    String studyOwner = m_storestate.getAttribute("StudyOwner");
    String ownerDevice = m_storestate.getAttribute("OwnerDevice", "NULL");
    // let's check if the peer is the owner
    if (m_peer.equals(ownerDevice)) {
      return OWNER_STATUS_STAGED;
    }
    // StudyOwner=yes and an OwnerDevice together, or neither one, is contradictory, so no definite
    // status is returned.
    if (!"NULL".equals(ownerDevice) && "yes".equals(studyOwner)) {
      // inconsistency
      return OWNER_STATUS_UNKNOWN;
    }
    if ("NULL".equals(ownerDevice) && !"yes".equals(studyOwner)) {
      // more inconsistency
      return OWNER_STATUS_UNKNOWN;
    }

    // however, we know that the peer is not staged, so
    return OWNER_STATUS_OWNER;
  }

  public void check() throws IOException, SQLException, IMException, ClassNotFoundException, RMIException {
    DEBUG("Check " + m_study + " started. Mode: " + m_mode);
    DEBUG("Peer ID:" + m_peer);
    // Loaded first because every later step reads storestate attributes.
    m_storestate.load();

    // check whether the study directory exists
    if (!checkStudyDirectory(true)) {
      // no directory, no file. There may be a study table entry, still...
      DEBUG("STUDY does not exist on this server");
      // Even without a local directory a full check still asks the neighbours, since the study may
      // live on them. A partial check stops here.
      if ("full".equals(m_mode)) {
        checkStudyOnDotcomDevices();
      }
      return;
    }
    // Runs after checkStudyDirectory(true), which fills m_files and the STUDYDIR references that
    // this method reads.
    checkStudyDatabase();
    checkStudyOnDotcomDevices();
    checkOwnership();
    DEBUG("Check " + m_study + " finished.");
  }

  /**
   * @description method for checking the connection of study and StoreState
   * @study is deleted on storestat, but it has Deleted_D flag on other DB or the
   *        study is not deleted on the storestate and also not deleted on the
   *        other DB
   **/
  void checkStudyDatabase() throws IOException, SQLException, IMException {
    DEBUG("checkStudyDatabase started");

    boolean isDeleted = "Deleted".equals(m_storestate.getAttribute("ProcessMode"));
    boolean isDbOnly = "Database".equals(
        IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/self.rec", "ProcessMode"));
    String dbFolder = null;
    boolean dbDeleted = false;

    try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(
        "select FOLDER, MAINST, Dcstudy_D " + "from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID=?",
        m_study); ResultSet rs = sps.executeQuery();) {
      if (rs.next()) {
        dbDeleted = "yes".equals(rs.getString("Dcstudy_D"));
        dbFolder = rs.getString("FOLDER");
      } else {
        m_errors
            .add(new MissingStudyTableEntryError(m_study, m_objectRefs, m_studyDirRefs.keySet(), m_files.size()));
      }
    }

    // if there are object table entries without a file => error
    TreeSet<String> dbFiles = new TreeSet<String>();
    ObjectDB.mapObjectTable(m_study);
    try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(
        "select FNAME from " + ObjectDB.MAPPEDOBJTABLE + " where STYIUID=?",
        m_study); ResultSet rs = sps.executeQuery();) {
      while (rs.next()) {
        dbFiles.add(rs.getString("FNAME"));
      }
    }
    // Table rows whose file name is not among the files found in the directory are left over as
    // entries without an object file.
    dbFiles.removeAll(m_files);
    if (!dbFiles.isEmpty()) {
      // On a database-only server a non-order study is expected to have table rows without files,
      // so no error is raised.
      if (isDbOnly && !StudyToolbox.isOrder(m_study)) {
        DEBUG("This is a consolidation worklist server, and no studyDB references are needed for studies");
      } else {
        Iterator<String> iter = dbFiles.iterator();
        while (iter.hasNext()) {
          m_errors.add(new OTEntryWithoutObjectFileError(m_study, iter.next()));
        }
      }
    }
    // study DB references
    if (!checkAndLoadStudyDbRefs()) {
      if (isDbOnly) {
        DEBUG("This is a consolidation worklist server, and no studyDB references are needed");
      } else {
        if (!isDeleted) {
          m_errors.add(new NoRefCountFileError("STUDYDB", m_study, null));
          return;
        }
      }
      DEBUG("checkStudyDatabase finished (reference counter file does not exist)");
      return;
    }

    boolean hasDatabaseRef = m_studyDbRefs.containsKey("database");

    DEBUG("isStoreStateDeleted: " + isDeleted + "; isDBDeleted: " + dbDeleted + ";hasDatabaseReference: "
        + hasDatabaseRef);

    // Two rules are checked together here. The storestate and the study table must agree on
    // deletion, and a live study must hold a "database" STUDYDB reference while a deleted one must
    // not. For example, not deleted, not dbDeleted and no database reference still reports a
    // mismatch, because hasDatabaseRef equals isDeleted (both false).
    if ((isDeleted != dbDeleted) || (hasDatabaseRef == isDeleted)) {
      m_errors.add(new DeletedFlagMismatchError(m_study, isDeleted, dbDeleted, hasDatabaseRef));
    }

    // A 'Database' study that is not an order may hold no STUDYDB references at all. Each one
    // found is reported, and the folder, shortcut and referrer checks are skipped.
    if (m_storestate.getAttribute("ProcessMode", "Process").equals("Database")
        && !ArchiveChecker.isOrder(m_study)) {
      if (!m_studyDbRefs.isEmpty()) {
        // the study has references, which it is not allowed to have
        Enumeration<String> e = m_studyDbRefs.keys();
        while (e.hasMoreElements()) {
          String referrer = e.nextElement();
          int multiplicity = m_studyDbRefs.get(referrer).intValue();
          DEBUG("ERROR added: STUDYDB reference" + referrer + " found on 'Database' study " + m_study);
          m_errors.add(new CWLDatabaseReferenceError(m_study, new Reference("STUDYDB", m_study, referrer,
              multiplicity)));
        }
      }
      return;
    }

    // folder
    String stFolder = Helper.URLDecodeUTF8(m_storestate.getAttribute("Folder", ""));
    if (!"".equals(stFolder)) {
      DEBUG("  Study is a copy in folder " + stFolder);
      if (!stFolder.equals(dbFolder)) {
        m_errors.add(new UnhandledIntegrityError(
            "Copy/Shortcut in a folder (" + stFolder + ") has no proper study table entry"));
      }
    } else {
      if (null != dbFolder && !"".equals(dbFolder)) {
        m_errors.add(new UnhandledIntegrityError(
            "Folder name mismatch [storestate: " + stFolder + "; database: " + dbFolder + "]"));
      }
    }

    String sourceStudy = m_storestate.getSourceStudy(false);
    // A source study marks this study as a shortcut. The source must exist and hold a "link_" plus
    // this study's UID reference in its STUDYDB counter.
    if (null != sourceStudy) {
      // this is a shortcut
      String sStudyDir = StudyRepositoryWrapper.getLocation(Repository.DICOM, sourceStudy);
      if (null == sStudyDir) {
        m_errors.add(new UnhandledIntegrityError("Source study " + sourceStudy + " for shortcut does not exist"));
      } else {
        ReferenceCounter dbRef = new ReferenceCounter("STUDYDB", sourceStudy);
        dbRef.load();
        if (!dbRef.containsReferrer("link_" + m_study)) {
          m_errors.add(new ShortcutError(m_study, sourceStudy));
        }
      }
    }

    DEBUG("Check references");
    Enumeration<String> e = m_studyDbRefs.keys();
    while (e.hasMoreElements()) {
      String referrer = e.nextElement();
      int multiplicity = m_studyDbRefs.get(referrer).intValue();
      Reference reference = new Reference("STUDYDB", m_study, referrer, multiplicity);
      DEBUG("REFERRER: " + referrer + " (" + multiplicity + ")");
      if ("database".equals(referrer)) {
        // database reference should exist only zero or one times
        if (multiplicity > 1) {
          DEBUG("ERROR added: more than one 'database' reference");
          m_errors.add(new MultipleDatabaseReferences(m_study, null, reference));
        }
        continue;
      }
      if ("autoretrieve".equals(referrer)) {
        // we should not receive that kind of reference
        m_errors.add(new AutoRetrieveReferenceError(m_study, reference));
        continue;
      }
      // A "link_" referrer names a shortcut of this study. The shortcut must exist, be a shortcut,
      // and point back to this study. A shortcut itself may not be the target of links.
      if (referrer.startsWith("link_")) {
        if (null != sourceStudy) {
          m_errors.add(new UnhandledIntegrityError(
              "Shortcut reference [" + referrer.substring(5) + "] found on a shortcut."));
          continue;
        } else {
          StoreState st = new StoreState(referrer.substring(5));
          if (!st.load()) {
            m_errors.add(new ShortcutReferenceError(m_study, reference, ShortcutReferenceError.ERROR_TYPE.MISSING));
            continue;
          }

          String srcStudy = st.getSourceStudy(false);
          if (srcStudy == null) {
            m_errors.add(
                new ShortcutReferenceError(m_study, reference, ShortcutReferenceError.ERROR_TYPE.NOT_SHORTCUT));
            continue;
          }

          if (!m_study.equals(srcStudy)) {
            m_errors
                .add(new ShortcutReferenceError(m_study, reference, ShortcutReferenceError.ERROR_TYPE.BAD_SHORTCUT));
          }

          continue;
        }
      }
      // Any other referrer must be the study's folder. Even when it matches, the storestate lacks
      // the Folder attribute, since folder studies were handled above.
      DEBUG("   Folder reference");
      if (!referrer.equals(dbFolder)) {
        m_errors.add(new UnknownReferenceError(m_study, null, reference));
        continue;
      }

      m_errors.add(new UnhandledIntegrityError(
          "Folder entry in study table without Folder attribute in storestate.rec"));
    }

    DEBUG("checkStudyDatabase finished");
  }

  /**
   * @param isFullCheck
   *          when false, only check whether the study directory exists
   **/
  boolean checkStudyDirectory(boolean isFullCheck) throws IOException, SQLException, IMException {
    DEBUG("checkStudyDirectory started");

    // A null location means the repository knows no directory for the study.
    String sStudyDir = StudyRepositoryWrapper.getLocation(Repository.DICOM, m_study);
    if (null == sStudyDir) {
      DEBUG("No study directory exists (I)");
      StudyDirEmptyError.check(m_debugOutput, m_study, m_errors);
      return false;
    }
    File studyDir = new File(sStudyDir);
    if (studyDir.exists()) {
      DEBUG("Study directory exists in repository");
      if (isFullCheck) {
        checkStudyDirectory(studyDir); // check each file in the study
                                       // directory
      }
    } else {
      // The directory is missing from the repository, but a copy in the plain or hashed data area
      // is still reported as an inconsistency, and the study counts as existing.
      if (new File(IMEnvBase.getEnv("DICOM_DATA") + "/" + m_study).exists()) {
        m_errors.add(new UnhandledIntegrityError("Study directory exists " + "in DICOM_DATA"));
      } else if (new File(IMEnvBase.getEnv("HASHED_DICOM_DATA") + "/" + DirHash.getHashed(m_study)).exists()) {
        m_errors.add(new UnhandledIntegrityError("Study directory exists " + "in HASHED_DICOM_DATA"));
      } else {
        DEBUG("No study directory exists");
        StudyDirEmptyError.check(m_debugOutput, m_study, m_errors);
        return false;
      }
    }
    return true;
  }

  void checkAndLoadStudyDirRefs() throws IOException {
    DEBUG("Check if STUDYDIR references have already been loaded");
    // The references are loaded once and cached. Later steps remove entries from this copy, so a
    // reload would bring removed entries back.
    if (null == m_studyDirRefs) {
      DEBUG("Load STUDYDIR references");
      ReferenceCounter studyDirRef = new ReferenceCounter("STUDYDIR", m_study);
      studyDirRef.load();
      m_studyDirRefs = studyDirRef.copyReferrers();
    }
  }

  boolean checkAndLoadStudyDbRefs() throws IOException {
    DEBUG("Check if STUDYDB references have already been loaded");
    if (null == m_studyDbRefs) {
      DEBUG("Load STUDYDB references");
      ReferenceCounter studyDbRef = new ReferenceCounter("STUDYDB", m_study);
      studyDbRef.load();
      m_studyDbRefs = studyDbRef.copyReferrers();
    }
    // Returns false both when the counter has no referrers and when it could not supply any.
    return !m_studyDbRefs.isEmpty();
  }

  // check study's integrity on THIS device
  /**
   * @param studyDir
   *          study dir for the study which will be checked
   *          <p>
   *          Checks the objects, the STUDYDIR references and the device
   *          references of the study on this device
   **/
  void checkStudyDirectory(File studyDir) throws IOException, SQLException, IMException {
    DEBUG("Check study directory integrity");
    checkAndLoadStudyDirRefs();
    if (m_studyDirRefs.isEmpty()) {
      m_errors.add(new StudyDirReferenceEmpty(m_study, studyDir));
    }

    String[] files = Helper.getDirectoryContentAsStringArray(studyDir.getAbsolutePath());

    DotcomDevice selfDevice = DotcomConfig.selfDevice();
    Set<String> childRefDevices = new HashSet<String>(); // Child_ devices which
    // are Dotcom devices
    Set<String> stagedDevices = m_storestate.getStagedDevices();
    // Each staged device must be a known dotcom device that is a direct child or parent. Only then
    // is it expected to have a child_ reference in STUDYDIR.
    for (Iterator<String> i = stagedDevices.iterator(); i.hasNext();) {
      String device = i.next();
      DotcomDevice dotcomDevice = DotcomConfig.getConfig().getDevice(device);
      if (null == dotcomDevice) {
        // not a dotcom device (staged device)
        m_errors.add(new DeviceReferenceError(m_study, device, 0, 1));
      } else if (!selfDevice.isChild(device) && !selfDevice.isParent(device)) {
        // dotcom device not on the route (staged device)
        m_errors.add(new DeviceReferenceError(m_study, device, 1, 1));
      } else {
        childRefDevices.add(device);
      }
    }
    String ownerDevice = m_storestate.getAttribute("OwnerDevice", "NULL");

    // "NULL" is the default meaning no owner device is recorded. The owner is then checked with
    // the same route rules as staged devices.
    if (!"NULL".equals(ownerDevice)) {
      // Check if the owner device is a dotcom device
      DotcomDevice dotcomDevice = DotcomConfig.getConfig().getDevice(ownerDevice);
      if (null == dotcomDevice) {
        // not a dotcom device (owner device)
        m_errors.add(new DeviceReferenceError(m_study, ownerDevice, 0, 0));
      } else if (!selfDevice.isChild(ownerDevice) && !selfDevice.isParent(ownerDevice)) {
        // dotcom device not on the route (owner device)
        m_errors.add(new DeviceReferenceError(m_study, ownerDevice, 1, 0));
      } else if (dotcomDevice.isDbOnly()) {
        // consolidation worklist servers cannot own studies, except orders
        if (!ArchiveChecker.isOrder(m_study) && !selfDevice.isChild(ownerDevice)) {
          m_errors.add(new DeviceReferenceError(m_study, ownerDevice, 3, 0));
        }
      } else {
        childRefDevices.add(ownerDevice);
      }
    }

    // archive server
    String archiveServer = m_storestate.getArchiveServer();
    if ((null != archiveServer) && !"@TOP".equals(archiveServer)) {
      if (DotcomConfig.getConfig().isDbOnlyServerOnRouteTo(archiveServer)) {
        m_errors.add(new UnhandledIntegrityError("Archive Server set for " + m_study
            + " is on a different HUB: " + archiveServer));
      }
    }

    // parent server
    if (DotcomConfig.isParentDbOnly() && !stagedDevices.contains(selfDevice.getParent())) {
      if (!ArchiveChecker.isOrder(m_study)) {
        m_errors.add(new DeviceReferenceError(m_study, selfDevice.getParent(), 4, 1));
      }
    }

    // who is the closest study top device before self devices
    String studyTop = m_storestate.getNextToStudyTop(selfDevice);
    // The device closest to the study top may legitimately lack a child reference, so it is
    // dropped from the expected set before the missing-reference report below.
    if (null != studyTop) {
      // if it is a reference in STUDYDIR, we will not generate error
      childRefDevices.remove(studyTop);
    }

    // loop through all objects
    if (files == null) {
      DEBUG("ERROR added: studyDir is not a Directory or an IO Error " + "occurred");
      m_errors.add(new UnhandledIntegrityError(studyDir.getPath() + " is not a directory"));
      return;
    } else {
      boolean isDirEmpty = true;
      for (int i = 0; i < files.length; ++i) {
        // Names starting with '.' are neither checked nor counted against the "file" reference.
        if (!files[i].startsWith(".")) { // skip hidden files
          m_files.add(files[i]);
          isDirEmpty = false;
          DEBUG("Check object: " + files[i]);
          ObjectIntegrity objIntegrity = new ObjectIntegrity(this, files[i], m_errors, m_debugOutput);
          objIntegrity.check();
        }
      }
      // The "file" referrer counts the object files in the directory. It must equal the number of
      // non-hidden names collected in m_files, and a missing entry counts as 0. For example, three
      // objects with file=2 reports a mismatch.
      if (m_studyDirRefs.getOrDefault("file", 0).intValue() != m_files.size()) {
        m_errors.add(new StudyDirRefCountFileCountMismatch(m_study));
      }
      // The "file" count is removed once compared, so the referrer loops below only see references
      // that still need a meaning.
      m_studyDirRefs.remove("file");

      // check ProcessMode
      if (m_storestate.getAttribute("ProcessMode", "Process").equals("Database")) {
        // there should be no object directory
        if (!isDirEmpty) {
          DEBUG("ERROR added: studyDir is not empty");
          m_errors.add(new UnhandledIntegrityError(studyDir.getPath() + " is not empty for 'Database'"));
        }

        // cross check with the SQL tables
        ObjectDB.mapObjectTable(m_study);
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(
            "select FNAME from " + ObjectDB.MAPPEDOBJTABLE + " where STYIUID=?",
            m_study); ResultSet rs_dcobject = sps.executeQuery();) {
          // Each object row consumes its device-prefixed FNAME reference. Whatever is left in
          // m_studyDirRefs after the three table scans is reported as a reference without a table
          // entry.
          while (rs_dcobject.next()) {
            // we found an object belonging to this study
            Integer refs = m_studyDirRefs
                .remove(ownerDevice + "_FNAME_" + rs_dcobject.getString("FNAME"));
            if (null == refs) {
              DEBUG("INFO: FNAME: " + rs_dcobject.getString("FNAME")
                  + " exists in sql tables, but has no entry in the studyDirRefs (valid since v8)");
            } else {
              DEBUG("ERROR added: FNAME: " + rs_dcobject.getString("FNAME")
                  + " having an old style reference in studyDirRefs");
              m_errors.add(new UnhandledIntegrityError("FNAME: " + rs_dcobject.getString("FNAME")
                  + " has a reference in studyDirRefs (legacy study?)"));
            }
          }
        }

        // dc_study
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(
            "SELECT FOLDER FROM " + IMEnvBase.getEnv("STUDYTBL") + " WHERE STYIUID=?",
            m_study); ResultSet rs_dcstudy = sps.executeQuery();) {
          while (rs_dcstudy.next()) {
            Integer refs = m_studyDirRefs
                .remove(ownerDevice + "_FOLDER_" + rs_dcstudy.getString("FOLDER"));
            if (null == refs) {
              DEBUG("ERROR added, FOLDER: " + rs_dcstudy.getString("FOLDER")
                  + " exists in sql tables, but has no entry in the studyDirRefs");
              m_errors.add(new UnhandledIntegrityError("FOLDER: " + rs_dcstudy.getString("FOLDER")
                  + " exists in sql tables, but has no entry in the studyDirRefs"));
            }
            DEBUG("No errors for " + rs_dcstudy.getString("FOLDER"));
          }
        }

        // dc_report
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(
            "SELECT SOPIUID FROM " + IMEnvBase.getEnv("REPORTTBL") + " WHERE SRCSTUDY=?",
            m_study); ResultSet rs_dcreport = sps.executeQuery();) {
          while (rs_dcreport.next()) {
            Integer refs = m_studyDirRefs
                .remove(ownerDevice + "_SOPIUID_" + rs_dcreport.getString("SOPIUID"));
            // A report row may be referenced either by SOPIUID or by the PBRIUID form, so both
            // keys are tried before the row is reported as unreferenced.
            if (null == refs) {
              refs = m_studyDirRefs
                  .remove(ownerDevice + "_PBRIUID_" + rs_dcreport.getString("SOPIUID"));
            }
            if (null == refs) {
              DEBUG("ERROR added, SOPIUID: " + rs_dcreport.getString("SOPIUID")
                  + " exists in sql tables, but has no entry in the studyDirRefs");
              m_errors.add(new UnhandledIntegrityError("SOPIUID: " + rs_dcreport.getString("SOPIUID")
                  + " exists in sql tables, but has no entry in the studyDirRefs"));
            }
          }
        }

        // no references are allowed
        Enumeration<String> e = m_studyDirRefs.keys();
        while (e.hasMoreElements()) {
          String referrer = e.nextElement();
          int multiplicity = m_studyDirRefs.get(referrer).intValue();
          DEBUG("REFERRER: " + referrer + " (" + multiplicity + ")");
          Reference reference = new Reference("STUDYDIR", m_study, referrer, multiplicity);

          // On a device without an object table, a leftover FNAME reference gets its own error
          // type instead of the generic one.
          if (DotcomConfig.selfDevice().isNoObjectTable()
              && referrer.startsWith(ownerDevice + "_FNAME_")) {
            DEBUG("  Creating CWLStudyDirReferenceError for " + referrer);
            m_errors.add(new CWLStudyDirReferenceError(m_study, ownerDevice, reference));
          } else {
            if (referrer.startsWith(ownerDevice + "_FNAME_")
                || referrer.startsWith(ownerDevice + "_FOLDER_")
                || referrer.startsWith(ownerDevice + "_SOPIUID_")) {
              m_errors.add(new UnhandledIntegrityError("Reference without database table entry: "
                  + reference.toString()));
            } else if (referrer.startsWith(ownerDevice + "_PBRIUID_")) {
              // reference has no dc_report entry
              m_errors.add(new UnhandledIntegrityError("Legacy PBRIUID reference "
                  + "without report table entry: " + reference.toString()));
            } else if (referrer.startsWith("FNAME_")
                || referrer.startsWith("FOLDER_")
                || referrer.startsWith("PBRIUID_")) {
              // old style referrers do not have a device prefix
              m_errors.add(new UnhandledIntegrityError("Reference (old style) without"
                  + " database table entry: " + reference.toString()));
            } else if (referrer.startsWith("child_")) {
              // 'Database' study with child references
              m_errors.add(new ChildReferenceError(m_study, reference, 5));
            } else {
              // unhandled
              m_errors.add(new UnknownReferenceError(m_study, null, reference));
            }
          }
        }
      } // end "processMode=Database"
      else { // process mode is not set to Database
        DEBUG("Check non file or unhandled references");
        // check all remaining references
        Enumeration<String> e = m_studyDirRefs.keys();
        while (e.hasMoreElements()) {
          String referrer = e.nextElement();
          int multiplicity = m_studyDirRefs.get(referrer).intValue();
          DEBUG("REFERRER: " + referrer + " (" + multiplicity + ")");

          Reference reference = new Reference("STUDYDIR", m_study, referrer, multiplicity);

          // Get-type references belong to pending tasks, so their presence is reported as needing
          // tasks.
          if ("archive_get".equals(referrer)
              || (referrer.startsWith("archive_") && referrer.endsWith("_get"))) {
            // requires tasks
            DEBUG("ERROR added: archive_get referenece " + "requires task(s)");
            m_errors.add(new ArchiveGetReferenceError(m_study, reference));
          } else if (referrer.startsWith("qr_") && referrer.endsWith("_get")) {
            DEBUG("ERROR added: " + referrer + " reference requires " + "task");
            m_errors.add(new QrGetReferenceError(m_study, reference));
          } else if ("storescp_reg".equals(referrer)) {
            DEBUG("ERROR added: storescp_reg reference requires task");
            // requires tasks
            m_errors.add(new StorescpRegReferenceError(m_study, null, reference));
          } else if (referrer.startsWith("child_")) {
            // Child references
            String referredDevice = referrer.substring(6);
            DEBUG("Device in child reference: " + referredDevice);
            // check whether this device is a dotcom device
            DotcomDevice dotcomDevice = DotcomConfig.getConfig().getDevice(referredDevice);
            if (null == dotcomDevice) {
              DEBUG("Device in child reference: " + referredDevice + " IS NOT A DOTCOM DEVICE");
              // not a dotcom device
              m_errors.add(new ChildReferenceError(m_study, reference, 0));
            } else if (!selfDevice.isChild(referredDevice) && !selfDevice.isParent(referredDevice)) {
              // is not a child of this device
              m_errors.add(new ChildReferenceError(m_study, reference, 1));
            } else if (dotcomDevice.isDbOnly()) {
              // child reference to a consolidation worklist server
              m_errors.add(new ChildReferenceError(m_study, reference, 4));
              // Removing the device here keeps the missing-reference pass below from reporting it
              // a second time.
              childRefDevices.remove(referredDevice); // not important any more
            } else if (referredDevice.equals(studyTop)) {
              m_errors.add(new ChildReferenceError(m_study, reference, 3));
              // cwl is wrongly configured
            } else if (childRefDevices.contains(referredDevice)) {
              // is a staged device or an owner device
              // no problem except if this is a CWL server and:
              if (selfDevice.isDbOnly() && !ArchiveChecker.isOrder(m_study)) {
                m_errors.add(new ChildReferenceError(m_study, reference, 5));
              }
              // A matched child reference satisfies the expectation for this device, so it must
              // not be reported as missing afterwards.
              childRefDevices.remove(referredDevice); // not important any more
            } else {
              // referred device is neither staged nor the owner
              m_errors.add(new ChildReferenceError(m_study, reference, 2));
            }
          } else {
            // unhandled
            DEBUG("ERROR added: unhandled STUDYDIR reference");
            m_errors.add(new UnknownReferenceError("Unknown STUDYDIR reference " + referrer + " ["
                + multiplicity + "] on " + m_study, null, reference));
          }
        }
      }
    }
    // Devices still in this set were staged or owner devices on the route, but no child_ reference
    // matched them, so each one is a missing child reference.
    if (!childRefDevices.isEmpty()) {
      for (Iterator<String> i = childRefDevices.iterator(); i.hasNext();) {
        String device = i.next();
        // no missing child reference is reported on a CWL server for non-order
        // studies, nor for CWL devices
        if ((!selfDevice.isDbOnly() || ArchiveChecker.isOrder(m_study))
            && !DotcomConfig.getConfig().getDevice(device).isDbOnly()) {
          m_errors.add(new ChildReferenceError(m_study,
              new Reference("STUDYDIR", m_study, "child_" + device, 1), 6));
        }
      }
    }
    String forwardDevices = m_storestate.getAttribute("ForwardDevices");
    if (null != forwardDevices) {
      // ForwardDevices is a whitespace-separated list of device IDs. Unknown devices are ignored,
      // and forwarding to a database-only device is reported.
      StringTokenizer st = new StringTokenizer(forwardDevices);
      while (st.hasMoreTokens()) {
        String dev = st.nextToken();
        DotcomDevice dotcomDev = DotcomConfig.getConfig().getDevice(dev);
        if (null != dotcomDev) {
          if (dotcomDev.isDbOnly()) {
            DEBUG("Add Forward Device reference to " + dev + " error");
            // forwarded to a consolidation worklist server
            m_errors.add(new DeviceReferenceError(m_study, dev, 3, 2));
          }
        }
      }
    }
    DEBUG("Check study directory integrity finished");
  }

  /**
   * @description method check the study on other relevant devices
   **/
  void checkStudyOnDotcomDevices() throws IOException, SQLException, IMException, ClassNotFoundException,
      RMIException {
    Set<String> stagedDevices = m_storestate.getStagedDevices();
    String ownerDevice = m_storestate.getAttribute("OwnerDevice", "NULL");
    DEBUG("Staged Devices in checkStudyOnDotcomDevices(): " + stagedDevices.size());
    DotcomDevice selfDevice = DotcomConfig.selfDevice();
    Vector<String> dotcomDevices = new Vector<String>();
    // Only direct neighbours are asked: every child, plus the parent if there is one.
    dotcomDevices.addAll(Arrays.asList(selfDevice.getChildren()));
    if (null != selfDevice.getParent()) {
      dotcomDevices.add(selfDevice.getParent());
    }
    for (Iterator<String> i = dotcomDevices.iterator(); i.hasNext();) {
      String device = i.next();
      // The peer that asked for this check is skipped, so two devices do not call each other back
      // and forth.
      if (device.equals(m_peer)) {
        continue;
      }
      DEBUG("Staged Devices: " + stagedDevices.size());
      for (Iterator<String> sdi = stagedDevices.iterator(); sdi.hasNext();) {
        String sd = sdi.next();
        DEBUG("   " + sd + " <-> " + device + " :: " + sd.equals(device));
      }
      // The status this device expects the neighbour to report: owner device, staged device, or
      // otherwise none.
      int ownerStatus = StudyIntegrity.OWNER_STATUS_NONE;
      if (device.equals(ownerDevice)) {
        DEBUG("Device " + device + " is the OwnerDevice");
        ownerStatus = StudyIntegrity.OWNER_STATUS_OWNER;
      } else if (stagedDevices.contains(device)) {
        DEBUG("Device " + device + " is a StagedDevice");
        ownerStatus = StudyIntegrity.OWNER_STATUS_STAGED;
      }
      // Partial mode only compares ownership status. Full mode runs the complete check remotely
      // and merges its errors.
      if ("partial".equals(m_mode)) {
        DEBUG("Check ownership on " + device + " for " + ownerStatus2String(ownerStatus));
        checkOwnershipOnDevice(device, ownerStatus);
      } else {
        DEBUG("Check study and study ownership on " + device + " for " + ownerStatus2String(ownerStatus));
        checkStudyOnDevice(device, ownerStatus);
      }
    }
  }

  /**
   * @param RMIContext
   *          context Display Study Ownership
   * @return Owner status obtain owner/Staged devices related to particular study
   *         uid
   **/
  static public OwnerStatusCall.Result getOwnerStatus(RMIContext context, String study) throws SQLException {
    OwnerStatusCall.Result result = new OwnerStatusCall.Result();
    String callerDevice = context.getCallerDevice();

    // The null study is only logged and recorded in the message. Processing continues.
    if (study == null) {
      Helper.ERRORLOG("checkintegrity",
          "getOwnerStatus() was called with null study from " + callerDevice);
      result.setMessage("getOwnerStatus() was called with null study from " + callerDevice);
    }

    DeviceType dt = DicomToolbox.getType(callerDevice);

    // Only a direct parent or child may ask for ownership status. Any other caller gets a result
    // without a status.
    if (!EnumSet.of(DeviceType.PARENT, DeviceType.CHILD).contains(dt)) {
      Helper.ERRORLOG("checkintegrity",
          "Unexpected 'getOwnerStatus()' request received from " + callerDevice + " for " + study);
      result.setMessage("getOwnerStatus() request received" + " from unexpected device " + callerDevice);
      return result;
    }

    StringWriter debug = new StringWriter();
    ErrorList errors = new ErrorList(debug);
    StudyIntegrity integrityChecker = new StudyIntegrity(study, errors, debug, callerDevice,
        StudyIntegrity.OWNER_STATUS_UNKNOWN, "partial");

    try {
      // The legacy int status is converted to the call's enum form.
      result.setStatus(OwnerStatus.fromLegacy(integrityChecker.getOwnershipStatus()));
      if (errors.size() != 0) {
        result.setMessage(errors.toString());
      }
    } catch (IMException | java.io.IOException e) {
      result.setMessage("Exception caught:" + Helper.throwable2String(e));
    }

    return result;
  }

  void checkOwnershipOnDevice(String device, int ownerStatus)
      throws IOException, SQLException, IMException, ClassNotFoundException, RMIException {
    // Ownership-only queries belong to partial mode. Full mode uses checkStudyOnDevice instead.
    if (!"partial".equals(m_mode)) {
      throw new IMException("checkOwnershipOnDevice() has been called " + "in non partial mode");
    }

    // request owner status from the peer
    OwnerStatusCall.Result result = null;
    try {
      // The remote call runs in a session opened with the task keystore credentials, not the
      // caller's session.
      UserManagerFacade userManager = ServiceContainer.getUserManager();
      Session session = userManager.sessionSignatureCheck(
          LoginServiceToolbox.loginService(userManager, new TaskdKeystoreParam(), null));
      DEBUG("Getting study ownership status from " + device);
      result = RMISubstitute.invokeThere(RMISubstitute.createContext(session), device,
          new OwnerStatusCall(m_study));
    } catch (Throwable th) {
      DEBUG("Getting Study Owner status from " + device + " failed: " + Helper.throwable2String(th));
    }

    if (result == null) {
      throw new IMException("Error getting study ownership information from " + device);
    } else {
      DEBUG("Peer returned status " + result.getStatus() + "; error :" + result.getMessage());
    }

    // A result with no status means the peer could not determine it. Its message is passed on in
    // the exception.
    if (result.getStatus() == null) {
      throw new IMException("Error getting study ownership information from " + device + " ( "
          + result.getMessage() + ")");
    }

    // The peer's status is compared with what this device expects for that peer. For example, a
    // peer that is our OwnerDevice should answer OWNER.
    if (result.getStatus().getLegacyValue() == ownerStatus) {
      DEBUG("Study ownership consistency between current device " + "and " + device + " is OK");
      return;
    }

    m_errors.add(
        new OwnershipConsistencyError(m_study, device, result.getStatus().getLegacyValue(), ownerStatus));
  }

  void checkStudyOnDevice(String device, int ownerStatus)
      throws IOException, SQLException, IMException, RMIException {
    StringWriter out = new StringWriter();

    if (!"full".equals(m_mode)) {
      throw new IMException("checkStudyOnDevice() has been called in non full mode");
    }

    // ask the status of the study on this device
    ErrorList peerErrors = null;
    try {
      peerErrors = callOnPeer(device, m_study);
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    // rmiCheckIntegrity on the peer returns null when its check threw, and that becomes an
    // exception here.
    if (peerErrors == null) {
      throw new IMException("callOnPeer(" + device + "," + m_study + ") returned null");
    }
    DEBUG("BEGIN RESULT of checking study on " + device);
    DEBUG("===================================");
    // The peer output goes to a local writer, not to the debug output.
    peerErrors.printAll(out);
    DEBUG("===================================");
    DEBUG("END RESULT of checking study on " + device);
    // Peer errors are merged into this device's list, so one list covers the whole route.
    m_errors.addAll(peerErrors);
  }

  /**
   * StudyOwner=yes and OwnerDevice are mutually exclusive, and exactly one must be set.
   */
  void checkOwnership() throws IOException, SQLException {
    if ("yes".equals(m_storestate.getAttribute("StudyOwner"))) {
      if (!"NULL".equals(m_storestate.getAttribute("OwnerDevice", "NULL"))) {
        m_errors.add(new StorestateOwnerInconsistency(m_study, StorestateOwnerInconsistency.TYPE.BOTH));
      }
    } else {
      if ("NULL".equals(m_storestate.getAttribute("OwnerDevice", "NULL"))) {
        m_errors.add(new StorestateOwnerInconsistency(m_study, StorestateOwnerInconsistency.TYPE.NONE));
      }
    }
    // A 'Database' study can never own itself. The ownership comparison with the peer applies only
    // to other process modes.
    if (m_storestate.getAttribute("ProcessMode", "Process").equalsIgnoreCase("Database")) {
      if ("yes".equals(m_storestate.getAttribute("StudyOwner"))) {
        m_errors.add(new UnhandledIntegrityError("When Processmode is 'Database', "
            + "the StudyOwner attribute cannot be 'yes'" + ", for study " + m_study));
      }
    } else {
      // do not display this 'error' if the ProcessMode is 'Database'
      if (null == m_peer) {
        // ownership has not been checked
      } else if (OWNER_STATUS_UNKNOWN == m_ownerStatus) {
        // peer is unknown, so we cannot check
      } else {
        // we would like to check the ownership consistency
        // between this device and the peer
        int ownerStatusForPeer = calcOwnershipStatus();
        if (ownerStatusForPeer != m_ownerStatus) {
          m_errors.add(new UnhandledIntegrityError("Ownership Mismatch: " + ownerStatus2String(m_ownerStatus)
              + " <==> " + ownerStatus2String(ownerStatusForPeer)));
        }
      }
    }
  }

  /**
   * Unrecognised strings, including null, map to UNKNOWN.
   */
  public static int string2OwnerStatus(String string) {
    if ("OWNER".equals(string)) {
      return StudyIntegrity.OWNER_STATUS_OWNER;
    } else if ("STAGED".equals(string)) {
      return StudyIntegrity.OWNER_STATUS_STAGED;
    } else if ("NONE".equals(string)) {
      return StudyIntegrity.OWNER_STATUS_NONE;
    } else {
      return StudyIntegrity.OWNER_STATUS_UNKNOWN;
    }
  }

  /**
   * Any value other than the three known states prints as UNKNOWN.
   */
  public static String ownerStatus2String(int ownerStatus) {
    if (ownerStatus == StudyIntegrity.OWNER_STATUS_OWNER) {
      return "OWNER";
    } else if (ownerStatus == StudyIntegrity.OWNER_STATUS_STAGED) {
      return "STAGED";
    } else if (ownerStatus == StudyIntegrity.OWNER_STATUS_NONE) {
      return "NONE";
    } else {
      return "UNKNOWN";
    }
  }

  public static String getHttpPage(String device, String page, String params)
      throws SQLException, IOException, IMException {
    Properties requestHeaders = new Properties();
    String result = Dotcom.getHttpPage(device, page, params, requestHeaders, null);
    // A null page is turned into an exception, so callers never receive null.
    if (null == result) {
      throw new IMException("HTTP page could not be retrieved from " + device);
    }
    return result;
  }
}
