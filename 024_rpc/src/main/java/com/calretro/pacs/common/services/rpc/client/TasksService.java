/*
 * Declares the GWT RPC contract at rpc/tasks for listing jobs with a time, a filter option, queues
 * and several string filters, and for acting on a parent and child Job pair. Every method declares
 * the broad Exception, so a server exception reaches onFailure with its own serialized type.
 */
package com.calretro.pacs.common.services.rpc.client;

import com.calretro.pacs.common.descriptors.taskd.Job;
import com.calretro.pacs.common.descriptors.taskd.JobInfo;
import com.calretro.pacs.common.descriptors.taskd.TaskQueue;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.Date;
import java.util.List;

@RemoteServiceRelativePath("../../rpc/tasks")
public interface TasksService extends RemoteService {
	JobInfo getJobs(Date fromTime, int filterOption, List<TaskQueue> queues, String owner, String parent, String status, String type, String startTime, String doc) throws Exception ;
	boolean killJob(Job parent, Job child) throws Exception ;
	boolean suspendJob(Job parent, Job child) throws Exception ;
	boolean scheduleJob(Job parent, Job child) throws Exception ;
	boolean changeRelPriJob(Job parent, Job child, int delta) throws Exception ;
}
