/*
 * Fetches the current JobInfo, locally from the TaskdFacade found through the Connector, or
 * remotely by reading a Java-serialized object carried in the gRPC response.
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
import java.io.ObjectInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GetJobs extends ICCommand<JobInfo>{	
	static Logger logger = LogManager.getLogger(GetJobs.class);

	@Override
	public JobInfo runLocal() throws Exception {
		logger.debug("runLocal ");
		TaskdFacade taskdFacade = (TaskdFacade)Connector.getInstance().get(TaskdFacade.Caller);
		return taskdFacade.getJobs();
	}
	
	@Override
	protected  JobInfo runRemote(IntraComGrpc.IntraComBlockingStub blockingStub) throws Exception {
		logger.debug("runRemote");
        // The request has no fields to set.
        GetJobsGoodRequest.Builder requestBuilder = GetJobsGoodRequest.newBuilder();
        GetJobsGoodRequest request = requestBuilder.build();
        GetJobsGoodResponse response = blockingStub.getJobsGood(request);
        ByteString res = response.getJobInfoObjectStream();
        // A null field or the shared ByteString.EMPTY instance yields null instead of
        // deserializing.
        if(res != null && res != ByteString.EMPTY){
        	ByteArrayInputStream in = new ByteArrayInputStream(res.toByteArray());
        	// The bytes are read back with standard Java serialization; the single object read is
        	// cast to JobInfo, which throws ClassCastException if it is of another type.
        	ObjectInputStream is = new ObjectInputStream(in);
        	Object obj = is.readObject();
        	return (JobInfo)obj;
        } else {
        	return null;
        }
	}
}
