/*
 * Forwards a study to a target device: the whole study, or only chosen series or objects. Locally
 * this calls StudyForwarder.createForwardTaskIC; remotely it uses the scheduleStudyForward RPC.
 * Either path returns a job id string. The session given to the constructor goes to the superclass
 * and is passed along by both paths. Setters ignore null or empty input, so unset values stay
 * null.
 */
package com.calretro.pacs.intracom.cmds;

import com.calretro.pacs.intracom.frmw.ICCommand;
import com.calretro.pacs.intracom.frmw.Utils;
import com.calretro.pacs.intracom.generated.IntraComGrpc;
import com.calretro.pacs.intracom.generated.ScheduleStudyForwardRequest;
import com.calretro.pacs.intracom.generated.ScheduleStudyForwardResponse;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dcprocessing.StudyForwarder;
import mellevex.taskd.IMScriptContext;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Executes the logic of scheduleStudyForward. Delegates execution to {@link StudyForwarder}.
 */
public class ScheduleStudyForward extends ICCommand<String> {
    static Logger logger = LogManager.getLogger(ScheduleStudyForward.class);
    private IMScriptContext taskContext;
    private String study;
    private String targetDevice;
    private String user;
    private boolean keepSendingUpdates = false;
    private boolean reportOnly = false;
    /**
     * Null means no selection. An empty list is never stored, so it also ends up as null.
     */
    private List<String> series = null;
    private List<String> objects = null;

    public ScheduleStudyForward(Session session) {
        super(session);
    }

    public ScheduleStudyForward setTaskContext(IMScriptContext taskContext) {
        this.taskContext = taskContext;
        return this;
    }

    public ScheduleStudyForward setStudy(String study) {
        if (study != null && !study.isEmpty()) {
            this.study = study;
        }
        return this;
    }

    public ScheduleStudyForward setTargetDevice(String targetDevice) {
        if (targetDevice != null && !targetDevice.isEmpty()) {
            this.targetDevice = targetDevice;
        }
        return this;
    }

    public ScheduleStudyForward setUser(String user) {
        if (user != null && !user.isEmpty()) {
            this.user = user;
        }
        return this;
    }

    public ScheduleStudyForward setKeepSendingUpdates(boolean keepSendingUpdates) {
        this.keepSendingUpdates = keepSendingUpdates;
        return this;
    }

    public ScheduleStudyForward setReportOnly(boolean reportOnly) {
        this.reportOnly = reportOnly;
        return this;
    }

    public ScheduleStudyForward setSeries(List<String> series) {
        if (series != null && !series.isEmpty()) {
            this.series = series;
        }
        return this;
    }

    public ScheduleStudyForward setObjects(List<String> objects) {
        if (objects != null && !objects.isEmpty()) {
            this.objects = objects;
        }
        return this;
    }

    /**
     * Delegates execution to {@link StudyForwarder}#createForwardTaskIC
     */
    @Override
    public String runLocal() throws Exception {
        logger.debug("runLocal for " + study + " to " + targetDevice);
        return StudyForwarder.createForwardTaskIC(session, taskContext, study, targetDevice, user, keepSendingUpdates, reportOnly, series, objects);
    }

    /**
     * Calls the scheduleStudyForward RPC handler of the inter-server.
     */
    @Override
    protected String runRemote(IntraComGrpc.IntraComBlockingStub blockingStub) throws Exception {
        logger.debug("runRemote for " + study + " to " + targetDevice);
        ScheduleStudyForwardRequest.Builder builder = ScheduleStudyForwardRequest.newBuilder();
        // Study is set directly, and protobuf setters reject null, so it must have been given.
        builder.setSession(ICCommand.session2IC(session)).
                setTaskContext(Utils.taskContext2Grpc(taskContext)).setStudy(study).setKeepSendingUpdate(keepSendingUpdates).setReportOnly(reportOnly);

        // Optional values are only added when present, so the remote side sees protobuf defaults
        // for the rest.
        if (targetDevice != null) {
            builder.setTarget(targetDevice);
        }
        if (user != null) {
            builder.setUser(user);
        }
        if (series != null) {
            builder.addAllSeries(series);
        }
        if (objects != null) {
            builder.addAllObjects(objects);
        }

        ScheduleStudyForwardResponse response = blockingStub.scheduleStudyForward(builder.build());
        // Protobuf returns "" for an unset string, so an empty job id reaches the caller as null.
        return response.getJobid().isEmpty() ? null : response.getJobid();
    }
}
