/*
 * Edits a nullable Integer through an IntBox, inside a panel that also holds a hidden read-only
 * label and an optional unit label. Each edit fires ValueChangeEvent on the widget. It also fires
 * ModifiedEvent when the parsed value differs from originalValue, which setValue, resetToOriginal
 * and setAsOriginal keep as the baseline. setConstraints stores the bounds that validate checks
 * and replaces the key filter on the box, so hr must always hold the live filter registration.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.number.NumbersOnly;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.IntBox;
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
import java.util.Objects;

/**
 * Provides an IntBox to edit integer data.
 */
public class IntegerWidget extends ValueWidget<Integer> {
	
	/**
	 * Baseline for dirty detection: compared with getValue on each value change of the box, and
	 * restored by resetToOriginal.
	 */
	private Integer originalValue;
    /**
     * Value applied by setValueToDefault; stays null until setDefaultValue is called.
     */
    private Integer defaultValue;
	private final IntBox intBox;
    private final Label readOnlyWidget;
    private final Label unitLabel;
	private final FlowPanel base;
    
    /**
     * Inclusive bounds checked in validate; null leaves that side unbounded.
     */
    private Integer min = null;
    private Integer max = null;
    
    /**
     * Registration of the current NumbersOnly key filter, kept so that setConstraints can remove
     * it before adding a bounded one, leaving one filter on the box.
     */
    private HandlerRegistration hr;
    
	/**
	 * Creates an integer widget without an inherited default value.
	 */
	public IntegerWidget() {
        this(false);
	}

    public IntegerWidget(boolean hasInheritedDefaultValue) {

        super();
		base = new FlowPanel();
		intBox = new IntBox();
        readOnlyWidget = new Label();
        readOnlyWidget.setVisible(false);
        base.add(intBox);
        base.add(readOnlyWidget);
		
		// Every edit fires a value change, but ModifiedEvent fires only when the parsed value
		// differs from the baseline, so editing 5 to 6 and back to 5 raises no modification on the
		// last step.
		intBox.addValueChangeHandler(new ValueChangeHandler<Integer>() {
			@Override
			public void onValueChange(ValueChangeEvent<Integer> event) {
                ValueChangeEvent.fire(IntegerWidget.this, null);
                if (!Objects.equals(originalValue, getValue())) {
                    ModifiedEvent.fire(IntegerWidget.this);
                }
			}
		});
		
		// Change events are forwarded as a value change on the widget without the modification
		// check.
		intBox.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				ValueChangeEvent.fire(IntegerWidget.this, null);
			}
		});
		
        hr = intBox.addKeyDownHandler(new NumbersOnly());
		
        unitLabel = new Label();
        unitLabel.setStyleName("Unit");
        unitLabel.setVisible(false);
        base.add(unitLabel);
        
        initValueWidget(base, hasInheritedDefaultValue);
        
		addStyleName("Text");
	}

    public void setConstraints(Integer min, Integer max) {
        
        this.min = min;
        this.max = max;
        
        hr.removeHandler();
        hr = intBox.addKeyDownHandler(new NumbersOnly(min, max, null));
    }
	
	@Override
	public Integer getValue() {
        // Empty text maps to null; other text is parsed, so non-numeric text throws
        // NumberFormatException, which validate catches.
        return intBox.getText().isEmpty() ? null : Integer.valueOf(intBox.getText());
	}

	@Override
	public void setValue(Integer value) {
		setValue(value, true);
	}
	
	/**
	 * With setAsOriginal false the shown value changes but the baseline stays, so later edits are
	 * still compared with the earlier original; the label is updated too, so the read-only display
	 * matches.
	 */
	public void setValue(Integer value, boolean setAsOriginal) {
		if (setAsOriginal) {
			this.originalValue = value;
		}
        intBox.setText(value != null ? value.toString() : "");
        readOnlyWidget.setText(value != null ? value.toString() : "");
        ValueChangeEvent.fire(this, null);
	}

    public Integer getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Integer defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
	public boolean isEmpty() {
		return intBox.isEmpty();
	}
	
	public void setEnabled(boolean enabled) {
		intBox.setEnabled(enabled);
		if (!enabled) {
			intBox.addStyleName("disabled");
		} else {
			intBox.removeStyleName("disabled");
		}
	}
    
    @Override
    public void setReadOnly(boolean readOnly) {

        super.setReadOnly(readOnly);
        readOnlyWidget.setText(intBox.getText());
        // When the inherited useInheritedDefaultValue field is set, the label replaces the box
        // even when the widget is not read-only.
        readOnlyWidget.setVisible(readOnly || useInheritedDefaultValue);
        intBox.setVisible(!readOnly && !useInheritedDefaultValue);
    }
	
	public void setFocus() {
		intBox.setFocus(true);
	}
	
	@Override
	public List<String> validate() {
        
        // Superclass errors are returned at once, so range errors are only added once those checks
        // pass.
        List<String> result = super.validate();

        if (!result.isEmpty()) {
            return result;
        }

        boolean valid = true;
        try {
            Integer value = getValue();
            if (value != null) {
                if (min != null && value<min) {
                    valid = false;
                } else if (max != null && value>max) {
                    valid = false;
                }
            }
        } catch (NumberFormatException ex) {
            valid = false;
        }
        
        // The message depends on which bounds are set: with min 1, max 10 and value 12 it is the
        // between message; with only max set the last branch applies.
        if (!valid) {
            if (min != null && max != null) {
                result.add("Value must be between "+min+" and "+max);
            } else if (min != null && max == null) {
                result.add("Value must be equal or above "+min);
            } else {
                result.add("Value must be equal or below "+max);
            }
        }
		return result;
	}
    
    public void setUnit(String unit) {
        if (unit != null) {
            unitLabel.setText(unit);
            // The WithUnit style is added or removed together with the label's visibility.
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
		// Restores the baseline through setValue, which marks it as original again and fires a
		// value change.
		setValue(originalValue);
	}
    
    @Override
    public void setAsOriginal() {
        clearDirty();
        // After the dirty state is cleared, the current box value becomes the new baseline.
        originalValue = getValue();
    }
		
	@Override
	public HandlerRegistration addFocusHandler(FocusHandler handler) {
		return intBox.addFocusHandler(handler);
	}

	@Override
	public HandlerRegistration addBlurHandler(BlurHandler handler) {
		return intBox.addBlurHandler(handler);
	}

	public void setIntBoxWidth(String width){
		intBox.setWidth(width);
	}
	
    @Override
    protected void setValueToDefault(boolean initialize) {
        // initialize decides whether the default also becomes the new baseline.
        setValue(defaultValue, initialize);
    }
}
