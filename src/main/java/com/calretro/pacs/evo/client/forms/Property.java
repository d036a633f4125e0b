/*
 * Builds one row of a PropertyMap: a key text box, a value text box and a delete button. Edits to
 * either box call modify on the owning PropertiesWidget, which fires ModifiedEvent, and the delete
 * button asks the parent map to remove this row. initFrom fills the boxes from a settings entry,
 * and getKey and getValue read them back.
 */
package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;

public class Property extends FlowPanel
{
	final TextBox keyBox;
	final TextBox valueBox;
	final ImageButton deleteButton;
	final PropertiesWidget propertiesWidget;
	final PropertyMap parent;

	public Property(final PropertyMap parent, String nameCssClass, String valueCssClass)
	{
		this.parent = parent;
		// Taken from the parent once, so the change handler can reach the widget without a lookup
		// on each event.
		this.propertiesWidget = parent.getPropertiesWidget();

		// One handler serves both boxes; a change event fires when a box loses focus after its
		// text changed, not on each keystroke.
		ChangeHandler chHandler = new ChangeHandler()
		{
			@Override
			public void onChange(ChangeEvent event)
			{
				propertiesWidget.modify();
			}
		};
		keyBox = new TextBox();
		valueBox = new TextBox();
		add(keyBox);
		add(valueBox);

		keyBox.addStyleName(nameCssClass);
		valueBox.addStyleName(valueCssClass);

		keyBox.addChangeHandler(chHandler);
		valueBox.addChangeHandler(chHandler);

		deleteButton = new ImageButton(ImageButtonType.DELETE, Messages.INSTANCE.GENERIC_DELETE());
		deleteButton.setVisible(true);
		deleteButton.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// The parent map does the removal; this row does not detach itself.
				parent.deleteProperty(Property.this);
			}
		});
		add(deleteButton);
		setStyleName("Property");
	}

	public String getKey()
	{
		return keyBox.getValue();
	}

	public String getValue()
	{
		return valueBox.getText();
	}

	/**
	 * Setting text from code fires no change event, so loading a row does not mark the widget
	 * modified.
	 */
	public void initFrom(SimpleEntry<String, String> settingsProperty)
	{
		keyBox.setText(settingsProperty.getKey());
		valueBox.setText(settingsProperty.getValue());
	}
}
