/*
 * Wraps a checkbox-style image toggle as a Boolean form value. It remembers an original value for
 * reset and dirty tracking, and a default value that is applied when the inherited default is in
 * use. A ModifiedEvent fires when the user's toggle produces a value that differs from the
 * original. All stored values pass through the three-argument setValue, which maps null to false.
 */
package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;

public class BoolWidget extends ValueWidget<Boolean> {

	private ImageButtonToggle checkBox = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX,"");  
	private Boolean originalValue;
	private Boolean defaultValue;
	
	public BoolWidget()
	{
		this(false);
	}
	
	public BoolWidget(boolean hasInheritedDefaultValue)
	{	
		// A toggle that lands back on the original value fires no ModifiedEvent, but the dirty
		// state is not cleared here.
		checkBox.addValueChangeHandler(new ValueChangeHandler<Boolean>()
        {
            public void onValueChange(ValueChangeEvent<Boolean> event)
            {
                Boolean newValue = event.getValue();
                if (!newValue.equals(originalValue))
                    ModifiedEvent.fire(BoolWidget.this);
            }
        });
		initValueWidget(checkBox, hasInheritedDefaultValue);
	}

	/**
	 * A checkbox always holds true or false, so it never counts as empty.
	 */
	public boolean isEmpty()
	{
		return false;
	}
	
	@Override
	public void setValue(Boolean value)
	{
	    setValue(value, true);
	}
	
	public void setValue(Boolean value, boolean setAsOriginal) {
		setValue(value, setAsOriginal, false);
	}

	public void setValue(Boolean value, boolean setAsOriginal,
			boolean doNotFireChangeEvent) {
		// Null becomes false, so originalValue is never null after any setValue call.
		boolean newValue = (value == null) ? false: value;
		if (setAsOriginal)
			originalValue = newValue;
		checkBox.setValue(newValue, doNotFireChangeEvent);
	}

	@Override
	public Boolean getValue() {
		return checkBox.getValue();
	}

	public Boolean getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Boolean defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	@Override
	public void setReadOnly(boolean readOnly)
	{
		super.setReadOnly(readOnly);
		// The checkbox stays disabled while the inherited default is in use, even when the widget
		// is not read-only.
		checkBox.setEnabled(!readOnly && !useInheritedDefaultValue);
	}
	
	@Override
	public void resetToOriginal()
	{
		super.resetToOriginal();
		// The one-argument setValue stores the value as original again, which keeps originalValue
		// unchanged.
		setValue(originalValue);
	}
	
	@Override
	public void setAsOriginal()
	{
		originalValue = getValue();
		clearDirty();
	}
	
	public void setEnabled(boolean enabled)
	{
		checkBox.setEnabled(enabled);
	}
	
	public boolean isEnabled()
	{
		return checkBox.isEnabled();
	}
	
    @Override
    protected void setValueToDefault(boolean initialize)
    {
        // With initialize true the default also becomes the original value, so the widget does not
        // start dirty.
        setValue(defaultValue, initialize);
    }
	
	@Override
	public HandlerRegistration addFocusHandler(FocusHandler handler) {
		// The toggle exposes no focus or blur events, so no registration is returned.
		return null;
	}

	@Override
	public HandlerRegistration addBlurHandler(BlurHandler handler) {
		return null;
	}
	
    @Override
    public HandlerRegistration addValueChangeHandler(ValueChangeHandler<Boolean> handler)
    {
        // Field initializers run only after the superclass constructor, so checkBox is still null
        // if the superclass registers a handler while it is being constructed.
        if (checkBox == null)
            return super.addValueChangeHandler(handler);
        else
            return checkBox.addValueChangeHandler(handler);
    }
    
    @Override
    public HandlerRegistration addSetBoolWidgetHandler(final BoolWidget widget)
    {
        // Any change of this checkbox, even to false, sets the given widget to true and makes that
        // its original value.
        return checkBox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
            
            @Override
            public void onValueChange(ValueChangeEvent<Boolean> event)
            {
                widget.setValue(true);
            }
        });
    }
}
