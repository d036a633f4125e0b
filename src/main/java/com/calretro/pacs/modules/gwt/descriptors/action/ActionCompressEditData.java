/*
 * Carries the settings of a post-process action: the chosen compress mode and an ordered map of
 * available modes, with the type fixed to COMPRESS.
 */
package com.calretro.pacs.modules.gwt.descriptors.action;

import java.util.LinkedHashMap;
import java.util.Map;

public class ActionCompressEditData extends ActionEditData {
    private static final long serialVersionUID = 1L;

    protected String compressMode;
    protected Map<String, String> compressModes;

    public ActionCompressEditData() {
        setType(ActionType.COMPRESS);
    }

    public ActionCompressEditData(String listOwner, String listName) {
        super(ActionType.COMPRESS, listOwner, listName);
    }

    public String getCompressMode() {
        return compressMode;
    }

    public void setCompressMode(String compressMode) {
        this.compressMode = compressMode;
    }

    /**
     * Lazily creates one insertion-ordered map and returns it live, so entries a caller puts into
     * it stay in the object.
     */
    public Map<String, String> getCompressModes() {
        if (compressModes == null) {
            compressModes = new LinkedHashMap<>();
        }

        return compressModes;
    }

}
