/*
 * Deletes a single sub-job identified by a job id and a sub-job id. It calls the task service
 * locally or sends both ids over gRPC, and returns the Boolean result either way.
 */
package com.calretro.pacs.intracom.cmds;

import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.intracom.frmw.ICCommand;
import com.calretro.pacs.intracom.generated.DeleteSubJobRequest;
import com.calretro.pacs.intracom.generated.DeleteSubJobResponse;
import com.calretro.pacs.intracom.generated.IntraComGrpc;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteSubJob extends ICCommand<Boolean> {

    static Logger logger = LogManager.getLogger(DeleteSubJob.class);

    String jobid;
    String subjobid;

    public DeleteSubJob(String jobid, String subjobid) {
        this.jobid = jobid;
        this.subjobid = subjobid;
    }
    @Override
    public Boolean runLocal() throws Exception {
        logger.debug("runLocal for " + jobid);
        TaskdFacade taskdFacade = (TaskdFacade)Connector.getInstance().get(TaskdFacade.Caller);
        // Both ids are passed unchanged. Unlike ChangeRelPri, an empty subjobid is not turned into
        // null here.
        Boolean result = taskdFacade.deleteSubJob(jobid, subjobid);
        return result;
    }

    @Override
    protected Boolean runRemote(IntraComGrpc.IntraComBlockingStub blockingStub) throws Exception {
        logger.debug("runRemote for " + jobid);

        DeleteSubJobRequest request = DeleteSubJobRequest.newBuilder()
                .setJobid(jobid)
                .setSubjobid(subjobid)
                .build();

        // The remote side receives the same two ids and returns its result in the reply's result
        // field.
        DeleteSubJobResponse response = blockingStub.deleteSubJob(request);

        return response.getResult();
    }
}
