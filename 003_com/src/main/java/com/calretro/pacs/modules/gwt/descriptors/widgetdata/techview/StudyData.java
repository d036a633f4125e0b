/*
 * Serializable holder for one study: a StudyRecordRow, its SeriesData list, a non-image ObjectData
 * list, a StudyReport list and a total object count. The three lists start empty, so addSeries
 * works at once. Each list setter swaps in the caller's list reference, so later edits on either
 * side are shared. The count is stored as given and is not derived from the lists.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StudyData implements Serializable
{
	private static final long serialVersionUID = 1L;
	private StudyRecordRow studyRecordRow;
	private List<SeriesData> m_seriesData = new ArrayList<SeriesData>();
	private List<ObjectData> m_nonImages = new ArrayList<ObjectData>();
	private List<StudyReport> m_studyReports = new ArrayList<StudyReport>();
	/**
	 * Defaults to 0 until setTotalObjectCount is called.
	 */
	private int totalObjectCount;

	
	public List<SeriesData> getSeriesList()
	{
		return m_seriesData;
	}

	public void setSeriesList(List<SeriesData> series)
	{
		this.m_seriesData = series;
	}
	
	public void addSeries(SeriesData series)
	{
		this.m_seriesData.add(series);	
	}
	

	public List<StudyReport> getStudyReports()
	{
		return m_studyReports;
	}

	public void setStudyReports(List<StudyReport> m_studyReports)
	{
		this.m_studyReports = m_studyReports;
	}

	public void setNonImages(List<ObjectData> nonImageObjects)
	{
		this.m_nonImages = nonImageObjects;
	}
	
	public List<ObjectData> getNonImages()
	{
		return m_nonImages;
	}
	
	public int getTotalObjectCount() {
		return totalObjectCount;
	}

	public void setTotalObjectCount(int total) {
		this.totalObjectCount = total;
	}

	public StudyRecordRow getStudyRecordRow()
	{
		return studyRecordRow;
	}

	public void setStudyRecordRow(StudyRecordRow studyRecordRow)
	{
		this.studyRecordRow = studyRecordRow;
	}
	
}
