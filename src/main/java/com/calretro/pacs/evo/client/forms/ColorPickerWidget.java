/*
 * Shows a colour swatch as a form value of type String. The popup holds the actual colour:
 * getValue and isDirty read the popup, and setValue writes both the popup and the swatch
 * background. A click on the swatch opens the popup next to it unless the widget is read-only or
 * the inherited default is in use. A colour chosen in the popup updates the swatch, leaves the
 * original value unchanged and fires a ModifiedEvent.
 */
package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.evo.shared.resources.Resources;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;

public class ColorPickerWidget extends ValueWidget<String>
{
    private String originalValue;
    private FlowPanel color;
    private String defaultValue;
    
    private ColorPickerPopup popup;

    public ColorPickerWidget()
    {
        this(false);
    }
    
    public ColorPickerWidget(boolean hasInheritedDefaultValue)
    {
        popup = new ColorPickerPopup();
        
        // The picker's CSS has to be injected before the styled panels are shown.
        Resources.INSTANCE.cssColorPicker().ensureInjected();
        
        FlowPanel base = new FlowPanel();
        base.setStyleName("ColorPickerButton");

        color = new FlowPanel();
        color.setStyleName("Color");
        color.addDomHandler(new ClickHandler()
                                {
                                    @Override
                                    public void onClick(ClickEvent event)
                                    {
                                        // Read-only or inherited-default widgets ignore clicks, so
                                        // the popup cannot change their value.
                                        if (!isReadOnly() && !isUseInheritedDefaultValue())
                                        {
                                            popup.showRelativeTo(color);
                                        }
                                    }
                                },
                           ClickEvent.getType());

        popup.addValueChangeHandler(new ValueChangeHandler<String>()
                                        {

                                            @Override
                                            public void onValueChange(ValueChangeEvent<String> event)
                                            {
                                                // Passing false keeps the original colour, so
                                                // isDirty compares the new choice with the value
                                                // that was loaded.
                                                setValue(event.getValue(), false);
                                                
                                                ModifiedEvent.fire(ColorPickerWidget.this, new ModifiedEvent());
                                            }
                                        });

        base.add(color);

        initValueWidget(base, hasInheritedDefaultValue);
    }

    @Override
    public String getValue()
    {
        return popup.getColor();
    }
    
    @Override
    public void resetToOriginal()
    {
        super.resetToOriginal();
        // The one-argument setValue stores the original again and repaints the swatch with it.
        setValue(originalValue);
    }
    
    @Override
    public void setAsOriginal()
    {
        // The current popup colour becomes the baseline that isDirty compares against.
        originalValue = popup.getColor();
    }
    
    @Override
    public void setValue(String value)
    {
        setValue(value, true);
    }

    public void setValue(String value, boolean setAsOriginal)
    {
        if (setAsOriginal)
            originalValue = value;
        popup.setColor(value);
        // The string is used as a CSS background-color as it is.
        color.getElement().getStyle().setBackgroundColor(value);
    }

    public String getDefaultValue()
    {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue)
    {
        this.defaultValue = defaultValue;
    }
    
    @Override
    protected void setValueToDefault(boolean initialize)
    {
        // With initialize true the default also becomes the original value.
        setValue(defaultValue, initialize);
    }
    
    @Override
    public boolean isEmpty()
    {
        // A colour picker never counts as empty.
        return false;
    }
    
    @Override
    public boolean isDirty()
    {
        // Dirty state is computed from the popup each time instead of being tracked as a flag.
        return !popup.getColor().equals(originalValue);
    }
    
    @Override
    public HandlerRegistration addFocusHandler(FocusHandler handler) {
        // The swatch exposes no focus or blur events, so no registration is returned.
        return null;
    }
    
    @Override
    public HandlerRegistration addBlurHandler(BlurHandler handler) {
        return null;
    }
}
