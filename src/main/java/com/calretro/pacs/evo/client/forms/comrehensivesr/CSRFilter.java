/*
 * One filter row inside a CSRFilters list, made of an attribute drop-down, a free-text value box
 * and a delete button. The drop-down options come from the owning CSRWidget's supported
 * attributes, so those must be set before any row is created. A change in either input calls
 * csrWidget.modify(), and delete asks the parent list to remove this row. The row loads from and
 * converts to a settings Filter of attribute and value.
 */
package com.calretro.pacs.evo.client.forms.comrehensivesr;

import com.calretro.pacs.modules.gwt.descriptors.localization.EnumDescriptor;
import com.calretro.pacs.modules.gwt.descriptors.settings.comprehensivesr.Attribute;
import com.calretro.pacs.modules.gwt.descriptors.settings.comprehensivesr.Filter;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;

public class CSRFilter extends FlowPanel {
	final DropDown<Attribute> attributeSelector;
	final TextBox valueBox;
	final ImageButton deleteButton;
	final CSRWidget csrWidget;
	final CSRFilters parent;
	public CSRFilter(CSRFilters parent) {
		this.parent = parent;
		csrWidget = parent.getCsrWidget();
		
		attributeSelector = new DropDown<>();
		for (EnumDescriptor<Attribute> descriptor : csrWidget.getSupportedAttributes()) {
			attributeSelector.add(descriptor.getDisplayName(), descriptor.getEnumValue());			
		}
		// One handler serves both inputs, so a change to either the attribute or the value fires
		// the same modified notification.
		ChangeHandler chHandler = new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				csrWidget.modify();
			}
		};
		attributeSelector.addChangeHandler(chHandler);
		
		valueBox = new TextBox();
		add(attributeSelector);
		add(valueBox);
		valueBox.addChangeHandler(chHandler);
		
		deleteButton = new ImageButton(ImageButtonType.DELETE, Messages.INSTANCE.COMPREHENSIVE_SR_LABEL_DELETE_FILTER());
		// Hidden at first; the parent calls checkAndShowDeleteButton after its list changes to
		// decide visibility.
		deleteButton.setVisible(false);
		deleteButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				parent.deleteFilter(CSRFilter.this);
			}
		});
		add(deleteButton);
		setStyleName("CSRFilter");
	}
	public void checkAndShowDeleteButton() {
		// Visible only when the parent holds two or more rows: a count of 1 hides it and a count
		// of 2 shows it, so a lone row cannot be removed through its button.
		deleteButton.setVisible(parent.getFilterCount() > 1);
	}
	public Attribute getAttribute() {
		return attributeSelector.getValue();
	}
	public String getValue() {
		return valueBox.getText();
	}
	
	public void initFrom(Filter settingsFilter) {
		attributeSelector.setSelectedByValue(settingsFilter.getAttribute());
		valueBox.setText(settingsFilter.getValue());
		
	}
	
	Filter toSetting() {
		return new Filter(getAttribute(), getValue());
	}
}
