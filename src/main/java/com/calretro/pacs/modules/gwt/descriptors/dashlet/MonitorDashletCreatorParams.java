package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.SettingMonitorCategoryEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.SettingMonitorEnum;

import java.io.Serializable;
import java.util.Map;

/**
 * Holds data allowing to create a Monitor dashlet.
 */
public class MonitorDashletCreatorParams implements Serializable {
    private static final long serialVersionUID = 1L;
    /** Label category associated to the monitor categories */
    private Map<SettingMonitorCategoryEnum, String> categoryLabelMap;
    /** Label associated to the monitor types */
    private Map<SettingMonitorEnum, String> monitorLabelMap;

    /**
     * Needed for RPC serialization; both maps stay null.
     */
    protected MonitorDashletCreatorParams() {
        // do nothing, handles rpc serialization.
    }

    /**
     * Keeps both maps as passed, so later changes by the caller show here.
     */
    public MonitorDashletCreatorParams(Map<SettingMonitorCategoryEnum, String> labelMap, Map<SettingMonitorEnum, String> monitorLabelMap) {
        this.categoryLabelMap = labelMap;
        this.monitorLabelMap = monitorLabelMap;
    }

    public Map<SettingMonitorCategoryEnum, String> getCategoryLabelMap() {
        return categoryLabelMap;
    }

    public Map<SettingMonitorEnum, String> getMonitorLabelMap() {
        return monitorLabelMap;
    }

}
