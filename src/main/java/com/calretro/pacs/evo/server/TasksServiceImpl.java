/*
 * Serves the client's task view by listing the jobs held by the task service and letting an admin
 * delete, suspend, reschedule or reprioritize them. Each entry point picks a route from hostid. A
 * null hostid goes to the local TaskdFacade held in a field; any other value sends an intracom
 * command object to that host through runAt. getJobs narrows the job list first by a queue filter
 * and then by per-column filters, using getValues to pick a job's strings for a column and
 * checkFilter to match them. The four action methods walk the given jobs in order, AND the per-job
 * results together and write one ADMIN operation log entry per job through fillLogFields.
 */
package com.calretro.pacs.evo.server;

import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.evo.client.TasksService;
import com.calretro.pacs.intracom.cmds.ChangeRelPri;
import com.calretro.pacs.intracom.cmds.DeleteJob;
import com.calretro.pacs.intracom.cmds.DeleteSubJob;
import com.calretro.pacs.intracom.cmds.GetJobs;
import com.calretro.pacs.intracom.cmds.ScheduleJob;
import com.calretro.pacs.intracom.cmds.SuspendJob;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedFilterStringPart;
import com.calretro.pacs.modules.gwt.descriptors.taskd.Job;
import com.calretro.pacs.modules.gwt.descriptors.taskd.JobInfo;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskQueue;
import com.calretro.pacs.services.EPRemoteService;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.filters.IMFilterString;
import mellevex.types.IMType;
import mellevex.util.Helper;
import mellevex.util.OperLogEntry;
import mellevex.util.OperLogEntry.FIELD;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TasksServiceImpl extends EPRemoteService implements TasksService {

    /**
     * Looked up once per instance from the Connector singleton under the TaskdFacade.Caller key,
     * and used only when no hostid is given.
     */
    private TaskdFacade taskdFacade = (TaskdFacade) Connector.getInstance().get(TaskdFacade.Caller);

    /**
     * Returns at most count matching jobs, with 0 meaning no limit, while countAll reports how
     * many matched. The queue filter under column 1QUE is applied first, and then every other
     * filter must match. The caller's filters list loses its 1QUE entry.
     */
    @Override
    /**
     * Get job info from jobd.
     */
    public JobInfo getJobs(int count, List<FilterElem> filters, String hostid) throws Exception {

        TaskdFacade tdf = taskdFacade;
        // get jobs through intracom
        JobInfo jobs = null;
        if (hostid != null) {
            GetJobs gj = new GetJobs();
            jobs = (JobInfo) gj.runAt(hostid);
            Helper.DEBUG("getjobs got from intracom " + (jobs == null ? "null" : " something not null"));
        } else {
            jobs = tdf.getJobs();
        }

        Helper.DEBUG("getjobs jobinfo: " + (jobs == null ? " null " : Helper.toString(jobs)));
        if (jobs != null)
            Helper.DEBUG("getjobs jobnum:" + jobs.getCount());
        int realAdded = 0;
        JobInfo filteredJobs = new JobInfo();
        int filteredCount = 0;
        // Starts with every queue, so with no 1QUE filter or an empty one a job passes the queue
        // step if it has a task in any queue.
        List<TaskQueue> queueFilterList = new ArrayList<TaskQueue>(Arrays.asList(TaskQueue.values()));

        for (FilterElem filter : filters) {
            if (!filter.getColId().equals("1QUE"))
                continue;
            if (filter.getValue() != null && !filter.getValue().isEmpty()) {
                IMFilterString fs = new IMFilterString();
                fs.parseFilterString(filter.getValue());
                // A plain filter replaces the queue set with only the named queues. A negated one
                // keeps all queues and removes the named ones, so 'not X' over queues A, B and X
                // leaves A and B.
                if (!fs.isNegated())
                    queueFilterList.clear();
                for (SharedFilterStringPart fsPart : fs.getFilterStringParts()) {

                    String queue = fsPart.getContent(true, true);
                    // An empty part restores every queue and stops reading further parts.
                    if (queue.isEmpty()) {
                        queueFilterList.addAll(Arrays.asList(TaskQueue.values()));
                        break;
                    }
                    // Queue names are upper-cased and resolved with TaskQueue.valueOf, which
                    // throws IllegalArgumentException for a name that is not a constant.
                    if (fs.isNegated())
                        queueFilterList.remove(TaskQueue.valueOf(queue.toUpperCase()));
                    else
                        queueFilterList.add(TaskQueue.valueOf(queue.toUpperCase()));

                }
            }

            // Only the first 1QUE filter is used. Removing it keeps the later column loop from
            // matching it with checkFilter, and the immediate break avoids a
            // ConcurrentModificationException from the for-each iterator.
            filters.remove(filter);
            break;
        }

        // The two-second budget is measured from here, before the first job is checked, not from
        // the moment count is reached.
        long lastTime = System.nanoTime();
        if (jobs != null) {
            for (Job job : jobs.getJobs()) {
                boolean add = false;
                for (TaskQueue queue : queueFilterList) {
                    // A job passes the queue step when it has at least one task in any selected
                    // queue.
                    if (job.getTaskCountInQueue(queue) > 0) {
                        add = true;
                        break;
                    }
                }
                if (add) {
                    // All remaining filters must match, so the first failing filter ends the
                    // check.
                    for (FilterElem filter : filters) {
                        add = checkFilter(filter, getValues(job, filter.getColId()));
                        if (!add)
                            break;
                    }
                }

                if (add) {
                    filteredCount++;
                    // Past the limit, matches still raise filteredCount and set more. For example,
                    // count 50 with 120 matches returns 50 jobs and countAll 120. If two seconds
                    // pass first, moreTotal is set and countAll is only the number counted so far.
                    if (count == 0 || realAdded < count) {
                        filteredJobs.add(job);
                        realAdded++;
                    } else {
                        filteredJobs.setMore(true);
                        // stop counting the remaining jobs after two seconds
                        if (System.nanoTime() - lastTime > 2000000000) {
                            filteredJobs.setMoreTotal(true);
                            break;
                        }
                    }
                }
            }
            // Per-queue totals are copied from the unfiltered result, so they do not reflect any
            // filter.
            filteredJobs.setTotalPerQueue(jobs.getTotalPerQueue());
        }
        // With a null job list the result holds no jobs and countAll is 0.
        filteredJobs.setCountAll(filteredCount);
        return filteredJobs;
    }

    /**
     * Maps a filter column id to the strings of a job that the filter is compared against. Single
     * values (peer, job id) are wrapped in a one-element set, and an unknown column yields an
     * empty set.
     */
    private Set<String> getValues(Job job, String colId) {

        switch (colId) {
            case "PANM":
                return job.getPatientNames();
            case "SYUI":
                return job.getStudyUids();
            case "PAID":
                return job.getPatientIDs();
            case "ACCN":
                return job.getAccNos();
            case "1PPE":
                return new HashSet<String>(Arrays.asList(job.getPeer()));
            case "1COM":
                return job.getScriptNames();
            case "1JID":
                Set<String> ret = new HashSet<String>();
                ret.add(job.getJobId());
                return ret;
            default:
                return new HashSet<String>();
        }
    }

    /**
     * True when at least one value matches the filter value under the column's IMType rules in the
     * current session. An empty set gives false, so a filter on a column that getValues does not
     * know excludes every job.
     */
    private boolean checkFilter(FilterElem filter, Set<String> values) {
        IMType filterType = IMType.getTypeForColid(filter.getColId());

        Iterator<String> sn = values.iterator();
        while (sn.hasNext()) {
            String name = sn.next();
            if (filterType.isMatching(getCurrentSession(), filter.getValue(), name, true)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes each job locally or on hostid, and a subjob is addressed by its parent's id and its
     * own. ret is ANDed, so one failure makes the result false, yet every job is still attempted
     * and logged.
     */
    @Override
    public boolean killJob(List<Job> jobs, String hostid) throws Exception {
        Helper.DEBUG("hostid got:" + hostid);
        Session session = this.getCurrentSession();
        boolean ret = true;

        for (Job job : jobs) {

            Job parentJob = job.getParentJob();
            OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.ADMIN, "taskdelete");

            String message;
            if (parentJob == null) {

                if (hostid != null) {// execute through intracom
                    DeleteJob dj = new DeleteJob(job.getJobId());
                    // runAt returns an Object, which is cast and unboxed to the command's boolean
                    // result.
                    ret &= (Boolean) dj.runAt(hostid);
                    message = "Job deleted, job id: " + job.getJobId() + " hostid: " + hostid;
                } else {
                    ret &= taskdFacade.deleteJob(job.getJobId());
                    message = "Job deleted, job id: " + job.getJobId();
                }
            } else {
                if (hostid != null) {// execute through intracom
                    DeleteSubJob dj = new DeleteSubJob(parentJob.getJobId(), job.getJobId());
                    ret &= (Boolean) dj.runAt(hostid);
                    message = "Subjob deleted, parent job id: " + parentJob.getJobId() + " , subjob id: "
                            + job.getJobId() + " hostid: " + hostid;
                } else {
                    ret &= taskdFacade.deleteSubJob(parentJob.getJobId(), job.getJobId());
                    message = "Subjob deleted, parent job id: " + parentJob.getJobId() + " , subjob id: "
                            + job.getJobId();
                }
            }
            // The log entry is written after each attempt whether it succeeded or not, and its
            // message does not record the outcome.
            fillLogFields(session, logEntry, job, message);
            logEntry.log(session, "TasksServiceImpl.java", 0, 6);
        }

        return ret;
    }

    /**
     * Same routing and result rules as killJob. For a top-level job the remote command gets an
     * empty subjob id and the local call gets null.
     */
    @Override
    public boolean suspendJob(List<Job> jobs, String hostid) throws Exception {
        Session session = this.getCurrentSession();
        boolean ret = true;
        for (Job job : jobs) {

            Job parentJob = job.getParentJob();
            OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.ADMIN, "tasksuspend");
            String message;
            if (parentJob == null) {
                if (hostid != null) {// execute through intracom
                    SuspendJob dj = new SuspendJob(job.getJobId(), "");
                    ret &= (Boolean) dj.runAt(hostid);
                    message = "Job suspended, job id: " + job.getJobId() + " hostid: " + hostid;
                } else {
                    ret &= taskdFacade.suspend(job.getJobId(), null);
                    message = "Job suspended, job id: " + job.getJobId();
                }
            } else {
                if (hostid != null) {// execute through intracom
                    SuspendJob dj = new SuspendJob(parentJob.getJobId(), job.getJobId());
                    ret &= (Boolean) dj.runAt(hostid);
                    message = "Subjob suspended, parent job id: " + parentJob.getJobId() + " , subjob id: "
                            + job.getJobId() + " hostid: " + hostid;
                } else {
                    ret &= taskdFacade.suspend(parentJob.getJobId(), job.getJobId());
                    message = "Subjob suspended, parent job id: " + parentJob.getJobId() + " , subjob id: "
                            + job.getJobId();
                }
            }
            fillLogFields(session, logEntry, job, message);
            logEntry.log(session, "TasksServiceImpl.java", 0, 6);
        }
        return ret;
    }

    /**
     * Mirrors suspendJob, with schedule commands and the taskschedule log action.
     */
    @Override
    public boolean scheduleJob(List<Job> jobs, String hostid) throws Exception {
        Session session = this.getCurrentSession();
        boolean ret = true;
        for (Job job : jobs) {
            Job parentJob = job.getParentJob();
            OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.ADMIN, "taskschedule");
            String message;
            if (parentJob == null) {
                if (hostid != null) {// execute through intracom
                    ScheduleJob dj = new ScheduleJob(job.getJobId(), "");
                    ret &= (Boolean) dj.runAt(hostid);
                    message = "Job scheduled, job id: " + job.getJobId() + " hostid: " + hostid;
                } else {
                    ret &= taskdFacade.schedule(job.getJobId(), null);
                    message = "Job scheduled, job id: " + job.getJobId();
                }
            } else {
                if (hostid != null) {// execute through intracom
                    ScheduleJob dj = new ScheduleJob(parentJob.getJobId(), job.getJobId());
                    ret &= (Boolean) dj.runAt(hostid);
                    message = "Subjob scheduled, parent job id: " + parentJob.getJobId() + " , subjob id: "
                            + job.getJobId() + " hostid: " + hostid;
                } else {
                    ret &= taskdFacade.schedule(parentJob.getJobId(), job.getJobId());
                    message = "Subjob scheduled, parent job id: " + parentJob.getJobId() + " , subjob id: "
                            + job.getJobId();
                }
            }
            fillLogFields(session, logEntry, job, message);
            logEntry.log(session, "TasksServiceImpl.java", 0, 6);
        }
        return ret;
    }

    /**
     * Applies the same relpri to every job, with the routing and result rules of killJob.
     */
    @Override
    public boolean changeRelPriJob(List<Job> jobs, int relpri, String hostid) throws Exception {
        Session session = this.getCurrentSession();
        boolean ret = true;
        for (Job job : jobs) {

            Job parentJob = job.getParentJob();
            OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.ADMIN, "taskedit");

            String message;
            if (parentJob == null) {
                if (hostid != null) {// execute through intracom
                    ChangeRelPri dj = new ChangeRelPri(job.getJobId(), "", relpri);
                    ret &= (Boolean) dj.runAt(hostid);
                    message = "Job edited, job id: " + job.getJobId() + " hostid: " + hostid;
                } else {
                    ret &= taskdFacade.changeRelPri(job.getJobId(), null, relpri);
                    message = "Job edited, job id: " + job.getJobId();
                }
            } else {
                if (hostid != null) {// execute through intracom
                    ChangeRelPri dj = new ChangeRelPri(parentJob.getJobId(), job.getJobId(), relpri);
                    ret &= (Boolean) dj.runAt(hostid);
                    message = "Subjob edited, parent job id: " + parentJob.getJobId() + " , subjob id: "
                            + job.getJobId() + " hostid: " + hostid;
                } else {
                    ret &= taskdFacade.changeRelPri(parentJob.getJobId(), job.getJobId(), relpri);
                    message = "Subjob edited, parent job id: " + parentJob.getJobId() + " , subjob id: "
                            + job.getJobId();
                }
            }

            // Appended after either branch, so every log message carries the new value.
            message += " , New relative priority: " + relpri;

            fillLogFields(session, logEntry, job, message);
            logEntry.log(session, "TasksServiceImpl.java", 0, 6);
        }
        return ret;
    }

    /**
     * Copies the job's user, study, host, patient and accession data into the entry, skipping null
     * or empty values. The message always ends up in MESSAGE, with the script names appended when
     * the job has any.
     */
    private void fillLogFields(Session session, OperLogEntry logEntry, Job job, String message) {

        // A null session leaves USER unset.
        if (session != null)
            logEntry.setField(FIELD.USER, session.getUser().getUserId());

        Set<String> uids = job.getStudyUids();
        if (uids != null && uids.size() > 0)
            logEntry.setField(FIELD.STUDY, Helper.toString(uids));

        String peer = job.getPeer();
        if (peer != null)
            logEntry.setField(FIELD.HOST, peer);

        Set<String> pnames = job.getPatientNames();
        if (pnames != null && pnames.size() > 0)
            logEntry.setField(FIELD.PNAME, Helper.toString(pnames));

        Set<String> pids = job.getPatientIDs();
        if (pids != null && pids.size() > 0)
            logEntry.setField(FIELD.PID, Helper.toString(pids));

        Set<String> accnos = job.getAccNos();
        if (accnos != null && accnos.size() > 0)
            logEntry.setField(FIELD.ACCNO, Helper.toString(accnos));
        Set<String> scripts = job.getScriptNames();
        if (scripts != null && scripts.size() > 0) {
            message += " , commands: " + Helper.toString(scripts);
            logEntry.setField(FIELD.MESSAGE, message);
        }
        // This final setField writes the message in every case, including the one with commands
        // appended.
        logEntry.setField(FIELD.MESSAGE, message);

    }

}
