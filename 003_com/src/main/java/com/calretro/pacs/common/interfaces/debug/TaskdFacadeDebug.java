/*
 * Wraps another TaskdFacade and passes every call straight through to it, giving each call to a
 * TaskdFacadeDebugLogger on the way. Each method follows one pattern: it builds a logger from
 * DebugLogger.Get with the interface method name and its param values, then calls the wrapped
 * facade with the same arguments. It then hands the returned value to the logger, or on any
 * Throwable hands that to the logger and rethrows the same object. The logger is opened in
 * try-with-resources, so it is closed only after the result or the failure has reached it. The
 * wrapped facade is the only state, and no argument or result is altered.
 */
package com.calretro.pacs.common.interfaces.debug;

import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.connector.DebugLogger;
import com.calretro.pacs.modules.gwt.descriptors.taskd.Job;
import com.calretro.pacs.modules.gwt.descriptors.taskd.JobInfo;
import com.calretro.pacs.modules.gwt.descriptors.taskd.NewObjectsResult;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;

import mellevex.exception.IMException;

import java.util.Date;

/**
 * Task daemon facade wrapper that logs every call through a debug logger.
 */
public class TaskdFacadeDebug implements TaskdFacade {

    /**
     * Delegate that receives every call unchanged. It is assigned only in the constructor and
     * never checked for null, so a null delegate surfaces as a NullPointerException on the first
     * call, which is logged and rethrown like any other failure.
     */
    private TaskdFacade facade;

    /**
     * Instantiates a new logging wrapper.
     * 
     * @param facade
     *            the wrapped facade
     */
    public TaskdFacadeDebug(final TaskdFacade facade) {
        this.facade = facade;
    }

    /**
     * The logger gets the method name and its param values before the task reaches the wrapped
     * facade, so they are already in the logger if addTask fails. The returned String goes to
     * logger.param and then back to the caller as received.
     */
    @Override
    public String addTask(String taskName, String taskXMLDesc, TaskType taskType,
            TimeType timeType, TaskCollapseType collapseType, String entityUID1,
            String entityUID2, String entityUID3, String userID, int priority) {
        try (TaskdFacadeDebugLogger logger = DebugLogger.Get(TaskdFacadeDebugLogger.class)
                .method("TaskdFacade.addTask")
                .param(taskName)
                .param(taskXMLDesc)
                .param(taskType)
                .param(timeType)
                .param(collapseType)
                .param(entityUID1)
                .param(entityUID2)
                .param(entityUID3)
                .param(userID)
                .call()) {
            try {
                String ret = facade.addTask(taskName, taskXMLDesc, taskType, timeType, collapseType, entityUID1, entityUID2, entityUID3, userID, priority);
                logger.param(ret);
                return ret;
            } catch (Throwable e) {
                logger.exception(e) ;
                // Catching Throwable still compiles here without a throws clause: e is never
                // reassigned, so Java's precise rethrow knows only unchecked exceptions can reach
                // this point and rethrows them with their own type.
                throw e;  
            }
        }
    }

    
    /**
     * getJobs takes no arguments, and the builder gets an empty param() step before call(). The
     * JobInfo from the wrapped facade goes to the logger and then to the caller.
     */
    @Override
    public JobInfo getJobs() {
        try (TaskdFacadeDebugLogger logger = DebugLogger.Get(TaskdFacadeDebugLogger.class)
              .method("TaskdFacade.getJobs")
              .param()
              .call()) {
            try {
                JobInfo ret= facade.getJobs();
                logger.param(ret);
                return ret;
            } catch(Throwable e) {
                logger.exception(e);
                throw e;
            }
        }
    }

    /**
     * Unlike getJobs, the builder here has no param() step. The Job the wrapped facade returns is
     * passed to logger.param and then returned.
     */
    @Override
    public Job getTotalCount() {
        try (TaskdFacadeDebugLogger logger = DebugLogger.Get(TaskdFacadeDebugLogger.class)
              .method("TaskdFacade.getTotalCount")
              .call()) {
            try {
                Job ret= facade.getTotalCount();
                logger.param(ret);
                return ret;
            } catch(Throwable e) {
                logger.exception(e);
                throw e;
            }
        }
    }

    /**
     * The Date from the wrapped facade is logged and returned as the same reference, not a copy.
     */
    @Override
    public Date getCurrentTime() {
        try (TaskdFacadeDebugLogger logger = DebugLogger.Get(TaskdFacadeDebugLogger.class)
              .method("TaskdFacade.getCurrentTime")
              .call()) {
            try {
                Date ret= facade.getCurrentTime();
                logger.param(ret);
                return ret;
            } catch(Throwable e) {
                logger.exception(e);
                throw e;
            }
        }
    }

    /**
     * Both the study UID and the since date go to the logger before delegating. A null value is
     * passed through as is, because the wrapper does no checks of its own.
     */
    @Override
    public NewObjectsResult getNewObjectsForStudy(String studyInstUID, Date since) {
        try (TaskdFacadeDebugLogger logger = DebugLogger.Get(TaskdFacadeDebugLogger.class)
                .method("TaskdFacade.getNewObjectsForStudy")
                .param(studyInstUID)
                .param(since)
                .call()) {
            try {
                NewObjectsResult ret = facade.getNewObjectsForStudy(studyInstUID, since);
                logger.param(ret);
                return ret;
            } catch(Throwable e) {
                logger.exception(e);
                throw e;
            }
        }
    }

    /**
     * The boolean the wrapped facade returns is logged and returned as is; the wrapper gives true
     * or false no meaning of its own.
     */
    @Override
    public boolean deleteJob(String jobUID) {
        try (TaskdFacadeDebugLogger logger = DebugLogger.Get(TaskdFacadeDebugLogger.class)
                .method("TaskdFacade.deleteJob")
                .param(jobUID)
                .call()) {
            try {
                boolean ret = facade.deleteJob(jobUID);
                logger.param(ret);
                return ret;
            } catch(Throwable e) {
                logger.exception(e);
                throw e;
            }
        }
    }

    /**
     * The two UIDs are supplied in the order the facade call takes them, so the logger receives
     * jobUID first and then subJobUID.
     */
    @Override
    public boolean deleteSubJob(String jobUID, String subJobUID) {
        try (TaskdFacadeDebugLogger logger = DebugLogger.Get(TaskdFacadeDebugLogger.class)
                .method("TaskdFacade.deleteSubJob")
                .param(jobUID)
                .param(subJobUID)
                .call()) {
            try {
                boolean ret = facade.deleteSubJob(jobUID, subJobUID);
                logger.param(ret);
                return ret;
            } catch(Throwable e) {
                logger.exception(e);
                throw e;
            }
        }
    }

    /**
     * Same two-UID pattern as deleteSubJob; only the logged method name and the delegated call
     * differ.
     */
    @Override
    public boolean suspend(String jobUID, String subJobUID) {
        try (TaskdFacadeDebugLogger logger = DebugLogger.Get(TaskdFacadeDebugLogger.class)
                .method("TaskdFacade.suspend")
                .param(jobUID)
                .param(subJobUID)
                .call()) {
            try {
                boolean ret = facade.suspend(jobUID, subJobUID);
                logger.param(ret);
                return ret;
            } catch(Throwable e) {
                logger.exception(e);
                throw e;
            }
        }
    }

    /**
     * Mirrors suspend, passing the same pair of UIDs to the wrapped facade's schedule and logging
     * its boolean result.
     */
    @Override
    public boolean schedule(String jobUID, String subJobUID) {
        try (TaskdFacadeDebugLogger logger = DebugLogger.Get(TaskdFacadeDebugLogger.class)
                .method("TaskdFacade.schedule")
                .param(jobUID)
                .param(subJobUID)
                .call()) {
            try {
                boolean ret = facade.schedule(jobUID, subJobUID);
                logger.param(ret);
                return ret;
            } catch(Throwable e) {
                logger.exception(e);
                throw e;
            }
        }
    }

    /**
     * relPri goes to the logger as a third param after the two UIDs, matching its position in the
     * delegated call.
     */
    @Override
    public boolean changeRelPri(String jobUID, String subJobUID, int relPri) {
        try (TaskdFacadeDebugLogger logger = DebugLogger.Get(TaskdFacadeDebugLogger.class)
                .method("TaskdFacade.changeRelPri")
                .param(jobUID)
                .param(subJobUID)
                .param(relPri)
                .call()) {
            try {
                boolean ret = facade.changeRelPri(jobUID, subJobUID, relPri);
                logger.param(ret);
                return ret;
            } catch(Throwable e) {
                logger.exception(e);
                throw e;
            }
        }
    }

    /**
     * Takes no arguments, so the builder goes straight from method to call before the wrapped
     * facade runs.
     */
    @Override
    public boolean refreshLicense() {
        try (TaskdFacadeDebugLogger logger = DebugLogger.Get(TaskdFacadeDebugLogger.class)
                .method("TaskdFacade.refreshLicense")
                .call()) {
            try {
                boolean ret = facade.refreshLicense();
                logger.param(ret);
                return ret;
            } catch(Throwable e) {
                logger.exception(e);
                throw e;
            }
        }
    }

    /**
     * Declares IMException. A failure of that type from the wrapped facade is logged and rethrown
     * with its type intact, and the int result is logged and returned like the other results.
     */
    @Override
    public int deleteTasksForStudy(String studyUID) throws IMException {
        try (TaskdFacadeDebugLogger logger = DebugLogger.Get(TaskdFacadeDebugLogger.class)
                .method("TaskdFacade.deleteTasksForStudy")
                .call()) {
            try {
                int ret = facade.deleteTasksForStudy(studyUID);
                logger.param(ret);
                return ret;
            } catch(Throwable e) {
                logger.exception(e);
                throw e;
            }
        }
    }

    
}
