/*
 * Multi-choice list of user groups with checkboxes, plus a primary-group drop-down fed by the
 * checked groups. Checking or unchecking a group adds or removes it in the drop-down and in up to
 * two EffectiveRightsWidget instances. It also updates the read-only primary label and fires this
 * widget's value-change event. Read-only mode swaps the editable drop-down header for a label
 * header. The rights widgets are only updated if they were set before a checkbox changes.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import com.calretro.pacs.evo.client.forms.KeyValuePair;
import com.calretro.pacs.evo.client.forms.MultiChoiceWidget;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Label;

public class UserGroupWidget extends MultiChoiceWidget<Group>
{
	DropDown<Group> primaryGroup = new DropDown<Group>();
	Label readOnlyPrimaryGroup;
	KeyValuePair readOnlyHeader;
	KeyValuePair header = new KeyValuePair(Messages.INSTANCE.USER_GROUP_PRIMARY(),
											primaryGroup);
	EffectiveRightsWidget rightWidget;
	EffectiveRightsWidget pluginRightWidget;
			
	public UserGroupWidget()
	{
		super(true);
		readOnlyHeader = new KeyValuePair("Primary Group",
											readOnlyPrimaryGroup = new Label());
		addStyleName("UserGroup");
		header.addStyleName("Header");
		readOnlyHeader.addStyleName("Header");
		readOnlyHeader.setVisible(false);
		// Both headers go in at index 0, so the read-only header ends up first and the editable
		// one second; only one is visible at a time.
		multiChoiceBase.insert(header, 0);
		multiChoiceBase.insert(readOnlyHeader, 0);
	}

	public void setRightWidget(EffectiveRightsWidget rightWidget)
	{
		this.rightWidget = rightWidget;
	}

	public void setPluginRightWidget(EffectiveRightsWidget pluginRightWidget)
	{
		this.pluginRightWidget = pluginRightWidget;
	}
	
	@Override
	public void setValue(KeyValueList<String, Group> value)
	{
		elements = value;
		for (final SimpleEntry<String, Group> entry : value)
		{
			// The everyone group gets no checkbox, so it cannot be chosen or offered as primary
			// here.
			if (Group.EVERYONE_GROUP_ID.equals(entry.getValue().getId()))
			{
				continue;
			}
			final ImageButtonToggle chkBox = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "");
			KeyValuePair element = new KeyValuePair(entry.getKey(), chkBox);

			chkBox.addClickHandler(new ClickHandler()
			{
				@Override
				public void onClick(ClickEvent event) {
					// Keeps the inherited selected-key set in step with the checkbox, adding the
					// key while it is down and removing it otherwise; the value-change handler
					// below covers the drop-down and rights side.
					if (chkBox.isDown())
					{
		        	  	multiSelectedKeys.add(entry.getKey());
		        	}
		        	else
		        	{
		        		multiSelectedKeys.remove(entry.getKey());
		        	}
				}
			});
			
			chkBox.addValueChangeHandler(new ValueChangeHandler<Boolean>()
			{
				public void onValueChange(ValueChangeEvent<Boolean> event)
				{
					if (event.getValue())
					{
						primaryGroup.add(entry.getKey(),
											entry.getValue());
						if (rightWidget != null)
						{
							rightWidget.addUserGroup(entry.getValue());
						}
						if (pluginRightWidget != null)
						{
							pluginRightWidget.addUserGroup(entry.getValue());
						}
					}
					else
					{
						primaryGroup.remove(entry.getKey());
						if (rightWidget != null)
						{
							rightWidget.removeUserGroup(entry.getValue());
						}
						if (pluginRightWidget != null)
						{
							pluginRightWidget.removeUserGroup(entry.getValue());
						}
					}
					// The label is refreshed only while the drop-down has a selection; otherwise
					// it keeps its previous text.
					if (primaryGroup.getSelected() != null)
					{
						readOnlyPrimaryGroup.setText(primaryGroup.getSelected().label);
					}
					// Fired with a null value, so listeners must query the widget for the new
					// state.
					ValueChangeEvent.fire(UserGroupWidget.this, null);
				}
			});
			checkboxes.put(entry.getKey(), chkBox);
			multiChoiceBase.add(element);
		}
	}
	
	public void setPrimaryGroup(Group value)
	{
		// nothing to select without a group
		if (value == null)
		{
			return;
		}
		primaryGroup.setSelectedByValue(value);
		// Keeps the read-only header label in step with the programmatic selection.
		readOnlyPrimaryGroup.setText(primaryGroup.getSelected().label);
	}
	
	public Group getPrimaryGroup()
	{
		return (Group)primaryGroup.getValue();
	}
	
	@Override
	public void setReadOnly(boolean readOnly)
	{
		super.setReadOnly(readOnly);
		readOnlyHeader.setVisible(readOnly);
		header.setVisible(!readOnly);
	}
	
	public void addPrimaryGroupChangeHandler(ValueChangeHandler<Group> handler)
	{
		primaryGroup.addValueChangeHandler(handler);
	}
}
