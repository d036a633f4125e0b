/*
 * Runs as a task that prepares one study's cached data so the study opens quickly, and defers
 * itself while other local work on the study is still running. parseArguments fills the "study"
 * and optional "preserveTimes" properties that runCommand, cleanup and the other hooks read back.
 * runCommand takes a global blob lock for the study, clones itself if other local activity is
 * present, updates the blobs under a local cache lock, and checks local activity again. When no
 * other recent study activity remains, it builds the cached object for process mode 2, records the
 * study as done and starts a consolidation task, remotely if possible and locally otherwise.
 * cleanup removes this task's PREPSTUDY activity.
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
import com.calretro.pacs.store.StudyActivityDB;

import mellevex.dcprocessing.Herpa;
import mellevex.dicom.DicomFile;
import mellevex.exception.IMException;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeoutException;

public class PrepStudy extends IMScript implements Collapsible
{
    /**
     * The key depends only on the study, so two queued PrepStudy tasks for the same study share
     * "prepstudy_<study>"; with no study the key becomes "prepstudy_null".
     */
    @Override
    public TaskDuplicate getDuplicateID(Properties args)
    {
        String study = args.getProperty("study");
        return new TaskDuplicate("prepstudy_" + study, 0);
    }

    /**
     * In "s:p", -s takes a value and -p is a flag; false comes back on null argv, an unknown
     * option, a parser error or any throwable, and properties set before the failure stay in
     * prpArgs. A missing -s is not rejected here; runCommand returns -3 for it.
     */
    @Override
    protected boolean parseArguments(String[] argv, Properties prpArgs)
    {
        if(argv==null)
            return false;
        boolean bReturn = true;
        try
        {
            GetOpt go = new GetOpt(argv, "s:p");
            String opt = null;
            while(null != (opt = go.getNextOption()) )
            {
                if( "s".equals(opt) )
                    prpArgs.setProperty("study", go.getArgument());
                else if( "p".equals(opt) )
                    prpArgs.setProperty("preserveTimes", "true");
                else
                    bReturn = false;
            }
            if (0 != go.getError())
                bReturn = false;
        }
        catch(Throwable th)
        {
            bReturn = false;
        }
        return bReturn;
    }

    /**
     * Config key, last raw string seen and parsed value; 15000 is returned until the config yields
     * a value that parses.
     */
    private static final String BLOB_LOCK_TIMEOUT = "blobLockTimeout";
    private static String BLOB_LOCK_TIMEOUT_STR = null;
    private static int BLOB_LOCK_TIMEOUT_INT = 15000;

    /**
     * Synchronized so the cached string and int change together. Each call reads the config, and
     * only when the returned reference differs from the cached one does it store the new string
     * and parse it. If parsing fails, the error is logged and the previous int is kept, so "abc"
     * arriving after "20000" still yields 20000.
     */
    public static final synchronized int getBlobLockTimeout()
    {
        String blt = ActiveStudyMgr.REHEAT_CFG.checkAndGetProperty(BLOB_LOCK_TIMEOUT);
        if (blt != BLOB_LOCK_TIMEOUT_STR)
        {
            BLOB_LOCK_TIMEOUT_STR = blt;
            try 
            {
                BLOB_LOCK_TIMEOUT_INT = Integer.parseInt(blt);
                Helper.INFOLOG("BLOB_LOCK_TIMEOUT changed to " + BLOB_LOCK_TIMEOUT_INT);
            }
            catch (Throwable th)
            {
                Helper.ERRORLOG("Value \"" + blt + "\n for setting \"" + BLOB_LOCK_TIMEOUT + "\" in \"" +
                                ActiveStudyMgr.REHEAT_CFG + "\" caused: " + Helper.toString(th));
            }
        }
        return BLOB_LOCK_TIMEOUT_INT;
    }            

    /**
     * The return codes are -3 for a missing study, 0 on success or after rescheduling, the
     * updateBlobs or cacheHerpa code when nonzero, and 1 for a lock timeout or IMException. Locks
     * are taken in a fixed order: the global blob lock first, then the local cache lock inside it.
     */
    @Override
    protected int runCommand(Properties prpArgs, int retry, IMScriptContext context)
    {
        // Phases are marked 1 to 10 and logged together at the end; starttime gives the total
        // duration in milliseconds.
        BenchTimer bt = new BenchTimer();
        long starttime = System.nanoTime();
        int returnCode = 0;
        String parStudy = prpArgs.getProperty("study");
        boolean preserveTimes = "true".equals(prpArgs.getProperty("preserveTimes"));

        if (parStudy == null)
        {
            Helper.ERRORLOG("PrepStudy", "Missing arguments: [study]");
            // Returning here skips the benchmark and duration logs at the end.
            return -3;   // missing parameter
        }
        else
        {
            Helper.DEBUG("PrepStudy started for " + parStudy);
            bt.benchTime(1);
            try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance())
            {
                // The global "BLOB_"+study lock is held for the whole preparation, so PrepStudy
                // runs for one study are serialized across callers of the lock. On timeout, a
                // TimeoutException reaches the outer catch and the task returns 1.
                try(LockSimpleGlobal lsg = new LockSimpleGlobal(rdbc, "BLOB_" + parStudy, "PrepStudy", getBlobLockTimeout());)
                {
                    bt.benchTime(2); // wait for cache generation to ready 
                    {
                        // If other local activities are still running on the study, PREPSTUDY is
                        // registered again for the clone, because cleanup of this run removes one.
                        // The clone starts 2 future time units later with Post collapse, and this
                        // run returns 0.
                        int localActivity =  Taskd.activeStudies.otherLocalActivity(parStudy);
                        if (0 < localActivity)
                        {
                            Helper.DEBUG("PrepStudy images are still being processed for " + parStudy +
                                         " rescheduling self");
                            try
                            {
                                Taskd.activeStudies.addActivity(parStudy, ActiveStudyMgr.Activity.PREPSTUDY);
                            }
                            catch (InterruptedException e)
                            {
                                throw new IMException("addActivity exception " + parStudy + " " + e.toString());
                            }
                            // The clone's command is rebuilt from the study argument alone.
                            String cmd = "cases.PrepStudy -s \"" + parStudy + "\"";
                            context.createCloneTask("PREPSTUDY", cmd, TaskType.JavaClass,
                                                    new TimeType(TimeType.TimeMode.future, 2), TaskCollapseType.Post);
                            return 0;
                        }
                    }
                    // update blobs
                    int res = 0;
                    bt.benchTime(3);
                    
                    // A negative mode is treated as 2, which is the only mode that builds the
                    // cached object below; ReheatImage stores 1 for cold mode and 2 otherwise.
                    int processMode = Taskd.activeStudies.getProcMode(parStudy, rdbc);
                    
                    if (processMode < 0)
                        processMode = 2;
                    Helper.INFOLOG("PrepStudy", "PrepStudy processing (" + processMode + ") for " + parStudy);
                    
                    // The local cache lock waits up to 15000; on timeout 1 is returned and
                    // try-with-resources releases the blob lock.
                    try (LockedResourceShared lck = DicomFile.localCacheLock.lock(parStudy, true, 15000L))
                    {
                        bt.benchTime(4);
                        Helper.DEBUG("PrepStudy update blobs for " + parStudy);
                        // Any nonzero result becomes the task's return code and skips
                        // finalization.
                        res = CacheStoreClient.updateBlobs(parStudy, preserveTimes, processMode, rdbc);
                        if (res != 0)
                        {
                            Helper.INFOLOG("PrepStudy", "PrepStudy updateBlobs returned error " + res +
                                           " for " + parStudy);
                            return res;
                        }
                    }
                    catch (TimeoutException e)
                    {
                        Helper.ERRORLOG("PrepareStudy (localcache lock) timeout " + parStudy);
                        return 1;
                    }
                    bt.benchTime(5);
                    // Local activity is checked again because new work may have started on the
                    // study while the blobs were updated; the rescheduling is the same as above.
                    int localActivity =  Taskd.activeStudies.otherLocalActivity(parStudy);
                    if (0 < localActivity)
                    {
                        ActiveStudyMgr.doLog("PrepStudy", "Local activities (" + localActivity + ") remaining for " +
                                             parStudy + " rescheduling self 2");
                        try
                        {
                            Taskd.activeStudies.addActivity(parStudy, ActiveStudyMgr.Activity.PREPSTUDY);
                        }
                        catch (InterruptedException e)
                        {
                            throw new IMException("addActivity exception 2" + parStudy + " " + e.toString());
                        }
                        String cmd = "cases.PrepStudy -s \"" + parStudy + "\"";
                        context.createCloneTask("PREPSTUDY", cmd, TaskType.JavaClass,
                                                new TimeType(TimeType.TimeMode.future, 2), TaskCollapseType.Post);
                        return 0;
                    }
                    try
                    {
                        bt.benchTime(6);
                        // FINALIZING is set before other recent activities are checked, and any
                        // IMException from here through cookingDone ends the task with 1.
                        rdbc.sDB().setPreparingStatus(parStudy, IMTypeps.PsValue.FINALIZING);
                        StudyActivityDB.SATable saTable = rdbc.asDB().getStudyActivities(parStudy);
                        // Finalization runs only when the activity table shows no other recent
                        // activity; otherwise the remaining activities are logged and the task
                        // returns 0.
                        if (saTable.getCountOtherRecent() == 0)
                        {
                            bt.benchTime(7);
                            Helper.INFOLOG("PrepStudy finalize for study:" + parStudy);

                            if (processMode == 2)
                            {
                                // The study's ETag is passed along with the object tag type, and a
                                // nonzero result returns before cookingDone.
                                String etag = rdbc.sDB().getETAG(parStudy);
                                res = Herpa.cacheHerpa(parStudy, 1, true, Herpa.TagType.OBJECT, etag, preserveTimes);
                                if (res != 0)
                                {
                                    Helper.ERRORLOG("PrepStudy herpa creation error for study " + parStudy);
                                    return res;
                                }
                                bt.benchTime(8);
                            }

                            // localActivity is not positive here, because a positive count
                            // returned in the recheck above.
                            ActiveStudyMgr.cookingDone(parStudy, rdbc, localActivity, saTable, processMode);
                            bt.benchTime(9);
                            // Carries -p on to consolidation when times are preserved.
                            String cmd = "cases.ConsolidateImageCache -s \"" + parStudy +
                                "\"" + (preserveTimes ? " -p" : "");
                            AddTask st = new AddTask(context, "CONSOLIDATE_CACHE", cmd);
                            boolean ccTaskStarted = false;
                            try
                            {
                                // runAt is first tried on the Registration role; an exception,
                                // including a null or non-Boolean result failing the cast, is
                                // logged and leaves ccTaskStarted false.
                                ccTaskStarted = (Boolean)st.runAt(Role.Registration);
                            } 
                            catch (Exception e)
                            {
                                Helper.defaultCatch(e);
                            }
                                
                            // Fallback when the Registration role did not start it: a local child
                            // task with normal timing.
                            if (!ccTaskStarted) 
                            {
                                Helper.INFOLOG("PrepStudy", "Starting cases.ConsolidateImageCache task via LB failed, " +
                                               "starting locally");
                                context.createChildTask("CONSOLIDATE_CACHE", cmd, TaskType.JavaClass,
                                                        new TimeType(TimeType.TimeMode.normal),
                                                        TaskCollapseType.Normal);
                            }
                        }
                        else
                        {
                            ActiveStudyMgr.doLog("PrepStudy", "Global activities remaining for " + parStudy + ": " +
                                                 saTable);
                        }
                    }
                    catch (IMException e)
                    {
                        Helper.ERRORLOG("PrepStudy", "Failed to set processing status for study " +
                                        parStudy + ": " + e.getMessage());
                        return 1;
                    }
                }
            }
            catch(IMException e)
            {
                Helper.ERRORLOG("PrepareStudy exception " + parStudy + ": " + Helper.toString(e));
                // returnCode is set rather than returned, so this path still reaches the benchmark
                // logs.
                returnCode = 1;
            }
            catch (TimeoutException e)
            {
                Helper.ERRORLOG("PrepareStudy (blob lock) timeout " + parStudy);
                returnCode = 1;
            }
        }
        // Reached only by paths that did not return early: after finalization, after the "global
        // activities remaining" log, or from the two outer catches.
        bt.benchTime(10);
        Helper.INFOLOG("PrepareStudy benchmark " + parStudy + " times(nanosec): ;" + bt.getNumbers());

        Helper.INFOLOG("PrepareStudy finished for study:" + parStudy + " result:" + returnCode +
                       " duration[ms]" + (((System.nanoTime() - starttime) / 1000000L)));
        return returnCode;
    }

    /**
     * Removes the PREPSTUDY activity for the study; a failure is logged, not thrown.
     */
    @Override
    protected void cleanup(Properties args)
    {
        BenchTimer bt = new BenchTimer();
        String study = args.getProperty("study");
        try
        {
            Taskd.activeStudies.removeActivity(study, ActiveStudyMgr.Activity.PREPSTUDY);
            bt.benchTime(1);
        }
        catch (Exception e)
        {
            Helper.ERRORLOG("EXCEPTION PrepStudy cleanup: " + e.toString());
        }
        Helper.INFOLOG("PrepStudy cleanup " + study + " times(nanosec): ;" + bt.getNumbers());
    }

    @Override
    protected String getDisplayName(Properties args)
    {
        return "Prepares study for efficient opening";
    }

    @Override
    protected String toPrintString(Properties args)
    {
        String study = args.getProperty("study", "UNKNOWN_STUDY");
        return "Preparing study " + study;
    }

    @Override
    protected String getProperty(String property, Properties args) {
        // The "1PST" key is answered with the study, or "Unknown study" when none is set.
        if ("1PST".equals(property))
            return args.getProperty("study", "Unknown study");
        else
            return super.getProperty(property, args);
    }

    @Override
    protected List<String> getResources(Properties args)
    {
        // Declares only the "System.DB" resource.
        ArrayList<String> resources = new ArrayList<String>();
        resources.add("System.DB");
        return resources;
    }

    /**
     * Picks which argument set survives when two tasks collapse. A null side yields the other
     * side; otherwise the first set containing "-r" wins, checking argRemains before argDies. The
     * loops stop one short of the end, so a trailing "-r" is not matched. For example, remains
     * {"-s","A"} and dies {"-r","-s","A"} gives dies, and with no "-r" in either set, remains is
     * kept.
     */
    @Override
    public String[] getCollapsedArguments(String[] argRemains, String[] argDies)
    {
        if (argRemains == null) 
            return argDies;
        if (argDies == null)
            return argRemains;
        for (int iFnameR = 0; iFnameR < argRemains.length - 1; iFnameR++)
            if ("-r".equals(argRemains[iFnameR]))
            {
                Helper.DEBUG("collapsed arguments, result:" + Helper.toString(argRemains));
                return argRemains;
            }
        for (int iFnameD = 0; iFnameD < argDies.length - 1; iFnameD++)
            if ("-r".equals(argDies[iFnameD]))
            {
                Helper.DEBUG("collapsed arguments, result:" + Helper.toString(argDies));
                return argDies;
            }
        Helper.DEBUG("collapsed arguments, result:" + Helper.toString(argRemains));
        return argRemains;
    }

    /**
     * add 2 sec delay while other local activities are running on the study
     *
     * @return 0 start now, otherwise the delay in seconds
     *
     */
    @Override
    public int delayRunnig(String[] argv, int retry)
    {
        // Arguments are parsed into a fresh Properties, so unparseable arguments or a missing
        // study yield 0.
        Properties args = new Properties();
        if (parseArguments(argv, args))
        {
            String parStudy = args.getProperty("study");
            if (parStudy != null)
            {
                Helper.DEBUG("PrepStudy delayRunning called for " + parStudy);
                if (0 < Taskd.activeStudies.otherLocalActivity(parStudy))
                {
                    Helper.DEBUG("PrepStudy delayRunning 2 seconds for " + parStudy);
                    return 2;
                }
            }
        }
        return 0;
    }
}
