/*
 * Schedules a DC_COMPRESS_DATA task for one file of a study, built up through chained setters and
 * either run locally through a task context or forwarded as a ScheduleCompressDataRequest. Callers
 * must set the task context before running. Every string field must also be set first: the local
 * path writes each value into the command line, and the remote path passes each to a protobuf
 * setter, which rejects null.
 */
package com.calretro.pacs.intracom.cmds;

import com.calretro.pacs.intracom.frmw.ICCommand;
import com.calretro.pacs.intracom.frmw.Utils;
import com.calretro.pacs.intracom.generated.IntraComGrpc;
import com.calretro.pacs.intracom.generated.ScheduleCompressDataRequest;
import com.calretro.pacs.intracom.generated.ScheduleCompressDataResponse;

import mellevex.taskd.IMScriptContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * DC_COMPRESS_DATA
 */
public class ScheduleCompressData extends ICCommand<Boolean> {
    static Logger logger = LogManager.getLogger(ScheduleCompressData.class);
    /**
     * Supplies the parent job for the local task and, after conversion by Utils.taskContext2Grpc,
     * the context sent remotely.
     */
    private IMScriptContext taskContext;
    private String study;
    private String file;
    private String compression;
    private String override;
    private int gain;
    private String user;

    public ScheduleCompressData setTaskContext(IMScriptContext taskContext) {
        this.taskContext = taskContext;
        return this;
    }

    /**
     * Null or empty input is ignored and keeps the previous value, so a later call with an empty
     * string cannot clear a field; the other string setters follow the same rule.
     */
    public ScheduleCompressData setStudy(String study) {
        if (study != null && !study.isEmpty())
            this.study = study;
        return this;
    }

    public ScheduleCompressData setFile(String file) {
        if (file != null && !file.isEmpty())
            this.file = file;
        return this;
    }

    public ScheduleCompressData setCompression(String compression) {
        if (compression != null && !compression.isEmpty())
            this.compression = compression;
        return this;
    }

    public ScheduleCompressData setOverride(String override) {
        if (override != null && !override.isEmpty())
            this.override = override;
        return this;
    }

    /**
     * Gain is stored as given, with no check on zero or negative values.
     */
    public ScheduleCompressData setGainRate(int gain) {
        this.gain = gain;
        return this;
    }

    public ScheduleCompressData setUser(String user) {
        if (user != null && !user.isEmpty())
            this.user = user;
        return this;
    }

    @Override
    public Boolean runLocal() throws Exception {
        logger.debug("runLocal for " + study + "/" + file);

        StringBuilder sb = new StringBuilder(256);
        // Values are wrapped in quotes, e.g. gain 5 appears as -g "5". A string field that was
        // never set is appended as the text null.
        sb.append("cases.DcCompressDataTask")
                .append(" -s \"").append(study).append('"')
                .append(" -f \"").append(file).append('"')
                .append(" -t \"").append(compression).append('"')
                .append(" -o \"").append(override).append('"')
                .append(" -g \"").append(gain).append('"')
                .append(" -u \"").append(user);

        // Unlike the reheat commands, the result here is the boolean that createChildTask returns.
        return taskContext.createChildTask("DC_COMPRESS_DATA", sb.toString());
    }

    @Override
    protected Boolean runRemote(IntraComGrpc.IntraComBlockingStub blockingStub) throws Exception {
        logger.debug("runRemote for " + study + "/" + file);

        ScheduleCompressDataRequest.Builder builder = ScheduleCompressDataRequest.newBuilder();
        // The task context is converted first; the remote result is whatever the peer's scheduling
        // reports.
        builder.setTaskContext(Utils.taskContext2Grpc(taskContext))
                .setStudy(study)
                .setFile(file)
                .setCompression(compression)
                .setOverride(override)
                .setGain(gain)
                .setUser(user);

        ScheduleCompressDataResponse response = blockingStub.scheduleCompressData(builder.build());
        return response.getResult();
    }
}
