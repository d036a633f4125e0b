/*
 * Pairs an owner dropdown with an AdminPrefsTargetsListPanel to collect the owners that
 * preferences are copied to. Choosing an owner adds it to the dropdown's ignore items and to the
 * list. Removing a label in the list calls back here to take it out of the ignore items. Both
 * paths notify the ModifiedHandler. The remaining public methods delegate to the list or to the
 * dropdown.
 */
package com.calretro.pacs.evo.client.pages.adminprefs;

import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.evo.client.forms.ModifiedHandler;
import com.calretro.pacs.modules.gwt.debug.client.DebugLogEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.adminprefs.PrefOwnerType;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.core.client.Callback;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.ui.FlowPanel;

import java.util.List;
import java.util.Set;

public class AdminPrefsTargetsPanel extends FlowPanel 
{
    private static final DebugLogEnum debugLogger = DebugLogEnum.AdminPrefs;
    
    private ModifiedHandler handler;
    
    private AdminPrefsOwnerDropdown targetOwnerDropdown;
    private AdminPrefsTargetsListPanel list;
    private FlowPanel headerPanel;

	public AdminPrefsTargetsPanel(String sourceId, UserType sourceType, String sourcePrimaryGroupId, ModifiedHandler handler)
	{
		this.handler = handler;
		
		makeContents();
	}
	
	public boolean isAnyAdded()
	{
		return list.isAnyAdded();
	}
	
	public List<PrefOwnerType> getTargets()
	{
		return list.getTargets();
	}
	
	private void makeContents()
	{
		FlowPanel fp = new FlowPanel();
		fp.setStyleName("profile-copy-subheader");
		targetOwnerDropdown = new AdminPrefsOwnerDropdown(Messages.INSTANCE.ADMINPREFS_PREF_OWNER_SELECT_FIXED_TITLE());
		targetOwnerDropdown.initialize();
		targetOwnerDropdown.overrideStyle("profile-copy-target-user");
		targetOwnerDropdown.addChangeHandler(new ChangeHandler()
		{

			@Override
			public void onChange(ChangeEvent event)
			{
				// The value is cast to PrefOwnerType, matching the items given through setData.
				PrefOwnerType pot = (PrefOwnerType)targetOwnerDropdown.getValue();
				debugLogger.console("Add new target " + pot);
				// This pairs with removeIgnoreItem in the list callback: an owner is ignored while
				// it is listed and becomes available again once its label is removed.
				targetOwnerDropdown.addIgnoreItem(pot);
				list.addOwnerType(pot);
				
				handler.onModified(new ModifiedEvent());
			}
		});
		fp.add(targetOwnerDropdown);
		
		headerPanel = new FlowPanel();
		headerPanel.setStyleName("profile-copy-header");
		headerPanel.add(fp);
		
		add(headerPanel);
		
		// The dropdown's change handler uses list, which is assigned here before the panel is
		// returned. A change event therefore always finds it set.
		list = new AdminPrefsTargetsListPanel(new Callback<PrefOwnerType, Throwable>()
		{
			@Override
			public void onFailure(Throwable reason) 
			{					
			}

			@Override
			public void onSuccess(PrefOwnerType result)
			{
				targetOwnerDropdown.removeIgnoreItem(result);
				handler.onModified(new ModifiedEvent());
			}
			
		});
		add(list);
	}

	public void setData(Set<PrefOwnerType> items)
	{
		targetOwnerDropdown.setExtraItems(items);
	}

	/**
	 * Summary mode hides the whole header, dropdown included. The mode is passed on so the list
	 * also locks its labels.
	 */
	public void toggleSummary(boolean summaryMode)
	{
    	headerPanel.setVisible(!summaryMode);
		list.toggleSummary(summaryMode);
	}

	public boolean isServerDefaultSelected()
	{
		return list.isServerDefaultSelected();
	}

	public List<PrefOwnerType> getUsers()
	{
		return list.getUsers();
	}

	public List<PrefOwnerType> getGroups()
	{
		return list.getGroups();
	}

	/**
	 * Only the dropdown is affected; targets already in the list stay removable.
	 */
	public void setEnabled(boolean enabled)
	{
		targetOwnerDropdown.setEnabled(enabled);
	}	

}
