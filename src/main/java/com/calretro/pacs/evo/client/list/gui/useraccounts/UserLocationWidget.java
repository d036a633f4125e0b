/*
 * Multi-choice list of user locations, one checkbox per entry, with the selection kept in the
 * inherited selected-key set. Unlike the group list, it skips no entries, has no primary choice
 * and fires no event of its own when a box changes.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import com.calretro.pacs.evo.client.forms.KeyValuePair;
import com.calretro.pacs.evo.client.forms.MultiChoiceWidget;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

public class UserLocationWidget extends MultiChoiceWidget<Location>
{
	public UserLocationWidget()
	{
		super(true);
		addStyleName("UserLocation");
	}
	
	@Override
	public void setValue(KeyValueList<String, Location> value)
	{
		elements = value;
		for (final SimpleEntry<String, Location> entry : value)
		{
			final ImageButtonToggle chkBox = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "");
			KeyValuePair element = new KeyValuePair(entry.getKey(), chkBox);
			checkboxes.put(entry.getKey(), chkBox);

			chkBox.addClickHandler(new ClickHandler()
			{
				@Override
				public void onClick(ClickEvent event) {
					// Adds the key while the box is down and removes it otherwise, so the set
					// mirrors the checked boxes.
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
			multiChoiceBase.add(element);
		}
	}
}
