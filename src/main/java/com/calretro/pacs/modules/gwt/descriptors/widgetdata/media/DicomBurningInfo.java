package com.calretro.pacs.modules.gwt.descriptors.widgetdata.media;

import java.io.Serializable;

/**
 * A started media creation job: its id, by which its progress is asked, and the address its result is downloaded from.
 */
public class DicomBurningInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String downloadUrl;

    public DicomBurningInfo() {
    }

    public DicomBurningInfo(String id, String downloadUrl) {
        this.id = id;
        this.downloadUrl = downloadUrl;
    }

    public String getId() {
        return id;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
