/*
 * Describes an acquisition on a study with an AcquisitionType mode and an optional DerivationType.
 * Both enums are stored in the map with toString and read back with valueOf. On the command line
 * they appear as upper-cased names.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.modules.gwt.descriptors.devices.ws.AcquisitionType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.DerivationType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StudyAcquisitionEvent extends StudyEvent
{

	private static final long serialVersionUID = 1L;

	static final String PARAM_MODE = "mode";
	
	static final String PARAM_DERIVATION = "derivation";
	
	/**
	 * Public, mutable set holding "study" and the mode key, filled once when the class loads.
	 */
	public static Set<String> ParameterNames = new HashSet<String>();
	
	static {
		ParameterNames.add("study");
		ParameterNames.add(PARAM_MODE);
	}

	AcquisitionType m_mode;
	
	DerivationType m_derivation;
	
	/**
	 * Default constructor for serialization
	 */
	public StudyAcquisitionEvent() {}
	
	public StudyAcquisitionEvent(String study, AcquisitionType mode, DerivationType derivation) {
		super(EventType.STUDY_ACQUISITION, study);
		this.m_mode = mode;
		this.m_derivation = derivation;
	}
	
	@Override
	public boolean fromParams(Date date, Map<String, String> params) {
		if (!super.fromParams(date, params))
			return false;
		boolean ret = false;
		try
		{
			// A missing or unknown mode makes valueOf throw, so the method returns false and
			// m_mode keeps its value.
			AcquisitionType pMode = AcquisitionType.valueOf(params.get(PARAM_MODE));
			if (pMode != null) {
				m_mode = pMode;
				ret = true;
				// Read after ret is set, so a missing or unknown derivation still returns true and
				// leaves m_derivation unchanged.
				m_derivation = DerivationType.valueOf(params.get(PARAM_DERIVATION));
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
		// m_mode must be set here: after the default constructor it stays null until fromParams
		// succeeds, and toString would then throw.
		ret.put(PARAM_MODE, m_mode.toString());
		if (m_derivation != null) {
			ret.put(PARAM_DERIVATION, m_derivation.toString());
		}
		
		return ret;
	}

	public AcquisitionType getMode() {
		return m_mode;
	}
	
	public DerivationType getDerivation() {
		return m_derivation;
	}
	
	@Override
	public void appendCmdParams(StringBuilder cmd, String optionString) {
		super.appendCmdParams(cmd, optionString);
		
		cmd.append(" ").append(optionString).append(" \"");
		cmd.append("AcquisitionMode:").append(m_mode.name().toUpperCase()).append("\"");
		
		if (m_derivation != null) {
			cmd.append(" ").append(optionString).append(" \"");
			cmd.append("Derivation:").append(m_derivation.name().toUpperCase()).append("\"");
		}
	}
}
