/*
 * Carries an order record and a study record for a merge, together with two string-keyed boolean
 * maps and a show-free flag. All are plain properties with no initial values, so the records and
 * maps stay null until their setters run.
 */
package com.calretro.pacs.modules.gwt.descriptors.list;

import java.io.Serializable;
import java.util.Map;

public class QCMergeData implements Serializable{

    private TableRecord orderData;
    private TableRecord studyData;
    /**
     * No default map is created, so callers must check for null before looking up a field.
     */
    private Map<String, Boolean> canEditField;
    private Map<String, Boolean> studyDefaultField;
    /**
     * Defaults to false until setShowFree is called.
     */
    private boolean showFree;
    

	public TableRecord getOrderData() {
        return orderData;
    }
    public void setOrderData(TableRecord orderData) {
        this.orderData = orderData;
    }
    public TableRecord getStudyData() {
        return studyData;
    }
    public void setStudyData(TableRecord studyData) {
        this.studyData = studyData;
    }
    public Map<String, Boolean> getCanEditField() {
        return canEditField;
    }
    public void setCanEditField(Map<String, Boolean> canEditField) {
        this.canEditField = canEditField;
    }
    public Map<String, Boolean> getStudyDefaultField() {
        return studyDefaultField;
    }
    public void setStudyDefaultField(Map<String, Boolean> studyDefaultField) {
        this.studyDefaultField = studyDefaultField;
    }
	public boolean isShowFree() {
		return showFree;
	}
	public void setShowFree(boolean showFree) {
		this.showFree = showFree;
	}
	
}
