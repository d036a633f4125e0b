/*
 * Shows a descriptor's options in a single- or multi-choice list, preselecting the options whose
 * values match the descriptor's selection, and reads the current choice back. createWidget stores
 * the list box and the multiple flag. getValue, getSelectedValue and getMultiSelectedValue all
 * branch on that flag, and getSelectedValue expects the list box to exist already.
 */
package com.calretro.pacs.evo.client.list.popup;

import com.calretro.pacs.evo.client.forms.MultiChoiceWidget;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.actionconf.ActionSelectData;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActionWidgetSelect extends ActionWidget<ActionSelectData> {



    private MultiChoiceWidget<String> listBox;
    private boolean multiple;



    @SuppressWarnings("unchecked")
    public ActionWidgetSelect(ActionSelectData actionData, Label warningLine) {
        super(actionData, warningLine);
    } // constructor



    @Override
    protected Widget createWidget(ActionSelectData actionData, Label warningLine) {
        String selected = actionData.getSelected();
        Set<String> multiSelected = actionData.getMultiSelected();
        multiple = actionData.isMultiple();
        listBox = new MultiChoiceWidget<String>(multiple);
        List<ActionSelectData.Option> list = actionData.getList();
        KeyValueList<String, String> values = new KeyValueList<String, String>();
        // Collects the option values to preselect. For example, options "a", "b", "c" with
        // multiSelected {"a", "c"} give ["a", "c"]; in single mode only values equal to selected
        // are added.
        List<String> selectedKeys = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            ActionSelectData.Option option = list.get(i);
            String value = option.getValue();
            values.add(option.getLocalName(), value);
            if (multiple) {
                if (multiSelected != null && multiSelected.contains(value)) {
                    selectedKeys.add(value);
                }
            }
            else {
                if (selected != null && selected.equals(value)) {
                    selectedKeys.add(value);
                }
            }
        }
        listBox.setValue(values);
        if (multiple) {
            listBox.setSelected(selectedKeys);            
        }
        else {
            // In single mode, nothing is preselected when no option matches; otherwise the first
            // match is used.
            if (!selectedKeys.isEmpty()) {
                listBox.setSelected(selectedKeys.get(0));
            }
        }
        if (actionData.getId() != null) {
            listBox.getElement().setId(actionData.getId());
        }        
        // With a title, the list box sits in a "Select Row" panel and gets "NoFloat"; without one,
        // setStyleName makes the list box itself "Select".
        if (actionData.getTitle() != null) {
            FlowPanel select = new FlowPanel();
            select.add(new Label(actionData.getTitle()));
            select.add(listBox);
            select.setStyleName("Select");
            select.addStyleName("Row");
            listBox.addStyleName("NoFloat");
            return select;
        }
        else {
            listBox.setStyleName("Select");
            return listBox;
        }
    } // createWidget



    public void addHandler(ClickHandler handler) {
    } // addHandler



    /**
     * Returns null when there is no list box, or in single mode when nothing is selected. In
     * multiple mode, a descriptor with an empty set is still returned.
     */
    @Override
    public ActionSelectData getValue() {
        if (listBox == null) return null;
        ActionSelectData select = new ActionSelectData(getName(), null);
        if (multiple) {
            Set<String> values = getMultiSelectedValue();
            if (values == null) return null;
            select.setMultiple(true);
            select.setMultiSelected(values);            
        }
        else {
            String s = getSelectedValue();
            if (s == null) return null;
            select.setSelected(s);
        }
        return select;
    } // getValue



    /**
     * In multiple mode, joins the selections with single spaces, so "a" and "c" give "a c", and
     * returns null when none are selected.
     */
    public String getSelectedValue() {
        if (multiple) {
            StringBuffer sb = new StringBuffer();
            for (String selectedKey : listBox.getAllSelected()) {
                sb.append(" ").append(selectedKey);
            }
            if (sb.length() == 0) {
                return null;
            }
            else {
                return sb.substring(1);
            }
        }
        else {
            return listBox.getSelected();
        }
    }

    
    
    /**
     * Whenever a list box exists, returns a new set: all selections in multiple mode, or zero or
     * one value in single mode.
     */
    public Set<String> getMultiSelectedValue() {
        if (listBox == null) return null;
        Set<String> values = new HashSet<String>();
        if (multiple) {
            if (listBox.getAllSelected() != null) {
                values.addAll(listBox.getAllSelected());
            }
        }
        else {
            if (listBox.getSelected() != null) {
                values.add(listBox.getSelected());
            }
        }
        return values;
    }
    
    
    
}
