/*
 * Single-line text form widget holding a plain or password box, a read-only label and a unit label
 * in one flow panel. The constructors pick the box type from hideCharacters and an optional
 * placeholder, then wire its events the same way. Value and change events become this widget's
 * value-change event, and key-up fires ModifiedEvent while the text differs from originalValue. A
 * default value can be applied through setValueToDefault. One constructor path passes
 * hasInheritedDefaultValue to initValueWidget, which makes setReadOnly keep the label shown
 * instead of the box.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.PasswordBox;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;

public class TextWidget extends ValueWidget<String>
{
	private final TextBox textBox;

	private final Label readOnlyWidget;
	private final Label unitLabel;
	private final FlowPanel base = new FlowPanel();
	private String originalValue;
	protected String defaultValue;
	
	public TextWidget()
	{
		this(false);
	}

	public TextWidget(boolean hideCharacters)
	{
		this(null, hideCharacters);
	}

	public TextWidget(String emptyText)
	{
		this(emptyText, false);
	}
	
	/**
	 * Only when fit2emptyText is set and characters are shown is the box sized to the placeholder;
	 * e.g. placeholder "dd.mm.yyyy" gives a visible length of 10.
	 */
	public TextWidget(String emptyText, boolean hideCharacters, boolean fit2emptyText)
	{
		super();
		if (hideCharacters)
		{
			textBox = new PasswordBox();
		} 
		else
		{
			if (emptyText != null){
				textBox = new com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox(emptyText);
				if(fit2emptyText)
					((com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox)textBox).setVisibleLength(emptyText.length());
				}
			else
				textBox = new com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox();
		}
		readOnlyWidget = new Label();
		readOnlyWidget.setVisible(false);
		base.add(textBox);
		base.add(readOnlyWidget);
		textBox.addValueChangeHandler(new ValueChangeHandler<String>() {
			public void onValueChange(ValueChangeEvent<String> event) {
				ValueChangeEvent.fire(TextWidget.this, null);		
			}
		});
		
		textBox.addChangeHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event) {
				ValueChangeEvent.fire(TextWidget.this, null);	
			}
		});

		textBox.addKeyUpHandler(new KeyUpHandler() {
			public void onKeyUp(KeyUpEvent event) {
				// A null originalValue never equals the text, so before any baseline every key-up
				// counts as a modification.
				if (!getValue().equals(originalValue))
					ModifiedEvent.fire(TextWidget.this);
			}
		});
		unitLabel = new Label();
		unitLabel.setStyleName("Unit");
		unitLabel.setVisible(false);
		base.add(unitLabel);
		initWidget(base);
		this.addStyleName("Text");
		// Sinking paste lets onBrowserEvent see pastes, which raise no key event.
		this.sinkEvents(Event.ONPASTE);
	}

	protected TextWidget(String emptyText, boolean hideCharacters) {
		this(false, emptyText, hideCharacters);
	}
	
	public TextWidget(boolean hasInheritedDefault, String emptyText)
	{
		this(hasInheritedDefault, emptyText, false);
	}
	
	/**
	 * Same wiring as the other full constructor, but it never sizes to the placeholder and calls
	 * initValueWidget with the inherited-default flag instead of initWidget.
	 */
	protected TextWidget(boolean hasInheritedDefaultValue, String emptyText, boolean hideCharacters) 
	{
		super();
		if (hideCharacters) {
			textBox = new PasswordBox();
		}
		else 
		{
			if (emptyText != null)
				textBox = new com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox(emptyText);
			else
				textBox = new com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox();
		}
		readOnlyWidget = new Label();
		readOnlyWidget.setVisible(false);
		base.add(textBox);
		base.add(readOnlyWidget);
		textBox.addValueChangeHandler(new ValueChangeHandler<String>() {
			public void onValueChange(ValueChangeEvent<String> event) {
				ValueChangeEvent.fire(TextWidget.this, null);		
			}
		});
		
		textBox.addChangeHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event) {
				ValueChangeEvent.fire(TextWidget.this, null);	
			}
		});

		textBox.addKeyUpHandler(new KeyUpHandler() {
			public void onKeyUp(KeyUpEvent event) {
				if (!getValue().equals(originalValue))
					ModifiedEvent.fire(TextWidget.this);
			}
		});
		unitLabel = new Label();
		unitLabel.setStyleName("Unit");
		unitLabel.setVisible(false);
		base.add(unitLabel);
		initValueWidget(base, hasInheritedDefaultValue);
		this.addStyleName("Text");
		this.sinkEvents(Event.ONPASTE);
	}
	
	@Override
	public String getValue()
	{
		return textBox.getText();
	}

	@Override
	public void setValue(String value)
	{
		setValue(value, true);
	}

	/**
	 * With setAsOriginal false, the text and label change but the key-up comparison still runs
	 * against the earlier original.
	 */
	public void setValue(String value, boolean setAsOriginal)
	{
		if (setAsOriginal)
		{
			originalValue = value;
		}
		textBox.setText(value);
		readOnlyWidget.setText(value);
		ValueChangeEvent.fire(this, null);
	}

	public void setUnit(String unit)
	{
		if (unit != null)
		{
			unitLabel.setText(unit);
			addStyleName("WithUnit");
			unitLabel.setVisible(true);
		}
		else
		{
			removeStyleName("WithUnit");
			unitLabel.setVisible(false);
		}
	}

	@Override
	public boolean isEmpty()
	{
		// The constructors only ever create a PasswordBox or the module's TextBox, so one of these
		// two casts always applies.
		if(textBox instanceof PasswordBox)
			return ((PasswordBox)textBox).isEmpty();
		else
			return ((com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox)textBox).isEmpty();
	}

	@Override
	public void setReadOnly(boolean readOnly)
	{
		super.setReadOnly(readOnly);
		// Copies the current text first so the label shows edits typed since the last setValue.
		readOnlyWidget.setText(textBox.getText());
		// While useInheritedDefaultValue is set, the label stays visible and the box hidden
		// whatever readOnly is.
		readOnlyWidget.setVisible(readOnly || useInheritedDefaultValue);
		textBox.setVisible(!readOnly && !useInheritedDefaultValue);
	}

	public void setFocus()
	{
		textBox.setFocus(true);
	}

	@Override
	public void resetToOriginal()
	{
		super.resetToOriginal();
		setValue(originalValue);
	}

	@Override
	public void setAsOriginal()
	{
		// Unlike setValue, this takes the current text as the new baseline without firing a
		// value-change event.
		clearDirty();
		originalValue = getValue();
	}

	@Override
	public HandlerRegistration addFocusHandler(FocusHandler handler)
	{
		return textBox.addFocusHandler(handler);
	}

	@Override
	public HandlerRegistration addBlurHandler(BlurHandler handler)
	{
		return textBox.addBlurHandler(handler);
	}

	public void setTextWidth(String width)
	{
		textBox.setWidth(width);
	}

	public void setTextHeight(String height)
	{
		textBox.setHeight(height);
	}
	
	public void setMaxLength(int length) {
		textBox.setMaxLength(length);
	}

	/**
	 * Width of the box, in characters.
	 */
	public void setVisibleLength(int length) {
		textBox.setVisibleLength(length);
	}

	/**
	 * Width of the box for a text of the given length, but no wider than maxVisibleLength
	 * characters.
	 */
	public void setVisibleLength(int length, int maxVisibleLength) {
		// Caps the width; e.g. length 40 with a maximum of 25 gives 25, and length 12 gives 12.
		textBox.setVisibleLength(Math.min(length, maxVisibleLength));
	}
	
	public void setEnabled(boolean enabled)
	{
		// Sets both a style for appearance and the DOM disabled property so the box refuses input.
		textBox.setStyleName("disabled",!enabled);
		textBox.getElement().setPropertyBoolean("disabled", !enabled);
	}

	@Override
	public void onBrowserEvent(Event event)
	{
		super.onBrowserEvent(event);
		switch (event.getTypeInt())
		{
		case Event.ONPASTE:
			// pasted text makes the box non-empty before any key event
			if(textBox instanceof PasswordBox)
				((PasswordBox)textBox).setEmpty(false);
			else
				((com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox)textBox).setEmpty(false);
			break;
		}
	}

	public void setMaxLenght(int length)
	{
		textBox.setMaxLength(length);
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
		// initialize decides whether the default also becomes the original baseline; false applies
		// it as an ordinary change.
		setValue(defaultValue, initialize);
	}
}
