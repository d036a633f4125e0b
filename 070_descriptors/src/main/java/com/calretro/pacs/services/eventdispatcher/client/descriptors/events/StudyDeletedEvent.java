/*
 * Describes the deletion of a study, adding the delete mode, a keep-reports flag, the patient ID
 * and the accession number to what the study event base carries. These fields travel three ways:
 * getParams writes them into a string map, fromParams reads them back from such a map, and
 * appendCmdParams renders them as quoted options on a command line. ParameterNames lists the map
 * keys this event uses.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.modules.gwt.descriptors.devices.ws.DeleteMode;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StudyDeletedEvent extends StudyEvent{

	private static final long serialVersionUID = 1L;

	public static final String PARAM_MODE="mode";
	public static final String PARAM_KEEP_REPORTS="keepReports";
	public static final String PARAM_ACCNO="accno";
	public static final String PARAM_PATIENTID="patientID";
	/**
	 * A static mutable set, filled once by the initializer below; besides this class's own keys it
	 * includes "study".
	 */
	public static Set<String> ParameterNames = new HashSet<>();
	
	static{
		ParameterNames.add("study");
		ParameterNames.add(PARAM_MODE);
		ParameterNames.add(PARAM_KEEP_REPORTS);
		ParameterNames.add(PARAM_ACCNO);
		ParameterNames.add(PARAM_PATIENTID);
	}
	
	DeleteMode mode;
	boolean keepReports;
	String patientID;
	String accno;
	
	public StudyDeletedEvent(){}
	
	public StudyDeletedEvent(
			String study, 
			DeleteMode mode,
			boolean keepReports) {
		super(EventType.STUDY_DELETED,study);
		this.mode=mode;
		this.keepReports=keepReports;
	}
	
	@Override
	public boolean fromParams(Date timeStamp, Map<String, String> params) {
		//Call super 
		if(!super.fromParams(timeStamp, params)){
			return false;
		}
		
		boolean ret = false;
		try {
			// A missing key gives false, since parseBoolean treats null as false. The three plain
			// fields are assigned before the mode is parsed, so they keep their new values even
			// when parsing then fails.
			keepReports = Boolean.parseBoolean(params.get(PARAM_KEEP_REPORTS));
			// A missing or unrecognised mode makes valueOf throw; the empty catch below swallows
			// it, and the method returns false with mode unchanged.
			DeleteMode pMode = DeleteMode.valueOf(params.get(PARAM_MODE));
			patientID = params.get(PARAM_PATIENTID);
			accno = params.get(PARAM_ACCNO);
            if (pMode != null) {
            	mode = pMode;
                ret = true;
            }
        } catch (Exception e) {
        }
		
		return ret;
	}
	
	public void setPatientID(String patientID) {
		this.patientID = patientID;
	}
	
	public void setAccno(String accno) {
		this.accno = accno;
	}
	
	@Override
	public Map<String, String> getParams() {
		Map<String,String> ret = super.getParams();
		ret.put(PARAM_MODE, mode.toString());
		ret.put(PARAM_KEEP_REPORTS, Boolean.toString(keepReports));
		ret.put(PARAM_ACCNO, accno);
		ret.put(PARAM_PATIENTID, patientID);
		return ret;
	}
	
	public DeleteMode getDeleteMode() {
		return mode;
	}
	
	public boolean isKeepReports() {
		return keepReports;
	}
	

	@Override
	public void appendCmdParams(StringBuilder cmd, String optionString) {
		super.appendCmdParams(cmd, optionString);
		cmd.append(" ").append(optionString).append(" \"");
		cmd.append("Mode:").append(mode.name().toUpperCase()).append("\"");
		cmd.append(" ").append(optionString).append(" \"");
		cmd.append("PatientID:").append(patientID).append("\"");
		cmd.append(" ").append(optionString).append(" \"");
		cmd.append("Accno:").append(accno).append("\"");
		// KeepReports is written only when true, so the option always reads "KeepReports:TRUE" and
		// its absence means false. A null patient ID or accession number is appended as the text
		// null.
		if (keepReports) {
			cmd.append(" ").append(optionString).append(" \"");
			cmd.append("KeepReports:").append(Boolean.toString(keepReports).toUpperCase()).append("\"");
		}
	}

}
