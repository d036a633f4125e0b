/*
 * Holds the details of one scan as a serializable value object: an object type, a proposed study
 * UID, a series UID, a scheduled date and time, an upload-redirect flag and an order-redirect
 * string. The date and time are kept as plain strings. An instance is built whole through the full
 * constructor, or empty through the no-arg one and filled field by field through the setters. No
 * value is validated or converted anywhere in the class.
 */
package com.calretro.pacs.modules.gwt.descriptors;

import java.io.Serializable;

public class ScanInfo implements Serializable {
    /**
     * Fixed version id for Java serialization; changing it makes previously serialized instances
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String m_objType;
    private String m_proposedStudyUID;
    private String m_seriesUID;
    private String m_scheduledDate;
    private String m_scheduledTime;
    private boolean m_uploadRedirect;
    private String m_orderRedirect;

    /**
     * Leaves every string null and the upload-redirect flag false until setters run.
     */
    public ScanInfo() {
    }

    /**
     * Assigns the arguments purely by position, so two adjacent strings swapped by a caller, such
     * as date and time, are stored without complaint.
     */
    public ScanInfo(String m_objType, String m_proposedStudyUID, String m_seriesUID, String m_scheduledDate,
            String m_scheduledTime, boolean m_uploadRedirect, String m_orderRedirect) {
        this.m_objType = m_objType;
        this.m_proposedStudyUID = m_proposedStudyUID;
        this.m_seriesUID = m_seriesUID;
        this.m_scheduledDate = m_scheduledDate;
        this.m_scheduledTime = m_scheduledTime;
        this.m_uploadRedirect = m_uploadRedirect;
        this.m_orderRedirect = m_orderRedirect;
    }

    public String getObjType() {
        return m_objType;
    }

    public void setObjType(String m_objType) {
        this.m_objType = m_objType;
    }

    public String getProposedStudyUID() {
        return m_proposedStudyUID;
    }

    public void setProposedStudyUID(String m_proposedStudyUID) {
        this.m_proposedStudyUID = m_proposedStudyUID;
    }

    public String getSeriesUID() {
        return m_seriesUID;
    }

    public void setSeriesUID(String m_seriesUID) {
        this.m_seriesUID = m_seriesUID;
    }

    public String getScheduledDate() {
        return m_scheduledDate;
    }

    public void setScheduledDate(String m_scheduledDate) {
        this.m_scheduledDate = m_scheduledDate;
    }

    public String getScheduledTime() {
        return m_scheduledTime;
    }

    public void setScheduledTime(String m_scheduledTime) {
        this.m_scheduledTime = m_scheduledTime;
    }

    public boolean isUploadRedirect() {
        return m_uploadRedirect;
    }

    public void setUploadRedirect(boolean m_uploadRedirect) {
        this.m_uploadRedirect = m_uploadRedirect;
    }

    public String getOrderRedirect() {
        return m_orderRedirect;
    }

    public void setOrderRedirect(String m_orderRedirect) {
        this.m_orderRedirect = m_orderRedirect;
    }

}
