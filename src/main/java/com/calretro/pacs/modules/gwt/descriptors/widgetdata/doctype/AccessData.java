package com.calretro.pacs.modules.gwt.descriptors.widgetdata.doctype;

import java.io.Serializable;

/**
 * Information about how much access is granted for a user or group in terms of 
 * various system views, with an individual field for every system level.
 *
 */
public class AccessData implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	//name of the user or group
	private String m_id;
	
	/**
	 * Each flag defaults to false, so a new record grants no system view until a setter turns it
	 * on.
	 */
	private boolean m_accessSystemTech;
	private boolean m_accessSystemReport;
	private boolean m_accessSystemThumbnail;
	private boolean m_accessSystemPatient;
	private boolean m_accessSystemWebViewer;
	
	/**
	 * The accessor is spelled getid and setid rather than getId, so code that looks up bean
	 * properties by convention will not find an "id" property.
	 */
	public String getid() {
		return m_id;
	}
	public void setid(String id) {
		// Stored as given; null and duplicate names across records are not checked here.
		m_id = id;
	}
	public boolean isAccessSystemTech() {
		return m_accessSystemTech;
	}
	public void setAccessSystemTech(boolean m_accessSystemTech) {
		this.m_accessSystemTech = m_accessSystemTech;
	}
	public boolean isAccessSystemReport() {
		return m_accessSystemReport;
	}
	public void setAccessSystemReport(boolean m_accessSystemReport) {
		this.m_accessSystemReport = m_accessSystemReport;
	}
	public boolean isAccessSystemThumbnail() {
		return m_accessSystemThumbnail;
	}
	public void setAccessSystemThumbnail(boolean m_accessSystemThumbnail) {
		this.m_accessSystemThumbnail = m_accessSystemThumbnail;
	}
	public boolean isAccessSystemPatient() {
		return m_accessSystemPatient;
	}
	public void setAccessSystemPatient(boolean m_accessSystemPatient) {
		this.m_accessSystemPatient = m_accessSystemPatient;
	}
	public boolean isAccessSystemWebViewer() {
		return m_accessSystemWebViewer;
	}
	public void setAccessSystemWebViewer(boolean m_accessSystemWebViewer) {
		this.m_accessSystemWebViewer = m_accessSystemWebViewer;
	}
	
}
