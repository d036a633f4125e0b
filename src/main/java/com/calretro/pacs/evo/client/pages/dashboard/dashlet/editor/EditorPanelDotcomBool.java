/*
 * Adds a single dotcom checkbox to the stat editor when the application has dotcom enabled.
 * makeParameterLines builds the toggle from the stored dashlet and ties it to the refresh-time
 * field, updateBaseInfo writes its state back to the dashlet, and gatherParameters sends it as a
 * parameter. When dotcom is off for the application, none of the three methods touch the toggle.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet.editor;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletContent;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.editor.DashletParameter;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Label;

import java.util.List;

public class EditorPanelDotcomBool extends EditorPanelDotcom {
    /**
     * Stays null when dotcom is disabled; the early returns keep the other methods from reading
     * it.
     */
    private ImageButtonToggle dotcomToggle;

    public EditorPanelDotcomBool(App app, DashletContent baseContent, DashletEditor.EditorPlace place) {
        super(app, baseContent, place);
    }

    public EditorPanelDotcomBool(App app, DashletBase base, DashletEditor.EditorPlace place) {
        super(app, base, place);
    }

    @Override
    protected void updateBaseInfo() {
        super.updateBaseInfo();

        if (!isDotcom()) return;
        base().setDotcom(dotcomToggle.isDown());
    }

    @Override
    protected void gatherParameters(List<DashletParameter> dps) {
        super.gatherParameters(dps);
        if (!isDotcom()) return;

        // Sent as the text true or false.
        dps.add(new DashletParameter("dotcom", dotcomToggle.isDown()?"true":"false"));

    }

    @Override
    protected void makeParameterLines() {
        super.makeParameterLines();
        if (!isDotcom()) return;

        dotcomToggle = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "");
        dotcomToggle.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // Checked means a refresh minimum of 30, which is also shown in the label;
                // unchecked restores the plain label and a minimum of 1, the same default that
                // EditorPanelRefresh sets.
                if (dotcomToggle.isDown()) {
                    refreshLabel.setText(Messages.INSTANCE.DASH_SETTINGS_REFRESH()+", "+Messages.INSTANCE.DASH_SETTINGS_REFRESH_MINIMUM("30"));
                    refreshTime.setConstraints(30, null);
                } else {
                    refreshLabel.setText(Messages.INSTANCE.DASH_SETTINGS_REFRESH());
                    refreshTime.setConstraints(1, null);

                }
            }
        });
        // Seeded from the stored dashlet before the check below, so the constraint matches the
        // saved state as soon as the panel opens, not only after a click.
        dotcomToggle.setDown(base().isDotcom());
        //Add toggle into the parameter list
        add(dotcomToggle, new Label(Messages.INSTANCE.DASH_SETTINGS_DOTCOM()));
        if (dotcomToggle.isDown()) {
            refreshLabel.setText(Messages.INSTANCE.DASH_SETTINGS_REFRESH()+", "+Messages.INSTANCE.DASH_SETTINGS_REFRESH_MINIMUM("30"));
            refreshTime.setConstraints(30, null);
        } else {
            refreshLabel.setText(Messages.INSTANCE.DASH_SETTINGS_REFRESH());
            refreshTime.setConstraints(1, null);

        }

    }



}
