package com.calretro.pacs.app.broker.table.internals.action;

import com.calretro.pacs.common.interfaces.action.DcAction;
import com.calretro.pacs.common.interfaces.list.StudyList;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.entities.actions.ActionAddStudyIdEntity;
import com.calretro.pacs.entities.actions.ActionStudyIdEntity;
import com.calretro.pacs.entities.actions.BaseAction;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyActionRunningEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.ActionDbToolbox;
import com.calretro.pacs.toolbox.ListDbToolbox;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.exception.IMListFileReadException;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.StudyToolbox;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.users.UserDir;
import mellevex.users.UserFile;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LockMgr;
import mellevex.util.Syslog;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Abstract class for common operations for all actions. This implements the interface which describes actions. An action is an asynchronous function
 * which is applied to the studies of a Worklist. The main operation is initRun() or runAction1(): this operates typically with the given study.
 */
public abstract class DcActionImpl<T extends BaseAction<?>> implements DcAction {

    /**
     * Possible results of running the action
     */
    public static enum RunResult {
        /**
         * The int value and info text are fixed per constant; FAIL is the only negative value.
         */
        OK(0, "succeeded"), RETRY(1, "retry"), FAIL(-1, "failed");

        int m_intval;
        String m_info;

        RunResult(int intval, String info) {
            m_intval = intval;
            m_info = info;
        }

        public int getIntVal() {
            return m_intval;
        }

        public String getInfo() {
            return m_info;
        }

    };

    /**
     * The internal representation of the action which needs to be run
     */
    protected T action;

    protected ActionType actionType;

    protected Result.ExpandMode m_expandMode = Result.ExpandMode.EXP_NONE;

    /**
     * Shared by all action instances, so the per-list lock in runActions serialises runs on the
     * same list across every action object, not just within one instance.
     */
    static LockMgr m_lockManager = new LockMgr();
    /**
     * Object taking care of log the actions
     */
    static Syslog m_infolog = new Syslog("Action", 0, IMEnvBase.getEnv("LOG_FACILITY"));

    /**
     * Default size of the chunk factor. The chunk factor is the number of studies which are processed in one batch of actions in one collection
     */
    static final int CHUNK_SIZE_DEFAULT_FOR_APPLY = 1000;

    /** Return value for the chunk size to display unlimited batch size */
    public static final int CHUNK_SIZE_UNLIMITED = -1;

    public static final String LOG_IDENTIFICATION = "DCAction";

    /**
     * The subclass hooks run here, during construction, so they must not rely on subclass fields
     * being initialised yet.
     */
    public DcActionImpl() {
        action = createEmptyAction();
        actionType = createActionType();
    }

    /**
     * Creates the action, derived classes will return the actual action object.
     */
    protected abstract T createEmptyAction();

    /**
     * Creates the action type parameters of this action, derived classes will return the action type properties.
     */
    protected abstract ActionType createActionType();

    /**
     * Utility to get the user folder file.
     * 
     * @param userDir
     * @return a file pointing to the folder which stores lists of a user.
     */
    public static UserFile getListFolder(UserDir userDir) {
        return userDir.getUserFile("filters");
    }

    /**
     * Get the chunk size to be used for this action. This uses the following rules:
     * 
     * 1) Returns -1 when chunk sizing is not applicable 2) Takes the configuration setting if it is >=0 3) Returns -1 otherwise
     */
    protected int getChunkSize() {
        // Any failure reading the configured size, or a null or negative value, falls back to
        // unlimited; a configured 0 is kept and makes runActions process nothing.
        if (!supportsChunks())
            return CHUNK_SIZE_UNLIMITED;
        try {
            Integer n = action.getCommonPart().getChunkSize();
            return (n != null) && (n >= 0) ? n : CHUNK_SIZE_UNLIMITED;
        } catch (Throwable th) {
            return CHUNK_SIZE_UNLIMITED;
        }
    }

    @Override
    public abstract void setList(String user, String listname) throws EPException;

    @Override
    public void setAction(BaseAction<?> action) throws EPException {
        try {
            // The cast is unchecked because of erasure, so it cannot throw here; a wrong entity
            // type only surfaces later when a subclass uses the action as its T.
            this.action = (T) action;
        } catch (ClassCastException ex) {
            Helper.EXCEPTIONLOG(ex);
            throw EPException.generalError();
        }
    }

    /**
     * Exception for a list filter which cannot be read.
     */
    public static class IMListFilterException extends IMListFileReadException {        
        private static final long serialVersionUID = 1L;

        public IMListFilterException(String message) {
            super(message);
        }
    }
 
    @Override
    public InitStatus initRun(Session is) throws Exception {
        // Level 6 is the informational level used for all progress messages in this class; level 3
        // marks errors.
        m_infolog.syslog(6, "initializing " + getName() + " for " + action.getListOwner() + "'s \"" + action.getListName() + "\" list");
        return InitStatus.OK;
    }

    @Override
    public RunResult runAction1(Session is, String sid1) throws Exception {
        logging(is, sid1);
        return RunResult.OK;
    }

    /**
     * Writes log for an action is running for a study.
     */
    public void logging(Session is, String sid1) {
        StudyLogInfo studyInfo = LogToolbox.loadStudyLogInfo(is, sid1);
        // A null session means a system run: the event is attributed to "system" with an empty
        // session id.
        LogToolbox.sendEvent(StudyActionRunningEvent.createActionRunningEvent(
                LOG_IDENTIFICATION,
                is == null ? "system" : is.getUser().getUserId(),
                is == null ? "" : is.getSessionId(),
                studyInfo,
                getName(),
                action.getListOwner(),
                action.getListName()));
        m_infolog.syslog(6, "running " + getName() + " for " + action.getListOwner() + "'s \"" + action.getListName() + "\" list with new study: "
                + sid1);
    }

    /**
     * Executes an action for a list of studies.
     * 
     * @param currentlist
     * @param maxBatchSize How many studies should be taken from the currentlist. The rest will be left in the list passed in (for the next run of
     *        checkAction)
     * @return the list of studies which are processed, this sub-list will be removed from the currentlist.
     */
    @Override
    public StudyList runActions(Session is, HttpServletRequest request, RequestInfo requestInfo, StudyList currentlist, int maxBatchSize) {
        // The result list is always non-null; callers still null-check it.
        StudyList finales = new StudyListImpl(true);
        // A batch size of 0 returns before locking or initialising, leaving currentlist untouched.
        if (maxBatchSize == 0) {
            return finales;
        }
        // The lock key is built from owner and list name, e.g. "ListSaving_bob_Daily" for owner
        // bob and list Daily; a null part is simply omitted, so actions with neither share the
        // plain "ListSaving" key.
        String lockString = "ListSaving";
        if (null != action.getListOwner()) {
            lockString += ("_" + action.getListOwner());
        }
        if (null != action.getListName()) {
            lockString += ("_" + action.getListName());
        }
        // Everything up to the finally block, including initRun and the early returns, runs while
        // holding this lock; the release in finally covers every exit path.
        m_lockManager.lock(lockString);
        try {
            try {
                InitStatus istatus = initRun(is);
                if (istatus.needErrorLog()) {
                    m_infolog.syslog(
                            3,
                            "Permanent error while initializing " + getName() + " for " + action.getListOwner() + "'s \"" + action.getListName()
                                    + "\" list");
                }
                // When init says to pretend success, every study counts as done: all of
                // currentlist is moved into the result and currentlist is emptied, so the caller
                // records them all as processed.
                if (istatus.pretendOK()) { // This is crucial: if the list ends up empty here, it doesn't matter, because the initial status is as if it
                                           // had run with 0 studies.
                    ((StudyListImpl) finales).appendTo(currentlist);
                    currentlist.clear();
                    return finales;
                }
            } catch (Exception ex) {
                // Returning the empty result leaves currentlist intact, so the studies are retried
                // on a later run.
                m_infolog.syslog(3, "Initializing " + getName() + " for " + action.getListOwner() + "'s \"" + action.getListName() + "\" list failed: "
                        + Helper.throwable2String(ex));
                // On this exception, do nothing but wait for the next round, it may disappear by then.
                return finales;
            }
            int i = 0;
            StringBuilder num = new StringBuilder(16);
            // The log count reads "batch/total", e.g. "1000/2500", or just the total when
            // unlimited.
            if (maxBatchSize != CHUNK_SIZE_UNLIMITED) {
                num.append(maxBatchSize).append('/');
            }
            num.append(currentlist.size());
            m_infolog.syslog(6, "Running " + getName() + " for " + action.getListOwner() + "'s \"" + action.getListName() + "\" list with " + num
                    + " studies");
            Iterator<String> iter = currentlist.getIterator();
            while (iter.hasNext()) {
                String ssid = (String) iter.next();
                try {
                    // For late-object actions a properties file describing this run is stored in
                    // the study's .info folder so that processLateObject can later rebuild the
                    // action for objects arriving after this run.
                    if (this instanceof ProcessLateObjects) {
                        IMProperties props = ((ProcessLateObjects) this).getPropsToSave();
                        props.setProperty("action-type", getName());
                        if (action != null && action.getListOwner() != null) {
                            props.setProperty("user-name", action.getListOwner());
                        }
                        if (action != null && action.getListName() != null) {
                            props.setProperty("list-name", action.getListName());
                        }
                        String studyDir = RepositoryHandler.getLocation(Repository.DICOM, ssid);
                        if (studyDir == null) {
                            Helper.ERRORLOG("studyDir == null in Process Late Objects");
                        } else {
                            // Check if the same file already exists or not
                            boolean write = true;
                            // This glob must match the file names written below and the glob used
                            // in processLateObject.
                            String strGlob = "processlateobjects-action-*.*";
                            String dir = studyDir + "/.info";
                            Helper.DEBUG("dir:" + dir + " strGlob:" + strGlob);
                            try (DirectoryStream<Path> ds = Helper.getDirectoryStream(dir, strGlob);) {
                                if (ds != null) {
                                    for (Path path : ds) {
                                        Helper.DEBUG("Path:" + path.toString());
                                        IMProperties exprops = new IMProperties();
                                        String absFileName = path.toString();
                                        exprops.recRead(absFileName);
                                        // An existing file with identical properties means the
                                        // same action and list are already registered for this
                                        // study, so no duplicate file is written.
                                        if (props.equals(exprops)) {
                                            Helper.DEBUG("Found the same file:" + absFileName + " didn't create new");
                                            write = false;
                                            break;
                                        }
                                    }
                                }
                            } catch (IOException ioEx) {
                                Helper.defaultCatch(ioEx);
                            }
                            if (write) {
                                // The file name combines the current time in milliseconds with a
                                // counter so that two writes in the same millisecond get distinct
                                // names.
                                String filename = studyDir + "/.info/processlateobjects-action-" + new java.util.Date().getTime() + "-" + Helper.getCounter() + ".prp";
                                props.recWrite(filename);
                            }
                        }
                    }
                    // A study that no longer exists yields FAIL and runAction1 is skipped; an
                    // exception thrown by runAction1 is also turned into FAIL.
                    RunResult checkResult = checkFailedOrRetryCondition(is, ssid);
                    if (RunResult.OK.equals(checkResult)) {
                        try {
                            checkResult = this.runAction1(is, ssid);
                        } catch (Throwable th) {
                            Helper.defaultCatch(th);
                            checkResult = RunResult.FAIL;
                        }
                    }
                    // The study is moved to the result whatever the outcome, so FAIL and RETRY
                    // studies are still counted as processed and are not retried by this loop.
                    finales.add(ssid);
                    iter.remove();
                    i++;
                    // The batch limit counts every moved study, including failed ones; the rest
                    // stay in currentlist for the next run.
                    if (maxBatchSize != CHUNK_SIZE_UNLIMITED && i >= maxBatchSize) {
                        break;
                    }
                } catch (Exception ex) {
                    // An exception before the removal leaves the study in currentlist and the loop
                    // continues with the next one.
                    Helper.defaultCatch(ex);
                }
            }
        } finally {
            m_lockManager.release(lockString);
        }
        // After the loop, currentlist holds only the studies not taken in this batch or left
        // behind by an exception.
        m_infolog.syslog(6, "Action " + getName() + " completed for " + action.getListOwner() + "'s \"" + action.getListName() + "\" list. [done: "
                + finales.size() + "; failed or postponed: " + currentlist.size() + "]");
        return finales;
    }

    /**
     * Checks does the study still exist. If not, it returns fail and write error message to the log:<br/>
     * "The study %s doesn't exist, so action %s doesn't run for that (failed)"<br/> 
     */
    public RunResult checkFailedOrRetryCondition(Session is, String studyId) throws Exception {
        if (!StudyToolbox.studyExists(studyId)) {
            m_infolog.syslog(3, "The study " + studyId + " doesn't exist, so action " + getName() + " doesn't run for that (failed)");
            return RunResult.FAIL;
        }
        return RunResult.OK;
    }

    /**
     * The main work for this action in a timer run.
     * 
     * Take all potential new studies for that action, but take care of the chunk configuration: this method gets the list of the unprocessed
     * studies, calls runActions() and records the processed ones.
     * 
     * After studies have been processed, they are added to the processed list and are no more accessed by it.
     */
    @Override
    public String checkAction(Session is, HttpServletRequest request, RequestInfo requestInfo) throws Exception {
        // The returned text is HTML fragments for a status display, joined with BR tags.
        StringBuilder mesg = new StringBuilder();

        // A missing list makes the action obsolete
        if (!ListDbToolbox.existsList(ListType.WORKLIST, action.getListOwner(), action.getListName())) {
            ActionDbToolbox.deleteAction(action.getCommonPart().getId(), is);
            throw new Exception("List name " + action.getListOwner() + "/" + action.getListName()
                    + " does not exist, deleting action.");
        }

        // If action is scheduled treat it as enabled if it is within test interval
        String sch = action.getCommonPart().getSchedule();
        // A daily schedule runs at most once per day, only during the configured hour; an hour
        // outside 0 to 23 never runs.
        if (sch != null && sch.equals("daily")) {
            Integer hi = action.getCommonPart().getScheduleHour();
            if (hi == null || hi < 0 || hi >= 24)
                return mesg.toString();
            int h = hi;

            Date currentDate = new Date(); 
            String ctime = Helper.longToDateTimeSeparated(currentDate.getTime());
            // The first 11 characters are taken as the date prefix including its separator, e.g.
            // hour 9 gives a window from "...09:00:00" to "...10:00:00"; hour 23 gives an end of
            // "24:00:00", which still compares above any real time that day.
            String stime = ctime.substring(0, 11) + ((h < 10) ? "0" : "") + h + ":00:00";
            String etime = ctime.substring(0, 11) + ((h + 1 < 10) ? "0" : "") + (h + 1) + ":00:00";

            mesg.append("  -- daily at " + h + " (between " + stime + " and " + etime + " -- current time is " + ctime + "<BR>\n");
            // String comparison works because the timestamps share a fixed-width, zero-padded
            // format.
            if (ctime.compareTo(stime) >= 0 && ctime.compareTo(etime) < 0) {
                Date schlastDate = action.getCommonPart().getLastScheduled();
                String schlast = "";
                if (schlastDate != null) {
                    schlast = Helper.longToDateTimeSeparated(schlastDate.getTime()).substring(0, 10);
                }
                // Comparing the first 10 characters (the date) of the last scheduled run and now
                // prevents a second run within the same day.
                if (schlast.equals(ctime.substring(0, 10))) {
                    mesg.append(" -- has run already</BR>");
                    return mesg.toString();
                }
                // The schedule stamp is written before any studies are processed, so a failing run
                // still counts as that day's run.
                ActionDbToolbox.updateActionSchedule(action.getCommonPart().getId(), currentDate);
                mesg.append(" -- check now<BR>");
            } else
                return mesg.toString();
        }

        // Studies waiting to be added to studyIds
        StudyListImpl toAdd = new StudyListImpl(true);
        // Additional study ids are studies left over from earlier batches; they are handled before
        // new studies from the list.
        for (ActionAddStudyIdEntity a : action.getAdditionalStudyIds()) {
            toAdd.add(a.getStudyId());
        }
        // Number of studies remaining which can be processed in this run
        int limit = this.getChunkSize();
        // If there are studies to be added
        if (!toAdd.isEmpty()) {
            mesg.append("run additional list for action: " + action.getListOwner() + "/" + action.getListName() + " " + action.getActionName() + "<BR>");
            // Adjust the number of free slots in the chunk for processing
            if (limit != CHUNK_SIZE_UNLIMITED) {
                // Leftovers use up the chunk first, e.g. a chunk of 1000 with 300 waiting leaves
                // 700 slots for new studies, never below 0.
                limit = Math.max(limit - toAdd.size(), 0);
            }
            // This call takes a fresh chunk size rather than the reduced limit, so leftovers alone
            // may fill a whole chunk.
            StudyList done = runActions(is, request, requestInfo, toAdd, this.getChunkSize());
            if (done != null) {
                ActionDbToolbox.moveAddStudyToStudyIds(action.getCommonPart().getId(), done.getList());
                // Both id lists are reloaded so the processed list built below includes the
                // leftovers just moved.
                action.setAdditionalStudyIds(ActionDbToolbox.getAddStudyIds(action.getCommonPart().getId()));
                action.setStudyIds(ActionDbToolbox.getStudyIds(action.getCommonPart().getId()));
            }

        }

        StudyListImpl processedList = new StudyListImpl(true);

        for (ActionStudyIdEntity a : action.getStudyIds()) {
            processedList.add(a.getStudyId());
        }

        mesg.append("reading actual list from user '" + action.getListOwner() + "'<BR>");

        StudyList actualList = ActionDbToolbox.getCurrentState(is, action);
        try {
            // The comment below notes this call alters actualList; the returned ids are then
            // removed from the stored processed ids.
            List<String> studyList = StudyListImpl.prepareForProcess(processedList, actualList);
            ActionDbToolbox.removeStudyIds(action.getCommonPart().getId(), studyList);
            // actualList has been changed here
            if (!actualList.isEmpty() || action.getListOwner().startsWith("#")) {
                mesg.append("Call " + getName() + " for studies: " + actualList.toString() + "<BR>");
                try {
                    StudyList done = runActions(is, request, requestInfo, actualList, limit);
                    // Studies that did not fit the batch are stored as additional ids and are
                    // picked up first on the next check.
                    if (!actualList.isEmpty()) {
                        ActionDbToolbox.addAddStudyIds(action.getCommonPart().getId(), actualList.getList());
                    }
                    if (done != null) {
                        ActionDbToolbox.addStudyIds(action.getCommonPart().getId(), done.getList(), true);
                    }
                } catch (Throwable th) {
                    // A failure here is logged only; the message still reports "called".
                    m_infolog.syslog(3, "Exception in runActions: " + Helper.throwable2String(th));
                }
                mesg.append("called<BR>");
            }
        } catch (SQLException ex) {
            m_infolog.syslog(3, Helper.throwable2String(ex));
        }

        return mesg.toString();
    }

    @Override
    public void initAction() {
    }

    @Override
    public boolean isEnabled() {
        return action.isEnabled();
    }

    /**
     * Whether this action is tilted; false by default.
     */
    public boolean isTilted() {
        return false;
    }

    @Override
    public boolean runNow(String user) {
        return true;
    }

    // admin screen attributes

    @Override
    public abstract String getExtension();

    @Override
    public String getName() {
        return this.actionType.getName();
    }

    @Override
    public String getFID() {
        return this.actionType.getColId();
    }

    @Override
    public Right getReqRights() {
        return this.actionType.getReqRight();
    }

    @Override
    public boolean isOnlyTarget(String target) {
        return false;
    }

    @Override
    public boolean isAmongTargets(String target) {
        return false;
    }

    @Override
    public void removeTarget(Session is, String target) {
    }

    /**
     * Chunking is a property of the action type; when it is false getChunkSize always returns
     * unlimited.
     */
    protected boolean supportsChunks() {
        return this.actionType.isSupportsChunks();
    }

    /**
     * Returns whether this action applies for the prior studies of a study.
     */
    public boolean supportsPriors() {
        return this.actionType.isSupportsPriors();
    }

    @Override
    public void delete(Session is) {
        try {
            // A failed delete is logged and otherwise ignored.
            ActionDbToolbox.deleteAction(action.getCommonPart().getId(), is);
        } catch (EPException ex) {
            Helper.EXCEPTIONLOG(ex);
        }
    }

    /**
     * This is a static method as the action is instantiated inside this method for each stored late-object description.
     * @param study
     * @param studyDir
     * @param signFilesDir
     * @param objectFileName
     */
    public static void processLateObject(String study, String studyDir, String signFilesDir, String objectFileName) {
        Helper.DEBUG("Process late object start for study:" + study + " ,object:" + objectFileName);
        // The glob has to match the file names written by runActions for late-object actions.
        String strGlob = "processlateobjects-action-*.*";
        String signinfoDir = signFilesDir + "/.info";

        Helper.DEBUG("signinfoDir:" + signinfoDir + " strGlob:" + strGlob);

        try (DirectoryStream<Path> ds = Helper.getDirectoryStream(signinfoDir, strGlob);) {
            if (ds != null) {
                for (Path path : ds) {
                    Helper.DEBUG("Path:" + path.toString());
                    IMProperties props = new IMProperties();
                    String absFileName = path.toString();
                    props.recRead(absFileName);
                    String actionType = props.getProperty("action-type");
                    Helper.DEBUG("action:" + actionType);
                    if (actionType == null) {
                        Helper.ERRORLOG("No action type in file:" + absFileName);
                        continue;
                    }
                    // A fresh action instance is created from its name for each stored file; an
                    // unknown name yields null, which fails the instanceof test and is logged.
                    DcAction action = DcActionManager.getActionForName(actionType);
                    if (action instanceof ProcessLateObjects) {
                        m_infolog.syslog(6, "Process late object is running for study:" + study + " ,object:" + objectFileName + " ,action:" + actionType);
                        // For the action which need to init to do process
                        String userId = props.getProperty("user-name");
                        String list = props.getProperty("list-name");
                        if (userId == null || list == null) {
                            Helper.ERRORLOG("User ID (" + userId + ") or list name (" + list + ") is null in ProcessLateObjects file:" + absFileName);
                            continue;
                        }
                        // The action must be bound to its owner and list before initPostProcess so
                        // initialisation sees the right list.
                        action.setList(userId, list);
                        ProcessLateObjects lateAction = (ProcessLateObjects) action;
                        DcAction.InitStatus initStatus = lateAction.initPostProcess(props);
                        boolean isOK = false;
                        // As in runActions, pretendOK counts as success without processing;
                        // needErrorLog counts as failure without processing.
                        if (initStatus.pretendOK()) {
                            isOK = true;
                        } else if (initStatus.needErrorLog()) {
                            isOK = false;
                        } else {
                            isOK = lateAction.process(study, studyDir, objectFileName);
                        }
                        if (isOK) {
                            m_infolog.syslog(6, "Process late object successful for study:" + study + " ,object:" + objectFileName + " ,action:" + actionType);
                        } else {
                            Helper.ERRORLOG("Process late object FAILED for study:" + study + " ,object:" + objectFileName + " ,action:" + actionType + (initStatus.needErrorLog() ? "; initialization failed" : ""));
                        }
                    } else {
                        Helper.ERRORLOG("Action is not interface of ProcessLateObjects in file:" + absFileName);
                    }
                }
            }
        } catch (IOException | EPException ex) {
            Helper.defaultCatch(ex);
        }

    }

    @Override
    public BaseAction<?> getAction() {
        return action;
    };

}
