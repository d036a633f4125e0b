/*
 * Shows one checkbox for each login authentication type that is not hidden, and edits a
 * SettingMultilevelAuth. setValue builds the checkboxes once, on its first call, and then copies
 * the setting's flags into the enabled ones. Later calls only refresh those values. An edit fires
 * ModifiedEvent only when some enabled checkbox differs from the stored setting. getValue builds a
 * new setting from the checkboxes plus the labels and user lists of the stored one, so setValue
 * must run before getValue, resetToOriginal or setAsOriginal.
 */
package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.modules.gwt.descriptors.settings.LoginAuthType;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingMultilevelAuth;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;

import java.util.ArrayList;
import java.util.List;

public class MultilevelAuthWidget extends ValueWidget<SettingMultilevelAuth>
{
	private FlowPanel base = new FlowPanel();
	private SettingMultilevelAuth setting;
	/**
	 * Checkboxes added in enum order, skipping hidden types; other methods read them back by the
	 * type's ordinal.
	 */
	private List<ImageButtonToggle> guiValues;

	public MultilevelAuthWidget()
	{
		initWidget(base);
	}

	/**
	 * Only enabled types are compared, so a disabled or hidden type never counts as a change.
	 */
	private boolean isValueChanged()
	{
		for (LoginAuthType at : LoginAuthType.values())
		{
			if (LoginAuthType.GUI_APPEARANCE.ENABLED.equals(at.getGuiAppearance()))
			{
				boolean originalValue = setting.getValue(at);
				boolean guiValue = guiValues.get(at.ordinal()).getValue();
				if (originalValue != guiValue)
				{
					return true;
				}
			}
		}
		return false;
	}

	public void setValue(SettingMultilevelAuth value)
	{
		this.setting = value;
		// Widgets are built only while the panel is empty, so only on the first call. The handler
		// reads the current setting field, so later calls only need the value loop below.
		if (base.getWidgetCount() == 0)
		{
			guiValues = new ArrayList<ImageButtonToggle>();
			for (LoginAuthType at : LoginAuthType.values())
			{
				if (!LoginAuthType.GUI_APPEARANCE.HIDDEN.equals(at.getGuiAppearance()))
				{
					ImageButtonToggle checkBox = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "");
					// A type that is shown but not enabled gets a disabled checkbox that keeps its
					// default state, because the loop below sets values only on enabled types.
					checkBox.setEnabled(LoginAuthType.GUI_APPEARANCE.ENABLED.equals(at.getGuiAppearance()));
					checkBox.addValueChangeHandler(new ValueChangeHandler<Boolean>()
					{
						public void onValueChange(ValueChangeEvent<Boolean> event)
						{
							if (isValueChanged())
							{
								ModifiedEvent.fire(MultilevelAuthWidget.this);
							}
						}
					});
					guiValues.add(checkBox);
					base.add(new KeyValuePair(setting.getLocalizedLabel(at), checkBox));
				}
			}
		}
		for (LoginAuthType at : LoginAuthType.values())
		{
			if (LoginAuthType.GUI_APPEARANCE.ENABLED.equals(at.getGuiAppearance()))
			{
				// Passing true fires value change events, so each set runs the handler above and
				// may fire ModifiedEvent.
				guiValues.get(at.ordinal()).setValue(setting.getValue(at), true);
			}
		}
		addStyleName("NoBorderKeyValueList");
	}

	public SettingMultilevelAuth getValue()
	{
		// A fresh object carrying the stored id; the stored setting itself is left as it is.
		SettingMultilevelAuth result = new SettingMultilevelAuth(setting.getId());

		result.setLocalizedLabel(setting.getLocalizedLabel());
		for (LoginAuthType at : LoginAuthType.values())
		{
			// Non-enabled types are written as false whatever was stored, e.g. a disabled type
			// stored as true comes back false.
			result.setValue(at, getValue(at));
			result.setLocalizedLabel(at, setting.getLocalizedLabel(at));
			result.setUserCannotLogin(at, setting.getUsersCannotLogin(at));
		}

		return result;
	}

	public boolean getValue(LoginAuthType at)
	{
		if (LoginAuthType.GUI_APPEARANCE.ENABLED.equals(at.getGuiAppearance()))
		{
			return guiValues.get(at.ordinal()).getValue();
		}
		return false;
	}

	public void resetToOriginal()
	{
		super.resetToOriginal();
		// Re-applies the stored setting to the checkboxes; because setAsOriginal replaces that
		// setting with a snapshot, reset returns to the last snapshot.
		setValue(setting);
	}

	public void setAsOriginal()
	{
		setting = getValue();
		clearDirty();
	}

	public boolean isEmpty()
	{
		return false;
	}

	public HandlerRegistration addFocusHandler(FocusHandler handler)
	{
		return null;
	}

	public HandlerRegistration addBlurHandler(BlurHandler handler)
	{
		return null;
	}
}
