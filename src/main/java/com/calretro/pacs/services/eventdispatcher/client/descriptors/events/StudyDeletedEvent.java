/*
 * Carries a study-deleted event as a string map, together with the delete mode, report handling,
 * an optional derivation, the patient ID and the accession number. Constructors and setters fill
 * these fields. getParams adds them to the superclass map, and fromParams reads them back once the
 * superclass has accepted the date and map. appendCmdParams turns the mode and report flag into
 * quoted command-line options. ParameterNames lists every key, including "study".
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.modules.gwt.descriptors.devices.ws.DerivationType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.DeleteMode;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Defines an event meaning a study was delete. The delete mode is part of the information.
 *
 */
public class StudyDeletedEvent extends StudyEvent  
{
	private static final long serialVersionUID = 1L;

	public static final String PARAM_MODE = "mode";
	
	public static final String PARAM_KEEP_REPORTS = "keepReports";

	public static final String PARAM_ACCNO = "accno";

	public static final String PARAM_PATIENTID = "patientID";

	public static final String PARAM_DERIVATION = "derivation";
	
	/**
	 * Static, mutable set shared by all instances, listing the parameter names.
	 */
	public static Set<String> ParameterNames = new HashSet<String>();
	
	static {
		ParameterNames.add("study");
		ParameterNames.add(PARAM_MODE);
		ParameterNames.add(PARAM_KEEP_REPORTS);
		ParameterNames.add(PARAM_ACCNO);
		ParameterNames.add(PARAM_PATIENTID);
		ParameterNames.add(PARAM_DERIVATION);
	}

	DeleteMode mode;
	
	boolean keepReports;

	/** Set when the study was deleted because it was split or merged into another. */
	DerivationType derivation;

	String patientID;

	String accno;
	
	/**
	 * Default constructor for serialization
	 */
	public StudyDeletedEvent() {}
	
	/**
	 * Creates the event for the given study, delete mode and report handling.
	 */
	public StudyDeletedEvent(String study, DeleteMode mode, boolean keepReports) {
		super(EventType.STUDY_DELETED, study);
		this.mode = mode;
		this.keepReports = keepReports;
	}

	public StudyDeletedEvent(String study, DeleteMode mode, boolean keepReports, DerivationType derivation) {
		this(study, mode, keepReports);
		this.derivation = derivation;
	}

	public void setPatientID(String patientID) {
		this.patientID = patientID;
	}

	public void setAccno(String accno) {
		this.accno = accno;
	}

	public DerivationType getDerivation() {
		return derivation;
	}
	
	@Override
	public boolean fromParams(Date date, Map<String, String> params) {
		// If the superclass rejects the input, none of this class's fields are changed.
		if (!super.fromParams(date, params))
			return false;
		boolean ret = false;
		try
		{
			// parseBoolean gives false for a missing key or any value other than "true", so a
			// missing flag means reports are not kept.
			keepReports = Boolean.parseBoolean(params.get(PARAM_KEEP_REPORTS));
			// valueOf throws for a missing or unknown mode name, and the empty catch then returns
			// false. Fields that come later keep their earlier values.
			DeleteMode pMode = DeleteMode.valueOf(params.get(PARAM_MODE));
			if (pMode != null) {
				mode = pMode;
				ret = true;
			}
			patientID = params.get(PARAM_PATIENTID);
			accno = params.get(PARAM_ACCNO);
			// Derivation is optional. If its name is unknown, valueOf throws after ret is already
			// true, so the call still succeeds and derivation keeps its earlier value.
			if (params.get(PARAM_DERIVATION) != null) {
				derivation = DerivationType.valueOf(params.get(PARAM_DERIVATION));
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
		// Requires mode to be set, as it is by either argument constructor.
		ret.put(PARAM_MODE, mode.toString());
		ret.put(PARAM_KEEP_REPORTS, Boolean.toString(keepReports));
		// accno and patientID are put into the map even when they are null.
		ret.put(PARAM_ACCNO, accno);
		ret.put(PARAM_PATIENTID, patientID);
		if (derivation != null) {
			ret.put(PARAM_DERIVATION, derivation.toString());
		}
		return ret;
	}

	public DeleteMode getDeleteMode() {
		return mode;
	}
	
	public boolean isKeepReports() {
		return keepReports;
	}
	
	/* (non-Javadoc)
	 * @see com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyEvent#appendCmdParams(java.lang.StringBuilder, java.lang.String)
	 */
	@Override
	public void appendCmdParams(StringBuilder cmd, String optionString) {
		super.appendCmdParams(cmd, optionString);
		
		// With option string "-p", this appends -p "Mode:" followed by the upper-cased mode name,
		// with the closing quote.
		cmd.append(" ").append(optionString).append(" \"");
		cmd.append("Mode:").append(mode.name().toUpperCase()).append("\"");
		
		// The option is written only when the flag is true, giving -p "KeepReports:TRUE", so a
		// missing option stands for false.
		if (keepReports) {
			cmd.append(" ").append(optionString).append(" \"");
			cmd.append("KeepReports:").append(Boolean.toString(keepReports).toUpperCase()).append("\"");
		}
	}
}
