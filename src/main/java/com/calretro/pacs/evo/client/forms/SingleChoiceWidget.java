/*
 * Wraps a DropDown together with a label that takes its place in read-only mode, and re-fires the
 * drop-down's value changes from this widget. originalValue is set by setSelectedByValue or
 * setAsOriginal and cleared by clear. It decides whether a change also fires ModifiedEvent: any
 * change does while no original is known, otherwise only a change to a different value.
 */
package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

/**
 * This widget allows the user to select a value from a drop down
 *
 * @param <T> the type of the selectable values
 */	
public class SingleChoiceWidget<T> extends ValueWidget<T> {
	protected final DropDown<T> dropDown;
	protected Label readOnlyLabel;
	protected T originalValue;
	
	public SingleChoiceWidget() {
		FlowPanel base = new FlowPanel();
		
		dropDown = new DropDown<T>();
		readOnlyLabel = new Label();
		
		base.add(dropDown);
		base.add(readOnlyLabel);
		
		initWidget(base);
		
		dropDown.addValueChangeHandler(new ValueChangeHandler<T>() {
			@Override
			public void onValueChange(ValueChangeEvent<T> event) {
				ValueChangeEvent.fire(SingleChoiceWidget.this, event.getValue());
				
				// Example: with original "A", picking "A" fires only the value change, while
				// picking "B" fires both events.
				if(originalValue == null || !originalValue.equals(event.getValue())) {
					ModifiedEvent.fire(SingleChoiceWidget.this);
				}
			}
		});
	}
	
	@Override
	public void setAsOriginal() {
		clearDirty();
		originalValue = getValue();
	}

	@Override
	public HandlerRegistration addFocusHandler(FocusHandler handler) {
		return dropDown.addFocusHandler(handler);
	}

	@Override
	public HandlerRegistration addBlurHandler(BlurHandler handler) {
		return dropDown.addBlurHandler(handler);
	}
	
	@Override
	public T getValue() {
		return dropDown.getValue();
	}

	@Override
	public void setValue(T value) {
		dropDown.setValue(value);
	}
	
	@Override
	public boolean isEmpty() {
		// Empty when the list has no items or the selected entry carries a null value.
		return dropDown.getItemCount() == 0 || dropDown.getSelected().value == null;
	}
	
	/**
	 * The given value becomes the original. The read-only label uses the given text, or else the
	 * selected entry's label, and it keeps its old text when nothing is selected.
	 */
	public void setSelectedByValue(T value, String label) {
		originalValue = value;
		
		dropDown.setSelectedByValue(value, false);
		
		if(label != null) {
			readOnlyLabel.setText(label);
		} else {
			if(dropDown.getSelected() != null) {
				readOnlyLabel.setText(dropDown.getSelected().label);
			}
		}
	}
	
	@Override
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
		
		dropDown.setVisible(!readOnly);
		readOnlyLabel.setVisible(readOnly);
		
		// Read-only mode also disables the hidden drop-down.
		setEnabled(!readOnly);
	}
	
	public void setEnabled(boolean enabled) {
		dropDown.setEnabled(enabled);
	}
	
	public void clear() {
		dropDown.clear();
		originalValue = null;
	}
	
	public void add(String label, T value) {
		dropDown.add(label, value);
	}
}
