/*
 * Reindexes one study on behalf of a session user. It either schedules a cases.ReindexStudy child
 * task locally or sends a ReindexRequest with the converted session to a remote peer.
 */
package com.calretro.pacs.intracom.cmds;

import com.calretro.pacs.intracom.frmw.ICCommand;
import com.calretro.pacs.intracom.generated.IntraComGrpc;
import com.calretro.pacs.intracom.generated.ReindexRequest;
import com.calretro.pacs.intracom.generated.ReindexResponse;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.taskd.IMScriptContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reindex Study
 */
public class Reindex extends ICCommand<Boolean> {
    static Logger logger = LogManager.getLogger(Reindex.class);
    String study;

    /**
     * This is the only constructor and it takes a session; runLocal reads the session's user id,
     * so a null session fails there.
     */
    public Reindex(Session session, String study) {
        super(session);
        this.study = study;
    }

    @Override
    public Boolean runLocal() throws Exception {
        logger.debug("runLocal for " + study);
        // For study 1.2.3 the command is cases.ReindexStudy -s "1.2.3".
        String cmd = "cases.ReindexStudy -s \"" + this.study + "\"";
        // A fresh context is built from the user id and a description only, so no job id, sub-job
        // id or priority is set on it.
        IMScriptContext taskContext = new IMScriptContext(new IMScriptContext.JobInfo(session.getUser().getUserId(), "Reindex study"));

        taskContext.createChildTask("STORESCPREG",
                cmd,
                TaskType.JavaClass,
                new TimeType(TimeType.TimeMode.normal),
                TaskCollapseType.Normal
        );

        // The method returns TRUE once createChildTask returns without throwing; its return value
        // is not checked.
        return Boolean.TRUE;
    }


    @Override
    protected Boolean runRemote(IntraComGrpc.IntraComBlockingStub blockingStub) throws Exception {
        logger.debug("runRemote for " + study);

        // session2IC converts the client session into its gRPC form so that the session travels
        // with the request.
        ReindexRequest request = ReindexRequest.newBuilder()
                .setSession(ICCommand.session2IC(session))
                .setStudy(study)
                .build();

        ReindexResponse response = blockingStub.reindex(request);
        return response.getResult();
    }
}
