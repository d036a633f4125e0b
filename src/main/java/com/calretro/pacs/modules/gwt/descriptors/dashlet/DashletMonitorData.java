/*
 * Dashlet of type MONITOR that wraps one monitor setting, given by monitorType, and its localized
 * label; both are null until set.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.SettingMonitorEnum;

public class DashletMonitorData extends DashletBaseHistory {
    private static final long serialVersionUID = 1L;

    protected SettingMonitorEnum monitorType;
    protected String localizedLabel;

    public DashletMonitorData() {
        super(DashletTypeEnum.MONITOR);
    }

    /**
     * Reports "60", the DEFAULT_MONITOR_HISTORY_LENGTH, for HISTORY_LENGTH; every other property
     * falls back to the generic default.
     */
    public String getDefaultValue(DashletProperties property) {
        if (DashletProperties.HISTORY_LENGTH.equals(property)) {
            return String.valueOf(DashletConstants.DEFAULT_MONITOR_HISTORY_LENGTH);
        }
        return super.getDefaultValue(property);
    }

    public SettingMonitorEnum getMonitorType() {
        return monitorType;
    }

    public void setMonitorType(SettingMonitorEnum monitorType) {
        this.monitorType = monitorType;
    }

    public String getLocalizedLabel() {
        return localizedLabel;
    }

    /**
     * Localized label of encapsulated monitor.
     * @param label the localized label
     */
    public void setLocalizedLabel(String label) {
        localizedLabel = label;
    }
}
