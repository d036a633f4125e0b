/*
 * Describes one DICOM-backed custom-label column: vr, column id, tag, SQL field name, DICOM name,
 * label and editable flag. Only the label has a setter; every other value is fixed at
 * construction.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings.custlabels;

import java.io.Serializable;

public class CustLabelsDicomField implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public static final String EMPTY_DISPLAY = "---";
	
	private String vr;
	
	private String colId;
	
	private String dicomTag;
	
	private String sqlFieldName;
	
	private String dicomName;
	
	private String label;
	
	private boolean editable;
	
	/**
	 * Public no-argument form leaves every string null and editable false.
	 */
	public CustLabelsDicomField() {	
	}
	
	public CustLabelsDicomField(String vr, String colId,String dicomTag,
			String sqlFieldName, String dicomName,
			String label, boolean editable) {
		super();
		this.vr = vr;
		this.colId = colId;
		this.dicomTag = dicomTag;
		this.sqlFieldName = sqlFieldName;
		this.dicomName = dicomName;
		this.label = label;
		this.editable = editable;
	}

	public String getVr() {
		return vr;
	}
	
	public String getColId() {
		return colId;
	}
	
	public String getDicomTag() {
		return dicomTag;
	}

	public String getSqlFieldName() {
		return sqlFieldName;
	}

	public String getDicomName() {
		return dicomName;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	public boolean isEditable() {
		return editable;
	}
}
