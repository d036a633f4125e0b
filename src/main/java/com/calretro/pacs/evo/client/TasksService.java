/*
 * Declares the synchronous GWT remote service at the relative path "taskdmonitor". getJobs returns
 * a JobInfo for a subsystem code and a list of filter elements, and the other calls act on a list
 * of jobs (kill, suspend, schedule, change relative priority), each reporting a boolean. The time
 * zone offset is passed as a String.
 */
package com.calretro.pacs.evo.client;

import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.calretro.pacs.modules.gwt.descriptors.taskd.Job;
import com.calretro.pacs.modules.gwt.descriptors.taskd.JobInfo;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;

@RemoteServiceRelativePath("taskdmonitor")
public interface TasksService extends RemoteService {
	
	public JobInfo getJobs(int SubsystemCode, List<FilterElem> filterElemArray, String tzOffsetMinutes) throws Exception;
	public boolean killJob(List<Job> jobArr, String id) throws Exception;
	public boolean suspendJob(List<Job> jobArr, String operation) throws Exception;
	public boolean scheduleJob(List<Job> jobArr, String operation) throws Exception;
	public boolean changeRelPriJob(List<Job> jobArr, int relPri, String tzOffsetMinutes) throws Exception;
	
	
}
