/*
 * Carries the data for a merge dialog: study rows with their column headers, a keep-all-reports
 * flag and the chosen primary study as a string. The study list starts empty and grows through
 * addStudyRecord, while setStudyTable replaces it and later adds go into the new list.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.merge;

import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.StudyRecordRow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MergeWidgetData implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<StudyRecordRow> studyTable = new ArrayList<StudyRecordRow>();
	/**
	 * Null until setStudyHeaders is called; getStudyColids returns this same array.
	 */
	private String[] studyHeaders;
	private boolean keepAllReports;
	private String primaryStudy;

	public MergeWidgetData() {
		
	}
	
	public void addStudyRecord(StudyRecordRow record) {
		studyTable.add(record);
	}
	public String[] getStudyColids() {
		return studyHeaders;
	}
	public void setStudyHeaders(String[] studyColids) {
		studyHeaders = studyColids;
	}
	public List<StudyRecordRow> getStudyTable() {
		return studyTable;
	}
	public void setStudyTable(List<StudyRecordRow> table) {
		this.studyTable = table;
	}

	public boolean isKeepAllReports() {
		return keepAllReports;
	}

	public void setKeepAllReports(boolean keepAllReports) {
		this.keepAllReports = keepAllReports;
	}

	public String getPrimaryStudy() {
		return primaryStudy;
	}

	public void setPrimaryStudy(String primaryStudy) {
		this.primaryStudy = primaryStudy;
	}
}
