/*
 * User dropdown for picking copy targets, filled by a server call on each refresh. A refresh sends
 * the filter text, the maximum size and the current ignore list. successfulRefresh then rebuilds
 * the entries with the preloaded extra items first, followed by the sorted server results. Text
 * filtering is a case-insensitive prefix match on the name, while an exact match must equal the
 * name, case included.
 */
package com.calretro.pacs.evo.client.list.gui.viewerprofile;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.ProfileType;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.ContentRefreshingDropdown;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProfileCopyUserDropdown extends ContentRefreshingDropdown<ProfileType> {

	public ProfileCopyUserDropdown(String fixedTitle) {
		super(fixedTitle, true);
	}

	@Override
	protected boolean matches(ProfileType value, String text) {
		if (value == null || text == null) return false;
		String lcFilter = text.toLowerCase();
		return value.getName().toLowerCase().startsWith(lcFilter); 
	}

	@Override
	protected String createLabel(ProfileType value) {
		return value.getName();
	}

	@Override
	protected ProfileType getExactMatch(String text) {
		if (content == null || content.size() <= 0 || text == null || text.trim().equals("")) return null;
		for (DropDown.ListItem<ProfileType> item : content.getValues()) {
			if (item.value.getName().equals(text)) {
				return item.value;
			}
		}
		return null;
	}

	/**
	 * Example with maxSize 20 and 25 results: partialResult becomes true, the first 20 sorted
	 * results follow the extras, and the more label is added. Extra items do not count against
	 * maxSize.
	 */
	protected void successfulRefresh(String filterText, List<ProfileType> result, boolean selectExactMatch, boolean setDefaultValue) {
		this.partialResult = (result.size() > maxSize);
		int contentPanelSize = Math.min(maxSize, result.size());

		clearContent();

		//first add the preloaded items
		for (ProfileType extra : extraItems) {
			if (!ignoreItems.contains(extra)) {
				add(extra.getName(), extra);
			}
		}
		
		//Then add the server response
		//make sure result is ordered properly
		Collections.sort(result);
		for (int i = 0; i < contentPanelSize; i++) {
			add(createLabel(result.get(i)), result.get(i));
		}
		
		if (partialResult) {
			addMoreLabel();
		}
		
		//when we are done, if the selection panel is open, we need
		//to recalculate the height etc.
		boolean reopen = popupPanel.isAttached();
		if (reopen) {
			showPopup();
		}
		
		//select the first element and trigger any onblur that might be necessary
		selectFirstElement();
		handleSelectExactMatch(filterText, selectExactMatch, setDefaultValue);
	}
	
	protected void refreshContent(final String filterText, final boolean selectExactMatch, final boolean setDefaultValue) {
		// Sends a copy of the ignore list; on failure the content is left as it was and the error
		// goes to the notification manager.
		RPC.GENERAL_SERVICE.getProfileCopyUsers(filterText, getMaxSize(), new ArrayList<ProfileType>(ignoreItems), new AsyncCallback<List<ProfileType>>() {
			@Override
			public void onSuccess(List<ProfileType> result) {
				successfulRefresh(filterText, result, selectExactMatch, setDefaultValue);
			}
			
			@Override
			public void onFailure(Throwable caught) {
				NotificationManager.exception(caught);
			}
		});
	}
}
