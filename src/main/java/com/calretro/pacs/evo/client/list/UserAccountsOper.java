/*
 * Supplies the click handlers and the toolbar button for the user-account list. getHandler maps
 * each list action type to a handler that finds its targets when clicked: either one row through
 * getSingleRow, or the selected objects through getObjectList, keyed by ID. The handler then opens
 * a popup or calls the general RPC service. Server results come back through async callbacks that
 * update the table: a deletion collapses the affected rows through evaluateDelUser, and a lock
 * toggle reloads the base panel's list. Action types not handled here fall through to ListOper.
 */
package com.calretro.pacs.evo.client.list;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.eptypes.Batchable;
import com.calretro.pacs.evo.client.list.gui.CellProxy;
import com.calretro.pacs.evo.client.list.gui.UserEditPopup;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.evo.client.list.gui.viewerprofile.ViewerProfilePopup;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.descriptors.filter.QuickSearchParams;
import com.calretro.pacs.modules.gwt.descriptors.filter.QuickSearchUsers;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginInfo;
import com.calretro.pacs.modules.gwt.helper.PNformatter;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.BubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserAccountsOper extends ListOper {

    /**
     * Used only to read the session's rights when building user edit popups.
     */
    private final App app;

    /**
     * The toolbar is handed to ListOper; the constructor below takes no toolbar and relies on
     * ListOper's no-argument constructor instead.
     */
    public UserAccountsOper(App app, ToolBar toolbar) {
        super(toolbar);
        this.app = app;
    }

    public UserAccountsOper(App app) {
        this.app = app;
    }

    @Override
    public ClickHandler getHandler(final ListAction action) {
        // Delegates with no preset target object, so the returned handler passes null to
        // getSingleRow or getObjectList together with the event source.
        return getHandler(action, null);
    }

    @Override
    public ClickHandler getHandler(final ListAction action, final Batchable obj) {
        // Each case builds a new anonymous handler that captures action and obj, so the targets
        // are looked up on each click, not when the handler is created.
        switch (action.getType()) {
            case PROFILE_COPY:
                return new ClickHandler() {
                    @Override
                    public void onClick(final ClickEvent event) {
                        TableRow row = getSingleRow(action, obj, event.getSource());

                        // A null row means no single target could be resolved, so a warning is
                        // shown instead of the profile popup.
                        if (row == null) {
                            NotificationManager.warning(Messages.INSTANCE.GROUPLIST_SINGLE_TARGET_OP());
                        }
                        else {
                            // UNAM and UGRP are column keys of the row; the user name goes through
                            // PNformatter.displayText before it reaches the popup, while the group
                            // name is passed unchanged.
                            final String username = row.getValue("UNAM");
                            final String groupname = row.getValue("UGRP");

                            ViewerProfilePopup popup = new ViewerProfilePopup(row.getTableWindow().getBasePanel(), row.getID(), PNformatter.displayText(username), groupname, UserType.USER);
                            NotificationManager.notify(new Notification(popup));
                        }
                    }
                };

            case USER_DELETE:
                return new ClickHandler() {
                    @Override
                    public void onClick(ClickEvent event) {
                        // The map is final so that the callback can hand these same entries to
                        // evaluateDelUser once the server answers.
                        final Map<String, Batchable> map = getObjectList(obj, event.getSource());


                        List<String> userList = new ArrayList<String>();


                        // Only the IDs are sent to the server; the map's Batchable values are kept
                        // for removing rows afterwards.
                        for (Map.Entry<String, Batchable> data : map.entrySet()) {
                            userList.add(data.getValue().getID());
                        }
                        // Rows are collapsed only after the call succeeds; on failure the table is
                        // left unchanged and the exception is reported.
                        RPC.GENERAL_SERVICE.deleteUser(userList.toArray(new String[0]), new AsyncCallback<Boolean>() {
                            @Override
                            public void onSuccess(final Boolean result) {
                                evaluateDelUser(map);
                            }

                            @Override
                            public void onFailure(final Throwable caught) {
                                NotificationManager.exception(caught);
                            }
                        });

                    }
                };
            case USER_EDIT:
                return new ClickHandler() {
                    @Override
                    public void onClick(ClickEvent event) {
                        final Map<String, Batchable> map = getObjectList(obj, event.getSource());


                        List<String> userList = new ArrayList<String>();

                        for (Map.Entry<String, Batchable> data : map.entrySet()) {
                            userList.add(data.getValue().getID());
                        }
                        // The last argument is true when the session holds either the general
                        // support right or SupportRightForSupportUser. The third argument is false
                        // here, while COPY passes true together with a single row ID instead of a
                        // list.
                        UserEditPopup popup = new UserEditPopup(getBasePanel(), userList, false, app.getSession().getRights().hasSupportRight() || app.getSession().getRights().hasRight(PacsRight.SupportRightForSupportUser));
                        NotificationManager.notify(new Notification(popup));
                    }
                };
            case COPY:
                return new ClickHandler() {
                    @Override
                    public void onClick(final ClickEvent event) {
                        TableRow row = getSingleRow(action, obj, event.getSource());

                        if (row == null) {
                            NotificationManager.warning(Messages.INSTANCE.GROUPLIST_SINGLE_TARGET_OP());
                        }
                        else {
                            UserEditPopup popup = new UserEditPopup(row.getTableWindow().getBasePanel(), row.getID(), true, app.getSession().getRights().hasSupportRight() || app.getSession().getRights().hasRight(PacsRight.SupportRightForSupportUser));
                            NotificationManager.notify(new Notification(popup));
                        }
                    }
                };
            case LOGIN_STATE:
                return new ClickHandler() {
                    @Override
                    public void onClick(final ClickEvent event) {
                        final Map<String, Batchable> map = getObjectList(obj, event.getSource());

                        //Pickup of the button to indicate where the popup should be
                        final Element clickedButtonElement = event.getSource() instanceof CellProxy ? ((CellProxy) event.getSource()).getElement() : (event.getSource() instanceof ImageButton ? ((ImageButton) event.getSource()).getElement() : null);

                        final String userId = map.entrySet().iterator().next().getValue().getID(); //Get only one user for the info
                        RPC.GENERAL_SERVICE.getUserLoginInfo(userId, new AsyncCallback<LoginInfo>() {
                            @Override
                            public void onSuccess(LoginInfo result) {
                                BubblePopup popup = new BubblePopup();
                                // Each grid row pairs a localized caption with a value. A null
                                // timestamp shows as empty text, and a status that is present is
                                // appended to the sign-off time after a dash, as in "<time> -
                                // <status>".
                                popup.setWidget(
                                        Builder.FlowPanel()
                                                .add(Builder.Grid(2).row(
                                                        Builder.Label(Messages.INSTANCE.MELVILOR_USERSLOGGED_USER() + ":").build(), Builder.Label(userId).build()
                                                ).row(
                                                        Builder.Label(Messages.INSTANCE.MELVILOR_USERSLOGGED_LAST_SEEN() + ":").build(), Builder.Label((result.getLastSeen() != null ? result.getLastSeen() + "" : "")).build()
                                                ).row(
                                                        Builder.Label(Messages.INSTANCE.MELVILOR_USERSLOGGED_LAST_SIGNED() + ":").build(), Builder.Label(result.getLastSignedOn() != null ? result.getLastSignedOn() + "" : "").build()
                                                ).row(
                                                        Builder.Label(Messages.INSTANCE.MELVILOR_USERSLOGGED_LAST_SIGNEDOFF() + ":").build(), Builder.Label((result.getLastSignedOff() != null ? result.getLastSignedOff() + "" : "") + (result.getStatus() != null ? " - " + result.getStatus() : "")).build()
                                                ).row(
                                                        Builder.Label(Messages.INSTANCE.MELVILOR_USERSLOGGED_IP() + ":").build(), Builder.Label(result.getIpAddress()).build()
                                                ).row(
                                                        Builder.Label(Messages.INSTANCE.USER_ACCOUNT_CURRENTLY_ACTIVE() + ":").build(), Builder.Label(result.isActive() ? Messages.INSTANCE.termYES() : Messages.INSTANCE.termNO()).build()
                                                ).build())
                                                .build()
                                );
                                popup.showRelativeToElement(clickedButtonElement);
                            }

                            @Override
                            public void onFailure(Throwable caught) {
                                NotificationManager.exception(caught);
                            }
                        });
                    }
                };

            case USER_LOCK:
                return new ClickHandler() {
                    @Override
                    public void onClick(final ClickEvent event) {
                        final Map<String, Batchable> map = getObjectList(obj, event.getSource());


                        List<String> userIdList = new ArrayList<String>();

                        for (Map.Entry<String, Batchable> data : map.entrySet()) {
                            userIdList.add(data.getValue().getID());
                        }
                        // The control that triggered the click, either a cell proxy or an image
                        // button, is disabled while the request is pending; both callbacks enable
                        // it again.
                        final CellProxy actionButton = event.getSource() instanceof CellProxy ? (CellProxy) event.getSource() : null;
                        if (actionButton != null) {
                            actionButton.setEnabled(false);
                        }

                        final ImageButton whoomButton = event.getSource() instanceof ImageButton ? (ImageButton) event.getSource() : null;
                        if (whoomButton != null) {
                            whoomButton.setEnabled(false);
                        }

                        // No request is sent when nothing was collected.
                        if (userIdList.size() > 0) {
                            RPC.GENERAL_SERVICE.negateUserLock(userIdList.toArray(new String[0]), new AsyncCallback<Void>() {
                                @Override
                                public void onSuccess(Void result) {
                                    if (actionButton != null) {
                                        actionButton.setEnabled(true);
                                    }
                                    if (whoomButton != null) {
                                        whoomButton.setEnabled(true);
                                    }
                                    // On success the whole list is reloaded through refreshList
                                    // rather than patched row by row, so the rows show the
                                    // server's current lock state.
                                    getBasePanel().refreshList(null, true);
                                }

                                @Override
                                public void onFailure(final Throwable caught) {
                                    if (actionButton != null) {
                                        actionButton.setEnabled(true);
                                    }
                                    if (whoomButton != null) {
                                        whoomButton.setEnabled(true);
                                    }
                                    NotificationManager.exception(caught);
                                }
                            });
                        }
                        // The whoom popup's items are cleared as soon as the request is sent,
                        // without waiting for its outcome.
                        getBasePanel().getWhoomPopup().clearAllItems();

                    }
                };
            default:
                return super.getHandler(action, obj);
        }
    }

    /**
     * Takes the deleted users' rows off the table once the server confirmed the deletion.
     */
    public void evaluateDelUser(Map<String, Batchable> objects) {
        for (Map.Entry<String, Batchable> data : objects.entrySet()) {
            // Only TableRow values are collapsed; any other Batchable entries in the map are
            // skipped.
            if (data.getValue() instanceof TableRow) {
                TableRow row = (TableRow) data.getValue();

                row.getTableWindow().collapseRow(row);
            }
        }
    }

    @Override
    public List<Widget> getTopWidgets() {
        // There are no extra widgets above this list; each call returns a new empty list.
        return new ArrayList<Widget>();
    }

    @Override
    public ImageButton getButton(ListAction action, TableRow row, String actionDescription) {
        ImageButton button = super.getButton(action, row, actionDescription);
        return button;
    }


    @Override
    public String getRowId() {
        if (getRowData() != null && getFields() != null) {
            // Reads the USID column of the current row data and casts it to String; returns null
            // when either the row data or the field index is missing.
            return (String) getRowData().get(getFields().getIndex("USID"));
        }
        return null;
    }


    @Override
    public List<ImageButton> getTopButtons() {
        List<ImageButton> result = new ArrayList<ImageButton>();
        result.add(Builder.ImageButton(ImageButtonType.ADD, Messages.INSTANCE.BUTTON_ADD_USER())
                .clickHandler(new ClickHandler() {
                    @Override
                    public void onClick(ClickEvent event) {
                        // The null is cast to List so that the List overload of UserEditPopup is
                        // chosen over the single-ID one, which opens the popup with no existing
                        // users.
                        UserEditPopup popup = new UserEditPopup(getBasePanel(), (List<String>) null, false, app.getSession().getRights().hasSupportRight() || app.getSession().getRights().hasRight(PacsRight.SupportRightForSupportUser));
                        NotificationManager.notify(new Notification(popup));
                    }
                }).build());

        return result;
    }


    @Override
    public QuickSearchParams getQuickSearchParams() {
        // Quick search on this list uses the user-specific parameter set.
        return new QuickSearchUsers();
    }

    @Override
    public Batchable.Type getBatchType() {
        // Batch operations started from this list are tagged as user-account items.
        return Batchable.Type.USERACCOUNT;
    }
}
