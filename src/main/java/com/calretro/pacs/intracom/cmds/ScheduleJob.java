/*
 * Asks the task daemon facade, obtained from Connector, to schedule a job with an optional
 * sub-job. The call is made either in-process or through the scheduleJob RPC.
 */
package com.calretro.pacs.intracom.cmds;

import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.intracom.frmw.ICCommand;
import com.calretro.pacs.intracom.generated.IntraComGrpc;
import com.calretro.pacs.intracom.generated.ScheduleJobRequest;
import com.calretro.pacs.intracom.generated.ScheduleJobResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This command implements schedule jobs functionality. It wraps the call to {@link TaskdFacade#schedule }
 */
public class ScheduleJob extends ICCommand<Boolean> {
    static Logger logger = LogManager.getLogger(ScheduleJob.class);

    String jobid;
    String subjobid;

    public ScheduleJob(String jobid, String subjobid) {
        this.jobid = jobid;
        this.subjobid = subjobid;
    }

    /**
     * Calls the {@link TaskdFacade#schedule } method of {@link TaskdFacade} through {@link Connector}.
     */
    @Override
    public Boolean runLocal() throws Exception {
        logger.debug("runLocal for " + jobid);
        TaskdFacade taskdFacade = (TaskdFacade) Connector.getInstance().get(TaskdFacade.Caller);
        // An empty subjobid is passed as null, so a caller can give "" to mean no sub-job.
        return taskdFacade.schedule(jobid, "".equals(subjobid) ? null : subjobid);
    }

    /**
     * Calls the scheduleJob RPC.
     */
    @Override
    protected Boolean runRemote(IntraComGrpc.IntraComBlockingStub blockingStub) throws Exception {
        logger.debug("runRemote for " + jobid);
        // Both ids are set as they are; protobuf setters reject null, so a caller without a
        // sub-job passes "".
        ScheduleJobRequest request = ScheduleJobRequest.newBuilder().setJobid(jobid).setSubjobid(subjobid).build();
        ScheduleJobResponse response = blockingStub.scheduleJob(request);
        return response.getResult();
    }
}
