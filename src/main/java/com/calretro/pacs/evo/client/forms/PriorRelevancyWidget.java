/*
 * Edits a SettingPriorRelevancy with a single-choice provider list and a fallback checkbox.
 * setValue stores the setting, builds the two labelled rows on its first call, fills the list and
 * derives the read-only states. getValue combines the stored default provider and read-only flag
 * with the controls' current state. While the selected provider equals the default, the fallback
 * checkbox is read-only, and the list's change handler keeps this in step. setValue must run
 * before the other methods, which all read the stored setting.
 */
package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingPriorRelevancy;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;

public class PriorRelevancyWidget extends ValueWidget<SettingPriorRelevancy>
{
	private FlowPanel base = new FlowPanel();
	private MultiChoiceWidget<String> providerDropDown;
	private BoolWidget fallbackCheckBox;

	private SettingPriorRelevancy setting;

	private KeyValuePair providerKvp;
	private KeyValuePair fallbackKvp;

	public PriorRelevancyWidget()
	{
		providerDropDown = new MultiChoiceWidget<String>(false);
		fallbackCheckBox = new BoolWidget();
		// Modified events from either child are fired again with this widget as the source.
		ModifiedHandler mh = new ModifiedHandler()
		{
			public void onModified(ModifiedEvent event)
			{
				ModifiedEvent.fire(PriorRelevancyWidget.this, event);
			}
		};
		providerDropDown.addModifiedHandler(mh);
		fallbackCheckBox.addModifiedHandler(mh);
		providerDropDown.addValueChangeHandler(new ValueChangeHandler<KeyValueList<String, String>>()
		{
			public void onValueChange(ValueChangeEvent<KeyValueList<String, String>> event)
			{
				// the fallback checkbox is read-only while the default provider is selected
				fallbackCheckBox.setReadOnly(setting.getDefaultProvider().equals(providerDropDown.getSelected()));
			}
		});
		initWidget(base);
	}

	@Override
	public void setAsOriginal()
	{
		// A snapshot taken from the controls; resetToOriginal and isDirty then compare against it.
		setting = getValue();
	}

	@Override
	public SettingPriorRelevancy getValue()
	{
		SettingPriorRelevancy result = new SettingPriorRelevancy();
		result.setDefaultProvider(setting.getDefaultProvider());
		result.setReadOnly(setting.isReadOnly());
		result.setSelectedProvider(providerDropDown.getSelected());
		result.setFallbackEnabled(fallbackCheckBox.getValue());
		return result;
	}

	public void initGui()
	{
		FlowPanel providerPanel = new FlowPanel();
		providerPanel.add(providerDropDown);
		this.providerKvp = new KeyValuePair(Messages.INSTANCE.MELVILOR_DICOMSRV_PRIORS_RELEVANCY_PROVIDER(),
				providerPanel);
		this.fallbackKvp = new KeyValuePair(Messages.INSTANCE.MELVILOR_DICOMSRV_PRIORS_RELEVANCY_FALLBACK(),
				fallbackCheckBox);
		base.add(this.providerKvp);
		base.add(this.fallbackKvp);
		this.addStyleName("SimpleKeyValueList");
	}

	@Override
	public void setValue(SettingPriorRelevancy setting)
	{
		this.setting = setting;
		if (base.getWidgetCount() == 0)
		{
			initGui();
		}
		KeyValueList<String, String> items = new KeyValueList<String, String>();
		for (SimpleEntry<String, String> item : setting.getProviders().getItems())
		{
			// Key and value are swapped, so the list widget receives each provider's value as its
			// key and its key as its value.
			items.add(item.getValue(), item.getKey());
		}
		this.providerDropDown.clear();
		this.providerDropDown.setValue(items);
		this.providerDropDown.setSelected(setting.getSelectedProvider());
		// E.g. with default "A" and selected "A", the checkbox is shown unchecked and read-only
		// even when fallback is stored as enabled; with "B" selected, the stored flag is shown.
		boolean fallbackChkReadOnly = setting.getDefaultProvider().equals(setting.getSelectedProvider());
		this.fallbackCheckBox.setValue(!fallbackChkReadOnly && setting.isFallbackEnabled());
		// A read-only setting locks both controls whatever provider is selected.
		if (setting.isReadOnly())
		{
			this.providerDropDown.setReadOnly(true);
			this.fallbackCheckBox.setReadOnly(true);
		}
		else
		{
			this.providerDropDown.setReadOnly(false);
			this.fallbackCheckBox.setReadOnly(fallbackChkReadOnly);
		}
	}

	@Override
	public boolean isEmpty()
	{
		return false;
	}

	@Override
	public void resetToOriginal()
	{
		setValue(setting);
	}

	@Override
	public boolean isDirty()
	{
		// A read-only setting never reports changes.
		if (setting.isReadOnly())
		{
			return false;
		}
		// Compared with the stored setting, so after setAsOriginal the snapshot becomes the
		// baseline.
		return !setting.getSelectedProvider().equals(providerDropDown.getSelected())
				|| setting.isFallbackEnabled() != fallbackCheckBox.getValue();
	}

	@Override
	public HandlerRegistration addFocusHandler(FocusHandler handler)
	{
		// Focus and blur are tracked on the provider list only.
		return providerDropDown.addFocusHandler(handler);
	}

	@Override
	public HandlerRegistration addBlurHandler(BlurHandler handler)
	{
		return providerDropDown.addBlurHandler(handler);
	}
}
