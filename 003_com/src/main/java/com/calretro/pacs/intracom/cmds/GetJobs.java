/*
 * Fetches job information for jobs after a cutoff date. It either asks the task service in this
 * process directly or sends the cutoff over gRPC and rebuilds the JobInfo from the Java-serialized
 * bytes in the reply. The date travels as epoch milliseconds, and a missing date is sent as 0. The
 * remote bytes are read through an ObjectInputFilter that admits only the listed package patterns.
 */
package com.calretro.pacs.intracom.cmds;

import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.intracom.frmw.ICCommand;
import com.calretro.pacs.intracom.generated.GetJobsGoodRequest;
import com.calretro.pacs.intracom.generated.GetJobsGoodResponse;
import com.calretro.pacs.intracom.generated.IntraComGrpc;
import com.calretro.pacs.modules.gwt.descriptors.taskd.JobInfo;
import com.google.protobuf.ByteString;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GetJobs extends ICCommand<JobInfo> {

    static Logger logger = LogManager.getLogger(GetJobs.class);

    /**
     * Patterns are matched in order, and the trailing "!*" rejects every class not matched
     * earlier. A stream naming any other type makes readObject throw InvalidClassException instead
     * of returning an object.
     */
    private static final ObjectInputFilter JOB_INFO_FILTER = ObjectInputFilter.Config.createFilter(
            "java.lang.*;java.util.*;java.math.*;java.time.*;com.erad.pacs.**;imagemed.**;!*");

    private Date m_after;

    public GetJobs(Date after) {
        m_after = after;
    }
    @Override
    public JobInfo runLocal() throws Exception {
        logger.debug("runLocal, after " + m_after);
        // The task service is looked up through the Connector on every call, and the JobInfo it
        // returns is passed back unchanged.
        TaskdFacade taskdFacade = (TaskdFacade)Connector.getInstance().get(TaskdFacade.Caller);
        JobInfo ret = taskdFacade.getJobs(m_after);
        return ret;
    }

    @Override
    protected JobInfo runRemote(IntraComGrpc.IntraComBlockingStub blockingStub) throws Exception {
        logger.debug("runRemote, after " + m_after);

        // A null cutoff is encoded as 0, the epoch start. For example, a Date 1500 ms after the
        // epoch is sent as 1500.
        long after = 0;
        if (m_after != null)
            after = m_after.getTime();

        GetJobsGoodRequest.Builder builder = GetJobsGoodRequest.newBuilder().setDateEpoch(after);
        GetJobsGoodRequest request = builder.build();

        GetJobsGoodResponse response = blockingStub.getJobsGood(request);

        ByteString res = response.getJobInfoObjectStream();

        if (res != null) {
            if (res != ByteString.EMPTY) {
                ByteArrayInputStream in = new ByteArrayInputStream(res.toByteArray());
                ObjectInputStream is = new ObjectInputStream(in);
                // The filter has to be installed before readObject, because ObjectInputStream
                // refuses to change its filter once reading has started.
                is.setObjectInputFilter(JOB_INFO_FILTER);
                Object obj = is.readObject();
                JobInfo job = (JobInfo) obj;
                return job;
            }
        }

        // An absent or empty byte string from the reply gives the caller null rather than an empty
        // JobInfo.
        return null;
    }
}
