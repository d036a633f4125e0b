package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Event used to signal a status change on the study.
 *
 */
public class StudyStatusEvent extends Event
{
	private static final long serialVersionUID = 1L;
	public static final String ParameterStudy = "study";
	public static final String ParameterStatus = "status";
		
	/**
	 * A public, mutable static set of the keys getParams adds beyond the base keys. It must stay
	 * in step with the Parameter constants.
	 */
	public static Set<String> ParameterNames = new HashSet<String>();
	static {
		ParameterNames.add( ParameterStudy );
		ParameterNames.add( ParameterStatus );
	}
	
	String m_study;
	int m_status;
	
	public StudyStatusEvent( String study, int status ) {
		
		super(EventType.STUDY_STATUS);
		this.m_study = study;
		this.m_status = status;
	}
	
	/**
	 * For a study status event, the parameters are will be:
	 *  { study: <study object>, status: <Status> } 
	 */
	public Map<String, Object> getParams() {
		
		Map<String, Object> ret = super.getParams();
		ret.put( StudyStatusEvent.ParameterStudy, m_study );
		// The status is boxed to an Integer in the map.
		ret.put( StudyStatusEvent.ParameterStatus, m_status );
		return ret;
	}
	
	public String getStudy() {	
		return m_study;
	}
	
	public int getStatus() {
		return m_status;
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
		// The status int is written as its decimal value, e.g. 3 gives NewStatus:3. Negative
		// values keep their sign.
		cmd.append(" ").append(optionString).append(" \"");
		cmd.append("NewStatus:").append(m_status).append("\"");
	}
}
