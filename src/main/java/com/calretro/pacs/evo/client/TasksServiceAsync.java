/*
 * Asynchronous mirror of the task monitor service: each call takes the same arguments plus an
 * AsyncCallback, receiving a JobInfo for getJobs and a Boolean for the job actions. Keep its
 * signatures in step with the synchronous interface, since GWT RPC pairs them by name.
 */
package com.calretro.pacs.evo.client;

import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.calretro.pacs.modules.gwt.descriptors.taskd.Job;
import com.calretro.pacs.modules.gwt.descriptors.taskd.JobInfo;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public interface TasksServiceAsync {

	
	public void getJobs(int SubsystemCode, List<FilterElem> filterElemArray, String tzOffsetMinutes, AsyncCallback<JobInfo> callback);
	
	
	public void killJob(List<Job> jobArr, String id,  AsyncCallback<Boolean> callback);
	public void suspendJob(List<Job> jobArr, String operation, AsyncCallback<Boolean> callback);
	public void scheduleJob(List<Job> jobArr, String operation, AsyncCallback<Boolean> callback);
	public void changeRelPriJob(List<Job> jobArr, int relPri, String tzOffsetMinutes, AsyncCallback<Boolean> callback);
}
