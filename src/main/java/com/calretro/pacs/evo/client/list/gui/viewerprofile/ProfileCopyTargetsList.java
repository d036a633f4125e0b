/*
 * Shows the chosen copy targets as TargetLabel rows inside a collapsible group whose caption
 * counts users and groups. The users and groups lists mirror the rows. addProfileType adds the row
 * and the list entry and then refreshes the caption. A row's cancel callback removes both,
 * refreshes the caption, then reports the removed profile to the owner's callback. Servers are
 * counted as users.
 */
package com.calretro.pacs.evo.client.list.gui.viewerprofile;

import com.calretro.pacs.evo.client.forms.Group;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.ProfileType;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.core.client.Callback;
import com.google.gwt.user.client.ui.FlowPanel;

import java.util.ArrayList;
import java.util.List;

public class ProfileCopyTargetsList extends FlowPanel {
	private Callback<ProfileType, Throwable> callback;
	
	private List<ProfileType> users;
	private List<ProfileType> groups;
	
	/**
	 * Holds one TargetLabel per target in the order added; getTargets and toggleSummary cast every
	 * child to TargetLabel, so no other widget may be added here.
	 */
	private Group daGroup;
	private FlowPanel daGroupP;
	
	public ProfileCopyTargetsList(Callback<ProfileType, Throwable> _callback) {
		callback = _callback;
		users = new ArrayList<ProfileType>();
		groups = new ArrayList<ProfileType>();
		
		makeContents();
	}

	private void makeContents() {
		setStyleName("profile-copy-content");
		
		daGroupP = new FlowPanel();
		daGroupP.setStyleName("profile-copy-list");

		daGroup = FormsBuilder.FormGroup()
				.setCaption(Messages.INSTANCE.PROFILE_CPY_TARGET_LIST(""+ users.size(), ""+ groups.size()))
				.collapsable(true)
				.add(daGroupP)
				.build();
		add(daGroup);
		daGroup.getCaptionLabel().addStyleName("profile-copy-copyto");
		
	}
	
	/**
	 * Reads targets from the rows rather than the lists, so the result follows display order with
	 * users and groups mixed.
	 */
	List<ProfileType> getTargets() { 
		List<ProfileType> ret = new ArrayList<ProfileType>();
		for (int i=0; i<daGroupP.getWidgetCount(); i++) {
			ret.add(((TargetLabel)daGroupP.getWidget(i)).pt);
		}
		return ret;
	}

	
	boolean isAnyAdded() {
		return daGroupP.getWidgetCount() > 0;
	}

	private void updateCount() {
		daGroup.changeCaption(Messages.INSTANCE.PROFILE_CPY_TARGET_LIST(""+ users.size(), ""+ groups.size()));
	}
	

	/**
	 * Any type other than USER or SERVER is counted as a group.
	 */
	private void addToList(ProfileType pt) {
		if (pt.getType().equals(UserType.USER) || pt.getType().equals(UserType.SERVER)) {
			users.add(pt);
		}
		else {
			groups.add(pt);
		}
	}

	private void removeFromList(ProfileType pt) {
		if (pt.getType().equals(UserType.USER) || pt.getType().equals(UserType.SERVER)) {
			users.remove(pt);
		}
		else {
			groups.remove(pt);
		}
	}

	
	void addProfileType(ProfileType pt) {
		TargetLabel tp = new TargetLabel(pt, new Callback<TargetLabel, Throwable>() {
			@Override
			public void onFailure(Throwable reason) {}
			@Override
			public void onSuccess(TargetLabel result) {
				// Row and list entry are removed and the caption updated before the owner is told,
				// so the owner already sees the reduced lists.
				daGroupP.remove(result);
				removeFromList(result.pt);
				updateCount();
				callback.onSuccess(result.pt);
			}
		});
		daGroupP.add(tp);
		addToList(pt);
		updateCount();
	}

	/**
	 * Returns the live list rather than a copy.
	 */
	public List<ProfileType> getUsers() {
		return users;
	}
	
	public List<ProfileType> getGroups() {
		return groups;
	}

	/**
	 * Entering summary mode sets the collapse state, turns collapsing off and hides each row's
	 * remove button; leaving it restores collapsing and the buttons.
	 */
	public void toggleSummary(boolean summaryMode) {
		if (summaryMode)
			daGroup.setCollapseState(false);
		daGroup.setCollapsable(!summaryMode);
		for (int i = 0; i < daGroupP.getWidgetCount(); i++) {
			((TargetLabel)daGroupP.getWidget(i)).cancelButton.setVisible(!summaryMode);
		}
	}
}
