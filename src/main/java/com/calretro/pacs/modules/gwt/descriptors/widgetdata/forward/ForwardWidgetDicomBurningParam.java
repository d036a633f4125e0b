/*
 * Holds the header list and the studies of a burning request, keeping the studies keyed by study
 * UID in a LinkedHashMap so that iteration follows the order of first insertion.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.forward;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ForwardWidgetDicomBurningParam implements Serializable {

	/** The UID. */
	private static final long serialVersionUID = 1L;
	
	/** The study table header */
	private List<String> studyTableHeader;
	
	/** The dicom burning studies */
	private Map<String, DicomBurningStudy> dicomBurningStudies;
	
	public ForwardWidgetDicomBurningParam() {
		studyTableHeader = new ArrayList<String>();
		dicomBurningStudies = new LinkedHashMap<String, DicomBurningStudy>();
	}
	
	public void addHeader(String header) {
		studyTableHeader.add(header);
	}
	
	/**
	 * Keyed by getStudyUID: a second study with the same UID replaces the earlier value but keeps
	 * its original position, and a null study throws NullPointerException.
	 */
	public void addStudy(DicomBurningStudy study) {
		dicomBurningStudies.put(study.getStudyUID(), study);
	}
	
	public List<String> getStudyTableHeader() {
		return studyTableHeader;
	}

	/**
	 * Gets the dicom burning studies.
	 *
	 * @return the dicom burning studies
	 */
	public Map<String, DicomBurningStudy> getDicomBurningStudies() {
		return dicomBurningStudies;
	}
}
