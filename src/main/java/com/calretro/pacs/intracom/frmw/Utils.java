/*
 * Converts the task script context between the gRPC message and the IMScriptContext used by the
 * task service, in both directions.
 */
package com.calretro.pacs.intracom.frmw;

import com.calretro.pacs.intracom.generated.ScriptContext;

import mellevex.taskd.IMScriptContext;

public class Utils
{
	public static IMScriptContext grpc2TaskContext(ScriptContext grpcContext)
	{
		// Protobuf getters return an empty string for unset fields, so the empty check is what
		// detects a missing job id, and without one no context is built.
		if (grpcContext == null || grpcContext.getJobId() == null || grpcContext.getJobId().isEmpty())
			return null;
		
		IMScriptContext taskContext = new IMScriptContext(grpcContext.getJobId());
		if (grpcContext.getSubJobId() != null && !grpcContext.getSubJobId().isEmpty())
			taskContext.setSubJobID(grpcContext.getSubJobId());
		if (grpcContext.getJobInfo() != null && !grpcContext.getJobInfo().isEmpty())
			taskContext.setJobInfo(grpcContext.getJobInfo());
		taskContext.setRelativePriority(grpcContext.getRelativePriority());
		
		return taskContext;
	}
	
	public static ScriptContext taskContext2Grpc(IMScriptContext taskContext)
	{
		ScriptContext.Builder ctxBuilder = ScriptContext.newBuilder();
		// A null context still yields a message with every field at its default, and
		// grpc2TaskContext turns that empty job id back into null.
		if (taskContext != null)
		{
			if (taskContext.getJobId() != null)
				ctxBuilder.setJobId(taskContext.getJobId());
			if (taskContext.getSubJobID() != null)
				ctxBuilder.setSubJobId(taskContext.getSubJobID());
			if (taskContext.getJobInfo() != null)
				ctxBuilder.setJobInfo(taskContext.getJobInfo());
			ctxBuilder.setRelativePriority(taskContext.getRelativePriority());
		}
		return ctxBuilder.build();
	}
}
