/*
 * Adds a dotcom mode choice to the stat editor when the application enables dotcom: off, expanded,
 * or a specific ID chosen from a second dropdown. The dashlet stores all three in one string:
 * empty for off, "*expanded*" for expanded, otherwise the ID itself. getTargetSetting builds that
 * string for both updateBaseInfo and gatherParameters. makeParameterLines builds both dropdowns,
 * restores the stored mode and fetches the ID list from the server asynchronously, so a stored
 * specific ID can only be reselected once that call returns. Any mode other than off raises the
 * refresh-time minimum to 30.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet.editor;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletContent;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.editor.DashletParameter;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.List;
import java.util.Set;

public class EditorPanelDotcomTarget extends EditorPanelDotcom {
    private DropDown<String> dotcomType;
    private DropDown<String> dotcomTarget;
    /**
     * Wrapper row returned by add for the ID dropdown and its label; it is shown only in the
     * specific-ID mode.
     */
    private FlowPanel dotcomTargets;

    public EditorPanelDotcomTarget(App app, DashletContent baseContent, DashletEditor.EditorPlace place) {
        super(app, baseContent, place);
    }

    public EditorPanelDotcomTarget(App app, DashletBase base, DashletEditor.EditorPlace place) {
        super(app, base, place);

    }

    @Override
    protected void updateBaseInfo() {
        super.updateBaseInfo();

        if (!isDotcom()) return;
        base().setDotcomDropdown(getTargetSetting());


    }

    @Override
    protected void gatherParameters(List<DashletParameter> dps) {
        super.gatherParameters(dps);
        if (!isDotcom()) return;

        dps.add(new DashletParameter("dotcom_dd", getTargetSetting()));

    }

    /**
     * Maps the mode dropdown to the stored string: mode sel with ID X selected gives X, mode exp
     * gives *expanded*, and mode off or any other value gives an empty string.
     */
    private String getTargetSetting() {
        String ret = "";
        ret = dotcomType.getSelected().value;
        switch (ret) {
            case "off":
                return "";
            case "exp":
                return "*expanded*";
            case "sel":
                return dotcomTarget.getSelected().value;
            default:
                return "";
        }
    }

    @Override
    protected void makeParameterLines() {
        super.makeParameterLines();
        if (!isDotcom()) return;


        dotcomType = new DropDown<String>();
        dotcomType.add(Messages.INSTANCE.DASH_SETTINGS_DOTCOM_OFF(), "off");
        dotcomType.add(Messages.INSTANCE.DASH_SETTINGS_DOTCOM_EXP(), "exp");
        dotcomType.add(Messages.INSTANCE.DASH_SETTINGS_DOTCOM_SEL(), "sel");

        add(dotcomType, new Label(Messages.INSTANCE.DASH_SETTINGS_DOTCOM()));

        dotcomTarget = new DropDown<String>();
        dotcomTargets = add(dotcomTarget, new Label(Messages.INSTANCE.DASH_SETTINGS_DOTCOM_SEL_ID()));
        // Set on the wrapper, and set again each time the wrapper is shown, because GWT
        // setVisible(true) clears the inline display style.
        dotcomTargets.getElement().getStyle().setProperty("display", "inline-block");

        // The IDs arrive later; the code after this call runs first, while the ID dropdown is
        // still empty.
        RPC.GENERAL_SERVICE.getDotcomIDs(new AsyncCallback<Set<String>>() {
            public void onFailure(Throwable caught) {
                // On failure only a console message is written, and the ID dropdown stays empty.
                Debug.console("error: " + caught.getMessage());
            }

            public void onSuccess(Set<String> result) {
                for (String s : result) {
                    dotcomTarget.add(s, s);
                }
                // Only a real ID is preselected; the empty and expanded markers are not entries of
                // this list.
                String sel = base().getDotcomDropdown();
                if (!sel.equals("*expanded*") && !sel.equals("")) {
                    dotcomTarget.setSelected(sel);
                }
                // Changing the ID re-applies the same visibility and refresh-minimum rules as a
                // mode change.
                dotcomTarget.addValueChangeHandler(new ValueChangeHandler() {
                    public void onValueChange(ValueChangeEvent event) {
                        boolean visible = dotcomType.getSelected().value.equals("sel");
                        dotcomTargets.setVisible(visible);
                        if (visible) {
                            dotcomTargets.getElement().getStyle().setProperty("display", "inline-block");

                        }
                        boolean dotcom = !dotcomType.getSelected().value.equals("off");
                        if (dotcom) {
                            refreshLabel.setText(Messages.INSTANCE.DASH_SETTINGS_REFRESH()+", "+Messages.INSTANCE.DASH_SETTINGS_REFRESH_MINIMUM("30"));
                            refreshTime.setConstraints(30, null);
                        } else {
                            refreshLabel.setText(Messages.INSTANCE.DASH_SETTINGS_REFRESH());
                            refreshTime.setConstraints(1, null);

                        }
                    }
                });
                // Restores the mode from the stored string; the default branch selects sel and
                // shows the ID row, which needs the list filled above.
                switch (base().getDotcomDropdown()) {
                    case "":
                        dotcomType.setSelectedByValue("off");
                        dotcomTargets.setVisible(false);
                        break;
                    case "*expanded*":
                        dotcomType.setSelectedByValue("exp");
                        dotcomTargets.setVisible(false);
                        break;
                    default:
                        dotcomType.setSelectedByValue("sel");
                        dotcomTargets.setVisible(true);
                        dotcomTargets.getElement().getStyle().setProperty("display", "inline-block");

                }
            }

        });
        // Sets the mode at once for off and expanded; a stored ID falls through to the empty
        // default and waits for the server callback.
        switch (base().getDotcomDropdown()) {
            case "":
                dotcomType.setSelectedByValue("off");
                dotcomTargets.setVisible(false);
                break;
            case "*expanded*":
                dotcomType.setSelectedByValue("exp");
                dotcomTargets.setVisible(false);
                break;
            default:
                break;


        }
        // Applies the refresh rule for whatever mode is selected at this point, before the
        // callback: any mode but off means a minimum of 30, and off means 1.
        if (!dotcomType.getSelected().value.equals("off")) {
            refreshLabel.setText(Messages.INSTANCE.DASH_SETTINGS_REFRESH()+", "+Messages.INSTANCE.DASH_SETTINGS_REFRESH_MINIMUM("30"));
            refreshTime.setConstraints(30, null);
        } else {
            refreshLabel.setText(Messages.INSTANCE.DASH_SETTINGS_REFRESH());
            refreshTime.setConstraints(1, null);

        }

        // A mode change shows the ID row only for sel and switches the refresh minimum between 30
        // and 1.
        dotcomType.addValueChangeHandler(new ValueChangeHandler() {
            public void onValueChange(ValueChangeEvent event) {
                boolean visible = dotcomType.getSelected().value.equals("sel");
                dotcomTargets.setVisible(visible);
                if (visible) {
                    dotcomTargets.getElement().getStyle().setProperty("display", "inline-block");

                }
                if (!dotcomType.getSelected().value.equals("off")) {
                    refreshLabel.setText(Messages.INSTANCE.DASH_SETTINGS_REFRESH()+", "+Messages.INSTANCE.DASH_SETTINGS_REFRESH_MINIMUM("30"));
                    refreshTime.setConstraints(30, null);
                } else {
                    refreshLabel.setText(Messages.INSTANCE.DASH_SETTINGS_REFRESH());
                    refreshTime.setConstraints(1, null);

                }
            }
        });

    }


}
