/*
 * Shows a two-list membership editor, all users on the left and the group's members on the right,
 * with two buttons that set or undo this group as the primary group of the selected members.
 * setGroupMembersData stores the group id and loads both lists for it; the set-primary button
 * passes that stored id, so before that call it passes null. getGroupMembersData reports the edit
 * as three sets: users added to the members list, users removed from it, and existing members
 * whose primary group changed.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import com.calretro.pacs.evo.client.forms.BusyPopupManager;
import com.calretro.pacs.evo.client.forms.RefreshingExclusiveGroupMembersWidget;
import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.GroupMemberUser;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupMembersData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupMembersStaticData;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupMembersView extends Composite {

    private ValueWidget<?>[] widgets;
    private RefreshingExclusiveGroupMembersWidget membersWidget;
    private ImageButton setPrimaryToSelected = new ImageButton(ImageButtonType.HIGHLIGHTFORPRIMARYGROUP, Messages.INSTANCE.GROUPMEMBERS_HIGHLIGHT());
    private ImageButton undoPrimaryToSelected = new ImageButton(ImageButtonType.UNDOHIGHLIGHTFORPRIMARYGROUP, Messages.INSTANCE.GROUPMEMBERS_UNDO_HIGHLIGHT());
    private String groupId;

    public GroupMembersView() {
        Label leftLabel = new Label(Messages.INSTANCE.GROUPMEMBERS_USERS());
        leftLabel.addStyleName("Label");
        Label rightLabel = new Label(Messages.INSTANCE.GROUPMEMBERS_MEMBERS());
        rightLabel.addStyleName("Label");

        HorizontalPanel rightHeader = new HorizontalPanel();
        rightHeader.setWidth("100%");
        rightHeader.add(rightLabel);
        rightHeader.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);

        HorizontalPanel primaryButtonsPanel = new HorizontalPanel();
        primaryButtonsPanel.add(setPrimaryToSelected);
        primaryButtonsPanel.add(undoPrimaryToSelected);
        rightHeader.add(primaryButtonsPanel);
        // The labels and the right header with the primary-group buttons are passed to the members
        // widget, which draws them above its two lists.
        membersWidget = new RefreshingExclusiveGroupMembersWidget(leftLabel, rightHeader);
        initWidget(membersWidget);

        setPrimaryToSelected.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // A busy popup is started around the click, and the change itself runs in a
                // deferred command, after the click handling has returned.
                final BusyPopupManager searchHandler = new BusyPopupManager();
                searchHandler.onStart();

                Scheduler.get().scheduleDeferred(new Command() {
                    public void execute() {
                        // After the primary group of the selected members is changed, apply is
                        // called on the right-hand choice.
                        membersWidget.changePrimaryGroupOfSelected(groupId);
                        membersWidget.getRightMultiChoice().apply();
                    }
                });
                searchHandler.onSuccess();
            }
        });
        undoPrimaryToSelected.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                final BusyPopupManager searchHandler = new BusyPopupManager();
                searchHandler.onStart();

                Scheduler.get().scheduleDeferred(new Command() {
                    public void execute() {
                        membersWidget.undoChangePrimaryGroupOfSelected();
                        membersWidget.getRightMultiChoice().apply();
                    }
                });
                searchHandler.onSuccess();
            }
        });
        // Both choice widgets of the members editor, walked by setReadOnly and validate.
        widgets = new ValueWidget<?>[]{membersWidget.getLeftMultiChoice(), membersWidget.getRightMultiChoice()};

    }

    public void setGroupMembersData(GroupMembersData groupMembersData) {
        groupId = groupMembersData.getGroupId();
        // Both lists load for the same group id and differ only in the last argument, false for
        // the left list and true for the right.
        membersWidget.getLeftListWidget().initializeData("", groupId, false);
        membersWidget.getRightListWidget().initializeData("", groupId, true);
    }

    public GroupMembersData getGroupMembersData() {
        GroupMembersData result = new GroupMembersData();
        result.setGroupId(groupId);
        // Added users are the extra items of the members list, and removed users are its ignored
        // items.
        result.setAdded(membersWidget.getRightListWidget().getExtraItems());
        result.setRemoved(membersWidget.getRightListWidget().getIgnoredItems());
        Set<GroupMemberUser> changedUsers = new HashSet<>();
        // A user whose primary group changed but who was only just added is left out here, since
        // they already appear in the added set; e.g. a new member made primary shows up only as
        // added, while an existing member made primary shows up as changed.
        for (GroupMemberUser user : membersWidget.getPrimaryGroupChanges()) {
            if (!membersWidget.getRightListWidget().getExtraItems().contains(user)) {
                changedUsers.add(user);
            }
        }
        result.setChanged(changedUsers);
        return result;
    }

    public void setStatic(GroupMembersStaticData result) {
    }

    /**
     * Locks or unlocks both choice widgets; any password widget's parent row is hidden while
     * read-only.
     */
    public void setReadOnly(boolean value) {
        for (ValueWidget<?> widget : widgets) {
            if (widget != null) {
                widget.setReadOnly(value);
                if (widget instanceof PasswordWidget) {
                    widget.getParent().setVisible(!value);
                }
            }
        }
    }

    /**
     * Gathers the messages of both choice widgets, showing an error bubble beside and flashing
     * each widget that reports errors; an empty list means the edit is valid.
     */
    public List<String> validate() {

        List<String> result = new ArrayList<>();

        for (ValueWidget widget : widgets) {
            if (widget != null) {
                List<String> widgetResult = widget.validate();
                result.addAll(widgetResult);
                if (!widgetResult.isEmpty()) {
                    com.calretro.pacs.modules.gwt.nyui.client.bubble.ErrorBubblePopup tbp = new com.calretro.pacs.modules.gwt.nyui.client.bubble.ErrorBubblePopup(result);
                    tbp.showRelativeToElement(widget.getElement(), "Right", null);
                    widget.flash();
                }
            }
        }

        return result;
    }
}
