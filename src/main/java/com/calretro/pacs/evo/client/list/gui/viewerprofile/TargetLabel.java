/*
 * Row widget for one copy target: it shows the profile name and a remove button, and it is styled
 * as a group or as a user, with servers getting the user style. It never removes itself. Clicking
 * remove passes the row to the callback, and the owner detaches the row and updates its own state.
 */
package com.calretro.pacs.evo.client.list.gui.viewerprofile;

import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.ProfileType;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.core.client.Callback;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

class TargetLabel extends FlowPanel {
	/**
	 * Read by the owning list to report targets and to update its counts on removal.
	 */
	ProfileType pt;
	/**
	 * Package-visible so the owning list can hide it in summary mode.
	 */
	ImageButton cancelButton;
	
	TargetLabel(ProfileType _pt, final Callback<TargetLabel, Throwable> cb) {
		pt = _pt;
		setStyleName("profile-copy-target");
		// Any type other than GROUP, SERVER included, gets the user style.
		if (pt.getType() == UserType.GROUP) {
			addStyleName("profile-copy-target-group");
		}
		else {
			addStyleName("profile-copy-target-user");
		}
		
		Label l = new Label(pt.getName());
		l.setStyleName("profile-copy-target-label");
		add(l);
		
		cancelButton = new ImageButton(ImageButtonType.CANCEL, Messages.INSTANCE.PROFILE_CPY_TARGET_REMOVE());
		add(cancelButton);
		cancelButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				cb.onSuccess(TargetLabel.this);
			}
		});
	}
}
