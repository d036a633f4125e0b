/*
 * Relocates a DICOM object filed under a source study whose meta directory holds a moveto file
 * into the study that file names, as a task that can be retried. parseArguments stores the
 * command-line options under the property keys that runCommand and cleanup later read. runCommand
 * resolves the source and target locations. It then holds a database-wide lock on the target study
 * while it copies the object into a private working directory and rewrites the target's
 * movehere.uids from the copy tool's output. Finally it sends the copy to the registration server.
 * runCommand returns 0 to finish, both on success and on errors it logs as final, and 1 where a
 * later attempt may succeed.
 */
package cases;

import com.calretro.pacs.intracom.cmds.StartStorescpReg;
import com.calretro.pacs.intracom.generated.ICRegMode;
import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.store.RegistrationDBConnector;
import com.calretro.pacs.util.WorkingDirectory;
import com.calretro.pacs.util.WorkingFile;

import mellevex.dicom.DicomCache;
import mellevex.dicom.DicomParser;
import mellevex.exception.IMMultipleMountException;
import mellevex.imsession.IMEnvBase;
import mellevex.meta.Meta;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.DirHash;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LockSimpleGlobal;
import mellevex.util.ReferenceCounter;
import mellevex.util.RunCommandResult;
import mellevex.util.Syslog;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

public class MoveLateObject extends IMScript {
    /**
     * Property keys shared by parseArguments, runCommand and cleanup; each holds one command-line
     * option's value.
     */
    private static final String STUDY = "study";
    private static final String FILE = "file";
    private static final String MOUNT = "mount";
    private static final String HASH = "hash";

    // sender device id
    private static final String SENDERDEVICE = "senderDevice";

    // sender ip address and AE
    private static final String SENDERADDR = "senderAddr";
    private static final String SENDERAE = "senderAE";

    private static final String LEGACY = "legacy";

    private static Syslog GENLOGGER = new Syslog("MoveLateObject", 0, IMEnvBase.getEnv("LOG_FACILITY"));
    /**
     * Passed as the wait limit to LockSimpleGlobal in runCommand; it is static and not final, so a
     * change applies to every instance.
     */
    private static int LOCK_TIMEOUT = 300;

    /**
     * Maps -s to study, -f to file, -m to mount, -h to hash, -H to sender device, -i to sender
     * address and -a to sender AE; -L takes no value and sets legacy to "true". An unknown option
     * or a GetOpt error makes the result false, but the remaining options are still read; any
     * throwable is caught and also yields false.
     */
    @Override
    protected boolean parseArguments(String[] argv, Properties prpArgs) {
        if (argv == null) {
            Helper.DEBUG("MoveLateObject.parseArguments", "argv is null");
            return false;
        }

        boolean bReturn = true;

        String study = null;
        String file = null;

        try {
            GetOpt go = new GetOpt(argv, "Lf:s:m:h:H:i:a:");
            String opt = null;

            while (null != (opt = go.getNextOption())) {
                if ("s".equals(opt)) {
                    study = go.getArgument();
                    prpArgs.setProperty(STUDY, study);
                } else if ("f".equals(opt)) {
                    file = go.getArgument();
                    prpArgs.setProperty(FILE, file);
                } else if ("m".equals(opt)) {
                    String mount = go.getArgument();
                    prpArgs.setProperty(MOUNT, mount);
                } else if ("h".equals(opt)) {
                    String hash = go.getArgument();
                    prpArgs.setProperty(HASH, hash);
                } else if ("H".equals(opt)) {
                    String val = go.getArgument();
                    prpArgs.setProperty(SENDERDEVICE, val);
                } else if ("i".equals(opt)) {
                    String val = go.getArgument();
                    prpArgs.setProperty(SENDERADDR, val);
                } else if ("a".equals(opt)) {
                    String val = go.getArgument();
                    prpArgs.setProperty(SENDERAE, val);
                } else if ("L".equals(opt)) {
                    prpArgs.setProperty(LEGACY, "true");
                } else {
                    Helper.DEBUG("MoveLateObject.parseArguments", "unrecognized option " + opt);
                    bReturn = false;
                }
            }

            if (0 != go.getError()) {
                Helper.DEBUG("MoveLateObject.parseArguments", "parseArgument error");
                bReturn = false;
            }
        } catch (Throwable th) {
            Helper.DEBUG("MoveLateObject.parseArguments", "parseArgument exception: " + th.toString());
            bReturn = false;
        }

        return bReturn;
    }

    /**
     * Replaces target with source in one atomic rename. If the file system refuses the atomic
     * move, source is first moved non-atomically to a temp file beside target, and that file is
     * then renamed over target atomically, so target is always swapped whole. The thread id in the
     * temp name keeps concurrent threads from sharing one temp path.
     */
    void moveUidsFile(Path source, Path target) throws IOException {
        try {
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            // retry with a temp file
            Path temp = target.resolveSibling("tempUids.movelateobjects." + Thread.currentThread().getId());
            try (WorkingFile wUidFile = new WorkingFile(temp);) {
                Files.move(source, temp);
                Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            }
        }
    }

    @Override
    protected int runCommand(Properties prpArgs, int retry, IMScriptContext ctx) {
        final String sourceStudy = prpArgs.getProperty(STUDY);
        if (sourceStudy == null || sourceStudy.isEmpty()) {
            GENLOGGER.syslog(3, "Error in parameters: Study missing");
            return 0;
        }

        final String sourceFile = prpArgs.getProperty(FILE);
        if (sourceFile == null || sourceFile.isEmpty()) {
            GENLOGGER.syslog(3, "Error in parameters: File missing");
            return 0;
        }

        String sourceMount = prpArgs.getProperty(MOUNT);
        // An empty mount is treated like an absent one, so the temp-path calculation receives null
        // rather than an empty string.
        if (sourceMount != null && sourceMount.isEmpty()) {
            sourceMount = null;
        }
        final String sourceHash = prpArgs.getProperty(HASH, "");

        final Meta sourceMeta = Meta.getMeta(sourceStudy, true);
        if (!sourceMeta.exists()) {
            GENLOGGER.syslog(3, "meta or tempMeta resource does not exists for source study " + sourceStudy);
            return 0;
        }

        final Path sourceMetaDir = Paths.get(sourceMeta.getLocation());
        final Path moveToFile = sourceMetaDir.resolve("moveto");
        final IMProperties prpMoveTo = new IMProperties();
        if (!prpMoveTo.recRead(moveToFile.toString())) {
            GENLOGGER.syslog(3, "moveto file '" + moveToFile.toString() + "' does not exists or could not be loaded [" + sourceFile + "]");
            return 0;
        }

        // A moveto file that loads but lacks NewStudyUID is retried (1), while a moveto file that
        // is missing or unreadable ends the task (0).
        final String targetStudy = prpMoveTo.getProperty("NewStudyUID");
        if (targetStudy == null || targetStudy.isEmpty()) {
            GENLOGGER.syslog(6,
                    "moveto file '" + moveToFile.toString() + "' content is not valid : missing attribute NewStudyUID - retry [" + sourceFile + "]");
            return 1;
        }

        final Meta targetMeta = Meta.getMeta(targetStudy, true);
        if (!targetMeta.exists()) {
            GENLOGGER.syslog(3,
                    "meta or tempMeta resource does not exists for target study " + targetStudy + " [" + sourceFile + "]");
            return 0;
        }
        final Path targetMetaDir = Paths.get(targetMeta.getLocation());

        String targetStudyDir = null;

        // A target study that is not yet in the DICOM repository is accepted only when its own
        // meta directory holds a moveto or resend file; its directory is then created, and a
        // failed creation is retried.
        try {
            targetStudyDir = StudyRepositoryWrapper.getLocation(Repository.DICOM, targetStudy);
            if (targetStudyDir == null) {
                if (Files.exists(targetMetaDir.resolve("moveto"))) {
                    GENLOGGER.syslog(6, "Study " + targetStudy + " could not be located in repository, but has a 'moveto' file - continue");
                } else if (Files.exists(targetMetaDir.resolve("resend"))) {
                    GENLOGGER.syslog(6, "Study " + targetStudy + " could not be located in repository, but has a 'resend' file - continue");
                } else {
                    GENLOGGER.syslog(3,
                            "Study " + targetStudy + " could not be located in repository and has no 'moveto' file, probably gone - fail [" + sourceFile + "]");
                    return 0;
                }

                targetStudyDir = StudyRepositoryWrapper.createDirectory(Repository.DICOM, targetStudy, false);
                if (targetStudyDir == null) {
                    GENLOGGER.syslog(3, "Study " + targetStudy + " could not be created in repository - retry [" + sourceFile + "]");
                    return 1;
                }
            }
        } catch (IMMultipleMountException e) {
            GENLOGGER.syslog(3, "MoveLateObject: repository error for " + sourceStudy + "[" + sourceFile + "]: " + e.getMessage());
            return 1;
        }

        final String targetMount = StudyRepositoryWrapper.getMountFromPath(Repository.DICOM, targetStudyDir);
        // Only the part of the hashed path before the first slash is kept; for example "ab/cd"
        // becomes "ab". A value without a slash is used whole, and null stays null, so no hash is
        // set on the store request.
        String targetHash = DirHash.getHashed(targetStudy);
        if (targetHash != null) {
            int pos = targetHash.indexOf("/");
            if (pos != -1) {
                targetHash = targetHash.substring(0, pos);
            }
        }
        Path sourceFilePath;
        Path targetTempDir;
        // A throwable raised while building either path is logged and retried.
        try {
            Path dicomRepo = Paths.get(Repository.DICOM.getLocation()).toAbsolutePath();
            targetTempDir = StartStorescpReg.calcTempDirPath(dicomRepo, targetMount, targetHash);
            Helper.DEBUG("MoveLateObject", "targetTempDir: " + targetTempDir);

            if ("true".equals(prpArgs.getProperty(LEGACY))) {
                sourceFilePath = Paths.get(IMEnvBase.getEnv("TMP")).resolve("obsolete").resolve(sourceStudy).resolve(sourceFile);
            } else {
                sourceFilePath = StartStorescpReg.calcTempFilePath(dicomRepo, sourceMount, sourceHash, sourceStudy, sourceFile);
            }
        } catch (Throwable th) {
            GENLOGGER.syslog(3,
                    "MoveLateObject: consructing target temp directory or original repository failed for " + sourceStudy + "/" + sourceFile + ":"
                            + Helper.throwable2String(th));
            return 1;
        }

        // A missing source object cannot appear on retry, so the task ends here with 0.
        if (!Files.isRegularFile(sourceFilePath)) {
            GENLOGGER.syslog(3, "Late object '" + sourceFilePath.toString() + "' does not exist");
            return 0;
        }

        // The working directory lies in the target's temp area and is named per target study and
        // thread. If it already exists, the run is retried; the finally block removes it on every
        // exit path, including the early returns below.
        Path workDir = targetTempDir.resolve("moveto." + targetStudy + ".workdir" + Thread.currentThread().getId());
        try (WorkingDirectory wdir = new WorkingDirectory(workDir)) {
            // The lock, named after the target study, serializes runs that read and rewrite that
            // study's movehere.uids. The lock and the database connection are released when this
            // inner try ends, before the store request is sent.
            try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance();
                    LockSimpleGlobal lock = new LockSimpleGlobal(rdbc, "moveto_" + targetStudy, "MoveLateObject", LOCK_TIMEOUT);) {
                final Path uidFile = targetMetaDir.resolve("movehere.uids");
                final Path modFile = targetMetaDir.resolve("movehere.mod");
                if (!Files.isRegularFile(uidFile)) {
                    GENLOGGER.syslog(3, "UID file '" + uidFile.toString() + "' does not exist [" + sourceFile + "]");
                    return 0;
                }

                if (!Files.isRegularFile(modFile)) {
                    GENLOGGER.syslog(3, "MOD file '" + modFile.toString() + "' does not exist [" + sourceFile + "]");
                    return 0;
                }

                // The file list holds a single line: the source object's path.
                final Path fileList = workDir.resolve("filelist");
                try (WorkingFile wfile = new WorkingFile(fileList);) {
                    Helper.writeTextFile(fileList.toString(), sourceFilePath.toString() + "\n");

                    // copyDicomFiles receives the working directory as destination, the file list,
                    // and the target's UID and mod files. A non-zero exit is retried, and its
                    // error text is logged.
                    String[] copyDicomFiles = { IMEnvBase.getEnv("UTILS_HOME") + "/bin/copyDicomFiles", "-d", workDir.toString(), "-f", fileList.toString(), "-l",
                            uidFile.toString(), "-m", modFile.toString() };
                    RunCommandResult resCopy = Helper.runCommandEx(copyDicomFiles, null);
                    if (resCopy.getExitCode() != 0) {
                        GENLOGGER.syslog(3,
                                "Executing cmd " + Arrays.toString(copyDicomFiles) + " exited with error code " + resCopy.getExitCode() + "; [" + resCopy.getError() + "]");
                        return 1;
                    }

                    // The tool's output becomes the new movehere.uids. It is first written to
                    // uidlist inside the working directory and then swapped in by moveUidsFile, so
                    // the target file is replaced whole.
                    final Path wdirUidList = workDir.resolve("uidlist");
                    try {
                        Helper.writeTextFile(wdirUidList.toString(), resCopy.getOutput());
                        moveUidsFile(wdirUidList, uidFile);
                    } catch (IOException e) {
                        GENLOGGER.syslog(3, "Moving '" + wdirUidList.toString() + "' to '" + uidFile.toString() + "' failed: " + e.toString());
                        return 1;
                    }
                } catch (IOException e) {
                    GENLOGGER.syslog(3, "Deleting '" + fileList.toString() + "' failed: " + e.toString());
                    return 1;
                }
            } catch (Exception e) {
                GENLOGGER.syslog(3,
                        "Exception while updating " + sourceFilePath + " for moving to " + targetStudy + ": " + Helper.throwable2String(e));
                return 1;
            }

            // Takes the first entry in the working directory; uidlist has already been moved out,
            // so the copied object is expected to be what remains. An empty directory makes get()
            // throw, and the run is retried.
            Path targetFile = null;
            try (Stream<Path> workFiles = Files.list(workDir);) {
                targetFile = workFiles.findFirst().get();
            } catch (Exception e) {
                GENLOGGER.syslog(3, "New file was not found: " + e.toString());
                return 1;
            }

            // Only objects whose file name starts with "PbR." are inspected. If the copy's element
            // (0xF215, 0x1045) equals "STUDY", the task ends without storing anything.
            if (sourceFile.startsWith("PbR.")) {
                try {
                    DicomParser parser = DicomCache.parseDicomObject(targetFile.toString());

                    if (parser != null && "STUDY".equals(parser.getDataset().getElementValue(0xF215, 0x1045))) {
                        // a PbR with value STUDY marks the source study as obsolete,
                        // so it is not moved to the target study
                        GENLOGGER.syslog(6, sourceFile + " contains obsolescence information for " + sourceStudy + " - do not move to the new study");
                        return 0;
                    }
                } catch (Throwable th) {
                    GENLOGGER.syslog(3, "Exception while parsing " + targetFile + ": " + Helper.throwable2String(th));
                }
            }

            // The registration request points at the copied file in the target temp area. It
            // carries the target study, plus the mount and hash when known, and the job identity
            // taken from the task context.
            StartStorescpReg storeDicom = new StartStorescpReg();
            storeDicom.setReindexMode(ICRegMode.NONE);
            storeDicom.setFile(targetFile.getFileName().toString());
            storeDicom.setStudy(targetStudy);
            if (targetMount != null) {
                storeDicom.setMount(targetMount);
            }
            if (targetHash != null) {
                storeDicom.setHash(targetHash);
            }
            storeDicom.setTempFile(targetFile.toAbsolutePath().toString());
            storeDicom.setJobId(ctx.getJobId());
            storeDicom.setSubJobId(ctx.getSubJobID());
            storeDicom.setRelativePriority(ctx.getRelativePriority());
            storeDicom.setJobInfo(ctx.getJobInfo());
            storeDicom.setDelta("DELTA_STORESCP_REG_LATE_OBJECT");

            // A sender device id takes precedence; the address and AE are used only when both are
            // present.
            if (prpArgs.containsKey(SENDERDEVICE)) {
                storeDicom.setSenderDevice(prpArgs.getProperty(SENDERDEVICE));
            } else if (prpArgs.containsKey(SENDERADDR) && prpArgs.containsKey(SENDERAE)) {
                storeDicom.setSenderIP(prpArgs.getProperty(SENDERADDR));
                storeDicom.setSenderAE(prpArgs.getProperty(SENDERAE));
            }

            try {
                // true ends the task, and false is retried. A null result would throw on unboxing
                // and is retried through the catch.
                Boolean result = (Boolean) storeDicom.runAt(Role.Registration);
                if (result) {
                    return 0;
                } else {
                    GENLOGGER.syslog(3, "Storing " + targetFile + " failed at the registration server");
                    return 1;
                }
            } catch (Exception e) {
                GENLOGGER.syslog(3, "Exception caught while storing " + targetFile + ": " + Helper.throwable2String(e));
                return 1;
            }
        } catch (FileAlreadyExistsException e) {
            GENLOGGER.syslog(3, "Working directory '" + workDir.toString() + "' already exists - retry [" + sourceFile + "]");
            return 1;
        } catch (IOException e) {
            GENLOGGER.syslog(3, "Working directory '" + workDir.toString() + "' could not be created - retry [" + sourceFile + "]");
            return 1;
        } finally {
            if (workDir != null && Files.isDirectory(workDir)) {
                Helper.removeDirectoryRecursively(workDir.toString());
            }
        }
    }

    /**
     * Legacy runs and runs without a study or file remove no references. Otherwise, the
     * STORESCPREG reference is removed under an id computed from the same mount, hash, study and
     * file options, and the STUDYDIR reference is removed for the source study, both under the
     * owner name move_late_object.
     */
    @Override
    protected void cleanup(Properties args) {
        if ("true".equals(args.getProperty(LEGACY))) {
            return;
        }

        final String study = args.getProperty(STUDY);
        final String file = args.getProperty(FILE);
        if (study == null || study.isEmpty() || file == null || file.isEmpty()) {
            return;
        }

        final String storeRefcountId = StartStorescpReg.calcStoreRefcountId(args.getProperty(MOUNT), args.getProperty(HASH), study, file);
        try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance();) {
            ReferenceCounter.removeReference(rdbc.nativeDB(), "STORESCPREG", storeRefcountId, "move_late_object");
            ReferenceCounter.removeReference(rdbc.nativeDB(), "STUDYDIR", study, "move_late_object");
        }
    }

    /**
     * Only the disk resource is declared for this task.
     */
    @Override
    protected List<String> getResources(Properties args) {
        ArrayList<String> resources = new ArrayList<>();
        resources.add("System.DISK");
        return resources;
    }

    @Override
    protected String getDisplayName(Properties args) {
        return "Moves a late object received for a merged/split study to the result study";
    }

    /**
     * "1PST" resolves to the source study from the arguments, or "Unknown study" when it is unset;
     * every other property is delegated to the superclass.
     */
    @Override
    protected String getProperty(String property, Properties args) {
        if ("1PST".equals(property)) {
            return args.getProperty(STUDY, "Unknown study");
        }
        return super.getProperty(property, args);
    }
}
