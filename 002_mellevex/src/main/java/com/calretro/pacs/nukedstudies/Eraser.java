/*
 * Removes every trace of a study from the local server, and reports what would be affected before
 * that happens. Each Eraser instance holds one study UID. check() gathers the process mode,
 * pending tasks, the database deletion flag and, recursively, the studies linked to it by move,
 * split or merge records. erase() deletes files, repository resources, database rows, reference
 * counts and temp flags in a fixed order, collecting a summary in sb that is sent as a log event
 * at the end. main parses check, erase and release commands, logs in, passes the studies to
 * EraseInfoCollector or StudyEraser, and prints the per-device results.
 */
package com.calretro.pacs.nukedstudies;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.intracom.cmds.DeleteStudyTasks;
import com.calretro.pacs.intracom.cmds.StudyTaskCount;
import com.calretro.pacs.intracom.frmw.ICResult;
import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.serverrole.config.RoleConfig;
import com.calretro.pacs.serverrole.config.RoleConfigWithTaskd;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.ObjectDB;
import com.calretro.pacs.store.RegistrationDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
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
import mellevex.exception.IMMultipleMountException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.AttachmentManager;
import mellevex.meta.Meta;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.util.DirHash;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class Eraser {
    /**
     * Cached set of roles whose local configuration has a task daemon; it is null until
     * getTaskdRoles first succeeds.
     */
    private static EnumSet<Role> TASKD_ROLES = null;
    /**
     * Lazily builds TASKD_ROLES under the class lock, so concurrent callers share one set. If
     * building it throws, the field stays null and null is returned, and the next call tries
     * again.
     */
    private static synchronized EnumSet<Role> getTaskdRoles() {
        if(TASKD_ROLES == null) {
            try {
                EnumSet<Role> roles = EnumSet.noneOf(Role.class);
                for (Role role : Role.values()) {
                    RoleConfig rc = RoleConfig.getLocal(role);
                    if ((rc != null) && (rc instanceof RoleConfigWithTaskd)) {
                        roles.add(role);
                    }
                }
                TASKD_ROLES = roles;
            } catch (Throwable th) {
            }
        }
        return TASKD_ROLES;
    }
    /**
     * UID of the study that this instance checks or erases.
     */
    String study;
    /**
     * Summary of what was actually removed, as ",Label" or ",Label:count" entries. It is created
     * only by erase(), so appendResult and the helpers that call it work only inside an erase run.
     */
    StringBuilder sb;
    /**
     * Reference-count table name and its type and id column names. erase() sets them before
     * release(), and releaseRefs needs them to build its query.
     */
    String refCountTbl, fldRCTY, fldRCID;

    /**
     * Runs check() for each study and keys the results by UID in input order. A duplicate UID
     * keeps only the later result, and the first exception aborts the whole call.
     */
    public static HashMap<String, RmiEraseInfo> rmiCollectEraseInfo(Collection<String> studies) throws IMException, SQLException, IOException {
        LinkedHashMap<String, RmiEraseInfo> result = new LinkedHashMap<>();
        for (String study : studies) {
            Eraser eraser = new Eraser(study);
            result.put(study, eraser.check());
        }
        return result;
    }

    /**
     * Erases the studies meant for this server. A null device list means every server. A non-null
     * list is honoured only if it contains DotcomConfig.selfId(), so {"S1": null, "S2": ["other"]}
     * erases only S1. Each erased study maps to erase()'s success flag.
     */
    public static HashMap<String, Boolean> rmiEraseStudies(Session session, Map<String, Collection<String>> studies, boolean tryRelease) {
        LinkedHashMap<String, Boolean> result = new LinkedHashMap<>();
        for (Entry<String, Collection<String>> entry : studies.entrySet()) {
            // Studies targeted only at other devices are skipped entirely and get no entry in the
            // result.
            if (entry.getValue() != null && !entry.getValue().contains(DotcomConfig.selfId())) {
                continue;
            }
            String study = entry.getKey();
            Eraser eraser = new Eraser(study);
            result.put(study, eraser.erase(session, tryRelease));
        }
        return result;
    }


    private Eraser(String study) {
        this.study = study;
    }

    /**
     * Gives up the study's hold on shared resources before deletion: its tasks on every
     * task-daemon host, the STUDYDB and STUDYDIR reference counts, and every STORESCPREG and
     * OBJECTFILE count whose id starts with the study UID. It then waits for the tasks to drain.
     */
    private void release() throws IMException, SQLException {
        appendResult("Tasks", deleteTasks());
        appendResult("RefSTUDYDB", releaseRef("STUDYDB", study));
        // With '@' as the LIKE escape, "@_" matches a literal underscore. For study "1.2" the
        // pattern "1.2@_%" matches "1.2_x" but not "1.2x".
        appendResult("RefSTORESCPREG", releaseRefs("STORESCPREG", study + "@_%", '@'));
        appendResult("RefOBJECTFILE", releaseRefs("OBJECTFILE", study + "/%", '@'));
        appendResult("RefSTUDYDIR", releaseRef("STUDYDIR", study));
        // A single worker polls the task count every 50 ms until it reaches zero. invokeAll gives
        // up after one second and cancels the poll, so release() never blocks longer than about
        // that, and a failing count ends the wait silently.
        ExecutorService threadPool = Executors.newFixedThreadPool(1);
        try {
            List<Callable<Boolean>> threads = new LinkedList<>();
            threads.add(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    while (getTaskCount() > 0) {
                        Thread.sleep(50);
                    }
                    return true;
                }
            });
            threadPool.invokeAll(threads, 1, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            
        } finally {
            threadPool.shutdown();
        }
    }

    /**
     * Removes the study step by step and returns true unless an IMException, SQLException or
     * IOException stops the run. Such a failure skips all later steps and is logged, while the
     * finally block still reports what had been removed up to that point. On a replica the DICOM
     * resource is kept and the object table is not mapped first.
     */
    private boolean erase(Session session, boolean tryRelease) {
        boolean isReplica = "yes".equals(IMEnv.getConfigProperty(IMEnv.SELF_REC, "Replica", "no"));
        this.sb = new StringBuilder(1024);
        try {
            // These fields must be set before release(), because releaseRefs builds its query from
            // them.
            refCountTbl = TableEnum.REFCOUNTTBL.getTableSQLName();
            fldRCTY = IMBaseFieldManagerImpl.staticGetDbName("RCTY");
            fldRCID = IMBaseFieldManagerImpl.staticGetDbName("RCID");
            if (tryRelease) {
                release();
            }
            deleteDirectory("OldDATA", Paths.get(IMEnvBase.getEnv("STUDY_DATA")).resolve(study));
            Path refCountVar = Paths.get(IMEnvBase.getEnv("REFCOUNT_VAR"));
            Path refStudydb = refCountVar.resolve("STUDYDB");
            Path refStudydir = refCountVar.resolve("STUDYDIR");
            Path refObjectfile = refCountVar.resolve("OBJECTFILE");
            // The file-based reference counts live under a hashed path inside REFCOUNT_VAR. After
            // each one is deleted, deleteEmptyHashes prunes the intermediate directories that
            // became empty.
            String hashedStudy = DirHash.getHashed(study);
            Path hashStudydb = refStudydb.resolve(hashedStudy);
            if (this.deleteFile("FileRef_STUDYDB", hashStudydb)) {
                deleteEmptyHashes(refStudydb, hashStudydb.getParent());
            }
            Path hashStudydir = refStudydir.resolve(hashedStudy);
            if (this.deleteFile("FileRef_STUDYDIR", hashStudydir)) {
                deleteEmptyHashes(refStudydir, hashStudydir.getParent());
            }
            Path hashObjectfile = refObjectfile.resolve(hashedStudy);
            if (this.deleteDirectory("FileRef_OBJECTFILE", hashObjectfile)) {
                deleteEmptyHashes(refObjectfile, hashObjectfile.getParent());
            }
            appendResult("Attachments", AttachmentManager.deleteEmptyGenericID("order", study, true));
            // Tasks are deleted again even after release(). Without tryRelease this is the only
            // task deletion.
            appendResult("Tasks", deleteTasks());
            if (!isReplica) {                
                deleteResource("Dicom", Repository.DICOM, study);
            }
            deleteResource("Cache", Repository.CACHE, study);
            deleteResource("Processed", Repository.PROCESSED, study);
            deleteFile("Lock", Paths.get(IMEnvBase.getEnv("LOCK_VAR")).resolve("r_" + study));
            String fldSYUI = IMBaseFieldManagerImpl.staticGetDbName("SYUI");
            deleteFromDB("StudyTable", TableEnum.STUDYTBL.getTableSQLName(), fldSYUI, study);
            if (!isReplica) {
                // Runs before the ObjectTable delete below, which targets ObjectDB.MAPPEDOBJTABLE.
                ObjectDB.mapObjectTable(study);
            }
            deleteFromDB("ObjectTable", ObjectDB.MAPPEDOBJTABLE, fldSYUI, study);
            String fldSSUI = IMBaseFieldManagerImpl.staticGetDbName("SSUI");
            deleteFromDB("ReportTable", TableEnum.REPORTTBL.getTableSQLName(), fldSSUI, study);
            String fldOCSY = IMBaseFieldManagerImpl.staticGetDbName("OCSY");
            deleteFromDB("ObjCache", TableEnum.EPOBJCACHETBL.getTableSQLName(), fldOCSY, study);
            deleteResourcesFromDB("RepoLocation", study);
            // The registration connector is closed by try-with-resources once the reference-count
            // rows and the Meta records are removed.
            try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) {
                deleteRefFromDB(rdbc, "DbRef_STUDYDB", "STUDYDB", study);
                deleteRefFromDB(rdbc, "DbRef_STUDYDIR", "STUDYDIR", study);
                // The same escaped prefix patterns as in release(), this time dropping the
                // reference-count rows rather than releasing them.
                deleteRefFromDB(rdbc, "DbRef_OBJECTFILE", "OBJECTFILE", study + "/%", '@');
                deleteRefFromDB(rdbc, "DbRef_STORESCPREG", "STORESCPREG", study + "@_%", '@');
                Meta.delete(rdbc.nativeDB(), study);
                Meta.deleteTemp(rdbc.nativeDB(), study);
            }
            Path tmpDir = Paths.get(IMEnvBase.getEnv("TMP"));
            this.deleteFile("NukedFlag", tmpDir.resolve("nuked." + study));
            this.deleteFile("ResendFlag", tmpDir.resolve("resend." + study));
            this.deleteFile("MoveToFlag", tmpDir.resolve("moveto." + study));
            this.deleteFile("MoveHereUids", tmpDir.resolve("moveto." + study + ".uids"));
            this.deleteFile("MoveHereMod", tmpDir.resolve("moveto." + study + ".mod"));
            deleteDirectory("MultiHUBTmp", tmpDir.resolve("multihub." + study));
        } catch (IMException | SQLException | IOException ex) {
            Helper.ERRORLOG("Eraser", "Cleaning up " + study + " failed:" + Helper.throwable2String(ex));
            return false;
        } finally {
            // An empty summary means no step found anything to remove, so an info line is logged
            // instead of an ERASE event. The event text starts with the mode, for example
            // "erase,StudyTable:1,Lock".
            if (this.sb.length() > 0) {
                LogToFileEvent logEvent = new LogToFileEvent("Eraser", EventType.ERASE, session.getUser().getUserId(), session.getSessionId());
                logEvent.setInformation((tryRelease ? "tryRelease" : "erase") + this.sb.toString());
                logEvent.appendChangedValueText(study);
                LogToolbox.sendEvent(logEvent);
            } else {
                Helper.INFOLOG("Eraser: There was nothing cleaned up for " + study);
            }
        }
        return true;
    }

    /**
     * Asks every task-daemon role, via StudyTaskCount, how many tasks it holds for this study, and
     * adds up the entries for this UID. For example, hosts answering 2 and 1 give 3. The first
     * host that reports an exception aborts the count, and every failure is wrapped in one
     * IMException.
     */
    private int getTaskCount() throws IMException {
        try {
            Map<String, ICResult<Map<String, Integer>>> taskMap = new StudyTaskCount(study).runAtAll(getTaskdRoles());
            int count = 0;
            for (Entry<String, ICResult<Map<String,Integer>>> entry : taskMap.entrySet()) {
                if (entry.getValue().getException() != null) {
                    Helper.ERRORLOG("Getting task count at " + entry.getKey() + " failed: " + Helper.throwable2String(entry.getValue().getException()));
                    throw entry.getValue().getException();
                }
                if (entry.getValue().getResult() != null) {
                    Integer n = entry.getValue().getResult().get(study);
                    // A host whose result has no entry for this study adds nothing.
                    if (n != null) {
                        count += n;
                    }
                }
            }
            return count;
        } catch(Throwable th) {
            throw new IMException("Collecting tasks count failed", th);
        }
    }


    /**
     * Builds the pre-erase report. The process mode comes from the stored state if it can be
     * loaded. The task flag is set when any host still holds a task. The deletion flag is the STDE
     * column of the study row and stays unset when no row exists. Finally the related studies are
     * added to the report's set.
     */
    private RmiEraseInfo check() throws IMException, SQLException, IOException {
        RmiEraseInfo eraseInfo = new RmiEraseInfo();
        StoreState storestate = new StoreState(study);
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
        try (SmartPreparedStatement stmt = EPDBConnector.getCachedSps(studyQuery)) {
            stmt.setStringArg(1, study);
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    eraseInfo.setDbDeleted(rs.getString(1));
                }
            }
        }

        collectRelated(study, eraseInfo.getRelatedStudies());
        return eraseInfo;
    }

    /**
     * Follows a "moveto" properties file in the meta directory. Its NewStudyUID value is added and
     * explored recursively, but only when it is new to the set.
     */
    private void collectFromMoveTo(Path moveTo, Set<String> relatedStudies) throws IOException {
        if (Files.exists(moveTo)) {
            IMProperties prp = new IMProperties();
            if (prp.recRead(moveTo.toString())) {
                String target = prp.getProperty("NewStudyUID");
                // Set.add returning false stops the recursion, so each UID is explored at most
                // once and cycles end.
                if(target != null && relatedStudies.add(target)) {
                    System.out.format("Adding %s by moveto\n", target);
                    collectRelated(target, relatedStudies);
                }
            }
        }
    }

    /**
     * Reads lines of the form "Replace <source> by <target>". When the target is the study being
     * explored, the source is added and explored. For example, "Replace A by B" while exploring B
     * adds A.
     */
    private void collectFromUidsFile(Path uidsFile, String studyUid, Set<String> relatedStudies) throws IOException {
        try (Scanner scanner = new Scanner(uidsFile)) {
            while (scanner.hasNextLine()) {
                // Each line must hold at least four tokens. A shorter line throws
                // NoSuchElementException, which silently ends the whole scan, as does a missing
                // file.
                String replace = scanner.next();
                String source = scanner.next();
                String by = scanner.next();
                String target = scanner.next();
                scanner.nextLine();
                if ("Replace".equals(replace) && "by".equals(by) && studyUid.equals(target)) {
                    if (relatedStudies.add(source)) {
                        System.out.format("Adding %s by uids source\n", source);
                        collectRelated(source, relatedStudies);
                    }
                }
            }
        } catch (NoSuchFileException | NoSuchElementException e) {}
    }

    /**
     * Reads the history sequence from a DICOM file and follows each MERGE or SPLIT item, matched
     * case-insensitively, to its sources and target. Any failure, such as a missing sequence or an
     * unreadable file, ends processing of this file without an error.
     */
    private void collectFromPbR(Path pbr, Set<String> relatedStudies) {
        System.out.format("Reading history from %s\n", pbr.getFileName().toString());
        try {
            DicomParser dp = DicomCache.getDicomDump(pbr.toString());
            DicomSequence seq = (DicomSequence)dp.getDataset().getElementRecursively(0xf215, 0x1085);
            for (DicomItem item : seq.getItems()) {
                String oper = item.getElementValue(0xf215, 0x1086);
                if (oper == null) {
                        continue;
                }
                oper = oper.toUpperCase();
                if (!"MERGE".equals(oper) && !"SPLIT".equals(oper)) {
                        continue;
                }
                String sources = item.getElementValue(0xf215, 0x1087);
                if (sources != null) {
                    // The regex "\\\\" matches one backslash, so a value "A\B" gives the sources A
                    // and B.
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
        } catch (Throwable th) {
                // just ignore this
        }
            
    }

    /**
     * Reads "<source> <oper> <target>" lines and follows both ends of every lowercase "split" or
     * "merge" line. Other operations are skipped. A missing file or a line with too few tokens
     * ends the scan quietly.
     */
    private void collectFromDerivation(Path derivationInfo, Set<String> relatedStudies) throws IOException {
        try (Scanner scanner = new Scanner(derivationInfo)) {
            while (scanner.hasNextLine()) {
                String source = scanner.next();
                String oper = scanner.next();
                String target = scanner.next();
                scanner.nextLine();
                if (!"split".equals(oper) && !"merge".equals(oper)) {
                    continue;
                }
                if (relatedStudies.add(source)) {
                    System.out.format("Adding %s by derivationInfo source\n", source);
                    collectRelated(source, relatedStudies);
                }
                if(relatedStudies.add(target)) {
                    System.out.format("Adding %s by derivationInfo target\n", target);
                    collectRelated(target, relatedStudies);
                }
            }
        } catch (NoSuchFileException | NoSuchElementException e) {}
    }

    /**
     * Explores one study's links in a fixed order: the moveto file, the movehere.uids file, the
     * derivationInfo file and then every "PbR.*" file in the study's DICOM directory. A study
     * without meta data contributes nothing. The study passed in is not added itself, but it may
     * be added later if a related study points back to it.
     */
    private void collectRelated(String studyUid, Set<String> relatedStudies) throws IOException {
        Path metaDir = null;
        try (RegistrationDBConnector rdbc =  RegistrationDBConnector.instance()) {
            Meta meta = Meta.getMeta(rdbc.nativeDB(), studyUid, true);
            if (!meta.exists()) {
                return;
            }
            metaDir = Paths.get(meta.getLocation());
        }
        collectFromMoveTo(metaDir.resolve("moveto"), relatedStudies);
        collectFromUidsFile(metaDir.resolve("movehere.uids"), studyUid, relatedStudies);
        collectFromDerivation(metaDir.resolve("derivationInfo"), relatedStudies);
        String studyDirName = null;
        try {
            studyDirName = StudyRepositoryWrapper.getLocation(Repository.DICOM, studyUid);
        } catch(IMMultipleMountException e) {
            Helper.INFOLOG("Could not collectRelated for study: " + study + " , because it's on multiple locations");
        }
        if (studyDirName != null) {
            Path studyDir = Paths.get(studyDirName);
            try (DirectoryStream<Path> pbrs = Files.newDirectoryStream(studyDir, "PbR.*")) {
                for (Path pbr : pbrs) {
                    collectFromPbR(pbr, relatedStudies);
                }
            }
        }
    }

    /**
     * Walks upward from dirs and deletes each directory until root, which is never deleted. It
     * stops at the first path that is not a directory or is not empty. For example, with root R
     * and dirs R/a/b, it deletes b, then a if that is now empty, and then stops at R.
     */
    private void deleteEmptyHashes(Path root, Path dirs) throws IOException {
        for(;dirs != null && !root.equals(dirs);dirs = dirs.getParent()) {
            if (!Files.isDirectory(dirs)) {
                break;
            }
            try {
                Files.delete(dirs);
            } catch(DirectoryNotEmptyException e) {
                break;
            }
        }
    }

    /**
     * Deletes all rows of the table whose id column equals idValue, and records the row count
     * under label when it is positive.
     */
    private void deleteFromDB(String label, String table, String idField, String idValue) throws SQLException {
        String query = "delete from " + table + " where " + idField + "=?";
        Helper.DEBUG("Eraser", "deleteFromFB: " + query);
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query)) {
            sps.setStringArg(1, idValue);
            Helper.DEBUG("Eraser", "deleteFromFB: " + sps.toString());
            this.appendResult(label, sps.executeUpdate());
        }
    }

    /**
     * Deletes the study's repository-location rows, but only those whose RLRE value appears among
     * the RMRE values of the mount table. The number of deleted rows is recorded under label.
     */
    private void deleteResourcesFromDB(String label, String study) throws SQLException {
        String locationTable = TableEnum.REPOLOCATIONTBL.getTableSQLName();
        String fldRLRS = IMBaseFieldManagerImpl.staticGetDbName("RLRS");
        String fldRLRE = IMBaseFieldManagerImpl.staticGetDbName("RLRE");
        String mountTable = TableEnum.REPOMOUNTTBL.getTableSQLName();
        String fldRMRE = IMBaseFieldManagerImpl.staticGetDbName("RMRE");
        String query = "delete from " + locationTable + " where " + fldRLRS + "=? AND " + fldRLRE + " IN "
                + "(select distinct(" + fldRMRE + ") from " + mountTable +")";
        Helper.DEBUG("Eraser", "deleteResourceFromFB: " + query);
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query)) {
            sps.setStringArg(1, study);
            Helper.DEBUG("Eraser", "deleteFromFB: " + sps.toString());
            this.appendResult(label, sps.executeUpdate());
        }
    }

    /**
     * Erases the registration reference-count entry with this exact type and id, and records its
     * result.
     */
    private void deleteRefFromDB(RegistrationDBConnector rdbc, String label, String type, String id) throws SQLException {
        Helper.DEBUG("Eraser", "deleteRefFromFB: " + type + "/" + id);
        this.appendResult(label, rdbc.rcDB().eraseRefCount(type, id));
    }

    /**
     * Same as above, but matches every id against a LIKE pattern using the given escape character.
     */
    private void deleteRefFromDB(RegistrationDBConnector rdbc, String label, String type, String idPattern, char escape) throws SQLException {
        Helper.DEBUG("Eraser", "deleteRefFromFB: " + type + "/" + idPattern);
        this.appendResult(label, rdbc.rcDB().eraseRefCount(type, idPattern, escape));
    }

    /**
     * Loads the reference counter and builds a list in which each referrer appears as many times
     * as its multiplicity. Referrers X with 2 and Y with 1 give [X, X, Y]. The list goes to
     * ReferenceCounter.batch, and its size (3 here) is returned only if batch succeeds; otherwise,
     * or if nothing could be loaded, the result is 0.
     */
    private int releaseRef(String type, String id) {
        ReferenceCounter rc = new ReferenceCounter(type, id);
        if(rc.load()) {
            ArrayList<String> references = new ArrayList<String>();
            for (Enumeration<String> e = rc.referrers(); e.hasMoreElements();) {
                String ref = e.nextElement();                 
                int n = rc.getMultiplicity(ref);
                for(int i=0;i<n;++i) {
                    references.add(ref);
                }
            }
            if (!references.isEmpty() && ReferenceCounter.batch(type, id, null, null, references, null, 0)) {
                return references.size();
            }
        }
        return 0;
    }

    /**
     * Finds every reference-count id of the given type that matches the pattern and releases each
     * one in turn, returning the total number of released references.
     */
    private int releaseRefs(String type, String idPattern, char escape) throws SQLException {
        String query = "select " + fldRCID + " from " + refCountTbl + " where " +
                       fldRCTY + "=? AND " + fldRCID + " LIKE ? ESCAPE '" + escape + "'";
        Helper.DEBUG("Eraser", "releaseRefs: " + query);
        int numRefs = 0;
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query)) {
            sps.setStringArg(1, type);
            sps.setStringArg(2, idPattern);
            Helper.DEBUG("Eraser", "releaseRefs: " + sps.toString());
            ResultSet rs = sps.executeQuery();
            while (rs.next()) {
                String id = rs.getString(1);
                numRefs += this.releaseRef(type, id);
            }
        }
        return numRefs;
    }

    /**
     * Records a count only when it is positive, so zero and negative results leave the summary
     * untouched. For example, 3 appends ",Label:3".
     */
    private void appendResult(String label, int result) {
        if(result > 0) {
            this.sb.append(",").append(label).append(":").append(result);
        }
    }

    /**
     * Records a bare label only for true.
     */
    private void appendResult(String label, boolean result) {
        if(result) {
            this.sb.append(",").append(label);
        }
    }

    /**
     * Removes the study from one repository and records the outcome. A study spread over several
     * mounts is logged and left in place, so erase() continues.
     */
    private void deleteResource(String label, Repository repository, String resource) {
        Helper.DEBUG("Eraser", "deleteResource " + repository.toString() + " / " + resource);
        try {
            this.appendResult(label, StudyRepositoryWrapper.removeResource(repository, resource));
        } catch (IMMultipleMountException e) {
            Helper.ERRORLOG("Could not deleteResource, because study: " + resource + " is on multiple mounts");
        }
    }

    /**
     * Only a regular file is touched. Returns true only if it was actually deleted; an IOException
     * is logged rather than thrown, and a missing path records nothing.
     */
    private boolean deleteFile(String label, Path file) {
        boolean result = false;
        Helper.DEBUG("Eraser", "deleteFile " + file);
        if (Files.isRegularFile(file)) {
            try {
                Files.delete(file);
                result = true;
            } catch (IOException ex) {
                Helper.ERRORLOG("Eraser", Helper.throwable2String(ex));
            }
            this.appendResult(label, result);
        }
        return result;
    }

    /**
     * Returns true whenever the directory existed, whatever the recursive removal reports; that
     * outcome is recorded in the summary separately. This return value decides whether erase()
     * prunes the hash directories.
     */
    private boolean deleteDirectory(String label, Path dir) {
        boolean result = false;
        Helper.DEBUG("Eraser", "deleteDirectory " + dir);
        if (Files.isDirectory(dir)) {
            result = true;
            this.appendResult(label, Helper.removeDirectoryRecursively(dir.toString()));
        }
        return result;
    }

    /**
     * Runs DeleteStudyTasks on every task-daemon role and adds up the number of deleted tasks. The
     * first host that reports an exception aborts the run and is rethrown inside an IMException
     * naming the study.
     */
    private int deleteTasks() throws IMException {
        try {
            Map<String, ICResult<Integer>> result = new DeleteStudyTasks(study).runAtAll(getTaskdRoles());
            int count = 0;
            for(Map.Entry<String, ICResult<Integer>> entry : result.entrySet()) {
                if (entry.getValue().getException() != null) {
                    Helper.ERRORLOG("Deleting tasks at " + entry.getKey() + " failed: " + Helper.throwable2String(entry.getValue().getException()));
                    throw entry.getValue().getException();
                }
                if(entry.getValue().getResult() != null) {
                    count += entry.getValue().getResult();
                }
            }
            return count;
        } catch (Throwable th) {
            throw new IMException("Deleting tasks for " + study + " failed", th);
        }
    }

    /**
     * Prints the command help and ends the JVM with the given code, so callers never continue past
     * it.
     */
    private static void usage(int exitCode) {
        System.out.println("Usage: <cmd> [<args>...>]");
        System.out.println();
        System.out.println("Supported commands:");
        System.out.println();
        System.out.println("\thelp              : prints this help");
        System.out.println();
        System.out.println("\tcheck <study>...  : checks the studies");
        System.out.println("\t                    if <study> starts with an '@' then it is expected to be a file (@< file>)");
        System.out.println("\t                    listing the studies to check, each line in the file is a study UID");
        System.out.println();
        System.out.println("\terase <entry>...  : erases the studies (from all or only the specified devices)");
        System.out.println("\t                    <entry>: <study>[:<dev>[,<dev>...]]");
        System.out.println("\t                    if <entry> starts with an '@' then it is expected to be a file (@< file>)");
        System.out.println("\t                    listing the entries to check, each line in the file is an entry");
        System.out.println();
        System.out.println("\trelease <entry>...: same as erase but tries to release the studies first(suggested when erasing only from the specified devices)");
        System.exit(exitCode);
    }

    private static void check(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("Missing arguments for 'check': <study>...");
            // usage exits the JVM, so execution never falls through with too few arguments.
            usage(1);
        }
        List<String> studies = new LinkedList<>();
        for (int i = 1; i < args.length; ++i) {
            if (args[i].startsWith("@")) {
                try (BufferedReader br = new BufferedReader(new FileReader(args[i].substring(1)))) {
                    // Every line read while the reader reports ready becomes a study, empty lines
                    // included.
                    while (br.ready()) {
                        String line = br.readLine();
                        studies.add(line);
                    }
                }
            } else {
                studies.add(args[i]);
            }
        }
        System.out.println("Checking studies:");
        System.out.println("\t" + String.join("\n\t",studies));
        Session session = null;
        try {
            UserManagerFacade um = (UserManagerFacade) Connector.getInstance().get((Caller)UserManagerFacade.Caller);
            Envelope envelope = LoginServiceToolbox.loginService(um, new ClassesKeystoreParam(), null);
            session = um.sessionSignatureCheck(envelope);
        } catch (Exception e) {
            throw new RuntimeException("Login failed: "+e);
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
                if (entry.getValue().getDbDeleted() == null) {
                    System.out.format("\t\t\tDatabase entry:  null\n");
                } else if("yes".equals(entry.getValue().getDbDeleted())) {
                    System.out.format("\t\t\tDatabase entry:  Deleted\n");
                } else {
                    System.out.format("\t\t\tDatabase entry:  Exists\n");
                }
                System.out.format("\t\t\tHas tasks:       %b\n", entry.getValue().hasTasks());
                System.out.print ("\t\t\tRelated studies: ");
                if (entry.getValue().getRelatedStudies() == null) {
                    System.out.println("NONE");
                    continue;
                } else {
                    System.out.println("");
                    System.out.format("\t\t\t\t%s\n", String.join("\n\t\t\t\t", entry.getValue().getRelatedStudies()));
                }
            }
        }
    }

    /**
     * Splits an entry on ':' and uses the first part as the study and the rest as devices. "S:A:B"
     * gives S with [A, B], and "S" gives S with null, meaning all servers. A repeated study
     * replaces the earlier entry.
     */
    private static void addEntry(String entry, HashMap<String, Collection<String>> studies) {
        String[] array =  entry.split(":");
        List<String> devices = null;
        if (array.length > 1) {
            devices = new LinkedList<>();
            for (int i = 1; i < array.length; ++i) {
                devices.add(array[i]);
            }
        }
        studies.put(array[0], devices);
    }

    private static void erase(String[] args, String mode) throws Exception {
        boolean isRelease = "release".equals(mode);
        if (args.length < 2) {
            System.err.format("Missing arguments for '%s': {<study>[:<dev>]...}...\n", mode);
            usage(1);
        }
        LinkedHashMap<String, Collection<String>> studies = new LinkedHashMap<>();
        for (int i = 1; i < args.length; ++i) {
            if (args[i].startsWith("@")) {
                try (BufferedReader br = new BufferedReader(new FileReader(args[i].substring(1)))) {
                    while (br.ready()) {
                        String line = br.readLine();
                        addEntry(line, studies);
                    }
                }
            } else {
                addEntry(args[i], studies);
            }
        }
        Session session = null;
        try {
            UserManagerFacade um = (UserManagerFacade) Connector.getInstance().get((Caller)UserManagerFacade.Caller);
            Envelope envelope = LoginServiceToolbox.loginService(um, new ClassesKeystoreParam(), null);
            session = um.sessionSignatureCheck(envelope);
        } catch (Exception e) {
            throw new RuntimeException("Login failed: "+e);
        }
        System.out.println("Erasing studies:");
        for (Entry<String, Collection<String>> entry : studies.entrySet()) {
            System.out.format("\t%s from [%s]\n", entry.getKey(),  entry.getValue() == null ? "all servers" : String.join(", ", entry.getValue()));
        }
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
                System.out.format("\t\t%s: %s\n", entry.getKey(), entry.getValue() == null ? "NULL" : entry.getValue().toString());
            }
        }
    }


    /**
     * @param args the command line arguments
     * @throws java.lang.Exception
     */
    public static void main(String[] args) throws Exception {
        // With no arguments, usage(0) exits before args[0] is read.
        if (args.length == 0) {
            usage(0);
        } 
        switch(args[0]) {
            case "help":
                usage(0);
                break;
            case "check":
                check(args);
                break;
            case "erase":
            case "release":
                erase(args, args[0]);
                // After an erase or release, main pauses half a second before returning.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                }
                break;
            default:
                System.err.format("Unrecognized command: '%s'\n", args[0]);
                usage(1);
                break;
        }
    }
}
