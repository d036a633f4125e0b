/*
 * Moves one DICOM object that arrived late for a study that has since been redirected, and
 * registers it with the target study. runCommand reads the source study's "moveto" file to find
 * NewStudyUID. It checks the target study's metadata. Then, under a global lock named after the
 * target study, it runs the external copyDicomFiles tool against the target's movehere.uids and
 * movehere.mod files and replaces movehere.uids with the tool's output. The copied file is then
 * handed to StartStorescpReg at the registration role. cleanup releases the reference counts held
 * for the object and its study.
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
import mellevex.imsession.IMEnvBase;
import mellevex.meta.Meta;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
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

/**
 * parseArguments fills the Properties that runCommand, cleanup and getProperty later read back
 * under the keys below.
 */
public class MoveLateObject extends IMScript {

    // Parameter names
    private static final String STUDY         = "study";
    private static final String FILE          = "file";
    private static final String MOUNT         = "mount";
    private static final String HASH          = "hash";
    private static final String SENDERDEVICE  = "senderDevice";
    private static final String SENDERADDR    = "senderAddr";
    private static final String SENDERAE      = "senderAE";
    /**
     * Set only by -L, and only ever to "true". runCommand builds the late object's path only when
     * it is present, and cleanup returns at once when it is.
     */
    private static final String LEGACY        = "legacy";

    private static Syslog GENLOGGER = null;

    /**
     * Timeout passed to LockSimpleGlobal for the per-target-study lock; its unit is whatever that
     * class takes.
     */
    private static int LOCK_TIMEOUT = 300;

    static {
        GENLOGGER = new Syslog("MoveLateObject", 0, IMEnvBase.getEnv("LOG_FACILITY"));
    }

    /**
     * Maps -s to study, -f to file, -m to mount, -h to hash, -H to sender device, -i to sender
     * address, -a to sender AE, and the bare flag -L to legacy. It returns false on an unknown
     * option, a GetOpt error or any throwable.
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
        String opt = null;

        try {
            // Every letter except L is followed by ':' and so takes an argument.
            GetOpt go = new GetOpt(argv, "Lf:s:m:h:H:i:a:");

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
                }else if ("i".equals(opt)) {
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

            // GetOpt reports problems such as a missing option argument through getError rather
            // than by throwing, so this check is needed in addition to the catch.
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

    /*---------------------------------------
     *! Deals with potential 'cross device link' error on UNIX if source and target files are not on the same filesystem. In
     *  this case, make a temporary copy first, delete source and then replace target File by moving it.
     */
    void moveUidsFile(Path source, Path target) throws IOException {
            try {
                // If the source and target are on one filesystem, a single atomic move replaces
                // movehere.uids. Any IOException other than AtomicMoveNotSupportedException
                // propagates to runCommand, which logs it and returns 1.
                Files.move(source, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch(AtomicMoveNotSupportedException e) {
                // The temp file sits beside the target, so the second move stays on the target's
                // filesystem and can be atomic. The thread id in its name keeps concurrent threads
                // of this process apart.
                Path temp = target.resolveSibling("tempUids.movelateobjects." + Thread.currentThread().getId());
                try (WorkingFile wUidFile = new WorkingFile(temp)) {
                    Files.move(source, temp);
                    Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                }
            }
    }

    /**
     * Returns 0 on success and in cases logged as failures needing no retry, such as a missing
     * study, file, moveto or movehere file. Returns 1 where the log asks for a retry, and on lock,
     * command, I/O or registration errors.
     */
    @Override
    protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
        String sourceStudy = prpArgs.getProperty(STUDY);
        // Study and file are both required; without them the job ends with 0 and is not retried.
        if (sourceStudy == null || sourceStudy.isEmpty()) {
            GENLOGGER.syslog(3, "Error in parameters: Study missing");
            return 0;
        }

        String sourceFile = prpArgs.getProperty(FILE);
        if (sourceFile == null || sourceFile.isEmpty()) {
            GENLOGGER.syslog(3, "Error in parameters: File missing");
            return 0;
        }

        String sourceMount = prpArgs.getProperty(MOUNT);
        if (sourceMount != null && sourceMount.isEmpty()) {
           sourceMount = null;
        }

        String sourceHash = prpArgs.getProperty(HASH, "");

        Meta sourceMeta = Meta.getMeta(sourceStudy, true);
        if (!sourceMeta.exists()) {
            GENLOGGER.syslog(3, "meta or tempMeta resource does not exists for source study " + sourceStudy);
            return  0;
        }
        Path sourceMetaDir = Paths.get(sourceMeta.getLocation());
        // The moveto file lives in the source study's metadata directory and must supply
        // NewStudyUID, the study the late object is redirected to.
        Path moveToFile = sourceMetaDir.resolve("moveto");

        IMProperties prpMoveTo = new IMProperties();
        if( !prpMoveTo.recRead(moveToFile.toString()) ) {
            GENLOGGER.syslog(3, "moveto file '" + moveToFile.toString() + "' does not exists or could not be loaded ["+sourceFile+"]");
            return  0;
        }

        String targetStudy = prpMoveTo.getProperty("NewStudyUID");
        // A readable moveto file without NewStudyUID returns 1 (logged as retry). An unreadable or
        // missing moveto file returns 0.
        if (targetStudy == null || targetStudy.isEmpty()) {
            GENLOGGER.syslog(6, "moveto file '" + moveToFile.toString() + "' content is not valid : missing attribute NewStudyUID - retry ["+sourceFile+"]");
            return 1;
        }

        Meta targetMeta = Meta.getMeta(targetStudy, true);
        if (!targetMeta.exists()) {
            GENLOGGER.syslog(3, "meta or tempMeta resource does not exists for target study " + targetStudy+" ["+sourceFile+"]");
            return 0;
        }
        Path targetMetaDir = Paths.get(targetMeta.getLocation());

        // The name is TMP/moveLate.<millis>.<counter>. Because it holds the current time and a
        // counter, it normally does not exist yet, so the block below normally runs and creates
        // it.
        String targetStudyDir = IMEnvBase.getEnv("TMP") + "/moveLate." + System.currentTimeMillis() + "." + Helper.getCounter();
        if (!Files.exists(Paths.get(targetStudyDir))) {
            // Before creating the temp directory, the target metadata directory must hold a
            // "moveto" or "resend" file; with neither, the target counts as gone and the result is
            // 0.
            if (Files.exists(targetMetaDir.resolve("moveto"))) {
                GENLOGGER.syslog(6, "Study "+targetStudy+" could not be located in repository, but has a 'moveto' file - continue");
            } else if (Files.exists(targetMetaDir.resolve("resend"))) {
                GENLOGGER.syslog(6, "Study "+targetStudy+" could not be located in repository, but has a 'resend' file - continue");
            } else {
                GENLOGGER.syslog(3, "Study "+targetStudy+" could not be located in repository and has no 'moveto' file, probably gone - fail ["+sourceFile+"]");
                return 0;
            }
            try {
                // Create the directory
                Files.createDirectories(Paths.get(targetStudyDir));

                System.out.println("Folder created or already exists.");
            } catch (Exception e) {
                GENLOGGER.syslog(3, "Study "+targetStudy+" could not be created in repository - retry ["+sourceFile+"]");
                return 1;
            }
        }

        Path targetTempDir = null;
        Path sourceFilePath = null;
        try {
            targetTempDir = Paths.get(targetStudyDir);
            Helper.DEBUG("MoveLateObject", "targetTempDir: " + targetTempDir);

            if ("true".equals(prpArgs.getProperty(LEGACY))) {
                sourceFilePath = Paths.get(IMEnvBase.getEnv("TMP"))
                                      .resolve("obsolete")
                                      .resolve(sourceStudy)
                                      .resolve(sourceFile);
            }
        } catch (Throwable th) {
            GENLOGGER.syslog(3, "MoveLateObject: consructing target temp directory or original repository failed for " +
                             sourceStudy + "/" + sourceFile + ":" + Helper.throwable2String(th));
            return 1;
        }

        // A missing source object returns 0, so the job is not retried.
        if (!Files.isRegularFile(sourceFilePath)) {
            GENLOGGER.syslog(3, "Late object '" + sourceFilePath.toString() + "' does not exist");
            return 0;
        }

        int ret = 0;
        // The work directory name carries the target study and the thread id, e.g.
        // moveto.1.2.9.workdir17 for thread 17. Concurrent threads therefore get distinct
        // directories.
        Path workDir = targetTempDir.resolve("moveto." + targetStudy + ".workdir" + Thread.currentThread().getId());
        // A FileAlreadyExistsException or IOException from creating the work directory is caught
        // at the end and returns 1. The finally block removes the directory on every exit, early
        // returns included.
        try (WorkingDirectory wdir = new WorkingDirectory(workDir)) {

            try(RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) {
                // serialize updates of the target study's uid and mod files
                try(LockSimpleGlobal lock = new LockSimpleGlobal(rdbc, "moveto_" + targetStudy, "MoveLateObject", LOCK_TIMEOUT);) {
                    Path uidFile = targetMetaDir.resolve("movehere.uids");
                    Path modFile = targetMetaDir.resolve("movehere.mod");

                    // Both movehere files must already exist in the target metadata directory;
                    // copyDicomFiles reads them, and a missing one ends the job with 0.
                    if (!Files.isRegularFile(uidFile)) {
                        GENLOGGER.syslog(3, "UID file '" + uidFile.toString() + "' does not exist ["+sourceFile+"]");
                        return 0;
                    }
                    if (!Files.isRegularFile(modFile)) {
                        GENLOGGER.syslog(3, "MOD file '" + modFile.toString() + "' does not exist ["+sourceFile+"]");
                        return 0;
                    }

                    Path fileList = workDir.resolve("filelist");
                    try (WorkingFile wfile = new WorkingFile(fileList)) {
                        // The file list holds exactly one line, the path of the late object,
                        // followed by a newline.
                        Helper.writeTextFile(fileList.toString(), sourceFilePath.toString() + "\n");
                        // copyDicomFiles gets the work directory (-d), the one-line file list
                        // (-f), the target's uid list (-l) and mod file (-m). Its captured output
                        // becomes the new uid list below.
                        String[] copyDicomFiles = {
                            IMEnvBase.getEnv("UTILS_HOME") + "/bin/copyDicomFiles",
                            "-d", workDir.toString(),
                            "-f", fileList.toString(),
                            "-l", uidFile.toString(),
                            "-m", modFile.toString()
                        };
                        RunCommandResult resCopy = Helper.runCommandEx(copyDicomFiles, null);
                        // A non-zero exit code is logged with the command line and the tool's
                        // error text, and returns 1.
                        if (resCopy.getExitCode() != 0) {
                            GENLOGGER.syslog(3, "Executing cmd " + Arrays.toString(copyDicomFiles) + " exited with error code " + resCopy.getExitCode() +
                                                             "; [" + resCopy.getError() + "]");
                            return 1;
                        }

                        Path wdirUidList = workDir.resolve("uidlist");
                        try {
                            // The new list is first written inside the work directory and then
                            // moved over movehere.uids while the lock is still held. The next late
                            // object for the same target therefore reads the updated list.
                            Helper.writeTextFile(wdirUidList.toString(), resCopy.getOutput());
                            moveUidsFile(wdirUidList, uidFile);
                        } catch(IOException e) {
                            GENLOGGER.syslog(3, "Moving '" + wdirUidList.toString() + "' to '" + uidFile.toString() + "' failed: " + e.toString());
                            return 1;
                        }

                    } catch(IOException e) {
                        GENLOGGER.syslog(3, "Deleting '" + fileList.toString() + "' failed: " + e.toString());
                        return 1;
                    }
                } // LockSimpleGlobal
            } catch(Exception e) {
                GENLOGGER.syslog(3, "Exception while updating " + sourceFilePath + " for moving to " + targetStudy + ": " + Helper.throwable2String(e));
                return 1;
            }

            Path targetFile = null;
            // By now uidlist has been moved out and the filelist WorkingFile closed, so the first
            // listed entry is taken as the copied object. An empty directory makes get() throw
            // NoSuchElementException, which is logged and returns 1.
            try (Stream<Path> workFiles = Files.list(workDir)) {
                targetFile = workFiles.findFirst().get();
            } catch(Exception e) {
                GENLOGGER.syslog(3, "New file was not found: " + e.toString());
                return 1;
            }

            // check, whether a PbR has merge / split relevant information. In this case, skip reregistration
            if (sourceFile.startsWith("PbR.")) {
                try {
                    DicomParser parser = DicomCache.parseDicomObject(targetFile.toString());

                    if (parser != null &&
                        "STUDY".equals(parser.getDataset().getElementValue(0xf215, 0x1045))) {
                        GENLOGGER.syslog(6, sourceFile + " contains obsolescence information for " + sourceStudy + " - do not move to the new study");
                        return 0;
                    }
                } catch(Throwable th) {
                    GENLOGGER.syslog(3, "Exception while parsing " + targetFile + ": " + Helper.throwable2String(th));
                }
            }


            // The registration request names the copied file, the target study and the file's
            // absolute path. It carries the job id, sub-job id, relative priority and job info of
            // the current task context, and ICRegMode.NONE as the reindex mode.
            StartStorescpReg storeDicom = new StartStorescpReg();

            storeDicom.setReindexMode(ICRegMode.NONE);
            storeDicom.setFile(targetFile.getFileName().toString());
            storeDicom.setStudy(targetStudy);
            storeDicom.setTempFile(targetFile.toAbsolutePath().toString());
            storeDicom.setJobId(context.getJobId());
            storeDicom.setSubJobId(context.getSubJobID());
            storeDicom.setRelativePriority(context.getRelativePriority());
            storeDicom.setJobInfo(context.getJobInfo());

            storeDicom.setDelta("DELTA_STORESCP_REG_LATE_OBJECT");

            // A sender device takes precedence; IP and AE are set only when both were given, and
            // otherwise no sender is set at all.
            if (prpArgs.containsKey(SENDERDEVICE)) {
                storeDicom.setSenderDevice(prpArgs.getProperty(SENDERDEVICE));
            } else if (prpArgs.containsKey(SENDERADDR) && prpArgs.containsKey(SENDERAE)) {
                storeDicom.setSenderIP(prpArgs.getProperty(SENDERADDR));
                storeDicom.setSenderAE(prpArgs.getProperty(SENDERAE));
            }

            try {
                // true returns 0 and false returns 1. A null result fails the unboxing with a
                // NullPointerException, which the catch below turns into 1.
                Boolean result = (Boolean)storeDicom.runAt(Role.Registration);
                if (result) {
                    return 0;
                } else {
                    GENLOGGER.syslog(3, "Storing " + targetFile + " failed at the registration server");
                    return 1;
                }
            } catch(Exception e) {
                GENLOGGER.syslog(3, "Exception caught while storing " + targetFile + ": " + Helper.throwable2String(e));
                return 1;
            }

        } catch (FileAlreadyExistsException e) {
            GENLOGGER.syslog(3, "Working directory '" + workDir.toString() + "' already exists - retry ["+sourceFile+"]");
            return 1;
        } catch (IOException e) {
            GENLOGGER.syslog(3, "Working directory '" + workDir.toString() + "' could not be created - retry ["+sourceFile+"]");
            return 1;
        } finally {
            // Runs on every exit once workDir is assigned and removes the work directory with all
            // its contents, including a copied file that was never registered.
            if (workDir != null && Files.isDirectory(workDir)) {
                Helper.removeDirectoryRecursively(workDir.toString());
            }
        }
    }

    /**
     * For non-legacy jobs with a study and a file, it drops two references held under the holder
     * "move_late_object": the STORESCPREG entry whose id is derived from mount, hash, study and
     * file, and the STUDYDIR entry for the study. The mount is passed as received, so an empty
     * value is not turned into null here.
     */
    @Override
    protected void cleanup(Properties args) {
        if ("true".equals(args.getProperty(LEGACY))) {
            return;
        }
        String study = args.getProperty(STUDY);
        String file  = args.getProperty(FILE);
        if (study == null || study.isEmpty() || file == null || file.isEmpty())
            return;
        String storeRefcountId = StartStorescpReg.calcStoreRefcountId(
            args.getProperty(MOUNT),
            args.getProperty(HASH),
            study,
            file);
        try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) {
            ReferenceCounter.removeReference(rdbc.nativeDB(), "STORESCPREG", storeRefcountId, "move_late_object");
            ReferenceCounter.removeReference(rdbc.nativeDB(), "STUDYDIR", study, "move_late_object");
        }
    }

    /**
     * Declares a single resource, "System.DISK", for this task.
     */
    @Override
    protected List<String> getResources(Properties args) {
        ArrayList<String> resources = new ArrayList<String>();
        resources.add("System.DISK");
        return resources;
    }

    @Override
    protected String getDisplayName(Properties args) {
        return "Moves a late object received for a merged/split study to the result study";
    }

    /** Returns the property identified by the key. For "1PST" the study is returned,
    *  or "Unknown study" if it is not set; other keys are handled by the base class.
    *
    *  @param key The identification of the searched property.
    *  @param args The input parameters.
    *  @return A string containing the value.
    */
    @Override
    protected String getProperty( String key, java.util.Properties args )
    {
        if( "1PST".equals(key)) {
            return args.getProperty(STUDY, "Unknown study");
        } else
            return super.getProperty(key,args);
    }
}
