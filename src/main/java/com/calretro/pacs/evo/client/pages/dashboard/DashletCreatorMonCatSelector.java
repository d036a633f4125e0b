/*
 * Shows a labelled drop-down of monitor categories and, on a change, has the paired
 * DashletCreatorMonitorSelector refill its statistic list for the chosen category. Selections flow
 * from category to statistic to editor. The constructor reads the label map from the creator's
 * monitorParams while it builds the content, so monitorParams must already be set when this panel
 * is created.
 */
package com.calretro.pacs.evo.client.pages.dashboard;

import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.SettingMonitorCategoryEnum;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Label;

public class DashletCreatorMonCatSelector extends AbsolutePanel {
    private final DashletCreator dashletCreator;
    private final DashletCreatorMonitorSelector monitorSelector;
    private DropDown<SettingMonitorCategoryEnum> dropdownCategory;


    public DashletCreatorMonCatSelector(DashletCreator dashletCreator, DashletCreatorMonitorSelector monitorSelector) {
        this.dashletCreator = dashletCreator;
        this.monitorSelector = monitorSelector;

        addStyleName("dashboard-create-type-selector");

        makeContent();
    }

    private void makeContent() {
        Label labelCat = new Label(Messages.INSTANCE.DASHBOARD_SELECT_MONITOR_CATEGORY());
        labelCat.setStyleName("Label");
        add(labelCat);

        dropdownCategory = new DropDown<SettingMonitorCategoryEnum>();

        // One entry is added per enum constant, in declaration order, each labelled through the
        // creator's category label map.
        for (SettingMonitorCategoryEnum category : SettingMonitorCategoryEnum.values()) {
            dropdownCategory.add(dashletCreator.monitorParams.getCategoryLabelMap().get(category), category);
        }

        dropdownCategory.setSelected(null, false);

        dropdownCategory.addValueChangeHandler(new ValueChangeHandler<SettingMonitorCategoryEnum>() {
            @Override
            public void onValueChange(ValueChangeEvent<SettingMonitorCategoryEnum> event) {
                // The category is taken from getSelected().value and passed on, so the monitor
                // list is only rebuilt after a category is picked. This panel does not itself
                // create any editor.
                monitorSelector.fillMonitorDropdown(dropdownCategory.getSelected().value);
            }
        });

        add(dropdownCategory);
    }

    /**
     * Only the category selection goes back to null; the statistic list filled by the last choice
     * stays in the other selector.
     */
    public void reset() {
        dropdownCategory.setSelected(null, false);
    }
}
