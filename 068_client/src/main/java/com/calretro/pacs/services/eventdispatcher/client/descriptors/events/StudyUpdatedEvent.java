/*
 * Describes a study-update event that also carries a mode, and converts it to and from a string
 * parameter map and a quoted command-line option. Each conversion runs the StudyEvent step first,
 * then handles the "mode" entry.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StudyUpdatedEvent extends StudyEvent 
{
	private static final long serialVersionUID = 1L;

	static public final String PARAM_MODE = "mode";
	
	static public enum Mode
	{
		PbR;
	};
	
	static public Set<String> ParameterNames = new HashSet<String>();
	static
	{
		ParameterNames.add(PARAM_STUDY);
		ParameterNames.add(PARAM_MODE);		
	}

	Mode m_mode;

	public StudyUpdatedEvent()
	{
	}
	
	public StudyUpdatedEvent(String study, StudyUpdatedEvent.Mode mode)
	{
		super(EventType.STUDY_UPDATE, study);
		m_mode = mode;	
	}

	@Override
	public boolean fromParams(Date date, Map<String, String> params)
	{
		if(!super.fromParams(date, params))
			return false;
				
		boolean ret = false;
		try
		{
			// Mode.valueOf throws on a missing or unknown name, so such input returns false
			// through the catch, leaving the study fields already set by the base call.
			Mode pMode = Mode.valueOf(params.get(PARAM_MODE));
			if(pMode != null)
			{
				m_mode = pMode;
				ret = true;				
			}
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
		ret.put(PARAM_MODE, String.valueOf(m_mode.toString()));
		return ret;
	}
	
	public Mode getMode() { return m_mode; }

	@Override
	public void appendCmdParams(StringBuilder cmd, String optionString)
	{
		super.appendCmdParams(cmd, optionString);
		cmd.append(" ").append(optionString).append(" \"");
		// With option "-m", the mode PbR is upper-cased and appends -m "UpdateMode:PBR" after the
		// base output.
		cmd.append("UpdateMode:").append(m_mode.name().toUpperCase()).append("\"");
	}
}
