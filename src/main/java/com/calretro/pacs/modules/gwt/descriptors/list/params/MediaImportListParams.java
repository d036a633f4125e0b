package com.calretro.pacs.modules.gwt.descriptors.list.params;

import com.calretro.pacs.modules.gwt.descriptors.list.ListType;

import java.io.Serializable;

/**
 * List parameters of the media import list: the studies found in the directory of an imported
 * medium.
 */
public class MediaImportListParams extends ListParams implements Serializable {
    private static final long serialVersionUID = 1L;

    private String importDirectory;

    protected MediaImportListParams() {
    }

    public MediaImportListParams(String importDirectory) {
        super(ListType.MEDIAIMPORT);
        this.importDirectory = importDirectory;
    }

    public String getImportDirectory() {
        return importDirectory;
    }
}
