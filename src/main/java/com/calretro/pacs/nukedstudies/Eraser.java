/*
 * Finds and removes everything the system keeps for one study UID, and offers a command line that
 * runs these checks and erasures across devices. Each Eraser instance serves a single study, and
 * its StringBuilder collects a comma-separated record of what was removed, which erase sends as a
 * log event at the end. The static rmi entry points build one Eraser per study and call check or
 * erase. check only reads the task queue, the study table, the store state and related-study
 * files. erase can release references first, then deletes directories, reference files, repository
 * resources, database rows and temporary flag files. The main method parses a command, logs in,
 * hands the study list to EraseInfoCollector or StudyEraser and prints their per-device results.
 */
package com.calretro.pacs.nukedstudies;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.toolbox.ClassesKeystoreParam;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.LoginServiceToolbox;
import com.calretro.rmisubstitute.call.datacollector.EraseInfoCollector;
import com.calretro.rmisubstitute.call.datacollector.StudyEraser;
import com.calretro.rmisubstitute.param.RmiEraseInfo;

import mellevex.dicom.DicomCache;
import mellevex.dicom.DicomItem;
import mellevex.dicom.DicomParser;
import mellevex.dicom.DicomSequence;
import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.AttachmentManager;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.util.DirHash;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;

import java.io.IOException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Helper functions for checking and removing the information of a 'nuked' study.
 *
 * Works on the study UID: files, reference counts, database records, tasks
 * and temporary flags belonging to the study are looked up and removed.
 */
public class Eraser {
  /**
   * Study UID that every lookup and deletion is keyed on; set once by the constructor.
   */
  String study;
  /**
   * Accumulates ",label" or ",label:count" entries through appendResult; erase logs it as an event
   * only when non-empty, otherwise it writes a single info line.
   */
  StringBuilder sb;
  /**
   * Database names of the reference-count table and its type and id columns, resolved once in the
   * constructor and concatenated into the SQL of deleteRefFromDB and releaseRefs.
   */
  String refCountTbl;
  String fldRCTY;
  String fldRCID;
  /**
   * Set only in erase from the Connector; it stays null for check and quickDelete, which is why
   * release tests it before deleting tasks.
   */
  TaskdFacade taskd;

  /**
   * Checks the given studies.
   */
  static public HashMap<String, RmiEraseInfo> rmiCollectEraseInfo(Collection<String> studies) throws IMException, SQLException, IOException {
    // Maps each study UID to its RmiEraseInfo; a UID given twice is checked twice and its later
    // result overwrites the earlier one. Any exception from check aborts the whole call, so no
    // partial map is returned.
    HashMap<String, RmiEraseInfo> result = new HashMap<>();
    for (String study : studies) {
      Eraser eraser = new Eraser(study);
      result.put(study, eraser.check());
    }
    return result;
  }

  /**
   * Erases the given studies.
   */
  static public HashMap<String, Boolean> rmiEraseStudies(Session session, Map< String, Collection<String>> studies, boolean tryRelease) {
    HashMap<String, Boolean> result = new HashMap<>();
    for (Map.Entry<String, Collection<String>> entry : studies.entrySet()) {
      // A null device list means the study is erased everywhere. A non-null list erases it here
      // only when it contains DotcomConfig.selfId(), so {"S": ["devA"]} on a device whose id is
      // devB is skipped and S is absent from the result.
      if (entry.getValue() != null && !entry.getValue().contains(DotcomConfig.selfId())) {
        continue;
      }
      String study = entry.getKey();
      Eraser eraser = new Eraser(study);
      // erase catches its own checked failures and returns false, so one failing study does not
      // stop the loop.
      result.put(study, eraser.erase(session, tryRelease));
    }
    return result;
  }

  /**
   * Only resolves table and column names; nothing on the system is read or changed until a method
   * is called.
   */
  public Eraser(String study) {
    this.study = study;
    sb = new StringBuilder(1024);
    refCountTbl = TableEnum.REFCOUNTTBL.getTableSQLName();
    fldRCTY = IMBaseFieldManagerImpl.staticGetDbName("RCTY");
    fldRCID = IMBaseFieldManagerImpl.staticGetDbName("RCID");
  }

  /** Deletes the study's tasks and releases all references to this study,
   *  then waits up to a second for the task queue to drain.
   *
   * @throws IMException
   * @throws SQLException
   */
  private void release() throws IMException, SQLException {
    // Tasks are dropped first; their count is recorded under "Tasks" only when positive.
    if (taskd != null) {
      appendResult("Tasks", taskd.deleteTasksForStudy(study));
    }
    appendResult("RefSTUDYDB", releaseRef("STUDYDB", study));
    // The LIKE patterns use '@' as escape, so "@_" is a literal underscore. For study 1.2.3 this
    // releases STORESCPREG ids such as 1.2.3_x and OBJECTFILE ids such as 1.2.3/x, while 1.2.30
    // matches neither pattern.
    appendResult("RefSTORESCPREG", releaseRefs("STORESCPREG", study + "@_%", '@'));
    appendResult("RefOBJECTFILE", releaseRefs("OBJECTFILE", study + "/%", '@'));
    appendResult("RefSTUDYDIR", releaseRef("STUDYDIR", study));

    // Polls the task queue on a single worker. invokeAll returns after at most one second and
    // cancels the poller if tasks remain. Any SQLException from getTaskCount stays inside the
    // discarded Future, so the wait itself never makes release fail.
    ExecutorService threadPool = Executors.newFixedThreadPool(1);
    try {
      List<Callable<Boolean>> threads = new LinkedList<>();
      threads.add(new Callable<Boolean>() {
        @Override
        public Boolean call() throws Exception {
          while (getTaskCount() > 0) {
            Thread.sleep(50);
          }
          return Boolean.TRUE;
        }
      });
      // An interrupt while waiting is swallowed, and the pool is still shut down in the finally
      // block.
      threadPool.invokeAll(threads, 1, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      // ignored
    } finally {
      threadPool.shutdown();
    }
  }

  /** Removes the file references.
   *
   * @throws java.io.IOException
   */
  private void removeFileReferences(boolean skipStudyDir) throws IOException {
    // Reference files live under REFCOUNT_VAR, one subdirectory per type. Each is tried in two
    // layouts: directly by study UID (labelled Legacy) and under the DirHash hashed path (labelled
    // FileRef).
    Path refCountVar = Paths.get(IMEnvBase.getEnv("REFCOUNT_VAR"));
    Path refStudydb = refCountVar.resolve("STUDYDB");
    Path refStudydir = refCountVar.resolve("STUDYDIR");
    Path refObjectfile = refCountVar.resolve("OBJECTFILE");

    // resolveWithin throws IOException when the study UID would resolve outside or onto the base
    // directory, which aborts the whole removal.
    deleteFile("LegacyRef_STUDYDB", resolveWithin(refStudydb, study));
    if (!skipStudyDir) {
      deleteFile("LegacyRef_STUDYDIR", resolveWithin(refStudydir, study));
    }
    // The direct OBJECTFILE directory is removed only for UIDs longer than two characters.
    if (study.length() > 2) {
      deleteDirectory("LegacyRef_OBJECTFILE", resolveWithin(refObjectfile, study));
    }

    // After a hashed file or directory is removed, deleteEmptyHashes prunes the now-empty hash
    // levels between it and the type directory.
    String hashedStudy = DirHash.getHashed(study);
    Path hashStudydb = resolveWithin(refStudydb, hashedStudy);
    if (deleteFile("FileRef_STUDYDB", hashStudydb)) {
      deleteEmptyHashes(refStudydb, hashStudydb.getParent());
    }

    if (!skipStudyDir) {
      Path hashStudydir = resolveWithin(refStudydir, hashedStudy);
      if (deleteFile("FileRef_STUDYDIR", hashStudydir)) {
        deleteEmptyHashes(refStudydir, hashStudydir.getParent());
      }
    }

    Path hashObjectfile = resolveWithin(refObjectfile, hashedStudy);
    // deleteDirectory returns true whenever the directory existed, even if recursive removal
    // failed; deleteEmptyHashes then stops at the first level that is not empty.
    if (deleteDirectory("FileRef_OBJECTFILE", hashObjectfile)) {
      deleteEmptyHashes(refObjectfile, hashObjectfile.getParent());
    }
  }

  /** Removes the references from the database.
   *
   * @param skipStudyDir
   * @throws SQLException
   */
  private void removeDBReferences(boolean skipStudyDir) throws SQLException {
    // Mirrors removeFileReferences in the reference-count table. STUDYDB and STUDYDIR rows are
    // matched on the exact id, while OBJECTFILE and STORESCPREG rows are matched with '@'-escaped
    // LIKE patterns. skipStudyDir keeps the STUDYDIR rows.
    deleteRefFromDB("DbRef_STUDYDB", "STUDYDB", study);
    deleteRefFromDB("DbRef_OBJECTFILE", "OBJECTFILE", study + "/%", '@');
    deleteRefFromDB("DbRef_STORESCPREG", "STORESCPREG", study + "@_%", '@');
    if (!skipStudyDir) {
      deleteRefFromDB("DbRef_STUDYDIR", "STUDYDIR", study);
    }
  }

  /** Does a quick erase of the study: removes its references (except the
   *  study directory ones) and its object table entries.
   *
   * @throws IOException
   * @throws SQLException
   */
  public void quickDelete() throws IOException, SQLException {
    // Study-directory reference files and rows are kept here; instead, STUDYDIR references are
    // released through ReferenceCounter after the object table rows go.
    removeFileReferences(true);
    removeDBReferences(true);

    String fldSYUI = IMBaseFieldManagerImpl.staticGetDbName("SYUI");
    // Deletes object table rows whose SYUI column equals the study UID; the count goes into sb,
    // which this method never logs.
    deleteFromDB("ObjetTable", TableEnum.OBJECTTBL.getTableSQLName(), fldSYUI, study);
    releaseRef("STUDYDIR", study);
  }

  /** Purges the (nuked) study from the system.
   *
   * @return false if the cleanup failed
   */
  private boolean erase(Session session, boolean tryRelease) {
    try {
      // Fetched anew on each call; a null facade just skips both task deletions.
      taskd = (TaskdFacade) Connector.getInstance().get(TaskdFacade.Caller);

      // Try to release as many reference as possible.
      if (tryRelease) {
        // Releasing happens before anything is deleted from disk or the database.
        release();
      }
      // Removes the study's directory under STUDY_DATA if present, then all reference files,
      // including the STUDYDIR ones.
      deleteDirectory("OldDATA", resolveWithin(Paths.get(IMEnvBase.getEnv("STUDY_DATA")), study));
      removeFileReferences(false);

      // Remove unreferenced order attachment(s).
      appendResult("Attachments", AttachmentManager.deleteEmptyGenericID("order", study, true));

      // Drop tasks for this study.
      if (taskd != null) {
        // Runs even when release already deleted tasks, so the log can contain "Tasks" twice.
        appendResult("Tasks", taskd.deleteTasksForStudy(study));
      }

      // Remove the resources.
      deleteResource("Dicom", Repository.DICOM, study);
      // Each resource counts as removed only when RepositoryHandler.removeResource returns 0.
      deleteResource("Cache", Repository.CACHE, study);
      deleteResource("Processed", Repository.PROCESSED, study);

      // Remove stale locks.
      deleteFile("Lock", resolveWithin(Paths.get(IMEnvBase.getEnv("LOCK_VAR")), "r_" + study));

      // Delete the database entries and references.
      String fldSYUI = IMBaseFieldManagerImpl.staticGetDbName("SYUI");
      // Study and object rows are matched on SYUI and report rows on SSUI; removeDBReferences then
      // clears all four reference types.
      deleteFromDB("StudyTable", TableEnum.STUDYTBL.getTableSQLName(), fldSYUI, study);
      deleteFromDB("ObjetTable", TableEnum.OBJECTTBL.getTableSQLName(), fldSYUI, study);
      String fldSSUI = IMBaseFieldManagerImpl.staticGetDbName("SSUI");
      deleteFromDB("ReportTable", TableEnum.REPORTTBL.getTableSQLName(), fldSSUI, study);
      removeDBReferences(false);

      // Flag and move files in TMP are named by a prefix plus the study UID, such as moveto.S,
      // moveto.S.uids and moveto.S.mod. These moveto names are the same ones collectRelated reads.
      Path tmpDir = Paths.get(IMEnvBase.getEnv("TMP"));
      deleteFile("NukedFlag", resolveWithin(tmpDir, "nuked." + study));
      deleteFile("ResendFlag", resolveWithin(tmpDir, "resend." + study));
      deleteFile("MoveToFlag", resolveWithin(tmpDir, "moveto." + study));
      deleteFile("MoveHereUids", resolveWithin(tmpDir, "moveto." + study + ".uids"));
      deleteFile("MoveHereMod", resolveWithin(tmpDir, "moveto." + study + ".mod"));
      deleteDirectory("MultiHUBTmp", resolveWithin(tmpDir, "multihub." + study));
    } catch (IMException | SQLException | IOException ex) {
      // Only these three exception types turn into false; any other exception propagates after the
      // finally block has run.
      Helper.ERRORLOG("Eraser", "Cleaning up " + study + " failed:" + Helper.throwable2String(ex));
      return false;
    } finally {
      // Runs on success and failure alike, so a partial cleanup is still logged. session must be
      // non-null here, since its user and session id go into the event. The information reads like
      // "tryRelease,Tasks:2,OldDATA,Dicom,StudyTable:1".
      if (sb.length() > 0) {
        LogToFileEvent logEvent = new LogToFileEvent("Eraser", EventType.ERASE, session.getUser().getUserId(), session.getSessionId());
        logEvent.setInformation((tryRelease ? "tryRelease" : "erase") + sb.toString());
        logEvent.appendChangedValueText(study);
        LogToolbox.sendEvent(logEvent);
      } else {
        Helper.INFOLOG("Eraser: There was nothing cleaned up for " + study);
      }
    }

    return true;
  }

  /**
   * Counts rows in the task queue table whose QSTU column equals this study. check uses it to set
   * the tasks flag, and release's poller uses it to wait. No result row yields 0.
   */
  private int getTaskCount() throws SQLException {
    String taskTable = TableEnum.TASKQUEUETBL.getTableSQLName();
    String taskStudy = IMBaseFieldManagerImpl.staticGetDbName("QSTU");
    String taskQuery;

    taskQuery = "select count(*) AS N from " + taskTable + " where " + taskStudy + "=?";

    try (PreparedStatement stmt = EPDBConnector.tl_instance().getDB().prepareStatement(taskQuery)) {
      stmt.setString(1, study);

      ResultSet rs = stmt.executeQuery();

      if (!rs.next()) {
        return 0;
      } else {
        return rs.getInt(1);
      }
    }
  }

  /** Does some checks on the study and gathers information but doesn't change
   *  anything (on the system).
   *
   * @return
   * @throws IMException
   * @throws SQLException
   * @throws IOException
   */
  private RmiEraseInfo check() throws IMException, SQLException, IOException {
    // Only reads the store state, the task queue, the study table and the related-study files;
    // nothing is deleted.
    RmiEraseInfo eraseInfo = new RmiEraseInfo();

    StoreState storestate = new StoreState(study);
    // ProcessMode stays unset when the study's StoreState cannot be loaded.
    if (storestate.load()) {
      eraseInfo.setProcessMode(storestate.getAttribute("ProcessMode"));
    }

    String studyTable = TableEnum.STUDYTBL.getTableSQLName();
    String studyDeleted = IMBaseFieldManagerImpl.staticGetDbName("STDE");
    String studyUid = IMBaseFieldManagerImpl.staticGetDbName("SYUI");
    String studyQuery = "select " + studyDeleted + " from " + studyTable + " where " + studyUid + "=?";

    int taskCount = getTaskCount();
    if (taskCount > 0) {
      eraseInfo.setTasks(true);
    }

    try (PreparedStatement stmt = EPDBConnector.tl_instance().getDB().prepareStatement(studyQuery)) {
      stmt.setString(1, study);
      ResultSet rs = stmt.executeQuery();
      // Without a study table row, dbDeleted stays null, which the check command prints as "null";
      // a value of "yes" is printed as Deleted.
      if (rs.next()) {
        eraseInfo.setDbDeleted(rs.getString(1));
      }
    }
    // Fills the RmiEraseInfo's own related-study set in place, so the returned object carries the
    // collected UIDs.
    collectRelated(study, eraseInfo.getRelatedStudies());

    return eraseInfo;
  }

  /** Collects study UIDs from moveto.
   *
   * @param moveTo
   * @param relatedStudies
   * @throws IOException
   */
  private void collectFromMoveTo(Path moveTo, Set<String> relatedStudies) throws IOException {
    // Reads the moveto property file; its NewStudyUID value is added and then examined
    // recursively.
    if (Files.exists(moveTo)) {
      IMProperties prp = new IMProperties();
      if (prp.recRead(moveTo.toString())) {
        String target = prp.getProperty("NewStudyUID");
        if (target != null) {
          // Set.add returning false means the UID is already collected, which stops the recursion
          // on cycles such as A moved to B when B's history names A.
          if (relatedStudies.add(target)) {
            System.out.format("Adding %s by moveto\n", target);
            collectRelated(target, relatedStudies);
          }
        }
      }
    }
  }

  /** Collects study UIDs from the pre-move uids collected during a move.
   *
   * @param uidsFile
   * @param s the study we are looking for (recurse if found as the target)
   * @param relatedStudies
   * @throws IOException
   */
  private void collectFromUidsFile(Path uidsFile, String s, Set<String> relatedStudies) throws IOException {
    // Each line is read as four whitespace-separated tokens and the rest of the line is skipped.
    // "Replace A by S" adds A when S is the study being examined, and A is then examined in turn.
    // A missing file or a short line ends reading quietly and keeps what was collected.
    try (Scanner scanner = new Scanner(uidsFile)) {
      while (scanner.hasNextLine()) {
        String replace = scanner.next();
        String source = scanner.next();
        String by = scanner.next();
        String target = scanner.next();
        scanner.nextLine();

        if ("Replace".equals(replace) && "by".equals(by) && s.equals(target) && relatedStudies.add(source)) {
          System.out.format("Adding %s by uids source\n", source);
          collectRelated(source, relatedStudies);
        }
      }
    } catch (NoSuchFileException | NoSuchElementException _e) {
      //pass
    }
  }

  /** Collects UIDs from the study's PbR(s).
   *
   * @param pbr
   * @param relatedStudies
   */
  private void collectFromPbR(Path pbr, Set<String> relatedStudies) {
    // Prints progress to standard output, as the other collectors do.
    System.out.format("Reading history from %s\n", pbr.getFileName().toString());
    try {
      // Everything that can fail here is caught by the Throwable handler below, including a
      // missing history element or one that is not a sequence. The caller therefore goes on to the
      // remaining PbR files.
      DicomParser dp = DicomCache.getDicomDump(pbr.toString());
      DicomSequence seq = (DicomSequence) dp.getDataset().getElementRecursively(0xf215, 0x1085);
      for (DicomItem item : seq.getItems()) {
        String oper = item.getElementValue(0xf215, 0x1086);
        if (oper == null) {
          continue;
        }
        oper = oper.toUpperCase();
        // Only MERGE and SPLIT entries, compared case-insensitively, contribute; both their source
        // UIDs and their target UID are added.
        if ("MERGE".equals(oper) || "SPLIT".equals(oper)) {
          String sources = item.getElementValue(0xf215, 0x1087);
          if (sources != null) {
            // The regex "\\\\" matches one backslash, the DICOM multi-value separator, so "A\B"
            // yields the sources A and B.
            for (String source : sources.split("\\\\")) {
              if (relatedStudies.add(source)) {
                System.out.format("Adding %s by pbr history source\n", source);
                collectRelated(source, relatedStudies);
              }
            }
          }

          String target = item.getElementValue(0xf215, 0x1088);
          if (target != null && relatedStudies.add(target)) {
            System.out.format("Adding %s by pbr history target\n", target);
            collectRelated(target, relatedStudies);
          }
        }
      }
    } catch (Throwable _e) {
      // Collect as much as possible.
    }
  }

  /** Collects UIDs from the derivationInfo.
   *
   * @param derivationInfo
   * @param relatedStudies
   * @throws IOException
   */
  private void collectFromDerivation(Path derivationInfo, Set<String> relatedStudies) throws IOException {
    // Lines are read as "source operation target" and the rest is skipped. Only lowercase split or
    // merge counts, so "A split B" adds both A and B and recurses into each new one. A missing
    // file or a short line ends reading.
    try (Scanner scanner = new Scanner(derivationInfo)) {
      while (scanner.hasNextLine()) {
        String source = scanner.next();
        String oper = scanner.next();
        String target = scanner.next();
        scanner.nextLine();

        if ("split".equals(oper) || "merge".equals(oper)) {
          if (relatedStudies.add(source)) {
            System.out.format("Adding %s by derivationInfo source\n", source);
            collectRelated(source, relatedStudies);
          }
          if (relatedStudies.add(target)) {
            System.out.format("Adding %s by derivationInfo target\n", target);
            collectRelated(target, relatedStudies);
          }
        }
      }
    } catch (NoSuchFileException | NoSuchElementException _e) {
      //ignored
    }
  }

  /** Collects UIDs of studies related to the given one (moves, PbR history,
   *  derivation info), recursively.
   *
   * @param s
   * @param relatedStudies
   */
  private void collectRelated(String s, Set<String> relatedStudies) throws IOException {
    // Sources are checked in order: the moveto target, the .uids sources, then the PbR files and
    // derivationInfo inside the DICOM repository location. Without a location, only the TMP files
    // are used.
    Path tmpDir = Paths.get(IMEnvBase.getEnv("TMP"));
    collectFromMoveTo(tmpDir.resolve("moveto." + s), relatedStudies);
    collectFromUidsFile(tmpDir.resolve("moveto." + s + ".uids"), s, relatedStudies);

    String studyDirName = RepositoryHandler.getLocation(Repository.DICOM, s);
    if (studyDirName != null) {
      Path studyDir = Paths.get(studyDirName);
      // Lists files matching PbR.* in the study directory; an IOException from the listing
      // propagates to check.
      try (DirectoryStream<Path> pbrs = Files.newDirectoryStream(studyDir, "PbR.*")) {
        for (Path pbr : pbrs) {
          collectFromPbR(pbr, relatedStudies);
        }
      }

      collectFromDerivation(studyDir.resolve(".info").resolve("derivationInfo"), relatedStudies);
    }
  }

  /** Removes empty hashed directories upward, stopping below root.
   *
   * @param root
   * @param dirs
   * @throws IOException
   */
  private void deleteEmptyHashes(Path root, Path dirs) throws IOException {
    // Walks upward from dirs, deleting each empty directory. It stops before root, at a
    // non-directory, or at the first non-empty directory. With root R and dirs R/ab/cd, it removes
    // cd, then ab if that is empty, and never R. Other IO errors propagate.
    while ((dirs != null) && !root.equals(dirs)) {
      if (!Files.isDirectory(dirs)) {
        break;
      }
      try {
        Files.delete(dirs);
      } catch (DirectoryNotEmptyException e) {
        break;
      }
      dirs = dirs.getParent();
    }
  }

  /** Clean a database table.
   *
   * @param label
   * @param table
   * @param idField
   * @param idValue
   * @throws SQLException
   */
  private void deleteFromDB(String label, String table, String idField, String idValue) throws SQLException {
    // Table and column names are concatenated into the SQL and only the id value is bound; the
    // affected row count is recorded under label when positive.
    String query = "delete from " + table + " where " + idField + "=?";

    Helper.DEBUG("Eraser", "deleteFromFB: " + query);

    try (PreparedStatement ps = EPDBConnector.tl_instance().getDB().prepareStatement(query)) {
      ps.setString(1, idValue);
      Helper.DEBUG("Eraser", "deleteFromFB: " + ps.toString());
      appendResult(label, ps.executeUpdate());
    }
  }

  /** Deletes a reference (by type and id) from the database.
   *
   * @param label
   * @param type
   * @param id
   * @throws SQLException
   */
  private void deleteRefFromDB(String label, String type, String id) throws SQLException {
    // Exact match on type and id; used for the STUDYDB and STUDYDIR ids.
    String query = "delete from " + refCountTbl + " where " + fldRCTY + "=? AND " + fldRCID + "=?";

    Helper.DEBUG("Eraser", "deleteRefFromFB: " + query);

    try (PreparedStatement ps = EPDBConnector.tl_instance().getDB().prepareStatement(query)) {
      ps.setString(1, type);
      ps.setString(2, id);
      Helper.DEBUG("Eraser", "deleteRefFromFB: " + ps.toString());
      appendResult(label, ps.executeUpdate());
    }
  }

  /** Deletes a references (of a given type, and matching an id pattern) from
   *  the database.
   *
   * @param label
   * @param type
   * @param idPattern
   * @param escape
   * @throws SQLException
   */
  private void deleteRefFromDB(String label, String type, String idPattern, char escape) throws SQLException {
    // The escape character is written into the SQL text. In idPattern, '_' and '%' are wildcards
    // unless preceded by escape.
    String query = "delete from " + refCountTbl + " where " + fldRCTY + "=? AND " + fldRCID + " LIKE ? ESCAPE '" + escape + "'";

    Helper.DEBUG("Eraser", "deleteRefFromFB: " + query);

    try (PreparedStatement ps = EPDBConnector.tl_instance().getDB().prepareStatement(query)) {
      ps.setString(1, type);
      ps.setString(2, idPattern);
      Helper.DEBUG("Eraser", "deleteRefFromFB: " + ps.toString());
      appendResult(label, ps.executeUpdate());
    }
  }

  /** Releases references.
   *
   * Just a wrapper on ReferenceCounter.batch function.
   *
   * @param type
   * @param id
   * @return the number of references released
   */
  private int releaseRef(String type, String id) {
    // Rebuilds the referrer list with each referrer repeated by its multiplicity, so X twice and Y
    // once give [X, X, Y], and passes it to ReferenceCounter.batch. The size is returned only when
    // batch succeeds; it returns 0 when batch fails, when load fails or when there are no
    // referrers.
    ReferenceCounter rc = new ReferenceCounter(type, id);
    if (rc.load()) {
      ArrayList<String> references = new ArrayList<>();
      Enumeration<String> e = rc.referrers();
      while (e.hasMoreElements()) {
        String ref = e.nextElement();
        int n = rc.getMultiplicity(ref);
        for (int i = 0; i < n; i++) {
          references.add(ref);
        }
      }
      if (!references.isEmpty() && ReferenceCounter.batch(type, id, null, null, references, null, 0)) {
        return references.size();
      }
    }
    return 0;
  }

  /** Releases all matching references of a type.
   *
   * @param type
   * @param idPattern
   * @param escape
   * @return
   * @throws SQLException
   */
  private int releaseRefs(String type, String idPattern, char escape) throws SQLException {
    // Selects every id of the type that matches the pattern and releases each one through
    // releaseRef, summing the released counts.
    String query = "select " + fldRCID + " from " + refCountTbl + " where " + fldRCTY + "=? AND " + fldRCID + " LIKE ? ESCAPE '" + escape + "'";

    Helper.DEBUG("Eraser", "releaseRefs: " + query);

    int numRefs = 0;
    try (PreparedStatement ps = EPDBConnector.tl_instance().getDB().prepareStatement(query)) {
      ps.setString(1, type);
      ps.setString(2, idPattern);
      Helper.DEBUG("Eraser", "releaseRefs: " + ps.toString());
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        String id = rs.getString(1);
        numRefs += releaseRef(type, id);
      }
    }
    return numRefs;
  }

  /**
   * Records ",label:count" only for positive counts, so zero or negative results leave no trace.
   */
  private void appendResult(String label, int result) {
    if (result > 0) {
      sb.append(",").append(label).append(":").append(result);
    }
  }

  /**
   * Records ",label" only when the result is true.
   */
  private void appendResult(String label, boolean result) {
    if (result) {
      sb.append(",").append(label);
    }
  }

  private void deleteResource(String label, Repository repository, String resource) {
    Helper.DEBUG("Eraser", "deleteResource " + repository.toString() + " / " + resource);
    appendResult(label, 0 == RepositoryHandler.removeResource(repository, resource));
  }

  /**
   * Normalises base and the resolved name, then rejects a name that lands outside base or on base
   * itself. Under /tmp this rejects "../x", "." and an absolute name elsewhere. On success it
   * returns the unnormalised base.resolve(name).
   */
  private static Path resolveWithin(Path base, String name) throws IOException {
    Path root = base.toAbsolutePath().normalize();
    Path target = root.resolve(name).normalize();
    if (!target.startsWith(root) || target.equals(root)) {
      throw new IOException("Path outside of " + base + ": " + name);
    }
    return base.resolve(name);
  }

  /**
   * Acts only on regular files, so a missing path or a directory returns false and records
   * nothing. A failed delete is logged and returns false instead of throwing.
   */
  private boolean deleteFile(String label, Path file) {
    boolean result = false;
    Helper.DEBUG("Eraser", "deleteFile " + file);
    if (Files.isRegularFile(file)) {
      try {
        Files.delete(file);
        result = true;
      } catch (IOException e) {
        // e.g. Permission denied
        Helper.ERRORLOG("Eraser", Helper.throwable2String(e));
      }
      appendResult(label, result);
    }
    return result;
  }

  /**
   * Returns true whenever dir existed as a directory, whether or not
   * Helper.removeDirectoryRecursively succeeded; only that success is recorded in sb.
   */
  private boolean deleteDirectory(String label, Path dir) {
    boolean result = false;
    Helper.DEBUG("Eraser", "deleteDirectory " + dir);
    if (Files.isDirectory(dir)) {
      result = true;
      appendResult(label, Helper.removeDirectoryRecursively(dir.toString()));
    }
    return result;
  }

  /**
   * Prints the help and ends the JVM with exitCode, so callers never continue past it.
   */
  private static void usage(int exitCode) {
    System.out.println("Usage: <cmd> [<args>...>]");
    System.out.println();
    System.out.println("Supported commands:");
    System.out.println();
    System.out.println("\thelp              : prints this help");
    System.out.println();
    System.out.println("\tcheck <study>...  : checks the studies");
    System.out.println();
    System.out.println("\terase <entry>...  : erases the studies (from all or only the specified devices)");
    System.out.println("\t                    <entry>: <study>[:<dev>[,<dev>...]]");
    System.out.println();
    System.out.println("\trelease <entry>...: same as erase but tries to release the studies first"
            + "(suggested when erasing only from the specified devices)");
    System.exit(exitCode);
  }

  /**
   * Every argument after the command word is a study UID. After logging in through
   * LoginServiceToolbox, EraseInfoCollector gathers results keyed by device, then by study.
   */
  private static void check(String[] args) throws Exception {
    if (args.length < 2) {
      System.err.println("Missing arguments for 'check': <study>...");
      usage(1);
    }

    List<String> studies = new LinkedList<>();
    for (int i = 1; i < args.length; i++) {
      studies.add(args[i]);
    }
    System.out.println("Checking studies:");
    System.out.println("\t" + String.join("\n\t", studies));

    Session session = null;
    try {
      UserManagerFacade um = (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
      Envelope envelope = LoginServiceToolbox.loginService(um, new ClassesKeystoreParam(), null);
      // A failure anywhere in the login becomes a RuntimeException that ends the command.
      session = um.sessionSignatureCheck(envelope);
    } catch (Exception e) {
      throw new RuntimeException("Login failed: " + e);
    }

    EraseInfoCollector collector = new EraseInfoCollector(studies);
    HashMap<String, HashMap<String, RmiEraseInfo>> result = collector.run(RMISubstitute.createContext(session));
    if (result == null) {
      System.out.println("Result is null");
      return;
    }

    System.out.println("The collected information:");
    for (String dev : result.keySet()) {
      System.out.format("[%s]:\n", dev);
      HashMap<String, RmiEraseInfo> devResult = result.get(dev);
      if (devResult == null) {
        System.out.println("\tNULL");
        continue;
      }
      for (Map.Entry<String, RmiEraseInfo> entry : devResult.entrySet()) {
        System.out.format("\t\t%s\n", entry.getKey());
        System.out.format("\t\t\tProcessMode:     %s\n", entry.getValue().getProcessMode());
        // dbDeleted is null when check found no study table row; "yes" prints Deleted, and any
        // other value prints Exists.
        if (entry.getValue().getDbDeleted() == null) {
          System.out.format("\t\t\tDatabase entry:  null\n");
        } else if ("yes".equals(entry.getValue().getDbDeleted())) {
          System.out.format("\t\t\tDatabase entry:  Deleted\n");
        } else {
          System.out.format("\t\t\tDatabase entry:  Exists\n");
        }
        System.out.format("\t\t\tHas tasks:       %b\n", entry.getValue().hasTasks());
        System.out.print("\t\t\tRelated studies: ");
        if (entry.getValue().getRelatedStudies() == null) {
          System.out.println("NONE");
        } else {
          System.out.println("");
          System.out.format("\t\t\t\t%s\n", String.join("\n\t\t\t\t", entry.getValue().getRelatedStudies()));
        }
      }
    }
  }

  private static void erase(String[] args, String mode) throws Exception {
    boolean isRelease = "release".equals(mode);
    if (args.length < 2) {
      System.err.format("Missing arguments for '%s': {<study>[:<dev>]...}...\n", mode);
      usage(1);
    }

    HashMap<String, Collection<String>> studies = new HashMap<>();
    for (int i = 1; i < args.length; i++) {
      // Each argument is split on ':'. "S:devA:devB" erases S on devA and devB, while a plain "S"
      // maps to null, meaning all servers. A repeated study replaces its earlier entry.
      String[] array = args[i].split(":");
      List<String> devices = null;
      if (array.length > 1) {
        devices = new LinkedList<>();
        for (int j = 1; j < array.length; j++) {
          devices.add(array[j]);
        }
      }
      studies.put(array[0], devices);
    }
    System.out.println("Erasing studies:");
    for (Map.Entry<String, Collection<String>> entry : studies.entrySet()) {
      System.out.format("\t%s from [%s]\n", entry.getKey(), (entry.getValue() == null) ? "all servers" : String.join(", ", entry.getValue()));
    }

    Session session = null;
    try {
      UserManagerFacade um = (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
      Envelope envelope = LoginServiceToolbox.loginService(um, new ClassesKeystoreParam(), null);
      session = um.sessionSignatureCheck(envelope);
    } catch (Exception e) {
      throw new RuntimeException("Login failed: " + e);
    }

    // isRelease is true only for the "release" command, which has each device release references
    // before erasing.
    StudyEraser eraser = new StudyEraser(studies, isRelease);
    HashMap<String, HashMap<String, Boolean>> result = eraser.run(RMISubstitute.createContext(session));
    if (result == null) {
      System.out.println("Result is null");
      return;
    }

    System.out.println("The result(s):");
    for (String dev : result.keySet()) {
      System.out.format("[%s]:\n", dev);
      HashMap<String, Boolean> devResult = result.get(dev);
      if (devResult == null) {
        System.out.println("\tNULL");
        continue;
      }
      for (Map.Entry<String, Boolean> entry : devResult.entrySet()) {
        // Each Boolean is erase's result on that device: false means a checked exception aborted
        // the cleanup, and null prints as NULL.
        System.out.format("\t\t%s: %s\n", entry.getKey(), (entry.getValue() == null) ? "NULL" : entry.getValue().toString());
      }
    }
  }

  /** Command-line handling.
   *
   * @param args
   * @throws Exception
   */
  public static void main(String[] args) throws Exception {
    // Running with no arguments prints the help and exits with status 0; an unknown command exits
    // with status 1.
    if (args.length == 0) {
      usage(0);
    }

    switch (args[0]) {
      case "help":
        usage(0);
        break;
      case "check":
        check(args);
        break;
      case "erase":
      case "release":
        // After erase completes, the main thread sleeps 500 ms; an interrupt only cuts the pause
        // short.
        erase(args, args[0]);
        try {
          Thread.sleep(500);
        } catch (InterruptedException _e) {
          break;
        }
        break;
      default:
        System.err.format("Unrecognized command: '%s'\n", args[0]);
        usage(1);
    }
  }
}
