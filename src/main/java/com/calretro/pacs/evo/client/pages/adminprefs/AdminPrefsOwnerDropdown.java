/*
 * Dropdown of preference owners whose content is fetched from the server as the user types.
 * refreshContent asks the general service for owners matching the filter, excluding ignored items
 * and capped at the maximum size. It hands the reply to successfulRefresh, which rebuilds the list
 * and restores the popup and selection. matches filters by case-insensitive id prefix and also
 * tries the filter as a '#'-prefixed group id, while getExactMatch compares ids case-sensitively.
 */
package com.calretro.pacs.evo.client.pages.adminprefs;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.descriptors.settings.adminprefs.PrefOwnerType;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.ContentRefreshingDropdown;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdminPrefsOwnerDropdown extends ContentRefreshingDropdown<PrefOwnerType> {


    public AdminPrefsOwnerDropdown(final String fixedTitle) {
        super(fixedTitle, true);
    }


    @Override
    protected boolean matches(PrefOwnerType t, String title) {
        // A null owner or filter never matches.
        if( t == null || title == null ){
            return false;
        }
        
    	final String lcFilter = title.toLowerCase();
    	String lcGroupFilter = lcFilter;
    	
    	// Group ids are prefixed with '#', so also match the filter as a group id
    	if (lcGroupFilter.length() > 0 && !lcGroupFilter.startsWith("#")) {
    		lcGroupFilter = "#" + lcGroupFilter;
    	}

        // Example: filter "Rad" checks both "rad" and "#rad", so "#radiology" matches; an empty
        // filter matches every id, because both prefixes are empty.
        return (t.getId().toLowerCase().startsWith(lcFilter) || t.getId().toLowerCase().startsWith(lcGroupFilter));
    }

    @Override
    protected PrefOwnerType getExactMatch(String text) {
        // Blank or null text, or empty content, gives no exact match; the comparison is
        // case-sensitive, unlike matches.
        if (content != null && content.size() > 0 && text != null && !text.trim().equals("")) {
            for( @SuppressWarnings("rawtypes") DropDown.ListItem item : content.getValues() ){
                if( ((PrefOwnerType)item.value).getId().equals(text)){
                    return (PrefOwnerType)item.value;
                }
            }
        }
        return null;
    }


    protected void successfulRefresh(final String filterText,
        final List<PrefOwnerType> result,
        final boolean selectExactMatch,
        final boolean setDefaultValue) {

        // Example: with maxSize 10 and 15 results, the first 10 sorted results are shown plus a
        // "more" label.
        partialResult = result.size() > maxSize;
        final int contentPanelSize = Math.min(maxSize, result.size());

        clearContent();
        actLabel.addStyleName("empty");
        // Extra items that are not ignored are listed before the fetched results and are not
        // sorted with them.
        for( PrefOwnerType extra : extraItems ){
            if( !ignoreItems.contains(extra) ){
                add(extra.getId(), extra );
            }
        }
        // Sorts the server's list in place before truncation, so the entries shown come first in
        // natural order.
        Collections.sort( result );
        for (int i = 0; i < contentPanelSize; i++) {
            add( createLabel( result.get(i) ), result.get(i));
        }

        if( partialResult ){
            addMoreLabel();
        }

        // Checking if it is still attached.
        final boolean reopen = popupPanel.isAttached();

        // The popup is shown again only if it was still attached when the reply arrived, so a
        // popup closed meanwhile stays closed.
        if( reopen ){
            showPopup();         
        }

        selectFirstElement();
        handleSelectExactMatch(filterText, selectExactMatch, setDefaultValue);
    }


    protected void refreshContent(final String filterText, final boolean selectExactMatch, final boolean setDefaultValue) {
        // Passes a copy of the ignored items so the server can exclude them; on failure the list
        // is left unchanged and the error goes to the notification manager.
        RPC.GENERAL_SERVICE.getMatchingPrefOwners(filterText, getMaxSize(), new ArrayList<PrefOwnerType>(ignoreItems), new AsyncCallback<List<PrefOwnerType>>() {
            @Override
            public void onSuccess(final List<PrefOwnerType> result) {
                successfulRefresh(filterText, result, selectExactMatch, setDefaultValue);
            }
            @Override
			public void onFailure(final Throwable caught) {
	        	NotificationManager.exception(caught);
			}
        });
    }

    @Override
    protected String createLabel(final PrefOwnerType value) {
        return value.getId();
    }

    /**
     * Exposes the parent's blur handling to callers outside the dropdown.
     */
    public void blur(){
    	onPanelBlur();
    }
}
