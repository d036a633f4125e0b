/*
 * Builds the panel for picking which users and groups a profile is copied to: two searchable
 * drop-downs (users, groups) above a ProfileCopyTargetsList. Choosing an entry removes it from its
 * drop-down, appends it to the list and notifies the modified handler. Removing an entry from the
 * list calls back here, and addData sorts it back into its drop-down. setData fills the drop-downs
 * at the start and skips the source profile itself. A SERVER entry is kept at index 0 of the users
 * drop-down, and the backup and restore helpers preserve that during sorted inserts.
 */
package com.calretro.pacs.evo.client.list.gui.profilecopy;

import com.calretro.pacs.evo.client.forms.BoolWidget;
import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.evo.client.forms.ModifiedHandler;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.ProfileType;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.SearchableDropDownPC;
import com.google.gwt.core.client.Callback;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.List;

public class ProfileCopyTargets extends FlowPanel {
    /**
     * Together with sourceType, identifies the profile being copied from; addData skips an entry
     * only when both name and type match.
     */
    private String sourceId;
    private UserType sourceType;
    /**
     * Told about every target added or removed, from either drop-down or from the list.
     */
    private ModifiedHandler handler;
    private SearchableDropDownPC<ProfileType> groups;
    private SearchableDropDownPC<ProfileType> users;
    /**
     * Created at the end of makeContents; the drop-down change handlers use it only when they fire
     * on user selection, after construction has finished.
     */
    private ProfileCopyTargetsList list;
    private FlowPanel headerPanel;
    private BoolWidget serverDefault;

    /**
     * makeContents runs here because every widget field stays null until it has built the panel.
     */
    public ProfileCopyTargets(String id, UserType type, ModifiedHandler handler) {
        super();
        sourceId = id;
        sourceType = type;
        this.handler = handler;
        makeContents();
    }

    public boolean isAnyAdded() {
        return list.isAnyAdded();
    }

    public List<ProfileType> getTargets() {
        return list.getTargets();
    }

    private void makeContents() {
        FlowPanel fp1 = new FlowPanel();
        fp1.setStyleName("profile-copy-subheader");
        groups = new SearchableDropDownPC<>(Messages.INSTANCE.PROFILE_CPY_SELECT_GROUPS());
        groups.overrideStyle("profile-copy-target-group");
        groups.setExpandOnlyOnTypeAhead();
        groups.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                // Removing the chosen entry by name means it cannot be picked again while it sits
                // in the target list.
                ProfileType pt = groups.getValue();
                groups.remove(pt.getName());
                list.addProfileType(pt);
                handler.onModified(new ModifiedEvent());
            }
        });
        fp1.add(groups);

        FlowPanel fp2 = new FlowPanel();
        fp2.setStyleName("profile-copy-subheader");
        users = new SearchableDropDownPC<>(Messages.INSTANCE.PROFILE_CPY_SELECT_USERS());
        users.overrideStyle("profile-copy-target-user");
        users.setExpandOnlyOnTypeAhead();
        users.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                ProfileType pt = users.getValue();
                users.remove(pt.getName());
                list.addProfileType(pt);
                handler.onModified(new ModifiedEvent());
            }
        });
        fp2.add(users);

        headerPanel = new FlowPanel();
        headerPanel.setStyleName("profile-copy-header");
        // The users drop-down is placed before the groups drop-down in the header.
        headerPanel.add(fp2);
        headerPanel.add(fp1);

        add(headerPanel);
        // This callback fires when a target is removed from the list, and addData with order set
        // to true sorts it back into its drop-down.
        list = new ProfileCopyTargetsList(new Callback<ProfileType, Throwable>() {
            @Override
            public void onFailure(Throwable reason) {
            }

            @Override
            public void onSuccess(ProfileType result) {
                addData(result, true);
                handler.onModified(new ModifiedEvent());
            }
        });
        add(list);
    }

    @Deprecated
    private void addServerDefaultOption(ProfileType pt) {
        FlowPanel sdp = new FlowPanel();
        sdp.setStyleName("profile-copy-subheader");
        Label l = new Label(pt.getName());
        l.setStyleName("profile-copy-header-label");
        sdp.addStyleName("server-default");
        sdp.add(l);
        serverDefault = new BoolWidget();
        serverDefault.getElement().getStyle().setMarginLeft(10, Style.Unit.PX);
        serverDefault.getElement().getStyle().setFloat(Style.Float.RIGHT);

        sdp.add(serverDefault);

        headerPanel.add(sdp);
    }

    /**
     * Takes a SERVER entry out of index 0 and returns it, or returns null if that slot holds
     * another type. This way addInOrder sorts only the other entries, and restoreServerSetting
     * then puts the SERVER entry back at the top.
     */
    private ProfileType backupServerSetting(SearchableDropDownPC<ProfileType> dd) {
        ProfileType pt = dd.getValueAt(0);
        if (pt != null && pt.getType().equals(UserType.SERVER)) {
            dd.remove(pt.getName());
            return pt;
        } else {
            return null;
        }
    }

    /**
     * A null value means backupServerSetting found nothing to take out, so nothing is restored.
     */
    private void restoreServerSetting(SearchableDropDownPC<ProfileType> dd, ProfileType pt) {
        if (pt == null)
            return;
        dd.addInPosition(pt.getName(), pt, 0);
    }

    /**
     * With order true (an entry coming back from the list) the entry is sorted in; with false (the
     * first load) it is appended. For example, with source "alice"/USER, an entry alice/USER is
     * skipped but alice/GROUP goes into groups.
     */
    private void addData(ProfileType data, boolean order) {
        if (data.getName().equals(sourceId) && data.getType().equals(sourceType))
            return;
        if (data.getType().equals(UserType.USER)) {
            if (order) {
                // Only the users drop-down needs the backup, because SERVER entries are only ever
                // put there.
                ProfileType ss = backupServerSetting(users);
                users.addInOrder(data.getName(), data);
                restoreServerSetting(users, ss);
            } else {
                users.add(data.getName(), data);
            }
        } else if (data.getType().equals(UserType.GROUP)) {
            if (order) {
                groups.addInOrder(data.getName(), data);
            } else {
                groups.add(data.getName(), data);
            }
        } else if (data.getType().equals(UserType.SERVER)) {
            // A SERVER entry always goes to the top of the users drop-down, whatever the order
            // flag is.
            users.addInPosition(data.getName(), data, 0);
        } else {
            // Entries of any other type are logged and not shown in either drop-down.
            Debug.console(
                    "Warning: strange user data: " + data.getType() + "|" + data.getName() + "|" + data.getGroupName());
        }
    }

    /**
     * Entries are appended without sorting, so the drop-downs show them in the caller's order.
     */
    public void setData(List<ProfileType> list) {
        for (ProfileType data : list) {
            addData(data, false);
        }
    }
}
