/*
 * Popup for editing the members of one group. init loads static member data, builds a fresh view,
 * gives it a GroupMembersData that carries only the group id, adds it and signals completion. The
 * save button sends the view's current GroupMembersData and refreshes the base panel list on
 * success. The button is set to disable while the save call is waiting, and a UserRightException
 * leaves the popup open, while any other failure closes it.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.list.gui.useraccounts.GroupMembersView;
import com.calretro.pacs.evo.client.notificationcenter.AsyncButtonParams;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupMembersData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupMembersStaticData;
import com.calretro.pacs.modules.gwt.exception.usermanager.UserRightException;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.user.client.rpc.AsyncCallback;

public class GroupMembersPopup extends BasePopup {

    private String groupId;
    private GroupMembersView groupMembersView;
    private BasePanel basePanel;

    public GroupMembersPopup(BasePanel basePanel, String groupId) {
        this.groupId = groupId;
        this.basePanel = basePanel;
        // asyncExecution reads groupMembersView, which is created only when init succeeds, so a
        // save requires a successful load.
        AsyncButtonParams<Void> cbp = new AsyncButtonParams<Void>(ImageButtonType.CONFIRM, Messages.INSTANCE.BUTTON_SAVE()) {
            @Override
            protected void asyncExecution(AsyncCallback<Void> callback) {
                GroupMembersData groupMembersData = groupMembersView.getGroupMembersData();
                RPC.GENERAL_SERVICE.editGroupMembers(groupMembersData, callback);
            }

            @Override
            protected void doSuccess(Void result) {
                GroupMembersPopup.this.basePanel.refreshList(null, true);
            }

            @Override
            protected void handleFailureClose(Throwable caught) {
                if (!(caught instanceof UserRightException))
                    closeNotification();
            }

        };
        cbp.setDisableWhileWaiting(true);
        confirmButtonParams = cbp;
    }

    @Override
    public void init() {
        // On failure, this only reports the error; callback is not called and loadCompleted stays
        // false.
        RPC.GENERAL_SERVICE.createGroupMembersStaticData(new AsyncCallback<GroupMembersStaticData>() {
            @Override
            public void onSuccess(GroupMembersStaticData result) {
                groupMembersView = new GroupMembersView();
                groupMembersView.setStatic(result);

                // Only the group id is set before the data is handed to the view.
                GroupMembersData groupMembersData = new GroupMembersData();
                groupMembersData.setGroupId(groupId);
                groupMembersView.setGroupMembersData(groupMembersData);

                add(groupMembersView);
                loadCompleted = true;
                if (callback != null)
                    callback.onSuccess(notf);
            }

            @Override
            public void onFailure(Throwable caught) {
                NotificationManager.exception(caught);
            }
        });
    }

    private boolean validate() {
        return groupMembersView.validate().isEmpty();
    }

    @Override
    public void setConfirmButton(Button confirm) {
        // The confirm button is enabled immediately; the save action has no validate override.
        this.confirmButton = confirm;
        confirm.setEnabled(true);
    }

    @Override
    public String getTitleText() {
        // The title is a fixed English string with the group id appended, not taken from Messages.
        return "Member management of group " + groupId;
    }
}
