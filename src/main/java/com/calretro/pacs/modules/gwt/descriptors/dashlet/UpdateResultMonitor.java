/*
 * Reply for a monitor dashlet that pairs the monitor type with its graph data, where the type is
 * fixed at construction and the data can be replaced through setData.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.MonitorGraphData;
import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.SettingMonitorEnum;

public class UpdateResultMonitor extends UpdateResult {
    private static final long serialVersionUID = 1L;

    protected SettingMonitorEnum monitorType;
    protected MonitorGraphData data;

    protected UpdateResultMonitor() {
    }

    /**
     * Uses the parent's protected constructor, so the refresh time is 0 and force-foreground is
     * false until they are set.
     */
    public UpdateResultMonitor(
            SettingMonitorEnum monitorType,
            MonitorGraphData data) {
        this.monitorType = monitorType;
        this.data = data;
    }

    public SettingMonitorEnum getMonitorType() {
        return monitorType;
    }

    public MonitorGraphData getData() {
        return data;
    }

    public void setData(MonitorGraphData data) {
        this.data = data;
    }
}
