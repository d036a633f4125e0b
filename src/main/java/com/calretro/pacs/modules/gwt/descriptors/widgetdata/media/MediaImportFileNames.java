package com.calretro.pacs.modules.gwt.descriptors.widgetdata.media;

import java.io.Serializable;

/**
 * The files and the study UIDs chosen from an imported medium, URL-encoded and ';'-separated, as the upload form posts them.
 */
public class MediaImportFileNames implements Serializable {
    private static final long serialVersionUID = 1L;

    private String filenames;
    private String studyuids;

    public MediaImportFileNames() {
    }

    public String getFilenames() {
        return filenames;
    }

    public void setFilenames(String filenames) {
        this.filenames = filenames;
    }

    public String getStudyuids() {
        return studyuids;
    }

    public void setStudyuids(String studyuids) {
        this.studyuids = studyuids;
    }
}
