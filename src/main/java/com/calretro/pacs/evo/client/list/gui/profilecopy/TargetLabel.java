/*
 * One row of the target list, made of the profile name and a cancel button. Clicking the button
 * passes this row to the callback's onSuccess, and the owner then removes the row. pt is
 * package-private so the list can read which profile the row stands for.
 */
package com.calretro.pacs.evo.client.list.gui.profilecopy;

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
    ProfileType pt;

    TargetLabel(ProfileType _pt, Callback<TargetLabel, Throwable> cb) {
        pt = _pt;
        setStyleName("profile-copy-target");
        // Only GROUP gets the group style; USER, SERVER and any other type get the user style.
        if (pt.getType() == UserType.GROUP)
            addStyleName("profile-copy-target-group");
        else
            addStyleName("profile-copy-target-user");

        Label l = new Label(pt.getName());
        l.setStyleName("profile-copy-target-label");

        add(l);
        ImageButton b = new ImageButton(ImageButtonType.CANCEL, Messages.INSTANCE.PROFILE_CPY_TARGET_REMOVE());
        add(b);
        b.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Passes the row itself rather than pt, so the receiver can remove this exact
                // widget from its panel.
                cb.onSuccess(TargetLabel.this);
            }
        });
    }
}
