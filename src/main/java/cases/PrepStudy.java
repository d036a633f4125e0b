/*
 * Prepares a study for opening once other processing of it has settled, all under a global
 * per-study blob lock. If other local activity exists for the study, the task registers a
 * PREPSTUDY activity and reschedules a clone of itself. Otherwise it updates the cached blobs
 * under the local cache lock and checks local activity again. It then sets the status to
 * FINALIZING, and if no global activity remains it builds the herpa file in mode 2, marks cooking
 * done and launches ConsolidateImageCache. The blob lock timeout comes from reheat.cfg; cleanup
 * removes the PREPSTUDY activity, and delayRunnig lets the scheduler postpone while local activity
 * exists.
 */
package cases;

import com.calretro.pacs.intracom.cmds.AddTask;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.store.ActiveStudyMgr;
import com.calretro.pacs.store.CacheStoreClient;
import com.calretro.pacs.store.RegistrationDBConnector;

import mellevex.dcprocessing.Herpa;
import mellevex.dicom.DicomFile;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.Collapsible;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.taskd.Taskd;
import mellevex.types.enumeration.IMTypeps;
import mellevex.util.BenchTimer;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.LockSimpleGlobal;
import mellevex.util.LockedResourceShared;
import mellevex.util.Syslog;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeoutException;

public class PrepStudy extends IMScript implements Collapsible {

    private static Syslog m_genLogger = new Syslog("prepstudy", 0,
            IMEnvBase.getEnv("LOG_FACILITY"));

    // -------------------------------------------------------------------------------------------

    @Override
    public TaskDuplicate getDuplicateID(Properties args) {
        // The duplicate key is per study, formed the same way as in the other case scripts.
        String study = args.getProperty("study");
        return new TaskDuplicate("prepstudy_" + study, 0);
    }

    // -------------------------------------------------------------------------------------------

    @Override
    protected boolean parseArguments(String[] argv, Properties prpArgs) {
        if (argv == null) {
            return false;
        }
        boolean bReturn = true;
        try {
            // In "s:p" the option s takes the study value, and p is a bare flag that turns on
            // preserveTimes.
            GetOpt go = new GetOpt(argv, "s:p");
            String opt = null;
            while (null != (opt = go.getNextOption())) {
                if ("s".equals(opt)) {
                    prpArgs.setProperty("study", go.getArgument());
                } else if ("p".equals(opt)) {
                    prpArgs.setProperty("preserveTimes", "true");
                } else {
                    bReturn = false;
                }
            }
            if (0 != go.getError()) {
                bReturn = false;
            }
        } catch (Throwable th) {
            bReturn = false;
        }
        return bReturn;
    }

    // -------------------------------------------------------------------------------------------

    private static final String REHEAT_CFG = IMEnvBase.getEnv("SHARED_CONF") + "/reheat.cfg";
    /**
     * This is the key read from reheat.cfg to get the blob lock timeout.
     */
    private static final String BLOB_LOCK_TIMEOUT = "blobLockTimeout";
    /**
     * It holds the last raw config string seen, so the value is parsed only when the read result
     * changes.
     */
    private static String BLOB_LOCK_TIMEOUT_STR = null;
    /**
     * The timeout in effect; it keeps its previous value whenever a new string fails to parse.
     */
    private static int BLOB_LOCK_TIMEOUT_INT = 15000; // internal default

    /**
     * Reads the config on every call and reparses only when the read value is not the cached
     * string. A value that fails to parse is still cached, so it is not reparsed, and the old
     * number stays. For example, a null read makes parseInt throw NumberFormatException, which is
     * logged while 15000 stays in effect. The method is synchronized because it writes both static
     * fields.
     */
    public static final synchronized int getBlobLockTimeout() {
        String blt = IMEnv.getConfigProperty(REHEAT_CFG, BLOB_LOCK_TIMEOUT);
        if (blt != BLOB_LOCK_TIMEOUT_STR) {
            BLOB_LOCK_TIMEOUT_STR = blt;
            try {
                BLOB_LOCK_TIMEOUT_INT = Integer.parseInt(blt);
                Helper.INFOLOG("BLOB_LOCK_TIMEOUT changed to " + BLOB_LOCK_TIMEOUT_INT);
            } catch (Throwable th) {
                Helper.ERRORLOG(
                        "Value \"" + blt + "\n for setting \"" + BLOB_LOCK_TIMEOUT + "\" in \"" + REHEAT_CFG + "\" caused: " + Helper.toString(th));
            }
        }
        return BLOB_LOCK_TIMEOUT_INT;
    }

    @Override
    protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
        // Checkpoints 1 to 10 are logged at the end. Early returns inside the try skip that log.
        BenchTimer bt = new BenchTimer();
        long starttime = System.nanoTime();
        int returnCode = 0;
        Helper.DEBUG("PrepStudy started");
        String parStudy = prpArgs.getProperty("study");
        // preserveTimes is true only when -p was parsed.
        boolean preserveTimes = "true".equals(prpArgs.getProperty("preserveTimes"));
        if (parStudy == null) {
            Helper.ERRORLOG("PrepStudy", "Missing arguments: [study]");
            return -3;
        }
        bt.benchTime(1);
        // The connector and the global lock "BLOB_" + study are closed in reverse order on every
        // exit, including the early returns. A TimeoutException from lock acquisition is handled
        // by the outer catch as a blob lock timeout.
        try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance();
                LockSimpleGlobal lsg = new LockSimpleGlobal(rdbc, "BLOB_" + parStudy, "PrepStudy", getBlobLockTimeout());) {
            bt.benchTime(2);
            // The clone is scheduled in future mode with argument 2 and Post collapse. The
            // PREPSTUDY activity is registered first, and the method returns 0 without touching
            // any blobs.
            if (0 < Taskd.activeStudies.otherLocalActivity(parStudy)) {
                Helper.DEBUG("PrepStudy images are still being processed for " + parStudy + " rescheduling self");
                try {
                    Taskd.activeStudies.addActivity(parStudy, ActiveStudyMgr.Activity.PREPSTUDY);
                } catch (InterruptedException e) {
                    throw new IMException("addActivity exception " + parStudy + " " + e.toString());
                }
                String cmd = "cases.PrepStudy " + "-s \"" + parStudy + "\"";
                context.createCloneTask("PREPSTUDY", cmd, TaskType.JavaClass, new TimeType(TimeType.TimeMode.future, 2), TaskCollapseType.Post);
                return 0;
            }
            int res = 0;
            bt.benchTime(3);
            // A negative mode falls back to 2, the only mode that creates the herpa file below.
            int processMode = Taskd.activeStudies.getProcMode(parStudy, rdbc);
            if (processMode < 0) {
                processMode = 2;
            }
            Helper.INFOLOG("PrepStudy processing (" + processMode + ")");
            // The local cache lock is shared with DicomFile users for this study and has a 15000L
            // timeout. A nonzero updateBlobs result is returned at once, after both locks close.
            try (LockedResourceShared lck = DicomFile.localCacheLock.lock(parStudy, true, 15000L)) {
                bt.benchTime(4);
                Helper.DEBUG("PrepStudy update blobs");
                res = CacheStoreClient.updateBlobs(parStudy, preserveTimes, processMode);
                if (res != 0) {
                    return res;
                }

            } catch (TimeoutException e) {
                Helper.ERRORLOG("PrepareStudy (localcache lock) timeout " + parStudy);
                return 1;
            }
            bt.benchTime(5);
            // This second check catches activity that began during the blob update. The count is
            // kept and passed to cookingDone.
            int localActivity = Taskd.activeStudies.otherLocalActivity(parStudy);
            if (0 < localActivity) {
                Helper.DEBUG("PrepStudy images are still being processed for " + parStudy + " rescheduling self 2");
                try {
                    Taskd.activeStudies.addActivity(parStudy, ActiveStudyMgr.Activity.PREPSTUDY);
                } catch (InterruptedException e) {
                    throw new IMException("addActivity exception 2" + parStudy + " " + e.toString());
                }
                String cmd = "cases.PrepStudy " + "-s \"" + parStudy + "\"";
                context.createCloneTask("PREPSTUDY", cmd, TaskType.JavaClass, new TimeType(TimeType.TimeMode.future, 2), TaskCollapseType.Post);
                return 0;
            }
            try {
                bt.benchTime(6);
                // FINALIZING is set before the global check, so a run that finds global activity
                // still ends with that status and starts no consolidation. An IMException from
                // this step, the herpa build or cookingDone returns 1.
                rdbc.sDB().setPreparingStatus(parStudy, IMTypeps.PsValue.FINALIZING);
                int globalActivity = Taskd.activeStudies.otherGlobalActivity(parStudy, rdbc);
                // A count of zero or less means the study can be finalized. Otherwise the run
                // falls through and returns 0.
                if (0 >= globalActivity) {
                    bt.benchTime(7);
                    Helper.INFOLOG("PrepStudy finalize for study:" + parStudy);
                    if (processMode == 2) {
                        // All done, create herpa file
                        String etag = rdbc.sDB().getETAG(parStudy);
                        // The herpa file is built with the study's ETAG. A nonzero result is
                        // logged and returned, which skips cookingDone and consolidation.
                        res = Herpa.cacheHerpa(parStudy, 1, true, Herpa.TagType.OBJECT, etag, preserveTimes);
                        if (res != 0) {
                            Helper.ERRORLOG("PrepStudy herpa creation error for study " + parStudy);
                            return res;
                        }
                        bt.benchTime(8);
                    }
                    // mark processing as done
                    ActiveStudyMgr.cookingDone(parStudy, rdbc, localActivity, globalActivity, processMode);
                    bt.benchTime(9);
                    // For study 1.2 with preserveTimes this builds: cases.ConsolidateImageCache -s
                    // "1.2" -p.
                    String cmd = "cases.ConsolidateImageCache -s \"" + parStudy + "\"" + (preserveTimes ? " -p" : "");
                    AddTask st = new AddTask(context, "CONSOLIDATE_CACHE", cmd);
                    boolean ccTaskStarted = false;
                    try {
                        // An exception from runAt is handled the same way as a false result: the
                        // task is then started locally in normal time mode.
                        ccTaskStarted = (Boolean) st.runAt(Role.Registration);
                    } catch (Exception e) {
                        Helper.defaultCatch(e);
                    }
                    if (!ccTaskStarted) {
                        Helper.INFOLOG("Starting cases.ConsolidateImageCache task via LB failed, starting locally");
                        context.createChildTask("CONSOLIDATE_CACHE", cmd, TaskType.JavaClass, new TimeType(TimeType.TimeMode.normal), TaskCollapseType.Normal);
                    }
                }

            } catch (IMException e) {
                Helper.ERRORLOG("PrepStudy", "Failed to set processing status for study " + parStudy + ": " + e.getMessage());
                return 1;
            }
        } catch (IMException e) {
            Helper.ERRORLOG("PrepareStudy exception " + parStudy + " " + e.toString());
            returnCode = 1;
        } catch (TimeoutException e) {
            Helper.ERRORLOG("PrepareStudy (blob lock) timeout " + parStudy);
            returnCode = 1;
        }
        bt.benchTime(10);
        Helper.INFOLOG("PrepareStudy benchmark " + parStudy + " times(nanosec): ;" + bt.getNumbers());
        Helper.INFOLOG("PrepareStudy finished for study:" + parStudy + " result:" + returnCode + " duration[ms]" + (System.nanoTime() - starttime) / 1000000);
        return returnCode;
    }

    @Override
    protected void cleanup(Properties args) {
        // The PREPSTUDY activity is removed here, and a failure is only logged, so cleanup never
        // throws.
        BenchTimer bt = new BenchTimer();
        String study = args.getProperty("study");
        try {
            Taskd.activeStudies.removeActivity(study, ActiveStudyMgr.Activity.PREPSTUDY);
            bt.benchTime(1);
        } catch (Exception e) {
            Helper.ERRORLOG("EXCEPTION PrepStudy cleanup: " + e.toString());
        }
        Helper.INFOLOG("PrepStudy cleanup " + study + " times(nanosec): ;" + bt.getNumbers());
    }

    @Override
    protected String getDisplayName(Properties args) {
        return "Prepares study for efficient opening";
    }

    @Override
    protected String toPrintString(Properties args) {
        String study = args.getProperty("study", "UNKNOWN_STUDY");
        return "Preparing study " + study;
    }

    @Override
    protected String getProperty(String property, Properties args) {
        if ("1PST".equals(property)) {
            return args.getProperty("study", "Unknown study");
        }
        return super.getProperty(property, args);
    }

    @Override
    protected List<String> getResources(Properties args) {
        ArrayList<String> resources = new ArrayList<String>();
        resources.add("System.DB");
        return resources;
    }

    @Override
    public String[] getCollapsedArguments(String[] argRemains, String[] argDies) {
        if (argRemains == null) {
            return argDies;
        }
        if (argDies == null) {
            return argRemains;
        }
        for (int iFnameR = 0; iFnameR < argRemains.length - 1; iFnameR++) {
            if ("-r".equals(argRemains[iFnameR])) {
                Helper.DEBUG(
                        new StringBuilder().append("collapsed arguments, result:").append(Helper.toString(argRemains)).toString());
                return argRemains;
            }

        }
        for (int iFnameD = 0; iFnameD < argDies.length - 1; iFnameD++) {
            if ("-r".equals(argDies[iFnameD])) {
                Helper.DEBUG(
                        new StringBuilder().append("collapsed arguments, result:").append(Helper.toString(argDies)).toString());
                return argDies;
            }
        }
        Helper.DEBUG(
                new StringBuilder().append("collapsed arguments, result:").append(Helper.toString(argRemains)).toString());
        return argRemains;
    }

    @Override
    public int delayRunnig(String argv[], int retry) {
        Properties args = new Properties();
        if (parseArguments(argv, args)) {
            String parStudy = args.getProperty("study");
            if (parStudy != null) {
                Helper.DEBUG("PrepStudy delayRunning called for " + parStudy);
                if (0 < Taskd.activeStudies.otherLocalActivity(parStudy)) {
                    Helper.DEBUG("PrepStudy delayRunning 2 seconds for " + parStudy);
                    return 2;
                }
            }
        }
        return 0;
    }

}
