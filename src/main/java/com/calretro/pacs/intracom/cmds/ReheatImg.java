/*
 * Creates a child task with priority type REHEAT that runs cases.ReheatImage for one object of a
 * study, picked by object, tag and frame. runLocal first records a REHEATIMAGE activity with the
 * TaskdFacade while a RegistrationDBConnector instance and a StartStorescpReg.RefCounters are
 * open, then creates the task; runRemote copies the same fields into a ReheatImageRequest. Job
 * fields start null and are only set through the setters, since the constructor leaves them out.
 */
package com.calretro.pacs.intracom.cmds;

import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.intracom.frmw.ICCommand;
import com.calretro.pacs.intracom.generated.IntraComGrpc;
import com.calretro.pacs.intracom.generated.ReheatImageRequest;
import com.calretro.pacs.intracom.generated.ReheatImageResponse;
import com.calretro.pacs.intracom.generated.ScriptContext;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.store.ActiveStudyMgr;
import com.calretro.pacs.store.RegistrationDBConnector;

import mellevex.taskd.IMScriptContext;
import mellevex.util.Helper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReheatImg extends ICCommand<Boolean> {
	static Logger logger = LogManager.getLogger(ReheatImg.class);
	

	String m_study;
	String m_object;
	String m_tag;
	int m_frame;
	boolean m_preserveCacheTime;
	boolean m_coldMode;
	int m_relPri;
	/**
	 * Passed as -U locally and as the executor user id remotely.
	 */
	String m_executorUserId;

	String m_modality;
	String m_patientName;
	String m_jobid;
	String m_subjobid;
	String m_jobInfo;
	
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
	/**
	 * No session is taken, and unlike Reheat no job info is built, so m_jobInfo stays null until
	 * setJobInfo.
	 */
	public ReheatImg(String study, String object,String tag,int frame, boolean preserveCacheTime,boolean coldMode,
			int relPri, String executorUserId, String modality, String patientName) {
		m_study = study;
		m_object = object;
		m_tag = tag;
		m_frame = frame;
		m_preserveCacheTime = preserveCacheTime;
		m_coldMode = coldMode;
		m_relPri = relPri;
		m_executorUserId = executorUserId;
		m_modality = modality;
		m_patientName = patientName;
	}


	@Override
	public Boolean runLocal() throws Exception {
		logger.debug("runLocal for " + m_study + " " + m_object + " jobinfo: '" + m_jobInfo + "'");
		// A ConnectorException from the activity call is only logged; the resources close before
		// the task is created.
		try(RegistrationDBConnector rdbc = RegistrationDBConnector.instance();
				StartStorescpReg.RefCounters refCounters = new StartStorescpReg.RefCounters(rdbc.nativeDB());) {
			try{
				TaskdFacade taskdFacade = (TaskdFacade)Connector.getInstance().get(TaskdFacade.Caller);
				taskdFacade.addActivity(m_study, ActiveStudyMgr.Activity.REHEATIMAGE);
			} catch (ConnectorException e) {
				Helper.ERRORLOG("ReheatImage Taskd.addActivity failed " + e.toString());
			}
		}
		// Every string value is quoted, and a null one becomes the text null through
		// concatenation. For example study S, object O, tag T, user u, modality CT, patient P,
		// frame 2, cold mode on and no preserve flag give: cases.ReheatImage -s "S" -f "O" -t "T"
		// -U "u" -m "CT" -n "P" -c -i 2.
		String cmd = "cases.ReheatImage -s \"" + m_study + "\" -f \"" + m_object + "\" -t \"" + m_tag + "\"" 
		             + (m_preserveCacheTime?" -p":"")
		             + " -U \"" + m_executorUserId + "\""
		             + " -m \"" + m_modality + "\""
		             + " -n \"" + m_patientName+ "\""
		             + (m_coldMode?" -c":"")
		             + " -i " + m_frame;
		IMScriptContext taskContext = new IMScriptContext(m_jobid);
		taskContext.setSubJobID(m_subjobid);
		taskContext.setJobInfo(m_jobInfo);
		taskContext.setRelativePriority(m_relPri);
		taskContext.createChildTask("REHEAT",cmd,TaskType.JavaClass,new TimeType(TimeType.TimeMode.normal),TaskCollapseType.Normal);
		return Boolean.TRUE;
	}
	
	@Override
	protected Boolean runRemote(IntraComGrpc.IntraComBlockingStub blockingStub) throws Exception {
		logger.debug("runRemote for " + m_study + " " + m_object + " jobinfo: '" + m_jobInfo + "'");
        // Only the job fields are guarded against null; they are sent as empty strings because
        // generated protobuf setters reject null.
        ScriptContext context = ScriptContext.newBuilder().setRelativePriority(m_relPri)
      		  .setJobId(m_jobid==null?"":m_jobid)
      		  .setSubJobId(m_subjobid==null?"":m_subjobid)
      		  .setJobInfo(m_jobInfo==null?"":m_jobInfo)
      		  .build();
        ReheatImageRequest request = ReheatImageRequest.newBuilder()
        		.setStudy(m_study)
        		.setObject(m_object)
        		.setTag(m_tag)
        		.setFrame(m_frame)
				.setPreserveTimes(m_preserveCacheTime)
				.setColdMode(m_coldMode)
				.setScriptContext(context)
				.setExecutorUserId(m_executorUserId)
				.setModality(m_modality)
				.setPatientName(m_patientName)
        		.build();
        ReheatImageResponse response = blockingStub.reheatImage(request);
        // Returns the remote result flag as is.
        return response.getResult();
	}
}
