/*
 * Edits a SettingProperties through a PropertyMap of key-value rows. The map is given this widget
 * so its rows can report edits through modify. setValue loads a value and records it as the
 * original. getValue rebuilds a settings object from the map on each call, and setAsOriginal
 * stores that result for resetToOriginal.
 */
package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProperties;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;

public class PropertiesWidget extends ValueWidget<SettingProperties>
{
	private SettingProperties originalValue;
	/**
	 * Built with this widget so rows can reach modify and fire ModifiedEvent with this widget as
	 * the source.
	 */
	private PropertyMap properties = new PropertyMap(this);

	public PropertiesWidget()
	{
		initWidget(properties);
	}

	public void setAsOriginal()
	{
		clearDirty();
		originalValue = getValue();
	}

	public void resetToOriginal()
	{
		super.resetToOriginal();

		setValue(originalValue);
	}

	@Override
	public HandlerRegistration addFocusHandler(FocusHandler handler)
	{
		return null;
	}

	@Override
	public HandlerRegistration addBlurHandler(BlurHandler handler)
	{
		return null;
	}

	public SettingProperties getValue()
	{
		return properties.toSettings();
	}

	public void setValue(SettingProperties value)
	{
		// Loading a value also makes it the baseline, and the dirty flag is cleared only after the
		// rows are rebuilt.
		originalValue = value;

		properties.initFrom(value);

		clearDirty();
	}

	public boolean isEmpty()
	{
		return properties.isEmpty();
	}

	public void modify()
	{
		ModifiedEvent.fire(this);
	}
}
