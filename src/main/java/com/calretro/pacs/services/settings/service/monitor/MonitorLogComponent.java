/*
 * Serializable holder for one logged component: a path fixed at construction, a map of named
 * metric values, and a list of other strings.
 */
package com.calretro.pacs.services.settings.service.monitor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonitorLogComponent implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private String path;
    /**
     * Both getters return these live collections, so callers fill them in place.
     */
    private Map<String, String> metrics = new HashMap<>();
    private List<String> others = new ArrayList<>();
    
    public MonitorLogComponent(String path) {
        this.path = path;
    }
    
    public String getPath() {
        return path;
    }

    public Map<String, String> getMetrics() {
        return metrics;
    }

    public List<String> getOthers() {
        return others;
    }

}
