/*
 * Builds a panel whose header holds an owner dropdown and whose body shows the one chosen source
 * owner, keeping that owner's id, type and primary group id in fields. A dropdown change and
 * initialize() both go through fireSourceChange, which updates the fields, replaces the owner
 * shown in the selection panel and notifies the ModifiedHandler. The constructor builds all
 * widgets, so setData and initialize can follow it. initialize reports the constructor's values as
 * the first change.
 */
package com.calretro.pacs.evo.client.pages.adminprefs;

import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.evo.client.forms.ModifiedHandler;
import com.calretro.pacs.modules.gwt.debug.client.DebugLogEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.adminprefs.PrefOwnerType;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.ui.FlowPanel;

import java.util.Set;

public class AdminPrefsSourcePanel extends FlowPanel 
{
    private static final DebugLogEnum debugLogger = DebugLogEnum.AdminPrefs;

    private String sourceId;
    private UserType sourceType;
    private String sourcePrimaryGroupId;
    private ModifiedHandler handler;
    
    private AdminPrefsOwnerDropdown sourceOwnerDropdown;
    private AdminPrefsSourceSelectionPanel selectedSource;
    private FlowPanel headerPanel;

	public AdminPrefsSourcePanel(String sourceId, UserType sourceType, String sourcePrimaryGroupId, ModifiedHandler handler)
	{
		this.sourceId = sourceId;
		this.sourceType = sourceType;
		this.sourcePrimaryGroupId = sourcePrimaryGroupId;
		this.handler = handler;
		
		makeContents();
	}
	
	/**
	 * The getters read these fields, so the fields are updated before the display and before the
	 * handler runs. Listeners then see the new source.
	 */
	private void fireSourceChange(PrefOwnerType pot)
	{
		debugLogger.console("change source to: " + pot);
		sourceId = pot.getId();
		sourceType = pot.getType();
		sourcePrimaryGroupId = pot.getPrimaryGroupId();
		selectedSource.addOwnerType(pot);
		
		handler.onModified(new ModifiedEvent());
	}

	private void makeContents()
	{
		FlowPanel fp = new FlowPanel();
		fp.setStyleName("profile-copy-subheader");
		sourceOwnerDropdown = new AdminPrefsOwnerDropdown(Messages.INSTANCE.ADMINPREFS_PREF_OWNER_SELECT_FIXED_TITLE());
		sourceOwnerDropdown.initialize();
		sourceOwnerDropdown.overrideStyle("profile-copy-target-user");
		sourceOwnerDropdown.addChangeHandler(new ChangeHandler()
		{

			@Override
			public void onChange(ChangeEvent event)
			{
				sourceOwnerDropdown.blur();
				// The selected value is cast to PrefOwnerType, so the dropdown is expected to hold
				// only owner entries.
				fireSourceChange((PrefOwnerType)sourceOwnerDropdown.getValue());
			}
		});
		fp.add(sourceOwnerDropdown);
		
		headerPanel = new FlowPanel();
		headerPanel.setStyleName("profile-copy-header");
		headerPanel.add(fp);
		
		add(headerPanel);
		
		selectedSource = new AdminPrefsSourceSelectionPanel();
		add(selectedSource);
	}

	/**
	 * Adds owners to the dropdown's choices. It does not change the current source.
	 */
	public void setData(Set<PrefOwnerType> items)
	{
		sourceOwnerDropdown.setExtraItems(items);
	}
	
    public void initialize()
    {
    	// The owner passed on is built from the stored fields, not read back from the dropdown.
    	// The shown label therefore matches the constructor's arguments even if the dropdown holds
    	// no matching entry.
    	sourceOwnerDropdown.initializeAndSet(sourceId);
    	debugLogger.console("Init source owner with Type=" + sourceType + " ID=" + sourceId);
    	fireSourceChange(new PrefOwnerType(sourceType, sourceId, sourcePrimaryGroupId));
    }

	public String getSourceId()
	{
		return sourceId;
	}

	public UserType getSourceType()
	{
		return sourceType;
	}

	public String getSourcePrimaryGroupId()
	{
		return sourcePrimaryGroupId;
	}

	/**
	 * Only the dropdown is affected. The owner already shown stays in place.
	 */
	public void setEnabled(boolean enabled)
	{
		sourceOwnerDropdown.setEnabled(enabled);
	}
    
}
