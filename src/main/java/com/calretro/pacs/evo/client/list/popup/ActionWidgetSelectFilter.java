/*
 * Shows a label carrying the descriptor's column id, styled "SelectFilter", and yields no value.
 */
package com.calretro.pacs.evo.client.list.popup;

import com.calretro.pacs.modules.gwt.descriptors.actionconf.ActionSelectFilterData;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

public class ActionWidgetSelectFilter extends ActionWidget<ActionSelectFilterData> {



    @SuppressWarnings("unchecked")
    public ActionWidgetSelectFilter(ActionSelectFilterData actionData, Label warningLine) {
        super(actionData, warningLine);
    } // constructor



    @Override
    protected Widget createWidget(ActionSelectFilterData actionData, Label warningLine) {
        Label label = new Label("TODO: selectFilter: " + actionData.getColid());
        label.addStyleName("SelectFilter");
        return label;
    } // createWidget



    /**
     * Returning null means ActionWidgetMain.getValue drops this element, and
     * ActionWidgetTable.getValue stores null in its cell.
     */
    @Override
    public ActionSelectFilterData getValue() {
        return null;
    }



}
