/*
 * Wraps a multi-line text area as a form value widget, with a hidden label for read-only display
 * and an optional unit label, all in one flow panel. Value and change events from the area are
 * re-fired as this widget's own value-change event. Key-up fires ModifiedEvent once the text
 * differs from the last original. setValue and setAsOriginal both move that original baseline, and
 * resetToOriginal restores it.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextArea;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.HasKeyUpHandlers;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

public class TextAreaWidget extends ValueWidget<String> implements HasKeyUpHandlers{

    private final TextArea textBox;
	private final Label readOnlyWidget;
	private final Label unitLabel;
	private final FlowPanel base = new FlowPanel();
	/**
	 * Baseline for modification checks, set by setValue and setAsOriginal; while it is still null,
	 * every key-up counts as a modification.
	 */
	private String originalValue;
	
	public TextAreaWidget() {
		super();
		textBox = new TextArea();
		readOnlyWidget = new Label();
		readOnlyWidget.setVisible(false);
		readOnlyWidget.addStyleName("TextArea");
		base.add(textBox);
		base.add(readOnlyWidget);
		textBox.addValueChangeHandler(new ValueChangeHandler<String>() {
			public void onValueChange(ValueChangeEvent<String> event) {
				// Re-fired with a null value, so listeners must read getValue rather than the
				// event payload.
				ValueChangeEvent.fire(TextAreaWidget.this, null);		
			}
		});
		
		textBox.addChangeHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event) {
				ValueChangeEvent.fire(TextAreaWidget.this, null);	
			}
		});

		textBox.addKeyUpHandler(new KeyUpHandler() {
			public void onKeyUp(KeyUpEvent event) {
				// Compares on key-up rather than on change so edits are reported while typing;
				// e.g. with original "ab", typing "c" gives "abc" and fires, and deleting back to
				// "ab" fires nothing.
				if (null == originalValue || (!getValue().equals(originalValue)))
					ModifiedEvent.fire(TextAreaWidget.this);
			}
		});
		unitLabel = new Label();
		unitLabel.setStyleName("Unit");
		unitLabel.setVisible(false);
		base.add(unitLabel);
		initWidget(base);
		this.addStyleName("Text");
	}
	
	@Override
	public String getValue() {
		return textBox.getText();
	}

	@Override
	public void setValue(String value) {
		// Any programmatic value becomes the new original, so a later key-up only reports edits
		// made after this call.
		originalValue = value;
		textBox.setText(value);	
		readOnlyWidget.setText(value);
		ValueChangeEvent.fire(this, null);
	}

	public void setUnit(String unit) {
		if (unit != null) {
			unitLabel.setText(unit);
			addStyleName("WithUnit");
			unitLabel.setVisible(true);
		}
		else {
			removeStyleName("WithUnit");
			unitLabel.setVisible(false);
		}
	}

	@Override
	public boolean isEmpty() {
		return textBox.isEmpty();
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
		// Read-only mode swaps which child is visible rather than disabling the area, so the label
		// shows the text last given to setValue.
		readOnlyWidget.setVisible(readOnly);
		textBox.setVisible(!readOnly);
	}
	
	public void setFocus() {
		textBox.setFocus(true);
	}
	
	@Override
	public void resetToOriginal() {
		super.resetToOriginal();
		// setValue also rewrites the label and fires a value-change event, so listeners see the
		// restored text.
		setValue(originalValue);
	}
	
	@Override
	public void setAsOriginal(){
		originalValue = getValue();
		clearDirty();
	}
	

	public void insertAtCursor(String textToInsert) {
		// Splices the text around the caret: with "abc", caret at 1 and "X", the result is "aXbc";
		// caret 0 prepends and a caret at the text length appends.
		int cursorPos = textBox.getCursorPos();
		String text = textBox.getText();
		textBox.setText(text.substring(0, cursorPos) + textToInsert + text.substring(cursorPos));
	}

	@Override
	public HandlerRegistration addKeyUpHandler(KeyUpHandler handler) {
		return textBox.addKeyUpHandler(handler);
	}
	
	@Override
	public HandlerRegistration addFocusHandler(FocusHandler handler) {
		return textBox.addFocusHandler(handler);
	}
	
	@Override
	public HandlerRegistration addBlurHandler(BlurHandler handler){
		return textBox.addBlurHandler(handler);
	}

	public void setRows(int rows) {
		textBox.setVisibleLines(rows);
	}

	public void setCols(int cols) {
		textBox.setCharacterWidth(cols);
	}
}
