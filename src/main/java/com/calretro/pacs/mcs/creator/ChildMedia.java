/*
 * Media creator for a child medium tied to a master. It adds master checks, logs the master and
 * stores it in the MCMM database field, and starts one PrepareStudy task per study in the content
 * list.
 */
package com.calretro.pacs.mcs.creator;

import com.calretro.pacs.mcs.task.PrepareStudy;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskToolbox;

import java.util.Map;

public class ChildMedia extends MediaCreator {
	private static final long serialVersionUID = 1L;
	
	String master;
	
	public ChildMedia(
			Session session, 
			IMScriptContext taskContext, 
			String masterMediaId, 
			String master, 
			ContentList mediaContent) 
	{
		super(session, masterMediaId, mediaContent);
		this.master = master;
		this.taskContext = taskContext;
	}
	
	protected void check() throws MCSException {
		super.check();
		// Beyond the superclass checks, both the master media ID and the master must be set, or
		// creation stops with an MCSException.
		if (this.newMediaId == null) 
			throw new MCSException("Master media ID is null");
		if (this.master == null) 
			throw new MCSException("Master is null");
	}
	
	protected void logParams() {
		logger.info("Master: " + master);
		super.logParams();
	}
	
	protected void setDbFields(Map<String,String> dbMap) {
		super.setDbFields(dbMap);
		dbMap.put("MCMM", master);
	}
	
	protected void startTasks(IMScriptContext context) throws MCSException {
		for (String study : this.mediaContent.getStudies()) 
			PrepareStudy.startTask(this.session, context, this.mediaId, study);
		// The relative priority is changed only when there is a context, its priority is nonzero
		// and it carries a job ID.
		if (context != null && context.getRelativePriority() != 0 && context.getJobId() != null) 
			TaskToolbox.changeRelPriority(context.getRelativePriority(), context.getJobId(), null, null);
	}
	
}
