package com.calretro.pacs.common.interfaces;

import com.calretro.pacs.modules.gwt.descriptors.taskd.Job;
import com.calretro.pacs.modules.gwt.descriptors.taskd.JobInfo;
import com.calretro.pacs.modules.gwt.descriptors.taskd.NewObjectsResult;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.store.ActiveStudyMgr;

import mellevex.exception.IMException;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Contract for submitting, listing and controlling background jobs. Its own comments show that
 * task counts exclude finished tasks and that per-study deletion leaves running tasks alone.
 */
public interface TaskdFacade {
    /**
     * Interface fields are implicitly public, static and final, so this one instance is built once
     * when the interface is initialized and shared by every caller.
     */
    TaskdCaller Caller = new TaskdCaller();

    /**
     * Both runAtTime and the returned identifier are plain strings; this contract fixes neither
     * their format nor whether a null return is allowed.
     */
    String addTask(String studyUID, String type, TaskType priority, TimeType timeType,
        TaskCollapseType collapseType, String runAtTime, String command, String dir10,
        String script, int maxTasks);

    JobInfo getJobs();

    Job getTotalCount();

    Date getCurrentTime();

    NewObjectsResult getNewObjectsForStudy
                    (String     studyUID,
                     Date       after);

    boolean deleteJob(String jobID);

    boolean deleteSubJob(String jobID, String subJobID);

    boolean suspend(String jobID, String subJobID);

    boolean schedule(String jobID, String subJobID);

    boolean changeRelPri(String jobID, String subJobID, int relPri);

    boolean refreshLicense();
    
    /**
     * Deletes all tasks in the system that are not currently running for 
     * a given study.
     * @return Count of deleted tasks.
     */
    int deleteTasksForStudy(
            String  studyUID) throws IMException;
    
    /**
     * Returns a count of all tasks associated with a given study, not including those that have finished.
     */
    int liveTasksByStudy(
            String studyUID, 
            List<String> typeFilter);
    
    /**
     * Returns a map of study UID to count of tasks for each study in the list excluding studies with zero tasks.
     */
    Map<String,Integer> liveTasksByStudies(
            List<String> studyUIDs, 
            List<String> typeFilter);
    
    /**
     * addActivity and removeActivity take the same pair of arguments, so callers can pair each add
     * with a matching remove.
     */
    void addActivity(String studyUID, ActiveStudyMgr.Activity activity);
    
    void removeActivity(String studyUID, ActiveStudyMgr.Activity activity);
    
    int runTask(String script, String args[]);
}
