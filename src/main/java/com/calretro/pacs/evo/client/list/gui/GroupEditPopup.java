/*
 * Popup for creating, editing, copying or batch-editing user groups. The constructor picks one of
 * two save actions by the number of ids. For a single group it saves the full GroupEditData from
 * the view; for several ids it saves only the batch rights and reports the error strings returned.
 * init loads static data first, then either loads the existing group or starts from an empty
 * GroupEditData, and then adds the view and signals completion. When copying, the loaded group's
 * id and messaging set are blanked. The title follows the same cases: batch edit, add when there
 * is no editable id, otherwise edit.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.list.gui.useraccounts.GroupEditView;
import com.calretro.pacs.evo.client.notificationcenter.AsyncButtonParams;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupEditData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupEditStaticData;
import com.calretro.pacs.modules.gwt.exception.usermanager.AlreadyExistsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.UserRightException;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class GroupEditPopup extends BasePopup {

    /**
     * Null when adding a new group or copying. In that case saveGroup gets true as its second
     * argument and the title reads as an add.
     */
    private String m_groupId;

    private GroupEditView groupEditView;

    private BasePanel basePanel;

    private boolean hasSupportRight;

    /**
     * First of the given ids. It is kept even when copying, because init still uses it to load the
     * source group.
     */
    private String groupId;

    /**
     * When true, init clears the loaded group's id and its visible messaging group ids before
     * showing them.
     */
    private boolean onlyCopy;

    /**
     * True for a null list or a list of exactly one id.
     */
    protected boolean singleGroup;

    /**
     * The single-id constructors wrap the id with Arrays.asList, so they always take the
     * single-group path.
     */
    public GroupEditPopup(BasePanel basePanel, String groupId, boolean hasSupportRight) {
        this(basePanel, Arrays.asList(groupId), false, hasSupportRight);
    }

    public GroupEditPopup(BasePanel basePanel, String groupId, boolean onlyCopy, boolean hasSupportRight) {
        this(basePanel, Arrays.asList(groupId), onlyCopy, hasSupportRight);
    }

    public GroupEditPopup(BasePanel basePanel, List<String> groupIds, boolean hasSupportRight) {
        this(basePanel, groupIds, false, hasSupportRight);
    }

    /**
     * A non-null groupIds must hold at least one id, since get(0) is called. A null list counts as
     * a single group with no id, so init starts from an empty group. For example, onlyCopy true
     * with ["A"] gives m_groupId null and groupId "A": group A is loaded and then saved with the
     * create flag set.
     */
    public GroupEditPopup(BasePanel basePanel, final List<String> groupIds, boolean onlyCopy, boolean hasSupportRight) {
        m_groupId = onlyCopy ? null : (groupIds == null ? null : groupIds.get(0));
        singleGroup = groupIds == null || groupIds.size() == 1;
        this.basePanel = basePanel;
        this.hasSupportRight = hasSupportRight;
        this.groupId = groupIds == null ? null : groupIds.get(0);
        this.onlyCopy = onlyCopy;
        groupEditView = new GroupEditView(hasSupportRight, singleGroup, groupIds);

        if (singleGroup) {
            confirmButtonParams = new AsyncButtonParams<Boolean>(ImageButtonType.CONFIRM, Messages.INSTANCE.BUTTON_SAVE()) {
                // Saving is blocked until the view's validation returns no messages.
                @Override
                protected boolean validate() {
                    return GroupEditPopup.this.validate();
                }

                @Override
                protected void asyncExecution(AsyncCallback<Boolean> callback) {
                    GroupEditData groupEditData = groupEditView.getGroupEditData();
                    RPC.GENERAL_SERVICE.saveGroup(groupEditData, m_groupId == null, callback);
                }

                @Override
                protected void doSuccess(Boolean result) {
                    if (!result) {
                        asyncCallButton.setAjaxState(Button.AjaxState.FAILURE);
                        showError("Error saving group");
                    }
                    basePanel.refreshList(null, true);
                }

                @Override
                protected void handleFailureClose(Throwable caught) {
                    if (!(caught instanceof UserRightException) && !(caught instanceof AlreadyExistsException)) {
                        closeNotification();
                    }
                }

                @Override
                protected void doFailure(Throwable caught) {

                    basePanel.refreshList(null, true);
                    if (caught instanceof AlreadyExistsException) {
                        groupEditView.focusDefault();
                        bubblePopup(groupEditView.getIdWidget().getElement(), caught.getMessage());
                    } else if (open) {
                        bubblePopup(caught.getMessage());
                    } else
                        NotificationManager.exception(caught);
                }
            };
        } else {
            // The batch path has no validate override.
            confirmButtonParams = new AsyncButtonParams<List<String>>(ImageButtonType.CONFIRM, Messages.INSTANCE.BUTTON_SAVE()) {
                @Override
                protected void asyncExecution(AsyncCallback<List<String>> callback) {
                    RPC.GENERAL_SERVICE.saveBatchGroup(groupIds, groupEditView.getBatchRights(), callback);
                }

                @Override
                protected void doSuccess(List<String> errors) {
                    // Each returned error string goes on its own line of a single error message;
                    // an empty list shows nothing.
                    basePanel.refreshList(null, true);
                    if (errors.size() != 0) {
                        StringBuilder sb = new StringBuilder();
                        for (String s : errors) {
                            sb.append(s + "\n");
                        }
                        showError(sb.toString());
                    }
                }
            };
        }
    }

    /**
     * setStatic always runs before any setGroupEditData. If either load fails,
     * callback.onSuccess(notf) is still called, so the waiting caller gets its signal; the current
     * notification is then dismissed, the error is reported, and loadCompleted stays false.
     */
    @Override
    public void init() {
        RPC.GENERAL_SERVICE.createGroupEditStaticData(new AsyncCallback<GroupEditStaticData>() {
            @Override
            public void onSuccess(GroupEditStaticData result) {
                groupEditView.setStatic(result);

                // Existing data is fetched only for a single group with an id. Batch edits and new
                // groups start from an empty GroupEditData.
                if (groupId != null && singleGroup) {
                    RPC.GENERAL_SERVICE.getGroupEditData(groupId, new AsyncCallback<GroupEditData>() {
                        @Override
                        public void onSuccess(GroupEditData groupEditData) {
                            // The view is added only after the group data has arrived.
                            add(groupEditView);
                            if (onlyCopy) {
                                groupEditData.getGroup().setId(null);
                                groupEditData.getGroup().setVisibleGroupIdsForMessaging(new HashSet<String>());
                            }
                            groupEditView.setGroupEditData(groupEditData);
                            loadCompleted = true;
                            if (callback != null)
                                callback.onSuccess(notf);
                        }

                        @Override
                        public void onFailure(Throwable caught) {
                            Debug.console("getGroupEditData ERROR: " + caught.getMessage());
                            if (callback != null)
                                callback.onSuccess(notf);
                            NotificationManager.dismissCurrentNotification();
                            NotificationManager.exception(caught);

                        }
                    });
                } else {
                    add(groupEditView);
                    groupEditView.setGroupEditData(new GroupEditData());
                    loadCompleted = true;
                    if (callback != null)
                        callback.onSuccess(notf);
                }
            }

            @Override
            public void onFailure(Throwable caught) {
                Debug.console("createGroupEditStaticData ERROR: " + caught.getMessage());
                if (callback != null)
                    callback.onSuccess(notf);
                NotificationManager.dismissCurrentNotification();
                NotificationManager.exception(caught);
            }
        });

    }

    @Override
    public List<Notification.ButtonParams> getAdditionalButtons() {
        List<Notification.ButtonParams> result = new ArrayList<>();
        result.add(new Notification.ButtonParams(ImageButtonType.LIST_EXPAND_ALL, "Expand all", new ClickHandler() {
            @Override
            public void onClick(ClickEvent event)  {
                if (((Button)event.getSource()).getStyleName().contains("Collapse")) {
                    ((Button) event.getSource()).setTitle("Expand all");
                    ((Button) event.getSource()).addStyleName("Expand");
                    ((Button) event.getSource()).removeStyleName("Collapse");
                    groupEditView.collapseAll();
                } else {
                    ((Button) event.getSource()).setTitle("Collapse all");
                    ((Button) event.getSource()).removeStyleName("Expand");
                    ((Button) event.getSource()).addStyleName("Collapse");
                    groupEditView.expandAll();
                }
            }
        }));
        return result;
    }

    /**
     * The form is valid when the view's validate returns an empty collection.
     */
    private boolean validate() {
        return groupEditView.validate().isEmpty();
    }

    @Override
    public void setConfirmButton(Button confirm) {
        // The confirm button is enabled at once; for a single group, validation happens on save
        // through validate().
        this.confirmButton = confirm;
        confirm.setEnabled(true);
    }

    /**
     * Batch edit takes precedence, then add or edit is chosen by whether m_groupId is null.
     */
    @Override
    public String getTitleText() {
         if(!singleGroup)
             return Messages.INSTANCE.GROUPEDIT_TITLE_BATCHEDIT();
         if(m_groupId == null)
             return Messages.INSTANCE.GROUPEDIT_TITLE_ADD();
         else
             return Messages.INSTANCE.GROUPEDIT_TITLE_EDIT(m_groupId);
    }

}
