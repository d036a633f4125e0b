/*
 * Carries a child task as an AddTaskRequest, built once from task, time and collapse descriptors,
 * and either creates it in this process or sends it through the gRPC blocking stub. runLocal
 * converts the stored request back into descriptors, so a Normal collapse type travels as
 * NormalPre and comes back as Normal.
 */
package com.calretro.pacs.intracom.cmds;

import com.calretro.pacs.intracom.frmw.ICCommand;
import com.calretro.pacs.intracom.generated.AddTaskRequest;
import com.calretro.pacs.intracom.generated.AddTaskResponse;
import com.calretro.pacs.intracom.generated.ICCollapseType;
import com.calretro.pacs.intracom.generated.ICTaskType;
import com.calretro.pacs.intracom.generated.ICTimeMode;
import com.calretro.pacs.intracom.generated.IntraComGrpc;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;

import mellevex.taskd.IMScriptContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AddTask extends ICCommand<Boolean>{
	
	static Logger logger = LogManager.getLogger(AddTask.class);

	/**
	 * taskType must not be null, since switching on null throws NullPointerException; any task
	 * type other than the two listed maps to null.
	 */
	private static ICTaskType toITT(TaskType tt){
		switch(tt){
			case JavaClass: return ICTaskType.JavaClass;
			case ShellScript: return ICTaskType.ShellScript;
			default: return null;
		}
	}
	
	/**
	 * A null time type, or any mode but delay and future, becomes Normal.
	 */
	private static ICTimeMode toITM(TimeType tt){
		if(tt != null)
		switch(tt.mode){
			case delay: return ICTimeMode.Delay;
			case future: return ICTimeMode.Future;
			default: break;
		}
		return ICTimeMode.Normal;
	}
	
	private static ICCollapseType toICT(TaskCollapseType tct){
		switch(tct){
			case Post: return ICCollapseType.Post;
			default: return ICCollapseType.NormalPre;
		}
	}
	
	/**
	 * Uses a Java-class task with a normal time mode and passes no delta, so the collapse and
	 * delta fields stay unset.
	 */
	public AddTask(IMScriptContext context, String priorityType,String cmd){
		this(context, priorityType, cmd, TaskType.JavaClass, new TimeType(TimeType.TimeMode.normal), TaskCollapseType.Normal, null);
	}
	
	AddTaskRequest m_atr;
	
	public AddTask(IMScriptContext context, String priorityType,String cmd, TaskType taskType, TimeType timeType, TaskCollapseType tct, String delta) {
		AddTaskRequest.Builder res = AddTaskRequest.newBuilder();
		// Without a context no job fields are set; null strings are skipped so those fields keep
		// their protobuf defaults.
		if(context != null){
			res.setRelPriority(context.getRelativePriority());
			String jobId = context.getJobId();
			if(jobId != null) res.setJobId(jobId);
			String subJobId = context.getSubJobID();
			if(subJobId != null) res.setSubJobId(subJobId);
			String jobInfo = context.getJobInfo();
			if(jobInfo != null) res.setJobInfo(jobInfo);
		}
		res.setPriorityType(priorityType)
		   .setCommand(cmd)
		   	.setTaskType(toITT(taskType))
		   	.setTimeMode(toITM(timeType))
		   	.setTimeSeconds(timeType==null?0:timeType.seconds)
		   	;
		// The collapse type is only applied together with a delta, so tct is ignored when delta is
		// null.
		if(delta!=null)
			res.setCollapseType(toICT(tct))
			   .setDeltaType(delta)
			   ;
		m_atr = res.build();
	}

	public AddTask(AddTaskRequest atr) {
		m_atr = atr;
	}

	private TimeType getTimeType(){
		ICTimeMode ictm = m_atr.getTimeMode();
		switch (ictm) {
		case Delay: return new TimeType(TimeType.TimeMode.delay, m_atr.getTimeSeconds());
		case Future: return new TimeType(TimeType.TimeMode.future, m_atr.getTimeSeconds());
		default: break;
		}
		return new TimeType(TimeType.TimeMode.normal);
	}
	private TaskType getTaskType(){
		ICTaskType ictt = m_atr.getTaskType();
		switch (ictt) {
		case JavaClass: return TaskType.JavaClass;
		case ShellScript: return TaskType.ShellScript;
		default: break;
		}
		return null;
	}
	
	private TaskCollapseType getCollapseType(){
		ICCollapseType icct = m_atr.getCollapseType();
		switch (icct) {
		case Post: return TaskCollapseType.Post;
		default: break;
		}
		return TaskCollapseType.Normal;
	}
	@Override
	public Boolean runLocal() {
		// Rebuilds the script context from the request's job fields so the child task is created
		// under the same job, then returns TRUE regardless of what createChildTask does.
		IMScriptContext taskContext = new IMScriptContext(m_atr.getJobId());
		taskContext.setSubJobID(m_atr.getSubJobId());
		taskContext.setJobInfo(m_atr.getJobInfo());
		taskContext.setRelativePriority(m_atr.getRelPriority());
		taskContext.createChildTask(m_atr.getPriorityType(),m_atr.getCommand(),getTaskType(),getTimeType(),getCollapseType(),m_atr.getDeltaType());
		return Boolean.TRUE;
	}

	@Override
	protected Boolean runRemote(IntraComGrpc.IntraComBlockingStub blockingStub) throws Exception {
        AddTaskResponse response = blockingStub.addTask(m_atr);
        // The error flag is inverted, so true means the remote side reported no error.
        return !response.getError();
	}
}
