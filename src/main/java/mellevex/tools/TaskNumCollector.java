/*
 * Counts pending and active tasks across the taskd servers and reduces them to a minimum, maximum,
 * average and sum, and main prints one of these. calculate fills the four fields, either from the
 * local TaskdFacade in single-server mode or from a GetJobs request sent to every server with the
 * taskd role. The getters only read those fields, so they return zeros until calculate has run.
 */
package mellevex.tools;

import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.intracom.cmds.GetJobs;
import com.calretro.pacs.intracom.frmw.ICResult;
import com.calretro.pacs.modules.gwt.descriptors.taskd.JobInfo;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskQueue;
import com.calretro.pacs.serverrole.Components;
import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.serverrole.ServerRole;

import mellevex.util.Helper;

import java.util.Map;
import java.util.Set;

public class TaskNumCollector {
	
	/**
	 * Constant names must match the command-line argument exactly, since main resolves it with
	 * valueOf.
	 */
	enum Calc {min, max, avg, sum};
	
	int minTasks = 0;
	int maxTasks = 0;
	double avgTasks = 0;
	int sumTasks = 0;

    public TaskNumCollector() {}

    /**
     * The multi-server branch adds to sumTasks instead of resetting it, so a second call on the
     * same instance adds onto the earlier totals.
     */
    public void calculate() throws Exception {
        if (ServerRole.isSingleServerMode()) {
			// single server mode, get this server's taskd count.
        	TaskdFacade taskdFacade = (TaskdFacade) Connector.getInstance().get(TaskdFacade.Caller);
        	JobInfo jobs = taskdFacade.getJobs();
        	if (jobs == null) {
        		throw new Exception("Getting TaskdFacade failed");
        	}
        	// A server's count is the sum of its UNPROCESSED, RUNNING, SCHEDULED, DELAY and FUTURE
        	// queues, taken from the per-queue totals.
        	int localNum = 
        	   jobs.getTotalPerQueue().getTaskCountInQueue(TaskQueue.UNPROCESSED) + 
               jobs.getTotalPerQueue().getTaskCountInQueue(TaskQueue.RUNNING) +
               jobs.getTotalPerQueue().getTaskCountInQueue(TaskQueue.SCHEDULED) +
               jobs.getTotalPerQueue().getTaskCountInQueue(TaskQueue.DELAY) +
               jobs.getTotalPerQueue().getTaskCountInQueue(TaskQueue.FUTURE);
        	Helper.DEBUG("task count local: "+localNum);
        	// With one server, all four statistics equal its count. For example, 12 gives min,
        	// max, sum and average of 12.
        	minTasks = localNum;
        	maxTasks = localNum;
        	sumTasks = localNum;
        	avgTasks = localNum;
        } else {
			// multiple taskd servers. Use intracom to get the values
        	int serverCount = 0;
            GetJobs gj = new GetJobs();
            Map<String, ICResult<JobInfo>> resMap = gj.runAtAll(Components.get().getRoles("taskd"));
            for (String peerID : resMap.keySet()) {
            	serverCount++;
                ICResult<JobInfo> icr = resMap.get(peerID);
                // A peer whose request failed aborts the whole calculation by rethrowing its
                // exception.
                if (icr.getException() != null) {
                	throw icr.getException();
                }
            	JobInfo jobs = icr.getResult();
            	// A peer that answered without a JobInfo also aborts. The message tells a peer
            	// with no known roles apart from one whose roles are known.
            	if (jobs == null) {
            		Helper.DEBUG("Jobs "+peerID+" is null");
            		Set<Role> remoteRoles = ServerRole.getRoleSet(peerID);
            		if (remoteRoles == null) {
                		Helper.ERRORLOG("No jobs returned from "+peerID+" and remote roles are null (unknown device?)");                    		
                		throw new Exception("No jobs returned from "+peerID+" and remote roles are null (unknown device?)");
            		} else {
                		Helper.ERRORLOG("No jobs received from "+peerID+" and (Roles: "+remoteRoles.toString()+")");
                		throw new Exception("No jobs received from "+peerID+" and (Roles: "+remoteRoles.toString()+")");
            		}
            	} else {	
                	int remoteNum = 
                            jobs.getTotalPerQueue().getTaskCountInQueue(TaskQueue.UNPROCESSED) + 
                            jobs.getTotalPerQueue().getTaskCountInQueue(TaskQueue.RUNNING) +
                            jobs.getTotalPerQueue().getTaskCountInQueue(TaskQueue.SCHEDULED) +
                            jobs.getTotalPerQueue().getTaskCountInQueue(TaskQueue.DELAY) +
                            jobs.getTotalPerQueue().getTaskCountInQueue(TaskQueue.FUTURE);
            		Helper.DEBUG("task count "+peerID+": "+remoteNum);
            		// For peer counts 5, 2 and 9 in iteration order, min goes 5, 2, 2, max goes 5,
            		// 5, 9, and sumTasks ends at 16.
            		this.sumTasks += remoteNum;
            		// the first server sets the initial minimum
            		this.minTasks = serverCount == 1 ? remoteNum : Math.min(this.minTasks, remoteNum);
            		this.maxTasks = Math.max(this.maxTasks, remoteNum);
            	}
            }
            Helper.DEBUG("TaskNumCollector.calculate() - calculating average: "+sumTasks+"/"+serverCount);
            // serverCount covers every peer in the result map, since any peer without a usable
            // result has already thrown.
            this.avgTasks = this.sumTasks/serverCount;
        }
    }

    public int getTasksMin() {
        return minTasks;
    }

    public int getTasksMax() {
        return maxTasks;
    }

    public double getTasksAvg() {
        return avgTasks;
    }
    
    public int getTasksSum() {
        return sumTasks;
    }
    

    /**
     * Prints the statistic named by the first argument, with sum as the default. An unknown name
     * or a failed calculation logs an error and exits with status 1; otherwise the exit status is
     * 0.
     */
    public static void main(String[] args) {
        Calc type = Calc.sum;
        if (args.length >= 1) {
        	try {
        		type = Calc.valueOf(args[0]);
        		Helper.DEBUG("type:"+args[0]);
        	} catch (Exception e) {
        		Helper.ERRORLOG("Invalid type:"+args[0]);
        		System.exit(1);
        	}
        } else {
        	Helper.DEBUG("no type given, using default sum");
        }
        TaskNumCollector taskNumCollector = new TaskNumCollector();
        try {
			taskNumCollector.calculate();
		} catch (Exception e) {
			Helper.ERRORLOG("Exception while collecting task counts: "+Helper.throwable2String(e));
			System.exit(1);
		}
        switch(type) {
        case avg:
        		System.out.println(taskNumCollector.getTasksAvg());
        		break;
        case max:
        		System.out.println(taskNumCollector.getTasksMax());
        		break;
        case min:
        		System.out.println(taskNumCollector.getTasksMin());
        		break;
        case sum:
        		System.out.println(taskNumCollector.getTasksSum());
        		break;
        }
        System.exit(0);
    }
}
