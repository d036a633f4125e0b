/*
 * Carries one study's series, non-image objects, reports, row data and counts as a serializable
 * holder. The three lists start empty, and the setters replace them by reference.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StudyData implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<SeriesData> m_seriesData = new ArrayList<SeriesData>();
	private List<ObjectData> m_nonImages = new ArrayList<ObjectData>();
	private StudyRecordRow studyRecordRow;
	private List<StudyReport> m_studyReports = new ArrayList<StudyReport>();
	/**
	 * Stored as given; nothing here derives it from the sizes of the lists.
	 */
	private int totalObjectCount;
	private String studyKey;
	private String streamServerAddress;

	public StudyData() {
		
	}
	
	public List<SeriesData> getSeriesList() {
		return m_seriesData;
	}

	/**
	 * Replaces the list reference itself, so later addSeries calls and the caller's own changes
	 * both act on the same list.
	 */
	public void setSeriesList(List<SeriesData> series) {
		m_seriesData = series;
	}

	/**
	 * Appends to whichever list was set last, so it throws NullPointerException after
	 * setSeriesList(null).
	 */
	public void addSeries(SeriesData series) {
		m_seriesData.add(series);
	}

	public List<StudyReport> getStudyReports() {
		return m_studyReports;
	}

	public void setStudyReports(List<StudyReport> m_studyReports) {
		this.m_studyReports = m_studyReports;
	}

	public void setNonImages(List<ObjectData> nonImageObjects) {
		this.m_nonImages = nonImageObjects;
	}

	public List<ObjectData> getNonImages() {
		return m_nonImages;
	}

	public int getTotalObjectCount() {
		return totalObjectCount;
	}

	public void setTotalObjectCount(int total) {
		totalObjectCount = total;
	}

	public StudyRecordRow getStudyRecordRow() {
		return studyRecordRow;
	}

	public void setStudyRecordRow(StudyRecordRow studyRecordRow) {
		this.studyRecordRow = studyRecordRow;
	}

	public String getStudyKey() {
		return studyKey;
	}

	public void setStudyKey(String studyKey) {
		this.studyKey = studyKey;
	}

	public String getStreamServerAddress() {
		return streamServerAddress;
	}

	public void setStreamServerAddress(String streamServerAddress) {
		this.streamServerAddress = streamServerAddress;
	}
}
