/*
 * Backs a type-ahead dropdown of users fetched from the server. Each refresh sends the filter text
 * to the general RPC service, and the reply rebuilds the list: extra items are pinned first, then
 * sorted matches up to the size cap. Users are shown, filtered and matched by their user id alone.
 */
package com.calretro.pacs.evo.client.gui;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.ContentRefreshingDropdown;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BaseUserFromDbDropdown extends ContentRefreshingDropdown<BaseUser>
{
	public BaseUserFromDbDropdown()
	{
		// No fixed title and no drop arrow.
		this(null, false);
	}

	public BaseUserFromDbDropdown(final String fixedTitle, final boolean dropArrowVisible)
	{
		super(fixedTitle, dropArrowVisible);
	}

	@Override
	protected boolean matches(final BaseUser user, final String value)
	{
		// A null user or filter never matches. Otherwise the test is a case-insensitive prefix
		// check on the user id, so "ab" matches "ABC01".
		if (user == null || value == null)
			return false;
		
		final String lcFilter = value.toLowerCase();
		return user.getUserId().toLowerCase().startsWith(lcFilter) 
				;
	}

	@Override
	protected BaseUser getExactMatch(String matchText)
	{
		// Returns null when there is no content or the text is null or blank. Unlike matches, the
		// comparison here is case-sensitive and uses the whole id.
		if (content != null && content.size() > 0 && matchText != null && !matchText.trim().equals(""))
		{
			for (final DropDown.ListItem item : content.getValues())
			{
				if (((BaseUser) item.value).getUserId().equals(matchText))
				{
					return (BaseUser) item.value;
				}
			}
		}

		return null;
	}

	@Override
	protected String createLabel(BaseUser value)
	{
		return value.getUserId();
	}

	protected void successfulRefresh(final String filterText, final List<BaseUser> result, final boolean selectExactMatch, final boolean setDefaultValue)
	{
		// With maxSize 10 and 12 results, partialResult is true. Only the first 10 after sorting
		// are listed, and a "more" label is appended.
		partialResult = result.size() > maxSize;
		int contentPanelSize = Math.min(maxSize, result.size());
		
		clearContent();

		// Sorting happens before the cut to maxSize, so the items kept are the first in BaseUser's
		// natural order.
		Collections.sort(result);
		
		// If there are any "extra" items, they will go to the head of the list
		Set<String> extraLabels = new HashSet<>();
		for (final BaseUser extra : extraItems)
		{			
			if (ignoreItems.contains(extra))
				continue;
			
			// The labels of the extras are kept so that results with an identical label are not
			// listed a second time below.
			final String extraLabel = createLabel(extra);
			add(extraLabel, extra);
			extraLabels.add(extraLabel);
		}
				
		for (int i = 0; i < contentPanelSize; ++i)
		{
			final String itemLabel = createLabel(result.get(i));
			
			// The item may already have been added above as an "Extra"
			if (!extraLabels.contains(itemLabel))
			{
				add(itemLabel, result.get(i));
			}
		}

		if (partialResult)
		{
			addMoreLabel();
		}

		// If the popup was open when the reply arrived, it is shown again over the rebuilt
		// content.
		final boolean reopen = popupPanel.isAttached();

		if (reopen)
		{
			showPopup();
		}

		selectFirstElement();
		handleSelectExactMatch(filterText, selectExactMatch, setDefaultValue);
	}

	protected void refreshContent(final String filterText, final boolean selectExactMatch, final boolean setDefaultValue)
	{
		// The request is asynchronous and the list is rebuilt only in onSuccess. A failure goes to
		// the notification manager and leaves the current content untouched.
		RPC.GENERAL_SERVICE.getMatchingBaseUsers(filterText, getMaxSize(), new AsyncCallback<List<BaseUser>>()
		{
			@Override
			public void onSuccess(List<BaseUser> result)
			{
				successfulRefresh(filterText, result, selectExactMatch, setDefaultValue);
			}

			@Override
			public void onFailure(Throwable caught)
			{
				NotificationManager.exception(caught);
			}
		});
	}
	
	public void setValue(final String userId)
	{
		// Delegates to the inherited update with the user id as text.
		update(userId);
	}
}
