/*
 * Changes the relative priority of a job, or of one sub-job within it, and returns the Boolean
 * result. runLocal calls the task service in this process, while runRemote sends the job id,
 * sub-job id and priority over gRPC and unwraps the reply's result. The inherited ICCommand
 * decides which of the two runs.
 */
package com.calretro.pacs.intracom.cmds;

import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.intracom.frmw.ICCommand;
import com.calretro.pacs.intracom.generated.ChangeRelPriRequest;
import com.calretro.pacs.intracom.generated.ChangeRelPriResponse;
import com.calretro.pacs.intracom.generated.IntraComGrpc;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChangeRelPri extends ICCommand<Boolean> {

    static Logger logger = LogManager.getLogger(ChangeRelPri.class);

    String jobid;
    String subjobid;
    int relpri;

    public ChangeRelPri(String jobid, String subjobid, int relpri) {
        this.jobid = jobid;
        this.subjobid = subjobid;
        this.relpri = relpri;
    }

    @Override
    public Boolean runLocal() throws Exception {
        logger.debug("runLocal for " + jobid);
        TaskdFacade taskdFacade = (TaskdFacade)Connector.getInstance().get(TaskdFacade.Caller);
        // An empty subjobid reaches the task service as null. Any other value, null included, is
        // passed through unchanged.
        Boolean result = taskdFacade.changeRelPri(jobid, "".equals(subjobid)?null:subjobid, relpri);
        return result;
    }

    @Override
    protected Boolean runRemote(IntraComGrpc.IntraComBlockingStub blockingStub) throws Exception {
        logger.debug("runRemote for " + jobid);

        // Unlike runLocal, this path sends subjobid exactly as given, without turning an empty
        // string into null.
        ChangeRelPriRequest request = ChangeRelPriRequest.newBuilder()
                .setJobid(jobid)
                .setSubjobid(subjobid)
                .setRelpri(relpri)
                .build();

        ChangeRelPriResponse response = blockingStub.changeRelPri(request);

        return response.getResult();
    }
}
