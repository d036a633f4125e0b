/*
 * Describes a study-status event with an integer status, writing it into the study parameter map
 * as text, reading it back after the StudyEvent fields, and appending it as a quoted command
 * option.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StudyStatusEvent extends StudyEvent 
{
	private static final long serialVersionUID = 1L;

	static public final String PARAM_STATUS = "status";
	
	static public Set<String> ParameterNames = new HashSet<String>();
	static
	{
		ParameterNames.add(PARAM_STUDY);
		ParameterNames.add(PARAM_STATUS);		
	}

	/**
	 * Stays 0 after the no-argument constructor until fromParams succeeds.
	 */
	int m_status;

	public StudyStatusEvent()
	{
	}
	
	public StudyStatusEvent(String study, int status)
	{
		super(EventType.STUDY_STATUS, study);
		m_status = status;	
	}

	@Override
	public boolean fromParams(Date date, Map<String, String> params)
	{
		if(!super.fromParams(date, params))
			return false;
				
		boolean ret = false;
		try
		{
			// Integer.valueOf throws NumberFormatException for null or non-numeric text such as
			// "abc", giving false; "42" sets 42.
			m_status = Integer.valueOf(params.get(PARAM_STATUS));
			ret = true;
		}
		catch (Exception e)
		{
			
		}
		
		return ret;
	}

	@Override
	public Map<String, String> getParams()
	{
		Map<String,String> ret = super.getParams();
		ret.put(PARAM_STATUS, String.valueOf(m_status));
		return ret;
	}
	
	public int getStatus() { return m_status; }

	@Override
	public void appendCmdParams(StringBuilder cmd, String optionString)
	{
		super.appendCmdParams(cmd, optionString);
		cmd.append(" ").append(optionString).append(" \"");
		// With option "-s" and status 3, this appends -s "NewStatus:3" after the base output.
		cmd.append("NewStatus:").append(m_status).append("\"");
	}
}
