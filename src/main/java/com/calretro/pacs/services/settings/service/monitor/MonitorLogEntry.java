/*
 * Serializable record of one monitor log entry, keyed by its date-time string as given. The
 * component list line is set afterwards through its setter, and components are added directly to
 * the list returned by getComponents.
 */
package com.calretro.pacs.services.settings.service.monitor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MonitorLogEntry implements Serializable {
    private static final long serialVersionUID = 1L;
    private String dateTimeString;
    /**
     * Stays null until setComponentListLine is called.
     */
    private String componentListLine;
    
    private List<MonitorLogComponent> components = new ArrayList<>();
    
    public MonitorLogEntry(String dateTimeString) {
        this.dateTimeString = dateTimeString;
    }

    public String getComponentListLine() {
        return this.componentListLine;
    }

    public void setComponentListLine(String componentListLine) {
        this.componentListLine = componentListLine;
    }

    public String getDateTimeString() {
        return dateTimeString;
    }

    public List<MonitorLogComponent> getComponents() {
        return components;
    }
    
}
