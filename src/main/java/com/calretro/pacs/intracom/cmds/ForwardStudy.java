/*
 * Forwards a study to a target device on behalf of the session given to the constructor. Fluent
 * setters collect the parameters first; runLocal then hands them all to StudyForwarder, while
 * runRemote packs them with the session and task context into a gRPC request. Optional strings and
 * the rule list stay null unless set with real content.
 */
package com.calretro.pacs.intracom.cmds;

import com.calretro.pacs.intracom.frmw.ICCommand;
import com.calretro.pacs.intracom.frmw.Utils;
import com.calretro.pacs.intracom.generated.ForwardStudyRequest;
import com.calretro.pacs.intracom.generated.ForwardStudyResponse;
import com.calretro.pacs.intracom.generated.IntraComGrpc;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dcprocessing.StudyForwarder;
import mellevex.taskd.IMScriptContext;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ForwardStudy extends ICCommand<Boolean> {

    static Logger logger = LogManager.getLogger(ForwardStudy.class);

    private IMScriptContext taskContext;
    /**
     * Stays null until setStudy receives a non-empty value.
     */
    private String study; // this is required parameter
    private String targetDevice;
    private String user;
    private boolean keepSendingUpdates = false;
    private List<String> rules = null;
    private boolean needLog = false;

    /**
     * The session is kept by ICCommand and later either passed to StudyForwarder or converted with
     * session2IC for the remote request.
     */
    public ForwardStudy(Session session) {
        super(session);
    }

    public ForwardStudy setTaskContext(IMScriptContext taskContext) {
        this.taskContext = taskContext;
        return this;
    }

    /**
     * Null or empty input is ignored and the earlier value kept, so setStudy("") after
     * setStudy("a") still leaves "a". The other string setters and setRules follow the same rule.
     */
    public ForwardStudy setStudy(String study) {
        if (study != null) {
            if (!study.isEmpty())
                this.study = study;
        }

        return this;
    }

    public ForwardStudy setTargetDevice(String targetDevice) {
        if (targetDevice != null) {
            if (!targetDevice.isEmpty())
                this.targetDevice = targetDevice;
        }

        return this;
    }

    public ForwardStudy setUser(String user) {
        if (user != null) {
            if (!user.isEmpty())
                this.user = user;
        }

        return this;
    }

    public ForwardStudy setKeepSendingUpdates(boolean keepSendingUpdates) {
        this.keepSendingUpdates = keepSendingUpdates;
        return this;
    }

    public ForwardStudy setNeedLog(boolean needLog) {
        this.needLog = needLog;
        return this;
    }

    /**
     * The list is stored by reference, so changes the caller makes before the run are seen when
     * the rules are sent.
     */
    public ForwardStudy setRules(List<String> rules) {
        if (rules != null) {
            if (!rules.isEmpty())
                this.rules = rules;
        }

        return this;
    }

    @Override
    public Boolean runLocal() throws Exception {
        logger.debug("runLocal for " + study + " to " + targetDevice);
        // All eight values go to StudyForwarder in this order, with unset optional fields passed
        // as null.
        Boolean result = StudyForwarder.forwardStudyIC(session, taskContext, study, targetDevice, user, keepSendingUpdates, rules, needLog);
        return result;
    }

    @Override
    protected Boolean runRemote(IntraComGrpc.IntraComBlockingStub blockingStub) throws Exception {
        logger.debug("runRemote for " + study + " to " + targetDevice);

        ForwardStudyRequest.Builder builder = ForwardStudyRequest.newBuilder();
        // The study is set without a null check, so setStudy must have been given a non-empty
        // value before a remote run; generated protobuf setters reject null.
        builder
                .setSession(ICCommand.session2IC(this.session))
                .setTaskContext(Utils.taskContext2Grpc(taskContext))
                .setStudy(study) // this is required parameter
                .setKeepSendingUpdate(keepSendingUpdates)
                .setNeedLog(needLog);

        // Optional fields are set only when present, because protobuf builders reject null. An
        // unset target or user leaves the field at its protobuf default.
        if (targetDevice != null) {
            builder.setTarget(targetDevice);
        }
        if (user != null) {
            builder.setUser(user);
        }
        if (rules != null) {
            // Every rule in the list is appended in order to the repeated rules field.
            builder.addAllRules(rules);
        }

        ForwardStudyRequest request = builder
                .build();

        ForwardStudyResponse response = blockingStub.forwardStudy(request);

        return response.getResult();
    }
}
