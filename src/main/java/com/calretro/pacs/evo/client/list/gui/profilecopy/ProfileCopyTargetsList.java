/*
 * Holds the chosen copy targets as TargetLabel rows inside a collapsible form group, whose caption
 * shows how many user and group targets there are. addProfileType adds a row and updates the
 * counts. A row's remove button takes the row out, updates the counts and passes its ProfileType
 * to the owner's callback. The users and groups lists only feed the caption counts, while
 * getTargets reads the rows in the order they are shown.
 */
package com.calretro.pacs.evo.client.list.gui.profilecopy;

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
    /**
     * Counts USER and SERVER targets; groups counts every other type.
     */
    private List<ProfileType> users;
    private List<ProfileType> groups;
    private Group daGroup;
    private FlowPanel daGroupP;

    public ProfileCopyTargetsList(Callback<ProfileType, Throwable> _callback) {
        super();
        callback = _callback;
        users = new ArrayList<>();
        groups = new ArrayList<>();
        makeContents();
    }

    private void makeContents() {
        setStyleName("profile-copy-content");
        daGroupP = new FlowPanel();
        daGroupP.setStyleName("profile-copy-list");
        // The counts are built from the lists, which are still empty here, so the caption starts
        // at zero users and zero groups.
        daGroup = FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.PROFILE_CPY_TARGET_LIST("" + users.size(),
                "" + groups.size())).collapsable(true).add(daGroupP).build();
        add(daGroup);

        daGroup.getCaptionLabel().addStyleName("profile-copy-copyto");
    }

    /**
     * The cast holds because addProfileType is the only code here that adds rows to daGroupP, and
     * it adds only TargetLabel objects.
     */
    List<ProfileType> getTargets() {
        List<ProfileType> ret = new ArrayList<>();
        for (int i = 0; i < daGroupP.getWidgetCount(); i++) {
            ret.add(((TargetLabel) daGroupP.getWidget(i)).pt);
        }
        return ret;
    }

    boolean isAnyAdded() {
        return daGroupP.getWidgetCount() > 0;
    }

    /**
     * Called after every add and every removal, so the caption always matches the lists.
     */
    private void updateCount() {
        daGroup.changeCaption(Messages.INSTANCE.PROFILE_CPY_TARGET_LIST("" + users.size(), "" + groups.size()));
    }

    private void addToList(ProfileType pt) {
        if (pt.getType().equals(UserType.USER) || pt.getType().equals(UserType.SERVER)) {
            users.add(pt);
        } else {
            groups.add(pt);
        }
    }

    /**
     * Uses the same USER/SERVER split as addToList so each removal lowers the count it raised.
     */
    private void removeFromList(ProfileType pt) {
        if (pt.getType().equals(UserType.USER) || pt.getType().equals(UserType.SERVER)) {
            users.remove(pt);
        } else {
            groups.remove(pt);
        }
    }

    void addProfileType(ProfileType pt) {
        TargetLabel tp = new TargetLabel(pt, new Callback<TargetLabel, Throwable>() {
            @Override
            public void onFailure(Throwable reason) {
            }

            @Override
            public void onSuccess(TargetLabel result) {
                // The row and the count are removed before the owner is notified, so the owner
                // sees the list already updated when it re-adds the entry to its drop-down.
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
}
