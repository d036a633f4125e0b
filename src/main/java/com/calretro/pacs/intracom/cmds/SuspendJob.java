/*
 * Asks the task service to suspend a job, or one of its sub-jobs, either through the connector in
 * this process or over the IntraCom stub with the job and sub-job ids.
 */
package com.calretro.pacs.intracom.cmds;

import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.intracom.frmw.ICCommand;
import com.calretro.pacs.intracom.generated.IntraComGrpc;
import com.calretro.pacs.intracom.generated.SuspendJobRequest;
import com.calretro.pacs.intracom.generated.SuspendJobResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SuspendJob extends ICCommand<Boolean>
{
	static Logger logger = LogManager.getLogger(SuspendJob.class);
	
	String jobid;
	String subjobid;
	
	public SuspendJob(String jobid, String subjobid)
	{
		this.jobid = jobid;
		this.subjobid = subjobid;
	}

	@Override
	public Boolean runLocal() throws Exception
	{
		logger.debug("runLocal for " + jobid);

		TaskdFacade taskdFacade = Connector.getInstance().get(TaskdFacade.Caller);
		// An empty sub-job id becomes null before the facade call, so "" and null both reach
		// suspend as null.
		return taskdFacade.suspend(jobid, "".equals(subjobid) ? null : subjobid);
	}
	
	@Override
	protected Boolean runRemote(IntraComGrpc.IntraComBlockingStub blockingStub) throws Exception
	{
		logger.debug("runRemote for " + jobid);

		// Generated protobuf string setters throw on null, so both ids must be non-null on the
		// remote path, and an empty sub-job id is the form runLocal maps to null.
		SuspendJobRequest request = SuspendJobRequest.newBuilder()
							.setJobid(jobid)
							.setSubjobid(subjobid)
							.build();
		SuspendJobResponse response = blockingStub.suspendJob(request);
		return response.getResult();
	}
}
