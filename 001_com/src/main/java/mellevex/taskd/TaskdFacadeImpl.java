/*
 * Exposes the task daemon's operations through the TaskdFacade interface by forwarding nearly
 * every call to static members of Taskd, its storage, its info collector and its active-study
 * tracker. getJobs builds a JobInfo from the collector's job map in ascending id order and
 * attaches per-queue totals that getTotalCount sums over the same map. Delete, suspend, schedule
 * and priority calls pass the ids through and return Taskd's boolean result. Several methods turn
 * failures into a log entry plus a neutral return value instead of an exception.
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
	public String addTask(String priorityType, String command, TaskType taskType, TimeType timeType,
			TaskCollapseType collType, String deltaType, String jobID, String subjobID, String jobInfo, int relPriority) {
		// Stays null when Taskd.addTask throws, so callers get null as the failure signal and the
		// log line shows null as the task name.
		String taskName = null;
		try {
			taskName = Taskd.addTask(priorityType,command,taskType,timeType,collType,deltaType,jobID,subjobID,jobInfo,relPriority);
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
			Helper.ERRORLOG("MAINLOG EXCEPTION when adding task (facade): " + taskName + " - " + Helper.throwable2String(e));
		}
		return taskName;
	}

	@Override
	public JobInfo getJobs()
	{
		final JobInfo jobs = new JobInfo();
		
		final Map<String, Job> jobMap = Taskd.getInfoCollector().getJobs();
		final Job totals = getTotalCount();
	    final Set<String> keys = jobMap.keySet();
	    // Sorting the keys and collecting them into a LinkedHashSet keeps ascending order; the
	    // sort is lexicographic on strings, so ids "J2", "J10", "J3" are added as J10, J2, J3.
	    final Set<String> sortedHashSet = keys.stream()
	      .sorted()
	      .collect(Collectors.toCollection(LinkedHashSet::new));
	    for (String id : sortedHashSet) {
	    	Helper.DEBUG("jobid added:" + id);
	    	jobs.add(jobMap.get(id));
	    }
		// The overall task count comes from the summed Job, not from the number of jobs added
		// above.
		jobs.setTotalPerQueue(totals);
		jobs.setCountAll(totals.getTaskCount());
		
		return jobs;
	}

	public Job getTotalCount()
	{
		final Job totalJob = new Job(null); //null id to have no filter criterion 

		Map<String, Job> jobMap = Taskd.getInfoCollector().getJobs();
		for (String id : jobMap.keySet()) {
			Job job = jobMap.get(id);
			// Every TaskQueue value is visited for each job, so a job with 3 tasks in one queue
			// and 2 in another raises those two totals by 3 and 2; critical counts are summed the
			// same way.
			for (TaskQueue queue : TaskQueue.values()) {
				totalJob.addTaskToQueue(queue, job.getTaskCountInQueue(queue));
				totalJob.addTaskToCritQueue(queue, job.getCritTaskCountInQueue(queue));
				Helper.DEBUG("added to crit Q, Q:" + queue.toString() + " num:" + job.getCritTaskCountInQueue(queue));
			}
		}

		totalJob.setTaskCountLimitedByQueue(Taskd.getInfoCollector().getTaskCountLimitedByQueue());
		return totalJob;
	}
	
	public Date getCurrentTime()
	{
		final GregorianCalendar now = (GregorianCalendar) GregorianCalendar.getInstance();
		return now.getTime();
	}
	
	public NewObjectsResult getNewObjectsForStudy(String studyUid, Date since) {
		// getNewObjectsForStudy takes a calendar, so the Date is set on a fresh calendar instance;
		// the cast assumes getInstance yields a GregorianCalendar.
		GregorianCalendar sinceGregC = (GregorianCalendar)GregorianCalendar.getInstance();
		sinceGregC.setTime(since);
		return RegistrationNotificationHandler.getInstance().getNewObjectsForStudy(studyUid, sinceGregC);
	}
	
	public boolean deleteJob(String jobId) {
		// Passes null for both sub-job and task id, so only the job id narrows the deletion.
		return Taskd.delete(jobId, null, null);
	}

	public boolean deleteSubJob(String jobId, String subJobId) {
		return Taskd.delete(jobId, subJobId, null);
	}

	public boolean suspend(String jobId, String subJobId) {
		return Taskd.suspend(jobId, subJobId, null);
	}

	public boolean schedule(String jobId, String subJobId) {
		return Taskd.schedule(jobId, subJobId, null);
	}

	
	public boolean changeRelPri(String jobId, String subJobId, int relpri) {
		// Taskd expects the priority second, before the sub-job id, with no task id.
		return Taskd.changeRelPriority(jobId, relpri, subJobId, null);
	}
	
	public boolean refreshLicense() {
		try {
			TabBean.checkLicense(true);
			Helper.DEBUG("Taskd license refreshed");
			return true;
		} catch (Throwable th) {
			Helper.defaultCatch(th);
			return false;
		}
	}
	
	public int deleteTasksForStudy(String studyUID) throws IMException {
		return Taskd.deleteTasksForStudy(studyUID);
	}
	
	@Override
	public int liveTasksByStudy(String studyUID, List<String> filter)
	{
		return Taskd.getStorage().liveTasksByStudy(studyUID, filter);
	}
	
	public Map<String, Integer> liveTasksByStudies(List<String> studyUIDs, List<String> filter)
	{
		return Taskd.getStorage().liveTasksByStudies(studyUIDs, filter);
	}
	
	public void addActivity(String study, ActiveStudyMgr.Activity task)
	{
		try {
			// An interruption while updating the activity set is swallowed and the call returns as
			// if it had finished.
			Taskd.activeStudies.addActivity(study, task);
		} catch (InterruptedException e) {
			// nothing to do
		}
	}
	
	public void removeActivity(String study, ActiveStudyMgr.Activity task)
	{
		try {
			Taskd.activeStudies.removeActivity(study, task);
		} catch (InterruptedException e) {
			// nothing to do
		}
	}
	
	public int runTask(String scriptName, String[] argv)
	{
		Helper.DEBUG("runtask called with scriptname: " + scriptName);
		// -1 is returned when the script lookup or run throws; otherwise the script's own result,
		// run as attempt 0 with no extra context.
		int res = -1;
		try {
			IMScript script = Taskd.getScript(scriptName);
			res = script.run(argv, 0, null, null, null);
		}  catch (Exception e) {
			Helper.defaultCatch(e);
		}
		return res;
	}
}
