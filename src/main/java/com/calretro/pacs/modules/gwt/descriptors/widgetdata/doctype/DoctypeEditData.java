/*
 * Carries one doctype's editable settings together with the choices a form can offer for them.
 * Plain fields hold the current values. String arrays, each paired with an Editable flag, hold the
 * allowed alternatives for modality, study date and target hub. The AccessStaticData objects list
 * the group and user names that can be granted access, while the AccessData arrays hold one entry
 * per group or user already granted, each with its own per-system flags. Every accessor stores or
 * returns the reference as given, with no copying or checking, so the caller and this object share
 * the same arrays.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.doctype;

import java.io.Serializable;

/** The class for editing doctypes.
 * Includes lists of currently allowed values.
 * Includes access information about groups and users.
 *
 */

public class DoctypeEditData implements Serializable {
	
	/**
	 * Kept at 1L; changing it makes instances serialized before the change unreadable through Java
	 * serialization.
	 */
	private static final long serialVersionUID = 1L;
	
	//behaviour possible values
	private String[] m_behavValues;
	
	//ordinary data
	private String m_userDoctypeID;
	private String m_name;
	private String m_behaviour;
	/**
	 * Primitive, so it reads 0 until setSeriesStart is called.
	 */
	private int m_seriesStart;
	private boolean m_defaultWLScan;
	private boolean m_defaultWLUpload;
	/**
	 * These five flags sit on this object itself, separate from the same-named flags carried by
	 * each AccessData entry in the group and user arrays.
	 */
	private boolean m_accessSystemTech;
	private boolean m_accessSystemReport;
	private boolean m_accessSystemThumbnail;
	private boolean m_accessSystemPatient;
	private boolean m_accessSystemWebViewer;
	/**
	 * Each Editable flag goes with a values array and a current value, for example
	 * m_modalityEditable, m_modalityValues and m_modality; the class enforces no link between the
	 * three.
	 */
	private boolean m_modalityEditable;
	private String[] m_modalityValues;
	private String m_modality;
	private boolean m_studyDateEditable;
	private String[] m_studyDateValues;
	private String m_studyDate;
	private boolean m_targetHUBEditable;
	private String[] m_targetHUBValues;
	private String m_targetHUB;
	
	//allowed static values
	private AccessStaticData m_groupAccessStaticData;
	private AccessStaticData m_userAccessStaticData;
	
	//list of already included values
	private AccessData[] m_groupAccessData;
	private AccessData[] m_userAccessData;
	
	
    /**
     * Returns the stored array itself, so writing to an element changes this object's data.
     */
    public String[] getBehavValues() {
		return m_behavValues;
	}
	public void setBehavValues(String[] m_behavValues) {
		this.m_behavValues = m_behavValues;
	}
	public String getUserDoctypeID() {
		return m_userDoctypeID;
	}
	/**
	 * The parameter is named m_doctypeID but is stored in m_userDoctypeID.
	 */
	public void setUserDoctypeID(String m_doctypeID) {
		this.m_userDoctypeID = m_doctypeID;
	}
	
	public String getName() {
		return m_name;
	}
	public void setName(String m_name) {
		this.m_name = m_name;
	}
	public String getBehaviour() {
		return m_behaviour;
	}
	public void setBehaviour(String m_behaviour) {
		this.m_behaviour = m_behaviour;
	}
	public int getSeriesStart() {
		return m_seriesStart;
	}
	
	public void setSeriesStart(int seriesStart) {
		this.m_seriesStart = seriesStart;
	}
	
	public boolean isDefaultWLScan() {
		return m_defaultWLScan;
	}
	public void setDefaultWLScan(boolean m_defaultWLScan) {
		this.m_defaultWLScan = m_defaultWLScan;
	}
	public boolean isDefaultWLUpload() {
		return m_defaultWLUpload;
	}
	public void setDefaultWLUpload(boolean m_defaultWLUpload) {
		this.m_defaultWLUpload = m_defaultWLUpload;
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
	public boolean isModalityEditable() {
		return m_modalityEditable;
	}
	public void setModalityEditable(boolean m_modalityEditable) {
		this.m_modalityEditable = m_modalityEditable;
	}
	public String[] getModalityValues() {
		return m_modalityValues;
	}
	public void setModalityValues(String[] m_modalityValues) {
		this.m_modalityValues = m_modalityValues;
	}
	
	public boolean isStudyDateEditable() {
		return m_studyDateEditable;
	}
	public void setStudyDateEditable(boolean m_studyDateEditable) {
		this.m_studyDateEditable = m_studyDateEditable;
	}
	public String[] getStudyDateValues() {
		return m_studyDateValues;
	}
	public void setStudyDateValues(String[] m_studyDateValues) {
		this.m_studyDateValues = m_studyDateValues;
	}
	public String getModality() {
		return m_modality;
	}
	public void setModality(String m_modality) {
		this.m_modality = m_modality;
	}
	public String getStudyDate() {
		return m_studyDate;
	}
	public void setStudyDate(String m_studyDate) {
		this.m_studyDate = m_studyDate;
	}
		
	
	
	public boolean isTargetHUBEditable() {
		return m_targetHUBEditable;
	}
	public void setTargetHUBEditable(boolean targetHUBEditable) {
		this.m_targetHUBEditable = targetHUBEditable;
	}
	public String[] getTargetHUBValues() {
		return m_targetHUBValues;
	}
	public void setTargetHUBValues(String[] m_targetHUBValues) {
		this.m_targetHUBValues = m_targetHUBValues;
	}
	public String getTargetHUB() {
		return m_targetHUB;
	}
	public void setTargetHUB(String m_targetHUB) {
		this.m_targetHUB = m_targetHUB;
	}
	/**
	 * The live array is returned; replacing an element alters the access list this object holds.
	 */
	public AccessData[] getGroupAccessData() {
		return m_groupAccessData;
	}
	public void setGroupAccessData(AccessData[] m_groupAccessData) {
		this.m_groupAccessData = m_groupAccessData;
	}
	public AccessData[] getUserAccessData() {
		return m_userAccessData;
	}
	public void setUserAccessData(AccessData[] m_userAccessData) {
		this.m_userAccessData = m_userAccessData;
	}
	public AccessStaticData getGroupAccessStaticData() {
		return m_groupAccessStaticData;
	}
	public void setGroupAccessStaticData(AccessStaticData m_groupAccessStaticData) {
		this.m_groupAccessStaticData = m_groupAccessStaticData;
	}
	public AccessStaticData getUserAccessStaticData() {
		return m_userAccessStaticData;
	}
	public void setUserAccessStaticData(AccessStaticData m_userAccessStaticData) {
		this.m_userAccessStaticData = m_userAccessStaticData;
	}
	

	
}
