/*
 * Collects forward parameters through chained setters that ignore null or empty strings, so an
 * empty value never clears one set earlier. runLocal takes reference counts on the object file,
 * and on the pbr file when one is set. It then builds an ObjectForward command line and creates a
 * child task in the given task context. runRemote sends the fields as a request, together with the
 * task context converted for gRPC.
 */
package com.calretro.pacs.intracom.cmds;

import com.calretro.pacs.intracom.frmw.ICCommand;
import com.calretro.pacs.intracom.frmw.Utils;
import com.calretro.pacs.intracom.generated.IntraComGrpc;
import com.calretro.pacs.intracom.generated.ScheduleObjectForwardRequest;
import com.calretro.pacs.intracom.generated.ScheduleObjectForwardResponse;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.store.RegistrationDBConnector;

import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMScriptContext;
import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Executes the logic of scheduleObjectForward. Creates an ObjectForward child task via IMScriptContext.
 */
public class ScheduleObjectForward extends ICCommand<Boolean> {
    static Logger logger = LogManager.getLogger(ScheduleObjectForward.class);
    /**
     * The running task that receives the child task; runLocal dereferences it, so it must be set
     * first.
     */
    private IMScriptContext taskContext;
    private String study;
    private String file;
    private String storePath;
    private String targetDevice;
    private String pbr;
    private String deltaPriority;
    private String commitDevice;
    private boolean editChanges = false;

    public ScheduleObjectForward setTaskContext(IMScriptContext taskContext) {
        this.taskContext = taskContext;
        return this;
    }

    public ScheduleObjectForward setStudy(String study) {
        if (study != null && !study.isEmpty()) {
            this.study = study;
        }
        return this;
    }

    public ScheduleObjectForward setFile(String file) {
        if (file != null && !file.isEmpty()) {
            this.file = file;
        }
        return this;
    }

    /** The cloud DICOM store path of the study, handed to the ObjectForward task (-g). */
    public ScheduleObjectForward setStorePath(String storePath) {
        if (storePath != null && !storePath.isEmpty()) {
            this.storePath = storePath;
        }
        return this;
    }

    public ScheduleObjectForward setTargetDevice(String targetDevice) {
        if (targetDevice != null && !targetDevice.isEmpty()) {
            this.targetDevice = targetDevice;
        }
        return this;
    }

    public ScheduleObjectForward setPbr(String pbr) {
        if (pbr != null && !pbr.isEmpty()) {
            this.pbr = pbr;
        }
        return this;
    }

    public ScheduleObjectForward setDeltaPriority(String deltaPriority) {
        if (deltaPriority != null && !deltaPriority.isEmpty()) {
            this.deltaPriority = deltaPriority;
        }
        return this;
    }

    public ScheduleObjectForward setCommitDevice(String commitDevice) {
        if (commitDevice != null && !commitDevice.isEmpty()) {
            this.commitDevice = commitDevice;
        }
        return this;
    }

    public ScheduleObjectForward setEditChanges(boolean editChanges) {
        this.editChanges = editChanges;
        return this;
    }

    /**
     * Executes the logic of scheduleObjectForward. Adds the object references and creates an ObjectForward child task via {@link IMScriptContext}.
     */
    @Override
    public Boolean runLocal() throws Exception {
        logger.debug("runLocal for " + study + "/" + file);
        try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) {
            if (pbr != null) {
                // With study "S", pbr "P", file "F" and target "D", the id is "S/P" and the
                // referrer is "fwd_F_D".
                ReferenceCounter.addReference(rdbc.nativeDB(), "OBJECTFILE", study + "/" + pbr, "fwd_" + file + "_" + targetDevice);
            }
            // The id is "S/F" and the referrer is "forward_D". This method does not remove either
            // reference, and the connection closes before the command is built.
            ReferenceCounter.addReference(rdbc.nativeDB(), "OBJECTFILE", study + "/" + file, "forward_" + targetDevice);
        }

        StringBuffer command = new StringBuffer(512);
        // The command starts with CASES_HOME, converted by Helper, followed by ".ObjectForward".
        command.append(Helper.convertPathForJavaTask(IMEnvBase.getEnv("CASES_HOME"))).append(".ObjectForward");
        command.append(" -s \"").append(study).append("\"");
        command.append(" -o \"").append(file).append("\"");
        // The user is always "system". The target device is appended without quotes, unlike the
        // other values.
        command.append(" -u system -H ").append(targetDevice);
        if (commitDevice != null) {
            command.append(" -C \"").append(commitDevice).append("\"");
        }
        if (pbr != null) {
            command.append(" -r \"").append(pbr).append("\"");
        }
        if (storePath != null) {
            command.append(" -g \"").append(storePath).append("\"");
        }
        if (editChanges) {
            command.append(" -E");
        }
        // The result of createChildTask is returned as is; deltaPriority may be null.
        return taskContext.createChildTask("FORWARD_OBJECT", command.toString(), TaskType.JavaClass, new TimeType(TimeType.TimeMode.normal), TaskCollapseType.Normal, deltaPriority);
    }

    /**
     * Executes the scheduleObjectForward rpc call. Passes taskContext to the remote side.
     */
    @Override
    protected Boolean runRemote(IntraComGrpc.IntraComBlockingStub blockingStub) throws Exception {
        logger.debug("runRemote for " + study + "/" + file);
        ScheduleObjectForwardRequest.Builder builder = ScheduleObjectForwardRequest.newBuilder();
        // Study and file are set directly, and protobuf setters reject null, so both must have
        // been given.
        builder.setTaskContext(Utils.taskContext2Grpc(taskContext)).setStudy(study).setFile(file).setEditChanges(editChanges);

        // Optional fields are only set when present; otherwise they keep their protobuf defaults.
        if (targetDevice != null) {
            builder.setTarget(targetDevice);
        }
        if (pbr != null) {
            builder.setPbr(pbr);
        }
        if (deltaPriority != null) {
            builder.setDelta(deltaPriority);
        }
        if (commitDevice != null) {
            builder.setCommit(commitDevice);
        }

        ScheduleObjectForwardResponse response = blockingStub.scheduleObjectForward(builder.build());
        return response.getResult();
    }
}
