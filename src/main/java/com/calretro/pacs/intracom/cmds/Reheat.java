/*
 * Creates a child task with priority type REHEAT that runs cases.ReheatStudy for one study.
 * Locally it first records a REHEATSTUDY activity with the TaskdFacade while a
 * RegistrationDBConnector instance and a StartStorescpReg.RefCounters are open, then builds the
 * command line and creates the task under a script context made from the job fields. Remotely the
 * same fields go into a ReheatRequest. Job id, sub-job id and job info can be changed through the
 * setters before either run.
 */
package com.calretro.pacs.intracom.cmds;

import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.intracom.frmw.ICCommand;
import com.calretro.pacs.intracom.generated.IntraComGrpc;
import com.calretro.pacs.intracom.generated.ReheatRequest;
import com.calretro.pacs.intracom.generated.ReheatResponse;
import com.calretro.pacs.intracom.generated.ScriptContext;
import com.calretro.pacs.modules.gwt.descriptors.action.ReheatDeleteMode;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.ActiveStudyMgr;
import com.calretro.pacs.store.RegistrationDBConnector;

import mellevex.taskd.IMScriptContext;
import mellevex.util.Helper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Reheat extends ICCommand<Boolean> {
	static Logger logger = LogManager.getLogger(Reheat.class);
	
	String m_study;
	boolean m_preserveCacheTime;
	int m_relPri;
	/**
	 * Null until setJobid, so a fresh Reheat starts a script context with no job id.
	 */
	String m_jobid = null;
	String m_subjobid;
	String m_jobInfo;
	ReheatDeleteMode m_deleteMode;
	boolean m_updateMode;

	public Reheat(String study) {
		this(study, false, 0, ReheatDeleteMode.NONE, false);
	}

    public Reheat(Session session, String study) {
	    this(session, study, false, 0, ReheatDeleteMode.NONE, false);
    }

	public Reheat(String study, int relPri) {
		this(study, false, relPri, ReheatDeleteMode.NONE, false);
	}
	
	public Reheat(String study,boolean preserveCacheTime,int relPri, ReheatDeleteMode dm) {
		this(study,preserveCacheTime,relPri,dm,false);
	}

	public Reheat(String study,boolean preserveCacheTime,int relPri, ReheatDeleteMode dm, boolean updateMode) {
		m_study = study;
		m_preserveCacheTime = preserveCacheTime;
		m_relPri = relPri;
		m_deleteMode = dm;
		m_updateMode = updateMode;
		// Without a session the job info is built with a null user id.
		m_jobInfo = new IMScriptContext.JobInfo(null, "Reheat Study").getJobInfo();
	}

	public Reheat(Session session, String study,boolean preserveCacheTime,int relPri, ReheatDeleteMode dm, boolean updateMode) {
		super(session);
		m_study = study;
		m_preserveCacheTime = preserveCacheTime;
		m_relPri = relPri;
		m_deleteMode = dm;
		m_updateMode = updateMode;
		// With a session, its user's id goes into the job info; a null session gives the same job
		// info as the session-less constructor.
		m_jobInfo = new IMScriptContext.JobInfo(session==null?null:session.getUser().getUserId(), "Reheat Study").getJobInfo();
	}

	public int getRelPri() {
		return m_relPri;
	}
	public void setRelPri(int m_relPri) {
		this.m_relPri = m_relPri;
	}
	public String getJobid() {
		return m_jobid;
	}
	public void setJobid(String m_jobid) {
		this.m_jobid = m_jobid;
	}
	public String getSubjobid() {
		return m_subjobid;
	}
	public void setSubjobid(String m_subjobid) {
		this.m_subjobid = m_subjobid;
	}
	public String getJobInfo() {
		return m_jobInfo;
	}
	public void setJobInfo(String m_jobInfo) {
		this.m_jobInfo = m_jobInfo;
	}

	@Override
	public Boolean runLocal() throws Exception {
		logger.debug("Reheat - runLocal for " + m_study + " jobinfo: '" + m_jobInfo + "'");
		// Both resources are closed in reverse order as soon as addActivity returns; a
		// ConnectorException is only logged, so the child task is still created, while other
		// exceptions leave runLocal.
		try(RegistrationDBConnector rdbc = RegistrationDBConnector.instance();
				StartStorescpReg.RefCounters refCounters = new StartStorescpReg.RefCounters(rdbc.nativeDB());) {
			try{
				TaskdFacade taskdFacade = (TaskdFacade)Connector.getInstance().get(TaskdFacade.Caller);
				taskdFacade.addActivity(m_study, ActiveStudyMgr.Activity.REHEATSTUDY);
			} catch (ConnectorException e) {
				Helper.ERRORLOG("ReheatStudy Taskd.addActivity failed " + e.toString());
			}
		}
		// For example study 1.2.3 with preserveCacheTime true, delete mode NONE, update mode false
		// and no session gives: cases.ReheatStudy -s "1.2.3" -p -d NONE. With a session, -U and
		// the user id follow unquoted.
		String cmd = "cases.ReheatStudy -s \"" + m_study + "\"" + (m_preserveCacheTime?" -p":"") + " -d " + m_deleteMode.name() + (m_updateMode?" -u":"")
				+ (this.session==null?"":" -U " + this.session.getUser().getUserId());
		IMScriptContext taskContext = new IMScriptContext(m_jobid);
		taskContext.setSubJobID(m_subjobid);
		taskContext.setJobInfo(m_jobInfo);
		taskContext.setRelativePriority(m_relPri);
		taskContext.createChildTask("REHEAT",cmd,TaskType.JavaClass,new TimeType(TimeType.TimeMode.normal),TaskCollapseType.Normal);
		return Boolean.TRUE;
	}
	
	@Override
	protected Boolean runRemote(IntraComGrpc.IntraComBlockingStub blockingStub) throws Exception {
		logger.debug("Reheat - runRemote for " + m_study + " jobinfo: '" + m_jobInfo + "'");
        // Null job fields are sent as empty strings because generated protobuf setters reject
        // null.
        ScriptContext context = ScriptContext.newBuilder().setRelativePriority(m_relPri)
        		  .setJobId(m_jobid==null?"":m_jobid)
        		  .setSubJobId(m_subjobid==null?"":m_subjobid)
        		  .setJobInfo(m_jobInfo==null?"":m_jobInfo)
        		  .build();
        ReheatRequest request = ReheatRequest.newBuilder().setStudy(m_study).setPreserveTimes(m_preserveCacheTime).setScriptContext(context)
				.setDeleteMode(m_deleteMode.name()).setUpdateMode(m_updateMode).build();
        ReheatResponse response = blockingStub.reheat(request);
        return response.getResult();
	}
}
