/*
 * Base for events tied to one study: adds the study identifier to the inherited parameter map and
 * restores type, date and study from such a map.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

import java.util.Date;
import java.util.Map;

public abstract class StudyEvent extends Event 
{
	private static final long serialVersionUID = 1L;

	static public final String PARAM_STUDY = "study";

	protected String m_study;

	public StudyEvent()
	{
	}
	
	protected StudyEvent(EventType type, String study)
	{
		super(type);
		m_study = study;
	}
	
	public String getStudy() { return m_study; }

	@Override
	public Map<String, String> getParams()
	{
		Map<String,String> ret = super.getParams();
		ret.put(PARAM_STUDY, m_study);
		return ret;
	}

	public boolean fromParams(Date date, Map<String, String> params)
	{
		try
		{
			// EventType.valueOf throws for a missing or unknown "Type" value, which the catch
			// turns into false; fields are assigned only after every check passes.
			EventType pType = EventType.valueOf(params.get("Type"));
			String pStudy = params.get(PARAM_STUDY);
			if(pType == null || pStudy == null || date == null)
				return false;
			
			type = pType;
			eventDate = date;
			m_study = pStudy;
			return true;
		}
		catch (Exception e)
		{
			
		}
		
		return false;
	}
	
}
