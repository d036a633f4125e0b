/*
 * Request for a MONITOR dashlet update that names the monitor to read and the length of history to
 * include, and both values are fixed when the object is built.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.SettingMonitorEnum;

public class UpdateParamsMonitor extends UpdateParamsRefresh {
    private static final long serialVersionUID = 1L;
    protected SettingMonitorEnum monitorType;
    protected int historyLength;

    /**
     * Leaves type null as well as monitorType, because it does not call the constructor that takes
     * a type.
     */
    protected UpdateParamsMonitor() {
    }

    public UpdateParamsMonitor(SettingMonitorEnum monitorType, int historyLength) {
        super(DashletTypeEnum.MONITOR);
        this.monitorType = monitorType;
        this.historyLength = historyLength;
    }

    public SettingMonitorEnum getMonitorType() {
        return monitorType;
    }

    public int getHistoryLength() {
        return historyLength;
    }

}
