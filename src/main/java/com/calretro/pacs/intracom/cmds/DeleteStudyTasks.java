/*
 * Deletes the tasks belonging to one study and returns an Integer result. runLocal asks the task
 * service in this process directly, and runRemote sends the study over gRPC and returns the
 * reply's result field.
 */
package com.calretro.pacs.intracom.cmds;

import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.intracom.frmw.ICCommand;
import com.calretro.pacs.intracom.generated.DeleteStudyTasksRequest;
import com.calretro.pacs.intracom.generated.DeleteStudyTasksResponse;
import com.calretro.pacs.intracom.generated.IntraComGrpc;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteStudyTasks extends ICCommand<Integer> {

    static Logger logger = LogManager.getLogger(DeleteStudyTasks.class);

    String study;

    public DeleteStudyTasks(String study) {
        this.study = study;
    }
    @Override
    public Integer runLocal() throws Exception {
        logger.debug("runLocal for " + study);
        TaskdFacade taskd = (TaskdFacade)Connector.getInstance().get(TaskdFacade.Caller);
        // The Integer from the task service is returned as it is, without any check or adjustment.
        Integer result = taskd.deleteTasksForStudy(study);
        return result;
    }

    @Override
    protected Integer runRemote(IntraComGrpc.IntraComBlockingStub blockingStub) throws Exception {
        logger.debug("runRemote for " + study);

        DeleteStudyTasksRequest request = DeleteStudyTasksRequest.newBuilder()
                .setStudy(study)
                .build();

        DeleteStudyTasksResponse response = blockingStub.deleteStudyTasks(request);

        // The reply's numeric result is boxed into the Integer that this command's type parameter
        // requires.
        return response.getResult();
    }
}
