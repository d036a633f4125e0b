/*
 * Serializable holder of the upload form's option lists and a time-zone string, each stored and
 * read through its own setter and getter; every field starts null, so callers must handle a value
 * that was never set.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata;

import java.io.Serializable;
import java.util.List;

/**
 * What the attachment upload form offers: the document types, and for orders the hubs, modalities and scheduled dates, and the user's time zone.
 */
public class UploadAttachmentData implements Serializable {
    /**
     * Fixed version id for Java serialization; changing it makes earlier serialized forms
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    private List<UploadAttachmentTypeData> typeData;
    private List<String> hubs;
    private List<String> modalities;
    private List<String> dates;
    private String timeZone;

    public UploadAttachmentData() {
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes to it show in this object.
     */
    public List<UploadAttachmentTypeData> getTypeData() {
        return typeData;
    }

    /**
     * Keeps the given reference as it is; passing null clears the type data.
     */
    public void setTypeData(List<UploadAttachmentTypeData> typeData) {
        this.typeData = typeData;
    }

    public List<String> getHubs() {
        return hubs;
    }

    public void setHubs(List<String> hubs) {
        this.hubs = hubs;
    }

    public List<String> getModalities() {
        return modalities;
    }

    public void setModalities(List<String> modalities) {
        this.modalities = modalities;
    }

    public List<String> getDates() {
        return dates;
    }

    public void setDates(List<String> dates) {
        this.dates = dates;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
}
