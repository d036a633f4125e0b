/*
 * Declares the task and job operations offered by the task service: adding a task for a study with
 * its scheduling, collapse and priority settings, reading job lists, counts and new objects, and
 * deleting, suspending, scheduling or reprioritising jobs. Callers reach an implementation through
 * the shared Caller constant.
 */
package com.calretro.pacs.common.interfaces;

import com.calretro.pacs.modules.gwt.descriptors.taskd.Job;
import com.calretro.pacs.modules.gwt.descriptors.taskd.JobInfo;
import com.calretro.pacs.modules.gwt.descriptors.taskd.NewObjectsResult;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;

import mellevex.exception.IMException;

import java.util.Date;

public interface TaskdFacade {

	/**
	 * As an interface field this is implicitly public static final, so one TaskdCaller serves all
	 * code that uses this interface.
	 */
	TaskdCaller Caller = new TaskdCaller();
	
	/**
	 * Adds a task.
	 * @param taskType type of task
	 * @param timeType scheduling type of task
	 * @param collapseType collapse type of task
	 * @param studyId associated studyId
	 */
	public String addTask(String description, String emails, TaskType taskType, 
			TimeType timeType, TaskCollapseType collapseType, 
			String studyId, String sortId, String protoPriority, String taskPriority, int priority);

	public JobInfo getJobs();
	
	public Job getTotalCount();

	public Date getCurrentTime();

	public NewObjectsResult getNewObjectsForStudy(String studyId, Date lastModfied);
	
	public boolean deleteJob(String jobId);

	/**
	 * Sub-jobs are addressed by their own id together with the id of their parent job.
	 */
	public boolean deleteSubJob(String jobId, String parentJobId);

	public boolean suspend(String jobId, String parentJobId);

	public boolean schedule(String jobId, String parentJobId);
	
	public boolean changeRelPri(String jobId, String parentJobId, int relPrio);
	
	public boolean refreshLicense();
	
	public int deleteTasksForStudy(String studyId) throws IMException;
}
