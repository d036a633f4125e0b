/*
 * Edits one text value in a text box, optionally under a title label, and returns a new descriptor
 * holding the box's current text and this widget's name.
 */
package com.calretro.pacs.evo.client.list.popup;

import com.calretro.pacs.modules.gwt.descriptors.actionconf.ActionTextData;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

public class ActionWidgetText extends ActionWidget<ActionTextData> {



    private TextBox textBox;



    @SuppressWarnings("unchecked")
    public ActionWidgetText(ActionTextData actionData, Label warningLine) {
        super(actionData, warningLine);
    } // constructor



    @Override
    protected Widget createWidget(ActionTextData actionData, Label warningLine) {
        // The box keeps its default content when the descriptor has no value.
        textBox = new TextBox();
        if (actionData.getValue() != null) {
            textBox.setValue(actionData.getValue());
        }
        if (actionData.getId() != null) {
            textBox.getElement().setId(actionData.getId());
        }

        Widget ret = null;
        boolean hasTitle = (actionData.getTitle() != null);
        if (hasTitle) {
            FlowPanel panel = new FlowPanel();
            panel.add(new Label(actionData.getTitle()));
            panel.add(textBox);
            ret = panel;
        }
        else {
            ret = textBox;
        }
        // Titled results are styled "Text Row", and a bare text box gets just "Text".
        ret.addStyleName("Text");
        if (hasTitle) {
            ret.addStyleName("Row");
        }
        return ret;
    } // createWidget



    /**
     * Builds a new descriptor instead of reusing the original, setting only the current text and
     * the name.
     */
    @Override
    public ActionTextData getValue() {
        ActionTextData text = new ActionTextData("");
        text.setValue(textBox.getValue());
        text.setName(getName());
        return text;
    }



}
