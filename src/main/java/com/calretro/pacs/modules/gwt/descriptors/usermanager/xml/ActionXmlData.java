package com.calretro.pacs.modules.gwt.descriptors.usermanager.xml;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One action of an exported user or group: its file name, its coercion and its configuration
 * keys and values.
 */
public class ActionXmlData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String fileName;
    private String coercion;
    private HashMap<String, String> config = new HashMap<String, String>();

    public ActionXmlData() {
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getCoercion() {
        return coercion;
    }

    public void setCoercion(String coercion) {
        this.coercion = coercion;
    }

    /**
     * Returns the live map.
     */
    public Map<String, String> getConfig() {
        return config;
    }
}
