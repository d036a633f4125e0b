/*
 * Shows a read-only list of strings as one comma-separated label, optionally under a title label,
 * and hands back the descriptor it was built from. createWidget keeps that descriptor in a field
 * so getValue can return the same object, and nothing the user does changes the value.
 */
package com.calretro.pacs.evo.client.list.popup;

import com.calretro.pacs.modules.gwt.descriptors.actionconf.ActionTextListData;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

public class ActionWidgetListText extends ActionWidget<ActionTextListData> {



    private Label label;
    private ActionTextListData actionData;



    @SuppressWarnings("unchecked")
    public ActionWidgetListText(ActionTextListData actionData, Label warningLine) {
        super(actionData, warningLine);
    } // constructor



    /**
     * With a title the result is a FlowPanel of title and list label styled "Text Row"; without
     * one, the bare label gets only "Text".
     */
    @Override
    protected Widget createWidget(ActionTextListData actionData, Label warningLine) {
        this.actionData = actionData;

        label = new Label();
        label.setText(dataListToText(actionData.getList()));
        if (actionData.getId() != null) {
            label.getElement().setId(actionData.getId());
        }

        Widget ret = null;
        boolean hasTitle = (actionData.getTitle() != null);
        if (hasTitle) {
            FlowPanel panel = new FlowPanel();
            panel.add(new Label(actionData.getTitle()));
            panel.add(label);
            ret = panel;
        }
        else {
            ret = label;
        }
        ret.addStyleName("Text");
        if (hasTitle) {
            ret.addStyleName("Row");
        }
        return ret;
    } // createWidget



    /**
     * Joins the entries with ", " and then cuts the trailing separator, so ["a", "b"] gives "a,
     * b"; null or empty gives "".
     */
    protected String dataListToText(List<String> list) {
        if (list == null || list.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i) + ", ");
        }
        sb.setLength(sb.length()-2);
        return sb.toString();
    } // dataListToText



    @Override
    public ActionTextListData getValue() {
        return actionData;
    }



}
