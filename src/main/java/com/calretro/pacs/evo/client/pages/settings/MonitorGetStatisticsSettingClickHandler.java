/*
 * Handles a click on a monitor setting by refreshing its statistics graphs. It copies the current
 * widget values from the panel into the setting, sends the setting to the general service, and
 * passes the returned setting to the panel's createGraphs. Failures are reported through the
 * notification manager and leave the existing graphs in place.
 */
package com.calretro.pacs.evo.client.pages.settings;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;
import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.SettingMonitor;
import com.google.gwt.user.client.rpc.AsyncCallback;

public class MonitorGetStatisticsSettingClickHandler implements SettingClickHandler
{
    private MonitorSettingsPanel mainPanel;

    public MonitorGetStatisticsSettingClickHandler(final MonitorSettingsPanel mainPanel)
    {
        this.mainPanel = mainPanel;
    }

    @Override
    public void onSettingClick(final SettingType source)
    {
        // Assumes the clicked setting is a SettingMonitor; any other SettingType throws
        // ClassCastException here.
        final SettingMonitor settingMonitor = (SettingMonitor) source;

        SettingUIType.updateSettingFromWidget(settingMonitor, mainPanel);

        RPC.GENERAL_SERVICE.loadMonitorStatGraphs(settingMonitor, new AsyncCallback<SettingMonitor>()
        {
            @Override
            public void onSuccess(final SettingMonitor result)
            {
                MonitorGetStatisticsSettingClickHandler.this.mainPanel.createGraphs(result);
            }

            @Override
            public void onFailure(final Throwable caught)
            {
                NotificationManager.exception(caught);
            }
        });
    }
}
