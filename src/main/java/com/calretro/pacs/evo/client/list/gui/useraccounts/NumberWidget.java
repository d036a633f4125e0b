/*
 * Edits a single Double through a text box that filters keystrokes, with a label that replaces the
 * box in read-only mode and an optional unit label. setValue records the value as the original,
 * and the box's value-change handler fires ModifiedEvent whenever the parsed text differs from it.
 * setAsOriginal moves that baseline, and resetToOriginal writes it back into the box. Optional
 * minimum and maximum bounds are passed to the key filter and checked again in validate.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.number.FloatNumbersOnly;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.FloatBox;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.List;

public class NumberWidget extends ValueWidget<Double> {

    /**
     * Baseline for modification checks; null means the box started empty.
     */
    private Double originalValue;
    private final FloatBox floatBox;
    private final Label readOnlyWidget;
    private final Label unitLabel;
    private final FlowPanel base;
    private Double min = null;
    private Double max = null;
    /**
     * Registration of the current key filter, kept so that setConstraints can remove it before
     * adding a bounded one; without the removal both filters would run.
     */
    private HandlerRegistration hr;

    public NumberWidget() {
        base = new FlowPanel();

        floatBox = new FloatBox();

        readOnlyWidget = new Label();
        readOnlyWidget.setVisible(false);

        base.add(floatBox);
        base.add(readOnlyWidget);

        floatBox.addValueChangeHandler(new ValueChangeHandler<Double>() {
            @Override
            public void onValueChange(ValueChangeEvent<Double> event) {
                // Re-fired as this widget's own value-change event, which carries no value.
                ValueChangeEvent.fire(NumberWidget.this, null);
                Double current = getValue();
                // Null-safe comparison: clearing a box that started at 2.5 counts as a change,
                // while leaving empty a box that started empty does not.
                if (originalValue == null ? current != null : !originalValue.equals(current)) {
                    ModifiedEvent.fire(NumberWidget.this);
                }
            }
        });


        // Native change events are also forwarded as this widget's value-change event.
        floatBox.addChangeHandler(new ChangeHandler() {
            
            @Override
            public void onChange(ChangeEvent event) {
                ValueChangeEvent.fire(NumberWidget.this, null);
            }
        });
        
        hr =floatBox.addKeyDownHandler(new FloatNumbersOnly());
        
        unitLabel = new Label();
        unitLabel.setStyleName("Unit");
        unitLabel.setVisible(false);
        base.add(unitLabel);

        initWidget(base);

        addStyleName("Text");
    }

    public void setConstraints(Double min, Double max) {
        this.min = min;
        this.max = max;
        
        hr.removeHandler();
        hr = floatBox.addKeyDownHandler(new FloatNumbersOnly(min, max,null));

    }

    @Override
    public Double getValue() {
        // Empty text gives null; text that Double.valueOf cannot parse throws
        // NumberFormatException, which validate turns into a failed check.
        return floatBox.getText().isEmpty() ? null : Double.valueOf(floatBox.getText());
    }

    @Override
    public void setValue(Double value) {
        // Each setValue also resets the baseline, so a freshly loaded value does not count as
        // modified.
        originalValue = value;
        floatBox.setText(value != null ? value.toString() : "");
        readOnlyWidget.setText(value != null ? value.toString() : "");
        ValueChangeEvent.fire(this, null);
    }

    @Override
    public boolean isEmpty() {
        // Only an empty string counts; text made only of whitespace is not empty.
        return "".equals(floatBox.getText());
    }

    public void setEnabled(boolean enabled) {
        floatBox.setEnabled(enabled);
        if (!enabled) {
            floatBox.addStyleName("disabled");
        } else {
            floatBox.removeStyleName("disabled");
        }
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        // The label is copied from the box's current text before it is shown, so unsaved edits
        // appear in read-only mode.
        readOnlyWidget.setText(floatBox.getText());
        readOnlyWidget.setVisible(readOnly);
        floatBox.setVisible(!readOnly);
    }

    public void setFocus() {
        floatBox.setFocus(true);
    }

    @Override
    public List<String> validate() {
        List<String> result = super.validate();

        // When the base class reports errors, they are returned on their own, without the range
        // check.
        if (!result.isEmpty()) {
            return result;
        }

        boolean valid = true;
        try {
            Double value = getValue();
            if (value != null) {
                if (min != null && value < min) {
                    valid = false;
                } else if (max != null && value > max) {
                    valid = false;
                }
            }
        } catch (NumberFormatException ex) {
            valid = false;
        }

        // The message names whichever bounds are set; with min 0 and max 10, a value of 12 yields
        // "Value must be between 0.0 and 10.0".
        if (!valid) {
            if (min != null && max != null) {
                result.add("Value must be between " + min + " and " + max);
            } else if (min != null && max == null) {
                result.add("Value must be equal or above " + min);
            } else {
                result.add("Value must be equal or below " + max);
            }
        }
        return result;
    }

    public void setUnit(String unit) {
        if (unit != null) {
            unitLabel.setText(unit);
            addStyleName("WithUnit");
            unitLabel.setVisible(true);
        } else {
            removeStyleName("WithUnit");
            unitLabel.setVisible(false);
        }
    }

    @Override
    public void resetToOriginal() {
        super.resetToOriginal();
        // setValue also fires a value-change event, so listeners see the restored value.
        setValue(originalValue);
    }

    @Override
    public void setAsOriginal() {
        clearDirty();
        // The current text becomes the baseline for later ModifiedEvent checks.
        originalValue = getValue();                    
    }

    @Override
    public HandlerRegistration addFocusHandler(FocusHandler handler) {
        return floatBox.addFocusHandler(handler);
    }

    @Override
    public HandlerRegistration addBlurHandler(BlurHandler handler) {
        return floatBox.addBlurHandler(handler);
    }
    
    public void setIntBoxWidth(String width) {
        floatBox.setWidth(width);
    }
}
