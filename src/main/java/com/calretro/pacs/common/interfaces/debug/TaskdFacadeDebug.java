/*
 * Wraps another TaskdFacade and records each call made through it. Every method follows one
 * pattern: it builds a TaskdFacadeDebugLogger through DebugLogger.Get, names the method, adds some
 * or none of the arguments, and finishes the chain with call(). It then forwards the arguments
 * unchanged to the wrapped facade, records the return value or the thrown Throwable, and rethrows.
 * The logger is a try-with-resources resource, so it is closed after the result or exception has
 * been recorded, on both the normal and the exceptional path.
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
import com.calretro.pacs.store.ActiveStudyMgr;

import mellevex.exception.IMException;
import mellevex.util.Helper;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class TaskdFacadeDebug implements TaskdFacade {

    /**
     * The delegate every method forwards to; it is set once in the constructor and never replaced.
     */
    private TaskdFacade  facade;
    
    /**
     * No null check is made here. A null facade is accepted, and each later call then throws
     * NullPointerException inside the inner try, where it is logged and rethrown.
     */
    public TaskdFacadeDebug(TaskdFacade   facade) {
        this.facade = facade;
    }
    
    @Override
    public String addTask(String studyUID, String type, TaskType priority, TimeType timeType, TaskCollapseType collapseType, String runAtTime, String command, String dir10, String script, int maxTasks) {
        
        // Every argument except maxTasks goes to the logger. The chain ends with call(), which
        // yields the logger that this try-with-resources block closes when the method exits by
        // return or by throw.
        try(TaskdFacadeDebugLogger logger = DebugLogger.Get(TaskdFacadeDebugLogger.class)
            .method("TaskdFacade.addTask")
            .param(studyUID)
            .param(type)
            .param(priority)
            .param(timeType)
            .param(collapseType)
            .param(runAtTime)
            .param(command)
            .param(dir10)
            .param(script)
            .call())
        {
            try {
                // The arguments are forwarded in the order received, including the unlogged
                // maxTasks, so the wrapper never changes what the delegate sees.
                String ret = facade.addTask(studyUID, type, priority, timeType, collapseType, runAtTime, command, dir10, script, maxTasks);
                // The return value goes to the same param method used for arguments, after the
                // delegate returns and before the logger is closed.
                logger.param(ret);
                return ret;
            } catch (Throwable th) {
                logger.exception(th);
                // Rethrowing a Throwable compiles without a throws clause because of Java's
                // precise rethrow rule. That rule limits th to what the try block can throw, here
                // only unchecked exceptions and errors, so callers get the original exception
                // object.
                throw th;
            }
        }
    }

    @Override
    public JobInfo getJobs() {
        // param is called with no arguments because getJobs takes none; getTotalCount,
        // getCurrentTime and refreshLicense below skip that call entirely.
        try(TaskdFacadeDebugLogger logger = DebugLogger.Get(TaskdFacadeDebugLogger.class)
            .method("TaskdFacade.getJobs")
            .param()
            .call())
        {
            try {
                JobInfo ret = facade.getJobs();
                logger.param(ret);
                return ret;
            } catch (Throwable th) {
                logger.exception(th);
                throw th;
            }
        }
    }

    @Override
    public Job getTotalCount() {
        try(TaskdFacadeDebugLogger logger = DebugLogger.Get(TaskdFacadeDebugLogger.class)
            .method("TaskdFacade.getTotalCount")
            .call())
        {
            try {
                Job ret = facade.getTotalCount();
                logger.param(ret);
                return ret;
            } catch (Throwable th) {
                logger.exception(th);
                throw th;
            }
        }        
        
    }

    @Override
    public Date getCurrentTime() {   
        try(TaskdFacadeDebugLogger logger = DebugLogger.Get(TaskdFacadeDebugLogger.class)
            .method("TaskdFacade.getCurrentTime")
            .call())
        {
            try {
                Date ret = facade.getCurrentTime();
                logger.param(ret);
                return ret;
            } catch (Throwable th) {
                logger.exception(th);
                throw th;
            }
        }        
    }

    @Override
    public NewObjectsResult getNewObjectsForStudy(String studyUID, Date after) {
        // Both the study UID and the cutoff date are given to the logger before forwarding, so the
        // log entry carries the inputs whether the lookup returns or throws.
        try(TaskdFacadeDebugLogger logger = DebugLogger.Get(TaskdFacadeDebugLogger.class)
            .method("TaskdFacade.getNewObjectsForStudy")
            .param(studyUID)
            .param(after)
            .call())
        {
            try {
                NewObjectsResult ret = facade.getNewObjectsForStudy(studyUID, after);
                logger.param(ret);
                return ret;
            } catch (Throwable th) {
                logger.exception(th);
                throw th;
            }
        }        
    }

    @Override
    public boolean deleteJob(String jobID) {
        try(TaskdFacadeDebugLogger logger = DebugLogger.Get(TaskdFacadeDebugLogger.class)
            .method("TaskdFacade.deleteJob")
            .param(jobID)
            .call())
        {
            try {
                boolean ret = facade.deleteJob(jobID);
                // A false result is only recorded, not treated as an error; logger.exception is
                // reached only when the delegate throws.
                logger.param(ret);
                return ret;
            } catch (Throwable th) {
                logger.exception(th);
                throw th;
            }
        }        
    }

    @Override
    public boolean deleteSubJob(String jobID, String subJobID) {
        try(TaskdFacadeDebugLogger logger = DebugLogger.Get(TaskdFacadeDebugLogger.class)
            .method("TaskdFacade.deleteSubJob")
            .param(jobID)
            .param(subJobID)
            .call())
        {
            try {
                boolean ret = facade.deleteSubJob(jobID, subJobID);
                logger.param(ret);
                return ret;
            } catch (Throwable th) {
                logger.exception(th);
                throw th;
            }
        }                
    }

    @Override
    public boolean suspend(String jobID, String subJobID) {
        try(TaskdFacadeDebugLogger logger = DebugLogger.Get(TaskdFacadeDebugLogger.class)
            .method("TaskdFacade.suspend")
            .param(jobID)
            .param(subJobID)
            .call())
        {
            try {
                boolean ret = facade.suspend(jobID, subJobID);
                logger.param(ret);
                return ret;
            } catch (Throwable th) {
                logger.exception(th);
                throw th;
            }
        }                        
    }

    @Override
    public boolean schedule(String jobID, String subJobID) {
        try(TaskdFacadeDebugLogger logger = DebugLogger.Get(TaskdFacadeDebugLogger.class)
            .method("TaskdFacade.schedule")
            .param(jobID)
            .param(subJobID)
            .call())
        {
            try {
                boolean ret = facade.schedule(jobID, subJobID);
                logger.param(ret);
                return ret;
            } catch (Throwable th) {
                logger.exception(th);
                throw th;
            }
        }                                
    }

    @Override
    public boolean changeRelPri(String jobID, String subJobID, int relPri) {
        // The relative priority is logged together with both IDs, and the delegate's boolean
        // result is logged the same way as for suspend and schedule.
        try(TaskdFacadeDebugLogger logger = DebugLogger.Get(TaskdFacadeDebugLogger.class)
            .method("TaskdFacade.changeRelPri")
            .param(jobID)
            .param(subJobID)
            .param(relPri)
            .call())
        {
            try {
                boolean ret = facade.changeRelPri(jobID, subJobID, relPri);
                logger.param(ret);
                return ret;
            } catch (Throwable th) {
                logger.exception(th);
                throw th;
            }
        }                                        
    }

    @Override
    public boolean refreshLicense() {
        try(TaskdFacadeDebugLogger logger = DebugLogger.Get(TaskdFacadeDebugLogger.class)
            .method("TaskdFacade.refreshLicense")
            .call())
        {
            try {
                boolean ret = facade.refreshLicense();
                logger.param(ret);
                return ret;
            } catch (Throwable th) {
                logger.exception(th);
                throw th;
            }
        }                                        
    }

    @Override
    public int deleteTasksForStudy(String studyUID) throws IMException {
        // Only the method name is given to the logger. studyUID is forwarded but not logged, so
        // the entry shows the deleted-task count without the study it applies to.
        try(TaskdFacadeDebugLogger logger = DebugLogger.Get(TaskdFacadeDebugLogger.class)
            .method("TaskdFacade.deleteTasksForStudy")
            .call())
        {
            try {
                int ret = facade.deleteTasksForStudy(studyUID);
                logger.param(ret);
                return ret;
            } catch (Throwable th) {
                // IMException is the one checked exception this try block can throw. Precise
                // rethrow therefore lets throw th satisfy the declared throws IMException without
                // widening it.
                logger.exception(th);
                throw th;
            }
        }                                        
    }

    @Override
    public int liveTasksByStudy(String studyUID, List<String> typeFilter) {
        // Neither the study UID nor the type filter is logged; only the count returned by the
        // delegate is.
        try(TaskdFacadeDebugLogger logger = DebugLogger.Get(TaskdFacadeDebugLogger.class)
            .method("TaskdFacade.liveTasksByStudy")
            .call())
        {
            try {
                int ret = facade.liveTasksByStudy(studyUID, typeFilter);
                logger.param(ret);
                return ret;
            } catch (Throwable th) {
                logger.exception(th);
                throw th;
            }
        }                                        
    }

    @Override
    public Map<String, Integer> liveTasksByStudies(List<String> studyUIDs, List<String> typeFilter) {
        try(TaskdFacadeDebugLogger logger = DebugLogger.Get(TaskdFacadeDebugLogger.class)
            .method("TaskdFacade.liveTasksByStudy")
            .call())
        {
            try {
                Map<String, Integer> ret = facade.liveTasksByStudies(studyUIDs, typeFilter);
                // The map is turned into text with Helper.toString before logging, while every
                // other result goes to param as is. The map itself is returned to the caller
                // unchanged.
                logger.param(Helper.toString(ret));
                return ret;
            } catch (Throwable th) {
                logger.exception(th);
                throw th;
            }
        }                                        
    }

    @Override
    public void addActivity(String studyUID, ActiveStudyMgr.Activity activity) {
        // Neither studyUID nor activity is passed to the logger; only the method name and the
        // outcome are recorded.
        try(TaskdFacadeDebugLogger logger = DebugLogger.Get(TaskdFacadeDebugLogger.class)
            .method("TaskdFacade.addActivity")
            .call())
        {
            try {
                facade.addActivity(studyUID, activity);
                // There is no result to record, so the placeholder string <void> marks a normal
                // return. It is reached only if the delegate did not throw.
                logger.param("<void>");
            } catch (Throwable th) {
                logger.exception(th);
                throw th;
            }
        }                                                
    }

    @Override
    public void removeActivity(String studyUID, ActiveStudyMgr.Activity activity) {
        try(TaskdFacadeDebugLogger logger = DebugLogger.Get(TaskdFacadeDebugLogger.class)
            .method("TaskdFacade.removeActivity")
            .call())
        {
            try {
                facade.removeActivity(studyUID, activity);
                // Same placeholder as addActivity, recorded only after removeActivity returns
                // without throwing.
                logger.param("<void>");
            } catch (Throwable th) {
                logger.exception(th);
                throw th;
            }
        }                                                        
    }

    @Override
    public int runTask(String script, String[] args) {
        // Neither the script nor the args array is logged, only the int the delegate returns or
        // the exception it throws.
        try(TaskdFacadeDebugLogger logger = DebugLogger.Get(TaskdFacadeDebugLogger.class)
            .method("TaskdFacade.runTask")
            .call())
        {
            try {
                int ret = facade.runTask(script, args);
                logger.param(ret);
                return ret;
            } catch (Throwable th) {
                logger.exception(th);
                throw th;
            }
        }            
    }
}
