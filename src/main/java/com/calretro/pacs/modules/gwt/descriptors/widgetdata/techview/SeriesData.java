/*
 * Serializable model of one series: UIDs, number, description, date, modality and its ObjectData
 * files. getValue lets table code read a field by a four-letter column code. The copy constructor
 * gives a new file list that still shares the ObjectData elements.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharediS;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SeriesData implements Serializable{

	private static final long serialVersionUID = 1L;
	private String m_seriesUID;
	private String m_seriesID;
	private String m_description;
	private String m_date;
	private String studyUID;
	List<ObjectData> m_files;
	private String m_moda;
	
	public SeriesData() {
		m_files = new ArrayList<ObjectData>();
	}
	
	/**
	 * Needs a source whose file list is non-null, because new ArrayList throws
	 * NullPointerException on null.
	 */
	public SeriesData(SeriesData seriesData) {
		m_date = seriesData.m_date;
		m_description = seriesData.m_description;
		m_files = new ArrayList<ObjectData>(seriesData.m_files);
		m_moda = seriesData.m_moda;
		m_seriesID = seriesData.m_seriesID;
		m_seriesUID = seriesData.m_seriesUID;
		studyUID = seriesData.studyUID;
	}
	
	/**
	 * Unknown codes fall through and return the empty string, while a known code whose field is
	 * unset returns null; for example, getValue("MODI") before setModality gives null. A null
	 * colId throws NullPointerException from the string switch.
	 */
	public String getValue(String colId) {
		String val = "";
		switch (colId) {
		case "SRUI": val = getSeriesUID(); break;
		case "SRNM": val = getSeriesID(); break;
		case "SRDS": val = getDescription(); break;
		case "SRDT": val = getDate(); break;
		case "MODI": val = getModality(); break;
		}
		return val;
	}
	
	public String getSeriesUID() {
		return m_seriesUID;
	}

	public void setSeriesUID(String uid) {
		this.m_seriesUID = uid;
	}

	public String getSeriesID() {
		return m_seriesID;
	}

	public void setSeriesID(String seriesID) {
		this.m_seriesID = seriesID;
	}

	/**
	 * Only non-null ids pass through EPTypeSharediS.displayText; null is stored as is.
	 */
	public void setSeriesIDForDisplay(String serID) 
	{
		if(serID != null)
		{
			serID = new EPTypeSharediS().displayText(serID);
		}
		this.m_seriesID = serID;
	}

	public String getDescription() {
		return m_description;
	}

	public void setDescription(String description) {
		this.m_description = description;
	}
	
	public List<ObjectData> getFiles() {
		return m_files;
	}
	
	public void addFile(ObjectData objData) {
		m_files.add(objData);
	}
	
	public void setFiles(List<ObjectData> files) {
		this.m_files = files;
	}
	
	/**
	 * Reports 0 rather than failing when setFiles or setImages stored null.
	 */
	public int getNumberOfFiles() {
		return m_files == null ? 0 : m_files.size();
	}

	public String getDate() {
		return m_date;
	}

	public void setDate(String dispSeriesDate) {
		this.m_date = dispSeriesDate;
	}

	public void setImages(List<ObjectData> data) {
		this.m_files = data;
	}
	
	public void setModality(String modality)
	{
		this.m_moda = modality;
	}
	
	public String getModality()
	{
		return this.m_moda;
	}

	public String getStudyUID() {
		return studyUID;
	}

	public void setStudyUID(String studyUID) {
		this.studyUID = studyUID;
	}
	
}
