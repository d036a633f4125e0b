/*
 * Shows a capped, searchable list of group members as checkboxes, filled by an asynchronous RPC
 * that takes the filter text, group id, member flag, size cap and ignored users. successfulRefresh
 * merges the server result with locally added extra items and drops ignored ones. It then sorts
 * the rows, optionally puts pre-selected users first, and rebuilds the rows up to maxSize.
 * setEnabled then locks the checkboxes of users whose original group is this group. Each row's
 * label, "id - display name", is used as both its text and its key.
 */
package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.GroupMemberUser;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A drop-down list of groupMembers that refreshes itself from the server based
 * on the provided filter.
 */
public class RefreshingGroupMemberList
		extends ContentRefreshingSearchableList<GroupMemberUser>

{

	/**
	 * Sent with each query and compared with each user's original group id in setEnabled; it must
	 * be set through initializeData before an enabled member list is shown.
	 */
	private String groupId;
	private boolean member = true;
	BusyPopupManager searchHandler;

	public RefreshingGroupMemberList()
	{
		//Put the tooltip for “Default” when drop down selection box is empty.
		defaultText = Messages.INSTANCE.USERDROPDOWN_DEFAULT();
	}

	/**
	 * Stores the query criteria before fetching, because refreshContent reads them when the RPC is
	 * built.
	 */
	public void initializeData(String filter, String groupId, boolean member) {
		this.groupId = groupId;
		this.member = member;
		refreshContent(filter);
	}

	/**
	 * For example, id "jdoe" and display name "John Doe" give "jdoe - John Doe". This string is
	 * the key for content, the checkbox list and the selection lookups.
	 */
	private String createLabel(String userId, String userDisplayName)
	{
		return userId + " - " + userDisplayName;
	}

	public void add(String label, GroupMemberUser value)
	{
		add(label, value, false);
	}

	public void add(String label, GroupMemberUser value, boolean selected)
	{
		content.add(label, new ListItem(label, value));
		multiChoiceList.addItem(label, label, selected);
	}

	// matches when the id, first name or last name starts with the filter text
	@Override
	protected boolean matches(GroupMemberUser userName, String text)
	{
		if (userName==null || text==null)
			return false;
		String lcFilter = text.toLowerCase();
		return userName.getId().toLowerCase().startsWith(lcFilter)
			|| userName.getFirstName().toLowerCase().startsWith(lcFilter)
			|| userName.getLastName().toLowerCase().startsWith(lcFilter);
	}

	protected void successfulRefresh(String filterText, List<GroupMemberUser> result, Collection<String> selectLabels)
	{
		if(result == null)
		{
			Debug.console("RefreshingGroupMemberList.successfulRefresh: result is NULL!");
			result = new ArrayList<>();
		}

		List<GroupMemberUser> mixed = new ArrayList<>();

		// Extras that the server now returns are dropped, so the same user is not listed twice.
		if (extraItems != null)
		{
			for (GroupMemberUser entry : result)
			{
				if (extraItems.contains(entry))
					extraItems.remove(entry);
			}
		}

		// With a selection to restore, the selected extras come first in insertion order, followed
		// by the server results and the other matching extras, sorted together.
		if (selectLabels != null)
		{
			List<GroupMemberUser> selectedItems = new ArrayList<>();
			List<GroupMemberUser> otherItems = new ArrayList<>();

			if (extraItems != null)
			{
				for (GroupMemberUser user : extraItems)
				{
					String label = createLabel(user.getId(), user.getDisplayName());
					if (!ignoredItems.contains(user) && selectLabels.contains(label))
						selectedItems.add(user);
					else if (!ignoredItems.contains(user) && matches(user, filterText))
						otherItems.add(user);
				}				
				otherItems.addAll(result);
				otherItems.sort(GroupMemberUser.comparator);				
				mixed.addAll(selectedItems);
				mixed.addAll(otherItems);
			}
		}
		else
		{
			// Without a selection, the server results and the matching extras that are not ignored
			// are all sorted together.
			mixed.addAll(result);
			
			if (extraItems != null)
			{
				for (GroupMemberUser user : extraItems)
				{
					if (!ignoredItems.contains(user) && matches(user, filterText))
						mixed.add(user);
				}

				mixed.sort(GroupMemberUser.comparator);
			}
		}

		// For example, with maxSize 2000 and 2100 merged users, the partial label is shown and
		// only the first 2000 rows are added.
		partialResult = mixed.size() > maxSize;
		partialResultsLabel.setVisible(partialResult);

		int contentPanelSize = Math.min(maxSize, (int)mixed.size());

		clearContent();

		// Rows are rebuilt, so the check-all toggle is reset to match.
		checkAllButton.setDown(false);

		for (int i = 0; i < contentPanelSize; i++)
		{
			GroupMemberUser user = mixed.get(i);
			String label = createLabel(user.getId(), user.getDisplayName());
			boolean selected = selectLabels != null && selectLabels.contains(label);
			
			add(label, mixed.get(i), selected);
		}

		multiChoiceList.apply();
		// Passing a null message clears the element title. This pass also re-applies the
		// primary-group locking to the new rows.
		setEnabled(true, null);
	}

	protected void refreshContent(String filterText, Collection<String> selectLabels)
	{
		searchHandler.onStart();

		// The ignored users are passed as a new ArrayList, so the server excludes them from the
		// result.
		RPC.GENERAL_SERVICE.getMatchingGroupMembers(filterText, groupId, member, getMaxSize(), new ArrayList<GroupMemberUser>(ignoredItems), new AsyncCallback<List<GroupMemberUser>>()
		{
			public void onSuccess(List<GroupMemberUser> result)
			{
				// The list is rebuilt before the busy handler is told the search succeeded.
				successfulRefresh(filterText, result, selectLabels);

				if (searchHandler != null)
					searchHandler.onSuccess();
			}

			public void onFailure(Throwable caught)
			{
				// On failure the existing rows are left as they are and the error is shown through
				// NotificationManager.
				NotificationManager.exception(caught);

				if (searchHandler != null)
					searchHandler.onFailure();
			}
		});
	}

	@Override
	protected void refreshContent(String filterText)
	{
		refreshContent(filterText, null);
	}

	public StringMultiChoiceWidget getValueWidget()
	{
		return multiChoiceList;
	}

	public void refreshDisplay()
	{
		multiChoiceList.apply();
	}

	public void refreshData()
	{
		// Repeats the last filter, so a move between panes keeps the text the user searched for.
		refreshContent(lastFilter);
	}

	public void refreshData(Collection<String> selectLabels)
	{
		refreshContent(lastFilter, selectLabels);
	}

	public void setSearchHandler(BusyPopupManager searchHandler)
	    {
		this.searchHandler = searchHandler;
	    }

	/**
	 * For an enabled member list, users whose original group equals groupId get a disabled
	 * checkbox, the primary-group tooltip and a highlight. They cannot be unchecked, and the
	 * list-wide enabled state is not changed. In every other case the whole checkbox list is
	 * enabled or disabled.
	 */
	public void setEnabled(boolean enabled, String disabledMessage)
	{
		this.enabled = enabled;
		getElement().setTitle(disabledMessage);

		if (enabled && member)
		{
			int contentPanelSize = Math.min(maxSize, content.size());
			List<String> membersWithPrim = new ArrayList<>();
			for (int i = 0; i < contentPanelSize; i++)
				{
					GroupMemberUser user = content.getEntry(i).getValue().value;
					if(groupId.equals(user.getOriginalGroupId()))
						{
							String label = createLabel(user.getId(), user.getDisplayName());
							multiChoiceList.setCheckboxEnabled(label, false);
							multiChoiceList.setWidgetTitle(label, Messages.INSTANCE.GROUPMEMBERS_PRIMARYGROUP());
							membersWithPrim.add(label);
						}
				}

			multiChoiceList.setHightlightedByKey(membersWithPrim, true);
			multiChoiceList.apply();
		}
		else
		{
			multiChoiceList.setEnabled(enabled);
		}
	}

}
