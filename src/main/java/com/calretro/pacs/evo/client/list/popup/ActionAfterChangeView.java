/*
 * Builds a panel with one checkbox grid for each server and list that has actions, plus a group
 * for core devices that are missing from the result. init must run before applies, because it
 * creates the nested checkbox map that applies reads. applies turns that map into a map of the
 * same shape holding Boolean values. It also recomputes hasProcessQueue, so hasProcessQueue() only
 * reflects the latest applies call.
 */
package com.calretro.pacs.evo.client.list.popup;

import com.calretro.pacs.evo.client.forms.BoolWidget;
import com.calretro.pacs.evo.client.forms.builder.FormBuilder;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.forms.builder.GroupBuilder;
import com.calretro.pacs.evo.client.forms.builder.KeyValuePairBuilder;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.descriptors.list.SavedList;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.builder.GridBuilder;
import com.calretro.pacs.modules.gwt.nyui.client.resources.Resources;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

public class ActionAfterChangeView extends FlowPanel {
    private static final String CSS_STYLE_BASEPANEL = "ActionAfterChangeView";
    private static final String CSS_STYLE_ACTIONS = "Actions";
    private static final String CSS_STYLE_ACTIONLABEL = "ActionLabel";
    private static final String CSS_STYLE_HEADERROW = "ActionTableHeaderRow";
    private static final String CSS_STYLE_DATAROW = "ActionTableDataRow";

    /**
     * Keyed server -> list name -> action, each holding widgets in the order apply, queued,
     * disable; applies reads index 1 as queued and index 2 as disable, so this order must not
     * change. Stays null until init runs.
     */
    private Map<String, Map<String, Map<ActionType, List<BoolWidget>>>> checkboxes;
    /**
     * Written only by applies; stays false until applies has been called.
     */
    private boolean hasProcessQueue = false;

    public ActionAfterChangeView() {
        Resources.INSTANCE.cssForm().ensureInjected();
        com.calretro.pacs.evo.client.pages.actions.resources.Resources.INSTANCE.cssActionsPage().ensureInjected();
    }

    /**
     * Adds a header row plus one row per action, shown in the column order disable, apply, queued.
     * The list stored in listCheckboxes uses a different order: apply, queued, disable.
     */
    private void buildActionGrid(GroupBuilder parentGroup, Map<ActionType, List<BoolWidget>> listCheckboxes, Set<ActionType> actions) {
        GridBuilder gridBuilder = new GridBuilder(4);
        gridBuilder.row(
                new Label(Messages.INSTANCE.CASES_LISTOP_TODOTABLE_ACTION_HEADER()),
                new Label(Messages.INSTANCE.CASES_LISTOP_DISABLE_ACTION()),
                new Label(Messages.INSTANCE.CASES_LISTOP_APPLY_TO_CURRENT_CONTENT()),
                new Label(Messages.INSTANCE.CASES_LISTOP_DELETE_QUEUED_CONTENT()));

        for (ActionType type : actions) {
            BoolWidget applyCheckbox = new BoolWidget();
            BoolWidget queuedCheckbox = new BoolWidget();
            BoolWidget disableCheckbox = new BoolWidget();

            // Queued deletion starts checked, so a row is left as is only counts toward
            // hasProcessQueue if the user unticks it.
            queuedCheckbox.setValue(true);
            // Ticking disable greys out the other two boxes, but their values are kept, so applies
            // still reports whatever they held.
            disableCheckbox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
                @Override
                public void onValueChange(ValueChangeEvent<Boolean> value) {
                    applyCheckbox.setEnabled(!value.getValue());
                    queuedCheckbox.setEnabled(!value.getValue());
                }
            });

            gridBuilder.row(
                    new Label(
                            ActionType.UNKNOWN.equals(type) ? Messages.INSTANCE.CASES_LISTOP_ACTIONS_ALL_APPLICABLE() : type.getName()
                    ),
                    disableCheckbox,
                    applyCheckbox,
                    queuedCheckbox
            );

            // This order (apply, queued, disable) is the contract applies depends on when it
            // checks indexes 1 and 2.
            List<BoolWidget> actionCheckboxes = new ArrayList<>();
            actionCheckboxes.add(applyCheckbox);
            actionCheckboxes.add(queuedCheckbox);
            actionCheckboxes.add(disableCheckbox);

            listCheckboxes.put(type, actionCheckboxes);
        }

        Grid grid = gridBuilder.build();

        // Row 0 is the header, so data rows run from 1 to actions.size(); with 3 actions, rows 1,
        // 2 and 3 get the data style.
        grid.getRowFormatter().setStyleName(0, CSS_STYLE_HEADERROW);
        for (int i = 0; i < actions.size(); i++) {
            grid.getRowFormatter().setStyleName(i + 1, CSS_STYLE_DATAROW);
        }

        parentGroup.add(grid);
    }

    /**
     * Removes every server key from the caller's deviceIds set, so that set is changed in place.
     * clear() and a fresh map make a repeated call replace the earlier widgets. Lists whose action
     * set is null or empty get no group and no checkbox entry. Entries are keyed by list name
     * only, so a later SavedList with the same name on the same server replaces the earlier map,
     * although both grids are shown.
     */
    public void init(Set<String> deviceIds, Map<String, HashMap<SavedList, HashMap<String, HashSet<ActionType>>>> listsActions) {
        setStyleName(CSS_STYLE_BASEPANEL);
        clear();

        checkboxes = new HashMap<>();

        FormBuilder formBuilder = FormsBuilder.Form();

        for (String server : listsActions.keySet()) {
            // Whatever stays in deviceIds after this loop is shown as unreachable.
            deviceIds.remove(server);

            Map<String, Map<ActionType, List<BoolWidget>>> serverCheckboxes = new HashMap<>();
            // The server entry is added even when none of its lists has actions, so applies can
            // return an empty inner map for it.
            checkboxes.put(server, serverCheckboxes);

            for (SavedList savedList : listsActions.get(server).keySet()) {
                for (String name : listsActions.get(server).get(savedList).keySet()) {
                    Set<ActionType> actions = listsActions.get(server).get(savedList).get(name);
                    if (actions != null && !actions.isEmpty()) {
                        Map<ActionType, List<BoolWidget>> listCheckboxes = new HashMap<>();
                        serverCheckboxes.put(name, listCheckboxes);

                        GroupBuilder group = FormsBuilder.FormGroup()
                                .setCaption(Messages.INSTANCE.CASES_LISTOP_ACTIONS_SERVER_LIST(server, name))
                                .addStyleName(CSS_STYLE_ACTIONS);

                        buildActionGrid(group, listCheckboxes, actions);

                        formBuilder.add(group.build());
                    }
                }
            }
        }

        // Unreachable devices get one shared row using the UNKNOWN action, stored under the key
        // "UNREACHABLE" at both the server level and the list level.
        if (!deviceIds.isEmpty()) {
            GroupBuilder group = FormsBuilder.FormGroup()
                    .setCaption(Messages.INSTANCE.CASES_LISTOP_ACTIONS_UNREACHABLE_DEVICE_CAPTION())
                    .addStyleName(CSS_STYLE_ACTIONS);

            StringJoiner sj = new StringJoiner(", ");
            for (String deviceId : deviceIds) {
                sj.add(deviceId);
            }

            group.add(FormsBuilder.KeyValuePair(Messages.INSTANCE.CASES_LISTOP_ACTIONS_UNREACHABLE_DEVICE_IDS()).setControl(new Label(sj.toString())).addStyleName(CSS_STYLE_ACTIONLABEL).build());

            Map<String, Map<ActionType, List<BoolWidget>>> serverCheckboxes = new HashMap<>();
            checkboxes.put("UNREACHABLE", serverCheckboxes);

            Map<ActionType, List<BoolWidget>> listCheckboxes = new HashMap<>();
            serverCheckboxes.put("UNREACHABLE", listCheckboxes);

            Set<ActionType> actions = new HashSet<>();
            actions.add(ActionType.UNKNOWN);
            buildActionGrid(group, listCheckboxes, actions);

            formBuilder.add(group.build());
        }

        add(formBuilder.build());
    }

    /**
     * Mirrors the checkbox map, with each list holding the checkbox values in the order apply,
     * queued, disable.
     */
    public Map<String, Map<String, Map<ActionType, List<Boolean>>>> applies() {
        Map<String, Map<String, Map<ActionType, List<Boolean>>>> applies = new HashMap<>();

        hasProcessQueue = false;

        for (String server : checkboxes.keySet()) {
            Map<String, Map<ActionType, List<BoolWidget>>> serverCheckboxes = checkboxes.get(server);
            Map<String, Map<ActionType, List<Boolean>>> serverBools = new HashMap<>();

            for (String listName : serverCheckboxes.keySet()) {
                Map<ActionType, List<BoolWidget>> listCheckboxes = serverCheckboxes.get(listName);
                Map<ActionType, List<Boolean>> listBools = new HashMap<>();

                for (ActionType actionType : listCheckboxes.keySet()) {
                    List<BoolWidget> actionCheckboxes = listCheckboxes.get(actionType);
                    List<Boolean> actionBools = new ArrayList<>();

                    for (BoolWidget actionCheckbox : actionCheckboxes) {
                        actionBools.add(actionCheckbox.getValue());
                    }

                    // Becomes true once any row has both queued and disable unticked. For example,
                    // queued=false and disable=false gives true, while disable=true leaves the
                    // flag unchanged whatever the queued value is.
                    if (!hasProcessQueue && !actionCheckboxes.get(1).getValue() && !actionCheckboxes.get(2).getValue()) {
                        hasProcessQueue = true;
                    }

                    listBools.put(actionType, actionBools);
                }

                serverBools.put(listName, listBools);
            }

            applies.put(server, serverBools);
        }

        return applies;
    }

    /**
     * Returns the value computed by the last applies call.
     */
    public boolean hasProcessQueue() {
        return hasProcessQueue;
    }
}
