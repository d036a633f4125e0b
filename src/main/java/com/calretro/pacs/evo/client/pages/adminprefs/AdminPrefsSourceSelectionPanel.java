/*
 * Shows at most one owner, as a PrefOwnerLabel inside an inner list panel, and remembers that
 * owner. addOwnerType clears the list first, so each call replaces the shown owner rather than
 * appending. getPrefOwner returns null until the first call.
 */
package com.calretro.pacs.evo.client.pages.adminprefs;

import com.calretro.pacs.modules.gwt.descriptors.settings.adminprefs.PrefOwnerType;
import com.google.gwt.user.client.ui.FlowPanel;

public class AdminPrefsSourceSelectionPanel extends FlowPanel
{
    private PrefOwnerType loadedPrefOwner;

    private FlowPanel groupPanel;

    public AdminPrefsSourceSelectionPanel()
    {
        makeContents();
    }

    private void makeContents()
    {
        setStyleName("profile-copy-content");

        groupPanel = new FlowPanel();
        groupPanel.setStyleName("profile-copy-list");
        
        add(groupPanel);
    }

    public PrefOwnerType getPrefOwner()
    {
        return loadedPrefOwner;
    }

    public void addOwnerType(PrefOwnerType pt)
    {
    	groupPanel.clear();    	
        PrefOwnerLabel label = new PrefOwnerLabel(pt, false, null);
        groupPanel.add(label);
        loadedPrefOwner = pt;
    }

    public void toggleSummary(boolean summaryMode)
    {
		// no-op for source panel as it only ever holds a single owner type.
	}	
    
}
