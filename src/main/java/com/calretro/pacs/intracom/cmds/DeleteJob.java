/*
 * Deletes one job by id, either through the task service in this process or by sending the id over
 * gRPC. Both paths return the service's Boolean result.
 */
package com.calretro.pacs.intracom.cmds;

import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.intracom.frmw.ICCommand;
import com.calretro.pacs.intracom.generated.DeleteJobRequest;
import com.calretro.pacs.intracom.generated.DeleteJobResponse;
import com.calretro.pacs.intracom.generated.IntraComGrpc;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteJob extends ICCommand<Boolean> {

    static Logger logger = LogManager.getLogger(DeleteJob.class);

    String jobid;

    public DeleteJob(String jobid) {
        this.jobid = jobid;
    }
    @Override
    public Boolean runLocal() throws Exception {
        logger.debug("runLocal for " + jobid);
        // The facade is fetched from the Connector on each run, so no reference to the service is
        // kept between calls.
        TaskdFacade taskdFacade = (TaskdFacade)Connector.getInstance().get(TaskdFacade.Caller);
        Boolean result = taskdFacade.deleteJob(jobid);
        return result;
    }

    @Override
    protected Boolean runRemote(IntraComGrpc.IntraComBlockingStub blockingStub) throws Exception {
        logger.debug("runRemote for " + jobid);

        DeleteJobRequest request = DeleteJobRequest.newBuilder()
                .setJobid(jobid)
                .build();

        DeleteJobResponse response = blockingStub.deleteJob(request);

        // The reply's boolean is boxed into the Boolean that the framework expects from this
        // command.
        return response.getResult();
    }
}
