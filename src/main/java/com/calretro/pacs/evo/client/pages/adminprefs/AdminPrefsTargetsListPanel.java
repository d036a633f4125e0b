/*
 * Holds the chosen target owners as removable PrefOwnerLabel widgets inside a collapsible form
 * group. It mirrors them in separate users and groups lists, plus a flag for the server default.
 * addOwnerType adds both a label and a list entry. A label's callback removes both and reports the
 * removed owner to the callback given at construction. The caption counts come from the two lists
 * and are rebuilt after each add or remove.
 */
package com.calretro.pacs.evo.client.pages.adminprefs;

import com.calretro.pacs.evo.client.forms.Group;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.modules.gwt.descriptors.settings.adminprefs.PrefOwnerType;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.core.client.Callback;
import com.google.gwt.user.client.ui.FlowPanel;

import java.util.ArrayList;
import java.util.List;

public class AdminPrefsTargetsListPanel extends FlowPanel 
{
    private Callback<PrefOwnerType, Throwable> callback;
    private List<PrefOwnerType> users;
    private List<PrefOwnerType> groups;
    private boolean serverDefaultSelected;
	
    private Group groupWidget;
    private FlowPanel groupPanel;

	public AdminPrefsTargetsListPanel(Callback<PrefOwnerType, Throwable> callback)
	{
		this.callback = callback;
		
		users = new ArrayList<PrefOwnerType>();
		groups = new ArrayList<PrefOwnerType>(); 
		serverDefaultSelected = false;
		
		makeContents();
	}
	
	private void makeContents()
	{
		setStyleName("profile-copy-content");
		
		groupPanel = new FlowPanel();
		groupPanel.setStyleName("profile-copy-list");
		
		// The caption is built while both lists are empty, so it shows zero counts until the first
		// updateCount.
		groupWidget = FormsBuilder.FormGroup()
			.setCaption(Messages.INSTANCE.ADMINPREFS_TARGET_LIST("" + users.size(), "" + groups.size()))
			.collapsable(true)
			.add(groupPanel)
			.build();
		add(groupWidget);
		groupWidget.getCaptionLabel().addStyleName("profile-copy-copyto");
	}
	
	/**
	 * The order is the order in which labels were added. The cast holds because addOwnerType is
	 * the only place that adds widgets to groupPanel.
	 */
	List<PrefOwnerType> getTargets()
	{
		List<PrefOwnerType> ret = new ArrayList<PrefOwnerType>();
		for (int i = 0; i < groupPanel.getWidgetCount(); i++)
		{
			PrefOwnerLabel pol = (PrefOwnerLabel)groupPanel.getWidget(i);
			ret.add(pol.ownerType);
		}
		return ret;
	}
	
	boolean isAnyAdded()
	{
		return groupPanel.getWidgetCount() > 0;
	}

	private void updateCount()
	{
		if (serverDefaultSelected)
		{
			// The server entry is stored in users but left out of the user count. For example, the
			// server plus two users gives users.size() of 3, and the caption shows 2 with the
			// server-default message.
			groupWidget.changeCaption(Messages.INSTANCE.ADMINPREFS_TARGET_LIST_SERVERDEFAULT("" + (users.size() - 1), "" + groups.size()));
		}
		else
		{
			groupWidget.changeCaption(Messages.INSTANCE.ADMINPREFS_TARGET_LIST("" + users.size(), "" + groups.size()));
		}
	}

	private void addToList(PrefOwnerType pt)
	{
		// SERVER owners go into users alongside USER owners; every other type goes into groups.
		if (pt.getType().equals(UserType.USER) || pt.getType().equals(UserType.SERVER))
		{
			users.add(pt);
			
			if (pt.getType().equals(UserType.SERVER))
			{
				serverDefaultSelected = true;
			}
		}
		else
		{
			groups.add(pt);
		}
	}
	
	private void removeFromList(PrefOwnerType pt)
	{
		if (pt.getType().equals(UserType.USER) || pt.getType().equals(UserType.SERVER))
		{
			// Removal relies on PrefOwnerType equality. Removing a SERVER owner clears the flag
			// outright.
			users.remove(pt);
			
			if (pt.getType().equals(UserType.SERVER))
			{
				serverDefaultSelected = false;
			}
		}
		else
		{
			groups.remove(pt);
		}
	}
	
	void addOwnerType(PrefOwnerType pt)
	{
		PrefOwnerLabel tp = new PrefOwnerLabel(pt, new Callback<PrefOwnerLabel, Throwable>()
		{

			@Override
			public void onFailure(Throwable reason) 
			{					
			}

			@Override
			public void onSuccess(PrefOwnerLabel result)
			{
				// The widget, the list entry and the caption are all updated before the outer
				// callback runs, so the callback sees the new counts.
				groupPanel.remove(result);
				removeFromList(result.ownerType);
				updateCount();
				callback.onSuccess(result.ownerType);
			}
			
		});
		groupPanel.add(tp);
		
		addToList(pt);
		updateCount();
	}

	/**
	 * Returns the live list, not a copy, so later adds and removes show through it.
	 */
	public List<PrefOwnerType> getUsers()
	{
		return users;
	}

	public List<PrefOwnerType> getGroups()
	{
		return groups;
	}

	public boolean isServerDefaultSelected()
	{
		return serverDefaultSelected;
	}

	/**
	 * Entering summary mode sets the collapse state to false, then turns collapsing off and hides
	 * every label's cancel button, so no target can be removed. Leaving summary mode restores
	 * collapsing and the buttons but leaves the collapse state as it is.
	 */
	public void toggleSummary(boolean summaryMode)
	{
		if (summaryMode)
		{
			groupWidget.setCollapseState(false);
		}
		groupWidget.setCollapsable(!summaryMode);
		
		for (int i = 0; i < groupPanel.getWidgetCount(); i++)
		{
			PrefOwnerLabel pol = (PrefOwnerLabel)groupPanel.getWidget(i);
			pol.cancelButton.setVisible(!summaryMode);
		}
	}	

}
