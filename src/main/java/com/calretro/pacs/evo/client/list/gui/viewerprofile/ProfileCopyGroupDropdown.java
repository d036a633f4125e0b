/*
 * A dropdown of profile copy groups loaded from the server over RPC. Group names carry a leading
 * "#" that labels hide and matching adds back. refreshContent asks for up to getMaxSize() groups,
 * leaving out ignoreItems, and successfulRefresh rebuilds the list. Extra items come first under
 * their full names, then sorted results up to maxSize. A "more" label follows when results were
 * cut, and the popup is shown again if it was open. RPC failures go to NotificationManager.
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

public class ProfileCopyGroupDropdown extends ContentRefreshingDropdown<ProfileType> {
	public ProfileCopyGroupDropdown(String fixedTitle) {
		super(fixedTitle,true);
	}
	
	/**
	 * Case-insensitive prefix match after the "#": filter "Ab" matches "#abc" but not "abc" or
	 * "#xab".
	 */
	@Override
	protected boolean matches(ProfileType value, String text) {
		if (value == null || text == null) {
			return false;
		}
		final String lcFilter = text.toLowerCase();
		return value.getName().toLowerCase().startsWith("#" + lcFilter);
	}

	/**
	 * Case-sensitive full match against "#" plus the text; null when there is no content or the
	 * text is blank.
	 */
	@Override
	protected ProfileType getExactMatch(String text) {
		if (content == null || content.size() <= 0) {
			return null;
		}
		if (text == null || text.trim().equals("")) {
			return null;
		}
		for (DropDown.ListItem item:content.getValues()) {
			if (((ProfileType)item.value).getName().equals("#"+text)) {
				return (ProfileType) item.value;
			}
		}
		return null;
	}

	/**
	 * Drops the first character, the "#", so a name must be at least one character long.
	 */
	@Override
	protected String createLabel(ProfileType value) {
		return value.getName().substring(1);
	}

	/**
	 * Results are sorted before capping, so the first maxSize in natural order are shown. Example:
	 * maxSize 10 and 12 results show 10 entries plus the "more" label.
	 */
	protected void successfulRefresh(final String filterText, final List<ProfileType> result, final boolean selectExactMatch, final boolean setDefaultValue) {
		partialResult = result.size() > maxSize;
		final int contentPanelSize = Math.min(maxSize, result.size());
		clearContent();
		for (ProfileType item:extraItems) {
			if (!ignoreItems.contains(item)) {
				add(item.getName(), item);
			}
		}
		Collections.sort(result);
		for (int i = 0; i < contentPanelSize; ++i) {
			add(createLabel(result.get(i)), result.get(i));
		}
		if (partialResult) {
			addMoreLabel();
		}
		// The popup is shown again only if it was attached, so it reflects the new list without
		// being opened by a background refresh.
		final boolean reopen = popupPanel.isAttached();
		if (reopen) {
			showPopup();
		}
		selectFirstElement();
		handleSelectExactMatch(filterText, selectExactMatch, setDefaultValue);
	}
	
	protected void refreshContent(final String filterText, final boolean selectExactMatch,
			final boolean setDefaultValue) {
		RPC.GENERAL_SERVICE.getProfileCopyGroups(filterText, getMaxSize(), new ArrayList<>(ignoreItems),
				new AsyncCallback<List<ProfileType>>() {
			@Override
			public void onSuccess(final List<ProfileType> result) {
				successfulRefresh(filterText, result, selectExactMatch, setDefaultValue);
			}

			@Override
			public void onFailure(final Throwable caught) {
				NotificationManager.exception(caught);
			}
		});
	}
	


}
