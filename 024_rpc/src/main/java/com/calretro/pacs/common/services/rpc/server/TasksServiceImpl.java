/*
 * Serves job listing and job control requests by delegating to a TaskdFacade looked up from the
 * Connector. getJobs takes a batch of jobs from the facade and filters it in memory by queue
 * membership and substring filters, keeping at most the requested count. The four control methods
 * share one shape. Each calls the whole-job or the subjob form of the facade call, depending on
 * whether a parent job is given, builds a message, and records an admin-level operation log entry
 * through fillLogFields before returning the facade's result.
 */
package com.calretro.pacs.common.services.rpc.server;

import com.calretro.pacs.common.descriptors.taskd.Job;
import com.calretro.pacs.common.descriptors.taskd.JobInfo;
import com.calretro.pacs.common.descriptors.taskd.TaskQueue;
import com.calretro.pacs.common.descriptors.usermanager.Session;
import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.common.services.rpc.client.TasksService;
import com.calretro.pacs.connector.Connector;

import mellevex.util.Helper;
import mellevex.util.OperLogEntry;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TasksServiceImpl extends EPRemoteService implements TasksService {

	/**
	 * Resolved once per instance from the Connector singleton and shared by every method; the cast
	 * throws at construction if the registered object is not a TaskdFacade.
	 */
	private TaskdFacade taskdFacade = (TaskdFacade) Connector.getInstance().get(TaskdFacade.Caller);
	
	@Override
	public JobInfo getJobs(Date headStamp, int count, List<TaskQueue> queueFilterList,  String commandFilter, String studyFilter, String peerFilter, String pnameFilter, String pIDFilter, String accNoFilter) throws Exception {

		// The facade is always asked with the fixed arguments 20 and null; the caller's count only
		// limits how many of the returned jobs survive filtering.
		JobInfo jobs = taskdFacade.getJobs(20, null);
		Helper.DEBUG("getjobs count:"+count+" , command:"+commandFilter+" , study:"+studyFilter+" , peer:"+peerFilter);
		int realAdded = 0;
		JobInfo filteredJobs = new JobInfo();
		
		for (Job job : jobs.getJobs())
		{
			boolean add = false;
			// A job passes the queue stage only if it has at least one task in some queue of the
			// filter list, so an empty list rejects every job and a null list throws.
			for (TaskQueue queue : queueFilterList) {
				if (job.getTaskCountInQueue(queue) > 0 )
				{
					add = true;
					break;
				}
			}
		
			if (add)
			{
				// A null or empty peer filter accepts any peer; otherwise the job's peer must
				// contain it as a substring. Each later filter runs only while add is still true,
				// so the first filter that fails decides.
				if ( !(peerFilter == null || peerFilter.length() == 0 || job.getPeer().contains(peerFilter)))
					add = false;
				else
				{
					if (commandFilter != null && commandFilter.length() > 0)
						add = checkFilter(commandFilter, job.getScriptNames());
					if (add && studyFilter != null && studyFilter.length() > 0)
						add = checkFilter(studyFilter, job.getStudyUids());
					if (add && pnameFilter != null && pnameFilter.length() > 0)
						add = checkFilter(pnameFilter, job.getPatientNames());
					if (add && pIDFilter != null && pIDFilter.length() > 0)
						add = checkFilter(pIDFilter, job.getPatientIDs());
					if (add && accNoFilter != null && accNoFilter.length() > 0)
						add = checkFilter(accNoFilter, job.getAccNos());
				}
			}
			
			if (add)
			{
				// Once count matches are kept, the next match sets the more flag and returns at
				// once. For example, with count 2 and three matching jobs the result holds the
				// first two with more set, while exactly two matches leave more unset.
				if (realAdded < count)
				{
					filteredJobs.add(job);
					realAdded++;
				}
				else 
				{
					filteredJobs.setMore(true);
					return filteredJobs;
				}
			}

		}
		return filteredJobs;
	}

	/**
	 * Returns true if any value contains the filter as a case-sensitive substring; an empty set
	 * gives false, so a job with no values for an active filter is dropped.
	 */
	private boolean checkFilter(String filter, Set<String> values) {
		
		Iterator<String> sn = values.iterator();
		while(sn.hasNext())
		{
			String name = sn.next();
			if (name.contains(filter))
				return true;
		}
		
		return false;
	}

	
	@Override
	public boolean killJob(Job job, Job parentJob) throws Exception {
		Session session = getCurrentSession();
		OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.ADMIN, "taskdelete");
		boolean ret;
		String message;
		// With no parent the whole job is deleted by its id; otherwise only the subjob is removed
		// from its parent. The log is written whether the facade returns true or false, but an
		// exception from the facade skips logging.
		if (parentJob == null) {

			ret = taskdFacade.deleteJob(job.getJobId());
			message = "Job deleted, job id: "+job.getJobId();				
		}
		else 
		{
			ret = taskdFacade.deleteSubJob(parentJob.getJobId(), job.getJobId());
			message = "Subjob deleted, parent job id: "+parentJob.getJobId()+" , subjob id: "+job.getJobId();				
		}
		fillLogFields(session, logEntry, job, message);
		logEntry.log(session, "TasksServiceImpl.java", 0, 6);

		return ret;
	}

	@Override
	public boolean suspendJob(Job job, Job parentJob) throws Exception {
		
		Session session = getCurrentSession();
		OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.ADMIN, "tasksuspend");
		boolean ret;
		String message;
		if (parentJob == null) {

			// A null second argument addresses the whole job; the subjob branch passes the parent
			// id first and the subjob id second, as schedule and changeRelPri below also do.
			ret = taskdFacade.suspend(job.getJobId(), null);
			message = "Job suspended, job id: "+job.getJobId();				
		}
		else 
		{
			ret = taskdFacade.suspend(parentJob.getJobId(), job.getJobId());
			message = "Subjob suspended, parent job id: "+parentJob.getJobId()+" , subjob id: "+job.getJobId();				
		}
		fillLogFields(session, logEntry, job, message);
		logEntry.log(session, "TasksServiceImpl.java", 0, 6);

		return ret;
	}

	@Override
	public boolean scheduleJob(Job job, Job parentJob) throws Exception {
		

		Session session = getCurrentSession();
		OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.ADMIN, "taskschedule");
		boolean ret;
		String message;
		if (parentJob == null) {

			ret = taskdFacade.schedule(job.getJobId(), null);
			message = "Job scheduled, job id: "+job.getJobId();				
		}
		else 
		{
			ret = taskdFacade.schedule(parentJob.getJobId(), job.getJobId());
			message = "Subjob scheduled, parent job id: "+parentJob.getJobId()+" , subjob id: "+job.getJobId();				
		}
		fillLogFields(session, logEntry, job, message);
		logEntry.log(session, "TasksServiceImpl.java", 0, 6);

		return ret;
	}



	@Override
	public boolean changeRelPriJob(Job job, Job parentJob, int relpri) throws Exception {

		Session session = getCurrentSession();
		OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.ADMIN, "taskedit");
		
		boolean ret;
		String message;
		if (parentJob == null) {

			ret = taskdFacade.changeRelPri(job.getJobId(), null, relpri);
			message = "Job edited, job id: "+job.getJobId();	
		}
		else 
		{
			ret = taskdFacade.changeRelPri(parentJob.getJobId(), job.getJobId(), relpri);
			message = "Subjob edited, parent job id: "+parentJob.getJobId()+" , subjob id: "+job.getJobId();				
		}
		// The new priority is appended in both branches, before fillLogFields may add the command
		// list.
		message += " , New relative priority: "+relpri;
		fillLogFields(session, logEntry, job, message);
		logEntry.log(session, "TasksServiceImpl.java", 0, 6);
		return ret;		
	}
	
	/**
	 * Copies the job's identifying data into the log entry, skipping null or empty sets so that
	 * absent data leaves its field unset, and sets the user only when a session exists. Script
	 * names are appended to the message, so MESSAGE ends up like "Job deleted, job id: 7 ,
	 * commands: ...".
	 */
	private void fillLogFields(Session session, OperLogEntry logEntry, Job job, String message)
	{			
		if (session != null)
			logEntry.setField( OperLogEntry.FIELD.USER, session.getUser().getUserId() );			
		Set<String> uids = job.getStudyUids();
		if (uids != null && uids.size() > 0)
			logEntry.setField( OperLogEntry.FIELD.STUDY, Helper.toString(uids) );
		String peer = job.getPeer();
		if (peer != null)
			logEntry.setField( OperLogEntry.FIELD.HOST, peer );
		
		Set<String> pnames = job.getPatientNames();
		if (pnames != null && pnames.size() > 0)
			logEntry.setField(OperLogEntry.FIELD.PNAME, Helper.toString(pnames) );
		Set<String> pids = job.getPatientIDs();
		if (pids != null && pids.size() > 0)
			logEntry.setField(OperLogEntry.FIELD.PID, Helper.toString(pids) );
		Set<String> accnos = job.getAccNos();
		if (accnos != null && accnos.size() > 0)
			logEntry.setField(OperLogEntry.FIELD.ACCNO, Helper.toString(accnos) );
		Set<String> scripts = job.getScriptNames();
		if (scripts != null && scripts.size() > 0)
		{
			message += " , commands: "+Helper.toString(scripts);
			logEntry.setField(OperLogEntry.FIELD.MESSAGE, message );		
		}
		logEntry.setField(OperLogEntry.FIELD.MESSAGE, message );		
	}

}
