/*
 * Tracks, per study, how many background activities of each kind are pending, and moves the
 * study's preparing status and process mode in the registration database as that work starts and
 * ends. Callers register and retire work through addActivity, removeActivity and
 * removeActivityAll, which update an ActiveStudy counter record under mapLock and queue it for
 * posting when a post is due or the last activity is gone. A single thread, started on the first
 * post, drains that queue in run: a study with work pending is marked cooking and active, while a
 * study with none left is cleared and may be settled through cookingDone. cookingDone compares
 * blob contents with the database's object lists, picks an ending status and may schedule a reheat
 * task. Whenever both locks are held, mapLock is taken before queueLock.
 */
package com.calretro.pacs.store;

import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.store.ObjectDB.ImgObjInfo;

import mellevex.exception.IMException;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.Taskd;
import mellevex.types.enumeration.IMTypeps.PsValue;
import mellevex.util.FileBlob;
import mellevex.util.Helper;
import mellevex.util.LockSimpleGlobal;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.TreeSet;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs as the posting thread's body, so one instance both records activity counts and consumes its
 * own post queue.
 */
public class ActiveStudyMgr implements Runnable, ActiveStudyMgrIface
{
    /**
     * Kinds of tracked work; the ordinal indexes ActiveStudy.activities, so adding a constant also
     * widens every per-study counter array.
     */
    public static enum Activity 
    {
        STORESCPREG("stscpreg"),
        DCREG("dcreg"),
        DCREGUPDATESTUDY("updsty"),
        PREPSTUDY("prepsty"),
        REHEATIMAGE("reheatimg"),
        REHEATSTUDY("reheatsty");
             
        /**
         * Short label used only in the debug log lines of this class.
         */
        private String tag;

        private Activity(String envUrl) { tag = envUrl; }
        public String getTag() {return tag;}
    }

    /**
     * Fixed at class load from the enum size (six kinds), and sizes every ActiveStudy counter
     * array.
     */
    static int num_activities = Activity.values().length;

    /**
     * Global constant: minimum number of seconds between posting of any study to waiting room.
     * 
     */
    public static long postUpdatesSeconds = 2;

    /**
     * Information for ALL cases which have at least one pending activity.
     * 
     * CAUTION: Operations on these fields must be guarded by mapLock held.
     */
    class ActiveStudy
    {
        /**
         * Kept equal to the sum of the activities array by add, remove and removeAll; reaching
         * zero is what makes a study leave the map.
         */
        int numTotalActivities = 0;
        int[] activities = new int[num_activities];

        // time (seconds) of the last update of this case.
        long timeStamp = 0;
        // time this case was posted for update.
        long lastPosted = 0;

        String study = null;

        /**
         * Starts at -1 so that any mode of 0 or more counts as a raise in setProcessMode; run
         * later overwrites it directly from the database value.
         */
        int processMode = -1;
        
        /**
         * Stays true until run manages to set the COOKING status, so each post of a study still
         * marked new repeats the initial-state check.
         */
        boolean isNewActivity = true;

        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder("ActiveStudy { " + study + " [ " + activities[0]);
            for (int i = 1; i < activities.length; i++)
            {
                sb.append(", " + activities[i]);
            }
            sb.append(" ], " + numTotalActivities + " }");
            return sb.toString();
        }

        public ActiveStudy(String study)
        {
            this.study = study;
        }
        
        /**
         * The first call always posts, because lastPosted starts at 0; afterwards, with
         * postUpdatesSeconds 2 and lastPosted 100, a call at second 101 returns false and one at
         * 102 returns true and moves lastPosted to 102.
         */
        public boolean updateTick()
        {
            timeStamp = Calendar.getInstance().getTimeInMillis()/1000;
            // if we need to post, set the new posting mark and return 'true'
            if (postUpdatesSeconds <= (timeStamp - lastPosted))
            {
                lastPosted = timeStamp;
                return true;
            }
            return false;
        }
        /**
         * Only ever raises the mode: with processMode 1, a request for 1 or 0 returns false and
         * changes nothing, a request for 2 stores it and returns true.
         */
        public synchronized boolean setProcessMode(int mode)
        {
            if (mode > processMode)
            {
                processMode = mode;
                return true;
            }
            return false;
        }

        // update fields to reflect a new activity.
        public void add(Activity task)
        {
            activities[task.ordinal()]++;
            numTotalActivities++;
        }

        // remove one currently active of the given kind. 
        // return true if there are no more active ones left.
        public boolean remove(Activity task)
        {
            // A kind with a zero count is left alone and reports false, so extra removes never
            // push counts below zero.
            if (activities[task.ordinal()] > 0)
            {
                activities[task.ordinal()]--;
                numTotalActivities--;
                if (numTotalActivities == 0) return true;
            }
            return false;
        }

        // remove all of the given activity.
        // return true if there are no more active ones left.
        public boolean removeAll(Activity task)
        {
            if (activities[task.ordinal()] > 0)
            {
                // Example: activities holding STORESCPREG 2 and DCREG 1 (total 3);
                // removeAll(STORESCPREG) leaves total 1 and returns false.
                numTotalActivities -= activities[task.ordinal()];
                activities[task.ordinal()] = 0;

                if (numTotalActivities == 0) return true;
            }
            return false;
        }

    }

    /**
     * Checked and set only inside post, whose callers hold mapLock, which keeps a second thread
     * from being started.
     */
    boolean postThreadStarted = false;

    Thread postThread = null;

    /**
     * Maps case number -> active case info object
     */
    private HashMap<String, ActiveStudy> activeStudies = new HashMap<String, ActiveStudy>();
    /**
     * Guards activeStudies and the ActiveStudy records it holds.
     */
    private Lock mapLock = new ReentrantLock();

    /**
     * Queue of pending updates for waiting room.
     */
    private LinkedList<ActiveStudy> postQueue = new LinkedList<ActiveStudy>();
    /**
     * Guards postQueue; notEmpty wakes the posting thread when post adds an entry.
     */
    private Lock queueLock = new ReentrantLock();
    private Condition notEmpty = queueLock.newCondition();

    /**
     * The update of the waiting room will happen on a separate thread.
     */
    void startPostThread()
    {
        // The thread runs this object's run method, which loops until interrupted.
        postThread = new Thread(this, "ActiveStudyMgr");
        postThreadStarted = true;
        postThread.start();
    }

    /**
     * Asks posting thread to update waiting room. 
     * 
     * Caution: CALLER MUST HOLD mapLock CRITICAL SECTION LOCK. HOLD IT PLUS THE queueLock
     * @param activeStudy
     * @throws InterruptedException
     */
    void post(ActiveStudy activeStudy) throws InterruptedException
    {
        // Entries are references to the live ActiveStudy, so the posting thread sees its counters
        // as they are when dequeued, not as they were here; one study may sit in the queue more
        // than once.
        if (!postThreadStarted) startPostThread();

        queueLock.lock();
        try
        {
            postQueue.add(activeStudy);
            notEmpty.signal();
        }
        finally
        {
            queueLock.unlock();
        }
    }

    /**
     * Extract next item for posting, waiting until one is available.
     * 
     * @throws InterruptedException
     */
    ActiveStudy processNext() throws InterruptedException
    {
        ActiveStudy activeStudy = null;
        queueLock.lock();
        try
        {
            // Re-tests emptiness after each wake, so a spurious wakeup just waits again; an
            // interrupt surfaces as InterruptedException and ends run.
            while (postQueue.isEmpty())
            {
                notEmpty.await();
            }

            activeStudy = postQueue.remove();
        }
        finally
        {
            queueLock.unlock();
        }
        return activeStudy;
    }

    /**
     * We will not prohibit 'set' being called when already in same mode, but we will not call the DB in this case.
     * 
     * @param study
     * @param mode
     * @throws IMException
     */
    @Override
    public void setProcMode(String study, int mode, RegistrationDBConnector rdbc) throws IMException
    {
        Helper.DEBUG("ActiveStudyMgr set process mode " + study + " " + mode);
        // A study absent from the map, or a mode not above the cached one, skips every database
        // call.
        ActiveStudy activeStudy = activeStudies.get(study);
        if ((activeStudy != null) && activeStudy.setProcessMode(mode))
        {
            rdbc.asDB().setProcMode(study, activeStudy.processMode);
            
            boolean needReheat = false;
            // Holds the same "ASM_" plus study global lock that run takes when it records the
            // initial mode, so the read-and-purge here cannot interleave with that recording; the
            // 5000 is the lock wait passed to LockSimpleGlobal.
            try (LockSimpleGlobal lsg = new LockSimpleGlobal(rdbc, "ASM_" + activeStudy.study, "ACtiveStudyMgr", 5000)) 
            {
                int initialState = rdbc.asDB().getInitialMode(study);
                // The initial mode is recorded by run as 0, 1 or 2 for an existing study; example:
                // initial 1 and a new mode of 2 purges it and requests a full reheat, while an
                // absent value (-1) never triggers one.
                if ((initialState > -1) && (mode > initialState))
                {
                    rdbc.asDB().purgeInitialMode(study);
                    needReheat = true;
                }
            }
            catch (IMException e)
            {
                // Lock or database failures are only logged and leave needReheat false, so no
                // reheat is scheduled; the raised mode already written above stays.
                Helper.ERRORLOG("ActiveStudyMgr setProcMode EXCEPTION " + activeStudy.study + " " + e.toString());
            }
            catch (TimeoutException e)
            {
                Helper.ERRORLOG("PrepareStudy setProcMode lock timeout " + activeStudy.study);
            }

            if (needReheat)
            {
                Helper.INFOLOG("ActiveStudyMgr setProcMode triggering ReheatStudy (" + mode + ") for study " + study);
                // Scheduled after the global lock is released, with normal timing, and it
                // registers its own REHEATSTUDY activity.
                scheduleReheat(rdbc, study, mode, new TimeType(TimeType.TimeMode.normal));
            }
        }
    }

    @Override
    public int getProcMode(String study, RegistrationDBConnector rdbc) throws IMException
    {
        // Reads the database each time rather than the cached ActiveStudy.processMode, so it
        // answers for studies not in the local map too.
        int ret = rdbc.asDB().getProcMode(study);
        Helper.DEBUG("ActiveStudyMgr get process mode " + study + " : " + ret);
        return ret;
    }

    /**
     * Registers one more activity of the given kind on the study and posts an update if one is due.
     */
    @Override
    public void addActivity(String study, Activity task) throws InterruptedException
    {
        mapLock.lock();
        Helper.DEBUG("ActiveStudyMgr add " + study + " " + task.getTag());
        try
        {
            // The first activity of a study creates its record; updateTick below then always posts
            // it because lastPosted is still 0.
            ActiveStudy activeStudy = activeStudies.get(study);
            if (activeStudy == null)
            {
                activeStudy = new ActiveStudy(study);
                activeStudies.put(study, activeStudy);
            }

            activeStudy.add(task);
            Helper.DEBUG("ActiveStudyMgr added " + study + " " + task.getTag() + ", now: " + activeStudy);

            if (activeStudy.updateTick())
            {
                Helper.DEBUG("ActiveStudyMgr add calling post for " + study);
                post(activeStudy);
            }
        }
        finally
        {
            mapLock.unlock();
        }
    }

    /**
     * Removes one activity of the given kind from the study; the study is dropped and posted once none are left.
     */
    @Override
    public void removeActivity(String study, Activity task) throws InterruptedException
    {
        Helper.DEBUG("ActiveStudyMgr dec " + study + " " + task.getTag());
        mapLock.lock();
        try
        {
            ActiveStudy activeStudy = activeStudies.get(study);
            if (activeStudy != null)
            {
                // remove reports true only when this call brings the total to zero, so the study
                // is dropped and posted exactly then.
                if (activeStudy.remove(task))
                {
                    Helper.DEBUG("ActiveStudyMgr decreased, removing " + study + " " + task.getTag() + ", now: "
                                    + activeStudy);
                    // Dropped from the map before posting, so a later addActivity for the same
                    // study starts a fresh record with isNewActivity true.
                    activeStudies.remove(study);

                    Helper.DEBUG("ActiveStudyMgr dec calling post for " + study);
                    post(activeStudy);
                }
                else
                {
                    Helper.DEBUG("ActiveStudyMgr decreased " + study + " " + task.getTag() + ", now: " + activeStudy);
                    if (activeStudy.updateTick())
                    {
                        Helper.DEBUG("ActiveStudyMgr dec calling post for " + study);
                        post(activeStudy);
                    }
                }
            }
        }
        finally
        {
            mapLock.unlock();
        }
    }

    /**
     * Same flow as removeActivity but clears every pending activity of the given kind at once,
     * without debug output on the post.
     */
    public void removeActivityAll(String study, Activity task) throws InterruptedException
    {
        Helper.DEBUG("ActiveStudyMgr clr " + study + " " + task.getTag());
        mapLock.lock();
        try
        {
            ActiveStudy activeStudy = activeStudies.get(study);
            if (activeStudy != null)
            {
                if (activeStudy.removeAll(task))
                {
                    activeStudies.remove(study);
                    post(activeStudy);
                }
                else
                {
                    if (activeStudy.updateTick())
                    {
                        post(activeStudy);
                    }
                }
            }
        }
        finally
        {
            mapLock.unlock();
        }
    }

    /**
     * Defaults of -1 and 0 are what callers receive for a study with no pending local activity.
     */
    public class StudyActivityInfo
    {
        public long lastActivity = -1;
        public int numberOfTasks = 0;
    }

    /**
     * Get information re activity on this study.
     */
    @Override
    public StudyActivityInfo getActivityInfo(String study)
    {
        Helper.DEBUG("ActiveStudyMgr getActivityInfo " + study);
        mapLock.lock();
        try
        {
            StudyActivityInfo ret = new StudyActivityInfo();

            ActiveStudy activeStudy = activeStudies.get(study);

            if (activeStudy != null)
            {
                // Seconds since the study's last updateTick; example: timeStamp 1000 and now 1045
                // gives 45.
                ret.lastActivity = Calendar.getInstance().getTimeInMillis() / 1000 - activeStudy.timeStamp;
                ret.numberOfTasks = activeStudy.numTotalActivities;
            }

            return ret;
        }
        finally
        {
            mapLock.unlock();
        }
    }

    /**
     * Check for other taskd activity on this case.
     * 
     * @param study
     *            case number to check
     * @return 0 => no other activity, -1 => other activity that has been idle longer than the threshold,
     *         +1 => other recent activity
     */
    @Override
    public int otherLocalActivity(String study)
    {
        // Uses a 30 second idle threshold; the global variant below uses the same.
        return otherLocalActivity(study, 30);
    }
    
    @Override
    public int otherGlobalActivity(String study, RegistrationDBConnector rdbc) throws IMException
    {
        return otherGlobalActivity(study, 30, rdbc);
    }

    /**
     * Read posts, process requests to purge a case.
     */
    @Override
    public void run()
    {
        Helper.DEBUG("ActiveStudyMgr started");
        // One connector serves the thread's whole life and is closed when the loop ends by
        // interrupt.
        try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance())
        {
        while (true)
        {
            ActiveStudy activeStudy = processNext();
            Helper.DEBUG("ActiveStudyMgr updating " + activeStudy);
            // Zero means the record was dropped by the last remove, so this branch settles the
            // study; anything else means work is still running.
            if (activeStudy.numTotalActivities == 0)          
            {
                Helper.DEBUG("ActiveStudyMgr clearing " + activeStudy.study);

                try
                {
                    // Cleared before the other-node check, so this node no longer counts as active
                    // for the study.
                    rdbc.asDB().purgeActiveFlag(activeStudy.study);

                    int globalActivity = otherGlobalActivity(activeStudy.study, rdbc);
                    int processMode = Taskd.activeStudies.getProcMode(activeStudy.study, rdbc);
                    
                    // no recent activity on other nodes: settle the preparing status
                    if (0 >= globalActivity)
                    {
                        // Reached only when other nodes show no activity (0) or only idle activity
                        // (-1); recent activity elsewhere leaves the settling to them.
                        PsValue currentState = rdbc.sDB().getPreparingStatus(activeStudy.study);

                        /**
                         * if we were in 'finalizing' mode, spawn a prep study task
                         */
                        if ((currentState != null) 
                            && (PsValue.FINALIZING.getDbValue() == currentState.getDbValue()))
                        {
                            Helper.INFOLOG("ActiveStudyMgr spawning PrepStudy " + activeStudy.study);
                            // Registered before the task is created, so the study is back in the
                            // map while the PrepStudy task is pending.
                            addActivity(activeStudy.study, Activity.PREPSTUDY);

                            String cmd = "cases.PrepStudy -s \"" + activeStudy.study;

                            IMScriptContext taskContext = new IMScriptContext(new IMScriptContext.JobInfo(null, "Prepare study"));
                            taskContext.createChildTask("PREPSTUDY", cmd,
                                            TaskType.JavaClass,
                                            new TimeType(TimeType.TimeMode.future, 10), TaskCollapseType.Post);
                            // Skips the purges below, so process mode, try-reheat and initial mode
                            // stay recorded for the PrepStudy run.
                            continue;
                        }
                        else
                        /** 
                         * this is the only other option which makes sense to check/set cooked state
                         */
                        if ((currentState != null)
                            && ((PsValue.COOKING.getDbValue() == currentState.getDbValue())
                                || ((processMode == 2) && (PsValue.COOKING.getDbValue() > currentState.getDbValue()))
                                || ((processMode == 1) && (PsValue.COLD.getDbValue() > currentState.getDbValue()))))
                        {
                            // Status is settled only when it shows cooking, or when the recorded
                            // process mode wants a stage the status has not reached; cookingDone
                            // gets local activity 0, so a global -1 ends there as PARTIAL.
                            Helper.INFOLOG("ActiveStudyMgr calling cookingDone (" + processMode + ") [" + currentState.getDbValue() + "] " + activeStudy.study);
                            cookingDone(activeStudy.study, rdbc, 0, globalActivity, processMode);
                        }

                        // Clears the per-run bookkeeping so the next batch of activity starts from
                        // fresh database state.
                        rdbc.asDB().purgeProcMode(activeStudy.study);
                        rdbc.asDB().purgeTryReheat(activeStudy.study);
                        rdbc.asDB().purgeInitialMode(activeStudy.study);
                    }                    
                }
                catch (IMException ime)
                {
                    Helper.ERRORLOG("ActiveStudyMgr", "Error checking/adjusting cook status on done for " + activeStudy.study);
                }
            }
            else
            {
                Helper.DEBUG("ActiveStudyMgr posting " + activeStudy.study);
                try
                {
                        // called for every update operating on this case - only done until 'cooking' has been set
                        if (activeStudy.isNewActivity)
                        {
                            // Both stay -1 for a brand new study or one already in COOKING status,
                            // and then nothing is written for them.
                            int wantProcMode = -1;
                            int initialState = -1;                    
                            // Taken so that recording the initial mode cannot interleave with
                            // setProcMode's read and purge for the same study.
                            try (LockSimpleGlobal lsg = new LockSimpleGlobal(rdbc, "ASM_" + activeStudy.study, "ACtiveStudyMgr", 5000)) 
                            {
                                // record the initial state and process mode of an existing study, and set 'cooking' status
                                PsValue currentState = rdbc.sDB().getPreparingStatus(activeStudy.study);
                                // The status is mapped by its database ordering: below THAWING
                                // gives 0, below COOKING gives 1, above COOKING gives 2, the same
                                // value for initial state and wanted process mode.
                                if (currentState == null) 
                                {
                                    Helper.DEBUG("ActiveStudyMgr new study " + activeStudy.study);
                                }
                                else if (PsValue.THAWING.getDbValue() > currentState.getDbValue())
                                {
                                    Helper.INFOLOG("ActiveStudyMgr existing frozen study might need reheat " + activeStudy.study);
                                    initialState = 0;
                                    wantProcMode = 0;
                                }
                                else if (PsValue.COOKING.getDbValue() > currentState.getDbValue())
                                {
                                    Helper.INFOLOG("ActiveStudyMgr existing cold study might need reheat " + activeStudy.study);
                                    initialState = 1;
                                    wantProcMode = 1;
                                }
                                else if (PsValue.COOKING.getDbValue() < currentState.getDbValue())
                                {
                                    Helper.INFOLOG("ActiveStudyMgr existing cooked study " + activeStudy.study);
                                    initialState = 2;
                                    wantProcMode = 2;
                                }
                                
                                // Only a successful set clears isNewActivity; otherwise the next
                                // post of this study repeats the whole check.
                                if (rdbc.sDB().setPreparingStatus(activeStudy.study, PsValue.COOKING))
                                {
                                    Helper.DEBUG("ActiveStudyMgr set cooking " + activeStudy.study);
                                    activeStudy.isNewActivity=false;
                                }

                                if (wantProcMode >= 0) rdbc.asDB().setProcMode(activeStudy.study, wantProcMode);
                                if (initialState >= 0) rdbc.asDB().setInitialMode(activeStudy.study, initialState);

                                // Written straight into the field, bypassing setProcessMode's
                                // raise-only rule, so the cache follows the database value.
                                activeStudy.processMode = getProcMode(activeStudy.study, rdbc);
                            }
                            catch (IMException e)
                            {
                                Helper.ERRORLOG("ActiveStudyMgr posting EXCEPTION " + activeStudy.study + " " + e.toString());
                            }
                            catch (TimeoutException e)
                            {
                                Helper.ERRORLOG("PrepareStudy posting lock timeout " + activeStudy.study);
                            }
                        }

                    // Set on every post of a busy study, including those whose lock or status step
                    // failed above.
                    rdbc.asDB().setActiveFlag(activeStudy.study);
                }
                catch (IMException ime)
                {
                    Helper.ERRORLOG("ActiveStudyMgr", "Error checking/adjusting perp status for " + activeStudy.study);
                }
            }
        }
        }
        catch (InterruptedException ie)
        {
            // Reached when processNext or addActivity is interrupted; the thread then ends and
            // nothing restarts it, as postThreadStarted stays true.
            Helper.DEBUG("ActiveStudyMgr interrupted");
        }
    }

    /**
     * get result of = local others or this case
     * @param study
     * @param timeThresholdSeconds - require no more recent activity than this
     * @return 0 none; -1 inactive or stuck; 1 active
     */
    public int otherLocalActivity(String study, int timeThresholdSeconds) 
    {
        StudyActivityInfo asi = getActivityInfo(study);
        Helper.DEBUG("PrepStudy recentOtherLocalActivity " + asi.numberOfTasks + " " + asi.lastActivity + " for " + study);

        // The caller's own task counts as one, so only more than one means others; example: 3
        // tasks last ticked 45 seconds ago with threshold 30 gives -1, and 20 seconds ago gives 1.
        if (asi.numberOfTasks <= 1)
            return 0;
        else if (asi.lastActivity > timeThresholdSeconds)
            return -1;
        else
            return 1;
    }
    
    public int otherGlobalActivity(String study, int timeThresholdSeconds, RegistrationDBConnector rdbc) throws IMException
    {
        // The second query runs only when other nodes have some activity, separating idle (-1)
        // from recent (1).
        if (0==rdbc.asDB().countActivitiesOnOthers(study))
            return 0;
        else if (0 == rdbc.asDB().countActivitiesOnOthersYoungerThan(study, timeThresholdSeconds))
            return -1;
        // NOTE: ASM Can not usefully tell here whether all the activity it sees on other node(s) is associated with this study,
        // if it is the case that "only one other" is actually active.
        else
            return 1;
    }

    /**
     * Knowing that we just finished a case which HAD associated cooker tasks, set state accordingly to one of the
     * ending states: cold, cooked, partial, frozen
     */
    public static void cookingDone(String study, RegistrationDBConnector rdbc, int localActivity, int globalActivity, int globalProcessMode) throws IMException 
    {
        // Any negative activity argument skips the blob checks and records PARTIAL directly.
        if ((localActivity >=0) && (globalActivity >=0))
        {
            boolean bNeedRetry = false;
            // No CACHE location counts as done, so only the PROCESSED thumbnail blob is checked;
            // otherwise the CACHE initial and pdcm blobs decide between COOKED, PARTIAL and COLD.
            boolean bDone = StudyRepositoryWrapper.getLocation(Repository.CACHE, study) == null;
            
            if (bDone)
            {
                if (StudyRepositoryWrapper.getLocation(Repository.PROCESSED, study) == null) // supposed to have this
                {
                    // no processed location -> nothing to check against -> frozen.
                    Helper.INFOLOG("ActiveStudyMgr completed FROZEN for study " + study);
                    rdbc.sDB().setPreparingStatus(study, PsValue.FROZEN);
                    if (globalProcessMode > 0) bNeedRetry = true;
                }
                else 
                {
                    // Null means the thumbnail blob is absent or would not parse; empty means it
                    // parsed with no entries.
                    TreeSet<String> imgBlobContent = getThumbBlobContent(study);                       
                    if (imgBlobContent == null)
                    {
                        Helper.INFOLOG("ActiveStudyMgr completed FROZEN (missing) for study " + study);
                        rdbc.sDB().setPreparingStatus(study, PsValue.FROZEN);
                        if (globalProcessMode > 0) bNeedRetry = true;
                    }
                    else if (imgBlobContent.isEmpty() && rdbc.sDB().isNonImageStudy(study))
                    {
                        // An empty thumbnail blob counts as COLD only when the database calls the
                        // study non-image; otherwise objectsMissingFromBlob below decides.
                        Helper.INFOLOG("ActiveStudyMgr completed COLD (zero-image) for study " + study);
                        rdbc.sDB().setPreparingStatus(study, PsValue.COLD);                        
                    }
                    else if (objectsMissingFromBlob(study, true, rdbc, imgBlobContent, null).isEmpty())
                    {
                        Helper.INFOLOG("ActiveStudyMgr completed COLD for study " + study);
                        rdbc.sDB().setPreparingStatus(study, PsValue.COLD);
                    }
                    else 
                    {
                        Helper.INFOLOG("ActiveStudyMgr completed FROZEN (missing images) for study " + study);
                        rdbc.sDB().setPreparingStatus(study, PsValue.FROZEN);
                        if (globalProcessMode > 0) bNeedRetry = true;
                    }
                    // Under process mode 2 a retry is requested after every outcome of this
                    // branch, COLD included.
                    if (globalProcessMode > 1) bNeedRetry = true;
                }
            }
            else // a missing blob counts as cold, not partial
            {
                TreeSet<String> imgBlobContent = getInitialBlobContent(study);
                TreeSet<String> dcmBlobContent = getDcmBlobContent(study);
                // Both blobs must be readable to compare; if either is missing the study is
                // recorded COLD.
                if ((imgBlobContent != null) && (dcmBlobContent != null))
                {
                    if (objectsMissingFromBlob(study, false, rdbc, imgBlobContent, dcmBlobContent).isEmpty())
                    {
                        Helper.INFOLOG("ActiveStudyMgr completed COOKED for study " + study);
                        rdbc.sDB().setPreparingStatus(study, PsValue.COOKED);        
                    }
                    else 
                    {
                        Helper.INFOLOG("ActiveStudyMgr completed PARTIAL (missing images or objects) for study " + study);
                        rdbc.sDB().setPreparingStatus(study, PsValue.PARTIAL);
                        
                        if (globalProcessMode > 1) bNeedRetry = true;
                    }
                }
                else 
                {
                    Helper.INFOLOG("ActiveStudyMgr completed COLD (missing) for study " + study);
                    rdbc.sDB().setPreparingStatus(study, PsValue.COLD);
                    if (globalProcessMode > 1) bNeedRetry = true;
                }
            }
  
            // prevent over-triggering retry
            if (bNeedRetry && !rdbc.asDB().getTryReheat(study))
            {
                // Requests a reheat at most once while the try-reheat flag is set; example:
                // process mode 1 and FROZEN triggers one, COLD under mode 1 does not.
                Helper.INFOLOG("ActiveStudyMgr cookingDone triggering ReheatStudy (" + globalProcessMode + ") for study " + study);
                try
                {
                    // A failure to set the flag is logged and the reheat is still scheduled.
                    rdbc.asDB().setTryReheat(study);
                }
                catch (Exception e)
                {
                    Helper.ERRORLOG("EXCEPTION setTryReheat: " + e.toString());        
                }

                // Delayed with future timing 2, unlike the normal timing used by setProcMode.
                scheduleReheat(rdbc, study, globalProcessMode, new TimeType(TimeType.TimeMode.future, 2));
            }
        
        }
        else
        {
            // Reached for a negative local or global activity value.
            Helper.INFOLOG("ActiveStudyMgr completed PARTIAL (pending tasks) study " + study);
            rdbc.sDB().setPreparingStatus(study, PsValue.PARTIAL);
        }
    }

    private static void scheduleReheat(RegistrationDBConnector rdbc, String study, int procMode,
                    TimeType tt)
    {
        try
        {
            Taskd.activeStudies.addActivity(study, Activity.REHEATSTUDY);
        }
        catch (Exception e)
        {
            Helper.ERRORLOG("EXCEPTION add ReheatStudy: " + e.toString());
        }

        // Example: procMode 2 gives cases.ReheatStudy -s "S1" -u, while 0 or 1 appends -c.
        String cmd = "cases.ReheatStudy -s \"" + study + "\" -u" + (procMode > 1 ? "" : " -c");
        IMScriptContext taskContext = new IMScriptContext(new IMScriptContext.JobInfo(null, "Reheat study"));
        // Created as a child of a fresh script context with Normal collapse, whereas PrepStudy
        // uses Post.
        taskContext.createChildTask("REHEAT", cmd, TaskType.JavaClass, tt, TaskCollapseType.Normal);
    }

    /**
     * Lists the entries of the study's initial blob, or null if it can't be read.
     */
    private static TreeSet<String> getInitialBlobContent(String study) 
    {
        TreeSet<String> ret = null;
        // Reads from the CACHE repository; the thumb variant below reads PROCESSED and the pdcm
        // variant CACHE.
        FileBlob fb = CacheStoreClient.getBlob(Repository.CACHE, study, "initial.erblb", null);
        if (fb != null)
        {
            // A blob that fails to parse yields null, the same as a missing one.
            if (fb.parseBlob()) 
            {
                ret = fb.listEntries();
                fb.closeFile();   
            }
        }
        return ret;
    }
    /**
     * Lists the entries of the study's thumbnail blob, or null if it can't be read.
     */
    private static TreeSet<String> getThumbBlobContent(String study) 
    {
        TreeSet<String> ret = null;
        FileBlob fb = CacheStoreClient.getBlob(Repository.PROCESSED, study, "thumb.erblb", null);
        if (fb != null)
        {
            if (fb.parseBlob()) 
            {
                ret = fb.listEntries();
                fb.closeFile();   
            }
        }
        return ret;
    }
    /**
     * Lists the entries of the study's pdcm blob, or null if it can't be read.
     */
    private static TreeSet<String> getDcmBlobContent(String study) 
    {
        TreeSet<String> ret = null;
        FileBlob fb = CacheStoreClient.getBlob(Repository.CACHE, study, "pdcm.erblb", null);
        if (fb != null)
        {
            if (fb.parseBlob()) 
            {
                ret = fb.listEntries();
                fb.closeFile();   
            }
        }
        return ret;
    }
    
    public static List<ImgObjInfo> objectsMissingFromBlob(String study, boolean coldMode, RegistrationDBConnector rdbc, TreeSet<String> imgBlobContent, TreeSet<String> dcmBlobContent)
                    throws IMException
    {
        // This list is trimmed in place and returned, with non-image results appended in full
        // mode.
        List<ImgObjInfo> imgObjects = rdbc.oDB().enumerateImageFilenames(study);
        if (!imgObjects.isEmpty())
        {                        
            if (imgBlobContent == null)
            { 
                // A caller-supplied blob set is used as is; only null triggers a load, of the
                // thumbnail blob in cold mode and the initial blob otherwise.
                imgBlobContent = coldMode ? getThumbBlobContent(study) : getInitialBlobContent(study);
            }
            
            // A missing or empty blob skips the checks, so every image object is reported missing.
            if ((imgBlobContent != null) && !imgBlobContent.isEmpty())
            {
                // per-frame entries:
                //   [pbacqdate + pbacqtime + "#" + filename + "_" + frameno + ".p.ei4"]
                //   [pbacqdate + pbacqtime + "#" + filename + "_" + frameno + ".t.ei4"]
                ListIterator<ImgObjInfo> itr = imgObjects.listIterator();
                while (itr.hasNext())
                {
                    ImgObjInfo ioi = itr.next();
                                        
                    // Example: 3 frames with entries for frames 1 and 3 leaves needFrames 1, so
                    // the object stays listed; an object with 0 frames is always removed.
                    int needFrames = ioi.noofframes;
                    for (int frameNo=1; frameNo<=ioi.noofframes; frameNo++)
                    {
                        String taggedName = ioi.pbacqdate + ioi.pbacqtime + "#" + ioi.fname + "_" + Integer.toString(frameNo) + (coldMode?".p.ei4":".t.ei4");
                        
                        if (imgBlobContent.contains(taggedName)) needFrames--;
                    }
                    
                    // The iterator's remove keeps the loop valid while deleting the current
                    // element.
                    if (0==needFrames) itr.remove();
                }
            }
        }
        
        // Cold mode checks image frames only; non-image objects are never looked at.
        if (coldMode) return imgObjects;
        
        // per-object entries: [pbacqdate + pbacqtime + "#" + filename +".pdcm"]
        List<ImgObjInfo> nonImgObjects = rdbc.oDB().enumerateNonImageFilenames(study);
        
        if (!nonImgObjects.isEmpty())
        {                        
            // As with images, a missing or empty pdcm blob leaves every non-image object reported
            // missing.
            if (dcmBlobContent == null) dcmBlobContent = getDcmBlobContent(study);
            
            if ((dcmBlobContent != null)&& !dcmBlobContent.isEmpty())
            {
                ListIterator<ImgObjInfo> itr = nonImgObjects.listIterator();
                while (itr.hasNext())
                {
                    ImgObjInfo ioi = itr.next();
                    String taggedName = ioi.pbacqdate + ioi.pbacqtime + "#" + ioi.fname +".pdcm";
                    
                    if (dcmBlobContent.contains(taggedName))
                    {
                        itr.remove();
                    }
                }
            }
        }
        
        // An empty result means every object was found; cookingDone treats that as COLD or COOKED.
        imgObjects.addAll(nonImgObjects);
        
        return imgObjects;
    }

    /**
     * Marks the study as being cooked (fully processed) on manual request.
     * @param study
     * @param rdbc
     * @throws IMException
     */
    public static void signalManualCooking(String study, RegistrationDBConnector rdbc) throws IMException 
    {
        signalManualCooking(study, rdbc, false);
    }
    public static void signalManualCooking(String study, RegistrationDBConnector rdbc, boolean coldMode) throws IMException 
    {
        if (coldMode)
        {
            // Cold mode only moves the status to THAWING and leaves the process mode untouched.
            rdbc.sDB().setPreparingStatus(study, PsValue.THAWING);        
        }
        else
        {
            rdbc.sDB().setPreparingStatus(study, PsValue.COOKING);
            rdbc.asDB().setProcMode(study, 2); // proc-mode=2: fully processed
        }
    }
}
