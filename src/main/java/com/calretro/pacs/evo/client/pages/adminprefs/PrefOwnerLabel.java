/*
 * Shows one preference owner as a chip made of a styled label and a cancel button. GROUP owners
 * get the group style and every other type gets the user style. Clicking the cancel button hands
 * the chip itself to the callback's onSuccess, so the receiver gets both the widget and its
 * ownerType. A null callback makes the click do nothing.
 */
package com.calretro.pacs.evo.client.pages.adminprefs;

import com.calretro.pacs.modules.gwt.descriptors.settings.adminprefs.PrefOwnerType;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.core.client.Callback;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

/**
 * One chip per preference owner (user, group or server). Its cancel button, shown when the owner
 * may be removed, reports the chip through the callback's onSuccess.
 */
class PrefOwnerLabel extends FlowPanel {

	final PrefOwnerType ownerType;
	final ImageButton cancelButton;

	/**
	 * A removable chip.
	 */
	PrefOwnerLabel(PrefOwnerType ownerType, Callback<PrefOwnerLabel, Throwable> removeCallback) {
		this(ownerType, true, removeCallback);
	}

	PrefOwnerLabel(PrefOwnerType ownerType, boolean removable, final Callback<PrefOwnerLabel, Throwable> removeCallback) {
		this.ownerType = ownerType;
		setStyleName("profile-copy-target");
		if (ownerType.getType() == UserType.GROUP) {
			addStyleName("profile-copy-target-group");
		} else {
			addStyleName("profile-copy-target-user");
		}

		// The owner's id is shown. Without an id, the type's string form is shown instead.
		Label l = new Label(ownerType.getId() != null ? ownerType.getId() : String.valueOf(ownerType.getType()));
		l.setStyleName("profile-copy-target-label");
		add(l);

		cancelButton = new ImageButton(ImageButtonType.CANCEL, Messages.INSTANCE.PROFILE_CPY_TARGET_REMOVE());
		// A non-removable chip still holds the cancel button, only hidden.
		cancelButton.setVisible(removable);
		add(cancelButton);
		cancelButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				if (removeCallback != null) {
					removeCallback.onSuccess(PrefOwnerLabel.this);
				}
			}
		});
	}
}
