/*
 * Exposes the task daemon through the TaskdFacade interface by forwarding each call to static
 * methods of Taskd, its info collector, RegistrationNotificationHandler or TabBean. getJobs and
 * getTotalCount both read the job map from Taskd.getInfoCollector(), and getJobs calls
 * getTotalCount to attach per-queue totals to the job list. The job-control methods pass jobId and
 * an optional subJobId to Taskd with a trailing null argument and return Taskd's boolean
 * unchanged. addTask and refreshLicense log their failures instead of rethrowing them.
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

import mellevex.exception.IMException;
import mellevex.http.tabs.TabBean;
import mellevex.util.Helper;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class TaskdFacadeImpl implements TaskdFacade {

    @Override
    public String addTask(String priorityType, String command, TaskType taskType, TimeType timeType, TaskCollapseType collType, String deltaType, String jobID, String subjobID, String jobInfo, int relPriority) {
        // Stays null when Taskd.addTask throws one of the caught reflection exceptions, so callers
        // receive null on failure, and the log line then shows null as the name.
        String taskName = null;
        try {
            taskName = Taskd.addTask(priorityType, command, taskType, timeType, collType, deltaType, jobID, subjobID, jobInfo, relPriority);
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
            Helper.ERRORLOG("MAINLOG EXCEPTION when adding task (facade): " + taskName + " - " + Helper.throwable2String(ex));
        }
        return taskName;
    }

    @Override
    public JobInfo getJobs() {
        JobInfo jobs = new JobInfo();

        Map<String, Job> jobMap = Taskd.getInfoCollector().getJobs();
        
        Job totals = getTotalCount();

        Set<String> keys = jobMap.keySet();
        // Keys are sorted in natural String order and kept in that order by the LinkedHashSet, so
        // jobs are added in ascending id order; because the comparison is lexicographic, "job10"
        // comes before "job2".
        Set<String> sortedHashSet = keys.stream().sorted().collect(Collectors.toCollection(LinkedHashSet::new));
        for (String id : sortedHashSet) {
            Helper.DEBUG("jobid added:" + id);
            jobs.add(jobMap.get(id));
        }
        jobs.setTotalPerQueue(totals);
        // The overall count is the task count of the totals accumulator, not the number of jobs in
        // the map.
        jobs.setCountAll(totals.getTaskCount());

        return jobs;
    }

    @Override
    public Job getTotalCount() {
        // A Job with a null id serves only as an accumulator: for every job and every TaskQueue
        // constant, the normal and critical counts are added, so each queue total is the sum over
        // all jobs.
        Job totalJob = new Job(null);
        Map<String, Job> jobMap = Taskd.getInfoCollector().getJobs();
        for (String id : jobMap.keySet()) {
            Job job = jobMap.get(id);
            for (TaskQueue queue : TaskQueue.values()) {
                totalJob.addTaskToQueue(queue, job.getTaskCountInQueue(queue));
                totalJob.addTaskToCritQueue(queue, job.getCritTaskCountInQueue(queue));
                Helper.DEBUG("added to crit Q, Q:" + queue.toString() + " num:" + job.getCritTaskCountInQueue(queue));
            }
        }
        // This figure is read directly from the info collector rather than summed over the jobs.
        totalJob.setTaskCountLimitedByQueue(Taskd.getInfoCollector().getTaskCountLimitedByQueue());
        return totalJob;
    }

    @Override
    public Date getCurrentTime() {
        GregorianCalendar now = (GregorianCalendar) GregorianCalendar.getInstance();
        return now.getTime();
    }

    @Override
    public NewObjectsResult getNewObjectsForStudy(String studyUid, Date since) {
        // The handler takes a calendar, so the Date is copied into one; the cast assumes
        // getInstance yields a GregorianCalendar for the default locale.
        GregorianCalendar sinceGregC = (GregorianCalendar) GregorianCalendar.getInstance();
        sinceGregC.setTime(since);
        return RegistrationNotificationHandler.getInstance().getNewObjectsForStudy(studyUid, sinceGregC);
    }

    @Override
    public boolean deleteJob(String jobId) {
        // Passing null as the subjob id is the only thing that separates this call from
        // deleteSubJob.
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
        return Taskd.changeRelPriority(jobId, relpri, subJobId, null);
    }
    
    @Override
    public boolean refreshLicense() {
        // Returns true only when checkLicense completes normally; any Throwable is passed to
        // Helper.defaultCatch and reported as false.
        try {
            TabBean.checkLicense(true);
            Helper.DEBUG("Taskd license refreshed");
            return true;
        } catch (Throwable th) {
            Helper.defaultCatch(th);
        }
        return false;
    }

    @Override
    public int deleteTasksForStudy(String studyUID) throws IMException {
        return Taskd.deleteTasksForStudy(studyUID);
    }

}
