/*
 * Lets the user pick the users, groups and servers that a profile is copied to. Two dropdowns feed
 * a ProfileCopyTargetsList: picking an entry adds it to that dropdown's ignore list and to the
 * list. Removing an entry from the list takes it off the ignore list of the dropdown it came from,
 * and servers share the user dropdown in both directions. Each add and each removal calls the
 * ModifiedHandler. setData only preloads dropdown entries and skips the source profile itself.
 */
package com.calretro.pacs.evo.client.list.gui.viewerprofile;

import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.evo.client.forms.ModifiedHandler;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.ProfileType;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.core.client.Callback;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.ui.FlowPanel;

import java.util.List;

public class ProfileCopyTargets extends FlowPanel {
	private String sourceId;
	private UserType sourceType;
	/**
	 * Compared with the targets' group names in hasDifferentGroup.
	 */
	private String sourcePrimaryGroupId;
	private ModifiedHandler handler;
	private ProfileCopyGroupDropdown groups;
	private ProfileCopyUserDropdown users;
	
	private ProfileCopyTargetsList list;
	
	private FlowPanel headerPanel;
	
	public ProfileCopyTargets(String sourceId, UserType sourceType, String sourcePrimaryGroupId, ModifiedHandler handler) {
		this.sourceId = sourceId;
		this.sourceType = sourceType;
		this.sourcePrimaryGroupId = sourcePrimaryGroupId;
		this.handler = handler;
		makeContents();
	}
	
	public boolean isAnyAdded() {
		return list.isAnyAdded();
	}

	public List<ProfileType> getTargets() { return list.getTargets(); }
	
	private void makeContents() {
		FlowPanel fp1 = new FlowPanel();
		fp1.setStyleName("profile-copy-subheader");
		groups = new ProfileCopyGroupDropdown(Messages.INSTANCE.PROFILE_CPY_SELECT_GROUPS());
		groups.initialize();
		groups.overrideStyle("profile-copy-target-group");
		groups.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				// Added to the ignore list before going into the target list so the dropdown can
				// leave the picked entry out of later contents.
				ProfileType pt = groups.getValue();
				groups.addIgnoreItem(pt);
				list.addProfileType(pt);
				handler.onModified(new ModifiedEvent());
			}
		});
		
		fp1.add(groups);

		FlowPanel fp2 = new FlowPanel();
		fp2.setStyleName("profile-copy-subheader");
		users = new ProfileCopyUserDropdown(Messages.INSTANCE.PROFILE_CPY_SELECT_USERS());
		users.initialize();
		users.overrideStyle("profile-copy-target-user");
		users.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				ProfileType pt = users.getValue();
				users.addIgnoreItem(pt);
				list.addProfileType(pt);
				handler.onModified(new ModifiedEvent());
			}
		});
		fp2.add(users);
		
		headerPanel = new FlowPanel();
		headerPanel.setStyleName("profile-copy-header");
		// The user dropdown is added before the group dropdown, so it is shown first.
		headerPanel.add(fp2);
		headerPanel.add(fp1);
		add(headerPanel);
		
		// Removal callback: takes the entry off the ignore list of the dropdown it was picked
		// from; servers go back to the user dropdown, matching addData.
		list = new ProfileCopyTargetsList(new Callback<ProfileType, Throwable>() {
			@Override
			public void onFailure(Throwable reason) {}
			@Override
			public void onSuccess(ProfileType result) {
				if (UserType.USER.equals(result.getType()))
					users.removeIgnoreItem(result);
				else if (UserType.GROUP.equals(result.getType()))
					groups.removeIgnoreItem(result);
				else if (UserType.SERVER.equals(result.getType()))
					users.removeIgnoreItem(result);
				handler.onModified(new ModifiedEvent());
			}
		});
		add(list);
	}
	
	/**
	 * Routes one preloaded entry to its dropdown by type. The source profile is skipped so it
	 * cannot become a target of its own copy, and unknown types are only logged.
	 */
	private void addData(ProfileType data, boolean order) {
		if (data.getName().equals(sourceId) && data.getType().equals(sourceType)) {
			return;
		}
		
		if (data.getType().equals(UserType.USER)) {
			users.addExtraItem(data);
		} 
		else if (data.getType().equals(UserType.GROUP)) {
			groups.addExtraItem(data);
		}
		else if (data.getType().equals(UserType.SERVER)) {
			users.addExtraItem(data);
		}else {
			Debug.console("Warning: strange user data: " + data.getType() + "|" + data.getName() + "|" + data.getGroupName());
		}
	}

	public void setData(List<ProfileType> list) {
		for (ProfileType data: list) {
			addData(data, false);
		}
	}

	/**
	 * True when the copy would reach outside the source's primary group. For a user source with
	 * primary group A, a target user in group B or any target group other than A gives true. A
	 * server target gives true for any source type, and no targets gives false.
	 */
	public boolean hasDifferentGroup() {
		if (UserType.USER.equals(sourceType)) {
			for (ProfileType user: list.getUsers()) {
				if (!sourcePrimaryGroupId.equals(user.getGroupName())) return true;
			}
			
			for (ProfileType group: list.getGroups()) {
				if (!sourcePrimaryGroupId.equals(group.getName())) return true;
			}
		}	
		for (ProfileType pt : list.getUsers()) {
			if (UserType.SERVER.equals(pt.getType())) return true;
		}
		return false;
	}

	/**
	 * Summary mode hides both dropdowns and makes the target list read-only.
	 */
	public void toggleSummary(boolean summaryMode) {
		headerPanel.setVisible(!summaryMode);
		list.toggleSummary(summaryMode);
	}

}
