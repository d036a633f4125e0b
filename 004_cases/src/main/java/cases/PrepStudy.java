package cases;

import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.store.CacheStoreClient;
import com.calretro.pacs.store.RegistrationDBConnector;

import mellevex.dcprocessing.Herpa;
import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.Collapsible;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.taskd.Taskd;
import mellevex.types.enumeration.IMTypeps;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.LockMgr;
import mellevex.util.LockSimpleGlobal;
import mellevex.util.Syslog;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeoutException;

/**
 * Finalizes a study once no registration or reheat tasks for it are live. It updates the blobs,
 * releases this node's cook lock and, only when no other node still holds one, builds the Herpa
 * cache, marks the study COOKED and spawns ConsolidateImageCache.
 */
public class PrepStudy extends IMScript implements Collapsible {

    private static LockMgr LOCK_MGR = new LockMgr();
    private static Syslog m_genLogger = new Syslog("prepstudy", 0, IMEnvBase.getEnv("LOG_FACILITY"));

    /** Return a duplicate ID for this task
     *
     * @param args Task arguments
     * @return A suitable duplicate ID or null.
     */
    @Override
    public TaskDuplicate getDuplicateID(Properties args) {
        String study = args.getProperty("study");
        // A missing study gives the id "prepstudy_null", because Java string concatenation renders
        // null as "null".
        return new TaskDuplicate("prepstudy_" + study, 0);
    }

    /** Parses the arguments for this task.
     *
     * @param argv         The arguments as a string list
     * @param prpArgs      A properties instance to fill
     * @return True if the command line arguments were parsable,
     *         false otherwise.
     */
    @Override
    protected boolean parseArguments(String[] argv, Properties prpArgs) {
        if (argv == null) {
            return false;
        }
        boolean bReturn = true;

        try {
            // "s:" takes a value and "p" is a bare flag. A repeated -s overwrites the earlier
            // study.
            GetOpt go = new GetOpt(argv, "s:p");
            String opt = null;
            while ((null != (opt = go.getNextOption()))) {
                if ("s".equals(opt)) {
                    prpArgs.setProperty("study", go.getArgument());
                } else if ("p".equals(opt)) {
                    prpArgs.setProperty("preserveTimes", "true");
                } else {
                    bReturn = false;    // syntax error
                }
            }
            if (0 != go.getError()) {
                // had an error
                bReturn = false;
            }
        } catch (Throwable th) {
            // Any throwable from option parsing counts as a syntax error, never as a crash.
            bReturn = false;
        }

        return bReturn;
    }

    /** Runs the task operation
     *      @param prpArgs         Command arguments
     *      @param retry           The nth successive retry
     *      @param context         Context, set child ids here
     * @return The return code for this task operation
     */
    @Override
    protected int runCommand(Properties prpArgs,
            int retry,
            IMScriptContext context) {
        // Only used for the duration in the final log line.
        long starttime = System.nanoTime();
        int returnCode = 0;

        Helper.DEBUG("PrepStudy started");

        // Parse command line arguments.
        String parStudy = prpArgs.getProperty("study");
        boolean preserveTimes = "true".equals(prpArgs.getProperty("preserveTimes"));

        // Without a study there is nothing to lock or count, so return the bad-parameter code
        // before opening any connection.
        if (parStudy == null) {
            m_genLogger.syslog(3, "Missing arguments: [study]");
            return -3;   // bad parameter
        }

        /*
         * While registration tasks for this study are still live,
         * reschedule this task instead of processing the study.
         */
        try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance();
                LockSimpleGlobal lsg = new LockSimpleGlobal(
                        rdbc, 
                        "BLOB_" + parStudy, 
                        "PrepStudy", 
                        15000)) {
            // A live blocking task means the blobs can still change. Reschedule a clone instead of
            // waiting, so the lock is held only briefly.
            int stillQueued = countRegistrationTasks(parStudy);
            if (0 < stillQueued) {
                Helper.DEBUG("PrepStudy images are still being processed (" 
                        + stillQueued + ") for " + parStudy + " rescheduling self");
                // The command is rebuilt from the parsed arguments. The -p flag must be re-added,
                // or the rescheduled run would stop preserving times.
                String cmd = "cases.PrepStudy -s \"" + parStudy + "\"" + (preserveTimes ? " -p" : "");
                context.createCloneTask("PREPSTUDY", cmd, TaskType.JavaClass,
                        new TimeType(TimeType.TimeMode.future, 2), TaskCollapseType.Post);
                // Rescheduling is not an error, so return 0. The try-with-resources closes the
                // lock and connector on this path too.
                return 0;
            }

            // Make sure all data is processed at this point.
            Helper.DEBUG("PrepStudy processing");

            // No registration tasks are live for this study, so update the blobs.
            Helper.DEBUG("PrepStudy update blobs");
            CacheStoreClient.updateBlobs(parStudy, preserveTimes);

            // Registration tasks may have started while updateBlobs ran. Check again so that
            // finalizing never races with new images.
            stillQueued = countRegistrationTasks(parStudy);
            if (0 != stillQueued) {
                Helper.DEBUG("PrepStudy images are still being processed (" 
                        + stillQueued + ") for " + parStudy + " rescheduling self");
                String cmd = "cases.PrepStudy -s \"" + parStudy + "\"" + (preserveTimes ? " -p" : "");
                context.createCloneTask("PREPSTUDY", cmd, TaskType.JavaClass,
                        new TimeType(TimeType.TimeMode.future, 2), TaskCollapseType.Post);
                return 0;
            }

            // If nobody is cooking this study (except myself) finalize it
            String cookId = "COOK_" + parStudy + "_";
            try {
                // Release this node's cook lock
                rdbc.lDB().purgeLock(cookId + DotcomConfig.selfId());
                // The prefix plus a node id gives exactly the keys that ReheatImage and
                // ReheatStudy post. Our own key was purged above, so any remaining count belongs
                // to other nodes still cooking.
                if (1 > rdbc.lDB().countSimilar(cookId)) {
                    Helper.DEBUG("PrepStudy finalize");
                    String etag = rdbc.sDB().getETAG(parStudy);
                    // A negative result sets returnCode to 1. The study is still marked COOKED and
                    // the child is still spawned.
                    if (0 > Herpa.cacheHerpa(parStudy, Herpa.ThumbnailMode.CW4, 1,
                            true, Herpa.TagType.OBJECT, etag, preserveTimes)) {
                        returnCode = 1;
                    }
                    rdbc.sDB().setPreparingStatus(parStudy, IMTypeps.PsValue.COOKED);

                    String cmd = "cases.ConsolidateImageCache -s \"" + parStudy + "\""
                            + (preserveTimes ? " -p" : "");
                    try {
                        // A failed spawn is swallowed and leaves returnCode unchanged.
                        context.createChildTask("PREPSTUDY", cmd, TaskType.JavaClass,
                                new TimeType(TimeType.TimeMode.normal), TaskCollapseType.Normal);
                    } catch (Throwable th) {
                        ; // Failed to spawn task
                    }
                }

            } catch (IMException imExc) {
                // Errors releasing or counting cook locks, or setting the status, are only logged
                // here and keep the current returnCode.
                Helper.ERRORLOG("PrepStudy", "Failed to set processing status for study " + parStudy);
                imExc.printStackTrace();
            }
        } catch (IMException ex) {
            // Connector, lock or other failures in the outer block return 1 and fall through to
            // the final log line.
            Helper.ERRORLOG("PrepareStudy exception: " + ex.toString());
            returnCode = 1;
        } catch (TimeoutException ex) {
            Helper.ERRORLOG("PrepareStudy timeout: " + ex.toString());
            returnCode = 1;
        }
        Helper.INFOLOG("PrepareStudy finished for study:" + parStudy + " result:"
                + returnCode + " duration[ms]" + ((System.nanoTime() - starttime) / 1000000L));
        return returnCode;
    }

    /** Get the display name for this task
     *
     * @param args Task arguments
     * @return A descriptive name.
     */
    @Override
    protected String getDisplayName(Properties args) {
        return "Prepares study for efficient opening";
    }

    /** Get the text for this task
     *
     * @param args Task arguments
     * @return A worker-friendly description.
     */
    @Override
    protected String toPrintString(Properties args) {
        String study = args.getProperty("study", "UNKNOWN_STUDY");
        return "Preparing study " + study;
    }

    @Override
    protected String getProperty(String property, Properties args) {
        // The "1PST" tag maps to the study, with "Unknown study" when absent.
        if ("1PST".equals(property)) {
            return args.getProperty("study", "Unknown study");
        }
        return super.getProperty(property, args);
    }

    /** Returns the resources this task needs.
     *
     * @param args Task arguments
     * @return A List of resource id strings.
     */
    @Override
    protected List<String> getResources(Properties args) {
        ArrayList<String> resources = new ArrayList<>();

        resources.add("System.DB");

        return resources;
    }

    /** Collapse/merge this task instance with another instance
     *
     * @param argRemains  Arguments for the task that "wins"
     * @param argDies     Arguments for the task that "dies"
     * @return the arguments for the winning task
     */
    @Override
    public String[] getCollapsedArguments(String[] argRemains, String[] argDies) {
        // If both are null, this returns null.
        if (argRemains == null) {
            return argDies;
        }

        if (argDies == null) {
            return argRemains;
        }

        //
        // search for "-r" argument pair
        //
        for (int iFnameR = 0; iFnameR < argRemains.length - 1; iFnameR++) {
            // The bound length - 1 means a "-r" counts only when a value can follow it. The
            // survivor's list wins if it has one, then the dying task's list, else the survivor's
            // by default.
            if ("-r".equals(argRemains[iFnameR])) {
                Helper.DEBUG("collapsed arguments, result:" + Helper.toString(argRemains));
                return argRemains;
            }
        }

        for (int iFnameD = 0; iFnameD < argDies.length - 1; iFnameD++) {
            if ("-r".equals(argDies[iFnameD])) {
                Helper.DEBUG("collapsed arguments, result:" + Helper.toString(argDies));
                return argDies;
            }
        }
        Helper.DEBUG("collapsed arguments, result:" + Helper.toString(argRemains));
        return argRemains;
    }

    /**
     * Count the number of live registration tasks on this study.
     * @param study The study to check
     * @return The number of live blocking tasks
     */
    private int countRegistrationTasks(String study) {
        // Task types that block PrepStudy while they are live.
        String blockingTasks = "'cases.StorescpReg',"
                + "'cases.Dcreg',"
                + "'cases.DcregImages',"
                + "'cases.DcregUpdateStudy',"
                + "'cases.ReheatStudy',"
                + "'cases.ReheatImage'";

        // The task class names are passed as one string of quoted, comma-separated names.
        return Taskd.getStorage().liveTasksByStudy(study, blockingTasks);
    }
    
    /** Lets the scheduler delay processing of this task.
     *
     * @param argv Task arguments
     * @param retry Number of previous runs.
     * @return 2 while registration tasks for the study are live, 0 otherwise
     */
    @Override
    public int delayRunnig(String[] argv, int retry) {
        // Unparsable arguments or a missing study never delay the task. Otherwise the task is
        // delayed (return 2) while any blocking task for the study is live.
        Properties args = new Properties();
        if (parseArguments(argv, args)) {
            String parStudy = args.getProperty("study");
            if (parStudy != null &&
                    0 < countRegistrationTasks(parStudy)) {
                return 2;
            }
        }
        return 0;
    }
}
