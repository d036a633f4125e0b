/*
 * Callback counterpart of TasksService for which GWT generates the client proxy; each boolean
 * result arrives boxed as Boolean in onSuccess.
 */
package com.calretro.pacs.common.services.rpc.client;

import com.calretro.pacs.common.descriptors.taskd.Job;
import com.calretro.pacs.common.descriptors.taskd.JobInfo;
import com.calretro.pacs.common.descriptors.taskd.TaskQueue;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Date;
import java.util.List;

public interface TasksServiceAsync {
	/**
	 * The nine arguments before the callback must keep the exact order and types of
	 * TasksService.getJobs or the GWT pairing check fails.
	 */
	void getJobs(Date fromTime, int filterOption, List<TaskQueue> queues, String owner, String parent, String status, String type, String startTime, String doc, AsyncCallback<JobInfo> callback);
	void killJob(Job parent, Job child, AsyncCallback<Boolean> callback);
	void suspendJob(Job parent, Job child, AsyncCallback<Boolean> callback);
	void scheduleJob(Job parent, Job child, AsyncCallback<Boolean> callback);
	void changeRelPriJob(Job parent, Job child, int delta, AsyncCallback<Boolean> callback);
}
