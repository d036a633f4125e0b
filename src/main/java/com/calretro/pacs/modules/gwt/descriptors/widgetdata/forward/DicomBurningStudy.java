/*
 * Serializable record of a study's UID, patient name and accno, set once by the public constructor
 * with no setters afterwards.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.forward;

import java.io.Serializable;

public class DicomBurningStudy  implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final String[] HEADER_COLID_ARRAY = {"PANM", "ACCN"};
	
	private String studyUID;
	private String patientName;
	private String accno;
	
	/**
	 * Leaves all three fields null; only subclasses and same-package code can call it.
	 */
	protected DicomBurningStudy() {}

	public DicomBurningStudy(String studyUID, String patientName, String accno) {
		super();
		this.studyUID = studyUID;
		this.patientName = patientName;
		this.accno = accno;
	}

	public String getStudyUID() {
		return studyUID;
	}

	public String getPatientName() {
		return patientName;
	}

	public String getAccno() {
		return accno;
	}

}
