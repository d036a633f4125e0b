/*
 * Implements TaskdFacade as a thin adapter over the static Taskd scheduler. Task creation, job
 * deletion, suspension, scheduling and priority changes are forwarded with a null last argument.
 * Job listings and per-queue totals are built from the job map of Taskd's info collector. Other
 * calls go to the registration notification handler, the license check, task storage, the
 * active-study manager and named scripts.
 */
package mellevex.taskd;

import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.modules.gwt.descriptors.taskd.Job;
import com.calretro.pacs.modules.gwt.descriptors.taskd.JobInfo;
import com.calretro.pacs.modules.gwt.descriptors.taskd.NewObjectsResult;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskQueue;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.store.ActiveStudyMgr;

import mellevex.exception.IMException;
import mellevex.http.tabs.TabBean;
import mellevex.util.Helper;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class TaskdFacadeImpl implements TaskdFacade {

	@Override
	public String addTask(String priorityType, String command, TaskType taskType, TimeType timeType, TaskCollapseType collType, String deltaType, String jobID, String subjobID, String jobInfo, int relPriority) {
		// Stays null when Taskd.addTask throws one of the reflection exceptions, so the caller
		// gets null for a task that was not added.
		String taskName = null;
		try {
	        taskName = Taskd.addTask(priorityType, command, taskType, timeType, collType, deltaType, jobID, subjobID, jobInfo, relPriority);
		} catch (ClassNotFoundException | InstantiationException
				| IllegalAccessException e) {
			Helper.ERRORLOG("MAINLOG EXCEPTION when adding task (facade): "+taskName+" - "+Helper.throwable2String(e));
		}		
		return taskName;
	}

	@Override
	public JobInfo getJobs() {
		JobInfo jobs = new JobInfo();
		Map<String, Job> jobMap = Taskd.getInfoCollector().getJobs();
		// Totals come from a separate read of the info collector's job map.
		Job totals = getTotalCount();
		Set<String> keys = jobMap.keySet();
		// Collecting the sorted ids into a LinkedHashSet keeps natural string order, so jobs are
		// added in ascending id order, e.g. J10 before J2.
		Set<String> sortedHashSet = keys.stream().sorted().collect(Collectors.toCollection(LinkedHashSet<String>::new));
		for( String id : sortedHashSet ) {
			Helper.DEBUG("jobid added:"+ id);
	    	jobs.add(jobMap.get(id));
		}
    	jobs.setTotalPerQueue(totals);
    	jobs.setCountAll(totals.getTaskCount());
    	return jobs;
	}
	
	@Override
	public Job getTotalCount() {
		// A Job with a null id is the accumulator. For every job, each TaskQueue value adds both
		// its task count and its critical task count, so two jobs with 3 and 4 running tasks give
		// a total of 7 running.
		Job totalJob = new Job(null);
		Map<String, Job> jobMap = Taskd.getInfoCollector().getJobs();
		for( String id : jobMap.keySet() ) {
			Job job = jobMap.get(id);
			for( TaskQueue queue : TaskQueue.values()) {
				totalJob.addTaskToQueue(queue, job.getTaskCountInQueue(queue));
				totalJob.addTaskToCritQueue(queue, job.getCritTaskCountInQueue(queue));
				Helper.DEBUG("added to crit Q, Q:"+ queue.toString() + " num:"+ job .getCritTaskCountInQueue(queue));
			}
		}
		
		// The limited-by-queue count is copied from the info collector, not summed over jobs.
		totalJob.setTaskCountLimitedByQueue(Taskd.getInfoCollector().getTaskCountLimitedByQueue());
		return totalJob;
	}

	@Override
	public Date getCurrentTime() {
		GregorianCalendar now = (GregorianCalendar) GregorianCalendar.getInstance();
		return now.getTime();
	}

	@Override
	public NewObjectsResult getNewObjectsForStudy(String studyUid, Date since){
		// The Date is turned into a GregorianCalendar in the default time zone, because the
		// notification handler takes a calendar.
		GregorianCalendar sinceGregC = (GregorianCalendar) GregorianCalendar.getInstance();
		sinceGregC.setTime(since);
		return RegistrationNotificationHandler.getInstance().getNewObjectsForStudy(studyUid, sinceGregC);
	}	

	@Override
	public boolean deleteJob(String jobId) {
		return Taskd.delete(jobId, null, null);
	}

	@Override
	public boolean deleteSubJob(String jobId, String subJobId) {
		return Taskd.delete(jobId, subJobId, null);
	}

	@Override
	public boolean suspend(String jobId, String subJobId) {
		return Taskd.suspend(jobId, subJobId, null);
	}

	@Override
	public boolean schedule(String jobId, String subJobId) {
		return Taskd.schedule(jobId, subJobId, null);
	}

	@Override
	public boolean changeRelPri(String jobId, String subJobId, int relpri) {
		// Taskd.changeRelPriority takes the priority before the sub-job id, unlike this method's
		// parameter order.
		return Taskd.changeRelPriority(jobId, relpri, subJobId, null);
	}

	@Override
	public boolean refreshLicense() {
		// Any Throwable from the forced license check is logged through defaultCatch and reported
		// as false.
		try {
			TabBean.checkLicense(true);
			Helper.DEBUG("Taskd license refreshed");
			return true;
		} catch (Throwable th) {
			Helper.defaultCatch(th);
			return false;
		}
	}

	@Override
	public int deleteTasksForStudy(String studyUID) throws IMException {
		return Taskd.deleteTasksForStudy(studyUID);
	}

	@Override
	public int liveTasksByStudy(String studyUID, List<String> filter) {
		return Taskd.getStorage().liveTasksByStudy(studyUID, filter);
	}

	@Override
	public Map<String, Integer> liveTasksByStudies(List<String> studyUIDs, List<String> filter) {
		return Taskd.getStorage().liveTasksByStudies(studyUIDs, filter);
	}
	
	@Override
	public void addActivity(String study, ActiveStudyMgr.Activity task) {
		// An InterruptedException is discarded and the method returns normally. removeActivity
		// does the same.
		try {
			Taskd.activeStudies.addActivity(study, task);
		} catch (InterruptedException e) {}
	}

	@Override
	public void removeActivity(String study, ActiveStudyMgr.Activity task) {
		try {
			Taskd.activeStudies.removeActivity(study, task);
		} catch (InterruptedException e) {}
	}

    /**
     * Runs given script in Taskd.
     * 
     * @param scriptName - name of the script that will be executed
     * @param argv - arguments for the script
     * @return execution status, -1 on failure
     */
	@Override
	public int runTask(String scriptName, String[] argv) {
		Helper.DEBUG("runtask called with scriptname: "+scriptName);
		// Stays -1 when the script lookup or its run throws. Otherwise the script's own return
		// value is passed back.
		int res = -1;
		try {
			IMScript script = Taskd.getScript(scriptName);
			res = script.run(argv, 0, null, null, null);
		} catch (Exception e) {
			Helper.defaultCatch(e);
		}
		
		return res;
	}
	
}
