package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Event used to signal that a study has been updated in the system.
 *
 */
public class StudyUpdatedEvent extends Event
{
	private static final long serialVersionUID = 1L;
	public static final String ParameterStudy = "study";
	public static final String ParameterMode = "mode";
	
	public enum Mode {
		PbR
	};
	
	/**
	 * A public, mutable static set of the keys getParams adds beyond the base keys. It must stay
	 * in step with the Parameter constants.
	 */
	public static Set<String> ParameterNames = new HashSet<String>();
	static {
		ParameterNames.add( ParameterStudy );
		ParameterNames.add( ParameterMode );
	}
	
	String m_study;
	Mode m_mode;
	
	public StudyUpdatedEvent( String study, Mode mode ) {
		
		super(EventType.STUDY_UPDATE);
		this.m_study = study;
		this.m_mode = mode;
	}
	
	/**
	 * For a study updated event, the parameters are will be:
	 *  { study: <study object>, mode: <Mode> } 
	 */
	public Map<String, Object> getParams() {
		
		Map<String, Object> ret = super.getParams();
		// Keys are the shared constants, so consumers can look the values up by name.
		ret.put( StudyUpdatedEvent.ParameterStudy, m_study );
		ret.put( StudyUpdatedEvent.ParameterMode, m_mode );
		return ret;
	}
	
	public String getStudy() {	
		return m_study;
	}
	
	public Mode getMode() {
		return m_mode;
	}
	
	/**
	 * Append the parameters describing the event to a string builder.
	 * Subclasses may override this, but the superclass version should be built
	 * upon since it includes type and eventDate.
	 * @param cmd - The StringBuilder to add parameters to.
	 * @param optionString - The option string to use when adding parameters.
	 */
	public void appendCmdParams( StringBuilder cmd, String optionString ) {
		// the superclass appends type and eventdate
		super.appendCmdParams(cmd, optionString);
		// m_mode must be non-null or name() throws. For example, PbR gives UpdateMode:PBR.
		cmd.append(" ").append(optionString).append(" \"");
		cmd.append("UpdateMode:").append(m_mode.name().toUpperCase()).append("\"");
	}
}
