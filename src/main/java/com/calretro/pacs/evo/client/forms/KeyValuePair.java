/*
 * Puts an optional label and a value widget together in one styled panel. When the value widget
 * reports focus and blur events, the panel carries the Focused style while that widget has focus.
 * Group unwraps such a pair to its value widget before it registers the widget by id.
 */
package com.calretro.pacs.evo.client.forms;

import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.HasBlurHandlers;
import com.google.gwt.event.dom.client.HasFocusHandlers;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;

public class KeyValuePair extends Composite {

    FlowPanel base = new FlowPanel();

    protected HTML labelLabel;

    public KeyValuePair(String keyLabel, Widget valueWidget)
    {
        this(keyLabel, valueWidget, false);
    }

    /**
     * @param labelAsText true shows the key as plain text, false as HTML
     */
    public KeyValuePair(String keyLabel, Widget valueWidget, boolean labelAsText)
    {
        base.setStyleName("KeyValuePair");

        // A null key adds no label, so the value widget is the only child and getLabel returns
        // null.
        if (keyLabel!=null){
            labelLabel = new HTML();
            if (labelAsText) {
                labelLabel.setText(keyLabel);
            } else {
                // The key is parsed as markup here, so callers that pass plain text escape it
                // first, as MultiChoiceWidget.addCheckbox does with htmlEscape.
                labelLabel.setHTML(keyLabel);
            }
            labelLabel.setStyleName("Label");

            base.add(labelLabel);
        }

        base.add(valueWidget);
        valueWidget.addStyleName("Value");

        if (valueWidget instanceof HasFocusHandlers){
            ((HasFocusHandlers)valueWidget).addFocusHandler(new FocusHandler() {
                @Override
                public void onFocus(FocusEvent event) {
                    base.addStyleName("Focused");
                }
            });
        }

        if (valueWidget instanceof HasBlurHandlers ){
            ((HasBlurHandlers)valueWidget).addBlurHandler(new BlurHandler() {
                @Override
                public void onBlur(BlurEvent event) {
                    base.removeStyleName("Focused");
                }
            });
        }

        initWidget(base);
    }

    /**
     * Returns owned value widget
     *
     */
    public Widget getValueWidget(){
        // The constructor adds the value widget after the optional label, so it is the last child
        // whether or not a label exists.
        return base.getWidget(base.getWidgetCount()-1);
    }

    /**
     * The key's label, or null if there is no key.
     */
    public HTML getLabel(){
        return labelLabel;
    }

}
