/*
 * Edits an ordered list of key/value rows beneath a header row that holds the key and value
 * captions and an add button. Clicking add, or calling deleteProperty, changes both the properties
 * list and propertiesPanel and then calls modify() on the owning PropertiesWidget. initFrom
 * replaces every row from a SettingProperties without calling modify(). toSettings rebuilds a
 * SettingProperties from the rows in list order. The properties list and the row widgets in
 * propertiesPanel must be changed together so that they stay in step.
 */
package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProperties;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.LinkedList;
import java.util.List;

public class PropertyMap extends FlowPanel
{
	/**
	 * CSS class used when SettingProperties gives no custom key or value class.
	 */
	final static String DEFAULT_CSS = "PropertyDefault";
	final List<Property> properties;
	final Label keyLabel;
	final Label valueLabel;
	final ImageButton addPropertyButton;
	final FlowPanel propertiesPanel;

	final PropertiesWidget propertiesWidget;

	/**
	 * Current key and value classes; header labels carry them, and each new row is built with
	 * them.
	 */
	String keyCssClass = DEFAULT_CSS;
	String valueCssClass = DEFAULT_CSS;


	public PropertyMap(PropertiesWidget propertiesWidget)
	{
		this.propertiesWidget = propertiesWidget;
		properties = new LinkedList<>();
		propertiesPanel = new FlowPanel();
		propertiesPanel.setStyleName("Properties");
		// The header row is the first child of propertiesPanel, so the property rows always follow
		// it.
		add(propertiesPanel);

		FlowPanel headerRow = new FlowPanel();
		headerRow.setStyleName("Property");

		keyLabel = new Label();;
		valueLabel = new Label();

		keyLabel.addStyleName(keyCssClass);
		valueLabel.addStyleName(valueCssClass);

		headerRow.add(keyLabel);
		headerRow.add(valueLabel);
		addPropertyButton = new ImageButton(ImageButtonType.PLUS, Messages.INSTANCE.GENERIC_ADDNEW());
		headerRow.add(addPropertyButton);
		propertiesPanel.add(headerRow);

		addPropertyButton.setVisible(true);
		addPropertyButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// New rows take the classes in force at the time of the click; rows that already
				// exist are not restyled.
				Property property = new Property(PropertyMap.this, keyCssClass, valueCssClass);
				properties.add(property);
				propertiesPanel.add(property);
				propertiesWidget.modify();
			}
		});
		setStyleName("PropertiesBox");
	}

	int getPropertyCount() {
		return properties.size();
	}

	void deleteProperty(Property property)
	{
		propertiesPanel.remove(property);
		properties.remove(property);
		propertiesWidget.modify();
	}

	/**
	 * Restyles only the two header labels, swapping the old class for the new one; an unchanged
	 * class is left alone so it is not removed and re-added.
	 */
	void updateStyles(String keyCss, String valueCss) {
		if (! keyCssClass.equals(keyCss)) {
			keyLabel.removeStyleName(keyCssClass);
			keyLabel.addStyleName(keyCss);
			keyCssClass = keyCss;
		}
		if (! valueCssClass.equals(valueCss)) {
			valueLabel.removeStyleName(valueCssClass);
			valueLabel.addStyleName(valueCss);
			valueCssClass = valueCss;
		}
	}

	public void initFrom(SettingProperties settings)
	{
		// Detaches the old row widgets before clearing the list, because the list is the only
		// record of which panel children are rows, which keeps the header row.
		properties.forEach(p -> propertiesPanel.remove(p));
		properties.clear();
		// Styles are updated before rows are rebuilt so that each new row gets the new key and
		// value classes.
		updateStyles(settings.getKeyCustomCss() == null ? DEFAULT_CSS : settings.getKeyCustomCss(),
				settings.getValueCustomCss() == null ? DEFAULT_CSS : settings.getValueCustomCss());
		keyLabel.setText(settings.getKeyLabel());
		valueLabel.setText(settings.getValueLabel());
		settings.getList().forEach(p -> {
				Property property = new Property(this, keyCssClass, valueCssClass);
				property.initFrom(p);
				properties.add(property);
				propertiesPanel.add(property);
			});
	}

	public SettingProperties toSettings()
	{
		// Properties are added in display order, so the order of the rows is kept in the result.
		SettingProperties settings = new SettingProperties();
		for (Property p : properties) {
			settings.add(p.getKey(), p.getValue());
		}
		return settings;
	}

	PropertiesWidget getPropertiesWidget() { return propertiesWidget; }

	boolean isEmpty() {
		return properties.isEmpty();
	}
}
