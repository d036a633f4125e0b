/*
 * Keeps a live summary of tasks per job and per subjob, built from queue events instead of by
 * scanning the queues. Jobs are keyed by job id and created on their first event, and each subjob
 * is created under its job on the first task that names it. Each event adds or subtracts one from
 * a per-queue count, and also from a critical count when the task's base priority is at most 200.
 * After removals and completions a job is dropped once its task count equals its COMPLETED count.
 * The job-changing methods are synchronized on this instance because they share one map.
 */
package mellevex.taskd;

import com.calretro.pacs.modules.gwt.descriptors.taskd.Job;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskQueue;

import mellevex.util.Helper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class InfoCollector {
  /**
   * Entries are added by getOrCreateJob and removed by removeJobIfNeeded, so the map holds only
   * jobs with tasks still being tracked.
   */
  private Map<String, Job> jobsByJobId;
  /**
   * Per-queue flags kept apart from the job map and set from outside; no other method in this
   * class reads them.
   */
  private Map<TaskQueue, Boolean> taskCountLimitedByQueue = new HashMap<TaskQueue, Boolean>();

  /**
   * Translates the scheduler's Queue into the descriptor's TaskQueue; any value not listed falls
   * through to SCHEDULED.
   */
  private static TaskQueue toTaskQueue(Queue queue){
    switch (queue) {
    case DELAY:
      return TaskQueue.DELAY;
    case FAILED:
      return TaskQueue.FAILED;
    case FUTURE:
      return TaskQueue.FUTURE;
    case RETRY:
      return TaskQueue.RETRY;
    case RUNNING:
      return TaskQueue.RUNNING;
    case SCHEDULED:
      return TaskQueue.SCHEDULED;
    case SUSPENDED:
      return TaskQueue.SUSPENDED;
    case UNPROCESSED:
      return TaskQueue.UNPROCESSED;
    default:
      return TaskQueue.SCHEDULED;
    }
  }

  public InfoCollector() {
    jobsByJobId = new HashMap<String, Job>();
  }

  /**
   * Writes the job id with its task count, then one indented line per queue count, to standard
   * output.
   */
  private void printJob(Job job) {
    System.out.println(job.getJobId() + " (" + job.getTaskCount() + ")");
    Map<TaskQueue, Integer> q = job.getTaskCountByQueue();
    for (Map.Entry<TaskQueue, Integer> e : q.entrySet()) {
      System.out.println("  " + e.getKey().name() + ": " + e.getValue());
    }
  }

  /**
   * Looks up the job by the task's job id and creates it when missing, copying that first task's
   * name, study id, creation time, priority, peer, script and script properties. A job created
   * here has a null parent, while subjobs get their job as parent.
   */
  private Job getOrCreateJob(TaskObject taskObject) {
    String jobId = taskObject.getJobID();
    Job job = jobsByJobId.get(jobId);
    if (null == job) {
      job = new Job(null);
      job.setJobId(jobId);
      job.setJobName(taskObject.getJobName());
      Helper.DEBUG("Jobname added (uj): "+taskObject.getJobName()+" ID:"+jobId);
      if (taskObject.getTaskStudyId() != null) {
        job.addStudyUid(taskObject.getTaskStudyId());
      }
      if (taskObject.getTaskCreationDate() != null) {
        job.setJobCreationTime(taskObject.getTaskCreationDate().getTime());
      }
      job.setLastUpdateTime(new Date());
      job.addRelPriority(taskObject.getTaskRelPriority());
      if (taskObject.getTaskPeer() != null) {
        job.setPeer(taskObject.getTaskPeer());
      }
      if (taskObject.getTaskScriptClassName() != null) {
        job.addScriptName(taskObject.getTaskScriptClassName());
      }
      // Each script property read has its own try block, so a failure on one still lets the other
      // two be read; the error goes to Helper.defaultCatch.
      try {
        if (taskObject.getScriptProperty("1PNA") != null) {
          job.addPatientName(taskObject.getScriptProperty("1PNA"));
        }
      } catch (Throwable th) {
        Helper.defaultCatch(th);
      }

      try {
        if (taskObject.getScriptProperty("1PID") != null) {
          job.addPatientID(taskObject.getScriptProperty("1PID"));
        }
      } catch (Throwable th) {
        Helper.defaultCatch(th);
      }

      try {
        if (taskObject.getScriptProperty("1ACC") != null) {
          job.addAccNo(taskObject.getScriptProperty("1ACC"));
        }
      } catch (Throwable th) {
        Helper.defaultCatch(th);
      }
      jobsByJobId.put(jobId, job);
    }
    return job;
  }

  /**
   * With a subjob id, sets that subjob's priority and adds it to the job; with a null subjob id,
   * sets the job and every one of its subjobs to the same value. An unknown job or subjob leaves
   * everything unchanged.
   */
  public synchronized void setRelPriority(int relpri, String jobId, String subjobId) {
    Job job = jobsByJobId.get(jobId);
    if (job != null) {
      if (subjobId != null) {
        Job subJob = job.getSubjob(subjobId);
        if (subJob != null) {
          subJob.setRelPriority(relpri);
          job.addRelPriority(relpri);
        }
      } else {
        job.setRelPriority(relpri);
        for (Job subjob : job.getSubjobBySubjobId().values()) {
          Helper.DEBUG("setting relpri for subjob:"+subjob.getJobId()+" to:"+relpri);
          subjob.setRelPriority(relpri);
        }
      }
    }
  }

  /**
   * Counts one more task in the given queue on both the job and its subjob, then merges the task's
   * peer, priority, study, script and script properties into both.
   */
  public synchronized void addTask(TaskObject taskObject, Queue queue) {
    Job job = getOrCreateJob(taskObject);
    if(job == null){
      Helper.ERRORLOG("Cannot add to infocollector, because job is null, name:"+taskObject.getOrigFileName());
      return;
    }

    //jobLevel
    job.addTaskToQueue(toTaskQueue(queue), 1);
    // tasks with a base priority of 200 or less are also counted as critical
    if(taskObject.getTaskBasePriority()<= 200){
      job.addTaskToCritQueue(toTaskQueue(queue), 1);
    }
    job.setLastUpdateTime(new Date());

    //subjobLevel
    Job subJob = job.getSubjob(taskObject.getSubjobID());
    // A new subjob gets the job as parent and takes its id, name and creation time from this task.
    if (null == subJob) {
      subJob = new Job(job);
      subJob.setJobId(taskObject.getSubjobID());
      subJob.setJobName(taskObject.getSubjobName());
      if (taskObject.getTaskCreationDate() != null) {
        subJob.setJobCreationTime(taskObject.getTaskCreationDate().getTime());
      }
      job.addSubjob(subJob);
    }
    subJob.addTaskToQueue(toTaskQueue(queue), 1);
    if(taskObject.getTaskBasePriority()<= 200){
      subJob.addTaskToCritQueue(toTaskQueue(queue), 1);
    }
    subJob.setLastUpdateTime(new Date());

    //jobs and subjobs level
    String peer = taskObject.getTaskPeer();
    // A non-null peer overwrites the one stored, so the last task that names a peer decides it.
    if (peer != null) {
      job.setPeer(peer);
      subJob.setPeer(peer);
    }
    int relpri = taskObject.getTaskRelPriority();
    job.addRelPriority(relpri);
    subJob.addRelPriority(relpri);
    String studyUID = taskObject.getTaskStudyId();
    if (studyUID != null) {
      job.addStudyUid(studyUID);
      subJob.addStudyUid(studyUID);
    }
    String script = taskObject.getTaskScriptClassName();
    if (script != null) {
      job.addScriptName(script);
      subJob.addScriptName(script);
    }

    try {
      String patientName = taskObject.getScriptProperty("1PNA");
      if (patientName != null) {
        job.addPatientName(patientName);
        subJob.addPatientName(patientName);
      }
    } catch (Throwable th) {
      Helper.defaultCatch(th);
    }
    try {
      String patientID = taskObject.getScriptProperty("1PID");
      if (patientID != null) {
        job.addPatientID(patientID);
        subJob.addPatientID(patientID);
      }
    } catch (Throwable th) {
      Helper.defaultCatch(th);
    }
    try {
      String accNo = taskObject.getScriptProperty("1ACC");
      if (accNo != null) {
        job.addAccNo(accNo);
        subJob.addAccNo(accNo);
      }
    } catch (Throwable th) {
      Helper.defaultCatch(th);
    }
  }

  /**
   * Mirrors addTask with -1 counts but never creates anything: an unknown job is logged and
   * ignored, and a missing subjob leaves only the job counts changed.
   */
  public synchronized void removeTask(TaskObject taskObject, Queue queue) {
    Job job = jobsByJobId.get(taskObject.getJobID());
    if (job == null) {
      Helper.DEBUG("This info job is not found:" + taskObject.getJobID());
      return;
    }
    job.addTaskToQueue(toTaskQueue(queue), -1);
    if(taskObject.getTaskBasePriority()<= 200){
      job.addTaskToCritQueue(toTaskQueue(queue), -1);
    }
    job.setLastUpdateTime(new Date());
    Job subJob = job.getSubjob(taskObject.getSubjobID());
    if (subJob != null) {
      subJob.addTaskToQueue(toTaskQueue(queue), -1);
      if(taskObject.getTaskBasePriority()<= 200){
        subJob.addTaskToCritQueue(toTaskQueue(queue), -1);
      }
      subJob.setLastUpdateTime(new Date());
    }
    // Runs after the counts are lowered so a job whose last open task just left can be dropped.
    removeJobIfNeeded(job);
  }

  public synchronized void removeJobIfNeeded(String jobId) {
    Job job = jobsByJobId.get(jobId);
    if(job != null){
      removeJobIfNeeded(job);
    }
  }

  /**
   * Drops the job when getTaskCount equals its COMPLETED count. A missing COMPLETED entry counts
   * as 0, so a job whose task count is 0 and has no COMPLETED entry also gives 0 == 0 and is
   * removed.
   */
  public synchronized void removeJobIfNeeded(Job job) {
    Map<TaskQueue, Integer> tcbq = job.getTaskCountByQueue();
    if (tcbq == null) {
      Helper.DEBUG("getTaskCountByQueue is null!");
    }else{
      int tc1 = job.getTaskCount();
      int tc2 = 0;
      Integer getval = tcbq.get(TaskQueue.COMPLETED);
      if (getval != null) {
        tc2 = getval;
      }
      // the job is dropped once all of its tasks are completed
      if (tc1 == tc2) {
        jobsByJobId.remove(job.getJobId());
      }
    }
  }

  /**
   * Moves one count from RUNNING to COMPLETED on the job and subjob, then checks whether the job
   * can be dropped. The subjob is expected to exist from an earlier addTask, since the result of
   * getSubjob is used without a null check.
   */
  public synchronized void taskCompleted(TaskObject taskObject) {
    Job job = getOrCreateJob(taskObject);
    job.addTaskToQueue(TaskQueue.RUNNING, -1);
    job.addTaskToQueue(TaskQueue.COMPLETED, 1);
    if(taskObject.getTaskBasePriority()<= 200){
      job.addTaskToCritQueue(TaskQueue.RUNNING, -1);
      job.addTaskToCritQueue(TaskQueue.COMPLETED, 1);
    }
    job.setLastUpdateTime(new Date());
    Job subJob = job.getSubjob(taskObject.getSubjobID());
    subJob.addTaskToQueue(TaskQueue.RUNNING, -1);
    subJob.addTaskToQueue(TaskQueue.COMPLETED, 1);
    if(taskObject.getTaskBasePriority()<= 200){
      subJob.addTaskToCritQueue(TaskQueue.RUNNING, -1);
      subJob.addTaskToCritQueue(TaskQueue.COMPLETED, 1);
    }
    subJob.setLastUpdateTime(new Date());
    removeJobIfNeeded(job);
  }

  /**
   * Only moves into or out of FAILED and SUSPENDED change the counts here; other queues in either
   * position are skipped. The add runs before the remove, so removeTask's removal check already
   * sees the count in the new queue.
   */
  public synchronized void moveTask(TaskObject taskObject, Queue fromQueue, Queue toQueue) {
    if(Queue.FAILED == toQueue || Queue.SUSPENDED == toQueue){
      addTask(taskObject, toQueue);
    }
    if(Queue.FAILED == fromQueue || Queue.SUSPENDED == fromQueue){
      removeTask(taskObject, fromQueue);
    }
  }

  /**
   * Returns the map field itself, so the caller sees later changes and reads it outside this lock.
   */
  public synchronized Map<String, Job> getJobs() {
    return jobsByJobId;
  }


  public Map<TaskQueue, Boolean> getTaskCountLimitedByQueue() {
    return taskCountLimitedByQueue;
  }

  /**
   * Replaces the whole flag map; setTaskCountLimitedInQueue then writes into whichever map is
   * current.
   */
  public void setTaskCountLimitedByQueue(Map<TaskQueue, Boolean> taskCountLimitedByQueue) {
    this.taskCountLimitedByQueue = taskCountLimitedByQueue;
  }

  public void setTaskCountLimitedInQueue(TaskQueue queue, Boolean val) {
    taskCountLimitedByQueue.put(queue, val);
  }

}
