/*
 * Describes a correction made to a study, identified by a CorrectionType mode. It converts to and
 * from a string map under the mode key and to one quoted command-line option.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.modules.gwt.descriptors.devices.ws.CorrectionType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StudyCorrectedEvent extends StudyEvent {

	private static final long serialVersionUID = 1L;

	public static final String PARAM_MODE = "mode";
	
	/**
	 * Public, mutable set of the keys this event reads, "study" and the mode key, filled once at
	 * class load.
	 */
	public static Set<String> ParameterNames = new HashSet<String>();
	
	static {
		ParameterNames.add("study");
		ParameterNames.add(PARAM_MODE);
	}

	CorrectionType m_mode;
	
	/**
	 * Default constructor for serialization
	 */
	public StudyCorrectedEvent() {}
	
	public StudyCorrectedEvent(String study, CorrectionType mode) {
		super(EventType.STUDY_CORRECTED, study);
		this.m_mode = mode;
	}
	
	@Override
	public boolean fromParams(Date date, Map<String, String> params) {
		if (!super.fromParams(date, params))
			return false;
		boolean ret = false;
		try
		{
			// valueOf throws on a null or unknown name, leaving m_mode unchanged and the result
			// false.
			CorrectionType pMode = CorrectionType.valueOf(params.get(PARAM_MODE));
			if (pMode != null) {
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
	public Map<String, String> getParams() {
		Map<String, String> ret = super.getParams();
		// Throws if m_mode is still null, as after the default constructor.
		ret.put(PARAM_MODE, m_mode.toString());
		return ret;
	}

	public CorrectionType getMode() {
		return m_mode;
	}
	
	/* (non-Javadoc)
	 * @see com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyEvent#appendCmdParams(java.lang.StringBuilder, java.lang.String)
	 */
	@Override
	public void appendCmdParams(StringBuilder cmd, String optionString) {
		super.appendCmdParams(cmd, optionString);
		
		cmd.append(" ").append(optionString).append(" \"");
		// Uses name(), the declared constant name, so this option does not depend on toString as
		// the map value does.
		cmd.append("CorrectionMode:").append(m_mode.name().toUpperCase()).append("\"");
	}
}
