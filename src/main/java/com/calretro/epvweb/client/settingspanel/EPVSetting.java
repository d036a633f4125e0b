/*
 * Lays out one setting row from left to right: a caption, a label showing the inherited default,
 * the input widget and an EPVUseDefaultButton. Only one of the default label and the input is
 * visible at a time, chosen by useInheritedDefaultValue. Clicking the button flips that flag
 * through setUseInheritedDefaultValue and then reports the new state to the subclass through
 * onUseDefaultChange. The starting state is kept in originalUseInheritedDefaultValue.
 */
package com.calretro.epvweb.client.settingspanel;

import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.math.ColorMath;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

/**
 * EPVSetting is a component that associates some settings to a widget.
 *
 */
public abstract class EPVSetting extends HorizontalPanel {

	protected Label label;
	protected Widget inputWidget;
	protected String defaultValue;
	
	protected Label defaultValueLabel;
	protected EPVUseDefaultButton useDefaultButton;
	
	/**
	 * True shows defaultValueLabel and hides inputWidget; false does the reverse.
	 */
	protected boolean useInheritedDefaultValue;
	/**
	 * Set once from the constructor argument and kept for comparison with the current state.
	 */
	protected boolean originalUseInheritedDefaultValue;
	
	/**
	 * Called after each button click, with the flag already flipped.
	 */
	public abstract void onUseDefaultChange(boolean useDefault);
	
	/**
	 * Can be overridden to format the default for display; the String-caption constructor calls it
	 * during construction, before a subclass's own field initializers have run.
	 */
	protected String defaultValueToLabelText(final String defaultValue) {
		return defaultValue;
	}

	public EPVSetting(Label label, Label defaultValueLabel, String defaultValue, 
			Widget inputWidget, boolean useDefault) {
		// Applies the settings text and background colors to the input.
		this(label, defaultValueLabel, defaultValue, inputWidget, useDefault, true);
	}
	
	public EPVSetting(Label label, Label defaultValueLabel, String defaultValue, 
			Widget inputWidget, boolean useDefault, boolean applySettingsColorsOnInput) {
		makeContent(label, defaultValueLabel, defaultValue, inputWidget, useDefault, applySettingsColorsOnInput);
	}
	
	public EPVSetting(String labelText, Widget inputWidget, String defaultValue, 
			boolean useDefault) {
		final Label tempLabel = new Label(labelText);
		tempLabel.setStyleName("Label");
		// Builds both labels with the "Label" style before handing them to makeContent.
		final Label tempDefaultValueLabel = new Label(defaultValueToLabelText(defaultValue));
		tempDefaultValueLabel.setStyleName("Label");
		makeContent(tempLabel, tempDefaultValueLabel, defaultValue, inputWidget, useDefault, true);
	}
	
	private void makeContent(Label label, Label defaultValueLabel, String defaultValue, 
			Widget inputWidget, boolean useDefault, boolean applySettingsColorsOnInput) {
		
		getElement().getStyle().setColor(ColorMath.HEX_COLOR(ERSettings.TEXT_COLOR));
		// When false, the input keeps its own colors and only the row's text color is set.
		if(applySettingsColorsOnInput){			
			inputWidget.getElement().getStyle().setColor(ColorMath.HEX_COLOR(ERSettings.TEXT_COLOR));
			inputWidget.getElement().getStyle().setBackgroundColor(ColorMath.HEX_COLOR(ERSettings.BACKGROUND_COLOR));
		}
		this.label = label;
		this.defaultValue = defaultValue;
		this.defaultValueLabel = defaultValueLabel;
		
		this.inputWidget = inputWidget;
		
		useDefaultButton = new EPVUseDefaultButton();
		
		useDefaultButton.addDomHandler(new ClickHandler() { 
			public void onClick(ClickEvent event) {		
				setUseInheritedDefaultValue(!useInheritedDefaultValue);
				onUseDefaultChange(useInheritedDefaultValue);
			}			
		},ClickEvent.getType());
		
		add(this.label);
		add(this.defaultValueLabel);
		add(this.inputWidget);
		add(useDefaultButton);
		

		// Recorded before setUseInheritedDefaultValue runs; that call needs the widgets and the
		// button assigned above.
		originalUseInheritedDefaultValue = useDefault;
		setUseInheritedDefaultValue(useDefault);
	}

	
	public boolean isUseInheritedDefaultValue() {
		return useInheritedDefaultValue;
	}
	
	public void setUseInheritedDefaultValue(boolean useInheritedDefaultValue) {
		this.useInheritedDefaultValue = useInheritedDefaultValue;	
		
		inputWidget.setVisible(!useInheritedDefaultValue);
		defaultValueLabel.setVisible(useInheritedDefaultValue);
		
		// The button gets the opposite flag: while the inherited default is in use it shows the
		// pen icon, and while editing it shows the restart icon.
		useDefaultButton.setUseDefault(!useInheritedDefaultValue);
	}
	
	public boolean isOriginalUseInheritedDefaultValue() {
		return originalUseInheritedDefaultValue;
	}
	
	public Widget getInputWidget() {
		return inputWidget;
	}
}
