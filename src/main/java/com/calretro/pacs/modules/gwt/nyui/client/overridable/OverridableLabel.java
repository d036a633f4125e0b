package com.calretro.pacs.modules.gwt.nyui.client.overridable;

import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

/**
 * Extension of the OverridableWidget specific to replace Label with possibility of override.
 * 
 *
 */
public class OverridableLabel extends OverridableWidget {
    /**
     * Base constructor
     * 
     * @param overrideWidget
     *              Override value box.
     */
    public OverridableLabel(Widget overrideWidget) {
        // The default side is a Label, and changeLabelText relies on that cast.
        super(new Label(""), overrideWidget);
    }
    
    /**
     * Constructor with initial value.
     * 
     * @param value
     *              Value to set.
     * @param overrideWidget
     *              Override value box.
     */
    public OverridableLabel(String value, Widget overrideWidget) {
        // A null value goes straight to the Label constructor.
        super(new Label(value), overrideWidget);
    }
    
    /**
     * Change the content of the label.
     * 
     * @param value
     *              New value.
     */
    public void changeLabelText(String value) {
        ((Label)getDefaultValueWidget()).setText(value);
    }
}
