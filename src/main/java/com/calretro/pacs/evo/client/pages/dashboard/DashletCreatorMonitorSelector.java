/*
 * Holds a labelled drop-down of monitor statistics that stays empty until fillMonitorDropdown is
 * given a category, which the category selector does on each change. Picking a statistic sends it
 * to the creator's createEditorForMonitor. The label and the drop-down are added once, in the
 * constructor, while fillMonitorDropdown only swaps the entries.
 */
package com.calretro.pacs.evo.client.pages.dashboard;

import com.calretro.pacs.modules.gwt.datastructure.XhtmlSanitizer;
import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.SettingMonitorCategoryEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.SettingMonitorEnum;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Label;

public class DashletCreatorMonitorSelector extends AbsolutePanel {
    private final DashletCreator dashletCreator;
    private DropDown<SettingMonitorEnum> dropdownMonitor;

    public DashletCreatorMonitorSelector(DashletCreator dc) {
        dashletCreator = dc;
        addStyleName("dashboard-create-type-selector");

        makeContent();
    }

    private void makeContent() {
        Label labelMon = new Label(Messages.INSTANCE.DASHBOARD_SELECT_MONITOR_STAT());
        labelMon.setStyleName("Label");
        add(labelMon);

        dropdownMonitor = new DropDown<SettingMonitorEnum>();
        add(dropdownMonitor);
    }

    /**
     * Package-private so the category selector in the same package can call it with the chosen
     * category.
     */
    void fillMonitorDropdown(SettingMonitorCategoryEnum category) {
        // Entries from the previous category are removed first so that lists from two categories
        // never mix.
        dropdownMonitor.clearContent();
        for (SettingMonitorEnum monitor : category.getStats()) {
            String localizedLabel = dashletCreator.monitorParams.getMonitorLabelMap().get(monitor);
            // Each label from the creator's monitor label map is passed through
            // XhtmlSanitizer.strip before it is added as entry text.
            localizedLabel = XhtmlSanitizer.strip(localizedLabel);

            dropdownMonitor.add(localizedLabel, monitor);
        }

        // The selection is set to null after refilling, so the user must pick a statistic from the
        // new category.
        dropdownMonitor.setSelected(null, false);

        dropdownMonitor.addValueChangeHandler(new ValueChangeHandler<SettingMonitorEnum>() {
            @Override
            public void onValueChange(ValueChangeEvent<SettingMonitorEnum> event) {
                dashletCreator.createEditorForMonitor(dropdownMonitor.getSelected().value);
            }
        });
    }

    public void reset() {
        dropdownMonitor.setSelected(null, false);
    }

    /**
     * Overrides the panel's clear, which would otherwise remove the label and drop-down, so it
     * acts on the drop-down instead.
     */
    @Override
    public void clear() {
        dropdownMonitor.clear();
    }
}
