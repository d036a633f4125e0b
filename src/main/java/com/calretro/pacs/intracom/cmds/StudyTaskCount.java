/*
 * Counts live tasks for a set of studies. It either calls the task service in this process through
 * the connector or sends the study list and optional task filter to another host over the IntraCom
 * blocking stub. A filter set with setFilter is used only if it is set before the command runs.
 */
package com.calretro.pacs.intracom.cmds;

import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.intracom.frmw.ICCommand;
import com.calretro.pacs.intracom.generated.IntraComGrpc;
import com.calretro.pacs.intracom.generated.LiveTasksByStudiesRequest;
import com.calretro.pacs.intracom.generated.LiveTasksByStudiesResponse;

import mellevex.util.Helper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StudyTaskCount extends ICCommand<Map<String, Integer>>
{
	static Logger logger = LogManager.getLogger(StudyTaskCount.class);
	
	private List<String> m_studies;
	private List<String> m_filter;
	
	public StudyTaskCount(String ... study)
	{
		// Arrays.asList gives a fixed-size list backed by the varargs array, and calling with no
		// arguments gives an empty study list.
		m_studies = Arrays.asList(study);
	}
	
	public void setFilter(List<String> filter)
	{
		m_filter = filter;
	}

	@Override
	public Map<String, Integer> runLocal() throws Exception
	{
		logger.debug("runLocal for " + Helper.toString(m_studies));
		
		TaskdFacade taskdFacade = Connector.getInstance().get(TaskdFacade.Caller);
		return taskdFacade.liveTasksByStudies(m_studies, m_filter);
	}

	@Override
	protected Map<String, Integer> runRemote(IntraComGrpc.IntraComBlockingStub blockingStub) throws Exception
	{
		logger.debug("runRemote for " + Helper.toString(m_studies) + ", " + m_filter);
		
		LiveTasksByStudiesRequest.Builder requestBuilder = LiveTasksByStudiesRequest.newBuilder()
							.addAllStudyUID(m_studies);
		// With no filter the request carries no task filters, while runLocal passes null to the
		// facade in the same case.
		if(m_filter != null)
			requestBuilder.addAllTaskFilter(m_filter);
	
		LiveTasksByStudiesRequest request = requestBuilder.build();
		LiveTasksByStudiesResponse response = blockingStub.liveTasksByStudies(request);
		return response.getNumTasksMap();
	}
}
