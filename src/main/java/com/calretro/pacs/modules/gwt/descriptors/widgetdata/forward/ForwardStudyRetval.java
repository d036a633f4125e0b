/*
 * Serializable return value pairing a message text with a list of job IDs and a boolean cwl flag;
 * values come from the constructor or setters and are returned as stored.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.forward;

import java.io.Serializable;
import java.util.List;

public class ForwardStudyRetval implements Serializable {
	
	private static final long serialVersionUID = 962317395121132220L;
	
	private String m_message;
	private List<String> m_jobIDs;
	private boolean m_isCwl;

	/**
	 * Package-private; leaves message and job IDs null and the flag false.
	 */
	ForwardStudyRetval() {}

	public ForwardStudyRetval(String mes, List<String> jobIDs, boolean isCwl) {
		m_message = mes;
		m_jobIDs = jobIDs;
		m_isCwl = isCwl;
	}

	public String getMessage() {
		return m_message;
	}

	public void setMessage(String message) {
		this.m_message = message;
	}

	public List<String> getJobIDs() {
		return m_jobIDs;
	}

	public void setJobIDs(List<String> jobIDs) {
		this.m_jobIDs = jobIDs;
	}

	public boolean isCwl() {
		return m_isCwl;
	}

	public void setCwl(boolean isCwl) {
		this.m_isCwl = isCwl;
	}
	
}
