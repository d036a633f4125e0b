/*
 * Shows a labelled drop-down with two log viewer types, general and MWQ, and hands each type the
 * user picks to the owning DashletCreator so it can build a log viewer editor. The drop-down
 * starts with null selected, and reset puts it back there.
 */
package com.calretro.pacs.evo.client.pages.dashboard;

import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletLogTypeEnum;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Label;

public class DashletCreatorLogViewerSelector extends AbsolutePanel {
    private final DashletCreator dashletCreator;
    private DropDown<DashletLogTypeEnum> dropdown;

    public DashletCreatorLogViewerSelector(DashletCreator dc) {
        dashletCreator = dc;
        addStyleName("dashboard-create-type-selector");

        makeContent();
    }

    private void makeContent() {
        Label labelMon = new Label(Messages.INSTANCE.DASHBOARD_SELECT_LOGVIEWER_TYPE());
        labelMon.setStyleName("Label");
        add(labelMon);

        dropdown = new DropDown<DashletLogTypeEnum>();
        dropdown.add(Messages.INSTANCE.DASHBOARD_SELECT_LOGVIEWER_GENERAL(), DashletLogTypeEnum.GENERAL);
        dropdown.add(Messages.INSTANCE.DASHBOARD_SELECT_LOGVIEWER_MWQ(), DashletLogTypeEnum.MWQ);


        // Null is selected so that neither type is preselected and the user has to make a choice
        // before an editor is requested.
        dropdown.setSelected(null, false);

        dropdown.addValueChangeHandler(new ValueChangeHandler<DashletLogTypeEnum>() {
            @Override
            public void onValueChange(ValueChangeEvent<DashletLogTypeEnum> event) {
                // The type is read from the drop-down rather than from the event.
                dashletCreator.createEditorForLogViewer(dropdown.getValue());
            }
        });


        add(dropdown);
    }

    /**
     * Only the selection is reset; both entries and the change handler stay in place.
     */
    public void reset() {
        dropdown.setSelected(null, false);
    }
}
